// Stand-in for the GCM client library's GCMBaseIntentService (not served): dispatches registration and message intents to the app's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		// Unlike the GCM library, this stub never dispatches unregistration, errors or
		// deleted-message notices to their callbacks.
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action))
			onRegistered(this, intent.getStringExtra("registration_id"));
		else if ("com.google.android.c2dm.intent.RECEIVE".equals(action))
			onMessage(this, intent);
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}
}
