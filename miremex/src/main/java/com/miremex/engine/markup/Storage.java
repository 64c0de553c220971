package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Pair;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Presentable;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.UtilitiesRandom;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.markup.rack_system.IRackSystemDescriptorFactory;
import com.miremex.engine.markup.rack_system.IStorageDescriptor;
import com.miremex.engine.markup.rack_system.IStorageSystem;
import com.miremex.engine.presentation.SVGElement;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.presentation.ShapeCanvas;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.function.Consumer;

/**
 * <p>
 * The class representing storage that has storage racks with certain number
 * of shelves.
 * </p>
 */
public class Storage extends AbstractLevelMarkup implements AbstractPositionalMarkup, HasBoundingRectangle, RackUnitAggregator {

  /**
   * Generated serial version UID.
   */
  private static final long serialVersionUID = 3829618540494774542L;

//--- instance variables -------------------------------------------------------------------------------------------------------------------------------------
  private RackType                   rackType                   = RackType.RACK_TYPE_SELECTIVE;
  private RackPlacement              rackPlacement              = RackPlacement.RACK_PLACEMENT_BACK_TO_BACK;
  private int                        numberOfRacks              = 4;
  private int                        numberOfBays               = 5;
  private int                        numberOfCellsPerSlot       = 1;
  /** see {@link #setNumberOfShelves(int)}. */
  private int                        numberOfShelves            = 1;
  private LengthValue                rackLength                 = new LengthValue(10.0, LengthUnits.METER);
  private LengthValue                storageWidth               = new LengthValue(30.0, LengthUnits.METER);
  private LengthValue                rackDepth                  = new LengthValue(5.0, LengthUnits.METER);
  private LengthValue                aisleWidth                 = new LengthValue(3.0, LengthUnits.METER);
  private LengthValue                cellWidth                  = new LengthValue(1.0, LengthUnits.METER);
  private LengthValue                rightPassage               = new LengthValue(0.0, LengthUnits.METER);
  private LengthValue                leftPassage                = new LengthValue(3.0, LengthUnits.METER);
  private LengthValue                frontPassage               = new LengthValue(0.0, LengthUnits.METER);
  private LengthValue                topPassage                 = new LengthValue(0.0, LengthUnits.METER);
  private LengthValue shelfHeight                               = new LengthValue(1.0, LengthUnits.METER);
  private double                     originX;
  private double                     originY;
  private double                     originZ;
  private double                     rotation;
  private double                     shelvesTiltAngle;
  private boolean                    obstacle                   = true;
  private boolean                    loadingDirectionReversed;
  private boolean                    placeSingleRacksAtSides    = false;
  private RackOddSingleRackSide      placeOddSingleRack         = RackOddSingleRackSide.RACK_ODD_RIGHT;
  private Color                      shelvesColor               = UtilitiesColor.lavender;
  private Color                      frameColor                 = UtilitiesColor.dodgerBlue;
  private boolean                    leftRightAccessible        = true;
  private int                        baysBetweenLegs            = 2;
  private boolean                    simplifiedAgentAnimation   = true;
  private RackUnitAggregator         storageSystem              = null;
  /**
   * Transient, so callbacks are not muted after deserialization.
   */
  private transient boolean          callbacksMuted             = false;

//--- serializable instance variables --------------------------------------------------------------------------------------------------------------------
  private IStorageDescriptor           libraryDescriptor;
  //colored storage cells
  private ShapeCanvas                    colorMapCanvas;
  private HashMap<Integer, Color>        appliedCellColors;
  private HashMap<Integer, Color>        pendingCellColors;

  //--- string literals
  private static final String        backToBackConfigName   = "RACK_CONFIGURATION_BACK_TO_BACK";
  private static final String        singleBayConfigName    = "RACK_CONFIGURATION_SINGLE_BAY";
  private static final String        mixedConfigName        = "RACK_CONFIGURATION_MIXED";
  
  /**
   * Internal key = slot index, value = pair(relative_shift, stage_number). Information about slot shifts, used as applied shifts from the
   * previous animation step, and as base shifts for the current step.
   * 
   * @see #updateDynamicProperties()
   */
  private Map<Integer, Pair<Double, Integer>> slotShifts = new HashMap<>();
  
  public Storage() {  
    // The descriptor is linked back to this markup right after creation.
    this.libraryDescriptor = IRackSystemDescriptorFactory.create(IStorageDescriptor.class);
    this.libraryDescriptor.setMarkup(this);
  }
  
  /** @exclude */
  @MireMexInternalCodegenAPI
  public Storage(Agent ma, ShapeDrawMode drawMode, boolean visible, boolean obstacle, IStorageDescriptor libraryDescriptor, 
                 double x, double y, double z,
                 RackType rackType, boolean loadingDirectionReversed, RackPlacement rackPlacement,
                 int numberOfRacks, int numberOfBays, int numberOfCellsPerSlot, 
                 double rightPassage, double leftPassage, 
                 double rackLength, double storageWidth,
                 double aisleWidth, double cellDepth, double cellWidth,
                 double rotation,
                 double shelvesTiltAngle,
                 boolean	placeSingleRacksAtSides,
                 RackOddSingleRackSide placeOddSingleRack,
                 Color shelvesColor, Color frameColor,
                 boolean	leftRightAccessible,
                 int		baysBetweenLegs,
                 boolean simplifiedAgentAnimation,
                 int numberOfShelves, double shelfHeight) {
    
    super(ma, drawMode, visible);
    
    this.obstacle = obstacle;
    
    // A null descriptor is replaced with a fresh one. In either case the descriptor is linked back
    // to this markup before being stored.
    if (libraryDescriptor == null)
      libraryDescriptor = IRackSystemDescriptorFactory.create(IStorageDescriptor.class);
    
    libraryDescriptor.setMarkup(this);
    this.libraryDescriptor = libraryDescriptor;
    
    this.originX = x;
    this.originY = y;
    this.originZ = z;
    this.rackType = rackType;
    this.rackPlacement = rackPlacement;
    this.numberOfBays = numberOfBays;
    this.numberOfRacks = numberOfRacks;
    this.numberOfCellsPerSlot = numberOfCellsPerSlot;
    this.numberOfShelves = numberOfShelves;
    this.leftPassage.setValue(leftPassage);
    this.rightPassage.setValue(rightPassage);
    // Front and top passages are always zero here; they are the only passages not taken from
    // parameters. The cellDepth argument sets the depth of a whole slot.
    this.frontPassage.setValue(0.0);
    this.topPassage.setValue(0.0);
    this.rackLength.setValue(rackLength);
    this.storageWidth.setValue(storageWidth);
    this.aisleWidth.setValue(aisleWidth);
    this.rackDepth.setValue(cellDepth);
    this.cellWidth.setValue(cellWidth);
    this.shelfHeight.setValue(shelfHeight);
    this.rotation = rotation;
    this.shelvesTiltAngle = shelvesTiltAngle;
    this.shelvesColor = shelvesColor;
    this.frameColor = frameColor;
    // Odd rack counts always force single racks at the sides, whatever was passed. This reads
    // numberOfRacks, so it has to stay after that field is assigned.
    this.placeSingleRacksAtSides = placeSingleRacksAtSides || (this.numberOfRacks % 2 == 1);
    this.placeOddSingleRack = placeOddSingleRack;
    this.leftRightAccessible = leftRightAccessible;
    this.baysBetweenLegs = baysBetweenLegs;
    this.simplifiedAgentAnimation = simplifiedAgentAnimation;
    this.loadingDirectionReversed = loadingDirectionReversed;
  }
  
