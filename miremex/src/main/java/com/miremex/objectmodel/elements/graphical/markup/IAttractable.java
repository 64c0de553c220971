/*
 * Lets an element add, remove and list OMAttractor objects, with removal reporting its outcome as
 * a boolean.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import java.util.Collection;

public interface IAttractable {

    void addAttractor(OMAttractor attractor);

    boolean removeAttractor(OMAttractor attractor);

    Collection<OMAttractor> getAttractors();
}
