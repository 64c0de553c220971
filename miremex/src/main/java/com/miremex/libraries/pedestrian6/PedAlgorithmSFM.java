/*
 * Computes one step of pedestrian motion with a social force model. A relaxation force pulls
 * toward the ped's destination, and exponential repulsion pushes away from nearby peds and
 * obstacle segments; these are summed in forceX/forceY, capped and integrated into the ped's
 * velocity. Once onStartup has registered the instance with pedConf, prepare or update takes a
 * Ped, stores it in currentPed, resets the force sum and destination, calls advancePed and
 * dispatches on the ped's command: PedCmdGoTo to computeGoToForces, PedCmdWait to
 * computeWaitForces. The per-ped state lives in instance fields shared by the private helpers, so
 * one instance handles one ped at a time and every helper assumes currentPed is set. The remaining
 * methods expose the twelve parameters by name, draw them on a panel and tie the instance into the
 * engine's life cycle.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeType;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the social force model. It takes into account both goal-directed forces (pushing the agent to
 * its destination) and repulsion forces (pushing them away from other pedestrians and obstacles). In addition, the
 * algorithm handles queued pedestrians and pedestrians moving in groups.
 * <p>
 * It is intended to be used together with {@link PedConfiguration}s.
 */
public class PedAlgorithmSFM extends Algorithm {

    public double A;

    public double B;

    /**
     * The acceleration-to-velocity relaxation time (in seconds).
     */
    public double tau;

    /**
     * The strength of the repulsion between moving pedestrians.
     */
    public double V_0;

    /**
     * The scaling factor for the force exerted on the agent by static obstacles.
     */
    public double U_0;

    /**
     * The range of the repulsion force between pedestrians (in meters).
     */
    public double sigma;

    public double R;

    /**
     * The cosine of the vision angle: sources of social force outside this angle act with half their strength.
     */
    public double cos_phi;

    public double C;

    public double pdt;

    /**
     * The pedestrian configuration this algorithm belongs to.
     */
    public transient PedConfiguration pedConf;

    /**
     * The strength of the repulsion between waiting pedestrians.
     */
    public double V_0_waiting;
    
    /**
     * Force sum for currentPed in the current step. prepare and update zero it, addRelaxationForce
     * and both repulsion methods add to it, and integrateMotion caps and consumes it.
     */
    private double forceX, forceY;
    /**
     * Squared magnitude of the strongest obstacle force seen since the last prepare.
     * addObstacleRepulsion appends an obstacle to obstacles only when its force beats this value,
     * so the list holds successive record-setters, not every nearby obstacle.
     */
    private double maxObstacleForceSq;
    /**
     * Ped being handled. The force helpers read it instead of taking a parameter, so prepare or
     * update must set it before any helper runs.
     */
    private transient Ped currentPed;
    /**
     * Point the relaxation force pulls toward. It starts as the ped's target, and moveTowardLeader
     * may replace it with the formation's follow point.
     */
    private double destX, destY;

    /**
     * Upper limit for the ped's speed in the current step.
     */
    private double maxSpeed;

    @MireMexInternalCodegenAPI
    @SuppressWarnings("MagicNumber,unused,redundant")
    private static double unusedDouble = .1;

    /**
     * Scratch point passed to the Geometry calls and to getFollowPoint; each caller reads the
     * returned coordinates before the next such call. doCreate and setupPlainVariables_xjal create
     * it.
     */
    private PointHolder pointBuffer;

    /**
     * Built lazily by getElementDesciptors and shared by all instances of the class.
     */
    @MireMexInternalCodegenAPI
    private static transient Map<String, IElementDescriptor> elementDescriptors = null;

    @MireMexInternalCodegenAPI
    private static short codegenShortFlag = 0;

    @MireMexInternalCodegenAPI
    private static int codegenIntFlag = 1;

    @MireMexInternalCodegenAPI
    private static int[] shapeGroupContent = new int[0];

    private static int defaultShapeIndex = 0;

    private static int noShapeId = -1;

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -9185054489955493671L;

    /**
     * The default getters are copied by setParametersToDefaultValues straight into the fields, so
     * no onChange fires for defaults.
     */
    @MireMexInternalCodegenAPI
    public double _A_DefaultValue_xjal() {
        return 2000;
    }

    /**
     * An unchanged value returns early without onChange, and every set_ method below follows this
     * pattern. Because == is false for NaN, setting a double to NaN always fires onChange.
     */
    public void set_A( double A ) {
        if( A == this.A ) {
            return;
        }
        this.A = A;
        onChange();
    }

    @MireMexInternalCodegenAPI
    @SuppressWarnings("EmptyMethod")
    private void hookA() {
    }

    @MireMexInternalCodegenAPI
    @SuppressWarnings("EmptyMethod")
    private static void staticHookA() {
    }

    @MireMexInternalCodegenAPI
    public double _B_DefaultValue_xjal() {
        return 0.08;
    }

    public void set_B( double B ) {
        if( B == this.B ) {
            return;
        }
        this.B = B;
        onChange();
    }

    @MireMexInternalCodegenAPI
    @SuppressWarnings("EmptyMethod")
    private void hookB() {
    }

    @MireMexInternalCodegenAPI
    @SuppressWarnings("EmptyMethod")
    private static void staticHookB() {
    }

    @MireMexInternalCodegenAPI
    public double _tau_DefaultValue_xjal() {
        return 0.4;
    }

    public void set_tau( double tau ) {
        if( tau == this.tau ) {
            return;
        }
        this.tau = tau;
        onChange();
    }

    @MireMexInternalCodegenAPI
    @SuppressWarnings("EmptyMethod")
    private void hookTau() {
    }

    @MireMexInternalCodegenAPI
    @SuppressWarnings("EmptyMethod")
    private static void staticHookTau() {
    }

    @MireMexInternalCodegenAPI
    public double _V_0_DefaultValue_xjal() {
        return 2.1;
    }

    public void set_V_0( double V_0 ) {
        if( V_0 == this.V_0 ) {
            return;
        }
        this.V_0 = V_0;
        onChange();
    }

    @MireMexInternalCodegenAPI
    @SuppressWarnings("EmptyMethod")
    private void hookV0() {
    }

    @MireMexInternalCodegenAPI
    @SuppressWarnings("EmptyMethod")
    private static void staticHookV0() {
    }

