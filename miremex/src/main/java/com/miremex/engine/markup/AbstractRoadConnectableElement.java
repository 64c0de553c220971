/*
 * Road markup that can be joined to other elements. Subclasses report their joining points through
 * getConnectionPoints, and the constructor passes the agent, draw mode and visibility on to the
 * road markup base.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.util.List;

@MireMexInternalAPI
public
abstract class AbstractRoadConnectableElement extends AbstractRoadMarkup {

  private static final long serialVersionUID = 5341274931963419831L;

  public AbstractRoadConnectableElement() {
  }

  public AbstractRoadConnectableElement(final Agent ma, final ShapeDrawMode drawMode, final boolean visible) {
    super(ma, drawMode, visible);
  }

  @MireMexInternalAPI public abstract List<RoadConnectionPoint> getConnectionPoints();

}
