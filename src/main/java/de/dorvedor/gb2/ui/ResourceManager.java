/*
 * Loads the game's fonts, texture regions and sounds from the app assets through AndEngine and
 * hands them out by the integer constants declared here. Each resource group has its own loader,
 * and each loader runs only while its field is still null; initialize checks every group, and
 * getFont and getTextureRegion also load when their map is missing. Regions from all four texture
 * atlases share one map, so texture ids must differ across groups, while font ids use their own
 * map and sound ids only pick a case in playSound. Each atlas is created, filled with regions at
 * fixed pixel positions and then loaded into the engine's texture manager. reloadTextures flags
 * every atlas created so far to be uploaded again.
 */
package de.dorvedor.gb2.ui;

import android.graphics.Color;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.GameActivity;

import java.util.Hashtable;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;

public class ResourceManager {

	// Texture Identifier
	public static final int		TID_FRAME_TOP					= 1;
	public static final int		TID_FRAME_BOTTOM				= 2;
	public static final int		TID_MENU_L1_LIGHT				= 3;
	public static final int		TID_MENU_L1_DARK				= 4;
	public static final int		TID_MENU_L2_LIGHT				= 5;
	public static final int		TID_MENU_L2_DARK				= 6;
	public static final int		TID_MENU_L3_DARK                = 7;
	public static final int		TID_TEXTFIELD_240				= 8;
	public static final int		TID_CIRCLE_LIGHT				= 9;
	public static final int		TID_CIRCLE_DARK					= 10;
	public static final int		TID_BUTTON_BACK					= 11;
	public static final int		TID_BUTTON_INFO					= 12;
	public static final int		TID_BUTTON_SOUND				= 13;
	public static final int		TID_BUTTON_NEXT					= 14;
	public static final int		TID_BUTTON_RETRY				= 15;
	public static final int		TID_BUTTON_HINT					= 16;
	public static final int		TID_LEVEL_PACK					= 17;
	public static final int		TID_BUTTON_SETTINGS				= 18;
	public static final int		TID_BUTTON_MUSIC				= 19;
	/**
	 * Ids 200 to 204 go into the main atlas next to ids 1 to 19. They only have to differ from
	 * every other texture id, because all texture regions share one map.
	 */
	public static final int		TID_GAME_SERVICE_CONTROLLER		= 200;
	public static final int		TID_GAME_SERVICE_SIGN_IN		= 201;
	public static final int		TID_GAME_SERVICE_ACHIEVEMENTS	= 202;
	public static final int		TID_GAME_SERVICE_LEADERBOARDS	= 203;
	public static final int		TID_GAME_SERVICE_MATCH			= 204;

	// Body Identifier Body identifier always less then 100
	public static final int		TID_BODY_CIRCLE					= 20;
	public static final int		TID_BODY_RECT					= 21;
	public static final int		TID_BODY_TRIUP					= 22;
	public static final int		TID_BODY_TRIDOWN				= 23;
	public static final int		TID_EYES						= 24;
	public static final int		TID_EXPLOSION					= 25;

	// Sound Identifier
	public static final int		SID_CLICK						= 1;
	public static final int		SID_WIN							= 2;
	public static final int		SID_LOOSE						= 3;

	// Schriftarten Identifier
	public static final int		FID_FONT24						= 24;
	public static final int		FID_FONT36						= 36;
	public static final int		FID_FONT48						= 48;

	// Editor Identifier Body identifier always bigger equals 100
	public static final int		TID_EDIT_BUTTON_NEW             = 100;
	public static final int		TID_EDIT_BUTTON_EDIT            = 101;
	public static final int		TID_EDIT_BUTTON_OPEN			= 102;
	public static final int		TID_EDIT_BUTTON_DELETE			= 103;
	public static final int		TID_EDIT_BUTTON_SHARE			= 104;
	public static final int		TID_EDIT_FRAME_2				= 105;
	public static final int		TID_EDIT_FRAME_1				= 106;
	public static final int		TID_EDIT_BUTTON_SHAPE			= 107;
	public static final int		TID_EDIT_BUTTON_SIZE			= 108;
	public static final int		TID_EDIT_BUTTON_MODE			= 109;
	public static final int		TID_EDIT_BODIES					= 110;
	
