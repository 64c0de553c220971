/*
 * Declares an empty public class with no fields or methods.
 */
package com.miremex.engine;

public class AbstractAgentPlainMovementData {
}
