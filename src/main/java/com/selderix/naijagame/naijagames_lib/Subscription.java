package com.selderix.naijagame.naijagames_lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class Subscription {

	private String shared_pref = "SHARED_PREF";
	private String pref_key = "DATA_KEY";

	public boolean checkActivation(Context context) {
		// Check activation with the naija games app
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("game://naijagames/shared/" + context.getPackageName()));
			// A failed launch is only printed; the preference read below still runs.
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();

		}
		try {
			Context con = context.createPackageContext(
					"com.selderix.naijagame.naijagames", Context.CONTEXT_IGNORE_SECURITY);

			SharedPreferences pref = con.getSharedPreferences(shared_pref,
					Context.MODE_WORLD_READABLE);
			String data = pref.getString(pref_key, "No Value");
			// Only the exact value "Subscribed" gives true; a missing key, any other value, or a
			// failure to open the other package gives false.
			if (!data.equals("No Value")) {

				//start game
				if(data.equals("Subscribed")){
					return true;
				} else {
					return false;					
				}
				
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return false;
	}
}
