/*
 * Keeps the player's sound settings, free-hint count and per-mode high scores in
 * SharedPreferences. It also holds an in-memory copy of each value, which init fills at
 * construction and every setter updates after writing. The getters read only these cached fields,
 * and the preferences are read again only by updateDailyFreeHints. setScore stores a better local
 * score and then hands off to submitScore. When the user is signed out it first drives a Google
 * Play Games sign-in, unless an earlier attempt failed, and submitScore posts to leaderboards and
 * achievements and reports the outcome to a ScoreObserver.
 */
package de.dorvedor.gb2.model2;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.format.DateUtils;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.Leaderboards.SubmitScoreResult;
import com.google.example.games.basegameutils.GameHelper;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.GameActivity;
import de.dorvedor.gb2.R;

public class MUserSettings {

    /**
     * Mode ids used as switch keys by setScore, submitScore and getHighscore. Any other value
     * makes setScore and getHighscore throw IllegalArgumentException, so the four values must stay
     * distinct.
     */
    public static final int MODE_PUZZLE = 0;
    public static final int MODE_ARCARDE = 1;
    public static final int MODE_TIMEBATTLE = 2;
    public static final int MODE_CUSTOM = 3;
    
    /**
     * Preference keys. Renaming one orphans the value stored under the old key, and init then
     * falls back to that value's default.
     */
    private static final String KEY_PLAY_MUSIC = "GB2.settings.music";
    private static final String KEY_PLAY_SOUND = "GB2.settings.sound";
    private static final String KEY_HIGHSCORE_ARCARDE = "GB2.settings.highscore_arcarde";
    private static final String KEY_HIGHSCORE_PUZZLE = "GB2.settings.highscore_puzzle";
    private static final String KEY_HIGHSCORE_TIMEBATTLE = "GB2.settings.highscore_timebattle";
    private static final String KEY_HIGHSCORE_CUSTOM = "GB2.settings.highscore_custom";
    private static final String KEY_REMAINING_FREE_HINTS = "GB2.settings.remaining_free_hints";
    private static final String KEY_LAST_TIME_DAILY_HINTS = "GB2.settings.last_time_daily_hints";

    /**
     * Used to reach the GameHelper, to swap its sign-in listener and to read leaderboard and
     * achievement ids from resources.
     */
    private GameActivity _context;
    private SharedPreferences _preferences; 
    private boolean _playMusic;
    private boolean _playSound;
    /**
     * Wall-clock milliseconds of the last daily hint grant, or 0 when no grant has been made yet.
     */
    private long _lastTimeAddDailyFreeHints;
    /**
     * Set after a failed sign-in so that later setScore calls submit without prompting again. It
     * is cleared on a successful sign-in or when the user is already signed in. It lives only in
     * memory, so a new instance prompts again.
     */
    private boolean _skipAutoSignIn;
    
    /**
     * Cached copies of the stored values, kept equal to preferences by writing preferences first
     * and the field second.
     */
    private int _remainingFreeHints;
    private int _highscoreArcarde;
    private int _highscorePuzzle;
    private int _highscoreTimeBattle;
    private int _highscoreCustom;


    /**
     * init runs here because every getter reads only the cached fields.
     */
    public MUserSettings(GameActivity context, SharedPreferences preferences) {
        _preferences = preferences;        
        _context = context;
        init();
    }
    
