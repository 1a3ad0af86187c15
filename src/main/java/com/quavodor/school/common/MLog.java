/*
 * Logging helpers: d, e and i forward to android.util.Log only while the application reports a
 * debugging status of true. logHeapMemory ignores that flag and always writes error-level lines
 * tagged heap_size, giving native heap and Java runtime memory in megabytes with exactly two
 * decimals.
 */
package com.quavodor.school.common;

import android.os.Debug;
import android.util.Log;

import com.quavodor.school.application.QuavodorApplication;

import java.text.DecimalFormat;

public class MLog {

	public static void d(String tag, String msg) {
		if (QuavodorApplication.getInstance().getDebuggingStatus()) {
			Log.d(tag, msg);
			if (tag.equalsIgnoreCase("timelog")) {
			}
		}
	}

	public static void e(String tag, String msg) {
		if (QuavodorApplication.getInstance().getDebuggingStatus()) {
			Log.e(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (QuavodorApplication.getInstance().getDebuggingStatus()) {
			Log.i(tag, msg);
		}
	}

	public static void logHeapMemory() {
		// 1048576 is 1024 × 1024, turning byte counts into megabytes; 3,145,728 bytes shows as
		// 3.00.
		Double allocated = new Double(Debug.getNativeHeapAllocatedSize())
				/ new Double(1048576);
		Double available = new Double(Debug.getNativeHeapSize()) / 1048576.0;
		Double native_heap_free = new Double(Debug.getNativeHeapFreeSize())
				/ 1048576.0;
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		Log.e("heap_size", "debug. =================================");
		Log.e("heap_size",
				"debug.heap native: allocated " + df.format(allocated)
						+ "MB of " + df.format(available) + "MB ("
						+ df.format(native_heap_free) + "MB free)");
		// These runtime figures are divided as longs before formatting, so 1,572,864 bytes yields
		// 1 and prints as 1.00.
		Log.e("heap_size",
				"debug.memory: allocated: "
						+ df.format(new Double(Runtime.getRuntime()
								.totalMemory() / 1048576))
						+ "MB of "
						+ df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576))
						+ "MB ("
						+ df.format(new Double(Runtime.getRuntime()
								.freeMemory() / 1048576)) + "MB free)");

	}
}
