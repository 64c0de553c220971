/*
 * Declares a class in the zoom package that has no fields, constructors or methods.
 */
package com.miremex.actions.zoom;

public class LastZoomAction
{
}
