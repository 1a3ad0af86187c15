package com.quavodor.school.utils;

import android.content.Context;

import com.quavodor.school.common.MLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/** File helpers. */
public class FileUtils {

	/** The text of an asset file, or "" when it cannot be read. */
	public static String getAssetFileAsString(Context context, String assetName) {
		try {
			InputStream in = context.getAssets().open(assetName);
			try {
				Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
				return scanner.hasNext() ? scanner.next() : "";
			} finally {
				in.close();
			}
		} catch (IOException e) {
			MLog.e("FileUtils", "asset " + assetName + " not readable: " + e);
			return "";
		}
	}
}
