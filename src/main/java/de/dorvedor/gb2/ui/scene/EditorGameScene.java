/*
 * Runs a puzzle editor over a 5x5 board with two modes. In edit mode, taps on the board go to the
 * inner EditorHelper, which adds, shrinks or reshapes items in the working level `_level` and
 * redraws its sprite grid. In test mode, the Board plays `_level` and reports each touch back
 * through the Board listener callbacks. Those touches are appended as the solution. When the game
 * ends, items and solution are written into `_oldLevel`, the level handed in when the scene was
 * shown. The scene manager is expected to call onLoadScene once, then onShowScene with an
 * animation and a level, and finally onBeforeHideScene and onHideScene.
 */
package de.dorvedor.gb2.ui.scene;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.model2.MBoardItem;
import de.dorvedor.gb2.model2.MLevel;
import de.dorvedor.gb2.model2.MSolutionItem;
import de.dorvedor.gb2.ui.BaseScene;
import de.dorvedor.gb2.ui.EditorGameTopFrame;
import de.dorvedor.gb2.ui.EditorToggleButton;
import de.dorvedor.gb2.ui.FrameButton;
import de.dorvedor.gb2.ui.GridEntity;
import de.dorvedor.gb2.ui.MenuBottomFrame;
import de.dorvedor.gb2.ui.ResourceManager;
import de.dorvedor.gb2.ui.SceneManager;
import de.dorvedor.gb2.ui.board.Board;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * Acts as the Board's listener during test mode, so Board calls onItemTouched and onEndOfGame on
 * this scene.
 */
public class EditorGameScene extends BaseScene implements Board.IBoardListener
{
	// ===========================================================
    // Fields
    // ===========================================================
    
    // UI Elements
    private EditorGameTopFrame _topFrame;
    private MenuBottomFrame _bottomFrame;
    private FrameButton _backButton;
    /**
     * The size and shape buttons work as a pair: clicking the unset one sets it, clears the other
     * and flips `_editorHelper._changeSize`.
     */
    private FrameButton _sizeButton;
    private FrameButton _shapeButton;
    /**
     * State true means edit mode: setEditMode sets it true and setTestMode sets it false.
     */
    private FrameButton _modeButton;

    private GridEntity _grid;
    private Board _board;
    
    /**
     * The inner helper reads the buttons and `_level` of this scene, so it is created per scene
     * instance.
     */
    private EditorHelper _editorHelper = new EditorHelper();
    
    // Game
    private MLevel _level;
    /**
     * Receives the items and solution from `_level` once a test run ends.
     */
    private MLevel _oldLevel;

    // ===========================================================
    // Constructors
    // ===========================================================
    
    public EditorGameScene(SceneManager sceneManager)
    {
    	super(sceneManager, SceneManager.SceneId.EDITOR_GAME);
    }

    // ===========================================================
    // CreateScene
    // ===========================================================

