/*
 * Handles GCM callbacks by storing the registration id and turning incoming pushes into in-app
 * updates and optional status-bar notifications. onMessage dispatches on push_type. Type "1" is a
 * chat message: it increments the stored chat count, forwards the payload through Controller and
 * notifies when chat pushes are enabled. Types "2" and "3" forward an empty bundle and notify when
 * reply or heart pushes are enabled. Other types are only logged. generateNotification builds a
 * custom-layout notification that opens ActivityStart.
 */
package brateto.com;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.Random;

import brateto.com.gcms.Controller;
import brateto.com.service.AppInfo;
import brateto.com.service.Global;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	private Controller aController = new Controller();

	public GCMIntentService() {
		// This sender id string matches the one ActivityStart passes to GCMRegistrar.register.
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {

		// The id is written to Global as well as saved through AppInfo; ActivityStart's receiver
		// reads the Global copy.
		Global.register_ID = registrationId;

		AppInfo appinfo = new AppInfo(this);
		appinfo.SetRegisterId(Global.register_ID);

		Log.i(TAG, "Device registered: regId = " + registrationId);
		aController.displayMessageOnScreen(context,
				"Your device has been successfully registered" + " with the Push notification service");

	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {

		Log.i(TAG, "Device unregistered");

	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		AppInfo appinfo = new AppInfo(context);

		Log.i(TAG, "Received message from server");
		Log.i(TAG, intent.getExtras().toString());

		// For chat pushes, message_title becomes the notification text; the second argument is
		// used whenever the extras lack that key.
		String message_content = intent.getExtras().getString("message_title", "registered on gcm server");
		String push_type = intent.getExtras().getString("push_type", "registered on gcm server");

		if (push_type.equals("1")) {

			// The stored count is parsed as a decimal string, so "4" becomes 5 and is saved back
			// as "5"; a non-numeric value throws NumberFormatException.
			int chat_count = new Integer(appinfo.GetChatNumber());
			chat_count++;

			appinfo.SetChatNumber(Integer.toString(chat_count));

			Bundle bundle = new Bundle();
			bundle.putString("message", intent.getExtras().getString("message", "registered on gcm server"));
			bundle.putString("message_content",
					intent.getExtras().getString("message_content", "registered on gcm server"));
			bundle.putString("push_type", intent.getExtras().getString("push_type", "sample"));
			bundle.putString("sender_device_id", intent.getExtras().getString("sender_device_id", "sample"));
			bundle.putString("image_url", intent.getExtras().getString("image_url", "image"));
			bundle.putString("from", intent.getExtras().getString("from", "who"));
			bundle.putString("post_id", intent.getExtras().getString("post_id", "image"));
			bundle.putString("post_time", intent.getExtras().getString("post_time", "image"));
			bundle.putString("sender_username", intent.getExtras().getString("sender_username", "name"));

			aController.displayChatMessageOnScreen(context, bundle);

			// The chat event goes to Controller in every case; only the notification depends on
			// the chat push setting being "1".
			if(appinfo.GetChatPushStatus().equals("1"))				
				generateNotification(context, message_content, "Brateto", "Brateto","1");

		} else if (push_type.equals("2") || push_type.equals("3")) {

			// For types "2" and "3", the notification text comes from "message" instead of
			// "message_title".
			message_content = intent.getExtras().getString("message", "registered on gcm server");

			Bundle bundle = new Bundle();

			aController.displayMeCountOnScreen(context, bundle);

			if (push_type.equals("2") && appinfo.GetReplyPushStatus().equals("1")) {
				generateNotification(context, message_content, "Brateto", "Brateto","1");
			}

			if (push_type.equals("3") && appinfo.GetHeartPushStatus().equals("1")) {
				generateNotification(context, message_content, "Brateto", "Brateto","1");
			}
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {

		if (aController == null)
			aController = (Controller) getApplicationContext();

		Log.i(TAG, "Received deleted messages notification");

	}

	@Override
	public void onError(Context context, String errorId) {

		if (aController == null)
			aController = (Controller) getApplicationContext();

		Log.i(TAG, "Received error: " + errorId);

	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {

		if (aController == null)
			aController = (Controller) getApplicationContext();

		Log.i(TAG, "Received recoverable error: " + errorId);
		// The base class decides whether GCM retries after this error.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, String message, String ticker, String subtitle,String status) {
		int icon = R.mipmap.ic_launcher;
		long when = System.currentTimeMillis();
		// The ticker text scrolls in the status bar, and the timestamp is the current time.
		Notification notification = new Notification(icon, ticker, when);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.push);
		// The custom layout shows the launcher icon, with subtitle as the title and message as the
		// body.
		contentView.setImageViewResource(R.id.img, R.mipmap.ic_launcher);
		contentView.setTextViewText(R.id.text_title, subtitle);
		contentView.setTextViewText(R.id.text_view, message);

		notification.contentView = contentView;

		Intent notificationIntent = new Intent(context, ActivityStart.class);

		// Request code 0 and flags 0 mean every notification shares the same PendingIntent, which
		// opens ActivityStart.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		notification.contentIntent = contentIntent;
		notification.tickerText = ticker;

		// Auto-cancel removes the notification when the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.defaults |= Notification.DEFAULT_LIGHTS;

		notification.defaults |= Notification.DEFAULT_SOUND;

		Random rand = new Random();
		// A random id keeps notifications from replacing one another, though two equal draws make
		// the later one replace the earlier.
		int id = rand.nextInt(8999) + 1000; // random id in [1000, 9998]
		
		mNotificationManager.notify(id, notification);
	}

}
