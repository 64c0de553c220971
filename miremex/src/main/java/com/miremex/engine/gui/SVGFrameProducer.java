/*
 * Collects SVG drawing commands for a presentation and packages them, together with experiment and
 * engine status, into SVGFrame objects. getFrame runs the PresentationUpdater over the
 * presentable's dynamic properties and drains its temporary commands. On a cleared or refreshed
 * frame it then prepends experiment ("S") and navigation ("N") commands, and finally lets the
 * presentation and model-element shapes append their SVG updates. Information commands wait in a
 * synchronized list and go ahead of all other commands in the next frame, including progress-only
 * frames. The shared commands list is emptied after every getFrame, so anything added between
 * frames travels with the next one.
 */
package com.miremex.engine.gui;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexRuntimePreferences;
import com.miremex.engine.Engine;
import com.miremex.engine.Experiment;
import com.miremex.engine.ExperimentCompareRuns;
import com.miremex.engine.ExperimentMultipleRuns;
import com.miremex.engine.ExperimentOptimization;
import com.miremex.engine.ExperimentParamVariation;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.Presentable;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.internal.SnapshotMessages;
import com.miremex.engine.internal.network.NetworkActivityMonitorProvider;
import com.miremex.engine.internal.presentation.ObjectCache;
import com.miremex.engine.internal.presentation.FrameFlag;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.omniverse_connector.ShapePositionWatcher;
import com.miremex.engine.presentation.Configuration3D;
import com.miremex.engine.presentation.PresentationUpdater;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.Shape3DObject;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@MireMexInternalAPI
public class SVGFrameProducer {
  /**
   * Shared zero-length results: emptyProgress for experiments without multiple runs, emptyCommands
   * when no information command is pending and as the toArray type argument.
   */
  private static final int[] emptyProgress = new int[0];
  private static final SVGCommand[] emptyCommands = new SVGCommand[0];

  /**
   * One cache backs both position watchers, so clearCoordinatesCache empties it for both.
   */
  private ObjectCache coordinatesCache = new ObjectCache();

  /**
   * The two watchers are built on the same cache and differ only in the boolean flag passed to
   * them.
   */
  private final ShapePositionWatcher<Shape3DObject> shape3DPositionWatcher =
      new ShapePositionWatcher<>(coordinatesCache, true);
  private final ShapePositionWatcher<Shape> shapeInspectPositionWatcher =
      new ShapePositionWatcher<>(coordinatesCache, false);
  /**
   * Set by requestRefresh; makes the next getFrame emit the experiment command without clearing
   * the frame, then is reset.
   */
  private boolean refreshPending = false;
  /**
   * Accumulates commands between frames and is not synchronized, unlike pendingInfoCommands;
   * getFrame empties it after building each frame.
   */
  private final List<SVGCommand> commands = new ArrayList<>();
  /**
   * takePendingInfoCommands copies and clears this list while holding its lock, so no add can land
   * between the copy and the clear.
   */
  private final List<SVGCommand> pendingInfoCommands =
      Collections.synchronizedList(new ArrayList<>());
  /**
   * Holds the last printed error text so that identical consecutive drawing errors are printed
   * only once.
   */
  private String lastErrorMessage;
  private long idCounter = 0;
  /**
   * Re-sent at the start of every cleared frame so the client keeps its current view after a full
   * redraw.
   */
  private NavigationPoint currentNavigationPoint;
  private boolean navigationBackEnabled = false;
  /**
   * Reused map that is cleared and refilled on each navigation command.
   */
  private Map<String, ViewArea> viewAreas = new HashMap<>();

