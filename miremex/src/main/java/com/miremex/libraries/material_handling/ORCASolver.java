/*
 * Computes a collision-avoiding velocity for a transporter with the ORCA half-plane method.
 * computeAvoidanceVelocity turns each obstacle segment (obstacleLine) and each nearby agent
 * (createAvoidanceLine) into an ORCALine whose allowed side lies to the left of its direction. It
 * then searches for the allowed velocity closest to the preferred one inside a speed disc with
 * linearProgram2, which calls projectOntoLine for each violated line. If no velocity meets every
 * line, linearProgram3 minimizes the largest violation while keeping the obstacle lines, which
 * come first in the list, as hard limits. ORCAAgent bundles one agent's inputs, and the static
 * vector helpers always return new Points.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.Point;
import com.miremex.engine.Position;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Package-private holder of static routines; the nested ORCAAgent is its only instance type.
 */
final class ORCASolver {

    /**
     * Restricts line lineNo to the chord inside the disc of the given radius around the origin, as
     * the parameter interval [tLeft, tRight] along its direction. It narrows that interval by
     * every earlier line's half-plane and writes the chosen point into result. Returns false,
     * leaving result untouched, when the chord is empty.
     */
    static boolean projectOntoLine(ArrayList<ORCALine> lines, int lineNo, double radius, Point optVelocity, boolean directionOpt, Point result) {

        double dotProduct = dot(lines.get(lineNo).point, lines.get(lineNo).direction);
        // Example: point (0, 0.5), direction (1, 0), radius 1 gives dot 0 and discriminant 0 + 1 -
        // 0.25 = 0.75, so t runs from about -0.866 to 0.866.
        double discriminant = ORCASolver.square(dotProduct) + ORCASolver.square(radius) - ORCASolver.squaredLength(lines.get(lineNo).point);

        // A negative discriminant means the line misses the speed disc entirely.
        if (discriminant < .0) {
            return false;
        }

        double sqrtDiscriminant = Math.sqrt(discriminant);
        double tLeft = -dotProduct - sqrtDiscriminant;
        double tRight = -dotProduct + sqrtDiscriminant;

        for (int i = 0; i < lineNo; ++i) {

            double denominator = cross(lines.get(lineNo).direction, lines.get(i).direction);
            double numerator = cross(lines.get(i).direction, subtract(lines.get(lineNo).point, lines.get(i).point));
            
            // The lines are parallel. A negative numerator puts line lineNo wholly on the
            // forbidden side of line i, so no point can satisfy both; otherwise line i does not
            // constrain it.
            if (Math.abs(denominator) <= ORCASolver.EPSILON) { 

                if (numerator < .0) {
                    return false;
                } else {
                    continue;
                }
            }
            
            double t = numerator / denominator;
            // The sign of the crossing decides whether line i cuts off the upper or the lower end
            // of the interval.
            if (denominator >= .0) {

                tRight = Math.min(tRight, t);
            } else {

                tLeft = Math.max(tLeft, t);
            }
            if (tLeft > tRight) {
                return false;
            }
            
        }

        // Direction mode takes whichever interval end lies farthest along optVelocity.
        if (directionOpt) {

            if (dot(optVelocity, lines.get(lineNo).direction) > 0) {

                result.setLocation(add(lines.get(lineNo).point, scale(tRight, lines.get(lineNo).direction)));
            } else {
                result.setLocation(add(lines.get(lineNo).point, scale(tLeft, lines.get(lineNo).direction)));
            }
        } else {
            // Otherwise optVelocity is projected onto the line and the parameter is clamped into
            // [tLeft, tRight].
            double t = dot(lines.get(lineNo).direction, subtract(optVelocity, lines.get(lineNo).point));

            if (t < tLeft) {
                result.setLocation(add(lines.get(lineNo).point, scale(tLeft, lines.get(lineNo).direction)));
            } else if (t > tRight) {
                result.setLocation(add(lines.get(lineNo).point, scale(tRight, lines.get(lineNo).direction)));
            } else {
                result.setLocation(add(lines.get(lineNo).point, scale(t, lines.get(lineNo).direction)));
            }
        }
        return true;
    }
    
