/*
 * Checks a cold start: the main menu appears after the intro, built-in level packs are loaded, and
 * the play row at 240,300 opens the game modes.
 */
package de.dorvedor.gb2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.dorvedor.gb2.ui.scene.GameModeScene;
import de.dorvedor.gb2.ui.scene.MainMenuScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app: the intro loads in the background, then the main menu shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final AppDriver app = new AppDriver();

	@After
	public void tearDown() {
		app.destroy();
	}

	@Test
	public void startShowsMainMenuAndPlayOpensGameModes() {
		AppDriver.waitFor("main menu", () -> app.scene() instanceof MainMenuScene);
		assertNotNull(AppDriver.findText(app.scene(), "MAIN MENU"));
		// At least one pack must be loaded by the time the menu shows.
		assertTrue(app.activity.getModel().getLevelPackStorage().getLevelPacks().size() > 0);

		app.tapUntil("game modes", 240, 300, () -> app.scene() instanceof GameModeScene);
	}
}
