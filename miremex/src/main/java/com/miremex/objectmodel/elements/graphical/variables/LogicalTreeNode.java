package com.miremex.objectmodel.elements.graphical.variables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A node of a logical expression tree: its elements and sub-nodes combined by one operator (e.g.
 * the hide conditions of a parameter editor: "a OR b OR (c AND d)").
 *
 * @param <E> the type of the elements
 */
public class LogicalTreeNode<E> implements OMLogicalTreeNode<E> {

	private Collection<E> elements = new ArrayList<>();

	private LogicalOperator operator = LogicalOperator.OR;

	private Collection<OMLogicalTreeNode<E>> subNodes = new ArrayList<>();

	public LogicalTreeNode() {
		super();
	}

	public LogicalTreeNode(LogicalOperator operator) {
		this.operator = operator;
	}

	@Override
	public Collection<E> getElements() {
		return elements;
	}

	@Override
	public void setElements(Collection<E> elements) {
		this.elements = elements;
	}

	public void add(E element) {
		elements.add(element);
	}

	/**
	 * @return whether the node and all its sub-nodes hold no element
	 */
	@Override
	public boolean isEmpty() {
		return getFlattened().isEmpty();
	}

	/**
	 * @return the elements of the node and of all its sub-nodes, depth first
	 */
	@Override
	public Collection<E> getFlattened() {
		List<E> result = new ArrayList<>(elements);
		for (OMLogicalTreeNode<E> node : subNodes) {
			result.addAll(node.getFlattened());
		}
		return result;
	}

	@Override
	public LogicalOperator getOperator() {
		return operator;
	}

	@Override
	public void setOperator(LogicalOperator operator) {
		this.operator = operator;
	}

	@Override
	public Collection<OMLogicalTreeNode<E>> getSubNodes() {
		return subNodes;
	}

	@Override
	public void setSubNodes(Collection<OMLogicalTreeNode<E>> subNodes) {
		this.subNodes = subNodes;
	}

	public void addSubNode(OMLogicalTreeNode<E> node) {
		subNodes.add(node);
	}
}