    /**
     * Starts from the preferred velocity, or its radius-limited version, then walks the lines in
     * order. Whenever the current result lies on a line's forbidden side, it re-solves on that
     * line against all earlier lines. Returns lines.size() on success, or the index of the first
     * line that cannot be met, with result left at the last feasible point.
     */
    static int linearProgram2(ArrayList<ORCALine> lines, double radius, Point optVelocity, boolean directionOpt, Point result) {
        if (directionOpt) {

            // In direction mode optVelocity is scaled by radius, so a unit direction lands on the
            // disc boundary.
            result.setLocation(scale(radius, optVelocity));
        } else if (ORCASolver.squaredLength(optVelocity) > ORCASolver.square(radius)) {

            result.setLocation(scale(radius, normalize(optVelocity)));
        } else {

            result.setLocation(optVelocity);
        }

        for (int i = 0; i < lines.size(); ++i) {
            
            // A positive cross product means result lies to the right of the line, on the
            // forbidden side. Example: direction (1, 0), point (0, 0.5) and result (0, 0) give
            // 1*0.5 - 0*0 = 0.5.
            if (cross(lines.get(i).direction, subtract(lines.get(i).point, result)) > .0) {
                // A copy is kept so a failed projection can restore the last feasible result.
                Point tempResult = result.clone();
                if (!projectOntoLine(lines, i, radius, optVelocity, directionOpt, result)) {
                    result.setLocation(tempResult);
                    return i;
                }
            }
        }

        return lines.size();
    }
    /**
     * Runs when linearProgram2 failed at beginLine. For each later line violated by more than the
     * current worst amount, it builds a reduced problem and re-solves it to move result toward the
     * point of least maximal violation.
     */
    static void linearProgram3(ArrayList<ORCALine> lines, int numObstacleLines, int beginLine, double radius, Point result) {
        double distance = .0;

        for (int i = beginLine; i < lines.size(); ++i) {
            // distance holds the largest violation reached so far; only lines that exceed it
            // trigger a new solve.
            if (cross(lines.get(i).direction, subtract(lines.get(i).point, result)) > distance) {

                // The obstacle lines are copied unchanged, so they stay hard limits in the reduced
                // problem.
                ArrayList<ORCALine> projLines = new ArrayList<>(lines.subList(0, numObstacleLines));

                for (int j = numObstacleLines; j < i; ++j) {
                    ORCALine line = new ORCALine();

                    double determinant = cross(lines.get(i).direction, lines.get(j).direction);

                    // Parallel lines with the same direction add no constraint. Opposite ones get
                    // a line through the midpoint of their points.
                    if (Math.abs(determinant) <= ORCASolver.EPSILON) {
                        if (dot(lines.get(i).direction, lines.get(j).direction) > .0) {

                            continue;
                        } else {
                            line.point = scale(0.5, lines.get(i).point.add(lines.get(j).point));
                        }
                    } else {
                        // Otherwise the new line passes through the intersection of lines i and j.
                        line.point = add(lines.get(i).point, scale(cross(lines.get(j).direction, subtract(lines.get(i).point, lines.get(j).point)) / determinant, lines.get(i).direction));
                    }
                    // The new direction bisects the two lines: normalize(dir_j - dir_i).
                    line.direction.setLocation(normalize(subtract(lines.get(j).direction, lines.get(i).direction)));
                    projLines.add(line);
                }

                Point tempResult = result.clone();
                // Optimizes along (-dy, dx), the left normal of line i, which points into its
                // allowed side. On failure the earlier result is restored.
                if (linearProgram2(projLines, radius, new Point(-lines.get(i).direction.getY(), lines.get(i).direction.getX()), true, result) < projLines.size()) {
                    result.setLocation(tempResult);
                }

                // Updates the worst violation to line i's violation at the new result.
                distance = cross(lines.get(i).direction, subtract(lines.get(i).point, result));
            }
        }
    }
    
