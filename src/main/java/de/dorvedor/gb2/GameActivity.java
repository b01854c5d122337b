/*
 * Hosts the game on AndEngine and Google Play game services. AndEngine calls onLoadEngine,
 * onLoadResources, onLoadScene and onLoadComplete in that order. They set up a 480x800 portrait
 * engine, then the resource manager, model, scene manager, board resources and looping intro
 * music, then start on IntroScene. The activity forwards its start, stop and activity results to a
 * GameHelper and a match handler. It relays sign-in callbacks to one listener that other code can
 * swap at any time. The help, settings and exit scenes are built on first request and reused, and
 * the back key toggles the exit popup.
 */
package de.dorvedor.gb2;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.example.games.basegameutils.GameHelper;

import de.dorvedor.gb2.ggs.GB2MatchHandler;
import de.dorvedor.gb2.model2.MModel;
import de.dorvedor.gb2.ui.BaseScene;
import de.dorvedor.gb2.ui.ResourceManager;
import de.dorvedor.gb2.ui.SceneManager;
import de.dorvedor.gb2.ui.board.BoardResources;
import de.dorvedor.gb2.ui.scene.ExitScene;
import de.dorvedor.gb2.ui.scene.HelpScene;
import de.dorvedor.gb2.ui.scene.IntroScene;
import de.dorvedor.gb2.ui.scene.SettingsScene;

import java.io.IOException;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.LimitedFPSEngine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.util.FPSLogger;
import org.anddev.andengine.ui.activity.LayoutGameActivity;

public class GameActivity extends LayoutGameActivity {

	// ===========================================================
	// Fields
	// ===========================================================

	private ResourceManager _resourceManager;
	private SceneManager _sceneManager;
	private MModel _model;
	private BoardResources _boardResources;
	private Music _music;
	private Camera _camera;

	private HelpScene _helpScene;
	private ExitScene _exitScene;
	private SettingsScene _settingsScene;

	/**GooglePlayService*/
	private GameHelper _googleGameHelper;
	/**
	 * Optional target for sign-in callbacks; set through setGoogleGameHelperListener and may stay
	 * null, in which case callbacks only log.
	 */
	private GameHelper.GameHelperListener _googleGameHelperListener;
	private GB2MatchHandler _matchHandler;
	


