/*
 * Builds property-change commands for the active object classes of the selected library's model
 * and runs them as one compound command on the workspace command stack, so the whole preparation
 * is a single undoable step. run passes the first selected element to processLibrary only when it
 * is a library. processLibrary excludes links and scale from build, sets which members show at
 * runtime, switches logging off except where it must stay, qualifies parameter types that name
 * model classes, and marks classes as flowchart blocks. addPropertyChangeCommand skips changes
 * that would not alter a value. The other helpers print reports to standard error or mark required
 * parameters across all workspace models.
 */
package com.miremex.actions.model;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.engine.UtilitiesStream;
import com.miremex.internal.util.FileUtils2;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommand;
import com.miremex.objectmodel.commands.RelatedCommandsFactory;
import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.ICustomModifierCode;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMMethodArgument;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMFunction;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.library.OMAOCEntry;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.util.CopiableSupport;
import com.miremex.util.Logger;
import com.miremex.util.StringUtilitiesEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Menu action that reacts to the current selection; it does nothing unless a library is the first
 * selected element.
 */
public class PrepareLibraryBlocksAction extends AbstractSelectionListenerAction {

	public PrepareLibraryBlocksAction(IWorkbenchWindow window) {
		super(window);
		setText("Prepare library blocks");
	}
	
	@Override
	public void run() {
		// Only structured selections are handled, and only their first element is used, so any
		// other selected libraries are ignored.
		if(actualSelecton instanceof IStructuredSelection) {
			Object selection = ((IStructuredSelection)actualSelecton).getFirstElement();
			if(selection instanceof OMLibrary) {
				processLibrary((OMLibrary)selection);
			}
		}
	}