  /**
   * Installation of the aisles geometry (RectangularNode's with pixel sizes 
   * and corresponding rotation).
   */
  @MireMexInternalAPI
  public List<RectangularNode<Agent>> createAislesGeometry() {
    
    int nAisles = getNumberOfAisles();
    // With no aisles an empty immutable list is returned.
    if (nAisles == 0)
      return List.of();
    
    double cellDepth  = rackDepth.getValue(this);
    double rackLength = this.rackLength.getValue(this);
    double aisleWidth = this.aisleWidth.getValue(this);
    
    double X = originX;
    // Consecutive aisles are spaced one rack depth plus one aisle apart for stand-alone racks, and
    // two rack depths plus one aisle for back-to-back pairs. With defaults that is 5 + 3 + 5 = 13.
    // Each node is this spacing wide and rackLength long.
    double delta = cellDepth + aisleWidth;
    
    switch (getRackPlacement()) {
    
    case RACK_PLACEMENT_BACK_TO_BACK:
      delta += cellDepth;
      // For back-to-back racks the first aisle is shifted by one rack depth unless the single unit
      // comes first.
      if (!isSingleUnitFirst())
        X += cellDepth;
      break;
      
    case RACK_PLACEMENT_STAND_ALONE:
      // For stand-alone racks the first aisle is shifted by one rack depth unless the loading
      // direction is reversed.
      if (!loadingDirectionReversed)
        X += cellDepth;
      break;
      
    }
    
    Point[] points = new Point[nAisles];
    
    for (int i = 0; i < nAisles; i++) {
      points[i] = new Point(X, originY);
      X += delta;
    }
    
    ExceptionFactory.rotatePoints(originX, originY, points, rotation);
    
    List<RectangularNode<Agent>> aisles = new ArrayList<>();
    
    for (Point p : points) {
      RectangularNode<Agent> rect = new RectangularNode<>();
      rect.setPos(p.x, p.y, 0);
      rect.setSize(delta, rackLength);
      rect.setRotation(rotation);
      aisles.add(rect);
    }
    return aisles;
  }
  
  /** Specifies rack system to which this storage belongs */
  @MireMexInternalLibraryAPI
  public void setStorageSystem(RackUnitAggregator storageSystem) {
    // Attaching to a second, different rack system is reported as an error. Passing null, or the
    // same system again, is accepted.
    if (storageSystem != null && this.storageSystem != null && storageSystem != this.storageSystem) {
      formatError("Trying to add rack storage %s to two rack systems: %s and %s", getName(), this.storageSystem.getName(), storageSystem.getName());
    }
    this.storageSystem = storageSystem;
  }
  
  /** @return rack system to which this storage belongs */
  public RackUnitAggregator getStorageSystem() {
    return this.storageSystem;
  }
  
  /**
   * @return true if the storage is considered an obstacle for the agents 
   */
  public boolean isObstacle() { 
    return obstacle; 
  }
  
  public void setObstacle(boolean obstacle) { 
    this.obstacle = obstacle; 
  }
  
  /** Specifies whether FIFO/LIFO lines in rack are animated simplified or with the slot-specific movements. */
  public boolean isSimplifiedAgentAnimation() {
    return simplifiedAgentAnimation;
  }
  
  /** Specifies whether FIFO/LIFO lines in rack are animated simplified or with the slot-specific movements. */
  public void setSimplifiedAgentAnimation(boolean simplifiedAgentAnimation) {
    ensureNotInitialized();
    this.simplifiedAgentAnimation = simplifiedAgentAnimation;
  }
  
  /**
   * The color of rack shelves. Not available for drive-in racks after initialization.
   * 
   * @return the color of rack shelves (as an AWT color)
   */
  public Color getShelvesColor() {
    // Drive-in racks do not use this static color after initialization, so reading it then is an
    // error. Before initialization it is returned as is.
    if (rackType == RackType.RACK_TYPE_DRIVE_IN && initialized)
      error(ErrorMessages.DRIVE_IN_SHELVES);
    return shelvesColor;
  }
  
  /**
   * @return the color of frame elements (as an AWT color)
   */
  public Color getFrameColor() {
    return frameColor;
  }
  
  /**
   * Changes the color of rack shelves
   * 
   * @param color - AWT color to set.
   */
  public void setShelvesColor(Color color) {
    
    if (!Objects.equals(shelvesColor, color)) {
      this.shelvesColor = color;
      // don't set fill flag for drive-in rack, static property is not used
      if (rackType != RackType.RACK_TYPE_DRIVE_IN)
        setFlag(PresentationUtils.FILL);
    }
  }
  
  /**
   * Changes the color of frame elements
   * 
   * @param color - AWT color to set.
   */
  public void setFrameColor(Color color) {
    if (!Objects.equals(frameColor, color)) {
      this.frameColor = color;
      setFlag(PresentationUtils.STROKE);
    }
  }
  
  /**
   * @exclude
   */
  @MireMexInternalAPI
  public IStorageDescriptor getLibraryDescriptor() {
    return libraryDescriptor;
  }
  
  @Override
  void doInitialize() {
    super.doInitialize();
    // The type, placement, direction and tilt combinations are checked only here, since each
    // setter accepts its own value alone. FIFO flow and reversed loading require stand-alone
    // placement, and a non-zero tilt requires a FIFO or LIFO flow rack.
    if (rackType == RackType.RACK_TYPE_FIFO_FLOW && rackPlacement != RackPlacement.RACK_PLACEMENT_STAND_ALONE) {
      error("FIFO flow supported only with stand-alone rack placement");
    }
    
    if (loadingDirectionReversed && rackPlacement != RackPlacement.RACK_PLACEMENT_STAND_ALONE) {
      error("Only stand alone storage supports reversed loading direction");
      error("Loading direction may be reversed only for storage with stand-alone rack placement");
    }
    
    if (shelvesTiltAngle != 0 && !isFifoOrLifoFlow()) {
      error("Shelf tilt angle supported only for FIFO/LIFO flow racks");
    }
  }
  
  /**
   * Returns list of agents in this storage that are accessible according to the storage specific accessibility requirements.
   * It may differ from {@link #getAgents()}, which returns all agents of the storage.
   */
  @MireMexInternalLibraryAPI
  public List<Agent> getAccessibleAgents() {
    return libraryDescriptor.getAccessibleAgents();
  }
  
  /**
   * Checks whether unit is accessible from left side for add operation
   * 
   * @param unitIdx index of unit to check
   * @return true if unit is accessible from left side for add operation
   */
  @MireMexInternalLibraryAPI
  public boolean isUnitAccessibleFromLeftAdd(int unitIdx) {
    return libraryDescriptor.isUnitAccessibleFromLeftAdd(unitIdx);
  }
  
  /**
   * Checks whether unit is accessible from right side for add operation
   * 
   * @param unitIdx index of unit to check
   * @return true if unit is accessible from right side for add operation
   */
  @MireMexInternalLibraryAPI
  public boolean isUnitAccessibleFromRightAdd(int unitIdx) {
    return libraryDescriptor.isUnitAccessibleFromRightAdd(unitIdx);
  }
  
  /**
   * Checks whether unit is accessible from left side for remove operation
   * 
   * @param unitIdx index of unit to check
   * @return true if unit is accessible from left side for remove operation
   */
  @MireMexInternalLibraryAPI
  public boolean isUnitAccessibleFromLeftRemove(int unitIdx) {
    return libraryDescriptor.isUnitAccessibleFromLeftRemove(unitIdx);
  }
  
  /**
   * Checks whether unit is accessible from right side for remove operation
   * 
   * @param unitIdx index of unit to check
   * @return true if unit is accessible from right side for remove operation
   */
  @MireMexInternalLibraryAPI
  public boolean isUnitAccessibleFromRightRemove(int unitIdx) {
    return libraryDescriptor.isUnitAccessibleFromRightRemove(unitIdx);
  }
  
  /**
   * Returns the number of racks in the storage 
   */
  public int getNumberOfRacks() { 
    return numberOfRacks; 
  }
  
  /**
   * Sets the number of racks in the storage
   */
  public void setNumberOfRacks(int numberOfRacks) {
    // The value is checked before the initialization check, and only then is the field written.
    if (numberOfRacks <= 0)
      error("Number of racks should be more than 0");
    ensureNotInitialized();
    this.numberOfRacks = numberOfRacks;
    // An odd count forces single racks at the sides; an even count leaves the flag as it was.
    if (numberOfRacks % 2 == 1)
      this.placeSingleRacksAtSides = true;
  }

  /**
   * Sets flag indicating whether to add empty space (instead of rack) at least on one side of storage if number of racks is odd
   */
  public void setPlaceSingleRacksAtSides(boolean placeSingleRacksAtSides) {
    // Clearing the flag is refused while the rack count is odd, keeping the rule that
    // setNumberOfRacks enforces.
    if (placeSingleRacksAtSides == false && numberOfRacks % 2 != 0) {
      formatError("Error occured during the creation of storage [%s]. For the odd number of racks in storage, the option \"Place single racks at sides\" must be selected.", this);
    }
    else {
      this.placeSingleRacksAtSides = placeSingleRacksAtSides;
    }
  }
  
