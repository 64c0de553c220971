/*
 * Filters Eclipse JDT completion proposals, deciding which internal, serialization, deprecated
 * in-house and selected engine members are dropped before a subclass lists them. The member-name
 * and package-prefix tables are built once when the class loads and depend on the running edition,
 * so they stay fixed for the life of the process. Subclasses pass each proposal they collect to
 * validate and expose the kept ones through getProposals. Because validate only reads static
 * state, it may be called in any order.
 */
package com.miremex.views.fulljava.completion.common;

import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.ui.EditionConfig;
import com.miremex.ui.StringDecoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.eclipse.jdt.core.CompletionProposal;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.ui.text.java.CompletionProposalCollector;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

@SuppressWarnings("restriction")
public abstract class AbstractCompletionRequestor extends CompletionProposalCollector {

	/**
	 * Compared for exact, case-sensitive equality against the proposal's completion text, so the
	 * method entries carry the trailing "()" that method completions have. The extra name is added
	 * only in the DATABASE edition.
	 */
	private static final Set<String> ignoredMemberNames;
	static {
		Set<String> names = new HashSet<String>();
		names.add("serialVersionUID"); //$NON-NLS-1$
		names.add("readObject()"); //$NON-NLS-1$
		names.add("writeObject()"); //$NON-NLS-1$
		names.add("readResolve()"); //$NON-NLS-1$
		names.add("writeReplace()"); //$NON-NLS-1$
		if (EditionConfig.current() == EditionConfig.DATABASE) {
			names.add("Database"); //$NON-NLS-1$
		}
		ignoredMemberNames = Collections.unmodifiableSet(names);
	}

	private static final String awtPackageName = "java.awt";

	/**
	 * Holds twice as many entries as prefixList: index 2i is the prefix itself and 2i+1 is the
	 * same prefix with a leading L, so "java.awt" yields both "java.awt" and "Ljava.awt".
	 */
	private static final String[] excludedPackagePrefixes;

	static {
		List<String> prefixList = new ArrayList<String>(Arrays.asList("com.miremex.engine.internal", "com.sun", "sun",
				"org.omg", "org.apache", "jdk", awtPackageName, "javax.swing", "javafx"));
		if (EditionConfig.current() != EditionConfig.BASIC) {
			prefixList.add("com.opttek.optquest");
		}
		// each prefix is matched both as a plain name and as a type signature starting with 'L'
		excludedPackagePrefixes = new String[prefixList.size() * 2];
		for (int i = 0; i < prefixList.size(); ++i) {
			String prefix = prefixList.get(i);
			excludedPackagePrefixes[2 * i] = prefix;
			excludedPackagePrefixes[2 * i + 1] = "L" + prefix;
		}
	}

	/**
	 * Simple names of the two java.awt types that stay visible even though their package is
	 * excluded.
	 */
	private static final Set<String> awtTypeNames = Set.of("Color", "Font");

	/**
	 * Decoded once at class load, and the four results are matched verbatim against completions
	 * declared on Engine in validate.
	 */
	private static final String excludedEngineMemberTwo = new StringDecoder(new long[] { -8328161364387773743L,
			6584012566951937885L, -3721635810523375304L }).toString();
	private static final String excludedEngineMemberOne = new StringDecoder(new long[] { -7880015606862500193L,
			4833347126909950319L, 2860405014457370601L }).toString();
	private static final String excludedEngineMemberThree = new StringDecoder(new long[] { -125213552953437042L,
			-5419279982320711838L, -1930750578293683232L }).toString();
	private static final String excludedEngineMemberFour = new StringDecoder(new long[] { -7179343342268626278L,
			614159617599901998L, 481614115897043133L }).toString();

