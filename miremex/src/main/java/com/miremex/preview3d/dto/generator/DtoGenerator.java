/*
 * Generates Java source code for 3D-preview DTO classes and for one converter class, working from
 * object-model element classes through reflection and their annotated property entries. For each
 * class in classesToConvert, getProperties collects the properties, buildDtoSource writes a DTO
 * class with public fields and getters, and appendConvertMethod adds a conversion method to a
 * buffer that all classes share. Only after every class has been processed does writeConverterFile
 * wrap that buffer in an OMConverter class with a dispatch map, so generate must run the DTO pass
 * first. Files go into the given directory, and FileWriter truncates any existing file with the
 * same name.
 */
package com.miremex.preview3d.dto.generator;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.IScaled3DCode;
import com.miremex.objectmodel.elements.graphical.IXYZRotationCode;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.OMSlope;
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
import com.miremex.objectmodel.elements.graphical.markup.fluid.Pipe;
import com.miremex.objectmodel.elements.graphical.markup.fluid.StorageTank;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.objectmodel.elements.graphical.markup.material.CustomStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.RackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.Robot;
import com.miremex.objectmodel.elements.graphical.markup.material.TransferTable;
import com.miremex.objectmodel.elements.graphical.markup.material.TurnStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Turntable;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Elevator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueSerpentine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServicePoint;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithArea;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.Railyard;
import com.miremex.objectmodel.elements.graphical.markup.road.BusStop;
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
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.objectmodel.metadata.AnnotationAnalyser;
import com.miremex.objectmodel.metadata.PropertyEntry;
import com.miremex.preview3d.dto.generated.SlopeDto;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class DtoGenerator {
    /**
     * One output property: name becomes the DTO field name and the base of the getter name, and
     * propertyType decides the emitted Java type (javaTypeName) and how the value is copied
     * (appendConvertMethod).
     */
    public static class DtoProperty {
        public final String name;
        public final Class<?> propertyType;
        DtoProperty(String name, Class<?> propertyType) {
            this.name = name;
            this.propertyType = propertyType;
        }
    }

    /**
     * For these classes the generated convert method creates the hand-written subclass in the ex
     * package (name + "DtoEx") instead of the generated DTO. The plain DTO file is still
     * generated, because each of these classes also appears in classesToConvert.
     */
    public static final List<Class<?>> exClasses = List.of(
        Elevator.class, EscalatorGroup.class, Image.class, Object3D.class, OverheadCrane.class,
        RackStorage.class, Robot.class, ServiceWithArea.class, ServiceWithLine.class, Storage.class, Text.class,
        EmbeddedObjectPresentation.class, Conveyor.class
    );


    /**
     * Method-backed property entries are kept only when their property name is in this list (see
     * isMethodProperty). Every other getter-based entry is dropped.
     */
    private static final List<String> methodPropertyNames = List.of("Number of Escalators", "Number of Services",
            "Number of Queues", "Number of Reverse Queues", "OVERHEAD_CRANE_NUMBER_OF_BRIDGES");
    /**
     * isValidProperty rejects these names for any property, field or method.
     */
    private static final List<String> ignoredPropertyNames = List.of("Children order changed", "Indicators changed",
            "Indicator added", "Indicator removed", "Name", "PublicElement", "Description", "Lock Shape", "Show label",
            "Usd ignore generated object", "IS_OBSTACLE_PROP", "Agent Initial Location Type",
            "Parking space force leaving time", "SPEED_LIMIT", "SPEED_LIMIT_VALUE");
    /**
     * isFieldProperty checks this list before it calls isValidProperty, so these names are
     * rejected only for field entries.
     */
    private static final List<String> excludedPropertyNames = List.of("Embedded Icon", "Shape Draw Mode", "PublicElement", "Show At Runtime", "Exclude From Build");

    /**
     * A field marked as code is kept only if its property name is in this whitelist. Code fields
     * outside it are dropped even when their type is allowed.
     */
    private static final List<String> codePropertyNames = List.of("Rotation Y Code", "Rotation X Code", "X Scale Code",
            "Y Scale Code", "Z Scale Code", "Scale Code", "x Code", "y Code", "z Code", "Rotation Code",
            "ReplicationCode", "Text", "File Name");

    // non-enum field types that are copied into the DTO
    private static final List<Class<?>> fieldTypes = List.of(String.class, Double.class, double.class, Float.class,
            float.class, Integer.class, int.class, Boolean.class, boolean.class, ICodeValue.class, IUnitValue.class);

    /**
     * Per-class lists of parameter names, filled in the static block. The map is public and
     * mutable, so code outside this class can read it and add to it.
     */
    public static Map<Class<? extends OMAbstractModelElement>, List<String>> validParamValues = new java.util.HashMap<>();

    /**
     * Each entry produces one DTO file, one convert method and one constructor registration in
     * OMConverter, in list order. Simple names must be unique, because file names and method names
     * are built from getSimpleName. Each class also needs an OM-prefixed counterpart in the same
     * package, since the generated code casts to it.
     */
    public static final List<Class<? extends AbstractModelElement>> classesToConvert = new java.util.ArrayList<>();

    static {
        classesToConvert.add(Light3D.class);
        classesToConvert.add(Object3D.class);
        classesToConvert.add(Rectangle.class);
        classesToConvert.add(Oval.class);
        classesToConvert.add(Line.class);
        classesToConvert.add(Arc.class);
        classesToConvert.add(Polyline.class);
        classesToConvert.add(Text.class);
        classesToConvert.add(Image.class);

        classesToConvert.add(Wall.class);
        classesToConvert.add(RectangleWall.class);
        classesToConvert.add(OvalWall.class);
        classesToConvert.add(Path.class);
        classesToConvert.add(PointNode.class);
        classesToConvert.add(PolygonNode.class);
        classesToConvert.add(RectangleNode.class);
        classesToConvert.add(OverheadCrane.class);
        classesToConvert.add(Crane.class);
        classesToConvert.add(Robot.class);
        classesToConvert.add(Lift.class);
        classesToConvert.add(RackStorage.class);
        classesToConvert.add(Storage.class);

        classesToConvert.add(Elevator.class);
        classesToConvert.add(ServiceWithArea.class);
        classesToConvert.add(ServiceWithLine.class);
        classesToConvert.add(EscalatorGroup.class);

        classesToConvert.add(Conveyor.class);
        classesToConvert.add(ConveyorSpur.class);
        classesToConvert.add(ConveyorSimpleStation.class);
        classesToConvert.add(CustomStation.class);
        classesToConvert.add(TurnStation.class);
        classesToConvert.add(TransferTable.class);
        classesToConvert.add(Turntable.class);

        classesToConvert.add(Road.class);
        classesToConvert.add(RoadJunction.class);
        classesToConvert.add(RoadStopline.class);
        classesToConvert.add(BusStop.class);
        classesToConvert.add(ParkingLot.class);

        classesToConvert.add(Pipe.class);
        classesToConvert.add(BulkConveyorBelt.class);
        classesToConvert.add(StorageTank.class);

        classesToConvert.add(RailTrack.class);

        classesToConvert.add(EmbeddedObjectPresentation.class);

        classesToConvert.add(Group.class);
        classesToConvert.add(Scale.class);
        classesToConvert.add(Camera3D.class);

        classesToConvert.add(Level.class);

        classesToConvert.add(Network.class);
        classesToConvert.add(ConveyorNetwork.class);
        classesToConvert.add(RoadNetwork.class);
        classesToConvert.add(Railyard.class);

        classesToConvert.add(Slope.class);
        classesToConvert.add(QueueSerpentine.class);
        classesToConvert.add(OverheadCraneBridge.class);

        classesToConvert.add(ServiceLine.class);
        classesToConvert.add(ServicePoint.class);
        classesToConvert.add(QueueLine.class);

        validParamValues.put(Conveyor.class, List.of("type"));
        validParamValues.put(Elevator.class, List.of("allLevels", "levels"));

    }

    /**
     * converterFunctions collects every per-class convert method while the DTO files are written,
     * and writeConverterFile embeds it afterwards. Calling the steps in the other order would
     * produce an OMConverter with no convert methods. The first write failure throws, which leaves
     * the files already written in place.
     */
    public void generate(String dir) {
        StringBuilder converterFunctions = new StringBuilder();
        for(Class clazz: classesToConvert) {
            writeDtoFile(clazz, converterFunctions, dir);
        }

        writeConverterFile(converterFunctions, dir);
    }

    /**
     * Emits OMConverter. Its constructor fills a map from each model class to its convertX method
     * reference. getValueInMeters normalises length values. After that come the collected convert
     * methods, and then a dispatcher.
     */
    private void writeConverterFile(StringBuilder converterFunctions, String dir) {
        StringBuilder source = new StringBuilder();
        int indentLevel = 0;
        appendLine(source, indentLevel, "package com.miremex.preview3d.dto.generated;");
        // appendLine adds its own line separator after the one passed in, so this line and the
        // similar ones produce blank lines.
        appendLine(source, indentLevel, System.lineSeparator());
        appendLine(source, indentLevel, "import com.miremex.objectmodel.elements.OMAbstractModelElement;");
        appendLine(source, indentLevel, "import com.miremex.codegen.EngineConstantEnums;");
        appendLine(source, indentLevel, "import com.miremex.engine.IUnits;");
        appendLine(source, indentLevel, "import com.miremex.objectmodel.elements.IUnitValue;");
        appendLine(source, indentLevel, "import com.miremex.objectmodel.elements.units.LengthUnits;");
        appendLine(source, indentLevel, "import com.miremex.preview3d.dto.base.*;");
        appendLine(source, indentLevel, System.lineSeparator());
        appendLine(source, indentLevel, "public class OMConverter {");
        indentLevel++;
        appendLine(source, indentLevel, "protected java.util.Map<Class<? extends OMAbstractModelElement>, java.util.function.Function<OMAbstractModelElement, Preview3dDto>> converters = new java.util.HashMap<>();");

        appendLine(source, indentLevel, "public OMConverter() {");
        indentLevel++;
        // The key uses the fully qualified name of the listed class, and the method name uses its
        // simple name, which matches the convert%s name that appendConvertMethod writes.
        for(Class classToConvert: classesToConvert) {
            appendLine(source, indentLevel, "converters.put(%s.class, this::convert%s);", classToConvert.getName(), classToConvert.getSimpleName());
        }
        indentLevel--;
        appendLine(source, indentLevel, "}");

        // Values whose unit is already METER are returned unchanged. Any other unit is converted
        // through the engine unit object for that unit. Every IUnitValue property in a DTO goes
        // through this method, which is why javaTypeName types such properties as double.
        appendLine(source, indentLevel, "public static double getValueInMeters(IUnitValue<Double, LengthUnits> val) {");
        indentLevel++;
        appendLine(source, indentLevel, "com.miremex.objectmodel.elements.units.LengthUnits unit = val.getUnit();");
        appendLine(source, indentLevel, "if(unit != com.miremex.objectmodel.elements.units.LengthUnits.METER) {");
        appendLine(source, indentLevel, "return ((IUnits) EngineConstantEnums.getEngineUnits(unit)).convertTo(val.getValue(), com.miremex.engine.LengthUnits.METER);");
        appendLine(source, indentLevel, "}");
        appendLine(source, indentLevel, "return val.getValue();");
        indentLevel--;
        appendLine(source, indentLevel, "}");

        // The buffer already carries its own indentation (level 1, set in appendConvertMethod), so
        // it is appended raw and not through appendLine.
        source.append(converterFunctions.toString());
        appendLine(source, indentLevel, System.lineSeparator());

        // indentLevel is 1 here, so this step raises the dispatcher's indentation to 2, and the
        // two decrements below bring it back to 0 for the closing brace of the class.
        indentLevel++;
        appendLine(source, indentLevel, "public Preview3dDto convert(OMAbstractModelElement ame) {");
        // The lookup uses the exact runtime class of the element. An element whose class has no
        // registered converter, subclasses included, gets null back and not an exception.
        appendLine(source, indentLevel, "var converter = converters.get(ame.getClass());");
        appendLine(source, indentLevel, "if(converter != null) {");
        appendLine(source,indentLevel + 1, "return converter.apply(ame);");
        appendLine(source, indentLevel, "}");
        appendLine(source, indentLevel, "return null;");
        indentLevel--;
        appendLine(source, indentLevel, "}");

        indentLevel--;
        appendLine(source, indentLevel, "}");

        File file = java.nio.file.Path.of(dir, "OMConverter.java").toFile();
        writeFile(file, source.toString());
    }

    /**
     * The DTO file is named after the simple class name plus "Dto", for example Wall gives
     * WallDto.java in dir. The directory is not created here, so it must already exist.
     */
    private void writeDtoFile(Class<? extends AbstractModelElement> classToConvert, StringBuilder converterFunctions, String dir) {
        StringBuilder source = buildDtoSource(classToConvert, converterFunctions);

        File file = java.nio.file.Path.of(dir, classToConvert.getSimpleName() + "Dto.java").toFile();
        writeFile(file, source.toString());
    }

    /**
     * Builds the source of one DTO class and returns it. As a side effect it appends that class's
     * convert method to converterFunctions, so every call adds to the shared buffer.
     */
    private StringBuilder buildDtoSource(Class<? extends AbstractModelElement> classToConvert, StringBuilder converterFunctions) {

        List<DtoProperty> dtoProperties = getProperties(classToConvert);

        int indentLevel = 0;

        StringBuilder sb = new StringBuilder();
        appendLine(sb, indentLevel, "package com.miremex.preview3d.dto.generated;");
        sb.append(System.lineSeparator());
        appendLine(sb, indentLevel, System.lineSeparator());


        // Enum property types are emitted with their simple names (javaTypeName), so each one
        // needs an import. The Set removes duplicate types, but because it is hash-based the order
        // of the imports can change between runs.
        Set<Class<?>> propertyTypes = dtoProperties.stream().map(dp -> dp.propertyType).collect(Collectors.toSet());
        for(var pt: propertyTypes) {
            if(pt.isEnum()) {
                appendLine(sb, indentLevel, "import %s;", pt.getTypeName());
            }
        }

        appendLine(sb, indentLevel, "import com.miremex.objectmodel.elements.geometry.OMPointList;");
        appendLine(sb, indentLevel, "import com.miremex.objectmodel.elements.geometry3d.GPointList3D;");

        appendLine(sb, indentLevel, "import com.miremex.preview3d.dto.ex.*;");
        appendLine(sb, indentLevel, "import com.miremex.preview3d.dto.base.*;");
        appendLine(sb, indentLevel, "import java.util.ArrayList;");

        appendLine(sb, indentLevel, System.lineSeparator());

        List<String> interfaces = new ArrayList<>();
        // Each marker interface is added when the model class is assignable to the matching
        // object-model interface. One class can implement several, joined with commas, for example
        // "implements IConnectableDto,IContainerDto".
        if(IConnectable.class.isAssignableFrom(classToConvert)) interfaces.add("IConnectableDto");
        if(IConnection.class.isAssignableFrom(classToConvert)) interfaces.add("IConnectionDto");
        if(IReadContainer.class.isAssignableFrom(classToConvert)) interfaces.add("IContainerDto");
        if(IScaled3DCode.class.isAssignableFrom(classToConvert)) interfaces.add("IScaleableDto");
        if(ISegmentModel.class.isAssignableFrom(classToConvert)) interfaces.add("ISegmentableDto");
        // RectangleNode is left out of IPolylineDto even though the IPolylineModel check matches
        // it.
        if(IPolylineModel.class.isAssignableFrom(classToConvert)
                && classToConvert != RectangleNode.class) interfaces.add("IPolylineDto");
        if(IXYZRotationCode.class.isAssignableFrom(classToConvert)) interfaces.add("IRotateableDto");

        // With no interfaces the header ends in "Preview3dDto  {", with an empty part between the
        // two spaces, and it still compiles.
        String interfacesPart = interfaces.size() == 0 ? "" : "implements " + String.join(",", interfaces);

        appendLine(sb, indentLevel, "public class %sDto extends Preview3dDto %s {", classToConvert.getSimpleName(), interfacesPart);
        indentLevel++;
        //properties
        for(DtoProperty prop: dtoProperties) {
            // Each field is public so that the generated convert method in OMConverter, which is a
            // different class, can assign it directly. Each getter below just returns the field.
            appendLine(sb, indentLevel, "public %s %s;", javaTypeName(prop), prop.name);
        }

        appendLine(sb, indentLevel, System.lineSeparator());

        for (DtoProperty prop: dtoProperties) {
            appendLine(sb, indentLevel,"public %s %s() {", javaTypeName(prop), getterName(prop));
            appendLine(sb, indentLevel + 1,"return this.%s;", prop.name);
            appendLine(sb, indentLevel,"}");
        }

        indentLevel--;
        appendLine(sb, indentLevel, "}");

        // The convert method goes into converterFunctions and not into sb, so it ends up inside
        // OMConverter and not inside the DTO class.
        appendConvertMethod(converterFunctions, classToConvert, dtoProperties);
        return sb;
    }

    /**
     * Writes one convertX method at indent level 1 so it sits directly in the OMConverter class
     * body. It pattern-matches the element against the OM-prefixed class and fills a new DTO
     * property by property, returning null when the element is of another type.
     */
    private void appendConvertMethod(StringBuilder sb, Class<? extends OMAbstractModelElement> classToConvert, List<DtoProperty> dtoProperties) {
        int indentLevel = 1;
        appendLine(sb, indentLevel,"protected Preview3dDto convert%s(OMAbstractModelElement ame) {", classToConvert.getSimpleName());
        indentLevel++;
        appendLine(sb, indentLevel,"if (ame instanceof %s.OM%s o) {", classToConvert.getPackageName(), classToConvert.getSimpleName());
        indentLevel++;
        // The %s placeholder is filled only in the appendLine call below, where the simple class
        // name is passed as the argument.
        String fullDtoName = "com.miremex.preview3d.dto.generated.%sDto";

        //use ex dto class instead of standard class
        if(exClasses.contains(classToConvert)) fullDtoName = "com.miremex.preview3d.dto.ex.%sDtoEx";
        appendLine(sb, indentLevel, "var dto = new " + fullDtoName + "();", classToConvert.getSimpleName());

        // The branches are tested in order and the first match wins. A code value is copied as its
        // code text, a unit value is converted to meters, a slope is converted recursively through
        // the dispatcher, and source or target becomes the connected element's id, or null when it
        // is not an OMAbstractModelElement. The three list properties start empty. Any other type
        // is copied with its getter, for example getWidth() for an int named width.
        for (DtoProperty prop: dtoProperties) {
            if(prop.propertyType == ICodeValue.class) {
                appendLine(sb, indentLevel, "dto.%s = o.%s().getCode();", prop.name, getterName(prop));
            }
            else if(IUnitValue.class.isAssignableFrom(prop.propertyType)) {
                appendLine(sb, indentLevel,"dto.%s = getValueInMeters(o.%s());", prop.name, getterName(prop));
            }
            else if(prop.propertyType == GPointList3D.class) {
                // GPointList3D properties are cast first to OMPointList and then to GPointList3D
                // in the generated code.
                appendLine(sb, indentLevel,"dto.%s = (com.miremex.objectmodel.elements.geometry3d.GPointList3D)(com.miremex.objectmodel.elements.geometry.OMPointList)o.%s();", prop.name, getterName(prop));
            }
            else if(SlopeDto.class.isAssignableFrom(prop.propertyType)) {
                appendLine(sb, indentLevel,"dto.%s = (com.miremex.preview3d.dto.generated.SlopeDto)convert(o.%s());", prop.name, getterName(prop));
            }
            else if("source".equals(prop.name) || "target".equals(prop.name)) {
                appendLine(sb, indentLevel,"dto.%s = o.%s() instanceof OMAbstractModelElement a ? a.getId() : null;", prop.name, getterName(prop));
            }
            else if("segments".equals(prop.name)) {
                // segments is read by casting to the listed model class, not through the OM
                // pattern variable.
                appendLine(sb, indentLevel,"dto.%s = ((%s)o).getSegments();", prop.name, classToConvert.getName());
            }
            else if("children".equals(prop.name) || "incomingConnections".equals(prop.name) || "outgoingConnections".equals(prop.name)) {
                // children and the connection lists are created empty here and are not filled by
                // the convert method.
                appendLine(sb, indentLevel,"dto.%s = new java.util.ArrayList<>();", prop.name);
            }
            else {
                appendLine(sb, indentLevel, "dto.%s = o.%s();", prop.name, getterName(prop));
            }
        }
        appendLine(sb, indentLevel, "return dto;");
        indentLevel--;
        appendLine(sb, indentLevel,"}");

        appendLine(sb, indentLevel,"return null;");
        indentLevel--;
        appendLine(sb, indentLevel,"}");
    }

    /**
     * Merges four sources of properties. First come annotated field entries, then whitelisted
     * method entries, then fixed properties added for segment, connection, connectable and
     * container classes, and finally material and slope fields found by walking the class
     * hierarchy. The result keeps that order, which is also the order of the generated fields,
     * getters and assignments.
     */
    public static List<DtoProperty> getProperties(Class<? extends AbstractModelElement> classToConvert) {

        var dtoProperties = AnnotationAnalyser.getPropertyEntries(classToConvert).stream()
                .filter((PropertyEntry<?> entry) -> isFieldProperty(entry))
                .map((PropertyEntry<?> entry) -> new DtoProperty(entry.getField().getName(), entry.getField().getType()))
                .collect(Collectors.toList());

        // The property name comes from the method name with its first three characters removed and
        // the next one lower-cased, so getNumberOfServices becomes numberOfServices. This requires
        // method names of at least four characters.
        var methodEntries = AnnotationAnalyser.getPropertyEntries(classToConvert).stream()
                .filter((PropertyEntry<?> entry) -> isMethodProperty(entry))
                .map((PropertyEntry<?> entry) -> new DtoProperty(entry.getMethod().getName().substring(3,4).toLowerCase() + entry.getMethod().getName().substring(4), entry.getMethod().getReturnType()))
                .collect(Collectors.toList());

        dtoProperties.addAll(methodEntries);

        if(ISegmentModel.class.isAssignableFrom(classToConvert)) {
            dtoProperties.add(new DtoProperty("segments", ArrayList.class));
        }

        if(IConnection.class.isAssignableFrom(classToConvert)) {
            dtoProperties.add(new DtoProperty("source", Long.class));
            dtoProperties.add(new DtoProperty("target", Long.class));
        }

        if(IConnectable.class.isAssignableFrom(classToConvert)) {
            // incomingConnections, outgoingConnections
            dtoProperties.add(new DtoProperty("incomingConnections", ArrayList.class));
            dtoProperties.add(new DtoProperty("outgoingConnections", ArrayList.class));
        }

        if(IReadContainer.class.isAssignableFrom(classToConvert)) {
            // children
            dtoProperties.add(new DtoProperty("children", ArrayList.class));
        }

        // material and slope fields declared anywhere in the class hierarchy
        Class<?> currentClass = classToConvert;
        // Walks from the class itself up through its superclasses and stops before Object. Each
        // MaterialEnum field adds a property under its own field name. Each field typed OMSlope or
        // Slope adds a property named "slope" typed SlopeDto, one per matching field found.
        do {
            for(var field: currentClass.getDeclaredFields()) {
                if(field.getType().equals(MaterialEnum.class)) {
                    dtoProperties.add(new DtoProperty(field.getName(), field.getType()));
                }

                if(field.getType().equals(OMSlope.class) || field.getType().equals(Slope.class))  {
                    dtoProperties.add(new DtoProperty("slope", SlopeDto.class));
                }
            }

            currentClass = currentClass.getSuperclass();
        } while(currentClass != null && currentClass != Object.class);

        return dtoProperties;
    }

    /**
     * Prefixes the format string with one tab per indent level and then formats it, so indentLevel
     * 2 turns "%s" into "\t\t%s". Because the whole line goes through String.format, a literal '%'
     * in any emitted text would be treated as a format specifier.
     */
    private void appendLine(StringBuilder sb, int indentLevel, String frmt, Object... args)
    {
        sb.append(String.format(new String(new char[indentLevel]).replace('\0', '\t') + frmt, args));
        sb.append(System.lineSeparator());
    }

    /**
     * Accepts only method entries whose property name is in methodPropertyNames.
     */
    private static boolean isMethodProperty(PropertyEntry<?> entry) {
        if(!entry.isMethod()) {
            return false;
        }

        if (!methodPropertyNames.contains(entry.getPropertyName())) {
            return false;
        }

        return true;
    }

    /**
     * A field entry survives only if all of these hold: it has no complex property class, its
     * current class is not EmbeddedObject, its type is an enum or one of fieldTypes, and its name
     * is not excluded. Finally it must pass isValidProperty. The entry named "pointlist changed"
     * skips the type check, so it is kept whatever its field type.
     */
    private static boolean isFieldProperty(PropertyEntry<?> prop) {
        if (!prop.isField()) {
            return false;
        }

        if(prop.getComplexPropertyClass() != null) {
            return false;
        }

        if (prop.getCurrentClass() == EmbeddedObject.class) {
            return false;
        }

        if (!prop.getField().getType().isEnum() && !fieldTypes.contains(prop.getField().getType()) && !prop.getPropertyName().equals("pointlist changed")) {
            return false;
        }

        if (excludedPropertyNames.contains(prop.getPropertyName())) {
            return false;
        }

        return isValidProperty(prop.getPropertyName(), prop.isCodeField());
    }

    /**
     * Returns false for a null name, for names starting with "FAKE", for ignored names, and for
     * code properties not in codePropertyNames. Everything else passes, so a non-code property
     * with any other name is valid.
     */
    public static boolean isValidProperty(String name, boolean isCode) {
        if (name == null) {
            return false;
        }
        if (name.startsWith("FAKE")) {
            return false;
        }
        if (ignoredPropertyNames.contains(name)) {
            return false;
        }
        if (isCode && !codePropertyNames.contains(name)) {
            return false;
        }
        return true;
    }

    /**
     * Builds the getter name the generated code calls. Boolean properties use "is" and all others
     * use "get". A boolean already named isCircular keeps its name and does not become
     * isIsCircular, while width becomes getWidth. The name must not be empty, since its first
     * character is upper-cased.
     */
    private static String getterName(DtoProperty prop) {
        boolean isBool = prop.propertyType == boolean.class || prop.propertyType == Boolean.class;
        String start = isBool ? "is" : "get";
        String propName = prop.name;

        if(isBool && prop.name.startsWith("is")) {
            //skip is (example isCircular)
            propName = prop.name.substring(2);
        }

        return start + propName.substring(0, 1).toUpperCase() + propName.substring(1);
    }


    /**
     * try-with-resources closes both writers, and any exception is rethrown unchecked, which ends
     * generate at the first file that fails.
     */
    private static void writeFile(File file, String content) {
        try (FileWriter fileWriter = new FileWriter(file);
             BufferedWriter bw = new BufferedWriter(fileWriter)) {
            bw.write(content);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Chooses the declared type of a DTO field. Unit values become double (converted to meters)
     * and code values become String (their code text). The three list properties are matched by
     * name, not by type. Any other type uses its simple name, which relies on the enum imports and
     * the fixed imports that buildDtoSource emits.
     */
    private String javaTypeName(DtoProperty dtoProperty) {
        Class<? extends Object> propertyType = dtoProperty.propertyType;
        if (IUnitValue.class.isAssignableFrom(propertyType)) {
            return "double";
        }
        if (ICodeValue.class.isAssignableFrom(propertyType)) {
            return "String";
        }

        if(dtoProperty.name.equals("segments")) {
            return "java.util.List<com.miremex.internal.graphicaleditor.util.path.IPathSegment>";
        } else if(dtoProperty.name.equals("children")) {
            return "java.util.List<Long>";
        }
        else if(dtoProperty.name.equals("incomingConnections") || dtoProperty.name.equals("outgoingConnections")) {
            return "java.util.List<Long>";
        }
        return propertyType.getSimpleName();
    }

}
