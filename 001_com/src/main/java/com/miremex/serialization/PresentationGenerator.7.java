package com.miremex.serialization;

// Fields that hold XML text fragments for storage tanks, pipes, conveyors, cranes, racks, lifts,
// stations and controls.
public class PresentationGenerator
{

  /**
   * Java runs instance field initializers in textual order, so this field must stay above every
   * TEXT field. If it were placed below them, each fragment would concatenate the string "null"
   * instead of a line break. When nl is null, the line.separator system property is used instead,
   * so the output gets "\n" on Linux and "\r\n" on Windows.
   */
  public final String NL = (nl == null) ? (System.getProperties().getProperty("line.separator")) : (nl);

  /**
   * Each fragment closes the previous element and opens the next, so a value is written between
   * two consecutive fragments. For example, TEXT_1606, TEXT_1607, "2.5", TEXT_1608, "4", TEXT_1609
   * gives one StorageTank with Diameter 2.5 and Height 4. Many fragments repeat another's text but
   * are separate fields, so editing one changes only the element it belongs to.
   */
  protected final String TEXT_1606 = NL + "\t\t\t\t<StorageTank>";
  protected final String TEXT_1607 = NL + "\t\t\t\t\t<Diameter>";
  /**
   * The tabs before the line break become trailing whitespace in the output. Editing them changes
   * the written bytes but not the parsed values.
   */
  protected final String TEXT_1608 = "</Diameter>\t\t\t\t" + NL + "\t\t\t\t\t<Height>";
  protected final String TEXT_1609 = "</Height>\t\t\t\t" + NL + "\t\t\t\t</StorageTank>";
  protected final String TEXT_1610 = NL + "\t\t\t\t<Pipe>";
  protected final String TEXT_1611 = NL + "\t\t\t\t\t<Diameter>";
  protected final String TEXT_1612 = "</Diameter>" + NL + "\t\t\t\t\t<Points>";
  /**
   * The Points element is opened by TEXT_1612 and closed by TEXT_1615, so any Point pairs belong
   * between those two.
   */
  protected final String TEXT_1613 = NL + "\t\t\t\t\t\t<Point>";
  protected final String TEXT_1614 = "</Point>";
  protected final String TEXT_1615 = NL + "\t\t\t\t\t</Points>" + NL + "\t\t\t\t</Pipe>";
  protected final String TEXT_1616 = NL + "\t\t\t\t<BulkConveyorBelt>";
  protected final String TEXT_1617 = NL + "\t\t\t\t\t<Width>";
  protected final String TEXT_1618 = "</Width>" + NL + "\t\t\t\t\t<DrawStands>";
  protected final String TEXT_1619 = "</DrawStands>" + NL + "\t\t\t\t\t<StandsLevel>";
  protected final String TEXT_1620 = "</StandsLevel>" + NL + "\t\t\t\t\t<Points>";
  protected final String TEXT_1621 = NL + "\t\t\t\t\t\t<Point>";
  protected final String TEXT_1622 = "</Point>";
  protected final String TEXT_1623 = NL + "\t\t\t\t\t</Points>" + NL + "\t\t\t\t</BulkConveyorBelt>";
  protected final String TEXT_1624 = NL + "\t\t\t\t<ConveyorNetwork>";
  /**
   * Only a line break. The content written between the ConveyorNetwork start tag and the Z element
   * gets no indentation from this class.
   */
  protected final String TEXT_1625 = NL;
  protected final String TEXT_1626 = NL + "\t\t\t\t\t<Z>";
  protected final String TEXT_1627 = "</Z>" + NL + "\t\t\t\t</ConveyorNetwork>";
  /**
   * The start tag is left unclosed so the optional SourceId and TargetId attributes can follow,
   * and TEXT_1633 must come after them to close the tag with ">". Each attribute value goes
   * between its opening fragment and the bare quote after it. Nothing here escapes the value, so
   * it must not contain a double quote or "<".
   */
  protected final String TEXT_1628 = NL + "\t\t\t\t<Conveyor";
  protected final String TEXT_1629 = " SourceId=\"";
  protected final String TEXT_1630 = "\"";
  protected final String TEXT_1631 = " TargetId=\"";
  protected final String TEXT_1632 = "\"";
  protected final String TEXT_1633 = ">";
  protected final String TEXT_1634 = NL + "\t\t\t\t\t<LineColorCode>";
  protected final String TEXT_1635 = "</LineColorCode>";
  protected final String TEXT_1636 = NL + "\t\t\t\t\t<LineMaterial>";
  protected final String TEXT_1637 = "</LineMaterial>" + NL + "\t\t\t\t\t<DrawStands>";
  protected final String TEXT_1638 = "</DrawStands>" + NL + "\t\t\t\t\t<StandsLevel>";
  protected final String TEXT_1639 = "</StandsLevel>" + NL + "\t\t\t\t\t<IsObstacle>";
  protected final String TEXT_1640 = "</IsObstacle>" + NL + "\t\t\t\t\t<Points>";
  protected final String TEXT_1641 = NL + "\t\t\t\t\t\t<Point>";
  protected final String TEXT_1642 = "</Point>";
  protected final String TEXT_1643 = NL + "\t\t\t\t\t</Points>";
  protected final String TEXT_1644 = NL;
  protected final String TEXT_1645 = NL + "\t\t\t\t</Conveyor>";
  protected final String TEXT_1646 = NL + "\t\t\t\t<Crane>";
  protected final String TEXT_1647 = NL + "\t\t\t\t\t<CabinColorCode>";
  protected final String TEXT_1648 = "</CabinColorCode>";
  protected final String TEXT_1649 = NL + "\t\t\t\t\t<ColorCode>";
  protected final String TEXT_1650 = "</ColorCode>";
  protected final String TEXT_1651 = NL + "\t\t\t\t\t<BlockedZoneEnabled>";
  protected final String TEXT_1652 = "</BlockedZoneEnabled>" + NL + "\t\t\t\t\t<BlockedZoneStartAngle>";
  protected final String TEXT_1653 = "</BlockedZoneStartAngle>" + NL + "\t\t\t\t\t<BlockedZoneAngle>";
  protected final String TEXT_1654 = "</BlockedZoneAngle>" + NL + "\t\t\t\t\t<JibAngle>";
  protected final String TEXT_1655 = "</JibAngle>" + NL + "\t\t\t\t\t<CraneType>";
  protected final String TEXT_1656 = "</CraneType>" + NL + "\t\t\t\t\t<IsObstacle>";
  protected final String TEXT_1657 = "</IsObstacle>" + NL + "\t\t\t\t</Crane>";
  protected final String TEXT_1658 = NL + "\t\t\t\t<OverheadCrane>";
  protected final String TEXT_1659 = NL + "\t\t\t\t\t<TrolleyColorCode>";
  protected final String TEXT_1660 = "</TrolleyColorCode>";
  protected final String TEXT_1661 = NL + "\t\t\t\t\t<ColorCode>";
  protected final String TEXT_1662 = "</ColorCode>";
  protected final String TEXT_1663 = NL + "\t\t\t\t\t<Rotation>";
  protected final String TEXT_1664 = "</Rotation>" + NL + "\t\t\t\t\t<CraneType>";
  protected final String TEXT_1665 = "</CraneType>" + NL + "\t\t\t\t\t<GirderType>";
  protected final String TEXT_1666 = "</GirderType>" + NL + "\t\t\t\t\t<IsObstacle>";
  protected final String TEXT_1667 = "</IsObstacle>";
  protected final String TEXT_1668 = NL;
  protected final String TEXT_1669 = NL + "\t\t\t\t</OverheadCrane>";
  /**
   * Indented one level deeper than the OverheadCrane children, matching a nested element.
   */
  protected final String TEXT_1670 = NL + "\t\t\t\t\t<OverheadCraneBridge>";
  protected final String TEXT_1671 = NL + "\t\t\t\t\t\t<ColorCode>";
  protected final String TEXT_1672 = "</ColorCode>";
  protected final String TEXT_1673 = NL + "\t\t\t\t\t</OverheadCraneBridge>";
  protected final String TEXT_1674 = NL + "\t\t\t\t<RackStorage>";
  protected final String TEXT_1675 = NL + "\t\t\t\t\t<SingleUnitFirst>";
  protected final String TEXT_1676 = "</SingleUnitFirst>";
  /**
   * Unlike its neighbors, this fragment starts with tabs but no line break, and TEXT_1676 also
   * ends without one. So this element continues the current line unless the text written in
   * between supplies a break. TEXT_1679 follows the same pattern.
   */
  protected final String TEXT_1677 = "\t\t\t\t\t<FillColorCode>";
  protected final String TEXT_1678 = "</FillColorCode>";
  protected final String TEXT_1679 = "\t\t\t\t\t<LineColorCode>";
  protected final String TEXT_1680 = "</LineColorCode>";
  protected final String TEXT_1681 = NL + "\t\t\t\t\t<Rotation>";
  protected final String TEXT_1682 = "</Rotation>" + NL + "\t\t\t\t\t<IsObstacle>";
  protected final String TEXT_1683 = "</IsObstacle>" + NL + "\t\t\t\t\t<NumberOfUnits>";
  protected final String TEXT_1684 = "</NumberOfUnits>" + NL + "\t\t\t\t\t<NumberOfBays>";
  protected final String TEXT_1685 = "</NumberOfBays>" + NL + "\t\t\t\t\t<NumberOfCells>";
  protected final String TEXT_1686 = "</NumberOfCells>" + NL + "\t\t\t\t\t<RackType>";
  protected final String TEXT_1687 = "</RackType>" + NL + "\t\t\t\t\t<SkuFlow>";
  protected final String TEXT_1688 = "</SkuFlow>" + NL + "\t\t\t\t\t<Configuration>";
  protected final String TEXT_1689 = "</Configuration>" + NL + "\t\t\t\t\t<DrawLegs>";
  protected final String TEXT_1690 = "</DrawLegs>" + NL + "\t\t\t\t\t<CellsBetweenLegs>";
  protected final String TEXT_1691 = "</CellsBetweenLegs>" + NL + "\t\t\t\t\t<SimplifiedAnimation>";
  /**
   * Ends with a line break and five tabs, so whatever is written before TEXT_1693 already starts
   * at the child indentation level.
   */
  protected final String TEXT_1692 = "</SimplifiedAnimation>" + NL + "\t\t\t\t\t";
  protected final String TEXT_1693 = NL + "\t\t\t\t</RackStorage>";
  /**
   * This also begins without a line break, so the Lift start tag lands on the current line.
   * TEXT_1692 and TEXT_1708 both end with a break plus indentation, which would put it on its own
   * line.
   */
  protected final String TEXT_1694 = "\t\t\t\t<Lift>";
  protected final String TEXT_1695 = NL + "\t\t\t\t\t<Rotation>";
  protected final String TEXT_1696 = "</Rotation>" + NL + "\t\t\t\t\t";
  protected final String TEXT_1697 = NL + "\t\t\t\t\t<LineColorCode>";
  protected final String TEXT_1698 = "</LineColorCode>";
  protected final String TEXT_1699 = NL + "\t\t\t\t\t<FillColorCode>";
  protected final String TEXT_1700 = "</FillColorCode>";
  protected final String TEXT_1701 = NL + "\t\t\t\t\t<LineMaterial>";
  protected final String TEXT_1702 = "</LineMaterial>" + NL + "\t\t\t\t\t<FillMaterial>";
  protected final String TEXT_1703 = "</FillMaterial>" + NL + "\t\t\t\t\t<PlatformType>";
  protected final String TEXT_1704 = "</PlatformType>" + NL + "\t\t\t\t\t<IsObstacle>";
  protected final String TEXT_1705 = "</IsObstacle>" + NL + "\t\t\t\t</Lift>";
  protected final String TEXT_1706 = NL + "\t\t\t\t<PositionOnConveyor>";
  protected final String TEXT_1707 = NL + "\t\t\t\t\t<Offset>";
  protected final String TEXT_1708 = "</Offset>" + NL + "\t\t\t\t</PositionOnConveyor>" + NL + "\t\t\t\t";
  protected final String TEXT_1709 = NL + "\t\t\t\t<ConveyorSimpleStation>";
  protected final String TEXT_1710 = NL + "\t\t\t\t\t<Offset>";
  protected final String TEXT_1711 = "</Offset>";
  protected final String TEXT_1712 = NL + "\t\t\t\t\t<LineColorCode>";
  protected final String TEXT_1713 = "</LineColorCode>";
  protected final String TEXT_1714 = NL + "\t\t\t\t\t<FillColorCode>";
  protected final String TEXT_1715 = "</FillColorCode>";
  protected final String TEXT_1716 = NL + "\t\t\t\t\t<LineMaterial>";
  protected final String TEXT_1717 = "</LineMaterial>" + NL + "\t\t\t\t\t<FillMaterial>";
  protected final String TEXT_1718 = "</FillMaterial>" + NL + "\t\t\t\t</ConveyorSimpleStation>";
  protected final String TEXT_1719 = NL + "\t\t\t\t<ConveyorSpur>";
  protected final String TEXT_1720 = NL + "\t\t\t\t\t<Offset>";
  protected final String TEXT_1721 = "</Offset>" + NL + "\t\t\t\t\t<OnRightSide>";
  protected final String TEXT_1722 = "</OnRightSide>";
  protected final String TEXT_1723 = NL + "\t\t\t\t\t<LineColorCode>";
  protected final String TEXT_1724 = "</LineColorCode>";
  protected final String TEXT_1725 = NL + "\t\t\t\t\t<FillColorCode>";
  protected final String TEXT_1726 = "</FillColorCode>";
  protected final String TEXT_1727 = NL + "\t\t\t\t\t<LineMaterial>";
  protected final String TEXT_1728 = "</LineMaterial>" + NL + "\t\t\t\t\t<FillMaterial>";
  protected final String TEXT_1729 = "</FillMaterial>" + NL + "\t\t\t\t</ConveyorSpur>";
  protected final String TEXT_1730 = NL + "\t\t\t\t<TurnStation>";
  protected final String TEXT_1731 = NL + "\t\t\t\t\t<IsObstacle>";
  protected final String TEXT_1732 = "</IsObstacle>" + NL + "\t\t\t\t</TurnStation>";
  protected final String TEXT_1733 = NL + "\t\t\t\t<Turntable>";
  protected final String TEXT_1734 = NL + "\t\t\t\t\t<IsObstacle>";
  protected final String TEXT_1735 = "</IsObstacle>" + NL + "\t\t\t\t</Turntable>";
  protected final String TEXT_1736 = NL + "\t\t\t\t<TransferTable>";
  protected final String TEXT_1737 = NL + "\t\t\t\t\t<IsObstacle>";
  protected final String TEXT_1738 = "</IsObstacle>" + NL + "\t\t\t\t</TransferTable>";
  protected final String TEXT_1739 = NL + "\t\t\t\t<CustomStation>";
  protected final String TEXT_1740 = NL + "\t\t\t\t</CustomStation>";
  protected final String TEXT_1741 = NL + "\t\t\t\t<ConveyorPointNode>";
  protected final String TEXT_1742 = NL + "\t\t\t\t</ConveyorPointNode>";
  protected final String TEXT_1743 = NL + "\t\t\t\t<NetworkPort>";
  protected final String TEXT_1744 = NL + "\t\t\t\t\t<PairedPortCode>";
  protected final String TEXT_1745 = "</PairedPortCode>";
  protected final String TEXT_1746 = NL + "\t\t\t\t</NetworkPort>";
  protected final String TEXT_1747 = NL + "\t\t\t\t<LevelGate>";
  protected final String TEXT_1748 = NL + "\t\t\t\t\t<Dx>";
  protected final String TEXT_1749 = "</Dx>" + NL + "\t\t\t\t\t<Dy>";
  protected final String TEXT_1750 = "</Dy>";
  protected final String TEXT_1751 = NL + "\t\t\t\t\t<PairedGateCode>";
  protected final String TEXT_1752 = "</PairedGateCode>";
  protected final String TEXT_1753 = NL + "\t\t\t\t</LevelGate>";
  /**
   * The Type attribute value goes between this fragment and TEXT_1755, which closes both the quote
   * and the tag. As with the Conveyor attributes, the value must not contain a double quote or
   * "<".
   */
  protected final String TEXT_1754 = NL + "\t\t\t\t<Control Type=\"";
  protected final String TEXT_1755 = "\">";
  protected final String TEXT_1756 = NL + "\t\t\t\t\t<X>";
  /**
   * X and Y share one line, as do the Label coordinates below.
   */
  protected final String TEXT_1757 = "</X><Y>";
  protected final String TEXT_1758 = "</Y>" + NL + "\t\t\t\t\t<Width>";
  protected final String TEXT_1759 = "</Width>" + NL + "\t\t\t\t\t<Height>";
  protected final String TEXT_1760 = "</Height>" + NL + "\t\t\t\t\t<MakeDefaultViewArea>";
  protected final String TEXT_1761 = "</MakeDefaultViewArea>";
  protected final String TEXT_1762 = NL + "\t\t\t\t\t<Label><X>";
  protected final String TEXT_1763 = "</X><Y>";
  protected final String TEXT_1764 = "</Y></Label>";
  protected final String TEXT_1765 = NL + "\t\t\t\t\t<ShowLabel>";
  protected final String TEXT_1766 = "</ShowLabel>" + NL + "\t\t\t\t\t<FollowCamera>";
  protected final String TEXT_1767 = "</FollowCamera>" + NL + "\t\t\t\t\t<NavigationType>";
  protected final String TEXT_1768 = "</NavigationType>" + NL + "\t\t\t\t\t<FarClippingDistance>";
  protected final String TEXT_1769 = "</FarClippingDistance>";
  protected final String TEXT_1770 = NL + "\t\t\t\t\t<Camera>";
  protected final String TEXT_1771 = "</Camera>";
  /**
   * The indent here is four tabs, a space and a tab, and it is written out exactly as is.
   */
  protected final String TEXT_1772 = NL + "\t\t\t\t \t<EmbeddedIcon>";
  protected final String TEXT_1773 = "</EmbeddedIcon>\t\t\t\t";
  protected final String TEXT_1774 = NL + "\t\t\t\t\t<BasicProperties Width=\"";
  protected final String TEXT_1775 = "\" Height=\"";
  /**
   * The EmbeddedIcon line is indented with spaces, not tabs, unlike the rest of the output.
   */
  protected final String TEXT_1776 = "\">" + NL + "                        <EmbeddedIcon>";
  protected final String TEXT_1777 = "</EmbeddedIcon>\t";
  protected final String TEXT_1778 = NL + "\t\t\t\t\t\t<XCode>";
  protected final String TEXT_1779 = "</XCode>";
  protected final String TEXT_1780 = NL + "\t\t\t\t\t\t<YCode>";
  protected final String TEXT_1781 = "</YCode>";
  protected final String TEXT_1782 = NL + "\t\t\t\t\t\t<WidthCode>";
  protected final String TEXT_1783 = "</WidthCode>";
  protected final String TEXT_1784 = NL + "\t\t\t\t\t\t<HeightCode>";

}
