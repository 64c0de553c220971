/*
 * Turns preview DTOs into 3D engine markup elements, with one static factory per DTO kind. Every
 * factory first checks the runtime type of the incoming Preview3dDto. On a match it copies
 * coordinates, sizes and colors into the engine constructor, always with 3D drawing mode. Angles
 * are given in degrees and converted to radians. Elements that attach to or connect with others
 * (stop lines, bus stops, parking lots, spurs, stations, junctions) look those others up by id in
 * context.elements, so the referenced elements must already have been converted and stored there.
 * Levels are looked up in context.levels.
 */
package com.miremex.preview3d;

import com.miremex.engine.LengthUnits;
import com.miremex.engine.Pair;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.BulkConveyorBelt;
import com.miremex.engine.markup.BusStop;
import com.miremex.engine.markup.CircularWall;
import com.miremex.engine.markup.ConveyorCustomStation;
import com.miremex.engine.markup.ConveyorNode;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorPortImpl;
import com.miremex.engine.markup.ConveyorSimpleStation;
import com.miremex.engine.markup.ConveyorSpur;
import com.miremex.engine.markup.ConveyorTransferTable;
import com.miremex.engine.markup.ConveyorTurnStation;
import com.miremex.engine.markup.ConveyorTurntable;
import com.miremex.engine.markup.ConveyorType;
import com.miremex.engine.markup.Elevator;
import com.miremex.engine.markup.Escalator;
import com.miremex.engine.markup.EscalatorGroup;
import com.miremex.engine.markup.EscalatorPedestrianBehavior;
import com.miremex.engine.markup.Intersection;
import com.miremex.engine.markup.JibCrane;
import com.miremex.engine.markup.JibCraneDrawingType;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.Lift;
import com.miremex.engine.markup.LiftPlatformDrawingType;
import com.miremex.engine.markup.OverheadCrane;
import com.miremex.engine.markup.OverheadCraneBridge;
import com.miremex.engine.markup.OverheadCraneDrawingType;
import com.miremex.engine.markup.OverheadCraneGirderDrawingType;
import com.miremex.engine.markup.PalletRack;
import com.miremex.engine.markup.PalletRackDirection;
import com.miremex.engine.markup.PalletRackType;
import com.miremex.engine.markup.ParkingLot;
import com.miremex.engine.markup.ParkingLotType;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.PathDrawingType;
import com.miremex.engine.markup.PathEnd;
import com.miremex.engine.markup.PathEndType;
import com.miremex.engine.markup.Pipe;
import com.miremex.engine.markup.PointNode;
import com.miremex.engine.markup.PolygonalNode;
import com.miremex.engine.markup.PositionChoiceMode;
import com.miremex.engine.markup.QueueArea;
import com.miremex.engine.markup.QueuePath;
import com.miremex.engine.markup.QueueSerpentine;
import com.miremex.engine.markup.RackOddSingleRackSide;
import com.miremex.engine.markup.RackPlacement;
import com.miremex.engine.markup.RackType;
import com.miremex.engine.markup.RailwayTrack;
import com.miremex.engine.markup.RectangularNode;
import com.miremex.engine.markup.RectangularWall;
import com.miremex.engine.markup.Road;
import com.miremex.engine.markup.RoadLanesConnector;
import com.miremex.engine.markup.RoadSignType;
import com.miremex.engine.markup.Robot;
import com.miremex.engine.markup.ServiceGroupBehavior;
import com.miremex.engine.markup.ServiceGroupBehaviorMode;
import com.miremex.engine.markup.ServiceLine;
import com.miremex.engine.markup.ServicePoint;
import com.miremex.engine.markup.ServiceQueueChoicePolicy;
import com.miremex.engine.markup.ServiceUnit;
import com.miremex.engine.markup.ServiceWArea;
import com.miremex.engine.markup.ServiceWLine;
import com.miremex.engine.markup.ServiceWLineType;
import com.miremex.engine.markup.Slope;
import com.miremex.engine.markup.StopLine;
import com.miremex.engine.markup.Storage;
import com.miremex.engine.markup.StorageTank;
import com.miremex.engine.markup.Wall;
import com.miremex.engine.markup.WallFillingType;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.SVGElement;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.objectmodel.elements.graphical.markup.SlopeTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.RackConfigurationTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.RackTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ElevatorDoorsConfiguration;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorSlopeTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLineQueueTypeEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.preview3d.dto.base.IConnectableDto;
import com.miremex.preview3d.dto.base.Preview3dDto;
import com.miremex.preview3d.dto.ex.ConveyorDtoEx;
import com.miremex.preview3d.dto.ex.ElevatorDtoEx;
import com.miremex.preview3d.dto.ex.EscalatorGroupDtoEx;
import com.miremex.preview3d.dto.ex.OverheadCraneDtoEx;
import com.miremex.preview3d.dto.ex.RackStorageDtoEx;
import com.miremex.preview3d.dto.ex.RobotDtoEx;
import com.miremex.preview3d.dto.ex.ServiceWithAreaDtoEx;
import com.miremex.preview3d.dto.ex.ServiceWithLineDtoEx;
import com.miremex.preview3d.dto.ex.StorageDtoEx;
import com.miremex.preview3d.dto.generated.BulkConveyorBeltDto;
import com.miremex.preview3d.dto.generated.BusStopDto;
import com.miremex.preview3d.dto.generated.ConveyorSimpleStationDto;
import com.miremex.preview3d.dto.generated.ConveyorSpurDto;
import com.miremex.preview3d.dto.generated.CraneDto;
import com.miremex.preview3d.dto.generated.CustomStationDto;
import com.miremex.preview3d.dto.generated.LiftDto;
import com.miremex.preview3d.dto.generated.OvalWallDto;
import com.miremex.preview3d.dto.generated.OverheadCraneBridgeDto;
import com.miremex.preview3d.dto.generated.ParkingLotDto;
import com.miremex.preview3d.dto.generated.PathDto;
import com.miremex.preview3d.dto.generated.PipeDto;
import com.miremex.preview3d.dto.generated.PointNodeDto;
import com.miremex.preview3d.dto.generated.PolygonNodeDto;
import com.miremex.preview3d.dto.generated.QueueLineDto;
import com.miremex.preview3d.dto.generated.QueueSerpentineDto;
import com.miremex.preview3d.dto.generated.RailTrackDto;
import com.miremex.preview3d.dto.generated.RectangleNodeDto;
import com.miremex.preview3d.dto.generated.RectangleWallDto;
import com.miremex.preview3d.dto.generated.RoadDto;
import com.miremex.preview3d.dto.generated.RoadJunctionDto;
import com.miremex.preview3d.dto.generated.RoadStoplineDto;
import com.miremex.preview3d.dto.generated.ServiceLineDto;
import com.miremex.preview3d.dto.generated.ServicePointDto;
import com.miremex.preview3d.dto.generated.SlopeDto;
import com.miremex.preview3d.dto.generated.StorageTankDto;
import com.miremex.preview3d.dto.generated.TransferTableDto;
import com.miremex.preview3d.dto.generated.TurnStationDto;
import com.miremex.preview3d.dto.generated.TurntableDto;
import com.miremex.preview3d.dto.generated.WallDto;
import com.miremex.util.GeometryUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import static com.miremex.preview3d.OM2SvgUtilities.convertEnum;
import static com.miremex.preview3d.OM2SvgUtilities.segments;
import static com.miremex.preview3d.OM2SvgUtilities.splitCoordinates;

