/*
 * Shows the user's custom level packs in a scrolling list and lets them create, rename, delete,
 * open or share a pack through five editor buttons in the top frame. onLoadScene builds the
 * frames, grid and list once and fills the list from the level pack storage. onShowScene clears
 * the selection, resets the buttons and, on each showing after the first, fetches the storage
 * again and refreshes the list; onHideScene hides and locks everything and drops the storage
 * reference. Selecting a row stores its descriptor in _selectedPack, which the button handlers
 * read, and the list's onSelectionChanged hook passes the new item to onSelectLevelPack to set
 * which buttons are enabled. Each storage action runs between lockAll and unlockAll.
 */
package de.dorvedor.gb2.ui.scene;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLES11;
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

import java.io.IOException;

import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Display a list of custom level packs and
 * create/delete/share level packs.
 * 
 * User can select a level pack for editing or sharing.
 */
public class EditorMainScene extends BaseScene 
{	
	/**
	 * Fetched from the model in onLoadScene and on each later onShowScene; onHideScene sets it to
	 * null, so the button handlers depend on the scene being shown.
	 */
	private MLevelPackStorage		_levelPackStorage;
	/**
	 * Covers 480 by 480 from the grid's top-left corner at y 160, over the grid.
	 */
	private LevelPackListView		_listView;
	private MenuBottomFrame			_bottomFrame;
	/**
	 * Handed to the bottom frame; lockAll and unlockAll lock it together with the top frame.
	 */
	private FrameButton				_backButton;
	private EditorMenuTopFrame		_topFrame;
	private GridEntity				_grid;
	private EditorButton			_deleteButton;
	private EditorButton			_newButton;
	private EditorButton			_openButton;
	private EditorButton			_editButton;
	private EditorButton			_shareButton;
	/**
	 * Set by LevelPackListItem.onItemSelected and cleared on each show and after a delete; the
	 * delete, open, edit and share handlers all act on it.
	 */
	private MLevelPackDescriptor	_selectedPack;
	/**
	 * True only from onLoadScene until the first onHideScene, so the first show after a load skips
	 * the refresh that init has just done.
	 */
	private boolean					_freshLoaded = false;
	
	public EditorMainScene(final SceneManager pSceneManager)
	{	
		super(pSceneManager, SceneId.EDITOR_MAIN);
	}

	@Override
	public void onLoadScene() 
	{
		super.onLoadScene();
	
		_freshLoaded = true;
		
		_levelPackStorage = getContext().getModel().getLevelPackStorage();
		
		setBackground(new ColorBackground(GB2.COLOR_BACK_R, GB2.COLOR_BACK_G, GB2.COLOR_BACK_B));
		
		//Initialize back button
		_backButton = new FrameButton(getContext(), ResourceManager.TID_BUTTON_BACK, false)
		{
			@Override
			protected void onClicked() 
			{
				setState(true);
                // setState(true) runs before the scene switch; the button is reset with setDefault
                // in onHideScene.
                EditorMainScene.this.getContext().getSceneManager().showScene(SceneId.MAIN, 
                		SceneState.SCENE_LOADED, 
                		SceneAnimation.BACKWARD);
			}
		};
		
		// Must run before the top frame is built, because the frame takes the five buttons as
		// constructor arguments.
		createEditorButtons();
		
		_topFrame = new EditorMenuTopFrame(
				getContext(), 
				_deleteButton, 
				_newButton, 
				_openButton, 
				_editButton, 
				_shareButton);
		// Registers the frame's buttons with this scene so they receive touches; the bottom frame
		// does the same below for the back button.
		_topFrame.registerTouchAreas(this);
		
		_grid = new GridEntity(getContext());
		_bottomFrame = new MenuBottomFrame(getContext(), _backButton, null);
		_bottomFrame.registerTouchAreas(this);
		
		// Stacks the layout vertically: top frame at 0, grid and list at 160, bottom frame at 620.
		_topFrame.setPosition(0, 0);
		_grid.setPosition(0, 160);
		_bottomFrame.setPosition(0, 620);
			
		_listView = new LevelPackListView(0, 160, 480, 480);
		_listView.init(_levelPackStorage.getCustomLevelPacks(true), 3);
		// Lets the list update while shown; onHideScene turns updates off again.
		_listView.setIgnoreUpdate(false);
		
		// Children draw in attach order, so the two frames are drawn over the grid and list.
		attachChild(_grid);
		attachChild(_listView);
		attachChild(_topFrame);
		attachChild(_bottomFrame);
		
		// The list is a touch area itself; each row adds its own touch area in createViewItem.
		registerTouchArea(_listView);
	}

