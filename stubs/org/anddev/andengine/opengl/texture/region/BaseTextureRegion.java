// Stand-in for AndEngine GLES1 (not served by any registry): a rectangle of a texture atlas. Draws nothing.
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.ITexture;

public abstract class BaseTextureRegion {

	protected final ITexture mTexture;
	protected final int mTexturePositionX;
	protected final int mTexturePositionY;
	protected final int mWidth;
	protected final int mHeight;

	public BaseTextureRegion(final ITexture pTexture, final int pTexturePositionX, final int pTexturePositionY, final int pWidth, final int pHeight) {
		this.mTexture = pTexture;
		this.mTexturePositionX = pTexturePositionX;
		this.mTexturePositionY = pTexturePositionY;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	/** Width of the whole region in pixels (the image's width). */
	public int getWidth() {
		return this.mWidth;
	}

	/** Height of the whole region in pixels (the image's height). */
	public int getHeight() {
		return this.mHeight;
	}
}
