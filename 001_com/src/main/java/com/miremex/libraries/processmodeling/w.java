package com.miremex.libraries.processmodeling;

import com.miremex.engine.ExtEntity;

/**
 * Extension classes the blocks look up on agents and resource units.
 */
final class w {

	/** The entity extension of an agent passing the blocks. */
	static final Class<ExtEntity> b = ExtEntity.class;
	/** The extension of a resource unit. */
	static final Class<ResourceUnitExtension> c = ResourceUnitExtension.class;

	private w() {
	}
}
