/*
 * Holds the shared state for converting an agent's preview DTOs into SVG elements, and a static
 * registry that picks the converter function for each DTO class. The per-pass maps (elements,
 * levels, networks, cameras, elevators) are keyed by Long ids, are created empty for each context,
 * and are emptied by clear(). The font and color maps come from the caller and act as caches that
 * persist across clear(). The registry is a plain HashMap keyed by Class, so only an exact class
 * match finds a converter; a subclass of a registered DTO gets no entry.
 */
package com.miremex.preview3d;

import com.miremex.engine.Agent;
import com.miremex.engine.markup.Elevator;
import com.miremex.engine.markup.Level;
import com.miremex.engine.presentation.Camera3D;
import com.miremex.engine.presentation.SVGElement;
import com.miremex.engine.presentation.Texture;
import com.miremex.objectmodel.elements.graphical.OMFont;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.preview3d.dto.base.Preview3dDto;
import com.miremex.preview3d.dto.ex.ConveyorDtoEx;
import com.miremex.preview3d.dto.ex.ElevatorDtoEx;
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
import com.miremex.preview3d.dto.generated.ArcDto;
import com.miremex.preview3d.dto.generated.BulkConveyorBeltDto;
import com.miremex.preview3d.dto.generated.BusStopDto;
import com.miremex.preview3d.dto.generated.ConveyorSimpleStationDto;
import com.miremex.preview3d.dto.generated.ConveyorSpurDto;
import com.miremex.preview3d.dto.generated.CraneDto;
import com.miremex.preview3d.dto.generated.CustomStationDto;
import com.miremex.preview3d.dto.generated.LiftDto;
import com.miremex.preview3d.dto.generated.Light3DDto;
import com.miremex.preview3d.dto.generated.LineDto;
import com.miremex.preview3d.dto.generated.OvalDto;
import com.miremex.preview3d.dto.generated.OvalWallDto;
import com.miremex.preview3d.dto.generated.ParkingLotDto;
import com.miremex.preview3d.dto.generated.PathDto;
import com.miremex.preview3d.dto.generated.PipeDto;
import com.miremex.preview3d.dto.generated.PointNodeDto;
import com.miremex.preview3d.dto.generated.PolygonNodeDto;
import com.miremex.preview3d.dto.generated.PolylineDto;
import com.miremex.preview3d.dto.generated.RailTrackDto;
import com.miremex.preview3d.dto.generated.RectangleDto;
import com.miremex.preview3d.dto.generated.RectangleNodeDto;
import com.miremex.preview3d.dto.generated.RectangleWallDto;
import com.miremex.preview3d.dto.generated.RoadDto;
import com.miremex.preview3d.dto.generated.RoadJunctionDto;
import com.miremex.preview3d.dto.generated.RoadStoplineDto;
import com.miremex.preview3d.dto.generated.StorageTankDto;
import com.miremex.preview3d.dto.generated.TransferTableDto;
import com.miremex.preview3d.dto.generated.TurnStationDto;
import com.miremex.preview3d.dto.generated.TurntableDto;
import com.miremex.preview3d.dto.generated.WallDto;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.util.HashMap;
import java.util.Map;

public class ElementConverterContext {

    /**
     * Alpha is 0, so drawing with this color paints nothing; getColor returns it when no ARGB
     * value is given.
     */
    final static Color transparent = new Color(0, 0, 0, 0);

    public final Agent presentable;
    /**
     * Filled during a pass and emptied by clear(); these maps are owned by this context, unlike
     * fonts and colors below.
     */
    public final Map<Long, SVGElement> elements;
    public final Map<Long, Level> levels;
    public final Map<Long, AgentConverter.SceneNetwork> networks;
    public final Map<Long, Camera3D> cameras;
    /**
     * The caller's own map is stored rather than copied, so entries that getFont adds are seen by
     * the caller and by any other context built with the same map.
     */
    public final Map<OMFont, Font> fonts;
    /**
     * Same sharing as fonts: getColor writes new Color instances into the caller's map, and they
     * outlive clear().
     */
    public final Map<Integer, Color> colors;
    public final Map<Long, Elevator> elevators;

