package com.miremex.libraries.pedestrian6;

import com.miremex.engine.presentation.ShapeCurve;
import com.miremex.engine.presentation.ShapePolyLine;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Formations are stateless strategies that write each ped's offset into the group's offsets map.
 * The three built-ins are singletons, and their readResolve returns the shared constant so
 * identity comparison survives serialization.
 */
public abstract class GroupFormation implements Serializable {
    private static final long serialVersionUID = 1;

    public static final GroupFormation SWARM = new SwarmFormation();
    public static final GroupFormation FRONT = new FrontFormation();
    public static final GroupFormation CHAIN = new ChainFormation();

    GroupFormation() {
    }

    abstract void placePed(Group group, Ped ped);

    abstract void layoutAll(Group group);

    abstract void removePed(Group group, Ped ped, int i);

    @Override // java.lang.Object
    public abstract String toString();

    static final class SwarmFormation extends GroupFormation {
        private static final long serialVersionUID = 1;
        /**
         * One shared Point instance is stored for every ped, so no offset may be mutated in place.
         */
        private static final Point ORIGIN = new Point(0.0d, 0.0d);

        @Override // com.miremex.libraries.pedestrian6.GroupFormation
        final void placePed(Group g, Ped ped) {
            g.offsets.put(ped, ORIGIN);
        }

        @Override // com.miremex.libraries.pedestrian6.GroupFormation
        final void layoutAll(Group g) {
            for (Ped ped : g.members) {
                placePed(g, ped);
            }
        }

        @Override // com.miremex.libraries.pedestrian6.GroupFormation
        final void removePed(Group g, Ped ped, int idx) {
            g.offsets.remove(ped);
        }

        @Override // com.miremex.libraries.pedestrian6.GroupFormation
        public final String toString() {
            return Messages.lookupMessage("GROUP_FORMATION_SWARM");
        }

        private SwarmFormation() {
        }

        /**
         * Returns the shared SWARM instance so a deserialized copy is the same object as the
         * constant.
         */
        protected final Object readResolve() throws ObjectStreamException {
            return GroupFormation.SWARM;
        }
    }

    static final class FrontFormation extends GroupFormation {
        private static final long serialVersionUID = 1;

        @Override // com.miremex.libraries.pedestrian6.GroupFormation
        final void placePed(Group g, Ped ped) {
            // The new ped must already be in g.members, because the whole formation is rebuilt around
            // index order.
            layoutAll(g);
        }

        @Override // com.miremex.libraries.pedestrian6.GroupFormation
        final void layoutAll(Group g) {
            if (g.members.isEmpty()) {
                return;
            }
            // Odd indices go to the negative-y side and even ones to positive y, with a 0.2 gap.
            // With a leader diameter of 0.5 and ped 1 of diameter 0.4, the sides start at 0.45,
            // ped 1 gets y = -(0.45 + 0.2) = -0.65, and the left edge moves to 1.05.
            double signedDistL = g.leader.diameter / 2.0d;
            double signedDistR = signedDistL;
            signedDistL += 0.2d;
            signedDistR += 0.2d;
            g.offsets.put(g.members.get(0), new Point(0.0d, 0.0d));
            // remaining peds alternate between the two sides of the first one
            for (int i = 1; i < g.members.size(); i++) {
                Ped ped = g.members.get(i);
                double oped = ped.diameter / 2.0d;
                if (i % 2 == 1) {
                    g.offsets.put(ped, new Point(0.0d, -(signedDistL + oped)));
                    signedDistL += ped.diameter + 0.2d;
                } else {
                    g.offsets.put(ped, new Point(0.0d, signedDistR + oped));
                    signedDistR += ped.diameter + 0.2d;
                }
            }
        }

        @Override // com.miremex.libraries.pedestrian6.GroupFormation
        final void removePed(Group g, Ped ped, int idx) {
            g.offsets.remove(ped);
            layoutAll(g);
        }

        @Override // com.miremex.libraries.pedestrian6.GroupFormation
        public final String toString() {
            return Messages.lookupMessage("GROUP_FORMATION_FRONT");
        }

        private FrontFormation() {
        }

        protected final Object readResolve() throws ObjectStreamException {
            return GroupFormation.FRONT;
        }
    }

    static final class ChainFormation extends GroupFormation {
        private static final long serialVersionUID = 1;

        @Override // com.miremex.libraries.pedestrian6.GroupFormation
        final void placePed(Group g, Ped ped) {
            // Every entry is subtracted, including those after ped, so this matches layoutAll only
            // when ped is the last entry of g.members. With a leader and A both of diameter 0.5 and B
            // of diameter 0.4, B gets 0.25 - 0.7 - 0.2 = -0.65.
            double signeddist = g.leader.diameter / 2.0d;
            for (int i = 0; i < g.members.size(); i++) {
                Ped p = g.members.get(i);
                signeddist -= p == ped ? p.diameter / 2.0d : p.diameter + 0.2d;
            }
            g.offsets.put(ped, new Point(signeddist, 0.0d));
        }

