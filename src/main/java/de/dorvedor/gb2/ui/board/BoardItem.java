/*
 * A pooled board piece made of a body sprite and an eyes sprite that grows one size step at a time
 * and finally blasts. update() loads it from a model while hidden and locked, and show() then
 * makes it visible and touchable. A touch, or a positive result from the board's collision check,
 * raises _targetSize. Each frame, onManagedUpdate starts one scale animation while _currentSize
 * trails _targetSize, and _modificationIsRunning holds back the next step until the body's
 * modifier finishes. Reaching SIZE_BLAST runs the blast animation, which reports to the board;
 * hide() clears modifiers and the model before the item is recycled.
 */
package de.dorvedor.gb2.ui.board;

import static javax.microedition.khronos.opengles.GL10.GL_ONE_MINUS_SRC_ALPHA;
import static javax.microedition.khronos.opengles.GL10.GL_SRC_ALPHA;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.model2.MBoardItem;
import de.dorvedor.gb2.ui.EntityModifierAdapter;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

public class BoardItem extends Entity implements Scene.ITouchArea {	
	public static final float SIZE = 96f;
	public static final float PARENT_OFFSET_Y = 160f;
	
	private Board _board;
	private MBoardItem _model;
	private boolean _showHint;
	private boolean _modificationIsRunning = false;
	/**
	 * Starts locked, so touches are ignored until show() is called.
	 */
	private boolean _locked = true;
	private int _shape; 
	private int _score;
	/**
	 * _currentSize is the size shown now and _targetSize the size being grown toward; a gap
	 * between them means a grow step is pending.
	 */
	private int _currentSize;
	private int _targetSize;
	
	private AnimatedSprite _body;
	private AnimatedSprite _eyes;
	
	public BoardItem(int shape, TiledTextureRegion bodyTextureRegion, TiledTextureRegion eyesTextureRegion) {
		super(0, 0);	
		
		_shape = shape;
		_score = 0;
		_currentSize = GB2.SIZE_LARGE;
		_targetSize = _currentSize;
		
		this.init(bodyTextureRegion, eyesTextureRegion);
	}
	