  @MireMexInternalAPI
  public SVGFrame getFrame(
      Experiment<?> experiment, Presentable presentable, boolean clearFrame) {
    // A fresh FrameFlag is installed before any update runs; drawShape later passes the host's
    // frame flag to the visibility check.
    try {
      if (presentable != null) {
        presentable.getExperimentHost().setFrameFlag(new FrameFlag());
      }

      // While the updater is active, addCommand routes commands into its temporary list;
      // waitForFinish must come before those commands are drained into commands.
      PresentationUpdater.getInstance().start();
      if (presentable != null) {
        presentable.updateShapeDynamicProperties(false);
      }
      PresentationUpdater.getInstance().waitForFinish();
      commands.addAll(PresentationUpdater.getInstance().getAndClearTempCommands());

      // A clearing frame discards everything accumulated so far, including the just-drained
      // commands, because drawShape then resets every shape and redraws it in full.
      if (clearFrame) {
        commands.clear();
      }

      // Ordering matters: the experiment command comes first in a fresh list, then the navigation
      // command, then shape output.
      if (clearFrame || refreshPending) {
        addExperimentCommand(experiment);
        refreshPending = false;
      }

      if (clearFrame && currentNavigationPoint != null) {
        addNavigationCommand(currentNavigationPoint);
      }

      if (presentable != null) {
        drawShape(presentable.getPresentationShape(), clearFrame);

        ShapeModelElementsGroup modelGroup = presentable.getModelElementsShape();
        if (modelGroup != null)
          drawShape(modelGroup, clearFrame);
      }
    }
    catch (Exception e) {
      // On failure the partial command list is dropped. Unless the experiment is already in the
      // ERROR state, the frame becomes a clearing frame so the client redraws from scratch.
      // onError is called in every case.
      commands.clear();
      if (experiment.getState() != Experiment.ERROR) {
        clearFrame = true;
        String stack = SnapshotMessages.formatMessage(e);
        if (!stack.equals(lastErrorMessage)) {
          System.err.println("Error during drawing animation frame:");
          System.err.println(stack);
          lastErrorMessage = stack;
        }
      }
      onError(e);
    }

    // A frame is built even after an exception; pending information commands are placed before the
    // drawing commands.
    SVGFrame frame = createFrame(
        experiment,
        UtilitiesArray.concatenateArrays(takePendingInfoCommands(), commands),
        clearFrame);

    commands.clear();
    return frame;
  }

  private static SVGFrame createFrame(
      Experiment<?> experiment, SVGCommand[] commands, boolean clearFrame) {
    // Only simulation experiments supply an engine; without one, both time and scale are reported
    // as -1.
    Engine engine = experiment instanceof ExperimentSimulation ? experiment.getEngine() : null;
    double simulationTime = engine != null ? engine.time() : -1;
    if (simulationTime == Double.POSITIVE_INFINITY) {
      // infinite time is reported as -1
      simulationTime = -1;
    }
    // Scale is -1 unless the engine runs in real-time mode.
    double scale = engine != null && engine.getRealTimeMode() ? engine.getRealTimeScale() : -1;
    SVGFrame frame = new SVGFrame(
        simulationTime,
        commands,
        clearFrame,
        experiment.getState(),
        experiment.getStep(),
        scale,
        experiment.getProgress(),
        getRunProgressPercents(experiment),
        System.currentTimeMillis(),
        getFreeMemory(),
        NetworkActivityMonitorProvider.get().getActiveConnectionsCount());
    return frame;
  }

  void requestRefresh() {
    refreshPending = true;
  }

  /**
   * Returns the heap headroom left before the maximum. Example: max 1024 MB, total 512 MB, free
   * 128 MB gives used 384 MB and a result of 640 MB.
   */
  private static long getFreeMemory() {
    long used = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    return Runtime.getRuntime().maxMemory() - used;
  }

  /**
   * Drains only the information commands; the commands list is left for the next full frame and
   * the frame is never marked as clearing.
   */
  public SVGFrame getProgressOnlyFrame(Experiment<?> experiment) {
    return createFrame(experiment, takePendingInfoCommands(), false);
  }

  /**
   * Adds navigation command.
   */
  public void navigateTo(NavigationPoint point) {
    // The command is emitted at once and the point is remembered for later cleared frames; it
    // captures the current back-link state, so setBackEnabled must be called first to affect it.
    addNavigationCommand(point);
    currentNavigationPoint = point;
  }

  /**
   * Sets state of "Back" hyper link after navigation.
   */
  public void setBackEnabled(boolean state) {
    navigationBackEnabled = state;
  }

