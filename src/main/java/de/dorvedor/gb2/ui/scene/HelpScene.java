/*
 * Shows a paged help screen on one sprite whose texture is swapped for each page, with a text
 * child rewritten to match. Touches on the scene choose the action: a tap above or below the page
 * area leaves through the inherited back(), and a tap inside it steps forward or backward through
 * a fixed ring of pages. showNextPage and showPreviousPage clear the texture atlas and then call
 * showPage. showPage loads the new bitmap into the same atlas spot, writes the page text and
 * records the page in _current. The scene starts on INIT, with the first image loaded but no text.
 */
package de.dorvedor.gb2.ui.scene;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.GameActivity;
import de.dorvedor.gb2.ui.ResourceManager;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class HelpScene extends Scene {
	/**
	 * All available help pages
	 */
	public enum HelpPage {
		INIT,
		ABOUT, INFO1, INFO2,
		PUZZLE, ARCARDE, TIMEBATTLE, PLAYGAMES, TURNBASED, EDITOR
	}

	private GameActivity _context;
	/**
	 * One 512x512 atlas shared by all pages; its sources are cleared and refilled on every page
	 * step, and the sprite's single region keeps sampling it.
	 */
	private BitmapTextureAtlas _textureAtlas;
	private Sprite _back;
	/**
	 * Child of _back, so the positions set in updateText are relative to the sprite, not the
	 * screen.
	 */
	private ChangeableText _text;

	/**
	 * Page now on screen; the next and previous switches read it to pick the following page.
	 */
	private HelpPage _current;

	public HelpScene(GameActivity context) {
		GB2.logDebug("HelpScene->create");
		_context = context;
		init();
	}

	/*
	 * (non-Javadoc)
	 * @see org.anddev.andengine.entity.scene.Scene#onSceneTouchEvent(org.anddev.
	 * andengine.input.touch.TouchEvent)
	 */
	@Override
	public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
		// Only the release of a touch acts, so one tap gives one action rather than one each for
		// the down, move and up events.
		if (pSceneTouchEvent.isActionUp()) {
			_context.getResourceManager().playSound(ResourceManager.SID_CLICK);
			// A scene Y outside 160..640 counts as the frame around the page: a tap at y=100 or
			// y=700 leaves the help, while one at y=400 turns a page.
			if ((pSceneTouchEvent.getY() < 160) || (pSceneTouchEvent.getY() > 640)) {
				back();
			} else {
				// Inside the page the X split at 240 sets the direction: x=300 goes forward, while
				// x=100 or exactly 240 goes back.
				if (pSceneTouchEvent.getX() > 240) {
					showNextPage();
				} else {
					showPreviousPage();
				}
			}
		}
		// The event is reported as consumed whatever its kind, including the down and move events
		// that did nothing.
		return true;
	}

	/**
	 * Does not clear the atlas itself; callers clear it first, as the next and previous methods
	 * do, so each page bitmap is added alone at offset 2,2.
	 */
	public void showPage(HelpPage page) {
		GB2.logDebug("HelpScene.showPage(" + page + ")");

		// INIT has no case here or in updateText, so showPage(INIT) changes neither image nor text
		// and only sets _current.
		switch (page) {
			case ABOUT:
				updateBackground("help_about.png");
				break;
			case INFO1:
				updateBackground("help_instruction1.png");
				break;
			case INFO2:
				updateBackground("help_instruction2.png");
				break;
			case PUZZLE:
				updateBackground("help_puzzle.png");
				break;
			case ARCARDE:
				updateBackground("help_arcarde.png");
				break;
			case TIMEBATTLE:
				updateBackground("help_timebattle.png");
				break;
			case PLAYGAMES:
				updateBackground("help_playgames.png");
				break;
			case TURNBASED:
				updateBackground("help_multiplayer.png");
				break;
			case EDITOR:
				updateBackground("help_editor.png");
				break;
		}

		updateText(page);
		_current = page;
	}

	/**
	 * Steps through ABOUT, INFO1, INFO2, PUZZLE, ARCARDE, TIMEBATTLE, PLAYGAMES, TURNBASED,
	 * EDITOR; from EDITOR it wraps to ABOUT, and from INIT it also goes to ABOUT.
	 */
	public void showNextPage() {
		GB2.logDebug("HelpScene.showNextPage()");

		// Drops the previous page's bitmap sources before showPage adds the new one at the same
		// offset.
		_textureAtlas.clearTextureAtlasSources();

		switch (_current) {
			case INIT:
				showPage(HelpPage.ABOUT);
				break;
			case ABOUT:
				showPage(HelpPage.INFO1);
				break;
			case INFO1:
				showPage(HelpPage.INFO2);
				break;
			case INFO2:
				showPage(HelpPage.PUZZLE);
				break;
			case PUZZLE:
				showPage(HelpPage.ARCARDE);
				break;
			case ARCARDE:
				showPage(HelpPage.TIMEBATTLE);
				break;
			case TIMEBATTLE:
				showPage(HelpPage.PLAYGAMES);
				break;
			case PLAYGAMES:
				showPage(HelpPage.TURNBASED);
				break;
			case TURNBASED:
				showPage(HelpPage.EDITOR);
				break;
			case EDITOR:
				showPage(HelpPage.ABOUT);
				break;
		}
	}

	/**
	 * Mirror of showNextPage: ABOUT wraps back to EDITOR, and INIT also goes to EDITOR, so
	 * stepping back from the start shows the last page.
	 */
	public void showPreviousPage() {
		GB2.logDebug("HelpScene.showNextPage()");

		// Same clearing as in showNextPage, needed before showPage adds the next bitmap.
		_textureAtlas.clearTextureAtlasSources();

		switch (_current) {
			case INIT:
				showPage(HelpPage.EDITOR);
				break;
			case ABOUT:
				showPage(HelpPage.EDITOR);
				break;
			case INFO1:
				showPage(HelpPage.ABOUT);
				break;
			case INFO2:
				showPage(HelpPage.INFO1);
				break;
			case PUZZLE:
				showPage(HelpPage.INFO2);
				break;
			case ARCARDE:
				showPage(HelpPage.PUZZLE);
				break;
			case TIMEBATTLE:
				showPage(HelpPage.ARCARDE);
				break;
			case PLAYGAMES:
				showPage(HelpPage.TIMEBATTLE);
				break;
			case TURNBASED:
				showPage(HelpPage.PLAYGAMES);
				break;
			case EDITOR:
				showPage(HelpPage.TURNBASED);
				break;
		}
	}

	/**
	 * Must run before any page method, because it creates _textureAtlas, _back and _text, which
	 * all of them use.
	 */
	private void init() {
		_textureAtlas = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR);
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		// A transparent image covering the whole atlas is added first, and the first page image is
		// placed over it at offset 2,2; only the second call's region is kept.
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(_textureAtlas, _context, "512x512_transparent.png", 0, 0);
		// This region, sized to help_about.png, is the only one the sprite ever gets; later pages
		// are written to the same 2,2 offset, so they show through it.
		TextureRegion region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(_textureAtlas, _context, "help_about.png", 2, 2);
		_context.getEngine().getTextureManager().loadTexture(_textureAtlas);

		Font font = _context.getResourceManager().getFont(ResourceManager.FID_FONT24);

		// No scene background is drawn, so only the page sprite and its text are painted by this
		// scene.
		setBackgroundEnabled(false);

		_back = new Sprite(0, 0, region);
		// The page starts at y=160, the same edge onSceneTouchEvent uses for the top of the page
		// band.
		_back.setPosition(0, 160);

		// Text starts empty; 600 is the character capacity that every page text has to fit in.
		_text = new ChangeableText(0, 0, font, "", 600);
		_back.attachChild(_text);
		attachChild(_back);

		// INIT makes the first forward tap show ABOUT with its text, even though the ABOUT image
		// is already on screen.
		_current = HelpPage.INIT;
	}

	/**
	 * @param filename
	 */
	private void updateBackground(String filename) {
		GB2.logDebug("HelpScene.updateBackground(" + filename + ")");

		// The sprite itself is not touched; the new bitmap fills the atlas area its region already
		// samples.
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(_textureAtlas, _context, filename, 2, 2);
	}

	/**
	 * Joins the page's lines with a newline after each, sets them on _text and moves it within the
	 * sprite; for example, INFO2's two lines sit at (36, 408) in the sprite, which is y=568 on
	 * screen since the sprite starts at y=160.
	 */
	private void updateText(HelpPage page) {
		GB2.logDebug("HelpScene.updateBackground(" + page + ")");

		StringBuilder sb = new StringBuilder();

		switch (page) {
			case ABOUT:
				sb.append("GEO BLASTER").append("\n");
				sb.append("Version 3.1.0").append("\n");
				sb.append("(c) 2011, 2012, 2014 Jonas Berglund").append("\n");
				sb.append("All rights reserved").append("\n");
				sb.append("").append("\n");
				sb.append("Portions Copyright:").append("\n");
				sb.append("").append("\n");
				sb.append("This game uses a library of the AndEngine.").append("\n");
				sb.append("The AndEngine itself is licensed under").append("\n");
				sb.append("the LGPL. See 'www.andengine.org'").append("\n");
				sb.append("").append("\n");
				sb.append("The music title 'Hydra - Intro'").append("\n");
				sb.append("from 'Tomas_Halvik Andre' is licensed").append("\n");
				sb.append("under 'CC BY 2.0'").append("\n");
				sb.append("").append("\n");
				sb.append("Thanks to 'fontmaker.example' for the font.").append("\n");
				_text.setText(sb.toString());
				_text.setPosition(36, 96);
				break;
			case INFO1:
				sb.append("Geo Blaster is a tricky puzzle game in").append("\n");
				sb.append("which you blast different geometrical").append("\n");
				sb.append("shapes to trigger a chain reaction in").append("\n");
				sb.append("order to eliminate them.").append("\n");
				sb.append("").append("\n");
				sb.append("If you touch a shape it will blown up till").append("\n");
				sb.append("it break into pieces. If one of these pieces").append("\n");
				sb.append("hit an other shape it will be blown up too.").append("\n");
				sb.append("").append("\n");
				sb.append("As longer the chain reaction, as more points").append("\n");
				sb.append("you get if a shape is blasted.").append("\n");
				_text.setText(sb.toString());
				_text.setPosition(36, 192);
				break;
			case INFO2:
				sb.append("The direction of the explosions depends").append("\n");
				sb.append("on the geometrical shape.").append("\n");
				_text.setText(sb.toString());
				_text.setPosition(36, 408);
				break;
			case PUZZLE:
				sb.append("Puzzles are stored in level packs.").append("\n");
				sb.append("Each level contains a puzzle.").append("\n");
				sb.append("").append("\n");
				sb.append("Try to start a chain reaction that").append("\n");
				sb.append("removes all items of a puzzle.").append("\n");
				sb.append("").append("\n");
				sb.append("The number of touches to clear a puzzle").append("\n");
				sb.append("is stated in the upper text field.").append("\n");
				sb.append("").append("\n");
				sb.append("You may restart a puzzle as often as you").append("\n");
				sb.append("like.").append("\n");
				sb.append("").append("\n");
				sb.append("To request a hint how to solve a  puzzle,").append("\n");
				sb.append("press the hint button.").append("\n");
				sb.append("The puzzle will be restarted and some").append("\n");
				sb.append("of the shapes blink with their eyes.").append("\n");
				_text.setText(sb.toString());
				_text.setPosition(36, 96);
				break;
			case ARCARDE:
				sb.append("Try to clear 50 random puzzles with").append("\n");
				sb.append("a limited amount of touches.").append("\n");
				sb.append("").append("\n");
				sb.append("Household the touches, you get only").append("\n");
				sb.append("new ones if you solve a puzzle.").append("\n");
				sb.append("").append("\n");
				sb.append("If you run out of touches then the game").append("\n");
				sb.append("is over.").append("\n");
				sb.append("").append("\n");
				sb.append("To request a hint how to solve a  puzzle,").append("\n");
				sb.append("press the hint button.").append("\n");
				sb.append("The puzzle will be restarted and some").append("\n");
				sb.append("of the shapes blink with their eyes.").append("\n");
				_text.setText(sb.toString());
				_text.setPosition(36, 96);
				break;
			case TIMEBATTLE:
				sb.append("Try to clear 50 random puzzles in").append("\n");
				sb.append("a limited amount of time.").append("\n");
				sb.append("").append("\n");
				sb.append("Time is running down, so hurry up.").append("\n");
				sb.append("").append("\n");
				sb.append("Don't start clicking each shape on").append("\n");
				sb.append("the board. Be careful. Cause every").append("\n");
				sb.append("time you touch a shape, you").append("\n");
				sb.append("loose some of your remaining time.").append("\n");
				sb.append("").append("\n");
				sb.append("So it is all about speed and accuracy.").append("\n");
				sb.append("").append("\n");
				sb.append("To request a hint how to solve a  puzzle,").append("\n");
				sb.append("press the hint button.").append("\n");
				sb.append("The puzzle will be restarted and some").append("\n");
				sb.append("of the shapes blink with their eyes.").append("\n");
				_text.setText(sb.toString());
				_text.setPosition(36, 96);
				break;
			case PLAYGAMES:
				sb.append("").append("\n");
				sb.append("Compare your score with your").append("\n");
				sb.append("friends.").append("\n");
				sb.append("").append("\n");
				sb.append("").append("\n");
				sb.append("Compare your progress").append("\n");
				sb.append("with your friends.").append("\n");
				sb.append("").append("\n");
				sb.append("").append("\n");
				sb.append("").append("\n");
				sb.append("Invite your friends to join a match.").append("\n");
				sb.append("Clear 10 random puzzles with less").append("\n");
				sb.append("touches than your opponent.").append("\n");
				sb.append("").append("\n");
				_text.setText(sb.toString());
				// PLAYGAMES text is indented further, to x=86 and y=112, unlike the x=36 used by
				// the other pages.
				_text.setPosition(86, 112);
				break;
			case TURNBASED:
				sb.append("").append("\n");
				sb.append("The goal is to solve 10 random puzzles").append("\n");
				sb.append("with as few as possible touches.").append("\n");
				sb.append("").append("\n");
				sb.append("It will take turns to play.").append("\n");
				sb.append("Each puzzle can be repeated").append("\n");
				sb.append("as often as desired.").append("\n");
				sb.append("").append("\n");
				sb.append("The scoreboard is displayed.").append("\n");
				sb.append("").append("\n");
				sb.append("The winner is the player with the fewest").append("\n");
				sb.append("touches. and the most points.").append("\n");
				sb.append("").append("\n");
				sb.append("Click 'New Match' to invite a friend.").append("\n");
				sb.append("Click 'Check Games' to make your turn.").append("\n");
				_text.setText(sb.toString());
				_text.setPosition(36, 96);
				_text.setText(sb.toString());
				_text.setPosition(36, 96);
				break;
			case EDITOR:
				sb.append("The editor enables you to create your").append("\n");
				sb.append("own level packs.").append("\n");
				sb.append("").append("\n");
				sb.append("You can share your packs with friends, as").append("\n");
				sb.append("well you can play packs of your friends.").append("\n");
				sb.append("").append("\n");
				sb.append("To create a puzzle, open the editor, create").append("\n");
				sb.append("a pack, open the pack, create a level and").append("\n");
				sb.append("open the level.Tap on the grid to place or").append("\n");
				sb.append("modify puzzle items.").append("\n");
				sb.append("Don't forget to test the puzzle. This way").append("\n");
				sb.append("you define a proper solution and the puzzle").append("\n");
				sb.append("will be saved.").append("\n");
				sb.append("To import a puzzle from your friends, just").append("\n");
				sb.append("click on the attachment in the email.").append("\n");
				sb.append("").append("\n");
				_text.setText(sb.toString());
				_text.setPosition(36, 96);
				break;
		}
	}
}
