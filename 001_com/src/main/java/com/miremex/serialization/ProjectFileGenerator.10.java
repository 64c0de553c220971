package com.miremex.serialization;

/**
 * XML text fragments used when writing schedules, connectivity, analysis data, parameters,
 * experiment settings and model time properties.
 */
public class ProjectFileGenerator extends AbstractGenerator
{
  /**
   * This must stay the first field. Instance fields are initialized in textual order, so any TEXT_
   * field declared above it would read NL as null and emit the word "null". When nl is null, NL
   * falls back to the JVM line.separator, which is "\r\n" on Windows and "\n" elsewhere. NL is
   * read once per instance, so a later change to nl does not affect generators that already exist.
   */
  public final String NL = ProjectFileGenerator.nl == null ? System.getProperties().getProperty("line.separator") : ProjectFileGenerator.nl;
  /**
   * This only closes the element; the line break before the next tag comes from the following
   * fragment.
   */
  protected final String TEXT_1969 = "</Action>";
  /**
   * Tab count equals nesting depth. Intervals sits at 5 tabs, Interval at 6, and Start, End and
   * Value at 7.
   */
  protected final String TEXT_1970 = NL + "\t\t\t\t\t<Intervals>";
  protected final String TEXT_1971 = NL + "\t\t\t\t\t\t<Interval>" + NL + "\t\t\t\t\t\t\t<Start>";
  protected final String TEXT_1972 = "</Start>" + NL + "\t\t\t\t\t\t\t<End>";
  protected final String TEXT_1973 = "</End>" + NL + "\t\t\t\t\t\t\t<Value>";
  protected final String TEXT_1974 = "</Value>" + NL + "\t\t\t\t\t\t</Interval>";
  /**
   * Exceptions follows Intervals inside the same Schedule. Both lists close at depth 5 before
   * Schedule closes at depth 4.
   */
  protected final String TEXT_1975 = NL + "\t\t\t\t\t</Intervals>" + NL + "\t\t\t\t\t<Exceptions>";
  /**
   * Annually is written before Start, so an exception's fields come out in the order Annually,
   * Start, End, Value.
   */
  protected final String TEXT_1976 = NL + "\t\t\t\t\t\t<Exception>" + NL + "\t\t\t\t\t\t\t<Annually>";
  protected final String TEXT_1977 = "</Annually>" + NL + "\t\t\t\t\t\t\t<Start>";
  protected final String TEXT_1978 = "</Start>" + NL + "\t\t\t\t\t\t\t<End>";
  protected final String TEXT_1979 = "</End>" + NL + "\t\t\t\t\t\t\t<Value>";
  protected final String TEXT_1980 = "</Value>" + NL + "\t\t\t\t\t\t</Exception>";
  /**
   * This closes both the exception list and the enclosing Schedule, so the two tags are always
   * emitted together.
   */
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
  /**
   * The tabs before the line break come right after the inserted reference and appear as trailing
   * whitespace in the output.
   */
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
  /**
   * The trailing tabs after each closing tag in this group are emitted literally at the end of the
   * line.
   */
  protected final String TEXT_2004 = "</KeyColumnType>\t\t\t\t\t" + NL + "\t\t\t\t\t<KeyColumnName>";
  protected final String TEXT_2005 = "</KeyColumnName>\t\t\t\t\t" + NL + "\t\t\t\t\t<ValueColumnType>";
  protected final String TEXT_2006 = "</ValueColumnType>\t\t\t\t\t" + NL + "\t\t\t\t\t<ValueColumnName>";
  protected final String TEXT_2007 = "</ValueColumnName>\t\t\t\t\t" + NL + "\t\t\t\t</KeyValueTable>";
  protected final String TEXT_2008 = NL + "\t\t\t\t<Insert>";
  /**
   * This text is identical to TEXT_1996 but is a separate constant.
   */
  protected final String TEXT_2009 = NL + "\t\t\t\t\t<MapPair>" + NL + "\t\t\t\t\t\t<First>";
  protected final String TEXT_2010 = "</First>" + NL + "\t\t\t\t\t\t<Second>";
  protected final String TEXT_2011 = "</Second>" + NL + "\t\t\t\t\t</MapPair>";
  protected final String TEXT_2012 = NL + "\t\t\t\t</Insert>";
  protected final String TEXT_2013 = NL + "\t\t\t\t<Update>";
  protected final String TEXT_2014 = NL + "\t\t\t\t\t<KeyColumnName>";
  protected final String TEXT_2015 = "</KeyColumnName>";
  protected final String TEXT_2016 = NL + "\t\t\t\t\t<MappingTable>" + NL + "\t\t\t\t\t\t<KeyValue>";
  protected final String TEXT_2017 = "</KeyValue>";
  /**
   * MapPair here nests one level deeper than in Insert. It sits inside MappingTable, so it is
   * indented 6 tabs and its children 7.
   */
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
  /**
   * The indent is four spaces followed by three tabs, not four tabs. The same prefix is used for
   * Statistics, HistogramData and Histogram2DData, and changing it changes the generated bytes.
   */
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
  /**
   * The histogram fields are written in a fixed sequence: Value, NumberOfIntervals,
   * MinMaxAutodetect, then the optional range and interval-size elements.
   */
  protected final String TEXT_2053 = "</Value>" + NL + "\t\t\t\t\t<NumberOfIntervals>";
  protected final String TEXT_2054 = "</NumberOfIntervals>" + NL + "\t\t\t\t\t<MinMaxAutodetect>";
  protected final String TEXT_2055 = "</MinMaxAutodetect>";
  protected final String TEXT_2056 = NL + "\t\t\t\t\t<RangeMinExpression>";
  protected final String TEXT_2057 = "</RangeMinExpression>";
  protected final String TEXT_2058 = NL + "\t\t\t\t\t<RangeMaxExpression>";
  protected final String TEXT_2059 = "</RangeMaxExpression>";
  protected final String TEXT_2060 = NL + "\t\t\t\t\t<InitialIntervalSize>";
  protected final String TEXT_2061 = "</InitialIntervalSize>";
  /**
   * CalculateCDF opens a chain that runs through Title. These closing tags cannot be reordered
   * without also changing the order in which the values are inserted.
   */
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
  /**
   * This is a bare line break with no tag.
   */
  protected final String TEXT_2084 = NL;
  /**
   * A tab follows the opening Parameter tag and is emitted before the line break.
   */
  protected final String TEXT_2085 = NL + "\t\t\t<Parameter>\t" + NL + "\t\t\t\t<Id>";
  protected final String TEXT_2086 = "</Id>" + NL + "\t\t\t\t<Type>";
  protected final String TEXT_2087 = "</Type>";
  protected final String TEXT_2088 = NL + "\t\t\t</Parameter>";
  protected final String TEXT_2089 = NL + "\t\t\t<ObjectiveFunctionCode>";
  protected final String TEXT_2090 = "</ObjectiveFunctionCode>";
  protected final String TEXT_2091 = NL + "\t\t\t<Objective>";
  protected final String TEXT_2092 = "</Objective>";
  protected final String TEXT_2093 = NL + "\t\t\t<AfterIterationCode>";
  protected final String TEXT_2094 = "</AfterIterationCode>";
  protected final String TEXT_2095 = NL + "\t\t\t<AfterExperimentCode>";
  protected final String TEXT_2096 = "</AfterExperimentCode>";
  protected final String TEXT_2097 = NL + "\t\t\t<AllowParallelEvaluations>";
  protected final String TEXT_2098 = "</AllowParallelEvaluations>";
  /**
   * Constraint and Requirement have the same layout: Enabled, Expression, Type, Bound.
   */
  protected final String TEXT_2099 = NL + "\t\t\t<Constraint>" + NL + "\t\t\t\t<Enabled>";
  protected final String TEXT_2100 = "</Enabled>" + NL + "\t\t\t\t<Expression>";
  protected final String TEXT_2101 = "</Expression>" + NL + "\t\t\t\t<Type>";
  protected final String TEXT_2102 = "</Type>" + NL + "\t\t\t\t<Bound>";
  protected final String TEXT_2103 = "</Bound>" + NL + "\t\t\t</Constraint>";
  protected final String TEXT_2104 = NL + "\t\t\t<Requirement>" + NL + "\t\t\t\t<Enabled>";
  protected final String TEXT_2105 = "</Enabled>" + NL + "\t\t\t\t<Expression>";
  protected final String TEXT_2106 = "</Expression>" + NL + "\t\t\t\t<Type>";
  protected final String TEXT_2107 = "</Type>" + NL + "\t\t\t\t<Bound>";
  protected final String TEXT_2108 = "</Bound>" + NL + "\t\t\t</Requirement>";
  /**
   * The replication settings are emitted as one run of paired close/open tags, so each value lands
   * between consecutive fragments in the order shown.
   */
  protected final String TEXT_2109 = NL + "\t\t\t<ReplicationsProperties>" + NL + "\t\t\t\t<UseReplication>";
  protected final String TEXT_2110 = "</UseReplication>" + NL + "\t\t\t\t<FixedReplicationsNumber>";
  protected final String TEXT_2111 = "</FixedReplicationsNumber>" + NL + "\t\t\t\t<ReplicationPerIteration>";
  protected final String TEXT_2112 = "</ReplicationPerIteration>" + NL + "\t\t\t\t<MinimumReplication>";
  protected final String TEXT_2113 = "</MinimumReplication>" + NL + "\t\t\t\t<MaximumReplication>";
  protected final String TEXT_2114 = "</MaximumReplication>" + NL + "\t\t\t\t<ConfidenceLevel>";
  protected final String TEXT_2115 = "</ConfidenceLevel>" + NL + "\t\t\t\t<ErrorPercent>";
  protected final String TEXT_2116 = "</ErrorPercent>" + NL + "\t\t\t</ReplicationsProperties>";
  protected final String TEXT_2117 = NL + "\t\t\t<PresentationProperties>" + NL + "\t\t\t\t<EnableZoomAndPanning>";
  protected final String TEXT_2118 = "</EnableZoomAndPanning>" + NL + "\t\t\t\t<Title>";
  /**
   * The tab after the closing Title tag is part of the output.
   */
  protected final String TEXT_2119 = "</Title>\t" + NL + "\t\t\t\t<EnableDeveloperPanel>";
  protected final String TEXT_2120 = "</EnableDeveloperPanel>" + NL + "\t\t\t\t<ShowDeveloperPanelOnStart>";
  protected final String TEXT_2121 = "</ShowDeveloperPanelOnStart>" + NL + "\t\t\t</PresentationProperties>";
  /**
   * The date and time fragments each carry a tab after their closing tag, before the line break.
   */
  protected final String TEXT_2122 = NL + "\t\t\t<ModelTimeProperties>" + NL + "\t\t\t\t<StopOption>";
  protected final String TEXT_2123 = "</StopOption>" + NL + "\t\t\t\t<InitialDate>";
  protected final String TEXT_2124 = "</InitialDate>\t" + NL + "\t\t\t\t<InitialTime>";
  protected final String TEXT_2125 = "</InitialTime>\t" + NL + "\t\t\t\t<FinalDate>";
  protected final String TEXT_2126 = "</FinalDate>\t" + NL + "\t\t\t\t<FinalTime>";
  protected final String TEXT_2127 = "</FinalTime>\t" + NL + "\t\t\t\t<StopAfterIterationCount>";
}
