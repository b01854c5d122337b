/*
 * A bottom frame that holds a centred text field with a changeable caption and up to two optional
 * buttons at its left and right edges. The constructor attaches the buttons as children, but they
 * get touch only after registerTouchAreas is called on a scene; unregisterTouchAreas reverses it.
 * Either button may be null, and each method skips a null one.
 */
package de.dorvedor.gb2.ui;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.GameActivity;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class MenuBottomFrame extends GradientSprite {
	private Sprite _centerFrame;
	private ChangeableText _centerText;
	private AnimatedSprite _leftButton;
	private AnimatedSprite _rightButton;
	
	public MenuBottomFrame(GameActivity context, AnimatedSprite leftButton, AnimatedSprite rightButton) {
		super(0, 0, (TextureRegion) context.getResourceManager().getTextureRegion(ResourceManager.TID_FRAME_BOTTOM));
		
		_leftButton = leftButton;
		_rightButton = rightButton;
		
		init(context);
	}
	
	public void registerTouchAreas(Scene scene) {
		if (_leftButton != null) scene.registerTouchArea(_leftButton);
		if (_rightButton != null) scene.registerTouchArea(_rightButton);
	}
	public void unregisterTouchAreas(Scene scene) {
		if (_leftButton != null) scene.unregisterTouchArea(_leftButton);
		if (_rightButton != null) scene.unregisterTouchArea(_rightButton);
	}
	
	public void setCenterText(String text) {
		this._centerText.setText(text, true);
		// The caption is centred again after every change, so text of a new length stays centred,
		// and it sits 2 pixels below exact centre.
		_centerText.setPosition(GB2.getCenterX(_centerFrame.getWidth(), _centerText), GB2.getCenterY(_centerFrame.getHeight(), _centerText) + 2);
	}
	
	private void init(GameActivity context) {
		ResourceManager storage = context.getResourceManager();
	
		_centerFrame = new Sprite(0, 0, (TextureRegion) storage.getTextureRegion(ResourceManager.TID_TEXTFIELD_240));
		// The field is centred horizontally at a fixed y of 60.
		_centerFrame.setPosition(GB2.getCenterX(getWidth(), _centerFrame), 60);
		
		// The caption buffer is created for up to 19 characters.
		_centerText = new ChangeableText(0, 0, storage.getFont(ResourceManager.FID_FONT24), "", 19);
		_centerText.setPosition(GB2.getCenterX(_centerFrame.getWidth(), _centerText), GB2.getCenterY(_centerFrame.getHeight(), _centerText) + 2);
		
		_centerFrame.attachChild(_centerText);
		attachChild(_centerFrame);
		
		if (_leftButton != null) {
			_leftButton.setPosition(10, 40);
			attachChild(_leftButton);
		}
		
		if (_rightButton != null) {
			// The right button's right edge stays 10 pixels from the frame's edge, e.g. a 480 wide
			// frame and a 64 wide button give x = 406.
			_rightButton.setPosition(getWidth() - _rightButton.getWidth() - 10, 40);
			attachChild(_rightButton);
		}
	}
}
