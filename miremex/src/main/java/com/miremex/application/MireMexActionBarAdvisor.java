/*
 * Builds the workbench window's menu bar, toolbars (cool bar) and status line for an Eclipse RCP
 * application. The workbench calls makeActions first, which stores every action and contribution
 * item in fields, registers many of them and attaches the selection-sensitive ones to the window's
 * selection service. fillMenuBar, fillCoolBar and fillStatusLine then place those same instances,
 * so they rely on makeActions having run. Several actions exist only under a condition (licensed
 * product, edition, key mode, cloud preference, debug mode), and the later steps test that
 * condition again or check the field for null. License content from loadLicenseContent drives both
 * the model-export gate and the support-expiration status item, and that loader keeps looping
 * until it has content.
 */
package com.miremex.application;

import com.miremex.MireMexCorePlugin;
import com.miremex.ImageManager;
import com.miremex.actions.StatusLineContributionItem;
import com.miremex.actions.StatusLineProblemsToolbar;
import com.miremex.actions.TextContributionItem;
import com.miremex.actions.cloud.AccountALCloudAction;
import com.miremex.actions.cloud.ExportToCloudAction;
import com.miremex.actions.code_wizard.CodeWizardAction;
import com.miremex.actions.code_wizard.CodeWizardItem;
import com.miremex.actions.createnew.NewModelAction;
import com.miremex.actions.database.DatabaseQueryAction;
import com.miremex.actions.database.DatabaseQueryItem;
import com.miremex.actions.debug.RebuildLibrariesAction;
import com.miremex.actions.debug.TestAnnotationsAction;
import com.miremex.actions.edit.FocusGainableContributionItem;
import com.miremex.actions.edit.RedoAction;
import com.miremex.actions.edit.UndoAction;
import com.miremex.actions.file.CheckModelSnapshotSupportAction;
import com.miremex.actions.file.CheckModelUnitsAction;
import com.miremex.actions.file.CloseAction;
import com.miremex.actions.file.CloseAllAction;
import com.miremex.actions.file.CloseOthersAction;
import com.miremex.actions.file.ExitAction;
import com.miremex.actions.file.OpenModelAction;
import com.miremex.actions.file.OpenResentModelAction;
import com.miremex.actions.file.SaveAction;
import com.miremex.actions.file.SaveAllAction;
import com.miremex.actions.file.SaveAsAction;
import com.miremex.actions.help.MiremexHelpAction;
import com.miremex.actions.help.CheckForUpdatesAction;
import com.miremex.actions.help.DongleUpdateAction;
import com.miremex.actions.help.DownloadChromiumPackAction;
import com.miremex.actions.help.PurchaseSupportAction;
import com.miremex.actions.help.ReleaseNotesAction;
import com.miremex.actions.help.ShowLicenseAction;
import com.miremex.actions.help.ShowTrainingsAction;
import com.miremex.actions.help.SupportContributionItem;
import com.miremex.actions.help.SupportServicesAction;
import com.miremex.actions.model.BuildAction;
import com.miremex.actions.model.DebugExperimentAction;
import com.miremex.actions.model.ExportLibraryFromMainMenuAction;
import com.miremex.actions.model.ExportModelAction;
import com.miremex.actions.model.RunExperimentAction;
import com.miremex.actions.model.StopAction;
import com.miremex.actions.model.VensimImportAction;
import com.miremex.actions.rl.ExportRLAction;
import com.miremex.actions.svn.SVNCheckoutAction;
import com.miremex.actions.svn.SVNCommitAction;
import com.miremex.actions.svn.SVNShareAction;
import com.miremex.actions.svn.SVNUpdateAction;
import com.miremex.actions.view.ShowConsoleAction;
import com.miremex.actions.view.ShowExamplesAction;
import com.miremex.actions.view.ShowIntroAction;
import com.miremex.actions.view.ShowViewAction;
import com.miremex.actions.window.ResetPerspectiveAction;
import com.miremex.actions.window.ShowPreferencesAction;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.util.EditorUtils;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorManager;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.preferences.MireMexPreferencesPlugin;
import com.miremex.ui.ModelTimeContributionItem;
import com.miremex.ui.CloudMessages;
import com.miremex.ui.NewModelSettings;
import com.miremex.ui.UiStrings;
import com.miremex.ui.HelpWorkbenchAction;
import com.miremex.ui.ReadLicenseCommand;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.LicenseKeys;
import com.miremex.ui.LicenseKeyConfig;
import com.miremex.ui.Dongle;
import com.miremex.ui.DongleSession;
import com.miremex.ui.LicenseMessages;
import com.miremex.ui.EncodedString;
import com.miremex.ui.DebugToolbarAction;
import com.miremex.ui.SupportExtraAction;
import com.miremex.ui.LicenseGuard;
import com.miremex.ui.SignedRequest;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.modeltree.ModelTreeView;
import com.miremex.views.properties.tabbed.PropertySheetPage;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.hi.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.internal.UIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

