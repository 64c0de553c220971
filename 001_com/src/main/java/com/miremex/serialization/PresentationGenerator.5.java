package com.miremex.serialization;

/**
 * Holds the fixed text fragments used to write presentation elements as tab-indented XML. The
 * fields are final and assigned once per instance, so NL is fixed when the instance is built.
 */
public class PresentationGenerator {
    /**
     * Uses the static nl when it is non-null, otherwise the platform line separator, so generated
     * lines end the same way as the host system's. NL must stay declared above the initializer
     * block, because Java runs field initializers and initializer blocks in textual order and the
     * block reads NL by simple name.
     */
    public final String NL = PresentationGenerator.nl == null ? System.getProperties().getProperty("line.separator")
            : PresentationGenerator.nl;
    /**
     * The fragments fit around values written between them. A fragment that starts with NL and
     * tabs opens a child on a new line, and the fragment after it closes that child with no
     * leading newline, so the value sits on the same line as its tags.
     */
    protected final String TEXT_1229;
    protected final String TEXT_1230;
    protected final String TEXT_1231;
    protected final String TEXT_1232;
    protected final String TEXT_1233;
    protected final String TEXT_1234;
    protected final String TEXT_1235;
    protected final String TEXT_1236;
    protected final String TEXT_1237;
    protected final String TEXT_1238;
    protected final String TEXT_1239;
    protected final String TEXT_1240;
    protected final String TEXT_1241;
    protected final String TEXT_1242;
    protected final String TEXT_1243;
    protected final String TEXT_1244;
    protected final String TEXT_1245;
    protected final String TEXT_1246;
    protected final String TEXT_1247;
    protected final String TEXT_1248;
    protected final String TEXT_1249;
    protected final String TEXT_1250;
    protected final String TEXT_1251;
    protected final String TEXT_1252;
    protected final String TEXT_1253;
    protected final String TEXT_1254;
    protected final String TEXT_1255;
    protected final String TEXT_1256;
    protected final String TEXT_1257;
    protected final String TEXT_1258;
    protected final String TEXT_1259;
    protected final String TEXT_1260;
    protected final String TEXT_1261;
    protected final String TEXT_1262;
    protected final String TEXT_1263;
    protected final String TEXT_1264;
    protected final String TEXT_1265;
    protected final String TEXT_1266;
    protected final String TEXT_1267;
    protected final String TEXT_1268;
    protected final String TEXT_1269;
    protected final String TEXT_1270;