	/**
	 * Gives asset access, the engine's texture, font and sound managers, and the user settings
	 * that the play methods read.
	 */
	private GameActivity	_context;
	/**
	 * Maps FID constants to fonts. It stays null until initFonts runs, and initialize and getFont
	 * test that null.
	 */
	private Hashtable<Integer, Font>	_fontStorage;
	/**
	 * Each font size has its own atlas, kept so reloadTextures can flag it.
	 */
	private BitmapTextureAtlas			_font24Atlas;
	private BitmapTextureAtlas			_font36Atlas;
	private BitmapTextureAtlas			_font48Atlas;

	/**
	 * Holds regions from the main, body, eyes and editor atlases under their TID keys. Whichever
	 * texture loader runs first creates it.
	 */
	private Hashtable<Integer, BaseTextureRegion>	_textureStorage;
	/**
	 * A null here is what makes initialize run initTextures. The other three atlas fields guard
	 * their own loaders the same way.
	 */
	private BitmapTextureAtlas						_textureAtlas;
	private BitmapTextureAtlas						_bodyTextureAtlas;
	private BitmapTextureAtlas						_eyesTextureAtlas;
	private BitmapTextureAtlas						_editorTextureAtlas;

	private Sound _clickSound;
	private Sound _winSound;
	private Sound _looseSound;
	/**
	 * Loaded at half volume, and played only through playBlastSound, not through a SID.
	 */
	private Sound _blastSound;

	/**
	 * Only stores the context. Nothing is loaded until initialize or one of the getters runs.
	 */
	public ResourceManager(GameActivity context) {
		_context = context;
		GB2.logDebug("ResourceManager->create");
	}

	/**
	 * Each group loads only if its field is still null, so repeated calls only fill groups that
	 * are missing. Sounds are guarded by _clickSound, the first sound initSounds creates.
	 */
	public void initialize() {

		// Fonts load first. initFonts passes atlas paths that already begin with gfx/, and the
		// texture loaders later set the region factory's base path to gfx/.
		if (_fontStorage == null)
			initFonts();

		if (_textureAtlas == null)
			initTextures();

		if (_bodyTextureAtlas == null)
			initBodyTextures();
		
		if(_eyesTextureAtlas == null)
			initEyesTextures();
		
		if(_editorTextureAtlas == null)
			initEditorTextures();

		if (_clickSound == null)
			initSounds();
	}

	/**
	 * Sets the re-upload flag on every atlas that exists. The null checks skip groups that were
	 * never loaded. Regions and fonts keep pointing into the same atlas objects, so nothing has to
	 * be created again.
	 */
	public void reloadTextures() {

		GB2.logDebug("ResourceManager.reloadTextures()");

		if (_font24Atlas != null) {
			_font24Atlas.setUpdateOnHardwareNeeded(true);
		}
		if (_font36Atlas != null) {
			_font36Atlas.setUpdateOnHardwareNeeded(true);
		}
		if (_font48Atlas != null) {
			_font48Atlas.setUpdateOnHardwareNeeded(true);
		}
		if (_textureAtlas != null) {
			_textureAtlas.setUpdateOnHardwareNeeded(true);
		}
		if (_bodyTextureAtlas != null) {
			_bodyTextureAtlas.setUpdateOnHardwareNeeded(true);
		}
		
		if(_eyesTextureAtlas != null) {
			_eyesTextureAtlas.setUpdateOnHardwareNeeded(true);
		}
		
		if(_editorTextureAtlas != null) {
			_editorTextureAtlas.setUpdateOnHardwareNeeded(true);
		}
	}
	
	/**
	 * A null map means no texture loader has run yet, so all four run here without looking at the
	 * per-atlas guards. An id with no region, e.g. 26 or any sound id other than 1 to 3, returns
	 * null.
	 */
	public BaseTextureRegion getTextureRegion(int id) {

		GB2.logDebug("ResourceManager.getTextureRegion(" + id + ")");

		if (_textureStorage == null) {
			initTextures();
			initBodyTextures();
			initEyesTextures();
			initEditorTextures();
		}

		return _textureStorage.get(id);
	}

