/*
 * A scrollable list that shows a window of a model list through a fixed pool of visibleCount + 1
 * row views, recycling rows as they scroll off. init builds and attaches the pool, and it must run
 * before refresh, show, hide or any frame update, since all of them read the pool array. Dragging
 * moves every row. Each frame, onManagedUpdate rotates a row from one end to the other when it
 * leaves the band, and while no touch is active it eases the rows back to a whole-row position.
 * Subclasses create rows, fill them from model items (null for empty slots) and react to
 * selection.
 */
package de.dorvedor.gb2.ui;

import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.util.modifier.IModifier;

public abstract class ListView<M> extends Rectangle {
	
	private List<M> _modelItems;
	private ListViewItem[] _viewItems;
	
	/**
	 * Index of the model item shown in pool slot 0.
	 */
	private int _modelOffset;
	private int _visibleCount;
	private float _heightItem;
	private boolean _touchActive;
	private boolean _locked;

	public ListView(float pX, float pY, float pWidth, float pHeight) {
		super(pX, pY, pWidth, pHeight);
		
		// The background rectangle is invisible, and the list stays locked until a show sequence
		// clears the lock.
		this.setAlpha(0.0f);
		_modelOffset = 0;
		_locked = true;
	}
	
	public void resetSelection () {
		for (ListViewItem item : _viewItems) {
			item.onItemUnSelected();
		}
	}
	
	public void init (List<M> modelItems, int visibleCount) {
		_modelItems = modelItems;
		_visibleCount = visibleCount;
		_heightItem = this.getHeight() / visibleCount;
		// The extra slot lets one row sit partly off screen while the next one enters.
		_viewItems = new ListViewItem[visibleCount + 1];
		
		for (int i = 0; i < _viewItems.length; i++) {			
			_viewItems[i] = createViewItem(i);
			// The row's own height replaces the even split, so rows stack by their real height,
			// e.g. 80-high rows in a 200-high view land at 0, 80 and 160.
			_heightItem = _viewItems[i].getHeight();
			
			_viewItems[i].setListView(this);
			_viewItems[i].setPosition(0, i*_heightItem);
			
			if (_modelOffset + i < modelItems.size()) 
				updateViewItem(modelItems.get(_modelOffset + i), _viewItems[i]);
			else 
				updateViewItem(null, _viewItems[i]);
			
			this.attachChild(_viewItems[i]);
		}
	}
	
	public void refresh (List<M> modelItems) {		
		this.refresh(modelItems, _modelOffset);
	}
	
	public void refresh (List<M> modelItems, int offset) {		
		_modelItems = modelItems;
		// Clamps the offset so the last window stays full. With 10 items and 4 visible, an offset
		// of 8 becomes 6; with fewer items than visible rows the result is negative and is raised
		// to 0.
		_modelOffset = Math.min(offset, modelItems.size() - _visibleCount);
		if (_modelOffset < 0) _modelOffset = 0;
		
		for (int i = 0; i < _viewItems.length; i++) {
			// Rows return to whole-row positions, which drops any drag offset.
			_viewItems[i].setPosition(_viewItems[i].getX(), i*_heightItem);
			
			if (_modelOffset + i < modelItems.size()) 
				updateViewItem(modelItems.get(_modelOffset + i), _viewItems[i]);
			else 
				updateViewItem(null, _viewItems[i]);
		}
	}
	
