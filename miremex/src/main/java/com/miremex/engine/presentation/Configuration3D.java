package com.miremex.engine.presentation;

import com.miremex.engine.internal.MessageKeys;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Objects;

/**
 * Global configuration of 3D presentation
 * Contains grid color, background color and skybox
 */
public class Configuration3D implements Serializable {

  private static final long serialVersionUID = -58493464655540774L;

  /**
   * Grid color and skybox may be null. The background starts light gray and its setter rejects
   * null.
   */
  private Color gridColor = null;
  private Color backgroundColor = Color.lightGray;
  private SkyboxType skybox = null;
  private final ShapeTopLevelPresentationGroup topLevelGroup;
  /**
   * Both flags are transient and start true, so a fresh instance is treated as needing redraw.
   * readObject sets them again after deserialization.
   */
  private transient boolean dirty = true;
  private transient boolean backgroundDirty = true;

  Configuration3D(ShapeTopLevelPresentationGroup topLevelGroup) {
    this.topLevelGroup = topLevelGroup;
  }

  /**
   * Gets the grid color.
   * @return grid color
   */
  public Color getGridColor() {
    return gridColor;
  }

  /**
   * Sets the grid color
   * @param gridColor grid color
   */
  public void setGridColor(Color gridColor) {
    // Setting an equal value leaves the dirty flags untouched.
    if (Objects.equals(gridColor, this.gridColor)) {
      return;
    }

    this.gridColor = gridColor;
    dirty = true;
  }

  /**
   * Gets the background color.
   * @return background color
   */
  public Color getBackgroundColor() {
    return backgroundColor;
  }

  /**
   * Sets the background color. Must not be null.
   * @param backgroundColor background color
   */
  public void setBackgroundColor(Color backgroundColor) {
    if (backgroundColor == null) {
      throw new IllegalArgumentException(MessageKeys.NULL_BACKGROUND_COLOR);
    }

    if (Objects.equals(backgroundColor, this.backgroundColor)) {
      return;
    }

    // A background change marks both the general and the background flag.
    this.backgroundColor = backgroundColor;
    dirty = true;
    backgroundDirty = true;
  }

  /**
   * Gets the skybox type
   * @return skybox type
   */
  public SkyboxType getSkybox() {
    return skybox;
  }

  /**
   * Sets the skybox type
   * @param skybox skybox type
   */
  public void setSkybox(SkyboxType skybox) {
    // Unlike the color setters, this marks nothing dirty.
    this.skybox = skybox;
  }

  @Deprecated
  void invalidate() {
    this.dirty = true;
    this.backgroundDirty = true;
  }

  private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
    ois.defaultReadObject();
    invalidate();
  }
}