	/**
	 * Returns null for any id other than 24, 36 and 48.
	 */
	public Font getFont(int id) {
		GB2.logDebug("ResourceManager.getFont(" + id + ")");

		if (_fontStorage == null)
			initFonts();

		return _fontStorage.get(id);
	}

	/**
	 * Any id other than SID_CLICK, SID_WIN and SID_LOOSE plays nothing. The user setting is read on
	 * every call, so muting takes effect at once. The sounds are only created by initialize, which
	 * must have run first.
	 */
	public void playSound(int id) {

		if (_context.getModel().getUserSettings().isPlaySound()) {

			switch (id) {
			case SID_CLICK:
				_clickSound.play();
				break;
			case SID_WIN:
				_winSound.play();
				break;
			// Last case, so it needs no break. Any other id matches no case and plays nothing.
			case SID_LOOSE:
				_looseSound.play();
			}
		}
	}

	/**
	 * Reads the sound setting on each call. It needs initSounds to have created the blast sound
	 * through initialize.
	 */
	public void playBlastSound() {

		if (_context.getModel().getUserSettings().isPlaySound()) {
			_blastSound.play();
		}
	}

	private void initSounds() {

		// Sets the asset base path for sounds, so the file names below are looked up under mfx/.
		SoundFactory.setAssetBasePath("mfx/");

		// Sounds are created in order. The first failure jumps to the catch, and every sound after
		// it stays null. If the click sound itself fails, _clickSound stays null and the next
		// initialize tries all four again.
		try {

			_clickSound = SoundFactory.createSoundFromAsset(_context
					.getEngine().getSoundManager(), _context, "click.ogg");

			_blastSound = SoundFactory.createSoundFromAsset(_context
					.getEngine().getSoundManager(), _context,
					"explode_10s.ogg");
			// Halves the blast sound's volume. The other three keep the factory default.
			_blastSound.setVolume(0.5f);

			_winSound = SoundFactory.createSoundFromAsset(_context.getEngine()
					.getSoundManager(), _context, "oh003.ogg");
			_looseSound = SoundFactory.createSoundFromAsset(_context
					.getEngine().getSoundManager(), _context, "ohno006.ogg");

		} catch (Exception e) {
			GB2.logError("ResourceManager->error init sounds.", e);
		}
	}

