/*
 * Shows a centred title with a status line beneath it while game resources load on a background
 * AsyncTask, then switches to the main menu scene. The loader runs each callback's execute on the
 * worker thread, and once all have finished it runs their onExecuted on the main thread. Status
 * updates reach the engine through postRunnable.
 */
package de.dorvedor.gb2.ui.scene;

import android.os.AsyncTask;

import javax.microedition.khronos.opengles.GL10;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.GameActivity;
import de.dorvedor.gb2.ui.BaseScene;
import de.dorvedor.gb2.ui.ResourceManager;
import de.dorvedor.gb2.ui.SceneManager;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;

public class IntroScene extends Scene {

	private ChangeableText _info;

	public IntroScene(final GameActivity context) {
		// Headline
		Text headline = new Text(0, 0, context.getResourceManager().getFont(ResourceManager.FID_FONT48), "GEO BLASTER");
		// Standard alpha blending, so the font's transparent pixels blend with what is behind the
		// title.
		headline.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		headline.setPosition(GB2.getCenterX(GB2.CAMERA_WIDTH, headline), GB2.getCenterY(GB2.CAMERA_HEIGHT, headline));

		// Information during AsyncLoader
		_info = new ChangeableText(0, headline.getY() + headline.getHeight(),
				context.getResourceManager().getFont(ResourceManager.FID_FONT24), "", 30);
		GB2.setColorPurple1(_info);

		// Put entities into the scene
		this.attachChild(headline);
		this.attachChild(_info);

		// Load resources asynchronously
		IAsyncLoaderCallback asyncLoadCallback = new IAsyncLoaderCallback() {
			@Override
			public void onExecuted() {
				GB2.logDebug("IntroScene->resources loaded");
				context.getSceneManager().showScene(SceneManager.SceneId.MAIN, BaseScene.SceneState.UNKNOWN, SceneManager.SceneAnimation.FORWARD);
			}

			@Override
			public void execute() {
				// Statuses bracket each step: LOADING before the resources, INITIALIZE before
				// level pack storage, READY after both.
				IntroScene.this.setInfo("LOADING");
				context.getResourceManager().initialize();
				IntroScene.this.setInfo("INITIALIZE");
				context.initLevelPackStorage();
				IntroScene.this.setInfo("READY");
			}
		};
		GB2.logDebug("IntroScene->start load resources callback");
		AsyncLoader asyncTask = new AsyncLoader();
		asyncTask.execute(asyncLoadCallback);
	}

	/**
	 * 
	 * @param info
	 */
	private void setInfo(final String info) {
		// Called on the loader's worker thread: the text changes on the engine's update thread.
		this.postRunnable(new Runnable() {
			@Override
			public void run() {
				_info.setText(info);
				// Re-centred horizontally because the width changes with each text; Y stays just
				// below the headline.
				_info.setPosition(GB2.getCenterX(GB2.CAMERA_WIDTH, _info), _info.getY());
			}
		});
	}

	/**
	 * Callback interface for the AsyncLoader
	 */
	private interface IAsyncLoaderCallback {
		void onExecuted();

		void execute();
	}

	/**
	 * Load resource asynchronously
	 */
	private static class AsyncLoader extends AsyncTask<IAsyncLoaderCallback, Integer, Boolean> {
		/**
		 * Kept from doInBackground so that onPostExecute, which only gets the result, can reach
		 * the same callbacks.
		 */
		private IAsyncLoaderCallback[] _params;

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(IAsyncLoaderCallback... params) {
			_params = params;
			for (IAsyncLoaderCallback p : params) {
				p.execute();
			}
			// Always true; onPostExecute does not read it.
			return true;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(Result)
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			for (IAsyncLoaderCallback p : _params) {
				p.onExecuted();
			}
		}
	}

}