	/**
	 * Walks every active object class of the library's whole model, not only the classes listed as
	 * library entries, and collects commands in cmds. Nothing changes until the single execute at
	 * the end. Each skip check in addPropertyChangeCommand compares against the model's current
	 * value, not against changes already queued.
	 */
	private void processLibrary(OMLibrary library) {
		final OMModel model = library.getModel();
		
		// Runs first, so ignored parameters and public functions are printed before any command is
		// built.
		reportIgnoredMembers(model);
		
		// The same flag serves as the new Exclude From Build value and as the Flowchart block
		// value set further down.
		boolean actionMode = true;
		
		final Boolean DONTSHOW = Boolean.FALSE;
		final Boolean SHOW = Boolean.TRUE;
		
		final Collection<OMActiveObjectClass> activeObjectClasses = model.getActiveObjectClasses() ;
		// Simple names of active object classes, Java classes and options lists; a parameter type
		// equal to one of these names gets the model's package name prepended later.
		final Set<String> modelClasses = UtilitiesStream.streamOfElements(activeObjectClasses, model.getJavaClasses(), model.getOptionsLists())
				.map(c -> c.getName()).collect(Collectors.toSet());

		final List<ICommand> cmds = new ArrayList<>();
		// Container links, agent links and the scale of each class get Exclude From Build set to
		// true.
		activeObjectClasses.stream().flatMap(c -> Stream.concat( UtilitiesStream.streamOfElements(c.getContainerLinks(),c.getAgentLinks()), Stream.of(c.getScale())) )
			.forEach(m -> {addPropertyChangeCommand(m, "Exclude From Build", actionMode, cmds);});

		// Shown at runtime: every parameter, functions that are public, not a no-argument toString
		// and not hidden API, and public plain and collection variables that are not hidden API.
		activeObjectClasses.stream()
			.flatMap(c -> 
				UtilitiesStream
					.streamOfElements(c.getParameters().stream()
							, c.getFunctions().stream().filter(m -> !isNonExposedFunction(m) && !ModelUtilities.isHiddenAPI(m))
							, c.getPlainVariables().stream().filter(m -> m.getAccessType() == AccessTypeEnum.publicAccess && !ModelUtilities.isHiddenAPI(m))
							, c.getCollectionVariables().stream().filter(m -> m.getAccessType() == AccessTypeEnum.publicAccess && !ModelUtilities.isHiddenAPI(m))
						)
					) 
			.forEach(m -> {addPropertyChangeCommand(m, "Show At Runtime", SHOW, cmds);});
			
		// Hidden at runtime: hidden-API children that carry custom modifier code, non-exposed
		// functions, non-public variables, and every embedded object, connector, event, dynamic
		// event and statechart element. A public variable marked as hidden API fits neither
		// filter, so its setting is left as it is.
		activeObjectClasses.stream()
			.flatMap(c -> 
			UtilitiesStream.streamOfElements(
					c.getChildren().stream().filter(m -> m instanceof ICustomModifierCode && ModelUtilities.isHiddenAPI((ICustomModifierCode)m))
					, c.getFunctions().stream().filter(m -> isNonExposedFunction(m))
					, c.getPlainVariables().stream().filter(m -> m.getAccessType() != AccessTypeEnum.publicAccess)
					, c.getCollectionVariables().stream().filter(m -> m.getAccessType() != AccessTypeEnum.publicAccess)
					, c.getEmbeddedObjects().stream()
					, c.getConnectors().stream()
					, c.getEvents().stream()
					, c.getDynamicEvents().stream()
					, c.getStateChartElements().stream()
			) )
			.forEach(m -> {addPropertyChangeCommand(m, "Show At Runtime", DONTSHOW, cmds);});
		
		// Only classes listed in the library's entries are checked here. Parameters and exposed
		// functions whose trimmed description is empty are printed as Class.member. The cast
		// expects each member to be a graphical element.
		library.getAocEntries().stream().map(e -> e.getActiveObjectClass())
			.flatMap(c -> UtilitiesStream.streamOfElements(
					c.getParameters().stream()
					, c.getFunctions().stream().filter(m -> !isNonExposedFunction(m))
			))
			.filter(m -> ((OMAbstractGraphicalElement)m).getDescription().trim().isEmpty())
			.forEach(m -> System.err.println("No description for: " + ModelUtilities.getContainer(m).getName() + "." + ((OMAbstractGraphicalElement)m).getName()));
		
		if(true) {
			// classes whose logging must not be switched off: they contain blocks with protected logging
			final Set<OMActiveObjectClass> keepLoggingClasses = activeObjectClasses.stream()
					.filter(a -> a.getEmbeddedObjects().stream().anyMatch(PrepareLibraryBlocksAction::isUnwantedLogging))
					.collect(Collectors.toCollection(() -> new HashSet<>()));
			// findAny().get() throws when no loaded library has that package name; the catch then
			// prints a message and the propagation below runs on the locally found classes alone.
			// Class names missing from that library are skipped by the filter.
			try {
				final Set<String> pmlBlocks = new HashSet<>(Arrays.asList("RackPick", "RackStore", "Seize", "Release",
						"PMLSettings", "ResourceSendTo", "Service", "Assembler"));
				keepLoggingClasses.addAll(MireMexWorkspace.getGlobalContext().getLibraries().stream()
						.filter(l -> l.getJavaPackageName().equals("com.miremex.libraries.processmodeling"))
						.findAny().get().getAocEntries().stream()
						.map(e -> e.getActiveObjectClass())
						.filter(a -> pmlBlocks.contains(a.getName()))
						.collect(Collectors.toList()));
			} catch (Exception e) {
				System.err.println("PML not found");
			}
			// propagate to classes embedding such classes until nothing new is added
			for(boolean added = true; added; added = keepLoggingClasses.addAll(activeObjectClasses.stream()
					.filter(a -> a.getEmbeddedObjects().stream()
							.anyMatch(m -> keepLoggingClasses.contains(m.getAocReference().getElement())))
					.collect(Collectors.toList()))) {
				System.out.println("PrepareLibraryBlocksAction.process() : " + keepLoggingClasses);
			}
			
			// Logging is set to false on all events and dynamic events, on embedded objects that
			// allow the change and whose class is not in the keep set, and on the class itself
			// when its name ends with "_xjal".
			activeObjectClasses.stream()
					.flatMap(a -> UtilitiesStream.streamOfElements(
								a.getEvents().stream()
								, a.getDynamicEvents().stream()
								, a.getEmbeddedObjects().stream().filter(m -> allowsLoggingChange(m) 
										&& !keepLoggingClasses.contains(m.getAocReference().getElement()))
								, Stream.of(a).filter(m -> m.getName().endsWith("_xjal"))
					))
					.forEach(m -> {addPropertyChangeCommand(m, "Logging", false, cmds);});
		} else {			
			// Sets Logging to true on every embedded object of every class.
			activeObjectClasses.stream().flatMap(a -> a.getEmbeddedObjects().stream())
					.forEach(e -> {addPropertyChangeCommand(e, "Logging", true, cmds);});
		}

		// Qualifies parameter types and parameter argument types that are bare model class names,
		// and marks each class as a flowchart block.
		for(OMActiveObjectClass c : activeObjectClasses ) {
			for(OMParameter p : c.getParameters()) {				
				// Example: model package "lib.pkg" and parameter type "Order", with Order in
				// modelClasses, gives the new type "lib.pkg.Order". An already qualified type is
				// not in the set of simple names, so it is left alone.
				if( modelClasses.contains(p.getType()) ) {
					addPropertyChangeCommand(p, "Type", model.getJavaPackageName() + "." + p.getType(), cmds);
					System.out.println(c.getName() + "." + p.getName() + " : " + p.getType());
				}
				// Argument types are rewritten on the elements of this list, and the list is
				// submitted as the new "Parameters" value only when at least one argument changed.
				final List<OMMethodArgument> params = CopiableSupport.copyListOfCopiable(p.getArguments());
				boolean modified = false;
				for(final OMMethodArgument pp : params) {
					if( modelClasses.contains(pp.getType()) ) {
						System.out.println(c.getName() + "." + p.getName() + "." + pp.getName() + " : " + pp.getType());
						pp.setType(model.getJavaPackageName() + "." + pp.getType());
						modified = true;
					}
				}
				if(modified) {
					addPropertyChangeCommand(p, "Parameters", params, cmds);					
				}
			}
			// actionMode is true here, so every class receives a Flowchart block change unless it
			// is already a flowchart block.
			if(actionMode) {
				addPropertyChangeCommand(c, "Flowchart block", actionMode, cmds);
			}
		}
		
		{
			// Reads the model before cmds run, so classes that are about to be marked as flowchart
			// blocks still appear in this report.
			final String nonFlowchartLibClasses = activeObjectClasses.stream().filter(c -> !c.isFlowchartBlock() && !c.getName().endsWith("_xjal"))
					.map(c -> c.getName()).collect( Collectors.joining(", ") );
			if( !nonFlowchartLibClasses.isEmpty()) {
				System.err.println("Found non-flowchart blocks w/o _xjal suffix: " + nonFlowchartLibClasses);
			}
		}
		
		// Skips execution for an empty list, so a run that changes nothing adds no entry to the
		// command stack.
		if(!cmds.isEmpty()){
			MireMexWorkspace.getCommandStack().execute(new CompoundCommand(getText(), cmds));
		}
	}

