package com.miremex.serialization;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.ClassPathEntry;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.EntityCodeValue;
import com.miremex.objectmodel.elements.ICodeNotUnitValue;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.ICustomModifierCode;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.IUnitable;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.MethodArgument;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.TableFunctionValue;
import com.miremex.objectmodel.elements.cloud.Output;
import com.miremex.objectmodel.elements.database.AbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseContextTableCodeValue;
import com.miremex.objectmodel.elements.database.DatabaseContextTableColumnCodeUnitValue;
import com.miremex.objectmodel.elements.database.DatabaseContextTableColumnCodeValue;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionFrequencyQuery;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionOptionsQuery;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionRangesQuery;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionSampleQuery;
import com.miremex.objectmodel.elements.database.DatabaseQueryCodeUnitValue;
import com.miremex.objectmodel.elements.database.DatabaseQueryCodeValue;
import com.miremex.objectmodel.elements.database.DatabaseQueryCondition;
import com.miremex.objectmodel.elements.database.DatabaseTableFunctionQuery;
import com.miremex.objectmodel.elements.database.DatabaseTableQuery;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.geometry3d.Vector3D;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.AgentLink;
import com.miremex.objectmodel.elements.graphical.ContainerLink;
import com.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.miremex.objectmodel.elements.graphical.CustomDistributionOptionValue;
import com.miremex.objectmodel.elements.graphical.DimensionProperties;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.GenericParameter;
import com.miremex.objectmodel.elements.graphical.GenericParameterSubstitute;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OmniverseConnector;
import com.miremex.objectmodel.elements.graphical.RouteProvider;
import com.miremex.objectmodel.elements.graphical.RouteProviderProperties;
import com.miremex.objectmodel.elements.graphical.StatisticsItem;
import com.miremex.objectmodel.elements.graphical.action.AbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.miremex.objectmodel.elements.graphical.action.Break;
import com.miremex.objectmodel.elements.graphical.action.Code;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.action.DoWhileLoop;
import com.miremex.objectmodel.elements.graphical.action.ForLoop;
import com.miremex.objectmodel.elements.graphical.action.LocalVariable;
import com.miremex.objectmodel.elements.graphical.action.Return;
import com.miremex.objectmodel.elements.graphical.action.WhileLoop;
import com.miremex.objectmodel.elements.graphical.analysis.IDataUpdatingElement;
import com.miremex.objectmodel.elements.graphical.analysis.data.AbstractDataElement;
import com.miremex.objectmodel.elements.graphical.analysis.data.AxisDataElement;
import com.miremex.objectmodel.elements.graphical.analysis.data.DataSet;
import com.miremex.objectmodel.elements.graphical.analysis.data.Histogram2DData;
import com.miremex.objectmodel.elements.graphical.analysis.data.HistogramData;
import com.miremex.objectmodel.elements.graphical.analysis.data.Statistics;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.miremex.objectmodel.elements.graphical.connectivity.ExcelFile;
import com.miremex.objectmodel.elements.graphical.connectivity.Insert;
import com.miremex.objectmodel.elements.graphical.connectivity.KeyValueTable;
import com.miremex.objectmodel.elements.graphical.connectivity.MappingTable;
import com.miremex.objectmodel.elements.graphical.connectivity.Query;
import com.miremex.objectmodel.elements.graphical.connectivity.QueryMappingTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.TableStatementElement;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFile;
import com.miremex.objectmodel.elements.graphical.connectivity.Update;
import com.miremex.objectmodel.elements.graphical.event.DynamicEvent;
import com.miremex.objectmodel.elements.graphical.event.Event;
import com.miremex.objectmodel.elements.graphical.event.RecurringEventProperties;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.AbstractQueuePath;
import com.miremex.objectmodel.elements.graphical.markup.road.AbstractRoadMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.AbstractSideRoadMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.ITrafficLightLine;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLight;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightState;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.schedule.DatabaseScheduleIntervalQuery;
import com.miremex.objectmodel.elements.graphical.schedule.Interval;
import com.miremex.objectmodel.elements.graphical.schedule.Schedule;
import com.miremex.objectmodel.elements.graphical.statechart.AbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.statechart.Branch;
import com.miremex.objectmodel.elements.graphical.statechart.EntryPoint;
import com.miremex.objectmodel.elements.graphical.statechart.FinalState;
import com.miremex.objectmodel.elements.graphical.statechart.HistoryState;
import com.miremex.objectmodel.elements.graphical.statechart.InitialStatePointer;
import com.miremex.objectmodel.elements.graphical.statechart.State;
import com.miremex.objectmodel.elements.graphical.statechart.Transition;
import com.miremex.objectmodel.elements.graphical.tablefunction.TableFunction;
import com.miremex.objectmodel.elements.graphical.variables.AuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.CausalLoop;
import com.miremex.objectmodel.elements.graphical.variables.CollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.CustomExpression;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.EditorControlEnum;
import com.miremex.objectmodel.elements.graphical.variables.FlowAuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.HideCondition;
import com.miremex.objectmodel.elements.graphical.variables.LogicalOperator;
import com.miremex.objectmodel.elements.graphical.variables.LogicalTreeNode;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.ParameterEditor;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.PredefParamValue;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.objectmodel.elements.graphical.variables.Variable;
import com.miremex.objectmodel.elements.library.AOCEntry;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.library.LibraryPolicy;
import com.miremex.objectmodel.elements.library.Restriction;
import com.miremex.objectmodel.elements.options.Option;
import com.miremex.objectmodel.elements.options.OptionsList;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.DimensionItemReference;
import com.miremex.objectmodel.elements.references.DimensionReference;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IItemReferencable;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.ISliceItemReference;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.references.PackageReference;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.elements.AgentProperties;
import com.miremex.objectmodel.elements.EnvironmentProperties;
import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.util.EclipseGeometry;
import com.miremex.util.ReferenceSupport;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.engine.Pair;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

/**
 * Holds the literal fragments of the XML output, each in its own final field. A value is written
 * between an opening and a closing fragment, e.g. TEXT_3 + "7" + TEXT_4 gives <Id>7</Id>. No
 * fragment escapes the text placed between its tags, so '<' or '&' in a value appears verbatim
 * unless escaped before insertion.
 */
public class LibraryDescriptorGenerator extends GeneratorBase
{
  /**
   * Nothing in this class assigns nl. Left null, it falls back to the system property.
   */
  protected static String nl;
  /**
   * Field initializers run in textual order, so NL must stay declared above every TEXT_ field that
   * copies it. Each copy is taken once per instance, so setting nl after construction changes no
   * existing instance. When nl is null, the platform line separator is used, e.g. "\r\n" on
   * Windows and "\n" elsewhere.
   */
  public final String NL = LibraryDescriptorGenerator.nl == null ? System.getProperties().getProperty(
      "line.separator") : LibraryDescriptorGenerator.nl;
  /**
   * An empty fragment. Appending it adds nothing to the output.
   */
  protected final String TEXT_1 = "";
  protected final String TEXT_2 = NL;
  protected final String TEXT_3 = "<Id>";
  protected final String TEXT_4 = "</Id>";
  protected final String TEXT_5 = NL;
  protected final String TEXT_6 = "<Name>";
  protected final String TEXT_7 = "</Name>";
  protected final String TEXT_8 = NL;
  protected final String TEXT_9 = "<Description>";
  protected final String TEXT_10 = "</Description>";
  protected final String TEXT_11 = NL;
  protected final String TEXT_12 = "<ExcludeFromBuild>";
  protected final String TEXT_13 = "</ExcludeFromBuild>";
  protected final String TEXT_14 = NL;
  protected final String TEXT_15 = "<CustomModifierCode>";
  /**
   * The spaces and tab after the closing tag are part of the emitted text. They land between
   * elements, not inside CustomModifierCode.
   */
  protected final String TEXT_16 = "</CustomModifierCode>                 \t";
  protected final String TEXT_17 = NL;
  protected final String TEXT_18 = "<Offset>";
  protected final String TEXT_19 = "</Offset>";
  protected final String TEXT_20 = NL;
  protected final String TEXT_21 = "<OnForwardSide>";
  protected final String TEXT_22 = "</OnForwardSide>";
  protected final String TEXT_23 = NL;
  protected final String TEXT_24 = "<Reversed>";
  protected final String TEXT_25 = "</Reversed>";
  protected final String TEXT_26 = NL;
  protected final String TEXT_27 = "<LimitedCapacity>";
  /**
   * Wraps the coordinates in ClientAreaTopLeft. For example, TEXT_36 + 10 + TEXT_37 + 20 + TEXT_38
   * gives <ClientAreaTopLeft><X>10</X><Y>20</Y></ClientAreaTopLeft>.
   */
  protected final String TEXT_28 = "</LimitedCapacity>";
  protected final String TEXT_29 = NL;
  protected final String TEXT_30 = "<Capacity>";
  protected final String TEXT_31 = "</Capacity>";
  /**
   * Bare X and Y with no enclosing element. The enclosing tags have to be written around them.
   */
  protected final String TEXT_32 = NL;
  protected final String TEXT_33 = "<AdditionalClassCode>";
  protected final String TEXT_34 = "</AdditionalClassCode>";
  protected final String TEXT_35 = NL;
  protected final String TEXT_36 = "<ClientAreaTopLeft><X>";
  protected final String TEXT_37 = "</X><Y>";
  protected final String TEXT_38 = "</Y></ClientAreaTopLeft>";
  protected final String TEXT_39 = NL;
  protected final String TEXT_40 = "<X>";
  protected final String TEXT_41 = "</X><Y>";
  protected final String TEXT_42 = "</Y>";
  protected final String TEXT_43 = NL;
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
  /**
   * The element name goes between "<" and " Class=\"", and the class value goes before the closing
   * "\">". For example, "<" + "A" + TEXT_64 + "B" + TEXT_65 gives <A Class="B">. The matching
   * close is "</" + "A" + ">", and both names must agree for the XML to stay well formed.
   */
  protected final String TEXT_55 = "</ShowLabel>";
  protected final String TEXT_56 = NL;
  protected final String TEXT_57 = "<Lock>";
  protected final String TEXT_58 = "</Lock>";
  protected final String TEXT_59 = NL;
  protected final String TEXT_60 = "<DrawMode>";
  protected final String TEXT_61 = "</DrawMode>";
  /**
   * The class value goes inside the quotes and the content after "\">", e.g. <Value
   * Class="C">x</Value>.
   */
  protected final String TEXT_62 = NL;
  protected final String TEXT_63 = "<";
  protected final String TEXT_64 = " Class=\"";
  protected final String TEXT_65 = "\">";
  protected final String TEXT_66 = NL;
  protected final String TEXT_67 = "</";
  protected final String TEXT_68 = ">";
  protected final String TEXT_69 = NL;
  protected final String TEXT_70 = "<Value Class=\"";
  protected final String TEXT_71 = "\">";
  protected final String TEXT_72 = "</Value>";
  protected final String TEXT_73 = NL;
  protected final String TEXT_74 = "<";
  protected final String TEXT_75 = " Class=\"";
  /**
   * Same pattern as TEXT_70, e.g. <Unit Class="C">x</Unit>.
   */
  protected final String TEXT_76 = "\">";
  protected final String TEXT_77 = NL;
  protected final String TEXT_78 = "<Code>";
  protected final String TEXT_79 = "</Code>";
  /**
   * The opening and closing tags are split by their own NL, so the nested reference content sits
   * on separate lines.
   */
  protected final String TEXT_80 = NL;
  protected final String TEXT_81 = "</";
  protected final String TEXT_82 = ">";
  protected final String TEXT_83 = NL;
  protected final String TEXT_84 = "<Unit Class=\"";
  protected final String TEXT_85 = "\">";
  protected final String TEXT_86 = "</Unit>";
  protected final String TEXT_87 = NL;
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
  /**
   * Same text as TEXT_96. These are separate fields, so editing one does not change the other.
   */
  protected final String TEXT_104 = "<EndColumnReference>";
  protected final String TEXT_105 = NL;
  protected final String TEXT_106 = "</EndColumnReference>";
  protected final String TEXT_107 = NL;
  protected final String TEXT_108 = "<NumberOfObservationColumnReference>";
  protected final String TEXT_109 = NL;
  protected final String TEXT_110 = "</NumberOfObservationColumnReference>";
  protected final String TEXT_111 = NL;
  /**
   * Same text as TEXT_96 and TEXT_112. Each copy must be edited on its own.
   */
  protected final String TEXT_112 = "<ValueColumnReference>";
  protected final String TEXT_113 = NL;
  protected final String TEXT_114 = "</ValueColumnReference>";
  protected final String TEXT_115 = NL;
  protected final String TEXT_116 = "<WeightColumnReference>";
  protected final String TEXT_117 = NL;
  protected final String TEXT_118 = "</WeightColumnReference>";
  protected final String TEXT_119 = NL;
  /**
   * Same text as TEXT_108.
   */
  protected final String TEXT_120 = "<ValueColumnReference>";
  protected final String TEXT_121 = NL;
  protected final String TEXT_122 = "</ValueColumnReference>";
  protected final String TEXT_123 = NL;
  /**
   * Same text as TEXT_100.
   */
  protected final String TEXT_124 = "<OptionColumnReference>";
  protected final String TEXT_125 = NL;
  protected final String TEXT_126 = "</OptionColumnReference>";
  protected final String TEXT_127 = NL;
  /**
   * Same text as TEXT_104.
   */
  protected final String TEXT_128 = "<NumberOfObservationColumnReference>";
  protected final String TEXT_129 = NL;
  protected final String TEXT_130 = "</NumberOfObservationColumnReference>";
  protected final String TEXT_131 = NL;
  /**
   * Another copy of the ValueColumnReference opening tag.
   */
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
  protected final String TEXT_144 = "<";
  protected final String TEXT_145 = " Class=\"";
  protected final String TEXT_146 = "\">";
  protected final String TEXT_147 = NL;
  protected final String TEXT_148 = "<Type>";
  protected final String TEXT_149 = "</Type>";
  protected final String TEXT_150 = NL;
  protected final String TEXT_151 = "<ColumnReference>";
  protected final String TEXT_152 = NL;
  /**
   * A lone semicolon with no line break, written after the tag opened by TEXT_158 to TEXT_160.
   */
  protected final String TEXT_153 = "</ColumnReference>";
  protected final String TEXT_154 = NL;
  protected final String TEXT_155 = "</";
  protected final String TEXT_156 = ">";
  protected final String TEXT_157 = NL;
  protected final String TEXT_158 = "<";
  protected final String TEXT_159 = " Class=\"";
  protected final String TEXT_160 = "\">";
  protected final String TEXT_161 = ";";
  protected final String TEXT_162 = NL;
  protected final String TEXT_163 = "</";
  protected final String TEXT_164 = ">";
  protected final String TEXT_165 = NL;
  protected final String TEXT_166 = "<";
  protected final String TEXT_167 = ">";
  protected final String TEXT_168 = NL;
  protected final String TEXT_169 = "<ColumnReference>";
  protected final String TEXT_170 = NL;
  protected final String TEXT_171 = "</ColumnReference>";
  protected final String TEXT_172 = NL;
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
  /**
   * A lone semicolon with no line break, the same text as TEXT_161.
   */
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
  protected final String TEXT_210 = "</IsAgentEntity>";
  protected final String TEXT_211 = NL;
  protected final String TEXT_212 = "<EntityEmbeddedObject>";
  protected final String TEXT_213 = NL;
  protected final String TEXT_214 = "</EntityEmbeddedObject>";
  protected final String TEXT_215 = NL;
  /**
   * The leading tabs are the only indentation in this Array block. Most other fragments carry
   * none, so the nesting depth shown in the output comes only from these tabs.
   */
  protected final String TEXT_216 = "</";
  protected final String TEXT_217 = ">";
  protected final String TEXT_218 = NL;
  protected final String TEXT_219 = "<Unit>";
  /**
   * The space after the closing tag is emitted as is.
   */
  protected final String TEXT_220 = "</Unit> ";
  protected final String TEXT_221 = NL;
  /**
   * Two tabs, one level deeper than Dimension and CustomExpression.
   */
  protected final String TEXT_222 = "<Array>";
  protected final String TEXT_223 = NL;
  protected final String TEXT_224 = "\t<Dimension>";
  protected final String TEXT_225 = NL;
  protected final String TEXT_226 = "\t</Dimension>";
  protected final String TEXT_227 = NL;
  protected final String TEXT_228 = "\t<CustomExpression>";
  protected final String TEXT_229 = NL;
  protected final String TEXT_230 = "\t\t<Coordinate>";
  protected final String TEXT_231 = NL;
  protected final String TEXT_232 = "\t\t</Coordinate>";
  protected final String TEXT_233 = NL;
  protected final String TEXT_234 = "\t\t<Expression>";
  protected final String TEXT_235 = "</Expression>";
  protected final String TEXT_236 = NL;
  protected final String TEXT_237 = "\t</CustomExpression>";
  protected final String TEXT_238 = NL;
  protected final String TEXT_239 = "</Array>";
  protected final String TEXT_240 = NL;
  protected final String TEXT_241 = "\t<Dimension>";
  protected final String TEXT_242 = NL;
  protected final String TEXT_243 = "\t</Dimension>";
  protected final String TEXT_244 = NL;
  protected final String TEXT_245 = "<Shadow>";
  protected final String TEXT_246 = NL;
  protected final String TEXT_247 = "</Shadow>";
  protected final String TEXT_248 = NL;
  protected final String TEXT_249 = "<Points>";
  protected final String TEXT_250 = NL;
  /**
   * A two-coordinate point. TEXT_267's sibling group at TEXT_259 onward adds Z for three
   * coordinates.
   */
  protected final String TEXT_251 = "<Point><X>";
  protected final String TEXT_252 = "</X><Y>";
  protected final String TEXT_253 = "</Y></Point>";
  protected final String TEXT_254 = NL;
  protected final String TEXT_255 = "</Points>";
  protected final String TEXT_256 = NL;
  /**
   * Unlike most fragments, this one and TEXT_267 carry their own line break and five-tab indent.
   */
  protected final String TEXT_257 = "<Points>";
  protected final String TEXT_258 = NL;
  protected final String TEXT_259 = "<Point><X>";
  protected final String TEXT_260 = "</X><Y>";
  protected final String TEXT_261 = "</Y><Z>";
  protected final String TEXT_262 = "</Z></Point>";
  protected final String TEXT_263 = NL;
  protected final String TEXT_264 = "</Points>";
  protected final String TEXT_265 = NL + "\t\t\t\t\t<AutoUpdate>";
  protected final String TEXT_266 = "</AutoUpdate>";
  protected final String TEXT_267 = NL + "\t\t\t\t\t<Logging>";
  protected final String TEXT_268 = "</Logging>";
  protected final String TEXT_269 = NL;
  /**
   * Same pattern as TEXT_70, producing UnitOfValue with a Class attribute.
   */
  protected final String TEXT_270 = "<Output>";
  protected final String TEXT_271 = NL;
  protected final String TEXT_272 = "<Type>";
  protected final String TEXT_273 = "</Type>";
  protected final String TEXT_274 = NL;
  protected final String TEXT_275 = "<UnitType>";
  protected final String TEXT_276 = "</UnitType>";
  protected final String TEXT_277 = NL;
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
  protected final String TEXT_317 = "<CustomRouteProviderCode>";
  protected final String TEXT_318 = "</CustomRouteProviderCode>";
  /**
   * These fragments write one complete element. The caller supplies the same element name after
   * TEXT_327 and again after TEXT_333. Indentation is fixed at five tabs outside and six inside,
   * and the leading NL means the element starts its own line.
   */
  protected final String TEXT_319 = NL;
  protected final String TEXT_320 = "<RouteSourceResourceReference>";
  protected final String TEXT_321 = NL;
  protected final String TEXT_322 = "</RouteSourceResourceReference>";
  protected final String TEXT_323 = NL;
  protected final String TEXT_324 = "<RouteGraphResourceReference>";
  protected final String TEXT_325 = NL;
  protected final String TEXT_326 = "</RouteGraphResourceReference>";
  protected final String TEXT_327 = NL + "\t\t\t\t\t<";
  protected final String TEXT_328 = ">" + NL + "\t\t\t\t\t\t<Id>";
  protected final String TEXT_329 = "</Id>" + NL + "\t\t\t\t\t\t<Name>";
  protected final String TEXT_330 = "</Name>" + NL + "\t\t\t\t\t\t<Type>";
  protected final String TEXT_331 = "</Type>" + NL + "\t\t\t\t\t\t<Expression>";
  protected final String TEXT_332 = "</Expression>" + NL + "\t\t\t\t\t\t<Condition>";
  protected final String TEXT_333 = "</Condition>" + NL + "\t\t\t\t\t</";
  protected final String TEXT_334 = ">";
  protected final String TEXT_335 = NL;
  protected final String TEXT_336 = "<ItemName>";
  protected final String TEXT_337 = "</ItemName>";
  protected final String TEXT_338 = NL;
  protected final String TEXT_339 = "<ClassName>";
  /**
   * Two separate line breaks follow <Key>, so the Key content and its closing tag each start a new
   * line.
   */
  protected final String TEXT_340 = "</ClassName>";
  protected final String TEXT_341 = NL;
  protected final String TEXT_342 = "<PackageName>";
  protected final String TEXT_343 = "</PackageName>";
  protected final String TEXT_344 = NL;
  protected final String TEXT_345 = "<Item>";
  protected final String TEXT_346 = NL;
  protected final String TEXT_347 = "<Key>";
  protected final String TEXT_348 = NL;
  protected final String TEXT_349 = NL;
  protected final String TEXT_350 = "</Key>";
  protected final String TEXT_351 = NL;
  protected final String TEXT_352 = "<Value>";
  protected final String TEXT_353 = NL;
  protected final String TEXT_354 = "</Value>";
  protected final String TEXT_355 = NL;
  /**
   * The open and close names must match, e.g. "<" + "N" + ">" + "v" + "</" + "N" + ">" gives
   * <N>v</N>.
   */
  protected final String TEXT_356 = "</Item>";
  protected final String TEXT_357 = NL;
  protected final String TEXT_358 = "<DatabaseCode>";
  protected final String TEXT_359 = "</DatabaseCode>";
  protected final String TEXT_360 = NL;
  /**
   * Self-closing form, e.g. "<" + "N" + "/>" gives <N/>, with no content and no close tag.
   */
  protected final String TEXT_361 = "<TableName>";
  protected final String TEXT_362 = "</TableName>";
  protected final String TEXT_363 = NL;
  protected final String TEXT_364 = "<";
  protected final String TEXT_365 = ">";
  protected final String TEXT_366 = "</";
  /**
   * Same Element tag as TEXT_378, differing only in Contained="true" versus "false".
   */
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
  protected final String TEXT_387 = "<ActiveObjectClass>";
  protected final String TEXT_388 = NL;
  protected final String TEXT_389 = "</ActiveObjectClass>";
  protected final String TEXT_390 = NL;
  protected final String TEXT_391 = "<GenericParameterSubstitute>";
  protected final String TEXT_392 = NL;
  protected final String TEXT_393 = "<GenericParameterSubstituteReference>";
  protected final String TEXT_394 = NL;
  protected final String TEXT_395 = "</GenericParameterSubstituteReference>";
  protected final String TEXT_396 = NL;
  protected final String TEXT_397 = "</GenericParameterSubstitute>";

  // Constant text fragments used when writing the XML library descriptor, such as the
  // parameter, property, database and active object sections.
	protected final String TEXT_398 = NL;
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
	protected final String TEXT_431 = "</CollectionType>";
	protected final String TEXT_432 = NL;
	/**
	 * The value is fixed as true, including the trailing tab. There is no slot for another value
	 * here.
	 */
	protected final String TEXT_433 = "<InEnvironment>true</InEnvironment>\t";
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
	protected final String TEXT_450 = "<InitializationDatabaseTableQuery>";
	/**
	 * The newline between the opening and closing tags becomes part of the element's text, unless
	 * the value written between them is placed around it.
	 */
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
	protected final String TEXT_462 = "\t";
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
	protected final String TEXT_496 = "\t\t\t\t\t";
	protected final String TEXT_497 = NL;
	protected final String TEXT_498 = "<TestDate>";
	protected final String TEXT_499 = "</TestDate>";
	protected final String TEXT_500 = NL;
	protected final String TEXT_501 = "<TestStatus>";
	protected final String TEXT_502 = "</TestStatus>";
	protected final String TEXT_503 = NL;
	/**
	 * This fragment stops inside the Operator attribute, and TEXT_505 closes the quote and the
	 * tag. The operator text written between them must be attribute-safe. None of these fragments
	 * escapes anything, so every value placed between two of them must already be valid XML text.
	 */
	protected final String TEXT_504 = "<HideConditions Operator=\"";
	protected final String TEXT_505 = "\">";
	protected final String TEXT_506 = NL;
	protected final String TEXT_507 = "</HideConditions>";
	protected final String TEXT_508 = NL;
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
	 * Unlike the neighbouring fragments, these carry their own newline and indentation. Do not put
	 * an NL fragment in front of them as well, or a blank line appears.
	 */
	protected final String TEXT_518 = NL + "\t\t\t\t\t<FreezeXAxis>";
	protected final String TEXT_519 = "</FreezeXAxis>";
	protected final String TEXT_520 = NL + "\t\t\t\t\t<HorizontalAxisExpression>";
	protected final String TEXT_521 = "</HorizontalAxisExpression>";
	protected final String TEXT_522 = NL + "\t\t\t\t\t<VerticalAxisExpression>";
	protected final String TEXT_523 = "</VerticalAxisExpression>";
	/**
	 * This head declares UTF-8, so the stream it goes into must be encoded as UTF-8. It ends
	 * inside the Version attribute, and TEXT_525 closes it. The value written between them must
	 * contain no unescaped double quote.
	 */
	protected final String TEXT_524 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + NL + "<!--" + NL + "*************************************************" + NL + "\t         Library Descriptor File " + NL + "*************************************************\t         " + NL + "-->" + NL + "<LibraryDescriptor Version=\"";
	protected final String TEXT_525 = "\">";
	protected final String TEXT_526 = NL + "\t<EngineVersion>";
	protected final String TEXT_527 = "</EngineVersion>";
	protected final String TEXT_528 = NL + "\t<IconResourceReference>";
	protected final String TEXT_529 = NL + "\t</IconResourceReference>";
	protected final String TEXT_530 = NL + "\t<VersionMajor>";
	/**
	 * Each of these fragments closes one element and opens the next, so the values must be written
	 * strictly in order: major, minor, build, provider, package. For example, TEXT_530 + 1 +
	 * TEXT_531 + 2 + TEXT_532 + 3 gives a VersionMajor of 1, a VersionMinor of 2, and then the
	 * start of VersionBuild with 3.
	 */
	protected final String TEXT_531 = "</VersionMajor>" + NL + "\t<VersionMinor>";
	protected final String TEXT_532 = "</VersionMinor>" + NL + "\t<VersionBuild>";
	protected final String TEXT_533 = "</VersionBuild>" + NL + "\t<Provider>";
	protected final String TEXT_534 = "</Provider>" + NL + "\t<JavaPackageName>";
	protected final String TEXT_535 = "</JavaPackageName>" + NL + "\t";
	/**
	 * This is one block per required library. TEXT_536 to TEXT_540 must be written as a set with
	 * four values between them, or the RequiredLibraryReference is left unclosed.
	 */
	protected final String TEXT_536 = NL + "    <RequiredLibraryReference>" + NL + "        <LibraryName>";
	protected final String TEXT_537 = "</LibraryName>" + NL + "        <VersionMajor>";
	protected final String TEXT_538 = "</VersionMajor>" + NL + "        <VersionMinor>";
	protected final String TEXT_539 = "</VersionMinor>" + NL + "        <VersionBuild>";
	protected final String TEXT_540 = "</VersionBuild>" + NL + "    </RequiredLibraryReference>";
	protected final String TEXT_541 = NL + "\t<ClassPathEntry>";
	protected final String TEXT_542 = NL + "\t\t<ResourceReference>";
	protected final String TEXT_543 = NL + "\t\t</ResourceReference>";
	protected final String TEXT_544 = NL + "\t\t<Imported>";
	protected final String TEXT_545 = "</Imported>" + NL + "\t\t<Folder>";
	/**
	 * This closes the whole ClassPathEntry, so it must follow the Imported value and the Folder
	 * value written after TEXT_545.
	 */
	protected final String TEXT_546 = "</Folder>" + NL + "\t</ClassPathEntry>" + NL + "\t";
	protected final String TEXT_547 = NL + "\t<ActiveObjectClassEntries>";
	protected final String TEXT_548 = NL + "\t<!--   =========   Active Object Class   ========  -->" + NL + "\t\t<ActiveObjectClassEntry>";
	protected final String TEXT_549 = NL + "\t\t\t<Icon16ResourceReference>";
	protected final String TEXT_550 = NL + "\t\t\t</Icon16ResourceReference>";
	protected final String TEXT_551 = NL + "\t\t\t<Icon32ResourceReference>";
	protected final String TEXT_552 = NL + "\t\t\t</Icon32ResourceReference>";
	protected final String TEXT_553 = NL + "\t\t<ActiveObjectClass>";
	protected final String TEXT_554 = NL + "\t\t\t<ForceAnimationInSpace>";
	protected final String TEXT_555 = "</ForceAnimationInSpace>";
	protected final String TEXT_556 = NL + "\t\t\t<Import>";
	protected final String TEXT_557 = "</Import>";
	protected final String TEXT_558 = NL + "\t\t\t<Extends>";
	protected final String TEXT_559 = "</Extends>";
	protected final String TEXT_560 = NL + "\t\t\t<ExtendsReference>";
	protected final String TEXT_561 = NL + "\t\t\t</ExtendsReference>";
	protected final String TEXT_562 = NL + "\t\t\t<Parameters>";
	protected final String TEXT_563 = NL + "\t\t\t\t<Parameter>" + NL + "\t\t\t\t\t<Name>";
	protected final String TEXT_564 = "</Name>";
	protected final String TEXT_565 = NL + "\t\t\t\t</Parameter>";
	protected final String TEXT_566 = NL + "\t\t\t</Parameters>";
	protected final String TEXT_567 = NL + "\t\t\t<Implements>";
	protected final String TEXT_568 = "</Implements>";
	protected final String TEXT_569 = NL + "\t\t\t<StartupCode>";
	protected final String TEXT_570 = "</StartupCode>";
	protected final String TEXT_571 = NL + "\t\t\t<DestroyCode>";
	protected final String TEXT_572 = "</DestroyCode>";
	protected final String TEXT_573 = NL + "\t\t\t<Generic>";
	protected final String TEXT_574 = "</Generic>";
	protected final String TEXT_575 = NL + "\t\t\t<GenericParameter>";
	protected final String TEXT_576 = NL + "\t\t\t\t<GenericParameterLabel>";
	protected final String TEXT_577 = "</GenericParameterLabel>";
	protected final String TEXT_578 = NL + "\t\t\t\t<GenericParameterTypeIn>";
	/**
	 * The tabs and newline in front of the closing tag end up inside the element's text.
	 */
	protected final String TEXT_579 = "\t\t\t\t" + NL + "\t\t\t\t</GenericParameterTypeIn>";
	protected final String TEXT_580 = NL + "\t\t\t\t<GenericParameterTypeOut>";
	protected final String TEXT_581 = "\t\t\t\t" + NL + "\t\t\t\t</GenericParameterTypeOut>";
	protected final String TEXT_582 = NL + "\t\t\t</GenericParameter>";
	protected final String TEXT_583 = NL + "\t\t\t<FlowchartBlock>";
	protected final String TEXT_584 = "</FlowchartBlock>";
	/**
	 * Logging also exists as TEXT_466, which has no indentation. This one belongs inside an active
	 * object class.
	 */
	protected final String TEXT_585 = NL + "\t\t\t<Logging>";
	protected final String TEXT_586 = "</Logging>";
	protected final String TEXT_587 = NL + "\t\t\t<FlowChartsUsage>";
	/**
	 * This is the same chained pattern. Flowchart usage, samples to keep, the array-limit flag,
	 * the limit value and the default view area must be given in this order, with TEXT_592 ending
	 * the chain.
	 */
	protected final String TEXT_588 = "</FlowChartsUsage>" + NL + "\t\t\t<SamplesToKeep>";
	protected final String TEXT_589 = "</SamplesToKeep>" + NL + "\t\t\t<LimitNumberOfArrayElements>";
	protected final String TEXT_590 = "</LimitNumberOfArrayElements>" + NL + "\t\t\t<ElementsLimitValue>";
	protected final String TEXT_591 = "</ElementsLimitValue>" + NL + "\t\t\t<MakeDefaultViewArea>";
	protected final String TEXT_592 = "</MakeDefaultViewArea>";
	protected final String TEXT_593 = NL + "\t\t\t<SceneSkybox>";
	protected final String TEXT_594 = "</SceneSkybox>";
	/**
	 * This opens AgentProperties, which only TEXT_628 closes. The optional agent code elements
	 * written in between must come after the chain that ends with TEXT_599.
	 */
	protected final String TEXT_595 = NL + "\t\t\t<AgentProperties>" + NL + "\t \t\t\t<SpaceType>";
	protected final String TEXT_596 = "</SpaceType>\t\t\t" + NL + "\t\t\t\t<EnvironmentDefinesInitialLocation>";
	protected final String TEXT_597 = "</EnvironmentDefinesInitialLocation>" + NL + "\t\t\t\t<RotateAnimationTowardsMovement>";
	protected final String TEXT_598 = "</RotateAnimationTowardsMovement>" + NL + "\t\t\t\t<RotateAnimationVertically>";
	protected final String TEXT_599 = "</RotateAnimationVertically>";
	protected final String TEXT_600 = NL + "\t\t\t\t<XCode>";
	protected final String TEXT_601 = "</XCode>";
	protected final String TEXT_602 = NL + "\t\t\t\t<YCode>";
	protected final String TEXT_603 = "</YCode>";
	protected final String TEXT_604 = NL + "\t\t\t\t<ZCode>";
	protected final String TEXT_605 = "</ZCode>";
	protected final String TEXT_606 = NL + "\t\t\t\t<ColumnCode>";
	protected final String TEXT_607 = "</ColumnCode>";
	protected final String TEXT_608 = NL + "\t\t\t\t<RowCode>";
	protected final String TEXT_609 = "</RowCode>";
	protected final String TEXT_610 = NL + "\t\t\t\t<OnArrival>";
	protected final String TEXT_611 = "</OnArrival>";
	protected final String TEXT_612 = NL + "\t\t\t\t<OnEnterFlowchartBlock>";
	protected final String TEXT_613 = "</OnEnterFlowchartBlock>";
	protected final String TEXT_614 = NL + "\t\t\t\t<OnExitFlowchartBlock>";
	protected final String TEXT_615 = "</OnExitFlowchartBlock>";
	protected final String TEXT_616 = NL + "\t\t\t\t<OnSeizeResource>";
	protected final String TEXT_617 = "</OnSeizeResource>";
	protected final String TEXT_618 = NL + "\t\t\t\t<OnReleaseResource>";
	protected final String TEXT_619 = "</OnReleaseResource>";
	protected final String TEXT_620 = NL + "\t\t\t\t<AfterStepCode>";
	protected final String TEXT_621 = "</AfterStepCode>";
	protected final String TEXT_622 = NL + "\t\t\t\t<BeforeStepCode>";
	protected final String TEXT_623 = "</BeforeStepCode>";
	protected final String TEXT_624 = NL + "\t\t\t\t<LatitudeCode>";
	protected final String TEXT_625 = "</LatitudeCode>";
	protected final String TEXT_626 = NL + "\t\t\t\t<LongitudeCode>";
	protected final String TEXT_627 = "</LongitudeCode>";
	protected final String TEXT_628 = NL + "\t\t\t</AgentProperties>";
	/**
	 * BeforeStepCode and AfterStepCode appear both here and under AgentProperties with different
	 * indentation. Pick the fragment that belongs to the section being written.
	 */
	protected final String TEXT_629 = NL + "\t\t\t<EnvironmentProperties>" + NL + "\t\t\t\t\t<EnableSteps>";
	protected final String TEXT_630 = "</EnableSteps>";
	protected final String TEXT_631 = NL + "\t\t\t\t\t<BeforeStepCode>";
	protected final String TEXT_632 = "</BeforeStepCode>";
	protected final String TEXT_633 = NL + "\t\t\t\t\t<AfterStepCode>";
	protected final String TEXT_634 = "</AfterStepCode>";
	protected final String TEXT_635 = NL + "\t\t\t\t\t<SpaceType>";
	protected final String TEXT_636 = "</SpaceType>";
	protected final String TEXT_637 = NL + "\t\t\t\t\t<WidthCode>";
	protected final String TEXT_638 = "</WidthCode>";