	private void initFonts() {

		GB2.logDebug("ResourceManager.initFonts()");

		_fontStorage = new Hashtable<Integer, Font>();

		// A 256x256 atlas with bilinear filtering and premultiplied alpha. A transparent image is
		// placed at 0,0 in it before the font glyphs are drawn in.
		_font24Atlas = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(_font24Atlas,
				_context, "gfx/256x256_transparent.png", 0, 0);
		// Renders the font at size 24, with antialiasing on, in white.
		Font font = FontFactory.createFromAsset(_font24Atlas, _context,
				"font/AldotheApache.ttf", 24, true, Color.WHITE);
		// The atlas goes to the texture manager before the font goes to the font manager, and both
		// happen before any letters are prepared.
		_context.getEngine().getTextureManager().loadTexture(_font24Atlas);
		_context.getEngine().getFontManager().loadFont(font);
		// Only the 24-point font prepares glyphs in advance: the capitals A to W, the ten digits
		// and a space. The other sizes prepare nothing here.
		font.prepareLetters("ABCDEFGHIJKLMNOPQRSTUVW0123456789 ".toCharArray());
		_fontStorage.put(FID_FONT24, font);

		_font36Atlas = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(_font36Atlas,
				_context, "gfx/256x256_transparent.png", 0, 0);
		font = FontFactory.createFromAsset(_font36Atlas, _context,
				"font/AldotheApache.ttf", 36, true, Color.WHITE);
		_context.getEngine().getTextureManager().loadTexture(_font36Atlas);
		_context.getEngine().getFontManager().loadFont(font);
		_fontStorage.put(FID_FONT36, font);

		// The 48-point font gets a 512x512 atlas and a matching 512x512 transparent image.
		_font48Atlas = new BitmapTextureAtlas(512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(_font48Atlas,
				_context, "gfx/512x512_transparent.png", 0, 0);
		font = FontFactory.createFromAsset(_font48Atlas, _context,
				"font/AldotheApache.ttf", 48, true, Color.WHITE);
		_context.getEngine().getTextureManager().loadTexture(_font48Atlas);
		_context.getEngine().getFontManager().loadFont(font);
		_fontStorage.put(FID_FONT48, font);

		GB2.logDebug("ResourceManager.initFonts()..done");
	}

	private void initTextures() {

		GB2.logDebug("ResourceManager.initTextures()");

		if (_textureStorage == null)
			_textureStorage = new Hashtable<Integer, BaseTextureRegion>();

		// The main UI atlas is 1024x1024. A same-size transparent image goes in at 0,0 before the
		// regions are placed.
		_textureAtlas = new BitmapTextureAtlas(1024, 1024,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Sets the base path, so region files below are given without the gfx/ prefix.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(_textureAtlas,
				_context, "1024x1024_transparent.png", 0, 0);

		// Frames, menus and the text field are stacked in a left column at x=1. Each y follows
		// from the region above: 1 to 182 leaves 181 pixels, 363 to 460 and 460 to 557 leave 97,
		// and the text field starts at 943. All regions share one atlas, so resizing an image
		// means moving its neighbours too.
		_textureStorage.put(TID_FRAME_TOP, BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(_textureAtlas, _context, "frame_top.png", 1, 1));

		_textureStorage.put(TID_FRAME_BOTTOM,
						BitmapTextureAtlasTextureRegionFactory.createFromAsset(
								_textureAtlas, _context, "frame_bottom.png", 1, 182));

		_textureStorage.put(TID_MENU_L1_DARK,
						BitmapTextureAtlasTextureRegionFactory.createFromAsset(
								_textureAtlas, _context, "menu_line_dark.png", 1, 363));
		
		_textureStorage.put(TID_MENU_L1_LIGHT,
				BitmapTextureAtlasTextureRegionFactory.createFromAsset(
						_textureAtlas, _context, "menu_line_light.png", 1, 460));

		_textureStorage.put(TID_MENU_L2_DARK,
						BitmapTextureAtlasTextureRegionFactory.createFromAsset(
								_textureAtlas, _context, "menu_2lines_dark.png", 1, 557));
		
		_textureStorage.put(TID_MENU_L2_LIGHT,
				BitmapTextureAtlasTextureRegionFactory.createFromAsset(
						_textureAtlas, _context, "menu_2lines_light.png", 1, 750));

		_textureStorage.put(TID_TEXTFIELD_240,
						BitmapTextureAtlasTextureRegionFactory.createFromAsset(
								_textureAtlas, _context, "textfield_240x36.png", 1, 943));

		// The right column starts at x=482. The two circles sit 97 pixels apart at x=482 and
		// x=579.
		_textureStorage.put(TID_CIRCLE_DARK,
						BitmapTextureAtlasTextureRegionFactory.createFromAsset(
								_textureAtlas, _context, "back_circle_dark.png", 482, 1));

		_textureStorage.put(TID_CIRCLE_LIGHT,
				BitmapTextureAtlasTextureRegionFactory.createFromAsset(
						_textureAtlas, _context, "back_circle_light.png", 579, 1));

		// Tiled with 2 columns and 1 row, so each button image is split into two equal frames side
		// by side. The buttons step 111 pixels along x: 482, 593, 704, 815.
		_textureStorage.put(TID_BUTTON_BACK,
						BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
								_textureAtlas, _context, "button_48_back.png",
								482, 98, 2, 1));

		_textureStorage.put(TID_BUTTON_INFO,
						BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
								_textureAtlas, _context, "button_48_info.png",
								593, 98, 2, 1));

		_textureStorage.put(TID_BUTTON_SOUND,
						BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
								_textureAtlas, _context, "button_48_sound.png",
								704, 98, 2, 1));

