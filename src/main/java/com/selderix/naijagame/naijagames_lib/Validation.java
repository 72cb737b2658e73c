/*
 * Decides whether the last billing date saved by SMSReceiver is still recent: network code 30
 * allows less than two days, every other code less than eight. Build it with a context, then call
 * validate.
 */
package com.selderix.naijagame.naijagames_lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Validation {
	String LAST_BILLED_PREF = "LAST_BILLED_PREF";
	SharedPreferences lastBilledPrefs = null;
	Context context = null;

	public Validation(Context context) throws PackageManager.NameNotFoundException {
		this.context = context;
		lastBilledPrefs = context.getSharedPreferences(LAST_BILLED_PREF,
				Context.MODE_WORLD_READABLE);
	}

	public boolean validate() {

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"MM/dd/yyyy HH:mm:ss");

		try {

			// With no saved date, the default is ten days ago, which is past both windows, so
			// validate returns false until a billing SMS has been recorded.
			String date = lastBilledPrefs.getString(LAST_BILLED_PREF,
					dateFormat.format(addDays(new Date())));

			Date startTime = dateFormat.parse(date);
			Log.d("DATE", startTime.toString());
			Date currentTime = new Date();

			// A saved date in the future gives a negative result, which counts as within the
			// subscription.
			long result = currentTime.getTime() - startTime.getTime();

			if (MobileNetworkCode.getMobileNetworkCode(context) == 30) {
				// 1000*60*60*24*2 is 172,800,000 ms and the eight-day value is 691,200,000 ms;
				// both fit in an int.
				if (result >= (1000 * 60 * 60 * 24 * 2)) {

					Log.d("SUBSCRIPTION", "Subscription Expired");
					return false;

				} else {
					Log.d("SUBSCRIPTION", "Within Subscription");
					return true;
				}

			} else {

				if (result >= (1000 * 60 * 60 * 24 * 8)) {

					Log.d("SUBSCRIPTION", "Subscription Expired");
					return false;

				} else {
					Log.d("SUBSCRIPTION", "Within Subscription");

					return true;
				}

			}

		} catch (ParseException e) {
			e.printStackTrace();

		}

		// Reached only when the stored string does not parse.
		return false;
	}

	/**
	 * Returns the current time minus ten days; myDate is not read.
	 */
	protected Date addDays(Date myDate) {

		Calendar calendar = GregorianCalendar.getInstance();

		int days = -10;

		calendar.add(Calendar.DAY_OF_YEAR, days);

		return calendar.getTime();
	}

}