/**
 * Stateless holder of the converter functions; all shared data, such as the converted elements,
 * levels, presentable and color lookup, comes from the ElementConverterContext passed to each
 * call.
 */
public class MarkupConverters {

	/**
	 * Builds a free-form wall from the DTO's segment list. It has no filling, and its color comes
	 * from the line color and material pair.
	 */
	public static SVGElement createWall(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof WallDto) {
			WallDto DTO = (WallDto) dto;
			return new Wall(context.presentable, ShapeDrawMode.SHAPE_DRAW_3D, true, WallFillingType.WALL_FILL_NONE,
					context.getColor(DTO.getLineColor(), DTO.getLineMaterial()), DTO.getLineWidth(), DTO.getZHeight(),
					segments(DTO));
		} else {
			// Every factory rejects a DTO of the wrong type this same way, with an
			// IllegalArgumentException that carries no message, so a dispatch error surfaces at
			// the caller.
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Builds a rectangular wall; the filling type is mapped by convertEnum onto the engine's
	 * WallFillingType.
	 */
	public static SVGElement createRectangularWall(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof RectangleWallDto) {
			RectangleWallDto DTO = (RectangleWallDto) dto;
			return new RectangularWall(context.presentable, ShapeDrawMode.SHAPE_DRAW_3D, true, DTO.getX(), DTO.getY(),
					DTO.getZ(), DTO.getWidth(), DTO.getHeight(), Math.toRadians(DTO.getRotation()), DTO.getLineWidth(),
					DTO.getZHeight(), convertEnum(DTO.getFillingType(), WallFillingType.class),
					context.getColor(DTO.getLineColor(), DTO.getLineMaterial()));
		} else {
			throw new IllegalArgumentException();
		}
	}

	public static SVGElement createOvalWall(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof OvalWallDto) {
			OvalWallDto DTO = (OvalWallDto) dto;
			// When the DTO is flagged as a circle, radiusX is used for both radii and radiusY is
			// ignored; radiusX 5 with radiusY 3 yields a 5 by 5 circle.
			return new CircularWall(context.presentable, ShapeDrawMode.SHAPE_DRAW_3D, true, DTO.getX(), DTO.getY(),
					DTO.getZ(), DTO.getRadiusX(), DTO.isCircle() ? DTO.getRadiusX() : DTO.getRadiusY(),
					Math.toRadians(DTO.getRotation()), DTO.getLineWidth(), DTO.getZHeight(),
					convertEnum(DTO.getFillingType(), WallFillingType.class),
					context.getColor(DTO.getLineColor(), DTO.getLineMaterial()));
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Builds a road from its lane counts in each direction, its delimiter width and color, and its
	 * segments; junctions, stop lines, bus stops and parking lots later find it by id.
	 */
	public static SVGElement createRoad(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof RoadDto) {
			RoadDto DTO = (RoadDto) dto;
			return new Road(context.presentable, ShapeDrawMode.SHAPE_DRAW_3D, true, DTO.getForwardLanesCount(),
					DTO.getBackwardLanesCount(), DTO.getDelimiterWidth(),
					context.getColor(DTO.getRoadDelimiterColor(), DTO.getRoadDelimiterMaterial()), segments(DTO));
		} else {
			throw new IllegalArgumentException();
		}
	}

