/*
 * A shape group added to its owner agent's presentation, which refreshes every registered
 * animation item each time its dynamic properties update, before the base group updates.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.presentation.ShapeGroup;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

class MHLAnimationGroup extends ShapeGroup implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@MireMexCustomSerialization
	private final transient List<MHLAnimationItem> animations = new LinkedList<>();
	
	MHLAnimationGroup(Agent owner) {
		super(owner);
		owner.getPresentationShape().add(this);
	}
	
	@Override
	public void updateDynamicProperties() {
		animations.forEach(MHLAnimationItem::update);
		super.updateDynamicProperties();
	}
	
	void addAnimation(MHLAnimationItem a) {
		animations.add(a);
		// Links the item back to this group; removeAnimation clears that link with null.
		a.setGroup(this);
	}
	
	void removeAnimation(MHLAnimationItem a) {
		animations.remove(a);
		a.setGroup(null);
	}
}
