/*
 * Builds the XML text of a model's project file by joining fixed text fragments, held in instance
 * fields, with values read from the object model. An instance is obtained through create, which
 * fixes the line separator that nearly every fragment embeds. generate then walks the Model in one
 * fixed order and appends to a single StringBuffer. It shares that buffer with an element writer
 * from the library descriptor generator, which writes agent types, element headers, references and
 * Java classes. Private helpers write shapes that repeat across experiment kinds. Each fragment
 * usually closes one element and opens the next, so fragments only nest correctly when they are
 * written in the order generate uses.
 */
package com.miremex.serialization;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMMethodArgument;
import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationInput;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationOutput;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.cloud.RunConfigurationAnimationProperties;
import com.miremex.objectmodel.elements.cloud.RunConfigurationInput;
import com.miremex.objectmodel.elements.cloud.RunConfigurationOutput;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.database.OMImportSettings;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.dimension.DimensionItem;
import com.miremex.objectmodel.elements.dimension.OMDimensionItem;
import com.miremex.objectmodel.elements.experiment.CustomExperiment;
import com.miremex.objectmodel.elements.experiment.ExperimentPresentationProperties;
import com.miremex.objectmodel.elements.experiment.MultipleRunsExperimentModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.OMConditionBase;
import com.miremex.objectmodel.elements.experiment.OMCustomExperiment;
import com.miremex.objectmodel.elements.experiment.OMExperimentModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.OMRLExperiment;
import com.miremex.objectmodel.elements.experiment.ParameterizedExperiment;
import com.miremex.objectmodel.elements.experiment.RLExperiment;
import com.miremex.objectmodel.elements.experiment.ReplicationProperties;
import com.miremex.objectmodel.elements.experiment.compareruns.CompareRunsExperiment;
import com.miremex.objectmodel.elements.experiment.compareruns.OMCompareRunsExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OMConstraint;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperimentParamValue;
import com.miremex.objectmodel.elements.experiment.optimization.OMRequirement;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMFreeformParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMRangeVariationParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperimentPresentationProperties;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.library.AOCEntry;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.library.OMAOCEntry;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.options.OMOption;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.options.Option;
import com.miremex.objectmodel.elements.options.OptionsList;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.OMDimensionItemReference;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Generates project XML. Holds the line-separator field and the constant XML text fragments
 * used when writing model elements.
 */
public class ProjectFileGenerator extends GeneratorBase {
  /**
   * Static hand-off slot for the line separator. The NL initializer reads it once, while an
   * instance is being constructed. create fills it just before construction and clears it right
   * after, so at any other time it holds null and a generator built with the plain constructor
   * falls back to the system separator. Because it is static, every instance and every thread
   * shares it, which is why create is synchronized.
   */
  protected static String nl;

  /**
   * Line break embedded in nearly every fragment below. Instance initializers run top to bottom
   * during construction, so each fragment built from NL sees the value fixed here. Java rejects a
   * simple-name forward reference in an initializer, so fragments must stay below this line. With
   * nl null it takes the system property line.separator: a carriage return plus line feed on
   * Windows, a single line feed on Linux. A generator made by create with a lone line feed uses
   * that everywhere, so TEXT_2 is then one character long.
   */
  public final String NL = nl == null ? (System.getProperties().getProperty("line.separator"))
      : nl;

  /**
   * An empty fragment. Appending it adds nothing, so it only holds a place in the fixed sequence
   * of writes.
   */
  protected final String TEXT_1 = "";

  /**
   * Fragments equal to NL recur between most open and close pairs, for example TEXT_5, TEXT_8 and
   * TEXT_11. Each one moves the next element onto a new line. Because they are all equal, swapping
   * two of them changes nothing, but leaving one out puts two elements on the same line. A line
   * break between elements does not change which elements are nested in which, so these fragments
   * shape the layout, not the structure.
   */
  protected final String TEXT_2 = NL;

  /**
   * Id pair. The value goes between opening and closing with no whitespace added, so an id of 5
   * gives <Id>5</Id>. The pair has no leading tabs, so its indentation comes only from what the
   * caller appended before it.
   */
  protected final String TEXT_3 = "<Id>";

  protected final String TEXT_4 = "</Id>";

  protected final String TEXT_5 = NL;

  /**
   * Name pair. A name containing a less-than sign or an ampersand would break the XML if written
   * raw, so callers in this class pass text such as names through Utils.toCDATA or cdata before it
   * goes between the tags.
   */
  protected final String TEXT_6 = "<Name>";

  protected final String TEXT_7 = "</Name>";

  protected final String TEXT_8 = NL;

  /**
   * Description pair, written like Id and Name: open, value, close, with an NL fragment before it
   * to start a new line.
   */
  protected final String TEXT_9 = "<Description>";

  protected final String TEXT_10 = "</Description>";

  protected final String TEXT_11 = NL;

  /**
   * ExcludeFromBuild pair. A boolean placed between the tags through StringBuffer.append comes out
   * as true or false, the same form the other flag elements in this class use.
   */
  protected final String TEXT_12 = "<ExcludeFromBuild>";

  protected final String TEXT_13 = "</ExcludeFromBuild>";

  protected final String TEXT_14 = NL;

  /**
   * The CustomModifierCode closing fragment ends with spaces and a tab after the tag. That
   * whitespace lands after the element, between it and the next one, not inside the code value.
   * The value itself ends exactly at the closing tag.
   */
  protected final String TEXT_15 = "<CustomModifierCode>";

  protected final String TEXT_16 = "</CustomModifierCode>                 \t";

  protected final String TEXT_17 = NL;

  /**
   * Offset pair, preceded by its NL separator. Like every simple pair here, it adds no attribute,
   * so the whole value sits in the element text.
   */
  protected final String TEXT_18 = "<Offset>";

  protected final String TEXT_19 = "</Offset>";

  protected final String TEXT_20 = NL;

  /**
   * OnForwardSide pair. Together with the Reversed pair that follows, it carries one flag each.
   * The two pairs are separate fields, so a caller can write either one without the other.
   */
  protected final String TEXT_21 = "<OnForwardSide>";

  protected final String TEXT_22 = "</OnForwardSide>";

  protected final String TEXT_23 = NL;

  protected final String TEXT_24 = "<Reversed>";

  protected final String TEXT_25 = "</Reversed>";

  protected final String TEXT_26 = NL;

  /**
   * LimitedCapacity pair, followed by the Capacity pair. Both are written as plain text between
   * their tags, with an NL fragment placed before each.
   */
  protected final String TEXT_27 = "<LimitedCapacity>";

  protected final String TEXT_28 = "</LimitedCapacity>";

  protected final String TEXT_29 = NL;

  protected final String TEXT_30 = "<Capacity>";

  protected final String TEXT_31 = "</Capacity>";

  protected final String TEXT_32 = NL;

  /**
   * AdditionalClassCode pair. The same tag text appears again in TEXT_444 and TEXT_445 and in the
   * experiment fragments with deeper tab indents. Each context keeps its own field, so changing
   * the indentation of one does not move the others.
   */
  protected final String TEXT_33 = "<AdditionalClassCode>";

  protected final String TEXT_34 = "</AdditionalClassCode>";

  protected final String TEXT_35 = NL;

  /**
   * Point pieces that make up a whole ClientAreaTopLeft element. Writing x 10 and y 20 between
   * them gives <ClientAreaTopLeft><X>10</X><Y>20</Y></ClientAreaTopLeft>. The three fields must be
   * written in order, with exactly one value between each pair.
   */
  protected final String TEXT_36 = "<ClientAreaTopLeft><X>";

  protected final String TEXT_37 = "</X><Y>";

  protected final String TEXT_38 = "</Y></ClientAreaTopLeft>";

  protected final String TEXT_39 = NL;

  /**
   * Bare X and Y pieces with no wrapping element. TEXT_40, 3, TEXT_41, 4, TEXT_42 give
   * <X>3</X><Y>4</Y>, so the element that should hold the coordinates has to be opened and closed
   * by the caller around them.
   */
  protected final String TEXT_40 = "<X>";

  protected final String TEXT_41 = "</X><Y>";

  protected final String TEXT_42 = "</Y>";

  protected final String TEXT_43 = NL;

  /**
   * Label offset pieces. They follow the same three-part pattern as ClientAreaTopLeft, with x and
   * y filled in between, inside a Label element opened and closed by the fragments themselves.
   */
  protected final String TEXT_44 = "<Label><X>";

  protected final String TEXT_45 = "</X><Y>";

  protected final String TEXT_46 = "</Y></Label>";

  protected final String TEXT_47 = NL;

  /**
   * PublicFlag pair. The PresentationFlag pair follows the same pattern; each takes one flag
   * between its tags.
   */
  protected final String TEXT_48 = "<PublicFlag>";

  protected final String TEXT_49 = "</PublicFlag>";

  protected final String TEXT_50 = NL;

  protected final String TEXT_51 = "<PresentationFlag>";

  protected final String TEXT_52 = "</PresentationFlag>";

  protected final String TEXT_53 = NL;

  /**
   * ShowLabel and Lock pairs, each preceded by its NL separator and filled with a single value.
   */
  protected final String TEXT_54 = "<ShowLabel>";

  protected final String TEXT_55 = "</ShowLabel>";

  protected final String TEXT_56 = NL;

  protected final String TEXT_57 = "<Lock>";

  protected final String TEXT_58 = "</Lock>";

  protected final String TEXT_59 = NL;

  /**
   * DrawMode pair. Whatever string or enum form the caller passes is written as it is between the
   * tags.
   */
  protected final String TEXT_60 = "<DrawMode>";

  protected final String TEXT_61 = "</DrawMode>";

  protected final String TEXT_62 = NL;

  /**
   * Generic opening tag with a Class attribute, in three pieces. Writing name N and class C
   * between them gives <N Class="C">. Because the attribute value sits inside double quotes, a
   * class text containing a double quote would end the attribute early.
   */
  protected final String TEXT_63 = "<";

  protected final String TEXT_64 = " Class=\"";

  protected final String TEXT_65 = "\">";

  protected final String TEXT_66 = NL;

  /**
   * Generic closing tag. The name written between these two pieces must equal the name written
   * after TEXT_63, because nothing here checks that they match.
   */
  protected final String TEXT_67 = "</";

  protected final String TEXT_68 = ">";

  protected final String TEXT_69 = NL;

  /**
   * Value element with a Class attribute. The class goes after TEXT_70, TEXT_71 ends the start
   * tag, the value follows, and TEXT_72 closes it: <Value Class="C">v</Value>.
   */
  protected final String TEXT_70 = "<Value Class=\"";

  protected final String TEXT_71 = "\">";

  protected final String TEXT_72 = "</Value>";

  protected final String TEXT_73 = NL;

  /**
   * A second copy of the generic opening tag with a Class attribute. It pairs with TEXT_81 and
   * TEXT_82, which close the same name after the Code pair written in between.
   */
  protected final String TEXT_74 = "<";

  protected final String TEXT_75 = " Class=\"";

  protected final String TEXT_76 = "\">";

  protected final String TEXT_77 = NL;

  /**
   * Code pair, placed between the generic opening tag above and its matching close below.
   */
  protected final String TEXT_78 = "<Code>";

  protected final String TEXT_79 = "</Code>";

  protected final String TEXT_80 = NL;

  protected final String TEXT_81 = "</";

  protected final String TEXT_82 = ">";

  protected final String TEXT_83 = NL;

  /**
   * Unit element with a Class attribute, in the same three-piece form as the Value element: class,
   * then unit value, then </Unit>.
   */
  protected final String TEXT_84 = "<Unit Class=\"";

  protected final String TEXT_85 = "\">";

  protected final String TEXT_86 = "</Unit>";

  protected final String TEXT_87 = NL;

  /**
   * TableReference block. In field order the NL fragment TEXT_89 comes between opening and
   * closing, so when written in that order the closing tag starts its own line after the nested
   * reference text.
   */
  protected final String TEXT_88 = "<TableReference>";

  protected final String TEXT_89 = NL;

  protected final String TEXT_90 = "</TableReference>";

  protected final String TEXT_91 = NL;

  /**
   * ArgumentColumnReference block, built like TableReference: opening tag, NL, closing tag, with
   * the nested reference placed by the caller.
   */
  protected final String TEXT_92 = "<ArgumentColumnReference>";

  protected final String TEXT_93 = NL;

  protected final String TEXT_94 = "</ArgumentColumnReference>";

  protected final String TEXT_95 = NL;

  protected final String TEXT_96 = "<ValueColumnReference>";

  protected final String TEXT_97 = NL;

  protected final String TEXT_98 = "</ValueColumnReference>";

  protected final String TEXT_99 = NL;

  /**
   * StartColumnReference and EndColumnReference blocks. The same tag pairs appear again further
   * down, from TEXT_132, as separate fields so each writing position keeps its own constant.
   */
  protected final String TEXT_100 = "<StartColumnReference>";

  protected final String TEXT_101 = NL;

  protected final String TEXT_102 = "</StartColumnReference>";

  protected final String TEXT_103 = NL;

  protected final String TEXT_104 = "<EndColumnReference>";

  protected final String TEXT_105 = NL;

  protected final String TEXT_106 = "</EndColumnReference>";

  protected final String TEXT_107 = NL;

  /**
   * NumberOfObservationColumnReference block, again open, NL, close, with the reference content
   * supplied between.
   */
  protected final String TEXT_108 = "<NumberOfObservationColumnReference>";

  protected final String TEXT_109 = NL;

  protected final String TEXT_110 = "</NumberOfObservationColumnReference>";

  protected final String TEXT_111 = NL;

  protected final String TEXT_112 = "<ValueColumnReference>";

  protected final String TEXT_113 = NL;

  protected final String TEXT_114 = "</ValueColumnReference>";

  protected final String TEXT_115 = NL;

  /**
   * WeightColumnReference block, built like the other column reference blocks and placed between
   * two ValueColumnReference blocks in field order.
   */
  protected final String TEXT_116 = "<WeightColumnReference>";

  protected final String TEXT_117 = NL;

  protected final String TEXT_118 = "</WeightColumnReference>";

  protected final String TEXT_119 = NL;

  protected final String TEXT_120 = "<ValueColumnReference>";

  protected final String TEXT_121 = NL;

  protected final String TEXT_122 = "</ValueColumnReference>";

  protected final String TEXT_123 = NL;

  /**
   * OptionColumnReference block, the same open, NL, close pattern as the other column references.
   */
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
   * Third copy of the generic opening with a Class attribute. It is followed by a Type pair and a
   * ColumnReference block before TEXT_155 and TEXT_156 close the name written after TEXT_144.
   */
  protected final String TEXT_144 = "<";

  protected final String TEXT_145 = " Class=\"";

  protected final String TEXT_146 = "\">";

  protected final String TEXT_147 = NL;

  /**
   * Type pair inside the element opened just above. The value between is written as given.
   */
  protected final String TEXT_148 = "<Type>";

  protected final String TEXT_149 = "</Type>";

  protected final String TEXT_150 = NL;

  /**
   * ColumnReference block inside the same element. It ends with an NL so the generic closing tag
   * that follows starts a new line.
   */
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

  protected final String TEXT_161 = ";";

  protected final String TEXT_162 = NL;

  protected final String TEXT_163 = "</";

  protected final String TEXT_164 = ">";

  protected final String TEXT_165 = NL;

  /**
   * Bare opening tag with no attribute. A name N between the two pieces gives <N>.
   */
  protected final String TEXT_166 = "<";

  protected final String TEXT_167 = ">";

  protected final String TEXT_168 = NL;

  protected final String TEXT_169 = "<ColumnReference>";

  protected final String TEXT_170 = NL;

  protected final String TEXT_171 = "</ColumnReference>";

  protected final String TEXT_172 = NL;

  /**
   * Operator pair, written after a ColumnReference block and before the generic closing tag, so in
   * this sequence each element has one column reference followed by one operator.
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

  /**
   * IsAgentEntity pair, inside an element opened by the generic Class-attribute fragment just
   * above it.
   */
  protected final String TEXT_209 = "<IsAgentEntity>";

  protected final String TEXT_210 = "</IsAgentEntity>";

  protected final String TEXT_211 = NL;

  /**
   * EntityEmbeddedObject block. NL comes right after the opening tag, so the nested content starts
   * on its own line.
   */
  protected final String TEXT_212 = "<EntityEmbeddedObject>";

  protected final String TEXT_213 = NL;

  protected final String TEXT_214 = "</EntityEmbeddedObject>";

  protected final String TEXT_215 = NL;

  protected final String TEXT_216 = "</";

  protected final String TEXT_217 = ">";

  protected final String TEXT_218 = NL;

  /**
   * Unit pair whose closing fragment ends with a space. The space lands after the element, not
   * inside the unit value.
   */
  protected final String TEXT_219 = "<Unit>";

  protected final String TEXT_220 = "</Unit> ";

  protected final String TEXT_221 = NL;

  /**
   * Array block with tab-indented children: a Dimension block one tab in, then a CustomExpression
   * holding a Coordinate block and an Expression two tabs in. Each child fragment starts with its
   * tabs, so the caller adds only NL between them.
   */
  protected final String TEXT_222 = "<Array>";

  protected final String TEXT_223 = NL;

  protected final String TEXT_224 = "\t<Dimension>";

  protected final String TEXT_225 = NL;

  /**
   * Dimension block inside Array. The nested content goes between opening and closing, with NL
   * fragments around it.
   */
  protected final String TEXT_226 = "\t</Dimension>";

  protected final String TEXT_227 = NL;

  /**
   * CustomExpression opening, one tab in. Coordinate and Expression follow two tabs in, and
   * TEXT_237 closes it, so each custom expression holds one coordinate and one expression.
   */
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

  /**
   * Shadow block: opening, NL, closing, with the nested content written between.
   */
  protected final String TEXT_245 = "<Shadow>";

  protected final String TEXT_246 = NL;

  protected final String TEXT_247 = "</Shadow>";

  protected final String TEXT_248 = NL;

  /**
   * Two-dimensional Points list. Each point is TEXT_251, x, TEXT_252, y, TEXT_253, so a point at
   * 1, 2 becomes <Point><X>1</X><Y>2</Y></Point>, with an NL fragment between points.
   */
  protected final String TEXT_249 = "<Points>";

  protected final String TEXT_250 = NL;

  protected final String TEXT_251 = "<Point><X>";

  protected final String TEXT_252 = "</X><Y>";

  protected final String TEXT_253 = "</Y></Point>";

  protected final String TEXT_254 = NL;

  protected final String TEXT_255 = "</Points>";

  protected final String TEXT_256 = NL;

  /**
   * Three-dimensional Points list. It has an extra Z piece, so a point at 1, 2, 3 becomes
   * <Point><X>1</X><Y>2</Y><Z>3</Z></Point>.
   */
  protected final String TEXT_257 = "<Points>";

  protected final String TEXT_258 = NL;

  protected final String TEXT_259 = "<Point><X>";

  protected final String TEXT_260 = "</X><Y>";

  protected final String TEXT_261 = "</Y><Z>";

  protected final String TEXT_262 = "</Z></Point>";

  protected final String TEXT_263 = NL;

  protected final String TEXT_264 = "</Points>";

  /**
   * AutoUpdate opening with NL and five tabs built in, so the caller adds no separator before it.
   */
  protected final String TEXT_265 =
      NL + "\t\t\t\t\t<AutoUpdate>";

  protected final String TEXT_266 = "</AutoUpdate>";

  /**
   * Logging opening, also with NL and five tabs built in. It pairs with TEXT_268.
   */
  protected final String TEXT_267 = NL + "\t\t\t\t\t<Logging>";

  protected final String TEXT_268 = "</Logging>";

  protected final String TEXT_269 = NL;

  /**
   * Output block opening. Type, UnitType, UnitOfValue, ComputationMoment and ComputationDate
   * follow, each with its own NL fragment, before TEXT_288 closes it.
   */
  protected final String TEXT_270 = "<Output>";

  protected final String TEXT_271 = NL;

  protected final String TEXT_272 = "<Type>";

  protected final String TEXT_273 = "</Type>";

  protected final String TEXT_274 = NL;

  /**
   * UnitType pair inside Output. The UnitOfValue element after it carries its class as an
   * attribute.
   */
  protected final String TEXT_275 = "<UnitType>";

  protected final String TEXT_276 = "</UnitType>";

  protected final String TEXT_277 = NL;

  /**
   * UnitOfValue with a Class attribute, filled as class, then unit value, then closing.
   */
  protected final String TEXT_278 = "<UnitOfValue Class=\"";

  protected final String TEXT_279 = "\">";

  protected final String TEXT_280 = "</UnitOfValue>";

  protected final String TEXT_281 = NL;

  /**
   * ComputationMoment pair. ComputationDate follows, giving two optional ways to state when the
   * output is computed.
   */
  protected final String TEXT_282 = "<ComputationMoment>";

  protected final String TEXT_283 = "</ComputationMoment>";

  protected final String TEXT_284 = NL;

  protected final String TEXT_285 = "<ComputationDate>";

  protected final String TEXT_286 = "</ComputationDate>";

  protected final String TEXT_287 = NL;

  protected final String TEXT_288 = "</Output>";

  protected final String TEXT_289 = NL;

  /**
   * OccurrenceAtTime pair, followed by OccurrenceDate. Each is written with its own NL fragment
   * before it.
   */
  protected final String TEXT_290 = "<OccurrenceAtTime>";

  protected final String TEXT_291 = "</OccurrenceAtTime>";

  protected final String TEXT_292 = NL;

  protected final String TEXT_293 = "<OccurrenceDate>";

  protected final String TEXT_294 = "</OccurrenceDate>";

  protected final String TEXT_295 = NL;

  /**
   * RouteProviderType pair, first of the route provider fragments that run up to the route graph
   * resource reference.
   */
  protected final String TEXT_296 = "<RouteProviderType>";

  protected final String TEXT_297 = "</RouteProviderType>";

  protected final String TEXT_298 = NL;

  protected final String TEXT_299 = "<RouteNotFound>";

  protected final String TEXT_300 = "</RouteNotFound>";

  protected final String TEXT_301 = NL;

  /**
   * OnlineRouteProvider pair, then TransportType and RoutingMethod pairs, each on its own line.
   */
  protected final String TEXT_302 = "<OnlineRouteProvider>";

  protected final String TEXT_303 = "</OnlineRouteProvider>";

  protected final String TEXT_304 = NL;

  protected final String TEXT_305 = "<TransportType>";

  protected final String TEXT_306 = "</TransportType>";

  protected final String TEXT_307 = NL;

  protected final String TEXT_308 = "<RoutingMethod>";

  protected final String TEXT_309 = "</RoutingMethod>";

  protected final String TEXT_310 = NL;

  /**
   * PathfindingAlgorithm pair, then CustomRouteProvider and CustomRouteProviderCode pairs.
   */
  protected final String TEXT_311 = "<PathfindingAlgorithm>";

  protected final String TEXT_312 = "</PathfindingAlgorithm>";

  protected final String TEXT_313 = NL;

  protected final String TEXT_314 = "<CustomRouteProvider>";

  protected final String TEXT_315 = "</CustomRouteProvider>";

  protected final String TEXT_316 = NL;

  protected final String TEXT_317 = "<CustomRouteProviderCode>";

  protected final String TEXT_318 = "</CustomRouteProviderCode>";

  protected final String TEXT_319 = NL;

  /**
   * RouteSourceResourceReference block. NL after the opening tag lets the nested reference start
   * on its own line; RouteGraphResourceReference follows in the same form.
   */
  protected final String TEXT_320 = "<RouteSourceResourceReference>";

  protected final String TEXT_321 = NL;

  protected final String TEXT_322 = "</RouteSourceResourceReference>";

  protected final String TEXT_323 = NL;

  protected final String TEXT_324 = "<RouteGraphResourceReference>";

  protected final String TEXT_325 = NL;

  protected final String TEXT_326 = "</RouteGraphResourceReference>";

  /**
   * Generic condition element whose name is written twice. Name N after TEXT_327, then Id, Name,
   * Type, Expression and Condition values between TEXT_328 to TEXT_332, then TEXT_333, N again,
   * and TEXT_334. The two names must match, or the XML is not well formed.
   */
  protected final String TEXT_327 =
      NL + "\t\t\t\t\t<";

  protected final String TEXT_328 = ">" + NL + "\t\t\t\t\t\t<Id>";

  protected final String TEXT_329 = "</Id>" + NL + "\t\t\t\t\t\t<Name>";

  protected final String TEXT_330 = "</Name>" + NL + "\t\t\t\t\t\t<Type>";

  protected final String TEXT_331 = "</Type>" + NL + "\t\t\t\t\t\t<Expression>";

  protected final String TEXT_332 = "</Expression>" + NL + "\t\t\t\t\t\t<Condition>";

  protected final String TEXT_333 =
      "</Condition>" + NL + "\t\t\t\t\t</";

  protected final String TEXT_334 = ">";

  protected final String TEXT_335 = NL;

  /**
   * ItemName, ClassName and PackageName pairs, each preceded by its NL separator and each holding
   * one text value.
   */
  protected final String TEXT_336 = "<ItemName>";

  protected final String TEXT_337 = "</ItemName>";

  protected final String TEXT_338 = NL;

  protected final String TEXT_339 = "<ClassName>";

  protected final String TEXT_340 = "</ClassName>";

  protected final String TEXT_341 = NL;

  protected final String TEXT_342 = "<PackageName>";

  protected final String TEXT_343 = "</PackageName>";

  protected final String TEXT_344 = NL;

  /**
   * Map entry block. Item opens, Key holds the key content between two NL fragments, Value holds
   * the value content, and TEXT_356 closes Item. One block is written per entry.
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

  protected final String TEXT_354 = "</Value>";

  protected final String TEXT_355 = NL;

  protected final String TEXT_356 = "</Item>";

  protected final String TEXT_357 = NL;

  /**
   * DatabaseCode pair, then a TableName pair, each with one value between its tags.
   */
  protected final String TEXT_358 = "<DatabaseCode>";

  protected final String TEXT_359 = "</DatabaseCode>";

  protected final String TEXT_360 = NL;

  protected final String TEXT_361 = "<TableName>";

  protected final String TEXT_362 = "</TableName>";

  protected final String TEXT_363 = NL;

  /**
   * Named element with a value: name N, value v and name N again give <N>v</N>. Both names must be
   * written the same.
   */
  protected final String TEXT_364 = "<";

  protected final String TEXT_365 = ">";

  protected final String TEXT_366 = "</";

  protected final String TEXT_367 = ">";

  protected final String TEXT_368 = NL;

  /**
   * Empty element in two pieces: name N between them gives <N/>, for a value with no content.
   */
  protected final String TEXT_369 = "<";

  protected final String TEXT_370 = "/>";

  protected final String TEXT_371 = NL;

  /**
   * Bare opening tag; a name between the two pieces gives <N>, with the content and the close
   * written by the caller.
   */
  protected final String TEXT_372 = "<";

  protected final String TEXT_373 = ">";

  protected final String TEXT_374 = NL;

  /**
   * Element pair marked Contained true, followed by the same pair marked Contained false. The
   * attribute is fixed text, so the caller chooses the flag by choosing which pair to write.
   */
  protected final String TEXT_375 = "<Element Contained=\"true\">";

  protected final String TEXT_376 = "</Element>";

  protected final String TEXT_377 = NL;

  protected final String TEXT_378 = "<Element Contained=\"false\">";

  protected final String TEXT_379 = "</Element>";

  protected final String TEXT_380 = NL;

  protected final String TEXT_381 = "</";

  protected final String TEXT_382 = ">";

  protected final String TEXT_383 = NL;

  /**
   * PresentationId pair, followed by an ActiveObjectClass block whose NL after the opening tag
   * puts the nested content on its own line.
   */
  protected final String TEXT_384 = "<PresentationId>";

  protected final String TEXT_385 = "</PresentationId>";

  protected final String TEXT_386 = NL;

  protected final String TEXT_387 = "<ActiveObjectClass>";

  protected final String TEXT_388 = NL;

  protected final String TEXT_389 = "</ActiveObjectClass>";

  protected final String TEXT_390 = NL;

  /**
   * GenericParameterSubstitute block that wraps a GenericParameterSubstituteReference block. Both
   * openings are followed by NL, so the reference content starts on a fresh line.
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
   * Parameters block: each Parameter holds a Name pair and a Properties block of Property entries
   * with Key and Value. Openings and closings alternate with NL fragments, so the nesting follows
   * field order.
   */
  protected final String TEXT_399 = "<Parameters>";

  protected final String TEXT_400 = NL;

  protected final String TEXT_401 = "<Parameter>";

  protected final String TEXT_402 = NL;

  protected final String TEXT_403 = "<Name>";

  protected final String TEXT_404 = "</Name>";

  protected final String TEXT_405 = NL;

  /**
   * Properties block inside a Parameter. Each Property holds one Key pair and one Value pair.
   */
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

  /**
   * ReplicationFlag pair, followed by the EnvironmentCode pair.
   */
  protected final String TEXT_424 = "<ReplicationFlag>";

  protected final String TEXT_425 = "</ReplicationFlag>";

  protected final String TEXT_426 = NL;

  /**
   * EnvironmentCode opening. Its closing is TEXT_428 further down.
   */
  protected final String TEXT_427 = "<EnvironmentCode>";

  /*
  * Holds the fixed text pieces of an MireMex project XML file. The pieces are meant to be written
  * in sequence, with model values placed between an opening piece and its closing piece. The output
  * only nests correctly if that order is kept.
  */
  
  protected final java.lang.String TEXT_428 = "</EnvironmentCode>";
  /**
   * CollectionType pair. The InEnvironment element after it has its value fixed as true inside the
   * fragment itself.
   */
  protected final java.lang.String TEXT_429 = NL;
  protected final java.lang.String TEXT_430 = "<CollectionType>";
  protected final java.lang.String TEXT_431 = "</CollectionType>";
  protected final java.lang.String TEXT_432 = NL;
  /**
   * InEnvironment with its value built in, so writing the field always states true. A trailing tab
   * follows the closing tag.
   */
  protected final java.lang.String TEXT_433 = "<InEnvironment>true</InEnvironment>\t";
  protected final java.lang.String TEXT_434 = NL;
  /**
   * InitialLocationType pair, followed by NodeCode, RouteProviderCode and a second
   * AdditionalClassCode pair.
   */
  protected final java.lang.String TEXT_435 = "<InitialLocationType>";
  protected final java.lang.String TEXT_436 = "</InitialLocationType>";
  protected final java.lang.String TEXT_437 = NL;
  protected final java.lang.String TEXT_438 = "<NodeCode>";
  protected final java.lang.String TEXT_439 = "</NodeCode>";
  protected final java.lang.String TEXT_440 = NL;
  protected final java.lang.String TEXT_441 = "<RouteProviderCode>";
  protected final java.lang.String TEXT_442 = "</RouteProviderCode>";
  protected final java.lang.String TEXT_443 = NL;
  protected final java.lang.String TEXT_444 = "<AdditionalClassCode>";
  protected final java.lang.String TEXT_445 = "</AdditionalClassCode>";
  protected final java.lang.String TEXT_446 = NL;
  /**
   * InitializationType pair, then an InitializationDatabaseTableQuery block with NL after its
   * opening, then InitializationDatabaseType.
   */
  protected final java.lang.String TEXT_447 = "<InitializationType>";
  protected final java.lang.String TEXT_448 = "</InitializationType>";
  protected final java.lang.String TEXT_449 = NL;
  protected final java.lang.String TEXT_450 = "<InitializationDatabaseTableQuery>";
  protected final java.lang.String TEXT_451 = NL;
  protected final java.lang.String TEXT_452 = "</InitializationDatabaseTableQuery>";
  protected final java.lang.String TEXT_453 = NL;
  protected final java.lang.String TEXT_454 = "<InitializationDatabaseType>";
  protected final java.lang.String TEXT_455 = "</InitializationDatabaseType>";
  protected final java.lang.String TEXT_456 = NL;
  /**
   * QuantityColumn block. NL after the opening tag sets the nested column content on its own line.
   */
  protected final java.lang.String TEXT_457 = "<QuantityColumn>";
  protected final java.lang.String TEXT_458 = NL;
  protected final java.lang.String TEXT_459 = "</QuantityColumn>";
  protected final java.lang.String TEXT_460 = NL;
  /**
   * ParameterToDatabaseColumnMapping block, with a tab fragment in field order between the opening
   * and the NL before the close.
   */
  protected final java.lang.String TEXT_461 = "<ParameterToDatabaseColumnMapping>";
  protected final java.lang.String TEXT_462 = "\t";
  protected final java.lang.String TEXT_463 = NL;
  protected final java.lang.String TEXT_464 = "</ParameterToDatabaseColumnMapping>";
  protected final java.lang.String TEXT_465 = NL;
  /**
   * Logging pair, then the database connection pairs: DatabaseType, ConnectionURL,
   * ConnectOnStartup and DatabaseName.
   */
  protected final java.lang.String TEXT_466 = "<Logging>";
  protected final java.lang.String TEXT_467 = "</Logging>";
  protected final java.lang.String TEXT_468 = NL;
  protected final java.lang.String TEXT_469 = "<DatabaseType>";
  protected final java.lang.String TEXT_470 = "</DatabaseType>";
  protected final java.lang.String TEXT_471 = NL;
  protected final java.lang.String TEXT_472 = "<ConnectionURL>";
  protected final java.lang.String TEXT_473 = "</ConnectionURL>";
  protected final java.lang.String TEXT_474 = NL;
  protected final java.lang.String TEXT_475 = "<ConnectOnStartup>";
  protected final java.lang.String TEXT_476 = "</ConnectOnStartup>";
  protected final java.lang.String TEXT_477 = NL;
  protected final java.lang.String TEXT_478 = "<DatabaseName>";
  protected final java.lang.String TEXT_479 = "</DatabaseName>";
  protected final java.lang.String TEXT_480 = NL;
  /**
   * ResourceReference block for the connection, with NL after its opening.
   */
  protected final java.lang.String TEXT_481 = "<ResourceReference>";
  protected final java.lang.String TEXT_482 = NL;
  protected final java.lang.String TEXT_483 = "</ResourceReference>";
  protected final java.lang.String TEXT_484 = NL;
  /**
   * Host pair, then JdbcDriverClassName, Login and Password pairs, each on its own line.
   */
  protected final java.lang.String TEXT_485 = "<Host>";
  protected final java.lang.String TEXT_486 = "</Host>";
  protected final java.lang.String TEXT_487 = NL;
  protected final java.lang.String TEXT_488 = "<JdbcDriverClassName>";
  protected final java.lang.String TEXT_489 = "</JdbcDriverClassName>";
  protected final java.lang.String TEXT_490 = NL;
  protected final java.lang.String TEXT_491 = "<Login>";
  protected final java.lang.String TEXT_492 = "</Login>";
  protected final java.lang.String TEXT_493 = NL;
  protected final java.lang.String TEXT_494 = "<Password>";
  protected final java.lang.String TEXT_495 = "</Password>";
  protected final java.lang.String TEXT_496 = "\t\t\t\t\t";
  protected final java.lang.String TEXT_497 = NL;
  /**
   * TestDate and TestStatus pairs, each written with one value.
   */
  protected final java.lang.String TEXT_498 = "<TestDate>";
  protected final java.lang.String TEXT_499 = "</TestDate>";
  protected final java.lang.String TEXT_500 = NL;
  protected final java.lang.String TEXT_501 = "<TestStatus>";
  protected final java.lang.String TEXT_502 = "</TestStatus>";
  protected final java.lang.String TEXT_503 = NL;
  /**
   * HideConditions opening with an Operator attribute: operator text O between the two pieces
   * gives <HideConditions Operator="O">. HideCondition blocks go inside before TEXT_507 closes it.
   */
  protected final java.lang.String TEXT_504 = "<HideConditions Operator=\"";
  protected final java.lang.String TEXT_505 = "\">";
  protected final java.lang.String TEXT_506 = NL;
  protected final java.lang.String TEXT_507 = "</HideConditions>";
  protected final java.lang.String TEXT_508 = NL;
  /**
   * HideCondition block holding a ParameterId pair and an Operation pair.
   */
  protected final java.lang.String TEXT_509 = "<HideCondition>";
  protected final java.lang.String TEXT_510 = NL;
  protected final java.lang.String TEXT_511 = "<ParameterId>";
  protected final java.lang.String TEXT_512 = "</ParameterId>";
  protected final java.lang.String TEXT_513 = NL;
  protected final java.lang.String TEXT_514 = "<Operation>";
  protected final java.lang.String TEXT_515 = "</Operation>";
  protected final java.lang.String TEXT_516 = NL;
  protected final java.lang.String TEXT_517 = "</HideCondition>";
  /**
   * FreezeXAxis, HorizontalAxisExpression and VerticalAxisExpression openings, each with NL and
   * five tabs built in, paired with their closings.
   */
  protected final java.lang.String TEXT_518 = NL + "\t\t\t\t\t<FreezeXAxis>";
  protected final java.lang.String TEXT_519 = "</FreezeXAxis>";
  protected final java.lang.String TEXT_520 = NL + "\t\t\t\t\t<HorizontalAxisExpression>";
  protected final java.lang.String TEXT_521 = "</HorizontalAxisExpression>";
  protected final java.lang.String TEXT_522 = NL + "\t\t\t\t\t<VerticalAxisExpression>";
  protected final java.lang.String TEXT_523 = "</VerticalAxisExpression>";
  /**
   * The header declares UTF-8, so the stream that receives this text has to be encoded as UTF-8,
   * or readers will decode non-ASCII values wrongly. The WorkspaceVersion is a fixed literal.
   * MireMexVersion is left open inside its quotes, so the next value lands in the attribute, and
   * a value containing a double quote would end the attribute early.
   */
  protected final java.lang.String TEXT_524 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
		+ NL + "<!--" + NL + "*************************************************" + NL + "\t         MireMex Project File " + NL + "*************************************************\t         " + NL + "-->" + NL + "<MireMexWorkspace WorkspaceVersion=\"1.9\" MireMexVersion=\"";
  /**
   * This closes the MireMexVersion quote and opens AlpVersion, so the two version values must be
   * written in exactly this order.
   */
  protected final java.lang.String TEXT_525 = "\" AlpVersion=\"";
  /**
   * Ends the AlpVersion attribute and the root start tag, then opens Model on the next line. It
   * must follow the format version value.
   */
  protected final java.lang.String TEXT_526 = "\">" + NL + "<Model>";
  /**
   * Model settings chain written right after the model's own header. Engine version E, package P
   * and time unit U give NL, tab, <EngineVersion>E</EngineVersion>, NL, tab,
   * <JavaPackageName>P</JavaPackageName>, NL, tab, <ModelTimeUnit>U</ModelTimeUnit>. Each fragment
   * after the first closes one element and opens the next.
   */
  protected final java.lang.String TEXT_527 = NL + "\t<EngineVersion>";
  protected final java.lang.String TEXT_528 = "</EngineVersion>" + NL + "\t<JavaPackageName>";
  protected final java.lang.String TEXT_529 = "</JavaPackageName>" + NL + "\t<ModelTimeUnit>";
  protected final java.lang.String TEXT_530 = "</ModelTimeUnit>";
  /**
   * Opens Dimensions one tab in; TEXT_544 closes it after the last dimension.
   */
  protected final java.lang.String TEXT_531 = NL + "\t<Dimensions>";
  /**
   * Opens one Dimension, two tabs in, preceded by an XML comment line that marks each dimension in
   * the file.
   */
  protected final java.lang.String TEXT_532 = NL + "\t\t<!--   =========   Dimension   ========  -->" + NL + "\t\t<Dimension>";
  /**
   * Type and Range of a dimension: TEXT_533, type, TEXT_534, range, TEXT_535 give <Type>t</Type>,
   * a line break, then <Range>r</Range>.
   */
  protected final java.lang.String TEXT_533 = NL + "\t\t\t<Type>";
  protected final java.lang.String TEXT_534 = "</Type>" + NL + "\t\t\t<Range>";
  protected final java.lang.String TEXT_535 = "</Range>";
  /**
   * SuperDimension block wrapping the reference to the dimension this one is built on. Its closing
   * starts with NL, so the reference content ends before a line break.
   */
  protected final java.lang.String TEXT_536 = NL + "\t\t\t<SuperDimension>";
  protected final java.lang.String TEXT_537 = NL + "\t\t\t</SuperDimension>";
  /**
   * Element block that wraps one item reference of the super dimension. It has no Value child.
   */
  protected final java.lang.String TEXT_538 = NL + "\t\t\t<Element>";
  protected final java.lang.String TEXT_539 = NL + "\t\t\t</Element>";
  /**
   * Element block for an item of the dimension itself. The item's data goes after TEXT_540, then
   * its value between TEXT_541 and TEXT_542, which also closes Element.
   */
  protected final java.lang.String TEXT_540 = NL + "\t\t\t<Element>";
  protected final java.lang.String TEXT_541 = NL + "\t\t\t\t<Value>";
  protected final java.lang.String TEXT_542 = "</Value>" + NL + "\t\t\t</Element>";
  /**
   * Closes one Dimension, two tabs in; TEXT_544 then closes the Dimensions list one tab in.
   */
  protected final java.lang.String TEXT_543 = NL + "\t\t</Dimension>";
  protected final java.lang.String TEXT_544 = NL + "\t</Dimensions>";
  /**
   * OptionLists list, each OptionList holding Option blocks; openings and closings step through
   * one, two and three tabs.
   */
  protected final java.lang.String TEXT_545 = NL + "\t<OptionLists>";
  protected final java.lang.String TEXT_546 = NL + "\t\t<OptionList>";
  protected final java.lang.String TEXT_547 = NL + "\t\t\t<Option>";
  protected final java.lang.String TEXT_548 = NL + "\t\t\t</Option>";
  protected final java.lang.String TEXT_549 = NL + "\t\t</OptionList>";
  protected final java.lang.String TEXT_550 = NL + "\t</OptionLists>";
  /**
   * Opens the ActiveObjectClasses list; the marker comment line that follows is written before
   * each agent type.
   */
  protected final java.lang.String TEXT_551 = NL + "\t<ActiveObjectClasses>";
  protected final java.lang.String TEXT_552 = NL + "\t\t<!--   =========   Active Object Class   ========  -->";
  /**
   * Opens one ActiveObjectClass, two tabs in. Its contents use three-tab fragments such as
   * ForceAnimationInSpace and Import.
   */
  protected final java.lang.String TEXT_553 = NL + "\t\t<ActiveObjectClass>";
  protected final java.lang.String TEXT_554 = NL + "\t\t\t<ForceAnimationInSpace>";
  protected final java.lang.String TEXT_555 = "</ForceAnimationInSpace>";
  protected final java.lang.String TEXT_556 = NL + "\t\t\t<Import>";
  protected final java.lang.String TEXT_557 = "</Import>";
  /**
   * Extends pair for the superclass text, followed by an ExtendsReference block whose closing
   * begins with NL.
   */
  protected final java.lang.String TEXT_558 = NL + "\t\t\t<Extends>";
  protected final java.lang.String TEXT_559 = "</Extends>";
  protected final java.lang.String TEXT_560 = NL + "\t\t\t<ExtendsReference>";
  protected final java.lang.String TEXT_561 = NL + "\t\t\t</ExtendsReference>";
  /**
   * Parameters list of an agent type. Each Parameter opens with its Name already started in
   * TEXT_563, so the name text follows it directly.
   */
  protected final java.lang.String TEXT_562 = NL + "\t\t\t<Parameters>";
  protected final java.lang.String TEXT_563 = NL + "\t\t\t\t<Parameter>" + NL + "\t\t\t\t\t<Name>";
  protected final java.lang.String TEXT_564 = "</Name>";
  protected final java.lang.String TEXT_565 = NL + "\t\t\t\t</Parameter>";
  protected final java.lang.String TEXT_566 = NL + "\t\t\t</Parameters>";
  /**
   * Implements, StartupCode, DestroyCode and Generic pairs, each on its own line three tabs in.
   */
  protected final java.lang.String TEXT_567 = NL + "\t\t\t<Implements>";
  protected final java.lang.String TEXT_568 = "</Implements>";
  protected final java.lang.String TEXT_569 = NL + "\t\t\t<StartupCode>";
  protected final java.lang.String TEXT_570 = "</StartupCode>";
  protected final java.lang.String TEXT_571 = NL + "\t\t\t<DestroyCode>";
  protected final java.lang.String TEXT_572 = "</DestroyCode>";
  protected final java.lang.String TEXT_573 = NL + "\t\t\t<Generic>";
  protected final java.lang.String TEXT_574 = "</Generic>";
  /**
   * GenericParameter block with a label pair and two type blocks. The type closings begin with
   * tabs and an NL, so each type's nested content ends on its own line.
   */
  protected final java.lang.String TEXT_575 = NL + "\t\t\t<GenericParameter>";
  protected final java.lang.String TEXT_576 = NL + "\t\t\t\t<GenericParameterLabel>";
  protected final java.lang.String TEXT_577 = "</GenericParameterLabel>";
  protected final java.lang.String TEXT_578 = NL + "\t\t\t\t<GenericParameterTypeIn>";
  protected final java.lang.String TEXT_579 = "\t\t\t\t" + NL + "\t\t\t\t</GenericParameterTypeIn>";
  protected final java.lang.String TEXT_580 = NL + "\t\t\t\t<GenericParameterTypeOut>";
  protected final java.lang.String TEXT_581 = "\t\t\t\t" + NL + "\t\t\t\t</GenericParameterTypeOut>";
  protected final java.lang.String TEXT_582 = NL + "\t\t\t</GenericParameter>";
  /**
   * FlowchartBlock and Logging pairs of an agent type.
   */
  protected final java.lang.String TEXT_583 = NL + "\t\t\t<FlowchartBlock>";
  protected final java.lang.String TEXT_584 = "</FlowchartBlock>";
  protected final java.lang.String TEXT_585 = NL + "\t\t\t<Logging>";
  protected final java.lang.String TEXT_586 = "</Logging>";
  /**
   * Chain of five settings where each fragment closes one element and opens the next. Values u, s,
   * l, e and m in turn give FlowChartsUsage u, SamplesToKeep s, LimitNumberOfArrayElements l,
   * ElementsLimitValue e and MakeDefaultViewArea m. A value missing from the sequence shifts every
   * later one into the wrong element.
   */
  protected final java.lang.String TEXT_587 = NL + "\t\t\t<FlowChartsUsage>";
  protected final java.lang.String TEXT_588 = "</FlowChartsUsage>" + NL + "\t\t\t<SamplesToKeep>";
  protected final java.lang.String TEXT_589 = "</SamplesToKeep>" + NL + "\t\t\t<LimitNumberOfArrayElements>";
  protected final java.lang.String TEXT_590 = "</LimitNumberOfArrayElements>" + NL + "\t\t\t<ElementsLimitValue>";
  protected final java.lang.String TEXT_591 = "</ElementsLimitValue>" + NL + "\t\t\t<MakeDefaultViewArea>";
  protected final java.lang.String TEXT_592 = "</MakeDefaultViewArea>";
  /**
   * SceneSkybox pair, three tabs in.
   */
  protected final java.lang.String TEXT_593 = NL + "\t\t\t<SceneSkybox>";
  protected final java.lang.String TEXT_594 = "</SceneSkybox>";
  /**
   * Opens AgentProperties and starts its SpaceType. The chain through TEXT_599 fills SpaceType,
   * EnvironmentDefinesInitialLocation, RotateAnimationTowardsMovement and
   * RotateAnimationVertically, in that order.
   */
  protected final java.lang.String TEXT_595 = NL + "\t\t\t<AgentProperties>" + NL + "\t \t\t\t<SpaceType>";
  protected final java.lang.String TEXT_596 = "</SpaceType>\t\t\t" + NL + "\t\t\t\t<EnvironmentDefinesInitialLocation>";
  protected final java.lang.String TEXT_597 = "</EnvironmentDefinesInitialLocation>" + NL + "\t\t\t\t<RotateAnimationTowardsMovement>";
  protected final java.lang.String TEXT_598 = "</RotateAnimationTowardsMovement>" + NL + "\t\t\t\t<RotateAnimationVertically>";
  protected final java.lang.String TEXT_599 = "</RotateAnimationVertically>";
  /**
   * Coordinate code pairs XCode, YCode, ZCode, ColumnCode and RowCode, four tabs in and each
   * optional in its own pair.
   */
  protected final java.lang.String TEXT_600 = NL + "\t\t\t\t<XCode>";
  protected final java.lang.String TEXT_601 = "</XCode>";
  protected final java.lang.String TEXT_602 = NL + "\t\t\t\t<YCode>";
  protected final java.lang.String TEXT_603 = "</YCode>";
  protected final java.lang.String TEXT_604 = NL + "\t\t\t\t<ZCode>";
  protected final java.lang.String TEXT_605 = "</ZCode>";
  protected final java.lang.String TEXT_606 = NL + "\t\t\t\t<ColumnCode>";
  protected final java.lang.String TEXT_607 = "</ColumnCode>";
  protected final java.lang.String TEXT_608 = NL + "\t\t\t\t<RowCode>";
  protected final java.lang.String TEXT_609 = "</RowCode>";
  /**
   * Agent action code pairs: OnArrival, flowchart block entry and exit, resource seize and
   * release, step codes, and latitude and longitude codes, before TEXT_628 closes AgentProperties.
   */
  protected final java.lang.String TEXT_610 = NL + "\t\t\t\t<OnArrival>";
  protected final java.lang.String TEXT_611 = "</OnArrival>";
  protected final java.lang.String TEXT_612 = NL + "\t\t\t\t<OnEnterFlowchartBlock>";
  protected final java.lang.String TEXT_613 = "</OnEnterFlowchartBlock>";
  protected final java.lang.String TEXT_614 = NL + "\t\t\t\t<OnExitFlowchartBlock>";
  protected final java.lang.String TEXT_615 = "</OnExitFlowchartBlock>";
  protected final java.lang.String TEXT_616 = NL + "\t\t\t\t<OnSeizeResource>";
  protected final java.lang.String TEXT_617 = "</OnSeizeResource>";
  protected final java.lang.String TEXT_618 = NL + "\t\t\t\t<OnReleaseResource>";
  protected final java.lang.String TEXT_619 = "</OnReleaseResource>";
  protected final java.lang.String TEXT_620 = NL + "\t\t\t\t<AfterStepCode>";
  protected final java.lang.String TEXT_621 = "</AfterStepCode>";
  protected final java.lang.String TEXT_622 = NL + "\t\t\t\t<BeforeStepCode>";
  protected final java.lang.String TEXT_623 = "</BeforeStepCode>";
  protected final java.lang.String TEXT_624 = NL + "\t\t\t\t<LatitudeCode>";
  protected final java.lang.String TEXT_625 = "</LatitudeCode>";
  protected final java.lang.String TEXT_626 = NL + "\t\t\t\t<LongitudeCode>";
  protected final java.lang.String TEXT_627 = "</LongitudeCode>";
  protected final java.lang.String TEXT_628 = NL + "\t\t\t</AgentProperties>";
  /**
   * Opens EnvironmentProperties and starts EnableSteps. The step codes, space type and the size
   * codes of the space follow as separate pairs.
   */
  protected final java.lang.String TEXT_629 = NL + "\t\t\t<EnvironmentProperties>" + NL + "\t\t\t\t\t<EnableSteps>";
  protected final java.lang.String TEXT_630 = "</EnableSteps>";
  protected final java.lang.String TEXT_631 = NL + "\t\t\t\t\t<BeforeStepCode>";
  protected final java.lang.String TEXT_632 = "</BeforeStepCode>";
  protected final java.lang.String TEXT_633 = NL + "\t\t\t\t\t<AfterStepCode>";
  protected final java.lang.String TEXT_634 = "</AfterStepCode>";
  protected final java.lang.String TEXT_635 = NL + "\t\t\t\t\t<SpaceType>";
  protected final java.lang.String TEXT_636 = "</SpaceType>";
  protected final java.lang.String TEXT_637 = NL + "\t\t\t\t\t<WidthCode>";
  protected final java.lang.String TEXT_638 = "</WidthCode>";
  protected final java.lang.String TEXT_639 = NL + "\t\t\t\t\t<HeightCode>";
  protected final java.lang.String TEXT_640 = "</HeightCode>";
  protected final java.lang.String TEXT_641 = NL + "\t\t\t\t\t<ZHeightCode>";
  protected final java.lang.String TEXT_642 = "</ZHeightCode>";
  protected final java.lang.String TEXT_643 = NL + "\t\t\t\t\t<ColumnsCountCode>";
  protected final java.lang.String TEXT_644 = "</ColumnsCountCode>";
  protected final java.lang.String TEXT_645 = NL + "\t\t\t\t\t<RowsCountCode>";
  protected final java.lang.String TEXT_646 = "</RowsCountCode>";
  /**
   * Chain that closes and opens in one fragment: NeigborhoodType, LayoutType,
   * LayoutTypeApplyOnStartup, NetworkType and NetworkTypeApplyOnStartup, written as five values in
   * that order.
   */
  protected final java.lang.String TEXT_647 = NL + "\t\t\t\t\t<NeigborhoodType>";
  protected final java.lang.String TEXT_648 = "</NeigborhoodType>" + NL + "\t\t\t\t\t<LayoutType>";
  protected final java.lang.String TEXT_649 = "</LayoutType>" + NL + "\t\t\t\t\t<LayoutTypeApplyOnStartup>";
  protected final java.lang.String TEXT_650 = "</LayoutTypeApplyOnStartup>" + NL + "\t\t\t\t\t<NetworkType>";
  protected final java.lang.String TEXT_651 = "</NetworkType>" + NL + "\t\t\t\t\t<NetworkTypeApplyOnStartup>";
  protected final java.lang.String TEXT_652 = "</NetworkTypeApplyOnStartup>";
  /**
   * Network parameter code pairs: connections per agent, connections range, neighbor link fraction
   * and M, plus the GIS map code.
   */
  protected final java.lang.String TEXT_653 = NL + "\t\t\t\t\t<ConnectionsPerAgentCode>";
  protected final java.lang.String TEXT_654 = "</ConnectionsPerAgentCode>";
  protected final java.lang.String TEXT_655 = NL + "\t\t\t\t\t<ConnectionsRangeCode>";
  protected final java.lang.String TEXT_656 = "</ConnectionsRangeCode>";
  protected final java.lang.String TEXT_657 = NL + "\t\t\t\t\t<NeighborLinkFractionCode>";
  protected final java.lang.String TEXT_658 = "</NeighborLinkFractionCode>";
  protected final java.lang.String TEXT_659 = NL + "\t\t\t\t\t<MCode>";
  protected final java.lang.String TEXT_660 = "</MCode>";
  protected final java.lang.String TEXT_661 = NL + "\t\t\t\t\t<GisMapCode>";
  protected final java.lang.String TEXT_662 = "</GisMapCode>";
  /**
   * Closes EnvironmentProperties, opens DatasetsCreationProperties and starts AutoCreate in one
   * fragment, so the auto-create value must follow it directly.
   */
  protected final java.lang.String TEXT_663 = NL + "\t\t\t</EnvironmentProperties>" + NL + "\t\t\t<DatasetsCreationProperties>" + NL + "\t\t\t\t<AutoCreate>";
  protected final java.lang.String TEXT_664 = "</AutoCreate>";

    /**
     * Closes DatasetsCreationProperties. From here fragments are built with StringBuilder rather
     * than the plus operator; both yield the same text.
     */
    protected final String TEXT_665 = new StringBuilder(String.valueOf(NL)).append("\t\t\t</DatasetsCreationProperties>")
            .toString();
    /**
     * ScaleRuler block whose chain fills Length, Rotation, ScaleType, ModelLength, LengthUnits,
     * Scale and InheritedFromParentAgentType in that order, with TEXT_674 closing the last one and
     * the ruler.
     */
    protected final String TEXT_666 = new StringBuilder(String.valueOf(NL)).append("\t\t\t<ScaleRuler>").toString();
    protected final String TEXT_667 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<Length>").toString();
    protected final String TEXT_668 = new StringBuilder("</Length>").append(NL)
            .append("\t\t\t\t<Rotation>").toString();
    protected final String TEXT_669 = new StringBuilder("</Rotation>").append(NL)
            .append("\t\t\t\t<ScaleType>").toString();
    protected final String TEXT_670 = new StringBuilder("</ScaleType>").append(NL)
            .append("\t\t\t\t<ModelLength>").toString();
    protected final String TEXT_671 = new StringBuilder("</ModelLength>")
            .append(NL).append("\t\t\t\t<LengthUnits>").toString();
    protected final String TEXT_672 = new StringBuilder("</LengthUnits>").append(NL)
            .append("\t\t\t\t<Scale>").toString();
    protected final String TEXT_673 = new StringBuilder("</Scale>").append(NL)
            .append("\t\t\t\t<InheritedFromParentAgentType>").toString();
    protected final String TEXT_674 = new StringBuilder(
            "</InheritedFromParentAgentType>").append(NL).append("\t\t\t</ScaleRuler>")
            .toString();
    /**
     * CurrentLevel and ConnectionsId pairs of an agent type, each three tabs in.
     */
    protected final String TEXT_675 = new StringBuilder(String.valueOf(NL)).append("\t\t\t<CurrentLevel>")
            .toString();
    protected final String TEXT_676 = "</CurrentLevel>";
    protected final String TEXT_677 = new StringBuilder(String.valueOf(NL)).append("\t\t\t<ConnectionsId>")
            .toString();
    protected final String TEXT_678 = "</ConnectionsId>";
    /**
     * RouteProviders list of RouteProvider blocks; each block's content goes between TEXT_680 and
     * TEXT_681.
     */
    protected final String TEXT_679 = new StringBuilder(String.valueOf(NL)).append("\t\t\t<RouteProviders>")
            .toString();
    protected final String TEXT_680 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<RouteProvider>")
            .toString();
    protected final String TEXT_681 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t</RouteProvider>")
            .toString();
    protected final String TEXT_682 = new StringBuilder(String.valueOf(NL)).append("\t\t\t</RouteProviders>")
            .toString();
    /**
     * TrafficLight block with Type, Junction, Line, DefaultState and one or more State pairs,
     * closed by TEXT_694.
     */
    protected final String TEXT_683 = new StringBuilder(String.valueOf(NL)).append("\t\t\t<TrafficLight>")
            .toString();
    protected final String TEXT_684 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t<Type>").toString();
    protected final String TEXT_685 = "</Type>";
    protected final String TEXT_686 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<Junction>")
            .toString();
    protected final String TEXT_687 = "</Junction>";
    protected final String TEXT_688 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<Line>")
            .toString();
    protected final String TEXT_689 = "</Line>";
    protected final String TEXT_690 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<DefaultState>")
            .toString();
    protected final String TEXT_691 = "</DefaultState>";
    protected final String TEXT_692 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<State>")
            .toString();
    protected final String TEXT_693 = "</State>";
    protected final String TEXT_694 = new StringBuilder(String.valueOf(NL)).append("\t\t\t</TrafficLight>")
            .toString();
    /**
     * Outputs list opening and closing, with the output blocks written between them.
     */
    protected final String TEXT_695 = new StringBuilder(String.valueOf(NL)).append("\t\t\t<Outputs>")
            .toString();
    protected final String TEXT_696 = new StringBuilder(String.valueOf(NL)).append("\t\t\t</Outputs>")
            .toString();
    protected final String TEXT_697 = new StringBuilder(String.valueOf(NL)).append("\t\t\t<Variables>")
            .toString();
    /**
     * Opens a Variable with its Class attribute. TEXT_699 ends the start tag, and one of the
     * Properties forms below follows.
     */
    protected final String TEXT_698 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t<Variable Class=\"").toString();
    protected final String TEXT_699 = "\">";
    /**
     * Plain-variable Properties start tag with four attributes in a row: SaveInSnapshot s,
     * Constant c, AccessType a, StaticVariable t. TEXT_704 ends the tag and opens Type. All four
     * values must be written, in that order.
     */
    protected final String TEXT_700 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<Properties SaveInSnapshot=\"").toString();
    protected final String TEXT_701 = "\" Constant=\"";
    protected final String TEXT_702 = "\" AccessType=\"";
    protected final String TEXT_703 = "\" StaticVariable=\"";
    protected final String TEXT_704 = new StringBuilder("\">").append(NL)
            .append("\t\t\t\t\t\t<Type>").toString();
    protected final String TEXT_705 = "</Type>        ";
    protected final String TEXT_706 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t</Properties>")
            .toString();
    /**
     * Properties form with External, Constant, Array and Flow attributes, then Formula and Value
     * pairs, closed by TEXT_716.
     */
    protected final String TEXT_707 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<Properties External=\"").toString();
    protected final String TEXT_708 = "\" Constant=\"";
    protected final String TEXT_709 = "\" Array=\"";
    protected final String TEXT_710 = "\" Flow=\"";
    protected final String TEXT_711 = "\">";
    protected final String TEXT_712 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<Formula>").toString();
    protected final String TEXT_713 = "</Formula>";
    protected final String TEXT_714 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<Value>").toString();
    protected final String TEXT_715 = "</Value>";
    protected final String TEXT_716 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t</Properties>")
            .toString();
    /**
     * Array Properties form: Array attribute, then EquationStyle, Width and Height chained, then
     * Expression and InitialValue pairs.
     */
    protected final String TEXT_717 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<Properties Array=\"").toString();
    protected final String TEXT_718 = new StringBuilder("\">").append(NL)
            .append("\t\t\t\t\t<EquationStyle>").toString();
    protected final String TEXT_719 = new StringBuilder("</EquationStyle>")
            .append(NL).append("\t\t\t\t\t<Width>").toString();
    protected final String TEXT_720 = new StringBuilder("</Width>").append(NL)
            .append("\t\t\t\t\t<Height>").toString();
    protected final String TEXT_721 = "</Height>";
    protected final String TEXT_722 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<Expression>").toString();
    protected final String TEXT_723 = "</Expression>";
    protected final String TEXT_724 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<InitialValue>").toString();
    protected final String TEXT_725 = "</InitialValue>";
    protected final String TEXT_726 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t</Properties>")
            .toString();
    /**
     * Collection Properties form: SaveInSnapshot, AccessType and StaticVariable attributes, then
     * CollectionClass, ElementClass and ValueElementClass. Its closing TEXT_736 ends with an extra
     * NL.
     */
    protected final String TEXT_727 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<Properties SaveInSnapshot=\"").toString();
    protected final String TEXT_728 = "\" AccessType=\"";
    protected final String TEXT_729 = "\" StaticVariable=\"";
    protected final String TEXT_730 = new StringBuilder("\">").append(NL)
            .append("\t\t\t\t\t\t<CollectionClass>").toString();
    protected final String TEXT_731 = "</CollectionClass>";
    protected final String TEXT_732 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<ElementClass>").toString();
    protected final String TEXT_733 = "</ElementClass>";
    protected final String TEXT_734 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<ValueElementClass>").toString();
    protected final String TEXT_735 = "</ValueElementClass>";
    protected final String TEXT_736 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t</Properties>")
            .append(NL).toString();
    /**
     * Flow Properties form: SourceId and TargetId attributes, each closed by a quote and a space,
     * then External, Constant and Array, then Formula and Value.
     */
    protected final String TEXT_737 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<Properties ").toString();
    protected final String TEXT_738 = "SourceId=\"";
    protected final String TEXT_739 = "\" ";
    protected final String TEXT_740 = "TargetId=\"";
    protected final String TEXT_741 = "\" ";
    protected final String TEXT_742 = "External=\"";
    protected final String TEXT_743 = "\" Constant=\"";
    protected final String TEXT_744 = "\" Array=\"";
    protected final String TEXT_745 = "\">";
    protected final String TEXT_746 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<Formula>").toString();
    protected final String TEXT_747 = "</Formula>";
    protected final String TEXT_748 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<Value>").toString();
    protected final String TEXT_749 = "</Value>";
    /**
     * ValveIndex value, then a Points list of two-dimensional points; TEXT_755 closes both the
     * list and Properties.
     */
    protected final String TEXT_750 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<ValveIndex>").toString();
    protected final String TEXT_751 = new StringBuilder("</ValveIndex>").append(NL)
            .append("\t\t\t\t\t\t<Points>").toString();
    protected final String TEXT_752 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t\t<Point><X>").toString();
    protected final String TEXT_753 = "</X><Y>";
    protected final String TEXT_754 = "</Y></Point>";
    protected final String TEXT_755 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t\t</Points>")
            .append(NL).append("\t\t\t\t\t</Properties>").toString();
    protected final String TEXT_756 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<Properties External=\"").toString();
    protected final String TEXT_757 = "\" Constant=\"";
    protected final String TEXT_758 = "\" Array=\"";
    protected final String TEXT_759 = "\">";
    protected final String TEXT_760 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<Formula>").toString();
    protected final String TEXT_761 = "</Formula>";
    protected final String TEXT_762 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<Value>").toString();
    protected final String TEXT_763 = "</Value>";
    protected final String TEXT_764 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t</Properties>")
            .append(NL).toString();
    /**
     * Parameter Properties form: SaveInSnapshot and ModificatorType attributes, then Type,
     * UnitType, UnitOfValue with class attribute, SdArray and OnChangeCode.
     */
    protected final String TEXT_765 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<Properties SaveInSnapshot=\"").toString();
    protected final String TEXT_766 = "\" ModificatorType=\"";
    protected final String TEXT_767 = new StringBuilder("\">").append(NL)
            .append("\t\t\t\t\t\t<Type>").toString();
    protected final String TEXT_768 = "</Type>";
    protected final String TEXT_769 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<UnitType>").toString();
    protected final String TEXT_770 = "</UnitType>";
    protected final String TEXT_771 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<UnitOfValue Class=\"").toString();
    protected final String TEXT_772 = "\">";
    protected final String TEXT_773 = "</UnitOfValue>";
    protected final String TEXT_774 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t\t<SdArray>")
            .toString();
    protected final String TEXT_775 = "</SdArray>";
    protected final String TEXT_776 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<OnChangeCode>").toString();
    protected final String TEXT_777 = "</OnChangeCode>";
    /**
     * MethodArgument block holding Name and Type, six and seven tabs in. The three fragments fill
     * one argument.
     */
    protected final String TEXT_778 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<MethodArgument>").append(NL)
            .append("\t\t\t\t\t\t\t<Name>").toString();
    protected final String TEXT_779 = new StringBuilder("</Name>").append(NL)
            .append("\t\t\t\t\t\t\t<Type>").toString();
    protected final String TEXT_780 = new StringBuilder("</Type>").append(NL)
            .append("\t\t\t\t\t\t</MethodArgument>").toString();
    /**
     * ParameterEditor block: Label, EditorContolType, PredefParamValue, slider bounds,
     * CustomFilter, DelimeterType, StartSection and AngleUnits. TEXT_799 closes both the editor
     * and Properties.
     */
    protected final String TEXT_781 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<ParameterEditor>").toString();
    protected final String TEXT_782 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t\t<Label>").toString();
    protected final String TEXT_783 = "</Label>";
    protected final String TEXT_784 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t\t<EditorContolType>").toString();
    protected final String TEXT_785 = "</EditorContolType>";
    protected final String TEXT_786 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t\t<PredefParamValue>").toString();
    protected final String TEXT_787 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t\t</PredefParamValue>").toString();
    protected final String TEXT_788 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t\t<MinSliderValue>").toString();
    /**
     * The MinSliderValue closing and MaxSliderValue opening share one fragment, so the two slider
     * bounds must be written together, minimum first.
     */
    protected final String TEXT_789 = new StringBuilder("</MinSliderValue>")
            .append(NL).append("\t\t\t\t\t\t\t<MaxSliderValue>").toString();
    protected final String TEXT_790 = "</MaxSliderValue>";
    protected final String TEXT_791 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t\t<CustomFilter>").toString();
    protected final String TEXT_792 = "</CustomFilter>";
    protected final String TEXT_793 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t\t<DelimeterType>").toString();
    protected final String TEXT_794 = "</DelimeterType>";
    protected final String TEXT_795 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t\t<StartSection>").toString();
    protected final String TEXT_796 = "</StartSection>";
    protected final String TEXT_797 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t\t<AngleUnits>").toString();
    protected final String TEXT_798 = "</AngleUnits>";
    protected final String TEXT_799 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t</ParameterEditor>").append(NL)
            .append("\t\t\t\t\t</Properties>                 ").toString();
    /**
     * Closes one Variable; TEXT_801 closes the Variables list.
     */
    protected final String TEXT_800 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t</Variable>")
            .toString();
    protected final String TEXT_801 = new StringBuilder(String.valueOf(NL)).append("\t\t\t</Variables>")
            .toString();
    /**
     * Dependences list. Each Link start tag takes SourceId, TargetId and Polarity attributes, in
     * that order.
     */
    protected final String TEXT_802 = new StringBuilder(String.valueOf(NL)).append("\t\t\t<Dependences>")
            .toString();
    protected final String TEXT_803 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t<Link ").toString();
    protected final String TEXT_804 = "SourceId=\"";
    protected final String TEXT_805 = "\" ";
    protected final String TEXT_806 = "TargetId=\"";
    protected final String TEXT_807 = "\" ";
    protected final String TEXT_808 = "Polarity=\"";
    /**
     * Ends the Link start tag and opens Height. Height, Polarity and PolarityPosition follow, then
     * a Direction written as X and Y.
     */
    protected final String TEXT_809 = new StringBuilder("\">").append(NL)
            .append("\t\t\t\t\t<Height>").toString();
    protected final String TEXT_810 = "</Height>";
    protected final String TEXT_811 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<Polarity>").toString();
    protected final String TEXT_812 = "</Polarity>";
    protected final String TEXT_813 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<PolarityPosition>").toString();
    /**
     * PolarityPosition closing chained to the Direction opening. The direction point then follows
     * as TEXT_815, x, TEXT_816, y, TEXT_817.
     */
    protected final String TEXT_814 = new StringBuilder("</PolarityPosition>").append(NL)
            .append("\t\t\t\t\t<Direction>").toString();
    protected final String TEXT_815 = "<X>";
    protected final String TEXT_816 = "</X><Y>";
    protected final String TEXT_817 = "</Y></Direction>";
    /**
     * LineWidth and Delay chained; TEXT_820 closes Delay and the Link.
     */
    protected final String TEXT_818 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<LineWidth>").toString();
    protected final String TEXT_819 = new StringBuilder("</LineWidth>").append(NL)
            .append("\t\t\t\t\t<Delay>").toString();
    protected final String TEXT_820 = new StringBuilder("</Delay>").append(NL)
            .append("\t\t\t\t</Link>").toString();
    protected final String TEXT_821 = new StringBuilder(String.valueOf(NL)).append("\t\t\t</Dependences>")
            .toString();
    /**
     * CausalLoops list. Each CausalLoop takes a Clockwise attribute, then Type and Text; TEXT_827
     * closes Text and the loop.
     */
    protected final String TEXT_822 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t<CausalLoops>").toString();
    protected final String TEXT_823 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t<CausalLoop Clockwise=\"").toString();
    protected final String TEXT_824 = new StringBuilder("\">").append(NL)
            .append("\t\t\t\t\t<Type>").toString();
    protected final String TEXT_825 = "</Type>";
    protected final String TEXT_826 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<Text>").toString();
    protected final String TEXT_827 = new StringBuilder("</Text>").append(NL)
            .append("\t\t\t\t</CausalLoop>").toString();
    protected final String TEXT_828 = new StringBuilder(String.valueOf(NL)).append("\t\t\t</CausalLoops>")
            .toString();
    /**
     * Ports list. Each Port holds message types, CustomPort, ConstructorCode and receive and send
     * actions.
     */
    protected final String TEXT_829 = new StringBuilder(String.valueOf(NL)).append("\t\t\t<Ports>")
            .toString();
    protected final String TEXT_830 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<Port>")
            .toString();
    protected final String TEXT_831 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<IncomingMessageType>").toString();
    protected final String TEXT_832 = "</IncomingMessageType>";
    protected final String TEXT_833 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<OutgoingMessageType>").toString();
    protected final String TEXT_834 = "</OutgoingMessageType>";
    protected final String TEXT_835 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<CustomPort>").toString();
    protected final String TEXT_836 = "</CustomPort>";
    protected final String TEXT_837 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<ConstructorCode>").toString();
    protected final String TEXT_838 = "</ConstructorCode>";
    protected final String TEXT_839 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<OnReceiveAction>").toString();
    protected final String TEXT_840 = "</OnReceiveAction>";
    protected final String TEXT_841 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<OnSendAction>").toString();
    protected final String TEXT_842 = "</OnSendAction>";
    protected final String TEXT_843 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t</Port>")
            .toString();
    protected final String TEXT_844 = new StringBuilder(String.valueOf(NL)).append("\t\t\t</Ports>")
            .toString();
    /**
     * Connectors list. Each Connector names source and target by embedded object reference,
     * connectable item reference and id, then a Points list.
     */
    protected final String TEXT_845 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t<Connectors>").toString();
    protected final String TEXT_846 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t<Connector>").toString();
    protected final String TEXT_847 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<SourceEmbeddedObjectReference>").toString();
    /**
     * Closes the source embedded object reference and opens the source connectable item reference
     * in one fragment, so both references must be written, in this order.
     */
    protected final String TEXT_848 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t</SourceEmbeddedObjectReference>").append(NL)
            .append("\t\t\t\t\t<SourceConnectableItemReference>").toString();
    protected final String TEXT_849 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t</SourceConnectableItemReference>").toString();
    protected final String TEXT_850 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<SourceId>").toString();
    protected final String TEXT_851 = "</SourceId>";
    protected final String TEXT_852 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<TargetEmbeddedObjectReference>").toString();
    protected final String TEXT_853 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t</TargetEmbeddedObjectReference>").append(NL)
            .append("\t\t\t\t\t<TargetConnectableItemReference>").toString();
    protected final String TEXT_854 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t</TargetConnectableItemReference>").toString();
    protected final String TEXT_855 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<TargetId>").toString();
    protected final String TEXT_856 = "</TargetId>";
    protected final String TEXT_857 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<Points>").toString();
    protected final String TEXT_858 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<Point><X>").toString();
    protected final String TEXT_859 = "</X><Y>";
    protected final String TEXT_860 = "</Y></Point>";
    protected final String TEXT_861 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t</Points>")
            .append(NL).append("\t\t\t\t</Connector>").toString();
    protected final String TEXT_862 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t</Connectors>").toString();
    /**
     * StatechartElements list and the StatechartElement opening with its Class attribute.
     */
    protected final String TEXT_863 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t<StatechartElements>").toString();
    protected final String TEXT_864 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t<StatechartElement Class=\"").toString();
    /**
     * ParentState attribute. The following pieces add an optional ParentStateId before TEXT_869
     * ends the tag: class C with parent P gives Class="C" ParentState="P" and then > when no id is
     * written.
     */
    protected final String TEXT_865 = "\" ParentState=\"";
    protected final String TEXT_866 = "\"";
    protected final String TEXT_867 = " ParentStateId=\"";
    protected final String TEXT_868 = "\"";
    protected final String TEXT_869 = ">";

;
  /**
   * State Properties with Width and Height attributes, then EntryAction and ExitAction pairs.
   */
  protected final String TEXT_870 = "" + NL + "\t\t\t\t\t<Properties Width=\"";
  protected final String TEXT_871 = "\" Height=\"";
  protected final String TEXT_872 = "\">";
  protected final String TEXT_873 = "" + NL + "\t\t\t\t\t\t<EntryAction>";
  protected final String TEXT_874 = "</EntryAction>";
  protected final String TEXT_875 = "" + NL + "\t\t\t\t\t\t<ExitAction>";
  protected final String TEXT_876 = "</ExitAction>";
  protected final String TEXT_877 = "" + NL + "\t\t\t\t\t</Properties>";
  /**
   * Properties form whose Target attribute is built from TEXT_879 and TEXT_880 and can be left
   * out, then Action and Logging pairs.
   */
  protected final String TEXT_878 = "" + NL + "\t\t\t\t\t<Properties";
  protected final String TEXT_879 = " Target=\"";
  protected final String TEXT_880 = "\"";
  protected final String TEXT_881 = ">";
  protected final String TEXT_882 = "" + NL + "\t\t\t\t\t\t<Action>";
  protected final String TEXT_883 = "</Action>";
  protected final String TEXT_884 = "" + NL + "\t\t\t\t\t\t<Logging>";
  protected final String TEXT_885 = "</Logging>";
  protected final String TEXT_886 = "" + NL + "\t\t\t\t\t</Properties>\t";
  /**
   * Second Properties form with an optional Target and an Action pair. Its start fragment ends
   * with a space, so Target follows with no space of its own.
   */
  protected final String TEXT_887 = "" + NL + "\t\t\t\t\t<Properties ";
  protected final String TEXT_888 = "Target=\"";
  protected final String TEXT_889 = "\"";
  protected final String TEXT_890 = ">";
  protected final String TEXT_891 = "" + NL + "\t\t\t\t\t\t<Action>";
  protected final String TEXT_892 = "</Action>";
  protected final String TEXT_893 = "" + NL + "\t\t\t\t\t</Properties>\t";
  /**
   * IconOffset pair chained to a transition Properties start tag with Source, Target and Trigger
   * attributes, each closed by a quote and a space except the last.
   */
  protected final String TEXT_894 = "" + NL + "\t\t\t\t\t<IconOffset>";
  protected final String TEXT_895 = "</IconOffset>" + NL + "" + "\t\t\t\t\t<Properties ";
  protected final String TEXT_896 = "Source=\"";
  protected final String TEXT_897 = "\" ";
  protected final String TEXT_898 = "Target=\"";
  protected final String TEXT_899 = "\" ";
  protected final String TEXT_900 = "Trigger=\"";
  protected final String TEXT_901 = "\">";
  /**
   * Transition children: Action, Condition, Guard, MessageType, DefaultTransition, FilterType,
   * EqualsExpression and SatisfiesExpression, each an optional pair.
   */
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
   * Properties form with a Type attribute and an Action pair. The start tag fragment ends with a
   * tab after the closing angle bracket.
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
  protected final String TEXT_933 = "" + NL + "\t\t\t</StatechartElements>";
  /**
   * ActionChartElements list and the ActionChartElement opening with a Class attribute, then a
   * Comment pair.
   */
  protected final String TEXT_934 = "" + NL + "\t\t\t<ActionChartElements>";
  protected final String TEXT_935 = "" + NL + "\t\t\t\t<ActionChartElement Class=\"";
  protected final String TEXT_936 = "\">";
  protected final String TEXT_937 = "" + NL + "\t\t\t\t\t<Comment>";
  protected final String TEXT_938 = "</Comment>";
  /**
   * Function block Properties: AccessType, StaticFunction, Width and Height attributes, then
   * optional Previous and Next attributes, each ending in a quote and a space.
   */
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
  /**
   * ReturnModificator chained to ReturnType, then Parameter blocks of Name and Type.
   */
  protected final String TEXT_949 = "" + NL + "\t\t\t\t\t<ReturnModificator>";
  protected final String TEXT_950 = "</ReturnModificator>" + NL + "" + "\t\t\t\t\t<ReturnType>";
  protected final String TEXT_951 = "</ReturnType>";
  protected final String TEXT_952 = "" + NL + "\t\t\t\t\t<Parameter>" + NL + "" + "\t\t\t\t\t\t<Name>";
  protected final String TEXT_953 = "</Name>" + NL + "" + "\t\t\t\t\t\t<Type>";
  protected final String TEXT_954 = "</Type>" + NL + "" + "\t\t\t\t\t</Parameter>";
  protected final String TEXT_955 = "" + NL + "\t\t\t\t\t</Properties>";
  protected final String TEXT_956 = "" + NL + "\t\t\t\t\t<Properties Width=\"";
  protected final String TEXT_957 = "\" Height=\"";
  protected final String TEXT_958 = "\" ";
  protected final String TEXT_959 = "Previous=\"";
  protected final String TEXT_960 = "\" ";
  protected final String TEXT_961 = "Next=\"";
  protected final String TEXT_962 = "\" ";
  protected final String TEXT_963 = ">";
  /**
   * Code block Properties with Width, Height, optional Previous and Next, then a Code pair.
   */
  protected final String TEXT_964 = "" + NL + "\t\t\t\t\t\t<Code>";
  protected final String TEXT_965 = "</Code>";
  protected final String TEXT_966 = "" + NL + "\t\t\t\t\t</Properties>\t";
  /**
   * Properties with a Continue attribute and an optional Previous, with no child elements.
   */
  protected final String TEXT_967 = "" + NL + "\t\t\t\t\t<Properties Width=\"";
  protected final String TEXT_968 = "\" Height=\"";
  protected final String TEXT_969 = "\" Continue=\"";
  protected final String TEXT_970 = "\" ";
  protected final String TEXT_971 = "Previous=\"";
  protected final String TEXT_972 = "\" ";
  protected final String TEXT_973 = ">";
  protected final String TEXT_974 = "" + NL + "\t\t\t\t\t</Properties>\t";
  /**
   * Local variable Properties with Constant, optional Previous and Next, then Type and
   * InitialValue.
   */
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
  /**
   * Return Properties with optional Previous and Next and a Return pair.
   */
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
  /**
   * Decision Properties with Appearance, optional Previous, Next, TrueAction and FalseAction
   * attributes, then a Condition pair.
   */
  protected final String TEXT_1000 = "" + NL + "\t\t\t\t\t<Properties Width=\"";
  protected final String TEXT_1001 = "\" Height=\"";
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
  /**
   * Loop Properties with optional Previous, Next and BodyAction attributes and a Condition pair.
   * The block after it has the same shape as a separate set of fields.
   */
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
   * Iterator loop Properties with a CollectionIterator attribute, then Width, Height and optional
   * links, then Initializer, Condition, Counting, Item and Collection pairs.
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
  protected final String TEXT_1053 = NL;
  protected final String TEXT_1054 = "" + NL + "\t\t\t\t\t\t<Initializer>";
  protected final String TEXT_1055 = "</Initializer>";
  protected final String TEXT_1056 = "" + NL + "\t\t\t\t\t\t<Condition>";
  protected final String TEXT_1057 = "</Condition>";
  protected final String TEXT_1058 = "" + NL + "\t\t\t\t\t\t<Counting>";
  protected final String TEXT_1059 = "</Counting>";
  protected final String TEXT_1060 = "" + NL + "\t\t\t\t\t\t<Item>";
  protected final String TEXT_1061 = "</Item>";
  protected final String TEXT_1062 = "" + NL + "\t\t\t\t\t\t<Collection>";
  protected final String TEXT_1063 = "</Collection>";
  protected final String TEXT_1064 = "" + NL + "\t\t\t\t\t</Properties>";
  protected final String TEXT_1065 = "" + NL + "\t\t\t\t</ActionChartElement>";
  protected final String TEXT_1066 = "" + NL + "\t\t\t</ActionChartElements>";
  /**
   * Events list. Each Event holds Properties with TriggerType and Mode attributes and a Condition,
   * then Action and Logging.
   */
  protected final String TEXT_1067 = "" + NL + "\t\t\t<Events>";
  protected final String TEXT_1068 = "" + NL + "\t\t\t\t<Event>";
  protected final String TEXT_1069 = "" + NL + "\t\t\t\t\t<Properties TriggerType=\"";
  protected final String TEXT_1070 = "\" Mode=\"";
  protected final String TEXT_1071 = "\">";
  protected final String TEXT_1072 = "" + NL + "\t\t\t\t\t\t<Condition>";
  protected final String TEXT_1073 = "</Condition>";
  protected final String TEXT_1074 = "" + NL + "\t\t\t\t\t</Properties>";
  protected final String TEXT_1075 = "" + NL + "\t\t\t\t\t<Action>";
  protected final String TEXT_1076 = "</Action>";
  protected final String TEXT_1077 = "" + NL + "\t\t\t\t\t<Logging>";
  protected final String TEXT_1078 = "</Logging>";
  protected final String TEXT_1079 = "" + NL + "\t\t\t\t</Event>";
  protected final String TEXT_1080 = "" + NL + "\t\t\t</Events>";
  /**
   * DynamicEvents list. Each DynamicEventClass holds Parameter blocks of Name and Type, then
   * Action and Logging.
   */
  protected final String TEXT_1081 = "" + NL + "\t\t\t<DynamicEvents>";
  protected final String TEXT_1082 = "" + NL + "\t\t\t\t<DynamicEventClass>";
  protected final String TEXT_1083 = "" + NL + "\t\t\t\t\t<Parameter>" + NL + "" + "\t\t\t\t\t\t<Name>";
  protected final String TEXT_1084 = "</Name>" + NL + "" + "\t\t\t\t\t\t<Type>";
  protected final String TEXT_1085 = "</Type>" + NL + "" + "\t\t\t\t\t</Parameter>";
  protected final String TEXT_1086 = "" + NL + "\t\t\t\t\t<Action>";
  protected final String TEXT_1087 = "</Action>";
  protected final String TEXT_1088 = "" + NL + "\t\t\t\t\t<Logging>";
  protected final String TEXT_1089 = "</Logging>";
  protected final String TEXT_1090 = "" + NL + "\t\t\t\t</DynamicEventClass>";
  protected final String TEXT_1091 = "" + NL + "\t\t\t</DynamicEvents>";
  /**
   * Functions list. Each Function start tag takes AccessType and StaticFunction, then
   * ReturnModificator, ReturnType, Parameter blocks and Body.
   */
  protected final String TEXT_1092 = "" + NL + "\t\t\t<Functions>";
  protected final String TEXT_1093 = "" + NL + "\t\t\t\t<Function AccessType=\"";
  protected final String TEXT_1094 = "\" StaticFunction=\"";
  protected final String TEXT_1095 = "\">" + NL + "" + "\t\t\t\t\t<ReturnModificator>";
  protected final String TEXT_1096 = "</ReturnModificator>" + NL + "" + "\t\t\t\t\t<ReturnType>";
  protected final String TEXT_1097 = "</ReturnType>";
  protected final String TEXT_1098 = "" + NL + "\t\t\t\t\t<Parameter>" + NL + "" + "\t\t\t\t\t\t<Name>";
  protected final String TEXT_1099 = "</Name>" + NL + "" + "\t\t\t\t\t\t<Type>";
  protected final String TEXT_1100 = "</Type>" + NL + "" + "\t\t\t\t\t</Parameter>";
  protected final String TEXT_1101 = "" + NL + "\t\t\t\t\t<Body>";
  protected final String TEXT_1102 = "</Body>";
  protected final String TEXT_1103 = "" + NL + "\t\t\t\t</Function>";
  protected final String TEXT_1104 = "" + NL + "\t\t\t</Functions>";
  /**
   * TableFunctions list. Each TableFunction takes AccessType and StaticFunction attributes, then
   * InterpolationMethod chained to OutOfRangeBehaviour.
   */
  protected final String TEXT_1105 = "" + NL + "\t\t\t<TableFunctions>";
  protected final String TEXT_1106 = "" + NL + "\t\t\t\t<TableFunction AccessType=\"";
  protected final String TEXT_1107 = "\" StaticFunction=\"";
  protected final String TEXT_1108 = "\">";
  protected final String TEXT_1109 = "" + NL + "\t\t\t\t\t<InterpolationMethod>";
  protected final String TEXT_1110 = "</InterpolationMethod>" + NL + "" + "\t\t\t\t\t<OutOfRangeBehaviour>";

  protected final String TEXT_1111 = "</OutOfRangeBehaviour>";
  /**
   * OutOfRangeCustomValue pair, then ApproximationOrder chained through LoadFromDatabase to the
   * ValuesQuery opening.
   */
  protected final String TEXT_1112 = NL + "\t\t\t\t\t<OutOfRangeCustomValue>";
  protected final String TEXT_1113 = "</OutOfRangeCustomValue>";
  protected final String TEXT_1114 = NL + "\t\t\t\t\t<ApproximationOrder>";
  protected final String TEXT_1115 = "</ApproximationOrder>" + NL + "\t\t\t\t\t<LoadFromDatabase>";
  protected final String TEXT_1116 = "</LoadFromDatabase>" + NL + "\t\t\t\t\t<ValuesQuery>";
  protected final String TEXT_1117 = NL + "\t\t\t\t\t</ValuesQuery>" + NL + "// arguments and values";
  protected final String TEXT_1118 = NL + "\t\t\t\t\t<Argument>";
  protected final String TEXT_1119 = "</Argument>";
  protected final String TEXT_1120 = NL + "\t\t\t\t\t<Value>";
  protected final String TEXT_1121 = "</Value>";
  protected final String TEXT_1122 = NL + "\t\t\t\t</TableFunction>";
  protected final String TEXT_1123 = NL + "\t\t\t</TableFunctions>";
  /**
   * CustomDistributions list. Each CustomDistribution chains InterpolationMethod, Type,
   * DefinitionType, Static and LoadFromDatabase, then four query blocks.
   */
  protected final String TEXT_1124 = NL + "\t\t\t<CustomDistributions>";
  protected final String TEXT_1125 = NL + "\t\t\t\t<CustomDistribution>";
  protected final String TEXT_1126 = NL + "\t\t\t\t\t<InterpolationMethod>";
  protected final String TEXT_1127 = "</InterpolationMethod>" + NL + "\t\t\t\t\t<Type>";
  protected final String TEXT_1128 = "</Type>" + NL + "\t\t\t\t\t<DefinitionType>";
  protected final String TEXT_1129 = "</DefinitionType>" + NL + "\t\t\t\t\t<Static>";
  protected final String TEXT_1130 = "</Static>" + NL + "\t\t\t\t\t<LoadFromDatabase>";
  protected final String TEXT_1131 = "</LoadFromDatabase>" + NL + "\t\t\t\t\t<RangesQuery>";
  /**
   * Each query fragment closes one query and opens the next: RangesQuery, FrequencyQuery,
   * SampleQuery, OptionQuery. All four must be written in that order, even when some are empty.
   */
  protected final String TEXT_1132 = NL + "\t\t\t\t\t</RangesQuery>" + NL + "\t\t\t\t\t<FrequencyQuery>";
  protected final String TEXT_1133 = NL + "\t\t\t\t\t</FrequencyQuery>" + NL + "\t\t\t\t\t<SampleQuery>";
  protected final String TEXT_1134 = NL + "\t\t\t\t\t</SampleQuery>" + NL + "\t\t\t\t\t<OptionQuery>";
  protected final String TEXT_1135 = NL + "\t\t\t\t\t</OptionQuery>\t\t\t\t\t";
  protected final String TEXT_1136 = NL + "\t\t\t\t\t<Argument>";
  protected final String TEXT_1137 = "</Argument>";
  protected final String TEXT_1138 = NL + "\t\t\t\t\t<Value>";
  protected final String TEXT_1139 = "</Value>";
  /**
   * OptionListID chained to OptionValues. Each OptionValue holds an OptionID and a Value.
   */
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
  /**
   * Schedules list. Each Schedule opens with ValueType, UnitType and UnitOfValue with a class
   * attribute.
   */
  protected final String TEXT_1153 = NL + "\t\t\t<Schedules>";
  protected final String TEXT_1154 = NL + "\t\t\t\t<Schedule>";
  protected final String TEXT_1155 = NL + "\t\t\t\t\t<ValueType>";
  protected final String TEXT_1156 = "</ValueType>";
  protected final String TEXT_1157 = NL + "\t\t\t\t\t<UnitType>";
  protected final String TEXT_1158 = "</UnitType>";
  protected final String TEXT_1159 = NL + "\t\t\t\t\t<UnitOfValue Class=\"";
  protected final String TEXT_1160 = "\">";
  protected final String TEXT_1161 = "</UnitOfValue>";
  /**
   * Schedule settings chain, one value per element: DefaultValue, RepresentationMode,
   * RepresentationType, FirstDayOfWeek, TimeUnitsInterval, RepeatTime, RepeatTimeInterval,
   * IsSnapTo, SnapTo, SnapToTimeUnits, AllDayExceptionMode, LoadFromDatabase, ending with
   * IntervalsQuery opened.
   */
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
  /**
   * Intervals list. Each Interval holds Start, End and Value. TEXT_1183 closes the list and opens
   * Exceptions.
   */
  protected final String TEXT_1178 = NL + "\t\t\t\t\t<Intervals>";
  protected final String TEXT_1179 = NL + "\t\t\t\t\t\t<Interval>" + NL + "\t\t\t\t\t\t\t<Start>";
  protected final String TEXT_1180 = "</Start>" + NL + "\t\t\t\t\t\t\t<End>";
  protected final String TEXT_1181 = "</End>" + NL + "\t\t\t\t\t\t\t<Value>";
  protected final String TEXT_1182 = "</Value>" + NL + "\t\t\t\t\t\t</Interval>";
  protected final String TEXT_1183 = NL + "\t\t\t\t\t</Intervals>" + NL + "\t\t\t\t\t<Exceptions>";
  /**
   * Exception block: Annually, Start, End and Value. TEXT_1189 closes Exceptions and the Schedule.
   */
  protected final String TEXT_1184 = NL + "\t\t\t\t\t\t<Exception>" + NL + "\t\t\t\t\t\t\t<Annually>";
  protected final String TEXT_1185 = "</Annually>" + NL + "\t\t\t\t\t\t\t<Start>";
  protected final String TEXT_1186 = "</Start>" + NL + "\t\t\t\t\t\t\t<End>";
  protected final String TEXT_1187 = "</End>" + NL + "\t\t\t\t\t\t\t<Value>";
  protected final String TEXT_1188 = "</Value>" + NL + "\t\t\t\t\t\t</Exception>";
  protected final String TEXT_1189 = NL + "\t\t\t\t\t</Exceptions>" + NL + "\t\t\t\t</Schedule>";
  protected final String TEXT_1190 = NL + "\t\t\t</Schedules>";
  /**
   * AnalysisData block holding DataSet, Statistics, HistogramData and Histogram2DData. Some
   * openings start with four spaces and tabs after NL.
   */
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
  /**
   * HistogramData chain: Value, NumberOfIntervals and MinMaxAutodetect, optional range and initial
   * size pairs, then CalculateCDF through Title.
   */
  protected final String TEXT_1201 = NL + "    \t\t\t<HistogramData>";
  protected final String TEXT_1202 = NL + "\t\t\t\t\t<Value>";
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
  protected final String TEXT_1215 = "</LowPercent>" + NL + "\t\t\t\t\t<HighPercent>";
  protected final String TEXT_1216 = "</HighPercent>" + NL + "\t\t\t\t\t<Title>";
  protected final String TEXT_1217 = "</Title>" + NL + "\t\t\t\t</HistogramData>";
  /**
   * Histogram2DData with interval counts chained, four optional range expressions, and Envelope.
   */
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
  /**
   * Connectivity block, the agent type's list of database, query, key value table, insert, update,
   * text file and Excel file items.
   */
  protected final String TEXT_1234 = NL + "\t\t\t<Connectivity>";
  protected final String TEXT_1235 = NL + "\t\t\t\t<Database>";
  protected final String TEXT_1236 = NL + "\t\t\t\t</Database>";
  /**
   * Query chain: QueryType, SqlStatement, IsMapping and MappingType, then optional reference
   * blocks, MapPair blocks and ExecuteOnStartup.
   */
  protected final String TEXT_1237 = NL + "\t\t\t\t<Query>";
  protected final String TEXT_1238 = NL + "\t\t\t\t\t<QueryType>";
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
  protected final String TEXT_1252 = NL + "\t\t\t\t</Query>";
  /**
   * KeyValueTable chain of key and value column types and names. Each closing tag is followed by
   * five tabs before the line break.
   */
  protected final String TEXT_1253 = NL + "\t\t\t\t<KeyValueTable>";
  protected final String TEXT_1254 = NL + "\t\t\t\t\t<KeyColumnType>";
  protected final String TEXT_1255 = "</KeyColumnType>\t\t\t\t\t" + NL + "\t\t\t\t\t<KeyColumnName>";
  protected final String TEXT_1256 = "</KeyColumnName>\t\t\t\t\t" + NL + "\t\t\t\t\t<ValueColumnType>";
  protected final String TEXT_1257 = "</ValueColumnType>\t\t\t\t\t" + NL + "\t\t\t\t\t<ValueColumnName>";
  protected final String TEXT_1258 = "</ValueColumnName>\t\t\t\t\t" + NL + "\t\t\t\t</KeyValueTable>";
  /**
   * Insert block of MapPair entries with First and Second; Update follows with a key column and a
   * mapping table.
   */
  protected final String TEXT_1259 = NL + "\t\t\t\t<Insert>";
  protected final String TEXT_1260 = NL + "\t\t\t\t\t<MapPair>" + NL + "\t\t\t\t\t\t<First>";
  protected final String TEXT_1261 = "</First>" + NL + "\t\t\t\t\t\t<Second>";
  protected final String TEXT_1262 = "</Second>" + NL + "\t\t\t\t\t</MapPair>";
  protected final String TEXT_1263 = NL + "\t\t\t\t</Insert>";
  protected final String TEXT_1264 = NL + "\t\t\t\t<Update>";
  protected final String TEXT_1265 = NL + "\t\t\t\t\t<KeyColumnName>";
  protected final String TEXT_1266 = "</KeyColumnName>";
  protected final String TEXT_1267 = NL + "\t\t\t\t\t<MappingTable>" + NL + "\t\t\t\t\t\t<KeyValue>";
  protected final String TEXT_1268 = "</KeyValue>";
  protected final String TEXT_1269 = "\t\t\t\t\t" + NL + "\t\t\t\t\t\t<MapPair>" + NL + "\t\t\t\t\t\t\t<First>";
  protected final String TEXT_1270 = "</First>" + NL + "\t\t\t\t\t\t\t<Second>";

  /*
  * Template text fragments used to write the XML of an .alp project file.
  */

	protected final String TEXT_1271 = "</Second>" + NL + "\t\t\t\t\t\t</MapPair>";
	protected final String TEXT_1272 = NL + "\t\t\t\t\t</MappingTable>";
	protected final String TEXT_1273 = NL + "\t\t\t\t</Update>";
	/**
	 * TextFile block: FileType and Url, a ResourceReference, then FileMode, CharsetName and
	 * Separators chained.
	 */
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
	/**
	 * ExcelFile block: ResourceReference, then SaveInSnapshot, LoadOnStartup and SaveOnDispose
	 * chained.
	 */
	protected final String TEXT_1284 = NL + "\t\t\t\t<ExcelFile>";
	protected final String TEXT_1285 = NL + "\t\t\t\t\t<ResourceReference>";
	protected final String TEXT_1286 = NL + "\t\t\t\t\t</ResourceReference>";
	protected final String TEXT_1287 = NL + "\t\t\t\t\t<SaveInSnapshot>";
	protected final String TEXT_1288 = "</SaveInSnapshot>" + NL + "\t\t\t\t\t<LoadOnStartup>";
	protected final String TEXT_1289 = "</LoadOnStartup>" + NL + "\t\t\t\t\t<SaveOnDispose>";
	protected final String TEXT_1290 = "</SaveOnDispose>" + NL + "\t\t\t\t</ExcelFile>";
	protected final String TEXT_1291 = NL + "\t\t\t</Connectivity>";
	/**
	 * AgentLinks list. Each AgentLink holds receive handling, link type, reference id,
	 * bidirectional settings, message type and a statechart reference.
	 */
	protected final String TEXT_1292 = NL + "\t\t\t<AgentLinks>";
	protected final String TEXT_1293 = NL + "\t\t\t\t<AgentLink>";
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
	 * DrawLine with its value fixed as true in the text, followed by the line style chain through
	 * LineArrowPosition that closes the link.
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
	protected final String TEXT_1318 = "</LineArrowPosition>" + NL + "\t\t\t\t</AgentLink>";
	protected final String TEXT_1319 = NL + "\t\t\t</AgentLinks>";

	protected final String TEXT_1320 = NL;

	/**
	 * ContainerLinks list. Each ContainerLink wraps an ActiveObjectClass block.
	 */
	protected final String TEXT_1321 = NL + "\t\t\t<ContainerLinks>";
	protected final String TEXT_1322 = NL + "\t\t\t\t<ContainerLink>";
	protected final String TEXT_1323 = NL + "\t\t\t\t\t<ActiveObjectClass>";
	protected final String TEXT_1324 = NL + "\t\t\t\t\t</ActiveObjectClass>";
	protected final String TEXT_1325 = NL + "\t\t\t\t</ContainerLink>";
	protected final String TEXT_1326 = NL + "\t\t\t</ContainerLinks>";

	/**
	 * EmbeddedObjects list of EmbeddedObject blocks, whose content goes between TEXT_1328 and
	 * TEXT_1329.
	 */
	protected final String TEXT_1327 = NL + "\t\t\t<EmbeddedObjects>";
	protected final String TEXT_1328 = NL + "\t\t\t\t<EmbeddedObject>";
	protected final String TEXT_1329 = NL + "\t\t\t\t</EmbeddedObject>";
	protected final String TEXT_1330 = NL + "\t\t\t</EmbeddedObjects>";

	protected final String TEXT_1331 = NL;

	/**
	 * Closes one agent type. generate appends it after the library descriptor generator has
	 * written the agent type's whole body.
	 */
	protected final String TEXT_1332 = NL + "\t\t</ActiveObjectClass>";
	/**
	 * Closes ActiveObjectClasses and starts the model's numeric settings chain. With the seven
	 * values in turn it fills DifferentialEquationsMethod, MixedEquationsMethod,
	 * AlgebraicEquationsMethod, AbsoluteAccuracy, FixedTimeStep, RelativeAccuracy and
	 * TimeAccuracy. A double of 0.00001 passed through append comes out as 1.0E-5.
	 */
	protected final String TEXT_1333 = NL + "\t</ActiveObjectClasses>\t" + NL + "\t<DifferentialEquationsMethod>";
	protected final String TEXT_1334 = "</DifferentialEquationsMethod>" + NL + "\t<MixedEquationsMethod>";
	protected final String TEXT_1335 = "</MixedEquationsMethod>" + NL + "\t<AlgebraicEquationsMethod>";
	protected final String TEXT_1336 = "</AlgebraicEquationsMethod>" + NL + "\t<AbsoluteAccuracy>";
	protected final String TEXT_1337 = "</AbsoluteAccuracy>" + NL + "\t<FixedTimeStep>";
	protected final String TEXT_1338 = "</FixedTimeStep>" + NL + "\t<RelativeAccuracy>";
	protected final String TEXT_1339 = "</RelativeAccuracy>" + NL + "\t<TimeAccuracy>";
	protected final String TEXT_1340 = "</TimeAccuracy>";

	/**
	 * Frame and database settings chain: Width and Height of the frame, Frame closed, Database
	 * opened, then Logging, AutoExport and ShutdownCompact. It ends with ImportSettings opened, so
	 * the import entries follow it directly.
	 */
	protected final String TEXT_1341 = NL + "\t<Frame>" + NL + "\t\t<Width>";
	protected final String TEXT_1342 = "</Width>" + NL + "\t\t<Height>";
	protected final String TEXT_1343 = "</Height>" + NL + "\t</Frame>" + NL + "\t<Database>" + NL + "\t\t<Logging>";
	protected final String TEXT_1344 = "</Logging>" + NL + "\t\t<AutoExport>";
	protected final String TEXT_1345 = "</AutoExport>" + NL + "\t\t<ShutdownCompact>";
	protected final String TEXT_1346 = "</ShutdownCompact>" + NL + "\t\t<ImportSettings>";

	/**
	 * ExternalConnection block, written once for each import setting around that setting's
	 * connection properties.
	 */
	protected final String TEXT_1347 = NL + "\t\t\t<ExternalConnection>";
	protected final String TEXT_1348 = NL + "\t\t\t</ExternalConnection>";

	/**
	 * TableImportSettings block. The table reference goes after TEXT_1349, then ConnectionIndex,
	 * ExternalTableName and AutoImport chained, closed by TEXT_1353.
	 */
	protected final String TEXT_1349 = NL + "\t\t\t<TableImportSettings>" + NL + "\t\t\t\t<TableReference>";
	protected final String TEXT_1350 = NL + "\t\t\t\t</TableReference>" + NL + "\t\t\t\t<ConnectionIndex>";
	protected final String TEXT_1351 = "</ConnectionIndex>" + NL + "\t\t\t\t<ExternalTableName>";
	protected final String TEXT_1352 = "</ExternalTableName>" + NL + "\t\t\t\t<AutoImport>";
	protected final String TEXT_1353 = "</AutoImport>" + NL + "\t\t\t</TableImportSettings>";
	/**
	 * Closes ImportSettings and opens ExportSettings in one fragment, so the two lists sit back to
	 * back.
	 */
	protected final String TEXT_1354 = NL + "\t\t</ImportSettings>" + NL + "\t\t<ExportSettings>";
	/**
	 * ExportExcelResourceReference block, then TableReference blocks for exported tables.
	 */
	protected final String TEXT_1355 = NL + "\t\t\t<ExportExcelResourceReference>";
	protected final String TEXT_1356 = NL + "\t\t\t</ExportExcelResourceReference>";
	protected final String TEXT_1357 = NL + "\t\t\t<TableReference>";
	protected final String TEXT_1358 = NL + "\t\t\t</TableReference>";
	/**
	 * Closes ExportSettings and Database, then leaves a line break and a tab before whatever
	 * follows.
	 */
	protected final String TEXT_1359 = NL + "\t\t</ExportSettings>" + NL + "\t</Database>" + NL + "\t";

	/**
	 * RunConfiguration opening in pieces: an optional ActiveObjectClassId attribute between
	 * TEXT_1361 and TEXT_1362, then TEXT_1363 ends the tag. With no agent type the element is
	 * <RunConfiguration>.
	 */
	protected final String TEXT_1360 = NL + "\t<RunConfiguration";
	protected final String TEXT_1361 = " ActiveObjectClassId=\"";
	protected final String TEXT_1362 = "\"";
	protected final String TEXT_1363 = ">";
	/**
	 * MaximumMemory pair of the run configuration, two tabs in.
	 */
	protected final String TEXT_1364 = NL + "\t\t<MaximumMemory>";
	protected final String TEXT_1365 = "</MaximumMemory>";
	/**
	 * Run configuration model time chain. generate writes the shared experiment model time
	 * fragments instead and takes only TEXT_1371 from here to close FinalTime and
	 * ModelTimeProperties.
	 */
	protected final String TEXT_1366 = NL + "\t\t<ModelTimeProperties>" + NL + "\t\t\t<StopOption>";
	protected final String TEXT_1367 = "</StopOption>" + NL + "\t\t\t<InitialDate>";
	protected final String TEXT_1368 = "</InitialDate>\t" + NL + "\t\t\t<InitialTime>";
	protected final String TEXT_1369 = "</InitialTime>\t" + NL + "\t\t\t<FinalDate>";
	protected final String TEXT_1370 = "</FinalDate>\t" + NL + "\t\t\t<FinalTime>";
	protected final String TEXT_1371 = "</FinalTime>\t" + NL + "\t\t</ModelTimeProperties>";
	/**
	 * AnimationProperties chain: StopNever, ExecutionMode, RealTimeScale, EnableZoomAndPanning,
	 * EnableDeveloperPanel and ShowDeveloperPanelOnStart. TEXT_1378 closes it and opens Inputs, so
	 * the input entries follow directly.
	 */
	protected final String TEXT_1372 = NL + "\t\t<AnimationProperties>" + NL + "\t\t\t<StopNever>";
	protected final String TEXT_1373 = "</StopNever>" + NL + "\t\t\t<ExecutionMode>";
	protected final String TEXT_1374 = "</ExecutionMode>" + NL + "\t\t\t<RealTimeScale>";
	protected final String TEXT_1375 = "</RealTimeScale>" + NL + "\t\t\t<EnableZoomAndPanning>";
	protected final String TEXT_1376 = "</EnableZoomAndPanning>" + NL + "\t\t\t<EnableDeveloperPanel>";
	protected final String TEXT_1377 = "</EnableDeveloperPanel>" + NL + "\t\t\t<ShowDeveloperPanelOnStart>";
	protected final String TEXT_1378 = "</ShowDeveloperPanelOnStart>" + NL + "\t\t</AnimationProperties>" + NL + "\t\t<Inputs>";
	/**
	 * Fragments for one run configuration input, passed to writeReferring as opening, middle and
	 * closing. The closing ends both InputReference and RunConfigurationInput.
	 */
	protected final String TEXT_1379 = NL + "    \t\t<RunConfigurationInput>";
	protected final String TEXT_1380 = NL + "\t\t\t\t<InputReference>";
	protected final String TEXT_1381 = NL + "\t\t\t\t</InputReference>" + NL + "    \t\t</RunConfigurationInput>";
	/**
	 * Closes Inputs and opens Outputs in one fragment. generate appends it once between the two
	 * loops, even when either list is empty.
	 */
	protected final String TEXT_1382 = "\t\t" + NL + "\t\t</Inputs>" + NL + "\t\t<Outputs>";
	/**
	 * Fragments for one run configuration output, in the same three-part shape as the inputs.
	 * TEXT_1386 then closes Outputs and RunConfiguration.
	 */
	protected final String TEXT_1383 = NL + "    \t\t<RunConfigurationOutput>";
	protected final String TEXT_1384 = NL + "\t\t\t\t<OutputReference>";
	protected final String TEXT_1385 = NL + "\t\t\t\t</OutputReference>" + NL + "    \t\t</RunConfigurationOutput>";
	protected final String TEXT_1386 = NL + "\t\t</Outputs>" + NL + "\t</RunConfiguration>";

	/**
	 * Opens the Experiments list one tab in; TEXT_2922 closes it after the custom experiments.
	 */
	protected final String TEXT_1387 = NL + "\t<Experiments>";
	protected final String TEXT_1388 = "\t";

	/**
	 * Opening of a simulation experiment, preceded by an XML comment line. The start tag is left
	 * open so writeOpeningTag can add the agent type attribute.
	 */
	protected final String TEXT_1389 = NL + "\t\t<!--   =========   Simulation Experiment   ========  -->" + NL + "\t\t<SimulationExperiment";
	/**
	 * Attribute pieces that writeOpeningTag uses for every experiment kind. The id goes between
	 * them, giving ActiveObjectClassId="7" for an id of 7.
	 */
	protected final String TEXT_1390 = " ActiveObjectClassId=\"";
	protected final String TEXT_1391 = "\"";
	/**
	 * Ends an experiment start tag. writeExperimentStart passes it for all four kinds that go
	 * through it.
	 */
	protected final String TEXT_1392 = ">";
	/**
	 * Import, CommandLineArguments and InitialSetupCode pairs. writeExperimentStart writes each
	 * only when its text has a value.
	 */
	protected final String TEXT_1393 = NL + "\t\t\t<Import>";
	protected final String TEXT_1394 = "</Import>";
	protected final String TEXT_1395 = NL + "\t\t\t<CommandLineArguments>";
	protected final String TEXT_1396 = "</CommandLineArguments>";
	protected final String TEXT_1397 = NL + "\t\t\t<InitialSetupCode>";
	protected final String TEXT_1398 = "</InitialSetupCode>";
	/**
	 * MaximumMemory chained to RandomNumberGenerationType and CustomGeneratorCode. These three are
	 * always written, with the generator code wrapped by cdata so a null code gives an empty
	 * element.
	 */
	protected final String TEXT_1399 = NL + "\t\t\t<MaximumMemory>";
	protected final String TEXT_1400 = "</MaximumMemory>" + NL + "\t\t\t<RandomNumberGenerationType>";
	protected final String TEXT_1401 = "</RandomNumberGenerationType>" + NL + "\t\t\t<CustomGeneratorCode>";
	protected final String TEXT_1402 = "</CustomGeneratorCode>";
	/**
	 * Optional run code pairs: before each experiment run, before each simulation run and after
	 * each simulation run.
	 */
	protected final String TEXT_1403 = NL + "\t\t\t<BeforeEachExperimentRunCode>";
	protected final String TEXT_1404 = "</BeforeEachExperimentRunCode>";
	protected final String TEXT_1405 = NL + "\t\t\t<BeforeSimulationRunCode>";
	protected final String TEXT_1406 = "</BeforeSimulationRunCode>";
	protected final String TEXT_1407 = NL + "\t\t\t<AfterSimulationRunCode>";
	protected final String TEXT_1408 = "</AfterSimulationRunCode>";
	/**
	 * SeedValue chained to SelectionModeForSimultaneousEvents; both values are always written.
	 */
	protected final String TEXT_1409 = NL + "\t\t\t<SeedValue>";
	protected final String TEXT_1410 = "</SeedValue>" + NL + "\t\t\t<SelectionModeForSimultaneousEvents>";
	protected final String TEXT_1411 = "</SelectionModeForSimultaneousEvents>";
	/**
	 * VmArgs pair, written only when the experiment has VM arguments.
	 */
	protected final String TEXT_1412 = NL + "\t\t\t<VmArgs>";
	protected final String TEXT_1413 = "</VmArgs>";
	/**
	 * LoadRootFromSnapshot pair, always written, then the SnapshotFileReference block, written
	 * only when a reference exists.
	 */
	protected final String TEXT_1414 = NL + "\t\t\t<LoadRootFromSnapshot>";
	protected final String TEXT_1415 = "</LoadRootFromSnapshot>";
	protected final String TEXT_1416 = NL + "\t\t\t<SnapshotFileReference>";
	protected final String TEXT_1417 = NL + "\t\t\t</SnapshotFileReference>";

	/**
	 * Experiment variable fragments in the same shapes as the agent type variables above, with the
	 * same tag text and depth.
	 */
	protected final String TEXT_1418 = NL + "\t\t\t<Variables>";
	protected final String TEXT_1419 = NL + "\t\t\t\t<Variable Class=\"";
	protected final String TEXT_1420 = "\">";
	protected final String TEXT_1421 = NL + "\t\t\t\t\t<Properties SaveInSnapshot=\"";
	protected final String TEXT_1422 = "\" Constant=\"";
	protected final String TEXT_1423 = "\" AccessType=\"";
	protected final String TEXT_1424 = "\" StaticVariable=\"";
	protected final String TEXT_1425 = "\">" + NL + "\t\t\t\t\t\t<Type>";
	protected final String TEXT_1426 = "</Type>        ";
	protected final String TEXT_1427 = NL + "\t\t\t\t\t</Properties>";

	/**
	 * External variable Properties form for experiments, with External, Constant, Array and Flow
	 * attributes and Formula and Value pairs.
	 */
	protected final String TEXT_1428 = NL + "\t\t\t\t\t<Properties External=\"";
	protected final String TEXT_1429 = "\" Constant=\"";
	protected final String TEXT_1430 = "\" Array=\"";
	protected final String TEXT_1431 = "\" Flow=\"";
	protected final String TEXT_1432 = "\">";
	protected final String TEXT_1433 = NL + "\t\t\t\t\t\t<Formula>";
	protected final String TEXT_1434 = "</Formula>";
	protected final String TEXT_1435 = NL + "\t\t\t\t\t\t<Value>";
	protected final String TEXT_1436 = "</Value>";
	protected final String TEXT_1437 = NL + "\t\t\t\t\t</Properties>";

	/**
	 * Array Properties form for experiments; its chain continues after the explanatory note below.
	 */
	protected final String TEXT_1438 = NL + "\t\t\t\t\t<Properties Array=\"";
	protected final String TEXT_1439 = "\">" + NL + "\t\t\t\t\t<EquationStyle>";
	protected final String TEXT_1440 = "</EquationStyle>" + NL + "\t\t\t\t\t<Width>";

  // This file shows part 7 of 16 of the ProjectFileGenerator class. This part declares the
  // text fragments used when writing variable, function, table function, custom distribution
  // and schedule XML. Members used here but declared elsewhere:
  //   protected static String nl

  protected final String TEXT_1441 = new StringBuilder("</Width>").append(NL).append("\t\t\t\t\t<Height>").toString();
  protected final String TEXT_1442 = "</Height>";
  protected final String TEXT_1443 = new StringBuilder(NL).append("\t\t\t\t\t\t<Expression>").toString();
  protected final String TEXT_1444 = "</Expression>";
  protected final String TEXT_1445 = new StringBuilder(NL).append("\t\t\t\t\t\t<InitialValue>").toString();
  protected final String TEXT_1446 = "</InitialValue>";
  protected final String TEXT_1447 = new StringBuilder(NL).append("\t\t\t\t\t</Properties>").toString();
  /**
   * Collection Properties form for experiments: SaveInSnapshot, AccessType and StaticVariable,
   * then class names, with a closing that ends in NL.
   */
  protected final String TEXT_1448 = new StringBuilder(NL).append("\t\t\t\t\t<Properties SaveInSnapshot=\"").toString();
  protected final String TEXT_1449 = "\" AccessType=\"";
  protected final String TEXT_1450 = "\" StaticVariable=\"";
  protected final String TEXT_1451 = new StringBuilder("\">").append(NL).append("\t\t\t\t\t\t<CollectionClass>").toString();
  protected final String TEXT_1452 = "</CollectionClass>";
  protected final String TEXT_1453 = new StringBuilder(NL).append("\t\t\t\t\t\t<ElementClass>").toString();
  protected final String TEXT_1454 = "</ElementClass>";
  protected final String TEXT_1455 = new StringBuilder(NL).append("\t\t\t\t\t\t<ValueElementClass>").toString();
  protected final String TEXT_1456 = "</ValueElementClass>";
  protected final String TEXT_1457 = new StringBuilder(NL).append("\t\t\t\t\t</Properties>").append(NL).toString();
  /**
   * Flow Properties form for experiments: SourceId and TargetId attributes each followed by a
   * quote and a space.
   */
  protected final String TEXT_1458 = new StringBuilder(NL).append("\t\t\t\t\t<Properties ").toString();
  protected final String TEXT_1459 = "SourceId=\"";
  protected final String TEXT_1460 = "\" ";
  protected final String TEXT_1461 = "TargetId=\"";
  protected final String TEXT_1462 = "\" ";
  protected final String TEXT_1463 = "External=\"";
  protected final String TEXT_1464 = "\" Constant=\"";
  protected final String TEXT_1465 = "\" Array=\"";
  protected final String TEXT_1466 = "\">";
  protected final String TEXT_1467 = new StringBuilder(NL).append("\t\t\t\t\t\t<Formula>").toString();
  protected final String TEXT_1468 = "</Formula>";
  protected final String TEXT_1469 = new StringBuilder(NL).append("\t\t\t\t\t\t<Value>").toString();
  protected final String TEXT_1470 = "</Value>";
  /**
   * ValveIndex chained to Points, then two-dimensional points; TEXT_1476 closes the points and
   * Properties.
   */
  protected final String TEXT_1471 = new StringBuilder(NL).append("\t\t\t\t\t\t<ValveIndex>").toString();
  protected final String TEXT_1472 = new StringBuilder("</ValveIndex>").append(NL).append("\t\t\t\t\t\t<Points>").toString();
  protected final String TEXT_1473 = new StringBuilder(NL).append("\t\t\t\t\t\t\t<Point><X>").toString();
  protected final String TEXT_1474 = "</X><Y>";
  protected final String TEXT_1475 = "</Y></Point>";
  protected final String TEXT_1476 = new StringBuilder(NL).append("\t\t\t\t\t\t</Points>").append(NL).append("\t\t\t\t\t</Properties>").toString();
  protected final String TEXT_1477 = new StringBuilder(NL).append("\t\t\t\t\t<Properties External=\"").toString();
  protected final String TEXT_1478 = "\" Constant=\"";
  protected final String TEXT_1479 = "\" Array=\"";
  protected final String TEXT_1480 = "\">";
  protected final String TEXT_1481 = new StringBuilder(NL).append("\t\t\t\t\t\t<Formula>").toString();
  protected final String TEXT_1482 = "</Formula>";
  protected final String TEXT_1483 = new StringBuilder(NL).append("\t\t\t\t\t\t<Value>").toString();
  protected final String TEXT_1484 = "</Value>";
  protected final String TEXT_1485 = new StringBuilder(NL).append("\t\t\t\t\t</Properties>").append(NL).toString();
  /**
   * Parameter Properties form for experiments: SaveInSnapshot and ModificatorType, then Type,
   * UnitType, UnitOfValue, SdArray and OnChangeCode.
   */
  protected final String TEXT_1486 = new StringBuilder(NL).append("\t\t\t\t\t<Properties SaveInSnapshot=\"").toString();
  protected final String TEXT_1487 = "\" ModificatorType=\"";
  protected final String TEXT_1488 = new StringBuilder("\">").append(NL).append("\t\t\t\t\t\t<Type>").toString();
  protected final String TEXT_1489 = "</Type>";
  protected final String TEXT_1490 = new StringBuilder(NL).append("\t\t\t\t\t\t<UnitType>").toString();
  protected final String TEXT_1491 = "</UnitType>";
  protected final String TEXT_1492 = new StringBuilder(NL).append("\t\t\t\t\t\t<UnitOfValue Class=\"").toString();
  protected final String TEXT_1493 = "\">";
  protected final String TEXT_1494 = "</UnitOfValue>";
  protected final String TEXT_1495 = new StringBuilder(NL).append("\t\t\t\t\t\t<SdArray>").toString();
  protected final String TEXT_1496 = "</SdArray>";
  protected final String TEXT_1497 = new StringBuilder(NL).append("\t\t\t\t\t\t<OnChangeCode>").toString();
  protected final String TEXT_1498 = "</OnChangeCode>";
  /**
   * MethodArgument, then the ParameterEditor children, in the same order as the agent type form.
   */
  protected final String TEXT_1499 = new StringBuilder(NL).append("\t\t\t\t\t\t<MethodArgument>").append(NL).append("\t\t\t\t\t\t\t<Name>").toString();
  protected final String TEXT_1500 = new StringBuilder("</Name>").append(NL).append("\t\t\t\t\t\t\t<Type>").toString();
  protected final String TEXT_1501 = new StringBuilder("</Type>").append(NL).append("\t\t\t\t\t\t</MethodArgument>").toString();
  protected final String TEXT_1502 = new StringBuilder(NL).append("\t\t\t\t\t\t<ParameterEditor>").toString();
  protected final String TEXT_1503 = new StringBuilder(NL).append("\t\t\t\t\t\t\t<Label>").toString();
  protected final String TEXT_1504 = "</Label>";
  protected final String TEXT_1505 = new StringBuilder(NL).append("\t\t\t\t\t\t\t<EditorContolType>").toString();
  protected final String TEXT_1506 = "</EditorContolType>";
  protected final String TEXT_1507 = new StringBuilder(NL).append("\t\t\t\t\t\t\t<PredefParamValue>").toString();
  protected final String TEXT_1508 = new StringBuilder(NL).append("\t\t\t\t\t\t\t</PredefParamValue>").toString();
  protected final String TEXT_1509 = new StringBuilder(NL).append("\t\t\t\t\t\t\t<MinSliderValue>").toString();
  protected final String TEXT_1510 = new StringBuilder("</MinSliderValue>").append(NL).append("\t\t\t\t\t\t\t<MaxSliderValue>").toString();
  protected final String TEXT_1511 = "</MaxSliderValue>";
  protected final String TEXT_1512 = new StringBuilder(NL).append("\t\t\t\t\t\t\t<CustomFilter>").toString();
  protected final String TEXT_1513 = "</CustomFilter>";
  protected final String TEXT_1514 = new StringBuilder(NL).append("\t\t\t\t\t\t\t<DelimeterType>").toString();
  protected final String TEXT_1515 = "</DelimeterType>";
  protected final String TEXT_1516 = new StringBuilder(NL).append("\t\t\t\t\t\t\t<StartSection>").toString();
  protected final String TEXT_1517 = "</StartSection>";
  protected final String TEXT_1518 = new StringBuilder(NL).append("\t\t\t\t\t\t\t<AngleUnits>").toString();
  protected final String TEXT_1519 = "</AngleUnits>";
  protected final String TEXT_1520 = new StringBuilder(NL).append("\t\t\t\t\t\t</ParameterEditor>").append(NL).append("\t\t\t\t\t</Properties>                 ").toString();
  protected final String TEXT_1521 = new StringBuilder(NL).append("\t\t\t\t</Variable>").toString();
  protected final String TEXT_1522 = new StringBuilder(NL).append("\t\t\t</Variables>").toString();
  /**
   * Functions list for experiments with AccessType and StaticFunction attributes, return type,
   * parameters and body.
   */
  protected final String TEXT_1523 = new StringBuilder(NL).append("\t\t\t<Functions>").toString();
  protected final String TEXT_1524 = new StringBuilder(NL).append("\t\t\t\t<Function AccessType=\"").toString();
  protected final String TEXT_1525 = "\" StaticFunction=\"";
  protected final String TEXT_1526 = new StringBuilder("\">").append(NL).append("\t\t\t\t\t<ReturnModificator>").toString();
  protected final String TEXT_1527 = new StringBuilder("</ReturnModificator>").append(NL).append("\t\t\t\t\t<ReturnType>").toString();
  protected final String TEXT_1528 = "</ReturnType>";
  protected final String TEXT_1529 = new StringBuilder(NL).append("\t\t\t\t\t<Parameter>").append(NL).append("\t\t\t\t\t\t<Name>").toString();
  protected final String TEXT_1530 = new StringBuilder("</Name>").append(NL).append("\t\t\t\t\t\t<Type>").toString();
  protected final String TEXT_1531 = new StringBuilder("</Type>").append(NL).append("\t\t\t\t\t</Parameter>").toString();
  protected final String TEXT_1532 = new StringBuilder(NL).append("\t\t\t\t\t<Body>").toString();
  protected final String TEXT_1533 = "</Body>";
  protected final String TEXT_1534 = new StringBuilder(NL).append("\t\t\t\t</Function>").toString();
  protected final String TEXT_1535 = new StringBuilder(NL).append("\t\t\t</Functions>").toString();
  /**
   * TableFunctions list for experiments; the chain runs from InterpolationMethod to the
   * ValuesQuery opening.
   */
  protected final String TEXT_1536 = new StringBuilder(NL).append("\t\t\t<TableFunctions>").toString();
  protected final String TEXT_1537 = new StringBuilder(NL).append("\t\t\t\t<TableFunction AccessType=\"").toString();
  protected final String TEXT_1538 = "\" StaticFunction=\"";
  protected final String TEXT_1539 = "\">";
  protected final String TEXT_1540 = new StringBuilder(NL).append("\t\t\t\t\t<InterpolationMethod>").toString();
  protected final String TEXT_1541 = new StringBuilder("</InterpolationMethod>").append(NL).append("\t\t\t\t\t<OutOfRangeBehaviour>").toString();
  protected final String TEXT_1542 = "</OutOfRangeBehaviour>";
  protected final String TEXT_1543 = new StringBuilder(NL).append("\t\t\t\t\t<OutOfRangeCustomValue>").toString();
  protected final String TEXT_1544 = "</OutOfRangeCustomValue>";
  protected final String TEXT_1545 = new StringBuilder(NL).append("\t\t\t\t\t<ApproximationOrder>").toString();
  protected final String TEXT_1546 = new StringBuilder("</ApproximationOrder>").append(NL).append("\t\t\t\t\t<LoadFromDatabase>").toString();
  protected final String TEXT_1547 = new StringBuilder("</LoadFromDatabase>").append(NL).append("\t\t\t\t\t<ValuesQuery>").toString();
  protected final String TEXT_1548 = new StringBuilder(NL).append("\t\t\t\t\t</ValuesQuery>").append(NL).append("// arguments and values").toString();
  protected final String TEXT_1549 = new StringBuilder(NL).append("\t\t\t\t\t<Argument>").toString();
  protected final String TEXT_1550 = "</Argument>";
  protected final String TEXT_1551 = new StringBuilder(NL).append("\t\t\t\t\t<Value>").toString();
  protected final String TEXT_1552 = "</Value>";
  protected final String TEXT_1553 = new StringBuilder(NL).append("\t\t\t\t</TableFunction>").toString();
  protected final String TEXT_1554 = new StringBuilder(NL).append("\t\t\t</TableFunctions>").toString();
  /**
   * CustomDistributions list for experiments, with the four query blocks chained from RangesQuery
   * to OptionQuery.
   */
  protected final String TEXT_1555 = new StringBuilder(NL).append("\t\t\t<CustomDistributions>").toString();
  protected final String TEXT_1556 = new StringBuilder(NL).append("\t\t\t\t<CustomDistribution>").toString();
  protected final String TEXT_1557 = new StringBuilder(NL).append("\t\t\t\t\t<InterpolationMethod>").toString();
  protected final String TEXT_1558 = new StringBuilder("</InterpolationMethod>").append(NL).append("\t\t\t\t\t<Type>").toString();
  protected final String TEXT_1559 = new StringBuilder("</Type>").append(NL).append("\t\t\t\t\t<DefinitionType>").toString();
  protected final String TEXT_1560 = new StringBuilder("</DefinitionType>").append(NL).append("\t\t\t\t\t<Static>").toString();
  protected final String TEXT_1561 = new StringBuilder("</Static>").append(NL).append("\t\t\t\t\t<LoadFromDatabase>").toString();
  protected final String TEXT_1562 = new StringBuilder("</LoadFromDatabase>").append(NL).append("\t\t\t\t\t<RangesQuery>").toString();
  protected final String TEXT_1563 = new StringBuilder(NL).append("\t\t\t\t\t</RangesQuery>").append(NL).append("\t\t\t\t\t<FrequencyQuery>").toString();
  protected final String TEXT_1564 = new StringBuilder(NL).append("\t\t\t\t\t</FrequencyQuery>").append(NL).append("\t\t\t\t\t<SampleQuery>").toString();
  protected final String TEXT_1565 = new StringBuilder(NL).append("\t\t\t\t\t</SampleQuery>").append(NL).append("\t\t\t\t\t<OptionQuery>").toString();
  protected final String TEXT_1566 = new StringBuilder(NL).append("\t\t\t\t\t</OptionQuery>\t\t\t\t\t").toString();
  protected final String TEXT_1567 = new StringBuilder(NL).append("\t\t\t\t\t<Argument>").toString();
  protected final String TEXT_1568 = "</Argument>";
  protected final String TEXT_1569 = new StringBuilder(NL).append("\t\t\t\t\t<Value>").toString();
  protected final String TEXT_1570 = "</Value>";
  /**
   * OptionListID is preceded by five tabs and a line break, so the element starts on a fresh line
   * after the query block.
   */
  protected final String TEXT_1571 = new StringBuilder("\t\t\t\t\t").append(NL).append("\t\t\t\t\t<OptionListID>").toString();
  protected final String TEXT_1572 = new StringBuilder("</OptionListID>").append(NL).append("\t\t\t\t\t<OptionValues>").toString();
  protected final String TEXT_1573 = new StringBuilder(NL).append("\t\t\t\t\t\t<OptionValue>").toString();
  protected final String TEXT_1574 = new StringBuilder("\t\t\t\t\t\t").append(NL).append("\t\t\t\t\t\t\t<OptionID>").toString();
  protected final String TEXT_1575 = new StringBuilder("</OptionID>").append(NL).append("\t\t\t\t\t\t\t<Value>").toString();
  protected final String TEXT_1576 = new StringBuilder("</Value>").append(NL).append("\t\t\t\t\t\t</OptionValue>").toString();
  protected final String TEXT_1577 = new StringBuilder("\t\t\t\t").append(NL).append("\t\t\t\t\t</OptionValues>").toString();
  protected final String TEXT_1578 = new StringBuilder(NL).append("\t\t\t\t\t<Argument>").toString();
  protected final String TEXT_1579 = "</Argument>";
  protected final String TEXT_1580 = new StringBuilder(NL).append("\t\t\t\t\t<SampleEntry>").toString();
  protected final String TEXT_1581 = "</SampleEntry>";
  protected final String TEXT_1582 = new StringBuilder("\t\t\t\t").append(NL).append("\t\t\t\t</CustomDistribution>").toString();
  protected final String TEXT_1583 = new StringBuilder("\t\t").append(NL).append("\t\t\t</CustomDistributions>").toString();
  /**
   * Schedules list for experiments, with the same settings chain as the agent type schedule.
   */
  protected final String TEXT_1584 = new StringBuilder(NL).append("\t\t\t<Schedules>").toString();
  protected final String TEXT_1585 = new StringBuilder(NL).append("\t\t\t\t<Schedule>").toString();
  protected final String TEXT_1586 = new StringBuilder(NL).append("\t\t\t\t\t<ValueType>").toString();
  protected final String TEXT_1587 = "</ValueType>";
  protected final String TEXT_1588 = new StringBuilder(NL).append("\t\t\t\t\t<UnitType>").toString();
  protected final String TEXT_1589 = "</UnitType>";
  protected final String TEXT_1590 = new StringBuilder(NL).append("\t\t\t\t\t<UnitOfValue Class=\"").toString();
  protected final String TEXT_1591 = "\">";
  protected final String TEXT_1592 = "</UnitOfValue>";
  protected final String TEXT_1593 = new StringBuilder(NL).append("\t\t\t\t\t<DefaultValue>").toString();
  protected final String TEXT_1594 = new StringBuilder("</DefaultValue>").append(NL).append("\t\t\t\t\t<RepresentationMode>").toString();
  protected final String TEXT_1595 = new StringBuilder("</RepresentationMode>").append(NL).append("\t\t\t\t\t<RepresentationType>").toString();
  protected final String TEXT_1596 = new StringBuilder("</RepresentationType>").append(NL).append("\t\t\t\t\t<FirstDayOfWeek>").toString();
  protected final String TEXT_1597 = new StringBuilder("</FirstDayOfWeek>").append(NL).append("\t\t\t\t\t<TimeUnitsInterval>").toString();
  protected final String TEXT_1598 = new StringBuilder("</TimeUnitsInterval>").append(NL).append("\t\t\t\t\t<RepeatTime>").toString();
  protected final String TEXT_1599 = new StringBuilder("</RepeatTime>").append(NL).append("\t\t\t\t\t<RepeatTimeInterval>").toString();
  protected final String TEXT_1600 = new StringBuilder("</RepeatTimeInterval>").append(NL).append("\t\t\t\t\t<IsSnapTo>").toString();
  protected final String TEXT_1601 = new StringBuilder("</IsSnapTo>").append(NL).append("\t\t\t\t\t<SnapTo>").toString();
  protected final String TEXT_1602 = new StringBuilder("</SnapTo>").append(NL).append("\t\t\t\t\t<SnapToTimeUnits>").toString();
  protected final String TEXT_1603 = new StringBuilder("</SnapToTimeUnits>").append(NL).append("\t\t\t\t\t<AllDayExceptionMode>").toString();
  protected final String TEXT_1604 = new StringBuilder("</AllDayExceptionMode>").append(NL).append("\t\t\t\t\t<LoadFromDatabase>").toString();
  protected final String TEXT_1605 = new StringBuilder("</LoadFromDatabase>").append(NL).append("\t\t\t\t\t<IntervalsQuery>").toString();
  protected final String TEXT_1606 = new StringBuilder(NL).append("\t\t\t\t\t</IntervalsQuery>").toString();
  protected final String TEXT_1607 = new StringBuilder(NL).append("\t\t\t\t\t<Action>").toString();
  protected final String TEXT_1608 = "</Action>";
  protected final String TEXT_1609 = new StringBuilder(NL).append("\t\t\t\t\t<Intervals>").toString();
  /**
   * One schedule Interval of Start, End and Value; TEXT_1614 closes Intervals and opens
   * Exceptions.
   */
  protected final String TEXT_1610 = new StringBuilder(NL).append("\t\t\t\t\t\t<Interval>").append(NL).append("\t\t\t\t\t\t\t<Start>").toString();
  protected final String TEXT_1611 = new StringBuilder("</Start>").append(NL).append("\t\t\t\t\t\t\t<End>").toString();
  protected final String TEXT_1612 = new StringBuilder("</End>").append(NL).append("\t\t\t\t\t\t\t<Value>").toString();
  protected final String TEXT_1613 = new StringBuilder("</Value>").append(NL).append("\t\t\t\t\t\t</Interval>").toString();
  protected final String TEXT_1614 = new StringBuilder(NL).append("\t\t\t\t\t</Intervals>").append(NL).append("\t\t\t\t\t<Exceptions>").toString();
  protected final String TEXT_1615 = new StringBuilder(NL).append("\t\t\t\t\t\t<Exception>").append(NL).append("\t\t\t\t\t\t\t<Annually>").toString();
  protected final String TEXT_1616 = new StringBuilder("</Annually>").append(NL).append("\t\t\t\t\t\t\t<Start>").toString();
  protected final String TEXT_1617 = new StringBuilder("</Start>").append(NL).append("\t\t\t\t\t\t\t<End>").toString();
  protected final String TEXT_1618 = new StringBuilder("</End>").append(NL).append("\t\t\t\t\t\t\t<Value>").toString();

  // Text constants that make up the generated project XML for schedules, connectivity, analysis data,
  // parameters, presentation, model time and experiments.
  protected final String TEXT_1619 = "</Value>" + NL + "\t\t\t\t\t\t</Exception>";
  /**
   * Closes Exceptions and the Schedule; TEXT_1621 closes the Schedules list.
   */
  protected final String TEXT_1620 = NL + "\t\t\t\t\t</Exceptions>" + NL + "\t\t\t\t</Schedule>";
  protected final String TEXT_1621 = NL + "\t\t\t</Schedules>";
  /**
   * Connectivity block for experiments, in the same shapes as the agent type connectivity
   * fragments.
   */
  protected final String TEXT_1622 = NL + "\t\t\t<Connectivity>";
  protected final String TEXT_1623 = NL + "\t\t\t\t<Database>";
  protected final String TEXT_1624 = NL + "\t\t\t\t</Database>";
  protected final String TEXT_1625 = NL + "\t\t\t\t<Query>";
  protected final String TEXT_1626 = NL + "\t\t\t\t\t<QueryType>";
  protected final String TEXT_1627 = "</QueryType>" + NL + "\t\t\t\t\t<SqlStatement>";
  protected final String TEXT_1628 = "</SqlStatement>" + NL + "\t\t\t\t\t<IsMapping>";
  protected final String TEXT_1629 = "</IsMapping>" + NL + "\t\t\t\t\t<MappingType>";
  protected final String TEXT_1630 = "</MappingType>";
  protected final String TEXT_1631 = NL + "\t\t\t\t\t<EmbeddedObjectReference>";
  protected final String TEXT_1632 = "\t\t\t\t\t" + NL + "\t\t\t\t\t</EmbeddedObjectReference>";
  protected final String TEXT_1633 = NL + "\t\t\t\t\t<CollectionReference>";
  protected final String TEXT_1634 = "\t\t\t\t\t" + NL + "\t\t\t\t\t</CollectionReference>";
  protected final String TEXT_1635 = NL + "\t\t\t\t\t<MapPair>" + NL + "\t\t\t\t\t\t<First>";
  protected final String TEXT_1636 = "</First>" + NL + "\t\t\t\t\t\t<Second>";
  protected final String TEXT_1637 = "</Second>" + NL + "\t\t\t\t\t</MapPair>";
  protected final String TEXT_1638 = NL + "\t\t\t\t\t<ExecuteOnStartup>";
  protected final String TEXT_1639 = "</ExecuteOnStartup>";
  protected final String TEXT_1640 = NL + "\t\t\t\t</Query>";
  protected final String TEXT_1641 = NL + "\t\t\t\t<KeyValueTable>";
  protected final String TEXT_1642 = NL + "\t\t\t\t\t<KeyColumnType>";
  protected final String TEXT_1643 = "</KeyColumnType>\t\t\t\t\t" + NL + "\t\t\t\t\t<KeyColumnName>";
  protected final String TEXT_1644 = "</KeyColumnName>\t\t\t\t\t" + NL + "\t\t\t\t\t<ValueColumnType>";
  protected final String TEXT_1645 = "</ValueColumnType>\t\t\t\t\t" + NL + "\t\t\t\t\t<ValueColumnName>";
  protected final String TEXT_1646 = "</ValueColumnName>\t\t\t\t\t" + NL + "\t\t\t\t</KeyValueTable>";
  protected final String TEXT_1647 = NL + "\t\t\t\t<Insert>";
  protected final String TEXT_1648 = NL + "\t\t\t\t\t<MapPair>" + NL + "\t\t\t\t\t\t<First>";
  protected final String TEXT_1649 = "</First>" + NL + "\t\t\t\t\t\t<Second>";
  protected final String TEXT_1650 = "</Second>" + NL + "\t\t\t\t\t</MapPair>";
  protected final String TEXT_1651 = NL + "\t\t\t\t</Insert>";
  protected final String TEXT_1652 = NL + "\t\t\t\t<Update>";
  protected final String TEXT_1653 = NL + "\t\t\t\t\t<KeyColumnName>";
  protected final String TEXT_1654 = "</KeyColumnName>";
  protected final String TEXT_1655 = NL + "\t\t\t\t\t<MappingTable>" + NL + "\t\t\t\t\t\t<KeyValue>";
  protected final String TEXT_1656 = "</KeyValue>";
  protected final String TEXT_1657 = "\t\t\t\t\t" + NL + "\t\t\t\t\t\t<MapPair>" + NL + "\t\t\t\t\t\t\t<First>";
  protected final String TEXT_1658 = "</First>" + NL + "\t\t\t\t\t\t\t<Second>";
  protected final String TEXT_1659 = "</Second>" + NL + "\t\t\t\t\t\t</MapPair>";
  protected final String TEXT_1660 = NL + "\t\t\t\t\t</MappingTable>";
  protected final String TEXT_1661 = NL + "\t\t\t\t</Update>";
  protected final String TEXT_1662 = NL + "\t\t\t\t<TextFile>";
  protected final String TEXT_1663 = NL + "\t\t\t\t\t<FileType>";
  protected final String TEXT_1664 = "</FileType>" + NL + "\t\t\t\t\t<Url>";
  protected final String TEXT_1665 = "</Url>";
  protected final String TEXT_1666 = NL + "\t\t\t\t\t<ResourceReference>";
  protected final String TEXT_1667 = NL + "\t\t\t\t\t</ResourceReference>";
  protected final String TEXT_1668 = NL + "\t\t\t\t\t<FileMode>";
  protected final String TEXT_1669 = "</FileMode>" + NL + "\t\t\t\t\t<CharsetName>";
  protected final String TEXT_1670 = "</CharsetName>" + NL + "\t\t\t\t\t<Separators>";
  protected final String TEXT_1671 = "</Separators>" + NL + "\t\t\t\t</TextFile>";
  protected final String TEXT_1672 = NL + "\t\t\t\t<ExcelFile>";
  protected final String TEXT_1673 = NL + "\t\t\t\t\t<ResourceReference>";
  protected final String TEXT_1674 = NL + "\t\t\t\t\t</ResourceReference>";
  protected final String TEXT_1675 = NL + "\t\t\t\t\t<SaveInSnapshot>";
  protected final String TEXT_1676 = "</SaveInSnapshot>" + NL + "\t\t\t\t\t<LoadOnStartup>";
  protected final String TEXT_1677 = "</LoadOnStartup>" + NL + "\t\t\t\t\t<SaveOnDispose>";
  protected final String TEXT_1678 = "</SaveOnDispose>" + NL + "\t\t\t\t</ExcelFile>";
  protected final String TEXT_1679 = NL + "\t\t\t</Connectivity>";
  /**
   * AnalysisData block for experiments, from DataSet through Histogram2DData.
   */
  protected final String TEXT_1680 = NL + "\t\t\t<AnalysisData>";
  protected final String TEXT_1681 = NL + "    \t\t\t<DataSet>";
  protected final String TEXT_1682 = NL + "\t\t\t\t\t<SamplesToKeep>";
  protected final String TEXT_1683 = "</SamplesToKeep>" + NL + "\t\t\t\t</DataSet>";
  protected final String TEXT_1684 = NL + "    \t\t\t<Statistics>";
  protected final String TEXT_1685 = NL + "\t\t\t\t\t<Discrete>";
  protected final String TEXT_1686 = "</Discrete>";
  protected final String TEXT_1687 = NL + "\t\t\t\t\t<ValueCode>";
  protected final String TEXT_1688 = "</ValueCode>";
  protected final String TEXT_1689 = NL + "\t\t\t\t</Statistics>";
  protected final String TEXT_1690 = NL + "    \t\t\t<HistogramData>";
  protected final String TEXT_1691 = NL + "\t\t\t\t\t<Value>";
  protected final String TEXT_1692 = "</Value>" + NL + "\t\t\t\t\t<NumberOfIntervals>";
  protected final String TEXT_1693 = "</NumberOfIntervals>" + NL + "\t\t\t\t\t<MinMaxAutodetect>";
  protected final String TEXT_1694 = "</MinMaxAutodetect>";
  protected final String TEXT_1695 = NL + "\t\t\t\t\t<RangeMinExpression>";
  protected final String TEXT_1696 = "</RangeMinExpression>";
  protected final String TEXT_1697 = NL + "\t\t\t\t\t<RangeMaxExpression>";
  protected final String TEXT_1698 = "</RangeMaxExpression>";
  protected final String TEXT_1699 = NL + "\t\t\t\t\t<InitialIntervalSize>";
  protected final String TEXT_1700 = "</InitialIntervalSize>";
  protected final String TEXT_1701 = NL + "\t\t\t\t\t<CalculateCDF>";
  protected final String TEXT_1702 = "</CalculateCDF>" + NL + "\t\t\t\t\t<CalculatePercentiles>";
  protected final String TEXT_1703 = "</CalculatePercentiles>" + NL + "\t\t\t\t\t<LowPercent>";
  protected final String TEXT_1704 = "</LowPercent>" + NL + "\t\t\t\t\t<HighPercent>";
  protected final String TEXT_1705 = "</HighPercent>" + NL + "\t\t\t\t\t<Title>";
  protected final String TEXT_1706 = "</Title>" + NL + "\t\t\t\t</HistogramData>";
  protected final String TEXT_1707 = NL + "    \t\t\t<Histogram2DData>";
  protected final String TEXT_1708 = NL + "\t\t\t\t\t<HorizontalIntervals>";
  protected final String TEXT_1709 = "</HorizontalIntervals>" + NL + "\t\t\t\t\t<VerticalIntervals>";
  protected final String TEXT_1710 = "</VerticalIntervals>";
  protected final String TEXT_1711 = NL + "\t\t\t\t\t<VerticalRangeFromExpression>";
  protected final String TEXT_1712 = "</VerticalRangeFromExpression>";
  protected final String TEXT_1713 = NL + "\t\t\t\t\t<VerticalRangeToExpression>";
  protected final String TEXT_1714 = "</VerticalRangeToExpression>";
  protected final String TEXT_1715 = NL + "\t\t\t\t\t<HorizontalRangeFromExpression>";
  protected final String TEXT_1716 = "</HorizontalRangeFromExpression>";
  protected final String TEXT_1717 = NL + "\t\t\t\t\t<HorizontalRangeToExpression>";
  protected final String TEXT_1718 = "</HorizontalRangeToExpression>";
  protected final String TEXT_1719 = NL + "\t\t\t\t\t<Envelope>";
  protected final String TEXT_1720 = "</Envelope>";
  protected final String TEXT_1721 = NL + "\t\t\t\t</Histogram2DData>";
  protected final String TEXT_1722 = NL + "\t\t\t</AnalysisData>";
  /**
   * A lone line break. writeExperimentStart writes it just before the presentation text so that
   * text starts on its own line.
   */
  protected final String TEXT_1723 = NL;
  /**
   * Opens the Parameters list of a simulation or compare runs experiment. writeParameters always
   * writes it, even with no parameter values.
   */
  protected final String TEXT_1724 = NL + "\t\t\t<Parameters>";
  protected final String TEXT_1725 = "\t\t\t";
  /**
   * One parameter value: opens Parameter and ParameterName, then the CDATA name, then TEXT_1727
   * closes the name. The value element from the writer follows.
   */
  protected final String TEXT_1726 = NL + "\t\t\t\t<Parameter>" + NL + "\t\t\t\t\t<ParameterName>";
  protected final String TEXT_1727 = "</ParameterName>";
  /**
   * Editor Properties list of a parameter value. Each Property holds a Key and a Value, both
   * written as CDATA.
   */
  protected final String TEXT_1728 = NL + "\t\t\t\t\t<Properties>";
  protected final String TEXT_1729 = NL + "\t\t\t\t\t\t<Property>" + NL + "\t\t\t\t\t\t\t<Key>";
  protected final String TEXT_1730 = "</Key>" + NL + "\t\t\t\t\t\t\t<Value>";
  protected final String TEXT_1731 = "</Value>" + NL + "\t\t\t\t\t\t</Property>";
  protected final String TEXT_1732 = NL + "\t\t\t\t\t</Properties>";
  /**
   * Closes one Parameter; TEXT_1734 closes the list.
   */
  protected final String TEXT_1733 = NL + "\t\t\t\t</Parameter>";
  protected final String TEXT_1734 = NL + "\t\t\t</Parameters>";
  protected final String TEXT_1735 = "\t\t\t";
  /**
   * Simulation presentation chain: EnableZoomAndPanning, ExecutionMode, Title,
   * EnableDeveloperPanel, ShowDeveloperPanelOnStart and RealTimeScale. It holds two elements that
   * TEXT_2117 lacks, which is why simulation experiments do not use writePresentationProperties.
   */
  protected final String TEXT_1736 = NL + "\t\t\t<PresentationProperties>" + NL + "\t\t\t\t<EnableZoomAndPanning>";
  protected final String TEXT_1737 = "</EnableZoomAndPanning>" + NL + "\t\t\t\t<ExecutionMode>";
  protected final String TEXT_1738 = "</ExecutionMode>" + NL + "\t\t\t\t<Title>";
  protected final String TEXT_1739 = "</Title>\t" + NL + "\t\t\t\t<EnableDeveloperPanel>";
  protected final String TEXT_1740 = "</EnableDeveloperPanel>" + NL + "\t\t\t\t<ShowDeveloperPanelOnStart>";
  protected final String TEXT_1741 = "</ShowDeveloperPanelOnStart>" + NL + "\t\t\t\t<RealTimeScale>";
  protected final String TEXT_1742 = "</RealTimeScale>" + NL + "\t\t\t</PresentationProperties>";
  /**
   * Model time fragments that writeModelTime uses for every caller: StopOption, InitialDate,
   * InitialTime, FinalDate and FinalTime, with FinalTime left open for the caller's closing.
   */
  protected final String TEXT_1743 = NL + "\t\t\t<ModelTimeProperties>" + NL + "\t\t\t\t<StopOption>";
  protected final String TEXT_1744 = "</StopOption>" + NL + "\t\t\t\t<InitialDate>";
  protected final String TEXT_1745 = "</InitialDate>\t" + NL + "\t\t\t\t<InitialTime>";
  protected final String TEXT_1746 = "</InitialTime>\t" + NL + "\t\t\t\t<FinalDate>";
  protected final String TEXT_1747 = "</FinalDate>\t" + NL + "\t\t\t\t<FinalTime>";
  /**
   * Simulation closing for model time. It closes FinalTime and ModelTimeProperties and opens
   * BypassInitialScreen, so the bypass flag must be the next value written.
   */
  protected final String TEXT_1748 = "</FinalTime>\t" + NL + "\t\t\t</ModelTimeProperties>" + NL + "\t\t\t<BypassInitialScreen>";
  /**
   * Closes BypassInitialScreen and the SimulationExperiment.
   */
  protected final String TEXT_1749 = "</BypassInitialScreen>" + NL + "\t\t</SimulationExperiment>";
  /**
   * Opening of an optimization experiment with its marker comment. writeExperimentStart finishes
   * the start tag.
   */
  protected final String TEXT_1750 = NL + "\t\t<!--   =========  Optimization Experiment   ========  -->" + NL + "\t\t<OptimizationExperiment";
  protected final String TEXT_1751 = " ActiveObjectClassId=\"";
  protected final String TEXT_1752 = "\"";
  protected final String TEXT_1753 = ">";
  protected final String TEXT_1754 = NL + "\t\t\t<Import>";
  protected final String TEXT_1755 = "</Import>";
  protected final String TEXT_1756 = NL + "\t\t\t<CommandLineArguments>";
  protected final String TEXT_1757 = "</CommandLineArguments>";
  protected final String TEXT_1758 = NL + "\t\t\t<InitialSetupCode>";
  protected final String TEXT_1759 = "</InitialSetupCode>";
  protected final String TEXT_1760 = NL + "\t\t\t<MaximumMemory>";
  protected final String TEXT_1761 = "</MaximumMemory>" + NL + "\t\t\t<RandomNumberGenerationType>";
  protected final String TEXT_1762 = "</RandomNumberGenerationType>" + NL + "\t\t\t<CustomGeneratorCode>";
  protected final String TEXT_1763 = "</CustomGeneratorCode>";
  protected final String TEXT_1764 = NL + "\t\t\t<BeforeEachExperimentRunCode>";
  protected final String TEXT_1765 = "</BeforeEachExperimentRunCode>";
  protected final String TEXT_1766 = NL + "\t\t\t<BeforeSimulationRunCode>";
  protected final String TEXT_1767 = "</BeforeSimulationRunCode>";
  protected final String TEXT_1768 = NL + "\t\t\t<AfterSimulationRunCode>";
  protected final String TEXT_1769 = "</AfterSimulationRunCode>";
  protected final String TEXT_1770 = NL + "\t\t\t<SeedValue>";
  protected final String TEXT_1771 = "</SeedValue>" + NL + "\t\t\t<SelectionModeForSimultaneousEvents>";
  protected final String TEXT_1772 = "</SelectionModeForSimultaneousEvents>";
  protected final String TEXT_1773 = NL + "\t\t\t<VmArgs>";
  protected final String TEXT_1774 = "</VmArgs>";
  protected final String TEXT_1775 = NL + "\t\t\t<LoadRootFromSnapshot>";
  protected final String TEXT_1776 = "</LoadRootFromSnapshot>";
  protected final String TEXT_1777 = NL + "\t\t\t<SnapshotFileReference>";
  protected final String TEXT_1778 = NL + "\t\t\t</SnapshotFileReference>";
  /**
   * Optimization variable fragments, matching the simulation ones in text.
   */
  protected final String TEXT_1779 = NL + "\t\t\t<Variables>";
  protected final String TEXT_1780 = NL + "\t\t\t\t<Variable Class=\"";
  protected final String TEXT_1781 = "\">";
  protected final String TEXT_1782 = NL + "\t\t\t\t\t<Properties SaveInSnapshot=\"";
  protected final String TEXT_1783 = "\" Constant=\"";
  protected final String TEXT_1784 = "\" AccessType=\"";

  // Constant string fields used when writing project XML: variable, function, table function,
  // custom distribution and schedule markup.

    protected final String TEXT_1785 = "\" StaticVariable=\"";
    /**
     * StaticVariable attribute and the following Type fragments of the optimization variable form.
     */
    protected final String TEXT_1786 = "\">" + NL + "\t\t\t\t\t\t<Type>";
    protected final String TEXT_1787 = "</Type>        ";
    protected final String TEXT_1788 = NL + "\t\t\t\t\t</Properties>";
    protected final String TEXT_1789 = NL + "\t\t\t\t\t<Properties External=\"";
    protected final String TEXT_1790 = "\" Constant=\"";
    protected final String TEXT_1791 = "\" Array=\"";
    protected final String TEXT_1792 = "\" Flow=\"";
    protected final String TEXT_1793 = "\">";
    protected final String TEXT_1794 = NL + "\t\t\t\t\t\t<Formula>";
    protected final String TEXT_1795 = "</Formula>";
    protected final String TEXT_1796 = NL + "\t\t\t\t\t\t<Value>";
    protected final String TEXT_1797 = "</Value>";
    protected final String TEXT_1798 = NL + "\t\t\t\t\t</Properties>";
    protected final String TEXT_1799 = NL + "\t\t\t\t\t<Properties Array=\"";
    protected final String TEXT_1800 = "\">" + NL + "\t\t\t\t\t<EquationStyle>";
    protected final String TEXT_1801 = "</EquationStyle>" + NL + "\t\t\t\t\t<Width>";
    protected final String TEXT_1802 = "</Width>" + NL + "\t\t\t\t\t<Height>";
    protected final String TEXT_1803 = "</Height>";
    protected final String TEXT_1804 = NL + "\t\t\t\t\t\t<Expression>";
    protected final String TEXT_1805 = "</Expression>";
    protected final String TEXT_1806 = NL + "\t\t\t\t\t\t<InitialValue>";
    protected final String TEXT_1807 = "</InitialValue>";
    protected final String TEXT_1808 = NL + "\t\t\t\t\t</Properties>";
    protected final String TEXT_1809 = NL + "\t\t\t\t\t<Properties SaveInSnapshot=\"";
    protected final String TEXT_1810 = "\" AccessType=\"";
    protected final String TEXT_1811 = "\" StaticVariable=\"";
    protected final String TEXT_1812 = "\">" + NL + "\t\t\t\t\t\t<CollectionClass>";
    protected final String TEXT_1813 = "</CollectionClass>";
    protected final String TEXT_1814 = NL + "\t\t\t\t\t\t<ElementClass>";
    protected final String TEXT_1815 = "</ElementClass>";
    protected final String TEXT_1816 = NL + "\t\t\t\t\t\t<ValueElementClass>";
    protected final String TEXT_1817 = "</ValueElementClass>";
    protected final String TEXT_1818 = NL + "\t\t\t\t\t</Properties>" + NL;
    protected final String TEXT_1819 = NL + "\t\t\t\t\t<Properties ";
    protected final String TEXT_1820 = "SourceId=\"";
    protected final String TEXT_1821 = "\" ";
    protected final String TEXT_1822 = "TargetId=\"";
    protected final String TEXT_1823 = "\" ";
    protected final String TEXT_1824 = "External=\"";
    protected final String TEXT_1825 = "\" Constant=\"";
    protected final String TEXT_1826 = "\" Array=\"";
    protected final String TEXT_1827 = "\">";
    protected final String TEXT_1828 = NL + "\t\t\t\t\t\t<Formula>";
    protected final String TEXT_1829 = "</Formula>";
    protected final String TEXT_1830 = NL + "\t\t\t\t\t\t<Value>";
    protected final String TEXT_1831 = "</Value>";
    protected final String TEXT_1832 = NL + "\t\t\t\t\t\t<ValveIndex>";
    protected final String TEXT_1833 = "</ValveIndex>" + NL + "\t\t\t\t\t\t<Points>";
    protected final String TEXT_1834 = NL + "\t\t\t\t\t\t\t<Point><X>";
    protected final String TEXT_1835 = "</X><Y>";
    protected final String TEXT_1836 = "</Y></Point>";
    protected final String TEXT_1837 = NL + "\t\t\t\t\t\t</Points>" + NL + "\t\t\t\t\t</Properties>";
    protected final String TEXT_1838 = NL + "\t\t\t\t\t<Properties External=\"";
    protected final String TEXT_1839 = "\" Constant=\"";
    protected final String TEXT_1840 = "\" Array=\"";
    protected final String TEXT_1841 = "\">";
    protected final String TEXT_1842 = NL + "\t\t\t\t\t\t<Formula>";
    protected final String TEXT_1843 = "</Formula>";
    protected final String TEXT_1844 = NL + "\t\t\t\t\t\t<Value>";
    protected final String TEXT_1845 = "</Value>";
    protected final String TEXT_1846 = NL + "\t\t\t\t\t</Properties>" + NL;
    protected final String TEXT_1847 = NL + "\t\t\t\t\t<Properties SaveInSnapshot=\"";
    protected final String TEXT_1848 = "\" ModificatorType=\"";
    protected final String TEXT_1849 = "\">" + NL + "\t\t\t\t\t\t<Type>";
    protected final String TEXT_1850 = "</Type>";
    protected final String TEXT_1851 = NL + "\t\t\t\t\t\t<UnitType>";
    protected final String TEXT_1852 = "</UnitType>";
    protected final String TEXT_1853 = NL + "\t\t\t\t\t\t<UnitOfValue Class=\"";
    protected final String TEXT_1854 = "\">";
    protected final String TEXT_1855 = "</UnitOfValue>";
    protected final String TEXT_1856 = NL + "\t\t\t\t\t\t<SdArray>";
    protected final String TEXT_1857 = "</SdArray>";
    protected final String TEXT_1858 = NL + "\t\t\t\t\t\t<OnChangeCode>";
    protected final String TEXT_1859 = "</OnChangeCode>";
    protected final String TEXT_1860 = NL + "\t\t\t\t\t\t<MethodArgument>" + NL + "\t\t\t\t\t\t\t<Name>";
    protected final String TEXT_1861 = "</Name>" + NL + "\t\t\t\t\t\t\t<Type>";
    protected final String TEXT_1862 = "</Type>" + NL + "\t\t\t\t\t\t</MethodArgument>";
    protected final String TEXT_1863 = NL + "\t\t\t\t\t\t<ParameterEditor>";
    protected final String TEXT_1864 = NL + "\t\t\t\t\t\t\t<Label>";
    protected final String TEXT_1865 = "</Label>";
    protected final String TEXT_1866 = NL + "\t\t\t\t\t\t\t<EditorContolType>";
    protected final String TEXT_1867 = "</EditorContolType>";
    protected final String TEXT_1868 = NL + "\t\t\t\t\t\t\t<PredefParamValue>";
    protected final String TEXT_1869 = NL + "\t\t\t\t\t\t\t</PredefParamValue>";
    protected final String TEXT_1870 = NL + "\t\t\t\t\t\t\t<MinSliderValue>";
    protected final String TEXT_1871 = "</MinSliderValue>" + NL + "\t\t\t\t\t\t\t<MaxSliderValue>";
    protected final String TEXT_1872 = "</MaxSliderValue>";
    protected final String TEXT_1873 = NL + "\t\t\t\t\t\t\t<CustomFilter>";
    protected final String TEXT_1874 = "</CustomFilter>";
    protected final String TEXT_1875 = NL + "\t\t\t\t\t\t\t<DelimeterType>";
    protected final String TEXT_1876 = "</DelimeterType>";
    protected final String TEXT_1877 = NL + "\t\t\t\t\t\t\t<StartSection>";
    protected final String TEXT_1878 = "</StartSection>";
    protected final String TEXT_1879 = NL + "\t\t\t\t\t\t\t<AngleUnits>";
    protected final String TEXT_1880 = "</AngleUnits>";
    protected final String TEXT_1881 = NL + "\t\t\t\t\t\t</ParameterEditor>" + NL + "\t\t\t\t\t</Properties>                 ";
    protected final String TEXT_1882 = NL + "\t\t\t\t</Variable>";
    protected final String TEXT_1883 = NL + "\t\t\t</Variables>";
    protected final String TEXT_1884 = NL + "\t\t\t<Functions>";
    protected final String TEXT_1885 = NL + "\t\t\t\t<Function AccessType=\"";
    protected final String TEXT_1886 = "\" StaticFunction=\"";
    protected final String TEXT_1887 = "\">" + NL + "\t\t\t\t\t<ReturnModificator>";
    protected final String TEXT_1888 = "</ReturnModificator>" + NL + "\t\t\t\t\t<ReturnType>";
    protected final String TEXT_1889 = "</ReturnType>";
    protected final String TEXT_1890 = NL + "\t\t\t\t\t<Parameter>" + NL + "\t\t\t\t\t\t<Name>";
    protected final String TEXT_1891 = "</Name>" + NL + "\t\t\t\t\t\t<Type>";
    protected final String TEXT_1892 = "</Type>" + NL + "\t\t\t\t\t</Parameter>";
    protected final String TEXT_1893 = NL + "\t\t\t\t\t<Body>";
    protected final String TEXT_1894 = "</Body>";
    protected final String TEXT_1895 = NL + "\t\t\t\t</Function>";
    protected final String TEXT_1896 = NL + "\t\t\t</Functions>";
    protected final String TEXT_1897 = NL + "\t\t\t<TableFunctions>";
    protected final String TEXT_1898 = NL + "\t\t\t\t<TableFunction AccessType=\"";
    protected final String TEXT_1899 = "\" StaticFunction=\"";
    protected final String TEXT_1900 = "\">";
    protected final String TEXT_1901 = NL + "\t\t\t\t\t<InterpolationMethod>";
    protected final String TEXT_1902 = "</InterpolationMethod>" + NL + "\t\t\t\t\t<OutOfRangeBehaviour>";
    protected final String TEXT_1903 = "</OutOfRangeBehaviour>";
    protected final String TEXT_1904 = NL + "\t\t\t\t\t<OutOfRangeCustomValue>";
    protected final String TEXT_1905 = "</OutOfRangeCustomValue>";
    protected final String TEXT_1906 = NL + "\t\t\t\t\t<ApproximationOrder>";
    protected final String TEXT_1907 = "</ApproximationOrder>" + NL + "\t\t\t\t\t<LoadFromDatabase>";
    protected final String TEXT_1908 = "</LoadFromDatabase>" + NL + "\t\t\t\t\t<ValuesQuery>";
    protected final String TEXT_1909 = NL + "\t\t\t\t\t</ValuesQuery>" + NL + "// arguments and values";
    protected final String TEXT_1910 = NL + "\t\t\t\t\t<Argument>";
    protected final String TEXT_1911 = "</Argument>";
    protected final String TEXT_1912 = NL + "\t\t\t\t\t<Value>";
    protected final String TEXT_1913 = "</Value>";
    protected final String TEXT_1914 = NL + "\t\t\t\t</TableFunction>";
    protected final String TEXT_1915 = NL + "\t\t\t</TableFunctions>";
    protected final String TEXT_1916 = NL + "\t\t\t<CustomDistributions>";
    protected final String TEXT_1917 = NL + "\t\t\t\t<CustomDistribution>";
    protected final String TEXT_1918 = NL + "\t\t\t\t\t<InterpolationMethod>";
    protected final String TEXT_1919 = "</InterpolationMethod>" + NL + "\t\t\t\t\t<Type>";
    protected final String TEXT_1920 = "</Type>" + NL + "\t\t\t\t\t<DefinitionType>";
    protected final String TEXT_1921 = "</DefinitionType>" + NL + "\t\t\t\t\t<Static>";
    protected final String TEXT_1922 = "</Static>" + NL + "\t\t\t\t\t<LoadFromDatabase>";
    protected final String TEXT_1923 = "</LoadFromDatabase>" + NL + "\t\t\t\t\t<RangesQuery>";
    protected final String TEXT_1924 = NL + "\t\t\t\t\t</RangesQuery>" + NL + "\t\t\t\t\t<FrequencyQuery>";
    protected final String TEXT_1925 = NL + "\t\t\t\t\t</FrequencyQuery>" + NL + "\t\t\t\t\t<SampleQuery>";
    protected final String TEXT_1926 = NL + "\t\t\t\t\t</SampleQuery>" + NL + "\t\t\t\t\t<OptionQuery>";
    protected final String TEXT_1927 = NL + "\t\t\t\t\t</OptionQuery>\t\t\t\t\t";
    protected final String TEXT_1928 = NL + "\t\t\t\t\t<Argument>";
    protected final String TEXT_1929 = "</Argument>";
    protected final String TEXT_1930 = NL + "\t\t\t\t\t<Value>";
    protected final String TEXT_1931 = "</Value>";
    protected final String TEXT_1932 = "\t\t\t\t\t" + NL + "\t\t\t\t\t<OptionListID>";
    protected final String TEXT_1933 = "</OptionListID>" + NL + "\t\t\t\t\t<OptionValues>";
    protected final String TEXT_1934 = NL + "\t\t\t\t\t\t<OptionValue>";
    protected final String TEXT_1935 = "\t\t\t\t\t\t" + NL + "\t\t\t\t\t\t\t<OptionID>";
    protected final String TEXT_1936 = "</OptionID>" + NL + "\t\t\t\t\t\t\t<Value>";
    protected final String TEXT_1937 = "</Value>" + NL + "\t\t\t\t\t\t</OptionValue>";
    protected final String TEXT_1938 = "\t\t\t\t" + NL + "\t\t\t\t\t</OptionValues>";
    protected final String TEXT_1939 = NL + "\t\t\t\t\t<Argument>";
    protected final String TEXT_1940 = "</Argument>";
    protected final String TEXT_1941 = NL + "\t\t\t\t\t<SampleEntry>";
    protected final String TEXT_1942 = "</SampleEntry>";
    protected final String TEXT_1943 = "\t\t\t\t" + NL + "\t\t\t\t</CustomDistribution>";
    protected final String TEXT_1944 = "\t\t" + NL + "\t\t\t</CustomDistributions>";
    protected final String TEXT_1945 = NL + "\t\t\t<Schedules>";
    protected final String TEXT_1946 = NL + "\t\t\t\t<Schedule>";
    protected final String TEXT_1947 = NL + "\t\t\t\t\t<ValueType>";
    protected final String TEXT_1948 = "</ValueType>";
    protected final String TEXT_1949 = NL + "\t\t\t\t\t<UnitType>";
    protected final String TEXT_1950 = "</UnitType>";
    protected final String TEXT_1951 = NL + "\t\t\t\t\t<UnitOfValue Class=\"";
    protected final String TEXT_1952 = "\">";
    protected final String TEXT_1953 = "</UnitOfValue>";
    protected final String TEXT_1954 = NL + "\t\t\t\t\t<DefaultValue>";
    protected final String TEXT_1955 = "</DefaultValue>" + NL + "\t\t\t\t\t<RepresentationMode>";
    protected final String TEXT_1956 = "</RepresentationMode>" + NL + "\t\t\t\t\t<RepresentationType>";
    protected final String TEXT_1957 = "</RepresentationType>" + NL + "\t\t\t\t\t<FirstDayOfWeek>";
    protected final String TEXT_1958 = "</FirstDayOfWeek>" + NL + "\t\t\t\t\t<TimeUnitsInterval>";
    protected final String TEXT_1959 = "</TimeUnitsInterval>" + NL + "\t\t\t\t\t<RepeatTime>";
    protected final String TEXT_1960 = "</RepeatTime>" + NL + "\t\t\t\t\t<RepeatTimeInterval>";
    protected final String TEXT_1961 = "</RepeatTimeInterval>" + NL + "\t\t\t\t\t<IsSnapTo>";
    protected final String TEXT_1962 = "</IsSnapTo>" + NL + "\t\t\t\t\t<SnapTo>";
    protected final String TEXT_1963 = "</SnapTo>" + NL + "\t\t\t\t\t<SnapToTimeUnits>";
    protected final String TEXT_1964 = "</SnapToTimeUnits>" + NL + "\t\t\t\t\t<AllDayExceptionMode>";
    protected final String TEXT_1965 = "</AllDayExceptionMode>" + NL + "\t\t\t\t\t<LoadFromDatabase>";
    protected final String TEXT_1966 = "</LoadFromDatabase>" + NL + "\t\t\t\t\t<IntervalsQuery>";
    protected final String TEXT_1967 = NL + "\t\t\t\t\t</IntervalsQuery>";
    protected final String TEXT_1968 = NL + "\t\t\t\t\t<Action>";

  /*
  * XML text fragments used when writing schedules, connectivity, analysis data, parameters,
  * experiment settings and model time properties.
  */
  protected final String TEXT_1969 = "</Action>";
  protected final String TEXT_1970 = NL + "\t\t\t\t\t<Intervals>";
  protected final String TEXT_1971 = NL + "\t\t\t\t\t\t<Interval>" + NL + "\t\t\t\t\t\t\t<Start>";
  protected final String TEXT_1972 = "</Start>" + NL + "\t\t\t\t\t\t\t<End>";
  protected final String TEXT_1973 = "</End>" + NL + "\t\t\t\t\t\t\t<Value>";
  protected final String TEXT_1974 = "</Value>" + NL + "\t\t\t\t\t\t</Interval>";
  protected final String TEXT_1975 = NL + "\t\t\t\t\t</Intervals>" + NL + "\t\t\t\t\t<Exceptions>";
  protected final String TEXT_1976 = NL + "\t\t\t\t\t\t<Exception>" + NL + "\t\t\t\t\t\t\t<Annually>";
  protected final String TEXT_1977 = "</Annually>" + NL + "\t\t\t\t\t\t\t<Start>";
  protected final String TEXT_1978 = "</Start>" + NL + "\t\t\t\t\t\t\t<End>";
  protected final String TEXT_1979 = "</End>" + NL + "\t\t\t\t\t\t\t<Value>";
  protected final String TEXT_1980 = "</Value>" + NL + "\t\t\t\t\t\t</Exception>";
  protected final String TEXT_1981 = NL + "\t\t\t\t\t</Exceptions>" + NL + "\t\t\t\t</Schedule>";
  protected final String TEXT_1982 = NL + "\t\t\t</Schedules>";
  protected final String TEXT_1983 = NL + "\t\t\t<Connectivity>";
  protected final String TEXT_1984 = NL + "\t\t\t\t<Database>";
  protected final String TEXT_1985 = NL + "\t\t\t\t</Database>";
  protected final String TEXT_1986 = NL + "\t\t\t\t<Query>";
  protected final String TEXT_1987 = NL + "\t\t\t\t\t<QueryType>";
  protected final String TEXT_1988 = "</QueryType>" + NL + "\t\t\t\t\t<SqlStatement>";
  protected final String TEXT_1989 = "</SqlStatement>" + NL + "\t\t\t\t\t<IsMapping>";
  protected final String TEXT_1990 = "</IsMapping>" + NL + "\t\t\t\t\t<MappingType>";
  protected final String TEXT_1991 = "</MappingType>";
  protected final String TEXT_1992 = NL + "\t\t\t\t\t<EmbeddedObjectReference>";
  protected final String TEXT_1993 = "\t\t\t\t\t" + NL + "\t\t\t\t\t</EmbeddedObjectReference>";
  protected final String TEXT_1994 = NL + "\t\t\t\t\t<CollectionReference>";
  protected final String TEXT_1995 = "\t\t\t\t\t" + NL + "\t\t\t\t\t</CollectionReference>";
  protected final String TEXT_1996 = NL + "\t\t\t\t\t<MapPair>" + NL + "\t\t\t\t\t\t<First>";
  protected final String TEXT_1997 = "</First>" + NL + "\t\t\t\t\t\t<Second>";
  protected final String TEXT_1998 = "</Second>" + NL + "\t\t\t\t\t</MapPair>";
  protected final String TEXT_1999 = NL + "\t\t\t\t\t<ExecuteOnStartup>";
  protected final String TEXT_2000 = "</ExecuteOnStartup>";
  protected final String TEXT_2001 = NL + "\t\t\t\t</Query>";
  protected final String TEXT_2002 = NL + "\t\t\t\t<KeyValueTable>";
  protected final String TEXT_2003 = NL + "\t\t\t\t\t<KeyColumnType>";
  protected final String TEXT_2004 = "</KeyColumnType>\t\t\t\t\t" + NL + "\t\t\t\t\t<KeyColumnName>";
  protected final String TEXT_2005 = "</KeyColumnName>\t\t\t\t\t" + NL + "\t\t\t\t\t<ValueColumnType>";
  protected final String TEXT_2006 = "</ValueColumnType>\t\t\t\t\t" + NL + "\t\t\t\t\t<ValueColumnName>";
  protected final String TEXT_2007 = "</ValueColumnName>\t\t\t\t\t" + NL + "\t\t\t\t</KeyValueTable>";
  protected final String TEXT_2008 = NL + "\t\t\t\t<Insert>";
  protected final String TEXT_2009 = NL + "\t\t\t\t\t<MapPair>" + NL + "\t\t\t\t\t\t<First>";
  protected final String TEXT_2010 = "</First>" + NL + "\t\t\t\t\t\t<Second>";
  protected final String TEXT_2011 = "</Second>" + NL + "\t\t\t\t\t</MapPair>";
  protected final String TEXT_2012 = NL + "\t\t\t\t</Insert>";
  protected final String TEXT_2013 = NL + "\t\t\t\t<Update>";
  protected final String TEXT_2014 = NL + "\t\t\t\t\t<KeyColumnName>";
  protected final String TEXT_2015 = "</KeyColumnName>";
  protected final String TEXT_2016 = NL + "\t\t\t\t\t<MappingTable>" + NL + "\t\t\t\t\t\t<KeyValue>";
  protected final String TEXT_2017 = "</KeyValue>";
  protected final String TEXT_2018 = "\t\t\t\t\t" + NL + "\t\t\t\t\t\t<MapPair>" + NL + "\t\t\t\t\t\t\t<First>";
  protected final String TEXT_2019 = "</First>" + NL + "\t\t\t\t\t\t\t<Second>";
  protected final String TEXT_2020 = "</Second>" + NL + "\t\t\t\t\t\t</MapPair>";
  protected final String TEXT_2021 = NL + "\t\t\t\t\t</MappingTable>";
  protected final String TEXT_2022 = NL + "\t\t\t\t</Update>";
  protected final String TEXT_2023 = NL + "\t\t\t\t<TextFile>";
  protected final String TEXT_2024 = NL + "\t\t\t\t\t<FileType>";
  protected final String TEXT_2025 = "</FileType>" + NL + "\t\t\t\t\t<Url>";
  protected final String TEXT_2026 = "</Url>";
  protected final String TEXT_2027 = NL + "\t\t\t\t\t<ResourceReference>";
  protected final String TEXT_2028 = NL + "\t\t\t\t\t</ResourceReference>";
  protected final String TEXT_2029 = NL + "\t\t\t\t\t<FileMode>";
  protected final String TEXT_2030 = "</FileMode>" + NL + "\t\t\t\t\t<CharsetName>";
  protected final String TEXT_2031 = "</CharsetName>" + NL + "\t\t\t\t\t<Separators>";
  protected final String TEXT_2032 = "</Separators>" + NL + "\t\t\t\t</TextFile>";
  protected final String TEXT_2033 = NL + "\t\t\t\t<ExcelFile>";
  protected final String TEXT_2034 = NL + "\t\t\t\t\t<ResourceReference>";
  protected final String TEXT_2035 = NL + "\t\t\t\t\t</ResourceReference>";
  protected final String TEXT_2036 = NL + "\t\t\t\t\t<SaveInSnapshot>";
  protected final String TEXT_2037 = "</SaveInSnapshot>" + NL + "\t\t\t\t\t<LoadOnStartup>";
  protected final String TEXT_2038 = "</LoadOnStartup>" + NL + "\t\t\t\t\t<SaveOnDispose>";
  protected final String TEXT_2039 = "</SaveOnDispose>" + NL + "\t\t\t\t</ExcelFile>";
  protected final String TEXT_2040 = NL + "\t\t\t</Connectivity>";
  protected final String TEXT_2041 = NL + "\t\t\t<AnalysisData>";
  protected final String TEXT_2042 = NL + "    \t\t\t<DataSet>";
  protected final String TEXT_2043 = NL + "\t\t\t\t\t<SamplesToKeep>";
  protected final String TEXT_2044 = "</SamplesToKeep>" + NL + "\t\t\t\t</DataSet>";
  protected final String TEXT_2045 = NL + "    \t\t\t<Statistics>";
  protected final String TEXT_2046 = NL + "\t\t\t\t\t<Discrete>";
  protected final String TEXT_2047 = "</Discrete>";
  protected final String TEXT_2048 = NL + "\t\t\t\t\t<ValueCode>";
  protected final String TEXT_2049 = "</ValueCode>";
  protected final String TEXT_2050 = NL + "\t\t\t\t</Statistics>";
  protected final String TEXT_2051 = NL + "    \t\t\t<HistogramData>";
  protected final String TEXT_2052 = NL + "\t\t\t\t\t<Value>";
  protected final String TEXT_2053 = "</Value>" + NL + "\t\t\t\t\t<NumberOfIntervals>";
  protected final String TEXT_2054 = "</NumberOfIntervals>" + NL + "\t\t\t\t\t<MinMaxAutodetect>";
  protected final String TEXT_2055 = "</MinMaxAutodetect>";
  protected final String TEXT_2056 = NL + "\t\t\t\t\t<RangeMinExpression>";
  protected final String TEXT_2057 = "</RangeMinExpression>";
  protected final String TEXT_2058 = NL + "\t\t\t\t\t<RangeMaxExpression>";
  protected final String TEXT_2059 = "</RangeMaxExpression>";
  protected final String TEXT_2060 = NL + "\t\t\t\t\t<InitialIntervalSize>";
  protected final String TEXT_2061 = "</InitialIntervalSize>";
  protected final String TEXT_2062 = NL + "\t\t\t\t\t<CalculateCDF>";
  protected final String TEXT_2063 = "</CalculateCDF>" + NL + "\t\t\t\t\t<CalculatePercentiles>";
  protected final String TEXT_2064 = "</CalculatePercentiles>" + NL + "\t\t\t\t\t<LowPercent>";
  protected final String TEXT_2065 = "</LowPercent>" + NL + "\t\t\t\t\t<HighPercent>";
  protected final String TEXT_2066 = "</HighPercent>" + NL + "\t\t\t\t\t<Title>";
  protected final String TEXT_2067 = "</Title>" + NL + "\t\t\t\t</HistogramData>";
  protected final String TEXT_2068 = NL + "    \t\t\t<Histogram2DData>";
  protected final String TEXT_2069 = NL + "\t\t\t\t\t<HorizontalIntervals>";
  protected final String TEXT_2070 = "</HorizontalIntervals>" + NL + "\t\t\t\t\t<VerticalIntervals>";
  protected final String TEXT_2071 = "</VerticalIntervals>";
  protected final String TEXT_2072 = NL + "\t\t\t\t\t<VerticalRangeFromExpression>";
  protected final String TEXT_2073 = "</VerticalRangeFromExpression>";
  protected final String TEXT_2074 = NL + "\t\t\t\t\t<VerticalRangeToExpression>";
  protected final String TEXT_2075 = "</VerticalRangeToExpression>";
  protected final String TEXT_2076 = NL + "\t\t\t\t\t<HorizontalRangeFromExpression>";
  protected final String TEXT_2077 = "</HorizontalRangeFromExpression>";
  protected final String TEXT_2078 = NL + "\t\t\t\t\t<HorizontalRangeToExpression>";
  protected final String TEXT_2079 = "</HorizontalRangeToExpression>";
  protected final String TEXT_2080 = NL + "\t\t\t\t\t<Envelope>";
  protected final String TEXT_2081 = "</Envelope>";
  protected final String TEXT_2082 = NL + "\t\t\t\t</Histogram2DData>";
  protected final String TEXT_2083 = NL + "\t\t\t</AnalysisData>";
  protected final String TEXT_2084 = NL;
  /**
   * Opens one optimization parameter with its Id, then Type. TEXT_2087 closes Type so the code
   * values from writeCodeValues follow inside Parameter.
   */
  protected final String TEXT_2085 = NL + "\t\t\t<Parameter>\t" + NL + "\t\t\t\t<Id>";
  protected final String TEXT_2086 = "</Id>" + NL + "\t\t\t\t<Type>";
  protected final String TEXT_2087 = "</Type>";
  /**
   * Closes one optimization parameter after its Value, Min, Max, Step and Suggested code values.
   */
  protected final String TEXT_2088 = NL + "\t\t\t</Parameter>";
  /**
   * ObjectiveFunctionCode pair, written only when code is present, then the Objective pair, which
   * is always written.
   */
  protected final String TEXT_2089 = NL + "\t\t\t<ObjectiveFunctionCode>";
  protected final String TEXT_2090 = "</ObjectiveFunctionCode>";
  protected final String TEXT_2091 = NL + "\t\t\t<Objective>";
  protected final String TEXT_2092 = "</Objective>";
  /**
   * AfterIterationCode and AfterExperimentCode pairs, each written only when present. Parameter
   * variation experiments have their own copies from TEXT_2470.
   */
  protected final String TEXT_2093 = NL + "\t\t\t<AfterIterationCode>";
  protected final String TEXT_2094 = "</AfterIterationCode>";
  protected final String TEXT_2095 = NL + "\t\t\t<AfterExperimentCode>";
  protected final String TEXT_2096 = "</AfterExperimentCode>";
  /**
   * AllowParallelEvaluations pair, always written for optimization experiments.
   */
  protected final String TEXT_2097 = NL + "\t\t\t<AllowParallelEvaluations>";
  protected final String TEXT_2098 = "</AllowParallelEvaluations>";
  /**
   * One optimization constraint: Enabled, CDATA Expression, Type and Bound chained. TEXT_2103
   * closes Bound and Constraint.
   */
  protected final String TEXT_2099 = NL + "\t\t\t<Constraint>" + NL + "\t\t\t\t<Enabled>";
  protected final String TEXT_2100 = "</Enabled>" + NL + "\t\t\t\t<Expression>";
  protected final String TEXT_2101 = "</Expression>" + NL + "\t\t\t\t<Type>";
  protected final String TEXT_2102 = "</Type>" + NL + "\t\t\t\t<Bound>";
  protected final String TEXT_2103 = "</Bound>" + NL + "\t\t\t</Constraint>";
  /**
   * One optimization requirement in the same four-value chain as a constraint, closed by
   * TEXT_2108.
   */
  protected final String TEXT_2104 = NL + "\t\t\t<Requirement>" + NL + "\t\t\t\t<Enabled>";
  protected final String TEXT_2105 = "</Enabled>" + NL + "\t\t\t\t<Expression>";
  protected final String TEXT_2106 = "</Expression>" + NL + "\t\t\t\t<Type>";
  protected final String TEXT_2107 = "</Type>" + NL + "\t\t\t\t<Bound>";
  protected final String TEXT_2108 = "</Bound>" + NL + "\t\t\t</Requirement>";
  /**
   * Replication chain used by writeReplications: UseReplication, FixedReplicationsNumber,
   * ReplicationPerIteration, MinimumReplication, MaximumReplication, ConfidenceLevel and
   * ErrorPercent, with ErrorPercent left open.
   */
  protected final String TEXT_2109 = NL + "\t\t\t<ReplicationsProperties>" + NL + "\t\t\t\t<UseReplication>";
  protected final String TEXT_2110 = "</UseReplication>" + NL + "\t\t\t\t<FixedReplicationsNumber>";
  protected final String TEXT_2111 = "</FixedReplicationsNumber>" + NL + "\t\t\t\t<ReplicationPerIteration>";
  protected final String TEXT_2112 = "</ReplicationPerIteration>" + NL + "\t\t\t\t<MinimumReplication>";
  protected final String TEXT_2113 = "</MinimumReplication>" + NL + "\t\t\t\t<MaximumReplication>";
  protected final String TEXT_2114 = "</MaximumReplication>" + NL + "\t\t\t\t<ConfidenceLevel>";
  protected final String TEXT_2115 = "</ConfidenceLevel>" + NL + "\t\t\t\t<ErrorPercent>";
  /**
   * Closes ErrorPercent and ReplicationsProperties together. Optimization experiments append it
   * right after writeReplications.
   */
  protected final String TEXT_2116 = "</ErrorPercent>" + NL + "\t\t\t</ReplicationsProperties>";
  /**
   * Presentation chain for optimization, parameter variation and compare runs experiments, used by
   * writePresentationProperties: EnableZoomAndPanning, Title, EnableDeveloperPanel and
   * ShowDeveloperPanelOnStart.
   */
  protected final String TEXT_2117 = NL + "\t\t\t<PresentationProperties>" + NL + "\t\t\t\t<EnableZoomAndPanning>";
  protected final String TEXT_2118 = "</EnableZoomAndPanning>" + NL + "\t\t\t\t<Title>";
  protected final String TEXT_2119 = "</Title>\t" + NL + "\t\t\t\t<EnableDeveloperPanel>";
  protected final String TEXT_2120 = "</EnableDeveloperPanel>" + NL + "\t\t\t\t<ShowDeveloperPanelOnStart>";
  protected final String TEXT_2121 = "</ShowDeveloperPanelOnStart>" + NL + "\t\t\t</PresentationProperties>";
  /**
   * Optimization model time chain. generate takes only TEXT_2127 from here, as the closing passed
   * to writeModelTime.
   */
  protected final String TEXT_2122 = NL + "\t\t\t<ModelTimeProperties>" + NL + "\t\t\t\t<StopOption>";
  protected final String TEXT_2123 = "</StopOption>" + NL + "\t\t\t\t<InitialDate>";
  protected final String TEXT_2124 = "</InitialDate>\t" + NL + "\t\t\t\t<InitialTime>";
  protected final String TEXT_2125 = "</InitialTime>\t" + NL + "\t\t\t\t<FinalDate>";
  protected final String TEXT_2126 = "</FinalDate>\t" + NL + "\t\t\t\t<FinalTime>";
  /**
   * Closes FinalTime and opens StopAfterIterationCount, so the stop-after flag must be the next
   * value written.
   */
  protected final String TEXT_2127 = "</FinalTime>\t" + NL + "\t\t\t\t<StopAfterIterationCount>";

  /*
  * Writes a project file as XML. The fields below are the text fragments for the
  * experiment, variable, function, table function and custom distribution sections.
  */
//$NON-NLS-1$

	protected final String stopAfterIterationCountToIterationCount = (new StringBuilder(
			"</StopAfterIterationCount>").append(NL).append(
			"\t\t\t\t<IterationCount>")).toString(); //$NON-NLS-1$  //$NON-NLS-2$
	/**
	 * These fields hold the same text that generate builds from literals after TEXT_2127:
	 * IterationCount, AutomaticStop, AdditionalStopCondition and the optimization closing. The
	 * NON-NLS markers tell the IDE's string externalization check not to flag the literals for
	 * translation.
	 */
	protected final String iterationCountToAutomaticStop = (new StringBuilder(
			"</IterationCount>").append(NL)
			.append("\t\t\t\t<AutomaticStop>")).toString(); //$NON-NLS-1$  //$NON-NLS-2$
	protected final String automaticStopEnd = "</AutomaticStop>"; //$NON-NLS-1$
	protected final String additionalStopConditionToEnabled = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t<AdditionalStopCondition>")
			.append(NL)
			.append("\t\t\t\t\t<Enabled>")).toString(); //$NON-NLS-1$  //$NON-NLS-2$
	protected final String enabledToExpression = (new StringBuilder(
			"</Enabled>")
			.append(NL)
			.append("\t\t\t\t\t<Expression>")).toString(); //$NON-NLS-1$  //$NON-NLS-2$
	protected final String expressionToAdditionalStopConditionEnd = (new StringBuilder(
			"</Expression>").append(NL).append(
			"\t\t\t\t</AdditionalStopCondition>")).toString(); //$NON-NLS-1$  //$NON-NLS-2$
	protected final String modelTimePropertiesEndToOptimizationExperimentEnd = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t</ModelTimeProperties>")
			.append(NL)
			.append("\t\t</OptimizationExperiment>")).toString(); //$NON-NLS-1$  //$NON-NLS-2$
	/**
	 * Opening of a parameter variation experiment with its marker comment. generate passes an
	 * equal string built inline.
	 */
	protected final String parameterVariationExperimentStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t<!--   =========  Parameter Variation Experiment   ========  -->")
			.append(NL).append("\t\t<ParamVariationExperiment")).toString(); //$NON-NLS-1$  //$NON-NLS-2$
	/**
	 * Attribute and tag-end pieces in the same text as TEXT_1390, TEXT_1391 and TEXT_1392.
	 */
	protected final String activeObjectClassIdAttribute = " ActiveObjectClassId=\""; //$NON-NLS-1$
	protected final String quoteEnd = "\""; //$NON-NLS-1$
	protected final String tagClose = ">"; //$NON-NLS-1$
	/**
	 * Import, CommandLineArguments and InitialSetupCode pairs in named form, the same text as
	 * TEXT_1393 to TEXT_1398.
	 */
	protected final String importStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t<Import>")).toString(); //$NON-NLS-1$
	protected final String importEnd = "</Import>"; //$NON-NLS-1$
	protected final String commandLineArgumentsStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t<CommandLineArguments>")).toString(); //$NON-NLS-1$
	protected final String commandLineArgumentsEnd = "</CommandLineArguments>"; //$NON-NLS-1$

	protected final String initialSetupCodeStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t<InitialSetupCode>")).toString(); //$NON-NLS-1$
	protected final String initialSetupCodeEnd = "</InitialSetupCode>"; //$NON-NLS-1$
	/**
	 * MaximumMemory chained to RandomNumberGenerationType and CustomGeneratorCode, in the same
	 * text as TEXT_1399 to TEXT_1402.
	 */
	protected final String maximumMemoryStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t<MaximumMemory>")).toString(); //$NON-NLS-1$
	protected final String maximumMemoryToRandomGeneratorStart = (new StringBuilder(
			"</MaximumMemory>").append(NL).append(
			"\t\t\t<RandomNumberGenerationType>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String randomGeneratorTypeToCustomGeneratorCodeStart = (new StringBuilder(
			"</RandomNumberGenerationType>").append(NL).append(
			"\t\t\t<CustomGeneratorCode>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String customGeneratorCodeEnd = "</CustomGeneratorCode>"; //$NON-NLS-1$
	protected final String beforeEachExperimentRunCodeStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t<BeforeEachExperimentRunCode>")).toString(); //$NON-NLS-1$
	protected final String beforeEachExperimentRunCodeEnd = "</BeforeEachExperimentRunCode>"; //$NON-NLS-1$
	protected final String beforeSimulationRunCodeStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t<BeforeSimulationRunCode>")).toString(); //$NON-NLS-1$
	protected final String beforeSimulationRunCodeEnd = "</BeforeSimulationRunCode>"; //$NON-NLS-1$
	protected final String afterSimulationRunCodeStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t<AfterSimulationRunCode>")).toString(); //$NON-NLS-1$
	protected final String afterSimulationRunCodeEnd = "</AfterSimulationRunCode>"; //$NON-NLS-1$
	/**
	 * SeedValue and SelectionModeForSimultaneousEvents pieces, then VmArgs, LoadRootFromSnapshot
	 * and SnapshotFileReference.
	 */
	protected final String seedValueStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t<SeedValue>")).toString(); //$NON-NLS-1$
	protected final String seedValueEndToSimultaneousEventsModeStart = (new StringBuilder(
			"</SeedValue>")
			.append(NL)
			.append("\t\t\t<SelectionModeForSimultaneousEvents>")).toString(); //$NON-NLS-1$
	protected final String simultaneousEventsModeEnd = "</SelectionModeForSimultaneousEvents>"; //$NON-NLS-1$
	protected final String vmArgsStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t<VmArgs>")).toString();
	protected final String vmArgsEnd = "</VmArgs>"; //$NON-NLS-1$
	
	protected final String loadRootFromSnapshotStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t<LoadRootFromSnapshot>")).toString(); //$NON-NLS-1$
	protected final String loadRootFromSnapshotEnd = "</LoadRootFromSnapshot>"; //$NON-NLS-1$
	
	protected final String snapshotFileReferenceStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t<SnapshotFileReference>"))
			.toString(); //$NON-NLS-1$
	protected final String snapshotFileReferenceEnd = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t</SnapshotFileReference>"))
			.toString();
	
	protected final String variablesStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t<Variables>")).toString(); //$NON-NLS-1$
	/**
	 * Named variable fragments: Variable with Class, then the plain Properties start tag with
	 * SaveInSnapshot, Constant, AccessType and StaticVariable, then Type.
	 */
	protected final String variableStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t<Variable Class=\"")).toString(); //$NON-NLS-1$
	protected final String variableClassClose = "\">"; //$NON-NLS-1$
	protected final String variablePropertiesSaveInSnapshotStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t<Properties SaveInSnapshot=\"")).toString(); //$NON-NLS-1$
	protected final String constantAttributeSeparator = "\" Constant=\""; //$NON-NLS-1$
	protected final String accessTypeAttributeSeparator = "\" AccessType=\""; //$NON-NLS-1$
	protected final String staticVariableAttributeSeparator = "\" StaticVariable=\""; //$NON-NLS-1$
	protected final String propertiesAttributesClose = (new StringBuilder(
			"\">").append(NL).append("\t\t\t\t\t\t<Type>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String typeEnd = "</Type>        "; //$NON-NLS-1$
	protected final String propertiesEnd = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t</Properties>")).toString(); //$NON-NLS-1$
	/**
	 * External Properties form in named fields: External, Constant, Array and Flow, then Formula
	 * and Value.
	 */
	protected final String externalPropertiesStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t<Properties External=\""))
			.toString(); //$NON-NLS-1$
	protected final String externalConstantAttributeSeparator = "\" Constant=\""; //$NON-NLS-1$
	protected final String arrayAttributeSeparator = "\" Array=\""; //$NON-NLS-1$
	protected final String flowAttributeSeparator = "\" Flow=\""; //$NON-NLS-1$
	protected final String attributesClose = "\">"; //$NON-NLS-1$
	protected final String formulaStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t\t<Formula>")).toString(); //$NON-NLS-1$
	protected final String formulaEnd = "</Formula>"; //$NON-NLS-1$
	protected final String valueStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t\t<Value>")).toString(); //$NON-NLS-1$
	protected final String valueEnd = "</Value>"; //$NON-NLS-1$
	protected final String propertiesEndAfterValue = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t</Properties>")).toString(); //$NON-NLS-1$
	/**
	 * Array Properties form in named fields: EquationStyle, Width and Height chained, then
	 * Expression and InitialValue.
	 */
	protected final String arrayPropertiesStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t<Properties Array=\"")).toString(); //$NON-NLS-1$
	protected final String arrayAttributesCloseToEquationStyleStart = (new StringBuilder(
			"\">").append(NL).append("\t\t\t\t\t<EquationStyle>"))
			.toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String equationStyleEndToWidthStart = (new StringBuilder(
			"</EquationStyle>").append(NL).append("\t\t\t\t\t<Width>"))
			.toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String widthEndToHeightStart = (new StringBuilder("</Width>")
			.append(NL).append("\t\t\t\t\t<Height>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String heightEnd = "</Height>"; //$NON-NLS-1$
	protected final String expressionStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t\t<Expression>")).toString(); //$NON-NLS-1$
	protected final String expressionEnd = "</Expression>"; //$NON-NLS-1$
	protected final String initialValueStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t\t<InitialValue>")).toString(); //$NON-NLS-1$
	protected final String initialValueEnd = "</InitialValue>"; //$NON-NLS-1$
	protected final String arrayPropertiesEnd = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t</Properties>")).toString(); //$NON-NLS-1$
	/**
	 * Collection Properties form in named fields; the closing ends with NL.
	 */
	protected final String collectionPropertiesStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t<Properties SaveInSnapshot=\"")).toString(); //$NON-NLS-1$
	protected final String accessTypeAttributeSeparator2 = "\" AccessType=\""; //$NON-NLS-1$
	protected final String staticVariableAttributeSeparator2 = "\" StaticVariable=\""; //$NON-NLS-1$
	protected final String collectionAttributesCloseToCollectionClassStart = (new StringBuilder(
			"\">").append(NL).append("\t\t\t\t\t\t<CollectionClass>"))
			.toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String collectionClassEnd = "</CollectionClass>"; //$NON-NLS-1$
	protected final String elementClassStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t\t<ElementClass>")).toString(); //$NON-NLS-1$
	protected final String elementClassEnd = "</ElementClass>"; //$NON-NLS-1$
	protected final String valueElementClassStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t\t<ValueElementClass>")).toString(); //$NON-NLS-1$
	protected final String valueElementClassEnd = "</ValueElementClass>"; //$NON-NLS-1$
	protected final String collectionPropertiesEndWithNewline = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t</Properties>").append(NL)).toString(); //$NON-NLS-1$
	/**
	 * Flow Properties form in named fields: SourceId and TargetId attributes, then External,
	 * Constant and Array, then Formula, Value, ValveIndex and Points.
	 */
	protected final String connectionPropertiesStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t<Properties ")).toString(); //$NON-NLS-1$
	protected final String sourceIdAttributeStart = "SourceId=\""; //$NON-NLS-1$
	protected final String attributeSeparatorAfterSourceId = "\" "; //$NON-NLS-1$
	protected final String targetIdAttributeStart = "TargetId=\""; //$NON-NLS-1$
	protected final String attributeSeparatorAfterTargetId = "\" "; //$NON-NLS-1$
	protected final String externalAttributeStart = "External=\""; //$NON-NLS-1$
	protected final String connectionConstantAttributeSeparator = "\" Constant=\""; //$NON-NLS-1$
	protected final String connectionArrayAttributeSeparator = "\" Array=\""; //$NON-NLS-1$
	protected final String connectionAttributesClose = "\">"; //$NON-NLS-1$
	protected final String connectionFormulaStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t\t\t\t<Formula>")).toString(); //$NON-NLS-1$
	protected final String connectionFormulaEnd = "</Formula>"; //$NON-NLS-1$
	protected final String connectionValueStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t\t\t\t<Value>")).toString(); //$NON-NLS-1$
	protected final String connectionValueEnd = "</Value>"; //$NON-NLS-1$
	protected final String valveIndexStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t\t<ValveIndex>")).toString(); //$NON-NLS-1$
	protected final String valveIndexEndToPointsStart = (new StringBuilder(
			"</ValveIndex>")
			.append(NL)
			.append("\t\t\t\t\t\t<Points>")).toString(); //$NON-NLS-1$
	protected final String pointStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t\t\t<Point><X>")).toString(); //$NON-NLS-1$
	protected final String pointXToYSeparator = "</X><Y>"; //$NON-NLS-1$
	protected final String pointEnd = "</Y></Point>"; //$NON-NLS-1$
	protected final String pointsEndAndPropertiesEnd = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t\t</Points>")
			.append(NL)
			.append("\t\t\t\t\t</Properties>")).toString(); //$NON-NLS-1$
	protected final String externalPropertiesStart2 = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t<Properties External=\""))
			.toString(); //$NON-NLS-1$
	protected final String externalConstantAttributeSeparator2 = "\" Constant=\""; //$NON-NLS-1$
	protected final String externalArrayAttributeSeparator = "\" Array=\""; //$NON-NLS-1$
	protected final String externalAttributesClose = "\">"; //$NON-NLS-1$
	protected final String externalFormulaStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t\t\t\t<Formula>")).toString(); //$NON-NLS-1$
	protected final String externalFormulaEnd = "</Formula>"; //$NON-NLS-1$
	protected final String externalValueStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t\t\t\t<Value>")).toString(); //$NON-NLS-1$
	protected final String externalValueEnd = "</Value>"; //$NON-NLS-1$
	protected final String externalPropertiesEndWithNewline = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t</Properties>").append(NL)).toString(); //$NON-NLS-1$
	/**
	 * Parameter Properties form in named fields: SaveInSnapshot and ModificatorType, then Type,
	 * UnitType, UnitOfValue, SdArray, OnChangeCode and MethodArgument.
	 */
	protected final String modificatorPropertiesStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t<Properties SaveInSnapshot=\"")).toString(); //$NON-NLS-1$
	protected final String modificatorTypeAttributeSeparator = "\" ModificatorType=\""; //$NON-NLS-1$
	protected final String modificatorAttributesCloseToTypeStart = (new StringBuilder(
			"\">").append(NL).append("\t\t\t\t\t\t<Type>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String modificatorTypeEnd = "</Type>"; //$NON-NLS-1$
	protected final String unitTypeStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t\t<UnitType>")).toString(); //$NON-NLS-1$
	protected final String unitTypeEnd = "</UnitType>"; //$NON-NLS-1$
	protected final String unitOfValueStart = (new StringBuilder(String
			.valueOf(NL))
			.append("\t\t\t\t\t\t<UnitOfValue Class=\"")).toString(); //$NON-NLS-1$
	protected final String unitOfValueClassClose = "\">"; //$NON-NLS-1$
	protected final String unitOfValueEnd = "</UnitOfValue>"; //$NON-NLS-1$
	protected final String sdArrayStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t\t<SdArray>")).toString(); //$NON-NLS-1$
	protected final String sdArrayEnd = "</SdArray>"; //$NON-NLS-1$
	protected final String onChangeCodeStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t\t\t\t<OnChangeCode>")).toString(); //$NON-NLS-1$
	protected final String onChangeCodeEnd = "</OnChangeCode>"; //$NON-NLS-1$
	protected final String methodArgumentStartToNameStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t\t<MethodArgument>").append(NL).append(
					"\t\t\t\t\t\t\t<Name>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String methodArgumentNameEndToTypeStart = (new StringBuilder(
			"</Name>").append(NL).append("\t\t\t\t\t\t\t<Type>"))
			.toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String methodArgumentTypeEndAndClose = (new StringBuilder(
			"</Type>")
			.append(NL)
			.append("\t\t\t\t\t\t</MethodArgument>")).toString(); //$NON-NLS-1$
	/**
	 * ParameterEditor pieces in named fields, ending with a fragment that closes both the editor
	 * and Properties.
	 */
	protected final String parameterEditorStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t\t\t\t<ParameterEditor>"))
			.toString(); //$NON-NLS-1$
	protected final String parameterEditorLabelStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t\t\t\t\t<Label>"))
			.toString(); //$NON-NLS-1$
	protected final String parameterEditorLabelEnd = "</Label>"; //$NON-NLS-1$
	protected final String editorControlTypeStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t\t\t\t\t<EditorContolType>"))
			.toString(); //$NON-NLS-1$
	protected final String editorControlTypeEnd = "</EditorContolType>"; //$NON-NLS-1$
	protected final String predefParamValueStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t\t\t\t\t<PredefParamValue>"))
			.toString(); //$NON-NLS-1$
	protected final String predefParamValueEnd = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t\t\t</PredefParamValue>"))
			.toString(); //$NON-NLS-1$
	protected final String minSliderValueStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t\t\t<MinSliderValue>")).toString(); //$NON-NLS-1$
	protected final String minSliderValueEndToMaxStart = (new StringBuilder(
			"</MinSliderValue>").append(NL).append(
			"\t\t\t\t\t\t\t<MaxSliderValue>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String maxSliderValueEnd = "</MaxSliderValue>"; //$NON-NLS-1$
	protected final String customFilterStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t\t\t<CustomFilter>"))
			.toString(); //$NON-NLS-1$
	protected final String customFilterEnd = "</CustomFilter>"; //$NON-NLS-1$
	protected final String delimiterTypeStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t\t\t<DelimeterType>")).toString(); //$NON-NLS-1$
	protected final String delimiterTypeEnd = "</DelimeterType>"; //$NON-NLS-1$
	protected final String startSectionStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t\t\t\t\t<StartSection>"))
			.toString(); //$NON-NLS-1$
	protected final String startSectionEnd = "</StartSection>"; //$NON-NLS-1$
	protected final String angleUnitsStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t\t\t<AngleUnits>"))
			.toString(); //$NON-NLS-1$
	protected final String angleUnitsEnd = "</AngleUnits>"; //$NON-NLS-1$
	protected final String parameterEditorEndAndPropertiesEnd = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t\t</ParameterEditor>")
			.append(NL)
			.append("\t\t\t\t\t</Properties>                 ")).toString(); //$NON-NLS-1$
	protected final String variableEnd = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t</Variable>")).toString(); //$NON-NLS-1$
	protected final String variablesEnd = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t</Variables>")).toString(); //$NON-NLS-1$
	/**
	 * Function pieces in named fields: AccessType and StaticFunction attributes, ReturnModificator
	 * chained to ReturnType, Parameter blocks and Body.
	 */
	protected final String functionsStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t<Functions>")).toString(); //$NON-NLS-1$
	protected final String functionStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t<Function AccessType=\"")).toString(); //$NON-NLS-1$
	protected final String staticFunctionAttributeSeparator = "\" StaticFunction=\""; //$NON-NLS-1$
	protected final String functionAttributesCloseToReturnModificatorStart = (new StringBuilder(
			"\">")
			.append(NL)
			.append("\t\t\t\t\t<ReturnModificator>")).toString(); //$NON-NLS-1$
	protected final String returnModificatorEndToReturnTypeStart = (new StringBuilder(
			"</ReturnModificator>").append(NL).append(
			"\t\t\t\t\t<ReturnType>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String returnTypeEnd = "</ReturnType>"; //$NON-NLS-1$
	protected final String parameterStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t<Parameter>").append(NL)
			.append("\t\t\t\t\t\t<Name>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String parameterNameEndToTypeStart = (new StringBuilder(
			"</Name>").append(NL).append("\t\t\t\t\t\t<Type>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String parameterTypeEndAndClose = (new StringBuilder(
			"</Type>").append(NL).append("\t\t\t\t\t</Parameter>"))
			.toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String bodyStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t<Body>")).toString(); //$NON-NLS-1$
	protected final String bodyEnd = "</Body>"; //$NON-NLS-1$
	protected final String functionEnd = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t</Function>")).toString(); //$NON-NLS-1$
	protected final String functionsEnd = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t</Functions>")).toString(); //$NON-NLS-1$
	/**
	 * TableFunction pieces in named fields, from InterpolationMethod through the ValuesQuery
	 * block, Argument and Value entries.
	 */
	protected final String tableFunctionsStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t<TableFunctions>")).toString(); //$NON-NLS-1$
	protected final String tableFunctionStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t<TableFunction AccessType=\""))
			.toString(); //$NON-NLS-1$
	protected final String tableStaticFunctionAttributeSeparator = "\" StaticFunction=\""; //$NON-NLS-1$
	protected final String tableFunctionAttributesClose = "\">"; //$NON-NLS-1$
	protected final String interpolationMethodStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t<InterpolationMethod>")).toString(); //$NON-NLS-1$
	protected final String interpolationMethodEndToOutOfRangeStart = (new StringBuilder(
			"</InterpolationMethod>").append(NL).append(
			"\t\t\t\t\t<OutOfRangeBehaviour>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String outOfRangeBehaviourEnd = "</OutOfRangeBehaviour>"; //$NON-NLS-1$
	protected final String outOfRangeCustomValueStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t<OutOfRangeCustomValue>")).toString(); //$NON-NLS-1$
	protected final String outOfRangeCustomValueEnd = "</OutOfRangeCustomValue>"; //$NON-NLS-1$
	protected final String approximationOrderStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t<ApproximationOrder>")).toString(); //$NON-NLS-1$
	protected final String approximationOrderEndToLoadFromDatabaseStart = (new StringBuilder(
			"</ApproximationOrder>").append(NL).append(
			"\t\t\t\t\t<LoadFromDatabase>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String loadFromDatabaseEndToValuesQueryStart = (new StringBuilder(
			"</LoadFromDatabase>").append(NL).append(
			"\t\t\t\t\t<ValuesQuery>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String valuesQueryEnd = (new StringBuilder(String
			.valueOf(NL))
			.append("\t\t\t\t\t</ValuesQuery>").append(NL).append(
					"// arguments and values")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String argumentStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t<Argument>")).toString(); //$NON-NLS-1$
	protected final String argumentEnd = "</Argument>"; //$NON-NLS-1$
	protected final String valueStart2 = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t<Value>")).toString(); //$NON-NLS-1$
	protected final String valueEnd2 = "</Value>"; //$NON-NLS-1$
	protected final String tableFunctionEnd = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t</TableFunction>")).toString(); //$NON-NLS-1$
	protected final String tableFunctionsEnd = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t</TableFunctions>")).toString(); //$NON-NLS-1$
	/**
	 * CustomDistribution pieces in named fields, chaining InterpolationMethod, Type,
	 * DefinitionType, Static and LoadFromDatabase and then the four query blocks.
	 */
	protected final String customDistributionsStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t<CustomDistributions>"))
			.toString(); //$NON-NLS-1$
	protected final String customDistributionStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t\t<CustomDistribution>"))
			.toString(); //$NON-NLS-1$
	protected final String customDistInterpolationMethodStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t<InterpolationMethod>")).toString(); //$NON-NLS-1$
	protected final String interpolationMethodEndToTypeStart = (new StringBuilder(
			"</InterpolationMethod>").append(NL).append(
			"\t\t\t\t\t<Type>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String typeEndToDefinitionTypeStart = (new StringBuilder(
			"</Type>")
			.append(NL).append("\t\t\t\t\t<DefinitionType>"))
			.toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String definitionTypeEndToStaticStart = (new StringBuilder(
			"</DefinitionType>").append(NL).append(
			"\t\t\t\t\t<Static>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String staticEndToLoadFromDatabaseStart = (new StringBuilder(
			"</Static>").append(NL).append(
			"\t\t\t\t\t<LoadFromDatabase>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String loadFromDatabaseEndToRangesQueryStart = (new StringBuilder(
			"</LoadFromDatabase>").append(NL).append(
			"\t\t\t\t\t<RangesQuery>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String rangesQueryEndToFrequencyQueryStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t</RangesQuery>").append(NL).append(
					"\t\t\t\t\t<FrequencyQuery>")).toString(); //$NON-NLS-1$
	protected final String frequencyQueryEndToSampleQueryStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t</FrequencyQuery>").append(NL).append(
					"\t\t\t\t\t<SampleQuery>")).toString(); //$NON-NLS-1$
	protected final String sampleQueryEndToOptionQueryStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t</SampleQuery>").append(NL).append(
					"\t\t\t\t\t<OptionQuery>")).toString(); //$NON-NLS-1$
	protected final String optionQueryEnd = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t</OptionQuery>\t\t\t\t\t"))
			.toString(); //$NON-NLS-1$
	protected final String distArgumentStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t<Argument>")).toString(); //$NON-NLS-1$
	protected final String distArgumentEnd = "</Argument>"; //$NON-NLS-1$
 
	protected final String distValueStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t<Value>")).toString(); //$NON-NLS-1$
	protected final String distValueEnd = "</Value>"; //$NON-NLS-1$
	/**
	 * Starts from an empty StringBuilder and appends tabs, NL and the OptionListID opening, so the
	 * result is five tabs, a line break, five tabs and the tag.
	 */
	protected final String optionListIdStart = (new StringBuilder()
			.append("\t\t\t\t\t").append(NL).append("\t\t\t\t\t<OptionListID>"))
			.toString();

  /**
   * OptionListID closing chained to OptionValues; each OptionValue holds OptionID and Value.
   */
  protected final String TEXT_2318 = "</OptionListID>" + NL + "\t\t\t\t\t<OptionValues>";
  protected final String TEXT_2319 = NL + "\t\t\t\t\t\t<OptionValue>";
  protected final String TEXT_2320 = "\t\t\t\t\t\t" + NL + "\t\t\t\t\t\t\t<OptionID>";
  protected final String TEXT_2321 = "</OptionID>" + NL + "\t\t\t\t\t\t\t<Value>";
  protected final String TEXT_2322 = "</Value>" + NL + "\t\t\t\t\t\t</OptionValue>";
  protected final String TEXT_2323 = "\t\t\t\t" + NL + "\t\t\t\t\t</OptionValues>";
  protected final String TEXT_2324 = NL + "\t\t\t\t\t<Argument>";
  protected final String TEXT_2325 = "</Argument>";
  protected final String TEXT_2326 = NL + "\t\t\t\t\t<SampleEntry>";
  protected final String TEXT_2327 = "</SampleEntry>";
  protected final String TEXT_2328 = "\t\t\t\t" + NL + "\t\t\t\t</CustomDistribution>";
  protected final String TEXT_2329 = "\t\t" + NL + "\t\t\t</CustomDistributions>";
  /**
   * Schedule fragments for the parameter variation experiment, in the same chain as the earlier
   * schedule copies.
   */
  protected final String TEXT_2330 = NL + "\t\t\t<Schedules>";
  protected final String TEXT_2331 = NL + "\t\t\t\t<Schedule>";
  protected final String TEXT_2332 = NL + "\t\t\t\t\t<ValueType>";
  protected final String TEXT_2333 = "</ValueType>";
  protected final String TEXT_2334 = NL + "\t\t\t\t\t<UnitType>";
  protected final String TEXT_2335 = "</UnitType>";
  protected final String TEXT_2336 = NL + "\t\t\t\t\t<UnitOfValue Class=\"";
  protected final String TEXT_2337 = "\">";
  protected final String TEXT_2338 = "</UnitOfValue>";
  protected final String TEXT_2339 = NL + "\t\t\t\t\t<DefaultValue>";
  protected final String TEXT_2340 = "</DefaultValue>" + NL + "\t\t\t\t\t<RepresentationMode>";
  protected final String TEXT_2341 = "</RepresentationMode>" + NL + "\t\t\t\t\t<RepresentationType>";
  protected final String TEXT_2342 = "</RepresentationType>" + NL + "\t\t\t\t\t<FirstDayOfWeek>";
  protected final String TEXT_2343 = "</FirstDayOfWeek>" + NL + "\t\t\t\t\t<TimeUnitsInterval>";
  protected final String TEXT_2344 = "</TimeUnitsInterval>" + NL + "\t\t\t\t\t<RepeatTime>";
  protected final String TEXT_2345 = "</RepeatTime>" + NL + "\t\t\t\t\t<RepeatTimeInterval>";
  protected final String TEXT_2346 = "</RepeatTimeInterval>" + NL + "\t\t\t\t\t<IsSnapTo>";
  protected final String TEXT_2347 = "</IsSnapTo>" + NL + "\t\t\t\t\t<SnapTo>";
  protected final String TEXT_2348 = "</SnapTo>" + NL + "\t\t\t\t\t<SnapToTimeUnits>";
  protected final String TEXT_2349 = "</SnapToTimeUnits>" + NL + "\t\t\t\t\t<AllDayExceptionMode>";
  protected final String TEXT_2350 = "</AllDayExceptionMode>" + NL + "\t\t\t\t\t<LoadFromDatabase>";
  protected final String TEXT_2351 = "</LoadFromDatabase>" + NL + "\t\t\t\t\t<IntervalsQuery>";
  protected final String TEXT_2352 = NL + "\t\t\t\t\t</IntervalsQuery>";
  protected final String TEXT_2353 = NL + "\t\t\t\t\t<Action>";
  protected final String TEXT_2354 = "</Action>";
  protected final String TEXT_2355 = NL + "\t\t\t\t\t<Intervals>";
  protected final String TEXT_2356 = NL + "\t\t\t\t\t\t<Interval>" + NL + "\t\t\t\t\t\t\t<Start>";
  protected final String TEXT_2357 = "</Start>" + NL + "\t\t\t\t\t\t\t<End>";
  protected final String TEXT_2358 = "</End>" + NL + "\t\t\t\t\t\t\t<Value>";
  protected final String TEXT_2359 = "</Value>" + NL + "\t\t\t\t\t\t</Interval>";
  protected final String TEXT_2360 = NL + "\t\t\t\t\t</Intervals>" + NL + "\t\t\t\t\t<Exceptions>";
  protected final String TEXT_2361 = NL + "\t\t\t\t\t\t<Exception>" + NL + "\t\t\t\t\t\t\t<Annually>";
  protected final String TEXT_2362 = "</Annually>" + NL + "\t\t\t\t\t\t\t<Start>";
  protected final String TEXT_2363 = "</Start>" + NL + "\t\t\t\t\t\t\t<End>";
  protected final String TEXT_2364 = "</End>" + NL + "\t\t\t\t\t\t\t<Value>";
  protected final String TEXT_2365 = "</Value>" + NL + "\t\t\t\t\t\t</Exception>";
  protected final String TEXT_2366 = NL + "\t\t\t\t\t</Exceptions>" + NL + "\t\t\t\t</Schedule>";
  protected final String TEXT_2367 = NL + "\t\t\t</Schedules>";
  /**
   * Connectivity fragments for the parameter variation experiment.
   */
  protected final String TEXT_2368 = NL + "\t\t\t<Connectivity>";
  protected final String TEXT_2369 = NL + "\t\t\t\t<Database>";
  protected final String TEXT_2370 = NL + "\t\t\t\t</Database>";
  protected final String TEXT_2371 = NL + "\t\t\t\t<Query>";
  protected final String TEXT_2372 = NL + "\t\t\t\t\t<QueryType>";
  protected final String TEXT_2373 = "</QueryType>" + NL + "\t\t\t\t\t<SqlStatement>";
  protected final String TEXT_2374 = "</SqlStatement>" + NL + "\t\t\t\t\t<IsMapping>";
  protected final String TEXT_2375 = "</IsMapping>" + NL + "\t\t\t\t\t<MappingType>";
  protected final String TEXT_2376 = "</MappingType>";
  protected final String TEXT_2377 = NL + "\t\t\t\t\t<EmbeddedObjectReference>";
  protected final String TEXT_2378 = "\t\t\t\t\t" + NL + "\t\t\t\t\t</EmbeddedObjectReference>";
  protected final String TEXT_2379 = NL + "\t\t\t\t\t<CollectionReference>";
  protected final String TEXT_2380 = "\t\t\t\t\t" + NL + "\t\t\t\t\t</CollectionReference>";
  protected final String TEXT_2381 = NL + "\t\t\t\t\t<MapPair>" + NL + "\t\t\t\t\t\t<First>";
  protected final String TEXT_2382 = "</First>" + NL + "\t\t\t\t\t\t<Second>";
  protected final String TEXT_2383 = "</Second>" + NL + "\t\t\t\t\t</MapPair>";
  protected final String TEXT_2384 = NL + "\t\t\t\t\t<ExecuteOnStartup>";
  protected final String TEXT_2385 = "</ExecuteOnStartup>";
  protected final String TEXT_2386 = NL + "\t\t\t\t</Query>";
  protected final String TEXT_2387 = NL + "\t\t\t\t<KeyValueTable>";
  protected final String TEXT_2388 = NL + "\t\t\t\t\t<KeyColumnType>";
  protected final String TEXT_2389 = "</KeyColumnType>\t\t\t\t\t" + NL + "\t\t\t\t\t<KeyColumnName>";
  protected final String TEXT_2390 = "</KeyColumnName>\t\t\t\t\t" + NL + "\t\t\t\t\t<ValueColumnType>";
  protected final String TEXT_2391 = "</ValueColumnType>\t\t\t\t\t" + NL + "\t\t\t\t\t<ValueColumnName>";
  protected final String TEXT_2392 = "</ValueColumnName>\t\t\t\t\t" + NL + "\t\t\t\t</KeyValueTable>";
  protected final String TEXT_2393 = NL + "\t\t\t\t<Insert>";
  protected final String TEXT_2394 = NL + "\t\t\t\t\t<MapPair>" + NL + "\t\t\t\t\t\t<First>";
  protected final String TEXT_2395 = "</First>" + NL + "\t\t\t\t\t\t<Second>";
  protected final String TEXT_2396 = "</Second>" + NL + "\t\t\t\t\t</MapPair>";
  protected final String TEXT_2397 = NL + "\t\t\t\t</Insert>";
  protected final String TEXT_2398 = NL + "\t\t\t\t<Update>";
  protected final String TEXT_2399 = NL + "\t\t\t\t\t<KeyColumnName>";
  protected final String TEXT_2400 = "</KeyColumnName>";
  protected final String TEXT_2401 = NL + "\t\t\t\t\t<MappingTable>" + NL + "\t\t\t\t\t\t<KeyValue>";
  protected final String TEXT_2402 = "</KeyValue>";
  protected final String TEXT_2403 = "\t\t\t\t\t" + NL + "\t\t\t\t\t\t<MapPair>" + NL + "\t\t\t\t\t\t\t<First>";
  protected final String TEXT_2404 = "</First>" + NL + "\t\t\t\t\t\t\t<Second>";
  protected final String TEXT_2405 = "</Second>" + NL + "\t\t\t\t\t\t</MapPair>";
  protected final String TEXT_2406 = NL + "\t\t\t\t\t</MappingTable>";
  protected final String TEXT_2407 = NL + "\t\t\t\t</Update>";
  protected final String TEXT_2408 = NL + "\t\t\t\t<TextFile>";
  protected final String TEXT_2409 = NL + "\t\t\t\t\t<FileType>";
  protected final String TEXT_2410 = "</FileType>" + NL + "\t\t\t\t\t<Url>";
  protected final String TEXT_2411 = "</Url>";
  protected final String TEXT_2412 = NL + "\t\t\t\t\t<ResourceReference>";
  protected final String TEXT_2413 = NL + "\t\t\t\t\t</ResourceReference>";
  protected final String TEXT_2414 = NL + "\t\t\t\t\t<FileMode>";
  protected final String TEXT_2415 = "</FileMode>" + NL + "\t\t\t\t\t<CharsetName>";
  protected final String TEXT_2416 = "</CharsetName>" + NL + "\t\t\t\t\t<Separators>";
  protected final String TEXT_2417 = "</Separators>" + NL + "\t\t\t\t</TextFile>";
  protected final String TEXT_2418 = NL + "\t\t\t\t<ExcelFile>";
  protected final String TEXT_2419 = NL + "\t\t\t\t\t<ResourceReference>";
  protected final String TEXT_2420 = NL + "\t\t\t\t\t</ResourceReference>";
  protected final String TEXT_2421 = NL + "\t\t\t\t\t<SaveInSnapshot>";
  protected final String TEXT_2422 = "</SaveInSnapshot>" + NL + "\t\t\t\t\t<LoadOnStartup>";
  protected final String TEXT_2423 = "</LoadOnStartup>" + NL + "\t\t\t\t\t<SaveOnDispose>";
  protected final String TEXT_2424 = "</SaveOnDispose>" + NL + "\t\t\t\t</ExcelFile>";
  protected final String TEXT_2425 = NL + "\t\t\t</Connectivity>";
  /**
   * AnalysisData fragments for the parameter variation experiment.
   */
  protected final String TEXT_2426 = NL + "\t\t\t<AnalysisData>";
  protected final String TEXT_2427 = NL + "    \t\t\t<DataSet>";
  protected final String TEXT_2428 = NL + "\t\t\t\t\t<SamplesToKeep>";
  protected final String TEXT_2429 = "</SamplesToKeep>" + NL + "\t\t\t\t</DataSet>";
  protected final String TEXT_2430 = NL + "    \t\t\t<Statistics>";
  protected final String TEXT_2431 = NL + "\t\t\t\t\t<Discrete>";
  protected final String TEXT_2432 = "</Discrete>";
  protected final String TEXT_2433 = NL + "\t\t\t\t\t<ValueCode>";
  protected final String TEXT_2434 = "</ValueCode>";
  protected final String TEXT_2435 = NL + "\t\t\t\t</Statistics>";
  protected final String TEXT_2436 = NL + "    \t\t\t<HistogramData>";
  protected final String TEXT_2437 = NL + "\t\t\t\t\t<Value>";
  protected final String TEXT_2438 = "</Value>" + NL + "\t\t\t\t\t<NumberOfIntervals>";
  protected final String TEXT_2439 = "</NumberOfIntervals>" + NL + "\t\t\t\t\t<MinMaxAutodetect>";
  protected final String TEXT_2440 = "</MinMaxAutodetect>";
  protected final String TEXT_2441 = NL + "\t\t\t\t\t<RangeMinExpression>";
  protected final String TEXT_2442 = "</RangeMinExpression>";
  protected final String TEXT_2443 = NL + "\t\t\t\t\t<RangeMaxExpression>";
  protected final String TEXT_2444 = "</RangeMaxExpression>";
  protected final String TEXT_2445 = NL + "\t\t\t\t\t<InitialIntervalSize>";
  protected final String TEXT_2446 = "</InitialIntervalSize>";
  protected final String TEXT_2447 = NL + "\t\t\t\t\t<CalculateCDF>";
  protected final String TEXT_2448 = "</CalculateCDF>" + NL + "\t\t\t\t\t<CalculatePercentiles>";
  protected final String TEXT_2449 = "</CalculatePercentiles>" + NL + "\t\t\t\t\t<LowPercent>";
  protected final String TEXT_2450 = "</LowPercent>" + NL + "\t\t\t\t\t<HighPercent>";
  protected final String TEXT_2451 = "</HighPercent>" + NL + "\t\t\t\t\t<Title>";
  protected final String TEXT_2452 = "</Title>" + NL + "\t\t\t\t</HistogramData>";
  protected final String TEXT_2453 = NL + "    \t\t\t<Histogram2DData>";
  protected final String TEXT_2454 = NL + "\t\t\t\t\t<HorizontalIntervals>";
  protected final String TEXT_2455 = "</HorizontalIntervals>" + NL + "\t\t\t\t\t<VerticalIntervals>";
  protected final String TEXT_2456 = "</VerticalIntervals>";
  protected final String TEXT_2457 = NL + "\t\t\t\t\t<VerticalRangeFromExpression>";
  protected final String TEXT_2458 = "</VerticalRangeFromExpression>";
  protected final String TEXT_2459 = NL + "\t\t\t\t\t<VerticalRangeToExpression>";
  protected final String TEXT_2460 = "</VerticalRangeToExpression>";
  protected final String TEXT_2461 = NL + "\t\t\t\t\t<HorizontalRangeFromExpression>";
  protected final String TEXT_2462 = "</HorizontalRangeFromExpression>";
  protected final String TEXT_2463 = NL + "\t\t\t\t\t<HorizontalRangeToExpression>";
  protected final String TEXT_2464 = "</HorizontalRangeToExpression>";
  protected final String TEXT_2465 = NL + "\t\t\t\t\t<Envelope>";
  protected final String TEXT_2466 = "</Envelope>";
  protected final String TEXT_2467 = NL + "\t\t\t\t</Histogram2DData>";
  protected final String TEXT_2468 = NL + "\t\t\t</AnalysisData>";
  protected final String TEXT_2469 = NL;
  /**
   * AfterIterationCode and AfterExperimentCode pairs of a parameter variation experiment, each
   * written only when present.
   */
  protected final String TEXT_2470 = NL + "\t\t\t<AfterIterationCode>";
  protected final String TEXT_2471 = "</AfterIterationCode>";
  protected final String TEXT_2472 = NL + "\t\t\t<AfterExperimentCode>";
  protected final String TEXT_2473 = "</AfterExperimentCode>";
  /**
   * Chain of three run settings: AllowParallelEvaluations, UseFreeformParameters and NumberOfRuns,
   * always written in that order.
   */
  protected final String TEXT_2474 = NL + "\t\t\t<AllowParallelEvaluations>";
  protected final String TEXT_2475 = "</AllowParallelEvaluations>" + NL + "\t\t\t<UseFreeformParameters>";
  protected final String TEXT_2476 = "</UseFreeformParameters>" + NL + "\t\t\t<NumberOfRuns>";
  protected final String TEXT_2477 = "</NumberOfRuns>";
  /**
   * Opens a freeform parameter value with its Id. The writer then adds the Expression element, and
   * TEXT_2480 closes the block.
   */
  protected final String TEXT_2478 = NL + "\t\t\t<FreeformParamValue>\t" + NL + "\t\t\t\t<Id>";
  protected final String TEXT_2479 = "</Id>";

  /*
  * Template text constants used to write the XML of experiments, model time, presentation,
  * replications, variables and functions.
  */

  protected final String TEXT_2480 = NL + "\t\t\t</FreeformParamValue>";
  /**
   * Opens a range variation parameter value with Id and Type. The Expression, From, To and Step
   * code values follow, and TEXT_2484 closes the block.
   */
  protected final String TEXT_2481 = NL + "\t\t\t<RangeVariationParamValue>\t"
      + NL + "\t\t\t\t<Id>";
  protected final String TEXT_2482 = "</Id>"
      + NL + "\t\t\t\t<Type>";
  protected final String TEXT_2483 = "</Type>";
  protected final String TEXT_2484 = NL + "\t\t\t</RangeVariationParamValue>";
  /**
   * Model time chain for parameter variation, in the same text as the fragments that
   * writeModelTime uses.
   */
  protected final String TEXT_2485 = NL + "\t\t\t<ModelTimeProperties>"
      + NL + "\t\t\t\t<StopOption>";
  protected final String TEXT_2486 = "</StopOption>"
      + NL + "\t\t\t\t<InitialDate>";
  protected final String TEXT_2487 = "</InitialDate>\t"
      + NL + "\t\t\t\t<InitialTime>";
  protected final String TEXT_2488 = "</InitialTime>\t"
      + NL + "\t\t\t\t<FinalDate>";
  protected final String TEXT_2489 = "</FinalDate>\t"
      + NL + "\t\t\t\t<FinalTime>";
  /**
   * A FinalTime closing that leaves ModelTimeProperties open. generate passes it to writeModelTime
   * for parameter variation so the additional stop conditions can go inside.
   */
  protected final String TEXT_2490 = "</FinalTime>\t";
  /**
   * One AdditionalStopCondition: Enabled, then a CDATA expression, then TEXT_2493 closes the
   * expression and the condition.
   */
  protected final String TEXT_2491 = NL + "\t\t\t\t<AdditionalStopCondition>"
      + NL + "\t\t\t\t\t<Enabled>";
  protected final String TEXT_2492 = "</Enabled>"
      + NL + "\t\t\t\t\t<Expression>";
  protected final String TEXT_2493 = "</Expression>"
      + NL + "\t\t\t\t</AdditionalStopCondition>";
  /**
   * Closes ModelTimeProperties. It is written after the stop conditions for both optimization and
   * parameter variation experiments.
   */
  protected final String TEXT_2494 = NL + "\t\t\t</ModelTimeProperties>";
  /**
   * Presentation chain in the same text as TEXT_2117 to TEXT_2121.
   */
  protected final String TEXT_2495 = NL + "\t\t\t<PresentationProperties>"
      + NL + "\t\t\t\t<EnableZoomAndPanning>";
  protected final String TEXT_2496 = "</EnableZoomAndPanning>"
      + NL + "\t\t\t\t<Title>";
  protected final String TEXT_2497 = "</Title>"
      + NL + "\t\t\t\t<EnableDeveloperPanel>";
  protected final String TEXT_2498 = "</EnableDeveloperPanel>"
      + NL + "\t\t\t\t<ShowDeveloperPanelOnStart>";
  protected final String TEXT_2499 = "</ShowDeveloperPanelOnStart>"
      + NL + "\t\t\t</PresentationProperties>";
  /**
   * Replication chain in the same text as TEXT_2109 to TEXT_2115.
   */
  protected final String TEXT_2500 = NL + "\t\t\t<ReplicationsProperties>"
      + NL + "\t\t\t\t<UseReplication>";
  protected final String TEXT_2501 = "</UseReplication>"
      + NL + "\t\t\t\t<FixedReplicationsNumber>";
  protected final String TEXT_2502 = "</FixedReplicationsNumber>"
      + NL + "\t\t\t\t<ReplicationPerIteration>";
  protected final String TEXT_2503 = "</ReplicationPerIteration>"
      + NL + "\t\t\t\t<MinimumReplication>";
  protected final String TEXT_2504 = "</MinimumReplication>"
      + NL + "\t\t\t\t<MaximumReplication>";
  protected final String TEXT_2505 = "</MaximumReplication>"
      + NL + "\t\t\t\t<ConfidenceLevel>";
  protected final String TEXT_2506 = "</ConfidenceLevel>"
      + NL + "\t\t\t\t<ErrorPercent>";
  /**
   * Closes only ErrorPercent. Parameter variation experiments write it after writeReplications, so
   * the optional confidence expression can come next inside ReplicationsProperties.
   */
  protected final String TEXT_2507 = "</ErrorPercent>";
  /**
   * ExpressionForConfidenceComputation pair, written only when an expression is set.
   */
  protected final String TEXT_2508 = NL + "\t\t\t\t<ExpressionForConfidenceComputation>";
  protected final String TEXT_2509 = "</ExpressionForConfidenceComputation>";
  /**
   * Closes ReplicationsProperties and the ParamVariationExperiment, ending that experiment.
   */
  protected final String TEXT_2510 = NL + "\t\t\t</ReplicationsProperties>"
      + NL + "\t\t</ParamVariationExperiment>";
  protected final String TEXT_2511 = "\t";
  /**
   * Opening of a compare runs experiment with its marker comment; writeExperimentStart finishes
   * the start tag.
   */
  protected final String TEXT_2512 = NL + "\t\t<!--   =========   Compare Runs Experiment   ========  -->"
      + NL + "\t\t<CompareRunsExperiment";
  protected final String TEXT_2513 = " ActiveObjectClassId=\"";
  protected final String TEXT_2514 = "\"";
  protected final String TEXT_2515 = ">";
  /**
   * Compare runs fragments for imports, run codes, seed and snapshot, in the same text as the
   * simulation copies.
   */
  protected final String TEXT_2516 = NL + "\t\t\t<Import>";
  protected final String TEXT_2517 = "</Import>";
  protected final String TEXT_2518 = NL + "\t\t\t<CommandLineArguments>";
  protected final String TEXT_2519 = "</CommandLineArguments>";
  protected final String TEXT_2520 = NL + "\t\t\t<InitialSetupCode>";
  protected final String TEXT_2521 = "</InitialSetupCode>";
  protected final String TEXT_2522 = NL + "\t\t\t<MaximumMemory>";
  protected final String TEXT_2523 = "</MaximumMemory>"
      + NL + "\t\t\t<RandomNumberGenerationType>";
  protected final String TEXT_2524 = "</RandomNumberGenerationType>"
      + NL + "\t\t\t<CustomGeneratorCode>";
  protected final String TEXT_2525 = "</CustomGeneratorCode>";
  protected final String TEXT_2526 = NL + "\t\t\t<BeforeEachExperimentRunCode>";
  protected final String TEXT_2527 = "</BeforeEachExperimentRunCode>";
  protected final String TEXT_2528 = NL + "\t\t\t<BeforeSimulationRunCode>";
  protected final String TEXT_2529 = "</BeforeSimulationRunCode>";
  protected final String TEXT_2530 = NL + "\t\t\t<AfterSimulationRunCode>";
  protected final String TEXT_2531 = "</AfterSimulationRunCode>";
  protected final String TEXT_2532 = NL + "\t\t\t<SeedValue>";
  protected final String TEXT_2533 = "</SeedValue>"
      + NL + "\t\t\t<SelectionModeForSimultaneousEvents>";
  protected final String TEXT_2534 = "</SelectionModeForSimultaneousEvents>";
  protected final String TEXT_2535 = NL + "\t\t\t<VmArgs>";
  protected final String TEXT_2536 = "</VmArgs>";
  protected final String TEXT_2537 = NL + "\t\t\t<LoadRootFromSnapshot>";
  protected final String TEXT_2538 = "</LoadRootFromSnapshot>";
  protected final String TEXT_2539 = NL + "\t\t\t<SnapshotFileReference>";
  protected final String TEXT_2540 = NL + "\t\t\t</SnapshotFileReference>";
  /**
   * Compare runs variable fragments, matching the simulation forms.
   */
  protected final String TEXT_2541 = NL + "\t\t\t<Variables>";
  protected final String TEXT_2542 = NL + "\t\t\t\t<Variable Class=\"";
  protected final String TEXT_2543 = "\">";
  protected final String TEXT_2544 = NL + "\t\t\t\t\t<Properties SaveInSnapshot=\"";
  protected final String TEXT_2545 = "\" Constant=\"";
  protected final String TEXT_2546 = "\" AccessType=\"";
  protected final String TEXT_2547 = "\" StaticVariable=\"";
  protected final String TEXT_2548 = "\">"
      + NL + "\t\t\t\t\t\t<Type>";
  protected final String TEXT_2549 = "</Type>        ";
  protected final String TEXT_2550 = NL + "\t\t\t\t\t</Properties>";
  protected final String TEXT_2551 = NL + "\t\t\t\t\t<Properties External=\"";
  protected final String TEXT_2552 = "\" Constant=\"";
  protected final String TEXT_2553 = "\" Array=\"";
  protected final String TEXT_2554 = "\" Flow=\"";
  protected final String TEXT_2555 = "\">";
  protected final String TEXT_2556 = NL + "\t\t\t\t\t\t<Formula>";
  protected final String TEXT_2557 = "</Formula>";
  protected final String TEXT_2558 = NL + "\t\t\t\t\t\t<Value>";
  protected final String TEXT_2559 = "</Value>";
  protected final String TEXT_2560 = NL + "\t\t\t\t\t</Properties>";
  protected final String TEXT_2561 = NL + "\t\t\t\t\t<Properties Array=\"";
  protected final String TEXT_2562 = "\">"
      + NL + "\t\t\t\t\t<EquationStyle>";
  protected final String TEXT_2563 = "</EquationStyle>"
      + NL + "\t\t\t\t\t<Width>";
  protected final String TEXT_2564 = "</Width>"
      + NL + "\t\t\t\t\t<Height>";
  protected final String TEXT_2565 = "</Height>";
  protected final String TEXT_2566 = NL + "\t\t\t\t\t\t<Expression>";
  protected final String TEXT_2567 = "</Expression>";
  protected final String TEXT_2568 = NL + "\t\t\t\t\t\t<InitialValue>";
  protected final String TEXT_2569 = "</InitialValue>";
  protected final String TEXT_2570 = NL + "\t\t\t\t\t</Properties>";
  protected final String TEXT_2571 = NL + "\t\t\t\t\t<Properties SaveInSnapshot=\"";
  protected final String TEXT_2572 = "\" AccessType=\"";
  protected final String TEXT_2573 = "\" StaticVariable=\"";
  protected final String TEXT_2574 = "\">"
      + NL + "\t\t\t\t\t\t<CollectionClass>";
  protected final String TEXT_2575 = "</CollectionClass>";
  protected final String TEXT_2576 = NL + "\t\t\t\t\t\t<ElementClass>";
  protected final String TEXT_2577 = "</ElementClass>";
  protected final String TEXT_2578 = NL + "\t\t\t\t\t\t<ValueElementClass>";
  protected final String TEXT_2579 = "</ValueElementClass>";
  protected final String TEXT_2580 = NL + "\t\t\t\t\t</Properties>"
      + NL;
  protected final String TEXT_2581 = NL + "\t\t\t\t\t<Properties ";
  protected final String TEXT_2582 = "SourceId=\"";
  protected final String TEXT_2583 = "\" ";
  protected final String TEXT_2584 = "TargetId=\"";
  protected final String TEXT_2585 = "\" ";
  protected final String TEXT_2586 = "External=\"";
  protected final String TEXT_2587 = "\" Constant=\"";
  protected final String TEXT_2588 = "\" Array=\"";
  protected final String TEXT_2589 = "\">";
  protected final String TEXT_2590 = NL + "\t\t\t\t\t\t<Formula>";
  protected final String TEXT_2591 = "</Formula>";
  protected final String TEXT_2592 = NL + "\t\t\t\t\t\t<Value>";
  protected final String TEXT_2593 = "</Value>";
  protected final String TEXT_2594 = NL + "\t\t\t\t\t\t<ValveIndex>";
  protected final String TEXT_2595 = "</ValveIndex>"
      + NL + "\t\t\t\t\t\t<Points>";
  protected final String TEXT_2596 = NL + "\t\t\t\t\t\t\t<Point><X>";
  protected final String TEXT_2597 = "</X><Y>";
  protected final String TEXT_2598 = "</Y></Point>";
  protected final String TEXT_2599 = NL + "\t\t\t\t\t\t</Points>"
      + NL + "\t\t\t\t\t</Properties>";
  protected final String TEXT_2600 = NL + "\t\t\t\t\t<Properties External=\"";
  protected final String TEXT_2601 = "\" Constant=\"";
  protected final String TEXT_2602 = "\" Array=\"";
  protected final String TEXT_2603 = "\">";
  protected final String TEXT_2604 = NL + "\t\t\t\t\t\t<Formula>";
  protected final String TEXT_2605 = "</Formula>";
  protected final String TEXT_2606 = NL + "\t\t\t\t\t\t<Value>";
  protected final String TEXT_2607 = "</Value>";
  protected final String TEXT_2608 = NL + "\t\t\t\t\t</Properties>"
      + NL;
  protected final String TEXT_2609 = NL + "\t\t\t\t\t<Properties SaveInSnapshot=\"";
  protected final String TEXT_2610 = "\" ModificatorType=\"";
  protected final String TEXT_2611 = "\">"
      + NL + "\t\t\t\t\t\t<Type>";
  protected final String TEXT_2612 = "</Type>";
  protected final String TEXT_2613 = NL + "\t\t\t\t\t\t<UnitType>";
  protected final String TEXT_2614 = "</UnitType>";
  protected final String TEXT_2615 = NL + "\t\t\t\t\t\t<UnitOfValue Class=\"";
  protected final String TEXT_2616 = "\">";
  protected final String TEXT_2617 = "</UnitOfValue>";
  protected final String TEXT_2618 = NL + "\t\t\t\t\t\t<SdArray>";
  protected final String TEXT_2619 = "</SdArray>";
  protected final String TEXT_2620 = NL + "\t\t\t\t\t\t<OnChangeCode>";
  protected final String TEXT_2621 = "</OnChangeCode>";
  protected final String TEXT_2622 = NL + "\t\t\t\t\t\t<MethodArgument>"
      + NL + "\t\t\t\t\t\t\t<Name>";
  protected final String TEXT_2623 = "</Name>"
      + NL + "\t\t\t\t\t\t\t<Type>";
  protected final String TEXT_2624 = "</Type>"
      + NL + "\t\t\t\t\t\t</MethodArgument>";
  protected final String TEXT_2625 = NL + "\t\t\t\t\t\t<ParameterEditor>";
  protected final String TEXT_2626 = NL + "\t\t\t\t\t\t\t<Label>";
  protected final String TEXT_2627 = "</Label>";
  protected final String TEXT_2628 = NL + "\t\t\t\t\t\t\t<EditorContolType>";
  protected final String TEXT_2629 = "</EditorContolType>";
  protected final String TEXT_2630 = NL + "\t\t\t\t\t\t\t<PredefParamValue>";
  protected final String TEXT_2631 = NL + "\t\t\t\t\t\t\t</PredefParamValue>";
  protected final String TEXT_2632 = NL + "\t\t\t\t\t\t\t<MinSliderValue>";
  protected final String TEXT_2633 = "</MinSliderValue>"
      + NL + "\t\t\t\t\t\t\t<MaxSliderValue>";
  protected final String TEXT_2634 = "</MaxSliderValue>";
  protected final String TEXT_2635 = NL + "\t\t\t\t\t\t\t<CustomFilter>";
  protected final String TEXT_2636 = "</CustomFilter>";
  protected final String TEXT_2637 = NL + "\t\t\t\t\t\t\t<DelimeterType>";
  protected final String TEXT_2638 = "</DelimeterType>";
  protected final String TEXT_2639 = NL + "\t\t\t\t\t\t\t<StartSection>";
  protected final String TEXT_2640 = "</StartSection>";
  protected final String TEXT_2641 = NL + "\t\t\t\t\t\t\t<AngleUnits>";
  protected final String TEXT_2642 = "</AngleUnits>";
  protected final String TEXT_2643 = NL + "\t\t\t\t\t\t</ParameterEditor>"
      + NL + "\t\t\t\t\t</Properties>                 ";
  protected final String TEXT_2644 = NL + "\t\t\t\t</Variable>";
  protected final String TEXT_2645 = NL + "\t\t\t</Variables>";
  /**
   * Compare runs function and table function fragments.
   */
  protected final String TEXT_2646 = NL + "\t\t\t<Functions>";
  protected final String TEXT_2647 = NL + "\t\t\t\t<Function AccessType=\"";
  protected final String TEXT_2648 = "\" StaticFunction=\"";
  protected final String TEXT_2649 = "\">"
      + NL + "\t\t\t\t\t<ReturnModificator>";
  protected final String TEXT_2650 = "</ReturnModificator>"
      + NL + "\t\t\t\t\t<ReturnType>";
  protected final String TEXT_2651 = "</ReturnType>";
  protected final String TEXT_2652 = NL + "\t\t\t\t\t<Parameter>"
      + NL + "\t\t\t\t\t\t<Name>";
  protected final String TEXT_2653 = "</Name>"
      + NL + "\t\t\t\t\t\t<Type>";
  protected final String TEXT_2654 = "</Type>"
      + NL + "\t\t\t\t\t</Parameter>";
  protected final String TEXT_2655 = NL + "\t\t\t\t\t<Body>";
  protected final String TEXT_2656 = "</Body>";
  protected final String TEXT_2657 = NL + "\t\t\t\t</Function>";
  protected final String TEXT_2658 = NL + "\t\t\t</Functions>";
  protected final String TEXT_2659 = NL + "\t\t\t<TableFunctions>";
  protected final String TEXT_2660 = NL + "\t\t\t\t<TableFunction AccessType=\"";
  protected final String TEXT_2661 = "\" StaticFunction=\"";
  protected final String TEXT_2662 = "\">";
  protected final String TEXT_2663 = NL + "\t\t\t\t\t<InterpolationMethod>";
  protected final String TEXT_2664 = "</InterpolationMethod>"
      + NL + "\t\t\t\t\t<OutOfRangeBehaviour>";
  protected final String TEXT_2665 = "</OutOfRangeBehaviour>";
  protected final String TEXT_2666 = NL + "\t\t\t\t\t<OutOfRangeCustomValue>";
  protected final String TEXT_2667 = "</OutOfRangeCustomValue>";
  protected final String TEXT_2668 = NL + "\t\t\t\t\t<ApproximationOrder>";

  // Constant string fields that hold XML text fragments for the project file.
  protected final String TEXT_2669 = "</ApproximationOrder>" + NL + "\t\t\t\t\t<LoadFromDatabase>";
  protected final String TEXT_2670 = "</LoadFromDatabase>" + NL + "\t\t\t\t\t<ValuesQuery>";
  protected final String TEXT_2671 = NL + "\t\t\t\t\t</ValuesQuery>" + NL + "// arguments and values";
  protected final String TEXT_2672 = NL + "\t\t\t\t\t<Argument>";
  protected final String TEXT_2673 = "</Argument>";
  protected final String TEXT_2674 = NL + "\t\t\t\t\t<Value>";
  protected final String TEXT_2675 = "</Value>";
  protected final String TEXT_2676 = NL + "\t\t\t\t</TableFunction>";
  protected final String TEXT_2677 = NL + "\t\t\t</TableFunctions>";
  /**
   * Compare runs custom distribution fragments.
   */
  protected final String TEXT_2678 = NL + "\t\t\t<CustomDistributions>";
  protected final String TEXT_2679 = NL + "\t\t\t\t<CustomDistribution>";
  protected final String TEXT_2680 = NL + "\t\t\t\t\t<InterpolationMethod>";
  protected final String TEXT_2681 = "</InterpolationMethod>" + NL + "\t\t\t\t\t<Type>";
  protected final String TEXT_2682 = "</Type>" + NL + "\t\t\t\t\t<DefinitionType>";
  protected final String TEXT_2683 = "</DefinitionType>" + NL + "\t\t\t\t\t<Static>";
  protected final String TEXT_2684 = "</Static>" + NL + "\t\t\t\t\t<LoadFromDatabase>";
  protected final String TEXT_2685 = "</LoadFromDatabase>" + NL + "\t\t\t\t\t<RangesQuery>";
  protected final String TEXT_2686 = NL + "\t\t\t\t\t</RangesQuery>" + NL + "\t\t\t\t\t<FrequencyQuery>";
  protected final String TEXT_2687 = NL + "\t\t\t\t\t</FrequencyQuery>" + NL + "\t\t\t\t\t<SampleQuery>";
  protected final String TEXT_2688 = NL + "\t\t\t\t\t</SampleQuery>" + NL + "\t\t\t\t\t<OptionQuery>";
  protected final String TEXT_2689 = NL + "\t\t\t\t\t</OptionQuery>\t\t\t\t\t";
  protected final String TEXT_2690 = NL + "\t\t\t\t\t<Argument>";
  protected final String TEXT_2691 = "</Argument>";
  protected final String TEXT_2692 = NL + "\t\t\t\t\t<Value>";
  protected final String TEXT_2693 = "</Value>";
  protected final String TEXT_2694 = "\t\t\t\t\t" + NL + "\t\t\t\t\t<OptionListID>";
  protected final String TEXT_2695 = "</OptionListID>" + NL + "\t\t\t\t\t<OptionValues>";
  protected final String TEXT_2696 = NL + "\t\t\t\t\t\t<OptionValue>";
  protected final String TEXT_2697 = "\t\t\t\t\t\t" + NL + "\t\t\t\t\t\t\t<OptionID>";
  protected final String TEXT_2698 = "</OptionID>" + NL + "\t\t\t\t\t\t\t<Value>";
  protected final String TEXT_2699 = "</Value>" + NL + "\t\t\t\t\t\t</OptionValue>";
  protected final String TEXT_2700 = "\t\t\t\t" + NL + "\t\t\t\t\t</OptionValues>";
  protected final String TEXT_2701 = NL + "\t\t\t\t\t<Argument>";
  protected final String TEXT_2702 = "</Argument>";
  protected final String TEXT_2703 = NL + "\t\t\t\t\t<SampleEntry>";
  protected final String TEXT_2704 = "</SampleEntry>";
  protected final String TEXT_2705 = "\t\t\t\t" + NL + "\t\t\t\t</CustomDistribution>";
  protected final String TEXT_2706 = "\t\t" + NL + "\t\t\t</CustomDistributions>";
  /**
   * Compare runs schedule fragments.
   */
  protected final String TEXT_2707 = NL + "\t\t\t<Schedules>";
  protected final String TEXT_2708 = NL + "\t\t\t\t<Schedule>";
  protected final String TEXT_2709 = NL + "\t\t\t\t\t<ValueType>";
  protected final String TEXT_2710 = "</ValueType>";
  protected final String TEXT_2711 = NL + "\t\t\t\t\t<UnitType>";
  protected final String TEXT_2712 = "</UnitType>";
  protected final String TEXT_2713 = NL + "\t\t\t\t\t<UnitOfValue Class=\"";
  protected final String TEXT_2714 = "\">";
  protected final String TEXT_2715 = "</UnitOfValue>";
  protected final String TEXT_2716 = NL + "\t\t\t\t\t<DefaultValue>";
  protected final String TEXT_2717 = "</DefaultValue>" + NL + "\t\t\t\t\t<RepresentationMode>";
  protected final String TEXT_2718 = "</RepresentationMode>" + NL + "\t\t\t\t\t<RepresentationType>";
  protected final String TEXT_2719 = "</RepresentationType>" + NL + "\t\t\t\t\t<FirstDayOfWeek>";
  protected final String TEXT_2720 = "</FirstDayOfWeek>" + NL + "\t\t\t\t\t<TimeUnitsInterval>";
  protected final String TEXT_2721 = "</TimeUnitsInterval>" + NL + "\t\t\t\t\t<RepeatTime>";
  protected final String TEXT_2722 = "</RepeatTime>" + NL + "\t\t\t\t\t<RepeatTimeInterval>";
  protected final String TEXT_2723 = "</RepeatTimeInterval>" + NL + "\t\t\t\t\t<IsSnapTo>";
  protected final String TEXT_2724 = "</IsSnapTo>" + NL + "\t\t\t\t\t<SnapTo>";
  protected final String TEXT_2725 = "</SnapTo>" + NL + "\t\t\t\t\t<SnapToTimeUnits>";
  protected final String TEXT_2726 = "</SnapToTimeUnits>" + NL + "\t\t\t\t\t<AllDayExceptionMode>";
  protected final String TEXT_2727 = "</AllDayExceptionMode>" + NL + "\t\t\t\t\t<LoadFromDatabase>";
  protected final String TEXT_2728 = "</LoadFromDatabase>" + NL + "\t\t\t\t\t<IntervalsQuery>";
  protected final String TEXT_2729 = NL + "\t\t\t\t\t</IntervalsQuery>";
  protected final String TEXT_2730 = NL + "\t\t\t\t\t<Action>";
  protected final String TEXT_2731 = "</Action>";
  protected final String TEXT_2732 = NL + "\t\t\t\t\t<Intervals>";
  protected final String TEXT_2733 = NL + "\t\t\t\t\t\t<Interval>" + NL + "\t\t\t\t\t\t\t<Start>";
  protected final String TEXT_2734 = "</Start>" + NL + "\t\t\t\t\t\t\t<End>";
  protected final String TEXT_2735 = "</End>" + NL + "\t\t\t\t\t\t\t<Value>";
  protected final String TEXT_2736 = "</Value>" + NL + "\t\t\t\t\t\t</Interval>";
  protected final String TEXT_2737 = NL + "\t\t\t\t\t</Intervals>" + NL + "\t\t\t\t\t<Exceptions>";
  protected final String TEXT_2738 = NL + "\t\t\t\t\t\t<Exception>" + NL + "\t\t\t\t\t\t\t<Annually>";
  protected final String TEXT_2739 = "</Annually>" + NL + "\t\t\t\t\t\t\t<Start>";
  protected final String TEXT_2740 = "</Start>" + NL + "\t\t\t\t\t\t\t<End>";
  protected final String TEXT_2741 = "</End>" + NL + "\t\t\t\t\t\t\t<Value>";
  protected final String TEXT_2742 = "</Value>" + NL + "\t\t\t\t\t\t</Exception>";
  protected final String TEXT_2743 = NL + "\t\t\t\t\t</Exceptions>" + NL + "\t\t\t\t</Schedule>";
  protected final String TEXT_2744 = NL + "\t\t\t</Schedules>";
  /**
   * Compare runs connectivity fragments.
   */
  protected final String TEXT_2745 = NL + "\t\t\t<Connectivity>";
  protected final String TEXT_2746 = NL + "\t\t\t\t<Database>";
  protected final String TEXT_2747 = NL + "\t\t\t\t</Database>";
  protected final String TEXT_2748 = NL + "\t\t\t\t<Query>";
  protected final String TEXT_2749 = NL + "\t\t\t\t\t<QueryType>";
  protected final String TEXT_2750 = "</QueryType>" + NL + "\t\t\t\t\t<SqlStatement>";
  protected final String TEXT_2751 = "</SqlStatement>" + NL + "\t\t\t\t\t<IsMapping>";
  protected final String TEXT_2752 = "</IsMapping>" + NL + "\t\t\t\t\t<MappingType>";
  protected final String TEXT_2753 = "</MappingType>";
  protected final String TEXT_2754 = NL + "\t\t\t\t\t<EmbeddedObjectReference>";
  protected final String TEXT_2755 = "\t\t\t\t\t" + NL + "\t\t\t\t\t</EmbeddedObjectReference>";
  protected final String TEXT_2756 = NL + "\t\t\t\t\t<CollectionReference>";
  protected final String TEXT_2757 = "\t\t\t\t\t" + NL + "\t\t\t\t\t</CollectionReference>";
  protected final String TEXT_2758 = NL + "\t\t\t\t\t<MapPair>" + NL + "\t\t\t\t\t\t<First>";
  protected final String TEXT_2759 = "</First>" + NL + "\t\t\t\t\t\t<Second>";
  protected final String TEXT_2760 = "</Second>" + NL + "\t\t\t\t\t</MapPair>";
  protected final String TEXT_2761 = NL + "\t\t\t\t\t<ExecuteOnStartup>";
  protected final String TEXT_2762 = "</ExecuteOnStartup>";
  protected final String TEXT_2763 = NL + "\t\t\t\t</Query>";
  protected final String TEXT_2764 = NL + "\t\t\t\t<KeyValueTable>";
  protected final String TEXT_2765 = NL + "\t\t\t\t\t<KeyColumnType>";
  protected final String TEXT_2766 = "</KeyColumnType>\t\t\t\t\t" + NL + "\t\t\t\t\t<KeyColumnName>";
  protected final String TEXT_2767 = "</KeyColumnName>\t\t\t\t\t" + NL + "\t\t\t\t\t<ValueColumnType>";
  protected final String TEXT_2768 = "</ValueColumnType>\t\t\t\t\t" + NL + "\t\t\t\t\t<ValueColumnName>";
  protected final String TEXT_2769 = "</ValueColumnName>\t\t\t\t\t" + NL + "\t\t\t\t</KeyValueTable>";
  protected final String TEXT_2770 = NL + "\t\t\t\t<Insert>";
  protected final String TEXT_2771 = NL + "\t\t\t\t\t<MapPair>" + NL + "\t\t\t\t\t\t<First>";
  protected final String TEXT_2772 = "</First>" + NL + "\t\t\t\t\t\t<Second>";
  protected final String TEXT_2773 = "</Second>" + NL + "\t\t\t\t\t</MapPair>";
  protected final String TEXT_2774 = NL + "\t\t\t\t</Insert>";
  protected final String TEXT_2775 = NL + "\t\t\t\t<Update>";
  protected final String TEXT_2776 = NL + "\t\t\t\t\t<KeyColumnName>";
  protected final String TEXT_2777 = "</KeyColumnName>";
  protected final String TEXT_2778 = NL + "\t\t\t\t\t<MappingTable>" + NL + "\t\t\t\t\t\t<KeyValue>";
  protected final String TEXT_2779 = "</KeyValue>";
  protected final String TEXT_2780 = "\t\t\t\t\t" + NL + "\t\t\t\t\t\t<MapPair>" + NL + "\t\t\t\t\t\t\t<First>";
  protected final String TEXT_2781 = "</First>" + NL + "\t\t\t\t\t\t\t<Second>";
  protected final String TEXT_2782 = "</Second>" + NL + "\t\t\t\t\t\t</MapPair>";
  protected final String TEXT_2783 = NL + "\t\t\t\t\t</MappingTable>";
  protected final String TEXT_2784 = NL + "\t\t\t\t</Update>";
  protected final String TEXT_2785 = NL + "\t\t\t\t<TextFile>";
  protected final String TEXT_2786 = NL + "\t\t\t\t\t<FileType>";
  protected final String TEXT_2787 = "</FileType>" + NL + "\t\t\t\t\t<Url>";
  protected final String TEXT_2788 = "</Url>";
  protected final String TEXT_2789 = NL + "\t\t\t\t\t<ResourceReference>";
  protected final String TEXT_2790 = NL + "\t\t\t\t\t</ResourceReference>";
  protected final String TEXT_2791 = NL + "\t\t\t\t\t<FileMode>";
  protected final String TEXT_2792 = "</FileMode>" + NL + "\t\t\t\t\t<CharsetName>";
  protected final String TEXT_2793 = "</CharsetName>" + NL + "\t\t\t\t\t<Separators>";
  protected final String TEXT_2794 = "</Separators>" + NL + "\t\t\t\t</TextFile>";
  protected final String TEXT_2795 = NL + "\t\t\t\t<ExcelFile>";
  protected final String TEXT_2796 = NL + "\t\t\t\t\t<ResourceReference>";
  protected final String TEXT_2797 = NL + "\t\t\t\t\t</ResourceReference>";
  protected final String TEXT_2798 = NL + "\t\t\t\t\t<SaveInSnapshot>";
  protected final String TEXT_2799 = "</SaveInSnapshot>" + NL + "\t\t\t\t\t<LoadOnStartup>";
  protected final String TEXT_2800 = "</LoadOnStartup>" + NL + "\t\t\t\t\t<SaveOnDispose>";
  protected final String TEXT_2801 = "</SaveOnDispose>" + NL + "\t\t\t\t</ExcelFile>";
  protected final String TEXT_2802 = NL + "\t\t\t</Connectivity>";
  /**
   * Compare runs analysis data fragments.
   */
  protected final String TEXT_2803 = NL + "\t\t\t<AnalysisData>";
  protected final String TEXT_2804 = NL + "    \t\t\t<DataSet>";
  protected final String TEXT_2805 = NL + "\t\t\t\t\t<SamplesToKeep>";
  protected final String TEXT_2806 = "</SamplesToKeep>" + NL + "\t\t\t\t</DataSet>";
  protected final String TEXT_2807 = NL + "    \t\t\t<Statistics>";
  protected final String TEXT_2808 = NL + "\t\t\t\t\t<Discrete>";
  protected final String TEXT_2809 = "</Discrete>";
  protected final String TEXT_2810 = NL + "\t\t\t\t\t<ValueCode>";
  protected final String TEXT_2811 = "</ValueCode>";
  protected final String TEXT_2812 = NL + "\t\t\t\t</Statistics>";
  protected final String TEXT_2813 = NL + "    \t\t\t<HistogramData>";
  protected final String TEXT_2814 = NL + "\t\t\t\t\t<Value>";
  protected final String TEXT_2815 = "</Value>" + NL + "\t\t\t\t\t<NumberOfIntervals>";
  protected final String TEXT_2816 = "</NumberOfIntervals>" + NL + "\t\t\t\t\t<MinMaxAutodetect>";
  protected final String TEXT_2817 = "</MinMaxAutodetect>";
  protected final String TEXT_2818 = NL + "\t\t\t\t\t<RangeMinExpression>";
  protected final String TEXT_2819 = "</RangeMinExpression>";
  protected final String TEXT_2820 = NL + "\t\t\t\t\t<RangeMaxExpression>";
  protected final String TEXT_2821 = "</RangeMaxExpression>";
  protected final String TEXT_2822 = NL + "\t\t\t\t\t<InitialIntervalSize>";
  protected final String TEXT_2823 = "</InitialIntervalSize>";
  protected final String TEXT_2824 = NL + "\t\t\t\t\t<CalculateCDF>";
  protected final String TEXT_2825 = "</CalculateCDF>" + NL + "\t\t\t\t\t<CalculatePercentiles>";

  // Holds the fixed text fragments used when writing project XML sections, plus the constructor,
  // the factory method and the accepts check.
  // The static separator is set only while the instance is built, so that NL picks it up.
  public static synchronized ProjectFileGenerator create(String lineSeparator) {
    // Synchronized on the class, so two create calls with different separators cannot overlap
    // their writes to the shared static. Otherwise one call could build its instance with the
    // other call's separator. All fragments of the new instance are fixed by the end of
    // construction, so holding the lock only this long is enough.
    nl = lineSeparator;
    // Construction runs every field initializer in order, with NL first, so each fragment captures
    // the separator set just above.
    ProjectFileGenerator result = new ProjectFileGenerator();
    // Clearing the slot lets later plain constructions fall back to the system separator instead
    // of reusing this call's value.
    nl = null;
    return result;
  }

  /**
   * Percentile and title chain pieces for the compare runs histogram data.
   */
  protected final String TEXT_2826 = "</CalculatePercentiles>" + NL + "\t\t\t\t\t<LowPercent>";
  protected final String TEXT_2827 = "</LowPercent>" + NL + "\t\t\t\t\t<HighPercent>";
  protected final String TEXT_2828 = "</HighPercent>" + NL + "\t\t\t\t\t<Title>";
  protected final String TEXT_2829 = "</Title>" + NL + "\t\t\t\t</HistogramData>";
  protected final String TEXT_2830 = NL + "    \t\t\t<Histogram2DData>";
  protected final String TEXT_2831 = NL + "\t\t\t\t\t<HorizontalIntervals>";
  protected final String TEXT_2832 = "</HorizontalIntervals>" + NL + "\t\t\t\t\t<VerticalIntervals>";
  protected final String TEXT_2833 = "</VerticalIntervals>";
  protected final String TEXT_2834 = NL + "\t\t\t\t\t<VerticalRangeFromExpression>";
  protected final String TEXT_2835 = "</VerticalRangeFromExpression>";
  protected final String TEXT_2836 = NL + "\t\t\t\t\t<VerticalRangeToExpression>";
  protected final String TEXT_2837 = "</VerticalRangeToExpression>";
  protected final String TEXT_2838 = NL + "\t\t\t\t\t<HorizontalRangeFromExpression>";
  protected final String TEXT_2839 = "</HorizontalRangeFromExpression>";
  protected final String TEXT_2840 = NL + "\t\t\t\t\t<HorizontalRangeToExpression>";
  protected final String TEXT_2841 = "</HorizontalRangeToExpression>";
  protected final String TEXT_2842 = NL + "\t\t\t\t\t<Envelope>";
  protected final String TEXT_2843 = "</Envelope>";
  protected final String TEXT_2844 = NL + "\t\t\t\t</Histogram2DData>";
  protected final String TEXT_2845 = NL + "\t\t\t</AnalysisData>";
  protected final String TEXT_2846 = NL;
  /**
   * Compare runs Parameters fragments, in the same shape that writeParameters writes from
   * TEXT_1724.
   */
  protected final String TEXT_2847 = NL + "\t\t\t<Parameters>";
  protected final String TEXT_2848 = "\t\t\t";
  protected final String TEXT_2849 = NL + "\t\t\t\t<Parameter>" + NL + "\t\t\t\t\t<ParameterName>";
  protected final String TEXT_2850 = "</ParameterName>";
  protected final String TEXT_2851 = NL + "\t\t\t\t\t<Properties>";
  protected final String TEXT_2852 = NL + "\t\t\t\t\t\t<Property>" + NL + "\t\t\t\t\t\t\t<Key>";
  protected final String TEXT_2853 = "</Key>" + NL + "\t\t\t\t\t\t\t<Value>";
  protected final String TEXT_2854 = "</Value>" + NL + "\t\t\t\t\t\t</Property>";
  protected final String TEXT_2855 = NL + "\t\t\t\t\t</Properties>";
  protected final String TEXT_2856 = NL + "\t\t\t\t</Parameter>";
  protected final String TEXT_2857 = NL + "\t\t\t</Parameters>";
  protected final String TEXT_2858 = "\t\t\t";
  /**
   * Compare runs presentation chain with Title last. generate writes compare runs presentation
   * through writePresentationProperties, which puts Title second.
   */
  protected final String TEXT_2859 = NL + "\t\t\t<PresentationProperties>" + NL + "\t\t\t\t<EnableZoomAndPanning>";
  protected final String TEXT_2860 = "</EnableZoomAndPanning>" + NL + "\t\t\t\t<EnableDeveloperPanel>";
  protected final String TEXT_2861 = "</EnableDeveloperPanel>" + NL + "\t\t\t\t<ShowDeveloperPanelOnStart>";
  protected final String TEXT_2862 = "</ShowDeveloperPanelOnStart>" + NL + "\t\t\t\t<Title>";
  protected final String TEXT_2863 = "</Title>\t" + NL + "\t\t\t</PresentationProperties>";
  protected final String TEXT_2864 = NL + "\t\t\t<ModelTimeProperties>" + NL + "\t\t\t\t<StopOption>";
  protected final String TEXT_2865 = "</StopOption>" + NL + "\t\t\t\t<InitialDate>";
  protected final String TEXT_2866 = "</InitialDate>\t" + NL + "\t\t\t\t<InitialTime>";
  protected final String TEXT_2867 = "</InitialTime>\t" + NL + "\t\t\t\t<FinalDate>";
  protected final String TEXT_2868 = "</FinalDate>\t" + NL + "\t\t\t\t<FinalTime>";
  /**
   * Closing for compare runs model time: it closes FinalTime, ModelTimeProperties and the
   * CompareRunsExperiment, so nothing of that experiment follows model time.
   */
  protected final String TEXT_2869 = "</FinalTime>\t" + NL + "\t\t\t</ModelTimeProperties>" + NL + "\t\t</CompareRunsExperiment>";
  /**
   * Opening of a reinforcement learning experiment with its marker comment. writeOpeningTag adds
   * the optional agent type attribute and TEXT_2873 ends the tag.
   */
  protected final String TEXT_2870 = NL + "\t\t<!--   =========  Reinforcemenet Learning Experiment   ========  -->" + NL + "\t\t<ReinforcementLearningExperiment";
  protected final String TEXT_2871 = " ActiveObjectClassId=\"";
  protected final String TEXT_2872 = "\"";
  protected final String TEXT_2873 = ">";
  /**
   * MaximumMemory of a reinforcement learning experiment, always written, then the optional Import
   * and AdditionalClassCode pairs.
   */
  protected final String TEXT_2874 = NL + "\t\t\t<MaximumMemory>";
  protected final String TEXT_2875 = "</MaximumMemory>";
  protected final String TEXT_2876 = NL + "\t\t\t<Import>";
  protected final String TEXT_2877 = "</Import>";
  protected final String TEXT_2878 = NL + "\t\t\t<AdditionalClassCode>";
  protected final String TEXT_2879 = "</AdditionalClassCode>";
  /**
   * RandomNumberGenerationType chained to CustomGeneratorCode and SeedValue. All three are always
   * written, with the generator code passed through cdata.
   */
  protected final String TEXT_2880 = NL + "\t\t\t<RandomNumberGenerationType>";
  protected final String TEXT_2881 = "</RandomNumberGenerationType>" + NL + "\t\t\t<CustomGeneratorCode>";
  protected final String TEXT_2882 = "</CustomGeneratorCode>" + NL + "\t\t\t<SeedValue>";
  protected final String TEXT_2883 = "</SeedValue>";
  /**
   * Reinforcement learning model time chain. generate takes only TEXT_2889 as the closing passed
   * to writeModelTime.
   */
  protected final String TEXT_2884 = NL + "\t\t\t<ModelTimeProperties>" + NL + "\t\t\t\t<StopOption>";
  protected final String TEXT_2885 = "</StopOption>" + NL + "\t\t\t\t<InitialDate>";
  protected final String TEXT_2886 = "</InitialDate>\t" + NL + "\t\t\t\t<InitialTime>";
  protected final String TEXT_2887 = "</InitialTime>\t" + NL + "\t\t\t\t<FinalDate>";
  protected final String TEXT_2888 = "</FinalDate>\t" + NL + "\t\t\t\t<FinalTime>";
  protected final String TEXT_2889 = "</FinalTime>\t" + NL + "\t\t\t</ModelTimeProperties>";
  /**
   * One observation field: Name and Type, both CDATA, in one block. writeFields writes one block
   * per field.
   */
  protected final String TEXT_2890 = NL + "\t\t\t<ObservationField>" + NL + "\t\t\t\t<Name>";
  protected final String TEXT_2891 = "</Name>" + NL + "\t\t\t\t<Type>";
  protected final String TEXT_2892 = "</Type>" + NL + "\t\t\t</ObservationField>";
  /**
   * ObservationCode and StopCondition pairs, each written only when present.
   */
  protected final String TEXT_2893 = NL + "\t\t\t<ObservationCode>";
  protected final String TEXT_2894 = "</ObservationCode>";
  protected final String TEXT_2895 = NL + "\t\t\t<StopCondition>";
  protected final String TEXT_2896 = "</StopCondition>";
  /**
   * Action field block of Name and Type, then the optional ActionCode pair.
   */
  protected final String TEXT_2897 = NL + "\t\t\t<ActionField>" + NL + "\t\t\t\t<Name>";
  protected final String TEXT_2898 = "</Name>" + NL + "\t\t\t\t<Type>";
  protected final String TEXT_2899 = "</Type>" + NL + "\t\t\t</ActionField>";
  protected final String TEXT_2900 = NL + "\t\t\t<ActionCode>";
  protected final String TEXT_2901 = "</ActionCode>";
  /**
   * Configuration field block of Name and Type, then the optional ConfigurationCode pair, then
   * TEXT_2907 closes the experiment.
   */
  protected final String TEXT_2902 = NL + "\t\t\t<ConfigurationField>" + NL + "\t\t\t\t<Name>";
  protected final String TEXT_2903 = "</Name>" + NL + "\t\t\t\t<Type>";
  protected final String TEXT_2904 = "</Type>" + NL + "\t\t\t</ConfigurationField>";
  protected final String TEXT_2905 = NL + "\t\t\t<ConfigurationCode>";
  protected final String TEXT_2906 = "</ConfigurationCode>";
  protected final String TEXT_2907 = NL + "\t\t</ReinforcementLearningExperiment>";
  /**
   * Custom experiment opening, a complete start tag with no agent type attribute.
   */
  protected final String TEXT_2908 = NL + "\t\t<!--   =========  Custom Experiment   ========  -->" + NL + "\t\t<CustomExperiment>";
  /**
   * Custom experiment MaximumMemory, always written, then five optional code pairs:
   * CommandLineArguments, VmArgs, Import, Code and AdditionalClassCode.
   */
  protected final String TEXT_2909 = NL + "\t\t\t<MaximumMemory>";
  protected final String TEXT_2910 = "</MaximumMemory>";
  protected final String TEXT_2911 = NL + "\t\t\t<CommandLineArguments>";
  protected final String TEXT_2912 = "</CommandLineArguments>";
  protected final String TEXT_2913 = NL + "\t\t\t<VmArgs>";
  protected final String TEXT_2914 = "</VmArgs>";
  protected final String TEXT_2915 = NL + "\t\t\t<Import>";
  protected final String TEXT_2916 = "</Import>";
  protected final String TEXT_2917 = NL + "\t\t\t<Code>";
  protected final String TEXT_2918 = "</Code>";
  protected final String TEXT_2919 = NL + "\t\t\t<AdditionalClassCode>";
  protected final String TEXT_2920 = "</AdditionalClassCode>";
  protected final String TEXT_2921 = NL + "\t\t</CustomExperiment>";
  /**
   * Closes the Experiments list after all six experiment kinds.
   */
  protected final String TEXT_2922 = NL + "\t</Experiments>";
  /**
   * JavaClasses list and one JavaClass block with its Text pair.
   */
  protected final String TEXT_2923 = NL + "\t<JavaClasses>";
  protected final String TEXT_2924 = NL + "\t\t<!--   =========   Java Class   ========  -->" + NL + "\t\t<JavaClass>";
  protected final String TEXT_2925 = NL + "\t\t\t<Text>";
  protected final String TEXT_2926 = "</Text>";
  protected final String TEXT_2927 = NL + "\t\t</JavaClass>";
  protected final String TEXT_2928 = NL + "\t</JavaClasses>";
  /**
   * Libraries list. Each Library opens two tabs in after a marker comment line.
   */
  protected final String TEXT_2929 = NL + "\t<Libraries>";
  protected final String TEXT_2930 = NL + "\t\t<!--   =========   Library   ========  -->" + NL + "\t\t<Library>";
  /**
   * Opens an AOCEntry and its ActiveObjectClassId. The id goes between TEXT_2931 and TEXT_2932,
   * then the optional icon references.
   */
  protected final String TEXT_2931 = NL + "\t\t\t<AOCEntry>" + NL + "\t\t\t\t<ActiveObjectClassId>";
  protected final String TEXT_2932 = "</ActiveObjectClassId>";
  protected final String TEXT_2933 = NL + "\t\t\t\t<Icon16ResourceReference>";
  protected final String TEXT_2934 = NL + "\t\t\t\t</Icon16ResourceReference>";
  protected final String TEXT_2935 = NL + "\t\t\t\t<Icon32ResourceReference>";
  protected final String TEXT_2936 = NL + "\t\t\t\t</Icon32ResourceReference>";
  protected final String TEXT_2937 = NL + "\t\t\t</AOCEntry>";
  /**
   * One JavaClassId pair per class that a library holds.
   */
  protected final String TEXT_2938 = NL + "\t\t\t<JavaClassId>";
  protected final String TEXT_2939 = "</JavaClassId>";
  /**
   * A line break after a library's Java class ids, before its icon reference.
   */
  protected final String TEXT_2940 = NL;
  /**
   * Library IconResourceReference block, written only when the library has an icon.
   */
  protected final String TEXT_2941 = NL + "\t\t\t<IconResourceReference>";
  protected final String TEXT_2942 = NL + "\t\t\t</IconResourceReference>";
  /**
   * Library version chain: VersionMajor, VersionMinor, VersionBuild and Provider. With 1, 2, 3 and
   * a provider p it gives four consecutive elements holding 1, 2, 3 and p.
   */
  protected final String TEXT_2943 = NL + "\t\t\t<VersionMajor>";
  protected final String TEXT_2944 = "</VersionMajor>" + NL + "\t\t\t<VersionMinor>";
  protected final String TEXT_2945 = "</VersionMinor>" + NL + "\t\t\t<VersionBuild>";
  protected final String TEXT_2946 = "</VersionBuild>" + NL + "\t\t\t<Provider>";
  protected final String TEXT_2947 = "</Provider>";
  /**
   * LibraryPolicy opening with an Edition attribute between TEXT_2949 and TEXT_2950, then
   * Restriction blocks of Regex and MaxCount.
   */
  protected final String TEXT_2948 = NL + "\t\t\t<LibraryPolicy ";
  protected final String TEXT_2949 = "Edition=\"";
  protected final String TEXT_2950 = "\"";
  protected final String TEXT_2951 = ">";
  protected final String TEXT_2952 = NL + "\t\t\t\t<Restriction>" + NL + "\t\t\t\t\t<Regex>";
  protected final String TEXT_2953 = "</Regex>" + NL + "\t\t\t\t\t<MaxCount>";
  protected final String TEXT_2954 = "</MaxCount>" + NL + "\t\t\t\t</Restriction>\t\t\t";
  protected final String TEXT_2955 = NL + "\t\t\t</LibraryPolicy>";
  protected final String TEXT_2956 = "    ";
  /**
   * Palette block of Category entries, each with an Id and Element, ActiveObjectClass or
   * LibraryElement pairs.
   */
  protected final String TEXT_2957 = NL + "\t\t\t<Palette>";
  protected final String TEXT_2958 = NL + "\t\t\t\t<Category>" + NL + "\t\t\t\t\t<Id>";
  protected final String TEXT_2959 = "</Id>";
  protected final String TEXT_2960 = NL + "\t\t\t\t\t<Element>";
  protected final String TEXT_2961 = "</Element>";
  protected final String TEXT_2962 = " " + NL + "\t\t\t\t\t<ActiveObjectClass>";
  protected final String TEXT_2963 = "</ActiveObjectClass>";
  protected final String TEXT_2964 = NL + "\t\t\t\t\t<LibraryElement>";
  protected final String TEXT_2965 = "</LibraryElement>";
  protected final String TEXT_2966 = NL + "\t\t\t\t</Category>";
  protected final String TEXT_2967 = NL + "\t";
  /**
   * ExtraElements block of AfterBlock entries, each with a Name and Element pairs. TEXT_2975
   * closes the Palette.
   */
  protected final String TEXT_2968 = NL + "\t\t\t\t<ExtraElements>";
  protected final String TEXT_2969 = NL + "\t\t\t\t\t<AfterBlock>" + NL + "\t\t\t\t\t\t<Name>";
  protected final String TEXT_2970 = "</Name>";
  protected final String TEXT_2971 = NL + "\t\t\t\t\t\t<Element>";
  protected final String TEXT_2972 = "</Element>";
  protected final String TEXT_2973 = NL + "\t\t\t\t\t</AfterBlock>";
  protected final String TEXT_2974 = NL + "\t\t\t\t</ExtraElements>";
  protected final String TEXT_2975 = "\t\t\t" + NL + "\t\t\t</Palette>";
  /**
   * Closes one Library; TEXT_2977 closes the list.
   */
  protected final String TEXT_2976 = NL + "\t\t</Library>";
  protected final String TEXT_2977 = NL + "\t</Libraries>";
  /**
   * ModelResources list. Each Resource holds a CDATA Path and a ReferencedFromUserCode flag.
   */
  protected final String TEXT_2978 = NL + "\t<ModelResources>";
  protected final String TEXT_2979 = NL + "\t\t<Resource>" + NL + "\t\t\t<Path>";
  protected final String TEXT_2980 = "</Path>" + NL + "\t\t\t<ReferencedFromUserCode>";
  protected final String TEXT_2981 = "</ReferencedFromUserCode>" + NL + "\t\t</Resource>";
  protected final String TEXT_2982 = NL + "\t</ModelResources>";
  /**
   * RequiredLibraryReference block with a library name and three version numbers.
   */
  protected final String TEXT_2983 = NL + "    <RequiredLibraryReference>" + NL + "\t\t<LibraryName>";
  protected final String TEXT_2984 = "</LibraryName>" + NL + "\t\t<VersionMajor>";
  protected final String TEXT_2985 = "</VersionMajor>" + NL + "\t\t<VersionMinor>";
  protected final String TEXT_2986 = "</VersionMinor>" + NL + "\t\t<VersionBuild>";
  protected final String TEXT_2987 = "</VersionBuild>" + NL + "    </RequiredLibraryReference>";
  /**
   * ClassPathEntry block with a ResourceReference, then Imported and Folder chained.
   */
  protected final String TEXT_2988 = NL + "\t<ClassPathEntry>";
  protected final String TEXT_2989 = NL + "\t\t<ResourceReference>";
  protected final String TEXT_2990 = NL + "\t\t</ResourceReference>";
  protected final String TEXT_2991 = NL + "\t\t<Imported>";
  protected final String TEXT_2992 = "</Imported>" + NL + "\t\t<Folder>";
  protected final String TEXT_2993 = "</Folder>" + NL + "\t</ClassPathEntry>";
  /**
   * CloudModelUuid pair, written only when the model has one.
   */
  protected final String TEXT_2994 = NL + "\t<CloudModelUuid>";
  protected final String TEXT_2995 = "</CloudModelUuid>";
  /**
   * This closes both the Model element and the MireMexWorkspace root. It must be the last
   * fragment written.
   */
  protected final String TEXT_2996 = NL + "</Model>" + NL + "</MireMexWorkspace>";

  /**
   * The text of the model's .alp file: the fragments above written in field order with the model's
   * values between them. Agent types, the members of experiments, Java classes, dependencies and
   * library palettes go through the library descriptor generator's writers on this buffer, set to
   * this generator's ALP mode; presentation through the presentation generator. Sections that the
   * reader treats as optional are left out when they would be empty.
   */
  public String generate(Model model, ALPVersion version, String sourceFolder) {
    // The one buffer that every part of the file is appended to. The writers made below also
    // append to it, so direct appends and writer calls land in the order they run.
    StringBuffer stringBuffer = new StringBuffer();
    // The element helper is made with this generator's NL, so the fragments it writes break lines
    // the same way as the fragments here.
    LibraryDescriptorGenerator elements = LibraryDescriptorGenerator.create(NL);
    // Copies this generator's ALP setting to the helper before any writing starts. The constructor
    // sets it true.
    elements.ALP = ALP;
    // The ElementWriter is an inner-class instance bound to the helper and built on this method's
    // buffer, so element headers, references and code values written through it go into the same
    // text.
    LibraryDescriptorGenerator.ElementWriter writer = elements.new ElementWriter(stringBuffer);
    // Writer for data analysis members, built on the element writer and passed wherever agent
    // types and experiment members are written.
    LibraryDescriptorGenerator.DataAnalysisWriter dataAnalysisWriter = elements.new DataAnalysisWriter(writer);
    // Presentation generator with the same NL. Its result for each experiment is appended after
    // TEXT_1723.
    PresentationGenerator presentation = PresentationGenerator.create(NL);
    presentation.alpMode = ALP;

    // Outside the running application there is no plug-in to ask for its version, and the file
    // is then marked with the version of its format.
    String creatorVersion = MireMexUIPlugin.getDefault() != null ? MireMexUIPlugin.getMireMexVersion() : version.toString();
    // Writes the XML declaration, the marker comment and the root start tag. With creator version
    // C and format version V the root reads MireMexVersion="C" AlpVersion="V", and TEXT_526 then
    // opens Model.
    append(stringBuffer, TEXT_524, creatorVersion, TEXT_525, version, TEXT_526);
    // The model's own element data goes right after the Model start tag, at depth 1, before the
    // engine version.
    writer.write(model, 1);
    // The package name goes through Utils.toCDATA, while the engine version and time unit are
    // appended as they are.
    append(stringBuffer, TEXT_527, model.getEngineVersion(), TEXT_528, Utils.toCDATA(model.getJavaPackageName()), TEXT_529, model.getModelTimeUnit(), TEXT_530);

    // The dimensions section follows a pattern repeated for option lists, libraries and resources:
    // setMark before the opening fragment, keep once per item, rollback after the closing
    // fragment. With an empty list keep is never reached before rollback.
    writer.setMark();
    stringBuffer.append(TEXT_531);
    for (OMDimension omDimension : model.getDimensions()) {
      writer.keep();
      // The cast to the concrete Dimension gives access to type, range, super dimension and item
      // methods, so every OMDimension in the model must be a Dimension, or a ClassCastException
      // stops generation.
      Dimension dimension = (Dimension) omDimension;
      stringBuffer.append(TEXT_532);
      // The depth 3 matches the three tabs that open the sibling fragments such as TEXT_533. Keep
      // the depth and the tabs in step when changing nesting.
      writer.write(dimension, 3);
      // The range goes through cdata, so a dimension with no range gets an empty Range element
      // instead of the text null.
      append(stringBuffer, TEXT_533, dimension.getType(), TEXT_534, cdata(dimension.getRange()), TEXT_535);
      if (dimension.getSuperDimensionReference() != null) {
        // A dimension built on another one lists references to that one's items.
        stringBuffer.append(TEXT_536);
        // Depth 4 places the reference one level deeper than the SuperDimension tags, which sit
        // three tabs in.
        writer.write((IReference) dimension.getSuperDimensionReference(), 4);
        stringBuffer.append(TEXT_537);
        // Items of a super-based dimension are written only as references, in the order
        // getSuperDimensionItemReferences returns, and the dimension's own items are not visited
        // on this branch.
        for (OMDimensionItemReference itemReference : dimension.getSuperDimensionItemReferences()) {
          stringBuffer.append(TEXT_538);
          writer.write((IReference) itemReference, 4);
          stringBuffer.append(TEXT_539);
        }
      } else {
        // A dimension with no super dimension writes its own items, each with its element data and
        // its value.
        for (OMDimensionItem item : dimension.getItems()) {
          stringBuffer.append(TEXT_540);
          writer.write((DimensionItem) item, 4);
          // The item's value is appended through append, so it appears as StringBuffer.append
          // renders the value's type.
          append(stringBuffer, TEXT_541, ((DimensionItem) item).getValue(), TEXT_542);
        }
      }
      stringBuffer.append(TEXT_543);
    }
    stringBuffer.append(TEXT_544);
    writer.rollback();

    writer.setMark();
    stringBuffer.append(TEXT_545);
    // Option lists follow the same mark, keep and rollback shape. Each list writes its element
    // data at depth 3 and each option at depth 4.
    for (OMOptionsList optionsList : model.getOptionsLists()) {
      writer.keep();
      stringBuffer.append(TEXT_546);
      writer.write((OptionsList) optionsList, 3);
      for (OMOption option : optionsList.getOptions()) {
        stringBuffer.append(TEXT_547);
        writer.write((Option) option, 4);
        stringBuffer.append(TEXT_548);
      }
      stringBuffer.append(TEXT_549);
    }
    stringBuffer.append(TEXT_550);
    writer.rollback();

    // Unlike the sections above, the agent type list is always written, even when the model has no
    // agent types.
    stringBuffer.append(TEXT_551);
    for (ActiveObjectClass activeObjectClass : model.getActiveObjectClasses()) {
      stringBuffer.append(TEXT_552);
      // The library descriptor generator writes the whole body of each agent type through the same
      // writer, data analysis writer and presentation generator. generate adds only the marker
      // comment before it and TEXT_1332 after it.
      elements.write(writer, dataAnalysisWriter, presentation, activeObjectClass);
      stringBuffer.append(TEXT_1332);
    }
    // Closes the agent type list and writes the seven numeric settings in one chain. Swapping two
    // values here would put each one into the wrong element with no error.
    append(stringBuffer, TEXT_1333, model.getDiffEquationsNumericalMethod(), TEXT_1334, model.getMixedEquationsNumericalMethod(),
        TEXT_1335, model.getAlgebraicEquationsNumericalMethod(), TEXT_1336, model.getAbsoluteAccuracy(), TEXT_1337,
        model.getFixedTimeStep(), TEXT_1338, model.getRelativeAccuracy(), TEXT_1339, model.getTimeAccuracy(), TEXT_1340);

    // The database is always written, so the model must have one. A null database stops generation
    // at the first isLogging call.
    MireMexDatabase database = (MireMexDatabase) model.getDatabase();
    // Frame width and height, then the database flags, end with ImportSettings opened for the
    // loops below.
    append(stringBuffer, TEXT_1341, model.getFrame().getWidth(), TEXT_1342, model.getFrame().getHeight(), TEXT_1343, database.isLogging(),
        TEXT_1344, database.isAutoExport(), TEXT_1345, database.isShutdownCompact(), TEXT_1346);
    // Each table import names its connection by its position among the ExternalConnection elements.
    List<OMImportSettings> importSettings = database.getImportSettings();
    // All connection blocks come first and all table import blocks after, so each table import can
    // name its connection by index.
    for (OMImportSettings settings : importSettings) {
      stringBuffer.append(TEXT_1347);
      writer.write((Database) settings.getConnectionProperties(), 4);
      stringBuffer.append(TEXT_1348);
    }
    for (int i = 0; i < importSettings.size(); i++) {
      stringBuffer.append(TEXT_1349);
      writer.write((IReference) importSettings.get(i).getTableReference(), 5);
      // The index counts from zero. With two import settings, the first table import gets
      // ConnectionIndex 0 and the second gets 1, matching the order of the ExternalConnection
      // blocks written just above.
      append(stringBuffer, TEXT_1350, i, TEXT_1351, cdata(importSettings.get(i).getExternalTableName()), TEXT_1352, importSettings.get(i).isAutoImport(), TEXT_1353);
    }
    stringBuffer.append(TEXT_1354);
    // The Excel export reference is written only when set; exported table references follow, one
    // block each.
    if (database.getExportExcelResourceRef() != null) {
      stringBuffer.append(TEXT_1355);
      writer.write((IReference) database.getExportExcelResourceRef(), 4);
      stringBuffer.append(TEXT_1356);
    }
    for (IReference<?> tableReference : database.getExportedTablesReferences()) {
      stringBuffer.append(TEXT_1357);
      writer.write(tableReference, 4);
      stringBuffer.append(TEXT_1358);
    }
    // Closes ExportSettings and Database, ending the database section.
    stringBuffer.append(TEXT_1359);

    // Without a run configuration the reader sets up a new one.
    RunConfiguration runConfiguration = (RunConfiguration) model.getRunConfiguration();
    if (runConfiguration != null) {
      stringBuffer.append(TEXT_1360);
      // The agent type attribute is added only when the run configuration names one, so the start
      // tag is either <RunConfiguration> or carries ActiveObjectClassId.
      if (runConfiguration.getActiveObjectClass() != null) {
        append(stringBuffer, TEXT_1361, runConfiguration.getActiveObjectClass().getId(), TEXT_1362);
      }
      stringBuffer.append(TEXT_1363);
      // The run configuration's own element data goes at depth 2, before MaximumMemory.
      writer.write(runConfiguration, 2);
      append(stringBuffer, TEXT_1364, runConfiguration.getMaximumMemory(), TEXT_1365);
      // Model time uses the shared experiment fragments, with TEXT_1371 closing FinalTime and the
      // ModelTimeProperties element.
      writeModelTime(stringBuffer, runConfiguration.getModelTimeProperties(), TEXT_1371);
      // The animation properties must be the concrete RunConfigurationAnimationProperties, or the
      // cast fails.
      RunConfigurationAnimationProperties animation = (RunConfigurationAnimationProperties) runConfiguration.getAnimationProperties();
      append(stringBuffer, TEXT_1372, animation.isStopNever(), TEXT_1373, animation.getExecutionMode(), TEXT_1374, animation.getRealTimeScale(),
          TEXT_1375, animation.isEnableZoomAndPanning(), TEXT_1376, animation.isEnableDeveloperPanel(), TEXT_1377, animation.isShowDeveloperPanelOnStart(), TEXT_1378);
      for (OMRunConfigurationInput input : runConfiguration.getInputsList()) {
        // Each input is written with writeReferring. An input without a reference still gets its
        // RunConfigurationInput closing, taken from the end of TEXT_1381.
        writeReferring(writer, (RunConfigurationInput) input, input.getInputReference(), TEXT_1379, TEXT_1380, TEXT_1381);
      }
      stringBuffer.append(TEXT_1382);
      for (OMRunConfigurationOutput output : runConfiguration.getOutputsList()) {
        writeReferring(writer, (RunConfigurationOutput) output, output.getOutputReference(), TEXT_1383, TEXT_1384, TEXT_1385);
      }
      stringBuffer.append(TEXT_1386);
    }

    // Opens Experiments. The six kinds follow in a fixed order: simulation, optimization,
    // parameter variation, compare runs, reinforcement learning, custom.
    stringBuffer.append(TEXT_1387);
    for (OMSimulationExperiment omExperiment : model.getSimulationExperiments()) {
      SimulationExperiment experiment = (SimulationExperiment) omExperiment;
      // For a simulation experiment the shared start runs through the presentation output, then
      // parameter values, then its own presentation chain with ExecutionMode and RealTimeScale.
      writeExperimentStart(elements, writer, dataAnalysisWriter, presentation, experiment, TEXT_1389);
      writeParameters(writer, experiment);
      SimulationExperimentPresentationProperties properties = experiment.getPresentationProperties();
      append(stringBuffer, TEXT_1736, properties.isEnableZoomAndPanning(), TEXT_1737, properties.getExecutionMode(), TEXT_1738, cdata(properties.getTitle()),
          TEXT_1739, properties.isEnableDeveloperPanel(), TEXT_1740, properties.isShowDeveloperPanelOnStart(), TEXT_1741, properties.getRealTimeScale(), TEXT_1742);
      // TEXT_1748 closes model time and opens BypassInitialScreen, so the next call writes the
      // flag and closes the experiment.
      writeModelTime(stringBuffer, experiment.getModelTimeProperties(), TEXT_1748);
      append(stringBuffer, experiment.isBypassInitialScreen(), TEXT_1749);
    }
    for (OMOptimizationExperiment omExperiment : model.getOptimizationExperiments()) {
      OptimizationExperiment experiment = (OptimizationExperiment) omExperiment;
      writeExperimentStart(elements, writer, dataAnalysisWriter, presentation, experiment, TEXT_1750);
      // Parameter values are taken from the values of a map, so they appear in that map's
      // iteration order.
      for (OMOptimizationExperimentParamValue value : experiment.getParameterValuesStore().getParametersAndValues().values()) {
        append(stringBuffer, TEXT_2085, value.getParameter().getId(), TEXT_2086, value.getType(), TEXT_2087);
        // Five code values per parameter, written as tag and value pairs: Value, Min, Max, Step,
        // Suggested. The argument count must stay even.
        writeCodeValues(writer, "Value", value.getValue(), "Min", value.getMin(), "Max", value.getMax(), "Step", value.getStep(),
            "Suggested", value.getSuggestedValue());
        stringBuffer.append(TEXT_2088);
      }
      // The objective function code is optional; the Objective itself, on the next call, is always
      // written.
      writeCodes(stringBuffer, TEXT_2089, experiment.getObjectiveFunctionCode(), TEXT_2090);
      append(stringBuffer, TEXT_2091, experiment.getObjective(), TEXT_2092);
      writeCodes(stringBuffer, TEXT_2093, experiment.getAfterIterationCode(), TEXT_2094, TEXT_2095, experiment.getAfterExperimentCode(), TEXT_2096);
      append(stringBuffer, TEXT_2097, experiment.isAllowParallelEvaluations(), TEXT_2098);
      // Constraints and requirements are written in list order, each with its expression through
      // cdata, so a null expression gives an empty Expression element.
      for (OMConstraint constraint : experiment.getConstraints()) {
        append(stringBuffer, TEXT_2099, constraint.isEnabled(), TEXT_2100, cdata(constraint.getExpression()), TEXT_2101, constraint.getType(), TEXT_2102, constraint.getBound(), TEXT_2103);
      }
      for (OMRequirement requirement : experiment.getRequirements()) {
        append(stringBuffer, TEXT_2104, requirement.isEnabled(), TEXT_2105, cdata(requirement.getExpression()), TEXT_2106, requirement.getType(), TEXT_2107, requirement.getBound(), TEXT_2108);
      }
      // writeReplications leaves ErrorPercent open, and TEXT_2116 closes it together with
      // ReplicationsProperties.
      writeReplications(stringBuffer, experiment.getReplicationProperties());
      stringBuffer.append(TEXT_2116);
      // In optimization, presentation comes before model time. Parameter variation writes model
      // time first, and each kind keeps its own order.
      writePresentationProperties(stringBuffer, experiment.getPresentationProperties());
      OptimizationModelTimeProperties modelTime = experiment.getModelTimeProperties();
      // TEXT_2127 closes FinalTime and opens StopAfterIterationCount, so the stop-after flag
      // written next lands inside it.
      writeModelTime(stringBuffer, modelTime, TEXT_2127);
      // Fragments from here to the end of the optimization experiment are not in the first
      // commit; these follow the reader.
      append(stringBuffer, modelTime.isStopAfterIterationCount(), "</StopAfterIterationCount>", NL, "\t\t\t\t<IterationCount>", modelTime.getIterationCount(),
          "</IterationCount>", NL, "\t\t\t\t<AutomaticStop>", modelTime.isAutomaticStop(), "</AutomaticStop>");
      // The declared type OptimizationModelTimeProperties is accepted here only because it is a
      // MultipleRunsExperimentModelTimeProperties, the type writeStopConditions takes.
      writeStopConditions(stringBuffer, modelTime);
      // Closes ModelTimeProperties, then the OptimizationExperiment on its own line.
      append(stringBuffer, TEXT_2494, NL, "\t\t</OptimizationExperiment>");
    }
    for (OMParamVariationExperiment omExperiment : model.getParamVariationExperiments()) {
      ParamVariationExperiment experiment = (ParamVariationExperiment) omExperiment;
      // The opening of the parameter variation experiment is not in the first commit either.
      writeExperimentStart(elements, writer, dataAnalysisWriter, presentation, experiment,
          NL + "\t\t<!--   =========   Parameter Variation Experiment   ========  -->" + NL + "\t\t<ParamVariationExperiment");
      // Parameter variation writes its optional iteration and experiment codes first, then the
      // chain of three run settings.
      writeCodes(stringBuffer, TEXT_2470, experiment.getAfterIterationCode(), TEXT_2471, TEXT_2472, experiment.getAfterExperimentCode(), TEXT_2473);
      append(stringBuffer, TEXT_2474, experiment.isAllowParallelEvaluations(), TEXT_2475, experiment.isUseFreeformParameters(), TEXT_2476,
          experiment.getNumberOfRuns(), TEXT_2477);
      for (OMFreeformParamValue value : experiment.getFreeformParamValues().getParametersAndValues().values()) {
        append(stringBuffer, TEXT_2478, value.getParameter().getId(), TEXT_2479);
        // Each freeform value writes its expression through the writer at depth 4 under the tag
        // Expression, between the Id and the closing block.
        writer.write("Expression", value.getExpression(), 4, true);
        stringBuffer.append(TEXT_2480);
      }
      for (OMRangeVariationParamValue value : experiment.getRangeVariationParamValues().getParametersAndValues().values()) {
        append(stringBuffer, TEXT_2481, value.getParameter().getId(), TEXT_2482, value.getType(), TEXT_2483);
        // Four code values per range variation: Expression, From, To, Step.
        writeCodeValues(writer, "Expression", value.getExpression(), "From", value.getFrom(), "To", value.getTo(), "Step", value.getStep());
        stringBuffer.append(TEXT_2484);
      }
      // TEXT_2490 closes only FinalTime, so the stop conditions from the next call stay inside
      // ModelTimeProperties until TEXT_2494.
      writeModelTime(stringBuffer, experiment.getModelTimeProperties(), TEXT_2490);
      writeStopConditions(stringBuffer, experiment.getModelTimeProperties());
      stringBuffer.append(TEXT_2494);
      writePresentationProperties(stringBuffer, experiment.getPresentationProperties());
      writeReplications(stringBuffer, experiment.getReplicationProperties());
      // Closes ErrorPercent, so the optional confidence expression sits inside
      // ReplicationsProperties before TEXT_2510 closes it and the experiment.
      stringBuffer.append(TEXT_2507);
      writeCodes(stringBuffer, TEXT_2508, experiment.getReplicationProperties().getExpressionForConfidenceComputation(), TEXT_2509);
      stringBuffer.append(TEXT_2510);
    }
    for (OMCompareRunsExperiment omExperiment : model.getCompareRunsExperiments()) {
      CompareRunsExperiment experiment = (CompareRunsExperiment) omExperiment;
      writeExperimentStart(elements, writer, dataAnalysisWriter, presentation, experiment, TEXT_2512);
      // Compare runs writes parameter values and the common presentation chain. TEXT_2869 then
      // closes model time and the experiment.
      writeParameters(writer, experiment);
      writePresentationProperties(stringBuffer, experiment.getPresentationProperties());
      writeModelTime(stringBuffer, experiment.getModelTimeProperties(), TEXT_2869);
    }
    for (OMRLExperiment omExperiment : model.getRLExperiments()) {
      RLExperiment experiment = (RLExperiment) omExperiment;
      // Reinforcement learning does not go through writeExperimentStart. It opens its own tag with
      // the optional agent type id, then writes its element data at depth 3.
      writeOpeningTag(stringBuffer, TEXT_2870, experiment.getActiveObjectClass(), TEXT_2873);
      // The cast to AbstractModelElement chooses which overload of write is called for this
      // experiment; the other kinds pass AbstractContainerElement.
      writer.write((AbstractModelElement) experiment, 3);
      append(stringBuffer, TEXT_2874, experiment.getMaximumMemory(), TEXT_2875);
      writeCodes(stringBuffer, TEXT_2876, experiment.getImportText(), TEXT_2877,
          TEXT_2878, experiment.getAdditionalCode(), TEXT_2879);
      append(stringBuffer, TEXT_2880, experiment.getRandomNumberGenerationType(), TEXT_2881, cdata(experiment.getCustomGeneratorCode()), TEXT_2882, experiment.getSeedValue(), TEXT_2883);
      writeModelTime(stringBuffer, experiment.getModelTimeProperties(), TEXT_2889);
      // Observation, action and configuration data are each written as field blocks, each followed
      // by its optional code.
      writeFields(stringBuffer, experiment.getObservationData(), TEXT_2890, TEXT_2891, TEXT_2892);
      writeCodes(stringBuffer, TEXT_2893, experiment.getObservationCode(), TEXT_2894,
          TEXT_2895, experiment.getStopCondition(), TEXT_2896);
      writeFields(stringBuffer, experiment.getActionData(), TEXT_2897, TEXT_2898, TEXT_2899);
      writeCodes(stringBuffer, TEXT_2900, experiment.getActionCode(), TEXT_2901);
      writeFields(stringBuffer, experiment.getConfigurationData(), TEXT_2902, TEXT_2903, TEXT_2904);
      writeCodes(stringBuffer, TEXT_2905, experiment.getConfigurationCode(), TEXT_2906);
      stringBuffer.append(TEXT_2907);
    }
    for (OMCustomExperiment omExperiment : model.getCustomExperiments()) {
      CustomExperiment experiment = (CustomExperiment) omExperiment;
      stringBuffer.append(TEXT_2908);
      // A custom experiment writes its element data at depth 3 right after the opening, with no
      // agent type attribute.
      writer.write(experiment, 3);
      append(stringBuffer, TEXT_2909, experiment.getMaximumMemory(), TEXT_2910);
      writeCodes(stringBuffer, TEXT_2911, experiment.getCommandLineArguments(), TEXT_2912,
          TEXT_2913, experiment.getVmArgs(), TEXT_2914,
          TEXT_2915, experiment.getImportText(), TEXT_2916,
          TEXT_2917, experiment.getCode(), TEXT_2918,
          TEXT_2919, experiment.getAdditionalCode(), TEXT_2920);
      stringBuffer.append(TEXT_2921);
    }
    stringBuffer.append(TEXT_2922);

    // The double cast through the raw Collection lets the Java class collection be passed as
    // Collection<JavaClass>. Its elements must really be JavaClass objects, or a
    // ClassCastException occurs when they are read.
    elements.writeJavaClasses(writer, (Collection<JavaClass>) (Collection) model.getJavaClasses());

    writer.setMark();
    stringBuffer.append(TEXT_2929);
    // Libraries follow the mark, keep and rollback shape, with keep once per library.
    for (OMLibrary omLibrary : model.getLibraries()) {
      Library library = (Library) omLibrary;
      writer.keep();
      stringBuffer.append(TEXT_2930);
      writer.write(library, 3);
      for (OMAOCEntry entry : library.getAocEntries()) {
        // Each AOC entry must have an agent type, since its id is read without a null check.
        append(stringBuffer, TEXT_2931, entry.getActiveObjectClass().getId(), TEXT_2932);
        // The 16 and 32 pixel icon references are written only when present, at depth 4.
        writeReference(writer, TEXT_2933, ((AOCEntry) entry).getIcon16ResourceRef(), TEXT_2934);
        writeReference(writer, TEXT_2935, ((AOCEntry) entry).getIcon32ResourceRef(), TEXT_2936);
        stringBuffer.append(TEXT_2937);
      }
      for (OMJavaClass javaClass : library.getJavaClasses()) {
        append(stringBuffer, TEXT_2938, javaClass.getId(), TEXT_2939);
      }
      stringBuffer.append(TEXT_2940);
      writeReference(writer, TEXT_2941, library.getIconResourceRef(), TEXT_2942);
      append(stringBuffer, TEXT_2943, library.getVersionMajor(), TEXT_2944, library.getVersionMinor(), TEXT_2945, library.getVersionBuild(), TEXT_2946, cdata(library.getProvider()), TEXT_2947);
      // Policies and palette come from the library descriptor generator, straight after the
      // provider element.
      elements.writePoliciesAndPalette(stringBuffer, library);
      stringBuffer.append(TEXT_2976);
    }
    stringBuffer.append(TEXT_2977);
    writer.rollback();

    writer.setMark();
    stringBuffer.append(TEXT_2978);
    for (OMResource resource : model.getResources()) {
      writer.keep();
      // Each resource path goes through Utils.toCDATA; the flag is appended as is.
      append(stringBuffer, TEXT_2979, Utils.toCDATA(resource.getPath()), TEXT_2980, resource.isReferencedFromUserCode(), TEXT_2981);
    }
    stringBuffer.append(TEXT_2982);
    writer.rollback();

    // Dependencies are written by the library descriptor generator after the resources section and
    // before the cloud id.
    elements.writeDependencies(writer, model);
    writeCodes(stringBuffer, TEXT_2994, model.getCloudModelUuid(), TEXT_2995);
    // Closes Model and the root last; anything appended after this would fall outside the root
    // element.
    stringBuffer.append(TEXT_2996);
    return stringBuffer.toString();
  }

  /**
   * What every simulation, optimization, parameter variation and compare runs experiment starts
   * with, up to and including its presentation; the fragments of each kind have the same text.
   */
  private void writeExperimentStart(LibraryDescriptorGenerator elements, LibraryDescriptorGenerator.ElementWriter writer,
      LibraryDescriptorGenerator.DataAnalysisWriter dataAnalysisWriter, PresentationGenerator presentation, Experiment experiment, String opening) {
    // Appends here go to the writer's buffer, which must be the buffer generate appends to
    // directly, or experiment text would end up apart from the rest.
    StringBuffer stringBuffer = writer.stringBuffer;
    // TEXT_1392 ends the start tag for all four kinds, since each kind's own tag-end fragment is
    // the same single character.
    writeOpeningTag(stringBuffer, opening, experiment.getActiveObjectClass(), TEXT_1392);
    // The container element data goes at depth 3 before any settings.
    writer.write((AbstractContainerElement) experiment, 3);
    writeCodes(stringBuffer, TEXT_1393, experiment.getImportText(), TEXT_1394,
        TEXT_1395, experiment.getCommandLineArguments(), TEXT_1396,
        TEXT_1397, experiment.getInitialSetupCode(), TEXT_1398);
    // MaximumMemory, generator type and generator code are always written; the run code pairs
    // around them are optional.
    append(stringBuffer, TEXT_1399, experiment.getMaximumMemory(), TEXT_1400, experiment.getRandomNumberGenerationType(), TEXT_1401, cdata(experiment.getCustomGeneratorCode()), TEXT_1402);
    writeCodes(stringBuffer, TEXT_1403, experiment.getBeforeEachExperimentRunCode(), TEXT_1404,
        TEXT_1405, experiment.getBeforeSimulationRunCode(), TEXT_1406,
        TEXT_1407, experiment.getAfterSimulationRunCode(), TEXT_1408);
    // Seed value and simultaneous event mode are always written together through one chain.
    append(stringBuffer, TEXT_1409, experiment.getSeedValue(), TEXT_1410, experiment.getSelectionModeForSimultaneousEvents(), TEXT_1411);
    writeCodes(stringBuffer, TEXT_1412, experiment.getVmArgs(), TEXT_1413);
    append(stringBuffer, TEXT_1414, experiment.isLoadRootFromSnapshot(), TEXT_1415);
    // The snapshot reference block is written only when the reference is set.
    writeReference(writer, TEXT_1416, experiment.getSnapshotFileReference(), TEXT_1417);
    // Variables come before the other members, and both are written by the library descriptor
    // generator through the shared writer.
    elements.writeVariables(writer, experiment);
    elements.writeMembers(writer, dataAnalysisWriter, experiment);
    // A line break, then the presentation text for the experiment's presentable elements.
    append(stringBuffer, TEXT_1723, presentation.processPresentableElements(experiment));
  }

  /**
   * The values that a simulation or compare runs experiment gives its agent type's parameters. The
   * reader expects the Parameters element even when there are none.
   */
  private void writeParameters(LibraryDescriptorGenerator.ElementWriter writer, ParameterizedExperiment experiment) {
    // The writer's buffer is the one generate shares, so these appends interleave correctly with
    // the writer's calls.
    StringBuffer stringBuffer = writer.stringBuffer;
    stringBuffer.append(TEXT_1724);
    for (OMParamNameValue omValue : experiment.getParamNameValues()) {
      ParamNameValue value = (ParamNameValue) omValue;
      append(stringBuffer, TEXT_1726, Utils.toCDATA(value.getName()), TEXT_1727);
      // The parameter value is written through the writer at depth 5 under the tag ParameterValue,
      // between the name and the editor properties.
      writer.write("ParameterValue", value.getValue(), 5, true);
      // With null editor properties no Properties element is written. An empty map still writes an
      // empty Properties element.
      if (value.getEditorProperties() != null) {
        stringBuffer.append(TEXT_1728);
        for (Map.Entry<String, Object> property : value.getEditorProperties().entrySet()) {
          append(stringBuffer, TEXT_1729, Utils.toCDATA(property.getKey()), TEXT_1730, Utils.toCDATA(property.getValue()), TEXT_1731);
        }
        stringBuffer.append(TEXT_1732);
      }
      stringBuffer.append(TEXT_1733);
    }
    stringBuffer.append(TEXT_1734);
  }

  /**
   * Everything of the replications but their closing tag, which differs between the kinds.
   */
  private void writeReplications(StringBuffer stringBuffer, ReplicationProperties properties) {
    // The error percent value ends the output, with its element still open for the caller to
    // close.
    append(stringBuffer, TEXT_2109, properties.isUseReplication(), TEXT_2110, properties.isFixedReplicationsNumber(), TEXT_2111, properties.getReplicationPerIteration(),
        TEXT_2112, properties.getMinimumReplication(), TEXT_2113, properties.getMaximumReplication(), TEXT_2114, properties.getConfidenceLevel(), TEXT_2115, properties.getErrorPercent());
  }

  /**
   * Title goes through cdata, so a null title gives an empty Title element. The four values are
   * always written.
   */
  private void writePresentationProperties(StringBuffer stringBuffer, ExperimentPresentationProperties properties) {
    append(stringBuffer, TEXT_2117, properties.isEnableZoomAndPanning(), TEXT_2118, cdata(properties.getTitle()), TEXT_2119, properties.isEnableDeveloperPanel(),
        TEXT_2120, properties.isShowDeveloperPanelOnStart(), TEXT_2121);
  }

  /**
   * Stop option, start and end of model time; the text after the final time is the caller's.
   * Dates are written as milliseconds.
   */
  private void writeModelTime(StringBuffer stringBuffer, OMExperimentModelTimeProperties properties, String closing) {
    // Stop option, initial date and final date must be non-null, since name and getTime are called
    // on them directly. The stop option appears as its enum constant name.
    append(stringBuffer, TEXT_1743, properties.getStopOption().name(), TEXT_1744, properties.getInitialDate().getTime(), TEXT_1745, properties.getInitialTime(),
        TEXT_1746, properties.getFinalDate().getTime(), TEXT_1747, properties.getFinalTime(), closing);
  }

  /**
   * Writes one AdditionalStopCondition per entry, in list order. An empty list writes nothing, so
   * model time then closes right after the caller's preceding fragment.
   */
  private void writeStopConditions(StringBuffer stringBuffer, MultipleRunsExperimentModelTimeProperties properties) {
    for (OMConditionBase condition : properties.getAdditionalStopConditions()) {
      append(stringBuffer, TEXT_2491, condition.isEnabled(), TEXT_2492, cdata(condition.getExpression()), TEXT_2493);
    }
  }

  /**
   * Writes one block per field, in list order, with name and type both passed through
   * Utils.toCDATA. An empty list writes nothing.
   */
  private void writeFields(StringBuffer stringBuffer, List<OMMethodArgument> fields, String opening, String middle, String closing) {
    for (OMMethodArgument field : fields) {
      append(stringBuffer, opening, Utils.toCDATA(field.getName()), middle, Utils.toCDATA(field.getType()), closing);
    }
  }

  /**
   * An experiment's opening tag, with the id of the agent type it runs when it has one.
   */
  private void writeOpeningTag(StringBuffer stringBuffer, String opening, OMActiveObjectClass activeObjectClass, String end) {
    // The attribute pieces are the simulation ones for every kind. With an agent type whose id is
    // 7 the tag reads ActiveObjectClassId="7" before the end fragment.
    stringBuffer.append(opening);
    if (activeObjectClass != null) {
      append(stringBuffer, TEXT_1390, activeObjectClass.getId(), TEXT_1391);
    }
    stringBuffer.append(end);
  }

  /**
   * Optional code or text elements, given as opening, code and closing in turn; each is left out
   * when it holds nothing.
   */
  private static void writeCodes(StringBuffer stringBuffer, String... openingCodeClosing) {
    // The arguments come in groups of three, so i steps 0, 3, 6. With six arguments the loop
    // visits groups at 0 and 3 and stops. A count that is not a multiple of three makes the last
    // group read past the end and throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < openingCodeClosing.length; i += 3) {
      if (hasValue(openingCodeClosing[i + 1])) {
        // The code is wrapped by Utils.toCDATA only after hasValue accepts it, so the wrapped form
        // is never built for a skipped group.
        append(stringBuffer, openingCodeClosing[i], Utils.toCDATA(openingCodeClosing[i + 1]), openingCodeClosing[i + 2]);
      }
    }
  }

  /**
   * A null reference writes nothing at all, neither opening nor closing; writeReferring relies on
   * this.
   */
  private static void writeReference(LibraryDescriptorGenerator.ElementWriter writer, String opening, Object reference, String closing) {
    if (reference != null) {
      writer.stringBuffer.append(opening);
      writer.write((IReference) reference, 4);
      writer.stringBuffer.append(closing);
    }
  }

  /**
   * Code values of an experiment's parameter setting, given as tag and value in turn; empty ones are
   * left out.
   */
  private static void writeCodeValues(LibraryDescriptorGenerator.ElementWriter writer, Object... tagsAndValues) {
    // Arguments come as tag and value pairs, so i steps 0, 2, 4. The tag must be a String and the
    // value an ICodeValue, or the casts throw, and an odd count reads past the end.
    for (int i = 0; i < tagsAndValues.length; i += 2) {
      writer.write((String) tagsAndValues[i], (ICodeValue) tagsAndValues[i + 1], 4, true);
    }
  }

  /**
   * An element that refers to another one: its header, then the reference.
   */
  private static void writeReferring(LibraryDescriptorGenerator.ElementWriter writer, AbstractModelElement element, Object reference,
      String opening, String middle, String closing) {
    writer.stringBuffer.append(opening);
    // The element's own data is written at depth 4 after the opening, whether or not a reference
    // follows.
    writer.write(element, 4);
    writeReference(writer, middle, reference, closing);
    // When the reference is null, only the text after the first closing angle bracket is written.
    // For TEXT_1381 that skips the InputReference closing and leaves a line break and the
    // RunConfigurationInput closing. A closing with no angle bracket gives index 0 and is written
    // whole.
    if (reference == null) {
      // Without a reference only the end of the element itself is written.
      writer.stringBuffer.append(closing.substring(closing.indexOf('>') + 1));
    }
  }

  /**
   * A text that the reader takes as it is, with no value written as empty rather than as "null".
   */
  private static String cdata(String text) {
    // StringBuffer.append writes a null object as the four letters null, so this helper turns null
    // into an empty string before anything reaches the buffer.
    return text == null ? "" : Utils.toCDATA(text);
  }

  /**
   * Appends each part in order through StringBuffer.append, which renders it as String.valueOf
   * would. So append with "<A>", 5 and "</A>" gives <A>5</A>, a boolean gives true or false, and
   * null gives null.
   */
  private static void append(StringBuffer stringBuffer, Object... parts) {
    for (Object part : parts) {
      stringBuffer.append(part);
    }
  }

  /**
   * The constructor sets ALP to true; generate copies that value to the element helper and the
   * presentation generator.
   */
  public ProjectFileGenerator() {
    ALP = true;
  }

  /**
   * The answer comes wholly from isAccepted, called with the same edition string.
   */
  @Override boolean accepts(String edition) {
    return
      isAccepted(edition);
  }
}