        @Override // com.miremex.libraries.pedestrian6.GroupFormation
        final void layoutAll(Group g) {
            if (g.members.isEmpty()) {
                return;
            }
            // peds are lined up one behind another, starting at the leader's front edge
            double signeddist = g.leader.diameter / 2.0d;
            for (int i = 0; i < g.members.size(); i++) {
                Ped ped = g.members.get(i);
                g.offsets.put(ped, new Point(signeddist - (ped.diameter / 2.0d), 0.0d));
                signeddist -= ped.diameter + 0.2d;
            }
        }

        @Override // com.miremex.libraries.pedestrian6.GroupFormation
        final void removePed(Group g, Ped ped, int idx) {
            // Expects ped already removed from g.members, with idx its former index. Ped must still
            // have an offset, or currPos.x throws a NullPointerException.
            Point currPos = g.offsets.remove(ped);
            if (ped == g.leader) {
                layoutAll(g);
                return;
            }
            // The removed ped's front edge becomes the front edge of the ped that moved into idx.
            // Everyone behind it slides forward by the freed length.
            double signeddist = currPos.x + (ped.diameter / 2.0d);
            for (int i = idx; i < g.members.size(); i++) {
                Ped p = g.members.get(i);
                g.offsets.put(p, new Point(signeddist - (p.diameter / 2.0d), 0.0d));
                signeddist -= p.diameter + 0.2d;
            }
        }

        @Override // com.miremex.libraries.pedestrian6.GroupFormation
        public final String toString() {
            return Messages.lookupMessage("GROUP_FORMATION_CHAIN");
        }

        private ChainFormation() {
        }

        protected final Object readResolve() throws ObjectStreamException {
            return GroupFormation.CHAIN;
        }
    }

    public static final class CustomFormation extends GroupFormation {
        private static final long serialVersionUID = 1;
        private static final Point[] EMPTY = new Point[0];
        /**
         * Slot i of this array is the offset of the i-th ped. Groups hold references to these
         * Point objects, not copies.
         */
        private Point[] points = EMPTY;
        private String label = Messages.lookupMessage("GROUP_FORMATION_CUSTOM");

        public final void setShape(PedConfiguration conf, ShapePolyLine line) {
            // The instanceof test fails only for null, so this rejects null and curves. Only
            // polyline vertices become slots.
            if (!(line instanceof ShapePolyLine) || ((Object) line instanceof ShapeCurve)) {
                throw new IllegalArgumentException(Messages.lookupMessage("GROUP_FORMATION_ERROR_INVALID_SHAPE"));
            }
            this.points = new Point[line.getNPoints()];
            this.label = Messages.formatMessage("GROUP_FORMATION_CUSTOM_", line.getName());
            for (int i = 0; i < line.getNPoints(); i++) {
                // Vertex offsets are converted from shape units into the configuration's length
                // units.
                this.points[i] = new Point(conf.convertLength(line.getPointDx(i)), conf.convertLength(line.getPointDy(i)));
            }
        }

        @Override // com.miremex.libraries.pedestrian6.GroupFormation
        final void placePed(Group g, Ped ped) {
            // The next free slot is the current offset count. This relies on offsets holding
            // exactly the peds placed so far.
            int idx = g.offsets.size();
            checkCapacity(idx + 1);
            g.offsets.put(ped, this.points[idx]);
        }

        @Override // com.miremex.libraries.pedestrian6.GroupFormation
        final void layoutAll(Group g) {
            // Throws if the group has more peds than the shape has vertices. Nothing is written
            // before the check fails.
            checkCapacity(g.members.size());
            for (int i = 0; i < g.members.size(); i++) {
                g.offsets.put(g.members.get(i), this.points[i]);
            }
        }

        private void checkCapacity(int n) {
            if (this.points.length < n) {
                throw new RuntimeException(Messages.lookupMessage("GROUP_FORMATION_ERROR_TOO_MANY_PEDS"));
            }
        }

        @Override // com.miremex.libraries.pedestrian6.GroupFormation
        final void removePed(Group g, Ped ped, int idx) {
            g.offsets.remove(ped);
            // Peds after the removed one each move up one slot. Expects ped already removed from
            // g.members.
            for (int i = idx; i < g.members.size(); i++) {
                g.offsets.put(g.members.get(i), this.points[i]);
            }
        }

        @Override // com.miremex.libraries.pedestrian6.GroupFormation
        public final String toString() {
            return this.label;
        }
    }
}
