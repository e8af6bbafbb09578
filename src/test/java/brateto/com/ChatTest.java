/*
 * Exercises the chat features end to end against the test server: the conversation list on the
 * Chat tab, the open chat, the swipe and settings menus with their sheets and confirmations, and
 * incoming chat pushes. Activities are kept on a stack of controllers that copies the system back
 * stack: open() pauses the top one and pushes the newly started activity, and closed() waits for
 * the top one to finish, destroys it and resumes the one below. setUp signs up three devices and
 * seeds two posts, plus a two-message conversation on the first post between device-1 and
 * device-2. Most tests then act as device-1.
 */
package brateto.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Deque;
import java.util.TimeZone;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import brateto.com.activitymain.ActivityMain;
import brateto.com.botommenu.chat.ActivityChatStatus;
import brateto.com.botommenu.chat.ActivityMainBlockCategory;
import brateto.com.botommenu.chat.FragmentChat;
import brateto.com.botommenu.home.look.ActivityLook;
import brateto.com.botommenu.home.look.look_chat.ActivityBlockCategory;
import brateto.com.botommenu.home.look.look_chat.ActivityChat;
import brateto.com.botommenu.home.look.look_chat.ChatListViewAdapter;
import brateto.com.service.AppInfo;
import brateto.com.service.Global;
import brateto.com.service.ImageFromServer;

