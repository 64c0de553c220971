/*
 * Lets the user pick a Java type from the development projects of the workspace's models and opens
 * it where it belongs. The runner builds a search scope from each model's development Java project
 * and shows a type selection dialog. For a source type it looks up the owning active object class
 * and opens its graphical editor, reveals the type inside the class's "Additional Code" section,
 * or opens the class's Java editor, else the standard Java editor. The dialog reaches private
 * superclass fields by reflection to install its own label provider, which highlights matches
 * using the filter captured in createFilter.
 */
package com.miremex.actions;

import com.miremex.actions.showin.ShowInGEAction;
import com.miremex.actions.showin.ShowInJavaEditorAction;
import com.miremex.codegen.GenerationMode;
import com.miremex.internal.util.FileUtils2;
import com.miremex.internal.util.EditorUtils;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorManager;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;
import com.miremex.util.CodeParsingUtils;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.fulljava.HyperlinkHelper;
import com.miremex.views.properties.tabbed.PropertySheetPage;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.TypeNameMatch;
import org.eclipse.jdt.core.search.TypeNameRequestor;
import org.eclipse.jdt.internal.core.JavaProject;
import org.eclipse.jdt.internal.core.SourceType;
import org.eclipse.jdt.internal.core.manipulation.util.BasicElementLabels;
import org.eclipse.jdt.internal.core.search.JavaSearchScope;
import org.eclipse.jdt.internal.corext.util.OpenTypeHistory;
import org.eclipse.jdt.internal.corext.util.Strings;
import org.eclipse.jdt.internal.corext.util.TypeInfoFilter;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.jdt.internal.ui.JavaUIMessages;
import org.eclipse.jdt.internal.ui.dialogs.OpenTypeSelectionDialog;
import org.eclipse.jdt.internal.ui.javaeditor.EditorUtility;
import org.eclipse.jdt.internal.ui.util.ExceptionHandler;
import org.eclipse.jdt.ui.JavaElementLabels;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.BoldStylerProvider;
import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.FilteredItemsSelectionDialog;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Opens a type selection dialog over the development projects of all models
 * and shows the chosen type in the graphical editor, in the Java editor of its
 * active object class, or in the default Java editor.
 */
public class OpenTypeAction extends Action {

	/**
	 * Type selection dialog whose list, selection decoration and details area all share one
	 * TypeLabelProvider; the provider reads typeInfoFilter, which createFilter refreshes.
	 */
	static class OpenTypeDialog extends OpenTypeSelectionDialog {
		private TypeLabelProvider labelProvider;

		@SuppressWarnings("restriction")
		public OpenTypeDialog(Shell parent, boolean multi, IRunnableContext context,
				IJavaSearchScope scope, int elementKinds) {
			super(parent, multi, context, scope, elementKinds, null);

			try {
				// The field is looked up two superclasses above OpenTypeDialog's class, since
				// getDeclaredField only sees fields declared on that exact class; if any step
				// fails, the catch leaves labelProvider null and the inherited providers stay.
				Field f = this.getClass().getSuperclass().getSuperclass().getDeclaredField("fTypeInfoLabelProvider");
				f.setAccessible(true);

				// The existing provider is wrapped, not replaced, so images, listeners and image
				// decoration still come from it while the text is built here.
				labelProvider = new TypeLabelProvider(f.get(this));
				setListSelectionLabelDecorator(labelProvider);
				setListLabelProvider(labelProvider);


				// The shared open-type history is checked before the dialog lists its entries,
				// only when it reports that a check is needed.
				OpenTypeHistory history= OpenTypeHistory.getInstance();
				if (history.needConsistencyCheck()) {
					history.checkConsistency(new NullProgressMonitor());
				}

			} catch (Exception e) {
			}
		}

