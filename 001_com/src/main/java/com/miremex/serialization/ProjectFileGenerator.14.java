package com.miremex.serialization;

// Constant string fields that hold XML text fragments for the project file.
public class ProjectFileGenerator extends GeneratorBase
{
  /**
   * Uses the static nl when it is set and otherwise the platform line separator, so line endings
   * follow the host unless nl is set. It must stay above every fragment that uses it, because
   * instance field initializers run in declaration order.
   */
  public final String NL = ProjectFileGenerator.nl == null ? System.getProperties().getProperty("line.separator") : ProjectFileGenerator.nl;
  /**
   * Each fragment closes one element and opens the next. The value for each element goes between
   * consecutive fragments, so they must be emitted in declaration order. Five tabs nest these
   * under the four-tab TableFunction closed in TEXT_2676.
   */
  protected final String TEXT_2669 = "</ApproximationOrder>" + NL + "\t\t\t\t\t<LoadFromDatabase>";
  protected final String TEXT_2670 = "</LoadFromDatabase>" + NL + "\t\t\t\t\t<ValuesQuery>";
  /**
   * The "// arguments and values" text is part of the string literal, so it is written into the
   * output. It is not a Java comment.
   */
  protected final String TEXT_2671 = NL + "\t\t\t\t\t</ValuesQuery>" + NL + "// arguments and values";
  protected final String TEXT_2672 = NL + "\t\t\t\t\t<Argument>";
  protected final String TEXT_2673 = "</Argument>";
  protected final String TEXT_2674 = NL + "\t\t\t\t\t<Value>";
  protected final String TEXT_2675 = "</Value>";
  protected final String TEXT_2676 = NL + "\t\t\t\t</TableFunction>";
  protected final String TEXT_2677 = NL + "\t\t\t</TableFunctions>";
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
  /**
   * The trailing tabs here and the leading tabs in TEXT_2694 only add whitespace between elements.
   * They do not change the element structure.
   */
  protected final String TEXT_2689 = NL + "\t\t\t\t\t</OptionQuery>\t\t\t\t\t";
  /**
   * This is the same text as TEXT_2672 to TEXT_2675, repeated here for the argument/value pairs
   * inside a CustomDistribution.
   */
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
  protected final String TEXT_2707 = NL + "\t\t\t<Schedules>";
  protected final String TEXT_2708 = NL + "\t\t\t\t<Schedule>";
  protected final String TEXT_2709 = NL + "\t\t\t\t\t<ValueType>";
  protected final String TEXT_2710 = "</ValueType>";
  protected final String TEXT_2711 = NL + "\t\t\t\t\t<UnitType>";
  protected final String TEXT_2712 = "</UnitType>";
  /**
   * This fragment stops inside an open attribute quote, and TEXT_2714 closes the quote and the
   * tag. Text written between the two must not hold a raw double quote, '<' or '&', or the
   * attribute ends early or the XML breaks.
   */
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
  /**
   * Together with TEXT_2734 to TEXT_2736, this forms one Interval. The group is written once per
   * interval, with start, end and value in that order.
   */
  protected final String TEXT_2733 = NL + "\t\t\t\t\t\t<Interval>" + NL + "\t\t\t\t\t\t\t<Start>";
  protected final String TEXT_2734 = "</Start>" + NL + "\t\t\t\t\t\t\t<End>";
  protected final String TEXT_2735 = "</End>" + NL + "\t\t\t\t\t\t\t<Value>";
  protected final String TEXT_2736 = "</Value>" + NL + "\t\t\t\t\t\t</Interval>";
  /**
   * Closing Intervals also opens Exceptions. Whenever this fragment is used, an Exceptions element
   * follows, even when no exception entries are written.
   */
  protected final String TEXT_2737 = NL + "\t\t\t\t\t</Intervals>" + NL + "\t\t\t\t\t<Exceptions>";
  /**
   * Like an interval, one Exception is written by this fragment through TEXT_2742. It adds a
   * leading Annually value before start, end and value.
   */
  protected final String TEXT_2738 = NL + "\t\t\t\t\t\t<Exception>" + NL + "\t\t\t\t\t\t\t<Annually>";
  protected final String TEXT_2739 = "</Annually>" + NL + "\t\t\t\t\t\t\t<Start>";
  protected final String TEXT_2740 = "</Start>" + NL + "\t\t\t\t\t\t\t<End>";
  protected final String TEXT_2741 = "</End>" + NL + "\t\t\t\t\t\t\t<Value>";
  protected final String TEXT_2742 = "</Value>" + NL + "\t\t\t\t\t\t</Exception>";
  /**
   * Closing Exceptions and Schedule together means a Schedule closed this way always ends right
   * after its Exceptions.
   */
  protected final String TEXT_2743 = NL + "\t\t\t\t\t</Exceptions>" + NL + "\t\t\t\t</Schedule>";
  protected final String TEXT_2744 = NL + "\t\t\t</Schedules>";
  protected final String TEXT_2745 = NL + "\t\t\t<Connectivity>";
  protected final String TEXT_2746 = NL + "\t\t\t\t<Database>";
  protected final String TEXT_2747 = NL + "\t\t\t\t</Database>";
  protected final String TEXT_2748 = NL + "\t\t\t\t<Query>";
  protected final String TEXT_2749 = NL + "\t\t\t\t\t<QueryType>";
  protected final String TEXT_2750 = "</QueryType>" + NL + "\t\t\t\t\t<SqlStatement>";
  /**
   * Statement text placed between this fragment and TEXT_2751 lands in element content. Any '<' or
   * '&' in it must be escaped for the file to stay well-formed XML.
   */
  protected final String TEXT_2751 = "</SqlStatement>" + NL + "\t\t\t\t\t<IsMapping>";
  protected final String TEXT_2752 = "</IsMapping>" + NL + "\t\t\t\t\t<MappingType>";
  protected final String TEXT_2753 = "</MappingType>";
  protected final String TEXT_2754 = NL + "\t\t\t\t\t<EmbeddedObjectReference>";
  protected final String TEXT_2755 = "\t\t\t\t\t" + NL + "\t\t\t\t\t</EmbeddedObjectReference>";
  protected final String TEXT_2756 = NL + "\t\t\t\t\t<CollectionReference>";
  protected final String TEXT_2757 = "\t\t\t\t\t" + NL + "\t\t\t\t\t</CollectionReference>";
  /**
   * The First and Second children of one MapPair are written in this order for each pair.
   */
  protected final String TEXT_2758 = NL + "\t\t\t\t\t<MapPair>" + NL + "\t\t\t\t\t\t<First>";
  protected final String TEXT_2759 = "</First>" + NL + "\t\t\t\t\t\t<Second>";
  protected final String TEXT_2760 = "</Second>" + NL + "\t\t\t\t\t</MapPair>";
  protected final String TEXT_2761 = NL + "\t\t\t\t\t<ExecuteOnStartup>";
  protected final String TEXT_2762 = "</ExecuteOnStartup>";
  protected final String TEXT_2763 = NL + "\t\t\t\t</Query>";
  protected final String TEXT_2764 = NL + "\t\t\t\t<KeyValueTable>";
  protected final String TEXT_2765 = NL + "\t\t\t\t\t<KeyColumnType>";
  /**
   * The tabs before each line break leave trailing whitespace on these lines. Only the element
   * order matters to the structure.
   */
  protected final String TEXT_2766 = "</KeyColumnType>\t\t\t\t\t" + NL + "\t\t\t\t\t<KeyColumnName>";
  protected final String TEXT_2767 = "</KeyColumnName>\t\t\t\t\t" + NL + "\t\t\t\t\t<ValueColumnType>";
  protected final String TEXT_2768 = "</ValueColumnType>\t\t\t\t\t" + NL + "\t\t\t\t\t<ValueColumnName>";
  protected final String TEXT_2769 = "</ValueColumnName>\t\t\t\t\t" + NL + "\t\t\t\t</KeyValueTable>";
  protected final String TEXT_2770 = NL + "\t\t\t\t<Insert>";
  /**
   * This is the same MapPair text as TEXT_2758 to TEXT_2760, used here under Insert rather than
   * Query.
   */
  protected final String TEXT_2771 = NL + "\t\t\t\t\t<MapPair>" + NL + "\t\t\t\t\t\t<First>";
  protected final String TEXT_2772 = "</First>" + NL + "\t\t\t\t\t\t<Second>";
  protected final String TEXT_2773 = "</Second>" + NL + "\t\t\t\t\t</MapPair>";
  protected final String TEXT_2774 = NL + "\t\t\t\t</Insert>";
  protected final String TEXT_2775 = NL + "\t\t\t\t<Update>";
  protected final String TEXT_2776 = NL + "\t\t\t\t\t<KeyColumnName>";
  protected final String TEXT_2777 = "</KeyColumnName>";
  protected final String TEXT_2778 = NL + "\t\t\t\t\t<MappingTable>" + NL + "\t\t\t\t\t\t<KeyValue>";
  protected final String TEXT_2779 = "</KeyValue>";
  /**
   * These MapPair entries sit one level deeper than the Query and Insert ones, because here they
   * are children of MappingTable.
   */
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
  protected final String TEXT_2803 = NL + "\t\t\t<AnalysisData>";
  /**
   * These lines start with four spaces before the tabs, unlike their siblings. This changes only
   * the indentation, not the nesting.
   */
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

}
