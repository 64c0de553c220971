package com.miremex.python;

/**
 * Exception is thrown when an element has an unsuitable type
 */
public class InvalidElementTypeException extends Exception {
}