	/**
	 * True when the embedded object has logging on and its custom modifier code forbids changing
	 * it; any class containing such an object is kept out of the logging switch-off.
	 */
	private static boolean isUnwantedLogging(OMEmbeddedObject embo) {
		if(embo.isLogging()) {
			if(!allowsLoggingChange( embo ) ) {
				return true;
			}
		}
		return false;
	}
	
	private static boolean allowsLoggingChange(OMEmbeddedObject embo) {
		// The change is allowed unless the custom modifier code contains the marker text anywhere.
		return !embo.getCustomModifierCode().contains("PrepareLibraryBlocksAction_DONTCHANGE_LOGGING") ;
	}

	/**
	 * A function counts as not exposed when it is not public, or when it is a toString that takes
	 * no arguments.
	 */
	private static boolean isNonExposedFunction(OMFunction f) {
		return f.getAccess() != AccessTypeEnum.publicAccess
				||
				("toString".equals(f.getName()) && f.getArguments().isEmpty() );
	}
	
	/**
	 * Prints each embedded object parameter whose name starts with "onCancel", together with its
	 * value, for every class of the model.
	 */
	private void reportOnCancelParams(final OMModel model) {
		for(OMActiveObjectClass c : model.getActiveObjectClasses()) {
			for(OMEmbeddedObject embo : c.getEmbeddedObjects()) {
				for(OMParamNameValue pnv : embo.getParamNameValues()) {
					if(pnv.getName().startsWith("onCancel")) {
						System.err.println(c.getName() + " . "  + embo.getName() + " = " + pnv.getValue());
					}
				}
			}
		}
	}
	
