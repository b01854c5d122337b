/*
 * Builds the menu screen's top banner: a fixed title, a subtitle that is recentred when it
 * changes, and two buttons that open the settings and help scenes as child scenes over the running
 * scene. Each button marks itself pressed on click, and a half-second DelayModifier resets it. The
 * info button reads _helpPage at click time, so setHelpPage applies from the next click on. The
 * buttons get touches only after the owner calls registerTouchAreas on its scene.
 */
package de.dorvedor.gb2.ui;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.GameActivity;
import de.dorvedor.gb2.ui.scene.HelpScene;
import de.dorvedor.gb2.ui.scene.SettingsScene;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

public class MenuTopFrame extends GradientSprite {

	private Text _titleText;
	private ChangeableText _subTitleText;

	private FrameButton _settingsButton;
	private FrameButton _infoButton;
	
	private HelpScene.HelpPage _helpPage;
	
	
	public MenuTopFrame(GameActivity context) {
		super(0, 0, (TextureRegion) context.getResourceManager()
				.getTextureRegion(ResourceManager.TID_FRAME_TOP));
		
		_helpPage = HelpScene.HelpPage.ABOUT;
		
		init(context);
	}
	
	
	private void init(final GameActivity context) {
		ResourceManager storage = context.getResourceManager();

		_titleText = new ChangeableText(0, 0, 
				storage.getFont(ResourceManager.FID_FONT48), "GEO BLASTER");
		// Y is half of what GB2.getCenterY returns for the frame height, which lifts the title
		// toward the top edge instead of the middle.
		_titleText.setPosition(
				GB2.getCenterX(getWidth(), _titleText), 
				GB2.getCenterY(getHeight(), _titleText) / 2);
		
		// Holds at most 40 characters. It starts empty and gets its text and position only through
		// setSubTitleText.
		_subTitleText = new ChangeableText(0, 0, 
				storage.getFont(ResourceManager.FID_FONT24), "", 40);
		GB2.setColorPurple1(_subTitleText);
		
		_settingsButton = new FrameButton(context, 
				ResourceManager.TID_BUTTON_SETTINGS, false){
			@Override
			protected void onClicked() {
				// Clicks that arrive while the button is still pressed, during the 0.5 s window
				// below, are ignored, so the settings scene is not opened twice.
				if (!isState()) {
					GB2.logDebug("Settings->clicked");
					
					setState(true);
					
					Scene parent = context.getEngine().getScene();
					
					SettingsScene sc = context.getSettingsScene();
					
					sc.update();
					
					// These are AndEngine's modal flags: the parent keeps drawing behind the
					// child, while updates and touches go only to the child scene.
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
					
					// Here this is the anonymous FrameButton, so the delay runs on the button's
					// own updates and resets the button's state.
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
					
					HelpScene sc = context.getHelpScene();

					// open the currently selected help page
					sc.showPage(MenuTopFrame.this._helpPage);
					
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
		// Both buttons sit 40 px above the frame's bottom edge, 10 px in from each side. The info
		// button's width is subtracted so its right edge lands at width − 10.
		_settingsButton.setPosition(10, y);
		_infoButton.setPosition(getWidth() - _infoButton.getWidth() - 10, y);
		
		// attach
		attachChild(_titleText);
		attachChild(_subTitleText);
		attachChild(_settingsButton);
		attachChild(_infoButton);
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
	
	public void setSubTitleText(String msg) {
		// The true flag lets characters past the 40-character capacity be dropped. The subtitle is
		// then recentred for its new width and placed 2 px up into the title's bottom edge.
		_subTitleText.setText(msg, true);
		_subTitleText.setPosition(
				GB2.getCenterX(getWidth(), _subTitleText), 
				_titleText.getY() + _titleText.getHeight() - 2);
	}
	
	public void setHelpPage(HelpScene.HelpPage page) {
		_helpPage = page;
	}
}
