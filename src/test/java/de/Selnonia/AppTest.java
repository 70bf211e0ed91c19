package de.Selnonia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import de.Selnonia.Note.R;
import stub.StubServer;

/**
 * Base of the tests: the stand-in server is up, and the app starts from its launcher.
 */
@RunWith(SelnoniaTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
		StubServer.reset();
	}

	/** Builds and shows the activity the intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) throws Exception {
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper until the condition holds (background tasks run on real threads). */
	public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** Hands the finished child's result to the parent that started it with that request. */
	public static void giveResult(Activity parent, ShadowActivity.IntentForResult request, Activity child) {
		shadowOf(parent).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Hands the finished child's result to the parent that started it for a result. */
	public static void giveResult(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Launches the next activity the parent started for a result. */
	public static <T extends Activity> T next(Activity parent) throws Exception {
		return launch(shadowOf(parent).getNextStartedActivityForResult().intent);
	}

	/** Starts the app from its launcher and runs the splash until the hub shows its menu. */
	public static Selnonia startApp() throws Exception {
		Selnonia hub = Robolectric.buildActivity(Selnonia.class).setup().get();
		ShadowActivity.IntentForResult splash = shadowOf(hub).getNextStartedActivityForResult();
		Start start = launch(splash.intent);
		idle(3100);
		if (!start.isFinishing()) {
			start.findViewById(R.id.wel_bt).performClick();
		}
		giveResult(hub, splash, start);
		return hub;
	}

	/** Taps the hub's menu entry with that title and returns the intent it started. */
	public static Intent menu(Selnonia hub, int title) {
		ListView list = (ListView) hub.findViewById(R.id.sidebar_list);
		String text = hub.getString(title);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((myMenu) list.getAdapter().getItem(i)).title.equals(text)) {
				list.performItemClick(null, i, i);
				return shadowOf(hub).peekNextStartedActivity();
			}
		}
		throw new AssertionError("no menu entry " + text);
	}
}
