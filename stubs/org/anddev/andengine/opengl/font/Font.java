// Stand-in for AndEngine GLES1 (not served by any registry): a typeface at one size. It measures
// text from its size (every character half the size wide, a line the size high) and draws nothing.
package org.anddev.andengine.opengl.font;

import android.graphics.Typeface;

import org.anddev.andengine.opengl.texture.ITexture;

public class Font {

	private final ITexture mTexture;
	private final Typeface mTypeface;
	private final float mSize;
	private final boolean mAntiAlias;
	private final int mColor;

	public Font(final ITexture pTexture, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor) {
		this.mTexture = pTexture;
		this.mTypeface = pTypeface;
		this.mSize = pSize;
		this.mAntiAlias = pAntiAlias;
		this.mColor = pColor;
	}

	public float getLineHeight() {
		return this.mSize;
	}

	/** Width of one line of text. */
	public float getStringWidth(final String pText) {
		return pText.length() * this.mSize / 2;
	}

	public void prepareLetters(final char... pCharacters) {
	}
}