    public ElementConverterContext(Agent presentable, Map<OMFont, Font> fonts, Map<Integer, Color> colors) {
        this.presentable = presentable;

        this.elements = new HashMap<>();
        this.levels = new HashMap<>();
        this.networks = new HashMap<>();
        this.cameras = new HashMap<>();
        this.elevators = new HashMap<>();

        this.fonts = fonts;
        this.colors = colors;
    }

    /**
     * Empties levels, networks, elements, cameras and elevators so the next pass finds no stale
     * ids. The font and color caches keep their entries.
     */
    public void clear() {
        this.levels.clear();
        this.networks.clear();
        this.elements.clear();
        this.cameras.clear();
        this.elevators.clear();
    }

    /**
     * Builds a Font from the OMFont's name, style and size on first request and caches it, so
     * later requests with an equal key return the same Font instance.
     */
    public Font getFont(OMFont font) {
        var f = fonts.get(font);

        if (f == null) {
            f = new Font(font.getName(), font.getStyle(), font.getSize());
            fonts.put(font, f);
        }

        return f;
    }

    /**
     * Null means no color and yields the fully transparent constant. Otherwise the int is read
     * with its alpha bits kept, so 0x80FF0000 gives red with alpha 128, where new Color(argb)
     * alone would force alpha to 255. Results are cached per int value.
     */
    public Color getColor(Integer argb) {
        if (argb == null) {
            return transparent;
        }

        var color = colors.get(argb);
        if (color == null) {
            color = new Color(argb, true);
            colors.put(argb, color);
        }

        return color;
    }

    /**
     * A non-null material always wins and argb is then ignored; the texture is looked up by the
     * enum constant's name. With no material this falls back to getColor, so a null argb with a
     * null material still gives the transparent color.
     */
    public Paint getColor(Integer argb, MaterialEnum material) {
        if (material != null) {
            return Texture.getTexture(material.name());
        }

        return getColor(argb);
    }

