/*
 * Plays turn-based matches between two accounts on one device through the app's Play Games menu,
 * with the test both driving and inspecting the Games API calls. The first test creates a match
 * and hands turns over both ways. The second stores matches at the last turn with preset totals
 * and checks the results the app sends. The third round-trips GB2MatchData through bytes. Helpers
 * sign accounts in and out, answer the picker and inbox results, and tap every shape until the
 * end-of-turn panel shows.
 */
package de.dorvedor.gb2.ggs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;

import de.dorvedor.gb2.AppDriver;
import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.model2.MBoardItem;
import de.dorvedor.gb2.model2.MLevel;
import de.dorvedor.gb2.model2.MSolutionItem;
import de.dorvedor.gb2.ui.EndOfTurnEntity;
import de.dorvedor.gb2.ui.board.Board;
import de.dorvedor.gb2.ui.scene.GameServiceScene;
import de.dorvedor.gb2.ui.scene.MainMenuScene;
import de.dorvedor.gb2.ui.scene.TurnBasedGameScene2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.text.Text;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The turn-based match between two players on this device, each signed in with their own account. */
@RunWith(RobolectricTestRunner.class)
public class TurnBasedMatchTest {

	// Menu rows of GameServiceScene (IconMenuButton: 96 px rows from y 160), bottom frame buttons.
	private static final float NEW_MATCH = 400, CHECK_GAMES = 496, SIGN_IN_OUT = 592;
	/**
	 * Bottom frame buttons: back at the left and next at the right, both at camera y 684.
	 */
	private static final float BACK_X = 34, NEXT_X = 446, BUTTON_Y = 684;

	/**
	 * Set by startSignedIn; tearDown skips it when a test never started the app.
	 */
	private AppDriver app;

	@After
	public void tearDown() {
		if (app != null) {
			app.destroy();
		}
	}

	@Test
	public void matchHandsOverBothWays() {
		startSignedIn("match.alice@example.com");
		// New match starts the player picker for a result. The test answers it with the second
		// player's id in the player_ plus account form.
		app.tapUntil("new match", 240, NEW_MATCH, () -> shadowOf(app.activity).peekNextStartedActivityForResult() != null);
		IntentForResult picker = shadowOf(app.activity).getNextStartedActivityForResult();
		assertEquals(GB2.RC_SELECT_PLAYERS, picker.requestCode);
		ArrayList<String> players = new ArrayList<>(Arrays.asList("player_match.bob@example.com"));
		shadowOf(app.activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("players", players));

		// Alice plays the first level of ten, then the turn passes to Bob.
		AppDriver.waitFor("match scene", () -> app.scene() instanceof TurnBasedGameScene2);
		// A match has ten levels, and the turn counter starts at 1.
		assertNotNull(AppDriver.findText(app.scene(), "TURN 1/10"));
		playLevel();
		assertNotNull(AppDriver.findText(app.scene(), "Retry last turn\nor hand over to next player."));
		app.tapUntil("hand over", NEXT_X, BUTTON_Y, () -> app.scene() instanceof GameServiceScene);
		// Gives the Check Games label time to animate; it must stay still, since no match waits
		// for Alice.
		AppDriver.pause(100);
		assertFalse(checkGamesMarked());

		// Bob plays level 1 and, as the schedule has it, level 2 at once, then hands back.
		switchAccount("match.bob@example.com");
		// With Bob signed in, the label animates once a match waits for his turn.
		AppDriver.waitFor("check games marked", this::checkGamesMarked);
		openFromInbox(null);
		assertNotNull(AppDriver.findText(app.scene(), "TURN 1/10"));
		playLevel();
		// Bob's schedule has him play two levels in a row. After level 1 the panel shows an
		// intermediate result, and next goes on to level 2 instead of handing over.
		assertNotNull(AppDriver.findText(app.scene(), "INTERMEDIATE RESULT"));
		app.tapUntil("next level", NEXT_X, BUTTON_Y, () -> !endOfTurn().isVisible());
		assertNotNull(AppDriver.findText(app.scene(), "TURN 2/10"));
		playLevel();
		app.tapUntil("hand over", NEXT_X, BUTTON_Y, () -> app.scene() instanceof GameServiceScene);

		// Alice finds her turn and plays level 2; both have played two turns.
		switchAccount("match.alice@example.com");
		AppDriver.waitFor("check games marked", this::checkGamesMarked);
		openFromInbox(null);
		assertNotNull(AppDriver.findText(app.scene(), "TURN 2/10"));
		playLevel();
		assertNotNull(AppDriver.findText(app.scene(), "INTERMEDIATE RESULT"));
		// The end panel lists Bob, so his results reached Alice through the match data.
		assertNotNull(AppDriver.findText(endOfTurn(), "match.bob"));
	}

