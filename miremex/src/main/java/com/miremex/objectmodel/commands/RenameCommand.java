/*
 * Turns a rename of a model element into a list of property-change operations, and wraps an
 * existing command under a display name. For elements that need refactoring, it builds the model's
 * generated Java and finds the generated types, fields and methods that carry the element's name.
 * It then runs JDT rename refactorings on them and listens for the workspace changes they cause.
 * Expressions in active object classes and optimization experiment properties are read from the
 * generated code before and after the refactoring, and each difference becomes a change to the
 * model property that holds it. Simple renames and local variables skip Java, and a separate naive
 * path emits commands that replace a name textually in a container's children.
 */
package com.miremex.objectmodel.commands;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.codegen.GenerationMode;
import com.miremex.codegen.markup.JavaResource;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMMethodArgument;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.cloud.OMOutput;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.dimension.OMDimensionItem;
import com.miremex.objectmodel.elements.experiment.OMConditionBase;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OMRequirement;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.OMContainerLink;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMFunction;
import com.miremex.objectmodel.elements.graphical.OMStatisticsItem;
import com.miremex.objectmodel.elements.graphical.StatisticsItem;
import com.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.OMActionChart;
import com.miremex.objectmodel.elements.graphical.action.OMLocalVariable;
import com.miremex.objectmodel.elements.graphical.event.OMDynamicEvent;
import com.miremex.objectmodel.elements.graphical.tablefunction.OMTableFunction;
import com.miremex.objectmodel.elements.graphical.variables.OMAbstractFormulaVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMCollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMCustomExpression;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMStockVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;
import com.miremex.objectmodel.elements.options.OMOption;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.util.BuildUtilities;
import com.miremex.objectmodel.elements.util.DependenciesUtils;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.metadata.AnnotationAnalyser;
import com.miremex.objectmodel.metadata.PropertyEntry;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.objectmodel.support.propertysource.PropertyConstants;
import com.miremex.objectmodel.support.refactoring.ActionChartCodeVisitor;
import com.miremex.objectmodel.support.refactoring.ExpressionCode;
import com.miremex.objectmodel.support.refactoring.ExpressionsRefactorer;
import com.miremex.objectmodel.support.refactoring.RenameAbility;
import com.miremex.ui.bd;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.ILocalVariable;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeParameter;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.internal.corext.refactoring.rename.JavaRenameProcessor;
import org.eclipse.jdt.internal.corext.refactoring.rename.MethodChecks;
import org.eclipse.jdt.internal.corext.refactoring.rename.RenameCompilationUnitProcessor;
import org.eclipse.jdt.internal.corext.refactoring.rename.RenameEnumConstProcessor;
import org.eclipse.jdt.internal.corext.refactoring.rename.RenameFieldProcessor;
import org.eclipse.jdt.internal.corext.refactoring.rename.RenameJavaProjectProcessor;
import org.eclipse.jdt.internal.corext.refactoring.rename.RenameLocalVariableProcessor;
import org.eclipse.jdt.internal.corext.refactoring.rename.RenameNonVirtualMethodProcessor;
import org.eclipse.jdt.internal.corext.refactoring.rename.RenamePackageProcessor;
import org.eclipse.jdt.internal.corext.refactoring.rename.RenameSourceFolderProcessor;
import org.eclipse.jdt.internal.corext.refactoring.rename.RenameTypeParameterProcessor;
import org.eclipse.jdt.internal.corext.refactoring.rename.RenameTypeProcessor;
import org.eclipse.jdt.internal.corext.refactoring.rename.RenameVirtualMethodProcessor;
import org.eclipse.jdt.internal.corext.refactoring.tagging.INameUpdating;
import org.eclipse.jdt.internal.corext.refactoring.tagging.IReferenceUpdating;
import org.eclipse.jdt.internal.corext.refactoring.tagging.ITextUpdating;
import org.eclipse.jdt.internal.corext.util.JdtFlags;
import org.eclipse.jdt.internal.ui.actions.ActionUtil;
import org.eclipse.jdt.internal.ui.refactoring.RefactoringExecutionHelper;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.RefactoringStatusEntry;
import org.eclipse.ltk.core.refactoring.participants.RenameRefactoring;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;
import org.javatuples.Pair;

public class RenameCommand implements ICommand {
	/**
	 * Stands for a generated file that the refactoring renamed. It keeps the resource that owned
	 * the old file and reports the new file name, so the model changes can still be read through
	 * the original resource.
	 */
	private static class MovedJavaResource extends JavaResource // markup for refactored files
	{
		MovedJavaResource(JavaResource original, String fileName) {
			// The workspace support and primary element are taken from the original resource, so
			// both objects describe the same model element in the same generation mode.
			super(ModelWorkSupport.findFor(original.getPrimaryElement()), original.getPrimaryElement(), original.getGeneratonMode());
			this.original = original;
			this.fileName = fileName;
		}

		private final JavaResource original;
		private final String fileName;

		@Override
		protected String getSourceFileName() {
			return fileName;
		}

		@Override
		protected void createFile(IFile file) // only creates an empty file if it is missing
		{
			// Works through java.io on the file's local path. An existing file is left untouched,
			// so the content written by the refactoring is kept; a failed creation is only logged.
			File f = new File(file.getLocation().toOSString());
			if (!f.exists()) {
				try {
					f.createNewFile();
				} catch (IOException e) {
					ErrorHandlingUtils.log(e);
				}
			}
		}

		public JavaResource getOriginal() {
			return original;
		}
	}


	/**
	 * Pairs a model element with one generated Java element that must be renamed with it, and with
	 * the name the user asked for. The Java name can differ from that name by a prefix or suffix.
	 */
	public static class JavaElementRefactoringData {
		protected OMAbstractModelElement modelElement;
		protected final IJavaElement javaElement;
		protected final String refactoredName;
		/**
		 * Filled on the first call to getNewName and reused after that.
		 */
		protected String actualNewName;


		private JavaElementRefactoringData(OMAbstractModelElement modelElement, IJavaElement javaElement, String refactoredName) {
			this.modelElement = modelElement;
			this.javaElement = javaElement;
			this.refactoredName = refactoredName;
		}


		public IJavaElement getJavaElement() {
			return javaElement;
		}

		/**
		 * When the Java element's name equals the requested name, it is used as is. Otherwise the
		 * model element's current name is replaced once, as a literal, inside the Java name.
		 * Example: element "arrival", Java method "create_arrival", requested "departure" gives
		 * "create_departure".
		 */
		public String getNewName() {
			if (actualNewName == null) {
				actualNewName = refactoredName;
				if (!javaElement.getElementName().equals(refactoredName)) // not exact name => prefix or suffix
					actualNewName = javaElement.getElementName().replaceFirst(Pattern.quote(modelElement.getName()), refactoredName);
			}
			return actualNewName;
		}

		/**
		 * Entries that return true may fail to refactor without stopping the whole rename; see
		 * shouldRethrow. Only the container-link entries made in collectRefactoringData return
		 * true.
		 */
		public boolean isExceptional() {
			return false; // override for special cases
		}

	}


