package com.miremex.libraries.rail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The rail blocks of one model and the one {@link RailSettings} they share. It is kept with the
 * model's root agent (see {@link RailContext#getRegistry}).
 */
class SettingsRegistry implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<RailBlock_xjal> blocks = new ArrayList<>();
	private RailSettings settings;

	void register(RailBlock_xjal block) {
		if (!blocks.contains(block))
			blocks.add(block);
	}

	void unregister(RailBlock_xjal block) {
		blocks.remove(block);
	}

	RailSettings getSettings() {
		return settings;
	}

	void setSettings(RailSettings settings) {
		this.settings = settings;
	}
}
