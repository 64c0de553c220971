package com.miremex.libraries.rail6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Port;
import com.miremex.engine.Schedule;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.enterprise.Entity;
import com.miremex.libraries.enterprise.Source;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Train source generates arrivals of trains. The main difference between this block and {@link com.miremex.libraries.enterprise.Source Source} is that <code>TrainSource</code> requires information
 * how to build an entity of the <code>Train</code> type. The new train is built from the parameters
 * <code>newTrain, numberOfCars, newRailCar, carLengths, carAnimations</code> and <code>carSetup</code>.
 * <p>
 * If <code>putInRailYard</code> is set, the block places the new train on the track of the <code>RailYard</code>
 * and couples the cars.
 *
 * @param <T> train type
 * @param <RC> type of rail car
 */
public class TrainSource<T extends Train, RC extends RailCar> extends FlowchartBlock {

  /**
   * Exit port
   */
  public Port<Object, Object> out = new Port(this);

  /**
   * Specifies the way arrival times are generated.
   *
   * @advanced
   */
  public int arrivalType;

  /**
   * Default value for {@link #arrivalType}
   */
  @MireMexInternalCodegenAPI
  public int _arrivalType_DefaultValue_xjal() {
    return 1;
  }

  /**
   * Sets the arrival type and passes it to the internal source.
   */
  public void set_arrivalType(int arrivalType) {
    // Setting the current value again does nothing. In particular, onChange is not called.
    if (arrivalType == this.arrivalType) {
      return;
    }
    this.arrivalType = arrivalType;
    // The new value reaches the internal source at once, so it affects arrivals from now on
    // without recreating the block.
    applyArrivalType();
    onChange();
  }

  private void updateArrivalType() {
    applyArrivalType();
  }

  @MireMexInternalCodegenAPI
  private void applyArrivalType() {
    source.set_arrivalType(arrivalType);
  }

  /**
   * Interarrival time in minutes. Specifies, after what time delay new trains are generated.
   *
   * @dictionary
   */
  public double interarrivalTimeMinutes() {
    return 10.0;
  }

  /**
   * Defines a schedule of new entities' arrivals into the block
   *
   * @advanced
   */
  public Schedule<Integer> arrivalSchedule;

  /**
   * Default value for {@link #arrivalSchedule}
   */
  @MireMexInternalCodegenAPI
  public Schedule<Integer> _arrivalSchedule_DefaultValue_xjal() {
    return null;
  }

  /**
   * Sets the arrival schedule and passes it to the internal source.
   */
  public void set_arrivalSchedule(Schedule<Integer> arrivalSchedule) {
    if (arrivalSchedule == this.arrivalSchedule) {
      return;
    }
    this.arrivalSchedule = arrivalSchedule;
    applyArrivalSchedule();
    onChange();
  }

  private void updateArrivalSchedule() {
    applyArrivalSchedule();
  }

  @MireMexInternalCodegenAPI
  private void applyArrivalSchedule() {
    source.set_arrivalSchedule(arrivalSchedule);
  }

  /**
   * Whether the number of arrivals is limited by {@link #maxArrivals}.
   *
   * @advanced
   */
  public boolean limitArrivals;

  /**
   * Default value for {@link #limitArrivals}
   */
  @MireMexInternalCodegenAPI
  public boolean _limitArrivals_DefaultValue_xjal() {
    return false;
  }

  /**
   * Sets the arrival limit flag and passes it to the internal source.
   */
  public void set_limitArrivals(boolean limitArrivals) {
    if (limitArrivals == this.limitArrivals) {
      return;
    }
    this.limitArrivals = limitArrivals;
    applyLimitArrivals();
    onChange();
  }

  private void updateLimitArrivals() {
    applyLimitArrivals();
  }

  @MireMexInternalCodegenAPI
  private void applyLimitArrivals() {
    source.set_limitArrivals(limitArrivals);
  }

  /**
   * Defines the maximum number of trains that this block will generate.
   *
   * @dictionary
   */
  public int maxArrivals;

  /**
   * Default value for {@link #maxArrivals}
   */
  @MireMexInternalCodegenAPI
  public int _maxArrivals_DefaultValue_xjal() {
    return Integer.MAX_VALUE;
  }

  /**
   * Sets the maximum number of arrivals and passes it to the internal source.
   */
  public void set_maxArrivals(int maxArrivals) {
    if (maxArrivals == this.maxArrivals) {
      return;
    }
    this.maxArrivals = maxArrivals;
    applyMaxArrivals();
    onChange();
  }

  private void updateMaxArrivals() {
    applyMaxArrivals();
  }

  @MireMexInternalCodegenAPI
  private void applyMaxArrivals() {
    source.set_maxArrivals(maxArrivals);
  }

  /**
   * Function that creates a train (locomotive). Must return new instance of Train or its descendant.
   * If not specified, a new <code>Train</code> is created.
   *
   * @dictionary
   */
  public Train newTrain() {
    return new Train();
  }

  /**
   * Specifies total number of cars that this source will create
   *
   * @dictionary
   */
  public int numberOfCars() {
    return 11;
  }

  /**
   * Function that creates a car. Must return new instance of RailCar or its descendant.
   * If not specified, a new <code>RailCar</code> is created.
   *
   * @param index        index of the new car in the <code>Train.cars()</code> collection
   *
   * @dictionary
   */
  public RailCar newRailCar(final int index) {
    return new RailCar();
  }

  /**
   * A list of predefined animations for all cars. If the number of specified animations
   * is less than <code>numberOfCars</code> the last animation will be used for all other cars.
   *
   * @dictionary
   */
  public Shape[] carAnimations() {
    return null;
  }