	/**
	 * The JDT type signature of primitive double. It is the single parameter of a table function's
	 * generated method and the first, time, parameter of an event's create_ method.
	 */
	private static final String[] DOUBLE_SIGNATURE = {"D"};


	/**
	 * Collects the generated java elements that have to be renamed together with the model element
	 */
	private static List<RenameCommand.JavaElementRefactoringData> collectRefactoringData(OMAbstractModelElement modelElement, String newName) {
		// Only elements whose rename ability is REFACTORING map to generated Java; any other
		// ability yields an empty list, which callers treat as "nothing to refactor".
		if (!RenameAbility.get(modelElement).equals(RenameAbility.REFACTORING)) {
			System.err.println("RenameCommand.getJavaElement(): Cannot get java element for " + modelElement.getName()
					+ " : " + modelElement.getObjectTypeName() + ", RenameAbility="
					+ RenameAbility.get(modelElement));
			return Collections.emptyList();
		}

		ICompilationUnit unit = null;
		ModelWorkSupport support = ModelWorkSupport.getFor(modelElement.getModel());
		// Dimensions and dimension items are generated into the model's own Java resource; every
		// other element is looked up in the resource generated for it.
		if ((modelElement instanceof OMDimension) || (modelElement instanceof OMDimensionItem)) {
			unit = support.getJavaResource(modelElement.getModel(), GenerationMode.MODE_BUILD).getCompilationUnit();
		} else {
			JavaResource javaResource = support.getJavaResource(modelElement, GenerationMode.MODE_BUILD);
			if (javaResource != null) {
				unit = javaResource.getCompilationUnit();
			}
		}
		// A missing compilation unit means the build code was not generated, so no element can be
		// located.
		if (unit == null) {
			System.err.println("Model is not built!!!");
			return Collections.emptyList();
		}

		try {
			// Restores the working copy from its underlying file before the handles below are
			// taken. A failure is only logged, and the lookups go ahead anyway.
			unit.restore();
		} catch (JavaModelException e) {
			ErrorHandlingUtils.log(e);
		}

		// Order matters to the caller: rename checks only the first entry for existence, and
		// shouldRethrow treats the first entry specially.
		List<RenameCommand.JavaElementRefactoringData> result = new ArrayList<RenameCommand.JavaElementRefactoringData>();

		// These kinds are generated as a top-level type named after the element, so that type is
		// the only thing to rename.
		if ((modelElement instanceof OMExperiment) || (modelElement instanceof OMJavaClass) || (modelElement instanceof OMOptionsList)) {
			result.add(new RenameCommand.JavaElementRefactoringData(modelElement, unit
					.getType(modelElement.getName()), newName));
			return result;
		}

		// An active object class is referenced by a field in each class that owns a container link
		// to it. Those link fields come first, and the class type itself is added last.
		if (modelElement instanceof OMActiveObjectClass) {
			for (OMContainerLink link : DependenciesUtils
					.findContainerLinksToOwner((OMActiveObjectClass) modelElement)) {
				// If any owner's unit is missing, the whole lookup gives up with an empty list
				// rather than renaming only part of the links.
				ICompilationUnit linkUnit = ModelWorkSupport.tryGetJavaResource(link,
						GenerationMode.MODE_BUILD).getCompilationUnit();
				if (linkUnit == null) {
					System.err.println("Model is not built!!!");
					return Collections.emptyList();
				}
				try {
					linkUnit.restore();
				} catch (JavaModelException e) {
					ErrorHandlingUtils.log(e);
				}
				IType ownerDeclaredClass = linkUnit.getType(link.getParent().getName());
				// The link field keeps the new class name but starts with a lower-case letter, for
				// example class "Truck" gives field "truck". It is marked exceptional, so a failed
				// refactoring of the field does not abort the rename.
				result.add(new RenameCommand.JavaElementRefactoringData(link, ownerDeclaredClass.getField(link.getName()),
						newName) {
					@Override
					public boolean isExceptional() {
						return true;
					}

					@Override
					public String getNewName() {
						if (actualNewName == null) {
							actualNewName = refactoredName.substring(0, 1).toLowerCase() + refactoredName.substring(1);
						}
						return actualNewName;
					}
				});
			}

			result.add(new RenameCommand.JavaElementRefactoringData(modelElement, unit.getType(modelElement.getName()),
					newName));
			return result;
		}

		// Dimensions and their items are fields of the nested type "HyperArrays" in the model's
		// unit. Without that type the list stays empty and an error is reported.
		if ((modelElement instanceof OMDimension) || (modelElement instanceof OMDimensionItem)) {
			final IType hyperArraysType = unit.getType("HyperArrays");
			if (hyperArraysType != null) {
				result.add(new RenameCommand.JavaElementRefactoringData(modelElement, hyperArraysType.getField(modelElement
						.getName()), newName));
			} else {
				ErrorHandlingUtils
						.error("RenameCommand.getJavaElement(): for OMDimension or DimensionItem, unit doesnot have type HyperArrays");
			}
			return result;
		}

		// A database table is a field of the "DBDescriptor" class in the model's Java package.
		// That class is searched in the whole build project, not only in the unit found above.
		if (modelElement instanceof OMAbstractDatabaseTable) {
			try {
				String className = modelElement.getModel().getJavaPackageName() + "."
						+ "DBDescriptor";
				IJavaProject javaProject = support.getBuildJavaProject();
				IType dBDescriptorType = javaProject.findType(className);
				if (dBDescriptorType != null) {
					result.add(new RenameCommand.JavaElementRefactoringData(modelElement, dBDescriptorType.getField(modelElement
							.getName()), newName));
				}
			} catch (JavaModelException e) {
				ErrorHandlingUtils.log(e);
			}
			return result;
		}

		// A column is a field of a class in the "tables_al" subpackage whose name is derived from
		// the parent table. So the parent is expected to be a database table, and the cast relies
		// on that.
		if (modelElement instanceof OMAbstractDatabaseColumn) {
			try {
				String className = modelElement.getModel().getJavaPackageName() + "."
						+ "tables_al" + "."
						+ ModelUtilities
						.getDBQClassName((OMAbstractDatabaseTable) modelElement.getParent());
				IJavaProject javaProject = support.getBuildJavaProject();
				IType dBColumnType = javaProject.findType(className);
				if (dBColumnType != null) {
					result.add(new RenameCommand.JavaElementRefactoringData(modelElement, dBColumnType.getField(modelElement
							.getName()), newName));
				}
			} catch (JavaModelException e) {
				ErrorHandlingUtils.log(e);
			}
			return result;
		} else if (modelElement instanceof OMStatisticsItem) {
			OMEmbeddedObject embeddedObject = (OMEmbeddedObject) ((OMStatisticsItem) modelElement).getParent();

			IType typeAOC = unit.getType(embeddedObject.getParent().getName());
			IType customClass = typeAOC.getType(CommonCodegenUtils.getGeneratedReplicatedEOCustomClassName(embeddedObject));

			IMethod getMethod = customClass.getMethod(modelElement.getName(), new String[0]);
			result.add(new RenameCommand.JavaElementRefactoringData(modelElement, getMethod, newName));

			return result;
		} else {
			// The enclosing container's generated type holds the members of every remaining kind.
			// Options have no container and fall back to their parent, and any other element
			// without a container is logged and also falls back to its parent.
			OMAbstractModelElement ace = ModelUtilities.getContainer(modelElement);
			if (ace == null && modelElement instanceof OMOption) {
				ace = modelElement.getParent();
			}

			if (ace == null) {
				ErrorHandlingUtils.log(new Exception("Internal error: Couldn't find ACE for " + modelElement
						+ " : " + modelElement.getClass()));
				ace = modelElement.getParent();
			}
			IType container = unit.getType(ace.getName());

			// A dynamic event is both a nested type and a create_ method whose parameters are the
			// time, as double, followed by the event's arguments.
			if (modelElement instanceof OMDynamicEvent) {
				RenameCommand.JavaElementRefactoringData typeData = new RenameCommand.JavaElementRefactoringData(modelElement, container.getType(modelElement
						.getName()), newName);
				IMethod method = container.getMethod("create_" + modelElement.getName(), eventSignatures(
						(OMDynamicEvent) modelElement));
				RenameCommand.JavaElementRefactoringData methodData = new RenameCommand.JavaElementRefactoringData(modelElement, method, newName);

				result.addAll(Arrays.asList(typeData, methodData));
				return result;
			} else if (modelElement instanceof OMFunction) {
				IMethod method = container.getMethod(modelElement.getName(), argumentSignatures(
						((OMFunction) modelElement).getArguments()));
				result.add(new RenameCommand.JavaElementRefactoringData(modelElement, method, newName));
				return result;
			} else if (modelElement instanceof OMActionChart) {
				IMethod method = container.getMethod(modelElement.getName(), argumentSignatures(
						((OMActionChart) modelElement).getArguments()));

				result.add(new RenameCommand.JavaElementRefactoringData(modelElement, method, newName));
				return result;
			} else if (modelElement instanceof OMTableFunction) {
				IMethod method = container.getMethod(modelElement.getName(), DOUBLE_SIGNATURE);
				RenameCommand.JavaElementRefactoringData methodData = new RenameCommand.JavaElementRefactoringData(modelElement, method, newName);

				RenameCommand.JavaElementRefactoringData fieldData = new RenameCommand.JavaElementRefactoringData(modelElement, container.getField(modelElement.getName()), newName);

				result.addAll(Arrays.asList(methodData, fieldData));
				return result;
			} else if (modelElement instanceof OMParameter) {
				if (ModelUtilities.isMethod((OMParameter) modelElement)) {
					IMethod method = container.getMethod(modelElement.getName(), argumentSignatures(
							((OMParameter) modelElement).getArguments()));
					result.add(new RenameCommand.JavaElementRefactoringData(modelElement, method, newName));
					return result;
				} else {
					RenameCommand.JavaElementRefactoringData fieldData = new RenameCommand.JavaElementRefactoringData(modelElement, container.getField(modelElement.getName()), newName);

					IMethod setter = container.getMethod("set_" + modelElement.getName(), new String[]{Signature
							.createTypeSignature(ModelUtilities.getGeneratedType((OMParameter) modelElement),
									false)});
					RenameCommand.JavaElementRefactoringData setterData = new RenameCommand.JavaElementRefactoringData(modelElement, setter, newName);

					result.addAll(Arrays.asList(fieldData, setterData));
					return result;
				}
			} else if (modelElement instanceof OMOutput) {
				RenameCommand.JavaElementRefactoringData field = new RenameCommand.JavaElementRefactoringData(modelElement, container.getField(modelElement.getName()),
						newName);
				RenameCommand.JavaElementRefactoringData getter = new RenameCommand.JavaElementRefactoringData(modelElement, container.getMethod("update_" + modelElement
								.getName(), new String[]{}),
						newName);
				RenameCommand.JavaElementRefactoringData setter = new RenameCommand.JavaElementRefactoringData(modelElement, container.getMethod("update_" + modelElement
								.getName(), new String[]{Signature
								.createTypeSignature(ModelUtilities.getGeneratedType((OMOutput) modelElement),
										false)}),
						newName);

				result.addAll(Arrays.asList(field, getter, setter));
				return result;
			} else if (modelElement instanceof OMEmbeddedObject) {
				if (ModelUtilities.isReplicated((OMEmbeddedObject) modelElement)) {
					OMEmbeddedObject eo = (OMEmbeddedObject) modelElement;
					RenameCommand.JavaElementRefactoringData field = new RenameCommand.JavaElementRefactoringData(modelElement, container.getField(modelElement.getName()),
							newName);

					RenameCommand.JavaElementRefactoringData getter = new RenameCommand.JavaElementRefactoringData(modelElement, container.getMethod(modelElement.getName(),
									new String[]{
											Signature
													.createTypeSignature("int", false)}),
							newName);
					RenameCommand.JavaElementRefactoringData remover = new RenameCommand.JavaElementRefactoringData(modelElement, container.getMethod("remove_" + modelElement
									.getName(), new String[]{Signature
									.createTypeSignature(eo.getAocReference().getElementName(),
											false)}),
							newName);
					RenameCommand.JavaElementRefactoringData creator = new RenameCommand.JavaElementRefactoringData(modelElement, container.getMethod("add_" + modelElement
									.getName(), new String[]{}),
							newName);

					result.addAll(Arrays.asList(field, getter, remover, creator));

					// When the class reference resolves, an add_ overload takes one argument per
					// parameter of that class. Parameters excluded from build or generated as
					// methods are skipped. If no parameter is left, that overload is not added.
					if (eo.getAocReference().isResolved()) {
						OMActiveObjectClass eoTypeClass = eo.getAocReference().getElement();
						List<String> list = new ArrayList<>(eoTypeClass.getParameters().size());
						for (OMParameter parameter : eoTypeClass.getParameters()) {
							if (!parameter.isExcludeFromBuild() && !ModelUtilities.isMethod(parameter)) {
								list.add(Signature.createTypeSignature(
										ModelUtilities.getGeneratedType(parameter), false));
							}
						}
						if (!list.isEmpty()) {
							String[] signatures = list.toArray(new String[list.size()]);
							IMethod addMethod = container.getMethod("add_" + modelElement
									.getName(), signatures);
							result.add(new RenameCommand.JavaElementRefactoringData(modelElement, addMethod, newName));
						}
					}
					return result;
				}
			}

			// Every other element, including non-replicated embedded objects, is a single field of
			// the container type.
			RenameCommand.JavaElementRefactoringData fieldData = new RenameCommand.JavaElementRefactoringData(modelElement, container.getField(modelElement.getName()), newName);
			result.add(fieldData);
		}
		return result;
	}

