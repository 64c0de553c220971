/*
 * Contract for representations that place many objects as instances under a container path, adding
 * cache size control, an instanceable flag and access to the asset paths used.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;

import java.util.List;
import java.util.function.Function;

@MireMexInternalCodegenAPI
public interface InstancingUsdRepresentation<T> extends UsdRepresentation<T> {

    @MireMexInternalAPI
    void disableCache();

    @MireMexInternalAPI
    void setCacheSize(int cacheSize);

    @MireMexInternalAPI
    int getCacheSize();

    @MireMexInternalAPI
    void setInstanceable(boolean instanceable);

    @MireMexInternalAPI
    boolean isInstanceable();

    @MireMexInternalAPI
    String getContainerPath();

    @MireMexInternalAPI
    List<String> getAssetPaths();

    /**
     * Both updater methods are redeclared from UsdRepresentation with T as the object type.
     */
    @Override
    void addAttrUpdater(String primPath, Function<T, Object> attrValueProvider);

    @Override
    void addVariantUpdater(String varsetName, Function<T, Object> variantNameProvider);
}
