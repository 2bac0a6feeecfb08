package net.ej3.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;

import net.ej3.lightandled.R;

/**
 * Shared text helper for measuring and drawing with a single static Paint. init() must run before
 * any measure or draw call, because until then paint is null.
 */
public class TextRenderer {

  private static boolean initialized = false;
  private static AssetManager assets = null;
  
  public final static int ALIGN_NONE = 0;
  public final static int ALIGN_LEFT_TOP = 1;
  public final static int ALIGN_CENTER_TOP = 2;
  public final static int ALIGN_RIGHT_TOP = 3;
  public final static int ALIGN_LEFT_MIDDLE = 4;
  public final static int ALIGN_CENTER_MIDDLE = 5;
  public final static int ALIGN_RIGHT_MIDDLE = 6;
  public final static int ALIGN_LEFT_BOTTOM = 7;
  public final static int ALIGN_CENTER_BOTTOM = 8;
  public final static int ALIGN_RIGHT_BOTTOM = 9;

  public final static int TYPE_SYSTEM = 0;
  public final static int TYPE_MONO = 1;
  public final static int TYPE_SERIF = 2;
  public final static int TYPE_SANS = 3;
  public final static int TYPE_CUSTOM = 4;
  
  /**
   * Cache indexed by the TYPE_* constants, so type must be in 0..4. Slots are filled lazily by
   * loadTypeface and cleared by reset.
   */
  private static Typeface[] typefaces = new Typeface[5];
  /**
   * One Paint is reused by every call, so each call sets every property it depends on. Text
   * alignment is the one exception: it persists from the previous drawText.
   */
  public static Paint paint = null;
  /**
   * Reused by drawText and returned from it. Callers see its contents replaced on the next
   * drawText call.
   */
  public static Rect bounds = new Rect();

  /**
   * English defaults used until init() replaces them with localized resource strings.
   */
  public static String unsupportedAction = "Unsupported action";
  public static String upgradeMessage = "Upgrade to the FULL version";
  public static String updateMessage = "New version available";
  public static String hoursUnit = "hours";
  public static String today = "Today";
  public static String screen = "Screen";
  public static String led = "LED";
  public static String disabled = "Disabled";
  public static String secondsUnit = "seconds";
  public static String[] sunNames = null;
  public static String[] promos = null;
  public static String[] weekdays = new String[] {"Monday", "Tuesday", "Wednesday",
    "Thursday", "Friday", "Saturday", "Sunday"};
  
  /**
   * Runs only once until reset(); later calls keep the first context's assets and strings.
   */
  public static void init(final Context context) {
    if (!initialized) {
      paint = new Paint();
      assets = context.getAssets();
      final Resources res = context.getResources();
      promos = res.getStringArray(R.array.promos);
      unsupportedAction = res.getString(R.string.action_unsupported);
      upgradeMessage = res.getString(R.string.upgrade);
      updateMessage = res.getString(R.string.update);
      hoursUnit = res.getString(R.string.hours);
      today = res.getString(R.string.today);
      screen = res.getString(R.string.screen);
      led = res.getString(R.string.led);
      disabled = res.getString(R.string.options_timer_disabled);
      secondsUnit = res.getString(R.string.options_timer_seconds);
      sunNames = res.getStringArray(R.array.sun_names);
      // Set last so the loads above happen once per init/reset cycle.
      initialized = true;
    }
  }
  
  /**
   * Drops the Paint and cached typefaces so the next init() rebuilds them. The strings keep their
   * localized values.
   */
  public static void reset() {
    if (initialized) {
      if (paint != null) {
        paint.reset();
        paint.setTypeface(null);
        paint = null;
      }
      for (int i = 0; i < typefaces.length; ++i) {
        typefaces[i] = null;
      }
      initialized = false;
    }
  }
  
  /**
   * Loads on first use only. TYPE_CUSTOM reads from the AssetManager stored by init(), so init()
   * must come first. A type outside 0..4 fails on the array access before the switch.
   */
  public static void loadTypeface(final int type) {
    if (typefaces[type] == null) {
      switch (type) {
        case TYPE_SYSTEM:
          typefaces[TYPE_SYSTEM] = Typeface.DEFAULT;
          break;
        case TYPE_MONO:
          typefaces[TYPE_MONO] = Typeface.MONOSPACE;
          break;
        case TYPE_SERIF:
          typefaces[TYPE_SERIF] = Typeface.SERIF;
          break;
        case TYPE_SANS:
          typefaces[TYPE_SANS] = Typeface.SANS_SERIF;
          break;
        case TYPE_CUSTOM:
          typefaces[TYPE_CUSTOM] = Typeface.createFromAsset(assets, "fonts/roboto_black.ttf");
          break;
      }
    }
  }