	private void visitSortedClasses(OMModel model) {
		for(OMActiveObjectClass c : sortedActiveObjectClasses(model))
		{
		}
	}

	private static String replaceEntityWithAgent(String str) {
		str = str.replace("entity", "agent").replace("entities", "agents")
				 .replace("Entity", "Agent").replace("Entities", "Agents");
		System.out.println(str);
		return str;
	}

	/**
	 * Works across all workspace models. A parameter is keyed as package.Class:name, so parameters
	 * with equal names in different classes stay distinct.
	 */
	private static void markRequiredParams() {
		final Set<String> requiredParams = new HashSet<>();
		final Function<OMParameter, String> fullParamName = (p) -> 
			p.getModule().getJavaPackageName() + "." + p.getParent().getName() + ":" + p.getName();
			// Set.add returns true only on the first insert, so markAsRequired reports whether the
			// parameter was newly marked.
			final Predicate<OMParameter> markAsRequired = (p) -> requiredParams.add(fullParamName.apply(p));
			final Predicate<OMParameter> isRequired = (p) -> requiredParams.contains(fullParamName.apply(p));
			
			// Seeds the set with parameters whose editor is already required, skipping excluded
			// classes and excluded parameters.
			for(final OMModel m : MireMexWorkspace.getGlobalContext().getModels()) {
				for(final OMActiveObjectClass tagetClass : m.getActiveObjectClasses()) {
					if(tagetClass.isExcludeFromBuild()) 
						continue;
					
					for(OMParameter p : tagetClass.getParameters()) {
						if(p.isExcludeFromBuild())
							continue;
						
						if(p.getParamEditor().isRequiredParameter() ) {
							markAsRequired.test(p);
						}
					}
				}
			}
			
			final boolean modules = true;
			final Set<OMParameter> newParams = new LinkedHashSet<OMParameter>();
			// Repeats the full scan until a pass adds no new parameter, because a parameter marked
			// in one pass can make others required in the next.
			while(true) {
				int count = newParams.size();
				for(final OMModel m : MireMexWorkspace.getGlobalContext().getModels()) {
					final String sourceModule = modules ? m.getJavaPackageName() + "." : "";
					
					for(final OMActiveObjectClass sourceClass : m.getActiveObjectClasses()) {
						
						// Classes with no non-ignored parameters are skipped, since the name
						// alternation in the pattern would be empty.
						if(sourceClass.isExcludeFromBuild() || sourceClass.getParameters().stream().noneMatch(ModelUtilities::notIgnored) ) 
							continue;
						
						final boolean useIndexOf = true;
						// With useIndexOf true the pattern is used with matches(), so the whole
						// value must be a single parameter name, optionally followed by non-empty
						// parenthesized text and surrounded by whitespace. Example with parameters
						// delay and rate: " delay " and "delay(agent)" match, while "delay * 2"
						// and "delay()" do not.
						final Pattern pParams = Pattern.compile(
								(useIndexOf ? "\\s*" : "\\b") + "(" 
									+ sourceClass.getParameters().stream()
										.filter(ModelUtilities::notIgnored)
										.map(OMAbstractModelElement::getName).collect(Collectors.joining("|")) 
								+ ")(?:\\([^\\)]++\\))?" + (useIndexOf ? "\\s*" : "\\b") );
						
						for(final OMEmbeddedObject embo : sourceClass.getEmbeddedObjects()){
							if(embo.isExcludeFromBuild()) 
								continue;
							
							for(final OMParamValue pv : embo.getParamValues()) {
								
								// Only values given to parameters that are already required can
								// propagate the requirement to the enclosing class's parameter.
								if(!isRequired.test(pv.getParameter())) continue;
								
								final ICodeValue val = pv.getValue();
								if(ModelUtilities.isEmpty(val)) continue;
								
								final Matcher matcher = pParams.matcher(val.getCode());
								if( useIndexOf ? matcher.matches() : matcher.find() ) {
									// group(1) is always one of the names joined into the pattern,
									// so the lookup is expected to find the parameter.
									final OMParameter emboParam = Objects.requireNonNull(ModelUtilities
											.findByName(sourceClass.getParameters(), matcher.group(1)));
									
									// Only parameters marked for the first time are collected, so
									// seeds and repeats never enter newParams.
									if(markAsRequired.test(emboParam)) {
										System.err.println(String.format("%s - used in %s : %s", emboParam.getParent().getName() + "." + emboParam.getName(), embo.getName() + "." + pv.getParameter().getName(), val) );
										newParams.add(emboParam);
									}
								}
							}
						}
					}
				}
				// A pass that grew newParams triggers another full pass; otherwise the loop ends.
				if(newParams.size() != count) {
					continue;
				}
				break;
			}
			// Either logs that nothing was found, or sets Required Parameter on each collected
			// parameter's editor in one compound command.
			if(newParams.isEmpty()) {
				Logger.info("Couldn't find any additional params to mark as required.");
			} else {
				final List<ICommand> commands = new ArrayList<>();
				for(OMParameter p : newParams) {
					addPropertyChangeCommand(p.getParamEditor(), "Required Parameter", true, commands);
				}
				MireMexWorkspace.getCommandStack().execute(new CompoundCommand("Make " + newParams.size()+ " params 'required'" , commands));
			}
	}
	
