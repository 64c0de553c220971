/*
 * Declares the callbacks an internal storage system receives when an agent of type T is stored in
 * or retrieved from a cell, and a per-storage animation query.
 */
package com.miremex.engine.markup.rack_system;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.markup.Storage;
import com.miremex.engine.markup.StorageCell;

@MireMexInternalAPI
public interface IStorageSystem<T extends Agent> {

  boolean isSimplifiedAnimation(Storage storage);

  void onAgentStorage(T agent, StorageCell storageCell);

  void onAgentRetrieval(T agent, StorageCell storageCell);
}
