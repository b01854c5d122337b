/*
 * Keeps recycled BoardItems of one shape. The body and eye texture regions are looked up on the
 * first allocation rather than in the constructor, and each new item gets deep copies of them.
 * Recycling detaches the item, stops its updates and clears its modifiers and update handlers;
 * obtaining it turns updates back on. The item's own state is left for the caller to reset with
 * update().
 */
package de.dorvedor.gb2.ui.board;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.GameActivity;
import de.dorvedor.gb2.ui.ResourceManager;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.util.pool.GenericPool;

public class BoardItemPool extends GenericPool<BoardItem> {

	private GameActivity _context;
	private int _shape;

	private TiledTextureRegion _body;
	private TiledTextureRegion _eyes;
	
	public BoardItemPool(GameActivity context, int shape) {
		GB2.logDebug("BoardItemPool->create " + shape + ")");
		
		_context = context;
		_shape = shape;
	}
	
	private void initTextures() {
		GB2.logDebug("BoardItemPool.initTextures()");
		
		// An unknown shape is only detected here, on the first allocation, not when the pool is
		// constructed.
		switch (_shape) {
		case GB2.SHAPE_CIRCLE:
			_body = (TiledTextureRegion) _context.getResourceManager().getTextureRegion(ResourceManager.TID_BODY_CIRCLE);
			break;
		case GB2.SHAPE_RECT:
			_body = (TiledTextureRegion)  _context.getResourceManager().getTextureRegion(ResourceManager.TID_BODY_RECT);
			break;
		case GB2.SHAPE_TRIANGLE_UP:
			_body = (TiledTextureRegion)  _context.getResourceManager().getTextureRegion(ResourceManager.TID_BODY_TRIUP);
			break;
		case GB2.SHAPE_TRIANGLE_DOWN:
			_body = (TiledTextureRegion)  _context.getResourceManager().getTextureRegion(ResourceManager.TID_BODY_TRIDOWN);
			break;
		default: throw new IllegalArgumentException("unknown shape " + _shape);
		}
		
		_eyes = (TiledTextureRegion)  _context.getResourceManager().getTextureRegion(ResourceManager.TID_EYES);
	}
	
	@Override
	protected BoardItem onAllocatePoolItem() {
		GB2.logDebug("BoardItemPool.onAllocatePoolItem()");
		
		// The null body marks that textures haven't been loaded; both regions are set together in
		// initTextures.
		if (_body == null) {
			initTextures();
		}
				
		// Deep copies give each item its own regions, so the animated sprites don't share a
		// current tile.
		return new BoardItem(_shape, _body.deepCopy(), _eyes.deepCopy());
	}
	
	@Override
	protected void onHandleObtainItem(BoardItem pItem) {
		GB2.logDebug("BoardItemPool.onHandleObtainItem(" + pItem + ")");
		
		pItem.setIgnoreUpdate(false);
	}
	
	@Override
	protected void onHandleRecycleItem(BoardItem pItem) {		
		GB2.logDebug("BoardItemPool.onHandleRecycleItem(" + pItem + ")");
		
		pItem.detachSelf();
		// Ignoring updates stops onManagedUpdate, and with it the collision checks, while the item
		// waits in the pool.
		pItem.setIgnoreUpdate(true);
		pItem.clearEntityModifiers();
		pItem.clearUpdateHandlers();
	}
}
