/*
 * Acts as the root group for a presentable's shapes. It collects markup shapes, flattens
 * aggregators such as levels into its shape list, and tracks which embedded-object presentation
 * currently shows it and the first non-auxiliary one. It rejects every position, rotation, scale,
 * visibility and group change by throwing. Agents get 2D/3D drawing and a 3D configuration, while
 * other owners draw in 2D only and have no configuration. setOwner_xjal calls onOwnerChanged with
 * the old owner before storing the new one, so SVG state is detached from the previous owner
 * first.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Presentable;
import com.miremex.engine.UtilitiesError;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.markup.AbstractMarkupAggregator;
import com.miremex.engine.markup.GISNetwork;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.MarkupShape;

import java.util.List;

public class ShapeTopLevelPresentationGroup extends ShapeGroup {

  private static final long serialVersionUID = -5725917056554505864L;
  /**
   * Current embedded presentation showing this group; null until setOwner_xjal assigns one.
   */
  private ShapeEmbeddedObjectPresentation owner;
  /**
   * First non-auxiliary owner ever set; once non-null, setOwner_xjal never changes it.
   */
  private ShapeEmbeddedObjectPresentation originalOwner;
  private final Configuration3D configuration3D;

  public ShapeTopLevelPresentationGroup(Presentable owner, boolean visible, double x, double y, double width, double height, Object... elements) {
    // Draw mode depends only on the owner type: an Agent gets 2D and 3D, anything else 2D only.
    super(owner, owner instanceof Agent ? ShapeDrawMode.SHAPE_DRAW_2D3D : ShapeDrawMode.SHAPE_DRAW_2D, visible, x, y, width, height, elements);
    // For non-agent owners getConfiguration3D returns null, so callers must handle null.
    if (owner instanceof Agent) configuration3D = new Configuration3D(this);
    else configuration3D = null;
  }

  public void add(MarkupShape shape) {
    shapes.add(shape);
  }

  public void add(Level level) {
    addAggregator(level);
  }

  private void addAggregator(AbstractMarkupAggregator<?> aggregator) {
    // Each element goes back through addElement, so nested aggregators are flattened recursively
    // and only their contents, not the aggregators, end up in the group.
    aggregator.elementsInternal().forEach(e -> addElement(e));
  }

  @Override
  protected void addElement(Object e) {
    if (e instanceof MarkupShape) {
      add((MarkupShape) e);
    } else if (e instanceof AbstractMarkupAggregator && !(e instanceof GISNetwork)) {
      addAggregator((AbstractMarkupAggregator<?>) e);
    } else {
      super.addElement(e);
    }
  }

  public void insert(int index, MarkupShape shape) {
    shapes.add(index, shape);
  }

  public boolean remove(MarkupShape shape) {
    boolean result = shapes.remove(shape);
    // discardOwner runs only when the shape was really removed; a shape that is not in this group
    // keeps its owner.
    if (result) shape.discardOwner();
    return result;
  }

  @Override
  public List<Object> getShapes() {
    return super.getShapes();
  }

  @Override
  void setGroup(ShapeGroup group) {
    // A top-level group is always the root, so attaching it to another group is refused.
    throw new UnsupportedOperationException(SharedUtils.formatSafe(ErrorMessages.SET_GROUP_UNSUPPORTED, ShapeEmbeddedObjectPresentation.class.getSimpleName()));
  }

  //<editor-fold defaultstate="collapsed" desc="HANDLE OWNERSHIP">
  public ShapeEmbeddedObjectPresentation getOwner() {
    return owner;
  }

  @MireMexInternalAPI
  public ShapeEmbeddedObjectPresentation getOriginalOwner() {
    return originalOwner;
  }

  public Configuration3D getConfiguration3D() {
    return configuration3D;
  }

  @MireMexInternalAPI
  public void setOwner_xjal(ShapeEmbeddedObjectPresentation newOwner) {
    // Setting the same owner again, including null to null, returns before the agent check, so it
    // is a no-op even for non-agent presentables.
    if (owner == newOwner) {
      return;
    }

    if (!(presentable instanceof Agent)) {
      throw new RuntimeException(ErrorMessages.OWNER_SET_FOR_NON_AGENT);
    }

    if (originalOwner == null) {
      // Auxiliary presentations are never recorded as original; if the first owner is auxiliary,
      // originalOwner stays null and the next non-auxiliary owner is recorded.
      if (!(newOwner instanceof AuxiliaryEmbeddedObjectPresentation)) {
        this.originalOwner = newOwner;
      }
    }

    // Must run before the field is overwritten, because onOwnerChanged needs the previous owner to
    // detach SVG from it.
    onOwnerChanged(owner, newOwner);
    owner = newOwner;
  }

  @Override
  void onOwnerChanged(Shape prevOwner, Shape newOwner) {
    if (newOwner == prevOwner) {
      return;
    }

    removeSVGFromOwner(prevOwner);
  }

  @Override
  public
  @MireMexInternalAPI
  void removeSVGFromOwner(Shape prevOwner) {
    //Don't call super implementation!!!
    if (prevOwner == null || svgId == 0 || prevOwner.svgId == 0) {
      // Nothing to detach when there is no previous owner or when this group or the previous owner
      // has svgId 0.
      return;
    }

    // Past the guard, -1 is the only accepted svgId; any other non-zero value raises an internal
    // error.
    if (this.svgId != -1) {
      throw ExceptionFactory.createException(
          presentable,
          "INTERNAL ERROR! Top Level Presentation Shape should not have SVG owner"
      );
    }

    // Each SVG child detaches itself from the previous owner; non-SVG entries are skipped.
    for (Object e : shapes) {
      if (e instanceof SVGElement) {
        ((SVGElement) e).removeSVGFromOwner(prevOwner);
      }
    }

    // Resetting to 0 makes a repeated call stop at the guard above.
    this.svgId = 0;
  }
  //========================================================================================
  //auxiliary methods
  //========================================================================================
  private static void throwUnsupported() {
    throw UtilitiesError.dropLastFromStack(
        new UnsupportedOperationException(ErrorMessages.TOP_LEVEL_GROUP_MODIFICATION_UNSUPPORTED));
  }

  @Override
  public
  @MireMexInternalAPI
  void setVisible(boolean v) {
    // This and every setter below share throwUnsupported, so the group keeps the geometry and
    // visibility it was constructed with.
    throwUnsupported();
  }

  @Override
  public
  @MireMexInternalAPI
  void setRotation(double value) {
    throwUnsupported();
  }

  @Override
  public
  @MireMexInternalAPI
  void setRotationZ(double value) {
    throwUnsupported();
  }

  @Override
  public
  @MireMexInternalAPI
  void setRotationY(double value) {
    throwUnsupported();
  }

  @Override
  public
  @MireMexInternalAPI
  void setRotationX(double value) {
    throwUnsupported();
  }

  @Override
  public
  @MireMexInternalAPI
  void setZ(double value) {
    throwUnsupported();
  }

  @Override
  public
  @MireMexInternalAPI
  void setPos(double x, double y) {
    throwUnsupported();
  }

  @Override
  public
  @MireMexInternalAPI
  void setPos(double x, double y, double z) {
    throwUnsupported();
  }

  @Override
  public
  @MireMexInternalAPI
  void setPos(Point p) {
    throwUnsupported();
  }

  @Override
  public
  @MireMexInternalAPI
  void setScaleZ(double value) {
    throwUnsupported();
  }

  @Override
  public
  @MireMexInternalAPI
  void setScale(double xScale, double yScale, double zScale) {
    throwUnsupported();
  }

  @Override
  public
  @MireMexInternalAPI
  void setScale(double value) {
    throwUnsupported();
  }

  @Override
  public
  @MireMexInternalAPI
  void setX(double value) {
    throwUnsupported();
  }

  @Override
  public
  @MireMexInternalAPI
  void setY(double value) {
    throwUnsupported();
  }

  @Override
  public
  @MireMexInternalAPI
  void setScaleX(double value) {
    throwUnsupported();
  }

  @Override
  public
  @MireMexInternalAPI
  void setScaleY(double value) {
    throwUnsupported();
  }

  @Override
  public
  @MireMexInternalAPI
  void setScale(double xScale, double yScale) {
    throwUnsupported();
  }
}
//</editor-fold>