	public void show(float delay, float duration) {
		// Zero or negative times become 0.1 s.
		if (delay <= 0) delay = 0.1f;
		if (duration <= 0) duration = 0.1f;
		
		for (ListViewItem item : _viewItems) {
			item.clearEntityModifiers();
			item.setAlpha(0.0f);
					
			SequenceEntityModifier mod = new SequenceEntityModifier(
	                new EntityModifierAdapter(){
	                    @Override
	                    public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
	                      _locked = false;
	                    }
	                }, 
	                new DelayModifier(delay),
					new AlphaModifier(duration,0.0f,1.0f));
			mod.setRemoveWhenFinished(true);
			item.registerEntityModifier(mod);
		}
	}
	
	public void hide() {
		_locked = true;
		for (ListViewItem item : _viewItems) {
			item.clearEntityModifiers();
			item.setAlpha(0.0f);
		}
	}
	
	public void lock () {
		this._locked = true;
	}
	
	@Override
	protected void onManagedUpdate (float pSecondsElapsed) {
		int indexFirst = 0;
		int indexLast = _viewItems.length-1;
		
		// Row 0 is more than a full row above the top, so it is moved to the bottom.
		if (_viewItems[indexFirst].getY() < -_heightItem) {
			
			// Rotation happens only if the new last slot's model index, old offset + pool length,
			// exists.
			if (_modelOffset + _viewItems.length < _modelItems.size()) {
				ListViewItem first = _viewItems[indexFirst];
				
				// Reorder items at the end, first becomes last
				for (int i = 1; i <= indexLast; i++) {
					_viewItems[i-1] = _viewItems[i];
				}
				_viewItems[indexLast] = first;
				
				// Shifting by the whole pool height lands the row just below the former last row.
				first.setPosition(first.getX(), first.getY()+_heightItem*_viewItems.length);
				_modelOffset++;
				// Index down
				updateViewItem(_modelItems.get(_modelOffset + indexLast), first);
			}
		} else if (_viewItems[indexLast].getY() > _heightItem * _visibleCount) {
			
			// This is the mirror case: the last row is below the visible band, and it moves to the
			// front only if earlier model items exist.
			if (_modelOffset > 0) {
				ListViewItem last = _viewItems[indexLast];
				
				//Reorder items at the front, last becomes first
				for (int i = indexLast-1; i >= indexFirst; i--) {
					_viewItems[i+1] = _viewItems[i];
				}
				_viewItems[indexFirst] = last;
				
				last.setPosition(last.getX(), last.getY()-_heightItem*_viewItems.length);
				_modelOffset--;
				// Index up
				updateViewItem(_modelItems.get(_modelOffset), last);
			}
		}
		
		// Without a touch, the rows ease to the nearest whole-row position. If row 0 is less than
		// half a row above the top, it moves down to 0; if more, the rows move up so row 1 reaches
		// 0; if it is below the top, the rows move up. Each step is 10 × distance × elapsed,
		// capped at the distance, e.g. posY -20 with 0.016 s elapsed moves 3.2.
		if (!_touchActive) {
			float vBase = 10;
			float posY = _viewItems[0].getY();
			if (posY < 0 && posY > -_heightItem/2) {
				float distance = -posY;
				this.moveItems(Math.min(vBase * distance * pSecondsElapsed, distance));
			}
			else if (posY < -_heightItem/2 && posY > -_heightItem) {
				float distance = _heightItem + posY;
				this.moveItems(-Math.min(vBase * distance * pSecondsElapsed, distance));
			}
			else if (posY > 0) {
				float distance = posY;
				this.moveItems(-Math.min(vBase * distance * pSecondsElapsed, distance));
			}
			else if (posY < -_heightItem) {
				float distance = -(_heightItem + posY);
				this.moveItems(Math.min(vBase * distance * pSecondsElapsed, distance));
			}
		}
		super.onManagedUpdate(pSecondsElapsed);
	}
	
	/**
	 * This shifts the rows, not the list itself, so the list's touch area stays in place.
	 */
	private void moveItems(float offset) {
		for (ListViewItem item : _viewItems) {
			item.setPosition(item.getX(), item.getY()+offset);
		}
	}
	
	public void onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
			// A release reported at scene level ends the drag, even when onAreaTouched did not see
			// it.
			_touchActive = false;
		}
	}
	
	private float lastLocalY = 0;
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		
		if (!_locked) {
			if (pSceneTouchEvent.isActionDown()) {
				lastLocalY = pTouchAreaLocalY;
				_touchActive = true;
			} else if (pSceneTouchEvent.isActionMove() && _touchActive) {
				float offset = pTouchAreaLocalY - lastLocalY;
				// Moves of 1 pixel or less are ignored and lastLocalY is kept, so slow drags build
				// up until they exceed 1.
				if (Math.abs(offset) > 1) {
					moveItems(offset);
					lastLocalY = pTouchAreaLocalY;
				}
			} else {
				_touchActive = false;
			}
		}
		return true;
	}
	
	/**
	 * Rows call this when tapped. The row's pool slot plus the offset gives its model index, and
	 * null is always passed as the previous item.
	 */
	void onItemSelected (ListViewItem selected) {
		
		int index = -1;
		
		for (int i = 0; i < _viewItems.length; i++) {
			if (_viewItems[i] == selected) {
				index = i;
				_viewItems[i].onItemSelected();
			} else {
				_viewItems[i].onItemUnSelected();
			}
		}
		
		if (index >= 0) {
			onSelectionChanged(_modelItems.get(_modelOffset + index), null);
		}
	}
	
	protected abstract ListViewItem createViewItem(int i);
	protected abstract void updateViewItem(M modelItem, ListViewItem viewItem);
	protected abstract void onSelectionChanged(M selected, M previous);
}
