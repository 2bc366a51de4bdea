/*
 * Draws a view into a smaller bitmap, leaving out a band of height top along its upper edge.
 */
package com.elrivio.ckpushapi.imageproc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class AppImage {
	/** The view drawn below top, scaled down by scale. */
	public static Bitmap getFullBackground(View view, float scale, int top) {
		// For a 1080x1920 view with scale 4 and top 120, the bitmap is 270x450; max keeps each
		// side at least 1.
		int width = Math.max(1, (int) (view.getWidth() / scale));
		int height = Math.max(1, (int) ((view.getHeight() - top) / scale));
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.scale(1 / scale, 1 / scale);
		canvas.translate(0, -top);
		view.draw(canvas);
		return bitmap;
	}
}
