/*
 * Generates a draft HTML reference for a selected library. run passes an OMLibrary selection to
 * generateHelpDraft, which asks for a target folder, confirms and clears it, then writes one HTML
 * page per active object class into its "reference" subfolder. Class names on each page are linked
 * through regex patterns built from the libraries whose package is in MODERN_LIBRARY_PACKAGES plus
 * the selected library, with relative hrefs from the static package-to-folder map. Outside an
 * English locale, labels are localized from a resource bundle read from the model folder. An
 * images folder and a stylesheet are then added and the output folder is opened.
 */
package com.miremex.actions.debug;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.model.ExternalizeLabelsUtility;
import com.miremex.internal.util.FileUtils2;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.library.OMAOCEntry;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.HtmlHelpGenerator;
import com.miremex.util.CommonFileUtils;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.javatuples.Pair;

public class CreateLibraryHelpAction extends AbstractSelectionListenerAction {

    @Override
    public void run() {
        // Only a structured selection whose first element is an OMLibrary goes on; anything else
        // returns silently without feedback.
        if (!(actualSelecton instanceof IStructuredSelection)) {
            return;
        }
        IStructuredSelection selection = (IStructuredSelection)actualSelecton;
        Object object = selection.getFirstElement();
        if (!(object instanceof OMLibrary)) {
            return;
        }
        generateHelpDraft((OMLibrary)object);
    }

    private void generateHelpDraft(OMLibrary element) {
        try {
            HtmlHelpGenerator generator = new HtmlHelpGenerator();

            DirectoryDialog dialog = new DirectoryDialog(window.getShell());
            dialog.setFilterPath(element.getModel().getModelFolder());
            dialog.setMessage("Select folder to save HTML files.");
            dialog.setText(getText());
            String path = dialog.open();
            // SWT's DirectoryDialog returns null when cancelled, so nothing is touched on disk in
            // that case.
            if (path == null) {
                return;
            }
            if (!MessageDialog.openConfirm(window.getShell(), getText(), "Selected folder will be cleared. Continue?")) {
                return;
            }
            File folder = new File(path);
            // The folder is created first so that clearing always has an existing directory to
            // work on.
            folder.mkdirs();
            CommonFileUtils.deleteDirectory(folder);
            File docFolder = new File(folder, "reference");
            // mkdirs rather than mkdir, so the chosen folder is recreated as well if clearing
            // removed it.
            docFolder.mkdirs();

            // Stays null in an English locale, where it is never passed on.
            Function<OMAbstractModelElement, String> l = null;
            // Only language codes are compared, so a locale such as en_GB also counts as English.
            boolean english = Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage());
            if (!english) {
                final OMModel model = element.getModel();
                final File modelFolder = new File(model.getModelFolder());
                // loads localization bundles from the model folder
                ClassLoader bundleClassLoader = new ClassLoader() {
                    @Override
                    public InputStream getResourceAsStream(String name) {
                        // Resource names requested by the bundle lookup are resolved as files
                        // under the model folder; a missing or unreadable file yields null, so
                        // that candidate is treated as absent.
                        File file = new File(modelFolder, name);
                        if (file.exists()) {
                            try {
                                return new FileInputStream(file);
                            } catch (IOException e) {
                                ErrorHandlingUtils.log(e);
                            }
                        }
                        return null;
                    }
                };
                ResourceBundle bundle = ResourceBundle.getBundle(ExternalizeLabelsUtility.createBundleName(element), Locale.getDefault(), bundleClassLoader);
                l = new Function<OMAbstractModelElement, String>() {
                    @Override
                    public String apply(OMAbstractModelElement element) {
                        // A one-element array lets the callback lambda store the result; it stays
                        // null if tryLocalizeProperty never calls the setter.
                        String[] value = new String[1];
                        ExternalizeLabelsUtility.tryLocalizeProperty(bundle, element,
                                null, s -> value[0] = s, null);
                        return value[0];
                    }
                };
            }

            for (OMAOCEntry entry : element.getLibrary().getAocEntries()) {
                OMActiveObjectClass aoc = entry.getActiveObjectClass();
                String aocName = aoc.getName();
                String html;
                ArrayList<Pair<Pattern, String>> links = new ArrayList<>();
                // The selected library is appended after the filtered workspace libraries, so it
                // always contributes patterns even when its package is not in the modern list.
                Stream.concat(MireMexWorkspace.getGlobalContext().getLibraries().stream().filter(l1 -> ModelUtilities.MODERN_LIBRARY_PACKAGES.contains(l1.getJavaPackageName())),
                        Stream.of(element.getLibrary())).forEach(l1 -> {
                    String href = "";
                    // The href stays empty when l1 is element itself or when its package has no
                    // entry; for the rail package it becomes "../../_RL/reference/".
                    if (l1 != element) {
                        String helpFolder = helpFolderByPackage.get(l1.getJavaPackageName());
                        if (helpFolder != null) {
                            href = "../../" + helpFolder + "/";
                        }
                    }
                    // Names are joined into one whole-word alternation, leaving out the class
                    // being documented so a page never links to itself: names Train and Track on
                    // the Train page give \b(Track)\b.
                    links.add(new Pair<>(
                            Pattern.compile("\\b("
                                    + l1.getAocEntries().stream().map(e -> e.getActiveObjectClass().getName()).filter(n -> !n.equals(aocName)).collect(Collectors.joining("|"))
                                    + ")\\b"), href));
                });
                if (english) {
                    html = generator.generateHtml(aoc, links);
                } else {
                    // The localizer l is passed for both function parameters here.
                    html = generator.generateHtml(aoc, links, l, l, false);
                }
                File file = new File(docFolder, aoc.getName() + ".html");
                // The PrintWriter creates or truncates the file, writes UTF-8, and is closed by
                // try-with-resources even if writing fails.
                try (PrintWriter writer = new PrintWriter(file, "UTF-8")) {
                    writer.write(html);
                }
            }

            File images = new File(docFolder, "images");
            if (!images.exists()) {
                images.mkdir();
            }
            File file = new File(docFolder, "html.css");
            if (!file.exists()) {
                // The stylesheet is read from a resource beside this class and copied in 8 KB
                // chunks until read returns -1 at the end of the stream.
                try (InputStream is = this.getClass().getResourceAsStream("html.css");
                     FileOutputStream stream = new FileOutputStream(file))
                {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = is.read(buffer)) >= 0) {
                        stream.write(buffer, 0, read);
                    }
                }
            }
            // The parent of docFolder is the folder the user picked, so that is what gets opened.
            FileUtils2.openFolder(docFolder.getParentFile().getCanonicalPath());
        } catch (IOException e) {
            // Any I/O failure while clearing, writing or copying ends the run and is shown in an
            // error dialog.
            ErrorHandlingUtils.showErrorDialog("Error", e);
        }
    }

    public static boolean isShowInMenu() {
        return false;
    }

    public CreateLibraryHelpAction(IWorkbenchWindow window) {
        super(window);
        setText("Create help draft");
    }

    /**
     * Maps a library's Java package to its help folder; generateHelpDraft prefixes the value with
     * "../../" to link from one library's pages into another's.
     */
    private static final Map<String, String> helpFolderByPackage = new HashMap<>();
    static {
        helpFolderByPackage.put("com.miremex.libraries.processmodeling", "_ProcessModeling");
        helpFolderByPackage.put("com.miremex.libraries.pedestrian", "_PL/reference");
        helpFolderByPackage.put("com.miremex.libraries.rail", "_RL/reference");
        helpFolderByPackage.put("com.miremex.libraries.fluid", "_FLUID");
    }
}
