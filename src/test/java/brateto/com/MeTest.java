/*
 * Covers the Me tab and its settings under Robolectric against a stub server. Before each test,
 * two accounts sign up: device-1 as alice, which is the device the app runs as, and device-2 as
 * bob. meTab launches ActivityStart, lets it open ActivityMain and switches to the Me tab. From
 * there the tests edit the name, read notifications, page through liked and own posts, and open
 * ActivityMeSetting. Pushes go straight into GCMIntentService. Results are checked in the views,
 * in the values stored through AppInfo and in Global statics, and on the server through api().
 */
package brateto.com;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import brateto.com.activitymain.ActivityMain;
import brateto.com.botommenu.home.look.ActivityLook;
import brateto.com.botommenu.me.ActivityMeSetting;
import brateto.com.botommenu.me.ActivityWebView;
import brateto.com.service.AppInfo;
import brateto.com.service.Global;

@RunWith(RobolectricTestRunner.class)
public class MeTest extends Harness {

	/**
	 * Set by meTab, and used by each test after that call.
	 */
	ActivityMain main;

	@Before
	public void reset() throws Exception {
		// Global keeps static state between tests, so the registration id and click flag are reset
		// here.
		Global.register_ID = "";
		Global.click = true;
		api("signup", "device_id", "device-1", "user_name", "alice");
		api("signup", "device_id", "device-2", "user_name", "bob");
	}

