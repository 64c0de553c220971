/*
 * Getter and setter pairs for how a link between agents is drawn: visibility, line colour, width
 * and style, arrow style and arrow location. getLinkToAgentCommonAnimationSettings returns another
 * settings object of the same type, and copyFrom_xjal takes one as its source, so settings objects
 * can be related to or filled from one another.
 */
package com.miremex.engine;

import com.miremex.engine.presentation.LineArrowStyle;
import com.miremex.engine.presentation.LineStyle;

import java.awt.Color;
import java.io.Serializable;

public interface LinkToAgentAnimationSettings extends Serializable
{
@MireMexInternalAPI
public LinkToAgentAnimationSettings getLinkToAgentCommonAnimationSettings();


public boolean isVisible();


public void setVisible(boolean isVisible);


public Color getLineColor();


public void setLineColor(Color lineColor);


public double getLineWidth();


public void setLineWidth(double lineWidth);


public LineStyle getLineStyle();


public void setLineStyle(LineStyle lineStyle);


public LineArrowStyle getArrowStyle();


public void setArrowStyle(LineArrowStyle arrowStyle);


public double getArrowLocation();


public void setArrowLocation(double arrowLocation);


@MireMexInternalAPI
public void copyFrom_xjal(LinkToAgentAnimationSettings src);
}