  public void setPlaceOddSingleRack(RackOddSingleRackSide placeOddSingleRack) {
    // Choosing a side for the odd rack also turns on placing single racks at the sides.
    this.placeSingleRacksAtSides = true;
    this.placeOddSingleRack = placeOddSingleRack;
  }
  
  public boolean getPlaceSingleRacksAtSides() {
    return placeSingleRacksAtSides;
  }
  
  public RackOddSingleRackSide getPlaceOddSingleRack() {
    return placeOddSingleRack;
  }

  /**
   * Returns x-coordinate of the storage
   */
  @Override
  public double getX() { 
    return originX; 
  }
  
  /**
   * Sets x-coordinate of the storage
   */
  public void setX(double originX) { 
    ensureNotInitialized();
    this.originX = originX; 
  }
  
  /**
   * Returns y-coordinate of the storage
   */
  @Override
  public double getY() { 
    return originY; 
  }
  
  /**
   * Sets y-coordinate of the storage
   */
  public void setY(double originY) { 
    ensureNotInitialized();
    this.originY = originY; 
  }

  /** @return see {@link #setZ(double)} */
  @Override
  public double getZ() { 
    return originZ; 
  }

  /** Sets z-coordinate of the storage. */
  public void setZ(double originZ) { 
    ensureNotInitialized();
    this.originZ = originZ; 
  }

  /**
   * @return number of bays in the rack of the storage
   */
  public int getNumberOfBays() {
    return numberOfBays;
  }
  
  /**
   * Changes the number of bays in the rack of the storage
   * @param nBays a number of bays to set
   */
  public void setNumberOfBays(int nBays) {
    if (nBays <= 0)
      error("Number of bays should be more than 0");
    ensureNotInitialized();
    numberOfBays = nBays;
  }
  
  /**
   * Returns number of cells in a single slot.
   */
  public int getNumberOfCellsPerSlot() {
    return numberOfCellsPerSlot;
  }
  
  public void setNumberOfCellsPerSlot(int n) {
    if (n <= 0)
      error("Number of cells should be more than 0");
    ensureNotInitialized();
    numberOfCellsPerSlot = n;
  }
  
  @MireMexInternalLibraryAPI
  public double getSlotDepth() {
    return rackDepth.getValue(owner);
  }
  
  /**
   * Returns depth of the slot expressed in given units.
   * @param unit - return value units mode
   * @return - depth of rack
   */
  public double getRackDepth(LengthUnits unit) {
    return rackDepth.getValue(owner, unit);
  }
  
  /**
   * Changes the depth of a single slot.
   * @param value - new rack depth value
   * @param unit - value units mode
   */
  public void setRackDepth(double value, LengthUnits unit) {
    if (value <= 0 || !Double.isFinite(value)) {
      error("Rack depth should be more than 0");
    }
    ensureNotInitialized();
    rackDepth.setValue(value, unit);
  }
  
  /** @return see {@link #setNumberOfShelves(int)}. */
  public int getNumberOfShelves() {
    return numberOfShelves;
  }
  
  /** Sets number of shelves in the rack. */
  public void setNumberOfShelves(int shelves) {
    if (shelves <= 0) {
      error("Number of shelves should be finite and more than 0");
    }
    ensureNotInitialized();
    numberOfShelves = shelves;
  }
  
  /**
   * @return whether in-slot speed was specified
   */
  public boolean isSpecifiedInslotSpeed() {
    return libraryDescriptor.isSpecifiedInslotSpeed();
  }
  
  /** Specifies whether in-slot speed is specified. */
  public void setSpecifiedInslotSpeed(boolean specified) {
    libraryDescriptor.setSpecifiedInslotSpeed(specified);
  }
  
  /** @return See {@link #setRestrictedAisleAccess(boolean)} */
  public boolean isRestrictedAisleAccess() {
    return libraryDescriptor.isRestrictedAisleAccess();
  }
  
  /** Specifies whether aisle access is restricted. */
  public void setRestrictedAisleAccess(boolean restricted) {
    libraryDescriptor.setRestrictedAisleAccess(restricted);
  }
  
  /** @return See {@link #setAisleCapacityRestriction(int)} */
  public int getAisleCapacityRestriction() {
    return libraryDescriptor.getAisleCapacityRestriction();
  }
  
  /**
   * Sets the aisle capacity restriction; negative values are treated as 0.
   */
  public void setAisleCapacityRestriction(int aisleCapacityRestriction) {
    libraryDescriptor.setAisleCapacityRestriction(aisleCapacityRestriction >= 0 ? aisleCapacityRestriction : 0);
  }
  
  /**
   * @return the speed of traveling inside the slot, in given speed units.
   */
  public double getInslotSpeed(SpeedUnits sampleUnits) {
    return libraryDescriptor.getInslotSpeed(sampleUnits);
  }
  
  /**
   * @param inslotSpeed the speed of traveling inside the slot.
   * @param sampleUnits  the units in which given value is expressed
   */
  public void setInslotSpeed(double inslotSpeed, SpeedUnits sampleUnits) {
    libraryDescriptor.setInslotSpeed(inslotSpeed, sampleUnits);
  }
  
  /** @return shelf height in pixels. */
  @MireMexInternalLibraryAPI
  public double getCellHeight() {
    // The shelf height is read in meters and converted to pixels by the agent.
    return owner.toPixels(this.shelfHeight.getValue(owner, LengthUnits.METER), LengthUnits.METER);
  }
  
  /** @return shelf height. */
  public double getShelfHeight(LengthUnits lengthUnit) {
    return this.shelfHeight.getValue(owner, lengthUnit);
  }
  
  /** Sets shelf height. */
  public void setShelfHeight(double cellHeight, LengthUnits lengthUnit) {
    if (!Double.isFinite(cellHeight) || cellHeight <= 0) {
      error("Shelf height should be finite and more than 0");
    }
    ensureNotInitialized();
    this.shelfHeight.setValue(cellHeight, lengthUnit);
  }
  
  /**
   * Returns width of the aisle between slots expressed in pixels.
   *
   * @return width of rack aisle
   */
  @MireMexInternalLibraryAPI
  public double getAisleWidth() {
    return aisleWidth.getValue(owner);
  }
  
  /**
   * Returns width of the aisle expressed in given units.
   *
   * @param unit - return value units mode
   * @return width of rack aisle
   */
  public double getAisleWidth(LengthUnits unit) {
    return aisleWidth.getValue(owner, unit);
  }
  
  /**
   * Changes width of aisle between slots.
   *
   * @param value - new aisle width value
   * @param unit - value units mode
   */
  public void setAisleWidth(double value, LengthUnits unit) {
    if (!Double.isFinite(value) || value <= 0) {
      error("Aisle width should be finite and more than 0");
    }
    ensureNotInitialized();
    aisleWidth.setValue(value, unit);
  }
  
  /**
   * Returns depth of a single cell of rack expressed in pixels.
   *
   * @return depth of a single cell
   */
  @MireMexInternalLibraryAPI
  public double getCellDepth() {
    double metres = getCellDepth(LengthUnits.METER);
    return owner.toPixels(metres, LengthUnits.METER);
  }
  
  /**
   * Returns depth of a single cell of rack expressed in given units.
   *
   * @param unit - return value units mode
   * @return depth of a single cell
   */
  @MireMexInternalAPI
  public double getCellDepth(LengthUnits unit) {
    double rackDepth = this.rackDepth.getValue(owner, unit);
    // The slot depth is split evenly; a 5 m slot with 2 cells per slot gives 2.5 m cells.
    return rackDepth / numberOfCellsPerSlot;
  }
  
  /**
   * @return length of a single storage unit
   */
  @MireMexInternalAPI
  public double getUnitLength() {
    // Rack length as cell width times bays; 5 bays of 1 m give 5 m, expressed in pixels.
    return getCellWidth() * getNumberOfBays();
  }
  
  /**
   * @return height of a single storage level (unit)
   */
  @MireMexInternalAPI
  public double getUnitHeight() {
    return getNumberOfShelves() * getCellHeight();
  }
  
