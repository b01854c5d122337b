/*
 * Shows the end-of-puzzle panel on a half-transparent background as six lines of text for a solved
 * or failed puzzle. setPassMessage and setFailMessage each fill every line and then restack them
 * from top to bottom, because new text changes each line's width and height. The fail text adds a
 * free-hint count read from the user settings through the activity's model.
 */
package de.dorvedor.gb2.ui;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.GameActivity;
import de.dorvedor.gb2.model2.MLevel;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.HorizontalAlign;

public class PuzzleEndOfGameEntity extends Sprite {

	private GameActivity _context;
	
	private ChangeableText _infoText1;
	private ChangeableText _infoText2;
	private ChangeableText _messageText;
	private ChangeableText _titleText;
	private ChangeableText _packText;
	private ChangeableText _levelText;
	
	public PuzzleEndOfGameEntity(GameActivity context) {
		super(0, 0, (TextureRegion) context.getResourceManager()
				.getTextureRegion(ResourceManager.TID_MENU_L3_DARK));
	
		_context = context;
		
		init();
	}

	/**
	 * Touches are shown against the size of the solution list. For example, 4 touches on a
	 * five-item solution gives "Touches: 4/5".
	 */
	public void setPassMessage(MLevel level, int score, int touches, String msg) {
		_titleText.setText("PUZZLE SOLVED", true);
		_packText.setText(level.getPackDescriptor().Label, true);
		_levelText.setText(level.getLevelDescriptor().Label, true);
		_infoText1.setText("Score: " + score, true);
		_infoText2.setText("Touches: " + touches + "/" + 
				level.SolutionItems.size(), true);
		_messageText.setText(msg, true);

		// Layout: title at y=20, pack 20 px below the title, level directly under the pack, score
		// 20 px lower, touches directly under the score, and the message 20 px below that. With a
		// 50 px title, the pack line starts at 20 + 50 + 20 = 90.
		_titleText.setPosition(
				GB2.getCenterX(getWidth(), _titleText), 
				20);
		
		_packText.setPosition(
				GB2.getCenterX(getWidth(), _packText), 
				_titleText.getY() + _titleText.getHeight() + 20);
		
		_levelText.setPosition(
				GB2.getCenterX(getWidth(), _levelText), 
				_packText.getY() + _packText.getHeight());
		
		_infoText1.setPosition(
				GB2.getCenterX(getWidth(), _infoText1), 
				_levelText.getY() + _levelText.getHeight() + 20);
		
		_infoText2.setPosition(
				GB2.getCenterX(getWidth(), _infoText2), 
				_infoText1.getY() + _infoText1.getHeight());
		
		_messageText.setPosition(
				GB2.getCenterX(getWidth(), _messageText), 
				_infoText2.getY() + _infoText2.getHeight() + 20);
	}
	
	public void setFailMessage(MLevel level) {
		_titleText.setText("PUZZLE FAILED", true);
		_packText.setText(level.getPackDescriptor().Label, true);
		_levelText.setText(level.getLevelDescriptor().Label, true);
		_infoText1.setText("NO MORE TOUCHES", true);
		// Emptied so no touches line from an earlier pass remains. It still sets the Y the message
		// is stacked under.
		_infoText2.setText("", true);
		// With a one-digit hint count, the full text is 24 + 30 = 54 characters, within the
		// message's 60-character capacity.
		_messageText.setText("Retry or request a hint." + getRemainingHintsMessage(), true);
		
		_titleText.setPosition(
				GB2.getCenterX(getWidth(), _titleText), 
				20);
		
		_packText.setPosition(
				GB2.getCenterX(getWidth(), _packText), 
				_titleText.getY() + _titleText.getHeight() + 20);
		
		_levelText.setPosition(
				GB2.getCenterX(getWidth(), _levelText), 
				_packText.getY() + _packText.getHeight());
		
		_infoText1.setPosition(
				GB2.getCenterX(getWidth(), _infoText1), 
				_levelText.getY() + _levelText.getHeight() + 20);
		
		_infoText2.setPosition(
				GB2.getCenterX(getWidth(), _infoText2), 
				_infoText1.getY() + _infoText1.getHeight());
		
		_messageText.setPosition(
				GB2.getCenterX(getWidth(), _messageText), 
				_infoText2.getY() + _infoText2.getHeight() + 20);
	}
	
	/**
	 * Chooses the wording by count: 3 gives "\n(3 more free hints available)", 1 gives the
	 * singular form, and 0 or any negative value gives an empty string, so the message stays on
	 * one line.
	 */
	private String getRemainingHintsMessage() {
		int freeHints = 
			_context.getModel().getUserSettings().getRemainingFreeHints();
		
		if (freeHints > 1)
			return "\n(" + freeHints + " more free hints available)";
		else if (freeHints == 1)
			return "\n(" + freeHints + " more free hint available)";
		else
			return "";
	}
	
	private void init() {
		Font font48 = _context.getResourceManager().getFont(ResourceManager.FID_FONT48);
		Font font36 = _context.getResourceManager().getFont(ResourceManager.FID_FONT36);
		Font font24 = _context.getResourceManager().getFont(ResourceManager.FID_FONT24);
		
		setAlpha(0.5f);
		
		// The last argument is each text's character capacity. The title's 20 fits both "PUZZLE
		// SOLVED" and "PUZZLE FAILED".
		_titleText = new ChangeableText(0, 0, font48, "", 20);
		_packText = new ChangeableText(0, 0, font24, "", 30);
		_levelText = new ChangeableText(0, 0, font24, "", 30);
		_infoText1 = new ChangeableText(0, 0, font36, "", 30);
		_infoText2 = new ChangeableText(0, 0, font36, "", 30);
		// Only the message is centre-aligned, so its lines, including the hint suffix, are centred
		// against each other.
		_messageText = new ChangeableText(0, 0, font24, "", 
				HorizontalAlign.CENTER, 60);
		
		// Title, level and message are made purple. The pack and info lines are not recoloured
		// here.
		GB2.setColorPurple1(_titleText);
		GB2.setColorPurple1(_levelText);
		GB2.setColorPurple1(_messageText);

		attachChild(_titleText);
		attachChild(_packText);
		attachChild(_levelText);
		attachChild(_infoText1);
		attachChild(_infoText2);
		attachChild(_messageText);
	}
}
