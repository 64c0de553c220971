/*
 * Implements a pedestrian service block that wraps a shared service logic object. Pedestrians
 * arrive through port in, which doCreate maps to the embedded enterBlock. handleAtEnter registers
 * them as pending with servicesLogic, and enterBlock.out is wired into servicesLogic.in. They come
 * back through exitSOO or cancelSOO, which pull from servicesLogic's exitBlock and cancelBlock
 * into this block's exitBlock and cancelBlock, whose outputs are mapped to out and ccl. pedSet
 * holds every pedestrian between enterBlock's onEnter and its exit or cancel, and the overridable
 * hooks are reached through the package-private *For adapters. services must be assigned, which
 * runs loadSettings and fetches servicesLogic, before any pedestrian arrives, or handleAtEnter
 * reports a missing parameter.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.QueueUnit;
import com.miremex.engine.markup.ServiceBase;
import com.miremex.engine.markup.ServiceUnit;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeCurve;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.pedestrian.PedConstants.QueueChoicePolicy;
import com.miremex.libraries.processmodeling.EntityLocationUpdater;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.SelectOutputOut;

import java.awt.Color;
import java.awt.Font;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * T is the pedestrian agent type used by all user hooks. Iteration walks the current pedestrians
 * in the order they entered, because the backing set is a LinkedHashSet. The EntityLocationUpdater
 * role is carried out by forwarding updateCoordinates to servicesLogic.
 */
public class PedService<T extends Agent> extends PedBlock_xjal implements EntityLocationUpdater, Iterable<T> {

    /**
     *
     * Service block to be associated with this PedService block. The service block represents the element
     * controlling queue units and service units where the pedestrians accumulate before and during the service procedure.
     */
    public ServiceBase services;

    /**
     *
     * Queue choice policy: shortest queue, closest queue, or custom function.
     */
    public QueueChoicePolicy queueChoicePolicy;

    /**
     * Static and so shared by every instance. getParameterNames fills it on its first call, and
     * later calls return the same array object.
     */
    @MireMexInternalCodegenAPI
    private static String[] parameterNamesCache;

    /**
     * Stays null until loadSettings looks it up with getSettings().getServicesLogic(services).
     * That is why cancel, cancelAll and both queueSize methods return early while it is null.
     */
    @MireMexCustomSerialization
    private transient PedServices_xjal<Agent> servicesLogic;

    /**
     * Built in connectServiceBlocks. Its selectOutputIn is servicesLogic.exitBlock and its out
     * feeds exitBlock.in, so served pedestrians re-enter this block through it.
     */
    @MireMexCustomSerialization
    protected transient SelectOutputOut exitSOO;

    /**
     * Counterpart of exitSOO for cancelled pedestrians. It reads from servicesLogic.cancelBlock
     * and feeds cancelBlock.in, whose output is mapped to port ccl.
     */
    @MireMexCustomSerialization
    protected transient SelectOutputOut cancelSOO;

    /**
     * Class-level alias of the enum value, so model code can write
     * PedService.CHOICE_SHORTEST_QUEUE. It is also the default returned by
     * _queueChoicePolicy_DefaultValue_xjal.
     */
    public static final QueueChoicePolicy CHOICE_SHORTEST_QUEUE = QueueChoicePolicy.SHORTEST_QUEUE;

    public static final QueueChoicePolicy CHOICE_CLOSEST_QUEUE = QueueChoicePolicy.CLOSEST_QUEUE;

    public static final QueueChoicePolicy CHOICE_CUSTOM = QueueChoicePolicy.CUSTOM;

    /**
     *
     * Queue choice function. It is called to select the queue unit where the given pedestrian will be
     * placed into.
     *
     */
    public QueueUnit chooseQueue(T peds) {
        // Returns null unless overridden. servicesLogic reaches it through chooseQueueFor, which
        // casts the Agent to T.
        return null;
    }

    /**
     *
     * Function controlling service delay time (the time an agent stays in the actual service).
     *
     * By default, the delay is uniformly distributed between 2 and 3 seconds.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
    public double delayTime(ServiceUnit serviceUnit, T peds) {
        // uniform draws a new value on every call, so two calls for the same pedestrian can return
        // different values. The result is read as seconds.
        return uniform(2, 3);
    }

    /**
     *
     * @param units target time units
     * @return the delay time converted to the given units
     *
     */
    public final double delayTime(ServiceUnit serviceUnit, T peds, TimeUnits units) {
        // Calls the overridable delayTime once and converts its result from SECOND into the
        // requested units. With the default, each call makes its own random draw.
        return SECOND.convertTo(delayTime(serviceUnit, peds), units);
    }

    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsForCodeOf_delayTime() {
        // Reports seconds as the unit of the value returned by delayTime, matching the SECOND
        // label on its proposal annotation.
        return SECOND;
    }

    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsOf_delayTime() {
        return SECOND;
    }

    /**
     *
     * Function controlling service recovery delay time.
     *
     * By default, the service recovery delay time is 0.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
    public double recoveryDelay(ServiceUnit serviceUnit, T peds) {
        // Zero by default, which means no recovery pause between services unless a subclass
        // overrides it. Reached through recoveryDelayFor.
        return 0;
    }

    /**
     *
     * @param units target time units
     * @return the recovery delay converted to the given units
     *
     */
    public final double recoveryDelay(ServiceUnit serviceUnit, T peds, TimeUnits units) {
        // Same seconds-to-units conversion as the delayTime overload, applied to recoveryDelay's
        // result.
        return SECOND.convertTo(recoveryDelay(serviceUnit, peds), units);
    }

    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsForCodeOf_recoveryDelay() {
        return SECOND;
    }

    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsOf_recoveryDelay() {
        return SECOND;
    }

    /**
     *
     * Defines whether the queue should be reversed for the given pedestrian; false by default.
     *
     */
    public boolean reverseQueue(T peds) {
        // Reached through reverseQueueFor, which casts the incoming Agent to T before calling
        // this.
        return false;
    }

