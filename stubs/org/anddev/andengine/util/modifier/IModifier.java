// Stand-in for AndEngine GLES1 (not served by any registry): something that changes an item over time.
package org.anddev.andengine.util.modifier;

public interface IModifier<T> {

	public void reset();

	public boolean isFinished();

	public boolean isRemoveWhenFinished();

	public void setRemoveWhenFinished(final boolean pRemoveWhenFinished);

	public float getDuration();

	/** Advances by at most pSecondsElapsed and returns the seconds used (less once finished). */
	public float onUpdate(final float pSecondsElapsed, final T pItem);

	public static interface IModifierListener<T> {

		public void onModifierStarted(final IModifier<T> pModifier, final T pItem);

		public void onModifierFinished(final IModifier<T> pModifier, final T pItem);
	}
}
