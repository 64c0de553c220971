/*
 * Works out which agent class fills each generic parameter of each embedded object in a
 * GenericContext, then answers lookups about the results. The constructor does all the work. It
 * creates one ParamNode per (object, generic parameter) pair plus one per object, and lets the
 * context link them into dependency lists. It then repeatedly walks that graph depth-first so each
 * node absorbs from its dependencies, stopping when a full round changes no node or the round cap
 * is hit. Substitutes given directly or through a typeIn parameter are resolved while nodes are
 * created. The parameter-name maps and per-object type substitutors are built lazily on first
 * query and reused, since the node maps are not changed after construction.
 */
package com.miremex.util.generic;

import com.miremex.codegen.CodeValueGenerator;
import com.miremex.objectmodel.elements.EntityCodeValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMGenericParameter;
import com.miremex.objectmodel.elements.graphical.OMGenericParameterSubstitute;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.references.OMItemReference;
import com.miremex.objectmodel.elements.references.ReferenceUtil;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.IGenericParamHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.javatuples.Pair;

public class GenericParamHolder implements IGenericParamHolder<OMEmbeddedObject> {
  /**
   * Caps the constructor's resolution rounds; if 100 rounds in a row each change some node, the
   * loop stops and the nodes keep whatever values they hold then.
   */
  private static final int MAX_ITERATIONS = 100;

  /**
   * Constant false, so every debug print in this class is skipped.
   */
  private static boolean isDebug() {
    return false;
  }

  /**
   * Builds the whole substitutor map on the first call; an object with no generic-parameter node
   * gets null here, which substituteGenericForType treats as leaving the type unchanged.
   */
  private PreprocessedSubstitutor substitutorFor(OMEmbeddedObject object) {
    if (this.substitutors == null) {
      this.buildSubstitutors();
    }
    return this.substitutors.get(object);
  }
  private void buildSubstitutors() {
    Map<OMEmbeddedObject, PreprocessedSubstitutor> substitutorMap = new HashMap<>();
    for (Map.Entry<Pair<OMEmbeddedObject, OMGenericParameter>, ParamNode> pair : nodesByKey.entrySet()) {
      OMGenericParameter gp = pair.getKey().getValue1();
      // A null parameter marks a node standing for a whole object, which carries no type mapping.
      if (gp == null) {
        continue;
      }
      OMEmbeddedObject object = pair.getKey().getValue0();
      PreprocessedSubstitutor substitutor = substitutorMap.get(object);
      // A substitutor is created for every object with at least one parameter node, even when none
      // of its substitutes has a value, so such an object gets an empty mapping rather than null.
      if (substitutor == null) {
        substitutor = new PreprocessedSubstitutor();
        substitutorMap.put(object, substitutor);
      }
      ParamNode node = pair.getValue();
      OMGenericParameterSubstitute substitute = node.getSubstitute();
      // Only substitutes with a non-empty value contribute a generic-type-name to code pair.
      if (!ModelUtilities.isEmpty(substitute.getValue())) {
        String genericTypeName = ModelUtilities.getGenericTypeName(gp);
        substitutor.mapping.put(genericTypeName, substitute.getValue().getCode());
      }
    }
    this.substitutors = substitutorMap;
  }

  @Override
  public OMGenericParameterSubstitute getGenericParameterValue(OMEmbeddedObject object, OMGenericParameter genericParameter) {
    // Looks up by the (object, parameter) pair; a pair that was never collected, such as one for
    // an ignored object, gives null.
    ParamNode node = nodesByKey.get(new Pair<>(object, genericParameter));
    if (node == null) {
      return null;
    }
    return node.getSubstitute();
  }

  @Override
  public String substituteGenericForType(String type, OMEmbeddedObject object) {
    // A null or whitespace-only type becomes Object before any substitution is tried.
    if (type == null || (type.trim().length() == 0)) {
      return "Object";
    }
    PreprocessedSubstitutor substitutor = this.substitutorFor(object);
    if (substitutor == null) {
      return type;
    }
    return substitutor.process(type);
  }

  /**
   * All resolution happens here, so a holder is complete once constructed and its query methods
   * only read node results.
   */
  GenericParamHolder(GenericContext context) {
    if (isDebug()) System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
    this.context = context;
    collectNodes();
    // This first pass leaves nodes FINISHED, so the loop's first round skips them in visit and
    // only its commitState calls matter; commitState resets them so later rounds walk the graph
    // again.
    for (ParamNode node : dependencies.keySet()) {
      visit(node);
    }
    // Resolution loop
    int count = 0;
    while (count < MAX_ITERATIONS) {
      ParamNode[] nodes = dependencies.keySet().toArray(new ParamNode[0]);
      for (ParamNode node : nodes) {
        visit(node);
      }
      boolean foundChange = false;
      // The non-short-circuit |= commits every node, which matters because commitState also resets
      // each node's visit marker for the next round.
      for (ParamNode node : nodes) {
        foundChange |= commitState(node);
      }
      if (isDebug()) {
        for (ParamNode node : nodes) {
          if (node.parameter != null) {
            System.out.print(node.object.toString() + " (" + node.parameter + "): ");
            System.out.println(node.getSubstitute());
          }
        }
        System.out.println("-------------------------------------------");
      }
      // A round in which no node's agent class or state changed is a fixed point, so more rounds
      // would give the same result.
      if (!foundChange) {
        if (isDebug()) System.out.println("Number of iterations: " + (count + 1));
        break;
      }
      ++count;
    }
    if (isDebug()) {
      if (count == MAX_ITERATIONS) {
        System.out.println("WARNING: Maximum number of iterations reached: " + MAX_ITERATIONS);
      }
    }
  }

