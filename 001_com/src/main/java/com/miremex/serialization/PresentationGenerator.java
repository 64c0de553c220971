package com.miremex.serialization;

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
    protected final String TEXT_2 = NL;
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
    protected final String TEXT_9 = "<Description>";
    protected final String TEXT_10 = "</Description>";
    protected final String TEXT_11 = NL;
    protected final String TEXT_12 = "<ExcludeFromBuild>";
    protected final String TEXT_13 = "</ExcludeFromBuild>";
    protected final String TEXT_14 = NL;
    protected final String TEXT_15 = "<CustomModifierCode>";
    protected final String TEXT_16 = "</CustomModifierCode>                 	";
    protected final String TEXT_17 = NL;
    protected final String TEXT_18 = "<Offset>";
    protected final String TEXT_19 = "</Offset>";
    protected final String TEXT_20 = NL;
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
    protected final String TEXT_27 = "<LimitedCapacity>";
    protected final String TEXT_28 = "</LimitedCapacity>";
    protected final String TEXT_29 = NL;
    protected final String TEXT_30 = "<Capacity>";
    protected final String TEXT_31 = "</Capacity>";
    protected final String TEXT_32 = NL;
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
    protected final String TEXT_74 = "<";
    protected final String TEXT_75 = " Class=\"";
    protected final String TEXT_76 = "\">";
    protected final String TEXT_77 = NL;
    protected final String TEXT_78 = "<Code>";
    protected final String TEXT_79 = "</Code>";
    protected final String TEXT_80 = NL;
    protected final String TEXT_81 = "</";
    protected final String TEXT_82 = ">";
    protected final String TEXT_83 = NL;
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
    /**
     * One multi-line element built from these fragments. The element name goes after TEXT_327 and
     * again after TEXT_333, with the Id, Name, Type, Expression and Condition values in between.
     * For name P and id 5 the output starts with NL, five tabs and "<P>", then NL, six tabs and
     * "<Id>5</Id>".
     */
    protected final String TEXT_317 = "<CustomRouteProviderCode>";
    protected final String TEXT_318 = "</CustomRouteProviderCode>";
    protected final String TEXT_319 = NL;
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
}
