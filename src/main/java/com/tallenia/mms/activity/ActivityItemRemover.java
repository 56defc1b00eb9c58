package com.tallenia.mms.activity;

/**
 * Removes the given entry from the activity's dialogs.
 */
final class ActivityItemRemover implements ValueListener {

	final BaseActivity activity;
	
	ActivityItemRemover(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDialogClosed(int dialogId) {
		
		// Removes under the same lock as other users of dialogs.
		synchronized(activity.dialogs) {
			activity.dialogs.remove(dialogId);
		}			
	}
	
}
