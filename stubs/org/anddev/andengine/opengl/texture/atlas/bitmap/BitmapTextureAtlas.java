// Stand-in for AndEngine GLES1 (not served by any registry): a texture that holds images (sources) at spots.
// It keeps the asset paths of its sources; a region keeps its spot and size, so it shows whatever image sits there.
package org.anddev.andengine.opengl.texture.atlas.bitmap;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.opengl.texture.ITexture;
import org.anddev.andengine.opengl.texture.TextureOptions;

public class BitmapTextureAtlas implements ITexture {

	private final int mWidth;
	private final int mHeight;
	private final TextureOptions mTextureOptions;
	private final List<String> mSources = new ArrayList<String>();
	private boolean mUpdateOnHardwareNeeded;

	public BitmapTextureAtlas(final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
		this.mWidth = pWidth;
		this.mHeight = pHeight;
		this.mTextureOptions = pTextureOptions;
	}

	public int getWidth() {
		return this.mWidth;
	}

	public int getHeight() {
		return this.mHeight;
	}

	void addTextureAtlasSource(final String pAssetPath) {
		this.mSources.add(pAssetPath);
	}

	public void clearTextureAtlasSources() {
		this.mSources.clear();
	}

	public void setUpdateOnHardwareNeeded(final boolean pUpdateOnHardwareNeeded) {
		this.mUpdateOnHardwareNeeded = pUpdateOnHardwareNeeded;
	}
}
