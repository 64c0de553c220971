package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.graphical.variables.OMVariable;

import java.util.Objects;

/**
 * A link to a variable written as a compound name ("agent.variable"), resolved against the agent
 * types of the model by VariableReferenceUtil.
 */
public class VariableReference implements OMVariableReference {

	private final String compoundName;

	private OMVariable variable;

	public VariableReference(String compoundName) {
		this.compoundName = compoundName;
	}

	/**
	 * A resolved link to a variable of the same agent type, named by the variable's name.
	 */
	public VariableReference(OMVariable variable) {
		this(variable.getName());
		this.variable = variable;
	}

	@Override
	public String getCompoundName() {
		return compoundName;
	}

	@Override
	public boolean isResolved() {
		return variable != null;
	}

	@Override
	public OMVariable getVariable() {
		return variable;
	}

	/**
	 * Points the link at a variable, or makes it unresolved with {@code null}.
	 */
	public void resolve(OMVariable variable) {
		this.variable = variable;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof VariableReference other && Objects.equals(compoundName, other.compoundName);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(compoundName);
	}

	@Override
	public String toString() {
		return compoundName;
	}
}
