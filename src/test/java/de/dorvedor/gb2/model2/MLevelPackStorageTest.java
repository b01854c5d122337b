package de.dorvedor.gb2.model2;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Level scores when a level is played again: the best one is kept and progress never goes back. */
@RunWith(RobolectricTestRunner.class)
public class MLevelPackStorageTest {

	@Test
	public void replayKeepsBestScoreAndProgress() {
		MLevelPackStorage storage = new MLevelPackStorage(RuntimeEnvironment.getApplication());
		storage.update();
		MLevelPackDescriptor pack = storage.loadContent(storage.getLevelPacks().get(0));
		List<MLevelDescriptor> levels = pack.getLevels();
		storage.setScore(pack, levels.get(0), 50);
		storage.setScore(pack, levels.get(1), 30);

		storage.setScore(pack, levels.get(0), 40);
		assertEquals(50, storage.getScore(pack, levels.get(0)));
		assertEquals(80, storage.getScore(pack));

		storage.setScore(pack, levels.get(0), 70);
		assertEquals(70, storage.getScore(pack, levels.get(0)));
		assertEquals(100, storage.getScore(pack));
		assertEquals(2, storage.getPlayedLevels(pack));
	}
}
