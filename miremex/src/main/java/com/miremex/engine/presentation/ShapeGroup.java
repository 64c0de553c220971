/*
 * Groups plain shapes, replicated shapes and 3D items such as lights and cameras under one
 * transform, and outputs them as a single SVG group. All children sit in one mixed list. add,
 * insert, remove and clear keep each child's group link in step with that list, and hit tests,
 * structural updates, cloning, SVG reset and id lookup all walk it. The replicaSource field gives
 * the group one of three roles: null for a plain group, this for a group that others replicate, or
 * another group. In the last case the group outputs an SVG use element that points at the source,
 * with position, scale, z and 3D rotation written relative to the source. A GroupSvgComponent,
 * built on first request, lays out the children's SVG contexts under the group's transform.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexLegacyAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.SVGContextUtils;
import com.miremex.engine.markup.MarkupShape;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class ShapeGroup extends Shape3D implements com.miremex.engine.internal.SVGComponentHolder
{
  private static final long serialVersionUID = -7823786006829427094L;

  /**
   * Not serialized; restoreOwner sets it again when given a Presentable, and add(Shape) and
   * insert(int, Shape) check ownership against it.
   */
  transient Presentable presentable;
  /**
   * Null for a plain group, this for a replica source, or the source group when this group is a
   * replica; isOriginal and the SVG attribute methods branch on these three cases.
   */
  ShapeGroup replicaSource = null;

  /**
   * Mixed list of Shape, ReplicatedShape and Item3D children; the order sets hit-test priority
   * (last first) and the SVG child order.
   */
  List<Object> shapes;
  /**
   * Rotation about Y, and rotationX below about X, both in radians, since getHitRadiusX and
   * getHitRadiusY take their cosine.
   */
  double rotationY = 0.0;
  double rotationX = 0.0;

  /**
   * Built on first request by getSVGComponent and dropped by resetSVGComponent; being transient,
   * it is null after deserialization until requested again.
   */
  protected transient com.miremex.engine.internal.presentation.SVGComponent svgComponent;

  public ShapeGroup(Presentable owner)
  {
    this.presentable = owner;
    // A negative size makes createShapeList use the default ArrayList capacity; the position,
    // rotation and draw mode are not set here.
    this.shapes = createShapeList(-1);
  }

  @MireMexLegacyAPI
  public ShapeGroup(Presentable owner, boolean interactive, double posX, double posY, double rotation, Object... elements)
  {
    // Uses the default 2D draw mode and a z of 0.
    this(owner, defaultDrawMode2D, interactive, posX, posY, 0.0, rotation, elements);
  }

  public ShapeGroup(Presentable owner, ShapeDrawMode drawMode, boolean interactive, double posX, double posY, double posZ, double rotation, Object... elements)
  {
    this.presentable = owner;
    setDrawMode(drawMode);
    this.interactive = interactive;
    this.posX = posX;
    this.posY = posY;
    this.posZ = posZ;
    this.rotation = rotation;

    // Sizes the list to the element count before initialize_xjal adds the elements; both flags are
    // false, so nothing is cleared first.
    this.shapes = createShapeList(elements.length);
    initialize_xjal(false, false, elements);
  }

  @MireMexInternalCodegenAPI
  public void initialize_xjal(boolean isEnvironment, boolean usePre8300Model, Object... elements)
  {
    // Clears existing children for an environment group every time, but in the old-model mode only
    // when there is something to add.
    if (isEnvironment || (usePre8300Model && (elements.length > 0)))
    {
      clear();
    }

    if ((elements.length == 0))
    {
      return;
    }

    List<Object> shapes_ = getShapes();
    // Grows capacity only when the list is an ArrayList, since createShapeList can be overridden
    // to return another List type.
    if (shapes_ instanceof ArrayList)
    {
      ((ArrayList<Object>)shapes_).ensureCapacity(shapes_.size() + elements.length);
    }

    // Elements are added one by one, so an unsupported element throws after the earlier ones have
    // already joined the group.
    for (Object o : elements)
    {
      addElement(o);
    }
  }

  protected void addElement(Object o)
  {
    // Dispatches to the matching add overload; anything that is not a Shape, ReplicatedShape or
    // Item3D is rejected with UnsupportedOperationException.
    if (o instanceof Shape)
    {
      add((Shape)o);
    }
    else if (o instanceof ReplicatedShape)
    {
      add((ReplicatedShape<?>)o);
    }
    else if (o instanceof Item3D)
    {
      addItem3D((Item3D)o);
    }
    else
    {
      throw new UnsupportedOperationException("Element Class is not supported by the group: " + ExceptionFactory.classNameOf(o));
    }
  }

  @Override
  public void setVisible(boolean visible)
  {
    // Only a replica source keeps its own flag and marks FLAG_VISIBILITY, which
    // collectSvgAttributes turns into a visibility attribute; all other groups use the inherited
    // behavior.
    if (replicaSource != this)
    {
      super.setVisible(visible);
      return;
    }

    if (visible == this.visible)
    {
      return;
    }

    this.visible = visible;
    markDirty(PresentationUtils.FLAG_VISIBILITY);
  }

  /**
   * Returns the live list; editing it directly skips setGroup and the owner check.
   */
  public List<Object> getShapes()
  {
    return shapes;
  }

  public int size()
  {
    return shapes.size();
  }

  public Object get(int index)
  {
    return shapes.get(index);
  }

  public int indexOf(Object shape)
  {
    return shapes.indexOf(shape);
  }

  public void add(Shape shape)
  {
    // The owner check runs before the list or the shape's group link is touched.
    ExceptionFactory.checkOwner(shape, this, presentable);
    shapes.add(shape);
    shape.setGroup(this);
  }

  public void add(ReplicatedShape<?> shape)
  {
    // Unlike add(Shape), no owner check is made for replicated shapes.
    shapes.add(shape);
    shape.setGroup(this);
  }

  public void add(Light3D light)
  {
    addItem3D(light);
  }

  public void add(Camera3D camera)
  {
    addItem3D(camera);
  }

  private void addItem3D(Item3D item)
  {
    // Sets every flag bit, so the group is fully marked as changed when a light or camera is
    // added.
    markDirty(0xFFFFFFFF);
    shapes.add(item);
    item.setGroup(this);
  }

  private boolean removeItem3D(Item3D item)
  {
    boolean res = shapes.remove(item);
    if (res)
    {
      // The group link is cleared only if the item was found, so a call for an item of another
      // group leaves its link alone.
      item.setGroup(null);
    }
    return res;
  }

  public void insert(int index, Shape shape)
  {
    ExceptionFactory.checkOwner(shape, this, presentable);
    // The index must be from 0 to size(), or List.add throws; a shape inserted at 0 is hit-tested
    // last.
    shapes.add(index, shape);
    shape.setGroup(this);
  }

  public void insert(int index, ReplicatedShape<?> shape)
  {
    shapes.add(index, shape);
    shape.setGroup(this);
  }

  public boolean remove(Shape shape)
  {
    // List.remove drops only the first equal entry, and the link is reset only when one was found.
    boolean res = shapes.remove(shape);
    if (res)
    {
      shape.setGroup(null);
    }

    return res;
  }

  public boolean remove(ReplicatedShape<?> shape)
  {
    boolean res = shapes.remove(shape);
    if (res)
    {
      shape.setGroup(null);
    }
    return res;
  }

  public boolean remove(Light3D light)
  {
    return removeItem3D(light);
  }

  public boolean remove(Camera3D camera)
  {
    return removeItem3D(camera);
  }

  public void clear()
  {
    // The list is copied and cleared first so each child's group is reset after it is gone from
    // the list. Shape, ReplicatedShape and Item3D children are all detached.
    Object[] copy = shapes.toArray();
    shapes.clear();

    for (Object o : copy)
    {
      if (o instanceof Shape)
      {
        ((Shape)o).setGroup(null);
      }
      else if (o instanceof ReplicatedShape)
      {
        ((ReplicatedShape<?>)o).setGroup(null);
      }
      else if (o instanceof Item3D)
      {
        ((Item3D)o).setGroup(null);
      }
    }
  }

  @Override
  public boolean contains(double x, double y)
  {
    // Maps the point into the group's local frame, using the hit radii in place of plain scale so
    // 3D tilt narrows the hit area.
    double rx = PresentationUtils.toLocalX(x, y, posX, posY, rotation, getHitRadiusX());
    double ry = PresentationUtils.toLocalY(x, y, posX, posY, rotation, getHitRadiusY());
    return containsInChildren(rx, ry);
  }

  boolean containsInChildren(double rx, double ry)
  {
    // Walks from last to first and stops at the first hit; Item3D and other entries never count as
    // hits.
    for (int i = (shapes.size() - 1); i >= 0; i--)
    {
      Object item = shapes.get(i);
      if (item instanceof Shape)
      {
        if (((Shape)item).contains(rx, ry))
        {
          return true;
        }
      }
      else if (item instanceof ReplicatedShape)
      {
        if (((ReplicatedShape<?>)item).contains(rx, ry))
        {
          return true;
        }
      }
    }
    return false;
  }

  @MireMexInternalAPI
  @Override
  public boolean updateDynamicPropertiesStructural(boolean force)
  {
    // When the inherited update returns false, the children are not updated and onDraw is not
    // called.
    if (!super.updateDynamicPropertiesStructural(force))
    {
      return false;
    }

    for (Object item : shapes)
    {
      if (item instanceof Shape)
      {
        Shape shape = (Shape)item;
        shape.updateDynamicPropertiesStructural(force);
      }
      else if (item instanceof ReplicatedShape)
      {
        ReplicatedShape<?> shape = (ReplicatedShape<?>)item;
        // Replicated shapes are handed to PresentationUpdater as a task instead of being updated
        // directly like the other child types.
        PresentationUpdater.getInstance().execute(() -> shape.updateDynamicPropertiesStructural(force));
      }
      else if (item instanceof Item3D)
      {
        Item3D shape = (Item3D)item;
        shape.updateDynamicPropertiesStructural(force);
      }
      else if (item instanceof MarkupShape)
      {
        MarkupShape shape = (MarkupShape)item;
        shape.updateDynamicPropertiesStructural(force);
      }
    }

    // Runs after every child has been updated and only on the path that returns true.
    onDraw();
    return true;
  }

  /**
   * Empty hook called at the end of each successful structural update; subclasses can override it.
   */
  public void onDraw()
  {
  }

  @Override
  public Presentable getPresentable()
  {
    return presentable;
  }

  @Deprecated
  @MireMexInternalCodegenAPI
  @Override
  public void restoreOwner(Object owner)
  {
    // Reattaches the owner after deserialization, since presentable is transient; non-Presentable
    // owners go to the superclass.
    if (owner instanceof Presentable)
    {
      presentable = (Presentable)owner;
    }
    else
    {
      super.restoreOwner(owner);
    }
  }


  @Override
  public ShapeGroup clone()
  {
    return (ShapeGroup)super.clone();
  }

  @Override
  protected Shape cloneForGroup(ShapeGroup group)
  {
    ShapeGroup cln = (ShapeGroup)super.cloneForGroup(group);
    // A new list is used so the clone never shares child storage with this group.
    cln.shapes = createShapeList(shapes.size());
    for (Object element : this.shapes)
    {
      Object clonnedElement;
      if (element instanceof Shape)
      {
        // Each child is cloned with the new group as its parent; a child of any other type aborts
        // the whole clone with an error.
        clonnedElement = ((Shape)element).cloneForGroup(cln);
      }
      else if (element instanceof ReplicatedShape)
      {
        clonnedElement = ((ReplicatedShape<?>)element).copy(cln);
      }
      else if (element instanceof Item3D)
      {
        clonnedElement = ((Item3D)element).copy(cln);
      }
      else
      {
        throw ExceptionFactory.error(getPresentable(), "Unsupported shape type: " + ExceptionFactory.classNameOf(element));
      }
      // Clones are appended directly, bypassing add, so no owner check runs here.
      cln.shapes.add(clonnedElement);
    }

    return cln;
  }

  @MireMexInternalAPI
  protected List<Object> createShapeList(int initialSize)
  {
    // A negative size, such as -1 from the owner-only constructor, picks the default capacity.
    return initialSize >= 0 ? new ArrayList<>(initialSize) : new ArrayList<>();
  }

  @Override
  public void setRotation(double angle)
  {
    // setRotation and setRotationZ both set the same inherited in-plane rotation, which
    // getRotationZ also returns.
    super.setRotation(angle);
  }

  public void setRotationZ(double angle)
  {
    super.setRotation(angle);
  }

  public void setRotationY(double angle)
  {
    // An unchanged angle returns early so FLAG_ROTATION_3D is not set again.
    if (this.rotationY == angle)
    {
      return;
    }

    this.rotationY = angle;
    markDirty(PresentationUtils.FLAG_ROTATION_3D);
  }

  public void setRotationX(double angle)
  {
    if (this.rotationX == angle)
    {
      return;
    }

    this.rotationX = angle;
    markDirty(PresentationUtils.FLAG_ROTATION_3D);
  }

  @Override
  public double getRotation()
  {
    return super.getRotation();
  }

  public double getRotationZ()
  {
    return super.getRotation();
  }

  public double getRotationY()
  {
    return rotationY;
  }

  public double getRotationX()
  {
    return rotationX;
  }

  @Override
  protected boolean isRenderable(ShapeDrawMode passDrawMode, boolean interactivePass)
  {
    // Only a replica source uses its own test; plain groups and replicas go through the inherited
    // check.
    if (replicaSource != this)
    {
      return super.isRenderable(passDrawMode, interactivePass);
    }

    if (!getDrawMode().intersects(passDrawMode))
    {
      return false;
    }

    if (interactivePass && !interactive)
    {
      return false;
    }

    return true;
  }

  @Override
  protected String getSvgTagName()
  {
    // An original outputs its own g element; a replica outputs use, which references the source
    // through the href added in postSVGShapeSpecificAttributes.
    return isOriginal() ? "g" : "use";
  }

  @Override
  protected boolean shouldEmitSvg()
  {
    return false;
  }

  @Override
  protected boolean updateInspectSvg(List<SVGCommand> svgCmds, ShapeDrawMode passDrawMode, boolean structureChanged, boolean justCreated)
  {
    return appendSVGChildren(svgCmds, passDrawMode, structureChanged, this, justCreated);
  }

  protected boolean appendSVGChildren(List<SVGCommand> svgCmds, ShapeDrawMode passDrawMode, boolean structureChanged, SVGElement currentParentInSVG, boolean justCreated)
  {
    boolean groupExists = false;
    // Only an original writes its children; a replica reuses the source's output.
    if (isOriginal())
    {
      // Each child is drawn only in the modes that both the group and this pass allow.
      ShapeDrawMode effDrawMode = getDrawMode().intersection(passDrawMode);
      SVGElement latestExisting = null;
      for (Object value : shapes)
      {
        if (value instanceof SVGElement)
        {
          SVGElement ch = (SVGElement)value;
          // When the group is a replica source, children are always treated as newly created.
          SVGElement moveStartVertex = ch.updateSVGProperties(svgCmds, effDrawMode, structureChanged, currentParentInSVG, latestExisting, justCreated || (replicaSource != null));

          // latestExisting tracks the last child that placed itself directly under this parent and
          // is not 3D-only, and the next child receives it as the sibling to follow.
          if ((moveStartVertex == currentParentInSVG) && !ch.isOnly3D())
          {
            latestExisting = ch;
          }

          // The group counts as present if any child reported an element.
          groupExists |= (moveStartVertex != null);
        }
      }
    }
    else
    {
      // A replica exists once its source has been given a nonzero svgId.
      groupExists = replicaSource.svgId != 0;
    }

    return groupExists;
  }

  @MireMexInternalAPI
  @Override
  public void resetSVGState(SVGElement startSibling, boolean createNew, Consumer<SVGCommand> svgCommandsConsumer)
  {
    // Children are reset before the group itself, and only for originals, since replicas have no
    // child output of their own.
    if (isOriginal())
    {
      for (Object value : shapes)
      {
        if (value instanceof SVGElement)
        {
          SVGElement shape = (SVGElement)value;
          shape.resetSVGState(startSibling, createNew, svgCommandsConsumer);
        }
      }
    }

    super.resetSVGState(startSibling, createNew, svgCommandsConsumer);
  }


  boolean isOriginal()
  {
    // True for a plain group (null) and for a replica source (this); false only for a replica.
    return replicaSource != null ? (replicaSource == this) : true;
  }

  @Override
  protected void collectSvgAttributes(List<String> names, List<String> values, boolean justCreated)
  {
    super.collectSvgAttributes(names, values, justCreated);

    // The visibility attribute is written only for a replica source, matching the setVisible
    // override that sets FLAG_VISIBILITY for it.
    if (replicaSource == this)
    {
      if (hasFlags(PresentationUtils.FLAG_VISIBILITY))
      {
        PresentationUtils.addAttribute(names, values, "visibility", isVisibleCurrently() ? "inherit" : "hidden");
      }
    }
  }

  @Override
  protected void addExtraAttributes(List<String> names, List<String> values)
  {
    if (hasFlags(PresentationUtils.FLAG_Z))
    {
      // A replica writes values relative to its source: for example, a z of 5 on a source with a z
      // of 2 is written as 3, and a z scale of 3 over a source's 2 is written as 1.5, or 1.0 when
      // the source's scale is 0.
      double zVal = isOriginal() ? getZ() : (getZ() - replicaSource.getZ());
      PresentationUtils.addAttribute(names, values, "3d-z", zVal);
    }
    if (hasFlags(PresentationUtils.FLAG_SCALE_Z))
    {
      double scaleZVal = isOriginal() ? getScaleZ() : (replicaSource.getScaleZ() == 0.0 ? 1.0 : getScaleZ() / replicaSource.getScaleZ());
      PresentationUtils.addAttribute(names, values, "3d-scale-z", scaleZVal);
    }
    if (hasFlags(PresentationUtils.FLAG_ROTATION_3D))
    {
      String rotX = SVGUtils.svgNumberFormat(isOriginal() ? getRotationX() : getRotationX() - replicaSource.getRotationX());
      String rotY = SVGUtils.svgNumberFormat(isOriginal() ? getRotationY() : getRotationY() - replicaSource.getRotationY());
      // Written as "x:y"; for example, a replica X rotation of 0.5 over a source's 0.2 gives about
      // 0.3 for x.
      PresentationUtils.addAttribute(names, values, "3d-rot", rotX + ":" + rotY);
    }
  }

  @Override
  public void postSVGShapeSpecificAttributes(List<String> names, List<String> values, boolean justCreated)
  {
    super.postSVGShapeSpecificAttributes(names, values, justCreated);
    if (!isOriginal())
    {
      // Points the use element at the source's SVG id.
      PresentationUtils.addAttribute(names, values, "href", "#" + replicaSource.svgId);
    }
  }

  @Override
  protected void addPositionAttributes(List<String> names, List<String> values)
  {
    if (isOriginal())
    {
      super.addPositionAttributes(names, values);
      return;
    }

    // Removes the source's own offset, turned by the rotation difference. For example, with the
    // source at (10,0) and rotation 0, and the replica at (30,5) with rotation π/2, the offset is
    // 10 at angle 0, so the position written is (30 − 10·cos(π/2), 5 − 10·sin(π/2)) = (30, −5)
    // with rotation π/2.
    double offsetX = replicaSource.getX();
    double offsetY = replicaSource.getY();
    double offsetLength = Utilities.getLength(offsetX, offsetY);
    double offsetAngle = Math.atan2(offsetY, offsetX);
    double rotationAngle = getRotation() - replicaSource.getRotation();

    PresentationUtils.addPosition(names, values, getX() - offsetLength * Math.cos(offsetAngle + rotationAngle), getY() - offsetLength * Math.sin(offsetAngle + rotationAngle), rotationAngle);
  }

  @Override
  protected void addScaleAttributes(List<String> names, List<String> values)
  {
    if (isOriginal())
    {
      super.addScaleAttributes(names, values);
      return;
    }

    double scaleX = replicaSource.getScaleX();
    double scaleY = replicaSource.getScaleY();

    // Writes the scale as a ratio to the source's scale: for example 3 over 2 gives 1.5, and a
    // source scale of 0 gives 1.0 to avoid dividing by zero.
    scaleX = scaleX == 0.0 ? 1.0 : getScaleX() / scaleX;
    scaleY = scaleY == 0.0 ? 1.0 : getScaleY() / scaleY;

    PresentationUtils.addScale(names, values, scaleX, scaleY);
  }

  @MireMexInternalAPI
  @Override
  public SVGElement findSVGElement(long svgId)
  {
    // The group's own id is checked first, then each child depth-first; the first match wins.
    SVGElement result = super.findSVGElement(svgId);
    if (result != null)
    {
      return result;
    }
    for (Object value : shapes)
    {
      if (value instanceof SVGElement)
      {
        SVGElement shape = (SVGElement)value;
        result = shape.findSVGElement(svgId);
        if (result != null)
        {
          return result;
        }
      }
    }
    return null;
  }

  double getHitRadiusX()
  {
    // The scale shrinks by the cosine of the Y tilt: for example, scaleX 2 at rotationY π/3 gives
    // 2·0.5 = 1.0.
    return scaleX * Math.cos(rotationY);
  }

  double getHitRadiusY()
  {
    return scaleY * Math.cos(rotationX);
  }

  @MireMexInternalAPI
  public void setReplicated(ShapeGroup replicaSource)
  {
    // Pass this to make the group a replica source, another group to make it a replica, or null to
    // make it a plain group again.
    this.replicaSource = replicaSource;
  }

  @MireMexInternalAPI
  public boolean isReplicated()
  {
    // True for both a replica source and a replica.
    return (replicaSource != null);
  }

  @MireMexInternalAPI
  @Override
  public com.miremex.engine.internal.presentation.SVGComponent getSVGComponent()
  {
    if (svgComponent == null)
    {
      svgComponent = new GroupSvgComponent(this);
    }
    return svgComponent;
  }

  @Override
  public void resetSVGComponent()
  {
    svgComponent = null;
  }

  private static class GroupSvgComponent extends com.miremex.engine.internal.presentation.ShapeSVGComponent<ShapeGroup>
  {
    public GroupSvgComponent(ShapeGroup group)
    {
      super(group);
    }

    @Override
    protected boolean updateContext(com.miremex.engine.internal.presentation.SVGContext ancestorContext)
    {
      boolean anySet = false;
      // Children are updated in a child context that carries the group's transform, so the
      // ancestor context is left unchanged.
      com.miremex.engine.internal.presentation.SVGContext ourContext = ancestorContext.createChild();
      boolean childrenOpacity = false;
      boolean prevChildVisible = true;

      SVGContextUtils.transform(ourContext,
              shape.getX(),
              shape.getY(),
              shape.getScaleX(),
              shape.getScaleY(),
              shape.getRotation());

      for (Object value : shape.getShapes())
      {
        if (value instanceof SVGElement)
        {
          // Inside the loop, shape names the child and hides the component's shape field, which
          // still means the group in the transform call above.
          SVGElement shape = (SVGElement)value;
          if (shape.getSVGComponent().isActive())
          {
            // Obscured children are only marked as obscured and are not updated, so they add
            // nothing to anySet.
            if (shape.getSVGComponent().isObscured(childrenOpacity, prevChildVisible))
            {
              shape.getSVGComponent().setObscured(true, mode);
            }
            else
            {
              boolean result = shape.getSVGComponent().update(ourContext, mode);
              // Once an opaque child has been updated while the earlier ones were visible,
              // childrenOpacity becomes true, and a false update result clears prevChildVisible;
              // both values feed the obscured test for the following children.
              if (prevChildVisible && shape.getSVGComponent().isOpaque())
              {
                childrenOpacity = true;
                prevChildVisible &= result;
              }
              anySet |= result;
            }
          }
        }
      }
      return anySet;
    }

    @Override
    protected boolean hasOwnContent()
    {
      // A group draws nothing of its own; all of its content comes from its children.
      return false;
    }
  }
}