public class MireMexActionBarAdvisor extends ActionBarAdvisor
{
  /**
   * Status-line item ids: fillStatusLine adds items under these ids, and
   * updateSupportExpiredStatusLine looks up the support item by its id and inserts it before the
   * model-time item.
   */
  public static final String SUPPORT_EXPIRATION_ITEM_ID = "Support expiration";
  public static final String STATUS_LINE_VIEWS_ID = "Status Line Views";
  public static final String MODEL_TIME_UNITS = "Model time units";
  /**
   * Menu ids; fillMenuBar and addRecentlyOpenedItems use string literals with the same values, so
   * changing a constant alone does not change the id a menu gets.
   */
  public static final String MENU_FILE = "AL.File";
  public static final String MENU_FILE_RECOPENED = "AL.File.RecOpened";
  public static final String MENU_FILE_IMPORT = "AL.File.Import";
  public static final String MENU_FILE_EXPORT = "AL.File.Export";
  public static final String MENU_EDIT = "AL.Edit";
  public static final String MENU_VIEW = "AL.View";
  public static final String MENU_MODEL = "AL.Model";
  public static final String MENU_TEAM_SVN = "AL.Model.Team.SVN";
  public static final String MENU_TOOLS = "AL.Tools";
  public static final String MENU_HELP = "AL.Help";
  private static final String ZOOM_MENU_ID = "AL.Zoom";
  /**
   * Initialized when the class loads, so the UI plugin's default instance must already be
   * available at that point.
   */
  private static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
  private NewModelAction newModelAction;
  private OpenModelAction openModelAction;
  private SaveAction saveAction;
  private SaveAsAction saveAsAction;
  private SaveAllAction saveAllAction;
  private CloseAction closeAction;
  private CloseAllAction closeAllAction;
  private CloseOthersAction closeOthersAction;
  private ExitAction exitAction;
  private ShowViewAction projectTreeAction;
  private ShowViewAction propertiesAction;
  private ShowViewAction problemsViewAction;
  private ShowViewAction paletteAction;
  private ShowViewAction searchAction;
  private ShowViewAction temporaryAction;
  private ShowConsoleAction consoleAction;
  /**
   * Undo and redo exist both as bare actions, which the Edit menu uses, and as wrapped items,
   * which the edit toolbar uses.
   */
  private FocusGainableContributionItem undoItem;
  private FocusGainableContributionItem redoItem;
  private IAction undoAction;
  private IAction redoAction;
  private org.eclipse.ui.actions.ActionFactory.IWorkbenchAction cutAction;
  private org.eclipse.ui.actions.ActionFactory.IWorkbenchAction copyAction;
  private org.eclipse.ui.actions.ActionFactory.IWorkbenchAction pasteAction;
  private org.eclipse.ui.actions.ActionFactory.IWorkbenchAction deleteAction;
  private BuildAction buildAction;
  /**
   * Null unless the product is licensed; menus and toolbars either check for null or repeat the
   * license test before using it.
   */
  private DebugExperimentAction debugExperimentAction;
  private RunExperimentAction runExperimentAction;
  private StopAction stopAction;
  private SVNCheckoutAction svnCheckoutAction;
  private VensimImportAction vensimImportAction;
  private ExportModelAction exportModelAction;
  private ExportRLAction exportRLAction;
  private TestAnnotationsAction testAnnotationsAction;
  private RebuildLibrariesAction rebuildLibrariesAction;
  /**
   * The cloud export action, the account action and its toolbar item stay null unless the cloud
   * preference was on when makeActions ran.
   */
  private ExportToCloudAction exportToCloudAction;
  private AccountALCloudAction accountCloudAction;
  private TextContributionItem accountItem;
  private ExportLibraryFromMainMenuAction exportLibraryAction;
  private CheckModelSnapshotSupportAction checkSnapshotSupportAction;
  private CheckModelUnitsAction checkModelUnitsAction;
  private SVNShareAction svnShareAction;
  private SVNCommitAction svnCommitAction;
  private SVNUpdateAction svnUpdateAction;
  private ShowPreferencesAction preferencesAction;
  private ResetPerspectiveAction resetPerspectiveAction;
  private org.eclipse.ui.actions.ActionFactory.IWorkbenchAction selectAllAction;
  private IAction showLicenseAction;
  private org.eclipse.ui.actions.ActionFactory.IWorkbenchAction extraAction;
  private IAction trainingsAction;
  private IAction releaseNotesAction;
  /**
   * supportExtraAction and purchaseSupportAction stay null in the edition where isPleEdition is
   * true, and dongleUpdateAction stays null unless the key mode is 2.
   */
  private SupportExtraAction supportExtraAction;
  private IAction helpAction;
  private ShowIntroAction introAction;
  private ShowExamplesAction examplesAction;
  private ShowViewAction debugViewAction;
  private ShowViewAction breakpointsAction;
  private ShowViewAction variablesAction;
  private ShowViewAction expressionsAction;
  private ShowViewAction logAction;
  private SupportServicesAction supportServicesAction;
  private PurchaseSupportAction purchaseSupportAction;
  private DongleUpdateAction dongleUpdateAction;
  private SupportContributionItem supportItem;
  private CheckForUpdatesAction checkUpdatesAction;
  private DownloadChromiumPackAction chromiumPackAction;
  private CodeWizardAction codeWizardAction;
  private DatabaseQueryAction databaseQueryAction;
  /**
   * The debug toolbar action and its item are created only while the core plugin reports
   * debugging.
   */
  private DebugToolbarAction debugAction;
  private CodeWizardItem codeWizardItem;
  private DatabaseQueryItem databaseQueryItem;
  private ActionContributionItem debugItem;

  public MireMexActionBarAdvisor(IActionBarConfigurer configurer)
  {
    super(configurer);
  }