	private static String[] argumentSignatures(List<OMMethodArgument> methodArgs) {
		// Builds unresolved JDT signatures from the declared type names. For example, argument
		// types "int" and "String" give {"I", "QString;"}. These are matched against the methods
		// of the generated source.
		String[] signature = new String[methodArgs.size()];
		for (int i = 0; i < signature.length; i++) {
			signature[i] = Signature.createTypeSignature(methodArgs.get(i)
					.getType(), false);
		}
		return signature;
	}

	private static String[] eventSignatures(OMDynamicEvent dynamicEvent) {
		List<OMMethodArgument> methodArgs = dynamicEvent.getArguments();
		// One slot more than the argument count, because slot 0 holds the time parameter.
		String[] signature = new String[methodArgs.size() + 1];

		signature[0] = DOUBLE_SIGNATURE[0]; // time

		for (int i = 0; i < methodArgs.size(); i++) {
			signature[i + 1] = Signature.createTypeSignature(methodArgs.get(i)
					.getType(), false);
		}
		return signature;
	}


	/**
	 * Decides whether a refactoring rename may start. isDone reports true only when run finished
	 * without an early return.
	 */
	private static class RenameAvailabilityCheck implements IRunnableWithProgress {
		private final Shell shell;
		private final OMAbstractModelElement element;
		private boolean done = false;


