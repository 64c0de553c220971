/*
 * Base for fluid blocks that measure amounts as either mass or volume. The amount type comes from
 * the nearest enclosing block of the same kind, or else from the subclass default; it is cached
 * and then mapped to kilogram or cubic-meter units and to matching flow-rate units. Structure is
 * built in two stages: the constructor or instantiateBaseStructure_xjal creates the single level,
 * and doCreate later fills and initializes it, builds the presentation and icon groups, and sets
 * up space and layout.
 */
package com.miremex.libraries.fluid;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.AmountType;
import com.miremex.engine.AmountUnits;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowRateUnits;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.util.List;

/**
 * Common base class for fluid blocks that support VolumeUnit and MassUnit
 */
public class BlockWithAmountUnits extends FlowchartBlock {

    /**
     * Cached result of computeAmountType; null means it has not been computed yet.
     */
    protected AmountType amountType;

    /**
     * The one view area of this block, which getViewAreas registers under the key _origin_VA.
     */
    public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0, 0.0, 1000.0, 600.0);

    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 1;

    /**
     * Safe access to the computed amount type (computed once and cached).
     * Use it in library only.
     *
     * @return amount type (mass or volume)
     */
    AmountType getAmountType() {
        // The first call computes and stores the type, and later calls return the stored value
        // until resetAmountType clears it.
        if (amountType == null) {
            amountType = computeAmountType();
        }
        return amountType;
    }

    /**
     * Computes amount type of this block: the owner's amount type if any, else the default one
     */
    AmountType computeAmountType() {
        AmountType out2 = null;
        Agent owner = this.getOwner();
        // Walks up the owner chain and stops at the first ancestor that is also a
        // BlockWithAmountUnits, taking its type (itself cached). A block nested inside a
        // mass-based block therefore becomes mass-based too.
        while (owner != null) {
            if (owner instanceof BlockWithAmountUnits) {
                // owner's amount unit has highest priority among block owners (if any)
                out2 = ((BlockWithAmountUnits) owner).getAmountType();
                break;
            }
            owner = owner.getOwner();
        }
        // The default is evaluated even when an owner supplied a type, so every subclass in use
        // has to override defaultAmountType.
        AmountType out1 = defaultAmountType();
        // owner's amount type wins
        return (out2 != null) ? out2 : out1;
    }

    /**
     * Subclasses supply their own mass or volume default here; reaching this base version throws
     * UnsupportedOperationException.
     */
    AmountType defaultAmountType() {
        throw new UnsupportedOperationException(); // abstract method
    }

    void checkAmountType(AmountType type) {
        // Reports through the agent's error when the given type cannot be used with this block's
        // type. The message names the given type first and the expected type second.
        if (getAmountType().isCompatibleTo(type) == false)
            this.error(Messages.formatString(Messages.WRONG_AMOUNT_TYPE, type.getName(), getAmountType().getName()));
    }

    void checkCompatible(AmountType a1, AmountType a2) {
        if (a1.isCompatibleTo(a2) == false)
            this.error(Messages.formatString(Messages.INCOMPATIBLE_PARAMS));
    }

    AmountUnits getAmountUnits2() {
        // Any type other than MASS maps to cubic meters.
        return getAmountType() == AmountType.MASS ? KILOGRAM : CUBIC_METER;
    }

    AmountUnits getAmountUnits() {
        return getAmountUnits2();
    }

    FlowRateUnits getFlowRateUnits() {
        // Uses the same split as getAmountUnits2: kilograms per second for mass, cubic meters per
        // second otherwise.
        return getAmountType() == AmountType.MASS ? KILOGRAM_PER_SECOND : CUBIC_METER_PER_SECOND;
    }

    public void resetStats() {
        // Blocks that keep statistics override this; the base version only raises an error.
        this.error("INTERNAL ERROR: resetStats() is not implemented");
    }

    private double currentTime() {
        return this.time();
    }

    @Override
    @MireMexInternalCodegenAPI
    public int getViewAreas(java.util.Map<java.lang.String, ViewArea> res) {
        if (res != null) {
            res.put("_origin_VA", _origin_VA);
        }
        // Counts this block's own view area plus those the superclass reports. With a null map,
        // nothing is stored and only the count is returned.
        return 1 + super.getViewAreas(res);
    }

    @MireMexInternalCodegenAPI
    private static java.util.Map<java.lang.String, IElementDescriptor> elementDescriptors =
            createElementDescriptors(BlockWithAmountUnits.class);

    @MireMexInternalCodegenAPI
    public java.util.Map<java.lang.String, IElementDescriptor> getElementDesciptors() {
        return elementDescriptors;
    }

    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent descriptor) {
        return super.isEmbeddedAgentPresentationVisible(descriptor);
    }

    @MireMexInternalCodegenAPI
    private void addLevelElements() {
        level.addAll(new LevelElement[0]);
    }

    protected Level level;


    private Level[] levels;


    public Level[] getLevels() {
        return levels;
    }

    @MireMexInternalCodegenAPI
    private void onLevelsCreated() {
    }

    @MireMexInternalCodegenAPI
    private void beforeInitialize() {
    }

    @MireMexInternalCodegenAPI
    private void afterInitialize() {
    }

    /**
     * Creates and initializes levels according to the presentation design
     */
    private void createLevels() {
        // Created at construction time because doCreate adds elements to this level and
        // initializes it, and relies on it being non-null.
        level = new Level(
                this, "level", SHAPE_DRAW_2D3D, 0.0, true, true);
        levels = new Level[]{
                level
        };
        onLevelsCreated();
    }

    protected ShapeTopLevelPresentationGroup presentation;

    @MireMexInternalCodegenAPI
    public ShapeTopLevelPresentationGroup getPresentationShape() {
        return this.presentation;
    }

    protected ShapeModelElementsGroup icon;

    @MireMexInternalCodegenAPI
    public ShapeModelElementsGroup getModelElementsShape() {
        return this.icon;
    }

    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        // Clears the cached amount type so the next getAmountType recomputes it from the current
        // owners.
        resetAmountType();
    }

    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;

    @MireMexInternalCodegenAPI
    private void resetAmountType() {
        this.amountType = null;
    }


    public BlockWithAmountUnits(com.miremex.engine.Engine engine, Agent owner, AgentList<? extends BlockWithAmountUnits> population) {
        // do not change this code!
        super(engine, owner, (AgentList) population);
        initStructure();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
        // Re-runs the owner-dependent setup whenever the owner changes.
        initOwnerState();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        initStructure();
    }

    @MireMexInternalCodegenAPI
    private void initStructure() {
        createLevels();

        initOwnerState();
    }


    @MireMexInternalCodegenAPI
    private void initOwnerState() {
    }

    public BlockWithAmountUnits() {
    }


    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        super.doCreate();
        // Drops any type cached before creation, so it is recomputed against the final owner
        // chain.
        resetAmountType();
        // Asks the root agent's ExtRootModelAgent extension for the custom object named
        // UsdCollections, passing a factory that makes an empty LinkedHashMap.
        java.util.Map usdCollections = this.getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new java.util.LinkedHashMap());

        beforeInitialize();
        addLevelElements();

        // Must follow addLevelElements so the level is initialized with its full element set.
        level.initialize();

        presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0
                , new Object[]{level});
        presentation.getConfiguration3D().setBackgroundColor(
                ColorConstants.silver
        );

        // The icon's descriptors are read from the element property keyed by this class's icon
        // name.
        icon = new ShapeModelElementsGroup(this, (ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.fluid.BlockWithAmountUnits.icon", "modelElementDescriptors"), new Object[]{});

        icon.setIconOffsets(0, 0);
        setupSpace(500, 500, 0);
        disableSteps();
        setNetworkUserDefined();
        setLayoutType(LAYOUT_USER_DEFINED);
        // initial conditions setup
        setupInitialConditions_xjal(BlockWithAmountUnits.class);

        afterInitialize();
    }


    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();
    }

    @Override
    public AgentList<? extends BlockWithAmountUnits> getPopulation() {
        return (AgentList<? extends BlockWithAmountUnits>) super.getPopulation();
    }

    @Override
    public List<? extends BlockWithAmountUnits> agentsInRange(double r) {
        return (List<? extends BlockWithAmountUnits>) super.agentsInRange(r);
    }
}
