/*
 * Builds the workspace settings XML by appending fixed text pieces around the settings' values:
 * open model paths, export and render folder entries keyed by element id, and an optional
 * CustomProperties block. That block is filled by the serializer registered for each property
 * name. The line separator is fixed per instance when it is made.
 */
package com.miremex.preferences;

import com.miremex.objectmodel.elements.WorkspaceSettings;
import com.miremex.objectmodel.elements.util.StringUtilities;

import java.util.Map;

public class WorkspaceSettingsXMLGenerator
{
  /**
   * Holds create's argument only while the constructor runs, so that the NL field initializer can
   * read it.
   */
  protected static String nl;
  /**
   * Synchronized so that concurrent calls cannot swap each other's separator between setting nl
   * and building the instance.
   */
  public static synchronized WorkspaceSettingsXMLGenerator create(String lineSeparator)
  {
    nl = lineSeparator;
    WorkspaceSettingsXMLGenerator result = new WorkspaceSettingsXMLGenerator();
    nl = null;
    return result;
  }

  /**
   * A null separator falls back to the system line separator, while "" gives none. With create("")
   * TEXT_1 becomes the XML declaration directly followed by <WorkspaceSettings>.
   */
  public final String NL = nl == null ? System.getProperties().getProperty("line.separator") : nl;
  protected final String TEXT_1 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + NL + "<WorkspaceSettings>";
  protected final String TEXT_2 = NL + "<OpenModelPath>";
  protected final String TEXT_3 = "</OpenModelPath>";
  protected final String TEXT_4 = NL + "<ExportFolder>" + NL + "<ElementId>";
  protected final String TEXT_5 = "</ElementId>" + NL + "<Path>";
  protected final String TEXT_6 = "</Path>" + NL + "</ExportFolder>";
  protected final String TEXT_7 = NL + "<RenderPath>" + NL + "\t<ElementId>";
  protected final String TEXT_8 = "</ElementId>" + NL + "\t<Path>";
  protected final String TEXT_9 = "</Path>" + NL + "</RenderPath>";
  protected final String TEXT_10 = "<CustomProperties>";
  protected final String TEXT_11 = "</CustomProperties>";
  protected final String TEXT_12 = NL + "</WorkspaceSettings>";

  String generate(Map<String, ICustomPropertySerializer> serializers, WorkspaceSettings settings)
  {
    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append(TEXT_1);
    for (String uri : settings.getOpenModelsHistory())
	{
      stringBuffer.append(TEXT_2);
      // Each path is passed through StringUtilities.toCDATA before being placed inside its
      // element.
      stringBuffer.append(StringUtilities.toCDATA(uri));
      stringBuffer.append(TEXT_3);
	}

    for (Long id : settings.getExportedElementIds())
	{
      stringBuffer.append(TEXT_4);
      stringBuffer.append(id);
      stringBuffer.append(TEXT_5);
      stringBuffer.append(StringUtilities.toCDATA(settings.getExportHistory(id)));
      stringBuffer.append(TEXT_6);
	}

    for (Long id : settings.getRenderElementIds())
	{
      stringBuffer.append(TEXT_7);
      stringBuffer.append(id);
      stringBuffer.append(TEXT_8);
      stringBuffer.append(StringUtilities.toCDATA(settings.getRenderHistory(id)));
      stringBuffer.append(TEXT_9);
	}

    Map<String,Object> customProperties = settings.getCustomProperties();
    // The CustomProperties element is written only when at least one custom property exists, even
    // if none of them has a serializer.
    if (!customProperties.isEmpty())
    {
      stringBuffer.append(TEXT_10);

    for (Map.Entry<String, Object> item : customProperties.entrySet())
	{
      ICustomPropertySerializer serializer = serializers.get(item.getKey());
     // A property with no registered serializer is reported on standard error and left out of the
     // output.
     if (serializer == null)
      {
    	  System.err.println(this.getClass().getSimpleName() + ": couldnot find appropriate serializer for custom property \"" + item.getKey() + "\"");
    	  continue;
     }
      // The serializer's text is inserted as it stands, so it must already be well-formed XML, for
      // example <name Value="..."/>.
      stringBuffer.append(serializer.serialize(item.getValue()));
	}

      stringBuffer.append(TEXT_11);
    }
    stringBuffer.append(TEXT_12);
    return stringBuffer.toString();
  }
}
