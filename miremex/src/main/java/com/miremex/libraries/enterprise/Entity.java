/*
 * Tracks what an entity holds: resource units, network resource units kept in networkData, and
 * nested entities. Each list is created on its first add and new items go on the end. On disposal,
 * checkDisposal reports through the agent's error each non-empty unit list, giving its size and
 * the pool of its first unit. It then runs the same check on every contained entity.
 */
package com.miremex.libraries.enterprise;

import com.miremex.engine.Agent;

import java.util.LinkedList;

public class Entity extends AnimatableItem {

  private static final long serialVersionUID = -6596151644591308990L;

  public void addResourceUnit(ResourceUnit unit) {
    if (resourceUnits == null)
      resourceUnits = new LinkedList<ResourceUnit>();
    // Appending keeps acquisition order, so get(0) in checkDisposal names the pool of the oldest
    // unit still held.
    resourceUnits.addLast(unit);
  }

  public LinkedList<ResourceUnit> getNetworkResourceUnits() {
    return networkData.resourceUnits;
  }

  /**
   * Pools are compared by identity, not equals, and the first match in acquisition order is
   * returned; the result is null when no unit belongs to the pool.
   */
  public ResourceUnit getNetworkResourceUnit(NetworkResourcePool<?> pool) {
    LinkedList<ResourceUnit> units = getNetworkResourceUnits();
    if (units == null) // no network units were ever added
      return null;
    for (ResourceUnit ru : units)
      if (ru.getResourcePool() == pool)
        return ru;
    return null;
  }

  public LinkedList<ResourceUnit> resourceUnits;

  /* Entities Contents */

  public void addEntityToContents(Entity e) {
    if (contents == null)
      contents = new LinkedList<Entity>();
    contents.addLast(e);
  }

  public LinkedList<Entity> contents; // similar to ResourceUnits, but for entities

  @Override
  public String toString() {
    // Example: with 3 units and no contents, the result is the hash code followed only by the
    // units message formatted with 3; empty or null lists add nothing.
    String s = "" + hashCode();
    if (resourceUnits != null && resourceUnits.size() > 0)
      s += Messages.format(Messages.ENTITY_TOSTR_HAS_UNITS, resourceUnits.size());
    if (contents != null && contents.size() > 0)
      s += Messages.format(Messages.ENTITY_TOSTR_HAS_ENTITIES, contents.size());
    return s;
  }

  @Override
  public void checkDisposal(Agent ao) {
    super.checkDisposal(ao);
    if (resourceUnits != null) {
      int n = resourceUnits.size();
      if (n > 0) // Entity has not freed all its units before exiting
      ao.error(Messages.format(Messages.ERROR_ENTITY_DISPOSAL_POSESSES_UNRELEASED_RES_UNITS, n,
          resourceUnits.get(0).getResourcePool().getFullName()));
    }
    if (networkData != null && networkData.resourceUnits != null) {
      int n = networkData.resourceUnits.size();
      if (n > 0) // Entity has not freed all its units before exiting
      ao.error(Messages.format(Messages.ERROR_ENTITY_DISPOSAL_POSESSES_UNRELEASED_NETWORK_RES_UNITS, n,
          networkData.resourceUnits.get(0).getResourcePool().getFullName()));
    }
    // Each contained entity runs its own full checkDisposal, including its own contents, so
    // nesting of any depth is checked.
    if (contents != null) {
      for (Entity e : contents)
        e.checkDisposal(ao); // recursively the same check for contents
    }
  }

  // NetworkData:
  void addNetworkResourceUnit(ResourceUnit unit) {
    if (networkData.resourceUnits == null)
      networkData.resourceUnits = new LinkedList<ResourceUnit>();
    networkData.resourceUnits.addLast(unit);
  }

}
