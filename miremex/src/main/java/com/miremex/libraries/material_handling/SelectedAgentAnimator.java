/*
 * Draws debug overlays for the agent passed to the constructor: a dotted red line to its
 * free-space target, a text label with transporter and collision state, its route data, red solid
 * and dotted bounds, magenta route bounds with a second visible-agent animator, and optional
 * kinematic geometry. Each update() call recomputes every source and reuses, creates or removes
 * the matching overlay, recreating it when the source object changes by identity. All overlays
 * read from the constructor agent; selectedAgent only decides whose shape group holds this
 * animator. setGroup moves the owned shapes between groups, and release() tears everything down.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.Point;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.routing.IMovement;
import com.miremex.engine.routing.PlainMovement;
import com.miremex.engine.routing.RouteData;
import com.miremex.libraries.modules.core.Animator;
import com.miremex.libraries.modules.core.AnimatorGroup;
import com.miremex.libraries.modules.core.AnimatorShapeGroups;
import com.miremex.libraries.modules.core.IIntersectableShape;
import com.miremex.libraries.modules.core.RouteDataAnimator;

import java.awt.Font;
import java.util.stream.Collectors;

/**
 * Most overlay state is transient and marked for custom serialization; routeAnimator is the only
 * field without either.
 */
class SelectedAgentAnimator implements Animator {
    private static final long SERIALIZATION_VERSION = 1L;

    private static final boolean KINEMATIC_ENABLED = true;
    private static final boolean ROUTE_DATA_ENABLED = true;
    private static final boolean AGENT_BOUNDS_ENABLED = true;
    private static final boolean DOTTED_BOUNDS_ENABLED = true;
    private static final boolean MAGENTA_BOUNDS_ENABLED = true;

    /**
     * Read on every update for showKinematicGeometry and for the MHL context used to build the
     * label.
     */
    @MireMexCustomSerialization
    private final transient MHLSettings settings;
    @MireMexCustomSerialization
    private final transient Agent agent;

    /**
     * Compared by identity in setSelectedAgent, so registration changes only when a different
     * instance is passed.
     */
    @MireMexCustomSerialization
    private transient Agent selectedAgent;

    /**
     * May be null; routeLine and label are still created then, but they are added to a group only
     * once setGroup supplies one.
     */
    @MireMexCustomSerialization
    private transient ShapeGroup group;

    /**
     * Exists only while getFreeSpaceTarget returns a point, and is recreated after it goes away.
     */
    @MireMexCustomSerialization
    private transient ShapeLine routeLine;

    @MireMexCustomSerialization
    private transient ShapeText label;

    @MireMexCustomSerialization
    private transient KinematicGeometryAnimator kinematicAnimator;

    @MireMexCustomSerialization
    private transient BoundingShapeAnimator routeBoundsAnimator;

    @MireMexCustomSerialization
    private transient BoundingShapeAnimator dottedBoundsAnimator;

    @MireMexCustomSerialization
    private transient LineGuidedVisibleAgentAnimator visibleAnimator;

    /**
     * Unlike the other bounds, updateMagentaBounds places this in the shape group of the
     * route-space agent rather than in the group field.
     */
    @MireMexCustomSerialization
    private transient BoundingShapeAnimator magentaBoundsAnimator;

    /**
     * Created and cleared together with magentaBoundsAnimator in updateMagentaBounds, which relies
     * on both being non-null at the same time.
     */
    @MireMexCustomSerialization
    private transient LineGuidedVisibleAgentAnimator magentaVisibleAnimator;

    /**
     * Replaced only when the current RouteData instance differs from the one it was built for.
     */
    private RouteDataAnimator routeAnimator;

    //region Construction

    SelectedAgentAnimator(MHLSettings settings, Agent agent) {
        this.settings = settings;
        this.agent = agent;

        // Built once and kept; update() either drives it or disposes it depending on the settings
        // flag.
        this.kinematicAnimator = new KinematicGeometryAnimator(settings, agent);

        // Shown immediately, so it exists before any group is assigned; the magenta copy is built
        // with true in this argument.
        this.visibleAnimator = new LineGuidedVisibleAgentAnimator(settings, agent, false);
        this.visibleAnimator.show();
    }

