/*
 * Draws a cylindrical tank at a fixed x, y, z with a given diameter and height, and shows its
 * contents as a stack of colored batches read from a data source. Setters work only before
 * initialization, and each one sets the presentation flag for the attribute group it changes:
 * position, z, or geometry. On each update pass, batch sizes and colors are hashed and progress is
 * compared, and the dynamic or progress flag is set only when something differs. collectAttributes
 * then writes out just the groups whose flags are set.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Paint;
import java.util.List;
import java.util.Objects;

/**
 * Markup for storage tanks.
 */
public class StorageTank extends AbstractFluidMarkup<StorageTankDataSource> implements AbstractPositionalMarkup {

    private static final long serialVersionUID = 1L;
    private double x;
    private double y;
    private double z;
    /**
     * Default size of the tank when it is created with the no-argument constructor.
     */
    private double diameter = 100;
    private double height = 100;

    /**
     * The hash of the batch sizes and colors from the last update, and the last processing
     * progress seen; update passes compare against them to skip unchanged redraws.
     */
    private int batchHash = 0;
    private double progress = 0;

    public StorageTank() {
        this.color = UtilitiesColor.markupDefaultStorageTank;
    }

    @Deprecated
    public StorageTank(Agent host, ShapeDrawMode mode, boolean permanent, double x, double y, double z,
                       double diameter, double height, Paint color) {
        super(host, mode, permanent, color);
        // Position and size are copied as given, with no range check, so a zero or negative
        // diameter is accepted.
        this.x = x;
        this.y = y;
        this.z = z;
        this.diameter = diameter;
        this.height = height;
    }

    @Override
    public double getX() {
        return x;
    }

    /**
     * @param x link x on canvas
     */
    public void setX(double x) {
        ensureNotInitialized();
        this.x = x;
        setFlag(PresentationUtils.FLAG_POSITION);
    }

    @Override
    public double getY() {
        return y;
    }

    /**
     * @param y link Y on canvas
     */
    public void setY(double y) {
        ensureNotInitialized();
        this.y = y;
        setFlag(PresentationUtils.FLAG_POSITION);
    }

    @Override
    public double getZ() {
        return z;
    }

    /**
     * @param z link z-level on canvas
     */
    public void setZ(double z) {
        ensureNotInitialized();
        this.z = z;
        setFlag(PresentationUtils.FLAG_Z);
    }

    @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
    public double getDiameter() {
        return diameter;
    }

    public void setDiameter(double diameter) {
        ensureNotInitialized();
        this.diameter = diameter;
        setFlag(PresentationUtils.FLAG_GEOMETRY);
    }

