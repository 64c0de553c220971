/*
 * Builds one RackShapes per rack of the given storage, hands every shape to a single ShapeAnimator
 * and shows it at once, so boxes appear before any recoloring. Recoloring starts only when
 * scheduleUpdates is called. Its event walks the RackShapes list, and each one reads cell values
 * and cell states from the storage controller found through the module helper. colorFor turns each
 * value into a color through a static cache shared by every DebugAnimator instance.
 */
package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Pair;
import com.miremex.engine.Point;
import com.miremex.engine.markup.RackPlacement;
import com.miremex.engine.markup.Storage;
import com.miremex.engine.markup.StorageCell;
import com.miremex.engine.markup.StorageCellState;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.libraries.modules.core.AnimatorShapeGroups;
import com.miremex.libraries.modules.core.ShapeAnimator;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Debug overlay with one box per cell of every rack, plus a rail line. Box fills are recolored
 * periodically from cell fill levels.
 */
public class DebugAnimator implements Serializable {

	private static final long serialVersionUID = 1L;
	private final static double MARGIN = 5.0;
	private static final double LINE_WIDTH = 2.0;
	private static final double SMALL_VALUE = 0.1;
	private static final Color BLUE_COLOR = ColorConstants.blue;
	private static final Color MAGENTA_COLOR = ColorConstants.magenta;
	private static final Color SILVER_COLOR = ColorConstants.silver;
	private static final LineStyle SOLID_STYLE = LineStyle.LINE_STYLE_SOLID;
	private static final LineStyle DOTTED_STYLE = LineStyle.LINE_STYLE_DOTTED;
	private static final Color CELL_FILL_COLOR = new Color(203, 159, 238, 64);
	private static final Color MIN_CELL_COLOR = new Color(178, 34, 34, 0);
	/**
	 * MIN and MAX share the same RGB and differ only in alpha, so a fill level changes just the
	 * transparency: fully clear at 0, opaque at 1.
	 */
	private static final Color MAX_CELL_COLOR = new Color(178, 34, 34, 255);
	private static final Color RESERVED_CELL_COLOR = new Color(245, 216, 62, 255);
	private static final Color INACTIVE_CELL_COLOR = new Color(25, 0, 100, 255);
	private static final boolean SHOW_LABELS = false;
	private static final boolean SHOW_OUTLINES = false;
	private static final boolean SHOW_FILL = true;
	private static final Color RAIL_COLOR = ColorConstants.black;
	private static final LineStyle RAIL_STYLE = LineStyle.LINE_STYLE_DASHED;

	private ShapeAnimator animator;
	/**
	 * Cache for colors depending on cell fill value (0 to 1) or cell state code
	 */
	private static Map<Double, Color> colorCache = new LinkedHashMap<>();

	List<RackShapes> rackShapes;
	private final Storage storage;
	private ShapeDrawMode drawMode;
	/**
	 * Null until scheduleUpdates first runs; once set, it is the guard that stops a second event
	 * from being created.
	 */
	DynamicEvent updateEvent;

	DebugAnimator(Storage storage, ShapeDrawMode drawMode) {
		this.storage = storage;
		this.drawMode = drawMode;
		animator = new ShapeAnimator();
		// The shape group is taken from the storage's space, so the overlay is drawn in the same
		// space as the storage.
		animator.setShapeGroup(AnimatorShapeGroups.getShapeGroup(storage.getSpace()));
		// List index equals rack index.
		rackShapes = new ArrayList<>(storage.getNumberOfRacks());
		for (int i = 0; i < storage.getNumberOfRacks(); i++) {
			rackShapes.add(createRackShapes(storage, i));
			animator.addShapes(rackShapes.get(i).getShapes());
		}
		// Called after the loop, so every rack's shapes are already registered when the animator
		// is shown.
		animator.show();
	}

	private RackShapes createRackShapes(Storage storage, int unit) {
		return new RackShapes(storage, unit, drawMode);
	}

	void scheduleUpdates() {
		if(updateEvent == null) {
			// Created only once; later calls do not add a second event. After its first run the
			// event reschedules itself every 1 / updates time units, e.g. 4 updates gives 0.25.
			updateEvent = new DynamicEvent(storage.getSpace(), 0.0) {

				@Override
				public void execute() {
					super.execute();
					rackShapes.forEach(RackShapes::updateColors);
					// The quotient is computed in double, so an updates value of 0 gives an
					// infinite delay rather than an exception.
					scheduleIn(1.0 / RackDebug.updates.get());
				}
			};
		}
	}

	static class RackShapes implements Serializable {

		private static final long serialVersionUID = 1L;
		private Storage storage;
		private int rack;

		private Collection<Shape> shapes;
		private ShapeRectangle frame;
		private ShapeRectangle[][][] cells;
		private ShapeLine topLine;
		private ShapeLine bottomLine;
		private ShapeLine railLine;