    /**
     * Grants the daily hints once more than a day has passed since the last grant. Returns the new
     * hint count, or 0 when nothing was granted, so callers can treat any positive result as
     * "hints were just added".
     */
    public int updateDailyFreeHints() {
        // Read again from preferences, so the stored stamp decides, not the value cached at
        // construction.
        _lastTimeAddDailyFreeHints = _preferences.getLong(KEY_LAST_TIME_DAILY_HINTS, 0);
        // Strictly more than DAY_IN_MILLIS must have passed, and with the default stamp 0 the
        // first call always grants. Example: a stamp 25 hours old passes, one 23 hours old does
        // not.
        if (_lastTimeAddDailyFreeHints + DateUtils.DAY_IN_MILLIS < System.currentTimeMillis()) {
            // The new stamp is committed before the hints change. Example for the cap below: 8
            // remaining plus a daily amount of 3 gives min(11, 10) = 10.
            _lastTimeAddDailyFreeHints = System.currentTimeMillis();
            Editor edt = _preferences.edit();
            edt.putLong(KEY_LAST_TIME_DAILY_HINTS, _lastTimeAddDailyFreeHints);
            edt.commit();
            
            // add free hints (don't overflow the limit)
            setRemainingFreeHints(Math.min(getRemainingFreeHints() + GB2.FREE_HINTS_PER_DAY, 10));
            
            GB2.logDebug("MUserSettings.updateDailyFreeHints()..update");
            return getRemainingFreeHints();
        } else {
            GB2.logDebug("MUserSettings.updateDailyFreeHints()..no action");
            return 0;
        }
    }

    public int getRemainingFreeHints() {
        GB2.logDebug("MUserSettings.getRemainingFreeHints().." + _remainingFreeHints);
        return _remainingFreeHints;
    }

    /**
     * Negative values are stored as 0. commit writes synchronously, and the cached field changes
     * only after that.
     */
    public void setRemainingFreeHints(int remainingFreeHints) {
        remainingFreeHints = (remainingFreeHints < 0) ? 0 : remainingFreeHints;
        Editor edt = _preferences.edit();
        edt.putInt(KEY_REMAINING_FREE_HINTS, remainingFreeHints);
        edt.commit();
        _remainingFreeHints = remainingFreeHints;
        GB2.logDebug("MUserSettings.setRemainingFreeHints(" + remainingFreeHints + ")");
    }

    public boolean isPlayMusic() {
        return _playMusic;
    }

    public boolean isPlaySound() {
        return _playSound;
    }

    /**
     * Writes only when the value differs from the cached one, so repeated calls with the same
     * value cost no disk write.
     */
    public void setPlayMusic(boolean playMusic) {
        if (playMusic != _playMusic) {
            Editor edt = _preferences.edit();
            edt.putBoolean(KEY_PLAY_MUSIC, playMusic);
            edt.commit();
            _playMusic = playMusic;
        }
    }

    /**
     * Same write-on-change rule as setPlayMusic.
     */
    public void setPlaySound(boolean playSound) {
        if (playSound != _playSound) {
            Editor edt = _preferences.edit();
            edt.putBoolean(KEY_PLAY_SOUND, playSound);
            edt.commit();
            _playSound = playSound;
        }
    }

