/*
 * The number types a discrete parameter's values are converted to.
 */
package com.miremex.engine.optimization;

import com.miremex.engine.MireMexInternalCodegenAPI;

@MireMexInternalCodegenAPI
public enum DiscreteParameterDataType {
  INTEGER,
  DOUBLE
}
