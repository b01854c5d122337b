/*
 * A menu row sprite that carries an icon on the left and a centred, changeable label, and fades,
 * locks and handles taps as one unit. It starts hidden and locked. show registers a fade-in whose
 * first step clears the lock when it reports finished, while hide and lock block taps again. A
 * release on an unlocked button tints the label, plays the click sound and calls onIsClicked,
 * which subclasses override. animateText starts or stops a looping pulse of the label's scale.
 */
package de.dorvedor.gb2.ui;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.GameActivity;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

public class IconMenuButton extends Sprite {

	private boolean _locked;
	private Sprite _menuIcon;
	private ChangeableText _menuText;
	private GameActivity _context;
	private LoopEntityModifier _animateModifier; 
	
	public IconMenuButton(GameActivity context, int iconTID, String text, int maxCharacters, int row) {
		// The background texture gives the width and height used below to centre the label and
		// place the icon.
		super(0, 0, (TextureRegion) context.getResourceManager().getTextureRegion(ResourceManager.TID_MENU_L1_DARK));
		_context = context;
		
		_menuIcon = new Sprite(0, 0, (TextureRegion) context.getResourceManager().getTextureRegion(iconTID));
		_menuIcon.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		_menuText = new ChangeableText(0, 0, context.getResourceManager().getFont(ResourceManager.FID_FONT36), "", maxCharacters);
		// The label is created empty and filled through setText, the same path later text changes
		// use.
		setText(text);
		_menuText.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		_menuText.setPosition(GB2.getCenterX(this.getWidth(), _menuText), GB2.getCenterY(this.getHeight(), _menuText));
		// The icon sits 36 pixels in from the left and is centred vertically.
		_menuIcon.setPosition(36, GB2.getCenterY(this.getHeight(), _menuIcon));
		
		attachChild(_menuIcon);
		attachChild(_menuText);
		
		// hide runs first, so a new button is transparent and locked. Rows are 96 pixels apart
		// from y=160, so row 2 sits at y=352.
		hide();
		this.setPosition(0, row * 96 + 160);
		setScale(0.8f);
		
		// A single looping instance is kept so animateText can unregister the exact modifier it
		// registered. Each cycle scales from 1.0 to 1.1 over 1 s and back over 1 s.
		_animateModifier = new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(1, 1.0f, 1.1f), new ScaleModifier(1, 1.1f, 1.0f)));
	}

	@Override
	public void setAlpha(float pAlpha) {
		super.setAlpha(pAlpha);
		_menuText.setAlpha(pAlpha);
		_menuIcon.setAlpha(pAlpha);
	}
	
	public void setText(String text) {	
		this._menuText.setText(text, true);
	}
	
	public void show(float delay) {		
		// The adapter step comes first so its finish callback clears the lock. The delay follows,
		// then a 0.5 s fade from 0 to 1.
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
	
	public void unlock() {
		this._locked = false;
	}
	
	public void animateText(boolean state) {
		if (state) {
			_menuText.registerEntityModifier(_animateModifier);
		} else {
			_menuText.unregisterEntityModifier(_animateModifier);
		}
	}
	
	public void hide() {	
		this._locked = true;
		this.setAlpha(0.0f);
		this.setUIClicked(false);
		// Clearing modifiers drops a pending show sequence, so its unlock step cannot run after
		// the button was hidden.
		this.clearEntityModifiers();
	}
	
	@Override
	public final boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		// Only a release acts. Every event returns true, so touches are consumed even while the
		// button is locked.
		if (pSceneTouchEvent.isActionUp()) {
			if (!_locked) {
				// The pressed tint is set before the sound and the callback and reset right after,
				// within the same call.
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
