package com.miremex.actions.view;

import com.miremex.ImageManager;
import com.miremex.actions.AbstractSimpleAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.ui.ActionsMessages;

import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.intro.impl.IntroPlugin;

/**
 * Shows the intro in full mode, reusing the standard intro action's icon.
 */
public class ShowIntroAction extends AbstractSimpleAction implements IPartListener {
    private static final ImageManager imageManager3 = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
    /**
     * Field initializers run after the superclass constructor, so this sees whatever window that
     * constructor stored.
     */
    private ActionFactory.IWorkbenchAction introAction = ActionFactory.INTRO.create(window);

    public ShowIntroAction(IWorkbenchWindow window) {
        super(window);
        setId("com.miremex.actions.view.ShowIntroAction");
        setText(ActionsMessages.INTRO);
        setToolTipText(ActionsMessages.INTRO);
        setImageDescriptor(introAction.getImageDescriptor());
    }

    // show the intro in full (non-standby) mode
    public void runWithEvent(Event event) {
        window.getWorkbench().getIntroManager().showIntro(window, false);
        IntroPlugin.getIntro();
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
