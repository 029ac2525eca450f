package com.example.taskmanager;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Draws a bitmap at the bitmap's own size.
 */
class BitmapIcon extends BitmapDrawable {
	BitmapIcon(Bitmap bitmap) {
		super(null, bitmap);
		// The same density on both sides keeps the intrinsic size equal to the bitmap's.
		setTargetDensity(bitmap.getDensity());
	}
}
