/*
 * Sprite subclass that passes position and texture region straight to the engine's Sprite and adds
 * nothing else.
 */
package de.dorvedor.gb2.ui;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Sprite base of the menu frames.
 */
public class GradientSprite extends Sprite {

	public GradientSprite(float pX, float pY, TextureRegion pTextureRegion) {
		super(pX, pY, pTextureRegion);
	}
}