  /**
   * Computes center point coordinates of the specified cell.
   * @param slot - slot
   * @param bay - zero-based storage bay
   * @param shelf - level within a slot
   * @param cell - zero-based cell in slot
   */  
  @MireMexInternalAPI
  public Position getCellCenter(int slot, int bay, int shelf, int cell) {
    // For back-to-back racks two neighbouring slots share one aisle offset, and only the cell
    // order inside an inverted slot is reversed. For stand-alone racks the slot index itself is
    // mirrored when inverted.
    Position center = new Position();
    boolean inverted = isInvertedRack(slot);
    
    int aisleIndex;
    if (rackPlacement == RackPlacement.RACK_PLACEMENT_BACK_TO_BACK) {
      // Without a single unit first, slots 0 and 1 get aisle index 0 and slots 2 and 3 get 1. With
      // a single unit first, slot 0 gets 0, slots 1 and 2 get 1, and slots 3 and 4 get 2.
      aisleIndex = isSingleUnitFirst() ? (slot + 1) / 2 : slot / 2;
    } else { // RACK_PLACEMENT_STAND_ALONE                                        
      slot = inverted ? getNumberOfRacks() - slot - 1 : slot;
      aisleIndex = slot;
    }
    
    int cellsPerSlot = getNumberOfCellsPerSlot();
    cell = inverted ? cellsPerSlot - cell - 1 : cell;
    
    int offsetInCells = cell + slot * cellsPerSlot;
    
    double cellDepth = getCellDepth();
    double cellWidth = getCellWidth();
    double cellHeight = getCellHeight();
    
    // Coordinates are computed unrotated from the origin and rotated afterwards. Example: depth 5,
    // one cell per slot, aisle 3, back-to-back without a single unit first. Slot 2, cell 0 gives x
    // = originX + 2.5 + 2*5 + 1*3 = originX + 15.5.
    center.x = originX + cellDepth * 0.5 + offsetInCells * cellDepth + aisleIndex * getAisleWidth();
    center.y = originY + cellWidth * 0.5 + cellWidth * bay;
    center.z = originZ + cellHeight * 0.5 + cellHeight * shelf;
    
    ExceptionFactory.rotatePosition(originX, originY, center, rotation);
    
    // Inverted cells face the opposite way: π is added to the rotation and the result is
    // normalized by 2π.
    center.rotation = inverted ? ExceptionFactory.normalizeAngle(rotation + Math.PI, 2 * Math.PI) : rotation;
    
    return center;
  }
  
  /**
   * Returns width of Access Zone.
   *
   * @param unit - return value units mode
   * @return width of Access Zone
   */
  public double getAccessZone(LengthUnits unit) {
    return leftPassage.getValue(this, unit);
  }
  
  /**
   * Changes width of Access Zone.
   *
   * @param value - new width value
   * @param unit  - value units mode
   */
  public void setAccessZone(double value, LengthUnits unit) {
    if (!Double.isFinite(value) || value <= 0) {
      error("Access zone width should be finite and more than 0");
    }
    ensureNotInitialized();
    leftPassage.setValue(value, unit);
  }
  
  @MireMexInternalLibraryAPI
  public double getLeftPassage() {
    return leftPassage.getValue(owner);
  }
  
  @MireMexInternalLibraryAPI
  public double getRightPassage() {
    return rightPassage.getValue(owner);
  }
  
  /**
   * Returns width of a single cell.
   *
   * @return width of a single cell
   */
  @MireMexInternalLibraryAPI
  public double getCellWidth() {
    return cellWidth.getValue(owner);
  }
  
  /**
   * Returns width of a single cell.
   *
   * @param unit - return value units mode
   * @return width of a single cell
   */
  public double getCellWidth(LengthUnits unit) {
    return cellWidth.getValue(owner, unit);
  }
  
  /**
   * Changes width of a single cell.
   *
   * @param value - new cell width value
   * @param unit - value units mode
   */
  public void setCellWidth(double value, LengthUnits unit) {
    if (!Double.isFinite(value) || value <= 0) {
      error("Cell width should be finite and more than 0");
    }
    ensureNotInitialized();
    cellWidth.setValue(value, unit);
  }
  
  /**
   * Quick check that a unit has at least one available cell for the given agent object
   */
  @MireMexInternalLibraryAPI
  public boolean unitHasAvailableCells(int unitIdx, Agent movingObject) {
    return libraryDescriptor.unitHasAvailableCells(unitIdx, movingObject);
  }
  
  /**
   * Returns the rotation of the storage measured in radians.
   *
   * @return storage rotation
   */
  @Override
  public double getRotation() {
    return rotation;
  }
  
  /**
   * Changes rotation of the storage.
   *
   * @param value - angle in radians
   */
  public void setRotation(double value) {
    if (!Double.isFinite(value)) {
      error("Rotation should be finite");
    }
    ensureNotInitialized();
    rotation = value;
  }
  
  /**
   * @return Tilt angle of rack levels, in radians
   */
  public double getShelvesTiltAngle() {
    return shelvesTiltAngle;
  }
  
  /**
   * Sets angle by which the shelves are tilting. Defined in radians. Supported only for FIFO / LIFO flow type of racks.
   * 
   * @param angle - angle definition in radians
   */
  public void setShelvesTiltAngle(double angle) {
    if (!Double.isFinite(angle)) {
      error("Tilt angle should be finite");
    }
    
    // The allowed tilt range is [0, π/2); the finiteness check runs first.
    if ((angle < 0) || (angle >= Math.PI / 2)) {
      error("Invalid tilt angle");
    }
    
    ensureNotInitialized();
    shelvesTiltAngle = angle;
  }
  
  /**
   * @return flag indicating if loading direction of the rack is reversed
   */
  public boolean isLoadingDirectionReversed() {
    return loadingDirectionReversed;
  }
  
  /**
   * Reverts direction in which agents are placed in the rack. May be applied only to racks with stand-alone
   * rack placement.
   * 
   * @param reverseLoadingDirection - set reversal of rack loading direction
   */
  public void setReverseLoadingDirection(boolean reverseLoadingDirection) {
    ensureNotInitialized();
    loadingDirectionReversed = reverseLoadingDirection;
  }
  
  /**
   * Returns rack type of the storage
   */
  public RackType getRackType() { 
    return rackType; 
  }
  
  /**
   * Sets rack type of the storage
   */
  public void setRackType(RackType rackType) { 
    if (rackType == null)
      error("Rack type cannot be null");
    ensureNotInitialized();
    this.rackType = rackType; 
  }
  
  /**
   * @return rack placement type of the storage
   */
  public RackPlacement getRackPlacement() { 
    return rackPlacement; 
  }
  
  /**
   * Changes rack placement type of the storage. 
   * @param rackPlacement - type to set
   */
  public void setRackPlacement(RackPlacement rackPlacement) { 
    if (rackPlacement == null)
      error("Rack placement cannot be null");
    ensureNotInitialized();
    this.rackPlacement = rackPlacement; 
  }
  
  /** 
   * Checks whether the given point is inside the storage.
   * @param x - x-coordinate of the point in pixels
   * @param y - y-coordinate of the point in pixels
   * @return true if (x, y) is inside the labeled storage
   */
  @Override
  public boolean contains(double x, double y) {
    // Moves the point into the storage frame by shifting it to the origin and rotating it back by
    // the storage rotation. The test is then an axis-aligned check with inclusive bounds, from the
    // corner before the left and front passages to the full width and height.
    Point p = new Point(x - getX(), y - getY());
    double sin = Math.sin(-rotation);
    double cos = Math.cos(-rotation);
    ExceptionFactory.rotateWithSinCos(0, 0, p, sin, cos);
    p.x += leftPassage.getValue(owner);
    p.y += frontPassage.getValue(owner);
    if (p.x >= 0 && p.x <= getFullWidth() && p.y >= 0 && p.y <= getFullHeight()) {
      return true;
    }
    return false;
  }
  
  /**
   * Get the axis aligned bounding rectangle.
   * @return the bounding rectangle
   */
  @Override
  public BoundingRectangle getBoundingRectangle() {
    return new BoundingRectangle(getCorners());
  }
  
  /** @return four rotated storage corners */
  @MireMexInternalAPI
  public Point[] getCorners() {
    // The rectangle starts the left and front passages before the origin and is rotated about the
    // origin.
    double x = getX() - leftPassage.getValue(owner);
    double y = getY() - frontPassage.getValue(owner);
    double w = getFullWidth();
    double h = getFullHeight();
    Point[] points = new Point[4];
    points[0] = new Point(x, y);
    points[1] = new Point(x + w, y);
    points[2] = new Point(x + w, y + h);
    points[3] = new Point(x, y + h);
    ExceptionFactory.rotatePoints(getX(), getY(), points, rotation);
    return points;
  }
  
