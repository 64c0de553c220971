package com.miremex.objectmodel.elements.graphical.shapes;

/** Predefined set of physical materials */
public enum MaterialEnum implements ISurfaceEnum {

  /** Grass. */
  grass,
  /** Tarmac or asphalt road surface. */
  tarmac,
  /** Sand. */
  sand,
  /** Gravel. */
  gravel,
  /** Red bricks. */
  brickRed,
  /** White bricks. */
  brickWhite,
  /** Concrete. */
  concrete,
  /** Ceramic roof or roofing tiles. */
  roofCeramic,
  /** Metal roof or metal sheets. */
  roofMetal,
  /** Water. */
  water,
  /** Hardwood floor. */
  floorWood,
  /** Metal surface or metal floor. */
  floorMetal,
  /** Linoleum or linoleum floor. */
  floorLino,
  /** Carpet or floor covered with carpet. */
  floorCarpet,
  /** Earth. */
  earth,
  /** Snow. */
  snow,
  /** Metal. */
  metal;
}