        /**
         * Builds the obstacle lines first, and records their count so linearProgram3 keeps them
         * hard. It then adds one line per agent produced by the iterator, which this call
         * consumes, and solves for the allowed velocity nearest agent.position within
         * maxTransporterSpeed.
         */
        static Point computeAvoidanceVelocity(FreeSpaceMovementController controller, double carsChangedRate, ORCAAgent agent, double maxTransporterSpeed, Collection<ObstacleSegment> obstacleSegments, Iterator<ORCAAgent> agentsInRange) {
        ArrayList<ORCALine> orcaLines = new ArrayList<>();

        // Obstacle lines use the reciprocal of agent.neighborHorizon, and agent lines (on the next
        // step) use the reciprocal of agent.obstacleHorizon.
        double invTimeHorizonObst = 1.0 / agent.neighborHorizon;

        double sizeA = agent.radius;
        
        Point pointA = agent.getPoint();

        // Segments whose squared length is below EPSILON are skipped, and obstacleLine may return
        // null when another segment covers the case.
        obstacleSegments.stream().filter(segment -> squaredDistance(segment.start(), segment.end()) >= EPSILON)
                .map(segment -> obstacleLine(segment, sizeA, pointA, invTimeHorizonObst, agent.center))
                .filter(line -> line != null).forEach(line -> orcaLines.add(line));
        
        int numObstLines = orcaLines.size();
        double invTimeHorizon = 1.0 / agent.obstacleHorizon;

        CommandHolder holder = AgentBinding.of(agent.agent).getCommandHolder();
        MovementCommand command = (MovementCommand) holder.processor.getCommand(ICommand.CommandType.FREE_SPACE_SEND_TO);

        agentsInRange.forEachRemaining(other-> {
            ORCALine line = createAvoidanceLine(invTimeHorizon, carsChangedRate,
                    agent, other, holder, controller.deadlockManager());
            if (line != null)
                orcaLines.add(line);
        });

        Point result = agent.position.clone();
        // agent.position is the preferred velocity vector passed to the solver.
        int lineFail = linearProgram2(orcaLines, maxTransporterSpeed, agent.position, false, result);
        if (lineFail < orcaLines.size()) {
            linearProgram3(orcaLines, numObstLines, lineFail, maxTransporterSpeed, result);
        }

        // handle result overflow
        if (!Double.isFinite(result.x) || !Double.isFinite(result.y)) {
            // For instance, normalizing a zero vector gives NaN components, because 1/0 times 0 is
            // NaN; the agent then receives a zero velocity.
            result.setLocation(0.0, 0.0);
        }

        return result;
    }

