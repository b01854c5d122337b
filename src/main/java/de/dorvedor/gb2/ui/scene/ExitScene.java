/*
 * Shows a bottom panel that asks for a second press of the back button before the game closes. The
 * constructor builds a sprite with a centered two-line text as its child and parks it off screen
 * at y = 800. show() resets it to 800 and slides it up to 608 over half a second. hide() cancels
 * any running slide and parks it again. Any finished touch on the scene hides the panel and steps
 * back from this scene, and every touch is consumed.
 */
package de.dorvedor.gb2.ui.scene;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.GameActivity;
import de.dorvedor.gb2.ui.ResourceManager;

import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.HorizontalAlign;

public class ExitScene extends Scene {

    // ===========================================================
    // Variablen
    // ===========================================================

    private Sprite _back;
    private Text _text;

    private GameActivity _context;

    // ===========================================================
    // Konstruktoren
    // ===========================================================

    public ExitScene(final GameActivity context) {
        this._context = context;
        this.init();
    }

    // ===========================================================
    // Methoden
    // ===========================================================

    private void init() {
        // With the background off, whatever is rendered beneath this scene stays visible around
        // the panel.
        this.setBackgroundEnabled(false);

        this._back = new Sprite(0, 0, (TextureRegion) this._context.getResourceManager().getTextureRegion(ResourceManager.TID_MENU_L3_DARK));
        this._text = new Text(0, 0,  this._context.getResourceManager().getFont(ResourceManager.FID_FONT24), "Press the 'back button' once more,\nGEO BLASTER will be closed", HorizontalAlign.CENTER);

        // The text is a child of the sprite, so this position is relative to the panel: x comes
        // from GB2.getCenterX over the panel width, and y is 24 pixels below its top edge.
        this._text.setPosition(GB2.getCenterX(this._back.getWidth(), this._text), 24);
        this._back.attachChild(this._text);
        // start below the visible area, show() slides it in
        this._back.setPosition(0, 800);

        this.attachChild(this._back);


    }

    public void show() {

        // Moves the panel from y = 800 to 608, up 192 pixels, in 0.5 seconds. The modifier removes
        // itself when it finishes, so repeated calls do not pile up finished modifiers.
        MoveYModifier mod = new MoveYModifier(0.5f, 800, 608);
        mod.setRemoveWhenFinished(true);

        // Resets first so a second show() starts from the bottom even if an earlier slide already
        // ended at 608.
        this._back.setPosition(0, 800);
        this._back.registerEntityModifier(mod);

    }

    public void hide() {

        // Clearing first keeps an unfinished slide from moving the panel back up after it was
        // parked.
        this._back.clearEntityModifiers();
        this._back.setPosition(0, 800);
    }

    @Override
    public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
        if (pSceneTouchEvent.isActionUp()) {
            this.hide();
            this.back();
        }
        // Returns true for every touch, including down and move events, so nothing passes through
        // to what lies below.
        return true;
    }
}
