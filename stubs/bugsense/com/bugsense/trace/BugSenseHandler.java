/*
 * Local stand-in for the BugSense crash-reporting SDK. No package registry serves that SDK, so
 * this class only keeps the API key and writes reported exceptions to the Android log; nothing is
 * sent anywhere.
 */
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {

	private static String apiKey;

	/**
	 * Keeps the key; there is no remote service to register with.
	 */
	public static void setup(Context context, String key) {
		apiKey = key;
	}

	/**
	 * Writes the exception to the error log under the given tag.
	 */
	public static void log(String tag, Exception ex) {
		Log.e(tag, ex == null ? "null" : String.valueOf(ex.getMessage()), ex);
	}
}