  /**
   * @return number of aisles in storage
   */
  @MireMexInternalAPI
  public int getNumberOfAisles() {
    switch (getRackPlacement()) {
    case RACK_PLACEMENT_BACK_TO_BACK:
      // Back-to-back with a single unit first: 4 racks give 4/2 = 2 aisles and 5 racks give 2.
      // Without it, 4 racks give (4-1)/2 = 1. Stand-alone racks have one aisle between each
      // neighbouring pair, so 4 racks give 3.
      return isSingleUnitFirst() ? (getNumberOfRacks() / 2) : (getNumberOfRacks() - 1) / 2;
    case RACK_PLACEMENT_STAND_ALONE:
      return getNumberOfRacks() - 1;
    default:
      return 0;
    }
  }
  
  /**
   * @return width of storage rectangular area defined by its corners
   */
  @MireMexInternalAPI
  public double getFullWidth() {
    // With default values (4 back-to-back racks of depth 5, one aisle of 3, passages 0 and 3) the
    // full width is 20 + 3 + 0 + 3 = 26, in the units getValue(owner) returns.
    return getNumberOfRacks() * rackDepth.getValue(owner) + getNumberOfAisles() * aisleWidth.getValue(owner) + rightPassage.getValue(owner) + leftPassage.getValue(owner);
  }
  
  /**
   * @return height of storage rectangular area defined by its corners
   */
  @MireMexInternalAPI
  public double getFullHeight() {
    // Rack length over all bays plus the top and front passages; with defaults 5*1 + 0 + 0 = 5.
    return getUnitLength() + topPassage.getValue(owner) + frontPassage.getValue(owner);
  }
  
  /**
   * @return storage capacity
   */
  public int capacity() {
    ensureInitialized();
    return libraryDescriptor.capacity();
  }
  
  /**
   * @return the total number of agents stored in the storage
   */
  public int nStored() {
    // Statistics calls go straight to the descriptor, without the initialization check that
    // capacity, store and retrieve perform.
    return libraryDescriptor.nStored();
  }
  
  /**
   * @return the total number of agents retrieved from the storage
   */
  public int nRetrieved() {
    return libraryDescriptor.nRetrieved();
  }
  
  /**
   * Returns storage utilization.
   * 
   * @return utilization of the storage
   */
  public double utilization() {
    return libraryDescriptor.utilization();
  }
  
  /**
   * Resets storage statistics.
   */
  public void resetStats() {
    libraryDescriptor.resetStats();
  }
  
  /**
   * Reserves a cell with given coordinates for an agent.
   * 
   * @param agent - the agent to reserve space for
   * @param slot  - the slot number
   * @param bay   - the bay number
   * @param level - the level number
   * @exclude
   */
  public void setReservation(Agent agent, int slot, int bay, int level) {
    ensureInitialized();
    if (agent == null)
      error("Agent cannot be null");
    libraryDescriptor.reserve(slot, bay, level, agent);
  }
  
  /**
   * See {@link #setReservation(Agent, int, int, int)}
   * 
   * @param agent - the agent to reserve space for
   * @param slot  - the storage slot to be reserved for the agent
   * @exclude
   */
  public void setReservation(Agent agent, StorageSlot slot) {
    // The slot is dereferenced before any check, so it must not be null. Its rack index is used as
    // the slot number.
    setReservation(agent, slot.getRack(), slot.getBay(), slot.getShelf());
  }
  
  /**
   * Reserves a cell with given coordinates for an agent.
   * 
   * @param agent - the agent to reserve space for
   * @param slot  - the slot number
   * @param bay   - the bay number
   */
  public void setReservation(Agent agent, int slot, int bay) {
    ensureInitialized();
    if (agent == null)
      error("Agent cannot be null");
    libraryDescriptor.reserve(slot, bay, agent);
  }
  
  /**
   * Cancels reservation for the agent.
   */
  public void cancelReservation(Agent agent) {
    ensureInitialized();
    libraryDescriptor.unreserve(agent);
  }
  
  /**
   * Removes the agent from the storage.
   * 
   * @return the reference to the retrieved agent
   */
  public Agent retrieve(Agent object) {
    ensureInitialized();
    return libraryDescriptor.retrieveAgent(object);
  }
  
  /**
   * Removes the agent from the bay in the given slot and shelf of the storage slot.
   * 
   * @return the reference to the retrieved agent
   */
  public Agent retrieve(int slot, int bay, int shelf) {
    ensureInitialized();
    return libraryDescriptor.retrieve(slot, bay, shelf);
  }
  
  /**
   * Removes the agent from the bay in the given slot of the storage slot.
   * 
   * @return the reference to the retrieved agent
   */
  public Agent retrieve(int slot, int bay) {
    ensureInitialized();
    return libraryDescriptor.retrieve(slot, bay);
  }
  
  /**
   * Removes an agent from the rack in the given slot.
   * 
   * @return the reference to the retrieved agent
   */
  public Agent retrieve(int slot) {
    ensureInitialized();
    return libraryDescriptor.retrieve(slot);
  }
  
  /**
   * Disables rack slot, making it inaccessible for storage.
   * 
   * @param slot Slot Number.
   */
  public void deactivateCells(int slot) {
    ensureInitialized();
    libraryDescriptor.deactivateCells(slot);
  }
  
  /**
   * Disables rows of slots in the rack, making them inaccessible for storage.
   * 
   * @param slot      Slot Number.
   * @param slotBays  Slot bay number
   */
  public void deactivateCells(int slot, int slotBays) {
    ensureInitialized();
    libraryDescriptor.deactivateCells(slot, slotBays);
  }
  
  /**
   * Disables layers of cells in a slot, making them inaccessible for storage.
   * 
   * @param slot     Slot Number.
   * @param slotBays Slot bay number
   * @param level    Level in a slot
   */
  public void deactivateCells(int slot, int slotBays, int level) {
    ensureInitialized();
    libraryDescriptor.deactivateCells(slot, slotBays, level);
  }
  
  /**
   * @return the number of reserved rack cells
   */
  public int nReservedCells() {
    ensureInitialized();
    return libraryDescriptor.nReservedCells();
  }
  
  /**
   * Checks if there is at least one empty place in the given slot.
   * 
   * @param slot  the slot number
   * @param bay   the place number
   * @param level place level within a bay
   * @return <i>true</i> if there is at least one empty place in the given storage
   *         module
   */
  public boolean hasSpace(int slot, int bay, int level) {
    ensureInitialized();
    return libraryDescriptor.hasSpace(slot, bay, level);
  }
  
  /**
   * Checks if there is at least one empty place in the storage.
   * 
   * @return <i>true</i> if there is at least one empty place in the storage
   */
  public boolean hasSpace() {
    ensureInitialized();
    return libraryDescriptor.hasSpace();
  }
  
  /**
   * @return list of cells in a storage slot which are currently reserved
   */
  public List<StorageCell> reservedCells(int slot, int bay, int level) {
    ensureInitialized();
    return libraryDescriptor.reservedCells(slot, bay, level);
  }
  
  /**
   * @return list of cells in a storage slot which are currently reserved
   */
  public List<StorageCell> reservedCells(int slot, int bay) {
    ensureInitialized();
    return libraryDescriptor.reservedCells(slot, bay);
  }
  
  /**
   * Returns physical position where agent will be inserted into storage. It is different from {@link #getCellCenter(int, int, int, int)}, which returns
   * position of the cell.
   * 
   * @param agent Agent to be inserted
   * @return Physical position
   */
  public Position getPositionInAisle(Agent agent) {
    return getPositionInAisle(agent, true);
  }
  
  /**
   * Returns physical position where agent will be inserted into storage. It is different from {@link #getCellCenter(int, int, int, int)}, which returns
   * position of the cell.
   * 
   * @param agent       Agent to be inserted
   * @param forceUpdate If true, takes into account all data that is present in the storage descriptor during position update, otherwise uses just
   *                    current & target condition of the slot.
   * @return Physical position
   */
  public Position getPositionInAisle(Agent agent, boolean forceUpdate) {
    ensureInitialized();
    if (agent == null)
      formatError(ErrorMessages.AGENT_NULL, "agent");
    return libraryDescriptor.getPositionInAisle(agent, forceUpdate);
  }
  
