/*
 * Drives the level editor end to end through AppDriver taps and real dialogs, then reads back the
 * pack file the app writes to internal storage. The first test builds a pack and adds, renames and
 * deletes levels. It then plays one level in test mode so its touches become the solution, saves
 * and renames the pack, and solves the level from the puzzle list. The second test checks that a
 * pack made with no account is shown as owned. Each test gets a fresh activity from the field
 * initializer, and tearDown waits for the intro to end before destroying it.
 */
package de.dorvedor.gb2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;

import de.dorvedor.gb2.ui.FrameButton;
import de.dorvedor.gb2.ui.scene.EditorGameScene;
import de.dorvedor.gb2.ui.scene.EditorLevelScene;
import de.dorvedor.gb2.ui.scene.EditorMainScene;
import de.dorvedor.gb2.ui.scene.GameModeScene;
import de.dorvedor.gb2.ui.scene.MainMenuScene;
import de.dorvedor.gb2.ui.scene.PuzzleGameScene;
import de.dorvedor.gb2.ui.scene.PuzzleLevelPackMenuScene;

import java.io.InputStream;
import java.util.Scanner;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The level editor: a pack made through the dialogs, levels added, renamed and deleted, one level
 * built and solved in test mode, the pack saved, renamed, and its level solved in the puzzle list.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	/**
	 * JUnit creates one instance per test method, so every test starts its own GameActivity here.
	 */
	private final AppDriver app = new AppDriver();

	/**
	 * Destroying waits until the intro scene is left, so the engine's static asset path is not
	 * changed while the next test starts.
	 */
	@After
	public void tearDown() {
		app.destroy();
	}

	@Test
	public void packMadeInEditorIsSavedAndPlaysSolved() throws Exception {
		// Registers a Google-type account with the shadow AccountManager before any menu is used;
		// the other test runs without one.
		shadowOf(AccountManager.get(app.activity)).addAccount(new Account("editor@example.com", "com.google"));
		AppDriver.waitFor("main menu", () -> app.scene() instanceof MainMenuScene);
		// Taps repeat because the editor row at camera 240,496 may still be fading in when the
		// main menu first appears.
		app.tapUntil("editor", 240, 496, () -> app.scene() instanceof EditorMainScene);

		// new pack: OK stays disabled until both name and author are given
		Dialog dialog = openDialog(144, 36);
		Button ok = dialog.findViewById(R.id.newpack_button_ok);
		assertFalse(ok.isEnabled());
		setText(dialog, R.id.newpack_text_name, "Blast Pack");
		assertFalse(ok.isEnabled());
		setText(dialog, R.id.newpack_text_author, "Tester");
		assertTrue(ok.isEnabled());
		// Clearing the name after both fields were set shows that the check runs on every edit,
		// not only on the first.
		setText(dialog, R.id.newpack_text_name, "");
		assertFalse(ok.isEnabled());
		setText(dialog, R.id.newpack_text_name, "Blast Pack");
		ok.performClick();
		// The pack is listed and already written to storage right after OK, before any save that
		// happens on leaving.
		assertTrue(app.shown("Blast Pack"));
		assertTrue(stored().contains("label=\"Blast Pack\""));

		// open it; add two levels, rename the second, delete it
		app.select("Blast Pack");
		// Tapping 240,36 in the top frame opens the selected pack in the level editor.
		app.tapUntil("level editor", 240, 36, () -> app.scene() instanceof EditorLevelScene);
		dialog = openDialog(192, 36);
		// The new-level dialog proposes a numbered name; accepting it twice yields Level 1 and
		// Level 2.
		assertEquals("Level 1", ((EditText) dialog.findViewById(R.id.newlevel_text_name)).getText().toString());
		dialog.findViewById(R.id.newlevel_button_ok).performClick();
		dialog = openDialog(192, 36);
		dialog.findViewById(R.id.newlevel_button_ok).performClick();
		app.select("Level 2");
		// 384,36 opens the rename dialog for the selected level; it reuses the new-level layout,
		// so its OK also needs a non-empty name.
		dialog = openDialog(384, 36);
		setText(dialog, R.id.newlevel_text_name, "");
		assertFalse(dialog.findViewById(R.id.newlevel_button_ok).isEnabled());
		setText(dialog, R.id.newlevel_text_name, "Spare");
		dialog.findViewById(R.id.newlevel_button_ok).performClick();
		assertTrue(app.shown("Spare"));
		assertFalse(app.shown("Level 2"));
		app.select("Spare");
		// 96,36 opens the delete dialog for the selected row.
		openDialog(96, 36).findViewById(R.id.deletelevel_button_ok).performClick();
		assertFalse(app.shown("Spare"));
		assertTrue(app.shown("Not defined yet."));

		// edit level 1: place a shape at col 3 row 3, turn it into a rect, shrink it to medium
		app.select("Level 1");
		app.tapUntil("game editor", 288, 36, () -> app.scene() instanceof EditorGameScene);
		// Child 3 of the editor scene is the top frame, whose children 2, 3 and 4 are the size,
		// shape and mode toggles; child 2 of the scene holds the board tiles.
		Entity top = AppDriver.child(app.scene(), 3);
		FrameButton size = (FrameButton) AppDriver.child(top, 2);
		FrameButton shape = (FrameButton) AppDriver.child(top, 3);
		FrameButton mode = (FrameButton) AppDriver.child(top, 4);
		// Tiles are stored row by row, five per row, so index 2*5+2 is column 3, row 3 counted
		// from 1. That cell's centre is camera 240,400, since cellX(3)=96*2+48=240 and
		// cellY(3)=160+192+48=400.
		AnimatedSprite tile = (AnimatedSprite) AppDriver.child(AppDriver.child(app.scene(), 2), 2 * 5 + 2);
		app.tapUntil("shape placed", 240, 400, tile::isVisible);
		// The placed shape starts at tile index 0. A tap in shape mode steps it to 1, and a tap in
		// size mode then adds 5, giving 6.
		assertEquals(0, tile.getCurrentTileIndex());
		// Each toggle reports its mode through isState, so the taps repeat until it flips.
		app.tapUntil("shape mode", 192, 36, shape::isState);
		app.tap(240, 400);
		assertEquals(1, tile.getCurrentTileIndex());
		app.tapUntil("size mode", 96, 36, size::isState);
		app.tap(240, 400);
		assertEquals(1 + 5, tile.getCurrentTileIndex());

		// test mode: a medium shape takes two touches to blast; they become the solution
		app.tapUntil("test mode", 384, 36, () -> !mode.isState());
		// The first touch leaves the medium shape standing and shows the touch counter; the second
		// one blasts it, and both are recorded as the solution.
		app.tapUntil("first touch", 240, 400, () -> AppDriver.findText(app.scene(), "1 touch") != null);
		app.tap(240, 400);
		AppDriver.waitFor("solution", () -> AppDriver.findText(app.scene(), "Solved with 2 touches") != null);

		// leaving the level list saves the pack
		app.tapUntil("level list", 58, 684, () -> app.scene() instanceof EditorLevelScene);
		assertTrue(app.shown("Items: 1 / Touches: 2"));
		app.tapUntil("pack list", 58, 684, () -> app.scene() instanceof EditorMainScene);
		String xml = stored();
		assertTrue(xml.contains("label=\"Level 1\""));
		assertFalse(xml.contains("Spare"));
		assertTrue(xml.contains("shape=\"RECT\" size=\"MEDIUM\""));
		// Splitting on the item prefix gives one more part than there are matches, so 3 parts mean
		// two solution items at col 3, row 3.
		assertEquals("two solution touches", 3, xml.split("<item col=\"3\" row=\"3\" time=").length);

		// rename the pack
		app.select("Blast Pack");
		// 336,36 opens the pack rename dialog, which reuses the new-pack layout and its enabling
		// rule.
		dialog = openDialog(336, 36);
		setText(dialog, R.id.newpack_text_name, "");
		assertFalse(dialog.findViewById(R.id.newpack_button_ok).isEnabled());
		setText(dialog, R.id.newpack_text_name, "Chain Pack");
		dialog.findViewById(R.id.newpack_button_ok).performClick();
		assertTrue(app.shown("Chain Pack"));
		assertFalse(app.shown("Blast Pack"));
		xml = stored();
		assertTrue(xml.contains("label=\"Chain Pack\""));
		// Renaming keeps the pack's levels in the stored file.
		assertTrue(xml.contains("label=\"Level 1\""));

		// the puzzle list offers it after the shipped packs; its level plays solved with two touches
		app.tapUntil("main menu", 58, 684, () -> app.scene() instanceof MainMenuScene);
		app.tapUntil("game modes", 240, 300, () -> app.scene() instanceof GameModeScene);
		app.tapUntil("pack list", 240, 300, () -> app.scene() instanceof PuzzleLevelPackMenuScene);
		// openRow drags the list until the row is on screen, because custom packs are listed after
		// the shipped ones.
		app.openRow("Chain Pack");
		app.openRow("Level 1");
		assertTrue(app.scene() instanceof PuzzleGameScene);
		// In the puzzle game the counter reads TOUCHES n; two touches solve the medium rect, as
		// recorded in test mode.
		app.tapUntil("first touch", 240, 400, () -> AppDriver.findText(app.scene(), "TOUCHES 1") != null);
		app.tap(240, 400);
		AppDriver.waitFor("solved", () -> AppDriver.findText(app.scene(), "PUZZLE SOLVED") != null);
	}

	@Test
	public void packMadeWithoutAccountIsOwned() throws Exception {
		// No account is added here, yet the pack must still be shown as owned by this user.
		AppDriver.waitFor("main menu", () -> app.scene() instanceof MainMenuScene);
		app.tapUntil("editor", 240, 496, () -> app.scene() instanceof EditorMainScene);
		Dialog dialog = openDialog(144, 36);
		setText(dialog, R.id.newpack_text_name, "Own Pack");
		setText(dialog, R.id.newpack_text_author, "Tester");
		dialog.findViewById(R.id.newpack_button_ok).performClick();
		assertTrue(stored().contains("label=\"Own Pack\""));
		app.select("Own Pack");
		assertTrue(app.shown("You own this pack."));
	}

	/** Taps an editor button until it opens a new dialog. */
	private Dialog openDialog(float x, float y) {
		// Keeps the latest dialog so that a new one is detected by identity, not merely by some
		// dialog being open.
		Dialog before = ShadowDialog.getLatestDialog();
		app.tapUntil("dialog", x, y, () -> ShadowDialog.getLatestDialog() != before);
		return ShadowDialog.getLatestDialog();
	}

	private static void setText(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	/** The text of the only custom pack in internal storage. */
	private String stored() throws Exception {
		// Custom packs are files whose names start with puzzle. The first one found is read whole,
		// because \A as delimiter makes next() return the entire stream.
		for (String name : app.activity.fileList()) {
			if (name.startsWith("puzzle")) {
				try (InputStream in = app.activity.openFileInput(name); Scanner s = new Scanner(in).useDelimiter("\\A")) {
					return s.next();
				}
			}
		}
		// fail throws, so the return is never reached; it is there only because the method must
		// return a value.
		fail("no pack stored");
		return null;
	}
}