	// ===========================================================
	// Constructors
	// ===========================================================
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);

		//setup google game helper with callbacks
		_googleGameHelper = new GameHelper(this, 1);
		// Created here so onActivityResult can hand results to it from the first activity result
		// onward.
		_matchHandler = new GB2MatchHandler(this);
		// This wrapper is registered only once, at setup. Later calls can still change who
		// receives sign-in results, because it reads the field on each callback.
		GameHelper.GameHelperListener listener = new GameHelper.GameHelperListener() {
		  @Override
		  public void onSignInSucceeded() {
		    // handle sign-in succeess
		    GB2.logInfo("handle sign-in succeess");
		    if (_googleGameHelperListener!=null)_googleGameHelperListener.onSignInSucceeded();
		  }
		  @Override
		  public void onSignInFailed() {
		    // handle sign-in failure
		    GB2.logInfo("handle sign-in failure ");
		    if (_googleGameHelperListener!=null)_googleGameHelperListener.onSignInFailed();
		  }
		};
		_googleGameHelper.setup(listener);
	}

	// ===========================================================
	// GooglePlayService Methods
	// ===========================================================
	@Override
	protected void onStart() {
		//Google game service
		super.onStart();
		// Keeps the helper in step with the activity's visibility; onStop below is the matching
		// call.
		_googleGameHelper.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		_googleGameHelper.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	                          Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    _googleGameHelper.onActivityResult(requestCode, resultCode, data);
	    // Both the helper and the match handler receive every result, including
	    // GB2.RC_SELECT_PLAYERS and GB2.RC_LOOK_AT_MATCHES; nothing is filtered here.
	    _matchHandler.onActivityResult(requestCode, resultCode, data);
	}

	public GameHelper getGoogleGameHelper() {
		return _googleGameHelper;
	}

	public void setGoogleGameHelperListener(GameHelper.GameHelperListener pListener) {
		_googleGameHelperListener = pListener;
	}
	
	// ===========================================================
	// Getter & Setter
	// ===========================================================
	public ResourceManager getResourceManager() {
		// This getter and the ones below return null until onLoadResources has run.
		return _resourceManager;
	}

	public SceneManager getSceneManager() {
		return _sceneManager;
	}

	public MModel getModel() {
		return _model;
	}
	
	public void initLevelPackStorage () {
		// Needs the model, so only valid after onLoadResources.
		_model.getLevelPackStorage().update();
	}

	public BoardResources getBoardResources() {
		return _boardResources;
	}
	
	// ===========================================================
	// Menu Handling
	// ===========================================================
	public void setPlayMusic (boolean pBooleanState) {
		// _music is null when the asset failed to load, and then the call does nothing. Pause
		// happens only while playing, but play is called on every true value.
		if (_music!=null) {
			if (!pBooleanState&&_music.isPlaying()) {
				_music.pause();
			} else if (pBooleanState) {
				_music.play();
			}
		}
	}

	public HelpScene getHelpScene () {
		if (_helpScene==null) {
			// One instance per activity, created on first use and then reused.
			_helpScene = new HelpScene(this);
		}
		return _helpScene;
	}

	public SettingsScene getSettingsScene () {
		if (_settingsScene==null) {
			_settingsScene = new SettingsScene(this);
		}
		return _settingsScene;
	}

	public ExitScene getExitScene () {
		if (_exitScene==null) {
			// Must stay a single instance: onKeyDown compares the current child scene to it by
			// identity.
			_exitScene = new ExitScene(this);
		}
		return _exitScene;
	}

	// ===========================================================
	// Method for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public Engine onLoadEngine() {
		GB2.logDebug("GameActivity.onLoadEngine()");
		_camera = new Camera(0, 0, GB2.CAMERA_WIDTH, GB2.CAMERA_HEIGHT);
		// RatioResolutionPolicy keeps the 480:800 world aspect on any screen, so layout code can
		// use the fixed GB2 camera sizes.
		EngineOptions options = new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT, new RatioResolutionPolicy(GB2.CAMERA_WIDTH, GB2.CAMERA_HEIGHT), _camera).setNeedsMusic(true).setNeedsSound(true);
		// Caps the engine at 50 frames per second.
		return new LimitedFPSEngine(options, 50);
	}
	

	@Override
	public void onLoadResources() {
		GB2.logDebug("GameActivity.onLoadResources()");
		// Built here, before onLoadScene and onLoadComplete, so IntroScene and the music check
		// find them ready.
		_resourceManager = new ResourceManager(this);
		_model = new MModel (this);
		_sceneManager = new SceneManager(this);
		_boardResources = new BoardResources(this);
		// Asset names below resolve under mfx/, so the track is read as mfx/hydra_intro.mp3.
		MusicFactory.setAssetBasePath("mfx/");
		try {
			_music = MusicFactory.createMusicFromAsset(this.mEngine.getMusicManager(), this, "hydra_intro.mp3");
			_music.setLooping(true);
			_music.setVolume(0.5f);
		} catch (IOException e) {
			// On failure _music stays null and the game runs without music.
			GB2.logError("init music error", e);
		}
	}

	@Override
	public Scene onLoadScene() {
		GB2.logDebug("GameActivity.onLoadScene()");
		mEngine.registerUpdateHandler(new FPSLogger());
		return new IntroScene(this);
	}

	@Override
	public void onLoadComplete() {
		GB2.logDebug("GameActivity.onLoadComplete()");
		// Music starts only when the stored user settings allow it.
		if (_model.getUserSettings().isPlayMusic()) {
			_music.play();
		}
	}
	
	@Override
	public void onPauseGame() {
		super.onPauseGame();
		if (_music!=null&&_music.isPlaying()) {
			_music.pause();
		}
	}
	
	@Override
	public void onResumeGame() {
		super.onResumeGame();
		// Playback resumes only if the settings still allow music.
		if (_music!=null&&_model.getUserSettings().isPlayMusic()) {
			_music.play();
		}
	}
	
	/**
	 * Handles the back key: if the exit popup is already shown on the current scene
	 * the app is closed, otherwise the exit popup is shown.
	 */
	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
		boolean consumed = false;
		// Pressed back?
	    if (pKeyCode == KeyEvent.KEYCODE_BACK && pEvent.getAction() == KeyEvent.ACTION_DOWN) {
	        // Get the current scene
	    	if (getEngine().getScene() instanceof BaseScene) {
	    		// Only BaseScene scenes get the popup; on any other scene the press is swallowed
	    		// with no effect.
	    		Scene scene = getEngine().getScene();
	    		ExitScene exitScene = getExitScene();
	    		//has current scene the exitscene pop up displayed?
	    		if (scene.hasChildScene() && scene.getChildScene()==exitScene) {
	    			//yes then close the app
	    			this.finish();
	    		} else { // display exitscene popup
	    			scene.setChildScene(exitScene);
	    			exitScene.show();
	    		}
	    	}
	    	// Every back press counts as consumed, so the default back behaviour of the activity
	    	// never runs.
	    	consumed = true;
	    } else {
	    	consumed = super.onKeyDown(pKeyCode, pEvent);
	    }
	    return consumed;
	}

	// ===========================================================
	// Methods
	// ===========================================================
	@Override
	protected int getLayoutID() {
		GB2.logDebug("GameActivity.getLayoutID()");
		return R.layout.main;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		GB2.logDebug("GameActivity.getRenderSurfaceViewID()");
		return R.id.xmllayoutexample_rendersurfaceview;
	}
}
