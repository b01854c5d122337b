/*
 * Plays one puzzle board: a layer of touchable items with a layer of explosion sprites beneath it.
 * Items and explosions come from and return to the activity's board resource pools. setLevel
 * places the items, show reveals them after a delay, and hide hands everything back to the pools
 * on the next engine update. Blasted items spawn explosions in directions set by their shape.
 * runCollisionCheck tells an item whether a moving explosion has entered its square. The nested
 * handler, ticked from onManagedUpdate, reports score changes to the listener and decides whether
 * the level is won or lost.
 */
package de.dorvedor.gb2.ui.board;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.GameActivity;
import de.dorvedor.gb2.model2.MBoardItem;
import de.dorvedor.gb2.model2.MLevel;
import de.dorvedor.gb2.model2.MSolutionItem;
import de.dorvedor.gb2.ui.EntityModifierAdapter;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.util.modifier.IModifier;

public class Board extends Entity {

	private IBoardListener _listener;
	private MLevel _level;
	private EndOfGameHandler _endOfGameHandler;

	private GameActivity _context;

	/**
	 * Written by the update thread inside hide's runnable and polled by the thread that called
	 * hide, so it is volatile.
	 */
	private volatile boolean _postRunnableDone;
	
	private Entity _itemLayer;

	private Entity _explosionLayer;
	
	public interface IBoardListener {
		void onItemTouched(int col, int row);
		void onScoreChanged(int score);
		void onEndOfGame(boolean solved, int score);
	}

	public Board(GameActivity context) {
		super();
		GB2.logDebug("Board->create");
		_context = context;
		_itemLayer = new Entity();
		_explosionLayer = new Entity();
		// Attached before the item layer, so explosions are drawn underneath the items.
		attachChild(_explosionLayer);
		attachChild(_itemLayer);
		_endOfGameHandler = new EndOfGameHandler();
	}
	
	/**
	 * lock all items and tell the end of game handler whether more touches will follow
	 */
	public void setNoMoreTouches(final boolean state) {
		lock();
		_endOfGameHandler.setNoMoreTouches(state);
	}

	public void setLevel(MLevel level, IBoardListener listener) {
		GB2.logDebug("Board.setLevel(" + level + ")");
		_level = level;
		_listener = listener;

		GB2.logDebug("layer " + _explosionLayer.getChildCount() + " " + _itemLayer.getChildCount());
		
		// The board must already be a child of a Scene, because every item is registered as a
		// touch area on it.
		Scene scene = (Scene)getParent();
		
		for (MBoardItem boardItem : level.BoardItems) {
			// Model columns and rows start at 1, so Col 1 lands at x = 0 and Col 3 at x = 2 *
			// BoardItem.SIZE.
			float pX = BoardItem.SIZE * (boardItem.Col - 1);
			float pY = BoardItem.SIZE * (boardItem.Row - 1);
			BoardItem item = _context.getBoardResources().obtainBoardItem(boardItem.Shape);
			item.update(this, boardItem);
			item.setPosition(pX, pY);
			_itemLayer.attachChild(item);
			scene.registerTouchArea(item);

GB2.logDebug("board item attached " + item);
		}
		// The win condition counts down from the number of placed items.
		_endOfGameHandler.reset(level.BoardItems.size());
 	}

	/**
	 * lock all items
	 */
	void lock() {
		// Every child of the item layer is cast to BoardItem; only setLevel adds to that layer.
		for (int i = 0; i < _itemLayer.getChildCount(); i++) {
			BoardItem item = (BoardItem)_itemLayer.getChild(i);
			item.lock();
		}
	}