  /*
  * Holds the fixed text pieces of the library descriptor template. The generated XML is these
  * pieces joined in template order with values written between them, so each piece depends on the
  * one before it leaving the output partway through an element.
  */

  /**
   * Every field below concatenates NL, and Java initialises instance fields in declaration order.
   * NL must therefore stay declared above them, because a field that referred to it from an
   * earlier position would not compile.
   */
  protected final String TEXT_639 = NL + "\t\t\t\t\t<HeightCode>";
  protected final String TEXT_640 = "</HeightCode>";
  protected final String TEXT_641 = NL + "\t\t\t\t\t<ZHeightCode>";
  protected final String TEXT_642 = "</ZHeightCode>";
  protected final String TEXT_643 = NL + "\t\t\t\t\t<ColumnsCountCode>";
  protected final String TEXT_644 = "</ColumnsCountCode>";
  protected final String TEXT_645 = NL + "\t\t\t\t\t<RowsCountCode>";
  protected final String TEXT_646 = "</RowsCountCode>";
  protected final String TEXT_647 = NL + "\t\t\t\t\t<NeigborhoodType>";
  /**
   * Tag names such as NeigborhoodType are written verbatim into the descriptor, so changing the
   * spelling renames the element in every generated file.
   */
  protected final String TEXT_648 = "</NeigborhoodType>" + NL + "\t\t\t\t\t<LayoutType>";
  protected final String TEXT_649 = "</LayoutType>" + NL + "\t\t\t\t\t<LayoutTypeApplyOnStartup>";
  protected final String TEXT_650 = "</LayoutTypeApplyOnStartup>" + NL + "\t\t\t\t\t<NetworkType>";
  protected final String TEXT_651 = "</NetworkType>" + NL + "\t\t\t\t\t<NetworkTypeApplyOnStartup>";
  protected final String TEXT_652 = "</NetworkTypeApplyOnStartup>";
  protected final String TEXT_653 = NL + "\t\t\t\t\t<ConnectionsPerAgentCode>";
  protected final String TEXT_654 = "</ConnectionsPerAgentCode>";
  protected final String TEXT_655 = NL + "\t\t\t\t\t<ConnectionsRangeCode>";
  protected final String TEXT_656 = "</ConnectionsRangeCode>";
  protected final String TEXT_657 = NL + "\t\t\t\t\t<NeighborLinkFractionCode>";
  protected final String TEXT_658 = "</NeighborLinkFractionCode>";
  protected final String TEXT_659 = NL + "\t\t\t\t\t<MCode>";
  protected final String TEXT_660 = "</MCode>";
  protected final String TEXT_661 = NL + "\t\t\t\t\t<GisMapCode>";
  protected final String TEXT_662 = "</GisMapCode>";
  protected final String TEXT_663 = NL + "\t\t\t</EnvironmentProperties>" + NL + "\t\t\t<DatasetsCreationProperties>" + NL + "\t\t\t\t<AutoCreate>";
  protected final String TEXT_664 = "</AutoCreate>";
  protected final String TEXT_665 = NL + "\t\t\t</DatasetsCreationProperties>";
  protected final String TEXT_666 = NL + "\t\t\t<ScaleRuler>";
  protected final String TEXT_667 = NL + "\t\t\t\t<Length>";
  protected final String TEXT_668 = "</Length>" + NL + "\t\t\t\t<Rotation>";
  protected final String TEXT_669 = "</Rotation>" + NL + "\t\t\t\t<ScaleType>";
  protected final String TEXT_670 = "</ScaleType>" + NL + "\t\t\t\t<ModelLength>";
  protected final String TEXT_671 = "</ModelLength>" + NL + "\t\t\t\t<LengthUnits>";
  protected final String TEXT_672 = "</LengthUnits>" + NL + "\t\t\t\t<Scale>";
  protected final String TEXT_673 = "</Scale>" + NL + "\t\t\t\t<InheritedFromParentAgentType>";
  protected final String TEXT_674 = "</InheritedFromParentAgentType>" + NL + "\t\t\t</ScaleRuler>";
  protected final String TEXT_675 = NL + "\t\t\t<CurrentLevel>";
  protected final String TEXT_676 = "</CurrentLevel>";
  protected final String TEXT_677 = NL + "\t\t\t<ConnectionsId>";
  protected final String TEXT_678 = "</ConnectionsId>";
  protected final String TEXT_679 = NL + "\t\t\t<RouteProviders>";
  /**
   * Each leading tab is one nesting level: RouteProvider at four tabs sits inside RouteProviders
   * at three. Keep the tab counts matched when moving an element.
   */
  protected final String TEXT_680 = NL + "\t\t\t\t<RouteProvider>";
  protected final String TEXT_681 = NL + "\t\t\t\t</RouteProvider>";
  protected final String TEXT_682 = NL + "\t\t\t</RouteProviders>";
  protected final String TEXT_683 = NL + "\t\t\t<TrafficLight>";
  protected final String TEXT_684 = NL + "\t\t\t\t<Type>";
  protected final String TEXT_685 = "</Type>";
  protected final String TEXT_686 = NL + "\t\t\t\t<Junction>";
  protected final String TEXT_687 = "</Junction>";
  protected final String TEXT_688 = NL + "\t\t\t\t<Line>";
  protected final String TEXT_689 = "</Line>";
  protected final String TEXT_690 = NL + "\t\t\t\t<DefaultState>";
  protected final String TEXT_691 = "</DefaultState>";
  protected final String TEXT_692 = NL + "\t\t\t\t<State>";
  protected final String TEXT_693 = "</State>";
  protected final String TEXT_694 = NL + "\t\t\t</TrafficLight>";
  protected final String TEXT_695 = NL + "\t\t\t<Outputs>";
  protected final String TEXT_696 = NL + "\t\t\t</Outputs>";
  protected final String TEXT_697 = NL + "\t\t\t<Variables>";
  /**
   * The value written after this piece goes inside a double-quoted XML attribute, so it must not
   * contain a raw double quote or ampersand. The same applies after every piece that ends in =".
   */
  protected final String TEXT_698 = NL + "\t\t\t\t<Variable Class=\"";
  protected final String TEXT_699 = "\">";
  protected final String TEXT_700 = NL + "\t\t\t\t\t<Properties SaveInSnapshot=\"";
  protected final String TEXT_701 = "\" Constant=\"";
  protected final String TEXT_702 = "\" AccessType=\"";
  protected final String TEXT_703 = "\" StaticVariable=\"";
  protected final String TEXT_704 = "\">" + NL + "\t\t\t\t\t\t<Type>";
  protected final String TEXT_705 = "</Type>        ";
  protected final String TEXT_706 = NL + "\t\t\t\t\t</Properties>";
  protected final String TEXT_707 = NL + "\t\t\t\t\t<Properties External=\"";
  protected final String TEXT_708 = "\" Constant=\"";
  protected final String TEXT_709 = "\" Array=\"";
  protected final String TEXT_710 = "\" Flow=\"";
  protected final String TEXT_711 = "\">";
  protected final String TEXT_712 = NL + "\t\t\t\t\t\t<Formula>";
  protected final String TEXT_713 = "</Formula>";
  protected final String TEXT_714 = NL + "\t\t\t\t\t\t<Value>";
  protected final String TEXT_715 = "</Value>";
  protected final String TEXT_716 = NL + "\t\t\t\t\t</Properties>";
  protected final String TEXT_717 = NL + "\t\t\t\t\t<Properties Array=\"";
  protected final String TEXT_718 = "\">" + NL + "\t\t\t\t\t<EquationStyle>";
  protected final String TEXT_719 = "</EquationStyle>" + NL + "\t\t\t\t\t<Width>";
  protected final String TEXT_720 = "</Width>" + NL + "\t\t\t\t\t<Height>";
  protected final String TEXT_721 = "</Height>";
  protected final String TEXT_722 = NL + "\t\t\t\t\t\t<Expression>";
  protected final String TEXT_723 = "</Expression>";
  protected final String TEXT_724 = NL + "\t\t\t\t\t\t<InitialValue>";
  protected final String TEXT_725 = "</InitialValue>";
  protected final String TEXT_726 = NL + "\t\t\t\t\t</Properties>";
  protected final String TEXT_727 = NL + "\t\t\t\t\t<Properties SaveInSnapshot=\"";
  protected final String TEXT_728 = "\" AccessType=\"";
  protected final String TEXT_729 = "\" StaticVariable=\"";
  protected final String TEXT_730 = "\">" + NL + "\t\t\t\t\t\t<CollectionClass>";
  protected final String TEXT_731 = "</CollectionClass>";
  protected final String TEXT_732 = NL + "\t\t\t\t\t\t<ElementClass>";
  protected final String TEXT_733 = "</ElementClass>";
  protected final String TEXT_734 = NL + "\t\t\t\t\t\t<ValueElementClass>";
  protected final String TEXT_735 = "</ValueElementClass>";
  protected final String TEXT_736 = NL + "\t\t\t\t\t</Properties>" + NL;
  protected final String TEXT_737 = NL + "\t\t\t\t\t<Properties ";
  protected final String TEXT_738 = "SourceId=\"";
  protected final String TEXT_739 = "\" ";
  protected final String TEXT_740 = "TargetId=\"";
  protected final String TEXT_741 = "\" ";
  protected final String TEXT_742 = "External=\"";
  protected final String TEXT_743 = "\" Constant=\"";
  protected final String TEXT_744 = "\" Array=\"";
  protected final String TEXT_745 = "\">";
  protected final String TEXT_746 = NL + "\t\t\t\t\t\t<Formula>";
  protected final String TEXT_747 = "</Formula>";
  protected final String TEXT_748 = NL + "\t\t\t\t\t\t<Value>";
  protected final String TEXT_749 = "</Value>";
  protected final String TEXT_750 = NL + "\t\t\t\t\t\t<ValveIndex>";
  protected final String TEXT_751 = "</ValveIndex>" + NL + "\t\t\t\t\t\t<Points>";
  protected final String TEXT_752 = NL + "\t\t\t\t\t\t\t<Point><X>";
  protected final String TEXT_753 = "</X><Y>";
  protected final String TEXT_754 = "</Y></Point>";
  protected final String TEXT_755 = NL + "\t\t\t\t\t\t</Points>" + NL + "\t\t\t\t\t</Properties>";
  protected final String TEXT_756 = NL + "\t\t\t\t\t<Properties External=\"";
  protected final String TEXT_757 = "\" Constant=\"";
  protected final String TEXT_758 = "\" Array=\"";
  protected final String TEXT_759 = "\">";
  protected final String TEXT_760 = NL + "\t\t\t\t\t\t<Formula>";
  protected final String TEXT_761 = "</Formula>";
  protected final String TEXT_762 = NL + "\t\t\t\t\t\t<Value>";
  protected final String TEXT_763 = "</Value>";
  protected final String TEXT_764 = NL + "\t\t\t\t\t</Properties>" + NL;
  protected final String TEXT_765 = NL + "\t\t\t\t\t<Properties SaveInSnapshot=\"";
  protected final String TEXT_766 = "\" ModificatorType=\"";
  protected final String TEXT_767 = "\">" + NL + "\t\t\t\t\t\t<Type>";
  protected final String TEXT_768 = "</Type>";
  protected final String TEXT_769 = NL + "\t\t\t\t\t\t<UnitType>";
  protected final String TEXT_770 = "</UnitType>";
  protected final String TEXT_771 = NL + "\t\t\t\t\t\t<UnitOfValue Class=\"";
  protected final String TEXT_772 = "\">";
  protected final String TEXT_773 = "</UnitOfValue>";
  protected final String TEXT_774 = NL + "\t\t\t\t\t\t<SdArray>";
  protected final String TEXT_775 = "</SdArray>";
  protected final String TEXT_776 = NL + "\t\t\t\t\t\t<OnChangeCode>";
  protected final String TEXT_777 = "</OnChangeCode>";
  protected final String TEXT_778 = NL + "\t\t\t\t\t\t<MethodArgument>" + NL + "\t\t\t\t\t\t\t<Name>";
  protected final String TEXT_779 = "</Name>" + NL + "\t\t\t\t\t\t\t<Type>";
  protected final String TEXT_780 = "</Type>" + NL + "\t\t\t\t\t\t</MethodArgument>";
  protected final String TEXT_781 = NL + "\t\t\t\t\t\t<ParameterEditor>";
  protected final String TEXT_782 = NL + "\t\t\t\t\t\t\t<Label>";
  protected final String TEXT_783 = "</Label>";
  protected final String TEXT_784 = NL + "\t\t\t\t\t\t\t<EditorContolType>";
  protected final String TEXT_785 = "</EditorContolType>";
  protected final String TEXT_786 = NL + "\t\t\t\t\t\t\t<PredefParamValue>";
  protected final String TEXT_787 = NL + "\t\t\t\t\t\t\t</PredefParamValue>";
  protected final String TEXT_788 = NL + "\t\t\t\t\t\t\t<MinSliderValue>";
  protected final String TEXT_789 = "</MinSliderValue>" + NL + "\t\t\t\t\t\t\t<MaxSliderValue>";
  protected final String TEXT_790 = "</MaxSliderValue>";
  protected final String TEXT_791 = NL + "\t\t\t\t\t\t\t<CustomFilter>";
  protected final String TEXT_792 = "</CustomFilter>";
  protected final String TEXT_793 = NL + "\t\t\t\t\t\t\t<DelimeterType>";
  protected final String TEXT_794 = "</DelimeterType>";
  protected final String TEXT_795 = NL + "\t\t\t\t\t\t\t<StartSection>";
  protected final String TEXT_796 = "</StartSection>";
  protected final String TEXT_797 = NL + "\t\t\t\t\t\t\t<AngleUnits>";
  protected final String TEXT_798 = "</AngleUnits>";
  protected final String TEXT_799 = NL + "\t\t\t\t\t\t</ParameterEditor>" + NL + "\t\t\t\t\t</Properties>                 ";
  protected final String TEXT_800 = NL + "\t\t\t\t</Variable>";
  protected final String TEXT_801 = NL + "\t\t\t</Variables>";
  protected final String TEXT_802 = NL + "\t\t\t<Dependences>";
  protected final String TEXT_803 = NL + "\t\t\t\t<Link ";
  protected final String TEXT_804 = "SourceId=\"";
  protected final String TEXT_805 = "\" ";
  protected final String TEXT_806 = "TargetId=\"";
  protected final String TEXT_807 = "\" ";
  protected final String TEXT_808 = "Polarity=\"";
  protected final String TEXT_809 = "\">" + NL + "\t\t\t\t\t<Height>";
  protected final String TEXT_810 = "</Height>";
  protected final String TEXT_811 = NL + "\t\t\t\t\t<Polarity>";
  protected final String TEXT_812 = "</Polarity>";
  protected final String TEXT_813 = NL + "\t\t\t\t\t<PolarityPosition>";
  protected final String TEXT_814 = "</PolarityPosition>" + NL + "\t\t\t\t\t<Direction>";
  protected final String TEXT_815 = "<X>";
  protected final String TEXT_816 = "</X><Y>";
  protected final String TEXT_817 = "</Y></Direction>";
  protected final String TEXT_818 = NL + "\t\t\t\t\t<LineWidth>";
  protected final String TEXT_819 = "</LineWidth>" + NL + "\t\t\t\t\t<Delay>";
  protected final String TEXT_820 = "</Delay>" + NL + "\t\t\t\t</Link>";
  protected final String TEXT_821 = NL + "\t\t\t</Dependences>";
  protected final String TEXT_822 = NL + "\t\t\t<CausalLoops>";
  protected final String TEXT_823 = NL + "\t\t\t\t<CausalLoop Clockwise=\"";
  protected final String TEXT_824 = "\">" + NL + "\t\t\t\t\t<Type>";
  protected final String TEXT_825 = "</Type>";
  protected final String TEXT_826 = NL + "\t\t\t\t\t<Text>";
  protected final String TEXT_827 = "</Text>" + NL + "\t\t\t\t</CausalLoop>";
  protected final String TEXT_828 = NL + "\t\t\t</CausalLoops>";
  protected final String TEXT_829 = NL + "\t\t\t<Ports>";

  /*
  * Text constant fields for ports, connectors, statechart elements and
  * action chart elements.
  */


  /**
   * Constants come in open/close pairs, and a value is written between the two. The leading tab
   * count gives nesting depth, so Port sits at four tabs inside Ports at three.
   */
  protected final String TEXT_830 = "" + NL + "\t\t\t\t<Port>";
  protected final String TEXT_831 = "" + NL + "\t\t\t\t\t<IncomingMessageType>";
  protected final String TEXT_832 = "</IncomingMessageType>";
  protected final String TEXT_833 = "" + NL + "\t\t\t\t\t<OutgoingMessageType>";
  protected final String TEXT_834 = "</OutgoingMessageType>";
  protected final String TEXT_835 = "" + NL + "\t\t\t\t\t<CustomPort>";
  protected final String TEXT_836 = "</CustomPort>";
  protected final String TEXT_837 = "" + NL + "\t\t\t\t\t<ConstructorCode>";
  protected final String TEXT_838 = "</ConstructorCode>";
  protected final String TEXT_839 = "" + NL + "\t\t\t\t\t<OnReceiveAction>";
  protected final String TEXT_840 = "</OnReceiveAction>";
  protected final String TEXT_841 = "" + NL + "\t\t\t\t\t<OnSendAction>";
  protected final String TEXT_842 = "</OnSendAction>";
  protected final String TEXT_843 = "" + NL + "\t\t\t\t</Port>";
  protected final String TEXT_844 = "" + NL + "\t\t\t</Ports>";
  protected final String TEXT_845 = "" + NL + "\t\t\t<Connectors>";
  protected final String TEXT_846 = "" + NL + "\t\t\t\t<Connector>";
  protected final String TEXT_847 = "" + NL + "\t\t\t\t\t<SourceEmbeddedObjectReference>";
  /**
   * This closes one element and opens the next in a single string. The reference written after
   * TEXT_847 therefore starts and ends on its own lines, and the two elements can't be reordered
   * without splitting this string.
   */
  protected final String TEXT_848 = "" + NL + "\t\t\t\t\t</SourceEmbeddedObjectReference>" + NL + "\t\t\t\t\t<SourceConnectableItemReference>";
  protected final String TEXT_849 = "" + NL + "\t\t\t\t\t</SourceConnectableItemReference>";
  protected final String TEXT_850 = "" + NL + "\t\t\t\t\t<SourceId>";
  protected final String TEXT_851 = "</SourceId>";
  protected final String TEXT_852 = "" + NL + "\t\t\t\t\t<TargetEmbeddedObjectReference>";
  /**
   * Same combined close/open as TEXT_848, for the target side.
   */
  protected final String TEXT_853 = "" + NL + "\t\t\t\t\t</TargetEmbeddedObjectReference>" + NL + "\t\t\t\t\t<TargetConnectableItemReference>";
  protected final String TEXT_854 = "" + NL + "\t\t\t\t\t</TargetConnectableItemReference>";
  protected final String TEXT_855 = "" + NL + "\t\t\t\t\t<TargetId>";
  protected final String TEXT_856 = "</TargetId>";
  protected final String TEXT_857 = "" + NL + "\t\t\t\t\t<Points>";
  /**
   * With TEXT_859 and TEXT_860, each point stays on one line, e.g.
   * <Point><X>10</X><Y>20</Y></Point>.
   */
  protected final String TEXT_858 = "" + NL + "\t\t\t\t\t\t<Point><X>";
  protected final String TEXT_859 = "</X><Y>";
  protected final String TEXT_860 = "</Y></Point>";
  /**
   * This closes both Points and Connector, so a connector written with these constants always ends
   * with a Points block.
   */
  protected final String TEXT_861 = "" + NL + "\t\t\t\t\t</Points>" + NL + "\t\t\t\t</Connector>";
  protected final String TEXT_862 = "" + NL + "\t\t\t</Connectors>";
  protected final String TEXT_863 = NL + "\t\t\t<StatechartElements>";
  /**
   * The opening tag is built from fragments. Class="State" plus TEXT_865 gives Class="State"
   * ParentState="; TEXT_866 closes that value and TEXT_869 ends the tag.
   */
  protected final String TEXT_864 = NL + "\t\t\t\t<StatechartElement Class=\"";
  protected final String TEXT_865 = "\"" + " ParentState=\"";
  protected final String TEXT_866 = "\"";
  /**
   * ParentStateId is separate from the ParentState fragments, so it can be appended or left out
   * without touching them.
   */
  protected final String TEXT_867 = " ParentStateId=\"";
  protected final String TEXT_868 = "\"";
  protected final String TEXT_869 = ">";
  /**
   * For example, Width="100" Height="50" yields <Properties Width="100" Height="50">.
   */
  protected final String TEXT_870 = "" + NL + "\t\t\t\t\t<Properties Width=\"";
  protected final String TEXT_871 = "\" Height=\"";
  protected final String TEXT_872 = "\">";
  protected final String TEXT_873 = "" + NL + "\t\t\t\t\t\t<EntryAction>";
  protected final String TEXT_874 = "</EntryAction>";
  protected final String TEXT_875 = "" + NL + "\t\t\t\t\t\t<ExitAction>";
  protected final String TEXT_876 = "</ExitAction>";
  protected final String TEXT_877 = "" + NL + "\t\t\t\t\t</Properties>";
  protected final String TEXT_878 = "" + NL + "\t\t\t\t\t<Properties";
  protected final String TEXT_879 = " Target=\"";
  protected final String TEXT_880 = "\"";
  protected final String TEXT_881 = ">";
  protected final String TEXT_882 = "" + NL + "\t\t\t\t\t\t<Action>";
  protected final String TEXT_883 = "</Action>";
  protected final String TEXT_884 = "" + NL + "\t\t\t\t\t\t<Logging>";
  protected final String TEXT_885 = "</Logging>";
  /**
   * Several closing Properties constants end with a tab and others do not. Byte-for-byte
   * comparisons of output depend on which one is used.
   */
  protected final String TEXT_886 = "" + NL + "\t\t\t\t\t</Properties>\t";
  /**
   * The separating space is on this side, and TEXT_888 has none. TEXT_878 and TEXT_879 put it the
   * other way round, so only one side of a pair may carry it.
   */
  protected final String TEXT_887 = "" + NL + "\t\t\t\t\t<Properties ";
  protected final String TEXT_888 = "Target=\"";
  protected final String TEXT_889 = "\"";
  protected final String TEXT_890 = ">";
  /**
   * Action here is at five tabs, level with Properties, while other Action constants use six.
   */
  protected final String TEXT_891 = "" + NL + "\t\t\t\t\t<Action>";
  protected final String TEXT_892 = "</Action>";
  protected final String TEXT_893 = "" + NL + "\t\t\t\t\t</Properties>\t";
  protected final String TEXT_894 = "" + NL + "\t\t\t\t\t<IconOffset>";
  /**
   * Closing IconOffset and opening Properties share one string, so Properties always follows
   * IconOffset directly.
   */
  protected final String TEXT_895 = "</IconOffset>" + NL + "\t\t\t\t\t<Properties ";
  protected final String TEXT_896 = "Source=\"";
  /**
   * Value closers of the form quote-space leave a space before the final ">", e.g. Source="a"
   * Target="b" >, which is still well-formed XML.
   */
  protected final String TEXT_897 = "\" ";
  protected final String TEXT_898 = "Target=\"";
  protected final String TEXT_899 = "\" ";
  protected final String TEXT_900 = "Trigger=\"";
  protected final String TEXT_901 = "\">";
  protected final String TEXT_902 = "" + NL + "\t\t\t\t\t\t<Action>";
  protected final String TEXT_903 = "</Action>";
  protected final String TEXT_904 = "" + NL + "\t\t\t\t\t\t<Condition>";
  protected final String TEXT_905 = "</Condition>";
  protected final String TEXT_906 = "" + NL + "\t\t\t\t\t\t<Guard>";
  protected final String TEXT_907 = "</Guard>";
  protected final String TEXT_908 = "" + NL + "\t\t\t\t\t\t<MessageType>";
  protected final String TEXT_909 = "</MessageType>";
  protected final String TEXT_910 = "" + NL + "\t\t\t\t\t\t<DefaultTransition>";
  protected final String TEXT_911 = "</DefaultTransition>";
  protected final String TEXT_912 = "" + NL + "\t\t\t\t\t\t<FilterType>";
  protected final String TEXT_913 = "</FilterType>";
  protected final String TEXT_914 = "" + NL + "\t\t\t\t\t\t<EqualsExpression>";
  protected final String TEXT_915 = "</EqualsExpression>";
  protected final String TEXT_916 = "" + NL + "\t\t\t\t\t\t<SatisfiesExpression>";
  protected final String TEXT_917 = "</SatisfiesExpression>";
  protected final String TEXT_918 = "" + NL + "\t\t\t\t\t</Properties>\t";
  protected final String TEXT_919 = "" + NL + "\t\t\t\t\t<Properties>\t";
  protected final String TEXT_920 = "" + NL + "\t\t\t\t\t\t<Action>";
  protected final String TEXT_921 = "</Action>";
  protected final String TEXT_922 = "" + NL + "\t\t\t\t\t</Properties>\t";
  /**
   * The tag ends with a tab after ">", unlike the other opening tags.
   */
  protected final String TEXT_923 = "" + NL + "\t\t\t\t\t<Properties Type=\"";
  protected final String TEXT_924 = "\">\t";
  protected final String TEXT_925 = "" + NL + "\t\t\t\t\t\t<Action>";
  protected final String TEXT_926 = "</Action>";
  protected final String TEXT_927 = "" + NL + "\t\t\t\t\t</Properties>\t";
  protected final String TEXT_928 = "" + NL + "\t\t\t\t\t<Properties>\t";
  protected final String TEXT_929 = "" + NL + "\t\t\t\t\t\t<Action>";
  protected final String TEXT_930 = "</Action>";
  protected final String TEXT_931 = "" + NL + "\t\t\t\t\t</Properties>\t";
  protected final String TEXT_932 = "" + NL + "\t\t\t\t</StatechartElement>";
  protected final String TEXT_933 = NL + "\t\t\t</StatechartElements>";
  protected final String TEXT_934 = NL + "\t\t\t<ActionChartElements>";
  protected final String TEXT_935 = NL + "\t\t\t\t<ActionChartElement Class=\"";
  protected final String TEXT_936 = "\">";
  protected final String TEXT_937 = "" + NL + "\t\t\t\t\t<Comment>";
  protected final String TEXT_938 = "</Comment>";
  protected final String TEXT_939 = "" + NL + "\t\t\t\t\t<Properties AccessType=\"";
  protected final String TEXT_940 = "\" StaticFunction=\"";
  protected final String TEXT_941 = "\" Width=\"";
  protected final String TEXT_942 = "\" Height=\"";
  protected final String TEXT_943 = "\" ";
  protected final String TEXT_944 = "Previous=\"";
  protected final String TEXT_945 = "\" ";
  protected final String TEXT_946 = "Next=\"";
  protected final String TEXT_947 = "\" ";
  protected final String TEXT_948 = ">";
  protected final String TEXT_949 = "" + NL + "\t\t\t\t\t<ReturnModificator>";
  /**
   * ReturnType is opened inside the same string that closes ReturnModificator, so the two always
   * appear together and in this order.
   */
  protected final String TEXT_950 = "</ReturnModificator>" + NL + "\t\t\t\t\t<ReturnType>";
  protected final String TEXT_951 = "</ReturnType>";
  /**
   * With TEXT_953 and TEXT_954, one parameter spans four lines: Parameter, Name, Type, closing
   * Parameter.
   */
  protected final String TEXT_952 = "" + NL + "\t\t\t\t\t<Parameter>" + NL + "\t\t\t\t\t\t<Name>";
  protected final String TEXT_953 = "</Name>" + NL + "\t\t\t\t\t\t<Type>";
  protected final String TEXT_954 = "</Type>" + NL + "\t\t\t\t\t</Parameter>";
  protected final String TEXT_955 = "" + NL + "\t\t\t\t\t</Properties>";
  protected final String TEXT_956 = "" + NL + "\t\t\t\t\t<Properties Width=\"";
  protected final String TEXT_957 = "\" Height=\"";
  protected final String TEXT_958 = "\" ";
  protected final String TEXT_959 = "Previous=\"";
  /**
   * Previous and Next use the same quote-space closers as TEXT_943 to TEXT_947, giving e.g.
   * Previous="p" Next="n" >.
   */
  protected final String TEXT_960 = "\" ";
  protected final String TEXT_961 = "Next=\"";
  protected final String TEXT_962 = "\" ";
  protected final String TEXT_963 = ">";
  protected final String TEXT_964 = "" + NL + "\t\t\t\t\t\t<Code>";
  protected final String TEXT_965 = "</Code>";
  protected final String TEXT_966 = "" + NL + "\t\t\t\t\t</Properties>\t";
  protected final String TEXT_967 = "" + NL + "\t\t\t\t\t<Properties Width=\"";
  protected final String TEXT_968 = "\" Height=\"";
  protected final String TEXT_969 = "\" Continue=\"";
  protected final String TEXT_970 = "\" ";
  protected final String TEXT_971 = "Previous=\"";
  protected final String TEXT_972 = "\" ";
  protected final String TEXT_973 = ">";
  protected final String TEXT_974 = "" + NL + "\t\t\t\t\t</Properties>\t";
  protected final String TEXT_975 = "" + NL + "\t\t\t\t\t<Properties Width=\"";
  protected final String TEXT_976 = "\" Height=\"";
  protected final String TEXT_977 = "\" Constant=\"";
  protected final String TEXT_978 = "\" ";
  protected final String TEXT_979 = "Previous=\"";
  protected final String TEXT_980 = "\" ";
  protected final String TEXT_981 = "Next=\"";
  protected final String TEXT_982 = "\" ";
  protected final String TEXT_983 = ">";
  protected final String TEXT_984 = "" + NL + "\t\t\t\t\t\t<Type>";
  protected final String TEXT_985 = "</Type>";
  protected final String TEXT_986 = "" + NL + "\t\t\t\t\t\t<InitialValue>";
  protected final String TEXT_987 = "</InitialValue>";
  protected final String TEXT_988 = "" + NL + "\t\t\t\t\t</Properties>\t";
  protected final String TEXT_989 = "" + NL + "\t\t\t\t\t<Properties Width=\"";
  protected final String TEXT_990 = "\" Height=\"";
  protected final String TEXT_991 = "\" ";
  protected final String TEXT_992 = "Previous=\"";
  protected final String TEXT_993 = "\" ";
  protected final String TEXT_994 = "Next=\"";
  protected final String TEXT_995 = "\" ";
  protected final String TEXT_996 = ">";
  protected final String TEXT_997 = "" + NL + "\t\t\t\t\t\t<Return>";
  protected final String TEXT_998 = "</Return>";
  protected final String TEXT_999 = "" + NL + "\t\t\t\t\t</Properties>\t";
  protected final String TEXT_1000 = "" + NL + "\t\t\t\t\t<Properties Width=\"";
  protected final String TEXT_1001 = "\" Height=\"";
  /**
   * Appearance is written between Height and the optional-looking link attributes. Its closing
   * quote comes from TEXT_1003.
   */
  protected final String TEXT_1002 = "\" Appearance=\"";
  protected final String TEXT_1003 = "\" ";
  protected final String TEXT_1004 = "Previous=\"";
  protected final String TEXT_1005 = "\" ";
  protected final String TEXT_1006 = "Next=\"";
  protected final String TEXT_1007 = "\" ";
  protected final String TEXT_1008 = "TrueAction=\"";
  protected final String TEXT_1009 = "\" ";
  protected final String TEXT_1010 = "FalseAction=\"";
  protected final String TEXT_1011 = "\" ";
  protected final String TEXT_1012 = ">";
  protected final String TEXT_1013 = "" + NL + "\t\t\t\t\t\t<Condition>";
  protected final String TEXT_1014 = "</Condition>";
  protected final String TEXT_1015 = "" + NL + "\t\t\t\t\t</Properties>";
  protected final String TEXT_1016 = "" + NL + "\t\t\t\t\t<Properties Width=\"";
  protected final String TEXT_1017 = "\" Height=\"";
  protected final String TEXT_1018 = "\" ";
  protected final String TEXT_1019 = "Previous=\"";
  protected final String TEXT_1020 = "\" ";
  protected final String TEXT_1021 = "Next=\"";
  protected final String TEXT_1022 = "\" ";
  protected final String TEXT_1023 = "BodyAction=\"";
  protected final String TEXT_1024 = "\" ";
  protected final String TEXT_1025 = ">";
  protected final String TEXT_1026 = "" + NL + "\t\t\t\t\t\t<Condition>";
  protected final String TEXT_1027 = "</Condition>";
  protected final String TEXT_1028 = "" + NL + "\t\t\t\t\t</Properties>";
  protected final String TEXT_1029 = "" + NL + "\t\t\t\t\t<Properties Width=\"";
  protected final String TEXT_1030 = "\" Height=\"";
  protected final String TEXT_1031 = "\" ";
  protected final String TEXT_1032 = "Previous=\"";
  protected final String TEXT_1033 = "\" ";
  protected final String TEXT_1034 = "Next=\"";
  protected final String TEXT_1035 = "\" ";
  protected final String TEXT_1036 = "BodyAction=\"";
  protected final String TEXT_1037 = "\" ";
  protected final String TEXT_1038 = ">";
  protected final String TEXT_1039 = "" + NL + "\t\t\t\t\t\t<Condition>";
  protected final String TEXT_1040 = "</Condition>";
  protected final String TEXT_1041 = "" + NL + "\t\t\t\t\t</Properties>";
  /**
   * CollectionIterator comes before Width here, unlike the other action chart Properties tags,
   * which start with Width.
   */
  protected final String TEXT_1042 = "" + NL + "\t\t\t\t\t<Properties CollectionIterator=\"";
  protected final String TEXT_1043 = "\" Width=\"";
  protected final String TEXT_1044 = "\" Height=\"";
  protected final String TEXT_1045 = "\" ";
  protected final String TEXT_1046 = "Previous=\"";
  protected final String TEXT_1047 = "\" ";
  protected final String TEXT_1048 = "Next=\"";
  protected final String TEXT_1049 = "\" ";
  protected final String TEXT_1050 = "BodyAction=\"";
  protected final String TEXT_1051 = "\" ";
  protected final String TEXT_1052 = ">";
  /**
   * This is a bare line break with no indentation.
   */
  protected final String TEXT_1053 = NL;
  protected final String TEXT_1054 = "" + NL + "\t\t\t\t\t\t<Initializer>";
  protected final String TEXT_1055 = "</Initializer>";
  protected final String TEXT_1056 = "" + NL + "\t\t\t\t\t\t<Condition>";
  protected final String TEXT_1057 = "</Condition>";
  protected final String TEXT_1058 = "" + NL + "\t\t\t\t\t\t<Counting>";