    @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        ensureNotInitialized();
        this.height = height;
        setFlag(PresentationUtils.FLAG_GEOMETRY);
    }

    /**
     * Returns "true" if given point is inside of current object.
     *
     * @param x X coordinate of the point
     * @param y Y coordinate of the point
     * @return {@code true} if given point is inside of current object, otherwise {@code false}.
     */
    @Override
    public boolean contains(double x, double y) {
        // The tank's circular footprint is tested, and a point exactly on the rim counts as
        // inside; height and z are ignored. Example: diameter 100 centred at (0,0) with point
        // (30,40) gives distance 50, which is not above 50, so the result is true.
        if (Utilities.getDistance(this.x, this.y, x, y) <= diameter / 2.0) {
            return true;
        }
        return false;
    }

    @Override
    protected String getSvgElementName() {
        return "MarkupStorageTank";
    }

    @Override
    protected void collectAttributes(List<String> attributeNames, List<String> attributeValues) {
        super.collectAttributes(attributeNames, attributeValues);

        if (hasFlag(PresentationUtils.FLAG_POSITION)) {
            PresentationUtils.addPosition(attributeNames, attributeValues, this.getX(), this.getY());
        }

        if (hasFlag(PresentationUtils.FLAG_Z)) {
            PresentationUtils.addAttribute(attributeNames, attributeValues, "3d-z", getOutsideLevelZ() + this.getZ());
        }

        if (hasFlag(PresentationUtils.FLAG_GEOMETRY)) {
            PresentationUtils.addAttribute(attributeNames, attributeValues, "radius", diameter / 2.0);
            PresentationUtils.addAttribute(attributeNames, attributeValues, "3d-z-height", getHeight());
        }

        if (hasFlag(PresentationUtils.FLAG_COLOR)) {
            // A plain Color is outlined in a brighter shade, while other Paint kinds are written
            // unchanged.
            PresentationUtils.addAttribute(attributeNames, attributeValues, "stroke-color", color instanceof Color ? ((Color) color).brighter() : color);
        }

        if (hasFlag(PresentationUtils.FLAG_DYNAMIC) && dataSource != null) {
            int l = dataSource.numberOfBatches();

            PresentationUtils.addAttribute(attributeNames, attributeValues, "newbatches", l);

            // The sum becomes infinite if any batch is infinite or the sum overflows, and that
            // picks the branch below.
            double total = 0;
            for (int i = 0; i < l; ++i) {
                double sz = dataSource.getBatchSize(i);
                total += sz;
            }

            if (total < Double.POSITIVE_INFINITY) {

                double cap = dataSource.getCapacity();
                // Without a finite capacity, the scale is twice the contents, so the tank is drawn
                // half full. Example: batches 30 and 10 give captot 80, fractions 0.375 and 0.125,
                // and start offsets 0 and 0.375.
                double captot = cap < Double.POSITIVE_INFINITY ? cap : total * 2;

                double size = 0;
                for (int i = 0; i < l; ++i) {
                    double bsize = dataSource.getBatchSize(i);
                    double val = bsize / captot;
                    Color batchColor = dataSource.getBatchColor(i);
                    // Each batch attribute is "index start fraction color", where start is the
                    // running sum of the fractions of the batches below it.
                    PresentationUtils.addAttribute(attributeNames, attributeValues, "batch",
                            new StringBuilder().append(i)
                                    .append(" ")
                                    .append(SVGUtils.svgNumberFormat(size))
                                    .append(" ")
                                    .append(SVGUtils.svgNumberFormat(val))
                                    .append(" ").append(SVGUtils.svgColor(batchColor)).toString());
                    size += val;

                }
            } else {
                // Fractions cannot be computed from an infinite total, so only the first batch of
                // infinite size is written, spanning 0 to 1. If the total overflowed without any
                // infinite batch, no batch attribute is written.
                for (int i = 0; i < l; ++i) {
                    if (dataSource.getBatchSize(i) == Double.POSITIVE_INFINITY) {
                        // when auto-refilling tank found, no other batches visible anymore
                        Color batchColor = dataSource.getBatchColor(i);
                        PresentationUtils.addAttribute(attributeNames, attributeValues, "batch",
                                new StringBuilder().append(i)
                                        .append(" ")
                                        .append("0")
                                        .append(" ")
                                        .append("1")
                                        .append(" ")
                                        .append(SVGUtils.svgColor(batchColor)).toString());
                        break;
                    }
                }
            }
        }

        if (hasFlag(PresentationUtils.FLAG_PROGRESS) && dataSource != null) {
            PresentationUtils.addAttribute(attributeNames, attributeValues, "progress", dataSource.getProcessingProgress());
        }
    }

    @MireMexInternalCodegenAPI
    @Override
    public void updateDynamicProperties() {
        if (dataSource != null) {
            int l = dataSource.numberOfBatches();
            // Sizes fill the first l slots and colors the next l, so a change in either one
            // changes the hash and marks the batches for redraw.
            Object[] vals = new Object[2 * l];
            for (int i = 0; i < l; ++i) {
                double size = dataSource.getBatchSize(i);
                vals[i] = size;
                Color batchColor = dataSource.getBatchColor(i);
                vals[i + l] = batchColor;
            }

            int newHash = Objects.hash(vals);
            if (batchHash != newHash) {
                batchHash = newHash;
                setFlag(PresentationUtils.FLAG_DYNAMIC);
            }

            // Exact inequality is used, so any change in progress, however small, sets the
            // progress flag.
            double progress = dataSource.getProcessingProgress();
            if (this.progress != progress) {
                this.progress = progress;
                setFlag(PresentationUtils.FLAG_PROGRESS);
            }
        }
        super.updateDynamicProperties();
    }
}