    /**
     * Builds the half-plane that agent1 must respect because of agent2. The variable velocity
     * holds the offset between the agents' points, and relPos holds the difference of their center
     * vectors; these play the roles of relative position and relative velocity. The correction u
     * to the nearest boundary is scaled by a priority weight.
     */
    private static ORCALine createAvoidanceLine(double horizonInv, double carsChangedRate, ORCAAgent agent1, ORCAAgent agent2, CommandHolder holder,
            FreeSpaceDeadlockManager manager) {

        Point velocity = subtract(agent2.getPoint(), agent1.getPoint());
        Point u;

        Point relPos = subtract(agent1.center, agent2.center);

        double distSq = squaredLength(velocity);
        double combinedRadius = agent1.radius + agent2.radius;
        double combinedRadiusSq = square(combinedRadius);

        double matchFactor = 0;

        ORCALine line = new ORCALine();

        new Point();
        if (distSq > combinedRadiusSq) {
            // no collision

            Point w = subtract(relPos, scale(horizonInv, velocity));
            // vector from cutoff center to relative velocity

            double wLengthSq = squaredLength(w);
            double dotProduct1 = dot(w, velocity);

            // Projects on the cutoff circle only if w points back toward the circle's side and its
            // angle to the offset is within the cone's half-angle; otherwise the nearer leg of the
            // cone is used.
            if (dotProduct1 < 0.0 && square(dotProduct1) > combinedRadiusSq * wLengthSq) {
                // project on cut-off circle
                double wLength = Math.sqrt(wLengthSq);
                Point unitW = scale(1.0 / wLength, w);

                line.direction.setLocation(unitW.getY(), -unitW.getX());
                u = scale((combinedRadius * horizonInv) - wLength, unitW);
            } else {
                // project on legs
                double leg = Math.sqrt(distSq - combinedRadiusSq);

                // The sign of cross(offset, w) tells which leg the relative vector lies nearest.
                if (cross(velocity, w) > .0) {
                    // project on left leg
                    line.direction.setLocation(scale(1.0 / distSq, new Point(velocity.getX() * leg - velocity.getY() * combinedRadius, velocity.getX() * combinedRadius + velocity.getY() * leg)));

                } else {
                    // project on right leg
                    line.direction.setLocation(scale(-1.0 / distSq, new Point(velocity.getX() * leg + velocity.getY() * combinedRadius, -velocity.getX() * combinedRadius + velocity.getY() * leg)));
                }

                // u runs from relPos to its projection on the chosen leg.
                double dotProduct2 = dot(relPos, line.direction);
                u = subtract(scale(dotProduct2, line.direction), relPos);
            }
        } else {
            // collision
            double invTimeStepOrca = 1 / carsChangedRate;

            // When the agents already overlap, 1/carsChangedRate replaces the time horizon, so the
            // push-out is sized for that shorter interval.
            Point w = subtract(relPos, scale(invTimeStepOrca, velocity));

            double wLength = Math.sqrt(squaredLength(w));

            Point wUnit = scale(1.0 / wLength, w);

            line.direction.setLocation(wUnit.getY(), -wUnit.getX());
            u = scale(combinedRadius * invTimeStepOrca - wLength, wUnit);
        }

        // The weight sets how much of the correction agent1 takes: 1 all, 0.6 most, 0 none.
        matchFactor = priorityWeight(agent1, agent2, manager);

        line.point.setLocation(add(agent1.center, scale(matchFactor, u)));

        // A zero weight means agent1 ignores agent2, so no line is returned.
        return matchFactor == .0 ? null : line;
    }

    /**
     * The checks run in order and the first match wins. An idle agent1 facing a busy agent2 gets
     * 0.6. A fixed-point agent2, or a busy agent2 without a send-to command, gets 1. An idle
     * agent2 gets 0.6. Otherwise the deadlock manager decides.
     */
    private static double priorityWeight(ORCAAgent agent1, ORCAAgent agent2, FreeSpaceDeadlockManager manager) {

        TransporterState s1 = agent1.getExtension().getState();
        TransporterState s2 = agent2.getExtension().getState();
        MovementCommand command2 = agent2.getSendToCommand();
        
        double matchFactor = 0;

        boolean isSendTo2 = command2 != null;
        
        if (s1 == TransporterState.IDLE && s2 != TransporterState.IDLE) {
            matchFactor = 0.6;
        } else if (agent2.hasFixedPoint) {
            matchFactor = 1;
        } else if (!isSendTo2 && s2 != TransporterState.IDLE) {
            matchFactor = 1;
        } else if (s2 == TransporterState.IDLE) {
            matchFactor = 0.6;
        } else {
            // With no manager the comparison counts as a tie, which falls to passingWeight.
            switch (manager == null ? 0 : manager.compare(agent1.agent, agent2.agent)) {
                case -1:
                    matchFactor = 1;
                    break;
                case 0:
                    matchFactor = passingWeight(agent1, agent2);
                    break;
                case 1:
                    matchFactor = 0;
                    break;
                // Any other comparison result leaves the weight at 0, so the caller drops the
                // line.
                default:
                    break;
            }
        }
    
        return matchFactor;
    }

