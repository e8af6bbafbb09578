/*
 * Exercises the single-post screen under Robolectric against a stub HTTP server. Before each test,
 * seed signs up three devices, adds three posts and one reply, and fakes a GPS fix. open() then
 * launches ActivityMain, taps a tile in the Latest grid and returns the ActivityLook it starts.
 * The tests drive that screen and the reply, flag, chat and share activities it opens. Results are
 * checked in three places: the views, the static lists in Global that the app fills from network
 * answers, and the server, queried again through api(). Answers arrive asynchronously, so each
 * check that depends on one sits behind waitFor.
 */
package brateto.com;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import brateto.com.activitymain.ActivityMain;
import brateto.com.botommenu.home.look.ActivityFlag;
import brateto.com.botommenu.home.look.ActivityLook;
import brateto.com.botommenu.home.look.ActivityLook_share;
import brateto.com.botommenu.home.look.GetReplyOnLookInfo;
import brateto.com.botommenu.home.look.look_chat.ActivityChat;
import brateto.com.botommenu.home.look.reply.ActivityReply;
import brateto.com.service.Global;
import brateto.harimu.pullrefresh.library.library.library.PullToRefreshGridView;
import stubserver.StubServer;

/** One post: ActivityLook opened from a Latest tile, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class LookTest extends Harness {

	/**
	 * Message expected in the alert when a heart or a report targets a post that was deleted on
	 * the server after the screen loaded.
	 */
	static final String GONE = "This post has been already deleted by this user or admin. Please refresh page";
	/**
	 * Post ids returned by server.addPost in seed. Tests turn them into post_id parameters and
	 * compare them with Global.selectedImage.post_id.
	 */
	int mine, bobs, alices;

	@Before
	public void seed() throws Exception {
		// Global.click is static and outlives any one activity, so every test starts from the same
		// value.
		Global.click = true;
		// The last known GPS fix is 37.0, 127.03. Alice's post sits at 37.0, 127.0, about 0.03 ×
		// 111 × cos 37° ≈ 2.7 km away, which the first test expects to read as "2 km away".
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(37.0);
		here.setLongitude(127.03);
		// Without this grant the location lookup is refused, and the distance text cannot be
		// produced.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// The app under test acts as device-1, which is why the post at index 2 shows the delete
		// button in deleteMyPost.
		for (String[] u : new String[][] {{"device-1", "Me"}, {"device-2", "Alice"}, {"device-3", "Bob"}})
			api("signup", "device_id", u[0], "user_name", u[1]);
		// Latest shows them newest first: Alice's (0), Bob's (1), mine (2)
		mine = server.addPost("device-1", "my own post", "1", 0, 0);
		// Japanese text, so translatePostAndReply can expect "Translated from Japanese".
		bobs = server.addPost("device-3", "こんにちは", "1", 0, 0);
		// Only this post has coordinates. The two at 0, 0 are expected to show "somewhere away"
		// instead of a distance.
		alices = server.addPost("device-2", "hello world", "1", 37.0, 127.0);
		// This reply gives Alice's post a reply count of 1 and supplies the "nice one" row that
		// the chat test taps.
		api("reply", "device_id", "device-3", "post_id", "" + alices, "reply_description_text", "nice one");
	}

	/**
	 * Covers the tile at index 0 (Alice's post): its titles and counts, a forward swipe to Bob's
	 * post, and the heart, flag and chat buttons acting on the post now shown.
	 */
	@Test
	public void viewPostAndSwipeToTheNext() throws Exception {
		ActivityLook look = open(0);
		// Both forms of the age are accepted because the post may cross a minute boundary between
		// seeding and this check.
		assertTrue((text(look, R.id.title1_txt) + " | " + text(look, R.id.title2_txt)).matches("Alice \\| (now|1m ago) 2 km away"));
		// Expected values are hearts then replies: no hearts yet, and the one reply from seed.
		assertEquals("0 1", text(look, R.id.heart_txt) + " " + text(look, R.id.reply_txt));
		// A direction of -1 drags left, so the pager moves from index 0 to 1.
		swipe(look, -1);
		assertEquals("" + bobs, Global.selectedImage.post_id);
		assertTrue((text(look, R.id.title1_txt) + " | " + text(look, R.id.title2_txt)).matches("Bob \\| (now|1m ago) somewhere away"));
		// Bob's post has no replies, so the reply load ends with this prompt and an empty list.
		waitFor(() -> text(look, R.id.swip_txt).equals("No replies, be the first!"));
		assertEquals(0, Global.replyInfoList.size());
		// a late answer for the post swiped past is left unused
		RequestQueue late = Volley.newRequestQueue(look);
		// The finished-listener is registered before the request is queued, so the flag flips only
		// once that request's answer has been delivered.
		boolean[] answered = {false};
		late.addRequestFinishedListener(r -> answered[0] = true);
		// The activity's private queue field is replaced so the stray request runs on a queue
		// whose completion this test can observe.
		ReflectionHelpers.setField(look, "queue", late);
		// Asks for page 0 of the replies of Alice's post, which is no longer the one shown.
		new GetReplyOnLookInfo(look).GetReplyInfo("" + alices, "0");
		waitFor(() -> answered[0]);
		// Alice's post has one reply, so a size of 0 here shows the late answer was not applied to
		// the list.
		assertEquals(0, Global.replyInfoList.size());
		// The heart applies to the post now shown, so the server count for Bob's post goes to 1.
		look.findViewById(R.id.heart_rel).performClick();
		waitFor(() -> hearts(bobs).equals("1"));
		// On someone else's post this button starts the report screen. The started intent carries
		// the current post's id.
		look.findViewById(R.id.flag_btn).performClick();
		assertEquals("" + bobs, started(look).getStringExtra("post_id"));
		// The chat intent names the post's author, device-3, as sender_id.
		look.findViewById(R.id.chat_rel).performClick();
		assertEquals("device-3", started(look).getStringExtra("sender_id"));
	}

	/**
	 * From index 0 three forward swipes reach the last page and try to go beyond it. That must not
	 * close the screen. Two back swipes return to index 0, and one more back swipe, past the first
	 * page, must finish the activity.
	 */
	@Test
	public void pullingPastTheFirstPageClosesOnlyThere() {
		ActivityLook look = open(0);
		swipe(look, -1);
		swipe(look, -1);
		swipe(look, -1);
		// Index 2 holds the device's own post, shown under the name "Me".
		assertEquals("Me", text(look, R.id.title1_txt));
		assertFalse(look.isFinishing());
		swipe(look, 1);
		swipe(look, 1);
		assertEquals("Alice", text(look, R.id.title1_txt));
		assertFalse(look.isFinishing());
		// Alice's reply lands here, not in the next test's screens
		waitFor(() -> Global.replyInfoList.size() == 1);
		swipe(look, 1);
		assertTrue(look.isFinishing());
	}

	/**
	 * Toggles a heart on Alice's post with the button and with a double tap on the photo, then
	 * repeats the button after the post is deleted.
	 */
	@Test
	public void heartWithButtonAndDoubleTap() throws Exception {
		ActivityLook look = open(0);
		look.findViewById(R.id.heart_rel).performClick();
		assertEquals("1", text(look, R.id.heart_txt));
		waitFor(() -> hearts(alices).equals("1"));
		View photo = look.pager.findViewWithTag(0).findViewById(R.id.photo_img);
		// A single tap leaves the heart as it is. The next tap, also stamped at time 0, forms a
		// double tap that removes the heart the button added.
		tap(photo);
		assertEquals("1", text(look, R.id.heart_txt));
		tap(photo);
		assertEquals("0", text(look, R.id.heart_txt));
		waitFor(() -> hearts(alices).equals("0"));
		// The post is removed on the server while the screen still shows it.
		api("delete_mypost", "device_id", "device-2", "post_id", "" + alices);
		look.findViewById(R.id.heart_rel).performClick();
		// A ProgressDialog may be the latest dialog while the request runs, so the wait holds out
		// for the real alert.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals(GONE, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/**
	 * Two replies must come back oldest first, each with its sender's device id and user name, and
	 * the counters must reflect both.
	 */
	@Test
	public void repliesUnderThePost() throws Exception {
		// Added after seed's reply from Bob, so it is expected second in the list.
		api("reply", "device_id", "device-1", "post_id", "" + alices, "reply_description_text", "me too");
		ActivityLook look = open(0);
		waitFor(() -> Global.replyInfoList.size() == 2);
		assertEquals("nice one device-3 Bob", reply(0));
		assertEquals("me too device-1 Me", reply(1));
		assertEquals("Swipe up to view replies", text(look, R.id.swip_txt));
		assertEquals("2", text(look, R.id.reply_txt));
	}

	@Test
	public void replyScreenPagesAndSends() throws Exception {
		for (int i = 1; i <= 25; i++)
			api("reply", "device_id", "device-2", "post_id", "" + bobs, "reply_description_text", "r" + i);
		ActivityLook look = open(1);
		look.findViewById(R.id.reply_rel).performClick();
		// next() returns the activity that the click started.
		ActivityReply reply = (ActivityReply) next(look);
		waitFor(() -> Global.replyInfoList.size() == 20);
		assertEquals("r6 r25", Global.replyInfoList.get(0).messsage + " " + Global.replyInfoList.get(19).messsage);
		SwipeRefreshLayout pull = (SwipeRefreshLayout) reply.findViewById(R.id.pullToRefresh);
		// SwipeRefreshLayout keeps its listener in a private field with no getter, so reflection
		// reads it and calls onRefresh as a user's pull would.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
		waitFor(() -> Global.replyInfoList.size() == 25);
		// After the refresh, the oldest reply, r1, heads the list.
		assertEquals("r1", Global.replyInfoList.get(0).messsage);
		EditText edit = (EditText) reply.findViewById(R.id.msg_edit);
		// Gives the reply screen a focused view, as a tap into the field would.
		shadowOf(reply).setCurrentFocus(edit);
		edit.setText("ok, it's.");
		reply.findViewById(R.id.send_btn).performClick();
		// The sent reply is appended to the end of the list with the date "now" and an image URL
		// served from the stub's emoticon folder.
		waitFor(() -> Global.replyInfoList.size() == 26);
		assertEquals("ok, it's. now", Global.replyInfoList.get(25).messsage + " " + Global.replyInfoList.get(25).date);
		assertTrue(Global.replyInfoList.get(25).image_url.startsWith(server.url() + "emoticon/"));
		JSONObject top = new JSONArray(api("get_reply", "device_id", "device-1", "post_id", "" + bobs, "page_request_index", "0")
				.getString("posting")).getJSONObject(0);
		// Page 0 from the server lists the newest reply first, so the message just sent is at
		// index 0.
		assertEquals("ok, it's.", top.getString("reply_description_text"));
		// Bob owns the post, so his notification list gains the "Me replied" entry.
		assertTrue(api("get_notification_list", "device_id", "device-3").getString("notofications").contains("Me replied: ok, it's."));
		// The field is empty after the send, so a second click only shows a toast and adds nothing
		// to the list.
		reply.findViewById(R.id.send_btn).performClick();
		assertEquals("Please input message", ShadowToast.getTextOfLatestToast());
		assertEquals(26, Global.replyInfoList.size());
		// two replies sent before Volley takes the first both reach the server
		RequestQueue held = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
		// This queue is not started, so both sends below wait in it together. Starting it
		// afterwards checks that neither is lost.
		reply.queue = held;
		for (String r : new String[] {"one", "two"}) {
			edit.setText(r);
			reply.findViewById(R.id.send_btn).performClick();
		}
		held.start();
		// 26 entries plus the two held sends gives 28.
		waitFor(() -> Global.replyInfoList.size() == 28);
		String posted = api("get_reply", "device_id", "device-1", "post_id", "" + bobs, "page_request_index", "0").getString("posting");
		assertTrue(posted.contains("\"one\"") && posted.contains("\"two\""));
	}

	/**
	 * Translates the post text and a reply. The stub answers with the text prefixed by "[en] ",
	 * and a second tap on the post restores the original.
	 */
	@Test
	public void translatePostAndReply() throws Exception {
		api("reply", "device_id", "device-2", "post_id", "" + bobs, "reply_description_text", "привет");
		ActivityLook look = open(1);
		waitFor(() -> Global.replyInfoList.size() == 1);
		// The view for page 1 is looked up by its tag, because the pager may hold several pages at
		// once.
		look.pager.findViewWithTag(1).findViewById(R.id.translate_txt).performClick();
		waitFor(() -> text(look.pager.findViewWithTag(1), R.id.translate_txt).equals("Translated from Japanese"));
		assertEquals("[en] こんにちは", text(look.pager.findViewWithTag(1), R.id.description_txt));
		look.pager.findViewWithTag(1).findViewById(R.id.translate_txt).performClick();
		waitFor(() -> text(look.pager.findViewWithTag(1), R.id.translate_txt).equals("See Translation"));
		assertEquals("こんにちは", text(look.pager.findViewWithTag(1), R.id.description_txt));
		// row() only searches rows currently laid out, and the single reply is visible.
		View row = row(look, "привет");
		row.findViewById(R.id.translat_start_btn_txt).performClick();
		// The row is looked up again after the answer arrives rather than reusing the earlier
		// reference.
		waitFor(() -> text(row(look, "привет"), R.id.translate_txt).equals("[en] привет"));
		assertEquals("Translated from Russian", text(row(look, "привет"), R.id.translat_start_btn_txt));
	}

	/**
	 * Files one report for each of the four reasons, then checks that reporting a deleted post
	 * raises the gone alert and adds nothing on the server.
	 */
	@Test
	public void reportSomeoneElsesPost() throws Exception {
		ActivityLook look = open(0);
		int[] reasons = {R.id.flag_txt, R.id.bullying_txt, R.id.impersonation_txt, R.id.spam_txt};
		for (int reason : reasons) {
			look.findViewById(R.id.flag_btn).performClick();
			ActivityFlag flag = (ActivityFlag) next(look);
			flag.findViewById(reason).performClick();
			// waitLong advances the clock, so the report screen's closing can finish before the
			// next report is started.
			waitLong(flag::isFinishing);
		}
		StringBuilder sb = new StringBuilder();
		for (String[] r : reports()) sb.append(String.join(",", r)).append(' ');
		// Each stored report is reporter, post id and reason number. The four reasons are expected
		// in click order as 1 to 4.
		assertEquals(("device-1,A,1 device-1,A,2 device-1,A,3 device-1,A,4 ").replace("A", "" + alices), sb.toString());
		api("delete_mypost", "device_id", "device-2", "post_id", "" + alices);
		look.findViewById(R.id.flag_btn).performClick();
		ActivityFlag flag = (ActivityFlag) next(look);
		flag.findViewById(R.id.spam_txt).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(GONE, shadowOf(alert).getMessage());
		// The report screen stays open until the alert's button is pressed.
		assertFalse(flag.isFinishing());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitLong(flag::isFinishing);
		// Still four, so the report on the deleted post was not recorded.
		assertEquals(4, reports().size());
	}

	@Test
	public void deleteMyPost() throws Exception {
		ActivityLook look = open(2);
		assertEquals(R.drawable.p_delect, shadowOf(look.findViewById(R.id.flag_btn).getBackground()).getCreatedFromResId());
		assertFalse(look.findViewById(R.id.chat_rel).isEnabled());
		look.findViewById(R.id.flag_btn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to delete this ?", shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(look::isFinishing);
		// Three posts were loaded. The deleted one is removed from the local list.
		assertEquals(2, Global.lastest_imageList.size());
		assertFalse(api("latest", "device_id", "device-1").getString("postings").contains("my own post"));
	}

	@Test
	public void deleteRefusedByTheServerShowsFailed() throws Exception {
		ActivityLook look = open(2);
		// Removing the post first makes the app's own delete request fail.
		api("delete_mypost", "device_id", "device-1", "post_id", "" + mine);
		look.findViewById(R.id.flag_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Falied".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(look.isFinishing());
		assertEquals(3, Global.lastest_imageList.size());
		// a delete that cannot reach the server closes its dialog and shows the same
		Global.main_url = "http://127.0.0.1:1/";
		look.findViewById(R.id.flag_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The first toast came from the earlier refusal, so a count of 2 means the second failure
		// was reported.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Share writes a PNG snapshot and passes its uri to ActivityLook_share, which shows it and
	 * sends it through a chooser. A snapshot that cannot be written must start nothing.
	 */
	@Test
	@Config(shadows = FileImageView.class)
	public void shareASnapshot() throws Exception {
		ActivityLook look = open(0);
		look.findViewById(R.id.share_btn).performClick();
		Uri uri = Uri.parse(shadowOf(look).peekNextStartedActivity().getStringExtra("uri"));
		byte[] png = Files.readAllBytes(new File(uri.getPath()).toPath());
		// Bytes 1 to 3 of any PNG file spell "PNG", after the leading signature byte.
		assertEquals("PNG", new String(png, 1, 3, UTF_8));
		ActivityLook_share share = (ActivityLook_share) next(look);
		ViewGroup layout = (ViewGroup) ((ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((ImageView) layout.getChildAt(0)).getDrawable() != null);
		clickText(share.getWindow().getDecorView(), "Share");
		Intent chooser = shadowOf(share).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The chooser wraps an ACTION_SEND of type image/png whose stream is the same uri handed
		// to the share screen.
		assertEquals(Intent.ACTION_SEND + " image/png " + uri, send.getAction() + " " + send.getType() + " " + send.getParcelableExtra(Intent.EXTRA_STREAM));
		// a snapshot that cannot be written (Downloads is a folder no one may write in) is not shared
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// Emptied first because File.delete fails on a folder that still has entries.
		for (File f : downloads.listFiles()) f.delete();
		assertTrue(downloads.delete());
		// With Downloads pointing at /proc, the snapshot cannot be created there.
		Files.createSymbolicLink(downloads.toPath(), new File("/proc").toPath());
		look.findViewById(R.id.share_btn).performClick();
		assertEquals("Falied", ShadowToast.getTextOfLatestToast());
		// peek leaves the queue untouched and returns null when nothing was started.
		assertEquals(null, shadowOf(look).peekNextStartedActivity());
	}

	/**
	 * Opens chat with the post's author and with a reply's author, and checks that each loads only
	 * that conversation's history.
	 */
	@Test
	public void chatWithTheAuthorAndWithARepliesAuthor() throws Exception {
		// Alice sends device-1 one message about her post, which becomes the one history entry
		// below.
		api("send_chat_message", "device_id", "device-2", "post_id", "" + alices, "sender_device_id", "device-2",
				"receiver_device_id", "device-1", "message_content", "hi there");
		ActivityLook look = open(0);
		look.findViewById(R.id.chat_rel).performClick();
		ActivityChat chat = (ActivityChat) next(look);
		assertEquals("Alice", text(chat, R.id.center_txt));
		assertEquals(1, Global.chatHistoryList.size());
		assertTrue(texts(chat.getWindow().getDecorView()).contains("hi there"));
		row(look, "nice one").findViewById(R.id.chat_img).performClick();
		chat = (ActivityChat) next(look);
		assertEquals("Bob", text(chat, R.id.center_txt));
		// No messages exist with Bob, so this history is empty.
		assertEquals(0, Global.chatHistoryList.size());
		// the rows ActivityReply loaded carry their authors too
		look.findViewById(R.id.reply_rel).performClick();
		ActivityReply reply = (ActivityReply) next(look);
		// is_reply_screen is also awaited, so the rows come from ActivityReply's load before going
		// back.
		waitFor(() -> Global.replyInfoList.size() == 1 && Global.is_reply_screen);
		reply.findViewById(R.id.back_txt).performClick();
		row(look, "nice one").findViewById(R.id.chat_img).performClick();
		// After returning to the post, the row's chat icon still starts a chat with the reply's
		// author.
		assertEquals("device-3", started(look).getStringExtra("sender_id"));
	}

	/** The host cannot decode a file: image uri in ImageView (its ImageDecoder is missing); decode the file instead. */
	@Implements(ImageView.class)
	public static class FileImageView extends ShadowView {
		/**
		 * Robolectric injects the ImageView this shadow stands behind.
		 */
		@RealObject ImageView real;

		@Implementation
		protected void setImageURI(Uri uri) {
			// Decodes the file at the uri's path and hands the bitmap to the real view, so the
			// share screen's image ends up non-null.
			real.setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
		}
	}

	/**
	 * Builds ActivityMain through create, start and resume, waits until all three seeded posts
	 * fill the grid, and clicks the tile at pos. The wait on swip_txt returns only after the reply
	 * prompt, which shows the post's first load is done.
	 */
	private ActivityLook open(int pos) {
		Activity main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.lastest_gridview)).getRefreshableView();
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		grid.performItemClick(null, pos, pos);
		ActivityLook look = (ActivityLook) next(main);
		waitFor(() -> text(look, R.id.swip_txt).length() > 0);
		return look;
	}

	/** Drags the pager one page (-1 forward, 1 back) and lets it settle. */
	private void swipe(ActivityLook look, int dir) {
		// Drags 80% of the page width: with a width of 480, a direction of -1 moves 384 px left.
		// Three rounds of 500 ms idling, each followed by computeScroll, drive the settling scroll
		// to its end.
		ViewPager p = look.pager;
		p.beginFakeDrag();
		p.fakeDragBy(dir * p.getWidth() * 0.8f);
		p.endFakeDrag();
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			p.computeScroll();
		}
		waitFor(() -> true);
	}

	/**
	 * Sends a down and an up at point (1, 1), both stamped at time 0, so two calls in a row read
	 * as a double tap.
	 */
	private static void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Like waitFor, letting the clock run so animations end. */
	private static void waitLong(BooleanSupplier c) {
		// Each check first advances the main looper by 100 ms, so delayed posts and animations run
		// between checks.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return c.getAsBoolean();
		});
	}

	/**
	 * Waits until the activity has started something, then removes that intent from the queue so a
	 * later call sees the next one.
	 */
	private static Intent started(Activity a) {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Searches only the ListView's current children by message text, and throws when no visible
	 * row matches.
	 */
	private static View row(ActivityLook look, String msg) {
		ListView lv = (ListView) look.findViewById(R.id.reply_listview);
		for (int i = 0; i < lv.getChildCount(); i++) {
			View t = lv.getChildAt(i).findViewById(R.id.msg_txt);
			if (t != null && ((TextView) t).getText().toString().equals(msg)) return lv.getChildAt(i);
		}
		throw new AssertionError("no row " + msg);
	}

	/**
	 * Walks the whole tree depth first and clicks every TextView whose text is exactly s, not only
	 * the first one.
	 */
	private static void clickText(View v, String s) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(s)) v.performClick();
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) clickText(((ViewGroup) v).getChildAt(i), s);
	}

	/**
	 * Searches the whole window, so ids inside the pager's pages are found as well.
	 */
	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Joins message, sender device id and user name of list entry i with single spaces.
	 */
	private static String reply(int i) {
		return Global.replyInfoList.get(i).messsage + " " + Global.replyInfoList.get(i).sender_device_id + " " + Global.replyInfoList.get(i).user_name;
	}

	/**
	 * Pulls the heart count out of the posting JSON text. If the field is missing, replaceAll
	 * matches nothing and returns the whole string, so waitFor keeps waiting.
	 */
	private String hearts(int post) {
		return api("get_post_details", "device_id", "device-1", "post_id", "" + post).optString("postings").replaceAll(".*\"get_heart_number\":\"(\\d+)\".*", "$1");
	}

	/**
	 * Reads StubServer's private reports list by reflection. Each entry holds reporter device,
	 * post id and reason.
	 */
	@SuppressWarnings("unchecked")
	private List<String[]> reports() throws Exception {
		Field f = StubServer.class.getDeclaredField("reports");
		f.setAccessible(true);
		return (List<String[]>) f.get(server);
	}
}
