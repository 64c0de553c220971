package com.miremex.serialization;

/**
 * Holds the text pieces for writing presentation elements as indented XML. Each constant is one
 * fixed run of text, and values are written between them. Opening tags begin with a line break
 * plus one tab per nesting level. Closing tags of scalar elements have no line break, so the value
 * sits on the same line as its tags.
 */
public class PresentationGenerator 
{
  /**
   * Uses nl when it is set, otherwise the JVM line.separator property, so output line endings
   * follow the platform unless overridden. Java rejects a simple-name forward reference in an
   * instance initializer, so this must stay above every constant that uses NL.
   */
  public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl;
  /**
   * Starts with a closing tag, so the matching XCode opening tag and its value are written before
   * this point.
   */
  protected final String TEXT_1035 = "</XCode>";
  protected final String TEXT_1036 = NL + "\t\t\t\t\t<YCode>";
  protected final String TEXT_1037 = "</YCode>";
  protected final String TEXT_1038 = NL + "\t\t\t\t\t<ZCode>";
  protected final String TEXT_1039 = "</ZCode>";
  protected final String TEXT_1040 = NL + "\t\t\t\t\t<RotationXCode>";
  protected final String TEXT_1041 = "</RotationXCode>";
  protected final String TEXT_1042 = NL + "\t\t\t\t\t<RotationZCode>";
  protected final String TEXT_1043 = "</RotationZCode>";
  protected final String TEXT_1044 = NL + "\t\t\t\t</Camera3D>";
  protected final String TEXT_1045 = NL + "\t\t\t\t<Image>";
  protected final String TEXT_1046 = NL + "\t\t\t\t\t<Width>";
  protected final String TEXT_1047 = "</Width>";
  protected final String TEXT_1048 = NL + "\t\t\t\t\t<WidthCode>";
  protected final String TEXT_1049 = "</WidthCode>";
  protected final String TEXT_1050 = NL + "\t\t\t\t\t<Height>";
  protected final String TEXT_1051 = "</Height>";
  protected final String TEXT_1052 = NL + "\t\t\t\t\t<HeightCode>";
  protected final String TEXT_1053 = "</HeightCode>";
  protected final String TEXT_1054 = NL + "\t\t\t\t\t<Rotation>";
  protected final String TEXT_1055 = "</Rotation>";
  protected final String TEXT_1056 = NL + "\t\t\t\t\t<RotationCode>";
  protected final String TEXT_1057 = "</RotationCode>";
  protected final String TEXT_1058 = NL + "\t\t\t\t\t<ImageFiles>";
  protected final String TEXT_1059 = NL + "\t\t\t\t\t\t<ImageResourceReference>";
  protected final String TEXT_1060 = NL + "\t\t\t\t\t\t</ImageResourceReference>";
  protected final String TEXT_1061 = NL + "\t\t\t\t\t</ImageFiles>";
  protected final String TEXT_1062 = NL + "\t\t\t\t\t<ImageIndexCode>";
  protected final String TEXT_1063 = "</ImageIndexCode>";
  protected final String TEXT_1064 = NL + "\t\t\t\t\t<OriginalSize>";
  protected final String TEXT_1065 = "</OriginalSize>";
  protected final String TEXT_1066 = NL + "\t\t\t\t\t<ScaleXCode>";
  protected final String TEXT_1067 = "</ScaleXCode>";
  protected final String TEXT_1068 = NL + "\t\t\t\t\t<ScaleYCode>";
  protected final String TEXT_1069 = "</ScaleYCode>";
  protected final String TEXT_1070 = NL + "\t\t\t\t</Image>";
  protected final String TEXT_1071 = NL + "\t\t\t\t<CADDrawing>";
  /**
   * Same text as the Image constants, but kept as a separate field, so editing one element's tags
   * leaves the other unchanged.
   */
  protected final String TEXT_1072 = NL + "\t\t\t\t\t<Width>";
  protected final String TEXT_1073 = "</Width>";
  protected final String TEXT_1074 = NL + "\t\t\t\t\t<WidthCode>";
  protected final String TEXT_1075 = "</WidthCode>";
  protected final String TEXT_1076 = NL + "\t\t\t\t\t<Height>";
  protected final String TEXT_1077 = "</Height>";
  protected final String TEXT_1078 = NL + "\t\t\t\t\t<HeightCode>";
  protected final String TEXT_1079 = "</HeightCode>";
  /**
   * A bare line break, used as a separator where the surrounding text is produced elsewhere.
   */
  protected final String TEXT_1080 = NL;
  protected final String TEXT_1081 = NL + "\t\t\t\t\t<ResourceReference>";
  protected final String TEXT_1082 = NL + "\t\t\t\t\t</ResourceReference>";
  protected final String TEXT_1083 = NL + "\t\t\t\t\t<InvertDefaultColors>";
  /**
   * Ends one element and opens the next in a single piece, so UseAntialiasing always directly
   * follows InvertDefaultColors.
   */
  protected final String TEXT_1084 = "</InvertDefaultColors>" + NL + "\t\t\t\t\t<UseAntialiasing>";
  protected final String TEXT_1085 = "</UseAntialiasing>";
  protected final String TEXT_1086 = NL + "\t\t\t\t\t<ScaleXCode>";
  protected final String TEXT_1087 = "</ScaleXCode>";
  protected final String TEXT_1088 = NL + "\t\t\t\t\t<ScaleYCode>";
  protected final String TEXT_1089 = "</ScaleYCode>";
  protected final String TEXT_1090 = NL + "\t\t\t\t\t<Layers>";
  /**
   * Each Layer opens straight into Visible, and Name follows via the next constant, so a layer
   * always writes its visibility first and then its name.
   */
  protected final String TEXT_1091 = NL + "\t\t\t\t\t\t<Layer>" + NL + "\t\t\t\t\t\t\t<Visible>";
  protected final String TEXT_1092 = "</Visible>" + NL + "\t\t\t\t\t\t\t<Name>";
  protected final String TEXT_1093 = "</Name>";
  protected final String TEXT_1094 = NL + "\t\t\t\t\t\t</Layer>";
  protected final String TEXT_1095 = NL + "\t\t\t\t\t</Layers>";
  protected final String TEXT_1096 = NL + "\t\t\t\t</CADDrawing>";
  protected final String TEXT_1097 = NL + "\t\t\t\t<GISMap>";
  protected final String TEXT_1098 = NL + "\t\t\t\t\t<Width>";
  protected final String TEXT_1099 = "</Width>" + NL + "\t\t\t\t\t<Height>";
  protected final String TEXT_1100 = "</Height>";
  protected final String TEXT_1101 = NL + "\t\t\t\t\t<OnClickCode>";
  protected final String TEXT_1102 = "</OnClickCode>";
  protected final String TEXT_1103 = NL + "\t\t\t\t\t<GISShapes>";
  protected final String TEXT_1104 = NL + "\t\t\t\t\t\t<GISShapeFile>";
  protected final String TEXT_1105 = NL + "\t\t\t\t\t\t\t<ShapeResourceReference>";
  protected final String TEXT_1106 = NL + "\t\t\t\t\t\t\t</ShapeResourceReference>";
  protected final String TEXT_1107 = NL + "\t\t\t\t\t\t\t<DbfResourceReference>";
  protected final String TEXT_1108 = NL + "\t\t\t\t\t\t\t</DbfResourceReference>";
  /**
   * Tabs with no line break give six-level indentation for text written after this point on the
   * current line.
   */
  protected final String TEXT_1109 = "\t\t\t\t\t\t";
  protected final String TEXT_1110 = NL + "\t\t\t\t\t\t\t<NameColumnIndex>";
  protected final String TEXT_1111 = "</NameColumnIndex>" + NL + "\t\t\t\t\t\t\t<Visible>";
  protected final String TEXT_1112 = "</Visible>";
  /**
   * Bounds is written on one line, and its four values must be supplied in the order LonMin,
   * LatMin, LonMax, LatMax.
   */
  protected final String TEXT_1113 = NL + "\t\t\t\t\t\t\t<Bounds><LonMin>";
  protected final String TEXT_1114 = "</LonMin><LatMin>";
  protected final String TEXT_1115 = "</LatMin><LonMax>";
  protected final String TEXT_1116 = "</LonMax><LatMax>";
  protected final String TEXT_1117 = "</LatMax></Bounds>";
  protected final String TEXT_1118 = NL + "\t\t\t\t\t\t</GISShapeFile>";
  /**
   * Closes the shape list and opens Latitude in one piece. Latitude, Longitude and Scale are then
   * chained through the next constants and always appear in that order.
   */
  protected final String TEXT_1119 = NL + "\t\t\t\t\t</GISShapes>" + NL + "\t\t\t\t\t<Latitude>";
  protected final String TEXT_1120 = "</Latitude>" + NL + "\t\t\t\t\t<Longitude>";
  protected final String TEXT_1121 = "</Longitude>" + NL + "\t\t\t\t\t<Scale>";
  protected final String TEXT_1122 = "</Scale>";
  protected final String TEXT_1123 = NL + "\t\t\t\t\t<ShowTiles>";
  /**
   * ShowTiles, TileURLProvider and CustomTileURL are chained, so all three are written together in
   * this order.
   */
  protected final String TEXT_1124 = "</ShowTiles>" + NL + "\t\t\t\t\t<TileURLProvider>";
  protected final String TEXT_1125 = "</TileURLProvider>" + NL + "\t\t\t\t\t<CustomTileURL>";
  protected final String TEXT_1126 = "</CustomTileURL>";
  protected final String TEXT_1127 = NL + "\t\t\t\t\t<TileURL>";
  protected final String TEXT_1128 = "</TileURL>";
  /**
   * Four-tab indentation without a line break, for text that continues on the current line.
   */
  protected final String TEXT_1129 = "\t\t\t\t";
  /**
   * Search lists its edges as Bottom, Left, Top, Right, which is a different order from the Bounds
   * block.
   */
  protected final String TEXT_1130 = NL + "\t\t\t\t\t<Search>" + NL + "\t\t\t\t\t\t<Bottom>";
  protected final String TEXT_1131 = "</Bottom>" + NL + "\t\t\t\t\t\t<Left>";
  protected final String TEXT_1132 = "</Left>" + NL + "\t\t\t\t\t\t<Top>";
  protected final String TEXT_1133 = "</Top>" + NL + "\t\t\t\t\t\t<Right>";
  protected final String TEXT_1134 = "</Right>" + NL + "\t\t\t\t\t</Search>";
  protected final String TEXT_1135 = "\t" + NL + "\t\t\t\t\t<MapScaleBasedGeneralization>";
  protected final String TEXT_1136 = "</MapScaleBasedGeneralization>" + NL + "\t\t\t\t\t<AbsolutePrecisionGeneralization>";
  protected final String TEXT_1137 = "</AbsolutePrecisionGeneralization>";
  protected final String TEXT_1138 = NL;
  protected final String TEXT_1139 = NL + "\t\t\t\t\t<GISMultiRegions>";
  protected final String TEXT_1140 = NL + "\t\t\t\t\t\t<GISMultiRegion>";
  protected final String TEXT_1141 = NL + "\t\t\t\t\t\t\t<OsmId>";
  protected final String TEXT_1142 = "</OsmId>" + NL + "\t\t\t\t\t\t\t<Title>";
  protected final String TEXT_1143 = "</Title>" + NL + "\t\t\t\t\t\t\t<GISRegionIds>";
  protected final String TEXT_1144 = NL + "\t\t\t\t\t\t\t\t<Id>";
  protected final String TEXT_1145 = "</Id>";
  /**
   * Closes both the id list and its GISMultiRegion. The Id entries must therefore be written
   * between the Title piece and this one, and an empty list still yields an empty GISRegionIds
   * element.
   */
  protected final String TEXT_1146 = NL + "\t\t\t\t\t\t\t</GISRegionIds>" + NL + "\t\t\t\t\t\t</GISMultiRegion>";
  protected final String TEXT_1147 = NL + "\t\t\t\t\t</GISMultiRegions>";
  protected final String TEXT_1148 = NL + "\t\t\t\t</GISMap>";
  protected final String TEXT_1149 = NL + "\t\t\t\t<Group>";
  protected final String TEXT_1150 = NL + "\t\t\t\t\t<OnDrawCode>";
  protected final String TEXT_1151 = "</OnDrawCode>";
  protected final String TEXT_1152 = NL + "\t\t\t\t\t<Rotation>";
  protected final String TEXT_1153 = "</Rotation>";
  protected final String TEXT_1154 = NL + "\t\t\t\t\t<RotationCode>";
  protected final String TEXT_1155 = "</RotationCode>";
  protected final String TEXT_1156 = NL + "\t\t\t\t\t<RotationXCode>";
  protected final String TEXT_1157 = "</RotationXCode>";
  protected final String TEXT_1158 = NL + "\t\t\t\t\t<RotationYCode>";
  protected final String TEXT_1159 = "</RotationYCode>";
  protected final String TEXT_1160 = NL + "\t\t\t\t\t<ScaleXCode>";
  protected final String TEXT_1161 = "</ScaleXCode>";
  protected final String TEXT_1162 = NL + "\t\t\t\t\t<ScaleYCode>";
  protected final String TEXT_1163 = "</ScaleYCode>";
  protected final String TEXT_1164 = NL + "\t\t\t\t\t<ScaleZCode>";
  protected final String TEXT_1165 = "</ScaleZCode>";
  protected final String TEXT_1166 = NL;
  protected final String TEXT_1167 = NL + "\t\t\t\t</Group>";
  protected final String TEXT_1168 = NL + "\t\t\t\t<Canvas>";
  protected final String TEXT_1169 = "\t" + NL + "\t\t\t\t\t<Width>";
  protected final String TEXT_1170 = "</Width>" + NL + "\t\t\t\t\t<Height>";
  protected final String TEXT_1171 = "</Height>" + NL + "\t\t\t\t\t<Rotation>";
  protected final String TEXT_1172 = "</Rotation>";
  protected final String TEXT_1173 = NL + "\t\t\t\t\t<OnClickCode>";
  protected final String TEXT_1174 = "</OnClickCode>";
  protected final String TEXT_1175 = NL + "\t\t\t\t</Canvas>";
  protected final String TEXT_1176 = NL + "\t\t\t\t<RoundedRectangle>";
  protected final String TEXT_1177 = NL + "\t\t\t\t\t<ArcRadius>";
  protected final String TEXT_1178 = "</ArcRadius>";
  protected final String TEXT_1179 = NL + "\t\t\t\t\t<RadiusCode>";
  protected final String TEXT_1180 = "</RadiusCode>";
  protected final String TEXT_1181 = NL + "\t\t\t\t</RoundedRectangle>";
  protected final String TEXT_1182 = NL + "\t\t\t\t<Rectangle>";
  protected final String TEXT_1183 = NL + "\t\t\t\t</Rectangle>";
  protected final String TEXT_1184 = NL + "\t\t\t\t<Oval>";
  protected final String TEXT_1185 = NL + "\t\t\t\t\t<Circle>";
  protected final String TEXT_1186 = "</Circle>";
  protected final String TEXT_1187 = NL + "\t\t\t\t\t<RadiusX>";
  protected final String TEXT_1188 = "</RadiusX>";
  protected final String TEXT_1189 = NL + "\t\t\t\t\t<RadiusXCode>";
  protected final String TEXT_1190 = "</RadiusXCode>";
  protected final String TEXT_1191 = NL + "\t\t\t\t\t<RadiusY>";
  protected final String TEXT_1192 = "</RadiusY>";
  protected final String TEXT_1193 = NL + "\t\t\t\t\t<RadiusYCode>";
  protected final String TEXT_1194 = "</RadiusYCode>";
  protected final String TEXT_1195 = NL + "\t\t\t\t\t<Rotation>";
  protected final String TEXT_1196 = "</Rotation>";
  protected final String TEXT_1197 = NL + "\t\t\t\t\t<RotationCode>";
  protected final String TEXT_1198 = "</RotationCode>";
  protected final String TEXT_1199 = NL + "\t\t\t\t\t<FillColorCode>";
  protected final String TEXT_1200 = "</FillColorCode>";
  protected final String TEXT_1201 = NL + "\t\t\t\t\t<FillMaterial>";
  /**
   * The FillMaterial closing tag also closes Oval, so FillMaterial is always the last child of an
   * Oval.
   */
  protected final String TEXT_1202 = "</FillMaterial>" + NL + "\t\t\t\t</Oval>";
  /**
   * The value goes inside a double-quoted XML attribute. A double quote in it would end the
   * attribute early.
   */
  protected final String TEXT_1203 = NL + "\t\t\t\t<Curve ControlPoints=\"";
  /**
   * Closes the opening Curve tag after the ControlPoints value. It must follow that value
   * directly.
   */
  protected final String TEXT_1204 = "\">";
  protected final String TEXT_1205 = NL + "\t\t\t\t</Curve>";
  protected final String TEXT_1206 = NL + "\t\t\t\t<Polyline>";
  protected final String TEXT_1207 = NL + "\t\t\t\t</Polyline>";
  protected final String TEXT_1208 = NL + "\t\t\t\t<Line>";
  protected final String TEXT_1209 = NL + "\t\t\t\t\t<Dx>";
  protected final String TEXT_1210 = "</Dx>";
  protected final String TEXT_1211 = NL + "\t\t\t\t\t<DxCode>";
  protected final String TEXT_1212 = "</DxCode>";
  protected final String TEXT_1213 = NL + "\t\t\t\t\t<Dy>";
  protected final String TEXT_1214 = "</Dy>";
  protected final String TEXT_1215 = NL + "\t\t\t\t\t<DyCode>";
  protected final String TEXT_1216 = "</DyCode>";
  protected final String TEXT_1217 = NL + "\t\t\t\t\t<Dz>";
  protected final String TEXT_1218 = "</Dz>";
  protected final String TEXT_1219 = NL + "\t\t\t\t\t<DzCode>";
  protected final String TEXT_1220 = "</DzCode>";
  protected final String TEXT_1221 = NL + "\t\t\t\t</Line>";
  protected final String TEXT_1222 = NL + "\t\t\t\t<Arc>";
  protected final String TEXT_1223 = NL + "\t\t\t\t\t<Circle>";
  protected final String TEXT_1224 = "</Circle>";
  protected final String TEXT_1225 = NL + "\t\t\t\t\t<Dz>";
  protected final String TEXT_1226 = "</Dz>";
  protected final String TEXT_1227 = NL + "\t\t\t\t\t<DzCode>";
  protected final String TEXT_1228 = "</DzCode>";

}
