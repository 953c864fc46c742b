/*
 * Helpers for picked images: one looks up the media store's file path for a content URI, the other
 * decodes a file at reduced size.
 */
package com.calsatec.hungrig.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUtils {

	/**
	 * The file path that the media store holds for the image, or null when it has none.
	 */
	public static String getFilePath(Uri uri, Context context) {
		// Null stays the result when the resolver returns no cursor or the cursor has no row; only
		// the first row is read.
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Decodes the file scaled down by a power of two, so that its longer side is at most maxSize.
	 */
	public static Bitmap decodeImage(String path, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only pass fills outWidth and outHeight without allocating any pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int scale = 1;
		// The scale doubles until the longer side fits: 3000x2000 with maxSize 800 goes 1, 2, 4
		// and gives a 750x500 bitmap.
		while (Math.max(options.outWidth, options.outHeight) / scale > maxSize) {
			scale *= 2;
		}
		// New options drop inJustDecodeBounds, so this second decode returns pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}
}
