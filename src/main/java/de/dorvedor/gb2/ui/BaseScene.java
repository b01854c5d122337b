/*
 * Base class for game scenes, giving empty lifecycle hooks for subclasses to override and a
 * SceneManager-owned state. The package-private getters and setState let the manager track and
 * advance the state, which starts at RESOURCES_UNLOADED. Subclasses also get helpers to load a
 * banner ad and to grant daily free hints with a toast.
 */
package de.dorvedor.gb2.ui;

import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.dorvedor.gb2.GameActivity;
import de.dorvedor.gb2.R;

import org.anddev.andengine.entity.scene.Scene;

public abstract class BaseScene extends Scene {

	public enum SceneState {
		RESOURCES_UNLOADED, RESOURCES_LOADED, SCENE_LOADED, SCENE_SHOWN, UNKNOWN;
	}

	private SceneState _state;
	private SceneManager _manager;
	private SceneManager.SceneId _id;

	public BaseScene(SceneManager manager, SceneManager.SceneId id) {
		_manager = manager;
		_id = id;
		_state = SceneState.RESOURCES_UNLOADED;
	}

	/**
	 * Package-private, so only classes in this package, such as the manager, read or change id and
	 * state.
	 */
	SceneManager.SceneId getId() {
		return _id;
	}

	SceneState getState() {
		return _state;
	}

	void setState(SceneState state) {
		_state = state;
	}

	protected GameActivity getContext() {
		return _manager.getContext();
	}

	public void onLoadResources() {
	}

	public void onLoadScene() {
	}

	public void onShowScene(Object... objects) {
	}

	public void onBeforeHideScene() {
	}

	public void onHideScene() {
	}

	public void onUnloadScene() {
	}

	public void onUnloadResources() {
	}
	
	/**
	 * Loads the bottom banner without setting a listener, unlike AdManager2.requestAd, so no ad
	 * state is tracked for this load.
	 */
	protected void requestAd() {
        AdView adView = (AdView)(getContext().findViewById(R.id.adViewBottom));
        adView.loadAd(new AdRequest.Builder().build());
    }
	
	protected void refreshDailyFreeHints() {
	    final int updatedHints = getContext().getModel().getUserSettings().updateDailyFreeHints();
	    // A positive result means hints were just granted and holds the new total; 0 means no
	    // toast.
	    if (updatedHints > 0) {
	        // Android toasts must be shown from a thread with a Looper, so the toast is posted to
	        // the UI thread.
	        getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(
                            getContext(),
                            "Thank you for playing GeoBlaster!\n" +
                            "You've been given some free hints.\n" +
                            "Now there are " + updatedHints + " free hints available.", 
                            Toast.LENGTH_LONG).show();
                }
	        });
	    }
	}
}
