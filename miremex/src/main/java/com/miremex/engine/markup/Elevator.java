package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexRuntimePreferences;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.markup.pedestrian.IElevatorDescriptor;
import com.miremex.engine.markup.pedestrian.IPedestrianLibraryDescriptorFactory;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.Texture;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
* The elevator appearance and transportation properties.
*/
public class Elevator<A extends Agent> extends AbstractLevelMarkup implements AbstractPositionalMarkup, HasBoundingRectangle, IElevatorDescriptor<A> {
    /**
     * A pending request at one level: the level, the intended direction and the waiting
     * pedestrians.
     */
    public interface Call<A extends Agent> {
        /**
         * Returns the elevator call level.
         * @return the level
         */
        Level getLevel();

        /**
         * Returns the direction intended to be left to
         * @return the direction
         */
        ElevatorDirection getDirection();

        /**
         * Returns the list of peds waiting for the elevator
         * @return the list of peds
         */
        List<A> getWaitingPeds();
    }

    private static final long serialVersionUID = 1L;

    //--- geometry
    private double x = 0.0;
    private double y = 0.0;

    private double width = 2;
    private double depth = 2;

    private double cabinHeight = 3;

    private double lineWidth = 1;

    private double rotation = 0.0;

    //caching object variables
    double cosRotation;
    double sinRotation;

    //--- coloring
    private Paint wallPaint        = UtilitiesColor.defaultElevatorWallsColor;
    private Paint platformPaint    = UtilitiesColor.defaultElevatorPlatformColor;

    private boolean drawShaft = true;

    private ElevatorDoorsConfiguration doorsConfiguration = ElevatorDoorsConfiguration.FRONT;

