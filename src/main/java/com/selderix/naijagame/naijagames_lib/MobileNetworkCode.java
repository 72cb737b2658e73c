package com.selderix.naijagame.naijagames_lib;

import android.content.Context;
import android.telephony.TelephonyManager;

public class MobileNetworkCode {
	
	public static Integer getMobileNetworkCode(Context context) {
		// Get mobile network code
		
		int mobilecode = 0;
		TelephonyManager tel = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator = tel.getNetworkOperator();

		// Operator string is MCC (3 digits) followed by MNC; empty when unavailable
		if (networkOperator != null && networkOperator.length() > 3) {
			@SuppressWarnings("unused")
			int mcc = Integer.parseInt(networkOperator.substring(0, 3));
			mobilecode = Integer.parseInt(networkOperator.substring(3));
		}
		
		return mobilecode;

	}
}
