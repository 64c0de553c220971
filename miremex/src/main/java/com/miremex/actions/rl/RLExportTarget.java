/*
 * Lists the reinforcement-learning export targets, each tying an ExportType to a platform class
 * name and a display label. The class name is produced at class-load time by a StringDecoder over
 * a fixed long array, so only its decoded result is ever stored. getText supplies the label
 * through IHumanReadable.
 */
package com.miremex.actions.rl;

import com.miremex.objectmodel.support.ExportType;
import com.miremex.ui.StringDecoder;
import com.miremex.util.ui.IHumanReadable;

public enum RLExportTarget implements IHumanReadable
{
    /**
     * The second argument is the decoded platform class name, built once when the enum is first
     * loaded.
     */
    BONSAI(ExportType.RL_BONSAI,
            new StringDecoder(new long[]{-3764604127480345133L, -3241925922414085432L, 3603252441526570692L,
            4600849825086991744L, -7841049668482964105L, 7163630929660409834L, 2570454136454661311L,
            -6512755745800569343L, 3417593373290600686L}).toString(), "Microsoft Bonsai");

    private final ExportType exportType;
    /**
     * Result of the decoder's toString, returned unchanged by getPlatformClass.
     */
    private final String platformClass;
    private final String text;

    /**
     * Enum constructor: stores the three values as given, with no validation.
     */
    RLExportTarget(final ExportType exportType, final String className, final String text)
    {
        this.exportType = exportType;
        this.platformClass = className;
        this.text = text;
    }

    public ExportType getExportType()
    {
        return exportType;
    }

    public String getPlatformClass()
    {
        return platformClass;
    }

    @Override 
    public String getText()
    {
        return text;
    }
}