    //endregion

    //region Properties

    void setSelectedAgent(Agent agent) {
        // An identity match returns early, so calling this again with the same agent cannot
        // register this animator twice.
        if (selectedAgent == agent) {
            return;
        }

        // The old registration is removed only when a group has already been assigned.
        if (selectedAgent != null && group != null) {
            var shapeGroup = AnimatorShapeGroups.getShapeGroup(selectedAgent);
            shapeGroup.removeAnimator(this);
        }

        selectedAgent = agent;

        if (selectedAgent != null) {
            var shapeGroup = AnimatorShapeGroups.getShapeGroup(agent);
            shapeGroup.addAnimator(this);
        }
    }

    /**
     * Child animators are given the group before the identity check below, so they receive it even
     * when the group is unchanged.
     */
    public void setGroup(ShapeGroup group) {

        kinematicAnimator.setGroup(group);
        visibleAnimator.setGroup(group);

        if (routeBoundsAnimator != null) {
            routeBoundsAnimator.setGroup(group);
        }

        if (dottedBoundsAnimator != null) {
            dottedBoundsAnimator.setGroup(group);
        }

        // Magenta bounds also move to the passed group, replacing the route-space group chosen in
        // updateMagentaBounds; magentaVisibleAnimator is not moved here.
        if (magentaBoundsAnimator != null) {
            magentaBoundsAnimator.setGroup(group);
        }

        // Below this point routeLine and label are moved from the old group to the new one, and
        // only if they currently exist.
        if (this.group == group) {
            return;
        }

        //remove from old
        if (this.group != null && routeLine != null) {
            this.group.remove(routeLine);
        }

        if(this.group != null && label != null) {
            this.group.remove(label);
        }

        this.group = group;

        //add to new
        if (this.group != null && routeLine != null) {
            this.group.add(routeLine);
        }

        if(this.group != null && label != null) {
            this.group.add(label);
        }
    }

    //endregion

    //region Animation

    @Override
    public void update() {
        // The route line, label and route animator come first, then the three bounds overlays,
        // then the always-present visible animator and the kinematic geometry.
        updateRouteLine();
        updateLabel();
        updateRouteAnimator();

        updateAgentBounds();
        updateDottedBounds();
        updateMagentaBounds();

        visibleAnimator.update();

        // With the setting off, the kinematic animator is disposed on every update; turning the
        // setting back on resumes update() on the same instance.
        if (settings.showKinematicGeometry) {
            kinematicAnimator.update();
        } else {
            kinematicAnimator.dispose();
        }
    }

    void release() {
        // Unregisters this animator from the selected agent's shape group before the owned shapes
        // are removed.
        setSelectedAgent(null);

        if(this.group != null && this.routeLine != null) {
            this.group.remove(this.routeLine);
        }

        if(this.group != null && this.label != null) {
            this.group.remove(this.label);
        }

        // The kinematic animator is reinitialized rather than nulled, because update() and
        // setGroup still call it without a null check.
        this.kinematicAnimator.initialize();

        visibleAnimator.detach();

        if(routeAnimator != null)
        {
            routeAnimator.hide();
            routeAnimator = null;
        }

        if (routeBoundsAnimator != null) {
            routeBoundsAnimator.removeShapes();
            routeBoundsAnimator = null;
        }

        if (dottedBoundsAnimator != null) {
            dottedBoundsAnimator.removeShapes();
            dottedBoundsAnimator = null;
        }

        if (magentaVisibleAnimator != null) {
            magentaVisibleAnimator.detach();
            magentaVisibleAnimator = null;
        }

        if (magentaBoundsAnimator != null) {
            magentaBoundsAnimator.removeShapes();
            magentaBoundsAnimator = null;
        }
    }

