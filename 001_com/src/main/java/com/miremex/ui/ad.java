package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMFunction;
import com.miremex.objectmodel.elements.graphical.ReturnModificatorEnum;
import com.miremex.objectmodel.elements.graphical.action.OMActionChart;
import com.miremex.objectmodel.elements.graphical.variables.OMAuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMStockVariable;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Generates the Java class of an agent type: a subclass of the engine's agent (or of the type it
 * extends) with its parameters, variables, system dynamics stocks and dynamic variables, functions
 * and action charts (as methods), startup and destroy code and additional code. The dynamic variables are computed at startup in
 * the order the preprocessor gave them.
 */
public class ad extends if_ {

	private final ne actionCharts = new ne();

	public String j(OMActiveObjectClass aoc, List<ICodePlace> places, IModelGenerationContext context) {
		begin(aoc, places, aoc.getImportText());
		String name = aoc.getName();
		String superClass = aoc.getExtendsReference() != null ? aoc.getExtendsReference().getElementName() : AGENT_CLASS;
		String generics = aoc.isGeneric() ? aoc.getGenericParametersString() : null;
		String implementsText = aoc.getImplementsText();
		line("public class " + name + (generics != null && !generics.isBlank() ? "<" + generics + ">" : "")
				+ " extends " + superClass
				+ (implementsText != null && !implementsText.isBlank() ? " implements " + implementsText : "") + " {");
		line("");
		for (OMParameter p : aoc.getParameters()) {
			ICodeValue value = p.getDefaultValue();
			text("\tpublic " + p.getType() + " " + p.getName());
			if (value != null && !value.isEmpty()) {
				text(" = ");
				expression(p, "DefaultValue", value.getCode(), "");
			}
			line(";");
		}
		for (OMPlainVariable v : aoc.getPlainVariables()) {
			text("\t" + access(v.getAccessType()) + (v.isStaticVariable() ? "static " : "") + (v.isConstant() ? "final " : "")
					+ v.getType() + " " + v.getName());
			ICodeValue value = v.getInitialValue();
			if (value != null && !value.isEmpty()) {
				text(" = ");
				expression(v, "InitialValue", value.getCode(), "");
			}
			line(";");
		}
		for (OMStockVariable s : aoc.getStockVariables()) {
			text("\tpublic double " + s.getName() + " = ");
			expression(s, "InitialValue", s.getInitialValue(), "0");
			line(";");
		}
		List<OMAuxVariable> auxiliaries = context.getPreprocessedSDVariables(aoc).getAuxiliaryOrder();
		for (OMAuxVariable a : aoc.getAuxVariables()) {
			line("\tpublic double " + a.getName() + ";");
		}
		line("");
		line("\tpublic " + name + "(Engine engine, Agent owner, AgentList<?> ownerPopulation) {");
		line("\t\tsuper(engine, owner, ownerPopulation);");
		line("\t}");
		line("");
		line("\tpublic " + name + "() {");
		line("\t}");
		line("");
		if (!auxiliaries.isEmpty()) {
			line("\tprotected void updateDynamicVariables() {");
			for (OMAuxVariable a : auxiliaries) {
				text("\t\t" + a.getName() + " = ");
				expression(a, "Formula", a.getFormula(), "0");
				line(";");
			}
			line("\t}");
			line("");
		}
		method("@Override\n\tpublic void onStartup()", "super.onStartup();" + (auxiliaries.isEmpty() ? "" : " updateDynamicVariables();"),
				aoc, "StartupCode", aoc.getStartupCode());
		method("@Override\n\tpublic void onDestroy()", "super.onDestroy();", aoc, "DestroyCode", aoc.getDestroyCode());
		for (OMFunction f : aoc.getFunctions()) {
			function(f);
		}
		for (OMActionChart c : aoc.getActionCharts()) {
			String returnType = c.getReturnModificator() == ReturnModificatorEnum.VOID || c.getReturnType() == null
					|| c.getReturnType().isBlank() ? "void" : c.getReturnType();
			String arguments = c.getArguments().stream().map(a -> a.getType() + " " + a.getName())
					.collect(Collectors.joining(", "));
			line("\t" + access(c.getAccess()) + (c.isStaticFunction() ? "static " : "") + returnType + " " + c.getName()
					+ "(" + arguments + ") {");
			String body = actionCharts.d(c, null, false, 2);
			line(body.startsWith(actionCharts.a) ? body.substring(actionCharts.a.length()) : body);
			line("\t}");
			line("");
		}
		field(aoc, "AdditionalCode", aoc.getAdditionalCode());
		return end();
	}

	private void function(OMFunction f) {
		String returnType = f.getReturnModificator() == ReturnModificatorEnum.VOID || f.getReturnType() == null
				|| f.getReturnType().isBlank() ? "void" : f.getReturnType();
		String arguments = f.getArguments().stream().map(a -> a.getType() + " " + a.getName())
				.collect(Collectors.joining(", "));
		method(access(f.getAccess()) + (f.isStaticFunction() ? "static " : "") + returnType + " " + f.getName()
				+ "(" + arguments + ")", null, f, "Body", f.getBody());
	}

	/**
	 * @return the modifier of the access, with a trailing space; none for default access
	 */
	static String access(AccessTypeEnum access) {
		return access == null || access == AccessTypeEnum.defaultAccess ? "" : access + " ";
	}
}
