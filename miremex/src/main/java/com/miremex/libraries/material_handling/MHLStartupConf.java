package com.miremex.libraries.material_handling;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * What the library's blocks of one model share: the blocks that are created and the settings
 * agent that the first block to start creates. One per root agent (see
 * {@link MHLUtils#getStartupConf}).
 */
class MHLStartupConf implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Set<MHLBlock_xjal> blocks = new LinkedHashSet<>();
	private MHLSettings settings;

	void registerBlock(MHLBlock_xjal block) {
		blocks.add(block);
	}

	void unregisterBlock(MHLBlock_xjal block) {
		blocks.remove(block);
	}

	MHLSettings getSettings() {
		return settings;
	}

	/**
	 * Called by the settings agent when it is created and, with null, when it is destroyed.
	 */
	void setSettings(MHLSettings settings) {
		this.settings = settings;
	}
}
