// Stand-in for AndEngine GLES1 (not served by any registry): a sprite showing one tile of a tiled
// region (as big as one tile), optionally cycling through tiles on update. Draws nothing.
package org.anddev.andengine.entity.sprite;

import java.util.Arrays;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class AnimatedSprite extends RectangularShape {

	protected final TiledTextureRegion mTiledTextureRegion;
	private volatile int mCurrentTileIndex;

	private volatile boolean mAnimationRunning;
	private long[] mFrameDurations;
	private int[] mFrames;
	private int mLoopsLeft;
	private int mFrame;
	private float mFrameMillis;

	public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pTiledTextureRegion.getTileWidth(), pTiledTextureRegion.getTileHeight());
		this.mTiledTextureRegion = pTiledTextureRegion;
	}

	public int getCurrentTileIndex() {
		return this.mCurrentTileIndex;
	}

	public void setCurrentTileIndex(final int pTileIndex) {
		this.mCurrentTileIndex = pTileIndex;
	}

	public boolean isAnimationRunning() {
		return this.mAnimationRunning;
	}

	/** Cycles through all tiles, each shown pFrameDurationEach ms, forever. */
	public AnimatedSprite animate(final long pFrameDurationEach) {
		final long[] durations = new long[this.mTiledTextureRegion.getTileCount()];
		Arrays.fill(durations, pFrameDurationEach);
		return this.animate(durations, null, -1);
	}

	/** Shows pFrames (all tiles in order if null) for pFrameDurations ms each; pLoopCount more rounds, -1 forever. */
	public synchronized AnimatedSprite animate(final long[] pFrameDurations, final int[] pFrames, final int pLoopCount) {
		this.mFrameDurations = pFrameDurations;
		this.mFrames = pFrames;
		this.mLoopsLeft = pLoopCount;
		this.mFrame = 0;
		this.mFrameMillis = 0;
		this.mCurrentTileIndex = this.tileOf(0);
		this.mAnimationRunning = true;
		return this;
	}

	public synchronized void stopAnimation(final int pTileIndex) {
		this.mAnimationRunning = false;
		this.mCurrentTileIndex = pTileIndex;
	}

	private int tileOf(final int pFrame) {
		return this.mFrames == null ? pFrame : this.mFrames[pFrame];
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		synchronized (this) {
			if (this.mAnimationRunning) {
				this.mFrameMillis += pSecondsElapsed * 1000;
				while (this.mAnimationRunning && this.mFrameDurations[this.mFrame] > 0 && this.mFrameMillis >= this.mFrameDurations[this.mFrame]) {
					this.mFrameMillis -= this.mFrameDurations[this.mFrame];
					if (this.mFrame + 1 < this.mFrameDurations.length) {
						this.mFrame++;
					} else if (this.mLoopsLeft != 0) {
						if (this.mLoopsLeft > 0) {
							this.mLoopsLeft--;
						}
						this.mFrame = 0;
					} else {
						this.mAnimationRunning = false;
					}
				}
				this.mCurrentTileIndex = this.tileOf(this.mFrame);
			}
		}
		super.onManagedUpdate(pSecondsElapsed);
	}
}
