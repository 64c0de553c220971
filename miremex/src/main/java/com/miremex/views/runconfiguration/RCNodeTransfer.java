/*
 * An empty class with no fields or methods.
 */
package com.miremex.views.runconfiguration;

public class RCNodeTransfer {
}
