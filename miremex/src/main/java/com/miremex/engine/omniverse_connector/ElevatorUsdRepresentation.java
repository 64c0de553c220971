/*
 * Publishes an elevator cabin and its floor gates to the USD scene. Setters configure varsets and
 * variant providers. The first fillFrame registers a world-basis position updater for the cabin,
 * the cabin door variant updaters and gate variant updaters for each shaft; after that every call
 * goes to the superclass. The gate setters throw once registration has run, so all gate
 * configuration must come before the first frame.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Position;
import com.miremex.engine.PositionAndScale;
import com.miremex.engine.markup.Elevator;
import com.miremex.engine.markup.ElevatorShaft;
import com.miremex.engine.markup.MarkupShape;

import java.util.function.Function;

public class ElevatorUsdRepresentation extends AbstractUsdRepresentation<Elevator<?>> {
    private boolean init = false;

    private Elevator<?> elevator;

    private String cabinFrontDoorVarset;
    /**
     * By default the cabin door shows the open variant when any shaft has that door open.
     */
    private Function<Elevator<?>, Object> cabinFrontDoorVariantProvider = this::frontCabinVariant;

    private String cabinRearDoorVarset;
    private Function<Elevator<?>, Object> cabinRearDoorVariantProvider = this::rearCabinVariant;

    /**
     * Maps a zero-based shaft index to the prim path of that shaft's gate.
     */
    private Function<Integer, String> gatePathProvider;
    private Function<ElevatorShaft, String> gateFrontDoorVarsetProvider;
    private Function<ElevatorShaft, String> gateRearDoorVarsetProvider;

    private Function<ElevatorShaft, String> gateFrontVariantProvider = this::frontDoorVariant;
    private Function<ElevatorShaft, String> gateRearVariantProvider = this::rearDoorVariant;

    private String closedDoorVariantName = "closed";
    private String openDoorVariantName = "open";

    /**
     * Anonymous watcher passed to getPositionForShape when computing the cabin position; its own
     * position computation returns null.
     */
    private final AbstractPositionWatcher<MarkupShape> markupPositionWather;
    public ElevatorUsdRepresentation(UsdContext context, Elevator<?> elevator, String assetPath) {
        super(context, elevator, assetPath);
        this.elevator = elevator;
        markupPositionWather = new AbstractPositionWatcher(context.getCache()) {
            PositionAndScale computePositionAndScale(MarkupShape markup) {
                return null;
            }

            @Override
            PositionAndScale getPosition(Object markup) {
                return computePositionAndScale((MarkupShape) markup);
            }
        };
    }



    private void registerUpdaters() {
        addPositionUpdater(
                "",
                elevator -> computePosition(), null, AbstractPositionWatcher.BasisType.WORLD);
        // A cabin varset left null means no updater is registered for that door.
        if (cabinFrontDoorVarset != null) {
            addVariantUpdater(cabinFrontDoorVarset, cabinFrontDoorVariantProvider);
        }
        if (cabinRearDoorVarset != null) {
            addVariantUpdater(cabinRearDoorVarset, cabinRearDoorVariantProvider);
        }

        // Gate updaters need a path provider and at least one varset provider; otherwise none are
        // registered.
        if ((gateFrontDoorVarsetProvider != null || gateRearDoorVarsetProvider != null) && gatePathProvider != null) {
            int floorNo = 0;
            for(var shaft : elevator.getShafts()) {
                // Each shaft gets the next index, so the first shaft's gate path comes from
                // gatePathProvider.apply(0).
                final int floorNoClosed = floorNo++;
                String gatePath = gatePathProvider.apply(floorNoClosed);
                if (gateFrontDoorVarsetProvider != null) {
                    // The lambda reads the gateFrontVariantProvider field and the captured shaft
                    // on every frame, rather than fixing the provider at registration.
                    addVariantUpdater(true, gatePath, gateFrontDoorVarsetProvider.apply(shaft),
                            e -> gateFrontVariantProvider.apply(shaft));
                }
                if (gateRearDoorVarsetProvider != null) {
                    addVariantUpdater(true, gatePath, gateRearDoorVarsetProvider.apply(shaft),
                            e -> gateRearVariantProvider.apply(shaft));
                }
            }
        }
        init = true;
    }

    private PositionAndScale computePosition() {
        // the cabin is turned by a quarter turn relative to the elevator's rotation
        var mireMexPosition = new Position(elevator.getXYZ(), elevator.getRotation() + Math.PI/2, 0);
        mireMexPosition.z = elevator.getCabinZ();
        return AbstractPositionWatcher.getPositionForShape(markupPositionWather, elevator, mireMexPosition);
    }

    private String frontDoorVariant(ElevatorShaft shaft) {
        return shaft.isFrontDoorOpen() ? this.openDoorVariantName : this.closedDoorVariantName;
    }

    private String rearDoorVariant(ElevatorShaft shaft) {
        return shaft.isRearDoorOpen() ? this.openDoorVariantName : this.closedDoorVariantName;
    }

    /**
     * Throws once registerUpdaters has run; guards the gate setters, whose values are read only
     * during registration.
     */
    private void checkNotInitialized() {
        if (init) {
            throw new RuntimeException("The method available only before initialization");
        }
    }

    public void setGatePathProvider(Function<Integer, String> gatePathProvider) {
        checkNotInitialized();
        this.gatePathProvider = gatePathProvider;
    }

    public void setGateFrontVarsetProvider(Function<ElevatorShaft, String> gateFrontDoorVarsetProvider) {
        checkNotInitialized();
        this.gateFrontDoorVarsetProvider = gateFrontDoorVarsetProvider;
    }

    public void setGateRearVarsetProvider(Function<ElevatorShaft, String> gateRearDoorVarsetProvider) {
        checkNotInitialized();
        this.gateRearDoorVarsetProvider = gateRearDoorVarsetProvider;
    }

    public void setGateFrontVariantProvider(Function<ElevatorShaft, String> gateFrontVariantProvider) {
        checkNotInitialized();
        this.gateFrontVariantProvider = gateFrontVariantProvider;
    }

    public void setGateRearVariantProvider(Function<ElevatorShaft, String> gateRearVariantProvider) {
        checkNotInitialized();
        this.gateRearVariantProvider = gateRearVariantProvider;
    }

    @Override
    @MireMexInternalAPI
    public void fillFrame(OmniFrame frame) {
        if (!init) {
            registerUpdaters();
        }
        super.fillFrame(frame);
    }

    /**
     * With no shafts anyMatch is false, so the closed variant name is returned.
     */
    private Object frontCabinVariant(Elevator<?> elevator) {
        return elevator.getShafts().stream().anyMatch(shaft -> shaft.isFrontDoorOpen()) ?
                openDoorVariantName : closedDoorVariantName;
    }

    private Object rearCabinVariant(Elevator<?> elevator) {
        return elevator.getShafts().stream().anyMatch(shaft -> shaft.isRearDoorOpen()) ?
                openDoorVariantName : closedDoorVariantName;
    }

    /**
     * Unlike the gate setters these are not guarded, but registration reads them once, so only
     * values set before the first fillFrame take effect.
     */
    public void setCabinFrontDoorVarset(String cabinFrontDoorVarset) {
        this.cabinFrontDoorVarset = cabinFrontDoorVarset;
    }

    public void setCabinFrontDoorVariantProvider(Function<Elevator<?>, Object> cabinFrontDoorVariantProvider) {
        this.cabinFrontDoorVariantProvider = cabinFrontDoorVariantProvider;
    }

    public void setCabinRearDoorVarset(String cabinRearDoorVarset) {
        this.cabinRearDoorVarset = cabinRearDoorVarset;
    }

    public void setCabinRearDoorVariantProvider(Function<Elevator<?>, Object> cabinRearDoorVariantProvider) {
        this.cabinRearDoorVariantProvider = cabinRearDoorVariantProvider;
    }
}