	/**
	 * The player who takes the last turn sends the results: fewer touches win, equal touches go to
	 * the higher score, else a tie. The other player then sees the final result and finishes it.
	 */
	@Test
	public void lastTurnSendsResultsByTouchesThenScore() {
		startSignedIn("rule.alice@example.com");
		// Before her last turn (one touch, score 1 here): Alice's and Bob's touches and scores.
		String first = playLastTurn(2, 0, 4, 50);
		assertResults(first, ParticipantResult.MATCH_RESULT_WIN, 1, ParticipantResult.MATCH_RESULT_LOSS, 2);
		// 4+1=5 touches lose to Bob's 4 despite her higher score.
		assertResults(playLastTurn(4, 90, 4, 10), ParticipantResult.MATCH_RESULT_LOSS, 2, ParticipantResult.MATCH_RESULT_WIN, 1);
		// 3+1=4 touches tie Bob's 4, so score decides: 9+1=10 beats 9.
		assertResults(playLastTurn(3, 9, 4, 9), ParticipantResult.MATCH_RESULT_WIN, 1, ParticipantResult.MATCH_RESULT_LOSS, 2);
		// Touches tie at 4, and 8+1=9 loses to Bob's 10.
		assertResults(playLastTurn(3, 8, 4, 10), ParticipantResult.MATCH_RESULT_LOSS, 2, ParticipantResult.MATCH_RESULT_WIN, 1);
		// Touches 4 and 4 and scores 9 and 9 give a tie, with both placed 1.
		assertResults(playLastTurn(3, 8, 4, 9), ParticipantResult.MATCH_RESULT_TIE, 1, ParticipantResult.MATCH_RESULT_TIE, 1);

		switchAccount("rule.bob@example.com");
		// Bob opens the first match, which Alice won.
		openFromInbox(first);
		AppDriver.waitFor("final result", () -> AppDriver.findText(app.scene(), "You have lost.\nBetter luck next time.") != null);
		assertNotNull(AppDriver.findText(app.scene(), "FINAL RESULT"));
		app.tapUntil("finished", BACK_X, BUTTON_Y, () -> app.scene() instanceof GameServiceScene);
		// Finishing removes the match from Bob's my-turn list.
		assertFalse(myMatches().stream().anyMatch(m -> m.getMatchId().equals(first)));
	}

	@Test
	public void matchDataRoundTripsThroughBytes() {
		// Two levels with different shapes and sizes, a timed solution on the second, only player
		// slot 1 set, and two turn increments; the copy must match all of these.
		GB2MatchData data = new GB2MatchData(Arrays.asList(level(2, 3, GB2.SIZE_VERY_SMALL, GB2.SHAPE_TRIANGLE_DOWN), level(5, 4, GB2.SIZE_MEDIUM, GB2.SHAPE_RECT)));
		MSolutionItem solution = new MSolutionItem(5, 4);
		solution.TimeOffset = 1500;
		data.getLevels().get(1).SolutionItems.add(solution);
		data.getPlayer()[1] = player("bob", "p_2", 7, 3, 120);
		data.incrementTurn();
		data.incrementTurn();

		GB2MatchData copy = GB2MatchData.fromByteArray(GB2MatchData.toByteArray(data));
		assertEquals(MLevel.toJSONObject(data.getLevels().get(0)).toString(), MLevel.toJSONObject(copy.getLevels().get(0)).toString());
		assertEquals(MLevel.toJSONObject(data.getLevels().get(1)).toString(), MLevel.toJSONObject(copy.getLevels().get(1)).toString());
		// An unset player slot stays null after the round trip.
		assertNull(copy.getPlayer()[0]);
		GB2MatchData.PlayerData bob = copy.getPlayer()[1];
		assertEquals(Arrays.asList("bob", "p_2", 7, 3, 120), Arrays.asList(bob.Name, bob.Id, bob.Touches, bob.Index, bob.Score));
		// The current turn after two increments must come back as turn index 2 and player index 1.
		assertEquals(2, copy.getCurrentTurn().TurnIndex);
		assertEquals(1, copy.getCurrentTurn().PlayerIndex);
	}

