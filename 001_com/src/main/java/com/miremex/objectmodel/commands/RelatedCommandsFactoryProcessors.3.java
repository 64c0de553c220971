package com.miremex.objectmodel.commands;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.geometry.GDimension;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.connectivity.OMDatabase;
import com.miremex.objectmodel.elements.graphical.connectivity.OMExcelFile;
import com.miremex.objectmodel.elements.graphical.connectivity.OMTextFile;
import com.miremex.objectmodel.elements.graphical.controls.OMListBox;
import com.miremex.objectmodel.elements.graphical.markup.OMWall;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.RackConfigurationTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.RackTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.StorageBaysDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.StorageUnitsDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.road.ITrafficLightLine;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightState;
import com.miremex.objectmodel.elements.graphical.shapes.lines.OMCurve;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.objectmodel.elements.util.UnitUtilities;
import java.util.Collection;
import java.util.List;

/**
 * Each processor reacts to one property change by appending follow-up commands to the given
 * collection. It never applies them itself.
 */
public class RelatedCommandsFactoryProcessors extends RelationsProcessorsList {

  private static volatile int[] j;
  private static volatile int[] c;

  // Connectivity

  public final com.miremex.objectmodel.commands.k OMTextFile_TEXT_FILE_RESOURCE_PROP = 
          new TypedRelationsProcessor("TEXT_FILE_RESOURCE_PROP") {
        public void apply(OMTextFile f, Object newVal, Collection<ICommand> commands) {
          RelatedCommandsFactoryProcessors.c(f.getResource(), commands);
        }

        // Untyped entry point that casts the element and delegates to apply. An element of another
        // type throws ClassCastException.
        @Override
        public void process(Object element, Object newVal, Collection commands) {
          apply((OMTextFile) element, newVal, commands);
        }
      };

  public final com.miremex.objectmodel.commands.k OMExcelFile_EXCEL_RESOURCE_PROP = 
          new TypedRelationsProcessor("EXCEL_RESOURCE_PROP") {
        public void apply(OMExcelFile f, Object newVal, Collection<ICommand> commands) {
          RelatedCommandsFactoryProcessors.c(f.getResource(), commands);
        }

        @Override
        public void process(Object element, Object newVal, Collection commands) {
          apply((OMExcelFile) element, newVal, commands);
        }
      };

  public final com.miremex.objectmodel.commands.k OMDatabase_DB_RESOURCE_PROP = 
          new TypedRelationsProcessor("DB_RESOURCE_PROP") {
        public void apply(OMDatabase db, Object newVal, Collection<ICommand> commands) {
          RelatedCommandsFactoryProcessors.c(db.getResource(), commands);
        }

        @Override
        public void process(Object element, Object newVal, Collection commands) {
          apply((OMDatabase) element, newVal, commands);
        }
      };

  public final com.miremex.objectmodel.commands.k OMMireMexDatabase_DATABASE_AUTO_EXPORT =
          new TypedRelationsProcessor("Auto export") {
        public void apply(OMMireMexDatabase db, Object newVal, Collection<ICommand> commands) {
          // Auto export is being switched off
          if (db.isAutoExport() && !((Boolean)newVal)) {
              RelatedCommandsFactoryProcessors.j(db.getExportExcelResource(), commands);
          }
        }

        @Override
        public void process(Object element, Object newVal, Collection commands) {
          apply((OMMireMexDatabase) element, newVal, commands);
        }
      };


    //    RackStorage


