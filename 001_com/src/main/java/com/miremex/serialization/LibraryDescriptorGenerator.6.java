package com.miremex.serialization;

public class LibraryDescriptorGenerator extends com.miremex.serialization.GeneratorBase
{
  /**
   * This is non-null only inside create, between setting and resetting it. A direct new
   * LibraryDescriptorGenerator() therefore normally uses the system line separator.
   */
  protected static String nl;
  /**
   * NL is fixed once per instance, while its field initializers run. A later change to nl does not
   * affect generators already built. For example, create("\n") gives TEXT_1320 the value "\n",
   * while create(null) falls back to the system separator.
   */
  public final String NL = (LibraryDescriptorGenerator.nl == null) ? System.getProperties().getProperty("line.separator") : LibraryDescriptorGenerator.nl;
  /**
   * Every TEXT field below reads NL, and instance initializers run in source order. NL must stay
   * declared above them, or they would be built before NL is set.
   */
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
  /**
   * The tab count encodes nesting depth. Children of Query use five tabs, one more than Query's
   * four, and new fragments should follow the same rule.
   */
  protected final String TEXT_1238 = NL + "\t\t\t\t\t<QueryType>";
  /**
   * Each fragment closes the tag of the value written before it and opens the next one. For
   * example, TEXT_1238 + "X" + TEXT_1239 yields <QueryType>X</QueryType>, then a new line and
   * <SqlStatement>. Keep each opening and closing pair split across adjacent fragments in this
   * way.
   */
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
  protected final String TEXT_1252 = NL +
"\t\t\t\t</Query>";
  protected final String TEXT_1253 = NL + "\t\t\t\t<KeyValueTable>";
  protected final String TEXT_1254 = NL + "\t\t\t\t\t<KeyColumnType>";
  protected final String TEXT_1255 = "</KeyColumnType>\t\t\t\t\t" + NL + "\t\t\t\t\t<KeyColumnName>";
  protected final String TEXT_1256 = "</KeyColumnName>\t\t\t\t\t" + NL + "\t\t\t\t\t<ValueColumnType>";
  protected final String TEXT_1257 = "</ValueColumnType>\t\t\t\t\t" + NL + "\t\t\t\t\t<ValueColumnName>";
  protected final String TEXT_1258 = "</ValueColumnName>\t\t\t\t\t" + NL + "\t\t\t\t</KeyValueTable>";
  protected final String TEXT_1259 = NL + "\t\t\t\t<Insert>";
  /**
   * This is the same text as TEXT_1247 to TEXT_1249, but it is a separate set of fields. Editing
   * one set does not change the other.
   */
  protected final String TEXT_1260 = NL + "\t\t\t\t\t<MapPair>" + NL + "\t\t\t\t\t\t<First>";
  protected final String TEXT_1261 = "</First>" + NL + "\t\t\t\t\t\t<Second>";
  protected final String TEXT_1262 = "</Second>" + NL + "\t\t\t\t\t</MapPair>";
  protected final String TEXT_1263 = NL + 
"\t\t\t\t</Insert>";
  protected final String TEXT_1264 = NL + "\t\t\t\t<Update>";
  protected final String TEXT_1265 = NL + 
"\t\t\t\t\t<KeyColumnName>";
  protected final String TEXT_1266 = "</KeyColumnName>";
  protected final String TEXT_1267 = NL + 
"\t\t\t\t\t<MappingTable>" + NL + "\t\t\t\t\t\t<KeyValue>";
  protected final String TEXT_1268 = "</KeyValue>";
  /**
   * MapPair entries inside MappingTable are indented one level deeper than those in Insert or
   * Query.
   */
  protected final String TEXT_1269 = "\t\t\t\t\t" + NL + "\t\t\t\t\t\t<MapPair>" + NL + "\t\t\t\t\t\t\t<First>";
  protected final String TEXT_1270 = "</First>" + NL + "\t\t\t\t\t\t\t<Second>";
  protected final String TEXT_1271 = "</Second>" + NL + "\t\t\t\t\t\t</MapPair>";
  protected final String TEXT_1272 = NL + 
"\t\t\t\t\t</MappingTable>";
  protected final String TEXT_1273 = NL + 
"\t\t\t\t</Update>";
  protected final String TEXT_1274 = NL + "\t\t\t\t<TextFile>";
  protected final String TEXT_1275 = NL + "\t\t\t\t\t<FileType>";
  protected final String TEXT_1276 = "</FileType>" + NL + "\t\t\t\t\t<Url>";
  protected final String TEXT_1277 = "</Url>";
  protected final String TEXT_1278 = NL + "\t\t\t\t\t<ResourceReference>";
  protected final String TEXT_1279 = NL + "\t\t\t\t\t</ResourceReference>";
  protected final String TEXT_1280 = NL + "\t\t\t\t\t<FileMode>";
  protected final String TEXT_1281 = "</FileMode>" + NL + "\t\t\t\t\t<CharsetName>";
  protected final String TEXT_1282 = "</CharsetName>" + NL + "\t\t\t\t\t<Separators>";
  protected final String TEXT_1283 = "</Separators>" + NL + "\t\t\t\t</TextFile>";
  protected final String TEXT_1284 = NL + "\t\t\t\t<ExcelFile>";
  protected final String TEXT_1285 = NL + "\t\t\t\t\t<ResourceReference>";
  protected final String TEXT_1286 = NL + "\t\t\t\t\t</ResourceReference>";
  protected final String TEXT_1287 = NL + "\t\t\t\t\t<SaveInSnapshot>";
  protected final String TEXT_1288 = "</SaveInSnapshot>" + NL + "\t\t\t\t\t<LoadOnStartup>";
  protected final String TEXT_1289 = "</LoadOnStartup>" + NL + "\t\t\t\t\t<SaveOnDispose>";
  protected final String TEXT_1290 = "</SaveOnDispose>" + NL + "\t\t\t\t</ExcelFile>";
  protected final String TEXT_1291 = NL + 
"\t\t\t</Connectivity>";
  protected final String TEXT_1292 = NL + "\t\t\t<AgentLinks>";
  protected final String TEXT_1293 = NL + 
"\t\t\t\t<AgentLink>";
  protected final String TEXT_1294 = NL + "\t\t\t\t\t<OnReceive>";
  protected final String TEXT_1295 = "</OnReceive>";
  protected final String TEXT_1296 = NL + "\t\t\t\t\t<HandleReceiveInConnections>";
  protected final String TEXT_1297 = "</HandleReceiveInConnections>" + NL + "\t\t\t\t\t<AgentLinkType>";
  protected final String TEXT_1298 = "</AgentLinkType>";
  protected final String TEXT_1299 = NL + "\t\t\t\t\t<AgentReferenceId>";
  protected final String TEXT_1300 = "</AgentReferenceId>";
  protected final String TEXT_1301 = NL + "\t\t\t\t\t<AgentLinkBidirectional>";
  protected final String TEXT_1302 = "</AgentLinkBidirectional>";
  protected final String TEXT_1303 = NL + "\t\t\t\t\t<BidirectionalPeerId>";
  protected final String TEXT_1304 = "</BidirectionalPeerId>";
  protected final String TEXT_1305 = NL + "\t\t\t\t\t<MessageType>";
  protected final String TEXT_1306 = "</MessageType>";
  protected final String TEXT_1307 = NL + "\t\t\t\t\t<StatechartReference>";
  protected final String TEXT_1308 = NL + "\t\t\t\t\t</StatechartReference>";
  /**
   * This fragment carries its own value, so nothing is written between it and the next fragment.
   */
  protected final String TEXT_1309 = NL + "\t\t\t\t\t<DrawLine>true</DrawLine>";
  protected final String TEXT_1310 = NL + "\t\t\t\t\t<LineStyle>";
  protected final String TEXT_1311 = "</LineStyle>" + NL + "\t\t\t\t\t<LineWidth>";
  protected final String TEXT_1312 = "</LineWidth>";
  protected final String TEXT_1313 = NL + "\t\t\t\t\t<LineColor>";
  protected final String TEXT_1314 = "</LineColor>";
  protected final String TEXT_1315 = NL + "\t\t\t\t\t<LineZOrder>";
  protected final String TEXT_1316 = "</LineZOrder>" + NL + "\t\t\t\t\t<LineArrow>";
  protected final String TEXT_1317 = "</LineArrow>" + NL + "\t\t\t\t\t<LineArrowPosition>";
  protected final String TEXT_1318 = "</LineArrowPosition>" + NL + 
"\t\t\t\t</AgentLink>";
  protected final String TEXT_1319 = NL + "\t\t\t</AgentLinks>";
  /**
   * These bare NL fragments only add a line break between sections.
   */
  protected final String TEXT_1320 = NL;
  protected final String TEXT_1321 = NL + "\t\t\t<ContainerLinks>";
  protected final String TEXT_1322 = NL + "\t\t\t\t<ContainerLink>";
  protected final String TEXT_1323 = NL + "\t\t\t\t\t<ActiveObjectClass>";
  protected final String TEXT_1324 = NL + "\t\t\t\t\t</ActiveObjectClass>";
  protected final String TEXT_1325 = NL + "\t\t\t\t</ContainerLink>";
  protected final String TEXT_1326 = NL + "\t\t\t</ContainerLinks>";
  protected final String TEXT_1327 = NL + "\t\t\t<EmbeddedObjects>";
  protected final String TEXT_1328 = NL + "\t\t\t\t<EmbeddedObject>";
  protected final String TEXT_1329 = NL + "\t\t\t\t</EmbeddedObject>";
  protected final String TEXT_1330 = NL + 
"\t\t\t</EmbeddedObjects>";
  protected final String TEXT_1331 = NL;
  protected final String TEXT_1332 = NL + 
"\t\t</ActiveObjectClass>" + NL + "\t\t</ActiveObjectClassEntry>";
  protected final String TEXT_1333 = NL + 
"\t</ActiveObjectClassEntries>";
  protected final String TEXT_1334 = NL + "\t<JavaClasses>";
  protected final String TEXT_1335 = NL + "\t\t<!--   =========   Java Class   ========  -->" + NL + "\t\t<JavaClass>";
  protected final String TEXT_1336 = NL + "\t\t\t<Text>";
  protected final String TEXT_1337 = "</Text>";
  protected final String TEXT_1338 = NL + 
"\t\t</JavaClass>";
  protected final String TEXT_1339 = NL + 
"\t</JavaClasses>";
  protected final String TEXT_1340 = NL;
  /**
   * The start tag is left open here so that attributes can be written before TEXT_1344 closes it
   * with ">".
   */
  protected final String TEXT_1341 = NL + "\t\t\t<LibraryPolicy ";
  /**
   * The value written between this fragment and TEXT_1343 ends up inside double quotes, forming
   * Edition="value".
   */
  protected final String TEXT_1342 = "Edition=\"";
  protected final String TEXT_1343 = "\"";
  protected final String TEXT_1344 = ">";
  protected final String TEXT_1345 = NL
            + "\t\t\t\t<Restriction>"
            + NL
            + "\t\t\t\t\t<Regex>";
  /**
   * Regex and MaxCount are filled in by the values written after TEXT_1345 and after this
   * fragment, in that order.
   */
  protected final String TEXT_1346 = "</Regex>"
            + NL
            + "\t\t\t\t\t<MaxCount>";
  protected final String TEXT_1347 = "</MaxCount>"
            + NL
            + "\t\t\t\t</Restriction>\t\t\t";
  protected final String TEXT_1348 = NL 
+ "\t\t\t</LibraryPolicy>";
  protected final String TEXT_1349 = "    ";
  protected final String TEXT_1350 = NL + "\t\t\t<Palette>";
  protected final String TEXT_1351 = NL + "\t\t\t\t<Category>"
            + NL 
            + "\t\t\t\t\t<Id>";
  protected final String TEXT_1352 = "</Id>";
  protected final String TEXT_1353 = NL + "\t\t\t\t\t<Element>";
  protected final String TEXT_1354 = "</Element>";
  protected final String TEXT_1355 = " "
            + NL
            + "\t\t\t\t\t<ActiveObjectClass>";
  protected final String TEXT_1356 = "</ActiveObjectClass>";
  protected final String TEXT_1357 = NL + "\t\t\t\t\t<LibraryElement>";
  protected final String TEXT_1358 = "</LibraryElement>";
  protected final String TEXT_1359 = NL 
+ "\t\t\t\t</Category>";
  protected final String TEXT_1360 = NL + "\t";
  protected final String TEXT_1361 = NL + "\t\t\t\t<ExtraElements>";
  protected final String TEXT_1362 = NL + "\t\t\t\t\t<AfterBlock>"
            + NL 
            + "\t\t\t\t\t\t<Name>";
  protected final String TEXT_1363 = "</Name>";
  protected final String TEXT_1364 = NL + "\t\t\t\t\t\t<Element>";
  protected final String TEXT_1365 = "</Element>";
  protected final String TEXT_1366 = NL + "\t\t\t\t\t</AfterBlock>";
  protected final String TEXT_1367 = NL + "\t\t\t\t</ExtraElements>";
  protected final String TEXT_1368 = "\t\t\t" + NL + "\t\t\t</Palette>";
  /**
   * This closes the root element and is preceded by one blank line.
   */
  protected final String TEXT_1369 = NL + NL + "</LibraryDescriptor>";
  protected final String TEXT_1370 = NL;

  public LibraryDescriptorGenerator()
  {
    // The constructor body runs after all field initializers, so NL and every TEXT field are
    // already built at this point.
    ALP = false;
  }

  /**
   * Creates a generator whose NL uses the given line separator (or the system one when null).
   */
  public static synchronized LibraryDescriptorGenerator create(String newlineOverride)
  {
    // The override has to be in the static field before construction, because the instance
    // initializers read it during new. The method is synchronized on the class so that two
    // concurrent create calls cannot see each other's override.
    LibraryDescriptorGenerator.nl = newlineOverride;
    LibraryDescriptorGenerator result = new LibraryDescriptorGenerator();
    // This resets the override so that later plain constructions do not inherit this caller's
    // separator.
    LibraryDescriptorGenerator.nl = null;
    return result;
  }

  @Override
  boolean accepts(String s)
  {
    // This returns false for every input, including null.
    return false;
  }
}