  // Commits state and returns if anything has changed
  private static boolean commitState(ParamNode node) {
    // Agent class and state are compared by reference with the values saved at the previous
    // commit; resetting the visit marker lets the next round reprocess the node.
    boolean foundChange = (node.aoc != node.previousAoc) ||
            (node.state != node.previousState);
    node.previousAoc = node.aoc;
    node.previousState = node.state;
    node.visit = VisitState.NOT_VISITED;
    return foundChange;
  }

  private void collectNodes() {
    // Each list starts empty and context.register fills in which nodes each node depends on.
    dependencies = new HashMap<>();
    nodesByKey = new HashMap<>();
    for (OMEmbeddedObject object : context.getEmbeddedObjects()) {
      if (ModelUtilities.isIgnored(object)) {
        continue;
      }
      // An embedded object whose agent type reference is unresolved aborts the whole analysis with
      // a RuntimeException.
      if (!object.getAocReference().isResolved()) {
        throw new RuntimeException("Internal error: Couldn't find Agent Type: " +
                                                         object.getAocReference().getFullReadableName());
      }
      if (!object.getAocReference().getElement().isGeneric()) {
        // concrete EO
        ParamNode node = new ParamNode(object, null);
        dependencies.put(node, new ArrayList<>());
        nodesByKey.put(node.key, node);
        continue;
      }
      // generic EO
      for(ParamNode node : expandGenericNodes(object)) {
        dependencies.put(node, new ArrayList<>());
        nodesByKey.put(node.key, node);
      }
      // special node for the object itself
      ParamNode node = new ParamNode(object, null);
      dependencies.put(node, new ArrayList<>());
      nodesByKey.put(node.key, node);
    }
    // present nodes built so far to the context, which registers the dependencies between them
    context.register(dependencies, nodesByKey);
  }

  @SuppressWarnings("unchecked")
  private List<ParamNode> expandGenericNodes(final OMEmbeddedObject object) {
    List<ParamNode> nodes = new ArrayList<>();
    // Each substitute yields one node: a filled-in value is resolved by name at once, while an
    // empty one may get a type from its typeIn parameter or later through propagation in visit.
    for (OMGenericParameterSubstitute substitute: (List<OMGenericParameterSubstitute>) (List) object.getGenericParameterSubstitutes()) {
      ParamNode node = null;
      if (!ModelUtilities.isEmpty(substitute.getValue())) {
        node = resolveSubstitute(object, substitute);
      } else {
        node = new ParamNode(object, substitute.getGenericParameterReference().getElement());
        resolveTypeInParameter(node);
      }
      nodes.add(node);
    }
    return nodes;
  }

  private ParamNode resolveSubstitute(final OMEmbeddedObject object, final OMGenericParameterSubstitute substitute) {
    OMGenericParameter gp = substitute.getGenericParameterReference().getElement();
    ParamNode node = new ParamNode(object, gp);
    node.substitute = substitute;
    String value = substitute.getValue().getCode();
    node.setAoc(ModelUtilities.getAocByName(value, node.object));
    // The node is marked RESOLVED whatever the name lookup returned.
    node.state = ResolutionState.RESOLVED;
    return node;
  }

  /**
   * Resolves typeIn parameter for a generic parameter.
   * Also sets the resolved state.
   *
   * @param node ParamNode for a generic parameter
   */
  private static void resolveTypeInParameter(ParamNode node) {
    // check paramNode.parameter.getTypeIn() and fetch its value if needed
    OMItemReference typeInRef = node.parameter.getTypeInReference();
    // With no typeIn reference, or one that does not point to an OMParameter, the node keeps its
    // initial state and is left for propagation.
    if (typeInRef == null) {
      return;
    }
    if (!(typeInRef.getElement() instanceof OMParameter)) {
      return;
    }
    OMParameter typeInParam = ((OMParameter) typeInRef.getElement());
    // resolve value
    ICodeValue typeInValue = node.object.getParamValue(typeInParam).getValue();
    if (!ModelUtilities.isEmpty(typeInValue)) {
      // An entity value takes the agent type of its embedded object, or null when that reference
      // is not OK.
      if (typeInValue instanceof EntityCodeValue) {
        EntityCodeValue entityCodeValue = (EntityCodeValue) typeInValue;
        OMClassReference ref = entityCodeValue.getEntityEmbeddedObject().getAocReference();
        node.aoc = ReferenceUtil.isOK((IReference) ref) ? (OMActiveObjectClass) ref.getElement() : null;
      } else {
        String value = typeInValue.getCode();
        node.aoc = aocFromCode(node, value);
      }
    } else {
      // fall back to the default substitution
      String strValue = GenericParamUtils.getDefaultSubstitution(node.parameter.getValue().getCode());
      node.aoc = ModelUtilities.getAocByName(strValue, node.object);
    }
    // Reached for every typeIn parameter, so even a null agent class counts as RESOLVED.
    node.state = ResolutionState.RESOLVED;
  }

