// Stand-in for AndEngine GLES1 (not served by any registry): turns an entity (degrees) through its setRotation.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.BaseModifier;

public class RotationModifier extends BaseModifier<IEntity> implements IEntityModifier {

	private final float mFromRotation;
	private final float mToRotation;

	public RotationModifier(final float pDuration, final float pFromRotation, final float pToRotation) {
		super(pDuration, null);
		this.mFromRotation = pFromRotation;
		this.mToRotation = pToRotation;
	}

	@Override
	protected void onSetValue(final IEntity pItem, final float pPercent) {
		pItem.setRotation(this.mFromRotation + (this.mToRotation - this.mFromRotation) * pPercent);
	}
}
