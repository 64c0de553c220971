<?xml version="1.0" encoding="UTF-8"?>
<!-- Prepares an X3D scene for x3dToCollada.xsl: a node that reuses another one (USE="name")
     is replaced by a copy of the node defined under that name (DEF="name"). -->
<xsl:stylesheet version="3.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

	<xsl:key name="def" match="*[@DEF]" use="@DEF"/>

	<xsl:template match="@*|node()">
		<xsl:copy>
			<xsl:apply-templates select="@*|node()"/>
		</xsl:copy>
	</xsl:template>

	<xsl:template match="*[@USE]">
		<xsl:variable name="defined" select="key('def', @USE)[1]"/>
		<xsl:choose>
			<xsl:when test="$defined">
				<xsl:element name="{name($defined)}">
					<xsl:apply-templates select="$defined/@*[name() != 'DEF']|$defined/node()"/>
				</xsl:element>
			</xsl:when>
			<xsl:otherwise>
				<xsl:copy>
					<xsl:apply-templates select="@*|node()"/>
				</xsl:copy>
			</xsl:otherwise>
		</xsl:choose>
	</xsl:template>

</xsl:stylesheet>
