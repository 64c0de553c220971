/*
 * Adds a nullable Integer color to an expression. It redeclares the title getter and setter
 * inherited from its supertypes, so OMExpression and ITitledExpression end up sharing one title
 * pair.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

import com.miremex.objectmodel.elements.BadHierarchyElementClassWhichHasElementSubclass;
import com.miremex.objectmodel.elements.OMExpression;

@BadHierarchyElementClassWhichHasElementSubclass
public interface OMColoredExpression extends OMExpression, ITitledExpression {
    Integer getColor();

    void setColor(Integer value);

    @Override
    String getTitle();

    @Override
    void setTitle(String value);
}
