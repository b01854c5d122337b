// Stand-in for AndEngine GLES1 (not served by any registry): the engine. An update thread runs, at the
// engine's frame rate, the runnables posted to it, the update handlers and the current scene's update.
package org.anddev.andengine.engine;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.anddev.andengine.audio.music.MusicManager;
import org.anddev.andengine.audio.sound.SoundManager;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;

public class Engine {

	private final EngineOptions mEngineOptions;
	private final long mFrameNanos;
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final MusicManager mMusicManager = new MusicManager();
	private final SoundManager mSoundManager = new SoundManager();
	private final List<IUpdateHandler> mUpdateHandlers = new CopyOnWriteArrayList<IUpdateHandler>();
	private final Queue<Runnable> mRunnables = new ConcurrentLinkedQueue<Runnable>();
	private volatile Scene mScene;
	private volatile Thread mUpdateThread;

	public Engine(final EngineOptions pEngineOptions) {
		// This stub caps the plain engine at 60 updates a second, while AndEngine's Engine sets no
		// rate of its own; a fixed rate is what LimitedFPSEngine adds there.
		this(pEngineOptions, 60);
	}

	protected Engine(final EngineOptions pEngineOptions, final int pFramesPerSecond) {
		this.mEngineOptions = pEngineOptions;
		this.mFrameNanos = 1000000000L / pFramesPerSecond;
	}

	public Camera getCamera() {
		return this.mEngineOptions.getCamera();
	}

	public Scene getScene() {
		return this.mScene;
	}

	public void setScene(final Scene pScene) {
		this.mScene = pScene;
	}

	public TextureManager getTextureManager() {
		return this.mTextureManager;
	}

	public FontManager getFontManager() {
		return this.mFontManager;
	}

	public MusicManager getMusicManager() throws IllegalStateException {
		if (!this.mEngineOptions.needsMusic()) {
			throw new IllegalStateException("To enable the MusicManager, set EngineOptions.setNeedsMusic(true)");
		}
		return this.mMusicManager;
	}

	public SoundManager getSoundManager() throws IllegalStateException {
		if (!this.mEngineOptions.needsSound()) {
			throw new IllegalStateException("To enable the SoundManager, set EngineOptions.setNeedsSound(true)");
		}
		return this.mSoundManager;
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.add(pUpdateHandler);
	}

	public void runOnUpdateThread(final Runnable pRunnable) {
		this.mRunnables.add(pRunnable);
	}

	/** Starts the update thread, if it is not running. */
	public synchronized void start() {
		if (this.mUpdateThread == null) {
			this.mUpdateThread = new Thread(this::runUpdates, "UpdateThread");
			this.mUpdateThread.start();
		}
	}

	/** Ends the update thread and waits for it to finish its current update. */
	public synchronized void stop() {
		final Thread thread = this.mUpdateThread;
		// AndEngine's stop only pauses updates on an update thread that keeps running, whereas
		// here the thread ends and a later start makes a new one.
		this.mUpdateThread = null;
		if (thread != null && thread != Thread.currentThread()) {
			thread.interrupt();
			try {
				thread.join(2000);
			} catch (final InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void runUpdates() {
		final Thread self = Thread.currentThread();
		long last = System.nanoTime();
		while (this.mUpdateThread == self) {
			final long now = System.nanoTime();
			this.onUpdate((now - last) / 1e9f);
			last = now;
			final long wait = this.mFrameNanos - (System.nanoTime() - now);
			if (wait > 0) {
				try {
					Thread.sleep(wait / 1000000, (int) (wait % 1000000));
				} catch (final InterruptedException e) {
					return;
				}
			}
		}
	}

	protected void onUpdate(final float pSecondsElapsed) {
		Runnable runnable;
		while ((runnable = this.mRunnables.poll()) != null) {
			runnable.run();
		}
		for (final IUpdateHandler handler : this.mUpdateHandlers) {
			handler.onUpdate(pSecondsElapsed);
		}
		final Scene scene = this.mScene;
		if (scene != null) {
			scene.onUpdate(pSecondsElapsed);
		}
	}
}
