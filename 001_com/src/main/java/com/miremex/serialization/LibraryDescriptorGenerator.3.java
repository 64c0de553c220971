package com.miremex.serialization;

/**
 * Holds the fixed text pieces of the library descriptor template. The generated XML is these
 * pieces joined in template order with values written between them, so each piece depends on the
 * one before it leaving the output partway through an element.
 */
public class LibraryDescriptorGenerator extends GeneratorBase
{

  // Line separator used in the generated descriptor; falls back to the platform separator.
  public final String NL = nl == null?System.getProperties().getProperty("line.separator"):nl;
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
}
