/*
 * A loop step with no members beyond OMAbstractLoop; only its type tells it apart from the
 * do-while loop.
 */
package com.miremex.objectmodel.elements.graphical.action;

public interface OMWhileLoop extends OMAbstractLoop
{

}