	// ---- the app as a player uses it ----

	/** Starts the app, opens the Play Games menu and signs in with the account. */
	private void startSignedIn(String account) {
		app = new AppDriver();
		AppDriver.waitFor("main menu", () -> app.scene() instanceof MainMenuScene);
		// 240,400 opens the Play Games menu from the main menu.
		app.tapUntil("play games menu", 240, 400, () -> app.scene() instanceof GameServiceScene);
		signIn(account);
	}

	/** The other player takes the device: sign out, the device now lists their account, sign in. */
	private void switchAccount(String account) {
		// Taps the sign-in/out row until it reads Sign in again.
		app.tapUntil("signed out", 240, SIGN_IN_OUT, () -> AppDriver.findText(app.scene(), "Sign in") != null);
		// Removing all accounts leaves only the next player's account for the sign-in that
		// follows.
		shadowOf(AccountManager.get(app.activity)).removeAllAccounts();
		signIn(account);
	}

	private void signIn(String account) {
		shadowOf(AccountManager.get(app.activity)).addAccount(new Account(account, "com.google"));
		// The part before @ is the name the menu shows once signed in.
		String name = account.substring(0, account.indexOf('@'));
		app.tapUntil("signed in", 240, SIGN_IN_OUT, () -> AppDriver.findText(app.scene(), name) != null);
	}

	/** CHECK GAMES opens the inbox; the player picks the match (the first one waiting if null). */
	private void openFromInbox(String matchId) {
		// The inbox is started for a result. The test answers it with a match from the signed-in
		// player's my-turn list, taking the first one when matchId is null.
		app.tapUntil("inbox", 240, CHECK_GAMES, () -> shadowOf(app.activity).peekNextStartedActivityForResult() != null);
		IntentForResult inbox = shadowOf(app.activity).getNextStartedActivityForResult();
		assertEquals(GB2.RC_LOOK_AT_MATCHES, inbox.requestCode);
		TurnBasedMatch match = myMatches().stream()
				.filter(m -> matchId == null || m.getMatchId().equals(matchId)).findFirst().get();
		shadowOf(app.activity).receiveResult(inbox.intent, Activity.RESULT_OK, new Intent().putExtra("turn_based_match", match));
		AppDriver.waitFor("match scene", () -> app.scene() instanceof TurnBasedGameScene2);
	}

	/** Touches every shape on the board until the level ends and its result shows. */
	private void playLevel() {
		// Board child 1 holds the shape entities. Their positions are relative to the board, so 48
		// reaches a cell centre and 160 more the board's top, as in AppDriver.cellY.
		AppDriver.waitFor("board", () -> board().isVisible());
		Entity items = (Entity) board().getChild(1);
		// Taps every shape again until the end-of-turn panel shows, because larger shapes need
		// more than one touch.
		while (!endOfTurn().isVisible()) {
			for (int i = 0; i < items.getChildCount(); i++) {
				IEntity item = items.getChild(i);
				app.tap(item.getX() + 48, item.getY() + 160 + 48);
			}
			AppDriver.pause(200);
		}
	}

	private boolean checkGamesMarked() {
		Text label = AppDriver.findText(app.scene(), "CHECK GAMES");
		// The label counts as marked when its scale changes within 300 ms, that is, while it is
		// animating.
		float scale = label.getScale();
		AppDriver.pause(300);
		return label.getScale() != scale;
	}

	private Board board() {
		return (Board) app.child(Board.class);
	}

	private EndOfTurnEntity endOfTurn() {
		return (EndOfTurnEntity) app.child(EndOfTurnEntity.class);
	}

	// ---- the match store of the service ----

	private GoogleApiClient client() {
		return app.activity.getGoogleGameHelper().getApiClient();
	}

