/*
 * Holds a parsed linear constraint for ConstraintProcessor to read: its variable terms, the
 * right-hand bound and the comparison type.
 */
package com.miremex.engine.optimization.optquest;

import com.miremex.engine.optimization.ConstraintTypeEnum;

import java.util.List;

public class LinearConstraint {
	
	private final ConstraintTypeEnum type;
	private final double bound;
	private final List<Entry> entries;
	

	/**
	 * Package-private, so instances come from ConstraintProcessor; the list reference is stored as
	 * given.
	 */
	LinearConstraint(List<Entry> entries, double bound, ConstraintTypeEnum type) {
		
		this.entries = entries;
		this.bound = bound;
		this.type = type;
	}
	
			
	public List<Entry> getEntries() {
		return entries;
	}

	public double getBound() {
		return bound;
	}
	
	public ConstraintTypeEnum getType() {
		return type;
	}	
		
	/**
	 * The variable is null for a constant term until parseLinearConstraint folds that term into
	 * the bound.
	 */
	public static class Entry { //linear entry: coeff * variable
				
		private final double coeff;
		private final OptQuestVariable variable;

		
		public Entry(OptQuestVariable var, double coef) {

			this.variable = var;
			this.coeff = coef;
		}	
		
		public double getCoeff() { 
			return coeff;
		}
		
		public OptQuestVariable getVariable() {
			return variable;
		}						
		
		@Override
		public String toString() {
			return new StringBuilder().append(coeff).append("*").append(variable.getName()).toString();			
		}
	}		
}