	/**
	 * Prints parameters excluded from build and public functions excluded from build, class by
	 * class.
	 */
	private void reportIgnoredMembers(final OMModel model) {
		for(OMActiveObjectClass c : model.getActiveObjectClasses()) {
			for(OMParameter p : c.getParameters()) {
				if(p.isExcludeFromBuild()) {
					System.err.println("Found ignored parameter of " + c.getName() + ": " + p.getName());
				}
			}
			for(OMFunction f : c.getFunctions()) {
				if(f.getAccess() == AccessTypeEnum.publicAccess && f.isExcludeFromBuild()) {
					System.err.println("Found ignored public function of " + c.getName() + ": " + f.getName());
				}
			}
		}
	}
		
	
	/**
	 * Prints each library class's public functions and its parameters, including inherited ones,
	 * sorted by name. It then prints the method declarations of the model's Java classes whose
	 * text contains the word "interface".
	 */
	private void printLibraryDescription(OMLibrary l) 
	{
		l.getAocEntries().stream()
			.map(OMAOCEntry::getActiveObjectClass)
			.forEach(c->{

				System.err.println(c.getName());
				
				System.err.println("Functions:");
				streamInheritedMembers(c, OMAbstractContainerElement::getFunctions)
					.filter(m -> !m.isExcludeFromBuild() && m.getAccess()==AccessTypeEnum.publicAccess)
					.sorted(ModelUtilities.BY_NAME)
					.forEach(m->System.err.println("\t"+ m.getName() 
							+( ModelUtilities.isInternalAPI(m) ? " [INTERNAL API]" : "" ) 
							+ m.getArguments().stream().map(arg -> arg.getType() + " " + arg.getName() ).collect( Collectors.joining(", ", "(",")") )));
				
				System.err.println("Parameters:");
				streamInheritedMembers(c, OMActiveObjectClass::getParameters)
					.filter(m -> !m.isExcludeFromBuild())
					.sorted(ModelUtilities.BY_NAME)
					.forEach(m->System.err.println("\t"+ m.getName() + (ModelUtilities.isMethod(m) ? "()":"") + " : "
							+ ( ModelUtilities.isAction(m) ? "ACTION" : m.getUnitType() != UnitType.NONE ? m.getUnitType() : ModelUtilities.getGeneratedType(m) )
							+ ( (ModelUtilities.isAction(m) || ModelUtilities.isEmpty(m.getDefaultValue()) ) ? "" : " = " + "[" + replaceLineBreaks(m.getDefaultValue().getCode()) + "]") 
							+ ( (ModelUtilities.isMethod(m) || !StringUtilities.containsCode(m.getOnChangeCode()) ) ? "" : " onChange:" + "[" + replaceLineBreaks(m.getOnChangeCode()) + "]")
							))					;
				System.err.println( "-----------------------------------------------------------" );
			});
		System.err.println( "-----------------------------------------------------------" );
		System.err.println("Java Classes:");
		System.err.println( "-----------------------------------------------------------" );

		final ASTParser parser = StringUtilitiesEx.createASTParser();
		// The word-boundary test is purely textual, so it also matches "interface" inside comments
		// or strings; only matching classes are parsed.
		final Pattern pF = Pattern.compile("\\binterface\\b");
		l.getModel().getJavaClasses().stream()
			.filter(c -> !c.isExcludeFromBuild() && pF.matcher(c.getText()).find())
			.sorted(ModelUtilities.BY_NAME)
			.forEach(c -> {
				final List<String> list = new ArrayList<>();
				StringUtilitiesEx
					.parseASTForJava(parser, ASTParser.K_COMPILATION_UNIT, c.getText() )
					.accept(new ASTVisitor() {
					@Override
					public boolean visit(MethodDeclaration node) {
						// getReturnType2 is null for constructors, so a constructor prints with
						// "null" as its type.
						list.add(node.getName().getIdentifier() + "(...) : " + node.getReturnType2());
						return true;
					}
				});
				if(!list.isEmpty()) {
					System.err.println(c.getName());
					list.stream().sorted().forEach(m->System.err.println("\t"+m));
				}
			});
		
		System.err.println( "-----------------------------------------------------------" );
	}
	
