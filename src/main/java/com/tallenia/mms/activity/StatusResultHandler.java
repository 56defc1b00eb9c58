/*
 * Handler callback that decides the next step once polling has ended. It cancels any remaining
 * poll timer, then, from owner.result and owner.mode, either chains a new RemoteStatusTask in mode
 * 9, 12 or 15 that shares the owner's signalLevels array, or shows an alert dialog chosen by the
 * result code. The chained task is kept in owner.nextTask.
 */
package com.tallenia.mms.activity;

import android.os.Message;

import com.tallenia.mms.util.AppUtils;

final class StatusResultHandler 
implements android.os.Handler.Callback
{

    final RemoteStatusTask owner;

     StatusResultHandler(RemoteStatusTask remoteStatusTask)
    {
        owner = remoteStatusTask;
      
    }

    @Override
    public final boolean handleMessage(Message msg)
    {
	owner.activity.getApplicationContext();
	AppUtils.logDebug();
		
    if (owner.pollTimer != null)
    {
		owner.activity.getApplicationContext();
		AppUtils.logDebug();
		owner.pollTimer.cancel();
        owner.pollTimer.purge();
        owner.pollTimer = null;
    }
       
    if (owner.result != null)
    {
    if (owner.result.equals("1"))
    {
        byte nextMode;

        // Result "1" chains a follow-up: mode 6 leads to 12, mode 13 to 15 and any other mode to
        // 9, keeping saveEcuInfo and the callback handler.
        nextMode = 9;
        if (owner.mode == 6)
        {
            nextMode = 12;
        } else

        if (owner.mode == 13)
        {
            nextMode = 15;
        }
        
        owner.nextTask = new RemoteStatusTask(owner.activity, nextMode, owner.saveEcuInfo, owner.callbackHandler, owner.signalLevels);
        owner.nextTask.execute(new String[0]);
       
        return true;
    }

	// In modes 6 and 13, any result other than "1" and "9999" still moves on to the follow-up
	// mode, now with saveEcuInfo false; the mode 15 task gets no callback handler.
	if (owner.mode == 6 && !owner.result.equals("9999")) {
    	owner.nextTask = new RemoteStatusTask(owner.activity, 12, false, owner.callbackHandler, owner.signalLevels);
        
        owner.nextTask.execute(new String[0]);
        
        return true;
        }
	
    if (owner.mode == 13 && !owner.result.equals("9999"))
    {
        owner.nextTask = new RemoteStatusTask(owner.activity, 15, false, null, owner.signalLevels);
        owner.nextTask.execute(new String[0]);
        
        return true;
    }
    if (owner.result.equals("APP-0007") || owner.result.equals("APA-0009") || owner.result.equals("APA-0030"))
    {
    	owner.activity.showAlertDialog(11);
    	return true;
        }
    
    if (owner.result.equals("APA-0011"))
    {
    	owner.activity.showAlertDialog(13);
    	return true;
        }
    
    // Dialog 61 here and the fallback dialog 28 below both fall through to start a mode 9 task,
    // while the other codes return right after their dialog.
    if (owner.result.equals("CMA-0029") || owner.result.equals("CMA-0035") || owner.result.equals("SYS-0002"))
    {
        owner.activity.showAlertDialog(61);
    }
    else
    {
    if (owner.result.equals("APA-0002"))
    {
    	owner.activity.showAlertDialog(12);
      
        return true;
    }
    
    if (owner.result.equals("9999"))
    {
       // Code 9999 also clears the keep-screen-on flag and wifiChecked through releaseKeepScreenOn
       // before showing dialog 99.
       owner.releaseKeepScreenOn();
       owner.activity.showAlertDialog(99);
       return true;
        }
    
      owner.activity.showAlertDialog(28);
    }
    }
    else
    if (owner.mode == 6)
    {
        owner.nextTask = new RemoteStatusTask(owner.activity, 12, false, owner.callbackHandler, owner.signalLevels);
        owner.nextTask.execute(new String[0]);
       
        return true;
    } else
    if (owner.mode == 13)
    {
        owner.nextTask = new RemoteStatusTask(owner.activity, 15, false, null, owner.signalLevels);
        owner.nextTask.execute(new String[0]);
       
        return true;
    } else
    {
    	// A null result outside modes 6 and 13 shows dialog 23 and then still starts a mode 9
    	// task.
    	owner.activity.showAlertDialog(23);
    }
    

    owner.nextTask = new RemoteStatusTask(owner.activity, 9, false, null, owner.signalLevels);
    
    owner.nextTask.execute(new String[0]);
    
    return true;
    }
}
