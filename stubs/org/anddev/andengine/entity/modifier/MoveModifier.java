// Stand-in for AndEngine GLES1 (not served by any registry): moves an entity through its setPosition
// (arguments: duration, from x, to x, from y, to y).
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.BaseModifier;

public class MoveModifier extends BaseModifier<IEntity> implements IEntityModifier {

	private final float mFromX;
	private final float mToX;
	private final float mFromY;
	private final float mToY;

	public MoveModifier(final float pDuration, final float pFromX, final float pToX, final float pFromY, final float pToY, final IEntityModifierListener pEntityModifierListener) {
		super(pDuration, pEntityModifierListener);
		this.mFromX = pFromX;
		this.mToX = pToX;
		this.mFromY = pFromY;
		this.mToY = pToY;
	}

	@Override
	protected void onSetValue(final IEntity pItem, final float pPercent) {
		pItem.setPosition(this.mFromX + (this.mToX - this.mFromX) * pPercent, this.mFromY + (this.mToY - this.mFromY) * pPercent);
	}
}