  /*
  * Holds fixed XML text pieces. A value written between an opening piece and its matching closing
  * piece becomes an element's content, so pieces must be emitted in declaration-pair order. The tab
  * count in each piece encodes nesting depth: for example, Events at three tabs, Event at four,
  * Properties at five. Nothing here escapes the values placed between pieces.
  */
  protected final String TEXT_1059 = "</Counting>";
  protected final String TEXT_1060 = NL + "\t\t\t\t\t\t<Item>";
  protected final String TEXT_1061 = "</Item>";
  protected final String TEXT_1062 = NL + "\t\t\t\t\t\t<Collection>";
  protected final String TEXT_1063 = "</Collection>";
  protected final String TEXT_1064 = NL + "\t\t\t\t\t</Properties>";
  protected final String TEXT_1065 = NL + "\t\t\t\t</ActionChartElement>";
  protected final String TEXT_1066 = NL + "\t\t\t</ActionChartElements>";
  protected final String TEXT_1067 = NL + "\t\t\t<Events>";
  protected final String TEXT_1068 = NL + "\t\t\t\t<Event>";
  /**
   * The TriggerType and Mode values land inside double quotes. A value containing a double quote
   * or an ampersand would end the attribute early unless the caller escapes it.
   */
  protected final String TEXT_1069 = NL + "\t\t\t\t\t<Properties TriggerType=\"";
  protected final String TEXT_1070 = "\" Mode=\"";
  /**
   * Closes the Properties start tag. The Condition element that follows is nested inside
   * Properties.
   */
  protected final String TEXT_1071 = "\">";
  protected final String TEXT_1072 = NL + "\t\t\t\t\t\t<Condition>";
  protected final String TEXT_1073 = "</Condition>";
  /**
   * Has the same text as TEXT_1064 but is a separate field, so editing one leaves the other
   * unchanged. The same applies to the other repeated pieces below.
   */
  protected final String TEXT_1074 = NL + "\t\t\t\t\t</Properties>";
  protected final String TEXT_1075 = NL + "\t\t\t\t\t<Action>";
  protected final String TEXT_1076 = "</Action>";
  protected final String TEXT_1077 = NL + "\t\t\t\t\t<Logging>";
  protected final String TEXT_1078 = "</Logging>";
  protected final String TEXT_1079 = NL + "\t\t\t\t</Event>";
  protected final String TEXT_1080 = NL + "\t\t\t</Events>";
  protected final String TEXT_1081 = NL + "\t\t\t<DynamicEvents>";
  protected final String TEXT_1082 = NL + "\t\t\t\t<DynamicEventClass>";
  /**
   * Opens both Parameter and Name. TEXT_1084 closes Name and opens Type, and TEXT_1085 closes Type
   * and Parameter. A parameter is therefore always the name followed by the type, with nothing
   * written in between.
   */
  protected final String TEXT_1083 = NL + "\t\t\t\t\t<Parameter>" + NL + "\t\t\t\t\t\t<Name>";
  protected final String TEXT_1084 = "</Name>" + NL + "\t\t\t\t\t\t<Type>";
  protected final String TEXT_1085 = "</Type>" + NL + "\t\t\t\t\t</Parameter>";
  protected final String TEXT_1086 = NL + "\t\t\t\t\t<Action>";
  protected final String TEXT_1087 = "</Action>";
  protected final String TEXT_1088 = NL + "\t\t\t\t\t<Logging>";
  protected final String TEXT_1089 = "</Logging>";
  protected final String TEXT_1090 = NL + "\t\t\t\t</DynamicEventClass>";
  protected final String TEXT_1091 = NL + "\t\t\t</DynamicEvents>";
  protected final String TEXT_1092 = NL + "\t\t\t<Functions>";
  protected final String TEXT_1093 = NL + "\t\t\t\t<Function AccessType=\"";
  protected final String TEXT_1094 = "\" StaticFunction=\"";
  /**
   * Ends the Function start tag and opens ReturnModificator. AccessType and StaticFunction are the
   * only attributes, and the return modifier value must be written immediately after this piece.
   */
  protected final String TEXT_1095 = "\">" + NL + "\t\t\t\t\t<ReturnModificator>";
  protected final String TEXT_1096 = "</ReturnModificator>" + NL + "\t\t\t\t\t<ReturnType>";
  protected final String TEXT_1097 = "</ReturnType>";
  protected final String TEXT_1098 = NL + "\t\t\t\t\t<Parameter>" + NL + "\t\t\t\t\t\t<Name>";
  protected final String TEXT_1099 = "</Name>" + NL + "\t\t\t\t\t\t<Type>";
  protected final String TEXT_1100 = "</Type>" + NL + "\t\t\t\t\t</Parameter>";
  protected final String TEXT_1101 = NL + "\t\t\t\t\t<Body>";
  protected final String TEXT_1102 = "</Body>";
  protected final String TEXT_1103 = NL + "\t\t\t\t</Function>";
  protected final String TEXT_1104 = NL + "\t\t\t</Functions>";
  protected final String TEXT_1105 = NL + "\t\t\t<TableFunctions>";
  protected final String TEXT_1106 = NL + "\t\t\t\t<TableFunction AccessType=\"";
  protected final String TEXT_1107 = "\" StaticFunction=\"";
  protected final String TEXT_1108 = "\">";
  protected final String TEXT_1109 = NL + "\t\t\t\t\t<InterpolationMethod>";
  /**
   * Closes InterpolationMethod and opens OutOfRangeBehaviour in one piece, so these two values are
   * always adjacent and in this order.
   */
  protected final String TEXT_1110 = "</InterpolationMethod>" + NL + "\t\t\t\t\t<OutOfRangeBehaviour>";
  protected final String TEXT_1111 = "</OutOfRangeBehaviour>";
  protected final String TEXT_1112 = NL + "\t\t\t\t\t<OutOfRangeCustomValue>";
  protected final String TEXT_1113 = "</OutOfRangeCustomValue>";
  protected final String TEXT_1114 = NL + "\t\t\t\t\t<ApproximationOrder>";
  protected final String TEXT_1115 = "</ApproximationOrder>" + NL + "\t\t\t\t\t<LoadFromDatabase>";
  /**
   * Opens ValuesQuery. Its closing tag is placed on a new line by TEXT_1117.
   */
  protected final String TEXT_1116 = "</LoadFromDatabase>" + NL + "\t\t\t\t\t<ValuesQuery>";
  protected final String TEXT_1117 = NL + "\t\t\t\t\t</ValuesQuery>" + NL + "// arguments and values";
  protected final String TEXT_1118 = NL + "\t\t\t\t\t<Argument>";
  protected final String TEXT_1119 = "</Argument>";
  protected final String TEXT_1120 = NL + "\t\t\t\t\t<Value>";
  protected final String TEXT_1121 = "</Value>";
  protected final String TEXT_1122 = NL + "\t\t\t\t</TableFunction>";
  protected final String TEXT_1123 = NL + "\t\t\t</TableFunctions>";
  protected final String TEXT_1124 = NL + "\t\t\t<CustomDistributions>";
  protected final String TEXT_1125 = NL + "\t\t\t\t<CustomDistribution>";
  protected final String TEXT_1126 = NL + "\t\t\t\t\t<InterpolationMethod>";
  /**
   * A custom distribution writes its fields in a fixed chain: InterpolationMethod, Type,
   * DefinitionType, Static, LoadFromDatabase, then the queries. Each piece closes one element and
   * opens the next.
   */
  protected final String TEXT_1127 = "</InterpolationMethod>" + NL + "\t\t\t\t\t<Type>";
  protected final String TEXT_1128 = "</Type>" + NL + "\t\t\t\t\t<DefinitionType>";
  protected final String TEXT_1129 = "</DefinitionType>" + NL + "\t\t\t\t\t<Static>";
  protected final String TEXT_1130 = "</Static>" + NL + "\t\t\t\t\t<LoadFromDatabase>";
  protected final String TEXT_1131 = "</LoadFromDatabase>" + NL + "\t\t\t\t\t<RangesQuery>";
  protected final String TEXT_1132 = NL + "\t\t\t\t\t</RangesQuery>" + NL + "\t\t\t\t\t<FrequencyQuery>";
  protected final String TEXT_1133 = NL + "\t\t\t\t\t</FrequencyQuery>" + NL + "\t\t\t\t\t<SampleQuery>";
  protected final String TEXT_1134 = NL + "\t\t\t\t\t</SampleQuery>" + NL + "\t\t\t\t\t<OptionQuery>";
  protected final String TEXT_1135 = NL + "\t\t\t\t\t</OptionQuery>\t\t\t\t\t";
  protected final String TEXT_1136 = NL + "\t\t\t\t\t<Argument>";
  protected final String TEXT_1137 = "</Argument>";
  protected final String TEXT_1138 = NL + "\t\t\t\t\t<Value>";
  protected final String TEXT_1139 = "</Value>";
  protected final String TEXT_1140 = "\t\t\t\t\t" + NL + "\t\t\t\t\t<OptionListID>";
  protected final String TEXT_1141 = "</OptionListID>" + NL + "\t\t\t\t\t<OptionValues>";
  protected final String TEXT_1142 = NL + "\t\t\t\t\t\t<OptionValue>";
  protected final String TEXT_1143 = "\t\t\t\t\t\t" + NL + "\t\t\t\t\t\t\t<OptionID>";
  protected final String TEXT_1144 = "</OptionID>" + NL + "\t\t\t\t\t\t\t<Value>";
  protected final String TEXT_1145 = "</Value>" + NL + "\t\t\t\t\t\t</OptionValue>";
  protected final String TEXT_1146 = "\t\t\t\t" + NL + "\t\t\t\t\t</OptionValues>";
  protected final String TEXT_1147 = NL + "\t\t\t\t\t<Argument>";
  protected final String TEXT_1148 = "</Argument>";
  protected final String TEXT_1149 = NL + "\t\t\t\t\t<SampleEntry>";
  protected final String TEXT_1150 = "</SampleEntry>";
  protected final String TEXT_1151 = "\t\t\t\t" + NL + "\t\t\t\t</CustomDistribution>";
  protected final String TEXT_1152 = "\t\t" + NL + "\t\t\t</CustomDistributions>";
  protected final String TEXT_1153 = NL + "\t\t\t<Schedules>";
  protected final String TEXT_1154 = NL + "\t\t\t\t<Schedule>";
  protected final String TEXT_1155 = NL + "\t\t\t\t\t<ValueType>";
  protected final String TEXT_1156 = "</ValueType>";
  protected final String TEXT_1157 = NL + "\t\t\t\t\t<UnitType>";
  protected final String TEXT_1158 = "</UnitType>";
  /**
   * The unit class value goes into the Class attribute, and the unit value itself goes between
   * TEXT_1160 and TEXT_1161.
   */
  protected final String TEXT_1159 = NL + "\t\t\t\t\t<UnitOfValue Class=\"";
  protected final String TEXT_1160 = "\">";
  protected final String TEXT_1161 = "</UnitOfValue>";
  protected final String TEXT_1162 = NL + "\t\t\t\t\t<DefaultValue>";
  protected final String TEXT_1163 = "</DefaultValue>" + NL + "\t\t\t\t\t<RepresentationMode>";
  protected final String TEXT_1164 = "</RepresentationMode>" + NL + "\t\t\t\t\t<RepresentationType>";
  protected final String TEXT_1165 = "</RepresentationType>" + NL + "\t\t\t\t\t<FirstDayOfWeek>";
  protected final String TEXT_1166 = "</FirstDayOfWeek>" + NL + "\t\t\t\t\t<TimeUnitsInterval>";
  protected final String TEXT_1167 = "</TimeUnitsInterval>" + NL + "\t\t\t\t\t<RepeatTime>";
  protected final String TEXT_1168 = "</RepeatTime>" + NL + "\t\t\t\t\t<RepeatTimeInterval>";
  protected final String TEXT_1169 = "</RepeatTimeInterval>" + NL + "\t\t\t\t\t<IsSnapTo>";
  protected final String TEXT_1170 = "</IsSnapTo>" + NL + "\t\t\t\t\t<SnapTo>";
  protected final String TEXT_1171 = "</SnapTo>" + NL + "\t\t\t\t\t<SnapToTimeUnits>";
  protected final String TEXT_1172 = "</SnapToTimeUnits>" + NL + "\t\t\t\t\t<AllDayExceptionMode>";
  protected final String TEXT_1173 = "</AllDayExceptionMode>" + NL + "\t\t\t\t\t<LoadFromDatabase>";
  protected final String TEXT_1174 = "</LoadFromDatabase>" + NL + "\t\t\t\t\t<IntervalsQuery>";
  protected final String TEXT_1175 = NL + "\t\t\t\t\t</IntervalsQuery>";
  protected final String TEXT_1176 = NL + "\t\t\t\t\t<Action>";
  protected final String TEXT_1177 = "</Action>";
  protected final String TEXT_1178 = NL + "\t\t\t\t\t<Intervals>";
  /**
   * Opens Interval and Start together. An interval is the start, end and value in that order,
   * closed by TEXT_1182.
   */
  protected final String TEXT_1179 = NL + "\t\t\t\t\t\t<Interval>" + NL + "\t\t\t\t\t\t\t<Start>";
  protected final String TEXT_1180 = "</Start>" + NL + "\t\t\t\t\t\t\t<End>";
  protected final String TEXT_1181 = "</End>" + NL + "\t\t\t\t\t\t\t<Value>";
  protected final String TEXT_1182 = "</Value>" + NL + "\t\t\t\t\t\t</Interval>";
  protected final String TEXT_1183 = NL + "\t\t\t\t\t</Intervals>" + NL + "\t\t\t\t\t<Exceptions>";
  /**
   * An exception writes Annually first, then Start, End and Value.
   */
  protected final String TEXT_1184 = NL + "\t\t\t\t\t\t<Exception>" + NL + "\t\t\t\t\t\t\t<Annually>";
  protected final String TEXT_1185 = "</Annually>" + NL + "\t\t\t\t\t\t\t<Start>";
  protected final String TEXT_1186 = "</Start>" + NL + "\t\t\t\t\t\t\t<End>";
  protected final String TEXT_1187 = "</End>" + NL + "\t\t\t\t\t\t\t<Value>";
  protected final String TEXT_1188 = "</Value>" + NL + "\t\t\t\t\t\t</Exception>";
  protected final String TEXT_1189 = NL + "\t\t\t\t\t</Exceptions>" + NL + "\t\t\t\t</Schedule>";
  protected final String TEXT_1190 = NL + "\t\t\t</Schedules>";
  protected final String TEXT_1191 = NL + "\t\t\t<AnalysisData>";
  protected final String TEXT_1192 = NL + "    \t\t\t<DataSet>";
  protected final String TEXT_1193 = NL + "\t\t\t\t\t<SamplesToKeep>";
  protected final String TEXT_1194 = "</SamplesToKeep>" + NL + "\t\t\t\t</DataSet>";
  protected final String TEXT_1195 = NL + "    \t\t\t<Statistics>";
  protected final String TEXT_1196 = NL + "\t\t\t\t\t<Discrete>";
  protected final String TEXT_1197 = "</Discrete>";
  protected final String TEXT_1198 = NL + "\t\t\t\t\t<ValueCode>";
  protected final String TEXT_1199 = "</ValueCode>";
  protected final String TEXT_1200 = NL + "\t\t\t\t</Statistics>";
  protected final String TEXT_1201 = NL + "    \t\t\t<HistogramData>";
  protected final String TEXT_1202 = NL + "\t\t\t\t\t<Value>";
  /**
   * Closes Value and opens NumberOfIntervals. The histogram value and its interval count are
   * always written back to back.
   */
  protected final String TEXT_1203 = "</Value>" + NL + "\t\t\t\t\t<NumberOfIntervals>";
  protected final String TEXT_1204 = "</NumberOfIntervals>" + NL + "\t\t\t\t\t<MinMaxAutodetect>";
  protected final String TEXT_1205 = "</MinMaxAutodetect>";
  protected final String TEXT_1206 = NL + "\t\t\t\t\t<RangeMinExpression>";
  protected final String TEXT_1207 = "</RangeMinExpression>";
  protected final String TEXT_1208 = NL + "\t\t\t\t\t<RangeMaxExpression>";
  protected final String TEXT_1209 = "</RangeMaxExpression>";
  protected final String TEXT_1210 = NL + "\t\t\t\t\t<InitialIntervalSize>";
  protected final String TEXT_1211 = "</InitialIntervalSize>";
  protected final String TEXT_1212 = NL + "\t\t\t\t\t<CalculateCDF>";
  protected final String TEXT_1213 = "</CalculateCDF>" + NL + "\t\t\t\t\t<CalculatePercentiles>";
  protected final String TEXT_1214 = "</CalculatePercentiles>" + NL + "\t\t\t\t\t<LowPercent>";
  /**
   * Ends with HighPercent open, so the next text written becomes the high percentile value.
   */
  protected final String TEXT_1215 = "</LowPercent>" + NL + "\t\t\t\t\t<HighPercent>";

  /**
   * Every TEXT field below reads NL, and instance initializers run in source order. NL must stay
   * declared above them, or they would be built before NL is set.
   */
  protected final String TEXT_1216 = "</HighPercent>" + NL + "\t\t\t\t\t<Title>";
  protected final String TEXT_1217 = "</Title>" + NL + "\t\t\t\t</HistogramData>";
  protected final String TEXT_1218 = NL + "    \t\t\t<Histogram2DData>";
  protected final String TEXT_1219 = NL + "\t\t\t\t\t<HorizontalIntervals>";
  protected final String TEXT_1220 = "</HorizontalIntervals>" + NL + "\t\t\t\t\t<VerticalIntervals>";
  protected final String TEXT_1221 = "</VerticalIntervals>";
  protected final String TEXT_1222 = NL + "\t\t\t\t\t<VerticalRangeFromExpression>";
  protected final String TEXT_1223 = "</VerticalRangeFromExpression>";
  protected final String TEXT_1224 = NL + "\t\t\t\t\t<VerticalRangeToExpression>";
  protected final String TEXT_1225 = "</VerticalRangeToExpression>";
  protected final String TEXT_1226 = NL + "\t\t\t\t\t<HorizontalRangeFromExpression>";
  protected final String TEXT_1227 = "</HorizontalRangeFromExpression>";
  protected final String TEXT_1228 = NL + "\t\t\t\t\t<HorizontalRangeToExpression>";
  protected final String TEXT_1229 = "</HorizontalRangeToExpression>";
  protected final String TEXT_1230 = NL + "\t\t\t\t\t<Envelope>";
  protected final String TEXT_1231 = "</Envelope>";
  protected final String TEXT_1232 = NL + "\t\t\t\t</Histogram2DData>";
  protected final String TEXT_1233 = NL + "\t\t\t</AnalysisData>";
  protected final String TEXT_1234 = NL + "\t\t\t<Connectivity>";
  protected final String TEXT_1235 = NL + "\t\t\t\t<Database>";
  protected final String TEXT_1236 = NL + "\t\t\t\t</Database>";
  protected final String TEXT_1237 = NL + "\t\t\t\t<Query>";
  /**
   * The tab count encodes nesting depth. Children of Query use five tabs, one more than Query's
   * four, and new fragments should follow the same rule.
   */
  protected final String TEXT_1238 = NL + "\t\t\t\t\t<QueryType>";
  /**
   * Each fragment closes the tag of the value written before it and opens the next one. For
   * example, TEXT_1238 + "X" + TEXT_1239 yields <QueryType>X</QueryType>, then a new line and
   * <SqlStatement>. Keep each opening and closing pair split across adjacent fragments in this
   * way.
   */
  protected final String TEXT_1239 = "</QueryType>" + NL + "\t\t\t\t\t<SqlStatement>";
  protected final String TEXT_1240 = "</SqlStatement>" + NL + "\t\t\t\t\t<IsMapping>";
  protected final String TEXT_1241 = "</IsMapping>" + NL + "\t\t\t\t\t<MappingType>";
  protected final String TEXT_1242 = "</MappingType>";
  protected final String TEXT_1243 = NL + "\t\t\t\t\t<EmbeddedObjectReference>";
  protected final String TEXT_1244 = "\t\t\t\t\t" + NL + "\t\t\t\t\t</EmbeddedObjectReference>";
  protected final String TEXT_1245 = NL + "\t\t\t\t\t<CollectionReference>";
  protected final String TEXT_1246 = "\t\t\t\t\t" + NL + "\t\t\t\t\t</CollectionReference>";
  protected final String TEXT_1247 = NL + "\t\t\t\t\t<MapPair>" + NL + "\t\t\t\t\t\t<First>";
  protected final String TEXT_1248 = "</First>" + NL + "\t\t\t\t\t\t<Second>";
  protected final String TEXT_1249 = "</Second>" + NL + "\t\t\t\t\t</MapPair>";
  protected final String TEXT_1250 = NL + "\t\t\t\t\t<ExecuteOnStartup>";
  protected final String TEXT_1251 = "</ExecuteOnStartup>";
  protected final String TEXT_1252 = NL +
"\t\t\t\t</Query>";
  protected final String TEXT_1253 = NL + "\t\t\t\t<KeyValueTable>";
  protected final String TEXT_1254 = NL + "\t\t\t\t\t<KeyColumnType>";
  protected final String TEXT_1255 = "</KeyColumnType>\t\t\t\t\t" + NL + "\t\t\t\t\t<KeyColumnName>";
  protected final String TEXT_1256 = "</KeyColumnName>\t\t\t\t\t" + NL + "\t\t\t\t\t<ValueColumnType>";
  protected final String TEXT_1257 = "</ValueColumnType>\t\t\t\t\t" + NL + "\t\t\t\t\t<ValueColumnName>";
  protected final String TEXT_1258 = "</ValueColumnName>\t\t\t\t\t" + NL + "\t\t\t\t</KeyValueTable>";
  protected final String TEXT_1259 = NL + "\t\t\t\t<Insert>";
  /**
   * This is the same text as TEXT_1247 to TEXT_1249, but it is a separate set of fields. Editing
   * one set does not change the other.
   */
  protected final String TEXT_1260 = NL + "\t\t\t\t\t<MapPair>" + NL + "\t\t\t\t\t\t<First>";
  protected final String TEXT_1261 = "</First>" + NL + "\t\t\t\t\t\t<Second>";
  protected final String TEXT_1262 = "</Second>" + NL + "\t\t\t\t\t</MapPair>";
  protected final String TEXT_1263 = NL + 
"\t\t\t\t</Insert>";
  protected final String TEXT_1264 = NL + "\t\t\t\t<Update>";
  protected final String TEXT_1265 = NL + 
"\t\t\t\t\t<KeyColumnName>";
  protected final String TEXT_1266 = "</KeyColumnName>";
  protected final String TEXT_1267 = NL + 
"\t\t\t\t\t<MappingTable>" + NL + "\t\t\t\t\t\t<KeyValue>";
  protected final String TEXT_1268 = "</KeyValue>";
  /**
   * MapPair entries inside MappingTable are indented one level deeper than those in Insert or
   * Query.
   */
  protected final String TEXT_1269 = "\t\t\t\t\t" + NL + "\t\t\t\t\t\t<MapPair>" + NL + "\t\t\t\t\t\t\t<First>";
  protected final String TEXT_1270 = "</First>" + NL + "\t\t\t\t\t\t\t<Second>";
  protected final String TEXT_1271 = "</Second>" + NL + "\t\t\t\t\t\t</MapPair>";
  protected final String TEXT_1272 = NL + 
"\t\t\t\t\t</MappingTable>";
  protected final String TEXT_1273 = NL + 
"\t\t\t\t</Update>";
  protected final String TEXT_1274 = NL + "\t\t\t\t<TextFile>";
  protected final String TEXT_1275 = NL + "\t\t\t\t\t<FileType>";
  protected final String TEXT_1276 = "</FileType>" + NL + "\t\t\t\t\t<Url>";
  protected final String TEXT_1277 = "</Url>";
  protected final String TEXT_1278 = NL + "\t\t\t\t\t<ResourceReference>";
  protected final String TEXT_1279 = NL + "\t\t\t\t\t</ResourceReference>";
  protected final String TEXT_1280 = NL + "\t\t\t\t\t<FileMode>";
  protected final String TEXT_1281 = "</FileMode>" + NL + "\t\t\t\t\t<CharsetName>";
  protected final String TEXT_1282 = "</CharsetName>" + NL + "\t\t\t\t\t<Separators>";
  protected final String TEXT_1283 = "</Separators>" + NL + "\t\t\t\t</TextFile>";
  protected final String TEXT_1284 = NL + "\t\t\t\t<ExcelFile>";
  protected final String TEXT_1285 = NL + "\t\t\t\t\t<ResourceReference>";
  protected final String TEXT_1286 = NL + "\t\t\t\t\t</ResourceReference>";
  protected final String TEXT_1287 = NL + "\t\t\t\t\t<SaveInSnapshot>";
  protected final String TEXT_1288 = "</SaveInSnapshot>" + NL + "\t\t\t\t\t<LoadOnStartup>";
  protected final String TEXT_1289 = "</LoadOnStartup>" + NL + "\t\t\t\t\t<SaveOnDispose>";
  protected final String TEXT_1290 = "</SaveOnDispose>" + NL + "\t\t\t\t</ExcelFile>";
  protected final String TEXT_1291 = NL + 
"\t\t\t</Connectivity>";
  protected final String TEXT_1292 = NL + "\t\t\t<AgentLinks>";
  protected final String TEXT_1293 = NL + 
"\t\t\t\t<AgentLink>";
  protected final String TEXT_1294 = NL + "\t\t\t\t\t<OnReceive>";
  protected final String TEXT_1295 = "</OnReceive>";
  protected final String TEXT_1296 = NL + "\t\t\t\t\t<HandleReceiveInConnections>";
  protected final String TEXT_1297 = "</HandleReceiveInConnections>" + NL + "\t\t\t\t\t<AgentLinkType>";
  protected final String TEXT_1298 = "</AgentLinkType>";
  protected final String TEXT_1299 = NL + "\t\t\t\t\t<AgentReferenceId>";
  protected final String TEXT_1300 = "</AgentReferenceId>";
  protected final String TEXT_1301 = NL + "\t\t\t\t\t<AgentLinkBidirectional>";
  protected final String TEXT_1302 = "</AgentLinkBidirectional>";
  protected final String TEXT_1303 = NL + "\t\t\t\t\t<BidirectionalPeerId>";
  protected final String TEXT_1304 = "</BidirectionalPeerId>";
  protected final String TEXT_1305 = NL + "\t\t\t\t\t<MessageType>";
  protected final String TEXT_1306 = "</MessageType>";
  protected final String TEXT_1307 = NL + "\t\t\t\t\t<StatechartReference>";
  protected final String TEXT_1308 = NL + "\t\t\t\t\t</StatechartReference>";
  /**
   * This fragment carries its own value, so nothing is written between it and the next fragment.
   */
  protected final String TEXT_1309 = NL + "\t\t\t\t\t<DrawLine>true</DrawLine>";
  protected final String TEXT_1310 = NL + "\t\t\t\t\t<LineStyle>";
  protected final String TEXT_1311 = "</LineStyle>" + NL + "\t\t\t\t\t<LineWidth>";
  protected final String TEXT_1312 = "</LineWidth>";
  protected final String TEXT_1313 = NL + "\t\t\t\t\t<LineColor>";
  protected final String TEXT_1314 = "</LineColor>";
  protected final String TEXT_1315 = NL + "\t\t\t\t\t<LineZOrder>";
  protected final String TEXT_1316 = "</LineZOrder>" + NL + "\t\t\t\t\t<LineArrow>";
  protected final String TEXT_1317 = "</LineArrow>" + NL + "\t\t\t\t\t<LineArrowPosition>";
  protected final String TEXT_1318 = "</LineArrowPosition>" + NL + 
"\t\t\t\t</AgentLink>";
  protected final String TEXT_1319 = NL + "\t\t\t</AgentLinks>";
  /**
   * These bare NL fragments only add a line break between sections.
   */
  protected final String TEXT_1320 = NL;
  protected final String TEXT_1321 = NL + "\t\t\t<ContainerLinks>";
  protected final String TEXT_1322 = NL + "\t\t\t\t<ContainerLink>";
  protected final String TEXT_1323 = NL + "\t\t\t\t\t<ActiveObjectClass>";
  protected final String TEXT_1324 = NL + "\t\t\t\t\t</ActiveObjectClass>";
  protected final String TEXT_1325 = NL + "\t\t\t\t</ContainerLink>";
  protected final String TEXT_1326 = NL + "\t\t\t</ContainerLinks>";
  protected final String TEXT_1327 = NL + "\t\t\t<EmbeddedObjects>";
  protected final String TEXT_1328 = NL + "\t\t\t\t<EmbeddedObject>";
  protected final String TEXT_1329 = NL + "\t\t\t\t</EmbeddedObject>";
  protected final String TEXT_1330 = NL + 
"\t\t\t</EmbeddedObjects>";
  protected final String TEXT_1331 = NL;
  protected final String TEXT_1332 = NL + 
"\t\t</ActiveObjectClass>" + NL + "\t\t</ActiveObjectClassEntry>";
  protected final String TEXT_1333 = NL + 
"\t</ActiveObjectClassEntries>";
  protected final String TEXT_1334 = NL + "\t<JavaClasses>";
  protected final String TEXT_1335 = NL + "\t\t<!--   =========   Java Class   ========  -->" + NL + "\t\t<JavaClass>";
  protected final String TEXT_1336 = NL + "\t\t\t<Text>";
  protected final String TEXT_1337 = "</Text>";
  protected final String TEXT_1338 = NL + 
"\t\t</JavaClass>";
  protected final String TEXT_1339 = NL + 
"\t</JavaClasses>";
  protected final String TEXT_1340 = NL;
  /**
   * The start tag is left open here so that attributes can be written before TEXT_1344 closes it
   * with ">".
   */
  protected final String TEXT_1341 = NL + "\t\t\t<LibraryPolicy ";
  /**
   * The value written between this fragment and TEXT_1343 ends up inside double quotes, forming
   * Edition="value".
   */
  protected final String TEXT_1342 = "Edition=\"";
  protected final String TEXT_1343 = "\"";
  protected final String TEXT_1344 = ">";
  protected final String TEXT_1345 = NL
            + "\t\t\t\t<Restriction>"
            + NL
            + "\t\t\t\t\t<Regex>";
  /**
   * Regex and MaxCount are filled in by the values written after TEXT_1345 and after this
   * fragment, in that order.
   */
  protected final String TEXT_1346 = "</Regex>"
            + NL
            + "\t\t\t\t\t<MaxCount>";
  protected final String TEXT_1347 = "</MaxCount>"
            + NL
            + "\t\t\t\t</Restriction>\t\t\t";
  protected final String TEXT_1348 = NL 
+ "\t\t\t</LibraryPolicy>";
  protected final String TEXT_1349 = "    ";
  protected final String TEXT_1350 = NL + "\t\t\t<Palette>";
  protected final String TEXT_1351 = NL + "\t\t\t\t<Category>"
            + NL 
            + "\t\t\t\t\t<Id>";
  protected final String TEXT_1352 = "</Id>";
  protected final String TEXT_1353 = NL + "\t\t\t\t\t<Element>";
  protected final String TEXT_1354 = "</Element>";
  protected final String TEXT_1355 = " "
            + NL
            + "\t\t\t\t\t<ActiveObjectClass>";
  protected final String TEXT_1356 = "</ActiveObjectClass>";
  protected final String TEXT_1357 = NL + "\t\t\t\t\t<LibraryElement>";
  protected final String TEXT_1358 = "</LibraryElement>";
  protected final String TEXT_1359 = NL 
+ "\t\t\t\t</Category>";
  protected final String TEXT_1360 = NL + "\t";
  protected final String TEXT_1361 = NL + "\t\t\t\t<ExtraElements>";
  protected final String TEXT_1362 = NL + "\t\t\t\t\t<AfterBlock>"
            + NL 
            + "\t\t\t\t\t\t<Name>";
  protected final String TEXT_1363 = "</Name>";
  protected final String TEXT_1364 = NL + "\t\t\t\t\t\t<Element>";
  protected final String TEXT_1365 = "</Element>";
  protected final String TEXT_1366 = NL + "\t\t\t\t\t</AfterBlock>";
  protected final String TEXT_1367 = NL + "\t\t\t\t</ExtraElements>";
  protected final String TEXT_1368 = "\t\t\t" + NL + "\t\t\t</Palette>";
  /**
   * This closes the root element and is preceded by one blank line.
   */
  protected final String TEXT_1369 = NL + NL + "</LibraryDescriptor>";
  protected final String TEXT_1370 = NL;

