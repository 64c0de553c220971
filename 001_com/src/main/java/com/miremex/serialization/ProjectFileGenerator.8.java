package com.miremex.serialization;

// Text constants that make up the generated project XML for schedules, connectivity, analysis data,
// parameters, presentation, model time and experiments.
public class ProjectFileGenerator extends GeneratorBase
{
  /**
   * The line separator comes from nl, or from the "line.separator" system property when nl is
   * null, so the generated file uses the host platform's line endings. Every fragment below reads
   * NL in its own initializer. Instance fields are initialized in textual order, so NL must stay
   * above them, because a forward reference by simple name would not compile.
   */
  public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl;
  /**
   * Fragments that start with a closing tag finish an element whose value the caller has just
   * written. A fragment that ends with an opening tag expects the caller to write that element's
   * value next. Pieces must therefore be emitted in declaration order with exactly one value
   * between each pair.
   */
  protected final String TEXT_1619 = "</Value>" + NL + "\t\t\t\t\t\t</Exception>";
  protected final String TEXT_1620 = NL + "\t\t\t\t\t</Exceptions>" + NL + "\t\t\t\t</Schedule>";
  protected final String TEXT_1621 = NL + "\t\t\t</Schedules>";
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
  /**
   * The leading tabs are written before the line break, so the output has trailing whitespace on
   * that line. Changing any whitespace here changes the generated file byte for byte.
   */
  protected final String TEXT_1632 = "\t\t\t\t\t" + NL + "\t\t\t\t\t</EmbeddedObjectReference>";
  protected final String TEXT_1633 = NL + "\t\t\t\t\t<CollectionReference>";
  protected final String TEXT_1634 = "\t\t\t\t\t" + NL + "\t\t\t\t\t</CollectionReference>";
  /**
   * This is the MapPair used inside Query. It matches TEXT_1648 for Insert character for
   * character, but the two are separate fields, so editing one leaves the other unchanged.
   */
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
  /**
   * This pair sits one tab deeper than the Query and Insert pairs because it is nested inside
   * MappingTable.
   */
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
  protected final String TEXT_1680 = NL + "\t\t\t<AnalysisData>";
  /**
   * This opening line is indented with four spaces followed by tabs, unlike its closing tag in
   * TEXT_1683. The text is emitted verbatim.
   */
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
   * This is a bare line break, kept as its own fragment so it can be emitted between sections on
   * its own.
   */
  protected final String TEXT_1723 = NL;
  protected final String TEXT_1724 = NL + "\t\t\t<Parameters>";
  /**
   * This holds indentation only, with no line break. It is written before a fragment that itself
   * starts with NL, which leaves a line consisting of just these tabs.
   */
  protected final String TEXT_1725 = "\t\t\t";
  protected final String TEXT_1726 = NL + "\t\t\t\t<Parameter>" + NL + "\t\t\t\t\t<ParameterName>";
  protected final String TEXT_1727 = "</ParameterName>";
  protected final String TEXT_1728 = NL + "\t\t\t\t\t<Properties>";
  protected final String TEXT_1729 = NL + "\t\t\t\t\t\t<Property>" + NL + "\t\t\t\t\t\t\t<Key>";
  protected final String TEXT_1730 = "</Key>" + NL + "\t\t\t\t\t\t\t<Value>";
  protected final String TEXT_1731 = "</Value>" + NL + "\t\t\t\t\t\t</Property>";
  protected final String TEXT_1732 = NL + "\t\t\t\t\t</Properties>";
  protected final String TEXT_1733 = NL + "\t\t\t\t</Parameter>";
  protected final String TEXT_1734 = NL + "\t\t\t</Parameters>";
  protected final String TEXT_1735 = "\t\t\t";
  protected final String TEXT_1736 = NL + "\t\t\t<PresentationProperties>" + NL + "\t\t\t\t<EnableZoomAndPanning>";
  protected final String TEXT_1737 = "</EnableZoomAndPanning>" + NL + "\t\t\t\t<ExecutionMode>";
  protected final String TEXT_1738 = "</ExecutionMode>" + NL + "\t\t\t\t<Title>";
  protected final String TEXT_1739 = "</Title>\t" + NL + "\t\t\t\t<EnableDeveloperPanel>";
  protected final String TEXT_1740 = "</EnableDeveloperPanel>" + NL + "\t\t\t\t<ShowDeveloperPanelOnStart>";
  protected final String TEXT_1741 = "</ShowDeveloperPanelOnStart>" + NL + "\t\t\t\t<RealTimeScale>";
  protected final String TEXT_1742 = "</RealTimeScale>" + NL + "\t\t\t</PresentationProperties>";
  protected final String TEXT_1743 = NL + "\t\t\t<ModelTimeProperties>" + NL + "\t\t\t\t<StopOption>";
  protected final String TEXT_1744 = "</StopOption>" + NL + "\t\t\t\t<InitialDate>";
  protected final String TEXT_1745 = "</InitialDate>\t" + NL + "\t\t\t\t<InitialTime>";
  protected final String TEXT_1746 = "</InitialTime>\t" + NL + "\t\t\t\t<FinalDate>";
  protected final String TEXT_1747 = "</FinalDate>\t" + NL + "\t\t\t\t<FinalTime>";
  /**
   * One fragment closes FinalTime and ModelTimeProperties and also opens BypassInitialScreen.
   * FinalTime is therefore always the last element of ModelTimeProperties, and BypassInitialScreen
   * always follows it directly.
   */
  protected final String TEXT_1748 = "</FinalTime>\t" + NL + "\t\t\t</ModelTimeProperties>" + NL + "\t\t\t<BypassInitialScreen>";
  /**
   * This closes SimulationExperiment. The next fragment opens OptimizationExperiment at the same
   * two-tab depth, as its sibling.
   */
  protected final String TEXT_1749 = "</BypassInitialScreen>" + NL + "\t\t</SimulationExperiment>";
  /**
   * The start tag is left open without ">", so optional attributes can be appended. TEXT_1753 must
   * come after the last attribute, or the tag stays unterminated.
   */
  protected final String TEXT_1750 = NL + "\t\t<!--   =========  Optimization Experiment   ========  -->" + NL + "\t\t<OptimizationExperiment";
  /**
   * Written only together with TEXT_1752. The class id goes between the two fragments, inside the
   * double quotes.
   */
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
  /**
   * The closing tag sits on its own line, so whatever the caller writes after TEXT_1777 ends up
   * indented between the two tags.
   */
  protected final String TEXT_1778 = NL + "\t\t\t</SnapshotFileReference>";
  protected final String TEXT_1779 = NL + "\t\t\t<Variables>";
  protected final String TEXT_1780 = NL + "\t\t\t\t<Variable Class=\"";
  protected final String TEXT_1781 = "\">";
  /**
   * These attribute fragments chain together. Each one closes the previous quoted value and opens
   * the next, so values are written between consecutive fragments. TEXT_1784 ends inside an open
   * AccessType quote, so the caller must supply that value and then the closing quote and ">".
   */
  protected final String TEXT_1782 = NL + "\t\t\t\t\t<Properties SaveInSnapshot=\"";
  protected final String TEXT_1783 = "\" Constant=\"";
  protected final String TEXT_1784 = "\" AccessType=\"";
}
