// Stand-in for AndEngine GLES1 (not served by any registry): the root entity the engine updates and
// touches. It routes touches to a child scene first, then to its touch areas, and runs posted
// runnables on the update thread.
package org.anddev.andengine.entity.scene;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.background.IBackground;
import org.anddev.andengine.input.touch.TouchEvent;

public class Scene extends Entity {

	private final List<ITouchArea> mTouchAreas = new CopyOnWriteArrayList<ITouchArea>();
	private final Queue<Runnable> mRunnables = new ConcurrentLinkedQueue<Runnable>();

	private volatile Scene mParentScene;
	private volatile Scene mChildScene;
	private volatile boolean mChildSceneModalUpdate;
	private volatile boolean mChildSceneModalTouch;

	private IBackground mBackground;
	private boolean mBackgroundEnabled = true;

	public Scene() {
	}

	public void setBackground(final IBackground pBackground) {
		this.mBackground = pBackground;
	}

	public void setBackgroundEnabled(final boolean pEnabled) {
		this.mBackgroundEnabled = pEnabled;
	}

	public void registerTouchArea(final ITouchArea pTouchArea) {
		this.mTouchAreas.add(pTouchArea);
	}

	public boolean unregisterTouchArea(final ITouchArea pTouchArea) {
		return this.mTouchAreas.remove(pTouchArea);
	}

	/** Runs pRunnable on the update thread at the start of this scene's next update. */
	public void postRunnable(final Runnable pRunnable) {
		this.mRunnables.add(pRunnable);
	}

	/** Shows pChildScene on top; it gets the touches first (treated as modal for touches). */
	public void setChildScene(final Scene pChildScene) {
		this.setChildScene(pChildScene, false, false, true);
	}

	public void setChildScene(final Scene pChildScene, final boolean pModalDraw, final boolean pModalUpdate, final boolean pModalTouch) {
		pChildScene.mParentScene = this;
		this.mChildSceneModalUpdate = pModalUpdate;
		this.mChildSceneModalTouch = pModalTouch;
		this.mChildScene = pChildScene;
	}

	public Scene getChildScene() {
		return this.mChildScene;
	}

	public boolean hasChildScene() {
		return this.mChildScene != null;
	}

	/** Closes this scene's own child scene and takes this scene off its parent scene. */
	public void back() {
		this.mChildScene = null;
		final Scene parent = this.mParentScene;
		if (parent != null) {
			if (parent.mChildScene == this) {
				parent.mChildScene = null;
			}
			this.mParentScene = null;
		}
	}

	/**
	 * Gives the touch to the child scene first; a modal one (or one that handles it) keeps it from
	 * this scene's areas. Otherwise the areas whose contains(...) holds get it in registration order,
	 * in local coordinates, until one returns true.
	 */
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final Scene child = this.mChildScene;
		if (child != null) {
			final boolean handled = child.onSceneTouchEvent(pSceneTouchEvent);
			if (handled || this.mChildSceneModalTouch) {
				return handled;
			}
		}
		final float x = pSceneTouchEvent.getX();
		final float y = pSceneTouchEvent.getY();
		for (final ITouchArea area : this.mTouchAreas) {
			if (area.contains(x, y)) {
				final float[] local = area.convertSceneToLocalCoordinates(x, y);
				if (area.onAreaTouched(pSceneTouchEvent, local[0], local[1])) {
					return true;
				}
			}
		}
		return false;
	}

	/** Posted runnables first; then this scene's own update unless a modal-update child scene is shown; then the child scene. */
	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		for (int i = this.mRunnables.size(); i > 0; i--) {
			final Runnable runnable = this.mRunnables.poll();
			if (runnable == null) {
				break;
			}
			runnable.run();
		}
		final Scene child = this.mChildScene;
		if (child == null || !this.mChildSceneModalUpdate) {
			super.onManagedUpdate(pSecondsElapsed);
		}
		if (child != null) {
			child.onUpdate(pSecondsElapsed);
		}
	}

	public static interface ITouchArea {

		/** pX/pY are scene coordinates. */
		public boolean contains(final float pX, final float pY);

		public float[] convertSceneToLocalCoordinates(final float pX, final float pY);

		public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY);
	}
}
