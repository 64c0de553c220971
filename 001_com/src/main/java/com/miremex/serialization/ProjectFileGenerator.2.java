package com.miremex.serialization;

/**
 * Holds the fixed text pieces of an MireMex project XML file. The pieces are meant to be written
 * in sequence, with model values placed between an opening piece and its closing piece. The output
 * only nests correctly if that order is kept.
 */
public class ProjectFileGenerator   extends com.miremex.serialization.GeneratorBase{
  
  // Line separator: the configured one, or the system's when none is set
  public final java.lang.String NL = ProjectFileGenerator.nl == null ? System.getProperties().getProperty("line.separator")
		: ProjectFileGenerator.nl;
  /**
   * Every field built from NL is declared after it. Instance initializers run top to bottom, so NL
   * is already set when these fields are built. NL is read once per instance, so changing the
   * configured separator later has no effect on an existing generator.
   */
  protected final java.lang.String TEXT_428 = "</EnvironmentCode>";
  protected final java.lang.String TEXT_429 = NL;
  protected final java.lang.String TEXT_430 = "<CollectionType>";
  protected final java.lang.String TEXT_431 = "</CollectionType>";
  protected final java.lang.String TEXT_432 = NL;
  /**
   * InEnvironment always carries the literal value true. No value is placed inside it.
   */
  protected final java.lang.String TEXT_433 = "<InEnvironment>true</InEnvironment>\t";
  protected final java.lang.String TEXT_434 = NL;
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
  protected final java.lang.String TEXT_447 = "<InitializationType>";
  protected final java.lang.String TEXT_448 = "</InitializationType>";
  protected final java.lang.String TEXT_449 = NL;
  /**
   * The query is followed by a line break of its own, so the closing tag starts on a new line.
   * This way a multi-line query does not end on the same line as the tag.
   */
  protected final java.lang.String TEXT_450 = "<InitializationDatabaseTableQuery>";
  protected final java.lang.String TEXT_451 = NL;
  protected final java.lang.String TEXT_452 = "</InitializationDatabaseTableQuery>";
  protected final java.lang.String TEXT_453 = NL;
  protected final java.lang.String TEXT_454 = "<InitializationDatabaseType>";
  protected final java.lang.String TEXT_455 = "</InitializationDatabaseType>";
  protected final java.lang.String TEXT_456 = NL;
  /**
   * QuantityColumn is laid out the same way as the query above: the value, a line break, then the
   * closing tag.
   */
  protected final java.lang.String TEXT_457 = "<QuantityColumn>";
  protected final java.lang.String TEXT_458 = NL;
  protected final java.lang.String TEXT_459 = "</QuantityColumn>";
  protected final java.lang.String TEXT_460 = NL;
  protected final java.lang.String TEXT_461 = "<ParameterToDatabaseColumnMapping>";
  /**
   * A single tab follows the mapping start tag, before the line break.
   */
  protected final java.lang.String TEXT_462 = "\t";
  protected final java.lang.String TEXT_463 = NL;
  protected final java.lang.String TEXT_464 = "</ParameterToDatabaseColumnMapping>";
  protected final java.lang.String TEXT_465 = NL;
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
  protected final java.lang.String TEXT_481 = "<ResourceReference>";
  protected final java.lang.String TEXT_482 = NL;
  protected final java.lang.String TEXT_483 = "</ResourceReference>";
  protected final java.lang.String TEXT_484 = NL;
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
  /**
   * After the Password closing tag come five tabs of indentation for the element that follows.
   */
  protected final java.lang.String TEXT_496 = "\t\t\t\t\t";
  protected final java.lang.String TEXT_497 = NL;
  protected final java.lang.String TEXT_498 = "<TestDate>";
  protected final java.lang.String TEXT_499 = "</TestDate>";
  protected final java.lang.String TEXT_500 = NL;
  protected final java.lang.String TEXT_501 = "<TestStatus>";
  protected final java.lang.String TEXT_502 = "</TestStatus>";
  protected final java.lang.String TEXT_503 = NL;
  /**
   * The operator value goes inside the attribute quotes, and the next piece closes both the quote
   * and the start tag.
   */
  protected final java.lang.String TEXT_504 = "<HideConditions Operator=\"";
  protected final java.lang.String TEXT_505 = "\">";
  protected final java.lang.String TEXT_506 = NL;
  protected final java.lang.String TEXT_507 = "</HideConditions>";
  protected final java.lang.String TEXT_508 = NL;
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
   * From here on the indentation sits inside each piece, in front of the tag. Earlier pieces leave
   * line breaks to the separate NL fields.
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
  protected final java.lang.String TEXT_526 = "\">" + NL + "<Model>";
  protected final java.lang.String TEXT_527 = NL + "\t<EngineVersion>";
  protected final java.lang.String TEXT_528 = "</EngineVersion>" + NL + "\t<JavaPackageName>";
  protected final java.lang.String TEXT_529 = "</JavaPackageName>" + NL + "\t<ModelTimeUnit>";
  protected final java.lang.String TEXT_530 = "</ModelTimeUnit>";
  protected final java.lang.String TEXT_531 = NL + "\t<Dimensions>";
  /**
   * Each Dimension opens with a comment line so the dimensions can be told apart in the written
   * file. TEXT_552 does the same for active object classes.
   */
  protected final java.lang.String TEXT_532 = NL + "\t\t<!--   =========   Dimension   ========  -->" + NL + "\t\t<Dimension>";
  protected final java.lang.String TEXT_533 = NL + "\t\t\t<Type>";
  protected final java.lang.String TEXT_534 = "</Type>" + NL + "\t\t\t<Range>";
  protected final java.lang.String TEXT_535 = "</Range>";
  protected final java.lang.String TEXT_536 = NL + "\t\t\t<SuperDimension>";
  protected final java.lang.String TEXT_537 = NL + "\t\t\t</SuperDimension>";
  /**
   * This Element form closes on its own line after nested content. The form at TEXT_540 instead
   * wraps a single Value, and TEXT_542 closes both the Value and the Element.
   */
  protected final java.lang.String TEXT_538 = NL + "\t\t\t<Element>";
  protected final java.lang.String TEXT_539 = NL + "\t\t\t</Element>";
  protected final java.lang.String TEXT_540 = NL + "\t\t\t<Element>";
  protected final java.lang.String TEXT_541 = NL + "\t\t\t\t<Value>";
  protected final java.lang.String TEXT_542 = "</Value>" + NL + "\t\t\t</Element>";
  protected final java.lang.String TEXT_543 = NL + "\t\t</Dimension>";
  protected final java.lang.String TEXT_544 = NL + "\t</Dimensions>";
  protected final java.lang.String TEXT_545 = NL + "\t<OptionLists>";
  protected final java.lang.String TEXT_546 = NL + "\t\t<OptionList>";
  protected final java.lang.String TEXT_547 = NL + "\t\t\t<Option>";
  protected final java.lang.String TEXT_548 = NL + "\t\t\t</Option>";
  protected final java.lang.String TEXT_549 = NL + "\t\t</OptionList>";
  protected final java.lang.String TEXT_550 = NL + "\t</OptionLists>";
  protected final java.lang.String TEXT_551 = NL + "\t<ActiveObjectClasses>";
  protected final java.lang.String TEXT_552 = NL + "\t\t<!--   =========   Active Object Class   ========  -->";
  protected final java.lang.String TEXT_553 = NL + "\t\t<ActiveObjectClass>";
  protected final java.lang.String TEXT_554 = NL + "\t\t\t<ForceAnimationInSpace>";
  protected final java.lang.String TEXT_555 = "</ForceAnimationInSpace>";
  /**
   * Code and expression values are placed directly between tags. A value containing "<" or "&" has
   * to be XML-escaped first, or the file will not be well-formed.
   */
  protected final java.lang.String TEXT_556 = NL + "\t\t\t<Import>";
  protected final java.lang.String TEXT_557 = "</Import>";
  protected final java.lang.String TEXT_558 = NL + "\t\t\t<Extends>";
  protected final java.lang.String TEXT_559 = "</Extends>";
  protected final java.lang.String TEXT_560 = NL + "\t\t\t<ExtendsReference>";
  protected final java.lang.String TEXT_561 = NL + "\t\t\t</ExtendsReference>";
  protected final java.lang.String TEXT_562 = NL + "\t\t\t<Parameters>";
  /**
   * Parameter opens together with Name, so the name is always the first value of each parameter.
   */
  protected final java.lang.String TEXT_563 = NL + "\t\t\t\t<Parameter>" + NL + "\t\t\t\t\t<Name>";
  protected final java.lang.String TEXT_564 = "</Name>";
  protected final java.lang.String TEXT_565 = NL + "\t\t\t\t</Parameter>";
  protected final java.lang.String TEXT_566 = NL + "\t\t\t</Parameters>";
  protected final java.lang.String TEXT_567 = NL + "\t\t\t<Implements>";
  protected final java.lang.String TEXT_568 = "</Implements>";
  protected final java.lang.String TEXT_569 = NL + "\t\t\t<StartupCode>";
  protected final java.lang.String TEXT_570 = "</StartupCode>";
  protected final java.lang.String TEXT_571 = NL + "\t\t\t<DestroyCode>";
  protected final java.lang.String TEXT_572 = "</DestroyCode>";
  protected final java.lang.String TEXT_573 = NL + "\t\t\t<Generic>";
  protected final java.lang.String TEXT_574 = "</Generic>";
  protected final java.lang.String TEXT_575 = NL + "\t\t\t<GenericParameter>";
  protected final java.lang.String TEXT_576 = NL + "\t\t\t\t<GenericParameterLabel>";
  protected final java.lang.String TEXT_577 = "</GenericParameterLabel>";
  protected final java.lang.String TEXT_578 = NL + "\t\t\t\t<GenericParameterTypeIn>";
  /**
   * The tabs before the line break are added after the type text, so the closing tag gets its own
   * indented line.
   */
  protected final java.lang.String TEXT_579 = "\t\t\t\t" + NL + "\t\t\t\t</GenericParameterTypeIn>";
  protected final java.lang.String TEXT_580 = NL + "\t\t\t\t<GenericParameterTypeOut>";
  protected final java.lang.String TEXT_581 = "\t\t\t\t" + NL + "\t\t\t\t</GenericParameterTypeOut>";
  protected final java.lang.String TEXT_582 = NL + "\t\t\t</GenericParameter>";
  protected final java.lang.String TEXT_583 = NL + "\t\t\t<FlowchartBlock>";
  protected final java.lang.String TEXT_584 = "</FlowchartBlock>";
  protected final java.lang.String TEXT_585 = NL + "\t\t\t<Logging>";
  protected final java.lang.String TEXT_586 = "</Logging>";
  protected final java.lang.String TEXT_587 = NL + "\t\t\t<FlowChartsUsage>";
  /**
   * This piece and the next three close one element and open the following one. FlowChartsUsage,
   * SamplesToKeep, LimitNumberOfArrayElements, ElementsLimitValue and MakeDefaultViewArea are
   * therefore always written together, and their values have to come in this order.
   */
  protected final java.lang.String TEXT_588 = "</FlowChartsUsage>" + NL + "\t\t\t<SamplesToKeep>";
  protected final java.lang.String TEXT_589 = "</SamplesToKeep>" + NL + "\t\t\t<LimitNumberOfArrayElements>";
  protected final java.lang.String TEXT_590 = "</LimitNumberOfArrayElements>" + NL + "\t\t\t<ElementsLimitValue>";
  protected final java.lang.String TEXT_591 = "</ElementsLimitValue>" + NL + "\t\t\t<MakeDefaultViewArea>";
  protected final java.lang.String TEXT_592 = "</MakeDefaultViewArea>";
  protected final java.lang.String TEXT_593 = NL + "\t\t\t<SceneSkybox>";
  protected final java.lang.String TEXT_594 = "</SceneSkybox>";
  /**
   * AgentProperties opens together with SpaceType, so the space type is always the first value in
   * this block.
   */
  protected final java.lang.String TEXT_595 = NL + "\t\t\t<AgentProperties>" + NL + "\t \t\t\t<SpaceType>";
  protected final java.lang.String TEXT_596 = "</SpaceType>\t\t\t" + NL + "\t\t\t\t<EnvironmentDefinesInitialLocation>";
  protected final java.lang.String TEXT_597 = "</EnvironmentDefinesInitialLocation>" + NL + "\t\t\t\t<RotateAnimationTowardsMovement>";
  protected final java.lang.String TEXT_598 = "</RotateAnimationTowardsMovement>" + NL + "\t\t\t\t<RotateAnimationVertically>";
  protected final java.lang.String TEXT_599 = "</RotateAnimationVertically>";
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
  protected final java.lang.String TEXT_647 = NL + "\t\t\t\t\t<NeigborhoodType>";
  /**
   * The tag spelling is written into every file as is, so changing it changes the element name
   * that readers see.
   */
  protected final java.lang.String TEXT_648 = "</NeigborhoodType>" + NL + "\t\t\t\t\t<LayoutType>";
  protected final java.lang.String TEXT_649 = "</LayoutType>" + NL + "\t\t\t\t\t<LayoutTypeApplyOnStartup>";
  protected final java.lang.String TEXT_650 = "</LayoutTypeApplyOnStartup>" + NL + "\t\t\t\t\t<NetworkType>";
  protected final java.lang.String TEXT_651 = "</NetworkType>" + NL + "\t\t\t\t\t<NetworkTypeApplyOnStartup>";
  protected final java.lang.String TEXT_652 = "</NetworkTypeApplyOnStartup>";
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
   * Closing EnvironmentProperties also opens DatasetsCreationProperties and AutoCreate. Whenever
   * the environment block ends, the datasets block follows immediately.
   */
  protected final java.lang.String TEXT_663 = NL + "\t\t\t</EnvironmentProperties>" + NL + "\t\t\t<DatasetsCreationProperties>" + NL + "\t\t\t\t<AutoCreate>";
  protected final java.lang.String TEXT_664 = "</AutoCreate>";
}
