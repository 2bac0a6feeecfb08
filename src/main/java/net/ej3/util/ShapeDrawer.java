/*
 * Draws filled and outlined shapes onto a Canvas with one shared Paint, and keeps the screen size,
 * density and aspect ratio read from DisplayMetrics. initialize must run before any draw call,
 * since the shared Paint is created there and is null before it and after release. Each draw
 * method sets every Paint property it relies on, because the previous call may have left a
 * different style, stroke width or alpha, and wraps its clipping in save and restore so the
 * caller's canvas state returns unchanged.
 */
package net.ej3.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.DisplayMetrics;

public class ShapeDrawer {

	/**
	 * Screen fields stay zero until initialize runs and keep their last values after release.
	 */
	public static int screenWidth = 0;

	public static int screenHeight = 0;

	public static float density = 0.0f;

	public static float aspectRatio = 0.0f;

	private static Paint paint = null;

	private static boolean initialized = false;

	public static Bitmap firstBitmap = null;
	public static Bitmap secondBitmap = null;
	public static Bitmap thirdBitmap = null;
	public static Bitmap fourthBitmap = null;
	public static Bitmap fifthBitmap = null;
	public static Bitmap sixthBitmap = null;
	public static Bitmap seventhBitmap = null;
	public static Bitmap eighthBitmap = null;
	public static Bitmap ninthBitmap = null;
	public static Bitmap tenthBitmap = null;
	public static Bitmap eleventhBitmap = null;
	public static Bitmap twelfthBitmap = null;
	public static Bitmap thirteenthBitmap = null;
	public static Bitmap fourteenthBitmap = null;
	public static Bitmap fifteenthBitmap = null;
	public static Bitmap sixteenthBitmap = null;

	public static void release() {
		if (initialized) {
			// Only the Paint and firstBitmap are released here; clearing initialized lets the next
			// initialize read the metrics again.
			if (paint != null) {
				paint.reset();
				paint = null;
			}
			if (firstBitmap != null) {
				firstBitmap.recycle();
				firstBitmap = null;
			}

			initialized = false;
		}
	}

	// must be called before drawing; later calls do nothing
	public static void initialize(Context c) {
		if (!initialized) {
			DisplayMetrics metrics = c.getResources().getDisplayMetrics();
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
			// Width over height, e.g. 480 by 800 pixels gives 0.6.
			aspectRatio = (float) screenWidth / screenHeight;
			density = metrics.density;
			paint = new Paint();

			initialized = true;
		}
	}

	public static void drawCircle(Canvas canvas, float centerX, float centerY, float radius, int color, int alpha) {

		canvas.save();

		paint.setAntiAlias(true);
		paint.setStyle(Style.FILL);
		paint.setColor(color);
		paint.setAlpha(alpha);

		// The clip is widened by one pixel on each side so anti-aliased edge pixels are not cut
		// off. It is intersected with any clip the caller had set.
		canvas.clipRect(centerX - radius - 1.0f, centerY - radius - 1.0f, centerX + radius + 1.0f, centerY + radius + 1.0f);

		canvas.drawCircle(centerX, centerY, radius, paint);

		canvas.restore();
	}

	public static void drawAlignedRect(Canvas canvas, float left, float top, int w, int h, int align, int color,
			int alpha) {

		canvas.save();

		// shift the anchor point according to the alignment code
		switch (align) {
		// Align codes move the anchor like a numeric keypad: 1, 2, 3 make (left, top) the
		// bottom-left, bottom-centre and bottom-right corner, 4, 5, 6 the middle row, and 8, 9 the
		// top-centre and top-right; any other value keeps it top-left. E.g. align 5 with left 100,
		// top 50, w 40, h 20 moves the box to 80, 40. Halving uses a shift, so an odd width of 41
		// moves it by 20.
		case 1:
			top -= h;
			break;
		case 2:
			top -= h;
			left -= (w >> 1);
			break;
		case 3:
			top -= h;
			left -= w;
			break;
		case 4:
			top -= (h >> 1);
			break;
		case 5:
			top -= (h >> 1);
			left -= (w >> 1);
			break;
		case 6:
			top -= (h >> 1);
			left -= w;
			break;
		case 8:
			left -= (w >> 1);
			break;
		case 9:
			left -= w;
			break;
		}

		paint.setAntiAlias(true);
		paint.setStyle(Style.FILL);
		paint.setColor(color);
		paint.setAlpha(alpha);

		canvas.clipRect(left, top, left + w, top + h);

		canvas.drawRect(left, top, left + w, top + h, paint);

		canvas.restore();
	}

