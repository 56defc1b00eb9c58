/*
 * One-second countdown step: it decrements the shared RemoteHelper.countdown and reposts itself on
 * the handler until the count reaches 1.
 */
package com.tallenia.mms.net;

import android.app.Activity;
import android.os.Handler;

import com.tallenia.mms.activity.AppBean;
import com.tallenia.mms.activity.RemoteStatusTask;

final class EnginePoller
  implements Runnable
{
  final Activity activity;
  final RemoteStatusTask task;
  final Handler handler;
  
  EnginePoller(Activity activity, RemoteStatusTask task, Handler handler)
  {
    this.activity = activity;
    this.task = task;
    this.handler = handler;
  }
  
  @Override
  public final void run()
  {
    // At 1 no further post follows; the status task runs and update-needed is set, but only if the
    // application's Wi-Fi check flag is false.
    if (RemoteHelper.countdown == 1)
    {
      AppBean application = (AppBean)activity.getApplication();
      if (!application.getWifiChecked())
      {
        task.execute(new String[0]);
        application.setUpdateNeeded(true);
      }
      return;
    }
    RemoteHelper.countdown -= 1;
    handler.postDelayed(this, 1000L);
  }
}