		@SuppressWarnings("restriction")
		@Override
		protected Control createDialogArea(Composite parent) {
			Control c = super.createDialogArea(parent);

			try {
				// Three superclasses up, the details viewer gets the same label provider as the
				// list; this runs after super.createDialogArea, whose returned control is passed
				// through unchanged.
				Field f = this.getClass().getSuperclass().getSuperclass().getSuperclass().getDeclaredField("details");
				f.setAccessible(true);

				((ContentViewer)f.get(this)).setLabelProvider(labelProvider);
			} catch (Exception e) {
			}

			return c;
		}

		@SuppressWarnings("restriction")
		@Override
		protected void fillViewMenu(IMenuManager menuManager) {
			// the view menu gets a throw-away manager, so it stays empty
			super.fillViewMenu(new MenuManager());
		}

		@SuppressWarnings("restriction")
		@Override
		protected FilteredItemsSelectionDialog.ItemsFilter createFilter() {
			// Each new filter replaces typeInfoFilter, so highlighting follows the pattern the
			// user currently types; if the lookup fails the field keeps its previous value,
			// possibly null.
			FilteredItemsSelectionDialog.ItemsFilter f = super.createFilter();

			try {
				Field fld = f.getClass().getDeclaredField("fTypeInfoFilter");
				fld.setAccessible(true);
				 typeInfoFilter = (TypeInfoFilter) fld.get(f);

			} catch (Exception e) {
			}

			return f;
		}
		/**
		 * Read by getStyledText; while null, no match highlighting is applied.
		 */
		private TypeInfoFilter typeInfoFilter;

		/**
		 * Produces the label "SimpleName" + CONCAT_STRING + package root label for TypeNameMatch
		 * elements and styles it, delegating everything else to the wrapped provider.
		 */
		@SuppressWarnings("restriction")
		private class TypeLabelProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider, ILabelDecorator {

			/**
			 * Both fields hold the same object cast to two interfaces; a failed cast throws in the
			 * constructor and is swallowed by the dialog constructor's catch.
			 */
			private final DelegatingStyledCellLabelProvider.IStyledLabelProvider styledDelegate;
			private final ILabelDecorator decorator;
			private StyledString.Styler styler;
			
			public TypeLabelProvider(Object labelProvider) {
				this.styledDelegate= (DelegatingStyledCellLabelProvider.IStyledLabelProvider) labelProvider;
				this.decorator= (ILabelDecorator) labelProvider;
			}

			private BoldStylerProvider boldStylerProvider;
			
			/**
			 * Created lazily from the dialog area's font, so it must not be requested before the
			 * dialog area exists; dispose releases it only if it was created.
			 */
			private BoldStylerProvider getBoldStylerProvider() {
				if (boldStylerProvider == null)
					boldStylerProvider= new BoldStylerProvider(getDialogArea().getFont());

				return boldStylerProvider;
			}
			
			/**
			 * Combines the qualifier colour with bold, used for package-pattern matches inside the
			 * grey qualifier part.
			 */
			private StyledString.Styler getQualifierStyler() {
				if (styler == null) {
					styler = new StyledString.Styler() {
						public void applyStyles(TextStyle textStyle) {
							StyledString.QUALIFIER_STYLER.applyStyles(textStyle);
							getBoldStylerProvider().getBoldStyler().applyStyles(textStyle);
						}
					};
				}
				return styler;
			}

