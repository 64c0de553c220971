/*
 * Three route provider kinds: web service, file based, or straight.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

public enum RouteProviderTypeEnum {
    WEB_SERVICE, FILE_BASED, STRAIGHT
}