	/**
	 * show all items
	 */
	public void show(float delay, final boolean isShowHints) {
		GB2.logDebug("Board.show(" + delay + ")");
		// Nothing changes until the delay in seconds has elapsed; then the board and each item are
		// shown, and hints appear only when requested.
		DelayModifier mod = new DelayModifier(delay, new EntityModifierAdapter() {
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				setVisible(true);
				
				for (int i = 0; i < _itemLayer.getChildCount(); i++) {
					BoardItem item = (BoardItem)_itemLayer.getChild(i);
					item.show();
				}
				if (isShowHints) {
					showHints();
				}
			}
			
		});
		registerEntityModifier(mod);
	}
	
	/**
	 * show level hints
	 */
	private void showHints() {
		GB2.logDebug("Board.showHints()");
		for (int i = 0; i < _itemLayer.getChildCount(); i++) {
			BoardItem item = (BoardItem)_itemLayer.getChild(i);
			MBoardItem model = item.getModel();
			if (model != null) {
				// Each solution entry at the item's column and row triggers showHint, so duplicate
				// entries call it more than once.
				for (MSolutionItem solution : _level.SolutionItems) {
					if (model.Col == solution.Col && model.Row == solution.Row) {
						item.showHint();
					}
				}
			}
		}
	}
	
	/**
	 * Entfernt alle Machine Items und Explosion Items vom Spielfeld.
	 */
	public void hide() {
		GB2.logDebug("Board.hide()");
		// board and items not visible anymore
		setVisible(false);

		// attach/detach nicht im aktuellen Frame sondern im naechsten
		final Scene scene = (Scene)getParent();
		final BoardResources storage = _context.getBoardResources();
		_postRunnableDone = false;
		// die Items vom Spielfeld detachen und recyclingsobjekt zurueckgeben
		scene.postRunnable(new Runnable() {
			@Override
			public void run() {
GB2.logDebug("Board.hide()..postRunnable");
				// Counting down from the last child keeps the remaining indexes valid if recycling
				// removes the child from its layer.
				for (int i = _itemLayer.getChildCount() - 1; i >= 0; i--) {
					BoardItem item = (BoardItem)_itemLayer.getChild(i);
GB2.logDebug("recycle " + item);
					item.hide();
					scene.unregisterTouchArea(item);
					storage.recycleBoardItem(item);
				}
				for (int i = _explosionLayer.getChildCount() - 1; i >= 0; i--) {
					ExplosionItem item = (ExplosionItem)_explosionLayer.getChild(i);
GB2.logDebug("recycle " + item);
					item.hide();
					storage.recycleExplosionItem(item);
				}
				_postRunnableDone = true;
GB2.logDebug("Board.hide()..postRunnable..done");
			}
		});
		// Blocks the caller in 100 ms steps until the runnable has recycled everything, so hide
		// returns only once the board is empty. An interrupt does not end the wait.
		while (!_postRunnableDone) {
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException ex) {}
		}
