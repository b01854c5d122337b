/*
 * A small spinning sprite launched from a blasted BoardItem. update() centres it on its source,
 * copies the source's shape into a tile choice and sets its score to the source's score plus one.
 * show() sends it 480 px in one of eight directions over 2 s while it turns. When the move
 * finishes, hide() clears the moving flag and the source.
 */
package de.dorvedor.gb2.ui.board;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.ui.EntityModifierAdapter;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.RotationModifier;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

public class ExplosionItem extends AnimatedSprite {
	public static final float SIZE = 36f;
	
	/**
	 * One rotation loop is made per item and re-registered on each show(); it turns the sprite a
	 * full 360° each second.
	 */
	private LoopEntityModifier _rotMod = new LoopEntityModifier(new RotationModifier(1f, 0, 360));
	
	private BoardItem _source;
	private int _shape; 
	private boolean _moving = false;
	/**
	 * Defaults to 1 until update() sets it from the source; a touched item with score 0 yields
	 * explosions worth 1.
	 */
	private int _score = 1;
	
	ExplosionItem(TiledTextureRegion tiledTextureRegion) {
		super(0, 0, tiledTextureRegion);
	}
	
	boolean isMoving() {
		return _moving;
	}
	
	BoardItem getSource() {
		return _source;
	}
	
	int getScore() {
		return _score;
	}
	
	void update(BoardItem source) {
		GB2.logDebug("ExplosionItem.update(" + source + ")");
		
		_moving = false;
		_shape = source.getShape();
		_source = source;
		_score = source.getScore() + 1;
		
		// Centring offsets by half the size difference; for example, a sprite 36 px wide gives
		// left = source x + 30.
		final float left = source.getX() + (BoardItem.SIZE - this.getWidth()) / 2;
		final float top = source.getY() + (BoardItem.SIZE - this.getHeight()) / 2;
		
		this.setPosition(left, top);
		
		switch (_shape) {
		case GB2.SHAPE_RECT: this.setCurrentTileIndex(1);
			break;
		case GB2.SHAPE_TRIANGLE_UP: this.setCurrentTileIndex(2);
			break;
		case GB2.SHAPE_TRIANGLE_DOWN: this.setCurrentTileIndex(3);
			break;
		// Circles and any unlisted shape use tile 0.
		default: this.setCurrentTileIndex(0);
		}
	}
	
	void show(int direction) {
		GB2.logDebug("ExplosionItem.show(" + direction + ")");
		
		float toX;
		float toY;
		
		// direction is an angle in degrees, 0 = right, 90 = down
		switch (direction) {
		case GB2.ROT_270:
			toX = this.getX();
			// Each move covers 480 px per axis, so diagonals travel 480 px on both x and y.
			toY = this.getY() - 48 * 10;
			break;
		case GB2.ROT_90:
			toX = this.getX();
			toY = this.getY() + 48 * 10;
			break;
		case GB2.ROT_180:
			toX = this.getX() - 48 * 10;
			toY = this.getY();
			break;
		case GB2.ROT_0:
			toX = this.getX() + 48 * 10;
			toY = this.getY();
			break;
		case GB2.ROT_225:
			toX = this.getX() - 48 * 10;
			toY = this.getY() - 48 * 10;
			break;
		case GB2.ROT_315:
			toX = this.getX() + 48 * 10;
			toY = this.getY() - 48 * 10;
			break;
		case GB2.ROT_135:
			toX = this.getX() - 48 * 10;
			toY = this.getY() + 48 * 10;
			break;
		case GB2.ROT_45:
			toX = this.getX() + 48 * 10;
			toY = this.getY() + 48 * 10;
			break;
		default: throw new IllegalArgumentException("unknown move direction " + direction);
		}
		
		// The move lasts 2 s, from the current position to the target, and hides the item when it
		// ends; nothing here recycles it.
		MoveModifier mod = new MoveModifier(2f, this.getX(), toX, this.getY(), toY, new EntityModifierAdapter() {
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				GB2.logDebug("MoveModifier finished " + pItem);
				hide();
			}	
		});
		
		// _moving is set before the modifiers are registered, so isMoving() reports true as soon
		// as show() returns.
		_moving = true;
		this.setVisible(true);
		this.registerEntityModifier(mod);
		this.registerEntityModifier(_rotMod);
	}
	
	void hide() {
		GB2.logDebug("ExplosionItem.hide()");
		
		_moving = false;
		this.setVisible(false);
		// Clearing the source drops the link to a BoardItem that may already be recycled and
		// reused.
		_source = null;
	}
}
