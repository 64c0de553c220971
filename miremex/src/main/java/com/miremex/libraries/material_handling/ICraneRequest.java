package com.miremex.libraries.material_handling;

import com.miremex.engine.markup.Crane;

import java.io.Serializable;

/**
 * A request an agent makes to a crane.
 */
public interface ICraneRequest extends Serializable {
  Crane getCrane();
}
