package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;

/**
 * A block that holds agents on conveyors (the Convey block, turntables, transfer tables) and
 * places a held agent where its conveyor item now is.
 */
interface ConveyHost {

	void updatePosition(Agent agent);
}
