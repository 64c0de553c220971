/*
 * Lets the user build the call of a random distribution and returns it as text. The provider's
 * entities fill the list; choosing one rebuilds the parameter editors and the description on the
 * right, with a fresh validation group that switches the OK button on or off. On OK the chosen
 * entity's result string is kept for the caller, which reads it after the dialog closes.
 */
package com.miremex.actions.code_wizard;

import com.miremex.engine.internal.annotation.code_wizard.RandomDistributionEntity;
import com.miremex.engine.internal.annotation.code_wizard.RandomDistributionParameterDescriptor;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.ValidatedControls;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Writes the call of a random distribution: the list holds the distributions of the model's
 * random functions, the chosen one shows an editor per parameter and its description. OK is
 * enabled while the parameters are valid; the result is the call with the values entered.
 */
public class CodeWizardDialog extends Dialog {

	/**
	 * Supplies the entities shown in the list; it is read once, when the dialog area is created.
	 */
	private final RandomDistributionEntitiesProvider provider;
	private Composite editorsArea;
	private Label descriptionLabel;
	/**
	 * The entity now chosen in the list, or null when nothing is chosen; okPressed reads it.
	 */
	private RandomDistributionEntity entity;
	private String resultString;

	public CodeWizardDialog(RandomDistributionEntitiesProvider provider) {
		// Parents the dialog on whichever shell is active when it is built.
		super(Display.getDefault().getActiveShell());
		this.provider = provider;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(ActionsMessages.codeWizardTooltip);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Two columns: the list on the left, the editors and description on the right.
		area.setLayout(new GridLayout(2, false));
		ListViewer list = new ListViewer(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		list.setContentProvider(ArrayContentProvider.getInstance());
		list.setLabelProvider(new TreeLabelProvider());
		GridData listData = new GridData(SWT.FILL, SWT.FILL, false, true);
		listData.heightHint = 300;
		list.getControl().setLayoutData(listData);
		Composite right = new Composite(area, SWT.NONE);
		right.setLayout(new GridLayout(1, false));
		right.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		editorsArea = new Composite(right, SWT.NONE);
		editorsArea.setLayout(new GridLayout(1, false));
		descriptionLabel = new Label(right, SWT.WRAP);
		GridData descriptionData = new GridData(SWT.FILL, SWT.TOP, true, false);
		descriptionData.widthHint = 350;
		descriptionLabel.setLayoutData(descriptionData);

		List<RandomDistributionEntity> entities = provider.getEntities();
		list.setInput(entities);
		// Every list selection, including the one set just below, rebuilds the right side through
		// select.
		list.addSelectionChangedListener(e -> select((RandomDistributionEntity) e.getStructuredSelection().getFirstElement()));
		// Preselects the first entity marked as selected, or else the first entity; an empty list
		// selects nothing and leaves the right side empty.
		entities.stream().filter(RandomDistributionEntity::isSelected).findFirst().or(() -> entities.stream().findFirst())
				.ifPresent(first -> list.setSelection(new StructuredSelection(first), true));
		return area;
	}

	private void select(RandomDistributionEntity selected) {
		entity = selected;
		// Editors of the previous entity are disposed so that only the new entity's editors
		// remain.
		for (Control control : editorsArea.getChildren()) {
			control.dispose();
		}
		// A new validation group per selection, so editors of an earlier entity no longer count
		// toward enabling OK.
		ValidatedControls validated = new ValidatedControls(true) {
			@Override
			protected void onValidated(int severity) {
				Button ok = getButton(IDialogConstants.OK_ID);
				// The OK button can be missing while the dialog area is still being built, before
				// the buttons exist.
				if (ok != null) {
					// OK stays enabled for warnings and infos and is disabled only from ERROR
					// severity up.
					ok.setEnabled(severity < IStatus.ERROR);
				}
			}
		};
		String description = ""; //$NON-NLS-1$
		if (entity != null) {
			for (RandomDistributionParameterDescriptor<?> descriptor : entity.getParametersDescriptors()) {
				addEditor(descriptor, validated);
			}
			if (entity.getJavadoc() != null) {
				// Strips HTML tags from the javadoc, so "<b>Mean</b> value" shows as "Mean value".
				description = entity.getJavadoc().replaceAll("<[^>]+>", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		descriptionLabel.setText(description);
		// Lays out the whole right side, because the number of editors and the length of the
		// description change.
		editorsArea.getParent().layout(true, true);
		validated.isValid();
	}

	private <T> void addEditor(RandomDistributionParameterDescriptor<T> descriptor, ValidatedControls validated) {
		new RDParameterEditor<>(descriptor, entity).createEditor(editorsArea, validated);
	}

	@Override
	protected void okPressed() {
		// Read only when OK is pressed; with nothing selected the result is an empty string.
		resultString = entity == null ? "" : entity.getResultString(); //$NON-NLS-1$
		super.okPressed();
	}

	/**
	 * @return the call written, or null when the dialog was cancelled
	 */
	public String getResultString() {
		return resultString;
	}
}