	private static String replaceLineBreaks(final String text) {
		return StringUtilities.replaceLineSeparators(text, " ");
	}

	/**
	 * Flattens a member collection over the class and all its superclasses, starting with the
	 * class itself.
	 */
	private static<T> Stream<T> streamInheritedMembers(final OMActiveObjectClass cls, final Function<OMActiveObjectClass, Collection<T>> m) {
		return streamClassHierarchy(cls).flatMap(m.andThen(Collection::stream));
	}
	
	/**
	 * The do-while always adds the starting class, then climbs superclasses until getSuperClass
	 * returns null; a non-null class is required.
	 */
	private static Stream<OMActiveObjectClass> streamClassHierarchy(OMActiveObjectClass c) {
		final List<OMActiveObjectClass> classes = new ArrayList<>();
		do {
			classes.add(c);
			c = ModelUtilities.getSuperClass(c);
		} while(c!=null);
		return classes.stream();
	}
	
	/**
	 * Recursive form of the same walk, which appends the subclass's members before those of its
	 * superclasses.
	 */
	private static<T> void collectInheritedMembers(final List<T> members, final OMActiveObjectClass c, final Function<OMActiveObjectClass, Collection<T>> m) {
		members.addAll(m.apply(c));
		final OMActiveObjectClass superClass = ModelUtilities.getSuperClass(c);
		if(superClass != null) 
			collectInheritedMembers(members, superClass, m);
	}
	
