// Stand-in for AndEngine GLES1 (not served by any registry): the engine's view. It draws nothing; it hands its
// touches, in camera coordinates, to the engine's current scene on the UI thread.
package org.anddev.andengine.opengl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;

public class RenderSurfaceView extends View {

	private Engine mEngine;

	public RenderSurfaceView(final Context pContext, final AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public void setEngine(final Engine pEngine) {
		this.mEngine = pEngine;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent pMotionEvent) {
		final Scene scene = this.mEngine == null ? null : this.mEngine.getScene();
		if (scene != null) {
			final Camera camera = this.mEngine.getCamera();
			final float x = camera.getMinX() + pMotionEvent.getX() * camera.getWidth() / this.getWidth();
			final float y = camera.getMinY() + pMotionEvent.getY() * camera.getHeight() / this.getHeight();
			scene.onSceneTouchEvent(TouchEvent.obtain(x, y, pMotionEvent.getAction(), pMotionEvent));
		}
		return true;
	}
}
