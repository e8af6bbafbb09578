// Stand-in for the GCM client library's GCMRegistrar (not served): keeps a made-up registration id and hands it to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}

	/**
	 * Unlike GCM, which obtains the id from Google's servers, this stub invents a random id
	 * locally.
	 */
	public static void register(Context context, String... senderIds) {
		String regId = "reg-" + UUID.randomUUID();
		prefs(context).edit().putString("regId", regId).apply();
		context.startService(new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.setClassName(context, context.getPackageName() + ".GCMIntentService")
				.putExtra("registration_id", regId));
	}

	public static boolean isRegisteredOnServer(Context context) {
		return false;
	}

	public static void onDestroy(Context context) {
	}
}