		_textureStorage.put(TID_BUTTON_NEXT,
						BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
								_textureAtlas, _context, "button_48_next.png",
								815, 98, 2, 1));
		
		_textureStorage.put(TID_BUTTON_RETRY,
				BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
						_textureAtlas, _context, "button_48_retry.png", 482,
						154, 2, 1));

		_textureStorage.put(TID_BUTTON_HINT,
				BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
						_textureAtlas, _context, "button_48_hint.png", 593,
						154, 2, 1));
		
		_textureStorage.put(TID_MENU_L3_DARK,
				BitmapTextureAtlasTextureRegionFactory.createFromAsset(
						_textureAtlas, _context, "menu_3lines_dark.png", 482, 210));

		// Tiled with 2 columns and 2 rows, so this image gives four frames.
		_textureStorage.put(TID_LEVEL_PACK,
				BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
						_textureAtlas, _context, "package_144x144.png", 482,
						499, 2, 2));
		
		_textureStorage.put(TID_BUTTON_SETTINGS,
						BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
								_textureAtlas, _context, "button_48_settings.png",
								627, 499, 2, 1));
		
		_textureStorage.put(TID_BUTTON_MUSIC,
				BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
						_textureAtlas, _context, "button_48_music.png",
						738, 499, 2, 1));
		
		// The game service icons are plain regions on a 50 pixel grid, at x 850, 900 and 950 on
		// y=500 and at x 850 and 900 on y=550.
		_textureStorage.put(TID_GAME_SERVICE_CONTROLLER,
				BitmapTextureAtlasTextureRegionFactory.createFromAsset(
						_textureAtlas, _context, "games_controller_white_48x48.png",
						850, 500));
		

		_textureStorage.put(TID_GAME_SERVICE_SIGN_IN,
				BitmapTextureAtlasTextureRegionFactory.createFromAsset(
						_textureAtlas, _context, "google_sign_in_48x48.png",
						900, 500));
		
		_textureStorage.put(TID_GAME_SERVICE_LEADERBOARDS,
				BitmapTextureAtlasTextureRegionFactory.createFromAsset(
						_textureAtlas, _context, "games_leaderboards_white_48x48.png",
						950, 500));
		
		_textureStorage.put(TID_GAME_SERVICE_ACHIEVEMENTS,
				BitmapTextureAtlasTextureRegionFactory.createFromAsset(
						_textureAtlas, _context, "games_achievements_white_48x48.png",
						850, 550));
		
		_textureStorage.put(TID_GAME_SERVICE_MATCH,
				BitmapTextureAtlasTextureRegionFactory.createFromAsset(
						_textureAtlas, _context, "games_matches_white_48x48.png",
						900, 550));
		

		// The atlas goes to the texture manager only after every region has been placed in it.
		_context.getEngine().getTextureManager().loadTexture(_textureAtlas);

		GB2.logDebug("ResourceManager.initTextures()..done");

	}

	private void initBodyTextures() {

		GB2.logDebug("ResourceManager.initBodyTextures()");

		if (_textureStorage == null)
			_textureStorage = new Hashtable<Integer, BaseTextureRegion>();

		// The body atlas is also 1024x1024 with a transparent fill. Its four shape sheets sit in
		// quadrants at (1,1), (482,1), (1,482) and (482,482).
		_bodyTextureAtlas = new BitmapTextureAtlas(1024, 1024,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				_bodyTextureAtlas, _context, "1024x1024_transparent.png", 0, 0);

		// Each shape sheet is 5 columns by 6 rows, giving 30 tiles.
		_textureStorage.put(TID_BODY_CIRCLE,
						BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
								_bodyTextureAtlas, _context,
								"gb2_bodies_circle.png", 1, 1, 5, 6));

		_textureStorage.put(TID_BODY_RECT,
				BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
						_bodyTextureAtlas, _context, "gb2_bodies_rect.png", 482,
						1, 5, 6));

		_textureStorage.put(TID_BODY_TRIUP,
				BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
						_bodyTextureAtlas, _context, "gb2_bodies_triup.png", 1,
						482, 5, 6));

		_textureStorage.put(TID_BODY_TRIDOWN,
						BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
								_bodyTextureAtlas, _context,
								"gb2_bodies_tridown.png", 482, 482, 5, 6));

		// Tiled with 1 column and 4 rows, so the explosion gives four frames stacked down a strip
		// at x=963.
		_textureStorage.put(TID_EXPLOSION,
				BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
						_bodyTextureAtlas, _context, "gb2_explosions2.png", 963,
						1, 1, 4));

		_context.getEngine().getTextureManager().loadTexture(_bodyTextureAtlas);

		GB2.logDebug("ResourceManager.initBodyTextures()..done");

	}
	
	private void initEyesTextures() {

		GB2.logDebug("ResourceManager.initEyesTextures()");

		if (_textureStorage == null)
			_textureStorage = new Hashtable<Integer, BaseTextureRegion>();

		// The eyes atlas is 512x256 and gets no transparent image. Its one sheet starts at the
		// origin.
		_eyesTextureAtlas = new BitmapTextureAtlas(512, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		// Tiled 8 by 8, giving 64 tiles from one image.
		_textureStorage.put(TID_EYES,
							BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
									_eyesTextureAtlas, _context, "gb2_eyes_v2.png", 
									0, 0, 8, 8));

		_context.getEngine().getTextureManager().loadTexture(_eyesTextureAtlas);

		GB2.logDebug("ResourceManager.initEyesTextures()..done");

	}
	
	private void initEditorTextures() {

		GB2.logDebug("ResourceManager.initEditorTextures()");

		if (_textureStorage == null)
			_textureStorage = new Hashtable<Integer, BaseTextureRegion>();

		// The editor atlas is 1024x1024 with a transparent fill, like the main and body atlases.
		_editorTextureAtlas = new BitmapTextureAtlas(1024, 1024,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				_editorTextureAtlas, _context, "1024x1024_transparent.png", 0, 0);

		// Each tab button has two frames. The tabs sit in two rows, at y=1 and y=74, with x
		// stepping by 193: 1, 194, 387, 580, 773.
		_textureStorage.put(TID_EDIT_BUTTON_DELETE,
						BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
								_editorTextureAtlas, _context,
								"edit_tab_final_delete.png", 1, 1, 2, 1));
		
		_textureStorage.put(TID_EDIT_BUTTON_EDIT,
				BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
						_editorTextureAtlas, _context,
						"edit_tab_final_rename.png", 194, 1, 2, 1));
		
		_textureStorage.put(TID_EDIT_BUTTON_NEW,
				BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
						_editorTextureAtlas, _context,
						"edit_tab_final_new.png", 387, 1, 2, 1));
		
		_textureStorage.put(TID_EDIT_BUTTON_OPEN,
				BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
						_editorTextureAtlas, _context,
						"edit_tab_final_open.png", 580, 1, 2, 1));
		
		_textureStorage.put(TID_EDIT_BUTTON_SHARE,
				BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
						_editorTextureAtlas, _context,
						"edit_tab_final_share.png", 773, 1, 2, 1));
		
		_textureStorage.put(TID_EDIT_BUTTON_SIZE,
				BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
						_editorTextureAtlas, _context,
						"edit_tab_final_size.png", 1, 74, 2, 1));
		
		_textureStorage.put(TID_EDIT_BUTTON_SHAPE,
				BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
						_editorTextureAtlas, _context,
						"edit_tab_final_shape.png", 194, 74, 2, 1));
		
		_textureStorage.put(TID_EDIT_BUTTON_MODE,
				BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
						_editorTextureAtlas, _context,
						"edit_tab_final_mode.png", 387, 74, 2, 1));
		
		// The two frames are plain regions placed below the tab rows in the left column, at y=147
		// and y=340.
		_textureStorage.put(TID_EDIT_FRAME_2,
				BitmapTextureAtlasTextureRegionFactory.createFromAsset(
						_editorTextureAtlas, _context,
						"menu_2lines_frame.png", 1, 147));
		
		_textureStorage.put(TID_EDIT_FRAME_1,
				BitmapTextureAtlasTextureRegionFactory.createFromAsset(
						_editorTextureAtlas, _context,
						"menu_line_frame.png", 1, 340));
		
		// The editor body sheet is tiled 5 by 6, giving 30 tiles, and sits to the right of the
		// frames at (482,147).
		_textureStorage.put(TID_EDIT_BODIES,
				BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
						_editorTextureAtlas, _context,
						"editor_body.png", 482, 147, 5, 6));
		
		// The editor atlas goes to the texture manager only after all eleven editor regions are
		// placed.
		_context.getEngine().getTextureManager().loadTexture(_editorTextureAtlas);

		GB2.logDebug("ResourceManager.initEditorTextures()..done");

	}
}
