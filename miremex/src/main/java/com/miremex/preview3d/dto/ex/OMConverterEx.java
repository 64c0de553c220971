/*
 * Turns object model elements into preview 3D DTOs by extending a generated converter. convertAOC
 * is the entry point for a whole active object class: it registers the class DTO, converts the
 * scale and each graphical child through convertEx, then picks the level DTOs out of the cache and
 * resolves the current level. convertEx wraps the inherited convert with shared setup: it caches
 * the result, fills id, name, parent and visibility, recurses into container children and records
 * connection ids. The overridden convertX methods take the inherited DTO and, when both the DTO
 * and the element have the expected subtypes, fill extra fields. All methods share one cache, and
 * convertAmeOnly relies on earlier conversions having filled it so that parents can be found by
 * id.
 */
package com.miremex.preview3d.dto.ex;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.graphical.AgentInitialLocationEnum;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectInitializationType;
import com.miremex.objectmodel.elements.graphical.Font;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.OMPath;
import com.miremex.objectmodel.elements.graphical.markup.OMScale;
import com.miremex.objectmodel.elements.graphical.markup.OMStorage;
import com.miremex.objectmodel.elements.graphical.markup.PathTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRobot;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMAbstractQueuePath;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMAbstractServiceUnit;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMElevator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMEscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServiceWithArea;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.shapes.OMImage;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3D;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3DColorMapping;
import com.miremex.objectmodel.elements.graphical.shapes.OMText;
import com.miremex.objectmodel.elements.graphical.shapes.ShapeDrawModeEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.elements.util.UnitUtilities;
import com.miremex.preview3d.dto.base.IConnectableDto;
import com.miremex.preview3d.dto.base.IContainerDto;
import com.miremex.preview3d.dto.base.Preview3dDto;
import com.miremex.preview3d.dto.generated.EmbeddedObjectPresentationDto;
import com.miremex.preview3d.dto.generated.LevelDto;
import com.miremex.preview3d.dto.generated.OMConverter;
import com.miremex.preview3d.dto.generated.OverheadCraneBridgeDto;
import com.miremex.preview3d.dto.generated.PathDto;
import com.miremex.preview3d.dto.generated.PolygonNodeDto;
import com.miremex.preview3d.dto.generated.RailTrackDto;
import com.miremex.preview3d.dto.generated.ScaleDto;
import com.miremex.preview3d.dto.generator.Preview3dDtoCache;
import com.miremex.ui.EngineSettingValues;
import com.miremex.ui.RackPassages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class OMConverterEx extends OMConverter {

    /**
     * One cache per converter instance. Both convertAOC and convertEx write to it, and the id
     * lookups in convertAOC and convertAmeOnly only find DTOs that were already converted by this
     * same instance.
     */
    private Preview3dDtoCache cache = new Preview3dDtoCache();

    public Preview3dDtoCache getCache() {
        return cache;
    }

    public OMActiveObjectClass convertAOC(com.miremex.objectmodel.elements.OMActiveObjectClass aoc)
    {
        OMActiveObjectClass aocDto = new OMActiveObjectClass();
        // Registered before any child is converted. The id is assigned next, before the scale and
        // children are converted, so their parentId picks up the class id.
        cache.putDto(aoc, aocDto);

        aocDto.id = aoc.getId();
        aocDto.visible = true;
        aocDto.visibleOnUpperLevel = true;

        if (aoc.getScale() != null) {
            // The scale is stored in its own field and is not added to the child id list.
            aocDto.scale = (ScaleDto) convertEx(aoc.getScale(), aocDto, true);
        }

        for (OMAbstractGraphicalElement e : aoc.getGraphicalChildren()) {
            Preview3dDto child = convertEx(e, aocDto, true);
            // Elements that convert to null are left out of the child list, so they never show up
            // in later lookups by child id.
            if (child != null) {
                aocDto.getChildren().add(child.getId());
            }
        }

        // Only ids in this class's own child list are looked up, so a level nested inside a child
        // container is not collected here.
        aocDto.levels.addAll(cache
            .getStream(aocDto.getChildren())
            .filter(x -> x instanceof LevelDto)
            .map(LevelDto.class::cast)
            .collect(Collectors.toList()));

        if (aoc.getCurrentLevel() != null) {
            // Matched by id among the collected levels. If the current level is not one of the
            // direct children, currentLevel stays null.
            aocDto.currentLevel = aocDto.levels
                .stream()
                .filter(x -> x.getId() == aoc.getCurrentLevel().getId())
                .findFirst()
                .orElse(null);
        }

        return aocDto;
    }

    @Override
    protected Preview3dDto convertScale(OMAbstractModelElement element) {
        Preview3dDto dto = super.convertScale(element);
        if (dto instanceof ScaleDto scaleDto)
            scaleDto.scale = EngineSettingValues.pixelsPerMeter((OMScale) element);
        return dto;
    }

    /**
     * Converts only ame part of file
     */
    public Preview3dDto convertAmeOnly(OMAbstractModelElement element, OMAbstractModelElement parentElement) {
        // Parent resolution runs in order: the cached DTO of the given parent; otherwise, if the
        // element was converted before, the parentId recorded on its old DTO; otherwise the cached
        // DTO of the element's model parent. For example, with parentElement null and the element
        // already cached with parentId 7, the DTO cached under 7 becomes the parent.
        Preview3dDto dto = getCache().getDto(element.getId());
        Preview3dDto parentDto = parentElement == null ? null : getCache().getDto(parentElement.getId());
        if (parentDto == null) {
            if (dto == null) {
                parentDto = getCache().getDto(element.getParent().getId());
            } else {
                parentDto = getCache().getDto(dto.getParentId());
            }
        }
        // Children are not converted, only their ids are listed, so each child must be converted
        // separately to have a DTO. The new DTO replaces the element's earlier cache entry.
        return convertEx(element, parentDto, false);
    }

    public Preview3dDto convertEx(OMAbstractModelElement element, Preview3dDto aocDto, boolean convertChildren) {
        // A null element, or an element the inherited convert maps to null, yields null and leaves
        // nothing in the cache.
        if (element == null) {
            return null;
        }

        var result = convert(element);
        if (result == null) {
            return null;
        }

        // put element to cache, this allows to search dtos by id
        getCache().putDto(element, result);

        result.id = element.getId();
        result.name = element.getName();

        // Without a parent DTO, parentId keeps whatever the inherited conversion set.
        if (aocDto != null) {
            result.parentId = aocDto.getId();
        }

        // Visibility rules: an ignored element starts invisible. A graphical element is hidden if
        // it is invisible, an embedded icon, or an animation layer element drawn 2D-only.
        // Otherwise only visibleOnUpperLevel may be cleared. The flag is only ever set to false
        // here, never back to true.
        result.visible = !element.isIgnored();
        if (element instanceof  OMAbstractGraphicalElement  graphicalElement) {
            if (!graphicalElement.isVisible() || graphicalElement.isEmbeddedIcon())
                result.visible = false;
            else if (element instanceof  OMAbstractAnimationLayerElement animationLayerElement && animationLayerElement.getDrawMode() == ShapeDrawModeEnum.SHAPE_DRAW_2D)
                result.visible = false;
            else if (!graphicalElement.isVisibleOnUpperLevel())
                result.visibleOnUpperLevel = false;
        }

        // Both sides must be containers. Recursive calls pass this result as the parent, so each
        // child's parentId becomes this element's id.
        if (element instanceof IReadContainer containerElement
            && result instanceof IContainerDto containerDto) {

            for (OMAbstractModelElement child : containerElement.getChildren()) {
                if (convertChildren) {
                    var childDto = convertEx(child, result, true);
                    if (childDto != null) {
                        containerDto.getChildren().add(childDto.getId());
                    }
                } else {
                    // In this mode every child id is listed, including children that would convert
                    // to null and so never get a DTO.
                    containerDto.getChildren().add(child.getId());
                }
            }
        }

        // Only connections that are also model elements contribute an id. Any other IConnection is
        // skipped without notice.
        if (element instanceof IConnectable connectableElement
            && result instanceof IConnectableDto connectableDto) {

            for (IConnection incomingConnection : connectableElement.getIncomingConnections()) {
                if (incomingConnection instanceof OMAbstractModelElement incomingConnectionElement) {
                    connectableDto.getIncomingConnections().add(incomingConnectionElement.getId());
                }
            }

            for (IConnection outgoingConnection : connectableElement.getOutgoingConnections()) {
                if (outgoingConnection instanceof OMAbstractModelElement outgoingConnectionElement) {
                    connectableDto.getOutgoingConnections().add(outgoingConnectionElement.getId());
                }
            }
        }

        return result;
    }

    @Override
    protected Preview3dDto convertConveyor(OMAbstractModelElement element) {
        return replaceParamEx(super.convertConveyor(element), element);
    }

    private Preview3dDto replaceParamEx(Preview3dDto dto, OMAbstractModelElement element) {
        if (dto instanceof ConveyorDtoEx dtoEx && element instanceof OMConveyor dtoConveyor) {
            // The conveyor type is the code text of the library controller's "type" parameter, or
            // null when there is no such parameter.
            dtoEx.type = getParamValue(dtoConveyor.getLibraryController(), "type");
        }
        return dto;
    }

    @Override
    protected Preview3dDto convertLevel(OMAbstractModelElement element) {
        return super.convertLevel(element);
    }

    @Override
    protected Preview3dDto convertElevator(OMAbstractModelElement element) {
        var dto = super.convertElevator(element);
        // If the DTO or the element is not of the extended elevator type, the inherited DTO is
        // returned unchanged.
        if (!(dto instanceof ElevatorDtoEx elevatorDtoEx && element instanceof OMElevator elevatorElement)) {
            return dto;
        }

        if (elevatorElement.getLevel() != null)
            elevatorDtoEx.levelId = elevatorElement.getLevel().getId();

        String allLevels = getParamValue(elevatorElement.getLibraryController(), "allLevels");
        // A missing "allLevels" parameter counts as true. Otherwise Boolean.parseBoolean applies,
        // so only "true" in any letter case enables it, and a code such as "yes" gives false.
        elevatorDtoEx.isAllLevels = allLevels == null ? true : Boolean.parseBoolean(allLevels);

        if (!elevatorDtoEx.isAllLevels){
            String levelsStr = getParamValue(elevatorElement.getLibraryController(), "levels"); // {"a", "b"}
            levelsStr = levelsStr == null ? "" : levelsStr.strip();
            levelsStr = StringUtilities.tryRemoveSuffix(levelsStr, "}", false); // {"a", "b"
            levelsStr = StringUtilities.tryRemovePrefix(levelsStr, "{", false); // "a", "b"
            // After the braces are trimmed, the text is split on commas and each piece is
            // stripped. For example, {L1, L2} gives the names L1 and L2.
            List<String> levelsParsedNames = Arrays
                .stream(levelsStr.split(","))
                .map(String::strip)
                .toList();
            List<Long> accessibleLevels = new ArrayList<>();
            // Levels come from the element's parent active object class. They are matched by exact
            // name equality, and their ids are kept in that class's level order.
            for (OMLevel level : ModelUtilities.getParentAoc(element).getLevels()) {
                if (levelsParsedNames.contains(level.getName()))
                    accessibleLevels.add(level.getId());
            }
            elevatorDtoEx.accessableLevels = accessibleLevels;
        }

        return dto;
    }

    @Override
    protected Preview3dDto convertEscalatorGroup(OMAbstractModelElement element) {
        var dto = super.convertEscalatorGroup(element);
        if (dto instanceof EscalatorGroupDtoEx escalatorDtoEx && element instanceof OMEscalatorGroup escalatorElement){

            // Each level id is set only when the matching level exists; otherwise the field keeps
            // its default.
            if (escalatorElement.getLevel() != null)
                escalatorDtoEx.levelId = escalatorElement.getLevel().getId();
            if (escalatorElement.getUpperLevel() != null)
                escalatorDtoEx.upperLevelId = escalatorElement.getUpperLevel().getId();
        }
        return dto;
    }

    @Override
    protected Preview3dDto convertObject3D(OMAbstractModelElement element) {
        var dto = super.convertObject3D(element);
        if (dto instanceof Object3DDtoEx object3DDtoEx && element instanceof OMObject3D object3DElement){
            object3DDtoEx.filename = object3DElement.getFileName();
            // The resource prefix is derived from the container that holds this element.
            object3DDtoEx.packagePrefix = EngineSettingValues.resourcePrefix(ModelUtilities.getContainer(object3DElement));

            if (object3DElement.getColorTable() != null) {
                // materials and colors are parallel arrays, so index i in one pairs with index i
                // in the other. A mapping without a color leaves a null entry.
                object3DDtoEx.materials = new String[object3DElement.getColorTable().size()];
                object3DDtoEx.colors = new Integer[object3DElement.getColorTable().size()];

                for (int i = 0; i < object3DElement.getColorTable().size(); i++) {
                    OMObject3DColorMapping mat = object3DElement.getColorTable().get(i);
                    object3DDtoEx.materials[i] = mat.getName();
                    object3DDtoEx.colors[i] = mat.getColor() == null ? null : mat.getColor();
                }
                return dto;
            }
            else {
                // With no color table the arrays are empty rather than null.
                object3DDtoEx.materials = new String[0];
                object3DDtoEx.colors = new Integer[0];
            }
        }
        return dto;
    }

    @Override
    protected Preview3dDto convertText(OMAbstractModelElement element) {
        var dto = super.convertText(element);
        if (dto instanceof TextDtoEx textDtoEx && element instanceof OMText textElement){
            // The font is cast to the concrete Font class, so any other font implementation would
            // throw ClassCastException here.
            textDtoEx.font = (Font) textElement.getFont();
        }
        return dto;
    }

    @Override
    protected Preview3dDto convertOverheadCrane(OMAbstractModelElement element) {
        var dto = super.convertOverheadCrane(element);
        if (dto instanceof OverheadCraneDtoEx overheadCraneDtoEx && element instanceof OMOverheadCrane overheadCraneElement){

            // Bridges are converted directly rather than through convertEx, so convertEx's caching
            // and field setup are not applied to them here.
            overheadCraneDtoEx.bridges = overheadCraneElement
                .getBridges()
                .stream()
                .map(x -> convertOverheadCraneBridge(x))
                .toArray(OverheadCraneBridgeDto[]::new);
        }
        return dto;
    }

    @Override
    protected Preview3dDto convertRackStorage(OMAbstractModelElement element) {
        var dto = super.convertRackStorage(element);
        if (dto instanceof RackStorageDtoEx rackStorageDtoEx && element instanceof OMRackStorage rackStorageElement){

            // Passage flags are computed by RackPassages from the rack element.
            rackStorageDtoEx.hasRightPassage = RackPassages.hasRightPassage(rackStorageElement);
            rackStorageDtoEx.hasLeftPassage = RackPassages.hasLeftPassage(rackStorageElement);
        }
        return dto;
    }

    @Override
    protected Preview3dDto convertRobot(OMAbstractModelElement element) {
        var dto = super.convertRobot(element);
        if (dto instanceof RobotDtoEx robotDtoEx && element instanceof OMRobot robotElement){
            // Every link length is taken in the unit of the maximum arm reach and converted to
            // meters. For example, a link of 150 in centimeters becomes 1.5.
            robotDtoEx.links = new double[robotElement.getLinksLength().size()];

            var unit = robotElement.getMaximumArmReach().getUnit();
           for (int i = 0; i < robotDtoEx.links.length; i++) {
                robotDtoEx.links[i] = UnitUtilities.convertTo(unit,
                    robotElement.getLinksLength().get(i).getLength(),
                    LengthUnits.METER);
            }
        }
        return dto;
    }

    @Override
    protected Preview3dDto convertServiceWithArea(OMAbstractModelElement element) {
        var dto = super.convertServiceWithArea(element);
        if (dto instanceof ServiceWithAreaDtoEx serviceWithAreaDtoEx && element instanceof OMServiceWithArea serviceWithAreaElement){
            // The waiting area is set only when present. The services list is rebuilt on every
            // call, and each unit is built with convert, not convertEx.
            if (serviceWithAreaElement.getWaitingArea() != null)
                serviceWithAreaDtoEx.waitingArea = (PolygonNodeDto) convertPolygonNode(serviceWithAreaElement.getWaitingArea());
           serviceWithAreaDtoEx.services = new ArrayList<>();
           for (OMAbstractServiceUnit s : serviceWithAreaElement.getServices())
               serviceWithAreaDtoEx.services.add(convert(s));
        }
        return dto;
    }

    @Override
    protected Preview3dDto convertServiceWithLine(OMAbstractModelElement element) {
        var dto = super.convertServiceWithLine(element);
        if (dto instanceof ServiceWithLineDtoEx serviceWithLineDtoEx && element instanceof OMServiceWithLine serviceWithLineElement){
            if (serviceWithLineElement.getWaitingArea() != null)
                serviceWithLineDtoEx.waitingArea = (PolygonNodeDto) convertPolygonNode(serviceWithLineElement.getWaitingArea());
            serviceWithLineDtoEx.services = new ArrayList<>();
            for (OMAbstractServiceUnit s : serviceWithLineElement.getServices())
                serviceWithLineDtoEx.services.add(convert(s));
            // Queues and reversed queues are rebuilt as separate lists, each built with convert in
            // the element's order.
            serviceWithLineDtoEx.queues = new ArrayList<>();
            for (OMAbstractQueuePath q : serviceWithLineElement.getQueues())
                serviceWithLineDtoEx.queues.add(convert(q));
            serviceWithLineDtoEx.reverseQueues = new ArrayList<>();
            for (OMAbstractQueuePath q : serviceWithLineElement.getReversedQueues())
                serviceWithLineDtoEx.reverseQueues.add(convert(q));
        }
        return dto;
    }

    @Override
    protected Preview3dDto convertStorage(OMAbstractModelElement element) {
        var dto = super.convertStorage(element);
        if (dto instanceof StorageDtoEx storageDtoEx && element instanceof OMStorage storageElement){
            // Cell count, cell width and rack type all come from the engine settings for this
            // storage.
            storageDtoEx.numberOfCells = EngineSettingValues.numberOfCells(storageElement);
            storageDtoEx.cellWidth = EngineSettingValues.cellWidth(storageElement);
            storageDtoEx.storageType = EngineSettingValues.palletRackType(storageElement.getType(), storageElement);
        }
        return dto;
    }

    @Override
    protected Preview3dDto convertPath(OMAbstractModelElement element) {
        var dto = super.convertPath(element);
        if (dto instanceof PathDto pathDtoEx && element instanceof OMPath pathElement){
            // Width is copied only for the line and dashed line path types. Other types keep the
            // inherited value.
            if (pathElement.getPathType() == PathTypeEnum.line || pathElement.getPathType() == PathTypeEnum.dashedLine)
                pathDtoEx.width = pathElement.getLineWidth();
        }
        return dto;
    }

    @Override
    protected Preview3dDto convertRailTrack(OMAbstractModelElement element) {
        var dto = super.convertRailTrack(element);
        if (dto instanceof RailTrackDto railTrackDtoEx && element instanceof RailTrack railTrackElement){
            // Same rule as for paths: width is copied only for the line and dashed line types.
            if (railTrackElement.getPathType() == PathTypeEnum.line || railTrackElement.getPathType() == PathTypeEnum.dashedLine)
                railTrackDtoEx.width = railTrackElement.getLineWidth();
        }
        return dto;
    }

    @Override
    protected Preview3dDto convertImage(OMAbstractModelElement element) {
        var dto = super.convertImage(element);
        if (dto instanceof ImageDtoEx imageDtoEx && element instanceof OMImage imageElement){
            // The prefix comes from the image's container, and the file names keep the order that
            // ModelUtilities returns.
            imageDtoEx.packagePrefix = EngineSettingValues.resourcePrefix(ModelUtilities.getContainer(imageElement));
            imageDtoEx.images = ModelUtilities.getImageFileNames(imageElement).toArray(String[]::new);
        }
        return dto;
    }

    @Override
    protected Preview3dDto convertEmbeddedObjectPresentation(OMAbstractModelElement element) {
        // Null is returned when the owner's class reference is unresolved or its class has no
        // model. convertEx then returns null, and callers leave the element out.
        if (!(element instanceof OMEmbeddedObjectPresentation presentation)) return null;
        var owner = presentation.getOwner();
        if (!owner.getAocReference().isResolved() || owner.getAocReference()
            .getElement()
            .getModel() == null) return null;

        var dto = super.convertEmbeddedObjectPresentation(element);
        if (dto instanceof IContainerDto containerDto && dto instanceof EmbeddedObjectPresentationDto presentationDto) {
            // The referenced class is converted in full by convertAOC, which caches it and its
            // subtree, and its id becomes a child of the presentation. Converting it again
            // replaces the earlier cache entries.
            containerDto.getChildren()
                .add(convertAOC(presentation
                    .getOwner()
                    .getAocReference()
                    .getElement())
                    .getId());
            // For a replicated owner: EMPTY gives "0", LOAD_FROM_DATABASE gives "1", and any other
            // type uses the owner's own replication code. For a non-replicated owner the code is
            // left as is.
            if (owner.isReplicatedFlag()) {
                if (owner.getInitializationType() == EmbeddedObjectInitializationType.EMPTY) {
                    presentationDto.replicationCode = "0";
                } else {
                    if (owner.getInitializationType() == EmbeddedObjectInitializationType.LOAD_FROM_DATABASE) {
                        presentationDto.replicationCode = "1";
                    } else { // replication
                        presentationDto.replicationCode = owner.getReplicationCode().getCode();
                    }
                    // Coordinate codes are copied only for a non-EMPTY owner placed at XYZ inside
                    // an environment.
                    if (owner.getInitialLocationType() == AgentInitialLocationEnum.XYZ && owner.isInEnvironment()) {
                        presentationDto.xCode = owner.getXCode().toString();
                        presentationDto.yCode = owner.getYCode().toString();
                        presentationDto.zCode = owner.getZCode().toString();
                    }
                }
            }
        }
        return dto;
    }

    /**
     * Finds a parameter by exact name and returns its value's code text. findAny picks one match
     * when names repeat, and null is returned when the parameter or its value is missing.
     */
    private static String getParamValue(OMLibraryElementController controller, String name) {
        return controller
            .getParamValues()
            .stream()
            .filter(x -> name.equals(x.getName()))
            .findAny()
            .map(OMParamValue::getValue)
            .map(ICodeValue::getCode)
            .orElse(null);
    }
}
