package com.miremex.engine.presentation;

/**
 * Defines possible styles for shapes drawn for agent links.
 */
public enum LineStyle
{
  /**
   * Solid line.
   */
   LINE_STYLE_SOLID,

  /**
   * Dotted line.
   */
   LINE_STYLE_DOTTED,

  /**
   * Dashed line.
   */
   LINE_STYLE_DASHED;
}
