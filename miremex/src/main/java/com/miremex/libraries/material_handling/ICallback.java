/*
 * Each nested class stores a controller and an item, plus a target or arc segment for some, when
 * it is built, and later forwards them to one controller method when call() runs. getMarkup reads
 * the held controller's markup field, so a caller can tell which conveyor path, position, simple
 * station or transporter path an event belongs to. isTargetReach is true only for the two
 * target-reach classes. isStationDelayedCallback is overridden only by the two simple-station
 * leading-edge classes, which test the item's send-to command. All stored references are
 * transient, so default Java serialization skips them, and they carry the
 * MireMexCustomSerialization annotation instead.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorSimpleStation;
import com.miremex.engine.markup.MarkupSegmentArc;
import com.miremex.engine.markup.MarkupShape;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.PositionOnConveyor;

import java.io.Serializable;

/**
 * Deferred conveyor event, dispatched by calling call() on the controller it holds.
 */
interface ICallback extends Serializable {

  /**
   * Returns nothing, so an event's effect shows only through the controller method it forwards to,
   * using the references captured when the callback was built.
   */
  void call();

  /**
   * True for callbacks that signal an item reaching a target.
   */
  default boolean isTargetReach() {
    // Overridden to true only by OnConveyorPhantomTargetReach and OnConveyorItemTargetReach; every
    // other callback keeps this false.
    return false;
  }

  <T extends MarkupShape> T getMarkup();

  /**
   * True when the event belongs to a simple-station step of the item's send-to command.
   */
  default boolean isStationDelayedCallback() {
    // Only the simple-station leading-edge enter and exit callbacks override this; the
    // trailing-edge station callbacks keep false.
    return false;
  }

  /**
   * ===============================================================
   * Callback Implementations
   * ===============================================================
   */

  class OnConveyorPhantomTargetReach implements ICallback {

    /**
     * Fields are transient and handled by custom serialization.
     */
    @MireMexCustomSerialization
    final transient ConveyorPathController_xjal controller;
    @MireMexCustomSerialization
    final transient ConveyorItem item;

    /**
     * Stores both references without checks, so a null controller fails only later, when call() or
     * getMarkup dereferences it.
     */
    OnConveyorPhantomTargetReach(ConveyorPathController_xjal controller, ConveyorItem item) {
      this.controller = controller;
      this.item = item;
    }

    @Override
    public void call() {
      // Passes only the item; unlike the item-target variant, no target object is involved.
      controller.onPhantomTargetReach(item);
    }

    @Override
    public boolean isTargetReach() {
      return true;
    }

    @Override
    public ConveyorPath getMarkup() {
      // Reads controller.markup at each call, so it reflects the controller's field at that moment
      // rather than a value saved at construction.
      return controller.markup;
    }

    /**
     * Equal when both refer to the same item and controller by identity, so a repeated callback
     * for that pair matches an existing one.
     */
    @Override
    public boolean equals(Object o) {
      if (o == null)
        return false;
      if (this == o)
        return true;
      // The exact-class check via instanceof means a phantom and an item target-reach callback for
      // the same item and controller are never equal.
      if (!(o instanceof ICallback.OnConveyorPhantomTargetReach)) {
        return false;
      }
      ICallback.OnConveyorPhantomTargetReach other = (ICallback.OnConveyorPhantomTargetReach) o;
      // Compares with == rather than equals, so two distinct item objects give unequal callbacks
      // even if they would compare equal themselves.
      if (item == other.item && controller == other.controller)
        return true;
      return false;
    }
  }

  /**
   * Like the phantom variant but also carries the target, which is forwarded with the item and
   * takes part in equality.
   */
  class OnConveyorItemTargetReach implements ICallback {

    @MireMexCustomSerialization
    final transient ConveyorPathController_xjal controller;
    @MireMexCustomSerialization
    final transient ConveyorItem item;
    @MireMexCustomSerialization
    final transient ConveyorItemTarget target;

