package com.miremex.serialization;

/**
 * Template text fragments used to write the XML of an .alp project file.
 */
public class ProjectFileGenerator extends GeneratorBase
{
	/**
	 * Uses the shared nl when it is set, otherwise the platform line separator. Every fragment
	 * below reads NL while it is being initialised, so this field must stay declared above them.
	 */
	public final String NL = ProjectFileGenerator.nl == null ? System.getProperties().getProperty("line.separator") : ProjectFileGenerator.nl;

	/**
	 * Fragments are written in field order with values between them. This one starts mid-element,
	 * closing a Second element opened by an earlier fragment.
	 */
	protected final String TEXT_1271 = "</Second>" + NL + "\t\t\t\t\t\t</MapPair>";
	protected final String TEXT_1272 = NL + "\t\t\t\t\t</MappingTable>";
	protected final String TEXT_1273 = NL + "\t\t\t\t</Update>";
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
	/**
	 * Same text as TEXT_1278, but a separate field, so each writing point can change
	 * independently.
	 */
	protected final String TEXT_1285 = NL + "\t\t\t\t\t<ResourceReference>";
	protected final String TEXT_1286 = NL + "\t\t\t\t\t</ResourceReference>";
	protected final String TEXT_1287 = NL + "\t\t\t\t\t<SaveInSnapshot>";
	protected final String TEXT_1288 = "</SaveInSnapshot>" + NL + "\t\t\t\t\t<LoadOnStartup>";
	protected final String TEXT_1289 = "</LoadOnStartup>" + NL + "\t\t\t\t\t<SaveOnDispose>";
	protected final String TEXT_1290 = "</SaveOnDispose>" + NL + "\t\t\t\t</ExcelFile>";
	protected final String TEXT_1291 = NL + "\t\t\t</Connectivity>";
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

	/**
	 * A bare line break used as a separator between blocks.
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
	protected final String TEXT_1330 = NL + "\t\t\t</EmbeddedObjects>";

	protected final String TEXT_1331 = NL;

	protected final String TEXT_1332 = NL + "\t\t</ActiveObjectClass>";
	/**
	 * The tab after </ActiveObjectClasses> is part of the written output.
	 */
	protected final String TEXT_1333 = NL + "\t</ActiveObjectClasses>\t" + NL + "\t<DifferentialEquationsMethod>";
	protected final String TEXT_1334 = "</DifferentialEquationsMethod>" + NL + "\t<MixedEquationsMethod>";
	protected final String TEXT_1335 = "</MixedEquationsMethod>" + NL + "\t<AlgebraicEquationsMethod>";
	protected final String TEXT_1336 = "</AlgebraicEquationsMethod>" + NL + "\t<AbsoluteAccuracy>";
	protected final String TEXT_1337 = "</AbsoluteAccuracy>" + NL + "\t<FixedTimeStep>";
	protected final String TEXT_1338 = "</FixedTimeStep>" + NL + "\t<RelativeAccuracy>";
	protected final String TEXT_1339 = "</RelativeAccuracy>" + NL + "\t<TimeAccuracy>";
	protected final String TEXT_1340 = "</TimeAccuracy>";

	protected final String TEXT_1341 = NL + "\t<Frame>" + NL + "\t\t<Width>";
	protected final String TEXT_1342 = "</Width>" + NL + "\t\t<Height>";
	/**
	 * One fragment closes Frame and opens Database and Logging, so the value written after it is
	 * the Logging value, directly after the Height value.
	 */
	protected final String TEXT_1343 = "</Height>" + NL + "\t</Frame>" + NL + "\t<Database>" + NL + "\t\t<Logging>";
	protected final String TEXT_1344 = "</Logging>" + NL + "\t\t<AutoExport>";
	protected final String TEXT_1345 = "</AutoExport>" + NL + "\t\t<ShutdownCompact>";
	protected final String TEXT_1346 = "</ShutdownCompact>" + NL + "\t\t<ImportSettings>";

	protected final String TEXT_1347 = NL + "\t\t\t<ExternalConnection>";
	protected final String TEXT_1348 = NL + "\t\t\t</ExternalConnection>";

