/*
 * Marker type for editables that roads can connect to, implemented by EditableRoad and
 * EditableRoadJunction.
 */
package com.miremex.graphicaleditor.editable.markup.road;

import com.miremex.graphicaleditor.editable.ConnectionConnectable;

public interface RoadConnectable extends ConnectionConnectable {
}
