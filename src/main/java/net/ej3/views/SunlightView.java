/*
 * Custom view that shows the sun times from AppData.sunTimes. While the first entry is null it
 * draws 1 to 10 dots that grow with the current second. Otherwise it finds the next of the four
 * times still ahead. It then draws the pair containing that time, 0-1 or 2-3, on each side of a
 * sun icon whose arrow points up or down. The countdown and the event's name go at the left. All
 * state is static and read in onDraw.
 */
package net.ej3.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.ej3.lightandled.AppData;
import net.ej3.util.DeviceReport;
import net.ej3.util.ShapeDrawer;
import net.ej3.util.TextRenderer;

public class SunlightView extends ImageView {

	public SunlightView(Context context) {
		super(context);
	}

	public SunlightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SunlightView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	/**
	 * Draws the sun icon centred on x: a rounded backing, four crossing rays, a disc and a
	 * triangle. The triangle's base lies on the centre line, and its tip is ray+r above the centre
	 * when up is true, below it otherwise. For example, h=50 gives r 4, ray 8, ray length 15,
	 * rayCenter 21 and rayCenter2 13.
	 */
	private void drawSun(Canvas canvas, int x, int y, int w, int h, boolean up) {
		int r = Math.round(0.08f * h);
		int rr = 2 * h / 10, ray = Math.round(0.15f * h), rayLength = Math.round(0.3f * h), rayCenter = (h - 2 * r) >> 1, rayCenter2 = rayLength - (r >> 1);
		ShapeDrawer.drawRoundRect(canvas, x, y, w, h, rr, rr, 8, 0, 102);
		ShapeDrawer.drawLine(canvas, x, y + (h >> 1) - rayCenter, x, y + (h >> 1) + rayCenter, r, AppData.screenColor, 0xFF);
		ShapeDrawer.drawLine(canvas, x - rayCenter, y + (h >> 1), x + rayCenter, y + (h >> 1), r, AppData.screenColor, 0xFF);
		ShapeDrawer.drawLine(canvas, x - rayCenter2, y + (h >> 1) - rayCenter2, x + rayCenter2, y + (h >> 1) + rayCenter2, r, AppData.screenColor, 0xFF);
		ShapeDrawer.drawLine(canvas, x - rayCenter2, y + (h >> 1) + rayCenter2, x + rayCenter2, y + (h >> 1) - rayCenter2, r, AppData.screenColor, 0xFF);
		ShapeDrawer.drawCircle(canvas, x, y + (h >> 1), rayLength, AppData.screenColor, 0xFF);
		if (up) {
			ShapeDrawer.drawAlignedRect(canvas, x, y + (h >> 1), 2 * r, ray, 8, 0, 102);
			ShapeDrawer.drawPolygon(canvas, new float[] {x - ray, y + (h >> 1), x + ray, y + (h >> 1), x, y + (h >> 1) - ray - r}, 0, 102);
		} else {
			ShapeDrawer.drawAlignedRect(canvas, x, y + (h >> 1), 2 * r, ray, 2, 0, 102);
			ShapeDrawer.drawPolygon(canvas, new float[] {x - ray, y + (h >> 1), x + ray, y + (h >> 1), x, y + (h >> 1) + ray + r}, 0, 102);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int w = getWidth(), h = getHeight();
		int f = Math.round(0.9f * h);
		
		if (null == AppData.sunTimes[0]) {
			String loadingText = "";
			// The dot count is the second within a 10-second cycle plus one. At 7.4 s past a
			// multiple of 10 the loop runs from 7 down to 0, giving 8 dots.
			for (int i = (int) ((System.currentTimeMillis() % 10000) / 1000); i >= 0; i--) loadingText += "\u2022";
			TextRenderer.drawText(canvas, TextRenderer.TYPE_CUSTOM, loadingText, w >> 1, h >> 1, f, TextRenderer.ALIGN_CENTER_MIDDLE, 0, 0, 102,
					true, false, false, Paint.Style.FILL, 0);
			return;
		}
		long[] sunMillis = new long[] {AppData.sunTimes[0].toMillis(false), AppData.sunTimes[1].toMillis(false), AppData.sunTimes[2].toMillis(false), AppData.sunTimes[3].toMillis(false)};
		// The search starts at the earliest time and steps cyclically past each time already
		// passed. After four steps it stops even if all have passed, which leaves the index back
		// at the earliest. For example, with now between times 1 and 2 and the earliest at 0, it
		// steps past 0 and 1 and stops at 2.
		int nextSunTimeIndex = DeviceReport.indexOfMin(sunMillis);
		// advance to the first sun time that has not passed yet
		int i = 0;
		for (; i < 4; i++) {
			if (System.currentTimeMillis() > sunMillis[nextSunTimeIndex]) nextSunTimeIndex = (nextSunTimeIndex + 1) % 4;
			else break;
		}
		// d is the width of a sample time string at size f and reserves room for each time column.
		int d = TextRenderer.measureTextWidth(TextRenderer.TYPE_CUSTOM, "88::88", f, true, false, false, Paint.Style.FILL);
		// Indices 0 and 1 form the up-arrow pair, and 2 and 3 the down-arrow pair. From the right,
		// the second time is right-aligned at w, the icon is centred at w - d - h/2, and the first
		// time starts at w - 2d - h.
		if (nextSunTimeIndex < 2) {
			TextRenderer.drawText(canvas, TextRenderer.TYPE_CUSTOM, DeviceReport.formatTimePattern(AppData.sunTimes[0].toMillis(false), "%H:%M"),
					w - d - d - h, h >> 1, f, TextRenderer.ALIGN_LEFT_MIDDLE, 0, 0, 102, true, false, false, Paint.Style.FILL, 0);
			drawSun(canvas, w - d - (h >> 1), 0, h, h, true);
			TextRenderer.drawText(canvas, TextRenderer.TYPE_CUSTOM, DeviceReport.formatTimePattern(AppData.sunTimes[1].toMillis(false), "%H:%M"),
					w, h >> 1, f, TextRenderer.ALIGN_RIGHT_MIDDLE, 0, 0, 102, true, false, false, Paint.Style.FILL, 0);
		} else {
			TextRenderer.drawText(canvas, TextRenderer.TYPE_CUSTOM, DeviceReport.formatTimePattern(AppData.sunTimes[2].toMillis(false), "%H:%M"),
					w - d - d - h, h >> 1, f, TextRenderer.ALIGN_LEFT_MIDDLE, 0, 0, 102, true, false, false, Paint.Style.FILL, 0);
			drawSun(canvas, w - d - (h >> 1), 0, h, h, false);
			TextRenderer.drawText(canvas, TextRenderer.TYPE_CUSTOM, DeviceReport.formatTimePattern(AppData.sunTimes[3].toMillis(false), "%H:%M"),
					w, h >> 1, f, TextRenderer.ALIGN_RIGHT_MIDDLE, 0, 0, 102, true, false, false, Paint.Style.FILL, 0);
		}
		// The countdown runs from now to the next event, followed by a separator and that event's
		// name from TextRenderer.sunNames.
		String nextSunTime = DeviceReport.formatDuration(System.currentTimeMillis(), sunMillis[nextSunTimeIndex]) + " \u00BB "
				+ TextRenderer.sunNames[nextSunTimeIndex];
		// The countdown gets the space left of the columns and the icon, w - h - 2d wide. Its size
		// is fitted to that width, capped at f - 2, then lowered by 2. For example, f 45 and a
		// fitted size of 60 give 41.
		int f2 = Math.min(f - 2, TextRenderer.fitTextSizeDefault(TextRenderer.TYPE_CUSTOM, nextSunTime, w - h - (d << 1), h)) - 2;
		TextRenderer.drawText(canvas, TextRenderer.TYPE_CUSTOM, nextSunTime,
				0.0f, h >> 1, f2, TextRenderer.ALIGN_LEFT_MIDDLE, 0, 0, 102, true, false, false, Paint.Style.FILL, 0);
	}

}