    private IElevatorDescriptor<A> libraryDescriptor;
    /**
     * Set by the first addToLevels call. It gates rebuilding and visibility propagation to the
     * shafts.
     */
    private boolean shaftsInitialized = false;
    /**
     * transient: not written on serialization, and Java does not rerun this initializer when the
     * object is read back. shaftsInitialized is not transient.
     */
    private transient List<ElevatorShaft> shafts = new ArrayList<>();

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        shafts = new ArrayList<>();
    }

    /**
     * Creates elevator markup
     */
    public Elevator() {
        // The descriptor comes from the library factory and is linked back through setMarkup. The
        // markup's own setMarkup and getMarkup always throw.
        this.libraryDescriptor = IPedestrianLibraryDescriptorFactory.create(IElevatorDescriptor.class);
        this.libraryDescriptor.setMarkup(this);
    }

    /**
     * Creates Markup directly from engine
     * @param markupOwner - owner agent
     * @param drawMode
     * @param visible
     * @param x
     * @param y
     * @param width
     * @param depth
     * @param cabinHeight
     * @param lineWidth
     * @param rotation
     * @param wallPaint - color or texture of walls
     * @param platformPaint - color or texture of platform and doors
     * @param drawShaft
     * @param doorsConfiguration
     * @param libraryDescriptor
     */
    @MireMexInternalCodegenAPI
    public Elevator(Agent markupOwner, ShapeDrawMode drawMode, boolean visible, double x, double y,
                    double width, double depth, double cabinHeight, double lineWidth, double rotation, Paint wallPaint,
                    Paint platformPaint, boolean drawShaft, ElevatorDoorsConfiguration  doorsConfiguration, IElevatorDescriptor<A> libraryDescriptor) {
        super(markupOwner, drawMode, visible);
        this.x = x;
        this.y = y;
        this.width = width;
        this.depth = depth;
        this.cabinHeight = cabinHeight;
        this.lineWidth = lineWidth;
        this.rotation = rotation;
        this.wallPaint = wallPaint;
        this.platformPaint = platformPaint;
        this.drawShaft = drawShaft;
        this.libraryDescriptor = libraryDescriptor;
        this.doorsConfiguration = doorsConfiguration;
        // The back-link is made after every field is assigned; libraryDescriptor must not be null
        // here.
        this.libraryDescriptor.setMarkup(this);
    }

    /**
     * Returns the center x coordinate of a elevator in meters. <br>
     * One can get this exact markup using the method Elevator agent.getMarkup()
     * @return the elevator center x coordinate
     */
    @Override
    public double getX() {
        return x;
    }

    /**
     * Method for internal MireMex engine use
     */
    @Override
    @MireMexInternalAPI
    public double getZ() {
        // Always 0, whatever z was passed to setXYZ.
        return 0;
    }

    /**
     * Sets the center x coordinate of a rectangular area. By default this parameter is set to the x coordinate of the current graphical origin, which depends on the projection used.
     * @param x - the elevator center x coordinate
     */
    public void setX(double x) {
        // Geometry setters reject changes after initialization, because cached rotation values and
        // built shafts depend on these fields.
        ensureNotInitialized();
        this.x = x;
        setFlag(PresentationUtils.POSITION_CHANGED);
    }

    /**
     * Returns the center y coordinate of a elevator in meters. <br>
     * One can get this exact markup using the method Elevator agent.getMarkup()
     * @return the elevator center y coordinate
     */
    @Override
    public double getY() {
        return y;
    }

    /**
     * Sets the center y coordinate of the elevator.
     * @param y - the elevator center y coordinate
     */
    public void setY(double y) {
        ensureNotInitialized();
        this.y = y;
        setFlag(PresentationUtils.POSITION_CHANGED);
    }

    /**
     * Returns the elevator a Point object with ccordinates of the elevators' center. <br>
     * One can get this exact markup using the method Elevator agent.getMarkup()
     * @return the elevator point
     */
    public Point getXYZ() {
        return new Point(x, y, 0);
    }

    /**
     * Sets the coordinates of the elevator center. By default this parameter is set to the coordinates of the origin.
     * @param x - the elevator center x coordinate
     * @param y - the elevator center y coordinate
     * @param z - the markup z coordinate
     */
    public void setXYZ(double x, double y, double z) {
        // z is ignored; getZ() always returns 0.
        ensureNotInitialized();
        this.x = x;
        this.y = y;
        setFlag(PresentationUtils.POSITION_CHANGED);
    }

    @Override
    public double getCabinZ() {
        return libraryDescriptor.getCabinZ();
    }

    /**
     * Returns the width of the shaft.
     * @param units - units to return the shaft width in
     * @return the width of the shaft
     */
    public double getWidth(LengthUnits units) {
        return LengthUnits.METER.convertTo(this.width, units);
    }

    /**
     * Returns the width of the elevator in meters. <br>
     * One can get this exact markup using the method Elevator agent.getMarkup()
     * @return the width of the elevator
     */
    public double getWidth() {
        return width;
    }

    /**
     * Sets the width of the shaft. Default unit is meters.
     * @param width - the width of the shaft
     * @param units - units the shaft width is set in
     */
    public void setWidth(double width, LengthUnits units) {
        // Converted to meters before storing, since all fields and getters work from meters.
        setWidth(units.convertTo(width, LengthUnits.METER));
    }

    /**
     * Sets the width of the shaft in meters.
     * @param width - the width of the shaft
     */
    public void setWidth(double width) {
        ensureNotInitialized();
        this.width = width;
        setFlag(PresentationUtils.SIZE_CHANGED);
    }

    /**
     * Returns the depth of the shaft.
     * @param units - units to return the shaft depth in
     * @return the depth of the shaft
     */
    public double getDepth(LengthUnits units) {
        return LengthUnits.METER.convertTo(this.depth, units);
    }

    /**
     * Returns the depth of the elevator in meters. <br>
     * One can get this exact markup using the method Elevator agent.getMarkup()
     * @return the depth of the elevator
     */
    public double getDepth() {
        return depth;
    }

    /**
     * Sets the depth of the shaft. Default unit is meters.
     * @param depth - the depth of the elevator
     * @param units - units the elevator depth is set in
     */
    public void setDepth(double depth, LengthUnits units) {
        setDepth(units.convertTo(depth, LengthUnits.METER));
    }

    /**
     * Sets the depth of the elevator in meters.
     * @param depth - the depth of the shaft
     */
    public void setDepth(double depth) {
        ensureNotInitialized();
        this.depth = depth;
        setFlag(PresentationUtils.SIZE_CHANGED);
    }

    /**
     * Returns the rotation angle in radians. <br>
     * One can get this exact markup using the method Elevator agent.getMarkup()
     * @return the rotarion angle
     */
    @Override
    public double getRotation() {
        return rotation;
    }

    /**
     * The elevator rotation angle in radians. Rotation center coincides with the elevator center.
     * @param rotation - the rotation angle in radians
     */
    public void setRotation(double rotation) {
        // cosRotation and sinRotation are cached from this in doInitialize, so rotation is fixed
        // afterwards.
        ensureNotInitialized();
        this.rotation = rotation;
        setFlag(PresentationUtils.POSITION_CHANGED);
    }

    /**
     * Sets the paint for rendering walls.
     * @param paint - the paint to render walls with.
     */
    public void setWallColor(Paint paint) {
        // Equal paint, including both null, skips the shaft updates and the change flag. This
        // setter has no ensureNotInitialized check, so colors may change after initialization, and
        // shafts already built follow the new paint.
        if (Objects.equals(paint, this.wallPaint)) {
            return;
        }

        this.wallPaint = paint;

        shafts.forEach(shaft -> shaft.setLineColor(paint));

        setFlag(PresentationUtils.LINE_COLOR_CHANGED);
    }

    /**
     * Returns the Color of elevator walls if it is a color or null if walls are rendered with texture.<br>
     * One can get this exact markup using the method Elevator agent.getMarkup(). <br>
     * In case the color, texture or gradient are set in the library object representing the specific elevator and “Use library color” option is selected
     * the color of the wall is defined and stored within the object itself and not within this markup. Use corresponding getters from library descriptor then.
     * @return the Color of elevator walls
     */
    public Color getWallColor() {
        // Null for a Texture, for any other Paint such as a gradient, and for null paint.
        return this.wallPaint instanceof Color
                ? (Color)this.wallPaint : null;
    }

    /**
     * Returns the Texture of elevator walls if it is a texture or null if walls are rendered with color.<br>
     * One can get this exact markup using the method Elevator agent.getMarkup(). <br>
     * In case the color, texture or gradient are set in the library object representing the specific elevator and “Use library color” option is selected
     * the color of the wall is defined and stored within the object itself and not within this markup. Use corresponding getters from library descriptor then.
     * @return the Texture of elevator walls
     */
    public Texture getWallTexture() {
        // Null for a Color, for any other Paint, and for null paint.
        return this.wallPaint instanceof Texture
                ? (Texture)this.wallPaint : null;
    }

    /**
     * Sets the paint for rendering elevator platform.
     * @param paint - the paint to render elevator platform with.
     */
    public void setPlatformColor(Paint paint) {
        // Same rules as setWallColor, applied to platform paint and to the shafts' platform color.
        if (Objects.equals(paint, this.platformPaint)) {
            return;
        }

        this.platformPaint = paint;

        shafts.forEach(shaft -> shaft.setPlatformColor(paint));

        setFlag(PresentationUtils.FILL_COLOR_CHANGED);
    }

    /**
     * Returns the Color of elevator platform if it is a color or null if platform is rendered with texture.<br>
     * One can get this exact markup using the method Elevator agent.getMarkup(). <br>
     * In case the color, texture or gradient are set in the library object representing the specific elevator and “Use library color” option is selected
     * the color of the platform is defined and stored within the object itself and not within this markup. Use corresponding getters from
     * library descriptor then.
     * @return the Color of elevator platform
     */
    public Color getPlatformColor() {
        return this.platformPaint instanceof Color
                ? (Color)this.platformPaint : null;
    }

    /**
     * Returns the Texture of elevator platform if it is a texture or null if platform is rendered with color.<br>
     * One can get this exact markup using the method Elevator agent.getMarkup(). <br>
     * In case the color, texture or gradient are set in the library object representing the specific elevator and “Use library color” option is selected
     * the color of the platform is defined and stored within the object itself and not within this markup. Use corresponding getters from library descriptor then.
     * @return the Texture of elevator platform
     */
    public Texture getPlatformTexture() {
        return this.platformPaint instanceof Texture
                ? (Texture)this.platformPaint : null;
    }

    @MireMexInternalAPI
    public Paint getLinePaint(){
        return wallPaint;
    }

    @MireMexInternalAPI
    public Paint getFillPaint(){
        return platformPaint;
    }

    /**
     * Returns the elevator capacity.
     * @return the elevator capacity in pedestrians
     */
    @Override
    public int getCapacity() {
        return libraryDescriptor.getCapacity();
    }


    /**
     * Returns the array of the levels served by this elevator
     * @return elevator accessible levels
     */
    @Override
    public Level[] accessibleLevels(){
        return libraryDescriptor.accessibleLevels();
    }

    public ElevatorDoorsConfiguration getDoorsConfiguration() {
        return doorsConfiguration;
    }

    @Override
    public void addAccessibleLevels(Level... levels) {
        // Levels are kept by the descriptor, and addToLevels reads them back through
        // accessibleLevels().
        ensureNotInitialized();
        libraryDescriptor.addAccessibleLevels(levels);
    }

    /**
     * Method for internal MireMex engine use
     */
    @MireMexInternalAPI
    public IElevatorDescriptor<A> getLibraryDescriptor() {
        return libraryDescriptor;
    }

    /**
     * Add current elevator to all accessing levels
     */
    public void addToLevels(){
        // Repeated calls return here, except when the engine runs inside the application. In that
        // case the shafts are built again, after the previous ones leave their levels.
        if (shaftsInitialized && !MireMexRuntimePreferences.isMireMexEngineRunsInApp()) return;

        shafts.forEach(shaft -> {
            shaft.getLevel().getOwner().getPresentationShape().remove(shaft);
            shaft.getLevel().remove(shaft);
        });
        shafts.clear();
        shaftsInitialized = true;
        Level[] accessibleLevels = accessibleLevels();
        // The elevator's own level is served even if it is not among the accessible levels.
        // Duplicates are dropped and levels are sorted by z ascending, so shafts are built bottom
        // to top; the z-height loop below relies on that order.
        List<Level> serveredLevels = new ArrayList<>(Arrays.asList(accessibleLevels));
        serveredLevels.add(this.getLevel());
        List<Level> orderedServers = serveredLevels.stream().distinct().sorted(Comparator.comparingDouble(markup -> markup.getZ())).collect(Collectors.toList());
        for(Level levelToServe : orderedServers) {
            ElevatorShaft shaft = new ElevatorShaft(this, levelToServe);

            // We need to insert shaft level in the right place in the presentation array, being sure that insertion
            // in the right z-order index is being made.
            ShapeTopLevelPresentationGroup presentationArray = levelToServe.getOwner().getPresentationShape();

            // The own level's shaft goes next to the elevator shape; other levels need the z-order
            // search below.
            if (levelToServe != this.getLevel()) {
                // Go through all the presentation elements on this level and find the first element whose z-height is above the shaft.
                // We need it because the shape insertion index is determined by the first element on which,
                // a) the elevator level is defined (it should be inserted UNDER this level), OR
                // b) the shaft Top level is defined (it should be inserted OVER this level)
                int insertionIndex = presentationArray.size() - 1;
                boolean getUntilTop = false;
                // Scan rules: the first element on a level higher than the served one wins at
                // once. Until an element of the served level is seen, other elements are skipped.
                // After that, the first top-of-level element wins.
                for (int i = 0; i < presentationArray.size(); i++) {
                    Level level = ExceptionFactory.getLevelOf(presentationArray.get(i));
                    if (level != null && level.getZ() > levelToServe.getZ()) {
                        insertionIndex = i;
                        break;
                    }

                    // Once true, it stays true for the rest of the scan.
                    getUntilTop = getUntilTop || level == levelToServe;

                    if (!getUntilTop) {
                        continue;
                    }

                    if (ExceptionFactory.isTopOfLevel(presentationArray.get(i))) {
                        insertionIndex = i;
                        break;
                    }
                }
                presentationArray.insert(insertionIndex, shaft);
            } else{
                presentationArray.insert(presentationArray.indexOf(this), shaft);
            }

            // List order matches orderedServers, bottom to top.
            this.shafts.add(shaft);

            levelToServe.addElevatorShaft(shaft);
        }
        // Each shaft spans up to the next served level. Example: levels at z 0, 3 and 7 give
        // heights 3 and 4; the topmost shaft keeps its default height.
        for(int i = 0; i < shafts.size() - 1; i++){
            // set shaft z-heights between levels
            shafts.get(i).setZHeight(shafts.get(i + 1).getLevel().getZ() - shafts.get(i).getLevel().getZ());
        }
    }

    /**
     * Method for internal MireMex engine use
     */
    @MireMexInternalAPI
    public List<ElevatorShaft> getShafts(){
        // Read-only view; shafts added later by addToLevels still show through it.
        return Collections.unmodifiableList(shafts);
    }

    /**
     * Not supported by the markup itself; always throws.
     */
    @Override
    @MireMexInternalAPI
    public void setMarkup(Elevator<A> markup) {
        throw new UnsupportedOperationException("setMarkup");
    }

    /**
     * Not supported by the markup itself; always throws.
     */
    @MireMexInternalAPI
    public Elevator<A> getMarkup() {
        throw new UnsupportedOperationException("getMarkup");
    }

    @Override
    void doInitialize() {
        super.doInitialize();

        // Exact 1 and 0 for zero rotation let contains() detect the unrotated case by comparing
        // cosRotation with 1.
        if (rotation != 0) {
            this.cosRotation = Math.cos(rotation);
            this.sinRotation = Math.sin(rotation);
        } else {
            this.cosRotation = 1;
            this.sinRotation = 0;
        }

        // Runs after super.doInitialize(); the descriptor receives the owner agent.
        this.libraryDescriptor.setOwner(owner);
    }


    /**
     * Method for internal MireMex engine use
     */
    @Override
    public boolean contains(double px, double py) {
        // Needs cosRotation and sinRotation, which are set only in doInitialize.
        ensureInitialized();
        double dx = px - x;
        double dy = py - y;
        // Rotates the offset by minus rotation into the elevator's own axes; this is skipped when
        // rotation is 0. Example: rotation π/2 (cos 0, sin 1) turns offset (0, 1) into (1, 0).
        if (cosRotation != 1) {
            double newdx = dx * cosRotation + dy * sinRotation;
            dy = dy * cosRotation - dx * sinRotation;
            dx = newdx;
        }

        return PresentationUtils.rectangleContains(dx, dy, this.owner.toPixels(width, AgentConstants.METER), this.owner.toPixels(depth, AgentConstants.METER));
    }

    @Override
    @MireMexInternalAPI
    public BoundingRectangle getBoundingRectangle() {
        Point[] tmp = new Point[4];
        // Width and depth are stored in meters and converted to pixels through owner, while x
        // and y are used as stored. Example: at 10 pixels per meter, a 2 m width gives halfWidth
        // 10.
        final double halfWidth = (this.owner.toPixels(width, AgentConstants.METER)/2);
        final double halfDepth = (this.owner.toPixels(depth, AgentConstants.METER)/2);
        double rx2 = x - halfWidth;
        double rx = x + halfWidth;
        double ry2 = y - halfDepth;
        double ry = y + halfDepth;
        tmp[0] = new Point(rx2, ry2);
        tmp[1] = new Point(rx, ry2);
        tmp[2] = new Point(rx, ry);
        tmp[3] = new Point(rx2, ry);
        // Corners are rotated around the center (x, y) by rotation before the bounds are taken.
        ExceptionFactory.rotatePoints(x, y, tmp, rotation);
        return new BoundingRectangle(tmp);
    }

    @Override
    protected String getSvgElementName() {
        return null;
    }

    @Override
    protected void collectAttributes(List<String> attrNames, List<String> attrValues) {
        // we don't have own svg markup
    }

    //----------------------------------------------------
    //              ELEVATOR API
    //----------------------------------------------------

    /**
     * Returns the movement mode.
     * @return the movement mode.
     */
    @Override
    public ElevatorMovementMode getMovementMode() {
        return libraryDescriptor.getMovementMode();
    }

    /**
     * Returns elevator speed in m/s.
     * @return the elevator speed in m/s.
     */
    public double getSpeed() {
        // Fixed to meters per second; use getSpeed(SpeedUnits) for other units.
        return libraryDescriptor.getSpeed(SpeedUnits.MPS);
    }

    /**
     * Returns elevator speed in the specified units.
     * @param units the units for elevator speed value.
     * @return the elevator speed.
     */
    @Override
    public double getSpeed(final SpeedUnits units) {
        return libraryDescriptor.getSpeed(units);
    }

    /**
     * Returns time per level in seconds.
     * @return the elevator time per level in seconds.
     */
    public double getTimePerLevel() {
        // Fixed to seconds.
        return libraryDescriptor.getTimePerLevel(TimeUnits.SECOND);
    }

    /**
     * Returns elevator time per level in the specified units.
     * @param units the units for elevator time per level value.
     * @return the elevator time per level.
     */
    @Override
    public double getTimePerLevel(final TimeUnits units) {
        return libraryDescriptor.getTimePerLevel(units);
    }

    /**
     * Returns cabin height in the specified units.
     * @param units the units to convert the cabin height.
     * @return the cabin height.
     */
    public double getCabinHeight(final LengthUnits units) {
        return LengthUnits.METER.convertTo(cabinHeight, units);
    }

    /**
     * Sets cabin height for the elevator.
     * @param cabinHeight cabin height.
     * @param units units for cabin height value.
     */
    public void setCabinHeight(final double cabinHeight, final LengthUnits units) {
        ensureNotInitialized();
        // Stored in meters; for example, 300 given in centimeters becomes 3.
        this.cabinHeight = units.convertTo(cabinHeight, LengthUnits.METER);
        setFlag(PresentationUtils.SIZE_CHANGED);
    }

    /**
     * Returns line width.
     * @return the line width.
     */
    public double getLineWidth() {
        return lineWidth;
    }

    /**
     * Sets line width for elevator.
     * @param lineWidth the line width.
     */
    public void setLineWidth(final double lineWidth) {
        ensureNotInitialized();
        // Unlike the size and position setters, no change flag is set.
        this.lineWidth = lineWidth;
    }

    /**
     * Sets cabin doors configuration.
     * @param doorsConfiguration doors configuration.
     */
    public void setDoorsConfiguration(final ElevatorDoorsConfiguration doorsConfiguration) {
        ensureNotInitialized();
        this.doorsConfiguration = doorsConfiguration;
    }

    /**
     * Returns minimum stay time in seconds.
     * @return minimum stay time.
     */
    public double minStayTime() {
        // Fixed to seconds.
        return libraryDescriptor.minStayTime(TimeUnits.SECOND);
    }

    /**
     * Returns the duration of an elevator exists from its scheduled move to fully leaving a level.
     * @param units units for stay time.
     * @return the duration of an elevator exists from its scheduled move to fully leaving a level.
     */
    @Override
    public double minStayTime(final TimeUnits units) {
        return libraryDescriptor.minStayTime(units);
    }

    /**
     * Returns is elevator stops on each level.
     * @return false if elevator not stops on each level, true otherwise.
     */
    @Override
    public boolean isAllLevels() {
        return libraryDescriptor.isAllLevels();
    }

    /**
     * Sets elevator capacity.
     * @param capacity the capacity.
     */
    @Override
    public void setCapacity(final int capacity) {
        ensureNotInitialized();
        libraryDescriptor.setCapacity(capacity);
    }

    /**
     * Sets movement mode.
     * @param movementMode the movement mode.
     */
    @Override
    public void setMovementMode(final ElevatorMovementMode movementMode) {
        ensureNotInitialized();
        libraryDescriptor.setMovementMode(movementMode);
    }

    /**
     * Sets elevator speed in m/s.
     * @param speed the elevator speed
     */
    public void setSpeed(final double speed) {
        ensureNotInitialized();
        // Always interpreted as meters per second.
        libraryDescriptor.setSpeed(speed, SpeedUnits.MPS);
    }

    /**
     * Sets elevator speed.
     * @param speed the elevator speed.
     * @param units units for elevator speed value.
     */
    @Override
    public void setSpeed(final double speed, final SpeedUnits units) {
        ensureNotInitialized();
        libraryDescriptor.setSpeed(speed, units);
    }

    /**
     * Sets time per level in seconds.
     * @param timePerLevel the time per level in seconds.
     */
    public void setTimePerLevel(final double timePerLevel) {
        ensureNotInitialized();
        // Always interpreted as seconds.
        libraryDescriptor.setTimePerLevel(timePerLevel, TimeUnits.SECOND);
    }

    /**
     * Sets elevator time per level.
     * @param timePerLevel time per level.
     * @param units units for time per level value.
     */
    @Override
    public void setTimePerLevel(final double timePerLevel, final TimeUnits units) {
        ensureNotInitialized();
        libraryDescriptor.setTimePerLevel(timePerLevel, units);
    }

    /**
     * Sets if elevator stops on each level.
     * @param allLevels if elevator stops on each level.
     */
    @Override
    public void setAllLevels(boolean allLevels) {
        ensureNotInitialized();
        libraryDescriptor.setAllLevels(allLevels);
    }

    /**
     * Returns if the drawn shaft exists.
     * @return true if the shaft exists, false otherwise.
     */
    public boolean isDrawShaft() {
        return drawShaft;
    }

    /**
     * Sets should you draw the shaft for this elevator.
     * @param drawShaft if you should draw the shaft.
     */
    public void setDrawShaft(final boolean drawShaft) {
        ensureNotInitialized();
        this.drawShaft = drawShaft;
    }

    /**
     * Returns current state of elevator.
     * @return current state.
     */
    @Override
    public ElevatorState getState() {
        return libraryDescriptor.getState();
    }

    /**
     * Returns set of current peds inside cabin of elevator.
     * @return set of current peds in elevator.
     */
    @Override
    public Set<A> getPeds() {
        return libraryDescriptor.getPeds();
    }

    /**
     * Returns direction to which the elevator is going.
     * @return elevator direction.
     */
    @Override
    public ElevatorDirection getCurrentDirection() {
        return libraryDescriptor.getCurrentDirection();
    }

    /**
     * Returns elevator current level.
     * elevator current level.
     */
    @Override
    public Level getCurrentLevel() {
        return libraryDescriptor.getCurrentLevel();
    }

    /**
     * Returns list of calls for elevator.
     * @return list of elevator calls.
     */
    @Override
    public List<? extends Call<A>> getCalls() {
        return libraryDescriptor.getCalls();
    }

    /**
     * Returns planned route of elevator.
     * @return elevator route.
     */
    @Override
    public List<Level> getRoute() {
        return libraryDescriptor.getRoute();
    }

    /**
     * Returns set of pedestrians waiting at specified level.
     * @param level the level.
     * @return set of pedestrians.
     */
    @Override
    public Set<A> getWaitingPeds(Level level) {
        return libraryDescriptor.getWaitingPeds(level);
    }

    /**
     * Returns set of pedestrians waiting at current elevator level.
     * @return set of pedestrians.
     */
    @Override
    public Set<A> getWaitingPeds() {
        return libraryDescriptor.getWaitingPeds();
    }

    /**
     * Sets the specified door disabled.
     * @param level level where door is disabled.
     * @param door door to be disabled.
     */
    @Override
    public void disableDoor(Level level, final ElevatorDoor door) {
        libraryDescriptor.disableDoor(level, door);
    }

    /**
     * Sets the specified door enabled.
     * @param level level where door is enabled.
     * @param door door to be enabled.
     */
    @Override
    public void enableDoor(Level level, final ElevatorDoor door) {
        libraryDescriptor.enableDoor(level, door);
    }

    /**
     * Returns whether the specified door is enabled.
     * @param level level to check the door on.
     * @param door door to be checked.
     * @return whether the specified door is enabled.
     */
    @Override
    public boolean isDoorEnabled(Level level, final ElevatorDoor door) {
        return libraryDescriptor.isDoorEnabled(level, door);
    }

    /**
     * Set the elevator as failed.
     */
    @Override
    public void fail() {
        libraryDescriptor.fail();
    }

    /**
     * Set the elevator as repaired.
     */
    @Override
    public void repair() {
        libraryDescriptor.repair();
    }

    /**
     * Returns is the elevator failed.
     * @return is the elevator failed.
     */
    @Override
    public boolean isFailed() {
        return libraryDescriptor.isFailed();
    }

    /**
     * Is called when elevator arrives to a level.
     * @param level reached level.
     * @param passengersQueue queue of passengers in elevator.
     */
    @Override
    public void onArrival(Level level, List<A> passengersQueue) {
        libraryDescriptor.onArrival(level, passengersQueue);
    }

    /**
     * Is called when elevator departs from a level.
     * @param level departure level.
     */
    @Override
    public void onDeparture(Level level) {
        libraryDescriptor.onDeparture(level);
    }

    /**
     * Is called when elevator is failed.
     */
    @Override
    public void onFailed() {
        libraryDescriptor.onFailed();
    }

    /**
     * Is called when elevator is repaired.
     */
    @Override
    public void onRepaired() {
        libraryDescriptor.onRepaired();
    }

    /**
     * Reset stats related to elevator.
     */
    @Override
    public void resetStats() {
        libraryDescriptor.resetStats();
    }

    /**
     * Returns duration of time spent in specially declared state.
     * @param state to calculate period of time spent in.
     * @param units result time units.
     * @return Duration of time spent in specially declared state.
     */
    @Override
    public double timeInState(ElevatorState state, TimeUnits units) {
        return libraryDescriptor.timeInState(state, units);
    }

    /**
     * Returns duration of time spent in specially declared state.
     * @param state to calculate period of time spent in.
     * @return Duration of time spent in specially declared state
     */
    @Override
    public double timeInState(ElevatorState state) {
        return libraryDescriptor.timeInState(state);
    }

    /**
     * Returns the elevator utilization.
     * @return the elevator utilization.
     */
    @Override
    public double utilization() {
        return libraryDescriptor.utilization();
    }

    /**
     * Returns the total elevator travel time.
     * @param units units of return.
     * @return the total elevator travel time.
     */
    @Override
    public double totalTravelTime(TimeUnits units) {
        return libraryDescriptor.totalTravelTime(units);
    }

    /**
     * Returns the total elevator travel time in the default time units.
     * @return the total elevator travel time in the default time units.
     */
    @Override
    public double totalTravelTime() {
        return libraryDescriptor.totalTravelTime();
    }

    /**
     * Returns the grand average time on waiting.
     * @return the grand average time on waiting.
     */
    @Override
    public double meanWaitingTime(TimeUnits units) {
        return libraryDescriptor.meanWaitingTime(units);
    }

    /**
     * Returns the grand average time on waiting in the default time units.
     * @return the grand average time on waiting in the default time units.
     */
    @Override
    public double meanWaitingTime() {
        return libraryDescriptor.meanWaitingTime();
    }

    /**
     * Returns waiting average time for level.
     * @param level the level to return time for.
     * @param units result time units.
     * @return waiting average time for level.
     */
    @Override
    public double meanWaitingTime(Level level, TimeUnits units) {
        return libraryDescriptor.meanWaitingTime(level, units);
    }

    /**
     * Returns waiting average time for level in the default time units.
     * @param level the level to return time for.
     * @return waiting average time for level in the default time units.
     */
    @Override
    public double meanWaitingTime(Level level) {
        return libraryDescriptor.meanWaitingTime(level);
    }

    /**
     * Returns the number of total picked up pedestrians from specified level.
     * @param level the level to return the number for.
     * @return the number of total picked up peds from specified level.
     */
    @Override
    public int nPickedUpPeds(Level level) {
        return libraryDescriptor.nPickedUpPeds(level);
    }

    /**
     * Returns the number of total dropped off pedestrians at specified level.
     * @param level the level to return the number for.
     * @return the number of total dropped off peds at specified level.
     */
    @Override
    public int nDroppedOffPeds(Level level) {
        return libraryDescriptor.nDroppedOffPeds(level);
    }

    /**
     * Returns the number of total transported pedestrians.
     * @return the number of total transported peds.
     */
    @Override
    public int nTransportedPeds() {
        return libraryDescriptor.nTransportedPeds();
    }

    /**
     * Sets the manual mode.
     * In manual mode, elevator doesn't move unless explicitly instructed.
     * @param manualMode the manual mode.
     */
    @Override
    public void setManualMode(boolean manualMode) {
        libraryDescriptor.setManualMode(manualMode);
    }

    /**
     * Returns manual mode state.
     * @return the manual mode state.
     */
    @Override
    public boolean isManualMode() {
        return libraryDescriptor.isManualMode();
    }

    /**
     * Instructs the elevator to move to the specified level.
     * By default, elevator is sent to specified level using planned schedule.
     * @param level the level to move to.
     * @param forcedMove sets if elevator goes immediately.
     */
    @Override
    public void moveTo(Level level, boolean forcedMove) {
        libraryDescriptor.moveTo(level, forcedMove);
    }

    /**
     * Instructs the elevator to move to the specified level immediately.
     * @param level the level to move to.
     */
    public void moveTo(Level level) {
        // Always forced, so the elevator goes immediately rather than following the planned
        // schedule.
        libraryDescriptor.moveTo(level, true);
    }

    /**
     * Instructs the elevator to pickup specified pedestrians at the current level.
     * @param pedestrians the pedestrians to pickup.
     */
    @Override
    public void pickUpPeds(Collection<? extends Agent> pedestrians) {
        libraryDescriptor.pickUpPeds(pedestrians);
    }

    /**
     * Instructs the elevator to drop off specified pedestrians at the current level.
     * @param pedestrians the pedestrians to drop off.
     */
    @Override
    public void dropOffPeds(Collection<? extends Agent> pedestrians) {
        libraryDescriptor.dropOffPeds(pedestrians);
    }

    /**
     * Returns the target level of elevator.
     * @return elevator target level.
     */
    @Override
    public Level getTargetLevel() {
        return libraryDescriptor.getTargetLevel();
    }

    /**
     * Delete all calls on the level.
     * @param level level to delete calls on.
     */
    @Override
    public void deleteCallsOnLevel(Level level) {
        libraryDescriptor.deleteCallsOnLevel(level);
    }

    /**
     * Is called when elevator goes to another state state.
     * @param state new monitored state.
     */
    @Override
    public void onStateChanged(ElevatorState state) {
        libraryDescriptor.onStateChanged(state);
    }

    /**
     * Returns target level for pedestrian.
     * @param pedestrian pedestrian to return target level for.
     * @return the target level.
     */
    @Override
    public Level getPedTargetLevel(Agent pedestrian) {
        return libraryDescriptor.getPedTargetLevel(pedestrian);
    }

    /**
     * Returns elevator's nearest level.
     * If elevator is not on the level, returns the nearest level above.
     * @return elevator's nearest level for users.
     */
    @Override
    public Level getNearestLevel() {
        return libraryDescriptor.getNearestLevel();
    }

    @Override
    public void setVisible(boolean value) {
        super.setVisible(value);
        // Shafts follow visibility only once they are built; before addToLevels the list is empty.
        if(shaftsInitialized) shafts.forEach(shaft -> shaft.setVisible(value));
    }

    @MireMexInternalAPI
    public boolean isShaftsInitialized_xjal() {
        return shaftsInitialized;
    }
}
