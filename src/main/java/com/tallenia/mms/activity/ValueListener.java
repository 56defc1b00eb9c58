package com.tallenia.mms.activity;

/**
 * Callback that receives the id of a dialog whose view has been destroyed.
 */
public interface ValueListener {
    public void onDialogClosed(int dialogId);
}
