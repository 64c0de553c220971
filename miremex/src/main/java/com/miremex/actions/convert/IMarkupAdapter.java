/*
 * Marker interface that adds nothing to IMovable.
 */
package com.miremex.actions.convert;

import com.miremex.objectmodel.elements.graphical.IMovable;

public interface IMarkupAdapter extends IMovable {

}
