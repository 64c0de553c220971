package com.miremex.libraries.modules.level_system;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.markup.Level;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Provides the interface to retrieve the pre-calculated level data.
 * <p>
 * This class generates an instance of a {@link LevelData} for the specified level. The returned object can be
 * used for custom pathfinding operations.
 */
public final class LevelDataStorage implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Settings in meters. They override the builder defaults and apply only to levels not yet in
     * the cache.
     */
    private double boundingOffset = 25;
    private double constraintOptimizerTolerance = 1e-1;
    private boolean optimizeConstraints = true;
    /**
     * transient, so default serialization skips the computed data.
     */
    @MireMexCustomSerialization
    private transient Map<Level, LevelData> levelDataCache = new HashMap<>();

    private LevelDataStorage() {
    }

    /**
     * Retrieves the LevelData storage instance kept as a custom object of the root agent.
     *
     * @param theAgent The pathfinding agent
     * @return The level data storage instance
     */
    public static LevelDataStorage get(Agent theAgent) {
        // One storage per root agent, shared by every agent under that root.
        ExtRootModelAgent ext = theAgent.getRootAgent().ext(ExtRootModelAgent.class);
        // Reuse the stored instance, if any
        LevelDataStorage storage = (LevelDataStorage) ext.getCustomObject(LevelDataStorage.class);
        if (storage == null) {
            storage = new LevelDataStorage();
            ext.setCustomObject(LevelDataStorage.class, storage);
        }
        return storage;
    }

    /**
     * Retrieves {@link LevelData} for the specified {@link Level}. The {@link LevelData} is calculated only once and
     * then reused for subsequent requests for the same level. If the geometry of the level has changed during the
     * simulated run, then the calculated data does not reflect it.
     *
     * @param level The level to calculate data for
     * @return The level data calculated for the specified level
     */
    public synchronized LevelData getLevelData(Level level) {
        // The two-argument overload reenters the same lock.
        return getLevelData(level, null);
    }

    /**
     * Retrieves {@link LevelData} for the specified {@link Level}. The {@link LevelData} is calculated only once and
     * then reused for subsequent requests for the same level. If the geometry of the level has changed during the
     * simulated run, then the calculated data does not reflect it.
     *
     * @param level               The level to calculate data for
     * @param restrictionCallback {@link LevelDataBuilder#build(BiFunction)}
     * @return The level data calculated for the specified level
     */
    public synchronized LevelData getLevelData(Level level, BiFunction<Agent, Boolean, Boolean> restrictionCallback) {
        // The meter tolerance becomes the pixel constraintTolerance, not the snapping eps.
        // Example: at 10 pixels per meter, the default 0.1 m gives 1 pixel.
        double optimizerEps = level.getSpace().toPixels(this.constraintOptimizerTolerance, AgentConstants.METER);
        // Built once per level. A later call with another callback or changed settings gets the
        // cached data unchanged.
        return this.levelDataCache.computeIfAbsent(
                level,
                k -> new LevelDataBuilder(k)
                        .setBoundingOffset(this.boundingOffset, AgentConstants.METER)
                        .setOptimizeConstraints(this.optimizeConstraints)
                        .setConstraintTolerance(optimizerEps)
                        .build(restrictionCallback)
        );
    }

    /**
     * Changes the default in meters by which the bounding rectangle of the level's free space outlets will be extruded.
     * <p>
     * If this value is too thin, it can result in the uncovered boundary like in the case of area nodes. Also,
     * big deviation values may negatively affect performance.
     * If the calculated data is invalid it has to be recalculated via {@link #getLevelData(Level, BiFunction)} call.
     *
     * @param boundingOffset The bounding offset value in meters
     */
    public void setBoundingOffset(double boundingOffset) {
        this.boundingOffset = boundingOffset;
    }

    /**
     * Sets the desirable tolerance in meters under which new constraint nodes will be discarded.
     * <p>
     * If the calculated data is invalid it has to be recalculated via {@link #getLevelData(Level, BiFunction)} call.
     *
     * @param constraintOptimizerTolerance The tolerance level to optimize the obstacles
     */
    public void setConstraintOptimizerTolerance(double constraintOptimizerTolerance) {
        this.constraintOptimizerTolerance = constraintOptimizerTolerance;
    }

    /**
     * Enables/disables constraint optimization step for the future runs.
     * <p>
     * The default value is {@code true}
     * If the calculated data is invalid it has to be recalculated via {@link #getLevelData(Level, BiFunction)} call.
     *
     * @param optimize {@code true} to enable optimization, {@code false} otherwise
     * @see ConstraintOptimizer
     */
    public void setOptimizeConstraints(boolean optimize) {
        this.optimizeConstraints = optimize;
    }

}