    //endregion

    //region Route line

    private void updateRouteLine() {
        // A null target means there is no free-space PlainMovement, so an existing line is taken
        // down.
        Point targetPoint = getFreeSpaceTarget();

        if(targetPoint == null) {

            // The line is dropped only if it can be removed from a group; with no group it stays
            // allocated and is reused.
            if(group != null && routeLine != null) {
                group.remove(routeLine);
                routeLine = null;
            }

            return;
        }

        // Created lazily on the first target and added right away when a group exists; otherwise
        // setGroup adds it later.
        if(routeLine == null) {
            routeLine = new ShapeLine();
            routeLine.setColor(ColorConstants.RED);
            routeLine.setLineStyle(LineStyle.LINE_STYLE_DOTTED);

            if(group != null) {
                group.add(routeLine);
            }
        }

        Point xyz = agent.getXYZ();

        // The line starts at the agent's current position and ends at the target's x and y; the
        // target's z is not used.
        routeLine.setPos(xyz);
        routeLine.setEndX(targetPoint.x);
        routeLine.setEndY(targetPoint.y);
    }

    /**
     * Returns a target only if the agent has a TransporterExtension, a FREE_SPACE_SEND_TO command
     * is present, and that command's movement is a PlainMovement; in every other case it returns
     * null.
     */
    private Point getFreeSpaceTarget() {
        TransporterExtension tr = agent.tryExt(TransporterExtension.class);
        if (tr == null) {
            return null;
        }

        MovementCommand command = (MovementCommand) AgentCommands.of(agent).getCommand(ICommand.CommandType.FREE_SPACE_SEND_TO);
        if (command == null) {
            return null;
        }

        IMovement movement = command.getMovement();
        if (movement instanceof PlainMovement) {
            PlainMovement dpm = (PlainMovement) movement;

            return dpm.getTarget();
        }

        return null;
    }

    //endregion

    //region Label

    private void updateLabel() {
        String labelText = getLabelText();

        // The label follows the same lifecycle as the route line: it is removed when there is no
        // text and recreated when text comes back.
        if(labelText == null) {
            if(group != null && label != null) {
                group.remove(label);
                label = null;
            }

            return;
        }

        if(label == null) {
            label = new ShapeText();
            label.setAlignment(TextAlignment.ALIGNMENT_CENTER);
            // Style 0 is Font.PLAIN; size 3 keeps the text in scale with the model units.
            label.setFont(new Font("Arial", 0, 3));

            if(group != null)
                group.add(label);
        }

        Point xyz = agent.getXYZ();

        // Centered 5 units above the agent, so an agent at (10, 20) gets its label at (10, 25).
        label.setPos(xyz.x, xyz.y + 5);
        label.setText(labelText);
    }

    /**
     * Text exists only while the agent's binding carries LineGuidedMotion, so free-space agents
     * show no label.
     */
    private String getLabelText() {
        AgentBinding binding = AgentBinding.of(agent);
        if(binding == null) {
            return null;
        }

        if(binding.getMovementData() instanceof LineGuidedMotion) {
            return buildLabelText((LineGuidedMotion) binding.getMovementData());
        }

        return null;
    }

    /**
     * Produces, for example, "{agent=A, state=S, collision=BLOCKED}" followed by a "BlockedBy:"
     * line. The transporter state is read from the motion's agent, while the collision data comes
     * from the constructor agent.
     */
    private String buildLabelText(LineGuidedMotion motion) {
        TransporterState state = TransporterExtension.ext(motion.getAgent()).getState();

        //collision state
        MHLContext context = settings.getMhlContext();
        LineGuidedTrafficCollisionController.CollisionStatus conflictState = context.getConflictState(agent);

        StringBuilder sb = new StringBuilder();
        sb.append("{agent=").append(agent);
        sb.append(", state=").append(state);
        sb.append(", collision=").append(conflictState).append("}");

        //agents this one is blocked by
        if (conflictState == LineGuidedTrafficCollisionController.CollisionStatus.BLOCKED) {
            // The blockers' toString values are joined as "[a, b]" for two blockers, or "[]" when
            // the list is empty.
            String blockedBy = context
                    .getBlockingAgents(agent)
                    .stream()
                    .map(blocker -> blocker.toString())
                    .collect(Collectors.joining(", ", "[", "]"));

            sb.append("\nBlockedBy: ").append(blockedBy);
        }

        return sb.toString();
    }

