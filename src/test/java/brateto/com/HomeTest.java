/*
 * Robolectric tests for the main screen's bottom menu, home tabs and post grids, each run against
 * the StubServer that Harness starts, which is filled through server.addPost and the api helpers
 * before the activity is built. Gestures are built as MotionEvents on the grids and their
 * pull-to-refresh parents, and each check waits through waitFor while Volley's answers arrive.
 * Global's fields are static and outlive a test, so reset restores the ones these tests depend on.
 * The package-private helpers at the end are shared with DiscoverTest.
 */
package brateto.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import brateto.com.activitymain.ActivityMain;
import brateto.com.botommenu.chat.FragmentChat;
import brateto.com.botommenu.discover.FragmentDiscover;
import brateto.com.botommenu.home.FragmentHome;
import brateto.com.botommenu.home.gridviewAdapter.DicoverSearchGridviewAdapter;
import brateto.com.botommenu.home.gridviewAdapter.GroupGridviewAdapter;
import brateto.com.botommenu.home.gridviewAdapter.NearbyGridviewAdapter;
import brateto.com.botommenu.home.gridviewAdapter.PopularGridviewAdapter;
import brateto.com.botommenu.home.group.FragmentGroup;
import brateto.com.botommenu.home.lastest.FragmentLastest;
import brateto.com.botommenu.home.look.ActivityLook;
import brateto.com.botommenu.home.popular.FragmentPopular;
import brateto.com.botommenu.me.FragmentMe;
import brateto.com.botommenu.post.ActivityPostMain;
import brateto.com.service.AppInfo;
import brateto.com.service.Global;
import brateto.com.service.ImageFromServer;
import brateto.harimu.pullrefresh.library.library.library.PullToRefreshGridView;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends Harness {

	/**
	 * Global's static fields keep their values between tests in one run;
	 * groupListOpensCategoryGrid, for one, leaves Titles[0] as "Love", while
	 * homeTabsOpenOnLatestAndTitlesMoveThePager expects "Group" in the first tab.
	 */
	@Before
	public void reset() {
		Global.click = true;
		Global.lat = Global.lnt = 0;
		Global.Titles[0] = "Group";
	}

	@Test
	public void bottomMenuSwitchesScreensAndShowsBadges() {
		AppInfo info = new AppInfo(app);
		info.SetChatNumber("2");
		ActivityMain a = main(0, 0);
		TextView chat = a.findViewById(R.id.chat_push_count_txt), me = a.findViewById(R.id.me_push_count_txt);
		// View.VISIBLE is 0 and View.GONE is 8, so "2 0 8" means the chat badge shows the stored 2
		// and the me badge is hidden.
		assertEquals("2 0 8", chat.getText() + " " + chat.getVisibility() + " " + me.getVisibility());
		assertEquals("Home", red(a));
		a.findViewById(R.id.descover_rel).performClick();
		waitFor(() -> shown(a) instanceof FragmentDiscover);
		assertEquals("Discover", red(a));
		a.findViewById(R.id.chat_rel).performClick();
		waitFor(() -> shown(a) instanceof FragmentChat);
		// Opening Chat is expected to hide its badge and write "0" back as the stored chat number.
		assertEquals("Chat 8 0", red(a) + " " + chat.getVisibility() + " " + info.GetChatNumber());
		info.SetMeNumber("3");
		a.findViewById(R.id.home_rel).performClick();
		waitFor(() -> shown(a) instanceof FragmentHome);
		// The me count is stored while Chat is showing and is checked after returning to Home,
		// which shows the stored 3.
		assertEquals("3 0", me.getText() + " " + me.getVisibility());
		a.findViewById(R.id.me_rel).performClick();
		waitFor(() -> shown(a) instanceof FragmentMe);
		assertEquals("Me 8 0", red(a) + " " + me.getVisibility() + " " + info.GetMeNumber());
		a.findViewById(R.id.bottom_post_img).performClick();
		// The post button starts an activity instead of swapping a fragment, so the started intent
		// is read rather than the container.
		assertEquals(ActivityPostMain.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeTabsOpenOnLatestAndTitlesMoveThePager() {
		ActivityMain a = main(0, 0);
		ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.slid_tabs)).getChildAt(0);
		// The strip's children are the tab titles, which texts joins with " | "; the pager opens
		// on index 3, Latest.
		assertEquals("Group | Popular | Nearby | Latest | Have we met | ", texts(strip));
		assertEquals(3, Global.mPager.getCurrentItem());
		assertTrue(Global.Adapter.getItem(3) instanceof FragmentLastest);
		strip.getChildAt(1).performClick();
		waitFor(() -> Global.mPager.getCurrentItem() == 1);
		assertTrue(Global.Adapter.getItem(1) instanceof FragmentPopular);
	}

	@Test
	public void latestPagesNewestFirstAndPullDownReloads() {
		// 25 posts make one full page of 20 and a second page of 5.
		for (int i = 1; i <= 25; i++) server.addPost("device-2", "post " + i, "1", 0, 0);
		ActivityMain a = main(0, 0);
		GridView g = grid(a.findViewById(R.id.lastest_gridview));
		waitFor(() -> g.getAdapter().getCount() == 20);
		assertEquals("post 25 post 24", descs(g, 2));
		scroll(g);
		waitFor(() -> g.getAdapter().getCount() == 25);
		assertEquals("post 1", item(g, 24).description_text);
		// A third scroll has nothing left to fetch; settle gives any request time to land, and the
		// count staying at 25 shows that no page was appended twice.
		scroll(g);
		settle();
		assertEquals(25, g.getAdapter().getCount());
		server.addPost("device-2", "post 26", "1", 0, 0);
		pullDown(g);
		// A pull down reloads from the first page, so the list drops back to 20 with the new post
		// 26 on top.
		waitFor(() -> g.getAdapter().getCount() == 20 && item(g, 0).description_text.equals("post 26"));
	}

	@Test
	public void popularOrdersByHeartsAndReplies() {
		// plain is added first and the two ranked posts last, so in a newest-first list they would
		// sit at opposite ends.
		server.addPost("device-2", "plain", "1", 0, 0);
		for (int i = 1; i <= 20; i++) server.addPost("device-2", "filler " + i, "1", 0, 0);
		int loved = server.addPost("device-2", "loved", "1", 0, 0), talked = server.addPost("device-2", "talked", "1", 0, 0);
		heart("device-3", loved);
		heart("device-4", loved);
		api("reply", "device_id", "device-3", "reply_description_text", "hi", "post_id", "" + talked);
		// Registers token-2 for device-2, the poster of every tile, so the tiles are expected to
		// carry that push token.
		api("get_my_preference", "device_id", "device-2", "push_token", "token-2");
		GridView g = grid(main(0, 0).findViewById(R.id.popular_gridview));
		waitFor(() -> g.getAdapter().getCount() == 20);
		// Two hearts rank above one reply, and the fillers follow newest first: 2 ranked posts
		// plus filler 20 down to filler 3 fill the first page of 20.
		assertEquals("loved talked filler 20", descs(g, 3));
		assertEquals("token-2 and ''", item(g, 0).push_token + " and '" + item(g, 0).country + "'");
		scroll(g);
		// The second page holds filler 2, filler 1 and plain, 23 in all, with plain last at index
		// 22.
		waitFor(() -> g.getAdapter().getCount() == 23);
		assertEquals("plain", item(g, 22).description_text);
		// Post id 1 is expected to be plain, the first one added; its three hearts put it above
		// loved's two once the list is reloaded.
		for (String d : new String[] {"device-3", "device-4", "device-5"}) heart(d, 1);
		pullDown(g);
		waitFor(() -> g.getAdapter().getCount() == 20 && descs(g, 3).equals("plain loved talked"));
	}

	@Test
	public void pageDroppedByATapOrFailedIsAskedForAgain() {
		for (int i = 1; i <= 25; i++) server.addPost("device-2", "post " + i, "1", 0, 0);
		ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class).setup();
		// The same drop-and-retry sequence runs on both the Latest and the Popular feed.
		for (int id : new int[] {R.id.lastest_gridview, R.id.popular_gridview}) {
			GridView g = grid(c.get().findViewById(id));
			waitFor(() -> g.getAdapter().getCount() == 20);
			scroll(g);
			look(c.get(), g, 0); // the tap drops the page on its way
			settle();
			// Pausing and resuming the activity plays the return from the opened post; the page
			// dropped earlier must then be requested by the next scroll.
			c.pause().resume();
			scroll(g);
			waitFor(() -> g.getAdapter().getCount() == 25);
			pullDown(g);
			waitFor(() -> g.getAdapter().getCount() == 20);
			int toasts = ShadowToast.shownToastCount();
			// Requests to port 1 on the loopback are expected to fail, so the page request shows a
			// toast; after the URL is restored, the next scroll loads the same page and the count
			// reaches 25.
			Global.main_url = "http://127.0.0.1:1/";
			scroll(g);
			waitFor(() -> ShadowToast.shownToastCount() > toasts);
			Global.main_url = server.url();
			scroll(g);
			waitFor(() -> g.getAdapter().getCount() == 25);
		}
	}

	@Test
	public void nearbyBandsSendTheirDistances() {
		double[] lats = {37, 37.2, 37.7, 38.4, 39.8, 41.3}; // 0, 14, 48, 97, 194, 297 miles away
		for (int i = 0; i < lats.length; i++) server.addPost("device-2", "at " + i, "1", lats[i], 127);
		// The post at 0,0 is not expected in any band.
		server.addPost("device-2", "nowhere", "1", 0, 0);
		ActivityMain a = main(37, 127);
		GridView g = grid(a.findViewById(R.id.nearby_gridview));
		// With the seek bar untouched, only "at 0", zero miles away, is listed.
		waitFor(() -> g.getAdapter().getCount() == 1);
		// Each release point is expected to widen the band by one post, so after the i-th slide
		// i+1 posts show; the 297-mile post stays out even at 0.95.
		float[] at = {0.05f, 0.25f, 0.5f, 0.75f, 0.95f};
		for (int i = 0; i < at.length; i++) {
			slide(a.findViewById(R.id.distance_seekbar), at[i]);
			int n = i + 1;
			waitFor(() -> g.getAdapter().getCount() == n);
		}
		assertEquals("at 0 at 1 at 2 at 3 at 4", descs(g, 5));
		// opps_rel stays hidden because main was given a GPS fix.
		assertEquals(View.GONE, a.findViewById(R.id.opps_rel).getVisibility());
	}

	@Test
	public void nearbyWithoutLocationOrNetwork() {
		server.addPost("device-2", "here", "1", 37, 127);
		// main(0, 0) disables GPS and sets no last fix, so the slide finds no location: opps_rel
		// shows and the grid stays empty.
		ActivityMain a = main(0, 0);
		GridView g = grid(a.findViewById(R.id.nearby_gridview));
		slide(a.findViewById(R.id.distance_seekbar), 0.5f);
		assertEquals(View.VISIBLE, a.findViewById(R.id.opps_rel).getVisibility());
		assertEquals(0, g.getAdapter().getCount());
		// With no active network, the pull down is expected to show Global.msg as a toast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pullDown(g);
		assertEquals(Global.msg, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void haveWeMetShowsMetUsersWithCountsAndSex() {
		// signup places each user by latitude; device-1, the device the app runs as, is at 37.001.
		signup("device-2", "2", "37");
		signup("device-3", "1", "50");
		signup("device-1", "3", "37.001");
		server.addPost("device-2", "ann post", "1", 37, 127);
		server.addPost("device-3", "bo post", "1", 50, 127);
		signup("device-4", "3", "37.002");
		server.addPost("device-4", "cy post", "1", 0, 0);
		// device-3, at latitude 50, is expected to stay out, which leaves the tiles of device-4
		// and device-2, newest post first.
		GridView g = grid(main(0, 0).findViewById(R.id.have_we_met_gridview));
		waitFor(() -> g.getChildCount() == 2);
		assertEquals("cy post ann post", descs(g, 2));
		assertTrue(texts(g.getChildAt(0)).contains("You have met 1 time |"));
		// device-2 has both its signup and its post near 37.001, while device-4's post is at 0,0;
		// the expected counts of 2 and 1 match that.
		assertTrue(texts(g.getChildAt(1)).contains("You have met 2 times |"));
		assertTrue(bg(g.getChildAt(0).findViewById(R.id.gender_img), R.drawable.icon_gender));
		assertTrue(bg(g.getChildAt(1).findViewById(R.id.gender_img), R.drawable.icon_female));
		// device-5 never signed up, so its tile, now the newest, has no gender background.
		server.addPost("device-5", "dee post", "1", 37.0015, 127);
		pullDown(g);
		waitFor(() -> g.getChildCount() == 3);
		assertEquals("dee post", item(g, 0).description_text);
		assertNull(g.getChildAt(0).findViewById(R.id.gender_img).getBackground());
	}

	@Test
	public void groupListOpensCategoryGrid() {
		// Category "1" gets 22 posts and category "2" gets one, which the list rows later count.
		for (int i = 1; i <= 22; i++) server.addPost("device-2", "love " + i, "1", 0, 0);
		server.addPost("device-2", "friend", "2", 0, 0);
		heart("device-3", 5);
		AppInfo info = new AppInfo(app);
		// The stored group number and name are read when the strip is built, so the first tab
		// reads Friends rather than Global.Titles[0].
		info.SetGroupNumber("2");
		info.SetGroupName("Friends");
		ActivityMain a = main(0, 0);
		ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.slid_tabs)).getChildAt(0);
		assertEquals("Friends", ((TextView) strip.getChildAt(0)).getText().toString());
		strip.getChildAt(0).performClick();
		ListView list = a.findViewById(R.id.category_listview);
		waitFor(() -> Global.mPager.getCurrentItem() == 0 && list.getChildCount() > 2);
		assertTrue(texts(list).startsWith("Love | 22 | Friends | 1 | Family | 0 | "));
		// Only row 1, Friends, the stored group "2", is drawn red.
		for (int i = 0; i < 2; i++) assertEquals(i == 1, ((TextView) list.getChildAt(i).findViewById(R.id.name_txt)).getCurrentTextColor() == Color.RED);
		View v = openGroup(a, list);
		assertEquals("Love", ((TextView) v.findViewById(R.id.center_txt)).getText().toString());
		// Opening a group stores its category number; going back later writes "0" again.
		assertEquals("1", info.GetPostCategoryNumber());
		GridView g = grid(v.findViewById(R.id.group_gridview));
		waitFor(() -> g.getAdapter().getCount() == 20);
		// The first page ranks love 5, which has a heart, above love 22, the newest.
		assertEquals("love 5 love 22", descs(g, 2));
		longPress(g);
		// The count of 2 is device-3's heart plus the one the long press adds for device-1.
		assertEquals("2", likes(g));
		settle();
		// A long press must not open the post; settle gives a wrongly started activity time to
		// show up.
		assertNull(shadowOf(a).peekNextStartedActivity());
		scroll(g);
		waitFor(() -> g.getAdapter().getCount() == 22);
		// new_rel switches to newest-first order and reloads from the first page.
		v.findViewById(R.id.new_rel).performClick();
		waitFor(() -> g.getAdapter().getCount() == 20 && descs(g, 2).equals("love 22 love 21"));
		scroll(g);
		waitFor(() -> g.getAdapter().getCount() == 22);
		// A pull down on the have-we-met grid is expected not to reload or append to this group
		// grid.
		pullDown(grid(a.findViewById(R.id.have_we_met_gridview)));
		settle();
		assertEquals(22, g.getAdapter().getCount());
		v.findViewById(R.id.back_txt).performClick();
		waitFor(() -> sub(a) == null);
		assertEquals("0", info.GetPostCategoryNumber());
		// A 250 px rightward fling, made with step 5, is expected to close the group just as back
		// does.
		swipeRight(grid(openGroup(a, list).findViewById(R.id.group_gridview)));
		waitFor(() -> sub(a) == null);
		a.findViewById(R.id.descover_rel).performClick();
		waitFor(() -> shown(a) instanceof FragmentDiscover);
		a.findViewById(R.id.home_rel).performClick();
		waitFor(() -> shown(a) instanceof FragmentHome && shown(a).getView() != null);
		// After the group was opened and Home was rebuilt, the first title holds the last group
		// opened, Love.
		assertEquals("Love", Global.Titles[0]);
	}

	@Test
	public void groupKeepsTokensAndOrderingsApartAndAsksADroppedPageAgain() {
		for (int i = 1; i <= 22; i++) server.addPost("device-2", "love " + i, "1", 0, 0);
		api("get_my_preference", "device_id", "device-2", "push_token", "token-2");
		ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class).setup();
		ActivityMain a = c.get();
		((ViewGroup) ((ViewGroup) a.findViewById(R.id.slid_tabs)).getChildAt(0)).getChildAt(0).performClick();
		ListView list = a.findViewById(R.id.category_listview);
		waitFor(() -> list.getChildCount() > 2);
		View v = openGroup(a, list);
		GridView g = grid(v.findViewById(R.id.group_gridview));
		waitFor(() -> g.getAdapter().getCount() == 20);
		// The space separates token-2 from an empty country.
		assertEquals("token-2 ", item(g, 0).push_token + " " + item(g, 0).country);
		v.findViewById(R.id.new_rel).performClick();
		// Two quick ordering switches; after settle, a count of 20 rather than 40 shows that the
		// answers replace the list instead of stacking.
		v.findViewById(R.id.hot_rel).performClick();
		settle();
		assertEquals(20, g.getAdapter().getCount());
		droppedPageIsAskedAgain(c, g);
	}

	@Test
	public void haveWeMetAsksADroppedPageAgain() {
		signup("device-2", "2", "37");
		signup("device-1", "3", "37.001");
		for (int i = 1; i <= 22; i++) server.addPost("device-2", "met " + i, "1", 0, 0);
		ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class).setup();
		GridView g = grid(c.get().findViewById(R.id.have_we_met_gridview));
		waitFor(() -> g.getAdapter().getCount() == 20);
		droppedPageIsAskedAgain(c, g);
	}

	@Test
	public void nearbyKeepsTokensAsksAFailedPageAgainAndEmptiesOnReload() {
		// All 22 posts sit at the fix main is given, so each is in range.
		for (int i = 1; i <= 22; i++) server.addPost("device-2", "near " + i, "1", 37, 127);
		api("get_my_preference", "device_id", "device-2", "push_token", "token-2");
		ActivityMain a = main(37, 127);
		GridView g = grid(a.findViewById(R.id.nearby_gridview));
		waitFor(() -> g.getAdapter().getCount() == 20);
		assertEquals("token-2 ", item(g, 0).push_token + " " + item(g, 0).country);
		Global.main_url = "http://127.0.0.1:1/";
		scroll(g);
		// The failed page shows Global.msg as its toast.
		waitFor(() -> Global.msg.equals(ShadowToast.getTextOfLatestToast()));
		Global.main_url = server.url();
		scroll(g);
		waitFor(() -> g.getAdapter().getCount() == 22);
		Global.main_url = "http://127.0.0.1:1/";
		slide(a.findViewById(R.id.distance_seekbar), 0.5f);
		// Even with a failing URL, the slide is expected to empty the grid, so the reload clears
		// the tiles before its request fails.
		waitFor(() -> g.getChildCount() == 0);
	}

	/** Taps a tile and scrolls before the post opens, so the next page comes while the feed drops pages; back on the feed, a scroll loads it. */
	static void droppedPageIsAskedAgain(ActivityController<ActivityMain> c, GridView g) {
		// The scroll comes right after the tap, so the next page arrives while the feed is
		// dropping pages.
		g.performItemClick(g.getChildAt(0), 0, 0);
		scroll(g);
		settle();
		assertEquals(20, g.getAdapter().getCount());
		// Plays the return from the opened post; only then is the dropped page requested again.
		c.pause().resume();
		scroll(g);
		waitFor(() -> g.getAdapter().getCount() == 22);
	}

	@Test
	public void longPressTogglesHeart() {
		int id = server.addPost("device-2", "p", "1", 0, 0);
		// device-1 hearts twice, yet the tile shows 2, so a repeat heart from the same device is
		// expected not to add to the count.
		heart("device-3", id);
		heart("device-1", id);
		heart("device-1", id);
		GridView g = grid(main(0, 0).findViewById(R.id.lastest_gridview));
		waitFor(() -> g.getChildCount() == 1);
		assertEquals("2", likes(g));
		assertTrue(bg(g.getChildAt(0).findViewById(R.id.c_like_img), R.drawable.p_like_red));
		longPress(g);
		assertEquals("1", likes(g));
		assertTrue(bg(g.getChildAt(0).findViewById(R.id.c_like_img), R.drawable.c_like));
		// onServer gives the count and device-1's state; "1 2" is expected after the heart is
		// removed, and "2 1" after it is given back.
		waitFor(() -> onServer(id).equals("1 2"));
		longPress(g);
		assertEquals("2", likes(g));
		waitFor(() -> onServer(id).equals("2 1"));
	}

	@Test
	public void tapOpensLookOnThePost() {
		server.addPost("device-2", "first", "1", 0, 0);
		server.addPost("device-2", "second", "1", 0, 0);
		ActivityMain a = main(0, 0);
		GridView g = grid(a.findViewById(R.id.lastest_gridview));
		waitFor(() -> g.getChildCount() == 2);
		// Position 1 is the older post, "first", because the grid lists the newest first.
		look(a, g, 1);
		assertEquals("first", Global.selectedImage.description_text);
		// ActivityLook pages over the same list object that the Latest grid shows.
		assertSame(Global.lastest_imageList, Global.lookpageview_imageList);
	}

	// helpers, DiscoverTest uses them too

	/** Starts the main screen, with a last known GPS fix unless lat is 0. */
	ActivityMain main(double lat, double lng) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// The provider is enabled and a fix is set only when lat is nonzero, so main(0, 0) leaves
		// the app without a location.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, lat != 0);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, lat != 0 ? l : null);
		ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// Idles the main looper once, so work posted during setup runs before the caller looks.
		waitFor(() -> true);
		return a;
	}

	static View openGroup(FragmentActivity a, ListView list) {
		// Row 0 is Love, the first category.
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor(() -> sub(a) instanceof FragmentGroup);
		return sub(a).getView();
	}

	static Fragment sub(FragmentActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.sub_container);
	}

	static Fragment shown(FragmentActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	static String red(Activity a) {
		for (int id : new int[] {R.id.home_txt, R.id.discover_txt, R.id.chat_txt, R.id.me_txt}) {
			TextView t = a.findViewById(id);
			// Color.rgb(255, 0, 0) is pure red; the method returns the label of the first tab
			// drawn red, or null when none is.
			if (t.getCurrentTextColor() == Color.rgb(255, 0, 0)) return t.getText().toString();
		}
		return null;
	}

	static GridView grid(View pullToRefresh) {
		return ((PullToRefreshGridView) pullToRefresh).getRefreshableView();
	}

	static ImageFromServer item(GridView g, int i) {
		return (ImageFromServer) g.getAdapter().getItem(i);
	}

	static String descs(GridView g, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) sb.append(i > 0 ? " " : "").append(item(g, i).description_text);
		return sb.toString();
	}

	static String likes(GridView g) {
		return ((TextView) g.getChildAt(0).findViewById(R.id.like_txt)).getText().toString();
	}

	static boolean bg(View v, int res) {
		// Drawables loaded from one resource share a ConstantState, so equal states show that v's
		// background came from res.
		return v.getBackground().getConstantState() == v.getResources().getDrawable(res).getConstantState();
	}

	/** Gives a request that should not be made time to show up. */
	static void settle() {
		long end = System.currentTimeMillis() + 500;
		// Running the main looper for half a second lets an unwanted request reach the server and
		// be handled, so a count checked afterwards proves whether one was made.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	static void touch(View v, int action, long down, long at, float x, float y) {
		// MotionEvent.obtain takes the down time and the event time; at is an offset from down, so
		// each gesture's events carry rising times.
		v.dispatchTouchEvent(MotionEvent.obtain(down, down + at, action, x, y, 0));
	}

	/** A finger drag over v that is held still before lifting, or flung when step is short. */
	static void drag(View v, float x0, float y0, float x1, float y1, int step) {
		// Advances the looper clock first, so timed callbacks left by an earlier gesture run
		// before this one starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, t, 0, x0, y0);
		// Ten equal moves, step ms apart; with step 20 the finger reaches the end point at 200 ms.
		for (int i = 1; i <= 10; i++) touch(v, MotionEvent.ACTION_MOVE, t, i * step, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
		// With step 20 the lift comes at 700 ms, 500 ms after the last move, so the velocity is
		// near zero and no fling follows; with step 5 the lift at 60 ms trails the last move by 10
		// ms, which makes a fling.
		touch(v, MotionEvent.ACTION_UP, t, step > 5 ? 700 : 60, x1, y1);
		waitFor(() -> true);
	}

	static void swipeRight(GridView g) {
		// From x 20 to x 270 at y 100 on the pull-to-refresh parent, with step 5, so it ends as a
		// fling.
		drag((View) g.getParent(), 20, 100, 270, 100, 5);
	}

	static void longPress(GridView g) {
		long t = SystemClock.uptimeMillis();
		touch(g, MotionEvent.ACTION_DOWN, t, 0, 50, 50);
		// Holds the finger past both the long-press and tap timeouts, so the long-press callback
		// fires before the lift; the extra 100 ms is a margin.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100));
		touch(g, MotionEvent.ACTION_UP, SystemClock.uptimeMillis(), 0, 50, 50);
		waitFor(() -> true);
	}

	/** Drags a finger up or down over the grid's pull-to-refresh view, from one height fraction to another. */
	static void drag(GridView g, float from, float to) {
		// Fractions map inside a 5 px inset: for a 410 px grid, 0.8 to 0.5 runs from y 325 to y
		// 205.
		drag((View) g.getParent(), 100, 5 + from * (g.getHeight() - 10), 100, 5 + to * (g.getHeight() - 10), 20);
	}

	static void scroll(GridView g) {
		// An upward finger drag moves the grid toward its end, which the feeds are expected to
		// take as the cue to fetch the next page.
		drag(g, 0.8f, 0.5f);
	}

	static void pullDown(GridView g) {
		// Selecting the first item puts the grid at its top, so the downward drag pulls the
		// refresh header instead of scrolling.
		g.setSelection(0);
		waitFor(() -> true);
		drag(g, 0, 1);
	}

	static void pullUp(GridView g) {
		// Selecting the last item puts the grid at its end, so the upward drag pulls from the
		// bottom.
		g.setSelection(g.getAdapter().getCount() - 1);
		waitFor(() -> true);
		drag(g, 1, 0);
	}

	/** Puts a finger on the seek bar and releases it at the given fraction of its track. */
	static void slide(SeekBar bar, float at) {
		// x is the point at that fraction of the track between the paddings; with no padding and a
		// width of 400, at 0.5 gives 200.
		float x = bar.getPaddingLeft() + at * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		// The finger starts 30 px away, to the right when x is under 40, so the thumb moves and is
		// released at x; x 20 starts at 50, and x 200 starts at 170.
		drag(bar, x < 40 ? x + 30 : x - 30, bar.getHeight() / 2f, x, bar.getHeight() / 2f, 20);
	}

	/** Taps the tile and checks that ActivityLook is started on its position. */
	static void look(Activity a, GridView g, int pos) {
		// The tile's view, position and id are all passed as pos.
		g.performItemClick(g.getChildAt(pos), pos, pos);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityLook.class.getName(), it.getComponent().getClassName());
		// The position travels as a string extra.
		assertEquals("" + pos, it.getStringExtra("current_item_number"));
	}

	@Test
	public void ageLabelsCountTimeElapsed() {
		// the first of last month, read on the 2nd or later of this one, is a month old
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Run on the 15th of a month, the stamp is the 1st of the month before at 01:00 UTC and
		// the label is expected to be "1M"; run on the 1st, it is expected to be "30d".
		String age = c.get(Calendar.DAY_OF_MONTH) >= 2 ? "1M" : "30d";
		c.add(Calendar.MONTH, -1);
		c.set(Calendar.DAY_OF_MONTH, 1);
		// %<tm reuses the same calendar, so the text reads year-month-01 01:00:00 for the month
		// before.
		String stamp = String.format("%tY-%<tm-01 01:00:00", c);
		assertEquals(age, new PopularGridviewAdapter(app, new ArrayList<>()).getDay(stamp));
		assertEquals(age, new NearbyGridviewAdapter(app, new ArrayList<>()).getDay(stamp));
		// a time that does not read shows no age
		assertEquals("", new PopularGridviewAdapter(app, new ArrayList<>()).getDay(""));
		// Both an empty string and a word that is not a time are expected to give an empty label.
		assertEquals("", new GroupGridviewAdapter(app, new ArrayList<>()).getDay("yesterday"));
		assertEquals("", new DicoverSearchGridviewAdapter(app, new ArrayList<>()).getDay(""));
	}

	static void signup(String device, String sex, String lat) {
		// The user name is the device id, and every user's longitude is 127, so only latitude sets
		// them apart.
		api("signup", "device_id", device, "user_name", device, "sex", sex, "post_loc_lat", lat, "post_loc_long", "127");
	}

	static void heart(String device, int post) {
		api("heart_post", "device_id", device, "post_id", "" + post, "heart_or_not", "1");
	}

	/** The post's heart count and device-1's heart state, as the stand-in has them. */
	static String onServer(int post) {
		// toString escapes quotes inside nested string values as \", which are turned back into
		// plain quotes so that the patterns match.
		String p = api("get_post_details", "device_id", "device-1", "post_id", "" + post).toString().replace("\\\"", "\"");
		// Each replaceAll keeps only the captured digits; when a field is absent, the whole text
		// is returned unchanged, the equals inside waitFor fails and the call is tried again.
		return p.replaceAll(".*\"get_heart_number\":\"(\\d+)\".*", "$1") + " " + p.replaceAll(".*\"heart_or_not\":\"(\\d)\".*", "$1");
	}
}
