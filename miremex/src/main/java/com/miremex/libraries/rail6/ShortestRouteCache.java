/*
 * Memoizes shortest-route results by mapping a key of start track, end track, starting switch,
 * direction flag and avoided-track set to the track sequence, switch sequence and distance found
 * for it. lookup and store each build a fresh RouteKey from the same five arguments, so a lookup
 * with arguments equal to an earlier store returns that stored value. Keys match by the equals and
 * hashCode of their Track and Switch fields and by set equality of the avoided tracks, so the
 * order of avoided tracks does not matter.
 */
package com.miremex.libraries.rail6;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class ShortestRouteCache implements Serializable {

  private static final long serialVersionUID = 1L;

  private Map<RouteKey, RouteCacheValue> cache = new HashMap<RouteKey, RouteCacheValue>();

  public ShortestRouteCache() {
  }

  /**
   * Searches for route in cache
   *
   * @return cached value corresponding to passed key or <code>null<code> if not found
   */
  public final RouteCacheValue lookup(Track fromTrack, Track toTrack, Switch fromSwitch,
      boolean fromFront, Set<Track> avoidanceSet) {
    // A new key is built for each call only to probe the map, and a miss returns null from
    // HashMap.get.
    return cache.get(new RouteKey(fromTrack, toTrack, fromSwitch, fromFront, avoidanceSet));
  }

  /**
   * Stores route into cache
   */
  public final RouteCacheValue store(Track fromTrack, Track toTrack, Switch fromSwitch,
      boolean fromFront, Set<Track> avoidanceSet, Track[] tracks, Switch[] switches, double distance) {
    RouteKey key = new RouteKey(fromTrack, toTrack, fromSwitch, fromFront, avoidanceSet);
    // The value keeps the passed arrays themselves, not copies, so later changes to those arrays
    // change what lookups return.
    RouteCacheValue value = new RouteCacheValue(tracks, switches, distance);
    // A store with a key equal to an existing one replaces the earlier value through HashMap.put.
    cache.put(key, value);
    return value;
  }

  /**
   * Route cache key
   */
  private final class RouteKey implements Serializable {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unused")
    private ShortestRouteCache owner;

    private Track start;
    private Track end;
    private Switch sw;
    private boolean direction;
    private Set<Track> avoided;

    // The passed set is copied so that later changes to it do not affect the key
    protected RouteKey(Track start, Track end, Switch startSwitch, boolean dir, Set<Track> tracksToAvoid) {
      this.start = start;
      this.end = end;
      this.direction = dir;
      this.sw = startSwitch;

      // A null avoidance set becomes an empty set, so requests with null and with an empty set
      // share one cache entry.
      avoided = new HashSet<Track>();
      if (tracksToAvoid != null) {
        avoided.addAll(tracksToAvoid);
      }
    }

    public final int hashCode() {
      int prime = 31;
      int result = 1;
      result = prime * result + ((start == null) ? 0 : start.hashCode());
      result = prime * result + ((end == null) ? 0 : end.hashCode());
      result = prime * result + ((sw == null) ? 0 : sw.hashCode());
      // 1231 and 1237 are the values Boolean.hashCode gives for true and false, so the two
      // directions hash differently.
      result = prime * result + (direction ? 1231 : 1237);
      result = prime * result + ((avoided == null) ? 0 : avoided.hashCode());
      return result;
    }

    public final boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }
      RouteKey other = (RouteKey) obj;
      if (start == null) {
        if (other.start != null) {
          return false;
        }
      } else if (!start.equals(other.start)) {
        return false;
      }
      if (end == null) {
        if (other.end != null) {
          return false;
        }
      } else if (!end.equals(other.end)) {
        return false;
      }
      if (sw == null) {
        if (other.sw != null) {
          return false;
        }
      } else if (!sw.equals(other.sw)) {
        return false;
      }
      if (direction != other.direction) {
        return false;
      }
      // The constructor always assigns avoided, so this comes down to HashSet equality, meaning
      // the same members regardless of insertion order.
      if (avoided == null) {
        if (other.avoided != null) {
          return false;
        }
      } else if (!avoided.equals(other.avoided)) {
        return false;
      }
      return true;
    }
  }

  /**
   * Cache value structure
   */
  public class RouteCacheValue implements Serializable {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unused")
    private ShortestRouteCache owner;

    private Track[] tracks;
    private Switch[] switches;
    private double length;

    protected RouteCacheValue(Track[] tracks, Switch[] switches, double length) {
      this.tracks = tracks;
      this.switches = switches;
      this.length = length;
    }

    public Track[] getTracks() {
      return tracks;
    }

    public Switch[] getSwitches() {
      return switches;
    }

    public double getLength() {
      return length;
    }
  }
}
