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
}
