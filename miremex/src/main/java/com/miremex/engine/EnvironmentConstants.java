/*
 * Re-exports the network, layout and neighborhood enum constants as interface fields, which are
 * implicitly public, static and final, so an implementing class such as Environment can use them
 * by short name without qualifying the enum.
 */
package com.miremex.engine;

public interface EnvironmentConstants
{
	// Available Network types
	static final NetworkType NETWORK_USER_DEFINED = NetworkType.NETWORK_USER_DEFINED;
	/**
	 * Each field holds the very enum instance of the same name, so a value read through either
	 * path compares equal with ==.
	 */
	static final NetworkType NETWORK_RANDOM = NetworkType.NETWORK_RANDOM;
	static final NetworkType NETWORK_ALL_IN_RANGE = NetworkType.NETWORK_ALL_IN_RANGE;
	static final NetworkType NETWORK_RING_LATTICE = NetworkType.NETWORK_RING_LATTICE;
	static final NetworkType NETWORK_SMALL_WORLD = NetworkType.NETWORK_SMALL_WORLD;
	static final NetworkType NETWORK_SCALE_FREE = NetworkType.NETWORK_SCALE_FREE;

	// Available layout algorithm types
	static final LayoutType LAYOUT_USER_DEFINED = LayoutType.LAYOUT_USER_DEFINED;
	static final LayoutType LAYOUT_RANDOM = LayoutType.LAYOUT_RANDOM;
	static final LayoutType LAYOUT_ARRANGED = LayoutType.LAYOUT_ARRANGED;
	static final LayoutType LAYOUT_RING = LayoutType.LAYOUT_RING;
	static final LayoutType LAYOUT_SPRING_MASS = LayoutType.LAYOUT_SPRING_MASS;

	// Available neighborhood types
	static final NeighborhoodType NEIGHBORHOOD_MOORE = NeighborhoodType.NEIGHBORHOOD_MOORE;
	static final NeighborhoodType NEIGHBORHOOD_EUCLIDEAN = NeighborhoodType.NEIGHBORHOOD_EUCLIDEAN;
}