    //endregion

    //region Route data animator

    private void updateRouteAnimator() {
        // Compares by identity, so a new RouteData instance forces a hide and rebuild even if its
        // content matches.
        RouteData currentRouteData = getCurrentRouteData();

        if(routeAnimator != null && routeAnimator.getRouteData() == currentRouteData) {
            return;
        }

        if(routeAnimator != null) {
            routeAnimator.hide();
            routeAnimator = null;
        }

        if(currentRouteData != null) {
            routeAnimator = new RouteDataAnimator(currentRouteData);
            routeAnimator.show();
        }
    }

    /**
     * The navigation type picks which command is read: LINE_GUIDED_SEND_TO for path-guided,
     * FREE_SPACE_SEND_TO for free-space. Any other type, or a missing command, gives null.
     */
    private RouteData getCurrentRouteData() {
        TransporterExtension tr = agent.tryExt(TransporterExtension.class);
        if (tr == null) {
            return null;
        }

        if (tr.getNavigationType() == TransporterNavigationType.PATH_GUIDED_NAVIGATION) {
            LineGuidedCommand lineGuidedCommand = (LineGuidedCommand) AgentCommands.of(agent).getCommand(ICommand.CommandType.LINE_GUIDED_SEND_TO);
            return (lineGuidedCommand == null) ? null : lineGuidedCommand.getRoute().getRouteData();
        }

        else if (tr.getNavigationType() == TransporterNavigationType.FREE_SPACE_NAVIGATION) {
            MovementCommand movementCommand = (MovementCommand) AgentCommands.of(agent).getCommand(ICommand.CommandType.FREE_SPACE_SEND_TO);
            return (movementCommand == null) ? null : movementCommand.getRoute().getRouteData();
        }

        else {
            return null;
        }
    }

    //endregion

    //region Agent bounds

    private void updateAgentBounds() {
        // The same reuse rule applies to all three bounds overlays: the same shape instance is
        // only updated, while a different or null shape removes the old animator before any new
        // one is built.
        IIntersectableShape shape = getAgentShape();

        if (routeBoundsAnimator != null) {
            if (routeBoundsAnimator.getShape() == shape) {
                routeBoundsAnimator.update();
                return;
            }

            routeBoundsAnimator.removeShapes();
            routeBoundsAnimator = null;
        }

        if (shape != null) {
            routeBoundsAnimator = new BoundingShapeAnimator(shape)
                    .setLineColor(ColorConstants.red)
                    .setLineStyle(LineStyle.LINE_STYLE_SOLID);

            // This uses the current group field, which may still be null; setGroup later forwards
            // the real group.
            routeBoundsAnimator.setGroup(group);
            routeBoundsAnimator.createShapes();
            routeBoundsAnimator.update();
        }
    }

    /**
     * Returns null, which hides the solid bounds, when the transporter ignores collisions or the
     * agent has no binding.
     */
    private IIntersectableShape getAgentShape() {
        TransporterExtension transporterExtension = TransporterExtension.tryExt(agent);
        if (transporterExtension != null && transporterExtension.isCollisionsIgnored()) {
            return null;
        }

        AgentBinding state = AgentBinding.of(agent);
        if (state == null) {
            return null;
        }

        return state.getShape();
    }

    //endregion

    //region Dotted Bounds