		RackShapes(Storage storage, int rack, ShapeDrawMode drawMode) {
			this.rack = rack;
			this.storage = storage;
			shapes = new ArrayList<>();

			// The first point is the rack's absolute origin and the second its extent: x is
			// length, y is width, z is height.
			Pair<Point, Point> rackDimensions = RackUtils.getUnitDimensionsAbs(storage, rack);

			double x_pos = rackDimensions.getFirst().x;
			double y_pos = rackDimensions.getFirst().y;
			double z_pos = rackDimensions.getFirst().z;
			// One rotation is shared by every cell rectangle and the rail line of this rack.
			double rotation = storage.getRotation();

			double length = rackDimensions.getSecond().x;
			double width = rackDimensions.getSecond().y;
			double z_height = rackDimensions.getSecond().z;

			double l = length + 2 * MARGIN;
			double w = width + 2 * MARGIN;
			
			double frameX = x_pos - MARGIN;
			double frameY = y_pos - MARGIN;

			int bays = storage.getNumberOfBays();
			int shelves = storage.getNumberOfShelves();
			int cellsPerSlot = storage.getNumberOfCellsPerSlot();

			// Indexed [bay][shelf][depth], the same order later passed to getCellValue.
			cells = new ShapeRectangle[bays][shelves][cellsPerSlot];
			for (int b = 0; b < bays; ++b) {
				for (int s = 0; s < shelves; ++s) {
					for (int c = 0; c < cellsPerSlot; ++c) {
						// RackUtils returns absolute position and size per cell, so no offset from
						// the rack origin is added here.
						Pair<Point, Point> cellDimensions = RackUtils.getCellDimensionsAbs(storage, rack, b, s, c);
						Point pos = cellDimensions.getFirst(), size = cellDimensions.getSecond();
						cells[b][s][c] = new ShapeRectangle(drawMode, true, pos.x, pos.y, pos.z, rotation, CELL_FILL_COLOR, MIN_CELL_COLOR, size.x, size.y, size.z, 1.0, SOLID_STYLE);
						shapes.add(cells[b][s][c]);
					}
				}
			}

			// Rail is drawn only for non-stand-alone placement. Inverted racks put it at the rack
			// origin; others put it at the far end along the rotated length: rotation 0, length 10
			// gives railX = x + 10.
			if(storage.getRackPlacement() != RackPlacement.RACK_PLACEMENT_STAND_ALONE) {
				double railX = storage.isInvertedRack(rack) ? x_pos : x_pos + length * Math.cos(rotation);
				double railY = storage.isInvertedRack(rack) ? y_pos : y_pos + length * Math.sin(rotation);
				railLine = new ShapeLine(drawMode, true, railX, railY, z_pos, RAIL_COLOR, 0, width,  0, 1.0,  z_height, RAIL_STYLE);
				railLine.setRotation(rotation);
				shapes.add(railLine);
			}
		}

		  void updateColors() {
	            // The controller is looked up again on every update instead of being kept in a
	            // field.
	            StorageController observer = RackModuleHelper.getHelper(storage.getSpace()).getStorageController(storage);
	            // The inner bounds read cells[0] and cells[0][0]. This holds because the array was
	            // built rectangular. With zero bays or zero shelves, the loop that would read the
	            // missing element never runs.
	            for(int b=0;b<cells.length;b++) {
	                for(int s = 0; s< cells[0].length;s++) {
	                    for(int c=0; c<cells[0][0].length;c++) {
	                        // Expected in 0..1: a half-full cell gives 0.5 and alpha 127. Values
	                        // outside that range, other than the codes set below, make colorFor
	                        // throw.
	                        double level = observer.getCellValue(rack, b, s, c);
	                        
	                        // Only empty cells are re-coded: inactive becomes -2 and reserved
	                        // becomes -1. A reserved cell with a nonzero level keeps its level
	                        // color.
	                        if(level == 0)
	                        {
	                        	// The cell object is fetched only for empty cells, because only
	                        	// they can be re-coded.
	                        	StorageCell cell = observer.getCell(rack, b, s, c);
	                        	if (cell.isActive() == false)
	                        		level = -2.0;
		                        else if(cell.getState() == StorageCellState.RESERVED)
		                        	level = -1.0;
	                        	
	                        }
	                        
	                        // This replaces the fill set at construction. The outline color passed
	                        // to the rectangle is left unchanged.
	                        cells[b][s][c].setFillColor(colorFor(level));
	                    }
	                }
	            }
        }

		Collection<Shape> getShapes() {
			return shapes;
		}
	}

	/**
	 * Levels 0..1 scale the alpha from MIN to MAX, truncated: 0.5 gives (255 - 0) * 0.5 = 127. -1
	 * and -2 map to fixed colors; any other value throws.
	 */
	private static Color colorFor(double level) {
		// The key is the exact double, so 0.5 and 0.50001 get separate entries. The cache grows
		// with every distinct level seen.
		Color cellColor = colorCache.get(level);
		if (cellColor == null) {
			if(level >= 0 && level <= 1)
			{
				int red = MIN_CELL_COLOR.getRed();
				int green = MIN_CELL_COLOR.getGreen();
				int blue = MIN_CELL_COLOR.getBlue();
				// The cast truncates toward zero: 1.0 gives 255, 0.999 gives 254, and 0 gives a
				// fully transparent color.
				int alpha = (int)((MAX_CELL_COLOR.getAlpha() - MIN_CELL_COLOR.getAlpha()) * level);
				cellColor = new Color(red, green, blue, alpha);
			}
			else if(level == -1.0)
				cellColor = RESERVED_CELL_COLOR;
			else if(level == -2.0)
				cellColor = INACTIVE_CELL_COLOR;
			
			else
			{
				throw new RuntimeException("Invalid cell color code");
			}
			// Reached only after a valid mapping; invalid codes throw before this line, so they
			// are never cached.
			colorCache.put(level, cellColor);
		}
		return cellColor;
	}
}