      public final com.miremex.objectmodel.commands.k OMRackStorage_STORAGE_RACK_TYPE = 
        new TypedRelationsProcessor("RACK_TYPE") {
        public void apply(OMRackStorage rack, Object newVal, Collection<ICommand> commands) {
          RackTypeEnum type = (RackTypeEnum)newVal;
          // A gravity rack forces the single-bay configuration. Other rack types add no commands.
          if (type == RackTypeEnum.GRAVITY) {
              // The follow-up call runs only when the configuration command was actually created.
              if(CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_CONFIGURATION_TYPE", RackConfigurationTypeEnum.SINGLE_BAY)) {
                  RelatedCommandsFactoryProcessors.j(rack, RackConfigurationTypeEnum.SINGLE_BAY, commands);
              }
          }
        }

        @Override
        public void process(Object element, Object newVal, Collection commands) {
          apply((OMRackStorage) element, newVal, commands);
        }
      };
      public final com.miremex.objectmodel.commands.k OMRackStorage_STORAGE_PLACE_SINGLE_UNITS = 
              new TypedRelationsProcessor("STORAGE_PLACE_SINGLE_UNITS") {
            public void apply(OMRackStorage rack, Object newVal, Collection<ICommand> commands) {
                // One metre in pixels, used as the lower bound for a slot's depth.
                double minAisleDepth = ScaleUtilities.toPixels(rack, 1.0, LengthUnits.METER);
                boolean placeSingleUnitsAtSides = (Boolean)newVal;
                int numOfUnits = rack.getNumberOfUnits();
                // Acts only when the flag really changes and the unit count is even. Otherwise no
                // commands are added.
                if (rack.isPlaceSingleRacksAtSides() != placeSingleUnitsAtSides && numOfUnits % 2 == 0) {
                    double aisleWidth = ScaleUtilities.toPixels(rack, rack.getAisleWidth());
                    double slotDepth = ScaleUtilities.toPixels(rack, rack.getSlotDepth());
                    // Shares the aisle width out over the slots. For example, aisle 6 over 4 units
                    // gives 1.5 per slot.
                    double aisleWidthPerSlot = aisleWidth / numOfUnits;
                    int numberOfAisles = MaterialUtilities.getNumberOfAisles(rack, numOfUnits);
                    double rackDepth;
                    // Placing single units at the sides takes each slot's aisle share off the
                    // depth; otherwise it is added. For example, slot 5 with a share of 1.5 gives
                    // 3.5 or 6.5.
                    if (placeSingleUnitsAtSides) {
                        rackDepth = slotDepth - aisleWidthPerSlot;
                        if (rackDepth < minAisleDepth) {
                            // If the slot would drop below one metre, the width is split evenly
                            // into aisles + units + 1 parts. The same size is also proposed for
                            // the aisle width.
                            rackDepth = ScaleUtilities.toPixels(rack, rack.getWidth()) / (numberOfAisles + numOfUnits + 1);
                            CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_AISLE_WIDTH",
                                    ScaleUtilities.toUnits(rackDepth, rack, rack.getSlotDepth()));
                        }
                    } else {      
                        rackDepth = slotDepth + aisleWidthPerSlot;
                    }
                    // Issued whenever the flag changes, after any aisle width adjustment above.
                    CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_DEPTH",
                            ScaleUtilities.toUnits(rackDepth, rack, rack.getAisleWidth()));
                }  
            }

            @Override
            public void process(Object element, Object newVal, Collection commands) {
                apply((OMRackStorage) element, newVal, commands);
            }
          };
      public final com.miremex.objectmodel.commands.k OMRackStorage_STORAGE_NUMBER_OF_UNITS = 
              new TypedRelationsProcessor("STORAGE_NUMBER_OF_UNITS") {
            public void apply(OMRackStorage rack, Object newVal, Collection<ICommand> commands) {
                double minAisleDepth = ScaleUtilities.toPixels(rack, 1.0, LengthUnits.METER);
                int numbOfUnits = (Integer)newVal;
                if (rack.getUnitsDefinitionType() == StorageUnitsDefinitionTypeEnum.NUMBER_OF_UNITS) {
                    double aisleWidth = ScaleUtilities.toPixels(rack, rack.getAisleWidth());
                    double slotDepth = ScaleUtilities.toPixels(rack, rack.getSlotDepth());
                    int mainNumOfUnits = rack.getNumberOfUnits();
                    int mainNumOfAisles = MaterialUtilities.getNumberOfAisles(rack, mainNumOfUnits);
                    int numberOfAisles = MaterialUtilities.getNumberOfAisles(rack, numbOfUnits);
                    double rackDepth;
                    double aisleWidthPerSlot;
                    if (mainNumOfAisles == 0) {
                        double totalWidth = ScaleUtilities.toPixels(rack, rack.getWidth());
                        // With no aisles in the current layout, the whole width, less the aisles
                        // of the new count, is shared evenly among the new units. For example,
                        // width 12, one aisle of 2 and 2 units gives a depth of 5.
                        rackDepth  = (totalWidth - numberOfAisles * aisleWidth) / numbOfUnits;
                        aisleWidthPerSlot = aisleWidth;
                        if (rackDepth < minAisleDepth) {
                            // If the slot would fall below one metre, the width is split equally
                            // among aisles and units, so aisle and slot get the same size. For
                            // example, 12 / (1 + 2) = 4.
                            double newAisleDepth  = totalWidth / (numberOfAisles + numbOfUnits);
                            rackDepth = newAisleDepth;
                            aisleWidthPerSlot = newAisleDepth;
                        }
                    } else {
                        // Scales slot depth and aisle width by the same factor so the total rack
                        // width stays the same. For example, if 4 units of 2 with 2 aisles of 3
                        // (width 14) become 6 units with 3 aisles, the factor is 14/21, giving
                        // depth 1.333 and aisle 2, which is still 14.
                        double coefficient = (mainNumOfUnits * slotDepth + mainNumOfAisles * aisleWidth)/(numbOfUnits * slotDepth + numberOfAisles * aisleWidth);
                        rackDepth = coefficient * slotDepth;
                        aisleWidthPerSlot = coefficient * aisleWidth;
                    }
                    IUnitValue  rackDepthUnit = ScaleUtilities.toUnits(rackDepth, rack, rack.getSlotDepth());
                    
                    IUnitValue  aisleWidthUnit = ScaleUtilities.toUnits(aisleWidthPerSlot, rack, rack.getAisleWidth());
                    
                    CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_DEPTH", rackDepthUnit);
                    // Aisle width is proposed only when the new unit count has aisles.
                    if (numberOfAisles != 0) {
                        CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_AISLE_WIDTH", aisleWidthUnit);
                    }
                }
            }

            @Override
            public void process(Object element, Object newVal, Collection commands) {
                apply((OMRackStorage) element, newVal, commands);
            }
        };
      public final com.miremex.objectmodel.commands.k OMRackStorage_STORAGE_NUMBER_OF_BAYS = 
              new TypedRelationsProcessor("STORAGE_NUMBER_OF_BAYS") {
            public void apply(OMRackStorage rack, Object newVal, Collection<ICommand> commands) {
                if (rack.getBayDefinitionType() == StorageBaysDefinitionTypeEnum.NUMBER_OF_BAYS) {
                    int newNumbOfCells = (Integer)newVal;
                    double cellWidth = ScaleUtilities.toPixels(rack, rack.getCellWidth());
                    // Keeps the total height fixed as the bay count changes. For example, cell
                    // width 2 × 5 bays / 4 new bays gives 2.5.
                    CommandUtils.createCommandWithCheck(commands, rack, "RACK_CELL_WIDTH",
                            ScaleUtilities.toUnits(cellWidth * rack.getNumberOfBays() / newNumbOfCells, rack, rack.getCellWidth()));
                }
            }

            @Override
            public void process(Object element, Object newVal, Collection commands) {
                apply((OMRackStorage) element, newVal, commands);
            }
        };

      public final com.miremex.objectmodel.commands.k OMRackStorage_STORAGE_RACK_CONFIGURATION_TYPE = 
        new TypedRelationsProcessor("STORAGE_RACK_CONFIGURATION_TYPE") {
        public void apply(OMRackStorage rack, Object newVal, Collection<ICommand> commands) {
            RelatedCommandsFactoryProcessors.j(rack, (RackConfigurationTypeEnum)newVal, commands);  
        }

        @Override
        public void process(Object element, Object newVal, Collection commands) {
            apply((OMRackStorage) element, newVal, commands);
        }
      };

      public final com.miremex.objectmodel.commands.k OMRackStorage_STORAGE_UNITS_DEFINITION_TYPE = 
              new TypedRelationsProcessor("STORAGE_UNITS_DEFINITION_TYPE") {
            public void apply(OMRackStorage rack, Object newVal, Collection<ICommand> commands) {
                if (newVal == StorageUnitsDefinitionTypeEnum.NUMBER_OF_UNITS) {
                    double aisleWidth = ScaleUtilities.toPixels(rack, rack.getAisleWidth());
                    double slotDepth = ScaleUtilities.toPixels(rack, rack.getSlotDepth());
                    int numOfUnits = rack.getNumberOfUnits();
                    int numberOfAisles = MaterialUtilities.getNumberOfAisles(rack, numOfUnits);
                    // Switching to NUMBER_OF_UNITS recomputes the width from the current sizes.
                    // For example, 4 units of 3 and 2 aisles of 2 give 16.
                    double rackWidth  = slotDepth*numOfUnits + aisleWidth*numberOfAisles;
                    CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_WIDTH",
                            ScaleUtilities.toUnits(rackWidth, rack, rack.getWidth()));
                }
            }

            @Override
            public void process(Object element, Object newVal, Collection commands) {
                apply((OMRackStorage) element, newVal, commands);
            }
        };

        public final com.miremex.objectmodel.commands.k OMRackStorage_STORAGE_RACK_WIDTH = 
              new TypedRelationsProcessor("STORAGE_RACK_WIDTH") {
            public void apply(OMRackStorage rack, Object newVal, Collection<ICommand> commands) {
                // Width changes feed back into depth or aisle width only when units are defined by
                // their number.
                if (rack.getUnitsDefinitionType() == StorageUnitsDefinitionTypeEnum.NUMBER_OF_UNITS) {
                    IUnitValue unitValue = (IUnitValue)newVal;
                    int numberOfAisles = MaterialUtilities.getNumberOfAisles(rack, rack.getNumberOfUnits());
                    // With no aisles, the width is split evenly into slot depth, converted
                    // straight into the slot depth's unit. For example, width 10 m over 4 units
                    // gives 2.5 m.
                    if (numberOfAisles == 0) {
                        double depth = UnitUtilities.convertTo((LengthUnits)unitValue.getUnit(), 
                                        (Double)unitValue.getValue(), 
                                        (LengthUnits)rack.getSlotDepth().getUnit());
                        double dep = depth / rack.getNumberOfUnits();
                        UnitValue depthValue = new UnitValue(Double.valueOf(dep), (LengthUnits)rack.getSlotDepth().getUnit());
                        CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_DEPTH", depthValue);
                    } else {
                        // With aisles, the new width is turned into an aisle width for the current
                        // slot depth.
                        double slotDepth = ScaleUtilities.toPixels(rack, rack.getSlotDepth());
                        double aisleWidth = MaterialUtilities.getAisleWidth(rack, ScaleUtilities.toPixels(rack, unitValue), slotDepth);
                        IUnitValue aisleWidthValue = ScaleUtilities.toUnits(aisleWidth, rack, rack.getAisleWidth());
                        CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_AISLE_WIDTH", aisleWidthValue);
                    }  
                }
            }

            @Override
            public void process(Object element, Object newVal, Collection commands) {
                apply((OMRackStorage) element, newVal, commands);
            }
        };

      public final com.miremex.objectmodel.commands.k OMRackStorage_STORAGE_RACK_AISLE_WIDTH = 
              new TypedRelationsProcessor("STORAGE_RACK_AISLE_WIDTH") {
            public void apply(OMRackStorage rack, Object newVal, Collection<ICommand> commands) {
                // Aisle width drives the rack width only in RACK_DEPTH mode. In NUMBER_OF_UNITS
                // mode the width processor derives the aisle width from the width instead.
                if (rack.getUnitsDefinitionType() == StorageUnitsDefinitionTypeEnum.RACK_DEPTH) {
                    IUnitValue unitValue = (IUnitValue)newVal;
                    double aisleWidth = ScaleUtilities.toPixels(rack, unitValue);
                    double slotDepth = ScaleUtilities.toPixels(rack, rack.getSlotDepth());
                    int numOfUnits = rack.getNumberOfUnits();
                    int numberOfAisles = MaterialUtilities.getNumberOfAisles(rack, numOfUnits);
                    double rackWidth  = slotDepth*numOfUnits + aisleWidth*numberOfAisles;
                    CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_WIDTH",
                            ScaleUtilities.toUnits(rackWidth, rack, rack.getWidth()));
                }
            }

            @Override
            public void process(Object element, Object newVal, Collection commands) {
                apply((OMRackStorage) element, newVal, commands);
            }
        };

    public final com.miremex.objectmodel.commands.k OMRackStorage_STORAGE_RACK_DEPTH = 
              new TypedRelationsProcessor("STORAGE_RACK_DEPTH") {
            public void apply(OMRackStorage rack, Object newVal, Collection<ICommand> commands) {
                double minAisleDepth = ScaleUtilities.toPixels(rack, 1.0, LengthUnits.METER);
                IUnitValue slotDepthValue = (IUnitValue)newVal;
                // In RACK_DEPTH mode the depth drives the width, computed as depth × units + aisle
                // × aisles.
                if (rack.getUnitsDefinitionType() == StorageUnitsDefinitionTypeEnum.RACK_DEPTH) {
                    int numOfUnits = rack.getNumberOfUnits();
                    double slotDepth = ScaleUtilities.toPixels(rack, slotDepthValue);
                    double aisleWidth = ScaleUtilities.toPixels(rack, rack.getAisleWidth());
                    int numberOfAisles = MaterialUtilities.getNumberOfAisles(rack, numOfUnits);
                    double rackWidth  = slotDepth*numOfUnits + aisleWidth*numberOfAisles;
                    CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_WIDTH", ScaleUtilities.toUnits(rackWidth, rack, rack.getWidth()));
                } else if (rack.getNumberOfUnits() == 2) { 
                    double slotDepth = ScaleUtilities.toPixels(rack, slotDepthValue);
                    double totalWidth = ScaleUtilities.toPixels(rack, rack.getWidth());
                    if (rack.isPlaceSingleRacksAtSides()) {
                        // At the sides, no command is added when two slots already fill the width
                        // or more.
                        if (2 * slotDepth < totalWidth) {
                            double aisleWidth = totalWidth - 2 * slotDepth;
                            CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_AISLE_WIDTH", ScaleUtilities.toUnits(aisleWidth, rack, rack.getAisleWidth()));
                        }
                    } else {
                        // Away from the sides, the slot must also exceed one metre. Otherwise the
                        // width is reset to equal thirds, for example 9 gives 3 for each slot and
                        // 3 for the aisle, overriding the requested depth.
                        if (slotDepth > minAisleDepth && 2 * slotDepth < totalWidth) {
                            double aisleWidth = totalWidth - 2 * slotDepth;
                            CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_AISLE_WIDTH", ScaleUtilities.toUnits(aisleWidth, rack, rack.getAisleWidth()));
                        } else {
                            CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_DEPTH", ScaleUtilities.toUnits(totalWidth/3, rack, rack.getSlotDepth()));
                            CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_AISLE_WIDTH", ScaleUtilities.toUnits(totalWidth/3, rack, rack.getAisleWidth()));
                        }
                    }
                }
            }

            @Override
            public void process(Object element, Object newVal, Collection commands) {
                apply((OMRackStorage) element, newVal, commands);
            }
        };
      public final com.miremex.objectmodel.commands.k OMRackStorage_STORAGE_RACK_HEIGHT_PROP = 
              new TypedRelationsProcessor("STORAGE_RACK_HEIGHT_PROP") {
            public void apply(OMRackStorage rack, Object newVal, Collection<ICommand> commands) {
                // Height changes resize the cells only when bays are defined by their number.
                // Example: height 10 over 5 bays gives a cell width of 2.
                if (rack.getBayDefinitionType() == StorageBaysDefinitionTypeEnum.NUMBER_OF_BAYS) {
                    IUnitValue unitValue = (IUnitValue)newVal;
                    double height = ScaleUtilities.toPixels(rack, unitValue);
                    CommandUtils.createCommandWithCheck(commands, rack, "RACK_CELL_WIDTH",
                            ScaleUtilities.toUnits(height/ rack.getNumberOfBays(), rack, rack.getCellWidth()));
                }
            }

            @Override
            public void process(Object element, Object newVal, Collection commands) {
                apply((OMRackStorage) element, newVal, commands);
            }
        };

        public final com.miremex.objectmodel.commands.k OMRackStorage_STORAGE_BAYS_DEFINITION_TYPE = 
                new TypedRelationsProcessor("STORAGE_BAYS_DEFINITION_TYPE") {
            public void apply(OMRackStorage rack, Object newVal, Collection<ICommand> commands) {
                // NUMBER_OF_BAYS derives the height from the cells (2 × 5 = 10). BAY_WIDTH derives
                // the cell width from the height (10 / 5 = 2). Both checks compare against the new
                // value.
                if (newVal == StorageBaysDefinitionTypeEnum.NUMBER_OF_BAYS) {
                    double cellWidth = ScaleUtilities.toPixels(rack, rack.getCellWidth());
                    CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_HEIGHT_PROP",
                            ScaleUtilities.toUnits(cellWidth * rack.getNumberOfBays(), rack, rack.getHeight()));
                }
                if (newVal == StorageBaysDefinitionTypeEnum.BAY_WIDTH) {
                    double height = ScaleUtilities.toPixels(rack, rack.getHeight());
                    CommandUtils.createCommandWithCheck(commands, rack, "RACK_CELL_WIDTH",
                            ScaleUtilities.toUnits(height/ rack.getNumberOfBays(), rack, rack.getCellWidth()));
                }
            }

            @Override
            public void process(Object element, Object newVal, Collection commands) {
                apply((OMRackStorage) element, newVal, commands);
            }
        };

    // Markup

    public final com.miremex.objectmodel.commands.k OMWall_POLYLINE_CLOSED_PROP = 
            new TypedRelationsProcessor("Polyline closed") {
          public void apply(OMWall wall, Object newVal, Collection<ICommand> commands) {
            Boolean isClosed = (Boolean)newVal;
            // Closing the wall moves the points at index 1 and at the last index 25 units along
            // the segment between the point at npoints - 3 and the first point. The list needs at
            // least three points.
            if (isClosed) {
              OMPointList points = wall.getPointList().getCopy();
              GPrecisionPoint before = new GPrecisionPoint();
              GPrecisionPoint after = new GPrecisionPoint();
              int npoints = points.size();

              points.get(before, npoints - 3);
              points.get(after, 0);

              GPrecisionPoint newBefore = new GPrecisionPoint(before);
              GPrecisionPoint newAfter = new GPrecisionPoint(after);

              GDimension diff = after.getDifference(before);
              double lengthbefore = before.getDistance(after);
              // When the two anchor points coincide, the difference is zero, so both new points
              // land on their anchors.
              if (lengthbefore > 0) {
                double s = 25.0 / lengthbefore;
                diff.scale(s);
              }

              // newBefore moves toward after and newAfter moves back toward before. For example,
              // with before (0,0) and after (100,0), they become (25,0) and (75,0).
              newBefore.translate(diff);
              diff.negate();
              newAfter.translate(diff);
              points.setPoint(newBefore, npoints - 1);
              points.setPoint(newAfter, 1);
              CommandUtils.createCommandWithCheck(commands, wall, "pointlist changed", points);
            }
          }

          @Override
          public void process(Object element, Object newVal, Collection commands) {
            apply((OMWall) element, newVal, commands);
          }
        };
    public final com.miremex.objectmodel.commands.k OMCurve_CONTROL_POINTS_PROP = 
            new TypedRelationsProcessor("Conrol Points") {
          public void apply(OMCurve curve, Object newVal, Collection<ICommand> commands) {
            GPointList oldpointList = (GPointList)curve.getPointList();
            GPointList newpointList = null;
            GPoint point = new GPoint();

            boolean useControlPoints = (Boolean)newVal;

            // Dropping control points keeps only the points at indices 0, 3, 6 and so on. For
            // example, 7 points keep indices 0, 3 and 6.
            if (!useControlPoints) {
                newpointList = new GPointList(oldpointList.size() / 3);

              for (int i = 0; i < oldpointList.size(); i++) {
                if (i % 3 == 0) {
                  oldpointList.getPoint(point, i);
                  newpointList.addPoint(point);
                }
              }
            } else {
                // Turning control points on builds the list from the current points and the closed
                // flag.
                newpointList = (GPointList)ModelUtilities.toControlPointList(oldpointList, curve.isClosed());
            }
            CommandUtils.createCommandWithCheck(commands, curve, "pointlist changed", newpointList);
          }

          @Override
          public void process(Object element, Object newVal, Collection commands) {
            apply((OMCurve) element, newVal, commands);
          }
        };

    // Control

    public final com.miremex.objectmodel.commands.k OMListBox_LINK_TO_PROP = 
            new TypedRelationsProcessor("Link To") {
          public void apply(OMListBox lb, Object newVal, Collection<ICommand> commands) {
            // Linking forces multiple selection off. Unlinking leaves it as it is.
            if ((Boolean)newVal) {
              CommandUtils.createCommandWithCheck(commands, lb, "Multiple Selection", Boolean.valueOf(false));
            }
          }

          @Override
          public void process(Object element, Object newVal, Collection commands) {
            apply((OMListBox) element, newVal, commands);
          }
        };


    /**
     * Holds the lines and the state lists exactly as they were passed in, with no copy made.
     */
    static final class k {

        private final List<? extends ITrafficLightLine> j;
        private final List<List<TrafficLightState>> c;

        public k(List<? extends ITrafficLightLine> lines, List<List<TrafficLightState>> states) {
            this.j = lines;
            this.c = states;
        }

        public List<? extends ITrafficLightLine> j() {
            return j;
        }

        public List<List<TrafficLightState>> c() {
            return c;
        }
    }

    interface c {

        boolean j();
                
        OMRoadJunction c();
        
        List<TrafficLightState> j(OMAbstractModelElement target);
        
        int e();
        
        boolean j(OMRoadJunction junction);
        
    }

}
