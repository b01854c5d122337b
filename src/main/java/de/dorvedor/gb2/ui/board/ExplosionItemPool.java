/*
 * Keeps recycled ExplosionItems. The explosion texture region is fetched on the first allocation,
 * and each item gets its own deep copy so tile indices aren't shared. Recycling detaches the item,
 * stops its updates and clears its modifiers and update handlers, and obtaining turns updates back
 * on; update() must still be called before reuse.
 */
package de.dorvedor.gb2.ui.board;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.GameActivity;
import de.dorvedor.gb2.ui.ResourceManager;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.util.pool.GenericPool;

public class ExplosionItemPool extends GenericPool<ExplosionItem> {
	private GameActivity _context;
	private TiledTextureRegion _texture;
	
	public ExplosionItemPool(GameActivity context) {
		_context = context;
	}
	
	private void initTexture() {
		
		_texture = (TiledTextureRegion) _context.getResourceManager().getTextureRegion(ResourceManager.TID_EXPLOSION);
	}
	
	@Override
	protected ExplosionItem onAllocatePoolItem() {
		if (_texture == null) {
			initTexture();
		}
		
		return new ExplosionItem(_texture.deepCopy());
	}
	
	@Override
	protected void onHandleRecycleItem(ExplosionItem pItem) {
		GB2.logDebug("ExplosionItemPool.onHandleRecyleItem(" + pItem + ")");
		
		pItem.detachSelf();
		// With updates ignored, running move and rotation modifiers would also stop advancing, and
		// the clear below removes them.
		pItem.setIgnoreUpdate(true);
		pItem.clearEntityModifiers();
		pItem.clearUpdateHandlers();
	}
	
	@Override
	protected void onHandleObtainItem(ExplosionItem pItem) {
		GB2.logDebug("ExplosionItemPool.onHandleObtainItem(" + pItem + ")");
		
		pItem.setIgnoreUpdate(false);
	}
}