    protected final String TEXT_1271;
    protected final String TEXT_1272;
    protected final String TEXT_1273;
    protected final String TEXT_1274;
    protected final String TEXT_1275;
    protected final String TEXT_1276;
    protected final String TEXT_1277;
    protected final String TEXT_1278;
    protected final String TEXT_1279;
    protected final String TEXT_1280;
    protected final String TEXT_1281;
    protected final String TEXT_1282;
    protected final String TEXT_1283;
    protected final String TEXT_1284;
    protected final String TEXT_1285;
    protected final String TEXT_1286;
    protected final String TEXT_1287;
    protected final String TEXT_1288;
    protected final String TEXT_1289;
    protected final String TEXT_1290;
    protected final String TEXT_1291;
    protected final String TEXT_1292;
    protected final String TEXT_1293;
    protected final String TEXT_1294;
    protected final String TEXT_1295;
    protected final String TEXT_1296;
    protected final String TEXT_1297;
    protected final String TEXT_1298;
    protected final String TEXT_1299;
    protected final String TEXT_1300;
    protected final String TEXT_1301;
    protected final String TEXT_1302;
    protected final String TEXT_1303;
    protected final String TEXT_1304;
    protected final String TEXT_1305;
    protected final String TEXT_1306;
    protected final String TEXT_1307;
    protected final String TEXT_1308;
    protected final String TEXT_1309;
    protected final String TEXT_1310;
    protected final String TEXT_1311;
    protected final String TEXT_1312;
    protected final String TEXT_1313;
    protected final String TEXT_1314;
    protected final String TEXT_1315;
    protected final String TEXT_1316;
    protected final String TEXT_1317;
    protected final String TEXT_1318;
    protected final String TEXT_1319;
    protected final String TEXT_1320;
    protected final String TEXT_1321;
    protected final String TEXT_1322;
    protected final String TEXT_1323;
    protected final String TEXT_1324;
    protected final String TEXT_1325;
    protected final String TEXT_1326;
    protected final String TEXT_1327;
    protected final String TEXT_1328;
    protected final String TEXT_1329;
    protected final String TEXT_1330;
    protected final String TEXT_1331;
    protected final String TEXT_1332;
    protected final String TEXT_1333;
    protected final String TEXT_1334;
    protected final String TEXT_1335;
    protected final String TEXT_1336;
    protected final String TEXT_1337;
    protected final String TEXT_1338;
    protected final String TEXT_1339;
    protected final String TEXT_1340;
    protected final String TEXT_1341;
    protected final String TEXT_1342;
    protected final String TEXT_1343;
    protected final String TEXT_1344;
    protected final String TEXT_1345;
    protected final String TEXT_1346;
    protected final String TEXT_1347;
    protected final String TEXT_1348;
    protected final String TEXT_1349;
    protected final String TEXT_1350;
    protected final String TEXT_1351;
    protected final String TEXT_1352;
    protected final String TEXT_1353;
    protected final String TEXT_1354;
    protected final String TEXT_1355;
    protected final String TEXT_1356;
    protected final String TEXT_1357;
    protected final String TEXT_1358;
    protected final String TEXT_1359;
    protected final String TEXT_1360;
    protected final String TEXT_1361;
    protected final String TEXT_1362;
    protected final String TEXT_1363;
    protected final String TEXT_1364;
    protected final String TEXT_1365;
    protected final String TEXT_1366;
    protected final String TEXT_1367;
    protected final String TEXT_1368;
    protected final String TEXT_1369;
    protected final String TEXT_1370;
    protected final String TEXT_1371;
    protected final String TEXT_1372;
    protected final String TEXT_1373;
    protected final String TEXT_1374;
    protected final String TEXT_1375;
    protected final String TEXT_1376;
    protected final String TEXT_1377;
    protected final String TEXT_1378;
    protected final String TEXT_1379;
    protected final String TEXT_1380;
    protected final String TEXT_1381;
    protected final String TEXT_1382;
    protected final String TEXT_1383;
    protected final String TEXT_1384;
    protected final String TEXT_1385;
    protected final String TEXT_1386;
    protected final String TEXT_1387;
    protected final String TEXT_1388;
    protected final String TEXT_1389;
    protected final String TEXT_1390;
    protected final String TEXT_1391;
    protected final String TEXT_1392;
    protected final String TEXT_1393;
    protected final String TEXT_1394;
    protected final String TEXT_1395;
    protected final String TEXT_1396;
    protected final String TEXT_1397;
    protected final String TEXT_1398;
    protected final String TEXT_1399;
    protected final String TEXT_1400;
    protected final String TEXT_1401;
    protected final String TEXT_1402;
    protected final String TEXT_1403;
    protected final String TEXT_1404;
    protected final String TEXT_1405;
    protected final String TEXT_1406;
    protected final String TEXT_1407;
    protected final String TEXT_1408;
    protected final String TEXT_1409;
    protected final String TEXT_1410;
    protected final String TEXT_1411;
    protected final String TEXT_1412;
    protected final String TEXT_1413;
    protected final String TEXT_1414;
    protected final String TEXT_1415;

