package de.dorvedor.gb2.ui.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.games.Games;

import de.dorvedor.gb2.AppDriver;
import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.R;
import de.dorvedor.gb2.model2.MBoardItem;
import de.dorvedor.gb2.model2.MLevel;
import de.dorvedor.gb2.model2.MSolutionItem;
import de.dorvedor.gb2.ui.ArcardeEndOfGameEntity;
import de.dorvedor.gb2.ui.BaseScene;
import de.dorvedor.gb2.ui.SceneManager;
import de.dorvedor.gb2.ui.board.Board;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.text.Text;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Arcade and time battle: runs of 50 arcade levels started from the game mode scene, played by
 * touches until the touch budget or the clock is gone, and the bonus rules of both modes.
 */
@RunWith(RobolectricTestRunner.class)
public class ArcardeAndTimeBattleTest {

	private AppDriver app;

	@After
	public void tearDown() {
		app.destroy();
	}

	@Test
	public void arcadeRunEndsWithoutTouchesAndStoresScoreLocallySignedOut() {
		startAtGameModes(null);
		app.tapUntil("arcade", 240, 400, () -> app.scene() instanceof ArcardeGameScene);
		String[] panel = playRunUntilEnd();

		assertEquals("GAME OVER", panel[0]);
		assertEquals("No touches left", panel[3]);
		int score = checkSolvedAndScore(panel);
		assertEquals(score, app.activity.getSharedPreferences("GB2.SETTINGS", Context.MODE_PRIVATE).getInt("GB2.settings.highscore_arcarde", -1));
		AppDriver.waitFor("local score message", () -> "Score stored locally.\nSign in to access Google Play Games.".equals(panel()[5]));
	}

	@Test
	public void timeBattleRunEndsWithoutTimeAndSubmitsScoreSignedIn() {
		startAtGameModes("battler@example.com");
		app.tapUntil("time battle", 240, 496, () -> app.scene() instanceof TimeBattleGameScene);
		String[] panel = playRunUntilEnd();

		assertEquals("GAME OVER", panel[0]);
		assertEquals("No time left", panel[3]);
		int score = checkSolvedAndScore(panel);
		assertEquals(score, app.activity.getSharedPreferences("GB2.SETTINGS", Context.MODE_PRIVATE).getInt("GB2.settings.highscore_timebattle", -1));
		AppDriver.waitFor("submitted message", () -> "Score submitted.".equals(panel()[5]));
		assertEquals(Long.valueOf(score), Games.Leaderboards.getSubmittedScore(app.activity.getGoogleGameHelper().getApiClient(), app.activity.getString(R.string.leaderboard_time_battle)));
	}

	@Test
	public void arcadeTopsUpTouchesByThirdOfRunAndPaysRemainingTouches() {
		// Six one-shape levels: each one touch, one point; the next level's solution length is the top-up.
		startRun(SceneManager.SceneId.ARCARDE_GAME, 1, 2, 3, 3, 2, 4);
		int[] shown = { 10, 2 * 2 + 9, (int) (12 + 3 * 1.5), (int) (15 + 3 * 1.5), 18 + 2, 19 + 4 };
		for (int touches : shown) {
			AppDriver.waitFor("TOUCHES " + touches, () -> AppDriver.findText(app.scene(), "TOUCHES " + touches) != null);
			app.tapUntil("touch", 48, 208, () -> AppDriver.findText(app.scene(), "TOUCHES " + (touches - 1)) != null);
		}
		AppDriver.waitFor("end panel", () -> panel()[0].equals("COMPLETED"));
		assertEquals("Score: 6", panel()[2]);
		assertEquals("Bonus: 22 x 100 = 2200", panel()[3]);
		assertEquals("Total Score: 2206", panel()[4]);
	}

	@Test
	public void timeBattlePaysTenPointsPerRemainingSecond() {
		startRun(SceneManager.SceneId.TIMEBATTLE_GAME, 1);
		app.tapUntil("solve", 48, 208, () -> panel()[0].equals("COMPLETED"));

		Matcher bonus = Pattern.compile("Bonus: (\\d+) x 10 = (\\d+)").matcher(panel()[3]);
		assertTrue(panel()[3], bonus.matches());
		int seconds = Integer.parseInt(bonus.group(1));
		// 800 seconds, less 5 for the touch and the few seconds at most that the level took
		assertTrue("seconds left " + seconds, seconds <= 795 && seconds >= 780);
		assertEquals(seconds * 10, Integer.parseInt(bonus.group(2)));
		assertEquals("Total Score: " + (seconds * 10 + 1), panel()[4]);
	}

