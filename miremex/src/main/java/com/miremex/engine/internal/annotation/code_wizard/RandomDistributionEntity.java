/*
 * Describes one selectable random-distribution method: its name, display name, parameter
 * descriptors and reflective Method, invoked on a UtilitiesRandom instance. getResultString
 * renders a call expression from the descriptors' current values. update copies those values into
 * the args cache, and getDistributionValue then invokes the method with that cache. So update must
 * run before the first sample and again after any parameter change.
 */
package com.miremex.engine.internal.annotation.code_wizard;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.UtilitiesRandom;
import com.miremex.engine.internal.EngineTexts;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

@MireMexInternalAPI
public class RandomDistributionEntity {
	
	private List<RandomDistributionParameterDescriptor<?>> parametersDescriptors;
	private String methodName;
	private String readableName;
	private RandomGeneratorType randomGeneratorType = RandomGeneratorType.DEFAULT;
	private String javadoc;
	private Method method;
	// local cache for parameters
	private Object[] args;
	private boolean isSelected;
	private UtilitiesRandom utilities;
	
	public RandomDistributionEntity(UtilitiesRandom utilities, List<RandomDistributionParameterDescriptor<?>> parametersDescriptors,
			String methodName, String javadoc, Method method, boolean asResultShouldAppended, String alias, boolean isSelected) {
		this.utilities = utilities;
		this.parametersDescriptors = parametersDescriptors;
		this.methodName = methodName;
		this.javadoc = javadoc;
		this.method = method;
		this.isSelected = isSelected;
		// A null or empty alias falls back to methodName with its first letter uppercased, so
		// "uniform" becomes "Uniform".
		if (alias == null || alias.isEmpty()) {
			this.readableName = getReadableString();
		} else {
			this.readableName = alias;
		}
		// The suffix is added after either the alias or the derived name.
		if (asResultShouldAppended) {
			this.readableName += EngineTexts.DISCRETE_SUFFIX;
		}
	}
	
	public Method getMethod() {
		return method;
	}
	
	public void setMethod(Method method) {
		this.method = method;
	}

	public String getJavadoc() {
		return javadoc;
	}

	public void setJavadoc(String javadoc) {
		this.javadoc = javadoc;
	}

	public RandomGeneratorType getRandomGeneratorType() {
		return randomGeneratorType;
	}

	public void setRandomGeneratorType(RandomGeneratorType randomGeneratorType) {
		this.randomGeneratorType = randomGeneratorType;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public List<RandomDistributionParameterDescriptor<?>> getParametersDescriptors() {
		return parametersDescriptors;
	}

	public void setParametersDescriptors(List<RandomDistributionParameterDescriptor<?>> parametersDescriptors) {
		this.parametersDescriptors = parametersDescriptors;
	}

	/**
	 * Uses the same two fields as equals, methodName and parametersDescriptors, and the two must
	 * stay in step. Readable name, selection and generator type do not affect equality.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((methodName == null) ? 0 : methodName.hashCode());
		result = prime * result + ((parametersDescriptors == null) ? 0 : parametersDescriptors.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RandomDistributionEntity other = (RandomDistributionEntity) obj;
		if (methodName == null) {
			if (other.methodName != null)
				return false;
		} else if (!methodName.equals(other.methodName))
			return false;
		if (parametersDescriptors == null) {
			if (other.parametersDescriptors != null)
				return false;
		} else if (!parametersDescriptors.equals(other.parametersDescriptors))
			return false;

		return true;
	}
	
	/**
	 * With methodName "uniform" and two descriptors printing "0" and "1", DEFAULT gives
	 * "uniform(0, 1)" and CUSTOM gives "uniform(0, 1, new Random())".
	 */
	public String getResultString() {
		StringBuilder sb = new StringBuilder();
		sb.append(methodName);
		sb.append("(");
		for ( int i = 0; i < parametersDescriptors.size(); i++ ) {
			sb.append(parametersDescriptors.get(i).getStringValue());
			if (i != parametersDescriptors.size() - 1) {
				sb.append(", ");
			}
		}
		if (randomGeneratorType == RandomGeneratorType.CUSTOM) {
			// This check keeps a parameterless CUSTOM call as "name(new Random())" with no leading
			// comma.
			if ( parametersDescriptors.size() != 0 ) {
				sb.append(", ");
			}
			sb.append("new Random()");
		}
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * methodName must be non-empty, since charAt(0) throws on an empty string.
	 */
	private String getReadableString() {
		StringBuilder sb = new StringBuilder();
		sb.append(methodName.toUpperCase().charAt(0));
		sb.append(methodName.substring(1, methodName.length()));
		return sb.toString();
	}

	public String getReadableName() {
		return readableName;
	}

	public void setReadableName(String name) {
		this.readableName = name;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * This rebuilds the cache at the descriptor list's current size, so adding or removing
	 * descriptors also needs a fresh update().
	 */
	public void update() {
		args = new Object[parametersDescriptors.size()];
		for(int i = 0 ; i<args.length;i++) {
			args[i] = parametersDescriptors.get(i).getValue();
		}
	}
	
	/**
	 * Boolean results map to 1 or 0 and Integer or Double results to their values. Any other
	 * result type, or null, yields 0. Reflection failures propagate to the caller.
	 */
	public double getDistributionValue() throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		Object res = method.invoke(utilities, args);
		if(res instanceof Boolean){
			return ((Boolean)res) ? 1 : 0;
		}
		if(res instanceof Integer){
			return (Integer) res;
		}
		if(res instanceof Double){
			return (Double)res;
		}
		return 0;
	}
	
	/**
	 * Linear search that returns the first descriptor with an equal name, or null when none
	 * matches. A null name throws.
	 */
	public RandomDistributionParameterDescriptor<?> getParameterDescriptor(String name) {
		for ( RandomDistributionParameterDescriptor<?> paramDescriptor : parametersDescriptors ) {
			if ( name.equals(paramDescriptor.getName()) ) {
				return paramDescriptor;
			}
		}
		return null;
	}
}
