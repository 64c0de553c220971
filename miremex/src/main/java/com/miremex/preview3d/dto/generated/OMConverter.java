/*
 * Turns object-model elements into flat DTOs for a 3D preview. convert looks up a converter
 * function by the element's exact runtime class in a registry that the constructor fills, and the
 * matching method copies the element's properties one field at a time into a new DTO. Each
 * converter checks the element against its OM type again and returns null on a mismatch, so the
 * caller gets null both for an unregistered class and for a failed check. Lengths that carry a
 * unit are turned into plain meters by getValueInMeters; connected elements are reduced to their
 * ids. Nested values, such as a node's slope, are converted by calling convert again.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.codegen.EngineConstantEnums;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.OMNetwork;
import com.miremex.objectmodel.elements.graphical.markup.OMOvalWall;
import com.miremex.objectmodel.elements.graphical.markup.OMPath;
import com.miremex.objectmodel.elements.graphical.markup.OMPointNode;
import com.miremex.objectmodel.elements.graphical.markup.OMPolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.OMRectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.OMRectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.OMScale;
import com.miremex.objectmodel.elements.graphical.markup.OMSlope;
import com.miremex.objectmodel.elements.graphical.markup.OMStorage;
import com.miremex.objectmodel.elements.graphical.markup.OMWall;
import com.miremex.objectmodel.elements.graphical.markup.OvalWall;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
import com.miremex.objectmodel.elements.graphical.markup.Storage;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.fluid.BulkConveyorBelt;
import com.miremex.objectmodel.elements.graphical.markup.fluid.OMBulkConveyorBelt;
import com.miremex.objectmodel.elements.graphical.markup.fluid.OMPipe;
import com.miremex.objectmodel.elements.graphical.markup.fluid.OMStorageTank;
import com.miremex.objectmodel.elements.graphical.markup.fluid.Pipe;
import com.miremex.objectmodel.elements.graphical.markup.fluid.StorageTank;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.objectmodel.elements.graphical.markup.material.CustomStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.OMCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMCustomStation;
import com.miremex.objectmodel.elements.graphical.markup.material.OMLift;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRobot;
import com.miremex.objectmodel.elements.graphical.markup.material.OMTransferTable;
import com.miremex.objectmodel.elements.graphical.markup.material.OMTurnStation;
import com.miremex.objectmodel.elements.graphical.markup.material.OMTurntable;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.RackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.Robot;
import com.miremex.objectmodel.elements.graphical.markup.material.TransferTable;
import com.miremex.objectmodel.elements.graphical.markup.material.TurnStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Turntable;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Elevator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMElevator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMEscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMQueueLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMQueueSerpentine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServiceLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServicePoint;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServiceWithArea;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueSerpentine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServicePoint;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithArea;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailyard;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.Railyard;
import com.miremex.objectmodel.elements.graphical.markup.road.BusStop;
import com.miremex.objectmodel.elements.graphical.markup.road.OMBusStop;
import com.miremex.objectmodel.elements.graphical.markup.road.OMParkingLot;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadStopline;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingLot;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.objectmodel.elements.graphical.shapes.Arc;
import com.miremex.objectmodel.elements.graphical.shapes.Camera3D;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.shapes.Light3D;
import com.miremex.objectmodel.elements.graphical.shapes.OMArc;
import com.miremex.objectmodel.elements.graphical.shapes.OMCamera3D;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;
import com.miremex.objectmodel.elements.graphical.shapes.OMImage;
import com.miremex.objectmodel.elements.graphical.shapes.OMLight3D;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3D;
import com.miremex.objectmodel.elements.graphical.shapes.OMOval;
import com.miremex.objectmodel.elements.graphical.shapes.OMRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.OMText;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;
import com.miremex.objectmodel.elements.graphical.shapes.lines.OMLine;
import com.miremex.objectmodel.elements.graphical.shapes.lines.OMPolyline;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.preview3d.dto.base.Preview3dDto;
import com.miremex.preview3d.dto.ex.ConveyorDtoEx;
import com.miremex.preview3d.dto.ex.ElevatorDtoEx;
import com.miremex.preview3d.dto.ex.EmbeddedObjectPresentationDtoEx;
import com.miremex.preview3d.dto.ex.EscalatorGroupDtoEx;
import com.miremex.preview3d.dto.ex.ImageDtoEx;
import com.miremex.preview3d.dto.ex.Object3DDtoEx;
import com.miremex.preview3d.dto.ex.OverheadCraneDtoEx;
import com.miremex.preview3d.dto.ex.RackStorageDtoEx;
import com.miremex.preview3d.dto.ex.RobotDtoEx;
import com.miremex.preview3d.dto.ex.ServiceWithAreaDtoEx;
import com.miremex.preview3d.dto.ex.ServiceWithLineDtoEx;
import com.miremex.preview3d.dto.ex.StorageDtoEx;
import com.miremex.preview3d.dto.ex.TextDtoEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class OMConverter {
    /**
     * Registry that maps an element's exact runtime class to the function that builds its DTO. The
     * constructor writes it and convert reads it. A HashMap compares keys by class equality, so
     * registering a supertype does not cover its subclasses. The field is protected and not final,
     * so a subclass can add entries. It can also put a new function under an existing key, which
     * replaces the earlier one.
     */
    protected Map<Class<? extends OMAbstractModelElement>, Function<OMAbstractModelElement, Preview3dDto>> converters = new HashMap<>();

    /**
     * Turns a length with its unit into a plain number of meters for the DTO. A value already in
     * METER is returned unchanged and skips the engine lookup. Any other unit is mapped through
     * EngineConstantEnums to the engine's unit type, whose convertTo does the conversion into
     * engine METER. The argument must be non-null, because its unit is read first. Example: a
     * value of 4.5 with unit METER takes the else branch and comes back as 4.5, with no conversion
     * call.
     */
    public static double getValueInMeters(IUnitValue<Double, LengthUnits> value) {
        LengthUnits unit = value.getUnit();
        if (unit != LengthUnits.METER) {
            // Two separate LengthUnits types meet here. The model's type is the one named in the
            // parameter. The engine's type is written with its full package name, because the
            // import already uses the short name.
            return EngineConstantEnums.getEngineUnits(unit).convertTo(value.getValue(), com.miremex.engine.LengthUnits.METER);
        } else {
            // getValue yields a Double that is unboxed into the double return value, so a missing
            // number would throw NullPointerException here instead of returning zero.
            return value.getValue();
        }
    }

    /**
     * Fills the registry with one entry for each supported model type. Each entry is a method
     * reference bound to this, so calls go through normal virtual dispatch. A subclass that
     * overrides, for example, convertText changes what convert returns for Text elements without
     * touching this table. Keys are the plain model types, while each converter tests for the
     * matching OM type. An element that reaches a converter through convert therefore has exactly
     * the key's class, and it must also be an instance of the OM type, or the converter returns
     * null.
     */
    public OMConverter() {
        converters.put(Light3D.class, this::convertLight3D);
        converters.put(Object3D.class, this::convertObject3D);
        converters.put(Rectangle.class, this::convertRectangle);
        converters.put(Oval.class, this::convertOval);
        converters.put(Line.class, this::convertLine);
        converters.put(Arc.class, this::convertArc);
        converters.put(Polyline.class, this::convertPolyline);
        converters.put(Text.class, this::convertText);
        converters.put(Image.class, this::convertImage);
        converters.put(Wall.class, this::convertWall);
        converters.put(RectangleWall.class, this::convertRectangleWall);
        converters.put(OvalWall.class, this::convertOvalWall);
        converters.put(Path.class, this::convertPath);
        converters.put(PointNode.class, this::convertPointNode);
        converters.put(PolygonNode.class, this::convertPolygonNode);
        converters.put(RectangleNode.class, this::convertRectangleNode);
        converters.put(OverheadCrane.class, this::convertOverheadCrane);
        converters.put(Crane.class, this::convertCrane);
        converters.put(Robot.class, this::convertRobot);
        converters.put(Lift.class, this::convertLift);
        converters.put(RackStorage.class, this::convertRackStorage);
        converters.put(Storage.class, this::convertStorage);
        converters.put(Elevator.class, this::convertElevator);
        converters.put(ServiceWithArea.class, this::convertServiceWithArea);
        converters.put(ServiceWithLine.class, this::convertServiceWithLine);
        converters.put(EscalatorGroup.class, this::convertEscalatorGroup);
        converters.put(Conveyor.class, this::convertConveyor);
        converters.put(ConveyorSpur.class, this::convertConveyorSpur);
        converters.put(ConveyorSimpleStation.class, this::convertConveyorSimpleStation);
        converters.put(CustomStation.class, this::convertCustomStation);
        converters.put(TurnStation.class, this::convertTurnStation);
        converters.put(TransferTable.class, this::convertTransferTable);
        converters.put(Turntable.class, this::convertTurntable);
        converters.put(Road.class, this::convertRoad);
        converters.put(RoadJunction.class, this::convertRoadJunction);
        converters.put(RoadStopline.class, this::convertRoadStopline);
        converters.put(BusStop.class, this::convertBusStop);
        converters.put(ParkingLot.class, this::convertParkingLot);
        converters.put(Pipe.class, this::convertPipe);
        converters.put(BulkConveyorBelt.class, this::convertBulkConveyorBelt);
        converters.put(StorageTank.class, this::convertStorageTank);
        converters.put(RailTrack.class, this::convertRailTrack);
        converters.put(EmbeddedObjectPresentation.class, this::convertEmbeddedObjectPresentation);
        converters.put(Group.class, this::convertGroup);
        converters.put(Scale.class, this::convertScale);
        converters.put(Camera3D.class, this::convertCamera3D);
        // Level, Network and the network entries that follow produce container DTOs. Each one has
        // only a position and an empty child list, and nothing in this class fills those lists.
        converters.put(Level.class, this::convertLevel);
        converters.put(Network.class, this::convertNetwork);
        converters.put(ConveyorNetwork.class, this::convertConveyorNetwork);
        converters.put(RoadNetwork.class, this::convertRoadNetwork);
        converters.put(Railyard.class, this::convertRailyard);
        // Slope has its own entry, so convertPolygonNode and convertRectangleNode can convert
        // their slope through convert, the same way as a Slope reached at top level.
        converters.put(Slope.class, this::convertSlope);
        converters.put(QueueSerpentine.class, this::convertQueueSerpentine);
        converters.put(OverheadCraneBridge.class, this::convertOverheadCraneBridge);
        converters.put(ServiceLine.class, this::convertServiceLine);
        converters.put(ServicePoint.class, this::convertServicePoint);
        converters.put(QueueLine.class, this::convertQueueLine);
    }

    /**
     * Builds a Light3DDto for a light. It copies the position with its code expressions, the
     * predefined and light types, three colour components, three attenuation terms, the cut-off
     * angle, the drop-off rate and two orientation angles. Like every converter here, it returns
     * null when the argument is not the expected OM type. That includes a null argument, because
     * instanceof is false for null.
     */
    protected Preview3dDto convertLight3D(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMLight3D)) {
            return null;
        }
        OMLight3D element = (OMLight3D) element0;
        Light3DDto dto = new Light3DDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.xCode = element.getXCode();
        dto.yCode = element.getYCode();
        // The replication setting is an object whose getCode text is what the DTO stores. This
        // line needs getReplicationCode to return non-null, or the dereference throws
        // NullPointerException. Every converter that reads replicationCode shares this
        // precondition.
        dto.replicationCode = element.getReplicationCode().getCode();
        dto.z = element.getZ();
        dto.zCode = element.getZCode();
        dto.predefinedType = element.getPredefinedType();
        dto.lightType = element.getLightType();
        dto.ambientColor = element.getAmbientColor();
        dto.diffuseColor = element.getDiffuseColor();
        dto.specularColor = element.getSpecularColor();
        dto.constantValue = element.getConstantValue();
        dto.linearValue = element.getLinearValue();
        dto.quadraticValue = element.getQuadraticValue();
        dto.cutOffAngle = element.getCutOffAngle();
        dto.dropOffRate = element.getDropOffRate();
        dto.angleX = element.getAngleX();
        dto.angleZ = element.getAngleZ();
        return dto;
    }

    /**
     * Fills an Object3DDtoEx, the extended DTO type, with placement, scale, rotation with its axis
     * order, and the shading and lighting switches. The autoScale flag and the explicit scale with
     * its code are copied as they are. Nothing here weighs one against the other.
     */
    protected Preview3dDto convertObject3D(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMObject3D)) {
            return null;
        }
        OMObject3D element = (OMObject3D) element0;
        Object3DDtoEx dto = new Object3DDtoEx();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.xCode = element.getXCode();
        dto.yCode = element.getYCode();
        dto.replicationCode = element.getReplicationCode().getCode();
        dto.z = element.getZ();
        dto.zCode = element.getZCode();
        dto.autoScale = element.isAutoScale();
        dto.scale = element.getScale();
        dto.rotation = element.getRotation();
        dto.rotationCode = element.getRotationCode();
        dto.axisOrder = element.getAxisOrder();
        dto.applyShading = element.isApplyShading();
        dto.internalLighting = element.getInternalLighting();
        dto.ignoreSceneLights = element.isIgnoreSceneLights();
        dto.scaleCode = element.getScaleCode();
        return dto;
    }

    /**
     * Copies a rectangle's width, height and rotation, its line and fill colour, style and
     * materials, and its vertical data: z, zHeight and the scale codes for all three axes. Width
     * and height are copied as raw numbers and are not passed through getValueInMeters.
     */
    protected Preview3dDto convertRectangle(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMRectangle)) {
            return null;
        }
        OMRectangle element = (OMRectangle) element0;
        RectangleDto dto = new RectangleDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.xCode = element.getXCode();
        dto.yCode = element.getYCode();
        dto.replicationCode = element.getReplicationCode().getCode();
        dto.lineWidth = element.getLineWidth();
        dto.lineColor = element.getLineColor();
        dto.lineStyle = element.getLineStyle();
        dto.scaleXCode = element.getScaleXCode();
        dto.scaleYCode = element.getScaleYCode();
        dto.width = element.getWidth();
        dto.height = element.getHeight();
        dto.scaleZCode = element.getScaleZCode();
        dto.rotation = element.getRotation();
        dto.rotationCode = element.getRotationCode();
        dto.fillColor = element.getFillColor();
        dto.z = element.getZ();
        dto.zCode = element.getZCode();
        dto.zHeight = element.getZHeight();
        dto.fillMaterial = element.getFillMaterial();
        dto.lineMaterial = element.getLineMaterial();
        return dto;
    }

    /**
     * Has the same structure as convertRectangle, with radiusX and radiusY in place of width and
     * height. The circle flag is copied next to them. Nothing here makes the two radii equal when
     * circle is set; both are copied as stored.
     */
    protected Preview3dDto convertOval(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMOval)) {
            return null;
        }
        OMOval element = (OMOval) element0;
        OvalDto dto = new OvalDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.xCode = element.getXCode();
        dto.yCode = element.getYCode();
        dto.replicationCode = element.getReplicationCode().getCode();
        dto.lineWidth = element.getLineWidth();
        dto.lineColor = element.getLineColor();
        dto.lineStyle = element.getLineStyle();
        dto.scaleXCode = element.getScaleXCode();
        dto.scaleYCode = element.getScaleYCode();
        dto.radiusX = element.getRadiusX();
        dto.radiusY = element.getRadiusY();
        dto.rotation = element.getRotation();
        dto.rotationCode = element.getRotationCode();
        dto.fillColor = element.getFillColor();
        dto.z = element.getZ();
        dto.zCode = element.getZCode();
        dto.zHeight = element.getZHeight();
        dto.scaleZCode = element.getScaleZCode();
        dto.circle = element.isCircle();
        dto.fillMaterial = element.getFillMaterial();
        dto.lineMaterial = element.getLineMaterial();
        return dto;
    }

    /**
     * A line is stored as a start point x, y, z plus offsets dX, dY, dZ to its end, along with the
     * arrow styles for both ends. Only the rotation code expression is copied, not a rotation
     * value, and the line has no fill fields.
     */
    protected Preview3dDto convertLine(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMLine)) {
            return null;
        }
        OMLine element = (OMLine) element0;
        LineDto dto = new LineDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.xCode = element.getXCode();
        dto.yCode = element.getYCode();
        dto.replicationCode = element.getReplicationCode().getCode();
        dto.lineWidth = element.getLineWidth();
        dto.lineColor = element.getLineColor();
        dto.lineStyle = element.getLineStyle();
        dto.scaleXCode = element.getScaleXCode();
        dto.scaleYCode = element.getScaleYCode();
        dto.beginArrowStyle = element.getBeginArrowStyle();
        dto.endArrowStyle = element.getEndArrowStyle();
        dto.rotationCode = element.getRotationCode();
        dto.dX = element.getDX();
        dto.dY = element.getDY();
        dto.dZ = element.getDZ();
        dto.z = element.getZ();
        dto.zCode = element.getZCode();
        dto.zHeight = element.getZHeight();
        dto.scaleZCode = element.getScaleZCode();
        dto.lineMaterial = element.getLineMaterial();
        return dto;
    }

    /**
     * Copies the ellipse radii together with the two angle values, startAngle and angle. Both
     * zHeight and dZ are copied, so the DTO carries both vertical quantities the arc defines. The
     * circle flag comes with them as for an oval.
     */
    protected Preview3dDto convertArc(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMArc)) {
            return null;
        }
        OMArc element = (OMArc) element0;
        ArcDto dto = new ArcDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.xCode = element.getXCode();
        dto.yCode = element.getYCode();
        dto.replicationCode = element.getReplicationCode().getCode();
        dto.lineWidth = element.getLineWidth();
        dto.lineColor = element.getLineColor();
        dto.lineStyle = element.getLineStyle();
        dto.scaleXCode = element.getScaleXCode();
        dto.scaleYCode = element.getScaleYCode();
        dto.radiusX = element.getRadiusX();
        dto.radiusY = element.getRadiusY();
        dto.startAngle = element.getStartAngle();
        dto.angle = element.getAngle();
        dto.rotation = element.getRotation();
        dto.rotationCode = element.getRotationCode();
        dto.fillColor = element.getFillColor();
        dto.z = element.getZ();
        dto.zCode = element.getZCode();
        dto.zHeight = element.getZHeight();
        dto.dZ = element.getDZ();
        dto.scaleZCode = element.getScaleZCode();
        dto.circle = element.isCircle();
        dto.fillMaterial = element.getFillMaterial();
        dto.lineMaterial = element.getLineMaterial();
        return dto;
    }

    /**
     * Copies the vertices as a GPointList3D, together with the closed flag, the arrow styles, the
     * fill colour and the materials. Position, scale codes and zHeight follow the same pattern as
     * the other shape converters.
     */
    protected Preview3dDto convertPolyline(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMPolyline)) {
            return null;
        }
        OMPolyline element = (OMPolyline) element0;
        PolylineDto dto = new PolylineDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.xCode = element.getXCode();
        dto.yCode = element.getYCode();
        dto.replicationCode = element.getReplicationCode().getCode();
        dto.lineWidth = element.getLineWidth();
        dto.lineColor = element.getLineColor();
        dto.lineStyle = element.getLineStyle();
        dto.scaleXCode = element.getScaleXCode();
        dto.scaleYCode = element.getScaleYCode();
        dto.beginArrowStyle = element.getBeginArrowStyle();
        dto.endArrowStyle = element.getEndArrowStyle();
        dto.rotationCode = element.getRotationCode();
        dto.closed = element.isClosed();
        // The cast through Object removes the compiler's static check between getPointList's
        // declared type and GPointList3D. The check still runs at run time: an object that is not
        // a GPointList3D throws ClassCastException, while null passes through as null. The same
        // double cast appears in every converter below that copies a point list.
        dto.pointList = (GPointList3D) (Object) element.getPointList();
        dto.fillColor = element.getFillColor();
        dto.z = element.getZ();
        dto.zCode = element.getZCode();
        dto.zHeight = element.getZHeight();
        dto.scaleZCode = element.getScaleZCode();
        dto.fillMaterial = element.getFillMaterial();
        dto.lineMaterial = element.getLineMaterial();
        return dto;
    }

    /**
     * Produces a TextDtoEx with the string, colour, alignment, rotation and position. The z value
     * and its code are copied, but no height or material. Scale codes exist only for X and Y.
     */
    protected Preview3dDto convertText(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMText)) {
            return null;
        }
        OMText element = (OMText) element0;
        TextDtoEx dto = new TextDtoEx();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.xCode = element.getXCode();
        dto.yCode = element.getYCode();
        dto.replicationCode = element.getReplicationCode().getCode();
        dto.color = element.getColor();
        dto.alignment = element.getAlignment();
        dto.rotation = element.getRotation();
        dto.rotationCode = element.getRotationCode();
        dto.text = element.getText();
        dto.scaleXCode = element.getScaleXCode();
        dto.scaleYCode = element.getScaleYCode();
        dto.z = element.getZ();
        dto.zCode = element.getZCode();
        return dto;
    }

    /**
     * Copies the image frame (width, height, rotation) and the originalSize flag. Width and height
     * are copied even when originalSize is set, so the DTO carries both.
     */
    protected Preview3dDto convertImage(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMImage)) {
            return null;
        }
        OMImage element = (OMImage) element0;
        ImageDtoEx dto = new ImageDtoEx();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.xCode = element.getXCode();
        dto.yCode = element.getYCode();
        dto.replicationCode = element.getReplicationCode().getCode();
        dto.width = element.getWidth();
        dto.height = element.getHeight();
        dto.rotation = element.getRotation();
        dto.rotationCode = element.getRotationCode();
        dto.scaleXCode = element.getScaleXCode();
        dto.scaleYCode = element.getScaleYCode();
        dto.originalSize = element.isOriginalSize();
        dto.z = element.getZ();
        dto.zCode = element.getZCode();
        return dto;
    }

    /**
     * Builds a WallDto for a wall drawn along a point list: the points, the closed flag, the
     * controlPoints flag and the segments, plus line colour, width and material, filling type and
     * zHeight. No code expressions or replication code are read, unlike the shape converters
     * above.
     */
    protected Preview3dDto convertWall(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMWall)) {
            return null;
        }
        OMWall element = (OMWall) element0;
        WallDto dto = new WallDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.lineColor = element.getLineColor();
        dto.lineWidth = element.getLineWidth();
        dto.fillingType = element.getFillingType();
        dto.zHeight = element.getZHeight();
        dto.controlPoints = element.isControlPoints();
        dto.pointList = (GPointList3D) (Object) element.getPointList();
        dto.closed = element.isClosed();
        // The cast to Wall reaches getSegments through the Wall type. When called through convert,
        // the element's class is exactly Wall, so the cast succeeds. A direct call with an OMWall
        // that is not a Wall would pass the guard and then throw ClassCastException here. The same
        // reasoning holds for the Path, Conveyor, Road, BulkConveyorBelt, RailTrack and QueueLine
        // casts below.
        dto.segments = ((Wall) element).getSegments();
        dto.lineMaterial = element.getLineMaterial();
        return dto;
    }

    /**
     * A wall shaped as a rotated rectangle. Width, height and rotation take the place of the point
     * list; the line, filling and zHeight fields are the same as in convertWall.
     */
    protected Preview3dDto convertRectangleWall(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMRectangleWall)) {
            return null;
        }
        OMRectangleWall element = (OMRectangleWall) element0;
        RectangleWallDto dto = new RectangleWallDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.lineColor = element.getLineColor();
        dto.lineWidth = element.getLineWidth();
        dto.fillingType = element.getFillingType();
        dto.zHeight = element.getZHeight();
        dto.rotation = element.getRotation();
        dto.width = element.getWidth();
        dto.height = element.getHeight();
        dto.lineMaterial = element.getLineMaterial();
        return dto;
    }

    /**
     * Has the same fields as convertRectangleWall, with radiusX, radiusY and the circle flag in
     * place of width and height.
     */
    protected Preview3dDto convertOvalWall(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMOvalWall)) {
            return null;
        }
        OMOvalWall element = (OMOvalWall) element0;
        OvalWallDto dto = new OvalWallDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.lineColor = element.getLineColor();
        dto.lineWidth = element.getLineWidth();
        dto.fillingType = element.getFillingType();
        dto.zHeight = element.getZHeight();
        dto.rotation = element.getRotation();
        dto.radiusX = element.getRadiusX();
        dto.radiusY = element.getRadiusY();
        dto.circle = element.isCircle();
        dto.lineMaterial = element.getLineMaterial();
        return dto;
    }

    /**
     * Turns a path into a PathDto. It copies the geometry (points, segments, controlPoints), the
     * path type, the bidirectional flag, the transporter limit flag and count, and the line
     * appearance. The elements at the two ends are resolved to ids. Only width carries a unit and
     * is turned into meters; coordinates and lineWidth are copied as stored.
     */
    protected Preview3dDto convertPath(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMPath)) {
            return null;
        }
        OMPath element = (OMPath) element0;
        PathDto dto = new PathDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.controlPoints = element.isControlPoints();
        dto.lineColor = element.getLineColor();
        dto.lineWidth = element.getLineWidth();
        dto.pointList = (GPointList3D) (Object) element.getPointList();
        dto.pathType = element.getPathType();
        dto.width = getValueInMeters(element.getWidth());
        dto.bidirectional = element.isBidirectional();
        dto.limitNumberOfTransporters = element.isLimitNumberOfTransporters();
        dto.limitNumberOfTransportersValue = element.getLimitNumberOfTransportersValue();
        dto.segments = ((Path) element).getSegments();
        {
        // Ends are stored as ids, not as objects. Only a source that is an OMAbstractModelElement
        // yields an id; a null source, or a connectable of another kind, leaves dto.source null.
        // Example: a path that starts at a node whose getId returns N gets N as its source. The
        // braces keep _v local, so the target block below can reuse the name.
        IConnectable source = element.getSource();
        OMAbstractModelElement _v = null;
        if (source instanceof OMAbstractModelElement) {
            OMAbstractModelElement omae = (OMAbstractModelElement) source;
            _v = omae;
        }
        dto.source = _v == null ? null : _v.getId();
        }
        {
        // Resolves the far end the same way: dto.target becomes the target element's id, or null
        // when there is no target or it is not a model element.
        IConnectable target = element.getTarget();
        OMAbstractModelElement _v = null;
        if (target instanceof OMAbstractModelElement) {
            OMAbstractModelElement omae = (OMAbstractModelElement) target;
            _v = omae;
        }
        dto.target = _v == null ? null : _v.getId();
        }
        // The DTO gets two new empty connection lists instead of keeping its defaults. Nothing in
        // this class adds entries to them, so they arrive empty. This holds for every converter
        // below that creates connection or child lists.
        dto.incomingConnections = new ArrayList<>();
        dto.outgoingConnections = new ArrayList<>();
        dto.lineMaterial = element.getLineMaterial();
        return dto;
    }

    /**
     * A point node needs only position, colour and radius. Its connection lists are created empty
     * as in convertPath.
     */
    protected Preview3dDto convertPointNode(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMPointNode)) {
            return null;
        }
        OMPointNode element = (OMPointNode) element0;
        PointNodeDto dto = new PointNodeDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.color = element.getColor();
        dto.radius = element.getRadius();
        dto.incomingConnections = new ArrayList<>();
        dto.outgoingConnections = new ArrayList<>();
        return dto;
    }

    /**
     * Copies the outline points, line and fill appearance and materials, the attractor layout and
     * the sloped flag. It then converts the attached slope. Connection and child lists are created
     * empty.
     */
    protected Preview3dDto convertPolygonNode(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMPolygonNode)) {
            return null;
        }
        OMPolygonNode element = (OMPolygonNode) element0;
        PolygonNodeDto dto = new PolygonNodeDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.lineColor = element.getLineColor();
        dto.lineWidth = element.getLineWidth();
        dto.fillColor = element.getFillColor();
        dto.lineStyle = element.getLineStyle();
        dto.attractorsLayout = element.getAttractorsLayout();
        dto.sloped = element.isSloped();
        dto.pointList = (GPointList3D) (Object) element.getPointList();
        dto.incomingConnections = new ArrayList<>();
        dto.outgoingConnections = new ArrayList<>();
        dto.children = new ArrayList<>();
        dto.lineMaterial = element.getLineMaterial();
        dto.fillMaterial = element.getFillMaterial();
        // The slope goes through the same registry, so its class must be a registered key. The
        // result is cast to SlopeDto, which holds when that key maps to convertSlope, and a null
        // result stays null. convert calls getClass on its argument, so getSlope must return
        // non-null here. The sloped flag is copied separately and does not decide whether this
        // line runs.
        dto.slope = (SlopeDto) convert(element.getSlope());
        return dto;
    }

    /**
     * Same as convertPolygonNode, except the area is a rotated width-by-height rectangle instead
     * of a point list. The slope is converted through convert in the same way and has the same
     * non-null requirement.
     */
    protected Preview3dDto convertRectangleNode(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMRectangleNode)) {
            return null;
        }
        OMRectangleNode element = (OMRectangleNode) element0;
        RectangleNodeDto dto = new RectangleNodeDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.lineColor = element.getLineColor();
        dto.lineWidth = element.getLineWidth();
        dto.fillColor = element.getFillColor();
        dto.lineStyle = element.getLineStyle();
        dto.attractorsLayout = element.getAttractorsLayout();
        dto.sloped = element.isSloped();
        dto.width = element.getWidth();
        dto.height = element.getHeight();
        dto.rotation = element.getRotation();
        dto.incomingConnections = new ArrayList<>();
        dto.outgoingConnections = new ArrayList<>();
        dto.children = new ArrayList<>();
        dto.lineMaterial = element.getLineMaterial();
        dto.fillMaterial = element.getFillMaterial();
        dto.slope = (SlopeDto) convert(element.getSlope());
        return dto;
    }

    /**
     * Fills an OverheadCraneDtoEx. The five unit-carrying lengths (runway length, crane width and
     * height, bridge width, bridge safety gap) are turned into meters. Type, girder type, the two
     * colours and the number of bridges are copied directly. No bridge positions are read here;
     * OverheadCraneBridge elements have their own registry entry.
     */
    protected Preview3dDto convertOverheadCrane(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMOverheadCrane)) {
            return null;
        }
        OMOverheadCrane element = (OMOverheadCrane) element0;
        OverheadCraneDtoEx dto = new OverheadCraneDtoEx();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.rotation = element.getRotation();
        dto.runwayLength = getValueInMeters(element.getRunwayLength());
        dto.craneWidth = getValueInMeters(element.getCraneWidth());
        dto.craneHeight = getValueInMeters(element.getCraneHeight());
        dto.bridgeWidth = getValueInMeters(element.getBridgeWidth());
        dto.bridgeSafetyGap = getValueInMeters(element.getBridgeSafetyGap());
        dto.type = element.getType();
        dto.girderType = element.getGirderType();
        dto.trolleyColor = element.getTrolleyColor();
        dto.color = element.getColor();
        dto.numberOfBridges = element.getNumberOfBridges();
        dto.children = new ArrayList<>();
        return dto;
    }

    /**
     * Copies a jib crane. Jib angle, blocked-zone settings, type and colours are copied as stored.
     * Trolley location, jib length and crane height are turned into meters. The usdJibPath,
     * usdTrolleyPath and usdHookPath strings are copied unchanged.
     */
    protected Preview3dDto convertCrane(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMCrane)) {
            return null;
        }
        OMCrane element = (OMCrane) element0;
        CraneDto dto = new CraneDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.jibAngle = element.getJibAngle();
        dto.trolleyLocation = getValueInMeters(element.getTrolleyLocation());
        dto.blockedZoneEnabled = element.isBlockedZoneEnabled();
        dto.blockedZoneStartAngle = element.getBlockedZoneStartAngle();
        dto.blockedZoneAngle = element.getBlockedZoneAngle();
        dto.jibLength = getValueInMeters(element.getJibLength());
        dto.craneHeight = getValueInMeters(element.getCraneHeight());
        dto.type = element.getType();
        dto.cabinColor = element.getCabinColor();
        dto.color = element.getColor();
        dto.usdJibPath = element.getUsdJibPath();
        dto.usdTrolleyPath = element.getUsdTrolleyPath();
        dto.usdHookPath = element.getUsdHookPath();
        dto.children = new ArrayList<>();
        return dto;
    }

    /**
     * Only maximumArmReach is turned into meters. The initial end-effector coordinates and the
     * blocked-zone angles are copied as stored, so they stay in whatever units the element holds.
     */
    protected Preview3dDto convertRobot(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMRobot)) {
            return null;
        }
        OMRobot element = (OMRobot) element0;
        RobotDtoEx dto = new RobotDtoEx();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.blockedZoneEnabled = element.isBlockedZoneEnabled();
        dto.blockedZoneStartAngle = element.getBlockedZoneStartAngle();
        dto.blockedZoneAngle = element.getBlockedZoneAngle();
        dto.maximumArmReach = getValueInMeters(element.getMaximumArmReach());
        dto.initialEndEffectorX = element.getInitialEndEffectorX();
        dto.initialEndEffectorY = element.getInitialEndEffectorY();
        dto.initialEndEffectorZ = element.getInitialEndEffectorZ();
        dto.linksColor = element.getLinksColor();
        dto.endEffectorColor = element.getEndEffectorColor();
        dto.children = new ArrayList<>();
        return dto;
    }

    /**
     * Width and depth are turned into meters; position and rotation are copied. The lift gets
     * empty connection and child lists, plus line and fill colours and materials.
     */
    protected Preview3dDto convertLift(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMLift)) {
            return null;
        }
        OMLift element = (OMLift) element0;
        LiftDto dto = new LiftDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.rotation = element.getRotation();
        dto.width = getValueInMeters(element.getWidth());
        dto.depth = getValueInMeters(element.getDepth());
        dto.lineColor = element.getLineColor();
        dto.fillColor = element.getFillColor();
        dto.platformType = element.getPlatformType();
        dto.incomingConnections = new ArrayList<>();
        dto.outgoingConnections = new ArrayList<>();
        dto.children = new ArrayList<>();
        dto.lineMaterial = element.getLineMaterial();
        dto.fillMaterial = element.getFillMaterial();
        return dto;
    }

    /**
     * Copies the full rack layout into a RackStorageDtoEx. Every unit-carrying length is turned
     * into meters: slot depth, aisle width, cell width, shelf height, width, height and access
     * zone. Counts (units, bays, cells per slot, shelves, bays between legs) and the tilt angle
     * are copied as they are. Example: a shelf height of 1.5 with unit METER is stored as 1.5,
     * with no engine call.
     */
    protected Preview3dDto convertRackStorage(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMRackStorage)) {
            return null;
        }
        OMRackStorage element = (OMRackStorage) element0;
        RackStorageDtoEx dto = new RackStorageDtoEx();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.rackType = element.getRackType();
        dto.rackConfigurationType = element.getRackConfigurationType();
        dto.flipped = element.isFlipped();
        dto.slotDepth = getValueInMeters(element.getSlotDepth());
        dto.unitsDefinitionType = element.getUnitsDefinitionType();
        dto.aisleWidth = getValueInMeters(element.getAisleWidth());
        dto.numberOfUnits = element.getNumberOfUnits();
        dto.placeSingleRacksAtSides = element.isPlaceSingleRacksAtSides();
        dto.oddRackAtTheLeft = element.isOddRackAtTheLeft();
        dto.bayDefinitionType = element.getBayDefinitionType();
        dto.numberOfBays = element.getNumberOfBays();
        dto.cellWidth = getValueInMeters(element.getCellWidth());
        dto.numberOfCellsPerSlot = element.getNumberOfCellsPerSlot();
        dto.numberOfShelves = element.getNumberOfShelves();
        dto.shelfHeight = getValueInMeters(element.getShelfHeight());
        dto.rotation = element.getRotation();
        dto.width = getValueInMeters(element.getWidth());
        dto.height = getValueInMeters(element.getHeight());
        dto.accessZone = getValueInMeters(element.getAccessZone());
        dto.fillColor = element.getFillColor();
        dto.tiltAngle = element.getTiltAngle();
        dto.lineColor = element.getLineColor();
        dto.simplifiedAgentAnimation = element.isSimplifiedAgentAnimation();
        dto.drawLegs = element.isDrawLegs();
        dto.baysBetweenLegs = element.getBaysBetweenLegs();
        dto.children = new ArrayList<>();
        dto.fillMaterial = element.getFillMaterial();
        return dto;
    }

    /**
     * Builds a StorageDtoEx for a storage area. Unlike convertRackStorage, none of its lengths
     * goes through getValueInMeters: width, height, aisle heights, cell width and level height are
     * copied as stored. Counts, type, direction and leg settings are copied directly. Source and
     * target are resolved to ids the same way as for a path.
     */
    protected Preview3dDto convertStorage(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMStorage)) {
            return null;
        }
        OMStorage element = (OMStorage) element0;
        StorageDtoEx dto = new StorageDtoEx();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.width = element.getWidth();
        dto.height = element.getHeight();
        dto.rightHeight = element.getRightHeight();
        dto.aisleHeight = element.getAisleHeight();
        dto.rightAisleHeight = element.getRightAisleHeight();
        dto.rotation = element.getRotation();
        dto.cellsDefinitionType = element.getCellsDefinitionType();
        dto.numberOfCells = element.getNumberOfCells();
        dto.cellWidth = element.getCellWidth();
        dto.numberOfDeepPositions = element.getNumberOfDeepPositions();
        dto.type = element.getType();
        dto.direction = element.getDirection();
        dto.levelHeight = element.getLevelHeight();
        dto.lineColor = element.getLineColor();
        dto.fillColor = element.getFillColor();
        dto.numberOfLevels = element.getNumberOfLevels();
        dto.drawLegs = element.isDrawLegs();
        dto.cellsBetweenLegs = element.getCellsBetweenLegs();
        {
        // A storage without a source, or with a source that is not a model element, leaves
        // dto.source null. The target block below follows the same rule.
        IConnectable source = element.getSource();
        OMAbstractModelElement _v = null;
        if (source instanceof OMAbstractModelElement) {
            OMAbstractModelElement omae = (OMAbstractModelElement) source;
            _v = omae;
        }
        dto.source = _v == null ? null : _v.getId();
        }
        {
        IConnectable target = element.getTarget();
        OMAbstractModelElement _v = null;
        if (target instanceof OMAbstractModelElement) {
            OMAbstractModelElement omae = (OMAbstractModelElement) target;
            _v = omae;
        }
        dto.target = _v == null ? null : _v.getId();
        }
        dto.fillMaterial = element.getFillMaterial();
        return dto;
    }

    /**
     * Width, depth and cabinHeight are turned into meters; lineWidth is copied as a raw number.
     * Walls and platform each get their own colour and material, and the drawShaft flag is copied.
     */
    protected Preview3dDto convertElevator(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMElevator)) {
            return null;
        }
        OMElevator element = (OMElevator) element0;
        ElevatorDtoEx dto = new ElevatorDtoEx();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.doorsConfiguration = element.getDoorsConfiguration();
        dto.rotation = element.getRotation();
        dto.width = getValueInMeters(element.getWidth());
        dto.depth = getValueInMeters(element.getDepth());
        dto.wallColor = element.getWallColor();
        dto.platformColor = element.getPlatformColor();
        dto.lineWidth = element.getLineWidth();
        dto.cabinHeight = getValueInMeters(element.getCabinHeight());
        dto.drawShaft = element.isDrawShaft();
        dto.children = new ArrayList<>();
        dto.wallMaterial = element.getWallMaterial();
        dto.platformMaterial = element.getPlatformMaterial();
        return dto;
    }

    /**
     * Carries only position, service colour and number of services. No data about individual
     * services is read here.
     */
    protected Preview3dDto convertServiceWithArea(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMServiceWithArea)) {
            return null;
        }
        OMServiceWithArea element = (OMServiceWithArea) element0;
        ServiceWithAreaDtoEx dto = new ServiceWithAreaDtoEx();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.serviceColor = element.getServiceColor();
        dto.numberOfServices = element.getNumberOfServices();
        dto.children = new ArrayList<>();
        return dto;
    }

    /**
     * Copies the queue and service settings: queue and service types, direction, wait-for-exit,
     * group behaviour and its mode, and the queue choice policy. It also copies the colours of
     * queues and reversed queues and the counts of services, queues and reversed queues. No length
     * here carries a unit.
     */
    protected Preview3dDto convertServiceWithLine(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMServiceWithLine)) {
            return null;
        }
        OMServiceWithLine element = (OMServiceWithLine) element0;
        ServiceWithLineDtoEx dto = new ServiceWithLineDtoEx();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.serviceColor = element.getServiceColor();
        dto.waitingAreaEnabled = element.isWaitingAreaEnabled();
        dto.queueType = element.getQueueType();
        dto.serviceType = element.getServiceType();
        dto.bidirectional = element.isBidirectional();
        dto.waitForExit = element.isWaitForExit();
        dto.groupBehaviorMode = element.getGroupBehaviorMode();
        dto.groupBehavior = element.getGroupBehavior();
        dto.queueChoicePolicy = element.getQueueChoicePolicy();
        dto.queueColor = element.getQueueColor();
        dto.reverseQueueColor = element.getReverseQueueColor();
        dto.numberOfServices = element.getNumberOfServices();
        dto.numberOfReversedQueues = element.getNumberOfReversedQueues();
        dto.numberOfQueues = element.getNumberOfQueues();
        dto.children = new ArrayList<>();
        return dto;
    }

    /**
     * Only stepDepth is turned into meters. Angle, rise, width, length, landing lengths and
     * balustrade widths are copied as stored, along with the slope type, the pedestrian behaviour
     * for each direction and the escalator count.
     */
    protected Preview3dDto convertEscalatorGroup(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMEscalatorGroup)) {
            return null;
        }
        OMEscalatorGroup element = (OMEscalatorGroup) element0;
        EscalatorGroupDtoEx dto = new EscalatorGroupDtoEx();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.stepDepth = getValueInMeters(element.getStepDepth());
        dto.slopeType = element.getSlopeType();
        dto.angle = element.getAngle();
        dto.rise = element.getRise();
        dto.pedestrianBehaviorUp = element.getPedestrianBehaviorUp();
        dto.pedestrianBehaviorDown = element.getPedestrianBehaviorDown();
        dto.width = element.getWidth();
        dto.length = element.getLength();
        dto.lowerLandingLength = element.getLowerLandingLength();
        dto.upperLandingLength = element.getUpperLandingLength();
        dto.leftBalustradeWidth = element.getLeftBalustradeWidth();
        dto.rightBalustradeWidth = element.getRightBalustradeWidth();
        dto.internalBalustradeWidth = element.getInternalBalustradeWidth();
        dto.rotation = element.getRotation();
        dto.balustradeColor = element.getBalustradeColor();
        dto.solidBalustrade = element.isSolidBalustrade();
        dto.numberOfEscalators = element.getNumberOfEscalators();
        dto.children = new ArrayList<>();
        return dto;
    }

    /**
     * Turns a conveyor into a ConveyorDtoEx. It copies width in meters, the route (point list,
     * segments, control-point flag), the stand settings and line colour and material. The elements
     * at each end are resolved to ids.
     */
    protected Preview3dDto convertConveyor(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMConveyor)) {
            return null;
        }
        OMConveyor element = (OMConveyor) element0;
        ConveyorDtoEx dto = new ConveyorDtoEx();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.lineColor = element.getLineColor();
        dto.width = getValueInMeters(element.getWidth());
        dto.pointList = (GPointList3D) (Object) element.getPointList();
        dto.drawStands = element.isDrawStands();
        dto.standsLevel = element.getStandsLevel();
        dto.controlPoints = element.isControlPoints();
        // Through convert the element's class is exactly Conveyor, so this cast to reach
        // getSegments succeeds.
        dto.segments = ((Conveyor) element).getSegments();
        {
        // Resolves the ends as in convertPath: an id for a model-element source or target, null
        // for anything else or nothing.
        IConnectable source = element.getSource();
        OMAbstractModelElement _v = null;
        if (source instanceof OMAbstractModelElement) {
            OMAbstractModelElement omae = (OMAbstractModelElement) source;
            _v = omae;
        }
        dto.source = _v == null ? null : _v.getId();
        }
        {
        IConnectable target = element.getTarget();
        OMAbstractModelElement _v = null;
        if (target instanceof OMAbstractModelElement) {
            OMAbstractModelElement omae = (OMAbstractModelElement) target;
            _v = omae;
        }
        dto.target = _v == null ? null : _v.getId();
        }
        dto.incomingConnections = new ArrayList<>();
        dto.outgoingConnections = new ArrayList<>();
        dto.children = new ArrayList<>();
        dto.lineMaterial = element.getLineMaterial();
        return dto;
    }

    /**
     * A spur is placed by offset and the onRightSide flag; offset is copied as a raw number. It
     * gets connection lists but no child list.
     */
    protected Preview3dDto convertConveyorSpur(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMConveyorSpur)) {
            return null;
        }
        OMConveyorSpur element = (OMConveyorSpur) element0;
        ConveyorSpurDto dto = new ConveyorSpurDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.lineColor = element.getLineColor();
        dto.fillColor = element.getFillColor();
        dto.offset = element.getOffset();
        dto.onRightSide = element.isOnRightSide();
        dto.incomingConnections = new ArrayList<>();
        dto.outgoingConnections = new ArrayList<>();
        dto.lineMaterial = element.getLineMaterial();
        dto.fillMaterial = element.getFillMaterial();
        return dto;
    }

    /**
     * Only length is turned into meters; offset stays raw. The station gets a child list but no
     * connection lists, unlike the spur.
     */
    protected Preview3dDto convertConveyorSimpleStation(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMConveyorSimpleStation)) {
            return null;
        }
        OMConveyorSimpleStation element = (OMConveyorSimpleStation) element0;
        ConveyorSimpleStationDto dto = new ConveyorSimpleStationDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.offset = element.getOffset();
        dto.length = getValueInMeters(element.getLength());
        dto.lineColor = element.getLineColor();
        dto.fillColor = element.getFillColor();
        dto.children = new ArrayList<>();
        dto.lineMaterial = element.getLineMaterial();
        dto.fillMaterial = element.getFillMaterial();
        return dto;
    }

    /**
     * A custom station is described by its own point-list outline instead of an offset and length.
     * It gets connection and child lists.
     */
    protected Preview3dDto convertCustomStation(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMCustomStation)) {
            return null;
        }
        OMCustomStation element = (OMCustomStation) element0;
        CustomStationDto dto = new CustomStationDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.lineColor = element.getLineColor();
        dto.fillColor = element.getFillColor();
        dto.pointList = (GPointList3D) (Object) element.getPointList();
        dto.incomingConnections = new ArrayList<>();
        dto.outgoingConnections = new ArrayList<>();
        dto.children = new ArrayList<>();
        dto.lineMaterial = element.getLineMaterial();
        dto.fillMaterial = element.getFillMaterial();
        return dto;
    }

    /**
     * A round station sized by its diameter, which is turned into meters, with colours and
     * materials.
     */
    protected Preview3dDto convertTurnStation(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMTurnStation)) {
            return null;
        }
        OMTurnStation element = (OMTurnStation) element0;
        TurnStationDto dto = new TurnStationDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.lineColor = element.getLineColor();
        dto.fillColor = element.getFillColor();
        dto.diameter = getValueInMeters(element.getDiameter());
        dto.incomingConnections = new ArrayList<>();
        dto.outgoingConnections = new ArrayList<>();
        dto.children = new ArrayList<>();
        dto.lineMaterial = element.getLineMaterial();
        dto.fillMaterial = element.getFillMaterial();
        return dto;
    }

    /**
     * Carries appearance only: line and fill colours and materials, with no size fields.
     */
    protected Preview3dDto convertTransferTable(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMTransferTable)) {
            return null;
        }
        OMTransferTable element = (OMTransferTable) element0;
        TransferTableDto dto = new TransferTableDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.lineColor = element.getLineColor();
        dto.fillColor = element.getFillColor();
        dto.incomingConnections = new ArrayList<>();
        dto.outgoingConnections = new ArrayList<>();
        dto.children = new ArrayList<>();
        dto.lineMaterial = element.getLineMaterial();
        dto.fillMaterial = element.getFillMaterial();
        return dto;
    }

    /**
     * Has the same fields as convertTurnStation, with diameter turned into meters, but produces a
     * TurntableDto.
     */
    protected Preview3dDto convertTurntable(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMTurntable)) {
            return null;
        }
        OMTurntable element = (OMTurntable) element0;
        TurntableDto dto = new TurntableDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.lineColor = element.getLineColor();
        dto.fillColor = element.getFillColor();
        dto.diameter = getValueInMeters(element.getDiameter());
        dto.incomingConnections = new ArrayList<>();
        dto.outgoingConnections = new ArrayList<>();
        dto.children = new ArrayList<>();
        dto.lineMaterial = element.getLineMaterial();
        dto.fillMaterial = element.getFillMaterial();
        return dto;
    }

    /**
     * Turns a road into a RoadDto. It copies lane counts for each direction, the bidirectional
     * flag, delimiter width in meters with the delimiter colour and material, and the route
     * geometry. End ids are resolved as for a path. Lane width is not read here;
     * convertRoadNetwork carries it in meters.
     */
    protected Preview3dDto convertRoad(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMRoad)) {
            return null;
        }
        OMRoad element = (OMRoad) element0;
        RoadDto dto = new RoadDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.bidirectional = element.isBidirectional();
        dto.forwardLanesCount = element.getForwardLanesCount();
        dto.backwardLanesCount = element.getBackwardLanesCount();
        dto.delimiterWidth = getValueInMeters(element.getDelimiterWidth());
        dto.roadDelimiterColor = element.getRoadDelimiterColor();
        dto.pointList = (GPointList3D) (Object) element.getPointList();
        dto.controlPoints = element.isControlPoints();
        // The cast to Road succeeds when the call came through convert, because the registry key
        // is Road.class.
        dto.segments = ((Road) element).getSegments();
        {
        IConnectable source = element.getSource();
        OMAbstractModelElement _v = null;
        if (source instanceof OMAbstractModelElement) {
            OMAbstractModelElement omae = (OMAbstractModelElement) source;
            _v = omae;
        }
        dto.source = _v == null ? null : _v.getId();
        }
        {
        IConnectable target = element.getTarget();
        OMAbstractModelElement _v = null;
        if (target instanceof OMAbstractModelElement) {
            OMAbstractModelElement omae = (OMAbstractModelElement) target;
            _v = omae;
        }
        dto.target = _v == null ? null : _v.getId();
        }
        dto.incomingConnections = new ArrayList<>();
        dto.outgoingConnections = new ArrayList<>();
        dto.children = new ArrayList<>();
        dto.roadDelimiterMaterial = element.getRoadDelimiterMaterial();
        return dto;
    }

    /**
     * A junction keeps only its position; its connection and child lists start empty.
     */
    protected Preview3dDto convertRoadJunction(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMRoadJunction)) {
            return null;
        }
        OMRoadJunction element = (OMRoadJunction) element0;
        RoadJunctionDto dto = new RoadJunctionDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.incomingConnections = new ArrayList<>();
        dto.outgoingConnections = new ArrayList<>();
        dto.children = new ArrayList<>();
        return dto;
    }

    /**
     * Alone among these converters, this one also copies excludeFromBuild, showAtRuntime and
     * drawMode. Its place on the road is an offset plus the onForwardSide flag. leftLane and
     * rightLane are copied as stored, along with three sign flags.
     */
    protected Preview3dDto convertRoadStopline(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMRoadStopline)) {
            return null;
        }
        OMRoadStopline element = (OMRoadStopline) element0;
        RoadStoplineDto dto = new RoadStoplineDto();
        dto.excludeFromBuild = element.isExcludeFromBuild();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.showAtRuntime = element.isShowAtRuntime();
        dto.drawMode = element.getDrawMode();
        dto.z = element.getZ();
        dto.offset = element.getOffset();
        dto.onForwardSide = element.isOnForwardSide();
        dto.leftLane = element.getLeftLane();
        dto.rightLane = element.getRightLane();
        dto.startSpeedLimitSign = element.isStartSpeedLimitSign();
        dto.endOfSpeedLimitSign = element.isEndOfSpeedLimitSign();
        dto.yieldSign = element.isYieldSign();
        dto.children = new ArrayList<>();
        return dto;
    }

    /**
     * Length is turned into meters; offset and side are copied raw. No connection or child lists
     * are created, so those DTO fields, if it has them, keep their defaults.
     */
    protected Preview3dDto convertBusStop(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMBusStop)) {
            return null;
        }
        OMBusStop element = (OMBusStop) element0;
        BusStopDto dto = new BusStopDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.offset = element.getOffset();
        dto.onForwardSide = element.isOnForwardSide();
        dto.length = getValueInMeters(element.getLength());
        return dto;
    }

    /**
     * Only parking space length is turned into meters. Type, diagonal angle, space count, offset,
     * side and the forceLeaving flag are copied directly.
     */
    protected Preview3dDto convertParkingLot(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMParkingLot)) {
            return null;
        }
        OMParkingLot element = (OMParkingLot) element0;
        ParkingLotDto dto = new ParkingLotDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.offset = element.getOffset();
        dto.onForwardSide = element.isOnForwardSide();
        dto.type = element.getType();
        dto.diagonalParkingAngle = element.getDiagonalParkingAngle();
        dto.parkingSpaceCount = element.getParkingSpaceCount();
        dto.parkingSpaceLength = getValueInMeters(element.getParkingSpaceLength());
        dto.forceLeaving = element.isForceLeaving();
        return dto;
    }

    /**
     * Diameter is copied as a raw number, not through getValueInMeters. The route is the point
     * list, and no ends or segments are read.
     */
    protected Preview3dDto convertPipe(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMPipe)) {
            return null;
        }
        OMPipe element = (OMPipe) element0;
        PipeDto dto = new PipeDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.lineColor = element.getLineColor();
        dto.diameter = element.getDiameter();
        dto.pointList = (GPointList3D) (Object) element.getPointList();
        dto.lineMaterial = element.getLineMaterial();
        return dto;
    }

    /**
     * Has the same route fields as convertConveyor, but width is copied raw. No source, target,
     * connection or child lists are filled.
     */
    protected Preview3dDto convertBulkConveyorBelt(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMBulkConveyorBelt)) {
            return null;
        }
        OMBulkConveyorBelt element = (OMBulkConveyorBelt) element0;
        BulkConveyorBeltDto dto = new BulkConveyorBeltDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.lineColor = element.getLineColor();
        dto.width = element.getWidth();
        dto.pointList = (GPointList3D) (Object) element.getPointList();
        dto.drawStands = element.isDrawStands();
        dto.standsLevel = element.getStandsLevel();
        dto.controlPoints = element.isControlPoints();
        // The cast to BulkConveyorBelt holds for elements routed here by convert, whose class
        // equals the registry key.
        dto.segments = ((BulkConveyorBelt) element).getSegments();
        dto.lineMaterial = element.getLineMaterial();
        return dto;
    }

    /**
     * A tank is described by diameter and height, both copied raw, plus line colour and material.
     */
    protected Preview3dDto convertStorageTank(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMStorageTank)) {
            return null;
        }
        OMStorageTank element = (OMStorageTank) element0;
        StorageTankDto dto = new StorageTankDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.lineColor = element.getLineColor();
        dto.diameter = element.getDiameter();
        dto.height = element.getHeight();
        dto.lineMaterial = element.getLineMaterial();
        return dto;
    }

    /**
     * Has the same field set as convertPath, with width turned into meters. End ids are resolved
     * the same way and child lists start empty.
     */
    protected Preview3dDto convertRailTrack(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMRailTrack)) {
            return null;
        }
        OMRailTrack element = (OMRailTrack) element0;
        RailTrackDto dto = new RailTrackDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.controlPoints = element.isControlPoints();
        dto.lineColor = element.getLineColor();
        dto.lineWidth = element.getLineWidth();
        dto.pointList = (GPointList3D) (Object) element.getPointList();
        dto.pathType = element.getPathType();
        dto.width = getValueInMeters(element.getWidth());
        dto.bidirectional = element.isBidirectional();
        dto.limitNumberOfTransporters = element.isLimitNumberOfTransporters();
        dto.limitNumberOfTransportersValue = element.getLimitNumberOfTransportersValue();
        // Through convert the element's class is exactly RailTrack, so this cast succeeds.
        dto.segments = ((RailTrack) element).getSegments();
        {
        IConnectable source = element.getSource();
        OMAbstractModelElement _v = null;
        if (source instanceof OMAbstractModelElement) {
            OMAbstractModelElement omae = (OMAbstractModelElement) source;
            _v = omae;
        }
        dto.source = _v == null ? null : _v.getId();
        }
        {
        IConnectable target = element.getTarget();
        OMAbstractModelElement _v = null;
        if (target instanceof OMAbstractModelElement) {
            OMAbstractModelElement omae = (OMAbstractModelElement) target;
            _v = omae;
        }
        dto.target = _v == null ? null : _v.getId();
        }
        dto.incomingConnections = new ArrayList<>();
        dto.outgoingConnections = new ArrayList<>();
        dto.children = new ArrayList<>();
        dto.lineMaterial = element.getLineMaterial();
        return dto;
    }

    /**
     * Copies placement with its code expressions as well as latitude and longitude, so both kinds
     * of position reach the DTO. Rotation with its code and the scale type with its code follow.
     */
    protected Preview3dDto convertEmbeddedObjectPresentation(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMEmbeddedObjectPresentation)) {
            return null;
        }
        OMEmbeddedObjectPresentation element = (OMEmbeddedObjectPresentation) element0;
        EmbeddedObjectPresentationDtoEx dto = new EmbeddedObjectPresentationDtoEx();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.xCode = element.getXCode();
        dto.yCode = element.getYCode();
        dto.replicationCode = element.getReplicationCode().getCode();
        dto.z = element.getZ();
        dto.zCode = element.getZCode();
        dto.latitude = element.getLatitude();
        dto.longitude = element.getLongitude();
        dto.rotation = element.getRotation();
        dto.rotationCode = element.getRotationCode();
        dto.scaleType = element.getScaleType();
        dto.scaleCode = element.getScaleCode();
        return dto;
    }

    /**
     * A group carries transforms only: position, rotation as value and code, separate rotation
     * codes for X and Y, and scale codes for all three axes. Its child list starts empty.
     */
    protected Preview3dDto convertGroup(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMGroup)) {
            return null;
        }
        OMGroup element = (OMGroup) element0;
        GroupDto dto = new GroupDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.xCode = element.getXCode();
        dto.yCode = element.getYCode();
        dto.replicationCode = element.getReplicationCode().getCode();
        dto.rotation = element.getRotation();
        dto.rotationCode = element.getRotationCode();
        dto.rotationXCode = element.getRotationXCode();
        dto.rotationYCode = element.getRotationYCode();
        dto.scaleXCode = element.getScaleXCode();
        dto.scaleYCode = element.getScaleYCode();
        dto.scaleZCode = element.getScaleZCode();
        dto.z = element.getZ();
        dto.zCode = element.getZCode();
        dto.children = new ArrayList<>();
        return dto;
    }

    /**
     * Copies a scale element's length, rotation, type, model length, lengthUnits, scale value and
     * the inherited flag. No value here goes through getValueInMeters, so length and model length
     * keep their stored units next to lengthUnits.
     */
    protected Preview3dDto convertScale(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMScale)) {
            return null;
        }
        OMScale element = (OMScale) element0;
        ScaleDto dto = new ScaleDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.length = element.getLength();
        dto.rotation = element.getRotation();
        dto.scaleType = element.getScaleType();
        dto.modelLength = element.getModelLength();
        dto.lengthUnits = element.getLengthUnits();
        dto.scale = element.getScale();
        dto.inheritedFromParentAgentType = element.isInheritedFromParentAgentType();
        return dto;
    }

    /**
     * Copies position with its codes plus rotationX and rotationZ. Only the X rotation has a code
     * expression.
     */
    protected Preview3dDto convertCamera3D(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMCamera3D)) {
            return null;
        }
        OMCamera3D element = (OMCamera3D) element0;
        Camera3DDto dto = new Camera3DDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.xCode = element.getXCode();
        dto.yCode = element.getYCode();
        dto.replicationCode = element.getReplicationCode().getCode();
        dto.z = element.getZ();
        dto.zCode = element.getZCode();
        dto.rotationX = element.getRotationX();
        dto.rotationZ = element.getRotationZ();
        dto.rotationXCode = element.getRotationXCode();
        return dto;
    }

    /**
     * A level keeps position, visibility and an empty child list.
     */
    protected Preview3dDto convertLevel(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMLevel)) {
            return null;
        }
        OMLevel element = (OMLevel) element0;
        LevelDto dto = new LevelDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.visibility = element.getVisibility();
        dto.children = new ArrayList<>();
        return dto;
    }

    /**
     * A generic network keeps only position and an empty child list.
     */
    protected Preview3dDto convertNetwork(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMNetwork)) {
            return null;
        }
        OMNetwork element = (OMNetwork) element0;
        NetworkDto dto = new NetworkDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.children = new ArrayList<>();
        return dto;
    }

    /**
     * Like convertNetwork, but produces a ConveyorNetworkDto.
     */
    protected Preview3dDto convertConveyorNetwork(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMConveyorNetwork)) {
            return null;
        }
        OMConveyorNetwork element = (OMConveyorNetwork) element0;
        ConveyorNetworkDto dto = new ConveyorNetworkDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.children = new ArrayList<>();
        return dto;
    }

    /**
     * Copies network-wide road settings: driving direction, lane width in meters, background
     * colour and material, and style and colour for both kinds of delimiting line. No z value is
     * copied, unlike the other networks.
     */
    protected Preview3dDto convertRoadNetwork(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMRoadNetwork)) {
            return null;
        }
        OMRoadNetwork element = (OMRoadNetwork) element0;
        RoadNetworkDto dto = new RoadNetworkDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.drivingDirection = element.getDrivingDirection();
        dto.laneWidth = getValueInMeters(element.getLaneWidth());
        dto.roadBackgroundColor = element.getRoadBackgroundColor();
        dto.lanesDelimitingLineStyle = element.getLanesDelimitingLineStyle();
        dto.lanesDelimitingLineColor = element.getLanesDelimitingLineColor();
        dto.directionsDelimitingLineStyle = element.getDirectionsDelimitingLineStyle();
        dto.directionsDelimitingLineColor = element.getDirectionsDelimitingLineColor();
        dto.isShowLaneConnectors = element.isShowLaneConnectors();
        dto.isSignalStateAnimationVisible = element.isSignalStateAnimationVisible();
        dto.children = new ArrayList<>();
        dto.roadBackgroundMaterial = element.getRoadBackgroundMaterial();
        return dto;
    }

    /**
     * A railyard keeps only x, y and an empty child list; no z is read.
     */
    protected Preview3dDto convertRailyard(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMRailyard)) {
            return null;
        }
        OMRailyard element = (OMRailyard) element0;
        RailyardDto dto = new RailyardDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.children = new ArrayList<>();
        return dto;
    }

    /**
     * Produces the SlopeDto that the node converters cast to. It copies a start point, the offsets
     * dX, dY, dZ, two angles and the type, with no z value.
     */
    protected Preview3dDto convertSlope(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMSlope)) {
            return null;
        }
        OMSlope element = (OMSlope) element0;
        SlopeDto dto = new SlopeDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.dX = element.getDX();
        dto.dY = element.getDY();
        dto.dZ = element.getDZ();
        dto.angleZ = element.getAngleZ();
        dto.angleX = element.getAngleX();
        dto.type = element.getType();
        return dto;
    }

    /**
     * Copies the serpentine's point list, the limitedCapacity flag and the belt barrier colour.
     */
    protected Preview3dDto convertQueueSerpentine(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMQueueSerpentine)) {
            return null;
        }
        OMQueueSerpentine element = (OMQueueSerpentine) element0;
        QueueSerpentineDto dto = new QueueSerpentineDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.pointList = (GPointList3D) (Object) element.getPointList();
        dto.limitedCapacity = element.isLimitedCapacity();
        dto.beltBarrierColor = element.getBeltBarrierColor();
        return dto;
    }

    /**
     * parkingPosition and trolleyLocation are both turned into meters; only position and colour
     * are copied as they are.
     */
    protected Preview3dDto convertOverheadCraneBridge(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMOverheadCraneBridge)) {
            return null;
        }
        OMOverheadCraneBridge element = (OMOverheadCraneBridge) element0;
        OverheadCraneBridgeDto dto = new OverheadCraneBridgeDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.parkingPosition = getValueInMeters(element.getParkingPosition());
        dto.trolleyLocation = getValueInMeters(element.getTrolleyLocation());
        dto.color = element.getColor();
        return dto;
    }

    /**
     * Copies the queue choice policy and its override flag, the offsets dX and dY as raw numbers,
     * and the bidirectional flag.
     */
    protected Preview3dDto convertServiceLine(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMServiceLine)) {
            return null;
        }
        OMServiceLine element = (OMServiceLine) element0;
        ServiceLineDto dto = new ServiceLineDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.overrideQueueChoicePolicy = element.isOverrideQueueChoicePolicy();
        dto.queueChoicePolicy = element.getQueueChoicePolicy();
        dto.dX = element.getDX();
        dto.dY = element.getDY();
        dto.bidirectional = element.isBidirectional();
        return dto;
    }

    /**
     * Copies the queue choice policy and its override flag plus rotation; a point needs no
     * offsets.
     */
    protected Preview3dDto convertServicePoint(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMServicePoint)) {
            return null;
        }
        OMServicePoint element = (OMServicePoint) element0;
        ServicePointDto dto = new ServicePointDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.overrideQueueChoicePolicy = element.isOverrideQueueChoicePolicy();
        dto.queueChoicePolicy = element.getQueueChoicePolicy();
        dto.rotation = element.getRotation();
        return dto;
    }

    /**
     * Copies the queue's point list, segments, control-point flag, capacity flag and the policy
     * for an exceeded queue.
     */
    protected Preview3dDto convertQueueLine(OMAbstractModelElement element0) {
        if (!(element0 instanceof OMQueueLine)) {
            return null;
        }
        OMQueueLine element = (OMQueueLine) element0;
        QueueLineDto dto = new QueueLineDto();
        dto.x = element.getX();
        dto.y = element.getY();
        dto.z = element.getZ();
        dto.pointList = (GPointList3D) (Object) element.getPointList();
        dto.limitedCapacity = element.isLimitedCapacity();
        dto.controlPoints = element.isControlPoints();
        dto.exceededQueuePolicy = element.getExceededQueuePolicy();
        // Through convert the element's class is exactly QueueLine, so this cast to reach
        // getSegments succeeds.
        dto.segments = ((QueueLine) element).getSegments();
        return dto;
    }

    /**
     * Entry point for turning one element into its preview DTO. It picks the function registered
     * for the element's exact class and applies it. Nested conversions, such as a node's slope,
     * come back through here.
     */
    public Preview3dDto convert(OMAbstractModelElement element) {
        // The lookup uses getClass, so element must be non-null or NullPointerException is thrown.
        // A subclass of a registered type is not found, because no superclass is tried.
        Function<OMAbstractModelElement, Preview3dDto> converter = converters.get(element.getClass());
        if (converter != null) {
            return converter.apply(element);
        }
        // null means no function is registered for this exact class. Callers cannot tell it apart
        // from a converter that returned null after its type check failed.
        return null;
    }
}
