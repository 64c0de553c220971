package com.miremex.preview3d;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.markup.ConveyorNetwork;
import com.miremex.engine.markup.ConveyorNode;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorSpur;
import com.miremex.engine.markup.ConveyorStation;
import com.miremex.engine.markup.Intersection;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelMarkup;
import com.miremex.engine.markup.Network;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.PalletRack;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.RailwayNetwork;
import com.miremex.engine.markup.RailwaySwitch;
import com.miremex.engine.markup.RailwayTrack;
import com.miremex.engine.markup.Road;
import com.miremex.engine.markup.RoadNetwork;
import com.miremex.engine.markup.StopLine;
import com.miremex.engine.markup.BusStop;
import com.miremex.engine.markup.ParkingLot;
import com.miremex.engine.markup.MarkupShape;
import com.miremex.engine.presentation.Camera3D;
import com.miremex.engine.presentation.Light3D;
import com.miremex.engine.presentation.SVGElement;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.preview3d.Preview3dShapeEmbeddedObjectPresentation;
import com.miremex.engine.presentation.preview3d.Preview3dShapeGroup;
import com.miremex.engine.presentation.preview3d.Preview3dShapeTopLevelPresentationGroup;
import com.miremex.objectmodel.elements.graphical.EoPresentationScaleTypeEnum;
import com.miremex.preview3d.dto.base.IContainerDto;
import com.miremex.preview3d.dto.base.Preview3dDto;
import com.miremex.preview3d.dto.ex.EmbeddedObjectPresentationDtoEx;
import com.miremex.preview3d.dto.ex.OMActiveObjectClass;
import com.miremex.preview3d.dto.generated.Camera3DDto;
import com.miremex.preview3d.dto.generated.ConveyorNetworkDto;
import com.miremex.preview3d.dto.generated.GroupDto;
import com.miremex.preview3d.dto.generated.LevelDto;
import com.miremex.preview3d.dto.generated.NetworkDto;
import com.miremex.preview3d.dto.generated.RailyardDto;
import com.miremex.preview3d.dto.generated.RoadNetworkDto;
import com.miremex.preview3d.dto.generator.Preview3dDtoCache;
import com.miremex.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Builds the running 3D scene of the preview from the DTOs of one agent type: a root agent whose
 * top-level presentation holds one engine shape or markup per DTO, levels, networks and cameras as
 * the generated model code would have them. Each shape remembers the id of the model element it
 * came from, so the browser's ids (SVG ids) and the editor's ids (model element ids) can be
 * translated both ways.
 */
public class AgentConverter {

    /**
     * A change of the agent type in the editor: the agent type converted again.
     */
    public static class Event {
        public final OMActiveObjectClass aoc;

        public Event(OMActiveObjectClass aoc) {
            this.aoc = aoc;
        }
    }

    /**
     * A network of the scene with the markups converted beneath it; they are added to the network
     * when the scene is complete, and the network is then initialized.
     */
    public static class SceneNetwork {
        final Object network;
        final List<SVGElement> markups = new ArrayList<>();

        SceneNetwork(Object network) {
            this.network = network;
        }

        void addAll() {
            for (SVGElement e : markups) {
                if (network instanceof Network n) {
                    if (e instanceof Node node) {
                        n.add(node);
                    } else if (e instanceof Path path) {
                        n.add(path);
                    } else if (e instanceof PalletRack rack) {
                        n.add(rack);
                    }
                } else if (network instanceof ConveyorNetwork n) {
                    if (e instanceof ConveyorPath path) {
                        n.add(path);
                    } else if (e instanceof ConveyorSpur<?> spur) {
                        n.add(spur);
                    } else if (e instanceof ConveyorNode<?> node) {
                        n.add(node);
                    } else if (e instanceof ConveyorStation<?> station) {
                        n.add(station);
                    }
                } else if (network instanceof RoadNetwork n) {
                    if (e instanceof Road road) {
                        n.add(road);
                    } else if (e instanceof Intersection intersection) {
                        n.add(intersection);
                    } else if (e instanceof StopLine stopLine) {
                        n.add(stopLine);
                    } else if (e instanceof BusStop busStop) {
                        n.add(busStop);
                    } else if (e instanceof ParkingLot parkingLot) {
                        n.add(parkingLot);
                    }
                } else if (network instanceof RailwayNetwork n) {
                    if (e instanceof RailwayTrack track) {
                        n.add(track);
                    } else if (e instanceof RailwaySwitch railwaySwitch) {
                        n.add(railwaySwitch);
                    }
                }
            }
            if (network instanceof Network n) {
                n.initializeInternal();
            } else if (network instanceof ConveyorNetwork n) {
                n.initializeInternal();
            } else if (network instanceof RoadNetwork n) {
                n.initializeInternal();
            } else if (network instanceof RailwayNetwork n) {
                n.initializeInternal();
            }
        }
    }

