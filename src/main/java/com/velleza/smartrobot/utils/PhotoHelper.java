/*
 * Holds the base path and file names used for an Activity's photos. decodeSampledBitmap loads an
 * image file scaled down so that each side is near 150 pixels.
 */
package com.velleza.smartrobot.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class PhotoHelper {

	private String basePath = "";

	private final int maxSideLength = 1024;
	private final int warnSizeBytes = 1 * 1024 * 1024;
	private final int limitSizeBytes = 2 * 1024 * 1024;

	public final String tempFileName;
	private String headFileName = "head.jpg";

	private Activity activity;

	public PhotoHelper(Activity ctxt, String basePath2) {
		activity = ctxt;
		tempFileName = "temp.jpg";
		basePath = basePath2;
	}

	public void setHeadFileName(String headFileName) {
		this.headFileName = headFileName;
	}

	public String getHeadFileName() {
		return headFileName;
	}

	public static Bitmap decodeSampledBitmap(String path) {
		File f = new File(path);

		int bitmapWidth = 0;
		int bitmapHeigth = 0;
		// 取图片宽度时，用官方建议的方法
		BitmapFactory.Options opt = new BitmapFactory.Options();

		// The bounds-only decode fills outWidth and outHeight without loading pixels and returns
		// null.
		opt.inJustDecodeBounds = true;
		opt.inSampleSize = 2;
		bitmapWidth = opt.outWidth;
		bitmapHeigth = opt.outHeight;
		Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), opt);

		// 缩放后bitmap的期望尺寸
		final int outHeight = 150;
		final int outWidth = 150;

		// Example: a 1000×600 image gives ww = 7 and hh = 4, so inSampleSize becomes 7. When both
		// ratios are at most 1, it stays at 2. The decoder may round it down to a power of two.
		int hh = (int) Math.ceil(opt.outHeight / (float) outHeight);
		int ww = (int) Math.ceil(opt.outWidth / (float) outWidth);

		if (hh > 1 || ww > 1) {
			if (hh > ww) {
				opt.inSampleSize = hh;
			} else {
				opt.inSampleSize = ww;
			}
		}

		opt.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), opt);
		// Null when the file is missing or cannot be decoded.
		if (null == bitmap) {
			return null;
		}
		return bitmap;
	}

}