  public LibraryDescriptorGenerator()
  {
    // The constructor body runs after all field initializers, so NL and every TEXT field are
    // already built at this point.
    ALP = false;
  }

  /**
   * Creates a generator whose NL uses the given line separator (or the system one when null).
   */
  public static synchronized LibraryDescriptorGenerator create(String newlineOverride)
  {
    // The override has to be in the static field before construction, because the instance
    // initializers read it during new. The method is synchronized on the class so that two
    // concurrent create calls cannot see each other's override.
    LibraryDescriptorGenerator.nl = newlineOverride;
    LibraryDescriptorGenerator result = new LibraryDescriptorGenerator();
    // This resets the override so that later plain constructions do not inherit this caller's
    // separator.
    LibraryDescriptorGenerator.nl = null;
    return result;
  }

  @Override
  boolean accepts(String s)
  {
    // This returns false for every input, including null.
    return false;
  }


        // Each generate call makes its own writer on its buffer, so each call gets its own mark
        // and kept state; the model file and presentation writers use it the same way. Java picks among the write overloads by the static type of the
        // argument, which is why callers cast before calling. A cast to a base type chooses the
        // base writer; without that cast inside a subtype writer, the method would call itself
        // forever.
        class ElementWriter {
            final StringBuffer stringBuffer;

            ElementWriter(StringBuffer stringBuffer) {
                this.stringBuffer = stringBuffer;
            }

            /**
             * Buffer offset where the current optional section began. rollback deletes everything
             * from this offset when no item called keep, so setMark has to run right before a
             * section's opening text. With the initial value 0, a rollback without a prior setMark
             * would erase the whole descriptor written so far.
             */
            int mark = 0;
            boolean kept = false;

            /**
             * Common header of every model element. Id is always written. Name and Description are
             * written only when non-null and non-empty, wrapped as CDATA. ExcludeFromBuild appears
             * only when set, so its value in the output is always true.
             */
            void write(AbstractModelElement obj, int tabcount) {
                stringBuffer.append("");
                stringBuffer.append(TEXT_2);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<Id>");
                stringBuffer.append(obj.getId());
                stringBuffer.append("</Id>");

                if (obj.getName() != null && obj.getName().length() > 0) {
                    stringBuffer.append(TEXT_5);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<Name>");
                    stringBuffer.append(Utils.toCDATA(obj.getName()));
                    stringBuffer.append("</Name>");
                }

                if (obj.getDescription() != null && obj.getDescription().length() > 0) {
                    stringBuffer.append(TEXT_8);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<Description>");
                    stringBuffer.append(Utils.toCDATA(obj.getDescription()));
                    stringBuffer.append("</Description>");
                }

                if (obj.isExcludeFromBuild()) {
                    stringBuffer.append(TEXT_11);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<ExcludeFromBuild>");
                    stringBuffer.append(obj.isExcludeFromBuild());
                    stringBuffer.append("</ExcludeFromBuild>");
                }

                // Only elements implementing ICustomModifierCode carry this, and only when
                // hasValue holds for the code.
                if (obj instanceof ICustomModifierCode) {
                    String customModifierCode = ((ICustomModifierCode) obj).getCustomModifierCode();
                    if (hasValue(customModifierCode)) {
                        stringBuffer.append(TEXT_14);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                        stringBuffer.append("<CustomModifierCode>");
                        stringBuffer.append(Utils.toCDATA(customModifierCode));
                        stringBuffer.append("</CustomModifierCode>                 \t");
                    }
                }
            }

            /**
             * Adds nothing of its own; the cast to AbstractRoadMarkup is what keeps this from
             * calling itself.
             */
            void write(AbstractSideRoadMarkup obj, int tabcount) {
                write((AbstractRoadMarkup) obj, tabcount);
            }

            void write(AbstractRoadMarkup obj, int tabcount) {
                // The cast picks the animation layer writer, which writes the model and graphical
                // headers first, so Offset and OnForwardSide come after Lock and DrawMode.
                write((AbstractAnimationLayerElement) obj, tabcount);
                stringBuffer.append(TEXT_17);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<Offset>");
                stringBuffer.append(obj.getOffset());
                stringBuffer.append("</Offset>");
                stringBuffer.append(TEXT_20);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<OnForwardSide>");
                stringBuffer.append(obj.isOnForwardSide());
                stringBuffer.append("</OnForwardSide>");
            }

            /**
             * Writes only the queue path fields, none of the inherited element headers. Reversed
             * and LimitedCapacity are always written; Capacity only when hasValue holds, whatever
             * LimitedCapacity says.
             */
            void write(AbstractQueuePath obj, int tabcount) {
                stringBuffer.append(TEXT_23);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<Reversed>");
                stringBuffer.append(obj.isReversed());
                stringBuffer.append("</Reversed>");
                stringBuffer.append(TEXT_26);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<LimitedCapacity>");
                stringBuffer.append(obj.isLimitedCapacity());
                stringBuffer.append("</LimitedCapacity>");

                if (hasValue(obj.getCapacity())) {
                    stringBuffer.append(TEXT_29);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<Capacity>");
                    stringBuffer.append(Utils.toCDATA(obj.getCapacity()));
                    stringBuffer.append("</Capacity>");
                }
            }

            /**
             * Model element header plus the container's additional class code and client area
             * corner. The corner's x and y are appended as they are, without format.
             */
            void write(AbstractContainerElement container, int tabcount) {

                write((AbstractModelElement) container, tabcount);

                if (hasValue(container.getAdditionalCode())) {
                    stringBuffer.append(TEXT_32);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<AdditionalClassCode>");
                    stringBuffer.append(Utils.toCDATA(container.getAdditionalCode()));
                    stringBuffer.append("</AdditionalClassCode>");
                }

                // A null corner leaves out the ClientAreaTopLeft element.
                if (container.getClientAreaTopLeft() != null) {
                    stringBuffer.append(TEXT_35);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<ClientAreaTopLeft><X>");
                    stringBuffer.append(container.getClientAreaTopLeft().x);
                    stringBuffer.append("</X><Y>");
                    stringBuffer.append(container.getClientAreaTopLeft().y);
                    stringBuffer.append("</Y></ClientAreaTopLeft>");
                }
            }

            /**
             * Header first, then Unit for IUnitable elements with units switched on, then the
             * position. For a unit-bearing element the Unit tag therefore comes before X and Y.
             * Coordinates go through format, so 40.0 is written as 40 and 40.5 as 40.5.
             */
            void write(AbstractGraphicalElement entity, int tabcount) {
                write((AbstractModelElement) entity, tabcount);
                if (entity instanceof IUnitable) {
                    write((IUnitable) entity, tabcount);
                }
                stringBuffer.append(TEXT_39);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<X>");
                stringBuffer.append(format(entity.getX()));
                stringBuffer.append("</X><Y>");
                stringBuffer.append(format(entity.getY()));
                stringBuffer.append("</Y>");
                // The label offset is optional; a null label writes no Label element.
                if (entity.getLabel() != null) {
                    stringBuffer.append(TEXT_43);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<Label><X>");
                    stringBuffer.append(format(entity.getLabel().getX()));
                    stringBuffer.append("</X><Y>");
                    stringBuffer.append(format(entity.getLabel().getY()));
                    stringBuffer.append("</Y></Label>");
                }
                // PublicFlag, PresentationFlag and ShowLabel are always written, whether true or
                // false. PresentationFlag takes its value from isShowAtRuntime.
                stringBuffer.append(TEXT_47);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<PublicFlag>");
                stringBuffer.append(entity.isPublicFlag());
                stringBuffer.append("</PublicFlag>");
                stringBuffer.append(TEXT_50);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<PresentationFlag>");
                stringBuffer.append(entity.isShowAtRuntime());
                stringBuffer.append("</PresentationFlag>");
                stringBuffer.append(TEXT_53);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<ShowLabel>");
                stringBuffer.append(entity.isShowLabel());
                stringBuffer.append("</ShowLabel>");
            }

            /**
             * Graphical header first, then Lock only when locked, so its value is always true,
             * then DrawMode always.
             */
            void write(AbstractAnimationLayerElement entity, int tabcount) {
                write((AbstractGraphicalElement) entity, tabcount);
                if (entity.isLock()) {
                    stringBuffer.append(TEXT_56);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<Lock>");
                    stringBuffer.append(entity.isLock());
                    stringBuffer.append("</Lock>");
                }
                stringBuffer.append(TEXT_59);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<DrawMode>");
                stringBuffer.append(entity.getDrawMode());
                stringBuffer.append("</DrawMode>");
            }

            /**
             * Wraps a numeric value together with its unit. The opening tag records the runtime
             * simple name of the value object, and Value and Unit sit one level deeper. A null
             * unit writes no Unit element.
             */
            void write(String tag, IUnitValue object, int tabcount) {

                stringBuffer.append(TEXT_62);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<");
                stringBuffer.append(tag);
                stringBuffer.append(" Class=\"");
                stringBuffer.append(object.getClass().getSimpleName());
                stringBuffer.append("\">");
                // The cast to Object routes the value to write(Object, int), so only a Double
                // value is accepted here.
                write(object.getValue(), tabcount + 1);
                write(object.getUnit(), tabcount + 1);
                stringBuffer.append(TEXT_66);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</");
                stringBuffer.append(tag);
                stringBuffer.append(">");
            }

            /**
             * Writes a plain Value element and accepts only Double. Any other class throws
             * IllegalArgumentException after the opening tag has already been appended, and the
             * exception then leaves generate.
             */
            void write(Object object, int tabcount) {
                stringBuffer.append(TEXT_69);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<Value Class=\"");
                stringBuffer.append(object.getClass().getSimpleName());
                stringBuffer.append("\">");
                if (object instanceof Double) {
                    stringBuffer.append(format((Double) object));
                    stringBuffer.append("</Value>");
                } else {
                    throw new IllegalArgumentException(
                            "not implemented for value = " + (
                                    object == null
                                            ? "<null value>"
                                            : object.getClass().getSimpleName()
                            )
                    );
                }
            }

            /**
             * Central writer for code values; a null value writes nothing. Database and entity
             * code values go to their own writers, which always write their element, so skipEmpty
             * only affects the plain case at the end. The instanceof tests run in the order shown,
             * so a value matching two of these types takes the earlier branch.
             */
            void write(String tag, ICodeValue codeValue, int tabcount, boolean skipEmpty) {
                if (codeValue == null) {
                    return;
                }
                if (codeValue instanceof DatabaseQueryCodeValue) {
                    write(tag, (DatabaseQueryCodeValue) codeValue, tabcount);
                } else if (codeValue instanceof DatabaseQueryCodeUnitValue) {
                    write(tag, (DatabaseQueryCodeUnitValue) codeValue, tabcount);
                } else if (codeValue instanceof DatabaseContextTableCodeValue) {
                    write(tag, (DatabaseContextTableCodeValue) codeValue, tabcount);
                } else if (codeValue instanceof DatabaseContextTableColumnCodeValue) {
                    write(tag, (DatabaseContextTableColumnCodeValue) codeValue, tabcount);
                } else if (codeValue instanceof DatabaseContextTableColumnCodeUnitValue) {
                    write(tag, (DatabaseContextTableColumnCodeUnitValue) codeValue, tabcount);
                } else if (codeValue instanceof EntityCodeValue) {
                    write(tag, (EntityCodeValue) codeValue, tabcount);
                } else {
                    // The element is left out only when all three hold: the value is an
                    // ICodeNotUnitValue, skipEmpty is true and the value is empty. Unit-bearing
                    // code values, and any value passed with skipEmpty false, are written even
                    // when empty.
                    if (!(codeValue instanceof ICodeNotUnitValue) || !skipEmpty || !codeValue.isEmpty()) {
                        stringBuffer.append(TEXT_73);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                        stringBuffer.append("<");
                        stringBuffer.append(tag);
                        stringBuffer.append(" Class=\"");
                        stringBuffer.append(codeValue.getClass().getSimpleName());
                        stringBuffer.append("\">");
                        stringBuffer.append(TEXT_77);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                        stringBuffer.append("<Code>");
                        stringBuffer.append(Utils.toCDATA(codeValue.getCode()));
                        stringBuffer.append("</Code>");
                        // Unit goes after Code and only for an ICodeUnitValue; a null unit adds
                        // nothing.
                        if (codeValue instanceof ICodeUnitValue) {
                            write(((ICodeUnitValue) codeValue).getUnit(), tabcount + 1);
                        }
                        stringBuffer.append(TEXT_80);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                        stringBuffer.append("</");
                        stringBuffer.append(tag);
                        stringBuffer.append(">");
                    }
                }
            }