	private void reportPortIssues(OMModel model) {
		// Used with matches(), so the whole constructor code must be "FlowchartMappedPort", an
		// optional <...> type argument and "(this)"; for example "FlowchartMappedPort<Agent>( this
		// )" passes, but anything with a prefix such as "new " does not.
		final Pattern customCreatorPattern = Pattern.compile("FlowchartMappedPort(?:\\<.*?\\>)?\\(\\s*this\\s*\\)");
		for(final OMActiveObjectClass cls : model.getActiveObjectClasses()) {
			for(OMPort port : cls.getPorts()) {
				// Each port is reported at most once: non-custom ports first, then custom ports
				// whose constructor code does not match.
				if(!port.isCustomPort()) {
					System.err.println("Found not custom port " + cls.getName() + ": " + port.getName());
					continue;
				}
				
				if(!customCreatorPattern.matcher(port.getConstructorCode()).matches()) {
					System.err.println("Found port with strange constructor " + cls.getName() + ": " + port.getName());
					continue;
				}
			}			
		}
	}
	
	/**
	 * For static parameters that are not excluded and have a unit type, prints an addUnitParamRule
	 * line built from the class, the name, the unit type, the unit and the default code, which is
	 * given twice.
	 */
	private void reportUnitParams(OMModel model) {
		for(OMActiveObjectClass c : sortedActiveObjectClasses(model))
		{
			for(OMParameter p : c.getParameters()) {
				if(!p.isExcludeFromBuild() && p.getUnitType() != UnitType.NONE && p.getModificator() == ModificatorEnum.STATIC) {
					System.err.println("addUnitParamRule(\"" + c.getName() + "\", \"" + p.getName() + "\", UnitType."+p.getUnitType()+
							", "+p.getUnitOfValue().getClass().getSimpleName()+"."+p.getUnitOfValue()+", \"" + p.getDefaultValue().getCode() + "\", \"" + 
									p.getDefaultValue().getCode() + "\");");
				}
			}
		}
	}
	
	/**
	 * Returns a sorted copy, so the model's own collection keeps its order; the comparison ignores
	 * case.
	 */
	private static List<OMActiveObjectClass> sortedActiveObjectClasses(OMModel model) {
		final ArrayList<OMActiveObjectClass> result = new ArrayList<>(model.getActiveObjectClasses()); 
		
		Collections.sort( result, new Comparator<OMActiveObjectClass>() {

			public int compareByName(OMActiveObjectClass c1, OMActiveObjectClass c2) {
				return c1.getName().compareToIgnoreCase(c2.getName());
			}
			
			@Override
			public int compare(OMActiveObjectClass o1, OMActiveObjectClass o2) {
				return compareByName(o1, o2);
			}
		} );
		
		return result;
	}

	/**
	 * The skip on equal values keeps no-op changes out of the compound command. For a non-skipped
	 * change, the factory registered for the property name may append further commands after the
	 * main one.
	 */
	private static void addPropertyChangeCommand(OMAbstractModelElement modelElement, String propertyName, Object newValue, List<ICommand> commands) {
		if(FileUtils2.areEqual(ModelUtilities.getPropertyValue(modelElement, propertyName), newValue))
			return;
		
		commands.add(new PropertyChangeCommand(new StructuredSelection(modelElement), propertyName, newValue));

		final RelatedCommandsFactory additionalCommand = RelatedCommandsFactory.get(propertyName);
		if(additionalCommand != null)
		{
			 additionalCommand.createAdditionalCommands(modelElement, newValue, commands);
		}
	}

	
}
