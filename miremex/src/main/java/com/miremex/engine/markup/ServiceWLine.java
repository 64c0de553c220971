package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.UtilitiesCollection;
import com.miremex.engine.internal.CollectionHelper;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Service element with queue lines.
 */
public class ServiceWLine<S extends ServiceUnit<QueuePath>> extends ServiceBase<S, QueuePath>
    implements HasBoundingRectangle {
  private static final long serialVersionUID = -1348134383310098474L;

  private List<QueuePath> queuePaths;
  private List<QueuePath> reverseQueuePaths;

  private ServiceQueueChoicePolicy queueChoicePolicy = ServiceQueueChoicePolicy.SERVICE_QUEUE_LONGEST;
  private boolean waitForExit;
  private ServiceGroupBehaviorMode groupBehaviorMode = ServiceGroupBehaviorMode.SERVICE_GROUP_BEHAVIOR_SAME_FOR_ALL_GROUPS;
  private ServiceGroupBehavior groupBehavior = ServiceGroupBehavior.SERVICE_GROUP_INDIVIDUAL_SERVING;
  private AreaNode groupWaitingArea;

  private ServiceWLineType type = ServiceWLineType.SERVICE_TYPE_POINT;

  private boolean bidirectional;

  private Color queueColor = UtilitiesColor.markupDefaultPedestrian;
  private Color reverseQueueColor = UtilitiesColor.markupDefaultPedestrianReverse;

  /**
   * Creates an empty ServiceWLine object.
   */
  public ServiceWLine() {
    // Mutable lists so addQueue and addReverseQueue can append paths before initialization;
    // doInitialize later swaps them for read-only views.
    queuePaths = new ArrayList<>();
    reverseQueuePaths = new ArrayList<>();
  }

  /**
   * Creates a ServiceWLine with the given parameters.
   * 
   * @param type type of the service unit
   * @param bidirectional whether there are queues for both directions
   * @param units an array of service units
   * @param queues an array of queues
   * @param reverseQueues an array of queues for the opposite direction
   * @param queueChoicePolicy how to select a queue for the agent
   * @param queueColor color to draw the queue elements
   * @param reverseQueueColor color to draw queue elements for the opposite direction
   */
  @Deprecated
  public ServiceWLine(Agent agent, ShapeDrawMode mode, boolean rotation,
      ServiceWLineType type, boolean bidirectional, S[] units, QueuePath[] queues,
      QueuePath[] reverseQueues, ServiceQueueChoicePolicy queueChoicePolicy, boolean waitForExit,
      Color linkColor, Color queueColor, Color reverseQueueColor) {
    // This overload passes SERVICE_GROUP_BEHAVIOR_DEPENDS_ON_INCOMING_GROUP and no waiting area,
    // unlike the field default SAME_FOR_ALL_GROUPS that the no-argument constructor keeps.
    this(agent, mode, rotation, type, bidirectional, units, queues, reverseQueues,
        queueChoicePolicy, waitForExit, linkColor, queueColor, reverseQueueColor,
        ServiceGroupBehaviorMode.SERVICE_GROUP_BEHAVIOR_DEPENDS_ON_INCOMING_GROUP,
        ServiceGroupBehavior.SERVICE_GROUP_INDIVIDUAL_SERVING, null);
  }

  /**
   * Creates a ServiceWLine with the given parameters.
   * 
   * @param type type of the service unit
   * @param bidirectional whether there are queues for both directions
   * @param units an array of service units
   * @param queues an array of queues
   * @param reverseQueues an array of queues for the opposite direction
   * @param queueChoicePolicy how to select a queue for the agent
   * @param queueColor color to draw the queue elements
   * @param reverseQueueColor color to draw queue elements for the opposite direction
   * @param groupBehaviorMode group behavior mode
   * @param groupBehavior group behavior
   * @param groupWaitingArea group waiting area
   */
  @Deprecated
  public ServiceWLine(Agent agent, ShapeDrawMode mode, boolean rotation,
      ServiceWLineType type, boolean bidirectional, S[] units, QueuePath[] queues,
      QueuePath[] reverseQueues, ServiceQueueChoicePolicy queueChoicePolicy, boolean waitForExit,
      Color linkColor, Color queueColor, Color reverseQueueColor,
      ServiceGroupBehaviorMode groupBehaviorMode, ServiceGroupBehavior groupBehavior,
      AreaNode groupWaitingArea) {
    super(agent, mode, rotation, units, linkColor);
    this.type = type;
    this.bidirectional = bidirectional;
    this.waitForExit = waitForExit;
    this.queueColor = queueColor;
    this.reverseQueueColor = reverseQueueColor;
    this.queuePaths = CollectionHelper.toList(queues);
    this.reverseQueuePaths = CollectionHelper.toList(reverseQueues);
    this.queueChoicePolicy = queueChoicePolicy;
    this.groupBehaviorMode = groupBehaviorMode;
    this.groupBehavior = groupBehavior;
    this.groupWaitingArea = groupWaitingArea;
  }

  @Override
  void setDefaultFill() {
    super.setDefaultFill();
    // Both queue colors become red after the base defaults are applied; each setter raises
    // FLAG_COLOR only if the color actually changes.
    setQueueColor(UtilitiesColor.red);
    setReverseQueueColor(UtilitiesColor.red);
  }

  /**
   * Sets element's type of the service unit
   * 
   * @param type type of the service unit
   */
  public void setType(ServiceWLineType type) {
    ensureNotInitialized();
    if (type == null) {
      formatError(ErrorMessages.NULL_ARGUMENT, "type");
    }
    this.type = type;
  }

  /**
   * Returns type of the service unit.
   */
  public ServiceWLineType getType() {
    return type;
  }

  /**
   * Returns true if queues for both directions could be used.
   */
  public boolean isBidirectional() {
    return bidirectional;
  }

  /**
   * Sets whether queues for both directions could be used.
   */
  public void setBidirectional(boolean bidirectional) {
    ensureNotInitialized();
    this.bidirectional = bidirectional;
  }

  /**
   * Sets the wait-for-exit flag.
   * 
   * @param waitForExit the new flag value
   */
  public void setWaitForExit(boolean waitForExit) {
    ensureNotInitialized();
    this.waitForExit = waitForExit;
  }

  /**
   * Returns the wait-for-exit flag.
   */
  public boolean isWaitForExit() {
    return waitForExit;
  }

  /**
   * Sets how to select a queue for the agent.
   */
  public void setQueueChoicePolicy(ServiceQueueChoicePolicy queueChoicePolicy) {
    ensureNotInitialized();
    if (queueChoicePolicy == null) {
      formatError(ErrorMessages.NULL_ARGUMENT, "queueChoicePolicy");
    }
    this.queueChoicePolicy = queueChoicePolicy;
  }

  /**
   * Returns the policy how to select for the queue for the agent.
   */
  public ServiceQueueChoicePolicy getQueueChoicePolicy() {
    return queueChoicePolicy;
  }

  /**
   * Sets group behavior mode.
   * 
   * @param groupBehaviorMode group behavior mode
   */
  public void setGroupBehaviorMode(ServiceGroupBehaviorMode groupBehaviorMode) {
    ensureNotInitialized();
    if (groupBehaviorMode == null) {
      formatError(ErrorMessages.NULL_ARGUMENT, "groupBehaviorMode");
    }
    this.groupBehaviorMode = groupBehaviorMode;
  }

  /**
   * Returns group behavior mode.
   */
  public ServiceGroupBehaviorMode getGroupBehaviorMode() {
    return groupBehaviorMode;
  }

  /**
   * Sets group behavior.
   * 
   * @param groupBehavior group behavior
   */
  public void setGroupBehavior(ServiceGroupBehavior groupBehavior) {
    ensureNotInitialized();
    if (groupBehavior == null) {
      formatError(ErrorMessages.NULL_ARGUMENT, "groupBehavior");
    }
    this.groupBehavior = groupBehavior;
  }

  /**
   * Returns group behavior.
   */
  public ServiceGroupBehavior getGroupBehavior() {
    return groupBehavior;
  }

  /**
   * Sets group waiting area.
   * 
   * @param groupWaitingArea group waiting area
   */
  public void setGroupWaitingArea(AreaNode groupWaitingArea) {
    ensureNotInitialized();
    if (groupWaitingArea == null) {
      formatError(ErrorMessages.NULL_ARGUMENT, "groupWaitingArea");
    }
    this.groupWaitingArea = groupWaitingArea;
  }

  /**
   * Returns group waiting area.
   */
  public AreaNode getGroupWaitingArea() {
    return groupWaitingArea;
  }

  @Override
  void doInitialize() {
    super.doInitialize();

    // The service type must match the geometry of the units, and only the first unit is checked,
    // so all units are expected to be of one kind.
    if (units.get(0).isPoint() && type != ServiceWLineType.SERVICE_TYPE_POINT) {
      throw error(ErrorMessages.POINT_UNITS_FOR_NON_POINT_TYPE);
    }
    if (!units.get(0).isPoint() && type == ServiceWLineType.SERVICE_TYPE_POINT) {
      throw error(ErrorMessages.NON_POINT_UNITS_FOR_POINT_TYPE);
    }
    // A bidirectional linear service needs at least one reverse queue; a bidirectional point
    // service passes this check without any.
    if (reverseQueuePaths.isEmpty() && type == ServiceWLineType.SERVICE_TYPE_LINEAR
        && bidirectional) {
      throw error(ErrorMessages.BIDIRECTIONAL_WITHOUT_REVERSE_QUEUES);
    }

    // Reverse queues are accepted only for the linear type.
    if (!reverseQueuePaths.isEmpty() && type != ServiceWLineType.SERVICE_TYPE_LINEAR) {
      throw error(ErrorMessages.REVERSE_QUEUES_FOR_NON_LINEAR_TYPE);
    }

    // The waiting area takes this service's space and level before it is initialized, and it is
    // initialized before any queue path.
    if (groupWaitingArea != null) {
      groupWaitingArea.setOwner(getSpace());
      groupWaitingArea.setLevel(getLevel());
      groupWaitingArea.initializeInternal();
    }

    // From here on the forward list is a read-only view, so callers of getQueues cannot change it.
    queuePaths = Collections.unmodifiableList(queuePaths);
    for (QueuePath queuePath : queuePaths) {
      // Each path gets its service and direction flag before initializeCurve is called on it.
      queuePath.setOwner(this);
      queuePath.setReverse(false);
      queuePath.initializeCurve();
    }
    // With no reverse paths, the field becomes the shared immutable empty list, so
    // getReverseQueues never returns null.
    reverseQueuePaths = reverseQueuePaths.isEmpty() ? Collections.emptyList()
        : Collections.unmodifiableList(reverseQueuePaths);
    for (QueuePath queuePath : reverseQueuePaths) {
      queuePath.setOwner(this);
      queuePath.setReverse(true);
      queuePath.initializeCurve();
    }
  }

  /**
   * Adds a queue path to the list.
   * 
   * @param path queue path
   */
  public void addQueue(QueuePath path) {
    ensureNotInitialized();
    queuePaths.add(path);
  }

  /**
   * Adds a queue path for the opposite direction to the list.
   * 
   * @param path queue path for the opposite direction
   */
  public void addReverseQueue(QueuePath path) {
    ensureNotInitialized();
    reverseQueuePaths.add(path);
  }

  /**
   * Returns queue paths for the forward direction.
   */
  @Override
  public List<QueuePath> getQueues() {
    // Queues can be read only after initialization; before that they may still change through
    // addQueue.
    ensureInitialized();
    return queuePaths;
  }

  /**
   * Returns queue paths for the opposite direction. Returns an empty list if there are no paths for
   * the opposite direction.
   */
  public List<QueuePath> getReverseQueues() {
    ensureInitialized();
    return reverseQueuePaths;
  }


  @MireMexInternalCodegenAPI
  public QueuePath customSelectQueue(S unit) {
    // The base version always throws, so custom queue selection works only where this method is
    // overridden.
    throw owner.error(ErrorMessages.CUSTOM_SELECT_QUEUE_NOT_DEFINED);
  }

  @MireMexInternalCodegenAPI
  public int queuePriority(QueuePath queue) {
    // Like customSelectQueue, this always throws unless overridden.
    throw owner.error(ErrorMessages.QUEUE_PRIORITY_NOT_DEFINED);
  }

  @MireMexInternalAPI
  @Override
  public void postInitialize() {
    super.postInitialize();
    // Forward paths are post-initialized first, then reverse paths.
    UtilitiesCollection.streamOfElements(queuePaths, reverseQueuePaths)
        .forEach(q -> q.initializeCurve());
  }

  /**
   * Returns queue color.
   */
  public Color getQueueColor() {
    return queueColor;
  }

  /**
   * Sets queue color
   */
  public void setQueueColor(Color queueColor) {
    // Setting an equal color, null included, is a no-op, so FLAG_COLOR marks only real changes for
    // the next SVG update.
    if (Objects.equals(queueColor, this.queueColor)) {
      return;
    }
    this.queueColor = queueColor;
    setFlag(PresentationUtils.FLAG_COLOR);
  }

  /**
   * Returns queue color for the opposite direction.
   */
  public Color getReverseQueueColor() {
    return reverseQueueColor;
  }

  /**
   * Sets queue color for the opposite direction
   */
  public void setReverseQueueColor(Color reverseQueueColor) {
    if (Objects.equals(reverseQueueColor, this.reverseQueueColor)) {
      return;
    }
    this.reverseQueueColor = reverseQueueColor;
    setFlag(PresentationUtils.FLAG_COLOR);
  }

  @MireMexInternalAPI
  @Override
  public BoundingRectangle getBoundingRectangle() {
    BoundingRectangle rectangle = new BoundingRectangle();
    // Null entries are skipped. The rectangle joins forward and reverse queues, the units and, if
    // it can report bounds, the group waiting area.
    queuePaths.stream().filter(q -> q != null)
        .forEach(o -> rectangle.add(o.getBoundingRectangle()));
    reverseQueuePaths.stream().filter(r -> r != null)
        .forEach(o -> rectangle.add(o.getBoundingRectangle()));
    units.stream().filter(u -> u != null).forEach(o -> rectangle.add(o.getBoundingRectangle()));
    if (groupWaitingArea != null && groupWaitingArea instanceof HasBoundingRectangle) {
      rectangle.add(((HasBoundingRectangle) groupWaitingArea).getBoundingRectangle());
    }
    return rectangle;
  }

  /**
   * Returns the shortest queue.
   * 
   * @param agent the agent to be considered
   * @param reverseQueue true for queues in a reverse direction
   */
  public QueuePath getShortestQueue(Agent agent, boolean reverseQueue) {
    // The choice is made by the inherited data source; reverseQueue picks which set of paths is
    // searched.
    return dataSource.getShortestQueue(agent, reverseQueue);
  }

  @Override
  protected String getSvgElementName() {
    return "MarkupServiceWithLines";
  }

  @Override
  protected void collectAttributes(List<String> names, List<String> values) {
    super.collectAttributes(names, values);

    // Both colors are always sent together, even if only one of them changed.
    if (hasFlag(PresentationUtils.FLAG_COLOR)) {
      PresentationUtils.addAttribute(names, values, "queue-color", queueColor);
      PresentationUtils.addAttribute(names, values, "reverse-queue-color", reverseQueueColor);
    }

    if (hasFlag(PresentationUtils.FLAG_GEOMETRY)) {
      // This marker is sent ahead of the path entries, and each geometry update lists every
      // forward and reverse path in both 2D and 3D form.
      PresentationUtils.addAttribute(names, values, "clear-all-queues");
      for (QueuePath queuePath : queuePaths) {
        PresentationUtils.addAttribute(names, values, "queue", queuePath.describeSvg());
        PresentationUtils.addAttribute(names, values, "3d-queue", queuePath.describe3dSvg());
      }
      for (QueuePath queuePath : reverseQueuePaths) {
        PresentationUtils.addAttribute(names, values, "reverse-queue", queuePath.describeSvg());
        PresentationUtils.addAttribute(names, values, "3d-reverse-queue", queuePath.describe3dSvg());
      }
      // Pixels per meter for the 3D description; if the owner maps 1 m to 10 px, the value is
      // "10".
      PresentationUtils.addAttribute(names, values, "3d-to-pixels",
          SVGUtils.svgNumberFormat(owner.toPixels(1, LengthUnits.METER)));
      PresentationUtils.addAttribute(names, values, "3d-z", getOutsideLevelZ());
      if (groupWaitingArea != null) {
        groupWaitingArea.collectAttributes(names, values);
      }
    }
  }
}
