package de.dorvedor.gb2.ui.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.dorvedor.gb2.AppDriver;
import de.dorvedor.gb2.R;
import de.dorvedor.gb2.model2.MLevelDescriptor;
import de.dorvedor.gb2.model2.MLevelPackDescriptor;
import de.dorvedor.gb2.model2.MLevelPackStorage;
import de.dorvedor.gb2.model2.MSolutionItem;
import de.dorvedor.gb2.model2.MUserSettings;

import java.util.List;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.text.Text;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Puzzle mode through the scenes: pack list, level list, levels failed and solved by touches on the
 * board, the hint panel (banner path with no free hints, then a free hint), every level of the first
 * pack solved through the next button, and the second pack opening.
 */
@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {

	private final AppDriver app = new AppDriver();

	@After
	public void tearDown() {
		app.destroy();
	}

	@Test
	public void firstPackPlayedWithHintsUnlocksSecondPack() {
		AppDriver.waitFor("main menu", () -> app.scene() instanceof MainMenuScene);
		app.tapUntil("game modes", 240, 300, () -> app.scene() instanceof GameModeScene);
		app.tapUntil("pack list", 240, 300, () -> app.scene() instanceof PuzzleLevelPackMenuScene);
		MLevelPackStorage storage = app.activity.getModel().getLevelPackStorage();
		MUserSettings settings = app.activity.getModel().getUserSettings();
		MLevelPackDescriptor pack = storage.getLevelPacks().get(0);
		assertTrue(rowShows("Chain Reaction", "Play previous package first"));
		settings.setRemainingFreeHints(0);

		app.openRow("First Steps");
		assertTrue(rowShows("Level 2", "Locked"));
		app.openRow("Level 1");
		MLevelDescriptor level1 = pack.getLevels().get(0);

		// off the solution: the triangle in the corner blasts nothing else; nothing is stored
		touch(1, 5, 5);
		AppDriver.waitFor("failed", () -> app.shows("PUZZLE FAILED"));
		assertEquals(0, storage.getScore(pack, level1));
		assertEquals(0, storage.getPlayedLevels(pack));

		// no free hints: the panel offers the loaded banner; a touch gives hints only after a click on it
		openHintPanel();
		assertTrue(app.shows("Click banner below for 3 new hints."));
		app.tap(240, 630);
		assertEquals(0, settings.getRemainingFreeHints());
		assertTrue(app.shows("PUZZLE FAILED"));
		openHintPanel();
		app.activity.findViewById(R.id.adViewBottom).performClick();
		app.tap(240, 630);
		assertEquals(2, settings.getRemainingFreeHints());
		waitForHintOn(2, 2);
		play(level1);
		AppDriver.waitFor("solved", () -> app.shows("PUZZLE SOLVED"));
		assertTrue(app.shows("Next puzzle unlocked."));
		int score = storage.getScore(pack, level1);
		assertTrue(score > 0);
		assertTrue(app.shows("Score: " + score));
		assertEquals(1, storage.getPlayedLevels(pack));
		assertFalse(storage.isLevelLocked(pack, pack.getLevels().get(1)));
		assertTrue(storage.isLevelLocked(pack, pack.getLevels().get(2)));

		// level 2 is open now; off the solution it fails, a free hint restarts it with hints
		next("Level 2");
		touch(1, 3, 4);
		AppDriver.waitFor("failed", () -> app.shows("PUZZLE FAILED"));
		openHintPanel();
		app.tap(240, 630);
		assertEquals(1, settings.getRemainingFreeHints());
		waitForHintOn(5, 4);
		for (int i = 1; i < pack.getLevels().size(); i++) {
			if (i > 1) {
				next("Level " + (i + 1));
			}
			play(pack.getLevels().get(i));
			AppDriver.waitFor("solved", () -> app.shows("PUZZLE SOLVED"));
		}
		assertTrue(app.shows("Level pack completed."));
		assertEquals(pack.Count, storage.getPlayedLevels(pack));

		// next leaves the finished pack; the second pack opens
		app.tapUntil("pack list", 446, 684, () -> app.scene() instanceof PuzzleLevelPackMenuScene);
		assertEquals(storage.getScore(pack), settings.getHighscore(MUserSettings.MODE_PUZZLE));
		assertFalse(rowShows("Chain Reaction", "Play previous package first"));
		assertTrue(rowShows("Big Blast", "Play previous package first"));
		app.openRow("Chain Reaction");
		assertTrue(app.scene() instanceof PuzzleLevelMenuScene);
	}

	/** Touches the level's solution cells in order. */
	private void play(MLevelDescriptor level) {
		MLevelPackStorage storage = app.activity.getModel().getLevelPackStorage();
		List<MSolutionItem> solution = storage.loadLevel(storage.getLevelPacks().get(0), level).SolutionItems;
		for (MSolutionItem s : solution) {
			touch(solution.size(), s.Col, s.Row);
		}
	}

	/** Touches a board cell; the first touch of a level is repeated until the board (fading in) takes it. */
	private void touch(int budget, int col, int row) {
		if (app.shows("TOUCHES " + budget)) {
			app.tapUntil("first touch", AppDriver.cellX(col), AppDriver.cellY(row), () -> !app.shows("TOUCHES " + budget));
		} else {
			app.tapCell(col, row);
		}
	}

	private void next(String level) {
		app.tapUntil(level, 446, 684, () -> app.shows(level) && !app.shows("PUZZLE SOLVED"));
	}

	/** The hint button (in the next button's slot) opens the hint panel; waits until it has slid in. */
	private void openHintPanel() {
		Entity panel = AppDriver.child(app.scene(), 5);
		app.tapUntil("hint panel", 446, 684, panel::isVisible);
		AppDriver.waitFor("panel in", () -> panel.getY() == 608);
	}

	/** Waits until the eyes of the (large) shape at the cell blink as a hint: tiles 1, 9, 17 instead of 8, 16, 24. */
	private void waitForHintOn(int col, int row) {
		AppDriver.waitFor("hint", () -> {
			Entity items = AppDriver.child(AppDriver.child(app.scene(), 1), 1);
			for (int i = 0; i < items.getChildCount(); i++) {
				Entity item = AppDriver.child(items, i);
				if (item.getX() == 96 * (col - 1) && item.getY() == 96 * (row - 1)) {
					int tile = ((AnimatedSprite) AppDriver.child(item, 1)).getCurrentTileIndex();
					return tile == 1 || tile == 9 || tile == 17;
				}
			}
			return false;
		});
	}

	/** Whether the list row with the label also shows the text. */
	private boolean rowShows(String label, String text) {
		Text t = AppDriver.findText(app.scene(), label);
		return t != null && AppDriver.findText((Entity) t.getParent(), text) != null;
	}
}
