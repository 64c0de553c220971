/*
 * A two-method contract: get supplies an object and free takes one back.
 */
package com.miremex.libraries.modules.core;

public interface IPool<T> {
    T get();

    void free(T object);
}
