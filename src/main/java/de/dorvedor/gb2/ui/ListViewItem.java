/*
 * A base row for ListView that turns a short or nearly still touch into a selection. A down
 * records the event time and scene position. On release, a press shorter than 150 ms, or a longer
 * one that ended within 20 pixels of its start, calls back the owning list, which setListView must
 * have set beforehand. Each constructor sets the same start state and alpha blending.
 */
package de.dorvedor.gb2.ui;

import android.graphics.PointF;

import de.dorvedor.gb2.GB2;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.vertex.RectangleVertexBuffer;

public abstract class ListViewItem extends Sprite {
	
	private ListView<?> _listView;
	private long _downTime;
	private PointF _downPosition;
	
	public ListViewItem(float pX, float pY, float pWidth, float pHeight,
			TextureRegion pTextureRegion,
			RectangleVertexBuffer pRectangleVertexBuffer) {
		super(pX, pY, pWidth, pHeight, pTextureRegion,
				pRectangleVertexBuffer);
		
		_downTime = 0;
		_downPosition = new PointF(0,0);
		
		this.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	public ListViewItem(float pX, float pY, float pWidth, float pHeight,
			TextureRegion pTextureRegion) {
		super(pX, pY, pWidth, pHeight, pTextureRegion);
		_downTime = 0;
		_downPosition = new PointF(0,0);
		
		this.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	public ListViewItem(float pX, float pY, TextureRegion pTextureRegion,
			RectangleVertexBuffer pRectangleVertexBuffer) {
		super(pX, pY, pTextureRegion, pRectangleVertexBuffer);
		
		_downTime = 0;
		_downPosition = new PointF(0,0);
		this.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	public ListViewItem(float pX, float pY, TextureRegion pTextureRegion) {
		super(pX, pY, pTextureRegion);
		_downTime = 0;
		_downPosition = new PointF(0,0);
		this.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	public void setListView(ListView<?> listView) {
		_listView = listView;
	}
	
	public abstract void onItemSelected ();
	public abstract void onItemUnSelected ();
	
	public boolean onAreaTouched (TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		if (pSceneTouchEvent.isActionDown()) {
			// This uses the event time in milliseconds from the underlying Android MotionEvent, so
			// the up event can be compared against it.
			_downTime = pSceneTouchEvent.getMotionEvent().getEventTime();
			// Scene coordinates are stored instead of local ones, because a dragged row moves and
			// its local coordinates would shift with it.
			_downPosition.x = pSceneTouchEvent.getX();
			_downPosition.y = pSceneTouchEvent.getY();
			GB2.logDebug( "list down " + pSceneTouchEvent.getX() + " " + pSceneTouchEvent.getY());
		} else if (pSceneTouchEvent.isActionMove()) {
			
		
		} else if (pSceneTouchEvent.isActionUp()) {
			GB2.logDebug( "list up " + pSceneTouchEvent.getX() + " " + pSceneTouchEvent.getY());
			long upTime = pSceneTouchEvent.getMotionEvent().getEventTime();
			
			// Example: a 300 ms press that moved 12 and 16 pixels gives d = 20, which is not below
			// 20, so the row is not selected.
			if (upTime - _downTime < 150) {
				_listView.onItemSelected(this);
			} else {
				float dX = Math.abs(_downPosition.x - pSceneTouchEvent.getX());
				float dY = Math.abs(_downPosition.y - pSceneTouchEvent.getY());
				float d = (float)Math.sqrt(dX*dX+dY*dY);
				GB2.logDebug("list distance " + d);
				if (d < 20) _listView.onItemSelected(this);
			}
		}
		// Returning false leaves the event unhandled, so the scene can pass it on to other touch
		// areas such as the list.
		return false;
	}
}
