/*
 * Turns a container's presentation into indented XML text by appending fixed string fragments and
 * their values, in a set order, to one StringBuffer; it covers shapes, 3D objects, space, road,
 * rail and conveyor markup, controls, charts and view areas. The fragments are final instance
 * fields built from NL, which the constructor fixes from the static nl, so create sets nl before
 * new and clears it after. generate opens a Presentation element, offers each element to
 * writeShape and then to writeMarkupOrControl, and throws when neither handles it. Headers,
 * colours and references go through a LibraryDescriptorGenerator.ElementWriter, and container
 * elements recurse into generate for their children.
 */
package com.miremex.serialization;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMGISMultiRegion;
import com.miremex.objectmodel.elements.OMRobotLink;
import com.miremex.objectmodel.elements.graphical.RouteProviderProperties;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISRegion;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADLayer;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISShapeFile;
import com.miremex.objectmodel.elements.graphical.shapes.OMSearchParameters;
import java.util.ArrayList;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.Font;
import com.miremex.objectmodel.elements.graphical.shapes.AbstractLineStyledShape;
import com.miremex.objectmodel.elements.graphical.shapes.AbstractShape;
import com.miremex.objectmodel.elements.graphical.shapes.Arc;
import com.miremex.objectmodel.elements.graphical.shapes.Camera3D;
import com.miremex.objectmodel.elements.graphical.shapes.Canvas;
import com.miremex.objectmodel.elements.graphical.shapes.IShape3D;
import com.miremex.objectmodel.elements.graphical.shapes.IShape3DHeight;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.shapes.Light3D;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3DColorMapping;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.RoundRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.elements.graphical.shapes.lines.BaseLine;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.ViewArea;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.controls.*;
import com.miremex.objectmodel.elements.graphical.markup.*;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.markup.fluid.*;
import com.miremex.objectmodel.elements.graphical.markup.gis.*;
import com.miremex.objectmodel.elements.graphical.markup.material.*;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.*;
import com.miremex.objectmodel.elements.graphical.markup.railroad.*;
import com.miremex.objectmodel.elements.graphical.markup.road.*;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.geometry3d.Vector3DImpl;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.Expression;
import com.miremex.objectmodel.elements.graphical.analysis.IDataUpdatingElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.*;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.*;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.*;
import com.miremex.objectmodel.elements.references.VariableReference;
import com.miremex.objectmodel.elements.util.StringUtilities;

/**
 * Holds the line-separator constant and the string fragments that are written out as XML markup.
 */
public class PresentationGenerator {
    /**
     * Shared by every instance and read only while an instance is being constructed. A value
     * assigned here affects instances created afterwards and leaves existing ones unchanged.
     * Leaving it null selects the platform line separator.
     */
    protected static String nl;

    /**
     * This must stay the first instance field. The TEXT_n initializers below read NL by simple
     * name, and Java rejects such a read before the field's declaration. NL is an instance field,
     * so one generator keeps the same separator for its whole life. When nl is null that is "\r\n"
     * on Windows and "\n" on Linux.
     */
    public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : (nl);
    /**
     * Every field here is a final instance field, so each generator carries its own copy of all
     * fragments, fixed at construction. Equal strings appear under several names, for example NL
     * and "<ValueColumnReference>" at TEXT_96, TEXT_112, TEXT_120 and TEXT_140. They are separate
     * fields, so editing one leaves the others as they are.
     */
    protected final String TEXT_1 = "";
    /**
     * From here through TEXT_531 most runs are a bare NL field followed by an opening and a
     * closing tag that carry no line break or indentation. The NL field is what starts each
     * element on its own line, and a value written between the two tags stays on that same line.
     */
    protected final String TEXT_2 = NL;
    /**
     * Nothing in these fragments escapes the text placed between them. For an id of 42 the pair
     * gives <Id>42</Id>, on the line started by whatever NL field was written before it.
     */
    protected final String TEXT_3 = "<Id>";
    protected final String TEXT_4 = "</Id>";
    protected final String TEXT_5 = NL;
    /**
     * The spaces and tab after the closing tag are part of the constant and are written to the
     * output. Trimming them changes the produced text even though the element content stays the
     * same.
     */
    protected final String TEXT_6 = "<Name>";
    protected final String TEXT_7 = "</Name>";
    protected final String TEXT_8 = NL;
    /**
     * Free text placed between the Description tags is written exactly as given; any escaping has
     * to be done to the value before it is appended.
     */
    protected final String TEXT_9 = "<Description>";
    protected final String TEXT_10 = "</Description>";
    protected final String TEXT_11 = NL;
    /**
     * A flag element: appending a Java boolean between the two tags writes true or false, since
     * StringBuffer.append(boolean) produces those words.
     */
    protected final String TEXT_12 = "<ExcludeFromBuild>";
    protected final String TEXT_13 = "</ExcludeFromBuild>";
    protected final String TEXT_14 = NL;
    protected final String TEXT_15 = "<CustomModifierCode>";
    protected final String TEXT_16 = "</CustomModifierCode>                 	";
    protected final String TEXT_17 = NL;
    protected final String TEXT_18 = "<Offset>";
    protected final String TEXT_19 = "</Offset>";
    protected final String TEXT_20 = NL;
    /**
     * OnForwardSide and Reversed are separate flag pairs, each after its own NL field, so either
     * can be written without the other.
     */
    protected final String TEXT_21 = "<OnForwardSide>";
    protected final String TEXT_22 = "</OnForwardSide>";
    protected final String TEXT_23 = NL;
    protected final String TEXT_24 = "<Reversed>";
    protected final String TEXT_25 = "</Reversed>";
    /**
     * X and Y values go between these three fragments. For x = 10 and y = 20 the result is
     * <ClientAreaTopLeft><X>10</X><Y>20</Y></ClientAreaTopLeft>.
     */
    protected final String TEXT_26 = NL;
    /**
     * LimitedCapacity and Capacity are two independent pairs, each after its own NL field, so
     * either can be written alone. This differs from the chained fragments further down, where one
     * fragment closes a tag and opens the next.
     */
    protected final String TEXT_27 = "<LimitedCapacity>";
    protected final String TEXT_28 = "</LimitedCapacity>";
    protected final String TEXT_29 = NL;
    protected final String TEXT_30 = "<Capacity>";
    protected final String TEXT_31 = "</Capacity>";
    protected final String TEXT_32 = NL;
    /**
     * The same AdditionalClassCode tags appear again as TEXT_444 and TEXT_445; they are separate
     * fields, so each place writes its own copy.
     */
    protected final String TEXT_33 = "<AdditionalClassCode>";
    protected final String TEXT_34 = "</AdditionalClassCode>";
    protected final String TEXT_35 = NL;
    protected final String TEXT_36 = "<ClientAreaTopLeft><X>";
    protected final String TEXT_37 = "</X><Y>";
    protected final String TEXT_38 = "</Y></ClientAreaTopLeft>";
    protected final String TEXT_39 = NL;
    /**
     * Same X/Y pair as above but with no wrapping element, so whatever encloses it has to come
     * from the surrounding output.
     */
    protected final String TEXT_40 = "<X>";
    protected final String TEXT_41 = "</X><Y>";
    protected final String TEXT_42 = "</Y>";
    protected final String TEXT_43 = NL;
    /**
     * Label uses the same one-line layout as ClientAreaTopLeft: a label offset of x = 5 and y = -3
     * gives <Label><X>5</X><Y>-3</Y></Label>.
     */
    protected final String TEXT_44 = "<Label><X>";
    protected final String TEXT_45 = "</X><Y>";
    protected final String TEXT_46 = "</Y></Label>";
    protected final String TEXT_47 = NL;
    protected final String TEXT_48 = "<PublicFlag>";
    protected final String TEXT_49 = "</PublicFlag>";
    protected final String TEXT_50 = NL;
    protected final String TEXT_51 = "<PresentationFlag>";
    protected final String TEXT_52 = "</PresentationFlag>";
    protected final String TEXT_53 = NL;
    protected final String TEXT_54 = "<ShowLabel>";
    protected final String TEXT_55 = "</ShowLabel>";
    protected final String TEXT_56 = NL;
    protected final String TEXT_57 = "<Lock>";
    protected final String TEXT_58 = "</Lock>";
    protected final String TEXT_59 = NL;
    protected final String TEXT_60 = "<DrawMode>";
    protected final String TEXT_61 = "</DrawMode>";
    protected final String TEXT_62 = NL;
    /**
     * Opening tag with a supplied element name and Class attribute: "<", name, " Class=\"", value,
     * "\">". The closing fragments below need the same name again for the markup to be well
     * formed. For name Foo and class Bar this yields <Foo Class="Bar"> ... </Foo>.
     */
    protected final String TEXT_63 = "<";
    protected final String TEXT_64 = " Class=\"";
    protected final String TEXT_65 = "\">";
    protected final String TEXT_66 = NL;
    protected final String TEXT_67 = "</";
    protected final String TEXT_68 = ">";
    protected final String TEXT_69 = NL;
    /**
     * Unlike the open/close pairs above, the element name Value is fixed here. Only the class,
     * which sits inside a double-quoted attribute, and the content are inserted.
     */
    protected final String TEXT_70 = "<Value Class=\"";
    protected final String TEXT_71 = "\">";
    protected final String TEXT_72 = "</Value>";
    protected final String TEXT_73 = NL;
    /**
     * A second open/Class/close group with the same text as TEXT_63 to TEXT_65. Here a Code child
     * sits between the start tag and TEXT_81 and TEXT_82, so the element holds a nested element
     * rather than plain text, and the name written after TEXT_74 has to be repeated after TEXT_81.
     */
    protected final String TEXT_74 = "<";
    protected final String TEXT_75 = " Class=\"";
    protected final String TEXT_76 = "\">";
    protected final String TEXT_77 = NL;
    /**
     * Code is a child of the element opened by TEXT_74 to TEXT_76. TEXT_77 starts it on a new
     * line, and TEXT_80 puts the parent's closing tag on the line after it.
     */
    protected final String TEXT_78 = "<Code>";
    protected final String TEXT_79 = "</Code>";
    protected final String TEXT_80 = NL;
    protected final String TEXT_81 = "</";
    protected final String TEXT_82 = ">";
    protected final String TEXT_83 = NL;
    /**
     * This Unit form carries a Class attribute, while the pair TEXT_219 and TEXT_220 writes a Unit
     * start tag without one, so the two produce different start tags for the same element name.
     */
    protected final String TEXT_84 = "<Unit Class=\"";
    protected final String TEXT_85 = "\">";
    protected final String TEXT_86 = "</Unit>";
    protected final String TEXT_87 = NL;
    /**
     * Block-style element: a line break follows the opening tag, so nested content starts on its
     * own line. Single-line elements such as <Name>...</Name> have no break inside.
     */
    protected final String TEXT_88 = "<TableReference>";
    protected final String TEXT_89 = NL;
    protected final String TEXT_90 = "</TableReference>";
    protected final String TEXT_91 = NL;
    protected final String TEXT_92 = "<ArgumentColumnReference>";
    protected final String TEXT_93 = NL;
    protected final String TEXT_94 = "</ArgumentColumnReference>";
    protected final String TEXT_95 = NL;
    protected final String TEXT_96 = "<ValueColumnReference>";
    protected final String TEXT_97 = NL;
    protected final String TEXT_98 = "</ValueColumnReference>";
    protected final String TEXT_99 = NL;
    protected final String TEXT_100 = "<StartColumnReference>";
    protected final String TEXT_101 = NL;
    protected final String TEXT_102 = "</StartColumnReference>";
    protected final String TEXT_103 = NL;
    protected final String TEXT_104 = "<EndColumnReference>";
    protected final String TEXT_105 = NL;
    protected final String TEXT_106 = "</EndColumnReference>";
    protected final String TEXT_107 = NL;
    protected final String TEXT_108 = "<NumberOfObservationColumnReference>";
    protected final String TEXT_109 = NL;
    protected final String TEXT_110 = "</NumberOfObservationColumnReference>";
    protected final String TEXT_111 = NL;
    protected final String TEXT_112 = "<ValueColumnReference>";
    protected final String TEXT_113 = NL;
    protected final String TEXT_114 = "</ValueColumnReference>";
    protected final String TEXT_115 = NL;
    protected final String TEXT_116 = "<WeightColumnReference>";
    protected final String TEXT_117 = NL;
    protected final String TEXT_118 = "</WeightColumnReference>";
    protected final String TEXT_119 = NL;
    protected final String TEXT_120 = "<ValueColumnReference>";
    protected final String TEXT_121 = NL;
    protected final String TEXT_122 = "</ValueColumnReference>";
    protected final String TEXT_123 = NL;
    protected final String TEXT_124 = "<OptionColumnReference>";
    protected final String TEXT_125 = NL;
    protected final String TEXT_126 = "</OptionColumnReference>";
    protected final String TEXT_127 = NL;
    protected final String TEXT_128 = "<NumberOfObservationColumnReference>";
    protected final String TEXT_129 = NL;
    protected final String TEXT_130 = "</NumberOfObservationColumnReference>";
    protected final String TEXT_131 = NL;
    protected final String TEXT_132 = "<StartColumnReference>";
    protected final String TEXT_133 = NL;
    protected final String TEXT_134 = "</StartColumnReference>";
    protected final String TEXT_135 = NL;
    protected final String TEXT_136 = "<EndColumnReference>";
    protected final String TEXT_137 = NL;
    protected final String TEXT_138 = "</EndColumnReference>";
    protected final String TEXT_139 = NL;
    protected final String TEXT_140 = "<ValueColumnReference>";
    protected final String TEXT_141 = NL;
    protected final String TEXT_142 = "</ValueColumnReference>";
    protected final String TEXT_143 = NL;
    /**
     * A third named element with a Class attribute. Type and ColumnReference children come before
     * its close at TEXT_155 and TEXT_156, so the same element name has to be written after
     * TEXT_144 and after TEXT_155.
     */
    protected final String TEXT_144 = "<";
    protected final String TEXT_145 = " Class=\"";
    protected final String TEXT_146 = "\">";
    protected final String TEXT_147 = NL;
    protected final String TEXT_148 = "<Type>";
    protected final String TEXT_149 = "</Type>";
    protected final String TEXT_150 = NL;
    protected final String TEXT_151 = "<ColumnReference>";
    protected final String TEXT_152 = NL;
    protected final String TEXT_153 = "</ColumnReference>";
    protected final String TEXT_154 = NL;
    protected final String TEXT_155 = "</";
    protected final String TEXT_156 = ">";
    protected final String TEXT_157 = NL;
    protected final String TEXT_158 = "<";
    protected final String TEXT_159 = " Class=\"";
    protected final String TEXT_160 = "\">";
    /**
     * A lone semicolon written between the start tag's closing quote-and-bracket and the NL in
     * TEXT_162, so it becomes literal text content of the element, placed right after the ">".
     */
    protected final String TEXT_161 = ";";
    protected final String TEXT_162 = NL;
    protected final String TEXT_163 = "</";
    protected final String TEXT_164 = ">";
    protected final String TEXT_165 = NL;
    /**
     * Opening tag with a supplied name and no attributes; TEXT_176 and TEXT_177 close it and must
     * receive the same name for the elements to match.
     */
    protected final String TEXT_166 = "<";
    protected final String TEXT_167 = ">";
    protected final String TEXT_168 = NL;
    protected final String TEXT_169 = "<ColumnReference>";
    protected final String TEXT_170 = NL;
    protected final String TEXT_171 = "</ColumnReference>";
    protected final String TEXT_172 = NL;
    /**
     * Operator sits beside a ColumnReference inside the element opened by TEXT_166, each on its
     * own line through the NL fields around them.
     */
    protected final String TEXT_173 = "<Operator>";
    protected final String TEXT_174 = "</Operator>";
    protected final String TEXT_175 = NL;
    protected final String TEXT_176 = "</";
    protected final String TEXT_177 = ">";
    protected final String TEXT_178 = NL;
    protected final String TEXT_179 = "<";
    protected final String TEXT_180 = " Class=\"";
    protected final String TEXT_181 = "\">";
    protected final String TEXT_182 = NL;
    protected final String TEXT_183 = "</";
    protected final String TEXT_184 = ">";
    protected final String TEXT_185 = NL;
    protected final String TEXT_186 = "<";
    protected final String TEXT_187 = " Class=\"";
    protected final String TEXT_188 = "\">";
    protected final String TEXT_189 = NL;
    protected final String TEXT_190 = "<ColumnReference>";
    protected final String TEXT_191 = NL;
    protected final String TEXT_192 = "</ColumnReference>";
    protected final String TEXT_193 = NL;
    protected final String TEXT_194 = "</";
    protected final String TEXT_195 = ">";
    protected final String TEXT_196 = NL;
    protected final String TEXT_197 = "<";
    protected final String TEXT_198 = " Class=\"";
    protected final String TEXT_199 = "\">";
    protected final String TEXT_200 = ";";
    protected final String TEXT_201 = NL;
    protected final String TEXT_202 = "</";
    protected final String TEXT_203 = ">";
    protected final String TEXT_204 = NL;
    protected final String TEXT_205 = "<";
    protected final String TEXT_206 = " Class=\"";
    protected final String TEXT_207 = "\">";
    protected final String TEXT_208 = NL;
    protected final String TEXT_209 = "<IsAgentEntity>";
    /**
     * The space after the closing tag is part of the constant and is written to the output.
     */
    protected final String TEXT_210 = "</IsAgentEntity>";
    protected final String TEXT_211 = NL;
    /**
     * EntityEmbeddedObject is block-style: TEXT_213 breaks the line after the start tag, so the
     * embedded object's content starts on its own line before TEXT_214 closes it.
     */
    protected final String TEXT_212 = "<EntityEmbeddedObject>";
    protected final String TEXT_213 = NL;
    /**
     * The leading tabs are literal indentation: one tab for children of <Array>, two for children
     * of <CustomExpression>. They do not follow nesting depth at run time.
     */
    protected final String TEXT_214 = "</EntityEmbeddedObject>";
    protected final String TEXT_215 = NL;
    protected final String TEXT_216 = "</";
    protected final String TEXT_217 = ">";
    protected final String TEXT_218 = NL;
    protected final String TEXT_219 = "<Unit>";
    /**
     * The closing fragment ends with a space, and that space is written after </Unit> in the
     * output.
     */
    protected final String TEXT_220 = "</Unit> ";
    protected final String TEXT_221 = NL;
    protected final String TEXT_222 = "<Array>";
    protected final String TEXT_223 = NL;
    protected final String TEXT_224 = "	<Dimension>";
    protected final String TEXT_225 = NL;
    protected final String TEXT_226 = "	</Dimension>";
    protected final String TEXT_227 = NL;
    protected final String TEXT_228 = "	<CustomExpression>";
    protected final String TEXT_229 = NL;
    protected final String TEXT_230 = "		<Coordinate>";
    /**
     * Same one-tab Dimension fragments as inside <Array>, kept as separate fields.
     */
    protected final String TEXT_231 = NL;
    protected final String TEXT_232 = "		</Coordinate>";
    protected final String TEXT_233 = NL;
    /**
     * Expression opens with two tabs but its close has no indentation, so the expression text and
     * the closing tag stay on the Expression line.
     */
    protected final String TEXT_234 = "		<Expression>";
    protected final String TEXT_235 = "</Expression>";
    protected final String TEXT_236 = NL;
    protected final String TEXT_237 = "	</CustomExpression>";
    protected final String TEXT_238 = NL;
    protected final String TEXT_239 = "</Array>";
    protected final String TEXT_240 = NL;
    protected final String TEXT_241 = "	<Dimension>";
    protected final String TEXT_242 = NL;
    protected final String TEXT_243 = "	</Dimension>";
    protected final String TEXT_244 = NL;
    /**
     * Shadow is block-style, with TEXT_246 breaking the line after the start tag, so its content
     * is written on the lines between TEXT_246 and TEXT_247.
     */
    protected final String TEXT_245 = "<Shadow>";
    protected final String TEXT_246 = NL;
    protected final String TEXT_247 = "</Shadow>";
    protected final String TEXT_248 = NL;
    /**
     * Two-dimensional point; the fragments below add a Z element for three coordinates.
     */
    protected final String TEXT_249 = "<Points>";
    protected final String TEXT_250 = NL;
    protected final String TEXT_251 = "<Point><X>";
    protected final String TEXT_252 = "</X><Y>";
    protected final String TEXT_253 = "</Y></Point>";
    protected final String TEXT_254 = NL;
    /**
     * These fragments carry their own line break and five tabs before the tag, so no separate NL
     * field precedes them. They still follow nl, since NL is concatenated in at construction.
     */
    protected final String TEXT_255 = "</Points>";
    protected final String TEXT_256 = NL;
    protected final String TEXT_257 = "<Points>";
    protected final String TEXT_258 = NL;
    protected final String TEXT_259 = "<Point><X>";
    protected final String TEXT_260 = "</X><Y>";
    protected final String TEXT_261 = "</Y><Z>";
    protected final String TEXT_262 = "</Z></Point>";
    protected final String TEXT_263 = NL;
    protected final String TEXT_264 = "</Points>";
    protected final String TEXT_265 = NL + "					<AutoUpdate>";
    protected final String TEXT_266 = "</AutoUpdate>";
    protected final String TEXT_267 = NL + "					<Logging>";
    protected final String TEXT_268 = "</Logging>";
    protected final String TEXT_269 = NL;
    /**
     * Output is a block holding Type, UnitType, UnitOfValue, ComputationMoment and
     * ComputationDate, each after its own NL field, and TEXT_288 closes it.
     */
    protected final String TEXT_270 = "<Output>";
    protected final String TEXT_271 = NL;
    protected final String TEXT_272 = "<Type>";
    protected final String TEXT_273 = "</Type>";
    protected final String TEXT_274 = NL;
    protected final String TEXT_275 = "<UnitType>";
    protected final String TEXT_276 = "</UnitType>";
    protected final String TEXT_277 = NL;
    /**
     * Same attribute layout as Value and Unit: the class text goes inside the double quotes
     * between TEXT_278 and TEXT_279, and the element content between TEXT_279 and TEXT_280.
     */
    protected final String TEXT_278 = "<UnitOfValue Class=\"";
    protected final String TEXT_279 = "\">";
    protected final String TEXT_280 = "</UnitOfValue>";
    protected final String TEXT_281 = NL;
    protected final String TEXT_282 = "<ComputationMoment>";
    protected final String TEXT_283 = "</ComputationMoment>";
    protected final String TEXT_284 = NL;
    protected final String TEXT_285 = "<ComputationDate>";
    protected final String TEXT_286 = "</ComputationDate>";
    protected final String TEXT_287 = NL;
    protected final String TEXT_288 = "</Output>";
    protected final String TEXT_289 = NL;
    protected final String TEXT_290 = "<OccurrenceAtTime>";
    protected final String TEXT_291 = "</OccurrenceAtTime>";
    protected final String TEXT_292 = NL;
    protected final String TEXT_293 = "<OccurrenceDate>";
    protected final String TEXT_294 = "</OccurrenceDate>";
    protected final String TEXT_295 = NL;
    /**
     * The route provider settings from RouteProviderType through CustomRouteProviderCode are each
     * an independent pair after their own NL field, so any of them can be written without the
     * others.
     */
    protected final String TEXT_296 = "<RouteProviderType>";
    protected final String TEXT_297 = "</RouteProviderType>";
    protected final String TEXT_298 = NL;
    protected final String TEXT_299 = "<RouteNotFound>";
    protected final String TEXT_300 = "</RouteNotFound>";
    protected final String TEXT_301 = NL;
    protected final String TEXT_302 = "<OnlineRouteProvider>";
    protected final String TEXT_303 = "</OnlineRouteProvider>";
    protected final String TEXT_304 = NL;
    protected final String TEXT_305 = "<TransportType>";
    protected final String TEXT_306 = "</TransportType>";
    protected final String TEXT_307 = NL;
    protected final String TEXT_308 = "<RoutingMethod>";
    protected final String TEXT_309 = "</RoutingMethod>";
    protected final String TEXT_310 = NL;
    protected final String TEXT_311 = "<PathfindingAlgorithm>";
    protected final String TEXT_312 = "</PathfindingAlgorithm>";
    protected final String TEXT_313 = NL;
    protected final String TEXT_314 = "<CustomRouteProvider>";
    protected final String TEXT_315 = "</CustomRouteProvider>";
    protected final String TEXT_316 = NL;
    /**
     * One multi-line element built from these fragments. The element name goes after TEXT_327 and
     * again after TEXT_333, with the Id, Name, Type, Expression and Condition values in between.
     * For name P and id 5 the output starts with NL, five tabs and "<P>", then NL, six tabs and
     * "<Id>5</Id>".
     */
    protected final String TEXT_317 = "<CustomRouteProviderCode>";
    protected final String TEXT_318 = "</CustomRouteProviderCode>";
    protected final String TEXT_319 = NL;
    /**
     * The two resource reference elements are block-style: a line break follows each start tag, so
     * the reference content is written on its own lines before the close.
     */
    protected final String TEXT_320 = "<RouteSourceResourceReference>";
    protected final String TEXT_321 = NL;
    protected final String TEXT_322 = "</RouteSourceResourceReference>";
    protected final String TEXT_323 = NL;
    protected final String TEXT_324 = "<RouteGraphResourceReference>";
    protected final String TEXT_325 = NL;
    protected final String TEXT_326 = "</RouteGraphResourceReference>";
    protected final String TEXT_327 = NL + "					<";
    protected final String TEXT_328 = ">" + NL + "						<Id>";
    protected final String TEXT_329 = "</Id>" + NL + "						<Name>";
    protected final String TEXT_330 = "</Name>" + NL + "						<Type>";
    protected final String TEXT_331 = "</Type>" + NL + "						<Expression>";
    protected final String TEXT_332 = "</Expression>" + NL + "						<Condition>";
    protected final String TEXT_333 = "</Condition>" + NL + "					</";
    protected final String TEXT_334 = ">";
    protected final String TEXT_335 = NL;
    protected final String TEXT_336 = "<ItemName>";
    /**
     * Key contents are framed by two line breaks, one after the opening tag and one before the
     * closing tag.
     */
    protected final String TEXT_337 = "</ItemName>";
    protected final String TEXT_338 = NL;
    protected final String TEXT_339 = "<ClassName>";
    protected final String TEXT_340 = "</ClassName>";
    protected final String TEXT_341 = NL;
    protected final String TEXT_342 = "<PackageName>";
    protected final String TEXT_343 = "</PackageName>";
    protected final String TEXT_344 = NL;
    /**
     * Item is block-style and holds a Key and a Value, each block-style as well; the Key has line
     * breaks both after its start tag and before its close.
     */
    protected final String TEXT_345 = "<Item>";
    protected final String TEXT_346 = NL;
    protected final String TEXT_347 = "<Key>";
    protected final String TEXT_348 = NL;
    protected final String TEXT_349 = NL;
    protected final String TEXT_350 = "</Key>";
    protected final String TEXT_351 = NL;
    protected final String TEXT_352 = "<Value>";
    protected final String TEXT_353 = NL;
    /**
     * Full form for an element with content: "<", name, ">", content, "</", name, ">". The
     * fragments below give the empty-element form "<" name "/>", which has nothing inside.
     */
    protected final String TEXT_354 = "</Value>";
    protected final String TEXT_355 = NL;
    protected final String TEXT_356 = "</Item>";
    protected final String TEXT_357 = NL;
    protected final String TEXT_358 = "<DatabaseCode>";
    protected final String TEXT_359 = "</DatabaseCode>";
    protected final String TEXT_360 = NL;
    protected final String TEXT_361 = "<TableName>";
    protected final String TEXT_362 = "</TableName>";
    protected final String TEXT_363 = NL;
    protected final String TEXT_364 = "<";
    /**
     * The Contained attribute value is fixed in each fragment, so true and false use two distinct
     * constants rather than an inserted value.
     */
    protected final String TEXT_365 = ">";
    protected final String TEXT_366 = "</";
    protected final String TEXT_367 = ">";
    protected final String TEXT_368 = NL;
    protected final String TEXT_369 = "<";
    protected final String TEXT_370 = "/>";
    protected final String TEXT_371 = NL;
    protected final String TEXT_372 = "<";
    protected final String TEXT_373 = ">";
    protected final String TEXT_374 = NL;
    protected final String TEXT_375 = "<Element Contained=\"true\">";
    protected final String TEXT_376 = "</Element>";
    protected final String TEXT_377 = NL;
    protected final String TEXT_378 = "<Element Contained=\"false\">";
    protected final String TEXT_379 = "</Element>";
    protected final String TEXT_380 = NL;
    protected final String TEXT_381 = "</";
    protected final String TEXT_382 = ">";
    protected final String TEXT_383 = NL;
    protected final String TEXT_384 = "<PresentationId>";
    protected final String TEXT_385 = "</PresentationId>";
    protected final String TEXT_386 = NL;
    /**
     * ActiveObjectClass is block-style: TEXT_388 breaks the line after the start tag, so the class
     * reference is written on the lines before TEXT_389.
     */
    protected final String TEXT_387 = "<ActiveObjectClass>";
    protected final String TEXT_388 = NL;
    protected final String TEXT_389 = "</ActiveObjectClass>";
    protected final String TEXT_390 = NL;
    /**
     * GenericParameterSubstitute nests a GenericParameterSubstituteReference, and the closes come
     * in reverse order of the opens: TEXT_395 for the reference, then TEXT_397 for the outer
     * element.
     */
    protected final String TEXT_391 = "<GenericParameterSubstitute>";
    protected final String TEXT_392 = NL;
    protected final String TEXT_393 = "<GenericParameterSubstituteReference>";
    protected final String TEXT_394 = NL;
    protected final String TEXT_395 = "</GenericParameterSubstituteReference>";
    protected final String TEXT_396 = NL;
    protected final String TEXT_397 = "</GenericParameterSubstitute>";
    protected final String TEXT_398 = NL;
    /**
     * Parameters nests Parameter, which holds a Name and a Properties list of Property elements
     * with Key and Value. The closes from TEXT_416 to TEXT_422 come in the reverse order of the
     * opens, so each level has to be closed before the one around it.
     */
    protected final String TEXT_399 = "<Parameters>";
    protected final String TEXT_400 = NL;
    protected final String TEXT_401 = "<Parameter>";
    protected final String TEXT_402 = NL;
    protected final String TEXT_403 = "<Name>";
    protected final String TEXT_404 = "</Name>";
    protected final String TEXT_405 = NL;
    protected final String TEXT_406 = "<Properties>";
    protected final String TEXT_407 = NL;
    protected final String TEXT_408 = "<Property>";
    protected final String TEXT_409 = NL;
    protected final String TEXT_410 = "<Key>";
    protected final String TEXT_411 = "</Key>";
    protected final String TEXT_412 = NL;
    protected final String TEXT_413 = "<Value>";
    protected final String TEXT_414 = "</Value>";
    protected final String TEXT_415 = NL;
    protected final String TEXT_416 = "</Property>";
    protected final String TEXT_417 = NL;
    protected final String TEXT_418 = "</Properties>";
    protected final String TEXT_419 = NL;
    protected final String TEXT_420 = "</Parameter>";
    protected final String TEXT_421 = NL;
    protected final String TEXT_422 = "</Parameters>";
    protected final String TEXT_423 = NL;
    protected final String TEXT_424 = "<ReplicationFlag>";
    protected final String TEXT_425 = "</ReplicationFlag>";
    protected final String TEXT_426 = NL;
    protected final String TEXT_427 = "<EnvironmentCode>";
    protected final String TEXT_428 = "</EnvironmentCode>";
    protected final String TEXT_429 = NL;
    protected final String TEXT_430 = "<CollectionType>";

  /*
  * XML text constants used when writing presentation elements.
  */
  protected final String TEXT_431 = "</CollectionType>";
  /**
   * Text written between an opening and a closing tag from this class ends up as element content.
   * Characters such as a left angle bracket or an ampersand must be escaped before writing, or the
   * document will not parse. This matters most for the code-valued elements, whose values are
   * expression text.
   */
  protected final String TEXT_432 = NL;
  /**
   * A complete element with its value fixed to true and a trailing tab. No value is inserted into
   * it, so InEnvironment is either written as true or not at all.
   */
  protected final String TEXT_433 = "<InEnvironment>true</InEnvironment>	";
  protected final String TEXT_434 = NL;
  protected final String TEXT_435 = "<InitialLocationType>";
  protected final String TEXT_436 = "</InitialLocationType>";
  protected final String TEXT_437 = NL;
  protected final String TEXT_438 = "<NodeCode>";
  protected final String TEXT_439 = "</NodeCode>";
  protected final String TEXT_440 = NL;
  protected final String TEXT_441 = "<RouteProviderCode>";
  protected final String TEXT_442 = "</RouteProviderCode>";
  protected final String TEXT_443 = NL;
  protected final String TEXT_444 = "<AdditionalClassCode>";
  protected final String TEXT_445 = "</AdditionalClassCode>";
  protected final String TEXT_446 = NL;
  protected final String TEXT_447 = "<InitializationType>";
  protected final String TEXT_448 = "</InitializationType>";
  protected final String TEXT_449 = NL;
  /**
   * InitializationDatabaseTableQuery is block-style, with the query content between the line break
   * of TEXT_451 and the close in TEXT_452.
   */
  protected final String TEXT_450 = "<InitializationDatabaseTableQuery>";
  protected final String TEXT_451 = NL;
  protected final String TEXT_452 = "</InitializationDatabaseTableQuery>";
  protected final String TEXT_453 = NL;
  protected final String TEXT_454 = "<InitializationDatabaseType>";
  protected final String TEXT_455 = "</InitializationDatabaseType>";
  protected final String TEXT_456 = NL;
  protected final String TEXT_457 = "<QuantityColumn>";
  protected final String TEXT_458 = NL;
  protected final String TEXT_459 = "</QuantityColumn>";
  protected final String TEXT_460 = NL;
  protected final String TEXT_461 = "<ParameterToDatabaseColumnMapping>";
  /**
   * A single tab written between the ParameterToDatabaseColumnMapping start tag and the NL in
   * TEXT_463; it only adds whitespace, so whatever is written around it decides the layout.
   */
  protected final String TEXT_462 = "	";
  protected final String TEXT_463 = NL;
  protected final String TEXT_464 = "</ParameterToDatabaseColumnMapping>";
  protected final String TEXT_465 = NL;
  protected final String TEXT_466 = "<Logging>";
  protected final String TEXT_467 = "</Logging>";
  protected final String TEXT_468 = NL;
  protected final String TEXT_469 = "<DatabaseType>";
  protected final String TEXT_470 = "</DatabaseType>";
  protected final String TEXT_471 = NL;
  protected final String TEXT_472 = "<ConnectionURL>";
  protected final String TEXT_473 = "</ConnectionURL>";
  protected final String TEXT_474 = NL;
  protected final String TEXT_475 = "<ConnectOnStartup>";
  protected final String TEXT_476 = "</ConnectOnStartup>";
  protected final String TEXT_477 = NL;
  protected final String TEXT_478 = "<DatabaseName>";
  protected final String TEXT_479 = "</DatabaseName>";
  protected final String TEXT_480 = NL;
  protected final String TEXT_481 = "<ResourceReference>";
  protected final String TEXT_482 = NL;
  protected final String TEXT_483 = "</ResourceReference>";
  protected final String TEXT_484 = NL;
  protected final String TEXT_485 = "<Host>";
  protected final String TEXT_486 = "</Host>";
  protected final String TEXT_487 = NL;
  protected final String TEXT_488 = "<JdbcDriverClassName>";
  protected final String TEXT_489 = "</JdbcDriverClassName>";
  protected final String TEXT_490 = NL;
  protected final String TEXT_491 = "<Login>";
  protected final String TEXT_492 = "</Login>";
  protected final String TEXT_493 = NL;
  protected final String TEXT_494 = "<Password>";
  protected final String TEXT_495 = "</Password>";
  /**
   * Five tabs with no line break; written after the Password close they stay at the end of that
   * line as trailing whitespace.
   */
  protected final String TEXT_496 = "					";
  protected final String TEXT_497 = NL;
  protected final String TEXT_498 = "<TestDate>";
  protected final String TEXT_499 = "</TestDate>";
  protected final String TEXT_500 = NL;
  protected final String TEXT_501 = "<TestStatus>";
  protected final String TEXT_502 = "</TestStatus>";
  protected final String TEXT_503 = NL;
  /**
   * HideConditions carries its operator as an attribute: the operator text goes between TEXT_504
   * and TEXT_505 inside double quotes, and the HideCondition children come before TEXT_507.
   */
  protected final String TEXT_504 = "<HideConditions Operator=\"";
  protected final String TEXT_505 = "\">";
  protected final String TEXT_506 = NL;
  protected final String TEXT_507 = "</HideConditions>";
  protected final String TEXT_508 = NL;
  /**
   * Each HideCondition holds a ParameterId and an Operation, each after its own NL field, and
   * TEXT_517 closes it.
   */
  protected final String TEXT_509 = "<HideCondition>";
  protected final String TEXT_510 = NL;
  protected final String TEXT_511 = "<ParameterId>";
  protected final String TEXT_512 = "</ParameterId>";
  protected final String TEXT_513 = NL;
  protected final String TEXT_514 = "<Operation>";
  protected final String TEXT_515 = "</Operation>";
  protected final String TEXT_516 = NL;
  protected final String TEXT_517 = "</HideCondition>";
  /**
   * FreezeXAxis and the two axis expressions below each start with their own NL and five tabs, so
   * no bare NL field is needed before them.
   */
  protected final String TEXT_518 = NL + "					<FreezeXAxis>";
  protected final String TEXT_519 = "</FreezeXAxis>";
  protected final String TEXT_520 = NL + "					<HorizontalAxisExpression>";
  protected final String TEXT_521 = "</HorizontalAxisExpression>";
  protected final String TEXT_522 = NL + "					<VerticalAxisExpression>";
  protected final String TEXT_523 = "</VerticalAxisExpression>";
  protected final String TEXT_524 = NL;
  protected final String TEXT_525 = "<";
  protected final String TEXT_526 = ">";
  protected final String TEXT_527 = "</";
  protected final String TEXT_528 = ">";
  protected final String TEXT_529 = NL;
  protected final String TEXT_530 = "<";
  protected final String TEXT_531 = "/>";
  /**
   * writeShapeCommon and the other shape helpers pass each NL field here as the line-break
   * argument of the six-argument append and appendCode, which write the depth's indentation from
   * StringUtilities.getTabIndent between the break and the tag. Each NL field belongs to the tag
   * after it: TEXT_532 with XCode, TEXT_535 with YCode, TEXT_538 with VisibleCode, and so on.
   */
  protected final String TEXT_532 = NL;
  /**
   * XCode is written only when the shape's X code has content, since appendCode skips null and
   * empty codes; a shape placed at a fixed position has no XCode element at all.
   */
  protected final String TEXT_533 = "<XCode>";
  protected final String TEXT_534 = "</XCode>";
  protected final String TEXT_535 = NL;
  protected final String TEXT_536 = "<YCode>";
  protected final String TEXT_537 = "</YCode>";
  protected final String TEXT_538 = NL;
  protected final String TEXT_539 = "<VisibleCode>";
  protected final String TEXT_540 = "</VisibleCode>";
  protected final String TEXT_541 = NL;
  protected final String TEXT_542 = "<OnClickCode>";
  protected final String TEXT_543 = "</OnClickCode>";
  /**
   * writeShapeCommon writes EmbeddedIcon with the literal value true and only when isEmbeddedIcon
   * holds, so a shape without the icon has no EmbeddedIcon element rather than one that reads
   * false.
   */
  protected final String TEXT_544 = NL;
  protected final String TEXT_545 = "<EmbeddedIcon>";
  protected final String TEXT_546 = "</EmbeddedIcon>";
  /**
   * Reached only for IShape3D shapes: Z is always written for them through writer.format, ZCode
   * when it has content, and ZHeight from TEXT_553 to TEXT_555 only when the shape is also
   * IShape3DHeight.
   */
  protected final String TEXT_547 = NL;
  protected final String TEXT_548 = "<Z>";
  protected final String TEXT_549 = "</Z>";
  protected final String TEXT_550 = NL;
  protected final String TEXT_551 = "<ZCode>";
  protected final String TEXT_552 = "</ZCode>";
  protected final String TEXT_553 = NL;
  protected final String TEXT_554 = "<ZHeight>";
  protected final String TEXT_555 = "</ZHeight>";
  /**
   * writeScaleCodes pairs TEXT_556 with ScaleXCode, TEXT_559 with ScaleYCode, TEXT_562 with
   * ScaleZCode and TEXT_565 with ZHeightCode; each element is left out when its code is empty.
   */
  protected final String TEXT_556 = NL;
  protected final String TEXT_557 = "<ScaleXCode>";
  protected final String TEXT_558 = "</ScaleXCode>";
  protected final String TEXT_559 = NL;
  protected final String TEXT_560 = "<ScaleYCode>";
  protected final String TEXT_561 = "</ScaleYCode>";
  protected final String TEXT_562 = NL;
  protected final String TEXT_563 = "<ScaleZCode>";
  protected final String TEXT_564 = "</ScaleZCode>";
  protected final String TEXT_565 = NL;
  protected final String TEXT_566 = "<ZHeightCode>";
  protected final String TEXT_567 = "</ZHeightCode>";
  /**
   * writeLineStyle begins here. LineWidth is always written from writer.format, then LineWidthCode
   * when set, the LineColor element from the writer, LineColorCode when set, LineMaterial and
   * LineStyle, in the order of these fields.
   */
  protected final String TEXT_568 = NL;
  protected final String TEXT_569 = "<LineWidth>";
  protected final String TEXT_570 = "</LineWidth>";
  protected final String TEXT_571 = NL;
  protected final String TEXT_572 = "<LineWidthCode>";
  protected final String TEXT_573 = "</LineWidthCode>";
  protected final String TEXT_574 = NL;
  protected final String TEXT_575 = "<LineColorCode>";
  protected final String TEXT_576 = "</LineColorCode>";
  protected final String TEXT_577 = NL;
  /**
   * writeLineStyle writes LineMaterial with no null check, while LineStyle at TEXT_581 is written
   * only when getLineStyle is not null.
   */
  protected final String TEXT_578 = "<LineMaterial>";
  protected final String TEXT_579 = "</LineMaterial>";
  protected final String TEXT_580 = NL;
  protected final String TEXT_581 = "<LineStyle>";
  protected final String TEXT_582 = "</LineStyle>";
  protected final String TEXT_583 = NL;
  protected final String TEXT_584 = "<LineStyleCode>";
  protected final String TEXT_585 = "</LineStyleCode>";
  protected final String TEXT_586 = NL;
  /**
   * writeArrowStyle passes the arrow sizes and styles to append as they are, so each appears as
   * StringBuffer.append renders the value, without writer.format.
   */
  protected final String TEXT_587 = "<BeginArrowSize>";
  protected final String TEXT_588 = "</BeginArrowSize>";
  protected final String TEXT_589 = NL;
  protected final String TEXT_590 = "<BeginArrowStyle>";
  protected final String TEXT_591 = "</BeginArrowStyle>";
  protected final String TEXT_592 = NL;
  protected final String TEXT_593 = "<EndArrowSize>";
  protected final String TEXT_594 = "</EndArrowSize>";
  protected final String TEXT_595 = NL;
  protected final String TEXT_596 = "<EndArrowStyle>";
  protected final String TEXT_597 = "</EndArrowStyle>";
  protected final String TEXT_598 = NL;
  protected final String TEXT_599 = "<RotationCode>";
  protected final String TEXT_600 = "</RotationCode>";
  protected final String TEXT_601 = NL;
  /**
   * writePolylineBody writes DxCode, DyCode and DzCode after the arrow style and before the fill,
   * each only when its code has content.
   */
  protected final String TEXT_602 = "<DxCode>";
  protected final String TEXT_603 = "</DxCode>";
  protected final String TEXT_604 = NL;
  protected final String TEXT_605 = "<DyCode>";
  protected final String TEXT_606 = "</DyCode>";
  protected final String TEXT_607 = NL;
  protected final String TEXT_608 = "<DzCode>";
  protected final String TEXT_609 = "</DzCode>";
  protected final String TEXT_610 = NL;
  /**
   * writeFill writes FillColorCode only when set, while FillMaterial at TEXT_614 is written every
   * time, after the FillColor element from the writer.
   */
  protected final String TEXT_611 = "<FillColorCode>";
  protected final String TEXT_612 = "</FillColorCode>";
  protected final String TEXT_613 = NL;
  protected final String TEXT_614 = "<FillMaterial>";
  protected final String TEXT_615 = "</FillMaterial>";
  protected final String TEXT_616 = NL;
  protected final String TEXT_617 = "<PointsCode>";
  protected final String TEXT_618 = "</PointsCode>";
  protected final String TEXT_619 = NL;
  /**
   * writePolylineBody opens Points with TEXT_619, the depth's indentation and this tag, writes
   * TEXT_621, the same indentation and TEXT_622 for each point, and closes with TEXT_624, the
   * indentation and TEXT_625, so the Points open and close line up.
   */
  protected final String TEXT_620 = "<Points>";
  protected final String TEXT_621 = NL;
  /**
   * The three spaces are written after the depth's indentation, so each Point sits three spaces to
   * the right of the Points tag. A 2D point (1, 2) gives <Point><X>1</X><Y>2</Y></Point>, with the
   * numbers as writer.format renders them; an OMPoint3D adds a Z element after Y.
   */
  protected final String TEXT_622 = "   <Point>";
  protected final String TEXT_623 = "</Point>";
  protected final String TEXT_624 = NL;
  protected final String TEXT_625 = "</Points>";
  protected final String TEXT_626 = NL;
  /**
   * Closed is written for every polyline and curve, after Points, as the boolean's text.
   */
  protected final String TEXT_627 = "<Closed>";
  protected final String TEXT_628 = "</Closed>";
  protected final String TEXT_629 = NL;
  /**
   * Several constants in this class hold the same text as others, for example the Z, LineColorCode
   * and LineMaterial tags. They are separate fields, so editing one changes only the output of the
   * place that uses it.
   */
  protected final String TEXT_630 = "<Z>";
  /**
   * writeMarkupZ closes Z here. Every markup writer that calls writeMarkupCommon or writeMarkupZ
   * gets a Z element at the depth it passes, with the value from writer.format.
   */
  protected final String TEXT_631 = "</Z>";
  protected final String TEXT_632 = NL;
  /**
   * writeMarkupCommon opens EmbeddedObject only when the markup is an ILibraryControlledElement
   * whose controller is an EmbeddedObject; the object is written one level deeper, at tabcount +
   * 1, and TEXT_634 and TEXT_635 close it at tabcount.
   */
  protected final String TEXT_633 = "<EmbeddedObject>";
  protected final String TEXT_634 = NL;
  protected final String TEXT_635 = "</EmbeddedObject>";
  protected final String TEXT_636 = NL;
  /**
   * writeFluidMarkup writes LineMaterial with these fragments for storage tanks, pipes and bulk
   * belts. TEXT_639 to TEXT_641 serve both writeFluidMarkup and writeLevelLine for LineColorCode.
   */
  protected final String TEXT_637 = "<LineMaterial>";
  protected final String TEXT_638 = "</LineMaterial>";
  protected final String TEXT_639 = NL;
  protected final String TEXT_640 = "<LineColorCode>";
  protected final String TEXT_641 = "</LineColorCode>";
  protected final String TEXT_642 = NL;
  /**
   * writeMaterialOffset writes Offset from writer.format for lifts, controlled conveyor nodes,
   * custom stations and conveyor point nodes.
   */
  protected final String TEXT_643 = "<Offset>";
  protected final String TEXT_644 = "</Offset>";
  protected final String TEXT_645 = NL;
  /**
   * writeWallCommon uses TEXT_645 to TEXT_665: LineColorCode when set, then LineWidth,
   * LineWidthCode when set, LineMaterial, FillingType and ZHeight every time, and Rotation only
   * for AbstractShapedWall walls.
   */
  protected final String TEXT_646 = "<LineColorCode>";
  protected final String TEXT_647 = "</LineColorCode>";
  protected final String TEXT_648 = NL;
  protected final String TEXT_649 = "<LineWidth>";
  protected final String TEXT_650 = "</LineWidth>";
  protected final String TEXT_651 = NL;
  protected final String TEXT_652 = "<LineWidthCode>";
  protected final String TEXT_653 = "</LineWidthCode>";
  protected final String TEXT_654 = NL;
  protected final String TEXT_655 = "<LineMaterial>";
  protected final String TEXT_656 = "</LineMaterial>";
  protected final String TEXT_657 = NL;
  protected final String TEXT_658 = "<FillingType>";
  protected final String TEXT_659 = "</FillingType>";
  protected final String TEXT_660 = NL;
  protected final String TEXT_661 = "<ZHeight>";
  protected final String TEXT_662 = "</ZHeight>";
  protected final String TEXT_663 = NL;
  protected final String TEXT_664 = "<Rotation>";
  protected final String TEXT_665 = "</Rotation>";
  protected final String TEXT_666 = NL;
  /**
   * writeAreaMarkup starts here for rectangle and polygon nodes: line and fill colour codes when
   * set, then line width, materials, style, attractors layout, the nested attractors section and
   * the slope.
   */
  protected final String TEXT_667 = "<LineColorCode>";
  protected final String TEXT_668 = "</LineColorCode>";
  protected final String TEXT_669 = NL;
  protected final String TEXT_670 = "<FillColorCode>";
  protected final String TEXT_671 = "</FillColorCode>";
  protected final String TEXT_672 = NL;
  protected final String TEXT_673 = "<LineWidth>";
  protected final String TEXT_674 = "</LineWidth>";
  protected final String TEXT_675 = NL;
  protected final String TEXT_676 = "<LineWidthCode>";
  protected final String TEXT_677 = "</LineWidthCode>";
  protected final String TEXT_678 = NL;
  protected final String TEXT_679 = "<LineMaterial>";
  protected final String TEXT_680 = "</LineMaterial>";
  protected final String TEXT_681 = NL;
  protected final String TEXT_682 = "<FillMaterial>";
  protected final String TEXT_683 = "</FillMaterial>";
  protected final String TEXT_684 = NL;
  protected final String TEXT_685 = "<LineStyle>";
  protected final String TEXT_686 = "</LineStyle>";
  protected final String TEXT_687 = NL;
  protected final String TEXT_688 = "<LineStyleCode>";
  protected final String TEXT_689 = "</LineStyleCode>";
  protected final String TEXT_690 = NL;
  protected final String TEXT_691 = "<AttractorsLayout>";
  protected final String TEXT_692 = "</AttractorsLayout>";
  /**
   * Bare line break written before the nested Presentation section that generateForCollection
   * returns for the area's attractors. That section brings its own fixed indentation, independent
   * of the tabcount passed to writeAreaMarkup.
   */
  protected final String TEXT_693 = NL;
  /**
   * Line break for Sloped, which follows the attractors section and is written whether or not the
   * area has a Slope object.
   */
  protected final String TEXT_694 = NL;
  protected final String TEXT_695 = "<Sloped>";
  protected final String TEXT_696 = "</Sloped>";
  /**
   * Slope is written only when getSlope is not null. Its fragments carry fixed five- and six-tab
   * indentation, so this block ignores the tabcount given to writeAreaMarkup, while the slope's
   * header from writer.write uses tabcount + 1.
   */
  protected final String TEXT_697 = NL + "					<Slope>";
  protected final String TEXT_698 = NL + "						<Dx>";
  protected final String TEXT_699 = "</Dx>" + NL + "						<Dy>";
  protected final String TEXT_700 = "</Dy>" + NL + "						<Dz>";
  protected final String TEXT_701 = "</Dz>" + NL + "						<AngleX>";
  protected final String TEXT_702 = "</AngleX>" + NL + "						<AngleZ>";
  protected final String TEXT_703 = "</AngleZ>" + NL + "						<SlopeType>";
  protected final String TEXT_704 = "</SlopeType>	" + NL + "					</Slope>";
  protected final String TEXT_705 = NL;
  protected final String TEXT_706 = NL;
  protected final String TEXT_707 = "<Radius>";
  protected final String TEXT_708 = "</Radius>";
  protected final String TEXT_709 = NL;
  /**
   * writeConveyorNode writes the line and fill colour codes when set and both materials every
   * time, for point nodes, controlled nodes and custom stations.
   */
  protected final String TEXT_710 = "<LineColorCode>";
  protected final String TEXT_711 = "</LineColorCode>";
  protected final String TEXT_712 = NL;
  protected final String TEXT_713 = "<FillColorCode>";
  protected final String TEXT_714 = "</FillColorCode>";
  protected final String TEXT_715 = NL;
  protected final String TEXT_716 = "<LineMaterial>";
  protected final String TEXT_717 = "</LineMaterial>";
  protected final String TEXT_718 = NL;
  protected final String TEXT_719 = "<FillMaterial>";
  protected final String TEXT_720 = "</FillMaterial>";
  protected final String TEXT_721 = NL;
  /**
   * writePointList opens Points at tabcount, then writes each point at tabcount + 1 through
   * TEXT_723 and TEXT_724, and closes at tabcount again.
   */
  protected final String TEXT_722 = "<Points>";
  protected final String TEXT_723 = NL;
  /**
   * Each point is cast to OMPoint2D, so the list has to hold 2D points or their subclasses; an
   * OMPoint3D also gets a Z element after Y. Two points (0, 0) and (10, 0) give two Point lines
   * inside one Points element.
   */
  protected final String TEXT_724 = "<Point>";
  protected final String TEXT_725 = "</Point>";
  protected final String TEXT_726 = NL;
  protected final String TEXT_727 = "</Points>";
  protected final String TEXT_728 = NL;
  /**
   * writeRectangleNode writes Width, Height and Rotation at a fixed depth of 5 after
   * writeAreaMarkup's pieces, each through writer.format.
   */
  protected final String TEXT_729 = "<Width>";
  protected final String TEXT_730 = "</Width>";
  protected final String TEXT_731 = NL;
  protected final String TEXT_732 = "<Height>";
  protected final String TEXT_733 = "</Height>";
  protected final String TEXT_734 = NL;
  protected final String TEXT_735 = "<Rotation>";
  protected final String TEXT_736 = "</Rotation>";
  protected final String TEXT_737 = NL;
  /**
   * writeServiceUnit writes OverrideQueueChoicePolicy and QueueChoicePolicy every time and the
   * manual and priority choice codes only when set, for service points, service lines, escalator
   * groups and escalators.
   */
  protected final String TEXT_738 = "<OverrideQueueChoicePolicy>";
  protected final String TEXT_739 = "</OverrideQueueChoicePolicy>";
  protected final String TEXT_740 = NL;
  protected final String TEXT_741 = "<QueueChoicePolicy>";
  protected final String TEXT_742 = "</QueueChoicePolicy>";
  protected final String TEXT_743 = NL;
  protected final String TEXT_744 = "<ManualQueueChoice>";
  protected final String TEXT_745 = "</ManualQueueChoice>";
  protected final String TEXT_746 = NL;
  protected final String TEXT_747 = "<QueuePriorityChoice>";
  protected final String TEXT_748 = "</QueuePriorityChoice>";
  protected final String TEXT_749 = NL;
  /**
   * writeGISMarkup begins with VisibleCode when set, then the line colour, material, width and
   * style with their codes.
   */
  protected final String TEXT_750 = "<VisibleCode>";
  protected final String TEXT_751 = "</VisibleCode>";
  protected final String TEXT_752 = NL;
  protected final String TEXT_753 = "<LineColorCode>";
  protected final String TEXT_754 = "</LineColorCode>";
  protected final String TEXT_755 = NL;
  protected final String TEXT_756 = "<LineMaterial>";
  protected final String TEXT_757 = "</LineMaterial>";
  protected final String TEXT_758 = NL;
  protected final String TEXT_759 = "<LineWidth>";
  protected final String TEXT_760 = "</LineWidth>";
  protected final String TEXT_761 = NL;
  protected final String TEXT_762 = "<LineWidthCode>";
  protected final String TEXT_763 = "</LineWidthCode>";
  protected final String TEXT_764 = NL;
  protected final String TEXT_765 = "<LineStyle>";
  protected final String TEXT_766 = "</LineStyle>";
  protected final String TEXT_767 = NL;
  protected final String TEXT_768 = "<LineStyleCode>";
  protected final String TEXT_769 = "</LineStyleCode>";
  protected final String TEXT_770 = NL;
  /**
   * OsmId is written only when getOsmId is not null; Title at TEXT_774 is written through
   * appendCode, so an empty title is left out.
   */
  protected final String TEXT_771 = "<OsmId>";
  protected final String TEXT_772 = "</OsmId>";
  protected final String TEXT_773 = NL;
  protected final String TEXT_774 = "<Title>";
  protected final String TEXT_775 = "</Title>";
  protected final String TEXT_776 = NL;
  /**
   * ReadOnly is written for every GIS markup element, as the boolean's text.
   */
  protected final String TEXT_777 = "<ReadOnly>";
  protected final String TEXT_778 = "</ReadOnly>";
  protected final String TEXT_779 = NL;
  /**
   * Points is written only for AbstractPointableGIS markup, with each point at tabcount + 1
   * holding X and Y only.
   */
  protected final String TEXT_780 = "<Points>";
  protected final String TEXT_781 = NL;
  protected final String TEXT_782 = "<Point>";
  protected final String TEXT_783 = "</Point>";
  protected final String TEXT_784 = NL;
  protected final String TEXT_785 = "</Points>";
  protected final String TEXT_786 = NL;
  /**
   * writeGISRegion passes a fixed depth of 5 with these fill fragments, written after the
   * FillColor element from the writer.
   */
  protected final String TEXT_787 = "<FillColorCode>";
  protected final String TEXT_788 = "</FillColorCode>";
  protected final String TEXT_789 = NL;
  protected final String TEXT_790 = "<FillMaterial>";
  protected final String TEXT_791 = "</FillMaterial>";
  protected final String TEXT_792 = NL;
  /**
   * writeRectangleBody writes Width and Height from writer.format every time, then WidthCode and
   * HeightCode when set, Rotation every time, RotationCode when set, and finally the fill.
   */
  protected final String TEXT_793 = "<Width>";
  protected final String TEXT_794 = "</Width>";
  protected final String TEXT_795 = NL;
  protected final String TEXT_796 = "<Height>";
  protected final String TEXT_797 = "</Height>";
  protected final String TEXT_798 = NL;
  protected final String TEXT_799 = "<WidthCode>";
  protected final String TEXT_800 = "</WidthCode>";
  protected final String TEXT_801 = NL;
  protected final String TEXT_802 = "<HeightCode>";
  protected final String TEXT_803 = "</HeightCode>";
  protected final String TEXT_804 = NL;
  protected final String TEXT_805 = "<Rotation>";
  protected final String TEXT_806 = "</Rotation>";
  protected final String TEXT_807 = NL;
  protected final String TEXT_808 = "<RotationCode>";
  protected final String TEXT_809 = "</RotationCode>";
  protected final String TEXT_810 = NL;
  protected final String TEXT_811 = "<FillColorCode>";
  protected final String TEXT_812 = "</FillColorCode>";
  protected final String TEXT_813 = NL;
  protected final String TEXT_814 = "<FillMaterial>";
  protected final String TEXT_815 = "</FillMaterial>";
  protected final String TEXT_816 = NL;
  /**
   * writeFont writes the font as one self-closing element. The name goes inside the double quotes
   * as it stands, and size and style use StringBuffer.append's text; a font named Serif, size 12,
   * style 0 gives <Font Name="Serif" Size="12" Style="0"/>.
   */
  protected final String TEXT_817 = "<Font Name=\"";
  protected final String TEXT_818 = "\" Size=\"";
  protected final String TEXT_819 = "\" Style=\"";
  protected final String TEXT_820 = "\"/>";
  protected final String TEXT_821 = NL;
  /**
   * writeFont writes FontCode at depth 6 when it has content, whether or not a Font element was
   * written.
   */
  protected final String TEXT_822 = "<FontCode>";
  protected final String TEXT_823 = "</FontCode>";
  /**
   * writeViewArea chains Title, Width and Height with these three fragments, so every view area
   * writes all three; a null title becomes an empty Title element.
   */
  protected final String TEXT_824 = NL + "					<Title>";
  protected final String TEXT_825 = "</Title>" + NL + "					<Width>";
  protected final String TEXT_826 = "</Width>" + NL + "					<Height>";
  protected final String TEXT_827 = "</Height>";
  /**
   * writeChartCommon writes EmbeddedIcon as the boolean's text and then goes straight into Width
   * through this fragment, so every chart writes EmbeddedIcon, Width and Height together.
   */
  protected final String TEXT_828 = NL + "					<EmbeddedIcon>";
  protected final String TEXT_829 = "</EmbeddedIcon>" + NL + "					<Width>";

  /*
  * Each constant is a piece of XML text. Most end with an opening tag, and the next begins with the
  * matching closing tag, so a value written between the two becomes that element's content. Because
  * each fragment's leading closing tag pairs with the previous fragment's trailing opening tag,
  * swapping or dropping one breaks the nesting. Values placed between fragments must already be
  * XML-escaped; an unescaped "<" or "&" would make the document malformed.
  */
	/**
	 * This closes Width and opens Height in one piece, so it can only follow a Width value, and a
	 * Height value must come next.
	 */
	protected final String TEXT_830 = "</Width>" + NL + "\t\t\t\t\t<Height>";
	protected final String TEXT_831 = "</Height>";
	/**
	 * writeChartCommon writes HeightCode before WidthCode, the reverse of the Width and Height
	 * values above, each only when set.
	 */
	protected final String TEXT_832 = NL + "\t\t\t\t\t<HeightCode>";
	protected final String TEXT_833 = "</HeightCode>";
	protected final String TEXT_834 = NL + "\t\t\t\t\t<WidthCode>";
	protected final String TEXT_835 = "</WidthCode>";
	protected final String TEXT_836 = NL + "\t\t\t\t\t<XCode>";
	protected final String TEXT_837 = "</XCode>";
	protected final String TEXT_838 = NL + "\t\t\t\t\t<YCode>";
	protected final String TEXT_839 = "</YCode>";
	protected final String TEXT_840 = NL + "\t\t\t\t\t<OnSelectionChangeCode>";
	protected final String TEXT_841 = "</OnSelectionChangeCode>";
	protected final String TEXT_842 = NL + "\t\t\t\t\t<VisibleCode>";
	protected final String TEXT_843 = "</VisibleCode>";
	/**
	 * ShowLegend is written for every chart, after the replication code from the writer.
	 */
	protected final String TEXT_844 = NL + "\t\t\t\t\t<ShowLegend>";
	protected final String TEXT_845 = "</ShowLegend>";
	/**
	 * TimeWindowsMovementType is written only for ITimeChart charts whose movement type is set.
	 * TEXT_847 closes it and opens TimeWindowUnits at once; when the units are null
	 * writeChartCommon appends only beforeBreak(TEXT_847), the closing tag and its two trailing
	 * tabs, so TimeWindowUnits is left out.
	 */
	protected final String TEXT_846 = NL + "\t\t\t\t\t<TimeWindowsMovementType>";
	protected final String TEXT_847 = "</TimeWindowsMovementType>\t\t" + NL + "\t\t\t\t\t<TimeWindowUnits>";
	protected final String TEXT_848 = "</TimeWindowUnits>";
	/**
	 * Written only for AbstractPlot charts, each scale expression only when it has content.
	 */
	protected final String TEXT_849 = NL + "\t\t\t\t\t<VerScaleFromExpression>";
	protected final String TEXT_850 = "</VerScaleFromExpression>";
	protected final String TEXT_851 = NL + "\t\t\t\t\t<VerScaleToExpression>";
	protected final String TEXT_852 = "</VerScaleToExpression>";
	/**
	 * VerScaleType, DrawLine and Interpolation are chained. writeChartCommon writes them only when
	 * the vertical scale type is set, and with no interpolation it ends with
	 * beforeBreak(TEXT_855), which is just </DrawLine>.
	 */
	protected final String TEXT_853 = NL + "\t\t\t\t\t<VerScaleType>";
	protected final String TEXT_854 = "</VerScaleType>" + NL + "\t\t\t\t\t<DrawLine>";
	protected final String TEXT_855 = "</DrawLine>" + NL + "\t\t\t\t\t<Interpolation>";
	protected final String TEXT_856 = "</Interpolation>";
	/**
	 * Written for AbstractTimeChart charts when the time window expression has content, before
	 * their data sets.
	 */
	protected final String TEXT_857 = NL + "\t\t\t\t\t<TimeWindowExpression>";
	protected final String TEXT_858 = "</TimeWindowExpression>";
	/**
	 * Bars wraps Direction and RelativeWidth, and TEXT_861 closes it. Whenever Bars is opened,
	 * both values have to be written before it closes.
	 */
	protected final String TEXT_859 = NL + "\t\t\t\t\t<Bars>" + NL + "\t\t\t\t\t\t<Direction>";
	/**
	 * The direction and relative width are appended as they are, without writer.format; writeBars
	 * writes nothing when the direction is null.
	 */
	protected final String TEXT_860 = "</Direction>" + NL + "\t\t\t\t\t\t<RelativeWidth>";
	protected final String TEXT_861 = "</RelativeWidth>" + NL + "\t\t\t\t\t</Bars>";
	/**
	 * Chart area is written for every chart, so getChartArea must not return null. Offsets and
	 * size go through writer.format; the area's three colours follow TEXT_866 at depth 6 before
	 * TEXT_867 closes it.
	 */
	protected final String TEXT_862 = NL + "\t\t\t\t\t<ChartArea>" + NL + "\t\t\t\t\t\t<XOffset>";
	protected final String TEXT_863 = "</XOffset>" + NL + "\t\t\t\t\t\t<YOffset>";
	protected final String TEXT_864 = "</YOffset>" + NL + "\t\t\t\t\t\t<Width>";
	protected final String TEXT_865 = "</Width>" + NL + "\t\t\t\t\t\t<Height>";
	protected final String TEXT_866 = "</Height>";
	/**
	 * TEXT_866 closes Height without closing ChartArea. This fragment does that separately, so
	 * more ChartArea children can be written between the two.
	 */
	protected final String TEXT_867 = NL + "\t\t\t\t\t</ChartArea>";
	/**
	 * Legend is written only when the legend's place is set; the text colour from the writer goes
	 * between Place and Size.
	 */
	protected final String TEXT_868 = NL + "\t\t\t\t\t<Legend>" + NL + "\t\t\t\t\t\t<Place>";
	protected final String TEXT_869 = "</Place>";
	protected final String TEXT_870 = NL + "\t\t\t\t\t\t<Size>";
	protected final String TEXT_871 = "</Size>" + NL + "\t\t\t\t\t</Legend>";
	/**
	 * Labels is written only when both label positions are set; with either one null the chart has
	 * no Labels element.
	 */
	protected final String TEXT_872 = NL + "\t\t\t\t\t<Labels>" + NL + "\t\t\t\t\t\t<HorLabelsPosition>";
	protected final String TEXT_873 = "</HorLabelsPosition>" + NL + "\t\t\t\t\t\t<VerLabelsPosition>";
	protected final String TEXT_874 = "</VerLabelsPosition>";
	/**
	 * Labels is closed by its own fragment for the same reason: something can be written after
	 * VerLabelsPosition and before the close.
	 */
	protected final String TEXT_875 = NL + "\t\t\t\t\t</Labels>";
	/**
	 * writeExpression writes Id for every expression, appending getId as it is, and Expression
	 * only when it has content.
	 */
	protected final String TEXT_876 = NL + "\t\t\t\t\t<Id>";
	protected final String TEXT_877 = "</Id>";
	protected final String TEXT_878 = NL + "\t\t\t\t\t<Expression>";
	protected final String TEXT_879 = "</Expression>";
	/**
	 * Expression2 and its flag are written only for ColoredExpression items; the flag is written
	 * even when Expression2 is empty and therefore left out.
	 */
	protected final String TEXT_880 = NL + "\t\t\t\t\t<Expression2>";
	protected final String TEXT_881 = "</Expression2>";
	protected final String TEXT_882 = NL + "\t\t\t\t\t<Expression2Flag>";
	protected final String TEXT_883 = "</Expression2Flag>";
	/**
	 * The element name goes between "<" and ">". The same holds for the closing pieces at 65, 81,
	 * 88 and 96. The name written into an opening tag and its matching closing tag must be
	 * identical, or the elements won't match.
	 */
	protected final String TEXT_884 = NL + "\t\t\t\t\t<";
	/**
	 * writeColoredExpression puts the tag between TEXT_884 and this ">", so for the tag DataItem
	 * the line reads <DataItem> after five tabs, and TEXT_888 and TEXT_889 close it with the same
	 * tag.
	 */
	protected final String TEXT_885 = ">";
	/**
	 * The two spaces before the line break are written into the output as they stand. The trailing
	 * tabs in 24, 94 and 96 behave the same way.
	 */
	protected final String TEXT_886 = "  " + NL + "\t\t\t\t\t\t\t<Title>";
	/**
	 * A DataItem's Title goes through appendCode, so an item with no title has no Title element;
	 * the other form below writes Title every time.
	 */
	protected final String TEXT_887 = "</Title>";
	protected final String TEXT_888 = NL + "\t\t\t\t\t</";
	protected final String TEXT_889 = ">";
	/**
	 * Form for data sets and 2D histogram data: the colour is written at depth 6 and Title is
	 * always present, empty when the title is null.
	 */
	protected final String TEXT_890 = NL + "\t\t\t\t\t<";
	protected final String TEXT_891 = ">";
	protected final String TEXT_892 = NL + "\t\t\t\t\t\t<Title>";
	protected final String TEXT_893 = "</Title>" + NL + "\t\t\t\t\t</";
	protected final String TEXT_894 = ">";
	/**
	 * writePlotExpression passes DatasetExpression as the tag for both the open and the close of
	 * every plot expression.
	 */
	protected final String TEXT_895 = NL + "\t\t\t\t\t<";
	protected final String TEXT_896 = ">";
	protected final String TEXT_897 = "  " + NL + "\t\t\t\t\t\t<Title>";
	protected final String TEXT_898 = "</Title>";
	/**
	 * PointStyle and LineWidth are chained and written only when a point style is set; the line
	 * width then goes through writer.format.
	 */
	protected final String TEXT_899 = NL + "\t\t\t\t\t\t<PointStyle>";
	protected final String TEXT_900 = "</PointStyle>" + NL + "\t\t\t\t\t\t<LineWidth>";
	protected final String TEXT_901 = "</LineWidth>";
	/**
	 * Written only when writePlotExpression is called with horizontalAxis true, which
	 * writeChartCommon passes for Plot charts, and when the expression has content.
	 */
	protected final String TEXT_902 = NL + "\t\t\t\t\t\t<HorizontalAxisExpression>";
	protected final String TEXT_903 = "</HorizontalAxisExpression>";
	protected final String TEXT_904 = NL + "\t\t\t\t\t</";
	protected final String TEXT_905 = ">";
	protected final String TEXT_906 = NL + "\t\t\t\t\t<";
	/**
	 * Holds the end of the start tag and CompareType together. writeColorMapping splits it:
	 * beforeBreak gives the lone ">" that finishes <ColorConditionExpression>, and fromBreak gives
	 * the line break, six tabs and <CompareType>, written only when a compare type is set.
	 */
	protected final String TEXT_907 = ">" + NL + "\t\t\t\t\t\t<CompareType>";
	protected final String TEXT_908 = "</CompareType>";
	/**
	 * Written only when the mapping has an expression object whose code has content.
	 */
	protected final String TEXT_909 = NL + "\t\t\t\t\t\t<Expression>";
	protected final String TEXT_910 = "</Expression>";
	protected final String TEXT_911 = NL + "\t\t\t\t\t</";
	protected final String TEXT_912 = ">";
	/**
	 * writeHistogramExpression uses HistogramDataExpression as the tag every time and writes five
	 * colours at depth 6 between the expression and LineWidth.
	 */
	protected final String TEXT_913 = NL + "\t\t\t\t\t<";
	protected final String TEXT_914 = ">";
	/**
	 * The histogram line width is appended as it is, without writer.format.
	 */
	protected final String TEXT_915 = NL + "\t\t\t\t\t\t<LineWidth>";
	protected final String TEXT_916 = "</LineWidth>";
	/**
	 * Six tabs come before the line break, so the LineWidth line ends with trailing tabs. Title is
	 * written every time, empty when the title is null.
	 */
	protected final String TEXT_917 = "\t\t\t\t\t\t" + NL + "\t\t\t\t\t\t<Title>";
	protected final String TEXT_918 = "</Title>";
	protected final String TEXT_919 = "\t\t\t\t\t\t\t" + NL + "\t\t\t\t\t</";
	protected final String TEXT_920 = ">";
	/**
	 * The tab count tracks nesting depth. Presentation sits at three tabs, its Text child at four,
	 * and Text's fields at five. A fragment added here needs the tab count of its depth.
	 */
	protected final String TEXT_921 = NL + "\t\t\t<Presentation>";
	/**
	 * writeText opens Text here, then writeShapeCommon writes the shared pieces at depth 5 before
	 * the Text-specific fragments below.
	 */
	protected final String TEXT_922 = NL + "\t\t\t\t<Text>";
	/**
	 * These Text fragments already carry five tabs, so writeText uses the four-argument append and
	 * appendCode with them rather than the forms that add indentation.
	 */
	protected final String TEXT_923 = NL + "\t\t\t\t\t<ScaleXCode>";
	protected final String TEXT_924 = "</ScaleXCode>";
	protected final String TEXT_925 = NL + "\t\t\t\t\t<ScaleYCode>";
	protected final String TEXT_926 = "</ScaleYCode>";
	protected final String TEXT_927 = NL + "\t\t\t\t\t<Rotation>";
	protected final String TEXT_928 = "</Rotation>";
	protected final String TEXT_929 = NL + "\t\t\t\t\t<RotationCode>";
	protected final String TEXT_930 = "</RotationCode>";
	/**
	 * ColorCode follows the Color element that writer.write produces and is written only when set.
	 */
	protected final String TEXT_931 = NL + "\t\t\t\t\t<ColorCode>";
	protected final String TEXT_932 = "</ColorCode>";
	/**
	 * Text is written for every text shape, with the string passed through Utils.toCDATA, so the
	 * element appears even when the text is empty.
	 */
	protected final String TEXT_933 = NL + "\t\t\t\t\t<Text>";
	protected final String TEXT_934 = "</Text>";
	protected final String TEXT_935 = NL + "\t\t\t\t\t<TextCode>";
	protected final String TEXT_936 = "</TextCode>";
	/**
	 * Font is written only when getFont is not null. The name goes through Utils.toCDATA; size and
	 * style are appended as they are, so a size of 12 and style 1 give <Size>12</Size> and
	 * <Style>1</Style>.
	 */
	protected final String TEXT_937 = NL + "\t\t\t\t\t<Font>" + NL + "\t\t\t\t\t\t<Name>";
	protected final String TEXT_938 = "</Name>" + NL + "\t\t\t\t\t\t<Size>";
	protected final String TEXT_939 = "</Size>" + NL + "\t\t\t\t\t\t<Style>";
	protected final String TEXT_940 = "</Style>" + NL + "\t\t\t\t\t</Font>";
	protected final String TEXT_941 = NL + "\t\t\t\t\t<FontCode>";
	protected final String TEXT_942 = "</FontCode>";
	/**
	 * Alignment is written only when not null; AlignmentCode at TEXT_945 only when it has content.
	 */
	protected final String TEXT_943 = NL + "\t\t\t\t\t<Alignment>";
	protected final String TEXT_944 = "</Alignment>";
	protected final String TEXT_945 = NL + "\t\t\t\t\t<AlignmentCode>";
	protected final String TEXT_946 = "</AlignmentCode>";
	protected final String TEXT_947 = NL + "\t\t\t\t</Text>";
	/**
	 * Figure3D opens here and is closed by TEXT_988. Light3D follows the same pattern with
	 * TEXT_989 and TEXT_1021.
	 */
	protected final String TEXT_948 = NL + "\t\t\t\t<Figure3D>";
	/**
	 * X, Y and Z share one line with no break between them. Label at 130 carries only X and Y.
	 */
	protected final String TEXT_949 = NL + "\t\t\t\t\t<X>";
	/**
	 * writePosition3D receives TEXT_949 to TEXT_955 as its x, y, z, zEnd, label, labelY and
	 * labelEnd arguments, so one method writes the Figure3D, Light3D and Camera3D positions from
	 * three sets of fragments.
	 */
	protected final String TEXT_950 = "</X><Y>";
	protected final String TEXT_951 = "</Y><Z>";
	protected final String TEXT_952 = "</Z>";
	/**
	 * The label line is written only when the element's getLabel is not null.
	 */
	protected final String TEXT_953 = NL + "\t\t\t\t\t<Label><X>";
	protected final String TEXT_954 = "</X><Y>";
	protected final String TEXT_955 = "</Y></Label>";
	/**
	 * ResourceReference is written only when the object has one; the reference itself is written
	 * at depth 6.
	 */
	protected final String TEXT_956 = NL + "\t\t\t\t\t<ResourceReference>";
	protected final String TEXT_957 = NL + "\t\t\t\t\t</ResourceReference>";
	/**
	 * ColorTable is written only when getColorTable is not null; an empty table gives the open and
	 * close tags with nothing between.
	 */
	protected final String TEXT_958 = NL + "\t\t\t\t\t<ColorTable>";
	protected final String TEXT_959 = NL + "\t\t\t\t\t\t<ColorMapping>";
	/**
	 * A mapping's Name is written only when not null, through Utils.toCDATA.
	 */
	protected final String TEXT_960 = NL + "\t\t\t\t\t\t\t<Name>";
	protected final String TEXT_961 = "</Name>";
	/**
	 * OriginalColor is written for every mapping, appended as it is, while Color at TEXT_964 is
	 * written only when not null.
	 */
	protected final String TEXT_962 = NL + "\t\t\t\t\t\t\t<OriginalColor>";
	protected final String TEXT_963 = "</OriginalColor>";
	protected final String TEXT_964 = NL + "\t\t\t\t\t\t\t<Color>";
	protected final String TEXT_965 = "</Color>";
	protected final String TEXT_966 = NL + "\t\t\t\t\t\t</ColorMapping>";
	protected final String TEXT_967 = NL + "\t\t\t\t\t</ColorTable>";
	/**
	 * AutoScale through IgnoreSceneLights are chained, so all seven are written together. Scale
	 * and rotation go through writer.format; axis order, shading, internal lighting and the
	 * scene-lights flag are appended as they are.
	 */
	protected final String TEXT_968 = NL + "\t\t\t\t\t<AutoScale>";
	protected final String TEXT_969 = "</AutoScale>" + NL + "\t\t\t\t\t<Scale>";
	protected final String TEXT_970 = "</Scale>" + NL + "\t\t\t\t\t<Rotation>";
	protected final String TEXT_971 = "</Rotation>" + NL + "\t\t\t\t\t<AxisOrder>";
	protected final String TEXT_972 = "</AxisOrder>" + NL + "\t\t\t\t\t<ApplyShading>";
	protected final String TEXT_973 = "</ApplyShading>" + NL + "\t\t\t\t\t<InternalLighting>";
	protected final String TEXT_974 = "</InternalLighting>" + NL + "\t\t\t\t\t<IgnoreSceneLights>";
	protected final String TEXT_975 = "</IgnoreSceneLights>";
	/**
	 * This has the same text as TEXT_836 but is a separate constant, one for each place the tag is
	 * written.
	 */
	protected final String TEXT_976 = NL + "\t\t\t\t\t<XCode>";
	protected final String TEXT_977 = "</XCode>";
	protected final String TEXT_978 = NL + "\t\t\t\t\t<YCode>";
	protected final String TEXT_979 = "</YCode>";
	protected final String TEXT_980 = NL + "\t\t\t\t\t<ZCode>";
	protected final String TEXT_981 = "</ZCode>";
	protected final String TEXT_982 = NL + "\t\t\t\t\t<VisibleCode>";
	protected final String TEXT_983 = "</VisibleCode>";
	protected final String TEXT_984 = NL + "\t\t\t\t\t<ScaleCode>";
	protected final String TEXT_985 = "</ScaleCode>";
	protected final String TEXT_986 = NL + "\t\t\t\t\t<RotationCode>";
	protected final String TEXT_987 = "</RotationCode>";
	protected final String TEXT_988 = NL + "\t\t\t\t</Figure3D>";
	/**
	 * Light3D writes the model element header rather than the shape header, then its position
	 * through writePosition3D.
	 */
	protected final String TEXT_989 = NL + "\t\t\t\t<Light3D>";
	protected final String TEXT_990 = NL + "\t\t\t\t\t<X>";
	protected final String TEXT_991 = "</X><Y>";
	protected final String TEXT_992 = "</Y><Z>";
	protected final String TEXT_993 = "</Z>";
	protected final String TEXT_994 = NL + "\t\t\t\t\t<Label><X>";
	protected final String TEXT_995 = "</X><Y>";
	protected final String TEXT_996 = "</Y></Label>";
	/**
	 * ShowLabel, LightPredefinedType and LightType are chained; the three colours from the writer
	 * come after TEXT_1000.
	 */
	protected final String TEXT_997 = NL + "\t\t\t\t\t<ShowLabel>";
	protected final String TEXT_998 = "</ShowLabel>" + NL + "\t\t\t\t\t<LightPredefinedType>";
	protected final String TEXT_999 = "</LightPredefinedType>" + NL + "\t\t\t\t\t<LightType>";
	protected final String TEXT_1000 = "</LightType>";
	/**
	 * AttenuationConstantValue through AngleZ are chained, all through writer.format. DropOffAngle
	 * holds the value of getDropOffRate.
	 */
	protected final String TEXT_1001 = NL + "\t\t\t\t\t<AttenuationConstantValue>";
	protected final String TEXT_1002 = "</AttenuationConstantValue>" + NL + "\t\t\t\t\t<AttenuationLinearValue>";
	protected final String TEXT_1003 = "</AttenuationLinearValue>" + NL + "\t\t\t\t\t<AttenuationQuadraticValue>";
	protected final String TEXT_1004 = "</AttenuationQuadraticValue>" + NL + "\t\t\t\t\t<CutOffAngle>";
	protected final String TEXT_1005 = "</CutOffAngle>" + NL + "\t\t\t\t\t<DropOffAngle>";
	protected final String TEXT_1006 = "</DropOffAngle>" + NL + "\t\t\t\t\t<AngleX>";
	protected final String TEXT_1007 = "</AngleX>" + NL + "\t\t\t\t\t<AngleZ>";
	protected final String TEXT_1008 = "</AngleZ>";
	protected final String TEXT_1009 = NL + "\t\t\t\t\t<XCode>";
	protected final String TEXT_1010 = "</XCode>";
	protected final String TEXT_1011 = NL + "\t\t\t\t\t<YCode>";
	protected final String TEXT_1012 = "</YCode>";
	protected final String TEXT_1013 = NL + "\t\t\t\t\t<ZCode>";
	protected final String TEXT_1014 = "</ZCode>";
	protected final String TEXT_1015 = NL + "\t\t\t\t\t<XAngleCode>";
	protected final String TEXT_1016 = "</XAngleCode>";
	protected final String TEXT_1017 = NL + "\t\t\t\t\t<ZAngleCode>";
	protected final String TEXT_1018 = "</ZAngleCode>";
	/**
	 * The codes from XCode to EnabledCode are each written only when they have content.
	 */
	protected final String TEXT_1019 = NL + "\t\t\t\t\t<EnabledCode>";
	protected final String TEXT_1020 = "</EnabledCode>";
	protected final String TEXT_1021 = NL + "\t\t\t\t</Light3D>";
	/**
	 * Camera3D writes the model element header, its position, then ShowLabel, RotationX and
	 * RotationZ chained, then its codes.
	 */
	protected final String TEXT_1022 = NL + "\t\t\t\t<Camera3D>";
	protected final String TEXT_1023 = NL + "\t\t\t\t\t<X>";
	protected final String TEXT_1024 = "</X><Y>";
	protected final String TEXT_1025 = "</Y><Z>";
	protected final String TEXT_1026 = "</Z>";
	protected final String TEXT_1027 = NL + "\t\t\t\t\t<Label><X>";
	protected final String TEXT_1028 = "</X><Y>";
	protected final String TEXT_1029 = "</Y></Label>";
	protected final String TEXT_1030 = NL + "\t\t\t\t\t<ShowLabel>";
	protected final String TEXT_1031 = "</ShowLabel>" + NL + "\t\t\t\t\t<RotationX>";
	protected final String TEXT_1032 = "</RotationX>" + NL + "\t\t\t\t\t<RotationZ>";
	protected final String TEXT_1033 = "</RotationZ>";
	protected final String TEXT_1034 = NL + "\t\t\t\t\t<XCode>";

  /*
  * Holds the text pieces for writing presentation elements as indented XML. Each constant is one
  * fixed run of text, and values are written between them. Opening tags begin with a line break
  * plus one tab per nesting level. Closing tags of scalar elements have no line break, so the value
  * sits on the same line as its tags.
  */
  /**
   * Starts with a closing tag, so the matching XCode opening tag and its value are written before
   * this point.
   */
  protected final String TEXT_1035 = "</XCode>";
  protected final String TEXT_1036 = NL + "\t\t\t\t\t<YCode>";
  protected final String TEXT_1037 = "</YCode>";
  protected final String TEXT_1038 = NL + "\t\t\t\t\t<ZCode>";
  protected final String TEXT_1039 = "</ZCode>";
  protected final String TEXT_1040 = NL + "\t\t\t\t\t<RotationXCode>";
  protected final String TEXT_1041 = "</RotationXCode>";
  protected final String TEXT_1042 = NL + "\t\t\t\t\t<RotationZCode>";
  protected final String TEXT_1043 = "</RotationZCode>";
  protected final String TEXT_1044 = NL + "\t\t\t\t</Camera3D>";
  /**
   * writeImage opens Image here; size and rotation values are written every time and their codes
   * only when set.
   */
  protected final String TEXT_1045 = NL + "\t\t\t\t<Image>";
  protected final String TEXT_1046 = NL + "\t\t\t\t\t<Width>";
  protected final String TEXT_1047 = "</Width>";
  protected final String TEXT_1048 = NL + "\t\t\t\t\t<WidthCode>";
  protected final String TEXT_1049 = "</WidthCode>";
  protected final String TEXT_1050 = NL + "\t\t\t\t\t<Height>";
  protected final String TEXT_1051 = "</Height>";
  protected final String TEXT_1052 = NL + "\t\t\t\t\t<HeightCode>";
  protected final String TEXT_1053 = "</HeightCode>";
  protected final String TEXT_1054 = NL + "\t\t\t\t\t<Rotation>";
  protected final String TEXT_1055 = "</Rotation>";
  protected final String TEXT_1056 = NL + "\t\t\t\t\t<RotationCode>";
  protected final String TEXT_1057 = "</RotationCode>";
  /**
   * ImageFiles is written for every image, so one with no references gives an open and a close tag
   * on two lines with nothing between.
   */
  protected final String TEXT_1058 = NL + "\t\t\t\t\t<ImageFiles>";
  /**
   * Each image reference is written at depth 7, between its own open and close lines, in list
   * order.
   */
  protected final String TEXT_1059 = NL + "\t\t\t\t\t\t<ImageResourceReference>";
  protected final String TEXT_1060 = NL + "\t\t\t\t\t\t</ImageResourceReference>";
  protected final String TEXT_1061 = NL + "\t\t\t\t\t</ImageFiles>";
  /**
   * ImageIndexCode holds getImageIndexExpression and is written only when it has content.
   */
  protected final String TEXT_1062 = NL + "\t\t\t\t\t<ImageIndexCode>";
  protected final String TEXT_1063 = "</ImageIndexCode>";
  /**
   * OriginalSize is written for every image, as the boolean's text.
   */
  protected final String TEXT_1064 = NL + "\t\t\t\t\t<OriginalSize>";
  protected final String TEXT_1065 = "</OriginalSize>";
  protected final String TEXT_1066 = NL + "\t\t\t\t\t<ScaleXCode>";
  protected final String TEXT_1067 = "</ScaleXCode>";
  protected final String TEXT_1068 = NL + "\t\t\t\t\t<ScaleYCode>";
  protected final String TEXT_1069 = "</ScaleYCode>";
  protected final String TEXT_1070 = NL + "\t\t\t\t</Image>";
  /**
   * writeCADDrawing opens CADDrawing; the width and height use these fragments, and the drawing
   * file follows when set.
   */
  protected final String TEXT_1071 = NL + "\t\t\t\t<CADDrawing>";
  /**
   * Same text as the Image constants, but kept as a separate field, so editing one element's tags
   * leaves the other unchanged.
   */
  protected final String TEXT_1072 = NL + "\t\t\t\t\t<Width>";
  protected final String TEXT_1073 = "</Width>";
  protected final String TEXT_1074 = NL + "\t\t\t\t\t<WidthCode>";
  protected final String TEXT_1075 = "</WidthCode>";
  protected final String TEXT_1076 = NL + "\t\t\t\t\t<Height>";
  protected final String TEXT_1077 = "</Height>";
  protected final String TEXT_1078 = NL + "\t\t\t\t\t<HeightCode>";
  protected final String TEXT_1079 = "</HeightCode>";
  /**
   * A bare line break, used as a separator where the surrounding text is produced elsewhere.
   */
  protected final String TEXT_1080 = NL;
  /**
   * The drawing's resource reference is written at depth 6 and only when not null.
   */
  protected final String TEXT_1081 = NL + "\t\t\t\t\t<ResourceReference>";
  protected final String TEXT_1082 = NL + "\t\t\t\t\t</ResourceReference>";
  protected final String TEXT_1083 = NL + "\t\t\t\t\t<InvertDefaultColors>";
  /**
   * Ends one element and opens the next in a single piece, so UseAntialiasing always directly
   * follows InvertDefaultColors.
   */
  protected final String TEXT_1084 = "</InvertDefaultColors>" + NL + "\t\t\t\t\t<UseAntialiasing>";
  protected final String TEXT_1085 = "</UseAntialiasing>";
  protected final String TEXT_1086 = NL + "\t\t\t\t\t<ScaleXCode>";
  protected final String TEXT_1087 = "</ScaleXCode>";
  protected final String TEXT_1088 = NL + "\t\t\t\t\t<ScaleYCode>";
  protected final String TEXT_1089 = "</ScaleYCode>";
  /**
   * Layers is written only when getLayers is not null; an empty list still gives the Layers tags
   * with nothing inside.
   */
  protected final String TEXT_1090 = NL + "\t\t\t\t\t<Layers>";
  /**
   * Each Layer opens straight into Visible, and Name follows via the next constant, so a layer
   * always writes its visibility first and then its name.
   */
  protected final String TEXT_1091 = NL + "\t\t\t\t\t\t<Layer>" + NL + "\t\t\t\t\t\t\t<Visible>";
  /**
   * writeCADDrawing appends the layer name through Utils.toCDATA between this fragment and
   * TEXT_1093, then the layer colour at depth 7 before TEXT_1094.
   */
  protected final String TEXT_1092 = "</Visible>" + NL + "\t\t\t\t\t\t\t<Name>";
  protected final String TEXT_1093 = "</Name>";
  protected final String TEXT_1094 = NL + "\t\t\t\t\t\t</Layer>";
  protected final String TEXT_1095 = NL + "\t\t\t\t\t</Layers>";
  protected final String TEXT_1096 = NL + "\t\t\t\t</CADDrawing>";
  /**
   * writeGISMap opens the map and writes its common shape pieces at depth 5 before Width.
   */
  protected final String TEXT_1097 = NL + "\t\t\t\t<GISMap>";
  protected final String TEXT_1098 = NL + "\t\t\t\t\t<Width>";
  /**
   * Width and Height are chained, both through writer.format; border and fill colours and the
   * route provider follow from the writer.
   */
  protected final String TEXT_1099 = "</Width>" + NL + "\t\t\t\t\t<Height>";
  protected final String TEXT_1100 = "</Height>";
  protected final String TEXT_1101 = NL + "\t\t\t\t\t<OnClickCode>";
  protected final String TEXT_1102 = "</OnClickCode>";
  /**
   * GISShapes is written for every map, with one GISShapeFile per shape file in list order.
   */
  protected final String TEXT_1103 = NL + "\t\t\t\t\t<GISShapes>";
  protected final String TEXT_1104 = NL + "\t\t\t\t\t\t<GISShapeFile>";
  /**
   * Each shape file resource reference is written at depth 8 and only when not null.
   */
  protected final String TEXT_1105 = NL + "\t\t\t\t\t\t\t<ShapeResourceReference>";
  protected final String TEXT_1106 = NL + "\t\t\t\t\t\t\t</ShapeResourceReference>";
  protected final String TEXT_1107 = NL + "\t\t\t\t\t\t\t<DbfResourceReference>";
  protected final String TEXT_1108 = NL + "\t\t\t\t\t\t\t</DbfResourceReference>";
  /**
   * Tabs with no line break give six-level indentation for text written after this point on the
   * current line.
   */
  protected final String TEXT_1109 = "\t\t\t\t\t\t";
  /**
   * NameColumnIndex and Visible are chained; the index and the flag are appended as they are.
   */
  protected final String TEXT_1110 = NL + "\t\t\t\t\t\t\t<NameColumnIndex>";
  protected final String TEXT_1111 = "</NameColumnIndex>" + NL + "\t\t\t\t\t\t\t<Visible>";
  protected final String TEXT_1112 = "</Visible>";
  /**
   * Bounds is written on one line, and its four values must be supplied in the order LonMin,
   * LatMin, LonMax, LatMax.
   */
  protected final String TEXT_1113 = NL + "\t\t\t\t\t\t\t<Bounds><LonMin>";
  /**
   * writeGISMap writes TEXT_1113, bounds[0] and TEXT_1114, then passes an empty string as the
   * opening for the other three, so the whole Bounds element stays on one line. The array needs at
   * least four entries; doubles are appended with Java's default text, so 30.5 is written as 30.5.
   */
  protected final String TEXT_1114 = "</LonMin><LatMin>";
  protected final String TEXT_1115 = "</LatMin><LonMax>";
  protected final String TEXT_1116 = "</LonMax><LatMax>";
  protected final String TEXT_1117 = "</LatMax></Bounds>";
  /**
   * Closes one shape file; written after Bounds, or right after Visible when getBounds is null.
   */
  protected final String TEXT_1118 = NL + "\t\t\t\t\t\t</GISShapeFile>";
  /**
   * Closes the shape list and opens Latitude in one piece. Latitude, Longitude and Scale are then
   * chained through the next constants and always appear in that order.
   */
  protected final String TEXT_1119 = NL + "\t\t\t\t\t</GISShapes>" + NL + "\t\t\t\t\t<Latitude>";
  /**
   * Latitude, Longitude and Scale are appended as they are, without writer.format.
   */
  protected final String TEXT_1120 = "</Latitude>" + NL + "\t\t\t\t\t<Longitude>";
  protected final String TEXT_1121 = "</Longitude>" + NL + "\t\t\t\t\t<Scale>";
  protected final String TEXT_1122 = "</Scale>";
  /**
   * ShowTiles is written as the boolean's text; the tile provider and the custom flag follow
   * through the chain.
   */
  protected final String TEXT_1123 = NL + "\t\t\t\t\t<ShowTiles>";
  /**
   * ShowTiles, TileURLProvider and CustomTileURL are chained, so all three are written together in
   * this order.
   */
  protected final String TEXT_1124 = "</ShowTiles>" + NL + "\t\t\t\t\t<TileURLProvider>";
  protected final String TEXT_1125 = "</TileURLProvider>" + NL + "\t\t\t\t\t<CustomTileURL>";
  protected final String TEXT_1126 = "</CustomTileURL>";
  /**
   * TileURL is written only when it has content.
   */
  protected final String TEXT_1127 = NL + "\t\t\t\t\t<TileURL>";
  protected final String TEXT_1128 = "</TileURL>";
  /**
   * Four-tab indentation without a line break, for text that continues on the current line.
   */
  protected final String TEXT_1129 = "\t\t\t\t";
  /**
   * Search lists its edges as Bottom, Left, Top, Right, which is a different order from the Bounds
   * block.
   */
  protected final String TEXT_1130 = NL + "\t\t\t\t\t<Search>" + NL + "\t\t\t\t\t\t<Bottom>";
  /**
   * The Search block is written only when the search parameters lock their bounds; the four edges
   * are appended as they are, in the order bottom, left, top, right.
   */
  protected final String TEXT_1131 = "</Bottom>" + NL + "\t\t\t\t\t\t<Left>";
  protected final String TEXT_1132 = "</Left>" + NL + "\t\t\t\t\t\t<Top>";
  protected final String TEXT_1133 = "</Top>" + NL + "\t\t\t\t\t\t<Right>";
  protected final String TEXT_1134 = "</Right>" + NL + "\t\t\t\t\t</Search>";
  /**
   * A tab comes before the line break, so the line before MapScaleBasedGeneralization ends in a
   * trailing tab. The flag and the absolute precision are written together through the chain.
   */
  protected final String TEXT_1135 = "\t" + NL + "\t\t\t\t\t<MapScaleBasedGeneralization>";
  protected final String TEXT_1136 = "</MapScaleBasedGeneralization>" + NL + "\t\t\t\t\t<AbsolutePrecisionGeneralization>";
  protected final String TEXT_1137 = "</AbsolutePrecisionGeneralization>";
  /**
   * Bare line break before the nested Presentation section for the map's markup; the section is
   * written even when the markup list is empty, as Presentation open and close tags.
   */
  protected final String TEXT_1138 = NL;
  /**
   * GISMultiRegions is written only when the map has at least one multi-region; those are left out
   * of the markup section and written here instead.
   */
  protected final String TEXT_1139 = NL + "\t\t\t\t\t<GISMultiRegions>";
  protected final String TEXT_1140 = NL + "\t\t\t\t\t\t<GISMultiRegion>";
  protected final String TEXT_1141 = NL + "\t\t\t\t\t\t\t<OsmId>";
  /**
   * The title goes through Utils.toCDATA and is empty when null, since the chain from OsmId
   * through Title to GISRegionIds is written whole.
   */
  protected final String TEXT_1142 = "</OsmId>" + NL + "\t\t\t\t\t\t\t<Title>";
  protected final String TEXT_1143 = "</Title>" + NL + "\t\t\t\t\t\t\t<GISRegionIds>";
  /**
   * One Id line per region, appending region.getId as it is, one level deeper than GISRegionIds.
   */
  protected final String TEXT_1144 = NL + "\t\t\t\t\t\t\t\t<Id>";
  protected final String TEXT_1145 = "</Id>";
  /**
   * Closes both the id list and its GISMultiRegion. The Id entries must therefore be written
   * between the Title piece and this one, and an empty list still yields an empty GISRegionIds
   * element.
   */
  protected final String TEXT_1146 = NL + "\t\t\t\t\t\t\t</GISRegionIds>" + NL + "\t\t\t\t\t\t</GISMultiRegion>";
  protected final String TEXT_1147 = NL + "\t\t\t\t\t</GISMultiRegions>";
  protected final String TEXT_1148 = NL + "\t\t\t\t</GISMap>";
  /**
   * writeGroup opens Group, writes the common pieces, then OnDrawCode, Rotation and the rotation
   * and scale codes.
   */
  protected final String TEXT_1149 = NL + "\t\t\t\t<Group>";
  protected final String TEXT_1150 = NL + "\t\t\t\t\t<OnDrawCode>";
  protected final String TEXT_1151 = "</OnDrawCode>";
  protected final String TEXT_1152 = NL + "\t\t\t\t\t<Rotation>";
  protected final String TEXT_1153 = "</Rotation>";
  protected final String TEXT_1154 = NL + "\t\t\t\t\t<RotationCode>";
  protected final String TEXT_1155 = "</RotationCode>";
  protected final String TEXT_1156 = NL + "\t\t\t\t\t<RotationXCode>";
  protected final String TEXT_1157 = "</RotationXCode>";
  protected final String TEXT_1158 = NL + "\t\t\t\t\t<RotationYCode>";
  protected final String TEXT_1159 = "</RotationYCode>";
  protected final String TEXT_1160 = NL + "\t\t\t\t\t<ScaleXCode>";
  protected final String TEXT_1161 = "</ScaleXCode>";
  protected final String TEXT_1162 = NL + "\t\t\t\t\t<ScaleYCode>";
  protected final String TEXT_1163 = "</ScaleYCode>";
  protected final String TEXT_1164 = NL + "\t\t\t\t\t<ScaleZCode>";
  protected final String TEXT_1165 = "</ScaleZCode>";
  /**
   * Bare line break before the group's children, which generateForGroup writes as a nested
   * Presentation section.
   */
  protected final String TEXT_1166 = NL;
  protected final String TEXT_1167 = NL + "\t\t\t\t</Group>";
  /**
   * The Canvas branch in writeShape writes the common pieces at depth 5 and then Width, Height and
   * Rotation through the chain.
   */
  protected final String TEXT_1168 = NL + "\t\t\t\t<Canvas>";
  /**
   * A tab comes before the line break, so the last common piece's line ends in a trailing tab.
   */
  protected final String TEXT_1169 = "\t" + NL + "\t\t\t\t\t<Width>";
  protected final String TEXT_1170 = "</Width>" + NL + "\t\t\t\t\t<Height>";
  protected final String TEXT_1171 = "</Height>" + NL + "\t\t\t\t\t<Rotation>";
  protected final String TEXT_1172 = "</Rotation>";
  protected final String TEXT_1173 = NL + "\t\t\t\t\t<OnClickCode>";
  protected final String TEXT_1174 = "</OnClickCode>";
  protected final String TEXT_1175 = NL + "\t\t\t\t</Canvas>";
  /**
   * RoundedRectangle writes the full rectangle body first and then ArcRadius and RadiusCode.
   */
  protected final String TEXT_1176 = NL + "\t\t\t\t<RoundedRectangle>";
  /**
   * ArcRadius is written every time through writer.format; RadiusCode only when set.
   */
  protected final String TEXT_1177 = NL + "\t\t\t\t\t<ArcRadius>";
  protected final String TEXT_1178 = "</ArcRadius>";
  protected final String TEXT_1179 = NL + "\t\t\t\t\t<RadiusCode>";
  protected final String TEXT_1180 = "</RadiusCode>";
  protected final String TEXT_1181 = NL + "\t\t\t\t</RoundedRectangle>";
  protected final String TEXT_1182 = NL + "\t\t\t\t<Rectangle>";
  protected final String TEXT_1183 = NL + "\t\t\t\t</Rectangle>";
  /**
   * writeOval opens Oval; the common pieces, scale codes and line style come before Circle.
   */
  protected final String TEXT_1184 = NL + "\t\t\t\t<Oval>";
  /**
   * Circle, RadiusX, RadiusY and Rotation are written every time; each code only when set.
   */
  protected final String TEXT_1185 = NL + "\t\t\t\t\t<Circle>";
  protected final String TEXT_1186 = "</Circle>";
  protected final String TEXT_1187 = NL + "\t\t\t\t\t<RadiusX>";
  protected final String TEXT_1188 = "</RadiusX>";
  protected final String TEXT_1189 = NL + "\t\t\t\t\t<RadiusXCode>";
  protected final String TEXT_1190 = "</RadiusXCode>";
  protected final String TEXT_1191 = NL + "\t\t\t\t\t<RadiusY>";
  protected final String TEXT_1192 = "</RadiusY>";
  protected final String TEXT_1193 = NL + "\t\t\t\t\t<RadiusYCode>";
  protected final String TEXT_1194 = "</RadiusYCode>";
  protected final String TEXT_1195 = NL + "\t\t\t\t\t<Rotation>";
  protected final String TEXT_1196 = "</Rotation>";
  protected final String TEXT_1197 = NL + "\t\t\t\t\t<RotationCode>";
  protected final String TEXT_1198 = "</RotationCode>";
  protected final String TEXT_1199 = NL + "\t\t\t\t\t<FillColorCode>";
  protected final String TEXT_1200 = "</FillColorCode>";
  protected final String TEXT_1201 = NL + "\t\t\t\t\t<FillMaterial>";
  /**
   * The FillMaterial closing tag also closes Oval, so FillMaterial is always the last child of an
   * Oval.
   */
  protected final String TEXT_1202 = "</FillMaterial>" + NL + "\t\t\t\t</Oval>";
  /**
   * The value goes inside a double-quoted XML attribute. A double quote in it would end the
   * attribute early.
   */
  protected final String TEXT_1203 = NL + "\t\t\t\t<Curve ControlPoints=\"";
  /**
   * Closes the opening Curve tag after the ControlPoints value. It must follow that value
   * directly.
   */
  protected final String TEXT_1204 = "\">";
  /**
   * Closes a Curve; the ControlPoints attribute in TEXT_1203 holds true or false, written from
   * isControlPoints.
   */
  protected final String TEXT_1205 = NL + "\t\t\t\t</Curve>";
  /**
   * Polyline and Curve share writePolylineBody at depth 5, so they differ only in the start tag
   * and the ControlPoints attribute.
   */
  protected final String TEXT_1206 = NL + "\t\t\t\t<Polyline>";
  protected final String TEXT_1207 = NL + "\t\t\t\t</Polyline>";
  /**
   * writeLine writes the common pieces, scale codes, line and arrow style, then Dx, Dy and Dz with
   * their codes.
   */
  protected final String TEXT_1208 = NL + "\t\t\t\t<Line>";
  /**
   * Each offset value is written every time through writer.format; its code only when set.
   */
  protected final String TEXT_1209 = NL + "\t\t\t\t\t<Dx>";
  protected final String TEXT_1210 = "</Dx>";
  protected final String TEXT_1211 = NL + "\t\t\t\t\t<DxCode>";
  protected final String TEXT_1212 = "</DxCode>";
  protected final String TEXT_1213 = NL + "\t\t\t\t\t<Dy>";
  protected final String TEXT_1214 = "</Dy>";
  protected final String TEXT_1215 = NL + "\t\t\t\t\t<DyCode>";
  protected final String TEXT_1216 = "</DyCode>";
  protected final String TEXT_1217 = NL + "\t\t\t\t\t<Dz>";
  protected final String TEXT_1218 = "</Dz>";
  protected final String TEXT_1219 = NL + "\t\t\t\t\t<DzCode>";
  protected final String TEXT_1220 = "</DzCode>";
  protected final String TEXT_1221 = NL + "\t\t\t\t</Line>";
  /**
   * writeArc writes Circle and Dz before Rotation, the radii and the angles; Line writes Dx and Dy
   * as well as Dz.
   */
  protected final String TEXT_1222 = NL + "\t\t\t\t<Arc>";
  protected final String TEXT_1223 = NL + "\t\t\t\t\t<Circle>";
  protected final String TEXT_1224 = "</Circle>";
  /**
   * Dz and DzCode of an arc, written right after Circle.
   */
  protected final String TEXT_1225 = NL + "\t\t\t\t\t<Dz>";
  protected final String TEXT_1226 = "</Dz>";
  protected final String TEXT_1227 = NL + "\t\t\t\t\t<DzCode>";
  protected final String TEXT_1228 = "</DzCode>";

  /*
  * Holds the fixed text fragments used to write presentation elements as tab-indented XML. The
  * fields are final and assigned once per instance, so NL is fixed when the instance is built.
  */
    /**
     * The fragments fit around values written between them. A fragment that starts with NL and
     * tabs opens a child on a new line, and the fragment after it closes that child with no
     * leading newline, so the value sits on the same line as its tags.
     */
    protected final String TEXT_1229;
    /**
     * Declared without initializers; the instance initializer block below assigns each of
     * TEXT_1229 to TEXT_1415 exactly once, which Java requires of a blank final field before
     * construction completes.
     */
    protected final String TEXT_1230;
    protected final String TEXT_1231;
    protected final String TEXT_1232;
    protected final String TEXT_1233;
    protected final String TEXT_1234;
    protected final String TEXT_1235;
    protected final String TEXT_1236;
    protected final String TEXT_1237;
    protected final String TEXT_1238;
    protected final String TEXT_1239;
    protected final String TEXT_1240;
    protected final String TEXT_1241;
    protected final String TEXT_1242;
    protected final String TEXT_1243;
    protected final String TEXT_1244;
    protected final String TEXT_1245;
    protected final String TEXT_1246;
    protected final String TEXT_1247;
    protected final String TEXT_1248;
    protected final String TEXT_1249;
    protected final String TEXT_1250;
    protected final String TEXT_1251;
    protected final String TEXT_1252;
    protected final String TEXT_1253;
    protected final String TEXT_1254;
    protected final String TEXT_1255;
    protected final String TEXT_1256;
    protected final String TEXT_1257;
    protected final String TEXT_1258;
    protected final String TEXT_1259;
    protected final String TEXT_1260;
    protected final String TEXT_1261;
    protected final String TEXT_1262;
    protected final String TEXT_1263;
    protected final String TEXT_1264;
    protected final String TEXT_1265;
    protected final String TEXT_1266;
    protected final String TEXT_1267;
    protected final String TEXT_1268;
    protected final String TEXT_1269;
    protected final String TEXT_1270;

    /**
     * TEXT_1271 onward are blank finals too, assigned in the same block; leaving one unassigned
     * there makes the class fail to compile.
     */
    protected final String TEXT_1271;
    protected final String TEXT_1272;
    protected final String TEXT_1273;
    protected final String TEXT_1274;
    protected final String TEXT_1275;
    protected final String TEXT_1276;
    protected final String TEXT_1277;
    protected final String TEXT_1278;
    protected final String TEXT_1279;
    protected final String TEXT_1280;
    protected final String TEXT_1281;
    protected final String TEXT_1282;
    protected final String TEXT_1283;
    protected final String TEXT_1284;
    protected final String TEXT_1285;
    protected final String TEXT_1286;
    protected final String TEXT_1287;
    protected final String TEXT_1288;
    protected final String TEXT_1289;
    protected final String TEXT_1290;
    protected final String TEXT_1291;
    protected final String TEXT_1292;
    protected final String TEXT_1293;
    protected final String TEXT_1294;
    protected final String TEXT_1295;
    protected final String TEXT_1296;
    protected final String TEXT_1297;
    protected final String TEXT_1298;
    protected final String TEXT_1299;
    protected final String TEXT_1300;
    protected final String TEXT_1301;
    protected final String TEXT_1302;
    protected final String TEXT_1303;
    protected final String TEXT_1304;
    protected final String TEXT_1305;
    protected final String TEXT_1306;
    protected final String TEXT_1307;
    protected final String TEXT_1308;
    protected final String TEXT_1309;
    protected final String TEXT_1310;
    protected final String TEXT_1311;
    protected final String TEXT_1312;
    protected final String TEXT_1313;
    protected final String TEXT_1314;
    protected final String TEXT_1315;
    protected final String TEXT_1316;
    protected final String TEXT_1317;
    protected final String TEXT_1318;
    protected final String TEXT_1319;
    protected final String TEXT_1320;
    protected final String TEXT_1321;
    protected final String TEXT_1322;
    protected final String TEXT_1323;
    protected final String TEXT_1324;
    protected final String TEXT_1325;
    protected final String TEXT_1326;
    protected final String TEXT_1327;
    protected final String TEXT_1328;
    protected final String TEXT_1329;
    protected final String TEXT_1330;
    protected final String TEXT_1331;
    protected final String TEXT_1332;
    protected final String TEXT_1333;
    protected final String TEXT_1334;
    protected final String TEXT_1335;
    protected final String TEXT_1336;
    protected final String TEXT_1337;
    protected final String TEXT_1338;
    protected final String TEXT_1339;
    protected final String TEXT_1340;
    protected final String TEXT_1341;
    protected final String TEXT_1342;
    protected final String TEXT_1343;
    protected final String TEXT_1344;
    protected final String TEXT_1345;
    protected final String TEXT_1346;
    protected final String TEXT_1347;
    protected final String TEXT_1348;
    protected final String TEXT_1349;
    protected final String TEXT_1350;
    protected final String TEXT_1351;
    protected final String TEXT_1352;
    protected final String TEXT_1353;
    protected final String TEXT_1354;
    protected final String TEXT_1355;
    protected final String TEXT_1356;
    protected final String TEXT_1357;
    protected final String TEXT_1358;
    protected final String TEXT_1359;
    protected final String TEXT_1360;
    protected final String TEXT_1361;
    protected final String TEXT_1362;
    protected final String TEXT_1363;
    protected final String TEXT_1364;
    protected final String TEXT_1365;
    protected final String TEXT_1366;
    protected final String TEXT_1367;
    protected final String TEXT_1368;
    protected final String TEXT_1369;
    protected final String TEXT_1370;
    protected final String TEXT_1371;
    protected final String TEXT_1372;
    protected final String TEXT_1373;
    protected final String TEXT_1374;
    protected final String TEXT_1375;
    protected final String TEXT_1376;
    protected final String TEXT_1377;
    protected final String TEXT_1378;
    protected final String TEXT_1379;
    protected final String TEXT_1380;
    protected final String TEXT_1381;
    protected final String TEXT_1382;
    protected final String TEXT_1383;
    protected final String TEXT_1384;
    protected final String TEXT_1385;
    protected final String TEXT_1386;
    protected final String TEXT_1387;
    protected final String TEXT_1388;
    protected final String TEXT_1389;
    protected final String TEXT_1390;
    protected final String TEXT_1391;
    protected final String TEXT_1392;
    protected final String TEXT_1393;
    protected final String TEXT_1394;
    protected final String TEXT_1395;
    protected final String TEXT_1396;
    protected final String TEXT_1397;
    protected final String TEXT_1398;
    protected final String TEXT_1399;
    protected final String TEXT_1400;
    protected final String TEXT_1401;
    protected final String TEXT_1402;
    protected final String TEXT_1403;
    protected final String TEXT_1404;
    protected final String TEXT_1405;
    protected final String TEXT_1406;
    protected final String TEXT_1407;
    protected final String TEXT_1408;
    protected final String TEXT_1409;
    protected final String TEXT_1410;
    protected final String TEXT_1411;
    protected final String TEXT_1412;
    protected final String TEXT_1413;
    protected final String TEXT_1414;
    protected final String TEXT_1415;

    {
        // Indentation encodes nesting: four tabs for an element such as Arc or Path, five for its
        // children, six for each Point inside Points. For example, with NL "\n" and a value of 90,
        // TEXT_1229, then 90, then TEXT_1230 give "\n\t\t\t\t\t<Rotation>90</Rotation>".
        TEXT_1229 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<Rotation>").toString();
        // Java runs field initializers and initializer blocks in the order they appear, so NL,
        // declared above, already holds its value when this block reads it.
        TEXT_1230 = "</Rotation>";
        // new StringBuilder(String.valueOf(NL)).append(x).toString() gives the same text as NL +
        // x, the form the field initializers use, so the two styles yield identical fragments.
        TEXT_1231 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<RotationCode>").toString();
        TEXT_1232 = "</RotationCode>";
        TEXT_1233 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<RadiusX>").toString();
        TEXT_1234 = "</RadiusX>";
        TEXT_1235 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<RadiusXCode>").toString();
        TEXT_1236 = "</RadiusXCode>";
        TEXT_1237 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<RadiusY>").toString();
        TEXT_1238 = "</RadiusY>";
        TEXT_1239 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<RadiusYCode>").toString();
        TEXT_1240 = "</RadiusYCode>";
        TEXT_1241 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<StartAngle>").toString();
        TEXT_1242 = "</StartAngle>";
        TEXT_1243 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<StartAngleCode>").toString();
        TEXT_1244 = "</StartAngleCode>";
        TEXT_1245 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<Angle>").toString();
        TEXT_1246 = "</Angle>";
        TEXT_1247 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<AngleCode>").toString();
        TEXT_1248 = "</AngleCode>";
        TEXT_1249 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<FillColorCode>").toString();
        TEXT_1250 = "</FillColorCode>";
        TEXT_1251 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<FillMaterial>").toString();
        // Closes FillMaterial and the enclosing Arc in one fragment, so once this is written
        // nothing more can be added to that Arc.
        TEXT_1252 = new StringBuilder("</FillMaterial>").append(NL).append("\t\t\t\t</Arc>").toString();
        // Its children follow the same open/close pairing as the Arc fields above. The Rotation
        // fragments are separate fields, though their text matches TEXT_1229 and TEXT_1230.
        TEXT_1253 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<EmbeddedObjectPresentation>").toString();
        // writeEmbeddedObjectPresentation passes TEXT_1254 and TEXT_1255 to append with the
        // rotation from writer.format, then the rotation and scale codes when set.
        TEXT_1254 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<Rotation>").toString();
        TEXT_1255 = "</Rotation>";
        TEXT_1256 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<RotationCode>").toString();
        TEXT_1257 = "</RotationCode>";
        TEXT_1258 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<ScaleXCode>").toString();
        TEXT_1259 = "</ScaleXCode>";
        TEXT_1260 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<ScaleYCode>").toString();
        TEXT_1261 = "</ScaleYCode>";
        TEXT_1262 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<ScaleZCode>").toString();
        TEXT_1263 = "</ScaleZCode>";
        // writeEmbeddedObjectPresentation appends the drawing mode between this and TEXT_1265,
        // then each later value between consecutive fragments, ending with the longitude before
        // TEXT_1270.
        TEXT_1264 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<DrawingMode>").toString();
        // From here to TEXT_1270, each fragment closes one child and opens the next. Once
        // DrawingMode is opened, ScaleType, both GIS scales, Latitude and Longitude follow in this
        // fixed order, and the fragment after Longitude closes the element.
        TEXT_1265 = new StringBuilder("</DrawingMode>").append(NL).append("\t\t\t\t\t<ScaleType>").toString();
        // Scale type and both GIS scale values are appended as they are, without writer.format.
        TEXT_1266 = new StringBuilder("</ScaleType>").append(NL).append(
                "\t\t\t\t\t<GISScaleForRealEmbeddedObjectPresentationSize>")
                .toString();
        TEXT_1267 = new StringBuilder("</GISScaleForRealEmbeddedObjectPresentationSize>").append(NL).append(
                "\t\t\t\t\t<GISScaleForFixedEmbeddedObjectPresentationSize>")
                .toString();
        TEXT_1268 = new StringBuilder("</GISScaleForFixedEmbeddedObjectPresentationSize>").append(NL).append(
                "\t\t\t\t\t<Latitude>")
                .toString();
        // Latitude and longitude are appended as they are, so a latitude of 52.5 appears as 52.5.
        TEXT_1269 = new StringBuilder("</Latitude>").append(NL).append("\t\t\t\t\t<Longitude>").toString();
        TEXT_1270 = new StringBuilder("</Longitude>").append(NL).append("\t\t\t\t</EmbeddedObjectPresentation>")
                .toString();
        // RailTrack, Path and PalletRack share this start-tag pattern. The tag name is written
        // without ">", then each attribute opens with a name and quote (TEXT_1272, TEXT_1274) and
        // closes with a separate quote fragment, so each Id value goes between them.
        TEXT_1271 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<RailTrack").toString();
        // appendEnds writes this opening and TEXT_1273 around the source id, and TEXT_1274 and
        // TEXT_1275 around the target id. A track from element 7 to element 9 starts <RailTrack
        // SourceId="7" TargetId="9">; an end that is not set leaves its attribute out.
        TEXT_1272 = " SourceId=\"";
        TEXT_1273 = "\"";
        TEXT_1274 = " TargetId=\"";
        TEXT_1275 = "\"";
        // The start tag stays open until this ">" is written, so every attribute fragment must be
        // written before it and before any child.
        TEXT_1276 = ">";
        // writeRailTrack writes the LineColor element from the writer first, then LineColorCode
        // only when set.
        TEXT_1277 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<LineColorCode>").toString();
        TEXT_1278 = "</LineColorCode>";
        // LineMaterial is chained to LineWidth, so the material is written for every track; the
        // width goes through writer.format.
        TEXT_1279 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<LineMaterial>").toString();
        TEXT_1280 = new StringBuilder("</LineMaterial>").append(NL).append("\t\t\t\t\t<LineWidth>").toString();
        TEXT_1281 = "</LineWidth>";
        TEXT_1282 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<LineWidthCode>").toString();
        TEXT_1283 = "</LineWidthCode>";
        // The path type is appended as it is between TEXT_1284 and TEXT_1285; Width from the
        // writer follows only when not null.
        TEXT_1284 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<PathType>").toString();
        TEXT_1285 = "</PathType>";
        TEXT_1286 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<Points>").toString();
        // appendPoints3D writes this opening, X, Y and Z through writer.format, and TEXT_1288 for
        // each point, so every track point carries Z.
        TEXT_1287 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t\t<Point>").toString();
        TEXT_1288 = "</Point>";
        // Closes the Points list on its own line at child depth and opens Bidirectional straight
        // after. Bidirectional therefore always follows the last Point.
        TEXT_1289 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t</Points>").append(NL)
                .append("\t\t\t\t\t<Bidirectional>").toString();
        TEXT_1290 = "</Bidirectional>";
        // A bare line break with no indentation or tag.
        TEXT_1291 = NL;
        // Closes RailTrack after its children, which appendChildren writes as a nested
        // Presentation section following the bare line break of TEXT_1291.
        TEXT_1292 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t</RailTrack>").toString();
        // writePath opens Path without ">" so appendEnds can add SourceId and TargetId before
        // TEXT_1298 ends the start tag.
        TEXT_1293 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<Path").toString();
        TEXT_1294 = " SourceId=\"";
        TEXT_1295 = "\"";
        TEXT_1296 = " TargetId=\"";
        TEXT_1297 = "\"";
        TEXT_1298 = ">";
        TEXT_1299 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<LineColorCode>").toString();
        TEXT_1300 = "</LineColorCode>";
        TEXT_1301 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<LineMaterial>").toString();
        TEXT_1302 = new StringBuilder("</LineMaterial>").append(NL).append("\t\t\t\t\t<LineWidth>").toString();
        TEXT_1303 = "</LineWidth>";
        TEXT_1304 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<LineWidthCode>").toString();
        TEXT_1305 = "</LineWidthCode>";
        TEXT_1306 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<PathType>").toString();
        // Ends PathType, then leaves a new line indented to child depth with no tag. Whatever is
        // written next starts at that indentation.
        TEXT_1307 = new StringBuilder("</PathType>").append(NL).append("\t\t\t\t\t").toString();
        // Starts with its own line break. When the path has no Width, it follows the tabs at the
        // end of TEXT_1307 directly, leaving a line that holds only tabs.
        TEXT_1308 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<Points>").toString();
        TEXT_1309 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t\t<Point>").toString();
        TEXT_1310 = "</Point>";
        TEXT_1311 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t</Points>").append(NL)
                .append("\t\t\t\t\t<Bidirectional>")
                .toString();
        TEXT_1312 = "</Bidirectional>";
        // The Path-only children start here. They are Bidirectional code value, speed limit and
        // the transporter limit fields, which the RailTrack fragments above do not include.
        TEXT_1313 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<BidirectionalCodeValue>").toString();
        TEXT_1314 = "</BidirectionalCodeValue>";
        // SpeedLimit is written for every path, as the boolean's text, followed by the speed limit
        // value element from writer.write.
        TEXT_1315 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<SpeedLimit>").toString();
        TEXT_1316 = "</SpeedLimit>";
        TEXT_1317 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<LimitNumberOfTransporters>").toString();
        // Closes LimitNumberOfTransporters and opens LimitNumberOfTransportersValue in one
        // fragment. The value element cannot be written without the flag element before it.
        TEXT_1318 = new StringBuilder("</LimitNumberOfTransporters>").append(NL)
                .append("\t\t\t\t\t<LimitNumberOfTransportersValue>").toString();
        TEXT_1319 = "</LimitNumberOfTransportersValue>";
        // Unlike the plain value, the code value has its own opening fragment with a leading
        // newline. It can be written on its own after TEXT_1319.
        TEXT_1320 = new StringBuilder(String.valueOf(NL))
                .append("\t\t\t\t\t<LimitNumberOfTransportersCodeValue>")
                .toString();
        TEXT_1321 = "</LimitNumberOfTransportersCodeValue>";
        TEXT_1322 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t</Path>").toString();
        // writePointNode opens PointNode, writes the header and markup pieces, then FakeNode and
        // Lock through the chain.
        TEXT_1323 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<PointNode>").toString();
        // FakeNode and Lock are joined by TEXT_1325, so Lock always directly follows FakeNode.
        TEXT_1324 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<FakeNode>").toString();
        // A tab sits after </FakeNode>, so that line ends in trailing whitespace.
        TEXT_1325 = new StringBuilder("</FakeNode>\t").append(NL).append("\t\t\t\t\t<Lock>").toString();
        TEXT_1326 = "</Lock>";
        // ColorCode follows the Color element from the writer and is written only when set.
        TEXT_1327 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<ColorCode>").toString();
        TEXT_1328 = "</ColorCode>";
        // Radius is written through writer.format and chained to SpeedLimit; SpeedLimitValue
        // follows from the writer only when not null.
        TEXT_1329 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<Radius>").toString();
        TEXT_1330 = new StringBuilder("</Radius>").append(NL).append("\t\t\t\t\t<SpeedLimit>").toString();
        TEXT_1331 = "</SpeedLimit>";
        TEXT_1332 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t</PointNode>").toString();
        // RectangleNode and PolygonNode have only open and close fragments here. Any content
        // between them comes from other writes.
        TEXT_1333 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<RectangleNode>").toString();
        TEXT_1334 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t</RectangleNode>").toString();
        TEXT_1335 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<PolygonNode>").toString();
        TEXT_1336 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t</PolygonNode>").toString();
        // writeAttractor writes only the header and the rotation; it does not call
        // writeMarkupCommon, so an attractor has no Z element.
        TEXT_1337 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<Attractor>").toString();
        TEXT_1338 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<Rotation>").toString();
        // A tab follows </Rotation>, so the rotation line ends in trailing whitespace, and the
        // same fragment closes Attractor.
        TEXT_1339 = new StringBuilder("</Rotation>\t").append(NL).append("\t\t\t\t</Attractor>").toString();
        // Two spaces come before the four tabs of the PalletRack tag, so its indentation differs
        // from the other elements at this depth.
        TEXT_1340 = new StringBuilder(String.valueOf(NL)).append("  \t\t\t\t<PalletRack").toString();
        TEXT_1341 = " SourceId=\"";
        TEXT_1342 = "\"";
        TEXT_1343 = " TargetId=\"";
        TEXT_1344 = "\"";
        TEXT_1345 = ">";
        // writeStorage writes the LineColor and FillColor elements from the writer, each followed
        // by its code when set.
        TEXT_1346 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<LineColorCode>").toString();
        TEXT_1347 = "</LineColorCode>";
        TEXT_1348 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<FillColorCode>").toString();
        TEXT_1349 = "</FillColorCode>";
        TEXT_1350 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<FillMaterial>").toString();
        TEXT_1351 = new StringBuilder("</FillMaterial>").append(NL).append("\t\t\t\t\t<Width>").toString();
        TEXT_1352 = new StringBuilder("</Width>").append(NL).append("\t\t\t\t\t<Height>").toString();
        // A tab follows </Height>, so the Height line ends in trailing whitespace.
        TEXT_1353 = new StringBuilder("</Height>\t").append(NL).append("\t\t\t\t\t<RightHeight>").toString();
        TEXT_1354 = new StringBuilder("</RightHeight>").append(NL).append("\t\t\t\t\t<AisleHeight>").toString();
        TEXT_1355 = new StringBuilder("</AisleHeight>").append(NL).append("\t\t\t\t\t<RightAisleHeight>").toString();
        // Heights, rotation, level height and cell width go through writer.format; the counts,
        // types, direction and flags later in the chain are appended as they are.
        TEXT_1356 = new StringBuilder("</RightAisleHeight>").append(NL).append("\t\t\t\t\t<Rotation>").toString();
        // From Width through IsObstacle the PalletRack children are chained close-then-open. Once
        // Width is opened, all of them must be written in this exact order, and TEXT_1369 then
        // closes PalletRack.
        TEXT_1357 = new StringBuilder("</Rotation>").append(NL).append("\t\t\t\t\t<CellsDefinitionType>").toString();
        TEXT_1358 = new StringBuilder("</CellsDefinitionType>").append(NL).append("\t\t\t\t\t<NumberOfCells>")
                .toString();
        TEXT_1359 = new StringBuilder("</NumberOfCells>").append(NL).append("\t\t\t\t\t<NumberOfDeepPositions>")
                .toString();
        TEXT_1360 = new StringBuilder("</NumberOfDeepPositions>").append(NL).append("\t\t\t\t\t<NumberOfLevels>")
                .toString();
        TEXT_1361 = new StringBuilder("</NumberOfLevels>").append(NL).append("\t\t\t\t\t<LevelHeight>").toString();
        TEXT_1362 = new StringBuilder("</LevelHeight>").append(NL).append("\t\t\t\t\t<CellWidth>").toString();
        TEXT_1363 = new StringBuilder("</CellWidth>").append(NL).append("\t\t\t\t\t<Type>").toString();
        TEXT_1364 = new StringBuilder("</Type>").append(NL).append("\t\t\t\t\t<Direction>").toString();
        TEXT_1365 = new StringBuilder("</Direction>").append(NL).append("\t\t\t\t\t<AisleBelow>").toString();
        TEXT_1366 = new StringBuilder("</AisleBelow>").append(NL).append("\t\t\t\t\t<DrawLegs>").toString();
        TEXT_1367 = new StringBuilder("</DrawLegs>").append(NL).append("\t\t\t\t\t<CellsBetweenLegs>").toString();
        TEXT_1368 = new StringBuilder("</CellsBetweenLegs>").append(NL).append("\t\t\t\t\t<IsObstacle>").toString();
        TEXT_1369 = new StringBuilder("</IsObstacle>").append(NL).append("\t\t\t\t</PalletRack>").toString();
        // writeWall writes the header, markup pieces and wall pieces, then Closed and Points
        // chained, each point carrying X, Y and Z.
        TEXT_1370 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<Wall>").toString();
        TEXT_1371 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<Closed>").toString();
        // Wall writes Closed before its Points list, and this fragment links the two. Points
        // cannot come without Closed.
        TEXT_1372 = new StringBuilder("</Closed>").append(NL).append("\t\t\t\t\t<Points>").toString();
        TEXT_1373 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t\t<Point>").toString();
        TEXT_1374 = "</Point>";
        // Closes both Points and Wall, so nothing can follow the last Point inside a Wall.
        TEXT_1375 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t</Points>").append(NL)
                .append("\t\t\t\t</Wall>").toString();
        // RectangleWall writes Width and Height through writer.format after the shared wall
        // pieces, which include its Rotation.
        TEXT_1376 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<RectangleWall>").toString();
        TEXT_1377 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<Width>").toString();
        TEXT_1378 = new StringBuilder("</Width>").append(NL).append("\t\t\t\t\t<Height>").toString();
        TEXT_1379 = new StringBuilder("</Height>").append(NL).append("\t\t\t\t</RectangleWall>").toString();
        // OvalWall writes RadiusX and RadiusY chained through writer.format, then Circle as a
        // separate pair.
        TEXT_1380 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<OvalWall>").toString();
        TEXT_1381 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<RadiusX>").toString();
        // RadiusX and RadiusY are chained, while Circle has its own open and close pair and is
        // written on its own line.
        TEXT_1382 = new StringBuilder("</RadiusX>").append(NL).append("\t\t\t\t\t<RadiusY>").toString();
        TEXT_1383 = "</RadiusY>";
        TEXT_1384 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<Circle>").toString();
        TEXT_1385 = "</Circle>";
        TEXT_1386 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t</OvalWall>").toString();
        // TargetLine writes its line colour through writeLevelLine and its points with X and Y
        // only through appendPoints2D.
        TEXT_1387 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<TargetLine>").toString();
        TEXT_1388 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<Points>").toString();
        TEXT_1389 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t\t<Point>").toString();
        TEXT_1390 = "</Point>";
        TEXT_1391 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t</Points>").append(NL)
                .append("\t\t\t\t</TargetLine>")
                .toString();
        // FlowStatistics writes Dx and Dy through writer.format and Direction as it is, all
        // chained.
        TEXT_1392 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<FlowStatistics>").toString();
        TEXT_1393 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<Dx>").toString();
        TEXT_1394 = new StringBuilder("</Dx>").append(NL).append("\t\t\t\t\t<Dy>").toString();
        TEXT_1395 = new StringBuilder("</Dy>").append(NL).append("\t\t\t\t\t<Direction>").toString();
        TEXT_1396 = new StringBuilder("</Direction>").append(NL).append("\t\t\t\t</FlowStatistics>").toString();
        // Pathway points are written with appendPoints2D, so they carry X and Y only.
        TEXT_1397 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<Pathway>").toString();
        TEXT_1398 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<Points>").toString();
        TEXT_1399 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t\t<Point>").toString();
        TEXT_1400 = "</Point>";
        TEXT_1401 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t</Points>").append(NL)
                .append("\t\t\t\t</Pathway>")
                .toString();
        // Network writes only its header before the nested section of its nodes and paths, and its
        // Z after that section.
        TEXT_1402 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<Network>").toString();
        // A bare line break inside Network. The Z child has its own opening fragment with a
        // leading newline.
        TEXT_1403 = NL;
        TEXT_1404 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<Z>").toString();
        TEXT_1405 = new StringBuilder("</Z>").append(NL).append("\t\t\t\t</Network>").toString();

        // GISNetwork is indented with six tabs, two levels deeper than Network, and its opening
        // and closing fragments are separated only by the bare line break in TEXT_1407.
        TEXT_1406 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t\t<GISNetwork>").toString();
        // GISNetwork's header is written at depth 7, one deeper than its six-tab start tag; its
        // children follow as a nested section.
        TEXT_1407 = NL;
        TEXT_1408 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t\t</GISNetwork>").toString();

        // writeRoadNetwork writes DrivingDirection, the lane width when set, the road background
        // colour and material, and the delimiter styles and colours before the two flags.
        TEXT_1409 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<RoadNetwork>").toString();
        // RoadNetwork children use the same pattern. DrivingDirection is a separate pair, and
        // RoadBackgroundMaterial is chained to LanesDelimitingLineStyle through TEXT_1413.
        TEXT_1410 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<DrivingDirection>").toString();
        // The driving direction is appended as it is; LaneWidth from the writer follows only when
        // not null.
        TEXT_1411 = "</DrivingDirection>";
        TEXT_1412 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<RoadBackgroundMaterial>").toString();
        TEXT_1413 = new StringBuilder("</RoadBackgroundMaterial>").append(NL).append(
                "\t\t\t\t\t<LanesDelimitingLineStyle>")
                .toString();
        TEXT_1414 = "</LanesDelimitingLineStyle>";
        // Opens DirectionsDelimitingLineStyle on a new line at child depth. No closing fragment
        // for it is assigned in this block.
        TEXT_1415 = new StringBuilder(String.valueOf(NL)).append(
                "\t\t\t\t\t<DirectionsDelimitingLineStyle>")
                .toString();
    }

  /*
  * Holds the literal text pieces of a generated XML presentation. Writing them in numeric order,
  * with values placed between them, produces nested elements. The number of tabs after each line
  * break sets the nesting depth: four tabs for an element under the presentation, five for its
  * child fields and six for items inside those.
  */
	protected final String TEXT_1416 = "</DirectionsDelimitingLineStyle>";
	/**
	 * Each fragment closes the previous element and opens the next one. The value goes between
	 * them. For example, TEXT_1426, "3", TEXT_1427, "4" gives a line break, five tabs, <Dx>3</Dx>,
	 * then another line break, five tabs, <Dy>4.
	 */
	protected final String TEXT_1417 = NL + "\t\t\t\t\t<ShowLaneConnectors>";
	/**
	 * ShowLaneConnectors and SignalStateAnimationVisible are chained and written together for
	 * every road network, as booleans' text.
	 */
	protected final String TEXT_1418 = "</ShowLaneConnectors>" + NL + "\t\t\t\t\t<SignalStateAnimationVisible>";
	protected final String TEXT_1419 = "</SignalStateAnimationVisible>";
	/**
	 * A bare line break. It starts whatever is written next on its own line, at whatever
	 * indentation that next piece supplies.
	 */
	protected final String TEXT_1420 = NL;
	/**
	 * Closes RoadNetwork after the nested section of its roads and junctions that appendChildren
	 * writes.
	 */
	protected final String TEXT_1421 = NL + "\t\t\t\t</RoadNetwork>";
	/**
	 * ServicePoint writes the header, markup pieces and service unit pieces before its Rotation.
	 */
	protected final String TEXT_1422 = NL + "\t\t\t\t<ServicePoint>";
	protected final String TEXT_1423 = NL + "\t\t\t\t\t<Rotation>";
	protected final String TEXT_1424 = "</Rotation>" + NL + "\t\t\t\t</ServicePoint>";
	/**
	 * ServiceLine writes Dx and Dy through writer.format and Bidirectional as it is, chained
	 * through TEXT_1429, which closes the element.
	 */
	protected final String TEXT_1425 = NL + "\t\t\t\t<ServiceLine>";
	protected final String TEXT_1426 = NL + "\t\t\t\t\t<Dx>";
	protected final String TEXT_1427 = "</Dx>" + NL + "\t\t\t\t\t<Dy>";
	protected final String TEXT_1428 = "</Dy>" + NL + "\t\t\t\t\t<Bidirectional>";
	protected final String TEXT_1429 = "</Bidirectional>" + NL + "\t\t\t\t</ServiceLine>";
	/**
	 * QueueLine writes its points through writePointList and the queue path pieces from the writer
	 * before ExceededQueuePolicy.
	 */
	protected final String TEXT_1430 = NL + "\t\t\t\t<QueueLine>";
	protected final String TEXT_1431 = NL + "\t\t\t\t\t<ExceededQueuePolicy>";
	protected final String TEXT_1432 = "</ExceededQueuePolicy>" + NL + "\t\t\t\t</QueueLine>";
	/**
	 * ServiceWithArea writes only the header before the optional service colour; it does not call
	 * writeMarkupCommon.
	 */
	protected final String TEXT_1433 = NL + "\t\t\t\t<ServiceWithArea>";
	protected final String TEXT_1434 = NL;
	/**
	 * Carries tabs but no leading line break. It relies on the preceding bare NL fragment to start
	 * the line.
	 */
	protected final String TEXT_1435 = "\t\t\t\t\t<ServiceColor>";
	protected final String TEXT_1436 = "</ServiceColor>";
	/**
	 * Written whether or not a service colour exists, as the line break before the nested section
	 * of the service's children.
	 */
	protected final String TEXT_1437 = NL;
	/**
	 * Z follows the children and goes through writer.format; TEXT_1439 closes Z and the element
	 * together.
	 */
	protected final String TEXT_1438 = NL + "\t\t\t\t\t<Z>";
	protected final String TEXT_1439 = "</Z>" + NL + "\t\t\t\t</ServiceWithArea>";
	/**
	 * ServiceWithLine uses the same start as ServiceWithArea, then a long chain after Z.
	 */
	protected final String TEXT_1440 = NL + "\t\t\t\t<ServiceWithLine>";
	protected final String TEXT_1441 = NL;
	protected final String TEXT_1442 = "\t\t\t\t\t<ServiceColor>";
	protected final String TEXT_1443 = "</ServiceColor>";
	protected final String TEXT_1444 = NL;
	protected final String TEXT_1445 = NL + "\t\t\t\t\t<Z>";
	/**
	 * From Z through QueueChoicePolicy the children are chained, so once Z is opened all eleven
	 * values are written in this order. Service type, queue type, group behavior mode and group
	 * behavior are appended as they are.
	 */
	protected final String TEXT_1446 = "</Z>" + NL + "\t\t\t\t\t<Type>";
	protected final String TEXT_1447 = "</Type>" + NL + "\t\t\t\t\t<QueueType>";
	protected final String TEXT_1448 = "</QueueType>" + NL + "\t\t\t\t\t<Bidirectional>";
	protected final String TEXT_1449 = "</Bidirectional>" + NL + "\t\t\t\t\t<WaitingAreaEnabled>";
	/**
	 * The queue colours are written through colorText, so a null colour gives an empty element.
	 */
	protected final String TEXT_1450 = "</WaitingAreaEnabled>" + NL + "\t\t\t\t\t<QueueColor>";
	protected final String TEXT_1451 = "</QueueColor>" + NL + "\t\t\t\t\t<ReverseQueueColor>";
	protected final String TEXT_1452 = "</ReverseQueueColor>" + NL + "\t\t\t\t\t<GroupBehaviorMode>";
	protected final String TEXT_1453 = "</GroupBehaviorMode>" + NL + "\t\t\t\t\t<GroupBehavior>";
	protected final String TEXT_1454 = "</GroupBehavior>" + NL + "\t\t\t\t\t<WaitForExit>";
	protected final String TEXT_1455 = "</WaitForExit>" + NL + "\t\t\t\t\t<QueueChoicePolicy>";
	protected final String TEXT_1456 = "</QueueChoicePolicy>";
	/**
	 * Manual and priority choice codes are written only when set, after QueueChoicePolicy.
	 */
	protected final String TEXT_1457 = NL + "\t\t\t\t\t<ManualQueueChoice>";
	protected final String TEXT_1458 = "</ManualQueueChoice>";
	protected final String TEXT_1459 = NL + "\t\t\t\t\t<QueuePriorityChoice>";
	protected final String TEXT_1460 = "</QueuePriorityChoice>";
	protected final String TEXT_1461 = NL + "\t\t\t\t</ServiceWithLine>";
	/**
	 * writeEscalatorGroup writes header, markup and service unit pieces, then Speed and StepDepth
	 * from the writer, UpperLevel when set, and the geometry chain.
	 */
	protected final String TEXT_1462 = NL + "\t\t\t\t<EscalatorGroup>";
	/**
	 * UpperLevel holds the id of the upper level and is written only when that level is an
	 * AbstractModelElement.
	 */
	protected final String TEXT_1463 = NL + "\t\t\t\t\t<UpperLevel>";
	protected final String TEXT_1464 = "</UpperLevel>";
	/**
	 * SlopeType through PedestrianBehaviorUp are chained; angle, rise, width and length go through
	 * writer.format.
	 */
	protected final String TEXT_1465 = NL + "\t\t\t\t\t<SlopeType>";
	protected final String TEXT_1466 = "</SlopeType>" + NL + "\t\t\t\t\t<Angle>";
	protected final String TEXT_1467 = "</Angle>" + NL + "\t\t\t\t\t<Rise>";
	protected final String TEXT_1468 = "</Rise>" + NL + "\t\t\t\t\t<Width>";
	protected final String TEXT_1469 = "</Width>" + NL + "\t\t\t\t\t<Length>";
	protected final String TEXT_1470 = "</Length>" + NL + "\t\t\t\t\t<PedestrianBehaviorUp>";
	protected final String TEXT_1471 = "</PedestrianBehaviorUp>";
	/**
	 * Each walking percentage code is written only when set; the pedestrian behavior before it is
	 * written every time.
	 */
	protected final String TEXT_1472 = NL + "\t\t\t\t\t<WalkingPercentageUpCode>";
	protected final String TEXT_1473 = "</WalkingPercentageUpCode>";
	protected final String TEXT_1474 = NL + "\t\t\t\t\t<PedestrianBehaviorDown>";
	protected final String TEXT_1475 = "</PedestrianBehaviorDown>";
	protected final String TEXT_1476 = NL + "\t\t\t\t\t<WalkingPercentageDownCode>";
	protected final String TEXT_1477 = "</WalkingPercentageDownCode>";
	/**
	 * LowerLandingLength through Rotation are chained, all through writer.format; TEXT_1484 then
	 * leaves the line at child depth for the balustrade colour.
	 */
	protected final String TEXT_1478 = NL + "\t\t\t\t\t<LowerLandingLength>";
	protected final String TEXT_1479 = "</LowerLandingLength>" + NL + "\t\t\t\t\t<UpperLandingLength>";
	protected final String TEXT_1480 = "</UpperLandingLength>" + NL + "\t\t\t\t\t<LeftBalustradeWidth>";
	protected final String TEXT_1481 = "</LeftBalustradeWidth>" + NL + "\t\t\t\t\t<RightBalustradeWidth>";
	protected final String TEXT_1482 = "</RightBalustradeWidth>" + NL + "\t\t\t\t\t<InternalBalustradeWidth>";
	protected final String TEXT_1483 = "</InternalBalustradeWidth>" + NL + "\t\t\t\t\t<Rotation>";
	/**
	 * Ends with a line break and child-depth tabs but no tag. The next content written is indented
	 * as a child of EscalatorGroup.
	 */
	protected final String TEXT_1484 = "</Rotation>" + NL + "\t\t\t\t\t";
	/**
	 * SolidBalustrade is written as the boolean's text after the balustrade colour.
	 */
	protected final String TEXT_1485 = NL + "\t\t\t\t\t<SolidBalustrade>";
	protected final String TEXT_1486 = "</SolidBalustrade>";
	/**
	 * Line break before the nested section of the group's escalators, written by appendChildren.
	 */
	protected final String TEXT_1487 = NL;
	protected final String TEXT_1488 = NL + "\t\t\t\t</EscalatorGroup>";
	/**
	 * Indented one level deeper than EscalatorGroup, so each Escalator appears as a child element.
	 * Its closing tag is part of TEXT_1491.
	 */
	protected final String TEXT_1489 = NL + "\t\t\t\t\t<Escalator>";
	/**
	 * An escalator's header and pieces are written at depth 6 inside EscalatorGroup; its movement
	 * direction is appended as it is.
	 */
	protected final String TEXT_1490 = NL + "\t\t\t\t\t\t<MovementDirection>";
	protected final String TEXT_1491 = "</MovementDirection>" + NL + "\t\t\t\t\t</Escalator>";
	protected final String TEXT_1492 = NL + "\t\t\t\t<QueueSerpentine>";
	/**
	 * Three tabs with no line break, written after the belt barrier colour and before TEXT_1494,
	 * so they end that line as trailing whitespace.
	 */
	protected final String TEXT_1493 = "\t\t\t";
	protected final String TEXT_1494 = NL + "\t\t\t\t</QueueSerpentine>";
	/**
	 * writeLevel writes the level header, then Z and LevelVisibility chained, then the elements on
	 * the level as a nested section.
	 */
	protected final String TEXT_1495 = NL + "\t\t\t\t<Level>";
	protected final String TEXT_1496 = NL + "\t\t\t\t\t<Z>";
	protected final String TEXT_1497 = "</Z>" + NL + "\t\t\t\t\t<LevelVisibility>";
	protected final String TEXT_1498 = "</LevelVisibility>";
	/**
	 * Line break before the nested Presentation section of the level's elements.
	 */
	protected final String TEXT_1499 = NL;
	protected final String TEXT_1500 = NL + "\t\t\t\t</Level>";
	/**
	 * The start tag is left open. The SourceId and TargetId pairs that follow are written as
	 * attributes inside it. TEXT_1506 then adds the closing ">". Each attribute value goes between
	 * its opening fragment and the following quote fragment.
	 */
	protected final String TEXT_1501 = NL + "\t\t\t\t<Road";
	protected final String TEXT_1502 = " SourceId=\"";
	protected final String TEXT_1503 = "\"";
	protected final String TEXT_1504 = " TargetId=\"";
	protected final String TEXT_1505 = "\"";
	/**
	 * Ends the Road start tag after the optional SourceId and TargetId attributes; the header and
	 * children follow.
	 */
	protected final String TEXT_1506 = ">";
	/**
	 * RoadDelimiterMaterial through Points are chained: material, forward lane count,
	 * Bidirectional and backward lane count are appended as they are, and the last fragment opens
	 * Points.
	 */
	protected final String TEXT_1507 = NL + "\t\t\t\t\t<RoadDelimiterMaterial>";
	protected final String TEXT_1508 = "</RoadDelimiterMaterial>" + NL + "\t\t\t\t\t<ForwardLanesCount>";
	protected final String TEXT_1509 = "</ForwardLanesCount>" + NL + "\t\t\t\t\t<Bidirectional>";
	protected final String TEXT_1510 = "</Bidirectional>" + NL + "\t\t\t\t\t<BackwardLanesCount>";
	protected final String TEXT_1511 = "</BackwardLanesCount>" + NL + "\t\t\t\t\t<Points>";
	/**
	 * Written once per point inside Points. Each one starts a new line at six tabs.
	 */
	protected final String TEXT_1512 = NL + "\t\t\t\t\t\t<Point>";
	protected final String TEXT_1513 = "</Point>";
	protected final String TEXT_1514 = NL + "\t\t\t\t\t</Points>";
	/**
	 * Line break after Points and before the nested section of the road's children.
	 */
	protected final String TEXT_1515 = NL;
	protected final String TEXT_1516 = NL + "\t\t\t\t</Road>";
	/**
	 * RoadJunction writes FakeNode and then its children as a nested section.
	 */
	protected final String TEXT_1517 = NL + "\t\t\t\t<RoadJunction>";
	protected final String TEXT_1518 = NL + "\t\t\t\t\t<FakeNode>";
	protected final String TEXT_1519 = "</FakeNode>";
	protected final String TEXT_1520 = NL;
	protected final String TEXT_1521 = NL + "\t\t\t\t</RoadJunction>";
	protected final String TEXT_1522 = NL + "\t\t\t\t<RoadStopline>";
	/**
	 * LeftLane and RightLane are chained and appended as they are.
	 */
	protected final String TEXT_1523 = NL + "\t\t\t\t\t<LeftLane>";
	protected final String TEXT_1524 = "</LeftLane>" + NL + "\t\t\t\t\t<RightLane>";
	protected final String TEXT_1525 = "</RightLane>";
	/**
	 * Junction holds the id of the junction and is written only when it is an
	 * AbstractModelElement.
	 */
	protected final String TEXT_1526 = NL + "\t\t\t\t\t<Junction>";
	protected final String TEXT_1527 = "</Junction>";
	/**
	 * StartSpeedLimitSign is written every time; SpeedLimitValue from the writer follows only when
	 * not null, and YieldSign starts its own line after it.
	 */
	protected final String TEXT_1528 = NL + "\t\t\t\t\t<StartSpeedLimitSign>";
	protected final String TEXT_1529 = "</StartSpeedLimitSign>";
	protected final String TEXT_1530 = NL + "\t\t\t\t\t<YieldSign>";
	protected final String TEXT_1531 = "</YieldSign>" + NL + "\t\t\t\t\t<EndOfSpeedLimitSign>";
	protected final String TEXT_1532 = "</EndOfSpeedLimitSign>";
	protected final String TEXT_1533 = NL;
	/**
	 * Has no leading indentation. It is placed directly after the preceding bare NL fragment, so
	 * the tag starts at the beginning of the line.
	 */
	protected final String TEXT_1534 = "<EmbeddedObject>";
	protected final String TEXT_1535 = NL;
	/**
	 * Closes EmbeddedObject and RoadStopline together. Without a library controller,
	 * writeRoadStopline writes only fromBreak of this fragment, the line break, four tabs and
	 * </RoadStopline>, so the stop line is still closed.
	 */
	protected final String TEXT_1536 = "</EmbeddedObject>" + NL + "\t\t\t\t</RoadStopline>";
	protected final String TEXT_1537 = NL + "\t\t\t\t<BusStop>";
	protected final String TEXT_1538 = NL + "\t\t\t\t</BusStop>";
	/**
	 * ParkingLot writes Type and ParkingSpaceCount chained and appended as they are, then the
	 * space length from the writer when set.
	 */
	protected final String TEXT_1539 = NL + "\t\t\t\t<ParkingLot>";
	protected final String TEXT_1540 = NL + "\t\t\t\t\t<Type>";
	protected final String TEXT_1541 = "</Type>" + NL + "\t\t\t\t\t<ParkingSpaceCount>";
	protected final String TEXT_1542 = "</ParkingSpaceCount>";
	protected final String TEXT_1543 = NL + "\t\t\t\t</ParkingLot>";
	/**
	 * Opens the tag the same way as Road: attributes go between this fragment and the ">" in
	 * TEXT_1549.
	 */
	protected final String TEXT_1544 = NL + "\t\t\t\t<LaneConnector";
	protected final String TEXT_1545 = " SourceId=\"";
	protected final String TEXT_1546 = "\"";
	protected final String TEXT_1547 = " TargetId=\"";
	protected final String TEXT_1548 = "\"";
	protected final String TEXT_1549 = ">";
	/**
	 * SourceLane and TargetLane are chained and appended as they are.
	 */
	protected final String TEXT_1550 = NL + "\t\t\t\t\t<SourceLane>";
	protected final String TEXT_1551 = "</SourceLane>" + NL + "\t\t\t\t\t<TargetLane>";
	protected final String TEXT_1552 = "</TargetLane>";
	/**
	 * A complete element with a fixed value. No value is inserted into it, so CustomPoints is
	 * either written as true or not written at all.
	 */
	protected final String TEXT_1553 = NL + "\t\t\t\t\t<CustomPoints>true</CustomPoints>";
	protected final String TEXT_1554 = NL + "\t\t\t\t</LaneConnector>";
	protected final String TEXT_1555 = NL + "\t\t\t\t<RailroadSwitch>";
	/**
	 * Unlike its siblings, RailroadSwitchType has a line break but no indentation, so the tag
	 * starts at the beginning of its line.
	 */
	protected final String TEXT_1556 = NL + "<RailroadSwitchType>";
	protected final String TEXT_1557 = "</RailroadSwitchType>";
	/**
	 * SwitchingTrack holds the track's id and is written only when the track is an
	 * AbstractModelElement.
	 */
	protected final String TEXT_1558 = NL + "\t\t\t\t\t<SwitchingTrack>";
	protected final String TEXT_1559 = "</SwitchingTrack>";
	protected final String TEXT_1560 = NL + "\t\t\t\t</RailroadSwitch>";
	/**
	 * Railyard writes its header and then its children as a nested section.
	 */
	protected final String TEXT_1561 = NL + "\t\t\t\t<Railyard>";
	protected final String TEXT_1562 = NL;
	protected final String TEXT_1563 = NL + "\t\t\t\t</Railyard>";
	protected final String TEXT_1564 = NL + "\t\t\t\t<RailStopline>";
	/**
	 * Offset is written through writer.format after the stop line's Z.
	 */
	protected final String TEXT_1565 = NL + "\t\t\t\t\t<Offset>";
	protected final String TEXT_1566 = "</Offset>";
	protected final String TEXT_1567 = NL;
	protected final String TEXT_1568 = "<EmbeddedObject>";
	protected final String TEXT_1569 = NL;
	/**
	 * As with RoadStopline, fromBreak of this fragment closes the element when there is no library
	 * controller.
	 */
	protected final String TEXT_1570 = "</EmbeddedObject>" + NL + "\t\t\t\t</RailStopline>";
	/**
	 * writeDensityMap writes header and markup pieces, then the chain from Width through
	 * TimePeriod.
	 */
	protected final String TEXT_1571 = NL + "\t\t\t\t<DensityMap>";
	protected final String TEXT_1572 = NL + "\t\t\t\t\t<Width>";
	/**
	 * Width, Height, Transparency and CriticalDensity use writer.format; Type and TimePeriod are
	 * appended as they are.
	 */
	protected final String TEXT_1573 = "</Width>" + NL + "\t\t\t\t\t<Height>";
	protected final String TEXT_1574 = "</Height>" + NL + "\t\t\t\t\t<Transparency>";
	protected final String TEXT_1575 = "</Transparency>" + NL + "\t\t\t\t\t<CriticalDensity>";
	protected final String TEXT_1576 = "</CriticalDensity>" + NL + "\t\t\t\t\t<Type>";
	protected final String TEXT_1577 = "</Type>" + NL + "\t\t\t\t\t<TimePeriod>";
	protected final String TEXT_1578 = "</TimePeriod>";
	/**
	 * DisplayedValue through ColorScheme are chained and appended as they are; the WindowTime
	 * element from the writer, when set, comes before this.
	 */
	protected final String TEXT_1579 = NL + "\t\t\t\t\t<DisplayedValue>";
	protected final String TEXT_1580 = "</DisplayedValue>" + NL + "\t\t\t\t\t<EnableAttenuation>";
	protected final String TEXT_1581 = "</EnableAttenuation>" + NL + "\t\t\t\t\t<ColorScheme>";
	protected final String TEXT_1582 = "</ColorScheme>";
	/**
	 * CustomColor is written only when it has content.
	 */
	protected final String TEXT_1583 = NL + "\t\t\t\t\t<CustomColor>";
	protected final String TEXT_1584 = "</CustomColor>";
	protected final String TEXT_1585 = NL + "\t\t\t\t</DensityMap>";
	protected final String TEXT_1586 = NL + "\t\t\t\t<GISPoint>";
	protected final String TEXT_1587 = NL + "\t\t\t\t\t<Latitude>";
	/**
	 * A tab follows </Latitude>, so that line ends in trailing whitespace. Latitude, longitude and
	 * radius are appended as they are.
	 */
	protected final String TEXT_1588 = "</Latitude>" + "\t" + NL + "\t\t\t\t\t<Longitude>";
	protected final String TEXT_1589 = "</Longitude>" + NL + "\t\t\t\t\t<Radius>";
	protected final String TEXT_1590 = "</Radius>";
	/**
	 * RadiusCode and FillColorCode are each written only when set.
	 */
	protected final String TEXT_1591 = NL + "\t\t\t\t\t<RadiusCode>";
	protected final String TEXT_1592 = "</RadiusCode>";
	protected final String TEXT_1593 = NL + "\t\t\t\t\t<FillColorCode>";
	protected final String TEXT_1594 = "</FillColorCode>";
	protected final String TEXT_1595 = NL + "\t\t\t\t</GISPoint>";
	/**
	 * GISRegion writes header, markup and GIS pieces, then its fill colour, code and material at
	 * depth 5.
	 */
	protected final String TEXT_1596 = NL + "\t\t\t\t<GISRegion>";
	protected final String TEXT_1597 = NL + "\t\t\t\t</GISRegion>";
	/**
	 * Opens the tag the same way as Road. Unlike the other attribute-bearing tags, the closing ">"
	 * here is followed by a line break, so the first child element is preceded by an extra line
	 * break.
	 */
	protected final String TEXT_1598 = NL + "\t\t\t\t<GISRoute";
	protected final String TEXT_1599 = " SourceId=\"";
	protected final String TEXT_1600 = "\"";
	protected final String TEXT_1601 = " TargetId=\"";
	protected final String TEXT_1602 = "\"";
	protected final String TEXT_1603 = ">" + NL;
	/**
	 * Bidirectional is written after the header, markup and GIS pieces, as the boolean's text.
	 */
	protected final String TEXT_1604 = NL + "\t\t\t\t\t<Bidirectional>";
	/**
	 * Contains two line breaks, which leaves an empty line before the closing GISRoute tag.
	 */
	protected final String TEXT_1605 = "</Bidirectional>" + NL + NL + "\t\t\t\t</GISRoute>";

  // Fields that hold XML text fragments for storage tanks, pipes, conveyors, cranes, racks, lifts,
  // stations and controls.


  /**
   * Each fragment closes the previous element and opens the next, so a value is written between
   * two consecutive fragments. For example, TEXT_1606, TEXT_1607, "2.5", TEXT_1608, "4", TEXT_1609
   * gives one StorageTank with Diameter 2.5 and Height 4. Many fragments repeat another's text but
   * are separate fields, so editing one changes only the element it belongs to.
   */
  protected final String TEXT_1606 = NL + "\t\t\t\t<StorageTank>";
  /**
   * Diameter and Height go through writer.format; the line material and colour from
   * writeFluidMarkup come before them.
   */
  protected final String TEXT_1607 = NL + "\t\t\t\t\t<Diameter>";
  /**
   * The tabs before the line break become trailing whitespace in the output. Editing them changes
   * the written bytes but not the parsed values.
   */
  protected final String TEXT_1608 = "</Diameter>\t\t\t\t" + NL + "\t\t\t\t\t<Height>";
  protected final String TEXT_1609 = "</Height>\t\t\t\t" + NL + "\t\t\t\t</StorageTank>";
  protected final String TEXT_1610 = NL + "\t\t\t\t<Pipe>";
  protected final String TEXT_1611 = NL + "\t\t\t\t\t<Diameter>";
  /**
   * Closes Diameter and opens Points, so every pipe writes a Points element, empty when the pipe
   * has no points.
   */
  protected final String TEXT_1612 = "</Diameter>" + NL + "\t\t\t\t\t<Points>";
  /**
   * The Points element is opened by TEXT_1612 and closed by TEXT_1615, so any Point pairs belong
   * between those two.
   */
  protected final String TEXT_1613 = NL + "\t\t\t\t\t\t<Point>";
  protected final String TEXT_1614 = "</Point>";
  protected final String TEXT_1615 = NL + "\t\t\t\t\t</Points>" + NL + "\t\t\t\t</Pipe>";
  /**
   * BulkConveyorBelt writes Width, DrawStands and StandsLevel chained into Points; the point list
   * is cast to OMPointList<OMPoint3D> for appendPoints3D.
   */
  protected final String TEXT_1616 = NL + "\t\t\t\t<BulkConveyorBelt>";
  protected final String TEXT_1617 = NL + "\t\t\t\t\t<Width>";
  protected final String TEXT_1618 = "</Width>" + NL + "\t\t\t\t\t<DrawStands>";
  protected final String TEXT_1619 = "</DrawStands>" + NL + "\t\t\t\t\t<StandsLevel>";
  protected final String TEXT_1620 = "</StandsLevel>" + NL + "\t\t\t\t\t<Points>";
  protected final String TEXT_1621 = NL + "\t\t\t\t\t\t<Point>";
  protected final String TEXT_1622 = "</Point>";
  protected final String TEXT_1623 = NL + "\t\t\t\t\t</Points>" + NL + "\t\t\t\t</BulkConveyorBelt>";
  protected final String TEXT_1624 = NL + "\t\t\t\t<ConveyorNetwork>";
  /**
   * Only a line break. The content written between the ConveyorNetwork start tag and the Z element
   * gets no indentation from this class.
   */
  protected final String TEXT_1625 = NL;
  /**
   * Z follows the conveyor network's children and goes through writer.format.
   */
  protected final String TEXT_1626 = NL + "\t\t\t\t\t<Z>";
  protected final String TEXT_1627 = "</Z>" + NL + "\t\t\t\t</ConveyorNetwork>";
  /**
   * The start tag is left unclosed so the optional SourceId and TargetId attributes can follow,
   * and TEXT_1633 must come after them to close the tag with ">". Each attribute value goes
   * between its opening fragment and the bare quote after it. Nothing here escapes the value, so
   * it must not contain a double quote or "<".
   */
  protected final String TEXT_1628 = NL + "\t\t\t\t<Conveyor";
  protected final String TEXT_1629 = " SourceId=\"";
  protected final String TEXT_1630 = "\"";
  protected final String TEXT_1631 = " TargetId=\"";
  protected final String TEXT_1632 = "\"";
  protected final String TEXT_1633 = ">";
  /**
   * writeConveyor writes Width from the writer when set and the LineColor element before this
   * optional code.
   */
  protected final String TEXT_1634 = NL + "\t\t\t\t\t<LineColorCode>";
  protected final String TEXT_1635 = "</LineColorCode>";
  /**
   * LineMaterial through Points are chained: the material and the two flags are appended as they
   * are, StandsLevel goes through writer.format.
   */
  protected final String TEXT_1636 = NL + "\t\t\t\t\t<LineMaterial>";
  protected final String TEXT_1637 = "</LineMaterial>" + NL + "\t\t\t\t\t<DrawStands>";
  protected final String TEXT_1638 = "</DrawStands>" + NL + "\t\t\t\t\t<StandsLevel>";
  protected final String TEXT_1639 = "</StandsLevel>" + NL + "\t\t\t\t\t<IsObstacle>";
  protected final String TEXT_1640 = "</IsObstacle>" + NL + "\t\t\t\t\t<Points>";
  protected final String TEXT_1641 = NL + "\t\t\t\t\t\t<Point>";
  protected final String TEXT_1642 = "</Point>";
  protected final String TEXT_1643 = NL + "\t\t\t\t\t</Points>";
  /**
   * Line break after Points and before the conveyor's children, which appendChildren writes as a
   * nested section.
   */
  protected final String TEXT_1644 = NL;
  protected final String TEXT_1645 = NL + "\t\t\t\t</Conveyor>";
  /**
   * writeCrane writes the three lengths from the writer when set, then the cabin and crane colours
   * with their codes.
   */
  protected final String TEXT_1646 = NL + "\t\t\t\t<Crane>";
  protected final String TEXT_1647 = NL + "\t\t\t\t\t<CabinColorCode>";
  protected final String TEXT_1648 = "</CabinColorCode>";
  protected final String TEXT_1649 = NL + "\t\t\t\t\t<ColorCode>";
  protected final String TEXT_1650 = "</ColorCode>";
  /**
   * BlockedZoneEnabled through IsObstacle are chained; the angles go through writer.format and the
   * crane type is appended as it is.
   */
  protected final String TEXT_1651 = NL + "\t\t\t\t\t<BlockedZoneEnabled>";
  protected final String TEXT_1652 = "</BlockedZoneEnabled>" + NL + "\t\t\t\t\t<BlockedZoneStartAngle>";
  protected final String TEXT_1653 = "</BlockedZoneStartAngle>" + NL + "\t\t\t\t\t<BlockedZoneAngle>";
  protected final String TEXT_1654 = "</BlockedZoneAngle>" + NL + "\t\t\t\t\t<JibAngle>";
  protected final String TEXT_1655 = "</JibAngle>" + NL + "\t\t\t\t\t<CraneType>";
  protected final String TEXT_1656 = "</CraneType>" + NL + "\t\t\t\t\t<IsObstacle>";
  protected final String TEXT_1657 = "</IsObstacle>" + NL + "\t\t\t\t</Crane>";
  /**
   * OverheadCrane writes five lengths when set, the trolley and crane colours with codes, and the
   * chain from Rotation to IsObstacle.
   */
  protected final String TEXT_1658 = NL + "\t\t\t\t<OverheadCrane>";
  protected final String TEXT_1659 = NL + "\t\t\t\t\t<TrolleyColorCode>";
  protected final String TEXT_1660 = "</TrolleyColorCode>";
  protected final String TEXT_1661 = NL + "\t\t\t\t\t<ColorCode>";
  protected final String TEXT_1662 = "</ColorCode>";
  protected final String TEXT_1663 = NL + "\t\t\t\t\t<Rotation>";
  protected final String TEXT_1664 = "</Rotation>" + NL + "\t\t\t\t\t<CraneType>";
  protected final String TEXT_1665 = "</CraneType>" + NL + "\t\t\t\t\t<GirderType>";
  protected final String TEXT_1666 = "</GirderType>" + NL + "\t\t\t\t\t<IsObstacle>";
  protected final String TEXT_1667 = "</IsObstacle>";
  /**
   * Line break before the nested section of the overhead crane's children.
   */
  protected final String TEXT_1668 = NL;
  protected final String TEXT_1669 = NL + "\t\t\t\t</OverheadCrane>";
  /**
   * Indented one level deeper than the OverheadCrane children, matching a nested element.
   */
  protected final String TEXT_1670 = NL + "\t\t\t\t\t<OverheadCraneBridge>";
  /**
   * The bridge's ColorCode has six tabs, one level deeper than the bridge's start tag.
   */
  protected final String TEXT_1671 = NL + "\t\t\t\t\t\t<ColorCode>";
  protected final String TEXT_1672 = "</ColorCode>";
  protected final String TEXT_1673 = NL + "\t\t\t\t\t</OverheadCraneBridge>";
  protected final String TEXT_1674 = NL + "\t\t\t\t<RackStorage>";
  /**
   * SingleUnitFirst is written after the six optional lengths, as the boolean's text.
   */
  protected final String TEXT_1675 = NL + "\t\t\t\t\t<SingleUnitFirst>";
  protected final String TEXT_1676 = "</SingleUnitFirst>";
  /**
   * Unlike its neighbors, this fragment starts with tabs but no line break, and TEXT_1676 also
   * ends without one. So this element continues the current line unless the text written in
   * between supplies a break. TEXT_1679 follows the same pattern.
   */
  protected final String TEXT_1677 = "\t\t\t\t\t<FillColorCode>";
  protected final String TEXT_1678 = "</FillColorCode>";
  protected final String TEXT_1679 = "\t\t\t\t\t<LineColorCode>";
  protected final String TEXT_1680 = "</LineColorCode>";
  /**
   * Rotation through SimplifiedAnimation are chained; rotation goes through writer.format, the
   * counts, types and flags are appended as they are.
   */
  protected final String TEXT_1681 = NL + "\t\t\t\t\t<Rotation>";
  protected final String TEXT_1682 = "</Rotation>" + NL + "\t\t\t\t\t<IsObstacle>";
  protected final String TEXT_1683 = "</IsObstacle>" + NL + "\t\t\t\t\t<NumberOfUnits>";
  protected final String TEXT_1684 = "</NumberOfUnits>" + NL + "\t\t\t\t\t<NumberOfBays>";
  protected final String TEXT_1685 = "</NumberOfBays>" + NL + "\t\t\t\t\t<NumberOfCells>";
  protected final String TEXT_1686 = "</NumberOfCells>" + NL + "\t\t\t\t\t<RackType>";
  protected final String TEXT_1687 = "</RackType>" + NL + "\t\t\t\t\t<SkuFlow>";
  protected final String TEXT_1688 = "</SkuFlow>" + NL + "\t\t\t\t\t<Configuration>";
  protected final String TEXT_1689 = "</Configuration>" + NL + "\t\t\t\t\t<DrawLegs>";
  protected final String TEXT_1690 = "</DrawLegs>" + NL + "\t\t\t\t\t<CellsBetweenLegs>";
  protected final String TEXT_1691 = "</CellsBetweenLegs>" + NL + "\t\t\t\t\t<SimplifiedAnimation>";
  /**
   * Ends with a line break and five tabs, so whatever is written before TEXT_1693 already starts
   * at the child indentation level.
   */
  protected final String TEXT_1692 = "</SimplifiedAnimation>" + NL + "\t\t\t\t\t";
  protected final String TEXT_1693 = NL + "\t\t\t\t</RackStorage>";
  /**
   * This also begins without a line break, so the Lift start tag lands on the current line.
   * TEXT_1692 and TEXT_1708 both end with a break plus indentation, which would put it on its own
   * line.
   */
  protected final String TEXT_1694 = "\t\t\t\t<Lift>";
  protected final String TEXT_1695 = NL + "\t\t\t\t\t<Rotation>";
  /**
   * Ends with a line break and child-depth tabs, so the LineColor element from the writer
   * continues that line.
   */
  protected final String TEXT_1696 = "</Rotation>" + NL + "\t\t\t\t\t";
  protected final String TEXT_1697 = NL + "\t\t\t\t\t<LineColorCode>";
  protected final String TEXT_1698 = "</LineColorCode>";
  protected final String TEXT_1699 = NL + "\t\t\t\t\t<FillColorCode>";
  protected final String TEXT_1700 = "</FillColorCode>";
  /**
   * LineMaterial through IsObstacle are chained, and TEXT_1705 closes Lift as well.
   */
  protected final String TEXT_1701 = NL + "\t\t\t\t\t<LineMaterial>";
  protected final String TEXT_1702 = "</LineMaterial>" + NL + "\t\t\t\t\t<FillMaterial>";
  protected final String TEXT_1703 = "</FillMaterial>" + NL + "\t\t\t\t\t<PlatformType>";
  protected final String TEXT_1704 = "</PlatformType>" + NL + "\t\t\t\t\t<IsObstacle>";
  protected final String TEXT_1705 = "</IsObstacle>" + NL + "\t\t\t\t</Lift>";
  protected final String TEXT_1706 = NL + "\t\t\t\t<PositionOnConveyor>";
  protected final String TEXT_1707 = NL + "\t\t\t\t\t<Offset>";
  /**
   * After closing PositionOnConveyor this fragment writes a line break and four tabs with no tag,
   * so the next element's own leading break leaves that line holding only tabs.
   */
  protected final String TEXT_1708 = "</Offset>" + NL + "\t\t\t\t</PositionOnConveyor>" + NL + "\t\t\t\t";
  /**
   * ConveyorSimpleStation writes Offset through writer.format, Length from the writer when set,
   * then colours and materials.
   */
  protected final String TEXT_1709 = NL + "\t\t\t\t<ConveyorSimpleStation>";
  protected final String TEXT_1710 = NL + "\t\t\t\t\t<Offset>";
  protected final String TEXT_1711 = "</Offset>";
  protected final String TEXT_1712 = NL + "\t\t\t\t\t<LineColorCode>";
  protected final String TEXT_1713 = "</LineColorCode>";
  protected final String TEXT_1714 = NL + "\t\t\t\t\t<FillColorCode>";
  protected final String TEXT_1715 = "</FillColorCode>";
  protected final String TEXT_1716 = NL + "\t\t\t\t\t<LineMaterial>";
  protected final String TEXT_1717 = "</LineMaterial>" + NL + "\t\t\t\t\t<FillMaterial>";
  protected final String TEXT_1718 = "</FillMaterial>" + NL + "\t\t\t\t</ConveyorSimpleStation>";
  protected final String TEXT_1719 = NL + "\t\t\t\t<ConveyorSpur>";
  protected final String TEXT_1720 = NL + "\t\t\t\t\t<Offset>";
  /**
   * Offset and OnRightSide are chained; the offset goes through writer.format.
   */
  protected final String TEXT_1721 = "</Offset>" + NL + "\t\t\t\t\t<OnRightSide>";
  protected final String TEXT_1722 = "</OnRightSide>";
  protected final String TEXT_1723 = NL + "\t\t\t\t\t<LineColorCode>";
  protected final String TEXT_1724 = "</LineColorCode>";
  protected final String TEXT_1725 = NL + "\t\t\t\t\t<FillColorCode>";
  protected final String TEXT_1726 = "</FillColorCode>";
  protected final String TEXT_1727 = NL + "\t\t\t\t\t<LineMaterial>";
  protected final String TEXT_1728 = "</LineMaterial>" + NL + "\t\t\t\t\t<FillMaterial>";
  protected final String TEXT_1729 = "</FillMaterial>" + NL + "\t\t\t\t</ConveyorSpur>";
  /**
   * writeMarkupOrControl passes TEXT_1730, TEXT_1731 and TEXT_1732 to writeControlledNode for a
   * turn station; Turntable and TransferTable get their own three fragments the same way.
   */
  protected final String TEXT_1730 = NL + "\t\t\t\t<TurnStation>";
  protected final String TEXT_1731 = NL + "\t\t\t\t\t<IsObstacle>";
  protected final String TEXT_1732 = "</IsObstacle>" + NL + "\t\t\t\t</TurnStation>";
  protected final String TEXT_1733 = NL + "\t\t\t\t<Turntable>";
  protected final String TEXT_1734 = NL + "\t\t\t\t\t<IsObstacle>";
  protected final String TEXT_1735 = "</IsObstacle>" + NL + "\t\t\t\t</Turntable>";
  protected final String TEXT_1736 = NL + "\t\t\t\t<TransferTable>";
  protected final String TEXT_1737 = NL + "\t\t\t\t\t<IsObstacle>";
  protected final String TEXT_1738 = "</IsObstacle>" + NL + "\t\t\t\t</TransferTable>";
  /**
   * CustomStation writes markup, offset and conveyor node pieces, then its points through
   * writePointList, before the close.
   */
  protected final String TEXT_1739 = NL + "\t\t\t\t<CustomStation>";
  protected final String TEXT_1740 = NL + "\t\t\t\t</CustomStation>";
  protected final String TEXT_1741 = NL + "\t\t\t\t<ConveyorPointNode>";
  protected final String TEXT_1742 = NL + "\t\t\t\t</ConveyorPointNode>";
  /**
   * NetworkPort writes PairedPortCode only when set.
   */
  protected final String TEXT_1743 = NL + "\t\t\t\t<NetworkPort>";
  protected final String TEXT_1744 = NL + "\t\t\t\t\t<PairedPortCode>";
  protected final String TEXT_1745 = "</PairedPortCode>";
  protected final String TEXT_1746 = NL + "\t\t\t\t</NetworkPort>";
  /**
   * LevelGate writes its line colour through writeLevelLine, Dx and Dy chained through
   * writer.format, and PairedGateCode when set.
   */
  protected final String TEXT_1747 = NL + "\t\t\t\t<LevelGate>";
  protected final String TEXT_1748 = NL + "\t\t\t\t\t<Dx>";
  protected final String TEXT_1749 = "</Dx>" + NL + "\t\t\t\t\t<Dy>";
  protected final String TEXT_1750 = "</Dy>";
  protected final String TEXT_1751 = NL + "\t\t\t\t\t<PairedGateCode>";
  protected final String TEXT_1752 = "</PairedGateCode>";
  protected final String TEXT_1753 = NL + "\t\t\t\t</LevelGate>";
  /**
   * The Type attribute value goes between this fragment and TEXT_1755, which closes both the quote
   * and the tag. As with the Conveyor attributes, the value must not contain a double quote or
   * "<".
   */
  protected final String TEXT_1754 = NL + "\t\t\t\t<Control Type=\"";
  protected final String TEXT_1755 = "\">";
  /**
   * Window3D position: X and Y on one line, then Width, Height and MakeDefaultViewArea through the
   * chain.
   */
  protected final String TEXT_1756 = NL + "\t\t\t\t\t<X>";
  /**
   * X and Y share one line, as do the Label coordinates below.
   */
  protected final String TEXT_1757 = "</X><Y>";
  protected final String TEXT_1758 = "</Y>" + NL + "\t\t\t\t\t<Width>";
  protected final String TEXT_1759 = "</Width>" + NL + "\t\t\t\t\t<Height>";
  protected final String TEXT_1760 = "</Height>" + NL + "\t\t\t\t\t<MakeDefaultViewArea>";
  protected final String TEXT_1761 = "</MakeDefaultViewArea>";
  protected final String TEXT_1762 = NL + "\t\t\t\t\t<Label><X>";
  protected final String TEXT_1763 = "</X><Y>";
  protected final String TEXT_1764 = "</Y></Label>";
  /**
   * ShowLabel, FollowCamera, NavigationType and FarClippingDistance are chained; with no
   * navigation type writeControl writes beforeBreak of TEXT_1767 and fromBreak of TEXT_1768, which
   * leaves NavigationType out and opens FarClippingDistance.
   */
  protected final String TEXT_1765 = NL + "\t\t\t\t\t<ShowLabel>";
  protected final String TEXT_1766 = "</ShowLabel>" + NL + "\t\t\t\t\t<FollowCamera>";
  protected final String TEXT_1767 = "</FollowCamera>" + NL + "\t\t\t\t\t<NavigationType>";
  protected final String TEXT_1768 = "</NavigationType>" + NL + "\t\t\t\t\t<FarClippingDistance>";
  protected final String TEXT_1769 = "</FarClippingDistance>";
  /**
   * Camera holds the camera's name through Utils.toCDATA and is written only when the window has a
   * camera.
   */
  protected final String TEXT_1770 = NL + "\t\t\t\t\t<Camera>";
  protected final String TEXT_1771 = "</Camera>";
  /**
   * The indent here is four tabs, a space and a tab, and it is written out exactly as is.
   */
  protected final String TEXT_1772 = NL + "\t\t\t\t \t<EmbeddedIcon>";
  /**
   * Four tabs follow </EmbeddedIcon>, and TEXT_1902 then closes Control on a new line.
   */
  protected final String TEXT_1773 = "</EmbeddedIcon>\t\t\t\t";
  /**
   * BasicProperties carries Width and Height as attributes, each through writer.format; a 200 by
   * 30 control gives <BasicProperties Width="200" Height="30"> when the writer formats the numbers
   * that way.
   */
  protected final String TEXT_1774 = NL + "\t\t\t\t\t<BasicProperties Width=\"";
  protected final String TEXT_1775 = "\" Height=\"";
  /**
   * The EmbeddedIcon line is indented with spaces, not tabs, unlike the rest of the output.
   */
  protected final String TEXT_1776 = "\">" + NL + "                        <EmbeddedIcon>";
  protected final String TEXT_1777 = "</EmbeddedIcon>\t";
  /**
   * Basic property codes sit at six tabs, one deeper than BasicProperties; each is written only
   * when set.
   */
  protected final String TEXT_1778 = NL + "\t\t\t\t\t\t<XCode>";
  protected final String TEXT_1779 = "</XCode>";
  protected final String TEXT_1780 = NL + "\t\t\t\t\t\t<YCode>";
  protected final String TEXT_1781 = "</YCode>";
  protected final String TEXT_1782 = NL + "\t\t\t\t\t\t<WidthCode>";
  protected final String TEXT_1783 = "</WidthCode>";
  protected final String TEXT_1784 = NL + "\t\t\t\t\t\t<HeightCode>";


	/**
	 * Set when the presentation is written into a model (.alp) file, clear for a library
	 * descriptor.
	 */
	boolean alpMode;

	/**
	 * Builds a generator whose NL is lineSeparator. A null lineSeparator gives the system
	 * separator. An empty string is not null, so it is used as is and every fragment loses its
	 * line breaks. Synchronized so that two concurrent calls cannot overwrite nl before the
	 * other's constructor has read it.
	 */
	public static synchronized PresentationGenerator create(String lineSeparator)
	{
		// NL is read while the constructor on the next line runs, so nl must hold the requested
		// separator before new; assigning it afterwards would leave this instance with the
		// default.
		nl = lineSeparator;
		PresentationGenerator result = new PresentationGenerator();
		// Cleared so that a generator built later with new falls back to the system separator
		// instead of picking up this call's value.
		nl = null;
		return result;
	}

	/**
	 * False for null and for the empty string. A string of only spaces counts as content.
	 */
	private static boolean hasContent(String pNodeValue) { return pNodeValue != null && pNodeValue.length() > 0; }
	/**
	 * Same result as hasContent for every input, including null.
	 */
	private static boolean isContentPresent(String pNodeValue)
	{
		return hasContent(pNodeValue);
	}

	/**
	 * Emptiness of a code value is decided by ModelUtilities.isEmpty, not by a length check as for
	 * strings.
	 */
	private static boolean isNonEmpty(ICodeValue pNodeValue) { return !ModelUtilities.isEmpty(pNodeValue); }

	/**
	 * The only entry point shown here that passes the container's view areas. The nested helpers
	 * below pass an empty list, so view areas come only from this top-level call.
	 */
	public String processPresentableElements(AbstractContainerElement pElement)
	{
		// Reads both lists from the container and hands them to generate unchanged; the element
		// list is iterated and the view area list tested with isEmpty, so neither getter may
		// return null.
		return generate(pElement.getAnimationLayerElements(), pElement.getViewAreas());
	}

	/**
	 * Passes no view areas, as the group and level helpers also do.
	 */
	/**
	 * The Presentation section of the elements, each written by the shape writers or by
	 * writeMarkupOrControl, then the Areas section when there are view areas. An element that
	 * neither writes fails with its class named; the scale is left to the agent type's section.
	 */
	private String generate(Collection<?> pElements, List<?> pViewAreas)
	{
		// One buffer collects the whole section; the writer created below is constructed on this
		// buffer, and fragments from this class and pieces from the writer are meant to land in it
		// in call order.
		StringBuffer stringBuffer = new StringBuffer();
		// A fresh descriptor generator per call, built with this generator's NL, so header, colour
		// and reference pieces use the same line separator as the fragments here.
		LibraryDescriptorGenerator generator = LibraryDescriptorGenerator.create(NL);
		// ALP copies alpMode, so nested calls for groups, levels and networks, which also go
		// through generate, use the same mode as the top-level call.
		generator.ALP = alpMode;
		// ElementWriter is an inner class of the descriptor generator, hence the generator.new
		// form; it is constructed on stringBuffer.
		LibraryDescriptorGenerator.ElementWriter writer = generator.new ElementWriter(stringBuffer);
		// Opens Presentation at three tabs; every element is written inside it, and each nested
		// section opened by recursion starts with this same fragment.
		stringBuffer.append(TEXT_921);
		for (Object element : pElements) {
			if (element instanceof Scale) {
				continue; // the agent type's own section writes it (ScaleRuler)
			}
			// writeMarkupOrControl runs only when writeShape returns false; each returns true only
			// for the types it handles, so an element is written once.
			if (!writeShape(stringBuffer, writer, element) && !writeMarkupOrControl(stringBuffer, writer, element)) {
				// An element of a type neither writer handles stops the whole generation, naming
				// its class, rather than being left out of the output.
				throw new UnsupportedOperationException("No presentation writer for " + element.getClass().getName());
			}
		}
		// Closes Presentation. For an empty element list and no view areas, the result is NL,
		// three tabs and <Presentation>, then NL, three tabs and </Presentation>, then a final NL.
		stringBuffer.append(TEXT_1959);
		// Areas is written only for a non-empty list; the nested calls pass Collections.emptyList,
		// so only the top-level call from processPresentableElements can produce it.
		if (!pViewAreas.isEmpty()) {
			stringBuffer.append(TEXT_1960);
			for (Object viewArea : pViewAreas) {
				stringBuffer.append(TEXT_1961);
				// Each entry is cast to ViewArea, so the list must hold only view areas.
				writeViewArea(writer, (ViewArea) viewArea);
				stringBuffer.append(TEXT_1962);
			}
			stringBuffer.append(TEXT_1963);
		}
		// A final bare line break, so the text ends after the closing tag of the last section.
		stringBuffer.append(TEXT_1964);
		return stringBuffer.toString();
	}

	/**
	 * A view area: the element header, then Title, Width and Height.
	 */
	void writeViewArea(LibraryDescriptorGenerator.ElementWriter writer, ViewArea viewArea)
	{
		// The view area's header is written at depth 5 by the writer before the Title chain.
		writer.write((AbstractGraphicalElement) viewArea, 5);
		writer.stringBuffer.append(TEXT_824);
		// The Title piece is chained to Width and Height, so a view area without a title writes an
		// empty one.
		writer.stringBuffer.append(viewArea.getTitle() == null ? "" : Utils.toCDATA(viewArea.getTitle()));
		writer.stringBuffer.append(TEXT_825);
		writer.stringBuffer.append(writer.format(viewArea.getWidth()));
		writer.stringBuffer.append(TEXT_826);
		writer.stringBuffer.append(writer.format(viewArea.getHeight()));
		writer.stringBuffer.append(TEXT_827);
	}

	/**
	 * Writes one shape (the fragments TEXT_922 to TEXT_1270) and tells whether the element was
	 * one. Subclasses come before their base classes: a RoundRectangle is a Rectangle and a Curve
	 * a Polyline.
	 */
	boolean writeShape(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, Object element)
	{
		// The Canvas, rectangle and curve branches append to the stringBuffer parameter while the
		// helpers append to writer.stringBuffer, so both must refer to the buffer generate created
		// for the output to stay in order.
		if (element instanceof Text) {
			writeText(writer, (Text) element);
		} else if (element instanceof Object3D) {
			writeObject3D(writer, (Object3D) element);
		} else if (element instanceof Light3D) {
			writeLight3D(writer, (Light3D) element);
		} else if (element instanceof Camera3D) {
			writeCamera3D(writer, (Camera3D) element);
		} else if (element instanceof Image) {
			writeImage(writer, (Image) element);
		} else if (element instanceof CADDrawing) {
			writeCADDrawing(writer, (CADDrawing) element);
		} else if (element instanceof GISMap) {
			writeGISMap(writer, (GISMap) element);
		} else if (element instanceof Group) {
			writeGroup(writer, (Group) element);
		} else if (element instanceof Canvas) {
			stringBuffer.append(TEXT_1168);
			writeShapeCommon(writer, (Canvas) element, 5);
			stringBuffer.append(TEXT_1169);
			stringBuffer.append(writer.format(((Canvas) element).getWidth()));
			stringBuffer.append(TEXT_1170);
			stringBuffer.append(writer.format(((Canvas) element).getHeight()));
			stringBuffer.append(TEXT_1171);
			stringBuffer.append(writer.format(((Canvas) element).getRotation()));
			stringBuffer.append(TEXT_1172);
			stringBuffer.append(TEXT_1175);
		} else if (element instanceof RoundRectangle) {
			RoundRectangle rectangle = (RoundRectangle) element;
			stringBuffer.append(TEXT_1176);
			writeRectangleBody(writer, rectangle, 5);
			append(stringBuffer, TEXT_1177, writer.format(rectangle.getArcRadius()), TEXT_1178);
			appendCode(stringBuffer, TEXT_1179, rectangle.getRadiusCode(), TEXT_1180);
			stringBuffer.append(TEXT_1181);
		} else if (element instanceof Rectangle) {
			stringBuffer.append(TEXT_1182);
			writeRectangleBody(writer, (Rectangle) element, 5);
			stringBuffer.append(TEXT_1183);
		} else if (element instanceof Oval) {
			writeOval(writer, (Oval) element);
		} else if (element instanceof Curve) {
			// The ControlPoints attribute holds the boolean's text, so a curve with control points
			// starts <Curve ControlPoints="true">.
			stringBuffer.append(TEXT_1203);
			stringBuffer.append(((Curve) element).isControlPoints());
			stringBuffer.append(TEXT_1204);
			writePolylineBody(writer, (Curve) element, 5);
			stringBuffer.append(TEXT_1205);
		} else if (element instanceof Polyline) {
			stringBuffer.append(TEXT_1206);
			writePolylineBody(writer, (Polyline) element, 5);
			stringBuffer.append(TEXT_1207);
		} else if (element instanceof Line) {
			writeLine(writer, (Line) element);
		} else if (element instanceof Arc) {
			writeArc(writer, (Arc) element);
		} else if (element instanceof EmbeddedObjectPresentation) {
			writeEmbeddedObjectPresentation(writer, (EmbeddedObjectPresentation) element);
		} else {
			// Not a shape handled here; generate then offers the element to writeMarkupOrControl.
			return false;
		}
		return true;
	}

	/**
	 * One child element: its opening fragment (a line break, the indentation and the tag), the
	 * value and the closing fragment.
	 */
	private static void append(StringBuffer stringBuffer, String open, Object value, String close)
	{
		// The value goes through StringBuffer.append(Object), which writes String.valueOf of it,
		// so a null value appears as the text null and a Boolean as true or false.
		stringBuffer.append(open);
		stringBuffer.append(value);
		stringBuffer.append(close);
	}

	/**
	 * One child element of the common shape pieces, whose opening is the line break fragment,
	 * the indentation of the depth and the tag.
	 */
	private static void append(StringBuffer stringBuffer, String lineBreak, int tabcount, String open, Object value, String close)
	{
		// The line break fragment comes first and the indentation second, so the tag starts on a
		// new line at the given depth. With NL as a line feed, depth 5, open "<Z>", value "1.5"
		// and close "</Z>", the output is the line feed, the indentation for depth 5 and
		// <Z>1.5</Z>.
		stringBuffer.append(lineBreak);
		stringBuffer.append(StringUtilities.getTabIndent(tabcount));
		append(stringBuffer, open, value, close);
	}

	/**
	 * The pieces every shape starts with: the animation layer header, ReplicationCode, the
	 * position, visibility and click codes, EmbeddedIcon when set, and Z, ZCode and ZHeight for
	 * 3D shapes. Codes are left out when empty.
	 */
	void writeShapeCommon(LibraryDescriptorGenerator.ElementWriter writer, AbstractShape shape, int tabcount)
	{
		StringBuffer stringBuffer = writer.stringBuffer;
		// The shape's animation layer header is written by the writer at the same depth, before
		// any fragment of this class.
		writer.write((AbstractAnimationLayerElement) shape, tabcount);
		writer.write("ReplicationCode", shape.getReplicationCode(), tabcount, true);
		appendCode(stringBuffer, TEXT_532, tabcount, TEXT_533, shape.getXCode(), TEXT_534);
		appendCode(stringBuffer, TEXT_535, tabcount, TEXT_536, shape.getYCode(), TEXT_537);
		appendCode(stringBuffer, TEXT_538, tabcount, TEXT_539, shape.getVisibleCode(), TEXT_540);
		appendCode(stringBuffer, TEXT_541, tabcount, TEXT_542, shape.getOnClickCode(), TEXT_543);
		if (shape.isEmbeddedIcon()) {
			append(stringBuffer, TEXT_544, tabcount, TEXT_545, true, TEXT_546);
		}
		if (shape instanceof IShape3D) {
			append(stringBuffer, TEXT_547, tabcount, TEXT_548, writer.format(((IShape3D) shape).getZ()), TEXT_549);
			appendCode(stringBuffer, TEXT_550, tabcount, TEXT_551, ((IShape3D) shape).getZCode(), TEXT_552);
			if (shape instanceof IShape3DHeight) {
				append(stringBuffer, TEXT_553, tabcount, TEXT_554, writer.format(((IShape3DHeight) shape).getZHeight()), TEXT_555);
			}
		}
	}

	/**
	 * ScaleXCode, ScaleYCode, ScaleZCode and ZHeightCode, each left out when empty.
	 */
	void writeScaleCodes(LibraryDescriptorGenerator.ElementWriter writer, AbstractShape shape, int tabcount)
	{
		StringBuffer stringBuffer = writer.stringBuffer;
		appendCode(stringBuffer, TEXT_556, tabcount, TEXT_557, shape.getScaleXCode(), TEXT_558);
		appendCode(stringBuffer, TEXT_559, tabcount, TEXT_560, shape.getScaleYCode(), TEXT_561);
		appendCode(stringBuffer, TEXT_562, tabcount, TEXT_563, shape.getScaleZCode(), TEXT_564);
		appendCode(stringBuffer, TEXT_565, tabcount, TEXT_566, shape.getZHeightCode(), TEXT_567);
	}

	/**
	 * LineWidth, LineColor (an empty element for no colour), LineMaterial and LineStyle always,
	 * their codes when set.
	 */
	void writeLineStyle(LibraryDescriptorGenerator.ElementWriter writer, AbstractLineStyledShape shape, int tabcount)
	{
		StringBuffer stringBuffer = writer.stringBuffer;
		append(stringBuffer, TEXT_568, tabcount, TEXT_569, writer.format(shape.getLineWidth()), TEXT_570);
		appendCode(stringBuffer, TEXT_571, tabcount, TEXT_572, shape.getLineWidthCode(), TEXT_573);
		// The LineColor element is written by the writer under that tag name, between
		// LineWidthCode and LineColorCode.
		writer.write(shape.getLineColor(), "LineColor", tabcount);
		appendCode(stringBuffer, TEXT_574, tabcount, TEXT_575, shape.getLineColorCode(), TEXT_576);
		append(stringBuffer, TEXT_577, tabcount, TEXT_578, shape.getLineMaterial(), TEXT_579);
		// A null line style leaves LineStyle out; LineMaterial above has no such check.
		if (shape.getLineStyle() != null) {
			append(stringBuffer, TEXT_580, tabcount, TEXT_581, shape.getLineStyle(), TEXT_582);
		}
		appendCode(stringBuffer, TEXT_583, tabcount, TEXT_584, shape.getLineStyleCode(), TEXT_585);
	}

	/**
	 * The arrow sizes and styles of a line, then its RotationCode when set.
	 */
	void writeArrowStyle(LibraryDescriptorGenerator.ElementWriter writer, BaseLine line, int tabcount)
	{
		StringBuffer stringBuffer = writer.stringBuffer;
		append(stringBuffer, TEXT_586, tabcount, TEXT_587, line.getBeginArrowSize(), TEXT_588);
		append(stringBuffer, TEXT_589, tabcount, TEXT_590, line.getBeginArrowStyle(), TEXT_591);
		append(stringBuffer, TEXT_592, tabcount, TEXT_593, line.getEndArrowSize(), TEXT_594);
		append(stringBuffer, TEXT_595, tabcount, TEXT_596, line.getEndArrowStyle(), TEXT_597);
		appendCode(stringBuffer, TEXT_598, tabcount, TEXT_599, line.getRotationCode(), TEXT_600);
	}

	/**
	 * A polyline or curve: the common pieces, scale codes, line and arrow style, the offset codes,
	 * the fill, the points and Closed.
	 */
	void writePolylineBody(LibraryDescriptorGenerator.ElementWriter writer, Polyline polyline, int tabcount)
	{
		StringBuffer stringBuffer = writer.stringBuffer;
		writeShapeCommon(writer, polyline, tabcount);
		writeScaleCodes(writer, polyline, tabcount);
		writeLineStyle(writer, polyline, tabcount);
		writeArrowStyle(writer, polyline, tabcount);
		appendCode(stringBuffer, TEXT_601, tabcount, TEXT_602, polyline.getDXCode(), TEXT_603);
		appendCode(stringBuffer, TEXT_604, tabcount, TEXT_605, polyline.getDYCode(), TEXT_606);
		appendCode(stringBuffer, TEXT_607, tabcount, TEXT_608, polyline.getDZCode(), TEXT_609);
		writeFill(writer, polyline, tabcount);
		appendCode(stringBuffer, TEXT_616, tabcount, TEXT_617, polyline.getPointsCode(), TEXT_618);
		stringBuffer.append(TEXT_619);
		stringBuffer.append(StringUtilities.getTabIndent(tabcount));
		stringBuffer.append(TEXT_620);
		// A polyline read from a file holds plain 2D points; Z is written for 3D ones.
		for (Object point : polyline.getPointList()) {
			// The cast to OMPoint2D makes a point of any other type fail with ClassCastException;
			// an OMPoint3D passes the cast and adds Z.
			OMPoint2D point2D = (OMPoint2D) point;
			append(stringBuffer, TEXT_621, tabcount, TEXT_622, "<X>" + writer.format(point2D.getX()) + "</X><Y>"
					+ writer.format(point2D.getY()) + "</Y>"
					+ (point instanceof OMPoint3D ? "<Z>" + writer.format(((OMPoint3D) point).getZ()) + "</Z>" : ""), TEXT_623);
		}
		stringBuffer.append(TEXT_624);
		stringBuffer.append(StringUtilities.getTabIndent(tabcount));
		stringBuffer.append(TEXT_625);
		// Closed is written after Points for every polyline, through the six-argument append at
		// the body's depth.
		append(stringBuffer, TEXT_626, tabcount, TEXT_627, polyline.isClosed(), TEXT_628);
	}

	/**
	 * FillColor (an empty element for no colour), FillColorCode when set and FillMaterial.
	 */
	void writeFill(LibraryDescriptorGenerator.ElementWriter writer, AbstractLineStyledShape shape, int tabcount)
	{
		writer.write(shape.getFillColor(), "FillColor", tabcount);
		appendCode(writer.stringBuffer, TEXT_610, tabcount, TEXT_611, shape.getFillColorCode(), TEXT_612);
		append(writer.stringBuffer, TEXT_613, tabcount, TEXT_614, shape.getFillMaterial(), TEXT_615);
	}

	/**
	 * A rectangle's pieces, shared by Rectangle and RoundedRectangle: the common pieces, scale
	 * codes and line style, the size, the rotation and the fill.
	 */
	void writeRectangleBody(LibraryDescriptorGenerator.ElementWriter writer, Rectangle rectangle, int tabcount)
	{
		StringBuffer stringBuffer = writer.stringBuffer;
		writeShapeCommon(writer, rectangle, tabcount);
		writeScaleCodes(writer, rectangle, tabcount);
		writeLineStyle(writer, rectangle, tabcount);
		append(stringBuffer, TEXT_792, tabcount, TEXT_793, writer.format(rectangle.getWidth()), TEXT_794);
		append(stringBuffer, TEXT_795, tabcount, TEXT_796, writer.format(rectangle.getHeight()), TEXT_797);
		appendCode(stringBuffer, TEXT_798, tabcount, TEXT_799, rectangle.getWidthCode(), TEXT_800);
		appendCode(stringBuffer, TEXT_801, tabcount, TEXT_802, rectangle.getHeightCode(), TEXT_803);
		append(stringBuffer, TEXT_804, tabcount, TEXT_805, writer.format(rectangle.getRotation()), TEXT_806);
		appendCode(stringBuffer, TEXT_807, tabcount, TEXT_808, rectangle.getRotationCode(), TEXT_809);
		// The fill is written inline with the TEXT_810 to TEXT_815 fragments rather than through
		// writeFill, so it comes after the rotation pieces.
		writer.write(rectangle.getFillColor(), "FillColor", tabcount);
		appendCode(stringBuffer, TEXT_810, tabcount, TEXT_811, rectangle.getFillColorCode(), TEXT_812);
		append(stringBuffer, TEXT_813, tabcount, TEXT_814, rectangle.getFillMaterial(), TEXT_815);
	}

	private void writeText(LibraryDescriptorGenerator.ElementWriter writer, Text text)
	{
		StringBuffer stringBuffer = writer.stringBuffer;
		stringBuffer.append(TEXT_922);
		// writeShapeCommon at depth 5 matches the five-tab indentation built into the Text
		// fragments below.
		writeShapeCommon(writer, text, 5);
		appendCode(stringBuffer, TEXT_923, text.getScaleXCode(), TEXT_924);
		appendCode(stringBuffer, TEXT_925, text.getScaleYCode(), TEXT_926);
		append(stringBuffer, TEXT_927, writer.format(text.getRotation()), TEXT_928);
		appendCode(stringBuffer, TEXT_929, text.getRotationCode(), TEXT_930);
		// Color is written by the writer at depth 5 between RotationCode and ColorCode.
		writer.write(text.getColor(), "Color", 5);
		appendCode(stringBuffer, TEXT_931, text.getColorCode(), TEXT_932);
		append(stringBuffer, TEXT_933, Utils.toCDATA(text.getText()), TEXT_934);
		appendCode(stringBuffer, TEXT_935, text.getTextCode(), TEXT_936);
		Font font = text.getFont();
		// Without a font the whole Font block is skipped; FontCode below is still written when
		// set.
		if (font != null) {
			append(stringBuffer, TEXT_937, Utils.toCDATA(font.getName()), TEXT_938);
			stringBuffer.append(font.getSize());
			stringBuffer.append(TEXT_939);
			stringBuffer.append(font.getStyle());
			stringBuffer.append(TEXT_940);
		}
		appendCode(stringBuffer, TEXT_941, text.getFontCode(), TEXT_942);
		if (text.getAlignment() != null) {
			append(stringBuffer, TEXT_943, text.getAlignment(), TEXT_944);
		}
		appendCode(stringBuffer, TEXT_945, text.getAlignmentCode(), TEXT_946);
		stringBuffer.append(TEXT_947);
	}

	private void writeGroup(LibraryDescriptorGenerator.ElementWriter writer, Group group)
	{
		StringBuffer stringBuffer = writer.stringBuffer;
		stringBuffer.append(TEXT_1149);
		writeShapeCommon(writer, group, 5);
		appendCode(stringBuffer, TEXT_1150, group.getOnDrawCode(), TEXT_1151);
		append(stringBuffer, TEXT_1152, writer.format(group.getRotation()), TEXT_1153);
		appendCode(stringBuffer, TEXT_1154, group.getRotationCode(), TEXT_1155);
		appendCode(stringBuffer, TEXT_1156, group.getRotationXCode(), TEXT_1157);
		appendCode(stringBuffer, TEXT_1158, group.getRotationYCode(), TEXT_1159);
		appendCode(stringBuffer, TEXT_1160, group.getScaleXCode(), TEXT_1161);
		appendCode(stringBuffer, TEXT_1162, group.getScaleYCode(), TEXT_1163);
		appendCode(stringBuffer, TEXT_1164, group.getScaleZCode(), TEXT_1165);
		stringBuffer.append(TEXT_1166);
		stringBuffer.append(generateForGroup(group));
		stringBuffer.append(TEXT_1167);
	}

	private void writeOval(LibraryDescriptorGenerator.ElementWriter writer, Oval oval)
	{
		StringBuffer stringBuffer = writer.stringBuffer;
		stringBuffer.append(TEXT_1184);
		writeShapeCommon(writer, oval, 5);
		writeScaleCodes(writer, oval, 5);
		writeLineStyle(writer, oval, 5);
		append(stringBuffer, TEXT_1185, oval.isCircle(), TEXT_1186);
		append(stringBuffer, TEXT_1187, writer.format(oval.getRadiusX()), TEXT_1188);
		appendCode(stringBuffer, TEXT_1189, oval.getRadiusXCode(), TEXT_1190);
		append(stringBuffer, TEXT_1191, writer.format(oval.getRadiusY()), TEXT_1192);
		appendCode(stringBuffer, TEXT_1193, oval.getRadiusYCode(), TEXT_1194);
		append(stringBuffer, TEXT_1195, writer.format(oval.getRotation()), TEXT_1196);
		appendCode(stringBuffer, TEXT_1197, oval.getRotationCode(), TEXT_1198);
		writer.write(oval.getFillColor(), "FillColor", 5);
		appendCode(stringBuffer, TEXT_1199, oval.getFillColorCode(), TEXT_1200);
		append(stringBuffer, TEXT_1201, oval.getFillMaterial(), TEXT_1202);
	}

	private void writeLine(LibraryDescriptorGenerator.ElementWriter writer, Line line)
	{
		StringBuffer stringBuffer = writer.stringBuffer;
		stringBuffer.append(TEXT_1208);
		writeShapeCommon(writer, line, 5);
		writeScaleCodes(writer, line, 5);
		writeLineStyle(writer, line, 5);
		writeArrowStyle(writer, line, 5);
		append(stringBuffer, TEXT_1209, writer.format(line.getDX()), TEXT_1210);
		appendCode(stringBuffer, TEXT_1211, line.getDXCode(), TEXT_1212);
		append(stringBuffer, TEXT_1213, writer.format(line.getDY()), TEXT_1214);
		appendCode(stringBuffer, TEXT_1215, line.getDYCode(), TEXT_1216);
		append(stringBuffer, TEXT_1217, writer.format(line.getDZ()), TEXT_1218);
		appendCode(stringBuffer, TEXT_1219, line.getDZCode(), TEXT_1220);
		stringBuffer.append(TEXT_1221);
	}

	private void writeArc(LibraryDescriptorGenerator.ElementWriter writer, Arc arc)
	{
		StringBuffer stringBuffer = writer.stringBuffer;
		stringBuffer.append(TEXT_1222);
		writeShapeCommon(writer, arc, 5);
		writeScaleCodes(writer, arc, 5);
		writeLineStyle(writer, arc, 5);
		append(stringBuffer, TEXT_1223, arc.isCircle(), TEXT_1224);
		append(stringBuffer, TEXT_1225, writer.format(arc.getDZ()), TEXT_1226);
		appendCode(stringBuffer, TEXT_1227, arc.getDZCode(), TEXT_1228);
		append(stringBuffer, TEXT_1229, writer.format(arc.getRotation()), TEXT_1230);
		appendCode(stringBuffer, TEXT_1231, arc.getRotationCode(), TEXT_1232);
		append(stringBuffer, TEXT_1233, writer.format(arc.getRadiusX()), TEXT_1234);
		appendCode(stringBuffer, TEXT_1235, arc.getRadiusXCode(), TEXT_1236);
		append(stringBuffer, TEXT_1237, writer.format(arc.getRadiusY()), TEXT_1238);
		appendCode(stringBuffer, TEXT_1239, arc.getRadiusYCode(), TEXT_1240);
		append(stringBuffer, TEXT_1241, writer.format(arc.getStartAngle()), TEXT_1242);
		appendCode(stringBuffer, TEXT_1243, arc.getStartAngleCode(), TEXT_1244);
		append(stringBuffer, TEXT_1245, writer.format(arc.getAngle()), TEXT_1246);
		appendCode(stringBuffer, TEXT_1247, arc.getAngleCode(), TEXT_1248);
		writer.write(arc.getFillColor(), "FillColor", 5);
		appendCode(stringBuffer, TEXT_1249, arc.getFillColorCode(), TEXT_1250);
		append(stringBuffer, TEXT_1251, arc.getFillMaterial(), TEXT_1252);
	}

	private void writeEmbeddedObjectPresentation(LibraryDescriptorGenerator.ElementWriter writer, EmbeddedObjectPresentation presentation)
	{
		StringBuffer stringBuffer = writer.stringBuffer;
		stringBuffer.append(TEXT_1253);
		writeShapeCommon(writer, presentation, 5);
		append(stringBuffer, TEXT_1254, writer.format(presentation.getRotation()), TEXT_1255);
		appendCode(stringBuffer, TEXT_1256, presentation.getRotationCode(), TEXT_1257);
		appendCode(stringBuffer, TEXT_1258, presentation.getScaleXCode(), TEXT_1259);
		appendCode(stringBuffer, TEXT_1260, presentation.getScaleYCode(), TEXT_1261);
		appendCode(stringBuffer, TEXT_1262, presentation.getScaleZCode(), TEXT_1263);
		append(stringBuffer, TEXT_1264, presentation.getDrawingMode(), TEXT_1265);
		stringBuffer.append(presentation.getScaleType());
		stringBuffer.append(TEXT_1266);
		stringBuffer.append(presentation.getRealSizeScaleValue());
		stringBuffer.append(TEXT_1267);
		stringBuffer.append(presentation.getFixedSizeScaleValue());
		stringBuffer.append(TEXT_1268);
		stringBuffer.append(presentation.getLatitude());
		stringBuffer.append(TEXT_1269);
		stringBuffer.append(presentation.getLongitude());
		stringBuffer.append(TEXT_1270);
	}

	private void writeImage(LibraryDescriptorGenerator.ElementWriter writer, Image image)
	{
		StringBuffer stringBuffer = writer.stringBuffer;
		stringBuffer.append(TEXT_1045);
		writeShapeCommon(writer, image, 5);
		append(stringBuffer, TEXT_1046, writer.format(image.getWidth()), TEXT_1047);
		appendCode(stringBuffer, TEXT_1048, image.getWidthCode(), TEXT_1049);
		append(stringBuffer, TEXT_1050, writer.format(image.getHeight()), TEXT_1051);
		appendCode(stringBuffer, TEXT_1052, image.getHeightCode(), TEXT_1053);
		append(stringBuffer, TEXT_1054, writer.format(image.getRotation()), TEXT_1055);
		appendCode(stringBuffer, TEXT_1056, image.getRotationCode(), TEXT_1057);
		stringBuffer.append(TEXT_1058);
		for (OMResourceReference reference : image.getImageResourceRefs()) {
			stringBuffer.append(TEXT_1059);
			writer.write((IReference) reference, 7);
			stringBuffer.append(TEXT_1060);
		}
		stringBuffer.append(TEXT_1061);
		appendCode(stringBuffer, TEXT_1062, image.getImageIndexExpression(), TEXT_1063);
		append(stringBuffer, TEXT_1064, image.isOriginalSize(), TEXT_1065);
		appendCode(stringBuffer, TEXT_1066, image.getScaleXCode(), TEXT_1067);
		appendCode(stringBuffer, TEXT_1068, image.getScaleYCode(), TEXT_1069);
		stringBuffer.append(TEXT_1070);
	}

	/**
	 * A CAD drawing: the common pieces, the size, the drawing file, the colours and its layers
	 * with their visibility, name and colour.
	 */
	private void writeCADDrawing(LibraryDescriptorGenerator.ElementWriter writer, CADDrawing drawing)
	{
		StringBuffer stringBuffer = writer.stringBuffer;
		stringBuffer.append(TEXT_1071);
		writeShapeCommon(writer, drawing, 5);
		append(stringBuffer, TEXT_1072, writer.format(drawing.getWidth()), TEXT_1073);
		appendCode(stringBuffer, TEXT_1074, drawing.getWidthCode(), TEXT_1075);
		append(stringBuffer, TEXT_1076, writer.format(drawing.getHeight()), TEXT_1077);
		appendCode(stringBuffer, TEXT_1078, drawing.getHeightCode(), TEXT_1079);
		if (drawing.getResourceReference() != null) {
			stringBuffer.append(TEXT_1081);
			writer.write((IReference) drawing.getResourceReference(), 6);
			stringBuffer.append(TEXT_1082);
		}
		writer.write(drawing.getFillColor(), "FillColor", 5);
		append(stringBuffer, TEXT_1083, drawing.isInvertDefaultColors(), TEXT_1084);
		stringBuffer.append(drawing.isUseAntialiasing());
		stringBuffer.append(TEXT_1085);
		appendCode(stringBuffer, TEXT_1086, drawing.getScaleXCode(), TEXT_1087);
		appendCode(stringBuffer, TEXT_1088, drawing.getScaleYCode(), TEXT_1089);
		if (drawing.getLayers() != null) {
			stringBuffer.append(TEXT_1090);
			for (OMCADLayer layer : drawing.getLayers()) {
				append(stringBuffer, TEXT_1091, layer.isVisible(), TEXT_1092);
				stringBuffer.append(Utils.toCDATA(layer.getName()));
				stringBuffer.append(TEXT_1093);
				writer.write(layer.getColor(), "Color", 7);
				stringBuffer.append(TEXT_1094);
			}
			stringBuffer.append(TEXT_1095);
		}
		stringBuffer.append(TEXT_1096);
	}

	/**
	 * A GIS map: the common pieces, the size, the colours, the route provider, the shape files,
	 * the map centre and scale, the tiles, the locked search area, the generalization, its markup
	 * (as a nested Presentation section) and its multi-regions with the ids of their regions.
	 */
	private void writeGISMap(LibraryDescriptorGenerator.ElementWriter writer, GISMap map)
	{
		StringBuffer stringBuffer = writer.stringBuffer;
		stringBuffer.append(TEXT_1097);
		writeShapeCommon(writer, map, 5);
		append(stringBuffer, TEXT_1098, writer.format(map.getWidth()), TEXT_1099);
		stringBuffer.append(writer.format(map.getHeight()));
		stringBuffer.append(TEXT_1100);
		writer.write(map.getBorderColor(), "BorderColor", 5);
		writer.write(map.getFillColor(), "FillColor", 5);
		writer.write((RouteProviderProperties) map.getRouteProviderProperties(), 5);
		stringBuffer.append(TEXT_1103);
		for (OMGISShapeFile shapeFile : map.getShapeFiles()) {
			stringBuffer.append(TEXT_1104);
			if (shapeFile.getShapeResourceRef() != null) {
				stringBuffer.append(TEXT_1105);
				writer.write((IReference) shapeFile.getShapeResourceRef(), 8);
				stringBuffer.append(TEXT_1106);
			}
			if (shapeFile.getDbfResourceRef() != null) {
				stringBuffer.append(TEXT_1107);
				writer.write((IReference) shapeFile.getDbfResourceRef(), 8);
				stringBuffer.append(TEXT_1108);
			}
			writer.write(shapeFile.getFillColor(), "FillColor", 7);
			writer.write(shapeFile.getLineColor(), "LineColor", 7);
			append(stringBuffer, TEXT_1110, shapeFile.getNameColumnIndex(), TEXT_1111);
			stringBuffer.append(shapeFile.isVisible());
			stringBuffer.append(TEXT_1112);
			double[] bounds = shapeFile.getBounds();
			if (bounds != null) {
				append(stringBuffer, TEXT_1113, bounds[0], TEXT_1114);
				append(stringBuffer, "", bounds[1], TEXT_1115);
				append(stringBuffer, "", bounds[2], TEXT_1116);
				append(stringBuffer, "", bounds[3], TEXT_1117);
			}
			stringBuffer.append(TEXT_1118);
		}
		append(stringBuffer, TEXT_1119, map.getLatitude(), TEXT_1120);
		stringBuffer.append(map.getLongitude());
		stringBuffer.append(TEXT_1121);
		stringBuffer.append(map.getScale());
		stringBuffer.append(TEXT_1122);
		append(stringBuffer, TEXT_1123, map.isShowTiles(), TEXT_1124);
		stringBuffer.append(map.getTileURLProvider());
		stringBuffer.append(TEXT_1125);
		stringBuffer.append(map.isCustomTileURL());
		stringBuffer.append(TEXT_1126);
		appendCode(stringBuffer, TEXT_1127, map.getTileURL(), TEXT_1128);
		OMSearchParameters search = map.getSearchParameters();
		if (search.isLockSearchBounds()) {
			append(stringBuffer, TEXT_1130, search.getAreaBottomLatitude(), TEXT_1131);
			append(stringBuffer, "", search.getAreaLeftLongitude(), TEXT_1132);
			append(stringBuffer, "", search.getAreaTopLatitude(), TEXT_1133);
			append(stringBuffer, "", search.getAreaRightLongitude(), TEXT_1134);
		}
		append(stringBuffer, TEXT_1135, map.isMapScaleBasedGeneralization(), TEXT_1136);
		stringBuffer.append(map.getAbsolutePrecisionGeneralization());
		stringBuffer.append(TEXT_1137);
		List<AbstractAnimationLayerElement> markup = new ArrayList<>();
		for (Object child : map.getAnimationLayerElements()) {
			if (!(child instanceof OMGISMultiRegion)) {
				markup.add((AbstractAnimationLayerElement) child);
			}
		}
		stringBuffer.append(TEXT_1138);
		stringBuffer.append(generateForCollection(markup));
		List<OMGISMultiRegion> multiRegions = map.getGISMultiRegions();
		if (!multiRegions.isEmpty()) {
			stringBuffer.append(TEXT_1139);
			for (OMGISMultiRegion multiRegion : multiRegions) {
				stringBuffer.append(TEXT_1140);
				writer.write((AbstractModelElement) multiRegion, 7);
				append(stringBuffer, TEXT_1141, multiRegion.getOsmId(), TEXT_1142);
				stringBuffer.append(multiRegion.getTitle() == null ? "" : Utils.toCDATA(multiRegion.getTitle()));
				stringBuffer.append(TEXT_1143);
				for (OMGISRegion region : multiRegion.getRegions()) {
					append(stringBuffer, TEXT_1144, region.getId(), TEXT_1145);
				}
				stringBuffer.append(TEXT_1146);
			}
			stringBuffer.append(TEXT_1147);
		}
		stringBuffer.append(TEXT_1148);
	}

	/**
	 * Figure3D: the model element header, the position with Z and the label offset (the reader
	 * takes them as a shape's), the resource, the colour table, the 3D settings and the codes.
	 */
	private void writeObject3D(LibraryDescriptorGenerator.ElementWriter writer, Object3D object)
	{
		StringBuffer stringBuffer = writer.stringBuffer;
		stringBuffer.append(TEXT_948);
		writer.write((AbstractModelElement) object, 5);
		writePosition3D(writer, object, TEXT_949, TEXT_950, TEXT_951, TEXT_952, TEXT_953, TEXT_954, TEXT_955);
		if (object.getResourceReference() != null) {
			stringBuffer.append(TEXT_956);
			writer.write((IReference) object.getResourceReference(), 6);
			stringBuffer.append(TEXT_957);
		}
		if (object.getColorTable() != null) {
			stringBuffer.append(TEXT_958);
			for (OMObject3DColorMapping mapping : object.getColorTable()) {
				stringBuffer.append(TEXT_959);
				if (mapping.getName() != null) {
					append(stringBuffer, TEXT_960, Utils.toCDATA(mapping.getName()), TEXT_961);
				}
				append(stringBuffer, TEXT_962, mapping.getOriginalColor(), TEXT_963);
				if (mapping.getColor() != null) {
					append(stringBuffer, TEXT_964, mapping.getColor(), TEXT_965);
				}
				stringBuffer.append(TEXT_966);
			}
			stringBuffer.append(TEXT_967);
		}
		append(stringBuffer, TEXT_968, object.isAutoScale(), TEXT_969);
		stringBuffer.append(writer.format(object.getScale()));
		stringBuffer.append(TEXT_970);
		stringBuffer.append(writer.format(object.getRotation()));
		stringBuffer.append(TEXT_971);
		stringBuffer.append(object.getAxisOrder());
		stringBuffer.append(TEXT_972);
		stringBuffer.append(object.isApplyShading());
		stringBuffer.append(TEXT_973);
		stringBuffer.append(object.getInternalLighting());
		stringBuffer.append(TEXT_974);
		stringBuffer.append(object.isIgnoreSceneLights());
		stringBuffer.append(TEXT_975);
		appendCode(stringBuffer, TEXT_976, object.getXCode(), TEXT_977);
		appendCode(stringBuffer, TEXT_978, object.getYCode(), TEXT_979);
		appendCode(stringBuffer, TEXT_980, object.getZCode(), TEXT_981);
		appendCode(stringBuffer, TEXT_982, object.getVisibleCode(), TEXT_983);
		appendCode(stringBuffer, TEXT_984, object.getScaleCode(), TEXT_985);
		appendCode(stringBuffer, TEXT_986, object.getRotationCode(), TEXT_987);
		stringBuffer.append(TEXT_988);
	}

	/**
	 * X, Y and Z on one line, then the label offset when the element has a label.
	 */
	private static void writePosition3D(LibraryDescriptorGenerator.ElementWriter writer, AbstractShape shape, String x, String y, String z,
			String zEnd, String label, String labelY, String labelEnd)
	{
		StringBuffer stringBuffer = writer.stringBuffer;
		append(stringBuffer, x, writer.format(shape.getX()), y);
		stringBuffer.append(writer.format(shape.getY()));
		stringBuffer.append(z);
		stringBuffer.append(writer.format(shape.getZ()));
		stringBuffer.append(zEnd);
		if (shape.getLabel() != null) {
			append(stringBuffer, label, writer.format(shape.getLabel().getX()), labelY);
			stringBuffer.append(writer.format(shape.getLabel().getY()));
			stringBuffer.append(labelEnd);
		}
	}

	private void writeLight3D(LibraryDescriptorGenerator.ElementWriter writer, Light3D light)
	{
		StringBuffer stringBuffer = writer.stringBuffer;
		stringBuffer.append(TEXT_989);
		writer.write((AbstractModelElement) light, 5);
		writePosition3D(writer, light, TEXT_990, TEXT_991, TEXT_992, TEXT_993, TEXT_994, TEXT_995, TEXT_996);
		append(stringBuffer, TEXT_997, light.isShowLabel(), TEXT_998);
		stringBuffer.append(light.getPredefinedType());
		stringBuffer.append(TEXT_999);
		stringBuffer.append(light.getLightType());
		stringBuffer.append(TEXT_1000);
		writer.write(light.getAmbientColor(), "AmbientColor", 5);
		writer.write(light.getDiffuseColor(), "DiffuseColor", 5);
		writer.write(light.getSpecularColor(), "SpecularColor", 5);
		append(stringBuffer, TEXT_1001, writer.format(light.getConstantValue()), TEXT_1002);
		stringBuffer.append(writer.format(light.getLinearValue()));
		stringBuffer.append(TEXT_1003);
		stringBuffer.append(writer.format(light.getQuadraticValue()));
		stringBuffer.append(TEXT_1004);
		stringBuffer.append(writer.format(light.getCutOffAngle()));
		stringBuffer.append(TEXT_1005);
		stringBuffer.append(writer.format(light.getDropOffRate()));
		stringBuffer.append(TEXT_1006);
		stringBuffer.append(writer.format(light.getAngleX()));
		stringBuffer.append(TEXT_1007);
		stringBuffer.append(writer.format(light.getAngleZ()));
		stringBuffer.append(TEXT_1008);
		appendCode(stringBuffer, TEXT_1009, light.getXCode(), TEXT_1010);
		appendCode(stringBuffer, TEXT_1011, light.getYCode(), TEXT_1012);
		appendCode(stringBuffer, TEXT_1013, light.getZCode(), TEXT_1014);
		appendCode(stringBuffer, TEXT_1015, light.getAngleXCode(), TEXT_1016);
		appendCode(stringBuffer, TEXT_1017, light.getAngleZCode(), TEXT_1018);
		appendCode(stringBuffer, TEXT_1019, light.getEnabledCode(), TEXT_1020);
		stringBuffer.append(TEXT_1021);
	}

	private void writeCamera3D(LibraryDescriptorGenerator.ElementWriter writer, Camera3D camera)
	{
		StringBuffer stringBuffer = writer.stringBuffer;
		stringBuffer.append(TEXT_1022);
		writer.write((AbstractModelElement) camera, 5);
		writePosition3D(writer, camera, TEXT_1023, TEXT_1024, TEXT_1025, TEXT_1026, TEXT_1027, TEXT_1028, TEXT_1029);
		append(stringBuffer, TEXT_1030, camera.isShowLabel(), TEXT_1031);
		stringBuffer.append(writer.format(camera.getRotationX()));
		stringBuffer.append(TEXT_1032);
		stringBuffer.append(writer.format(camera.getRotationZ()));
		stringBuffer.append(TEXT_1033);
		appendCode(stringBuffer, TEXT_1034, camera.getXCode(), TEXT_1035);
		appendCode(stringBuffer, TEXT_1036, camera.getYCode(), TEXT_1037);
		appendCode(stringBuffer, TEXT_1038, camera.getZCode(), TEXT_1039);
		appendCode(stringBuffer, TEXT_1040, camera.getRotationXCode(), TEXT_1041);
		appendCode(stringBuffer, TEXT_1042, camera.getRotationZCode(), TEXT_1043);
		stringBuffer.append(TEXT_1044);
	}

	/**
	 * Writes one element of the space markup, levels, conveyors, controls or charts (the fragments
	 * from TEXT_1293 on) through the shared element writer and tells whether the element was one of
	 * those.
	 */
	private boolean writeMarkupOrControl(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, Object element)
	{
		if (element instanceof RailTrack) {
			writeRailTrack(stringBuffer, writer, (RailTrack) element);
		} else if (element instanceof Path) {
			writePath(stringBuffer, writer, (Path) element);
		} else if (element instanceof PointNode) {
			writePointNode(stringBuffer, writer, (PointNode) element);
		} else if (element instanceof RectangleNode) {
			writeRectangleNode(stringBuffer, writer, (RectangleNode) element);
		} else if (element instanceof PolygonNode) {
			writePolygonNode(stringBuffer, writer, (PolygonNode) element);
		} else if (element instanceof Attractor) {
			writeAttractor(stringBuffer, writer, (Attractor) element);
		} else if (element instanceof Wall) {
			writeWall(stringBuffer, writer, (Wall) element);
		} else if (element instanceof RectangleWall) {
			writeRectangleWall(stringBuffer, writer, (RectangleWall) element);
		} else if (element instanceof OvalWall) {
			writeOvalWall(stringBuffer, writer, (OvalWall) element);
		} else if (element instanceof TargetLine) {
			writeTargetLine(stringBuffer, writer, (TargetLine) element);
		} else if (element instanceof FlowStatistics) {
			writeFlowStatistics(stringBuffer, writer, (FlowStatistics) element);
		} else if (element instanceof Pathway) {
			writePathway(stringBuffer, writer, (Pathway) element);
		} else if (element instanceof Network) {
			writeNetwork(stringBuffer, writer, (Network) element);
		} else if (element instanceof GISNetwork) {
			writeGISNetwork(stringBuffer, writer, (GISNetwork) element);
		} else if (element instanceof Level) {
			writeLevel(stringBuffer, writer, (Level) element);
		} else if (element instanceof Storage) {
			writeStorage(stringBuffer, writer, (Storage) element);
		} else if (element instanceof RoadNetwork) {
			writeRoadNetwork(stringBuffer, writer, (RoadNetwork) element);
		} else if (element instanceof Road) {
			writeRoad(stringBuffer, writer, (Road) element);
		} else if (element instanceof RoadJunction) {
			writeRoadJunction(stringBuffer, writer, (RoadJunction) element);
		} else if (element instanceof RoadStopline) {
			writeRoadStopline(stringBuffer, writer, (RoadStopline) element);
		} else if (element instanceof BusStop) {
			writeBusStop(stringBuffer, writer, (BusStop) element);
		} else if (element instanceof ParkingLot) {
			writeParkingLot(stringBuffer, writer, (ParkingLot) element);
		} else if (element instanceof LaneConnector) {
			writeLaneConnector(stringBuffer, writer, (LaneConnector) element);
		} else if (element instanceof RailroadSwitch) {
			writeRailroadSwitch(stringBuffer, writer, (RailroadSwitch) element);
		} else if (element instanceof Railyard) {
			writeRailyard(stringBuffer, writer, (Railyard) element);
		} else if (element instanceof RailStopline) {
			writeRailStopline(stringBuffer, writer, (RailStopline) element);
		} else if (element instanceof ServicePoint) {
			writeServicePoint(stringBuffer, writer, (ServicePoint) element);
		} else if (element instanceof ServiceLine) {
			writeServiceLine(stringBuffer, writer, (ServiceLine) element);
		} else if (element instanceof QueueLine) {
			writeQueueLine(stringBuffer, writer, (QueueLine) element);
		} else if (element instanceof ServiceWithArea) {
			writeServiceWithArea(stringBuffer, writer, (ServiceWithArea) element);
		} else if (element instanceof ServiceWithLine) {
			writeServiceWithLine(stringBuffer, writer, (ServiceWithLine) element);
		} else if (element instanceof EscalatorGroup) {
			writeEscalatorGroup(stringBuffer, writer, (EscalatorGroup) element);
		} else if (element instanceof Escalator) {
			writeEscalator(stringBuffer, writer, (Escalator) element);
		} else if (element instanceof QueueSerpentine) {
			writeQueueSerpentine(stringBuffer, writer, (QueueSerpentine) element);
		} else if (element instanceof DensityMap) {
			writeDensityMap(stringBuffer, writer, (DensityMap) element);
		} else if (element instanceof GISPoint) {
			writeGISPoint(stringBuffer, writer, (GISPoint) element);
		} else if (element instanceof GISRegion) {
			writeGISRegion(stringBuffer, writer, (GISRegion) element);
		} else if (element instanceof GISRoute) {
			writeGISRoute(stringBuffer, writer, (GISRoute) element);
		} else if (element instanceof StorageTank) {
			writeStorageTank(stringBuffer, writer, (StorageTank) element);
		} else if (element instanceof Pipe) {
			writePipe(stringBuffer, writer, (Pipe) element);
		} else if (element instanceof BulkConveyorBelt) {
			writeBulkConveyorBelt(stringBuffer, writer, (BulkConveyorBelt) element);
		} else if (element instanceof ConveyorNetwork) {
			writeConveyorNetwork(stringBuffer, writer, (ConveyorNetwork) element);
		} else if (element instanceof Conveyor) {
			writeConveyor(stringBuffer, writer, (Conveyor) element);
		} else if (element instanceof Crane) {
			writeCrane(stringBuffer, writer, (Crane) element);
		} else if (element instanceof OverheadCrane) {
			writeOverheadCrane(stringBuffer, writer, (OverheadCrane) element);
		} else if (element instanceof OverheadCraneBridge) {
			writeOverheadCraneBridge(stringBuffer, writer, (OverheadCraneBridge) element);
		} else if (element instanceof RackStorage) {
			writeRackStorage(stringBuffer, writer, (RackStorage) element);
		} else if (element instanceof Lift) {
			writeLift(stringBuffer, writer, (Lift) element);
		} else if (element instanceof PositionOnConveyor) {
			writePositionOnConveyor(stringBuffer, writer, (PositionOnConveyor) element);
		} else if (element instanceof ConveyorSimpleStation) {
			writeConveyorSimpleStation(stringBuffer, writer, (ConveyorSimpleStation) element);
		} else if (element instanceof ConveyorSpur) {
			writeConveyorSpur(stringBuffer, writer, (ConveyorSpur) element);
		} else if (element instanceof TurnStation) {
			writeControlledNode(stringBuffer, writer, (TurnStation) element, TEXT_1730, TEXT_1731, TEXT_1732);
		} else if (element instanceof Turntable) {
			writeControlledNode(stringBuffer, writer, (Turntable) element, TEXT_1733, TEXT_1734, TEXT_1735);
		} else if (element instanceof TransferTable) {
			writeControlledNode(stringBuffer, writer, (TransferTable) element, TEXT_1736, TEXT_1737, TEXT_1738);
		} else if (element instanceof CustomStation) {
			writeCustomStation(stringBuffer, writer, (CustomStation) element);
		} else if (element instanceof ConveyorPointNode) {
			writeConveyorPointNode(stringBuffer, writer, (ConveyorPointNode) element);
		} else if (element instanceof NetworkPort) {
			writeNetworkPort(stringBuffer, writer, (NetworkPort) element);
		} else if (element instanceof LevelGate) {
			writeLevelGate(stringBuffer, writer, (LevelGate) element);
		} else if (element instanceof Robot) {
			writeRobot(writer, (Robot) element);
		} else if (element instanceof Elevator) {
			writeElevator(writer, (Elevator) element);
		} else if (element instanceof Control) {
			writeControl(stringBuffer, writer, (Control) element);
		} else if (element instanceof AbstractChart) {
			return writeChart(stringBuffer, writer, (AbstractChart) element);
		} else {
			return false;
		}
		return true;
	}

	private String generateForCollection(Collection<? extends AbstractAnimationLayerElement> pElements)
	{
		return generate(pElements, Collections.emptyList());
	}

	private String generateForGroup(Group pGroup)
	{
		return generate(pGroup.getAnimationLayerElements(), Collections.emptyList());
	}
	private String generateForLevel(Level pLevel)
	{
		return generate(pLevel.getAnimationLayerElements(), Collections.emptyList());
	}

	/**
	 * The points of a path, wall or network line as Point elements with X, Y and Z each through
	 * the writer's number format, between the given Point fragments.
	 */
	private static void appendPoints3D(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer,
			OMPointList<? extends OMPoint3D> points, String pointOpen, String pointClose)
	{
		for (OMPoint3D point : points) {
			stringBuffer.append(pointOpen);
			stringBuffer.append("<X>").append(writer.format(point.getX())).append("</X><Y>")
					.append(writer.format(point.getY())).append("</Y><Z>").append(writer.format(point.getZ())).append("</Z>");
			stringBuffer.append(pointClose);
		}
	}

	/**
	 * Plain points (X and Y only), as the pathway and target line keep them.
	 */
	private static void appendPoints2D(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer,
			OMPointList<? extends OMPoint2D> points, String pointOpen, String pointClose)
	{
		for (OMPoint2D point : points) {
			stringBuffer.append(pointOpen);
			stringBuffer.append("<X>").append(writer.format(point.getX())).append("</X><Y>")
					.append(writer.format(point.getY())).append("</Y>");
			stringBuffer.append(pointClose);
		}
	}

	/**
	 * The SourceId and TargetId attributes of a connection's start tag; an end that is not set
	 * writes no attribute.
	 */
	private static void appendEnds(StringBuffer stringBuffer, IConnectable source, IConnectable target,
			String sourceOpen, String sourceClose, String targetOpen, String targetClose)
	{
		if (source instanceof AbstractModelElement) {
			stringBuffer.append(sourceOpen).append(((AbstractModelElement) source).getId()).append(sourceClose);
		}
		if (target instanceof AbstractModelElement) {
			stringBuffer.append(targetOpen).append(((AbstractModelElement) target).getId()).append(targetClose);
		}
	}

	private void writePath(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, Path path)
	{
		stringBuffer.append(TEXT_1293);
		appendEnds(stringBuffer, path.getSource(), path.getTarget(), TEXT_1294, TEXT_1295, TEXT_1296, TEXT_1297);
		stringBuffer.append(TEXT_1298);
		writer.write((AbstractAnimationLayerElement) path, 5);
		writeMarkupCommon(writer, path, 5);
		writer.write(path.getLineColor(), "LineColor", 5);
		if (hasContent(path.getLineColorCode())) {
			stringBuffer.append(TEXT_1299);
			stringBuffer.append(Utils.toCDATA(path.getLineColorCode()));
			stringBuffer.append(TEXT_1300);
		}
		stringBuffer.append(TEXT_1301);
		stringBuffer.append(path.getLineMaterial());
		stringBuffer.append(TEXT_1302);
		stringBuffer.append(writer.format(path.getLineWidth()));
		stringBuffer.append(TEXT_1303);
		if (hasContent(path.getLineWidthCode())) {
			stringBuffer.append(TEXT_1304);
			stringBuffer.append(Utils.toCDATA(path.getLineWidthCode()));
			stringBuffer.append(TEXT_1305);
		}
		stringBuffer.append(TEXT_1306);
		stringBuffer.append(path.getPathType());
		stringBuffer.append(TEXT_1307);
		if (path.getWidth() != null) {
			writer.write("Width", path.getWidth(), 5);
		}
		stringBuffer.append(TEXT_1308);
		appendPoints3D(stringBuffer, writer, path.getPointList(), TEXT_1309, TEXT_1310);
		stringBuffer.append(TEXT_1311);
		stringBuffer.append(path.isBidirectional());
		stringBuffer.append(TEXT_1312);
		if (hasContent(path.getBidirectionalCodeValue())) {
			stringBuffer.append(TEXT_1313);
			stringBuffer.append(Utils.toCDATA(path.getBidirectionalCodeValue()));
			stringBuffer.append(TEXT_1314);
		}
		stringBuffer.append(TEXT_1315);
		stringBuffer.append(path.isSpeedLimit());
		stringBuffer.append(TEXT_1316);
		writer.write("SpeedLimitValue", path.getSpeedLimitValue(), 5, true);
		stringBuffer.append(TEXT_1317);
		stringBuffer.append(path.isLimitNumberOfTransporters());
		stringBuffer.append(TEXT_1318);
		stringBuffer.append(path.getLimitNumberOfTransportersValue());
		stringBuffer.append(TEXT_1319);
		if (hasContent(path.getLimitNumberOfTransportersCodeValue())) {
			stringBuffer.append(TEXT_1320);
			stringBuffer.append(Utils.toCDATA(path.getLimitNumberOfTransportersCodeValue()));
			stringBuffer.append(TEXT_1321);
		}
		stringBuffer.append(TEXT_1322);
	}

	private void writePointNode(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, PointNode node)
	{
		stringBuffer.append(TEXT_1323);
		writer.write((AbstractAnimationLayerElement) node, 5);
		writeMarkupCommon(writer, node, 5);
		stringBuffer.append(TEXT_1324);
		stringBuffer.append(node.isFakeNode());
		stringBuffer.append(TEXT_1325);
		stringBuffer.append(node.isLock());
		stringBuffer.append(TEXT_1326);
		writer.write(node.getColor(), "Color", 5);
		if (hasContent(node.getColorCode())) {
			stringBuffer.append(TEXT_1327);
			stringBuffer.append(Utils.toCDATA(node.getColorCode()));
			stringBuffer.append(TEXT_1328);
		}
		stringBuffer.append(TEXT_1329);
		stringBuffer.append(writer.format(node.getRadius()));
		stringBuffer.append(TEXT_1330);
		stringBuffer.append(node.isSpeedLimit());
		stringBuffer.append(TEXT_1331);
		if (node.getSpeedLimitValue() != null) {
			writer.write("SpeedLimitValue", node.getSpeedLimitValue(), 5);
		}
		stringBuffer.append(TEXT_1332);
	}

	private void writeAttractor(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, Attractor attractor)
	{
		stringBuffer.append(TEXT_1337);
		writer.write((AbstractAnimationLayerElement) attractor, 5);
		stringBuffer.append(TEXT_1338);
		stringBuffer.append(writer.format(attractor.getRotation()));
		stringBuffer.append(TEXT_1339);
	}

	private void writeWall(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, Wall wall)
	{
		stringBuffer.append(TEXT_1370);
		writer.write((AbstractAnimationLayerElement) wall, 5);
		writeMarkupCommon(writer, wall, 5);
		writeWallCommon(writer, wall, 5);
		stringBuffer.append(TEXT_1371);
		stringBuffer.append(wall.isClosed());
		stringBuffer.append(TEXT_1372);
		appendPoints3D(stringBuffer, writer, wall.getPointList(), TEXT_1373, TEXT_1374);
		stringBuffer.append(TEXT_1375);
	}

	private void writeRectangleWall(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, RectangleWall wall)
	{
		stringBuffer.append(TEXT_1376);
		writer.write((AbstractAnimationLayerElement) wall, 5);
		writeMarkupCommon(writer, wall, 5);
		writeWallCommon(writer, wall, 5);
		stringBuffer.append(TEXT_1377);
		stringBuffer.append(writer.format(wall.getWidth()));
		stringBuffer.append(TEXT_1378);
		stringBuffer.append(writer.format(wall.getHeight()));
		stringBuffer.append(TEXT_1379);
	}

	private void writeOvalWall(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, OvalWall wall)
	{
		stringBuffer.append(TEXT_1380);
		writer.write((AbstractAnimationLayerElement) wall, 5);
		writeMarkupCommon(writer, wall, 5);
		writeWallCommon(writer, wall, 5);
		stringBuffer.append(TEXT_1381);
		stringBuffer.append(writer.format(wall.getRadiusX()));
		stringBuffer.append(TEXT_1382);
		stringBuffer.append(writer.format(wall.getRadiusY()));
		stringBuffer.append(TEXT_1383);
		stringBuffer.append(TEXT_1384);
		stringBuffer.append(wall.isCircle());
		stringBuffer.append(TEXT_1385);
		stringBuffer.append(TEXT_1386);
	}

	private void writeTargetLine(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, TargetLine line)
	{
		stringBuffer.append(TEXT_1387);
		writer.write((AbstractAnimationLayerElement) line, 5);
		writeMarkupCommon(writer, line, 5);
		writeLevelLine(writer, line, 5);
		stringBuffer.append(TEXT_1388);
		appendPoints2D(stringBuffer, writer, line.getPointList(), TEXT_1389, TEXT_1390);
		stringBuffer.append(TEXT_1391);
	}

	private void writeFlowStatistics(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, FlowStatistics statistics)
	{
		stringBuffer.append(TEXT_1392);
		writer.write((AbstractAnimationLayerElement) statistics, 5);
		writeMarkupCommon(writer, statistics, 5);
		writeLevelLine(writer, statistics, 5);
		stringBuffer.append(TEXT_1393);
		stringBuffer.append(writer.format(statistics.getDX()));
		stringBuffer.append(TEXT_1394);
		stringBuffer.append(writer.format(statistics.getDY()));
		stringBuffer.append(TEXT_1395);
		stringBuffer.append(statistics.getDirection());
		stringBuffer.append(TEXT_1396);
	}

	private void writePathway(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, Pathway pathway)
	{
		stringBuffer.append(TEXT_1397);
		writer.write((AbstractAnimationLayerElement) pathway, 5);
		writeMarkupCommon(writer, pathway, 5);
		writeLevelLine(writer, pathway, 5);
		stringBuffer.append(TEXT_1398);
		appendPoints2D(stringBuffer, writer, pathway.getPointList(), TEXT_1399, TEXT_1400);
		stringBuffer.append(TEXT_1401);
	}

	/**
	 * The network's own header and Z, with its nodes and paths as a nested Presentation section
	 * that the reader reads back into the network.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void writeNetwork(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, Network network)
	{
		stringBuffer.append(TEXT_1402);
		writer.write((AbstractAnimationLayerElement) network, 5);
		stringBuffer.append(TEXT_1403);
		stringBuffer.append(generateForCollection((Collection) network.getAnimationLayerElements()));
		stringBuffer.append(TEXT_1404);
		stringBuffer.append(writer.format(network.getZ()));
		stringBuffer.append(TEXT_1405);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void writeGISNetwork(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, GISNetwork network)
	{
		stringBuffer.append(TEXT_1406);
		writer.write((AbstractAnimationLayerElement) network, 7);
		stringBuffer.append(TEXT_1407);
		stringBuffer.append(generateForCollection((Collection) network.getAnimationLayerElements()));
		stringBuffer.append(TEXT_1408);
	}

	/**
	 * A level with its Z and visibility, and the elements on it as a nested Presentation section.
	 */
	private void writeLevel(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, Level level)
	{
		stringBuffer.append(TEXT_1495);
		writer.write((AbstractAnimationLayerElement) level, 5);
		stringBuffer.append(TEXT_1496);
		stringBuffer.append(writer.format(level.getZ()));
		stringBuffer.append(TEXT_1497);
		stringBuffer.append(level.getVisibility());
		stringBuffer.append(TEXT_1498);
		stringBuffer.append(TEXT_1499);
		stringBuffer.append(generateForLevel(level));
		stringBuffer.append(TEXT_1500);
	}

	/**
	 * The part of a fragment before its first line break: the close of the element that a
	 * chained fragment ends, without the element it opens.
	 */
	private String beforeBreak(String fragment)
	{
		int index = breakIndex(fragment);
		return index < 0 ? fragment : fragment.substring(0, index);
	}

	/**
	 * Where a chained fragment's first line break is; with an empty line separator, just after
	 * the first tag end, since the fragment then holds no break to find.
	 */
	private int breakIndex(String fragment)
	{
		return NL.isEmpty() ? fragment.indexOf('>') + 1 : fragment.indexOf(NL);
	}

	/**
	 * The part of a fragment from its first line break: what a chained fragment opens or closes
	 * after the element whose value is left out.
	 */
	private String fromBreak(String fragment)
	{
		int index = breakIndex(fragment);
		return index < 0 ? "" : fragment.substring(index);
	}

	/**
	 * An unset choice is left out, since the reader takes only a constant's name.
	 */
	private static void appendEnum(StringBuffer stringBuffer, String open, Enum<?> value, String close)
	{
		if (value != null) {
			stringBuffer.append(open);
			stringBuffer.append(value);
			stringBuffer.append(close);
		}
	}

	private static String emptyIfNull(String text)
	{
		return text == null ? "" : text;
	}

	private static void appendCode(StringBuffer stringBuffer, String open, String code, String close)
	{
		if (hasContent(code)) {
			stringBuffer.append(open);
			stringBuffer.append(Utils.toCDATA(code));
			stringBuffer.append(close);
		}
	}

	/**
	 * LinkTo always, and the linked variable's name only when a link is set.
	 */
	private static void appendLink(StringBuffer stringBuffer, boolean linkTo, VariableReference link,
			String linkToOpen, String linkToClose, String linkOpen, String linkClose)
	{
		stringBuffer.append(linkToOpen);
		stringBuffer.append(linkTo);
		stringBuffer.append(linkToClose);
		if (link != null && hasContent(link.getCompoundName())) {
			stringBuffer.append(linkOpen);
			stringBuffer.append(Utils.toCDATA(link.getCompoundName()));
			stringBuffer.append(linkClose);
		}
	}

	private static void appendValues(StringBuffer stringBuffer, String[] values, String open, String close)
	{
		if (values != null) {
			for (String value : values) {
				stringBuffer.append(open);
				stringBuffer.append(Utils.toCDATA(value));
				stringBuffer.append(close);
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void appendChildren(StringBuffer stringBuffer, List<?> children)
	{
		stringBuffer.append(generateForCollection((Collection) children));
	}

	private void writeRailTrack(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, RailTrack track)
	{
		stringBuffer.append(TEXT_1271);
		appendEnds(stringBuffer, track.getSource(), track.getTarget(), TEXT_1272, TEXT_1273, TEXT_1274, TEXT_1275);
		stringBuffer.append(TEXT_1276);
		writer.write((AbstractAnimationLayerElement) track, 5);
		writeMarkupCommon(writer, track, 5);
		writer.write(track.getLineColor(), "LineColor", 5);
		appendCode(stringBuffer, TEXT_1277, track.getLineColorCode(), TEXT_1278);
		stringBuffer.append(TEXT_1279);
		stringBuffer.append(track.getLineMaterial());
		stringBuffer.append(TEXT_1280);
		stringBuffer.append(writer.format(track.getLineWidth()));
		stringBuffer.append(TEXT_1281);
		appendCode(stringBuffer, TEXT_1282, track.getLineWidthCode(), TEXT_1283);
		stringBuffer.append(TEXT_1284);
		stringBuffer.append(track.getPathType());
		stringBuffer.append(TEXT_1285);
		if (track.getWidth() != null) {
			writer.write("Width", track.getWidth(), 5);
		}
		stringBuffer.append(TEXT_1286);
		appendPoints3D(stringBuffer, writer, track.getPointList(), TEXT_1287, TEXT_1288);
		stringBuffer.append(TEXT_1289);
		stringBuffer.append(track.isBidirectional());
		stringBuffer.append(TEXT_1290);
		stringBuffer.append(TEXT_1291);
		appendChildren(stringBuffer, track.getAnimationLayerElements());
		stringBuffer.append(TEXT_1292);
	}

	private void writeRoadNetwork(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, RoadNetwork network)
	{
		stringBuffer.append(TEXT_1409);
		writer.write((AbstractAnimationLayerElement) network, 5);
		stringBuffer.append(TEXT_1410);
		stringBuffer.append(network.getDrivingDirection());
		stringBuffer.append(TEXT_1411);
		if (network.getLaneWidth() != null) {
			writer.write("LaneWidth", network.getLaneWidth(), 5);
		}
		writer.write(network.getRoadBackgroundColor(), "RoadBackgroundColor", 5);
		stringBuffer.append(TEXT_1412);
		stringBuffer.append(network.getRoadBackgroundMaterial());
		stringBuffer.append(TEXT_1413);
		stringBuffer.append(network.getLanesDelimitingLineStyle());
		stringBuffer.append(TEXT_1414);
		writer.write(network.getLanesDelimitingLineColor(), "LanesDelimitingLineColor", 5);
		stringBuffer.append(TEXT_1415);
		stringBuffer.append(network.getDirectionsDelimitingLineStyle());
		stringBuffer.append(TEXT_1416);
		writer.write(network.getDirectionsDelimitingLineColor(), "DirectionsDelimitingLineColor", 5);
		stringBuffer.append(TEXT_1417);
		stringBuffer.append(network.isShowLaneConnectors());
		stringBuffer.append(TEXT_1418);
		stringBuffer.append(network.isSignalStateAnimationVisible());
		stringBuffer.append(TEXT_1419);
		stringBuffer.append(TEXT_1420);
		appendChildren(stringBuffer, network.getAnimationLayerElements());
		stringBuffer.append(TEXT_1421);
	}

	private void writeRoad(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, Road road)
	{
		stringBuffer.append(TEXT_1501);
		appendEnds(stringBuffer, road.getSource(), road.getTarget(), TEXT_1502, TEXT_1503, TEXT_1504, TEXT_1505);
		stringBuffer.append(TEXT_1506);
		writer.write((AbstractRoadMarkup) road, 5);
		writeMarkupCommon(writer, road, 5);
		if (road.getDelimiterWidth() != null) {
			writer.write("DelimiterWidth", road.getDelimiterWidth(), 5);
		}
		writer.write(road.getRoadDelimiterColor(), "RoadDelimiterColor", 5);
		stringBuffer.append(TEXT_1507);
		stringBuffer.append(road.getRoadDelimiterMaterial());
		stringBuffer.append(TEXT_1508);
		stringBuffer.append(road.getForwardLanesCount());
		stringBuffer.append(TEXT_1509);
		stringBuffer.append(road.isBidirectional());
		stringBuffer.append(TEXT_1510);
		stringBuffer.append(road.getBackwardLanesCount());
		stringBuffer.append(TEXT_1511);
		appendPoints3D(stringBuffer, writer, road.getPointList(), TEXT_1512, TEXT_1513);
		stringBuffer.append(TEXT_1514);
		stringBuffer.append(TEXT_1515);
		appendChildren(stringBuffer, road.getAnimationLayerElements());
		stringBuffer.append(TEXT_1516);
	}

	private void writeRoadJunction(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, RoadJunction junction)
	{
		stringBuffer.append(TEXT_1517);
		writer.write((AbstractRoadMarkup) junction, 5);
		writeMarkupCommon(writer, junction, 5);
		stringBuffer.append(TEXT_1518);
		stringBuffer.append(junction.isFakeNode());
		stringBuffer.append(TEXT_1519);
		stringBuffer.append(TEXT_1520);
		appendChildren(stringBuffer, junction.getAnimationLayerElements());
		stringBuffer.append(TEXT_1521);
	}

	/**
	 * The library object that a stop line controls, as the EmbeddedObject the reader fills back.
	 */
	private static void appendLibraryController(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer,
			Object controller, String nl, String open, String afterObject, String close)
	{
		if (controller instanceof EmbeddedObject) {
			stringBuffer.append(nl);
			stringBuffer.append(open);
			writer.write((EmbeddedObject) controller, 6);
			stringBuffer.append(afterObject);
			stringBuffer.append(close);
		}
	}

	private void writeRoadStopline(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, RoadStopline stopline)
	{
		stringBuffer.append(TEXT_1522);
		writer.write((AbstractRoadMarkup) stopline, 5);
		writeMarkupZ(writer, stopline, 5);
		stringBuffer.append(TEXT_1523);
		stringBuffer.append(stopline.getLeftLane());
		stringBuffer.append(TEXT_1524);
		stringBuffer.append(stopline.getRightLane());
		stringBuffer.append(TEXT_1525);
		if (stopline.getJunction() instanceof AbstractModelElement) {
			stringBuffer.append(TEXT_1526);
			stringBuffer.append(((AbstractModelElement) stopline.getJunction()).getId());
			stringBuffer.append(TEXT_1527);
		}
		stringBuffer.append(TEXT_1528);
		stringBuffer.append(stopline.isStartSpeedLimitSign());
		stringBuffer.append(TEXT_1529);
		if (stopline.getSpeedLimitValue() != null) {
			writer.write("SpeedLimitValue", stopline.getSpeedLimitValue(), 5);
		}
		stringBuffer.append(TEXT_1530);
		stringBuffer.append(stopline.isYieldSign());
		stringBuffer.append(TEXT_1531);
		stringBuffer.append(stopline.isEndOfSpeedLimitSign());
		stringBuffer.append(TEXT_1532);
		if (stopline.getLibraryController() instanceof EmbeddedObject) {
			appendLibraryController(stringBuffer, writer, stopline.getLibraryController(), TEXT_1533, TEXT_1534, TEXT_1535, TEXT_1536);
		} else {
			stringBuffer.append(fromBreak(TEXT_1536));
		}
	}

	private void writeBusStop(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, BusStop busStop)
	{
		stringBuffer.append(TEXT_1537);
		writer.write((AbstractSideRoadMarkup) busStop, 5);
		writeMarkupCommon(writer, busStop, 5);
		if (busStop.getLength() != null) {
			writer.write("Length", busStop.getLength(), 5);
		}
		stringBuffer.append(TEXT_1538);
	}

	private void writeParkingLot(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, ParkingLot parkingLot)
	{
		stringBuffer.append(TEXT_1539);
		writer.write((AbstractSideRoadMarkup) parkingLot, 5);
		writeMarkupCommon(writer, parkingLot, 5);
		stringBuffer.append(TEXT_1540);
		stringBuffer.append(parkingLot.getType());
		stringBuffer.append(TEXT_1541);
		stringBuffer.append(parkingLot.getParkingSpaceCount());
		stringBuffer.append(TEXT_1542);
		if (parkingLot.getParkingSpaceLength() != null) {
			writer.write("ParkingSpaceLength", parkingLot.getParkingSpaceLength(), 5);
		}
		stringBuffer.append(TEXT_1543);
	}

	/**
	 * A lane connector's own points are written only when they were drawn by hand, together with
	 * the CustomPoints flag.
	 */
	private void writeLaneConnector(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, LaneConnector connector)
	{
		stringBuffer.append(TEXT_1544);
		appendEnds(stringBuffer, connector.getSource(), connector.getTarget(), TEXT_1545, TEXT_1546, TEXT_1547, TEXT_1548);
		stringBuffer.append(TEXT_1549);
		writer.write((AbstractRoadMarkup) connector, 5);
		writeMarkupCommon(writer, connector, 5);
		stringBuffer.append(TEXT_1550);
		stringBuffer.append(connector.getSourceLane());
		stringBuffer.append(TEXT_1551);
		stringBuffer.append(connector.getTargetLane());
		stringBuffer.append(TEXT_1552);
		if (connector.isCustomPoints()) {
			PointList3D points = new PointList3D();
			for (OMPoint3D point : connector.getPointList()) {
				points.add(new Vector3DImpl(point.getX(), point.getY(), point.getZ()));
			}
			writer.write(points, 5);
			stringBuffer.append(TEXT_1553);
		}
		stringBuffer.append(TEXT_1554);
	}

	private void writeRailroadSwitch(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, RailroadSwitch railroadSwitch)
	{
		stringBuffer.append(TEXT_1555);
		writer.write((AbstractAnimationLayerElement) railroadSwitch, 5);
		writeMarkupCommon(writer, railroadSwitch, 5);
		stringBuffer.append(TEXT_1556);
		stringBuffer.append(railroadSwitch.getType());
		stringBuffer.append(TEXT_1557);
		if (railroadSwitch.getSwitchingTrack() instanceof AbstractModelElement) {
			stringBuffer.append(TEXT_1558);
			stringBuffer.append(((AbstractModelElement) railroadSwitch.getSwitchingTrack()).getId());
			stringBuffer.append(TEXT_1559);
		}
		stringBuffer.append(TEXT_1560);
	}

	private void writeRailyard(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, Railyard railyard)
	{
		stringBuffer.append(TEXT_1561);
		writer.write((AbstractAnimationLayerElement) railyard, 5);
		stringBuffer.append(TEXT_1562);
		appendChildren(stringBuffer, railyard.getAnimationLayerElements());
		stringBuffer.append(TEXT_1563);
	}

	private void writeRailStopline(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, RailStopline stopline)
	{
		stringBuffer.append(TEXT_1564);
		writer.write((AbstractAnimationLayerElement) stopline, 5);
		writeMarkupZ(writer, stopline, 5);
		stringBuffer.append(TEXT_1565);
		stringBuffer.append(writer.format(stopline.getOffset()));
		stringBuffer.append(TEXT_1566);
		if (stopline.getLibraryController() instanceof EmbeddedObject) {
			appendLibraryController(stringBuffer, writer, stopline.getLibraryController(), TEXT_1567, TEXT_1568, TEXT_1569, TEXT_1570);
		} else {
			stringBuffer.append(fromBreak(TEXT_1570));
		}
	}

	private void writeStorage(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, Storage storage)
	{
		stringBuffer.append(TEXT_1340);
		appendEnds(stringBuffer, storage.getSource(), storage.getTarget(), TEXT_1341, TEXT_1342, TEXT_1343, TEXT_1344);
		stringBuffer.append(TEXT_1345);
		writer.write((AbstractAnimationLayerElement) storage, 5);
		writeMarkupCommon(writer, storage, 5);
		writer.write(storage.getLineColor(), "LineColor", 5);
		appendCode(stringBuffer, TEXT_1346, storage.getLineColorCode(), TEXT_1347);
		writer.write(storage.getFillColor(), "FillColor", 5);
		appendCode(stringBuffer, TEXT_1348, storage.getFillColorCode(), TEXT_1349);
		stringBuffer.append(TEXT_1350);
		stringBuffer.append(storage.getFillMaterial());
		stringBuffer.append(TEXT_1351);
		stringBuffer.append(writer.format(storage.getWidth()));
		stringBuffer.append(TEXT_1352);
		stringBuffer.append(writer.format(storage.getHeight()));
		stringBuffer.append(TEXT_1353);
		stringBuffer.append(writer.format(storage.getRightHeight()));
		stringBuffer.append(TEXT_1354);
		stringBuffer.append(writer.format(storage.getAisleHeight()));
		stringBuffer.append(TEXT_1355);
		stringBuffer.append(writer.format(storage.getRightAisleHeight()));
		stringBuffer.append(TEXT_1356);
		stringBuffer.append(writer.format(storage.getRotation()));
		stringBuffer.append(TEXT_1357);
		stringBuffer.append(storage.getCellsDefinitionType());
		stringBuffer.append(TEXT_1358);
		stringBuffer.append(storage.getNumberOfCells());
		stringBuffer.append(TEXT_1359);
		stringBuffer.append(storage.getNumberOfDeepPositions());
		stringBuffer.append(TEXT_1360);
		stringBuffer.append(storage.getNumberOfLevels());
		stringBuffer.append(TEXT_1361);
		stringBuffer.append(writer.format(storage.getLevelHeight()));
		stringBuffer.append(TEXT_1362);
		stringBuffer.append(writer.format(storage.getCellWidth()));
		stringBuffer.append(TEXT_1363);
		stringBuffer.append(storage.getType());
		stringBuffer.append(TEXT_1364);
		stringBuffer.append(storage.getDirection());
		stringBuffer.append(TEXT_1365);
		stringBuffer.append(storage.isAisleBelow());
		stringBuffer.append(TEXT_1366);
		stringBuffer.append(storage.isDrawLegs());
		stringBuffer.append(TEXT_1367);
		stringBuffer.append(storage.getCellsBetweenLegs());
		stringBuffer.append(TEXT_1368);
		stringBuffer.append(storage.isObstacle());
		stringBuffer.append(TEXT_1369);
	}

	private void writeServicePoint(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, ServicePoint servicePoint)
	{
		stringBuffer.append(TEXT_1422);
		writer.write((AbstractAnimationLayerElement) servicePoint, 5);
		writeMarkupCommon(writer, servicePoint, 5);
		writeServiceUnit(writer, servicePoint, 5);
		stringBuffer.append(TEXT_1423);
		stringBuffer.append(writer.format(servicePoint.getRotation()));
		stringBuffer.append(TEXT_1424);
	}

	private void writeServiceLine(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, ServiceLine serviceLine)
	{
		stringBuffer.append(TEXT_1425);
		writer.write((AbstractAnimationLayerElement) serviceLine, 5);
		writeMarkupCommon(writer, serviceLine, 5);
		writeServiceUnit(writer, serviceLine, 5);
		stringBuffer.append(TEXT_1426);
		stringBuffer.append(writer.format(serviceLine.getDX()));
		stringBuffer.append(TEXT_1427);
		stringBuffer.append(writer.format(serviceLine.getDY()));
		stringBuffer.append(TEXT_1428);
		stringBuffer.append(serviceLine.isBidirectional());
		stringBuffer.append(TEXT_1429);
	}

	private void writeQueueLine(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, QueueLine queueLine)
	{
		stringBuffer.append(TEXT_1430);
		writer.write((AbstractAnimationLayerElement) queueLine, 5);
		writeMarkupCommon(writer, queueLine, 5);
		writePointList(writer, queueLine.getPointList(), 5);
		writer.write((AbstractQueuePath) queueLine, 5);
		stringBuffer.append(TEXT_1431);
		stringBuffer.append(queueLine.getExceededQueuePolicy());
		stringBuffer.append(TEXT_1432);
	}

	private static String colorText(Integer color)
	{
		return color == null ? "" : color.toString();
	}

	private void writeServiceWithArea(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, ServiceWithArea service)
	{
		stringBuffer.append(TEXT_1433);
		writer.write((AbstractAnimationLayerElement) service, 5);
		if (service.getServiceColor() != null) {
			stringBuffer.append(TEXT_1434);
			stringBuffer.append(TEXT_1435);
			stringBuffer.append(service.getServiceColor());
			stringBuffer.append(TEXT_1436);
		}
		stringBuffer.append(TEXT_1437);
		appendChildren(stringBuffer, service.getAnimationLayerElements());
		stringBuffer.append(TEXT_1438);
		stringBuffer.append(writer.format(service.getZ()));
		stringBuffer.append(TEXT_1439);
	}

	private void writeServiceWithLine(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, ServiceWithLine service)
	{
		stringBuffer.append(TEXT_1440);
		writer.write((AbstractAnimationLayerElement) service, 5);
		if (service.getServiceColor() != null) {
			stringBuffer.append(TEXT_1441);
			stringBuffer.append(TEXT_1442);
			stringBuffer.append(service.getServiceColor());
			stringBuffer.append(TEXT_1443);
		}
		stringBuffer.append(TEXT_1444);
		appendChildren(stringBuffer, service.getAnimationLayerElements());
		stringBuffer.append(TEXT_1445);
		stringBuffer.append(writer.format(service.getZ()));
		stringBuffer.append(TEXT_1446);
		stringBuffer.append(service.getServiceType());
		stringBuffer.append(TEXT_1447);
		stringBuffer.append(service.getQueueType());
		stringBuffer.append(TEXT_1448);
		stringBuffer.append(service.isBidirectional());
		stringBuffer.append(TEXT_1449);
		stringBuffer.append(service.isWaitingAreaEnabled());
		stringBuffer.append(TEXT_1450);
		stringBuffer.append(colorText(service.getQueueColor()));
		stringBuffer.append(TEXT_1451);
		stringBuffer.append(colorText(service.getReverseQueueColor()));
		stringBuffer.append(TEXT_1452);
		stringBuffer.append(service.getGroupBehaviorMode());
		stringBuffer.append(TEXT_1453);
		stringBuffer.append(service.getGroupBehavior());
		stringBuffer.append(TEXT_1454);
		stringBuffer.append(service.isWaitForExit());
		stringBuffer.append(TEXT_1455);
		stringBuffer.append(service.getQueueChoicePolicy());
		stringBuffer.append(TEXT_1456);
		appendCode(stringBuffer, TEXT_1457, service.getManualQueueChoice(), TEXT_1458);
		appendCode(stringBuffer, TEXT_1459, service.getQueuePriorityChoice(), TEXT_1460);
		stringBuffer.append(TEXT_1461);
	}

	private void writeEscalatorGroup(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, EscalatorGroup group)
	{
		stringBuffer.append(TEXT_1462);
		writer.write((AbstractAnimationLayerElement) group, 5);
		writeMarkupCommon(writer, group, 5);
		writeServiceUnit(writer, group, 5);
		writer.write("Speed", group.getSpeed(), 5, true);
		if (group.getStepDepth() != null) {
			writer.write("StepDepth", group.getStepDepth(), 5);
		}
		if (group.getUpperLevel() instanceof AbstractModelElement) {
			stringBuffer.append(TEXT_1463);
			stringBuffer.append(((AbstractModelElement) group.getUpperLevel()).getId());
			stringBuffer.append(TEXT_1464);
		}
		stringBuffer.append(TEXT_1465);
		stringBuffer.append(group.getSlopeType());
		stringBuffer.append(TEXT_1466);
		stringBuffer.append(writer.format(group.getAngle()));
		stringBuffer.append(TEXT_1467);
		stringBuffer.append(writer.format(group.getRise()));
		stringBuffer.append(TEXT_1468);
		stringBuffer.append(writer.format(group.getWidth()));
		stringBuffer.append(TEXT_1469);
		stringBuffer.append(writer.format(group.getLength()));
		stringBuffer.append(TEXT_1470);
		stringBuffer.append(group.getPedestrianBehaviorUp());
		stringBuffer.append(TEXT_1471);
		appendCode(stringBuffer, TEXT_1472, group.getWalkingPercentageUpCode(), TEXT_1473);
		stringBuffer.append(TEXT_1474);
		stringBuffer.append(group.getPedestrianBehaviorDown());
		stringBuffer.append(TEXT_1475);
		appendCode(stringBuffer, TEXT_1476, group.getWalkingPercentageDownCode(), TEXT_1477);
		stringBuffer.append(TEXT_1478);
		stringBuffer.append(writer.format(group.getLowerLandingLength()));
		stringBuffer.append(TEXT_1479);
		stringBuffer.append(writer.format(group.getUpperLandingLength()));
		stringBuffer.append(TEXT_1480);
		stringBuffer.append(writer.format(group.getLeftBalustradeWidth()));
		stringBuffer.append(TEXT_1481);
		stringBuffer.append(writer.format(group.getRightBalustradeWidth()));
		stringBuffer.append(TEXT_1482);
		stringBuffer.append(writer.format(group.getInternalBalustradeWidth()));
		stringBuffer.append(TEXT_1483);
		stringBuffer.append(writer.format(group.getRotation()));
		stringBuffer.append(TEXT_1484);
		writer.write(group.getBalustradeColor(), "BalustradeColor", 5);
		stringBuffer.append(TEXT_1485);
		stringBuffer.append(group.isSolidBalustrade());
		stringBuffer.append(TEXT_1486);
		stringBuffer.append(TEXT_1487);
		appendChildren(stringBuffer, group.getAnimationLayerElements());
		stringBuffer.append(TEXT_1488);
	}

	private void writeEscalator(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, Escalator escalator)
	{
		stringBuffer.append(TEXT_1489);
		writer.write((AbstractAnimationLayerElement) escalator, 6);
		writeMarkupCommon(writer, escalator, 6);
		writeServiceUnit(writer, escalator, 6);
		stringBuffer.append(TEXT_1490);
		stringBuffer.append(escalator.getMovementDirection());
		stringBuffer.append(TEXT_1491);
	}

	private void writeQueueSerpentine(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, QueueSerpentine serpentine)
	{
		stringBuffer.append(TEXT_1492);
		writer.write((AbstractAnimationLayerElement) serpentine, 5);
		writeMarkupCommon(writer, serpentine, 5);
		writePointList(writer, serpentine.getPointList(), 5);
		writer.write((AbstractQueuePath) serpentine, 5);
		writer.write(serpentine.getBeltBarrierColor(), "BeltBarrierColor", 5);
		stringBuffer.append(TEXT_1493);
		stringBuffer.append(TEXT_1494);
	}

	private void writeDensityMap(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, DensityMap densityMap)
	{
		stringBuffer.append(TEXT_1571);
		writer.write((AbstractAnimationLayerElement) densityMap, 5);
		writeMarkupCommon(writer, densityMap, 5);
		stringBuffer.append(TEXT_1572);
		stringBuffer.append(writer.format(densityMap.getWidth()));
		stringBuffer.append(TEXT_1573);
		stringBuffer.append(writer.format(densityMap.getHeight()));
		stringBuffer.append(TEXT_1574);
		stringBuffer.append(writer.format(densityMap.getTransparency()));
		stringBuffer.append(TEXT_1575);
		stringBuffer.append(writer.format(densityMap.getCriticalDensity()));
		stringBuffer.append(TEXT_1576);
		stringBuffer.append(densityMap.getType());
		stringBuffer.append(TEXT_1577);
		stringBuffer.append(densityMap.getPeriod());
		stringBuffer.append(TEXT_1578);
		if (densityMap.getSlidingWindowTime() != null) {
			writer.write("WindowTime", densityMap.getSlidingWindowTime(), 5);
		}
		stringBuffer.append(TEXT_1579);
		stringBuffer.append(densityMap.getDisplayedValue());
		stringBuffer.append(TEXT_1580);
		stringBuffer.append(densityMap.isEnableAttenuation());
		stringBuffer.append(TEXT_1581);
		stringBuffer.append(densityMap.getColorScheme());
		stringBuffer.append(TEXT_1582);
		appendCode(stringBuffer, TEXT_1583, densityMap.getCustomColor(), TEXT_1584);
		stringBuffer.append(TEXT_1585);
	}

	private void writeGISPoint(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, GISPoint point)
	{
		stringBuffer.append(TEXT_1586);
		writer.write((AbstractAnimationLayerElement) point, 5);
		writeMarkupCommon(writer, point, 5);
		writeGISMarkup(writer, point, 5);
		stringBuffer.append(TEXT_1587);
		stringBuffer.append(point.getLatitude());
		stringBuffer.append(TEXT_1588);
		stringBuffer.append(point.getLongitude());
		stringBuffer.append(TEXT_1589);
		stringBuffer.append(point.getRadius());
		stringBuffer.append(TEXT_1590);
		appendCode(stringBuffer, TEXT_1591, point.getRadiusCode(), TEXT_1592);
		writer.write(point.getFillColor(), "FillColor", 5);
		appendCode(stringBuffer, TEXT_1593, point.getFillColorCode(), TEXT_1594);
		stringBuffer.append(TEXT_1595);
	}

	private void writeGISRegion(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, GISRegion region)
	{
		stringBuffer.append(TEXT_1596);
		writer.write((AbstractAnimationLayerElement) region, 5);
		writeMarkupCommon(writer, region, 5);
		writeGISMarkup(writer, region, 5);
		writer.write(region.getFillColor(), "FillColor", 5);
		appendCode(stringBuffer, TEXT_786, 5, TEXT_787, region.getFillColorCode(), TEXT_788);
		append(stringBuffer, TEXT_789, 5, TEXT_790, region.getFillMaterial(), TEXT_791);
		stringBuffer.append(TEXT_1597);
	}

	private void writeGISRoute(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, GISRoute route)
	{
		stringBuffer.append(TEXT_1598);
		appendEnds(stringBuffer, route.getSource(), route.getTarget(), TEXT_1599, TEXT_1600, TEXT_1601, TEXT_1602);
		stringBuffer.append(TEXT_1603);
		writer.write((AbstractAnimationLayerElement) route, 5);
		writeMarkupCommon(writer, route, 5);
		writeGISMarkup(writer, route, 5);
		stringBuffer.append(TEXT_1604);
		stringBuffer.append(route.isBidirectional());
		stringBuffer.append(TEXT_1605);
	}

	private void writeStorageTank(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, StorageTank tank)
	{
		stringBuffer.append(TEXT_1606);
		writer.write((AbstractAnimationLayerElement) tank, 5);
		writeMarkupCommon(writer, tank, 5);
		writeFluidMarkup(writer, tank, 5);
		stringBuffer.append(TEXT_1607);
		stringBuffer.append(writer.format(tank.getDiameter()));
		stringBuffer.append(TEXT_1608);
		stringBuffer.append(writer.format(tank.getHeight()));
		stringBuffer.append(TEXT_1609);
	}

	private void writePipe(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, Pipe pipe)
	{
		stringBuffer.append(TEXT_1610);
		writer.write((AbstractAnimationLayerElement) pipe, 5);
		writeMarkupCommon(writer, pipe, 5);
		writeFluidMarkup(writer, pipe, 5);
		stringBuffer.append(TEXT_1611);
		stringBuffer.append(writer.format(pipe.getDiameter()));
		stringBuffer.append(TEXT_1612);
		appendPoints3D(stringBuffer, writer, pipe.getPointList(), TEXT_1613, TEXT_1614);
		stringBuffer.append(TEXT_1615);
	}

	@SuppressWarnings("unchecked")
	private void writeBulkConveyorBelt(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, BulkConveyorBelt belt)
	{
		stringBuffer.append(TEXT_1616);
		writer.write((AbstractAnimationLayerElement) belt, 5);
		writeMarkupCommon(writer, belt, 5);
		writeFluidMarkup(writer, belt, 5);
		stringBuffer.append(TEXT_1617);
		stringBuffer.append(writer.format(belt.getWidth()));
		stringBuffer.append(TEXT_1618);
		stringBuffer.append(belt.isDrawStands());
		stringBuffer.append(TEXT_1619);
		stringBuffer.append(writer.format(belt.getStandsLevel()));
		stringBuffer.append(TEXT_1620);
		appendPoints3D(stringBuffer, writer, (OMPointList<OMPoint3D>) belt.getPointList(), TEXT_1621, TEXT_1622);
		stringBuffer.append(TEXT_1623);
	}

	private void writeConveyorNetwork(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, ConveyorNetwork network)
	{
		stringBuffer.append(TEXT_1624);
		writer.write((AbstractAnimationLayerElement) network, 5);
		stringBuffer.append(TEXT_1625);
		appendChildren(stringBuffer, network.getAnimationLayerElements());
		stringBuffer.append(TEXT_1626);
		stringBuffer.append(writer.format(network.getZ()));
		stringBuffer.append(TEXT_1627);
	}

	private void writeConveyor(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, Conveyor conveyor)
	{
		stringBuffer.append(TEXT_1628);
		appendEnds(stringBuffer, conveyor.getSource(), conveyor.getTarget(), TEXT_1629, TEXT_1630, TEXT_1631, TEXT_1632);
		stringBuffer.append(TEXT_1633);
		writer.write((AbstractAnimationLayerElement) conveyor, 5);
		writeMarkupCommon(writer, conveyor, 5);
		if (conveyor.getWidth() != null) {
			writer.write("Width", conveyor.getWidth(), 5);
		}
		writer.write(conveyor.getLineColor(), "LineColor", 5);
		appendCode(stringBuffer, TEXT_1634, conveyor.getLineColorCode(), TEXT_1635);
		stringBuffer.append(TEXT_1636);
		stringBuffer.append(conveyor.getLineMaterial());
		stringBuffer.append(TEXT_1637);
		stringBuffer.append(conveyor.isDrawStands());
		stringBuffer.append(TEXT_1638);
		stringBuffer.append(writer.format(conveyor.getStandsLevel()));
		stringBuffer.append(TEXT_1639);
		stringBuffer.append(conveyor.isObstacle());
		stringBuffer.append(TEXT_1640);
		appendPoints3D(stringBuffer, writer, conveyor.getPointList(), TEXT_1641, TEXT_1642);
		stringBuffer.append(TEXT_1643);
		stringBuffer.append(TEXT_1644);
		appendChildren(stringBuffer, conveyor.getAnimationLayerElements());
		stringBuffer.append(TEXT_1645);
	}

	private void writeCrane(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, Crane crane)
	{
		stringBuffer.append(TEXT_1646);
		writer.write((AbstractAnimationLayerElement) crane, 5);
		writeMarkupCommon(writer, crane, 5);
		writeLength(writer, "JibLength", crane.getJibLength());
		writeLength(writer, "CraneHeight", crane.getCraneHeight());
		writeLength(writer, "TrolleyLocation", crane.getTrolleyLocation());
		writer.write(crane.getCabinColor(), "CabinColor", 5);
		appendCode(stringBuffer, TEXT_1647, crane.getCabinColorCode(), TEXT_1648);
		writer.write(crane.getColor(), "Color", 5);
		appendCode(stringBuffer, TEXT_1649, crane.getColorCode(), TEXT_1650);
		stringBuffer.append(TEXT_1651);
		stringBuffer.append(crane.isBlockedZoneEnabled());
		stringBuffer.append(TEXT_1652);
		stringBuffer.append(writer.format(crane.getBlockedZoneStartAngle()));
		stringBuffer.append(TEXT_1653);
		stringBuffer.append(writer.format(crane.getBlockedZoneAngle()));
		stringBuffer.append(TEXT_1654);
		stringBuffer.append(writer.format(crane.getJibAngle()));
		stringBuffer.append(TEXT_1655);
		stringBuffer.append(crane.getType());
		stringBuffer.append(TEXT_1656);
		stringBuffer.append(crane.isObstacle());
		stringBuffer.append(TEXT_1657);
	}

	private static void writeLength(LibraryDescriptorGenerator.ElementWriter writer, String tag, IUnitValue<?, ?> value)
	{
		if (value != null) {
			writer.write(tag, value, 5);
		}
	}

	private void writeOverheadCrane(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, OverheadCrane crane)
	{
		stringBuffer.append(TEXT_1658);
		writer.write((AbstractAnimationLayerElement) crane, 5);
		writeMarkupCommon(writer, crane, 5);
		writeLength(writer, "RunwayLength", crane.getRunwayLength());
		writeLength(writer, "CraneWidth", crane.getCraneWidth());
		writeLength(writer, "CraneHeight", crane.getCraneHeight());
		writeLength(writer, "BridgeWidth", crane.getBridgeWidth());
		writeLength(writer, "SafetyGap", crane.getBridgeSafetyGap());
		writer.write(crane.getTrolleyColor(), "TrolleyColor", 5);
		appendCode(stringBuffer, TEXT_1659, crane.getTrolleyColorCode(), TEXT_1660);
		writer.write(crane.getColor(), "Color", 5);
		appendCode(stringBuffer, TEXT_1661, crane.getColorCode(), TEXT_1662);
		stringBuffer.append(TEXT_1663);
		stringBuffer.append(writer.format(crane.getRotation()));
		stringBuffer.append(TEXT_1664);
		stringBuffer.append(crane.getType());
		stringBuffer.append(TEXT_1665);
		stringBuffer.append(crane.getGirderType());
		stringBuffer.append(TEXT_1666);
		stringBuffer.append(crane.isObstacle());
		stringBuffer.append(TEXT_1667);
		stringBuffer.append(TEXT_1668);
		appendChildren(stringBuffer, crane.getAnimationLayerElements());
		stringBuffer.append(TEXT_1669);
	}

	private void writeOverheadCraneBridge(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, OverheadCraneBridge bridge)
	{
		stringBuffer.append(TEXT_1670);
		writer.write((AbstractAnimationLayerElement) bridge, 6);
		writeMarkupCommon(writer, bridge, 6);
		writer.write(bridge.getColor(), "Color", 6);
		appendCode(stringBuffer, TEXT_1671, bridge.getColorCode(), TEXT_1672);
		writeLength(writer, "BridgeLocation", bridge.getParkingPosition());
		writeLength(writer, "TrolleyLocation", bridge.getTrolleyLocation());
		stringBuffer.append(TEXT_1673);
	}

	private void writeRackStorage(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, RackStorage rack)
	{
		stringBuffer.append(TEXT_1674);
		writer.write((AbstractAnimationLayerElement) rack, 5);
		writeMarkupCommon(writer, rack, 5);
		writeLength(writer, "Height", rack.getHeight());
		writeLength(writer, "Width", rack.getWidth());
		writeLength(writer, "LeftPassage", rack.getAccessZone());
		writeLength(writer, "CellWidth", rack.getCellWidth());
		writeLength(writer, "AisleWidth", rack.getAisleWidth());
		writeLength(writer, "SlotDepth", rack.getSlotDepth());
		stringBuffer.append(TEXT_1675);
		stringBuffer.append(rack.isSingleUnitFirst());
		stringBuffer.append(TEXT_1676);
		writer.write(rack.getFillColor(), "FillColor", 5);
		if (hasContent(rack.getFillColorCode())) {
			stringBuffer.append(NL);
			appendCode(stringBuffer, TEXT_1677, rack.getFillColorCode(), TEXT_1678);
		}
		writer.write(rack.getLineColor(), "LineColor", 5);
		if (hasContent(rack.getLineColorCode())) {
			stringBuffer.append(NL);
			appendCode(stringBuffer, TEXT_1679, rack.getLineColorCode(), TEXT_1680);
		}
		stringBuffer.append(TEXT_1681);
		stringBuffer.append(writer.format(rack.getRotation()));
		stringBuffer.append(TEXT_1682);
		stringBuffer.append(rack.isObstacle());
		stringBuffer.append(TEXT_1683);
		stringBuffer.append(rack.getNumberOfUnits());
		stringBuffer.append(TEXT_1684);
		stringBuffer.append(rack.getNumberOfBays());
		stringBuffer.append(TEXT_1685);
		stringBuffer.append(rack.getNumberOfCellsPerSlot());
		stringBuffer.append(TEXT_1686);
		stringBuffer.append(rack.getRackType());
		stringBuffer.append(TEXT_1687);
		stringBuffer.append(rack.getSkuFlowType());
		stringBuffer.append(TEXT_1688);
		stringBuffer.append(rack.getRackConfigurationType());
		stringBuffer.append(TEXT_1689);
		stringBuffer.append(rack.isDrawLegs());
		stringBuffer.append(TEXT_1690);
		stringBuffer.append(rack.getBaysBetweenLegs());
		stringBuffer.append(TEXT_1691);
		stringBuffer.append(rack.isSimplifiedAgentAnimation());
		stringBuffer.append(TEXT_1692);
		stringBuffer.append(TEXT_1693);
	}

	private void writeLift(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, Lift lift)
	{
		stringBuffer.append(TEXT_1694);
		writer.write((AbstractAnimationLayerElement) lift, 5);
		writeMarkupCommon(writer, lift, 5);
		writeMaterialOffset(writer, lift, 5);
		writeLength(writer, "Width", lift.getWidth());
		writeLength(writer, "Depth", lift.getDepth());
		stringBuffer.append(TEXT_1695);
		stringBuffer.append(writer.format(lift.getRotation()));
		stringBuffer.append(TEXT_1696);
		writer.write(lift.getLineColor(), "LineColor", 5);
		appendCode(stringBuffer, TEXT_1697, lift.getLineColorCode(), TEXT_1698);
		writer.write(lift.getFillColor(), "FillColor", 5);
		appendCode(stringBuffer, TEXT_1699, lift.getFillColorCode(), TEXT_1700);
		stringBuffer.append(TEXT_1701);
		stringBuffer.append(lift.getLineMaterial());
		stringBuffer.append(TEXT_1702);
		stringBuffer.append(lift.getFillMaterial());
		stringBuffer.append(TEXT_1703);
		stringBuffer.append(lift.getPlatformType());
		stringBuffer.append(TEXT_1704);
		stringBuffer.append(lift.isObstacle());
		stringBuffer.append(TEXT_1705);
	}

	/**
	 * A robot: its markup, arm reach, initial end effector point, colours, blocked zone, each link
	 * of its arm (name and length) and obstacle flag.
	 */
	private void writeRobot(LibraryDescriptorGenerator.ElementWriter writer, Robot robot)
	{
		StringBuffer stringBuffer = writer.stringBuffer;
		writeMarkupStart(writer, "Robot", robot);
		writeLength(writer, "MaximumArmReach", robot.getMaximumArmReach());
		writer.writeTag("InitialEndEffectorX", writer.format(robot.getInitialEndEffectorX()), 5);
		writer.writeTag("InitialEndEffectorY", writer.format(robot.getInitialEndEffectorY()), 5);
		writer.writeTag("InitialEndEffectorZ", writer.format(robot.getInitialEndEffectorZ()), 5);
		writeColor(writer, "LinksColor", robot.getLinksColor(), robot.getLinksColorCode());
		writeColor(writer, "EndEffectorColor", robot.getEndEffectorColor(), robot.getEndEffectorColorCode());
		writer.writeTag("BlockedZoneEnabled", robot.isBlockedZoneEnabled(), 5);
		writer.writeTag("BlockedZoneStartAngle", writer.format(robot.getBlockedZoneStartAngle()), 5);
		writer.writeTag("BlockedZoneAngle", writer.format(robot.getBlockedZoneAngle()), 5);
		if (robot.getLinksLength() != null) {
			for (OMRobotLink link : robot.getLinksLength()) {
				stringBuffer.append(NL).append("\t\t\t\t\t<Link>");
				writer.writeText("Name", link.getName(), 6);
				if (link.getLength() != null) {
					writer.writeTag("Length", writer.format(link.getLength()), 6);
				}
				stringBuffer.append(NL).append("\t\t\t\t\t</Link>");
			}
		}
		writer.writeTag("IsObstacle", robot.isObstacle(), 5);
		stringBuffer.append(NL).append("\t\t\t\t</Robot>");
	}

	/**
	 * An elevator: its markup, sizes, rotation, the colours and materials of its lines, filling,
	 * walls and platform, its doors, shaft and obstacle flags.
	 */
	private void writeElevator(LibraryDescriptorGenerator.ElementWriter writer, Elevator elevator)
	{
		writeMarkupStart(writer, "Elevator", elevator);
		writeLength(writer, "Width", elevator.getWidth());
		writeLength(writer, "Depth", elevator.getDepth());
		writeLength(writer, "CabinHeight", elevator.getCabinHeight());
		writer.writeTag("Rotation", writer.format(elevator.getRotation()), 5);
		writer.writeTag("LineWidth", writer.format(elevator.getLineWidth()), 5);
		writeColor(writer, "LineColor", elevator.getLineColor(), elevator.getLineColorCode());
		writeColor(writer, "FillColor", elevator.getFillColor(), elevator.getFillColorCode());
		writeColor(writer, "WallColor", elevator.getWallColor(), elevator.getWallColorCode());
		writeColor(writer, "PlatformColor", elevator.getPlatformColor(), elevator.getPlatformColorCode());
		writer.writeTag("LineMaterial", elevator.getLineMaterial(), 5);
		writer.writeTag("FillMaterial", elevator.getFillMaterial(), 5);
		writer.writeTag("WallMaterial", elevator.getWallMaterial(), 5);
		writer.writeTag("PlatformMaterial", elevator.getPlatformMaterial(), 5);
		writer.writeTag("DoorsConfiguration", elevator.getDoorsConfiguration(), 5);
		writer.writeTag("DrawShaft", elevator.isDrawShaft(), 5);
		writer.writeTag("IsObstacle", elevator.isObstacle(), 5);
		writer.stringBuffer.append(NL).append("\t\t\t\t</Elevator>");
	}

	/** A colour of a markup element under the tag, and its code under the tag and Code when set. */
	private static void writeColor(LibraryDescriptorGenerator.ElementWriter writer, String tag, Integer color, String code)
	{
		writer.write(color, tag, 5);
		writer.writeText(tag + "Code", code, 5);
	}

	/** The start tag of a markup element in the presentation, its header and its markup pieces. */
	private void writeMarkupStart(LibraryDescriptorGenerator.ElementWriter writer, String tag, AbstractMarkup markup)
	{
		writer.stringBuffer.append(NL).append("\t\t\t\t<").append(tag).append(">");
		writer.write((AbstractAnimationLayerElement) markup, 5);
		writeMarkupCommon(writer, markup, 5);
	}

	private void writePositionOnConveyor(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, PositionOnConveyor position)
	{
		stringBuffer.append(TEXT_1706);
		writer.write((AbstractAnimationLayerElement) position, 5);
		writeMarkupCommon(writer, position, 5);
		stringBuffer.append(TEXT_1707);
		stringBuffer.append(writer.format(position.getOffset()));
		stringBuffer.append(TEXT_1708);
	}

	private void writeConveyorSimpleStation(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, ConveyorSimpleStation station)
	{
		stringBuffer.append(TEXT_1709);
		writer.write((AbstractAnimationLayerElement) station, 5);
		writeMarkupCommon(writer, station, 5);
		stringBuffer.append(TEXT_1710);
		stringBuffer.append(writer.format(station.getOffset()));
		stringBuffer.append(TEXT_1711);
		writeLength(writer, "Length", station.getLength());
		writer.write(station.getLineColor(), "LineColor", 5);
		appendCode(stringBuffer, TEXT_1712, station.getLineColorCode(), TEXT_1713);
		writer.write(station.getFillColor(), "FillColor", 5);
		appendCode(stringBuffer, TEXT_1714, station.getFillColorCode(), TEXT_1715);
		stringBuffer.append(TEXT_1716);
		stringBuffer.append(station.getLineMaterial());
		stringBuffer.append(TEXT_1717);
		stringBuffer.append(station.getFillMaterial());
		stringBuffer.append(TEXT_1718);
	}

	private void writeConveyorSpur(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, ConveyorSpur spur)
	{
		stringBuffer.append(TEXT_1719);
		writer.write((AbstractAnimationLayerElement) spur, 5);
		writeMarkupCommon(writer, spur, 5);
		stringBuffer.append(TEXT_1720);
		stringBuffer.append(writer.format(spur.getOffset()));
		stringBuffer.append(TEXT_1721);
		stringBuffer.append(spur.isOnRightSide());
		stringBuffer.append(TEXT_1722);
		writer.write(spur.getLineColor(), "LineColor", 5);
		appendCode(stringBuffer, TEXT_1723, spur.getLineColorCode(), TEXT_1724);
		writer.write(spur.getFillColor(), "FillColor", 5);
		appendCode(stringBuffer, TEXT_1725, spur.getFillColorCode(), TEXT_1726);
		stringBuffer.append(TEXT_1727);
		stringBuffer.append(spur.getLineMaterial());
		stringBuffer.append(TEXT_1728);
		stringBuffer.append(spur.getFillMaterial());
		stringBuffer.append(TEXT_1729);
	}

	/**
	 * Turn station, turntable and transfer table: the header and the obstacle flag between their
	 * own open and close fragments.
	 */
	private void writeControlledNode(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer,
			AbstractControlledConveyorNode node, String open, String obstacleOpen, String close)
	{
		stringBuffer.append(open);
		writer.write((AbstractAnimationLayerElement) node, 5);
		writeMarkupCommon(writer, node, 5);
		writeMaterialOffset(writer, node, 5);
		writeConveyorNode(writer, node, 5);
		stringBuffer.append(obstacleOpen);
		stringBuffer.append(node.isObstacle());
		stringBuffer.append(close);
	}

	private void writeCustomStation(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, CustomStation station)
	{
		stringBuffer.append(TEXT_1739);
		writer.write((AbstractAnimationLayerElement) station, 5);
		writeMarkupCommon(writer, station, 5);
		writeMaterialOffset(writer, station, 5);
		writeConveyorNode(writer, station, 5);
		writePointList(writer, station.getPointList(), 5);
		stringBuffer.append(TEXT_1740);
	}

	private void writeConveyorPointNode(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, ConveyorPointNode node)
	{
		stringBuffer.append(TEXT_1741);
		writer.write((AbstractAnimationLayerElement) node, 5);
		writeMarkupCommon(writer, node, 5);
		writeMaterialOffset(writer, node, 5);
		writeConveyorNode(writer, node, 5);
		stringBuffer.append(TEXT_1742);
	}

	private void writeNetworkPort(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, NetworkPort port)
	{
		stringBuffer.append(TEXT_1743);
		writer.write((AbstractAnimationLayerElement) port, 5);
		writeMarkupCommon(writer, port, 5);
		appendCode(stringBuffer, TEXT_1744, port.getPairedPortCode(), TEXT_1745);
		stringBuffer.append(TEXT_1746);
	}

	private void writeLevelGate(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, LevelGate gate)
	{
		stringBuffer.append(TEXT_1747);
		writer.write((AbstractAnimationLayerElement) gate, 5);
		writeMarkupCommon(writer, gate, 5);
		writeLevelLine(writer, gate, 5);
		stringBuffer.append(TEXT_1748);
		stringBuffer.append(writer.format(gate.getDX()));
		stringBuffer.append(TEXT_1749);
		stringBuffer.append(writer.format(gate.getDY()));
		stringBuffer.append(TEXT_1750);
		appendCode(stringBuffer, TEXT_1751, gate.getPairedGateCode(), TEXT_1752);
		stringBuffer.append(TEXT_1753);
	}

	/**
	 * The pieces every markup element carries beside its header: its Z, and the library object
	 * that a library-controlled markup element configures.
	 */
	private void writeMarkupCommon(LibraryDescriptorGenerator.ElementWriter writer, AbstractMarkup markup, int tabcount)
	{
		writeMarkupZ(writer, markup, tabcount);
		if (markup instanceof ILibraryControlledElement
				&& ((ILibraryControlledElement) markup).getLibraryController() instanceof EmbeddedObject) {
			StringBuffer stringBuffer = writer.stringBuffer;
			stringBuffer.append(TEXT_632);
			stringBuffer.append(StringUtilities.getTabIndent(tabcount));
			stringBuffer.append(TEXT_633);
			writer.write((EmbeddedObject) ((ILibraryControlledElement) markup).getLibraryController(), tabcount + 1);
			stringBuffer.append(TEXT_634);
			stringBuffer.append(StringUtilities.getTabIndent(tabcount));
			stringBuffer.append(TEXT_635);
		}
	}

	private void writeMarkupZ(LibraryDescriptorGenerator.ElementWriter writer, AbstractMarkup markup, int tabcount)
	{
		append(writer.stringBuffer, TEXT_629, tabcount, TEXT_630, writer.format(markup.getZ()), TEXT_631);
	}

	private static void appendCode(StringBuffer stringBuffer, String lineBreak, int tabcount, String open, String code, String close)
	{
		if (hasContent(code)) {
			append(stringBuffer, lineBreak, tabcount, open, Utils.toCDATA(code), close);
		}
	}

	/**
	 * Line colour of pathways, target lines, flow statistics and level gates.
	 */
	private void writeLevelLine(LibraryDescriptorGenerator.ElementWriter writer, AbstractLevelLineElement line, int tabcount)
	{
		writer.write(line.getLineColor(), "LineColor", tabcount);
		appendCode(writer.stringBuffer, TEXT_639, tabcount, TEXT_640, line.getLineColorCode(), TEXT_641);
	}

	/**
	 * Line material and colour of tanks, pipes and bulk conveyor belts.
	 */
	private void writeFluidMarkup(LibraryDescriptorGenerator.ElementWriter writer, AbstractFluidMarkup markup, int tabcount)
	{
		append(writer.stringBuffer, TEXT_636, tabcount, TEXT_637, markup.getLineMaterial(), TEXT_638);
		writer.write(markup.getLineColor(), "LineColor", tabcount);
		appendCode(writer.stringBuffer, TEXT_639, tabcount, TEXT_640, markup.getLineColorCode(), TEXT_641);
	}

	/**
	 * Offset of conveyor markup along its conveyor.
	 */
	private void writeMaterialOffset(LibraryDescriptorGenerator.ElementWriter writer, AbstractMaterialMarkup markup, int tabcount)
	{
		append(writer.stringBuffer, TEXT_642, tabcount, TEXT_643, writer.format(markup.getOffset()), TEXT_644);
	}

	/**
	 * Colour, line width, material, filling and height of every wall, and the rotation of the
	 * rectangle and oval walls.
	 */
	private void writeWallCommon(LibraryDescriptorGenerator.ElementWriter writer, AbstractWall wall, int tabcount)
	{
		StringBuffer stringBuffer = writer.stringBuffer;
		writer.write(wall.getLineColor(), "LineColor", tabcount);
		appendCode(stringBuffer, TEXT_645, tabcount, TEXT_646, wall.getLineColorCode(), TEXT_647);
		append(stringBuffer, TEXT_648, tabcount, TEXT_649, writer.format(wall.getLineWidth()), TEXT_650);
		appendCode(stringBuffer, TEXT_651, tabcount, TEXT_652, wall.getLineWidthCode(), TEXT_653);
		append(stringBuffer, TEXT_654, tabcount, TEXT_655, wall.getLineMaterial(), TEXT_656);
		append(stringBuffer, TEXT_657, tabcount, TEXT_658, wall.getFillingType(), TEXT_659);
		append(stringBuffer, TEXT_660, tabcount, TEXT_661, writer.format(wall.getZHeight()), TEXT_662);
		if (wall instanceof AbstractShapedWall) {
			append(stringBuffer, TEXT_663, tabcount, TEXT_664, writer.format(((AbstractShapedWall) wall).getRotation()), TEXT_665);
		}
	}

	/**
	 * Line and fill of an area (rectangular or polygonal node), its attractors as a nested
	 * Presentation section, and its slope.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void writeAreaMarkup(LibraryDescriptorGenerator.ElementWriter writer, AbstractAreaMarkup area, int tabcount)
	{
		StringBuffer stringBuffer = writer.stringBuffer;
		writer.write(area.getLineColor(), "LineColor", tabcount);
		appendCode(stringBuffer, TEXT_666, tabcount, TEXT_667, area.getLineColorCode(), TEXT_668);
		writer.write(area.getFillColor(), "FillColor", tabcount);
		appendCode(stringBuffer, TEXT_669, tabcount, TEXT_670, area.getFillColorCode(), TEXT_671);
		append(stringBuffer, TEXT_672, tabcount, TEXT_673, writer.format(area.getLineWidth()), TEXT_674);
		appendCode(stringBuffer, TEXT_675, tabcount, TEXT_676, area.getLineWidthCode(), TEXT_677);
		append(stringBuffer, TEXT_678, tabcount, TEXT_679, area.getLineMaterial(), TEXT_680);
		append(stringBuffer, TEXT_681, tabcount, TEXT_682, area.getFillMaterial(), TEXT_683);
		append(stringBuffer, TEXT_684, tabcount, TEXT_685, area.getLineStyle(), TEXT_686);
		appendCode(stringBuffer, TEXT_687, tabcount, TEXT_688, area.getLineStyleCode(), TEXT_689);
		append(stringBuffer, TEXT_690, tabcount, TEXT_691, area.getAttractorsLayout(), TEXT_692);
		stringBuffer.append(TEXT_693);
		stringBuffer.append(generateForCollection((Collection) area.getAttractors()));
		append(stringBuffer, TEXT_694, tabcount, TEXT_695, area.isSloped(), TEXT_696);
		Slope slope = area.getSlope();
		if (slope != null) {
			stringBuffer.append(TEXT_697);
			writer.write((AbstractGraphicalElement) slope, tabcount + 1);
			stringBuffer.append(TEXT_698);
			stringBuffer.append(writer.format(slope.getDX()));
			stringBuffer.append(TEXT_699);
			stringBuffer.append(writer.format(slope.getDY()));
			stringBuffer.append(TEXT_700);
			stringBuffer.append(writer.format(slope.getDZ()));
			stringBuffer.append(TEXT_701);
			stringBuffer.append(writer.format(slope.getAngleX()));
			stringBuffer.append(TEXT_702);
			stringBuffer.append(writer.format(slope.getAngleZ()));
			stringBuffer.append(TEXT_703);
			stringBuffer.append(slope.getType());
			stringBuffer.append(TEXT_704);
		}
	}

	/**
	 * Line and fill of the conveyor nodes: point nodes, turn stations, turntables, transfer tables
	 * and custom stations.
	 */
	private void writeConveyorNode(LibraryDescriptorGenerator.ElementWriter writer, AbstractConveyorNode node, int tabcount)
	{
		StringBuffer stringBuffer = writer.stringBuffer;
		writer.write(node.getLineColor(), "LineColor", tabcount);
		appendCode(stringBuffer, TEXT_709, tabcount, TEXT_710, node.getLineColorCode(), TEXT_711);
		writer.write(node.getFillColor(), "FillColor", tabcount);
		appendCode(stringBuffer, TEXT_712, tabcount, TEXT_713, node.getFillColorCode(), TEXT_714);
		append(stringBuffer, TEXT_715, tabcount, TEXT_716, node.getLineMaterial(), TEXT_717);
		append(stringBuffer, TEXT_718, tabcount, TEXT_719, node.getFillMaterial(), TEXT_720);
	}

	/**
	 * Plain points of a polygon area, a custom station or a queue.
	 */
	private void writePointList(LibraryDescriptorGenerator.ElementWriter writer, OMPointList<?> points, int tabcount)
	{
		StringBuffer stringBuffer = writer.stringBuffer;
		stringBuffer.append(TEXT_721);
		stringBuffer.append(StringUtilities.getTabIndent(tabcount));
		stringBuffer.append(TEXT_722);
		for (Object point : points) {
			stringBuffer.append(TEXT_723);
			stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
			stringBuffer.append(TEXT_724);
			OMPoint2D point2D = (OMPoint2D) point;
			stringBuffer.append("<X>").append(writer.format(point2D.getX())).append("</X><Y>").append(writer.format(point2D.getY())).append("</Y>");
			if (point instanceof OMPoint3D) {
				stringBuffer.append("<Z>").append(writer.format(((OMPoint3D) point).getZ())).append("</Z>");
			}
			stringBuffer.append(TEXT_725);
		}
		stringBuffer.append(TEXT_726);
		stringBuffer.append(StringUtilities.getTabIndent(tabcount));
		stringBuffer.append(TEXT_727);
	}

	/**
	 * How a service unit chooses its queue.
	 */
	private void writeServiceUnit(LibraryDescriptorGenerator.ElementWriter writer, AbstractServiceUnit unit, int tabcount)
	{
		StringBuffer stringBuffer = writer.stringBuffer;
		append(stringBuffer, TEXT_737, tabcount, TEXT_738, unit.isOverrideQueueChoicePolicy(), TEXT_739);
		append(stringBuffer, TEXT_740, tabcount, TEXT_741, unit.getQueueChoicePolicy(), TEXT_742);
		appendCode(stringBuffer, TEXT_743, tabcount, TEXT_744, unit.getManualQueueChoice(), TEXT_745);
		appendCode(stringBuffer, TEXT_746, tabcount, TEXT_747, unit.getQueuePriorityChoice(), TEXT_748);
	}

	/**
	 * Visibility, line, OpenStreetMap id, title and read-only flag of GIS markup, and the points of
	 * GIS routes and regions.
	 */
	private void writeGISMarkup(LibraryDescriptorGenerator.ElementWriter writer, AbstractGISMarkup markup, int tabcount)
	{
		StringBuffer stringBuffer = writer.stringBuffer;
		appendCode(stringBuffer, TEXT_749, tabcount, TEXT_750, markup.getVisibleCode(), TEXT_751);
		writer.write(markup.getLineColor(), "LineColor", tabcount);
		appendCode(stringBuffer, TEXT_752, tabcount, TEXT_753, markup.getLineColorCode(), TEXT_754);
		append(stringBuffer, TEXT_755, tabcount, TEXT_756, markup.getLineMaterial(), TEXT_757);
		append(stringBuffer, TEXT_758, tabcount, TEXT_759, writer.format(markup.getLineWidth()), TEXT_760);
		appendCode(stringBuffer, TEXT_761, tabcount, TEXT_762, markup.getLineWidthCode(), TEXT_763);
		append(stringBuffer, TEXT_764, tabcount, TEXT_765, markup.getLineStyle(), TEXT_766);
		appendCode(stringBuffer, TEXT_767, tabcount, TEXT_768, markup.getLineStyleCode(), TEXT_769);
		if (markup.getOsmId() != null) {
			append(stringBuffer, TEXT_770, tabcount, TEXT_771, markup.getOsmId(), TEXT_772);
		}
		appendCode(stringBuffer, TEXT_773, tabcount, TEXT_774, markup.getTitle(), TEXT_775);
		append(stringBuffer, TEXT_776, tabcount, TEXT_777, markup.isReadOnly(), TEXT_778);
		if (markup instanceof AbstractPointableGIS) {
			stringBuffer.append(TEXT_779);
			stringBuffer.append(StringUtilities.getTabIndent(tabcount));
			stringBuffer.append(TEXT_780);
			for (OMPoint2D point : ((AbstractPointableGIS) markup).getPointList()) {
				stringBuffer.append(TEXT_781);
				stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
				stringBuffer.append(TEXT_782);
				stringBuffer.append("<X>").append(writer.format(point.getX())).append("</X><Y>").append(writer.format(point.getY())).append("</Y>");
				stringBuffer.append(TEXT_783);
			}
			stringBuffer.append(TEXT_784);
			stringBuffer.append(StringUtilities.getTabIndent(tabcount));
			stringBuffer.append(TEXT_785);
		}
	}

	private void writeRectangleNode(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, RectangleNode node)
	{
		stringBuffer.append(TEXT_1333);
		writer.write((AbstractAnimationLayerElement) node, 5);
		writeMarkupCommon(writer, node, 5);
		writeAreaMarkup(writer, node, 5);
		append(stringBuffer, TEXT_728, 5, TEXT_729, writer.format(node.getWidth()), TEXT_730);
		append(stringBuffer, TEXT_731, 5, TEXT_732, writer.format(node.getHeight()), TEXT_733);
		append(stringBuffer, TEXT_734, 5, TEXT_735, writer.format(node.getRotation()), TEXT_736);
		stringBuffer.append(TEXT_1334);
	}

	private void writePolygonNode(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, PolygonNode node)
	{
		stringBuffer.append(TEXT_1335);
		writer.write((AbstractAnimationLayerElement) node, 5);
		writeMarkupCommon(writer, node, 5);
		writeAreaMarkup(writer, node, 5);
		writePointList(writer, node.getPointList(), 5);
		stringBuffer.append(TEXT_1336);
	}

	/**
	 * Font and font code of a control with text, inside its extended properties.
	 */
	private void writeFont(StringBuffer stringBuffer, ControlWithText control)
	{
		if (control.getFont() != null) {
			stringBuffer.append(TEXT_816);
			stringBuffer.append(StringUtilities.getTabIndent(6));
			stringBuffer.append(TEXT_817);
			stringBuffer.append(control.getFont().getName());
			stringBuffer.append(TEXT_818);
			stringBuffer.append(control.getFont().getSize());
			stringBuffer.append(TEXT_819);
			stringBuffer.append(control.getFont().getStyle());
			stringBuffer.append(TEXT_820);
		}
		appendCode(stringBuffer, TEXT_821, 6, TEXT_822, control.getFontCode(), TEXT_823);
	}

	/**
	 * Id and expression of a chart item, and a coloured item's second expression with its flag; an
	 * empty expression is left out.
	 */
	private void writeExpression(LibraryDescriptorGenerator.ElementWriter writer, Expression expression)
	{
		StringBuffer stringBuffer = writer.stringBuffer;
		stringBuffer.append(TEXT_876);
		stringBuffer.append(expression.getId());
		stringBuffer.append(TEXT_877);
		appendCode(stringBuffer, TEXT_878, expression.getExpression(), TEXT_879);
		if (expression instanceof ColoredExpression colored) {
			appendCode(stringBuffer, TEXT_880, colored.getExpression2(), TEXT_881);
			stringBuffer.append(TEXT_882);
			stringBuffer.append(colored.isExpression2());
			stringBuffer.append(TEXT_883);
		}
	}

	/**
	 * A data item or data set: expression, colour and title under the given tag.
	 */
	private void writeColoredExpression(LibraryDescriptorGenerator.ElementWriter writer, String tag, ColoredExpression expression)
	{
		StringBuffer stringBuffer = writer.stringBuffer;
		if (expression instanceof DataItem) {
			append(stringBuffer, TEXT_884, tag, TEXT_885);
			writeExpression(writer, expression);
			writer.write(expression.getColor(), "Color", 5);
			appendCode(stringBuffer, TEXT_886, expression.getTitle(), TEXT_887);
			append(stringBuffer, TEXT_888, tag, TEXT_889);
		} else {
			append(stringBuffer, TEXT_890, tag, TEXT_891);
			writeExpression(writer, expression);
			writer.write(expression.getColor(), "Color", 6);
			stringBuffer.append(TEXT_892);
			stringBuffer.append(Utils.toCDATA(emptyIfNull(expression.getTitle())));
			append(stringBuffer, TEXT_893, tag, TEXT_894);
		}
	}

	private void writePlotExpression(LibraryDescriptorGenerator.ElementWriter writer, PlotExpression expression, boolean horizontalAxis)
	{
		StringBuffer stringBuffer = writer.stringBuffer;
		append(stringBuffer, TEXT_895, "DatasetExpression", TEXT_896);
		writeExpression(writer, expression);
		writer.write(expression.getColor(), "Color", 6);
		appendCode(stringBuffer, TEXT_897, expression.getTitle(), TEXT_898);
		if (expression.getPointStyle() != null) {
			stringBuffer.append(TEXT_899);
			stringBuffer.append(expression.getPointStyle());
			stringBuffer.append(TEXT_900);
			stringBuffer.append(writer.format(expression.getLineWidth()));
			stringBuffer.append(TEXT_901);
		}
		if (horizontalAxis) {
			appendCode(stringBuffer, TEXT_902, expression.getHorizontalAxisValueExpression(), TEXT_903);
		}
		append(stringBuffer, TEXT_904, "DatasetExpression", TEXT_905);
	}

	private void writeColorMapping(LibraryDescriptorGenerator.ElementWriter writer, ColorMapping mapping)
	{
		StringBuffer stringBuffer = writer.stringBuffer;
		append(stringBuffer, TEXT_906, "ColorConditionExpression", beforeBreak(TEXT_907));
		if (mapping.getCompareType() != null) {
			stringBuffer.append(fromBreak(TEXT_907));
			stringBuffer.append(mapping.getCompareType());
			stringBuffer.append(TEXT_908);
		}
		if (mapping.getExpression() != null) {
			appendCode(stringBuffer, TEXT_909, mapping.getExpression().getCode(), TEXT_910);
		}
		writer.write(mapping.getColor(), "Color", 6);
		append(stringBuffer, TEXT_911, "ColorConditionExpression", TEXT_912);
	}

	private void writeHistogramExpression(LibraryDescriptorGenerator.ElementWriter writer, HistogramExpression expression)
	{
		StringBuffer stringBuffer = writer.stringBuffer;
		append(stringBuffer, TEXT_913, "HistogramDataExpression", TEXT_914);
		writeExpression(writer, expression);
		writer.write(expression.getColorPDF(), "ColorPDF", 6);
		writer.write(expression.getColorCDF(), "ColorCDF", 6);
		writer.write(expression.getColorLowPercent(), "ColorLowPercent", 6);
		writer.write(expression.getColorHighPercent(), "ColorHighPercent", 6);
		writer.write(expression.getColorMean(), "ColorMean", 6);
		stringBuffer.append(TEXT_915);
		stringBuffer.append(expression.getLineWidth());
		stringBuffer.append(TEXT_916);
		stringBuffer.append(TEXT_917);
		stringBuffer.append(Utils.toCDATA(emptyIfNull(expression.getTitle())));
		stringBuffer.append(TEXT_918);
		append(stringBuffer, TEXT_919, "HistogramDataExpression", TEXT_920);
	}

	private void writeBars(StringBuffer stringBuffer, OMBars bars)
	{
		if (bars.getDirection() == null) {
			return;
		}
		stringBuffer.append(TEXT_859);
		stringBuffer.append(bars.getDirection());
		stringBuffer.append(TEXT_860);
		stringBuffer.append(bars.getRelativeWidth());
		stringBuffer.append(TEXT_861);
	}

	/**
	 * What every chart has: the graphical header, the update settings, size, position and
	 * visibility codes, colours, the time window and vertical scale of time charts and plots, bars,
	 * chart area, legend, labels and the chart's items.
	 */
	private void writeChartCommon(LibraryDescriptorGenerator.ElementWriter writer, AbstractChart chart)
	{
		StringBuffer stringBuffer = writer.stringBuffer;
		writer.write((AbstractGraphicalElement) chart, 5);
		writer.write((IDataUpdatingElement) chart);
		stringBuffer.append(TEXT_828);
		stringBuffer.append(chart.isEmbeddedIcon());
		stringBuffer.append(TEXT_829);
		stringBuffer.append(writer.format(chart.getWidth()));
		stringBuffer.append(TEXT_830);
		stringBuffer.append(writer.format(chart.getHeight()));
		stringBuffer.append(TEXT_831);
		appendCode(stringBuffer, TEXT_832, chart.getHeightCode(), TEXT_833);
		appendCode(stringBuffer, TEXT_834, chart.getWidthCode(), TEXT_835);
		writer.write(chart.getBackgroundColor(), "BackgroundColor", 5);
		writer.write(chart.getBorderColor(), "BorderColor", 5);
		appendCode(stringBuffer, TEXT_836, chart.getXCode(), TEXT_837);
		appendCode(stringBuffer, TEXT_838, chart.getYCode(), TEXT_839);
		appendCode(stringBuffer, TEXT_840, chart.getOnSelectionChangeCode(), TEXT_841);
		appendCode(stringBuffer, TEXT_842, chart.getVisibleCode(), TEXT_843);
		writer.write("ReplicationCode", chart.getReplicationCode(), 5, true);
		append(stringBuffer, TEXT_844, chart.isShowLegend(), TEXT_845);
		if (chart instanceof ITimeChart && chart.getTimeWindowsMovementType() != null) {
			stringBuffer.append(TEXT_846);
			stringBuffer.append(chart.getTimeWindowsMovementType());
			if (chart.getTimeWindowUnits() != null) {
				stringBuffer.append(TEXT_847);
				stringBuffer.append(chart.getTimeWindowUnits());
				stringBuffer.append(TEXT_848);
			} else {
				stringBuffer.append(beforeBreak(TEXT_847));
			}
		}
		if (chart instanceof AbstractPlot) {
			AbstractPlot plot = (AbstractPlot) chart;
			appendCode(stringBuffer, TEXT_849, plot.getVerScaleFromExpression(), TEXT_850);
			appendCode(stringBuffer, TEXT_851, plot.getVerScaleToExpression(), TEXT_852);
			if (plot.getVerScaleType() != null) {
				stringBuffer.append(TEXT_853);
				stringBuffer.append(plot.getVerScaleType());
				stringBuffer.append(TEXT_854);
				stringBuffer.append(plot.isDrawLine());
				if (plot.getInterpolation() != null) {
					stringBuffer.append(TEXT_855);
					stringBuffer.append(plot.getInterpolation());
					stringBuffer.append(TEXT_856);
				} else {
					stringBuffer.append(beforeBreak(TEXT_855));
				}
			}
			for (OMPlotExpression expression : plot.getDatasetExpressions()) {
				writePlotExpression(writer, (PlotExpression) expression, chart instanceof Plot);
			}
		}
		if (chart instanceof AbstractTimeChart) {
			AbstractTimeChart timeChart = (AbstractTimeChart) chart;
			appendCode(stringBuffer, TEXT_857, timeChart.getTimeWindowExpression(), TEXT_858);
			for (OMDataSequenceExpression expression : timeChart.getDatasetExpressions()) {
				writeColoredExpression(writer, "DatasetExpression", (ColoredExpression) expression);
			}
		}
		if (chart instanceof AbstractOrdinaryChart) {
			for (OMDataItem item : ((AbstractOrdinaryChart) chart).getDataItems()) {
				writeColoredExpression(writer, "DataItem", (ColoredExpression) item);
			}
		}
		OMChartArea area = chart.getChartArea();
		stringBuffer.append(TEXT_862);
		stringBuffer.append(writer.format(area.getXOffset()));
		stringBuffer.append(TEXT_863);
		stringBuffer.append(writer.format(area.getYOffset()));
		stringBuffer.append(TEXT_864);
		stringBuffer.append(writer.format(area.getWidth()));
		stringBuffer.append(TEXT_865);
		stringBuffer.append(writer.format(area.getHeight()));
		stringBuffer.append(TEXT_866);
		writer.write(area.getBackgroundColor(), "BackgroundColor", 6);
		writer.write(area.getBorderColor(), "BorderColor", 6);
		writer.write(area.getGridColor(), "GridColor", 6);
		stringBuffer.append(TEXT_867);
		OMLegend legend = chart.getLegend();
		if (legend.getPlace() != null) {
			stringBuffer.append(TEXT_868);
			stringBuffer.append(legend.getPlace());
			stringBuffer.append(TEXT_869);
			writer.write(legend.getTextColor(), "TextColor", 6);
			stringBuffer.append(TEXT_870);
			stringBuffer.append(writer.format(legend.getSize()));
			stringBuffer.append(TEXT_871);
		}
		OMLabels labels = chart.getLabels();
		if (labels.getHorLabelsPosition() != null && labels.getVerLabelsPosition() != null) {
			stringBuffer.append(TEXT_872);
			stringBuffer.append(labels.getHorLabelsPosition());
			stringBuffer.append(TEXT_873);
			stringBuffer.append(labels.getVerLabelsPosition());
			stringBuffer.append(TEXT_874);
			writer.write(labels.getTextColor(), "TextColor", 6);
			stringBuffer.append(TEXT_875);
		}
	}

	/**
	 * A chart: its kind's open tag, the common chart pieces, the properties of its kind and its
	 * close tag; tells whether the chart was of a kind written here.
	 */
	private boolean writeChart(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, AbstractChart chart)
	{
		if (chart instanceof Histogram) {
			Histogram histogram = (Histogram) chart;
			stringBuffer.append(TEXT_1903);
			writeChartCommon(writer, chart);
			writeBars(stringBuffer, histogram.getBars());
			for (OMHistogramExpression expression : histogram.getHistogramDataExpressions()) {
				writeHistogramExpression(writer, (HistogramExpression) expression);
			}
			stringBuffer.append(TEXT_1904);
			stringBuffer.append(histogram.isShowPDF());
			stringBuffer.append(TEXT_1905);
			stringBuffer.append(histogram.isShowCDF());
			stringBuffer.append(TEXT_1906);
			stringBuffer.append(histogram.isShowMean());
			stringBuffer.append(TEXT_1907);
			stringBuffer.append(TEXT_1908);
		} else if (chart instanceof Histogram2D) {
			Histogram2D histogram = (Histogram2D) chart;
			stringBuffer.append(TEXT_1909);
			writeChartCommon(writer, chart);
			for (OMColoredExpression expression : histogram.getHistogramDataExpressions()) {
				writeColoredExpression(writer, "HistogramDataExpression", (ColoredExpression) expression);
			}
			appendEnum(stringBuffer, TEXT_1910, histogram.getShowType(), TEXT_1911);
			stringBuffer.append(TEXT_1912);
		} else if (chart instanceof BarChart) {
			BarChart barChart = (BarChart) chart;
			stringBuffer.append(TEXT_1913);
			writeChartCommon(writer, chart);
			writeBars(stringBuffer, barChart.getBars());
			appendCode(stringBuffer, TEXT_1914, barChart.getScaleFromExpression(), TEXT_1915);
			appendCode(stringBuffer, TEXT_1916, barChart.getScaleToExpression(), TEXT_1917);
			appendEnum(stringBuffer, TEXT_1918, barChart.getScaleType(), TEXT_1919);
			stringBuffer.append(TEXT_1920);
		} else if (chart instanceof PieChart) {
			stringBuffer.append(TEXT_1921);
			writeChartCommon(writer, chart);
			stringBuffer.append(TEXT_1922);
		} else if (chart instanceof StackChart) {
			StackChart stackChart = (StackChart) chart;
			stringBuffer.append(TEXT_1923);
			writeChartCommon(writer, chart);
			writeBars(stringBuffer, stackChart.getBars());
			appendCode(stringBuffer, TEXT_1924, stackChart.getScaleToExpression(), TEXT_1925);
			appendEnum(stringBuffer, TEXT_1926, stackChart.getScaleType(), TEXT_1927);
			stringBuffer.append(TEXT_1928);
		} else if (chart instanceof Plot) {
			Plot plot = (Plot) chart;
			stringBuffer.append(TEXT_1929);
			writeChartCommon(writer, chart);
			stringBuffer.append(TEXT_1930);
			stringBuffer.append(plot.getSamplesToKeep());
			stringBuffer.append(TEXT_1931);
			appendCode(stringBuffer, TEXT_1932, plot.getHorScaleFromExpression(), TEXT_1933);
			appendCode(stringBuffer, TEXT_1934, plot.getHorScaleToExpression(), TEXT_1935);
			if (plot.getHorScaleType() != null) {
				stringBuffer.append(TEXT_1936);
				stringBuffer.append(plot.getHorScaleType());
				stringBuffer.append(TEXT_1937);
			} else {
				stringBuffer.append(fromBreak(TEXT_1937));
			}
		} else if (chart instanceof TimePlot) {
			TimePlot timePlot = (TimePlot) chart;
			stringBuffer.append(TEXT_1938);
			writeChartCommon(writer, chart);
			stringBuffer.append(TEXT_1939);
			stringBuffer.append(timePlot.getSamplesToKeep());
			stringBuffer.append(TEXT_1940);
			appendCode(stringBuffer, TEXT_1941, timePlot.getTimeWindowExpression(), TEXT_1942);
			stringBuffer.append(TEXT_1943);
			stringBuffer.append(timePlot.isFillAreaUnderLine());
			if (timePlot.getLabelFormat() != null) {
				stringBuffer.append(TEXT_1944);
				stringBuffer.append(timePlot.getLabelFormat());
				stringBuffer.append(TEXT_1945);
			} else {
				stringBuffer.append(beforeBreak(TEXT_1944));
				stringBuffer.append(fromBreak(TEXT_1945));
			}
		} else if (chart instanceof TimeColorChart) {
			TimeColorChart colorChart = (TimeColorChart) chart;
			stringBuffer.append(TEXT_1946);
			writeChartCommon(writer, chart);
			writeBars(stringBuffer, colorChart.getBars());
			writer.write(colorChart.getDefaultColor(), "DefaultColor", 5);
			for (OMColorMapping mapping : colorChart.getColorConditionExpressions()) {
				writeColorMapping(writer, (ColorMapping) mapping);
			}
			stringBuffer.append(TEXT_1947);
			stringBuffer.append(colorChart.getSamplesToKeep());
			stringBuffer.append(TEXT_1948);
			if (colorChart.getLabelFormat() != null) {
				stringBuffer.append(TEXT_1949);
				stringBuffer.append(colorChart.getLabelFormat());
				stringBuffer.append(TEXT_1950);
			} else {
				stringBuffer.append(fromBreak(TEXT_1950));
			}
		} else if (chart instanceof TimeStackChart) {
			TimeStackChart stackChart = (TimeStackChart) chart;
			stringBuffer.append(TEXT_1951);
			writeChartCommon(writer, chart);
			stringBuffer.append(TEXT_1952);
			stringBuffer.append(stackChart.getSamplesToKeep());
			stringBuffer.append(TEXT_1953);
			appendCode(stringBuffer, TEXT_1954, stackChart.getVerScaleToExpression(), TEXT_1955);
			if (stackChart.getVerScaleType() == null) {
				stringBuffer.append(fromBreak(TEXT_1958));
			} else if (stackChart.getLabelFormat() == null) {
				stringBuffer.append(TEXT_1956);
				stringBuffer.append(stackChart.getVerScaleType());
				stringBuffer.append(beforeBreak(TEXT_1957));
				stringBuffer.append(fromBreak(TEXT_1958));
			} else {
				stringBuffer.append(TEXT_1956);
				stringBuffer.append(stackChart.getVerScaleType());
				stringBuffer.append(TEXT_1957);
				stringBuffer.append(stackChart.getLabelFormat());
				stringBuffer.append(TEXT_1958);
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * A control: its type as the Type attribute, the graphical header, the basic properties
	 * (size, position and visibility codes, colours, enabling and action code) and the properties
	 * of its kind. A 3D window has none of these and writes its own position, size and camera.
	 */
	private void writeControl(StringBuffer stringBuffer, LibraryDescriptorGenerator.ElementWriter writer, Control control)
	{
		stringBuffer.append(TEXT_1754);
		stringBuffer.append(control.getClass().getSimpleName());
		stringBuffer.append(TEXT_1755);
		if (control instanceof Window3D) {
			Window3D window = (Window3D) control;
			writer.write((AbstractModelElement) window, 5);
			stringBuffer.append(TEXT_1756);
			stringBuffer.append(writer.format(window.getX()));
			stringBuffer.append(TEXT_1757);
			stringBuffer.append(writer.format(window.getY()));
			stringBuffer.append(TEXT_1758);
			stringBuffer.append(writer.format(window.getWidth()));
			stringBuffer.append(TEXT_1759);
			stringBuffer.append(writer.format(window.getHeight()));
			stringBuffer.append(TEXT_1760);
			stringBuffer.append(window.isMakeDefaultViewArea());
			stringBuffer.append(TEXT_1761);
			if (window.getLabel() != null) {
				stringBuffer.append(TEXT_1762);
				stringBuffer.append(writer.format(window.getLabel().getX()));
				stringBuffer.append(TEXT_1763);
				stringBuffer.append(writer.format(window.getLabel().getY()));
				stringBuffer.append(TEXT_1764);
			}
			stringBuffer.append(TEXT_1765);
			stringBuffer.append(window.isShowLabel());
			stringBuffer.append(TEXT_1766);
			stringBuffer.append(window.isFollowCamera());
			if (window.getNavigationType() != null) {
				stringBuffer.append(TEXT_1767);
				stringBuffer.append(window.getNavigationType());
				stringBuffer.append(TEXT_1768);
			} else {
				stringBuffer.append(beforeBreak(TEXT_1767));
				stringBuffer.append(fromBreak(TEXT_1768));
			}
			stringBuffer.append(writer.format(window.getFarClippingDistance()));
			stringBuffer.append(TEXT_1769);
			if (window.getCamera() != null) {
				stringBuffer.append(TEXT_1770);
				stringBuffer.append(Utils.toCDATA(window.getCamera().getName()));
				stringBuffer.append(TEXT_1771);
			}
			stringBuffer.append(TEXT_1772);
			stringBuffer.append(window.isEmbeddedIcon());
			stringBuffer.append(TEXT_1773);
			stringBuffer.append(TEXT_1902);
			return;
		}
		writer.write((AbstractGraphicalElement) control, 5);
		stringBuffer.append(TEXT_1774);
		stringBuffer.append(writer.format(control.getWidth()));
		stringBuffer.append(TEXT_1775);
		stringBuffer.append(writer.format(control.getHeight()));
		stringBuffer.append(TEXT_1776);
		stringBuffer.append(control.isEmbeddedIcon());
		stringBuffer.append(TEXT_1777);
		appendCode(stringBuffer, TEXT_1778, control.getXCode(), TEXT_1779);
		appendCode(stringBuffer, TEXT_1780, control.getYCode(), TEXT_1781);
		appendCode(stringBuffer, TEXT_1782, control.getWidthCode(), TEXT_1783);
		appendCode(stringBuffer, TEXT_1784, control.getHeightCode(), TEXT_1785);
		writer.write(control.getFillColor(), "FillColor", 6);
		appendCode(stringBuffer, TEXT_1786, control.getFillColorCode(), TEXT_1787);
		appendCode(stringBuffer, TEXT_1788, control.getVisibleCode(), TEXT_1789);
		writer.write("ReplicationCode", control.getReplicationCode(), 6, true);
		stringBuffer.append(TEXT_1790);
		stringBuffer.append(control.isEnabled());
		stringBuffer.append(TEXT_1791);
		appendCode(stringBuffer, TEXT_1792, control.getEnableExpression(), TEXT_1793);
		if (control instanceof ControlWithText) {
			writer.write(((ControlWithText) control).getTextColor(), "TextColor", 6);
			appendCode(stringBuffer, TEXT_1794, ((ControlWithText) control).getTextColorCode(), TEXT_1795);
		}
		appendCode(stringBuffer, TEXT_1796, control.getActionCode(), TEXT_1797);
		stringBuffer.append(TEXT_1798);
		if (control instanceof Button) {
			Button button = (Button) control;
			stringBuffer.append(TEXT_1799);
			writeFont(stringBuffer, (ControlWithText) control);
			if (hasContent(button.getLabelText())) {
				stringBuffer.append(TEXT_1800);
				stringBuffer.append(StringUtilities.getTabIndent(6));
				stringBuffer.append(TEXT_1801);
				stringBuffer.append(Utils.toCDATA(button.getLabelText()));
				stringBuffer.append(TEXT_1802);
			}
			appendCode(stringBuffer, TEXT_1803, button.getLabelCode(), TEXT_1804);
			stringBuffer.append(TEXT_1805);
		} else if (control instanceof CheckBox) {
			CheckBox checkBox = (CheckBox) control;
			stringBuffer.append(TEXT_1806);
			writeFont(stringBuffer, (ControlWithText) control);
			if (hasContent(checkBox.getLabelText())) {
				stringBuffer.append(TEXT_1807);
				stringBuffer.append(StringUtilities.getTabIndent(6));
				stringBuffer.append(TEXT_1808);
				stringBuffer.append(Utils.toCDATA(checkBox.getLabelText()));
				stringBuffer.append(TEXT_1809);
			}
			appendCode(stringBuffer, TEXT_1810, checkBox.getLabelCode(), TEXT_1811);
			appendCode(stringBuffer, TEXT_1812, checkBox.getDefaultValueCode(), TEXT_1813);
			appendLink(stringBuffer, checkBox.isLinkTo(), checkBox.getLink(), TEXT_1814, TEXT_1815, TEXT_1816, TEXT_1817);
			stringBuffer.append(TEXT_1818);
		} else if (control instanceof EditBox) {
			EditBox editBox = (EditBox) control;
			stringBuffer.append(TEXT_1819);
			writeFont(stringBuffer, (ControlWithText) control);
			appendCode(stringBuffer, TEXT_1820, editBox.getDefaultValueCode(), TEXT_1821);
			appendCode(stringBuffer, TEXT_1822, editBox.getMinValue(), TEXT_1823);
			appendCode(stringBuffer, TEXT_1824, editBox.getMaxValue(), TEXT_1825);
			appendLink(stringBuffer, editBox.isLinkTo(), editBox.getLink(), TEXT_1826, TEXT_1827, TEXT_1828, TEXT_1829);
			stringBuffer.append(TEXT_1830);
		} else if (control instanceof RadioButtons) {
			RadioButtons radioButtons = (RadioButtons) control;
			stringBuffer.append(TEXT_1831);
			writeFont(stringBuffer, (ControlWithText) control);
			appendCode(stringBuffer, TEXT_1832, radioButtons.getDefaultValueCode(), TEXT_1833);
			stringBuffer.append(TEXT_1834);
			stringBuffer.append(radioButtons.getOrientation());
			stringBuffer.append(TEXT_1835);
			appendValues(stringBuffer, radioButtons.getValues(), TEXT_1836, TEXT_1837);
			appendLink(stringBuffer, radioButtons.isLinkTo(), radioButtons.getLink(), TEXT_1838, TEXT_1839, TEXT_1840, TEXT_1841);
			stringBuffer.append(TEXT_1842);
		} else if (control instanceof ComboBox) {
			ComboBox comboBox = (ComboBox) control;
			stringBuffer.append(TEXT_1843);
			writeFont(stringBuffer, (ControlWithText) control);
			appendCode(stringBuffer, TEXT_1844, comboBox.getDefaultValueCode(), TEXT_1845);
			stringBuffer.append(TEXT_1846);
			stringBuffer.append(comboBox.isEditable());
			stringBuffer.append(TEXT_1847);
			appendValues(stringBuffer, comboBox.getValues(), TEXT_1848, TEXT_1849);
			appendLink(stringBuffer, comboBox.isLinkTo(), comboBox.getLink(), TEXT_1850, TEXT_1851, TEXT_1852, TEXT_1853);
			stringBuffer.append(TEXT_1854);
		} else if (control instanceof ListBox) {
			ListBox listBox = (ListBox) control;
			stringBuffer.append(TEXT_1855);
			writeFont(stringBuffer, (ControlWithText) control);
			appendCode(stringBuffer, TEXT_1856, listBox.getDefaultValueCode(), TEXT_1857);
			stringBuffer.append(TEXT_1858);
			stringBuffer.append(listBox.isMultipleSelection());
			stringBuffer.append(TEXT_1859);
			appendValues(stringBuffer, listBox.getValues(), TEXT_1860, TEXT_1861);
			appendLink(stringBuffer, listBox.isLinkTo(), listBox.getLink(), TEXT_1862, TEXT_1863, TEXT_1864, TEXT_1865);
			stringBuffer.append(TEXT_1866);
		} else if (control instanceof FileChooser) {
			FileChooser fileChooser = (FileChooser) control;
			stringBuffer.append(TEXT_1867);
			writeFont(stringBuffer, (ControlWithText) control);
			stringBuffer.append(TEXT_1868);
			stringBuffer.append(Utils.toCDATA(emptyIfNull(fileChooser.getTitle())));
			if (fileChooser.getType() != null) {
				stringBuffer.append(TEXT_1869);
				stringBuffer.append(fileChooser.getType());
				stringBuffer.append(TEXT_1870);
			} else {
				stringBuffer.append(beforeBreak(TEXT_1869));
				stringBuffer.append(fromBreak(TEXT_1870));
			}
			stringBuffer.append(Utils.toCDATA(emptyIfNull(fileChooser.getFilters())));
			stringBuffer.append(TEXT_1871);
			stringBuffer.append(Utils.toCDATA(emptyIfNull(fileChooser.getFileName())));
			stringBuffer.append(TEXT_1872);
		} else if (control instanceof Slider) {
			Slider slider = (Slider) control;
			stringBuffer.append(TEXT_1873);
			appendCode(stringBuffer, TEXT_1874, slider.getDefaultValueCode(), TEXT_1875);
			stringBuffer.append(TEXT_1876);
			stringBuffer.append(slider.getOrientation());
			stringBuffer.append(TEXT_1877);
			appendCode(stringBuffer, TEXT_1878, slider.getMinValue(), TEXT_1879);
			appendCode(stringBuffer, TEXT_1880, slider.getMaxValue(), TEXT_1881);
			appendCode(stringBuffer, TEXT_1882, slider.getStep(), TEXT_1883);
			appendLink(stringBuffer, slider.isLinkTo(), slider.getLink(), TEXT_1884, TEXT_1885, TEXT_1886, TEXT_1887);
			stringBuffer.append(TEXT_1888);
		} else if (control instanceof ProgressBar) {
			ProgressBar progressBar = (ProgressBar) control;
			stringBuffer.append(TEXT_1889);
			stringBuffer.append(progressBar.getOrientation());
			stringBuffer.append(TEXT_1890);
			stringBuffer.append(progressBar.isShowProgressString());
			stringBuffer.append(TEXT_1891);
			stringBuffer.append(Utils.toCDATA(emptyIfNull(progressBar.getProgressStringCode())));
			stringBuffer.append(TEXT_1892);
			appendCode(stringBuffer, TEXT_1893, progressBar.getValueCode(), TEXT_1894);
			appendCode(stringBuffer, TEXT_1895, progressBar.getMinValue(), TEXT_1896);
			appendCode(stringBuffer, TEXT_1897, progressBar.getMaxValue(), TEXT_1898);
			appendCode(stringBuffer, TEXT_1899, progressBar.getDeterminateCode(), TEXT_1900);
			stringBuffer.append(TEXT_1901);
		}
		stringBuffer.append(TEXT_1902);
	}

	/**
	 * The fragments are written in field order. An opening fragment begins with NL and the
	 * indentation, and the matching closing fragment has neither. A value written between them
	 * therefore stays on the tag's line. For example, TEXT_1786, then "red", then TEXT_1787 gives
	 * a line break, the indentation and <FillColorCode>red</FillColorCode>. Changing the leading
	 * whitespace changes the nesting depth shown in the output.
	 */
	protected final String TEXT_1785 = "</HeightCode>";
	protected final String TEXT_1786 = NL + "						<FillColorCode>";
	protected final String TEXT_1787 = "</FillColorCode>";
	protected final String TEXT_1788 = NL + "						<VisibleCode>";
	protected final String TEXT_1789 = "</VisibleCode>";
	protected final String TEXT_1790 = NL + "						<Enabled>";
	protected final String TEXT_1791 = "</Enabled>";
	protected final String TEXT_1792 = NL + "						<EnableExpression>";
	protected final String TEXT_1793 = "</EnableExpression>";
	protected final String TEXT_1794 = NL + "						<TextColorCode>";
	protected final String TEXT_1795 = "</TextColorCode>";
	protected final String TEXT_1796 = NL + "						<ActionCode>";
	protected final String TEXT_1797 = "</ActionCode>";
	protected final String TEXT_1798 = NL + "					</BasicProperties>";
	protected final String TEXT_1799 = NL + "					<ExtendedProperties>";
	/**
	 * The line break and the LabelText tag are separate fragments, and the tag carries no
	 * indentation of its own.
	 */
	protected final String TEXT_1800 = NL;
	protected final String TEXT_1801 = "<LabelText>";
	protected final String TEXT_1802 = "</LabelText>";
	protected final String TEXT_1803 = NL + "						<LabelCode>";
	protected final String TEXT_1804 = "</LabelCode>";
	protected final String TEXT_1805 = NL + "					</ExtendedProperties>";
	protected final String TEXT_1806 = NL + "					<ExtendedProperties>";
	protected final String TEXT_1807 = NL;
	protected final String TEXT_1808 = "<LabelText>";
	protected final String TEXT_1809 = "</LabelText>";
	protected final String TEXT_1810 = NL + "						<LabelCode>";
	protected final String TEXT_1811 = "</LabelCode>";
	protected final String TEXT_1812 = NL + "						<DefaultValueCode>";
	protected final String TEXT_1813 = "</DefaultValueCode>";
	protected final String TEXT_1814 = NL + "						<LinkTo>";
	protected final String TEXT_1815 = "</LinkTo>";
	protected final String TEXT_1816 = NL + "						<Link>";
	protected final String TEXT_1817 = "</Link>";
	protected final String TEXT_1818 = NL + "\t \t\t\t\t</ExtendedProperties>";
	protected final String TEXT_1819 = NL + "					<ExtendedProperties>";
	protected final String TEXT_1820 = NL + "						<DefaultValueCode>";
	protected final String TEXT_1821 = "</DefaultValueCode>";
	protected final String TEXT_1822 = NL + "						<MinValue>";
	protected final String TEXT_1823 = "</MinValue>";
	protected final String TEXT_1824 = NL + "						<MaxValue>";
	protected final String TEXT_1825 = "</MaxValue>";
	protected final String TEXT_1826 = NL + "						<LinkTo>";
	protected final String TEXT_1827 = "</LinkTo>";
	protected final String TEXT_1828 = NL + "						<Link>";
	protected final String TEXT_1829 = "</Link>";
	protected final String TEXT_1830 = NL + "					</ExtendedProperties>";
	protected final String TEXT_1831 = NL + "					<ExtendedProperties>";
	protected final String TEXT_1832 = NL + "						<DefaultValueCode>";
	protected final String TEXT_1833 = "</DefaultValueCode>";
	protected final String TEXT_1834 = NL + "						<Orientation>";
	protected final String TEXT_1835 = "</Orientation>";
	protected final String TEXT_1836 = NL + "						<Button>";
	protected final String TEXT_1837 = "</Button>";
	protected final String TEXT_1838 = NL + "						<LinkTo>";
	protected final String TEXT_1839 = "</LinkTo>";
	protected final String TEXT_1840 = NL + "						<Link>";
	protected final String TEXT_1841 = "</Link>";
	protected final String TEXT_1842 = NL + "					</ExtendedProperties>";
	protected final String TEXT_1843 = NL + "					<ExtendedProperties>";
	protected final String TEXT_1844 = NL + "						<DefaultValueCode>";
	protected final String TEXT_1845 = "</DefaultValueCode>";
	protected final String TEXT_1846 = NL + "						<Editable>";
	protected final String TEXT_1847 = "</Editable>";
	protected final String TEXT_1848 = NL + "						<Button>";
	protected final String TEXT_1849 = "</Button>";
	protected final String TEXT_1850 = NL + "						<LinkTo>";
	protected final String TEXT_1851 = "</LinkTo>";
	protected final String TEXT_1852 = NL + "						<Link>";
	protected final String TEXT_1853 = "</Link>";
	protected final String TEXT_1854 = NL + "					</ExtendedProperties>";
	protected final String TEXT_1855 = NL + "					<ExtendedProperties>";
	protected final String TEXT_1856 = NL + "						<DefaultValueCode>";
	protected final String TEXT_1857 = "</DefaultValueCode>";
	protected final String TEXT_1858 = NL + "						<MultipleSelection>";
	protected final String TEXT_1859 = "</MultipleSelection>";
	protected final String TEXT_1860 = NL + "						<Button>";
	protected final String TEXT_1861 = "</Button>";
	protected final String TEXT_1862 = NL + "						<LinkTo>";
	protected final String TEXT_1863 = "</LinkTo>";
	protected final String TEXT_1864 = NL + "						<Link>";
	protected final String TEXT_1865 = "</Link>";
	protected final String TEXT_1866 = NL + "					</ExtendedProperties>";
	protected final String TEXT_1867 = NL + "					<ExtendedProperties>";
	protected final String TEXT_1868 = NL + "						<Title>";
	/**
	 * Each of these fragments closes one tag and opens the next. Writing <Title> therefore also
	 * opens <Type>, <Filters> and <FileName>, and none of them can be left out on its own.
	 */
	protected final String TEXT_1869 = "</Title>" + NL + "						<Type>";
	protected final String TEXT_1870 = "</Type>" + NL + "						<Filters>";
	protected final String TEXT_1871 = "</Filters>" + NL + "						<FileName>";
	protected final String TEXT_1872 = "</FileName>" + NL + "					</ExtendedProperties>";
	protected final String TEXT_1873 = NL + "					<ExtendedProperties>";
	protected final String TEXT_1874 = NL + "						<DefaultValueCode>";
	protected final String TEXT_1875 = "</DefaultValueCode>";
	protected final String TEXT_1876 = NL + "						<Orientation>";
	protected final String TEXT_1877 = "</Orientation>";
	protected final String TEXT_1878 = NL + "						<MinValue>";
	protected final String TEXT_1879 = "</MinValue>";
	protected final String TEXT_1880 = NL + "						<MaxValue>";
	protected final String TEXT_1881 = "</MaxValue>";
	protected final String TEXT_1882 = NL + "						<Step>";
	protected final String TEXT_1883 = "</Step>";
	protected final String TEXT_1884 = NL + "						<LinkTo>";
	protected final String TEXT_1885 = "</LinkTo>";
	protected final String TEXT_1886 = NL + "						<Link>";
	protected final String TEXT_1887 = "</Link>";
	protected final String TEXT_1888 = NL + "					</ExtendedProperties>";
	/**
	 * This fragment opens both ExtendedProperties and Orientation, so this block always begins
	 * with an Orientation element.
	 */
	protected final String TEXT_1889 = NL + "					<ExtendedProperties>" + NL + "						<Orientation>";
	protected final String TEXT_1890 = "</Orientation>" + NL + "						<ShowProgressString>";
	protected final String TEXT_1891 = "</ShowProgressString>" + NL + "						<ProgressStringCode>";
	protected final String TEXT_1892 = "</ProgressStringCode>";
	protected final String TEXT_1893 = NL + "						<ValueCode>";
	protected final String TEXT_1894 = "</ValueCode>";
	protected final String TEXT_1895 = NL + "						<MinValue>";
	protected final String TEXT_1896 = "</MinValue>";
	protected final String TEXT_1897 = NL + "						<MaxValue>";
	protected final String TEXT_1898 = "</MaxValue>";
	protected final String TEXT_1899 = NL + "						<Determinate>";
	protected final String TEXT_1900 = "</Determinate>";
	protected final String TEXT_1901 = NL + "					</ExtendedProperties>";
	protected final String TEXT_1902 = NL + "				</Control>";
	protected final String TEXT_1903 = NL + "    			<Histogram>";
	protected final String TEXT_1904 = NL + "					<ShowPDF>";
	protected final String TEXT_1905 = "</ShowPDF>" + NL + "					<ShowCDF>";
	protected final String TEXT_1906 = "</ShowCDF>" + NL + "					<ShowMean>";
	protected final String TEXT_1907 = "</ShowMean>";
	protected final String TEXT_1908 = NL + "    			</Histogram>";
	protected final String TEXT_1909 = NL + "    			<Histogram2D>";
	protected final String TEXT_1910 = NL + "					<ShowType>";
	protected final String TEXT_1911 = "</ShowType>";
	protected final String TEXT_1912 = NL + "    			</Histogram2D>";
	protected final String TEXT_1913 = NL + "    			<BarChart>";
	protected final String TEXT_1914 = NL + "					<ScaleFromExpression>";
	protected final String TEXT_1915 = "</ScaleFromExpression>";
	protected final String TEXT_1916 = NL + "					<ScaleToExpression>";
	protected final String TEXT_1917 = "</ScaleToExpression>";
	protected final String TEXT_1918 = NL + "					<ScaleType>";
	protected final String TEXT_1919 = "</ScaleType>";
	protected final String TEXT_1920 = NL + "    			</BarChart>";
	protected final String TEXT_1921 = NL + "    			<PieChart>";
	protected final String TEXT_1922 = NL + "    			</PieChart>";
	protected final String TEXT_1923 = NL + "    			<StackChart>";
	protected final String TEXT_1924 = NL + "					<ScaleToExpression>";
	protected final String TEXT_1925 = "</ScaleToExpression>";
	protected final String TEXT_1926 = NL + "					<ScaleType>";
	protected final String TEXT_1927 = "</ScaleType>";
	protected final String TEXT_1928 = NL + "    			</StackChart>";
	protected final String TEXT_1929 = NL + "    			<Plot>";
	protected final String TEXT_1930 = NL + "					<SamplesToKeep>";
	protected final String TEXT_1931 = "</SamplesToKeep>";
	protected final String TEXT_1932 = NL + "					<HorScaleFromExpression>";
	protected final String TEXT_1933 = "</HorScaleFromExpression>";
	protected final String TEXT_1934 = NL + "					<HorScaleToExpression>";
	protected final String TEXT_1935 = "</HorScaleToExpression>";
	protected final String TEXT_1936 = NL + "					<HorScaleType>";
	protected final String TEXT_1937 = "</HorScaleType>" + NL + "    			</Plot>";
	protected final String TEXT_1938 = NL + "    			<TimePlot>";
	protected final String TEXT_1939 = NL + "					<SamplesToKeep>";
	protected final String TEXT_1940 = "</SamplesToKeep>";
	protected final String TEXT_1941 = NL + "					<TimeWindowExpression>";
	protected final String TEXT_1942 = "</TimeWindowExpression>";
	protected final String TEXT_1943 = NL + "					<FillAreaUnderLine>";
	protected final String TEXT_1944 = "</FillAreaUnderLine>" + NL + "					<LabelFormat>";
	protected final String TEXT_1945 = "</LabelFormat>" + NL + "    			</TimePlot>";
	protected final String TEXT_1946 = NL + "    			<TimeColorChart>";
	protected final String TEXT_1947 = NL + "					<SamplesToKeep>";
	protected final String TEXT_1948 = "</SamplesToKeep>";
	protected final String TEXT_1949 = NL + "					<LabelFormat>";
	protected final String TEXT_1950 = "</LabelFormat>" + NL + "    			</TimeColorChart>";
	protected final String TEXT_1951 = NL + "    			<TimeStackChart>";
	protected final String TEXT_1952 = NL + "					<SamplesToKeep>";
	protected final String TEXT_1953 = "</SamplesToKeep>";
	protected final String TEXT_1954 = NL + "					<VerScaleToExpression>";
	protected final String TEXT_1955 = "</VerScaleToExpression>";
	protected final String TEXT_1956 = NL + "					<VerScaleType>";
	protected final String TEXT_1957 = "</VerScaleType>" + NL + "					<LabelFormat>";
	protected final String TEXT_1958 = "</LabelFormat>" + NL + "    			</TimeStackChart>";
	/**
	 * Closes the Presentation element. The Areas fragments that follow sit after it, not inside
	 * it.
	 */
	protected final String TEXT_1959 = NL + "			</Presentation>";
	protected final String TEXT_1960 = NL + "			<Areas>";
	protected final String TEXT_1961 = NL + "				<Area>";
	protected final String TEXT_1962 = NL + "				</Area>";
	protected final String TEXT_1963 = NL + "			</Areas>";

	protected final String TEXT_1964 = NL;
	boolean active = true;
}
