/*
 * Immutable saved view: a rectangle given by x, y, width and height, a zoom-and-panning flag and a
 * title, linked to the presentable it belongs to.
 */
package com.miremex.engine.gui;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.presentation.INavigationPoint;

import java.lang.ref.WeakReference;

@MireMexInternalAPI
public final class NavigationPoint implements INavigationPoint {
    /**
     * A weak reference, so a stored navigation point does not keep its presentable reachable;
     * getPresentable returns null once it has been collected.
     */
    final WeakReference<Presentable> presentableRef;
    final double x, y, width, height;
    final boolean zoomAndPanningEnabled;
    final String title;

    public NavigationPoint(Presentable disp,
                           double x,
                           double y,
                           double width,
                           double height,
                           boolean zooomAndPanningEnabled,
                           String title) {
        this.presentableRef = new WeakReference<>(disp);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.zoomAndPanningEnabled = zooomAndPanningEnabled;
        this.title = title;
    }

    @Override
    public double getHeight() {
        return height;
    }

    @Override
    public double getWidth() {
        return width;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public boolean isZoomAndPanningEnabled() {
        return zoomAndPanningEnabled;
    }

    @Override
    public Presentable getPresentable() {
        return presentableRef.get();
    }
}
