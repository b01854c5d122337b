/*
 * Checks the highscore kept for each mode and what an arcade score unlocks. Each test starts its
 * own AppDriver, which the @After method destroys, and reaches MUserSettings through the
 * activity's model. The first test submits time battle scores and compares the highscore both in
 * memory and in the GB2.SETTINGS shared preferences. The second test signs in with a device
 * account and checks arcade achievements and the leaderboard through the Games API client.
 */
package de.dorvedor.gb2.model2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import de.dorvedor.gb2.AppDriver;
import de.dorvedor.gb2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Highscores kept per mode, and the arcade achievements that a submitted score unlocks. */
@RunWith(RobolectricTestRunner.class)
public class MUserSettingsTest {

	/**
	 * Assigned inside each test rather than at construction, so an account can be added before the
	 * app starts.
	 */
	private AppDriver app;

	@After
	public void tearDown() {
		app.destroy();
	}

	@Test
	public void highscoreIsReplacedOnlyWhenBeaten() {
		app = new AppDriver();
		MUserSettings settings = app.activity.getModel().getUserSettings();
		// Each pair is a submitted score and the highscore expected afterwards: 400 after 500
		// keeps 500, and 600 replaces it.
		int[][] scoresAndHighscores = { { 500, 500 }, { 400, 500 }, { 600, 600 } };
		for (int[] step : scoresAndHighscores) {
			settings.setScore(MUserSettings.MODE_TIMEBATTLE, step[0], null);
			assertEquals(step[1], settings.getHighscore(MUserSettings.MODE_TIMEBATTLE));
			// Reads the stored value straight from preferences, defaulting to 0, to show it was
			// persisted and not only held in memory.
			assertEquals(step[1], app.activity.getSharedPreferences("GB2.SETTINGS", Context.MODE_PRIVATE).getInt("GB2.settings.highscore_timebattle", 0));
		}
	}

	@Test
	public void arcadeScoreUnlocksEachThousandAchievementUpToFiveThousand() {
		// The Google account has to exist before the AppDriver starts the app, or there is nothing
		// to sign in with.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("achiever@example.com", "com.google"));
		app = new AppDriver();
		// The achievement and leaderboard checks below use the helper's client and need it signed
		// in.
		AppDriver.waitFor("sign-in", () -> app.activity.getGoogleGameHelper().isSignedIn());
		MUserSettings settings = app.activity.getModel().getUserSettings();
		GoogleApiClient client = app.activity.getGoogleGameHelper().getApiClient();
		int[] achievements = { R.string.achievement_arcarde_1000, R.string.achievement_arcarde_2000, R.string.achievement_arcarde_3000,
				R.string.achievement_arcarde_4000, R.string.achievement_arcarde_5000 };

		settings.setScore(MUserSettings.MODE_ARCARDE, 2999, null);
		for (int i = 0; i < achievements.length; i++) {
			// 2999 passes the 1000 and 2000 thresholds but misses 3000 by one point, so only
			// indices 0 and 1 are unlocked.
			assertEquals("after 2999: " + (i + 1) * 1000, i < 2, Games.Achievements.isUnlocked(client, app.activity.getString(achievements[i])));
		}
		// 5000 meets every threshold, including 5000 exactly.
		settings.setScore(MUserSettings.MODE_ARCARDE, 5000, null);
		for (int achievement : achievements) {
			assertTrue(Games.Achievements.isUnlocked(client, app.activity.getString(achievement)));
		}
		// The leaderboard holds the last submitted arcade score, 5000.
		assertEquals(Long.valueOf(5000), Games.Leaderboards.getSubmittedScore(client, app.activity.getString(R.string.leaderboard_arcarde)));
	}
}
