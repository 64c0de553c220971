/*
 * Declares getOrGenerateUSDId for USD-identified elements, plus ID_NOT_SET, equal to 0.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI
public interface UsdElement {

  long ID_NOT_SET = 0L;

  @MireMexInternalAPI
  long getOrGenerateUSDId();
}
