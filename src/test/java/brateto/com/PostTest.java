/*
 * Robolectric tests for the post-composing screen, each opened by clicking the bottom post button
 * on ActivityMain. They drive its flows: background search by typed words, the search page, camera
 * and gallery picks, the category picker, publishing, and the checks done before posting. Results
 * are read back through the static Global fields that the screen writes, chiefly imagelistForPost
 * and postInfo. The local server and the api(...) calls supply search hits and store posts. Each
 * test calls open() before it touches post, and the post helpers below work only after that.
 */
package brateto.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.TimeZone;

import javax.imageio.ImageIO;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brateto.com.activitymain.ActivityMain;
import brateto.com.botommenu.post.ActivityPostMain;
import brateto.com.botommenu.post.CategorySelActivity;
import brateto.com.service.AppInfo;
import brateto.com.service.Global;
import brateto.com.service.ImageFromServer;
import brateto.harimu.pullrefresh.library.library.library.PullToRefreshBase;

@RunWith(RobolectricTestRunner.class)
public class PostTest extends Harness {

	/**
	 * Rebuilt by startMain before every test, and the source of the post screen that open()
	 * reaches.
	 */
	ActivityMain main;
	/**
	 * Null until open() runs, so right(), image(), edit() and pick() must come after open().
	 */
	ActivityPostMain post;

	// Robolectric closes file descriptors (Glide's file:// loads) through java.io internals: open them as --add-opens would
	@Before
	public void startMain() {
		// Global keeps static state that outlives a single test, so the picked-image list and the
		// location are reset here; otherwise one test's hits or coordinates would leak into the
		// next.
		Global.imagelistForPost.clear();
		Global.lat = Global.lnt = 0;
		main = Robolectric.buildActivity(ActivityMain.class).setup().get();
	}

	private void open() {
		// next(main) is expected to return the activity this click started, and the cast fails if
		// that is not ActivityPostMain.
		main.findViewById(R.id.bottom_post_img).performClick();
		post = (ActivityPostMain) next(main);
	}

	private Button right() {
		return post.findViewById(R.id.right_btn);
	}

	private ImageView image() {
		return post.findViewById(R.id.center_img);
	}

	private EditText edit(int id) {
		return post.findViewById(id);
	}

	private void waitPost() {
		// Ready means the right button reads POST and the center image has a drawable, so both the
		// step change and the background load have finished.
		waitFor(() -> right().getText().toString().equals("POST") && image().getDrawable() != null);
	}

	private String img(int i) {
		// Builds the URL the server gives for hit number i, for example img(2) is server.url() +
		// "imagesearch/img/2.png", so assertions can name exact hits.
		return server.url() + "imagesearch/img/" + i + ".png";
	}

	/**
	 * Encodes a black w×w RGB image as PNG bytes, for example png(40) is a 40×40 image, to act as
	 * camera or gallery content.
	 */
	private static byte[] png(int w) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, w, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	private void pick(int id) {
		// The camera/gallery options appear only after this click and may be added later, so the
		// wait guards the lookup of id.
		post.findViewById(R.id.camera_rel).performClick();
		waitFor(() -> post.findViewById(id) != null);
		post.findViewById(id).performClick();
	}

