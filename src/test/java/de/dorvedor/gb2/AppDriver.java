package de.dorvedor.gb2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import de.dorvedor.gb2.ui.scene.IntroScene;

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
		// The intro's background loading sets the engine's static asset base path: let it end
		// before the next test starts an activity.
		waitFor("intro loading", () -> !(scene() instanceof IntroScene));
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

	/** A tap on the centre of a board cell (col and row from 1). */
	public void tapCell(int col, int row) {
		tap(cellX(col), cellY(row));
	}

	/** The camera x of a board cell's centre: cells of 96 px, column 1 at the left edge. */
	public static float cellX(int col) {
		return 96 * (col - 1) + 48;
	}

	/** The camera y of a board cell's centre: cells of 96 px, row 1 at y 160. */
	public static float cellY(int row) {
		return 160 + 96 * (row - 1) + 48;
	}

	/** Whether a list row of the current scene shows the text (rows without content move off to the left). */
	public boolean shown(String text) {
		Text t = findText(scene(), text);
		return t != null && sceneX(t) >= 0;
	}

	/** Whether the text is in the current scene with all its parents visible and on screen. */
	public boolean shows(String text) {
		Text t = findText(scene(), text);
		for (Entity e = t; e != null; e = (Entity) e.getParent()) {
			if (!e.isVisible() || e.getX() < 0) {
				return false;
			}
		}
		return t != null;
	}

	/** Taps the list row with the label once the list has faded in. */
	public void select(String label) {
		waitFor(label, () -> shown(label) && findText(scene(), label).getAlpha() == 1f);
		Text t = findText(scene(), label);
		tap(240, sceneY(t) + 10);
	}

	/** Drags the list up row by row until the row with the label is on screen, then taps it until the scene changes. */
	public void openRow(String label) {
		Scene list = scene();
		for (int i = 0; !shows(label) || sceneY(findText(list, label)) > 600; i++) {
			if (i > 20) {
				fail("no row " + label);
			}
			touch(MotionEvent.ACTION_DOWN, 240, 600);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			touch(MotionEvent.ACTION_MOVE, 240, 408);
			touch(MotionEvent.ACTION_UP, 240, 408);
			pause(500);
		}
		Text t = findText(list, label);
		waitFor(label, () -> t.getAlpha() == 1f);
		tapUntil(label, 240, sceneY(t) + 10, () -> scene() != list);
	}

	/** The first child of the current scene of the given type. */
	public Entity child(Class<?> type) {
		for (int i = 0; i < scene().getChildCount(); i++) {
			if (type.isInstance(scene().getChild(i))) {
				return (Entity) scene().getChild(i);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " in " + scene());
	}

	public static Entity child(Entity parent, int index) {
		return (Entity) parent.getChild(index);
	}

	private static float sceneX(Entity e) {
		return e == null ? 0 : e.getX() + sceneX((Entity) e.getParent());
	}

	private static float sceneY(Entity e) {
		return e == null ? 0 : e.getY() + sceneY((Entity) e.getParent());
	}

	/** The first text under the entity (or in the current scene) that reads the given string. */
	public static Text findText(Entity root, String text) {
		return findText(root, t -> text.equals(t));
	}

	/** The first text under the entity (or in the current scene) whose string matches. */
	public static Text findText(Entity root, Predicate<String> matches) {
		if (root instanceof Text && matches.test(((Text) root).getText())) {
			return (Text) root;
		}
		for (int i = 0; i < root.getChildCount(); i++) {
			Text found = findText((Entity) root.getChild(i), matches);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
