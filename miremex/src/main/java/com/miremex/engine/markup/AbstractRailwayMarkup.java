/*
 * Base for markup held by a rail yard network. Once setRailYard attaches the yard and takes over
 * its owner, the level, the aggregator, the height offset and the limit on draw mode all come from
 * that yard. Before attachment the level is null and the element's own draw mode is used.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;
import com.miremex.engine.internal.MessageKeys;
import com.miremex.engine.presentation.ShapeDrawMode;

public
abstract class AbstractRailwayMarkup extends MarkupShape implements RailMarkup {
  private static final long serialVersionUID = 7767208399228329384L;
  private transient RailwayNetwork railYard;

  public AbstractRailwayMarkup() {
  }

  public AbstractRailwayMarkup(final Agent agent, final ShapeDrawMode drawMode, final boolean visible) {
    super(agent, drawMode, visible);
  }

  @Override public ShapeDrawMode getDrawMode() {
    final ShapeDrawMode drawMode = super.getDrawMode();
    // With a yard attached, the element's own mode is passed through the yard mode's limitBy;
    // without one it is returned unchanged.
    return railYard != null ? railYard.getDrawMode().limitBy(drawMode) : drawMode;
  }

  @Override public Level getLevel() {
    return railYard == null ? null : railYard.getLevel();
  }

  /**
   * Adds the level Z and the yard Z, each only when present: a level at 10 with a yard at 2 gives
   * 12, and neither gives 0.
   */
  @Override @MireMexInternalAPI public double getOutsideLevelZ() {
    double result = 0D;
    if (getLevel() != null) result += getLevel().getZ();
    if (getRailYard() != null) result += getRailYard().getZ();
    return result;
  }

  @Override public RailwayNetwork getRailYard() { return railYard; }

  @Override protected AbstractMarkupAggregator<?> getAggregator() {
    return railYard;
  }
  @MireMexInternalAPI public void setRailYard(final RailwayNetwork value) {
    // Allowed only before initialization; attaching also copies the yard's owner onto this
    // element.
    ensureNotInitialized();
    if (value == null) formatError(MessageKeys.NULL_ARGUMENT, "railYard");
    if (railYard != null) formatError("This space markup element is already contained in some rail yard: %s", value.getName());
    railYard = value;
    setOwner(value.getOwner());
  }


  void offsetByLevelZ(final Point point) {
    if (point == null) return;
    // Raises the point's z in place by the outside level height; a null point is ignored.
    point.z += getOutsideLevelZ();
  }
}
