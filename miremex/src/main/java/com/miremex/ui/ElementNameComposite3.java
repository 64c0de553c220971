/*
 * Builds a wizard panel where the user picks one candidate class from a list and types a name for
 * the new element, keeping both in the host component of the wizard page. The list rows follow
 * candidateClasses order, so a row index and a list index are used interchangeably to keep
 * selectedClass in step. Name edits pass through validationListener into the host's defaultName
 * and then refresh the wizard buttons. isComplete reports what ValidatedControls reports for the
 * name text. The constructor builds every control, and refresh later re-reads the agent type and
 * the name from the host.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.support.indication.ValidationUtils;

import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class ElementNameComposite3 extends Composite {
	private ModelWizardPage2 context;
	private Text nameText;
	private List elementList;
	
	/**
	 * Creates the name text together with its status provider and answers isComplete for the whole
	 * panel.
	 */
	private ValidatedControls textFactory;
	
	private java.util.List<Control> controls = new ArrayList<Control>();
	private Listener validationListener = new Listener() {
		public void handleEvent(Event event) {
			// Each edit is pushed into the host's default name before the wizard buttons are
			// refreshed. The refresh is skipped while the container has no current page.
			if (isAvailable(nameText))
				context.getHost().defaultName.setValue(nameText.getText());
			
			IWizardContainer container = context.getWizard().getContainer();
			if (container.getCurrentPage() != null)
				container.updateButtons();
		}
	};
	private Label kindLabel;
	
	public ElementNameComposite3(Composite parent, ModelWizardPage2 context) {
		super(parent, SWT.NONE);
		this.context = context;
		
		textFactory = new ValidatedControls(true);
		
		createControls();
	}
	
	public void refresh() {
		String classLabel;
		
		// The population caption is used only for the POPULATION agent type. Every other type gets
		// the object caption.
		ModelType agentType = context.getHost().agentType.getValue();
		if (agentType == ModelType.POPULATION)
			classLabel = DialogMessages.populationName;
		else
			classLabel = DialogMessages.objectName;

		kindLabel.setText(classLabel);
		// Setting the text fires the Modify listener, which writes the same name back to the host.
		nameText.setText(context.getHost().defaultName.getValue());
		layout();
	}

	public boolean isComplete() {
		return textFactory.isValid();
	}
	
	private boolean isAvailable(Control control) {
		return (control != null && !control.isDisposed());
	}
	
	private void createControls() {
		Composite composite = this;

		// composite
		FormData formData = new FormData();
		// Attachments at 0 and 100 percent stretch this composite over the parent's whole area.
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.top = new FormAttachment(0);
		formData.bottom = new FormAttachment(100);
		composite.setLayoutData(formData);
		
		FormLayout metaLayout = new FormLayout();
		metaLayout.marginWidth = 15;
		metaLayout.marginHeight = 15;
		composite.setLayout(metaLayout);
		
		// label
		Label label = new Label(composite, SWT.NONE);
		label.setText(DialogMessages.elementKind);
		
		formData = new FormData();
		label.setLayoutData(formData);
		
		// class list	
		elementList = new List(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);		
		
		for (OMActiveObjectClass omaoc : context.getHost().candidateClasses.getValue()) {
			elementList.add(omaoc.getName());
		}
		
		ModelComponent obj = context.getHost();
		// List rows were added in candidateClasses order, so the class's index in that list is its
		// row.
		elementList.setSelection(obj.candidateClasses.getValue().indexOf(obj.selectedClass.getValue()));
		elementList.addSelectionListener(selectionListener);
		formData = new FormData();
		formData.left = new FormAttachment(0);
		// The list takes the left 40 percent of the width, 20 px below the label, and ends at 70
		// percent of the height.
		formData.right = new FormAttachment(40, 0);		
		formData.top = new FormAttachment(label, 20);
		formData.bottom = new FormAttachment(70, 0);
		elementList.setLayoutData(formData);
		controls.add(elementList);
		
		// kind text-label
		kindLabel = new Label(composite, SWT.NONE);
		kindLabel.setText(DialogMessages.populationName);
		formData = new FormData();
		formData.left = new FormAttachment(0);
		formData.top = new FormAttachment(elementList, 25);
		kindLabel.setLayoutData(formData);
		
		// default text name
		String blockName = context.getHost().candidateClasses.getValue().size() > 0? context.getHost().candidateClasses.getValue().get(0).getName(): "noname";
		
		String defaultName = context.getHost().getOwnerClass().getFreeElementName(blockName.toLowerCase());
		
		nameText = this.textFactory.createText(composite, SWT.BORDER, defaultName, new WidgetStatusProvider() {
			@Override
			public IStatus validate(Widget txt) {
				// The name is checked against the owner class each time validation runs, so a name
				// that clashes there makes isComplete false.
				return ValidationUtils.validateName(context.getHost().getOwnerClass(),
						nameText.getText());
			}
		});
		formData = new FormData();
		// The text runs from 15 px right of the kind label to the list's right edge and is centred
		// vertically on the label.
		formData.left = new FormAttachment(kindLabel, 15);
		formData.right = new FormAttachment(elementList, 0, SWT.RIGHT);
		formData.top = new FormAttachment(kindLabel, 0, SWT.CENTER);
		nameText.setLayoutData(formData);
		
		// Focus is set before the Modify listener exists. The whole initial name is selected, so
		// typing replaces it.
		initFocus();
		addListeners();
	}

	private void addListeners() {
		// The listener is attached only after the text got its initial name, so creating it does
		// not fire validation.
		nameText.addListener(SWT.Modify,validationListener);
	}
	
	private void initFocus() {
		if (isAvailable(elementList))
			elementList.select(context.getHost().candidateClasses.getValue().indexOf(context.getHost().selectedClass.getValue()));
		nameText.setFocus();
		nameText.selectAll();
	}
	private SelectionListener selectionListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent event) {
			int index = elementList.getSelectionIndex();
			// The list is single-select and its rows mirror candidateClasses, so the selection
			// index indexes that list directly.
			context.getHost().selectedClass.setValue( context.getHost().candidateClasses.getValue().get(index) );
			if (nameText!=null && !nameText.isDisposed()) {
				// The text is reloaded with whatever defaultName the host holds after the class
				// change. Because the Modify listener is attached by now, this writes the name
				// back and refreshes the buttons.
				nameText.setText(context.getHost().defaultName.getValue());
			}
			// Focus and selection return to the name after each list click, so the user can type a
			// new name at once.
			nameText.setFocus();
			nameText.selectAll();
		}
	};
}