    /**
     *
     * On enter function is called when the entity enters the service block.
     *
     */
    public void onEnter(T peds) {
    }

    /**
     *
     * On enter queue function is executed when the entity enters the service queue.
     *
     */
    public void onEnterQueue(QueueUnit queue, T peds) {
    }

    /**
     *
     * On at exit queue function is executed when the entity reaches the queue exit.
     *
     */
    public void onAtExitQueue(QueueUnit queue, T peds) {
    }

    /**
     *
     * On exit queue function is executed when the entity leaves the queue.
     *
     */
    public void onExitQueue(QueueUnit queue, T peds) {
    }

    /**
     *
     * On begin service function is executed when the entity begins its service in a service unit.
     *
     */
    public void onBeginService(ServiceUnit serviceUnit, T peds) {
    }

    /**
     * Empty hook. endServiceFor, the adapter called with a plain Agent, forwards to it after
     * casting to T.
     */
    public void onEndService(ServiceUnit serviceUnit, T peds) {
    }

    /**
     *
     * On exit function is executed when the entity leaves the service block.
     *
     */
    public void onExit(T peds) {
    }

    /**
     *
     * On cancel procedure is executed when the entity leaves the service block
     * after being cancelled with {@link #cancel(Agent)}.
     *
     */
   public void onCancel(T peds) {
   }

    /**
     * Assigns the defaults straight to the fields and bypasses set_services. No validation runs
     * and loadSettings is not reached, so services is left null after this.
     */
    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();

