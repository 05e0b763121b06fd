package hram.recipe.util;

import android.content.Context;
import android.content.SharedPreferences;

import hram.recipe.Constants;
import hram.recipe.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {

	private static final String FIRST_RUN_TIME = "firstRunTime";
	private static final int TRIAL_DAYS = 30;

	/**
	 * Days left of the free trial, counted from the first time this is asked; 0 once it is over.
	 */
	public static int GetDaysToExpiredDate(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(Constants.SETTINGS_NAME, Context.MODE_PRIVATE);
		long now = System.currentTimeMillis();
		// -1 means no start is stored yet. The first call stores the current time, so the trial
		// counts from that first call.
		long firstRun = prefs.getLong(FIRST_RUN_TIME, -1);
		if (firstRun == -1) {
			firstRun = now;
			// commit writes before returning, so a call made right after reads the same start.
			prefs.edit().putLong(FIRST_RUN_TIME, firstRun).commit();
		}

		// A clock that reads earlier than the stored start makes this exceed the full trial, so
		// more than TRIAL_DAYS can come out.
		long remaining = firstRun + TRIAL_DAYS * Constants.ONE_DAY - now;
		// Rounds up: 1.5 days left gives 2, exactly one day gives 1, and one millisecond gives 1.
		if (remaining <= 0) return 0;
		// a started day counts as a whole one
		return (int) ((remaining + Constants.ONE_DAY - 1) / Constants.ONE_DAY);
	}

	/**
	 * Adds the number of trial days left to the text, e.g. "Синхронизация (осталось дней: 12)".
	 */
	public static String AddExpiredFuffix(Context context, String text) {
		// format_expired takes the text first and then the day count.
		return context.getString(R.string.format_expired, text, GetDaysToExpiredDate(context));
	}

	/**
	 * Downloads the page and returns its text decoded as windows-1251.
	 */
	public static String ReadData(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Waits up to 15 s to connect and 30 s for each read; without these, a stalled server
		// would block the calling thread.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		// Redirects are never followed between http and https, so such a hop arrives below as a
		// 3xx code and throws.
		conn.setInstanceFollowRedirects(true);
		InputStream in = null;
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// The charset is fixed whatever Content-Type the response declares.
			return new String(out.toByteArray(), "windows-1251");
		}
		finally {
			if (in != null) {
				// A failed close is ignored so it cannot replace the returned text or the error
				// already thrown.
				try { in.close(); } catch (IOException e) {}
			}
			conn.disconnect();
		}
	}
}
