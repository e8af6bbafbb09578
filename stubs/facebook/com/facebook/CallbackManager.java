// Stand-in for the Facebook SDK's CallbackManager (not served): dialogs report to their callbacks directly, so results are not routed here.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
