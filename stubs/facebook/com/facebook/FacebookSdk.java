// Stand-in for the Facebook SDK's FacebookSdk (not served): nothing to initialise.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	public static void sdkInitialize(Context context) {
	}
}