    private final Engine engine;
    private final Agent owner;
    private final Preview3dDtoCache cache;
    private final ElementConverterContext context;
    private final AtomicBoolean cameraUpdatePending = new AtomicBoolean(true);
    private OMActiveObjectClass aoc;
    private Agent root;
    private Preview3dShapeTopLevelPresentationGroup presentation;
    /** Model element id of each converted shape. */
    private final Map<SVGElement, Long> omIds = new HashMap<>();
    /** Model element ids selected in the editor. */
    private List<Long> selection = new ArrayList<>();
    /** The scenes of the agents embedded in this one. */
    private final List<AgentConverter> embedded = new ArrayList<>();
    /** The markups on no level and in no network, which are initialized by themselves. */
    private final List<MarkupShape> looseMarkups = new ArrayList<>();

    /**
     * @param owner the agent this one is embedded in; null for the previewed agent type
     * @param parent the converter context of the owner, whose font and color caches are shared;
     * null for the previewed agent type
     */
    public AgentConverter(Engine engine, Agent owner, OMActiveObjectClass aoc, Preview3dDtoCache cache,
            ElementConverterContext parent) {
        this.engine = engine;
        this.owner = owner;
        this.aoc = aoc;
        this.cache = cache;
        createRoot();
        this.context = new ElementConverterContext(root, parent == null ? new HashMap<>() : parent.fonts,
                parent == null ? new HashMap<>() : parent.colors);
        // the top-level group writes the cameras of the scene ahead of its shapes
        presentation = new Preview3dShapeTopLevelPresentationGroup(root, cameraUpdatePending, context.cameras);
        convertScene();
    }

    private void createRoot() {
        root = new Agent(engine, owner, null) {
            @Override
            public ShapeTopLevelPresentationGroup getPresentationShape() {
                return presentation;
            }

            @Override
            public Level[] getLevels() {
                return context.levels.values().toArray(new Level[0]);
            }
        };
    }

    public Agent getRoot() {
        return root;
    }

    /**
     * Builds the scene again from the DTOs, for instance after a rendering error.
     */
    public void recreateRoot() {
        presentation.clear();
        omIds.clear();
        embedded.clear();
        looseMarkups.clear();
        context.clear();
        cameraUpdatePending.set(true);
        convertScene();
    }

    private void convertScene() {
        Map<Long, SceneNetwork> networks = new HashMap<>();
        for (Preview3dDto dto : children(aoc)) {
            convert(dto, presentation, null, networks, null);
        }
        // networks first, since a level initializes the markups of its networks with it
        networks.values().forEach(SceneNetwork::addAll);
        context.levels.values().forEach(Level::initialize);
        looseMarkups.forEach(MarkupShape::initializeInternal);
        context.networks.putAll(networks);
    }

    private List<Preview3dDto> children(IContainerDto container) {
        List<Preview3dDto> result = new ArrayList<>();
        cache.getStream(container.getChildren()).forEach(result::add);
        return result;
    }

    /**
     * Converts one DTO with what it contains into the group, the level and the network it stands
     * in. A DTO that fails to convert is logged and left out of the scene. Parents are converted
     * before their children (a road before its stop lines, a conveyor before its spurs), which
     * look their parent up among the converted elements.
     */
    private void convert(Preview3dDto dto, ShapeGroup group, Level level, Map<Long, SceneNetwork> networks, SceneNetwork network) {
        if (!dto.isVisible()) {
            return;
        }
        try {
            if (dto instanceof LevelDto levelDto) {
                Level l = new Level(root, dto.getName(), ShapeDrawMode.SHAPE_DRAW_3D, levelDto.getZ(), true, true);
                context.levels.put(dto.getId(), l);
                for (Preview3dDto child : children(levelDto)) {
                    convert(child, group, l, networks, null);
                }
            } else if (dto instanceof NetworkDto || dto instanceof ConveyorNetworkDto || dto instanceof RoadNetworkDto
                    || dto instanceof RailyardDto) {
                SceneNetwork n = new SceneNetwork(createNetwork(dto));
                networks.put(dto.getId(), n);
                // the network stands in the level as a whole, its markups only in the network
                if (level != null && n.network instanceof LevelMarkup levelMarkup) {
                    level.add(levelMarkup);
                }
                for (Preview3dDto child : children((IContainerDto) dto)) {
                    convert(child, group, level, networks, n);
                }
            } else if (dto instanceof GroupDto groupDto) {
                Preview3dShapeGroup g = new Preview3dShapeGroup(root, true);
                g.setPos(groupDto.getX(), groupDto.getY());
                g.setZ(groupDto.getZ());
                g.setRotation(Math.toRadians(groupDto.getRotation()));
                group.add(g);
                omIds.put(g, dto.getId());
                for (Preview3dDto child : children(groupDto)) {
                    convert(child, g, level, networks, network);
                }
            } else if (dto instanceof EmbeddedObjectPresentationDtoEx presentationDto) {
                // its child is the embedded agent type, converted into a scene of its own
                for (Preview3dDto child : children(presentationDto)) {
                    if (child instanceof OMActiveObjectClass embeddedAoc) {
                        AgentConverter converter = new AgentConverter(engine, root, embeddedAoc, cache, context);
                        converter.updateSelection(selection);
                        embedded.add(converter);
                        Preview3dShapeEmbeddedObjectPresentation shape = new Preview3dShapeEmbeddedObjectPresentation(root,
                                ShapeDrawMode.SHAPE_DRAW_3D, true, presentationDto.getX(), presentationDto.getY(),
                                presentationDto.getZ(), Math.toRadians(presentationDto.getRotation()), false,
                                presentationDto.getScaleType() == EoPresentationScaleTypeEnum.AUTOMATICALLY_CALCULATED,
                                converter.getRoot(), true);
                        group.add(shape);
                        omIds.put(shape, dto.getId());
                    }
                }
            } else if (dto instanceof Camera3DDto cameraDto) {
                Camera3D camera = new Camera3D(group, dto.getName(), cameraDto.getX(), cameraDto.getY(), cameraDto.getZ(),
                        Math.toRadians(cameraDto.getRotationX()), Math.toRadians(cameraDto.getRotationZ()));
                context.cameras.put(dto.getId(), camera);
            } else {
                SVGElement e = convertElement(dto, group, network == null ? level : null);
                if (e != null && network != null) {
                    network.markups.add(e);
                } else if (e instanceof MarkupShape markup && level == null) {
                    looseMarkups.add(markup);
                }
                if (dto instanceof IContainerDto container) {
                    for (Preview3dDto child : children(container)) {
                        convert(child, group, level, networks, network);
                    }
                }
            }
        } catch (RuntimeException e) {
            Logger.log(e);
        }
    }

