/*
 * A point at a fixed offset along a conveyor path, whose blocking, agent occupancy and edge and
 * cell callbacks are all forwarded to a descriptor, either built by the material library factory
 * or passed in by the caller. Its coordinates are read once from the conveyor at the offset and
 * then cached, so getX, getY, getZ and the SVG geometry attributes all share that one position.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.markup.material_handling.IMaterialLibraryDescriptorFactory;
import com.miremex.engine.markup.material_handling.IPositionOnConveyorDescriptor;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.util.List;
import java.util.Random;

/**
 * Position at a given offset of a conveyor path, used by the material handling blocks.
 *
 */
public class PositionOnConveyor<T extends Agent> extends ConveyorPathPart<T> implements AbstractPositionalMarkup,
    IPositionOnConveyorDescriptor<T>
{
  private static final long serialVersionUID = 5171078586926624496L;

  /**
   * Holds the blocking and agent state that every delegating method below reads, so it must be
   * non-null before any of them is called.
   */
  private IPositionOnConveyorDescriptor<T> descriptor;
  /**
   * Transient, so it is not serialized; after deserialization it is null again and gets rebuilt on
   * first use by validateParameters.
   */
  private transient Position cachedPosition;

  public PositionOnConveyor(ConveyorPath<? extends T> path) {
    super(path);
    // The factory creates the descriptor from the interface class alone, so both public
    // constructors start with a fresh descriptor of their own.
    descriptor = IMaterialLibraryDescriptorFactory.create(IPositionOnConveyorDescriptor.class);
  }

  /** 
   * Creates position at given coordinate of a given conveyor belt. 
   */
  public PositionOnConveyor(ConveyorPath<? extends T> path, double offset) {
    super(path, ShapeDrawMode.SHAPE_DRAW_2D3D, true, offset);
    descriptor = IMaterialLibraryDescriptorFactory.create(IPositionOnConveyorDescriptor.class);
  }
  
  @MireMexInternalAPI
  @Deprecated
  public PositionOnConveyor(
      ConveyorPath<? extends T> path,
      ShapeDrawMode drawMode, final boolean showName,
      final double offset,
      IPositionOnConveyorDescriptor<T> descriptor
  ) {
    super(path, drawMode, showName, offset);
    this.descriptor = descriptor;
  }

  @MireMexInternalAPI
  public IPositionOnConveyorDescriptor<T> getLibraryDescriptor() {
    return descriptor;
  }

  @Override
  public double getNearestPoint(Point p, Point result) {
    return 0;
  }

  @Override
  public Point randomPointInside(Random generator, Point point) {
    return null;
  }

  @Override
  public boolean contains(double dx, double dy) {
    return false;
  }

  @Override
  public boolean isBlocked() {
    return descriptor.isBlocked();
  }

  @Override
  public void block() {
    descriptor.block();
  }

  @Override
  public void unblock() {
    descriptor.unblock();
  }

  @Override
  public T getAgent() {
    return descriptor.getAgent();
  }

  @Override
  public boolean contains(Agent agent) {
    return descriptor.contains(agent);
  }

  @Override
  public T removeAgent() {
    return descriptor.removeAgent();
  }

  @Override
  public void onLeadingEdgeEnter(T agent) {
    descriptor.onLeadingEdgeEnter(agent);
  }

  @Override
  public void onTrailingEdgeExit(T agent) {
    descriptor.onTrailingEdgeExit(agent);
  }

  @Override
  public @MireMexInternalCodegenAPI void onCellEnter() {
    descriptor.onCellEnter();
  }

  @Override
  public @MireMexInternalCodegenAPI void onCellExit() {
    descriptor.onCellExit();
  }

  /**
   * Computes the position lazily on first call. Nothing here clears the cache, so later calls
   * return the position as it was at that first lookup.
   */
  private Position validateParameters() {
    if (cachedPosition == null) {
      cachedPosition = new Position();
      conveyor.getPositionAtOffset(offset, cachedPosition );
    }
    return cachedPosition;
  }

  @Override
  protected String getSvgElementName() {
    return "MarkupPositionOnConveyor"; //$NON-NLS-1$
  }

  @Override
  protected void collectAttributes(List<String> attributeNames, List<String> attributeValues) {
    super.collectAttributes(attributeNames, attributeValues);
    if( hasFlag(PresentationUtils.FLAG_GEOMETRY) ) {
      // The marker side is a tenth of the conveyor line width but never below 0.625. For example,
      // width 5 gives 0.5, which is raised to 0.625, and width 20 gives 2.0.
      float rectSide = Math.max( (float) (conveyor.getLineWidth() / 10D), 0.625F);
      final Position position = validateParameters();
      PresentationUtils.addPositionAndRotation(attributeNames, attributeValues,
        position.x, position.y, position.rotation );
      PresentationUtils.addScale(attributeNames, attributeValues, rectSide, rectSide);
      // Clamps the side to the range 0.7 to 2 and divides it by rectSide. Because the scale
      // attribute multiplies by rectSide, the drawn stroke ends up at that clamped value. For
      // example, rectSide 4 gives 2 / 4 = 0.5, and 0.5 * 4 = 2.
      float strokeCompensation = Math.min(2f, Math.max(0.7f, rectSide));
      PresentationUtils.addNumericAttribute(attributeNames, attributeValues, "stroke-width" , strokeCompensation / rectSide );
    }
  }

  /**
   * Each coordinate getter goes through the cache, so only the first call queries the conveyor.
   */
  @Override
  public double getX() {
    return validateParameters().getX();
  }

  @Override
  public double getY() {
    return validateParameters().getY();
  }

  @Override
  public double getZ() {
    return validateParameters().getZ();
  }
}
