package com.miremex.libraries.pedestrian;

import com.miremex.engine.MireMexInternalCodegenAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Assembles and holds state of pedestrian groups.
 * <p/>
 * Responsible for assembling and disassembling groups
 * of pedestrians, assigning group leaders, and
 * maintaining each group's internal state.
 */
public class PedGroupManager_xjal
        extends com.miremex.engine.Agent {

	// Pedestrian Settings (movement model)
	public PedSettings settings;
	/* parameters */
  public @MireMexInternalCodegenAPI PedSettings _settings_DefaultValue_xjal() { PedGroupManager_xjal _this = this; return null; }

	/**
	 * Assigning the same reference is a no-op with no callbacks. Otherwise the old value is passed
	 * to onChange_settings_xjal, and onChange() runs after it.
	 */
	public void set_settings(PedSettings value) { if ( value == this.settings ) return; PedSettings _p = this.settings; this.settings = value; onChange_settings_xjal(_p); onChange(); }
	protected void onChange_settings() { onChange_settings_xjal(settings); }
  protected @MireMexInternalCodegenAPI void onChange_settings_xjal(PedSettings _p) { }

	public @Override void setParametersToDefaultValues() { super.setParametersToDefaultValues(); this.settings = _settings_DefaultValue_xjal(); }
	/**
	 * With doSet the value goes through set_settings and its change callbacks. Without it the
	 * field is assigned directly and no callback fires. Unknown names fall through to the
	 * superclass.
	 */
	public @Override boolean setParameter(String name, Object value, boolean doSet) { switch (name) {
		case "settings" :
			if (doSet) set_settings((PedSettings)value);
			else this.settings = (PedSettings)value;
			return true;
		}
		return super.setParameter(name, value, doSet);
	}

	@SuppressWarnings("unchecked")
	public @Override<T> T getParameter(String name) { switch (name) {
		case "settings" : return (T)this.settings;
		}
		return super.getParameter(name);
	}

	@MireMexInternalCodegenAPI private static String[] parameterNames;
	/**
	 * The name list is built once and cached in a static field shared by all instances. It holds
	 * the superclass names followed by "settings".
	 */
	public @Override String[] getParameterNames() {
		String[] result = parameterNames;
		if ( result == null ) {
			List<String> temp = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
			temp.add("settings");
			result = temp.toArray(new String[temp.size()]); 
			parameterNames = result;
		}
		return result;
	}
	/**
	 * @return a map of all {@link com.miremex.engine.elements.IElementDescriptor} for the agent
	 */
	@MireMexInternalCodegenAPI private static Map<String, com.miremex.engine.elements.IElementDescriptor> elementDescriptors = createElementDescriptors(PedGroupManager_xjal.class);
	public @MireMexInternalCodegenAPI Map<String, com.miremex.engine.elements.IElementDescriptor> getElementDesciptors() {
		return elementDescriptors;
	}


  /**
   * Unmodifiable view of the assembled groups.
   */
  private transient Set<PedGroup> groups;
  private GroupIdSource idSource;

  /**
   * Insertion-ordered, so update() and the groups view walk groups in the order they were
   * assembled.
   */
  private LinkedHashSet<PedGroup> assembledGroups = new LinkedHashSet<>();
  /**
   * Listeners are notified in registration order. A callback must not add or remove listeners,
   * because the notify loops iterate this list directly.
   */
  private LinkedList<PedGroupListener> listeners = new LinkedList<>();

  /**
   * Each call creates a fresh group, puts all pedestrians to that group,
   * changes extension objects of these pedestrians, and sets the
   * group's characteristics.
   * <p/>
   * NOTE: it is caller's responsibility to cancel any previous
   * formation, if needed.
   * <p/>
   * The supplied agent is set as the group leader.
   */
  public PedGroup assemble(Collection<? extends com.miremex.engine.Agent> peds,
                           com.miremex.engine.Agent leaderHint,
                           FormationStrategy formation) {

    // Initialize group and add peds to it.
    PedGroup group = new PedGroup(this);
    assignId(group);
    // Pedestrians are attached through PedGroup.addPed directly, so no pedAdded or leaderChanged
    // event fires here. The single groupAssembled event at the end stands for all of them.
    for (com.miremex.engine.Agent ped : peds) {
      // Every pedestrian must have a PedExtension from GroupRegistry. The extension is pointed at
      // the new group.
      PedExtension e = GroupRegistry.getExtension(ped);
      group.addPed(ped);
      e.setGroup(group);
    }

    // Initialize leader and formation.
    group.setLeader(leaderHint);
    group.setPedFormation(formation);

    // Put group to the set and start listening to
    // parametrized group events.
    assembledGroups.add(group);
    // The formation is registered before notifying, so it also receives the groupAssembled event
    // for its own group.
    addListener(formation);

    // Notify about group assembly.
    notifyGroupAssembled(group);
    return group;
  }

  /**
   * Initiates disassembly. Calls {@link #removePed(PedGroup, com.miremex.engine.Agent)} on all
   * members, and discards own group data.
   */
  public void disassemble(PedGroup disassembledGroup) {
    // The formation stops listening first, so it gets none of the pedRemoved, leaderChanged or
    // groupDisassembled events below.
    removeListener((FormationStrategy) disassembledGroup.getPedFormation());

    // Walks backwards because removePed shrinks the member list, and index i stays valid after
    // each removal. Example: with 3 members, indices 2, 1 and 0 are removed in turn.
    for (int i = disassembledGroup.size() - 1; i >= 0; i--) {
      removePed(disassembledGroup, disassembledGroup.getPeds().get(i));
    }
    // For a non-persistent group, the last removePed has already removed it and announced the
    // disassembly. The boolean result keeps groupDisassembled from firing twice. A persistent
    // group is removed and announced only here.
    if (assembledGroups.remove(disassembledGroup)) {
      notifyGroupDisassembled(disassembledGroup);
    }
  }

  /**
   * Does nothing (and posts no event) if leader does not change.
   */
  public void setLeader(PedGroup group, com.miremex.engine.Agent newLeader) {
    if ( group.getLeader() == newLeader ) return;
    com.miremex.engine.Agent oldLeader = group.getLeader();
    group.setLeader(newLeader);
    notifyLeaderChanged(group, oldLeader, newLeader);
  }

  /**
   * Does nothing (and posts no event) if group formation
   * does not change, that is,
   * <pre><code>
   * group.getPedFormation() == newFormation
   * </code></pre>
   */
  public void setFormation(PedGroup group, FormationStrategy newFormation) {
    // Reference comparison, so an equal but distinct formation object still counts as a change.
    if ( group.getPedFormation() == newFormation ) {
      return;
    }

    // Move listening from the old formation to the new one,
    // then release the old formation.
    FormationStrategy oldFormation = (FormationStrategy) group.getPedFormation();
    // The old formation stops listening and the new one starts before the event, so only the new
    // formation receives formationChanged. The old one is disposed last, so listeners can still
    // read it during the event.
    removeListener(oldFormation);
    group.setPedFormation(newFormation);
    addListener(newFormation);
    notifyFormationChanged(group, oldFormation, newFormation);
    oldFormation.dispose();
  }

  /**
   * Adds ped to group. If group has no leader, makes
   * new ped the leader.
   * <p/>
   * Notifies registered handlers.
   * <p/>
   *
   * @param ped a non-null pedestrian which is not assigned to any group.
   *
   * @see #setLeader(PedGroup, com.miremex.engine.Agent)
   */
  public void addPed(PedGroup group, com.miremex.engine.Agent ped) {

    // The ped must already have a PedExtension. Its group is overwritten without removing the ped
    // from any earlier group, which is why the ped must be unassigned.
    PedExtension e = GroupRegistry.getExtension(ped);

    group.addPed(ped);
    e.setGroup(group);

    // The first ped added to a leaderless group becomes leader, so listeners see leaderChanged
    // before pedAdded.
    if ( group.getLeader() == null ) {
      setLeader(group, ped);
    }
    notifyPedAdded(group, ped);
  }

  /**
   * Removes ped from group. If group has run out of peds
   * and is not persistent, it is disassembled right away.
   * <p/>
   * If pedestrian being removed is group's leader, assigns
   * some other reasonable leader to the group.
   * <p/>
   * Notifies registered handlers.
   * <p/>
   *
   * @param pedToRemove a pedestrian which is currently assigned to group.
   */
  public void removePed(PedGroup group, com.miremex.engine.Agent pedToRemove) {

    PedExtension e = GroupRegistry.getExtension(pedToRemove);

    group.removePed(pedToRemove);
    // The extension is cleared before leader reassignment and the events, so listeners already see
    // the ped outside the group.
    e.setGroup((PedGroup) null);

    // If leader has been removed from a group,
    // assign another leader to the group if
    // there's still someone to lead, or set
    // leader to null.
    if ( group.getLeader() == pedToRemove ) {
      // An emptied group has its leader cleared directly, without a leaderChanged event.
      if ( group.size() == 0 ) {
        group.setLeader(null);
      }
      else {
        // The first remaining member in list order takes over. This is announced through setLeader
        // before pedRemoved.
        com.miremex.engine.Agent newLeader = group.getPeds().get(0);
        setLeader(group, newLeader);
      }
    }

    // Notify registered listeners.
    notifyPedRemoved(group, pedToRemove);
    // A persistent group stays assembled even when empty. A non-persistent one is dropped as soon
    // as its last member leaves.
    if (group.isPersistent() || group.size() > 0) {
      return;
    }

    assembledGroups.remove(group);
    notifyGroupDisassembled(group);
  }

  private void notifyGroupAssembled(PedGroup assembledGroup) {
    for (PedGroupListener listener : listeners) {
      listener.groupAssembled(assembledGroup);
    }
  }

  private void notifyGroupDisassembled(PedGroup assembledGroup) {
    for (PedGroupListener listener : listeners) {
      listener.groupDisassembled(assembledGroup);
    }
  }

  private void notifyLeaderChanged(PedGroup group,
                                   com.miremex.engine.Agent oldLeader,
                                   com.miremex.engine.Agent newLeader) {
    for (PedGroupListener listener : listeners) {
      listener.leaderChanged(group, oldLeader, newLeader);
    }
  }

  private void notifyFormationChanged(PedGroup group,
                                      Formation oldFormation,
                                      Formation newFormation) {
    for (PedGroupListener listener : listeners) {
      listener.formationChanged(group, oldFormation, newFormation);
    }
  }

  private void notifyPedAdded(PedGroup group, com.miremex.engine.Agent addedPed) {
    for (PedGroupListener groupListener : listeners) {
      groupListener.pedAdded(group, addedPed);
    }
  }

  private void notifyPedRemoved(PedGroup group, com.miremex.engine.Agent removedPed) {
    for (PedGroupListener groupListener : listeners) {
      groupListener.pedRemoved(group, removedPed);
    }
  }

  /**
   * @return a view of all groups assigned to this manager.
   */
  public Set<PedGroup> getGroups() {
    // Returns the unmodifiable view built in initCollections or readCustomData. It reflects later
    // assembly and disassembly, and is null before either of them runs.
    return groups;
  }

  protected void addListener(PedGroupListener listener) {
    listeners.add(listener);
  }

  protected void removeListener(PedGroupListener listener) {
    listeners.remove(listener);
  }

  /**
   * Steps each assembled group's formation in assembly order. A formation update must not assemble
   * or disassemble groups, since that would modify the set during iteration.
   */
  protected void update() {
    for (PedGroup group : assembledGroups) {
      group.getPedFormation().update();
    }
  }

  private void assignId(PedGroup group) {
    // A group that already has a non-negative id keeps it. Only ids of -1 or below are replaced
    // from idSource.
    if (group.getId() > -1) {
      return;
    }
    group.setId( idSource.nextId() );
  }

  /**
   * Initialize collections and complex attributes of the agent after deserialization.
   *
   * @param stream stream to read complex data from
   */
	public void readCustomData(java.io.ObjectInputStream stream) {
    // The groups view is transient, so it is rebuilt over the restored assembledGroups after
    // deserialization.
    groups  = Collections.unmodifiableSet(assembledGroups);
  }

private double currentTime() { return time(); }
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
			ParametersLabel,
			FunctionsLabel,
			VariablesLabel
		});
	}


	private com.miremex.engine.markup.Level[] levels;

	public @Override com.miremex.engine.markup.Level[] getLevels() {
		return this.levels;
	}

	protected @MireMexInternalCodegenAPI static final java.awt.Font _ParametersLabel_Font = new java.awt.Font("SansSerif",java.awt.Font.BOLD,16);
	protected @MireMexInternalCodegenAPI static final java.awt.Font _FunctionsLabel_Font = PedGroupManager_xjal._ParametersLabel_Font;
	protected @MireMexInternalCodegenAPI static final java.awt.Font _VariablesLabel_Font = PedGroupManager_xjal._ParametersLabel_Font;
	protected @MireMexInternalCodegenAPI static final int _ParametersLabel = 1;
	protected @MireMexInternalCodegenAPI static final int _FunctionsLabel = 2;
	protected @MireMexInternalCodegenAPI static final int _VariablesLabel = 3;

	protected @MireMexInternalCodegenAPI static final int _SHAPE_NEXT_ID_xjal = 4;

	protected com.miremex.engine.presentation.ShapeText ParametersLabel;
	protected com.miremex.engine.presentation.ShapeText FunctionsLabel;
	protected com.miremex.engine.presentation.ShapeText VariablesLabel;

	protected com.miremex.engine.markup.Level level;
	private @MireMexInternalCodegenAPI void createLabels() {
		ParametersLabel = new com.miremex.engine.presentation.ShapeText(SHAPE_DRAW_2D,false,70.0,60.0,0.0,0.0,com.miremex.engine.presentation.ColorConstants.gray,"Parameters",_ParametersLabel_Font,ALIGNMENT_LEFT);
		ParametersLabel.setVisible(false);
		FunctionsLabel = new com.miremex.engine.presentation.ShapeText(SHAPE_DRAW_2D,false,670.0,60.0,0.0,0.0,com.miremex.engine.presentation.ColorConstants.gray,"Functions",_FunctionsLabel_Font,ALIGNMENT_LEFT);
		FunctionsLabel.setVisible(false);
		VariablesLabel = new com.miremex.engine.presentation.ShapeText(SHAPE_DRAW_2D,false,370.0,60.0,0.0,0.0,com.miremex.engine.presentation.ColorConstants.gray,"Variables",_VariablesLabel_Font,ALIGNMENT_LEFT);
		VariablesLabel.setVisible(false);
	}

	private @MireMexInternalCodegenAPI void initShapes() {
	}
	private @MireMexInternalCodegenAPI void afterCreate() {
	}

	private void createLevel() {
		level = new com.miremex.engine.markup.Level(this,"level",SHAPE_DRAW_2D3D,0.0,true,true);
		levels = new com.miremex.engine.markup.Level[]{ level };
		createLabels();
	}

	protected com.miremex.engine.presentation.ShapeTopLevelPresentationGroup presentation;
	public @Override @MireMexInternalCodegenAPI com.miremex.engine.presentation.ShapeTopLevelPresentationGroup getPresentationShape() {
		return presentation;
	}
	protected com.miremex.engine.presentation.ShapeModelElementsGroup icon;
	public @MireMexInternalCodegenAPI com.miremex.engine.presentation.ShapeModelElementsGroup getModelElementsShape() {
		return icon;
	}

	public PedGroupManager_xjal(com.miremex.engine.Engine engine, com.miremex.engine.Agent owner, com.miremex.engine.AgentList<? extends PedGroupManager_xjal> ownerPopulation) {
		super(engine, owner, ownerPopulation);
		initStructure();
	}

	public @Override @MireMexInternalCodegenAPI void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		initOwner();
	}

	public @Override @MireMexInternalCodegenAPI void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		initStructure();
	}

	private @MireMexInternalCodegenAPI void initStructure() {
		createLevel();
		initOwner();
	}
	private @MireMexInternalCodegenAPI void initOwner() {
	}
	public PedGroupManager_xjal() {
	}

  public PedGroupManager_xjal(PedSettings settings) {
		markParametersAreSet();
		this.settings = settings;
	}


	public @Override @MireMexInternalCodegenAPI void doCreate() {
		super.doCreate();

		// Must run before anything reads groups or calls assignId.
		initCollections();

		java.util.Map _GeneralAnalyticsCollectorObjects =
				getRootAgent().ext( com.miremex.engine.ExtRootModelAgent.class )
				.getCustomObject("UsdCollections", () -> new LinkedHashMap());

		initShapes();
		addLevelElements();	// level shapes
		level.initialize();
		presentation = new com.miremex.engine.presentation.ShapeTopLevelPresentationGroup(this,true,0.0,0.0,0.0,0.0,new Object[]{level});
		presentation.getConfiguration3D().setBackgroundColor(com.miremex.engine.presentation.ColorConstants.silver);
		icon = new com.miremex.engine.presentation.ShapeModelElementsGroup(this,(com.miremex.engine.presentation.ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.pedestrian.PedGroupManager_xjal.icon","modelElementDescriptors"));
		icon.setIconOffsets( 0.0, 0.0 );
		setupSpace(500.0,500.0,0.0);
		disableSteps();
		setNetworkUserDefined();
		setLayoutType( LAYOUT_USER_DEFINED );
		setupInitialConditions_xjal(PedGroupManager_xjal.class);
		afterCreate();
	}

	public @MireMexInternalCodegenAPI void setupExt_xjal(com.miremex.engine.AgentExtension e) {
		// The default speed of 0.016666666666666666 m/s (1/60 m/s) is applied only when the
		// agent's current spatial-metrics extension has no space type yet.
		if (e instanceof com.miremex.engine.ExtAgentWithSpatialMetrics && e instanceof com.miremex.engine.ExtWithSpaceType
				&& !(tryExt(com.miremex.engine.ExtAgentWithSpatialMetrics.class) instanceof com.miremex.engine.ExtWithSpaceType)) {
			((com.miremex.engine.ExtAgentWithSpatialMetrics)e).setSpeed(0.016666666666666666,MPS);
		}
	}

	public @Override @MireMexInternalCodegenAPI void doStart() {
		super.doStart();
	}

	public @MireMexInternalCodegenAPI void setupPlainVariables_xjal() {
		initCollections();
	}

	private @MireMexInternalCodegenAPI void initCollections() {
		// Called from doCreate and setupPlainVariables_xjal. Each call rebuilds the groups view
		// and creates a fresh GroupIdSource, so id numbering starts over.
		groups = Collections.unmodifiableSet(assembledGroups);
		idSource = new GroupIdSource();
	}

// Return pedestrian settings
	public PedSettings get_PedSettings() {
		// Returns the owner only when it is a PedSettings, otherwise null. This is independent of
		// the settings parameter.
		final Object _o = this.getOwner();
		return ( _o instanceof PedSettings) ?  (PedSettings) _o : null;

  }

	public @Override com.miremex.engine.AgentList<? extends PedGroupManager_xjal> getPopulation() { return super.getPopulation(); }public @Override java.util.List<? extends PedGroupManager_xjal> agentsInRange(double range) { return super.agentsInRange(range); }

  public @MireMexInternalCodegenAPI boolean isLoggingToDB(com.miremex.engine.database.LoggingType loggingType) {
    return false;
  }
}
