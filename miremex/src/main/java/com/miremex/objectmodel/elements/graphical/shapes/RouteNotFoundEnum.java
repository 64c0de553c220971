/*
 * Two choices for a route that cannot be found: straight line or error dialog.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

public enum RouteNotFoundEnum {
    CREATE_STRAIGHT_LINE, SHOW_ERROR_DIALOG
}