			@Override
			public StyledString getStyledText(Object element) {
				// Example: for text "Agent" + CONCAT_STRING + root, idx is 5, so the name pattern
				// is matched only against "Agent", positions 5 to the end get the qualifier style,
				// and the package pattern is matched against the part after the separator.
				String text= getText(element);
				
				StyledString str= new StyledString(text);
				
				int idx= text.indexOf(JavaElementLabels.CONCAT_STRING);
				String pattern = typeInfoFilter != null ? typeInfoFilter.getNamePattern() : null;
				// A null or "*" pattern matches everything, so no bold regions are marked.
				if (pattern != null && !"*".equals(pattern)) {
					Strings.markMatchingRegions(str, 0, SearchPattern.getMatchingRegions(pattern, idx == -1 ? text : text.substring(0, idx), typeInfoFilter.getSearchFlags()), getBoldStylerProvider().getBoldStyler());
				}
				
				if (idx != -1) {
					str.setStyle(idx, text.length() - idx, StyledString.QUALIFIER_STYLER);
					
	                pattern = typeInfoFilter != null ? typeInfoFilter.getPackagePattern() : null;
					if (pattern != null && !"*".equals(pattern)) {
						// Matching regions are relative to the qualifier substring, so start
						// shifts them back to positions in the full label; the qualifier ends at
						// the next separator if there is one.
						int start= idx + JavaElementLabels.CONCAT_STRING.length();
						
						String qualifier;
						int end= text.indexOf(JavaElementLabels.CONCAT_STRING, start);
						if (end == -1) {
							qualifier= text.substring(start);
						} else {
							qualifier= text.substring(start, end);
						}
						Strings.markMatchingRegions(str, start, SearchPattern.getMatchingRegions(pattern, qualifier, typeInfoFilter.getPackageFlags()), getQualifierStyler());
					}
				}
				
				return str;
			}

			@Override
			public Image getImage(Object element) {
				return styledDelegate.getImage(element);
			}

			public Image decorateImage(Image image, Object element) {
				return decorator.decorateImage(image, element);
			}

			/**
			 * Returns the text unchanged, so decorating the selection adds nothing to the text
			 * built by getText.
			 */
			public String decorateText(String text, Object element) {
				return text;
			}

			@Override
			public String getText(Object element) {
				// Elements other than TypeNameMatch keep the wrapped provider's plain styled text.
				if (!(element instanceof TypeNameMatch))
					return styledDelegate.getStyledText(element).getString();
				
				StringBuilder sb= new StringBuilder();
				sb.append(((TypeNameMatch)element).getSimpleTypeName()).append(JavaElementLabels.CONCAT_STRING).append(getPackageRootLabel((TypeNameMatch)element));
				// The assembled label goes through BasicElementLabels.getJavaElementName as a
				// whole.
				return BasicElementLabels.getJavaElementName(sb.toString());
			}

			private String getPackageRootLabel(TypeNameMatch match) {
				IPackageFragmentRoot pcf= match.getPackageFragmentRoot();
				StringBuffer buf= new StringBuffer();

				long PACKAGE_ROOT_POST_QUALIFIED= 4398046511104L;
				JavaElementLabels.getPackageFragmentRootLabel(pcf, PACKAGE_ROOT_POST_QUALIFIED, buf);
				// Every occurrence of the literal "src.generated - " is removed from the root
				// label.
				return buf.toString().replace("src.generated - ", "");
			}

			@Override
			public void addListener(ILabelProviderListener listener) {
				styledDelegate.addListener(listener);
			}


			@Override
			public void dispose() {
				// The wrapped provider is disposed with this one, so it must not be shared
				// elsewhere.
				styledDelegate.dispose();
				if (boldStylerProvider != null)
					boldStylerProvider.dispose();
			}

			@Override
			public boolean isLabelProperty(Object element, String property) {
				return styledDelegate.isLabelProperty(element, property);
			}

			@Override
			public void removeListener(ILabelProviderListener listener) {
				styledDelegate.removeListener(listener);
			}
		}
	}

	/**
	 * Used both as the action id and as its command definition id by the no-argument constructor.
	 */
	public static final String OPEN_TYPE_COMMAND_ID = "com.miremex.commands.OpenTypeCommand";

	public static void refreshSearchIndices() {
		// The double-brace block marks the thread daemon before start, so it cannot keep the JVM
		// alive; the search runs off the calling thread.
		new Thread(OpenTypeAction::warmUpTypeIndex) {{setDaemon(true);}}.start();
	}

	private static void warmUpTypeIndex() {
		try {
			// The empty requestor drops every match, so the workspace-wide search is run only for
			// its effect; a JavaModelException is logged, not rethrown.
			new SearchEngine().searchAllTypeNames(null, 0, "_______________".toCharArray(), 8, 7, SearchEngine.createWorkspaceScope(), new TypeNameRequestor() {}, 3, new NullProgressMonitor());
		} catch (JavaModelException e) {
			ErrorHandlingUtils.log(e);
		}
	}

