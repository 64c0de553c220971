/*
 * Movement commands carry a type tag naming the conveyor, transporter, lift or rotation step they
 * stand for, and may expose a markup shape.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.markup.MarkupShape;

import java.io.Serializable;

interface ICommand extends Serializable {

  enum CommandType {
    CONVEYOR_ENTER,
    CONVEYOR_MOVE_TO,
    CONVEYOR_STATION_DELAY_PROCESS,
    CONVEYOR_STATION_SERVICE_PROCESS,
    CONVEYOR_TRANSFER,
    CONVEYOR_SEND_TO,
    CONVEYOR_SIMPLE_STATION,
    CONVEYOR_TRANSFER_TABLE,
    CONVEYOR_TURN_STATION,
    CONVEYOR_TURNTABLE,
    CONVEYOR_SPUR,
    FREE_SPACE_SEND_TO,
    LINE_GUIDED_SEND_TO,
    ROTATION,
    LIFT,
    TRANSPORTER_NODE_ENTER,
    TRANSPORTER_NODE_TRANSFER,
    TRANSPORTER_SEND_TO,
    TRANSPORTER_PATH_MOVE_TO,
    TRANSPORTER_PLAIN_MOVE_TO,
    TRANSPORTER_TRANSFER
  }

  CommandType getType();

  /**
   * The default returns null, so callers must handle commands that have no markup.
   */
  default <T extends MarkupShape> T getMarkup() {
    return null;
  }
}
