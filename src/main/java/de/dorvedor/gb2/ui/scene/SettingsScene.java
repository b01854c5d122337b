/*
 * Overlays a panel with sound and music toggle buttons on the current scene, without its own
 * background. update copies the stored user settings into the button states; each click flips a
 * button and writes the new value back, and the music button also applies it at once through the
 * activity. The panel is mostly placed off-screen so only its bottom-right corner with the buttons
 * shows, and a touch below the panel calls back().
 */
package de.dorvedor.gb2.ui.scene;

import de.dorvedor.gb2.GameActivity;
import de.dorvedor.gb2.ui.FrameButton;
import de.dorvedor.gb2.ui.ResourceManager;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Shows setting buttons on top of the current scene.
 */
public class SettingsScene extends Scene
{
	private GameActivity _context;
	private Sprite _back;
	private FrameButton _musicButton;
	private FrameButton _soundButton;

	public SettingsScene(final GameActivity context)
	{
		super();
		_context = context;
		init();
	}

	public void update()
	{
		_soundButton.setState(_context.getModel().getUserSettings().isPlaySound());
		_musicButton.setState(_context.getModel().getUserSettings().isPlayMusic());
	}

	private void init()
	{
		this.setBackgroundEnabled(false);

		_back = new Sprite(0, 0, (TextureRegion) _context.getResourceManager()
				.getTextureRegion(ResourceManager.TID_MENU_L2_DARK));

		_soundButton = new FrameButton(_context, ResourceManager.TID_BUTTON_SOUND, false)
		{
			@Override
			protected void onClicked()
			{
				setState(!isState());
				_context.getModel().getUserSettings().setPlaySound(isState());
			}
		};

		_musicButton = new FrameButton(_context, ResourceManager.TID_BUTTON_MUSIC, false)
		{
			@Override
			protected void onClicked()
			{
				setState(!isState());
				_context.getModel().getUserSettings().setPlayMusic(isState());
				_context.setPlayMusic(isState());
			}
		};

		_back.attachChild(_soundButton);
		_back.attachChild(_musicButton);

		_soundButton.setPosition(_back.getWidth() - _soundButton.getWidth()
				- 10, _back.getHeight() - _soundButton.getHeight() - 10);
		_musicButton.setPosition(_soundButton.getX()
				- _musicButton.getWidth() - 10, _soundButton.getY());

		// Only a strip two sound-button widths plus 30 wide and one button height plus 20 tall
		// shows. That fits the buttons with 10-pixel gaps when both buttons are the same width.
		_back.setPosition(-_back.getWidth() + 2 * _soundButton.getWidth() + 30,
				-_back.getHeight() + _soundButton.getHeight() + 20);

		this.attachChild(_back);

		this.registerTouchArea(_soundButton);
		this.registerTouchArea(_musicButton);

		_soundButton.setLocked(false);
		_musicButton.setLocked(false);
	}

	@Override
	public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent)
	{
		// Touches below the panel's bottom edge are consumed after back(); others go to the
		// buttons.
		if (pSceneTouchEvent.getY() > (_back.getY() + _back.getHeight()))
		{
			back();
			return true;
		}
		else
		{
			return super.onSceneTouchEvent(pSceneTouchEvent);
		}
	}

}