  void removeFromPresentation(Presentable presentable) {
    // Each shape's removeSVGImage works on the same pending list that the next getFrame sends.
    ShapeTopLevelPresentationGroup presentationShape = presentable.getPresentationShape();
    if (presentationShape != null)
      presentationShape.removeSVGImage(commands);

    ShapeModelElementsGroup modelGroup = presentable.getModelElementsShape();
    if (modelGroup != null)
      modelGroup.removeSVGImage(commands);
  }

  @MireMexInternalAPI
  public void addCommand(SVGCommand command) {
    // During an updater run commands go to its temporary list, which getFrame drains after
    // waitForFinish; otherwise they go straight into commands.
    if (PresentationUpdater.getInstance().isActive())
      PresentationUpdater.getInstance().addTempCommand(command);
    else
      commands.add(command);
  }

  @MireMexInternalAPI
  public long generateNewId() {
    // Pre-increment makes the first id 1; the counter is not synchronized.
    return ++idCounter;
  }

  private void addNavigationCommand(NavigationPoint point) {
    List<String> valuePairs = new ArrayList<>();
    List<String> propertyNames = new ArrayList<>();
    PresentationUtils.addProperty(valuePairs, propertyNames, "x", SVGUtils.svgNumberFormat(point.x));
    PresentationUtils.addProperty(valuePairs, propertyNames, "y", SVGUtils.svgNumberFormat(point.y));
    PresentationUtils.addProperty(valuePairs, propertyNames, "width", SVGUtils.svgNumberFormat(point.width));
    PresentationUtils.addProperty(valuePairs, propertyNames, "height", SVGUtils.svgNumberFormat(point.height));
    PresentationUtils.addProperty(valuePairs, propertyNames, "zoom-and-panning-enabled", Boolean.valueOf(point.zoomAndPanningEnabled));
    PresentationUtils.addProperty(valuePairs, propertyNames, "view-title", point.title);
    PresentationUtils.addProperty(valuePairs, propertyNames, "navigation-back-enabled", Boolean.valueOf(navigationBackEnabled));

    // If the referenced presentable is gone, no 3D, view-area or level data is added, and the
    // presentable is reported as "null".
    Presentable presentable = point.presentableRef.get();
    ShapeTopLevelPresentationGroup level = presentable == null ? null : presentable.getPresentationShape();
    Configuration3D configuration3D = level == null ? null : level.getConfiguration3D();
    if (configuration3D != null) {
      PresentationUtils.addProperty(valuePairs, propertyNames, "3d-background-color", configuration3D.getBackgroundColor());
      PresentationUtils.addProperty(valuePairs, propertyNames, "3d-grid-color", configuration3D.getGridColor());
      // The skybox property is added only when a skybox is configured.
      if (configuration3D.getSkybox() != null) {
        PresentationUtils.addProperty(valuePairs, propertyNames, "3d-skybox", configuration3D.getSkybox().getFileName());
      }
      PresentationUtils.addProperty(valuePairs, propertyNames, "3d-lod-enabled", Boolean.valueOf(MireMexRuntimePreferences.isEnableObject3dLod()));
    }

    // View areas are listed one per line, each line ending with a newline, using the title or else
    // the map key. Example: titled "Main" plus untitled key "b" gives "Main\nb\n".
    StringBuilder viewAreasBuilder = new StringBuilder();
    if (presentable != null) {
      viewAreas.clear();
      presentable.getViewAreas(viewAreas);
      for (Map.Entry<String, ViewArea> entry : viewAreas.entrySet()) {
        ViewArea viewArea = entry.getValue();
        String name = viewArea.getTitle() != null ? viewArea.getTitle() : entry.getKey();
        viewAreasBuilder.append(name).append("\n");
      }
    }
    PresentationUtils.addProperty(valuePairs, propertyNames, "view-areas", viewAreasBuilder.toString());

    // The name is "null", "experiment", or "experiment." followed by the agent's full name.
    String presentableName = "null";
    if (presentable != null) {
      presentableName = "experiment";
      if (presentable instanceof Agent) {
        presentableName += "." + ((Agent)presentable).getFullName();
      }
    }
    PresentationUtils.addProperty(valuePairs, propertyNames, "presentable", presentableName);
    // For an agent, each embedded agent or population is listed and terminated with "|".
    // Populations carry their size, e.g. "trucks[12]|". Names ending in "_xjal" are skipped. A
    // simulation experiment yields "root".
    StringBuilder levelBuilder = new StringBuilder();
    if (presentable == null) {
      //do nothing
    }
    else if (presentable instanceof Agent) {
      Agent agentPresentable = (Agent)presentable;
      List<?> embeddedAgents = agentPresentable.getEmbeddedObjects();
      if (embeddedAgents != null) {
        for (Object agentOrPop : embeddedAgents) {
          String fullName = "";
          String displayName = "";
          if (agentOrPop instanceof Agent) {
            Agent agent = (Agent)agentOrPop;
            displayName = fullName = agentPresentable.getNameOf(agent);
          }
          else {
            AgentList<?> population = (AgentList<?>)agentOrPop;
            fullName = agentPresentable.getNameOf(population);
            displayName = fullName + "[" + population.size() + "]";
          }
          if (!fullName.endsWith("_xjal")) {
            levelBuilder.append(displayName).append("|");
          }
        }
      }
    }
    else if (presentable instanceof ExperimentSimulation) {
      levelBuilder.append("root");
    }
    PresentationUtils.addProperty(valuePairs, propertyNames, "next-level-agents", levelBuilder.toString());

    int n = valuePairs.size();
    String[] properties = valuePairs.toArray(new String[n]);
    String[] values = propertyNames.toArray(new String[n]);
    // Sent through addCommand, so during an updater run it goes to the temporary list, unlike the
    // experiment command.
    addCommand(new SVGCommand("N", null, properties, values, false));
  }

