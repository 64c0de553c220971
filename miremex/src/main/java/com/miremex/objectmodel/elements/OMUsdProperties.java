/*
 * USD binding settings of an object: the binding type, a USD path and model, an instanceable flag,
 * a cache size, and a list of attributes and variants alongside an advanced-settings flag.
 */
package com.miremex.objectmodel.elements;

import java.util.List;

public interface OMUsdProperties extends OMDataObject
{
    public UsdBindingTypeEnum getUsdBindingType();
    public void setUsdBindingType(UsdBindingTypeEnum bindingType);
    public String getUsdPath();
    public void setUsdPath(String usdPath);
    public String getUsdModel();
    public void setUsdModel(String usdModel);
    public boolean isUseAdvancedUsdSettings();
    public void setUseAdvancedUsdSettings(boolean useAttrSettings);
    public List<OMUsdAttribute> getUsdAttributesAndVariants();
    public void setUsdAttributesAndVariants(List<OMUsdAttribute> attrsAndVars);
    public boolean isUsdInstanceable();
    public void setUsdInstanceable(boolean instanceable);
    public int getUsdCacheSize();
    public void setUsdCacheSize(int cacheSize);
}
