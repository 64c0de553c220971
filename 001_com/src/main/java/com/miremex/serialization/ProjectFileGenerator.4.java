package com.miremex.serialization;

/**
 * Each TEXT_ field is a fixed piece of the XML output, and values are written between consecutive
 * pieces. Reordering, merging or changing whitespace in any piece changes the generated file. The
 * count of leading tabs sets the nesting depth: five tabs for a Properties element under an
 * element at four.
 */
public class ProjectFileGenerator extends GeneratorBase {
	// Line separator: the shared setting if one is given, else the system's own
	public final String NL = ProjectFileGenerator.nl == null ? (System.getProperties().getProperty("line.separator"))	: ProjectFileGenerator.nl;;
  /**
   * These fragments read NL, so NL has to stay declared above them, because instance fields
   * initialize in textual order. A fragment ending in an open quote is followed by a value. For
   * example, writing 120 and 40 between this, TEXT_871 and TEXT_872 gives NL plus five tabs and
   * <Properties Width="120" Height="40">.
   */
  protected final String TEXT_870 = "" + NL + "\t\t\t\t\t<Properties Width=\"";
  protected final String TEXT_871 = "\" Height=\"";
  protected final String TEXT_872 = "\">";
  protected final String TEXT_873 = "" + NL + "\t\t\t\t\t\t<EntryAction>";
  protected final String TEXT_874 = "</EntryAction>";
  protected final String TEXT_875 = "" + NL + "\t\t\t\t\t\t<ExitAction>";
  protected final String TEXT_876 = "</ExitAction>";
  protected final String TEXT_877 = "" + NL + "\t\t\t\t\t</Properties>";
  /**
   * This opening has no trailing space, and Target brings its own leading space. When Target is
   * skipped, TEXT_881 closes the tag directly as <Properties>. With Target it reads <Properties
   * Target="x">.
   */
  protected final String TEXT_878 = "" + NL + "\t\t\t\t\t<Properties";
  protected final String TEXT_879 = " Target=\"";
  protected final String TEXT_880 = "\"";
  protected final String TEXT_881 = ">";
  protected final String TEXT_882 = "" + NL + "\t\t\t\t\t\t<Action>";
  protected final String TEXT_883 = "</Action>";
  protected final String TEXT_884 = "" + NL + "\t\t\t\t\t\t<Logging>";
  protected final String TEXT_885 = "</Logging>";
  /**
   * The tab after the closing tag is part of the output. Some closings below carry the same
   * trailing tab and others, such as TEXT_877, do not, so the exact text depends on which fragment
   * closes the element.
   */
  protected final String TEXT_886 = "" + NL + "\t\t\t\t\t</Properties>\t";
  /**
   * Here the space sits on the opening instead. Skipping Target yields <Properties > with a space
   * before the bracket. That is still well-formed XML, but its text differs from the TEXT_878
   * form.
   */
  protected final String TEXT_887 = "" + NL + "\t\t\t\t\t<Properties ";
  protected final String TEXT_888 = "Target=\"";
  protected final String TEXT_889 = "\"";
  protected final String TEXT_890 = ">";
  protected final String TEXT_891 = "" + NL + "\t\t\t\t\t\t<Action>";
  protected final String TEXT_892 = "</Action>";
  protected final String TEXT_893 = "" + NL + "\t\t\t\t\t</Properties>\t";
  protected final String TEXT_894 = "" + NL + "\t\t\t\t\t<IconOffset>";
  /**
   * The closing of IconOffset and the opening of Properties share one fragment, so they can only
   * be written together. The Properties tag always opens right after IconOffset.
   */
  protected final String TEXT_895 = "</IconOffset>" + NL + "" + "\t\t\t\t\t<Properties ";
  /**
   * Each attribute fragment pair ends in a quote plus space, so the next attribute needs no
   * leading space of its own. With Source a, Target b and Trigger t, the tag reads <Properties
   * Source="a" Target="b" Trigger="t">.
   */
  protected final String TEXT_896 = "Source=\"";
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
  protected final String TEXT_933 = "" + NL + "\t\t\t</StatechartElements>";
  protected final String TEXT_934 = "" + NL + "\t\t\t<ActionChartElements>";
  protected final String TEXT_935 = "" + NL + "\t\t\t\t<ActionChartElement Class=\"";
  protected final String TEXT_936 = "\">";
  protected final String TEXT_937 = "" + NL + "\t\t\t\t\t<Comment>";
  protected final String TEXT_938 = "</Comment>";
  protected final String TEXT_939 = "" + NL + "\t\t\t\t\t<Properties AccessType=\"";
  protected final String TEXT_940 = "\" StaticFunction=\"";
  protected final String TEXT_941 = "\" Width=\"";
  protected final String TEXT_942 = "\" Height=\"";
  /**
   * Previous and Next each end with a trailing space. When Next is written, the tag ends as
   * Next="n" > with a space before the bracket. When neither is written, the space from this
   * fragment still comes before the bracket.
   */
  protected final String TEXT_943 = "\" ";
  protected final String TEXT_944 = "Previous=\"";
  protected final String TEXT_945 = "\" ";
  protected final String TEXT_946 = "Next=\"";
  protected final String TEXT_947 = "\" ";
  protected final String TEXT_948 = ">";
  protected final String TEXT_949 = "" + NL + "\t\t\t\t\t<ReturnModificator>";
  /**
   * ReturnType always opens directly after ReturnModificator closes, since both tags share this
   * fragment.
   */
  protected final String TEXT_950 = "</ReturnModificator>" + NL + "" + "\t\t\t\t\t<ReturnType>";
  protected final String TEXT_951 = "</ReturnType>";
  /**
   * Parameter and Name open in one fragment and Type and Parameter close in TEXT_954. A parameter
   * written this way always gets both a Name and a Type element, even when a value written between
   * them is empty.
   */
  protected final String TEXT_952 = "" + NL + "\t\t\t\t\t<Parameter>" + NL + "" + "\t\t\t\t\t\t<Name>";
  protected final String TEXT_953 = "</Name>" + NL + "" + "\t\t\t\t\t\t<Type>";
  protected final String TEXT_954 = "</Type>" + NL + "" + "\t\t\t\t\t</Parameter>";
  protected final String TEXT_955 = "" + NL + "\t\t\t\t\t</Properties>";
  protected final String TEXT_956 = "" + NL + "\t\t\t\t\t<Properties Width=\"";
  protected final String TEXT_957 = "\" Height=\"";
  protected final String TEXT_958 = "\" ";
  protected final String TEXT_959 = "Previous=\"";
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
   * This is a bare line separator with no indentation after it.
   */
  protected final String TEXT_1053 = NL;
  protected final String TEXT_1054 = "" + NL + "\t\t\t\t\t\t<Initializer>";
  protected final String TEXT_1055 = "</Initializer>";
  protected final String TEXT_1056 = "" + NL + "\t\t\t\t\t\t<Condition>";
  protected final String TEXT_1057 = "</Condition>";
  protected final String TEXT_1058 = "" + NL + "\t\t\t\t\t\t<Counting>";
  protected final String TEXT_1059 = "</Counting>";
  protected final String TEXT_1060 = "" + NL + "\t\t\t\t\t\t<Item>";
  protected final String TEXT_1061 = "</Item>";
  protected final String TEXT_1062 = "" + NL + "\t\t\t\t\t\t<Collection>";
  protected final String TEXT_1063 = "</Collection>";
  protected final String TEXT_1064 = "" + NL + "\t\t\t\t\t</Properties>";
  protected final String TEXT_1065 = "" + NL + "\t\t\t\t</ActionChartElement>";
  protected final String TEXT_1066 = "" + NL + "\t\t\t</ActionChartElements>";
  protected final String TEXT_1067 = "" + NL + "\t\t\t<Events>";
  protected final String TEXT_1068 = "" + NL + "\t\t\t\t<Event>";
  protected final String TEXT_1069 = "" + NL + "\t\t\t\t\t<Properties TriggerType=\"";
  protected final String TEXT_1070 = "\" Mode=\"";
  protected final String TEXT_1071 = "\">";
  protected final String TEXT_1072 = "" + NL + "\t\t\t\t\t\t<Condition>";
  protected final String TEXT_1073 = "</Condition>";
  protected final String TEXT_1074 = "" + NL + "\t\t\t\t\t</Properties>";
  protected final String TEXT_1075 = "" + NL + "\t\t\t\t\t<Action>";
  protected final String TEXT_1076 = "</Action>";
  protected final String TEXT_1077 = "" + NL + "\t\t\t\t\t<Logging>";
  protected final String TEXT_1078 = "</Logging>";
  protected final String TEXT_1079 = "" + NL + "\t\t\t\t</Event>";
  protected final String TEXT_1080 = "" + NL + "\t\t\t</Events>";
  protected final String TEXT_1081 = "" + NL + "\t\t\t<DynamicEvents>";
  protected final String TEXT_1082 = "" + NL + "\t\t\t\t<DynamicEventClass>";
  protected final String TEXT_1083 = "" + NL + "\t\t\t\t\t<Parameter>" + NL + "" + "\t\t\t\t\t\t<Name>";
  protected final String TEXT_1084 = "</Name>" + NL + "" + "\t\t\t\t\t\t<Type>";
  protected final String TEXT_1085 = "</Type>" + NL + "" + "\t\t\t\t\t</Parameter>";
  protected final String TEXT_1086 = "" + NL + "\t\t\t\t\t<Action>";
  protected final String TEXT_1087 = "</Action>";
  protected final String TEXT_1088 = "" + NL + "\t\t\t\t\t<Logging>";
  protected final String TEXT_1089 = "</Logging>";
  protected final String TEXT_1090 = "" + NL + "\t\t\t\t</DynamicEventClass>";
  protected final String TEXT_1091 = "" + NL + "\t\t\t</DynamicEvents>";
  protected final String TEXT_1092 = "" + NL + "\t\t\t<Functions>";
  protected final String TEXT_1093 = "" + NL + "\t\t\t\t<Function AccessType=\"";
  protected final String TEXT_1094 = "\" StaticFunction=\"";
  /**
   * The Function start tag closes in the same fragment that opens ReturnModificator. Every
   * Function written from these pieces therefore has ReturnModificator as its first child.
   */
  protected final String TEXT_1095 = "\">" + NL + "" + "\t\t\t\t\t<ReturnModificator>";
  protected final String TEXT_1096 = "</ReturnModificator>" + NL + "" + "\t\t\t\t\t<ReturnType>";
  protected final String TEXT_1097 = "</ReturnType>";
  protected final String TEXT_1098 = "" + NL + "\t\t\t\t\t<Parameter>" + NL + "" + "\t\t\t\t\t\t<Name>";
  protected final String TEXT_1099 = "</Name>" + NL + "" + "\t\t\t\t\t\t<Type>";
  protected final String TEXT_1100 = "</Type>" + NL + "" + "\t\t\t\t\t</Parameter>";
  protected final String TEXT_1101 = "" + NL + "\t\t\t\t\t<Body>";
  protected final String TEXT_1102 = "</Body>";
  protected final String TEXT_1103 = "" + NL + "\t\t\t\t</Function>";
  protected final String TEXT_1104 = "" + NL + "\t\t\t</Functions>";
  protected final String TEXT_1105 = "" + NL + "\t\t\t<TableFunctions>";
  protected final String TEXT_1106 = "" + NL + "\t\t\t\t<TableFunction AccessType=\"";
  protected final String TEXT_1107 = "\" StaticFunction=\"";
  protected final String TEXT_1108 = "\">";
  protected final String TEXT_1109 = "" + NL + "\t\t\t\t\t<InterpolationMethod>";
  /**
   * This piece closes InterpolationMethod and leaves OutOfRangeBehaviour open. The fragment
   * written after it has to close that element for the output to stay well-formed.
   */
  protected final String TEXT_1110 = "</InterpolationMethod>" + NL + "" + "\t\t\t\t\t<OutOfRangeBehaviour>";
}