		public RenameAvailabilityCheck(Shell shell, OMAbstractModelElement element) {
			this.shell = shell;
			this.element = element;
		}

		@Override
		public void run(IProgressMonitor pm) {
			// A null element or a DISABLED ability leaves done false, so the caller refuses the
			// rename.
			if (element == null || RenameAbility.get(element) == RenameAbility.DISABLED) {
				return;
			}

			// The elements are looked up in the generated build code, so that code is produced
			// first.
			BuildUtilities.ensureModelIsGeneratedForBuild(element.getModel()); // it may be not build so we need to build at least this element
			// The name is passed as null because only the Java elements are needed here and
			// getNewName is never called. An empty list leaves nothing to reject, so done becomes
			// true.
			for (RenameCommand.JavaElementRefactoringData data : RenameCommand
					.collectRefactoringData(element, null)) {
				IJavaElement javaElement = data.getJavaElement();
				// Each element must be processable and must not have its Java model actions
				// disabled; the first one failing either check stops the run with done still
				// false.
				if (!ActionUtil.isProcessable(shell, javaElement)) {
					return;
				}
				if (ActionUtil.mustDisableJavaModelAction(shell, javaElement)) {
					return;
				}
			}
			done = true;
		}

		public boolean isDone() {
			return done;
		}
	}


	/**
	 * Runs the Java refactorings and gathers the resulting model changes. It also listens to the
	 * workspace so it learns which generated files the refactorings changed or moved. The fields
	 * are never reset, so an instance serves one rename call.
	 */
	private static class RenameOperationsCreator implements IResourceChangeListener, IResourceDeltaVisitor {
		/**
		 * Stays null until the first resource change event is taken, which is how rename tells
		 * whether that event has started.
		 */
		private List<JavaResource> movedResources = null;
		/**
		 * Set by resourceChanged when the delta visit fails, and thrown by rename after the
		 * refactorings.
		 */
		private CoreException exception = null;
		private boolean finished = false;

