package com.miremex.libraries.material_handling;

import com.miremex.libraries.material_handling.CraneUtils.CraneTask;

/**
 * Task that keeps a crane waiting.
 */
public interface ICraneWaitTask extends CraneTask {
}
