/*
 * Tests sharing a custom pack out of the editor and reading it back with ImportActivity, and the
 * rejection of a file that is not a pack. The first test saves a one-level pack through the
 * model's storage and shares it. It then deletes the pack through the dialog and imports the
 * shared file again. The second test feeds ImportActivity a plain text file. tearDown shuts down
 * only the activities the test actually created.
 */
package de.dorvedor.gb2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import de.dorvedor.gb2.model2.MBoardItem;
import de.dorvedor.gb2.model2.MLevel;
import de.dorvedor.gb2.model2.MLevelDescriptor;
import de.dorvedor.gb2.model2.MLevelPackDescriptor;
import de.dorvedor.gb2.model2.MLevelPackStorage;
import de.dorvedor.gb2.model2.MSolutionItem;
import de.dorvedor.gb2.ui.scene.EditorMainScene;
import de.dorvedor.gb2.ui.scene.MainMenuScene;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Sharing a custom pack from the editor and opening the shared file with ImportActivity. */
@RunWith(RobolectricTestRunner.class)
public class ShareImportTest {

	/**
	 * Null until a test creates it, because the rejection test never starts GameActivity.
	 */
	private AppDriver app;
	private ActivityController<ImportActivity> importer;

	@After
	public void tearDown() {
		// Shuts the importer first, then the game activity, skipping each one the test did not
		// create.
		if (importer != null) {
			importer.pause().stop().destroy();
		}
		if (app != null) {
			app.destroy();
		}
	}

	@Test
	public void sharedPackImportsBackAfterItWasDeleted() throws Exception {
		app = new AppDriver();
		shadowOf(AccountManager.get(app.activity)).addAccount(new Account("share@example.com", "com.google"));
		AppDriver.waitFor("main menu", () -> app.scene() instanceof MainMenuScene);
		// a pack of one level, stored as the editor stores it
		MLevelPackStorage storage = app.activity.getModel().getLevelPackStorage();
		// Builds the pack in memory with one large upward triangle at col 2, row 4 and a one-touch
		// solution on that cell, then saves it the way the editor stores packs.
		MLevelPackDescriptor pack = storage.createLevelPack("Gift Pack", "Tester", "For you");
		MLevelDescriptor level = new MLevelDescriptor();
		level.Label = "Only";
		level.Level = new MLevel(pack, level);
		MBoardItem item = new MBoardItem();
		item.Col = 2;
		item.Row = 4;
		item.Shape = GB2.SHAPE_TRIANGLE_UP;
		item.Size = GB2.SIZE_LARGE;
		level.Level.BoardItems.add(item);
		level.Level.SolutionItems.add(new MSolutionItem(2, 4));
		pack.getLevels().add(level);
		// Count is set by hand to match the single level added above.
		pack.Count = 1;
		storage.saveLevelPack(pack);

		// share: a chooser for a mail with the pack file attached
		app.tapUntil("editor", 240, 496, () -> app.scene() instanceof EditorMainScene);
		app.select("Gift Pack");
		// 432,36 is the share button; taps repeat until an activity start is recorded.
		app.tapUntil("share", 432, 36, () -> shadowOf(app.activity).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// Only the first three bytes of the attached file are compared, and they must read GB2.
		assertEquals("GB2", new String(Arrays.copyOf(Files.readAllBytes(new File(shared.getPath()).toPath()), 3)));

		// delete it through the dialog: gone from the list and from storage
		Dialog before = ShadowDialog.getLatestDialog();
		// 48,36 opens the delete dialog for the selected pack.
		app.tapUntil("delete dialog", 48, 36, () -> ShadowDialog.getLatestDialog() != before);
		ShadowDialog.getLatestDialog().findViewById(R.id.deletepack_button_ok).performClick();
		assertFalse(app.shown("Gift Pack"));
		// Deleting also removes the pack's file from internal storage.
		assertFalse(Arrays.asList(app.activity.fileList()).contains(pack.getFilename()));

		// import the shared file; after a reload the editor lists the pack with its level again
		importer = Robolectric.buildActivity(ImportActivity.class, new Intent(Intent.ACTION_VIEW, shared)).setup();
		// ImportActivity takes the shared file's URI from an ACTION_VIEW intent and reports the
		// outcome in its header.
		assertEquals("Level Pack successfully imported.", text(importer.get(), R.id.textImportHeader));
		// The editor is left and reopened so that its list is built again and picks up the
		// imported pack.
		app.tapUntil("main menu", 58, 684, () -> app.scene() instanceof MainMenuScene);
		app.tapUntil("editor", 240, 496, () -> app.scene() instanceof EditorMainScene);
		assertTrue(app.shown("Gift Pack"));
		assertTrue(app.shown("Contains 1 level."));
		assertTrue(app.shown("You own this pack."));
		// Uses the storage object fetched before the deletion, and loads the pack completely to
		// reach its level and items.
		MLevelPackDescriptor imported = storage.getCustomLevelPacks(false).get(0);
		MLevel only = storage.loadComplete(imported).getLevels().get(0).Level;
		assertEquals(1, only.BoardItems.size());
		assertEquals(3, only.BoardItems.get(0).Shape);
		assertEquals(1, only.SolutionItems.size());
	}

	@Test
	public void fileThatIsNotAPackIsRejected() throws Exception {
		// A file in the app cache whose content is plain text; the import must refuse it.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		Files.write(file.toPath(), "PNG, not a level pack".getBytes());
		importer = Robolectric.buildActivity(ImportActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup();
		assertEquals("This file isn't a level pack.", text(importer.get(), R.id.textImportFooter));
		// A rejected import writes nothing to internal storage.
		assertEquals(0, importer.get().fileList().length);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