    @MireMexInternalCodegenAPI
    public double _U_0_DefaultValue_xjal() {
        return 10;
    }

    public void set_U_0( double U_0 ) {
        if( U_0 == this.U_0 ) {
            return;
        }
        this.U_0 = U_0;
        onChange();
    }

    @MireMexInternalCodegenAPI
    @SuppressWarnings("EmptyMethod")
    private void hookU0() {
    }

    @MireMexInternalCodegenAPI
    @SuppressWarnings("EmptyMethod")
    private static void staticHookU0() {
    }

    @MireMexInternalCodegenAPI
    public double _sigma_DefaultValue_xjal() {
        return 0.3;
    }

    public void set_sigma( double sigma ) {
        if( sigma == this.sigma ) {
            return;
        }
        this.sigma = sigma;
        onChange();
    }

    @MireMexInternalCodegenAPI
    @SuppressWarnings("EmptyMethod")
    private void hookSigma() {
    }

    @MireMexInternalCodegenAPI
    @SuppressWarnings("EmptyMethod")
    private static void staticHookSigma() {
    }

    @MireMexInternalCodegenAPI
    public double _R_DefaultValue_xjal() {
        return 0.2;
    }

    public void set_R( double R ) {
        if( R == this.R ) {
            return;
        }
        this.R = R;
        onChange();
    }

    @MireMexInternalCodegenAPI
    @SuppressWarnings("EmptyMethod")
    private void hookR() {
    }

    @MireMexInternalCodegenAPI
    @SuppressWarnings("EmptyMethod")
    private static void staticHookR() {
    }

    @MireMexInternalCodegenAPI
    public double _cos_phi_DefaultValue_xjal() {
        // The argument is the vision angle in radians and its cosine is about -0.5, so sources up
        // to that angle on either side of the walking direction act at full strength.
        return Math.cos(2.0943951023931953);
    }

    public void set_cos_phi( double cos_phi ) {
        if( cos_phi == this.cos_phi ) {
            return;
        }
        this.cos_phi = cos_phi;
        onChange();
    }

    @MireMexInternalCodegenAPI
    @SuppressWarnings("EmptyMethod")
    private void hookCosPhi() {
    }

    @MireMexInternalCodegenAPI
    @SuppressWarnings("EmptyMethod")
    private static void staticHookCosPhi() {
    }

    @MireMexInternalCodegenAPI
    public double _C_DefaultValue_xjal() {
        return 0.5;
    }

    public void set_C( double C ) {
        if( C == this.C ) {
            return;
        }
        this.C = C;
        onChange();
    }

    @MireMexInternalCodegenAPI
    @SuppressWarnings("EmptyMethod")
    private void hookC() {
    }

    @MireMexInternalCodegenAPI
    @SuppressWarnings("EmptyMethod")
    private static void staticHookC() {
    }

    @MireMexInternalCodegenAPI
    public double _pdt_DefaultValue_xjal() {
        return 1;
    }

    public void set_pdt( double pdt ) {
        if( pdt == this.pdt ) {
            return;
        }
        this.pdt = pdt;
        onChange();
    }

    @MireMexInternalCodegenAPI
    @SuppressWarnings("EmptyMethod")
    private void hookPdt() {
    }

    @MireMexInternalCodegenAPI
    @SuppressWarnings("EmptyMethod")
    private static void staticHookPdt() {
    }

    @MireMexInternalCodegenAPI
    public PedConfiguration _pedConf_DefaultValue_xjal() {
        // pedConf defaults to null. It must be assigned before onStartup and before any force
        // computation, since both read it.
        return null;
    }

    /**
     * Compared by reference, so a different but equal configuration object still fires onChange.
     */
    public void set_pedConf( PedConfiguration pedConf ) {
        if( pedConf == this.pedConf ) {
            return;
        }
        this.pedConf = pedConf;
        onChange();
    }

    @MireMexInternalCodegenAPI
    @SuppressWarnings("EmptyMethod")
    private void hookPedConf() {
    }

    @MireMexInternalCodegenAPI
    @SuppressWarnings("EmptyMethod")
    private static void staticHookPedConf() {
    }

    @MireMexInternalCodegenAPI
    public double _V_0_waiting_DefaultValue_xjal() {
        return 2.1;
    }

    public void set_V_0_waiting( double V_0_waiting ) {
        if( V_0_waiting == this.V_0_waiting ) {
            return;
        }
        this.V_0_waiting = V_0_waiting;
        onChange();
    }

    @MireMexInternalCodegenAPI
    @SuppressWarnings("EmptyMethod")
    private void hookV0Waiting() {
    }

    @MireMexInternalCodegenAPI
    @SuppressWarnings("EmptyMethod")
    private static void staticHookV0Waiting() {
    }

    @Override
    @SuppressWarnings("MethodDoesntCallSuperMethod")
    public void setParametersToDefaultValues() {
        // Superclass defaults are applied first; then each field here takes its default directly,
        // bypassing set_X.
        super.setParametersToDefaultValues();
        A = _A_DefaultValue_xjal();
        B = _B_DefaultValue_xjal();
        tau = _tau_DefaultValue_xjal();
        V_0 = _V_0_DefaultValue_xjal();
        U_0 = _U_0_DefaultValue_xjal();
        sigma = _sigma_DefaultValue_xjal();
        R = _R_DefaultValue_xjal();
        cos_phi = _cos_phi_DefaultValue_xjal();
        C = _C_DefaultValue_xjal();
        pdt = _pdt_DefaultValue_xjal();
        pedConf = _pedConf_DefaultValue_xjal();
        V_0_waiting = _V_0_waiting_DefaultValue_xjal();
    }

