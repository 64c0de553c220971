/*
 * Holds the fixed description of one model element (type, property name, label flag, static
 * key:value data, public flag, index) and turns changes of that element's property value into
 * "update" properties sent to a client. Values and their types are read by property name through
 * ExceptionFactory, and any failure yields null. getFilter lazily builds one visibility filter per
 * descriptor: CONNECTOR and PORT elements are always visible. Other elements get a filter that
 * tests the static "x"/"y" origin against the viewport and reuses the last result set for the same
 * FrameFlag handler.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.FrameFlag;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.VisibilityFilter;
import com.miremex.engine.internal.presentation.CanvasBounds;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

/**
 * An utility class, responsible for an instance of visitor functions are attached to.
 */
@MireMexInternalAPI
public final class ModelElementDescriptorUtils implements Serializable {

  private static final long serialVersionUID = 7128887073576925196L;

  public final ModelElementTypeUtils type;
  public final String name;
  public final boolean showLabel;

  /**
   * Pipe-separated list of key:value pairs.
   */
  public final String staticData;

  /**
   * Indicates that this element is visible to other agents. While it is false, element can be visible only to the agent
   * which is the owner of this diagram.
   */
  public final boolean isPublic;
  /**
   * Prefixes every update value written by writeUpdate, e.g. index 3 with data "abc" gives "3
   * abc".
   */
  public final int index;
  /**
   * Transient, so after deserialization it is null and getFilter builds it again.
   */
  private transient VisibilityFilter cachedFilter; // lazily created

  public ModelElementDescriptorUtils(ModelElementTypeUtils type, String name, boolean showLabel, String staticData, boolean isPublic, int index) {
    this.type = type;
    this.name = name;
    this.showLabel = showLabel;
    this.staticData = staticData;
    this.isPublic = isPublic;
    this.index = index;
  }

  public ModelElementDescriptorUtils(ModelElementDescriptor original) {
    this(ModelElementTypeUtils.valueOf(original.type.name()), original.name, original.showLabel, original.staticData, original.isPublic,
        original.index);
  }

  /**
   * Calculates a property with an update command that should be sent to client.
   * 
   * @param p presentable object
   * @param value current value
   * @param propertiesNames property names list
   * @param propertyValues property values list
   */
  final void writeUpdate(Presentable p, Object value, List<String> propertiesNames, List<String> propertyValues,
      BiConsumer<ModelElementDescriptorUtils, Object> valueStorer, boolean newElement) {
    // The element type builds the change text; a null result means nothing to send, so no "update"
    // property is added.
    String data = type.describeChange(p, this, value, valueStorer, newElement);
    if (data != null) {
      PresentationUtils.addProperty(propertiesNames, propertyValues, "update", index + " " + data);
    }
  }

  String getStaticValue(String key) {
    // Entries are split on "|" and then on ":", e.g. "x:10|y:20" with key "y" returns "20"; the
    // first matching key wins, and null is returned when no key matches.
    for (String s : staticData.split("\\|")) {
      String[] split = s.split(":");
      if (split[0].equals(key)) {
        return split[1];
      }
    }
    return null;
  }

  Object getValue(Presentable p) {
    try {
      // Any exception while reading the property gives null, so a failed read looks the same as a
      // property whose value is null.
      return ExceptionFactory.getPropertyValue((Object) p, name);
    }
    catch (Exception e) {
      return null;
    }
  }

  Class<?> getValueClass(Presentable p) {
    try {
      return ExceptionFactory.getPropertyType((Object) p, name);
    }
    catch (Exception e) {
      return null;
    }
  }

  VisibilityFilter getFilter() {
    if (cachedFilter == null) {
      // Connectors and ports skip position checks and share the ALWAYS_VISIBLE filter.
      if (PointVisibilityFilter.bypassTypes.contains(type)) {
        cachedFilter = VisibilityFilter.ALWAYS_VISIBLE;
      }
      else {
        cachedFilter = new PointVisibilityFilter(this);
      }
    }
    return cachedFilter;
  }

  private static class PointVisibilityFilter implements VisibilityFilter {
    private static final Set<ModelElementTypeUtils> bypassTypes = new HashSet<>();

    static {
      bypassTypes.add(ModelElementTypeUtils.CONNECTOR);
      bypassTypes.add(ModelElementTypeUtils.PORT);
    }

    private final ModelElementDescriptorUtils owner;
    /**
     * Starts visible until setVisible records a result for some handler.
     */
    private boolean visible = true;
    private FrameFlag lastHandler;
    private final double originX;
    private final double originY;

    public PointVisibilityFilter(ModelElementDescriptorUtils original) {
      owner = original;
      // The static data must hold numeric "x" and "y" entries, since they are parsed here once and
      // used for every viewport test.
      originX = Double.parseDouble(original.getStaticValue("x"));
      originY = Double.parseDouble(original.getStaticValue("y"));
    }

    @Override
    public boolean isVisible(INavigationPoint point, FrameFlag handler) {
      // With no point, or when zoom and panning are enabled, the element is treated as visible and
      // nothing is cached.
      if (point == null || point.isZoomAndPanningEnabled()) {
        return true;
      }
      // A result stored by setVisible for this same handler is reused instead of testing the
      // viewport again.
      if (lastHandler == handler) {
        return visible;
      }
      return isVisible(CanvasBounds.fromNavigationPoint(point), handler);
    }

    @Override
    public boolean isVisible(CanvasBounds viewport, FrameFlag handler) {
      if (lastHandler == handler) {
        return visible;
      }
      else {
        // The viewport test result is not stored; only setVisible updates the cached state.
        return viewport.contains(originX, originY);
      }
    }

    @Override
    public void setVisible(boolean visible, FrameFlag lastHandler) {
      this.visible = visible;
      this.lastHandler = lastHandler;
    }

    @Override
    public boolean isVisibleFor(FrameFlag lastHandler) {
      // For any handler other than the one recorded last, the element counts as visible; only that
      // handler sees a stored false.
      return lastHandler != this.lastHandler || visible;
    }

    @Override
    public boolean isPublic() {
      return owner.isPublic;
    }

    @Override
    public boolean isEnabled() {
      return true;
    }

    @Override
    public FrameFlag getLastHandler() {
      return lastHandler;
    }
  }
}
