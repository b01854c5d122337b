// Stand-in for AndEngine GLES1 (not served by any registry): keeps the fonts that were loaded.
package org.anddev.andengine.opengl.font;

import java.util.ArrayList;
import java.util.List;

public class FontManager {

	private final List<Font> mFonts = new ArrayList<Font>();

	public synchronized void loadFont(final Font pFont) {
		this.mFonts.add(pFont);
	}
}
