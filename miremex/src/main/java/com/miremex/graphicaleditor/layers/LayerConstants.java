/*
 * String keys naming the editor's layers, so they can be looked up by a shared name.
 */
package com.miremex.graphicaleditor.layers;

public interface LayerConstants
{
    public static final String FEEDBACK_LAYER = "Feedback Layer";
    public static final String HANDLE_LAYER = "Handle Layer";
    public static final String ICON_LAYER = "Icon Layer";
    public static final String FIGURE_LAYER = "Figure Layer";
    public static final String GRID_LAYER = "Grid Layer";
    public static final String CACHED_PANE = "Cached Layer";
    public final static String DIM_LAYER = "Dim Layer";
}