  /**
   * "new MyAgent()" captures "MyAgent". The capture stops at the first '(' or whitespace.
   */
  private static Pattern NEW_CLASS_PATTERN = Pattern.compile("new[\\s]+([^\\s(]+)[(]");

  /**
   * For example "new Truck(5)" matches the first pattern and Truck is looked up by name, but "new
   * Truck ()" does not, because the pattern needs '(' right after the name; AGENT_CLASS_PARSER is
   * tried next, and null is returned if neither matches.
   */
  private static OMActiveObjectClass aocFromCode(final ParamNode node, String value) {
    Matcher matcher = NEW_CLASS_PATTERN.matcher(value);
    if (matcher.find()) {
      return ModelUtilities.getAocByName(matcher.group(1), node.object);
    }
    // or try the agent class parser
    Matcher agentMatcher = CodeValueGenerator.AGENT_CLASS_PARSER.matcher(value);
    if (agentMatcher.find()) {
      return ModelUtilities.getAocByName(agentMatcher.group(1), node.object);
    }
    return null;
  }

  @Override
  public OMActiveObjectClass getAOCFromName(final OMActiveObjectClass genericContainer, final OMEmbeddedObject object, String typeName) {
    // Non-generic containers have no parameters, so no name can be resolved against them.
    if (!genericContainer.isGeneric()) {
      return null;
    }
    // find the parameter for typeName, then its node
    Map<String, OMGenericParameter> parameterMap = parameterMapFor(genericContainer);
    OMGenericParameter parameter = parameterMap.get(typeName);
    // The parameter found by name plus the object form the same key that collectNodes used.
    ParamNode node = nodesByKey.get(new Pair<>(object, parameter));

    if (node == null) {
      return null;
    }

    return node.aoc;
  }

  @SuppressWarnings("unchecked")
  private Map<String, OMGenericParameter> parameterMapFor(OMActiveObjectClass genericContainer) {
    if (parameterMaps == null) {
      parameterMaps = new HashMap<>();
    }
    Map<String, OMGenericParameter> pmap = parameterMaps.get(genericContainer);
    if (pmap == null) {
      pmap = new HashMap<>();
      for (OMGenericParameter p : (List<OMGenericParameter>) (List) genericContainer.getGenericParameters()) {
        String key = parameterKey(p);
        pmap.put(key, p);
      }
      parameterMaps.put(genericContainer, pmap);
      return pmap;
    }
    return pmap;
  }

  private static Pattern NON_SPACE_PATTERN = Pattern.compile("[^\\s]+");

  /**
   * Takes the first run of non-space characters of the parameter's declared code, so "T extends
   * Agent" gives key T; a code with no such run gives null.
   */
  private String parameterKey(OMGenericParameter p) {
    String genericName = p.getValue().getCode();
    Matcher matcher = NON_SPACE_PATTERN.matcher(genericName);
    if (matcher.find()) {
      return matcher.group(0);
    }
    return null;
  }

  private void visit(ParamNode node) {
    if (node.parameter == null) {
      // nodes of the objects themselves are not resolved
      return;
    }
    // Overridden nodes are never recomputed from dependencies, and FINISHED nodes were already
    // handled this round.
    if ((node.override != null) || (node.visit == VisitState.FINISHED)) {
      return;
    }
    // VISITED means the node is still on the current depth-first path, so reaching it again is a
    // cycle; returning stops endless recursion and leaves the cycle to settle over later rounds.
    if (node.visit == VisitState.VISITED) {
      return;
    }
    node.visit = VisitState.VISITED;
    // Each dependency is finished before it is absorbed, so values flow from dependencies into
    // this node within one pass.
    for (ParamNode dep : dependencies.get(node)) {
      if (dep == null) {
        // unresolved dependency
        continue;
      }
      visit(dep);
      node.absorb(dep);
    }
    node.visit = VisitState.FINISHED;
  }

  // Model analysis data
  private GenericContext context;
  /**
   * Maps each node to the nodes it absorbs from; its key set is the full node set that the
   * resolution loops iterate.
   */
  private Map<ParamNode, List<ParamNode>> dependencies;
  /**
   * Keyed by (object, generic parameter), with a null parameter for the node standing for the
   * whole object.
   */
  private Map<Pair<OMEmbeddedObject, OMGenericParameter>, ParamNode> nodesByKey;
  /**
   * Both this and substitutors are filled lazily on first query and kept for the holder's
   * lifetime.
   */
  private Map<OMActiveObjectClass, Map<String, OMGenericParameter>> parameterMaps;
  private Map<OMEmbeddedObject, PreprocessedSubstitutor> substitutors;
}
