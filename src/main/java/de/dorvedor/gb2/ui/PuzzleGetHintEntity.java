/*
 * A slide-in panel that offers puzzle hints, either by spending a free hint or, when none remain,
 * through an ad banner run by AdManager2. update() reads the remaining free hints, sets the title
 * and message, and records the mode in isFreeHint. onAreaTouched then acts on that mode and passes
 * the result to the onClicked hook. The ad callbacks rewrite the text as the banner loads, closes
 * or fails, and show and hide slide the panel in or park it off-screen.
 */
package de.dorvedor.gb2.ui;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.GameActivity;
import de.dorvedor.gb2.model2.MUserSettings;

import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.util.HorizontalAlign;

public class PuzzleGetHintEntity extends Sprite {

	private GameActivity _context;
	
	private ChangeableText _titleText;
	private ChangeableText _messageText;
	
	private AnimatedSprite _eyesLeft;
	private AnimatedSprite _eyesRight;
	
	/**
	 * Mode chosen by the last update(): true spends a free hint on touch, and false goes through
	 * the ad manager.
	 */
	private boolean isFreeHint;
	
	private AdManager2 _adManager;

	public PuzzleGetHintEntity(GameActivity context) {
		super(0, 0, (TextureRegion) context.getResourceManager()
				.getTextureRegion(ResourceManager.TID_MENU_L3_DARK));
		
		GB2.logDebug("PuzzleGetHintEntity->create()");
		
		_context = context;
		
		initUI();
		// Runs after initUI because the ad callbacks write into the texts built there. update()
		// needs this manager in turn.
		initManager();
	}

	public void update() {
		int freeHints = 
			_context.getModel().getUserSettings().getRemainingFreeHints();
		
		// set message
		if (freeHints > 0) {
			setTitle("Click to restart\npuzzle with hints");
			setMessage("Watch out for blinking eyes.");
			
			isFreeHint = true;
		} else {
			GB2.logDebug("PuzzleGetHintEntity.update()");
			
			// While no ad is ready, each update() call in this mode makes a new request, and
			// onAdLoaded later replaces the waiting message.
			if (!_adManager.isReady()) {
				setTitle("Click banner\nto request a hint");
				setMessage("Loading banner, please wait...");
				
				// (re-)request ad
				_adManager.requestAd(_context);
			} else {
				setTitle("Click banner\nto request a hint");
				setMessage("Click banner below for 3 new free hints.");				
			}
			
			isFreeHint = false;
		}
	}
	
	public void show() {
		GB2.logDebug("PuzzleGetHintEntity.show()");
		setIgnoreUpdate(false);
		
		// Slides from y=800 to y=608 over 0.5 s. The position is reset to 800 first, so every show
		// starts from the same place.
		MoveYModifier mod = new MoveYModifier(0.5f, 800, 608);
		
		setPosition(0, 800);
		setVisible(true);
		
		this.registerEntityModifier(mod);
	}
	
	public void hide() {
		GB2.logDebug("PuzzleGetHintEntity.hide()");
		
		// Ignoring updates also pauses the slide modifier and the eye animation while the panel is
		// hidden.
		setIgnoreUpdate(true);
		
		setVisible(false);
		setPosition(0, 800);
	}
	
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
	
		// Acts only when the finger is released, but returns true for every event, so down and
		// move events are consumed too.
		if (pSceneTouchEvent.isActionUp()) {
			GB2.logDebug("PuzzleGetHintEntity.onAreaTouched)");
		
			_context.getResourceManager().playSound(ResourceManager.SID_CLICK);
			
			MUserSettings us = 
				_context.getModel().getUserSettings();
			
			if (isFreeHint) {
				// decrease number of free hints
				int hints = us.getRemainingFreeHints();
				// update() chose this mode only when the count was above 0, so the count drops by
				// one from a positive value, for example from 3 to 2.
				us.setRemainingFreeHints(hints - 1);
				
				onClicked(true);
			} else  {
				// if unlocked replenish free hints
				if (_adManager.isUnlocked()) {
					// Sets the count to 2 instead of adding to it. onClicked is told whether the
					// ad unlocked a hint.
					us.setRemainingFreeHints(2);
				}
				
				onClicked(_adManager.isUnlocked());
			}
		}
		
		return true;
	}

	/**
	 * Empty here; a subclass overrides it to react to a release. unlocked is true when a free hint
	 * was spent or the ad manager reports it is unlocked.
	 */
	protected void onClicked(boolean unlocked) {
		
	}
	
	private void initManager() {
		_adManager = new AdManager2(){
			@Override
			public void onAdLoaded() {				
				super.onAdLoaded();
				
				PuzzleGetHintEntity.this.setMessage("Click banner below for 3 new hints.");				
			}
			
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				
				PuzzleGetHintEntity.this.setTitle("Click to restart\npuzzle with hints");
				PuzzleGetHintEntity.this.setMessage("Watch out for blinking eyes.");
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				
				PuzzleGetHintEntity.this.setMessage("Please check your\ninternet connection.");
			}
		};
	}
	
	private void initUI() {
		Font font36 = _context.getResourceManager().getFont(ResourceManager.FID_FONT36);
		Font font24 = _context.getResourceManager().getFont(ResourceManager.FID_FONT24);
		
		_titleText = new ChangeableText(0, 0, font36, "", 
				HorizontalAlign.CENTER, 40);
		GB2.setColorPurple1(_titleText);
		
		_messageText = new ChangeableText(0, 0, font24, "", 
				HorizontalAlign.CENTER, 60);
		
		attachChild(_titleText);
		attachChild(_messageText);
		
		_eyesLeft = new AnimatedSprite(0, 0, (TiledTextureRegion) 
				_context.getResourceManager().getTextureRegion(ResourceManager.TID_EYES));
		
		_eyesRight = new AnimatedSprite(0, 0, (TiledTextureRegion) 
				_context.getResourceManager().getTextureRegion(ResourceManager.TID_EYES));
		
		// set eyes animation
		int[] eyeFrames = new int [] { 32, 33, 41, 49, 41, 33 };
		// The eyes hold frame 32 for 2000 ms, then step through 33, 41, 49 and back for 100 ms
		// each, a 2.5 s cycle. The -1 loop count repeats it forever.
		long[] eyeDurations = new long [] {2000, 100, 100, 100, 100, 100};
		
		_eyesLeft.animate(eyeDurations, eyeFrames, -1);
		_eyesRight.animate(eyeDurations, eyeFrames, -1);
		
		_eyesLeft.setPosition(10, 20);
		// The right eye's right edge lands at x=470, and opposite rotations make the two eyes
		// mirror each other.
		_eyesRight.setPosition(470 - _eyesRight.getWidth(), 20);
		
		_eyesLeft.setRotation(-30);
		_eyesRight.setRotation(30);
		
		// attach
		attachChild(_eyesLeft);
		attachChild(_eyesRight);
		
		setTitle("Click banner\nto request a hint");
	}

	private void setTitle(String text) {
		_titleText.setText(text, true);
		_titleText.setPosition(
				GB2.getCenterX(getWidth(), _titleText), 
				20);
	}
	
	private void setMessage(String text) {
		_messageText.setText(text, true);
		// The message is placed directly under the title's current bottom edge, so setTitle must
		// run before setMessage whenever the title changes.
		_messageText.setPosition(
				GB2.getCenterX(getWidth(), _messageText), 
				_titleText.getY() + _titleText.getHeight());
	}
}