  /**
   * Returns physical position where agent will be inserted into storage. It is different from {@link #getCellCenter(int, int, int, int)}, which returns
   * position of the cell.
   * 
   * @param slot where the potential position is
   * @param bay  where potential position is
   * @return physical position
   */
  public Position getPositionInAisle(int slot, int bay) {
    ensureInitialized();
    return getPositionInAisle(slot, bay, true);
  }
  
  /**
   * Returns physical position where agent will be inserted into storage. It is different from {@link #getCellCenter(int, int, int, int)}, which returns
   * position of the cell.
   * 
   * @param slot        where the potential position is
   * @param bay         where potential position is
   * @param forceUpdate if true, takes into account all data that is present in the storage descriptor during position update, otherwise uses just current
   *                    & target condition of the slot
   * @return physical position
   */
  public Position getPositionInAisle(int slot, int bay, boolean forceUpdate) {
    ensureInitialized();
    return libraryDescriptor.getPositionInAisle(slot, bay, forceUpdate);
  }
  
  /**
   * Places the agent to the storage using the storage insertion logic.
   * 
   * @param agent Agent to be inserted.
   */
  public void store(Agent agent) {
    ensureInitialized();
    if (agent == null)
      formatError(ErrorMessages.AGENT_NULL, "agent");
    
    libraryDescriptor.store(agent);
  }
  
  /**
   * Places the agent in the specified slot.
   * 
   * @param agent     the agent to be inserted
   * @param slot  the number of the rack to place the agent to
   */
  public void store(Agent agent, int slot) {
    ensureInitialized();
    if (agent == null)
      formatError(ErrorMessages.AGENT_NULL, "agent");
    libraryDescriptor.store(agent, slot);
  }
  
  public void store(Agent agent, int slot, int bay) {
    ensureInitialized();
    if (agent == null)
      formatError(ErrorMessages.AGENT_NULL, "agent");
    libraryDescriptor.store(agent, slot, bay);
  }
  
  public void store(Agent agent, int slot, int bay, int level) {
    ensureInitialized();
    if (agent == null)
      formatError(ErrorMessages.AGENT_NULL, "agent");
    libraryDescriptor.store(agent, slot, bay, level);
  }
  
  public void store(Agent agent, StorageSlot slot) {
    // The slot must not be null. Its rack, bay and shelf select the cell, and the agent null check
    // happens in the four-argument store.
    store(agent, slot.getRack(), slot.getBay(), slot.getShelf());
  }
  
  /**
   * @return list of agents in cell.
   */
  private List<Agent> agentsInCell(int slot, int bay, int level, int cell) {
    ensureInitialized();
    return libraryDescriptor.getAgentsInCell(slot, bay, level, cell);
  }
  
  /**
   * 
   * @return first agent in cell.
   */
  public Agent getAgentInCell(int slot, int bay, int level, int cell) {
    List<Agent> agents = agentsInCell(slot, bay, level, cell);
    // Only the first agent is returned; an empty cell gives null.
    return agents.isEmpty() ? null : agents.get(0);
  }
  
  /**
   * Returns all agents located in this storage at the moment.
   * 
   * @return the collection of all agents stored at the storage
   */
  public List<Agent> getAgents() {
    ensureInitialized();
    return libraryDescriptor.getAgents();
  }
  
  /**
   * Returns the cell of the specified agent.
   * @param agent the agent to search for
   * @return the cell of the agent
   */
  public StorageCell getCell(Agent agent) {
    ensureInitialized();
    if (agent == null)
      error("Agent cannot be null");
    return libraryDescriptor.getCell(agent);
  }
  
  /** @return storage cell object */
  public StorageCell getCell(int slot, int bay, int shelf, int cell) {
    ensureInitialized();
    return libraryDescriptor.getCell(slot, bay, shelf, cell);
  }
  
  /** @return storage slot object */
  public StorageSlot getSlot(int slot, int bay, int shelf) {
    ensureInitialized();
    return libraryDescriptor.getSlotPointer(slot, bay, shelf);
  }
  
  /**
   * Returns a list of storage cells.
   * 
   * @return a list of storage cells
   */
  public List<StorageCell> getCells() {
    ensureInitialized();
    return libraryDescriptor.getCells();
  }
  
  /** @return random agent from storage using default random generator, null if no agent found. */
  public Agent getRandomAgent() {
    ensureInitialized();
    Collection<Agent> objects = libraryDescriptor.getAgents();
    if (objects.isEmpty())
      return null;
    // Draws with the engine's default random generator, so the pick comes from the same stream as
    // other default random draws. An empty storage gives null.
    return UtilitiesRandom.randomFrom(objects, owner.getEngine().getDefaultRandomGenerator());
  }
  
  /** @return random accessible agent from storage using default random generator, null if no agent found. */
  public Agent getRandomAccessibleAgent() {
    ensureInitialized();
    List<Agent> objects = getAccessibleAgents();
    // The accessible list may be null; both null and empty give null.
    if (objects == null || objects.isEmpty())
      return null;
    return UtilitiesRandom.randomFrom(objects, owner.getEngine().getDefaultRandomGenerator());
  }
  
  /** @return true if specified agent is stored in this storage, otherwise false */
  public boolean contains(Agent object) {
    ensureInitialized();
    return libraryDescriptor.contains(object);
  }
  
  /**
   * @return number of agents stored in this storage
   */
  public int size() {
    ensureInitialized();
    return libraryDescriptor.size();
  }
  
  public StorageSlot getRandomAvailableSlot() {
    ensureInitialized();
    return libraryDescriptor.getRandomAvailableSlot();
  }
  
  public StorageCell getRandomFreeCell() {
    ensureInitialized();
    return libraryDescriptor.getRandomFreeCell();
  }
  
  /**
   * Returns the list of free storage cells in the specified storage unit.
   * 
   * @param slot - integer key of the specified storage unit.
   * @return the collection of free storage cells.
   */
  public List<StorageCell> freeCells(int slot) {
    ensureInitialized();
    return libraryDescriptor.freeCellsInUnit(slot);
  }
  
  /**
   * Returns the list of free rack cells in the specified bay.
   * 
   * @param slot      Slot Number.
   * @param slotBays  Slot bay number
   * @return the collection of free storage cells.
   */
  public List<StorageCell> freeCells(int slot, int slotBays) {
    ensureInitialized();
    return libraryDescriptor.freeCellsInBay(slot, slotBays);
  }
  
  /**
   * Returns the list of free rack cells in the specified storage slot.
   * 
   * @param slot      Slot Number.
   * @param slotBays  Slot bay	Number.
   * @param rackLevel Rack level.
   * @return the collection of free storage cells.
   */
  public List<StorageCell> freeCells(int slot, int slotBays, int rackLevel) {
    ensureInitialized();
    return libraryDescriptor.freeCellsInSlot(slot, slotBays, rackLevel);
  }
  
  /**
   * @return true if storage cell at given position is free
   */
  @MireMexInternalAPI
  public boolean isFree(int slot, int bay, int shelf, int cell) {
    ensureInitialized();
    return libraryDescriptor.isFree(slot, bay, shelf, cell);
  }
  
  /**
   * @return the total number of currently free storage cells in this storage.
   */
  public int nFreeCells() {
    ensureInitialized();
    return libraryDescriptor.nFreeCells();
  }
  
  /**
   * @return the number of free storage cells in the specified storage unit.
   */
  public int nFreeCells(int slot) {
    ensureInitialized();
    return libraryDescriptor.nFreeCells(slot);
  }
  
  /**
   * @return the number of free rack cells in the specified bay.
   */
  public int nFreeCells(int slot, int slotBay) {
    ensureInitialized();
    return libraryDescriptor.nFreeCells(slot, slotBay);
  }
  
  /**
   * @return the number of free rack cells in the specified slot.
   */
  public int nFreeCells(int slot, int slotBay, int slotLevel) {
    ensureInitialized();
    return libraryDescriptor.nFreeCells(slot, slotBay, slotLevel);
  }
  
  @MireMexInternalAPI
  public void enableDebugAnimator(ShapeDrawMode drawMode) {
    ensureInitialized();
    libraryDescriptor.enableDebugAnimator(drawMode);
  }
  
