/*
 * Builds the top frame for the editor menu. It is a gradient sprite with settings and help buttons
 * plus up to five optional editor buttons laid out in 96-px slots. Any editor button may be null:
 * init counts the buttons that are present and shifts the row right by half the width of the empty
 * slots, and every later method skips null entries. The owning scene registers the touch areas and
 * unlocks the buttons. hideEditorButtons parks them above the frame, and showEditorButtons slides
 * them down to y 0.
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
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

public class EditorMenuTopFrame extends GradientSprite {

	/* VARIABLES */
	private FrameButton _settingsButton;
	private FrameButton _infoButton;

	/**
	 * Optional buttons; a null one is left out of layout, attaching, touch handling, locking and
	 * show/hide.
	 */
	private EditorButton _button1;
	private EditorButton _button2;
	private EditorButton _button3;
	private EditorButton _button4;
	private EditorButton _button5;

	/* FUNCTIONS */
	public EditorMenuTopFrame(final GameActivity context, EditorButton button1, EditorButton button2,
			EditorButton button3, EditorButton button4, EditorButton button5) {
		super(0, 0, (TextureRegion) context.getResourceManager().getTextureRegion(ResourceManager.TID_FRAME_TOP));
		_button1 = button1;
		_button2 = button2;
		_button3 = button3;
		_button4 = button4;
		_button5 = button5;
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
				// The state acts as a busy flag: clicks are ignored until the delay modifier below
				// resets it 0.5 s later.
				if (!isState()) {
					GB2.logDebug("Settings->clicked");
					setState(true);

					SettingsScene scene = context.getSettingsScene();
					scene.update();

					// Shows the scene as a child scene that is modal for updates and touches while
					// the parent stays drawn.
					context.getEngine().getScene().setChildScene(scene, false, true, true);

					DelayModifier mod = new DelayModifier(0.5f, new EntityModifierAdapter() {
						@Override
						public void onModifierFinished(final IModifier<IEntity> pEntityModifier, final IEntity pItem) {
							setState(false);
						}
					});
					// Removing the finished modifier stops modifiers from piling up on the button
					// across clicks.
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
					public void onModifierFinished(final IModifier<IEntity> pEntityModifier, final IEntity pItem) {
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
		int buttoncounter = 0;
		if (_button1 != null)
			buttoncounter++;
		if (_button2 != null)
			buttoncounter++;
		if (_button3 != null)
			buttoncounter++;
		if (_button4 != null)
			buttoncounter++;
		if (_button5 != null)
			buttoncounter++;

		// Half the total width of the empty slots: 3 buttons give 96 × 2 / 2 = 96, 4 give 48 and 5
		// give 0. Because 96 × (5 − n) is always even, the integer division loses nothing.
		float pixelDrift = (96 * (5 - buttoncounter)) / 2;

		// Each button keeps its slot index even when an earlier one is null: with only buttons 2
		// and 3, the drift is 144 and they land at x 240 and 336, leaving slot 0 empty. All
		// buttons start hidden at y = -height.
		if (_button1 != null)
			_button1.setPosition(0 + pixelDrift, -_button1.getHeight());

		if (_button2 != null)
			_button2.setPosition(96 + pixelDrift, -_button2.getHeight());

		if (_button3 != null)
			_button3.setPosition((2.0f * 96f) + pixelDrift, -_button3.getHeight());

		if (_button4 != null)
			_button4.setPosition((3.0f * 96f) + pixelDrift, -_button4.getHeight());

		if (_button5 != null)
			_button5.setPosition((4.0f * 96f) + pixelDrift, -_button5.getHeight());

		if (_button1 != null)
			attachChild(_button1);
		if (_button2 != null)
			attachChild(_button2);
		if (_button3 != null)
			attachChild(_button3);
		if (_button4 != null)
			attachChild(_button4);
		if (_button5 != null)
			attachChild(_button5);
	}

	/* FUNCTIONS */
	public void registerTouchAreas(Scene scene) {
		// Settings and info always exist after init; the editor buttons are registered only when
		// present.
		scene.registerTouchArea(_settingsButton);
		scene.registerTouchArea(_infoButton);

		if (_button1 != null)
			scene.registerTouchArea(_button1);

		if (_button2 != null)
			scene.registerTouchArea(_button2);

		if (_button3 != null)
			scene.registerTouchArea(_button3);

		if (_button4 != null)
			scene.registerTouchArea(_button4);

		if (_button5 != null)
			scene.registerTouchArea(_button5);
	}

	/* FUNCTIONS */
	public void unregisterTouchAreas(Scene scene) {
		scene.unregisterTouchArea(_settingsButton);
		scene.unregisterTouchArea(_infoButton);

		if (_button1 != null)
			scene.unregisterTouchArea(_button1);

		if (_button2 != null)
			scene.unregisterTouchArea(_button2);

		if (_button3 != null)
			scene.unregisterTouchArea(_button3);

		if (_button4 != null)
			scene.unregisterTouchArea(_button4);

		if (_button5 != null)
			scene.unregisterTouchArea(_button5);
	}

	/* FUNCTIONS */
	public void setLocked(boolean locked) {
		// A locked button still consumes touches but ignores releases.
		_settingsButton.setLocked(locked);
		_infoButton.setLocked(locked);

		if (_button4 != null)
			_button4.setLocked(locked);

		if (_button1 != null)
			_button1.setLocked(locked);

		if (_button3 != null)
			_button3.setLocked(locked);

		if (_button2 != null)
			_button2.setLocked(locked);

		if (_button5 != null)
			_button5.setLocked(locked);
	}

	public void hideEditorButtons() {
		hideEditorButton(_button1);
		hideEditorButton(_button2);
		hideEditorButton(_button3);
		hideEditorButton(_button4);
		hideEditorButton(_button5);
	}

	public void showEditorButtons() {
		showEditorButton(_button1);
		showEditorButton(_button2);
		showEditorButton(_button3);
		showEditorButton(_button4);
		showEditorButton(_button5);
	}

	private void hideEditorButton(EditorButton button) {
		if (button != null) {
			// Stops any slide-in still running so it cannot pull the button back down, then parks
			// it above the frame with x unchanged.
			button.clearEntityModifiers();
			button.setPosition(button.getX(), -button.getHeight());
		}
	}

	private void showEditorButton(EditorButton button) {
		if (button != null) {
			button.clearEntityModifiers();
			// Slides from y = -height to 0 over 0.5 s, whatever the button's current y.
			button.registerEntityModifier(new MoveYModifier(.5f, -button.getHeight(), 0));
		}
	}
}