            /**
             * A null unit writes nothing. The Class attribute holds the runtime simple name of the
             * enum class, and the text holds the constant through toCDATA.
             */
            void write(IUnitEnum unitEnum, int tabcount) {
                if (unitEnum == null) {
                    return;
                }
                stringBuffer.append(TEXT_83);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<Unit Class=\"");
                stringBuffer.append(unitEnum.getClass().getSimpleName());
                stringBuffer.append("\">");
                stringBuffer.append(Utils.toCDATA(unitEnum));
                stringBuffer.append("</Unit>");
            }

            /**
             * Shared body of every database query writer; a null query writes nothing.
             * TableReference is always present, and empty when the reference is none of the three
             * known kinds. One Condition element follows per condition, in list order.
             */
            void write(DatabaseTableQuery query, int tabcount) {
                if (query == null) {
                    return;
                }

                stringBuffer.append(TEXT_87);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<TableReference>");
                write((IReference) query.getTableReference(), tabcount + 1);
                stringBuffer.append(TEXT_89);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</TableReference>");

                if (!query.getConditions().isEmpty()) {
                    for (DatabaseQueryCondition condition : (Collection<DatabaseQueryCondition>) (Collection) query.getConditions()) {
                        write("Condition", condition, tabcount);
                    }
                }
            }

            /**
             * Table part first, then the argument and value column references, one indent level
             * deeper than TableReference. The cast to DatabaseTableQuery is what stops this method
             * calling itself; the same holds for the query writers below.
             */
            void write(DatabaseTableFunctionQuery query, int tabcount) {
                if (query == null) {
                    return;
                }

                write((DatabaseTableQuery) query, tabcount);

                stringBuffer.append(TEXT_91);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<ArgumentColumnReference>");
                write((IReference) query.getArgumentColumn(), tabcount + 2);
                stringBuffer.append(TEXT_93);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</ArgumentColumnReference>");
                stringBuffer.append(TEXT_95);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<ValueColumnReference>");
                write((IReference) query.getValueColumn(), tabcount + 2);
                stringBuffer.append(TEXT_97);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</ValueColumnReference>");
            }

            /**
             * Ranges query: table part, then the start, end and observation-count column
             * references, in that order.
             */
            void write(DatabaseCustomDistributionRangesQuery query, int tabcount) {
                if (query == null) {
                    return;
                }

                write((DatabaseTableQuery) query, tabcount);

                stringBuffer.append(TEXT_99);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<StartColumnReference>");
                write((IReference) query.getStartColumn(), tabcount + 2);
                stringBuffer.append(TEXT_101);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</StartColumnReference>");
                stringBuffer.append(TEXT_103);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<EndColumnReference>");
                write((IReference) query.getEndColumn(), tabcount + 2);

                stringBuffer.append(TEXT_105);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</EndColumnReference>");
                stringBuffer.append(TEXT_107);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<NumberOfObservationColumnReference>");
                write((IReference) query.getNumberOfObservationColumn(), tabcount + 2);
                stringBuffer.append(TEXT_109);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</NumberOfObservationColumnReference>");
            }

            /**
             * Frequency query: table part, then the value and weight column references.
             */
            void write(DatabaseCustomDistributionFrequencyQuery query, int tabcount) {
                if (query == null) {
                    return;
                }

                write((DatabaseTableQuery) query, tabcount);

                stringBuffer.append(TEXT_111);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<ValueColumnReference>");
                write((IReference) query.getValueColumn(), tabcount + 2);
                stringBuffer.append(TEXT_113);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</ValueColumnReference>");

                stringBuffer.append(TEXT_115);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<WeightColumnReference>");
                write((IReference) query.getWeightColumn(), tabcount + 2);
                stringBuffer.append(TEXT_117);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</WeightColumnReference>");
            }

            /**
             * Sample query: table part, then the value column reference only.
             */
            void write(DatabaseCustomDistributionSampleQuery query, int tabcount) {
                if (query == null) {
                    return;
                }

                write((DatabaseTableQuery) query, tabcount);

                stringBuffer.append(TEXT_119);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<ValueColumnReference>");
                write((IReference) query.getValueColumn(), tabcount + 2);
                stringBuffer.append(TEXT_121);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</ValueColumnReference>");
            }

            /**
             * Options query: table part, then the option and observation-count column references.
             */
            void write(DatabaseCustomDistributionOptionsQuery query, int tabcount) {
                if (query == null) {
                    return;
                }

                write((DatabaseTableQuery) query, tabcount);

                stringBuffer.append(TEXT_123);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<OptionColumnReference>");
                write((IReference) query.getOptionColumn(), tabcount + 2);
                stringBuffer.append(TEXT_125);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</OptionColumnReference>");

                stringBuffer.append(TEXT_127);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<NumberOfObservationColumnReference>");
                write((IReference) query.getNumberOfObservationColumn(), tabcount + 2);
                stringBuffer.append(TEXT_129);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</NumberOfObservationColumnReference>");
            }

            /**
             * Schedule interval query: table part, then the start, end and value column
             * references.
             */
            void write(DatabaseScheduleIntervalQuery query, int tabcount) {
                if (query == null) {
                    return;
                }

                write((DatabaseTableQuery) query, tabcount);
                stringBuffer.append(TEXT_131);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<StartColumnReference>");
                write((IReference) query.getStartColumn(), tabcount + 2);
                stringBuffer.append(TEXT_133);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</StartColumnReference>");
                stringBuffer.append(TEXT_135);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<EndColumnReference>");
                write((IReference) query.getEndColumn(), tabcount + 2);

                stringBuffer.append(TEXT_137);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</EndColumnReference>");
                stringBuffer.append(TEXT_139);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<ValueColumnReference>");
                write((IReference) query.getValueColumn(), tabcount + 2);
                stringBuffer.append(TEXT_141);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</ValueColumnReference>");
            }

            /**
             * Type comes first, then the code value one level deeper, then the column reference; a
             * null value writes nothing.
             */
            void write(String tag, DatabaseQueryCodeValue codeValue, int tabcount) {
                if (codeValue == null) {
                    return;
                }

                stringBuffer.append(TEXT_143);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<");
                stringBuffer.append(tag);
                stringBuffer.append(" Class=\"");
                stringBuffer.append(codeValue.getClass().getSimpleName());
                stringBuffer.append("\">");
                stringBuffer.append(TEXT_147);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<Type>");
                stringBuffer.append(codeValue.getType());
                stringBuffer.append("</Type>");

                write(codeValue, tabcount + 1);

                stringBuffer.append(TEXT_150);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<ColumnReference>");
                write((IReference) codeValue.getColumnReference(), tabcount + 2);
                stringBuffer.append(TEXT_152);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</ColumnReference>");
                stringBuffer.append(TEXT_154);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</");
                stringBuffer.append(tag);
                stringBuffer.append(">");
            }

            /**
             * Unit variant. The inner value must be a DatabaseQueryCodeValue, or the cast throws
             * ClassCastException. It is written as a nested Value element, followed by the unit.
             */
            void write(String tag, DatabaseQueryCodeUnitValue<IUnitEnum> codeValue, int tabcount) {
                if (codeValue == null) {
                    return;
                }
                stringBuffer.append(TEXT_157);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<");
                stringBuffer.append(tag);
                stringBuffer.append(" Class=\"");
                stringBuffer.append(codeValue.getClass().getSimpleName());
                stringBuffer.append("\">");
                write("Value", codeValue.getValue(), tabcount + 1);
                write(codeValue.getUnit(), tabcount + 1);
                stringBuffer.append(";");
                stringBuffer.append(TEXT_162);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</");
                stringBuffer.append(tag);
                stringBuffer.append(">");
            }

            /**
             * One query condition: column reference, then Value, left out when it is an empty
             * plain code value, then Operator. A null condition writes nothing.
             */
            void write(String tag, DatabaseQueryCondition condition, int tabcount) {
                if (condition == null) {
                    return;
                }
                stringBuffer.append(TEXT_165);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<");
                stringBuffer.append(tag);
                stringBuffer.append(">");
                stringBuffer.append(TEXT_168);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<ColumnReference>");
                write((IReference) condition.getColumnReference(), tabcount + 2);
                stringBuffer.append(TEXT_170);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</ColumnReference>");
                write("Value", condition.getValue(), tabcount + 1, true);
                stringBuffer.append(TEXT_172);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<Operator>");
                stringBuffer.append(condition.getOperator());
                stringBuffer.append("</Operator>");
                stringBuffer.append(TEXT_175);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</");
                stringBuffer.append(tag);
                stringBuffer.append(">");
            }

            /**
             * Context table value: only the class name and the value itself, with no column
             * reference.
             */
            void write(String tag, DatabaseContextTableCodeValue codeValue, int tabcount) {
                if (codeValue == null) {
                    return;
                }
                stringBuffer.append(TEXT_178);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<");
                stringBuffer.append(tag);
                stringBuffer.append(" Class=\"");
                stringBuffer.append(codeValue.getClass().getSimpleName());
                stringBuffer.append("\">");
                write(codeValue, tabcount + 1);
                stringBuffer.append(TEXT_182);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</");
                stringBuffer.append(tag);
                stringBuffer.append(">");
            }

            /**
             * Context table column value: the class name and the column reference; the column
             * reference wrapper is written even when the reference is null.
             */
            void write(String tag, DatabaseContextTableColumnCodeValue codeValue, int tabcount) {
                if (codeValue == null) {
                    return;
                }
                stringBuffer.append(TEXT_185);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<");
                stringBuffer.append(tag);
                stringBuffer.append(" Class=\"");
                stringBuffer.append(codeValue.getClass().getSimpleName());
                stringBuffer.append("\">");
                stringBuffer.append(TEXT_189);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<ColumnReference>");
                write((IReference) codeValue.getColumnReference(), tabcount + 2);
                stringBuffer.append(TEXT_191);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</ColumnReference>");
                stringBuffer.append(TEXT_193);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</");
                stringBuffer.append(tag);
                stringBuffer.append(">");
            }

            /**
             * Unit variant. The inner value must be a DatabaseContextTableColumnCodeValue, or the
             * cast throws ClassCastException.
             */
            void write(String tag, DatabaseContextTableColumnCodeUnitValue<IUnitEnum> codeValue, int tabcount) {
                if (codeValue == null) {
                    return;
                }
                stringBuffer.append(TEXT_196);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<");
                stringBuffer.append(tag);
                stringBuffer.append(" Class=\"");
                stringBuffer.append(codeValue.getClass().getSimpleName());
                stringBuffer.append("\">");

                write("Value", codeValue.getValue(), tabcount + 1);
                write(codeValue.getUnit(), tabcount + 1);
                stringBuffer.append(";");
                stringBuffer.append(TEXT_201);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</");
                stringBuffer.append(tag);
                stringBuffer.append(">");
            }

            /**
             * Entity value: IsAgentEntity is always written, then the embedded object through the
             * EmbeddedObject writer, two levels in.
             */
            void write(String tag, EntityCodeValue codeValue, int tabcount) {
                if (codeValue == null) {
                    return;
                }
                stringBuffer.append(TEXT_204);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<");
                stringBuffer.append(tag);
                stringBuffer.append(" Class=\"");
                stringBuffer.append(codeValue.getClass().getSimpleName());
                stringBuffer.append("\">");
                stringBuffer.append(TEXT_208);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<IsAgentEntity>");
                stringBuffer.append(codeValue.isAgentEntity());
                stringBuffer.append("</IsAgentEntity>");
                stringBuffer.append(TEXT_211);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<EntityEmbeddedObject>");
                write(codeValue.getEntityEmbeddedObject(), tabcount + 2);
                stringBuffer.append(TEXT_213);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</EntityEmbeddedObject>");
                stringBuffer.append(TEXT_215);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</");
                stringBuffer.append(tag);
                stringBuffer.append(">");
            }

            /**
             * Returns X, Y and Z as one string for the caller to place, each coordinate through
             * format.
             */
            String format(Vector3D vector) {
                return "<X>" + format(vector.getX()) +
                        "</X><Y>" + format(vector.getY()) +
                        "</Y><Z>" + format(vector.getZ()) +
                        "</Z>";
            }

            /**
             * Uses the precise double coordinates of the point, not its int fields.
             */
            String format(Point point) {
                return "<X>" + format(point.preciseX()) +
                        "</X><Y>" + format(point.preciseY()) +
                        "</Y>";
            }

            /**
             * Writes integral values without a decimal part: 12.0 becomes 12 and 12.5 stays 12.5.
             * The int cast truncates toward zero and saturates, so a value outside the int range
             * fails the equality test and keeps its double text (3.0E10 stays 3.0E10). NaN casts
             * to 0, fails the test and is written as NaN. -0.0 compares equal to 0 and is written
             * as 0.
             */
            String format(double v) {
                int i = (int) v;
                return i == v ? String.valueOf(i) : String.valueOf(v);
            }

            /**
             * Same rule for float: 2.0f becomes 2 and 2.5f stays 2.5. For non-integral values the
             * text comes from the float conversion, so 0.1f is written as 0.1 rather than as its
             * double expansion.
             */
            String format(float v) {
                int i = (int) v;
                return i == v ? String.valueOf(i) : String.valueOf(v);
            }

            /**
             * Unit only when units are switched on for the element. The unit is appended through
             * its text form, not CDATA, and the closing tag is followed by a space.
             */
            void write(IUnitable unitable, int tabcount) {
                if (unitable.isUseUnits()) {
                    stringBuffer.append(TEXT_218);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<Unit>");
                    stringBuffer.append(unitable.getUnit());
                    stringBuffer.append("</Unit> ");
                }
            }

            /**
             * Array part of a system dynamics variable; a non-array variable writes nothing here.
             * For an interface SD agent, which never applies when ALP is set, the Expression test
             * is hasText instead of hasValue.
             */
            void write(DynamicVariable obj, int tabcount) {
                boolean isInterfaceSD = !ALP && Utils.isAOCIntefaceSD((AbstractContainerElement) obj.getParent());

                if (obj.isArray()) {
                    stringBuffer.append(TEXT_221);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<Array>");
                    // One Dimension element per dimension reference, in list order; the references
                    // inside sit two levels deeper than the Array tag.
                    for (DimensionReference dimension : (Collection<DimensionReference>) (Collection) obj.getDimensionReferences()) {
                        stringBuffer.append(TEXT_223);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                        stringBuffer.append("\t<Dimension>");

                        write((IReference) dimension, tabcount + 2);

                        stringBuffer.append(TEXT_225);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                        stringBuffer.append("\t</Dimension>");
                    }

                    List<CustomExpression> customExpressions = (List<CustomExpression>) (List) obj.getCustomExpressions();
                    for (CustomExpression customExpression : customExpressions) {
                        stringBuffer.append(TEXT_227);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                        stringBuffer.append("\t<CustomExpression>");
                        // Each coordinate must be a dimension item reference or a whole dimension
                        // reference. Anything else aborts the whole generation with
                        // IllegalStateException. Both accepted kinds are written the same way
                        // through the reference dispatcher.
                        List<ISliceItemReference<?>> coordinates = customExpression.getCoordinates();
                        for (ISliceItemReference coordinate : coordinates) {
                            stringBuffer.append(TEXT_229);
                            stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                            stringBuffer.append("\t\t<Coordinate>");

                            if (coordinate instanceof DimensionItemReference) {
                                write((IReference) coordinate, tabcount + 3);
                            } else if (coordinate instanceof DimensionReference) {
                                write((IReference) coordinate, tabcount + 3);
                            } else {
                                throw new IllegalStateException("Unknown coordinate of custom expression: " + coordinate);
                            }

                            stringBuffer.append(TEXT_231);
                            stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                            stringBuffer.append("\t\t</Coordinate>");
                        }
                        // The Expression test depends on the agent kind: hasText for an interface
                        // SD agent, hasValue otherwise.
                        if (isInterfaceSD ? hasText(customExpression.getExpression()) : hasValue(customExpression.getExpression())) {
                            stringBuffer.append(TEXT_233);
                            stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                            stringBuffer.append("\t\t<Expression>");
                            stringBuffer.append(Utils.toCDATA(customExpression.getExpression()));
                            stringBuffer.append("</Expression>");
                        }

                        stringBuffer.append(TEXT_236);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                        stringBuffer.append("\t</CustomExpression>");
                    }

                    stringBuffer.append(TEXT_238);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("</Array>");
                }
            }

            /**
             * Dimensions are written only for parameters whose type string is exactly HyperArray,
             * compared case-sensitively; any other parameter writes nothing here.
             */
            void write(Parameter param, int tabcount) {
                if ("HyperArray".equals(param.getType())) {
                    List<DimensionReference> dimensions = (List<DimensionReference>) (List) param.getDimensionReferences();
                    for (DimensionReference dimension : dimensions) {
                        stringBuffer.append(TEXT_240);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                        stringBuffer.append("\t<Dimension>");

                        write((IReference) dimension, tabcount + 2);

                        stringBuffer.append(TEXT_242);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                        stringBuffer.append("\t</Dimension>");
                    }
                }
            }

            /**
             * One Shadow element per shadow, in the collection's iteration order; nothing at all
             * is written when there are none.
             */
            void writeShadows(DynamicVariable obj, int tabcount) {
                Collection<Shadow> shadows = (Collection<Shadow>) (Collection) obj.getShadows();
                for (Shadow shadow : shadows) {
                    stringBuffer.append(TEXT_244);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<Shadow>");
                    write(shadow, tabcount + 1);
                    stringBuffer.append(TEXT_246);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("</Shadow>");
                }
            }

            /**
             * Polyline points in list order, using the precise double coordinates through format.
             * A point at 10.0, 20.5 is written as 10 and 20.5.
             */
            void write(IPolylineModel obj, int tabcount) {
                PointList points = EclipseGeometry.fromPointList(obj.getPointList());

                stringBuffer.append(TEXT_248);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<Points>");
                for (int i = 0; i < points.size(); i++) {
                    Point pt = points.getPoint(i);
                    stringBuffer.append(TEXT_250);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                    stringBuffer.append("<Point><X>");
                    stringBuffer.append(format(pt.preciseX()));
                    stringBuffer.append("</X><Y>");
                    stringBuffer.append(format(pt.preciseY()));
                    stringBuffer.append("</Y></Point>");
                }
                stringBuffer.append(TEXT_254);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</Points>");
            }

            /**
             * 3D points in list order, with X, Y and Z each passed through format, so 1.0, 2.5,
             * 0.0 is written as 1, 2.5, 0.
             */
            void write(PointList3D points, int tabcount) {
                stringBuffer.append(TEXT_256);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<Points>");
                for (int i = 0; i < points.size(); i++) {
                    Vector3D pt = points.get(i);
                    stringBuffer.append(TEXT_258);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                    stringBuffer.append("<Point><X>");
                    stringBuffer.append(format(pt.getX()));
                    stringBuffer.append("</X><Y>");
                    stringBuffer.append(format(pt.getY()));
                    stringBuffer.append("</Y><Z>");
                    stringBuffer.append(format(pt.getZ()));
                    stringBuffer.append("</Z></Point>");
                }
                stringBuffer.append(TEXT_263);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</Points>");
            }

            /**
             * Starts an optional section. It records the current buffer length and clears kept, so
             * keep calls from the previous section do not carry over.
             */
            void setMark() {
                mark = stringBuffer.length();
                kept = false;
            }

            /**
             * Called once for each item actually written. A single kept item keeps the whole
             * section, including its opening and closing text.
             */
            void keep() {
                kept = true;
            }

            /**
             * Cuts a section back to its mark when no item was kept, so an empty list leaves no
             * empty wrapper in the output. It has to be called after the section's closing text;
             * called earlier, the closing text appended afterwards would survive on its own.
             * Example: mark at 1200, an empty section appends 40 characters, and rollback deletes
             * offsets 1200 to 1240. It ends by calling setMark, so the mark then points at the end
             * of the finished section.
             */
            void rollback() {
                if (!kept) {
                    stringBuffer.delete(mark, stringBuffer.length());
                }
                setMark();
            }

            /**
             * Update settings of a data element, written at a fixed depth of five tabs regardless
             * of where the element sits. Logging appears only when logging is off, so its value in
             * the output is always false.
             */
            void write(IDataUpdatingElement element) {
                stringBuffer.append(TEXT_265);
                stringBuffer.append(element.isAutoUpdate());
                stringBuffer.append("</AutoUpdate>");
                write((RecurringEventProperties) element.getUpdateTimeProperties(), 5);
                if (!element.isLogging()) {
                    stringBuffer.append(TEXT_267);
                    stringBuffer.append(element.isLogging());
                    stringBuffer.append("</Logging>");
                }
            }

            /**
             * Output wrapper, with its content one level deeper. UnitType and UnitOfValue are
             * written only when set, and UnitOfValue records the unit's runtime class name as its
             * Class attribute. Value and ComputationTimeCode are left out when they are empty
             * plain code values.
             */
            void write(Output obj, int tabcount) {
                stringBuffer.append(TEXT_269);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<Output>");

                write((AbstractGraphicalElement) obj, tabcount + 1);

                stringBuffer.append(TEXT_271);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<Type>");
                stringBuffer.append((Utils.toCDATA(obj.getType())));
                stringBuffer.append("</Type>");

                if (obj.getUnitType() != null) {
                    stringBuffer.append(TEXT_274);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                    stringBuffer.append("<UnitType>");
                    stringBuffer.append((Utils.toCDATA(obj.getUnitType())));
                    stringBuffer.append("</UnitType>");
                }

                if (obj.getUnitOfValue() != null) {
                    stringBuffer.append(TEXT_277);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                    stringBuffer.append("<UnitOfValue Class=\"");
                    stringBuffer.append(obj.getUnitOfValue().getClass().getSimpleName());
                    stringBuffer.append("\">");
                    stringBuffer.append((Utils.toCDATA(obj.getUnitOfValue())));
                    stringBuffer.append("</UnitOfValue>");
                }

                write("Value", obj.getValue(), tabcount + 1, true);

                stringBuffer.append(TEXT_281);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<ComputationMoment>");
                stringBuffer.append(obj.getComputationMoment());
                stringBuffer.append("</ComputationMoment>");

                write("ComputationTimeCode", obj.getComputationTimeCode(), tabcount + 1, true);

                stringBuffer.append(TEXT_284);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<ComputationDate>");
                stringBuffer.append(obj.getComputationDate().getTime());
                stringBuffer.append("</ComputationDate>");

                stringBuffer.append(TEXT_287);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</Output>");
            }

            /**
             * OccurrenceAtTime and OccurrenceDate are always written, so the occurrence date must
             * not be null. The two codes follow only when hasValue holds for them.
             */
            void write(RecurringEventProperties recurringEventProperties, int tabcount) {
                stringBuffer.append(TEXT_289);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<OccurrenceAtTime>");
                stringBuffer.append(recurringEventProperties.isOccurrenceAtTime());
                stringBuffer.append("</OccurrenceAtTime>");

                stringBuffer.append(TEXT_292);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<OccurrenceDate>");
                stringBuffer.append(recurringEventProperties.getOccurrenceDate().getTime());
                stringBuffer.append("</OccurrenceDate>");

                if (hasValue(recurringEventProperties.getOccurrenceTimeCode())) {
                    write("OccurrenceTime", recurringEventProperties.getOccurrenceTimeCode(), tabcount, true);
                }

                if (hasValue(recurringEventProperties.getRecurrenceCode())) {
                    write("RecurrenceCode", recurringEventProperties.getRecurrenceCode(), tabcount, true);
                }
            }

            /**
             * All routing enums and flags are written unconditionally through their text form;
             * only the custom provider code is optional. The two resource reference wrappers are
             * always present, and they stay empty when the reference is null.
             */
            void write(RouteProviderProperties routeProviderProperties, int tabcount) {

                stringBuffer.append(TEXT_295);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<RouteProviderType>");
                stringBuffer.append(routeProviderProperties.getRouteProviderType());
                stringBuffer.append("</RouteProviderType>");

                stringBuffer.append(TEXT_298);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<RouteNotFound>");
                stringBuffer.append(routeProviderProperties.getRouteNotFound());
                stringBuffer.append("</RouteNotFound>");

                stringBuffer.append(TEXT_301);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<OnlineRouteProvider>");
                stringBuffer.append(routeProviderProperties.getOnlineRouteProvider());
                stringBuffer.append("</OnlineRouteProvider>");

                stringBuffer.append(TEXT_304);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<TransportType>");
                stringBuffer.append(routeProviderProperties.getTransportType());
                stringBuffer.append("</TransportType>");

                stringBuffer.append(TEXT_307);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<RoutingMethod>");
                stringBuffer.append(routeProviderProperties.getRoutingMethod());
                stringBuffer.append("</RoutingMethod>");

                stringBuffer.append(TEXT_310);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<PathfindingAlgorithm>");
                stringBuffer.append(routeProviderProperties.getPathfindingAlgorithm());
                stringBuffer.append("</PathfindingAlgorithm>");

                stringBuffer.append(TEXT_313);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<CustomRouteProvider>");
                stringBuffer.append(routeProviderProperties.isCustomRouteProvider());
                stringBuffer.append("</CustomRouteProvider>");

                if (hasValue(routeProviderProperties.getCustomRouteProviderCode())) {
                    stringBuffer.append(TEXT_316);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<CustomRouteProviderCode>");
                    stringBuffer.append(Utils.toCDATA(routeProviderProperties.getCustomRouteProviderCode()));
                    stringBuffer.append("</CustomRouteProviderCode>");
                }

                stringBuffer.append(TEXT_319);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<RouteSourceResourceReference>");
                write((IReference) routeProviderProperties.getRouteSourceResourceRef(), tabcount + 1);
                stringBuffer.append(TEXT_321);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</RouteSourceResourceReference>");

                stringBuffer.append(TEXT_323);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<RouteGraphResourceReference>");
                write((IReference) routeProviderProperties.getRouteGraphResourceRef(), tabcount + 1);
                stringBuffer.append(TEXT_325);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</RouteGraphResourceReference>");

            }

            /**
             * Statistics item built from TEXT_ pieces, with tagName used for both the opening and
             * the closing tag. No tab indent is added here; any layout comes from the TEXT_
             * pieces. Name, Expression and Condition go through toCDATA; Id and Type are appended
             * as they are.
             */
            void write(StatisticsItem statisticsItem, String tagName) {
                stringBuffer.append(TEXT_327);
                stringBuffer.append(tagName);
                stringBuffer.append(TEXT_328);
                stringBuffer.append(statisticsItem.getId());
                stringBuffer.append(TEXT_329);
                stringBuffer.append(Utils.toCDATA(statisticsItem.getName()));
                stringBuffer.append(TEXT_330);
                stringBuffer.append(statisticsItem.getType());
                stringBuffer.append(TEXT_331);
                stringBuffer.append(Utils.toCDATA(statisticsItem.getExpression()));
                stringBuffer.append(TEXT_332);
                stringBuffer.append(Utils.toCDATA(statisticsItem.getCondition()));
                stringBuffer.append(TEXT_333);
                stringBuffer.append(tagName);
                stringBuffer.append(">");
            }

            /**
             * Dispatches on the runtime kind of the reference. A reference of any other kind, or
             * null, writes nothing, which leaves the wrapper the caller already opened empty.
             */
            void write(IReference reference, int tabcount) {
                if (reference instanceof ItemReference) {
                    write((ItemReference) reference, tabcount);
                } else if (reference instanceof ClassReference) {
                    write((ClassReference) reference, tabcount);
                } else if (reference instanceof PackageReference) {
                    write((PackageReference) reference, tabcount);
                }
            }

            <T extends IItemReferencable> void write(ItemReference<T> reference, int tabcount) {
                // An item reference is written as its class path (package, then class) followed by
                // ItemName. When the class reference is null, the case is logged and, if the
                // target element is known, a copy made with copyWithElement supplies the class.
                // Only the local variable is rebound; the caller's reference is not replaced here.
                // If the class is still unknown, only ItemName is written.
                ClassReference<?> classReference = (ClassReference<?>) reference.getClassReference();
                if (classReference == null) {
                    ErrorHandlingUtils.log(4, "Item reference with null class: " + reference);
                    if (reference.getElement() != null) {
                        ErrorHandlingUtils.log(1, "- Item reference was fixed to : " + reference.getElement());
                        reference = (ItemReference<T>) ReferenceSupport.copyWithElement(reference, reference.getElement());
                        classReference = (ClassReference<?>) reference.getClassReference();
                    }
                }

                if (classReference != null) {
                    write(classReference, tabcount);
                }
                stringBuffer.append(TEXT_335);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<ItemName>");
                stringBuffer.append(Utils.toCDATA(reference.getElementName()));
                stringBuffer.append("</ItemName>");
            }

            <T extends IClassReferencable> void write(ClassReference<T> reference, int tabcount) {
                // Same recovery one level up. A missing package is logged, taken from the element
                // when it is available and otherwise left out, so the output can hold ClassName
                // without PackageName.
                PackageReference pkg = (PackageReference) reference.getPackageReference();
                if (pkg == null) {
                    ErrorHandlingUtils.log(4, "Class reference with null package: " + reference);
                    if (reference.getElement() != null) {
                        ErrorHandlingUtils.log(1, "- Class reference was fixed to : " + reference.getElement());
                        reference = (ClassReference<T>) ReferenceSupport.copyWithElement(reference, reference.getElement());
                        pkg = (PackageReference) reference.getPackageReference();
                    }
                }
                if (pkg != null) {
                    write(pkg, tabcount);
                }
                stringBuffer.append(TEXT_338);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<ClassName>");
                stringBuffer.append(Utils.toCDATA(reference.getElementName()));
                stringBuffer.append("</ClassName>");
            }

            /**
             * PackageName only; it is the outermost part of every reference path and has no lookup
             * of its own.
             */
            void write(PackageReference reference, int tabcount) {
                stringBuffer.append(TEXT_341);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<PackageName>");
                stringBuffer.append(Utils.toCDATA(reference.getElementName()));
                stringBuffer.append("</PackageName>");
            }

            /**
             * Parameter-to-column mapping as Item elements holding Key and Value, in list order. A
             * key whose element is in Parameter.FAKE_PARAMETER_2_NAME is written as that plain
             * name text, with no CDATA and no reference path. Any other key, a null one included,
             * goes through the reference dispatcher, which writes nothing for null.
             */
            void write(List<Pair<IReference<Parameter>, IReference<AbstractDatabaseColumn>>> mapping, int tabcount) {
                mapping.forEach(pair -> {
                    stringBuffer.append(TEXT_344);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<Item>");
                    stringBuffer.append(TEXT_346);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                    stringBuffer.append("<Key>");

                    if (pair.getFirst() != null && Parameter.FAKE_PARAMETER_2_NAME.containsKey(pair.getFirst().getElement())) {
                        stringBuffer.append(TEXT_348);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount + 2));
                        stringBuffer.append(Parameter.FAKE_PARAMETER_2_NAME.get(pair.getFirst().getElement()));
                    } else {
                        write((IReference) pair.getFirst(), tabcount + 2);
                    }

                    stringBuffer.append(TEXT_349);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                    stringBuffer.append("</Key>");

                    stringBuffer.append(TEXT_351);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                    stringBuffer.append("<Value>");
                    write((IReference) pair.getSecond(), tabcount + 2);
                    stringBuffer.append(TEXT_353);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                    stringBuffer.append("</Value>");

                    stringBuffer.append(TEXT_355);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("</Item>");
                });
            }

            /**
             * Graphical header, then DatabaseCode and TableName appended as their text form
             * without CDATA.
             */
            void write(TableStatementElement tableStatementElement, int tabcount) {
                write((AbstractGraphicalElement) tableStatementElement, tabcount);

                stringBuffer.append(TEXT_357);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<DatabaseCode>");
                stringBuffer.append(tableStatementElement.getDatabaseCode());
                stringBuffer.append("</DatabaseCode>");

                stringBuffer.append(TEXT_360);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<TableName>");
                stringBuffer.append(tableStatementElement.getTableName());
                stringBuffer.append("</TableName>");
            }

            /**
             * A null value is still written, as a self-closing empty tag, instead of being left
             * out. For example, write(null, "FillColor", 6) gives <FillColor/>, while 5 gives
             * <FillColor>5</FillColor>.
             */
            void write(Integer value, String tag, int tabcount) {
                if (value != null) {

                    stringBuffer.append(TEXT_363);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<");
                    stringBuffer.append(tag);
                    stringBuffer.append(">");
                    stringBuffer.append(value);
                    stringBuffer.append("</");
                    stringBuffer.append(tag);
                    stringBuffer.append(">");
                } else {

                    stringBuffer.append(TEXT_368);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<");
                    stringBuffer.append(tag);
                    stringBuffer.append("/>");
                }
            }

            /**
             * One child holding the value as it prints (a number, a flag or an enum constant), as
             * <Tag>value</Tag> on its own line.
             */
            void writeTag(String tag, Object value, int tabcount) {
                stringBuffer.append(NL);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<").append(tag).append(">").append(value).append("</").append(tag).append(">");
            }

            /** One child holding the text as CDATA, left out when the text is not set. */
            void writeText(String tag, String text, int tabcount) {
                if (hasValue(text)) {
                    writeTag(tag, Utils.toCDATA(text), tabcount);
                }
            }

            /**
             * Lists every constant of the enum type: first the contained ones with
             * Contained="true", then the rest with Contained="false", each group in declaration
             * order. complementOf keeps the element type, so an empty set still lists every
             * constant as false. Example: for enum A, B, C and the set {B}, the output is B true,
             * then A false, then C false.
             */
            void write(EnumSet<?> enumSet, String tag, int tabcount) {
                stringBuffer.append(TEXT_371);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<");
                stringBuffer.append(tag);
                stringBuffer.append(">");

                for (Enum classValue : enumSet) {
                    stringBuffer.append(TEXT_374);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                    stringBuffer.append("<Element Contained=\"true\">");
                    stringBuffer.append(classValue);
                    stringBuffer.append("</Element>");
                }
                for (Enum classValue : EnumSet.complementOf(enumSet)) {
                    stringBuffer.append(TEXT_377);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                    stringBuffer.append("<Element Contained=\"false\">");
                    stringBuffer.append(classValue);
                    stringBuffer.append("</Element>");
                }

                stringBuffer.append(TEXT_380);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</");
                stringBuffer.append(tag);
                stringBuffer.append(">");
            }

            /**
             * Synthetic embedded objects skip the graphical header, so they have no Id, Name or
             * position in the output. Generic parameter substitutes and the Parameters block are
             * written only when ALP is set, and Parameters is then written even when there are no
             * parameters.
             */
            void write(EmbeddedObject entity, int tabcount) {
                // The cast picks the graphical writer, which also writes the model element header
                // with the Id.
                if (!entity.isSynthetic()) {
                    write((AbstractGraphicalElement) entity, tabcount);
                }
                if (entity.getPresentation() != null) {
                    stringBuffer.append(TEXT_383);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<PresentationId>");
                    stringBuffer.append(entity.getPresentation().getId());
                    stringBuffer.append("</PresentationId>");
                }
                if (entity.getAocReference() != null) {
                    stringBuffer.append(TEXT_386);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<ActiveObjectClass>");

                    write((IReference) entity.getAocReference(), tabcount + 1);

                    stringBuffer.append(TEXT_388);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("</ActiveObjectClass>");
                }

                if (ALP) {
                    List<GenericParameterSubstitute> genericParameterSubstitutes = (List<GenericParameterSubstitute>) (List) entity.getGenericParameterSubstitutes();
                    for (GenericParameterSubstitute genericParameterSubstitute : genericParameterSubstitutes) {
                        stringBuffer.append(TEXT_390);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                        stringBuffer.append("<GenericParameterSubstitute>");
                        stringBuffer.append(TEXT_392);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                        stringBuffer.append("<GenericParameterSubstituteReference>");

                        write((IReference) genericParameterSubstitute.getGenericParameterReference(), tabcount + 2);

                        stringBuffer.append(TEXT_394);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                        stringBuffer.append("</GenericParameterSubstituteReference>");

                        write("GenericParameterSubstituteValue", genericParameterSubstitute.getValue(), tabcount + 1, true);

                        stringBuffer.append(TEXT_396);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                        stringBuffer.append("</GenericParameterSubstitute>");
                    }
                }

                if (ALP) {
                    stringBuffer.append(TEXT_398);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<Parameters>");
                    for (ParamNameValue param : (Collection<ParamNameValue>) (Collection) entity.getParamNameValues()) {
                        stringBuffer.append(TEXT_400);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                        stringBuffer.append("<Parameter>");
                        stringBuffer.append(TEXT_402);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount + 2));
                        stringBuffer.append("<Name>");
                        stringBuffer.append(Utils.toCDATA(param.getName()));
                        stringBuffer.append("</Name>");
                        write("Value", param.getValue(), tabcount + 2, true);
                        // Editor properties are written only when the map is non-null and
                        // non-empty. Keys come in keySet order, and values through their text
                        // form.
                        if (param.getEditorProperties() != null && param.getEditorProperties().size() > 0) {
                            stringBuffer.append(TEXT_405);
                            stringBuffer.append(StringUtilities.getTabIndent(tabcount + 2));
                            stringBuffer.append("<Properties>");
                            for (String key : param.getEditorProperties().keySet()) {
                                stringBuffer.append(TEXT_407);
                                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 3));
                                stringBuffer.append("<Property>");
                                stringBuffer.append(TEXT_409);
                                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 4));
                                stringBuffer.append("<Key>");
                                stringBuffer.append(key);
                                stringBuffer.append("</Key>");
                                stringBuffer.append(TEXT_412);
                                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 4));
                                stringBuffer.append("<Value>");
                                stringBuffer.append(param.getEditorProperties().get(key));
                                stringBuffer.append("</Value>");
                                stringBuffer.append(TEXT_415);
                                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 3));
                                stringBuffer.append("</Property>");
                            }
                            stringBuffer.append(TEXT_417);
                            stringBuffer.append(StringUtilities.getTabIndent(tabcount + 2));
                            stringBuffer.append("</Properties>");
                        }
                        stringBuffer.append(TEXT_419);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                        stringBuffer.append("</Parameter>");
                    }
                    stringBuffer.append(TEXT_421);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("</Parameters>");
                }

                stringBuffer.append(TEXT_423);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<ReplicationFlag>");
                // ReplicationFlag comes from Utils.getReplicatedFlagFixed rather than from the
                // entity itself.
                stringBuffer.append(Utils.getReplicatedFlagFixed(entity));
                stringBuffer.append("</ReplicationFlag>");

                if (hasValue(entity.getReplicationCode())) {
                    write("Replication", entity.getReplicationCode(), tabcount, true);
                }
                if (hasValue(entity.getEnvironmentCode())) {
                    stringBuffer.append(TEXT_426);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<EnvironmentCode>");
                    stringBuffer.append(Utils.toCDATA(entity.getEnvironmentCode()));
                    stringBuffer.append("</EnvironmentCode>");
                }

                stringBuffer.append(TEXT_429);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<CollectionType>");
                stringBuffer.append(entity.getCollectionType());
                stringBuffer.append("</CollectionType>");

                // Statistics items use the fixed layout of write(StatisticsItem, String) and
                // ignore tabcount.
                Collection<StatisticsItem> statistics = (Collection<StatisticsItem>) (Collection) entity.getStatistics();
                for (StatisticsItem statisticsItem : statistics) {
                    write(statisticsItem, "StatisticsItem");
                }

                // InEnvironment appears only when true.
                if (entity.isInEnvironment()) {
                    stringBuffer.append(TEXT_432);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<InEnvironment>true</InEnvironment>\t");
                }
                if (hasValue(entity.getInitialSpeedCode())) {
                    write("InitialSpeedCode", entity.getInitialSpeedCode(), tabcount, true);
                }
                stringBuffer.append(TEXT_434);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<InitialLocationType>");
                stringBuffer.append(entity.getInitialLocationType());
                stringBuffer.append("</InitialLocationType>");

                if (hasValue(entity.getXCode())) {
                    write("XCode", entity.getXCode(), tabcount, true);
                }
                if (hasValue(entity.getYCode())) {
                    write("YCode", entity.getYCode(), tabcount, true);
                }
                if (hasValue(entity.getZCode())) {
                    write("ZCode", entity.getZCode(), tabcount, true);
                }
                if (hasValue(entity.getColumnCode())) {
                    write("ColumnCode", entity.getColumnCode(), tabcount, true);
                }
                if (hasValue(entity.getRowCode())) {
                    write("RowCode", entity.getRowCode(), tabcount, true);
                }
                if (hasValue(entity.getLatitudeCode())) {
                    write("LatitudeCode", entity.getLatitudeCode(), tabcount, true);
                }
                if (hasValue(entity.getLongitudeCode())) {
                    write("LongitudeCode", entity.getLongitudeCode(), tabcount, true);
                }

                if (hasValue(entity.getNodeCode())) {
                    stringBuffer.append(TEXT_437);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<NodeCode>");
                    stringBuffer.append(Utils.toCDATA(entity.getNodeCode()));
                    stringBuffer.append("</NodeCode>");
                }
                if (hasValue(entity.getLocationNameCode())) {
                    write("LocationNameCode", entity.getLocationNameCode(), tabcount, true);
                }
                if (hasValue(entity.getRouteProviderCode())) {
                    stringBuffer.append(TEXT_440);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<RouteProviderCode>");
                    stringBuffer.append(Utils.toCDATA(entity.getRouteProviderCode()));
                    stringBuffer.append("</RouteProviderCode>");
                }
                if (hasValue(entity.getAdditionalCode())) {
                    stringBuffer.append(TEXT_443);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<AdditionalClassCode>");
                    stringBuffer.append(Utils.toCDATA(entity.getAdditionalCode()));
                    stringBuffer.append("</AdditionalClassCode>");
                }

                stringBuffer.append(TEXT_446);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<InitializationType>");
                stringBuffer.append(entity.getInitializationType());
                stringBuffer.append("</InitializationType>");

                stringBuffer.append(TEXT_449);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<InitializationDatabaseTableQuery>");
                // The wrapper is always written; with a null query it stays empty, because the
                // query writer returns early.
                write((DatabaseTableQuery) entity.getInitializationDatabaseTableQuery(), tabcount + 1);
                stringBuffer.append(TEXT_451);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</InitializationDatabaseTableQuery>");

                stringBuffer.append(TEXT_453);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<InitializationDatabaseType>");
                stringBuffer.append(entity.getInitializationDatabaseType());
                stringBuffer.append("</InitializationDatabaseType>");

                stringBuffer.append(TEXT_456);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<QuantityColumn>");
                write((IReference) entity.getQuantityColumn(), tabcount + 1);
                stringBuffer.append(TEXT_458);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</QuantityColumn>");

                // The mapping block is written only for a non-null, non-empty mapping.
                if (entity.getMappingParameterToDatabaseColumn() != null && !entity.getMappingParameterToDatabaseColumn().isEmpty()) {
                    stringBuffer.append(TEXT_460);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<ParameterToDatabaseColumnMapping>");
                    write((List<Pair<IReference<Parameter>, IReference<AbstractDatabaseColumn>>>) (List) entity.getMappingParameterToDatabaseColumn(), tabcount + 1);
                    stringBuffer.append("\t");
                    stringBuffer.append(TEXT_463);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("</ParameterToDatabaseColumnMapping>");
                }

                write((DimensionProperties) entity.getDimensionProperties(), tabcount);

                // Logging appears only when logging is off, so its value is always false.
                if (!entity.isLogging()) {
                    stringBuffer.append(TEXT_465);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<Logging>");
                    stringBuffer.append(entity.isLogging());
                    stringBuffer.append("</Logging>");
                }
            }

            /**
             * Entry point for an editor's hide conditions, written at a fixed depth of seven tabs;
             * an empty tree writes nothing. A node with no sub-nodes and the OR operator is
             * written as a flat list of HideCondition elements with no HideConditions wrapper.
             * Every other tree, a flat AND included, keeps the wrapper with its Operator
             * attribute.
             */
            void write(LogicalTreeNode<HideCondition> node) {
                if (node.isEmpty()) {
                    return;
                }
                if (node.getSubNodes().isEmpty() && node.getOperator() == LogicalOperator.OR) {
                    write(node.getElements(), 7);
                } else { // write a condition tree
                    write(node, 7);
                }
            }

            /**
             * Connection fields are always written, the strings through toCDATA. ResourceReference
             * is written only when set.
             */
            void write(Database database, int tabcount) {
                write((AbstractGraphicalElement) database, tabcount);

                stringBuffer.append(TEXT_468);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<DatabaseType>");
                stringBuffer.append(database.getDatabaseType());
                stringBuffer.append("</DatabaseType>");

                stringBuffer.append(TEXT_471);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<ConnectionURL>");
                stringBuffer.append(Utils.toCDATA(database.getConnectionURL()));
                stringBuffer.append("</ConnectionURL>");

                stringBuffer.append(TEXT_474);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<ConnectOnStartup>");
                stringBuffer.append(database.isConnectOnStartup());
                stringBuffer.append("</ConnectOnStartup>");

                stringBuffer.append(TEXT_477);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<DatabaseName>");
                stringBuffer.append(Utils.toCDATA(database.getDatabaseName()));
                stringBuffer.append("</DatabaseName>");

                if (database.getResourceReference() != null) {
                    stringBuffer.append(TEXT_480);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<ResourceReference>");

                    write((IReference) database.getResourceReference(), tabcount + 1);

                    stringBuffer.append(TEXT_482);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("</ResourceReference>");
                }

                stringBuffer.append(TEXT_484);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<Host>");
                stringBuffer.append(Utils.toCDATA(database.getHost()));
                stringBuffer.append("</Host>");

                stringBuffer.append(TEXT_487);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<JdbcDriverClassName>");
                stringBuffer.append(Utils.toCDATA(database.getJdbcDriverClassName()));
                stringBuffer.append("</JdbcDriverClassName>");

                stringBuffer.append(TEXT_490);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<Login>");
                stringBuffer.append(Utils.toCDATA(database.getLogin()));
                stringBuffer.append("</Login>");

                stringBuffer.append(TEXT_493);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<Password>");
                stringBuffer.append(Utils.toCDATA(database.getPassword()));
                stringBuffer.append("</Password>");

                // TestDate and TestStatus are written together and only when a test date exists.
                if (database.getTestDate() != null) {
                    stringBuffer.append("\t\t\t\t\t");
                    stringBuffer.append(TEXT_497);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<TestDate>");
                    stringBuffer.append(database.getTestDate().getTime());
                    stringBuffer.append("</TestDate>");
                    stringBuffer.append(TEXT_500);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<TestStatus>");
                    stringBuffer.append(Utils.toCDATA(database.getTestStatus()));
                    stringBuffer.append("</TestStatus>");
                }
            }

            /**
             * Recursive tree form. The node's own conditions come first, then each sub-node one
             * level deeper, so the nesting in the output follows the nesting of the tree.
             */
            private void write(LogicalTreeNode<HideCondition> root, int tabCount) {
                stringBuffer.append(TEXT_503);
                stringBuffer.append(StringUtilities.getTabIndent(tabCount));
                stringBuffer.append("<HideConditions Operator=\"");
                stringBuffer.append(root.getOperator());
                stringBuffer.append("\">");

                write(root.getElements(), tabCount + 1);
                for (LogicalTreeNode<HideCondition> subNode : (Collection<LogicalTreeNode<HideCondition>>) (Collection) root.getSubNodes()) {
                    write(subNode, tabCount + 1);
                }

                stringBuffer.append(TEXT_506);
                stringBuffer.append(StringUtilities.getTabIndent(tabCount));
                stringBuffer.append("</HideConditions>");
            }

            /**
             * Each of the three sizes is left out when it is an empty plain code value.
             */
            void write(DimensionProperties obj, int tabcount) {
                write("PhysicalLength", obj.getLength(), tabcount, true);
                write("PhysicalWidth", obj.getWidth(), tabcount, true);
                write("PhysicalHeight", obj.getHeight(), tabcount, true);
            }

            /**
             * Each condition must have a parameter, because getParameter() is read without a
             * check. The condition's Value is left out when it is an empty plain code value.
             */
            private void write(Collection<HideCondition> conditions, int tabCount) {
                for (HideCondition condition : conditions) {
                    ICodeValue value = condition.getValue();
                    stringBuffer.append(TEXT_508);
                    stringBuffer.append(StringUtilities.getTabIndent(tabCount));
                    stringBuffer.append("<HideCondition>");

                    write(condition, tabCount + 1);

                    stringBuffer.append(TEXT_510);
                    stringBuffer.append(StringUtilities.getTabIndent(tabCount + 1));
                    stringBuffer.append("<ParameterId>");
                    stringBuffer.append(condition.getParameter().getId());
                    stringBuffer.append("</ParameterId>");

                    stringBuffer.append(TEXT_513);
                    stringBuffer.append(StringUtilities.getTabIndent(tabCount + 1));
                    stringBuffer.append("<Operation>");
                    stringBuffer.append(condition.getOperation());
                    stringBuffer.append("</Operation>");
                    write("Value", value, tabCount + 1, true);

                    stringBuffer.append(TEXT_516);
                    stringBuffer.append(StringUtilities.getTabIndent(tabCount));
                    stringBuffer.append("</HideCondition>");
                }
            }
        }

        // Fields shared by all analysis data elements: the header at depth 5, then the update
        // settings through write(IDataUpdatingElement).
        class DataAnalysisWriter {
            final ElementWriter writer;
            final StringBuffer stringBuffer;

            DataAnalysisWriter(ElementWriter writer) {
                this.writer = writer;
                this.stringBuffer = writer.stringBuffer;
            }

            void write(AbstractDataElement element) {
                writer.write(element, 5);
                writer.write(element);
            }

            /**
             * Adds the axis fields after the shared ones: FreezeXAxis always, and the two axis
             * expressions only when hasValue holds.
             */
            void write(AxisDataElement element) {
                write((AbstractDataElement) element);
                stringBuffer.append(TEXT_518);
                stringBuffer.append(element.isFreezeXAxis());
                stringBuffer.append("</FreezeXAxis>");
                if (hasValue(element.getHorizontalAxisExpression())) {
                    stringBuffer.append(TEXT_520);
                    stringBuffer.append(Utils.toCDATA(element.getHorizontalAxisExpression()));
                    stringBuffer.append("</HorizontalAxisExpression>");
                }
                if (hasValue(element.getVerticalAxisExpression())) {
                    stringBuffer.append(TEXT_522);
                    stringBuffer.append(Utils.toCDATA(element.getVerticalAxisExpression()));
                    stringBuffer.append("</VerticalAxisExpression>");
                }
            }
        }

    /**
     * Builds the whole library descriptor as one XML text in memory and returns it. Optional
     * sections are written in full and then removed again through setMark, keep and rollback when
     * they turn out to have no items. Any exception thrown by a writer leaves generate, and no
     * partial text is returned.
     */
    public String generate(Library library, ALPVersion version) {
        StringBuffer stringBuffer = new StringBuffer();

        // One writer per call. Its mark and kept fields are shared by every optional section
        // below, so the sections must not overlap.
        ElementWriter writer = new ElementWriter(stringBuffer);
        // Presentation generator for the animation part of each agent class, created once per call
        // with the same line break and the same ALP flag as this generator.
        PresentationGenerator generator = PresentationGenerator.create(NL);
        generator.alpMode = ALP;


        DataAnalysisWriter dataAnalysisWriter = new DataAnalysisWriter(writer);

        //--------------------------write result library descriptor------------------------------------


        stringBuffer.append(TEXT_524);
        // The version attribute of the descriptor comes from the requested ALPVersion, not from
        // the library.
        stringBuffer.append(version.toString());
        stringBuffer.append("\">");
        // The library itself gets the model element header at depth 1.
        writer.write(library, 1);
        stringBuffer.append(TEXT_526);
        stringBuffer.append(library.getEngineVersion());
        stringBuffer.append("</EngineVersion>");

        // Icon reference only when the library has one.
        if (library.getIconResourceRef() != null) {
            stringBuffer.append(TEXT_528);
            writer.write((IReference) library.getIconResourceRef(), 2);
            stringBuffer.append(TEXT_529);
        }
        // Version triple of the library, appended as numbers; each dependency below carries its
        // own triple.
        stringBuffer.append(TEXT_530);
        stringBuffer.append(library.getVersionMajor());
        stringBuffer.append(TEXT_531);
        stringBuffer.append(library.getVersionMinor());
        stringBuffer.append(TEXT_532);
        stringBuffer.append(library.getVersionBuild());
        stringBuffer.append(TEXT_533);
        stringBuffer.append((Utils.toCDATA(library.getProvider())));
        stringBuffer.append(TEXT_534);
        stringBuffer.append((Utils.toCDATA(library.getJavaPackageName())));

        //dependencies
        stringBuffer.append(TEXT_535);
        writeDependencies(writer, library.getModel());

        // drop entries from ignored packages
        Collection<AOCEntry> aocEntries = Utils.dropIgnoredAOCEntries((Collection<AOCEntry>) (Collection) library.getAocEntries());
        // The agent class section appears only when at least one entry remains after the ignored
        // packages are dropped.
        if (!aocEntries.isEmpty()) {
            stringBuffer.append(TEXT_547);
            for (AOCEntry entry : aocEntries) {
                stringBuffer.append(TEXT_548);
                if (entry.getIcon16ResourceRef() != null) {
                    stringBuffer.append(TEXT_549);
                    writer.write((IReference) entry.getIcon16ResourceRef(), 4);
                    stringBuffer.append(TEXT_550);
                }
                if (entry.getIcon32ResourceRef() != null) {
                    stringBuffer.append(TEXT_551);
                    writer.write((IReference) entry.getIcon32ResourceRef(), 4);
                    stringBuffer.append(TEXT_552);
                }

                ActiveObjectClass activeObjectClass = (ActiveObjectClass) entry.getActiveObjectClass();
                write(writer, dataAnalysisWriter, generator, activeObjectClass);
                stringBuffer.append(TEXT_1332);
            }
            stringBuffer.append(TEXT_1333);
        }

        // process java classes
        Collection<JavaClass> javaClasses = library.getModel() != null
                ? ModelUtilities.filterIgnored(library.getModel().getJavaClasses())
                : Collections.emptyList();
        // With no model, the Java class list is empty and the section is rolled back. Ignored
        // classes are filtered out before the loop.
        writeJavaClasses(writer, javaClasses);

        stringBuffer.append(TEXT_1340);
        //---------------------------- write library policies

        writePoliciesAndPalette(stringBuffer, library);

        // Closing text of the descriptor, appended unconditionally after every optional part.
        stringBuffer.append(TEXT_1369);
        stringBuffer.append(TEXT_1370);
        return stringBuffer.toString();
    }

    /**
     * The model's required libraries and class path entries; the model file writes them with the same code.
     */
    void writeDependencies(ElementWriter writer, Model model) {
        StringBuffer stringBuffer = writer.stringBuffer;
        if (model == null) {
            return;
        }
        // One dependency per package reference of the model, in the model's order, each with its
        // own major, minor and build numbers.
        for (PackageReference ref : (Collection<PackageReference>) (Collection) model.getDependencies()) {
            stringBuffer.append(TEXT_536);
            stringBuffer.append((Utils.toCDATA(ref.getElementName())));
            stringBuffer.append(TEXT_537);
            stringBuffer.append(ref.getVersionMajor());
            stringBuffer.append(TEXT_538);
            stringBuffer.append(ref.getVersionMinor());
            stringBuffer.append(TEXT_539);
            stringBuffer.append(ref.getVersionBuild());
            stringBuffer.append(TEXT_540);
        }
        //classpath entries
        for (ClassPathEntry classPathEntry : (Collection<ClassPathEntry>) (Collection) model.getClassPathEntries()) {
            // Every class path entry is written. ResourceReference appears only when the entry has
            // one; Imported and Folder are always written.
            stringBuffer.append(TEXT_541);
            if (classPathEntry.getResourceRef() != null) {
                stringBuffer.append(TEXT_542);
                writer.write((IReference) classPathEntry.getResourceRef(), 3);
                stringBuffer.append(TEXT_543);
            }
            stringBuffer.append(TEXT_544);
            stringBuffer.append(classPathEntry.isImported());
            stringBuffer.append(TEXT_545);
            stringBuffer.append(classPathEntry.isFolder());
            stringBuffer.append(TEXT_546);
        }
    }

    /**
     * One agent type, from its opening tag to its presentation. The library descriptor writes each entry's
     * agent type here, and the model file each of the model's agent types.
     */
    void write(ElementWriter writer, DataAnalysisWriter dataAnalysisWriter, PresentationGenerator generator, ActiveObjectClass activeObjectClass) {
        StringBuffer stringBuffer = writer.stringBuffer;
                stringBuffer.append(TEXT_553);
                writer.write(activeObjectClass, 3);

                // ForceAnimationInSpace appears only when true.
                if (activeObjectClass.isForceAnimationInSpace()) {
                    stringBuffer.append(TEXT_554);
                    stringBuffer.append(activeObjectClass.isForceAnimationInSpace());
                    stringBuffer.append("</ForceAnimationInSpace>");
                }

                // Import is tested with hasValue, while Extends and Implements are tested with
                // hasText.
                if (hasValue(activeObjectClass.getImportText())) {
                    stringBuffer.append(TEXT_556);
                    stringBuffer.append(Utils.toCDATA(activeObjectClass.getImportText()));
                    stringBuffer.append("</Import>");
                }
                if (hasText(activeObjectClass.getExtendsText())) {
                    stringBuffer.append(TEXT_558);
                    stringBuffer.append(Utils.toCDATA(activeObjectClass.getExtendsText()));
                    stringBuffer.append("</Extends>");
                }
                if (activeObjectClass.getExtendsReference() != null) {
                    stringBuffer.append(TEXT_560);
                    writer.write((IReference) activeObjectClass.getExtendsReference(), 4);
                    stringBuffer.append(TEXT_561);
                }
                // Parameter values block only when the class has at least one.
                if (activeObjectClass.getParamNameValues().size() > 0) {

                    stringBuffer.append(TEXT_562);
                    for (ParamNameValue param : (Collection<ParamNameValue>) (Collection) activeObjectClass.getParamNameValues()) {
                        stringBuffer.append(TEXT_563);
                        stringBuffer.append((Utils.toCDATA(param.getName())));
                        stringBuffer.append("</Name>");
                        writer.write("Value", param.getValue(), 5, true);
                        stringBuffer.append(TEXT_565);
                    }
                    stringBuffer.append(TEXT_566);
                }
                if (hasText(activeObjectClass.getImplementsText())) {
                    stringBuffer.append(TEXT_567);
                    stringBuffer.append(Utils.toCDATA(activeObjectClass.getImplementsText()));
                    stringBuffer.append("</Implements>");
                }
                if (hasValue(activeObjectClass.getStartupCode())) {
                    stringBuffer.append(TEXT_569);
                    stringBuffer.append(Utils.toCDATA(activeObjectClass.getStartupCode()));
                    stringBuffer.append("</StartupCode>");
                }
                if (hasValue(activeObjectClass.getDestroyCode())) {
                    stringBuffer.append(TEXT_571);
                    stringBuffer.append(Utils.toCDATA(activeObjectClass.getDestroyCode()));
                    stringBuffer.append("</DestroyCode>");
                }
                stringBuffer.append(TEXT_573);
                stringBuffer.append(activeObjectClass.isGeneric());
                stringBuffer.append("</Generic>");

                // For each generic parameter: header, value (left out when empty), label, the
                // optional type-in reference, then every type-out reference in list order.
                for (GenericParameter param : (Collection<GenericParameter>) (Collection) activeObjectClass.getGenericParameters()) {
                    stringBuffer.append(TEXT_575);
                    writer.write(param, 4);
                    writer.write("GenericParameterValue", param.getValue(), 4, true);

                    stringBuffer.append(TEXT_576);
                    stringBuffer.append((Utils.toCDATA(param.getLabel())));
                    stringBuffer.append("</GenericParameterLabel>");

                    if (param.getTypeInReference() != null) {
                        stringBuffer.append(TEXT_578);
                        writer.write((IReference) param.getTypeInReference(), 5);
                        stringBuffer.append(TEXT_579);
                    }

                    for (ItemReference ref : (Collection<ItemReference>) (Collection) param.getTypeOutReferences()) {
                        stringBuffer.append(TEXT_580);
                        writer.write((IReference) ref, 5);
                        stringBuffer.append(TEXT_581);
                    }
                    stringBuffer.append(TEXT_582);
                }

                // FlowchartBlock appears only when true; Logging below only when false.
                if (activeObjectClass.isFlowchartBlock()) {
                    stringBuffer.append(TEXT_583);
                    stringBuffer.append(activeObjectClass.isFlowchartBlock());
                    stringBuffer.append("</FlowchartBlock>");
                }
                if (!activeObjectClass.isLogging()) {
                    stringBuffer.append(TEXT_585);
                    stringBuffer.append(activeObjectClass.isLogging());
                    stringBuffer.append("</Logging>");
                }

                stringBuffer.append(TEXT_587);
                stringBuffer.append(activeObjectClass.getFlowChartsUsage());
                stringBuffer.append(TEXT_588);
                stringBuffer.append(activeObjectClass.getSamplesToKeep());
                stringBuffer.append(TEXT_589);
                stringBuffer.append(activeObjectClass.isLimitNumberOfArrayElements());
                stringBuffer.append(TEXT_590);
                stringBuffer.append(activeObjectClass.getElementsLimitValue());
                stringBuffer.append(TEXT_591);
                stringBuffer.append(activeObjectClass.isMakeDefaultViewArea());
                stringBuffer.append("</MakeDefaultViewArea>");
                // Scene colours go through write(Integer, String, int), so a null colour is
                // written as an empty self-closing tag.
                writer.write(activeObjectClass.getSceneGridColor(), "SceneGridColor", 3);
                writer.write(activeObjectClass.getSceneBackgroundColor(), "SceneBackgroundColor", 3);
                stringBuffer.append(TEXT_593);
                stringBuffer.append(activeObjectClass.getSceneSkybox());
                stringBuffer.append("</SceneSkybox>");

                // Space type and the two rotation flags are always written; each code below only
                // when hasValue holds for it.
                AgentProperties agentProperties = (AgentProperties) activeObjectClass.getAgentProperties();
                stringBuffer.append(TEXT_595);
                stringBuffer.append(agentProperties.getSpaceType());
                stringBuffer.append(TEXT_596);
                stringBuffer.append(agentProperties.isEnvironmentDefinesInitialLocation());
                stringBuffer.append(TEXT_597);
                stringBuffer.append(agentProperties.isRotateAnimationTowardsMovement());
                stringBuffer.append(TEXT_598);
                stringBuffer.append(agentProperties.isRotateAnimationVertically());
                stringBuffer.append("</RotateAnimationVertically>");

                if (hasValue(agentProperties.getXCode())) {
                    stringBuffer.append(TEXT_600);
                    stringBuffer.append(Utils.toCDATA(agentProperties.getXCode()));
                    stringBuffer.append("</XCode>");
                }
                if (hasValue(agentProperties.getYCode())) {
                    stringBuffer.append(TEXT_602);
                    stringBuffer.append(Utils.toCDATA(agentProperties.getYCode()));
                    stringBuffer.append("</YCode>");
                }
                if (hasValue(agentProperties.getZCode())) {
                    stringBuffer.append(TEXT_604);
                    stringBuffer.append(Utils.toCDATA(agentProperties.getZCode()));
                    stringBuffer.append("</ZCode>");
                }
                if (hasValue(agentProperties.getColumnCode())) {
                    stringBuffer.append(TEXT_606);
                    stringBuffer.append(Utils.toCDATA(agentProperties.getColumnCode()));
                    stringBuffer.append("</ColumnCode>");
                }
                if (hasValue(agentProperties.getRowCode())) {
                    stringBuffer.append(TEXT_608);
                    stringBuffer.append(Utils.toCDATA(agentProperties.getRowCode()));
                    stringBuffer.append("</RowCode>");
                }
                if (hasValue(agentProperties.getVelocityCode())) {
                    writer.write("VelocityCode", agentProperties.getVelocityCode(), 4, true);
                }

                if (hasValue(agentProperties.getOnArrival())) {
                    stringBuffer.append(TEXT_610);
                    stringBuffer.append(Utils.toCDATA(agentProperties.getOnArrival()));
                    stringBuffer.append("</OnArrival>");
                }
                if (hasValue(agentProperties.getOnEnterFlowchartBlock())) {
                    stringBuffer.append(TEXT_612);
                    stringBuffer.append(Utils.toCDATA(agentProperties.getOnEnterFlowchartBlock()));
                    stringBuffer.append("</OnEnterFlowchartBlock>");
                }
                if (hasValue(agentProperties.getOnExitFlowchartBlock())) {
                    stringBuffer.append(TEXT_614);
                    stringBuffer.append(Utils.toCDATA(agentProperties.getOnExitFlowchartBlock()));
                    stringBuffer.append("</OnExitFlowchartBlock>");
                }
                if (hasValue(agentProperties.getOnSeizeResource())) {
                    stringBuffer.append(TEXT_616);
                    stringBuffer.append(Utils.toCDATA(agentProperties.getOnSeizeResource()));
                    stringBuffer.append("</OnSeizeResource>");
                }
                if (hasValue(agentProperties.getOnReleaseResource())) {
                    stringBuffer.append(TEXT_618);
                    stringBuffer.append(Utils.toCDATA(agentProperties.getOnReleaseResource()));
                    stringBuffer.append("</OnReleaseResource>");
                }
                // The on-step code is written under the AfterStepCode tag.
                if (hasValue(agentProperties.getOnStepCode())) {
                    stringBuffer.append(TEXT_620);
                    stringBuffer.append(Utils.toCDATA(agentProperties.getOnStepCode()));
                    stringBuffer.append("</AfterStepCode>");
                }
                if (hasValue(agentProperties.getBeforeStepCode())) {
                    stringBuffer.append(TEXT_622);
                    stringBuffer.append(Utils.toCDATA(agentProperties.getBeforeStepCode()));
                    stringBuffer.append("</BeforeStepCode>");
                }
                if (hasValue(agentProperties.getLatitudeCode())) {
                    stringBuffer.append(TEXT_624);
                    stringBuffer.append(Utils.toCDATA(agentProperties.getLatitudeCode()));
                    stringBuffer.append("</LatitudeCode>");
                }
                if (hasValue(agentProperties.getLongitudeCode())) {
                    stringBuffer.append(TEXT_626);
                    stringBuffer.append(Utils.toCDATA(agentProperties.getLongitudeCode()));
                    stringBuffer.append("</LongitudeCode>");
                }
                // Physical sizes of the agent class at depth 4, each left out when empty.
                writer.write((DimensionProperties) activeObjectClass.getDimensionProperties(), 4);
                stringBuffer.append(TEXT_628);
                // Step settings: EnableSteps always, the step duration through the code-value
                // writer, and the before and after step codes as CDATA, each only when hasValue
                // holds.
                EnvironmentProperties environmentProperties = (EnvironmentProperties) activeObjectClass.getEnvironmentProperties();
                stringBuffer.append(TEXT_629);
                stringBuffer.append(environmentProperties.isEnableSteps());
                stringBuffer.append("</EnableSteps>");
                if (hasValue(environmentProperties.getStepDurationCode())) {
                    writer.write("StepDurationCode", environmentProperties.getStepDurationCode(), 5, true);
                }
                if (hasValue(environmentProperties.getBeforeStepCode())) {
                    stringBuffer.append(TEXT_631);
                    stringBuffer.append(Utils.toCDATA(environmentProperties.getBeforeStepCode()));
                    stringBuffer.append("</BeforeStepCode>");
                }
                if (hasValue(environmentProperties.getAfterStepCode())) {
                    stringBuffer.append(TEXT_633);
                    stringBuffer.append(Utils.toCDATA(environmentProperties.getAfterStepCode()));
                    stringBuffer.append("</AfterStepCode>");
                }
                stringBuffer.append(TEXT_635);
                stringBuffer.append(environmentProperties.getSpaceType());
                stringBuffer.append("</SpaceType>");
                if (hasValue(environmentProperties.getWidthCode())) {
                    stringBuffer.append(TEXT_637);
                    stringBuffer.append(Utils.toCDATA(environmentProperties.getWidthCode()));
                    stringBuffer.append("</WidthCode>");
                }
                if (hasValue(environmentProperties.getHeightCode())) {
                    stringBuffer.append(TEXT_639);
                    stringBuffer.append(Utils.toCDATA(environmentProperties.getHeightCode()));
                    stringBuffer.append("</HeightCode>");
                }
                if (hasValue(environmentProperties.getZHeightCode())) {
                    stringBuffer.append(TEXT_641);
                    stringBuffer.append(Utils.toCDATA(environmentProperties.getZHeightCode()));
                    stringBuffer.append("</ZHeightCode>");
                }
                if (hasValue(environmentProperties.getColumnsCountCode())) {
                    stringBuffer.append(TEXT_643);
                    stringBuffer.append(Utils.toCDATA(environmentProperties.getColumnsCountCode()));
                    stringBuffer.append("</ColumnsCountCode>");
                }
                if (hasValue(environmentProperties.getRowsCountCode())) {
                    stringBuffer.append(TEXT_645);
                    stringBuffer.append(Utils.toCDATA(environmentProperties.getRowsCountCode()));
                    stringBuffer.append("</RowsCountCode>");
                }
                // Neighbourhood, layout and network settings, with their apply-on-startup flags,
                // are always written through their text form.
                stringBuffer.append(TEXT_647);
                stringBuffer.append(environmentProperties.getNeigborhoodType());
                stringBuffer.append(TEXT_648);
                stringBuffer.append(environmentProperties.getLayoutType());
                stringBuffer.append(TEXT_649);
                stringBuffer.append(environmentProperties.isLayoutTypeApplyOnStartup());
                stringBuffer.append(TEXT_650);
                stringBuffer.append(environmentProperties.getNetworkType());
                stringBuffer.append(TEXT_651);
                stringBuffer.append(environmentProperties.isNetworkTypeApplyOnStartup());
                stringBuffer.append("</NetworkTypeApplyOnStartup>");

                if (hasValue(environmentProperties.getConnectionsPerAgentCode())) {
                    stringBuffer.append(TEXT_653);
                    stringBuffer.append(Utils.toCDATA(environmentProperties.getConnectionsPerAgentCode()));
                    stringBuffer.append("</ConnectionsPerAgentCode>");
                }
                if (hasValue(environmentProperties.getConnectionsRangeCode())) {
                    stringBuffer.append(TEXT_655);
                    stringBuffer.append(Utils.toCDATA(environmentProperties.getConnectionsRangeCode()));
                    stringBuffer.append("</ConnectionsRangeCode>");
                }
                if (hasValue(environmentProperties.getNeighborLinkFractionCode())) {
                    stringBuffer.append(TEXT_657);
                    stringBuffer.append(Utils.toCDATA(environmentProperties.getNeighborLinkFractionCode()));
                    stringBuffer.append("</NeighborLinkFractionCode>");
                }
                if (hasValue(environmentProperties.getMCode())) {
                    stringBuffer.append(TEXT_659);
                    stringBuffer.append(Utils.toCDATA(environmentProperties.getMCode()));
                    stringBuffer.append("</MCode>");
                }
                if (hasValue(environmentProperties.getGisMapCode())) {
                    stringBuffer.append(TEXT_661);
                    stringBuffer.append(Utils.toCDATA(environmentProperties.getGisMapCode()));
                    stringBuffer.append("</GisMapCode>");
                }

                stringBuffer.append(TEXT_663);
                stringBuffer.append(activeObjectClass.isAutocreate());
                stringBuffer.append("</AutoCreate>");

                writer.write((RecurringEventProperties) activeObjectClass.getDatasetsUpdateTimeProperties(), 5);
                stringBuffer.append(TEXT_665);

                // Scale block only when the class has a scale. Length, rotation, model length and
                // scale factor go through format, so a length of 100.0 is written as 100.
                if (activeObjectClass.getScale() != null) {
                    Scale scale = (Scale) activeObjectClass.getScale();
                    stringBuffer.append(TEXT_666);
                    writer.write(scale, 4);
                    stringBuffer.append(TEXT_667);
                    stringBuffer.append(writer.format(scale.getLength()));
                    stringBuffer.append(TEXT_668);
                    stringBuffer.append(writer.format(scale.getRotation()));
                    stringBuffer.append(TEXT_669);
                    stringBuffer.append(scale.getScaleType());
                    stringBuffer.append(TEXT_670);
                    stringBuffer.append(writer.format(scale.getModelLength()));
                    stringBuffer.append(TEXT_671);
                    stringBuffer.append(scale.getLengthUnits());
                    stringBuffer.append(TEXT_672);
                    stringBuffer.append(writer.format(scale.getScale()));
                    stringBuffer.append(TEXT_673);
                    stringBuffer.append(scale.isInheritedFromParentAgentType());
                    stringBuffer.append(TEXT_674);
                }

                // Only the id of the current level is written.
                if (activeObjectClass.getCurrentLevel() != null) {
                    stringBuffer.append(TEXT_675);
                    stringBuffer.append(activeObjectClass.getCurrentLevel().getId());
                    stringBuffer.append("</CurrentLevel>");
                }

                // Only the id of the agent link is written here; the link itself is written in the
                // agent links section.
                if (activeObjectClass.getAgentLink() != null) {
                    AgentLink connectionGroup = (AgentLink) activeObjectClass.getAgentLink();
                    stringBuffer.append(TEXT_677);
                    stringBuffer.append(connectionGroup.getId());
                    stringBuffer.append("</ConnectionsId>");
                }

                // Route providers are written only when there is at least one, each with its
                // header and routing properties at depth 5.
                if (activeObjectClass.getRouteProviders().size() > 0) {
                    stringBuffer.append(TEXT_679);
                    List<RouteProvider> routeProvider = (List<RouteProvider>) (List) activeObjectClass.getRouteProviders();
                    for (RouteProvider routeProv : routeProvider) {
                        stringBuffer.append(TEXT_680);
                        writer.write(routeProv, 5);
                        writer.write(routeProv.getRouteProviderProperties(), 5);
                        stringBuffer.append(TEXT_681);
                    }
                    stringBuffer.append(TEXT_682);
                }

                // Every traffic light is written. This list has no mark, so there is nothing to
                // roll back and no wrapper when it is empty.
                List<TrafficLight> trafficLights = (List<TrafficLight>) (List) activeObjectClass.getTrafficLights();
                for (TrafficLight trafficLight : trafficLights) {
                    stringBuffer.append(TEXT_683);

                    writer.write(trafficLight, 4);

                    stringBuffer.append(TEXT_684);
                    stringBuffer.append(trafficLight.getType());
                    stringBuffer.append("</Type>");
                    if (trafficLight.getJunction() != null) {
                        stringBuffer.append(TEXT_686);
                        stringBuffer.append(trafficLight.getJunction().getId());
                        stringBuffer.append("</Junction>");
                    }

                    for (ITrafficLightLine line : trafficLight.getLines()) {
                        stringBuffer.append(TEXT_688);
                        stringBuffer.append(line.getId());
                        stringBuffer.append("</Line>");
                    }

                    // Durations use skipEmpty false, so every duration produces a Duration element
                    // even when empty. The number of Duration elements therefore always equals the
                    // size of the list.
                    for (IStringCodeValue duration : trafficLight.getDurations()) {
                        writer.write("Duration", duration, 4, false);
                    }

                    for (TrafficLightState state : trafficLight.getDefaultStates()) {
                        stringBuffer.append(TEXT_690);
                        stringBuffer.append(state);
                        stringBuffer.append("</DefaultState>");
                    }
                    // The state lists are written one after another as a single flat run of State
                    // elements, in list order.
                    for (List<TrafficLightState> arr : trafficLight.getStates()) {
                        for (TrafficLightState s : arr) {
                            stringBuffer.append(TEXT_692);
                            stringBuffer.append(s);
                            stringBuffer.append("</State>");
                        }
                    }
                    writer.write("OnPhaseChange", trafficLight.getOnPhaseChangeAction(), 4, true);
                    stringBuffer.append(TEXT_694);
                }

                // The Outputs block is written only when the class has at least one output.
                if (!activeObjectClass.getOutputs().isEmpty()) {
                    stringBuffer.append(TEXT_695);
                    for (Output out : (Collection<Output>) (Collection) activeObjectClass.getOutputs()) {
                        writer.write(out, 4);
                    }
                    stringBuffer.append(TEXT_696);
                }

                writeOmniverseConnectors(writer, activeObjectClass);

                AbstractContainerElement container = activeObjectClass;

                writeVariables(writer, container);

                //links
                writer.setMark();
                // Links section, rolled back when there are no links. Each link gets its optional
                // ends, polarity, height, direction, header, colour, line width and delay flag.
                stringBuffer.append(TEXT_802);
                for (Link link : (List<Link>) (List) activeObjectClass.getLinks()) {
                    writer.keep();
                    stringBuffer.append(TEXT_803);
                    if (link.getSource() instanceof AbstractModelElement) {
                        stringBuffer.append("SourceId=\"");
                        stringBuffer.append(((AbstractModelElement) link.getSource()).getId());
                        stringBuffer.append("\" ");
                    }
                    if (link.getTarget() instanceof AbstractModelElement) {
                        stringBuffer.append("TargetId=\"");
                        stringBuffer.append(((AbstractModelElement) link.getTarget()).getId());
                        stringBuffer.append("\" ");
                    }
                    stringBuffer.append("Polarity=\"");
                    stringBuffer.append(link.getPolarity());
                    stringBuffer.append(TEXT_809);
                    stringBuffer.append(link.getHeight());
                    stringBuffer.append("</Height>");
                    if (link.getPolarity() != null) {
                        stringBuffer.append(TEXT_811);
                        stringBuffer.append(link.getPolarity());
                        stringBuffer.append("</Polarity>");
                    }
                    stringBuffer.append(TEXT_813);
                    stringBuffer.append(link.getPolarityPosition());
                    stringBuffer.append(TEXT_814);
                    // The direction is written from the int fields of the point, not through
                    // format.
                    Point pt = EclipseGeometry.fromPoint(link.getDirection());
                    stringBuffer.append("<X>");
                    stringBuffer.append(pt.x);
                    stringBuffer.append("</X><Y>");
                    stringBuffer.append(pt.y);
                    stringBuffer.append("</Y></Direction>");
                    writer.write(link, 5);
                    writer.write(link.getColor(), "Color", 5);
                    stringBuffer.append(TEXT_818);
                    stringBuffer.append(link.getLineWidth());
                    stringBuffer.append(TEXT_819);
                    stringBuffer.append(link.isDelay());
                    stringBuffer.append(TEXT_820);
                }
                stringBuffer.append(TEXT_821);
                writer.rollback();

//Causal Loops
                writer.setMark();
                // Causal loops section, rolled back when there are none.
                stringBuffer.append(TEXT_822);
                for (CausalLoop loop : (List<CausalLoop>) (List) activeObjectClass.getCausalLoops()) {
                    writer.keep();
                    stringBuffer.append(TEXT_823);
                    stringBuffer.append(loop.isClockwise());
                    stringBuffer.append(TEXT_824);
                    stringBuffer.append((Utils.toCDATA(loop.getType())));
                    stringBuffer.append("</Type>");
                    writer.write(loop, 5);
                    writer.write(loop.getColor(), "Color", 5);
                    stringBuffer.append(TEXT_826);
                    stringBuffer.append((Utils.toCDATA(loop.getText())));
                    stringBuffer.append(TEXT_827);
                }
                stringBuffer.append(TEXT_828);
                writer.rollback();

                //ports
                writer.setMark();
                // Ports section. Message types are written only when set, EmbeddedIcon only when the
                // port shows on the icon, and the three codes only when hasValue holds.
                stringBuffer.append(TEXT_829);
                for (Port port : (List<Port>) (List) activeObjectClass.getPorts()) {
                    writer.keep();
                    stringBuffer.append(TEXT_830);
                    writer.write(port, 5);
                    if (port.getIncomingMessageType() != null) {
                        stringBuffer.append(TEXT_831);
                        stringBuffer.append((Utils.toCDATA(port.getIncomingMessageType())));
                        stringBuffer.append("</IncomingMessageType>");
                    }
                    if (port.getOutgoingMessageType() != null) {
                        stringBuffer.append(TEXT_833);
                        stringBuffer.append((Utils.toCDATA(port.getOutgoingMessageType())));
                        stringBuffer.append("</OutgoingMessageType>");
                    }
                    stringBuffer.append(TEXT_835);
                    stringBuffer.append((Utils.toCDATA(port.isCustomPort())));
                    stringBuffer.append("</CustomPort>");
                    if (port.isEmbeddedIcon()) {
                        stringBuffer.append(NL + "\t\t\t\t\t<EmbeddedIcon>true</EmbeddedIcon>");
                    }
                    if (hasValue(port.getConstructorCode())) {
                        stringBuffer.append(TEXT_837);
                        stringBuffer.append((Utils.toCDATA(port.getConstructorCode())));
                        stringBuffer.append("</ConstructorCode>");
                    }
                    if (hasValue(port.getOnReceiveAction())) {
                        stringBuffer.append(TEXT_839);
                        stringBuffer.append((Utils.toCDATA(port.getOnReceiveAction())));
                        stringBuffer.append("</OnReceiveAction>");
                    }
                    if (hasValue(port.getOnSendAction())) {
                        stringBuffer.append(TEXT_841);
                        stringBuffer.append((Utils.toCDATA(port.getOnSendAction())));
                        stringBuffer.append("</OnSendAction>");
                    }
                    stringBuffer.append(TEXT_843);
                }
                stringBuffer.append(TEXT_844);
                writer.rollback();

                //connectors
                writer.setMark();
                // Connectors section. The cast picks the graphical writer for the header.
                stringBuffer.append(TEXT_845);
                for (Connector connector : (List<Connector>) (List) activeObjectClass.getConnectors()) {
                    writer.keep();
                    stringBuffer.append(TEXT_846);
                    writer.write((AbstractGraphicalElement) connector, 5);
                    IConnectable source = connector.getSource();
                    // An end inside an embedded object is written as the embedded object reference
                    // plus the item reference, but only when the embedded object reference has a
                    // class reference. Otherwise nothing at all is written for that end. A plain
                    // model element end is written as its id, and an end of any other kind also
                    // writes nothing.
                    if (source instanceof EmbeddedConnectableReference) {
                        if (((EmbeddedConnectableReference) source).getEmbeddedObjectReference().getClassReference() != null) {
                            stringBuffer.append(TEXT_847);
                            writer.write((IReference) ((EmbeddedConnectableReference) source).getEmbeddedObjectReference(), 6);
                            stringBuffer.append(TEXT_848);
                            writer.write((IReference) ((EmbeddedConnectableReference) source).getItemReference(), 6);
                            stringBuffer.append(TEXT_849);
                        }
                    } else if (source instanceof AbstractModelElement) {
                        stringBuffer.append(TEXT_850);
                        stringBuffer.append(((AbstractModelElement) source).getId());
                        stringBuffer.append("</SourceId>");
                    }
                    IConnectable target = connector.getTarget();
                    // Same rule for the target end: an embedded end needs a class reference on its
                    // embedded object reference, and a plain model element end is written by id.
                    if (target instanceof EmbeddedConnectableReference) {
                        if (((EmbeddedConnectableReference) target).getEmbeddedObjectReference().getClassReference() != null) {
                            stringBuffer.append(TEXT_852);
                            writer.write((IReference) ((EmbeddedConnectableReference) target).getEmbeddedObjectReference(), 6);
                            stringBuffer.append(TEXT_853);
                            writer.write((IReference) ((EmbeddedConnectableReference) target).getItemReference(), 6);
                            stringBuffer.append(TEXT_854);
                        }
                    } else if (target instanceof AbstractModelElement) {
                        stringBuffer.append(TEXT_855);
                        stringBuffer.append(((AbstractModelElement) target).getId());
                        stringBuffer.append("</TargetId>");
                    }
                    stringBuffer.append(TEXT_857);
                    // Connector points are written from the int x and y fields of each point, not
                    // through format with precise coordinates.
                    for (int i = 0; i < connector.getPointList().size(); i++) {
                        Point pt = EclipseGeometry.fromPoint(connector.getPointList().get(i));
                        stringBuffer.append(TEXT_858);
                        stringBuffer.append(pt.x);
                        stringBuffer.append("</X><Y>");
                        stringBuffer.append(pt.y);
                        stringBuffer.append("</Y></Point>");
                    }
                    stringBuffer.append(TEXT_861);
                }
                stringBuffer.append(TEXT_862);
                writer.rollback();

//statechart elements
                writer.setMark();
                // Statechart section. The ParentState attribute is always written with the name
                // from getParentStateName.
                stringBuffer.append(TEXT_863);
                for (AbstractStateChartElement element : (Collection<AbstractStateChartElement>) (Collection) activeObjectClass.getStateChartElements()) {
                    writer.keep();
                    stringBuffer.append(TEXT_864);
                    stringBuffer.append(element.getClass().getSimpleName());
                    stringBuffer.append("\" ParentState=\"");
                    stringBuffer.append(element.getParentStateName());
                    stringBuffer.append("\"");
                    // ParentStateId appears only when a parent state object exists.
                    if (element.getParentState() != null) {
                        stringBuffer.append(" ParentStateId=\"");
                        stringBuffer.append(element.getParentState().getId());
                        stringBuffer.append("\"");
                    }
                    stringBuffer.append(">");
                    writer.write(element, 5);
                    // Width and Height go through format; entry and exit actions only when
                    // hasValue holds.
                    if (element instanceof State) {
                        State state = (State) element;
                        stringBuffer.append(TEXT_870);
                        stringBuffer.append(writer.format(state.getWidth()));
                        stringBuffer.append("\" Height=\"");
                        stringBuffer.append(writer.format(state.getHeight()));
                        stringBuffer.append("\">");

                        if (hasValue(state.getEntryAction())) {
                            stringBuffer.append(TEXT_873);
                            stringBuffer.append((Utils.toCDATA(state.getEntryAction())));
                            stringBuffer.append("</EntryAction>");
                        }

                        if (hasValue(state.getExitAction())) {
                            stringBuffer.append(TEXT_875);
                            stringBuffer.append((Utils.toCDATA(state.getExitAction())));
                            stringBuffer.append("</ExitAction>");
                        }

                        writer.write(state.getFillColor(), "FillColor", 6);
                        stringBuffer.append(TEXT_877);
                    } else if (element instanceof EntryPoint) {
                        // Entry point: the Target attribute appears only when the target is a
                        // model element, and Logging only when false.
                        EntryPoint entryPoint = (EntryPoint) element;
                        writer.write((IPolylineModel) entryPoint, 5);
                        stringBuffer.append(TEXT_878);
                        if (entryPoint.getTarget() instanceof AbstractModelElement) {
                            stringBuffer.append(" Target=\"");
                            stringBuffer.append(((AbstractModelElement) entryPoint.getTarget()).getId());
                            stringBuffer.append("\"");
                        }
                        stringBuffer.append(">");
                        if (hasValue(entryPoint.getAction())) {
                            stringBuffer.append(TEXT_882);
                            stringBuffer.append((Utils.toCDATA(entryPoint.getAction())));
                            stringBuffer.append("</Action>");
                        }

                        if (!entryPoint.isLogging()) {
                            stringBuffer.append(TEXT_884);
                            stringBuffer.append(entryPoint.isLogging());
                            stringBuffer.append("</Logging>");
                        }

                        stringBuffer.append(TEXT_886);
                    } else if (element instanceof InitialStatePointer) {
                        // Initial state pointer: points first, then the Target attribute only when
                        // the target is a model element.
                        InitialStatePointer pointer = (InitialStatePointer) element;
                        writer.write((IPolylineModel) pointer, 5);
                        stringBuffer.append(TEXT_887);
                        if (pointer.getTarget() instanceof AbstractModelElement) {
                            stringBuffer.append("Target=\"");
                            stringBuffer.append(((AbstractModelElement) pointer.getTarget()).getId());
                            stringBuffer.append("\"");
                        }
                        stringBuffer.append(">");
                        if (hasValue(pointer.getAction())) {
                            stringBuffer.append(TEXT_891);
                            stringBuffer.append((Utils.toCDATA(pointer.getAction())));
                            stringBuffer.append("</Action>");
                        }
                        stringBuffer.append(TEXT_893);
                    } else if (element instanceof Transition) {
                        // Transition: points, icon offset, then the Source, Target and Trigger
                        // attributes. Timeout and Rate go through the code-value writer; the other
                        // texts are plain CDATA.
                        Transition transition = (Transition) element;
                        writer.write((IPolylineModel) transition, 5);
                        stringBuffer.append(TEXT_894);
                        stringBuffer.append(transition.getIconOffset());
                        stringBuffer.append(TEXT_895);
                        if (transition.getSource() instanceof AbstractModelElement) {
                            stringBuffer.append("Source=\"");
                            stringBuffer.append(((AbstractModelElement) transition.getSource()).getId());
                            stringBuffer.append("\" ");
                        }
                        if (transition.getTarget() instanceof AbstractModelElement) {
                            stringBuffer.append("Target=\"");
                            stringBuffer.append(((AbstractModelElement) transition.getTarget()).getId());
                            stringBuffer.append("\" ");
                        }
                        stringBuffer.append("Trigger=\"");
                        stringBuffer.append(transition.getTrigger());
                        stringBuffer.append("\">");
                        if (hasValue(transition.getAction())) {
                            stringBuffer.append(TEXT_902);
                            stringBuffer.append((Utils.toCDATA(transition.getAction())));
                            stringBuffer.append("</Action>");
                        }
                        if (hasValue(transition.getTimeout())) {
                            writer.write("Timeout", transition.getTimeout(), 6, true);
                        }
                        if (hasValue(transition.getCondition())) {
                            stringBuffer.append(TEXT_904);
                            stringBuffer.append((Utils.toCDATA(transition.getCondition())));
                            stringBuffer.append("</Condition>");
                        }
                        if (hasValue(transition.getRate())) {
                            writer.write("Rate", transition.getRate(), 6, true);
                        }
                        if (hasValue(transition.getGuard())) {
                            stringBuffer.append(TEXT_906);
                            stringBuffer.append((Utils.toCDATA(transition.getGuard())));
                            stringBuffer.append("</Guard>");
                        }
                        if (hasValue(transition.getMessageType())) {
                            stringBuffer.append(TEXT_908);
                            stringBuffer.append((Utils.toCDATA(transition.getMessageType())));
                            stringBuffer.append("</MessageType>");
                        }
                        stringBuffer.append(TEXT_910);
                        stringBuffer.append(transition.isDefaultTransition());
                        stringBuffer.append("</DefaultTransition>");
                        // FilterType is written only when ALP is set and the filter type is
                        // non-null.
                        if (ALP && transition.getFilterType() != null) {
                            stringBuffer.append(TEXT_912);
                            stringBuffer.append((Utils.toCDATA(transition.getFilterType())));
                            stringBuffer.append("</FilterType>");
                        }
                        if (hasValue(transition.getEqualsExpression())) {
                            stringBuffer.append(TEXT_914);
                            stringBuffer.append((Utils.toCDATA(transition.getEqualsExpression())));
                            stringBuffer.append("</EqualsExpression>");
                        }
                        if (hasValue(transition.getSatisfiesExpression())) {
                            stringBuffer.append(TEXT_916);
                            stringBuffer.append((Utils.toCDATA(transition.getSatisfiesExpression())));
                            stringBuffer.append("</SatisfiesExpression>");
                        }

                        stringBuffer.append(TEXT_918);
                    } else if (element instanceof FinalState) {
                        FinalState state = (FinalState) element;

                        stringBuffer.append(TEXT_919);
                        if (hasValue(state.getAction())) {
                            stringBuffer.append(TEXT_920);
                            stringBuffer.append((Utils.toCDATA(state.getAction())));
                            stringBuffer.append("</Action>");
                        }
                        stringBuffer.append(TEXT_922);
                    } else if (element instanceof HistoryState) {
                        HistoryState state = (HistoryState) element;
                        stringBuffer.append(TEXT_923);
                        stringBuffer.append(state.getType());
                        stringBuffer.append("\">\t");
                        if (hasValue(state.getAction())) {
                            stringBuffer.append(TEXT_925);
                            stringBuffer.append((Utils.toCDATA(state.getAction())));
                            stringBuffer.append("</Action>");
                        }
                        stringBuffer.append(TEXT_927);
                    } else if (element instanceof Branch) {
                        Branch branch = (Branch) element;
                        stringBuffer.append(TEXT_928);
                        if (hasValue(branch.getAction())) {
                            stringBuffer.append(TEXT_929);
                            stringBuffer.append((Utils.toCDATA(branch.getAction())));
                            stringBuffer.append("</Action>");
                        }
                        stringBuffer.append(TEXT_931);
                    }
                    stringBuffer.append(TEXT_932);
                }
                stringBuffer.append(TEXT_933);
                writer.rollback();


//actionchart elements
                writer.setMark();
                // Action chart section. Every item gets its class name, header and optional
                // comment. The branches then add the size and the Previous and Next links by id,
                // each link only when set.
                stringBuffer.append(TEXT_934);
                for (AbstractActionElement item : (List<AbstractActionElement>) (List) activeObjectClass.getActionChartElements()) {
                    writer.keep();
                    stringBuffer.append(TEXT_935);
                    stringBuffer.append(item.getClass().getSimpleName());
                    stringBuffer.append("\">");
                    writer.write(item, 5);
                    if (hasValue(item.getComment())) {
                        stringBuffer.append(TEXT_937);
                        stringBuffer.append((Utils.toCDATA(item.getComment())));
                        stringBuffer.append("</Comment>");
                    }
                    if (item instanceof ActionChart) {
                        ActionChart action = (ActionChart) item;

                        stringBuffer.append(TEXT_939);
                        stringBuffer.append(action.getAccess());
                        stringBuffer.append("\" StaticFunction=\"");
                        stringBuffer.append(action.isStaticFunction());
                        stringBuffer.append("\" Width=\"");
                        stringBuffer.append(writer.format(action.getWidth()));
                        stringBuffer.append("\" Height=\"");
                        stringBuffer.append(writer.format(action.getHeight()));
                        stringBuffer.append("\" ");
                        if (action.getPrevious() != null) {
                            stringBuffer.append("Previous=\"");
                            stringBuffer.append(action.getPrevious().getId());
                            stringBuffer.append("\" ");
                        }
                        if (action.getNext() != null) {
                            stringBuffer.append("Next=\"");
                            stringBuffer.append(action.getNext().getId());
                            stringBuffer.append("\" ");
                        }
                        stringBuffer.append(">");
                        writer.write(action.getFillColor(), "FillColor", 6);

                        stringBuffer.append(TEXT_949);
                        stringBuffer.append(Utils.getModificatorFixed(action));
                        stringBuffer.append(TEXT_950);
                        stringBuffer.append((Utils.toCDATA(action.getReturnType())));
                        stringBuffer.append("</ReturnType>");
                        for (MethodArgument arg : (Collection<MethodArgument>) (Collection) action.getArguments()) {
                            stringBuffer.append(TEXT_952);
                            stringBuffer.append((Utils.toCDATA(arg.getName())));
                            stringBuffer.append(TEXT_953);
                            stringBuffer.append((Utils.toCDATA(arg.getType())));
                            stringBuffer.append(TEXT_954);
                        }
                        stringBuffer.append(TEXT_955);
                    } else if (item instanceof Code) {
                        Code action = (Code) item;

                        stringBuffer.append(TEXT_956);
                        stringBuffer.append(writer.format(action.getWidth()));
                        stringBuffer.append("\" Height=\"");
                        stringBuffer.append(writer.format(action.getHeight()));
                        stringBuffer.append("\" ");
                        if (action.getPrevious() != null) {
                            stringBuffer.append("Previous=\"");
                            stringBuffer.append(action.getPrevious().getId());
                            stringBuffer.append("\" ");
                        }
                        if (action.getNext() != null) {
                            stringBuffer.append("Next=\"");
                            stringBuffer.append(action.getNext().getId());
                            stringBuffer.append("\" ");
                        }
                        stringBuffer.append(">");
                        writer.write(action.getFillColor(), "FillColor", 6);

                        if (hasValue(action.getActionCode())) {
                            stringBuffer.append(TEXT_964);
                            stringBuffer.append((Utils.toCDATA(action.getActionCode())));
                            stringBuffer.append("</Code>");
                        }
                        stringBuffer.append(TEXT_966);

                    } else if (item instanceof Break) {
                        // A Break carries a Previous link only.
                        Break action = (Break) item;
                        stringBuffer.append(TEXT_967);
                        stringBuffer.append(writer.format(action.getWidth()));
                        stringBuffer.append("\" Height=\"");
                        stringBuffer.append(writer.format(action.getHeight()));
                        stringBuffer.append("\" Continue=\"");
                        stringBuffer.append(action.isContinue());
                        stringBuffer.append("\" ");
                        if (action.getPrevious() != null) {
                            stringBuffer.append("Previous=\"");
                            stringBuffer.append(action.getPrevious().getId());
                            stringBuffer.append("\" ");
                        }
                        stringBuffer.append(">");
                        writer.write(action.getFillColor(), "FillColor", 6);


                        stringBuffer.append(TEXT_974);
                    } else if (item instanceof LocalVariable) {
                        LocalVariable action = (LocalVariable) item;
                        stringBuffer.append(TEXT_975);
                        stringBuffer.append(writer.format(action.getWidth()));
                        stringBuffer.append("\" Height=\"");
                        stringBuffer.append(writer.format(action.getHeight()));
                        stringBuffer.append("\" Constant=\"");
                        stringBuffer.append(action.isConstant());
                        stringBuffer.append("\" ");
                        if (action.getPrevious() != null) {
                            stringBuffer.append("Previous=\"");
                            stringBuffer.append(action.getPrevious().getId());
                            stringBuffer.append("\" ");
                        }
                        if (action.getNext() != null) {
                            stringBuffer.append("Next=\"");
                            stringBuffer.append(action.getNext().getId());
                            stringBuffer.append("\" ");
                        }
                        stringBuffer.append(">");
                        writer.write(action.getFillColor(), "FillColor", 6);

                        stringBuffer.append(TEXT_984);
                        stringBuffer.append((Utils.toCDATA(action.getType())));
                        stringBuffer.append("</Type>");
                        if (hasValue(action.getInitialValue())) {
                            stringBuffer.append(TEXT_986);
                            stringBuffer.append((Utils.toCDATA(action.getInitialValue())));
                            stringBuffer.append("</InitialValue>");
                        }
                        stringBuffer.append(TEXT_988);
                    } else if (item instanceof Return) {
                        Return action = (Return) item;
                        stringBuffer.append(TEXT_989);
                        stringBuffer.append(writer.format(action.getWidth()));
                        stringBuffer.append("\" Height=\"");
                        stringBuffer.append(writer.format(action.getHeight()));
                        stringBuffer.append("\" ");
                        if (action.getPrevious() != null) {
                            stringBuffer.append("Previous=\"");
                            stringBuffer.append(action.getPrevious().getId());
                            stringBuffer.append("\" ");
                        }
                        if (action.getNext() != null) {
                            stringBuffer.append("Next=\"");
                            stringBuffer.append(action.getNext().getId());
                            stringBuffer.append("\" ");
                        }
                        stringBuffer.append(">");
                        writer.write(action.getFillColor(), "FillColor", 6);
                        if (hasValue(action.getReturnCode())) {
                            stringBuffer.append(TEXT_997);
                            stringBuffer.append((Utils.toCDATA(action.getReturnCode())));
                            stringBuffer.append("</Return>");
                        }
                        stringBuffer.append(TEXT_999);
                    } else if (item instanceof Decision) {
                        // Decision: besides Previous and Next, TrueAction and FalseAction ids,
                        // each only when set.
                        Decision action = (Decision) item;
                        stringBuffer.append(TEXT_1000);
                        stringBuffer.append(writer.format(action.getWidth()));
                        stringBuffer.append("\" Height=\"");
                        stringBuffer.append(writer.format(action.getHeight()));
                        stringBuffer.append("\" Appearance=\"");
                        stringBuffer.append(action.getAppearance());
                        stringBuffer.append("\" ");
                        if (action.getPrevious() != null) {
                            stringBuffer.append("Previous=\"");
                            stringBuffer.append(action.getPrevious().getId());
                            stringBuffer.append("\" ");
                        }
                        if (action.getNext() != null) {
                            stringBuffer.append("Next=\"");
                            stringBuffer.append(action.getNext().getId());
                            stringBuffer.append("\" ");
                        }
                        if (action.getTrueAction() != null) {
                            stringBuffer.append("TrueAction=\"");
                            stringBuffer.append(action.getTrueAction().getId());
                            stringBuffer.append("\" ");
                        }
                        if (action.getFalseAction() != null) {
                            stringBuffer.append("FalseAction=\"");
                            stringBuffer.append(action.getFalseAction().getId());
                            stringBuffer.append("\" ");
                        }
                        stringBuffer.append(">");
                        writer.write(action.getFillColor(), "FillColor", 6);
                        if (hasValue(action.getConditionCode())) {
                            stringBuffer.append(TEXT_1013);
                            stringBuffer.append((Utils.toCDATA(action.getConditionCode())));
                            stringBuffer.append("</Condition>");
                        }

                        stringBuffer.append(TEXT_1015);
                    } else if (item instanceof WhileLoop) {
                        WhileLoop action = (WhileLoop) item;
                        stringBuffer.append(TEXT_1016);
                        stringBuffer.append(writer.format(action.getWidth()));
                        stringBuffer.append("\" Height=\"");
                        stringBuffer.append(writer.format(action.getHeight()));
                        stringBuffer.append("\" ");
                        if (action.getPrevious() != null) {
                            stringBuffer.append("Previous=\"");
                            stringBuffer.append(action.getPrevious().getId());
                            stringBuffer.append("\" ");
                        }
                        if (action.getNext() != null) {
                            stringBuffer.append("Next=\"");
                            stringBuffer.append(action.getNext().getId());
                            stringBuffer.append("\" ");
                        }
                        if (action.getBodyAction() != null) {
                            stringBuffer.append("BodyAction=\"");
                            stringBuffer.append(action.getBodyAction().getId());
                            stringBuffer.append("\" ");
                        }
                        stringBuffer.append(">");
                        writer.write(action.getFillColor(), "FillColor", 6);
                        if (hasValue(action.getConditionCode())) {
                            stringBuffer.append(TEXT_1026);
                            stringBuffer.append((Utils.toCDATA(action.getConditionCode())));
                            stringBuffer.append("</Condition>");
                        }
                        stringBuffer.append(TEXT_1028);
                    } else if (item instanceof DoWhileLoop) {
                        DoWhileLoop action = (DoWhileLoop) item;
                        stringBuffer.append(TEXT_1029);
                        stringBuffer.append(writer.format(action.getWidth()));
                        stringBuffer.append("\" Height=\"");
                        stringBuffer.append(writer.format(action.getHeight()));
                        stringBuffer.append("\" ");
                        if (action.getPrevious() != null) {
                            stringBuffer.append("Previous=\"");
                            stringBuffer.append(action.getPrevious().getId());
                            stringBuffer.append("\" ");
                        }
                        if (action.getNext() != null) {
                            stringBuffer.append("Next=\"");
                            stringBuffer.append(action.getNext().getId());
                            stringBuffer.append("\" ");
                        }
                        if (action.getBodyAction() != null) {
                            stringBuffer.append("BodyAction=\"");
                            stringBuffer.append(action.getBodyAction().getId());
                            stringBuffer.append("\" ");
                        }
                        stringBuffer.append(">");
                        writer.write(action.getFillColor(), "FillColor", 6);
                        if (hasValue(action.getConditionCode())) {
                            stringBuffer.append(TEXT_1039);
                            stringBuffer.append((Utils.toCDATA(action.getConditionCode())));
                            stringBuffer.append("</Condition>");
                        }
                        stringBuffer.append(TEXT_1041);
                    } else if (item instanceof ForLoop) {
                        // For loop: collection iterator flag, then all five loop codes, each only
                        // when hasValue holds, whether or not the loop iterates a collection.
                        ForLoop action = (ForLoop) item;
                        stringBuffer.append(TEXT_1042);
                        stringBuffer.append(action.isCollectionIterator());
                        stringBuffer.append("\" Width=\"");
                        stringBuffer.append(writer.format(action.getWidth()));
                        stringBuffer.append("\" Height=\"");
                        stringBuffer.append(writer.format(action.getHeight()));
                        stringBuffer.append("\" ");
                        if (action.getPrevious() != null) {
                            stringBuffer.append("Previous=\"");
                            stringBuffer.append(action.getPrevious().getId());
                            stringBuffer.append("\" ");
                        }
                        if (action.getNext() != null) {
                            stringBuffer.append("Next=\"");
                            stringBuffer.append(action.getNext().getId());
                            stringBuffer.append("\" ");
                        }
                        if (action.getBodyAction() != null) {
                            stringBuffer.append("BodyAction=\"");
                            stringBuffer.append(action.getBodyAction().getId());
                            stringBuffer.append("\" ");
                        }
                        stringBuffer.append(">");
                        writer.write(action.getFillColor(), "FillColor", 6);
                        stringBuffer.append(TEXT_1053);
                        if (hasValue(action.getInitializerCode())) {
                            stringBuffer.append(TEXT_1054);
                            stringBuffer.append((Utils.toCDATA(action.getInitializerCode())));
                            stringBuffer.append("</Initializer>");
                        }
                        if (hasValue(action.getConditionCode())) {
                            stringBuffer.append(TEXT_1056);
                            stringBuffer.append((Utils.toCDATA(action.getConditionCode())));
                            stringBuffer.append("</Condition>");
                        }
                        if (hasValue(action.getIterationCode())) {
                            stringBuffer.append(TEXT_1058);
                            stringBuffer.append((Utils.toCDATA(action.getIterationCode())));
                            stringBuffer.append("</Counting>");
                        }
                        if (hasValue(action.getItemCode())) {
                            stringBuffer.append(TEXT_1060);
                            stringBuffer.append((Utils.toCDATA(action.getItemCode())));
                            stringBuffer.append("</Item>");
                        }
                        if (hasValue(action.getCollectionCode())) {
                            stringBuffer.append(TEXT_1062);
                            stringBuffer.append((Utils.toCDATA(action.getCollectionCode())));
                            stringBuffer.append("</Collection>");
                        }
                        stringBuffer.append(TEXT_1064);
                    }

                    stringBuffer.append(TEXT_1065);
                }
                stringBuffer.append(TEXT_1066);
                writer.rollback();

                //events
                writer.setMark();
                // Events section. Timeout and Rate go through the code-value writer.
                stringBuffer.append(TEXT_1067);
                for (Event event : (List<Event>) (List) activeObjectClass.getEvents()) {
                    writer.keep();
                    stringBuffer.append(TEXT_1068);
                    writer.write(event, 5);
                    stringBuffer.append(TEXT_1069);
                    stringBuffer.append(event.getTriggerType());
                    stringBuffer.append("\" Mode=\"");
                    stringBuffer.append(event.getMode());
                    stringBuffer.append("\">");
                    if (hasValue(event.getTimeout())) {
                        writer.write("Timeout", event.getTimeout(), 6, true);
                    }
                    if (hasValue(event.getRate())) {
                        writer.write("Rate", event.getRate(), 6, true);
                    }
                    // Timeout event properties are written only when ALP is set.
                    if (ALP) {
                        writer.write(event.getTimeoutEventProperties(), 6);
                    }
                    if (hasValue(event.getCondition())) {
                        stringBuffer.append(TEXT_1072);
                        stringBuffer.append((Utils.toCDATA(event.getCondition())));
                        stringBuffer.append("</Condition>");
                    }
                    stringBuffer.append(TEXT_1074);
                    if (hasValue(event.getAction())) {
                        stringBuffer.append(TEXT_1075);
                        stringBuffer.append((Utils.toCDATA(event.getAction())));
                        stringBuffer.append("</Action>");
                    }
                    if (!event.isLogging()) {
                        stringBuffer.append(TEXT_1077);
                        stringBuffer.append(event.isLogging());
                        stringBuffer.append("</Logging>");
                    }
                    stringBuffer.append(TEXT_1079);
                }
                stringBuffer.append(TEXT_1080);
                writer.rollback();

                //dynamic events
                writer.setMark();
                // Dynamic events section: arguments in order, then the action only when hasValue
                // holds and Logging only when false.
                stringBuffer.append(TEXT_1081);
                for (DynamicEvent dynamicEvent : (List<DynamicEvent>) (List) activeObjectClass.getDynamicEvents()) {
                    writer.keep();
                    stringBuffer.append(TEXT_1082);
                    writer.write(dynamicEvent, 5);
                    for (MethodArgument argument : (Collection<MethodArgument>) (Collection) dynamicEvent.getArguments()) {
                        stringBuffer.append(TEXT_1083);
                        stringBuffer.append((Utils.toCDATA(argument.getName())));
                        stringBuffer.append(TEXT_1084);
                        stringBuffer.append((Utils.toCDATA(argument.getType())));
                        stringBuffer.append(TEXT_1085);
                    }
                    if (hasValue(dynamicEvent.getAction())) {
                        stringBuffer.append(TEXT_1086);
                        stringBuffer.append((Utils.toCDATA(dynamicEvent.getAction())));
                        stringBuffer.append("</Action>");
                    }
                    if (!dynamicEvent.isLogging()) {
                        stringBuffer.append(TEXT_1088);
                        stringBuffer.append(dynamicEvent.isLogging());
                        stringBuffer.append("</Logging>");
                    }
                    stringBuffer.append(TEXT_1090);
                }
                stringBuffer.append(TEXT_1091);
                writer.rollback();


                writeMembers(writer, dataAnalysisWriter, container);


//agent links
                writer.setMark();
                // Agent links section, rolled back when there are none.
                stringBuffer.append(TEXT_1292);
                for (AgentLink connectionGroup : (Collection<AgentLink>) (Collection) activeObjectClass.getAgentLinks()) {
                    writer.keep();
                    stringBuffer.append(TEXT_1293);
                    writer.write(connectionGroup, 5);
                    if (hasValue(connectionGroup.getOnReceive())) {
                        stringBuffer.append(TEXT_1294);
                        stringBuffer.append((Utils.toCDATA(connectionGroup.getOnReceive())));
                        stringBuffer.append("</OnReceive>");
                    }
                    stringBuffer.append(TEXT_1296);
                    stringBuffer.append(connectionGroup.isHandleReceiveInConnections());
                    stringBuffer.append(TEXT_1297);
                    stringBuffer.append(connectionGroup.getType());
                    stringBuffer.append("</AgentLinkType>");
                    if (connectionGroup.getAgentType() != null) {
                        stringBuffer.append(TEXT_1299);
                        stringBuffer.append(connectionGroup.getAgentType().getId());
                        stringBuffer.append("</AgentReferenceId>");
                    }
                    stringBuffer.append(TEXT_1301);
                    stringBuffer.append(connectionGroup.isBidirectional());
                    stringBuffer.append("</AgentLinkBidirectional>");
                    if (connectionGroup.getBidirectionalPeer() != null) {
                        stringBuffer.append(TEXT_1303);
                        stringBuffer.append(connectionGroup.getBidirectionalPeer().getId());
                        stringBuffer.append("</BidirectionalPeerId>");
                    }
                    if (hasValue(connectionGroup.getMessageType())) {
                        stringBuffer.append(TEXT_1305);
                        stringBuffer.append((Utils.toCDATA(connectionGroup.getMessageType())));
                        stringBuffer.append("</MessageType>");
                    }
                    if (connectionGroup.getStatechartRefs().size() > 0) {
                        for (ItemReference ref : (Collection<ItemReference>) (Collection) connectionGroup.getStatechartRefs()) {
                            stringBuffer.append(TEXT_1307);
                            writer.write((IReference) ref, 6);
                            stringBuffer.append(TEXT_1308);
                        }
                    }
                    // DrawLine appears only when the line is drawn.
                    if (connectionGroup.isDrawLine()) {
                        stringBuffer.append(TEXT_1309);
                    }
                    stringBuffer.append(TEXT_1310);
                    // Line style, z-order, arrow and arrow position are read through toString, so
                    // each must be non-null.
                    stringBuffer.append(connectionGroup.getLineStyle().toString());
                    stringBuffer.append(TEXT_1311);
                    stringBuffer.append(writer.format(connectionGroup.getLineWidth()));
                    stringBuffer.append("</LineWidth>");
                    // LineColor appears only when a colour is set.
                    if (connectionGroup.getLineColor() != null) {
                        stringBuffer.append(TEXT_1313);
                        stringBuffer.append((connectionGroup.getLineColor()));
                        stringBuffer.append("</LineColor>");
                    }
                    stringBuffer.append(TEXT_1315);
                    stringBuffer.append(connectionGroup.getLineZOrder().toString());
                    stringBuffer.append(TEXT_1316);
                    stringBuffer.append(connectionGroup.getLineArrow().toString());
                    stringBuffer.append(TEXT_1317);
                    stringBuffer.append(connectionGroup.getLineArrowPosition().toString());
                    stringBuffer.append(TEXT_1318);
                }
                stringBuffer.append(TEXT_1319);
                writer.rollback();

                //container links
                stringBuffer.append(TEXT_1320);
                // TEXT_1320 is appended before this mark is set, so it stays in the output even
                // when the container links section is rolled back.
                writer.setMark();
                stringBuffer.append(TEXT_1321);
                for (ContainerLink link : (Collection<ContainerLink>) (Collection) activeObjectClass.getContainerLinks()) {
                    writer.keep();
                    stringBuffer.append(TEXT_1322);
                    writer.write(link, 5);
                    if (link.getAocReference() != null) {
                        stringBuffer.append(TEXT_1323);
                        writer.write((IReference) link.getAocReference(), 6);
                        stringBuffer.append(TEXT_1324);
                    }
                    stringBuffer.append(TEXT_1325);
                }
                stringBuffer.append(TEXT_1326);
                writer.rollback();

//embedded objects
                writer.setMark();
                stringBuffer.append(TEXT_1327);
                for (EmbeddedObject entity1 : activeObjectClass.getEmbeddedObjects()) {
                    writer.keep();
                    stringBuffer.append(TEXT_1328);
                    writer.write(entity1, 5);
                    stringBuffer.append(TEXT_1329);
                }
                stringBuffer.append(TEXT_1330);
                writer.rollback();

//generate animation
                stringBuffer.append(TEXT_1331);
                // The animation of the agent class comes from the presentation generator as ready
                // text.
                stringBuffer.append(generator.processPresentableElements(activeObjectClass));
    }

    /**
     * The variables of an agent type or an experiment.
     */
    /**
     * The agent type's Omniverse connectors, each an OmniverseConnector child of the agent type
     * with its graphical header and connection settings; settings not set are left out.
     */
    void writeOmniverseConnectors(ElementWriter writer, ActiveObjectClass activeObjectClass) {
        for (Object child : activeObjectClass.getChildren()) {
            if (child instanceof OmniverseConnector connector) {
                writer.stringBuffer.append(NL).append("\t\t\t<OmniverseConnector>");
                writer.write(connector, 4);
                writer.writeTag("ConnectorPort", connector.getConnectorPort(), 4);
                writer.writeTag("ConnectionMode", connector.getConnectionMode(), 4);
                writer.writeText("ScenePath", connector.getScenePath(), 4);
                writer.writeText("Password", connector.getPassword(), 4);
                writer.writeText("DX", connector.getDX(), 4);
                writer.writeText("DY", connector.getDY(), 4);
                writer.writeText("DZ", connector.getDZ(), 4);
                writer.writeText("RotationX", connector.getRotationX(), 4);
                writer.writeText("RotationY", connector.getRotationY(), 4);
                writer.writeText("RotationZ", connector.getRotationZ(), 4);
                writer.writeText("ScaleX", connector.getScaleX(), 4);
                writer.writeText("ScaleY", connector.getScaleY(), 4);
                writer.writeText("ScaleZ", connector.getScaleZ(), 4);
                writer.writeTag("MirrorBasis", connector.isMirrorBasis(), 4);
                writer.writeTag("OpenScene", connector.isOpenScene(), 4);
                writer.writeTag("StartConnector", connector.isStartConnector(), 4);
                writer.writeTag("UseGeneratedObjects", connector.isUseGeneratedObjects(), 4);
                writer.stringBuffer.append(NL).append("\t\t\t</OmniverseConnector>");
            }
        }
    }

    void writeVariables(ElementWriter writer, AbstractContainerElement container) {
        StringBuffer stringBuffer = writer.stringBuffer;
                //variables
                writer.setMark();
                // Variables section: written in full, then cut back by rollback when the container
                // has no variables.
                stringBuffer.append(TEXT_697);

                // True only for an interface SD agent, and never when ALP is set. It switches the
                // formula and expression tests below from hasValue to hasText.
                boolean isInterfaceSD = !ALP && Utils.isAOCIntefaceSD(container);

                // The instanceof branches are tested in order, so a type that extends another type
                // in this chain has to be tested before it. A variable of none of these types gets
                // only its opening text, header and closing text.
                for (Variable variable : (Collection<Variable>) (Collection) container.getVariables()) {
                    writer.keep();
                    stringBuffer.append(TEXT_698);
                    stringBuffer.append(variable.getClass().getSimpleName());
                    stringBuffer.append("\">");
                    // The cast picks the graphical writer, so every variable kind starts with the
                    // same header.
                    writer.write((AbstractGraphicalElement) variable, 5);
                    if (variable instanceof PlainVariable) {
                        PlainVariable var = (PlainVariable) (variable);
                        stringBuffer.append(TEXT_700);
                        stringBuffer.append(var.isSaveInSnapshot());
                        stringBuffer.append("\" Constant=\"");
                        stringBuffer.append(var.isConstant());
                        stringBuffer.append("\" AccessType=\"");
                        stringBuffer.append(var.getAccessType());
                        stringBuffer.append("\" StaticVariable=\"");
                        stringBuffer.append(var.isStaticVariable());
                        stringBuffer.append(TEXT_704);
                        stringBuffer.append((Utils.toCDATA(var.getType())));
                        stringBuffer.append("</Type>        ");

                        // Plain variable InitialValue goes through the code-value writer, whereas
                        // a stock variable's InitialValue below is written as CDATA text.
                        if (hasValue(var.getInitialValue())) {
                            writer.write("InitialValue", var.getInitialValue(), 6, true);
                        }
                        stringBuffer.append(TEXT_706);

                    } else if (variable instanceof FlowAuxVariable) {

                        FlowAuxVariable var = (FlowAuxVariable) variable;
                        stringBuffer.append(TEXT_707);
                        stringBuffer.append(var.isExternal());
                        stringBuffer.append("\" Constant=\"");
                        stringBuffer.append(var.isConstant());
                        stringBuffer.append("\" Array=\"");
                        stringBuffer.append(var.isArray());
                        stringBuffer.append("\" Flow=\"");
                        stringBuffer.append(var.isFlow());
                        stringBuffer.append("\">");

                        // Formula test: hasText for an interface SD agent, hasValue otherwise;
                        // Value below always uses hasValue.
                        if (isInterfaceSD ? hasText(var.getFormula()) : hasValue(var.getFormula())) {
                            stringBuffer.append(TEXT_712);
                            stringBuffer.append(Utils.toCDATA(var.getFormula()));
                            stringBuffer.append("</Formula>");
                        }

                        if (hasValue(var.getValue())) {
                            stringBuffer.append(TEXT_714);
                            stringBuffer.append(Utils.toCDATA(var.getValue()));
                            stringBuffer.append("</Value>");
                        }

                        writer.write(var, 6);
                        writer.writeShadows(var, 6);
                        stringBuffer.append(TEXT_716);
                    } else if (variable instanceof StockVariable) {

                        StockVariable var = (StockVariable) variable;

                        stringBuffer.append(TEXT_717);
                        stringBuffer.append(var.isArray());
                        stringBuffer.append(TEXT_718);
                        stringBuffer.append(((StockVariable) variable).getEquationStyle());
                        stringBuffer.append(TEXT_719);
                        stringBuffer.append(writer.format(((StockVariable) variable).getWidth()));
                        stringBuffer.append(TEXT_720);
                        stringBuffer.append(writer.format(((StockVariable) variable).getHeight()));
                        stringBuffer.append("</Height>");

                        if (isInterfaceSD ? hasText(var.getExpression()) : hasValue(var.getExpression())) {
                            stringBuffer.append(TEXT_722);
                            stringBuffer.append(Utils.toCDATA(var.getExpression()));
                            stringBuffer.append("</Expression>");
                        }

                        if (hasValue(var.getInitialValue())) {
                            stringBuffer.append(TEXT_724);
                            stringBuffer.append((Utils.toCDATA(var.getInitialValue())));
                            stringBuffer.append("</InitialValue>");
                        }

                        writer.write(var.getColor(), "Color", 6);
                        writer.write(var, 6);
                        writer.writeShadows(var, 6);
                        stringBuffer.append(TEXT_726);
                    } else if (variable instanceof CollectionVariable) {
                        CollectionVariable var = (CollectionVariable) variable;
                        stringBuffer.append(TEXT_727);
                        stringBuffer.append(var.isSaveInSnapshot());
                        stringBuffer.append("\" AccessType=\"");
                        stringBuffer.append(var.getAccessType());
                        stringBuffer.append("\" StaticVariable=\"");
                        stringBuffer.append(var.isStaticVariable());
                        stringBuffer.append(TEXT_730);
                        stringBuffer.append((Utils.toCDATA(var.getCollectionClass())));
                        stringBuffer.append("</CollectionClass>");
                        if (var.getElementClass() != null) {
                            stringBuffer.append(TEXT_732);
                            stringBuffer.append((Utils.toCDATA(var.getElementClass())));
                            stringBuffer.append("</ElementClass>");
                        }
                        if (var.getValueElementClass() != null) {
                            stringBuffer.append(TEXT_734);
                            stringBuffer.append((Utils.toCDATA(var.getValueElementClass())));
                            stringBuffer.append("</ValueElementClass>");
                        }
                        // An initializer whose code is exactly {} is treated as none and left out.
                        if (hasValue(var.getInitializerCode()) && !"{}".equals(var.getInitializerCode().getCode())) {
                            writer.write("CollectionInitializer", var.getInitializerCode(), 6, true);
                        }
                        stringBuffer.append(TEXT_736);
                        //Flow
                    } else if (variable instanceof Flow) {
                        Flow var = (Flow) variable;
                        stringBuffer.append(TEXT_737);
                        // SourceId and TargetId attributes appear only when the ends are model
                        // elements; ends of any other kind leave the attribute out.
                        if (var.getSource() instanceof AbstractModelElement) {
                            stringBuffer.append("SourceId=\"");
                            stringBuffer.append(((AbstractModelElement) var.getSource()).getId());
                            stringBuffer.append("\" ");
                        }
                        if (var.getTarget() instanceof AbstractModelElement) {
                            stringBuffer.append("TargetId=\"");
                            stringBuffer.append(((AbstractModelElement) var.getTarget()).getId());
                            stringBuffer.append("\" ");
                        }
                        stringBuffer.append("External=\"");
                        stringBuffer.append(var.isExternal());
                        stringBuffer.append("\" Constant=\"");
                        stringBuffer.append(var.isConstant());
                        stringBuffer.append("\" Array=\"");
                        stringBuffer.append(var.isArray());
                        stringBuffer.append("\">");
                        if (isInterfaceSD ? hasText(var.getFormula()) : hasValue(var.getFormula())) {
                            stringBuffer.append(TEXT_746);
                            stringBuffer.append(Utils.toCDATA(var.getFormula()));
                            stringBuffer.append("</Formula>");
                        }

                        if (hasValue(var.getValue())) {
                            stringBuffer.append(TEXT_748);
                            stringBuffer.append(Utils.toCDATA(var.getValue()));
                            stringBuffer.append("</Value>");
                        }

                        writer.write(var.getColor(), "Color", 6);
                        writer.write((DynamicVariable) var, 6);
                        writer.writeShadows(var, 6);
                        stringBuffer.append(TEXT_750);
                        stringBuffer.append(var.getValveIndex());
                        stringBuffer.append(TEXT_751);
                        // Flow points are written from the int x and y fields, unlike polyline
                        // points, which use the precise coordinates through format.
                        for (int i = 0; i < var.getPointList().size(); i++) {
                            Point pt = EclipseGeometry.fromPoint(var.getPointList().get(i));
                            stringBuffer.append(TEXT_752);
                            stringBuffer.append(pt.x);
                            stringBuffer.append("</X><Y>");
                            stringBuffer.append(pt.y);
                            stringBuffer.append("</Y></Point>");
                        }
                        stringBuffer.append(TEXT_755);
                        //AuxVariable
                    } else if (variable instanceof AuxVariable) {
                        AuxVariable var = (AuxVariable) variable;
                        stringBuffer.append(TEXT_756);
                        stringBuffer.append(var.isExternal());
                        stringBuffer.append("\" Constant=\"");
                        stringBuffer.append(var.isConstant());
                        stringBuffer.append("\" Array=\"");
                        stringBuffer.append(var.isArray());
                        stringBuffer.append("\">");
                        if (isInterfaceSD ? hasText(var.getFormula()) : hasValue(var.getFormula())) {
                            stringBuffer.append(TEXT_760);
                            stringBuffer.append(Utils.toCDATA(var.getFormula()));
                            stringBuffer.append("</Formula>");
                        }

                        if (hasValue(var.getValue())) {
                            stringBuffer.append(TEXT_762);
                            stringBuffer.append(Utils.toCDATA(var.getValue()));
                            stringBuffer.append("</Value>");
                        }

                        writer.write(var.getColor(), "Color", 6);
                        writer.write(var, 6);
                        writer.writeShadows(var, 6);
                        stringBuffer.append(TEXT_764);
                        //Parameter
                    } else if (variable instanceof Parameter) {
                        Parameter var = (Parameter) variable;
                        stringBuffer.append(TEXT_765);
                        stringBuffer.append(var.isSaveInSnapshot());
                        stringBuffer.append("\" ModificatorType=\"");
                        // ModificatorType comes from Utils.getModificatorFixed rather than from
                        // the parameter itself.
                        stringBuffer.append(Utils.getModificatorFixed(var));
                        stringBuffer.append(TEXT_767);
                        stringBuffer.append((Utils.toCDATA(var.getType())));
                        stringBuffer.append("</Type>");

                        if (var.getUnitType() != null) {
                            stringBuffer.append(TEXT_769);
                            stringBuffer.append((Utils.toCDATA(var.getUnitType())));
                            stringBuffer.append("</UnitType>");
                        }
                        if (var.getUnitOfValue() != null) {
                            stringBuffer.append(TEXT_771);
                            stringBuffer.append(var.getUnitOfValue().getClass().getSimpleName());
                            stringBuffer.append("\">");
                            stringBuffer.append((Utils.toCDATA(var.getUnitOfValue())));
                            stringBuffer.append("</UnitOfValue>");
                        }

                        stringBuffer.append(TEXT_774);
                        stringBuffer.append(var.isSystemDynamicsArray());
                        stringBuffer.append("</SdArray>");
                        writer.write(var, 5);

                        writer.write("DefaultValue", var.getDefaultValue(), 6, true);

                        if (hasValue(var.getOnChangeCode())) {
                            stringBuffer.append(TEXT_776);
                            stringBuffer.append((Utils.toCDATA(var.getOnChangeCode())));
                            stringBuffer.append("</OnChangeCode>");
                        }

                        for (MethodArgument arg : (Collection<MethodArgument>) (Collection) var.getArguments()) {
                            stringBuffer.append(TEXT_778);
                            stringBuffer.append((Utils.toCDATA(arg.getName())));
                            stringBuffer.append(TEXT_779);
                            stringBuffer.append((Utils.toCDATA(arg.getType())));
                            stringBuffer.append(TEXT_780);
                        }
                        stringBuffer.append(TEXT_781);
                        // The parameter editor must not be null, because its label is read right
                        // after it is written.
                        ParameterEditor paramEditor = var.getParamEditor();
                        writer.write(paramEditor, 7);
                        if (paramEditor.getLabel() != null) {
                            stringBuffer.append(TEXT_782);
                            stringBuffer.append((Utils.toCDATA(paramEditor.getLabel())));
                            stringBuffer.append("</Label>");
                        }
                        stringBuffer.append(TEXT_784);
                        stringBuffer.append(paramEditor.getEditorControlType());
                        stringBuffer.append("</EditorContolType>");

                        writer.write((LogicalTreeNode<HideCondition>) (LogicalTreeNode) paramEditor.getHideConditionsTree());
                        // Predefined values only when the list is non-null. Each is written with
                        // its own header and its value, and the value is left out when empty.
                        if (paramEditor.getPredefParamValues() != null) {
                            for (PredefParamValue paramValue : (Collection<PredefParamValue>) (Collection) paramEditor.getPredefParamValues()) {
                                stringBuffer.append(TEXT_786);
                                writer.write(paramValue, 8);

                                writer.write("Value", paramValue.getValue(), 8, true);

                                stringBuffer.append(TEXT_787);
                            }
                        }
                        stringBuffer.append(TEXT_788);
                        stringBuffer.append((Utils.toCDATA(paramEditor.getMinSliderValue())));
                        stringBuffer.append(TEXT_789);
                        stringBuffer.append((Utils.toCDATA(paramEditor.getMaxSliderValue())));
                        stringBuffer.append("</MaxSliderValue>");

                        if (paramEditor.getCustomFilter() != null) {
                            stringBuffer.append(TEXT_791);
                            stringBuffer.append(paramEditor.getCustomFilter());
                            stringBuffer.append("</CustomFilter>");
                        }
                        stringBuffer.append(TEXT_793);
                        stringBuffer.append(paramEditor.getDelimeterType());
                        stringBuffer.append("</DelimeterType>");

                        // StartSection only when the name is non-null and non-empty.
                        if (paramEditor.getStartSectionWithName() != null && paramEditor.getStartSectionWithName().length() != 0) {
                            stringBuffer.append(TEXT_795);
                            stringBuffer.append((Utils.toCDATA(paramEditor.getStartSectionWithName())));
                            stringBuffer.append("</StartSection>");
                        }

                        // AngleUnits is written only for the rotation editor.
                        if (paramEditor.getEditorControlType() == EditorControlEnum.ROTATION_EDITOR) {
                            stringBuffer.append(TEXT_797);
                            stringBuffer.append(paramEditor.getAngleUnits());
                            stringBuffer.append("</AngleUnits>");
                        }

                        stringBuffer.append(TEXT_799);
                    }
                    stringBuffer.append(TEXT_800);
                }
                stringBuffer.append(TEXT_801);
                writer.rollback();
    }

    /**
     * Functions, table functions, custom distributions, schedules, analysis data and connectivity
     * of an agent type or an experiment.
     */
    void writeMembers(ElementWriter writer, DataAnalysisWriter dataAnalysisWriter, AbstractContainerElement container) {
        StringBuffer stringBuffer = writer.stringBuffer;
//functions
                writer.setMark();
                // Functions come from the container. ModificatorType comes from
                // Utils.getModificatorFixed.
                stringBuffer.append(TEXT_1092);
                for (Function func : (List<Function>) (List) container.getFunctions()) {
                    writer.keep();
                    stringBuffer.append(TEXT_1093);
                    stringBuffer.append(func.getAccess());
                    stringBuffer.append("\" StaticFunction=\"");
                    stringBuffer.append(func.isStaticFunction());
                    stringBuffer.append(TEXT_1095);
                    stringBuffer.append(Utils.getModificatorFixed(func));
                    stringBuffer.append(TEXT_1096);
                    stringBuffer.append((Utils.toCDATA(func.getReturnType())));
                    stringBuffer.append("</ReturnType>");
                    writer.write((AbstractGraphicalElement) func, 5);
                    for (MethodArgument arg : (Collection<MethodArgument>) (Collection) func.getArguments()) {
                        stringBuffer.append(TEXT_1098);
                        stringBuffer.append((Utils.toCDATA(arg.getName())));
                        stringBuffer.append(TEXT_1099);
                        stringBuffer.append((Utils.toCDATA(arg.getType())));
                        stringBuffer.append(TEXT_1100);
                    }
                    if (hasValue(func.getBody())) {
                        stringBuffer.append(TEXT_1101);
                        stringBuffer.append((Utils.toCDATA(func.getBody())));
                        stringBuffer.append("</Body>");
                    }
                    stringBuffer.append(TEXT_1103);
                }
                stringBuffer.append(TEXT_1104);
                writer.rollback();


//tablefunctions
                writer.setMark();
                // Table functions section. Each one always gets its access, static flag and
                // header.
                stringBuffer.append(TEXT_1105);
                for (TableFunction tableFunc : (Collection<TableFunction>) (Collection) container.getTableFunctions()) {
                    writer.keep();
                    stringBuffer.append(TEXT_1106);
                    stringBuffer.append(tableFunc.getAccess());
                    stringBuffer.append("\" StaticFunction=\"");
                    stringBuffer.append(tableFunc.isStaticFunction());
                    stringBuffer.append("\">");
                    writer.write((AbstractGraphicalElement) tableFunc, 5);

                    // The table data is written only when ALP is set; the values query wrapper is
                    // present even when the query is null.
                    if (ALP) {
                        stringBuffer.append(TEXT_1109);
                        stringBuffer.append(tableFunc.getInterpolationMethod());
                        stringBuffer.append(TEXT_1110);
                        stringBuffer.append(tableFunc.getOutOfRangeBehaviour());
                        stringBuffer.append("</OutOfRangeBehaviour>");
                        if (tableFunc.getOutOfRangeCustomValue() != null) {
                            stringBuffer.append(TEXT_1112);
                            stringBuffer.append((Utils.toCDATA(tableFunc.getOutOfRangeCustomValue())));
                            stringBuffer.append("</OutOfRangeCustomValue>");
                        }
                        stringBuffer.append(TEXT_1114);
                        stringBuffer.append((Utils.toCDATA(tableFunc.getApproximationOrder())));
                        stringBuffer.append(TEXT_1115);
                        stringBuffer.append((Utils.toCDATA(tableFunc.isLoadFromDatabase())));
                        stringBuffer.append(TEXT_1116);
                        writer.write(tableFunc.getValuesQuery(), 6);
                        stringBuffer.append(TEXT_1117);
                        // Arguments and values are written as two separate runs over the same
                        // list, so the i-th Argument pairs with the i-th Value. For values (1, 10)
                        // and (2, 20) the output is Argument 1, Argument 2, Value 10, Value 20.
                        for (TableFunctionValue tfValue : (Collection<TableFunctionValue>) (Collection) tableFunc.getValues()) {
                            stringBuffer.append(TEXT_1118);
                            stringBuffer.append((Utils.toCDATA(tfValue.getArgument())));
                            stringBuffer.append("</Argument>");
                        }
                        for (TableFunctionValue tfValue : (Collection<TableFunctionValue>) (Collection) tableFunc.getValues()) {
                            stringBuffer.append(TEXT_1120);
                            stringBuffer.append((Utils.toCDATA(tfValue.getValue())));
                            stringBuffer.append("</Value>");
                        }
                    }
                    stringBuffer.append(TEXT_1122);
                }
                stringBuffer.append(TEXT_1123);
                writer.rollback();


//custom distributions
                writer.setMark();
                // Custom distributions section. The query writers are chosen by each query's
                // declared type, and a null query writes nothing between its TEXT_ pieces.
                stringBuffer.append(TEXT_1124);
                for (CustomDistribution distribution : (Collection<CustomDistribution>) (Collection) container.getCustomDistributions()) {
                    writer.keep();
                    stringBuffer.append(TEXT_1125);
                    writer.write(distribution, 5);
                    // All distribution data, including the four queries, is written only when ALP
                    // is set.
                    if (ALP) {
                        stringBuffer.append(TEXT_1126);
                        stringBuffer.append(distribution.getInterpolationMethod());
                        stringBuffer.append(TEXT_1127);
                        stringBuffer.append(distribution.getType());
                        stringBuffer.append(TEXT_1128);
                        stringBuffer.append(distribution.getDefinitionType());
                        stringBuffer.append(TEXT_1129);
                        stringBuffer.append(distribution.isStaticModificator());
                        stringBuffer.append(TEXT_1130);
                        stringBuffer.append((Utils.toCDATA(distribution.isLoadFromDatabase())));
                        stringBuffer.append(TEXT_1131);
                        writer.write(distribution.getRangesQuery(), 5);
                        stringBuffer.append(TEXT_1132);
                        writer.write(distribution.getFrequencyQuery(), 5);
                        stringBuffer.append(TEXT_1133);
                        writer.write(distribution.getSampleQuery(), 5);
                        stringBuffer.append(TEXT_1134);
                        writer.write(distribution.getOptionQuery(), 5);
                        stringBuffer.append(TEXT_1135);
                        for (TableFunctionValue tfValue : (Collection<TableFunctionValue>) (Collection) distribution.getValues()) {
                            stringBuffer.append(TEXT_1136);
                            stringBuffer.append((Utils.toCDATA(tfValue.getArgument())));
                            stringBuffer.append("</Argument>");
                        }
                        for (TableFunctionValue tfValue : (Collection<TableFunctionValue>) (Collection) distribution.getValues()) {
                            stringBuffer.append(TEXT_1138);
                            stringBuffer.append((Utils.toCDATA(tfValue.getValue())));
                            stringBuffer.append("</Value>");
                        }
                        // 0 is written as the options list id when the distribution has no options
                        // list, and likewise 0 as the option id for an option value without an
                        // option.
                        long optionListId = 0;
                        OptionsList optionList = (OptionsList) distribution.getOptionsList();
                        if (optionList != null) {
                            optionListId = optionList.getId();
                        }
                        stringBuffer.append(TEXT_1140);
                        stringBuffer.append((Utils.toCDATA(optionListId)));
                        stringBuffer.append(TEXT_1141);
                        for (CustomDistributionOptionValue optionValue : (Collection<CustomDistributionOptionValue>) (Collection) distribution.getOptionValues()) {
                            stringBuffer.append(TEXT_1142);
                            Option option = (Option) optionValue.getOption();
                            long optionId = 0;
                            if (option != null) {
                                optionId = option.getId();
                            }
                            stringBuffer.append(TEXT_1143);
                            stringBuffer.append((Utils.toCDATA(optionId)));
                            stringBuffer.append(TEXT_1144);
                            stringBuffer.append((Utils.toCDATA(optionValue.getValue())));
                            stringBuffer.append(TEXT_1145);
                        }
                        stringBuffer.append(TEXT_1146);
                        // The arguments of the same value list are written a third time here,
                        // after the option values, in the same order as above.
                        for (TableFunctionValue tfValue : (Collection<TableFunctionValue>) (Collection) distribution.getValues()) {
                            stringBuffer.append(TEXT_1147);
                            stringBuffer.append((Utils.toCDATA(tfValue.getArgument())));
                            stringBuffer.append("</Argument>");
                        }
                        // Sample entries are appended as Double text, not through format, so 3.0
                        // stays 3.0 here while the same number elsewhere would be written as 3.
                        for (Double sampleEntry : distribution.getSample()) {
                            stringBuffer.append(TEXT_1149);
                            stringBuffer.append((sampleEntry));
                            stringBuffer.append("</SampleEntry>");
                        }
                    }
                    stringBuffer.append(TEXT_1151);
                }
                stringBuffer.append(TEXT_1152);
                writer.rollback();

                //schedules
                writer.setMark();
                // Schedules section. Unit type and unit of value are written only when set.
                stringBuffer.append(TEXT_1153);
                for (Schedule schedule : (Collection<Schedule>) (Collection) container.getSchedules()) {
                    writer.keep();
                    stringBuffer.append(TEXT_1154);
                    writer.write((AbstractGraphicalElement) schedule, 5);
                    stringBuffer.append(TEXT_1155);
                    stringBuffer.append(schedule.getValueType());
                    stringBuffer.append("</ValueType>");
                    if (schedule.getUnitType() != null) {
                        stringBuffer.append(TEXT_1157);
                        stringBuffer.append((Utils.toCDATA(schedule.getUnitType())));
                        stringBuffer.append("</UnitType>");
                    }
                    if (schedule.getUnitOfValue() != null) {
                        stringBuffer.append(TEXT_1159);
                        stringBuffer.append(schedule.getUnitOfValue().getClass().getSimpleName());
                        stringBuffer.append("\">");
                        stringBuffer.append((Utils.toCDATA(schedule.getUnitOfValue())));
                        stringBuffer.append("</UnitOfValue>");
                    }
                    stringBuffer.append(TEXT_1162);
                    // The Object cast makes StringBuffer use append(Object), so a null value is
                    // written as the text null.
                    stringBuffer.append(schedule.getDefaultValue());
                    stringBuffer.append(TEXT_1163);
                    stringBuffer.append(schedule.getRepresentationMode());
                    stringBuffer.append(TEXT_1164);
                    stringBuffer.append(schedule.getRepresentationType());
                    stringBuffer.append(TEXT_1165);
                    stringBuffer.append(schedule.getFirstDayOfWeek());
                    stringBuffer.append(TEXT_1166);
                    stringBuffer.append(schedule.getTimeUnitsInterval());
                    stringBuffer.append(TEXT_1167);
                    stringBuffer.append(schedule.getRepeatTime());
                    stringBuffer.append(TEXT_1168);
                    stringBuffer.append(schedule.getRepeatTimeInterval());
                    stringBuffer.append(TEXT_1169);
                    stringBuffer.append(schedule.isSnapTo());
                    stringBuffer.append(TEXT_1170);
                    stringBuffer.append(schedule.getSnapToValue());
                    stringBuffer.append(TEXT_1171);
                    stringBuffer.append(schedule.getSnapToTimeUnits());
                    stringBuffer.append(TEXT_1172);
                    stringBuffer.append(schedule.isAllDayExceptionMode());
                    stringBuffer.append(TEXT_1173);
                    stringBuffer.append((Utils.toCDATA(schedule.isLoadFromDatabase())));
                    stringBuffer.append(TEXT_1174);
                    writer.write(schedule.getIntervalsQuery(), 6);
                    stringBuffer.append(TEXT_1175);
                    if (hasValue(schedule.getAction())) {
                        stringBuffer.append(TEXT_1176);
                        stringBuffer.append((Utils.toCDATA(schedule.getAction())));
                        stringBuffer.append("</Action>");
                    }
                    stringBuffer.append(TEXT_1178);
                    // Intervals, then exceptions, each in list order; their values are appended
                    // through append(Object) as well.
                    for (Interval interval : (Collection<Interval>) (Collection) schedule.getIntervals()) {
                        stringBuffer.append(TEXT_1179);
                        stringBuffer.append(interval.getStart());
                        stringBuffer.append(TEXT_1180);
                        stringBuffer.append(interval.getEnd());
                        stringBuffer.append(TEXT_1181);
                        stringBuffer.append(interval.getValue());
                        stringBuffer.append(TEXT_1182);
                    }
                    stringBuffer.append(TEXT_1183);
                    for (com.miremex.objectmodel.elements.graphical.schedule.Exception exceptionItem : (Collection<com.miremex.objectmodel.elements.graphical.schedule.Exception>) (Collection) schedule.getExceptions()) {
                        stringBuffer.append(TEXT_1184);
                        stringBuffer.append(exceptionItem.isAnnually());
                        stringBuffer.append(TEXT_1185);
                        stringBuffer.append(exceptionItem.getStart());
                        stringBuffer.append(TEXT_1186);
                        stringBuffer.append(exceptionItem.getEnd());
                        stringBuffer.append(TEXT_1187);
                        stringBuffer.append(exceptionItem.getValue());
                        stringBuffer.append(TEXT_1188);
                    }
                    stringBuffer.append(TEXT_1189);
                }
                stringBuffer.append(TEXT_1190);
                writer.rollback();

//analysis data
                writer.setMark();
                // Analysis data section. Each kind adds its own fields after the shared ones.
                stringBuffer.append(TEXT_1191);
                for (AbstractDataElement element : (List<AbstractDataElement>) (List) container.getAnalysisDataElements()) {
                    writer.keep();
                    if (element instanceof DataSet) {
                        stringBuffer.append(TEXT_1192);
                        dataAnalysisWriter.write((DataSet) element);
                        stringBuffer.append(TEXT_1193);
                        stringBuffer.append(((DataSet) element).getSamplesToKeep());
                        stringBuffer.append(TEXT_1194);
                    } else if (element instanceof Statistics) {
                        stringBuffer.append(TEXT_1195);
                        dataAnalysisWriter.write((Statistics) element);
                        stringBuffer.append(TEXT_1196);
                        stringBuffer.append(((Statistics) element).isDiscrete());
                        stringBuffer.append("</Discrete>");
                        if (hasValue(((Statistics) element).getValueCode())) {
                            stringBuffer.append(TEXT_1198);
                            stringBuffer.append((Utils.toCDATA(((Statistics) element).getValueCode())));
                            stringBuffer.append("</ValueCode>");
                        }
                        stringBuffer.append(TEXT_1200);
                    } else if (element instanceof HistogramData) {
                        HistogramData data = (HistogramData) element;
                        stringBuffer.append(TEXT_1201);
                        dataAnalysisWriter.write(data);
                        stringBuffer.append(TEXT_1202);
                        stringBuffer.append((Utils.toCDATA(data.getValue())));
                        stringBuffer.append(TEXT_1203);
                        stringBuffer.append(data.getNumberOfIntervals());
                        stringBuffer.append(TEXT_1204);
                        stringBuffer.append(data.isMinMaxAutodetect());
                        stringBuffer.append("</MinMaxAutodetect>");
                        if (hasValue(data.getRangeMinExpression())) {
                            stringBuffer.append(TEXT_1206);
                            stringBuffer.append((Utils.toCDATA(data.getRangeMinExpression())));
                            stringBuffer.append("</RangeMinExpression>");
                        }
                        if (hasValue(data.getRangeMaxExpression())) {
                            stringBuffer.append(TEXT_1208);
                            stringBuffer.append((Utils.toCDATA(data.getRangeMaxExpression())));
                            stringBuffer.append("</RangeMaxExpression>");
                        }
                        if (hasValue(data.getInitialIntervalSize())) {
                            stringBuffer.append(TEXT_1210);
                            stringBuffer.append((Utils.toCDATA(data.getInitialIntervalSize())));
                            stringBuffer.append("</InitialIntervalSize>");
                        }
                        stringBuffer.append(TEXT_1212);
                        stringBuffer.append(data.isCalculateCDF());
                        stringBuffer.append(TEXT_1213);
                        stringBuffer.append(data.isCalculatePercentiles());
                        stringBuffer.append(TEXT_1214);
                        stringBuffer.append(data.getLowPercent());
                        stringBuffer.append(TEXT_1215);
                        stringBuffer.append(data.getHighPercent());
                        stringBuffer.append(TEXT_1216);
                        stringBuffer.append((Utils.toCDATA(data.getTitle())));
                        stringBuffer.append(TEXT_1217);
                    } else if (element instanceof Histogram2DData) {
                        Histogram2DData data = (Histogram2DData) element;
                        stringBuffer.append(TEXT_1218);
                        dataAnalysisWriter.write(data);
                        stringBuffer.append(TEXT_1219);
                        stringBuffer.append(data.getHorizontalIntervals());
                        stringBuffer.append(TEXT_1220);
                        stringBuffer.append(data.getVerticalIntervals());
                        stringBuffer.append("</VerticalIntervals>");
                        if (hasValue(data.getVerticalRangeFromExpression())) {
                            stringBuffer.append(TEXT_1222);
                            stringBuffer.append((Utils.toCDATA(data.getVerticalRangeFromExpression())));
                            stringBuffer.append("</VerticalRangeFromExpression>");
                        }
                        if (hasValue(data.getVerticalRangeToExpression())) {
                            stringBuffer.append(TEXT_1224);
                            stringBuffer.append((Utils.toCDATA(data.getVerticalRangeToExpression())));
                            stringBuffer.append("</VerticalRangeToExpression>");
                        }
                        if (hasValue(data.getHorizontalRangeFromExpression())) {
                            stringBuffer.append(TEXT_1226);
                            stringBuffer.append((Utils.toCDATA(data.getHorizontalRangeFromExpression())));
                            stringBuffer.append("</HorizontalRangeFromExpression>");
                        }
                        if (hasValue(data.getHorizontalRangeToExpression())) {
                            stringBuffer.append(TEXT_1228);
                            stringBuffer.append((Utils.toCDATA(data.getHorizontalRangeToExpression())));
                            stringBuffer.append("</HorizontalRangeToExpression>");
                        }

                        if (ALP) {
                            // Envelopes are appended as plain double text, so 0.5 is written as
                            // 0.5 and 1 as 1.0. They appear only when ALP is set.
                            for (double envelope : data.getEnvelopes()) {
                                stringBuffer.append(TEXT_1230);
                                stringBuffer.append(envelope);
                                stringBuffer.append("</Envelope>");
                            }
                        }
                        stringBuffer.append(TEXT_1232);
                    } else {
                        // Only the four listed kinds are supported. Any other analysis data
                        // element aborts the whole generation with IllegalStateException.
                        throw new IllegalStateException("Unsupported data analisys element: " + element);
                    }
                }
                stringBuffer.append(TEXT_1233);
                writer.rollback();

                //databases
                writer.setMark();
                // One mark covers databases, queries, tables, inserts, updates, text files and
                // Excel files. The section is therefore dropped only when all seven lists are
                // empty, and any single item keeps the whole group wrapper.
                stringBuffer.append(TEXT_1234);
                for (Database database : (List<Database>) (List) container.getDatabases()) {
                    writer.keep();
                    stringBuffer.append(TEXT_1235);
                    writer.write(database, 5);
                    stringBuffer.append(TEXT_1236);
                }
                for (Query query : container.getQueries()) {
                    writer.keep();
                    stringBuffer.append(TEXT_1237);
                    writer.write(query, 5);
                    stringBuffer.append(TEXT_1238);
                    stringBuffer.append(query.getQueryType());
                    stringBuffer.append(TEXT_1239);
                    stringBuffer.append((Utils.toCDATA(query.getSqlStatement())));
                    stringBuffer.append(TEXT_1240);
                    stringBuffer.append((query.isMapping()));
                    stringBuffer.append(TEXT_1241);
                    stringBuffer.append(query.getMappingType());
                    stringBuffer.append("</MappingType>");
                    // Mapping details only for mapping queries. The target reference is written
                    // only when it matches the mapping type and is set; ExecuteOnStartup is
                    // written only in this case.
                    if (query.isMapping()) {
                        if (query.getMappingType() == QueryMappingTypeEnum.ACTIVE_OBJECT &&
                                query.getEmbeddedObjectReference() != null) {
                            stringBuffer.append(TEXT_1243);
                            writer.write((IReference) query.getEmbeddedObjectReference(), 6);
                            stringBuffer.append(TEXT_1244);
                        } else if ((query.getMappingType() == QueryMappingTypeEnum.COLLECTION &&
                                query.getCollectionReference() != null)) {
                            stringBuffer.append(TEXT_1245);
                            writer.write((IReference) query.getCollectionReference(), 6);
                            stringBuffer.append(TEXT_1246);
                        }
                        // Mapping pairs in list order, both sides as CDATA.
                        for (Pair<String, String> pair : query.getMappingList()) {
                            stringBuffer.append(TEXT_1247);
                            stringBuffer.append((Utils.toCDATA(pair.getFirst())));
                            stringBuffer.append(TEXT_1248);
                            stringBuffer.append((Utils.toCDATA(pair.getSecond())));
                            stringBuffer.append(TEXT_1249);
                        }
                        stringBuffer.append(TEXT_1250);
                        stringBuffer.append((query.isExecuteOnStartup()));
                        stringBuffer.append("</ExecuteOnStartup>");
                    }
                    stringBuffer.append(TEXT_1252);
                }
                for (KeyValueTable table : container.getTables()) {
                    writer.keep();
                    stringBuffer.append(TEXT_1253);
                    writer.write(table, 5);
                    stringBuffer.append(TEXT_1254);
                    stringBuffer.append((Utils.toCDATA(table.getKeyColumnType())));
                    stringBuffer.append(TEXT_1255);
                    stringBuffer.append((Utils.toCDATA(table.getKeyColumnName())));
                    stringBuffer.append(TEXT_1256);
                    stringBuffer.append((Utils.toCDATA(table.getValueColumnType())));
                    stringBuffer.append(TEXT_1257);
                    stringBuffer.append((Utils.toCDATA(table.getValueColumnName())));
                    stringBuffer.append(TEXT_1258);
                }
                for (Insert insert : container.getInserts()) {
                    writer.keep();
                    stringBuffer.append(TEXT_1259);
                    writer.write(insert, 5);
                    for (Pair<String, String> pair : insert.getMappingList()) {
                        stringBuffer.append(TEXT_1260);
                        stringBuffer.append((Utils.toCDATA(pair.getFirst())));
                        stringBuffer.append(TEXT_1261);
                        stringBuffer.append((Utils.toCDATA(pair.getSecond())));
                        stringBuffer.append(TEXT_1262);
                    }
                    stringBuffer.append(TEXT_1263);
                }
                for (Update update : container.getUpdates()) {
                    writer.keep();
                    stringBuffer.append(TEXT_1264);
                    writer.write(update, 5);
                    stringBuffer.append(TEXT_1265);
                    stringBuffer.append((Utils.toCDATA(update.getKeyColumn())));
                    stringBuffer.append("</KeyColumnName>");
                    for (MappingTable mappingTable : update.getMappingTables()) {
                        stringBuffer.append(TEXT_1267);
                        stringBuffer.append((Utils.toCDATA(mappingTable.getKeyValue())));
                        stringBuffer.append("</KeyValue>");
                        for (Pair<String, String> pair : mappingTable.getMappingList()) {
                            stringBuffer.append(TEXT_1269);
                            stringBuffer.append((Utils.toCDATA(pair.getFirst())));
                            stringBuffer.append(TEXT_1270);
                            stringBuffer.append((Utils.toCDATA(pair.getSecond())));
                            stringBuffer.append(TEXT_1271);
                        }
                        stringBuffer.append(TEXT_1272);
                    }
                    stringBuffer.append(TEXT_1273);
                }
                for (TextFile textFile : (List<TextFile>) (List) container.getTextFiles()) {
                    writer.keep();
                    stringBuffer.append(TEXT_1274);
                    writer.write(textFile, 5);
                    stringBuffer.append(TEXT_1275);
                    stringBuffer.append(textFile.getType());
                    stringBuffer.append(TEXT_1276);
                    stringBuffer.append((Utils.toCDATA(textFile.getUrl())));
                    stringBuffer.append("</Url>");
                    if (textFile.getResourceReference() != null) {
                        stringBuffer.append(TEXT_1278);
                        writer.write((IReference) textFile.getResourceReference(), 6);
                        stringBuffer.append(TEXT_1279);
                    }
                    stringBuffer.append(TEXT_1280);
                    stringBuffer.append(textFile.getMode());
                    stringBuffer.append(TEXT_1281);
                    stringBuffer.append(textFile.getCharsetName());
                    stringBuffer.append(TEXT_1282);
                    stringBuffer.append(textFile.getSeparators());
                    stringBuffer.append(TEXT_1283);
                }
                for (ExcelFile excelFile : (List<ExcelFile>) (List) container.getExcelFiles()) {
                    writer.keep();
                    stringBuffer.append(TEXT_1284);
                    writer.write(excelFile, 5);
                    if (excelFile.getResourceReference() != null) {
                        stringBuffer.append(TEXT_1285);
                        writer.write((IReference) excelFile.getResourceReference(), 6);
                        stringBuffer.append(TEXT_1286);
                    }
                    stringBuffer.append(TEXT_1287);
                    stringBuffer.append((excelFile.isSaveInSnapshot()));
                    stringBuffer.append(TEXT_1288);
                    stringBuffer.append((excelFile.isLoadOnStartup()));
                    stringBuffer.append(TEXT_1289);
                    stringBuffer.append((excelFile.isSaveOnDispose()));
                    stringBuffer.append(TEXT_1290);
                }
                stringBuffer.append(TEXT_1291);
                writer.rollback();
    }

    /**
     * The Java classes section, left out when there are none.
     */
    void writeJavaClasses(ElementWriter writer, Collection<JavaClass> javaClasses) {
        StringBuffer stringBuffer = writer.stringBuffer;
        writer.setMark();
        stringBuffer.append(TEXT_1334);
        for (JavaClass jc : javaClasses) {
            writer.keep();
            stringBuffer.append(TEXT_1335);
            writer.write(jc, 3);
            if (hasValue(jc.getText())) {
                stringBuffer.append(TEXT_1336);
                stringBuffer.append((Utils.toCDATA(jc.getText())));
                stringBuffer.append("</Text>");
            }
            stringBuffer.append(TEXT_1338);
        }
        stringBuffer.append(TEXT_1339);
        writer.rollback();
    }

    /**
     * A library's policies and palette.
     */
    void writePoliciesAndPalette(StringBuffer stringBuffer, Library library) {
        if (library.getLibraryPolicies() != null) {
            for (LibraryPolicy policy : (Collection<LibraryPolicy>) (Collection) library.getLibraryPolicies()) {
                // A policy without restrictions is left out entirely.
                if (policy.getRestrictions().size() > 0) {
                    stringBuffer.append(TEXT_1341);
                    // The Edition attribute appears only when the policy names a product edition.
                    if (policy.getProductEdition() != null) {
                        stringBuffer.append("Edition=\"");
                        stringBuffer.append((policy.getProductEdition()));
                        stringBuffer.append("\"");
                    }
                    stringBuffer.append(">");
                    // Restriction regex as CDATA, max count appended as it is.
                    for (Restriction restriction : (Collection<Restriction>) (Collection) policy.getRestrictions()) {
                        stringBuffer.append(TEXT_1345);
                        stringBuffer.append((Utils.toCDATA(restriction.getRegex())));
                        stringBuffer.append(TEXT_1346);
                        stringBuffer.append((restriction.getMaxCount()));
                        stringBuffer.append(TEXT_1347);
                    }
                    stringBuffer.append(TEXT_1348);
                }
            }
        }
        stringBuffer.append("    ");
        //---------------------------- write library palette descriptor

        if (library.getPaletteDescriptor() != null) {
            // Palette categories in order, each followed by its items.
            stringBuffer.append(TEXT_1350);
            for (String category : library.getPaletteDescriptor().getCategories().keySet()) {
                stringBuffer.append(TEXT_1351);
                stringBuffer.append(category);
                stringBuffer.append("</Id>");
                for (Object element : library.getPaletteDescriptor().getCategories().get(category)) {
                    // Class items are written with Class.getName, so a nested class appears in
                    // binary form, for example a.b.Outer$Inner. Agent class entries use the agent
                    // class's name, and anything else goes through its text form as
                    // LibraryElement.
                    if (element instanceof Class) {
                        Class<?> classElement = (Class<?>) element;
                        stringBuffer.append(TEXT_1353);
                        stringBuffer.append(classElement.getName());
                        stringBuffer.append("</Element>");
                    } else if (element instanceof AOCEntry) {
                        AOCEntry aocElement = (AOCEntry) element;
                        stringBuffer.append(TEXT_1355);
                        stringBuffer.append(aocElement.getActiveObjectClass().getName());
                        stringBuffer.append("</ActiveObjectClass>");
                    } else {
                        stringBuffer.append(TEXT_1357);
                        stringBuffer.append(element);
                        stringBuffer.append("</LibraryElement>");
                    }
                }
                stringBuffer.append(TEXT_1359);
            }
            stringBuffer.append(TEXT_1360);
            // AfterBlocks are written only when there is at least one.
            if (library.getPaletteDescriptor().getExtraElements().size() > 0) {
                stringBuffer.append(TEXT_1361);
                for (String afterBlock : library.getPaletteDescriptor().getExtraElements().keySet()) {
                    stringBuffer.append(TEXT_1362);
                    stringBuffer.append(afterBlock);
                    stringBuffer.append("</Name>");
                    // Only Class extras are written after a block; extras of any other kind are
                    // skipped.
                    for (Object extraElement : library.getPaletteDescriptor().getExtraElements().get(afterBlock)) {
                        if (extraElement instanceof Class) {
                            Class<?> classElement = (Class<?>) extraElement;
                            stringBuffer.append(TEXT_1364);
                            stringBuffer.append(classElement.getName());
                            stringBuffer.append("</Element>");
                        }
                    }
                    stringBuffer.append(TEXT_1366);
                }
                stringBuffer.append(TEXT_1367);
            }
            stringBuffer.append(TEXT_1368);
        }
    }
}
