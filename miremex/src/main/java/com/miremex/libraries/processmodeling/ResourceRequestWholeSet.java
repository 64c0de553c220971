package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;

/**
 * Request for a whole set of units: one for each pool of one of the alternative sets.
 */
public class ResourceRequestWholeSet extends ResourceRequest {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("rawtypes")
	final ResourcePool[][] sets;

	@SuppressWarnings("rawtypes")
	ResourceRequestWholeSet(Seize<?> seize, Agent agent, ResourcePool[][] sets) {
		super(seize, agent);
		this.sets = sets;
	}
}
