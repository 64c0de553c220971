/*
 * Gives a markup element a getter for its network, typed by T.
 */
package com.miremex.objectmodel.elements.graphical.markup;

public interface INetworkElement<T extends OMAbstractNetwork> extends IMarkupElement {

    T getNetwork();
}
