/*
 * Serializable source of a position, chosen by movement mode and id and written into an out
 * object, plus its space agent.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.Position;

import java.io.Serializable;

public
interface AnimationStaticLocationProvider extends Serializable {

  Position getPosition(int movementMode, int id, Position out);
  public Agent getSpace();
}
