package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.internal.MessageKeys;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Color;
import java.util.List;

/**
 * Visual object that shows current density of agents or people traveling within the markup.
 */
public class DensityMap extends AbstractLevelMarkup implements CustomColorProvider {

    public DensityMap() { }

    /**
     * Owner time in seconds, recorded when the owner is set.
     */
    private double ownerTime;


    @Override
    public void setOwner(Agent owner) {
        super.setOwner(owner);
        // Recorded in seconds and passed to the grid storage in prepareGridBasedMap, so the owner
        // must be set before the map is prepared. A null owner fails here with
        // NullPointerException after super.setOwner has run.
        ownerTime = owner.time(TimeUnits.SECOND);
    }

    @Deprecated
    public DensityMap(final Agent owner, final ShapeDrawMode drawMode, boolean deviceDependent, double x, double y, double width, double height,
               double transparency, double criticalDensity,  DensityMapDisplayedValue displayedValue, boolean slidingWindowEnabled, 
               double slidingWindow, boolean enableAttenuation, DensityMapType densityMapType, DensityMapColorScheme colorScheme) {
        super(owner, ShapeDrawMode.SHAPE_DRAW_2D, deviceDependent);

        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        colorMapper.setTransparency(transparency);
        colorMapper.setColorScheme(colorScheme);
        colorMapper.setCriticalDensity(criticalDensity);
        this.displayedValue = displayedValue;
        this.slidingWindowEnabled = slidingWindowEnabled;
        // The window is given in the engine's model time unit and stored in seconds, as in
        // setSlidingWindow(double).
        this.slidingWindowDuration = owner.getEngine().getTimeUnit().convertTo(slidingWindow, TimeUnits.SECOND);
        this.enableAttenuation = enableAttenuation;
        this.densityMapType = densityMapType;
        ownerTime = owner.time(TimeUnits.SECOND);
    }

    /**
     * Reset map to initial state: clear all accumulated map data.
     */
    public void reset() {
        if(dataStorage != null){
            dataStorage.reset();
        }
    }


    /**
     * Field initializers run after the super constructor and before either constructor body, so
     * the deprecated constructor's assignments replace these defaults.
     */
    private double x;

    private double y;

    private double width = 10;

    private double height = 200;

    /**
     * Global map attenuation using.
     */
    private boolean enableAttenuation = true;


    private boolean hidden = false;

    private DensityMapDataStorage dataStorage;

    private DensityMapAnimator animator;

    /**
     * Color lookups come back through customColor, so a subclass that overrides it supplies the
     * colors for the mapper.
     */
    private final DensityMapColorMapper colorMapper = new DensityMapColorMapper(this){
        @Override
        Color colorFor(double value) {
            return DensityMap.this.customColor(value);
        }
    };

    private DensityMapType densityMapType = DensityMapType.PEDESTRIAN;
    /**
     * Indicates which value should be shown on map image.
     */
    private DensityMapDisplayedValue displayedValue = DensityMapDisplayedValue.DENSITY_VALUE_MAX;

    /**
     * Indicated data accumulating within defined window time.
     */
    private boolean slidingWindowEnabled = false;

    /**
     * Indicated data accumulating window length in seconds.
     */
    private double slidingWindowDuration = 0;

    /**
     * Returns the X coordinate of the map.
     */
    public double getX() {
        return x;
    }

    /**
     * Change map X position.
     */
    public void setX(double x) {
        // Unchanged values return early so the position flag is not raised; collectAttributes
        // writes x and y only while that flag is set. NaN never compares equal, so setting NaN
        // always raises the flag.
        if(x == this.x){
            return;
        }
        this.x = x;
        setFlag(PresentationUtils.FLAG_POSITION);

    }

    /**
     * Returns the Y coordinate of the map.
     */
    public double getY() { return y; }

    /**
     * Change map Y position.
     */
    public void setY(double y) {
        if(y == this.y){
            return;
        }
        this.y = y;
        setFlag(PresentationUtils.FLAG_POSITION);
    }


    /**
     * Width of the density map visual object.
     */
    public double getWidth() { return width;  }

    /**
     * Set width of the visual object.
     */
    public void setWidth(double width) {
        if(width == this.width){
            return;
        }
        this.width = width;
        setFlag(PresentationUtils.FLAG_SIZE);
    }