    @Override
    public void onLoadScene()
    {
    	super.onLoadScene();
    	
    	this.setBackground(new ColorBackground(GB2.COLOR_BACK_R, GB2.COLOR_BACK_G, GB2.COLOR_BACK_B));

		// Returns to the level list scene with a backward animation, marking the button pressed
		// before switching.
		_backButton = new FrameButton(getContext(), ResourceManager.TID_BUTTON_BACK, false)
        {
             @Override
             protected void onClicked()
             {
                 setState(true);
                 EditorGameScene.this.getContext().getSceneManager().showScene(SceneManager.SceneId.EDITOR_LEVEL, BaseScene.SceneState.SCENE_LOADED, SceneManager.SceneAnimation.BACKWARD);
             }
        };
        
        // Does nothing when already set, so a second click cannot leave both size and shape unset.
        _sizeButton = new EditorToggleButton(getContext(), ResourceManager.TID_EDIT_BUTTON_SIZE, true)
        {
        	@Override
        	protected void onClicked()
        	{
        		if (!super.isState())
        		{
        			_editorHelper._changeSize = true;
        			_shapeButton.setState(false);
        			setState(true);
        		}
        	}
        };

        _shapeButton = new EditorToggleButton(getContext(), ResourceManager.TID_EDIT_BUTTON_SHAPE, false)
        {
        	@Override
        	protected void onClicked()
        	{
        		if (!super.isState())
        		{
        			_editorHelper._changeSize = false;
        			_sizeButton.setState(false);
        			setState(true);
        		}
        	}
        };

        // Reads the state before it changes: set means the scene is editing and switches to
        // testing; otherwise it returns to editing with the size and shape buttons shown again.
        _modeButton = new EditorToggleButton(getContext(), ResourceManager.TID_EDIT_BUTTON_MODE, true)
        {
        	@Override
        	protected void onClicked()
        	{
        		if (isState())
        		{
        			setTestMode();
        		}
        		else
        		{
        			setEditMode(true);
        			showMessage_SwitchToTestMode();
        		}
        	}
        };

        _topFrame = new EditorGameTopFrame(getContext(), _sizeButton, _shapeButton, _modeButton);
        _topFrame.registerTouchAreas(this);
        
        _grid = new GridEntity(getContext());
        _board = new Board(getContext());
        _bottomFrame = new MenuBottomFrame(getContext(), _backButton, null);
        _bottomFrame.registerTouchAreas(this);
        // Must run after `_sizeButton` exists, because onLoad copies its state into `_changeSize`
        // and builds the editor entity attached below.
        _editorHelper.onLoad();

        _topFrame.setPosition(0, 0);
        // The board area starts at y 160; onSceneTouchEvent and the editor entity use the same
        // offset.
        _grid.setPosition(0, 160);
        _board.setPosition(0, 160);
        _bottomFrame.setPosition(0, 620);

        // Children are drawn in attach order, so the editor tiles sit above grid and board and the
        // frames sit on top.
        attachChild(_grid);
        attachChild(_board);
        attachChild(_editorHelper._editorEntity);
        attachChild(_topFrame);
        attachChild(_bottomFrame);
    }
    
