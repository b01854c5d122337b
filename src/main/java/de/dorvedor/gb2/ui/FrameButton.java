/*
 * Base button for the UI frames: an animated sprite whose tile shows a boolean state, tile 1 for
 * true and tile 0 for false unless a subclass remaps updateUI. Buttons start locked. A touch
 * release on an unlocked button plays the click sound and calls onClicked, which subclasses
 * override.
 */
package de.dorvedor.gb2.ui;

import de.dorvedor.gb2.GameActivity;

import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class FrameButton extends AnimatedSprite {

	/* VARIABLES */
	protected boolean _state;
	protected boolean _defaultState;
	protected boolean _locked;
	protected GameActivity _context;

	/* FUNCTIONS */
	public FrameButton(GameActivity context, int resid, boolean defaultstate) {
		super(0, 0, (TiledTextureRegion) context.getResourceManager().getTextureRegion(resid));
		_context = context;
		this.updateUI(defaultstate);
		// updateUI sets _state, so the default is read back after the subclass's possibly
		// overridden mapping has run.
		_defaultState = _state;

		// Starts locked: touches are consumed but ignored until setLocked(false).
		_locked = true;
	}

	public void setLocked(boolean locked) {
		_locked = locked;
	}

	public void setDefault() {
		// Locks the button again and restores the state given to the constructor.
		_locked = true;
		this.updateUI(_defaultState);
	}

	public void setState(boolean state) {
		this.updateUI(state);
	}

	public boolean isState() {
		return _state;
	}

	/* FUNCTION */
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		if (pSceneTouchEvent.isActionUp() && !_locked) {
			_context.getResourceManager().playSound(ResourceManager.SID_CLICK);
			this.onClicked();
		}

		// Returning true consumes every touch on the button, locked or not, including down and
		// move events.
		return true;
	}

	protected void onClicked() {
	}

	protected void updateUI(boolean state) {
		if (state) {
			setCurrentTileIndex(1);
			_state = true;
		} else {
			setCurrentTileIndex(0);
			_state = false;
		}
	}
}
