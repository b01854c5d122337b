/*
 * Editor button with two tiles: tile 0 shows enabled and tile 1 disabled. A click sound and
 * onClicked fire only on touch-up while the button is enabled and not locked.
 */
package de.dorvedor.gb2.ui;

import de.dorvedor.gb2.GameActivity;

import org.anddev.andengine.input.touch.TouchEvent;

public class EditorButton extends FrameButton {

    public EditorButton(GameActivity context, int tileSetId, boolean isEnabled) {
        super(context, tileSetId, isEnabled);
    }
    
    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        if (pSceneTouchEvent.isActionUp() && !_locked) {
            if (_state) {
                _context.getResourceManager().playSound(ResourceManager.SID_CLICK);
                onClicked();
            }
        }
        // The touch is always reported as handled, even when locked or disabled, so it never
        // passes to areas behind the button.
        return true;
    }
    
    @Override
    protected void updateUI(boolean isEnabled) {
        if (isEnabled) {
            setCurrentTileIndex(0);
            _state = true;
        } else {
            setCurrentTileIndex(1);
            _state = false;
        }
    }
}