  private void addExperimentCommand(Experiment<?> experiment) {
    List<String> valuePairs = new ArrayList<>();
    List<String> propertyNames = new ArrayList<>();
    // The simulation check comes first; any experiment that matches none of the listed types is
    // reported as "other".
    boolean simulation = experiment instanceof ExperimentSimulation;
    String type;
    if (simulation) {
      type = "simulation";
    }
    else if (experiment instanceof ExperimentCompareRuns) {
      type = "compare";
    }
    else if (experiment instanceof ExperimentOptimization) {
      type = "optimization";
    }
    else if (experiment instanceof ExperimentParamVariation) {
      type = "variation";
    }
    else {
      type = "other";
    }
    PresentationUtils.addProperty(valuePairs, propertyNames, "experiment-type", type);
    PresentationUtils.addProperty(valuePairs, propertyNames, "experiment-name", experiment.getName());
    PresentationUtils.addProperty(valuePairs, propertyNames, "max-memory", Runtime.getRuntime().maxMemory());
    if (simulation) {
      Engine engine = experiment.getEngine();
      PresentationUtils.addProperty(valuePairs, propertyNames, "time-unit", engine.getTimeUnit());
      PresentationUtils.addProperty(valuePairs, propertyNames, "time-zone", TimeZone.getDefault().getID());
      PresentationUtils.addProperty(valuePairs, propertyNames, "start-time", engine.getStartTime());
      PresentationUtils.addProperty(valuePairs, propertyNames, "start-date", engine.getStartDate().getTime());
      // Stop time and date are sent only when the stop time is finite.
      if (engine.getStopTime() < Double.POSITIVE_INFINITY) {
        PresentationUtils.addProperty(valuePairs, propertyNames, "stop-time", engine.getStopTime());
        PresentationUtils.addProperty(valuePairs, propertyNames, "stop-date", engine.getStopDate().getTime());
      }
    }

    PresentationUtils.addProperty(valuePairs, propertyNames, "run-control-enabled",
        Boolean.valueOf(experiment.getExperimentHost().isRunControlEnabled()));
    PresentationUtils.addProperty(valuePairs, propertyNames, "speed-control-enabled",
        Boolean.valueOf(experiment.getExperimentHost().isSpeedControlEnabled()));
    int n = valuePairs.size();

    String[] properties = valuePairs.toArray(new String[n]);
    String[] values = propertyNames.toArray(new String[n]);
    SVGCommand command = new SVGCommand("S", null, properties, values, false);
    // Appended directly to commands, bypassing the updater, because getFrame calls this after
    // draining the updater.
    commands.add(command);
  }

