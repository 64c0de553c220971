package com.miremex.libraries.material_handling;

import java.io.Serializable;

/**
 * What an agent that is moved by a block of the library holds while it moves: the controller that
 * moves it. The controller attaches it to the agent and detaches it when the movement ends.
 */
public interface MovementData extends Serializable {

	MovementController getController();
}
