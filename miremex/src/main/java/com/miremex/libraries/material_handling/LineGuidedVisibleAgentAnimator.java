/*
 * Draws small ovals marking the agents that one agent's line-guided vision currently tracks, one
 * oval per active vision entry whose usesRoute() matches the flag given at construction. show()
 * creates the oval list and fills it right away, update() refreshes it on each call while it
 * exists, and hide() drops it. setGroup moves any existing ovals from the old shape group to the
 * new one. Ovals are pooled: surplus ones are hidden rather than removed.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.Position;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.libraries.modules.core.Animator;
import com.miremex.libraries.modules.core.FilteredIterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class LineGuidedVisibleAgentAnimator implements Animator {
    @MireMexCustomSerialization
    private transient final MHLSettings settings;
    @MireMexCustomSerialization
    private transient final Agent agent;
    @MireMexCustomSerialization
    private transient ShapeGroup group;
    private List<ShapeOval> ovals;
    // only vision entries whose usesRoute() matches this value are drawn
    private boolean requiredState;
    private static final long serialVersionUID = 1L;

    LineGuidedVisibleAgentAnimator(MHLSettings settings, Agent agent, boolean isFreeOvals) {
        this.settings = settings;
        this.agent = agent;
        this.requiredState = isFreeOvals;
    }

    Agent getAgent() {
        return agent;
    }

    @Override
    public void setGroup(final ShapeGroup group) {
        // Setting the same group again does nothing, so the ovals are not removed and re-added.
        if (this.group == group) return;
        if (this.group != null && ovals != null) {
            ovals.forEach(v -> this.group.remove(v));
        }
        this.group = group;
        if (this.group != null && ovals != null) {
            ovals.forEach(v -> group.add(v));
        }
    }

    @Override
    public void update() {
        // Nothing is drawn until show() has created the list, and hide() sets it back to null.
        if (ovals == null) return;
        refreshAgent(agent, true);
    }

    private void refreshAgent(final Agent target, final boolean updateVisual) {
        AgentBinding binding = AgentBinding.of(target);
        // If the agent has no binding, or its movement data is not LineGuidedMotion, the ovals
        // keep their previous state.
        if (binding == null) return;
        MovementData data = binding.getMovementData();
        if (data instanceof LineGuidedMotion) {
            updateOvals((LineGuidedMotion) data, updateVisual);
        }
    }

    private void updateOvals(final LineGuidedMotion motion, final boolean updateGroup) {
        Iterator<LineGuidedVisionProcessor.VisionEntry> it = new FilteredIterator<>(
                motion.getVisionInfo().activeEntries(), v -> v.usesRoute() == requiredState);
        int cnt = 0;
        while (it.hasNext()) {
            LineGuidedVisionProcessor.VisionEntry blip = it.next();
            Position pos = blip.getAgent().getPosition();
            boolean good = !blip.isReached();
            boolean bad = blip.isStopped();
            // The pool grows only when the count reaches its size. For example, with 3 ovals and 5
            // matching entries, two new ovals are made; with 2 matching entries, the third oval is
            // hidden by the loop below.
            if (cnt == ovals.size()) {
                ShapeOval o = new ShapeOval();
                o.setRadius(2);
                o.setLineWidth(1);
                o.setLineColor(ColorConstants.red);
                ovals.add(o);
                // During show(), updateGroup is false because show() adds the whole list to the
                // group afterwards, so adding here as well would add new ovals twice.
                if (updateGroup && group != null) {
                    group.add(o);
                }
            }
            ShapeOval o = ovals.get(cnt);
            o.setVisible(true);
            // The outline shows whether the seen agent is still ahead of the stopping distance, and the
            // fill marks a stopped agent.
            o.setLineColor(good ? ColorConstants.lime : ColorConstants.red);
            o.setFillColor(bad ? ColorConstants.red : null);
            o.setPos(pos);
            cnt++;
        }
        for (int i = cnt; i < ovals.size(); i++) {
            ovals.get(i).setVisible(false);
        }
    }

    void show() {
        if (ovals != null) return;
        ovals = new ArrayList<>();
        // populate immediately
        refreshAgent(agent, false);
        if (group != null) {
            ovals.forEach(v -> group.add(v));
        }
    }

    void hide() {
        if (ovals == null) return;
        // The ovals are removed from the group before the list is dropped, so the group keeps no
        // shapes this animator no longer tracks.
        if (group != null) {
            ovals.forEach(v -> group.remove(v));
        }
        ovals = null;
    }

    void detach() {
        hide();
    }
}
