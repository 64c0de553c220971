/*
 * Graphical editor for a model container, usually an active object class, that shows the container
 * in a FigureCanvasViewer and keeps the selection in step with the model tree, search view,
 * property sheet and 3D preview. createPartControl builds the canvas, tools, drop target and
 * context menu only after it has obtained license content; until then it loops, and after each
 * failure it asks the user what to do. A part listener registered on the window reacts to every
 * part's activation, opening and closing to update the status line, selection and 3D preview.
 * Coordinate messages from the viewer go through a background thread that merges bursts into one
 * status line update on the display thread. init must run before the other methods, because it
 * sets the container and the element to centre. dispose undoes the registrations.
 */
package com.miremex.graphicaleditor;

import com.miremex.IContainerProvider;
import com.miremex.actions.GEStatusLineContributionItem;
import com.miremex.actions.ToggleInspectionWindowsAction;
import com.miremex.actions.graphicaleditor.GotoViewAreaAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.graphicaleditor.helpers.EmbeddedHelper;
import com.miremex.graphicaleditor.layers.ExtendedFigureCanvas;
import com.miremex.help.HelpContextProvider;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.Camera3D;
import com.miremex.objectmodel.elements.graphical.shapes.OMCamera3D;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISMap;
import com.miremex.objectmodel.elements.graphical.shapes.OMViewArea;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.ElementContainerEditorInput;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.perspectives.ModelPerspective;
import com.miremex.search.SearchResultEntry;
import com.miremex.ui.Dongle;
import com.miremex.ui.EncodedString;
import com.miremex.ui.LicenseGuard;
import com.miremex.ui.DongleSession;
import com.miremex.ui.ReadLicenseCommand;
import com.miremex.ui.LicenseKeys;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.LicenseMessages;
import com.miremex.ui.LicenseKeyConfig;
import com.miremex.ui.SignedRequest;
import com.miremex.ui.UiStrings;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.ICentered;
import com.miremex.views.IElementSelectable;
import com.miremex.views.IModelElementsView;
import com.miremex.views.ISelectModelElementListener;
import com.miremex.views.preview3d.Preview3DManager;
import com.miremex.views.preview3d.Preview3DView;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.hi.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.PopupMenuExtender;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.views.properties.PropertySheet;

/**
 * Serves as the selection provider, page selection listener, centring target and property listener
 * of its container, and most of these roles forward to the viewer.
 */
public class ActiveObjectClassEditor extends EditorPart implements IContainerProvider, ICentered, IElementSelectable, PropertyChangeListener, ISelectionProvider, ISelectionListener {
    /**
     * Created in the constructor and never replaced, so it is non-null even before
     * createPartControl runs.
     */
    private FigureCanvasViewer viewer;
    /**
     * Stays null until createPartControl succeeds; until then the viewer's getToolManager override
     * returns null.
     */
    private ToolManager toolManager;
    /**
     * Set by init from the editor input; the part listener, getAdapter and propertyChange
     * dereference it, so they assume init has already run.
     */
    private OMAbstractContainerElement containerElement = null;

    public ActiveObjectClassEditor() {
        // This viewer subclass sends coordinate status messages to the editor's refresh thread and
        // does not write to the status line itself.
        viewer = new FigureCanvasViewer() {
            @Override
            public void setStatusMessage(String msg, String id) {
                // Messages with any other id are dropped.
                if ("com.miremex.actions.status.coordinates".equals(id)) {
                    ActiveObjectClassEditor.this.statusMessage = msg;
                    // The message is always stored, but the thread is woken only while it has not
                    // been shut down.
                    if (!ActiveObjectClassEditor.this.statusRefreshThread.isStopped()) {
                        ActiveObjectClassEditor.this.statusRefreshThread.wake();
                    }
                }
            }

            @Override
            public OMAbstractContainerElement getContainerElement() {
                // Delegating means the viewer sees the container that init sets later, not a value
                // captured now.
                return ActiveObjectClassEditor.this.getContainerElement();
            }

            @Override
            public ToolManager getToolManager() {
                return ActiveObjectClassEditor.this.toolManager;
            }
        };
        // Field initializers run before the constructor body whatever their order in the source,
        // so statusRefreshThread is already assigned here. The thread is stopped only by dispose.
        this.statusRefreshThread.start();
    }

    /**
     * Registered on the viewer in createPartControl. Any non-empty selection brings the Properties
     * view to the front.
     */
    private ISelectionChangedListener selectionListener = new ISelectionChangedListener() {
        @Override
        public void selectionChanged(SelectionChangedEvent event) {
            ISelection selection = event.getSelection();
            // A null or cleared selection does not raise the Properties view.
            if (selection == null || selection.isEmpty()) {
                return;
            }
            ModelPerspective.bringPropertiesOnTop();
        }
    };


