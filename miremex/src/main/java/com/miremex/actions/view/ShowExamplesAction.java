package com.miremex.actions.view;

import com.miremex.ImageManager;
import com.miremex.actions.AbstractSimpleAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.ActionsMessages;
import com.miremex.views.intro.MireMexIntroPart;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.intro.impl.IntroPlugin;
import org.eclipse.ui.intro.IIntroPart;

/**
 * Opens the intro and, when it is the MireMex intro, jumps to the stored examples category.
 */
public class ShowExamplesAction extends AbstractSimpleAction implements IPartListener {
    private static final ImageManager imageManager2 = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    public ShowExamplesAction(IWorkbenchWindow window) {
        super(window);
        setId("com.miremex.actions.view.ShowExamplesAction");
        setText(ActionsMessages.EXAMPLES);
        setToolTipText(ActionsMessages.EXAMPLES);
        setImageDescriptor(imageManager2.findImage("icons/etool16/Open_co.gif"));
    }

    // show the intro in full (non-standby) mode
    public void runWithEvent(Event event) {
        window.getWorkbench().getIntroManager().showIntro(window, false);
        //go to Samples page
        IIntroPart intro = IntroPlugin.getIntro();
        // Only the MireMex intro knows the samples page; any other intro part is left on its own
        // start page.
        if (intro instanceof MireMexIntroPart) {
            IPreferenceStore preferenceStore = MireMexPreferences.getPreferenceStore();
            // The page path is built as "category/subCategory" from the two stored preferences.
            String category = preferenceStore.getString("MireMex.ExamplesPageCategory");
            String subCategory = preferenceStore.getString("MireMex.ExamplesPageSubCategory");
            ((MireMexIntroPart)intro).showSamplesPageFromControlMenu(category + "/" + subCategory);
        }
    }

    /**
     * The IPartListener callbacks below do nothing.
     */
    @Override
    public void partActivated(IWorkbenchPart part) {
    }

    @Override
    public void partBroughtToTop(IWorkbenchPart part) {
    }

    @Override
    public void partClosed(IWorkbenchPart part) {
    }

    @Override
    public void partDeactivated(IWorkbenchPart part) {
    }

    @Override
    public void partOpened(IWorkbenchPart part) {
    }
}
