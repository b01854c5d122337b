/*
 * Checks how level scores are stored and how arcade levels are chosen. Each test builds its own
 * storage on the Robolectric application and calls update() before using it. The first test
 * records scores for the first two levels of the first pack. The second test writes a one-level
 * pack file into app storage before the storage is built.
 */
package de.dorvedor.gb2.model2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Level scores kept and the arcade selection over the loaded packs. */
@RunWith(RobolectricTestRunner.class)
public class MLevelPackStorageTest {

	@Test
	public void replayKeepsBestScoreAndProgress() {
		MLevelPackStorage storage = new MLevelPackStorage(RuntimeEnvironment.getApplication());
		storage.update();
		// loadContent returns the pack with its levels filled in, and this test needs at least two
		// of them.
		MLevelPackDescriptor pack = storage.loadContent(storage.getLevelPacks().get(0));
		List<MLevelDescriptor> levels = pack.getLevels();
		storage.setScore(pack, levels.get(0), 50);
		storage.setScore(pack, levels.get(1), 30);

		// A lower replay (40 against 50) leaves the stored 50, so the pack total is still 50 + 30
		// = 80.
		storage.setScore(pack, levels.get(0), 40);
		assertEquals(50, storage.getScore(pack, levels.get(0)));
		assertEquals(80, storage.getScore(pack));

		// Beating the old score replaces it: the total becomes 70 + 30 = 100. Replaying a level
		// does not count it twice, so two levels are played.
		storage.setScore(pack, levels.get(0), 70);
		assertEquals(70, storage.getScore(pack, levels.get(0)));
		assertEquals(100, storage.getScore(pack));
		assertEquals(2, storage.getPlayedLevels(pack));
	}

	@Test
	public void arcadeSkipsPackWithTooFewLevels() throws Exception {
		try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("puzzle-small.xml", 0)) {
			// The pack is flagged for arcade but holds a single level.
			out.write(("<levelpack id=\"small\" label=\"Small\" desc=\"\" author=\"A\" authorid=\"\" state=\"FREE\""
					+ " type=\"CUSTOM\" arcarde=\"YES\" count=\"1\"><level label=\"L\"><board col=\"5\" row=\"5\">"
					+ "<item col=\"1\" row=\"1\" shape=\"RECT\" size=\"SMALL\" /></board><solution /></level></levelpack>").getBytes());
		}
		MLevelPackStorage storage = new MLevelPackStorage(RuntimeEnvironment.getApplication());
		storage.update();

		// Fifty levels are requested. A non-empty result shows other packs supplied them, and none
		// may come from "small".
		List<MLevel> levels = storage.getArcardeLevels(50);
		assertFalse(levels.isEmpty());
		for (MLevel level : levels) {
			assertNotEquals("small", level.getPackDescriptor().Id);
		}
	}
}
