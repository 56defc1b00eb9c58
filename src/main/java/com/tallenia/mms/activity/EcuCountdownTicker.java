/*
 * Runnable that counts the owning task's countdownSeconds down once per second by reposting itself
 * on countdownHandler; when the count drops from 1 to 0 it calls stopCountdown instead of
 * reposting.
 */
package com.tallenia.mms.activity;

final class EcuCountdownTicker 
implements Runnable
{

    final RemoteStatusTask owner;

    EcuCountdownTicker(RemoteStatusTask remoteStatusTask)
    {
        owner = remoteStatusTask;
    }

    @Override
    public final void run()
    {
        if (owner.countdownSeconds == 1)
        {
            owner.countdownSeconds = owner.countdownSeconds - 1;
            owner.stopCountdown();
            return;
        } else
        {
            owner.countdownSeconds = owner.countdownSeconds - 1;
            owner.countdownHandler.postDelayed(this, 1000L);
            return;
        }
    }
}