	/**
	 * When true, even a type named exactly like its active object class goes through the reveal or
	 * Java-editor path instead of opening the graphical editor directly.
	 */
	private final boolean javaEditorOnly;

	/**
	 * Only this constructor sets id, command id, text and image; instances from the boolean
	 * constructor carry none of them.
	 */
	public OpenTypeAction() {
		this(false);
		setId(OPEN_TYPE_COMMAND_ID);
		setActionDefinitionId(OPEN_TYPE_COMMAND_ID);
		setText(JavaUIMessages.OpenTypeAction_dialogTitle);
		setImageDescriptor(JavaPluginImages.DESC_TOOL_OPENTYPE);
	}

	public OpenTypeAction(boolean javaEditorOnly) {
		this.javaEditorOnly = javaEditorOnly;
	}


	@Override
	public void run() {
		// Each run uses a fresh runner, so no dialog or scope state is kept between invocations.
		new OpenTypeRunner().run();

	}

	class OpenTypeRunner extends org.eclipse.jdt.internal.ui.actions.OpenTypeAction {

		public void runWithEvent(Event event) {
			Shell shell= JavaPlugin.getActiveWorkbenchShell();

			JavaSearchScope searchScope = new JavaSearchScope(true);

			// Every model's development project is added; one JavaModelException aborts the whole
			// action as a RuntimeException.
			for (OMModel model : (Collection<OMModel>) (Collection) MireMexWorkspace.getGlobalContext().getModels()) {
				JavaProject devJavaProject = (JavaProject)ModelWorkSupport.getFor(model).getDevJavaProject();

				try {
					searchScope.add(devJavaProject, 1, new HashSet<>());
				} catch (JavaModelException e) {
					throw new RuntimeException(e);
				}
			}

			SelectionDialog dialog= createTypeSelectionDialog(shell, searchScope);

			// Any return code other than 0 (OK) cancels the action.
			if (dialog.open() != 0)
				return;

			Object[] types= dialog.getResult();
			// Only a result of exactly one element continues; nothing happens for zero or several.
			if (types == null || types.length != 1)
				return;
			try {
				IJavaElement typeCandidate= (IJavaElement) types[0];

				if (typeCandidate instanceof SourceType) {
					SourceType type1 = (SourceType) typeCandidate;

					// A null result skips straight to the standard Java editor below.
					OMActiveObjectClass omaoc = HyperlinkHelper.findAoc(type1);
					if (omaoc instanceof OMActiveObjectClass) {
						OMActiveObjectClass aoc = omaoc;

						// Example: for class "Agent", a type "Agent" opens the graphical editor,
						// while "Helper" declared in its code takes the reveal or Java-editor
						// path.
						if (javaEditorOnly || !aoc.getName().equals(type1.getElementName())) {
							if (FileUtils2.preferences.openTypesInGraphicalEditor.isEnabled()) {
								// A false result, when the name lies outside "Additional Code",
								// falls through to the standard Java editor.
								if (revealTypeInGraphicalEditor(aoc, type1)) {
									return;
								}
							} else {
								IEditorPart openEditor= ShowInJavaEditorAction.openJavaEditor(
										PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
										aoc);

								// A null editor also falls through to the standard Java editor.
								if (openEditor != null) {
									EditorUtility.revealInEditor(openEditor, typeCandidate);
									return;
								}
							}
						} else {
							ShowInGEAction.openGraphicalEditor(aoc, null);
							return;
						}
					}
					else if (omaoc instanceof OMExperiment) {
						ShowInGEAction.openGraphicalEditor(omaoc, null);
						return;
					}
				}

				// Reached for non-source types, types without an active object class, and every
				// failed path above.
				JavaUI.openInEditor(typeCandidate, true, true);
			} catch (CoreException e) {
				ExceptionHandler.handle(e,
						JavaUIMessages.OpenTypeAction_errorTitle,
						JavaUIMessages.OpenTypeAction_errorMessage);
			}
		}
		