    /**
     * Stores score as the mode's high score only when it is strictly greater than the current one.
     * It then submits the score to Google Play Games whether or not it is a new best.
     */
    public void setScore(final int mode, final int score, final MModel.ScoreObserver observer) {
        // persist new score
        Editor edt = _preferences.edit();
        // An unknown mode throws here, outside the try below, so the caller sees the exception and
        // nothing is submitted.
        switch(mode) {
            case MODE_PUZZLE:
                // An equal score is not stored again, but it is still submitted below.
                if (score > _highscorePuzzle) {
                    edt.putInt(KEY_HIGHSCORE_PUZZLE, score);
                    edt.commit();
                    _highscorePuzzle = score;
                }
                break;
            case MODE_ARCARDE:
                if (score > _highscoreArcarde) {
                    edt.putInt(KEY_HIGHSCORE_ARCARDE, score);
                    edt.commit();
                    _highscoreArcarde = score;
                }
                break;
                
                
            case MODE_TIMEBATTLE:
                if (score > _highscoreTimeBattle) {
                    edt.putInt(KEY_HIGHSCORE_TIMEBATTLE, score);
                    edt.commit();
                    _highscoreTimeBattle = score;
                }
                break;
            case MODE_CUSTOM:
                if (score > _highscoreCustom) {
                    edt.putInt(KEY_HIGHSCORE_CUSTOM, score);
                    edt.commit();
                    _highscoreCustom = score;
                }
                break;
            default:
                throw new IllegalArgumentException("unkown mode " + mode);
        }
            
        // communicate new highscore
        try {
            // Errors from sign-in or submission are caught below and only logged, never thrown to
            // the caller.
            final GameHelper gameHelper = _context.getGoogleGameHelper();
            if (!gameHelper.isSignedIn()) {
                // Each callback submits this score and then clears the listener, so a later
                // sign-in event does not resubmit it.
                _context.setGoogleGameHelperListener(new GameHelper.GameHelperListener() {

                    @Override
                    public void onSignInSucceeded() {
                        // retry with signed in user
                        _skipAutoSignIn = false;
                        submitScore(mode, score, observer);
                        _context.setGoogleGameHelperListener(null);
                    }

                    @Override
                    public void onSignInFailed() {
                        // retry with disabled google api
                        _skipAutoSignIn = true;
                        // submitScore finds the user signed out and reports STATUS_NOT_SIGNED_IN
                        // to the observer.
                        submitScore(mode, score, observer);
                        _context.setGoogleGameHelperListener(null);
                    }
                });
                
                // When the prompt is skipped, submitScore runs while signed out and reports
                // STATUS_NOT_SIGNED_IN to the observer.
                if (!_skipAutoSignIn) {
                    // The listener set above receives the result of this prompt.
                    gameHelper.beginUserInitiatedSignIn();
                } else {
                    submitScore(mode, score, observer);
                    _context.setGoogleGameHelperListener(null);
                }
            } else {
                // When already signed in, the skip flag is cleared so that a later signed-out call
                // prompts again.
                _skipAutoSignIn = false;
                submitScore(mode, score, observer);
            }
        } catch (Exception e) {
            GB2.logError("set score error", e);
        }
    }

