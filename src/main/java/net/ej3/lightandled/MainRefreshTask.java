/*
 * Runs one refresh tick of ActMain: a non-reset refreshState, then a redraw of the views that are
 * turned on, then a repost of itself, so the loop lasts until ActMain.onStop removes it.
 */
package net.ej3.lightandled;

class MainRefreshTask implements Runnable
	{
		final ActMain activity;
		
		MainRefreshTask(ActMain main) {
			this.activity = main;
		}
		
		@Override
		public void run() {
			activity.refreshState(false);
			
			if (AppData.showPowerRemain) {
				activity.findViewById(R.id.imgPowerRemain).invalidate(); }
			
			if (AppData.showSunlight) {
				activity.findViewById(R.id.imgSunlight).invalidate(); }
			
			if (AppData.timerCountdown > 0) {
				activity.findViewById(R.id.layMainTimer).invalidate(); }
			
			// Waits until the clock's next whole second, so at 300 ms past, the next run is 700 ms
			// away.
			activity.uiHandler.postDelayed(this, ActMain.refreshIntervalMs -
				(System.currentTimeMillis() % ActMain.refreshIntervalMs));
		}
	}
