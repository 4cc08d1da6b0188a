/*
 * Error-level logging gated by the static enabled flag, which is off by default; null messages are
 * dropped.
 */
package com.galvitia.gps.util;

import android.util.Log;

public class Logger {

	public static boolean enabled = false;

	public static void log(String tag, String msg) {
		if (enabled) {
			if (msg != null)
				Log.e(tag, msg);
		}
	}
}
