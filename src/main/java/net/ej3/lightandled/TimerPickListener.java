package net.ej3.lightandled;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import kankan.wheel.widget.WheelView;

import net.ej3.util.TextRenderer;

/**
 * After the timer wheel is set, we store the new value in AppData
/* and reflect the new setting on the configuration screen.
 */
 
class TimerPickListener implements DialogInterface.OnClickListener
{
	final ActConfig config;
	private final View rootView;
	
	TimerPickListener(ActConfig config, View view)
	{
		this.config = config;
		this.rootView = view;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Each wheel step is 10 seconds, so item 3 gives 30. Item 0 turns the timer off.
		AppData.timerCountdown = 10 * ((WheelView)
			rootView.findViewById(R.id.wheTimer)).getCurrentItem();

		((TextView) config.findViewById(R.id.txtTimerSummary)).
			setText((AppData.timerCountdown == 0 ? TextRenderer.disabled :
				(AppData.timerCountdown + " " + TextRenderer.secondsUnit)));
	}
}
