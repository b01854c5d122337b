package de.dorvedor.gb2.ui;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * Modifier listener with empty callbacks, so that callers override only the one they need.
 */
public class EntityModifierAdapter implements IEntityModifier.IEntityModifierListener {

	@Override
	public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
	}

	@Override
	public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
	}
}
