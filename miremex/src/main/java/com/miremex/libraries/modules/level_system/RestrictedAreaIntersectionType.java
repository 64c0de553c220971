package com.miremex.libraries.modules.level_system;

/**
 * Indicates whether movement enters or exits a restricted area at certain point of movement.
 */
public enum RestrictedAreaIntersectionType {
  /** The movement ENTERS restricted area at intersecting point */
  ENTER,
  /** The movement EXITS restricted area at intersecting point */
  EXIT;

  /**
   * Returns the inverse intersection type. The inverse of {@code ENTER} is {@code EXIT}
   * and vice versa.
   *
   * @return the inverse of this intersection type
   */
  public RestrictedAreaIntersectionType inverse() {
    // The default branch is reached only by a constant other than ENTER and EXIT, which maps to
    // itself.
    switch (this) {
      case ENTER:
        return EXIT;
      case EXIT:
        return ENTER;
      default:
        return this;
    }
  }
}
