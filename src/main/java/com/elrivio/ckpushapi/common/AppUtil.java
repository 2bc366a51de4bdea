package com.elrivio.ckpushapi.common;

import android.app.Activity;
import android.graphics.Bitmap;

import com.elrivio.ckpushapi.core.AppMain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppUtil {
	static String TAG = "AppUtil";
	static AppLog Log = AppLog.getInstance();

	/** Finishes the activity, if any, and ends the process with the code. */
	public static void exitApplication(Activity activity, int code) {
		Log.e(TAG, "exitApplication:" + code);
		if (activity != null) {
			activity.finishAffinity();
		}
		System.exit(code);
	}

	/** The MD5 digest of the text as 32 lower-case hex digits. */
	public static String getMD5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Saves the bitmap as <name>.png in the app's external files dir and returns its path. */
	public static String saveBitmap2File(String name, Bitmap bitmap) {
		File file = new File(AppMain.getInstance().getExternalFilesDir(null), name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.e(TAG, "saveBitmap2File:" + e);
		}
		return file.getPath();
	}
}
