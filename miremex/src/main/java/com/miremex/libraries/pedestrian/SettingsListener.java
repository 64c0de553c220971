package com.miremex.libraries.pedestrian;

/** Told by the pedestrian settings after each movement step of all pedestrians. */
interface SettingsListener {

	void onStep();
}
