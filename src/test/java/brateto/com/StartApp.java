package brateto.com;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start command: launches ActivityStart against the stand-in server and prints where it lands. */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends Harness {

	@Test
	public void start() {
		Activity start = Robolectric.buildActivity(ActivityStart.class).setup().get();
		runStartedServices();
		Activity screen = next(start);
		waitFor(() -> true);
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		System.out.println("Texts: " + texts(screen.getWindow().getDecorView()));
	}
}
