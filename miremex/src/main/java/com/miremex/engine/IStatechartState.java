package com.miremex.engine;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Collectors;

public interface IStatechartState<A extends Agent, T extends Enum<T> & IStatechartState<A, T>>
{
/**
 * This method returns the enumerator name as string, e.g. OWNER.
 */
public String name();


/**
 * Returns true if this state contains a given state (directly or transitively), false otherwise.
 */
public default boolean containsState(T state)
    {  return getStatesInside().contains(state);  }


/**
 * A state counts as simple when its set of states inside is empty.
 */
public default boolean isSimpleState()
    {  return getStatesInside().isEmpty();  }


/**
 * By default a state has no container, so it is treated as top-level.
 */
public default T getContainerState()
    {  return null;  }


@MireMexInternalAPI
@MireMexInternalCodegenAPI
public Collection<T> getSimpleStatesDeep();


/**
 * A simple state yields an empty list. Otherwise the result holds the simple states among those
 * inside, and it cannot be modified.
 */
@MireMexInternalCodegenAPI
public default Collection<T> calculateAllSimpleStatesDeep()
    {
    if (isSimpleState())
      return Collections.<T>emptyList();
    else
      return Collections.unmodifiableCollection(getStatesInside().stream()
          .filter(IStatechartState::isSimpleState)
          .collect(Collectors.toList()));
    }


public Set<T> getStatesInside();


@SuppressWarnings("unchecked")
@MireMexInternalCodegenAPI
public default Set<T> calculateStatesInside()
    {
    // A constant with its own body is an anonymous subclass whose class is not the enum itself, so
    // the enclosing enum class is used in that case.
    Class<T> enumClass = getClass().isEnum()
        ? (Class<T>)getClass()
        : (Class<T>)getClass().getEnclosingClass();

    // The set starts with this state. Every constant whose container is already in the set is then
    // added, repeating until a pass adds nothing, so nesting at any depth is reached. A top-level
    // constant's null container never matches, because EnumSet.contains(null) is false.
    Set<T> result = EnumSet.of((T)this);
    while (true)
      {
      boolean updated = false;
      for (T st: enumClass.getEnumConstants())
        if (result.contains(st.getContainerState()))
          updated |= result.add(st);

      if (!updated)
        break;
      }

    return Collections.unmodifiableSet(result);
    }


public Set<T> getFullState();


/**
 * Collects this state and each container above it, up to the top level.
 */
@MireMexInternalCodegenAPI
public default Set<T> calculateFullState()
    {
    Set<T> result = EnumSet.of((T)this);

    T st = (T)this;
    for (; st != null; st = st.getContainerState())
      result.add(st);

    return Collections.unmodifiableSet(result);
    }


/**
 * This method returns the ordinal of this enumerator (its position in its
 * enum declaration, where the initial constant is assigned an ordinal of zero).
 */
public int ordinal();


/**
 * Returns the enclosing statechart for this state.
 */
@MireMexInternalCodegenAPI
public Statechart<T> getStatechart(A agent);


/**
 * Returns false when the agent has no statechart for this state.
 */
@MireMexInternalAPI
public default boolean inState(Agent agent)
    {
    Statechart<T> sch = getStatechart((A)agent);
    return sch != null && sch.isStateActive((T)this);
    }
}
