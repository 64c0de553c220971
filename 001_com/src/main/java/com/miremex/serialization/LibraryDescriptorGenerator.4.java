package com.miremex.serialization;

/*
 * Text constant fields for ports, connectors, statechart elements and
 * action chart elements.
 */
public class LibraryDescriptorGenerator extends GeneratorBase
{

  /**
   * A non-null nl takes precedence over the platform line separator, so every line break below
   * follows nl when it is set. This must stay above the TEXT constants: instance initializers run
   * in textual order and all of them read NL.
   */
  public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl;

  /**
   * Constants come in open/close pairs, and a value is written between the two. The leading tab
   * count gives nesting depth, so Port sits at four tabs inside Ports at three.
   */
  protected final String TEXT_830 = "" + NL + "\t\t\t\t<Port>";
  protected final String TEXT_831 = "" + NL + "\t\t\t\t\t<IncomingMessageType>";
  protected final String TEXT_832 = "</IncomingMessageType>";
  protected final String TEXT_833 = "" + NL + "\t\t\t\t\t<OutgoingMessageType>";
  protected final String TEXT_834 = "</OutgoingMessageType>";
  protected final String TEXT_835 = "" + NL + "\t\t\t\t\t<CustomPort>";
  protected final String TEXT_836 = "</CustomPort>";
  protected final String TEXT_837 = "" + NL + "\t\t\t\t\t<ConstructorCode>";
  protected final String TEXT_838 = "</ConstructorCode>";
  protected final String TEXT_839 = "" + NL + "\t\t\t\t\t<OnReceiveAction>";
  protected final String TEXT_840 = "</OnReceiveAction>";
  protected final String TEXT_841 = "" + NL + "\t\t\t\t\t<OnSendAction>";
  protected final String TEXT_842 = "</OnSendAction>";
  protected final String TEXT_843 = "" + NL + "\t\t\t\t</Port>";
  protected final String TEXT_844 = "" + NL + "\t\t\t</Ports>";
  protected final String TEXT_845 = "" + NL + "\t\t\t<Connectors>";
  protected final String TEXT_846 = "" + NL + "\t\t\t\t<Connector>";
  protected final String TEXT_847 = "" + NL + "\t\t\t\t\t<SourceEmbeddedObjectReference>";
  /**
   * This closes one element and opens the next in a single string. The reference written after
   * TEXT_847 therefore starts and ends on its own lines, and the two elements can't be reordered
   * without splitting this string.
   */
  protected final String TEXT_848 = "" + NL + "\t\t\t\t\t</SourceEmbeddedObjectReference>" + NL + "\t\t\t\t\t<SourceConnectableItemReference>";
  protected final String TEXT_849 = "" + NL + "\t\t\t\t\t</SourceConnectableItemReference>";
  protected final String TEXT_850 = "" + NL + "\t\t\t\t\t<SourceId>";
  protected final String TEXT_851 = "</SourceId>";
  protected final String TEXT_852 = "" + NL + "\t\t\t\t\t<TargetEmbeddedObjectReference>";
  /**
   * Same combined close/open as TEXT_848, for the target side.
   */
  protected final String TEXT_853 = "" + NL + "\t\t\t\t\t</TargetEmbeddedObjectReference>" + NL + "\t\t\t\t\t<TargetConnectableItemReference>";
  protected final String TEXT_854 = "" + NL + "\t\t\t\t\t</TargetConnectableItemReference>";
  protected final String TEXT_855 = "" + NL + "\t\t\t\t\t<TargetId>";
  protected final String TEXT_856 = "</TargetId>";
  protected final String TEXT_857 = "" + NL + "\t\t\t\t\t<Points>";
  /**
   * With TEXT_859 and TEXT_860, each point stays on one line, e.g.
   * <Point><X>10</X><Y>20</Y></Point>.
   */
  protected final String TEXT_858 = "" + NL + "\t\t\t\t\t\t<Point><X>";
  protected final String TEXT_859 = "</X><Y>";
  protected final String TEXT_860 = "</Y></Point>";
  /**
   * This closes both Points and Connector, so a connector written with these constants always ends
   * with a Points block.
   */
  protected final String TEXT_861 = "" + NL + "\t\t\t\t\t</Points>" + NL + "\t\t\t\t</Connector>";
  protected final String TEXT_862 = "" + NL + "\t\t\t</Connectors>";
  protected final String TEXT_863 = NL + "\t\t\t<StatechartElements>";
  /**
   * The opening tag is built from fragments. Class="State" plus TEXT_865 gives Class="State"
   * ParentState="; TEXT_866 closes that value and TEXT_869 ends the tag.
   */
  protected final String TEXT_864 = NL + "\t\t\t\t<StatechartElement Class=\"";
  protected final String TEXT_865 = "\"" + " ParentState=\"";
  protected final String TEXT_866 = "\"";
  /**
   * ParentStateId is separate from the ParentState fragments, so it can be appended or left out
   * without touching them.
   */
  protected final String TEXT_867 = " ParentStateId=\"";
  protected final String TEXT_868 = "\"";
  protected final String TEXT_869 = ">";
  /**
   * For example, Width="100" Height="50" yields <Properties Width="100" Height="50">.
   */
  protected final String TEXT_870 = "" + NL + "\t\t\t\t\t<Properties Width=\"";
  protected final String TEXT_871 = "\" Height=\"";
  protected final String TEXT_872 = "\">";
  protected final String TEXT_873 = "" + NL + "\t\t\t\t\t\t<EntryAction>";
  protected final String TEXT_874 = "</EntryAction>";
  protected final String TEXT_875 = "" + NL + "\t\t\t\t\t\t<ExitAction>";
  protected final String TEXT_876 = "</ExitAction>";
  protected final String TEXT_877 = "" + NL + "\t\t\t\t\t</Properties>";
  protected final String TEXT_878 = "" + NL + "\t\t\t\t\t<Properties";
  protected final String TEXT_879 = " Target=\"";
  protected final String TEXT_880 = "\"";
  protected final String TEXT_881 = ">";
  protected final String TEXT_882 = "" + NL + "\t\t\t\t\t\t<Action>";
  protected final String TEXT_883 = "</Action>";
  protected final String TEXT_884 = "" + NL + "\t\t\t\t\t\t<Logging>";
  protected final String TEXT_885 = "</Logging>";
  /**
   * Several closing Properties constants end with a tab and others do not. Byte-for-byte
   * comparisons of output depend on which one is used.
   */
  protected final String TEXT_886 = "" + NL + "\t\t\t\t\t</Properties>\t";
  /**
   * The separating space is on this side, and TEXT_888 has none. TEXT_878 and TEXT_879 put it the
   * other way round, so only one side of a pair may carry it.
   */
  protected final String TEXT_887 = "" + NL + "\t\t\t\t\t<Properties ";
  protected final String TEXT_888 = "Target=\"";
  protected final String TEXT_889 = "\"";
  protected final String TEXT_890 = ">";
  /**
   * Action here is at five tabs, level with Properties, while other Action constants use six.
   */
  protected final String TEXT_891 = "" + NL + "\t\t\t\t\t<Action>";
  protected final String TEXT_892 = "</Action>";
  protected final String TEXT_893 = "" + NL + "\t\t\t\t\t</Properties>\t";
  protected final String TEXT_894 = "" + NL + "\t\t\t\t\t<IconOffset>";
  /**
   * Closing IconOffset and opening Properties share one string, so Properties always follows
   * IconOffset directly.
   */
  protected final String TEXT_895 = "</IconOffset>" + NL + "\t\t\t\t\t<Properties ";
  protected final String TEXT_896 = "Source=\"";
  /**
   * Value closers of the form quote-space leave a space before the final ">", e.g. Source="a"
   * Target="b" >, which is still well-formed XML.
   */
  protected final String TEXT_897 = "\" ";
  protected final String TEXT_898 = "Target=\"";
  protected final String TEXT_899 = "\" ";
  protected final String TEXT_900 = "Trigger=\"";
  protected final String TEXT_901 = "\">";
  protected final String TEXT_902 = "" + NL + "\t\t\t\t\t\t<Action>";
  protected final String TEXT_903 = "</Action>";
  protected final String TEXT_904 = "" + NL + "\t\t\t\t\t\t<Condition>";
  protected final String TEXT_905 = "</Condition>";
  protected final String TEXT_906 = "" + NL + "\t\t\t\t\t\t<Guard>";
  protected final String TEXT_907 = "</Guard>";
  protected final String TEXT_908 = "" + NL + "\t\t\t\t\t\t<MessageType>";
  protected final String TEXT_909 = "</MessageType>";
  protected final String TEXT_910 = "" + NL + "\t\t\t\t\t\t<DefaultTransition>";
  protected final String TEXT_911 = "</DefaultTransition>";
  protected final String TEXT_912 = "" + NL + "\t\t\t\t\t\t<FilterType>";
  protected final String TEXT_913 = "</FilterType>";
  protected final String TEXT_914 = "" + NL + "\t\t\t\t\t\t<EqualsExpression>";
  protected final String TEXT_915 = "</EqualsExpression>";
  protected final String TEXT_916 = "" + NL + "\t\t\t\t\t\t<SatisfiesExpression>";
  protected final String TEXT_917 = "</SatisfiesExpression>";
  protected final String TEXT_918 = "" + NL + "\t\t\t\t\t</Properties>\t";
  protected final String TEXT_919 = "" + NL + "\t\t\t\t\t<Properties>\t";
  protected final String TEXT_920 = "" + NL + "\t\t\t\t\t\t<Action>";
  protected final String TEXT_921 = "</Action>";
  protected final String TEXT_922 = "" + NL + "\t\t\t\t\t</Properties>\t";
  /**
   * The tag ends with a tab after ">", unlike the other opening tags.
   */
  protected final String TEXT_923 = "" + NL + "\t\t\t\t\t<Properties Type=\"";
  protected final String TEXT_924 = "\">\t";
  protected final String TEXT_925 = "" + NL + "\t\t\t\t\t\t<Action>";
  protected final String TEXT_926 = "</Action>";
  protected final String TEXT_927 = "" + NL + "\t\t\t\t\t</Properties>\t";
  protected final String TEXT_928 = "" + NL + "\t\t\t\t\t<Properties>\t";
  protected final String TEXT_929 = "" + NL + "\t\t\t\t\t\t<Action>";
  protected final String TEXT_930 = "</Action>";
  protected final String TEXT_931 = "" + NL + "\t\t\t\t\t</Properties>\t";
  protected final String TEXT_932 = "" + NL + "\t\t\t\t</StatechartElement>";
  protected final String TEXT_933 = NL + "\t\t\t</StatechartElements>";
  protected final String TEXT_934 = NL + "\t\t\t<ActionChartElements>";
  protected final String TEXT_935 = NL + "\t\t\t\t<ActionChartElement Class=\"";
  protected final String TEXT_936 = "\">";
  protected final String TEXT_937 = "" + NL + "\t\t\t\t\t<Comment>";
  protected final String TEXT_938 = "</Comment>";
  protected final String TEXT_939 = "" + NL + "\t\t\t\t\t<Properties AccessType=\"";
  protected final String TEXT_940 = "\" StaticFunction=\"";
  protected final String TEXT_941 = "\" Width=\"";
  protected final String TEXT_942 = "\" Height=\"";
  protected final String TEXT_943 = "\" ";
  protected final String TEXT_944 = "Previous=\"";
  protected final String TEXT_945 = "\" ";
  protected final String TEXT_946 = "Next=\"";
  protected final String TEXT_947 = "\" ";
  protected final String TEXT_948 = ">";
  protected final String TEXT_949 = "" + NL + "\t\t\t\t\t<ReturnModificator>";
  /**
   * ReturnType is opened inside the same string that closes ReturnModificator, so the two always
   * appear together and in this order.
   */
  protected final String TEXT_950 = "</ReturnModificator>" + NL + "\t\t\t\t\t<ReturnType>";
  protected final String TEXT_951 = "</ReturnType>";
  /**
   * With TEXT_953 and TEXT_954, one parameter spans four lines: Parameter, Name, Type, closing
   * Parameter.
   */
  protected final String TEXT_952 = "" + NL + "\t\t\t\t\t<Parameter>" + NL + "\t\t\t\t\t\t<Name>";
  protected final String TEXT_953 = "</Name>" + NL + "\t\t\t\t\t\t<Type>";
  protected final String TEXT_954 = "</Type>" + NL + "\t\t\t\t\t</Parameter>";
  protected final String TEXT_955 = "" + NL + "\t\t\t\t\t</Properties>";
  protected final String TEXT_956 = "" + NL + "\t\t\t\t\t<Properties Width=\"";
  protected final String TEXT_957 = "\" Height=\"";
  protected final String TEXT_958 = "\" ";
  protected final String TEXT_959 = "Previous=\"";
  /**
   * Previous and Next use the same quote-space closers as TEXT_943 to TEXT_947, giving e.g.
   * Previous="p" Next="n" >.
   */
  protected final String TEXT_960 = "\" ";
  protected final String TEXT_961 = "Next=\"";
  protected final String TEXT_962 = "\" ";
  protected final String TEXT_963 = ">";
  protected final String TEXT_964 = "" + NL + "\t\t\t\t\t\t<Code>";
  protected final String TEXT_965 = "</Code>";
  protected final String TEXT_966 = "" + NL + "\t\t\t\t\t</Properties>\t";
  protected final String TEXT_967 = "" + NL + "\t\t\t\t\t<Properties Width=\"";
  protected final String TEXT_968 = "\" Height=\"";
  protected final String TEXT_969 = "\" Continue=\"";
  protected final String TEXT_970 = "\" ";
  protected final String TEXT_971 = "Previous=\"";
  protected final String TEXT_972 = "\" ";
  protected final String TEXT_973 = ">";
  protected final String TEXT_974 = "" + NL + "\t\t\t\t\t</Properties>\t";
  protected final String TEXT_975 = "" + NL + "\t\t\t\t\t<Properties Width=\"";
  protected final String TEXT_976 = "\" Height=\"";
  protected final String TEXT_977 = "\" Constant=\"";
  protected final String TEXT_978 = "\" ";
  protected final String TEXT_979 = "Previous=\"";
  protected final String TEXT_980 = "\" ";
  protected final String TEXT_981 = "Next=\"";
  protected final String TEXT_982 = "\" ";
  protected final String TEXT_983 = ">";
  protected final String TEXT_984 = "" + NL + "\t\t\t\t\t\t<Type>";
  protected final String TEXT_985 = "</Type>";
  protected final String TEXT_986 = "" + NL + "\t\t\t\t\t\t<InitialValue>";
  protected final String TEXT_987 = "</InitialValue>";
  protected final String TEXT_988 = "" + NL + "\t\t\t\t\t</Properties>\t";
  protected final String TEXT_989 = "" + NL + "\t\t\t\t\t<Properties Width=\"";
  protected final String TEXT_990 = "\" Height=\"";
  protected final String TEXT_991 = "\" ";
  protected final String TEXT_992 = "Previous=\"";
  protected final String TEXT_993 = "\" ";
  protected final String TEXT_994 = "Next=\"";
  protected final String TEXT_995 = "\" ";
  protected final String TEXT_996 = ">";
  protected final String TEXT_997 = "" + NL + "\t\t\t\t\t\t<Return>";
  protected final String TEXT_998 = "</Return>";
  protected final String TEXT_999 = "" + NL + "\t\t\t\t\t</Properties>\t";
  protected final String TEXT_1000 = "" + NL + "\t\t\t\t\t<Properties Width=\"";
  protected final String TEXT_1001 = "\" Height=\"";
  /**
   * Appearance is written between Height and the optional-looking link attributes. Its closing
   * quote comes from TEXT_1003.
   */
  protected final String TEXT_1002 = "\" Appearance=\"";
  protected final String TEXT_1003 = "\" ";
  protected final String TEXT_1004 = "Previous=\"";
  protected final String TEXT_1005 = "\" ";
  protected final String TEXT_1006 = "Next=\"";
  protected final String TEXT_1007 = "\" ";
  protected final String TEXT_1008 = "TrueAction=\"";
  protected final String TEXT_1009 = "\" ";
  protected final String TEXT_1010 = "FalseAction=\"";
  protected final String TEXT_1011 = "\" ";
  protected final String TEXT_1012 = ">";
  protected final String TEXT_1013 = "" + NL + "\t\t\t\t\t\t<Condition>";
  protected final String TEXT_1014 = "</Condition>";
  protected final String TEXT_1015 = "" + NL + "\t\t\t\t\t</Properties>";
  protected final String TEXT_1016 = "" + NL + "\t\t\t\t\t<Properties Width=\"";
  protected final String TEXT_1017 = "\" Height=\"";
  protected final String TEXT_1018 = "\" ";
  protected final String TEXT_1019 = "Previous=\"";
  protected final String TEXT_1020 = "\" ";
  protected final String TEXT_1021 = "Next=\"";
  protected final String TEXT_1022 = "\" ";
  protected final String TEXT_1023 = "BodyAction=\"";
  protected final String TEXT_1024 = "\" ";
  protected final String TEXT_1025 = ">";
  protected final String TEXT_1026 = "" + NL + "\t\t\t\t\t\t<Condition>";
  protected final String TEXT_1027 = "</Condition>";
  protected final String TEXT_1028 = "" + NL + "\t\t\t\t\t</Properties>";
  protected final String TEXT_1029 = "" + NL + "\t\t\t\t\t<Properties Width=\"";
  protected final String TEXT_1030 = "\" Height=\"";
  protected final String TEXT_1031 = "\" ";
  protected final String TEXT_1032 = "Previous=\"";
  protected final String TEXT_1033 = "\" ";
  protected final String TEXT_1034 = "Next=\"";
  protected final String TEXT_1035 = "\" ";
  protected final String TEXT_1036 = "BodyAction=\"";
  protected final String TEXT_1037 = "\" ";
  protected final String TEXT_1038 = ">";
  protected final String TEXT_1039 = "" + NL + "\t\t\t\t\t\t<Condition>";
  protected final String TEXT_1040 = "</Condition>";
  protected final String TEXT_1041 = "" + NL + "\t\t\t\t\t</Properties>";
  /**
   * CollectionIterator comes before Width here, unlike the other action chart Properties tags,
   * which start with Width.
   */
  protected final String TEXT_1042 = "" + NL + "\t\t\t\t\t<Properties CollectionIterator=\"";
  protected final String TEXT_1043 = "\" Width=\"";
  protected final String TEXT_1044 = "\" Height=\"";
  protected final String TEXT_1045 = "\" ";
  protected final String TEXT_1046 = "Previous=\"";
  protected final String TEXT_1047 = "\" ";
  protected final String TEXT_1048 = "Next=\"";
  protected final String TEXT_1049 = "\" ";
  protected final String TEXT_1050 = "BodyAction=\"";
  protected final String TEXT_1051 = "\" ";
  protected final String TEXT_1052 = ">";
  /**
   * This is a bare line break with no indentation.
   */
  protected final String TEXT_1053 = NL;
  protected final String TEXT_1054 = "" + NL + "\t\t\t\t\t\t<Initializer>";
  protected final String TEXT_1055 = "</Initializer>";
  protected final String TEXT_1056 = "" + NL + "\t\t\t\t\t\t<Condition>";
  protected final String TEXT_1057 = "</Condition>";
  protected final String TEXT_1058 = "" + NL + "\t\t\t\t\t\t<Counting>";
}
