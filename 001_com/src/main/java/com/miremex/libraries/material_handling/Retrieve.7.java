package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.libraries.modules.rack_system_module.RackBayQueue;
import com.miremex.libraries.modules.rack_system_module.RackItemExtension;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.MoveTo;
import com.miremex.libraries.processmodeling.RackStore;
import com.miremex.libraries.processmodeling.Release;
import com.miremex.libraries.processmodeling.ResourcePool;
import com.miremex.libraries.processmodeling.ResourceType;
import com.miremex.libraries.processmodeling.ResourceUnitExtension;
import com.miremex.libraries.processmodeling.Seize;

import java.awt.Font;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Retrieve<T extends Agent> extends MHLBlock_xjal {

    public RackResourceType resourceType;

    public static final RackResourceType RESOURCE_PML = RackResourceType.RESOURCE_PML;

    public static final RackResourceType RESOURCE_TRANSPORTER = RackResourceType.RESOURCE_TRANSPORTER;

    private boolean resourceChoiceDone;

    private boolean transporterChoiceDone;

    /**
     * Keyed by agent and iterated in insertion order. remove() also treats a remaining entry as a
     * sign that the agent is still being delivered.
     */
    private LinkedHashMap<T, AgentState> agentStates = new LinkedHashMap<>();

    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(Retrieve.class);

    public Release<T> release;
    public MoveTo<T> moveToDest;
    public SeizeTransporter<T> seizeTrans;
    public MoveByTransporter<T> moveToDestT;
    public Seize<T> seize;
    public RackBayQueue rackBayQueue;
    public Delay<T> WA_1;

    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoSize_Font = new Font("SansSerif", 0, 10);
    /**
     * The out and in labels share the size label's Font instance, so all three counters render
     * identically.
     */
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoOut_Font = Retrieve._iconInfoSize_Font;
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoIn_Font = Retrieve._iconInfoSize_Font;

    protected ShapeText iconInfoSize;
    protected ShapeText iconInfoOut;
    protected ShapeText iconInfoIn;
    protected ShapeGroup iconInfo;
    protected ShapeRectangle rectangle;
    protected ShapeRectangle iconBarActive;
    protected ShapeLine line;
    protected ShapeLine line1;
    protected ShapeLine line2;
    protected ShapeRectangle rectangle1;
    protected ShapeRectangle rectangle2;
    protected ShapePolyLine polyline3;
    protected ShapePolyLine polyline4;
    protected ShapePolyLine iconInfoButton;
    protected ShapeLine iconInfoButtonLine;
    protected Level level;

    private Level[] levels;

    public FlowchartMappedPort in = new FlowchartMappedPort(this);
    public FlowchartMappedPort out = new FlowchartMappedPort(this);

    /**
     * Each constructor sets type together with the only fields that kind uses, and all other
     * fields stay null. DEST_NODE_XYZ is the one kind that carries both a node and a point.
     */
    private static class Destination implements Serializable {
        private DestinationType type;
        private INode node;
        private Attractor attractor;
        private ResourcePool resourcePool;
        private Agent agent;
        private Point point;
        Destination(INode node) {
            this.node = node;
            this.type = DestinationType.DEST_NODE;
        }
        Destination(Attractor attractor) {
            this.attractor = attractor;
            this.type = DestinationType.DEST_ATTRACTOR;
        }
        Destination(ResourcePool resourcePool) {
            this.resourcePool = resourcePool;
            this.type = DestinationType.DEST_RESOURCE;
        }
        Destination(Agent agent) {
            this.agent = agent;
            this.type = DestinationType.DEST_AGENT;
        }
        Destination(Point point) {
            this.point = point;
            this.type = DestinationType.DEST_XYZ;
        }
        Destination(INode node, Point point) {
            this.node = node;
            this.point = point;
            this.type = DestinationType.DEST_NODE_XYZ;
        }
    }


    /**
     * This returns the position saved when the agent was suspended during the PML move.
     */
    private Position positionOf(Agent agent) { return getAgentState((T)agent).retrievedPosition; }


    @Override
    public Agent remove(Agent agent) {
        // Each inner block is asked in turn and the || stops at the first one that held the agent.
        // Agents found here are still waiting or queued, so only the seized-resource link and the
        // state entry are cleared.
        if (this.seizeTrans.remove(agent) != null || this.seize.remove(agent) != null
                || this.rackBayQueue.remove(agent) != null || this.WA_1.remove(agent) != null) {
            RackItemExtension ext = (RackItemExtension) agent.tryExt(RackItemExtension.class);
            if (ext != null) {
                ext.setSeizedResource(null);
            }
            this.agentStates.remove(agent);
            return agent;
        } else if (this.moveToDest.remove(agent) != null) {
            AgentState state = this.getAgentState((T)agent);
            if (state != null) {
                agent.removeExt_xjal(agent.tryExt(RackItemExtension.class));
                // This removes by value, which drops the first entry whose state is this same
                // object.
                this.agentStates.values().remove(state);
            }
            this.release.releaseUnitsOf(agent);
            return agent;
        } else {
            // The agent is in none of the inner blocks above. Removal is refused while its rack
            // removal is still running or while it still has a state entry here. Only then is
            // moving by transporter tried.
            RackItemExtension ext = RackItemExtension.ext(agent);
            if (ext.isInsideRemoveInternal()) {
                MHLLogger.warning(Store.class, Messages.MaterialHandlingWarningKey.CANNOT_REMOVE_RACK_ITEM_RETRIEVAL_NOT_FINISHED.text(), agent);
                return null;
            } else if (this.agentStates.containsKey(agent)) {
                MHLLogger.warning(RackStore.class, Messages.ErrorMessage.CANNOT_REMOVE_AGENT_BEING_DELIVERED.getText(), agent);
                return null;
            } else {
                // This returns null when the transporter stage does not hold the agent either.
                return this.moveToDestT.remove(agent) != null ? agent : null;
            }
        }
    }


    @MireMexInternalAPI
    public Agent suspend(Agent agent) {
        // The rack bay queue is tried first for every resource type, so a queued agent is
        // suspended there before the resource stages are checked.
        Agent suspendedAgent = this.rackBayQueue.suspend(agent);
        if (suspendedAgent != null) {
            return suspendedAgent;
        } else {
            // Switching on a null enum throws NullPointerException before default is reached. The
            // default branch only covers constants not listed here.
            switch(this.resourceType) {
                case RESOURCE_PML:
                    suspendedAgent = this.seize.suspend(agent);
                    if (suspendedAgent != null) {
                        return suspendedAgent;
                    }

                    suspendedAgent = this.moveToDest.suspend(agent);
                    if (suspendedAgent != null) {
                        // The position is recorded at the moment of suspension so positionOf can
                        // return where the agent stopped mid-move.
                        getAgentState((T)agent).retrievedPosition = agent.getPosition();
                        return suspendedAgent;
                    }

                    MHLLogger.warning(RackStore.class, "Can't suspend agent PML=%s", agent);
                    return null;
                case RESOURCE_TRANSPORTER:
                    // With transporters, only agents still waiting for one can be suspended. Every
                    // other stage falls through to the warning.
                    suspendedAgent = this.seizeTrans.suspend(agent);
                    if (suspendedAgent != null) {
                        return suspendedAgent;
                    }

                    MHLLogger.warning(RackStore.class, "Can't suspend agent=%s", agent);
                    return null;
                default:
                    error(Messages.ErrorMessage.CANNOT_SUSPEND_AGENT_HAS_NO_RESOURCE.format(agent));
                    return null;
            }
        }
    }


    @MireMexInternalAPI
    public Agent resume(Agent agent) {
        Agent resumedAgent;

        // Resume checks the blocks in the same order as suspend, so an agent is resumed in the
        // block that suspended it.
        resumedAgent = this.rackBayQueue.resume(agent);
        if (resumedAgent != null) {
            return resumedAgent;
        } else {
            switch(this.resourceType) {
                case RESOURCE_PML:
                    resumedAgent = this.seize.resume(agent);
                    if (resumedAgent != null) {
                        return resumedAgent;
                    }

                    resumedAgent = this.moveToDest.resume(agent);
                    if (resumedAgent != null) {
                        // This requires a seized resource on the agent's rack extension. Resuming
                        // the move re-attaches that resource unit to the agent.
                        ResourceUnitExtension resourceExt = RackItemExtension.ext(resumedAgent).getSeizedResource()
                                .ext(ResourceUnitExtension.class);
                        resourceExt.setAttached(resumedAgent);
                        return resumedAgent;
                    }

                    MHLLogger.warning(RackStore.class, "Can't resume agent=%s", agent);
                    return null;
                case RESOURCE_TRANSPORTER:
                    resumedAgent = this.seizeTrans.resume(agent);
                    if (resumedAgent != null) {
                        return resumedAgent;
                    }

                    MHLLogger.warning(RackStore.class, "Can't resume agent=%s", agent);
                    return null;
                default:
                    error(Messages.ErrorMessage.CANNOT_RESUME_AGENT_HAS_NO_RESOURCE.format(agent));
                    return null;
            }
        }
    }


    public int nWaitingForResource() {
        // Only agents in the seize stage count as waiting. A null resource type yields 0 here
        // instead of throwing, because this uses comparisons, not a switch.
        if (this.resourceType == Retrieve.RESOURCE_TRANSPORTER) {
            return this.seizeTrans.size();
        } else {
            return this.resourceType == Retrieve.RESOURCE_PML ? this.seize.size() : 0;
        }
    }


    /**
     * Only the seize block that matches the resource type is recalculated.
     */
    public void recalculateResourceChoiceConditions(T agent) {
        switch(this.resourceType) {
            case RESOURCE_PML:
                this.seize.recalculateResourceChoiceConditions(agent);
                break;
            case RESOURCE_TRANSPORTER:
                this.seizeTrans.recalculateResourceChoiceConditions(agent);
                break;
            default:
                error(Messages.ErrorMessage.CANNOT_RECALCULATE_RESOURCE_CHOICE_CONDITION_NO_RESOURCE.getText());
        }

    }


    public void recalculateResourceChoiceConditions() {
        switch(this.resourceType) {
            case RESOURCE_PML:
                this.seize.recalculateResourceChoiceConditions();
                break;
            case RESOURCE_TRANSPORTER:
                this.seizeTrans.recalculateResourceChoiceConditions();
                break;
            default:
                error(Messages.ErrorMessage.CANNOT_RECALCULATE_RESOURCE_CHOICE_CONDITION_NO_RESOURCE.getText());
        }

    }

    /**
     * Priorities exist only on the PML seize block. A transporter type reports an error and
     * changes nothing.
     */
    public void recalculateAgentPriority(T agent) {
        switch(this.resourceType) {
            case RESOURCE_PML:
                this.seize.recalculateAgentPriority(agent);
                break;
            default:
                error(Messages.ErrorMessage.PRIORITY_RECALCULATION_AVAILBLE_ONLY_FOR_PML_RESOURCE.getText());
        }
    }

    public void recalculatePriorities() {
        switch(this.resourceType) {
            case RESOURCE_PML:
                this.seize.recalculatePriorities();
                break;
            default:
                error(Messages.ErrorMessage.PRIORITY_RECALCULATION_AVAILBLE_ONLY_FOR_PML_RESOURCE.getText());
        }
    }


    @Override
    public String toString() {
        // The waiting count comes from nWaitingForResource, so it is 0 for a null resource type.
        return this.getFullName() + ": Retrieve\n" + "  In:                  " + this.in.count() + "\n" + "  Out:                 " + this.out.count() + "\n" + "  Contains:            " + this.size() + "\n" + "  Number of waiting:   " + this.nWaitingForResource() + "\n";
    }

    // Speed of the seized resource, or the saved speed when no resource is seized
    private double speedOf(Agent agent) {
        // The seized resource's current speed is preferred. The saved speed is only a fallback for
        // when no resource is attached.
        RackItemExtension rackExt = RackItemExtension.ext(agent);
        Agent seizedResource = rackExt.getSeizedResource();
        if (seizedResource != null) {
            return seizedResource.getSpeed(MPS);
        } else {
            return rackExt.getSavedSpeed();
        }
    }

    // Returns the single moving resource unit (not a transporter) seized by the agent,
    // or null if there is none or more than one
    private Agent findMovingResourceUnit(Agent agent) {
        List units = agent.resourceUnits();
        Agent res = null;
        for (Agent unit : (List<Agent>) units) {
            ResourceUnitExtension unitExt = (ResourceUnitExtension) unit.tryExt(ResourceUnitExtension.class);
            if (unitExt != null) {
                ResourcePool pool = unitExt.resourcePool();
                if (pool != null && pool.type == ResourceType.RESOURCE_MOVING && !(unit instanceof ITransporter)) {
                    if (res == null) {
                        res = unit;
                        continue;
                    }
                    // A second matching unit makes the choice ambiguous, so no unit is returned.
                    return null;
                }
            }
        }
        return res;
    }

    /**
     * This returns null when the agent has no material item extension.
     */
    private Agent transporterOf(Agent agent) {
        MaterialItemExtension ext = MaterialItemExtension.tryExt(agent);
        return ext == null ? null : ext.getTransporter();
    }

    private double currentTime() {
        return time();
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return super.isPublicPresentationDefined();
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
        return super.isEmbeddedAgentPresentationVisible(agent);
    }

    /**
     * Point offsets are relative to the polyline's origin. With origin (5, -3) these give (5,-3),
     * (9,1) and (5,5), an arrowhead pointing right.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline3_pointsDX_xjal() {
        return new double[]{0.0, 4.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline3_pointsDY_xjal() {
        return new double[]{0.0, 4.0, 8.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline3_pointsDZ_xjal() {
        return new double[]{0.0, 0.0, 0.0};
    }

    /**
     * With origin (-4, -7) these give (-4,-7), (-1,-7), (-1,1) and (5,1).
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline4_pointsDX_xjal() {
        return new double[]{0.0, 3.0, 3.0, 9.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline4_pointsDY_xjal() {
        return new double[]{0.0, 0.0, 8.0, 8.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline4_pointsDZ_xjal() {
        return new double[]{0.0, 0.0, 0.0, 0.0};
    }

    /**
     * With origin (510, -405) these give the triangle (510,-405), (520,-395) and (520,-405).
     * iconInfoButtonLine draws its diagonal.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDX_xjal() {
        return new double[]{0.0, 10.0, 10.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDY_xjal() {
        return new double[]{0.0, 10.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDZ_xjal() {
        return new double[]{0.0, 0.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    private void addLevelElements() {
        // No elements are placed on this level. An empty array is passed.
        level.addAll(new LevelElement[0]);
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int shapeId, int index, double clickX, double clickY) {
        // Shape ids must match the ids passed from the shapes' onClick handlers: 6 from rectangle
        // and 16 from iconInfoButton. A true return consumes the click, and a break falls to the
        // final false.
        switch (shapeId) {
            // Clicking the counter group hides it.
            case 5:
                {
                    ShapeGroup iconInfo = this.iconInfo;
                    setCountersVisible(false);
                    break;
                }
            case 6:
                {
                    // A click on the block body is consumed without any other effect.
                    ShapeRectangle rectangle = this.rectangle;
                    return true;
                }
            case 16:
                {
                    // The info button toggles the counters
                    ShapePolyLine iconInfoButton = this.iconInfoButton;
                    if (!isCountersVisible()) {
                        setCountersVisible(true);
                        break;
                    }
                    setCountersVisible(false);
                    break;
                }
            // Unknown ids are handed to the superclass.
            default:
                return super.onShapeClick(shapeId, index, clickX, clickY);
        }
        return false;
    }

    @MireMexInternalCodegenAPI
    private void updateIconInfoSize(ShapeText text) {
        text.setX(20.0);
        // This runs on every update and moves the text from its constructed y of -15 up to -27,
        // above the 30-high body that starts at y -15.
        text.setY(-27.0);
        text.setText(size());
    }

    @MireMexInternalCodegenAPI
    private void updateIconInfoOut(ShapeText text) {
        text.setX(41.0);
        text.setY(0.0);
        text.setText(out.count());
    }

    @MireMexInternalCodegenAPI
    private void updateIconInfoIn(ShapeText text) {
        text.setX(-1.0);
        text.setY(0.0);
        text.setText(in.count());
    }

    @MireMexInternalCodegenAPI
    private void updateIconInfo(ShapeGroup group) {
        group.setVisible(isCountersVisible());
    }

    @MireMexInternalCodegenAPI
    private void updateRectangle(ShapeRectangle rectangle) {
        // The body colour depends only on whether any agent has ever entered, not on current
        // contents.
        rectangle.setFillColor(ConveyPresentationUtils.fillColorFor(in.count() > 0L));
    }

    @MireMexInternalCodegenAPI
    private void updateIconBarActive(ShapeRectangle rectangle) {
        // The active bar is redrawn each update from the block's fill state. 40 is the full width,
        // matching the body rectangle.
        rectangle.setWidth(ConveyPresentationUtils.widthFor(this, size() > 0, 40.0));
        rectangle.setFillColor(ConveyPresentationUtils.barFillColor);
    }

    @MireMexInternalCodegenAPI
    private void updateIconInfoButton(ShapePolyLine line) {
        line.setFillColor(ConveyPresentationUtils.buttonFillColor);
    }

    @MireMexInternalCodegenAPI
    private void updateIconInfoButtonLine(ShapeLine line) {
        line.setColor(ColorConstants.white);
    }

    @Override
    public Level[] getLevels() {
        return levels;
    }

    @MireMexInternalCodegenAPI
    private void createIconShapes() {
        // The update methods overwrite these constructed positions and texts. Each update method
        // runs before super.updateDynamicProperties, so its values are applied in the same update.
        iconInfoSize = new ShapeText(SHAPE_DRAW_2D, true, 20.0, -15.0, 0.0, 0.0, ColorConstants.blue, "0",
                _iconInfoSize_Font, ALIGNMENT_CENTER) {
            @Override
            public void updateDynamicProperties() {
                Retrieve.this.updateIconInfoSize(this);
                super.updateDynamicProperties();
            }
        };
        iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 30.0, 0.0, 0.0, 0.0, ColorConstants.blue, "0",
                _iconInfoOut_Font, ALIGNMENT_LEFT) {
            @Override
            public void updateDynamicProperties() {
                Retrieve.this.updateIconInfoOut(this);
                super.updateDynamicProperties();
            }
        };
        iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 10.0, 0.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoIn_Font,
                ALIGNMENT_RIGHT) {
            @Override
            public void updateDynamicProperties() {
                Retrieve.this.updateIconInfoIn(this);
                super.updateDynamicProperties();
            }
        };
        rectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, -25.0, -15.0, 0.0, 0.0, null, ColorConstants.purple, 40.0,
                30.0, 10.0, 1.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                Retrieve.this.updateRectangle(this);
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            public boolean onClick(double clickX, double clickY) {
                return Retrieve.this.onShapeClick(6, 0, clickX, clickY);
            }
        };
        iconBarActive = new ShapeRectangle(SHAPE_DRAW_2D, true, -25.0, -15.0, 0.0, 0.0, null, ColorConstants.purple,
                10.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                Retrieve.this.updateIconBarActive(this);
                super.updateDynamicProperties();
            }
        };
        line = new ShapeLine(SHAPE_DRAW_2D, true, -16.0, -2.0, 0.0, ColorConstants.white, 10.0, 0.0, 0.0, 2.0, 10.0,
                LINE_STYLE_SOLID);
        line1 = new ShapeLine(SHAPE_DRAW_2D, true, -16.0, 9.0, 0.0, ColorConstants.white, 10.0, 0.0, 0.0, 2.0, 10.0,
                LINE_STYLE_SOLID);
        line2 = new ShapeLine(SHAPE_DRAW_2D, true, -17.0, -11.0, 0.0, ColorConstants.white, 0.0, 22.0, 0.0, 2.0, 10.0,
                LINE_STYLE_SOLID);
        rectangle1 = new ShapeRectangle(SHAPE_DRAW_2D, true, -13.0, 2.0, 0.0, 0.0, null, ColorConstants.white, 7.0, 4.0,
                10.0, 1.0, LINE_STYLE_SOLID);
        rectangle2 = new ShapeRectangle(SHAPE_DRAW_2D, true, -13.0, -9.0, 0.0, 0.0, null, ColorConstants.white, 7.0,
                4.0, 10.0, 1.0, LINE_STYLE_SOLID);
        // The point count of 3 must equal the length of each offset array. polyline4 uses 4 for
        // the same reason.
        polyline3 = new ShapePolyLine(SHAPE_DRAW_2D, true, 5.0, -3.0, 0.0, ColorConstants.white, null, 3,
                _polyline3_pointsDX_xjal(), _polyline3_pointsDY_xjal(), _polyline3_pointsDZ_xjal(), false, 10.0, 2.0,
                LINE_STYLE_SOLID);
        polyline4 = new ShapePolyLine(SHAPE_DRAW_2D, true, -4.0, -7.0, 0.0, ColorConstants.white, null, 4,
                _polyline4_pointsDX_xjal(), _polyline4_pointsDY_xjal(), _polyline4_pointsDZ_xjal(), false, 10.0, 2.0,
                LINE_STYLE_SOLID);
        // The button is closed and filled, unlike the open white arrow polylines.
        iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 510.0, -405.0, 0.0, null, ColorConstants.purple, 3,
                _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true,
                10.0, 1.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                Retrieve.this.updateIconInfoButton(this);
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            public boolean onClick(double clickX, double clickY) {
                return Retrieve.this.onShapeClick(16, 0, clickX, clickY);
            }
        };
        iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 510.0, -405.0, 0.0, ColorConstants.white, 10.0, 10.0,
                0.0, 1.0, 10.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                Retrieve.this.updateIconInfoButtonLine(this);
                super.updateDynamicProperties();
            }
        };
    }
}
