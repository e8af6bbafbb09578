/*
 * Robolectric tests for app start and account creation: ActivityStart's launch path, the
 * instruction pager and its indicator, sign-up from the instruction pages and from ActivitySign,
 * and the duplicate-name and unreachable-server cases. launch() builds ActivityStart, runs the
 * services it started, and returns the next activity. Server state is set up through api(...)
 * calls, and the results are checked in Global, AppInfo and the server's check_login_or_signup
 * answer. The device id device-1 used in those calls is the one the app sends, as the sign-up
 * lookups show.
 */
package brateto.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import brateto.com.activitymain.ActivityMain;
import brateto.com.botommenu.home.FragmentHome;
import brateto.com.com.start.instruction.FragmentSign;
import brateto.com.service.AppInfo;
import brateto.com.service.Global;

/** Start and account: launch, instruction pages and sign-up against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends Harness {

	@Before
	public void newDevice() {
		// Clears the static registration id and category list so each test starts as an
		// unregistered device.
		Global.register_ID = "";
		Global.categoryList.clear();
	}

	private Activity launch() {
		Activity start = Robolectric.buildActivity(ActivityStart.class).setup().get();
		// ActivityStart's work happens in the services it starts, so they must run before
		// next(start) can see where it went.
		runStartedServices();
		return next(start);
	}

	@Test
	public void newDeviceRegistersAndOpensInstructions() {
		Activity screen = launch();
		assertTrue(screen instanceof ActivityInstruction);
		String regId = GCMRegistrar.getRegistrationId(app);
		// A new device gets a non-empty GCM id, which is kept in Global and in AppInfo, and the
		// eleven categories are loaded.
		assertFalse(regId.isEmpty());
		assertEquals(regId, Global.register_ID);
		assertEquals(regId, new AppInfo(app).GetRegisterId());
		assertEquals(11, Global.categoryList.size());
	}

	@Test
	public void instructionPagesFollowTheIndicatorAndSkipToSignUp() {
		ActivityInstruction a = Robolectric.buildActivity(ActivityInstruction.class).setup().get();
		assertEquals(5, a.mAdapter.getCount());
		a.mPager.setCurrentItem(2);
		waitFor(() -> true);
		// The indicator keeps its page in a private mCurrentPage field, read by reflection, so 2
		// means it followed setCurrentItem(2).
		assertEquals(2, (int) ReflectionHelpers.getField(a.mIndicator, "mCurrentPage"));
		// the current page's dot shows on the page's background and differs from the other rings
		List<Integer> filled = new ArrayList<>(), rings = new ArrayList<>();
		// The canvas records each circle's colour instead of drawing it, sorting stroked rings
		// from filled dots.
		a.findViewById(R.id.indicator).draw(new Canvas() {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				(paint.getStyle() == Paint.Style.STROKE ? rings : filled).add(paint.getColor());
			}
		});
		// Five pages give one filled dot for the current page and four rings.
		assertEquals("1 4", filled.size() + " " + rings.size());
		int page = ((ColorDrawable) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0).getBackground()).getColor();
		assertNotEquals(page, (int) filled.get(0));
		assertFalse(rings.contains(filled.get(0)));
		assertEquals(View.VISIBLE, a.skip_btn.getVisibility());
		// Skip jumps to the last page (index 4) and hides itself there, and moving back to 3 shows
		// it again.
		a.skip_btn.performClick();
		waitFor(() -> true);
		assertEquals(4, a.mPager.getCurrentItem());
		assertEquals(View.GONE, a.skip_btn.getVisibility());
		a.mPager.setCurrentItem(3);
		waitFor(() -> true);
		assertEquals(View.VISIBLE, a.skip_btn.getVisibility());
	}

	private FragmentSign signUpPage(ActivityInstruction a) {
		a.skip_btn.performClick();
		waitFor(() -> true);
		// After skipping, page 4 of the adapter's list is the sign-up fragment.
		return (FragmentSign) a.mAdapter.flist.get(4);
	}

	@Test
	public void signUpStoresTheUserAndOpensMain() throws Exception {
		ActivityInstruction a = (ActivityInstruction) launch();
		FragmentSign sign = signUpPage(a);
		// a server that answers with a page and no flag: the progress dialog closes
		String url = Global.main_url;
		// This path answers with a page and no flag, so tapping male must still close the progress
		// dialog. main_url is put back before the real sign-up.
		Global.main_url = server.url() + "doc/comunity_guidelines.php?";
		((View) sign.getView().findViewById(R.id.male_btn)).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		Global.main_url = url;
		((EditText) sign.getView().findViewById(R.id.user_name_edittxt)).setText("Alice");
		((View) sign.getView().findViewById(R.id.female_btn)).performClick();
		// A successful sign-up opens ActivityMain and finishes the instruction activity, and the
		// server then knows device-1 with flag "1" and the name Alice.
		Activity main = next(a);
		assertTrue(main instanceof ActivityMain);
		assertTrue(a.isFinishing());
		assertEquals("Alice", new AppInfo(app).GetUserName());
		JSONObject known = api("check_login_or_signup", "device_id", "device-1", "push_token", Global.register_ID);
		assertEquals("1", known.getString("flag"));
		assertEquals("Alice", known.getString("user_name"));
	}

	@Test
	public void signScreenSignsUpWithTheTappedButton() {
		Activity a = Robolectric.buildActivity(ActivitySign.class).setup().get();
		EditText name = a.findViewById(R.id.user_name_edittxt);
		// The name field starts with a generated name: "Wezie" followed by five digits.
		assertTrue(name.getText().toString().matches("Wezie\\d{5}"));
		name.setText("Dana");
		a.findViewById(R.id.male_btn).performClick();
		assertTrue(next(a) instanceof ActivityMain);
		assertEquals("Dana", new AppInfo(app).GetUserName());
	}

	@Test
	public void emptyNameSignsUpAsGeneratedName() throws Exception {
		ActivityInstruction a = Robolectric.buildActivity(ActivityInstruction.class).setup().get();
		FragmentSign sign = signUpPage(a);
		((View) sign.getView().findViewById(R.id.skip_btn)).performClick();
		next(a);
		assertTrue(new AppInfo(app).GetUserName().matches("Wezie\\d{5}"));
		assertEquals(new AppInfo(app).GetUserName(),
				api("check_login_or_signup", "device_id", "device-1", "push_token", "").getString("user_name"));
	}

	@Test
	public void takenNameShowsTheAlertAndClearsTheField() throws Exception {
		// Another device already holds "Bob", so signing up as Bob must fail.
		api("signup", "device_id", "other", "push_token", "", "sex", "1", "user_name", "Bob");
		ActivityInstruction a = Robolectric.buildActivity(ActivityInstruction.class).setup().get();
		FragmentSign sign = signUpPage(a);
		((EditText) sign.getView().findViewById(R.id.user_name_edittxt)).setText("Bob");
		((View) sign.getView().findViewById(R.id.male_btn)).performClick();
		// The progress dialog is also an AlertDialog, so the wait skips it to reach the
		// duplicate-name alert.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals(Global.sameUserNameMsg, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("", ((EditText) sign.getView().findViewById(R.id.user_name_edittxt)).getText().toString());
		// The rejected sign-up clears the field and starts no activity.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void knownDeviceOpensMainOnHome() throws Exception {
		// Pre-registering device-1 as Carol makes launch skip the instructions and open
		// ActivityMain with FragmentHome in the container.
		api("signup", "device_id", "device-1", "push_token", "", "sex", "2", "user_name", "Carol");
		Activity main = launch();
		assertTrue(main instanceof ActivityMain);
		assertEquals("Carol", new AppInfo(app).GetUserName());
		assertTrue(((ActivityMain) main).getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentHome);
	}

	@Test
	public void unreachableServerToastsAndCloses() {
		// With the server stopped, start shows Global.msg as a toast and finishes instead of
		// moving on.
		server.stop();
		Activity start = Robolectric.buildActivity(ActivityStart.class).setup().get();
		runStartedServices();
		waitFor(start::isFinishing);
		assertEquals(Global.msg, ShadowToast.getTextOfLatestToast());
	}
}
