package de.dorvedor.gb2.ui.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.dorvedor.gb2.AppDriver;
import de.dorvedor.gb2.model2.MLevel;
import de.dorvedor.gb2.model2.MLevelDescriptor;
import de.dorvedor.gb2.model2.MLevelPackDescriptor;
import de.dorvedor.gb2.model2.MLevelPackStorage;
import de.dorvedor.gb2.model2.MSolutionItem;
import de.dorvedor.gb2.ui.scene.MainMenuScene;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Every shipped level is solved by its own solution: the level is put on a Board as the puzzle scene
 * does (board at y 160 in a scene, one touch per solution item), its solution cells are touched in
 * order, each once the chain of the one before has settled, and the board runs in simulated frames
 * until it reports the end of the game.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelSolutionsTest {

	private static final float FRAME = 1 / 60f;

	private final AppDriver app = new AppDriver();

	@After
	public void tearDown() {
		app.destroy();
	}

	@Test
	public void everyShippedLevelIsSolvedByItsSolution() {
		AppDriver.waitFor("main menu", () -> app.scene() instanceof MainMenuScene);
		MLevelPackStorage storage = app.activity.getModel().getLevelPackStorage();
		int levels = 0;
		for (MLevelPackDescriptor pack : storage.getLevelPacks()) {
			storage.loadContent(pack);
			for (MLevelDescriptor descriptor : pack.getLevels()) {
				MLevel level = storage.loadLevel(pack, descriptor);
				String name = pack.Label + " / " + descriptor.Label;
				assertEquals(name + ": end of game", Boolean.TRUE, play(level));
				levels++;
			}
		}
		assertEquals(60, levels);
	}

	/** Plays the level's solution; the board's report (true solved, false failed, null none in 30 s). */
	private Boolean play(MLevel level) {
		Scene scene = new Scene();
		Board board = new Board(app.activity);
		board.setPosition(0, 160);
		scene.attachChild(board);
		Boolean[] solved = new Boolean[1];
		int[] touchesLeft = { level.SolutionItems.size() };
		board.setLevel(level, new Board.IBoardListener() {
			public void onItemTouched(int col, int row) {
				if (--touchesLeft[0] <= 0) {
					board.setNoMoreTouches(true);
				}
			}

			public void onScoreChanged(int score) {
			}

			public void onEndOfGame(boolean isSolved, int score) {
				solved[0] = isSolved;
			}
		});
		board.show(0.5f, false);
		for (int i = 0; i < 40; i++) {
			scene.onUpdate(FRAME);
		}
		for (MSolutionItem s : level.SolutionItems) {
			scene.onSceneTouchEvent(TouchEvent.obtain(96 * s.Col - 48, 160 + 96 * s.Row - 48, TouchEvent.ACTION_UP, null));
			// as a player does: the next touch after the chain has settled (no explosion for 1 s)
			for (int i = 0, quiet = 0; quiet < 60 && i < 30 * 60; i++) {
				scene.onUpdate(FRAME);
				quiet = ((Entity) board.getChild(0)).getChildCount() == 0 ? quiet + 1 : 0;
			}
		}
		assertEquals("every solution touch lands on a shape", 0, touchesLeft[0]);
		for (int i = 0; i < 30 * 60 && solved[0] == null; i++) {
			scene.onUpdate(FRAME);
		}
		return solved[0];
	}
}
