/*
 * Owns one BoardItemPool per shape and a single ExplosionItemPool, and routes each request by
 * shape. Recycling routes by the item's own shape, so every board item goes back to the pool that
 * built it. Both obtain and recycle throw for a shape outside the four known ones.
 */
package de.dorvedor.gb2.ui.board;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.GameActivity;

/**
 * Allocates resources for {@link BoardItem} and {@link ExplosionItem}.
 */
public class BoardResources {
	private BoardItemPool _circlePool;
	private BoardItemPool _rectPool;
	private BoardItemPool _triUpPool;
	private BoardItemPool _triDownPool;
	private ExplosionItemPool _explosionPool;
	
	public BoardResources(GameActivity context) {
		GB2.logDebug("BoardResources->create");
		
		_circlePool = new BoardItemPool(context, GB2.SHAPE_CIRCLE);
		_rectPool = new BoardItemPool(context, GB2.SHAPE_RECT);
		_triUpPool = new BoardItemPool(context, GB2.SHAPE_TRIANGLE_UP);
		_triDownPool = new BoardItemPool(context, GB2.SHAPE_TRIANGLE_DOWN);
		_explosionPool = new ExplosionItemPool(context);
	}
	
	/**
	 * Obtains pooled instance.
	 */
	public BoardItem obtainBoardItem(int shape) {
		GB2.logDebug("BoardResources.obtainBoardItem(" + shape + ")");
		
		BoardItem item;
		
		switch (shape) {
		// Obtained items still carry the state of their last use, so the caller must call update()
		// and show() before using them.
		case GB2.SHAPE_CIRCLE: item = _circlePool.obtainPoolItem();
			break;
		case GB2.SHAPE_RECT: item = _rectPool.obtainPoolItem();
			break;
		case GB2.SHAPE_TRIANGLE_UP: item = _triUpPool.obtainPoolItem();
			break;
		case GB2.SHAPE_TRIANGLE_DOWN: item = _triDownPool.obtainPoolItem();
			break;
		default: throw new IllegalArgumentException("shape not supported " + shape);
		}
		
		return item;
	}
	
	public void recycleBoardItem(BoardItem item) {
		GB2.logDebug("BoardResources.recycleBoardItem(" + item + ")");
		
		// The shape was fixed when the item was built and never changes, so it picks the pool the
		// item came from.
		switch (item.getShape()) {
		case GB2.SHAPE_CIRCLE: _circlePool.recyclePoolItem(item); 
			break;
		case GB2.SHAPE_RECT: _rectPool.recyclePoolItem(item);
			break;
		case GB2.SHAPE_TRIANGLE_UP: _triUpPool.recyclePoolItem(item);
			break;
		case GB2.SHAPE_TRIANGLE_DOWN: _triDownPool.recyclePoolItem(item);
			break;
		default: throw new IllegalArgumentException("cant recyle item " + item);
		}
	}
	
	public ExplosionItem obtainExplosionItem() {		
		return _explosionPool.obtainPoolItem();
	}
	
	public void recycleExplosionItem(ExplosionItem item) {
		_explosionPool.recyclePoolItem(item);
	}
}
