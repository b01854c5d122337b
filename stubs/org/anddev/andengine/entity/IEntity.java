// Stand-in for AndEngine GLES1 (not served by any registry): the entity type that modifiers act on.
package org.anddev.andengine.entity;

public interface IEntity {

	public float getX();

	public float getY();

	public void setPosition(final float pX, final float pY);

	public void setAlpha(final float pAlpha);

	public void setScale(final float pScale);

	public void setRotation(final float pRotation);
}
