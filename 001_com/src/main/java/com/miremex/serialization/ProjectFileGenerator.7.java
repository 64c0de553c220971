package com.miremex.serialization;

// This file shows part 7 of 16 of the ProjectFileGenerator class. This part declares the
// text fragments used when writing variable, function, table function, custom distribution
// and schedule XML. Members used here but declared elsewhere:
//   protected static String nl
public class ProjectFileGenerator extends GeneratorBase
{

  // --- text fragments of the serializer ---
  public final String NL = nl == null ? System.getProperties().getProperty("line.separator") : nl;
  /**
   * Fragments are written in order with values between them. This one closes Width and opens
   * Height, so the Height value must be written right after it. Line breaks use NL, which is the
   * platform line.separator unless nl was set, so with a "\r\n" separator every break is two
   * characters.
   */
  protected final String TEXT_1441 = new StringBuilder("</Width>").append(NL).append("\t\t\t\t\t<Height>").toString();
  protected final String TEXT_1442 = "</Height>";
  protected final String TEXT_1443 = new StringBuilder(NL).append("\t\t\t\t\t\t<Expression>").toString();
  protected final String TEXT_1444 = "</Expression>";
  protected final String TEXT_1445 = new StringBuilder(NL).append("\t\t\t\t\t\t<InitialValue>").toString();
  protected final String TEXT_1446 = "</InitialValue>";
  protected final String TEXT_1447 = new StringBuilder(NL).append("\t\t\t\t\t</Properties>").toString();
  /**
   * Text written between this fragment and the next lands inside a double-quoted attribute, so a
   * raw double quote in it would end the attribute early.
   */
  protected final String TEXT_1448 = new StringBuilder(NL).append("\t\t\t\t\t<Properties SaveInSnapshot=\"").toString();
  protected final String TEXT_1449 = "\" AccessType=\"";
  protected final String TEXT_1450 = "\" StaticVariable=\"";
  protected final String TEXT_1451 = new StringBuilder("\">").append(NL).append("\t\t\t\t\t\t<CollectionClass>").toString();
  protected final String TEXT_1452 = "</CollectionClass>";
  protected final String TEXT_1453 = new StringBuilder(NL).append("\t\t\t\t\t\t<ElementClass>").toString();
  protected final String TEXT_1454 = "</ElementClass>";
  protected final String TEXT_1455 = new StringBuilder(NL).append("\t\t\t\t\t\t<ValueElementClass>").toString();
  protected final String TEXT_1456 = "</ValueElementClass>";
  /**
   * Unlike the Properties close above, this one ends with NL, so the next fragment starts on a
   * fresh line. If that fragment also begins with NL, the output gets an empty line.
   */
  protected final String TEXT_1457 = new StringBuilder(NL).append("\t\t\t\t\t</Properties>").append(NL).toString();
  /**
   * This ends with a space so the first attribute name can follow directly. Each attribute
   * fragment below closes its quote and adds the space for the next one.
   */
  protected final String TEXT_1458 = new StringBuilder(NL).append("\t\t\t\t\t<Properties ").toString();
  protected final String TEXT_1459 = "SourceId=\"";
  /**
   * This and the TargetId fragment below are separate strings, so either attribute can be left out
   * and the tag stays well formed.
   */
  protected final String TEXT_1460 = "\" ";
  protected final String TEXT_1461 = "TargetId=\"";
  protected final String TEXT_1462 = "\" ";
  protected final String TEXT_1463 = "External=\"";
  protected final String TEXT_1464 = "\" Constant=\"";
  protected final String TEXT_1465 = "\" Array=\"";
  protected final String TEXT_1466 = "\">";
  protected final String TEXT_1467 = new StringBuilder(NL).append("\t\t\t\t\t\t<Formula>").toString();
  protected final String TEXT_1468 = "</Formula>";
  protected final String TEXT_1469 = new StringBuilder(NL).append("\t\t\t\t\t\t<Value>").toString();
  protected final String TEXT_1470 = "</Value>";
  protected final String TEXT_1471 = new StringBuilder(NL).append("\t\t\t\t\t\t<ValveIndex>").toString();
  /**
   * ValveIndex is closed and Points opened together, so Points always follows ValveIndex.
   */
  protected final String TEXT_1472 = new StringBuilder("</ValveIndex>").append(NL).append("\t\t\t\t\t\t<Points>").toString();
  /**
   * Write one X/Y triple per point. Each point starts on its own line at seven tabs, with X and Y
   * kept on that line. Example: point (10, 20) gives "<Point><X>10</X><Y>20</Y></Point>".
   */
  protected final String TEXT_1473 = new StringBuilder(NL).append("\t\t\t\t\t\t\t<Point><X>").toString();
  protected final String TEXT_1474 = "</X><Y>";
  protected final String TEXT_1475 = "</Y></Point>";
  /**
   * This closes both Points and Properties, so nothing can be added to these properties after the
   * point list.
   */
  protected final String TEXT_1476 = new StringBuilder(NL).append("\t\t\t\t\t\t</Points>").append(NL).append("\t\t\t\t\t</Properties>").toString();
  /**
   * Same External, Constant and Array attributes as above, but without SourceId and TargetId.
   */
  protected final String TEXT_1477 = new StringBuilder(NL).append("\t\t\t\t\t<Properties External=\"").toString();
  protected final String TEXT_1478 = "\" Constant=\"";
  protected final String TEXT_1479 = "\" Array=\"";
  protected final String TEXT_1480 = "\">";
  protected final String TEXT_1481 = new StringBuilder(NL).append("\t\t\t\t\t\t<Formula>").toString();
  protected final String TEXT_1482 = "</Formula>";
  protected final String TEXT_1483 = new StringBuilder(NL).append("\t\t\t\t\t\t<Value>").toString();
  protected final String TEXT_1484 = "</Value>";
  /**
   * This also ends with NL, so a following fragment that starts with NL leaves an empty line.
   */
  protected final String TEXT_1485 = new StringBuilder(NL).append("\t\t\t\t\t</Properties>").append(NL).toString();
  protected final String TEXT_1486 = new StringBuilder(NL).append("\t\t\t\t\t<Properties SaveInSnapshot=\"").toString();
  protected final String TEXT_1487 = "\" ModificatorType=\"";
  protected final String TEXT_1488 = new StringBuilder("\">").append(NL).append("\t\t\t\t\t\t<Type>").toString();
  protected final String TEXT_1489 = "</Type>";
  protected final String TEXT_1490 = new StringBuilder(NL).append("\t\t\t\t\t\t<UnitType>").toString();
  protected final String TEXT_1491 = "</UnitType>";
  /**
   * Class is an attribute, and the unit value itself goes between this attribute's closing "\">"
   * and the end tag.
   */
  protected final String TEXT_1492 = new StringBuilder(NL).append("\t\t\t\t\t\t<UnitOfValue Class=\"").toString();
  protected final String TEXT_1493 = "\">";
  protected final String TEXT_1494 = "</UnitOfValue>";
  protected final String TEXT_1495 = new StringBuilder(NL).append("\t\t\t\t\t\t<SdArray>").toString();
  protected final String TEXT_1496 = "</SdArray>";
  protected final String TEXT_1497 = new StringBuilder(NL).append("\t\t\t\t\t\t<OnChangeCode>").toString();
  protected final String TEXT_1498 = "</OnChangeCode>";
  /**
   * Write one Name/Type triple per method argument, with Name always before Type.
   */
  protected final String TEXT_1499 = new StringBuilder(NL).append("\t\t\t\t\t\t<MethodArgument>").append(NL).append("\t\t\t\t\t\t\t<Name>").toString();
  protected final String TEXT_1500 = new StringBuilder("</Name>").append(NL).append("\t\t\t\t\t\t\t<Type>").toString();
  protected final String TEXT_1501 = new StringBuilder("</Type>").append(NL).append("\t\t\t\t\t\t</MethodArgument>").toString();
  protected final String TEXT_1502 = new StringBuilder(NL).append("\t\t\t\t\t\t<ParameterEditor>").toString();
  protected final String TEXT_1503 = new StringBuilder(NL).append("\t\t\t\t\t\t\t<Label>").toString();
  protected final String TEXT_1504 = "</Label>";
  protected final String TEXT_1505 = new StringBuilder(NL).append("\t\t\t\t\t\t\t<EditorContolType>").toString();
  protected final String TEXT_1506 = "</EditorContolType>";
  protected final String TEXT_1507 = new StringBuilder(NL).append("\t\t\t\t\t\t\t<PredefParamValue>").toString();
  protected final String TEXT_1508 = new StringBuilder(NL).append("\t\t\t\t\t\t\t</PredefParamValue>").toString();
  protected final String TEXT_1509 = new StringBuilder(NL).append("\t\t\t\t\t\t\t<MinSliderValue>").toString();
  /**
   * MaxSliderValue is opened by the string that closes MinSliderValue, so the two always appear as
   * a pair in this order.
   */
  protected final String TEXT_1510 = new StringBuilder("</MinSliderValue>").append(NL).append("\t\t\t\t\t\t\t<MaxSliderValue>").toString();
  protected final String TEXT_1511 = "</MaxSliderValue>";
  protected final String TEXT_1512 = new StringBuilder(NL).append("\t\t\t\t\t\t\t<CustomFilter>").toString();
  protected final String TEXT_1513 = "</CustomFilter>";
  protected final String TEXT_1514 = new StringBuilder(NL).append("\t\t\t\t\t\t\t<DelimeterType>").toString();
  protected final String TEXT_1515 = "</DelimeterType>";
  protected final String TEXT_1516 = new StringBuilder(NL).append("\t\t\t\t\t\t\t<StartSection>").toString();
  protected final String TEXT_1517 = "</StartSection>";
  protected final String TEXT_1518 = new StringBuilder(NL).append("\t\t\t\t\t\t\t<AngleUnits>").toString();
  protected final String TEXT_1519 = "</AngleUnits>";
  /**
   * This closes ParameterEditor and Properties together. The spaces after the closing tag end up
   * as trailing whitespace on that line.
   */
  protected final String TEXT_1520 = new StringBuilder(NL).append("\t\t\t\t\t\t</ParameterEditor>").append(NL).append("\t\t\t\t\t</Properties>                 ").toString();
  protected final String TEXT_1521 = new StringBuilder(NL).append("\t\t\t\t</Variable>").toString();
  /**
   * Tab depth mirrors nesting: Variables at three tabs, each Variable at four, Properties at five,
   * and their children at six.
   */
  protected final String TEXT_1522 = new StringBuilder(NL).append("\t\t\t</Variables>").toString();
  protected final String TEXT_1523 = new StringBuilder(NL).append("\t\t\t<Functions>").toString();
  protected final String TEXT_1524 = new StringBuilder(NL).append("\t\t\t\t<Function AccessType=\"").toString();
  protected final String TEXT_1525 = "\" StaticFunction=\"";
  /**
   * The return modifier and return type are chained, so ReturnType always follows
   * ReturnModificator.
   */
  protected final String TEXT_1526 = new StringBuilder("\">").append(NL).append("\t\t\t\t\t<ReturnModificator>").toString();
  protected final String TEXT_1527 = new StringBuilder("</ReturnModificator>").append(NL).append("\t\t\t\t\t<ReturnType>").toString();
  protected final String TEXT_1528 = "</ReturnType>";
  /**
   * Write one Name/Type triple per function parameter, one tab shallower than the method arguments
   * inside variable properties.
   */
  protected final String TEXT_1529 = new StringBuilder(NL).append("\t\t\t\t\t<Parameter>").append(NL).append("\t\t\t\t\t\t<Name>").toString();
  protected final String TEXT_1530 = new StringBuilder("</Name>").append(NL).append("\t\t\t\t\t\t<Type>").toString();
  protected final String TEXT_1531 = new StringBuilder("</Type>").append(NL).append("\t\t\t\t\t</Parameter>").toString();
  protected final String TEXT_1532 = new StringBuilder(NL).append("\t\t\t\t\t<Body>").toString();
  protected final String TEXT_1533 = "</Body>";
  protected final String TEXT_1534 = new StringBuilder(NL).append("\t\t\t\t</Function>").toString();
  protected final String TEXT_1535 = new StringBuilder(NL).append("\t\t\t</Functions>").toString();
  protected final String TEXT_1536 = new StringBuilder(NL).append("\t\t\t<TableFunctions>").toString();
  protected final String TEXT_1537 = new StringBuilder(NL).append("\t\t\t\t<TableFunction AccessType=\"").toString();
  protected final String TEXT_1538 = "\" StaticFunction=\"";
  protected final String TEXT_1539 = "\">";
  protected final String TEXT_1540 = new StringBuilder(NL).append("\t\t\t\t\t<InterpolationMethod>").toString();
  protected final String TEXT_1541 = new StringBuilder("</InterpolationMethod>").append(NL).append("\t\t\t\t\t<OutOfRangeBehaviour>").toString();
  protected final String TEXT_1542 = "</OutOfRangeBehaviour>";
  protected final String TEXT_1543 = new StringBuilder(NL).append("\t\t\t\t\t<OutOfRangeCustomValue>").toString();
  protected final String TEXT_1544 = "</OutOfRangeCustomValue>";
  protected final String TEXT_1545 = new StringBuilder(NL).append("\t\t\t\t\t<ApproximationOrder>").toString();
  protected final String TEXT_1546 = new StringBuilder("</ApproximationOrder>").append(NL).append("\t\t\t\t\t<LoadFromDatabase>").toString();
  /**
   * The query opens without a line break, so its text starts right after the tag, while the
   * closing tag below gets its own line.
   */
  protected final String TEXT_1547 = new StringBuilder("</LoadFromDatabase>").append(NL).append("\t\t\t\t\t<ValuesQuery>").toString();
  protected final String TEXT_1548 = new StringBuilder(NL).append("\t\t\t\t\t</ValuesQuery>").append(NL).append("// arguments and values").toString();
  protected final String TEXT_1549 = new StringBuilder(NL).append("\t\t\t\t\t<Argument>").toString();
  protected final String TEXT_1550 = "</Argument>";
  protected final String TEXT_1551 = new StringBuilder(NL).append("\t\t\t\t\t<Value>").toString();
  protected final String TEXT_1552 = "</Value>";
  protected final String TEXT_1553 = new StringBuilder(NL).append("\t\t\t\t</TableFunction>").toString();
  protected final String TEXT_1554 = new StringBuilder(NL).append("\t\t\t</TableFunctions>").toString();
  protected final String TEXT_1555 = new StringBuilder(NL).append("\t\t\t<CustomDistributions>").toString();
  protected final String TEXT_1556 = new StringBuilder(NL).append("\t\t\t\t<CustomDistribution>").toString();
  protected final String TEXT_1557 = new StringBuilder(NL).append("\t\t\t\t\t<InterpolationMethod>").toString();
  protected final String TEXT_1558 = new StringBuilder("</InterpolationMethod>").append(NL).append("\t\t\t\t\t<Type>").toString();
  protected final String TEXT_1559 = new StringBuilder("</Type>").append(NL).append("\t\t\t\t\t<DefinitionType>").toString();
  protected final String TEXT_1560 = new StringBuilder("</DefinitionType>").append(NL).append("\t\t\t\t\t<Static>").toString();
  protected final String TEXT_1561 = new StringBuilder("</Static>").append(NL).append("\t\t\t\t\t<LoadFromDatabase>").toString();
  /**
   * Each fragment closes one query and opens the next, so RangesQuery, FrequencyQuery, SampleQuery
   * and OptionQuery come out together and in this order. Dropping one fragment leaves an element
   * unclosed.
   */
  protected final String TEXT_1562 = new StringBuilder("</LoadFromDatabase>").append(NL).append("\t\t\t\t\t<RangesQuery>").toString();
  protected final String TEXT_1563 = new StringBuilder(NL).append("\t\t\t\t\t</RangesQuery>").append(NL).append("\t\t\t\t\t<FrequencyQuery>").toString();
  protected final String TEXT_1564 = new StringBuilder(NL).append("\t\t\t\t\t</FrequencyQuery>").append(NL).append("\t\t\t\t\t<SampleQuery>").toString();
  protected final String TEXT_1565 = new StringBuilder(NL).append("\t\t\t\t\t</SampleQuery>").append(NL).append("\t\t\t\t\t<OptionQuery>").toString();
  protected final String TEXT_1566 = new StringBuilder(NL).append("\t\t\t\t\t</OptionQuery>\t\t\t\t\t").toString();
  protected final String TEXT_1567 = new StringBuilder(NL).append("\t\t\t\t\t<Argument>").toString();
  protected final String TEXT_1568 = "</Argument>";
  protected final String TEXT_1569 = new StringBuilder(NL).append("\t\t\t\t\t<Value>").toString();
  protected final String TEXT_1570 = "</Value>";
  /**
   * The five tabs come before the line break, so they end the previous line as trailing
   * whitespace. Only the tabs after NL indent OptionListID.
   */
  protected final String TEXT_1571 = new StringBuilder("\t\t\t\t\t").append(NL).append("\t\t\t\t\t<OptionListID>").toString();
  protected final String TEXT_1572 = new StringBuilder("</OptionListID>").append(NL).append("\t\t\t\t\t<OptionValues>").toString();
  protected final String TEXT_1573 = new StringBuilder(NL).append("\t\t\t\t\t\t<OptionValue>").toString();
  /**
   * Same pattern as the option list ID: the leading tabs trail the previous line, and OptionID is
   * indented by the seven tabs after NL.
   */
  protected final String TEXT_1574 = new StringBuilder("\t\t\t\t\t\t").append(NL).append("\t\t\t\t\t\t\t<OptionID>").toString();
  protected final String TEXT_1575 = new StringBuilder("</OptionID>").append(NL).append("\t\t\t\t\t\t\t<Value>").toString();
  protected final String TEXT_1576 = new StringBuilder("</Value>").append(NL).append("\t\t\t\t\t\t</OptionValue>").toString();
  protected final String TEXT_1577 = new StringBuilder("\t\t\t\t").append(NL).append("\t\t\t\t\t</OptionValues>").toString();
  protected final String TEXT_1578 = new StringBuilder(NL).append("\t\t\t\t\t<Argument>").toString();
  protected final String TEXT_1579 = "</Argument>";
  protected final String TEXT_1580 = new StringBuilder(NL).append("\t\t\t\t\t<SampleEntry>").toString();
  protected final String TEXT_1581 = "</SampleEntry>";
  /**
   * The leading four tabs trail the line before, and the closing CustomDistribution tag is
   * indented only by the tabs after NL.
   */
  protected final String TEXT_1582 = new StringBuilder("\t\t\t\t").append(NL).append("\t\t\t\t</CustomDistribution>").toString();
  protected final String TEXT_1583 = new StringBuilder("\t\t").append(NL).append("\t\t\t</CustomDistributions>").toString();
  protected final String TEXT_1584 = new StringBuilder(NL).append("\t\t\t<Schedules>").toString();
  protected final String TEXT_1585 = new StringBuilder(NL).append("\t\t\t\t<Schedule>").toString();
  protected final String TEXT_1586 = new StringBuilder(NL).append("\t\t\t\t\t<ValueType>").toString();
  protected final String TEXT_1587 = "</ValueType>";
  protected final String TEXT_1588 = new StringBuilder(NL).append("\t\t\t\t\t<UnitType>").toString();
  protected final String TEXT_1589 = "</UnitType>";
  protected final String TEXT_1590 = new StringBuilder(NL).append("\t\t\t\t\t<UnitOfValue Class=\"").toString();
  protected final String TEXT_1591 = "\">";
  protected final String TEXT_1592 = "</UnitOfValue>";
  protected final String TEXT_1593 = new StringBuilder(NL).append("\t\t\t\t\t<DefaultValue>").toString();
  /**
   * From here each fragment closes one schedule field and opens the next, which fixes the order
   * from DefaultValue through IntervalsQuery. Reordering the fields means splitting these pairs.
   */
  protected final String TEXT_1594 = new StringBuilder("</DefaultValue>").append(NL).append("\t\t\t\t\t<RepresentationMode>").toString();
  protected final String TEXT_1595 = new StringBuilder("</RepresentationMode>").append(NL).append("\t\t\t\t\t<RepresentationType>").toString();
  protected final String TEXT_1596 = new StringBuilder("</RepresentationType>").append(NL).append("\t\t\t\t\t<FirstDayOfWeek>").toString();
  protected final String TEXT_1597 = new StringBuilder("</FirstDayOfWeek>").append(NL).append("\t\t\t\t\t<TimeUnitsInterval>").toString();
  protected final String TEXT_1598 = new StringBuilder("</TimeUnitsInterval>").append(NL).append("\t\t\t\t\t<RepeatTime>").toString();
  protected final String TEXT_1599 = new StringBuilder("</RepeatTime>").append(NL).append("\t\t\t\t\t<RepeatTimeInterval>").toString();
  protected final String TEXT_1600 = new StringBuilder("</RepeatTimeInterval>").append(NL).append("\t\t\t\t\t<IsSnapTo>").toString();
  protected final String TEXT_1601 = new StringBuilder("</IsSnapTo>").append(NL).append("\t\t\t\t\t<SnapTo>").toString();
  protected final String TEXT_1602 = new StringBuilder("</SnapTo>").append(NL).append("\t\t\t\t\t<SnapToTimeUnits>").toString();
  protected final String TEXT_1603 = new StringBuilder("</SnapToTimeUnits>").append(NL).append("\t\t\t\t\t<AllDayExceptionMode>").toString();
  protected final String TEXT_1604 = new StringBuilder("</AllDayExceptionMode>").append(NL).append("\t\t\t\t\t<LoadFromDatabase>").toString();
  protected final String TEXT_1605 = new StringBuilder("</LoadFromDatabase>").append(NL).append("\t\t\t\t\t<IntervalsQuery>").toString();
  protected final String TEXT_1606 = new StringBuilder(NL).append("\t\t\t\t\t</IntervalsQuery>").toString();
  protected final String TEXT_1607 = new StringBuilder(NL).append("\t\t\t\t\t<Action>").toString();
  protected final String TEXT_1608 = "</Action>";
  protected final String TEXT_1609 = new StringBuilder(NL).append("\t\t\t\t\t<Intervals>").toString();
  protected final String TEXT_1610 = new StringBuilder(NL).append("\t\t\t\t\t\t<Interval>").append(NL).append("\t\t\t\t\t\t\t<Start>").toString();
  protected final String TEXT_1611 = new StringBuilder("</Start>").append(NL).append("\t\t\t\t\t\t\t<End>").toString();
  protected final String TEXT_1612 = new StringBuilder("</End>").append(NL).append("\t\t\t\t\t\t\t<Value>").toString();
  protected final String TEXT_1613 = new StringBuilder("</Value>").append(NL).append("\t\t\t\t\t\t</Interval>").toString();
  /**
   * Intervals is closed and Exceptions opened in one string, so Exceptions always directly follows
   * Intervals.
   */
  protected final String TEXT_1614 = new StringBuilder(NL).append("\t\t\t\t\t</Intervals>").append(NL).append("\t\t\t\t\t<Exceptions>").toString();
  /**
   * Each exception opens with Annually, followed by Start, End and Value in that order.
   */
  protected final String TEXT_1615 = new StringBuilder(NL).append("\t\t\t\t\t\t<Exception>").append(NL).append("\t\t\t\t\t\t\t<Annually>").toString();
  protected final String TEXT_1616 = new StringBuilder("</Annually>").append(NL).append("\t\t\t\t\t\t\t<Start>").toString();
  protected final String TEXT_1617 = new StringBuilder("</Start>").append(NL).append("\t\t\t\t\t\t\t<End>").toString();
  protected final String TEXT_1618 = new StringBuilder("</End>").append(NL).append("\t\t\t\t\t\t\t<Value>").toString();

}
