package com.miremex.libraries.material_handling;

/**
 * Told by a {@link ConveyorPathController_xjal} about changes of its conveyor: items added and
 * removed, maximum speed, motion and direction. Each listener reacts to the changes it needs.
 */
interface ConveyorPathListener {

	default void onItemAdded(ConveyorPathController_xjal controller, ConveyorItem item) {
	}

	default void onItemRemoved(ConveyorPathController_xjal controller, ConveyorItem item) {
	}

	default void onMaxSpeedChanged(ConveyorPathController_xjal controller) {
	}

	default void onMotionChanged(ConveyorPathController_xjal controller) {
	}

	default void onDirectionChanged(ConveyorPathController_xjal controller) {
	}
}