    @Override
    @SuppressWarnings("MethodDoesntCallSuperMethod")
    public boolean setParameter( String paramName, Object value, boolean withNotifyingEvents ) {
        // withNotifyingEvents selects set_X, which skips unchanged values and calls onChange, over
        // a plain field write. A value that is not a Number throws ClassCastException, and a null
        // numeric value throws NullPointerException at doubleValue().
        switch( paramName ) {
            case "A":
                if( withNotifyingEvents ) {
                    set_A( ((Number) value).doubleValue() );
                }
                else {
                    A = ((Number) value).doubleValue();
                }
                return true;
            case "B":
                if( withNotifyingEvents ) {
                    set_B( ((Number) value).doubleValue() );
                }
                else {
                    B = ((Number) value).doubleValue();
                }
                return true;
            case "tau":
                if( withNotifyingEvents ) {
                    set_tau( ((Number) value).doubleValue() );
                }
                else {
                    tau = ((Number) value).doubleValue();
                }
                return true;
            case "V_0":
                if( withNotifyingEvents ) {
                    set_V_0( ((Number) value).doubleValue() );
                }
                else {
                    V_0 = ((Number) value).doubleValue();
                }
                return true;
            case "U_0":
                if( withNotifyingEvents ) {
                    set_U_0( ((Number) value).doubleValue() );
                }
                else {
                    U_0 = ((Number) value).doubleValue();
                }
                return true;
            case "sigma":
                if( withNotifyingEvents ) {
                    set_sigma( ((Number) value).doubleValue() );
                }
                else {
                    sigma = ((Number) value).doubleValue();
                }
                return true;
            case "R":
                if( withNotifyingEvents ) {
                    set_R( ((Number) value).doubleValue() );
                }
                else {
                    R = ((Number) value).doubleValue();
                }
                return true;
            case "cos_phi":
                if( withNotifyingEvents ) {
                    set_cos_phi( ((Number) value).doubleValue() );
                }
                else {
                    cos_phi = ((Number) value).doubleValue();
                }
                return true;
            case "C":
                if( withNotifyingEvents ) {
                    set_C( ((Number) value).doubleValue() );
                }
                else {
                    C = ((Number) value).doubleValue();
                }
                return true;
            case "pdt":
                if( withNotifyingEvents ) {
                    set_pdt( ((Number) value).doubleValue() );
                }
                else {
                    pdt = ((Number) value).doubleValue();
                }
                return true;
            case "pedConf":
                if( withNotifyingEvents ) {
                    set_pedConf( (PedConfiguration) value );
                }
                else {
                    pedConf = (PedConfiguration) value;
                }
                return true;
            case "V_0_waiting":
                if( withNotifyingEvents ) {
                    set_V_0_waiting( ((Number) value).doubleValue() );
                }
                else {
                    V_0_waiting = ((Number) value).doubleValue();
                }
                return true;
        }
        // Names not listed here go to the superclass with the same withNotifyingEvents flag.
        return super.setParameter( paramName, value, withNotifyingEvents );
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getParameter( String paramName ) {
        // Doubles come back boxed as Double. With the unchecked cast, a caller expecting another
        // type fails at its own assignment, not here.
        switch( paramName ) {
            case "A":
                return (T) ((Object) A);
            case "B":
                return (T) ((Object) B);
            case "tau":
                return (T) ((Object) tau);
            case "V_0":
                return (T) ((Object) V_0);
            case "U_0":
                return (T) ((Object) U_0);
            case "sigma":
                return (T) ((Object) sigma);
            case "R":
                return (T) ((Object) R);
            case "cos_phi":
                return (T) ((Object) cos_phi);
            case "C":
                return (T) ((Object) C);
            case "pdt":
                return (T) ((Object) pdt);
            case "pedConf":
                return (T) pedConf;
            case "V_0_waiting":
                return (T) ((Object) V_0_waiting);
        }
        return super.getParameter( paramName );
    }

    @MireMexInternalCodegenAPI
    @SuppressWarnings("MismatchedQueryAndUpdateOfArrayNullity")
    private static String[]
        parameterNames;

    @Override
    @MireMexInternalCodegenAPI
    public String[] getParameterNames() {
        String[] ret;
        // The array is built once and then cached in the static field for every instance, with the
        // superclass names first and the twelve names below appended.
        if( (ret = parameterNames) == null ) {

            List<String> l = new ArrayList<>( Arrays.asList( super.getParameterNames() ) );
            l.add( "A" );
            l.add( "B" );
            l.add( "tau" );
            l.add( "V_0" );
            l.add( "U_0" );
            l.add( "sigma" );
            l.add( "R" );
            l.add( "cos_phi" );
            l.add( "C" );
            l.add( "pdt" );
            l.add( "pedConf" );
            l.add( "V_0_waiting" );

            parameterNames = (ret = l.toArray( new String[ l.size() ] ));
        }
        return ret;
    }

    @Override
    @MireMexInternalCodegenAPI
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map<String, IElementDescriptor> getElementDesciptors() {
        if( elementDescriptors == null ) {
            // Created once for the class from the superclass map, then returned from the static
            // cache.
            elementDescriptors = createElementDescriptors( (Map) super.getElementDesciptors(), PedAlgorithmSFM.class );
        }
        return elementDescriptors;
    }

    /**
     * Starts a new step for the given ped: resets the per-step state and applies the forces of its current command.
     * Prints a warning if the ped has no command.
     *
     * @param ped The {@link Ped} to compute the step for.
     */
    @Override
    final void prepare( Ped ped ) {
        // currentPed, the destination and the force sum are set before any helper runs, because
        // the helpers read them from fields.
        currentPed = ped;
        destX = ped.targetX;
        destY = ped.targetY;
        forceX = 0.0;
        forceY = 0.0;
        // obstacles, maxObstacleForceSq and maxSpeed are reset only here, not in update.
        obstacles.clear();
        maxObstacleForceSq = 0.0;
        // An infinite limit means integrateMotion applies no speed cap unless something lowers
        // maxSpeed first.
        maxSpeed = Double.POSITIVE_INFINITY;
        // advancePed runs before any force is computed, so the forces use the ped's state after
        // that call.
        advancePed( ped );
        if( ped.command != null ) {
            if( ped.command instanceof PedCmdGoTo) {
                computeGoToForces( (PedCmdGoTo) ped.command );
            }
            else if( ped.command instanceof PedCmdWait) {
                computeWaitForces();
            }
        }
        else {
            // A ped without a command gets no forces. pedConf.select is called for it, and each
            // such prepare prints a warning naming its pedId to standard error.
            pedConf.select( ped );
            System.err.println( Messages.formatMessage( "WARNING_COMMAND_IS_NULL_FOR_PED", ped.pedId ) );
        }
    }

    @Override
    final void update(Ped ped) {
        // Unlike prepare, update leaves obstacles, maxObstacleForceSq and maxSpeed as they were,
        // so a lowered speed cap stays in force. A new obstacle is recorded only if it beats the
        // force recorded earlier. A null command prints nothing here.
        currentPed = ped;
        forceX = 0.0;
        forceY = 0.0;
        destX = ped.targetX;
        destY = ped.targetY;
        advancePed( ped );
        if( ped.command != null ) {
            if( ped.command instanceof PedCmdGoTo) {
                computeGoToForces( (PedCmdGoTo) ped.command );
            }
            else if( ped.command instanceof PedCmdWait) {
                computeWaitForces();
            }
        }
    }

    private void computeGoToForces( PedCmdGoTo cmd ) {
        // A ped that is a member of its queue gets no forces and keeps its velocity in this call;
        // only moveState is set below.
        if( !isQueued( currentPed ) ) {
            addRelaxationForce( tau );
            // For followers this adds a second relaxation force toward the follow point on top of
            // the goal force.
            moveTowardLeader();
            for(Ped ped : currentPed.cell.getPeds()) {
                // Peds of the same cell repel currentPed unless isGroupBlocking exempts the pair.
                if( ped != currentPed && !isGroupBlocking( currentPed, ped ) ) {
                    addPedRepulsion( ped, V_0 );
                }
            }

            // On each linked ground, peds are taken from the grid cell at currentPed's
            // coordinates. This loop has no currentPed check, only the isGroupBlocking test.
            for(Object groundObj : currentPed.ground.linkedGrounds) {
                PedGround g = (PedGround) groundObj;
                for(Ped ped : g.grid.getCell( currentPed.posX, currentPed.posY ).getPeds()) {
                    if(!isGroupBlocking(currentPed, ped)) {
                        addPedRepulsion( ped, V_0 );
                    }
                }
            }
            // With ignoreObstacles set, no obstacle forces are added or recorded in this call.
            if(!cmd.ignoreObstacles) {
                for(Obstacle obstacle : currentPed.cell.getObstacles()) {
                    addObstacleRepulsion(obstacle);
                }
            }
            // Walking steps clear the cached rotation. The collision pass must follow integration
            // because it scales the freshly written vx, vy and speed.
            integrateMotion(true);
            correctObstacleCollisions();
        }
        // moveState is set even for queued peds, from whatever speed they have. At or above 0.1 it
        // is 0. Below 0.1 it is 3 when no obstacle is recorded, 1 when any recorded obstacle is
        // solid, and otherwise 2. For example, speed 0.05 with one recorded non-solid obstacle
        // gives 2.
        if(currentPed.speed < 0.1) {
            if(obstacles.isEmpty()) {
                currentPed.moveState = 3;
            }
            else {
                currentPed.moveState = 2;
                for(Obstacle obstacle : obstacles) {
                    if(obstacle.solid) {
                        currentPed.moveState = 1;
                        break;
                    }
                }
            }
        }
        else {
            currentPed.moveState = 0;
        }
    }

    private void computeWaitForces() {
        // Velocity is rebuilt from zero on each wait step, so integrateMotion turns the capped
        // force straight into the new velocity; a capped force of 0.5 with timeStep 0.1 gives
        // speed 0.05. addRelaxationForce still subtracts the ped's previous vx/vy, which are not
        // overwritten until integrateMotion.
        currentPed.nextVx = 0.0;
        currentPed.nextVy = 0.0;
        currentPed.nextSpeed = 0.0;
        destX = currentPed.targetX;
        destY = currentPed.targetY;
        addRelaxationForce(tau);
        double distanceToDestination = getLength(destX - currentPed.posX, destY - currentPed.posY);
        double radius = currentPed.getDiameter() / 4.0;
        // Every other ped of the configuration is considered, not just the cell's, and
        // isGroupBlocking is not consulted. addPedRepulsion's 3 m cutoff drops the distant ones.
        for(Ped ped : pedConf.peds) {
            if(ped != currentPed) {
                addPedRepulsion( ped, V_0_waiting );
            }
        }
        // Obstacles push only while the ped is more than a quarter of its diameter from its
        // target, the same threshold addRelaxationForce uses. At the target the ped feels only ped
        // repulsion.
        if(distanceToDestination > radius) {
            for(Obstacle obstacle : currentPed.cell.getObstacles()) {
                addObstacleRepulsion( obstacle );
            }
        }
        integrateMotion(false);
    }


    /**
     * Adds the relaxation force to the ped's acceleration.
     */
    private void addRelaxationForce(double timeFactor) {
        // The result is (preferredSpeed * unit direction - current velocity) / timeFactor.
        // Example: ped at (0,0) with velocity (0,0), destination (4,3), preferredSpeed 1.3 and
        // timeFactor 0.4 gives distance 5, unit (0.8,0.6), desired velocity (1.04,0.78) and force
        // (2.6,1.95).
        double relaxationForceX = destX - currentPed.posX;
        double relaxationForceY = destY - currentPed.posY;
        double distance = getLength(relaxationForceX, relaxationForceY);
        // No force is added within a quarter of the diameter of the destination. This also keeps a
        // zero distance out of the division below.
        if(distance > currentPed.getDiameter() / 4.0) {
            relaxationForceX /= distance;
            relaxationForceY /= distance;
            relaxationForceX *= currentPed.preferredSpeed;
            relaxationForceY *= currentPed.preferredSpeed;
            relaxationForceX -= currentPed.vx;
            relaxationForceY -= currentPed.vy;
            // timeFactor is tau for the goal and 0.7 for the follow point. A smaller value gives a
            // stronger pull for the same velocity gap.
            relaxationForceX /= timeFactor;
            relaxationForceY /= timeFactor;
            forceX += relaxationForceX;
            forceY += relaxationForceY;
        }
    }

    /**
     * Adds the social repulsion force from the given ped to the ped that is currently being handled. Returns false if
     * the other ped is too far away to have an effect.
     */
    private boolean addPedRepulsion(Ped otherPed, double A) {

        // helper coordinates (from currentPed to other ped)
        double xji = otherPed.posX - currentPed.posX;
        double yji = otherPed.posY - currentPed.posY;

        // skip pedestrians that are too far away
        double squaredDistance = Geometry.lengthSq(xji, yji);
        // Peds farther than 3 m (squared distance 9) exert no force. The boolean result is ignored
        // by both callers.
        if(squaredDistance > 9) {
            return false;
        }

        // if the ped is exactly on top of us, we have a half-random way out of here
        double distance = Math.sqrt(squaredDistance);
        // A coincident ped gets a random direction of length 0.001 so that the unit vector below
        // never divides by zero. uniform(2π) picks the angle.
        if(distance == 0.0) {
            distance = 0.001;
            double angle = uniform( 2 * Math.PI );
            yji = distance * Math.sin( angle );
            xji = distance * Math.cos( angle );
        }

        // the complicated collision handling
        double r1 = otherPed.speed * pedConf.timeStep;
        // r1 is the distance the other ped covers in one timeStep. r2 is the current distance plus
        // the distance to the other ped's position shifted back by that step. By the triangle
        // inequality r2 is at least r1.
        double r2 = distance + getLength(xji - otherPed.vx * pedConf.timeStep, yji - otherPed.vy * pedConf.timeStep);
        double tmp = r2 * r2 - r1 * r1;
        // Since r2 >= r1 mathematically, a negative value can only come from rounding. Clamping
        // keeps sqrt from returning NaN.
        if(tmp < 0.0) {
            tmp = 0.0;
        }
        // 0.5*(d1+d2) is the sum of the two body radii, so d is an edge-to-edge gap. Example:
        // other ped standing 1 m away, both bodyDiameter 0.5: r1 = 0, r2 = 2, d = 0.5*2 - 0.5 =
        // 0.5.
        double d = 0.5 * Math.sqrt(tmp) - 0.5 * (currentPed.bodyDiameter + otherPed.bodyDiameter);
        // A here is the method parameter, not the field A: computeGoToForces passes V_0 and
        // computeWaitForces passes V_0_waiting. Continuing the example with 2.1 and sigma 0.3, the
        // magnitude is 2.1 * exp(-1.667), about 0.40.
        double dijMag = A * Math.exp(-d / sigma);
        // The force has length dijMag and points from the other ped toward currentPed.
        double newForceX = -xji / distance * dijMag;
        double newForceY = -yji / distance * dijMag;

        // magnitude and look-direction for anisotropic behaviour
        double xi = currentPed.vx / currentPed.speed;
        double yi = currentPed.vy / currentPed.speed;
        // xi/yi were computed first and are NaN at zero speed. This check replaces them with +x,
        // so a standing ped looks along the x axis.
        if(currentPed.speed == 0.0) {
            xi = 1.0;
            yi = 0.0;
        }
        double dotProduct = -xi * newForceX - yi * newForceY;
        // dotProduct equals dijMag times the cosine of the angle between the look direction and
        // the direction to the other ped, so full weight applies when that angle is at most the
        // vision angle. With the default cos_phi of about -0.5, a ped directly behind (cosine -1)
        // gets 0.5 and one alongside (cosine 0) gets 1.
        double lookWeight = dotProduct >= dijMag * cos_phi ? 1.0 : 0.5;

        // attenuation based on pedestrian group
        double groupFactor = computeGroupFactor(otherPed);
        // The group factor multiplies in, so a formation leader feels nothing from its own members
        // (factor 0).
        lookWeight *= groupFactor;
        newForceX *= lookWeight;
        newForceY *= lookWeight;

        // adiciona a força direcionada pra repulsão
        forceX += newForceX;
        forceY += newForceY;

        return true;
    }

    /**
     * Adds the repulsion force from the given obstacle to the ped that is currently being handled. Returns false if
     * the obstacle is too far away to have an effect.
     */
    private boolean addObstacleRepulsion(Obstacle obstacle) {

        // get the weight of the obstacle for the current pedestrian
        double weight = obstacle.getWeight( currentPed );

        // helper coordinates (from the closest point on the obstacle to the current ped)
        PointHolder p = Geometry.closestPointOnSegment( pointBuffer, obstacle.x1, obstacle.y1, obstacle.x2, obstacle.y2, currentPed.posX, currentPed.posY );
        // diff points from the ped to the nearest point of the obstacle segment. The returned
        // coordinates are read here before pointBuffer is passed to another call.
        double diffX = p.x - currentPed.posX;
        double diffY = p.y - currentPed.posY;

        // skip the obstacle if it is too far away for a repulsion force
        double squaredDistance = Geometry.lengthSq( diffX, diffY );
        // The same 3 m cutoff as for peds applies. The return value is ignored by both callers.
        if(squaredDistance > 9) {
            return false;
        }

        // if we're exactly on top of the obstacle, use the walking direction
        double distance = Math.sqrt(squaredDistance);
        // A zero distance has no direction, so the walking direction (+x for a standing ped) at
        // length 0.001 stands in for it.
        if(distance == 0.0) {
            distance = 0.001;
            double speed = currentPed.speed;
            double xi = currentPed.vx / speed;
            double yi = currentPed.vy / speed;
            if(speed == 0.0) {
                xi = 1.0;
                yi = 0.0;
            }
            diffX = xi * distance;
            diffY = yi * distance;
        }

        // the complicated collision handling
        double R = currentPed.bodyDiameter * 0.6;
        // This local R, 0.6 of the body diameter, shadows the field R, and the field takes no part
        // in this method.
        double b;
        // At or beyond R the exponent grows linearly with distance. Inside R it drops by 10 for
        // each R of overlap, so the force climbs steeply as the body presses into the wall.
        if(distance >= R) {
            b = distance / R;
        }
        else {
            b = distance + 10 * (distance - R) / R;
        }
        // Dividing by distance and multiplying by diff leaves a force of length U_0 * exp(-b) *
        // weight, pointing away from the obstacle. Example with bodyDiameter 0.5 (R = 0.3), U_0 =
        // 10 and weight 1: distance 0.6 gives b = 2 and about 1.35; distance 0.15 gives b = 0.15 -
        // 5 = -4.85 and about 1277, which integrateMotion then caps.
        double dijMag = U_0 * Math.exp(-b) / distance * weight;
        double dijX = -diffX * dijMag;
        double dijY = -diffY * dijMag;

        // check if this is the strongest force yet
        double dijSq = dijX * dijX + dijY * dijY;
        // An obstacle is recorded only when its force beats every earlier one since the last
        // reset. obstacles feeds correctObstacleCollisions and the moveState choice.
        if(dijSq > maxObstacleForceSq) {
            maxObstacleForceSq = dijSq;
            obstacles.add(obstacle);
        }

        // adds the force
        forceX += dijX;
        forceY += dijY;
        return true;
    }

    /**
     * Integrates the accumulated force (capped in magnitude) into the ped's velocity, limited by the maximum speed.
     * Optionally resets the ped's cached rotation (not done for waiting peds).
     */
    private void integrateMotion(boolean adjustAnimation) {
        double v = Geometry.lengthSq(forceX, forceY);
        // The total force is capped at length 0.5 with its direction kept, and v is reused as the
        // scale. Example: force (3,4) has length 5 and scale 0.1, giving (0.3,0.4).
        if( v > 0.5 * 0.5) {
            v = 0.5 / Math.sqrt(v);
            forceX *= v;
            forceY *= v;
        }
        // The force is added to nextVx/nextVy as they stand. computeWaitForces zeroes them first;
        // computeGoToForces does not, so a walking ped builds on the values already there.
        currentPed.nextVx += forceX * pedConf.timeStep;
        currentPed.nextVy += forceY * pedConf.timeStep;
        currentPed.nextSpeed = getLength(currentPed.nextVx, currentPed.nextVy);
        // maxSpeed is infinite after prepare, so this cap only bites once something has lowered
        // it.
        if(currentPed.nextSpeed > maxSpeed) {
            double ratio = maxSpeed / currentPed.nextSpeed;
            currentPed.nextVx *= ratio;
            currentPed.nextVy *= ratio;
            currentPed.nextSpeed = maxSpeed;
        }
        // The next-step velocity becomes the current one at once, so correctObstacleCollisions and
        // the moveState check read the new values.
        currentPed.vx = currentPed.nextVx;
        currentPed.vy = currentPed.nextVy;
        currentPed.speed = currentPed.nextSpeed;
        if(adjustAnimation) {
            // Only walking steps clear cachedRotation. A waiting ped keeps its cached rotation
            // even though its velocity changes.
            currentPed.cachedRotation = Double.NaN;
        }
    }

    /**
     * SFM of the pedestrian could result in his penetration of a wall. This method fixes it by cutting his speed if
     * he's trying to pass through a wall.
     */
    private void correctObstacleCollisions() {
        // This runs only when some obstacle was recorded and the ped is moving. The zero-speed
        // guard also protects the divisions below.
        if(!obstacles.isEmpty() && currentPed.speed != 0.0) {
            // diff is half a body diameter along the heading, so the probe reaches the ped's front
            // edge. It is computed once from the velocity before any cut.
            double diffX = currentPed.vx / currentPed.speed * currentPed.bodyDiameter / 2.0;
            double diffY = currentPed.vy / currentPed.speed * currentPed.bodyDiameter / 2.0;
            // The step is lengthened by a relative 1e-15, so the probe ends marginally past the
            // exact travel distance.
            double timeStep = pedConf.timeStep * 1.000000000000001;
            for(Obstacle obstacle : obstacles) {
                // The probe end uses the current vx/vy, which earlier iterations may already have
                // scaled down, so cuts from several obstacles compound.
                double xf = currentPed.posX + currentPed.vx * timeStep + diffX;
                double yf = currentPed.posY + currentPed.vy * timeStep + diffY;
                PointHolder p = Geometry.intersectSegments(pointBuffer, currentPed.posX, currentPed.posY, xf, yf, obstacle.x1, obstacle.y1, obstacle.x2, obstacle.y2);
                if(p != null) {
                    double wallDistance = getLength(p.x - currentPed.posX, p.y - currentPed.posY) - currentPed.bodyDiameter / 2.0;
                    // d is the fraction of this step's travel that fits before the body edge
                    // reaches the crossing point. Example: speed 1, timeStep 0.1, bodyDiameter 0.5
                    // and a crossing 0.3 away give wallDistance 0.05 and d about 0.5, so velocity
                    // and speed are halved.
                    double d = wallDistance / (currentPed.speed * timeStep);
                    // d is negative when the body already overlaps the crossing. Clamping to 0
                    // stops the ped instead of reversing it.
                    if(d < 0.0) {
                        d = 0.0;
                    }
                    currentPed.vx *= d;
                    currentPed.vy *= d;
                    currentPed.speed *= d;
                }
            }
        }
    }

    private void adjustForLeader() {
        Ped leader;
        // Only followers on the same ground as their formation leader are adjusted; the leader is
        // fetched inside the condition.
        if (!currentPed.isFollower() || currentPed.ground != (leader = currentPed.formation.leader).ground) {
            return;
        }
        PedCmdGoTo goTo = currentPed.command instanceof PedCmdGoTo ? (PedCmdGoTo) currentPed.command : null;
        // The follower and the leader must share the same PedCmdGoTo object, and it must resolve
        // to the same target for this ped.
        if (goTo != null && leader.command == goTo
                && goTo.getTarget( currentPed ) == ((PedCmdGoTo) leader.command).getTarget( currentPed )) {
            double rx = leader.posX - currentPed.posX;
            double ry = leader.posY - currentPed.posY;
            // projection of the direction to the leader onto the direction to the ped's target
            double distance = rx * (currentPed.targetX - currentPed.posX) + ry * (currentPed.targetY - currentPed.posY);
            // A negative dot product means the leader lies behind the ped relative to the
            // direction to the ped's target.
            if (distance < 0.0) {
                // The ped's speed is capped at the lower of half the leader's speed and three
                // quarters of its own; a leader at 1.2 and a ped at 1.0 give 0.6. destX/destY are
                // replaced as well.
                maxSpeed = Math.min( leader.speed / 2.0, currentPed.speed * 0.75 );
                destX = leader.posX;
                destY = leader.posX;
            }
        }
    }

    @Override
    final PedConfiguration getConfiguration() {
        return pedConf;
    }

    @Override
    final void setConfiguration(PedConfiguration configuration) {
        set_pedConf(configuration);
    }

    private double computeGroupFactor(Ped otherPed) {
        double repulsionFactor;
        // Within one formation, a non-follower ignores the other members (0), and a follower is
        // pushed at 0.7 by another follower and at 3.0 by a non-follower member. Otherwise a
        // non-follower feels followers at 0.7, and every other pair keeps full strength 1.0.
        if( currentPed.isInFormation() && currentPed.formation == otherPed.formation ) {
            if( !currentPed.isFollower() ) {
                repulsionFactor = 0.0;
            }
            else {
                repulsionFactor = otherPed.isFollower() ? 0.7 : 3.0;
            }
        }
        else {
            if( !currentPed.isFollower() && otherPed.isFollower() ) {
                repulsionFactor = 0.7;
            }
            else {
                repulsionFactor = 1.0;
            }
        }
        return repulsionFactor;
    }

    private void moveTowardLeader() {
        // Only followers on the same ground as their leader get this extra pull, which is added to
        // the pull toward the target.
        if( currentPed.isFollower() && currentPed.ground == currentPed.formation.leader.ground ) {
            // getFollowPoint receives the shared pointBuffer, and its coordinates are copied into
            // destX/destY before the buffer is reused.
            PointHolder leaderPoint = currentPed.formation.getFollowPoint( pointBuffer, currentPed );
            destX = leaderPoint.x;
            destY = leaderPoint.y;
            // timeFactor 0.7 instead of tau (0.4 by default) makes the follow-point pull weaker
            // than the goal pull for the same velocity gap.
            addRelaxationForce( 0.7 );
        }
    }

    private static boolean isGroupBlocking(Ped ped1, Ped ped2) {
        // A true result makes the callers skip ped2's repulsion. For two peds in the same non-null
        // group, that happens only when ped1 walks under a PedCmdGoTo owned by a group-service
        // PedServices that has properties for ped1 and lists ped1 in its queues or service map.
        boolean goesTogether = false;
        Group group1 = ped1.getGroup();
        Group group2 = ped2.getGroup();
        if ( group1 != null && group1 == group2) {
            goesTogether = true;
        }
        PedCommand command1 = ped1.command;
        PedCommand command2 = ped2.command;
        Agent owner;
        PedServices services;
        PedCmdWait service;
        if( goesTogether ) {
            if( command1 instanceof PedCmdGoTo ) {
                // A missing PedServices owner or an individual service means no exemption.
                if( (services = (PedServices) PedDensityMapLegend$1.findOwnerOfType((Agent) command1, PedServices.class)) == null || services.isIndividualService() ) {
                    return false;
                }
                PedServices.GroupServiceManager groupServiceManager = services.getGroupServiceManager();
                PedServices.GroupServiceManager.GroupServiceProperties props = groupServiceManager.getProperties( ped1 );
                if ( props == null )
                    return false;
                return props.pedQueues.containsKey( ped1 ) || props.pedServiceMap.containsKey( ped1 );
            }
        }
        else if( command2 instanceof PedCmdWait ) {
            service = (PedCmdWait) command2;
            // When the two are not in the same group, a ped2 waiting under a PedCmdWait owned by a
            // PedCmdQueue is always skipped, whatever ped1's command is.
            if( (owner = service.getOwner()) instanceof PedCmdQueue) {
                return true;
            }
        }
        return false;
    }

    private static boolean isQueued(Ped ped) {
        // A ped counts as queued only if it has a queue and is among that queue's members;
        // computeGoToForces then adds no forces for it.
        return ped.queue != null && ped.queue.members.contains( ped );
    }

    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    @SuppressWarnings("MethodDoesntCallSuperMethod")
    public boolean isEmbeddedAgentPresentationVisible( Agent agent ) {
        return super.isEmbeddedAgentPresentationVisible( agent );
    }

    @Override
    @MireMexInternalCodegenAPI
    @SuppressWarnings("MethodDoesntCallSuperMethod")
    public int[] getShapeGroupContent( int groupID ) {
        switch( groupID ) {
            case 0:
                return shapeGroupContent;
            default:
                return super.getShapeGroupContent( groupID );
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    @SuppressWarnings("MethodDoesntCallSuperMethod")
    public ShapeType getShapeType( int id ) {
        switch( id ) {
            case -1:
                // Both -1 and group 0 report SHAPE_GROUP; group 0 holds the empty
                // shapeGroupContent array.
                return SHAPE_GROUP;
            case 0:
                return SHAPE_GROUP;
        }
        return super.getShapeType( id );
    }

    @Override
    @MireMexInternalCodegenAPI
    @SuppressWarnings("MethodDoesntCallSuperMethod")
    public Object getPersistentShape( int id ) {
        switch( id ) {
            case 0:
                return null;
        }
        return super.getPersistentShape( id );
    }

    @MireMexInternalCodegenAPI
    private void drawParameters(Panel _r, Graphics2D _g, boolean _p) {
        if( !_p ) {
            // Each parameter is drawn at a fixed panel position, and inspectParameters tests the
            // same positions, so moving one means changing both. Nothing is drawn when _p is true.
            drawParameter( _r, _g, 50, 90, 10, 0, "A", A, 0 );
        }
        if( !_p ) {
            drawParameter( _r, _g, 50, 110, 10, 0, "B", B, 0 );
        }
        if( !_p ) {
            drawParameter( _r, _g, 50, 140, 10, 0, "tau", tau, 0 );
        }
        if( !_p ) {
            drawParameter( _r, _g, 50, 170, 10, 0, "V_0", V_0, 0 );
        }
        if( !_p ) {
            drawParameter( _r, _g, 50, 190, 10, 0, "U_0", U_0, 0 );
        }
        if( !_p ) {
            drawParameter( _r, _g, 50, 210, 10, 0, "sigma", sigma, 0 );
        }
        if( !_p ) {
            drawParameter( _r, _g, 50, 230, 10, 0, "R", R, 0 );
        }
        if( !_p ) {
            drawParameter( _r, _g, 50, 250, 10, 0, "cos_phi", cos_phi, 0 );
        }
        if( !_p ) {
            drawParameter( _r, _g, 50, 280, 10, 0, "C", C, 0 );
        }
        if( !_p ) {
            drawParameter( _r, _g, 50, 300, 10, 0, "pdt", pdt, 0 );
        }
        if( !_p ) {
            drawParameter( _r, _g, 50, 50, 10, 0, "pedConf", pedConf, 0 );
        }
        if( !_p ) {
            drawParameter( _r, _g, 100, 170, 10, 0, "V_0_waiting", V_0_waiting, 0 );
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    @SuppressWarnings("MethodDoesntCallSuperMethod")
    public void drawModelElements( Panel _r, Graphics2D _g, boolean _p, boolean unused ) {
        // Superclass elements are drawn first and the parameters on top of them.
        super.drawModelElements( _r, _g, _p, true );
        drawParameters( _r, _g, _p );
    }

    @MireMexInternalCodegenAPI
    private boolean inspectParameters(Panel _r, double _mx, double _my, boolean _p) {
        // The checks run in order, and the first parameter whose area contains the click opens an
        // inspector and ends the search. With _p true nothing matches.
        if( !_p && modelElementContains( _mx, _my, 50, 90 ) ) {
            _r.addInspect( 50, 90, this, "A" );
            return true;
        }
        if( !_p && modelElementContains( _mx, _my, 50, 110 ) ) {
            _r.addInspect( 50, 110, this, "B" );
            return true;
        }
        if( !_p && modelElementContains( _mx, _my, 50, 140 ) ) {
            _r.addInspect( 50, 140, this, "tau" );
            return true;
        }
        if( !_p && modelElementContains( _mx, _my, 50, 170 ) ) {
            _r.addInspect( 50, 170, this, "V_0" );
            return true;
        }
        if( !_p && modelElementContains( _mx, _my, 50, 190 ) ) {
            _r.addInspect( 50, 190, this, "U_0" );
            return true;
        }
        if( !_p && modelElementContains( _mx, _my, 50, 210 ) ) {
            _r.addInspect( 50, 210, this, "sigma" );
            return true;
        }
        if( !_p && modelElementContains( _mx, _my, 50, 230 ) ) {
            _r.addInspect( 50, 230, this, "R" );
            return true;
        }
        if( !_p && modelElementContains( _mx, _my, 50, 250 ) ) {
            _r.addInspect( 50, 250, this, "cos_phi" );
            return true;
        }
        if( !_p && modelElementContains( _mx, _my, 50, 280 ) ) {
            _r.addInspect( 50, 280, this, "C" );
            return true;
        }
        if( !_p && modelElementContains( _mx, _my, 50, 300 ) ) {
            _r.addInspect( 50, 300, this, "pdt" );
            return true;
        }
        if( !_p && modelElementContains( _mx, _my, 50, 50 ) ) {
            _r.addInspect( 50, 50, this, "pedConf" );
            return true;
        }
        if( !_p && modelElementContains( _mx, _my, 100, 170 ) ) {
            _r.addInspect( 100, 170, this, "V_0_waiting" );
            return true;
        }
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    @SuppressWarnings("MethodDoesntCallSuperMethod")
    public boolean onClickModelAt( Panel _r, double _mx, double _my, int _id, boolean _p, boolean unused ) {
        if( inspectParameters( _r, _mx, _my, _p ) ) {
            return true;
        }
        // Clicks outside all parameter areas fall through to the superclass.
        return super.onClickModelAt( _r, _mx, _my, _id, _p, true );
    }



    public PedAlgorithmSFM( Engine _engine, Agent _owner, AgentList<? extends PedAlgorithmSFM> _ownerPopulation ) {
        super( _engine, _owner, _ownerPopulation );
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
    }

    @MireMexInternalCodegenAPI
    @Override
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
    }
    @MireMexInternalCodegenAPI
    private void hookPlainVariables() {
    }
    @MireMexInternalCodegenAPI
    private static void staticHookPlainVariables() {
    }

    public PedAlgorithmSFM() {
        super();
    }

    public PedAlgorithmSFM( double _A, double _B, double _tau, double _V_0, double _U_0, double _sigma, double _R, double _cos_phi, double _C, double _pdt, PedConfiguration _pedConf, double _V_0_waiting ) {
        super();
        // markParametersAreSet is called before the direct field writes, and none of these writes
        // calls onChange.
        markParametersAreSet();
        A = _A;
        B = _B;
        tau = _tau;
        V_0 = _V_0;
        U_0 = _U_0;
        sigma = _sigma;
        R = _R;
        cos_phi = _cos_phi;
        C = _C;
        pdt = _pdt;
        pedConf = _pedConf;
        V_0_waiting = _V_0_waiting;
    }


    @MireMexInternalCodegenAPI
    @Override
    public void doCreate() {
        super.doCreate();
        // pointBuffer is created before the initial conditions run. setupPlainVariables_xjal also
        // creates one, replacing any earlier buffer.
        initPointBuffer();
        setupInitialConditions_xjal( PedAlgorithmSFM.class );
    }

    @MireMexInternalCodegenAPI
    @SuppressWarnings("unused")
    public void setupExt_xjal( AgentExtension _e ) {
        if ( (_e instanceof ExtAgentWithSpatialMetrics) && ((Object) _e instanceof ExtWithSpaceType) ) {
            ExtAgentWithSpatialMetrics e = (ExtAgentWithSpatialMetrics) _e;
            // The speed is 10 divided by pixels per meter, divided by 60; at 10 pixels per meter
            // it is 10/10/60, about 0.0167 m/s.
            double speed = 10 / getScale().pixelsPerUnit( METER ) / 60;
            e.setSpeed( speed, MPS );
        }
    }

    @MireMexInternalCodegenAPI
    @Override
    public void doStart()  {
        super.doStart();
    }

    @MireMexInternalCodegenAPI
    @Override
    public void onStartup()  {
        super.onStartup();
        // This registers the instance with pedConf, so pedConf must be non-null by now, which its
        // null default does not ensure.
        pedConf.addAlgorithm( this );
    }

    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        // This replaces pointBuffer with a fresh instance, as doCreate does.
        initPointBuffer();
    }

    @MireMexInternalCodegenAPI
    private void initPointBuffer() {
        pointBuffer = new PointHolder();
    }

    public PedConfiguration get_PedConfiguration() {
        Agent _owner;
        // Unlike getConfiguration, which returns the pedConf field, this returns the owner agent
        // when it is a PedConfiguration and null otherwise.
        return (_owner = getOwner()) instanceof PedConfiguration ? (PedConfiguration) _owner : null;
    }

    @Override
    @SuppressWarnings("MethodDoesntCallSuperMethod")
    public AgentList<? extends PedAlgorithmSFM> getPopulation() {
        return super.getPopulation();
    }
    @Override
    public List<? extends PedAlgorithmSFM> agentsInRange(double radius) {
        return super.agentsInRange(radius);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        // The instance unregisters from pedConf before the superclass teardown, mirroring
        // onStartup.
        pedConf.removeAlgorithm( this );
        super.onDestroy();
    }
}
