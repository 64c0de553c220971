/*
 * Shows the changed files under a top node as a checkable tree and keeps the set of checked nodes,
 * filled with every node at construction. A check change adds or removes the node together with
 * all of its descendants. createContents builds the tree and the message panel; initialize, which
 * needs that tree, then loads the top node and restores the checks from the set. getSelectedNodes
 * and getCommitMessage read the result.
 */
package com.miremex.ui;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * Commit page: the changed files of the model folder, each to be committed or not, and the commit
 * message with the messages used before. All files start checked. The choice and the message are
 * kept after the dialog closes.
 */
public class CommitInputModel extends BannerWizardPage {

	private final SvnNode topNode;
	private final String repositoryUrl;
	/**
	 * Insertion-ordered, so the nodes added in the constructor come depth-first with each parent
	 * before its children; a node checked again later goes to the end.
	 */
	private final Set<SvnNode> selectedNodes = new LinkedHashSet<>();
	private CheckboxTreeViewer tree;
	private AnalysisPanel messagePanel;

	public CommitInputModel(SvnNode topNode, String repositoryUrl) {
		super("commitPage", WizardMessages.commitTitle); //$NON-NLS-1$
		this.topNode = topNode;
		this.repositoryUrl = repositoryUrl;
		collect(topNode, selectedNodes);
	}

	/**
	 * Adds the node before its descendants; the set drops repeats, so running it again on a
	 * subtree of nodes already held changes nothing.
	 */
	private static void collect(SvnNode node, Set<SvnNode> nodes) {
		nodes.add(node);
		if (node.hasChildren()) {
			for (SvnNode child : node.getChildren())
				collect(child, nodes);
		}
	}

	@Override
	public void createContents(Composite parent) {
		if (repositoryUrl != null)
			createWrappedLabel(parent).setText(repositoryUrl);
		tree = new CheckboxTreeViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 200;
		tree.getControl().setLayoutData(data);
		tree.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				// Wrapping the input makes the top node itself the single root row, not just its
				// children.
				return new Object[] { input };
			}

			@Override
			public Object[] getChildren(Object element) {
				return ((SvnNode) element).hasChildren() ? ((SvnNode) element).getChildren() : new Object[0];
			}

			@Override
			public Object getParent(Object element) {
				return ((SvnNode) element).getParent();
			}

			@Override
			public boolean hasChildren(Object element) {
				return ((SvnNode) element).hasChildren();
			}
		});
		tree.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				SvnNode node = (SvnNode) element;
				// Only the top node shows its full path; every other node shows its bare name,
				// since its place in the tree gives the rest.
				return node == topNode ? node.getFile().getPath() : node.getFile().getName();
			}
		});
		tree.addCheckStateListener(event -> {
			// a folder's check applies to everything in it
			Set<SvnNode> nodes = new LinkedHashSet<>();
			collect((SvnNode) event.getElement(), nodes);
			if (event.getChecked())
				selectedNodes.addAll(nodes);
			else
				selectedNodes.removeAll(nodes);
			// Only the element and its descendants change; its ancestors keep their checks and
			// stay in or out of the set as before.
			tree.setSubtreeChecked(event.getElement(), event.getChecked());
			// Unchecking the last checked node blocks the page until a node is checked again.
			setPageComplete(!selectedNodes.isEmpty());
		});
		messagePanel = new AnalysisPanel(null, null);
		messagePanel.setLabel(WizardMessages.commitMessage);
		messagePanel.createControl(parent);
	}

	@Override
	public void createContents(Composite parent, SettingsWizardDialog dialog) {
		createContents(parent);
	}

	@Override
	public String getHelpText() {
		return WizardMessages.commitTitle;
	}

	@Override
	public void initialize() {
		// tree is null until createContents has run, so this must come after it.
		tree.setInput(topNode);
		tree.expandAll();
		tree.setCheckedElements(selectedNodes.toArray());
	}

	/**
	 * True when a file is chosen; the message is then remembered among the messages used before.
	 */
	@Override
	public boolean isValid() {
		if (selectedNodes.isEmpty())
			return false;
		if (messagePanel != null)
			messagePanel.setText(messagePanel.getText());
		return true;
	}

	@Override
	public boolean canProceed() {
		return true;
	}

	@Override
	public void refresh() {
		if (tree != null)
			tree.refresh();
	}

	public String getCommitMessage() {
		// Before createContents has run, the message is the empty string.
		return messagePanel != null ? messagePanel.getText() : ""; //$NON-NLS-1$
	}

	public SvnNode[] getSelectedNodes() {
		List<SvnNode> nodes = new ArrayList<>(selectedNodes);
		return nodes.toArray(new SvnNode[nodes.size()]);
	}
}