    {
        // Indentation encodes nesting: four tabs for an element such as Arc or Path, five for its
        // children, six for each Point inside Points. For example, with NL "\n" and a value of 90,
        // TEXT_1229, then 90, then TEXT_1230 give "\n\t\t\t\t\t<Rotation>90</Rotation>".
        TEXT_1229 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<Rotation>").toString();
        TEXT_1230 = "</Rotation>";
        TEXT_1231 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<RotationCode>").toString();
        TEXT_1232 = "</RotationCode>";
        TEXT_1233 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<RadiusX>").toString();
        TEXT_1234 = "</RadiusX>";
        TEXT_1235 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<RadiusXCode>").toString();
        TEXT_1236 = "</RadiusXCode>";
        TEXT_1237 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<RadiusY>").toString();
        TEXT_1238 = "</RadiusY>";
        TEXT_1239 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<RadiusYCode>").toString();
        TEXT_1240 = "</RadiusYCode>";
        TEXT_1241 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<StartAngle>").toString();
        TEXT_1242 = "</StartAngle>";
        TEXT_1243 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<StartAngleCode>").toString();
        TEXT_1244 = "</StartAngleCode>";
        TEXT_1245 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<Angle>").toString();
        TEXT_1246 = "</Angle>";
        TEXT_1247 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<AngleCode>").toString();
        TEXT_1248 = "</AngleCode>";
        TEXT_1249 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<FillColorCode>").toString();
        TEXT_1250 = "</FillColorCode>";
        TEXT_1251 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<FillMaterial>").toString();
        // Closes FillMaterial and the enclosing Arc in one fragment, so once this is written
        // nothing more can be added to that Arc.
        TEXT_1252 = new StringBuilder("</FillMaterial>").append(NL).append("\t\t\t\t</Arc>").toString();
        // Its children follow the same open/close pairing as the Arc fields above. The Rotation
        // fragments are separate fields, though their text matches TEXT_1229 and TEXT_1230.
        TEXT_1253 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<EmbeddedObjectPresentation>").toString();
        TEXT_1254 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<Rotation>").toString();
        TEXT_1255 = "</Rotation>";
        TEXT_1256 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<RotationCode>").toString();
        TEXT_1257 = "</RotationCode>";
        TEXT_1258 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<ScaleXCode>").toString();
        TEXT_1259 = "</ScaleXCode>";
        TEXT_1260 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<ScaleYCode>").toString();
        TEXT_1261 = "</ScaleYCode>";
        TEXT_1262 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<ScaleZCode>").toString();
        TEXT_1263 = "</ScaleZCode>";
        TEXT_1264 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<DrawingMode>").toString();
        // From here to TEXT_1270, each fragment closes one child and opens the next. Once
        // DrawingMode is opened, ScaleType, both GIS scales, Latitude and Longitude follow in this
        // fixed order, and the fragment after Longitude closes the element.
        TEXT_1265 = new StringBuilder("</DrawingMode>").append(NL).append("\t\t\t\t\t<ScaleType>").toString();
        TEXT_1266 = new StringBuilder("</ScaleType>").append(NL).append(
                "\t\t\t\t\t<GISScaleForRealEmbeddedObjectPresentationSize>")
                .toString();
        TEXT_1267 = new StringBuilder("</GISScaleForRealEmbeddedObjectPresentationSize>").append(NL).append(
                "\t\t\t\t\t<GISScaleForFixedEmbeddedObjectPresentationSize>")
                .toString();
        TEXT_1268 = new StringBuilder("</GISScaleForFixedEmbeddedObjectPresentationSize>").append(NL).append(
                "\t\t\t\t\t<Latitude>")
                .toString();
        TEXT_1269 = new StringBuilder("</Latitude>").append(NL).append("\t\t\t\t\t<Longitude>").toString();
        TEXT_1270 = new StringBuilder("</Longitude>").append(NL).append("\t\t\t\t</EmbeddedObjectPresentation>")
                .toString();
        // RailTrack, Path and PalletRack share this start-tag pattern. The tag name is written
        // without ">", then each attribute opens with a name and quote (TEXT_1272, TEXT_1274) and
        // closes with a separate quote fragment, so each Id value goes between them.
        TEXT_1271 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<RailTrack").toString();
        TEXT_1272 = " SourceId=\"";
        TEXT_1273 = "\"";
        TEXT_1274 = " TargetId=\"";
        TEXT_1275 = "\"";
        // The start tag stays open until this ">" is written, so every attribute fragment must be
        // written before it and before any child.
        TEXT_1276 = ">";
        TEXT_1277 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<LineColorCode>").toString();
        TEXT_1278 = "</LineColorCode>";
        TEXT_1279 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<LineMaterial>").toString();
        TEXT_1280 = new StringBuilder("</LineMaterial>").append(NL).append("\t\t\t\t\t<LineWidth>").toString();
        TEXT_1281 = "</LineWidth>";
        TEXT_1282 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<LineWidthCode>").toString();
        TEXT_1283 = "</LineWidthCode>";
        TEXT_1284 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<PathType>").toString();
        TEXT_1285 = "</PathType>";
        TEXT_1286 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<Points>").toString();
        TEXT_1287 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t\t<Point>").toString();
        TEXT_1288 = "</Point>";
        // Closes the Points list on its own line at child depth and opens Bidirectional straight
        // after. Bidirectional therefore always follows the last Point.
        TEXT_1289 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t</Points>").append(NL)
                .append("\t\t\t\t\t<Bidirectional>").toString();
        TEXT_1290 = "</Bidirectional>";
        // A bare line break with no indentation or tag.
        TEXT_1291 = NL;
        TEXT_1292 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t</RailTrack>").toString();
        TEXT_1293 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<Path").toString();
        TEXT_1294 = " SourceId=\"";
        TEXT_1295 = "\"";
        TEXT_1296 = " TargetId=\"";
        TEXT_1297 = "\"";
        TEXT_1298 = ">";
        TEXT_1299 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<LineColorCode>").toString();
        TEXT_1300 = "</LineColorCode>";
        TEXT_1301 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<LineMaterial>").toString();
        TEXT_1302 = new StringBuilder("</LineMaterial>").append(NL).append("\t\t\t\t\t<LineWidth>").toString();
        TEXT_1303 = "</LineWidth>";
        TEXT_1304 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<LineWidthCode>").toString();
        TEXT_1305 = "</LineWidthCode>";
        TEXT_1306 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<PathType>").toString();
        // Ends PathType, then leaves a new line indented to child depth with no tag. Whatever is
        // written next starts at that indentation.
        TEXT_1307 = new StringBuilder("</PathType>").append(NL).append("\t\t\t\t\t").toString();
        TEXT_1308 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<Points>").toString();
        TEXT_1309 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t\t<Point>").toString();
        TEXT_1310 = "</Point>";
        TEXT_1311 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t</Points>").append(NL)
                .append("\t\t\t\t\t<Bidirectional>")
                .toString();
        TEXT_1312 = "</Bidirectional>";
        // The Path-only children start here. They are Bidirectional code value, speed limit and
        // the transporter limit fields, which the RailTrack fragments above do not include.
        TEXT_1313 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<BidirectionalCodeValue>").toString();
        TEXT_1314 = "</BidirectionalCodeValue>";
        TEXT_1315 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<SpeedLimit>").toString();
        TEXT_1316 = "</SpeedLimit>";
        TEXT_1317 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<LimitNumberOfTransporters>").toString();
        // Closes LimitNumberOfTransporters and opens LimitNumberOfTransportersValue in one
        // fragment. The value element cannot be written without the flag element before it.
        TEXT_1318 = new StringBuilder("</LimitNumberOfTransporters>").append(NL)
                .append("\t\t\t\t\t<LimitNumberOfTransportersValue>").toString();
        TEXT_1319 = "</LimitNumberOfTransportersValue>";
        // Unlike the plain value, the code value has its own opening fragment with a leading
        // newline. It can be written on its own after TEXT_1319.
        TEXT_1320 = new StringBuilder(String.valueOf(NL))
                .append("\t\t\t\t\t<LimitNumberOfTransportersCodeValue>")
                .toString();
        TEXT_1321 = "</LimitNumberOfTransportersCodeValue>";
        TEXT_1322 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t</Path>").toString();
        TEXT_1323 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<PointNode>").toString();
        // FakeNode and Lock are joined by TEXT_1325, so Lock always directly follows FakeNode.
        TEXT_1324 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<FakeNode>").toString();
        TEXT_1325 = new StringBuilder("</FakeNode>\t").append(NL).append("\t\t\t\t\t<Lock>").toString();
        TEXT_1326 = "</Lock>";
        TEXT_1327 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<ColorCode>").toString();
        TEXT_1328 = "</ColorCode>";
        TEXT_1329 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<Radius>").toString();
        TEXT_1330 = new StringBuilder("</Radius>").append(NL).append("\t\t\t\t\t<SpeedLimit>").toString();
        TEXT_1331 = "</SpeedLimit>";
        TEXT_1332 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t</PointNode>").toString();
        // RectangleNode and PolygonNode have only open and close fragments here. Any content
        // between them comes from other writes.
        TEXT_1333 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<RectangleNode>").toString();
        TEXT_1334 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t</RectangleNode>").toString();
        TEXT_1335 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<PolygonNode>").toString();
        TEXT_1336 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t</PolygonNode>").toString();
        TEXT_1337 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<Attractor>").toString();
        TEXT_1338 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<Rotation>").toString();
        TEXT_1339 = new StringBuilder("</Rotation>\t").append(NL).append("\t\t\t\t</Attractor>").toString();
        TEXT_1340 = new StringBuilder(String.valueOf(NL)).append("  \t\t\t\t<PalletRack").toString();
        TEXT_1341 = " SourceId=\"";
        TEXT_1342 = "\"";
        TEXT_1343 = " TargetId=\"";
        TEXT_1344 = "\"";
        TEXT_1345 = ">";
        TEXT_1346 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<LineColorCode>").toString();
        TEXT_1347 = "</LineColorCode>";
        TEXT_1348 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<FillColorCode>").toString();
        TEXT_1349 = "</FillColorCode>";
        TEXT_1350 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<FillMaterial>").toString();
        TEXT_1351 = new StringBuilder("</FillMaterial>").append(NL).append("\t\t\t\t\t<Width>").toString();
        TEXT_1352 = new StringBuilder("</Width>").append(NL).append("\t\t\t\t\t<Height>").toString();
        TEXT_1353 = new StringBuilder("</Height>\t").append(NL).append("\t\t\t\t\t<RightHeight>").toString();
        TEXT_1354 = new StringBuilder("</RightHeight>").append(NL).append("\t\t\t\t\t<AisleHeight>").toString();
        TEXT_1355 = new StringBuilder("</AisleHeight>").append(NL).append("\t\t\t\t\t<RightAisleHeight>").toString();
        TEXT_1356 = new StringBuilder("</RightAisleHeight>").append(NL).append("\t\t\t\t\t<Rotation>").toString();
        // From Width through IsObstacle the PalletRack children are chained close-then-open. Once
        // Width is opened, all of them must be written in this exact order, and TEXT_1369 then
        // closes PalletRack.
        TEXT_1357 = new StringBuilder("</Rotation>").append(NL).append("\t\t\t\t\t<CellsDefinitionType>").toString();
        TEXT_1358 = new StringBuilder("</CellsDefinitionType>").append(NL).append("\t\t\t\t\t<NumberOfCells>")
                .toString();
        TEXT_1359 = new StringBuilder("</NumberOfCells>").append(NL).append("\t\t\t\t\t<NumberOfDeepPositions>")
                .toString();
        TEXT_1360 = new StringBuilder("</NumberOfDeepPositions>").append(NL).append("\t\t\t\t\t<NumberOfLevels>")
                .toString();
        TEXT_1361 = new StringBuilder("</NumberOfLevels>").append(NL).append("\t\t\t\t\t<LevelHeight>").toString();
        TEXT_1362 = new StringBuilder("</LevelHeight>").append(NL).append("\t\t\t\t\t<CellWidth>").toString();
        TEXT_1363 = new StringBuilder("</CellWidth>").append(NL).append("\t\t\t\t\t<Type>").toString();
        TEXT_1364 = new StringBuilder("</Type>").append(NL).append("\t\t\t\t\t<Direction>").toString();
        TEXT_1365 = new StringBuilder("</Direction>").append(NL).append("\t\t\t\t\t<AisleBelow>").toString();
        TEXT_1366 = new StringBuilder("</AisleBelow>").append(NL).append("\t\t\t\t\t<DrawLegs>").toString();
        TEXT_1367 = new StringBuilder("</DrawLegs>").append(NL).append("\t\t\t\t\t<CellsBetweenLegs>").toString();
        TEXT_1368 = new StringBuilder("</CellsBetweenLegs>").append(NL).append("\t\t\t\t\t<IsObstacle>").toString();
        TEXT_1369 = new StringBuilder("</IsObstacle>").append(NL).append("\t\t\t\t</PalletRack>").toString();
        TEXT_1370 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<Wall>").toString();
        TEXT_1371 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<Closed>").toString();
        // Wall writes Closed before its Points list, and this fragment links the two. Points
        // cannot come without Closed.
        TEXT_1372 = new StringBuilder("</Closed>").append(NL).append("\t\t\t\t\t<Points>").toString();
        TEXT_1373 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t\t<Point>").toString();
        TEXT_1374 = "</Point>";
        TEXT_1375 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t</Points>").append(NL)
                .append("\t\t\t\t</Wall>").toString();
        TEXT_1376 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<RectangleWall>").toString();
        TEXT_1377 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<Width>").toString();
        TEXT_1378 = new StringBuilder("</Width>").append(NL).append("\t\t\t\t\t<Height>").toString();
        TEXT_1379 = new StringBuilder("</Height>").append(NL).append("\t\t\t\t</RectangleWall>").toString();
        TEXT_1380 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<OvalWall>").toString();
        TEXT_1381 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<RadiusX>").toString();
        // RadiusX and RadiusY are chained, while Circle has its own open and close pair and is
        // written on its own line.
        TEXT_1382 = new StringBuilder("</RadiusX>").append(NL).append("\t\t\t\t\t<RadiusY>").toString();
        TEXT_1383 = "</RadiusY>";
        TEXT_1384 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<Circle>").toString();
        TEXT_1385 = "</Circle>";
        TEXT_1386 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t</OvalWall>").toString();
        TEXT_1387 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<TargetLine>").toString();
        TEXT_1388 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<Points>").toString();
        TEXT_1389 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t\t<Point>").toString();
        TEXT_1390 = "</Point>";
        TEXT_1391 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t</Points>").append(NL)
                .append("\t\t\t\t</TargetLine>")
                .toString();
        TEXT_1392 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<FlowStatistics>").toString();
        TEXT_1393 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<Dx>").toString();
        TEXT_1394 = new StringBuilder("</Dx>").append(NL).append("\t\t\t\t\t<Dy>").toString();
        TEXT_1395 = new StringBuilder("</Dy>").append(NL).append("\t\t\t\t\t<Direction>").toString();
        TEXT_1396 = new StringBuilder("</Direction>").append(NL).append("\t\t\t\t</FlowStatistics>").toString();
        TEXT_1397 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<Pathway>").toString();
        TEXT_1398 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<Points>").toString();
        TEXT_1399 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t\t<Point>").toString();
        TEXT_1400 = "</Point>";
        TEXT_1401 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t</Points>").append(NL)
                .append("\t\t\t\t</Pathway>")
                .toString();
        TEXT_1402 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<Network>").toString();
        // A bare line break inside Network. The Z child has its own opening fragment with a
        // leading newline.
        TEXT_1403 = NL;
        TEXT_1404 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<Z>").toString();
        TEXT_1405 = new StringBuilder("</Z>").append(NL).append("\t\t\t\t</Network>").toString();

        // GISNetwork is indented with six tabs, two levels deeper than Network, and its opening
        // and closing fragments are separated only by the bare line break in TEXT_1407.
        TEXT_1406 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t\t<GISNetwork>").toString();
        TEXT_1407 = NL;
        TEXT_1408 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t\t</GISNetwork>").toString();

        TEXT_1409 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t<RoadNetwork>").toString();
        // RoadNetwork children use the same pattern. DrivingDirection is a separate pair, and
        // RoadBackgroundMaterial is chained to LanesDelimitingLineStyle through TEXT_1413.
        TEXT_1410 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<DrivingDirection>").toString();
        TEXT_1411 = "</DrivingDirection>";
        TEXT_1412 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<RoadBackgroundMaterial>").toString();
        TEXT_1413 = new StringBuilder("</RoadBackgroundMaterial>").append(NL).append(
                "\t\t\t\t\t<LanesDelimitingLineStyle>")
                .toString();
        TEXT_1414 = "</LanesDelimitingLineStyle>";
        // Opens DirectionsDelimitingLineStyle on a new line at child depth. No closing fragment
        // for it is assigned in this block.
        TEXT_1415 = new StringBuilder(String.valueOf(NL)).append(
                "\t\t\t\t\t<DirectionsDelimitingLineStyle>")
                .toString();
    }
}
