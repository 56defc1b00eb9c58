/*
 * Counts down the panic tab's remainingSeconds by one each second, reposting itself on the
 * activity's statusHandler until the count is used up.
 */
package com.tallenia.mms.activity;

final class PanicCountdownTask
    implements Runnable
{

    PanicCountdownTask(TabPanicActivity tabPanicActivity)
    {
        activity = tabPanicActivity;
    }

    @Override
    public final void run()
    {
        // From 3 it runs three times: 3 becomes 2 and reposts, 2 becomes 1 and reposts, and 1
        // becomes 0, which resets the status view with no repost.
        if (activity.remainingSeconds == 1)
        {
            activity.remainingSeconds = activity.remainingSeconds - 1;
            activity.resetStatusView();
        } else
        {
            activity.remainingSeconds = activity.remainingSeconds - 1;
            activity.statusHandler.postDelayed(this, 1000L);
        }
    }

    final TabPanicActivity activity;
}
