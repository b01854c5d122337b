/*
 * Lets the user list, add, rename, delete and open the levels of one level pack that the scene
 * manager hands over as its LEVELPACK parameter. onLoadScene builds the frames, buttons and list
 * once and fills the list. onShowScene re-reads the pack on any show after the first, clears the
 * selection and animates the list in. onBeforeHideScene writes the pack back through the level
 * pack storage, and onHideScene drops both references again. Row selection travels from
 * LevelListItem into _selectedLevel and, through LevelListView.onSelectionChanged, into
 * onSelectLevel, which sets the four editor button states. Each dialog locks the scene while it
 * changes the pack's level list, then refreshes the list and unlocks.
 */
package de.dorvedor.gb2.ui.scene;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.GameActivity;
import de.dorvedor.gb2.R;
import de.dorvedor.gb2.model2.MLevel;
import de.dorvedor.gb2.model2.MLevelDescriptor;
import de.dorvedor.gb2.model2.MLevelPackDescriptor;
import de.dorvedor.gb2.model2.MLevelPackStorage;
import de.dorvedor.gb2.ui.BaseScene;
import de.dorvedor.gb2.ui.EditorButton;
import de.dorvedor.gb2.ui.EditorMenuTopFrame;
import de.dorvedor.gb2.ui.FrameButton;
import de.dorvedor.gb2.ui.GridEntity;
import de.dorvedor.gb2.ui.ListView;
import de.dorvedor.gb2.ui.ListViewItem;
import de.dorvedor.gb2.ui.MenuBottomFrame;
import de.dorvedor.gb2.ui.ResourceManager;
import de.dorvedor.gb2.ui.SceneManager;
import de.dorvedor.gb2.ui.SceneManager.SceneAnimation;
import de.dorvedor.gb2.ui.SceneManager.SceneId;
import de.dorvedor.gb2.ui.SceneManager.SceneParameter;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class EditorLevelScene extends BaseScene{
	
	private LevelListView _listView;
	
	/**
	 * Level picked in the list, set by LevelListItem.onItemSelected and cleared on every show and
	 * after a delete; null means no selection.
	 */
	private MLevelDescriptor _selectedLevel;
	
	private GridEntity _grid;
	private MenuBottomFrame _bottomFrame;
	private EditorMenuTopFrame _topFrame;
	
	private FrameButton _backButton;
	
	private EditorButton _newButton;
	private EditorButton _deleteButton;
	private EditorButton _openButton;
	private EditorButton _editButton;
	 
	/**
	 * Both references are only valid between a show and the next onHideScene, which sets them to
	 * null.
	 */
	private MLevelPackStorage _levelPackStorage;
	private MLevelPackDescriptor _pack;
	
	/**
	 * True from onLoadScene until the first onHideScene, so the first onShowScene skips a second
	 * refresh of the list that onLoadScene already filled.
	 */
	private boolean _freshLoaded = false;
	

	public EditorLevelScene(SceneManager sceneManager) {
		super(sceneManager, SceneId.EDITOR_MAIN);
	
	}
	
	@Override
	public void onLoadScene() {
		super.onLoadScene();
		
		_freshLoaded = true;
	
		_levelPackStorage = this.getContext().getModel().getLevelPackStorage();
		
		setBackground(new ColorBackground(GB2.COLOR_BACK_R, GB2.COLOR_BACK_G, GB2.COLOR_BACK_B));
		
		_backButton = new FrameButton(this.getContext(), ResourceManager.TID_BUTTON_BACK, false) {
			@Override
			protected void onClicked() {
				setState(true);
				EditorLevelScene.this.getContext().getSceneManager().showScene(SceneId.EDITOR_MAIN, SceneState.SCENE_LOADED, SceneAnimation.BACKWARD);
			}
		};

		
		// The buttons must exist before the top frame is built, because its constructor receives
		// them.
		createEditorButtons();
		
		_topFrame = new EditorMenuTopFrame(this.getContext(), _deleteButton, _newButton, _openButton, _editButton, null);
		_topFrame.registerTouchAreas(this);
		
		_grid = new GridEntity(this.getContext());
		
		_bottomFrame = new MenuBottomFrame(this.getContext(), _backButton, null);
		_bottomFrame.registerTouchAreas(this);
		
		// Layout is 480 by 800: the top frame takes y 0 to 160, and the list starts at 160 with
		// height 800 - 320 = 480, ending at 640.
		_topFrame.setPosition(0, 0);
		_grid.setPosition(0, 160);
		_bottomFrame.setPosition(0, 620);
		
		
		_listView = new LevelListView(0, 160, 480, 800 - 320);
		
		// Expects an MLevelPackDescriptor under LEVELPACK; any other type fails this cast.
		_pack = (MLevelPackDescriptor) getContext().getSceneManager().getParameters().get(SceneParameter.LEVELPACK);
		_listView.init(_pack.getLevels(), 5);
		
		// find the current position of this pack
		int p = _levelPackStorage.getPlayedLevels(_pack);
		
		// With a played count of 0 the list stays as init built it; otherwise it is refreshed at
		// index p.
		if(p != 0){
			_listView.refresh(_pack.getLevels(), p);
		}
		
		// Updates stay enabled until onHideScene turns them off again.
		_listView.setIgnoreUpdate(false);
		

		
		attachChild(_grid);
		attachChild(_listView);
		attachChild(_topFrame);
		attachChild(_bottomFrame);
		
		// The list is also given every scene touch event directly in onSceneTouchEvent.
		this.registerTouchArea(_listView);
		
	}
	
	
	@Override
	public void onShowScene(Object... args) {
		super.onShowScene(args);
		
		// The first argument must be a SceneAnimation; an empty args array throws here.
		final SceneAnimation animation = (SceneAnimation) args[0];
		
		_bottomFrame.setCenterText("LEVEL EDITOR");
		
		_backButton.setLocked(false);
		
		_topFrame.hideEditorButtons();
		
		// After a hide both references are null, so they are fetched again, and the pack parameter
		// may name a different pack by now.
		if(!_freshLoaded){
			_levelPackStorage = this.getContext().getModel().getLevelPackStorage();
			
			_pack = (MLevelPackDescriptor) getContext().getSceneManager().getParameters().get(SceneParameter.LEVELPACK);
			
			// find the position of the previously selected level
			int p = _selectedLevel != null ? _pack.getLevels().indexOf(_selectedLevel) : 0;
			if(p < 0){
				p = 0;
			}
		
			_listView.refresh(_pack.getLevels(), p);
			
			_listView.setIgnoreUpdate(false);
		}
		
		// Each show starts with no selection, so onSelectLevel leaves only the new button active.
		_selectedLevel = null;
		_listView.resetSelection();
		onSelectLevel(_selectedLevel);
		
		// Both branches show the list the same way; only the grid's second argument follows the
		// direction.
		if(animation == SceneAnimation.FORWARD){
			_grid.show(0.25f, true);
			_listView.show(0.5f, 0.5f);	
		}else{
			_grid.show(0.25f, false);
			_listView.show(0.5f, 0.5f);
		}
	
		
		_topFrame.showEditorButtons();
		_topFrame.setLocked(false);
		
	}
	
	@Override
	public void onBeforeHideScene() {
		super.onBeforeHideScene();
		
		_topFrame.hideEditorButtons();
		
		// Count is synced with the list right before saving, so adds and deletes made in the
		// dialogs are written only here.
		_pack.Count = _pack.getLevels().size();
		_levelPackStorage.saveLevelPack(_pack);
	}
	
	
	@Override
	public void onHideScene() {
		super.onHideScene();
		
		// From now on every onShowScene refreshes the list from the scene parameters.
		_freshLoaded = false;
		
		_grid.hide();
		_listView.hide();
		
		_listView.setIgnoreUpdate(true);
		
		_backButton.setDefault();
		
		_topFrame.setLocked(true);
		
		_levelPackStorage = null;
		_pack = null;
		
	}
	
	
	@Override
	public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
		
		// The list sees every touch first, wherever it lands; the result of the base class decides
		// whether the event is handled.
		_listView.onSceneTouchEvent(pSceneTouchEvent);
			
		return super.onSceneTouchEvent(pSceneTouchEvent);
	}
	
	

	/**
	 * A null descriptor leaves only the new button active; any other value makes all four active.
	 */
	private void onSelectLevel(MLevelDescriptor levelDescriptor) {
		GB2.logDebug("EditorLevelScene.onSelectLevel(" + levelDescriptor + ")");
		
		if(levelDescriptor == null){
			_deleteButton.setState(false);
			_newButton.setState(true);
			_openButton.setState(false);
			_editButton.setState(false);
		}else{
			_deleteButton.setState(true);
			_newButton.setState(true);
			_openButton.setState(true);
			_editButton.setState(true);
		}
	}


	
	private void createEditorButtons(){
		
		// Delete opens an Android confirmation dialog, and only its OK handler changes the pack.
		_deleteButton = new EditorButton(getContext(), ResourceManager.TID_EDIT_BUTTON_DELETE, false) {
			@Override
			protected void onClicked() {
				// new dialog for confirming delete of a level
			    final Dialog dialog = new Dialog(EditorLevelScene.this.getContext());
			    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    dialog.setContentView(R.layout.dlg_deletelevel);
			    dialog.setCancelable(true);
			    	
			    Button applyButton = (Button) dialog.findViewById(R.id.deletelevel_button_ok);
			    applyButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						lockAll(null);
						// The descriptor's Level is cleared and the descriptor removed, then the
						// selection and buttons are reset before the list is redrawn.
						if(_selectedLevel != null){
							_selectedLevel.Level = null;
							_pack.getLevels().remove(_selectedLevel);
							_selectedLevel = null;
							onSelectLevel(_selectedLevel);
							_listView.refresh(_pack.getLevels());
						}
						dialog.dismiss();
						unlockAll(null);
					}
				});
			    Button cancelButton = (Button) dialog.findViewById(R.id.deletelevel_button_cancel);
			    cancelButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			    
			    dialog.show();
			}
		};
		
		_newButton = new EditorButton(getContext(), ResourceManager.TID_EDIT_BUTTON_NEW, false) {
			@Override
			protected void onClicked() {
				// new dialog for new level
			    final Dialog dialog = new Dialog(EditorLevelScene.this.getContext());
			    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    dialog.setContentView(R.layout.dlg_newlevel);
			    dialog.setCancelable(true);
			    
			    final EditText text = (EditText) dialog.findViewById(R.id.newlevel_text_name);
				// Suggests the next number as name, e.g. a pack with 4 levels gets "Level 5".
				text.setText("Level " + (_pack.getLevels().size() + 1));
			    
			    final Button applyButton = (Button) dialog.findViewById(R.id.newlevel_button_ok);
			    final Button cancelButton = (Button) dialog.findViewById(R.id.newlevel_button_cancel);
			    
				text.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

					// OK is enabled only while the name still has characters after
					// GB2.getXmlString, so a name reduced to nothing cannot be applied.
					@Override
					public void afterTextChanged(Editable s) {
						String t = text.getText().toString();
						if(t != null && GB2.getXmlString(t).length() > 0){
							applyButton.setEnabled(true);
						}
						else{
							applyButton.setEnabled(false);
						}
					}
				});
				
			    applyButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						lockAll(null);
						EditText text = (EditText) dialog.findViewById(R.id.newlevel_text_name);
						String name = text.getText().toString();
						// The new descriptor gets an MLevel that refers back to the pack and to
						// itself, and is appended at the end.
						MLevelDescriptor ld = new MLevelDescriptor();
						ld.Label = GB2.getXmlString(name);
						ld.Level = new MLevel(_pack, ld);
						_pack.getLevels().add(ld);
						// Scrolls to the new last entry, e.g. 6 levels after the add gives index
						// 5.
						_listView.refresh(_pack.getLevels(), _pack.getLevels().size() - 1);
						
						dialog.dismiss();
						unlockAll(null);
					}
				});
			    cancelButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			    
			    dialog.show();
			}
		};
		
		_openButton = new EditorButton(getContext(), ResourceManager.TID_EDIT_BUTTON_OPEN, false) {
			@Override
			protected void onClicked() {
				// Locks the scene showing "Loading" and passes the selected level's MLevel to the
				// editor game scene; _selectedLevel must not be null here.
				lockAll("Loading");
				_topFrame.hideEditorButtons();
				EditorLevelScene.this.getContext().getResourceManager().playSound(ResourceManager.SID_CLICK);
				
				// Leaving scene
				EditorLevelScene.this.getContext().getSceneManager().showScene(
				SceneId.EDITOR_GAME, SceneState.SCENE_LOADED, 
					SceneAnimation.FORWARD, 
					_selectedLevel.Level
				);
				
			}
		};
		
		_editButton = new EditorButton(getContext(), ResourceManager.TID_EDIT_BUTTON_EDIT, false) {
			@Override
			protected void onClicked() {
				// new dialog for renaming a level
			    final Dialog dialog = new Dialog(EditorLevelScene.this.getContext());
			    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    // Rename reuses the new-level layout with another title and the current label
			    // filled in.
			    dialog.setContentView(R.layout.dlg_newlevel);
			    dialog.setCancelable(true);
			   
			    TextView t = (TextView) dialog.findViewById(R.id.newlevel_label_title);
			    t.setText("Rename selected level:");
			    
			    final EditText text = (EditText) dialog.findViewById(R.id.newlevel_text_name);
				text.setText(_selectedLevel.Label);
			    
			    final Button applyButton = (Button) dialog.findViewById(R.id.newlevel_button_ok);
			    final Button cancelButton = (Button) dialog.findViewById(R.id.newlevel_button_cancel);
			    
				text.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

					@Override
					public void afterTextChanged(Editable s) {
						String t = text.getText().toString();
						if(t != null && GB2.getXmlString(t).length() > 0){
							applyButton.setEnabled(true);
						}
						else{
							applyButton.setEnabled(false);
						}
					}
				});
				
			    applyButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						lockAll(null);
						EditText text = (EditText) dialog.findViewById(R.id.newlevel_text_name);
						String name = text.getText().toString();
						
						// Only the label changes; the pack is saved when the scene hides.
						_selectedLevel.Label = GB2.getXmlString(name);
						
						_listView.refresh(_pack.getLevels());
						
						dialog.dismiss();
						unlockAll(null);
					}
				});
			    
			    cancelButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			    
			    dialog.show();
			}
		};
		
	}
	
	
	/**
	 * Blocks the top frame, back button and list; a null message keeps the current bottom text.
	 */
	private void lockAll(String message) {
		_topFrame.setLocked(true);
		_backButton.setLocked(true);
		_listView.lock();
		
		if(message != null){
			_bottomFrame.setCenterText(message);
		}
	}
	
	/**
	 * The list is re-shown with show(0.1f, 0.1f) instead of a matching unlock call.
	 */
	private void unlockAll(String message) {
		_topFrame.setLocked(false);
		_backButton.setLocked(false);
		_listView.show(0.1f, 0.1f);
		
		if(message != null){
			_bottomFrame.setCenterText(message);
		}
	}

	
	
	
	
	/**
	 * Maps the pack's level descriptors onto LevelListItem rows and reports selection changes to
	 * the scene.
	 */
	private class LevelListView extends ListView<MLevelDescriptor>{
		public LevelListView(float pX, float pY, float pWidth, float pHeight) {
			super(pX, pY, pWidth, pHeight);
		}

		@Override
		protected ListViewItem createViewItem(int tileIndex) {
			// alternate the background for even and odd rows
			tileIndex = (tileIndex%2==0) ? ResourceManager.TID_MENU_L1_LIGHT : ResourceManager.TID_MENU_L1_DARK;
			LevelListItem item = new LevelListItem(tileIndex);
			item.setAlpha(0.5f);
			// Each row becomes a touch area of the scene as soon as it is created.
			EditorLevelScene.this.registerTouchArea(item);
			return item;
		}

		@Override
		protected void updateViewItem(MLevelDescriptor modelItem, ListViewItem viewItem) {
			((LevelListItem)viewItem).updateContent(modelItem);
			
		}

		@Override
		protected void onSelectionChanged(MLevelDescriptor newItem, MLevelDescriptor oldItem) {
			GB2.logDebug("selection changed " + newItem);
			onSelectLevel(newItem);
		}
	}
	
	
	
	
	/**
	 * One list row: logo, title, score line and a frame that marks the selection.
	 */
	private class LevelListItem extends ListViewItem{

		private MLevelDescriptor _model;
		private AnimatedSprite _logoSprite;
		private ChangeableText _titleText;
		private ChangeableText _scoreText;
		private Sprite _selectedFrame;
		/**
		 * True while the row is moved off screen because it has no model.
		 */
		private boolean _hide = false;
		
		public LevelListItem(int bgTileIndex){
			super(0, 0, (TextureRegion)EditorLevelScene.this.getContext().getResourceManager()
					.getTextureRegion(bgTileIndex));
			
			this.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			initContent(EditorLevelScene.this.getContext());
		}
		
		
		private void initContent(GameActivity activity){
		
			setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			Font f24 = activity.getResourceManager().getFont(ResourceManager.FID_FONT24);
			Font f36	 = activity.getResourceManager().getFont(ResourceManager.FID_FONT36);
			// Text starts at x 96, to the right of the logo at x 12; each ChangeableText holds at
			// most 30 characters.
			_titleText	 =	new ChangeableText(96, 12, f36, "", 30);
			_scoreText	 =	new ChangeableText(96, 45, f24, "", 30);
			
			_titleText.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			_scoreText.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			GB2.setColorPurple1(_scoreText);
	
			TiledTextureRegion logoTexture = ((TiledTextureRegion)activity.getResourceManager()
					.getTextureRegion(ResourceManager.TID_LEVEL_PACK));
			
			// deepCopy gives each row its own tile state, so setting one logo's tile does not
			// change the others.
			_logoSprite = new AnimatedSprite(12,12,logoTexture.deepCopy());
			_logoSprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

			_selectedFrame = new Sprite(0, 0, (TextureRegion)activity.getResourceManager()
					.getTextureRegion(ResourceManager.TID_EDIT_FRAME_1));
			
			_selectedFrame.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			_selectedFrame.setVisible(false);
			
			attachChild(_titleText);
			attachChild(_scoreText);
			attachChild(_logoSprite);
			attachChild(_selectedFrame);
		}

		
		@Override
		public void onItemSelected() {
			// Picking a row makes its descriptor the scene's selection.
			_selectedLevel = _model;
			_selectedFrame.setVisible(true);
		}

		@Override
		public void onItemUnSelected() {
			_selectedFrame.setVisible(false);
		}

		/**
		 * Called for each visible row on refresh; rows can be reused for other descriptors or for
		 * none.
		 */
		public void updateContent(MLevelDescriptor model){
		
			_selectedFrame.setVisible(false);
			_model = model;
			
			if(_model != null){
				
				// Reference comparison keeps the frame on the selected descriptor after a redraw.
				if(_model == _selectedLevel){
					_selectedFrame.setVisible(true);
				}
				
				// A reused row that was hidden moves back to x 0.
				if(_hide){
					_hide = false;
					this.setPosition(0, getY());
				}
				
				_titleText.setText(model.Label, true);
				
				int tileIndex = 0;
				
				// Needs model.Level to be non-null; deleted descriptors have a null Level but are
				// removed from the list first.
				int boardItems = _model.Level.BoardItems.size();
				int	touches = model.Level.SolutionItems.size();
				
				// Counts show only when both are non-zero, e.g. 12 items and 3 touches give
				// "Items: 12 / Touches: 3"; a zero in either gives "Not defined yet."
				if(boardItems != 0 && touches != 0){
					_scoreText.setText("Items: " + boardItems + " / Touches: " + touches, true);
				}else{
					_scoreText.setText("Not defined yet.", true);
				}
				
				// Custom packs use logo tile 2 and the second purple. All other types use tile 0.
				if(_pack.Type == MLevelPackDescriptor.TYPE_CUSTOM){
					tileIndex += 2;
					GB2.setColorPurple2(_scoreText);
				}else{
					GB2.setColorPurple1(_scoreText);
				}
				
				_logoSprite.setCurrentTileIndex(tileIndex);
				
			}else if(!_hide){
				// we got null - hide this item.
				_hide = true;
				// A null model moves the row 480 to the left, one list width, so it leaves the
				// view; _hide keeps it from moving again.
				this.setPosition(-480, getY());
			}
		}


		@Override
		public void setAlpha(float pAlpha) {
			// The background keeps half the content alpha, so the setAlpha(0.5f) in createViewItem
			// gives background 0.25 and content 0.5.
			super.setAlpha(0.5f * pAlpha);
			_titleText.setAlpha(pAlpha);
			_logoSprite.setAlpha(pAlpha);
			_scoreText.setAlpha(pAlpha);
			_selectedFrame.setAlpha(pAlpha);
		}
		
		
	}
	

}