    /**
     * For headings within 30 degrees, the agent ahead along the bisector keeps its way (0) and the
     * one behind yields fully (1). Other pairs share 0.6. Example: headings 0 and 0.2 rad differ
     * by less than pi/6 (about 0.524), so the bisector is 0.1.
     */
    private static double passingWeight(ORCAAgent agent1, ORCAAgent agent2) {
        double angle1 = angle(agent1.position);
        double angle2 = angle(agent2.position);
        if (Math.abs(normalizeAngle(angle1 - angle2)) < Math.PI / 6) {
            double bisector = normalizeAngle((angle1 + angle2) / 2);
            if (rotatedX(agent1.getPoint(), bisector) > rotatedX(agent2.getPoint(), bisector)) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return 0.6;
        }
    }

    private static double rotatedX(Point point, double angle) {
        PointCalculator.rotate(point, -angle);
        // Returns point.x after PointCalculator.rotate by -angle, i.e. the coordinate along the
        // bisector.
        return point.x;
    }

    /**
     * Builds agent's half-plane for one segment. center is the agent's point and center2 its
     * velocity vector. A null result means the case is left to the adjacent segment.
     */
    private static ORCALine obstacleLine(ObstacleSegment segment, double agentRadius, Point center, double invTimeHorizonObst, Point center2) {
        double agentRadiusSq = square(agentRadius);
        // orientation(start, end, c) is positive when c lies left of start->end. Segments are
        // reversed unless the agent lies strictly to their right.
        ObstacleSegment edge = orientation(segment.start(), segment.end(), center) < 0 ? segment : segment.reversed();
        Point a = edge.start().clone();
        Point b = edge.end().clone();
        
        Point relPos1 = subtract(a, center);
        Point relPos2 = subtract(b, center);

        double distSq1 = squaredLength(relPos1);
        double distSq2 = squaredLength(relPos2);

        Point leg = subtract(b, a);
        // t locates the agent's closest point on the segment's infinite line: below 0 before a,
        // above 1 past b.
        double t = dot(negate(relPos1), leg) / squaredLength(leg);
        double distSqLine = squaredLength(add(relPos1, scale(t, leg)));

        ORCALine line = new ORCALine();

        // The agent already overlaps endpoint a; the line through the origin forbids any velocity
        // closer to it.
        if (t < 0 && distSq1 <= agentRadiusSq) {
            line.point.setLocation(.0, .0);
            line.direction = unitVector(-relPos1.getY(), relPos1.getX());
            return line;
        }

        if (t > 1 && distSq2 <= agentRadiusSq) {

            // Overlap at b is handled here only if the neighbour direction permits; otherwise the
            // next segment handles it.
            if (cross(relPos2, edge.neighborDirection) >= .0) {
                line.point.setLocation(0.0, 0.0);
                line.direction = unitVector(-relPos2.getY(), relPos2.getX());
                return line;
            }
            return null;
        }

        // The agent overlaps the segment's interior, so the line forbids moving toward the
        // segment.
        if (t >= 0 && t < 1 && distSqLine <= agentRadiusSq) {
            line.point.setLocation(.0, .0);

            line.direction.setLocation(negate(edge.direction));
            return line;
        }

        Point leg1 = new Point();
        Point leg2 = new Point();

        // Viewed obliquely past an end, both cone legs start at the same endpoint.
        if (t < 0 && distSqLine <= agentRadiusSq) {

            b = a;
            double legLength = Math.sqrt(distSq1 - agentRadiusSq);

            // Each leg is a unit vector: (x*L - y*r, x*r + y*L) has length |relPos| * sqrt(L^2 +
            // r^2) = distSq, and dividing by distSq removes it.
            leg1 = scale(1 / distSq1, new Point(relPos1.getX() * legLength - relPos1.getY() * agentRadius, relPos1.getX() * agentRadius + relPos1.getY() * legLength));
            leg2 = scale(1 / distSq1, new Point(relPos1.getX() * legLength + relPos1.getY() * agentRadius, -relPos1.getX() * agentRadius + relPos1.getY() * legLength));
        } else if (t > 1 && distSqLine <= agentRadiusSq) {
            a = b;
            double legLength = Math.sqrt(distSq2 - agentRadiusSq);
            
            leg1 = scale(1 / distSq2, new Point(relPos2.getX() * legLength - relPos2.getY() * agentRadius, relPos2.getX() * agentRadius + relPos2.getY() * legLength));
            leg2 = scale(1 / distSq2, new Point(relPos2.getX() * legLength + relPos2.getY() * agentRadius, -relPos2.getX() * agentRadius + relPos2.getY() * legLength));
            
        } else {
            double legLength = Math.sqrt(distSq1 - agentRadiusSq);
            
            leg1 = scale(1 / distSq1, new Point(relPos1.getX() * legLength - relPos1.getY() * agentRadius, relPos1.getX() * agentRadius + relPos1.getY() * legLength));

            legLength = Math.sqrt(distSq2 - agentRadiusSq);
            leg2 = scale(1 / distSq2, new Point(relPos2.getX() * legLength + relPos2.getY() * agentRadius, -relPos2.getX() * agentRadius + relPos2.getY() * legLength));
        }


        edge.end();
        boolean bol1 = false;
        boolean bol2 = false;
        // Legs that point past the neighbouring segment are replaced by its direction and flagged,
        // so the flagged leg later yields null instead of a line.
        if (cross(leg1, negate(edge.neighborDirection)) >= .0) {
            leg1 = negate(edge.neighborDirection);
            bol1 = true;
        }
        if (cross(leg2, edge.neighborDirection) <= .0) {
            leg2 = edge.neighborDirection;
            bol2 = true;
        }

        // The cutoff ends are the endpoints' offsets divided by the obstacle time horizon.
        Point transporterLeft = scale(invTimeHorizonObst, subtract(a, center));
        Point transporterRight = scale(invTimeHorizonObst, subtract(b, center));
        Point velocityLeft = subtract(transporterRight, transporterLeft);

        // a == b holds only after the reassignments above, since a and b are separate clones
        // otherwise; a point-shaped cutoff takes t = 0.5.
        t = (a == b) ? 0.5 : dot(subtract(center2, transporterLeft), velocityLeft) / squaredLength(velocityLeft);
        double tLeft = dot(subtract(center2, transporterLeft), leg1);
        double tRight = dot(subtract(center2, transporterRight), leg2);

        // The velocity lies nearest the left cutoff end, so the boundary there is a circle of
        // radius agentRadius/tau.
        if ((t < 0 && tLeft < 0) || (a == b && tLeft < 0 && tRight < 0)) {
            // project on transporterLeft
            
            Point unitW = normalize(subtract(center2, transporterLeft));

            line.direction.setLocation(unitW.getY(), -unitW.getX());
            line.point = add(transporterLeft, scale(agentRadius * invTimeHorizonObst, unitW));
            return line;
        }

        if (t > 1 && tRight < 0) {
            // project on transporterRight

            Point unitW = normalize(subtract(center2, transporterRight));

            line.direction.setLocation(unitW.getY(), -unitW.getX());
            line.point = add(transporterRight, scale(agentRadius * invTimeHorizonObst, unitW));
            return line;
        }

        // project on left line
        double distSqLeftLine;
        // The cutoff line counts only when t falls inside it; otherwise its distance is infinite.
        if (t < 0 || t > 1 || a == b) {
            distSqLeftLine = Double.POSITIVE_INFINITY;
        } else {
            distSqLeftLine = squaredLength(subtract(center2, add(transporterLeft, scale(t, velocityLeft))));
        }

        // project on left leg
        double distSqLeft = tLeft < 0 ? Double.POSITIVE_INFINITY : squaredLength(subtract(center2, add(transporterLeft, scale(tLeft, leg1))));

        // project on right leg
        double distSqRight = tRight < 0 ? Double.POSITIVE_INFINITY : squaredLength(subtract(center2, add(transporterRight, scale(tRight, leg2))));

        // The line is offset from the cutoff end by agentRadius/tau along its left normal.
        if (distSqLeftLine <= distSqLeft && distSqLeftLine <= distSqRight) {
            // project on left line
            line.direction.setLocation(negate(edge.direction));
            line.point.setLocation((add(transporterLeft, scale(agentRadius * invTimeHorizonObst, new Point(-line.direction.getY(), line.direction.getX())))));
            return line;
        }
        if (distSqLeft <= distSqRight) {
            // project on left leg
            
            if (bol1) {
                // A flagged left leg belongs to the neighbouring segment.
                return null;
            }
            line.direction.setLocation(leg1);

            line.point.setLocation((add(transporterLeft, scale(agentRadius * invTimeHorizonObst, new Point(-line.direction.getY(), line.direction.getX())))));
            return line;
        }

            // project on right leg

           if(bol2){
            return null;
        }
            // The right leg is negated so the allowed side stays to the left.
            line.direction.setLocation(negate( leg2));
        
            line.point.setLocation(add(transporterRight, scale(agentRadius * invTimeHorizonObst, new Point(-line.direction.getY(), line.direction.getX()))));
        return line;
    }