	private <T extends View> T view(Activity a, int id) {
		return a.findViewById(id);
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the app on device-1 and goes to the Me tab. */
	private void meTab() {
		// runStartedServices lets the services ActivityStart asked for run before ActivityMain is
		// taken as the next started activity.
		Activity start = Robolectric.buildActivity(ActivityStart.class).setup().get();
		runStartedServices();
		main = (ActivityMain) next(start);
		view(main, R.id.me_rel).performClick();
		// The Me tab's views are created on demand, so the name field only exists once this wait
		// passes.
		waitFor(() -> main.findViewById(R.id.user_name_edit) != null);
	}

	/** The push service hands a push to GCMIntentService; waits until it has handled it. */
	private void pushArrives(String type, String message) {
		// Builds the same kind of RECEIVE intent a push delivers, with its type, text and a fixed
		// post id of "1".
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GCMIntentService.class)
				.putExtra("push_type", type).putExtra("message", message).putExtra("post_id", "1");
		// Runs the service through create and one start command, then waits for it to stop itself,
		// which marks the push as handled.
		GCMIntentService s = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(s).isStoppedBySelf());
	}

	private AlertDialog alert() {
		// Cast because the latest dialog may be of another type; callers only use it after an
		// alert has been shown.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private String alertText() {
		return shadowOf(alert()).getMessage().toString();
	}

	/**
	 * Counts the notifications currently posted through the NotificationManager shadow.
	 */
	private int notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
	}

	/**
	 * Pulls upward from 10 px above the bottom edge. Each of five moves rises another 60 px, so
	 * the finger ends 300 px higher, past the load-more threshold of the pull view.
	 */
	private void pullUp(View pull) {
		long t = SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2f, y = pull.getHeight() - 10;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++)
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 300, 0));
	}

	/**
	 * The mirror of pullUp: it starts at y = 10 and ends at y = 310, to trigger a refresh from the
	 * top.
	 */
	private void pullDown(View pull) {
		long t = SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2f;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int i = 1; i <= 5; i++)
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, 310, 0));
	}

	/**
	 * The name field is read-only until the edit button is pressed. Done saves the new name
	 * locally and on the server, then locks the field again.
	 */
	@Test
	public void editMyName() throws Exception {
		meTab();
		EditText name = view(main, R.id.user_name_edit);
		assertEquals("alice", name.getText().toString());
		assertFalse(name.isFocusable());
		view(main, R.id.edit_btn).performClick();
		assertTrue(name.isFocusable());
		name.setText("carol");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(() -> new AppInfo(app).GetUserName().equals("carol"));
		assertFalse(name.isFocusable());
		assertEquals("carol", api("check_login_or_signup", "device_id", "device-1").getString("user_name"));
	}

	/**
	 * Checks four outcomes of saving a name: a name another device holds, a name containing
	 * "brateto", editing with such a name already in the field, and no server at all.
	 */
	@Test
	public void nameRules() throws Exception {
		meTab();
		EditText name = view(main, R.id.user_name_edit);
		view(main, R.id.edit_btn).performClick();
		// a name another device holds (any case): the same-name alert and the saved name back
		name.setText("BOB");
		// "BOB" is refused because it matches bob regardless of case, and the field goes back to
		// the saved name.
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(() -> alert() != null && alert().isShowing());
		assertEquals(Global.sameUserNameMsg, alertText());
		assertEquals("alice", name.getText().toString());
		alert().dismiss();
		// a name containing "brateto": refused on the device
		view(main, R.id.edit_btn).performClick();
		// Refused without a request, so the alert is read right away with no wait.
		name.setText("myBrateTo");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(Global.namAlert, alertText());
		assertEquals("alice", name.getText().toString());
		// such a name on the field locks editing
		name.setText("bratetoFan");
		// Pressing edit with such a name still in the field shows the same alert.
		view(main, R.id.edit_btn).performClick();
		assertEquals(Global.namAlert, alertText());
		// no server: the network message
		server.stop();
		// The server is stopped, so the save fails, the network message is shown and the stored
		// name stays alice.
		name.setText("dave");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(() -> Global.msg.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("alice", new AppInfo(app).GetUserName());
	}

	@Test
	public void notificationsListAndOpen() throws Exception {
		String first = "" + server.addPost("device-1", "my first say", "1", 0, 0), second = "" + server.addPost("device-1", "my second say", "1", 0, 0);
		api("heart_post", "device_id", "device-2", "post_id", first, "heart_or_not", "1");
		api("send_chat_message", "device_id", "device-2", "post_id", first, "sender_device_id", "device-2",
				"receiver_device_id", "device-1", "message_content", "hi alice");
		api("reply", "device_id", "device-2", "post_id", second, "reply_description_text", "nice one");
		meTab();
		ListView list = view(main, R.id.pushnotification_listview);
		waitFor(() -> list.getAdapter().getCount() == 3);
		waitFor(() -> texts(list).contains("bob replied: nice one"));
		assertTrue(texts(list).contains("bob: hi alice"));
		assertTrue(texts(list).contains("bob liked your post"));
		assertEquals("3", text(main, R.id.push_count_txt));
		assertEquals(Color.rgb(255, 0, 0), ((TextView) view(main, R.id.push_count_txt)).getCurrentTextColor());

		// Row 0 is the reply on the second post, so ActivityLook opens on index 0 with only that
		// post loaded.
		list.performItemClick(null, 0, 0);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent look = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityLook.class.getName(), look.getComponent().getClassName());
		assertEquals("0", look.getStringExtra("current_item_number"));
		assertEquals(1, Global.lookpageview_imageList.size());
		assertEquals("my second say", Global.selectedImage.description_text);
		// the opened one is read now: back on the Me tab the count drops
		view(main, R.id.home_rel).performClick();
		// Leaving and returning to the Me tab reloads the count.
		view(main, R.id.me_rel).performClick();
		waitFor(() -> "2".equals(text(main, R.id.push_count_txt)));
	}

	@Test
	public void pushesCountAndNotify() throws Exception {
		meTab();
		view(main, R.id.home_rel).performClick();
		waitFor(() -> true);
		TextView badge = view(main, R.id.me_push_count_txt);
		assertEquals(View.GONE, badge.getVisibility());
		// Push type 2 is a reply and type 3 a heart.
		pushArrives("2", "bob replied: hi");
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
		waitFor(() -> notifications() == 1);
		pushArrives("3", "bob liked your post");
		waitFor(() -> "2".equals(badge.getText().toString()) && notifications() == 2);
		// on the Me tab the list reloads instead
		int post = server.addPost("device-1", "hello", "1", 0, 0);
		view(main, R.id.me_rel).performClick();
		waitFor(() -> badge.getVisibility() == View.GONE);
		api("reply", "device_id", "device-2", "post_id", "" + post, "reply_description_text", "hey");
		pushArrives("2", "bob replied: hey");
		ListView list = view(main, R.id.pushnotification_listview);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("0", new AppInfo(app).GetMeNumber());
		// Three pushes so far, each with its own notification, including the one that arrived on
		// the Me tab.
		waitFor(() -> notifications() == 3);
	}

	@Test
	public void listReloadsWhileAnotherIsPending() throws Exception {
		String post = "" + server.addPost("device-1", "hello", "1", 0, 0);
		api("reply", "device_id", "device-2", "post_id", post, "reply_description_text", "hey");
		meTab();
		ListView list = view(main, R.id.pushnotification_listview);
		waitFor(() -> list.getChildCount() == 1);
		api("reply", "device_id", "device-2", "post_id", post, "reply_description_text", "again");
		api("heart_post", "device_id", "device-2", "post_id", post, "heart_or_not", "1");
		api("send_chat_message", "device_id", "device-2", "post_id", post, "sender_device_id", "device-2",
				"receiver_device_id", "device-1", "message_content", "hi alice");
		// two pushes close together: the second reload starts before the first one's answer
		synchronized (server) {
			// Both pushes are handled while this test holds the server object's monitor.
			pushArrives("2", "bob replied: again");
			pushArrives("3", "bob liked your post");
		}
		waitFor(() -> list.getChildCount() == 4);
		// The sleep and the extra idle give any late answer time to arrive, so the check below
		// would catch duplicate rows.
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(4, list.getAdapter().getCount());
		// the chat row now on top shows its own icon, not that of the reply row it took over
		assertTrue(texts(list.getChildAt(0)).startsWith("bob: hi alice | "));
		assertEquals(R.mipmap.ic_launcher, shadowOf(list.getChildAt(0).findViewById(R.id.left_img).getBackground()).getCreatedFromResId());
	}

	@Test
	public void myLikesAndMySays() throws Exception {
		for (int i = 1; i <= 25; i++) {
			int post = server.addPost("device-2", "say " + i, "1", 0, 0);
			if (i > 3) api("heart_post", "device_id", "device-1", "post_id", "" + post, "heart_or_not", "1");
		}
		server.addPost("device-1", "mine", "1", 0, 0);
		meTab();
		view(main, R.id.hearts_btn).performClick();
		waitFor(() -> main.findViewById(R.id.center_txt) != null);
		assertEquals("My likes", text(main, R.id.center_txt));
		View pull = view(main, R.id.me_heart_brateto_gridview);
		GridView grid = (GridView) ((ViewGroup) pull).getChildAt(0);
		waitFor(() -> grid.getAdapter().getCount() == 20);
		// Scrolls to the end, because the pull up only acts when the grid cannot scroll further
		// down.
		grid.setSelection(19);
		waitFor(() -> !grid.canScrollVertically(1));
		// a page that fails is asked for again by the next pull
		Global.main_url = "http://127.0.0.1:1/";
		pullUp(pull);
		Thread.sleep(300);
		waitFor(() -> true);
		Global.main_url = server.url();
		pullUp(pull);
		// 20 already shown plus the 2 remaining likes.
		waitFor(() -> grid.getAdapter().getCount() == 22);
		// a short last page: pulling again asks for nothing more
		pullUp(pull);
		// The last page held fewer than 20, so this pull makes no request and the count stays 22.
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(22, grid.getAdapter().getCount());
		view(main, R.id.back_txt).performClick();
		waitFor(() -> main.findViewById(R.id.center_txt) == null);

		// Switching to My says loads device-1's own posts instead.
		view(main, R.id.brateto_btn).performClick();
		waitFor(() -> main.findViewById(R.id.center_txt) != null);
		assertEquals("My says", text(main, R.id.center_txt));
		GridView says = (GridView) ((ViewGroup) view(main, R.id.me_heart_brateto_gridview)).getChildAt(0);
		waitFor(() -> says.getAdapter().getCount() == 1);
		assertTrue(texts(says).contains("mine"));
	}

	@Test
	public void pullDownWhileAPageIsPending() throws Exception {
		for (int i = 1; i <= 22; i++) server.addPost("device-1", "say " + i, "1", 0, 0);
		meTab();
		view(main, R.id.brateto_btn).performClick();
		waitFor(() -> main.findViewById(R.id.center_txt) != null);
		View pull = view(main, R.id.me_heart_brateto_gridview);
		GridView grid = (GridView) ((ViewGroup) pull).getChildAt(0);
		waitFor(() -> grid.getAdapter().getCount() == 20);
		grid.setSelection(19);
		waitFor(() -> !grid.canScrollVertically(1));
		// Holding the server's monitor keeps the page request pending while the refresh is
		// started.
		synchronized (server) {
			pullUp(pull);
			grid.setSelection(0);
			waitFor(() -> !grid.canScrollVertically(-1));
			pullDown(pull);
		}
		waitFor(() -> grid.getAdapter().getCount() == 20);
		// Gives a late page answer time to arrive, so a wrong count would show.
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(20, grid.getAdapter().getCount());
	}

	/**
	 * Clicks the settings button on the Me tab and builds ActivityMeSetting from the intent it
	 * started, through create, start and resume.
	 */
	private ActivityController<ActivityMeSetting> settings() {
		meTab();
		view(main, R.id.setting_btn).performClick();
		return Robolectric.buildActivity(ActivityMeSetting.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/**
	 * Reads one key of device-1's first preference object. The checked exception is wrapped so the
	 * call fits inside waitFor lambdas.
	 */
	private String pref(String key) {
		try {
			return new JSONArray(api("get_my_preference", "device_id", "device-1").getString("my_preference")).getJSONObject(0).getString(key);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void pushSettings() throws Exception {
		// Heart pushes start off on the server, so the heart toggle must load unchecked.
		api("set_heart_push", "device_id", "device-1", "set_push_or_not", "1");
		ActivityMeSetting s = settings().get();
		ToggleButton chat = view(s, R.id.chat_toggle_btn), reply = view(s, R.id.replies_toggle_btn), heart = view(s, R.id.heart_toggle_btn);
		waitFor(reply::isChecked);
		assertFalse(heart.isChecked());
		heart.performClick();
		waitFor(() -> "2".equals(pref("push_heart")));
		reply.performClick();
		waitFor(() -> "1".equals(pref("push_reply")));
		AppInfo info = new AppInfo(app);
		assertEquals("2", info.GetReplyPushStatus());
		assertEquals("1", info.GetHeartPushStatus());
		assertTrue(chat.isChecked());
		chat.performClick();
		// The chat toggle changes AppInfo at once and leaves the server's reply setting as it was.
		assertEquals("2", info.GetChatPushStatus());
		assertEquals("1", pref("push_reply"));
		// chat and replies off, hearts on: only the heart push shows a notification
		pushArrives("1", "bob: hi");
		pushArrives("2", "bob replied: hi");
		pushArrives("3", "bob liked your post");
		waitFor(() -> true);
		assertEquals(1, notifications());
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		// Only the heart push produced a notification. Its remote view renders the app name, the
		// message and an empty text.
		assertEquals("Brateto | bob liked your post | ", texts(n.contentView.apply(app, new FrameLayout(app))));
	}

	@Test
	public void translationLanguage() {
		ActivityController<ActivityMeSetting> c = settings();
		ActivityMeSetting s = c.get();
		assertEquals("English", text(s, R.id.language_text));
		view(s, R.id.language_rel).performClick();
		Activity lang = next(s);
		ListView list = view(lang, R.id.language_listview);
		waitFor(() -> list.getChildCount() > 5);
		// One row for each entry of Global.Language.
		assertEquals(Global.Language.length, list.getAdapter().getCount());
		assertTrue(texts(list).startsWith("English | en | Spanish | es"));
		assertEquals(Color.rgb(178, 178, 178), ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
		list.getChildAt(5).performClick();
		assertEquals("ja", Global.target_lang);
		assertEquals("Japanese", new AppInfo(app).GetLanguage());
		assertEquals("ja", new AppInfo(app).GetLanguageCode());
		waitFor(() -> ((ColorDrawable) list.getChildAt(0).getBackground()).getColor() == Color.WHITE);
		assertEquals(Color.rgb(178, 178, 178), ((ColorDrawable) list.getChildAt(5).getBackground()).getColor());
		view(lang, R.id.back_txt).performClick();
		assertTrue(lang.isFinishing());
		// The label is only read again on resume, so the controller pauses and resumes the
		// settings screen.
		c.pause().resume();
		assertEquals("Japanese", text(s, R.id.language_text));
	}

	@Test
	public void shareInviteFollowAndSupport() {
		ActivityMeSetting s = settings().get();
		view(s, R.id.invite_txt).performClick();
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=brateto.com", i.getStringExtra(Intent.EXTRA_TEXT));

		view(s, R.id.invite_mail_txt).performClick();
		i = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, i.getAction());
		assertEquals("Send email...", i.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = i.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("Invitation to BrateTo", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Join me on BrateTo"));

		view(s, R.id.like_us_facebook_txt).performClick();
		assertEquals("https://www.facebook.com/pages/Example-Page/000000000000000?ref=hl", shadowOf(s).getNextStartedActivity().getDataString());
		// Installing a package under this name changes the link the same row produces.
		PackageInfo fb = new PackageInfo();
		fb.packageName = "com.facebook.katana";
		fb.versionCode = 3002850;
		shadowOf(app.getPackageManager()).installPackage(fb);
		view(s, R.id.like_us_facebook_txt).performClick();
		assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/pages/Example-Page/000000000000000?ref=hl",
				shadowOf(s).getNextStartedActivity().getDataString());

		view(s, R.id.follow_us_on_instagram_txt).performClick();
		i = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("https://instagram.com/exampleapp/", i.getDataString());
		assertEquals("com.instagram.android", i.getPackage());
		view(s, R.id.follow_us_on_twitter_txt).performClick();
		assertEquals("https://twitter.com/exampleapp", shadowOf(s).getNextStartedActivity().getDataString());

		// support mail goes to Gmail only
		view(s, R.id.email_support_txt).performClick();
		// No activity resolves the support mail intent yet, so nothing is started.
		assertNull(shadowOf(s).getNextStartedActivity());
		ResolveInfo gm = new ResolveInfo();
		gm.activityInfo = new ActivityInfo();
		gm.activityInfo.name = "com.google.android.gm.ComposeActivityGmail";
		gm.activityInfo.packageName = "com.google.android.gm";
		gm.activityInfo.applicationInfo = new ApplicationInfo();
		gm.activityInfo.applicationInfo.packageName = "com.google.android.gm";
		// With one compose activity registered for message/rfc822, the support intent targets that
		// component explicitly.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), gm);
		view(s, R.id.email_support_txt).performClick();
		i = shadowOf(s).getNextStartedActivity();
		assertEquals("com.google.android.gm.ComposeActivityGmail", i.getComponent().getClassName());
		assertEquals("contact@app-mail.example", i.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void rateTheApp() {
		ActivityMeSetting s = settings().get();
		view(s, R.id.rate_our_app_txt).performClick();
		AlertDialog d = alert();
		assertTrue(d.isShowing());
		assertEquals("Rate BrateTo", shadowOf(d).getTitle().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("market://details?id=brateto.com", i.getDataString());
	}

	@Test
	public void guidelinesTermsPrivacy() throws Exception {
		ActivityMeSetting s = settings().get();
		int[] rows = {R.id.faq_txt, R.id.terms_of_use_txt, R.id.privacy_policy_txt};
		String[] names = {"Community Guidlines", "Terms of Use", "Privacy Policy"}, pages = {"comunity_guidelines", "terms_of_use", "privacy_policy"};
		for (int k = 0; k < 3; k++) {
			view(s, rows[k]).performClick();
			Activity w = next(s);
			assertTrue(w instanceof ActivityWebView);
			assertEquals(names[k] + " | ", texts(w.getWindow().getDecorView()));
			ViewGroup page = (ViewGroup) ((ViewGroup) w.findViewById(android.R.id.content)).getChildAt(0);
			// The WebView is the second child of the screen's root layout, after the title bar.
			String url = shadowOf((WebView) page.getChildAt(1)).getLastLoadedUrl();
			assertEquals(server.url() + "doc/" + pages[k] + ".php", url);
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			assertEquals("text/html; charset=utf-8", c.getContentType());
			assertTrue(new String(c.getInputStream().readAllBytes(), UTF_8).contains("<h1>"));
		}
	}
}
