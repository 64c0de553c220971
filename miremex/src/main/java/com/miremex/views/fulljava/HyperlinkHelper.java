package com.miremex.views.fulljava;

import com.miremex.actions.showin.ShowInGEAction;
import com.miremex.codegen.GenerationMode;
import com.miremex.codegen.markup.GlobalMarkerStorage;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.codegen.markup.JavaResource;
import com.miremex.internal.util.EditorUtils;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMMethodArgument;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMFunction;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorManager;
import com.miremex.util.CodeParsingUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.internal.core.SourceMethod;
import org.eclipse.jdt.internal.core.SourceType;
import org.eclipse.jdt.internal.ui.javaeditor.JavaElementHyperlink;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jdt.ui.actions.SelectionDispatchAction;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Links between generated Java source and the model: resolves JDT elements to active object
 * classes and their graphical elements, and builds hyperlinks that reveal them in the graphical
 * editor or in the Additional Code text.
 */
public class HyperlinkHelper {

	/**
	 * Tries to find AOC associated with provided  source type
	 * @param sourceType
	 * @return found {@link OMActiveObjectClass} or null if input type is not AOC
	 */
	public static OMActiveObjectClass findAoc(SourceType sourceType) {
		// find out name of outermost Java element(class)			
		SourceType outerSourceType = sourceType;
		// Nested types live inside the outermost generated class, so the climb stops at the
		// top-level type, whose simple name is matched against active object class names.
		while (outerSourceType.getParent() instanceof SourceType) {
			outerSourceType = (SourceType) outerSourceType.getParent();
		}
		SourceType outerType = outerSourceType;
		String outputterClassName = outerType.getElementName();
		// The model is picked by Java package name; if several share a package, the first one
		// wins.
		Optional<OMModel> modelOpt = MireMexWorkspace.getGlobalContext().getModels().stream()
				.filter(model -> model.getJavaPackageName().equals(outerType.getPackageFragment().getElementName())).findFirst();
		if(modelOpt.isPresent()) {
			return modelOpt.get().getActiveObjectClasses().stream().filter(omaoc -> omaoc.getName().equals(outputterClassName)).findFirst().orElse(null);
		}

		return null;
	}
	/**
	 * Tries to find corresponding graphical element for provided member
	 * @param omaoc
	 * @param member
	 * @return found {@link OMAbstractGraphicalElement} or null if input IMember is not corresponding to GE
	 */
	public static OMAbstractGraphicalElement findElement(OMActiveObjectClass omaoc, IMember member) {
		// A stream can be consumed only once; each branch below consumes it exactly once, either
		// by iterating it or by findFirst.
		Stream<OMAbstractGraphicalElement> s = omaoc.getGraphicalChildren().stream()//
			.filter(ge -> ge.getName().equals(member.getElementName()));
		if(member instanceof SourceMethod sourceMethod) {
			for(Iterator<OMAbstractGraphicalElement> iterator = s.iterator(); iterator.hasNext();) {
				OMAbstractGraphicalElement ge = iterator.next();
				if(ge instanceof OMFunction omFunction) {
					List<OMMethodArgument> methodArguments = omFunction.getArguments();
					// Overloads with a different parameter count are skipped before types are
					// compared.
					if(methodArguments.size() != sourceMethod.getNumberOfParameters()) {
						continue;
					}
					boolean argumentsOk = true;
					for (int i = 0; i < methodArguments.size(); i++) {
						OMMethodArgument omArg = methodArguments.get(i);
						String paramType = omArg.getType();
						// Rebuilds JDT's unresolved type signature from the model type, e.g.
						// "String" becomes "QString;", "String[]" becomes "[QString;" and "int" becomes "I".
						String typeName = Signature.createTypeSignature(paramType, false);
						if(!typeName.equals(sourceMethod.getParameterTypes()[i])) {
							argumentsOk = false;
							break;
						}
					}
					if(argumentsOk) {
						return ge;
					}
				}
			}
			// For methods there is no fallback to a name-only match; no matching OMFunction
			// signature means null.
			return null;
		}
		// Non-method members match by name alone, and the first graphical element with that name
		// is returned.
		return s.findFirst().orElse(null);
	}
	/**
	 * Create DoubleClick {@link IHyperlink} for provided {@link IJavaElement}
	 * @param region region that should be highlighted on hyperlink  
	 * @param element JDT element under consideration
	 * @return hyperlink or null if hyperlink is not valid and cannot be created
	 */
	public static IHyperlink createHyperLinkForGE(final IRegion region, final IJavaElement element) {
		// A SourceType is also an IMember. A nested type takes this branch through its enclosing
		// type, while a top-level type has no declaring type and falls through to the type branch
		// below.
		if(element instanceof IMember) {
			IMember member = (IMember) element;
			IType decl = member.getDeclaringType();
			if(decl instanceof SourceType) {
				SourceType st = (SourceType) decl;
				OMActiveObjectClass omaoc = findAoc(st);
				if(omaoc != null) {
					OMAbstractGraphicalElement omage = findElement(omaoc, member);
					if(omage != null) {
						SelectionDispatchAction action = createGraphicalEditorAction(omage);
						return new JavaElementHyperlink(region, action, element, true);
					}
					// The class was found but no element matches, so the link points into the
					// class's Additional Code instead.
					return createHyperLink(region, element, omaoc);
				}
				// Returns here without trying the type branch below.
				return null;
			}
		}
		if(element instanceof SourceType) {
			SourceType outerSourceType = (SourceType) element;
			OMActiveObjectClass omaoc = findAoc(outerSourceType);
			if(omaoc != null) {
				SelectionDispatchAction action = createGraphicalEditorAction(omaoc);
				return new JavaElementHyperlink(region, action, element, true);
			}
		}
		return null;
	}
	/**
	 * Creates an action for selected element. When selected action - will reveal GE in
	 * GraphicalEditor
	 * @param modelElement element to reveal.
	 */
	private static SelectionDispatchAction createGraphicalEditorAction(final OMAbstractModelElement modelElement) {
		 // The action is bound to the site of whatever part is active when the hyperlink is
		 // created.
		 IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage activePage = win.getActivePage();
		IWorkbenchPart part = activePage.getActivePart();
		IWorkbenchPartSite txtPartSite = part.getSite();
		return new SelectionDispatchAction(txtPartSite) {
			public void run(ISelection selection) {			
		           if(modelElement instanceof OMAbstractGraphicalElement omage) {
		        		EditorUtils.revealGraphicalElement(omage);
		           } else if(modelElement instanceof OMAbstractContainerElement omaoc) {
		        	ShowInGEAction.openGraphicalEditor(omaoc, null);
		           }		          
			  }
			};
	}
	/**
	 * Create a TextEditor {@link IHyperlink} for provided {@link IJavaElement}
	 * @param region region that should be highlighted on hyperlink  
	 * @param javaElement JDT element under consideration
	 * @param aoc Active Object Class
	 * @return hyperlink
	 */
	public static IHyperlink createHyperLink(final IRegion region, final IJavaElement javaElement,
			OMActiveObjectClass aoc) {
		IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage activePage = win.getActivePage();
		IWorkbenchPart part = activePage.getActivePart();
		IWorkbenchPartSite txtPartSite = part.getSite();
		final SelectionDispatchAction action = new SelectionDispatchAction(txtPartSite) {
			public void run(ISelection selection) {
				try {
					// With no class given, the element simply opens in the Java editor.
					if (aoc == null) {
						JavaUI.openInEditor(javaElement, true, true);
					} else {			
						JavaResource devJavaResource = ModelWorkSupport.tryGetJavaResource(aoc, GenerationMode.MODE_DEVELOPMENT);
						ICodePlace place = GlobalMarkerStorage.getMarker(devJavaResource, aoc, "Additional Code");
						AtomicReference<Integer> pos = new AtomicReference<Integer>();
						// Matches only the SimpleName that is a method's own name, since
						// parameters and return types have other parents. The first such name in
						// traversal order wins, so the first overload in the document is chosen.
						Predicate<ASTNode> predicate = node -> {
							if(node.getParent() instanceof MethodDeclaration) {
								MethodDeclaration decl = (MethodDeclaration) node.getParent();
								if(decl != null) {								
									if(decl.getName().getIdentifier().equals(javaElement.getElementName())) {
										if(node instanceof SimpleName sn) {
											pos.set(sn.getStartPosition());
											return true;
										}
									}
								}						
							}
							return false;
						};
						CompilationUnit cu = ASTParserHelper.parse(devJavaResource.getMasterDocument(), aoc);
						boolean valid = ASTParserHelper.checkASTTree(cu, predicate);
						// If no declaration matched, nothing is opened.
						if(valid) {							
							// The indicator offset is relative to the Additional Code marker, e.g.
							// a name at 1250 with the marker at 1200 gives 49.
							Indicator indicator = new Indicator(aoc, "Additional Code",
									-100, -100, pos.get() - place.getOffset() - 1, region.getLength());
										
							IndicatorManager.setActiveIndicator(indicator);
							ShowInGEAction.openGraphicalEditor(aoc, null);
						}
					}

				} catch (JavaModelException e) {
					// Checked JDT and workbench failures are rethrown unchecked because run cannot
					// declare them.
					throw new RuntimeException(e);
				} catch (PartInitException e) {
					throw new RuntimeException(e);
				}

			}
		};
		return new JavaElementHyperlink(region, action, javaElement, true);
	}
	/**
	 * Get {@link IJavaElement} from specified region
	 * @param node ASTNode in inspected region
	 * @param document hyperlink document
	 * @param region highlight region
	 * @return {@link IJavaElement} whose name matches the region text, or null
	 */
	public static IJavaElement getJavaElementFromNode(ASTNode node, IDocument document, IRegion region) {
		int offset = region.getOffset();
		// The lower bound is inclusive and the upper bound strict: a node starting at 10 with
		// length 5 accepts offsets 10 to 14 only.
		if(node.getStartPosition() <= offset && offset < node.getStartPosition() + node.getLength()) {
			IJavaElement element = null;
			if(node instanceof MethodInvocation) {
				element = javaElementOf(((MethodInvocation)node).resolveMethodBinding());
			} else if(node instanceof SuperMethodInvocation) {
				element=javaElementOf(((SuperMethodInvocation)node).resolveMethodBinding());
			} else if(node instanceof SimpleType) {
				element=javaElementOf(((SimpleType)node).resolveBinding());
			} else if(node instanceof Name) {
				element=javaElementOf(((Name)node).resolveBinding());
			} 
			if(element == null) {
				return null;
			}
			 // add navigation for Java element
			 try {
				String nodeName;
				nodeName = document.get(region.getOffset(), region.getLength());
				// The element is returned only when the highlighted text equals its simple name.
				if(element.getElementName().equals(nodeName)) {
					 return element;
				 }
			} catch (BadLocationException e) {
				// Not a good location, don't show any hyperlinks.
				return null;
			}
		}
		return null;

	}
	private static IJavaElement javaElementOf(IBinding binding) {
		return binding == null ? null : binding.getJavaElement();
	}
	/**
	 * JDT helper methods
	 *
	 */
	public class ASTParserHelper {
		/**
		 * Parse java document
		 * @param document The document to parse
		 * @return CompilationUnit parsed unit 
		 */
		public static CompilationUnit parse(IDocument document, OMAbstractModelElement aoc) {
			ASTParser parser = CodeParsingUtils.createASTParser();
			parser.setSource(document.get().toCharArray());
			// Resolving bindings from a char[] source requires both the project and the unit name
			// set below.
			parser.setResolveBindings(true);			
			parser.setProject(MireMexWorkspace.getGlobalContext().getModelWorkSupport(aoc.getModel()).getDevJavaProject());
			parser.setUnitName(aoc.getName() + ".class");
			return (CompilationUnit) parser.createAST(null);
		} 
		/**
		 * Traverse AST tree
		 * @param cu Compilation unit to traverse 
		 * @param predicate predicate to use against every node in tree
		 * @return true if some node passed the predicate, false otherwise
		 */
		public static boolean checkASTTree(CompilationUnit cu, Predicate<ASTNode> predicate) {
			AtomicBoolean valid = new AtomicBoolean(false);
			cu.accept(new ASTVisitor() {

				@Override
				public boolean preVisit2(ASTNode node) {
					// Once a match is found, every later node is pruned without testing or
					// visiting its children.
					if(valid.get()) {
						return false;
					}
					if (predicate.test(node)) {
						valid.set(true);
					}
					return super.preVisit2(node);
				}
			});
			return valid.get();
		}
	}
}
