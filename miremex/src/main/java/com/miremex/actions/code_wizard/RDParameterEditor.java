/*
 * Builds a labelled one-line text field that edits one distribution parameter and joins a
 * ValidatedControls group. Each validation parses the text through the descriptor and stores the
 * value back into it. It then runs the descriptor's validators against the entity and, while the
 * field has focus, recomputes the entity's distribution so that engine errors show up as field
 * errors. Every edit asks the whole group to revalidate. `getLabel` and `getText` return null
 * until `createEditor` has run.
 */
package com.miremex.actions.code_wizard;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.engine.ProbabilityDistributionIllegalArgumentException;
import com.miremex.engine.ProbabilityDistributionInfiniteLoopException;
import com.miremex.engine.internal.annotation.code_wizard.IFieldValidator;
import com.miremex.engine.internal.annotation.code_wizard.RandomDistributionEntity;
import com.miremex.engine.internal.annotation.code_wizard.RandomDistributionParameterDescriptor;
import com.miremex.ui.ErrorMessages;
import com.miremex.ui.ValidatedControls;
import com.miremex.ui.WidgetStatusProvider;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class RDParameterEditor<T> {
	
	private RandomDistributionParameterDescriptor<T> descriptor;
	private RandomDistributionEntity entity;

	private Label label;
	private Text text;
	
	public RDParameterEditor(RandomDistributionParameterDescriptor<T> descriptor, RandomDistributionEntity entity) {
		this.descriptor = descriptor;
		this.entity = entity;
	}
	
	public Composite createEditor(Composite parent, final ValidatedControls validated) {
		Composite composite = new Composite(parent, SWT.NONE);
		FormLayout layout = new FormLayout();
		composite.setLayout(layout);
		
		/* LABEL */
		label = new Label(composite, SWT.NONE);
		label.setText(descriptor.getName()+":");
		
		/* TEXT */
		text = validated.createText(
			composite, 
			SWT.SINGLE | SWT.BORDER, 
			descriptor.getValue() == null ? "" : descriptor.getValue().toString(),
			new WidgetStatusProvider() {
				@Override
				public IStatus validate(Widget widget) {
					try {
						T value = descriptor.valueOf(text.getText());
						
						// The value is written before any validator runs, so a value that later
						// fails validation is still held by the descriptor.
						descriptor.setValue(value);
						
						IStatus status = null;
						// Validators run in order, and the first non-OK status is returned at
						// once, so later validators are skipped.
						for (IFieldValidator validator : descriptor.getValidators()) {
							try {
								status = convertStatus(validator.validate(entity, value));
							} catch (NullPointerException e) {
								// a validator that fails with a null pointer counts as passed
								status = Status.OK_STATUS;
							}
	
							// This equality test works because `convertStatus` maps an engine OK
							// to the shared Eclipse `OK_STATUS` instance.
							if (!status.equals(Status.OK_STATUS)) {
								return status;
							}
						}
					} catch (NumberFormatException e) {
						// Parse failures from `valueOf` become an error tagged with this plugin's
						// bundle id.
						return new Status(
							IStatus.ERROR, 
							MireMexUIPlugin.getDefault().getBundle().getSymbolicName(), 
							ErrorMessages.invalidNumberFormat
						);
					}
					
					// `isValid` revalidates every field in the group, so only the focused field
					// recomputes the distribution; the others skip the costly engine call.
					if (text.isFocusControl()) {
						try {
							entity.update();
							entity.getDistributionValue();
						} catch (InvocationTargetException e) {
							Throwable e2 = e.getCause();
							
							// An illegal-argument cause is shown as the field error. An
							// infinite-loop cause is ignored, and any other cause is printed; in
							// both cases the field still reports OK.
							if (e2 instanceof ProbabilityDistributionIllegalArgumentException) {
								return new Status(
										IStatus.ERROR, 
										MireMexUIPlugin.getDefault().getBundle().getSymbolicName(), 
										e2.getLocalizedMessage()
								);
							} else if (!(e2 instanceof ProbabilityDistributionInfiniteLoopException)) {
								e.printStackTrace();
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
					}
					
					return Status.OK_STATUS;
				}
			}
		);		
		
		text.addModifyListener(new ModifyListener() {			
			@Override
			public void modifyText(ModifyEvent e) {
				// Revalidates the whole group on every keystroke, which in turn calls `validate`
				// above for this field.
				validated.isValid();										
			}
		});
		
		FormData labelData = new FormData();
		// Centres the label vertically on the text field.
		labelData.top = new FormAttachment(text, 0, SWT.CENTER);
		label.setLayoutData(labelData);
		
		FormData textData = new FormData();
		// Places the text field 10 pixels right of the label, with a fixed width of 50.
		textData.left = new FormAttachment(label, 10);
		textData.width = 50;
		text.setLayoutData(textData);
		
		return composite;
	}

	/**
	 * Maps the engine's status to an Eclipse status. OK becomes the shared `OK_STATUS`, and any
	 * other status keeps its severity and message under this plugin's id.
	 */
	private static IStatus convertStatus(com.miremex.engine.internal.annotation.code_wizard.Status status) {
		if (status.equals(com.miremex.engine.internal.annotation.code_wizard.Status.OK_STATUS))
			return org.eclipse.core.runtime.Status.OK_STATUS;
		
		return new org.eclipse.core.runtime.Status(
			status.getSeverity(),
			MireMexUIPlugin.getDefault().getBundle().getSymbolicName(),
			status.getMessage()
		);
	}
	
	public Label getLabel() {
		return label;
	}
	
	public Text getText() {
		return text;
	}
}