  @MireMexInternalAPI
  public void enableGeometryAnimator() {
    ensureInitialized();
    libraryDescriptor.enableGeometryAnimator();
  }
  
  /**
   * Specifies whether cell accessibility properties are ignored by this storage.
   */
  @MireMexInternalAPI
  public void setIgnoreCellAccessibility(boolean value) {
    libraryDescriptor.setIgnoreCellAccessibility(value);
  }
  
  /**
   * @return true if cell accessibility properties are being ignored by this storage
   */
  @MireMexInternalAPI
  public boolean isIgnoreCellAccessibility() {
    return libraryDescriptor.isIgnoreCellAccessibility();
  }
  
  /**
   * @return true if the rack with an odd number of storage units has single unit first
   */
  @MireMexInternalAPI
  public boolean isSingleUnitFirst() {
    // For back-to-back racks the single unit comes first exactly when single racks are placed at
    // the sides. For other placements it comes first only when the odd rack is on the left; the
    // default side is right.
    if (rackPlacement == RackPlacement.RACK_PLACEMENT_BACK_TO_BACK)
      return placeSingleRacksAtSides;
    
    return placeOddSingleRack == RackOddSingleRackSide.RACK_ODD_LEFT;
  }
  
  /**
   * <i>(this method is intended for internal use only)</i>
   * 
   * @exclude
   * @param object  an object
   * @param cell    a storage cell
   */
  public void onAgentStorage(Agent object, StorageCell cell) {
    // While muted, the descriptor receives no storage or retrieval notifications.
    if (!callbacksMuted)
      libraryDescriptor.onAgentStorage(object, cell);
  }
  
  /**
   * <i>(this method is intended for internal use only)</i>
   * 
   * @exclude
   * @param object  an object
   * @param cell    a storage cell
   */
  public void onAgentRetrieval(Agent object, StorageCell cell) {
    if (!callbacksMuted)
      libraryDescriptor.onAgentRetrieval(object, cell);
  }
  
  /** @exclude */
  @MireMexInternalAPI
  public void muteCallbacks(boolean flag) {
    this.callbacksMuted = flag;
  }

  private Color getFillColor() {
    // Drive-in racks send a null fill.
    return rackType == RackType.RACK_TYPE_DRIVE_IN ? null : shelvesColor;
  }
  
  @Override
  protected String getSvgElementName() {
    return "MarkupRackStorage";
  }
  
  @Override
  @MireMexInternalAPI
  public SVGElement updateSVGProperties(List<SVGCommand> commands, ShapeDrawMode globalMode, boolean forceApply, SVGElement parent, SVGElement before,
      boolean topRequest) {
    if (super.updateSVGProperties(commands, globalMode, forceApply, parent, before, topRequest) == null)
      return null;
    if (colorMapCanvas != null) {
      // A canvas without an SVG id has not been sent yet, so the color map flag is set to announce
      // it in this update.
      if (colorMapCanvas.getSVGId() == 0L)
        setFlag(PresentationUtils.COLOR_MAP);
      // The canvas is drawn under this storage, with the draw mode narrowed to the global one.
      colorMapCanvas.updateSVGProperties(commands, getDrawMode().intersection(globalMode), forceApply, this, null, topRequest);
    }
    return parent;
  }
  
  @Override
  @MireMexInternalAPI
  public void resetSVGState(SVGElement parent, boolean deleted, Consumer<SVGCommand> finalizerConsumer) {
    super.resetSVGState(parent, deleted, finalizerConsumer);

    if (colorMapCanvas != null) {
      colorMapCanvas.resetSVGState(parent, deleted, finalizerConsumer);
    }
  }
  
  @Override
  @MireMexInternalAPI
  public SVGElement findSVGElement(long svgId) {
    SVGElement element = super.findSVGElement(svgId);
    if (element != null)
      return element;
    // Element lookup falls back to the color map canvas.
    if (colorMapCanvas != null)
      return colorMapCanvas.findSVGElement(svgId);
    return null;
  }
  
  @Deprecated
  private String rackConfigurationName() {
    switch (rackPlacement) {
    case RACK_PLACEMENT_BACK_TO_BACK:
      return mixedConfigName;
    case RACK_PLACEMENT_STAND_ALONE:
      return singleBayConfigName;
    default:
      error("Unsupported rack placement");
    }
    return null;
  }
  
  @Override
  protected void collectAttributes(List<String> names, List<String> values) {
    super.collectAttributes(names, values);
    
    if (hasFlag(PresentationUtils.POSITION)) {
      PresentationUtils.addAttribute(names, values, getX(), getY(), getRotation());
    }
    
    if (hasFlag(PresentationUtils.STROKE)) {
      PresentationUtils.addAttribute(names, values, "stroke", frameColor);
    }
    
    if (hasFlag(PresentationUtils.FILL)) {
      PresentationUtils.addAttribute(names, values, "fill", getFillColor());
    }

    if (hasFlag(PresentationUtils.RACK_DATA)) {
      PresentationUtils.addAttribute(names, values, "single-unit-first", Boolean.valueOf(isSingleUnitFirst()));
      PresentationUtils.addAttribute(names, values, "rack-type", rackType);
      PresentationUtils.addAttribute(names, values, "rack-configuration", rackConfigurationName());
      PresentationUtils.addAttribute(names, values, "rack-flipped", Boolean.valueOf(loadingDirectionReversed));
      // Rack data is a space-separated list in fixed order: racks, bays, cells per slot, rack
      // depth, cell width, aisle width.
      StringJoiner so = new StringJoiner(" ");
      so.add(String.valueOf(numberOfRacks));
      so.add(String.valueOf(numberOfBays));
      so.add(String.valueOf(getNumberOfCellsPerSlot()));
      so.add(SVGUtils.svgNumberFormat(rackDepth.getValue(this)));
      so.add(SVGUtils.svgNumberFormat(cellWidth.getValue(this)));
      so.add(SVGUtils.svgNumberFormat(aisleWidth.getValue(this)));
      PresentationUtils.addAttribute(names, values, "rack-data", so);
      PresentationUtils.addAttribute(names, values, "3d-n-levels", getNumberOfShelves());
      PresentationUtils.addAttribute(names, values, "3d-level-height", SVGUtils.svgNumberFormat(getCellHeight()));
      PresentationUtils.addAttribute(names, values, "3d-bays-between-legs", SVGUtils.svgNumberFormat(baysBetweenLegs));
      PresentationUtils.addAttribute(names, values, "3d-tilt-angle", SVGUtils.svgNumberFormat(shelvesTiltAngle));
    }
    
    // Every recorded shift is sent, then entries with a zero shift are dropped. A slot that
    // stopped shifting is therefore sent once with 0, so the view can reset it, and is not sent
    // again.
    if (hasFlag(PresentationUtils.SLOT_SHIFTS) && !slotShifts.isEmpty()) {
      slotShifts.forEach((k, v) -> {
        // slot, shift, stage
        PresentationUtils.addAttribute(names, values, "3d-slot-shift", String.format("%d:%f:%d", k, v.getFirst(), v.getSecond()));
      });

      slotShifts.entrySet().removeIf(e -> e.getValue().getFirst() == 0);

    }
    
    if (hasFlag(PresentationUtils.COLOR_MAP)) {
      PresentationUtils.addAttribute(names, values, "use-color-map");
    }
    
    if (hasFlag(PresentationUtils.Z_LEVEL)) {
      PresentationUtils.addAttribute(names, values, "3d-z", getZ() + getOutsideLevelZ());
    }
    
    // Flushes queued cell colors. When full rack data is being sent, every applied color is resent
    // first. Then each pending color that differs from the applied one is added, and the applied
    // map is brought up to date, a null color removing the entry. Pending entries are cleared in
    // all cases.
    if (pendingCellColors != null) {
      HashMap<Color, List<Integer>> colors = null;
      if (hasFlag(PresentationUtils.RACK_DATA)) {
        if (!appliedCellColors.isEmpty())
          colors = new HashMap<>();
        for (Integer cellId: appliedCellColors.keySet()) {
          addCellColor(colors, cellId, appliedCellColors.get(cellId));
        }
      }
      for (Integer cellId: pendingCellColors.keySet()) {
        Color color = pendingCellColors.get(cellId);
        if (!Objects.equals(appliedCellColors.get(cellId), color)) {
          if (colors == null)
            colors = new HashMap<>();
          addCellColor(colors, cellId, color);
        }
        if (color == null) {
          appliedCellColors.remove(cellId);
        } else {
          appliedCellColors.put(cellId, color);
        }
      }
      pendingCellColors.clear();
      
      // Cells are grouped by color into one "3d-cells" attribute per color, written as the color,
      // a colon and comma-separated cell ids.
      if (colors != null) {
        colors.forEach((c, l) -> {
          if (l.size() > 0) {
            StringJoiner ids = new StringJoiner(",");
            l.forEach(id -> ids.add(id.toString()));
            PresentationUtils.addAttribute(names, values, "3d-cells", SVGUtils.svgColor(c) + ":" + ids);
          }
        });
      }
    }
  }
  
