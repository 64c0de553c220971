/*
 * Holds a markup's service units (all points or all lines) with one shared color, and forwards
 * queue and statistics queries to a ServiceDataSource that is attached once from outside. Units
 * are added before initialization. doInitialize checks and adopts them, colors them and freezes
 * the list, and postInitialize then hooks each unit. Color and unit changes set presentation flags
 * that collectAttributes reads, so it emits only the attributes that changed.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

@SuppressWarnings("unchecked")
public abstract class ServiceBase<S extends ServiceUnit<Q>, Q extends QueueUnit> extends AbstractLevelMarkup {
    private static final long serialVersionUID = 6633328294159067704L;

    /**
     * Writable while the markup is being built; doInitialize replaces it with a read-only view, so
     * addService works only before initialization.
     */
    List<S> units;

    Color serviceColor = UtilitiesColor.markupDefaultPedestrian;

    /**
     * Set once through setDataSource and cleared by onDestroy; most query methods below read it
     * without a null check.
     */
    ServiceDataSource<Q> dataSource;

    // default constructor
    ServiceBase() {
        this.units = new ArrayList<>();
    }

    ServiceBase(Agent owner, ShapeDrawMode drawMode, boolean visible, S[] units, Color serviceColor) {
        super(owner, drawMode, visible);
        this.serviceColor = serviceColor;
        this.units = ExceptionFactory.toList(units);
    }

    @Override
    void setDefaultFill() {
        setServiceColor(UtilitiesColor.red);
    }

    @Override
    void doInitialize() {
        super.doInitialize();
        // An empty service is rejected here, so units.get(0) below always exists.
        if (units.isEmpty()) {
            throw error(ErrorMessages.NO_SERVICE_UNITS);
        }
        ServiceUnit sampleUnit = units.get(0);
        boolean isPoint = sampleUnit.isPoint();
        // Every unit must be the same kind as the first one; a single point among lines fails
        // initialization.
        for (ServiceUnit unit : units) {
            if (unit.isPoint() != isPoint) {
                throw formatError(ErrorMessages.MIXED_SERVICE_UNIT_TYPES, ServicePoint.class.getSimpleName(), ServiceLine.class.getSimpleName());
            }
            // The owner must be set before updateUnitColors, because ServiceUnit.setColor casts
            // the owner and sets a flag on it.
            unit.setOwner(this);
        }
        updateUnitColors();
        // Wrapping the list last keeps it writable during the loop, and getServices then returns a
        // read-only view.
        units = Collections.unmodifiableList(units);
    }

    @MireMexInternalAPI
    public void setDataSource(ServiceDataSource<Q> dataSource) {
        if (dataSource == null) {
            throw formatError(ErrorMessages.NULL_ARGUMENT, "dataSource");
        }
        // Setting the same instance again does nothing; a different instance is refused until
        // onDestroy clears the field.
        if (dataSource == this.dataSource) {
            return;
        }
        if (this.dataSource != null) {
            throw formatError(ErrorMessages.DATA_SOURCE_ALREADY_SET, dataSource);
        }
        this.dataSource = dataSource;
    }

    public Color getServiceColor() {
        return serviceColor;
    }

    public void setServiceColor(Color serviceColor) {
        // An equal color returns early so no flag is raised; a real change recolors the units, and
        // each unit also sets SERVICES_CHANGED.
        if (Objects.equals(serviceColor, this.serviceColor)) {
            return;
        }
        this.serviceColor = serviceColor;
        updateUnitColors();
        setFlag(PresentationUtils.SERVICE_COLOR_CHANGED);
    }

    private void updateUnitColors() {
        for (ServiceUnit unit : units) {
            unit.setColor(serviceColor);
        }
    }

    public void addService(S unit) {
        ensureNotInitialized();
        units.add(unit);
    }

    public List<S> getServices() {
        ensureInitialized();
        return units;
    }

    public abstract List<Q> getQueues();

    @Override
    public boolean contains(double x, double y) {
        // Reports that no point lies inside this markup.
        return false;
    }

    @Override
    @MireMexInternalAPI
    public void postInitialize() {
        super.postInitialize();
        // Hooking reads each unit's z from the level, which needs the owner that doInitialize set.
        for (ServiceUnit unit : units) {
            unit.hook();
        }
    }

    @MireMexInternalCodegenAPI
    public void onDestroy() {
        dataSource = null;
    }

    /**
     * These delegating queries use dataSource directly, so setDataSource must have been called
     * first.
     */
    public int queueSize(Q queue) {
        return dataSource.queueSize(queue);
    }

    public List<Agent> getPeds(Q queue) {
        return dataSource.getPeds(queue);
    }

    public Q getClosestQueue(ServiceUnit<Q> serviceUnit) {
        return dataSource.getClosestQueue(serviceUnit);
    }

    public Q getClosestQueueNotEmpty(ServiceUnit<Q> serviceUnit) {
        return dataSource.getClosestQueueNotEmpty(serviceUnit);
    }

    public Q getShortestQueue(Agent ped) {
        // Always asks for the shortest queue without throughput correction.
        return dataSource.getShortestQueue(ped, false);
    }

    public Q getLongestQueue(ServiceUnit<Q> serviceUnit) {
        return dataSource.getLongestQueue(serviceUnit);
    }

    public boolean isServiceSuspended(ServiceUnit<Q> serviceUnit) {
        return dataSource.isServiceSuspended(serviceUnit);
    }

    public void setServiceSuspended(ServiceUnit<Q> serviceUnit, boolean suspended) {
        dataSource.setServiceSuspended(serviceUnit, suspended);
    }

    public double getUtilization() {
        // With no data source attached, utilization reads as zero.
        if (dataSource == null) {
            return 0;
        }
        double totalUtilization = 0d;
        for (ServiceUnit unit : units) {
            double serviceUtilization = dataSource.getServiceUtilization(unit);
            // Averages utilization over the units, counting NaN as 0: units at 0.5, NaN and 0.7
            // give (0.5+0+0.7)/3 = 0.4.
            totalUtilization += Double.isNaN(serviceUtilization) ? 0d : serviceUtilization;
        }
        // The empty check avoids dividing 0 by 0, which would give NaN.
        return units.isEmpty() ? 0d : totalUtilization / (double) units.size();
    }

    public void resetStats() {
        if (dataSource == null) {
            return;
        }
        units.stream().forEach(unit -> dataSource.resetServiceStats(unit));
    }

    @Override
    protected void collectAttributes(List<String> names, List<String> values) {
        super.collectAttributes(names, values);
        if (hasFlag(PresentationUtils.SERVICE_COLOR_CHANGED)) {
            PresentationUtils.addAttribute(names, values, "service-color", serviceColor);
        }
        if (hasFlag(PresentationUtils.SERVICES_CHANGED)) {
            // Sends a clear marker followed by every unit's description, so the whole list is
            // resent whenever any unit changed.
            PresentationUtils.addAttribute(names, values, "clear-services");
            for (ServiceUnit unit : units) {
                PresentationUtils.addAttribute(names, values, "service", unit.describe());
            }
        }
    }

}
