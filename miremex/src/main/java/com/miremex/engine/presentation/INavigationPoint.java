/*
 * Read-only view of a navigable rectangle: its position, size, zoom/pan flag and presentable.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;

@MireMexInternalAPI
public interface INavigationPoint {

  boolean isZoomAndPanningEnabled();

  double getX();

  double getY();

  double getWidth();

  double getHeight();

  Presentable getPresentable();
}
