package de.dorvedor.gb2.ui.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import de.dorvedor.gb2.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Main menu → GOOGLE PLAY GAMES: sign in and out, leaderboards and achievements. */
@RunWith(RobolectricTestRunner.class)
public class GameServiceSceneTest {

	// Rows of the menu buttons (IconMenuButton: 96 px rows from y 160).
	private static final float LEADERBOARDS = 208, ACHIEVEMENTS = 304, SIGN_IN_OUT = 592;

	private final AppDriver app = new AppDriver();

	@After
	public void tearDown() {
		app.destroy();
	}

	@Test
	public void signInOutAndServiceScreens() {
		AppDriver.waitFor("main menu", () -> app.scene() instanceof MainMenuScene);
		app.tapUntil("play games menu", 240, 400, () -> app.scene() instanceof GameServiceScene);

		// No account on the device: sign-in fails, the screens stay closed.
		AppDriver.waitFor("buttons", () -> AppDriver.findText(app.scene(), "Sign in").getAlpha() == 1);
		app.tap(240, SIGN_IN_OUT);
		app.tap(240, LEADERBOARDS);
		AppDriver.pause(200);
		assertSignedIn(false, "menu.alice");
		assertNull(shadowOf(app.activity).getNextStartedActivityForResult());

		shadowOf(AccountManager.get(app.activity)).addAccount(new Account("menu.alice@example.com", "com.google"));
		app.tap(240, SIGN_IN_OUT);
		AppDriver.waitFor("signed in", () -> AppDriver.findText(app.scene(), "Sign out") != null);
		assertSignedIn(true, "menu.alice");

		app.tap(240, LEADERBOARDS);
		assertStarted("gms.stub.games.SHOW_LEADERBOARDS");
		app.tap(240, ACHIEVEMENTS);
		assertStarted("gms.stub.games.SHOW_ACHIEVEMENTS");

		app.tap(240, SIGN_IN_OUT);
		assertSignedIn(false, "menu.alice");

		// Asked while signed out: the screen opens once sign-in has succeeded.
		app.tap(240, LEADERBOARDS);
		AppDriver.waitFor("signed in", () -> AppDriver.findText(app.scene(), "Sign out") != null);
		assertStarted("gms.stub.games.SHOW_LEADERBOARDS");
		app.tap(240, SIGN_IN_OUT);
		app.tap(240, ACHIEVEMENTS);
		AppDriver.waitFor("signed in", () -> AppDriver.findText(app.scene(), "Sign out") != null);
		assertSignedIn(true, "menu.alice");
		assertStarted("gms.stub.games.SHOW_ACHIEVEMENTS");

		// Back from that screen the helper connects again: nothing opens a second time.
		app.controller.pause().stop().restart().start().resume();
		AppDriver.waitFor("reconnected", () -> true);
		assertNull(shadowOf(app.activity).getNextStartedActivityForResult());
	}

	private void assertSignedIn(boolean signedIn, String name) {
		AppDriver.waitFor("labels", () -> true);
		assertNotNull(AppDriver.findText(app.scene(), signedIn ? "Sign out" : "Sign in"));
		assertEquals(signedIn, app.activity.getGoogleGameHelper().isSignedIn());
		assertEquals(signedIn, AppDriver.findText(app.scene(), name) != null);
	}

	/** Exactly one screen was started, this one, with request code 0. */
	private void assertStarted(String action) {
		AppDriver.waitFor("screen", () -> true);
		IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
		assertEquals(action, started.intent.getAction());
		assertEquals(0, started.requestCode);
		assertNull(shadowOf(app.activity).getNextStartedActivityForResult());
	}
}
