/*
 * Sets the engine_activity layout as its content and does nothing else.
 */
package com.tallenia.mms.activity;

import android.app.Activity;
import android.os.Bundle;

import com.tallenia.mms.R;

public class EngineActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.engine_activity);
	}
}
