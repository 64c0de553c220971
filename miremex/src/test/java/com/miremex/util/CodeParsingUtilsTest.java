/*
 * Tests checks of Java field and package names, parsing of expressions and string literals, and
 * turning free text into Java identifiers, through CodeParsingUtils and StringUtilitiesEx.
 * Validation returns the project's Status with a Severity, and StatusConverter.toEclipse maps it
 * onto an Eclipse IStatus of matching severity.
 */
package com.miremex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.junit.jupiter.api.Test;

class CodeParsingUtilsTest {

	@Test
	void namesAreCheckedAsJavaNames() {
		assertTrue(CodeParsingUtils.validateJavaFieldName("queueLength").isOK());
		// A keyword as a field name is an error with a non-empty message.
		Status keyword = CodeParsingUtils.validateJavaFieldName("class");
		assertEquals(Severity.ERROR, keyword.getSeverity());
		assertFalse(keyword.getMessage().isEmpty());
		assertEquals(IStatus.ERROR, StatusConverter.toEclipse(keyword).getSeverity());
		assertTrue(StatusConverter.toEclipse(Status.OK).isOK());

		assertTrue(CodeParsingUtils.validateJavaPackageName("com.example.model").isOK());
		assertFalse(CodeParsingUtils.validateJavaPackageName("com..model").isOK());
		// a capital letter is legal but against the convention: a warning, not an error
		assertEquals(Severity.WARNING, CodeParsingUtils.validateJavaPackageName("com.Example").getSeverity());
	}

	@Test
	void expressionsAndLiteralsAreParsed() {
		assertInstanceOf(ArrayAccess.class, CodeParsingUtils.parseJavaExpression("a[1][2]"));
		// A single quoted literal is unescaped (\t to a tab, \" to a quote). Text without quotes
		// gives null, and so does an expression joining two literals.
		assertEquals("a\tb \"c\"", CodeParsingUtils.tryUnescapeStringLiteral("\"a\\tb \\\"c\\\"\""));
		assertNull(CodeParsingUtils.tryUnescapeStringLiteral("hello"));
		assertNull(CodeParsingUtils.tryUnescapeStringLiteral("\"a\" + \"b\""));

		CompilationUnit unit = StringUtilitiesEx.parseJavaCompilationUnit("public class MyClass<T, K extends Number> {}");
		assertEquals(0, unit.getProblems().length);
		// A type parameter whose bound is missing parses with at least one problem.
		assertTrue(StringUtilitiesEx.parseJavaCompilationUnit("public class MyClass<T extends> {}").getProblems().length > 0);
	}

	@Test
	void freeTextBecomesAnIdentifier() {
		// Words are capitalised and joined. Text starting with a digit gets a leading underscore.
		// Text with no letter or digit becomes a lone underscore.
		assertEquals("OrderId", StringUtilitiesEx.getJavaIdentifier("order id"));
		assertEquals("_2ndFloor", StringUtilitiesEx.getJavaIdentifier("2nd floor"));
		assertEquals("_", StringUtilitiesEx.getJavaIdentifier(" - "));
		assertEquals("main_street", StringUtilitiesEx.getJavaIdentifier("Main Street", true, false).getValue0().toLowerCase());
		// With these flags the words are joined by an underscore and only the first is
		// lower-cased, so "Main Street" gives "main_Street". For the single word "road" the pair's
		// second value is false.
		assertEquals("main_Street", StringUtilitiesEx.getJavaIdentifier("Main Street", true, false).getValue0());
		assertFalse(StringUtilitiesEx.getJavaIdentifier("road", true, false).getValue1());
	}
}
