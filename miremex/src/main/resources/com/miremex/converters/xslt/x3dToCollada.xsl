<?xml version="1.0" encoding="UTF-8"?>
<!-- Converts an X3D scene, prepared by prepareTemplate.xsl, to COLLADA 1.4.1: every Shape with an
     IndexedFaceSet or IndexedTriangleSet becomes a mesh with its material (diffuse colour and
     transparency), and the Transform nodes around it become nodes with translate, rotate and scale. -->
<xsl:stylesheet version="3.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
		xmlns="http://www.collada.org/2005/11/COLLADASchema" exclude-result-prefixes="#all">

	<xsl:output method="xml" indent="yes" encoding="UTF-8"/>

	<xsl:variable name="shapes" select="//Shape[IndexedFaceSet|IndexedTriangleSet]"/>

	<xsl:template match="/">
		<COLLADA version="1.4.1">
			<asset>
				<unit name="meter" meter="1"/>
				<up_axis>Y_UP</up_axis>
			</asset>
			<library_effects>
				<xsl:for-each select="$shapes">
					<xsl:variable name="material" select="(Appearance/Material)[1]"/>
					<effect id="effect-{generate-id()}">
						<profile_COMMON>
							<technique sid="common">
								<phong>
									<diffuse>
										<color><xsl:value-of select="if ($material/@diffuseColor) then normalize-space(translate($material/@diffuseColor, ',', ' ')) else '0.8 0.8 0.8'"/> 1</color>
									</diffuse>
									<transparency>
										<float><xsl:value-of select="if ($material/@transparency) then 1 - number($material/@transparency) else 1"/></float>
									</transparency>
								</phong>
							</technique>
						</profile_COMMON>
					</effect>
				</xsl:for-each>
			</library_effects>
			<library_materials>
				<xsl:for-each select="$shapes">
					<material id="material-{generate-id()}">
						<instance_effect url="#effect-{generate-id()}"/>
					</material>
				</xsl:for-each>
			</library_materials>
			<library_geometries>
				<xsl:for-each select="$shapes">
					<xsl:apply-templates select="(IndexedFaceSet|IndexedTriangleSet)[1]">
						<xsl:with-param name="id" select="concat('geometry-', generate-id())"/>
					</xsl:apply-templates>
				</xsl:for-each>
			</library_geometries>
			<library_visual_scenes>
				<visual_scene id="scene">
					<xsl:apply-templates select="//Scene/*"/>
				</visual_scene>
			</library_visual_scenes>
			<scene>
				<instance_visual_scene url="#scene"/>
			</scene>
		</COLLADA>
	</xsl:template>

	<xsl:function name="x3d:numbers" xmlns:x3d="urn:x3d">
		<xsl:param name="text"/>
		<xsl:sequence select="tokenize(normalize-space(translate($text, ',', ' ')), ' ')[. != '']"/>
	</xsl:function>

	<xsl:template match="IndexedFaceSet|IndexedTriangleSet" xmlns:x3d="urn:x3d">
		<xsl:param name="id"/>
		<xsl:variable name="points" select="x3d:numbers(Coordinate/@point)"/>
		<xsl:variable name="indices" select="x3d:numbers(if (self::IndexedFaceSet) then @coordIndex else @index)"/>
		<geometry id="{$id}">
			<mesh>
				<source id="{$id}-positions">
					<float_array id="{$id}-positions-array" count="{count($points)}"><xsl:value-of select="$points"/></float_array>
					<technique_common>
						<accessor source="#{$id}-positions-array" count="{count($points) idiv 3}" stride="3">
							<param name="X" type="float"/>
							<param name="Y" type="float"/>
							<param name="Z" type="float"/>
						</accessor>
					</technique_common>
				</source>
				<vertices id="{$id}-vertices">
					<input semantic="POSITION" source="#{$id}-positions"/>
				</vertices>
				<xsl:choose>
					<xsl:when test="self::IndexedFaceSet">
						<xsl:variable name="faces" as="xs:integer*" xmlns:xs="http://www.w3.org/2001/XMLSchema">
							<xsl:for-each-group select="$indices" group-ending-with=".[. = '-1']">
								<xsl:sequence select="count(current-group()[. != '-1'])"/>
							</xsl:for-each-group>
						</xsl:variable>
						<polylist material="material" count="{count($faces[. > 0])}">
							<input semantic="VERTEX" source="#{$id}-vertices" offset="0"/>
							<vcount><xsl:value-of select="$faces[. > 0]"/></vcount>
							<p><xsl:value-of select="$indices[. != '-1']"/></p>
						</polylist>
					</xsl:when>
					<xsl:otherwise>
						<triangles material="material" count="{count($indices) idiv 3}">
							<input semantic="VERTEX" source="#{$id}-vertices" offset="0"/>
							<p><xsl:value-of select="$indices"/></p>
						</triangles>
					</xsl:otherwise>
				</xsl:choose>
			</mesh>
		</geometry>
	</xsl:template>

	<xsl:template match="Transform|Group">
		<node>
			<xsl:if test="@translation">
				<translate><xsl:value-of select="normalize-space(translate(@translation, ',', ' '))"/></translate>
			</xsl:if>
			<xsl:if test="@rotation">
				<xsl:variable name="r" select="tokenize(normalize-space(translate(@rotation, ',', ' ')), ' ')"/>
				<rotate><xsl:value-of select="$r[1], $r[2], $r[3], number($r[4]) * 180 div math:pi()" xmlns:math="http://www.w3.org/2005/xpath-functions/math"/></rotate>
			</xsl:if>
			<xsl:if test="@scale">
				<scale><xsl:value-of select="normalize-space(translate(@scale, ',', ' '))"/></scale>
			</xsl:if>
			<xsl:apply-templates select="*"/>
		</node>
	</xsl:template>

	<xsl:template match="Shape[IndexedFaceSet|IndexedTriangleSet]">
		<node>
			<instance_geometry url="#geometry-{generate-id()}">
				<bind_material>
					<technique_common>
						<instance_material symbol="material" target="#material-{generate-id()}"/>
					</technique_common>
				</bind_material>
			</instance_geometry>
		</node>
	</xsl:template>

	<!-- nodes without geometry this conversion knows (viewpoints, lights, other shapes) -->
	<xsl:template match="*"/>

</xsl:stylesheet>
