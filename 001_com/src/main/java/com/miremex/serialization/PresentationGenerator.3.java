package com.miremex.serialization;

/**
 * Each constant is a piece of XML text. Most end with an opening tag, and the next begins with the
 * matching closing tag, so a value written between the two becomes that element's content. Because
 * each fragment's leading closing tag pairs with the previous fragment's trailing opening tag,
 * swapping or dropping one breaks the nesting. Values placed between fragments must already be
 * XML-escaped; an unescaped "<" or "&" would make the document malformed.
 */
public class PresentationGenerator
{
	/**
	 * Every fragment below ends its lines with NL. When nl is null it falls back to the JVM's
	 * line.separator, so the output uses "\r\n" on Windows and "\n" elsewhere. NL must stay
	 * declared above the fragments, because Java rejects an earlier field initializer that names a
	 * later field by its simple name.
	 */
	public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl;
	/**
	 * This closes Width and opens Height in one piece, so it can only follow a Width value, and a
	 * Height value must come next.
	 */
	protected final String TEXT_830 = "</Width>" + NL + "\t\t\t\t\t<Height>";
	protected final String TEXT_831 = "</Height>";
	protected final String TEXT_832 = NL + "\t\t\t\t\t<HeightCode>";
	protected final String TEXT_833 = "</HeightCode>";
	protected final String TEXT_834 = NL + "\t\t\t\t\t<WidthCode>";
	protected final String TEXT_835 = "</WidthCode>";
	protected final String TEXT_836 = NL + "\t\t\t\t\t<XCode>";
	protected final String TEXT_837 = "</XCode>";
	protected final String TEXT_838 = NL + "\t\t\t\t\t<YCode>";
	protected final String TEXT_839 = "</YCode>";
	protected final String TEXT_840 = NL + "\t\t\t\t\t<OnSelectionChangeCode>";
	protected final String TEXT_841 = "</OnSelectionChangeCode>";
	protected final String TEXT_842 = NL + "\t\t\t\t\t<VisibleCode>";
	protected final String TEXT_843 = "</VisibleCode>";
	protected final String TEXT_844 = NL + "\t\t\t\t\t<ShowLegend>";
	protected final String TEXT_845 = "</ShowLegend>";
	protected final String TEXT_846 = NL + "\t\t\t\t\t<TimeWindowsMovementType>";
	protected final String TEXT_847 = "</TimeWindowsMovementType>\t\t" + NL + "\t\t\t\t\t<TimeWindowUnits>";
	protected final String TEXT_848 = "</TimeWindowUnits>";
	protected final String TEXT_849 = NL + "\t\t\t\t\t<VerScaleFromExpression>";
	protected final String TEXT_850 = "</VerScaleFromExpression>";
	protected final String TEXT_851 = NL + "\t\t\t\t\t<VerScaleToExpression>";
	protected final String TEXT_852 = "</VerScaleToExpression>";
	protected final String TEXT_853 = NL + "\t\t\t\t\t<VerScaleType>";
	protected final String TEXT_854 = "</VerScaleType>" + NL + "\t\t\t\t\t<DrawLine>";
	protected final String TEXT_855 = "</DrawLine>" + NL + "\t\t\t\t\t<Interpolation>";
	protected final String TEXT_856 = "</Interpolation>";
	protected final String TEXT_857 = NL + "\t\t\t\t\t<TimeWindowExpression>";
	protected final String TEXT_858 = "</TimeWindowExpression>";
	/**
	 * Bars wraps Direction and RelativeWidth, and TEXT_861 closes it. Whenever Bars is opened,
	 * both values have to be written before it closes.
	 */
	protected final String TEXT_859 = NL + "\t\t\t\t\t<Bars>" + NL + "\t\t\t\t\t\t<Direction>";
	protected final String TEXT_860 = "</Direction>" + NL + "\t\t\t\t\t\t<RelativeWidth>";
	protected final String TEXT_861 = "</RelativeWidth>" + NL + "\t\t\t\t\t</Bars>";
	protected final String TEXT_862 = NL + "\t\t\t\t\t<ChartArea>" + NL + "\t\t\t\t\t\t<XOffset>";
	protected final String TEXT_863 = "</XOffset>" + NL + "\t\t\t\t\t\t<YOffset>";
	protected final String TEXT_864 = "</YOffset>" + NL + "\t\t\t\t\t\t<Width>";
	protected final String TEXT_865 = "</Width>" + NL + "\t\t\t\t\t\t<Height>";
	protected final String TEXT_866 = "</Height>";
	/**
	 * TEXT_866 closes Height without closing ChartArea. This fragment does that separately, so
	 * more ChartArea children can be written between the two.
	 */
	protected final String TEXT_867 = NL + "\t\t\t\t\t</ChartArea>";
	protected final String TEXT_868 = NL + "\t\t\t\t\t<Legend>" + NL + "\t\t\t\t\t\t<Place>";
	protected final String TEXT_869 = "</Place>";
	protected final String TEXT_870 = NL + "\t\t\t\t\t\t<Size>";
	protected final String TEXT_871 = "</Size>" + NL + "\t\t\t\t\t</Legend>";
	protected final String TEXT_872 = NL + "\t\t\t\t\t<Labels>" + NL + "\t\t\t\t\t\t<HorLabelsPosition>";
	protected final String TEXT_873 = "</HorLabelsPosition>" + NL + "\t\t\t\t\t\t<VerLabelsPosition>";
	protected final String TEXT_874 = "</VerLabelsPosition>";
	/**
	 * Labels is closed by its own fragment for the same reason: something can be written after
	 * VerLabelsPosition and before the close.
	 */
	protected final String TEXT_875 = NL + "\t\t\t\t\t</Labels>";
	protected final String TEXT_876 = NL + "\t\t\t\t\t<Id>";
	protected final String TEXT_877 = "</Id>";
	protected final String TEXT_878 = NL + "\t\t\t\t\t<Expression>";
	protected final String TEXT_879 = "</Expression>";
	protected final String TEXT_880 = NL + "\t\t\t\t\t<Expression2>";
	protected final String TEXT_881 = "</Expression2>";
	protected final String TEXT_882 = NL + "\t\t\t\t\t<Expression2Flag>";
	protected final String TEXT_883 = "</Expression2Flag>";
	/**
	 * The element name goes between "<" and ">". The same holds for the closing pieces at 65, 81,
	 * 88 and 96. The name written into an opening tag and its matching closing tag must be
	 * identical, or the elements won't match.
	 */
	protected final String TEXT_884 = NL + "\t\t\t\t\t<";
	protected final String TEXT_885 = ">";
	/**
	 * The two spaces before the line break are written into the output as they stand. The trailing
	 * tabs in 24, 94 and 96 behave the same way.
	 */
	protected final String TEXT_886 = "  " + NL + "\t\t\t\t\t\t\t<Title>";
	protected final String TEXT_887 = "</Title>";
	protected final String TEXT_888 = NL + "\t\t\t\t\t</";
	protected final String TEXT_889 = ">";
	protected final String TEXT_890 = NL + "\t\t\t\t\t<";
	protected final String TEXT_891 = ">";
	protected final String TEXT_892 = NL + "\t\t\t\t\t\t<Title>";
	protected final String TEXT_893 = "</Title>" + NL + "\t\t\t\t\t</";
	protected final String TEXT_894 = ">";
	protected final String TEXT_895 = NL + "\t\t\t\t\t<";
	protected final String TEXT_896 = ">";
	protected final String TEXT_897 = "  " + NL + "\t\t\t\t\t\t<Title>";
	protected final String TEXT_898 = "</Title>";
	protected final String TEXT_899 = NL + "\t\t\t\t\t\t<PointStyle>";
	protected final String TEXT_900 = "</PointStyle>" + NL + "\t\t\t\t\t\t<LineWidth>";
	protected final String TEXT_901 = "</LineWidth>";
	protected final String TEXT_902 = NL + "\t\t\t\t\t\t<HorizontalAxisExpression>";
	protected final String TEXT_903 = "</HorizontalAxisExpression>";
	protected final String TEXT_904 = NL + "\t\t\t\t\t</";
	protected final String TEXT_905 = ">";
	protected final String TEXT_906 = NL + "\t\t\t\t\t<";
	protected final String TEXT_907 = ">" + NL + "\t\t\t\t\t\t<CompareType>";
	protected final String TEXT_908 = "</CompareType>";
	protected final String TEXT_909 = NL + "\t\t\t\t\t\t<Expression>";
	protected final String TEXT_910 = "</Expression>";
	protected final String TEXT_911 = NL + "\t\t\t\t\t</";
	protected final String TEXT_912 = ">";
	protected final String TEXT_913 = NL + "\t\t\t\t\t<";
	protected final String TEXT_914 = ">";
	protected final String TEXT_915 = NL + "\t\t\t\t\t\t<LineWidth>";
	protected final String TEXT_916 = "</LineWidth>";
	protected final String TEXT_917 = "\t\t\t\t\t\t" + NL + "\t\t\t\t\t\t<Title>";
	protected final String TEXT_918 = "</Title>";
	protected final String TEXT_919 = "\t\t\t\t\t\t\t" + NL + "\t\t\t\t\t</";
	protected final String TEXT_920 = ">";
	/**
	 * The tab count tracks nesting depth. Presentation sits at three tabs, its Text child at four,
	 * and Text's fields at five. A fragment added here needs the tab count of its depth.
	 */
	protected final String TEXT_921 = NL + "\t\t\t<Presentation>";
	protected final String TEXT_922 = NL + "\t\t\t\t<Text>";
	protected final String TEXT_923 = NL + "\t\t\t\t\t<ScaleXCode>";
	protected final String TEXT_924 = "</ScaleXCode>";
	protected final String TEXT_925 = NL + "\t\t\t\t\t<ScaleYCode>";
	protected final String TEXT_926 = "</ScaleYCode>";
	protected final String TEXT_927 = NL + "\t\t\t\t\t<Rotation>";
	protected final String TEXT_928 = "</Rotation>";
	protected final String TEXT_929 = NL + "\t\t\t\t\t<RotationCode>";
	protected final String TEXT_930 = "</RotationCode>";
	protected final String TEXT_931 = NL + "\t\t\t\t\t<ColorCode>";
	protected final String TEXT_932 = "</ColorCode>";
	protected final String TEXT_933 = NL + "\t\t\t\t\t<Text>";
	protected final String TEXT_934 = "</Text>";
	protected final String TEXT_935 = NL + "\t\t\t\t\t<TextCode>";
	protected final String TEXT_936 = "</TextCode>";
	protected final String TEXT_937 = NL + "\t\t\t\t\t<Font>" + NL + "\t\t\t\t\t\t<Name>";
	protected final String TEXT_938 = "</Name>" + NL + "\t\t\t\t\t\t<Size>";
	protected final String TEXT_939 = "</Size>" + NL + "\t\t\t\t\t\t<Style>";
	protected final String TEXT_940 = "</Style>" + NL + "\t\t\t\t\t</Font>";
	protected final String TEXT_941 = NL + "\t\t\t\t\t<FontCode>";
	protected final String TEXT_942 = "</FontCode>";
	protected final String TEXT_943 = NL + "\t\t\t\t\t<Alignment>";
	protected final String TEXT_944 = "</Alignment>";
	protected final String TEXT_945 = NL + "\t\t\t\t\t<AlignmentCode>";
	protected final String TEXT_946 = "</AlignmentCode>";
	protected final String TEXT_947 = NL + "\t\t\t\t</Text>";
	/**
	 * Figure3D opens here and is closed by TEXT_988. Light3D follows the same pattern with
	 * TEXT_989 and TEXT_1021.
	 */
	protected final String TEXT_948 = NL + "\t\t\t\t<Figure3D>";
	/**
	 * X, Y and Z share one line with no break between them. Label at 130 carries only X and Y.
	 */
	protected final String TEXT_949 = NL + "\t\t\t\t\t<X>";
	protected final String TEXT_950 = "</X><Y>";
	protected final String TEXT_951 = "</Y><Z>";
	protected final String TEXT_952 = "</Z>";
	protected final String TEXT_953 = NL + "\t\t\t\t\t<Label><X>";
	protected final String TEXT_954 = "</X><Y>";
	protected final String TEXT_955 = "</Y></Label>";
	protected final String TEXT_956 = NL + "\t\t\t\t\t<ResourceReference>";
	protected final String TEXT_957 = NL + "\t\t\t\t\t</ResourceReference>";
	protected final String TEXT_958 = NL + "\t\t\t\t\t<ColorTable>";
	protected final String TEXT_959 = NL + "\t\t\t\t\t\t<ColorMapping>";
	protected final String TEXT_960 = NL + "\t\t\t\t\t\t\t<Name>";
	protected final String TEXT_961 = "</Name>";
	protected final String TEXT_962 = NL + "\t\t\t\t\t\t\t<OriginalColor>";
	protected final String TEXT_963 = "</OriginalColor>";
	protected final String TEXT_964 = NL + "\t\t\t\t\t\t\t<Color>";
	protected final String TEXT_965 = "</Color>";
	protected final String TEXT_966 = NL + "\t\t\t\t\t\t</ColorMapping>";
	protected final String TEXT_967 = NL + "\t\t\t\t\t</ColorTable>";
	protected final String TEXT_968 = NL + "\t\t\t\t\t<AutoScale>";
	protected final String TEXT_969 = "</AutoScale>" + NL + "\t\t\t\t\t<Scale>";
	protected final String TEXT_970 = "</Scale>" + NL + "\t\t\t\t\t<Rotation>";
	protected final String TEXT_971 = "</Rotation>" + NL + "\t\t\t\t\t<AxisOrder>";
	protected final String TEXT_972 = "</AxisOrder>" + NL + "\t\t\t\t\t<ApplyShading>";
	protected final String TEXT_973 = "</ApplyShading>" + NL + "\t\t\t\t\t<InternalLighting>";
	protected final String TEXT_974 = "</InternalLighting>" + NL + "\t\t\t\t\t<IgnoreSceneLights>";
	protected final String TEXT_975 = "</IgnoreSceneLights>";
	/**
	 * This has the same text as TEXT_836 but is a separate constant, one for each place the tag is
	 * written.
	 */
	protected final String TEXT_976 = NL + "\t\t\t\t\t<XCode>";
	protected final String TEXT_977 = "</XCode>";
	protected final String TEXT_978 = NL + "\t\t\t\t\t<YCode>";
	protected final String TEXT_979 = "</YCode>";
	protected final String TEXT_980 = NL + "\t\t\t\t\t<ZCode>";
	protected final String TEXT_981 = "</ZCode>";
	protected final String TEXT_982 = NL + "\t\t\t\t\t<VisibleCode>";
	protected final String TEXT_983 = "</VisibleCode>";
	protected final String TEXT_984 = NL + "\t\t\t\t\t<ScaleCode>";
	protected final String TEXT_985 = "</ScaleCode>";
	protected final String TEXT_986 = NL + "\t\t\t\t\t<RotationCode>";
	protected final String TEXT_987 = "</RotationCode>";
	protected final String TEXT_988 = NL + "\t\t\t\t</Figure3D>";
	protected final String TEXT_989 = NL + "\t\t\t\t<Light3D>";
	protected final String TEXT_990 = NL + "\t\t\t\t\t<X>";
	protected final String TEXT_991 = "</X><Y>";
	protected final String TEXT_992 = "</Y><Z>";
	protected final String TEXT_993 = "</Z>";
	protected final String TEXT_994 = NL + "\t\t\t\t\t<Label><X>";
	protected final String TEXT_995 = "</X><Y>";
	protected final String TEXT_996 = "</Y></Label>";
	protected final String TEXT_997 = NL + "\t\t\t\t\t<ShowLabel>";
	protected final String TEXT_998 = "</ShowLabel>" + NL + "\t\t\t\t\t<LightPredefinedType>";
	protected final String TEXT_999 = "</LightPredefinedType>" + NL + "\t\t\t\t\t<LightType>";
	protected final String TEXT_1000 = "</LightType>";
	protected final String TEXT_1001 = NL + "\t\t\t\t\t<AttenuationConstantValue>";
	protected final String TEXT_1002 = "</AttenuationConstantValue>" + NL + "\t\t\t\t\t<AttenuationLinearValue>";
	protected final String TEXT_1003 = "</AttenuationLinearValue>" + NL + "\t\t\t\t\t<AttenuationQuadraticValue>";
	protected final String TEXT_1004 = "</AttenuationQuadraticValue>" + NL + "\t\t\t\t\t<CutOffAngle>";
	protected final String TEXT_1005 = "</CutOffAngle>" + NL + "\t\t\t\t\t<DropOffRate>";
	protected final String TEXT_1006 = "</DropOffRate>" + NL + "\t\t\t\t\t<AngleX>";
	protected final String TEXT_1007 = "</AngleX>" + NL + "\t\t\t\t\t<AngleZ>";
	protected final String TEXT_1008 = "</AngleZ>";
	protected final String TEXT_1009 = NL + "\t\t\t\t\t<XCode>";
	protected final String TEXT_1010 = "</XCode>";
	protected final String TEXT_1011 = NL + "\t\t\t\t\t<YCode>";
	protected final String TEXT_1012 = "</YCode>";
	protected final String TEXT_1013 = NL + "\t\t\t\t\t<ZCode>";
	protected final String TEXT_1014 = "</ZCode>";
	protected final String TEXT_1015 = NL + "\t\t\t\t\t<XAngleCode>";
	protected final String TEXT_1016 = "</XAngleCode>";
	protected final String TEXT_1017 = NL + "\t\t\t\t\t<ZAngleCode>";
	protected final String TEXT_1018 = "</ZAngleCode>";
	protected final String TEXT_1019 = NL + "\t\t\t\t\t<EnabledCode>";
	protected final String TEXT_1020 = "</EnabledCode>";
	protected final String TEXT_1021 = NL + "\t\t\t\t</Light3D>";
	protected final String TEXT_1022 = NL + "\t\t\t\t<Camera3D>";
	protected final String TEXT_1023 = NL + "\t\t\t\t\t<X>";
	protected final String TEXT_1024 = "</X><Y>";
	protected final String TEXT_1025 = "</Y><Z>";
	protected final String TEXT_1026 = "</Z>";
	protected final String TEXT_1027 = NL + "\t\t\t\t\t<Label><X>";
	protected final String TEXT_1028 = "</X><Y>";
	protected final String TEXT_1029 = "</Y></Label>";
	protected final String TEXT_1030 = NL + "\t\t\t\t\t<ShowLabel>";
	protected final String TEXT_1031 = "</ShowLabel>" + NL + "\t\t\t\t\t<RotationX>";
	protected final String TEXT_1032 = "</RotationX>" + NL + "\t\t\t\t\t<RotationZ>";
	protected final String TEXT_1033 = "</RotationZ>";
	protected final String TEXT_1034 = NL + "\t\t\t\t\t<XCode>";
}