	public static void drawRoundRect(Canvas canvas, float left, float top, int w, int h, int rx, int ry, int align,
			int color, int alpha) {

		canvas.save();

		// Same align codes as drawAlignedRect; the clip matches the box, so the rounded corners
		// stay inside it.
		switch (align) {
		case 1:
			top -= h;
			break;
		case 2:
			top -= h;
			left -= (w >> 1);
			break;
		case 3:
			top -= h;
			left -= w;
			break;
		case 4:
			top -= (h >> 1);
			break;
		case 5:
			top -= (h >> 1);
			left -= (w >> 1);
			break;
		case 6:
			top -= (h >> 1);
			left -= w;
			break;
		case 8:
			left -= (w >> 1);
			break;
		case 9:
			left -= w;
			break;
		}

		paint.setAntiAlias(true);
		paint.setStyle(Style.FILL);
		paint.setColor(color);
		paint.setAlpha(alpha);

		canvas.clipRect(left, top, left + w, top + h);

		canvas.drawRoundRect(new RectF(left, top, left + w, top + h), rx, ry, paint);

		canvas.restore();
	}

	public static void drawRectOutline(Canvas canvas, float left, float top, int width, int height,
			int border_width, int align, int color, int alpha, boolean antialias) {

		canvas.save();

		switch (align) {
		case 1:
			top -= height;
			break;
		case 2:
			top -= height;
			left -= (width >> 1);
			break;
		case 3:
			top -= height;
			left -= width;
			break;
		case 4:
			top -= (height >> 1);
			break;
		case 5:
			top -= (height >> 1);
			left -= (width >> 1);
			break;
		case 6:
			top -= (height >> 1);
			left -= width;
			break;
		case 8:
			left -= (width >> 1);
			break;
		case 9:
			left -= width;
			break;
		}

		// No clip is set here, so the stroke, which is centred on the rectangle's edges, can reach
		// half its width outside the box.
		paint.setAntiAlias(antialias);
		paint.setStrokeWidth(border_width);
		paint.setStyle(Style.STROKE);
		paint.setColor(color);
		paint.setAlpha(alpha);

		canvas.drawRect(left, top, left + width, top + height, paint);

		canvas.restore();
	}

	public static void drawLine(Canvas canvas, int x1, int y1, int x2, int y2, int stroke_width, int color, int alpha) {

		canvas.save();

		paint.setAntiAlias(true);
		paint.setStrokeWidth(stroke_width);
		paint.setStyle(Style.STROKE);
		paint.setColor(color);
		paint.setAlpha(alpha);

		// The clip is the line's bounding box grown by the stroke width; e.g. (10,10) to (50,10)
		// with width 4 clips to 8,8 to 52,12.
		canvas.clipRect(Math.min(x1, x2) - (stroke_width >> 1), Math.min(y1, y2) - (stroke_width >> 1),
				Math.min(x1, x2) - (stroke_width >> 1) + Math.abs(x2 - x1) + stroke_width, Math.min(y1, y2)
						- (stroke_width >> 1) + Math.abs(y2 - y1) + stroke_width);

		canvas.drawLine(x1, y1, x2, y2, paint);

		canvas.restore();
	}

	public static void drawPolygon(Canvas canvas, float[] coords, int color, int alpha) {

		canvas.save();

		Path p = new Path();
		// Coords are x,y pairs; the path starts at the last pair and walks back to the first, e.g.
		// six values give points (c4,c5), (c2,c3), (c0,c1), and close joins them back to the
		// start.
		p.moveTo(coords[coords.length - 2], coords[coords.length - 1]);
		for (int i = coords.length - 3; i >= 0; i -= 2)
			p.lineTo(coords[i - 1], coords[i]);
		p.close();

		paint.setAntiAlias(true);
		paint.setStyle(Style.FILL);
		paint.setColor(color);
		paint.setAlpha(alpha);

		canvas.drawPath(p, paint);

		canvas.restore();
	}
}
