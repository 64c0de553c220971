package com.miremex.engine.presentation;

/**
 * Defines possible styles for shapes drawn for agent links.
 */
public enum LineArrowStyle
{

  /**
   * One-directional link without an arrow.
   */
  ARROW_NONE,

  /**
   * Closed one-directional link.
   */
  ARROW_THIN,

  /**
   * Filled one-directional link.
   */
  ARROW_FILLED;
}
