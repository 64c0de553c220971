package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalAPI;

import java.util.function.Function;

/**
 * Synchronizes one object or collection with USD. T is the type of the element that the updater
 * functions receive.
 */
public interface UsdRepresentation<T>
{
	/**
	 * Writes the current state of the represented object to the frame.
	 * @param frame frame to fill
	 */
	@MireMexInternalAPI
	void fillFrame(OmniFrame frame);

	/**
	 * Allows you to add update strategies for the updated object. These
	 * strategies change USD attributes of specific USD objects (whose path 
	 * was set to the  {@link UsdContext#createUsdRepresentation(Iterable, String)}).
	 *
	 * @param name custom name of the parameter that will be updated in USD  
	 * @param value a method for extraction of the current value of the attribute 
	 */
	void addAttrUpdater(String name, Function<T, Object> value);
	
	/**
	 * Allows you to add update strategies for the updated object. These
	 * strategies change USD attributes of specific USD objects (whose path 
	 * was set to the  {@link UsdContext#createUsdRepresentation(Iterable, String)}).
	 *
	 * @param name custom name of the parameter that will be updated in USD
	 * @param path path relative to USD prim of the updated object
	 * @param value a method for extraction of the current value of the attribute 
	 */
	void addAttrUpdater(String name, String path, Function<T, Object> value);
	
	/**
	 * Same as the variant with a path, but no relative path is given.
	 */
	void addVariantUpdater(String name, Function<T, Object> value);
	
	/**
	 * Allows you to add update strategies for the updated object. These
	 * strategies change USD variants of specific USD objects (whose path 
	 * was set to the  {@link UsdContext#createUsdRepresentation(Iterable, String)}).
	 *
	 * @param name custom name of the variant that will be updated in USD
	 * @param path path relative to USD prim of the updated object
	 * @param value a method for extraction of the current value of the variant 
	 */
	void addVariantUpdater(String name, String path, Function<T, Object> value);
	
	@MireMexInternalAPI
	Object getObject();
}
