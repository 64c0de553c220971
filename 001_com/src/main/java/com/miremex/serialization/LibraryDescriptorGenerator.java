package com.miremex.serialization;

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
}
