/*
 * Start-tab countdown that runs on the activity's uiHandler once a second and lowers the shared
 * engineTimeLeft by one each time. When the value reaches 1, it stops rescheduling and cancels the
 * current status check. If wifi has not been checked, it then starts a new RemoteStatusTask and
 * marks an update as needed.
 */
package com.tallenia.mms.activity;

final class RetryConnectionTask implements Runnable
  {
    final TabStartActivity activity;

    RetryConnectionTask(TabStartActivity start)
    {
      this.activity = start;
    }

    @Override
    public final void run()
    {
      // Only the exact value 1 ends the loop; any other value is decremented and the task is
      // posted again.
      if (this.activity.engineTimeLeft == 1)
      {
        this.activity.engineTimeLeft -= 1;
        // The old status check is cancelled before statusTask is replaced, because the reference
        // to it is lost once the field is overwritten.
        this.activity.cancelStatusCheck();
        if (!this.activity.app.getWifiChecked())
        {
          this.activity.statusTask = new RemoteStatusTask(this.activity, 6, true, this.activity.commandHandler, this.activity.signalLevels);
          this.activity.statusTask.execute(new String[0]);
          this.activity.app.setUpdateNeeded(true);
        }
      }
      else
      {
        this.activity.engineTimeLeft -= 1;
        // Reposting this same instance keeps the tick going every 1000 ms.
        this.activity.uiHandler.postDelayed(this, 1000L);
      }
    }
  }
