/*
 * A text-only menu row sprite that starts hidden and locked at a row-based position. show fades it
 * in, with a first step that clears the lock when it reports finished. A release while unlocked
 * tints the label, plays the click sound and calls onIsClicked, which subclasses override to act
 * on the tap.
 */
package de.dorvedor.gb2.ui;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.GameActivity;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

public class MenuButton extends Sprite {

	private boolean _locked;
	private Text _menuText;
	private GameActivity _context;
	
	public MenuButton(GameActivity context, String text, int row) {
		super(0, 0, (TextureRegion) context.getResourceManager().getTextureRegion(ResourceManager.TID_MENU_L1_DARK));
		_context = context;
		// A plain Text is created with its final content here, and the class offers no way to
		// change it later.
		_menuText = new Text(0, 0, context.getResourceManager().getFont(ResourceManager.FID_FONT48), text);
		_menuText.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		_menuText.setPosition(GB2.getCenterX(this.getWidth(), _menuText), GB2.getCenterY(this.getHeight(), _menuText));
		attachChild(_menuText);
		hide();
		// Rows are 96 pixels apart from y=160, e.g. row 0 at 160 and row 3 at 448.
		this.setPosition(0, row*96 + 160);
		setScale(0.8f);
	}
	
	/**
	 * This overrides the sprite's setAlpha so fades also reach the label.
	 */
	public void setAlpha(float pAlpha) {
		super.setAlpha(pAlpha);
		_menuText.setAlpha(pAlpha);
	}
	
	public void show(float delay) {
			
		// The adapter is first so its finish callback unlocks the button. A delay and a 0.5 s fade
		// from 0 to 1 follow.
		SequenceEntityModifier modifier = new SequenceEntityModifier(
			new EntityModifierAdapter(){
	            @Override
	            public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
	              _locked = false;
	            }
			}, new DelayModifier(delay),
			new AlphaModifier(0.5f, 0.0f, 1.0f));
		this.registerEntityModifier(modifier);
	}
	
	public void lock() {
		this._locked = true;
	}
	
	public void hide() {	
		this._locked = true;
		this.setAlpha(0.0f);
		this.setUIClicked(false);
		// Clearing modifiers drops a pending show sequence, so a hidden button is not unlocked
		// later.
		this.clearEntityModifiers();
	}
	
	/**
	 * The method is final, so subclasses change click behaviour only through onIsClicked. It acts
	 * on releases only and consumes every event.
	 */
	public final boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		if (pSceneTouchEvent.isActionUp()) {
			if (!_locked) {
				this.setUIClicked(true);
				_context.getResourceManager().playSound(ResourceManager.SID_CLICK);
				onIsClicked();
				this.setUIClicked(false);
			}
		}
		return true;
	}
	
	// Inherit and override this function
	protected void onIsClicked() {			
	}
	
	/**
	 * Purple marks the pressed state and white the normal one.
	 */
	private void setUIClicked (boolean state) {
		if (state) GB2.setColorPurple1(this._menuText);
		else GB2.setColorWhite(this._menuText);
	}

}
