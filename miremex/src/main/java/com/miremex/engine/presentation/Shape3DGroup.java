/*
 * Deprecated group type whose two constructors only forward to ShapeGroup; the full constructor
 * always passes the both-2D-and-3D draw mode along with the given position, Z, rotation and
 * shapes.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Presentable;

@Deprecated
public class Shape3DGroup extends ShapeGroup {

    private static final long serialVersionUID = -1403451276075003315L;

    @Deprecated
    public Shape3DGroup(Presentable presentable) {
        super(presentable);
    }

    @Deprecated
    public Shape3DGroup(Presentable presentable,
                        boolean visible,
                        double posX, double posY, double posZ, double rotation,
                        Object... shapes) {
        super(presentable, defaultDrawMode2D3D, visible, posX, posY, posZ, rotation, shapes);
    }
}
