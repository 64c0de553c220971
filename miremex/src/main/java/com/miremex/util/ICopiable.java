package com.miremex.util;

/**
 * Marker interface.
 */
@Deprecated
public interface ICopiable {

}
