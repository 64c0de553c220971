package com.miremex.serialization;

/**
 * Each constant is a fixed piece of XML markup. Values are written between consecutive pieces, so
 * a piece usually ends just where a value goes, for example right after an opening tag or an
 * attribute's opening quote. The fields are per instance rather than static because each one
 * includes NL, which depends on the instance's nl.
 */
public class ProjectFileGenerator extends GeneratorBase {
    /**
     * NL must stay above every TEXT field. Instance initializers run in textual order, and a field
     * below this one that tried to read NL earlier would either not compile or see null, which
     * StringBuilder and String.valueOf write out as the text "null". When nl is null, the platform
     * line separator is used, so the output's line endings depend on the machine unless nl is set.
     */
    public final String NL = nl == null ? (System.getProperties().getProperty("line.separator"))
            : nl;
    /**
     * Indentation is a fixed number of tabs per nesting level: three for a section element, four
     * for its items and more for deeper children. Each section's opening and closing pieces use
     * the same depth.
     */
    protected final String TEXT_665 = new StringBuilder(String.valueOf(NL)).append("\t\t\t</DatasetsCreationProperties>")
            .toString();
    protected final String TEXT_666 = new StringBuilder(String.valueOf(NL)).append("\t\t\t<ScaleRuler>").toString();
    protected final String TEXT_667 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<Length>").toString();
    /**
     * This piece closes the Length element and opens Rotation, so the Length value goes between
     * TEXT_667 and this one. For example, TEXT_667 + "5" + TEXT_668 gives NL +
     * "\t\t\t\t<Length>5</Length>" + NL + "\t\t\t\t<Rotation>".
     */
    protected final String TEXT_668 = new StringBuilder("</Length>").append(NL)
            .append("\t\t\t\t<Rotation>").toString();
    protected final String TEXT_669 = new StringBuilder("</Rotation>").append(NL)
            .append("\t\t\t\t<ScaleType>").toString();
    protected final String TEXT_670 = new StringBuilder("</ScaleType>").append(NL)
            .append("\t\t\t\t<ModelLength>").toString();
    protected final String TEXT_671 = new StringBuilder("</ModelLength>")
            .append(NL).append("\t\t\t\t<LengthUnits>").toString();
    protected final String TEXT_672 = new StringBuilder("</LengthUnits>").append(NL)
            .append("\t\t\t\t<Scale>").toString();
    protected final String TEXT_673 = new StringBuilder("</Scale>").append(NL)
            .append("\t\t\t\t<InheritedFromParentAgentType>").toString();
    protected final String TEXT_674 = new StringBuilder(
            "</InheritedFromParentAgentType>").append(NL).append("\t\t\t</ScaleRuler>")
            .toString();
    /**
     * The level value is written between this piece and TEXT_676, which closes the element without
     * a line break.
     */
    protected final String TEXT_675 = new StringBuilder(String.valueOf(NL)).append("\t\t\t<CurrentLevel>")
            .toString();
    protected final String TEXT_676 = "</CurrentLevel>";
    protected final String TEXT_677 = new StringBuilder(String.valueOf(NL)).append("\t\t\t<ConnectionsId>")
            .toString();
    protected final String TEXT_678 = "</ConnectionsId>";
    protected final String TEXT_679 = new StringBuilder(String.valueOf(NL)).append("\t\t\t<RouteProviders>")
            .toString();
    protected final String TEXT_680 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<RouteProvider>")
            .toString();
    protected final String TEXT_681 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t</RouteProvider>")
            .toString();
    protected final String TEXT_682 = new StringBuilder(String.valueOf(NL)).append("\t\t\t</RouteProviders>")
            .toString();
    protected final String TEXT_683 = new StringBuilder(String.valueOf(NL)).append("\t\t\t<TrafficLight>")
            .toString();
    protected final String TEXT_684 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t<Type>").toString();
    protected final String TEXT_685 = "</Type>";
    protected final String TEXT_686 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<Junction>")
            .toString();
    protected final String TEXT_687 = "</Junction>";
    protected final String TEXT_688 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<Line>")
            .toString();
    protected final String TEXT_689 = "</Line>";
    protected final String TEXT_690 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<DefaultState>")
            .toString();
    protected final String TEXT_691 = "</DefaultState>";
    protected final String TEXT_692 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<State>")
            .toString();
    protected final String TEXT_693 = "</State>";
    protected final String TEXT_694 = new StringBuilder(String.valueOf(NL)).append("\t\t\t</TrafficLight>")
            .toString();
    protected final String TEXT_695 = new StringBuilder(String.valueOf(NL)).append("\t\t\t<Outputs>")
            .toString();
    protected final String TEXT_696 = new StringBuilder(String.valueOf(NL)).append("\t\t\t</Outputs>")
            .toString();
    /**
     * The Variables section is opened here and closed by TEXT_801. Every Variable in it is wrapped
     * by TEXT_698 and TEXT_800.
     */
    protected final String TEXT_697 = new StringBuilder(String.valueOf(NL)).append("\t\t\t<Variables>")
            .toString();
    protected final String TEXT_698 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t<Variable Class=\"").toString();
    /**
     * This closes the Class attribute's quote and the Variable start tag, so the class value goes
     * between TEXT_698 and this piece.
     */
    protected final String TEXT_699 = "\">";
    protected final String TEXT_700 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<Properties SaveInSnapshot=\"").toString();
    /**
     * Attribute values are written between a piece ending with =" and the next piece starting with
     * ". These pieces add no escaping, so any escaping has to happen in the value written between
     * them.
     */
    protected final String TEXT_701 = "\" Constant=\"";
    protected final String TEXT_702 = "\" AccessType=\"";
    protected final String TEXT_703 = "\" StaticVariable=\"";
    protected final String TEXT_704 = new StringBuilder("\">").append(NL)
            .append("\t\t\t\t\t\t<Type>").toString();
    /**
     * The trailing spaces are part of the emitted text and appear in the output before the next
     * piece.
     */
    protected final String TEXT_705 = "</Type>        ";
    protected final String TEXT_706 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t</Properties>")
            .toString();
    protected final String TEXT_707 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<Properties External=\"").toString();
    protected final String TEXT_708 = "\" Constant=\"";
    protected final String TEXT_709 = "\" Array=\"";
    protected final String TEXT_710 = "\" Flow=\"";
    protected final String TEXT_711 = "\">";
    protected final String TEXT_712 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<Formula>").toString();
    protected final String TEXT_713 = "</Formula>";
    protected final String TEXT_714 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<Value>").toString();
    protected final String TEXT_715 = "</Value>";
    protected final String TEXT_716 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t</Properties>")
            .toString();
    protected final String TEXT_717 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<Properties Array=\"").toString();
    /**
     * This closes the Array attribute and the Properties start tag in one piece, so the Array
     * value must be written just before it.
     */
    protected final String TEXT_718 = new StringBuilder("\">").append(NL)
            .append("\t\t\t\t\t<EquationStyle>").toString();
    protected final String TEXT_719 = new StringBuilder("</EquationStyle>")
            .append(NL).append("\t\t\t\t\t<Width>").toString();
    protected final String TEXT_720 = new StringBuilder("</Width>").append(NL)
            .append("\t\t\t\t\t<Height>").toString();
    protected final String TEXT_721 = "</Height>";
    protected final String TEXT_722 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<Expression>").toString();
    protected final String TEXT_723 = "</Expression>";
    protected final String TEXT_724 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<InitialValue>").toString();
    protected final String TEXT_725 = "</InitialValue>";
    protected final String TEXT_726 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t</Properties>")
            .toString();
    protected final String TEXT_727 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<Properties SaveInSnapshot=\"").toString();
    protected final String TEXT_728 = "\" AccessType=\"";
    protected final String TEXT_729 = "\" StaticVariable=\"";
    protected final String TEXT_730 = new StringBuilder("\">").append(NL)
            .append("\t\t\t\t\t\t<CollectionClass>").toString();
    protected final String TEXT_731 = "</CollectionClass>";
    protected final String TEXT_732 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<ElementClass>").toString();
    protected final String TEXT_733 = "</ElementClass>";
    protected final String TEXT_734 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<ValueElementClass>").toString();
    protected final String TEXT_735 = "</ValueElementClass>";
    /**
     * This piece ends with a line break as well as starting with one, so the text written after it
     * begins on a fresh line.
     */
    protected final String TEXT_736 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t</Properties>")
            .append(NL).toString();
    protected final String TEXT_737 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<Properties ").toString();
    /**
     * SourceId, TargetId, External and their closing quotes are separate pieces, so each attribute
     * can be written or left out on its own. TEXT_739 and TEXT_741 end with a space, and that
     * space is what separates one attribute from the next.
     */
    protected final String TEXT_738 = "SourceId=\"";
    protected final String TEXT_739 = "\" ";
    protected final String TEXT_740 = "TargetId=\"";
    protected final String TEXT_741 = "\" ";
    protected final String TEXT_742 = "External=\"";
    protected final String TEXT_743 = "\" Constant=\"";
    protected final String TEXT_744 = "\" Array=\"";
    protected final String TEXT_745 = "\">";
    protected final String TEXT_746 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<Formula>").toString();
    protected final String TEXT_747 = "</Formula>";
    /**
     * The value is written between this piece and TEXT_753.
     */
    protected final String TEXT_748 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<Value>").toString();
    protected final String TEXT_749 = "</Value>";
    protected final String TEXT_750 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<ValveIndex>").toString();
    protected final String TEXT_751 = new StringBuilder("</ValveIndex>").append(NL)
            .append("\t\t\t\t\t\t<Points>").toString();
    /**
     * This piece is repeated once per point, with X written before TEXT_753 and Y before TEXT_754.
     * For example, X = 10 and Y = 20 give NL + six tabs + "<Point><X>10</X><Y>20</Y></Point>". The
     * Points element that holds them is opened by TEXT_751 and closed by TEXT_755.
     */
    protected final String TEXT_752 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t\t<Point><X>").toString();
    protected final String TEXT_753 = "</X><Y>";
    protected final String TEXT_754 = "</Y></Point>";
    protected final String TEXT_755 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t\t</Points>")
            .append(NL).append("\t\t\t\t\t</Properties>").toString();
    protected final String TEXT_756 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<Properties External=\"").toString();
    protected final String TEXT_757 = "\" Constant=\"";
    protected final String TEXT_758 = "\" Array=\"";
    protected final String TEXT_759 = "\">";
    protected final String TEXT_760 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<Formula>").toString();
    protected final String TEXT_761 = "</Formula>";
    protected final String TEXT_762 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<Value>").toString();
    protected final String TEXT_763 = "</Value>";
    /**
     * Like TEXT_736, this ends with a line break after closing Properties.
     */
    protected final String TEXT_764 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t</Properties>")
            .append(NL).toString();
    protected final String TEXT_765 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<Properties SaveInSnapshot=\"").toString();
    protected final String TEXT_766 = "\" ModificatorType=\"";
    /**
     * This closes the ModificatorType attribute and the start tag, then opens Type.
     */
    protected final String TEXT_767 = new StringBuilder("\">").append(NL)
            .append("\t\t\t\t\t\t<Type>").toString();
    protected final String TEXT_768 = "</Type>";
    protected final String TEXT_769 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<UnitType>").toString();
    protected final String TEXT_770 = "</UnitType>";
    /**
     * The unit class goes in the Class attribute before TEXT_772, and the unit's text comes after
     * it, before TEXT_773.
     */
    protected final String TEXT_771 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<UnitOfValue Class=\"").toString();
    protected final String TEXT_772 = "\">";
    protected final String TEXT_773 = "</UnitOfValue>";
    protected final String TEXT_774 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t\t<SdArray>")
            .toString();
    protected final String TEXT_775 = "</SdArray>";
    protected final String TEXT_776 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<OnChangeCode>").toString();
    protected final String TEXT_777 = "</OnChangeCode>";
    /**
     * Opening MethodArgument and Name together means the argument name is written directly after
     * this piece. TEXT_779 and TEXT_780 then supply the type and close the element.
     */
    protected final String TEXT_778 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<MethodArgument>").append(NL)
            .append("\t\t\t\t\t\t\t<Name>").toString();
    protected final String TEXT_779 = new StringBuilder("</Name>").append(NL)
            .append("\t\t\t\t\t\t\t<Type>").toString();
    protected final String TEXT_780 = new StringBuilder("</Type>").append(NL)
            .append("\t\t\t\t\t\t</MethodArgument>").toString();
    protected final String TEXT_781 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<ParameterEditor>").toString();
    protected final String TEXT_782 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t\t<Label>").toString();
    protected final String TEXT_783 = "</Label>";
    protected final String TEXT_784 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t\t<EditorContolType>").toString();
    protected final String TEXT_785 = "</EditorContolType>";
    protected final String TEXT_786 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t\t<PredefParamValue>").toString();
    protected final String TEXT_787 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t\t</PredefParamValue>").toString();
    protected final String TEXT_788 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t\t<MinSliderValue>").toString();
    protected final String TEXT_789 = new StringBuilder("</MinSliderValue>")
            .append(NL).append("\t\t\t\t\t\t\t<MaxSliderValue>").toString();
    protected final String TEXT_790 = "</MaxSliderValue>";
    protected final String TEXT_791 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t\t<CustomFilter>").toString();
    protected final String TEXT_792 = "</CustomFilter>";
    protected final String TEXT_793 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t\t<DelimeterType>").toString();
    protected final String TEXT_794 = "</DelimeterType>";
    protected final String TEXT_795 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t\t<StartSection>").toString();
    protected final String TEXT_796 = "</StartSection>";
    protected final String TEXT_797 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t\t<AngleUnits>").toString();
    protected final String TEXT_798 = "</AngleUnits>";
    protected final String TEXT_799 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t</ParameterEditor>").append(NL)
            .append("\t\t\t\t\t</Properties>                 ").toString();
    protected final String TEXT_800 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t</Variable>")
            .toString();
    protected final String TEXT_801 = new StringBuilder(String.valueOf(NL)).append("\t\t\t</Variables>")
            .toString();
    protected final String TEXT_802 = new StringBuilder(String.valueOf(NL)).append("\t\t\t<Dependences>")
            .toString();
    protected final String TEXT_803 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t<Link ").toString();
    /**
     * Same layout as the Properties attributes above. Each attribute's opening text and its
     * closing quote-and-space are separate pieces. Polarity is last and is closed by TEXT_809,
     * which also ends the start tag.
     */
    protected final String TEXT_804 = "SourceId=\"";
    protected final String TEXT_805 = "\" ";
    protected final String TEXT_806 = "TargetId=\"";
    protected final String TEXT_807 = "\" ";
    protected final String TEXT_808 = "Polarity=\"";
    protected final String TEXT_809 = new StringBuilder("\">").append(NL)
            .append("\t\t\t\t\t<Height>").toString();
    protected final String TEXT_810 = "</Height>";
    protected final String TEXT_811 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<Polarity>").toString();
    protected final String TEXT_812 = "</Polarity>";
    protected final String TEXT_813 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<PolarityPosition>").toString();
    protected final String TEXT_814 = new StringBuilder("</PolarityPosition>").append(NL)
            .append("\t\t\t\t\t<Direction>").toString();
    /**
     * The X and Y values go on the same line as the Direction tag opened at the end of TEXT_814.
     * TEXT_817 closes both Y and Direction.
     */
    protected final String TEXT_815 = "<X>";
    protected final String TEXT_816 = "</X><Y>";
    protected final String TEXT_817 = "</Y></Direction>";
    protected final String TEXT_818 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<LineWidth>").toString();
    protected final String TEXT_819 = new StringBuilder("</LineWidth>").append(NL)
            .append("\t\t\t\t\t<Delay>").toString();
    protected final String TEXT_820 = new StringBuilder("</Delay>").append(NL)
            .append("\t\t\t\t</Link>").toString();
    protected final String TEXT_821 = new StringBuilder(String.valueOf(NL)).append("\t\t\t</Dependences>")
            .toString();
    protected final String TEXT_822 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t<CausalLoops>").toString();
    protected final String TEXT_823 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t<CausalLoop Clockwise=\"").toString();
    /**
     * The Clockwise value goes between TEXT_823 and this piece, and the loop's Type value follows
     * it.
     */
    protected final String TEXT_824 = new StringBuilder("\">").append(NL)
            .append("\t\t\t\t\t<Type>").toString();
    protected final String TEXT_825 = "</Type>";
    protected final String TEXT_826 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<Text>").toString();
    protected final String TEXT_827 = new StringBuilder("</Text>").append(NL)
            .append("\t\t\t\t</CausalLoop>").toString();
    protected final String TEXT_828 = new StringBuilder(String.valueOf(NL)).append("\t\t\t</CausalLoops>")
            .toString();
    protected final String TEXT_829 = new StringBuilder(String.valueOf(NL)).append("\t\t\t<Ports>")
            .toString();
    protected final String TEXT_830 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<Port>")
            .toString();
    protected final String TEXT_831 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<IncomingMessageType>").toString();
    protected final String TEXT_832 = "</IncomingMessageType>";
    protected final String TEXT_833 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<OutgoingMessageType>").toString();
    protected final String TEXT_834 = "</OutgoingMessageType>";
    protected final String TEXT_835 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<CustomPort>").toString();
    protected final String TEXT_836 = "</CustomPort>";
    protected final String TEXT_837 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<ConstructorCode>").toString();
    protected final String TEXT_838 = "</ConstructorCode>";
    protected final String TEXT_839 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<OnReceiveAction>").toString();
    protected final String TEXT_840 = "</OnReceiveAction>";
    protected final String TEXT_841 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<OnSendAction>").toString();
    protected final String TEXT_842 = "</OnSendAction>";
    protected final String TEXT_843 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t</Port>")
            .toString();
    protected final String TEXT_844 = new StringBuilder(String.valueOf(NL)).append("\t\t\t</Ports>")
            .toString();
    protected final String TEXT_845 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t<Connectors>").toString();
    protected final String TEXT_846 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t<Connector>").toString();
    protected final String TEXT_847 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<SourceEmbeddedObjectReference>").toString();
    /**
     * This one piece closes the source embedded-object reference and opens the connectable-item
     * reference. Writing it means both are always emitted, with nothing written between the two
     * tags.
     */
    protected final String TEXT_848 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t</SourceEmbeddedObjectReference>").append(NL)
            .append("\t\t\t\t\t<SourceConnectableItemReference>").toString();
    protected final String TEXT_849 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t</SourceConnectableItemReference>").toString();
    protected final String TEXT_850 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<SourceId>").toString();
    protected final String TEXT_851 = "</SourceId>";
    protected final String TEXT_852 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<TargetEmbeddedObjectReference>").toString();
    /**
     * This mirrors TEXT_848 for the target side. The closing and opening tags are emitted as one
     * piece.
     */
    protected final String TEXT_853 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t</TargetEmbeddedObjectReference>").append(NL)
            .append("\t\t\t\t\t<TargetConnectableItemReference>").toString();
    protected final String TEXT_854 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t</TargetConnectableItemReference>").toString();
    protected final String TEXT_855 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<TargetId>").toString();
    protected final String TEXT_856 = "</TargetId>";
    protected final String TEXT_857 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t<Points>").toString();
    protected final String TEXT_858 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t\t\t<Point><X>").toString();
    protected final String TEXT_859 = "</X><Y>";
    protected final String TEXT_860 = "</Y></Point>";
    protected final String TEXT_861 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t</Points>")
            .append(NL).append("\t\t\t\t</Connector>").toString();
    protected final String TEXT_862 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t</Connectors>").toString();
    protected final String TEXT_863 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t<StatechartElements>").toString();
    protected final String TEXT_864 = new StringBuilder(String.valueOf(NL))
            .append("\t\t\t\t<StatechartElement Class=\"").toString();
    /**
     * ParentState is always followed by its closing quote (TEXT_866). ParentStateId is a separate
     * optional attribute (TEXT_867 and TEXT_868). Both must come before TEXT_869 closes the start
     * tag, or they end up outside the tag.
     */
    protected final String TEXT_865 = "\" ParentState=\"";
    protected final String TEXT_866 = "\"";
    protected final String TEXT_867 = " ParentStateId=\"";
    protected final String TEXT_868 = "\"";
    protected final String TEXT_869 = ">";
}