  protected void makeActions(IWorkbenchWindow window)
  {
    // Each action below is built once per window; later fill methods add these exact instances to
    // menus and toolbars, so the same object appears in both places.
    this.newModelAction = new NewModelAction(true, window);
    this.newModelAction.setText(UiStrings.newModelText);
    this.openModelAction = new OpenModelAction();

    this.saveAction = new SaveAction(window);
    // Registered as a selection listener so the action receives the window's selection changes;
    // actions without this call do not receive them.
    window.getSelectionService().addSelectionListener(this.saveAction);

    this.saveAsAction = new SaveAsAction(window);
    window.getSelectionService().addSelectionListener(this.saveAsAction);

    this.saveAllAction = new SaveAllAction(window);

    this.closeAction = new CloseAction(window);
    window.getSelectionService().addSelectionListener(this.closeAction);

    this.closeAllAction = new CloseAllAction(window);

    this.closeOthersAction = new CloseOthersAction(window);
    window.getSelectionService().addSelectionListener(this.closeOthersAction);

    this.exitAction = new ExitAction(window);

    // Each wrapper is built around the same action object that the Edit menu shows, so the menu
    // entry and the toolbar button share one action.
    this.redoAction = new RedoAction();
    this.redoItem = new FocusGainableContributionItem(this.redoAction);
    this.undoAction = new UndoAction();
    this.undoItem = new FocusGainableContributionItem(this.undoAction);

    // The clipboard and delete actions are bound to this application's command ids so key bindings
    // reach them, and they start disabled until something else enables them; select-all is not
    // disabled here.
    this.cutAction = ActionFactory.CUT.create(window);
    this.cutAction.setActionDefinitionId("com.miremex.commands.CutCommand");
    this.cutAction.setEnabled(false);

    this.copyAction = ActionFactory.COPY.create(window);
    this.copyAction.setActionDefinitionId("com.miremex.commands.CopyCommand");
    this.copyAction.setEnabled(false);

    this.pasteAction = ActionFactory.PASTE.create(window);
    this.pasteAction.setActionDefinitionId("com.miremex.commands.PasteCommand");
    this.pasteAction.setEnabled(false);

    this.deleteAction = ActionFactory.DELETE.create(window);
    this.deleteAction.setActionDefinitionId("com.miremex.commands.DeleteCommand");
    this.deleteAction.setEnabled(false);

    this.selectAllAction = ActionFactory.SELECT_ALL.create(window);
    this.selectAllAction.setActionDefinitionId("com.miremex.commands.SelectAllCommand");

    // Arguments are the menu label, a short name and the id of the view to open.
    this.projectTreeAction = new ShowViewAction(UiStrings.projectViewLabel, "ProjectTree", "com.miremex.views.modeltree.ModelTreeView", window);

    this.propertiesAction = new ShowViewAction(UiStrings.propertiesViewLabel, "Properties", "org.eclipse.ui.views.PropertySheet", window);

    this.consoleAction = new ShowConsoleAction(UiStrings.consoleViewLabel, "Console", "org.eclipse.ui.console.ConsoleView", window);

    this.problemsViewAction = new ShowViewAction(UiStrings.problemsViewLabel, "ProblemsView", "com.miremex.views.problem.ProblemView", window);

    this.paletteAction = new ShowViewAction(UiStrings.paletteViewLabel, "Palette", "com.miremex.views.palette.GEPaletteView", window);

    this.searchAction = new ShowViewAction(UiStrings.searchViewLabel, "Search", "com.miremex.search.view.SearchView", window);

    this.temporaryAction = new ShowViewAction(UiStrings.temporaryViewLabel, "Temporary", "com.miremex.views.temporary.TemporaryModelElementView", window);

    this.logAction = new ShowViewAction(UiStrings.logViewLabel, "Log", "com.miremex.views.conversionlog.ConversionLogView", window);

    // The four debug views are created only for a licensed product; registration and the View menu
    // repeat the same test, so all three places must change together.
    if (LicenseManager.isLicensedProduct()) {
      this.debugViewAction = new ShowViewAction(UiStrings.debugViewLabel, "Debug", "org.eclipse.debug.ui.DebugView", window);

      this.breakpointsAction = new ShowViewAction(UiStrings.breakpointsViewLabel, "Breakpoints", "org.eclipse.debug.ui.BreakpointView", window);

      this.variablesAction = new ShowViewAction(UiStrings.variablesViewLabel, "Variables", "org.eclipse.debug.ui.VariableView", window);

      this.expressionsAction = new ShowViewAction(UiStrings.expressionsViewLabel, "Expressions", "com.miremex.debug.view.ExpressionsView", window);
    }

    this.buildAction = new BuildAction(window);
    window.getSelectionService().addSelectionListener(this.buildAction);

    this.debugExperimentAction = (LicenseManager.isLicensedProduct() ? new DebugExperimentAction(window) : null);

    this.runExperimentAction = new RunExperimentAction(window);

    this.stopAction = new StopAction(window);

    this.vensimImportAction = new VensimImportAction();
    this.exportModelAction = new ExportModelAction(window);
    // hasModelFeatureFlag loads license content, so this line can block window creation while
    // license retry dialogs are shown.
    boolean hasFlag = hasModelFeatureFlag();
    // With the flag, the action listens to selection; without it, the action is disabled,
    // relabeled with the unavailable text and never attached to the selection service.
    if (hasFlag)
      window.getSelectionService().addSelectionListener(this.exportModelAction);
    else {
      this.exportModelAction.setEnabled(hasFlag);
      this.exportModelAction.setText(CloudMessages.exportUnavailableText);
    }
    this.exportRLAction = new ExportRLAction(window);
    window.getSelectionService().addSelectionListener(this.exportRLAction);
    this.testAnnotationsAction = new TestAnnotationsAction();
    this.rebuildLibrariesAction = new RebuildLibrariesAction();
    // The cloud preference is read only here, so changing it later has no effect on this window's
    // actions.
    if (MireMexPreferences.getPreferenceStore().getBoolean("MireMex.EnableMireMexCloud")) {
      this.exportToCloudAction = new ExportToCloudAction(window, CloudMessages.exportToCloudText);
      window.getSelectionService().addSelectionListener(this.exportToCloudAction);
      this.accountCloudAction = new AccountALCloudAction();
      this.accountItem = new TextContributionItem(this.accountCloudAction);
    }
    this.exportLibraryAction = new ExportLibraryFromMainMenuAction(window);
    window.getSelectionService().addSelectionListener(this.exportLibraryAction);
    this.checkSnapshotSupportAction = new CheckModelSnapshotSupportAction(window);
    window.getSelectionService().addSelectionListener(this.checkSnapshotSupportAction);
    this.checkModelUnitsAction = new CheckModelUnitsAction(window);
    window.getSelectionService().addSelectionListener(this.checkModelUnitsAction);

    this.svnCheckoutAction = new SVNCheckoutAction(window);

    this.svnShareAction = new SVNShareAction(window);
    window.getSelectionService().addSelectionListener(this.svnShareAction);
    this.svnCommitAction = new SVNCommitAction(window);
    window.getSelectionService().addSelectionListener(this.svnCommitAction);
    this.svnUpdateAction = new SVNUpdateAction(window);
    window.getSelectionService().addSelectionListener(this.svnUpdateAction);

    this.preferencesAction = new ShowPreferencesAction();
    this.resetPerspectiveAction = new ResetPerspectiveAction();

    this.showLicenseAction = new ShowLicenseAction();
    this.extraAction = new HelpWorkbenchAction(window);
    this.trainingsAction = new ShowTrainingsAction();
    this.releaseNotesAction = new ReleaseNotesAction();
    this.supportServicesAction = new SupportServicesAction(window);
    if (!LicenseManager.isPleEdition())
      this.purchaseSupportAction = new PurchaseSupportAction(window);
    // Key mode 2 is also the mode in which loadLicenseContent reads the license through the dongle
    // path.
    if ((LicenseKeyConfig.getKeyMode() == 2))
      this.dongleUpdateAction = new DongleUpdateAction();
    // The toolbar support item wraps the same supportServicesAction that the Help menu adds, and
    // supportExtraAction receives it too.
    this.supportItem = new SupportContributionItem(this.supportServicesAction);
    this.checkUpdatesAction = new CheckForUpdatesAction();
    this.chromiumPackAction = new DownloadChromiumPackAction();
    if (!LicenseManager.isPleEdition()) {
      this.supportExtraAction = new SupportExtraAction(window, this.supportServicesAction);
    }
    this.helpAction = new MiremexHelpAction();

    this.introAction = new ShowIntroAction(window);
    this.examplesAction = new ShowExamplesAction(window);
    // Code wizard and database query start disabled; only their wrapper items are placed, on the
    // code wizard toolbar.
    this.codeWizardAction = new CodeWizardAction(window);
    this.codeWizardAction.setEnabled(false);
    this.codeWizardItem = new CodeWizardItem(this.codeWizardAction);
    this.databaseQueryAction = new DatabaseQueryAction(window);
    this.databaseQueryAction.setEnabled(false);
    this.databaseQueryItem = new DatabaseQueryItem(this.databaseQueryAction);

    if (MireMexCorePlugin.getDefault().isDebugging()) {
      this.debugAction = new DebugToolbarAction();
      this.debugItem = new ActionContributionItem(this.debugAction);
    }
    // register hands each action to the advisor for key-binding lookup and disposal with the
    // window; conditional actions are registered only when non-null or under the same license
    // test, and actions not passed here are not registered.
    register(this.newModelAction);
    register(this.openModelAction);
    register(this.saveAction);
    register(this.saveAsAction);
    register(this.saveAllAction);
    register(this.closeAction);
    register(this.closeAllAction);

    register(this.exitAction);

    register(this.redoAction);
    register(this.undoAction);

    register(this.cutAction);
    register(this.copyAction);
    register(this.pasteAction);
    register(this.deleteAction);
    register(this.selectAllAction);

    register(this.projectTreeAction);
    register(this.problemsViewAction);
    register(this.propertiesAction);

    register(this.consoleAction);
    register(this.paletteAction);
    register(this.searchAction);
    register(this.temporaryAction);
    register(this.logAction);
    if (LicenseManager.isLicensedProduct()) {
      register(this.debugViewAction);
      register(this.breakpointsAction);
      register(this.variablesAction);
      register(this.expressionsAction);
    }

    register(this.buildAction);
    if (this.debugExperimentAction != null) {
      register(this.debugExperimentAction);
    }
    register(this.runExperimentAction);
    register(this.stopAction);

    register(this.introAction);
    register(this.examplesAction);

    register(this.extraAction);
    if (this.supportExtraAction != null) {
      register(this.supportExtraAction);
    }
    register(this.releaseNotesAction);
    register(this.supportServicesAction);
    if (this.purchaseSupportAction != null) {
      register(this.purchaseSupportAction);
    }
    if (this.dongleUpdateAction != null) {
      register(this.dongleUpdateAction);
    }
    register(this.checkUpdatesAction);
    register(this.chromiumPackAction);
    register(this.helpAction);
    register(this.codeWizardAction);
    if (this.debugAction != null) {
      register(this.debugAction);
    }
    super.makeActions(window);
  }