  /**
   * A list of predefined lengths of all cars. If the number of specified lengths
   * is less than <code>numberOfCars</code> the last length will be used for all other cars.
   *
   * @dictionary
   */
  public double[] carLengths() {
    return null;
  }

  /**
   * Function that can be used to customize a new car before it is connected to a track and to other cars.
   *
   * @param car      car to initialize
   * @param index    index of the new car in the <code>Train</code> collection
   * @param train    train that will contain the new car
   *
   * @dictionary
   */
  public void carSetup(final RC car, final int index, final T train) {}

  /**
   * Flag indicating whether new trains are placed on a track inside the rail
   * yard specified in the {@link #railYard} option.
   *
   * @dictionary
   */
  public boolean putInRailYard;

  /**
   * Default value for {@link #putInRailYard}
   */
  @MireMexInternalCodegenAPI
  public boolean _putInRailYard_DefaultValue_xjal() {
    return true;
  }

  /**
   * Sets the "put in rail yard" flag.
   */
  public void set_putInRailYard(boolean putInRailYard) {
    if (putInRailYard == this.putInRailYard) {
      return;
    }
    // This value is not forwarded anywhere. buildTrain reads it each time it builds a train, so a
    // change applies from the next train onward.
    this.putInRailYard = putInRailYard;
    onChange();
  }

  private void updatePutInRailYard() {
  }

  @MireMexInternalCodegenAPI
  private static void applyPutInRailYard() {
  }

  /**
   * Rail yard in which new trains are placed when {@link #putInRailYard} is set.
   * In order to <b>change</b> or <b>assign</b> the rail yard to this block,
   * use <code>set_railYard(RailYard railYard)</code> function.
   *
   * @dictionary
   */
  public RailYard railYard;

  /**
   * Default value for {@link #railYard}
   */
  @MireMexInternalCodegenAPI
  public RailYard _railYard_DefaultValue_xjal() {
    return null;
  }

  /**
   * Sets the rail yard in which new trains are placed.
   */
  public void set_railYard(RailYard railYard) {
    if (railYard == this.railYard) {
      return;
    }
    // Read at each buildTrain call, so the next train goes into the new yard.
    this.railYard = railYard;
    onChange();
  }

  private void updateRailYard() {
  }

  @MireMexInternalCodegenAPI
  private static void applyRailYard() {
  }

  /**
   * Polyline track where this block should put new train
   *
   *
   * @dictionary
   */
  public ShapePolyLine track() {
    return null;
  }

  /**
   * Function that defines the initial position of the new train in the <code>track</code>
   *
   * @param trackLength length of the track
   *
   * @dictionary
   */
  public double offset(final double trackLength) {
    // The default puts the train 10 units before the end of the track. Example: a track 200 long
    // gives 190.
    return trackLength - 10.0;
  }

  /**
   * Orientation of the new cars on the track. When true, each next car is placed
   * towards the start of the track, otherwise towards its end.
   *
   *
   * @dictionary
   */
  public boolean orientation;

  /**
   * Default value for {@link #orientation}
   */
  @MireMexInternalCodegenAPI
  public boolean _orientation_DefaultValue_xjal() {
    return true;
  }

  /**
   * Sets the orientation of the new cars.
   */
  public void set_orientation(boolean orientation) {
    if (orientation == this.orientation) {
      return;
    }
    // Read at each buildTrain call, so it affects only trains built later.
    this.orientation = orientation;
    onChange();
  }

  private void updateOrientation() {
  }

  @MireMexInternalCodegenAPI
  private static void applyOrientation() {
  }

  /**
   * Parameter that allows to define a unique train speed
   *
   *
   * @dictionary
   */
  public double cruiseSpeed(final T train) {
    return 20.0;
  }

  /**
   * Parameter that allows to define a unique train acceleration
   *
   *
   * @dictionary
   */
  public double acceleration(final T train) {
    return 1.0;
  }

  /**
   * Parameter that allows to define a unique train deceleration
   *
   *
   * @dictionary
   */
  public double deceleration(final T train) {
    return 2.0;
  }

