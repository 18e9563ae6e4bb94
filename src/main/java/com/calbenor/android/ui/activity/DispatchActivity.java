/*
 * Passes the launching Intent to IntentDispatcher and finishes immediately, so this activity never
 * shows its own content.
 */
package com.calbenor.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calbenor.android.core.manager.dispatch.IntentDispatcher;

public class DispatchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dispatchIntent(getIntent());
		finish();
	}

	private void dispatchIntent(Intent intent) {
		IntentDispatcher.dispatch(this, intent);
	}
}
