package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexLegacyAPI;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;

/**
 * Constants describing rendering mode (versions) of a shape
 */
public enum ShapeDrawMode {
    /**
     * Shape has both 2D and 3D versions
     */
    SHAPE_DRAW_2D3D(true, true, "2D3D") {
        // 2D3D intersected with any mode returns that mode unchanged, including null.
        @Override
        public ShapeDrawMode intersection(ShapeDrawMode mode) {
            return mode;
        }
    },
    /**
     * Shape has only 2D version
     */
    SHAPE_DRAW_2D(true, false, "2D") {
        @Override
        public ShapeDrawMode intersection(ShapeDrawMode mode) {
            // The result is 2D only if the other mode includes 2D. Otherwise it is null.
            return (mode == SHAPE_DRAW_2D || mode == SHAPE_DRAW_2D3D) ? this : null;
        }
    },
    /**
     * Shape has only 3D version
     */
    SHAPE_DRAW_3D(false, true, "3D") {
        @Override
        public ShapeDrawMode intersection(ShapeDrawMode mode) {
            return (mode == SHAPE_DRAW_3D || mode == SHAPE_DRAW_2D3D) ? this : null;
        }
    };

    private final boolean supports2D;

    private final boolean supports3D;

    private final String svgString;

    ShapeDrawMode(boolean supports2D, boolean supports3D, String svgString) {
        this.supports2D = supports2D;
        this.supports3D = supports3D;
        this.svgString = svgString;
    }

    /**
     * Does rendering mode support 2D
     * @return whether has 2D
     */
    public boolean has2D() {
        return supports2D;
    }

    /**
     * Does rendering mode support 3D
     * @return whether has 3D
     */
    public boolean has3D() {
        return supports3D;
    }

    @MireMexInternalAPI
    public String getSVGString() {
        return svgString;
    }

    /**
     * Compute rendering mode intersection
     * @param mode mode to compute intersection with
     * @return resulting mode, may be null if there is no common mode
     */
    @MireMexInternalAPI
    public abstract ShapeDrawMode intersection(ShapeDrawMode mode);

    /**
     * Compute the intersection of this mode with the given one.
     * @param modifier mode to limit this mode by
     * @return resulting mode; an exception is thrown if there is no common mode
     */
    @MireMexInternalAPI
    public ShapeDrawMode limitBy(ShapeDrawMode modifier) {
        // A null intersection means the modes share no version, which is reported as an error.
        ShapeDrawMode result = intersection(modifier);
        if (result != null) {
            return result;
        }
        throw ExceptionFactory.error(ErrorMessages.INCOMPATIBLE_DRAW_MODES, new Object[]{this, modifier});
    }

    /**
     * Does this mode intersect with the other mode?
     * @param mode other mode
     * @return whether has intersection
     */
    @MireMexLegacyAPI
    public boolean intersects(ShapeDrawMode mode) {
        // This returns false for a null mode. It returns true when both modes support 2D or both
        // support 3D.
        return !(mode == null ||
                !(supports2D && mode.supports2D || supports3D && mode.supports3D));
    }
}
