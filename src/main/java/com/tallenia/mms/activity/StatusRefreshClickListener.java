/*
 * Refresh button handler for the status tab. It resets AppUtils and stops the countdowns of any
 * existing secondary task, primary task and the primary's chained nextTask. It then shows a
 * diagnostic message, zeroes the result code and starts a new RemoteStatusTask as primaryTask.
 */
package com.tallenia.mms.activity;

import android.view.View;

import com.tallenia.mms.util.AppUtils;

final class StatusRefreshClickListener
  implements View.OnClickListener
{
  final TabStatusActivity activity;

  StatusRefreshClickListener(TabStatusActivity status)
  {
    this.activity = status;
  }

  @Override
  public final void onClick(View target)
  {
    this.activity.getApplicationContext();
    AppUtils.reset();
    // Each task is null-checked because no such task may have been created yet.
    if (this.activity.secondaryTask != null)
    {
      this.activity.secondaryTask.resetRemainingDisplay();
      this.activity.secondaryTask.cancelCountdown();
    }
    if (this.activity.primaryTask != null)
    {
      this.activity.primaryTask.stopTicking();
      this.activity.primaryTask.stopCountdown();
      // The chained task is reachable only through the old primaryTask, so it has to be stopped
      // before primaryTask is overwritten.
      if (this.activity.primaryTask.nextTask != null)
      {
        this.activity.primaryTask.nextTask.stopTicking();
        this.activity.primaryTask.nextTask.stopCountdown();
      }
    }
    TabStatusActivity.showDiagnosticMessage(this.activity);
    this.activity.appBean.setResultCode(0);
    // Null is passed where the start tab passes its command handler. The shared signalLevels array
    // gives the task the latest readings.
    this.activity.primaryTask = new RemoteStatusTask(this.activity, 8, true, null, this.activity.signalLevels);
    this.activity.primaryTask.execute(new String[0]);
  }
}
