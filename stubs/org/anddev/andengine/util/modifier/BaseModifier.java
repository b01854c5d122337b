// Stand-in for AndEngine GLES1 (not served by any registry): a modifier that runs for a duration,
// telling its listener when it starts (first update) and when it finishes.
package org.anddev.andengine.util.modifier;

public abstract class BaseModifier<T> implements IModifier<T> {

	protected final float mDuration;
	protected final IModifierListener<T> mModifierListener;
	protected float mSecondsElapsed;
	protected boolean mStarted;
	protected boolean mFinished;
	private boolean mRemoveWhenFinished;

	public BaseModifier(final float pDuration, final IModifierListener<T> pModifierListener) {
		this.mDuration = pDuration;
		this.mModifierListener = pModifierListener;
	}

	@Override
	public float getDuration() {
		return this.mDuration;
	}

	@Override
	public boolean isFinished() {
		return this.mFinished;
	}

	@Override
	public boolean isRemoveWhenFinished() {
		return this.mRemoveWhenFinished;
	}

	@Override
	public final void setRemoveWhenFinished(final boolean pRemoveWhenFinished) {
		this.mRemoveWhenFinished = pRemoveWhenFinished;
	}

	@Override
	public void reset() {
		this.mSecondsElapsed = 0;
		this.mStarted = false;
		this.mFinished = false;
	}

	@Override
	public final float onUpdate(final float pSecondsElapsed, final T pItem) {
		if (this.mFinished) {
			return 0;
		}
		if (!this.mStarted) {
			this.mStarted = true;
			if (this.mModifierListener != null) {
				this.mModifierListener.onModifierStarted(this, pItem);
			}
		}
		final float used = this.onManagedUpdate(pSecondsElapsed, pItem);
		if (this.mFinished && this.mModifierListener != null) {
			this.mModifierListener.onModifierFinished(this, pItem);
		}
		return used;
	}

	/** Advances the time, sets the value for the reached fraction of the duration and finishes at its end. */
	protected float onManagedUpdate(final float pSecondsElapsed, final T pItem) {
		final float left = this.mDuration - this.mSecondsElapsed;
		final float used;
		if (pSecondsElapsed >= left) {
			used = Math.max(left, 0);
			this.mSecondsElapsed = this.mDuration;
			this.mFinished = true;
		} else {
			used = pSecondsElapsed;
			this.mSecondsElapsed += pSecondsElapsed;
		}
		this.onSetValue(pItem, this.mDuration > 0 ? this.mSecondsElapsed / this.mDuration : 1);
		return used;
	}

	/** Sets the item's value for the fraction pPercent (0..1) of the duration; nothing by default. */
	protected void onSetValue(final T pItem, final float pPercent) {
	}
}
