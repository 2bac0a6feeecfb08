/*
 * Custom view that draws a battery status strip. The top 80% of the height holds a mode label (led
 * while the flash is on, screen otherwise), the remaining-time text, the battery percentage and a
 * battery icon. Below a thin gap lies a horizontal level bar. Every value is read from AppData and
 * ActMain static state inside onDraw, so new values appear only after a redraw.
 */
package net.ej3.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.ej3.lightandled.ActMain;
import net.ej3.lightandled.AppData;
import net.ej3.util.ShapeDrawer;
import net.ej3.util.TextRenderer;

public class PowerRemainView extends ImageView {

	public PowerRemainView(Context context) {
		super(context);
	}

	public PowerRemainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PowerRemainView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	/**
	 * Draws the battery icon with a width of three quarters of its height: a rounded backing, an
	 * inner fill and a small terminal in the screen color, and a centred plus-minus sign. For
	 * example, a height of 80 gives a width of 60, an r of 6 and corners of 16.
	 */
	private void drawBattery(Canvas canvas, int x, int y, int batterySymbolHeight) {
		int w = batterySymbolHeight * 3 / 4, h = batterySymbolHeight, r = Math.round(0.08f * h);
		int rr = 2 * batterySymbolHeight / 10, tt = w >> 1;
		ShapeDrawer.drawRoundRect(canvas, x, y, w, h, rr, rr, 7, 0, 102);
		ShapeDrawer.drawRoundRect(canvas, x + (w >> 1), 2 * r, w - 2 * r, h - 3 * r, rr >> 1, rr >> 1, 8, AppData.screenColor, 0xFF);
		ShapeDrawer.drawAlignedRect(canvas, x + (w >> 1), r, tt / 2, 3 * r, 8, AppData.screenColor, 0xFF);
		TextRenderer.drawText(canvas, TextRenderer.TYPE_CUSTOM, "\u00B1", x + (w >> 1), batterySymbolHeight >> 1, 7 * batterySymbolHeight / 10,
				TextRenderer.ALIGN_CENTER_MIDDLE, 0, 0, 102, true, false, false, Paint.Style.FILL, 0);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int w = getWidth(), h = getHeight();
		
		//STATUS BAR
		int statusBarHeight = Math.round(0.8f * h), statusBarSplitLineThickness = Math.round(0.05f * h);
		// Height of the bottom bar: h=100 gives 100-80-5=15.
		int barHeight = h - statusBarHeight - statusBarSplitLineThickness;
		
		//LCD / LED
		int r = Math.max(1, 2 * barHeight / 10);
		// The label text is 90% of the strip height, and rl pads the label pill on each side. With
		// h=100 the strip is 80, the text 72 and the padding 16.
		int lcdLedTextHeight = 9 * statusBarHeight / 10, rl = 2 * statusBarHeight / 10;
		// The label is measured first because the pill width and the x of the remaining-time text
		// both derive from it.
		int lcdLedLabelWidth = TextRenderer.measureTextWidth(TextRenderer.TYPE_CUSTOM, (AppData.flashOn ? TextRenderer.led : TextRenderer.screen), lcdLedTextHeight, true, false, false, Paint.Style.FILL);
		ShapeDrawer.drawRoundRect(canvas, 0.0f, 0.0f, rl + lcdLedLabelWidth + rl, statusBarHeight, rl, rl, 7, 0, 102);
		TextRenderer.drawText(canvas, TextRenderer.TYPE_CUSTOM, (AppData.flashOn ? TextRenderer.led : TextRenderer.screen), (rl +  lcdLedLabelWidth + rl) >> 1, statusBarHeight >> 1, lcdLedTextHeight,
				TextRenderer.ALIGN_CENTER_MIDDLE, AppData.screenColor, 0, 0xFF, true, false, false, Paint.Style.FILL, 0);
		
		//REMAINING TIME
		TextRenderer.drawText(canvas, TextRenderer.TYPE_CUSTOM, ActMain.formatRemainingTime(), rl + lcdLedLabelWidth + rl + rl,
				statusBarHeight >> 1, lcdLedTextHeight, TextRenderer.ALIGN_LEFT_MIDDLE, 0, 0, 102, true, false, false, Paint.Style.FILL, 0);
		
		//BATTERY LEVEL
		drawBattery(canvas, w - 3 * statusBarHeight / 4, 0, statusBarHeight);
		// The percentage is right-aligned just left of the battery icon, which starts at w -
		// 3*strip/4, with the split-line thickness as the gap.
		TextRenderer.drawText(canvas, TextRenderer.TYPE_CUSTOM, AppData.currentLevel + "%", w - 3 * statusBarHeight / 4 - statusBarSplitLineThickness, statusBarHeight >> 1, lcdLedTextHeight,
				TextRenderer.ALIGN_RIGHT_MIDDLE, 0, 0, 102, true, false, false, Paint.Style.FILL, 0);
		
		//BAR
		ShapeDrawer.drawAlignedRect(canvas, 0, statusBarHeight + statusBarSplitLineThickness, w, h - statusBarHeight - statusBarSplitLineThickness, 7, 0, 102);
		// r is a fifth of the bar height, at least 1. The fill width is the depleted share of the
		// bar less two insets. For example, w=200, r=3 and level 70 give 30*194/100 = 58.
		ShapeDrawer.drawAlignedRect(canvas, w - r, statusBarHeight + statusBarSplitLineThickness + r, (100 - AppData.currentLevel) * (w - 2 * r) / 100, h - statusBarHeight - statusBarSplitLineThickness - 2 * r,
				9, AppData.screenColor, 0xFF);
		// The outline reaches the start level when ActMain.startLevel is positive, otherwise the
		// current level, minus r. For example, w=200, startLevel 90 and r=3 give 180-3 = 177.
		ShapeDrawer.drawRectOutline(canvas, 0, statusBarHeight + statusBarSplitLineThickness, ((ActMain.startLevel > 0) ? (ActMain.startLevel * w / 100) : AppData.currentLevel * w / 100) - r,
				h - statusBarHeight - statusBarSplitLineThickness - r, r, 7, 0, 102, false);
	}

}