/** Chat: the Chat tab's conversation list, ActivityChat, their sheets and chat pushes (issue 6). */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends Harness {
	/**
	 * The top entry is the activity in front. Only that one is resumed, because open() pauses each
	 * one before pushing the next.
	 */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	/**
	 * Post ids returned by the test server: post belongs to device-2, post2 to device-3.
	 */
	private int post, post2;

	@Before
	public void setUp() throws Exception {
		// Global's fields are static, so they are reset here so that each test starts from the
		// same chat state.
		Global.is_block = "no";
		Global.chatHistoryList.clear();
		Global.chatMemberList.clear();
		Global.register_ID = "";
		for (String[] u : new String[][] {{"device-1", "Ann"}, {"device-2", "Bob"}, {"device-3", "Cat"}})
			api("signup", "device_id", u[0], "user_name", u[1]);
		post = server.addPost("device-2", "Sunset", "1", 0, 0);
		post2 = server.addPost("device-3", "Cake", "6", 0, 0);
		// One message in each direction, so device-1's list starts with a single conversation
		// whose last message came from device-2.
		say(post, "device-1", "device-2", "Hi Bob");
		say(post, "device-2", "device-1", "Hi Ann");
	}

	@After
	public void closeAll() {
		// Pause only the top controller, since the ones below are already paused. Then each
		// controller is stopped and destroyed from the top down.
		if (!stack.isEmpty()) stack.peek().pause();
		while (!stack.isEmpty()) stack.pop().stop().destroy();
	}

	// ---- jobs 24, 26: list, open, send ----

	@Test
	public void listShowsConversationsAndOpensHistory() throws Exception {
		// Adds a second conversation, with device-3, that is newer, favourited and read. It should
		// be listed first, shown grey and starred.
		say(post2, "device-3", "device-1", "Yo");
		api("set_favor_or_not", "device_id", "device-1", "device_id_other", "device-3", "post_id", "" + post2);
		api("mark_as_read", "device_id", "device-1", "device_id_other", "device-3", "post_id", "" + post2);
		chatTab();
		// The time pattern accepts "now" or a single unit, so the check still passes if a minute
		// boundary falls between the seeding and the draw.
		assertTrue(texts(list()), texts(list()).matches("(now|1[mhdMY]) \\| Cat \\| Yo \\| (now|1[mhdMY]) \\| Bob \\| Hi Ann \\| "));
		assertTrue(grey(row("Cat")) && star(row("Cat")));
		assertFalse(grey(row("Bob")) || star(row("Bob")));
		// Waits for the row's image to load before tapping, so the tap is not made while a request
		// is still in flight.
		waitFor(() -> ((ImageView) row("Bob").findViewById(R.id.left_img)).getDrawable() != null);
		Activity chat = openRow("Bob");
		// "Back | " is 7 characters, the name with its separator 6 and "Settings | " 11, so
		// substring(0, 24) takes exactly the header's first three texts.
		assertEquals("Back | Bob | Settings | ", texts(chat.findViewById(R.id.back_txt).getRootView()).substring(0, 24));
		// Only the incoming message gets a "See Translation" link; the message device-1 sent has
		// none.
		assertTrue(texts(chat.findViewById(R.id.chat_listview)).matches("[^|]+ \\| Hi Bob \\| Hi Ann \\| See Translation \\| "));
		assertEquals(View.VISIBLE, ((ViewGroup) chat.<ListView>findViewById(R.id.chat_listview).getChildAt(0)).findViewById(R.id.sender_chat_rel).getVisibility());
	}

	@Test
	public void rowTapWorksAgainAfterAFailedHistory() throws Exception {
		chatTab();
		// Points the API at a local port with nothing listening, so the history request for the
		// tapped row fails.
		Global.main_url = "http://127.0.0.1:1/";
		list().performItemClick(row("Bob"), list().indexOfChild(row("Bob")), 0);
		Thread.sleep(300);
		waitFor(() -> true);
		// No chat was started after the failure. Restoring the URL and tapping again must open it,
		// which shows the failed load does not block later taps.
		assertNull(shadowOf(top()).peekNextStartedActivity());
		Global.main_url = server.url();
		openRow("Bob");
	}

	@Test
	public void emptyHistoryOpensTheChatOnItsPost() throws Exception {
		chatTab();
		// device-1 and device-3 have no messages yet, so the history comes back empty and the chat
		// must still open on post2.
		FragmentChat.CallGetChatHistory("" + post2, "device-3", "2", "Cat");
		Activity chat = open();
		assertTrue(chat instanceof ActivityChat);
		assertEquals("" + post2, chat.getIntent().getStringExtra("post_id"));
		assertEquals(0, chat.<ListView>findViewById(R.id.chat_listview).getCount());
	}

	@Test
	public void sendMessageReachesTheOtherDeviceAndDeletedPostAlerts() throws Exception {
		chatTab();
		Activity chat = openRow("Bob");
		// A send with an empty text box adds nothing, so the history still holds the two seeded
		// messages.
		chat.findViewById(R.id.send_btn).performClick();
		assertEquals(2, Global.chatHistoryList.size());
		chat.<EditText>findViewById(R.id.msg_edit).setText("Nice, isn't it.");
		chat.findViewById(R.id.send_btn).performClick();
		waitFor(() -> chatText(chat).matches(".*Hi Ann \\| See Translation \\| [^|]+ \\| Nice, isn't it\\. \\| "));
		waitFor(() -> last("device-2", post).equals("Nice, isn't it."));

		// Repeats the check as device-2. The message must appear in its list and chat, and in the
		// order seen from its side.
		setDevice("device-2");
		chatTab();
		assertEquals("Ann", ((TextView) row("Ann").findViewById(R.id.name_txt)).getText().toString());
		assertTrue(texts(row("Ann")).contains("Nice, isn't it."));
		Activity bobChat = openRow("Ann");
		assertTrue(chatText(bobChat).matches(".*Hi Bob \\| See Translation \\| Hi Ann \\| [^|]+ \\| Nice, isn't it\\. \\| See Translation \\| "));
		// After the post is deleted on the server, sending must show the deleted-post alert
		// instead of adding the message.
		api("delete_mypost", "device_id", "device-2", "post_id", "" + post);
		bobChat.<EditText>findViewById(R.id.msg_edit).setText("Still there?");
		bobChat.findViewById(R.id.send_btn).performClick();
		alert("This post has been already deleted by this user or admin. Please refresh page.");
	}

	@Test
	public void quickMessagesAllReachTheServerAndAFailedSendIsShown() throws Exception {
		chatTab();
		Activity chat = openRow("Bob");
		// both are sent before Volley takes the first
		RequestQueue held = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
		ReflectionHelpers.setField(chat, "queue", held);
		for (String m : new String[] {"One", "Two"}) {
			chat.<EditText>findViewById(R.id.msg_edit).setText(m);
			chat.findViewById(R.id.send_btn).performClick();
		}
		held.start();
		waitFor(() -> {
			String h = api("get_chat_details", "device_id", "device-1", "device_id_other", "device-2", "post_id", "" + post).optString("chat_list");
			return h.contains("\"One\"") && h.contains("\"Two\"");
		});
		// With the server unreachable, a send must end in the network message toast.
		Global.main_url = "http://127.0.0.1:1/";
		chat.<EditText>findViewById(R.id.msg_edit).setText("Lost?");
		chat.findViewById(R.id.send_btn).performClick();
		waitFor(() -> Global.msg.equals(ShadowToast.getTextOfLatestToast()));
	}

	// ---- job 27 and the GCM push (§2) ----

	@Test
	public void chatPushCountsAndNotifiesOnlyWhenChatPushIsOn() throws Exception {
		// ActivityMain stays on its default tab here, so pushes raise the chat badge instead of
		// reloading the conversation list.
		stack.push(Robolectric.buildActivity(ActivityMain.class).setup());
		TextView badge = top().findViewById(R.id.chat_push_count_txt);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		push("Bob", "One");
		waitFor(() -> badge.isShown() && badge.getText().toString().equals("1"));
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertEquals("Brateto | Bob: One | ", texts(shadowOf(nm).getAllNotifications().get(0).contentView.apply(app, new FrameLayout(app))));
		// With the chat push status set to "2", the next push still raises the stored count and
		// the badge to 2, but no second notification is posted.
		new AppInfo(app).SetChatPushStatus("2");
		push("Bob", "Two");
		waitFor(() -> badge.getText().toString().equals("2"));
		assertEquals("2", new AppInfo(app).GetChatNumber());
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void chatPushReloadsTheChatTabAndReachesTheOpenChat() throws Exception {
		// While the Chat tab is shown, a push reloads the list and leaves the stored count at "0".
		// Once a chat is open, the next push lands in that chat and the count becomes "1".
		chatTab();
		push("Bob", "Three");
		waitFor(() -> texts(row("Bob")).contains("Three"));
		assertEquals("0", new AppInfo(app).GetChatNumber());
		Activity chat = openRow("Bob");
		push("Bob", "Four");
		waitFor(() -> chatText(chat).matches(".*Three \\| See Translation \\| Four \\| See Translation \\| "));
		assertEquals("1", new AppInfo(app).GetChatNumber());
		assertEquals("Bob", chat.<TextView>findViewById(R.id.center_txt).getText().toString());
	}

	@Test
	public void chatPushIntoAnEmptyChatAndFromAnotherChat() throws Exception {
		// Ann opens a chat from Bob's post, with no messages yet
		Global.selectedImage = new ImageFromServer();
		Global.selectedImage.device_id = "device-2";
		Global.selectedImage.user_name = "Bob";
		stack.push(Robolectric.buildActivity(ActivityChat.class, new Intent(app, ActivityChat.class).putExtra("post_id", "" + post)
				.putExtra("sender_id", "device-2").putExtra("receiver_id", "device-1").putExtra("user_name", "Bob")).setup());
		push("Bob", "First");
		waitFor(() -> chatText(top()).contains("First"));
		// Cat writes to Ann about Bob's post in their own chat
		push("device-3", "Cat", "Other");
		waitFor(() -> true);
		assertEquals(1, Global.chatHistoryList.size());
		assertEquals("Bob Bob", top().<TextView>findViewById(R.id.center_txt).getText() + " " + Global.selectedImage.user_name);
	}

	// ---- job 28 ----

	@Test
	public void translateIncomingMessageAndClearIt() throws Exception {
		// A Russian incoming message, so the translation answer names Russian as the source
		// language.
		say(post, "device-2", "device-1", "Привет");
		chatTab();
		Activity chat = openRow("Bob");
		ListView lv = chat.findViewById(R.id.chat_listview);
		find(lv.getChildAt(2), "See Translation").performClick();
		waitFor(() -> texts(lv).endsWith("Привет | [en] Привет | Translated from Russian | "));
		find(lv.getChildAt(2), "Translated from Russian").performClick();
		waitFor(() -> texts(lv).endsWith("Привет | See Translation | "));
		// rows bound while the requests are out (a message sent) leave the translation on its row
		RequestQueue held = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
		ReflectionHelpers.setField(ReflectionHelpers.getField(chat, "charthListViewAdapter"), "queue", held);
		find(lv.getChildAt(2), "See Translation").performClick();
		chat.<EditText>findViewById(R.id.msg_edit).setText("Da");
		chat.findViewById(R.id.send_btn).performClick();
		chatText(chat);
		held.start();
		waitFor(() -> chatText(chat).endsWith("Привет | [en] Привет | Translated from Russian | Da | "));
		// an answer that names no language closes the progress dialog
		Global.translate_url = server.url() + "api.php/none";
		find(lv, "See Translation").performClick();
		waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	// ---- job 29 ----

	@Test
	public void favouriteFromSwipeMenuAndFromChatMenu() throws Exception {
		chatTab();
		// Favourite and Unfavourite from the swipe menu toggle the star. The chat's settings menu
		// then starts at "Favourite", and using it flips the label and closes the menu. The star
		// shows again once the chat is left.
		swipe("Bob");
		menu("Favourite");
		waitFor(() -> star(row("Bob")));
		swipe("Bob");
		menu("Unfavourite");
		waitFor(() -> !star(row("Bob")));
		Activity chat = openRow("Bob");
		TextView label = chat.findViewById(R.id.favor_txt);
		assertEquals("Favourite", label.getText().toString());
		chat.findViewById(R.id.setting_txt).performClick();
		assertTrue(chat.findViewById(R.id.chat_setting_linear).isShown());
		chat.findViewById(R.id.favor_rel).performClick();
		waitFor(() -> label.getText().toString().equals("Unfavourite"));
		assertFalse(chat.findViewById(R.id.chat_setting_linear).isShown());
		chat.findViewById(R.id.back_txt).performClick();
		closed();
		waitFor(() -> star(row("Bob")));
	}

	// ---- job 25 ----

	@Test
	public void filterChoosesFavouritesOrEverything() throws Exception {
		say(post2, "device-3", "device-1", "Yo");
		api("set_favor_or_not", "device_id", "device-1", "device_id_other", "device-3", "post_id", "" + post2);
		chatTab();
		// With only favourites shown, device-2's unstarred conversation disappears. Reopening the
		// sheet marks the active choice in red, and choosing everything brings both rows back.
		filter(R.id.favorate_txt);
		waitFor(() -> row("Bob") == null && row("Cat") != null);
		top().findViewById(R.id.setting_btn).performClick();
		Activity sheet = open();
		assertEquals(Color.RED, sheet.<TextView>findViewById(R.id.favorate_txt).getCurrentTextColor());
		sheet.findViewById(R.id.everything_txt).performClick();
		closed();
		waitFor(() -> row("Bob") != null && row("Cat") != null);
	}

	// ---- job 30 (and the is_block reset in FragmentChat.onResume) ----

	@Test
	public void blockFromSwipeMenuAndFromChatHidesTheConversation() throws Exception {
		chatTab();
		swipe("Bob");
		// Blocking from the swipe menu goes through ActivityMainBlockCategory. Blocking from the
		// chat goes through ActivityBlockCategory, and the two closed() calls then close that
		// sheet and the chat.
		menu("Block");
		Activity sheet = open();
		assertTrue(sheet instanceof ActivityMainBlockCategory);
		sheet.findViewById(R.id.spam_txt).performClick();
		waitFor(() -> list().getCount() == 0);
		closed();
		say(post2, "device-3", "device-1", "Yo");
		filter(R.id.everything_txt);
		waitFor(() -> row("Cat") != null && row("Bob") == null);

		Activity chat = openRow("Cat");
		chat.findViewById(R.id.setting_txt).performClick();
		chat.findViewById(R.id.block_rel).performClick();
		sheet = open();
		assertTrue(sheet instanceof ActivityBlockCategory);
		sheet.findViewById(R.id.bullying_txt).performClick();
		closed();
		closed();
		waitFor(() -> list().getCount() == 0);
		// The list flags the server reports to each side after the block are checked here.
		assertEquals("3", api("get_chat_list", "device_id", "device-1").getString("flag"));
		assertEquals("1", api("get_chat_list", "device_id", "device-3").getString("flag"));
	}

	// ---- job 31 ----

	@Test
	public void deleteAfterYesFromListAndFromChat() throws Exception {
		say(post2, "device-3", "device-1", "Yo");
		chatTab();
		swipe("Bob");
		menu("Delete");
		// The negative button must keep the row. Only the positive answer deletes it, and only
		// device-2's conversation goes.
		answer("Are you sure you want to delete this conversation?", DialogInterface.BUTTON_NEGATIVE);
		swipe("Bob");
		menu("Delete");
		answer("Are you sure you want to delete this conversation?", DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> row("Bob") == null && row("Cat") != null);
		assertEquals("1", api("get_chat_list", "device_id", "device-2").getString("flag"));

		Activity chat = openRow("Cat");
		chat.findViewById(R.id.setting_txt).performClick();
		chat.findViewById(R.id.del_rel).performClick();
		answer("Are you sure you want to delete this conversation?", DialogInterface.BUTTON_POSITIVE);
		closed();
		waitFor(() -> list().getCount() == 0);
	}

	// ---- jobs 24 (leaving), 32 ----

	@Test
	public void markAsReadAndLeavingAChatMarksItRead() throws Exception {
		chatTab();
		swipe("Bob");
		// The menu title has a line break, so it must match the label's text exactly.
		menu("Mark\nas Read");
		waitFor(() -> grey(row("Bob")));
		Activity chat = openRow("Bob");
		// A push while the chat is open sets the count to "1". Leaving with Back must reset it to
		// "0" and leave the row read.
		push("Bob", "Back?");
		waitFor(() -> new AppInfo(app).GetChatNumber().equals("1"));
		chat.findViewById(R.id.back_txt).performClick();
		closed();
		assertEquals("0", new AppInfo(app).GetChatNumber());
		waitFor(() -> texts(row("Bob")).contains("Back?") && grey(row("Bob")));

		chat = openRow("Bob");
		push("Bob", "Swiped?");
		waitFor(() -> new AppInfo(app).GetChatNumber().equals("1"));
		ListView lv = chat.findViewById(R.id.chat_listview);
		long t = SystemClock.uptimeMillis();
		// A rightward drag from x 20 to 300 at y 60. Each event time grows with x, so the move has
		// a speed. This gesture closes the chat the same way Back does.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 120}, {MotionEvent.ACTION_MOVE, 220}, {MotionEvent.ACTION_UP, 300}})
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + e[1] / 10, e[0], e[1], 60, 0));
		closed();
		assertEquals("0", new AppInfo(app).GetChatNumber());
		waitFor(() -> texts(row("Bob")).contains("Swiped?") && grey(row("Bob")));
	}

	// ---- job 33 ----

	@Test
	public void goToThisPostOpensLookOnTheConversationsPost() throws Exception {
		chatTab();
		Activity chat = openRow("Bob");
		chat.findViewById(R.id.setting_txt).performClick();
		// "Go to this post" opens the look screen with only this conversation's post, at index 0.
		chat.findViewById(R.id.brateto_rel).performClick();
		Activity look = open();
		assertTrue(look instanceof ActivityLook);
		assertEquals("0", look.getIntent().getStringExtra("current_item_number"));
		assertEquals(1, Global.lookpageview_imageList.size());
		assertEquals("" + post, Global.selectedImage.post_id);
		assertTrue(texts(look.getWindow().getDecorView()), texts(look.getWindow().getDecorView()).contains("Sunset"));
	}

	@Test
	public void messageTimesCountWholeDates() {
		// The adapter is built only for getDay, so it gets an activity that is never set up and an
		// empty list.
		ChatListViewAdapter adapter = new ChatListViewAdapter(Robolectric.buildActivity(Activity.class).get(), app, new ArrayList<>());
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		long day = 86400000L;
		// a week old, and a month old on the same day of the month, show their date
		assertTrue(adapter.getDay(f.format(new Date(System.currentTimeMillis() - 7 * day)), false).matches("\\d{4}/.*"));
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		assertTrue(adapter.getDay(f.format(c.getTime()), false).matches("\\d{4}/.*"));
		assertEquals("", adapter.getDay("", false));
	}

	// ---- helpers ----

	private void say(int p, String from, String to, String text) throws Exception {
		// Seeds a message through the API. No activity sees it until a list reload or a push.
		api("send_chat_message", "sender_device_id", from, "receiver_device_id", to, "post_id", "" + p, "message_content", text);
	}

	private String last(String dev, int p) {
		try {
			// Reads the newest conversation's last message for a device. Any failure gives "", so
			// a waitFor on it keeps polling.
			return new org.json.JSONArray(api("get_chat_list", "device_id", dev).getString("chat_list")).getJSONObject(0).getString("last_message");
		} catch (Exception e) {
			return "";
		}
	}

	/** Bob writes to Ann on his post and the push service hands the message to GCMIntentService. */
	private void push(String name, String text) throws Exception {
		push("device-2", name, text);
	}

	private void push(String from, String name, String text) throws Exception {
		// The message is stored on the server first, so a reload that the push triggers finds it.
		say(post, from, "device-1", text);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Builds the intent the push service would deliver: type "1", sender, name, post, UTC time
		// and the post's image URL.
		Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("push_type", "1").putExtra("from", "gcm")
				.putExtra("message_title", name + ": " + text).putExtra("message", text).putExtra("message_content", text)
				.putExtra("sender_device_id", from).putExtra("sender_username", name).putExtra("post_id", "" + post)
				.putExtra("post_time", f.format(new Date())).putExtra("image_url", server.url() + "uploads/" + post + ".png");
		GCMIntentService s = Robolectric.buildService(GCMIntentService.class, i).create().startCommand(0, 1).get();
		// The service stops itself once it has handled the message, so this waits for the whole
		// handling to finish.
		waitFor(() -> shadowOf(s).isStoppedBySelf());
	}

	/** The open chat's messages, scrolled to the newest as the user would. */
	private static String chatText(Activity chat) {
		ListView lv = chat.findViewById(R.id.chat_listview);
		// ListView only creates children for rows on screen, so the list is scrolled to its end
		// and the looper idled before reading the texts.
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return texts(lv);
	}

	private Activity top() {
		return stack.peek().get();
	}

	/** Opens ActivityMain on the Chat tab and waits for the conversation list. */
	private void chatTab() {
		// Every call starts from a fresh ActivityMain, so the list reflects the server's current
		// state and the current device.
		closeAll();
		stack.push(Robolectric.buildActivity(ActivityMain.class).setup());
		top().findViewById(R.id.chat_rel).performClick();
		waitFor(() -> list() != null && list().getChildCount() > 0);
	}

	private ListView list() {
		// Reads from the bottom of the stack, where ActivityMain holds the list, so it still works
		// while a chat or sheet is in front.
		return stack.getLast().get().findViewById(R.id.chat_member_listview);
	}

	private View row(String name) {
		for (int i = 0; i < list().getChildCount(); i++)
			if (texts(list().getChildAt(i)).contains(" | " + name + " | ")) return list().getChildAt(i);
		return null;
	}

	private static boolean grey(View row) {
		// Read rows have a plain colour background of rgb(222, 222, 222). A background of another
		// drawable type would make the cast throw.
		return ((ColorDrawable) row.findViewById(R.id.member_rel).getBackground()).getColor() == Color.rgb(222, 222, 222);
	}

	private static boolean star(View row) {
		return row.findViewById(R.id.star_img).getVisibility() == View.VISIBLE;
	}

	private Activity openRow(String name) throws Exception {
		list().performItemClick(row(name), list().indexOfChild(row(name)), 0);
		Activity chat = open();
		assertTrue(chat instanceof ActivityChat);
		return chat;
	}

	/** Creates the activity the top one started, pausing the top one as the system would. */
	private Activity open() throws Exception {
		// Takes the intent the top activity started, pauses that activity and builds the class the
		// intent names, so the new screen gets the same extras.
		Activity from = top();
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		stack.peek().pause();
		stack.push(Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup());
		return top();
	}

	/** Waits (letting animations run) until the top activity finishes, then resumes the one below. */
	private void closed() {
		Activity a = top();
		waitFor(() -> {
			// Idles the main looper by 100ms on each poll, so delayed finish steps and animations
			// get to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return a.isFinishing();
		});
		// Only after the finished activity is destroyed does the one below resume, so its onResume
		// reload runs as it would on device.
		stack.pop().pause().stop().destroy();
		stack.peek().resume();
		waitFor(() -> true);
	}

	private void filter(int choice) throws Exception {
		// The settings button opens ActivityChatStatus. The chosen option closes it, and the list
		// reloads when the tab resumes.
		top().findViewById(R.id.setting_btn).performClick();
		Activity sheet = open();
		assertTrue(sheet instanceof ActivityChatStatus);
		sheet.findViewById(choice).performClick();
		closed();
	}

	/** A leftward swipe on the row shows its swipe menu. */
	private void swipe(String name) {
		View r = row(name);
		float y = r.getTop() + r.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// All events share one timestamp and move leftward from x 300 to 100 at the row's vertical
		// centre.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}})
			list().dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], y, 0));
		waitFor(() -> true);
	}

	private void menu(String title) {
		// Searches the whole list, so the swipe must already have revealed the menu for its item
		// to count as shown.
		View item = find(list(), title);
		assertNotNull(title, item);
		item.performClick();
	}

	private static View find(View v, String text) {
		// A depth-first search that skips hidden subtrees and matches the whole text exactly,
		// returning the first hit.
		if (!v.isShown()) return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	private static AlertDialog alert(String message) {
		// Progress dialogs are skipped, so only a real message dialog is checked.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(d).getMessage().toString());
		return d;
	}

	private static void answer(String question, int button) {
		// Presses the given button of the dialog showing the question, then lets the resulting
		// requests settle.
		alert(question).getButton(button).performClick();
		waitFor(() -> true);
	}
}
