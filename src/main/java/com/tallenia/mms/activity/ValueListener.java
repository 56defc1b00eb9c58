package com.tallenia.mms.activity;

/**
 * Callback that receives a single int level value when notified.
 */
public interface ValueListener {
    public void notifyLevel(int val);
}