    /**
     * Used as the parallel-line tolerance and as the minimum squared length of an obstacle
     * segment.
     */
    final static double EPSILON = 0.00001;

    static double squaredLength(Point point) {
        return ORCASolver.square(point.x) + ORCASolver.square(point.y);
    }

    static double sumOfSquares(double a, double b) {
        return ORCASolver.square(a) + ORCASolver.square(b);
    }

    static double squaredDistance(Point a, Point b) {
        return ORCASolver.square(a.x - b.x) + ORCASolver.square(a.y - b.y);
    }

    static double norm(Point point) {
        return Math.sqrt(ORCASolver.squaredLength(point));
    }

    static double hypot(double a, double b) {
        return Math.sqrt(a * a + b * b);
    }
    
    static Point negate(Point point) {
        return new Point(-point.x, -point.y);
    }

    static double dot(Point a, Point b) {
        return a.x * b.x + a.y * b.y;
    }

    static double cross(Point a, Point b) {
        return a.x * b.y - a.y * b.x;
    }

    static double angle(Point a) {
        return Math.atan2(a.y, a.x);
    }

    static Point subtract(Point a, Point b) {
        return new Point(a.x - b.x, a.y - b.y);
    }

    static Point add(Point a, Point b) {
        return new Point(a.x + b.x, a.y + b.y);
    }
    