		public List<SimplePropertyChangeOperation> rename(OMAbstractModelElement modelElement, String newName, Shell shell) {
			try {
				// Throws before any work is done when the new name equals the current one; the
				// catch below rethrows it unchanged.
				if (modelElement.getName().equals(newName)) {
					throw new Exception("RenameCommand.rename(): nothing to do: element is already renamed");
				}

				RenameAbility ability = RenameAbility.get(modelElement);
				if (ability.equals(RenameAbility.SIMPLE_RENAME)) {
					// Simple renames need no generated code.
					return simpleRenameOperations(modelElement, newName);
				}
				if (!ability.equals(RenameAbility.REFACTORING)) {
					throw new Exception("Incorrect RenameAbility: " + ability + " for element "
							+ modelElement.getName() + ": " + modelElement.getObjectTypeName());
				}

				// =====  local variable? =====
				if (modelElement instanceof OMLocalVariable) {
					final String oldName = modelElement.getName();
					final List<SimplePropertyChangeOperation> operations = new ArrayList<SimplePropertyChangeOperation>();
					operations.add(new SimplePropertyChangeOperation(modelElement, "Name", newName));
					// Every code property in the variable's action sequence is passed through the
					// local-variable refactorer. A change operation is added only when the
					// refactorer returns a different string object.
					ActionChartCodeVisitor.processActionSequence((OMLocalVariable) modelElement, new ActionChartCodeVisitor() {
						@Override
						public void visit(OMAbstractActionElement element, String propertyName,
										  String code) {
							String newCode = ExpressionsRefactorer.refactorLocalVariable(code,
									oldName, newName);
							if (newCode != code) {
								operations
										.add(new SimplePropertyChangeOperation(element, propertyName, newCode));
							}
						}
					});
					return operations;
				}

				// =====  global variable? =====
				OMModel model = modelElement.getModel();
				BuildUtilities.ensureModelIsGeneratedForBuild(model); // we needs it built for refactoring
				List<RenameCommand.JavaElementRefactoringData> refactoringData = RenameCommand.collectRefactoringData(
						modelElement, newName);
				// Refactoring starts only when at least one generated element was found and the
				// first one exists; otherwise the rename falls back to a simple rename after
				// reporting an error.
				if (refactoringData.size() != 0 && refactoringData.get(0).getJavaElement().exists()) {
					List<RenameRefactoring> refactorings = new ArrayList<RenameRefactoring>();
					// Each refactoring is built up front. The status, the first entry from a fatal
					// status created here, becomes a CoreException; shouldRethrow decides whether
					// that failure aborts the rename or the entry is just left out.
					for (int i = 0; i < refactoringData.size(); i++) {
						RenameCommand.JavaElementRefactoringData data = refactoringData.get(i);
						try {
							RenameRefactoring refactoring = createRenameRefactoring(data.getJavaElement(), data.getNewName(),
									true, false, false, false);
							if (refactoring == null || !refactoring.isApplicable()) {
								final RefactoringStatus FatalError = RefactoringStatus
										.createFatalErrorStatus("Rename is not available");
								final RefactoringStatusEntry firstFound = FatalError
										.getEntryMatchingSeverity(RefactoringStatus.FATAL);
								throw new CoreException(firstFound.toStatus());
							}
							refactorings.add(refactoring);
						} catch (Exception e) {
							if (shouldRethrow(refactoringData, i)) {
								throw e;
							}
						}
					}

					// Snapshot of expressions, taken from the generated code of this model and its
					// dependents before the Java changes. Each expression maps to itself, so the
					// re-read expression from after the refactoring can find its old counterpart
					// by equality.
					Map<ExpressionCode, ExpressionCode> expressions = new HashMap<ExpressionCode, ExpressionCode>();
					Map<Pair<OMOptimizationExperiment, String>, String> optimizationExperimentProperties = new HashMap<Pair<OMOptimizationExperiment, String>, String>();
					for (OMModel m : DependenciesUtils.getDependentModels(model, true)) {
						for (OMActiveObjectClass omaoc : m.getActiveObjectClasses()) {
							collectExpressions(omaoc, expressions);
						}
						for (OMOptimizationExperiment optimizationExperiment : m.getOptimizationExperiments()) {
							collectExperimentProperties(optimizationExperiment, optimizationExperimentProperties);
						}
					}

					IProgressService progressService = PlatformUI.getWorkbench().getProgressService();

					// The listener is registered before the refactorings run so that their
					// post-change events are seen. It is removed in the finally block even when a
					// refactoring throws.
					ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
					try {
						for (RenameRefactoring refactoring : refactorings) {
							RefactoringExecutionHelper helper = new RefactoringExecutionHelper(refactoring,
									RefactoringStatus.ERROR, 2, shell, progressService);
							helper.perform(false, false);
						}
						// Waits at most one second for resourceChanged to start, and once it has
						// started, until it finishes. Its notify() ends the wait early, and
						// finished is checked again under the lock so a notify sent before the
						// wait is not missed.
						if (!finished) {
							synchronized (this) {
								if (!finished) {
									wait(1000); // 1 sec
								}
							}
						}
						// If the visit has started, waits for it to finish. If no event arrived in
						// time, an empty list is put in place, so the loop below does nothing and
						// later events are ignored by resourceChanged.
						synchronized (this) {
							while (movedResources != null && !finished) {
								wait();
							}
							if (movedResources == null) {
								movedResources = new ArrayList<JavaResource>();
							}
						}
					} finally {
						ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
					}

					if (exception != null) {
						throw exception;
					}

					List<SimplePropertyChangeOperation> modelChnages = new ArrayList<SimplePropertyChangeOperation>();
					Map<ExpressionCode, ExpressionCode> currentExpressions = new HashMap<ExpressionCode, ExpressionCode>();
					Map<Pair<OMOptimizationExperiment, String>, String> currentOptimizationExperimentProperties = new HashMap<Pair<OMOptimizationExperiment, String>, String>();

					// For each changed or moved file, the resource that owned it collects the
					// model changes from the edited source. For a moved file that is the original
					// resource.
					for (JavaResource res : movedResources) {
						JavaResource orig = res instanceof MovedJavaResource ? ((MovedJavaResource) res).getOriginal() : res;
						orig.getModelChanges(modelChnages);

						// The same expressions are read again from the refactored code and later
						// compared with the snapshot.
						if (res.getPrimaryElement() instanceof OMActiveObjectClass) {
							collectExpressions((OMActiveObjectClass) res.getPrimaryElement(), currentExpressions);
						} else if (res.getPrimaryElement() instanceof OMOptimizationExperiment) {
							collectExperimentProperties((OMOptimizationExperiment) res.getPrimaryElement(), currentOptimizationExperimentProperties);
						}
						// Both the wrapper and the resource it wraps are disposed, since neither
						// is used after this loop.
						if (res instanceof MovedJavaResource) {
							((MovedJavaResource) res).getOriginal().dispose();
						}
						res.dispose();
					}

					// For each re-read expression, finds the snapshot with an equal key. An
					// expression whose code fields did not change produces no operation.
					for (ExpressionCode newEC : currentExpressions.values()) {
						ExpressionCode oldEC = expressions.get(newEC);

						if (oldEC == null) {
							System.err
									.println("OperationsCreator.getRenameOperations(): could not find old expression!!!");
							continue;
						}

						if (newEC.codeFieldsEqual(oldEC)) {
							continue;
						}

						String propertyName = oldEC.getPropertyName();
						// The new code is computed from the old and new generated forms. An
						// operation is added only when it differs from the value now stored in the
						// owner's property.
						String currentOwnerCode = (String) ModelUtilities.getPropertyValue(oldEC
								.getOwner(), propertyName);
						String code = ExpressionsRefactorer.refactorExpression(oldEC, newEC);
						if (!currentOwnerCode.equals(code)) {
							modelChnages.add(new SimplePropertyChangeOperation(oldEC.getOwner(), propertyName,
									code));
						}
					}

					// Same comparison for the stop-condition and requirement expressions of
					// optimization experiments. A null current property value is only logged, and
					// that entry is skipped.
					for (Map.Entry<Pair<OMOptimizationExperiment, String>, String> currentEntry : currentOptimizationExperimentProperties.entrySet()) {
						String oldEC = optimizationExperimentProperties.get(currentEntry.getKey());

						if (oldEC == null) {
							System.err
									.println("OperationsCreator.getRenameOperations(): could not find old expression!!!");
							continue;
						}

						String newEC = currentEntry.getValue();

						if (newEC.equals(oldEC)) {
							continue;
						}

						OMOptimizationExperiment experiment = currentEntry.getKey().getValue0();
						String propertyName = currentEntry.getKey().getValue1();
						String currentOwnerCode = (String) ModelUtilities.getPropertyValue(experiment, propertyName);
						if (currentOwnerCode != null) {
							String code = ExpressionsRefactorer.refactorOptimizationExperimentExpressionWithParams(currentOwnerCode, oldEC, newEC);
							if (!currentOwnerCode.equals(code)) {
								modelChnages.add(new SimplePropertyChangeOperation(experiment, propertyName, code));
							}
						} else {
							System.err.println("OperationsCreator.getRenameOperations(): original expression is null for " + experiment + ", " + propertyName);
						}
					}

					// The rename of the element itself is the last operation in the list.
					modelChnages.add(new SimplePropertyChangeOperation(modelElement, "Name", newName));
					return modelChnages;

				} else {
					ErrorHandlingUtils.error("RenameCommand.rename(): missing java element for "
							+ modelElement.getName() + ": " + modelElement.getObjectTypeName());
					return simpleRenameOperations(modelElement, newName);
				}
			} catch (Throwable t) {
				throw sneakyThrow(t);
			}
		}

		/**
		 * Contains checks the element's exact runtime class, so only these three classes skip the
		 * propagation to embedded-object parameter values.
		 */
		private static final Set<Class<? extends OMAbstractModelElement>> PROPAGATION_EXCLUDED_TYPES = Collections
				.unmodifiableSet(new HashSet<Class<? extends OMAbstractModelElement>>(Arrays.asList(
						Function.class, ActionChart.class, StatisticsItem.class)));


