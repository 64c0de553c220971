/*
 * Base for an instanced USD representation of a collection: it holds the source iterable, asset
 * paths, a container path, an instanceable flag and a population cache size. Subclasses supply
 * frame filling and attribute and variant updaters.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;

import java.util.List;
import java.util.function.Function;

@MireMexInternalCodegenAPI
public abstract class AbstractInstancingUsdRepresentation<A> implements InstancingUsdRepresentation<A> {
  /**
   * Any size not above zero collapses to this marker, so getCacheSize returns a positive size or
   * -1.
   */
  private static final int DISABLED_POPULATION_CACHE = -1;
  protected final Iterable<A> collection;
  List<String> assetPaths;
  String containerPath;
  boolean instanceable;
  /**
   * Starts disabled; instanceable starts false.
   */
  int cacheSize = DISABLED_POPULATION_CACHE;

  public AbstractInstancingUsdRepresentation(Iterable<A> collection, List<String> assetPaths, String containerPath) {
    this.collection = collection;
    this.assetPaths = assetPaths;
    this.containerPath = containerPath;
  }

  @MireMexInternalAPI
  @Override
  public void setCacheSize(int cacheSize) {
    // Zero and negative sizes both disable the cache, for example setCacheSize(0) makes
    // getCacheSize() return -1.
    if (cacheSize <= 0) {
      disableCache();
    } else {
      this.cacheSize = cacheSize;
    }
  }

  @MireMexInternalAPI
  @Override
  public void disableCache() {
    cacheSize = DISABLED_POPULATION_CACHE;
  }

  @MireMexInternalAPI
  @Override
  public Iterable<A> getObject() {
    // Returns the same reference the constructor received.
    return collection;
  }

  @MireMexInternalAPI
  @Override
  public int getCacheSize() {
    return cacheSize;
  }

  @MireMexInternalAPI
  @Override
  public boolean isInstanceable() {
    return instanceable;
  }

  @MireMexInternalAPI
  @Override
  public String getContainerPath() {
    return containerPath;
  }

  @MireMexInternalAPI
  @Override
  public List<String> getAssetPaths() {
    return assetPaths;
  }

  @MireMexInternalAPI
  @Override
  public void setInstanceable(boolean value) {
    this.instanceable = value;
  }

  @MireMexInternalAPI
  @Override
  public abstract void fillFrame(OmniFrame frame);

  @Override
  public abstract void addAttrUpdater(String path, Function<A, Object> updaterHandler);

  @Override
  public abstract void addVariantUpdater(String path, Function<A, Object> updaterHandler);
}