	@Override
	public void onShowScene(Object... pArgs) 
	{
		super.onShowScene(pArgs);
		
		// The first argument must be a SceneAnimation; it only picks the grid's show flag below.
		SceneAnimation a = (SceneAnimation)pArgs[0];
				
		_bottomFrame.setCenterText("LEVEL PACK EDITOR");
		_backButton.setLocked(false);
		_selectedPack = null;	
				
		//setup entities...
		_topFrame.hideEditorButtons();
		
		// Skipped right after onLoadScene, which already filled the list with the same storage
		// data.
		if(!_freshLoaded) 
		{
			_levelPackStorage = getContext().getModel().getLevelPackStorage();
			_listView.refresh(_levelPackStorage.getCustomLevelPacks(true));	
			_listView.setIgnoreUpdate(false);
		}
				
		_selectedPack = null;
		// Null puts the buttons in the no-selection state, where only New is enabled.
		onSelectLevelPack(_selectedPack);
		
		// Both branches show the list the same way; only the grid's boolean flag differs with
		// direction.
		if(a == SceneAnimation.FORWARD)
		{
			_grid.show(.25f, true);
			_listView.show(.5f, 0.5f);
		}
		else 
		{
			_grid.show(.25f, false);
			_listView.show(.5f, 0.5f);
		}
		
		// Buttons are shown and unlocked last, after their enabled states are set.
		_topFrame.showEditorButtons();
		_topFrame.setLocked(false);
	}

	@Override
	public void onHideScene() 
	{
		super.onHideScene();
		
		// Makes the next onShowScene fetch the storage again and refresh the list.
		_freshLoaded = false;
		
		_grid.hide();
		_listView.hide();
		_listView.setIgnoreUpdate(true);
		_backButton.setDefault();
		
		_topFrame.setLocked(true);
		
		// Dropped so that each showing works on a freshly fetched storage object.
		_levelPackStorage = null;
	}
	
