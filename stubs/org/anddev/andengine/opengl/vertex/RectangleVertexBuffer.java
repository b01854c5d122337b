// Stand-in for AndEngine GLES1 (not served by any registry): only a parameter type here; holds nothing.
package org.anddev.andengine.opengl.vertex;

public class RectangleVertexBuffer {
}
