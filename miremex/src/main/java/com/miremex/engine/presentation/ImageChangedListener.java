/*
 * Serializable no-argument callback for image-change notifications.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;

import java.io.Serializable;

@MireMexInternalAPI
@Deprecated
public interface ImageChangedListener extends Serializable {
  void imageChanged();
}
