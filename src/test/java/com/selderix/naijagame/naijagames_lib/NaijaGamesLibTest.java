/*
 * Robolectric tests for the game library's subscription checks, driven through fake telephony
 * state, broadcast SMS PDUs and shared preferences. Each test sets the network operator first,
 * since both billing-SMS handling and validation vary by network code. Billing results are read
 * back from the LAST_BILLED_PREF file, which tests clear between cases so an earlier record cannot
 * hide a rejection.
 */
package com.selderix.naijagame.naijagames_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.GsmAlphabet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NaijaGamesLibTest {
	static final String GAMES = "com.selderix.naijagame.naijagames";
	static final String MTN_TEXT = "Y'ello, you have subscribed to Games & Gadgets. You can subscribe to the product by sending GAG to 33388 after the subscription expires.";
	static final String MTN_RENEWED = "Dear Subscriber, your Games & Gadgets Service subscription has been renewed; you will enjoy Games & Gadgets service @ N10/day";
	static final String TEXT = "Thank you for playing Naija games";
	/**
	 * One day in milliseconds; the L suffix keeps the product in long arithmetic.
	 */
	static final long DAY = 24 * 60 * 60 * 1000L;

	Context context = RuntimeEnvironment.getApplication();

	SharedPreferences billed() {
		return context.getSharedPreferences("LAST_BILLED_PREF", Context.MODE_PRIVATE);
	}

	void network(String operator) {
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator(operator);
	}

	/**
	 * Packs digit pairs as swapped nibbles, so "33388F" becomes 0x33, 0x83, 0xF8; input must have
	 * even length or charAt(i + 1) throws.
	 */
	static void semiOctets(ByteArrayOutputStream out, String digits) {
		for (int i = 0; i < digits.length(); i += 2) {
			out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
	}

	// Sends a GSM SMS-DELIVER PDU from sender, with text, stamped at time (UTC)
	String sms(String sender, String text, long time) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// No service-centre address, an SMS-DELIVER first octet, the sender's digit count, and
		// international numbering type 0x81.
		pdu.write(new byte[] { 0, 4, (byte) sender.length(), (byte) 0x81 });
		// An odd digit count is padded with F to fill the last semi-octet.
		semiOctets(pdu, sender.length() % 2 == 0 ? sender : sender + "F");
		// Protocol identifier and data coding scheme, both zero, so the body is read as 7-bit
		// text.
		pdu.write(new byte[] { 0, 0 });
		SimpleDateFormat stamp = new SimpleDateFormat("yyMMddHHmmss");
		stamp.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The trailing "00" is the time-zone semi-octet, so the stamp reads as UTC.
		semiOctets(pdu, stamp.format(new Date(time)) + "00");
		pdu.write(GsmAlphabet.stringToGsm7BitPacked(text));
		context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu.toByteArray() }));
		// Runs the queued broadcast so the receiver has finished before the preference is read.
		ShadowLooper.idleMainLooper();
		// Null means the message was not accepted as a billing SMS.
		return billed().getString("LAST_BILLED_PREF", null);
	}

	static long daysAgo(double days) {
		// Rounds down to whole seconds, matching the second resolution of both the PDU stamp and
		// format.
		return (System.currentTimeMillis() / 1000 - (long) (days * DAY / 1000)) * 1000;
	}

	static String format(long time) {
		// Formats in the default time zone; the tests compare this text with what the receiver
		// stored from the UTC stamp.
		return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(time));
	}

	@Test
	public void networkCodeIsReadFromTheOperator() {
		network("62130");
		// "62130" is split into country code 621 and network code 30; an empty operator gives 0.
		assertEquals(30, (int) MobileNetworkCode.getMobileNetworkCode(context));
		network("");
		assertEquals(0, (int) MobileNetworkCode.getMobileNetworkCode(context));
	}

	@Test
	public void billingSmsSavesItsTimeAndValidates() throws Exception {
		network("62130");
		long time = daysAgo(1);
		assertEquals(format(time), sms("33388", MTN_TEXT, time));
		assertTrue(new Validation(context).validate());
	}

	@Test
	public void eachNetworkTakesOnlyItsOwnBillingSms() throws Exception {
		long time = daysAgo(1);
		String[][] rules = { { "62120", "33387" }, { "62150", "33388" }, { "62160", "38383" } };
		for (String[] rule : rules) {
			network(rule[0]);
			// Each network rejects an unknown sender, then its own sender with the wrong text,
			// before accepting the matching text.
			assertNull(sms("12345", TEXT, time));
			assertNull(sms(rule[1], "Thank you", time));
			assertEquals(format(time), sms(rule[1], TEXT, time));
			billed().edit().clear().commit();
		}
		network("62130");
		// On 62130 only the MTN wording counts, so the generic text is rejected.
		assertNull(sms("33388", TEXT, time));
		assertEquals(format(time), sms("33388", MTN_RENEWED, time));
		billed().edit().clear().commit();
		network("62199");
		// An unlisted network code accepts no billing SMS.
		assertNull(sms("33387", TEXT, time));
	}

	boolean validAfter(String operator, double days) throws Exception {
		network(operator);
		Validation validation = new Validation(context);
		// Writes a last-billed time the given number of days back, in the same text form the
		// receiver saves.
		billed().edit().putString("LAST_BILLED_PREF", format(daysAgo(days))).commit();
		return validation.validate();
	}

	@Test
	public void subscriptionWindowIsTwoDaysOnMtnAndEightElsewhere() throws Exception {
		assertTrue(validAfter("62130", 1.9));
		assertFalse(validAfter("62130", 2.1));
		assertTrue(validAfter("62120", 7.9));
		assertFalse(validAfter("62120", 8.1));
		billed().edit().clear().commit();
		// With no record at all, validation fails.
		assertFalse(new Validation(context).validate());
	}

	@Test
	public void checkActivationOpensNaijaGamesAndAnswersItsState() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		Subscription subscription = new Subscription();
		assertFalse(subscription.checkActivation(game));
		assertEquals("game://naijagames/shared/" + game.getPackageName(),
				shadowOf(game).getNextStartedActivity().getDataString());

		PackageInfo naijaGames = new PackageInfo();
		naijaGames.packageName = GAMES;
		naijaGames.applicationInfo = new ApplicationInfo();
		naijaGames.applicationInfo.packageName = GAMES;
		// Points the fake app's data directory at a real folder so createPackageContext below can
		// open its preferences.
		naijaGames.applicationInfo.dataDir = context.getDir(GAMES, 0).getPath();
		naijaGames.applicationInfo.targetSdkVersion = 23;
		shadowOf(context.getPackageManager()).installPackage(naijaGames);
		assertFalse(subscription.checkActivation(game));

		SharedPreferences state = context.createPackageContext(GAMES, 0).getSharedPreferences("SHARED_PREF", 0);
		state.edit().putString("DATA_KEY", "Expired").commit();
		// Only the exact state "Subscribed" makes checkActivation return true.
		assertFalse(subscription.checkActivation(game));
		state.edit().putString("DATA_KEY", "Subscribed").commit();
		assertTrue(subscription.checkActivation(game));
	}
}
