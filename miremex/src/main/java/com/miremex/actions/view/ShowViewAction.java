package com.miremex.actions.view;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.application.MireMexWorkbenchWindowAdvisor;
import com.miremex.ui.LicenseManager;
import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

/**
 * Check-box action that toggles one view and keeps its checked state in line with whether the view
 * is open.
 */
public class ShowViewAction extends Action implements IPartListener2 {
    final protected IWorkbenchWindow window;
    final protected String viewId;
    private static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    public ShowViewAction(String text, String icon, String viewId, IWorkbenchWindow window) {
        super(text, IAction.AS_CHECK_BOX);

        this.window = window;
        this.viewId = viewId;

        // The id is the view id plus "Show", e.g. "a.b.View" gives "a.b.ViewShow".
        setId(viewId + "Show");
        setImageDescriptor(imageManager.findImage(icon, ImageManager.ImageType.VIEW));

        // Only these two editions follow perspective changes; others update the check only through
        // page activation and part open or close events.
        if (LicenseManager.getEdition() == 74 || LicenseManager.getEdition() == 1232) {
            window.addPerspectiveListener(new IPerspectiveListener() {
                public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) {
                    updateCheckedState();
                }

                public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
                    updateCheckedState();
                    MireMexWorkbenchWindowAdvisor.removeUnusedActionSets(page);
                }
            });
        }

        // Part events are received only from pages opened after this registration.
        window.addPageListener(new IPageListener() {
            public void pageActivated(IWorkbenchPage page) {
                updateCheckedState();
            }

            public void pageClosed(IWorkbenchPage page) {
                page.removePartListener(ShowViewAction.this);
            }

            public void pageOpened(IWorkbenchPage page) {
                page.addPartListener(ShowViewAction.this);
            }
        });
    }

    /**
     * With no active page, the checked state is left as it was.
     */
    protected void updateCheckedState() {
        final IWorkbenchPage activePage = window.getActivePage();
        if (activePage != null) {
            setChecked(activePage.findView(viewId) != null);
        }
    }

    @Override
    public void run() {
        showView(window, viewId, true);
    }

    /**
     * @return true if view was opened
     */
    public static boolean showView(IWorkbenchWindow window, String viewId, boolean hideExisting) {
        return showView(window, viewId, hideExisting, true);
    }

    /**
     * Returns true only when the view was shown; false when there is no active page, the view was
     * hidden, or opening failed.
     */
    public static boolean showView(IWorkbenchWindow window, String viewId, boolean hideExisting, boolean matchViewId) {
        final IWorkbenchPage activePage = window.getActivePage();
        if (activePage != null) {
            final IViewPart viewToShow = activePage.findView(viewId);
            // Toggle rule: an existing view is hidden if hideExisting is set or it is already
            // visible; otherwise it is shown. With matchViewId false it is always shown.
            if ((matchViewId) && viewToShow != null && (hideExisting || activePage.isPartVisible(viewToShow))) {
                activePage.hideView(viewToShow);
            } else {
                try {
                    final IWorkbenchPart activePart = activePage.getActivePart();
                    // VIEW_VISIBLE shows the view without activating it; focus moves to it only if
                    // it shares the stack of the previously active view.
                    final IViewPart viewPart = activePage.showView(viewId, null, IWorkbenchPage.VIEW_VISIBLE);
                    if (activePart instanceof IViewPart) {
                        final IViewPart[] partStack = activePage.getViewStack((IViewPart)activePart);
                        for (IViewPart part : partStack) {
                            if (part == viewPart) {
                                activePage.activate(viewPart);
                            }
                        }
                    }
                    return true;
                } catch (PartInitException e) {
                    // Opening failures are logged, not rethrown, and give false.
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                }
            }
        }
        return false;
    }

    public void partClosed(IWorkbenchPartReference partRef) {
        if (partRef.getId().equals(viewId)) {
            setChecked(false);
        }
    }

    public void partOpened(IWorkbenchPartReference partRef) {
        if (partRef.getId().equals(viewId)) {
            setChecked(true);
        }
    }

    public void partBroughtToTop(IWorkbenchPartReference partRef) {
    }

    public void partActivated(IWorkbenchPartReference partRef) {
    }

    public void partDeactivated(IWorkbenchPartReference partRef) {
    }

    public void partInputChanged(IWorkbenchPartReference partRef) {
    }

    public void partVisible(IWorkbenchPartReference partRef) {
    }

    public void partHidden(IWorkbenchPartReference partRef) {
    }
}
