package de.dorvedor.gb2;

import android.util.Log;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.shape.Shape;

/**Statics for the GB2 application*/
public class GB2 {

	// =======================================================================
	// Constants - General
	// =======================================================================

	/**Number of free hints*/
	public static final int FREE_HINTS = 3;
	
	/**Number of free hints per day*/
	public static final int FREE_HINTS_PER_DAY = 5;

	// =======================================================================
	// Constants - Options
	// =======================================================================

	/**True, to enable debug logging calls*/
	public static final boolean LOG_DEBUG = false;

	/**True, to enable info logging calls*/
	public static final boolean LOG_INFO = false;
	
	/**True, to enable error logging calls*/
	public static final boolean LOG_ERROR = true;

	/**True, to enable game service logging calls*/
	public static final boolean LOG_GAME_SERVICE = false;

	/**True, to load ads on background*/
	public static final boolean LOAD_ADS = true;

	// =======================================================================
	// Constants - Request Code
	// =======================================================================
	
	/**
	 * Request code for select players.
	 */
	public static final int RC_SELECT_PLAYERS = 10000;
	
	/**
	 * Request code for look at matches.
	 */
	public static final int RC_LOOK_AT_MATCHES = 10001;
	
	// ===========================================================
	// Constants - Camera Dimensions
	// ===========================================================

	/** Height of the virtual camera vs. pixel ratio. (World dimensions). */
	public final static int CAMERA_HEIGHT = 800;
	
	/** Width of the virtual camera vs. pixel ratio. (World dimensions). */
	public final static int CAMERA_WIDTH = 480;

	// ===========================================================
	// Constants - Scene Keys
	// ===========================================================

	/**System default application tag*/
	public static final String APP = "GB2";

	/**Key for the level. */
	public static final String KEY_LEVEL = "level";

	/**Key for the level pack. */
	public static final String KEY_LEVEL_PACK = "levelpack";

	// ===========================================================
	// Constants - Element Size
	// ===========================================================

	/** Very small size for every element. */
	public static final int SIZE_VERY_SMALL = 1;

	/** Small size for every element. */
	public static final int SIZE_SMALL = 2;
	
	/** Medium size for every element. */
	public static final int SIZE_MEDIUM = 3;
	
	/** Large size for every element. */
	public static final int SIZE_LARGE = 4;

	/** Largest size for every element. */
	public static final int SIZE_BLAST = 5;
	
	// ===========================================================
	// Constants - Element Rotation States
	// ===========================================================

	/** Rotation 0 for every element. */
	public static final int ROT_0 = 0;

	/** Rotation 45 for every element. */
	public static final int ROT_45 = 45;

	/** Rotation 90 for every element. */
	public static final int ROT_90 = 90;
	
	/** Rotation 135 for every element. */
	public static final int ROT_135 = 135;
	
	/** Rotation 180 for every element. */
	public static final int ROT_180 = 180;
	
	/** Rotation 225 for every element. */
	public static final int ROT_225 = 225;
	
	/** Rotation 270 for every element. */
	public static final int ROT_270 = 270;
	
	/** Rotation 315 for every element. */
	public static final int ROT_315 = 315;
	
	// ===========================================================
	// Constants - Colors
	// ===========================================================
	public static final float COLOR_PURPLE_R = 0.5764706f;
	public static final float COLOR_PURPLE_G = 0.4745098f;
	public static final float COLOR_PURPLE_B = 0.7019608f;
	
	public static final float COLOR_PURPLE2_R = 1.0f;
	public static final float COLOR_PURPLE2_G = 0.43137255f;
	public static final float COLOR_PURPLE2_B = 0.92941177f;
	
	public static final float COLOR_BACK_R = 0.12941177f;
	public static final float COLOR_BACK_G = 0.14117648f;
	public static final float COLOR_BACK_B = 0.12941177f;
	
	// ===========================================================
	// Constants - Shapes
	// ===========================================================
	/** For Polygon Element - Circle */
	public static final int SHAPE_CIRCLE = 1;
	
	/** For Polygon Element - Rectangle */
	public static final int SHAPE_RECT = 2;
	
	/** For Polygon Element - Triangle up */
	public static final int SHAPE_TRIANGLE_UP = 3;
	
	/** For Polygon Element - Triangle down */
	public static final int SHAPE_TRIANGLE_DOWN = 4;
	
	// ===========================================================
	// Constants - Methods
	// ===========================================================

	/**
	 * Calculate the x position so the one object that will be place inside
	 * another will be center.
	 * @param pRefWidth The width of the reference.
	 * @param pChild The shape of the child
	 * @return the x position for the child.
	 */
	public static float getCenterX(float pRefWidth, Shape pChild) {
		return (pRefWidth - pChild.getWidth()) / 2;
	}

	/**
	 * Calculate the y position so the one object that will be place inside
	 * another will be center.
	 * @param pRefHeight The height of the reference.
	 * @param pChild The shape of the child
	 * @return the y position for the child.
	 */
	public static float getCenterY(float pRefHeight, Shape pChild) {
		return (pRefHeight - pChild.getHeight()) / 2;
	}

	/**
	 * Debug logging; currently does nothing.
	 * @param string
	 */
	public static void logDebug(String string) {
	}

	/**
	 * Info logging; currently does nothing.
	 * @param string
	 */
	public static void logInfo(String string) {
	}
	
	/**
	 * Logs given string and throwable as error
	 * @param string
	 */
	public static void logError(String string, Throwable t) {
		if (LOG_ERROR) {
			Log.e(APP, Thread.currentThread().getName()+"->"+string, t);
		}
	}
	
	/**
	 * Set predefined background color 1
	 * @param pEntity
	 */
	public static void setColorPurple1 (Entity pEntity) {
		pEntity.setColor(COLOR_PURPLE_R,COLOR_PURPLE_G,COLOR_PURPLE_B);
	}
	
	/**
	 * Set predefined background color 2
	 * @param pEntity
	 */
	public static void setColorPurple2 (Entity pEntity) {
		pEntity.setColor(COLOR_PURPLE2_R,COLOR_PURPLE2_G,COLOR_PURPLE2_B);
	}
	
	/**
	 * Set predefined background color 3
	 * @param pEntity
	 */
	public static void setColorWhite (Entity pEntity) {
		pEntity.setColor(1.0f,1.0f,1.0f);
	}

	public static String getXmlString(String name) {
		return name.replaceAll("[^a-zA-Z0-9 ]", "");
	}
}
