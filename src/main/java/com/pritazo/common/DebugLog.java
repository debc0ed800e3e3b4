/*
 * A static helper that sends debug-level lines to android.util.Log under the caller's tag.
 */
package com.pritazo.common;

import android.util.Log;

public class DebugLog {

	/** Debug log line; a null message (an unset form value) is logged as "null". */
	public static void log(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
