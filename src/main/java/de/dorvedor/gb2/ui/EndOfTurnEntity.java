/*
 * Draws an end-of-turn summary panel on a dark sprite set to half alpha. The panel holds a title
 * and subtitle, left and right player columns, a center column and a message. init creates and
 * attaches every text once, with fixed capacities. setContent fills all the texts and lays them
 * out top to bottom, placing each row from the one above, and hides the leader icon. setMessage
 * and showLeader read that layout, so they need setContent to have run first; showLeader then
 * animates the icon beside the chosen player.
 */
package de.dorvedor.gb2.ui;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.GameActivity;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.HorizontalAlign;

public class EndOfTurnEntity extends Sprite {

	private GameActivity _context;

	private ChangeableText _titleText;
	private ChangeableText _subtitleText;

	private Sprite _leaderSprite;

	/**
	 * Left-player column, placed in the panel's left half; its stat rows take their y from the
	 * center column.
	 */
	private ChangeableText _playerTextLeft;
	private ChangeableText _puzzleTextLeft;
	private ChangeableText _touchesTextLeft;
	private ChangeableText _scoreTextLeft;

	/**
	 * Center column; its rows fix the y of the matching left and right rows.
	 */
	private ChangeableText _puzzleTextCenter;
	private ChangeableText _touchesTextCenter;
	private ChangeableText _scoreTextCenter;

	/**
	 * Right-player column, laid out like the left one but shifted into the right half.
	 */
	private ChangeableText _playerTextRight;
	private ChangeableText _puzzleTextRight;
	private ChangeableText _touchesTextRight;
	private ChangeableText _scoreTextRight;

	private ChangeableText _messageText;

	/**
	 * Vertical gap in px between the header, the player row, the stat rows and the message.
	 */
	private final float yGAP = 20;

	public EndOfTurnEntity(GameActivity context) {
		super(0, 0, (TextureRegion) context.getResourceManager().getTextureRegion(ResourceManager.TID_MENU_L3_DARK));
		_context = context;
		init();
	}

	/**
	 * Every string must fit the capacity its text was created with in init.
	 */
	public void setContent(
			String title,
			String subtitle,
			String leftPlayer,
			String leftPuzzle,
			String leftTouches,
			String leftScore,
			String centerPuzzle,
			String centerTouches,
			String centerScore,
			String rightPlayer,
			String rightPuzzle,
			String rightTouches,
			String rightScore,
			String message) {
		_titleText.setText(title, true);
		_subtitleText.setText(subtitle, true);
		_playerTextLeft.setText(leftPlayer, true);
		_puzzleTextLeft.setText(leftPuzzle, true);
		_touchesTextLeft.setText(leftTouches, true);
		_scoreTextLeft.setText(leftScore, true);
		_puzzleTextCenter.setText(centerPuzzle, true);
		_touchesTextCenter.setText(centerTouches, true);
		_scoreTextCenter.setText(centerScore, true);
		_playerTextRight.setText(rightPlayer, true);
		_puzzleTextRight.setText(rightPuzzle, true);
		_touchesTextRight.setText(rightTouches, true);
		_scoreTextRight.setText(rightScore, true);
		_messageText.setText(message, true);

		// The title sits at y 20, and the subtitle directly under it.
		_titleText.setPosition(GB2.getCenterX(this.getWidth(), _titleText), 20);
		_subtitleText.setPosition(GB2.getCenterX(this.getWidth(), _subtitleText), _titleText.getY() + _titleText.getHeight());

		// Centering within width / 2 places a text in the left half; adding width / 2 to that x
		// puts the same placement in the right half.
		_playerTextLeft.setPosition(
				GB2.getCenterX(this.getWidth() / 2f, _playerTextLeft),
				_subtitleText.getY() + _subtitleText.getHeight() + yGAP);
		_playerTextRight.setPosition(
				GB2.getCenterX(this.getWidth() / 2f, _playerTextRight) + this.getWidth() / 2f,
				_subtitleText.getY() + _subtitleText.getHeight() + yGAP);

		// The center rows are placed before the side rows because the left and right rows copy
		// their y; reversing the order would copy stale positions.
		_puzzleTextCenter.setPosition(GB2.getCenterX(this.getWidth(), _puzzleTextCenter), _playerTextLeft.getY() + _playerTextLeft.getHeight() + yGAP);
		_touchesTextCenter.setPosition(GB2.getCenterX(this.getWidth(), _touchesTextCenter), _puzzleTextCenter.getY() + _puzzleTextCenter.getHeight());
		_scoreTextCenter.setPosition(GB2.getCenterX(this.getWidth(), _scoreTextCenter), _touchesTextCenter.getY() + _touchesTextCenter.getHeight());

		_puzzleTextLeft.setPosition(GB2.getCenterX(this.getWidth() / 2f, _puzzleTextLeft), _puzzleTextCenter.getY());
		_touchesTextLeft.setPosition(GB2.getCenterX(this.getWidth() / 2f, _touchesTextLeft), _touchesTextCenter.getY());
		_scoreTextLeft.setPosition(GB2.getCenterX(this.getWidth() / 2f, _scoreTextLeft), _scoreTextCenter.getY());

		_puzzleTextRight.setPosition(GB2.getCenterX(this.getWidth() / 2f, _puzzleTextRight) + this.getWidth() / 2f, _puzzleTextCenter.getY());
		_touchesTextRight.setPosition(GB2.getCenterX(this.getWidth() / 2f, _touchesTextRight) + this.getWidth() / 2f, _touchesTextCenter.getY());
		_scoreTextRight.setPosition(GB2.getCenterX(this.getWidth() / 2f, _scoreTextRight) + this.getWidth() / 2f, _scoreTextCenter.getY());

		_messageText.setPosition(GB2.getCenterX(this.getWidth(), _messageText), _scoreTextCenter.getY() + _scoreTextCenter.getHeight() + yGAP);

		// Hides the leader icon so a previous showLeader does not carry over into the new content.
		_leaderSprite.setAlpha(0f);
	}

