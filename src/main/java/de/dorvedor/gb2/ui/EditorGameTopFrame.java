/*
 * Builds the top frame shown while playing in the editor. It is a gradient sprite that carries a
 * settings button, a help button, three editor buttons supplied by the caller and two centered
 * purple text lines. The constructor stores the caller's buttons before init runs, so init can
 * position and attach them. The owning scene must call registerTouchAreas so touches reach the
 * buttons, and must call setLocked(false) before they react, because FrameButton starts locked.
 * hideEditorButtons parks the editor buttons above the frame, and showEditorButtons slides them
 * back down to y 0.
 */
package de.dorvedor.gb2.ui;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.GameActivity;
import de.dorvedor.gb2.ui.scene.HelpScene;
import de.dorvedor.gb2.ui.scene.SettingsScene;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

public class EditorGameTopFrame extends GradientSprite {

	/* VARIABLES */
	private FrameButton _settingsButton;
	private FrameButton _infoButton;

	/**
	 * Caller-supplied buttons. init positions and attaches them without null checks, so the
	 * constructor needs all three non-null, while the touch, lock and show/hide methods skip null
	 * ones.
	 */
	private FrameButton _sizeButton;
	private FrameButton _shapeButton;
	private FrameButton _modeButton;

	/**
	 * Text lines filled by setText, each created with room for 30 characters.
	 */
	private ChangeableText _textLine1;
	private ChangeableText _textLine2;

	/* FUNCTIONS */
	public EditorGameTopFrame(final GameActivity context, FrameButton sizeButton, FrameButton shapeButton,
			FrameButton modeButton) {
		super(0, 0, (TextureRegion) context.getResourceManager().getTextureRegion(ResourceManager.TID_FRAME_TOP));
		_sizeButton = sizeButton;
		_shapeButton = shapeButton;
		_modeButton = modeButton;
		init(context);
	}

	/**
	 * Creates, places and attaches every child; it runs once, from the constructor.
	 */
	private void init(final GameActivity context) {
		// SETTINGS BUTTON
		_settingsButton = new FrameButton(context, ResourceManager.TID_BUTTON_SETTINGS, false) {
			@Override
			protected void onClicked() {
				// The state doubles as a busy flag: a click while it is true is ignored, and the
				// delay modifier below clears it after 0.5 s, so quick repeated taps do not reopen
				// the scene.
				if (!isState()) {
					GB2.logDebug("Settings->clicked");
					setState(true);

					SettingsScene scene = context.getSettingsScene();
					// Refreshes the settings scene before it is shown.
					scene.update();

					// Shows the scene as a child of the current scene; by AndEngine's flags the
					// parent is still drawn but is modal for updates and touches.
					context.getEngine().getScene().setChildScene(scene, false, true, true);

					DelayModifier mod = new DelayModifier(0.5f, new EntityModifierAdapter() {
						@Override
						public void onModifierFinished(final IModifier<IEntity> pEntityModifier, final IEntity pEntity) {
							setState(false);
						}
					});
					// Removing the finished modifier keeps the button's modifier list from growing
					// with every click.
					mod.setRemoveWhenFinished(true);
					registerEntityModifier(mod);
				}
			}
		};

		// HELP BUTTON
		_infoButton = new FrameButton(context, ResourceManager.TID_BUTTON_INFO, false) {
			@Override
			protected void onClicked() {
				// Each click opens the help scene at its editor page and shows the pressed tile
				// for 0.5 s.
				GB2.logDebug("Info->clicked");
				setState(true);

				HelpScene scene = context.getHelpScene();
				scene.showPage(HelpScene.HelpPage.EDITOR);

				context.getEngine().getScene().setChildScene(scene, false, true, true);

				DelayModifier mod = new DelayModifier(0.5f, new EntityModifierAdapter() {
					@Override
					public void onModifierFinished(final IModifier<IEntity> pEntityModifier, final IEntity pEntity) {
						setState(false);
					}
				});
				mod.setRemoveWhenFinished(true);
				registerEntityModifier(mod);
			}
		};

		// BUTTONS POSITIONEN
		float posY = this.getHeight() - _settingsButton.getHeight() - 40;
		_settingsButton.setPosition(10, posY);
		_infoButton.setPosition(this.getWidth() - _infoButton.getWidth() - 10, posY);
		attachChild(_settingsButton);
		attachChild(_infoButton);

		// EDITOR BUTTONS
		final float pixelDrift = 48;

		// The editor buttons start hidden at y = -height, above the frame, at x offsets 48, 144
		// and 336 (3 × 96 + 48).
		_sizeButton.setPosition(0 + pixelDrift, -_sizeButton.getHeight());
		_shapeButton.setPosition(96 + pixelDrift, -_shapeButton.getHeight());
		_modeButton.setPosition((3.0f * 96f) + pixelDrift, -_modeButton.getHeight());

		attachChild(_sizeButton);
		attachChild(_shapeButton);
		attachChild(_modeButton);

		// TEXT
		_textLine1 = new ChangeableText(0, 0, context.getResourceManager().getFont(ResourceManager.FID_FONT24), "", 30);
		_textLine2 = new ChangeableText(0, 0, context.getResourceManager().getFont(ResourceManager.FID_FONT24), "", 30);

		// Both lines take the same purple color.
		GB2.setColorPurple1(_textLine1);
		GB2.setColorPurple1(_textLine2);

		attachChild(_textLine1);
		attachChild(_textLine2);
	}