	/** Starts the app (with a device account if given) and opens the game mode scene. */
	private void startAtGameModes(String account) {
		if (account != null) {
			shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(account, "com.google"));
		}
		app = new AppDriver();
		AppDriver.waitFor("main menu", () -> app.scene() instanceof MainMenuScene);
		app.tapUntil("game modes", 240, 300, () -> app.scene() instanceof GameModeScene);
	}

	/** Starts a run over levels of one size-4 circle at (1,1), with solutions of the given lengths. */
	private void startRun(SceneManager.SceneId id, int... solutionLengths) {
		app = new AppDriver();
		AppDriver.waitFor("main menu", () -> app.scene() instanceof MainMenuScene);
		List<MLevel> levels = new ArrayList<MLevel>();
		for (int length : solutionLengths) {
			MLevel level = new MLevel(null, null);
			MBoardItem item = new MBoardItem();
			item.Col = 1;
			item.Row = 1;
			item.Size = GB2.SIZE_LARGE;
			item.Shape = GB2.SHAPE_CIRCLE;
			level.BoardItems.add(item);
			for (int i = 0; i < length; i++) {
				level.SolutionItems.add(new MSolutionItem(1, 1));
			}
			levels.add(level);
		}
		app.activity.getSceneManager().showScene(id, BaseScene.SceneState.SCENE_LOADED, SceneManager.SceneAnimation.FORWARD, null, levels);
	}

	/**
	 * Solves the first two levels with their solutions, then touches every shape of the current
	 * level in turn until the end panel shows; returns the panel's texts.
	 */
	private String[] playRunUntilEnd() {
		for (int puzzle = 1; puzzle <= 2; puzzle++) {
			String subtitle = "Puzzle " + puzzle + "/50";
			AppDriver.waitFor(subtitle, () -> AppDriver.findText(app.scene(), subtitle) != null && shapesShown());
			for (MSolutionItem touch : level().SolutionItems) {
				app.tapCell(touch.Col, touch.Row);
				AppDriver.pause(300);
			}
		}
		AppDriver.waitFor("Puzzle 3/50", () -> AppDriver.findText(app.scene(), "Puzzle 3/50") != null);
		long end = System.currentTimeMillis() + 120000;
		while (!findPanel().isVisible()) {
			assertTrue("run ends", System.currentTimeMillis() < end);
			for (MBoardItem item : level().BoardItems) {
				app.tapCell(item.Col, item.Row);
			}
			AppDriver.pause(50);
		}
		return panel();
	}

	/** Checks "n of 50 puzzles solved" with n >= 2, and that the total is the score; returns it. */
	private static int checkSolvedAndScore(String[] panel) {
		Matcher solved = Pattern.compile("(\\d+) of 50 puzzles solved").matcher(panel[1]);
		assertTrue(panel[1], solved.matches() && Integer.parseInt(solved.group(1)) >= 2);
		assertTrue(panel[2], panel[2].matches("Score: [1-9]\\d*"));
		assertEquals("Total " + panel[2], panel[4]);
		return Integer.parseInt(panel[2].substring("Score: ".length()));
	}

	/** The current level: the scenes show it only as shapes, so it is read from their field. */
	private MLevel level() {
		try {
			java.lang.reflect.Field field = app.scene().getClass().getDeclaredField("_level");
			field.setAccessible(true);
			return (MLevel) field.get(app.scene());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Whether the board shows the level's shapes (they take touches from then on). */
	private boolean shapesShown() {
		Entity shapes = (Entity) app.child(Board.class).getChild(1);
		for (int i = 0; i < shapes.getChildCount(); i++) {
			if (((Entity) ((Entity) shapes.getChild(i)).getChild(0)).getAlpha() < 1) {
				return false;
			}
		}
		return shapes.getChildCount() > 0;
	}

	private ArcardeEndOfGameEntity findPanel() {
		return (ArcardeEndOfGameEntity) app.child(ArcardeEndOfGameEntity.class);
	}

	/** The end panel's texts: title, subtitle, score, bonus, total, message. */
	private String[] panel() {
		String[] texts = new String[6];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = ((Text) findPanel().getChild(i)).getText();
		}
		return texts;
	}
}