		/**
		 * Besides the name change, when the container is an active object class, looks at the
		 * embedded objects in that class and in every class whose extends reference points to it.
		 * A parameter value equal to the old name is replaced. Example: "speed" renamed to
		 * "velocity" rewrites a value "speed" but leaves "speed*2" as it is.
		 */
		private static List<SimplePropertyChangeOperation> simpleRenameOperations(OMAbstractModelElement modelElement, String newName) {
			OMAbstractContainerElement container = ModelUtilities
					.getContainer(modelElement);
			if (container instanceof OMActiveObjectClass
					&& !PROPAGATION_EXCLUDED_TYPES.contains(modelElement.getClass())) {
				final String oldName = modelElement.getName();
				List<SimplePropertyChangeOperation> result = new ArrayList<SimplePropertyChangeOperation>();
				result.add(new SimplePropertyChangeOperation(modelElement,
						"Name", newName));
				for (OMActiveObjectClass aocToCheck : container.getModel()
						.getActiveObjectClasses()) {
					if (aocToCheck != container
							&& !(aocToCheck.getExtendsReference() != null && aocToCheck
							.getExtendsReference().referencesTo(container))) {
						continue;
					}
					for (OMEmbeddedObject embObj : aocToCheck.getEmbeddedObjects()) {
						// Parameter values are read through properties named "Parameter Value 0",
						// "Parameter Value 1", and so on, one per entry of the embedded object's
						// parameter values.
						int n = embObj.getParamValues().size();
						for (int i = 0; i < n; i++) {
							String propertyName = "Parameter Value " + i;
							Object embParamValue = ModelUtilities.getPropertyValue(embObj, propertyName);
							if (oldName.equals(embParamValue)) {
								result.add(new SimplePropertyChangeOperation(embObj, propertyName, newName));
							}
						}
					}
				}
				System.out
						.println("RenameCommand.OperationsCreator.getSimpleRenameOperations(): " + result);
				return result;
			} else
				return Collections.singletonList(new SimplePropertyChangeOperation(modelElement,
						"Name", newName));
		}

		/**
		 * The first entry must succeed unless it is exceptional. If the list holds any exceptional
		 * entry, every non-exceptional entry must succeed. Exceptional entries never abort.
		 * Example: for [link(exc), link(exc), class], link failures are skipped but a failure on
		 * the class is rethrown.
		 */
		private static boolean shouldRethrow(List<RenameCommand.JavaElementRefactoringData> refactoringData, int i) {
			boolean hasExceptionFlags = hasExceptional(refactoringData);
			boolean isExceptional = refactoringData.get(i).isExceptional();
			if ((i == 0 && !isExceptional) || (hasExceptionFlags && (!isExceptional))) {
				return true;
			}
			return false;
		}