    /**
     * Height of the visual object.
     */
    public double getHeight() { return height; }

    /**
     * Set height of the density map visual object.
     */
    public void setHeight(double height) {
        if(height == this.height){
            return;
        }
        this.height = height;
        setFlag(PresentationUtils.FLAG_SIZE);
    }

    /**
     * Returns map transparency.
     */
    public double getTransparency() {
        return colorMapper.getTransparency();
    }

    /**
     * Returns map type.
     */
    public DensityMapType getType() {
        return densityMapType;
    }

    /**
     * Set map type.
     */
    public void setType(DensityMapType type) {
        // Map type is read only when the grid is prepared, so it can change only before
        // initialization.
        ensureNotInitialized();
        this.densityMapType = type;
    }

    /**
     * Set map transparency.
     */
    public void setTransparency(double transparency) {
        // Transparency is a fraction in [0, 1], e.g. 0.5 passes and 1.2 is reported.
        if(transparency < 0 || transparency > 1){
            error("Parameter 'transparency' should be in the range [0, 1]!");
        }

        colorMapper.setTransparency(transparency);

        if (animator != null) {
            animator.refresh();
        }
    }

    /**
     * Returns critical density threshold.
     */
    public double getCriticalDensity() {
        return colorMapper.getCriticalDensity();
    }

    /**
     * Set critical density threshold.
     */
    public void setCriticalDensity(double criticalDensity) {
        if (criticalDensity == colorMapper.getCriticalDensity()) {
            return;
        }
        colorMapper.setCriticalDensity(criticalDensity);
        // Both flags are raised: the critical-density attribute is written under the size flag,
        // and the sampled colors are spaced by this value.
        setFlag(PresentationUtils.FLAG_SIZE);
        setFlag(PresentationUtils.FLAG_COLORS);

        if (animator != null) {
            animator.refresh();
        }
    }

    /**
     * Set sliding window for density map.
     */
    public void setSlidingWindow(double slidingWindow) {
        if(owner == null){
            error("Owner is null. Set owner or use setSlidingWindow(double, TimeUnits) instead.");
        }

        setSlidingWindow(slidingWindow, owner.getEngine().getTimeUnit());
    }

    /**
    * Set sliding window for density map.
     */
    public void setSlidingWindow(double slidingWindow, TimeUnits timeUnit) {
        // Turning the window on selects WINDOW attenuation, which is fixed at preparation, so that
        // needs an uninitialized map. Once the window is enabled, its length can still change and
        // is passed to the existing storage.
        if(!slidingWindowEnabled){
            ensureNotInitialized();
        }
        // Stored in seconds, e.g. 5 minutes becomes 300.
        slidingWindowDuration = timeUnit.convertTo(slidingWindow, TimeUnits.SECOND);
        slidingWindowEnabled = true;
        if(dataStorage != null){
            ((DensityMapGridDataStorage)dataStorage).setWindowSize(slidingWindowDuration);
        }
    }

    /**
     * Return current window size value.
     */
    public double getSlidingWindow() {
        if(owner == null){
            error("Owner is null. Set owner or use getSlidingWindow( TimeUnits) instead.");
        }
        return getSlidingWindow(owner.getEngine().getTimeUnit());
    }

    /**
     * Return current window size value.
     */
    public double getSlidingWindow(TimeUnits timeUnit) {
        // Zero until a window is set.
        return TimeUnits.SECOND.convertTo(slidingWindowDuration, timeUnit);
    }

    /**
     * Return how to display density values in the form.
     */
    public DensityMapDisplayedValue getDensityValue() {
        return displayedValue;
    }

    /**
     * Set type of interest determining how density values are displaying on visual.
     */
    public void setDensityValue(final DensityMapDisplayedValue displayedValue) {
        ensureNotInitialized();
        this.displayedValue = displayedValue;
    }

    /**
     * If true using attenuation in map calculation.
     */
    public boolean isEnableAttenuation() {
        return enableAttenuation;
    }

