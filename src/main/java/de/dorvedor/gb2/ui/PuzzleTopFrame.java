/*
 * Builds the puzzle screen's top banner: a title given at construction, a subtitle, a framed
 * centre text field, and settings and help buttons that open their scenes as child scenes over the
 * running scene. Each button marks itself pressed, and a 0.5 s DelayModifier registered on that
 * button resets it. The help page opened is read from _helpPage at click time, so setHelpPage
 * applies to the next click. setCenterText and setSubTitleText recentre their text after each
 * change. The buttons take touches only once registerTouchAreas has been called on the scene.
 */
package de.dorvedor.gb2.ui;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.GameActivity;
import de.dorvedor.gb2.ui.scene.HelpScene;
import de.dorvedor.gb2.ui.scene.SettingsScene;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

public class PuzzleTopFrame extends GradientSprite {
	private Text _titleText;
	private ChangeableText _subTitleText;
	
	private Sprite _centerFrame;
	private ChangeableText _centerText;
	
	private FrameButton _settingsButton;
	private FrameButton _infoButton;
	
	private HelpScene.HelpPage _helpPage;
	
	
	public PuzzleTopFrame(GameActivity context, String title) {
		super(0, 0, (TextureRegion) context.getResourceManager()
				.getTextureRegion(ResourceManager.TID_FRAME_TOP));
		
		_helpPage = HelpScene.HelpPage.ABOUT;
		
		init(context, title);
	}
	
	private void init(final GameActivity context, String title) {
		ResourceManager storage = context.getResourceManager();

		// Built with no capacity argument, so it is sized for the title passed in, which this
		// class never changes.
		_titleText = new ChangeableText(0, 0, 
				storage.getFont(ResourceManager.FID_FONT48), title);
		// Y is one eighth of GB2.getCenterY's result for the frame height, which places the title
		// nearer the top than the menu frame's halved value.
		_titleText.setPosition(
				GB2.getCenterX(getWidth(), _titleText), 
				GB2.getCenterY(getHeight(), _titleText) / 8);
		
		_subTitleText = new ChangeableText(0, 0, 
				storage.getFont(ResourceManager.FID_FONT24), "", 40);
		GB2.setColorPurple1(_subTitleText);
		
		_settingsButton = new FrameButton(context, 
				ResourceManager.TID_BUTTON_SETTINGS, false){
			@Override
			protected void onClicked() {
				// Clicks during the 0.5 s pressed window are ignored, so the settings scene cannot
				// be opened twice.
				if (!isState()) {
					GB2.logDebug("Settings->clicked");
					
					setState(true);
					
					Scene parent = context.getEngine().getScene();
					
					SettingsScene sc = context.getSettingsScene();
					
					sc.update();
					
					// The parent keeps drawing, while updates and touches go only to the settings
					// scene.
					parent.setChildScene(sc, false, true, true);
					
					// add a delay to change button state back
					// after a certain time
					DelayModifier mod = 
						new DelayModifier(0.5f, new EntityModifierAdapter() {
							
							@Override
							public void onModifierFinished(
									IModifier<IEntity> pModifier,
									IEntity pItem) {
								setState(false);
							}
						});
					
					mod.setRemoveWhenFinished(true);
					
					// Registered on the button itself. setRemoveWhenFinished drops it after it
					// fires.
					this.registerEntityModifier(mod);
				}
			}
		};

		_infoButton = new FrameButton(context, 
				ResourceManager.TID_BUTTON_INFO, false){
			@Override
			protected void onClicked() {
				{
					GB2.logDebug("Info->clicked");
					
					setState(true);
					
					Scene parent = context.getEngine().getScene();
					
					// The outer frame's current help page is shown before the scene is attached.
					HelpScene sc = context.getHelpScene();

					// open the currently selected help page
					sc.showPage(PuzzleTopFrame.this._helpPage);
					
					parent.setChildScene(sc, false, true, true);
					
					// add a delay to change button state back
					// after a certain time
					DelayModifier mod = 
						new DelayModifier(0.5f, new EntityModifierAdapter() {
							
							@Override
							public void onModifierFinished(
									IModifier<IEntity> pModifier,
									IEntity pItem) {
								setState(false);
							}
						});
					
					mod.setRemoveWhenFinished(true);
					
					this.registerEntityModifier(mod);
				}
			}
		};
		
		// position buttons
		float y = getHeight() - _settingsButton.getHeight() - 40;
		// The button row sits 40 px above the bottom edge, with the buttons 10 px in from each
		// side.
		_settingsButton.setPosition(10, y);
		_infoButton.setPosition(getWidth() - _infoButton.getWidth() - 10, y);
		
		// center frame
		_centerFrame = new Sprite(0, 0, (TextureRegion) 
				storage.getTextureRegion(ResourceManager.TID_TEXTFIELD_240));
		// Centred horizontally and raised 3 px above the button row, so the field lines up with
		// the buttons.
		_centerFrame.setPosition(
				GB2.getCenterX(getWidth(), _centerFrame),
				y - 3);
		
		// center frame text
		_centerText = new ChangeableText(0, 0, 
				storage.getFont(ResourceManager.FID_FONT24), "", 19);
		// As a child of _centerFrame, the text uses the frame's coordinates. The +2 moves it down
		// inside the field, and it holds at most 19 characters.
		_centerText.setPosition(GB2.getCenterX(
				_centerFrame.getWidth(), _centerText),
				GB2.getCenterY(_centerFrame.getHeight(), _centerText) + 2);
		
		_centerFrame.attachChild(_centerText);
		
		// attach entities
		attachChild(_titleText);
		attachChild(_subTitleText);
		// Children are drawn in the order they are attached, so the buttons are drawn after the
		// centre field.
		attachChild(_centerFrame);
		attachChild(_settingsButton);
		attachChild(_infoButton);
	}

	
	public void setCenterText(String text) {
		// set text and position
		_centerText.setText(text, true);
		// Recentred on every change because the new text's width differs. The true flag drops any
		// characters past the 19-character capacity.
		_centerText.setPosition(
				GB2.getCenterX(_centerFrame.getWidth(), _centerText),
				GB2.getCenterY(_centerFrame.getHeight(), _centerText) + 2);
	}
	
	public void setSubTitleText(String text) {
		// The subtitle is recentred for its new width and placed 2 px up into the title's bottom
		// edge.
		_subTitleText.setText(text, true);
		_subTitleText.setPosition(
				GB2.getCenterX(getWidth(), _subTitleText), 
				_titleText.getY() + _titleText.getHeight() - 2);
	}
	
	public void registerTouchAreas(Scene scene) {
		scene.registerTouchArea(_settingsButton);
		scene.registerTouchArea(_infoButton);
	}
	
	public void unregisterTouchAreas(Scene scene) {
		scene.unregisterTouchArea(_settingsButton);
		scene.unregisterTouchArea(_infoButton);
	}
	
	public void setLocked(boolean locked) {
		_settingsButton.setLocked(locked);
		_infoButton.setLocked(locked);
	}
	
	public void setHelpPage(HelpScene.HelpPage page) {
		_helpPage = page;
	}
}