  /**
   * Function called when a new train leaves the block
   *
   * @param train     train that leaves the block
   *
   * @dictionary
   */
  public void onExit(final T train) {}

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    // These are plain field assignments, with no forwarding to the source and no onChange. The
    // source gets these values later, at doCreate, through copySettingsTo.
    arrivalType = _arrivalType_DefaultValue_xjal();
    arrivalSchedule = _arrivalSchedule_DefaultValue_xjal();
    limitArrivals = _limitArrivals_DefaultValue_xjal();
    maxArrivals = _maxArrivals_DefaultValue_xjal();
    putInRailYard = _putInRailYard_DefaultValue_xjal();
    railYard = _railYard_DefaultValue_xjal();
    orientation = _orientation_DefaultValue_xjal();
  }

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @Override
  public boolean setParameter(String parameterName, Object value, boolean post) {
    switch (parameterName) {
      case "arrivalType":
        // When post is true the value goes through the setter, which forwards it to the source and
        // calls onChange. Otherwise only the field is assigned. Number is accepted for the int
        // parameters, so any numeric box is narrowed by intValue().
        if (post) {
          set_arrivalType(((Number) value).intValue());
        } else {
          arrivalType = (((Number) value).intValue());
        }
        return true;
      case "arrivalSchedule":
        if (post) {
          set_arrivalSchedule((Schedule<Integer>) value);
        } else {
          arrivalSchedule = ((Schedule<Integer>) value);
        }
        return true;
      case "limitArrivals":
        if (post) {
          set_limitArrivals(((boolean) value));
        } else {
          // Unboxing needs a Boolean. A null value throws NullPointerException, and a value of
          // another type throws ClassCastException.
          limitArrivals = ((boolean) value);
        }
        return true;
      case "maxArrivals":
        if (post) {
          set_maxArrivals(((Number) value).intValue());
        } else {
          maxArrivals = (((Number) value).intValue());
        }
        return true;
      case "putInRailYard":
        if (post) {
          set_putInRailYard(((boolean) value));
        } else {
          putInRailYard = ((boolean) value);
        }
        return true;
      case "railYard":
        if (post) {
          set_railYard((RailYard) value);
        } else {
          railYard = ((RailYard) value);
        }
        return true;
      case "orientation":
        if (post) {
          set_orientation(((boolean) value));
        } else {
          orientation = ((boolean) value);
        }
        return true;
      default:
        return super.setParameter(parameterName, value, post);
    }
  }

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @Override
  public <TT> TT getParameter(String parameterName) {
    switch (parameterName) {
      case "arrivalType":
        return (TT) ((Integer) arrivalType);
      case "arrivalSchedule":
        return (TT) ((Schedule<Integer>) arrivalSchedule);
      case "limitArrivals":
        return (TT) ((Boolean) limitArrivals);
      case "maxArrivals":
        return (TT) ((Integer) maxArrivals);
      case "putInRailYard":
        return (TT) ((Boolean) putInRailYard);
      case "railYard":
        return (TT) ((RailYard) railYard);
      case "orientation":
        return (TT) ((Boolean) orientation);
      default:
        return super.getParameter(parameterName);
    }
  }

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @Override
  public String[] getParameterNames() {
    String[] params;
    // The names are built once and kept in a static field shared by all instances. The superclass
    // names come first, then the names of this block.
    if ((params = parameterNames) == null) {
      List<String> allParams = new ArrayList<>(Arrays.asList(super.getParameterNames()));
      allParams.add("arrivalType");
      allParams.add("arrivalSchedule");
      allParams.add("limitArrivals");
      allParams.add("maxArrivals");
      allParams.add("putInRailYard");
      allParams.add("railYard");
      allParams.add("orientation");
      parameterNames = params = allParams.toArray(new String[allParams.size()]);
    }
    return params;
  }

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  @Override
  public Map<String, IElementDescriptor> getElementDesciptors() {
    if (elementDescriptors == null) {
      // Cached in a static field, so it is built once for the class and not once per instance.
      elementDescriptors = createElementDescriptors(super.getElementDesciptors(), TrainSource.class);
    }
    return elementDescriptors;
  }

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @Override
  public String getNameOf(Agent agent) {
    // The embedded source is the only agent this block names itself. Everything else goes to the
    // superclass.
    if (agent == source) {
      return "source";
    }
    return super.getNameOf(agent);
  }

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
    return super.getAnimationSettingsOf(agent);
  }

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @Override
  public String getNameOf(AgentList<?> agents) {
    return super.getNameOf(agents);
  }

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agents) {
    return super.getAnimationSettingsOf(agents);
  }

  /**
   * Creates new instance of internal Source block.
   *
   * @return non-null instance of internal Source block
   */
  private Source<T> newSourceAgent() {
    // The internal Source is a subclass that forwards its timing, entity creation and exit
    // callbacks to this block. It has no population and never logs to the database.
    return new Source(getEngine(), this, null) {

      @Override
      public final double interarrivalTime() {
        return TrainSource.this.interarrivalTime();
      }

      @Override
      public final Entity newEntity() {
        return TrainSource.this.newTrainEntity();
      }

      private void exitTrain(T train) {
        TrainSource.this.onTrainExit(train);
      }

      /**
       *
       * <b>For internal use only</b>
       *
       * @exclude
       */
      @MireMexInternalCodegenAPI
      @Override
      public final boolean isLoggingToDB(LoggingType forType) {
        return false;
      }

      /**
       * @exclude
       */
      public final void onExit(Entity entity) {
        // The cast assumes that every entity leaving the internal source came from newEntity,
        // which returns the result of buildTrain.
        exitTrain((T) entity);
      }

      //<editor-fold desc="Agent skeleton: Internal">
      /**
       *
       * <b>For internal use only</b>
       *
       * @exclude
       */
      @MireMexInternalCodegenAPI
      private static final long serialVersionUID = 3038385533483398468L;

      //</editor-fold>
    };
  }

  private void setupSource(Source<T> source_) {
    copySettingsTo(source_);
  }

  @MireMexInternalCodegenAPI
  private void prepareSource(Source<T> source_) {
    createSource(source_);
  }


  /**
   * Only arrivalType, arrivalSchedule, limitArrivals and maxArrivals come from this block. Every
   * other Source setting is reset to Source's own default, so settings changed directly on source
   * are overwritten here.
   */
  private void copySettingsTo(Source<T> destination) {
    destination.arrivalType = arrivalType;
    destination.rate = destination._rate_DefaultValue_xjal();
    destination.rateSchedule = destination._rateSchedule_DefaultValue_xjal();
    destination.rateTable = destination._rateTable_DefaultValue_xjal();
    destination.arrivalSchedule = arrivalSchedule;
    destination.arrivalTable = destination._arrivalTable_DefaultValue_xjal();
    destination.modifyRate = destination._modifyRate_DefaultValue_xjal();
    destination.limitArrivals = limitArrivals;
    destination.maxArrivals = maxArrivals;
    destination.uniqueShape = destination._uniqueShape_DefaultValue_xjal();
    destination.enableRotation = destination._enableRotation_DefaultValue_xjal();
    destination.enableVerticalRotation = destination._enableVerticalRotation_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private static void createSource(Source source) {
    source.create();
  }

  /**
   * This function wraps userland function
   *
   * @return interarrival time in simulation ticks
   */
  final double interarrivalTime() {
    // interarrivalTimeMinutes is given in minutes and the internal source expects model time.
    // Example: with a time unit of seconds, minute() is 60, so the default of 10 becomes 600.
    return interarrivalTimeMinutes() * minute();
  }

  /**
   * Creates a new entity by building underlying entity container
   *
   * @return created entity
   */
  final Entity newTrainEntity() {
    return buildTrain();
  }

  /**
   * Block generates new entities. This function is called when new entity
   * is leaving the block.
   *
   * @param train new train
   */
  private void onTrainExit(T train) {
    onExit(train);
  }

  @Override
  public String toString() {
    String add;
    add = getFullName() + ": TrainSource" + "\n";

    //print arrival type
    add += "Arrival type: ";
    // Only codes 1, 4, 5 and 6 have labels. Any other value leaves "Arrival type: " with nothing
    // after it.
    switch (arrivalType) {
      case 1:
        add += "Interarrival time" + "\n";
        break;
      case 4:
        add += "Manual" + "\n";
        break;
      case 5:
        add += "Rate schedule" + "\n";
        break;
      case 6:
        add += "Arrival schedule" + "\n";
        break;
      default:
        break;
    }

    // The limit is printed only when it is on, because maxArrivals alone says nothing about
    // whether it applies.
    if (limitArrivals) {
      //print max arrivals
      add += "Maximum number of arrivals" + ": " + format(maxArrivals) + "\n";
    }

    //print output count
    add += "Trains arrived" + ": " + format(count());

    return add;

  }

  /**
   * Creates a new entity immediately.
   */
  public void inject() {
    // Asks the internal source for exactly one arrival right now.
    source.inject(1);
  }

  /**
   * Returns the number of entities that have arrived to this block since simulation start.
   *
   * @return total number of arrivals
   */
  public int count() {
    return source.out.count();
  }

  /**
   * Creates a new train. Prepares all the cars according to the parameter settings.
   */
  private T buildTrain() {
    // Builds one train per call, in this order: check the car count and the yard, create the train
    // and the cars, then apply the speed settings. The source calls it through newEntity each time
    // it needs a new entity.
    int ncars = numberOfCars();

    // numberOfCars is read once per train, so it may return a different count for each new train.
    if (ncars <= 0) {
      error("There must be at least one car in the train");
    }

    Track trk = null;
    double startOffset = 0;
    // Each check guards the step that follows it. getTrack needs the polyline, and offset needs
    // the track. trk and startOffset keep null and 0 when the yard is not used.
    if (putInRailYard) {
      RailYard ry = railYard;
      if (ry == null) {
        error("The rail yard is not specified");
      }
      ShapePolyLine pl = track();
      if (pl == null) {
        error("You must specify the track where the new train should be placed");
      }
      trk = ry.getTrack(pl);
      if (trk == null) {
        error("There is no such track in the rail yard: " + pl.getName());
      }
      // The user offset function receives the track length. With the default (length minus 10), a
      // 500 long track gives 490.
      startOffset = offset(trk.getLength());
    }

    Train train = newTrain();
    Shape[] animations = carAnimations();
    double[] lengths = carLengths();

    // cruiseSpeed is evaluated once, before any car is added, so it sees a train with no cars. The
    // same value becomes every car's velocity and the train's cruise speed.
    double speed = cruiseSpeed((T) train);

    double offset = startOffset;

    for (int i = 0; i < ncars; i++) {
      RailCar car = newRailCar(i);

      // set car length
      if (lengths != null && lengths.length > 0) {
        // A null or empty array leaves each car with its own length. A shorter array repeats its
        // last entry. Example: {12, 15} with 4 cars gives 12, 15, 15, 15.
        car.setLength(i < lengths.length ? lengths[i] : lengths[lengths.length - 1]);
      }

      // call customization function
      carSetup((RC) car, i, (T) train);

      // logically/physically couple
      if (putInRailYard) {
        railYard.addCar(car, trk, offset, orientation);
        // Each car is placed at the current offset, and the next car starts one car length further
        // along. With orientation true the offset goes down, towards the start of the track.
        // Example: start 490 and lengths 12 and 15 give cars at 490, 478 and 463. The length is
        // read after carSetup, so a length changed there is what gets used.
        offset += orientation ? -car.getLength() : car.getLength();

        if (i > 0) {
          // The first car has no predecessor, so coupling starts at the second car. It runs after
          // addCar, so the car is already on the track when it is coupled.
          car.coupleAt(true);
        }
      } else if (i > 0) {
        // Without a rail yard the car is coupled only logically, to train.getLast(). This must run
        // before addLastCar below, so that getLast() still returns the previous car and not this
        // one.
        car.coupleLogically(true, train.getLast(), false);
      }

      // set parameters
      car.setVelocity(speed);

      if (animations != null && animations.length > 0) {
        // Same fallback rule as for lengths. With null or an empty array, setShape is never
        // called.
        car.setShape(i < animations.length ? animations[i] : animations[animations.length - 1]);
      }

      // add car to the train
      train.addLastCar(car);
    }

    // set speed parameters
    train.setCruiseSpeed(speed);
    // acceleration and deceleration are evaluated after the loop, so unlike cruiseSpeed they see
    // the train with all of its cars.
    train.setAcceleration(acceleration((T) train));
    train.setDeceleration(deceleration((T) train));

    return (T) train;
  }

  //<editor-fold desc="### Presentation ----------------------------------------------">
  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    return false;
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  @Override
  public boolean isEmbeddedAgentPresentationVisible(Agent element) {
    return super.isEmbeddedAgentPresentationVisible(element);
  }

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static double[] polyDxValues() {
    // X offsets of the three polyline points. Paired with polyDy they give (0,0), (0,10) and
    // (6,5).
    return new double[] {0, 0, 6};
  }

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static double[] polyDyValues() {
    return new double[] {0, 10, 5};
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  @Override
  public boolean onShapeClick(int shapeIndex, int location, double x, double y) {
    switch (shapeIndex) {
      case clickAreaShape:
        return true;
      default:
        return super.onShapeClick(shapeIndex, location, x, y);
    }
  }

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  @Override
  public int[] getShapeGroupContent(int index) {
    switch (index) {
      case rootShapeGroup:
        return allShapeIndices;
      case presentationGroup: // empty group
        return emptyShapeGroup;
      default:
        return super.getShapeGroupContent(index);
    }
  }

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  @Override
  public String getNameOfShape(int index) {
    switch (index) {
      case ovalShape:
        return "oval";
      case textOutCountShape:
        return "textOutCount";
      case polyShape:
        return "poly";
      case clickAreaShape:
        return "clickSensitiveArea";
      case cannotExitShape:
        return "cannotExitIndicator";
      case line4Shape:
        return "line4";
      case line5Shape:
        return "line5";
      case line7Shape:
        return "line7";
      case line8Shape:
        return "line8";
      case line10Shape:
        return "line10";
      default:
        return super.getNameOfShape(index);
    }
  }

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  @Override
  public ShapeType getShapeType(int index) {
    switch (index) {
      case rootShapeGroup:
        return SHAPE_GROUP;
      case presentationGroup: // empty group
        return SHAPE_GROUP;
      case ovalShape:
        return SHAPE_OVAL;
      case textOutCountShape:
        return SHAPE_TEXT;
      case polyShape:
        return SHAPE_POLYLINE;
      case clickAreaShape:
        return SHAPE_ROUNDED_RECTANGLE;
      case cannotExitShape:
        return SHAPE_OVAL;
      case line4Shape:
        return SHAPE_LINE;
      case line5Shape:
        return SHAPE_LINE;
      case line7Shape:
        return SHAPE_LINE;
      case line8Shape:
        return SHAPE_LINE;
      case line10Shape:
        return SHAPE_LINE;
      default:
        return super.getShapeType(index);
    }
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  @Override
  public boolean isShapeVisible(int index) {
    switch (index) {
      case cannotExitShape:
        // The red indicator is shown only while the exit port reports a time violation.
        return source.out.timeViolation();
      default:
        return super.isShapeVisible(index);
    }
  }

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  @Override
  public double getShapeX(int index, int i) {
    switch (index) {
      case ovalShape:
        return 75.0;
      case textOutCountShape:
        return 63.0;
      case polyShape:
        return 73.0;
      case clickAreaShape:
        return 65.0;
      case cannotExitShape:
        return 100.0;
      case line4Shape:
        return 86.0;
      case line5Shape:
        return 86.0;
      case line7Shape:
        return 87.0;
      case line8Shape:
        return 90.0;
      case line10Shape:
        return 93.0;
      default:
        return super.getShapeX(index, i);
    }
  }

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  @Override
  public double getShapeY(int index, int i) {
    switch (index) {
      case ovalShape:
        return 50.0;
      case textOutCountShape:
        return 46.0;
      case polyShape:
        return 45.0;
      case clickAreaShape:
        return 40.0;
      case cannotExitShape:
        return 50.0;
      case line4Shape:
        return 48.0;
      case line5Shape:
        return 52.0;
      case line7Shape:
        return 47.0;
      case line8Shape:
        return 47.0;
      case line10Shape:
        return 47.0;
      default:
        return super.getShapeY(index, i);
    }
  }

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  @Override
  public Color getShapeLineColor(int index, int i) {
    switch (index) {
      case ovalShape:
        return UtilitiesColor.maroon;
      case polyShape:
        return null;
      case clickAreaShape:
        return null;
      case cannotExitShape:
        return UtilitiesColor.red;
      case line4Shape:
        return UtilitiesColor.maroon;
      case line5Shape:
        return UtilitiesColor.maroon;
      case line7Shape:
        return UtilitiesColor.maroon;
      case line8Shape:
        return UtilitiesColor.maroon;
      case line10Shape:
        return UtilitiesColor.maroon;
      default:
        return super.getShapeLineColor(index, i);
    }
  }

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  @Override
  public Color getShapeFillColor(int index, int i) {
    switch (index) {
      case ovalShape:
        // The oval turns gold while the source's arrival is active and is white otherwise.
        if (source.arrival.isActive()) {
          return UtilitiesColor.gold;
        }
        return UtilitiesColor.white;
      case textOutCountShape:
        return UtilitiesColor.royalBlue;
      case polyShape:
        return UtilitiesColor.maroon;
      default:
        return super.getShapeFillColor(index, i);
    }
  }

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  @Override
  public LineStyle getShapeLineStyle(int index, int i) {
    switch (index) {
      case ovalShape:
        return LINE_STYLE_SOLID;
      case polyShape:
        return LINE_STYLE_SOLID;
      case clickAreaShape:
        return LINE_STYLE_SOLID;
      case cannotExitShape:
        return LINE_STYLE_SOLID;
      case line4Shape:
        return LINE_STYLE_SOLID;
      case line5Shape:
        return LINE_STYLE_SOLID;
      case line7Shape:
        return LINE_STYLE_SOLID;
      case line8Shape:
        return LINE_STYLE_SOLID;
      case line10Shape:
        return LINE_STYLE_SOLID;
      default:
        return super.getShapeLineStyle(index, i);
    }
  }

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  @Override
  public double getShapeLineWidth(int index, int i) {
    switch (index) {
      case cannotExitShape:
        return 3.0;
      default:
        return super.getShapeLineWidth(index, i);
    }
  }

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  @Override
  public double getShapeLineDx(int index, int i) {
    switch (index) {
      case line4Shape:
        return 8.0;
      case line5Shape:
        return 8.0;
      case line7Shape:
        return 0.0;
      case line8Shape:
        return 0.0;
      case line10Shape:
        return 0.0;
      default:
        return super.getShapeLineDx(index, i);
    }
  }

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  @Override
  public double getShapeLineDy(int index, int i) {
    switch (index) {
      case line4Shape:
        return 0.0;
      case line5Shape:
        return 0.0;
      case line7Shape:
        return 6.0;
      case line8Shape:
        return 6.0;
      case line10Shape:
        return 6.0;
      default:
        return super.getShapeLineDy(index, i);
    }
  }

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  @Override
  public double getShapeWidth(int index, int i) {
    switch (index) {
      case ovalShape:
        return 20.0;
      case clickAreaShape:
        return 30.0;
      case cannotExitShape:
        return 20.0;
      default:
        return super.getShapeWidth(index, i);
    }
  }

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  @Override
  public double getShapeHeight(int index, int i) {
    switch (index) {
      case ovalShape:
        return 20.0;
      case clickAreaShape:
        return 20.0;
      case cannotExitShape:
        return 20.0;
      default:
        return super.getShapeHeight(index, i);
    }
  }

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  @Override
  public double getShapeRadiusX(int index, int i) {
    switch (index) {
      case ovalShape:
        return 10.0;
      case clickAreaShape:
        return 5.0;
      case cannotExitShape:
        return 10.0;
      default:
        return super.getShapeRadiusX(index, i);
    }
  }

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  @Override
  public double getShapeRadiusY(int index, int i) {
    switch (index) {
      case ovalShape:
        // The radius mirrors X so the shape stays a circle. For both ovals that gives 10 by 10.
        return getShapeRadiusX(index, i);
      case clickAreaShape:
        return 5.0;
      case cannotExitShape:
        return getShapeRadiusX(index, i);
      default:
        return super.getShapeRadiusY(index, i);
    }
  }

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  @Override
  public int getShapeNPoints(int index, int i) {
    switch (index) {
      case polyShape:
        // This count must equal the length of polyDx and polyDy, which both hold three values.
        return 3;
      default:
        return super.getShapeNPoints(index, i);
    }
  }

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  @Override
  public double[] getShapePointsDx(int index, int i) {
    switch (index) {
      case polyShape:
        return polyDx;
      default:
        return super.getShapePointsDx(index, i);
    }
  }

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  @Override
  public double[] getShapePointsDy(int index, int i) {
    switch (index) {
      case polyShape:
        return polyDy;
      default:
        return super.getShapePointsDy(index, i);
    }
  }

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  @Override
  public Object getShapeText(int index, int i) {
    switch (index) {
      case textOutCountShape:
        return format(source.out.count());
      default:
        return super.getShapeText(index, i);
    }
  }

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  @Override
  public Font getShapeFont(int index, int i) {
    switch (index) {
      case textOutCountShape:
        return shapeFont;
      default:
        return super.getShapeFont(index, i);
    }
  }

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  @Override
  public TextAlignment getShapeTextAlignment(int index, int i) {
    switch (index) {
      case textOutCountShape:
        return ALIGNMENT_RIGHT;
      default:
        return super.getShapeTextAlignment(index, i);
    }
  }

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  @Override
  public Object getPersistentShape(int index) {
    switch (index) {
      case presentationGroup:
        return null;
      default:
        return super.getPersistentShape(index);
    }
  }

  @MireMexInternalCodegenAPI
  private void drawOutPort(Panel panel, Graphics2D g, boolean isMorph, boolean isFreezed) {
    // The port is skipped only when the drawing is both frozen and morphed.
    if (isFreezed && isMorph) {
      return;
    }
    drawPort(panel, g, 100, 50, -10, -20, null, out);
  }

  @MireMexInternalCodegenAPI
  private void drawParameters(Panel panel, Graphics2D g, boolean isMorph) {
    // Parameters that hold a field are drawn with their current value. Function parameters are
    // drawn with null and the 0x1000 flag.
    if (!isMorph) {
      drawParameter(panel, g, 350, 50, 10, 0, "arrivalType", arrivalType, 0);
    }
    if (!isMorph) {
      drawParameter(panel, g, 350, 100, 10, 0, "interarrivalTimeMinutes", null, 0x1000);
    }
    if (!isMorph) {
      drawParameter(panel, g, 350, 150, 10, 0, "arrivalSchedule", arrivalSchedule, 0);
    }
    if (!isMorph) {
      drawParameter(panel, g, 350, 200, 10, 0, "limitArrivals", limitArrivals, 0);
    }
    if (!isMorph) {
      drawParameter(panel, g, 350, 250, 10, 0, "maxArrivals", maxArrivals, 0);
    }
    if (!isMorph) {
      drawParameter(panel, g, 350, 300, 10, 0, "newTrain", null, 0x1000);
    }
    if (!isMorph) {
      drawParameter(panel, g, 350, 350, 10, 0, "numberOfCars", null, 0x1000);
    }
    if (!isMorph) {
      drawParameter(panel, g, 350, 400, 10, 0, "newRailCar", null, 0x1000);
    }
    if (!isMorph) {
      drawParameter(panel, g, 350, 450, 10, 0, "carAnimations", null, 0x1000);
    }
    if (!isMorph) {
      drawParameter(panel, g, 350, 500, 10, 0, "carLengths", null, 0x1000);
    }
    if (!isMorph) {
      drawParameter(panel, g, 350, 550, 10, 0, "carSetup", null, 0x1000);
    }
    if (!isMorph) {
      drawParameter(panel, g, 350, 600, 10, 0, "putInRailYard", putInRailYard, 0);
    }
    if (!isMorph) {
      drawParameter(panel, g, 350, 650, 10, 0, "railYard", railYard, 0);
    }
    if (!isMorph) {
      drawParameter(panel, g, 350, 700, 10, 0, "track", null, 0x1000);
    }
    if (!isMorph) {
      drawParameter(panel, g, 350, 750, 10, 0, "offset", null, 0x1000);
    }
    if (!isMorph) {
      drawParameter(panel, g, 350, 800, 10, 0, "orientation", orientation, 0);
    }
    if (!isMorph) {
      drawParameter(panel, g, 350, 850, 10, 0, "cruiseSpeed", null, 0x1000);
    }
    if (!isMorph) {
      drawParameter(panel, g, 350, 900, 10, 0, "acceleration", null, 0x1000);
    }
    if (!isMorph) {
      drawParameter(panel, g, 350, 950, 10, 0, "deceleration", null, 0x1000);
    }
    if (!isMorph) {
      drawParameter(panel, g, 350, 1000, 10, 0, "onExit", null, 0x1000);
    }
  }

  @MireMexInternalCodegenAPI
  private void drawFunctions(Panel panel, Graphics2D g, boolean isMorph) {
    if (!isMorph) {
      drawFunction(panel, g, 500, 50, 10, 0, "inject");
    }
    if (!isMorph) {
      drawFunction(panel, g, 500, 100, 10, 0, "count");
    }
  }

  /**
   * This method draws element's presentation for model containing this element, when
   * the model is not in edit mode (is running or stopped).
   *
   * @param panel      to draw on
   * @param g          2D graphics context
   * @param isMorph    is element morphed
   * @param isFreezed  is only freezed drawing required
   */
  @MireMexInternalCodegenAPI
  @Override
  public void drawModelElements(Panel panel, Graphics2D g, boolean isMorph, boolean isFreezed) {
    // The superclass always gets true for isFreezed. This block's own port uses the real isFreezed
    // flag.
    super.drawModelElements(panel, g, isMorph, true);
    drawOutPort(panel, g, isMorph, isFreezed);
    drawParameters(panel, g, isMorph);
    drawFunctions(panel, g, isMorph);
  }

  @MireMexInternalCodegenAPI
  private boolean inspectParameterAt(Panel panel, double x, double y, boolean isMorph) {
    // Only the parameters backed by a field can be inspected. The rows of function parameters are
    // drawn but do not respond to clicks.
    if (!isMorph && modelElementContains(x, y, 350.0, 50.0)) {
      panel.addInspect(350.0, 50.0, this, "arrivalType");
      return true;
    }
    if (!isMorph && modelElementContains(x, y, 350.0, 150.0)) {
      panel.addInspect(350.0, 150.0, this, "arrivalSchedule");
      return true;
    }
    if (!isMorph && modelElementContains(x, y, 350.0, 200.0)) {
      panel.addInspect(350.0, 200.0, this, "limitArrivals");
      return true;
    }
    if (!isMorph && modelElementContains(x, y, 350.0, 250.0)) {
      panel.addInspect(350.0, 250.0, this, "maxArrivals");
      return true;
    }
    if (!isMorph && modelElementContains(x, y, 350.0, 600.0)) {
      panel.addInspect(350.0, 600.0, this, "putInRailYard");
      return true;
    }
    if (!isMorph && modelElementContains(x, y, 350.0, 650.0)) {
      panel.addInspect(350.0, 650.0, this, "railYard");
      return true;
    }
    if (!isMorph && modelElementContains(x, y, 350.0, 800.0)) {
      panel.addInspect(350.0, 800.0, this, "orientation");
      return true;
    }
    return false;
  }

  @MireMexInternalCodegenAPI
  private boolean inspectPortAt(Panel panel, double x, double y, boolean isMorph, boolean isFreezed) {
    if (isFreezed && isMorph) {
      return false;
    }
    if (modelElementContains(x, y, 100.0, 50.0)) {
      panel.addInspect(100.0, 50.0, this, "out");
      return true;
    }
    return false;
  }

  /**
   * This method handles mouse click on the element. It is called when user clicks over the element
   * by mouse.
   *
   * @param panel        animation panel, where API of floating control is
   * @param x            animation panel x of click
   * @param y            animation panel y of click
   * @param clicksCount  number of clicks
   * @param isMorph      is element morphed
   * @param isFreezed    is only freezed interaction required
   * @return true if click was handled here and should stop further processing
   */
  @MireMexInternalCodegenAPI
  @Override
  public boolean onClickModelAt(Panel panel, double x, double y, int clicksCount, boolean isMorph, boolean isFreezed) {
    // Clicks are tried in this order: parameter rows, then the port, then the superclass. The
    // first one that handles the click stops the rest.
    if (inspectParameterAt(panel, x, y, isMorph)) {
      return true;
    }
    if (inspectPortAt(panel, x, y, isMorph, isFreezed)) {
      return true;
    }
    return super.onClickModelAt(panel, x, y, clicksCount, isMorph, true);
  }
  //</editor-fold>

  /**
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  @Override
  public String getNameOf(Port<?, ?> port) {
    if (port == out) {
      return "out";
    }
    return super.getNameOf(port);
  }

  //<editor-fold desc="### Lifecycle ----------------------------------------------">
  /**
   * Basic constructor.
   *
   * @param engine         reference to engine
   * @param owner          reference to entity
   * @param population     initial population
   */
  public TrainSource(Engine engine, Agent owner, AgentList<? extends TrainSource> population) {
    super(engine, owner, (AgentList) population);
    // Each block gets its own internal source as soon as it is constructed with an engine.
    initSourceAgent();
  }

  /**
   * Called by framework after internal link for this agent has changed.
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  @Override
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
  }

  /**
   * Instantiates embedded agents and containers.
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  @Override
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    // Creates a new internal source and replaces any that already exists. The parameterless
    // constructor creates none, so this call is where such a block first gets one.
    initSourceAgent();
  }

  @MireMexInternalCodegenAPI
  private void initSourceAgent() {
    source = newSourceAgent();
  }

  /**
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static void initSharedStructure() {
  }

  //</editor-fold>

  //<editor-fold desc="### Constructors ----------------------------------------------">
  /**
   * Default constructor.
   *
   * @dictionary
   */
  public TrainSource() {
    super();
  }

  /**
   * Constructor to specify PLE parameters.
   *
   * @param arrivalType
   * @param arrivalSchedule
   * @param limitArrivals
   * @param maxArrivals
   * @param putInRailYard
   * @param railYard
   * @param orientation
   */
  public TrainSource(final int arrivalType, final Schedule<Integer> arrivalSchedule, final boolean limitArrivals, final int maxArrivals, final boolean putInRailYard, final RailYard railYard, final boolean orientation) {
    // Marks the parameters as given, so the values assigned below are not replaced by the
    // defaults.
    markParametersAreSet();
    this.arrivalType = arrivalType;
    this.arrivalSchedule = arrivalSchedule;
    this.limitArrivals = limitArrivals;
    this.maxArrivals = maxArrivals;
    this.putInRailYard = putInRailYard;
    this.railYard = railYard;
    this.orientation = orientation;
  }
  //</editor-fold>

  /**
   * <b>For internal use only</b>
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static void initSharedCache() {
  }

  /**
   * Initializes embedded objects and connects links between them.
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  @Override
  public void doCreate() {
    super.doCreate();
    // The settings have to be copied before create, so the internal source is created with this
    // block's values and not its own defaults.
    setupSource(source);
    prepareSource(source);
    // After this, out forwards to the internal source's exit. count() and the counter text read
    // source.out for the same reason.
    out.map((Port) source.out);
    setupInitialConditions_xjal(TrainSource.class);
  }

  /**
   * Sets up extensions properties.
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension ext) {
    if (ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
      final double defaultSpeed = 10.0;

      // Converts the default speed using the model scale. Example: at 10 pixels per meter, 10 / 10
      // / 60 gives about 0.0167, which is passed in meters per second.
      double speed = defaultSpeed / getScale().pixelsPerUnit(METER) / 60.0;

      ((ExtAgentWithSpatialMetrics) ext).setSpeed(speed, MPS);

    }
  }


  /**
   * Called by framework when simulation starts.
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  @Override
  public void doStart() {
    super.doStart();
    // The internal source starts only after this block has started, so arrivals begin after the
    // rest of the start-up.
    source.start();
  }

  /**
   * Destroys the exit port and the internal source.
   * <b>For internal use only</b>
   * @exclude
   */
  @MireMexInternalCodegenAPI
  @Override
  public void onDestroy() {
    // The port is destroyed first, then the internal source, then this block.
    out.onDestroy();
    source.onDestroy();
    super.onDestroy();
  }

  //<editor-fold desc="### Data fields, starting with auto ----------------------------------------------">
  /**
   * Exposed agent: internal source of entities
   */
  public Source<T> source;

  /** Cached parameter names */
  @MireMexInternalCodegenAPI
  private static String[] parameterNames;

  /** Cached element descriptors */
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = null;

  @MireMexInternalCodegenAPI
  private static short sharedInitState = 0;

  /** Font of the arrivals counter text */
  @MireMexInternalCodegenAPI
  private static Font shapeFont = new Font("SansSerif", 0, 8);

  // shape indices of the block icon
  private static final int ovalShape = 1;
  private static final int textOutCountShape = 2;
  private static final int polyShape = 3;
  private static final int clickAreaShape = 4;
  private static final int cannotExitShape = 5;
  private static final int line4Shape = 6;
  private static final int line5Shape = 7;
  private static final int line7Shape = 8;
  private static final int line8Shape = 9;
  private static final int line10Shape = 10;

  /**
   * One past the highest shape constant. Adding a shape means updating this value, the constants
   * and allShapeIndices together.
   */
  @MireMexInternalCodegenAPI
  private static int nextShapeIndex = 11;

  @MireMexInternalCodegenAPI
  private static int[] emptyShapeGroup = new int[0];

  /**
   * The presentation group is index 0 and is always empty. The root group is -1.
   */
  private static final int presentationGroup = 0;

  /**
   * Must list exactly the shape constants 1 to 10, since the root group draws these indices.
   */
  @MireMexInternalCodegenAPI
  private static int[] allShapeIndices = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

  private static final int rootShapeGroup = -1;

  @MireMexInternalCodegenAPI
  private static double[] polyDx = polyDxValues();

  @MireMexInternalCodegenAPI
  private static double[] polyDy = polyDyValues();

  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = 3038385529388445781L;

  //</editor-fold>

  /**
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
  }

  /**
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static void initSharedDefaults() {
  }

  /**
   * Returns list of embedded objects.
   *
   * <b>For internal use only</b>
   *
   * @exclude
   */
  @Override
  public List<Object> getEmbeddedObjects() {
    List<Object> objects;
    // The superclass may return null, so a new list is created in that case. The internal source
    // is always appended last.
    if ((objects = super.getEmbeddedObjects()) == null) {
      objects = new LinkedList<>();
    }

    objects.add(this.source);

    return objects;
  }

  /**
   * Returns agent list that contains this agent.
   * @return parent agent list
   */
  @Override
  public AgentList<? extends TrainSource> getPopulation() {
    AgentList<? extends TrainSource> p = super.getPopulation();
    return p;
  }

  /**
   * Returns agents which are inside the given range around this agent.
   * @return collection with agents inside given radius
   */
  @Override
  public List<? extends TrainSource> agentsInRange(double rangeInUnits) {
    List<? extends TrainSource> agents = super.agentsInRange(rangeInUnits);
    return agents;
  }

}
