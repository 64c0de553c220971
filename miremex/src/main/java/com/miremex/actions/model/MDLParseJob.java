/*
 * Parses a Vensim model file as a runnable with progress. The loader is created in the
 * constructor, so the caller reads the parsed result through getLoader after run. Serialization
 * failures are wrapped in InvocationTargetException, the form that IRunnableWithProgress declares.
 * The monitor is marked done on success and on failure.
 */
package com.miremex.actions.model;

import com.miremex.serialization.SerializationException;
import com.miremex.serialization.imports.mdl.MDLLoader;
import com.miremex.util.EclipseProgressMonitorAdaptor;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class MDLParseJob implements IRunnableWithProgress
{
    private MDLLoader loader;
    private String modelPath;

    public MDLParseJob(String path)
    {
        this.modelPath = path;
        loader = MDLLoader.newInstance();
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException
    {
        try
        {
            loader.parseVensimModel(modelPath, EclipseProgressMonitorAdaptor.getFor(monitor));
        }
        catch (SerializationException e)
        {
            throw new InvocationTargetException(e);
        }
        finally
        {
            monitor.done();
        }
    }

    public MDLLoader getLoader()
    {
        return loader;
    }

}