  protected void fillMenuBar(IMenuManager menuBar) {
    // Menus are filled with the field instances created in makeActions, so this method must run
    // after it.
    MenuManager fileMenu = new MenuManager(UiStrings.fileMenuLabel, "AL.File");

    MenuManager newModelMenu = this.newModelAction.getMenuManager();
    // Runs every time the new-model submenu is about to open: settings are applied only when they
    // need confirmation and the user confirms; on cancel nothing is applied and the submenu still
    // opens.
    newModelMenu.addMenuListener(new IMenuListener() {
      public void menuAboutToShow(IMenuManager manager) {
        NewModelSettings settings = NewModelSettings.getInstance();
        if ((settings.needsConfirmation()) && 
          (MessageDialog.openConfirm(UIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), UiStrings.newModelConfirmTitle, UiStrings.newModelConfirmMessage)))
          settings.apply();
      }
    });
    fileMenu.add(newModelMenu);

    fileMenu.add(this.openModelAction);

    ImageDescriptor openImage = imageManager.findImage("open", ImageManager.ImageType.TOOLBAR, true);
    // Created empty; its entries are built by the File menu listener below each time the File menu
    // opens.
    MenuManager recentlyOpenedMenu = new MenuManager(UiStrings.recentModelsMenuLabel, openImage, "AL.File.RecOpened");
    fileMenu.add(recentlyOpenedMenu);
    // Rebuilding on every open lets new history entries appear without recreating the menu.
    fileMenu.addMenuListener(new IMenuListener() {
      public void menuAboutToShow(IMenuManager manager) {
        MireMexActionBarAdvisor.this.addRecentlyOpenedItems(manager);
      }
    });
    fileMenu.add(new Separator());

    fileMenu.add(this.saveAction);
    fileMenu.add(this.saveAsAction);
    fileMenu.add(this.saveAllAction);
    fileMenu.add(new Separator());

    fileMenu.add(this.closeAction);
    fileMenu.add(this.closeOthersAction);
    fileMenu.add(this.closeAllAction);
    fileMenu.add(new Separator());

