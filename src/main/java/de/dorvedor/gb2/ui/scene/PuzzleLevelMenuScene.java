/*
 * Lists the levels of the pack found under SceneParameter.LEVELPACK and starts the chosen level.
 * onLoadScene builds the frames and the list and scrolls it to the played levels. onHideScene
 * drops the storage and pack references, so each later onShowScene reads them again and refreshes
 * the list. Choosing an unlocked row loads that level and passes it to the puzzle game scene;
 * locked rows are ignored. Each row shows the level label, its score or "Locked", and a logo tile
 * picked by lock state and pack type.
 */
package de.dorvedor.gb2.ui.scene;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.GameActivity;
import de.dorvedor.gb2.model2.MLevel;
import de.dorvedor.gb2.model2.MLevelDescriptor;
import de.dorvedor.gb2.model2.MLevelPackDescriptor;
import de.dorvedor.gb2.model2.MLevelPackStorage;
import de.dorvedor.gb2.ui.BaseScene;
import de.dorvedor.gb2.ui.FrameButton;
import de.dorvedor.gb2.ui.GridEntity;
import de.dorvedor.gb2.ui.ListView;
import de.dorvedor.gb2.ui.ListViewItem;
import de.dorvedor.gb2.ui.MenuBottomFrame;
import de.dorvedor.gb2.ui.MenuTopFrame;
import de.dorvedor.gb2.ui.ResourceManager;
import de.dorvedor.gb2.ui.SceneManager;
import de.dorvedor.gb2.ui.SceneManager.SceneAnimation;
import de.dorvedor.gb2.ui.SceneManager.SceneId;
import de.dorvedor.gb2.ui.SceneManager.SceneParameter;
import de.dorvedor.gb2.ui.scene.HelpScene.HelpPage;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class PuzzleLevelMenuScene extends BaseScene
{
	private MLevelPackStorage _levelPackStorage;
    private MLevelPackDescriptor _pack;
	/**
	 * Set by onLoadScene so the first onShowScene skips a second refresh; onHideScene clears it so
	 * every later show does refresh.
	 */
	private boolean _freshLoaded = false;
    
	private FrameButton _backButton;
	private MenuTopFrame _topFrame;
	private MenuBottomFrame _bottomFrame;
	private GridEntity _grid;
	private LevelListView _listView;
    
	public PuzzleLevelMenuScene(SceneManager manager) 
	{
		super(manager, SceneId.PUZZLE_LEVEL);
	}
	
	public void onLoadScene()
	{
		super.onLoadScene();
		
		_freshLoaded = true;
		
		_levelPackStorage = getContext().getModel().getLevelPackStorage();
		
		setBackground(new ColorBackground(GB2.COLOR_BACK_R, GB2.COLOR_BACK_G, GB2.COLOR_BACK_B));	
				
		// Back always returns to the level pack list with a backward animation.
		_backButton = new FrameButton(getContext(), ResourceManager.TID_BUTTON_BACK, false)
		{
			protected void onClicked()
			{
				setState(true);

				PuzzleLevelMenuScene.this.getContext().getSceneManager().showScene(
						SceneId.PUZZLE_LEVELPACK, SceneState.SCENE_LOADED, SceneAnimation.BACKWARD);
			}
		};
		
		_topFrame = new MenuTopFrame(getContext());
		_topFrame.setHelpPage(HelpPage.PUZZLE);
		_topFrame.registerTouchAreas(this);
		
		_grid = new GridEntity(getContext());
		
		_bottomFrame = new MenuBottomFrame(getContext(), _backButton, null);
		_bottomFrame.registerTouchAreas(this);
		
		_topFrame.setPosition(0, 0);		
		_grid.setPosition(0, 160);		
		_bottomFrame.setPosition(0, 620);		
		
		// The list shares its y origin of 160 with the grid.
		_listView = new LevelListView(0, 160, 480, 480);
		_pack = (MLevelPackDescriptor) getContext().getSceneManager().getParameters().get(SceneParameter.LEVELPACK);
		_listView.init(_pack.getLevels(),  5);

		// scroll to the levels already played
		int offset = _levelPackStorage.getPlayedLevels(_pack);
		
		// When no levels have been played the list is left at its start.
		if (offset != 0)
			_listView.refresh(_pack.getLevels(), offset);
		
		// Updates are turned back on here because onHideScene turns them off.
		_listView.setIgnoreUpdate(false);
		
		attachChild(_grid);
		attachChild(_listView);
		attachChild(_topFrame);
		attachChild(_bottomFrame);
		
		registerTouchArea(_listView);
	}
	
	public void onShowScene(Object...params)
	{
		super.onShowScene(params);
				
		SceneAnimation animation = (SceneAnimation) params[0];
		
		_bottomFrame.setCenterText("SELECT LEVEL");
		_backButton.setLocked(false);

		// Storage and pack are null after onHideScene, so they must be read again before the
		// refresh and before any row updates.
		if (!_freshLoaded)
		{
			_levelPackStorage = getContext().getModel().getLevelPackStorage();
			_pack = (MLevelPackDescriptor) getContext().getSceneManager().getParameters().get(SceneParameter.LEVELPACK);
			
			int offset = _levelPackStorage.getPlayedLevels(_pack);			
			_listView.refresh(_pack.getLevels(), offset);
			
			_listView.setIgnoreUpdate(false);
		}
		
		if (animation  == SceneAnimation.FORWARD)
		{
			_grid.show(0.25f, true);
			_listView.show(0.5f, 0.5f);
		}
		else
		{
			_grid.show(0.25f, false);
			_listView.show(0.5f, 0.5f);
		}
		
		_topFrame.setLocked(false);
	}
	
	public void onHideScene()
	{
		super.onHideScene();
		
		_freshLoaded = false;
		
		_grid.hide();
		_listView.hide();
		_listView.setIgnoreUpdate(true);
		_backButton.setDefault();		
		_topFrame.setLocked(true);
		
		_levelPackStorage = null;
		_pack = null;
	}
	
	/**
	 * Every touch goes to the list first; its return value is ignored and the normal scene
	 * handling decides the result.
	 */
	public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent)
	{
		_listView.onSceneTouchEvent(pSceneTouchEvent);
		
		return super.onSceneTouchEvent(pSceneTouchEvent);
	}
	
	private class LevelListView extends ListView<MLevelDescriptor>
	{
		public LevelListView(float pX, float pY, float pWidth, float pHeight)
		{
			super(pX, pY, pWidth, pHeight);
		}

		/**
		 * Index 0 gets the light texture and index 1 the dark one. Each row registers itself as a
		 * touch area of the scene.
		 */
		@Override
		protected ListViewItem createViewItem(int index)
		{
			// alternating backgrounds for even and odd rows
			int id = ResourceManager.TID_MENU_L1_DARK;
			
			if (index % 2 == 0)
				id = ResourceManager.TID_MENU_L1_LIGHT;
				
			LevelListItem item = new LevelListItem(id);
			// Through the overridden setAlpha, 0.5 gives a background alpha of 0.25 and text and
			// logo an alpha of 0.5.
			item.setAlpha(0.5f);

			PuzzleLevelMenuScene.this.registerTouchArea(item);
						
			return item;
		}
		
		@Override
		protected void updateViewItem(MLevelDescriptor modelItem, ListViewItem viewItem)
		{
			LevelListItem listItem = (LevelListItem) viewItem;
			listItem.updateContent(modelItem);
		}
		
		@Override
		protected void onSelectionChanged(MLevelDescriptor newItem, MLevelDescriptor oldItem)
		{
			GB2.logDebug("selection changed " + newItem);
			
			// Choosing a locked level does nothing.
			boolean locked = _levelPackStorage.isLevelLocked(_pack, newItem);			
			
			if (!locked)
				selectLevel(newItem);
		}
	}
	
	/**
	 * Locking the list and the back button and showing "LOADING..." keep the player from picking
	 * again while loadLevel runs. The loaded level is then handed to the puzzle game scene.
	 */
	private void selectLevel(MLevelDescriptor levelDescriptor)
	{
		_listView.lock();
		_backButton.setLocked(true);
		_bottomFrame.setCenterText("LOADING...");
		getContext().getResourceManager().playSound(ResourceManager.SID_CLICK);
		
		MLevel level = _levelPackStorage.loadLevel(_pack, levelDescriptor);		
		getContext().getSceneManager().showScene(
				SceneId.PUZZLE_GAME, SceneState.SCENE_LOADED, SceneAnimation.FORWARD, level);
		
	}

	/**
	 * One list row with a title, a score line and a logo; _hide records whether the row has been
	 * moved off screen for an empty slot.
	 */
	private class LevelListItem extends ListViewItem
	{
		private ChangeableText _titleText;
		private ChangeableText _scoreText;
		private AnimatedSprite _logoSprite;		
		
		private boolean _hide = false;
		
		public LevelListItem(int id)
		{
			super(0, 0, (TextureRegion) PuzzleLevelMenuScene.this.getContext().getResourceManager().getTextureRegion(id));		
			initContent(PuzzleLevelMenuScene.this.getContext());
		}

		private void initContent(GameActivity context)
		{
			setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			Font fontSmall = context.getResourceManager().getFont(ResourceManager.FID_FONT24);
			Font fontMedium = context.getResourceManager().getFont(ResourceManager.FID_FONT36);
			
			// Each text has room for up to 30 characters.
			_titleText = new ChangeableText(96, 12, fontMedium, "", 30);
			_scoreText = new ChangeableText(96, 45, fontSmall, "", 30);
			
			_titleText.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			_scoreText.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			GB2.setColorPurple1(_scoreText);
			
			TiledTextureRegion logoTexture = (TiledTextureRegion) context.getResourceManager().getTextureRegion(ResourceManager.TID_LEVEL_PACK);			
			// In AndEngine the current tile is stored in the texture region, so each row needs its
			// own copy to show its own logo tile.
			_logoSprite = new AnimatedSprite(12, 12, logoTexture.deepCopy());
			_logoSprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			attachChild(_titleText);
			attachChild(_scoreText);
			attachChild(_logoSprite);
		}

		public void onItemSelected()
		{			
		}
		
		public void onItemUnSelected()
		{
		}

		/**
		 * A null model marks an empty slot, and the row is moved to x -480 once. The next non-null
		 * model moves it back to x 0. A locked level in a custom pack ends up on tile 1 + 2 = 3.
		 */
		public void updateContent(MLevelDescriptor model)
		{
			if (model != null)
			{
				boolean locked = _levelPackStorage.isLevelLocked(_pack, model);
				
				if (_hide)
				{
					_hide = false;
					setPosition(0, getY());
				}
				
				_titleText.setText(model.Label, true);

				// Locked adds 1 and a custom pack adds 2. That gives 0 public open, 1 public locked,
				// 2 custom open and 3 custom locked.
				int tileIndex = 0;
				
				if (locked)
				{
					tileIndex++;
					_scoreText.setText("Locked", true);
				}
				else
				{					
					_scoreText.setText("Score " + _levelPackStorage.getScore(_pack, model), true);
				}
				
				// custom packs use the second pair of logo tiles
				if (_pack.Type==MLevelPackDescriptor.TYPE_CUSTOM)
				{
					tileIndex += 2;
					GB2.setColorPurple2(_scoreText);
				}
				else
				{
					GB2.setColorPurple1(_scoreText);					
				}
				
				_logoSprite.setCurrentTileIndex(tileIndex);
			}
			else
			{
				if (!_hide)
				{
					// move empty rows off screen
					_hide = true;
					setPosition(-480, getY());				
				}
			}
		}
		
		/**
		 * The row background is drawn at half the given alpha, while the title, logo and score use
		 * the full value.
		 */
		public void setAlpha(float pAlpha)
		{
			super.setAlpha(pAlpha * 0.5f);
			
			_titleText.setAlpha(pAlpha);
			_logoSprite.setAlpha(pAlpha);
			_scoreText.setAlpha(pAlpha);
		}
	}
}