    @Override
    public void onShowScene(Object... params)
    {
        super.onShowScene(params);
        GB2.logDebug("EditorGameScene.onShowScene(" + params + ")");

        // Expects at least two params: the animation at index 0 and the level at index 1; fewer
        // params or other types make these casts or index reads throw.
        SceneManager.SceneAnimation animation = (SceneManager.SceneAnimation)params[0];
        
        // UI
        _bottomFrame.setCenterText("EDIT YOUR PUZZLE");
        _backButton.setLocked(false);

        // Load the level
        _oldLevel = (MLevel)params[1];
        // All edits go to this copy; `_oldLevel` changes only in onEndOfGame.
        _level = MLevel.copyContent(_oldLevel);
        
        // After half a second, the scene enters edit mode without re-showing the size and shape
        // buttons and draws the tiles; the work is posted to the UI thread via runOnUiThread.
        final DelayModifier mod = new DelayModifier(0.5f, new IEntityModifier.IEntityModifierListener()
		{
			public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem)
			{
			}

			public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem)
			{
				getContext().runOnUiThread(new Runnable()
				{
					public void run()
					{
						setEditMode(false);
						_editorHelper.refreshView();
					}
				});
			}
		});
        // The modifier removes itself when done, so each show adds only one delayed switch.
        mod.setRemoveWhenFinished(true);
        registerEntityModifier(mod);
        
        // Start animations
        if (animation == SceneManager.SceneAnimation.FORWARD)
        	_grid.show(0.25f, true);
        else
        	_grid.show(0.25f, false);
        
        _topFrame.showEditorButtons();
        
        // Picks the hint: an empty board asks for items, a stored solution reports its touch
        // count, and anything else explains size and shape edits.
        if (_level.BoardItems.size() == 0)
        {
        	showMessage_EditModeEmptyPuzzle();
        }
        else if (_level.SolutionItems.size() > 0)
        {
        	showMessage_EditModeSolvedPuzzle();
        }
        else
        {
        	showMessage_EditModeChangeShapeSize();
        }
        
        _topFrame.setLocked(false);
    }

    @Override
    public void onBeforeHideScene()
    {
    	super.onBeforeHideScene();
    	GB2.logDebug("***BEFORE HIDE****");
        // Board and editor buttons go away before the hide transition; grid, tiles and lock state
        // follow in onHideScene.
        _board.hide();
        _topFrame.hideEditorButtons();
    }

    @Override
    public void onHideScene()
    {
    	super.onHideScene();
    	GB2.logDebug("***HIDE****");
        _grid.hide();
        _editorHelper.setVisible(false);
        _backButton.setDefault();
        _topFrame.setLocked(true);
    }

    
    // ===========================================================
    // Update the UI
    // ===========================================================
    
	public void onScoreChanged(int score)
	{
		// Ignore
	}
    
	/**
	 * Called from the Board, so UI work is posted to the UI thread. The `solved` flag is only
	 * logged. The count is the number of touches recorded by onItemTouched, for example 3 entries
	 * give "Solved with 3 touches". Afterwards the scene returns to edit mode with the size and
	 * shape buttons.
	 */
	public void onEndOfGame(boolean solved, final int score)
	{
		GB2.logDebug("EditorGameScene.onEndOfGame(" + solved + ", " + score + ")");
		this.getContext().runOnUiThread(new Runnable()
		{
			public void run()
			{
				int touches = _level.SolutionItems.size(); 
				if (touches == 1)
					_topFrame.setText("Solution saved", "Solved with 1 touch");
				else
					_topFrame.setText("Solution saved", "Solved with " + touches + " touches");

				// Copy items and solution back into the original level
				MLevel.copyItemsAndSolution(_level, _oldLevel);
				
				// Back to edit mode
				setEditMode(true);
			}
		});
	}

	/**
	 * Each touch in test mode appends one solution item and updates the running count; setTestMode
	 * emptied the list first, so the count starts at 1.
	 */
	public void onItemTouched(int col, int row)
	{
		_level.SolutionItems.add(new MSolutionItem(col, row));
		
		int touches = _level.SolutionItems.size(); 
		if (touches == 1)
			_topFrame.setText("Creating solution", "1 touch");
		else
			_topFrame.setText("Creating solution", "" + touches + " touches");
	}
	

	// ===========================================================
    // Input Handling
    // ===========================================================
    
    @Override
    public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent)
    {
        // Only touch-down events edit the board, so a drag does not repeat the action.
        if (pSceneTouchEvent.isActionDown())
        {
        	if (_editorHelper != null)
        	{
        		int x = (int)pSceneTouchEvent.getX();
        		int y = (int)pSceneTouchEvent.getY();
        		// Converts to board space: the board is 480x480 pixels starting at y 160, in
        		// 96-pixel cells, and columns and rows are 1-based for the model. For example, x
        		// 200 and y 360 become y 200, col 2 and row 2, then onClick(3, 3).
        		y = y - 160;
        		
        		// Inside board?
        		if (y >= 0 && y < 480 && x >= 0 && x < 480)
        		{
        			int col = x / 96;
        			int row = y / 96;
            		_editorHelper.onClick(col + 1, row + 1);
        		}
        	}
        }
    	
        // Always passed on, so the registered button touch areas still get the event.
        return super.onSceneTouchEvent(pSceneTouchEvent);
    }

    // ===========================================================
    // Methods
    // ===========================================================
    
    private void setEditMode(boolean showButtons)
    {
        // showButtons is false for the delayed switch in onShowScene and true when returning from
        // test mode.
        _board.hide();
        _editorHelper.setVisible(true);
        _bottomFrame.setCenterText("EDIT YOUR PUZZLE");
        _modeButton.setState(true);
        
        if (showButtons) _topFrame.showEditorButton(_sizeButton);
        if (showButtons) _topFrame.showEditorButton(_shapeButton);
    }

    /**
     * Hides the edit tiles, so EditorHelper.onClick ignores taps. It then hands the working level
     * to the Board with this scene as listener.
     */
    private void setTestMode()
    {
        _editorHelper.setVisible(false);
        _board.setLevel(_level, this);
        _board.show(0, false);
        _bottomFrame.setCenterText("SOLVE YOUR PUZZLE");
        _modeButton.setState(false);
        
        _topFrame.hideEditorButton(_sizeButton);
        _topFrame.hideEditorButton(_shapeButton);
        // The old solution is cleared after the Board receives the level, so touches gathered
        // through onItemTouched form a new solution.
        showMessage_TestModeSolvePuzzle();

        // Clear previous defined solution
        _level.SolutionItems.clear();
    }

    private void showMessage_EditModeEmptyPuzzle()
    {
        _topFrame.setText("Touch board to add", "puzzle items.");    	
    }

    private void showMessage_EditModeSolvedPuzzle()
    {
        if (_level.SolutionItems.size() == 1)
            _topFrame.setText("Puzzle is defined", "Solveable with 1 touch");
        else
            _topFrame.setText("Puzzle is defined", "Solveable with " + _level.SolutionItems.size() + " touches");
    }
    
    private void showMessage_EditModeChangeShapeSize()
    {
        _topFrame.setText("Touch board to change", "size or shape of item");
    }

    private void showMessage_SwitchToTestMode()
    {
        _topFrame.setText("Switch to test mode", "to solve your puzzle.");
    }

    private void showMessage_TestModeSolvePuzzle()
    {
        _topFrame.setText("Clear puzzle to", "get a proper solution.");
    }

    
    
    /**
     * Mirrors `_level.BoardItems` in a 5x5 grid of sprites and applies edit taps to the model.
     */
    private class EditorHelper
    {
    	/**
    	 * New items take this shape; it follows the last shape edited.
    	 */
    	private int _lastShape = GB2.SHAPE_CIRCLE;
    	private int _lastSize = GB2.SIZE_LARGE;
    	/**
    	 * True makes a tap on an item shrink it; false makes it cycle the item's shape.
    	 */
    	private boolean _changeSize;
    	private boolean _visible;
    	
		// Helper entity when in Edit mode
		private Entity _editorEntity;
		/**
		 * Indexed [col][row] from 0, while board items use columns and rows from 1.
		 */
		private AnimatedSprite[][] _editorTiles;
		
	    public boolean isVisible() {
			return _visible;
		}

		/**
		 * Keeps the flag and the entity visibility in step; onClick acts only while visible.
		 */
		public void setVisible(boolean visible) {
			this._visible = visible;
	    	_editorEntity.setVisible(_visible);
		}

		public void onLoad()
	    {
	    	_changeSize = _sizeButton.isState();

            // Init editor entity
            _editorEntity = new Entity(0, 160);
    		_editorTiles = new AnimatedSprite[5][5];
    		for (int c=0; c<5; c++)
    		{
    			for (int r=0; r<5; r++)
    			{
    				// Each sprite gets its own copy of the tiled region, so setting the tile index
    				// on one sprite does not change the others.
    				TiledTextureRegion tex = (TiledTextureRegion)(getContext().getResourceManager().getTextureRegion(ResourceManager.TID_EDIT_BODIES));
    				// The 8-pixel y offset is relative to the entity, which sits at y 160.
    				_editorTiles[c][r] = new AnimatedSprite(c * 96, r * 96 + 8, tex.deepCopy());
    				_editorTiles[c][r].setVisible(false);
    				_editorEntity.attachChild(_editorTiles[c][r]);
    			}
    		}
	    }
	    
		/**
		 * An empty cell gets a new large item in `_lastShape`. In size mode, the item's size drops
		 * by one and the item is removed at zero or below. In shape mode, the shape increments and
		 * wraps from SHAPE_TRIANGLE_DOWN back to SHAPE_CIRCLE.
		 */
		public void onClick(int col, int row)
		{
			if (_visible)
			{
				MBoardItem item = getItem(col, row);

				// change / delete / create item
				if (item == null)
				{
					// Create a new piece
					createItem(col, row, _lastShape, GB2.SIZE_LARGE);
				}
				else
				{
					if (_changeSize)
					{
						item.Size--;
						if (item.Size <= 0)
						{
							_level.BoardItems.remove(item);
						}
						else
						{
							_lastSize = item.Size;
						}
						_lastShape = item.Shape;
					}
					else
					{
						item.Shape++;
						if (item.Shape > GB2.SHAPE_TRIANGLE_DOWN) item.Shape = GB2.SHAPE_CIRCLE;
						_lastShape = item.Shape;
						_lastSize = item.Size;
					}
				}

				// Refresh UI
				refreshView();

				// Check ui for correct text
		        if (_level.BoardItems.size() > 1)
		        {
		        	// With more than one item, the hint suggests testing; with zero or one item,
		        	// it keeps explaining edits.
		        	showMessage_SwitchToTestMode();
		        }
		        else
		        {
		        	showMessage_EditModeChangeShapeSize();
		        }
			}
		}

	    public void refreshView()
	    {
	    	// Also shows the helper, which the delayed switch in onShowScene relies on.
	    	if (!isVisible()) setVisible(true);
    		// Set Tiles to right shape and size
    		for (int c=0; c<5; c++)
    		{
    			for (int r=0; r<5; r++)
    			{
    				MBoardItem b = getItem(c + 1, r + 1);
    				if (b == null)
    				{
    					_editorTiles[c][r].setVisible(false);
    				}
    				else
    				{
        				AnimatedSprite tile = _editorTiles[c][r];
        				// The frame index is the shape offset 0 to 3 plus a size offset of 0, 5,
        				// 10 or 15, with a smaller scale for smaller sizes. For example, a small
        				// rectangle gives 1 + 10 = 11 at scale 0.70. An unmatched size adds
        				// nothing and keeps the tile's previous scale.
        				int index = 0;
        				switch (b.Shape)
        				{
        					case GB2.SHAPE_CIRCLE: index = 0; break;
        					case GB2.SHAPE_RECT: index = 1; break;
        					case GB2.SHAPE_TRIANGLE_UP: index = 2; break;
        					case GB2.SHAPE_TRIANGLE_DOWN: index = 3; break;
        				}
        				switch (b.Size)
        				{
        					case GB2.SIZE_VERY_SMALL: index += 15; tile.setScale(0.55f); break;
        					case GB2.SIZE_SMALL: index += 10; tile.setScale(0.70f); break;
        					case GB2.SIZE_MEDIUM: index +=  5; tile.setScale(0.85f); break;
        					case GB2.SIZE_LARGE: index += 0; tile.setScale(1.0f); break;
        				}
        				tile.setCurrentTileIndex(index);
        				tile.setVisible(true);
    				}
    			}
    		}
	    }
	    
	    /**
	     * Linear search over the items; returns the first one at the cell, or null when the cell
	     * is empty.
	     */
	    private MBoardItem getItem(int col, int row)
	    {
	        for (MBoardItem b : _level.BoardItems)
	        {
	            if (b.Col == col && b.Row == row)
	            {
	            	return b;
	            }
	        }
	        return null;
	    }
	    
	    /**
	     * Adds without checking for an item already at the cell; onClick calls it only after
	     * getItem returned null.
	     */
	    private MBoardItem createItem(int col, int row, int shape, int size)
	    {
	    	MBoardItem item = new MBoardItem();
	    	item.Col = col;
	    	item.Row = row;
	    	item.Shape = shape;
	    	item.Size = size;
	    	_level.BoardItems.add(item);
	    	return item;
	    }

	    private void removeItem(int col, int row)
	    {
	        for (MBoardItem b : _level.BoardItems)
	        {
	            if (b.Col == col && b.Row == row)
	            {
			    	// Breaking right after removing stops the for-each loop before it reads the
			    	// modified list again; only the first match is removed.
			    	_level.BoardItems.remove(b);
			    	break;
	            }
	        }
	    }
    
    }
    
}
