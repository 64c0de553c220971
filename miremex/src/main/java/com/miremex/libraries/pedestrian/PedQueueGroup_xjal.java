package com.miremex.libraries.pedestrian;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.presentation.ViewArea;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A group of pedestrians that currently stand in a queue as a bundle.
 * <p/>
 * The main job of this class is to compute the extent of the
 * group on demand, set members' coordinates on demand, and
 * compute the position of its members in the line.
 * Computing group characteristics may take some time
 * (see {@link #getMaxWidth()} and {@link #getTotalWidth()} for example).
 */
public class PedQueueGroup_xjal<T extends com.miremex.engine.Agent>
        extends com.miremex.engine.Agent {

  /**
   * Available length of the queue segment in meters. It stays 0.0 with the no-argument
   * constructor, so canFit effectively admits only the first member.
   */
  private double queueLength;

  private LinkedList<T> members = new LinkedList<>();

  /**
   * Cached by recalculateLayout. canFit reads totalWidth from here instead of recomputing it.
   */
  private double totalWidth;
  private double maxWidth;

  // Offset of each member from the group's center, in pixels.
  private LinkedHashMap<T, Double> offsets = new LinkedHashMap<>();

  /**
   * Adds agent to the group and recalculates the layout.
   * Does NOT set agent's position.
   */
  void addMember(T toAdd) {

    members.add(toAdd);
    recalculateLayout();
  }

  /**
   * Removes member from the group.
   * Does NOT recalculate the layout.
   */
  void removeMember(T toRemove) {

    // The member's entry in offsets and the cached totalWidth stay unchanged until
    // recalculateLayout runs, so canFit still counts the removed width.
    members.remove(toRemove);
  }

  /**
   * Called upon structural changes.
   * Will lead to (probably considerable) global recalculation.
   */
  void recalculateLayout() {

    // Each member takes its width plus a 0.15 m gap, laid side by side and centered on zero.
    // Example: widths 0.5 and 0.7 give extents 0.65 and 0.85, a total of 1.5 and a half of 0.75.
    // The centers 0.325 and 1.075 become offsets -0.425 and 0.325.
    totalWidth = getTotalWidth();
    maxWidth   = getMaxWidth();

    double currentOffset = 0.0; // in meters!
    double halfTotal     = totalWidth * 0.5; // in meters!
    offsets.clear();

    // For each member, compute center coordinate relative to offset.
    for (T member : members) {
      double extent = GroupRegistry.getWidth(member) + 0.15; // in meters!
      double center = currentOffset + extent * 0.5; // in meters!

      // Adjust position of member so that the middle
      // represents zero offset from the center.
      double offset = center - halfTotal;

      // Offsets are stored in pixels using the member's own space scale, so each member must be in
      // a space when the layout is recalculated.
      offsets.put(member, member.getSpace().getScale().toPixels(offset, METER)); // in pixels!
      // Advance offset by extent, so that center
      // of the next member can be calculated.
      currentOffset += extent; // in meters!
    }
  }



  // -----------------------------------------------
  // Group traversal
  // -----------------------------------------------

  /**
   * @return the list of current members in order of addition.
   * Changing returned list may lead to undefined behavior.
   */
  List<T> getMembers() {
    return members;
  }

  /**
   * @return the position of the member, given the position
   * of the queue group.
   */
  Position positionOf(T member, Position at) {

    // Calculate actual target position of member.
    double dx = offsets.get(member);
    // The offset goes on the y axis of a local frame, which is rotated by the group's rotation and
    // moved to the group's x and y. z and both rotations are copied from the group. The member
    // must have an offsets entry, otherwise unboxing null fails.
    Point delta = new Point(0.0, dx);
    PedGeometry.rotatePoint(delta, at.rotation);

    PedGeometry.translatePoint(delta, at.x, at.y);
    return new Position(delta.getX(), delta.getY(), at.z, at.rotation, at.verticalRotation);
  }



  // -----------------------------------------------
  // Group characteristics
  // -----------------------------------------------

  /**
   * @return a width of the widest member of this queue group
   * plus the standard gaps.
   */
  double getMaxWidth() {

    double result = 0.0; // in meters!
    for (com.miremex.engine.Agent member : members) {
      double extent = GroupRegistry.getWidth(member); // in meters!
      if (extent > result) {
        result = extent;
      }
    }
    // Widest member plus 0.25 m plus the personal space from pedSettings, all in meters. An empty
    // group gives 0.25 plus personal space. pedSettings must have been resolved through the owning
    // path.
    return result + 0.25 + pedSettings.getPersonalSpace(METER); // in meters!
  }

  /**
   * @return a width of the entire group. Depending on the size
   * and structure of the group, calculations may take time.
   */
  double getTotalWidth() {

    double result = 0.0; // in meters!
    for (com.miremex.engine.Agent member : members) {
      // Uses the same 0.15 m gap per member as recalculateLayout, so the two widths agree.
      double extent = GroupRegistry.getWidth(member) + 0.15; // in meters!
      result += extent;
    }
    return result;
  }

  /**
   * @return <code>true</code> if queue group is empty, or the
   * queue length can fit this agent after the current members.
   */
  boolean canFit(T member) {
    // An empty group always fits.
    if (members.isEmpty()) {
      return true;
    }
    double memberWidth = GroupRegistry.getWidth(member); // in meters!
    // Compare queue length with last recorded total width,
    // to avoid computing total width for every ped.
    if (queueLength + 0.3 >= totalWidth + memberWidth + 0.15) {
      return true;
    }
    return false;
  }

  public boolean updateCoordinates(T member, boolean force) {
    // Non-members are left untouched and return false, which also keeps positionOf away from
    // members without an offset.
    if (!members.contains(member)) {
      return false;
    }
    Position position = positionOf(member, getPosition());
    // Places the member on its slot relative to this group agent's current position and copies the
    // rotations.
    member.setXYZ(position.getX(), position.getY(), position.getZ());
    member.setRotation(position.rotation);
    member.setVerticalRotation(position.verticalRotation);
    return true;
  }

  @Override
  public double getSpeed() {
    // The group moves at its slowest member's speed. An empty group reports 0.0.
    return members.stream().mapToDouble(member -> GroupRegistry.getSpeed(member)).min().orElse(0.0);
  }

private double currentTime() { return time(); }

	public @Override@MireMexInternalCodegenAPI int getViewAreas(Map<String, com.miremex.engine.presentation.ViewArea> map) { if ( map != null ) { map.put("_origin_VA", _origin_VA); } return 1 + super.getViewAreas(map); }
	public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0, 0.0, 1000.0, 600.0);
	public  @MireMexInternalCodegenAPI boolean isPublicPresentationDefined() {
		return false;
	}

	public @Override @MireMexInternalCodegenAPI boolean isEmbeddedAgentPresentationVisible(com.miremex.engine.Agent a) {
		return super.isEmbeddedAgentPresentationVisible(a);
	}

	protected @MireMexInternalCodegenAPI static final int _STATECHART_COUNT_xjal = 0;

	private @MireMexInternalCodegenAPI void addLevelElements() {
			// Adding elements to layer
		this.level.addAll(new com.miremex.engine.markup.LevelElement[] {
		});
	}


	private com.miremex.engine.markup.Level[] levels;

	public @Override com.miremex.engine.markup.Level[] getLevels() {
		return this.levels;
	}

	protected @MireMexInternalCodegenAPI static final int _SHAPE_NEXT_ID_xjal = 1;

	protected com.miremex.engine.markup.Level level;
	private @MireMexInternalCodegenAPI void initShapes() {
	}
	private @MireMexInternalCodegenAPI void initAgentProperties() {
	}
	private @MireMexInternalCodegenAPI void finishCreate() {
	}

	private void createLevel() {
		level = new com.miremex.engine.markup.Level(this,"level",SHAPE_DRAW_2D3D,0.0,true,true);
		levels = new com.miremex.engine.markup.Level[]{ level };
		initShapes();
	}

	protected com.miremex.engine.presentation.ShapeTopLevelPresentationGroup presentation;
	public @Override @MireMexInternalCodegenAPI com.miremex.engine.presentation.ShapeTopLevelPresentationGroup getPresentationShape() {
		return presentation;
	}
	protected com.miremex.engine.presentation.ShapeModelElementsGroup icon;
	public @MireMexInternalCodegenAPI com.miremex.engine.presentation.ShapeModelElementsGroup getModelElementsShape() {
		return icon;
	}

	public PedQueueGroup_xjal(com.miremex.engine.Engine engine, com.miremex.engine.Agent owner, com.miremex.engine.AgentList<? extends PedQueueGroup_xjal> ownerPopulation) {
		super(engine, owner, ownerPopulation);
		initBaseStructure();
	}

	public @Override @MireMexInternalCodegenAPI void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		updateReferences();
	}

	public @Override @MireMexInternalCodegenAPI void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		initBaseStructure();
	}

	private @MireMexInternalCodegenAPI void initBaseStructure() {
		createLevel();
		updateReferences();
	}
	private @MireMexInternalCodegenAPI void updateReferences() {
			// pedLevel_xjal and pedSettings are transient references resolved from the owning
			// path, refreshed at construction and on owner change. Both are null if the owner is
			// not a PedQueuePathPM_xjal.
			pedLevel_xjal = get_PedLevel_xjal();
			pedSettings = get_PedSettings();
	}
	public  PedQueueGroup_xjal() {
	}

	/**
	 * queueLength is in meters, the unit canFit compares against.
	 */
	PedQueueGroup_xjal(double queueLength) {
		this.queueLength = queueLength;
	}

	public @Override @MireMexInternalCodegenAPI void doCreate() {
		super.doCreate();

		initPlainVariables();

		java.util.Map _GeneralAnalyticsCollectorObjects =
				getRootAgent().ext( com.miremex.engine.ExtRootModelAgent.class )
				.getCustomObject("UsdCollections", () -> new LinkedHashMap());

		initAgentProperties();
		addLevelElements();	// level shapes
		level.initialize();
		presentation = new com.miremex.engine.presentation.ShapeTopLevelPresentationGroup(this,true,0.0,0.0,0.0,0.0,new Object[]{level});
		presentation.getConfiguration3D().setBackgroundColor(com.miremex.engine.presentation.ColorConstants.silver);
		icon = new com.miremex.engine.presentation.ShapeModelElementsGroup(this,(com.miremex.engine.presentation.ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.pedestrian.PedQueueGroup_xjal.icon","modelElementDescriptors"));
		icon.setIconOffsets( 0.0, 0.0 );
		setupSpace(500.0,500.0,0.0);
		disableSteps();
		setNetworkUserDefined();
		setLayoutType( LAYOUT_USER_DEFINED );
		setupInitialConditions_xjal(PedQueueGroup_xjal.class);
		finishCreate();
	}

	public @Override @MireMexInternalCodegenAPI void doStart() {
		super.doStart();
	}

	public @MireMexInternalCodegenAPI void setupPlainVariables_xjal() {
		initPlainVariables();
	}

	private @MireMexInternalCodegenAPI void initPlainVariables() {
	}

// Return queue path agent that owns this group
public PedQueuePathPM_xjal get_PedQueuePathPM_xjal() {
		final Object _o = this.getOwner();
		return ( _o instanceof PedQueuePathPM_xjal) ?  (PedQueuePathPM_xjal) _o : null;

  }

	/**
	 * This and the getters below return null when the owner is not a PedQueuePathPM_xjal or when
	 * the path itself returns null.
	 */
	public PedQueue_xjal get_PedQueue_xjal() {
		final PedQueuePathPM_xjal pq = this.get_PedQueuePathPM_xjal();
		if(pq != null){
			final PedQueue_xjal q =  pq.get_PedQueue_xjal();
			if (q != null) {
				return q;
			} else {
  			  return null;
  	      }
	 	} else {
			return null;
		}
  }

	public PedService_queue_xjal get_PedService_queue_xjal() {
		final PedQueuePathPM_xjal pq = this.get_PedQueuePathPM_xjal();
		if(pq != null){
			final PedService_queue_xjal q =  pq.get_PedService_queue_xjal();
			if (q != null) {
				return q;
			} else {
  			  return null;
  	      }
	 	} else {
			return null;
		}
  }

	public PedServices_xjal get_PedServices_xjal() {
		final PedQueuePathPM_xjal pq = this.get_PedQueuePathPM_xjal();
		if(pq != null){
			final PedServices_xjal q =  pq.get_PedServices_xjal();
			if (q != null) {
				return q;
			} else {
  			  return null;
  	      }
	 	} else {
			return null;
		}
  }

	
// Pedestrian Level
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient PedLevel_xjal pedLevel_xjal;
	public PedLevel_xjal get_PedLevel_xjal() {
		final PedQueuePathPM_xjal pq = this.get_PedQueuePathPM_xjal();
		if(pq != null){
			final PedLevel_xjal q =  pq.get_PedLevel_xjal();
			if (q != null) {
				return q;
			} else {
  			  return null;
  	      }
	 	} else {
			return null;
		}
  }

// Return pedestrian settings
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	 public transient PedSettings pedSettings;
	public PedSettings get_PedSettings() {
		final PedQueuePathPM_xjal pq = this.get_PedQueuePathPM_xjal();
		if(pq != null){
			final PedSettings q =  pq.get_PedSettings();
			if (q != null) {
				return q;
			} else {
  			  return null;
  	      }
	 	} else {
			return null;
		}
  }

	public @Override com.miremex.engine.AgentList<? extends PedQueueGroup_xjal> getPopulation() { return super.getPopulation(); }public @Override java.util.List<? extends PedQueueGroup_xjal> agentsInRange(double range) { return super.agentsInRange(range); }

  public @MireMexInternalCodegenAPI boolean isLoggingToDB(com.miremex.engine.database.LoggingType loggingType) {
    return false;
  }

  /**
   * @return a map of all {@link com.miremex.engine.elements.IElementDescriptor} for the agent
   */
  @MireMexInternalCodegenAPI private static Map<String, com.miremex.engine.elements.IElementDescriptor> elementDescriptors = createElementDescriptors(PedQueueGroup_xjal.class);
  public @MireMexInternalCodegenAPI Map<String, com.miremex.engine.elements.IElementDescriptor> getElementDesciptors() {
    return elementDescriptors;
  }

}
