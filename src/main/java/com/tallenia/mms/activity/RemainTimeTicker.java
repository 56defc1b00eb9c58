/*
 * Per-second runnable for RemoteStatusTask that counts remainSeconds down by reposting itself on
 * tickHandler every 1000 ms. When reportRemain is set it shows the remaining minutes in
 * remainTimeText. When the count expires while the app's wifiChecked flag is false, it starts a
 * new mode 13 status task and marks an update as needed. An active session stops the ticking at
 * once.
 */
package com.tallenia.mms.activity;

import com.tallenia.mms.R;

final class RemainTimeTicker 
implements Runnable
{

    final RemoteStatusTask outer;
    final boolean reportRemain;

    RemainTimeTicker(RemoteStatusTask remoteStatusTask, boolean reportRemain)
    {
        outer = remoteStatusTask;
        this.reportRemain = reportRemain;
    }

    @Override
    public final void run()
    {
    	
        // An active session removes the pending tick and returns without touching the text.
        if (outer.app.getSessionActive())
        {
            outer.tickHandler.removeCallbacks(this);
            return;
        }
        
        
        if (outer.remainSeconds == 1)
        {
        	
            RemoteStatusTask task = outer;
            task.remainSeconds = task.remainSeconds - 1;
            outer.tickHandler.removeCallbacks(outer.tickRunnable);
            outer.stopTicking();
           
            if (!outer.app.getWifiChecked())
            {
                (new RemoteStatusTask(outer.activity, 13, true, null, outer.signalLevels)).execute(new String[0]);
                outer.app.setUpdateNeeded(true);
            }
            
        } else
        {
      	
            RemoteStatusTask task = outer;
            task.remainSeconds = task.remainSeconds - 1;
            outer.tickHandler.postDelayed(this, 1000L);
        }
        
        // countdownSeconds belongs to the separate ECU countdown; while it is 0 the remaining-time
        // text is reset to the default status whatever remainSeconds holds.
        if (outer.countdownSeconds == 0)
        {
            
        	outer.remainTimeText.setText(R.string.status_default);
        	return;
        }
       
        Object formatArgs[] = new Object[1];
        // This branch also covers the last tick: once remainSeconds has gone from 1 to 0, the text
        // is reset to the default status.
        if (outer.remainSeconds >= 0) {
        	if (!reportRemain)
        	{
        		return;
        	}
        	
        	if (outer.remainSeconds == 0)
        	{
        		outer.remainTimeText.setText(R.string.status_default);
        	}
        	else
        	{
        		// remaining minutes, rounded up
        		int minutes = (int)Math.ceil((double)outer.remainSeconds / 60D);
        		formatArgs[0] = Integer.valueOf(minutes);
        		// Examples: 125 s shows 3, and an exact 120 s shows 2.
        		String remainText = outer.activity.getResources().getQuantityString(R.plurals.status_remainright, minutes, formatArgs);
        		
        		outer.remainTimeText.setText(remainText);
        	}
        }
        
    }
}
