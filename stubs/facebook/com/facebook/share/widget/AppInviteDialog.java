// Stand-in for the Facebook SDK's AppInviteDialog (not served): hands the app link to a plain text share intent and reports success.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

	private static FacebookCallback<Result> callback;

	public AppInviteDialog(Activity activity) {
	}

	public static boolean canShow() {
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		AppInviteDialog.callback = callback;
	}

	public static void show(Activity activity, AppInviteContent content) {
		activity.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, content.getApplinkUrl()));
		if (callback != null)
			callback.onSuccess(new Result());
	}

	public static final class Result {
		public Bundle getData() {
			return new Bundle();
		}
	}
}