	public static class Media extends ContentProvider {
		static final Uri URI = Uri.parse("content://media/external/images/media/1");
		public boolean onCreate() { return true; }
		public Bundle call(String method, String arg, Bundle extras) { Bundle b = new Bundle(); b.putParcelable(Intent.EXTRA_STREAM, URI); return b; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void nextSearchesTypedWordsForBackground() {
		open();
		edit(R.id.center_edit).setText("Blue sky!");
		// Clicking NEXT with typed text runs a search on those words, and its single hit img(0)
		// becomes both the list and the chosen background.
		right().performClick();
		waitPost();
		assertEquals(Arrays.asList(img(0)), Global.imagelistForPost);
		assertEquals(img(0), Global.postInfo.image_url);
		assertTrue(Global.postInfo.is_there);
		assertEquals("Blue sky!", ((TextView) post.findViewById(R.id.center_text)).getText().toString());
	}

	@Test
	public void doneWithNoHitsRetriesWithEmptyQuery() {
		open();
		edit(R.id.center_edit).setText("xyzzy");
		// IME_ACTION_DONE goes the same way as NEXT. "xyzzy" has no hits, so the screen searches
		// again with an empty query, which yields six images, and one of them is chosen.
		edit(R.id.center_edit).onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitPost();
		assertEquals(6, Global.imagelistForPost.size());
		assertTrue(Global.imagelistForPost.contains(Global.postInfo.image_url));
	}

	@Test
	public void searchPageListsHitsAndPicksOne() {
		open();
		post.findViewById(R.id.search_rel).performClick();
		EditText search = edit(R.id.page_search_edit);
		assertEquals("Search for a background image", search.getHint().toString());
		search.setText("rose sun");
		search.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Each hit becomes one pager child, so two children means both hits for "rose sun" have
		// been laid out.
		waitFor(() -> post.pager.getChildCount() == 2);
		assertEquals(Arrays.asList(img(2), img(3)), Global.imagelistForPost);
		assertEquals("NEXT", right().getText().toString());
		// Tapping the image on page index 1 chooses img(3), the second hit.
		post.pager.getChildAt(1).findViewById(R.id.imageView).performClick();
		waitPost();
		assertEquals(img(3), Global.postInfo.image_url);
		// NEXT on the search page takes the current page
		post.findViewById(R.id.search_rel).performClick();
		assertEquals("NEXT", right().getText().toString());
		right().performClick();
		waitPost();
		// After the search page is reopened its current page is index 0, so NEXT chooses img(2)
		// and not the img(3) tapped before.
		assertEquals(img(2), Global.postInfo.image_url);
	}

	@Test
	public void failedImageSearchIsNotRepeatedAndLeavesNothingToPick() {
		open();
		// Pointing the search base at a path the server lacks makes the search fail, and the wait
		// below ends once the progress dialog closes.
		Global.image_search_url = server.url() + "nosuch/";
		edit(R.id.center_edit).setText("Blue sky");
		right().performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("NEXT", right().getText().toString());
		post.findViewById(R.id.search_rel).performClick();
		right().performClick();
		// With no hits kept, NEXT from the search page has nothing to choose, so postInfo.is_there
		// stays false.
		assertFalse(Global.postInfo.is_there);
	}

	@Test
	public void policyWordsShowMessageAndSendNothing() {
		open();
		// A sentinel entry shows whether either attempt below writes to the list.
		Global.imagelistForPost.add("kept");
		edit(R.id.center_edit).setText("Sexy beach");
		right().performClick();
		post.findViewById(R.id.search_rel).performClick();
		edit(R.id.page_search_edit).setText("Grass");
		edit(R.id.page_search_edit).onEditorAction(EditorInfo.IME_ACTION_DONE);
		// An always-true wait gives queued work its turn before the dialogs are counted.
		waitFor(() -> true);
		// Two dialogs in all are expected over the typed attempt and the search-page attempt, and
		// the latest carries Global.policyMsg.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertEquals(Global.policyMsg, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(Arrays.asList("kept"), Global.imagelistForPost);
		assertFalse(Global.postInfo.is_there);
	}

	@Test
	public void cameraAndGalleryResultsBecomeBackground() throws Exception {
		// the system media store turns the camera's file:// output into a content Uri (targetSdk 23)
		Robolectric.setupContentProvider(Media.class, "media");
		open();
		pick(R.id.take_photo_txt);
		IntentForResult shot = shadowOf(post).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// Request code 0 marks the camera result and 1 marks the gallery result, and
		// onActivityResult is routed by these codes.
		assertEquals(0, shot.requestCode);
		assertEquals(Media.URI, shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		File file = new File(Global.camera_filepath);
		assertTrue(file.getName().endsWith("photo.png"));
		// The camera result carries no data (null intent), so the screen must read the file at
		// Global.camera_filepath, and the 40×40 PNG is written there before the result arrives.
		Files.write(file.toPath(), png(40));
		shadowOf(post).receiveResult(shot.intent, Activity.RESULT_OK, null);
		waitFor(() -> image().getDrawable() != null);
		assertTrue(Global.postInfo.is_there && Global.postInfo.is_camera);
		assertEquals(Uri.fromFile(file).toString(), Global.postInfo.image_url);

		pick(R.id.choose_image_txt);
		IntentForResult choose = shadowOf(post).getNextStartedActivityForResult();
		// The started intent is a chooser that wraps the real GET_CONTENT request, so the action
		// and type are read from its EXTRA_INTENT.
		Intent get = choose.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		assertEquals("image/*", get.getType());
		assertEquals(1, choose.requestCode);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		byte[] bytes = png(30);
		// Gives the resolver bytes for the picked Uri, because without them the load would fail,
		// as the 404 case in postNeedsImageTextAndServer relies on.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(bytes));
		// The camera image is still shown, so the wait compares against it to see the gallery
		// image replace it.
		Object before = image().getDrawable();
		shadowOf(post).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().setData(picked));
		waitFor(() -> image().getDrawable() != null && image().getDrawable() != before);
		assertEquals(picked.toString(), Global.postInfo.image_url);
	}

	@Test
	public void categoryListShowsCurrentAndRowSetsIt() {
		open();
		post.findViewById(R.id.category_rel).performClick();
		CategorySelActivity sel = (CategorySelActivity) next(post);
		ListView list = sel.findViewById(R.id.category_listview);
		assertEquals(11, list.getAdapter().getCount());
		// Row index 6 maps to category "7" (index + 1), and the choice is stored in both
		// Global.postInfo and AppInfo.
		list.performItemClick(list.getAdapter().getView(6, null, list), 6, 6);
		assertEquals("7", Global.postInfo.category);
		assertEquals("7", new AppInfo(post).GetPostCategoryNumber());
		// The selector closes itself on a delay, and idling the main looper two seconds lets that
		// delay pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(sel.isFinishing());

		post.findViewById(R.id.category_rel).performClick();
		sel = (CategorySelActivity) next(post);
		ListView again = sel.findViewById(R.id.category_listview);
		// On reopening, the stored category's row (index 6, "Travel") is drawn red and the others
		// black, as row 0 shows.
		assertEquals(Color.RED, ((TextView) again.getAdapter().getView(6, null, again)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) again.getAdapter().getView(0, null, again)).getCurrentTextColor());
		assertEquals("Travel", ((TextView) again.getAdapter().getView(6, null, again)).getText().toString());
	}

