// Stand-in for AndEngine GLES1 (not served by any registry): a text shape. Its width is the widest
// line and its height the number of lines times the font's line height. Draws nothing.
package org.anddev.andengine.entity.text;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.util.HorizontalAlign;

public class Text extends RectangularShape {

	protected final Font mFont;
	protected final HorizontalAlign mHorizontalAlign;
	protected volatile String mText;

	public Text(final float pX, final float pY, final Font pFont, final String pText) {
		this(pX, pY, pFont, pText, HorizontalAlign.LEFT);
	}

	public Text(final float pX, final float pY, final Font pFont, final String pText, final HorizontalAlign pHorizontalAlign) {
		super(pX, pY, 0, 0);
		this.mFont = pFont;
		this.mHorizontalAlign = pHorizontalAlign;
		this.updateText(pText);
	}

	public String getText() {
		return this.mText;
	}

	/** Takes pText as the current text and measures it. */
	protected final void updateText(final String pText) {
		final String[] lines = pText.split("\n", -1);
		float width = 0;
		for (final String line : lines) {
			width = Math.max(width, this.mFont.getStringWidth(line));
		}
		this.mText = pText;
		this.mWidth = width;
		this.mHeight = lines.length * this.mFont.getLineHeight();
	}
}
