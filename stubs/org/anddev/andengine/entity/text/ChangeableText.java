// Stand-in for AndEngine GLES1 (not served by any registry): a text that can be changed, holding at
// most a given number of characters (line breaks not counted). Longer text is cut, ending in "..."
// when allowed.
package org.anddev.andengine.entity.text;

import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.util.HorizontalAlign;

public class ChangeableText extends Text {

	private static final String ELLIPSIS = "...";

	private final int mCharactersMaximum;

	public ChangeableText(final float pX, final float pY, final Font pFont, final String pText) {
		this(pX, pY, pFont, pText, pText.length());
	}

	public ChangeableText(final float pX, final float pY, final Font pFont, final String pText, final int pCharactersMaximum) {
		this(pX, pY, pFont, pText, HorizontalAlign.LEFT, pCharactersMaximum);
	}

	public ChangeableText(final float pX, final float pY, final Font pFont, final String pText, final HorizontalAlign pHorizontalAlign, final int pCharactersMaximum) {
		super(pX, pY, pFont, fit(pText, pCharactersMaximum, false), pHorizontalAlign);
		this.mCharactersMaximum = pCharactersMaximum;
	}

	public void setText(final String pText) {
		this.setText(pText, false);
	}

	public void setText(final String pText, final boolean pAllowEllipsis) {
		this.updateText(fit(pText, this.mCharactersMaximum, pAllowEllipsis));
	}

	private static String fit(final String pText, final int pMaximum, final boolean pAllowEllipsis) {
		int count = 0;
		for (int i = 0; i < pText.length(); i++) {
			if (pText.charAt(i) != '\n') {
				count++;
			}
		}
		if (count <= pMaximum) {
			return pText;
		}
		final boolean ellipsis = pAllowEllipsis && pMaximum >= ELLIPSIS.length();
		final int keep = ellipsis ? pMaximum - ELLIPSIS.length() : pMaximum;
		final StringBuilder fitted = new StringBuilder();
		count = 0;
		for (int i = 0; i < pText.length() && count < keep; i++) {
			final char c = pText.charAt(i);
			fitted.append(c);
			if (c != '\n') {
				count++;
			}
		}
		return ellipsis ? fitted.append(ELLIPSIS).toString() : fitted.toString();
	}
}
