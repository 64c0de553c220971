/*
 * Wizard page that asks for a class name and lets the user pick a class from a combo.
 * createControl builds the widgets through ModelNameWizardPage2, fills in the starting name, and
 * then fills the combo with a blank entry followed by the sorted names of candidate classes. These
 * candidates come from the workspace libraries and from the model's own classes. isCandidate keeps
 * a class when its source declares a public class or interface, or, when it has no source, when
 * its library type resolves as public in the model's development Java project. getSelectedClass
 * turns the combo choice into the selected field, which getQualifiedName then reads, so
 * getSelectedClass has to be called first.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.JavaTypeEnum;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.StringUtilitiesEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.internal.core.JavaProject;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

class SurveyPromptWizardPage extends WizardPage {

	private ModelNameWizardPage2 control;
	private OMModel model;
	private String text;
	
	private Combo combo;
	/**
	 * Kept in the same order as the combo's entries, shifted by one because of the blank entry at
	 * index 0.
	 */
	private List<OMJavaClass> candidates = new ArrayList<>();
	
	/**
	 * Created the first time isCandidate needs it and reused for every later class.
	 */
	private ASTParser parser;
	
	/**
	 * Set only by getSelectedClass; picking the blank entry leaves whatever value it held before,
	 * null at the start.
	 */
	private OMJavaClass selected; 


	public SurveyPromptWizardPage(OMModel model, String text) {
		super("page1");
		this.model = model;
		this.text = text;
	}

		
	@Override
	public void createControl(Composite parent) {
		control = new ModelNameWizardPage2(parent, SWT.NONE, this);
		control.setModel(model);
		Text text = control.getNameText();
		
		// Fills in the name given to the constructor and selects all of it, so typing replaces it.
		text.setText(this.text);
		text.selectAll();
		
		combo = control.getModelCombo();
		// A blank first entry means no class is chosen by default, and it moves candidate i to
		// combo index i + 1.
		combo.add("");
		combo.select(0);
		{
			// Takes library classes only from libraries whose package is in none of the three
			// ModelUtilities package sets.
			Stream<OMJavaClass> system =
					MireMexWorkspace.getGlobalContext().getLibraries().stream().filter(l -> 
						!ModelUtilities.LEGACY_LIBRARY_PACKAGES.contains(l.getJavaPackageName())
						&&
						!ModelUtilities.MODERN_LIBRARY_PACKAGES.contains(l.getJavaPackageName())
						&&
						!ModelUtilities.INTERNAL_LIBRARY_MODULE_PACKAGES.contains(l.getJavaPackageName())
					).flatMap(l -> l.getJavaClasses().stream());
			Stream<OMJavaClass> local = model.getJavaClasses().stream();
			
			// Drops classes that are excluded from the build, types other than JAVA_CLASS and any
			// class isCandidate rejects.
			Stream.concat(system, local)
				.filter(jc -> !jc.isExcludeFromBuild() && jc.getType() == JavaTypeEnum.JAVA_CLASS && isCandidate(jc))
				.forEach(jc -> candidates.add(jc));
		}
		// Sorting before the combo is filled keeps combo index i matched to candidates.get(i - 1).
		Collections.sort(candidates, Comparator.comparing(e -> e.getName()));
		for (OMJavaClass omjc : candidates) {
			combo.add(omjc.getName());
		}
		
		setControl(control);

		setTitle(DialogMessages.javaClassPageTitle);
		setDescription(DialogMessages.javaClassPageDescription);
	}

	
	/**
	 * Accepts classes whose source declares a public class, or library classes
	 * that resolve to a public type in the development project.
	 */
	private boolean isCandidate(OMJavaClass jc) {
		try {
			// A null source text throws on trim; the outer catch logs it and the class is
			// rejected.
			String text1 = jc.getText();
			if (text1.trim().length() > 0) {
				if (parser == null) {
					parser = StringUtilitiesEx.createASTParser();
				}
				// Parses at language level 8 and checks only the first top-level type in the unit.
				CompilationUnit root = (CompilationUnit) StringUtilitiesEx.parseASTForJava(parser, 8/*~AST.JLS8*/, text1);
				if (root.types().size() > 0) {
					AbstractTypeDeclaration d = (AbstractTypeDeclaration) root.types().get(0);
					// TypeDeclaration covers classes and interfaces but not enums or annotations,
					// and it must carry the public modifier.
					if (d instanceof TypeDeclaration && (d.getModifiers() & Modifier.PUBLIC) > 0) {
						return true;
					}
				}
			} else {
				// A class with empty source and no library cannot be looked up, so it is rejected.
				if (jc.getLibrary() == null) {
					return false;
				}
				JavaProject jp = (JavaProject) ModelWorkSupport.getDevJavaProject(model);
				try {
					// Looks up package plus simple name, for example package "a.b" and name "C"
					// give "a.b.C".
					IType t = jp.newNameLookup(new ICompilationUnit[0]).findType(jc.getLibrary().getJavaPackageName() + "." + jc.getName(), false, 0);
					if (t != null && Flags.isPublic(t.getFlags())) {
						return true;
					}
				} catch (JavaModelException e) {
					// A failed lookup is logged and falls through to rejection.
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				}
			}
		} catch (Throwable e) {
			// Any other failure, such as a failed cast of the parse result, is logged and the
			// class is rejected.
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		return false;
	}
	
	
	public String getClassName() {
		// Reads the text field each time it is called, so it works only after createControl.
		return control.getNameText().getText();
	}
	
	public boolean isComplete() {
		return control.isButtonSelected();
	}
	
	/**
	 * @return {@link OMModel#getJavaPackageName()} + dot + name
	 */
	public String getQualifiedName() {
		// Stays empty when nothing has been selected.
		String cn = "";
		if (selected != null) {
			// Prefers the model's package, then the library's package, and otherwise the bare
			// name, as for a JavaClass built from typed text; library "x.y" and name "Z" give
			// "x.y.Z".
			if (selected.getModel() != null) {
				cn = selected.getModel().getJavaPackageName() + "." + selected.getName();
			} else if (selected.getLibrary() != null) {
				cn = selected.getLibrary().getJavaPackageName() + "." + selected.getName();
			} else { 
				cn = selected.getName();
			}
		}
		return cn;
	}



	public OMJavaClass getSelectedClass() {
		int index = combo.getSelectionIndex();
		// An index above 0 is a list entry; the blank entry at 0 leaves the selection unchanged.
		if (index > 0) {
			selected = candidates.get(index - 1);
		} else if (index == -1) {
			selected = new JavaClass(combo.getText());
		}
		return selected;
	}
	
	
}