	private void init(TiledTextureRegion bodyTextureRegion, TiledTextureRegion eyesTextureRegion) {
		GB2.logDebug("BoardItem->create");
		
		_body = new AnimatedSprite(0, 8, bodyTextureRegion);
		_eyes = new AnimatedSprite(16, 16, eyesTextureRegion);	
		// The eyes sit at (16,16) and scale around (32,34) in their own frame, so they grow in
		// place rather than from their corner.
		_eyes.setScaleCenter(32, 34);
		// Alpha blending lets the setAlpha calls and the AlphaModifier fades show through.
		_body.setBlendFunction(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
		_eyes.setBlendFunction(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
		
		this.attachChild(_body);
		this.attachChild(_eyes);
	}

	int getShape() {
		return _shape;
	}
	
	int getScore() {
		return _score;
	}
	
	MBoardItem getModel() {
		return _model;
	}
	
	/**
	 * Only the eye animation changes, at the current size; update() clears the flag again.
	 */
	void showHint() {
		GB2.logDebug("BoardItem.showHint()");
		
		_showHint = true;		
		updateAnimations(_currentSize);
	}
	
	void show() {
		_locked = false;
		_body.setAlpha(1f);
		_eyes.setAlpha(1f);
	}
	
	void hide() {
		// Clearing the modifiers on the item and on both sprites stops pending callbacks, such as
		// a scale finish or a blast report, from firing after the item has been reused. Resetting
		// the running flag keeps the next use from being blocked.
		_locked = true;
		_model = null;
		this.clearEntityModifiers();
		if (_body != null) {
			_body.clearEntityModifiers();
		}
		if (_eyes != null) {
			_eyes.clearEntityModifiers();
		}
		_modificationIsRunning = false;
	}
	
	void lock() {
		_locked = true;
	}
	
	void update(Board board, MBoardItem model) {
		GB2.logDebug("BoardItem.update(" + model + ")");
		
		// The item stays locked and fully transparent until show(), so a piece that is still being
		// set up can't be touched or seen.
		_locked = true;
		_board = board;
		_score = 0;
		_model = model;
		_showHint = false;
		
		int size = model.Size;	
		
		_body.setAlpha(0f);
		_eyes.setAlpha(0f);

		// Only the four sizes below SIZE_BLAST are accepted; any other model size throws. Current
		// and target start equal, so no grow step is pending.
		switch (size){
		case GB2.SIZE_VERY_SMALL:
			_targetSize = GB2.SIZE_VERY_SMALL;
			_currentSize = GB2.SIZE_VERY_SMALL;
		break;
		case GB2.SIZE_SMALL:
			_targetSize = GB2.SIZE_SMALL;
			_currentSize = GB2.SIZE_SMALL;
		break;
		case GB2.SIZE_MEDIUM:
			_targetSize = GB2.SIZE_MEDIUM;
			_currentSize = GB2.SIZE_MEDIUM;
		break;
		case GB2.SIZE_LARGE:
			_targetSize = GB2.SIZE_LARGE;
			_currentSize = GB2.SIZE_LARGE;
		break;
		default:
			throw new IllegalStateException("unsupported update size " + size);
		}
		
		float scaleFactor = getScale(_currentSize);
		_body.setScale(scaleFactor);
		_eyes.setScale(scaleFactor);
		
		// shape 3 is the upward triangle, shape 4 the downward one
		if (model.Shape == GB2.SHAPE_TRIANGLE_UP) {
			// Only the body is shifted per shape, to y 6 or 10 instead of 8; the eyes keep
			// (16,16).
			_body.setPosition(0, 6);
		} else if(model.Shape == GB2.SHAPE_TRIANGLE_DOWN){
			_body.setPosition(0, 10);
		} else {
			_body.setPosition(0, 8);
		}
		_eyes.setPosition(16, 16);
		
		updateAnimations(_currentSize);
	}
		
	/*
	 * private methods.
	 */
	private float getScale(int size) {
		GB2.logDebug("BoardItem.getScale(" + size + ")");
		
		// Sizes with no case, including SIZE_LARGE and SIZE_BLAST, keep the full scale 1; for
		// example SIZE_SMALL gives 0.7.
		float scale = 1f;
		
		switch (size) {
		case GB2.SIZE_VERY_SMALL: scale = 0.55f;
			break;
		case GB2.SIZE_SMALL: scale = 0.7f;
			break;
		case GB2.SIZE_MEDIUM: scale = 0.85f;
			break;
		}
		
		return scale;
	}
	
	private void updateAnimations(int size) {
		GB2.logDebug("BoardItem.updateAnimation(" + size + ")");

		int offsetBody = 0;
		// The default eye timing holds the first frame for 2 s, then shows the other seven frames
		// for 50 ms each. The hint branches swap in six frames with a 2 s hold and 100 ms steps.
		long[] timeEyes = new long[]{2000, 50, 50, 50, 50, 50, 50, 50};
		int[] imagesEyes;
		
		switch(size) {
		case GB2.SIZE_VERY_SMALL:
			offsetBody = 15;
			if (_showHint) {
				imagesEyes = new int[]{36, 37, 45, 53, 45, 37};
				timeEyes = new long[]{2000, 100, 100, 100, 100, 100};
			} else {
				imagesEyes = new int[]{36, 44, 52, 60, 61, 60, 52, 44};
			}
			break;
		case GB2.SIZE_SMALL:
			offsetBody = 10;
			if (_showHint) {
				imagesEyes = new int[]{2, 3, 11, 19, 11, 3};
				timeEyes = new long[]{2000, 100, 100, 100, 100, 100};
			} else {
				imagesEyes = new int[]{2, 10, 18, 26, 27, 26, 18, 10};
			}
			break;
		case GB2.SIZE_MEDIUM:
			offsetBody = 5;
			if (_showHint) {
				imagesEyes = new int[]{32, 33, 41, 49, 41, 33};
				timeEyes = new long[]{2000, 100, 100, 100, 100, 100};
			} else {
				imagesEyes = new int[]{32, 40, 48, 56, 57, 56, 48, 40};
			}
			break;
		default:
			if (_showHint) {
				imagesEyes = new int[]{0, 1, 9, 17, 9, 1};
				timeEyes = new long[]{2000, 100, 100, 100, 100, 100};
			} else {
				imagesEyes = new int[]{0, 8, 16, 24, 25, 24, 16, 8};
			}
		}
		
		// The body ping-pongs through five tiles starting at offsetBody, 100 ms each; for example
		// SIZE_SMALL (offset 10) plays 10,11,12,13,14,13,12,11. A loop count of -1 repeats both
		// animations without end.
		_body.animate(new long[]{100, 100, 100, 100, 100, 100, 100, 100}, 
					  new int[]{offsetBody, offsetBody + 1, offsetBody + 2, offsetBody + 3, 
					  offsetBody + 4, offsetBody + 3, offsetBody + 2, offsetBody + 1}, 
					  -1);	
		_eyes.animate(timeEyes, imagesEyes, -1);
	}
	
	@Override
	public boolean contains(float pX, float pY) {
		// The hit box is the SIZE-square at the item's position, moved down by PARENT_OFFSET_Y; an
		// item at (0,0) accepts points with x 0..96 and y 160..256.
		return pX >= this.getX() &&
			   pX <= this.getX() + SIZE &&
			   pY >= this.getY() + PARENT_OFFSET_Y &&
			   pY <= this.getY() + SIZE + PARENT_OFFSET_Y;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Only a release on an unlocked item counts. It raises the target by one and tells the
		// board the model's column and row; no step is taken once the target is already
		// SIZE_BLAST.
		if (pSceneTouchEvent.isActionUp() && !_locked) {
			if (_targetSize < GB2.SIZE_BLAST) {
				GB2.logDebug("touch->" + _targetSize);
			
				_targetSize++;
				_board.onItemTouched(this.getModel().Col, this.getModel().Row);
			}
		}
		
		// Always returns true, so the event is consumed even when the item is locked.
		return true;
	}
	
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		
		if (!_modificationIsRunning && (_currentSize < _targetSize)) {
			GB2.logDebug("onUpdate->" + _modificationIsRunning + " "+ _currentSize + " "+ _targetSize);
			
			// A target above SIZE_BLAST is never animated; it is pulled back to SIZE_BLAST so the
			// blast runs on the next frame.
			if (_targetSize < GB2.SIZE_BLAST) {
				this.runScaleModification();
			} else if (_targetSize == GB2.SIZE_BLAST) {
				this.runBlastModification();
			} else {
				_targetSize = GB2.SIZE_BLAST;
			}
		}
		
		// Collision checks stop once the blast has started. They use _board, so update() must have
		// run before the item receives frame updates.
		if (_currentSize < GB2.SIZE_BLAST) {
			this.runCollisionCheck();
		}
	}
	
	private void runCollisionCheck() {
		// check collisions..
		int score = _board.runCollisionCheck(this);
        // Each positive check adds one step. The score is kept only when that step lands exactly
        // on SIZE_BLAST, so an item blasted by a touch keeps the score of 0 set in update().
        if (score > 0 && _targetSize < GB2.SIZE_BLAST) {
        	GB2.logDebug("explosion touch->" + _targetSize);
				
			_targetSize++;
			if (_targetSize == GB2.SIZE_BLAST) {
				_score = score;				
			}
        }
	}
	
	private void runScaleModification() {
		GB2.logDebug("BoardItem.runScaleModification.." + _currentSize + "->" + _targetSize );
		
		_modificationIsRunning = true;
		
		// For example, medium to large scales the body from 0.85 to 1 over 0.3 s. The eyes
		// overshoot to 1.2 in 0.2 s and settle back to 1 in 0.1 s, finishing together with the
		// body.
		float from = getScale(_currentSize);
		float to = getScale(_targetSize);
		ScaleModifier scaleBody = new ScaleModifier(0.3f, from, to, new EntityModifierAdapter() {
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				GB2.logDebug("ScaleModifier finished " + pItem);
				// Only the body's modifier advances the size and releases the running flag, so the
				// eye animation has no say in when the next step starts.
				_currentSize++;
				updateAnimations(_currentSize);
				_modificationIsRunning = false;
			}
		});
		SequenceEntityModifier scaleEyes = new SequenceEntityModifier(
				new ScaleModifier(0.2f, from, to + 0.2f),
				new ScaleModifier(0.1f, to + 0.2f, to));
			
		_body.registerEntityModifier(scaleBody);
		_eyes.registerEntityModifier(scaleEyes);
	}
	
