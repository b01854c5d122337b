/*
 * Builds and drives the menu where the player picks a puzzle level pack. onLoadScene creates the
 * frames, background grid and a LevelPackListView fed from the model's MLevelPackStorage. Each
 * later onShowScene fetches the storage again and refreshes the rows, while onHideScene hides the
 * list and clears the storage reference. The storage is therefore only usable between a show and
 * the next hide. Choosing a free pack locks the controls, stores the pack as a scene parameter,
 * loads its content and opens the level scene.
 */
package de.dorvedor.gb2.ui.scene;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.GameActivity;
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

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class PuzzleLevelPackMenuScene extends BaseScene
{
	/**
	 * One list row for a pack: a logo tile and five text lines over a light or dark background
	 * texture.
	 */
	private class LevelPackListItem extends ListViewItem
	{

		private ChangeableText _authorText;
		private ChangeableText _descriptionText;
		private AnimatedSprite _logoSprite;
		private ChangeableText _titleText;
		private ChangeableText _levelText;
		private ChangeableText _scoreText;
		/**
		 * True while the row is pushed off-screen; lets updateContent move the row only when it
		 * changes between shown and hidden.
		 */
		private boolean _hide = false;
		
		public LevelPackListItem(final int id)
		{
			super (0, 0, (TextureRegion) getContext().getResourceManager().getTextureRegion(id));
			
			initContent(getContext());
		}
		
		private void initContent(GameActivity context)
		{
			setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			Font fontRegular = context.getResourceManager().getFont(ResourceManager.FID_FONT24);
			Font fontBold = context.getResourceManager().getFont(ResourceManager.FID_FONT36);

			// Text sits at x=96, right of the 12,12 logo; the last argument is the most characters
			// each text can hold, 60 for the two wrapped description lines.
			_titleText = new ChangeableText(96,12, fontBold, "", 30);
			_authorText = new ChangeableText(96,45, fontRegular, "", 30);
			_descriptionText = new ChangeableText(96,70, fontRegular, "", 60);
			_levelText = new ChangeableText(96,130, fontRegular, "", 30);
			_scoreText = new ChangeableText(96,155, fontRegular, "", 30);
			
			_titleText.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			_authorText.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			_descriptionText.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			_levelText.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			_scoreText.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			GB2.setColorPurple1(_authorText);
			GB2.setColorPurple1(_levelText);
			GB2.setColorPurple1(_scoreText);

			TiledTextureRegion logoTexture = (TiledTextureRegion) context.getResourceManager().getTextureRegion(ResourceManager.TID_LEVEL_PACK);
			// A deep copy gives each row its own tile index, so setting one row's logo does not
			// change the others.
			_logoSprite = new AnimatedSprite(12, 12, logoTexture.deepCopy());
			
			_logoSprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			this.attachChild(_titleText);
			this.attachChild(_authorText);
			this.attachChild(_descriptionText);
			this.attachChild(_levelText);
			this.attachChild(_scoreText);
			this.attachChild(_logoSprite);
		}

		@Override
		public void onItemSelected()
		{
		}

		@Override
		public void onItemUnSelected()
		{
		}

		public void updateContent(MLevelPackDescriptor pack)
		{
			if (pack != null)
			{
				if (_hide)
				{
					_hide = false;
					setPosition(0, getY());
				}
				_titleText.setText(pack.Label, true);
				_authorText.setText(pack.Author, true);
				_descriptionText.setText(formatString(pack.Description, 30, 2), true);
				
				// Reads _levelPackStorage, so this must run after onLoadScene or onShowScene and
				// before onHideScene nulls it.
				int playedLevels = _levelPackStorage.getPlayedLevels(pack);
				int score = _levelPackStorage.getScore(pack);
				
				// For example, 3 played of 10 gives "Level 3/10".
				_levelText.setText("Level " + playedLevels + "/" + pack.Count, true);
				// A score of 0 or less counts as not played.
				if (score > 0)
					_scoreText.setText("Score " + score, true);
				else
					_scoreText.setText("Not played yet.", true);
				
				// Logo tile index: a custom pack adds 2 and a locked one adds 1, giving tiles 0 to
				// 3. For example, a locked custom pack gives tile 3.
				int tileIndex = 0;
				if (pack.Type == MLevelPackDescriptor.TYPE_CUSTOM)
				{
					tileIndex += 2;
					
					// Rows are reused for different packs, so both branches set the colours each
					// time.
					GB2.setColorPurple2(_authorText);
					GB2.setColorPurple2(_levelText);
					GB2.setColorPurple2(_scoreText);
				}
				else
				{
					GB2.setColorPurple1(_authorText);
					GB2.setColorPurple1(_levelText);
					GB2.setColorPurple1(_scoreText);
				}
				
				if (pack.State == MLevelPackDescriptor.STATE_LOCKED)
				{
					tileIndex++;
					// Replaces the score text set above for locked packs.
					_scoreText.setText("Play previous package first", true);
				}
				
				_logoSprite.setCurrentTileIndex(tileIndex);
			}
			else
			{
				if (!_hide)
				{
					_hide = true;

					// Shifts the row left by the list's 480 width, out of view, instead of
					// detaching it.
					setPosition(-480, getY());
				}
			}
		}
		
		/**
		 * Word wrap: a word goes on a new line when its length plus the current line's count would
		 * exceed length. The count includes one trailing space per word, so "abcd efg" gives
		 * 4+1+3+1 = 9. Every word keeps a trailing space. Words that would start a line past lines
		 * are left out.
		 */
		private String formatString(String s, int length, int lines)
		{
			
			// Repeated spaces give empty words, each adding one space and 1 to the count; a first
			// word longer than length still takes the wrap branch, so the result starts with a
			// newline. Example: "aaa bbb" with length 5 gives "aaa \nbbb ".
			String [] parts = s.split(" ");
			
			int counter = 0;
			int line = 1;
			
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < parts.length; i++)
			{
				if (parts[i].length() + counter > length)
				{
					if (++line > lines)
						break;
					sb.append("\n").append(parts[i]).append(" ");
					counter = parts[i].length() + 1;
				}
				else
				{
					sb.append(parts[i]).append(" ");
					counter += parts[i].length() + 1;
				}
			}
			
			return sb.toString();
		}
		
		@Override
		public void setAlpha(float pAlpha)
		{
			// The background gets half the alpha of the content; createViewItem's 0.5 gives 0.25
			// behind 0.5 text.
			super.setAlpha(pAlpha * 0.5f);
			_titleText.setAlpha(pAlpha);
			_authorText.setAlpha(pAlpha);
			_descriptionText.setAlpha(pAlpha);
			_logoSprite.setAlpha(pAlpha);
			_levelText.setAlpha(pAlpha);
			_scoreText.setAlpha(pAlpha);
		}
		
	}
	/**
	 * Binds MLevelPackDescriptor items to LevelPackListItem rows and opens a pack on selection.
	 */
	private class LevelPackListView extends ListView<MLevelPackDescriptor>
	{

		public LevelPackListView(float pX, float pY, float pWidth, float pHeight)
		{
			super(pX, pY, pWidth, pHeight);
		}

		@Override
		protected ListViewItem createViewItem(int index)
		{
			// Rows alternate their background by index parity: even rows use the light texture, odd
			// rows the dark one.
			int image = ResourceManager.TID_MENU_L2_DARK;
			if ((index % 2) == 0)
				image = ResourceManager.TID_MENU_L2_LIGHT;
			
			LevelPackListItem item = new LevelPackListItem(image);
			item.setAlpha(0.5f);
			// Each row becomes a touch area of the enclosing scene.
			PuzzleLevelPackMenuScene.this.registerTouchArea(item);
			return item;
		}

		@Override
		protected void updateViewItem(MLevelPackDescriptor modelItem, ListViewItem viewItem)
		{
			LevelPackListItem item =  (LevelPackListItem) viewItem;
			// A null modelItem hides the row, as updateContent shows.
			item.updateContent(modelItem);
		}

		@Override
		protected void onSelectionChanged(MLevelPackDescriptor newItem, MLevelPackDescriptor oldItem)
		{
			GB2.logDebug("selection changed " + newItem);
			
			// Only free packs open. newItem is dereferenced, so it must not be null.
			if (newItem.State == MLevelPackDescriptor.STATE_FREE)
			{
				selectLevelPack(newItem);
			}
		}
	 
	}
	
	private FrameButton _backButton;
	private MenuBottomFrame _bottomFrame;
	private GridEntity _grid;
	private LevelPackListView _listView;
	private MLevelPackStorage _levelPackStorage;
	private MenuTopFrame _topFrame;
	/**
	 * True from onLoadScene until the first hide, so the first show skips the refresh of data that
	 * onLoadScene just loaded.
	 */
	private boolean _freshLoaded = false;
	
	public PuzzleLevelPackMenuScene(SceneManager sm)
	{
		super(sm, SceneManager.SceneId.PUZZLE_LEVELPACK);
	}

	@Override
	public void onLoadScene()
	{
		super.onLoadScene();

		_freshLoaded = true;
		_levelPackStorage = getContext().getModel().getLevelPackStorage();
		// Updated before getLevelPacks feeds the list below.
		_levelPackStorage.update();
		
		this.setBackground(new ColorBackground(GB2.COLOR_BACK_R, GB2.COLOR_BACK_G, GB2.COLOR_BACK_B));

		_backButton = new FrameButton(getContext(), ResourceManager.TID_BUTTON_BACK, false)
		{
			@Override
			protected void onClicked()
			{
				this.setState(true);
				// The pressed state stays until onHideScene calls setDefault.
				getContext().getSceneManager().showScene(SceneManager.SceneId.GAME_MODE, BaseScene.SceneState.SCENE_LOADED, SceneManager.SceneAnimation.BACKWARD);
			}
		};

		_topFrame = new MenuTopFrame(getContext());
		_topFrame.setHelpPage(HelpScene.HelpPage.PUZZLE);
		_topFrame.registerTouchAreas(this);
		_grid = new GridEntity(getContext());
		_bottomFrame = new MenuBottomFrame(getContext(),_backButton,null);
		_bottomFrame.registerTouchAreas(this);

		_topFrame.setPosition(0, 0);
		_grid.setPosition(0,160);
		_bottomFrame.setPosition(0,620);
		
		_listView = new LevelPackListView(0,160,480,480);
		_listView.init(_levelPackStorage.getLevelPacks(), 3);
		// Enables list updates; onHideScene turns them off again.
		_listView.setIgnoreUpdate(false);
		this.attachChild(_grid);
		this.attachChild(_listView);
		this.attachChild(_topFrame);
		this.attachChild(_bottomFrame);
		
		// The list also gets every touch through onSceneTouchEvent.
		this.registerTouchArea(_listView);
	}

	@Override
	public void onShowScene(Object... initData)
	{
		super.onShowScene(initData);
		
		// initData[0] must be a SceneAnimation; an empty array or another type throws.
		SceneManager.SceneAnimation animation = (SceneManager.SceneAnimation) initData[0];
		
		_bottomFrame.setCenterText("SELECT LEVEL PACK");
		// Undoes the lock set by selectLevelPack.
		_backButton.setLocked(false);

		if (!_freshLoaded)
		{
			// onHideScene nulled the field, so it is fetched again.
			_levelPackStorage = getContext().getModel().getLevelPackStorage();
			// Moving forward runs the full update, while coming back only refreshes pack states.
			if (animation == SceneManager.SceneAnimation.FORWARD)
			{
				_levelPackStorage.update();
			}
			else
			{
				_levelPackStorage.updatePackStates();
			}
				
			_listView.refresh(_levelPackStorage.getLevelPacks());
			_listView.setIgnoreUpdate(false);
		}
		
		// Only the grid's animation depends on direction; the list shows the same way both times.
		if (animation == SceneManager.SceneAnimation.FORWARD)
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

	@Override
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
	}

	@Override
	public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent)
	{

		// The list sees every touch first, whatever the base handling returns.
		_listView.onSceneTouchEvent(pSceneTouchEvent);
		
		return super.onSceneTouchEvent(pSceneTouchEvent);
	}
	
	private void selectLevelPack(MLevelPackDescriptor d)
	{
		// Locking the list and back button blocks a second choice or going back while the pack
		// loads.
		_listView.lock();
		_backButton.setLocked(true);
		_bottomFrame.setCenterText("LOADING...");
		getContext().getResourceManager().playSound(ResourceManager.SID_CLICK);
		// Stored before showScene so the level scene can read which pack was chosen.
		getContext().getSceneManager().getParameters().put(SceneManager.SceneParameter.LEVELPACK, d);
		_levelPackStorage.loadContent(d);
		getContext().getSceneManager().showScene(SceneManager.SceneId.PUZZLE_LEVEL, BaseScene.SceneState.SCENE_LOADED, SceneManager.SceneAnimation.FORWARD);
	}
}