    private void updateDottedBounds() {
        IIntersectableShape shape = getDottedShape();

        if (dottedBoundsAnimator != null) {
            if (dottedBoundsAnimator.getShape() == shape) {
                dottedBoundsAnimator.update();
                return;
            }

            dottedBoundsAnimator.removeShapes();
            dottedBoundsAnimator = null;
        }

        if (shape != null) {
            dottedBoundsAnimator = new BoundingShapeAnimator(shape)
                    .setLineColor(ColorConstants.red)
                    .setLineStyle(LineStyle.LINE_STYLE_DOTTED);

            dottedBoundsAnimator.setGroup(group);
            dottedBoundsAnimator.createShapes();
            dottedBoundsAnimator.update();
        }
    }

    /**
     * Returns the base shape of the line-guided vision info under the same collisions-ignored and
     * binding checks as getAgentShape.
     */
    private IIntersectableShape getDottedShape() {
        TransporterExtension transporterExtension = TransporterExtension.tryExt(agent);
        if (transporterExtension != null && transporterExtension.isCollisionsIgnored()) {
            return null;
        }

        AgentBinding binding = AgentBinding.of(agent);
        if (binding == null) {
            return null;
        }

        if (binding.getMovementData() instanceof LineGuidedMotion) {
            LineGuidedMotion motion = (LineGuidedMotion) binding.getMovementData();
            return motion.getVisionInfo().getBaseShape();
        }

        return null;
    }

    //endregion

    //region Magenta Bounds

    private void updateMagentaBounds() {
        IIntersectableShape shape = getMagentaShape();

        if (magentaBoundsAnimator != null) {
            if (magentaBoundsAnimator.getShape() == shape) {
                // The visible companion is refreshed together with the bounds, because both were
                // created for the same shape.
                magentaVisibleAnimator.update();
                magentaBoundsAnimator.update();
                return;
            }

            magentaBoundsAnimator.removeShapes();
            magentaBoundsAnimator = null;

            // On a shape change the companion is hidden here, whereas release() detaches it.
            magentaVisibleAnimator.hide();
            magentaVisibleAnimator = null;
        }

        if (shape != null) {
            // This local variable shadows the group field, so both magenta overlays go into the
            // route-space agent's shape group.
            AnimatorGroup group = AnimatorShapeGroups.getShapeGroup(getGroupAgent());

            magentaBoundsAnimator = new BoundingShapeAnimator(shape)
                    .setLineColor(ColorConstants.magenta)
                    .setLineStyle(LineStyle.LINE_STYLE_DOTTED);

            magentaBoundsAnimator.setGroup(group);
            magentaBoundsAnimator.createShapes();
            magentaBoundsAnimator.update();

            // This companion uses true as its last argument, unlike the primary visible animator,
            // and is shown and updated as soon as it is built.
            magentaVisibleAnimator = new LineGuidedVisibleAgentAnimator(settings, agent, true);
            magentaVisibleAnimator.setGroup(group);
            magentaVisibleAnimator.show();
            magentaVisibleAnimator.update();
        }
    }

    /**
     * Unlike the red bounds, this shape has no collisions-ignored check; it is the route shape of
     * the line-guided vision info.
     */
    private IIntersectableShape getMagentaShape() {
        AgentBinding binding = AgentBinding.of(agent);
        if (binding == null) {
            return null;
        }

        if (binding.getMovementData() instanceof LineGuidedMotion) {
            LineGuidedMotion motion = (LineGuidedMotion) binding.getMovementData();
            return motion.getVisionInfo().getRouteShape();
        }

        return null;
    }

    /**
     * Supplies the route-space agent whose shape group hosts the magenta overlays; it is null
     * without a binding or without LineGuidedMotion.
     */
    private Agent getGroupAgent() {
        AgentBinding binding = AgentBinding.of(agent);
        if (binding == null) {
            return null;
        }

        if (binding.getMovementData() instanceof LineGuidedMotion) {
            LineGuidedMotion motion = (LineGuidedMotion) binding.getMovementData();
            return motion.getVisionInfo().getRouteSpace();
        }

        return null;
    }

    //endregion
}
