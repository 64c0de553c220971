package com.miremex.libraries.enterprise;

/**
 * aggregated resource unit, describing (possibly) many occupied resource units
 * of a pool, retaining the resource count
 * 
 */
public class ResourceUnitAggregated extends ResourceUnit {
	
	public ResourceUnitAggregated(ResourcePool pool, int quantity) {
		// The pool is assigned directly rather than through setResourcePool(), so there is no type
		// check. busy and the statistics fields keep their default values.
		this.pool = pool;
		this.quantity = quantity;
	}
	
	@Override
	public String toString(){
		return Messages.format(Messages.RESOURCEUNITAGGREGATED_TOSTR, pool.getFullName(), quantity);
	}
	
	// quantity of resource units used
	public int quantity;

	private static final long serialVersionUID = 1L;

}
