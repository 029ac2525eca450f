/*
 * Resizes a drawable to the system app icon size so list icons line up. The target size is read
 * once and cached in static fields. One static Canvas with dither and bitmap filtering, and shared
 * Rect objects, are reused on every redraw, so all calls share that state.
 */
package com.example.taskmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;

final class IconNormalizer {
	private static int targetWidth = -1;
	private static int targetHeight = -1;
	private static final Paint scratchPaint = new Paint();
	private static final Rect srcRect = new Rect();
	private static final Rect savedBounds = new Rect();
	private static Canvas scratchCanvas = new Canvas();
	static {
		scratchCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG,
				Paint.FILTER_BITMAP_FLAG));
	}

	/**
	 * Fits an icon into the system app icon size: larger icons are scaled
	 * down keeping their aspect ratio, smaller ones are centred on a bitmap of
	 * that size.
	 */
	static Drawable normalizeIcon(Drawable icon, Context context) {
		// -1 marks the size as not yet read. Width and height get the same square value.
		if (targetWidth == -1) {
			targetHeight = targetWidth = (int) context.getResources()
					.getDimension(android.R.dimen.app_icon_size);
		}
		Drawable toRet = icon;
		final int textureWidth = targetWidth;
		final int textureHeight = targetHeight;
		int width = targetWidth;
		int height = targetHeight;
		// A PaintDrawable is given the target as its intrinsic size, so neither branch below runs
		// and it is returned unchanged.
		if (toRet instanceof PaintDrawable) {
			PaintDrawable painter = (PaintDrawable) toRet;
			painter.setIntrinsicWidth(width);
			painter.setIntrinsicHeight(height);
		} else if (toRet instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) toRet;
			// Bitmaps without a density get the display density, so their intrinsic size is scaled
			// to the screen.
			if (bd.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
				bd.setTargetDensity(context.getResources().getDisplayMetrics());
			}
		}
		int sourceWidth = toRet.getIntrinsicWidth();
		int sourceHeight = toRet.getIntrinsicHeight();
		// A non-positive target size skips resizing and returns the icon as given.
		if (width > 0 && height > 0) {
			// Example with a 48 target: a 96x64 source gives ratio 1.5 and height 32, drawn at
			// offset (0,8) on a 48x48 bitmap.
			if (width < sourceWidth || height < sourceHeight) {
				// Shrink the longer side so the aspect ratio is kept.
				float ratio = (float) sourceWidth / sourceHeight;
				if (sourceWidth > sourceHeight) {
					height = (int) ((float) width / ratio);
				} else if (sourceHeight > sourceWidth) {
					width = (int) ((float) height * ratio);
				}
				final Bitmap.Config config = (toRet.getOpacity() != PixelFormat.OPAQUE) ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565;
				final Bitmap b = Bitmap.createBitmap(textureWidth, textureHeight,
						config);
				final Canvas canvas = scratchCanvas;
				canvas.setBitmap(b);
				// The bounds are saved and restored after drawing, so the drawable keeps its own
				// bounds.
				savedBounds.set(toRet.getBounds());
				int dx = (textureWidth - width) / 2;
				int dy = (textureHeight - height) / 2;
				toRet.setBounds(dx, dy, width + dx, height + dy);
				toRet.draw(canvas);
				toRet.setBounds(savedBounds);
				toRet = new BitmapIcon(b);
			} else if (sourceWidth < width && sourceHeight < height) {
				final Bitmap.Config config = Bitmap.Config.ARGB_8888;
				final Bitmap b = Bitmap.createBitmap(width, height, config);
				final Canvas canvas = scratchCanvas;
				canvas.setBitmap(b);
				savedBounds.set(toRet.getBounds());
				int dx = (width - sourceWidth) / 2;
				int dy = (height - sourceHeight) / 2;
				toRet.setBounds(dx, dy, sourceWidth + dx, sourceHeight + dy);
				toRet.draw(canvas);
				toRet.setBounds(savedBounds);
				toRet = new BitmapIcon(b);
				return toRet;
			}
		}
		return toRet;
	}
}
