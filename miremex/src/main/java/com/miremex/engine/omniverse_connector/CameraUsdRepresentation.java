/*
 * Turns a Camera3D into a USD transform string for the Omniverse scene. The first fillFrame
 * registers a root position updater that reads the camera's coordinates and rotations, then hands
 * off to the superclass. The position watcher built in createPositionWatcher formats those values
 * and receives every transformator added so far. The transformator list is copied into the watcher
 * when it is created, so transformators must be added before that happens.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.PositionAndScale;
import com.miremex.engine.presentation.Camera3D;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

public class CameraUsdRepresentation extends AbstractUsdRepresentation<Camera3D> {
    /**
     * Set once the position updater has been registered, so registration happens only on the first
     * frame.
     */
    private boolean init = false;

    private final List<Consumer<PositionAndScale>> transformators = new ArrayList<>();

    public CameraUsdRepresentation(UsdContext context, Camera3D camera, String assetPath) {
        super(context, camera, assetPath);
    }

    @Override
    AbstractPositionWatcher<Camera3D> createPositionWatcher(String primPath, Function<Camera3D, PositionAndScale> positionProvider) {
        // The watcher reads positions through positionProvider, reports primPath as its field path
        // and overrides describe to emit the camera-specific transform.
        var result = new AbstractPositionWatcher<Camera3D>(context.getCache()) {
            /**
             * LOC:(location x, y, z):(rotation x, y, z):(scale x, y, z)
             */
            private static final String TRANSFORM_FORMAT = "%s:(%s, %s, %s):(%s, %s, %s):(%s, %s, %s)";

            @Override
            public PositionAndScale getPosition(Camera3D alObject) {
                return positionProvider.apply(alObject);
            }

            @Override
            public String getFieldPath() {
                return primPath;
            }

            @Override
            protected String describe(PositionAndScale position, BasisType basisType) {
                // Worked example: ry = 0 gives ((0 + PI) % 2PI) - PI = 0, so rotation X is PI/2;
                // rz = 3PI/2 gives (5PI/2 % 2PI) - PI = -PI/2. Rotation Y is always 0, scale is
                // always 1, 1, 1 and basisType is ignored.
                double rz = position.rotationZ;
                double ry = position.rotationY;
                return String.format(TRANSFORM_FORMAT, "LOC",
                        position.x, position.y, position.z,

                        // angles are normalized to [-PI, PI)
                        (Math.PI / 2) - ((ry + Math.PI) % (Math.PI * 2) - Math.PI),
                        0.0,
                        (rz + Math.PI) % (Math.PI * 2) - Math.PI,

                        1,1,1
                );
            }
        };
        // Copies the current transformators into the new watcher; ones added later are not passed
        // to it.
        transformators.forEach(transformator -> result.addTransformator(transformator));
        return result;
    }

    private void registerPosition() {
        addPositionUpdater(
                "",
                c -> new PositionAndScale(
                        alObject.getX(),
                        alObject.getY(),
                        alObject.getZ(),
                        0,
                        alObject.getRotationZ(),
                        alObject.getRotationX(),
                        1),
                null,
                AbstractPositionWatcher.BasisType.LOCAL);
    }

    @Override
    @MireMexInternalAPI
    public void fillFrame(OmniFrame frame) {
        if(!init) {
            initialize();
        }
        super.fillFrame(frame);
    }

    private void initialize() {
        registerPosition();
        init = true;
    }

    public void addTransformator(Consumer<PositionAndScale> transformator) {
        transformators.add(transformator);
    }
}
