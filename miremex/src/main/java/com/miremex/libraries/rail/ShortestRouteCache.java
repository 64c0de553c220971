/*
 * Memoises shortest-route results in a HashMap keyed by a start j, an end j, a start i, a boolean
 * flag and a set of avoided j objects. put wraps the route's j array, i array and length in a
 * RouteCacheValue and stores it, and get builds an equal key and looks it up. A hit needs all five
 * key parts to be equal, with the avoided set compared as a set, so its order does not matter and
 * a null set matches an empty one.
 */
package com.miremex.libraries.rail;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class ShortestRouteCache implements Serializable
{
   private static final long serialVersionUID = 1L;

   /**
    * Container to keep start and end tracks and avoiding track set.
    * instances of this class have to be immutable as the equals must be in accord with hashCode and
    * they are used as keys in the map
    */
   final class RouteKey implements Serializable
   {
      private static final long serialVersionUID = 1L;

      private j startTrack;
      
      private j endTrack;
      
      private Set<j> avoided;

      private ShortestRouteCache owner;

      private i startSwitch;

      private boolean flag;     

      protected RouteKey(j startTrack, j endTrack, i startSwitch, boolean flag, Set<j> avoided)
      {
         this.startTrack = startTrack;
         this.endTrack = endTrack;
         this.flag = flag;    
         
         this.startSwitch = startSwitch;
         // Copying into a new set means later changes to the caller's set cannot alter this key's
         // hash while it sits in the map; a null argument becomes an empty set.
         this.avoided = new HashSet<j>();
         if( avoided != null )
         {
            this.avoided.addAll( avoided );
         }
      }

      @Override
      public final int hashCode()
      {
         final int prime = 31;
         int result = 1;
         // Folds each part in with multiplier 31, a null part counting as 0. The flag adds 1231 or
         // 1237, and the set's hash is the sum of its element hashes, so it does not depend on
         // iteration order.
         result = prime * result + (startTrack == null ? 0 : startTrack.hashCode());
         result = prime * result + (endTrack == null ? 0 : endTrack.hashCode());
         result = prime * result + (startSwitch == null ? 0 : startSwitch.hashCode());
         result = prime * result + (flag ? 1231 : 1237);
         result = prime * result + ((avoided == null) ? 0 : avoided.hashCode());
         return result;
      }

      @Override
      public final boolean equals(Object obj)
      {
         if( this == obj )
            return true;
         if( obj == null )
            return false;
         if( getClass() != obj.getClass() )
            return false;
         RouteKey other = (RouteKey) obj;
         if( startTrack == null )
         {
            if( other.startTrack != null )
               return false;
         }
         else if( !startTrack.equals( other.startTrack ) )
            return false;
         if( endTrack == null )
         {
            if( other.endTrack != null )
               return false;
         }
         else if( !endTrack.equals( other.endTrack ) )
            return false;
         if( startSwitch == null )
         {
            if( other.startSwitch != null )
               return false;
         }
         else if( !startSwitch.equals( other.startSwitch ) )
            return false;
         if( flag != other.flag )
            return false;
         // After construction avoided is never null, so this reduces to Set equality: {a,b} equals
         // {b,a}.
         if( avoided == null )
         {
            if( other.avoided != null )
               return false;
         }
         else if( !avoided.equals( other.avoided ) )
            return false;
         return true;
      }

   }
   
   public class RouteCacheValue implements Serializable
   {
      private static final long serialVersionUID = 1L;

      /**
       * The arrays are stored as passed and returned by the getters as the same objects, so a
       * change made to one through a getter shows up in the cached entry.
       */
      private j[] tracks;

      private i[] switches;

      private double length;

      private ShortestRouteCache cache;

      protected RouteCacheValue(j[] tracks, i[] switches, double length)
      {
         super();
         this.tracks = tracks;
         this.switches = switches;
         this.length = length;

      }      

      /**
       * Returns tracks
       * 
       * @return the tracks
       */
      public j[] getTracks()
      {
         return tracks;
      }

      /**
       * Returns switches
       * 
       * @return the switches
       */
      public i[] getSwitches()
      {
         return switches;
      }

      /**
       * Returns route length
       * 
       * @return the route length
       */
      public double getLength()
      {
         return length;
      }

   }

   /**
    * Holds one entry per distinct key; a put with an equal key replaces the earlier value.
    */
   private Map<RouteKey, RouteCacheValue> cache;

   public ShortestRouteCache()
   {
      super();
      cache = new HashMap<RouteKey, RouteCacheValue>();
   }
   
   public final RouteCacheValue get(j startTrack, j endTrack, i startSwitch, boolean flag, Set<j> avoided)
   {
      // Builds a new key for each lookup and returns null when no equal key has been stored.
      return cache.get( new RouteKey( startTrack, endTrack, startSwitch, flag, avoided ) );
   }
   
   public final RouteCacheValue put(j startTrack, j endTrack, i startSwitch, boolean flag, 
         Set<j> avoided, j[] tracks, i[] switches, double length)
   {
      // Returns the value just stored, not the one it replaced, so the caller can use the wrapped
      // route at once.
      RouteKey key = new RouteKey( startTrack, endTrack, startSwitch, flag, avoided );
      RouteCacheValue value = new RouteCacheValue( tracks, switches, length );
      cache.put( key, value );
      return value;
   }
   
}
