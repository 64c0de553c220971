package com.miremex.views.runconfiguration;

import com.miremex.objectmodel.elements.cloud.IRCNode;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.elements.treegroups.InputsGroup;
import com.miremex.objectmodel.elements.treegroups.OutputsGroup;
import com.miremex.objectmodel.elements.treegroups.ResourceRCGroup;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The run configuration editor's tree: the elements of the run configuration's agent type and model
 * that can be its inputs and outputs, under the Inputs, Outputs and Resources headings. A double click
 * hands the selected elements to the editor, which adds them.
 */
public class TreeViewComposite extends Composite {

	private final TreeViewer treeViewer;

	public TreeViewComposite(Composite parent, OMRunConfiguration configuration, Consumer<List<?>> addElements) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		InputsGroup inputsGroup = new InputsGroup(configuration);
		OutputsGroup outputsGroup = new OutputsGroup(configuration);
		ResourceRCGroup resourcesGroup = new ResourceRCGroup(configuration);
		treeViewer = new TreeViewer(this, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		treeViewer.setContentProvider(new RunConfigurationContentProvider(inputsGroup, outputsGroup, resourcesGroup));
		treeViewer.setLabelProvider(new RunConfigurationTreeViewDecoratingProvider(configuration));
		treeViewer.setInput(new IRCNode[] { inputsGroup, outputsGroup, resourcesGroup });
		treeViewer.addDoubleClickListener(event -> addElements.accept(((IStructuredSelection) event.getSelection()).toList()));
	}

	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

	public void refresh() {
		treeViewer.refresh();
	}
}