	@Test
	public void postPublishesToLatestAndMySays() throws Exception {
		// Registers user Mia for device-1 so the post carries that name and device, and AppInfo is
		// set to category "5" before the screen opens so the post is filed under 5.
		api("signup", "device_id", "device-1", "user_name", "Mia", "sex", "1");
		new AppInfo(main).SetPostCategoryNumber("5");
		open();
		Global.lat = 37.5;
		Global.lnt = 127.25;
		edit(R.id.center_edit).setText("Blue sky día");
		right().performClick();
		waitPost();
		// The first click searches "Blue sky día" and moves to the POST step, and the second
		// uploads; the screen finishing marks success.
		right().performClick();
		waitFor(() -> post.isFinishing());

		PullToRefreshBase<?> latest = main.findViewById(R.id.lastest_gridview);
		long t = SystemClock.uptimeMillis();
		// Sends a downward drag at x=50 from y=20 to y=400, a 380 px pull, with one shared
		// timestamp, so the pull-to-refresh grid reloads and shows the new post.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}})
			latest.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		waitFor(() -> texts(latest).contains("Blue sky día"));

		main.findViewById(R.id.me_rel).performClick();
		waitFor(() -> main.findViewById(R.id.brateto_btn) != null);
		main.findViewById(R.id.brateto_btn).performClick();
		waitFor(() -> Global.me_heart_brateto_imageList.size() == 1);
		assertTrue(texts(main.getWindow().getDecorView()).contains("My says"));
		ImageFromServer p = Global.me_heart_brateto_imageList.get(0);
		assertEquals("Blue sky día", p.description_text);
		assertEquals("Mia", p.user_name);
		assertEquals("device-1", p.device_id);
		assertEquals(37.5, Double.parseDouble(p.post_loc_lat), 0);
		assertEquals(127.25, Double.parseDouble(p.post_loc_long), 0);
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		// post_datetime is parsed as UTC and must lie within 120000 ms (two minutes) of now, so a
		// local-time stamp would fail when the zone is not UTC.
		assertTrue(Math.abs(utc.parse(p.post_datetime).getTime() - System.currentTimeMillis()) < 120000);
		assertTrue(p.image_url.startsWith(server.url()));
		BufferedImage up = ImageIO.read(new URL(p.image_url));
		// The uploaded image has the same width as the center view, so the upload comes from what
		// is on screen rather than the source image.
		assertEquals(image().getWidth(), up.getWidth());
		// The post must also head the category-5 listing for device-1, which matches the category
		// set before open().
		JSONArray cat = new JSONArray(api("get_category_by_latest", "device_id", "device-1", "category_id", "5").getString("postings"));
		assertEquals(p.post_id, cat.getJSONObject(0).getString("post_id"));
	}

	@Test
	public void postNeedsImageTextAndServer() throws Exception {
		open();
		// text but no image: the picked file does not load
		pick(R.id.choose_image_txt);
		// Media 404 has no registered stream, so the gallery load fails and the image stays empty
		// while the text is filled in.
		shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/404")));
		edit(R.id.center_edit).setText("Hello");
		right().performClick();
		waitFor(() -> right().getText().toString().equals("POST"));
		right().performClick();
		waitFor(() -> true);
		assertNull(image().getDrawable());
		// With no image, POST shows this toast and does not upload.
		assertEquals("Please check image and description", ShadowToast.getTextOfLatestToast());
		// image but no text
		post.findViewById(R.id.search_rel).performClick();
		edit(R.id.page_search_edit).setText("sky");
		edit(R.id.page_search_edit).onEditorAction(EditorInfo.IME_ACTION_DONE);
		// "sky" gives one hit, so one pager child is waited for and chosen.
		waitFor(() -> post.pager.getChildCount() == 1);
		post.pager.getChildAt(0).findViewById(R.id.imageView).performClick();
		waitPost();
		edit(R.id.center_edit).setText("");
		// Reset so the wait below sees only the toast from this click.
		ShadowToast.reset();
		right().performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Please check image and description", ShadowToast.getTextOfLatestToast());
		// upload fails: the message shows and the screen stays
		edit(R.id.center_edit).setText("Hello");
		// With the server down, the upload fails and shows Global.msg, and the screen must stay
		// open so the post is not lost.
		server.stop();
		right().performClick();
		waitFor(() -> Global.msg.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(post.isFinishing());
	}
}
