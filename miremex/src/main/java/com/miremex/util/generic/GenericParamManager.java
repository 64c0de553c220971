/*
 * Hands out generic-parameter analysis results for embedded objects. It caches one holder per
 * (containing agent class, chain) pair, so all objects sharing that pair reuse a single resolution
 * run. The cache is cleared when execution starts and again when it ends.
 */
package com.miremex.util.generic;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.support.AbstractWorkspaceManager;
import com.miremex.util.IGenericParamHolder;

import java.util.HashMap;
import java.util.Map;

import org.javatuples.Pair;

public class GenericParamManager extends AbstractWorkspaceManager implements IGenericParamManager {

  public GenericParamManager(WorkspaceContext workspaceContext) {
    super(workspaceContext);
  }

  public IGenericParamHolder<OMEmbeddedObject> analyze(OMEmbeddedObject object) {
    GenericChain chain = GenericChain.of(object);
    OMActiveObjectClass container = chain.extractAOC(object);
    Pair<OMActiveObjectClass, GenericChain> key = Pair.with(container, chain);
    // A cached holder is returned as is, so model changes made since it was built show up only
    // after invalidateCache.
    IGenericParamHolder<OMEmbeddedObject> holder = this.holders.get(key);
    if (holder == null) {
      holder = new GenericParamHolder(chain.generateContext(container));
      this.holders.put(key, holder);
    }
    return holder;
  }

  @Override
  public void startExecution() {
    invalidateCache();
  }

  @Override
  protected void endExecutionImpl() {
    invalidateCache();
  }

  /**
   * Dropping all holders makes the next analyze call for each key run a fresh resolution.
   */
  public void invalidateCache() {
    holders.clear();
  }

  private final Map<Pair<OMActiveObjectClass, GenericChain>, IGenericParamHolder<OMEmbeddedObject>> holders = new HashMap<>();
}