    OnConveyorItemTargetReach(ConveyorPathController_xjal controller, ConveyorItem item, ConveyorItemTarget target) {
      this.controller = controller;
      this.item = item;
      this.target = target;
    }

    @Override
    public void call() {
      // Hands both the item and the target captured at construction to the controller.
      controller.onTargetReach(item, target);
    }

    @Override
    public boolean isTargetReach() {
      return true;
    }

    @Override
    public ConveyorPath getMarkup() {
      return controller.markup;
    }

    /**
     * Equal only when item, target and controller are all the same objects.
     */
    @Override
    public boolean equals(Object o) {
      if (o == null)
        return false;
      if (this == o)
        return true;
      if (!(o instanceof ICallback.OnConveyorItemTargetReach)) {
        return false;
      }
      ICallback.OnConveyorItemTargetReach other = (ICallback.OnConveyorItemTargetReach) o;
      // For example, the same item and controller with two different target objects give unequal
      // callbacks, so both can exist side by side.
      if (item == other.item && target == other.target && controller == other.controller)
        return true;
      return false;
    }
  }

  /**
   * Hit callbacks have no equals, so two of them match only if they are the same object.
   */
  class OnConveyorHit implements ICallback {

    @MireMexCustomSerialization
    final transient ConveyorPathController_xjal controller;
    @MireMexCustomSerialization
    final transient ConveyorItem item;

    OnConveyorHit(ConveyorPathController_xjal controller, ConveyorItem item) {
      this.controller = controller;
      this.item = item;
    }

    @Override
    public void call() {
      // Forwards the item to the path controller's hit handling; identity is the only equality for
      // this class.
      controller.onHit(item);
    }

    @Override
    public ConveyorPath getMarkup() {
      return controller.markup;
    }

  }

  /**
   * Conveyor-path event for the item's leading edge entering; isTargetReach and
   * isStationDelayedCallback stay false.
   */
  class OnConveyorLeadingEdgeEnter implements ICallback {

    @MireMexCustomSerialization
    final transient ConveyorPathController_xjal controller;
    @MireMexCustomSerialization
    final transient ConveyorItem item;

    OnConveyorLeadingEdgeEnter(ConveyorPathController_xjal controller, ConveyorItem item) {
      this.controller = controller;
      this.item = item;
    }

    @Override
    public void call() {
      controller.onLeadingEdgeEnter(item);
    }

    @Override
    public ConveyorPath getMarkup() {
      return controller.markup;
    }
  }

  /**
   * Conveyor-path event for the item's leading edge leaving, paired with
   * OnConveyorLeadingEdgeEnter on the same kind of controller.
   */
  class OnConveyorLeadingEdgeExit implements ICallback {

    @MireMexCustomSerialization
    final transient ConveyorPathController_xjal controller;
    @MireMexCustomSerialization
    final transient ConveyorItem item;

    OnConveyorLeadingEdgeExit(ConveyorPathController_xjal controller, ConveyorItem item) {
      this.controller = controller;
      this.item = item;
    }

    @Override
    public void call() {
      controller.onLeadingEdgeExit(item);
    }

    @Override
    public ConveyorPath getMarkup() {
      return controller.markup;
    }
  }

  /**
   * Holds a position controller rather than a path controller, so getMarkup yields a
   * PositionOnConveyor.
   */
  class OnConveyorPositionLeadingEdgeEnter implements ICallback {

    @MireMexCustomSerialization
    final transient ConveyorPositionController_xjal controller;
    @MireMexCustomSerialization
    final transient ConveyorItem item;

    OnConveyorPositionLeadingEdgeEnter(ConveyorPositionController_xjal controller, ConveyorItem item) {
      this.controller = controller;
      this.item = item;
    }

    @Override
    public void call() {
      controller.onLeadingEdgeEnter(item);
    }

    @Override
    public PositionOnConveyor getMarkup() {
      return controller.markup;
    }
  }

  /**
   * Position counterpart of OnConveyorTrailingEdgeExit; both forward to an onTrailingEdgeExit
   * method, but on different controller types.
   */
  class OnConveyorPositionTrailingEdgeExit implements ICallback {