  /**
   * Computes a font size for the text to fit inside of a "bounding box", using default drawing options
   * (antialiased, not bold, no shadow, filled).
   *
   * @param           typeface Typeface to use
   * @param           text The text to draw
   * @param           maxWidth Maximum width of the box
   * @param           maxHeight Maximum height of the box
   * @return The font size that fits inside of the specified box
   */
  public static int fitTextSizeDefault(final int typeface, final String text, final int maxWidth, final int maxHeight) {
    return fitTextSize(typeface, text, maxWidth, maxHeight, true, false, false, Style.FILL);
  }
  
  /**
   * Computes a font size for the text to fit inside of a "bounding box". The size is first estimated from the box
   * height and then decreased until the text fits in the box width.
   *
   * @param           typeface Typeface to use
   * @param           text The text to draw
   * @param           maxWidth Maximum width of the box
   * @param           maxHeight Maximum height of the box
   * @param           antiAlias Whether antialiasing should be applied
   * @param           boldText Whether text should be bold
   * @param           shadowText Whether text should have a shadow
   * @param           textStyle Drawing style (FILL, STROKE, ...)
   * @return The font size that fits inside of the specified box
   */
  public static int fitTextSize(final int typeface, final String text, final int maxWidth, final int maxHeight, final boolean antiAlias,
      final boolean boldText, final boolean shadowText, final Style textStyle) {
    // Estimate the initial text size from the text height measured at the box height
    int textSize = (int) (1.0f * maxHeight * maxHeight / measureTextBounds(typeface, text, maxHeight, antiAlias,
        boldText, shadowText, textStyle).height());
    // Get text size that better fits in requested bounds
    while ((textSize > 1) && (measureTextBounds(typeface, text, textSize, antiAlias, boldText, shadowText, textStyle).width() > maxWidth)) {
      --textSize;
    }
    return textSize;
  }
  
  /**
   * Measures the width of the specified text, with given characteristics
   *
   * @param typeface Typeface to use
   * @param text The text to draw
   * @param textSize Text size for drawing
   * @param antiAlias Whether antialiasing should be applied
   * @param boldText Whether text should be bold
   * @param shadowText Whether text should have a shadow
   * @param textStyle Drawing style (FILL, STROKE, ...)
   * @return The width of the text
   */
  public static int measureTextWidth(final int typeface, final String text, final int textSize,
      final boolean antiAlias, final boolean boldText, final boolean shadowText, final Style textStyle) {
    // Same paint setup as measureTextBounds, so width and bounds agree for the same arguments.
    loadTypeface(typeface);
    paint.setAntiAlias(antiAlias);
    paint.setTypeface(typefaces[typeface]);
    paint.setTextSize(textSize);
    paint.setFakeBoldText(boldText);
    paint.setStyle(textStyle);
    int shadowWidth = shadowText ? 1 : 0;
    // A transparent shadow is set so that the shadow radius is part of the measured state without
    // drawing anything.
    paint.setShadowLayer(shadowWidth, 1f, 1f, Color.TRANSPARENT);
    return (int) paint.measureText(text);
    }
  
  /**
   * Measures the text bounds of the specified text, with given characteristics
   *
   * @param typeface Typeface to use
   * @param text The text to draw
   * @param textSize Text size for drawing
   * @param antiAlias Whether antialiasing should be applied
   * @param boldText Whether text should be bold
   * @param shadowText Whether text should have a shadow
   * @param textStyle Drawing style (FILL, STROKE, ...)
   * @return The bounding rectangle of the text
   */
  public static Rect measureTextBounds(final int typeface, final String text, final int textSize,
      final boolean antiAlias, final boolean boldText, final boolean shadowText, final Style textStyle) {
    loadTypeface(typeface);
    paint.setAntiAlias(antiAlias);
    paint.setTypeface(typefaces[typeface]);
    paint.setTextSize(textSize);
    paint.setFakeBoldText(boldText);
    paint.setStyle(textStyle);
    int shadowWidth = shadowText ? 1 : 0;
    paint.setShadowLayer(shadowWidth, 1f, 1f, Color.TRANSPARENT);
    // A fresh Rect is returned here, unlike drawText, which returns the shared one.
    Rect bounds = new Rect();
    paint.getTextBounds(text, 0, text.length(), bounds);
    return bounds;
  }
  