    private Object createNetwork(Preview3dDto dto) {
        if (dto instanceof ConveyorNetworkDto) {
            return new ConveyorNetwork(root, dto.getName(), ShapeDrawMode.SHAPE_DRAW_3D, dto.getZ());
        } else if (dto instanceof RoadNetworkDto) {
            return new RoadNetwork(root, dto.getName(), ShapeDrawMode.SHAPE_DRAW_3D);
        } else if (dto instanceof RailyardDto) {
            return new RailwayNetwork(root, dto.getName(), ShapeDrawMode.SHAPE_DRAW_3D, dto.getZ());
        } else {
            return new Network(root, dto.getName(), ShapeDrawMode.SHAPE_DRAW_3D, dto.getZ());
        }
    }

    /**
     * Converts a shape or markup DTO through its registered converter and places the result.
     * Returns null for a DTO type that has no converter.
     */
    private SVGElement convertElement(Preview3dDto dto, ShapeGroup group, Level level) {
        @SuppressWarnings("unchecked")
        ElementConverter<Preview3dDto> converter = ElementConverterContext.converters.get(dto.getClass());
        if (converter == null || !dto.isVisible()) {
            return null;
        }
        SVGElement e = converter.convert(context, dto);
        if (e == null) {
            return null;
        }
        context.elements.put(dto.getId(), e);
        omIds.put(e, dto.getId());
        if (e instanceof MarkupShape markup) {
            if (level != null && markup instanceof LevelMarkup levelMarkup) {
                level.add(levelMarkup);
            }
            presentation.add(markup);
        } else if (e instanceof Light3D light) {
            group.add(light);
        } else if (e instanceof Shape shape) {
            group.add(shape);
        }
        return e;
    }

    /**
     * The model element id of the scene element with this SVG id, or 0 (nothing) for an element
     * not converted from the model.
     */
    public long getOMElementId(long id) {
        for (Map.Entry<SVGElement, Long> e : omIds.entrySet()) {
            if (e.getKey().getSVGId() == id) {
                return e.getValue();
            }
        }
        for (AgentConverter converter : embedded) {
            long omId = converter.getOMElementId(id);
            if (omId != 0) {
                return omId;
            }
        }
        return 0;
    }

    /**
     * The SVG ids of the scene elements of the selected model elements, in a new list.
     */
    public List<Long> getSelection() {
        List<Long> result = new ArrayList<>();
        for (Map.Entry<SVGElement, Long> e : omIds.entrySet()) {
            if (selection.contains(e.getValue()) && e.getKey().getSVGId() != 0) {
                result.add(e.getKey().getSVGId());
            }
        }
        for (AgentConverter converter : embedded) {
            result.addAll(converter.getSelection());
        }
        return result;
    }

    /**
     * @param components the model element ids selected in the editor
     */
    public void updateSelection(List<Long> components) {
        selection = new ArrayList<>(components);
        for (AgentConverter converter : embedded) {
            converter.updateSelection(components);
        }
    }

    /**
     * Rebuilds the scene from the agent type converted again.
     */
    public void propertyChange(Event event) {
        aoc = event.aoc;
        recreateRoot();
    }
}