    @MireMexCustomSerialization
    final transient ConveyorPositionController_xjal controller;
    @MireMexCustomSerialization
    final transient ConveyorItem item;

    OnConveyorPositionTrailingEdgeExit(ConveyorPositionController_xjal controller, ConveyorItem item) {
      this.controller = controller;
      this.item = item;
    }

    @Override
    public void call() {
      // Forwards to the position controller, not to a path controller.
      controller.onTrailingEdgeExit(item);
    }

    @Override
    public PositionOnConveyor getMarkup() {
      return controller.markup;
    }
  }

  /**
   * Trailing-edge events on a conveyor path, forwarded to the path controller.
   */
  class OnConveyorTrailingEdgeEnter implements ICallback {

    @MireMexCustomSerialization
    final transient ConveyorPathController_xjal controller;
    @MireMexCustomSerialization
    final transient ConveyorItem item;

    OnConveyorTrailingEdgeEnter(ConveyorPathController_xjal controller, ConveyorItem item) {
      this.controller = controller;
      this.item = item;
    }

    @Override
    public void call() {
      controller.onTrailingEdgeEnter(item);
    }

    @Override
    public ConveyorPath getMarkup() {
      return controller.markup;
    }
  }

  class OnConveyorTrailingEdgeExit implements ICallback {

    @MireMexCustomSerialization
    final transient ConveyorPathController_xjal controller;
    @MireMexCustomSerialization
    final transient ConveyorItem item;

    OnConveyorTrailingEdgeExit(ConveyorPathController_xjal controller, ConveyorItem item) {
      this.controller = controller;
      this.item = item;
    }

    @Override
    public void call() {
      // Forwards to ConveyorPathController_xjal.onTrailingEdgeExit; the position variant calls the
      // method of the same name on its own controller.
      controller.onTrailingEdgeExit(item);
    }

    @Override
    public ConveyorPath getMarkup() {
      return controller.markup;
    }
  }

  /**
   * Simple-station event; its markup is a ConveyorSimpleStation, which isStationDelayedCallback
   * compares against the item's command.
   */
  class OnConveyorSimpleStationLeadingEdgeEnter implements ICallback {

    @MireMexCustomSerialization
    final transient ConveyorSimpleStation_xjal controller;
    @MireMexCustomSerialization
    final transient ConveyorItem item;

    OnConveyorSimpleStationLeadingEdgeEnter(ConveyorSimpleStation_xjal controller, ConveyorItem item) {
      this.controller = controller;
      this.item = item;
    }

    @Override
    public void call() {
      controller.onLeadingEdgeEnter(item);
    }

    /**
     * Checks the command that follows the current one: on leading-edge entry, the station step for
     * this station is next.
     */
    @Override
    public boolean isStationDelayedCallback() {
      // Assumes the item holds a send-to command; the next step may be null.
      ICommand c = item.<CommandConveyorSendTo>getCommand(ICommand.CommandType.CONVEYOR_SEND_TO).getNext();
      // All three checks must hold, and the markup test uses identity: a next step of type
      // CONVEYOR_SIMPLE_STATION whose markup is another station gives false.
      if (c != null && c.getType() == ICommand.CommandType.CONVEYOR_SIMPLE_STATION
          && c.<ConveyorSimpleStation>getMarkup() == getMarkup()) {
        return true;
      }
      return false;
    }

    @Override
    public ConveyorSimpleStation getMarkup() {
      return controller.markup;
    }

  }

  class OnConveyorSimpleStationLeadingEdgeExit implements ICallback {

    @MireMexCustomSerialization
    final transient ConveyorSimpleStation_xjal controller;
    @MireMexCustomSerialization
    final transient ConveyorItem item;

    OnConveyorSimpleStationLeadingEdgeExit(ConveyorSimpleStation_xjal controller, ConveyorItem item) {
      this.controller = controller;
      this.item = item;
    }

