// Stand-in for AndEngine GLES1 (not served by any registry): a node of the scene tree. It keeps position
// (relative to the parent), scale, rotation, colour, visibility, children and entity modifiers, and
// draws nothing. Lists are copy-on-write because the update thread walks them while the UI thread edits.
package org.anddev.andengine.entity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.modifier.IEntityModifier;

public class Entity implements IEntity, IUpdateHandler {

	protected float mX;
	protected float mY;
	protected float mScale = 1;
	protected float mScaleCenterX;
	protected float mScaleCenterY;
	protected boolean mScaleCenterSet;
	protected float mRotation;
	protected float mRed = 1;
	protected float mGreen = 1;
	protected float mBlue = 1;
	protected float mAlpha = 1;
	protected volatile boolean mVisible = true;
	protected volatile boolean mIgnoreUpdate;

	private volatile Entity mParent;
	private final List<Entity> mChildren = new CopyOnWriteArrayList<Entity>();
	private final List<IEntityModifier> mEntityModifiers = new CopyOnWriteArrayList<IEntityModifier>();

	public Entity() {
		this(0, 0);
	}

	public Entity(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	public float getX() {
		return this.mX;
	}

	public float getY() {
		return this.mY;
	}

	public void setPosition(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	public void setPosition(final IEntity pOtherEntity) {
		this.setPosition(pOtherEntity.getX(), pOtherEntity.getY());
	}

	public float getScale() {
		return this.mScale;
	}

	public void setScale(final float pScale) {
		this.mScale = pScale;
	}

	public void setScaleCenter(final float pScaleCenterX, final float pScaleCenterY) {
		this.mScaleCenterX = pScaleCenterX;
		this.mScaleCenterY = pScaleCenterY;
		this.mScaleCenterSet = true;
	}

	/** Scale centre in local coordinates; a plain entity scales about its origin. */
	protected float getScaleCenterX() {
		return this.mScaleCenterSet ? this.mScaleCenterX : 0;
	}

	protected float getScaleCenterY() {
		return this.mScaleCenterSet ? this.mScaleCenterY : 0;
	}

	public float getRotation() {
		return this.mRotation;
	}

	public void setRotation(final float pRotation) {
		this.mRotation = pRotation;
	}

	public float getRed() {
		return this.mRed;
	}

	public float getGreen() {
		return this.mGreen;
	}

	public float getBlue() {
		return this.mBlue;
	}

	public float getAlpha() {
		return this.mAlpha;
	}

	public void setAlpha(final float pAlpha) {
		this.mAlpha = pAlpha;
	}

	public void setColor(final float pRed, final float pGreen, final float pBlue) {
		this.mRed = pRed;
		this.mGreen = pGreen;
		this.mBlue = pBlue;
	}

	public boolean isVisible() {
		return this.mVisible;
	}

	public void setVisible(final boolean pVisible) {
		this.mVisible = pVisible;
	}

	public void setIgnoreUpdate(final boolean pIgnoreUpdate) {
		this.mIgnoreUpdate = pIgnoreUpdate;
	}

	public IEntity getParent() {
		return this.mParent;
	}

	public void attachChild(final IEntity pEntity) throws IllegalStateException {
		final Entity child = (Entity) pEntity;
		if (child.mParent != null) {
			throw new IllegalStateException("pEntity already has a parent!");
		}
		child.mParent = this;
		this.mChildren.add(child);
	}

	public boolean detachSelf() {
		final Entity parent = this.mParent;
		if (parent == null) {
			return false;
		}
		this.mParent = null;
		return parent.mChildren.remove(this);
	}

	public int getChildCount() {
		return this.mChildren.size();
	}

	public IEntity getChild(final int pIndex) {
		return this.mChildren.get(pIndex);
	}

	/** Scene coordinates to this entity's local ones: parents' positions and scales (about their centres), then its own. */
	public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
		final Entity parent = this.mParent;
		final float[] point = parent == null ? new float[] { pX, pY } : parent.convertSceneToLocalCoordinates(pX, pY);
		final float centerX = this.getScaleCenterX();
		final float centerY = this.getScaleCenterY();
		point[0] = centerX + (point[0] - this.mX - centerX) / this.mScale;
		point[1] = centerY + (point[1] - this.mY - centerY) / this.mScale;
		return point;
	}

	/** Resets the modifier and runs it from the next update on. */
	public void registerEntityModifier(final IEntityModifier pEntityModifier) {
		pEntityModifier.reset();
		if (!this.mEntityModifiers.contains(pEntityModifier)) {
			this.mEntityModifiers.add(pEntityModifier);
		}
	}

	public boolean unregisterEntityModifier(final IEntityModifier pEntityModifier) {
		return this.mEntityModifiers.remove(pEntityModifier);
	}

	/** Drops all modifiers without finishing them. */
	public void clearEntityModifiers() {
		this.mEntityModifiers.clear();
	}

	/** Nothing registers update handlers on entities here, so there is nothing to clear. */
	public void clearUpdateHandlers() {
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		if (!this.mIgnoreUpdate) {
			this.onManagedUpdate(pSecondsElapsed);
		}
	}

	@Override
	public void reset() {
		for (final IEntityModifier modifier : this.mEntityModifiers) {
			modifier.reset();
		}
		for (final Entity child : this.mChildren) {
			child.reset();
		}
	}

	/** Runs the entity modifiers, then updates the children. */
	protected void onManagedUpdate(final float pSecondsElapsed) {
		for (final IEntityModifier modifier : this.mEntityModifiers) {
			// a modifier cleared or unregistered meanwhile on another thread is skipped
			if (this.mEntityModifiers.contains(modifier)) {
				modifier.onUpdate(pSecondsElapsed, this);
				if (modifier.isFinished() && modifier.isRemoveWhenFinished()) {
					this.mEntityModifiers.remove(modifier);
				}
			}
		}
		for (final Entity child : this.mChildren) {
			child.onUpdate(pSecondsElapsed);
		}
	}
}