	/* FUNCTIONS */
	public void registerTouchAreas(Scene scene) {
		scene.registerTouchArea(_settingsButton);
		scene.registerTouchArea(_infoButton);

		if (_sizeButton != null)
			scene.registerTouchArea(_sizeButton);

		if (_shapeButton != null)
			scene.registerTouchArea(_shapeButton);

		if (_modeButton != null)
			scene.registerTouchArea(_modeButton);
	}

	/* FUNCTIONS */
	public void unregisterTouchAreas(Scene scene) {
		// Mirror of registerTouchAreas: afterwards the scene no longer routes touches to these
		// buttons.
		scene.unregisterTouchArea(_settingsButton);
		scene.unregisterTouchArea(_infoButton);

		if (_sizeButton != null)
			scene.unregisterTouchArea(_sizeButton);

		if (_shapeButton != null)
			scene.unregisterTouchArea(_shapeButton);

		if (_modeButton != null)
			scene.unregisterTouchArea(_modeButton);
	}

	/* FUNCTIONS */
	public void setLocked(boolean locked) {
		// A locked button still consumes touches in onAreaTouched but ignores releases, so
		// onClicked does not run.
		_settingsButton.setLocked(locked);
		_infoButton.setLocked(locked);

		if (_sizeButton != null)
			_sizeButton.setLocked(locked);

		if (_modeButton != null)
			_modeButton.setLocked(locked);

		if (_shapeButton != null)
			_shapeButton.setLocked(locked);
	}

	public void hideEditorButtons() {
		hideEditorButton(_sizeButton);
		hideEditorButton(_shapeButton);
		hideEditorButton(_modeButton);
	}

	public void showEditorButtons() {
		showEditorButton(_sizeButton);
		showEditorButton(_shapeButton);
		showEditorButton(_modeButton);
	}

	public void hideEditorButton(FrameButton button) {
		if (button != null) {
			// Clearing the modifiers stops a slide-in that is still running, which would otherwise
			// keep moving the button after it is parked; x is kept.
			button.clearEntityModifiers();
			button.setPosition(button.getX(), -button.getHeight());
		}
	}

	public void showEditorButton(FrameButton button) {
		if (button != null) {
			button.clearEntityModifiers();
			// The 0.5 s slide always starts from y = -height, whatever the current y, and ends at
			// 0.
			button.registerEntityModifier(new MoveYModifier(.5f, -button.getHeight(), 0));
		}
	}

	public void setText(String line1, String line2) {
		_textLine1.setText(line1);
		_textLine1.setText(line1, true);
		_textLine1.setPosition(GB2.getCenterX(this.getWidth(), _textLine1), 80);
		_textLine2.setText(line2, true);
		_textLine2.setPosition(GB2.getCenterX(this.getWidth(), _textLine2), 80 + _textLine1.getHeight());
	}
}