    /**
     * Values are the raw ElementConverter type, so a caller that looks up dto.getClass() can pass
     * any DTO to convert without a cast. Each class is registered once, so no entry overwrites
     * another.
     */
    public static Map<Class<? extends Preview3dDto>, ElementConverter> converters = new HashMap<>();
    static {
        // Each cast gives the method reference a target type whose convert takes the specific DTO
        // class. Against the raw type, convert would take Preview3dDto, and a method expecting,
        // for example, Light3DDto could not be bound. This first group goes to ShapeConverters.
        converters.put(Light3DDto.class, (ElementConverter<Light3DDto>)ShapeConverters::createLight);
        converters.put(Object3DDtoEx.class, (ElementConverter<Object3DDtoEx>)ShapeConverters::createShape3DObject);
        converters.put(RectangleDto.class, (ElementConverter<RectangleDto>)ShapeConverters::createRectangle);
        converters.put(OvalDto.class, (ElementConverter<OvalDto>)ShapeConverters::createOval);
        converters.put(LineDto.class, (ElementConverter<LineDto>)ShapeConverters::createLine);
        converters.put(ArcDto.class, (ElementConverter<ArcDto>)ShapeConverters::createArc);
        converters.put(PolylineDto.class, (ElementConverter<PolylineDto>)ShapeConverters::createPolyline);
        converters.put(TextDtoEx.class, (ElementConverter<TextDtoEx>)ShapeConverters::createText);
        converters.put(ImageDtoEx.class, (ElementConverter<ImageDtoEx>)ShapeConverters::creatImage);

        // Walls, paths and node DTOs are handled by MarkupConverters, as is every registration
        // from here to the end.
        converters.put(WallDto.class, (ElementConverter<WallDto>)MarkupConverters::createWall);
        converters.put(RectangleWallDto.class, (ElementConverter<RectangleWallDto>)MarkupConverters::createRectangularWall);
        converters.put(OvalWallDto.class, (ElementConverter<OvalWallDto>)MarkupConverters::createOvalWall);
        converters.put(PathDto.class, (ElementConverter<PathDto>)MarkupConverters::createPath);
        converters.put(PointNodeDto.class, (ElementConverter<PointNodeDto>)MarkupConverters::createPointNode);
        converters.put(PolygonNodeDto.class, (ElementConverter<PolygonNodeDto>)MarkupConverters::createPolygonalNode);
        converters.put(RectangleNodeDto.class, (ElementConverter<RectangleNodeDto>)MarkupConverters::createRectangularNode);

        // Cranes, robot, lift, storage and elevator DTOs; several of these are the Ex variants, so
        // only those exact classes match.
        converters.put(OverheadCraneDtoEx.class, (ElementConverter<OverheadCraneDtoEx>)MarkupConverters::createOverheadCrane);
        converters.put(CraneDto.class, (ElementConverter<CraneDto>)MarkupConverters::createJibCrane);
        converters.put(RobotDtoEx.class, (ElementConverter<RobotDtoEx>)MarkupConverters::createRobot);
        converters.put(LiftDto.class, (ElementConverter<LiftDto>)MarkupConverters::createLift);
        converters.put(RackStorageDtoEx.class, (ElementConverter<RackStorageDtoEx>)MarkupConverters::createRackStorage);
        converters.put(StorageDtoEx.class, (ElementConverter<StorageDtoEx>)MarkupConverters::createStorage);
        converters.put(ElevatorDtoEx.class, (ElementConverter<ElevatorDtoEx>)MarkupConverters::createElevator);

        // Service and escalator DTOs.
        converters.put(ServiceWithAreaDtoEx.class, (ElementConverter<ServiceWithAreaDtoEx>)MarkupConverters::createServiceWithArea);
        converters.put(ServiceWithLineDtoEx.class, (ElementConverter<ServiceWithLineDtoEx>)MarkupConverters::createServiceWithLines);
        converters.put(EscalatorGroupDtoEx.class, (ElementConverter<EscalatorGroupDtoEx>)MarkupConverters::createEscalatorGroup);

        // Conveyor DTOs and their stations, transfer table and turntable.
        converters.put(ConveyorDtoEx.class, (ElementConverter<ConveyorDtoEx>)MarkupConverters::createConveyor);
        converters.put(ConveyorSpurDto.class, (ElementConverter<ConveyorSpurDto>)MarkupConverters::createConveyorSpur);
        converters.put(ConveyorSimpleStationDto.class, (ElementConverter<ConveyorSimpleStationDto>)MarkupConverters::createConveyorSimpleStation);
        converters.put(CustomStationDto.class, (ElementConverter<CustomStationDto>)MarkupConverters::createCustomStation);
        converters.put(TurnStationDto.class, (ElementConverter<TurnStationDto>)MarkupConverters::createTurnStation);
        converters.put(TransferTableDto.class, (ElementConverter<TransferTableDto>)MarkupConverters::createConveyorTransferTable);
        converters.put(TurntableDto.class, (ElementConverter<TurntableDto>)MarkupConverters::createConveyorTurntable);

        // Road network, parking, pipe, bulk belt, tank and rail track DTOs.
        converters.put(RoadDto.class, (ElementConverter<RoadDto>)MarkupConverters::createRoad);
        converters.put(RoadJunctionDto.class, (ElementConverter<RoadJunctionDto>)MarkupConverters::createRoadJunction);
        converters.put(RoadStoplineDto.class, (ElementConverter<RoadStoplineDto>)MarkupConverters::createRoadStopline);
        converters.put(BusStopDto.class, (ElementConverter<BusStopDto>)MarkupConverters::createBusStop);
        converters.put(ParkingLotDto.class, (ElementConverter<ParkingLotDto>)MarkupConverters::createParkingLot);
        converters.put(PipeDto.class, (ElementConverter<PipeDto>)MarkupConverters::createPipe);
        converters.put(BulkConveyorBeltDto.class, (ElementConverter<BulkConveyorBeltDto>)MarkupConverters::createBulkConveyorBelt);
        converters.put(StorageTankDto.class, (ElementConverter<StorageTankDto>)MarkupConverters::createStorageTank);
        converters.put(RailTrackDto.class, (ElementConverter<RailTrackDto>)MarkupConverters::createRailwayTrack);
    }
}
