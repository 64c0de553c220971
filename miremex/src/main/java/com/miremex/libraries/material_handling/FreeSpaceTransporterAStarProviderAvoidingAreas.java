package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.routing.IRouteLocation;
import com.miremex.libraries.modules.navigation_mesh.NavMeshEdge;
import com.miremex.libraries.modules.navigation_mesh.NavMeshVertex;

import java.util.Collection;
import java.util.List;

/**
 * A* route provider that adds a fixed penalty to edges leading into avoided areas. Such routes are
 * chosen only when every alternative scores higher.
 */
public class FreeSpaceTransporterAStarProviderAvoidingAreas extends AStarRouteProvider {
   protected static final double AVOIDED_AREA_PENALTY = 10000.0D;
   Collection<AreaNode<?>> avoidedAreas;

   public FreeSpaceTransporterAStarProviderAvoidingAreas(Agent transporter, IRouteLocation orig, IRouteLocation dest, Collection<AreaNode<?>> areasToAvoid) {
      super(transporter, orig, dest);
      this.avoidedAreas = areasToAvoid;
   }

   @Override
   public double getEdgeScore(Object edge, Object source, Object target) {
      double cost = super.getEdgeScore(edge, source, target);
      // For example, a base score of 12 becomes 10012.
      if (this.isAvoidedEdge((NavMeshEdge)edge)) {
         cost += 10000.0D;
      }

      return cost;
   }

   /**
    * Only edges whose target vertex is an area vertex are checked. An edge counts as avoided when
    * one of the target's areas is in the avoided set and the source does not already lie in that area.
    */
   private boolean isAvoidedEdge(NavMeshEdge e) {
      boolean avoided = false;
      NavMeshVertex target = e.getTarget();
      if (target.isAreaVertex()) {
         List<?> areas1 = target.getAreas();
         List<?> areas2 = e.getSource().getAreas();

         for (Object item : areas1) {
            AreaNode<?> area = (AreaNode<?>)item;
            boolean containsArea = true;
            if (areas2 != null && !areas2.isEmpty()) {
               containsArea = !areas2.contains(area);
            }

            if (containsArea && this.avoidedAreas.contains(area)) {
               avoided = true;
               break;
            }
         }
      }

      return avoided;
   }
}
