package com.miremex.libraries.material_handling;

import java.io.Serializable;

/**
 * A request an agent makes to a crane.
 */
public interface CraneRequest extends Serializable {
}