    /**
     * Enable attenuation mechanism.
     * @param enableAttenuation true if enable, false otherwise
     */
    public void setEnableAttenuation(boolean enableAttenuation) {
        if(this.enableAttenuation == enableAttenuation){
            return;
        }
        this.enableAttenuation = enableAttenuation;
        // Before preparation, the flag only feeds the attenuation choice in prepareGridBasedMap.
        if (dataStorage != null && !slidingWindowEnabled) {
            dataStorage.setAttenuationType(enableAttenuation ?
                    DensityMapGridDataStorage.AttenuationType.LINEAR
                    : DensityMapGridDataStorage.AttenuationType.NONE);
        }
    }

    /**
     * Gets color scheme of the density map.
     * @return color scheme of the density map.
     * @see DensityMapColorScheme
     */
    public DensityMapColorScheme getColorScheme() {
        return colorMapper.getColorScheme();
    }

    /**
     * Sets color scheme of the density map.
     * @param colorScheme the {@link DensityMapColorScheme}.
     * @see #getColorScheme()
     */
    public void setColorScheme(final DensityMapColorScheme colorScheme) {
        colorMapper.setColorScheme(colorScheme);
        setFlag(PresentationUtils.FLAG_COLORS);

        if (animator != null) {
            animator.refresh();
        }
    }

    // Redeclares interface method to throw owner's error directly:
    @Override
    @MireMexInternalCodegenAPI
    public Color customColor(double density) {
        // Throws unless a subclass overrides it. The error is created by the owner, so the owner
        // must be set.
        throw owner.error("Error: customColor(density) function should be overridden for CUSTOM color scheme");
    }

    /**
     * Display the map to the visualization.
     */
    public void show() {
        display(true);
    }

    /**
     * Hide map from the visualization.
     */
    public void hide() {
        display(false);
    }

    /**
     * Show or hide map to the visualization.
     */
    public void display(boolean show) {
        // Remembered even when there is no animator, so an animator created later starts with the
        // same visibility.
        hidden = !show;
        if(animator == null){
            return;
        }
        if (show) {
            animator.show();
        }
        else {
            animator.hide();
        }
    }

    public double currentDensity(double x, double y) {
        // Before preparation, and after onDestroy, every point reads as zero density.
        if (dataStorage == null) {
            return 0;
        }
        if (dataStorage instanceof DensityMapGridDataStorage) {
            // A point outside the grid only produces a warning; the storage is still queried.
            if (((DensityMapGridDataStorage)dataStorage).isOutside(x, y)) {
                owner.warning(MessageKeys.POINT_OUTSIDE_DENSITY_MAP, x, y, getLevel().getName());
            }
            return ((DensityMapGridDataStorage)dataStorage).densityAt(x, y);
        }
        throw new RuntimeException("Internal error: unsupported map type");
    }

    /**
     * Get density map value at the specified point.
     * @param x the X-coordinate of the point
     * @param y the Y-coordinate of the point
     * @return value the maximum density at the specified point.
     */
    public double maximumDensity (double x, double y) {
        return valueAt(x, y, DensityMapDisplayedValue.DENSITY_VALUE_MAX);
    }

    /**
     * Get density map value at the specified point.
     * @param x the X-coordinate of the point
     * @param y the Y-coordinate of the point
     * @return value the mean density at the specified point.
     */
    public double meanDensity(double x, double y) {
        return valueAt(x, y, DensityMapDisplayedValue.DENSITY_VALUE_MEAN);
    }

    /**
     * Get density map value at the specified point.
     * @param x the X-coordinate of the point
     * @param y the Y-coordinate of the point
     * @return the requested density value at the specified point.
     */
    private double valueAt(double x, double y, DensityMapDisplayedValue interest) {
        if (dataStorage == null) {
            return 0;
        }
        if (dataStorage instanceof DensityMapGridDataStorage) {
            if (((DensityMapGridDataStorage)dataStorage).isOutside(x, y)) {
                owner.warning(MessageKeys.POINT_OUTSIDE_DENSITY_MAP, x, y, getLevel().getName());
            }
            // With a sliding window enabled, values come only from the windowed data.
            if(slidingWindowEnabled){
                return ((DensityMapGridDataStorage)dataStorage).windowedValueAt(x, y, interest);
            }
            else{
                return ((DensityMapGridDataStorage)dataStorage).valueAt(x, y, interest);
            }
        }
        throw new RuntimeException("Internal error: unsupported map type");
    }