    MenuManager importMenu = new MenuManager(UiStrings.importMenuLabel, "AL.File.Import");
    fileMenu.add(importMenu);
    importMenu.add(this.vensimImportAction);

    ImageDescriptor exportImage = imageManager.findImage("export", ImageManager.ImageType.TOOLBAR, true);
    MenuManager exportMenu = new MenuManager(UiStrings.exportMenuLabel, exportImage, "AL.File.Export");
    fileMenu.add(exportMenu);
    if (this.exportToCloudAction != null)
      exportMenu.add(this.exportToCloudAction);
    exportMenu.add(this.exportModelAction);
    exportMenu.add(this.exportRLAction);

    // The library export entry appears only while its action is enabled. Removing both the
    // separator and the action by id first stops repeated openings from adding duplicates, which
    // is why the separator gets a fixed id.
    exportMenu.addMenuListener(new IMenuListener() {
      public void menuAboutToShow(IMenuManager manager) {
        manager.remove("MainMenuLibraryExportSeparator");
        manager.remove(MireMexActionBarAdvisor.this.exportLibraryAction.getId());
        if (MireMexActionBarAdvisor.this.exportLibraryAction.isEnabled()) {
          Separator separator = new Separator();
          separator.setId("MainMenuLibraryExportSeparator");
          manager.add(separator);
          manager.add(MireMexActionBarAdvisor.this.exportLibraryAction);
        }
      }
    });
    fileMenu.add(new Separator());

    fileMenu.add(new Separator());

    // Looked up by a resource path, unlike the open and export icons, which are looked up by name
    // and toolbar image type.
    ImageDescriptor svnImage = imageManager.findImage("icons/etool16/svn_newconnect_wiz.gif");
    MenuManager svnMenu = new MenuManager(UiStrings.svnMenuLabel, svnImage, "AL.Model.Team.SVN");
    fileMenu.add(svnMenu);
    svnMenu.add(this.svnCheckoutAction);
    svnMenu.add(this.svnShareAction);
    svnMenu.add(this.svnCommitAction);
    svnMenu.add(this.svnUpdateAction);

    svnMenu.addMenuListener(manager -> {
      boolean enabled = MireMexActionBarAdvisor.this.svnShareAction.isEnabled();

      enabled = MireMexActionBarAdvisor.this.svnCommitAction.isEnabled();

      enabled = MireMexActionBarAdvisor.this.svnUpdateAction.isEnabled();
    });
    // The test-annotations entry is shown only while the core plugin is in debugging mode.
    if (MireMexCorePlugin.getDefault().isDebugging()) {
      fileMenu.add(this.testAnnotationsAction);
    }
    // Controlled by a static flag on the action class rather than by a preference.
    if (RebuildLibrariesAction.SHOW_IN_FILE_MENU) {
      fileMenu.add(new Separator());
      fileMenu.add(this.rebuildLibrariesAction);
    }
    fileMenu.add(new Separator());

    fileMenu.add(this.exitAction);

    MenuManager editMenu = new MenuManager(UiStrings.editMenuLabel, "AL.Edit");

    editMenu.add(this.undoAction);
    editMenu.add(this.redoAction);
    editMenu.add(new Separator());
    editMenu.add(this.cutAction);
    editMenu.add(this.copyAction);
    editMenu.add(this.pasteAction);
    editMenu.add(new Separator());
    editMenu.add(this.deleteAction);
    editMenu.add(this.selectAllAction);
    editMenu.add(new Separator());

    MenuManager viewMenu = new MenuManager(UiStrings.viewMenuLabel, "AL.View");
    viewMenu.add(this.projectTreeAction);
    viewMenu.add(this.propertiesAction);
    viewMenu.add(this.paletteAction);
    viewMenu.add(this.consoleAction);
    viewMenu.add(this.problemsViewAction);
    viewMenu.add(this.searchAction);
    viewMenu.add(this.temporaryAction);
    viewMenu.add(new Separator());

    if (LicenseManager.isLicensedProduct()) {
      // The Debug group marker gives other contributions a named place in the View menu.
      viewMenu.add(new GroupMarker("Debug"));

      // Starts the debug bundle when it is installed; a start failure is only logged and the View
      // menu is still built with the debug entries.
      Bundle bundle = Platform.getBundle("com.miremex.debug");
      if (bundle != null) {
        try {
          bundle.start();
        } catch (BundleException e) {
          ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }
      }
      viewMenu.add(this.debugViewAction);
      viewMenu.add(this.breakpointsAction);
      viewMenu.add(this.variablesAction);
      viewMenu.add(this.expressionsAction);
      viewMenu.add(new Separator());
    }
    viewMenu.add(this.logAction);

    // The View menu and the Zoom submenu each carry a groupA marker that other contributions can
    // target.
    viewMenu.add(new GroupMarker("groupA"));

    MenuManager zoomMenu = new MenuManager(UiStrings.zoomMenuLabel, "AL.Zoom");
    zoomMenu.add(new GroupMarker("groupA"));
    viewMenu.add(zoomMenu);
    MenuManager modelMenu = new MenuManager(UiStrings.modelMenuLabel, "AL.Model");
    modelMenu.add(this.buildAction);
    modelMenu.add(this.runExperimentAction);
    if (LicenseManager.isLicensedProduct()) {
      // Same license test that created this action in makeActions, so it is non-null here.
      modelMenu.add(this.debugExperimentAction);
      modelMenu.add(new Separator());
      modelMenu.add(new GroupMarker("DebugLaunchDrive"));
    }
    modelMenu.add(this.stopAction);
    modelMenu.add(new Separator());

    MenuManager toolsMenu = new MenuManager(UiStrings.toolsMenuLabel, "AL.Tools");
    toolsMenu.add(new GroupMarker("Report"));
    toolsMenu.add(new Separator());
    toolsMenu.add(this.checkSnapshotSupportAction);
    toolsMenu.add(this.checkModelUnitsAction);
    toolsMenu.add(new Separator());
    toolsMenu.add(this.resetPerspectiveAction);

    toolsMenu.add(this.preferencesAction);

