// Stand-in for AndEngine GLES1 (not served by any registry): a shape with a width and a height that
// scales about its middle unless a scale centre is set.
package org.anddev.andengine.entity.shape;

public abstract class RectangularShape extends Shape {

	protected float mWidth;
	protected float mHeight;

	public RectangularShape(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY);
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	@Override
	public float getWidth() {
		return this.mWidth;
	}

	@Override
	public float getHeight() {
		return this.mHeight;
	}

	@Override
	protected float getScaleCenterX() {
		return this.mScaleCenterSet ? this.mScaleCenterX : this.getWidth() / 2;
	}

	@Override
	protected float getScaleCenterY() {
		return this.mScaleCenterSet ? this.mScaleCenterY : this.getHeight() / 2;
	}

	/** Whether the scene point lies in this shape's rectangle as placed (and scaled) in the scene. */
	@Override
	public boolean contains(final float pX, final float pY) {
		final float[] local = this.convertSceneToLocalCoordinates(pX, pY);
		return local[0] >= 0 && local[0] <= this.getWidth() && local[1] >= 0 && local[1] <= this.getHeight();
	}
}