    /**
     * Reports to the observer, which may be null: STATUS_SUCCESS_SCORE when accepted,
     * STATUS_SUCCESS_LOCAL_SCORE when rejected, STATUS_NOT_SIGNED_IN when not signed in. Only
     * arcade and time battle get the accepted or rejected callback. Puzzle is submitted without a
     * callback. Custom has no leaderboard and gets no callback.
     */
    private void submitScore(final int mode, final int score, final MModel.ScoreObserver observer) {
        // Any exception from the Games API or resources is logged only, and the observer then gets
        // no callback.
        try {
            final GameHelper gameHelper = _context.getGoogleGameHelper();
            if (gameHelper.isSignedIn()) {
                switch (mode) {
                    case MODE_PUZZLE:
                        // Fire-and-forget submission with no result callback, so the observer is
                        // never told about puzzle scores.
                        Games.Leaderboards.submitScore(gameHelper.getApiClient(),  _context.getResources().getString(
                            R.string.leaderboard_puzzle), score);                
                        break;
                    case MODE_ARCARDE:
                        Games.Leaderboards.submitScoreImmediate(gameHelper.getApiClient(),
                            _context.getResources().getString(R.string.leaderboard_arcarde), score).setResultCallback(new ResultCallback<SubmitScoreResult>() {
                            @Override
                            public void onResult(SubmitScoreResult res) {
                                // Any status other than STATUS_OK is reported as a score that
                                // stayed local.
                                if (res.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                                    if (observer != null)
                                        observer.onScoreSubmit(MModel.ScoreObserver.STATUS_SUCCESS_SCORE, null);
                                } else {
                                    if (observer != null)
                                        observer.onScoreSubmit(MModel.ScoreObserver.STATUS_SUCCESS_LOCAL_SCORE, null);
                                }
                            }
                        });
                            
                        // Thresholds are checked independently, so a score of 3500 unlocks the
                        // 1000, 2000 and 3000 achievements. Each arcade game at or above a
                        // threshold repeats its unlock call.
                        if(score >= 1000) {
                            Games.Achievements.unlock(gameHelper.getApiClient(), _context.getResources().getString(R.string.achievement_arcarde_1000));
                        }
                        if(score >= 2000) {
                            Games.Achievements.unlock(gameHelper.getApiClient(), _context.getResources().getString(R.string.achievement_arcarde_2000));    
                        }
                        if(score >= 3000) {
                            Games.Achievements.unlock(gameHelper.getApiClient(), _context.getResources().getString(R.string.achievement_arcarde_3000));
                        }
                        if(score >= 4000) {
                            Games.Achievements.unlock(gameHelper.getApiClient(), _context.getResources().getString(R.string.achievement_arcarde_4000));    
                        }
                        if(score >= 5000) {
                            Games.Achievements.unlock(gameHelper.getApiClient(), _context.getResources().getString(R.string.achievement_arcarde_5000));    
                        }
                            
                        break;
                        
                    case MODE_TIMEBATTLE: 
                        Games.Leaderboards.submitScoreImmediate(gameHelper.getApiClient(), _context.getResources().getString(R.string.leaderboard_time_battle), score).setResultCallback(new ResultCallback<SubmitScoreResult>() {
                            @Override
                            public void onResult(SubmitScoreResult res) {
                                if (res.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                                    if (observer != null)
                                        observer.onScoreSubmit(MModel.ScoreObserver.STATUS_SUCCESS_SCORE, null);
                                } else {
                                    if (observer != null)
                                        observer.onScoreSubmit(MModel.ScoreObserver.STATUS_SUCCESS_LOCAL_SCORE, null);
                                }
                            }
                        });
                        break;
                }
                
            } else {
                // user isn't signed in. don't submit score to game service
                GB2.logInfo("user isn't signed in. don't submit score to game service");
                if (observer != null)
                    observer.onScoreSubmit(MModel.ScoreObserver.STATUS_NOT_SIGNED_IN, null);
            }
        } catch (Exception e) {
            GB2.logError("set score error", e);
        }
    }
    
    /**
     * Returns the cached high score, which is 0 if none was ever stored; an unknown mode throws.
     */
    public int getHighscore(int mode) {
        switch(mode) {
            case MODE_PUZZLE:
                return _highscorePuzzle;
            case MODE_ARCARDE:
                return _highscoreArcarde;
            case MODE_TIMEBATTLE:
                return _highscoreTimeBattle;
            case MODE_CUSTOM:
                return _highscoreCustom;
            default:
                throw new IllegalArgumentException("unkown mode " + mode);
        }
    }
    
    /**
     * Loads every cached field with these defaults: GB2.FREE_HINTS hints, music and sound on, and
     * high scores of 0. The default stamp of 0 makes the first updateDailyFreeHints call grant
     * hints.
     */
    private void init() {
        _remainingFreeHints = _preferences.getInt(KEY_REMAINING_FREE_HINTS, GB2.FREE_HINTS);
        _lastTimeAddDailyFreeHints = _preferences.getLong(KEY_LAST_TIME_DAILY_HINTS, 0);
        GB2.logDebug("MUserSettings.init -> free hints =" + _remainingFreeHints + " time=" + _lastTimeAddDailyFreeHints);
        _playMusic = _preferences.getBoolean(KEY_PLAY_MUSIC, true);
        _playSound = _preferences.getBoolean(KEY_PLAY_SOUND, true);
        
        _highscorePuzzle = _preferences.getInt(KEY_HIGHSCORE_PUZZLE, 0);
        _highscoreArcarde = _preferences.getInt(KEY_HIGHSCORE_ARCARDE, 0);
        _highscoreTimeBattle = _preferences.getInt(KEY_HIGHSCORE_TIMEBATTLE, 0);
        _highscoreCustom = _preferences.getInt(KEY_HIGHSCORE_CUSTOM, 0);
    }
}
