/*
 * Helpers that format a byte count with the platform's file size formatter and copy a list of
 * Integers into an int array.
 */
package com.example.taskmanager;

import android.content.Context;
import android.text.format.Formatter;

import java.util.ArrayList;

public class SizeUtils {
	public static String formatSize(Context context, long size) {
		return Formatter.formatFileSize(context, size);
	}

	public static int[] toIntArray(ArrayList list) {
		int[] ret = null;
		// A null or empty list gives null, not an empty array.
		if (list != null && list.size() != 0) {
			ret = new int[list.size()];
			for (int i = 0; i < list.size(); i++) {
				ret[i] = (Integer) list.get(i);
			}
		}
		return ret;
	}
}