		private static SelectionDialog createTypeSelectionDialog(Shell shell, JavaSearchScope searchScope) {
			OpenTypeDialog openTypeDialog = new OpenTypeDialog(shell, true, PlatformUI.getWorkbench().getProgressService(), searchScope, IJavaSearchConstants.TYPE);
			openTypeDialog.setTitle(JavaUIMessages.OpenTypeAction_dialogTitle);
			openTypeDialog.setMessage(JavaUIMessages.OpenTypeAction_dialogMessage);

			try {
				Field fld = openTypeDialog.getClass().getDeclaredField("fgFirstTime");
				fld.setAccessible(true);

				fld.set(openTypeDialog, false);


			} catch (Exception e) {
			}
			
			return openTypeDialog;
		}
		
		
	}
	
	/**
	 * Returns false without opening anything when findTypePosition gives null, letting the caller
	 * fall back.
	 */
	private static boolean revealTypeInGraphicalEditor(OMActiveObjectClass aoc, SourceType element) {
		Position at = findTypePosition(aoc, element);
		if (at == null) {
			return false;
		}

		ShowInGEAction.openGraphicalEditor(aoc, null);
		EditorUtils.selectElement(aoc);

		// Deferred 100 ms on the UI thread, so it runs after the editor opening and selection
		// above have been processed.
		PlatformUI.getWorkbench().getDisplay().timerExec (100, () -> {
			try {
				// The indicator's offset and length come from findTypePosition, so they are
				// relative to the "Additional Code" text, not the whole file.
				IndicatorManager.setActiveIndicator(new Indicator(aoc, "Additional Code", at.offset, at.length, 0, at.length, IndicatorTypeEnum.SEARCH, ""));
				IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(IPageLayout.ID_PROP_SHEET);
				view.getAdapter(PropertySheetPage.class).selectionChanged(view, new StructuredSelection(aoc));
			}
			catch (PartInitException e) {
				ExceptionHandler.handle(e,
						JavaUIMessages.OpenTypeAction_errorTitle,
						JavaUIMessages.OpenTypeAction_errorMessage);
			}
		});

		return true;
	}

	/**
	 * Returns the position of the type's name relative to the start of the
	 * "Additional Code" text, or null if it is not found there.
	 */
	private static Position findTypePosition(OMActiveObjectClass aoc, SourceType element) {
		final SourceType type = element;

		Position baseTextPosition = ModelWorkSupport.tryGetJavaResource(aoc, GenerationMode.MODE_DEVELOPMENT)
				.getPosition(aoc, "Additional Code");

		// Holds the match because the anonymous visitor cannot assign a local variable.
		AtomicReference<Position> typeAt = new AtomicReference<>();
		// The entire generated master document is parsed, while the section position is fetched
		// separately for the offset conversion.
		ASTNode ast = CodeParsingUtils.parseASTForJava(CodeParsingUtils.createASTParser(), ASTParser.K_COMPILATION_UNIT, ModelWorkSupport.tryGetJavaResource(aoc, GenerationMode.MODE_DEVELOPMENT).getMasterDocument().get());
		ast.accept(new ASTVisitor() {
			@Override
			public boolean visit(TypeDeclaration typeDeclaration) {
				SimpleName typeName = typeDeclaration.getName();
				// Returning false stops descent into the matched type only; sibling types are
				// still visited, and a later match overwrites the earlier one.
				if (typeName != null && typeName.getIdentifier().equals(type.getElementName())) {
					typeAt.set(new Position(typeName.getStartPosition(), typeName.getLength()));
					return false;
				}

				return true;
			}
		});

		if (typeAt.get() == null) {
			return null;
		}

		// A name before the section start yields null; no check is made against the section's end.
		if (typeAt.get().offset < baseTextPosition.offset) {
			return null;
		}

		// Example: section at 1200 and name at 1350 with length 5 give Position(150, 5).
		return new Position(typeAt.get().offset - baseTextPosition.offset, typeAt.get().length);
	}

	
}
