package com.miremex.ui;

/**
 * Base of the editor's connection helpers, which find and validate the ends of connections.
 */
public abstract class AbstractConnectionHelper
{
}
