package com.miremex.serialization;

public class ProjectFileGenerator extends GeneratorBase {
  /**
   * Taken from the inherited nl when it is set, otherwise from the JVM's line separator, so output
   * line endings follow the platform. For example, with "\r\n" TEXT_1112 becomes "\r\n" plus five
   * tabs and "<OutOfRangeCustomValue>". NL must stay declared above every TEXT_ field: they read
   * it while initializing, and Java rejects a forward reference to it by simple name.
   */
  public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl;
  /**
   * Each fragment holds the markup between two written values. A value goes between an opening and
   * a closing fragment. For example, TEXT_1112 + "0" + TEXT_1113 yields one line:
   * <OutOfRangeCustomValue>0</OutOfRangeCustomValue>. The tab count gives the nesting depth: three
   * tabs for a section, four for an entry, five for its fields, six for items inside a field.
   */
  protected final String TEXT_1111 = "</OutOfRangeBehaviour>";
  protected final String TEXT_1112 = NL + "\t\t\t\t\t<OutOfRangeCustomValue>";
  protected final String TEXT_1113 = "</OutOfRangeCustomValue>";
  protected final String TEXT_1114 = NL + "\t\t\t\t\t<ApproximationOrder>";
  /**
   * Closes one element and opens the next in one string, so the two values must be written in
   * exactly this order with nothing between them.
   */
  protected final String TEXT_1115 = "</ApproximationOrder>" + NL + "\t\t\t\t\t<LoadFromDatabase>";
  protected final String TEXT_1116 = "</LoadFromDatabase>" + NL + "\t\t\t\t\t<ValuesQuery>";
  /**
   * Besides closing ValuesQuery, this writes the literal text "// arguments and values" on its own
   * line of the output.
   */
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
  protected final String TEXT_1127 = "</InterpolationMethod>" + NL + "\t\t\t\t\t<Type>";
  protected final String TEXT_1128 = "</Type>" + NL + "\t\t\t\t\t<DefinitionType>";
  protected final String TEXT_1129 = "</DefinitionType>" + NL + "\t\t\t\t\t<Static>";
  protected final String TEXT_1130 = "</Static>" + NL + "\t\t\t\t\t<LoadFromDatabase>";
  protected final String TEXT_1131 = "</LoadFromDatabase>" + NL + "\t\t\t\t\t<RangesQuery>";
  /**
   * The query text is followed by a line break before its closing tag, unlike single-line fields
   * such as LoadFromDatabase.
   */
  protected final String TEXT_1132 = NL + "\t\t\t\t\t</RangesQuery>" + NL + "\t\t\t\t\t<FrequencyQuery>";
  protected final String TEXT_1133 = NL + "\t\t\t\t\t</FrequencyQuery>" + NL + "\t\t\t\t\t<SampleQuery>";
  protected final String TEXT_1134 = NL + "\t\t\t\t\t</SampleQuery>" + NL + "\t\t\t\t\t<OptionQuery>";
  protected final String TEXT_1135 = NL + "\t\t\t\t\t</OptionQuery>\t\t\t\t\t";
  /**
   * Same text as TEXT_1118 and TEXT_1147. Each is a separate constant, so editing one changes only
   * the output at its own place.
   */
  protected final String TEXT_1136 = NL + "\t\t\t\t\t<Argument>";
  protected final String TEXT_1137 = "</Argument>";
  protected final String TEXT_1138 = NL + "\t\t\t\t\t<Value>";
  protected final String TEXT_1139 = "</Value>";
  /**
   * The leading tabs come before NL, so they end up as trailing whitespace on the preceding output
   * line.
   */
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
   * Together with TEXT_1160 and TEXT_1161 this forms <UnitOfValue Class="c">u</UnitOfValue>. The
   * attribute value is written between this fragment and TEXT_1160.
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
   * Opens the Interval entry and its first field together. An Interval is always written as Start,
   * End, Value, and TEXT_1182 closes it.
   */
  protected final String TEXT_1179 = NL + "\t\t\t\t\t\t<Interval>" + NL + "\t\t\t\t\t\t\t<Start>";
  protected final String TEXT_1180 = "</Start>" + NL + "\t\t\t\t\t\t\t<End>";
  protected final String TEXT_1181 = "</End>" + NL + "\t\t\t\t\t\t\t<Value>";
  protected final String TEXT_1182 = "</Value>" + NL + "\t\t\t\t\t\t</Interval>";
  protected final String TEXT_1183 = NL + "\t\t\t\t\t</Intervals>" + NL + "\t\t\t\t\t<Exceptions>";
  /**
   * Annually is always the first field of an Exception, before Start, End and Value.
   */
  protected final String TEXT_1184 = NL + "\t\t\t\t\t\t<Exception>" + NL + "\t\t\t\t\t\t\t<Annually>";
  protected final String TEXT_1185 = "</Annually>" + NL + "\t\t\t\t\t\t\t<Start>";
  protected final String TEXT_1186 = "</Start>" + NL + "\t\t\t\t\t\t\t<End>";
  protected final String TEXT_1187 = "</End>" + NL + "\t\t\t\t\t\t\t<Value>";
  protected final String TEXT_1188 = "</Value>" + NL + "\t\t\t\t\t\t</Exception>";
  protected final String TEXT_1189 = NL + "\t\t\t\t\t</Exceptions>" + NL + "\t\t\t\t</Schedule>";
  protected final String TEXT_1190 = NL + "\t\t\t</Schedules>";
  protected final String TEXT_1191 = NL + "\t\t\t<AnalysisData>";
  /**
   * Starts with four spaces before the tabs, and those spaces are copied into the output as they
   * stand, like TEXT_1195, TEXT_1201 and TEXT_1218.
   */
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
  protected final String TEXT_1215 = "</LowPercent>" + NL + "\t\t\t\t\t<HighPercent>";
  protected final String TEXT_1216 = "</HighPercent>" + NL + "\t\t\t\t\t<Title>";
  protected final String TEXT_1217 = "</Title>" + NL + "\t\t\t\t</HistogramData>";
  protected final String TEXT_1218 = NL + "    \t\t\t<Histogram2DData>";
  protected final String TEXT_1219 = NL + "\t\t\t\t\t<HorizontalIntervals>";
  protected final String TEXT_1220 = "</HorizontalIntervals>" + NL + "\t\t\t\t\t<VerticalIntervals>";
  protected final String TEXT_1221 = "</VerticalIntervals>";
  protected final String TEXT_1222 = NL + "\t\t\t\t\t<VerticalRangeFromExpression>";
  protected final String TEXT_1223 = "</VerticalRangeFromExpression>";
  protected final String TEXT_1224 = NL + "\t\t\t\t\t<VerticalRangeToExpression>";
  protected final String TEXT_1225 = "</VerticalRangeToExpression>";
  protected final String TEXT_1226 = NL + "\t\t\t\t\t<HorizontalRangeFromExpression>";
  protected final String TEXT_1227 = "</HorizontalRangeFromExpression>";
  protected final String TEXT_1228 = NL + "\t\t\t\t\t<HorizontalRangeToExpression>";
  protected final String TEXT_1229 = "</HorizontalRangeToExpression>";
  protected final String TEXT_1230 = NL + "\t\t\t\t\t<Envelope>";
  protected final String TEXT_1231 = "</Envelope>";
  protected final String TEXT_1232 = NL + "\t\t\t\t</Histogram2DData>";
  protected final String TEXT_1233 = NL + "\t\t\t</AnalysisData>";
  protected final String TEXT_1234 = NL + "\t\t\t<Connectivity>";
  protected final String TEXT_1235 = NL + "\t\t\t\t<Database>";
  protected final String TEXT_1236 = NL + "\t\t\t\t</Database>";
  protected final String TEXT_1237 = NL + "\t\t\t\t<Query>";
  protected final String TEXT_1238 = NL + "\t\t\t\t\t<QueryType>";
  protected final String TEXT_1239 = "</QueryType>" + NL + "\t\t\t\t\t<SqlStatement>";
  protected final String TEXT_1240 = "</SqlStatement>" + NL + "\t\t\t\t\t<IsMapping>";
  protected final String TEXT_1241 = "</IsMapping>" + NL + "\t\t\t\t\t<MappingType>";
  protected final String TEXT_1242 = "</MappingType>";
  protected final String TEXT_1243 = NL + "\t\t\t\t\t<EmbeddedObjectReference>";
  protected final String TEXT_1244 = "\t\t\t\t\t" + NL + "\t\t\t\t\t</EmbeddedObjectReference>";
  protected final String TEXT_1245 = NL + "\t\t\t\t\t<CollectionReference>";
  protected final String TEXT_1246 = "\t\t\t\t\t" + NL + "\t\t\t\t\t</CollectionReference>";
  protected final String TEXT_1247 = NL + "\t\t\t\t\t<MapPair>" + NL + "\t\t\t\t\t\t<First>";
  protected final String TEXT_1248 = "</First>" + NL + "\t\t\t\t\t\t<Second>";
  protected final String TEXT_1249 = "</Second>" + NL + "\t\t\t\t\t</MapPair>";
  protected final String TEXT_1250 = NL + "\t\t\t\t\t<ExecuteOnStartup>";
  protected final String TEXT_1251 = "</ExecuteOnStartup>";
  protected final String TEXT_1252 = NL + "\t\t\t\t</Query>";
  protected final String TEXT_1253 = NL + "\t\t\t\t<KeyValueTable>";
  protected final String TEXT_1254 = NL + "\t\t\t\t\t<KeyColumnType>";
  /**
   * The tabs after each closing tag in this group are also written into the output before the line
   * break.
   */
  protected final String TEXT_1255 = "</KeyColumnType>\t\t\t\t\t" + NL + "\t\t\t\t\t<KeyColumnName>";
  protected final String TEXT_1256 = "</KeyColumnName>\t\t\t\t\t" + NL + "\t\t\t\t\t<ValueColumnType>";
  protected final String TEXT_1257 = "</ValueColumnType>\t\t\t\t\t" + NL + "\t\t\t\t\t<ValueColumnName>";
  protected final String TEXT_1258 = "</ValueColumnName>\t\t\t\t\t" + NL + "\t\t\t\t</KeyValueTable>";
  protected final String TEXT_1259 = NL + "\t\t\t\t<Insert>";
  protected final String TEXT_1260 = NL + "\t\t\t\t\t<MapPair>" + NL + "\t\t\t\t\t\t<First>";
  protected final String TEXT_1261 = "</First>" + NL + "\t\t\t\t\t\t<Second>";
  protected final String TEXT_1262 = "</Second>" + NL + "\t\t\t\t\t</MapPair>";
  protected final String TEXT_1263 = NL + "\t\t\t\t</Insert>";
  protected final String TEXT_1264 = NL + "\t\t\t\t<Update>";
  protected final String TEXT_1265 = NL + "\t\t\t\t\t<KeyColumnName>";
  protected final String TEXT_1266 = "</KeyColumnName>";
  /**
   * Opens MappingTable and its KeyValue child in one string. The KeyValue value must come right
   * after this fragment.
   */
  protected final String TEXT_1267 = NL + "\t\t\t\t\t<MappingTable>" + NL + "\t\t\t\t\t\t<KeyValue>";
  protected final String TEXT_1268 = "</KeyValue>";
  /**
   * Starts a MapPair inside MappingTable. It is nested one level deeper than the MapPair of
   * TEXT_1247 and TEXT_1260, so it has one more tab.
   */
  protected final String TEXT_1269 = "\t\t\t\t\t" + NL + "\t\t\t\t\t\t<MapPair>" + NL + "\t\t\t\t\t\t\t<First>";
  protected final String TEXT_1270 = "</First>" + NL + "\t\t\t\t\t\t\t<Second>";
}
