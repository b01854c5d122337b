/*
 * Builds the game model's two parts from one game activity and hands them out: a level pack
 * storage over that context, and user settings backed by the "GB2.SETTINGS" preferences.
 * ScoreObserver turns a score submission status code into a message for the player; a subclass
 * only supplies onSubmitted, because onScoreSubmit is final and picks the text.
 */
package de.dorvedor.gb2.model2;

import android.content.Context;

import de.dorvedor.gb2.GameActivity;

public class MModel {

    // ###########################################################
    // ### Public Types
    // ###########################################################

    public static abstract class ScoreObserver {
        /** score submitted. */
        public static final int STATUS_SUCCESS_SCORE = 1;
        /** score stored locally. */
        public static final int STATUS_SUCCESS_LOCAL_SCORE = 2;
        /** score not signed in. */
        public static final int STATUS_NOT_SIGNED_IN = 3;
        /**
         * Receives the text chosen by onScoreSubmit; this is the only method a subclass
         * implements.
         */
        protected abstract void onSubmitted(String message);

        /**
         * The exception argument is never read. Any code other than the three constants, such as 0
         * or a negative value, falls to the network error text; for example, statusCode 3 gives
         * the local-storage text plus the sign-in hint.
         */
        public final void onScoreSubmit(int statusCode, Exception e) {
            switch (statusCode) {
                case STATUS_SUCCESS_SCORE:
                    onSubmitted("Score submitted.");
                    break;
                case STATUS_SUCCESS_LOCAL_SCORE:
                    onSubmitted("Score stored locally.");
                    break;
                case STATUS_NOT_SIGNED_IN:
                    onSubmitted("Score stored locally.\nSign in to access Google Play Games.");
                    break;
                default:
                    onSubmitted("Error submitting score.\nPlease check your internet connection.");
                    break;
            }
        }
    }

    // ###########################################################
    // ### fields
    // ###########################################################

    private MLevelPackStorage _levelPackStorage;
    private MUserSettings _userSettings;

    // ###########################################################
    // ### constructor
    // ###########################################################

    public MModel(GameActivity context) {
        // create members
        _levelPackStorage = new MLevelPackStorage(context);
        // Settings live in their own preference file, apart from the "GB2.SCORES" file that the
        // level pack storage opens.
        _userSettings = new MUserSettings(context, context.getSharedPreferences("GB2.SETTINGS", Context.MODE_PRIVATE));
    }

    // ###########################################################
    // ### methods
    // ###########################################################

    public MLevelPackStorage getLevelPackStorage() {
        // Returns the single instance created in the constructor.
        return _levelPackStorage;
    }

    public MUserSettings getUserSettings() {
        return _userSettings;
    }


}
