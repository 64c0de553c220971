/*
 * Holds a model's descriptive fields and string arrays for categories, simulation methods and
 * tags, returned through plain getters. The sources archive name has no getter; only
 * isSourceIncluded and toString read it.
 */
package com.miremex.internal.wizards.exporttortm.util;

import java.util.Arrays;

public class ModelInfoData
{
    private String    name;

    private String    description, applicationArea, accessType, iconURL, sourcesArchiveName;

    private String[]  categories, simulationMethods, tags;

    public String getName ()
    {
        return name;
    }

    public String getDescription ()
    {
        return description;
    }

    public String[] getCategories ()
    {
        return categories;
    }

    public String getApplicationArea ()
    {
        return applicationArea;
    }

    public String[] getSimulationMethods ()
    {
        return simulationMethods;
    }

    public String[] getTags ()
    {
        return tags;
    }

    public String getAccessType ()
    {
        return accessType;
    }

    public String getIconURL ()
    {
        return iconURL;
    }

    public boolean isSourceIncluded ()
    {
        return sourcesArchiveName != null && sourcesArchiveName.length () > 0;
    }

    @Override
    public String toString ()
    {
        return "ModelInfoData [name=" + name + ", description=" + description + ", categories="
            + Arrays.toString (categories) + ", applicationArea=" + applicationArea + ", simulationMethods="
            + Arrays.toString (simulationMethods) + ", tags=" + Arrays.toString (tags) + ", accessType=" + accessType
            + ", iconURL=" + iconURL + ", sourcesArchiveName=" + sourcesArchiveName + "]";
    }
}
