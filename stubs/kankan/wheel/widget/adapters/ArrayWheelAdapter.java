package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.widget.NumberPicker;

/**
 * Stand-in for the android-wheel library's ArrayWheelAdapter, which no registry here serves: the
 * items' texts for a WheelView, and their text size.
 */
public class ArrayWheelAdapter<T> {

	public final String[] texts;

	/** The wheel that shows the items; set by WheelView.setViewAdapter. */
	public NumberPicker wheel = null;

	private final Context context;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		texts = new String[items.length];
		for (int i = 0; i < items.length; i++)
			texts[i] = String.valueOf(items[i]);
	}

	/** Sets the text size of the items, in sp. */
	public void a(int textSize) {
		if (wheel != null)
			wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
					context.getResources().getDisplayMetrics()));
	}
}