		private static boolean hasExceptional(List<RenameCommand.JavaElementRefactoringData> refactoringData) {
			for (JavaElementRefactoringData data : refactoringData) {
				if (data.isExceptional()) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Returns null when no processor fits the element type. Otherwise the new name, reference
		 * updating and textual-match updating are set through the processor's adapters. rename
		 * calls it with references updated and getters, setters and textual matches left alone.
		 */
		private static RenameRefactoring createRenameRefactoring(IJavaElement element, String newName,
				boolean updateReferences, boolean renameGetter, boolean renameSetter,
				boolean updateTextual) throws CoreException {
			JavaRenameProcessor processor = createRenameProcessor(element, updateReferences, renameGetter,
					renameSetter);
			if (processor == null) {
				return null;
			}
			final RenameRefactoring refactoring = new RenameRefactoring(processor);
			if (refactoring.getProcessor() != null) {
				refactoring.getAdapter(INameUpdating.class).setNewElementName(newName);
				IReferenceUpdating refUpdate = refactoring
						.getAdapter(IReferenceUpdating.class);
				if (refUpdate != null)
					refUpdate.setUpdateReferences(updateReferences);
				ITextUpdating textUpdate = refactoring.getAdapter(ITextUpdating.class);
				if (textUpdate != null)
					textUpdate.setUpdateTextualMatches(updateTextual);
			}
			return refactoring;
		}


		private static JavaRenameProcessor createRenameProcessor(IJavaElement element, boolean updateReferences,
																 boolean renameGetter, boolean renameSetter) throws CoreException {
			// Picks the JDT rename processor for the Java element kind. A constructor renames its
			// declaring type, and methods split into virtual and non-virtual processors.
			switch (element.getElementType()) {
				case IJavaElement.COMPILATION_UNIT:
					return new RenameCompilationUnitProcessor((ICompilationUnit) element);
				case IJavaElement.TYPE:
					return new RenameTypeProcessor((IType) element);
				case IJavaElement.METHOD:
					IMethod method = (IMethod) element;
					if (method.isConstructor()) {
						return new RenameTypeProcessor(method.getDeclaringType());
					} else if (MethodChecks.isVirtual(method)) {
						return new RenameVirtualMethodProcessor(method);
					} else {
						return new RenameNonVirtualMethodProcessor(method);
					}
				case IJavaElement.FIELD:
					IField field = (IField) element;
					if (JdtFlags.isEnum(field)) {
						return new RenameEnumConstProcessor(field);
					} else {
						RenameFieldProcessor result = new RenameFieldProcessor(field);
						result.setRenameGetter(renameGetter);
						result.setRenameSetter(renameSetter);
						return result;
					}
				case IJavaElement.JAVA_PROJECT:
					return new RenameJavaProjectProcessor((IJavaProject) element);
				case IJavaElement.PACKAGE_FRAGMENT_ROOT:
					return new RenameSourceFolderProcessor((IPackageFragmentRoot) element);
				case IJavaElement.PACKAGE_FRAGMENT:
					return new RenamePackageProcessor((IPackageFragment) element);
				case IJavaElement.LOCAL_VARIABLE:
					RenameLocalVariableProcessor local = new RenameLocalVariableProcessor((ILocalVariable) element);
					local.setUpdateReferences(updateReferences);
					return local;
				case IJavaElement.TYPE_PARAMETER:
					RenameTypeParameterProcessor typeParameter = new RenameTypeParameterProcessor((ITypeParameter) element);
					typeParameter.setUpdateReferences(updateReferences);
					return typeParameter;
				default:
					return null;
			}
		}


		/**
		 * Reads, from the experiment's generated build code, the expression of each additional
		 * stop condition and each requirement. The key is the experiment and the formatted
		 * property name; properties without a value found in the code are left out.
		 */
		private static void collectExperimentProperties(OMOptimizationExperiment optimizationExperiment,
														Map<Pair<OMOptimizationExperiment, String>, String> properties) {
			JavaResource javaResource = ModelWorkSupport.tryGetJavaResource(optimizationExperiment,
					GenerationMode.MODE_BUILD);

			List<OMConditionBase> stopConditions = optimizationExperiment.getModelTimeProperties().getAdditionalStopConditions();
			for (OMConditionBase stopCondition : stopConditions) {
				String propertyName = PropertyConstants.formatPropertyNameForStopCondition(optimizationExperiment, stopCondition);
				String expression = javaResource.findPropertyValue(optimizationExperiment, propertyName);
				if (expression != null) {
					properties.put(new Pair<OMOptimizationExperiment, String>(optimizationExperiment, propertyName), expression);
				}
			}

			for (OMRequirement requirement : optimizationExperiment.getRequirements()) {
				String propertyName = PropertyConstants.formatPropertyNameForRequirement(optimizationExperiment, requirement);
				String expression = javaResource.findPropertyValue(optimizationExperiment, propertyName);
				if (expression != null) {
					properties.put(new Pair<OMOptimizationExperiment, String>(optimizationExperiment, propertyName), expression);
				}
			}
		}


		/**
		 * Records the generated expressions of an active object class, each mapped to itself. Aux
		 * variables and flows give an item expression per array entry, a "Value" for constants or
		 * a "Formula" otherwise, and externals are skipped. Stocks give their "Initial Value" plus
		 * item expressions for arrays or an "Expression" otherwise. A null load is left out.
		 */
		private static void collectExpressions(OMActiveObjectClass clazz,
											   Map<ExpressionCode, ExpressionCode> expressions) {
			JavaResource resource = ModelWorkSupport.tryGetJavaResource(clazz,
					GenerationMode.MODE_BUILD);
			for (Iterator it = new JointCollection(clazz.getAuxVariables(), clazz
					.getFlows()).iterator(); it.hasNext(); ) {
				OMAbstractFormulaVariable var = (OMAbstractFormulaVariable) it.next();
				if (var.isExternal())
					continue;
				if (var.isArray()) {
					for (OMCustomExpression iter : var.getCustomExpressions()) {
						ExpressionCode code = ExpressionCode.load(resource, iter, "Item Expression");
						if (code != null)
							expressions.put(code, code);
					}
				} else if (var.isConstant()) {
					ExpressionCode codeValue = ExpressionCode.load(resource, var, "Value");
					if (codeValue != null)
						expressions.put(codeValue, codeValue);
				} else {
					ExpressionCode codeF = ExpressionCode.load(resource, var, "Formula");
					if (codeF != null)
						expressions.put(codeF, codeF);
				}
			}
			for (OMStockVariable stock : clazz.getStockVariables()) {
				ExpressionCode code = ExpressionCode.load(resource, stock, "Initial Value");
				if (code != null)
					expressions.put(code, code);
				if (stock.isArray()) {
					for (OMCustomExpression iter : stock.getCustomExpressions()) {
						ExpressionCode itemCode = ExpressionCode.load(resource, iter, "Item Expression");
						if (itemCode != null)
							expressions.put(itemCode, itemCode);
					}
				} else {
					ExpressionCode stockCode = ExpressionCode.load(resource, stock, "Expression");
					if (stockCode != null)
						expressions.put(stockCode, stockCode);
				}
			}
		}

		/**
		 * Only the first event is processed. It claims the work by creating movedResources under
		 * the lock, and later events see a non-null list and return.
		 */
		public void resourceChanged(IResourceChangeEvent event) // call it by the eclipse subsystem! (after refactoring)
		{
			if (movedResources == null) {
				synchronized (this) {
					if (movedResources != null)
						return;
					movedResources = new ArrayList<JavaResource>();
				}
				try {
					// Visits the whole delta, which fills movedResources through visit.
					event.getDelta().accept(this);
				} catch (CoreException e) {
					ErrorHandlingUtils.log(e);
					exception = e;
				} finally {
					// Released even when the visit fails, as rename() waits for finished.
					synchronized (this) {
						finished = true;
						notify();
					}
				}
			}
		}

		/**
		 * Returning !isFile makes the traversal go down into folders and stop at files.
		 */
		public boolean visit(IResourceDelta delta) // call it by the eclipse subsystem! (after refactoring)
		{
			boolean isFile = delta.getResource() instanceof IFile;

			// An added file is looked up by the path it was moved from, so a refactoring that
			// renames a generated file is traced back to the resource that made it. The resource
			// is wrapped once with the new file name; build-mode resources are the only ones kept.
			if (delta.getKind() == IResourceDelta.ADDED && isFile) {
				JavaResource javaResource = MireMexWorkspace.getGlobalContext().findJavaResource(delta
						.getMovedFromPath());
				if (javaResource != null) {
					for (JavaResource res : movedResources) {
						if (res instanceof MovedJavaResource) {
							if (((MovedJavaResource) res).getOriginal().equals(javaResource))
								return !isFile;
						}
					}
					if (javaResource.getGeneratonMode() != GenerationMode.MODE_BUILD) {
						System.err.println("OperationsCreator.visit(): javaResource with not MODE_BUILD mode");
						return !isFile;
					}
					movedResources.add(new MovedJavaResource(javaResource, delta.getResource().getLocation()
							.lastSegment()));
				} else
					System.err
							.println("OperationsCreator.visit(): javaResource==null for delta.getMovedFromPath()="
									+ delta.getMovedFromPath());
			} else if (delta.getKind() == IResourceDelta.CHANGED && isFile) {
				JavaResource javaResource = MireMexWorkspace.getGlobalContext().findJavaResource(delta
						.getResource().getFullPath());
				if (javaResource != null && !movedResources.contains(javaResource)) {
					if (javaResource.getGeneratonMode() != GenerationMode.MODE_BUILD) {
						System.err.println("OperationsCreator.visit(): javaResource with not MODE_BUILD mode");
						return !isFile;
					}
					movedResources.add(javaResource);
				}
			}
			return !isFile;
		}
	}


	public static String formatCommandName(OMAbstractModelElement element) {
		return bd.dj + " " + element.getObjectTypeName();
	}

	/**
	 * Refactoring renames first pass the availability check, run here with no progress monitor; if
	 * it fails an exception is thrown. Any throwable reaches the caller unchanged through
	 * sneakyThrow.
	 */
	public static List<SimplePropertyChangeOperation> createRenameOperations(OMAbstractModelElement modelElement, String newName, Shell sh) {
		try {
			boolean simpleRename = RenameAbility.get(modelElement).equals(RenameAbility.SIMPLE_RENAME);
			if (!simpleRename) {
				RenameAvailabilityCheck availabilityCheck = new RenameAvailabilityCheck(sh, modelElement);
				availabilityCheck.run(null);
				if (!availabilityCheck.isDone()) {
					throw new Exception("Element is not renameable");
				}
			}
			List<SimplePropertyChangeOperation> operations = new RenameOperationsCreator().rename(modelElement,
					newName, sh);
			// Dimension names also occur inside variable expressions, so the expressions of every
			// active object class are scanned after the refactoring operations have been built.
			if (!simpleRename && (modelElement instanceof OMDimension || modelElement instanceof OMDimensionItem)) {
				String oldName = modelElement.getName();
				List<SimplePropertyChangeOperation> operationsToSummate = new ArrayList<SimplePropertyChangeOperation>();

				for (OMActiveObjectClass aoc : modelElement.getModel().getActiveObjectClasses()) {
					for (OMVariable var : aoc.getVariables()) {
						if (var instanceof OMAbstractFormulaVariable) {
							OMAbstractFormulaVariable fVariable = (OMAbstractFormulaVariable) var;
							for (OMCustomExpression iter : fVariable.getCustomExpressions()) {
								addDimensionRenameOperation(iter, "Item Expression", iter.getExpression(),
										oldName, newName, operations, operationsToSummate);
							}
							addDimensionRenameOperation(fVariable, "Formula", fVariable.getFormula(),
									oldName, newName, operations, operationsToSummate);
							addDimensionRenameOperation(fVariable, "Value", fVariable.getValue(), oldName,
									newName, operations, operationsToSummate);
						} else if (var instanceof OMStockVariable) {
							OMStockVariable sVariable = (OMStockVariable) var;
							for (OMCustomExpression iter : sVariable.getCustomExpressions()) {
								addDimensionRenameOperation(iter, "Item Expression", iter.getExpression(),
										oldName, newName, operations, operationsToSummate);
							}
							addDimensionRenameOperation(sVariable, "Initial Value", sVariable
									.getInitialValue(), oldName, newName, operations, operationsToSummate);
							addDimensionRenameOperation(sVariable, "Expression", sVariable.getExpression(),
									oldName, newName, operations, operationsToSummate);
						}
					}
				}

				// New operations are kept apart while scanning so the merge step searches only the
				// operations made by the rename, then they are appended at the end.
				operations.addAll(operationsToSummate);
			}

			return operations;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}


	/**
	 * When an earlier operation already sets this property and renaming the dimension in its new
	 * code changes it, that operation is replaced with one built by append from the renamed code.
	 * Otherwise the dimension is renamed in the property's stored code, and a new operation is
	 * queued only if that changes anything.
	 */
	private static void addDimensionRenameOperation(OMAbstractModelElement element,
													String propertyName, String originalCode,
													String oldName, String newName,
													List<SimplePropertyChangeOperation> operations,
													List<SimplePropertyChangeOperation> operationsToSummate) {
		boolean containsReference = false;
		// Stops at the first matching operation whose code changes; matching operations with no
		// occurrence of the name are passed over.
		for (int j = 0; j < operations.size(); j++) {
			SimplePropertyChangeOperation operation1 = operations.get(j);
			if (operation1.getElement() == element && operation1.getPropertyName().equals(propertyName)) {
				String index = operation1.getNewCode();
				String refactoredExp = ExpressionsRefactorer.renameDimension(index, oldName, newName);
				if (!refactoredExp.equals(operation1.getNewCode())) {
					operations.set(j, operation1.append(refactoredExp));
					containsReference = true;
					break;
				}
			}
		}

		if (!containsReference) {
			String refactoredExpression = ExpressionsRefactorer.renameDimension(originalCode, oldName,
					newName);
			if (!refactoredExpression.equals(originalCode)) {
				operationsToSummate
						.add(new SimplePropertyChangeOperation(element, propertyName, refactoredExpression));
			}
		}
	}

	/**
	 * Does nothing for null or empty parameters or an element with an empty name. The parameters
	 * are then used as the new name, so they must be a String.
	 */
	public static void createCommandsForNaiveRename(OMAbstractModelElement modelElement, Object renameParams,
													Consumer<ICommand> commandConsumer) {
		String oldName = modelElement.getName();
		if (renameParams == null || renameParams.equals("") || "".equals(oldName)) {
			return;
		}
		String newName = (String) renameParams;

		OMAbstractContainerElement container = ModelUtilities.getContainer(modelElement);
		if (container != null) {
			// Only the element's container and its descendants are searched, and elements without
			// a container produce no commands.
			createNaiveCommandsForContainer(oldName, newName, commandConsumer, (IReadContainer) container);
		}
	}

	/**
	 * Goes depth first: the children of a nested container get their commands before the container
	 * itself.
	 */
	private static void createNaiveCommandsForContainer(String oldName, String newName, Consumer<ICommand> commandConsumer, IReadContainer readContainer) {
		for (OMAbstractModelElement child : readContainer.getChildren()) {
			if (child instanceof IReadContainer) {
				createNaiveCommandsForContainer(oldName, newName, commandConsumer, (IReadContainer) child);
			}
			createNaiveCommandsForElement(oldName, newName, commandConsumer, child);
		}
	}

	/**
	 * Embedded objects and collection variables have their special values handled first, and then
	 * every element's code fields are checked.
	 */
	private static void createNaiveCommandsForElement(String oldName, String newName, Consumer<ICommand> commandConsumer, OMAbstractModelElement element) {
		if (element instanceof OMEmbeddedObject) {
			createParamValueCommands(oldName, newName, commandConsumer, (OMEmbeddedObject) element);
		} else if (element instanceof OMCollectionVariable) {
			createInitializerCommands(oldName, newName, commandConsumer, (OMCollectionVariable) element);
		}
		createCodeFieldCommands(oldName, newName, commandConsumer, element);
	}

	private static void createParamValueCommands(String oldName, String newName, Consumer<ICommand> commandConsumer, OMEmbeddedObject eo) {
		int n = eo.getParamValues().size();
		for (int i = 0; i < n; i++) {
			OMParamValue value = eo.getParamValues().get(i);
			// Only non-empty string code values are rewritten, by replacing whole simple names.
			// Each gets a copy of the value carrying the new code, passed through CommandUtils for
			// the "Parameter Value" property at that index.
			if (value.getValue() instanceof IStringCodeValue && !ModelUtilities.isEmpty(value.getValue())) {
				String code = value.getValue().getCode();
				String newCode = StringUtilities.replaceSimpleNames(code, oldName, newName);
				CommandUtils.createCommandWithCheck(commandConsumer, eo, "Parameter Value " + i,
						((IStringCodeValue) value.getValue()).copy(newCode));
			}
		}
	}

	private static void createInitializerCommands(String oldName, String newName, Consumer<ICommand> commandConsumer, OMCollectionVariable var) {
		ICodeValue codeValue = var.getInitializerCode();
		// Only an initializer that is a CodeValue is rewritten, and its simple names are replaced.
		if (codeValue instanceof CodeValue) {
			CommandUtils.createCommandWithCheck(commandConsumer, var, "Colleciton Initializer Code", new CodeValue(StringUtilities.replaceSimpleNames(codeValue.getCode(), oldName, newName)));
		}
	}

	private static void createCodeFieldCommands(String oldName, String newName, Consumer<ICommand> commandConsumer, OMAbstractModelElement element) {
		for (PropertyEntry property : AnnotationAnalyser.getPropertyEntries((AbstractModelElement) element)) {
			// Only code fields whose value is a String and equals the old name exactly are
			// replaced; names inside longer code are left alone.
			if (property.isCodeField() && ModelUtilities.getPropertyValue(element, property.getPropertyName()) instanceof String) {
				String code = (String) ModelUtilities.getPropertyValue(element, property.getPropertyName());
				if (code.equals(oldName)) {
					CommandUtils.createCommandWithCheck(commandConsumer, element, property.getPropertyName(), newName);
				}
			}
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The return type lets callers write "throw sneakyThrow(t)", so the compiler sees the
		// branch end, while the original throwable is what actually propagates.
		throw (T) thrown;
	}

	private final ICommand command;
	private final String commandName;


	/**
	 * The wrapped command does the work and the name is only reported back; every lifecycle call
	 * is forwarded to it.
	 */
	public RenameCommand(ICommand command, String name) {
		this.command = command;
		this.commandName = name;
	}

	public void execute() {
		// Executing and redoing both run the wrapped command's execute.
		redo();
	}

	public String getCommandName() {
		return commandName;

	}

	public void redo() {
		command.execute();
	}

	public void undo() {
		command.undo();
	}

	/**
	 * The affected models are those of the wrapped command.
	 */
	public Set<OMModel> getModels() {
		return command.getModels();
	}
}
