/*
 * Supplies A* cost functions for pedestrian path search. LocalPathCosts wraps the shared geometric
 * DEFAULT_COSTS for one reference ped. Edges whose source lies beyond a fixed radius keep the
 * geometric cost. Nearby edges are raised by a congestion and speed penalty from a per-edge
 * PathCostState, which is refreshed first when its sample is stale.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Engine;
import com.miremex.engine.graph.Edge;
import com.miremex.engine.graph.Vertex;
import com.miremex.engine.graph.algorithms.GeometryUtils;
import com.miremex.engine.graph.algorithms.IEdgeGeometryInfo;
import com.miremex.engine.graph.algorithms.shortestpath.IAStarAlgorithmCosts;
import com.miremex.engine.graph.algorithms.shortestpath.impl.AStarAlgorithmGeometryCostsImpl;

final class PGAStarAlgorithmCostsImpls {
    /**
     * Shared geometric cost function; every LocalPathCosts takes its base edge cost and its whole
     * heuristic from it.
     */
    protected static final IAStarAlgorithmCosts DEFAULT_COSTS = new AStarAlgorithmGeometryCostsImpl();

    private PGAStarAlgorithmCostsImpls() {
        // Throws so that the holder class cannot be instantiated, even reflectively.
        throw new UnsupportedOperationException();
    }

    public static class LocalPathCosts implements IAStarAlgorithmCosts {
        private static final double NEIGHBOURHOOD_RADIUS = 80.0d;
        private Ped ped;
        private Engine engine;
        private PedConfiguration configuration;

        protected LocalPathCosts(PedConfiguration configuration, Engine engine, Ped reference) {
            this.ped = reference;
            this.engine = engine;
            this.configuration = configuration;
        }

        @Override // com.miremex.engine.graph.algorithms.shortestpath.IAStarAlgorithmCosts
        public double getEdgeGCost(Edge edge, boolean forward) {
            double original = PGAStarAlgorithmCostsImpls.DEFAULT_COSTS.getEdgeGCost(edge, forward);
            IEdgeGeometryInfo geometry = GeometryUtils.getGeometryInfo(edge);
            double distFromPed = GeometryUtils.getDistance(this.ped.x, this.ped.y, geometry.getSourceX(), geometry.getSourceY());
            // edges far from the pedestrian keep their plain geometric cost
            if (distFromPed > NEIGHBOURHOOD_RADIUS) {
                return original;
            }
            PathCostState state = PathCostStates.forEdge(edge);
            updateSpeedSample(state);
            // The result is original * (1 + congestion * penalty): original 10, congestion 0.5 and
            // penalty 0.5 give 12.5, and a zero congestion or penalty leaves the geometric cost
            // unchanged.
            return original + (original * state.congestion() * speedPenaltyFactor(geometry, state, forward));
        }

        private double speedPenaltyFactor(IEdgeGeometryInfo geometry, PathCostState state, boolean forward) {
            // A zero desired speed gives no penalty, which also keeps the division below from
            // dividing by zero.
            if (this.ped == null || this.ped.getDesiredSpeed() == 0.0d) {
                return 0.0d;
            }
            geometry.getSourceX();
            geometry.getSourceY();
            geometry.getTargetX();
            geometry.getTargetY();
            geometry.getLength();
            double speed1 = state.flowSpeed();
            // Flow against the travel direction counts as negative speed: flow 0.6 with desired
            // speed 1.2 gives a factor of 0.5 forward but 1 + 0.5 = 1.5 backward, so the factor
            // can exceed 1.
            if (!forward) {
                speed1 = -speed1;
            }
            double desiredSpeed = this.ped.getDesiredSpeed();
            double actualSpeed = speed1;
            if (actualSpeed < desiredSpeed) {
                return 1.0d - (actualSpeed / desiredSpeed);
            }
            return 0.0d;
        }

        @Override // com.miremex.engine.graph.algorithms.shortestpath.IAStarAlgorithmCosts
        public double getVertexHCost(Vertex sourceVertex, Vertex targetVertex) {
            return PGAStarAlgorithmCostsImpls.DEFAULT_COSTS.getVertexHCost(sourceVertex, targetVertex);
        }

        private void updateSpeedSample(PathCostState state) {
            double now = this.engine.time() / this.configuration.second();
            // The sample is refreshed only after more than two time steps: with timeStep 0.1 and a
            // last update at 5.0, now 5.25 refreshes but 5.15 reuses the sample.
            if (now - state.lastUpdateTime() > 2.0d * this.configuration.timeStep) {
                state.refresh(now);
            }
        }
    }
}