    MenuManager helpMenu = new MenuManager(UiStrings.helpMenuLabel, "AL.Help");

    helpMenu.add(this.helpAction);
    helpMenu.add(new Separator());

    helpMenu.add(this.introAction);
    helpMenu.add(this.examplesAction);
    helpMenu.add(this.releaseNotesAction);
    helpMenu.add(new Separator());

    helpMenu.add(this.supportServicesAction);
    helpMenu.add(this.trainingsAction);
    if (this.purchaseSupportAction != null) {
      helpMenu.add(this.purchaseSupportAction);
    }
    helpMenu.add(new Separator());

    if (this.dongleUpdateAction != null) {
      helpMenu.add(this.dongleUpdateAction);
    }
    helpMenu.add(this.checkUpdatesAction);
    if (this.supportExtraAction != null) {
      helpMenu.add(this.supportExtraAction);
    }
    helpMenu.add(new Separator());

    helpMenu.add(this.chromiumPackAction);
    helpMenu.add(new Separator());

    helpMenu.add(this.showLicenseAction);
    helpMenu.add(this.extraAction);

    // The order of these adds fixes the left-to-right order of the top-level menus.
    menuBar.add(fileMenu);
    menuBar.add(editMenu);
    menuBar.add(viewMenu);
    menuBar.add(modelMenu);
    menuBar.add(toolsMenu);
    menuBar.add(helpMenu);
  }

  private static boolean hasModelFeatureFlag() {
    // Assumes the license content's extra object is an LData. Result example: modification 12
    // (bits 4 and 8) or 4 alone passes the bit test, and 3 fails it; the bit test counts only when
    // the edition is also 74.
    long mod = ((LData)loadLicenseContent().getExtra()).getModification();
    return (((mod & 4L) == 4L) || ((mod & 8L) == 8L)) && (LicenseManager.getEdition() == 74);
  }

  private void addRecentlyOpenedItems(IMenuManager fileMenu) {
    // Finds the recent-models submenu by its id among the File menu's items; fillMenuBar adds that
    // submenu, and this method is called from the File menu's listener.
    List<IContributionItem> menus = Arrays.asList(fileMenu.getItems());
    IMenuManager recentlyOpenedSubMenu = null;
    for (IContributionItem item : menus) {
      if (("AL.File.RecOpened".equals(item.getId())) && (item instanceof IMenuManager)) {
        recentlyOpenedSubMenu = (IMenuManager)item;
        break;
      }
    }

    if (MireMexPreferencesPlugin.getDefault() != null) {
      int defaultSize = 10;
      // A stored count of 0 means no count was set, so 10 is used instead.
      int openModelHistoryCount = MireMexPreferences.getPreferenceStore().getInt("CountOfRecentlyOpenedModels");
      if (openModelHistoryCount == 0) {
        openModelHistoryCount = defaultSize;
      }

      List history = MireMexWorkspace.getGlobalContext().getSettings().getOpenModelsHistory();
      int historySize = history.size();
      // Shows only the newest entries. Example: 15 entries with count 10 give a start index of 5,
      // so indices 14 down to 5 become menu ids 0 to 9; with 4 entries the start is 0 and all 4
      // are shown.
      int firstHistoryIndexToDisplay = historySize - openModelHistoryCount < 0 ? 0 : historySize - openModelHistoryCount;
      int menuID = 0;
      // Cleared before rebuilding so entries from the previous opening do not stay; with empty
      // history the submenu is left empty.
      recentlyOpenedSubMenu.removeAll();
      if (history.size() > 0)
      {
        int i;
        // Walks from the end of the history list, so the last entry in the list becomes the first
        // menu item.
        for (i = historySize - 1; i >= firstHistoryIndexToDisplay; i--)
        {
          OpenResentModelAction action = new OpenResentModelAction((String)history.get(i), menuID++);
          recentlyOpenedSubMenu.add(action);
        }
      }
      else
        return;
    }
    else {
      // Thrown from inside the File menu listener when the preferences plugin has no default
      // instance.
      throw new IllegalStateException("Unable to get instance of preferences plugin");
    }
  }

  protected void fillCoolBar(ICoolBarManager coolBar)
  {
    // Every toolbar below is built with the same style value.
    IToolBarManager fileBar = new ToolBarManager(8519680);
    fileBar.add(this.newModelAction);
    fileBar.add(this.openModelAction);
    fileBar.add(this.saveAction);
    fileBar.add(this.saveAllAction);

    // Each toolbar is wrapped under an id such as "File" or "Model", which identifies that group
    // in the cool bar.
    coolBar.add(new ToolBarContributionItem(fileBar, "File"));

    IToolBarManager editBar = new ToolBarManager(8519680);
    editBar.add(new Separator("History"));
    // Uses the wrapper items, not the bare undo and redo actions that the Edit menu holds.
    editBar.add(this.undoItem);
    editBar.add(this.redoItem);
    editBar.add(new Separator("Clipboard"));
    editBar.add(this.cutAction);
    editBar.add(this.copyAction);
    editBar.add(this.pasteAction);
    editBar.add(this.deleteAction);
    editBar.add(new Separator("Editor"));

    coolBar.add(new ToolBarContributionItem(editBar, "Edit"));

    IToolBarManager modelBar = new ToolBarManager(8519680);
    modelBar.add(new GroupMarker("Build"));
    modelBar.add(this.buildAction);
    modelBar.add(this.runExperimentAction);
    // The Debug marker and button are added only when the debug action was created.
    if (this.debugExperimentAction != null) {
      modelBar.add(new GroupMarker("Debug"));
      modelBar.add(this.debugExperimentAction);
    }
    modelBar.add(this.stopAction);
    modelBar.add(new Separator("Search"));

    coolBar.add(new ToolBarContributionItem(modelBar, "Model"));

    // Added empty under the group.editor id; any buttons on it come from other contributors that
    // use that id.
    ToolBarManager editorBar = new ToolBarManager(8519680);
    coolBar.add(new ToolBarContributionItem(editorBar, "group.editor"));

    IToolBarManager codeWizardBar = new ToolBarManager(8519680);
    codeWizardBar.add(this.codeWizardItem);
    codeWizardBar.add(this.databaseQueryItem);

    coolBar.add(new ToolBarContributionItem(codeWizardBar, "Code Wizard"));

    IToolBarManager supportBar = new ToolBarManager(8519680);
    supportBar.add(this.supportItem);

    coolBar.add(new ToolBarContributionItem(supportBar, "Support"));
    // The account and debug toolbars exist only when their items were created in makeActions.
    if (this.accountItem != null) {
      IToolBarManager cloudBar = new ToolBarManager(8519680);
      cloudBar.add(this.accountItem);
      coolBar.add(new ToolBarContributionItem(cloudBar, "Account"));
    }
    if (this.debugAction != null) {
      IToolBarManager debugBar = new ToolBarManager(8519680);
      debugBar.add(this.debugItem);
      coolBar.add(new ToolBarContributionItem(debugBar, "Debug"));
    }
  }

  // Keeps trying until license content is obtained from the current license source.
  private static final LicenseContent loadLicenseContent()
  {
    // The loop ends only once content is non-null; each continue goes back to the while test, so a
    // successful branch leaves the loop there.
    LicenseContent licenseContent = null;
    while (licenseContent == null) {
      try
      {
        // Key modes 1 and 4 skip both branches and read content from the main license manager at
        // the bottom of the try block.
        if (LicenseKeyConfig.getKeyMode() != 1 && LicenseKeyConfig.getKeyMode() != 4) {
          if (LicenseKeyConfig.getKeyMode() == 3) {
            // Key mode 3: the license comes from the license-server manager, and its message and
            // signature arrive as hex text.
            License license = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();

            byte[] signature = DatatypeConverter.parseHexBinary(license.getModelDataSignature());
            byte[] message = DatatypeConverter.parseHexBinary(license.getMessage());
            Signature verify = Signature.getInstance(new EncodedString(new long[] { -3324808917914538811L, -3115036010294539395L, 4790671793363594163L }).toString());
            PublicKey publicKey = LicenseKeys.getPublicKey();
            // With no public key available, the signature check is skipped entirely and parsing
            // goes on.
            if (publicKey != null) {
              verify.initVerify(publicKey);
              verify.update(message);
              if (!verify.verify(signature))
              {
                throw new Exception();
              }
            }

            byte[] dataBytes = DatatypeConverter.parseHexBinary(license.getLicenseData());
            // Deserializes the license data object from the hex license data; a wrong type fails
            // the cast and goes to the retry handling.
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(dataBytes));
            LData data = (LData)ois.readObject();
            HIA hi = HIA.createInstance();
            // The hardware check runs only when a hardware-information instance exists, and a hash
            // mismatch is treated like any other failure.
            if ((hi != null) && (!Arrays.equals(hi.getHash(), data.getHardwareInformationHash())))
            {
              throw new Exception();
            }
            licenseContent = new LicenseContent();
            licenseContent.setExtra(data);
            continue;
          }
          if (LicenseKeyConfig.getKeyMode() == 2) {
            // Key mode 2: dongle access is serialized on the Dongle class so two callers do not
            // use the device at once.
            synchronized (Dongle.class) {
              Dongle keyring = Dongle.find(DongleSession.VENDOR_CODE);
              DongleSession rpcUserUtil = new DongleSession(keyring);
              StringBuilder sb = new StringBuilder();
              Random rnd = new Random();
              // Builds a 40-digit challenge of random decimal digits, which the dongle signs
              // together with the hardware hash.
              for (int i = 0; i < 40; i++) {
                sb.append(rnd.nextInt(10));
              }
              String message = sb.toString();
              SignedRequest signRequest = new SignedRequest(message.getBytes());
              signRequest.setHardwareHash(LicenseManager.hardwareHashBytes);
              rpcUserUtil.execute(signRequest);
              byte[] signature = signRequest.getSignature();

              // The dongle's signature over the challenge is verified with SHA1withRSA before the
              // license content is read from the same session.
              Signature verify = Signature.getInstance("SHA1withRSA");
              PublicKey publicKey = LicenseKeys.getPublicKey();
              if (publicKey != null) {
                verify.initVerify(publicKey);
                verify.update(message.getBytes());
                if (!verify.verify(signature))
                {
                  throw new Exception();
                }
              }
              ReadLicenseCommand contentRequest = new ReadLicenseCommand(false);
              contentRequest.setId(LicenseManager.hardwareHashBytes);
              rpcUserUtil.execute(contentRequest);

              licenseContent = contentRequest.getLicenseContent();
              continue;
            }
          }
          // Any key mode other than 1, 2, 3 or 4 ends up here and goes to the retry handling.
          throw new Exception(LicenseMessages.unsupportedLicenseType);
        }
        licenseContent = LicenseManager.getLicense().getContent();
      } catch (Exception e) { ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);

        // Every failure is logged and the user is asked what to do; each outcome except an
        // exception from option 0 returns to the loop and tries again.
        switch (LicenseGuard.askRetry()) {
        case 0:
          try {
            // Option 0 calls, by reflection, a static method that takes one int, passing 0; if
            // that call throws, the error is logged and rethrown as IllegalStateException, which
            // ends the loop.
            Class loadedClass = Class.forName(new EncodedString(new long[] { -4245313438466783589L, 3817369350433706829L, -1333480530263546341L }).toString());
            Method method = loadedClass.getMethod(new EncodedString(new long[] { 6302221240974918402L, 7343216803912882386L }).toString(), new Class[] { Integer.TYPE });
            method.invoke(null, new Object[] { Integer.valueOf(0) });
            continue;
          } catch (Throwable e1) { ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e1);
            throw new IllegalStateException(e1);
          }
        case 1:
          // Option 1 starts the activation flow, except in dongle mode, then tries again; any
          // other answer simply retries.
          if (LicenseKeyConfig.getKeyMode() != 2)
            LicenseGuard.runActivationFlow();
          continue;
        default:
          continue;
        }
      } }
    return licenseContent;
  }

  protected void fillStatusLine(IStatusLineManager statusLine) {
    // The problems toolbar holds the same console and problems view actions that the View menu
    // uses.
    StatusLineProblemsToolbar items = new StatusLineProblemsToolbar("Status Line Views");
    items.add(this.consoleAction);
    items.add(this.problemsViewAction);
    items.setVisible(true);
    statusLine.add(items);
    // Adding the support item before the model-time item matches the order that
    // updateSupportExpiredStatusLine restores with insertBefore.
    addSupportExpirationItem(statusLine);
    addModelTimeItem(statusLine);
  }

  private void addSupportExpirationItem(IStatusLineManager statusLine)
  {
    // Loads license content again, so it can also block or prompt; the extra object is cast to
    // LData.
    LData data = (LData)loadLicenseContent().getExtra();
    long supportEndsAt = data.getSupportEndDate();
    // Only an end date that is positive and already past adds the item; 0 or a negative value is
    // treated as no end date. Example: end 1000 with any later current time adds it.
    if ((supportEndsAt > 0L) && (supportEndsAt < System.currentTimeMillis())) {
      statusLine.add(createSupportExpirationItem());
    }
  }

  private static StatusLineContributionItem createSupportExpirationItem() {
    // The contribution id matches SUPPORT_EXPIRATION_ITEM_ID, which updateSupportExpiredStatusLine
    // uses to detect an existing item.
    StatusLineContributionItem supportLine = new StatusLineContributionItem("Support expiration", 46)
    {
      public void fill(Composite parent) {
        super.fill(parent);
        this.label.addMouseListener(new MouseAdapter() {
          // On macOS the dialog opens on mouse down and elsewhere on mouse up, so one click opens
          // it once on each platform.
          public void mouseUp(MouseEvent e) {
            if (!Platform.getOS().equals("macosx"))
              MireMexWorkbenchAdvisor.showSupportExpiredDialog();
          }

          public void mouseDown(MouseEvent e)
          {
            if (Platform.getOS().equals("macosx"))
              MireMexWorkbenchAdvisor.showSupportExpiredDialog();
          }
        });
      }
    };
    supportLine.setVisible(true);
    supportLine.setForegroundColor(ColorConstants.red);
    supportLine.setText(LicenseMessages.supportExpiredText);
    return supportLine;
  }

  /**
   * Public static and callable from any thread: the expiry and duplicate checks run on the
   * caller's thread, and only the status-line change is posted to the display thread.
   */
  public static void updateSupportExpiredStatusLine()
  {
    LData data = (LData)loadLicenseContent().getExtra();
    long supportEndsAt = data.getSupportEndDate();
    // Finding an existing item by id keeps repeated calls from adding a second red label.
    if ((supportEndsAt > 0L) && (supportEndsAt < System.currentTimeMillis()) && (MireMexApplication.getStatusLineManager().find("Support expiration") == null))
    {
      EditorUtils.getDisplay().asyncExec(new Runnable()
      {
        public void run() {
          StatusLineContributionItem item = MireMexActionBarAdvisor.createSupportExpirationItem();
          // Inserted before the model-time item to keep the order fillStatusLine sets;
          // update(true) forces the status line to refresh and show the new item.
          MireMexApplication.getStatusLineManager().insertBefore("Model time units", item);
          MireMexApplication.getStatusLineManager().update(true);
        }
      });
    }
  }

  private void addModelTimeItem(IStatusLineManager statusLine)
  {
    // The contribution id matches MODEL_TIME_UNITS, which the support item uses as its insertion
    // anchor.
    ModelTimeContributionItem item = new ModelTimeContributionItem("Model time units", 30)
    {
      public void fill(Composite parent) {
        super.fill(parent);
        this.label.addMouseTrackListener(new MouseTrackAdapter() {
          public void mouseEnter(MouseEvent e) {
            // With empty label text, hovering does not change the cursor and clicking does
            // nothing.
            if ("".equals(getText())) {
              return;
            }
            // The hand cursor is set on the active shell rather than on the label, and mouseExit
            // resets it to the default with null.
            Cursor handCursor = EditorUtils.getDisplay().getSystemCursor(SWT.CURSOR_HAND);

            Shell activeShell = EditorUtils.getDisplay().getActiveShell();
            if (activeShell != null)
              activeShell.setCursor(handCursor);
          }

          public void mouseExit(MouseEvent e)
          {
            if ("".equals(getText())) {
              return;
            }
            Shell activeShell = EditorUtils.getDisplay().getActiveShell();
            if (activeShell != null)
              activeShell.setCursor(null);
          }
        });
        this.label.addMouseListener(new MouseAdapter() {
          public void mouseUp(MouseEvent e) {
            if ("".equals(getText())) {
              return;
            }
            // The indicator covers the label text from 0 to its length, pointing at the model's
            // time-unit setting.
            IndicatorManager.setActiveIndicator(new Indicator(getModel(), "Model Time Unit", 0, 0, 0, label.getText().length()));

            // Shows the model tree and selects the model, then shows the property sheet.
            StructuredSelection selection = new StructuredSelection(getModel());
            IViewPart modelTreeView = EditorUtils.showView("com.miremex.views.modeltree.ModelTreeView", 2);

            if (modelTreeView != null) {
              ((ModelTreeView)modelTreeView).setSelection(selection);
            }
            IViewPart part = EditorUtils.showView("org.eclipse.ui.views.PropertySheet", 2);
            if (part != null) {
              PropertySheetPage page = part.getAdapter(PropertySheetPage.class);
              // If the property page already shows this model, only its indicator is refreshed;
              // otherwise the selection is passed on as if it came from the model tree view.
              if (page.getSelection().getFirstElement() == getModel())
                page.indicatorRefresh();
              else
                page.selectionChanged(modelTreeView, selection);
            }
          }
        });
      }
    };
    item.setVisible(true);
    // Added last, so it sits after the problems toolbar and any support expiration item.
    statusLine.add(item);
  }
}
