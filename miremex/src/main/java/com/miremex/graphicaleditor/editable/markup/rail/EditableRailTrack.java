/*
 * Edits a rail track as a path that is also a rail connection target. The storage, rack and
 * base-point rounding hooks are overridden as empty, so path editing does none of that work for
 * rail tracks.
 */
package com.miremex.graphicaleditor.editable.markup.rail;

import com.miremex.graphicaleditor.editable.markup.EditablePath;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;

public class EditableRailTrack extends EditablePath implements RailConnectable {
  public EditableRailTrack(RailTrack model) {
    super(model);
  }

  @Override
  protected void connectStorage() {}

  @Override
  protected void connectRack() {}

  /**
   * Left empty, so base points keep the exact coordinates they were given.
   */
  @Override
  protected void roundBasePoint(int index, GPointList point) {}
}