	public static SVGElement createRoadJunction(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof RoadJunctionDto) {
			RoadJunctionDto DTO = (RoadJunctionDto) dto;
			// The junction starts with empty end and connector arrays and is filled afterwards by
			// addRoad, so the roads must already be converted.
			Intersection intersection = new Intersection(context.presentable, ShapeDrawMode.SHAPE_DRAW_3D, true, false,
					new PathEnd[] {}, new RoadLanesConnector[] {});
			// Roads arriving at the junction attach by their END; roads leaving it attach by their
			// BEGIN. An id that maps to something other than a Road fails the cast.
			for (Long l : DTO.getIncomingConnections())
				intersection.addRoad((Road) context.elements.get(l), PathEndType.END);
			for (Long l : DTO.getOutgoingConnections())
				intersection.addRoad((Road) context.elements.get(l), PathEndType.BEGIN);
			return intersection;
		} else {
			throw new IllegalArgumentException();
		}
	}

	public static SVGElement createRoadStopline(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof RoadStoplineDto) {
			RoadStoplineDto DTO = (RoadStoplineDto) dto;
			// The parent road comes from context.elements by parentId. rightLane is passed as is,
			// while leftLane is shifted down by one, so leftLane 3 is passed as 2. No road signs
			// are attached.
			return new StopLine((Road) context.elements.get(DTO.parentId), EmptyDescriptors.stopLineDescriptor,
					ShapeDrawMode.SHAPE_DRAW_3D, true, DTO.isOnForwardSide(), DTO.offset, DTO.rightLane,
					DTO.leftLane - 1, new RoadSignType[] {});
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Places a bus stop on its parent road, found by parentId, at the given side, offset and
	 * length.
	 */
	public static SVGElement createBusStop(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof BusStopDto) {
			BusStopDto DTO = (BusStopDto) dto;
			return new BusStop((Road) context.elements.get(dto.getParentId()), ShapeDrawMode.SHAPE_DRAW_3D, true,
					DTO.isOnForwardSide(), DTO.getOffset(), DTO.getLength());
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Places a parking lot on its parent road. The road is kept in a local because it is used
	 * twice: as the owner and as the source of the lane width.
	 */
	public static SVGElement createParkingLot(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof ParkingLotDto) {
			ParkingLotDto DTO = (ParkingLotDto) dto;
			Road road = (Road) context.elements.get(dto.getParentId());
			// Parking space width is not taken from the DTO. It is derived by ModelUtilities from
			// the road network's lane width, read in meters.
			return new ParkingLot(road, ShapeDrawMode.SHAPE_DRAW_3D, true, DTO.isOnForwardSide(), DTO.getOffset(),
					convertEnum(DTO.getType(), ParkingLotType.class), DTO.getParkingSpaceCount(),
					ModelUtilities.getParkingSpaceWidthInMeters(road.getRoadNetwork().getLaneWidth(LengthUnits.METER)),
					DTO.getParkingSpaceLength(), DTO.getDiagonalParkingAngle(), false, 0.0);
		} else {
			throw new IllegalArgumentException();
		}
	}

	public static SVGElement createConveyor(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof ConveyorDtoEx) {
			ConveyorDtoEx DTO = (ConveyorDtoEx) dto;
			// Roller is the default conveyor type, used both when the DTO gives no type and when
			// the name it gives does not parse.
			ConveyorType t = ConveyorType.CONVEYOR_TYPE_ROLLER;
			if (DTO.getType() != null) {
				try {
					// valueOf throws for a name that is not an exact ConveyorType constant, and
					// the catch turns that into the roller default instead of failing the
					// conversion.
					t = ConveyorType.valueOf(DTO.getType());
				} catch (Exception e) {
					t = ConveyorType.CONVEYOR_TYPE_ROLLER;
				}
			}
			// The descriptor is built for the chosen type. The two null arguments leave the path
			// without start or end connections here; spurs and stations connect to it later.
			return new ConveyorPath(context.presentable, ShapeDrawMode.SHAPE_DRAW_3D, true, false, DTO.getWidth(),
					context.getColor(DTO.getLineColor(), DTO.getLineMaterial()), DTO.isDrawStands(),
					DTO.getStandsLevel(), EmptyDescriptors.createConveyorPathDescriptor(t), null, null, segments(DTO));
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * A spur is attached to its parent conveyor path, found by parentId, at an offset on the right
	 * or left side.
	 */
	public static SVGElement createConveyorSpur(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof ConveyorSpurDto) {
			ConveyorSpurDto DTO = (ConveyorSpurDto) dto;
			ConveyorSpur spur = new ConveyorSpur((ConveyorPath) context.elements.get(DTO.getParentId()),
					ShapeDrawMode.SHAPE_DRAW_3D, true, DTO.getOffset(), DTO.isOnRightSide(),
					context.getColor(DTO.getLineColor(), DTO.getLineMaterial()),
					context.getColor(DTO.getFillColor(), DTO.getFillMaterial()));
			// For each incoming path, a port is created at that path's END and paired with the
			// spur. Ids that do not resolve to a ConveyorPath are skipped without error.
			for (Long l : DTO.getIncomingConnections()) {
				Object o = context.elements.get(l);
				if (o instanceof ConveyorPath) {
					ConveyorPath p = (ConveyorPath) o;
					new ConveyorPortImpl(context.presentable, ShapeDrawMode.SHAPE_DRAW_3D, true,
							new PathEnd(p, PathEndType.END)).setPairedPort(spur);
				}
			}
			// Outgoing paths are handled the same way but from their BEGIN, so flow leaves the
			// spur into the start of each path.
			for (Long l : DTO.getOutgoingConnections()) {
				Object o = context.elements.get(l);
				if (o instanceof ConveyorPath) {
					ConveyorPath p = (ConveyorPath) o;
					new ConveyorPortImpl(context.presentable, ShapeDrawMode.SHAPE_DRAW_3D, true,
							new PathEnd(p, PathEndType.BEGIN)).setPairedPort(spur);
				}
			}
			return spur;
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Places a simple station on its parent conveyor path, found by parentId, spanning the given
	 * length from the given offset.
	 */
	public static SVGElement createConveyorSimpleStation(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof ConveyorSimpleStationDto) {
			ConveyorSimpleStationDto DTO = (ConveyorSimpleStationDto) dto;
			return new ConveyorSimpleStation((ConveyorPath) context.elements.get(dto.getParentId()),
					ShapeDrawMode.SHAPE_DRAW_3D, true, DTO.getOffset(), DTO.getLength(),
					context.getColor(DTO.getFillColor(), DTO.getFillMaterial()),
					context.getColor(DTO.getLineColor(), DTO.getLineMaterial()),
					EmptyDescriptors.simpleStationDescriptor);
		} else {
			throw new IllegalArgumentException();
		}
	}

	public static SVGElement createCustomStation(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof CustomStationDto) {
			CustomStationDto DTO = (CustomStationDto) dto;
			// The DTO's flat point list is split into two coordinate arrays, passed as the first
			// and second shape arrays after the station origin.
			Pair<double[], double[]> pp = splitCoordinates(DTO.getPointList());
			return new ConveyorCustomStation(context.presentable, ShapeDrawMode.SHAPE_DRAW_3D, true, DTO.getX(),
					DTO.getY(), DTO.getZ(), pp.getFirst(), pp.getSecond(),
					context.getColor(DTO.getFillColor(), DTO.getFillMaterial()),
					context.getColor(DTO.getLineColor(), DTO.getLineMaterial()),
					EmptyDescriptors.customStationDescriptor, new PathEnd[] {});
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Shared by the turn station, transfer table and turntable. Incoming ids are joined at the
	 * path END and outgoing ids at the path BEGIN, matching the spur and road junction convention.
	 * Each id must resolve to a ConveyorPath or the cast fails.
	 */
	private static void addConnections(ElementConverterContext context, IConnectableDto c, ConveyorNode n) {
		for (Long l : c.getIncomingConnections())
			n.addConnection((ConveyorPath) context.elements.get(l), PathEndType.END);
		for (Long l : c.getOutgoingConnections())
			n.addConnection((ConveyorPath) context.elements.get(l), PathEndType.BEGIN);
	}

	/**
	 * Builds a turn station at a point with empty connections, then fills them in through
	 * addConnections.
	 */
	public static SVGElement createTurnStation(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof TurnStationDto) {
			TurnStationDto DTO = (TurnStationDto) dto;
			ConveyorTurnStation station = new ConveyorTurnStation(context.presentable, ShapeDrawMode.SHAPE_DRAW_3D,
					true, false, DTO.getX(), DTO.getY(), DTO.getZ(),
					context.getColor(DTO.getFillColor(), DTO.getFillMaterial()),
					context.getColor(DTO.getLineColor(), DTO.getLineMaterial()),
					EmptyDescriptors.turnStationDescriptor, new PathEnd[] {});
			// Connections are added only after construction, because the node must exist before
			// paths can be attached to it.
			addConnections(context, DTO, station);
			return station;
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Builds a transfer table the same way as a turn station, differing only in the engine class
	 * and its descriptor.
	 */
	public static SVGElement createConveyorTransferTable(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof TransferTableDto) {
			TransferTableDto DTO = (TransferTableDto) dto;
			ConveyorTransferTable station = new ConveyorTransferTable(context.presentable, ShapeDrawMode.SHAPE_DRAW_3D,
					true, false, DTO.getX(), DTO.getY(), DTO.getZ(),
					context.getColor(DTO.getFillColor(), DTO.getFillMaterial()),
					context.getColor(DTO.getLineColor(), DTO.getLineMaterial()),
					EmptyDescriptors.transferTableDescriptor, new PathEnd[] {});
			addConnections(context, DTO, station);
			return station;
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Builds a turntable the same way as a turn station, differing only in the engine class and
	 * its descriptor.
	 */
	public static SVGElement createConveyorTurntable(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof TurntableDto) {
			TurntableDto DTO = (TurntableDto) dto;
			ConveyorTurntable station = new ConveyorTurntable(context.presentable, ShapeDrawMode.SHAPE_DRAW_3D, true,
					false, DTO.getX(), DTO.getY(), DTO.getZ(),
					context.getColor(DTO.getFillColor(), DTO.getFillMaterial()),
					context.getColor(DTO.getLineColor(), DTO.getLineMaterial()), EmptyDescriptors.turntableDescriptor,
					new PathEnd[] {});
			addConnections(context, DTO, station);
			return station;
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Builds a network path from its segments, keeping only the bidirectional flag, drawing type,
	 * color and width from the DTO. The remaining flags, numbers and connection slots are fixed to
	 * false, 0 or null.
	 */
	public static SVGElement createPath(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof PathDto) {
			PathDto DTO = (PathDto) dto;
			return new Path(context.presentable, ShapeDrawMode.SHAPE_DRAW_3D, true, DTO.isBidirectional(),
					false, 0.0, false, 0, convertEnum(DTO.getPathType(), PathDrawingType.class),
					context.getColor(DTO.getLineColor(), DTO.getLineMaterial()), DTO.getWidth(), null, null,
					EmptyDescriptors.pathDescriptor, segments(DTO));
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Builds a point node at x, y, z with the given radius; its color uses the single-color
	 * overload of getColor, with no material.
	 */
	public static SVGElement createPointNode(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof PointNodeDto) {
			PointNodeDto DTO = (PointNodeDto) dto;
			return new PointNode(context.presentable, ShapeDrawMode.SHAPE_DRAW_3D, true, DTO.getX(), DTO.getY(),
					DTO.getZ(), DTO.getRadius(), context.getColor(DTO.getColor()));
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Two slope encodings are supported. The dz type gives a point with explicit dx, dy and dz
	 * deltas; any other type gives two angles in degrees, converted to radians and passed angleZ
	 * first, then angleX.
	 */
	private static Slope toSlope(SlopeDto s) {
		// A null type, or any type other than dz, falls through to the angle form.
		if (s.getType() == SlopeTypeEnum.dz) {
			return new Slope(s.getX(), s.getY(), s.getDX(), s.getDY(), s.getDZ());
		} else {
			return new Slope(s.getX(), s.getY(), Math.toRadians(s.getAngleZ()), Math.toRadians(s.getAngleX()));
		}
	}

	public static SVGElement createRectangularNode(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof RectangleNodeDto) {
			RectangleNodeDto DTO = (RectangleNodeDto) dto;
			// A slope is built only when the node is flagged as sloped; otherwise null is passed
			// and the node is flat.
			Slope s = DTO.isSloped() ? toSlope(DTO.getSlope()) : null;
			return new RectangularNode(context.presentable, ShapeDrawMode.SHAPE_DRAW_3D, true,
					EmptyDescriptors.areaNodeDescriptor, DTO.getX(), DTO.getY(), DTO.getZ(), DTO.getWidth(),
					DTO.getHeight(), Math.toRadians(DTO.getRotation()), s,
					context.getColor(DTO.getFillColor(), DTO.getFillMaterial()),
					context.getColor(DTO.getLineColor(), DTO.getLineMaterial()), DTO.getLineWidth(),
					convertEnum(DTO.getLineStyle(), LineStyle.class), PositionChoiceMode.POSITION_CHOICE_RANDOM);
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Builds a polygonal area node from the split point list and an optional slope, as for the
	 * rectangular node. It starts with no path ends and no attractors, and position choice is
	 * fixed to random.
	 */
	public static SVGElement createPolygonalNode(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof PolygonNodeDto) {
			PolygonNodeDto DTO = (PolygonNodeDto) dto;
			Slope s = DTO.isSloped() ? toSlope(DTO.getSlope()) : null;
			Pair<double[], double[]> pp = splitCoordinates(DTO.getPointList());
			return new PolygonalNode(context.presentable, ShapeDrawMode.SHAPE_DRAW_3D, true,
					EmptyDescriptors.areaNodeDescriptor, DTO.getX(), DTO.getY(), DTO.getZ(), pp.getFirst(),
					pp.getSecond(), s, context.getColor(DTO.getFillColor(), DTO.getFillMaterial()),
					context.getColor(DTO.getLineColor(), DTO.getLineMaterial()), DTO.getLineWidth(),
					convertEnum(DTO.getLineStyle(), LineStyle.class), PositionChoiceMode.POSITION_CHOICE_RANDOM,
					new PathEnd[] {}, new Attractor[] {});
		} else {
			throw new IllegalArgumentException();
		}
	}

	public static SVGElement createOverheadCrane(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof OverheadCraneDtoEx) {
			OverheadCraneDtoEx DTO = (OverheadCraneDtoEx) dto;
			// The bridges array is sized by getNumberOfBridges and filled from getBridges(), so
			// the DTO's bridge array must hold at least that many entries or indexing fails.
			OverheadCraneBridge[] bridges = new OverheadCraneBridge[DTO.getNumberOfBridges()];
			for (int i = 0; i < DTO.getNumberOfBridges(); i++) {
				OverheadCraneBridgeDto b = DTO.getBridges()[i];
				bridges[i] = new OverheadCraneBridge(b.getParkingPosition(), b.getTrolleyLocation(),
						context.getColor(b.getColor()));
			}
			// Type and girder type are mapped separately by convertEnum, while crane and trolley
			// colors come from single colors without materials.
			return new OverheadCrane(context.presentable, ShapeDrawMode.SHAPE_DRAW_3D, true, false,
					EmptyDescriptors.overheadCraneDescriptor, DTO.getX(), DTO.getY(), DTO.getZ(),
					Math.toRadians(DTO.getRotation()), DTO.getRunwayLength(), DTO.getCraneWidth(), DTO.getCraneHeight(),
					DTO.getBridgeWidth(), DTO.getBridgeSafetyGap(), context.getColor(DTO.getColor()),
					context.getColor(DTO.getTrolleyColor()), convertEnum(DTO.getType(), OverheadCraneDrawingType.class),
					convertEnum(DTO.getGirderType(), OverheadCraneGirderDrawingType.class), bridges);
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Builds a jib crane. The jib angle and the blocked-zone start and span are each converted
	 * from degrees to radians; the zone values are passed even when the zone is disabled.
	 */
	public static SVGElement createJibCrane(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof CraneDto) {
			CraneDto DTO = (CraneDto) dto;
			return new JibCrane(context.presentable, ShapeDrawMode.SHAPE_DRAW_3D, true, false,
					EmptyDescriptors.jibCraneDescriptor, DTO.getX(), DTO.getY(), DTO.getZ(), DTO.getJibLength(),
					DTO.getCraneHeight(), Math.toRadians(DTO.getJibAngle()), DTO.getTrolleyLocation(),
					DTO.isBlockedZoneEnabled(), Math.toRadians(DTO.getBlockedZoneStartAngle()),
					Math.toRadians(DTO.getBlockedZoneAngle()), context.getColor(DTO.getColor()),
					context.getColor(DTO.getCabinColor()), convertEnum(DTO.getType(), JibCraneDrawingType.class));
		} else {
			throw new IllegalArgumentException();
		}
	}

	public static SVGElement createRobot(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof RobotDtoEx) {
			RobotDtoEx DTO = (RobotDtoEx) dto;
			double[] links = DTO.getLinks();
			// Link lengths are converted into a separate pixel array for the descriptor, using the
			// presentable's meter-to-pixel conversion; the DTO's array is left as it was.
			double[] linksPx = new double[links.length];
			for (int i = 0; i < links.length; i++) {
				linksPx[i] = context.presentable.toPixels(links[i], LengthUnits.METER);
			}
			// The descriptor receives the pixel lengths, while the Robot constructor receives the
			// original meter values, so the two use different units for the same links.
			return new Robot(context.presentable, ShapeDrawMode.SHAPE_DRAW_3D, true, false,
					EmptyDescriptors.createRobotDescriptor(linksPx, DTO.getX(), DTO.getY(), DTO.getZ(),
							DTO.getInitialEndEffectorX(), DTO.getInitialEndEffectorY(), DTO.getInitialEndEffectorZ()),
					DTO.getX(), DTO.getY(), DTO.getZ(), links, context.getColor(DTO.getLinksColor()),
					context.getColor(DTO.getEndEffectorColor()), DTO.getInitialEndEffectorX(),
					DTO.getInitialEndEffectorY(), DTO.getInitialEndEffectorZ(), DTO.getMaximumArmReach(),
					DTO.isBlockedZoneEnabled(), Math.toRadians(DTO.getBlockedZoneStartAngle()),
					Math.toRadians(DTO.getBlockedZoneAngle()));
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Builds a lift platform with its rotation converted to radians and its platform drawing type
	 * mapped by convertEnum.
	 */
	public static SVGElement createLift(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof LiftDto) {
			LiftDto DTO = (LiftDto) dto;
			return new Lift(context.presentable, ShapeDrawMode.SHAPE_DRAW_3D, true, false, DTO.getX(), DTO.getY(),
					DTO.getZ(), DTO.getWidth(), DTO.getDepth(), Math.toRadians(DTO.getRotation()),
					context.getColor(DTO.getFillColor(), DTO.getFillMaterial()),
					context.getColor(DTO.getLineColor(), DTO.getLineMaterial()),
					convertEnum(DTO.getPlatformType(), LiftPlatformDrawingType.class), EmptyDescriptors.liftDescriptor);
		} else {
			throw new IllegalArgumentException();
		}
	}

	public static SVGElement createRackStorage(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof RackStorageDtoEx) {
			RackStorageDtoEx DTO = (RackStorageDtoEx) dto;
			// Several inputs are conditional. The flip flag counts only for single-bay racks. Each
			// side's access zone is used only if that side has a passage, otherwise 0. The tilt is
			// used only for push-back and gravity racks, otherwise 0. Drive-through racks get a
			// null fill color. The odd single rack goes left when the flag is set and right
			// otherwise.
			return new Storage(context.presentable, ShapeDrawMode.SHAPE_DRAW_3D, true, false,
					EmptyDescriptors.storageDescriptor, DTO.getX(), DTO.getY(), DTO.getZ(),
					convertEnum(DTO.getRackType(), RackType.class),
					DTO.getRackConfigurationType() == RackConfigurationTypeEnum.SINGLE_BAY ? DTO.isFlipped() : false,
					convertEnum(DTO.getRackConfigurationType(), RackPlacement.class), DTO.getNumberOfUnits(),
					DTO.getNumberOfBays(), DTO.getNumberOfCellsPerSlot(),
					DTO.isHasRightPassage() ? DTO.getAccessZone() : 0,
					DTO.isHasLeftPassage() ? DTO.getAccessZone() : 0, DTO.getHeight(), DTO.getWidth(),
					DTO.getAisleWidth(), DTO.getSlotDepth(), DTO.getCellWidth(),
					Math.toRadians(DTO.getRotation()),
					(DTO.getRackType() == RackTypeEnum.PUSH_BACK || DTO.getRackType() == RackTypeEnum.GRAVITY)
							? Math.toRadians(DTO.getTiltAngle())
							: 0,
					DTO.isPlaceSingleRacksAtSides(),
					DTO.isOddRackAtTheLeft() ? RackOddSingleRackSide.RACK_ODD_LEFT
							: RackOddSingleRackSide.RACK_ODD_RIGHT,
					DTO.getRackType() == RackTypeEnum.DRIVE_THROUGH ? null
							: context.getColor(DTO.getFillColor()),
					context.getColor(DTO.getLineColor()), DTO.isDrawLegs(), DTO.getBaysBetweenLegs(),
					DTO.isSimplifiedAgentAnimation(), DTO.getNumberOfShelves(), DTO.getShelfHeight());
		} else {
			throw new IllegalArgumentException();
		}
	}

	public static SVGElement createStorage(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof StorageDtoEx) {
			StorageDtoEx DTO = (StorageDtoEx) dto;
			// The storage type string is parsed with PalletRackType.valueOf, which throws for a
			// name that is not an exact constant and for null; there is no fallback as with the
			// conveyor type. Aisle heights are passed as absolute values, so -2.5 becomes 2.5.
			return new PalletRack(context.presentable, ShapeDrawMode.SHAPE_DRAW_3D, true, false, DTO.getX(), DTO.getY(),
					DTO.getZ(), DTO.getWidth(), DTO.getHeight(), DTO.getRightHeight(), DTO.getLevelHeight(),
					Math.toRadians(DTO.getRotation()), PalletRackType.valueOf(DTO.getStorageType()),
					convertEnum(DTO.getDirection(), PalletRackDirection.class), Math.abs(DTO.getAisleHeight()),
					Math.abs(DTO.getRightAisleHeight()), DTO.getCellWidth(), DTO.getStorageNumberOfCells(),
					DTO.getNumberOfLevels(), DTO.getNumberOfDeepPositions(),
					context.getColor(DTO.getFillColor(), DTO.getFillMaterial()),
					context.getColor(DTO.getLineColor()), DTO.getCellsBetweenLegs());
		} else {
			throw new IllegalArgumentException();
		}
	}

	public static SVGElement createElevator(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof ElevatorDtoEx) {
			ElevatorDtoEx DTO = (ElevatorDtoEx) dto;
			// The elevator's own level is looked up by its level id and handed to the descriptor.
			Level l = context.levels.get(DTO.getLevelId());
			Supplier<Level[]> accessableLevels;
			if (DTO.isAllLevels()) {
				// When the elevator serves all levels, the supplier returns every level in the
				// context.
				accessableLevels = () -> context.levels.values().toArray(n -> new Level[n]);
			} else {
				// The level list is built lazily, each time the supplier is invoked, so it
				// reflects the contents of context.levels at that moment rather than at
				// conversion. Levels keep the iteration order of the map's keys, and ids not
				// present in context.levels are dropped.
				accessableLevels = () -> {
					List<Level> ll = new ArrayList<>();
					for (Long idLevel : context.levels.keySet()) {
						if (DTO.getAccessableLevels().contains(idLevel))
							ll.add(context.levels.get(idLevel));
					}
					return ll.toArray(n -> new Level[n]);
				};
			}
			// The door configuration maps FRONT to FRONT; every other value, including null,
			// becomes FRONT_REAR.
			return new Elevator(context.presentable, ShapeDrawMode.SHAPE_DRAW_3D, true, DTO.getX(), DTO.getY(),
					DTO.getWidth(), DTO.getDepth(), DTO.getCabinHeight(), DTO.getLineWidth(),
					Math.toRadians(DTO.getRotation()), context.getColor(DTO.getWallColor(), DTO.getWallMaterial()),
					context.getColor(DTO.getPlatformColor(), DTO.getPlatformMaterial()), DTO.isDrawShaft(),
					DTO.getDoorsConfiguration() == ElevatorDoorsConfiguration.FRONT
							? com.miremex.engine.markup.ElevatorDoorsConfiguration.FRONT
							: com.miremex.engine.markup.ElevatorDoorsConfiguration.FRONT_REAR,
					EmptyDescriptors.getElevatorDescriptor(l, DTO.isAllLevels(), accessableLevels));
		} else {
			throw new IllegalArgumentException();
		}
	}

	public static SVGElement createEscalatorGroup(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof EscalatorGroupDtoEx) {
			EscalatorGroupDtoEx DTO = (EscalatorGroupDtoEx) dto;
			// One default-constructed Escalator is created per count in the DTO; none of their
			// properties come from the DTO.
			Escalator[] escalators = new Escalator[DTO.getNumberOfEscalators()];
			for (int i = 0; i < DTO.getNumberOfEscalators(); i++) {
				escalators[i] = new Escalator();
			}
			// The group prefers the upper level and falls back to the base level id when the upper
			// id is not found in context.levels.
			Level l = context.levels.get(DTO.getUpperLevelId());
			if (l == null)
				l = context.levels.get(DTO.getLevelId());
			// The slope defaults to the DTO angle converted from degrees to radians.
			double a = Math.toRadians(DTO.getAngle());
			// For the RISE slope type, the angle is instead the one whose tangent is rise over
			// length; rise equal to length gives atan(1), which is pi/4.
			if (DTO.getSlopeType() == EscalatorSlopeTypeEnum.RISE) {
				a = Math.atan(DTO.getRise() / DTO.getLength());
			}
			return new EscalatorGroup(context.presentable, ShapeDrawMode.SHAPE_DRAW_3D, true, l, DTO.getX(), DTO.getY(),
					DTO.getZ(), DTO.getWidth(), DTO.getLength(), 0.0, DTO.getStepDepth(), a,
					Math.toRadians(DTO.getRotation()), DTO.getLowerLandingLength(), DTO.getUpperLandingLength(),
					DTO.getRightBalustradeWidth(), DTO.getLeftBalustradeWidth(), DTO.getInternalBalustradeWidth(),
					context.getColor(DTO.getBalustradeColor()), DTO.isSolidBalustrade(),
					convertEnum(DTO.getPedestrianBehaviorUp(), EscalatorPedestrianBehavior.class),
					convertEnum(DTO.getPedestrianBehaviorDown(), EscalatorPedestrianBehavior.class), escalators);
		} else {
			throw new IllegalArgumentException();
		}
	}

	public static SVGElement createServiceWithArea(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof ServiceWithAreaDtoEx) {
			ServiceWithAreaDtoEx DTO = (ServiceWithAreaDtoEx) dto;
			// The services array is sized by the declared count. Entries that are not
			// ServicePointDto stay null, and the services list must hold at least that many
			// entries.
			ServicePoint[] services = new ServicePoint[DTO.getNumberOfServices()];
			for (int i = 0; i < services.length; i++) {
				Preview3dDto dtoService = DTO.getServices().get(i);
				if (dtoService instanceof ServicePointDto) {
					ServicePointDto sdto = (ServicePointDto) dtoService;
					services[i] = new ServicePoint(sdto.getX(), sdto.getY(), Math.toRadians(sdto.getRotation()));
				}
			}
			// The waiting area polygon is built directly as a QueueArea with random position
			// choice and no attractors; it is not registered in context.elements.
			PolygonNodeDto pnDTO = DTO.getWaitingArea();
			Pair<double[], double[]> pp = splitCoordinates(pnDTO.getPointList());
			QueueArea area = new QueueArea(context.presentable, ShapeDrawMode.SHAPE_DRAW_3D, true, pnDTO.getX(),
					pnDTO.getY(), pnDTO.getZ(), pp.getFirst(), pp.getSecond(),
					context.getColor(pnDTO.getFillColor(), pnDTO.getFillMaterial()),
					context.getColor(pnDTO.getLineColor(), pnDTO.getLineMaterial()), pnDTO.getLineWidth(),
					convertEnum(pnDTO.getLineStyle(), LineStyle.class), PositionChoiceMode.POSITION_CHOICE_RANDOM,
					new Attractor[] {});
			return new ServiceWArea(context.presentable, ShapeDrawMode.SHAPE_DRAW_3D, true, area, services,
					context.getColor(DTO.getServiceColor()));
		} else {
			throw new IllegalArgumentException();
		}
	}

	public static SVGElement createServiceWithLines(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof ServiceWithLineDtoEx) {
			ServiceWithLineDtoEx DTO = (ServiceWithLineDtoEx) dto;
			// Each service becomes a ServiceLine or a ServicePoint depending on its DTO type; any
			// other DTO type leaves that slot null.
			ServiceUnit[] services = new ServiceUnit[DTO.getNumberOfServices()];
			for (int i = 0; i < services.length; i++) {
				Preview3dDto da = DTO.getServices().get(i);
				if (da instanceof ServiceLineDto) {
					ServiceLineDto sdto = (ServiceLineDto) da;
					services[i] = new ServiceLine(sdto.getX(), sdto.getY(), sdto.getDX(), sdto.getDY());
				} else if (da instanceof ServicePointDto) {
					ServicePointDto sdto = (ServicePointDto) da;
					services[i] = new ServicePoint(sdto.getX(), sdto.getY(), Math.toRadians(sdto.getRotation()));
				}
			}
			// The optional waiting area reuses createPolygonalNode, so its DTO must be a
			// PolygonNodeDto or the call throws; when the area is disabled, null is passed.
			AreaNode waitingArea = DTO.isWaitingAreaEnabled()
					? (AreaNode) createPolygonalNode(context, DTO.getWaitingArea()) : null;
			// With the LINE queue type, each queue is a plain QueuePath over its segments.
			// Otherwise, serpentine and line queue DTOs both become QueueSerpentine, and other DTO
			// types leave that slot null.
			QueuePath[] queues = new QueuePath[DTO.getNumberOfQueues()];
			for (int i = 0; i < DTO.getNumberOfQueues(); i++) {
				if (DTO.getQueueType() == ServiceWithLineQueueTypeEnum.LINE) {
					queues[i] = new QueuePath(segments(DTO.getQueues().get(i)));
				} else {
					Preview3dDto da = DTO.getQueues().get(i);
					if (da instanceof QueueSerpentineDto) {
						QueueSerpentineDto QSDTO = (QueueSerpentineDto) da;

						// The serpentine parameter is the distance between the second and third
						// points of the queue's point list, so the list needs at least three
						// points; for points (0,0), (4,0), (4,3) it is 3.
						double l = (GeometryUtils.getDistance(QSDTO.getPointList().get(1),
								QSDTO.getPointList().get(2)));
						queues[i] = new QueueSerpentine(l, context.getColor(DTO.getQueueColor()), segments(da));
					} else if (da instanceof QueueLineDto) {
						QueueLineDto QSDTO = (QueueLineDto) da;
						double l = (GeometryUtils.getDistance(QSDTO.getPointList().get(1),
								QSDTO.getPointList().get(2)));
						queues[i] = new QueueSerpentine(l, context.getColor(DTO.getQueueColor()), segments(da));
					}
				}
			}
			// Reversed queues are always plain QueuePaths, whatever the queue type, and are
			// colored with the reverse queue color.
			QueuePath[] reverseQueues = new QueuePath[DTO.getNumberOfReversedQueues()];
			for (int i = 0; i < DTO.getNumberOfReversedQueues(); i++) {
				reverseQueues[i] = new QueuePath(segments(DTO.getReversedQueues().get(i)));
			}
			return new ServiceWLine(context.presentable, ShapeDrawMode.SHAPE_DRAW_3D, true,
					convertEnum(DTO.getServiceType(), ServiceWLineType.class), DTO.isBidirectional(), services, queues,
					reverseQueues, convertEnum(DTO.getQueueChoicePolicy(), ServiceQueueChoicePolicy.class),
					DTO.isWaitForExit(), context.getColor(DTO.getServiceColor()),
					context.getColor(DTO.getQueueColor()), context.getColor(DTO.getReverseQueueColor()),
					convertEnum(DTO.getGroupBehaviorMode(), ServiceGroupBehaviorMode.class),
					convertEnum(DTO.getGroupBehavior(), ServiceGroupBehavior.class), waitingArea);
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Builds a pipe from its diameter, its color and material, and its segments.
	 */
	public static SVGElement createPipe(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof PipeDto) {
			PipeDto DTO = (PipeDto) dto;
			return new Pipe(context.presentable, ShapeDrawMode.SHAPE_DRAW_3D, true, DTO.getDiameter(),
					context.getColor(DTO.getLineColor(), DTO.getLineMaterial()), segments((Preview3dDto) DTO));
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Builds a bulk conveyor belt from its width, its color and material, optional stands at the
	 * given level, and its segments.
	 */
	public static SVGElement createBulkConveyorBelt(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof BulkConveyorBeltDto) {
			BulkConveyorBeltDto DTO = (BulkConveyorBeltDto) dto;
			return new BulkConveyorBelt(context.presentable, ShapeDrawMode.SHAPE_DRAW_3D, true, DTO.getWidth(),
					context.getColor(DTO.getLineColor(), DTO.getLineMaterial()), DTO.isDrawStands(),
					DTO.getStandsLevel(), segments(DTO));
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Builds a cylindrical storage tank at x, y, z from its diameter and height.
	 */
	public static SVGElement createStorageTank(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof StorageTankDto) {
			StorageTankDto DTO = (StorageTankDto) dto;
			return new StorageTank(context.presentable, ShapeDrawMode.SHAPE_DRAW_3D, true, DTO.getX(), DTO.getY(),
					DTO.getZ(), DTO.getDiameter(), DTO.getHeight(),
					context.getColor(DTO.getLineColor(), DTO.getLineMaterial()));
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Builds a railway track from its segments, width, color and a drawing type mapped with
	 * convertEnum, as for network paths.
	 */
	public static SVGElement createRailwayTrack(ElementConverterContext context, Preview3dDto dto) {
		if (dto instanceof RailTrackDto) {
			RailTrackDto DTO = (RailTrackDto) dto;
			return new RailwayTrack(context.presentable, ShapeDrawMode.SHAPE_DRAW_3D, true, convertEnum(DTO.getPathType(), PathDrawingType.class),
					context.getColor(DTO.getLineColor(), DTO.getLineMaterial()), DTO.getWidth(), segments(DTO));
		} else {
			throw new IllegalArgumentException();
		}
	}
}