	/**
	 * Checks if proposal should be filtered out. Filtering criteria includes: - internal (_xjal) and serialization
	 * members - deprecated com.miremex members - excluded packages - engine presentation loadSnapshot and saveSnapshot
	 * depending on the edition - selected engine and presentation members
	 */
	protected final boolean validate(CompletionProposal proposal) {
		// The suffix and ignored-name checks use only the completion text, so they apply even when
		// the proposal has no declaration signature.
		String completion = String.valueOf(proposal.getCompletion());
		if (StringUtilities.endsWithIgnoreCase(completion, "_xjal()") // internal functions
				|| StringUtilities.endsWithIgnoreCase(completion, "_xjal") // internal fields
				|| ignoredMemberNames.contains(completion)) {
			return false;
		}

		char[] sig = proposal.getDeclarationSignature();
		if (sig != null) {
			String declSig = String.valueOf(sig);

			// Only deprecated members of com.miremex types are hidden; deprecated library members
			// stay.
			if (Flags.isDeprecated(proposal.getFlags())) {
				if (declSig.startsWith("Lcom.miremex")) //$NON-NLS-1$
					return false;
			}

			// A proposal is dropped when its declaration starts with an excluded prefix, unless it
			// is Color or Font declared directly in java.awt, or the declaration names
			// java.awt.Color or java.awt.Font. For example, "Ljava.awt.Color;" matches the prefix
			// "Ljava.awt" but contains "java.awt.Color" and is kept, while "Ljava.awt.Point;" is
			// dropped.
			if (Stream.of(excludedPackagePrefixes).anyMatch(declSig::startsWith) // java.awt type except
					&& !(declSig.endsWith(awtPackageName) && awtTypeNames.contains(completion)) //
					&& !awtTypeNames.stream().map(e -> String.format("%s.%s", awtPackageName, e)).anyMatch(declSig::contains)) {
				return false;
			}

			// In every edition except BASIC, the snapshot loading and saving members of
			// Presentation and Engine are hidden; BASIC shows them.
			if (EditionConfig.current() != EditionConfig.BASIC) {
				if ((declSig.equals("Lcom.miremex.engine.presentation.Presentation;")
						&& (completion.equals("loadSnapshot()") || completion.equals("saveSnapshot()")))
						|| (declSig.equals("Lcom.miremex.engine.Engine;")
								&& (completion.equals("loadRootObjectFromSnapshot()") || completion.equals("flushSnapshotCache()")))) {
					return false;
				}
			}

			// filter engine members irrelevant for external use
			if (declSig.equals("Lcom.miremex.engine.Engine;")
					&& (completion.equals(excludedEngineMemberOne) || completion.equals(excludedEngineMemberTwo)
							|| completion.equals(excludedEngineMemberThree) || completion.equals(excludedEngineMemberFour)
							|| completion.equals("modelExecutionCommandQueue")
							|| completion.equals("mutexModelActionQueue")
							|| completion.equals("isRealTimeMaintained"))) {
				return false;
			}

			// Panel.internals is not shown
			if (declSig.equals("Lcom.miremex.engine.presentation.Panel;")
					&& completion.equals("internals")) {
				return false;
			}

			// exclude value for value panel wrappers
			if (completion.equals("value")
					&& (declSig.equals("Lcom.miremex.engine.presentation.ShapeCheckBox;")
							|| declSig.equals("Lcom.miremex.engine.presentation.ShapeComboBox;")
							|| declSig.equals("Lcom.miremex.engine.presentation.ShapeFileChooser;")
							|| declSig.equals("Lcom.miremex.engine.presentation.ShapeListBox;")
							|| declSig.equals("Lcom.miremex.engine.presentation.ShapeRadioButtonGroup;")
							|| declSig.equals("Lcom.miremex.engine.presentation.ShapeSlider;")
							|| declSig.equals("Lcom.miremex.engine.presentation.ShapeTextField;")
					)) {
				return false;
			}

			// exclude values for listboxes
			if (completion.equals("values")
					&& declSig.equals("Lcom.miremex.engine.presentation.ShapeListBox;")) {
				return false;
			}

		}
		// Reached when no rule matched, including every proposal whose declaration signature is
		// null.
		return true;
	}

	public AbstractCompletionRequestor(ICompilationUnit cu) {
		super(cu);
	}

	/**
	 * Each subclass supplies the proposals it has gathered for display.
	 */
	public abstract List<ICompletionProposal> getProposals();

}
