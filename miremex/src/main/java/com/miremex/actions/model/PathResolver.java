/*
 * Builds, on first request, one shared instance that maps tool names to executable paths, and
 * JAVADOC is the only key it fills. On the Carbon windowing system it uses a fixed JDK path if
 * that file exists. Otherwise it stores the bare command name, which the operating system then
 * looks up on its search path.
 */
package com.miremex.actions.model;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;

public class PathResolver
{

    public static final String JAVADOC = "javadoc";

    private static PathResolver instance = null;
    private Map<String, String> paths = new HashMap<String, String>();

    private PathResolver()
    {
        File jDocFile = null;
        if (Platform.getWS().equals(Platform.WS_CARBON))
        {
            jDocFile = new File("/System/Library/Frameworks/JavaVM.framework/Versions/CurrentJDK/Home/bin/javadoc");
        }

        if (jDocFile == null || !jDocFile.exists())
        {
            paths.put(JAVADOC, "javadoc");
        }
        else
        {
            paths.put(JAVADOC, jDocFile.getAbsolutePath());
        }
    }

    public static PathResolver getDefault()
    {
        if (instance == null)
        {
            instance = new PathResolver();
        }

        return instance;
    }

    public String getPath(String name)
    {
        // Returns null for any name other than JAVADOC.
        return paths.get(name);
    }

}