	public void setMessage(String message) {
		// Repositions from the score row that setContent laid out, so the message lands correctly
		// only after setContent.
		_messageText.setText(message, true);
		_messageText.setPosition(GB2.getCenterX(this.getWidth(), _messageText), _scoreTextCenter.getY() + _scoreTextCenter.getHeight() + yGAP);
	}

	public void showLeader(boolean left) {
		// left selects the left player's side: x 25, or width − 72 for the right side, with y 48
		// px above the bottom of the score row.
		if (left)
			_leaderSprite.setPosition(25, _scoreTextCenter.getY() + _scoreTextCenter.getHeight() - 48);
		else
			_leaderSprite.setPosition(this.getWidth() - 72, _scoreTextCenter.getY() + _scoreTextCenter.getHeight() - 48);

		// After a 1 s delay, the icon scales from 0.1 to 1.5 over 2 s while fading in during the
		// first of those seconds.
		_leaderSprite.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(1.f), new ParallelEntityModifier(new ScaleModifier(2f, .1f, 1.5f),
				new AlphaModifier(1.f, 0f, 1f))));
	}

	private void init() {
		final Font font48 = _context.getResourceManager().getFont(ResourceManager.FID_FONT48);
		final Font font36 = _context.getResourceManager().getFont(ResourceManager.FID_FONT36);
		final Font font24 = _context.getResourceManager().getFont(ResourceManager.FID_FONT24);
		// The panel sprite itself is drawn at half alpha.
		this.setAlpha(.5f);

		// TEXTFELDER
		_titleText = new ChangeableText(0, 0, font48, "", 20);
		_subtitleText = new ChangeableText(0, 0, font24, "", 40);

		_playerTextLeft = new ChangeableText(0, 0, font24, "", 20);
		_puzzleTextLeft = new ChangeableText(0, 0, font24, "", 20);
		_touchesTextLeft = new ChangeableText(0, 0, font24, "", 20);
		_scoreTextLeft = new ChangeableText(0, 0, font24, "", 20);

		_puzzleTextCenter = new ChangeableText(0, 0, font24, "", 20);
		_touchesTextCenter = new ChangeableText(0, 0, font24, "", 20);
		_scoreTextCenter = new ChangeableText(0, 0, font24, "", 20);

		_playerTextRight = new ChangeableText(0, 0, font24, "", 20);
		_puzzleTextRight = new ChangeableText(0, 0, font24, "", 20);
		_touchesTextRight = new ChangeableText(0, 0, font24, "", 20);
		_scoreTextRight = new ChangeableText(0, 0, font24, "", 20);

		_messageText = new ChangeableText(0, 0, font24, "", HorizontalAlign.CENTER, 60);

		_leaderSprite = new Sprite(0, 0, (TextureRegion) _context.getResourceManager().getTextureRegion(ResourceManager.TID_GAME_SERVICE_LEADERBOARDS));
		// Standard alpha blending, so the icon's fade-in through its alpha shows on screen.
		_leaderSprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Starts invisible until showLeader fades it in.
		_leaderSprite.setAlpha(0f);

		// Setze Farben
		GB2.setColorPurple1(_titleText);

		GB2.setColorPurple1(_playerTextLeft);
		GB2.setColorPurple1(_playerTextRight);

		GB2.setColorPurple1(_puzzleTextCenter);
		GB2.setColorPurple1(_touchesTextCenter);
		GB2.setColorPurple1(_scoreTextCenter);

		attachChild(_titleText);
		attachChild(_subtitleText);

		attachChild(_playerTextLeft);
		attachChild(_puzzleTextLeft);
		attachChild(_touchesTextLeft);
		attachChild(_scoreTextLeft);

		attachChild(_puzzleTextCenter);
		attachChild(_touchesTextCenter);
		attachChild(_scoreTextCenter);

		attachChild(_playerTextRight);
		attachChild(_puzzleTextRight);
		attachChild(_touchesTextRight);
		attachChild(_scoreTextRight);

		attachChild(_messageText);

		// Attached last, so the leader icon draws over the texts.
		attachChild(_leaderSprite);
	}
}