GB2.logDebug("Board.hide()..done");
	}

	public void onItemTouched(int col, int row) {
		if (_listener != null) {
			_listener.onItemTouched(col, row);
		}
	}

	/**
	 * onItemBlasted() wird aufgerufen sobald der Blaster das Item getroffen hat und es verschwinden wird
	 */
	void onItemBlasted(BoardItem item) {
GB2.logDebug("Board.onItemBlasted(" + item + ")");
		// increase score
		_endOfGameHandler.addScore(item.getScore() + 1);
		_endOfGameHandler.onItemBlasted();

		_context.getResourceManager().playBlastSound();
		
		// and create explosion gfx at item position, directions depend on the item shape
		switch (item.getShape()) {
		case GB2.SHAPE_CIRCLE:
			_explosionLayer.attachChild(createExplosion(item, GB2.ROT_45));
			_explosionLayer.attachChild(createExplosion(item, GB2.ROT_135));
			_explosionLayer.attachChild(createExplosion(item, GB2.ROT_225));
			_explosionLayer.attachChild(createExplosion(item, GB2.ROT_315));
			break;
		case GB2.SHAPE_RECT:
			_explosionLayer.attachChild(createExplosion(item, GB2.ROT_0));
			_explosionLayer.attachChild(createExplosion(item, GB2.ROT_90));
			_explosionLayer.attachChild(createExplosion(item, GB2.ROT_180));
			_explosionLayer.attachChild(createExplosion(item, GB2.ROT_270));
			break;
		case GB2.SHAPE_TRIANGLE_UP:
			_explosionLayer.attachChild(createExplosion(item, GB2.ROT_90));
			_explosionLayer.attachChild(createExplosion(item, GB2.ROT_225));
			_explosionLayer.attachChild(createExplosion(item, GB2.ROT_315));
			break;
		case GB2.SHAPE_TRIANGLE_DOWN:
			_explosionLayer.attachChild(createExplosion(item, GB2.ROT_270));
			_explosionLayer.attachChild(createExplosion(item, GB2.ROT_45));
			_explosionLayer.attachChild(createExplosion(item, GB2.ROT_135));
			break;
		}
	}

	private ExplosionItem createExplosion(BoardItem item, int direction) {
		ExplosionItem exItem = _context.getBoardResources().obtainExplosionItem();
		exItem.update(item);
		exItem.show(direction);
		return exItem;
	}
	
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		// Only one stopped explosion is removed per frame because of the break; any others wait
		// for later frames and still count as explosions for the end-of-game check.
		for (int i = _explosionLayer.getChildCount() - 1; i >= 0; i--) {
			ExplosionItem item = (ExplosionItem)_explosionLayer.getChild(i);
			if (!item.isMoving()) {
GB2.logDebug("detach and recycle explosion " + item);
				item.detachSelf();
				_context.getBoardResources().recycleExplosionItem(item);
				break;
			}
		}
		
		if (_endOfGameHandler != null) {
			_endOfGameHandler.onUpdate(pSecondsElapsed);
		}
	}

	/**
	 * Prueft ob ein Machine Item gerade von einer Explosion des Blaster getroffen wurde.
	 * 
	 * @return die Punkte die der Treffer dem Spieler gibt
	 */
	int runCollisionCheck(BoardItem boardItem) {
		int score = 0;
		// An explosion counts only if its top-left corner lies strictly inside this window, which
		// means the whole explosion sits within the item's square. For an item at x = 100, the
		// explosion's x must be greater than 100 and less than 100 + BoardItem.SIZE -
		// ExplosionItem.SIZE.
		float pXMin = boardItem.getX();
		float pXMax = boardItem.getX() + BoardItem.SIZE - ExplosionItem.SIZE;
		float pYMin = boardItem.getY();
		float pYMax = boardItem.getY() + BoardItem.SIZE - ExplosionItem.SIZE;
		ExplosionItem hit = null;
		for (int i = 0; i < _explosionLayer.getChildCount(); i++) {
			ExplosionItem item = (ExplosionItem)_explosionLayer.getChild(i);
			// An explosion never hits the item that spawned it. Only the first match is taken, and
			// it is hidden so it cannot score again.
			if (item.isMoving() && item.getSource() != boardItem) {
				if (item.getX() > pXMin && item.getX() < pXMax && item.getY() > pYMin && item.getY() < pYMax) {
					hit = item;
					break;
				}
			}
		}
		if (hit != null) {
GB2.logDebug("item hit by explosion " + hit);
			hit.hide();
			score = hit.getScore();
		}
		return score;
	}
	
	
	/**
	 * EndOfGameHandler
	 * 
	 * prueft ob das Spiel zu Ende ist oder die Loesung gefunden wurde
	 */
	private class EndOfGameHandler {

		/**
		 * Seconds accumulated since the last check; a check runs once this passes
		 * _endOfGameInterval (0.5 s).
		 */
		private float _lastEndOfGameCheck;
		private float _endOfGameInterval;
		private int _remainingItems;
		private int _score;
		private boolean _scoreChanged;
		/** number of explosion tests */
		private int _explosionTest;
		private boolean _noMoreTouches;
		/**
		 * Cleared as soon as the game is decided, so the listener's onEndOfGame fires at most once
		 * per reset.
		 */
		private boolean _active;

		EndOfGameHandler() {
			super();
			_lastEndOfGameCheck = 0;
			_endOfGameInterval = 0.5f;
		}

		void reset(int remainingItems) {
			_score = 0;
			_scoreChanged = false;
			_remainingItems = remainingItems;
			_explosionTest = 0;
			_lastEndOfGameCheck = 0;
			_noMoreTouches = false;
			_active = true;
		}

		/**
		 * erhoeht den Punktestand
		 */
		void addScore(int increment) {
			_score += increment;
			_scoreChanged = true;
		}

		/**
		 * das Item ist explodiert
		 */
		void onItemBlasted() {
			_remainingItems--;
		}
		
		void setNoMoreTouches(boolean isNoMoreTouches) {
			_noMoreTouches = isNoMoreTouches;
		}
		
		void onUpdate(float pSecondsElapsed) {
			// With 0.2 s frames the sum goes 0.2, 0.4, 0.6, so the check runs on the third frame.
			// The sum then restarts at 0, dropping the extra 0.1 s.
			_lastEndOfGameCheck += pSecondsElapsed;
			
			if (_lastEndOfGameCheck > _endOfGameInterval) {
				_lastEndOfGameCheck = 0;
				// Score reports are batched: several blasts within one interval lead to a single
				// onScoreChanged call with the total.
				if (_scoreChanged) {
					_scoreChanged = false;
					if (_listener != null) {
						_listener.onScoreChanged(_score);
					}
				}
				if (_active) {
					onEndOfGameCheck();
				}
			}
		}
		
		private void onEndOfGameCheck() {
GB2.logDebug("EndOfGameHandler.onEndOfGameCheck()");
		
			// Level beendet wenn keine Items mehr vorhanden sind
			if (_remainingItems <= 0) {
				_active = false;
				// alle touches disablen
				lock();
GB2.logDebug("no remaining items -> solved");
				// notify listener
				if (_listener != null) {
					_listener.onEndOfGame(true, _score);
				}
			}
			else if (_noMoreTouches) {
GB2.logDebug("no more touches");
				// keine Explosionen vorhanden
				if (_explosionLayer.getChildCount() == 0) {
GB2.logDebug("increase explosion test counter " + _explosionTest);
					// mehrere nachfolgende checks ausfuehren
					_explosionTest++;
					}
				// Level beendet wenn mehr als 2x keine Explosionen mehr auf dem Spielfeld
				if (_explosionTest > 2) {
					_active = false;
					// alle touches disablen
					lock();
GB2.logDebug("no touches, no explosions -> failed");
					// notify listener
					if (_listener != null) {
						_listener.onEndOfGame(false, _score);
					}
				}
			}
		}
	}
}
