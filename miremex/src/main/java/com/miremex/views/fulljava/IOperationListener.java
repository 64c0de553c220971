/*
 * Callback that receives an operation code after an operation runs.
 */
package com.miremex.views.fulljava;

public interface IOperationListener {
    void operationPerformed(int operation);
}
