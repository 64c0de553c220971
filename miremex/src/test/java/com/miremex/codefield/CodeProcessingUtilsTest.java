/*
 * Builds a model whose Main agent type holds parameters with code default values, and walks their
 * code fields with CodeProcessingUtils. The walk is checked three ways: finding executeExpression
 * calls, rewriting code by regex replacement, and stopping early when the visitor returns false.
 */
package com.miremex.codefield;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;

import java.util.List;
import java.util.regex.Pattern;

import org.javatuples.Pair;
import org.junit.jupiter.api.Test;

/**
 * The walk over the code fields of a model that the library packs (expression performer) and the
 * refactorings (name replacement) rest on.
 */
class CodeProcessingUtilsTest {

	@Test
	void theWalkFindsCodeDeepInTheModelAndRewritesIt() {
		Model model = new Model("Shop");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		Parameter rate = new Parameter("rate");
		rate.setDefaultValue(new CodeValue("queue.size() * 2"));
		main.addModelElement(rate);

		// The only code so far is "queue.size() * 2", which calls no executeExpression.
		assertFalse(CodeProcessingUtils.isExpressionPerformerUsed(model));
		Parameter delay = new Parameter("delay");
		delay.setDefaultValue(new CodeValue("executeExpression(\"1 + 1\")"));
		main.addModelElement(delay);
		assertTrue(CodeProcessingUtils.isExpressionPerformerUsed(model), "a call in a nested element counts");

		// The \b word boundaries make only the whole word queue match, so queue.size() becomes
		// service.queue.size() and a name such as queues would stay as it is.
		List<Pair<Pattern, String>> replacements = List.of(new Pair<>(Pattern.compile("\\bqueue\\b"), "service.queue"));
		CodeProcessingUtils.visitCodeFieldsDeep(main, new CodeProcessingUtils.ReplaceAllCodeFieldVisitor(replacements, null));
		assertEquals("service.queue.size() * 2", rate.getDefaultValue().getCode());
		assertEquals("executeExpression(\"1 + 1\")", delay.getDefaultValue().getCode(), "code without a match is left as it is");

		int[] visited = { 0 };
		// The visitor counts its calls and returns ++count < 1, which is false on the first call,
		// so the walk stops after one field even though two parameters hold code.
		CodeProcessingUtils.visitCodeFieldsDeep(main, (element, fieldName, info, getter, setter) -> ++visited[0] < 1);
		assertEquals(1, visited[0], "a visit returning false ends the walk");
	}
}
