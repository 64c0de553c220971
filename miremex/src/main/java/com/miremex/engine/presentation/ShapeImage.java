/*
 * Shows one image out of a list of image files inside a width × height rectangle, with the index
 * choosing which one. The setters clamp sizes to zero or more and set dirty flags only when a
 * value actually changes. collectSvgAttributes reads those flags to resend either the whole file
 * list or just the index, and postSVGShapeSpecificAttributes always sends the size. Hit testing,
 * random points and the SVG context component all use the same rectangle.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.SVGContextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ShapeImage extends Shape3D implements com.miremex.engine.internal.SVGComponentHolder
{

  private static final long serialVersionUID = -1448395744671401944L;

  transient Presentable presentable;
  /**
   * Put in front of each file name in the SVG output after its first character is dropped.
   */
  final String namePrefix;

  ArrayList<String> imageFileNames = new ArrayList<String>();
  double width = 50.0;
  double height = 50.0;
  /**
   * Position of the shown image in imageFileNames; setIndex does not check it against the list
   * size.
   */
  int index = 0;
  private transient ImageSvgComponent svgComponent;

  @Deprecated
  public ShapeImage(Presentable owner, boolean interactive, double posX, double posY, double rotation, double width, double height, String[] fileNames)
  {
    // Takes the name prefix from the owner through ExceptionFactory.resourcePrefix.
    this(owner, interactive, posX, posY, rotation, width, height, ExceptionFactory.resourcePrefix(owner), fileNames);
  }

  public ShapeImage(Presentable owner, boolean interactive, double posX, double posY, double rotation, double width, double height, String namePrefix, String[] fileNames)
  {
    this(owner, defaultDrawMode2D, interactive, posX, posY, 0.0, rotation, width, height, namePrefix, fileNames);
  }

  public ShapeImage(Presentable owner, ShapeDrawMode drawMode, boolean interactive, double posX, double posY, double posZ, double rotation, double width, double height, String namePrefix, String[] fileNames)
  {
    this.presentable = owner;
    setDrawMode(drawMode);
    this.interactive = interactive;
    this.posX = posX;
    this.posY = posY;
    this.posZ = posZ;
    this.rotation = rotation;
    // Negative sizes are clamped to 0 here as in the setters, so width and height are never
    // negative.
    this.width = Math.max(0., width);
    this.height = Math.max(0., height);
    this.namePrefix = namePrefix;

    // The names are copied into this shape's own list, so later changes to the array do not affect
    // it.
    for (String name : fileNames)
    {
      this.imageFileNames.add(name);
    }
  }

  public void setWidth(double width)
  {
    // Clamps first, so setting −3 when the width is already 0 changes nothing and sets no flag.
    width = Math.max(0., width);
    if (width == this.width)
    {
      return;
    }
    this.width = width;
    markDirty(PresentationUtils.FLAG_SIZE);
  }
  public double getWidth()
  {
    return width;
  }

  public void setHeight(double height)
  {
    height = Math.max(0., height);
    if (height == this.height)
    {
      return;
    }
    this.height = height;
    markDirty(PresentationUtils.FLAG_SIZE);
  }
  public double getHeight()
  {
    return height;
  }

  public void setSize(double width, double height)
  {
    width = Math.max(0., width);
    height = Math.max(0., height);
    // Sets FLAG_SIZE once, even when both width and height change.
    if (width == this.width && height == this.height)
    {
      return;
    }
    this.width = width;
    this.height = height;
    markDirty(PresentationUtils.FLAG_SIZE);
  }

  @Override
  public Point randomPointInside(Random r)
  {
    Point local = PresentationUtils.randomPointInRectangle(this, r, width, height);
    // The point comes from the rectangle in the plane; z is set to the shape's own z.
    local.z = posZ;
    return local;
  }

  public void setIndex(int index)
  {
    if (index == this.index)
    {
      return;
    }
    this.index = index;
    markDirty(PresentationUtils.FLAG_INDEX);
  }
  public int getIndex()
  {
    return index;
  }

  /**
   * Returns the live list; changes made through it bypass add and remove and set no flags.
   */
  public List<String> getImageFileNames()
  {
    return imageFileNames;
  }

  public String getImageFileName(int index)
  {
    return imageFileNames.get(index);
  }

  public int getImageCount()
  {
    return imageFileNames.size();
  }

  public void add(String fn)
  {
    imageFileNames.add(fn);
    markDirty(PresentationUtils.FLAG_IMAGES);
    // Setting FLAG_INDEX as well means the index is sent again after the rebuilt list, since
    // collectSvgAttributes writes it after the file names.
    markDirty(PresentationUtils.FLAG_INDEX);
  }

  public void remove(int index)
  {
    // ArrayList.remove throws for an index outside the list; the current index is not adjusted.
    imageFileNames.remove(index);
    markDirty(PresentationUtils.FLAG_IMAGES);
    markDirty(PresentationUtils.FLAG_INDEX);
  }

  @Override
  public boolean contains(double x, double y)
  {
    double lx = PresentationUtils.toLocalX(x, y, posX, posY, rotation, scaleX);
    double ly = PresentationUtils.toLocalY(x, y, posX, posY, rotation, scaleY);
    // The point is moved into local, unscaled coordinates and tested against the width × height
    // rectangle.
    return PresentationUtils.insideRectangle(lx, ly, width, height);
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
  public ShapeImage clone()
  {
    return (ShapeImage)super.clone();
  }

  @Override
  protected Shape cloneForGroup(ShapeGroup group)
  {
    ShapeImage cln = (ShapeImage)super.cloneForGroup(group);
    // ArrayList.clone gives a new list holding the same strings, so adding or removing images on
    // the clone leaves the original alone.
    cln.imageFileNames = (ArrayList<String>)imageFileNames.clone();
    return cln;
  }

  @Override
  protected String getSvgTagName()
  {
    return "ShapeImage";
  }

  @Override
  protected void collectSvgAttributes(List<String> names, List<String> values, boolean justCreated)
  {
    super.collectSvgAttributes(names, values, justCreated);
    if (hasFlags(PresentationUtils.FLAG_IMAGES))
    {
      // The client's list is cleared first and then refilled in order, so each send replaces the
      // whole set.
      PresentationUtils.addCommand(names, values, "clear");
      // Drops the first character of namePrefix, so namePrefix must have at least one character,
      // or substring throws.
      String prefix = namePrefix.substring(1);
      for (String fileName : imageFileNames)
      {
        PresentationUtils.addAttribute(names, values, "add", prefix + fileName);
      }
    }
    if (hasFlags(PresentationUtils.FLAG_INDEX))
    {
      PresentationUtils.addAttribute(names, values, "set", index);
    }
  }

  @Override
  public void postSVGShapeSpecificAttributes(List<String> names, List<String> values, boolean justCreated)
  {
    super.postSVGShapeSpecificAttributes(names, values, justCreated);
    // Width and height are written every time, whether or not FLAG_SIZE is set.
    PresentationUtils.addAttribute(names, values, "width", getWidth());
    PresentationUtils.addAttribute(names, values, "height", getHeight());
  }

  @MireMexInternalAPI
  @Override
  public com.miremex.engine.internal.presentation.SVGComponent getSVGComponent()
  {
    if (svgComponent == null)
    {
      svgComponent = new ImageSvgComponent(this);
    }
    return svgComponent;
  }

  @Override
  public void resetSVGComponent()
  {
    svgComponent = null;
  }

  private static class ImageSvgComponent extends com.miremex.engine.internal.presentation.ShapeSVGComponent<ShapeImage>
  {
    public ImageSvgComponent(ShapeImage image)
    {
      super(image);
    }

    @Override
    protected boolean updateContext(com.miremex.engine.internal.presentation.SVGContext ancestorContext)
    {
      // Adds the image's transformed rectangle to the ancestor context and returns what
      // SVGContextUtils.addRectangle reports.
      return SVGContextUtils.addRectangle(ancestorContext,
              shape.getX(),
              shape.getY(),
              shape.getWidth(),
              shape.getHeight(),
              shape.getRotation(),
              shape.getScaleX(),
              shape.getScaleY());
    }
  }
}