    static Point scale(double scalar, Point point) {
        return new Point(scalar * point.x, scalar * point.y);
    }

    /**
     * A zero vector gives NaN components.
     */
    static Point normalize(Point point) {
        return scale(1.0 / Math.sqrt(ORCASolver.squaredLength(point)), point);
    }

    static Point unitVector(double x, double y) {
        double inv = 1.0 / Math.sqrt(ORCASolver.sumOfSquares(x, y));
        return new Point(inv * x, inv * y);
    }

    /**
     * Example: a = (0, 0), b = (1, 0), c = (0, 1) gives cross((0, -1), (1, 0)) = 1.
     */
    static double orientation(Point a, Point b, Point c) {
        return cross(subtract(a, c), subtract(b, a));
    }

    /**
     * Returns the squared distance from p to the clamped closest point of the segment.
     */
    static double distanceToSegment(Point segA, Point segB, Point p) {
        double distSqSegment = ORCASolver.squaredDistance(segA, segB);
        double t = dot(subtract(p, segA), subtract(segB, segA)) / distSqSegment;
        if (t < 0) {
            return ORCASolver.squaredDistance(p, segA);
        }
        if (t > 1) {
            return ORCASolver.squaredDistance(p, segB);
        }
        return ORCASolver.squaredDistance(p, add(segA, scale(t, subtract(segB, segA))));
    }