	private void runBlastModification() {
		GB2.logDebug("BoardItem.runBlastModification()");
		
		_modificationIsRunning = true;		
		// Setting both sizes to SIZE_BLAST at once ends collision checks and keeps onManagedUpdate
		// from starting the blast again.
		_currentSize = GB2.SIZE_BLAST;
		_targetSize = GB2.SIZE_BLAST;
		ParallelEntityModifier scaleBody = new ParallelEntityModifier(
				new EntityModifierAdapter() {
			
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						// The board is told at the start of the animation, not after it, while the
						// body shrinks from 1 to 0.5 and fades and the eyes rise 48 px and fade,
						// all over 0.3 s.
						_board.onItemBlasted(BoardItem.this);
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {						
						GB2.logDebug("BastModifier finished " + pItem);
						_modificationIsRunning = false;
					}
		}, 
		new ScaleModifier(0.3f, 1f, 0.5f),
		new AlphaModifier(0.3f, 1f, 0f));
	
		ParallelEntityModifier scaleEyes = new ParallelEntityModifier(
			new MoveYModifier(0.3f, _eyes.getY(), _eyes.getY() - 48f),
			new AlphaModifier(0.3f, 1f, 0f));
			
		_body.registerEntityModifier(scaleBody);
		_eyes.registerEntityModifier(scaleEyes);
	}
}