	/**
	 * The table reference content goes between this fragment and TEXT_1350, followed by the
	 * connection index value.
	 */
	protected final String TEXT_1349 = NL + "\t\t\t<TableImportSettings>" + NL + "\t\t\t\t<TableReference>";
	protected final String TEXT_1350 = NL + "\t\t\t\t</TableReference>" + NL + "\t\t\t\t<ConnectionIndex>";
	protected final String TEXT_1351 = "</ConnectionIndex>" + NL + "\t\t\t\t<ExternalTableName>";
	protected final String TEXT_1352 = "</ExternalTableName>" + NL + "\t\t\t\t<AutoImport>";
	protected final String TEXT_1353 = "</AutoImport>" + NL + "\t\t\t</TableImportSettings>";
	protected final String TEXT_1354 = NL + "\t\t</ImportSettings>" + NL + "\t\t<ExportSettings>";
	protected final String TEXT_1355 = NL + "\t\t\t<ExportExcelResourceReference>";
	protected final String TEXT_1356 = NL + "\t\t\t</ExportExcelResourceReference>";
	protected final String TEXT_1357 = NL + "\t\t\t<TableReference>";
	protected final String TEXT_1358 = NL + "\t\t\t</TableReference>";
	protected final String TEXT_1359 = NL + "\t\t</ExportSettings>" + NL + "\t</Database>" + NL + "\t";

	/**
	 * The tag is left open so the optional ActiveObjectClassId attribute can follow. Without it,
	 * TEXT_1363 closes the tag directly.
	 */
	protected final String TEXT_1360 = NL + "\t<RunConfiguration";
	/**
	 * The id is written inside double quotes, so it must not contain an unescaped double quote.
	 */
	protected final String TEXT_1361 = " ActiveObjectClassId=\"";
	protected final String TEXT_1362 = "\"";
	protected final String TEXT_1363 = ">";
	protected final String TEXT_1364 = NL + "\t\t<MaximumMemory>";
	protected final String TEXT_1365 = "</MaximumMemory>";
	protected final String TEXT_1366 = NL + "\t\t<ModelTimeProperties>" + NL + "\t\t\t<StopOption>";
	protected final String TEXT_1367 = "</StopOption>" + NL + "\t\t\t<InitialDate>";
	/**
	 * The tabs after these closing tags end up at the ends of lines in the output.
	 */
	protected final String TEXT_1368 = "</InitialDate>\t" + NL + "\t\t\t<InitialTime>";
	protected final String TEXT_1369 = "</InitialTime>\t" + NL + "\t\t\t<FinalDate>";
	protected final String TEXT_1370 = "</FinalDate>\t" + NL + "\t\t\t<FinalTime>";
	protected final String TEXT_1371 = "</FinalTime>\t" + NL + "\t\t</ModelTimeProperties>";
	protected final String TEXT_1372 = NL + "\t\t<AnimationProperties>" + NL + "\t\t\t<StopNever>";
	protected final String TEXT_1373 = "</StopNever>" + NL + "\t\t\t<ExecutionMode>";
	protected final String TEXT_1374 = "</ExecutionMode>" + NL + "\t\t\t<RealTimeScale>";
	protected final String TEXT_1375 = "</RealTimeScale>" + NL + "\t\t\t<EnableZoomAndPanning>";
	protected final String TEXT_1376 = "</EnableZoomAndPanning>" + NL + "\t\t\t<EnableDeveloperPanel>";
	protected final String TEXT_1377 = "</EnableDeveloperPanel>" + NL + "\t\t\t<ShowDeveloperPanelOnStart>";
	protected final String TEXT_1378 = "</ShowDeveloperPanelOnStart>" + NL + "\t\t</AnimationProperties>" + NL + "\t\t<Inputs>";
	/**
	 * The indentation here is four spaces plus two tabs, unlike the tab-only indentation
	 * elsewhere.
	 */
	protected final String TEXT_1379 = NL + "    \t\t<RunConfigurationInput>";
	protected final String TEXT_1380 = NL + "\t\t\t\t<InputReference>";
	protected final String TEXT_1381 = NL + "\t\t\t\t</InputReference>" + NL + "    \t\t</RunConfigurationInput>";
	/**
	 * The leading tabs come before the line break, so they end the previous line rather than
	 * indenting the next one.
	 */
	protected final String TEXT_1382 = "\t\t" + NL + "\t\t</Inputs>" + NL + "\t\t<Outputs>";
	protected final String TEXT_1383 = NL + "    \t\t<RunConfigurationOutput>";
	protected final String TEXT_1384 = NL + "\t\t\t\t<OutputReference>";
	protected final String TEXT_1385 = NL + "\t\t\t\t</OutputReference>" + NL + "    \t\t</RunConfigurationOutput>";
	protected final String TEXT_1386 = NL + "\t\t</Outputs>" + NL + "\t</RunConfiguration>";

	protected final String TEXT_1387 = NL + "\t<Experiments>";
	protected final String TEXT_1388 = "\t";

