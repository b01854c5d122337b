/*
 * Draws the arcade end-of-game panel as a half-transparent sprite holding six text lines, each
 * centred horizontally. The lines are stacked top to bottom: title, subtitle, score, bonus, total
 * and message. setContent replaces all six texts and lays them out again. setMessage changes only
 * the last line and relies on the total line already placed by an earlier setContent.
 */
package de.dorvedor.gb2.ui;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.GameActivity;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.HorizontalAlign;

public class ArcardeEndOfGameEntity extends Sprite {
    
    private GameActivity _context;
    
    private ChangeableText _titleText;
    private ChangeableText _subtitleText;
    private ChangeableText _scoreText;
    private ChangeableText _bonusText;
    private ChangeableText _totalText;
    private ChangeableText _messageText;

    /**
     * The panel's size comes from the dark menu texture region, and getWidth is the width each
     * line is centred in.
     */
    public ArcardeEndOfGameEntity(GameActivity context) {
        super(0, 0, (TextureRegion)context.getResourceManager().getTextureRegion(ResourceManager.TID_MENU_L3_DARK));
        _context = context;
        init();
    }
    
    /**
     * All texts are set before any position is computed, because each line's y is the previous
     * line's y plus its height and those heights change with the text.
     */
    public void setContent(String title, String subtitle, String score, String bonus, 
            String total, String message) {
        
        // change texts
        _titleText.setText(title, true);
        _subtitleText.setText(subtitle, true);
        _scoreText.setText(score, true);
        _bonusText.setText(bonus, true);
        _totalText.setText(total, true);
        _messageText.setText(message, true);
        
        // align texts
        _titleText.setPosition(GB2.getCenterX(getWidth(), _titleText), 20);
        // Each y depends on the line above, so these calls must stay in this order. Example: a
        // title at y 20 with height 60 puts the subtitle at 80, and a subtitle of height 30 puts
        // the score at 130 (80 + 30 + 20).
        _subtitleText.setPosition(GB2.getCenterX(getWidth(), _subtitleText), _titleText.getY() + _titleText.getHeight());
        _scoreText.setPosition(GB2.getCenterX(getWidth(), _scoreText), _subtitleText.getY() + _subtitleText.getHeight() + 20);
        _bonusText.setPosition(GB2.getCenterX(getWidth(), _bonusText), _scoreText.getY() + _scoreText.getHeight());
        _totalText.setPosition(GB2.getCenterX(getWidth(), _totalText), _bonusText.getY() + _bonusText.getHeight() + 20);
        _messageText.setPosition(GB2.getCenterX(getWidth(), _messageText), _totalText.getY() + _totalText.getHeight() + 20);
    }
    
    /**
     * Places the message 20 below the total line's current position, so the total must already be
     * laid out by setContent.
     */
    public void setMessage(String message) {
        // change text
        _messageText.setText(message, true);
        // align text
        _messageText.setPosition(GB2.getCenterX(getWidth(), _messageText), _totalText.getY() + _totalText.getHeight() + 20);
    }
    
    private void init() {
        Font fontHuge = _context.getResourceManager().getFont(ResourceManager.FID_FONT48);
        Font fontBig = _context.getResourceManager().getFont(ResourceManager.FID_FONT36);
        Font fontSmall = _context.getResourceManager().getFont(ResourceManager.FID_FONT24);
        
        // Alpha 0.5 fades the panel background while its text children keep their own colours.
        setAlpha(0.5f);
        // The last constructor argument is each text's character capacity: 20 for the title, 30
        // for the middle lines and 60 for the message.
        _titleText = new ChangeableText(0, 0, fontHuge, "", 20);
        _subtitleText = new ChangeableText(0, 0, fontSmall, "", 30);
        _scoreText = new ChangeableText(0, 0, fontSmall, "", 30);
        _bonusText = new ChangeableText(0, 0, fontSmall, "", 30);
        _totalText = new ChangeableText(0, 0, fontBig, "", 30);
        _messageText = new ChangeableText(0, 0, fontSmall, "", HorizontalAlign.CENTER, 60);
        
        GB2.setColorPurple1(_titleText);
        GB2.setColorPurple1(_totalText);
        GB2.setColorPurple1(_messageText);
        
        attachChild(_titleText);
        attachChild(_subtitleText);
        attachChild(_scoreText);
        attachChild(_bonusText);
        attachChild(_totalText);
        attachChild(_messageText);
    }
    

}
