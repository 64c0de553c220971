/*
 * A shape group that hands its drawing back to the legend: onDraw calls onShapeGroupDraw with
 * shape id 2, and the legend paints its rendered color bar image there. The constructor ignores
 * its own visibility, position and rotation arguments and always passes visible, x 0, y 5 and no
 * rotation to ShapeGroup.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeGroup;

import java.awt.Graphics2D;

final class PedDensityMapLegend$2 extends ShapeGroup {

    @MireMexInternalCodegenAPI
    private static final long  serialVersionUID = 2497812313007114749L;
    private PedDensityMapLegend legend;

    PedDensityMapLegend$2(PedDensityMapLegend legend, Presentable presentable, ShapeDrawMode mode, boolean visible, double x, double y, double z, double rotation, Object... shapes) {
        super(presentable, mode, true, 0.0D, 5.0D, 0.0D, 0.0D, shapes);
        this.legend = legend;
    }
    @MireMexInternalCodegenAPI
    public final void onDraw(Panel panel, Graphics2D g)
    {
        this.legend.onShapeGroupDraw(2, 0, panel, g);
    }

}
