/*
 * View click listener that builds a new RemoteCommandTask from the owning CarFinderCameraActivity,
 * passing false, its signalLevels array and its resultHandler. It stores the task in trackingTask
 * and then runs it with no arguments, so each click replaces the stored reference.
 */
package com.tallenia.mms.activity;

import android.view.View;

import com.tallenia.mms.util.AppUtils;

/**
 * OnClickListener that starts a new task with the current signal values.
 **/
final class StartTaskClickListener
	implements View.OnClickListener {
	final CarFinderCameraActivity activity;
	StartTaskClickListener(CarFinderCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View anchor) {
		activity.getApplicationContext();
		AppUtils.logEnter();
		activity.trackingTask = new RemoteCommandTask(activity, false, activity.signalLevels,
			activity.resultHandler);
		activity.trackingTask.execute(new String[0]);
	}
}