  public void postInformationCommand(String type, String[] propertyNames, String[] propertyValues){
    // Names and values pair up by index, with "type" appended last. Example: {"a"}, {"1"}, type
    // "t" gives properties {"a","type"} and values {"1","t"}.
    pendingInfoCommands.add(new SVGCommand(
        "I", null,
        UtilitiesArray.concatenateArrays(propertyNames, new String[] {"type"}),
        UtilitiesArray.concatenateArrays(propertyValues, new String[] {type}),
        false
    ));
  }

  @MireMexInternalAPI
  public void onError(Throwable e) {
    // Does nothing; subclasses may override
  }

  /**
   * Returns the shared empty array when nothing is pending, avoiding an allocation on every frame.
   */
  private SVGCommand[] takePendingInfoCommands() {
    synchronized (pendingInfoCommands) {
      if (pendingInfoCommands.isEmpty()) {
        return emptyCommands;
      }

      SVGCommand[] commands = pendingInfoCommands.toArray(emptyCommands);
      pendingInfoCommands.clear();
      return commands;
    }
  }

  void addMessageCommand(String type, String title, String text) {
    String[] properties = new String[]{"type", "title", "text"};
    // Only "<" and ">" are replaced, e.g. "a<b" becomes "a&lt;b".
    String textForJson = text.replace("<", "&lt;").replace(">", "&gt;");
    String[] values = new String[]{type, title, textForJson};
    SVGCommand command = new SVGCommand("M", null, properties, values, false);
    // Like the URL and text commands, it is appended directly and sent with the next getFrame.
    commands.add(command);
  }

  void addUrlCommand(String url) {
    String[] properties = new String[]{"url"};
    String[] values = new String[]{url};
    SVGCommand command = new SVGCommand("W", null, properties, values, false);
    commands.add(command);
  }

  void addTextCommand(String text) {
    String[] properties = new String[]{"text"};
    String[] values = new String[]{text};
    SVGCommand command = new SVGCommand("P", null, properties, values, false);
    commands.add(command);
  }

  private void drawShape(Shape shape, boolean clearFrame) {
    if (shape == null)
      return;

    // Resetting the SVG state on a clearing frame makes the shape emit all of its properties again
    // instead of only the changes.
    if (clearFrame) {
      shape.resetSVGState(shape, false, (t) -> {});
    }

    // The visibility check runs only when the runtime preference enables it, using the host's
    // current navigation point and frame flag.
    if (MireMexRuntimePreferences.isEnable2DVisibilityCheck()) {
      shape.getSVGComponent().checkVisibility(
          shape.getPresentable().getExperimentHost().getCurrentNavigationPoint(),
          shape.getPresentable().getExperimentHost().getFrameFlag());
    }

    shape.updateSVGProperties(commands, ShapeDrawMode.SHAPE_DRAW_2D3D, false, null, null, false);
  }
  
  private static int[] getRunProgressPercents(Experiment<?> experiment) {
    if (!(experiment instanceof ExperimentMultipleRuns)) {
      return emptyProgress;
    }

    // Negative run progress becomes -1; other values are fractions rounded to whole percents.
    // Example: 0.456 gives 46 and -0.5 gives -1.
    double[] progress = ((ExperimentMultipleRuns)experiment).getSimulationProgress_xjal(null);
    int[] percents = new int[progress.length];
    for (int i = 0; i < progress.length; ++i) {
      percents[i] = progress[i] < 0 ? -1 : (int)Math.round(progress[i] * 100);
    }
    return percents;
  }

  @MireMexInternalAPI
  public void clearCoordinatesCache() {
    coordinatesCache.clear();
  }

  @MireMexInternalAPI
  public ShapePositionWatcher<Shape3DObject> getShape3DObjectPositionWatcher() {
    return shape3DPositionWatcher;
  }

  @MireMexInternalAPI
  public ShapePositionWatcher<Shape> getShapeInspectPositionWatcher() {
    return shapeInspectPositionWatcher;
  }
}