        this.services = this._services_DefaultValue_xjal();
        this.queueChoicePolicy = this._queueChoicePolicy_DefaultValue_xjal();
    }

    /**
     * With set true, the value goes through the setter, so the null checks, loadSettings and
     * onChange run. With set false, the field is assigned directly. The value is cast to the
     * parameter type, so a value of the wrong type throws ClassCastException. Returns true only
     * for the two names handled here and passes any other name to super.
     */
    @Override
    public boolean setParameter(String name, Object value, boolean set) {
        switch (name) {
            case "services":
                if (set) {
                    set_services((ServiceBase)value);
                } else {
                    this.services = (ServiceBase)value;
                }
                return true;
            case "queueChoicePolicy":
                if (set) {
                    set_queueChoicePolicy((QueueChoicePolicy)value);
                } else {
                    this.queueChoicePolicy = (QueueChoicePolicy)value;
                }
                return true;
        }
        return super.setParameter(name, value, set);
    }

    @Override
    public <T> T getParameter(String name) {
        switch (name) {
            case "services":
                return (T) services;
            case "queueChoicePolicy":
                return (T) queueChoicePolicy;
        }
        return (T) super.getParameter(name);
    }

    @Override
    public String[] getParameterNames() {
        // Lazily builds the list once: the superclass names first, then "services" and
        // "queueChoicePolicy". After that the cached array is returned directly.
        String[] pn = parameterNamesCache;
        if (pn == null) {
            ArrayList<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
            Collections.addAll(list, "services", "queueChoicePolicy");
            pn = list.toArray(new String[list.size()]);
            parameterNamesCache = pn;
        }
        return pn;
    }

    /**
     * One past the highest shape id defined in this class, _iconMnemonic at 23.
     */
    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 24;

    protected ShapeText ParametersLabel;

    protected ShapeText FunctionsLabel;

    protected ShapeText VariablesLabel;

    protected ShapePolyLine iconClickSensor;

    protected ShapeText iconInfoOut;

    protected ShapeText iconInfoIn;

    protected ShapeText iconInfoOutCancel;

    protected ShapeText iconInfoSize;

    protected ShapeGroup iconInfo;

    protected ShapeRectangle iconBackground;

    protected ShapeRectangle iconBarActive;

    protected ShapePolyLine iconInfoButton;

    protected ShapeLine iconInfoButtonLine;

    protected ShapeOval oval;

    protected ShapePolyLine polyline;

    protected ShapePolyLine polyline1;

    protected ShapePolyLine polyline2;

    protected ShapePolyLine polyline3;

    protected ShapeLine iconLine3;

    protected ShapeCurve curve;

    protected ShapeLine iconLine1;

    protected ShapeGroup iconMnemonic;

    /**
     * The second constructor argument true means the int is read as ARGB, so the color carries its
     * own alpha.
     */
    protected static final Color _iconBackground_Fill_Color = new Color(-13714642, true);

    protected static final Color _iconBarActive_Fill_Color = new Color(-13714642, true);

    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        return elementDescriptors;
    }

    /**
     * Creates the embedded transfer blocks, level1 and all presentation shapes through
     * refreshOwner. doCreate later initializes and wires them.
     */
    public PedService(Engine owner, Agent enclosingAgent, AgentList<? extends PedService> selfAL) {
        super(owner, enclosingAgent, selfAL);
        refreshOwner();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        // Resets plain variables after the owner changes. resetPlainVariables currently has no
        // body, so this changes nothing.
        super.onOwnerChanged_xjal();
        resetPlainVariables();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        // Rebuilds the embedded blocks and presentation through refreshOwner when the base
        // structure is instantiated. This is the path that fills them for objects built with the
        // no-argument constructor.
        refreshOwner();
    }

    /**
     * Creates the embedded blocks and the presentation levels.
     */
    @MireMexInternalCodegenAPI
    private void refreshOwner() {
        // The blocks are created before setupBlock, but the shapes touch enterBlock only inside
        // updateDynamicProperties, which runs later during animation.
        enterBlock = instantiate_enterBlock_xjal();
        exitBlock = instantiate_exitBlock_xjal();
        cancelBlock = instantiate_cancelBlock_xjal();

        setupBlock();
        resetPlainVariables();
    }

    /**
     * Any plain variables should be reset here.
     */
    @MireMexInternalCodegenAPI
    private void resetPlainVariables() {
    }

    /**
     * Leaves enterBlock, exitBlock, cancelBlock and the shapes null until
     * instantiateBaseStructure_xjal calls refreshOwner. The port fields and pedSet are still
     * initialized by their field initializers.
     */
    public PedService() {
    }

    public PedService(ServiceBase services, QueueChoicePolicy queueChoicePolicy) {
        // Marks the parameters as set and assigns them directly. Neither validation nor
        // loadSettings runs here, so servicesLogic stays null.
        markParametersAreSet();
        this.services = services;
        this.queueChoicePolicy = queueChoicePolicy;
    }

    /**
     * doCreate maps this port to enterBlock.in, so its count is the number of pedestrians that
     * have entered.
     */
    public FlowchartMappedPort in = new FlowchartMappedPort(this);

    /**
     * Mapped to exitBlock.out in doCreate. Its count is shown by the iconInfoOut text.
     */
    public FlowchartMappedPort out = new FlowchartMappedPort(this);

    /**
     * Mapped to cancelBlock.out in doCreate. It carries pedestrians that leave after a
     * cancellation.
     */
    public FlowchartMappedPort ccl = new FlowchartMappedPort(this);

    protected PlainTransfer<T> instantiate_enterBlock_xjal() {
        // The anonymous subclass ties the transfer's callbacks to this block. onAtEnter registers
        // a pending agent, onCancelEnter undoes that registration, and onEnter records the
        // pedestrian and runs the user onEnter hook.
        PlainTransfer<T> block = new PlainTransfer<T>(getEngine(), this, null) {
            @Override
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType type) {
                // Turns off database logging for this internal block. The same override appears on
                // exitBlock and cancelBlock.
                return false;
            }

            @Override
            public void onAtEnter(T t) {
                handleAtEnter(this, t);

            }

            @Override
            public void onCancelEnter(T t) {
                handleCancelEnter(this, t);

            }

            @Override
            public void onEnter(T t) {
                handleEnter(this, t);

            }

        };
        return block;
    }

    /**
     * Empty configuration step. doCreate calls it with a null table before
     * configureEnterBlockSpeed.
     */
    private void configureEnterBlock(PlainTransfer<T> block, TableInput dataTable) {
    }

    @MireMexInternalCodegenAPI
    private void configureEnterBlockSpeed(PlainTransfer<T> block, TableInput dataTable) {
        // The three embedded transfer blocks all get a speed of 10 MPS when doCreate runs.
        block.setSpeed(10, MPS);
    }

    @Override
    public String getNameOf(Agent child) {
        // Identity comparisons map the three embedded blocks to their field names. Any other child
        // is passed to super.
        if (child == enterBlock) {
            return "enterBlock";
        }
        if (child == exitBlock) {
            return "exitBlock";
        }
        if (child == cancelBlock) {
            return "cancelBlock";
        }
        return super.getNameOf(child);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(Agent child) {
        return super.getAnimationSettingsOf(child);
    }

    @Override
    public String getNameOf(AgentList<?> child) {
        return super.getNameOf(child);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> child) {
        return super.getAnimationSettingsOf(child);
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?, ?> port) {
        // Gives names to the three mapped ports by identity. Any other port is resolved by super.
        if (port == in) {
            return "in";
        }
        if (port == out) {
            return "out";
        }
        if (port == ccl) {
            return "ccl";
        }
        return super.getNameOf(port);
    }

    protected PlainTransfer<T> instantiate_exitBlock_xjal() {
        // This block's only override of a callback besides logging is onEnter, which runs
        // handleExit for a pedestrian coming back from exitSOO.
        PlainTransfer<T> block = new PlainTransfer<T>(getEngine(), this, null) {
            @Override
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType type) {
                return false;
            }

            @Override
            public void onEnter(T t) {
                handleExit(this, t);

            }

        };
        return block;
    }

    private void configureExitBlock(PlainTransfer<T> block, TableInput dataTable) {
    }

    @MireMexInternalCodegenAPI
    private void configureExitBlockSpeed(PlainTransfer<T> block, TableInput dataTable) {
        block.setSpeed(10, MPS);
    }

    protected PlainTransfer<T> instantiate_cancelBlock_xjal() {
        // Its onEnter runs handleCancel, so pedestrians routed here through cancelSOO are dropped
        // from pedSet and passed to onCancel.
        PlainTransfer<T> block = new PlainTransfer<T>(getEngine(), this, null) {
            @Override
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType type) {
                return false;
            }

            @Override
            public void onEnter(T t) {
                handleCancel(this, t);

            }

        };
        return block;
    }

    private void configureCancelBlock(PlainTransfer<T> block, TableInput dataTable) {
    }

    @MireMexInternalCodegenAPI
    private void configureCancelBlockSpeed(PlainTransfer<T> block, TableInput dataTable) {
        block.setSpeed(10, MPS);
    }

    public PlainTransfer<T> enterBlock;

    private void handleAtEnter(PlainTransfer<T> block, T t) {
        // Reports the missing services parameter through error(...) before registration if either
        // the parameter or the logic looked up from it is absent.
        if (services == null || servicesLogic == null) {
            error(Messages.ValidationMessage.PARAMETER_IS_NOT_SPECIFIED.formatMessage("services"));
        }
        // Registers t as pending with the service logic, passing this block along with it.
        servicesLogic.registerPendingAgent(this, t);

    }

    private void handleCancelEnter(PlainTransfer<T> block, T t) {
        // Undoes the pending registration made in handleAtEnter when enterBlock cancels an entry.
        servicesLogic.unregisterPendingAgent(t);

    }

    private void handleEnter(PlainTransfer<T> block, T t) {
        // The pedestrian is added before onEnter runs, so size() and contains() called inside the
        // user hook already include it.
        addPed(t);
        onEnter(t);

    }

    public PlainTransfer<T> exitBlock;

    private void handleExit(PlainTransfer<T> block, T t) {
        // The pedestrian is removed before onExit runs, so size() inside the hook no longer counts
        // it.
        removePed(t);
        onExit(t);

    }

    public PlainTransfer<T> cancelBlock;

    private void handleCancel(PlainTransfer<T> block, T t) {
        // As in handleExit, the pedestrian leaves pedSet before the user onCancel hook runs.
        removePed(t);
        onCancel(t);

    }

    @Override
    public List<Object> getEmbeddedObjects() {
        // Uses super's list, or a new LinkedList when super returns null, and appends the three
        // embedded blocks to it.
        List<Object> embeddedObjects = super.getEmbeddedObjects();
        if (embeddedObjects == null) {
            embeddedObjects = new LinkedList<>();
        }
        embeddedObjects.add(enterBlock);
        embeddedObjects.add(exitBlock);
        embeddedObjects.add(cancelBlock);
        return embeddedObjects;
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDX_xjal() {
        // Together with the DY values, this traces the points (0,0), (0,28), (38,28), (38,8) and
        // (30,0). The result is a 38 by 28 outline with one corner cut diagonally between (30,0)
        // and (38,8).
        return new double[] {0.0, 0.0, 38.0, 38.0, 30.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDY_xjal() {
        return new double[] {0.0, 28.0, 28.0, 8.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDZ_xjal() {
        return new double[] {0.0, 0.0, 0.0, 0.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDX_xjal() {
        // With the DY values, this gives the triangle (0,0), (10,10), (10,0) used as the info
        // button.
        return new double[] {0.0, 10.0, 10.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDY_xjal() {
        return new double[] {0.0, 10.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDZ_xjal() {
        return new double[] {0.0, 0.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDX_xjal() {
        return new double[] {0.0, 0.0, 1.25, 1.0, 3.0, 4.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDY_xjal() {
        return new double[] {0.0, -5.0, -5.875, 0.0, 3.0, 7.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDZ_xjal() {
        return new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline1_pointsDX_xjal() {
        return new double[] {0.0, -0.5, -1.125};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline1_pointsDY_xjal() {
        return new double[] {0.0, 3.25, 7.25};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline1_pointsDZ_xjal() {
        return new double[] {0.0, 0.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2_pointsDX_xjal() {
        return new double[] {0.0, 3.25, 6.625};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2_pointsDY_xjal() {
        return new double[] {0.0, 1.625, 1.625};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2_pointsDZ_xjal() {
        return new double[] {0.0, 0.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline3_pointsDX_xjal() {
        return new double[] {0.0, 5.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline3_pointsDY_xjal() {
        return new double[] {0.0, 3.0, 6.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline3_pointsDZ_xjal() {
        return new double[] {0.0, 0.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _curve_pointsDX_xjal() {
        return new double[] {0.0, 0.0, -1.0, 3.0, 7.0, 6.0, 6.0, 5.0, 1.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _curve_pointsDY_xjal() {
        return new double[] {0.0, 0.0, -7.0, -7.0, -7.0, 0.0, 0.0, 1.666666666666667, 1.666666666666667};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _curve_pointsDZ_xjal() {
        return new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
    }

    /**
     * Shape ids run in sequence from 2 to 23. onShapeClick switches on them, and the click
     * handlers of the shapes pass them in.
     */
    @MireMexInternalCodegenAPI
    protected static final int _ParametersLabel = 2;

    @MireMexInternalCodegenAPI
    private void onLevelsCreated() {
        this.level1.addAll(new LevelElement[] {
            ParametersLabel,
            FunctionsLabel,
            VariablesLabel});
    }

    @MireMexInternalCodegenAPI
    protected static final int _FunctionsLabel = 3;

    @MireMexInternalCodegenAPI
    protected static final int _VariablesLabel = 4;

    @MireMexInternalCodegenAPI
    protected static final int _iconClickSensor = 5;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoOut = 6;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoIn = 7;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoOutCancel = 8;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoSize = 9;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfo = 10;

    @MireMexInternalCodegenAPI
    protected static final int _iconBackground = 11;

    @MireMexInternalCodegenAPI
    protected static final int _iconBarActive = 12;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButton = 13;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButtonLine = 14;

    @MireMexInternalCodegenAPI
    protected static final int _oval = 15;

    @MireMexInternalCodegenAPI
    protected static final int _polyline = 16;

    @MireMexInternalCodegenAPI
    protected static final int _polyline1 = 17;

    @MireMexInternalCodegenAPI
    protected static final int _polyline2 = 18;

    @MireMexInternalCodegenAPI
    protected static final int _polyline3 = 19;

    @MireMexInternalCodegenAPI
    protected static final int _iconLine3 = 20;

    @MireMexInternalCodegenAPI
    protected static final int _curve = 21;

    @MireMexInternalCodegenAPI
    protected static final int _iconLine1 = 22;

    @MireMexInternalCodegenAPI
    protected static final int _iconMnemonic = 23;

    @Override
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int shapeId, int clickCount, double x, double y) {
        // A click on the sensor is consumed with no further action and returns true. The info
        // button toggles counter visibility and turns the sensor gold when counters show and red
        // when they don't. A click on the counter group hides the counters and resets the sensor
        // to red. Both of those return false, and any other id goes to super.
        switch (shapeId) {
            case _iconClickSensor: {
                final ShapePolyLine iconClickSensor = this.iconClickSensor;
                return true;
            }
            case _iconInfoButton: {
                final ShapePolyLine iconInfoButton = this.iconInfoButton;
                setCountersVisible(!isCountersVisible());
                iconClickSensor.setFillColor(isCountersVisible() ? com.miremex.engine.presentation.ColorConstants.gold : com.miremex.engine.presentation.ColorConstants.red);
                return false;
            }
            case _iconInfo: {
                final ShapeGroup iconInfo = this.iconInfo;
                setCountersVisible(false);
                iconClickSensor.setFillColor(com.miremex.engine.presentation.ColorConstants.red);
                return false;
            }
            default:
                return super.onShapeClick(shapeId, clickCount, x, y);
        }
    }

    /**
     * Defaults to null, so a block must receive its services element before pedestrians arrive.
     */
    @MireMexInternalCodegenAPI
    public ServiceBase _services_DefaultValue_xjal() {
        PedService<T> activeObject = this;
        return null;
    }

    public void set_services(ServiceBase _value) {
        // Identity comparison: setting the same object again returns at once and skips validation
        // and onChange.
        if (_value == services)
        {
            return;
        }
        ServiceBase _oldValue = services;
        this.services = _value;
        // The previous value is passed along so the handler can refuse a second assignment.
        onChange_services_xjal(_oldValue);
        onChange();
    }

    protected void onChange_services() {
        // Passes the current value as the old one. Whenever services is non-null, this therefore
        // reaches the "cannot be changed dynamically" check in onChange_services_xjal.
        onChange_services_xjal(this.services);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_services_xjal(ServiceBase _oldValue) {
        // Rules, checked in this order: the new value must not be null, and the old value must
        // have been null. services can thus go from null to an element only once, and only then is
        // loadSettings reached.
        if (services == null) {
            error(Messages.ValidationMessage.ARGUMENT_IS_NULL.formatMessage("services"));
        }
        if (_oldValue != null) {
            error(Messages.ValidationMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.formatMessage("services"));
        }
        loadSettings();
    }

    /**
     *
     * Sets the queue choice policy used for choosing a queue unit for a new agent arriving to the service block.
     */
    public void set_queueChoicePolicy(QueueChoicePolicy _value) {
        // Uses the same identity shortcut as set_services. onChange_queueChoicePolicy_xjal is
        // empty, so the new policy is stored without any check and followed only by onChange.
        if (_value == queueChoicePolicy)
        {
            return;
        }
        QueueChoicePolicy _oldValue = queueChoicePolicy;
        this.queueChoicePolicy = _value;
        onChange_queueChoicePolicy_xjal(_oldValue);
        onChange();
    }

    protected void onChange_queueChoicePolicy() {
        onChange_queueChoicePolicy_xjal(this.queueChoicePolicy);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_queueChoicePolicy_xjal(QueueChoicePolicy _oldValue) {
    }

    @MireMexInternalCodegenAPI
    public QueueChoicePolicy _queueChoicePolicy_DefaultValue_xjal() {
        PedService<T> activeObject = this;
        // The shortest-queue policy is the default choice.
        return CHOICE_SHORTEST_QUEUE;
    }

    @MireMexInternalCodegenAPI
    private void updateOutText(final ShapeText shape) {
        // Each animation update repositions the text and shows out.count(), the number of
        // pedestrians that have left through port out.
        shape.setX(41);
        shape.setY(+0);
        shape.setText(out.count());
    }

    @MireMexInternalCodegenAPI
    protected final static Font _iconInfoOut_Font = new Font("SansSerif", Font.PLAIN, 10); // Info elements Font

    @MireMexInternalCodegenAPI
    private void updateInText(final ShapeText shape) {
        shape.setX(-1);
        shape.setY(+0);
        // Shows the count of port in, which is mapped to enterBlock.in.
        shape.setText(in.count());
    }

    @MireMexInternalCodegenAPI
    protected final static Font _iconInfoIn_Font = _iconInfoOut_Font;

    @MireMexInternalCodegenAPI
    protected final static Font _iconInfoOutCancel_Font = _iconInfoOut_Font;

    @MireMexInternalCodegenAPI
    private void updateCancelText(final ShapeText shape) {
        shape.setX(29);
        shape.setY(+14);
        // Shows ccl.count(), the number of pedestrians that have left through the cancel output.
        shape.setText(ccl.count());
    }

    @MireMexInternalCodegenAPI
    private void updateSizeText(final ShapeText shape) {
        shape.setX(+20);
        shape.setY(-27);
        // Shows size(), the number of pedestrians currently inside the block, not a cumulative
        // total.
        shape.setText(size());
    }

    @MireMexInternalCodegenAPI
    protected final static Font _iconInfoSize_Font = _iconInfoOut_Font;

    @MireMexInternalCodegenAPI
    private void updateIconInfoVisibility(final ShapeGroup shape) {
        // Follows the countersVisible flag, which the info-button and info-group clicks change.
        shape.setVisible(isCountersVisible());
    }

    @MireMexInternalCodegenAPI
    private void updateBackgroundColor(final ShapeRectangle shape) {
        // The fill depends only on whether enterBlock.in's count is above zero.
        shape.setFillColor(ElevatorColors.fillColor(enterBlock.in.count() > 0));
    }

    @MireMexInternalCodegenAPI
    private void updateBarWidth(final ShapeRectangle shape) {
        // Passes this block, whether it currently holds any pedestrian, and 40, which is the width
        // given to iconBackground. The bar's width is recomputed on every update from these.
        shape.setWidth(ElevatorColors.barWidth(this, size() > 0 , 40));
        shape.setFillColor(ElevatorColors.activeBarColor);
    }

    @MireMexInternalCodegenAPI
    private void updateButtonFill(final ShapePolyLine shape) {
        shape.setFillColor(ElevatorColors.infoButtonColor);
    }

    @MireMexInternalCodegenAPI
    private void updateLineColor(final ShapeLine shape) {
        shape.setColor(com.miremex.engine.presentation.ColorConstants.white);
    }

    @MireMexInternalCodegenAPI
    protected final static Font _ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16);

    @MireMexInternalCodegenAPI
    protected final static Font _FunctionsLabel_Font = _ParametersLabel_Font;

    @MireMexInternalCodegenAPI
    protected final static Font _VariablesLabel_Font = _ParametersLabel_Font;

    @MireMexInternalCodegenAPI
    private void onCreated() {
        // The groups take their member shapes as references, so onPresentationCreated must already
        // have run (it runs from setupBlock in refreshOwner) for iconInfoOut and the other three
        // to be non-null here. A click on the group is passed on as _iconInfo.
        this.iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 230, -300, 0, 0, new Object[] {iconInfoOut, iconInfoIn, iconInfoOutCancel, iconInfoSize}) {
            public void updateDynamicProperties() {
                updateIconInfoVisibility(this);
                super.updateDynamicProperties();
            }
            @MireMexInternalCodegenAPI
            @Override
            public boolean onClick(double x, double y) {
                return PedService.this.onShapeClick(_iconInfo, 0, x, y);
            }
        };

        // Groups the small figure shapes into the icon's mnemonic at (251,-297), close to the
        // background's origin.
        this.iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 251, -297, 0, 0, new Object[] {oval, polyline, polyline1, polyline2, polyline3, iconLine3, curve, iconLine1});
    }

    @MireMexInternalCodegenAPI
    private void createLevels() {
    }

    @MireMexInternalCodegenAPI
    private void onPresentationCreated() {
        this.ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, +70.000000, +60.000000, 0, 0, ColorConstants.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
        this.FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, +670.000000, +60.000000, 0, 0, ColorConstants.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
        this.VariablesLabel = new ShapeText(SHAPE_DRAW_2D, false, +370.000000, +60.000000, 0, 0, ColorConstants.gray, "Variables", _VariablesLabel_Font, ALIGNMENT_LEFT);

        // Each counter text overrides updateDynamicProperties so its position and value are reset
        // before the default update runs.
        this.iconInfoOutCancel = new ShapeText(SHAPE_DRAW_2D, true, +24, +2, 0, 0, ColorConstants.blue, "0", _iconInfoOutCancel_Font, ALIGNMENT_RIGHT) {
            public void updateDynamicProperties() {
                updateCancelText(this);
                super.updateDynamicProperties();
            }
        };
        this.iconInfoSize = new ShapeText(SHAPE_DRAW_2D, true, 20, -10, 0, 0, ColorConstants.blue, "0", _iconInfoSize_Font, ALIGNMENT_CENTER) {
            public void updateDynamicProperties() {
                updateSizeText(this);
                super.updateDynamicProperties();
            }
        };
        // 40 by 30 background at (230,-315). iconBarActive shares its origin and starts 10 wide
        // until updateBarWidth resizes it.
        this.iconBackground = new ShapeRectangle(SHAPE_DRAW_2D, true, 230, -315, 0, 0, null, _iconBackground_Fill_Color, 40, 30, 10, 1, LINE_STYLE_SOLID) {
            public void updateDynamicProperties() {
                updateBackgroundColor(this);
                super.updateDynamicProperties();
            }
        };
        this.iconBarActive = new ShapeRectangle(SHAPE_DRAW_2D, true, 230, -315, 0, 0, null, _iconBarActive_Fill_Color, 10, 30, 10, 1, LINE_STYLE_SOLID) {
            public void updateDynamicProperties() {
                updateBarWidth(this);
                super.updateDynamicProperties();
            }
        };
        // Clicks on this triangle are passed to onShapeClick as _iconInfoButton, which toggles the
        // counters.
        this.iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 260, -315, 0, null, null, 3, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10, 1, LINE_STYLE_SOLID) {
            public void updateDynamicProperties() {
                updateButtonFill(this);
                super.updateDynamicProperties();
            }
            @MireMexInternalCodegenAPI
            @Override
            public boolean onClick(double x, double y) {
                return PedService.this.onShapeClick(_iconInfoButton, 0, x, y);
            }
        };
        this.iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 260, -315, 0, null, 10, 10, 0, 1, 10, LINE_STYLE_SOLID) {
            public void updateDynamicProperties() {
                updateLineColor(this);
                super.updateDynamicProperties();
            }
        };

        this.oval = new ShapeOval(SHAPE_DRAW_2D, true, -9, -11, 0, 0, null, com.miremex.engine.presentation.ColorConstants.white, 2.5, 2.5, 10, 1, LINE_STYLE_SOLID);
        this.polyline = new ShapePolyLine(SHAPE_DRAW_2D, true, -11, -2, 0, com.miremex.engine.presentation.ColorConstants.white, null, 6, _polyline_pointsDX_xjal(), _polyline_pointsDY_xjal(), _polyline_pointsDZ_xjal(), false, 10, 2, LINE_STYLE_SOLID);
        this.polyline1 = new ShapePolyLine(SHAPE_DRAW_2D, true, -10.875000, -2.250000, 0, com.miremex.engine.presentation.ColorConstants.white, null, 3, _polyline1_pointsDX_xjal(), _polyline1_pointsDY_xjal(), _polyline1_pointsDZ_xjal(), false, 10, 2, LINE_STYLE_SOLID);
        this.polyline2 = new ShapePolyLine(SHAPE_DRAW_2D, true, -9.500000, -7.500000, 0, com.miremex.engine.presentation.ColorConstants.white, null, 3, _polyline2_pointsDX_xjal(), _polyline2_pointsDY_xjal(), _polyline2_pointsDZ_xjal(), false, 10, 2, LINE_STYLE_SOLID);
        this.polyline3 = new ShapePolyLine(SHAPE_DRAW_2D, true, 1, 4, 0, null, com.miremex.engine.presentation.ColorConstants.gold, 3, _polyline3_pointsDX_xjal(), _polyline3_pointsDY_xjal(), _polyline3_pointsDZ_xjal(), false, 10, 1, LINE_STYLE_SOLID);
        this.iconLine3 = new ShapeLine(SHAPE_DRAW_2D, true, -3, +7, 0, com.miremex.engine.presentation.ColorConstants.gold, 7, +0, +0, 1.5, 10, LINE_STYLE_SOLID);
        this.curve = new ShapeCurve(true, 1, -5, com.miremex.engine.presentation.ColorConstants.white, com.miremex.engine.presentation.ColorConstants.forestGreen, 9, true, _curve_pointsDX_xjal(), _curve_pointsDY_xjal(), false, 1, LINE_STYLE_SOLID);
        this.iconLine1 = new ShapeLine(SHAPE_DRAW_2D, true, -2, -5, 0, com.miremex.engine.presentation.ColorConstants.white, 12, 0, 0, 1, 10, LINE_STYLE_SOLID);

        // Starts red, matching the hidden-counters state that onShapeClick restores. Its click is
        // forwarded as _iconClickSensor.
        this.iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 231, -314, 0, null, com.miremex.engine.presentation.ColorConstants.red, 5, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10, 1, LINE_STYLE_SOLID) {
            @MireMexInternalCodegenAPI
            @Override
            public boolean onClick(double x, double y) {
                return PedService.this.onShapeClick(_iconClickSensor, 0, x, y);
            }
        };
        this.iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, +22, +1, 0, 0, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT) {
            public void updateDynamicProperties() {
                updateOutText(this);
                super.updateDynamicProperties();
            }
        };
        this.iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 8, 1, 0, 0, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT) {
            public void updateDynamicProperties() {
                updateInText(this);
                super.updateDynamicProperties();
            }
        };
    }

    protected Level level1;

    private Level[] levels;

    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(PedService.class);

    @MireMexInternalCodegenAPI
    private void setupBlock() {
        // Created during construction through setupBlock. doCreate fills and initializes it later.
        level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0, true, true);
        // getLevels returns super's levels followed by level1.
        levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] {level1});
        onPresentationCreated();
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeTopLevelPresentationGroup getPresentationShape() {
        return presentation;
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeModelElementsGroup getModelElementsShape() {
        return icon;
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

    @Override
    public Level[] getLevels() {
        return levels;
    }

    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;

    @MireMexInternalCodegenAPI
    private void getTopBlock() {
    }

    /**
     * Unmodifiable view over pedSet. refreshPedSet and readCustomData rebuild it because the field
     * is transient.
     */
    private transient Set<T> peds;

    /**
     * Gets the current set of pedestrians in this block.
     *
     * @return set of pedestrians
     */
    public Set<T> getPeds() {
        // The returned set is a read-only live view, so it reflects later additions and removals,
        // and attempts to modify it throw UnsupportedOperationException.
        return peds;
    }

    @MireMexCustomSerialization
    private transient LinkedHashSet<T> pedSet = new LinkedHashSet<>();

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        // Order matters here. The pedestrian view is built first, then the presentation groups and
        // level, then the icon, then the embedded blocks are configured and created, and only
        // after that are the ports mapped onto the blocks' ports.
        super.doCreate();
        getTopBlock();

        refreshPedSet();

        Map<?, ?> customUSDObjects = (Map<?, ?>) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", LinkedHashMap::new);

        onCreated();
        // Runs after onCreated so the groups exist, and before level1.initialize() so the labels
        // are part of the level when it initializes.
        onLevelsCreated();

        level1.initialize();

        presentation.initialize_xjal(false, false, new Object[] {level1});
        presentation.getConfiguration3D().setBackgroundColor(com.miremex.engine.presentation.ColorConstants.silver);

        getTopBlock();

        // The icon is given the seven icon shapes. The offsets 230,-310 line up with the shapes'
        // origins near x 230, y -315.
        icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.pedestrian.PedService.icon", "modelElementDescriptors"), true, true, new Object[] {iconClickSensor, iconInfo, iconBackground, iconBarActive, iconInfoButton, iconInfoButtonLine, iconMnemonic});
        icon.setIconOffsets(230, -310);

        configureEnterBlock(enterBlock, null);
        configureEnterBlockSpeed(enterBlock, null);
        enterBlock.createAsEmbedded();
        configureExitBlock(exitBlock, null);
        configureExitBlockSpeed(exitBlock, null);
        exitBlock.createAsEmbedded();
        configureCancelBlock(cancelBlock, null);
        configureCancelBlockSpeed(cancelBlock, null);
        cancelBlock.createAsEmbedded();
        // The ports are mapped only after createAsEmbedded, which is the point where the inner
        // ports they map onto have been set up.
        in.map(enterBlock.in);
        out.map(exitBlock.out);
        ccl.map(cancelBlock.out);

        setupInitialConditions_xjal(PedService.class);

        createLevels();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        // The embedded blocks are started after super.doStart(), in the same order in which they
        // were created.
        super.doStart();
        this.enterBlock.startAsEmbedded();
        this.exitBlock.startAsEmbedded();
        this.cancelBlock.startAsEmbedded();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        // Tears down the mapped ports first, then the embedded blocks, and calls super last.
        in.onDestroy();
        out.onDestroy();
        ccl.onDestroy();
        enterBlock.onDestroy();
        exitBlock.onDestroy();
        cancelBlock.onDestroy();
        super.onDestroy();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doFinish() {
        super.doFinish();
        enterBlock.doFinish();
        exitBlock.doFinish();
        cancelBlock.doFinish();
    }

    /**
     * Any plain variables of this class should be setup here.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        super.setupPlainVariables_xjal();
        // Rebuilds the read-only view after the plain variables are set up.
        refreshPedSet();
    }

    /**
     * Creates the read-only view of the pedestrian set.
     */
    @MireMexInternalCodegenAPI
    private void refreshPedSet() {
        peds = Collections.unmodifiableSet(pedSet);
    }

    /**
     * Gets the quantity of pedestrians in this block.
     *
     * @return quantity in this block
     */
    public int size() {
        return getPeds().size();
    }

    /**
     * A cumulative total, unlike size(). For example, 7 pedestrians exited and 2 cancelled gives
     * 9, even while others are still inside.
     */
    public long countPeds() {
        return exitBlock.out.count() + cancelBlock.out.count();

    }

    @MireMexInternalAPI
    public void readCustomData(ObjectInputStream s) {
        // Restores the view over pedSet after custom deserialization, doing the same as
        // refreshPedSet.
        peds = Collections.unmodifiableSet(pedSet);
    }

    @Override
    public Iterator<T> iterator() {
        // Yields pedestrians in the order they entered. The iterator is read-only because the view
        // is unmodifiable.
        return peds.iterator();
    }

    public boolean contains(Agent gp) {
        return peds.contains(gp);
    }

    @Override
    void loadSettings() {
        // super runs first. An unset services is reported before the logic lookup, which uses
        // services as its key.
        super.loadSettings();

        if (services == null) {
            error(Messages.ValidationMessage.PARAMETER_IS_NOT_SPECIFIED.formatMessage("services"));
        }

        // Fetches the logic for this services element from the settings and then wires the flow
        // connections to it.
        servicesLogic = getSettings().getServicesLogic(services);
        connectServiceBlocks();
    }

    private void connectServiceBlocks() {
        // Every pedestrian that finishes enterBlock is handed to the service logic. The raw Port
        // cast bridges the generic types.
        enterBlock.out.connect((Port) servicesLogic.in);

        exitSOO = new SelectOutputOut(getEngine(), this, null);
        exitSOO.selectOutputIn = servicesLogic.exitBlock;
        // Each SelectOutputOut is created and started before its out port is connected to this
        // block's exit or cancel transfer.
        exitSOO.create();
        exitSOO.start();
        cancelSOO = new SelectOutputOut(getEngine(), this, null);
        cancelSOO.selectOutputIn = servicesLogic.cancelBlock;
        cancelSOO.create();
        cancelSOO.start();
        exitBlock.in.connect((Port) exitSOO.out);
        cancelBlock.in.connect((Port) cancelSOO.out);
    }

    private double currentTime() {
        return time();
    }

    private void addPed(T peds) {
        // Being a set, adding the same pedestrian twice keeps a single entry in its original
        // position.
        pedSet.add(peds);
    }

    private void removePed(T peds) {
        pedSet.remove(peds);
    }

    @Override
    public AgentList<? extends PedService> getPopulation() {
        return (AgentList<? extends PedService>) super.getPopulation();
    }

    @Override
    public List<? extends PedService> agentsInRange(double range) {
        return (List<? extends PedService>) super.agentsInRange(range);

    }

    QueueUnit chooseQueueFor(Agent agent) {
        // These adapters take a plain Agent and cast it to T without a check. A pedestrian of
        // another type therefore fails only when an overriding hook uses it as T.
        return chooseQueue((T) agent);
    }

    boolean reverseQueueFor(Agent agent) {
        return reverseQueue((T) agent);
    }

    double delayTimeFor(ServiceUnit serviceUnit, Agent agent) {
        return delayTime(serviceUnit, (T) agent);
    }

    double recoveryDelayFor(ServiceUnit serviceUnit, Agent peds) {
        return recoveryDelay(serviceUnit, (T) peds);
    }

    void enterFor(Agent agent) {
        onEnter((T) agent);
    }

    void exitFor(Agent agent) {
        onExit((T) agent);
    }

    void cancelFor(Agent agent) {
        onCancel((T) agent);
    }

    void enterQueueFor(QueueUnit queueUnit, Agent agent) {
        onEnterQueue(queueUnit, (T) agent);
    }

    void atExitQueueFor(QueueUnit queueUnit, Agent agent) {
        onAtExitQueue(queueUnit, (T) agent);
    }

    void exitQueueFor(QueueUnit queueUnit, Agent agent) {
        onExitQueue(queueUnit, (T) agent);
    }

    void beginServiceFor(ServiceUnit serviceUnit, Agent agent) {
        onBeginService(serviceUnit, (T) agent);
    }

    void endServiceFor(ServiceUnit serviceUnit, Agent agent) {
        onEndService(serviceUnit, (T) agent);
    }

    /**
     * Cancels the service of the given pedestrian if it is in this block.
     */
    public void cancel(T agent) {
        // Does nothing before loadSettings has run, or for an agent that is not in pedSet.
        // Otherwise cancellation is left to servicesLogic.cancelAgent, and agents that reach
        // cancelBlock are removed in handleCancel.
        if (servicesLogic == null) {
            return;
        }
        if (contains(agent)) {
            servicesLogic.cancelAgent(agent);
        }
    }

    /**
     * Cancels the service of all pedestrians in this block.
     */
    public void cancelAll() {
        if (servicesLogic == null) {
            return;
        }
        // Iterates the live view of pedSet and asks the service logic to cancel each pedestrian.
        for (Agent agent : getPeds()) {
            servicesLogic.cancelAgent(agent);
        }
    }

    /**
     * Gets the quantity of pedestrians in the queues of the service.
     *
     * @return the quantity in the queues
     */
    public int queueSize() {

        // Returns whatever int servicesLogic.onLevelsCreated() yields, or 0 while the block is not
        // yet configured.
        if (services != null && servicesLogic != null) {
            return servicesLogic.onLevelsCreated();
        }
        return 0;
    }

    /**
     * Gets the quantity of customers in the specified queue unit.
     *
     * @param queue --{@link QueueUnit} a queue unit in which the quantity is requested
     * @return the quantity of customers in the specified queue unit
     */
    public int queueSize(QueueUnit queue) {
        // Returns 0 while unconfigured. Otherwise a null queue is reported first, because the
        // membership message that follows calls queue.getName().
        if (services == null || servicesLogic == null) {
            return 0;
        }

        if (queue == null) {
            error(Messages.ValidationMessage.ARGUMENT_IS_NULL.formatMessage("queueUnit"));
        }

        // Only queue units listed by the configured services element are accepted.
        if (!services.getQueues().contains(queue)) {
            error(Messages.ValidationMessage.ELEMENT_DOES_NOT_BELONG_TO.formatMessage(queue.getName(), services.getName()));
        }

        return servicesLogic.getQueueLength(queue);
    }

    /**
     * Delegates the coordinate update of the given agent to the service logic.
     */
    public boolean updateCoordinates(Agent agent, boolean isFrom) {
        // isFrom is passed on unchanged, and the method returns true whatever the logic does.
        servicesLogic.updateCoordinates(agent, isFrom);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // The message arguments, in order, are the full name, the count of enterBlock's input, the
        // count of exitBlock's output, the count of cancelBlock's output, the current size, the
        // services name (null if unset) and the policy name.
        return Messages.ElementName.SERVICE.
            formatMessage(getFullName(), enterBlock.in.count(), exitBlock.out.count(), cancelBlock.out.count(),
                size(), services == null ? null : services.getName(), queueChoicePolicy.getName());
    }

}
