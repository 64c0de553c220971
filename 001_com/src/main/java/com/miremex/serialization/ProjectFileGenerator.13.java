package com.miremex.serialization;

/**
 * Template text constants used to write the XML of experiments, model time, presentation,
 * replications, variables and functions.
 */
public class ProjectFileGenerator extends GeneratorBase
{

  /**
   * Must stay the first field. Every constant below reads NL in its initializer, and a forward
   * reference by simple name would not compile. When nl is null, the platform line separator is
   * used, so the line endings of the whole file follow this one value.
   */
  public final String NL = nl == null ? (System.getProperties().getProperty("line.separator"))
      : nl;
  /**
   * These constants are fragments, not whole elements. An opening tag is left open and the next
   * constant begins with its closing tag, so the caller writes the value between them. Emit them
   * strictly in order. No escaping happens here, so any value written between fragments goes into
   * the XML as it stands.
   */
  protected final String TEXT_2480 = NL + "\t\t\t</FreeformParamValue>";
  /**
   * The tab after the opening tag, and the spaces or tabs after several closing tags below, are
   * written into the output as they stand.
   */
  protected final String TEXT_2481 = NL + "\t\t\t<RangeVariationParamValue>\t"
      + NL + "\t\t\t\t<Id>";
  /**
   * Closes Id and opens Type in one piece, so the type value follows directly.
   */
  protected final String TEXT_2482 = "</Id>"
      + NL + "\t\t\t\t<Type>";
  protected final String TEXT_2483 = "</Type>";
  protected final String TEXT_2484 = NL + "\t\t\t</RangeVariationParamValue>";
  /**
   * StopOption through FinalTime are always opened and closed as one fixed sequence, with a value
   * between each pair.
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
  protected final String TEXT_2490 = "</FinalTime>\t";
  /**
   * The stop condition block is a separate fragment and can be left out without touching the
   * surrounding time properties.
   */
  protected final String TEXT_2491 = NL + "\t\t\t\t<AdditionalStopCondition>"
      + NL + "\t\t\t\t\t<Enabled>";
  protected final String TEXT_2492 = "</Enabled>"
      + NL + "\t\t\t\t\t<Expression>";
  protected final String TEXT_2493 = "</Expression>"
      + NL + "\t\t\t\t</AdditionalStopCondition>";
  protected final String TEXT_2494 = NL + "\t\t\t</ModelTimeProperties>";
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
  protected final String TEXT_2507 = "</ErrorPercent>";
  protected final String TEXT_2508 = NL + "\t\t\t\t<ExpressionForConfidenceComputation>";
  protected final String TEXT_2509 = "</ExpressionForConfidenceComputation>";
  /**
   * Closes both ReplicationsProperties and the enclosing ParamVariationExperiment, so it must be
   * the last fragment of that experiment.
   */
  protected final String TEXT_2510 = NL + "\t\t\t</ReplicationsProperties>"
      + NL + "\t\t</ParamVariationExperiment>";
  protected final String TEXT_2511 = "\t";
  /**
   * The start tag is left without its closing bracket so the optional attribute below can be
   * appended. For example, TEXT_2512 + TEXT_2513 + "X" + TEXT_2514 + TEXT_2515 yields
   * <CompareRunsExperiment ActiveObjectClassId="X">.
   */
  protected final String TEXT_2512 = NL + "\t\t<!--   =========   Compare Runs Experiment   ========  -->"
      + NL + "\t\t<CompareRunsExperiment";
  protected final String TEXT_2513 = " ActiveObjectClassId=\"";
  protected final String TEXT_2514 = "\"";
  /**
   * Ends the start tag, and must follow whether or not the attribute was written.
   */
  protected final String TEXT_2515 = ">";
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
  /**
   * The opening and closing tags both start on new lines, so whatever is written between them sits
   * on lines of its own.
   */
  protected final String TEXT_2539 = NL + "\t\t\t<SnapshotFileReference>";
  protected final String TEXT_2540 = NL + "\t\t\t</SnapshotFileReference>";
  protected final String TEXT_2541 = NL + "\t\t\t<Variables>";
  protected final String TEXT_2542 = NL + "\t\t\t\t<Variable Class=\"";
  protected final String TEXT_2543 = "\">";
  /**
   * Each Properties variant below has its own attribute set and its own closing constant. Pair
   * each opening with the closing from the same group, or the nesting breaks.
   */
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
  /**
   * Ends with an extra line break, unlike the other Properties closings, so the next fragment
   * starts one line lower.
   */
  protected final String TEXT_2580 = NL + "\t\t\t\t\t</Properties>"
      + NL;
  /**
   * The attribute list is built piece by piece so that SourceId and TargetId can each be left out.
   * With both present it reads <Properties SourceId="a" TargetId="b" External="...
   */
  protected final String TEXT_2581 = NL + "\t\t\t\t\t<Properties ";
  protected final String TEXT_2582 = "SourceId=\"";
  /**
   * Closes the attribute value and supplies the separating space before the next attribute name.
   */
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
  /**
   * Closes ValveIndex and opens Points. The Point fragment that follows is repeated once per
   * point, and a point list of zero length still yields an empty Points element.
   */
  protected final String TEXT_2595 = "</ValveIndex>"
      + NL + "\t\t\t\t\t\t<Points>";
  protected final String TEXT_2596 = NL + "\t\t\t\t\t\t\t<Point><X>";
  protected final String TEXT_2597 = "</X><Y>";
  protected final String TEXT_2598 = "</Y></Point>";
  /**
   * Closes Points and Properties together, so it must come after the last point.
   */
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
  /**
   * Repeated once per argument. Each copy is a full element holding its name and type.
   */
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
  /**
   * Closes ParameterEditor and Properties together. The trailing spaces are written into the
   * output.
   */
  protected final String TEXT_2643 = NL + "\t\t\t\t\t\t</ParameterEditor>"
      + NL + "\t\t\t\t\t</Properties>                 ";
  protected final String TEXT_2644 = NL + "\t\t\t\t</Variable>";
  protected final String TEXT_2645 = NL + "\t\t\t</Variables>";
  protected final String TEXT_2646 = NL + "\t\t\t<Functions>";
  protected final String TEXT_2647 = NL + "\t\t\t\t<Function AccessType=\"";
  protected final String TEXT_2648 = "\" StaticFunction=\"";
  /**
   * The attributes end here and ReturnModificator is opened right away, so the modifier value is
   * written next even when it is empty.
   */
  protected final String TEXT_2649 = "\">"
      + NL + "\t\t\t\t\t<ReturnModificator>";
  protected final String TEXT_2650 = "</ReturnModificator>"
      + NL + "\t\t\t\t\t<ReturnType>";
  protected final String TEXT_2651 = "</ReturnType>";
  /**
   * Repeated once per function parameter.
   */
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
  /**
   * Closes InterpolationMethod and opens OutOfRangeBehaviour in one piece, so these two values are
   * always written back to back.
   */
  protected final String TEXT_2664 = "</InterpolationMethod>"
      + NL + "\t\t\t\t\t<OutOfRangeBehaviour>";
  protected final String TEXT_2665 = "</OutOfRangeBehaviour>";
  protected final String TEXT_2666 = NL + "\t\t\t\t\t<OutOfRangeCustomValue>";
  protected final String TEXT_2667 = "</OutOfRangeCustomValue>";
  /**
   * Opens ApproximationOrder. The matching closing tag is not among these fragments.
   */
  protected final String TEXT_2668 = NL + "\t\t\t\t\t<ApproximationOrder>";

}
