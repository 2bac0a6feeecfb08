package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Stand-in for the android-wheel library's WheelView, which no registry here serves. The picking is
 * handed on to the platform's NumberPicker: one value for each item of the adapter.
 */
public class WheelView extends NumberPicker {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		adapter.wheel = this;
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(adapter.texts.length - 1);
		setDisplayedValues(adapter.texts);
		setWrapSelectorWheel(false);
	}

	public void setCurrentItem(int index) {
		setValue(index);
	}

	public int getCurrentItem() {
		return getValue();
	}
}
