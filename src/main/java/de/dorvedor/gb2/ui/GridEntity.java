/*
 * Builds a 5 by 5 board of circle sprites spaced 96 pixels apart, in a checkerboard of dark and
 * light textures, all starting fully transparent. The constructor creates and attaches the tiles
 * once. After that, show and hide only change their alpha: show fades the tiles in column by
 * column, and hide makes them all transparent at once.
 */
package de.dorvedor.gb2.ui;

import de.dorvedor.gb2.GameActivity;

import javax.microedition.khronos.opengles.GL11;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class GridEntity extends Entity {
	private Sprite[][] tiles = new Sprite[5][5];
	
	/**
	 * Default positions begin at
	 * 0,0 0,96 0,192 0,288 0,384
	 * 96,0 96,96 96,192 ...
	 * 
	 * @param context
	 */
	public GridEntity (GameActivity context) {
		initTiles(context);
	}
	
	public void show(float delay, boolean leftToRight) {
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 5; j++) {
				tiles[i][j].setAlpha(0.0f);
				SequenceEntityModifier modifier;
				if (leftToRight) {
					// Column i waits delay + i*0.1 s, so column 0 starts first and column 4 starts
					// 0.4 s later. Each tile then fades to 0.75 over 0.2 s and down to 0.25 over
					// 0.4 s, and stays at 0.25.
					modifier = new SequenceEntityModifier(new DelayModifier(delay), new DelayModifier(i*0.1f), new AlphaModifier(0.2f,0.0f,0.75f), new AlphaModifier(0.4f,0.75f,0.25f));
				} else {
					// Reverse stagger: column i waits (5-i)*0.1 s, so column 4 starts after 0.1 s
					// and column 0 after 0.5 s.
					modifier = new SequenceEntityModifier(new DelayModifier(delay), new DelayModifier((5-i)*0.1f), new AlphaModifier(0.2f,0.0f,0.75f), new AlphaModifier(0.4f,0.75f,0.25f));
				}
				tiles[i][j].registerEntityModifier(modifier);	
			}
		}
	}
	
	public void hide () {
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 5; j++) {
				tiles[i][j].setAlpha(0.0f);
			}
		}
	}
	
	private void initTiles (GameActivity context) {
		boolean toggleColor = false;
		ResourceManager storage = context.getResourceManager();

		for (int i = 0; i < 5; i++) {	
			for (int j = 0; j < 5; j++) {
				int color = (toggleColor) ? ResourceManager.TID_CIRCLE_DARK : ResourceManager.TID_CIRCLE_LIGHT;
				// i sets x and j sets y, so i picks the column, e.g. tiles[2][3] sits at 192,288.
				tiles[i][j] = new Sprite(i*96, j*96, (TextureRegion) storage.getTextureRegion(color));
			
				// The flag keeps flipping across column ends, and a column holds an odd count of
				// 5, so tile (i,j) is dark exactly when i+j is odd: a checkerboard.
				if (toggleColor) toggleColor = false;
				else toggleColor = true;
				
				// Alpha blending is needed for the setAlpha fades to show as transparency.
				tiles[i][j].setBlendFunction(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
				tiles[i][j].setAlpha(0.0f);
				attachChild(tiles[i][j]);
			}
		}
	}
}
