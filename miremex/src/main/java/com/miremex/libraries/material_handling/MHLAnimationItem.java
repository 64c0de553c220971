package com.miremex.libraries.material_handling;

/**
 * An animation that an {@link MHLAnimationGroup} refreshes on every dynamic update of its owner.
 */
interface MHLAnimationItem {

	/**
	 * Called with the group the item is added to, and with null when it is removed.
	 */
	void setGroup(MHLAnimationGroup group);

	void update();
}