  private void addCellColor(HashMap<Color, List<Integer>> colors, Integer cellId, Color color) {
    if (colors.containsKey(color)) {
      colors.get(color).add(cellId);
    } else {
      List<Integer> cells = new ArrayList<>();
      cells.add(cellId);
      colors.put(color, cells);
    }
  }
  
  /**
   * Tells whether a rack faces the opposite way. Back-to-back racks alternate. Without a single
   * unit first, odd indices are inverted (0 normal, 1 inverted, 2 normal); with a single unit
   * first, even indices are inverted. Stand-alone racks are all inverted or none, following the
   * loading direction.
   */
  @MireMexInternalAPI
  public boolean isInvertedRack(int i) {
    switch (rackPlacement) {
    case RACK_PLACEMENT_BACK_TO_BACK:
      return (isSingleUnitFirst() ? i + 1 : i) % 2 != 0;
    case RACK_PLACEMENT_STAND_ALONE:
      return loadingDirectionReversed;
    default:
      return false;
    }
  }
  
  private boolean isFifoOrLifoFlow() {
    if (rackType == RackType.RACK_TYPE_FIFO_FLOW || rackType == RackType.RACK_TYPE_LIFO_FLOW) {
      return true;
    } else {
      return false;
    }
  }
  
  @MireMexInternalAPI
  public void updateColorMap(int slot, int bay, int shelf, int cell, Color color) {
    double depth = rackDepth.getValue(this);
    double aisleWidth = this.aisleWidth.getValue(this);
    double cellWidth = this.cellWidth.getValue(this);
    double cellDepth = depth / getNumberOfCellsPerSlot();
    // The canvas is created on first use and covers only racks and aisles, without passages. With
    // default sizes it is 4*5 + 1*3 = 23 wide and 5*1 = 5 high.
    if (colorMapCanvas == null) {
      double w = numberOfRacks * depth + getNumberOfAisles() * aisleWidth;
      double h = numberOfBays * cellWidth;
      colorMapCanvas = new ShapeCanvas(true, 0, 0, 0, w, h) {
        
        private static final long serialVersionUID = -4557318317116740375L;
        
        @Override
        public Presentable getPresentable() {
          return Storage.this.getSpace();
        }
      };
    }
    // In the color map the slot index is mirrored when loading is reversed, before inversion and
    // position are worked out.
    int rackSlot = slot;
    if (loadingDirectionReversed)
      slot = numberOfRacks - 1 - slot;
    int n = numberOfCellsPerSlot;
    int cellzcoord = isInvertedRack(slot) ? n - 1 - cell : cell;
    // Same aisle rule as in getCellCenter. Stand-alone racks have one aisle per slot; back-to-back
    // pairs share one, shifted by one when the single unit comes first.
    int aisle = slot;
    if (rackPlacement != RackPlacement.RACK_PLACEMENT_STAND_ALONE) {
      if (rackPlacement == RackPlacement.RACK_PLACEMENT_BACK_TO_BACK && isSingleUnitFirst())
        aisle++;
      aisle /= 2;
    }
    // Example: slot 2, depth 5, aisle 3, back-to-back without a single unit first. The aisle index
    // is 1, so cell position 0 starts at x = 10 + 3 + 0 = 13.
    double x = slot * depth + aisle * aisleWidth + cellzcoord * cellDepth;
    double y = bay * cellWidth;
    colorMapCanvas.clearRectangle(x, y, cellDepth, cellWidth);
    int slots = getNumberOfShelves();
    // Scans shelves from the top down and paints the 2D cell with the color of the first agent
    // found, so the map shows the topmost occupied shelf. An empty stack leaves the cleared
    // rectangle.
    for (int s = slots - 1; s >= 0; s--) {
      Agent agent = getAgentInCell(rackSlot, bay, s, cell);
      if (agent != null) {
        // The fill is inset by 1 on every side so neighbouring cells stay visually separated.
        colorMapCanvas.fillRectangle(x + 1, y + 1, cellDepth - 2, cellWidth - 2, agent.getColor());
        break;
      }
    }
    // Both maps are created together here, so a non-null pendingCellColors implies a non-null
    // appliedCellColors, which the flush in collectAttributes relies on.
    if (appliedCellColors == null) {
      appliedCellColors = new HashMap<>();
      pendingCellColors = new HashMap<>();
    }
    int cellstack = getNumberOfCellsPerSlot() * slots;
    // Flat cell id for the 3D cell colors. The cell varies fastest, then shelf, then bay, then
    // slot. With 2 cells per slot, 3 shelves and 5 bays, cellstack is 6, so slot 1, bay 2, shelf
    // 1, cell position 1 gives 1 + 1*2 + 2*6 + 1*30 = 45.
    int id = cellzcoord + shelf * getNumberOfCellsPerSlot() + bay * cellstack + slot * (cellstack * getNumberOfBays());
    // A cell that is already pending is always overwritten, even when the new color equals the
    // applied one. Otherwise an earlier pending change would still be sent after being reverted. A
    // cell that is not pending is queued only on a real change.
    if (pendingCellColors.containsKey(id) || !Objects.equals(appliedCellColors.get(id), color))
      pendingCellColors.put(id, color);
  }
  
  @Override
  public void updateDynamicProperties() {
    // Slot shifts are kept only for FIFO and LIFO flow racks; for other rack types nothing is
    // recorded.
    if (!isFifoOrLifoFlow()) {
      return;
    }

    // When attached to a storage system, that system decides whether this storage is animated
    // simplified, and it must then implement IStorageSystem. Otherwise the storage's own flag is
    // used.
    boolean simplified = storageSystem == null ? simplifiedAgentAnimation : ((IStorageSystem)storageSystem).isSimplifiedAnimation(this);

    // Existing non-zero shifts are first reset to 0, keeping their stage number, and then
    // overwritten with the current shifts from the descriptor. Slots that are no longer shifting
    // keep a 0 entry until collectAttributes sends and removes it.
    if (simplified) {
      // Iterates over a copy of the keys because the map is written inside the loop.
      for(Integer id:  new ArrayList<>(slotShifts.keySet())) {
        Pair<Double, Integer> shift = slotShifts.get(id);
        
        if (shift.getFirst() != 0) {
          shift = new Pair<Double,Integer>(0.,shift.getSecond());
          slotShifts.put(id, shift);
        }
      }
      
      libraryDescriptor.getShiftingSlotsInfo().forEach((slot, shift) -> {
        int key = Storage.slotIndex(slot);
        
        // The key is the flat slot index; the value is the descriptor's current shift and stage
        // for that slot.
        slotShifts.put(key, shift.get());
      });
      
      // The flag is set only when there is something to send.
      if (!slotShifts.isEmpty()) {
        setFlag(PresentationUtils.SLOT_SHIFTS);
      }
    }

  }
  
  /**
   * Key layout for slotShifts: rack, then bay, then shelf, with the rack mirrored when loading is
   * reversed. With 4 racks, 5 bays and 2 shelves, totalBays is 10. Rack 1, bay 3, shelf 1 gives
   * 1*10 + 3*2 + 1 = 17, or 2*10 + 7 = 27 when reversed.
   */
  private static int slotIndex(StorageSlot slot) {
    Storage storageMarkup = slot.getStorage();
    int shelves = storageMarkup.getNumberOfShelves();
    int totalBays = shelves * storageMarkup.getNumberOfBays();
    int slotIndex = slot.getRack();
    if (storageMarkup.isLoadingDirectionReversed()) {
      slotIndex = storageMarkup.getNumberOfRacks() - 1 - slotIndex;
    }
    slotIndex = slotIndex * totalBays + slot.getBay() * shelves + slot.getShelf();

    return slotIndex;
  }
  
}
