/*
 * Abstract base for wizard pages that show a banner image; the shared banner is used unless a
 * caller passes another image. createControl builds a single-column grid composite with no
 * margins. It lets the subclass fill that composite through createContents, then calls initialize,
 * and only then registers the composite as the page control. Subclasses also supply help text,
 * validity, proceed and refresh hooks. createWrappedLabel gives them a left-aligned wrapping label
 * of fixed preferred width.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Base wizard page showing a banner image.
 */
public abstract class BannerWizardPage extends WizardPage {
    /**
     * Both static fields are resolved once, when the class is first loaded, and every page shares
     * them, so the plugin's bundle must be reachable at that point.
     */
    public static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
    public static final ImageDescriptor bannerImage = imageManager.findImage("/icons/wizban/svn_wizban.png");

    protected static final int LABEL_WIDTH = 400;

    public BannerWizardPage(String pageName, String title) {
        // Delegates to the three-argument constructor with the shared banner image.
        this(pageName, title, bannerImage);
    }

    /**
     * Creates the wizard page with the given title and image.
     */
    public BannerWizardPage(String pageName, String title, ImageDescriptor image) {
        super(pageName, title, image);
    }

    /**
     * Creates the Composite containing the page controls
     *
     * @param parent - the parent <code>Composite</code>
     */
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Contents are created before initialize so that initialize can work on the finished
        // widgets; setControl comes last, once the page is fully built.
        createContents(composite);
        initialize();
        setControl(composite);
    }

    public abstract void createContents(Composite parent);

    public abstract void createContents(Composite parent, SettingsWizardDialog dialog);

    public abstract String getHelpText();

    public abstract void initialize();

    public abstract boolean isValid();

    public abstract boolean canProceed();

    public abstract void refresh();

    protected Label createWrappedLabel(Composite parent) {
        Label label = new Label(parent, SWT.LEFT | SWT.WRAP);
        GridData gridData = new GridData();
        gridData.horizontalSpan = 1;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.horizontalIndent = 0;
        gridData.grabExcessHorizontalSpace = true;
        // With SWT.WRAP the width hint gives the label a preferred width, so long text wraps onto
        // more lines instead of widening the page.
        gridData.widthHint = LABEL_WIDTH;
        label.setLayoutData(gridData);
        return label;
    }
}
