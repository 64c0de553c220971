package com.miremex.libraries.modules.core;

import com.miremex.engine.presentation.ShapeGroup;

/**
 * Interface that can be used to animate network agent. For example displaying queue size near transporter.
 *
 */
public interface Animator {

	/**
	 * Called when animator reference to owner group is added / removed.
	 * Note: you must add only one animator reference to given group. It is guaranteed that this reference
	 * will be updated once in one step of animation before rendering
	 *
	 * @param shapeGroup
	 */
	void setGroup(ShapeGroup shapeGroup);

	/**
	 * Called before animator rendering
	 */
	void update();
}