	/**
	 * Writes an XML comment as a visual separator before each simulation experiment.
	 */
	protected final String TEXT_1389 = NL + "\t\t<!--   =========   Simulation Experiment   ========  -->" + NL + "\t\t<SimulationExperiment";
	/**
	 * The attribute is optional in the same way as TEXT_1361, and the same quoting rule applies.
	 */
	protected final String TEXT_1390 = " ActiveObjectClassId=\"";
	protected final String TEXT_1391 = "\"";
	protected final String TEXT_1392 = ">";
	protected final String TEXT_1393 = NL + "\t\t\t<Import>";
	protected final String TEXT_1394 = "</Import>";
	protected final String TEXT_1395 = NL + "\t\t\t<CommandLineArguments>";
	protected final String TEXT_1396 = "</CommandLineArguments>";
	protected final String TEXT_1397 = NL + "\t\t\t<InitialSetupCode>";
	protected final String TEXT_1398 = "</InitialSetupCode>";
	protected final String TEXT_1399 = NL + "\t\t\t<MaximumMemory>";
	protected final String TEXT_1400 = "</MaximumMemory>" + NL + "\t\t\t<RandomNumberGenerationType>";
	protected final String TEXT_1401 = "</RandomNumberGenerationType>" + NL + "\t\t\t<CustomGeneratorCode>";
	protected final String TEXT_1402 = "</CustomGeneratorCode>";
	protected final String TEXT_1403 = NL + "\t\t\t<BeforeEachExperimentRunCode>";
	protected final String TEXT_1404 = "</BeforeEachExperimentRunCode>";
	protected final String TEXT_1405 = NL + "\t\t\t<BeforeSimulationRunCode>";
	protected final String TEXT_1406 = "</BeforeSimulationRunCode>";
	protected final String TEXT_1407 = NL + "\t\t\t<AfterSimulationRunCode>";
	protected final String TEXT_1408 = "</AfterSimulationRunCode>";
	protected final String TEXT_1409 = NL + "\t\t\t<SeedValue>";
	protected final String TEXT_1410 = "</SeedValue>" + NL + "\t\t\t<SelectionModeForSimultaneousEvents>";
	protected final String TEXT_1411 = "</SelectionModeForSimultaneousEvents>";
	protected final String TEXT_1412 = NL + "\t\t\t<VmArgs>";
	protected final String TEXT_1413 = "</VmArgs>";
	protected final String TEXT_1414 = NL + "\t\t\t<LoadRootFromSnapshot>";
	protected final String TEXT_1415 = "</LoadRootFromSnapshot>";
	protected final String TEXT_1416 = NL + "\t\t\t<SnapshotFileReference>";
	protected final String TEXT_1417 = NL + "\t\t\t</SnapshotFileReference>";

	protected final String TEXT_1418 = NL + "\t\t\t<Variables>";
	/**
	 * The class value goes inside the attribute quotes, and TEXT_1420 closes the Variable tag.
	 */
	protected final String TEXT_1419 = NL + "\t\t\t\t<Variable Class=\"";
	protected final String TEXT_1420 = "\">";
	/**
	 * The four attribute values must be written in this order: SaveInSnapshot, Constant,
	 * AccessType, StaticVariable. The last fragment closes the tag and opens Type.
	 */
	protected final String TEXT_1421 = NL + "\t\t\t\t\t<Properties SaveInSnapshot=\"";
	protected final String TEXT_1422 = "\" Constant=\"";
	protected final String TEXT_1423 = "\" AccessType=\"";
	protected final String TEXT_1424 = "\" StaticVariable=\"";
	protected final String TEXT_1425 = "\">" + NL + "\t\t\t\t\t\t<Type>";
	/**
	 * The trailing spaces after </Type> are part of the output.
	 */
	protected final String TEXT_1426 = "</Type>        ";
	protected final String TEXT_1427 = NL + "\t\t\t\t\t</Properties>";

	/**
	 * A second Properties layout with the attributes External, Constant, Array and Flow. Formula
	 * and Value follow as child elements.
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
	 * A third Properties layout, carrying only the Array attribute. EquationStyle and Width are
	 * written at the same indentation as Properties, not one level deeper.
	 */
	protected final String TEXT_1438 = NL + "\t\t\t\t\t<Properties Array=\"";
	protected final String TEXT_1439 = "\">" + NL + "\t\t\t\t\t<EquationStyle>";
	protected final String TEXT_1440 = "</EquationStyle>" + NL + "\t\t\t\t\t<Width>";
}