    /**
     * Hands Preview3DView a Preview3DManager for the class, unless the preview already shows this
     * class. The anonymous manager maps 3D view callbacks back to this editor.
     */
    private void openPreview3D(final ActiveObjectClassEditor activeObjectClassEditor, OMActiveObjectClass aoc) {
        // This is an identity check, so activating the same editor again does not create a second
        // manager.
        if (aoc == Preview3DView.getSelectedAoc()) {
            return;
        }
        Preview3DView.onAOCEditorOpened(
                new Preview3DManager(aoc) {
                    // An id of 0 clears the editor selection. Any other id is looked up
                    // recursively among the animation layer elements, and an id that is not found
                    // does nothing. syncExec runs the change on the display thread and waits for
                    // it to finish.
                    public void onElementSelected(long id, boolean reveal) {
                        if (id == 0) {
                            PlatformUI.getWorkbench().getDisplay().syncExec(() -> activeObjectClassEditor.getViewer().setSelectionToElements(Collections.EMPTY_LIST, true));
                        } else {
                            OMAbstractModelElement elementById = ModelUtilities.findByIdRecursive(aoc.getAnimationLayerElements(), id);
                            if (elementById != null) {
                                PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
                                    activeObjectClassEditor.setFocus();
                                    activeObjectClassEditor.getViewer().setSelectionToElement(elementById, true);
                                    // Revealing uses the collection overload of ensureCentred with
                                    // a one-element list.
                                    if (reveal)
                                        activeObjectClassEditor.ensureCentred(List.of(elementById), true);
                                });
                            }
                        }
                    }

                    // Expects at least five comma-separated numbers: x, y, z, rotation X and
                    // rotation Z. For example "1.5,2,3,90,0" sets x=1.5, y=2.0, z=3.0 and the
                    // rotations to 90.0f and 0.0f. Values beyond the fifth are ignored.
                    public void onCameraPositionChanged(long id, String newPosCommaSplit) {
                        Optional<? extends Camera3D> any = ObjModelUtils.getElementsOfType(aoc, Camera3D.class).stream()
                                .filter(camera -> camera.getId() == id)
                                .findFirst();
                        // An unknown id gives null, which fails the instanceof test, so nothing is
                        // changed. Only OMCamera3D instances are updated.
                        if ((Object) any.orElse(null) instanceof OMCamera3D camera) {
                            //split by ',' and change all the properties
                            Double[] newPosData = Arrays.stream(newPosCommaSplit.split(",")).map(Double::parseDouble).toArray(Double[]::new); //include rotateX and rotateZ as last 2 properties
                            // The five property changes are put into one compound command so they
                            // are executed on the workspace command stack together.
                            final CompoundCommand compoundCommand = new CompoundCommand();
                            compoundCommand.addCommand(PropertyChangeCommandFactory.createCommand(camera, "x", newPosData[0]));
                            compoundCommand.addCommand(PropertyChangeCommandFactory.createCommand(camera, "y", newPosData[1]));
                            compoundCommand.addCommand(PropertyChangeCommandFactory.createCommand(camera, "z", newPosData[2]));
                            // The rotation properties take floats, so the parsed doubles are
                            // narrowed here.
                            compoundCommand.addCommand(PropertyChangeCommandFactory.createCommand(camera, "Rotation X", newPosData[3].floatValue()));
                            compoundCommand.addCommand(PropertyChangeCommandFactory.createCommand(camera, "Rotation Z", newPosData[4].floatValue()));
                            PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
                                MireMexWorkspace.getCommandStack().execute(compoundCommand);
                            });
                        }
                    }

                    @Override
                    public void start() {
                        super.start();
                        activeObjectClassEditor.addSelectionChangedListener(this);
                        selectionChanged(new SelectionChangedEvent(activeObjectClassEditor, activeObjectClassEditor.getSelection()));
                    }

                    @Override
                    public void close(boolean stopListenSelection) {
                        if (stopListenSelection) {
                            activeObjectClassEditor.removeSelectionChangedListener(this);
                        }
                        super.close(stopListenSelection);
                    }

                    @Override
                    public void onRestart() {
                        close(false);
                        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
                            PlatformUI.getWorkbench().getDisplay().timerExec(1000, () -> Preview3DView.onAOCEditorOpened(this));
                        });
                    }
                }
        );
    }

    /**
     * Added to the window's part service in createPartControl, so it receives events for every
     * part in the window, including other editors of this type. dispose removes it.
     */
    private IPartListener2 partListener = new IPartListener2() {

        @Override
        public void partActivated(IWorkbenchPartReference partRef) {
            IWorkbenchPart part = partRef.getPart(false);
            if (part != null) {
                // When another editor of this type is activated, this editor clears its selection.
                // When this editor is activated, it forces selection notification, shows the model
                // name and opens its 3D preview.
                if (part instanceof ActiveObjectClassEditor) {
                    ActiveObjectClassEditor activeObjectClassEditor = (ActiveObjectClassEditor) part;
                    if (!part.equals(ActiveObjectClassEditor.this)) {
                        //ON focus lost
                        getViewer().setSelectionEmpty(false);
                    } else {
                        //ON focus acquired, when was inactive
                        getViewer().setForcedSelectionNotification(true);
                        getEditorSite().getActionBars().getStatusLineManager().setMessage(ActiveObjectClassEditor.this.containerElement.getModel().getName());
                        OMAbstractContainerElement container = viewer.getContainerElement();
                        if (container instanceof OMActiveObjectClass) {
                            OMActiveObjectClass aoc = (OMActiveObjectClass) container;
                            openPreview3D(activeObjectClassEditor, aoc);
                        }
                    }
                }
            }

            // Runs for every activated part. If the inspection windows toggle has changed since it
            // was last seen, the canvas is fully repainted and the new state is remembered.
            if (inspectionVisible != ToggleInspectionWindowsAction.isVisible) {
                getViewer().repaint(true);
                inspectionVisible = ToggleInspectionWindowsAction.isVisible;
            }
        }

        // Uses pendingElement, which init takes from the editor input. A view area is shown
        // through GotoViewAreaAction, any other element is centred, and then it is selected. The
        // field is cleared so this happens only once.
        public void partBroughtToTop(IWorkbenchPartReference partRef) {
            if (partRef.getPart(false).equals(ActiveObjectClassEditor.this)) {
                if (pendingElement != null) {
                    if (pendingElement instanceof OMViewArea) {
                        GotoViewAreaAction go = new GotoViewAreaAction((OMViewArea) pendingElement, getViewer());
                        go.run();
                    } else {
                        ActiveObjectClassEditor.this.ensureCentred(pendingElement, true);
                    }
                    ActiveObjectClassEditor.this.getViewer().setSelectionToElement(pendingElement, true);
                    pendingElement = null;
                }
                // The same part is fetched again; it is already known to be this editor, so the 3D
                // preview opens for this editor's own container.
                IWorkbenchPart part = partRef.getPart(false);
                if (part instanceof ActiveObjectClassEditor) {
                    ActiveObjectClassEditor activeObjectClassEditor = (ActiveObjectClassEditor) part;
                    OMAbstractContainerElement container = viewer.getContainerElement();
                    if (container instanceof OMActiveObjectClass) {
                        OMActiveObjectClass aoc = (OMActiveObjectClass) container;
                        openPreview3D(activeObjectClassEditor, aoc);
                    }
                }
            }
            // This runs for any part brought to the top, not only this editor, so the status line
            // then shows this editor's model name.
            ActiveObjectClassEditor.this.getEditorSite()
                    .getActionBars().getStatusLineManager()
                    .setMessage(ActiveObjectClassEditor.this.containerElement.getModel().getName());
        }

        @Override
        public void partClosed(IWorkbenchPartReference partRef) {
            IWorkbenchPart part = partRef.getPart(false);
            if (part instanceof IModelElementsView) {
                ((IModelElementsView) part).removeSelectModelElementListener(modelElementSelectionListener);
            }

            if (part instanceof ActiveObjectClassEditor) {
                ActiveObjectClassEditor activeObjectClassEditor = (ActiveObjectClassEditor) part;
                // Reads the closing editor's viewer, not this one's.
                OMAbstractContainerElement container = activeObjectClassEditor.viewer.getContainerElement();
                if (container instanceof OMActiveObjectClass) {
                    OMActiveObjectClass aoc = (OMActiveObjectClass) container;
                    Preview3DView.onAOCEditorClosed(aoc,
                            !(ActiveObjectClassEditor.this.getSite().getPage().getActivePart() instanceof ActiveObjectClassEditor)
                    );
                }
            }
        }

        public void partDeactivated(IWorkbenchPartReference partRef) {
            IWorkbenchPart part1 = partRef.getPart(false);
            IWorkbenchPart part2 = getSite().getPage().getActivePart();

            //if this part deactivated but focus is still in the same editor, this means that
            //propertySheet view focused.
            //but no other editors opened. so force focus on current editor
            if (ActiveObjectClassEditor.this.equals(part2)) {
                if (part1 != null) {
                    if (part1 instanceof PropertySheet) {
                        getViewer().getFigureCanvas().forceFocus();
                    }
                }
            }
        }

        public void partHidden(IWorkbenchPartReference partRef) {
        }

        public void partInputChanged(IWorkbenchPartReference partRef) {
        }

        // Views opened after this editor also get the element listener; views that were already
        // open were handled in createPartControl. Any newly opened editor of this type opens its
        // preview.
        public void partOpened(IWorkbenchPartReference partRef) {
            IWorkbenchPart part = partRef.getPart(false);
            if (part instanceof IModelElementsView) {
                ((IModelElementsView) part).addSelectModelElementListener(modelElementSelectionListener);
            }

            if (part instanceof ActiveObjectClassEditor) {
                ActiveObjectClassEditor activeObjectClassEditor = (ActiveObjectClassEditor) part;
                OMAbstractContainerElement container = activeObjectClassEditor.viewer.getContainerElement();
                if (container instanceof OMActiveObjectClass) {
                    OMActiveObjectClass aoc = (OMActiveObjectClass) container;
                    openPreview3D(activeObjectClassEditor, aoc);
                }
            }
        }

        public void partVisible(IWorkbenchPartReference partRef) {
            // Reposts the stored coordinates message when this editor becomes visible.
            if (partRef.getPart(false).equals(ActiveObjectClassEditor.this)) {
                ActiveObjectClassEditor.this.updateStatusLine("com.miremex.actions.status.coordinates");
            }
        }
    };

    /**
     * Background thread that pushes the coordinates message to the status line.
     */
    private class StatusRefreshThread extends Thread {
        // The refresh delay in milliseconds.
        private static final int DELAY_MS = 40;
        // This variable controls the thread run.
        private boolean stopped = false;

        @Override
        public void run() {
            // Each pass waits for wake, sleeps 40 ms and posts the latest message. A notify that
            // arrives with no waiting thread is lost, so wakes at 0, 10 and 30 ms lead to a single
            // update at about 40 ms that shows the 30 ms message.
            while (!stopped) {
                try {
                    synchronized (this) {
                        wait();
                    }
                    // wait a short constant time before updating the status line
                    Thread.sleep(DELAY_MS);
                    // Any exception, including the interrupt sent by shutdown, is swallowed. The
                    // loop then checks the stopped flag and ends once it is set.
                    ActiveObjectClassEditor.this.updateStatusLine("com.miremex.actions.status.coordinates");
                } catch (Exception e) {
                }
            }
        }

        /**
         * Ensure that the thread run method executes.
         */
        public synchronized void wake() {
            // The synchronized method holds the monitor that notify needs. Only a thread that has
            // been started is notified.
            if (isAlive()) {
                notify();
            }
        }

        /**
         * Stop the thread.
         */
        public synchronized void shutdown() {
            // The interrupt makes a thread blocked in wait or sleep leave it and check the flag.
            stopped = true;
            this.interrupt();
        }

        /**
         * Get the current state of the thread, e.g. stopped or running.
         */
        public boolean isStopped() {
            return stopped;
        }
    }

    // Last known visibility of the inspection windows.
    private boolean inspectionVisible = true;
    // Status line updates run on a separate thread.
    private transient String statusMessage = "";
    private StatusRefreshThread statusRefreshThread = new StatusRefreshThread();

    /*
     * Send the status message.
     */
    private void updateStatusLine(final String id) {
        // The editor site is null before init calls setSite, and then nothing is updated.
        if (getEditorSite() != null) {
            for (IContributionItem item : getEditorSite().getActionBars().getStatusLineManager().getItems()) {
                if (item instanceof GEStatusLineContributionItem) {
                    final GEStatusLineContributionItem statusItem = (GEStatusLineContributionItem) item;
                    if (id.equals(statusItem.getId())) {
                        if ("com.miremex.actions.status.coordinates".equals(id)) {
                            this.getSite().getShell().getDisplay().asyncExec(new Runnable() {
                                @Override
                                public void run() {
                                    statusItem.setText(statusMessage);
                                }
                            });
                        }
                        break;
                    }
                }
            }
        }
    }

    /*
     * Hook a context menu to the graphical viewer.
     */
    private void createContextMenu() {

        // Listeners added to this menu build its items again each time it opens. The listener the
        // platform adds when the menu is registered below is a PopupMenuExtender, and this
        // override refuses it, so the menu holds only the items added here.
        MenuManager menuManager = new MenuManager("#PopupMenu") {
            @Override
            public void addMenuListener(IMenuListener listener) {
                // ignore menu listeners that are contributed by the platform
                if (listener instanceof PopupMenuExtender) {
                    return;
                }
                super.addMenuListener(listener);
            }
        };
        // Old items are removed before each showing, and the listeners below then add the items
        // again in the order they were registered.
        menuManager.setRemoveAllWhenShown(true);
        menuManager.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                IActionBars actionBars = getEditorSite().getActionBars();

                manager.add(actionBars.getGlobalActionHandler(ActionFactory.CUT.getId()));
                manager.add(actionBars.getGlobalActionHandler(ActionFactory.COPY.getId()));
                manager.add(actionBars.getGlobalActionHandler(ActionFactory.PASTE.getId()));
                manager.add(actionBars.getGlobalActionHandler(ActionFactory.DELETE.getId()));
            }
        });

        // The viewer adds its own entries after cut, copy, paste and delete.
        menuManager.addMenuListener(viewer);

        menuManager.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                // Select All is offered only when nothing is selected.
                if (ActiveObjectClassEditor.this.viewer.selectionIsEmpty()) {
                    manager.add(getEditorSite().getActionBars().getGlobalActionHandler(ActionFactory.SELECT_ALL.getId()));
                }
            }
        });

        Menu menu = menuManager.createContextMenu(viewer.getFigureCanvas());
        viewer.getFigureCanvas().setMenu(menu);
        getSite().registerContextMenu(menuManager, viewer);
    }

    public void createPartControl(Composite parent) {
        LicenseContent lc = null;

        // Each pass where lc is still null tries to obtain license content. If that fails, the
        // user is asked what to do and the loop runs again. The canvas is built only on the pass
        // after lc has been set, and the loop then breaks.
        while (true) {
            if (lc != null) {
                viewer.createControl(parent);
                // The level control is added only for active object class containers. It is
                // repositioned whenever the viewport's horizontal or vertical range changes.
                if (viewer.getContainerElement() instanceof OMActiveObjectClass) {
                    OMActiveObjectClass currentModel = (OMActiveObjectClass) viewer.getContainerElement();
                    LevelControl lc2 = new LevelControl();
                    ExtendedFigureCanvas canvas = viewer.getFigureCanvas();
                    lc2.createControl(this, canvas, currentModel);
                    PropertyChangeListener pcl = evt -> lc2.updateLocation();
                    canvas.getViewport().getHorizontalRangeModel().addPropertyChangeListener(pcl);
                    canvas.getViewport().getVerticalRangeModel().addPropertyChangeListener(pcl);
                }
                viewer.createContents();
                viewer.addSelectionChangedListener(selectionListener);

                // Created only here, after the viewer contents exist.
                toolManager = new ToolManager(viewer);
                toolManager.setDefaultTool();

                // The dispatcher receives the lightweight system's input events, zoom changes and
                // drops, and passes them to the tool manager.
                EditorEventDispatcher dispatcher = new EditorEventDispatcher(toolManager);
                viewer.getLightweightSystem().setEventDispatcher(dispatcher);
                viewer.getZoomManager().addZoomListener(dispatcher);

                // Accepts model objects and files in move, copy, link and default modes.
                final DropTarget target = new DropTarget(viewer.getFigureCanvas(), DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK | DND.DROP_DEFAULT);
                target.setTransfer(new Transfer[] { ObjectTransfer.getInstance(), FileTransfer.getInstance() });
                target.addDropListener(dispatcher);


                createContextMenu();

                getSite().getPage().addSelectionListener(this);

                // Subscribes only to views that are already open; partOpened handles views opened
                // later.
                setViewListening(true, "com.miremex.views.modeltree.ModelTreeView");
                setViewListening(true, "com.miremex.search.view.SearchView");

                getSite().getWorkbenchWindow().getPartService().addPartListener(partListener);
                break;
            }
            try {
                // Modes 1 and 4 read the content from LicenseManager. Mode 3 checks a server
                // license, mode 2 checks a dongle, and any other mode throws, so the user is asked
                // to add a license code.
                if (LicenseKeyConfig.getKeyMode() == 1 || LicenseKeyConfig.getKeyMode() == 4) {
                    lc = LicenseManager.getLicense().getContent();
                } else if (LicenseKeyConfig.getKeyMode() == 3) {
                    // The signature and the message are hex fields of the license. Verification
                    // uses the application's public key and the algorithm name passed to
                    // Signature.getInstance, and a mismatch throws.
                    License lic = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();
                    byte[] signature = DatatypeConverter.parseHexBinary(lic.getModelDataSignature());
                    byte[] hashedData = DatatypeConverter.parseHexBinary(lic.getMessage());
                    Signature sig = Signature.getInstance(new EncodedString(new long[]{-3324808917914538811L,
                            -3115036010294539395L, 4790671793363594163L}).toString());
                    PublicKey pk = LicenseKeys.getPublicKey();
                    if (pk != null) {
                        sig.initVerify(pk);
                        sig.update(hashedData);
                        if (!sig.verify(signature)) {
                            throw new Exception(new EncodedString(new long[]{-5571480387105566096L, -134190718694856357L,
                                    -760906591285061394L, 4561655504103821603L}).toString());
                        }
                    }
                    // The license data is a hex-encoded serialized LData. It is compared with the
                    // local hardware information hash, and a mismatch throws, which leads to the
                    // retry prompt.
                    byte[] ldata = DatatypeConverter.parseHexBinary(lic.getLicenseData());
                    ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(ldata));
                    Object object = ois.readObject();
                    LData lData = (LData) object;
                    HIA hia = HIA.createInstance();
                    if (hia == null || hia != null && Arrays.equals(hia.getHash(), lData.getHardwareInformationHash())) {
                        lc = new LicenseContent();
                        lc.setExtra(lData);
                    } else {
                        throw new Exception();
                    }
                } else if (LicenseKeyConfig.getKeyMode() == 2) {
                    // Dongle access is synchronized on the Dongle class, so only one thread talks
                    // to the dongle at a time.
                    synchronized (Dongle.class) {
                        Dongle clientKey = Dongle.find(DongleSession.VENDOR_CODE);
                        DongleSession klc = new DongleSession(clientKey);

                        // random 40-digit challenge the server has to sign
                        StringBuilder sb = new StringBuilder();
                        Random rnd = new Random();
                        for (int i = 0; i < 40; i++)
                            sb.append(rnd.nextInt(10));
                        // The challenge is 40 decimal digits, so getBytes gives 40 bytes.
                        String data = sb.toString();

                        // The request carries the challenge and the hardware hash. After it runs,
                        // the returned signature is checked against the same challenge bytes with
                        // SHA1withRSA, and a failed check throws.
                        SignedRequest signedRequest = new SignedRequest(data.getBytes());
                        signedRequest.setHardwareHash(LicenseManager.hardwareHashBytes);
                        klc.execute(signedRequest);
                        byte[] serverSignatureResultString = signedRequest.getSignature();

                        Signature sig = Signature.getInstance("SHA1withRSA");
                        PublicKey pk = LicenseKeys.getPublicKey();
                        if (pk != null) {
                            sig.initVerify(pk);
                            sig.update(data.getBytes());
                            if (!sig.verify(serverSignatureResultString)) {
                                throw new Exception();
                            }
                        }
                        // A second request reads the license content for this hardware hash. Its
                        // result becomes lc, and the next pass builds the editor.
                        ReadLicenseCommand request = new ReadLicenseCommand(false);
                        request.setId(LicenseManager.hardwareHashBytes);
                        klc.execute(request);
                        lc = request.getLicenseContent();
                    }
                } else {
                    throw new Exception(LicenseMessages.Please_Add_a_License_Code);
                }
            } catch (Exception e) {
                // Every failure, including the checks above, is logged before the user is asked.
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);

                // A return of 0 makes a reflective static call with the int argument 0. A return
                // of 1 runs the activation flow, except in dongle mode. Any other value simply
                // loops back for another attempt.
                switch (LicenseGuard.askRetry()) {
                    case 0:
                        try {
                            Class.forName(new EncodedString(new long[]{-4245313438466783589L, 3817369350433706829L,
                                    -1333480530263546341L}).toString())
                                    .getMethod(new EncodedString(new long[]{6302221240974918402L, 7343216803912882386L}).toString(), int.class)
                                    .invoke(null, 0);
                        } catch (Throwable eMain) {
                            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), eMain);
                            // If the reflective call fails, it is wrapped and rethrown, so
                            // createPartControl ends with an exception instead of looping.
                            throw new IllegalStateException(eMain);
                        }
                        break;

                    case 1:
                        if (LicenseKeyConfig.getKeyMode() != 2) {
                            LicenseGuard.runActivationFlow();
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    private void setViewListening(boolean toListen, String viewId) {
        // Does nothing when the view is not open. The cast assumes the view is an
        // IModelElementsView.
        IModelElementsView view = (IModelElementsView) getSite().getPage().findView(viewId);
        if (view != null) {
            if (toListen) {
                view.addSelectModelElementListener(modelElementSelectionListener);
            } else {
                view.removeSelectModelElementListener(modelElementSelectionListener);
            }
        }
    }

    /**
     * Handles selections from the model tree and search views. The first selected item is turned
     * into a graphical element, which is revealed, selected without forcing visibility and named
     * in the status line.
     */
    private ISelectModelElementListener modelElementSelectionListener = new ISelectModelElementListener() {

        public void selectModelElement(final IStructuredSelection selection) {
            Object firstElement = selection.getFirstElement();
            if (firstElement == null) {
                return;
            }
            OMAbstractGraphicalElement graphicalElement = null;
            if (firstElement instanceof OMAbstractGraphicalElement) {
                graphicalElement = (OMAbstractGraphicalElement) firstElement;
            } else if (firstElement instanceof SearchResultEntry) {
                // A search result is mapped to its selectable element, and results that are not
                // graphical are ignored.
                SearchResultEntry searchResultEntry = (SearchResultEntry) firstElement;
                OMAbstractModelElement element = searchResultEntry.getElement();
                element = ModelUtilities.getSelectableElement(element);
                if (element instanceof OMAbstractGraphicalElement) {
                    graphicalElement = (OMAbstractGraphicalElement) element;
                }
            }
            if (graphicalElement != null) {
                revealElement(graphicalElement);
                // An element that is already selected is not selected again.
                if (!getViewer().getSelectedElements().contains(graphicalElement)) {
                    getViewer().setSelectionToElement(graphicalElement, false);
                }
                getEditorSite().getActionBars().getStatusLineManager().setMessage(graphicalElement.toString());
            }
        }

        // Acts only on elements whose parent container is this editor's container. It then shows
        // them and brings the editor to the top if it is hidden.
        private void revealElement(OMAbstractGraphicalElement graphicalElement) {
            final OMAbstractContainerElement container = ObjModelUtils.getParentContainer(graphicalElement);
            if (ActiveObjectClassEditor.this.getContainerElement().equals(container)) {
                if (graphicalElement instanceof OMViewArea) {
                    GotoViewAreaAction go = new GotoViewAreaAction((OMViewArea) graphicalElement, getViewer());
                    go.run();
                } else {
                    ActiveObjectClassEditor.this.ensureCentred(graphicalElement, true);
                }

                if (!ActiveObjectClassEditor.this.getSite().getPage().isPartVisible(ActiveObjectClassEditor.this)) {
                    ActiveObjectClassEditor.this.getEditorSite().getPage().bringToTop(ActiveObjectClassEditor.this);
                }
            }
        }
    };

    public FigureCanvasViewer getViewer() {
        return this.viewer;
    }

    /**
     * The viewer is registered with the connection and embedded helpers whatever the input type.
     * Only an ElementContainerEditorInput sets the container.
     */
    public void init(IEditorSite site, IEditorInput input) {
        this.setSite(site);
        if (input instanceof ElementContainerEditorInput) {
            ElementContainerEditorInput editorInput = (ElementContainerEditorInput) input;

            // If init runs again, the listener moves from the old container to the new one, so
            // only the current container's renames change the tab.
            if (containerElement != null) {
                ModelUtilities.removePropertyChangeListener(containerElement, this);
            }
            setInput(editorInput);
            containerElement = editorInput.getContainerElement();
            ModelUtilities.addPropertyChangeListener(containerElement, this);
            setPartName(containerElement.getName());
            getSite().getPage().addSelectionListener(this);
            // The site's selection provider is the viewer itself, not this editor.
            getSite().setSelectionProvider(getGraphicalViewer());
            // Used later, once, in partBroughtToTop.
            pendingElement = ((ElementContainerEditorInput) input).getElementToCenter();
        }
        ConnectionHelper.registerViewer(viewer);
        EmbeddedHelper.registerViewer(viewer);
    }

    /**
     * The editor has no save of its own: it is never dirty and both save methods do nothing.
     */
    public boolean isSaveAsAllowed() {
        return false;
    }

    public void doSaveAs() {
    }

    public boolean isDirty() {
        return false;
    }

    public void doSave(IProgressMonitor monitor) {
    }

    /**
     * Because && binds tighter than ||, any model tree selection, even an empty one, is adopted,
     * while property sheet selections are adopted only when not empty.
     */
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        String id = part.getSite().getId();
        if (id.equals("com.miremex.views.modeltree.ModelTreeView") || id.equals(IPageLayout.ID_PROP_SHEET) && !selection.isEmpty()) {
            viewer.setSelection(selection);
        }
    }

    public FigureCanvasViewer getGraphicalViewer() {
        return viewer;
    }

    /**
     * Deactivates the tools, removes the listeners, disposes the viewer and unregisters it from
     * the helpers. After super.dispose it removes the part listener and stops the refresh thread.
     */
    public void dispose() {
        this.toolManager.deactivate();
        getSite().getPage().removeSelectionListener(this);
        if (containerElement != null) {
            ModelUtilities.removePropertyChangeListener(containerElement, this);
        }
        getSite().getPage().removeSelectionListener(this);
        setViewListening(false, "com.miremex.views.modeltree.ModelTreeView");
        setViewListening(false, "com.miremex.search.view.SearchView");
        getGraphicalViewer().dispose();
        EmbeddedHelper.unregisterViewer(viewer);
        ConnectionHelper.unregisterViewer(viewer);
        super.dispose();
        getSite().getWorkbenchWindow().getPartService().removePartListener(partListener);
        this.statusRefreshThread.shutdown();
    }

    /**
     * Only a "Name" change on this editor's own container renames the tab; other properties and
     * sources are ignored.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        String property = evt.getPropertyName();
        Object source = evt.getSource();
        if (property.equals("Name") && source.equals(containerElement)) {
            setPartName(containerElement.getName());
        }
    }

    /**
     * IContextProvider gives help for the current selection, Long gives the container id, and
     * ICentered gives this editor. Other types go to EditorPart.
     */
    public Object getAdapter(Class adapter) {
        if (IContextProvider.class.equals(adapter)) {
            return new HelpContextProvider(viewer.getSelectedElements());
        } else if (adapter == Long.class) {
            return containerElement.getId();
        } else if (adapter == ICentered.class) {
            return this;
        } else {
            return super.getAdapter(adapter);
        }
    }

    /**
     * When the viewer has no selection, the container itself is reported as selected.
     */
    public ISelection getSelection() {
        return getViewer().getSelection() == null ? new StructuredSelection(getContainerElement()) : getViewer().getSelection();
    }

    public void selectAll() {
        if (viewer != null) {
            viewer.setSelectionToAll(true);
        }
    }


    /**
     * Centres on the figure's bounds, or for a markup container on the bounds found for the whole
     * container. A hidden GIS markup or embedded presentation cannot be centred this way, so the
     * user is asked whether to move the GIS map. An element with no figure only causes a repaint.
     */
    public void ensureCentred(OMAbstractGraphicalElement element, boolean useAnimation) {
        if (element == null) {
            throw new IllegalArgumentException("Element must be not null");
        }

        AbstractFigure figure = viewer.getFigureManager().getFigureByModelElement(element);
        if (figure != null) {
            // A hidden AbstractGISMarkup goes to the map branch, while a hidden ordinary shape is
            // still centred on its bounds.
            if (figure.isVisible() || !(element instanceof AbstractGISMarkup || element instanceof EmbeddedObjectPresentation)) {
                Rectangle rect = null;
                if (ModelUtilities.isMarkupContainer(element)) {
                    IGraphicalContainer container = (IGraphicalContainer) element;
                    rect = Utilities.findContainerBounds(viewer, container, null);
                } else {
                    rect = figure.getBounds();
                }
                viewer.ensureCentred(rect, useAnimation);
            } else {
                // Without a GIS map in the container, nothing is centred.
                OMGISMap map = ObjModelUtils.findGISMap(this.containerElement);
                if (map != null) {
                    confirmMapCentering(viewer, useAnimation, element, map);
                }
            }
        }
        this.getViewer().repaint(false);
    }

    public void ensureCentred(Collection<? extends OMAbstractModelElement> elements, boolean useAnimation) {
        if (elements == null) {
            throw new IllegalArgumentException("Elements must be not null");
        }

        if (!elements.isEmpty()) {
            Rectangle rect = new Rectangle();
            // Turns true when the first figure is found, so its bounds start the rectangle and
            // later bounds are merged into it.
            boolean first = false;
            for (OMAbstractModelElement e : elements) {
                AbstractFigure f = viewer.getFigureManager().getFigureByModelElement(e);
                if (f != null) {
                    if (!first) {
                        first = true;
                        rect.setBounds(f.getBounds());
                    } else {
                        // Bounds of (0,0,10,10) and (20,5,10,10) give a union of (0,0,30,15), and
                        // the view is centred on that.
                        rect.union(f.getBounds());
                    }
                }
            }
            // Elements without figures are skipped. If none has a figure, there is no centring and
            // no repaint.
            if (first) {
                viewer.ensureCentred(rect, useAnimation);
                this.getViewer().repaint(false);
            }
        }
    }


    /**
     * Asks whether the map should be moved to the element and, if confirmed, recenters the map on it.
     *
     * @return true if moving is happened
     */
    private boolean confirmMapCentering(FigureCanvasViewer viewer, boolean animation, OMAbstractGraphicalElement selection, OMGISMap map) {
        boolean result = false;
        // Yes is at index 0 and is the default button. Its return code is 0, the same value as
        // Dialog.OK.
        MessageDialog msgDialog = new MessageDialog(null, "MireMex", null,
                UiStrings.moveMapQuestion, MessageDialog.QUESTION, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0);
        msgDialog.open();
        switch (msgDialog.getReturnCode()) {
            case Dialog.OK:
                // The map's Latitude is set from the x of the computed centre and its Longitude
                // from the y, both in one compound command.
                CompoundCommand cc = new CompoundCommand("");
                PrecisionPoint preciseCenter = new PrecisionPoint();
                Utilities.getCenterLatLon(selection, preciseCenter);

                StructuredSelection mapSS = new StructuredSelection(map);
                cc.addCommand(new PropertyChangeCommand(mapSS, "Latitude", preciseCenter.preciseX()));
                cc.addCommand(new PropertyChangeCommand(mapSS, "Longitude", preciseCenter.preciseY()));
                MireMexWorkspace.getCommandStack().execute(cc);
                // The figure's bounds are read after the map has moved, so centring uses its new
                // position.
                Rectangle bounds = this.viewer.getFigureManager().getFigureByModelElement(selection).getBounds();
                viewer.ensureCentred(bounds, animation);
                result = true;
        }
        // Returns true only when the user chose Yes; any other return code leaves the map
        // unchanged.
        return result;
    }

    public OMAbstractContainerElement getContainerElement() {
        return containerElement;
    }

    /**
     * The selection provider methods forward to the viewer, so listeners added through this
     * editor, such as the preview manager, are in fact viewer listeners.
     */
    public void setSelection(ISelection selection) {
        getViewer().setSelection(selection);
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        getViewer().addSelectionChangedListener(listener);
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        getViewer().removeSelectionChangedListener(listener);
    }

    /**
     * Does nothing, so the preview callback that calls it before selecting does not move keyboard
     * focus.
     */
    public void setFocus() {
    }

    public void setSelectionToElement(OMAbstractGraphicalElement element, boolean ensureElementVisible) {
        getViewer().setSelectionToElement(element, ensureElementVisible);
    }

    public void setSelectionToElements(Collection<? extends OMAbstractModelElement> selection, boolean ensureElementVisible) {
        getViewer().setSelectionToElements(selection, ensureElementVisible);
    }

    /**
     * Set by init from the editor input and cleared the first time partBroughtToTop handles this
     * editor.
     */
    private OMAbstractGraphicalElement pendingElement = null;

}