	@Override
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) 
	{		
		// The list sees every touch before the base scene dispatches to touch areas; its result is
		// ignored and the base result is returned.
		_listView.onSceneTouchEvent(pSceneTouchEvent);		
		return super.onSceneTouchEvent(pSceneTouchEvent);
	}
	
	/**
	 * Sets button states from the selection: none gives only New; a pack the user authored gives
	 * all five; any other pack gives Delete, New and Share, with Open and Edit off.
	 */
	private void onSelectLevelPack(final MLevelPackDescriptor pack)
	{
		GB2.logDebug("EditorMainScene.onSelectLevelPack("+pack+")");

		if(pack == null)
		{	
			_deleteButton.setState(false);
			_newButton.setState(true);
			_openButton.setState(false);
			_editButton.setState(false);
			_shareButton.setState(false);
		}
		else
		{
			// isAuthorOfId on the pack's AuthorId decides whether Open and Edit are offered.
			if(MLevelPackStorage.isAuthorOfId(getContext(), pack.AuthorId))
			{
				_deleteButton.setState(true);
				_newButton.setState(true);
				_openButton.setState(true);
				_editButton.setState(true);
				_shareButton.setState(true);
			}
			else
			{
				_deleteButton.setState(true);
				_newButton.setState(true);
				_openButton.setState(false);
				_editButton.setState(false);
				_shareButton.setState(true);
			}
		}
	}
	
	private void createEditorButtons()
	{
		//Create the delete, new, open, edit and share buttons
		_deleteButton = new EditorButton(getContext(), ResourceManager.TID_EDIT_BUTTON_DELETE, false)
		{
			@Override
			protected void onClicked()
			{				
				// Each click builds a fresh dialog from the layout, without a title and cancelable
				// by the back key.
				final Dialog dialog = new Dialog(EditorMainScene.this.getContext());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dlg_deletepack);
				dialog.setCancelable(true);
				
				Button apply = (Button)dialog.findViewById(R.id.deletepack_button_ok);
				apply.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// With nothing selected, OK only closes the dialog.
						if(_selectedPack != null)
						{
							// Order matters: lock, delete, clear the selection, reset the buttons
							// to the no-selection state, then rebuild the list from storage.
							lockAll(null);
							_levelPackStorage.deleteLevelPack(_selectedPack);
							_selectedPack = null;
							onSelectLevelPack(_selectedPack);
							_listView.refresh(_levelPackStorage.getCustomLevelPacks(false));
						}
						
						// Dismiss and unlock run in both branches; unlockAll also shows the list
						// again.
						dialog.dismiss();
						unlockAll(null);
					}
				});
		
				Button cancel = (Button)dialog.findViewById(R.id.deletepack_button_cancel);
				cancel.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// Cancel only dismisses; nothing was locked, so nothing needs unlocking.
						dialog.dismiss();
					}
				});
						
				dialog.show();
			}
		};
		_newButton = new EditorButton(getContext(), ResourceManager.TID_EDIT_BUTTON_NEW, false)
		{
			@Override
			protected void onClicked()
			{
				final Dialog dialog = new Dialog(EditorMainScene.this.getContext());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dlg_newpack);
				dialog.setCancelable(true);
				
				// Uses the same layout the edit button retitles and pre-fills for renaming.
				final Button applyButton = (Button)dialog.findViewById(R.id.newpack_button_ok);
				final Button cancelButton = (Button)dialog.findViewById(R.id.newpack_button_cancel);
				final EditText nameText = (EditText)dialog.findViewById(R.id.newpack_text_name);
				final EditText authorText = (EditText)dialog.findViewById(R.id.newpack_text_author);
				final EditText descText = (EditText)dialog.findViewById(R.id.newpack_text_description);
				// One watcher serves all three fields; description edits also rerun the check,
				// though only name and author are tested.
				TextWatcher textWatcher = new TextWatcher()
				{
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) { }
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
					
					@Override
					public void afterTextChanged(Editable s)
					{
						String name = nameText.getText().toString();
						String author = authorText.getText().toString();	
						        	
				    	// Apply is enabled only when name and author both stay non-empty after
				    	// GB2.getXmlString; for example name "Pack" with an empty author keeps it
				    	// disabled.
				    	if(name == null || GB2.getXmlString(name).length()<=0 || author == null || GB2.getXmlString(author).length()<=0)
				    	{
				    		GB2.logDebug("disable apply button");
				    		applyButton.setEnabled(false);
				    	}
				    	else
				    	{
				    		GB2.logDebug("enable apply button");
				    		applyButton.setEnabled(true);
				    	}
					}
				};
				nameText.addTextChangedListener(textWatcher);
				authorText.addTextChangedListener(textWatcher);
				descText.addTextChangedListener(textWatcher);
				// The watcher fires only after an edit, so Apply stays off until the user types a
				// name and author that pass the check.
				applyButton.setEnabled(false);
				
				applyButton.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						lockAll(null);

						String name = nameText.getText().toString();
						String author = authorText.getText().toString();
						String description = descText.getText().toString();
						
						// The three strings pass through GB2.getXmlString before the pack is
						// created and saved; the new pack is not selected.
						MLevelPackDescriptor newPack = _levelPackStorage.createLevelPack(
								GB2.getXmlString(name), 
								GB2.getXmlString(author), 
								GB2.getXmlString(description));
						
						_levelPackStorage.saveLevelPack(newPack);
						// Rebuilds the list so the new pack appears; the selection and button
						// states stay as they were.
						_listView.refresh(_levelPackStorage.getCustomLevelPacks(true));
						
						dialog.dismiss();
						unlockAll(null);
					}
				});
				
				cancelButton.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						dialog.dismiss();
					}
				});
				
				dialog.show();
			}
		};
		_openButton = new EditorButton(getContext(), ResourceManager.TID_EDIT_BUTTON_OPEN, false)
		{
			@Override
			protected void onClicked()
			{
				// Locks with the label "Loading" and hides the buttons; nothing here unlocks,
				// because onShowScene unlocks the top frame and back button when the scene
				// returns.
				lockAll("Loading");
				_topFrame.hideEditorButtons();
		
				EditorMainScene.this.getContext().getResourceManager().playSound(ResourceManager.SID_CLICK);
                // The pack goes into the scene manager's parameter map under LEVELPACK before the
                // switch to EDITOR_LEVEL.
                EditorMainScene.this.getContext().getSceneManager().getParameters().put(SceneParameter.LEVELPACK, _selectedPack);
                
                // loadComplete runs on the selected pack before showScene is called.
                _levelPackStorage.loadComplete(_selectedPack);
                
                EditorMainScene.this.getContext().getSceneManager().showScene(
                		SceneId.EDITOR_LEVEL, 
                		SceneState.SCENE_LOADED, 
                		SceneAnimation.FORWARD);
			}
		};
		_editButton = new EditorButton(getContext(), ResourceManager.TID_EDIT_BUTTON_EDIT, false)
		{
			@Override
			protected void onClicked()
			{
				// Rename reuses the new-pack layout with a changed title and the fields filled
				// from the selected pack.
				final Dialog dialog = new Dialog(EditorMainScene.this.getContext());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dlg_newpack);
				dialog.setCancelable(true);
				
				final EditText txtName = (EditText)dialog.findViewById(R.id.newpack_text_name);
				final EditText txtAuthor = (EditText)dialog.findViewById(R.id.newpack_text_author);
				final EditText txtDescription = (EditText)dialog.findViewById(R.id.newpack_text_description);
				final Button applyButton = (Button)dialog.findViewById(R.id.newpack_button_ok);
				final Button cancelButton = (Button)dialog.findViewById(R.id.newpack_button_cancel);
				
				TextWatcher textWatcher = new TextWatcher()
				{
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) { }
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
					
					@Override
					public void afterTextChanged(Editable s)
					{
						String name = txtName.getText().toString();
						String author = txtAuthor.getText().toString();	
						        	
				    	if(name == null || GB2.getXmlString(name).length()<=0 || author == null || GB2.getXmlString(author).length()<=0)
				    	{
				    		GB2.logDebug("disable apply button");
				    		applyButton.setEnabled(false);
				    	}
				    	else
				    	{
				    		GB2.logDebug("enable apply button");
				    		applyButton.setEnabled(true);
				    	}
					}
				};
				
				TextView title = (TextView)dialog.findViewById(R.id.newpack_label_title);
				title.setText("Rename selected level pack:");
				
				// Text is set before the watchers are added, so filling the fields runs no check
				// and Apply keeps its state from the layout.
				txtName.setText(_selectedPack.Label);
				txtAuthor.setText(_selectedPack.Author);
				txtDescription.setText(_selectedPack.Description);
				
				txtName.addTextChangedListener(textWatcher);
				txtAuthor.addTextChangedListener(textWatcher);
				txtDescription.addTextChangedListener(textWatcher);
				
				applyButton.setOnClickListener(new OnClickListener() 
				{
                    @Override
                    public void onClick(View v) 
                    {    
                    	lockAll(null);
                    	
                    	String name = txtName.getText().toString();
                    	String author = txtAuthor.getText().toString();
                    	String description = txtDescription.getText().toString();
                    	
                    	// loadComplete runs before the label, author and description are
                    	// overwritten and the pack is saved back.
                    	_levelPackStorage.loadComplete(_selectedPack);
                    	_selectedPack.Label = GB2.getXmlString(name);
                    	_selectedPack.Author = GB2.getXmlString(author);
                    	_selectedPack.Description = GB2.getXmlString(description);

                    	// The descriptor is changed in place, so _selectedPack stays the same
                    	// object; updateContent highlights a row only when its descriptor is that
                    	// same object.
                    	_levelPackStorage.saveLevelPack(_selectedPack);
                    	_listView.refresh(_levelPackStorage.getCustomLevelPacks(false));
                    	                              
                        dialog.dismiss();
                        unlockAll(null);
                    }
                });

                cancelButton.setOnClickListener(new OnClickListener() 
                {
                    @Override
                    public void onClick(View v) 
                    {
                        dialog.dismiss();
                    }
                });
                
                dialog.show();
			}
		};
		_shareButton = new EditorButton(getContext(), ResourceManager.TID_EDIT_BUTTON_SHARE, false)
		{
			@Override
			protected void onClicked()
			{
				// Sharing needs a selection, but unlockAll below runs either way.
				if(_selectedPack != null)
				{
					lockAll(null);
					
					// Builds a plain-text send intent with subject and body, and attaches the
					// copied pack file as EXTRA_STREAM.
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					
					String to[] = {"", ""};
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
					// the mail subject
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,	"Try my new GeoBlaster level pack!");
					StringBuilder mailBuilder = new StringBuilder();
					mailBuilder.append("I'm playing GeoBlaster on my Android device.").append("\n");
					mailBuilder.append("Attached you find a level pack I created for you.").append("\n").append("\n");
					mailBuilder.append("Download Geoblaster from the Android market, it's free.").append("\n").append("\n");
					mailBuilder.append("https://market.android.com/details?id=com.example.geoblaster").append("\n").append("\n");
					mailBuilder.append("Geo Blaster is a tricky puzzle game. ");
					mailBuilder.append("Blast various geometric shapes in order to trigger a chain reaction. ");
					mailBuilder.append("Use the inbuild level editor to create unique puzzles for your friends.");
					
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailBuilder.toString());
					emailIntent.setType("text/plain");
					
					try
					{
						// If the copy fails, no chooser opens.
						Uri fileUri = _levelPackStorage.copyPackToExternalStorage(_selectedPack);
						emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, fileUri);
						// The chooser lets the user pick any app that handles ACTION_SEND.
						EditorMainScene.this.getContext().startActivity(Intent.createChooser(emailIntent, "Send email..."));
					}
					catch (IOException e) 
					{
						GB2.logError("share pack failed", e);
						// A failed copy is logged and reported in the bottom frame's centre text.
						_bottomFrame.setCenterText("Share failed");
					}
				}
				
				// Unlocks as soon as startActivity returns, not after the message is sent.
				unlockAll(null);
			}
		};
	}
	
	/**
	 * Locks the top frame, back button and list; a non-null label replaces the bottom frame text,
	 * while null leaves it unchanged.
	 */
	private void lockAll(final String pLabel)
	{
		_topFrame.setLocked(true);
		_backButton.setLocked(true);
		_listView.lock();
		
		if(pLabel != null)
		{
			_bottomFrame.setCenterText(pLabel);
		}
	}
	
	/**
	 * Mirrors lockAll, except the list is reopened through show(.1f, .1f) rather than an unlock
	 * call.
	 */
	private void unlockAll(final String pLabel)
	{
		_topFrame.setLocked(false);
		_backButton.setLocked(false);
		_listView.show(.1f, 0.1f);
		
		if(pLabel != null)
		{
			_bottomFrame.setCenterText(pLabel);
		}
	}
	
	private class LevelPackListView extends ListView<MLevelPackDescriptor>
	{
		public LevelPackListView(float pX, float pY, float pWidth, float pHeight)
		{
			super(pX, pY, pWidth, pHeight);
		}
		
		/**
		 * Rows alternate by parity, get half alpha, and register as touch areas of the scene so
		 * they can be tapped.
		 */
		@Override
		protected ListViewItem createViewItem(int pIndex)
		{
			// alternate the background texture per row
			int texture = ResourceManager.TID_MENU_L2_DARK;
			// Row parity picks the background texture: even rows get the light one and odd rows
			// the dark one.
			if(pIndex % 2 == 0) 
			{
				texture = ResourceManager.TID_MENU_L2_LIGHT;
			}
			
			LevelPackListItem item = new LevelPackListItem(texture);
			// Through the override below this gives the background .25 and the texts, logo and
			// frame .5.
			item.setAlpha(.5f);
			
			//Register touch areas
			EditorMainScene.this.registerTouchArea(item);
			
			return item;
		}

        @Override
		protected void updateViewItem(MLevelPackDescriptor pItem, ListViewItem pView)
		{
			// The cast holds because createViewItem only ever creates LevelPackListItem rows.
			LevelPackListItem v = (LevelPackListItem)pView;
			v.updateContent(pItem);
		}	        
        
		@Override
		protected void onSelectionChanged(MLevelPackDescriptor pItem, MLevelPackDescriptor pOldItem)
		{
			GB2.logDebug("selection changed " + pItem);
			// The old item is unused; only the new selection drives the button states.
			onSelectLevelPack(pItem);
		}
	}
	
	/**
	 * One row with a logo, five text lines and a hidden selection frame; a row with no descriptor
	 * is moved off-screen instead of detached.
	 */
	private class LevelPackListItem extends ListViewItem
	{
		private ChangeableText _titleText;
		private ChangeableText _authorText;
		private ChangeableText _descriptionText;
		private ChangeableText _levelText;
		private ChangeableText _scoreText;
	
		private AnimatedSprite _logoSprite;
		private Sprite _selectedFrame;
	
		private MLevelPackDescriptor _model;
		/**
		 * True while the row sits at x -480 for lack of content, so the move is done once each
		 * way.
		 */
		private boolean _hide = false;
		
		public LevelPackListItem(final int pTextureRegion) 
		{		
			super(0, 0, (TextureRegion)EditorMainScene.this.getContext().getResourceManager().getTextureRegion(pTextureRegion));
			
			// Standard alpha blending, so setAlpha fades the row over the grid.
			setBlendFunction(GLES11.GL_SRC_ALPHA, GLES11.GL_ONE_MINUS_SRC_ALPHA);	
						
			initContent(EditorMainScene.this.getContext());
		}

        @Override
		public void setAlpha(float pAlpha) 
		{
			GB2.logDebug("alpha->" + pAlpha);
			// The background gets half the requested alpha, the children get it in full; for
			// example 1 gives .5 and 1.
			super.setAlpha(.5f * pAlpha);
			_titleText.setAlpha(pAlpha);
			_authorText.setAlpha(pAlpha);
			_descriptionText.setAlpha(pAlpha);
			_logoSprite.setAlpha(pAlpha);
			_levelText.setAlpha(pAlpha);
			_scoreText.setAlpha(pAlpha);
			_selectedFrame.setAlpha(pAlpha);
		}
	
		private void initContent(final GameActivity pContext)
		{
			Font font24 = pContext.getResourceManager().getFont(ResourceManager.FID_FONT24);
			Font font36 = pContext.getResourceManager().getFont(ResourceManager.FID_FONT36);
			
			// The last argument is the character capacity of each text.
			_titleText = new ChangeableText(96f, 12f, font36, "", 30);
			_authorText = new ChangeableText(96f, 45f, font24, "", 30);
			_descriptionText = new ChangeableText(96f, 70f, font24, "", 60);
			_levelText = new ChangeableText(96f, 130f, font24, "", 30);
			_scoreText = new ChangeableText(96f, 155f, font24, "", 30);
			
			_titleText.setBlendFunction(GLES11.GL_SRC_ALPHA, GLES11.GL_ONE_MINUS_SRC_ALPHA);
			_authorText.setBlendFunction(GLES11.GL_SRC_ALPHA, GLES11.GL_ONE_MINUS_SRC_ALPHA);
			_descriptionText.setBlendFunction(GLES11.GL_SRC_ALPHA, GLES11.GL_ONE_MINUS_SRC_ALPHA);
			_levelText.setBlendFunction(GLES11.GL_SRC_ALPHA, GLES11.GL_ONE_MINUS_SRC_ALPHA);
			_scoreText.setBlendFunction(GLES11.GL_SRC_ALPHA, GLES11.GL_ONE_MINUS_SRC_ALPHA);
			
			GB2.setColorPurple1(_authorText);
			GB2.setColorPurple1(_levelText);
			GB2.setColorPurple1(_scoreText);
			
			TiledTextureRegion logoTexture = (TiledTextureRegion)pContext.getResourceManager().getTextureRegion(ResourceManager.TID_LEVEL_PACK);			
			// Each row gets its own copy of the tiled region, so setting one row's tile index
			// leaves other rows' logos unchanged.
			_logoSprite = new AnimatedSprite(12f, 12f, logoTexture.deepCopy());
			_logoSprite.setBlendFunction(GLES11.GL_SRC_ALPHA, GLES11.GL_ONE_MINUS_SRC_ALPHA);
			
			_selectedFrame = new Sprite(0, 0, (TextureRegion)pContext.getResourceManager().getTextureRegion(ResourceManager.TID_EDIT_FRAME_2));
			_selectedFrame.setBlendFunction(GLES11.GL_SRC_ALPHA, GLES11.GL_ONE_MINUS_SRC_ALPHA);
			_selectedFrame.setVisible(false);
			// Attached before the texts and logo, so the selection frame draws beneath them.
			attachChild(_selectedFrame);
			
			attachChild(_titleText);
			attachChild(_authorText);
			attachChild(_descriptionText);
			attachChild(_levelText);
			attachChild(_scoreText);
			attachChild(_logoSprite);
		}
		
		@Override
		public void onItemSelected()
		{
			// Publishes this row's descriptor to the scene field that the button handlers read.
			_selectedPack = _model;
			_selectedFrame.setVisible(true);
		}
		
		@Override
		public void onItemUnSelected()
		{
			_selectedFrame.setVisible(false);
		}

		public void updateContent(final MLevelPackDescriptor pContent)
		{	
			// Cleared first so a row bound to another descriptor does not keep an old highlight.
			_selectedFrame.setVisible(false);
			
			_model = pContent;
			
			if(pContent != null)
			{
				if(pContent == _selectedPack)
				{
					_selectedFrame.setVisible(true);
				}
				
				if(_hide)
				{
					_hide = false;
					// A row that was hidden for lack of content is moved back to x 0.
					setPosition(0, getY());
				}
				
				_titleText.setText(pContent.Label, true);
				_authorText.setText(pContent.Author, true);				
				// Wraps the description to at most two lines of about 30 characters.
				_descriptionText.setText(formatString(pContent.Description, 30, 2), true);
				// Count gives the wording: 0 becomes "Contains no levels.", 1 the singular, and 5
				// becomes "Contains 5 levels.".
				if(_model.Count == 0)
				{
					_levelText.setText("Contains no levels.", true);
				}
				else if(_model.Count == 1)
				{
					_levelText.setText("Contains 1 level.", true);
				}
				else
				{
					_levelText.setText("Contains " + _model.Count + " levels.", true);
				}
				// Ownership text; a locked pack overwrites it below.
				if(MLevelPackStorage.isAuthorOfId(EditorMainScene.this.getContext(), _model.AuthorId))
				{
					_scoreText.setText("You own this pack.", true);
				}
				else
				{
					_scoreText.setText("You download this pack.", true);
				}
					
				// Tile index is base 0, plus 2 for a custom pack, plus 1 for a locked one. For
				// example, a locked custom pack gives tile 3, so the logo needs at least four tiles.
				int tiledTextureIndex = 0;
				// Colours are set again on each update, because the same row can show custom and
				// non-custom packs in turn.
				if(pContent.Type == MLevelPackDescriptor.TYPE_CUSTOM) 
				{
					tiledTextureIndex += 2;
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
				
				if(pContent.State == MLevelPackDescriptor.STATE_LOCKED) 
				{
					tiledTextureIndex += 1;
					_scoreText.setText("Play previous package first", true);
				}
				
				_logoSprite.setCurrentTileIndex(tiledTextureIndex);
			}
			else if(!_hide)
			{
				_hide = true;
				// Slides the empty row 480 to the left, the width of the list, so it leaves the
				// visible area.
				setPosition(-480, getY());
			}
		}   
		
		/**
		 * Greedy word wrap. Each word counts with its trailing space, and a word that would push
		 * the line past pChars starts a new line. For example, with 30 chars, a 20-letter word
		 * leaves counter at 21, and a 12-letter word then gives 33 > 30, so it moves to a new line
		 * with counter 13. Words longer than pChars are not split. Words that would start a line
		 * past pMaxLines are left out. pString must not be null.
		 */
		private String formatString(String pString, int pChars, int pMaxLines) 
		{
			// Splitting on single spaces makes consecutive spaces yield empty words, each still
			// adding 1 to the counter.
			String[] words = pString.split(" ");
			int counter=0;
			int lines=1;
			
			StringBuilder b = new StringBuilder();
			for(int i=0; i<words.length; i++) 
			{
				if((words[i].length()+counter) > pChars) 
				{
					// lines is incremented before the test, so with pMaxLines 2 the second wrap
					// ends the loop and the remaining words are dropped.
					if(++lines > pMaxLines)
						break;
					b.append("\n").append(words[i]).append(" ");
					counter=words[i].length()+1;
				}    
				else 
				{
					b.append(words[i]).append(" ");
					counter=counter+words[i].length()+1;
				}
			}
			// The result keeps a trailing space after the last word appended.
			return b.toString();
		}
        
	}
}
