package de.dorvedor.gb2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app as a user does: starts GameActivity, touches the surface view at camera coordinates
 * (480x800) and lets the main looper run until the app reaches a state.
 */
public class AppDriver {

	public final ActivityController<GameActivity> controller;
	public final GameActivity activity;

	public AppDriver() {
		// A fresh process starts with no asset base path; the engine keeps it in a static field.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("");
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
	}

	public void destroy() {
		controller.pause().stop().destroy();
	}

	public Scene scene() {
		return activity.getEngine().getScene();
	}

	/** Runs the main looper until the condition holds; fails after 30 seconds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for a while of engine time, running the main looper meanwhile. */
	public static void pause(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor("pause", () -> System.currentTimeMillis() >= end);
	}

	/** A tap (down and up) on the surface view at camera coordinates. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void touch(int action, float x, float y) {
		View view = activity.findViewById(R.id.xmllayoutexample_rendersurfaceview);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x * view.getWidth() / 480f, y * view.getHeight() / 800f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Taps until the condition holds, as a user taps again on a control that is still fading in. */
	public void tapUntil(String what, float x, float y, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out tapping for " + what);
			}
			tap(x, y);
			pause(100);
		}
	}

	/** The first text under the entity (or in the current scene) that reads the given string. */
	public static Text findText(Entity root, String text) {
		if (root instanceof Text && text.equals(((Text) root).getText())) {
			return (Text) root;
		}
		for (int i = 0; i < root.getChildCount(); i++) {
			Text found = findText((Entity) root.getChild(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
