/*
 * A FrameButton with the tile mapping inverted, so state true shows tile 0 and false shows tile 1.
 * Touches behave as in FrameButton.
 */
package de.dorvedor.gb2.ui;

import de.dorvedor.gb2.GameActivity;

import org.anddev.andengine.input.touch.TouchEvent;

public class EditorToggleButton extends FrameButton {

	public EditorToggleButton(GameActivity context, int resid, boolean defaultstate) {
		super(context, resid, defaultstate);
	}

	/* FUNCTION */
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		if (pSceneTouchEvent.isActionUp() && !_locked) {
			_context.getResourceManager().playSound(ResourceManager.SID_CLICK);
			onClicked();
		}

		return true;
	}

	@Override
	protected void updateUI(boolean state) {
		if (state) {
			setCurrentTileIndex(0);
			_state = true;
		} else {
			setCurrentTileIndex(1);
			_state = false;
		}
	}
}
