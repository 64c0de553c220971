package com.miremex.libraries.pedestrian;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The startup configuration the pedestrian blocks of one model share, kept with the model's root
 * agent: the pedestrian settings in use and the blocks that are alive.
 */
final class PedCustomObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private PedSettings settings;
	private final Set<PedBlock_xjal> blocks = new LinkedHashSet<>();

	PedSettings getSettings() {
		return settings;
	}

	void setSettings(PedSettings settings) {
		this.settings = settings;
	}

	void register(PedBlock_xjal block) {
		blocks.add(block);
	}

	void unregister(PedBlock_xjal block) {
		blocks.remove(block);
	}
}
