// Stand-in for AndEngine GLES1 (not served by any registry): how the lines of a text are aligned.
package org.anddev.andengine.util;

public enum HorizontalAlign {
	LEFT, CENTER
}
