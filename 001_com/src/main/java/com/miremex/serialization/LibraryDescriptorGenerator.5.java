package com.miremex.serialization;

/**
 * Holds fixed XML text pieces. A value written between an opening piece and its matching closing
 * piece becomes an element's content, so pieces must be emitted in declaration-pair order. The tab
 * count in each piece encodes nesting depth: for example, Events at three tabs, Event at four,
 * Properties at five. Nothing here escapes the values placed between pieces.
 */
public class LibraryDescriptorGenerator extends GeneratorBase {
  /**
   * Uses the inherited nl when it is set, otherwise the platform line separator, so the same model
   * can produce different line endings on different systems. It must stay above every field that
   * concatenates NL: a simple-name forward reference in an instance initializer does not compile.
   */
  public final String NL = nl == null ? System.getProperties().getProperty("line.separator") : nl;
  protected final String TEXT_1059 = "</Counting>";
  protected final String TEXT_1060 = NL + "\t\t\t\t\t\t<Item>";
  protected final String TEXT_1061 = "</Item>";
  protected final String TEXT_1062 = NL + "\t\t\t\t\t\t<Collection>";
  protected final String TEXT_1063 = "</Collection>";
  protected final String TEXT_1064 = NL + "\t\t\t\t\t</Properties>";
  protected final String TEXT_1065 = NL + "\t\t\t\t</ActionChartElement>";
  protected final String TEXT_1066 = NL + "\t\t\t</ActionChartElements>";
  protected final String TEXT_1067 = NL + "\t\t\t<Events>";
  protected final String TEXT_1068 = NL + "\t\t\t\t<Event>";
  /**
   * The TriggerType and Mode values land inside double quotes. A value containing a double quote
   * or an ampersand would end the attribute early unless the caller escapes it.
   */
  protected final String TEXT_1069 = NL + "\t\t\t\t\t<Properties TriggerType=\"";
  protected final String TEXT_1070 = "\" Mode=\"";
  /**
   * Closes the Properties start tag. The Condition element that follows is nested inside
   * Properties.
   */
  protected final String TEXT_1071 = "\">";
  protected final String TEXT_1072 = NL + "\t\t\t\t\t\t<Condition>";
  protected final String TEXT_1073 = "</Condition>";
  /**
   * Has the same text as TEXT_1064 but is a separate field, so editing one leaves the other
   * unchanged. The same applies to the other repeated pieces below.
   */
  protected final String TEXT_1074 = NL + "\t\t\t\t\t</Properties>";
  protected final String TEXT_1075 = NL + "\t\t\t\t\t<Action>";
  protected final String TEXT_1076 = "</Action>";
  protected final String TEXT_1077 = NL + "\t\t\t\t\t<Logging>";
  protected final String TEXT_1078 = "</Logging>";
  protected final String TEXT_1079 = NL + "\t\t\t\t</Event>";
  protected final String TEXT_1080 = NL + "\t\t\t</Events>";
  protected final String TEXT_1081 = NL + "\t\t\t<DynamicEvents>";
  protected final String TEXT_1082 = NL + "\t\t\t\t<DynamicEventClass>";
  /**
   * Opens both Parameter and Name. TEXT_1084 closes Name and opens Type, and TEXT_1085 closes Type
   * and Parameter. A parameter is therefore always the name followed by the type, with nothing
   * written in between.
   */
  protected final String TEXT_1083 = NL + "\t\t\t\t\t<Parameter>" + NL + "\t\t\t\t\t\t<Name>";
  protected final String TEXT_1084 = "</Name>" + NL + "\t\t\t\t\t\t<Type>";
  protected final String TEXT_1085 = "</Type>" + NL + "\t\t\t\t\t</Parameter>";
  protected final String TEXT_1086 = NL + "\t\t\t\t\t<Action>";
  protected final String TEXT_1087 = "</Action>";
  protected final String TEXT_1088 = NL + "\t\t\t\t\t<Logging>";
  protected final String TEXT_1089 = "</Logging>";
  protected final String TEXT_1090 = NL + "\t\t\t\t</DynamicEventClass>";
  protected final String TEXT_1091 = NL + "\t\t\t</DynamicEvents>";
  protected final String TEXT_1092 = NL + "\t\t\t<Functions>";
  protected final String TEXT_1093 = NL + "\t\t\t\t<Function AccessType=\"";
  protected final String TEXT_1094 = "\" StaticFunction=\"";
  /**
   * Ends the Function start tag and opens ReturnModificator. AccessType and StaticFunction are the
   * only attributes, and the return modifier value must be written immediately after this piece.
   */
  protected final String TEXT_1095 = "\">" + NL + "\t\t\t\t\t<ReturnModificator>";
  protected final String TEXT_1096 = "</ReturnModificator>" + NL + "\t\t\t\t\t<ReturnType>";
  protected final String TEXT_1097 = "</ReturnType>";
  protected final String TEXT_1098 = NL + "\t\t\t\t\t<Parameter>" + NL + "\t\t\t\t\t\t<Name>";
  protected final String TEXT_1099 = "</Name>" + NL + "\t\t\t\t\t\t<Type>";
  protected final String TEXT_1100 = "</Type>" + NL + "\t\t\t\t\t</Parameter>";
  protected final String TEXT_1101 = NL + "\t\t\t\t\t<Body>";
  protected final String TEXT_1102 = "</Body>";
  protected final String TEXT_1103 = NL + "\t\t\t\t</Function>";
  protected final String TEXT_1104 = NL + "\t\t\t</Functions>";
  protected final String TEXT_1105 = NL + "\t\t\t<TableFunctions>";
  protected final String TEXT_1106 = NL + "\t\t\t\t<TableFunction AccessType=\"";
  protected final String TEXT_1107 = "\" StaticFunction=\"";
  protected final String TEXT_1108 = "\">";
  protected final String TEXT_1109 = NL + "\t\t\t\t\t<InterpolationMethod>";
  /**
   * Closes InterpolationMethod and opens OutOfRangeBehaviour in one piece, so these two values are
   * always adjacent and in this order.
   */
  protected final String TEXT_1110 = "</InterpolationMethod>" + NL + "\t\t\t\t\t<OutOfRangeBehaviour>";
  protected final String TEXT_1111 = "</OutOfRangeBehaviour>";
  protected final String TEXT_1112 = NL + "\t\t\t\t\t<OutOfRangeCustomValue>";
  protected final String TEXT_1113 = "</OutOfRangeCustomValue>";
  protected final String TEXT_1114 = NL + "\t\t\t\t\t<ApproximationOrder>";
  protected final String TEXT_1115 = "</ApproximationOrder>" + NL + "\t\t\t\t\t<LoadFromDatabase>";
  /**
   * Opens ValuesQuery. Its closing tag is placed on a new line by TEXT_1117.
   */
  protected final String TEXT_1116 = "</LoadFromDatabase>" + NL + "\t\t\t\t\t<ValuesQuery>";
  protected final String TEXT_1117 = NL + "\t\t\t\t\t</ValuesQuery>" + NL + "// arguments and values";
  protected final String TEXT_1118 = NL + "\t\t\t\t\t<Argument>";
  protected final String TEXT_1119 = "</Argument>";
  protected final String TEXT_1120 = NL + "\t\t\t\t\t<Value>";
  protected final String TEXT_1121 = "</Value>";
  protected final String TEXT_1122 = NL + "\t\t\t\t</TableFunction>";
  protected final String TEXT_1123 = NL + "\t\t\t</TableFunctions>";
  protected final String TEXT_1124 = NL + "\t\t\t<CustomDistributions>";
  protected final String TEXT_1125 = NL + "\t\t\t\t<CustomDistribution>";
  protected final String TEXT_1126 = NL + "\t\t\t\t\t<InterpolationMethod>";
  /**
   * A custom distribution writes its fields in a fixed chain: InterpolationMethod, Type,
   * DefinitionType, Static, LoadFromDatabase, then the queries. Each piece closes one element and
   * opens the next.
   */
  protected final String TEXT_1127 = "</InterpolationMethod>" + NL + "\t\t\t\t\t<Type>";
  protected final String TEXT_1128 = "</Type>" + NL + "\t\t\t\t\t<DefinitionType>";
  protected final String TEXT_1129 = "</DefinitionType>" + NL + "\t\t\t\t\t<Static>";
  protected final String TEXT_1130 = "</Static>" + NL + "\t\t\t\t\t<LoadFromDatabase>";
  protected final String TEXT_1131 = "</LoadFromDatabase>" + NL + "\t\t\t\t\t<RangesQuery>";
  protected final String TEXT_1132 = NL + "\t\t\t\t\t</RangesQuery>" + NL + "\t\t\t\t\t<FrequencyQuery>";
  protected final String TEXT_1133 = NL + "\t\t\t\t\t</FrequencyQuery>" + NL + "\t\t\t\t\t<SampleQuery>";
  protected final String TEXT_1134 = NL + "\t\t\t\t\t</SampleQuery>" + NL + "\t\t\t\t\t<OptionQuery>";
  protected final String TEXT_1135 = NL + "\t\t\t\t\t</OptionQuery>\t\t\t\t\t";
  protected final String TEXT_1136 = NL + "\t\t\t\t\t<Argument>";
  protected final String TEXT_1137 = "</Argument>";
  protected final String TEXT_1138 = NL + "\t\t\t\t\t<Value>";
  protected final String TEXT_1139 = "</Value>";
  protected final String TEXT_1140 = "\t\t\t\t\t" + NL + "\t\t\t\t\t<OptionListID>";
  protected final String TEXT_1141 = "</OptionListID>" + NL + "\t\t\t\t\t<OptionValues>";
  protected final String TEXT_1142 = NL + "\t\t\t\t\t\t<OptionValue>";
  protected final String TEXT_1143 = "\t\t\t\t\t\t" + NL + "\t\t\t\t\t\t\t<OptionID>";
  protected final String TEXT_1144 = "</OptionID>" + NL + "\t\t\t\t\t\t\t<Value>";
  protected final String TEXT_1145 = "</Value>" + NL + "\t\t\t\t\t\t</OptionValue>";
  protected final String TEXT_1146 = "\t\t\t\t" + NL + "\t\t\t\t\t</OptionValues>";
  protected final String TEXT_1147 = NL + "\t\t\t\t\t<Argument>";
  protected final String TEXT_1148 = "</Argument>";
  protected final String TEXT_1149 = NL + "\t\t\t\t\t<SampleEntry>";
  protected final String TEXT_1150 = "</SampleEntry>";
  protected final String TEXT_1151 = "\t\t\t\t" + NL + "\t\t\t\t</CustomDistribution>";
  protected final String TEXT_1152 = "\t\t" + NL + "\t\t\t</CustomDistributions>";
  protected final String TEXT_1153 = NL + "\t\t\t<Schedules>";
  protected final String TEXT_1154 = NL + "\t\t\t\t<Schedule>";
  protected final String TEXT_1155 = NL + "\t\t\t\t\t<ValueType>";
  protected final String TEXT_1156 = "</ValueType>";
  protected final String TEXT_1157 = NL + "\t\t\t\t\t<UnitType>";
  protected final String TEXT_1158 = "</UnitType>";
  /**
   * The unit class value goes into the Class attribute, and the unit value itself goes between
   * TEXT_1160 and TEXT_1161.
   */
  protected final String TEXT_1159 = NL + "\t\t\t\t\t<UnitOfValue Class=\"";
  protected final String TEXT_1160 = "\">";
  protected final String TEXT_1161 = "</UnitOfValue>";
  protected final String TEXT_1162 = NL + "\t\t\t\t\t<DefaultValue>";
  protected final String TEXT_1163 = "</DefaultValue>" + NL + "\t\t\t\t\t<RepresentationMode>";
  protected final String TEXT_1164 = "</RepresentationMode>" + NL + "\t\t\t\t\t<RepresentationType>";
  protected final String TEXT_1165 = "</RepresentationType>" + NL + "\t\t\t\t\t<FirstDayOfWeek>";
  protected final String TEXT_1166 = "</FirstDayOfWeek>" + NL + "\t\t\t\t\t<TimeUnitsInterval>";
  protected final String TEXT_1167 = "</TimeUnitsInterval>" + NL + "\t\t\t\t\t<RepeatTime>";
  protected final String TEXT_1168 = "</RepeatTime>" + NL + "\t\t\t\t\t<RepeatTimeInterval>";
  protected final String TEXT_1169 = "</RepeatTimeInterval>" + NL + "\t\t\t\t\t<IsSnapTo>";
  protected final String TEXT_1170 = "</IsSnapTo>" + NL + "\t\t\t\t\t<SnapTo>";
  protected final String TEXT_1171 = "</SnapTo>" + NL + "\t\t\t\t\t<SnapToTimeUnits>";
  protected final String TEXT_1172 = "</SnapToTimeUnits>" + NL + "\t\t\t\t\t<AllDayExceptionMode>";
  protected final String TEXT_1173 = "</AllDayExceptionMode>" + NL + "\t\t\t\t\t<LoadFromDatabase>";
  protected final String TEXT_1174 = "</LoadFromDatabase>" + NL + "\t\t\t\t\t<IntervalsQuery>";
  protected final String TEXT_1175 = NL + "\t\t\t\t\t</IntervalsQuery>";
  protected final String TEXT_1176 = NL + "\t\t\t\t\t<Action>";
  protected final String TEXT_1177 = "</Action>";
  protected final String TEXT_1178 = NL + "\t\t\t\t\t<Intervals>";
  /**
   * Opens Interval and Start together. An interval is the start, end and value in that order,
   * closed by TEXT_1182.
   */
  protected final String TEXT_1179 = NL + "\t\t\t\t\t\t<Interval>" + NL + "\t\t\t\t\t\t\t<Start>";
  protected final String TEXT_1180 = "</Start>" + NL + "\t\t\t\t\t\t\t<End>";
  protected final String TEXT_1181 = "</End>" + NL + "\t\t\t\t\t\t\t<Value>";
  protected final String TEXT_1182 = "</Value>" + NL + "\t\t\t\t\t\t</Interval>";
  protected final String TEXT_1183 = NL + "\t\t\t\t\t</Intervals>" + NL + "\t\t\t\t\t<Exceptions>";
  /**
   * An exception writes Annually first, then Start, End and Value.
   */
  protected final String TEXT_1184 = NL + "\t\t\t\t\t\t<Exception>" + NL + "\t\t\t\t\t\t\t<Annually>";
  protected final String TEXT_1185 = "</Annually>" + NL + "\t\t\t\t\t\t\t<Start>";
  protected final String TEXT_1186 = "</Start>" + NL + "\t\t\t\t\t\t\t<End>";
  protected final String TEXT_1187 = "</End>" + NL + "\t\t\t\t\t\t\t<Value>";
  protected final String TEXT_1188 = "</Value>" + NL + "\t\t\t\t\t\t</Exception>";
  protected final String TEXT_1189 = NL + "\t\t\t\t\t</Exceptions>" + NL + "\t\t\t\t</Schedule>";
  protected final String TEXT_1190 = NL + "\t\t\t</Schedules>";
  protected final String TEXT_1191 = NL + "\t\t\t<AnalysisData>";
  protected final String TEXT_1192 = NL + "    \t\t\t<DataSet>";
  protected final String TEXT_1193 = NL + "\t\t\t\t\t<SamplesToKeep>";
  protected final String TEXT_1194 = "</SamplesToKeep>" + NL + "\t\t\t\t</DataSet>";
  protected final String TEXT_1195 = NL + "    \t\t\t<Statistics>";
  protected final String TEXT_1196 = NL + "\t\t\t\t\t<Discrete>";
  protected final String TEXT_1197 = "</Discrete>";
  protected final String TEXT_1198 = NL + "\t\t\t\t\t<ValueCode>";
  protected final String TEXT_1199 = "</ValueCode>";
  protected final String TEXT_1200 = NL + "\t\t\t\t</Statistics>";
  protected final String TEXT_1201 = NL + "    \t\t\t<HistogramData>";
  protected final String TEXT_1202 = NL + "\t\t\t\t\t<Value>";
  /**
   * Closes Value and opens NumberOfIntervals. The histogram value and its interval count are
   * always written back to back.
   */
  protected final String TEXT_1203 = "</Value>" + NL + "\t\t\t\t\t<NumberOfIntervals>";
  protected final String TEXT_1204 = "</NumberOfIntervals>" + NL + "\t\t\t\t\t<MinMaxAutodetect>";
  protected final String TEXT_1205 = "</MinMaxAutodetect>";
  protected final String TEXT_1206 = NL + "\t\t\t\t\t<RangeMinExpression>";
  protected final String TEXT_1207 = "</RangeMinExpression>";
  protected final String TEXT_1208 = NL + "\t\t\t\t\t<RangeMaxExpression>";
  protected final String TEXT_1209 = "</RangeMaxExpression>";
  protected final String TEXT_1210 = NL + "\t\t\t\t\t<InitialIntervalSize>";
  protected final String TEXT_1211 = "</InitialIntervalSize>";
  protected final String TEXT_1212 = NL + "\t\t\t\t\t<CalculateCDF>";
  protected final String TEXT_1213 = "</CalculateCDF>" + NL + "\t\t\t\t\t<CalculatePercentiles>";
  protected final String TEXT_1214 = "</CalculatePercentiles>" + NL + "\t\t\t\t\t<LowPercent>";
  /**
   * Ends with HighPercent open, so the next text written becomes the high percentile value.
   */
  protected final String TEXT_1215 = "</LowPercent>" + NL + "\t\t\t\t\t<HighPercent>";
}