	/** The signed-in player's matches that wait for their turn. */
	private List<TurnBasedMatch> myMatches() {
		List<TurnBasedMatch> found = new ArrayList<>();
		// The result callback fills the list. waitFor with a true condition idles the main looper
		// once, so callbacks posted there run before the list is returned.
		Games.TurnBasedMultiplayer.loadMatchesByStatus(client(), new int[] {TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN}).setResultCallback(result -> {
			for (int i = 0; i < result.getMatches().getMyTurnMatches().getCount(); i++) {
				found.add(result.getMatches().getMyTurnMatches().get(i));
			}
		});
		AppDriver.waitFor("matches", () -> true);
		return found;
	}

	/**
	 * Participant ids of the last created match, read back by assertResults.
	 */
	private String aliceId, bobId;

	/**
	 * Stores a match at Alice's last turn (entry 19 of the schedule), each level one shape that a
	 * touch blasts; Alice opens it, plays the level, sends the turn and goes back to the menu.
	 */
	private String playLastTurn(int aliceTouches, int aliceScore, int bobTouches, int bobScore) {
		// A one-element array, so that the callback lambda can store the created match.
		TurnBasedMatch[] created = new TurnBasedMatch[1];
		ArrayList<String> bob = new ArrayList<>(Arrays.asList("player_rule.bob@example.com"));
		Games.TurnBasedMultiplayer.createMatch(client(), TurnBasedMatchConfig.builder().addInvitedPlayers(bob).build())
				.setResultCallback(result -> created[0] = result.getMatch());
		AppDriver.waitFor("match created", () -> created[0] != null);
		String matchId = created[0].getMatchId();
		// Alice's participant id comes from the signed-in player id, and Bob's from the invited
		// id.
		aliceId = created[0].getParticipantId(Games.Players.getCurrentPlayerId(client()));
		bobId = created[0].getParticipantId(bob.get(0));

		List<MLevel> levels = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			// Ten levels, each a single large circle at col 1, row 1.
			levels.add(level(1, 1, GB2.SIZE_LARGE, GB2.SHAPE_CIRCLE));
		}
		GB2MatchData data = new GB2MatchData(levels);
		data.getPlayer()[0] = player("rule.alice", aliceId, aliceTouches, 9, aliceScore);
		data.getPlayer()[1] = player("rule.bob", bobId, bobTouches, 10, bobScore);
		// Nineteen increments move the turn to entry 19, Alice's last turn in the schedule.
		for (int i = 0; i < 19; i++) {
			data.incrementTurn();
		}
		// Stores the data with Alice as the next participant, so the match lands in her my-turn
		// list.
		Games.TurnBasedMultiplayer.takeTurn(client(), matchId, GB2MatchData.toByteArray(data), aliceId);

		openFromInbox(matchId);
		playLevel();
		assertNotNull(AppDriver.findText(app.scene(), "Retry last turn\nor submit your final turn."));
		// Next on the final turn submits it; taps repeat until the service holds results for the
		// match.
		app.tapUntil("last turn sent", NEXT_X, BUTTON_Y, () -> Games.TurnBasedMultiplayer.getResults(matchId) != null);
		app.tapUntil("back to menu", BACK_X, BUTTON_Y, () -> app.scene() instanceof GameServiceScene);
		return matchId;
	}

	private void assertResults(String matchId, int alice, int alicePlacing, int bob, int bobPlacing) {
		List<ParticipantResult> results = Games.TurnBasedMultiplayer.getResults(matchId);
		// Alice's result comes first and Bob's second, each with its id, outcome and placing.
		assertEquals(2, results.size());
		assertEquals(Arrays.asList(aliceId, alice, alicePlacing, bobId, bob, bobPlacing),
				Arrays.asList(results.get(0).getParticipantId(), results.get(0).getResult(), results.get(0).getPlacing(),
						results.get(1).getParticipantId(), results.get(1).getResult(), results.get(1).getPlacing()));
	}

	private static MLevel level(int col, int row, int size, int shape) {
		MBoardItem item = new MBoardItem();
		item.Col = col;
		item.Row = row;
		item.Size = size;
		item.Shape = shape;
		// Null pack and descriptor, because the level is only used inside match data.
		MLevel level = new MLevel(null, null);
		level.BoardItems.add(item);
		return level;
	}

	private static GB2MatchData.PlayerData player(String name, String id, int touches, int index, int score) {
		GB2MatchData.PlayerData player = new GB2MatchData.PlayerData();
		player.Name = name;
		player.Id = id;
		player.Touches = touches;
		player.Index = index;
		player.Score = score;
		return player;
	}
}
