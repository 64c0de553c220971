/*
 * Failure contract shared by material-handling descriptors: a failed flag with fail and repair
 * operations.
 */
package com.miremex.engine.markup.material_handling;

public interface IMaterialFallible {

    boolean isFailed();

    void fail();

    void repair();
}
