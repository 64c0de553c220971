/*
 * A marker type for crane wait tasks; it adds nothing to ICraneTask.
 */
package com.miremex.libraries.material_handling;


public interface ICraneWaitTask extends ICraneTask {
}