    /**
     * Example: rotation pi/2 and distance 2 add 2 to y and about 0 to x.
     */
    static Position moveForward(Position position, double distance) {
        Position target = new Position(position);
        double rotation = position.rotation;
        target.x += distance * Math.cos(rotation);
        target.y += distance * Math.sin(rotation);
        return target;
    }

    static double square(double x) {
        return x * x;
    }

    /**
     * Maps into (-pi, pi]: 3*pi/2 becomes -pi/2, and -pi becomes pi.
     */
    static double normalizeAngle(double angle) {
        if (Math.abs(angle) >= 2 * Math.PI) {
            angle = Math.abs(angle) % (2 * Math.PI) * Math.signum(angle);
        }
        if (angle > Math.PI) {
            angle -= 2 * Math.PI;
        } else if (angle <= -Math.PI) {
            angle += 2 * Math.PI;
        }
        return angle;
    }

    static double angleBetween(Point a, Point b) {
        return angle(subtract(b, a));
    }

    /**
     * Per-agent solver input. center holds the velocity vector used in the half-planes; position
     * holds the preferred velocity.
     */
    static final class ORCAAgent implements Serializable {
        private static final long serialVersionUID = 1L;

        @MireMexCustomSerialization
        final transient Agent agent;
        Point center;
        private Position position;
        final double radius;
        private double neighborHorizon;
        private double obstacleHorizon;
        private boolean hasFixedPoint = false;
        private Point fixedPoint;

        ORCAAgent(Agent agent, Point center, Position position, double radius, double neighborDist, double timeHorizon) {
            this.agent = agent;
            this.center = center;
            this.position = position;
            this.radius = radius;
            this.obstacleHorizon = timeHorizon;
            this.neighborHorizon = neighborDist;
        }

        ORCAAgent(Agent agent, Point fixedPoint, Point center, Position position, double radius) {
            // A fixed-point agent gets neighborHorizon 1.0 and obstacleHorizon 3.0.
            this(agent, center, position, radius, 1.0, 3.0);
            this.hasFixedPoint = true;
            this.fixedPoint = fixedPoint;
        }

        Point getPoint() {
            // A fixed-point agent reports its fixed point instead of the agent's location.
            return (!hasFixedPoint) ? agent.getXYZ() : fixedPoint;
        }

        Position getPosition() {
            return position;
        }

        void setPose(double x, double y) {
            // Treats x as a length and y as an angle: setPose(2, pi/2) gives about (0, 2) with
            // rotation pi/2.
            position.setLocation(Math.cos(y) * x, Math.sin(y) * x);
            position.setRotation(y);
        }

        void setNeighborHorizon(double value) {
            // Horizons are used as divisors in computeAvoidanceVelocity, so zero, negative or
            // non-finite values are rejected.
            if (!Double.isFinite(value) || value <= 0) {
                throw new TransporterFleet.TransporterFleetException(agent, "Invalid time horizon");
            }
            neighborHorizon = value;
        }

        void setObstacleHorizon(double value) {
            if (!Double.isFinite(value) || value <= 0) {
                throw new TransporterFleet.TransporterFleetException(agent, "Invalid time horizon");
            }
            obstacleHorizon = value;
        }

        TransporterExtension getExtension() {
            return TransporterExtension.ext(this.agent);
        }
        
        TransporterState getState2() {
            return this.getExtension().getState();
        }

        MovementCommand getSendToCommand() {
            // A fixed-point agent has no send-to command, which priorityWeight treats as busy
            // without a command.
            return hasFixedPoint
                    ? null
                    : (MovementCommand) AgentCommands.of(agent).getCommand(ICommand.CommandType.FREE_SPACE_SEND_TO);
        }

        double getNeighborHorizon() {
            return neighborHorizon;
        }

        double getObstacleHorizon() {
            return obstacleHorizon;
        }
    }

}