    /**
     * Drops storage and animator. Afterwards queries return 0, getDataStorage throws, and
     * prepareGridBasedMap can run again.
     */
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        //clean the references
        dataStorage = null;
        animator = null;
    }

    @MireMexInternalLibraryAPI
    public void prepareGridBasedMap(double x, double y, final int xCellsCount, final int yCellsCount, final double cellSide) {
        // Preparation runs once. A second call without onDestroy in between throws.
        if (dataStorage != null) {
            throw new RuntimeException("Internal error: dataSource not null already!");
        }
        if (animator != null) {
            throw new RuntimeException("Internal error: animator not null already!");
        }
        final DensityMapGridDataStorage.AttenuationType attenuationType;
        if(densityMapType != DensityMapType.PEDESTRIAN && densityMapType != DensityMapType.TRANSPORTER){
            throw new RuntimeException("Internal error: unsupported map type");
        }

        // Precedence: a sliding window wins over linear attenuation, which wins over none.
        if(slidingWindowEnabled){
            attenuationType = DensityMapGridDataStorage.AttenuationType.WINDOW;
        }
        else if(enableAttenuation){
            attenuationType = DensityMapGridDataStorage.AttenuationType.LINEAR;
        }
        else{
            attenuationType = DensityMapGridDataStorage.AttenuationType.NONE;
        }

        // Storage and animator capture the settings that are current at this point, which is why
        // type and displayed value cannot change after initialization.
        dataStorage = new DensityMapGridDataStorage(owner, xCellsCount, yCellsCount, x, y, cellSide, displayedValue, attenuationType, slidingWindowDuration, ownerTime);
        animator = new DensityMapAnimatorImpl(this, x, y, cellSide, hidden);
    }

    @MireMexInternalLibraryAPI
    public DensityMapDataStorage getDataStorage() {
        if(dataStorage != null) {
            return dataStorage;
        }
        else{
            throw new RuntimeException("Internal error: map not prepared");
        }
    }

    @Override
    public boolean contains(double x, double y) {
        ensureInitialized();
        // The point is tested relative to the map origin, e.g. x = 105 on a map at x = 100 is
        // tested as 5.
        return PresentationUtils.isInside(x - this.x, y - this.y, width, height);
    }


    /**
     * Get color by density value.
     *
     * @param density for the threshold.
     */
    public Color getColor(double density){
        return colorMapper.getColor(density);
    }


    /**
     * Get color by density value.
     *
     * @param density for the threshold.
     * @deprecated use {@link #getColor(double)}.
     */
    @MireMexInternalAPI
    @Deprecated
    public Color getColor(double density, boolean deviceDependent){
        return colorMapper.getColor(density);
    }


    @Override
    protected String getSvgElementName() {
        return "MarkupDensityMap";
    }

    @Override
    protected void collectAttributes(List<String> names, List<String> values) {
        super.collectAttributes(names, values);

        if (hasFlag(PresentationUtils.FLAG_POSITION)) {
            PresentationUtils.addPositionAttributes(names, values, getX(), getY());
        }

        if (hasFlag(PresentationUtils.FLAG_SIZE)) {
            PresentationUtils.addAttribute(names, values, "height", getHeight());
            PresentationUtils.addAttribute(names, values, "width", getWidth());
            PresentationUtils.addAttribute(names, values, "critical-density", getCriticalDensity());
        }

        if (hasFlag(PresentationUtils.FLAG_COLORS)) {

            // Add approximate colors

            int numColors = 36;
            double density = 0.0;
            // Takes 36 samples evenly spaced from 0 up to, but not including, the critical
            // density. With a critical density of 3.6 the step is 0.1 and the last sample is 3.5.
            // A critical density of 0 gives 36 samples of the color at 0.
            double delta = colorMapper.getCriticalDensity() / numColors;
            StringBuilder builder = new StringBuilder("");
            for (int i = 0; i < numColors; i++) {
                Color c = getColor(density);
                // Alpha is flattened to fully transparent or fully opaque, so partial transparency
                // is not part of the exported colors.
                int alpha = (c.getAlpha() == 0 ? 0 : 255);
                c = new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
                builder.append(SharedUtils.svgColor(c)).append(" ");
                density += delta;
            }
            PresentationUtils.addStringAttribute(names, values, "colors", builder.toString());
        }
    }
}
