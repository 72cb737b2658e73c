/*
 * Listens for incoming SMS broadcasts, decodes each PDU into a message, and records the message
 * timestamp when the sender and body exactly match the expected billing text for the device's
 * current network code. onReceive stores the context in a field that checkSMS and saveLogDate
 * depend on, so they only work after onReceive has set it. The timestamp is saved as an MM/dd/yyyy
 * HH:mm:ss string under the LAST_BILLED_PREF key in the LAST_BILLED_PREF file, the same place
 * Validation reads it from.
 */
package com.selderix.naijagame.naijagames_lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.gsm.SmsManager;
import android.telephony.gsm.SmsMessage;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SMSReceiver extends BroadcastReceiver {
	final SmsManager sms = SmsManager.getDefault();
	String LAST_BILLED_PREF = "LAST_BILLED_PREF";
	SharedPreferences lastBilledPrefs = null;
	Context context = null;


	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		this.context = context;
		String message = null;
		String senderNum = null;

		if (bundle != null) {

			try {
				// If the bundle has no "pdus" entry, pdusObj is null; the resulting exception is
				// caught and logged below.
				Object[] pdusObj = (Object[]) bundle.get("pdus");

				for (int i = 0; i < pdusObj.length; i++) {
					SmsMessage currentMessage = SmsMessage
							.createFromPdu((byte[]) pdusObj[i]);
					senderNum = currentMessage.getDisplayOriginatingAddress();
					message = currentMessage.getDisplayMessageBody();
					long logDate = currentMessage.getTimestampMillis();

					SimpleDateFormat sdf = new SimpleDateFormat(
							"MM/dd/yyyy HH:mm:ss");

					String formattedDate = sdf.format(new Date(logDate));
					// Formatting and parsing back drops the milliseconds, so 12:00:05.750 is
					// stored as 12:00:05.
					Date valDate = sdf.parse(formattedDate);

					Log.i("SmsReceiver", "senderNum: " + senderNum
							+ "; message: " + message);
					// Each PDU is checked on its own, so a later matching part overwrites the date
					// saved by an earlier one.
					checkSMS(senderNum, message, sdf.format(valDate));

				}

			} catch (Exception e) {

				Log.e("SmsReceiver", "Exception smsReceiver" + e);

			}

		}

	}

	public void checkSMS(String senderNum, String message, String valDate) {

		// The code is 0 when the operator string is unavailable, which falls through to the
		// default branch and saves nothing.
		switch (MobileNetworkCode.getMobileNetworkCode(context)) {
		case 20:

			if (senderNum.equals("33387")
					&& message.equals("Thank you for playing Naija games")) {
				saveLogDate(valDate);
			}

			break;
		case 30:

			// Network 30 accepts either of two exact texts; any difference, even in spacing or
			// punctuation, means no match.
			if (senderNum.equals("33388")
					&& (message
							.equals("Dear Subscriber, your Games & Gadgets Service subscription has been renewed; you will enjoy Games & Gadgets service @ N10/day") || message
							.equals("Y'ello, you have subscribed to Games & Gadgets. You can subscribe to the product by sending GAG to 33388 after the subscription expires."))) {

				saveLogDate(valDate);
			}

			break;
		case 50:

			if (senderNum.equals("33388")
					&& message.equals("Thank you for playing Naija games")) {
				saveLogDate(valDate);
			}

			break;
		case 60:

			if (senderNum.equals("38383")
					&& message.equals("Thank you for playing Naija games")) {
				saveLogDate(valDate);
			}

			break;

		default:
			Log.d("Mobile Network Code", "Unidentified");

		}

	}
	
	/**
	 * Overwrites any earlier date, and commit writes it before returning.
	 */
	private void saveLogDate(String valDate) {

		// shared pref for the date of the last billing message
		lastBilledPrefs = context.getSharedPreferences(LAST_BILLED_PREF,
				Context.MODE_WORLD_READABLE);
		SharedPreferences.Editor editor = lastBilledPrefs.edit();

		editor.putString(LAST_BILLED_PREF, String.valueOf(valDate));

		editor.commit();
		Log.d("LOG DATE", String.valueOf(valDate));

	}



}