    @Override
    public void call() {
      controller.onLeadingEdgeExit(item);
    }

    /**
     * On leading-edge exit, the station step is expected to be the current one instead of the
     * next.
     */
    @Override
    public boolean isStationDelayedCallback() {
      // Applies the same three-part test as the entry variant, differing only in reading
      // getCurrent instead of getNext.
      ICommand c = item.<CommandConveyorSendTo>getCommand(ICommand.CommandType.CONVEYOR_SEND_TO).getCurrent();
      if (c != null && c.getType() == ICommand.CommandType.CONVEYOR_SIMPLE_STATION
          && c.<ConveyorSimpleStation>getMarkup() == getMarkup()) {
        return true;
      }
      return false;
    }

    @Override
    public ConveyorSimpleStation getMarkup() {
      return controller.markup;
    }
  }

  /**
   * Trailing-edge station callbacks keep the default false from isStationDelayedCallback, so only
   * leading-edge ones are treated as station-step events.
   */
  class OnConveyorSimpleStationTrailingEdgeEnter implements ICallback {

    @MireMexCustomSerialization
    final transient ConveyorSimpleStation_xjal controller;
    @MireMexCustomSerialization
    final transient ConveyorItem item;

    OnConveyorSimpleStationTrailingEdgeEnter(ConveyorSimpleStation_xjal controller, ConveyorItem item) {
      this.controller = controller;
      this.item = item;
    }

    @Override
    public void call() {
      controller.onTrailingEdgeEnter(item);
    }

    @Override
    public ConveyorSimpleStation getMarkup() {
      return controller.markup;
    }

  }

  /**
   * Forwards the trailing edge leaving the station to the station controller.
   */
  class OnConveyorSimpleStationTrailingEdgeExit implements ICallback {

    @MireMexCustomSerialization
    final transient ConveyorSimpleStation_xjal controller;
    @MireMexCustomSerialization
    final transient ConveyorItem item;

    OnConveyorSimpleStationTrailingEdgeExit(ConveyorSimpleStation_xjal controller, ConveyorItem item) {
      this.controller = controller;
      this.item = item;
    }

    @Override
    public void call() {
      controller.onTrailingEdgeExit(item);
    }

    @Override
    public ConveyorSimpleStation getMarkup() {
      return controller.markup;
    }
  }


  /**
   * Transporter-path event: holds a TransporterPathItem rather than a ConveyorItem, plus the arc
   * segment being entered.
   */
  class OnCurvedSegmentEnter implements ICallback {

    @MireMexCustomSerialization
    final transient TransporterPathController_xjal controller;
    @MireMexCustomSerialization
    final transient MarkupSegmentArc segment;
    @MireMexCustomSerialization
    final transient TransporterPathItem item;

    OnCurvedSegmentEnter(TransporterPathController_xjal controller, MarkupSegmentArc segment, TransporterPathItem item) {
      this.controller = controller;
      this.segment = segment;
      this.item = item;
    }

    @Override
    public void call() {
      // Passes the segment first, then the item, to the transporter path controller.
      controller.onSegmentEntered(segment, item);
    }

    @Override
    public Path getMarkup() {
      return controller.markup;
    }
  }

  class OnCurvedSegmentExit implements ICallback {

    @MireMexCustomSerialization
    final transient TransporterPathController_xjal controller;
    @MireMexCustomSerialization
    final transient MarkupSegmentArc segment;
    @MireMexCustomSerialization
    final transient TransporterPathItem item;

    OnCurvedSegmentExit(TransporterPathController_xjal controller, MarkupSegmentArc segment, TransporterPathItem item) {
      this.controller = controller;
      this.segment = segment;
      this.item = item;
    }

    @Override
    public void call() {
      // Counterpart of OnCurvedSegmentEnter for leaving the same arc segment; getMarkup returns
      // the controller's Path.
      controller.onSegmentExited(segment, item);
    }

    @Override
    public Path getMarkup() {
      return controller.markup;
    }
  }
}
