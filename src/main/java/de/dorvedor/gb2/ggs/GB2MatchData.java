/*
 * Holds the shared state of a two-player turn-based match and converts it to and from the byte
 * payload stored with the match. The constructor builds a fixed turn schedule in _turns, and
 * _currentTurnIndex points into it; callers read the current turn, register the local player for
 * that turn's slot, and advance the index. toByteArray writes levels, the two player records and
 * the turn index as JSON encoded in UTF-16, and fromByteArray reads the same keys back into a
 * fresh object. The nested TurnData and PlayerData types carry one schedule step and one player's
 * tally.
 */
package de.dorvedor.gb2.ggs;

import com.google.android.gms.games.Player;

import de.dorvedor.gb2.model2.MLevel;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GB2MatchData {

	/**
	 * Slot numbers used both for the _player array and for TurnData.PlayerIndex; 0 and 1 match the
	 * "p1" and "p2" keys in the serialized form.
	 */
	private final int PLAYER1_INDEX = 0;
	private final int PLAYER2_INDEX = 1;

	/**
	 * The schedule has 21 steps: levels 0 to 9 are each played by both players, and the player who
	 * starts alternates (level 0 starts with slot 0, level 1 with slot 1, and so on). ShowResult
	 * is set on the second play of each level, IsFirst only on step 0 and IsLast only on step 19.
	 */
	public GB2MatchData(List<MLevel> data) {
		_levels = data;
		_player = new PlayerData[2];
		_turns = new ArrayList<>();
		// <Turm index> <Level index> <Player index> <showResult> <isFirst> <isLast>
		_turns.add(new TurnData(1,0,PLAYER1_INDEX,false,true,false)); //01
		_turns.add(new TurnData(1,0,PLAYER2_INDEX,true,false,false));
		_turns.add(new TurnData(2,1,PLAYER2_INDEX,false,false,false)); //02
		_turns.add(new TurnData(2,1,PLAYER1_INDEX,true,false,false));
		_turns.add(new TurnData(3,2,PLAYER1_INDEX,false,false,false)); //03
		_turns.add(new TurnData(3,2,PLAYER2_INDEX,true,false,false));
		_turns.add(new TurnData(4,3,PLAYER2_INDEX,false,false,false)); //04
		_turns.add(new TurnData(4,3,PLAYER1_INDEX,true,false,false));
		_turns.add(new TurnData(5,4,PLAYER1_INDEX,false,false,false)); //05
		_turns.add(new TurnData(5,4,PLAYER2_INDEX,true,false,false));
		_turns.add(new TurnData(6,5,PLAYER2_INDEX,false,false,false)); //06
		_turns.add(new TurnData(6,5,PLAYER1_INDEX,true,false,false));
		_turns.add(new TurnData(7,6,PLAYER1_INDEX,false,false,false)); //07
		_turns.add(new TurnData(7,6,PLAYER2_INDEX,true,false,false));
		_turns.add(new TurnData(8,7,PLAYER2_INDEX,false,false,false)); //08
		_turns.add(new TurnData(8,7,PLAYER1_INDEX,true,false,false));
		_turns.add(new TurnData(9,8,PLAYER1_INDEX,false,false,false)); //09
		_turns.add(new TurnData(9,8,PLAYER2_INDEX,true,false,false));
		_turns.add(new TurnData(10,9,PLAYER2_INDEX,false,false,false)); //10
		_turns.add(new TurnData(10,9,PLAYER1_INDEX,true,false,true));
		// Step 20 has level -1, so it refers to no level; it only shows the result, for slot 1.
		_turns.add(new TurnData(11,-1,PLAYER2_INDEX,true,false,false)); //11
		// Finish on show final Result
		_currentTurnIndex = 0;
	}

	/**
	 * Starts with an empty level list, so that fromByteArray can append the decoded levels to it.
	 */
	private GB2MatchData() {
		this(new ArrayList<MLevel>());
	}

	/**
	 * Only ever set to true; once set, no method resets it.
	 */
	private boolean _showFinalResult;
	public void setShowFinalResult() {
		_showFinalResult = true; 
	}
	
	public boolean isShowFinalResult() {
		return _showFinalResult;
	}

	private int _currentTurnIndex;
	private List<TurnData> _turns;

	public TurnData getCurrentTurn() {
		return _turns.get(_currentTurnIndex);
	}

	/**
	 * Returns null when the current step is the last one, for example at index 20 of the 21 steps.
	 */
	public TurnData getNextTurn() {
		return _currentTurnIndex < _turns.size() - 1 ? _turns.get(_currentTurnIndex + 1) : null;
	}

	/**
	 * No bounds check here: advancing past index 20 makes getCurrentTurn throw
	 * IndexOutOfBoundsException.
	 */
	public void incrementTurn() {
		_currentTurnIndex++;
	}
	
	private PlayerData[] _player;

	public PlayerData[] getPlayer() {
		return _player;
	}

	/**
	 * Fills the slot of the current step's player only once; a slot already filled, for example by
	 * fromByteArray, keeps its name, touches and score. Index is left at its default of 0.
	 */
	public void setCurrentPlayer(Player player,String participantId) {
		TurnData td = getCurrentTurn();
		if (_player[td.PlayerIndex] == null) {
			PlayerData pd = new PlayerData();
			pd.Name = player.getDisplayName();
			pd.Id = participantId;
			pd.Score = 0;
			pd.Touches = 0;
			_player[td.PlayerIndex] = pd;
		}
	}

	private List<MLevel> _levels;

	public List<MLevel> getLevels() {
		return _levels;
	}

	final private static String VERSION = "1";

	/**
	 * Reads the keys written by toByteArray. If a parse fails, the stack trace is printed and the
	 * object is returned only partly filled, with any remaining fields left at their constructor
	 * defaults.
	 */
	static public GB2MatchData fromByteArray(byte[] data) {
		GB2MatchData obj = new GB2MatchData();
		try {
			String text = new String(data, "UTF-16");
			JSONObject json = new JSONObject(text);
			if (json.has("le.size")) {
				int size = json.getInt("le.size");
				for (int i = 0; i < size; i++) {
					JSONObject jsonLevel = json.getJSONObject("le" + i);
					obj._levels.add(MLevel.fromJSONObject(jsonLevel));
				}
			}
			if (json.has("p1")) {
				JSONObject jsonPlayer = json.getJSONObject("p1");
				obj._player[0] = PlayerData.fromJSONObject(jsonPlayer);
			}
			if (json.has("p2")) {
				JSONObject jsonPlayer = json.getJSONObject("p2");
				obj._player[1] = PlayerData.fromJSONObject(jsonPlayer);
			}
			// "turn.index" is required; a missing key or a value outside 0..20 raises
			// JSONException, and the index then stays at 0.
			int turnIndex = json.getInt("turn.index");
			if (turnIndex < 0 || turnIndex >= obj._turns.size()) {
				throw new JSONException("turn.index out of range: " + turnIndex);
			}
			obj._currentTurnIndex = turnIndex;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * The payload stores only levels, players and the turn index. The schedule is not written,
	 * because every instance rebuilds the same schedule in its constructor. A null player slot
	 * writes no key.
	 */
	static public byte[] toByteArray(GB2MatchData obj) {

		JSONObject json = new JSONObject();

		try {
			json.put("le.size", obj._levels.size());
			for (int i = 0; i < obj._levels.size(); i++) {
				json.put("le" + i, MLevel.toJSONObject(obj._levels.get(i)));
			}
			if (obj._player[0] != null)
				json.put("p1", PlayerData.toJSONObject(obj._player[0]));
			if (obj._player[1] != null)
				json.put("p2", PlayerData.toJSONObject(obj._player[1]));
			json.put("turn.index", obj._currentTurnIndex);
			json.put("data.version", VERSION);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// "Ein Zeichen hat in UTF16 immer 2 byte"
		// Be warn
		// 126 -> ~ -> 0x7E
		// 10 -> \n -> 0x0A
		// Das führt dazu dass wenn das zweite Byte des Zeichens gleich ist zu
		// einem zweiten Zeichen,
		// fälschlicherweise ein anders Zeichen.
		return json.toString().getBytes(Charset.forName("UTF-16"));
	}

	public static class TurnData {
		public TurnData(int turnIndex, int levelindex, int playerIndex, boolean showResult,
				boolean isFirst, boolean isLast) {
			TurnIndex = turnIndex;
			LevelIndex = levelindex;
			PlayerIndex = playerIndex;
			ShowResult = showResult;
			IsFirst = isFirst;
			IsLast = isLast;
		}

		public int TurnIndex;
		public int LevelIndex;
		public int PlayerIndex;
		public boolean ShowResult;
		public boolean IsFirst;
		public boolean IsLast;
	}

	/**
	 * Per-player tally. The match result compares Touches first and Score second.
	 */
	public static class PlayerData {

		public String Name;
		public String Id;
		public int Touches;
		public int Index;
		public int Score;

		public static JSONObject toJSONObject(PlayerData data) {
			JSONObject json = new JSONObject();
			try {
				json.put("name", data.Name);
				json.put("id", data.Id);
				json.put("touches", data.Touches);
				json.put("index", data.Index);
				json.put("score", data.Score);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		/**
		 * A missing or mistyped key stops reading at that field; the fields after it keep their
		 * defaults, and the object is still returned.
		 */
		public static PlayerData fromJSONObject(JSONObject json) {
			PlayerData obj = new PlayerData();
			try {
				obj.Name = json.getString("name");
				obj.Id = json.getString("id");
				obj.Index = json.getInt("index");
				obj.Touches = json.getInt("touches");
				obj.Score = json.getInt("score");
			} catch (JSONException e) {

			}
			return obj;
		}
	}
}
