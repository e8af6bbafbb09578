/*
 * Drives the Discover tab of ActivityMain against the test server: the category list and its four
 * shortcut feeds, keyword search, a category's hot posts, and hearting by long press. Each test
 * seeds posts first, then opens the tab and waits for the fragment in discover_container. Grid,
 * paging and tap helpers come statically from HomeTest. Paging is checked in pages of 20,
 * including a failed page, a page that adds the rest and a pull that adds nothing.
 */
package brateto.com;

import static brateto.com.HomeTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import brateto.com.activitymain.ActivityMain;
import brateto.com.botommenu.discover.FragmentDiscover;
import brateto.com.botommenu.discover.Fragmentdiscover_cateogry;
import brateto.com.botommenu.discover.Fragmentdiscover_search;
import brateto.com.botommenu.home.FragmentHome;
import brateto.com.botommenu.home.have_we_met.FragmentHaveWeMet;
import brateto.com.botommenu.home.lastest.FragmentLastest;
import brateto.com.botommenu.home.nearby.FragmentNearby;
import brateto.com.botommenu.home.popular.FragmentPopular;
import brateto.com.service.AppInfo;
import brateto.com.service.Global;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest extends Harness {
	/**
	 * The activity under test. category() reuses it when a test has already opened one.
	 */
	ActivityMain a;

	@Before
	public void reset() {
		// These globals are static and would otherwise carry over between tests.
		Global.click = true;
		Global.lat = Global.lnt = 0;
	}

	@Test
	public void discoverListsCategoriesAndOpensShortcutFeeds() {
		// Two posts in category "1" and one in "3" give counts 2, 0 and 1 for the first three list
		// entries.
		server.addPost("device-2", "a", "1", 0, 0);
		server.addPost("device-2", "b", "1", 0, 0);
		server.addPost("device-2", "c", "3", 0, 0);
		discover();
		ListView list = a.findViewById(R.id.category_listview);
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("2 0 1", Global.categoryList.get(0).count + " " + Global.categoryList.get(1).count + " " + Global.categoryList.get(2).count);
		waitFor(() -> list.getChildCount() > 2);
		assertTrue(texts(list).startsWith("Love | Friends | Family | "));
		// Parallel arrays, one entry per shortcut: its row, its grid, its fragment class, its
		// title and its expected item count. Popular and Latest show all three posts; Nearby and
		// Have we met show none.
		int[] rows = {R.id.popular_rel, R.id.nearby_rel, R.id.have_met_rel, R.id.latest_rel};
		int[] grids = {R.id.popular_gridview, R.id.nearby_gridview, R.id.have_we_met_gridview, R.id.lastest_gridview};
		Class<?>[] feeds = {FragmentPopular.class, FragmentNearby.class, FragmentHaveWeMet.class, FragmentLastest.class};
		String[] titles = {"Popular", "Nearby", "Have we met", "Latest"};
		int[] counts = {3, 0, 0, 3};
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			int k = i;
			waitFor(() -> feeds[k].isInstance(child()) && gridOf(grids[k]).getAdapter().getCount() == counts[k]);
			assertEquals(titles[i], header());
			assertEquals(View.GONE, main());
			// The first feed is left with a right swipe and the others with the back button. Both
			// must hide the back bar and show the main top bar again.
			if (i == 0) swipeRight(gridOf(grids[i]));
			else a.findViewById(R.id.back_txt).performClick();
			waitFor(() -> true);
			assertEquals(View.GONE + " " + View.VISIBLE, a.findViewById(R.id.top_menu_back_rel).getVisibility() + " " + main());
		}
		// After each feed is left, the container must be empty again.
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.discover_container)).getChildCount());
	}

	@Test
	public void discoverOfflineShowsTheNetworkMessage() {
		// With the server unreachable, the tab shows the network message and Home stays in place.
		Global.main_url = "http://127.0.0.1:1/";
		a = Robolectric.buildActivity(ActivityMain.class).setup().get();
		a.findViewById(R.id.descover_rel).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(Global.msg, ShadowToast.getTextOfLatestToast());
		assertTrue(shown(a) instanceof FragmentHome);
	}

	@Test
	public void categoriesAnsweredAfterLeavingShowDiscoverOnReturn() {
		ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class).setup();
		a = c.get();
		a.findViewById(R.id.descover_rel).performClick();
		// The activity is stopped after saving its state, before the categories answer arrives.
		// The answer must still show Discover when the activity comes back.
		c.pause().saveInstanceState(new Bundle()).stop();
		waitFor(() -> shown(a) instanceof FragmentDiscover);
		c.restart().resume();
		assertTrue(shown(a) instanceof FragmentDiscover);
	}

	@Test
	public void searchByKeywordPagesAndReturns() {
		// 25 posts contain both words. "red car" and "white rose" each miss one word, so they must
		// not match.
		for (int i = 1; i <= 25; i++) server.addPost("device-2", "Red rose " + i, "1", 0, 0);
		server.addPost("device-2", "red car", "1", 0, 0);
		server.addPost("device-2", "white rose", "1", 0, 0);
		discover();
		TextView edit = a.findViewById(R.id.search_edit);
		View del = a.findViewById(R.id.del_img);
		edit.setText("red rose");
		assertEquals(View.VISIBLE, del.getVisibility());
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(() -> child() instanceof Fragmentdiscover_search && gridOf(R.id.search_gridview).getAdapter().getCount() == 20);
		GridView g = gridOf(R.id.search_gridview);
		assertEquals("red rose", header());
		// Results come newest first, so post 25 leads the first page of 20.
		assertEquals("Red rose 25", item(g, 0).description_text);
		// A failed page must show the network message and keep the grid as it was, and the next
		// pull adds the remaining 5. A further pull adds nothing, and pulling down reloads only
		// the first page.
		Global.main_url = "http://127.0.0.1:1/";
		pullUp(g);
		waitFor(() -> Global.msg.equals(ShadowToast.getTextOfLatestToast()));
		Global.main_url = server.url();
		pullUp(g);
		waitFor(() -> g.getAdapter().getCount() == 25);
		pullUp(g);
		settle();
		assertEquals(25, g.getAdapter().getCount());
		assertEquals("Red rose 1", item(g, 24).description_text);
		pullDown(g);
		waitFor(() -> g.getAdapter().getCount() == 20);
		swipeRight(g);
		waitFor(() -> main() == View.VISIBLE);
		del.performClick();
		assertEquals("" + View.GONE, edit.getText() + "" + del.getVisibility());
		// An empty search must not add a back stack entry or hide the main top bar.
		int entries = a.getSupportFragmentManager().getBackStackEntryCount();
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(() -> true);
		assertEquals(entries, a.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals(View.VISIBLE, main());
	}

	@Test
	public void categoryRowOpensHotPostsWithPaging() {
		// 22 posts in category "3" need two pages, 20 and then 2. The post in category "1" must
		// not appear.
		for (int i = 1; i <= 22; i++) server.addPost("device-2", "family " + i, "3", 0, 0);
		server.addPost("device-2", "love", "1", 0, 0);
		heart("device-3", 4);
		GridView g = category();
		waitFor(() -> g.getAdapter().getCount() == 20);
		assertEquals("Family", header());
		// Opening Family stores its id both in Global and in AppInfo.
		assertEquals("3 3", Global.discover_category_id + " " + new AppInfo(app).GetPostCategoryNumber());
		assertEquals("family 4 family 22", descs(g, 2));
		pullUp(g);
		look(a, g, 0); // the tap drops the page on its way
		settle();
		pullUp(g);
		waitFor(() -> g.getAdapter().getCount() == 22);
		pullUp(g);
		settle();
		assertEquals(22, g.getAdapter().getCount());
	}

	/**
	 * A long press toggles the heart at once on the grid, and the server records it afterwards.
	 * Each grid hands its own list to the look screen, as the assertSame checks show.
	 */
	@Test
	public void longPressHeartsAndTapOpensLook() {
		server.addPost("device-2", "rose in family", "3", 0, 0);
		discover();
		TextView edit = a.findViewById(R.id.search_edit);
		edit.setText("rose");
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(() -> child() instanceof Fragmentdiscover_search && gridOf(R.id.search_gridview).getChildCount() == 1);
		GridView g = gridOf(R.id.search_gridview);
		longPress(g);
		assertEquals("1", likes(g));
		waitFor(() -> onServer(1).equals("1 1"));
		look(a, g, 0);
		assertEquals("rose in family", Global.selectedImage.description_text);
		assertSame(Global.discover_search_imageList, Global.lookpageview_imageList);
		a.findViewById(R.id.back_txt).performClick();
		GridView c = category();
		waitFor(() -> c.getChildCount() == 1);
		assertEquals("1", likes(c));
		longPress(c);
		assertEquals("0", likes(c));
		waitFor(() -> onServer(1).equals("0 2"));
		look(a, c, 0);
		assertSame(Global.group_imageList, Global.lookpageview_imageList);
	}

	private void discover() {
		a = Robolectric.buildActivity(ActivityMain.class).setup().get();
		a.findViewById(R.id.descover_rel).performClick();
		waitFor(() -> shown(a) instanceof FragmentDiscover);
	}

	/** Opens the third category, Family, from the Discover list. */
	private GridView category() {
		if (a == null) discover();
		ListView list = a.findViewById(R.id.category_listview);
		waitFor(() -> list.getChildCount() > 2);
		// Family is the third row, at position 2.
		list.performItemClick(list.getChildAt(2), 2, 2);
		waitFor(() -> child() instanceof Fragmentdiscover_cateogry);
		return gridOf(R.id.group_gridview);
	}

	private Fragment child() {
		// The fragment currently in discover_container: the Discover fragment or a feed, search or
		// category fragment.
		return a.getSupportFragmentManager().findFragmentById(R.id.discover_container);
	}

	private GridView gridOf(int id) {
		// Looks the grid up inside the current child's view, so it always belongs to the fragment
		// now shown.
		return grid(child().getView().findViewById(id));
	}

	private int main() {
		return a.findViewById(R.id.top_menu_main_rel).getVisibility();
	}

	private String header() {
		return ((TextView) a.findViewById(R.id.center_txt)).getText().toString();
	}
}
