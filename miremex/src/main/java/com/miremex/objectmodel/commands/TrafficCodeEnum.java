/*
 * Decides how the lanes of one road end connect to the lanes of another at a junction. getType
 * chooses the kind of move from the two ends' positions in the junction's list and their
 * directions, and getPairs turns it into (source lane, target lane) index pairs, using the
 * source's forward lanes and the target's backward lanes.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.objectmodel.support.RoadEnd;
import com.miremex.ui.CommandGeometry;
import com.miremex.util.MutablePair;

import java.util.ArrayList;
import java.util.List;

public enum TrafficCodeEnum {
    /**
     * A U-turn uses the same lane pairs as a left turn.
     */
    U_TURN {
        @Override
        protected void addForwardPairs(int srcLanesCount, int trgLanesCount, List<MutablePair<Integer, Integer>> list) {
            LEFT_TURN.addForwardPairs(srcLanesCount, trgLanesCount, list);
        }
    },
    RIGHT_TURN {
        @Override
        protected void addForwardPairs(int srcLanesCount, int trgLanesCount, List<MutablePair<Integer, Integer>> list) {
            // Only the first lane on each side is joined; with no lanes on either side no pair is
            // made.
            if (srcLanesCount > 0 && trgLanesCount > 0) {
                addPair(list, 0, 0);
            }
        }
    },
    LEFT_TURN {
        @Override
        protected void addForwardPairs(int srcLanesCount, int trgLanesCount, List<MutablePair<Integer, Integer>> list) {
            // The last source lane feeds every target lane. Example: 3 source and 2 target lanes
            // give (2,0) and (2,1).
            if (srcLanesCount > 0 && trgLanesCount > 0) {
                for (int i = 0; i < trgLanesCount; i++) {
                    addPair(list, srcLanesCount - 1, i);
                }
            }
        }
    },
    DIRECT {
        @Override
        protected void addForwardPairs(int srcLanesCount, int trgLanesCount, List<MutablePair<Integer, Integer>> list) {
            // Lanes are joined index to index up to the smaller count: 3 source and 2 target lanes
            // give (0,0) and (1,1).
            for (int i = 0; i < srcLanesCount; i++) {
                if (i < trgLanesCount) {
                    addPair(list, i, i);
                }
            }
        }
    };

    public static TrafficCodeEnum getType(List<RoadEnd> roadEnds, int i1, int i2) {
        int roadsCount = roadEnds.size();
        RoadEnd roadEnd1 = roadEnds.get(i1);
        RoadEnd roadEnd2 = roadEnds.get(i2);
        double angle = CommandGeometry.normalizeAngle(roadEnd1.getDirection().getAngle(roadEnd2.getDirection()));
        // Which side counts as right or left depends on the source road only.
        boolean rightDirection = RoadUtilities.isRightDirection(roadEnd1.getElement());

        // Checks run in order: the same end, then two ends or directions less than 30 off 180,
        // then cyclic neighbours; anything else is direct.
        if (i1 == i2) {
            return U_TURN;
        } else if (roadsCount == 2 || Math.abs(angle - 180) < 30) {
            return DIRECT;
        } else if ((i2 + roadsCount - i1) % roadsCount == 1) {
            return rightDirection ? RIGHT_TURN : LEFT_TURN;
        } else if ((i1 + roadsCount - i2) % roadsCount == 1) {
            return rightDirection ? LEFT_TURN : RIGHT_TURN;
        }

        return DIRECT;
    }

    protected abstract void addForwardPairs(int srcLanesCount, int trgLanesCount, List<MutablePair<Integer, Integer>> list);

    private static void addPair(List<MutablePair<Integer, Integer>> list, Integer i1, Integer i2) {
        list.add(new MutablePair(i1, i2));
    }

    public List<MutablePair<Integer, Integer>> getPairs(RoadEnd src, RoadEnd trg) {
        return getPairs(src.getForwardLanesCount(), trg.getBackwardLanesCount());
    }

    public List<MutablePair<Integer, Integer>> getPairs(int src, int trg) {
        List<MutablePair<Integer, Integer>> list = new ArrayList<>();
        addForwardPairs(src, trg, list);
        return list;
    }
}
