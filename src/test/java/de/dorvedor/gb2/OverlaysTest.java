/*
 * Tests the overlay child scenes opened from the menus' top frames, the exit popup and the daily
 * hint grant, all through AppDriver taps and key events on a real GameActivity. Settings are
 * checked across a restart by destroying the driver and building a new one, which reads the stored
 * preferences again. Music state is read through reflection. Daily hints are tested by rewinding
 * the stored timestamp in shared preferences.
 */
package de.dorvedor.gb2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.view.KeyEvent;

import de.dorvedor.gb2.model2.MUserSettings;
import de.dorvedor.gb2.ui.scene.ExitScene;
import de.dorvedor.gb2.ui.scene.GameModeScene;
import de.dorvedor.gb2.ui.scene.HelpScene;
import de.dorvedor.gb2.ui.scene.MainMenuScene;
import de.dorvedor.gb2.ui.scene.SettingsScene;

import java.lang.reflect.Field;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.text.Text;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The overlays of the menu scenes' top frames (settings, help), the exit popup on the back key, the
 * back button and the daily free hints of the main menu.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlaysTest {

	/**
	 * Not final, because the settings test replaces the driver to simulate a restart and tearDown
	 * must destroy whichever one is current.
	 */
	private AppDriver app = new AppDriver();

	@After
	public void tearDown() {
		app.destroy();
	}

	@Test
	public void settingsTogglesAreStoredAndSurviveRestart() throws Exception {
		AppDriver.waitFor("main menu", () -> app.scene() instanceof MainMenuScene);
		// Music plays by default once the main menu shows.
		assertTrue(music().isPlaying());
		openSettings();
		app.tap(34, 34); // music button
		app.tap(92, 34); // sound button
		MUserSettings settings = app.activity.getModel().getUserSettings();
		assertFalse(settings.isPlayMusic());
		assertFalse(settings.isPlaySound());
		assertFalse(music().isPlaying());
		// A tap below the settings panel closes the overlay, leaving no child scene.
		app.tap(240, 590); // below the panel
		assertNull(app.scene().getChildScene());

		// A new driver restarts the activity, so the asserts that follow read the toggles back
		// from storage.
		app.destroy();
		app = new AppDriver();
		AppDriver.waitFor("main menu", () -> app.scene() instanceof MainMenuScene);
		assertFalse(app.activity.getModel().getUserSettings().isPlaySound());
		assertFalse(music().isPlaying());
		openSettings();
		// The music toggle flips back on, and playback starts again at once.
		app.tap(34, 34);
		assertTrue(app.activity.getModel().getUserSettings().isPlayMusic());
		assertTrue(music().isPlaying());
	}

	@Test
	public void helpPagesForwardAndBackThenBackButtonReturnsToMainMenu() {
		AppDriver.waitFor("main menu", () -> app.scene() instanceof MainMenuScene);
		app.tapUntil("game modes", 240, 300, () -> app.scene() instanceof GameModeScene);
		// 446,116 is the info button at the right of the top frame; 34,116 at the left opens
		// settings.
		app.tap(446, 116); // info button
		assertTrue(app.scene().getChildScene() instanceof HelpScene);
		assertNotNull(textContaining(app.scene().getChildScene(), "chain reaction"));
		// Help pages turn by which half of the screen is tapped: right goes forward, left goes
		// back.
		app.tap(400, 400); // right half: next page
		assertNotNull(textContaining(app.scene().getChildScene(), "direction of the explosions"));
		app.tap(100, 400); // left half: previous page
		assertNotNull(textContaining(app.scene().getChildScene(), "chain reaction"));
		app.tap(240, 700); // below the page
		assertNull(app.scene().getChildScene());

		// 34,684 is the back button of the bottom frame.
		app.tapUntil("main menu", 34, 684, () -> app.scene() instanceof MainMenuScene);
	}

	@Test
	public void backKeyShowsExitPopupAndSecondBackFinishes() {
		AppDriver.waitFor("main menu", () -> app.scene() instanceof MainMenuScene);
		pressBack();
		ExitScene exit = (ExitScene) app.scene().getChildScene();
		// Waits until the popup's first child has slid to y 608, so the next tap hits the settled
		// layout.
		AppDriver.waitFor("popup slid in", () -> exit.getChild(0).getY() == 608);
		app.tap(240, 700);
		assertNull(app.scene().getChildScene());
		assertFalse(app.activity.isFinishing());

		pressBack();
		assertTrue(app.scene().getChildScene() instanceof ExitScene);
		// A second back key while the popup shows finishes the activity instead of closing it.
		pressBack();
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void mainMenuGrantsDailyFreeHintsOncePerDayUpToTen() {
		// The first main menu of a fresh install grants hints and announces the new total in a
		// toast.
		AppDriver.waitFor("free hints toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Now there are 8 free hints"));
		MUserSettings settings = app.activity.getModel().getUserSettings();
		assertEquals(8, settings.getRemainingFreeHints());

		// A second call on the same day grants nothing and returns 0.
		assertEquals(0, settings.updateDailyFreeHints());
		SharedPreferences prefs = app.activity.getSharedPreferences("GB2.SETTINGS", Context.MODE_PRIVATE);
		// Moving the stored time back a day and a second makes the next call count as a new day;
		// it then returns 10, the cap named in the test.
		long yesterday = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS - 1000;
		prefs.edit().putLong("GB2.settings.last_time_daily_hints", yesterday).commit();
		assertEquals(10, settings.updateDailyFreeHints());
	}

	private void openSettings() {
		app.tap(34, 116); // settings button
		assertTrue(app.scene().getChildScene() instanceof SettingsScene);
	}

	private void pressBack() {
		app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The activity's music track: nothing but its private field shows whether it plays. */
	private Music music() throws Exception {
		// Reads GameActivity's private _music field by reflection; this throws if the field is
		// renamed.
		Field field = GameActivity.class.getDeclaredField("_music");
		field.setAccessible(true);
		return (Music) field.get(app.activity);
	}

	private static Text textContaining(Entity root, String part) {
		return AppDriver.findText(root, t -> t.contains(part));
	}
}
