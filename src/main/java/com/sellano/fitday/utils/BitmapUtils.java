package com.sellano.fitday.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes photos from the camera or the gallery and keeps them in the app's folder.
 */
public class BitmapUtils {

	private static final String TEMP_FILE = "camera.jpg";
	private static final int MAX_SIZE = 1280;

	private BitmapUtils() {
	}

	/**
	 * Lets the user take a photo, written to getTempFile, or pick an image, returned as the
	 * result's data.
	 */
	public static void capturePhoto(Activity activity, int requestCode) {
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(activity)));
		Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
		gallery.setType("image/*");
		Intent chooser = Intent.createChooser(gallery, null);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { camera });
		activity.startActivityForResult(chooser, requestCode);
	}

	/**
	 * The file the camera writes to; each photo taken replaces the last.
	 */
	public static File getTempFile(Context context) {
		return new File(getFolder(), TEMP_FILE);
	}

	public static String processImage(Context context, Intent data) {
		return processImage(context, data.getData());
	}

	/**
	 * Copies the picture, scaled down to MAX_SIZE, into a new file of its own and returns that
	 * file's URI, or null when the picture can't be read.
	 */
	public static String processImage(Context context, Uri picture) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(context, picture, options);
			options.inSampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			Bitmap bitmap = decode(context, picture, options);
			if (bitmap == null) {
				return null;
			}
			File file = File.createTempFile("photo_", ".jpg", getFolder());
			OutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			} finally {
				out.close();
				bitmap.recycle();
			}
			return Uri.fromFile(file).toString();
		} catch (IOException e) {
			Log.e(Constants.LOG_TAG, "Image not processed: " + picture, e);
			return null;
		}
	}

	private static Bitmap decode(Context context, Uri picture, BitmapFactory.Options options) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(picture);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	private static File getFolder() {
		File folder = new File(Environment.getExternalStorageDirectory(), Constants.ROOT_FOLDER);
		folder.mkdirs();
		return folder;
	}
}
