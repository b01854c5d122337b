// Stand-in for AndEngine GLES1 (not served by any registry): keeps the textures that were loaded.
package org.anddev.andengine.opengl.texture;

import java.util.HashSet;
import java.util.Set;

public class TextureManager {

	private final Set<ITexture> mTextures = new HashSet<ITexture>();

	/** @return false if the texture was loaded already. */
	public synchronized boolean loadTexture(final ITexture pTexture) {
		return this.mTextures.add(pTexture);
	}
}
