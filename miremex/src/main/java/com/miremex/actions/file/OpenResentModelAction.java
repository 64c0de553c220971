/*
 * Menu entry that reopens one recently used model path. The label carries a numbered mnemonic, the
 * file name and a shortened path. run opens the path through OpenProjectsJob and closes the intro
 * page once the open completes.
 */
package com.miremex.actions.file;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.intro.MireMexIntroPart;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

public class OpenResentModelAction extends Action
{
    private String modelPath;
    private static int maxTextLength = 30;

    public OpenResentModelAction(String modelPath, int actionIndex)
    {
        setId("com.miremex.actions.file.OpenResentModelAction" + actionIndex);
        this.modelPath = modelPath;
        File model = new File(modelPath);
        String modelName = model.getName();
        String labelPath = modelPath;
        // Paths over 30 characters keep their first 29 characters plus an ellipsis, so a
        // 40-character path shows as 32 characters; the full path stays in the tooltip.
        if (modelPath.length() > maxTextLength)
        {
            labelPath = labelPath.substring(0, maxTextLength - 1) + "..."; //$NON-NLS-1$
        }
        setText("&" + String.valueOf(actionIndex + 1) + " " + modelName + "  [" + labelPath + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        setToolTipText(modelPath);
    }

    @Override
    public void run()
    {
        OpenProjectsJob job = new OpenProjectsJob(new String[] {modelPath}, false, true, true);
        boolean opened = false;
        try
        {
            // Runs in the calling thread without cancellation. opened stays false if the job
            // throws or is interrupted, so the intro remains visible.
            PlatformUI.getWorkbench().getProgressService().run(false, false, job);
            opened = true;
        }
        catch (InvocationTargetException e)
        {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }
        catch (InterruptedException e)
        {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }
        if (opened)
        {
            MireMexIntroPart.closeIntroIfActive();
        }
    }
}
