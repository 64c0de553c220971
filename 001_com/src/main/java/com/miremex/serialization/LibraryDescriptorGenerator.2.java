package com.miremex.serialization;

// Constant text fragments used when writing the XML library descriptor, such as the
// parameter, property, database and active object sections.
public class LibraryDescriptorGenerator extends GeneratorBase
{
	/**
	 * Every fragment that begins or ends a line reads NL by its simple name. Java rejects such
	 * forward references, so NL must stay declared above them. When the static nl is null, the
	 * host's line separator is used. nl is read once per instance, so setting it later does not
	 * change an instance that already exists.
	 */
	public final String NL = LibraryDescriptorGenerator.nl == null ? System.getProperties().getProperty("line.separator") : LibraryDescriptorGenerator.nl;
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
}
