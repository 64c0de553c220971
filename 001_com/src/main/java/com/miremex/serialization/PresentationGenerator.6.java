package com.miremex.serialization;

/**
 * Holds the literal text pieces of a generated XML presentation. Writing them in numeric order,
 * with values placed between them, produces nested elements. The number of tabs after each line
 * break sets the nesting depth: four tabs for an element under the presentation, five for its
 * child fields and six for items inside those.
 */
public class PresentationGenerator  {
	/**
	 * Must stay the first field. Instance initializers run in declaration order, so every fragment
	 * below that concatenates NL reads the value set here. When nl is null, the platform line
	 * separator is used, so output made on different systems can differ in line endings.
	 */
	public final String NL = nl == null ? System.getProperties().getProperty("line.separator") : nl;
	protected final String TEXT_1416 = "</DirectionsDelimitingLineStyle>";
	/**
	 * Each fragment closes the previous element and opens the next one. The value goes between
	 * them. For example, TEXT_1426, "3", TEXT_1427, "4" gives a line break, five tabs, <Dx>3</Dx>,
	 * then another line break, five tabs, <Dy>4.
	 */
	protected final String TEXT_1417 = NL + "\t\t\t\t\t<ShowLaneConnectors>";
	protected final String TEXT_1418 = "</ShowLaneConnectors>" + NL + "\t\t\t\t\t<SignalStateAnimationVisible>";
	protected final String TEXT_1419 = "</SignalStateAnimationVisible>";
	/**
	 * A bare line break. It starts whatever is written next on its own line, at whatever
	 * indentation that next piece supplies.
	 */
	protected final String TEXT_1420 = NL;
	protected final String TEXT_1421 = NL + "\t\t\t\t</RoadNetwork>";
	protected final String TEXT_1422 = NL + "\t\t\t\t<ServicePoint>";
	protected final String TEXT_1423 = NL + "\t\t\t\t\t<Rotation>";
	protected final String TEXT_1424 = "</Rotation>" + NL + "\t\t\t\t</ServicePoint>";
	protected final String TEXT_1425 = NL + "\t\t\t\t<ServiceLine>";
	protected final String TEXT_1426 = NL + "\t\t\t\t\t<Dx>";
	protected final String TEXT_1427 = "</Dx>" + NL + "\t\t\t\t\t<Dy>";
	protected final String TEXT_1428 = "</Dy>" + NL + "\t\t\t\t\t<Bidirectional>";
	protected final String TEXT_1429 = "</Bidirectional>" + NL + "\t\t\t\t</ServiceLine>";
	protected final String TEXT_1430 = NL + "\t\t\t\t<QueueLine>";
	protected final String TEXT_1431 = NL + "\t\t\t\t\t<ExceededQueuePolicy>";
	protected final String TEXT_1432 = "</ExceededQueuePolicy>" + NL + "\t\t\t\t</QueueLine>";
	protected final String TEXT_1433 = NL + "\t\t\t\t<ServiceWithArea>";
	protected final String TEXT_1434 = NL;
	/**
	 * Carries tabs but no leading line break. It relies on the preceding bare NL fragment to start
	 * the line.
	 */
	protected final String TEXT_1435 = "\t\t\t\t\t<ServiceColor>";
	protected final String TEXT_1436 = "</ServiceColor>";
	protected final String TEXT_1437 = NL;
	protected final String TEXT_1438 = NL + "\t\t\t\t\t<Z>";
	protected final String TEXT_1439 = "</Z>" + NL + "\t\t\t\t</ServiceWithArea>";
	protected final String TEXT_1440 = NL + "\t\t\t\t<ServiceWithLine>";
	protected final String TEXT_1441 = NL;
	protected final String TEXT_1442 = "\t\t\t\t\t<ServiceColor>";
	protected final String TEXT_1443 = "</ServiceColor>";
	protected final String TEXT_1444 = NL;
	protected final String TEXT_1445 = NL + "\t\t\t\t\t<Z>";
	protected final String TEXT_1446 = "</Z>" + NL + "\t\t\t\t\t<Type>";
	protected final String TEXT_1447 = "</Type>" + NL + "\t\t\t\t\t<QueueType>";
	protected final String TEXT_1448 = "</QueueType>" + NL + "\t\t\t\t\t<Bidirectional>";
	protected final String TEXT_1449 = "</Bidirectional>" + NL + "\t\t\t\t\t<WaitingAreaEnabled>";
	protected final String TEXT_1450 = "</WaitingAreaEnabled>" + NL + "\t\t\t\t\t<QueueColor>";
	protected final String TEXT_1451 = "</QueueColor>" + NL + "\t\t\t\t\t<ReverseQueueColor>";
	protected final String TEXT_1452 = "</ReverseQueueColor>" + NL + "\t\t\t\t\t<GroupBehaviorMode>";
	protected final String TEXT_1453 = "</GroupBehaviorMode>" + NL + "\t\t\t\t\t<GroupBehavior>";
	protected final String TEXT_1454 = "</GroupBehavior>" + NL + "\t\t\t\t\t<WaitForExit>";
	protected final String TEXT_1455 = "</WaitForExit>" + NL + "\t\t\t\t\t<QueueChoicePolicy>";
	protected final String TEXT_1456 = "</QueueChoicePolicy>";
	protected final String TEXT_1457 = NL + "\t\t\t\t\t<ManualQueueChoice>";
	protected final String TEXT_1458 = "</ManualQueueChoice>";
	protected final String TEXT_1459 = NL + "\t\t\t\t\t<QueuePriorityChoice>";
	protected final String TEXT_1460 = "</QueuePriorityChoice>";
	protected final String TEXT_1461 = NL + "\t\t\t\t</ServiceWithLine>";
	protected final String TEXT_1462 = NL + "\t\t\t\t<EscalatorGroup>";
	protected final String TEXT_1463 = NL + "\t\t\t\t\t<UpperLevel>";
	protected final String TEXT_1464 = "</UpperLevel>";
	protected final String TEXT_1465 = NL + "\t\t\t\t\t<SlopeType>";
	protected final String TEXT_1466 = "</SlopeType>" + NL + "\t\t\t\t\t<Angle>";
	protected final String TEXT_1467 = "</Angle>" + NL + "\t\t\t\t\t<Rise>";
	protected final String TEXT_1468 = "</Rise>" + NL + "\t\t\t\t\t<Width>";
	protected final String TEXT_1469 = "</Width>" + NL + "\t\t\t\t\t<Length>";
	protected final String TEXT_1470 = "</Length>" + NL + "\t\t\t\t\t<PedestrianBehaviorUp>";
	protected final String TEXT_1471 = "</PedestrianBehaviorUp>";
	protected final String TEXT_1472 = NL + "\t\t\t\t\t<WalkingPercentageUpCode>";
	protected final String TEXT_1473 = "</WalkingPercentageUpCode>";
	protected final String TEXT_1474 = NL + "\t\t\t\t\t<PedestrianBehaviorDown>";
	protected final String TEXT_1475 = "</PedestrianBehaviorDown>";
	protected final String TEXT_1476 = NL + "\t\t\t\t\t<WalkingPercentageDownCode>";
	protected final String TEXT_1477 = "</WalkingPercentageDownCode>";
	protected final String TEXT_1478 = NL + "\t\t\t\t\t<LowerLandingLength>";
	protected final String TEXT_1479 = "</LowerLandingLength>" + NL + "\t\t\t\t\t<UpperLandingLength>";
	protected final String TEXT_1480 = "</UpperLandingLength>" + NL + "\t\t\t\t\t<LeftBalustradeWidth>";
	protected final String TEXT_1481 = "</LeftBalustradeWidth>" + NL + "\t\t\t\t\t<RightBalustradeWidth>";
	protected final String TEXT_1482 = "</RightBalustradeWidth>" + NL + "\t\t\t\t\t<InternalBalustradeWidth>";
	protected final String TEXT_1483 = "</InternalBalustradeWidth>" + NL + "\t\t\t\t\t<Rotation>";
	/**
	 * Ends with a line break and child-depth tabs but no tag. The next content written is indented
	 * as a child of EscalatorGroup.
	 */
	protected final String TEXT_1484 = "</Rotation>" + NL + "\t\t\t\t\t";
	protected final String TEXT_1485 = NL + "\t\t\t\t\t<SolidBalustrade>";
	protected final String TEXT_1486 = "</SolidBalustrade>";
	protected final String TEXT_1487 = NL;
	protected final String TEXT_1488 = NL + "\t\t\t\t</EscalatorGroup>";
	/**
	 * Indented one level deeper than EscalatorGroup, so each Escalator appears as a child element.
	 * Its closing tag is part of TEXT_1491.
	 */
	protected final String TEXT_1489 = NL + "\t\t\t\t\t<Escalator>";
	protected final String TEXT_1490 = NL + "\t\t\t\t\t\t<MovementDirection>";
	protected final String TEXT_1491 = "</MovementDirection>" + NL + "\t\t\t\t\t</Escalator>";
	protected final String TEXT_1492 = NL + "\t\t\t\t<QueueSerpentine>";
	protected final String TEXT_1493 = "\t\t\t";
	protected final String TEXT_1494 = NL + "\t\t\t\t</QueueSerpentine>";
	protected final String TEXT_1495 = NL + "\t\t\t\t<Level>";
	protected final String TEXT_1496 = NL + "\t\t\t\t\t<Z>";
	protected final String TEXT_1497 = "</Z>" + NL + "\t\t\t\t\t<LevelVisibility>";
	protected final String TEXT_1498 = "</LevelVisibility>";
	protected final String TEXT_1499 = NL;
	protected final String TEXT_1500 = NL + "\t\t\t\t</Level>";
	/**
	 * The start tag is left open. The SourceId and TargetId pairs that follow are written as
	 * attributes inside it. TEXT_1506 then adds the closing ">". Each attribute value goes between
	 * its opening fragment and the following quote fragment.
	 */
	protected final String TEXT_1501 = NL + "\t\t\t\t<Road";
	protected final String TEXT_1502 = " SourceId=\"";
	protected final String TEXT_1503 = "\"";
	protected final String TEXT_1504 = " TargetId=\"";
	protected final String TEXT_1505 = "\"";
	protected final String TEXT_1506 = ">";
	protected final String TEXT_1507 = NL + "\t\t\t\t\t<RoadDelimiterMaterial>";
	protected final String TEXT_1508 = "</RoadDelimiterMaterial>" + NL + "\t\t\t\t\t<ForwardLanesCount>";
	protected final String TEXT_1509 = "</ForwardLanesCount>" + NL + "\t\t\t\t\t<Bidirectional>";
	protected final String TEXT_1510 = "</Bidirectional>" + NL + "\t\t\t\t\t<BackwardLanesCount>";
	protected final String TEXT_1511 = "</BackwardLanesCount>" + NL + "\t\t\t\t\t<Points>";
	/**
	 * Written once per point inside Points. Each one starts a new line at six tabs.
	 */
	protected final String TEXT_1512 = NL + "\t\t\t\t\t\t<Point>";
	protected final String TEXT_1513 = "</Point>";
	protected final String TEXT_1514 = NL + "\t\t\t\t\t</Points>";
	protected final String TEXT_1515 = NL;
	protected final String TEXT_1516 = NL + "\t\t\t\t</Road>";
	protected final String TEXT_1517 = NL + "\t\t\t\t<RoadJunction>";
	protected final String TEXT_1518 = NL + "\t\t\t\t\t<FakeNode>";
	protected final String TEXT_1519 = "</FakeNode>";
	protected final String TEXT_1520 = NL;
	protected final String TEXT_1521 = NL + "\t\t\t\t</RoadJunction>";
	protected final String TEXT_1522 = NL + "\t\t\t\t<RoadStopline>";
	protected final String TEXT_1523 = NL + "\t\t\t\t\t<LeftLane>";
	protected final String TEXT_1524 = "</LeftLane>" + NL + "\t\t\t\t\t<RightLane>";
	protected final String TEXT_1525 = "</RightLane>";
	protected final String TEXT_1526 = NL + "\t\t\t\t\t<Junction>";
	protected final String TEXT_1527 = "</Junction>";
	protected final String TEXT_1528 = NL + "\t\t\t\t\t<StartSpeedLimitSign>";
	protected final String TEXT_1529 = "</StartSpeedLimitSign>";
	protected final String TEXT_1530 = NL + "\t\t\t\t\t<YieldSign>";
	protected final String TEXT_1531 = "</YieldSign>" + NL + "\t\t\t\t\t<EndOfSpeedLimitSign>";
	protected final String TEXT_1532 = "</EndOfSpeedLimitSign>";
	protected final String TEXT_1533 = NL;
	/**
	 * Has no leading indentation. It is placed directly after the preceding bare NL fragment, so
	 * the tag starts at the beginning of the line.
	 */
	protected final String TEXT_1534 = "<EmbeddedObject>";
	protected final String TEXT_1535 = NL;
	protected final String TEXT_1536 = "</EmbeddedObject>" + NL + "\t\t\t\t</RoadStopline>";
	protected final String TEXT_1537 = NL + "\t\t\t\t<BusStop>";
	protected final String TEXT_1538 = NL + "\t\t\t\t</BusStop>";
	protected final String TEXT_1539 = NL + "\t\t\t\t<ParkingLot>";
	protected final String TEXT_1540 = NL + "\t\t\t\t\t<Type>";
	protected final String TEXT_1541 = "</Type>" + NL + "\t\t\t\t\t<ParkingSpaceCount>";
	protected final String TEXT_1542 = "</ParkingSpaceCount>";
	protected final String TEXT_1543 = NL + "\t\t\t\t</ParkingLot>";
	/**
	 * Opens the tag the same way as Road: attributes go between this fragment and the ">" in
	 * TEXT_1549.
	 */
	protected final String TEXT_1544 = NL + "\t\t\t\t<LaneConnector";
	protected final String TEXT_1545 = " SourceId=\"";
	protected final String TEXT_1546 = "\"";
	protected final String TEXT_1547 = " TargetId=\"";
	protected final String TEXT_1548 = "\"";
	protected final String TEXT_1549 = ">";
	protected final String TEXT_1550 = NL + "\t\t\t\t\t<SourceLane>";
	protected final String TEXT_1551 = "</SourceLane>" + NL + "\t\t\t\t\t<TargetLane>";
	protected final String TEXT_1552 = "</TargetLane>";
	/**
	 * A complete element with a fixed value. No value is inserted into it, so CustomPoints is
	 * either written as true or not written at all.
	 */
	protected final String TEXT_1553 = NL + "\t\t\t\t\t<CustomPoints>true</CustomPoints>";
	protected final String TEXT_1554 = NL + "\t\t\t\t</LaneConnector>";
	protected final String TEXT_1555 = NL + "\t\t\t\t<RailroadSwitch>";
	protected final String TEXT_1556 = NL + "<RailroadSwitchType>";
	protected final String TEXT_1557 = "</RailroadSwitchType>";
	protected final String TEXT_1558 = NL + "\t\t\t\t\t<SwitchingTrack>";
	protected final String TEXT_1559 = "</SwitchingTrack>";
	protected final String TEXT_1560 = NL + "\t\t\t\t</RailroadSwitch>";
	protected final String TEXT_1561 = NL + "\t\t\t\t<Railyard>";
	protected final String TEXT_1562 = NL;
	protected final String TEXT_1563 = NL + "\t\t\t\t</Railyard>";
	protected final String TEXT_1564 = NL + "\t\t\t\t<RailStopline>";
	protected final String TEXT_1565 = NL + "\t\t\t\t\t<Offset>";
	protected final String TEXT_1566 = "</Offset>";
	protected final String TEXT_1567 = NL;
	protected final String TEXT_1568 = "<EmbeddedObject>";
	protected final String TEXT_1569 = NL;
	protected final String TEXT_1570 = "</EmbeddedObject>" + NL + "\t\t\t\t</RailStopline>";
	protected final String TEXT_1571 = NL + "\t\t\t\t<DensityMap>";
	protected final String TEXT_1572 = NL + "\t\t\t\t\t<Width>";
	protected final String TEXT_1573 = "</Width>" + NL + "\t\t\t\t\t<Height>";
	protected final String TEXT_1574 = "</Height>" + NL + "\t\t\t\t\t<Transparency>";
	protected final String TEXT_1575 = "</Transparency>" + NL + "\t\t\t\t\t<CriticalDensity>";
	protected final String TEXT_1576 = "</CriticalDensity>" + NL + "\t\t\t\t\t<Type>";
	protected final String TEXT_1577 = "</Type>" + NL + "\t\t\t\t\t<TimePeriod>";
	protected final String TEXT_1578 = "</TimePeriod>";
	protected final String TEXT_1579 = NL + "\t\t\t\t\t<DisplayedValue>";
	protected final String TEXT_1580 = "</DisplayedValue>" + NL + "\t\t\t\t\t<EnableAttenuation>";
	protected final String TEXT_1581 = "</EnableAttenuation>" + NL + "\t\t\t\t\t<ColorScheme>";
	protected final String TEXT_1582 = "</ColorScheme>";
	protected final String TEXT_1583 = NL + "\t\t\t\t\t<CustomColor>";
	protected final String TEXT_1584 = "</CustomColor>";
	protected final String TEXT_1585 = NL + "\t\t\t\t</DensityMap>";
	protected final String TEXT_1586 = NL + "\t\t\t\t<GISPoint>";
	protected final String TEXT_1587 = NL + "\t\t\t\t\t<Latitude>";
	protected final String TEXT_1588 = "</Latitude>" + "\t" + NL + "\t\t\t\t\t<Longitude>";
	protected final String TEXT_1589 = "</Longitude>" + NL + "\t\t\t\t\t<Radius>";
	protected final String TEXT_1590 = "</Radius>";
	protected final String TEXT_1591 = NL + "\t\t\t\t\t<RadiusCode>";
	protected final String TEXT_1592 = "</RadiusCode>";
	protected final String TEXT_1593 = NL + "\t\t\t\t\t<FillColorCode>";
	protected final String TEXT_1594 = "</FillColorCode>";
	protected final String TEXT_1595 = NL + "\t\t\t\t</GISPoint>";
	protected final String TEXT_1596 = NL + "\t\t\t\t<GISRegion>";
	protected final String TEXT_1597 = NL + "\t\t\t\t</GISRegion>";
	/**
	 * Opens the tag the same way as Road. Unlike the other attribute-bearing tags, the closing ">"
	 * here is followed by a line break, so the first child element is preceded by an extra line
	 * break.
	 */
	protected final String TEXT_1598 = NL + "\t\t\t\t<GISRoute";
	protected final String TEXT_1599 = " SourceId=\"";
	protected final String TEXT_1600 = "\"";
	protected final String TEXT_1601 = " TargetId=\"";
	protected final String TEXT_1602 = "\"";
	protected final String TEXT_1603 = ">" + NL;
	protected final String TEXT_1604 = NL + "\t\t\t\t\t<Bidirectional>";
	/**
	 * Contains two line breaks, which leaves an empty line before the closing GISRoute tag.
	 */
	protected final String TEXT_1605 = "</Bidirectional>" + NL + NL + "\t\t\t\t</GISRoute>";

}
