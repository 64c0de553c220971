/*
 * A plain holder for the USD settings: binding type, path, model, the advanced-settings flag, the
 * attribute and variant list, the instanceable flag and the cache size. Setters store values as
 * given, with no checks and no change events. The list getter returns the held list and the setter
 * stores the reference it receives, so callers edit that list in place.
 */
package com.miremex.objectmodel.elements;

import java.util.ArrayList;
import java.util.List;

/**
 * The USD settings of an agent type or a level: none linked at first, with no attributes or variants.
 */
public class UsdProperties implements OMUsdProperties {

	/**
	 * Starts as NO_LINK, and nothing in this class ties the other settings to the binding type.
	 */
	private UsdBindingTypeEnum usdBindingType = UsdBindingTypeEnum.NO_LINK;

	private String usdPath;

	private String usdModel;

	private boolean useAdvancedUsdSettings;

	private List<OMUsdAttribute> usdAttributesAndVariants = new ArrayList<>();

	private boolean usdInstanceable;

	/**
	 * Starts at 0 and is stored without any range check.
	 */
	private int usdCacheSize;

	@Override
	public UsdBindingTypeEnum getUsdBindingType() {
		return usdBindingType;
	}

	@Override
	public void setUsdBindingType(UsdBindingTypeEnum bindingType) {
		this.usdBindingType = bindingType;
	}

	@Override
	public String getUsdPath() {
		return usdPath;
	}

	@Override
	public void setUsdPath(String usdPath) {
		this.usdPath = usdPath;
	}

	@Override
	public String getUsdModel() {
		return usdModel;
	}

	@Override
	public void setUsdModel(String usdModel) {
		this.usdModel = usdModel;
	}

	@Override
	public boolean isUseAdvancedUsdSettings() {
		return useAdvancedUsdSettings;
	}

	@Override
	public void setUseAdvancedUsdSettings(boolean useAttrSettings) {
		this.useAdvancedUsdSettings = useAttrSettings;
	}

	@Override
	public List<OMUsdAttribute> getUsdAttributesAndVariants() {
		return usdAttributesAndVariants;
	}

	@Override
	public void setUsdAttributesAndVariants(List<OMUsdAttribute> attrsAndVars) {
		// Stores the given list as is, so a null list makes the getter return null.
		this.usdAttributesAndVariants = attrsAndVars;
	}

	@Override
	public boolean isUsdInstanceable() {
		return usdInstanceable;
	}

	@Override
	public void setUsdInstanceable(boolean instanceable) {
		this.usdInstanceable = instanceable;
	}

	@Override
	public int getUsdCacheSize() {
		return usdCacheSize;
	}

	@Override
	public void setUsdCacheSize(int cacheSize) {
		this.usdCacheSize = cacheSize;
	}
}