  /**
   * Draws text at (x, y) after optional truncation to maxWidth (0 or less disables it). Returns
   * bounds measured on the text before truncation.
   */
  public static Rect drawText(final Canvas canvas, final int typeface, String text, float x, float y, final int textSize,
      final int alignment, final int color, final int shadowColor, final int alpha, final boolean antiAlias, final boolean boldText,
      final boolean shadowText, final Style textStyle, final int maxWidth) {
    // Saved and restored around the draw so canvas state is unchanged for the caller.
    canvas.save();
    loadTypeface(typeface);
    paint.setAntiAlias(antiAlias);
    paint.setTypeface(typefaces[typeface]);
    paint.setTextSize(textSize);
    paint.setColor(color);
    paint.setAlpha(alpha);
    paint.setFakeBoldText(boldText);
    paint.setStyle(textStyle);
    int shadowWidth = shadowText ? 1 : 0;
    paint.setShadowLayer(shadowWidth, 1f, 1f, shadowColor);
    // Bounds are taken before truncation and before alignment; the MIDDLE and BOTTOM cases use
    // them.
    paint.getTextBounds(text, 0, text.length(), bounds);
    // Check if text fits or should be truncated
    if (maxWidth > 0) {
      if (bounds.width() > maxWidth) {
        // Reserves room for the one-character suffix appended below.
        int maxRealWidth = (int) (maxWidth - paint.measureText("\ufffd", 0, 1));
        // Tries the longest prefix first and keeps the first one narrower than maxRealWidth. If no
        // prefix down to one character fits, the text is drawn unchanged.
        for (int i = text.length() - 1; (i > 0); --i) {
          if (paint.measureText(text, 0, i) < maxRealWidth) {
            String truncatedText = text.substring(0, i);
            // Prefixes containing a space get the replacement character as suffix; single words
            // get a period.
            if (truncatedText.contains(" ")) {
              text = truncatedText + "\ufffd";
            } else {
              text = truncatedText + ".";
            }
            break;
          }
        }
      }
    }
    // ALIGN_NONE leaves the previous alignment on the shared paint and y untouched.
    switch (alignment) {
      case ALIGN_NONE:
        break;
      case ALIGN_LEFT_TOP:
        paint.setTextAlign(Align.LEFT);
        // Moves the baseline up by the descent so descenders end at y.
        y -= paint.descent();
        break;
      case ALIGN_CENTER_TOP:
        paint.setTextAlign(Align.CENTER);
        y -= paint.descent();
        break;
      case ALIGN_RIGHT_TOP:
        paint.setTextAlign(Align.RIGHT);
        y -= paint.descent();
        break;
      case ALIGN_LEFT_MIDDLE:
        paint.setTextAlign(Align.LEFT);
        // centerY is relative to the baseline (usually negative), so subtracting it centers the
        // text's ink on y.
        y -= bounds.centerY();
        break;
      case ALIGN_CENTER_MIDDLE:
        paint.setTextAlign(Align.CENTER);
        y -= bounds.centerY();
        break;
      case ALIGN_RIGHT_MIDDLE:
        paint.setTextAlign(Align.RIGHT);
        y -= bounds.centerY();
        break;
      case ALIGN_LEFT_BOTTOM:
        paint.setTextAlign(Align.LEFT);
        // Moves the baseline down by the text height so the top of the text sits near y.
        y += bounds.height();
        break;
      case ALIGN_CENTER_BOTTOM:
        paint.setTextAlign(Align.CENTER);
        y += bounds.height();
        break;
      case ALIGN_RIGHT_BOTTOM:
        paint.setTextAlign(Align.RIGHT);
        y += bounds.height();
        break;
    }
    canvas.drawText(text, x, y, paint);
    canvas.restore();
    return bounds;
  }
}
