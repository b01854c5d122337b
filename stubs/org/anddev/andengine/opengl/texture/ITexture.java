// Stand-in for AndEngine GLES1 (not served by any registry): a texture that regions and fonts belong to.
package org.anddev.andengine.opengl.texture;

public interface ITexture {
}
