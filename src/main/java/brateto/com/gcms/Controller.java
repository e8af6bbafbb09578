/*
 * Wraps a message or bundle in an intent whose action comes from Config and broadcasts it to
 * receivers in this app's own package. Receivers tell the three kinds of event apart by action:
 * register id text, chat messages and Me counts.
 */
package brateto.com.gcms;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Relays GCM events to the open screens as in-app broadcasts.
 */
public class Controller extends Application {

    public void displayMessageOnScreen(Context context, String message) {
        Intent intent = new Intent(Config.DisplayRegisterId);
        intent.putExtra(Config.EXTRA_MESSAGE, message);
        send(context, intent);
    }

    public void displayChatMessageOnScreen(Context context, Bundle bundle) {
        Intent intent = new Intent(Config.EXTRA_MESSAGEINFO);
        intent.putExtra("bundle", bundle);
        send(context, intent);
    }

    public void displayMeCountOnScreen(Context context, Bundle bundle) {
        Intent intent = new Intent(Config.EXTRA_MEINFO);
        intent.putExtra("bundle", bundle);
        send(context, intent);
    }

    private void send(Context context, Intent intent) {
        // Setting the package limits delivery to components of this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
