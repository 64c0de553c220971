/*
 * Collects JDT completion proposals for a compilation unit and orders them for the model element
 * being edited. accept takes each proposal's declaring type from its signature and hands it to
 * addProposal, which computes an integer rank and stores the UI proposal in a bucket for that
 * rank. getProposals returns the buckets in ascending rank, each sorted by display string, so a
 * lower rank appears earlier.
 */
package com.miremex.views.fulljava.completion;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.views.fulljava.completion.common.AbstractCompletionRequestor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.CompletionProposal;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.ui.text.java.IJavaCompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Java editor completion proposal collector.
 */
public class EditorCompletionRequestor extends AbstractCompletionRequestor
{
  private static final int BASE_RANK = 100;
  
  private final String packageName;
  private final String elementName;
  
  /**
   * Buckets keyed by rank; proposals with equal rank share one list and keep insertion order until
   * getProposals sorts them.
   */
  private final Map<Integer, List<ICompletionProposal>> proposalsByRank = new HashMap<Integer, List<ICompletionProposal>>();

  public EditorCompletionRequestor(ICompilationUnit compilationUnit, OMAbstractModelElement element)
  {
    super(compilationUnit);
    this.packageName = element.getModel().getJavaPackageName();
    this.elementName = element.getName();
  }
 
  @Override
  public void accept(CompletionProposal proposal)
  {
    // Proposals rejected by validate are dropped without a rank.
    if (!validate(proposal)) return;

    // declaring type:
    String declType = ""; //$NON-NLS-1$
    char[] dsc = proposal.getDeclarationSignature();
    if (dsc != null) 
    {
      String ds = String.valueOf(dsc);
      // The declaration signature is a JDT type signature such as "Ljava.util.List;". Dropping the
      // trailing ';' leaves "Ljava.util.List", which is why later checks use contains rather than
      // equals. A type reference's signature is its package name, which has no ';' and is kept
      // whole.
      declType = ds.endsWith(";") ? ds.substring(0, ds.length() - 1) : ds; //$NON-NLS-1$
    }

    String completionString = String.valueOf(proposal.getCompletion());
    addProposal(proposal, completionString, declType);
  }
  
  /**
   * Add proposal
   */
  private void addProposal(CompletionProposal proposal, String completionString, String declType)
  {
    int kind = proposal.getKind();
    Integer rank = 0;
    // Ranks start at Integer.MIN_VALUE and are spaced 1000 apart by kind: local variables 1,
    // variable declarations 2, fields 3, methods 4, types 12 to 20. Any other kind keeps rank 0,
    // which sorts after all of these.
    Integer BASE = Integer.MIN_VALUE;
    switch (kind)
    {
      case CompletionProposal.FIELD_REF:
      {
        rank = BASE + 1000 * 3;
        break;
      }
      case CompletionProposal.LOCAL_VARIABLE_REF:
      {
        rank = BASE + 1000 * 1;
        break;
      }
      case CompletionProposal.METHOD_REF:
      {
        rank = BASE + 1000 * 4;
        break;
      }
      case CompletionProposal.TYPE_REF:
      {
        // Among types, those whose signature contains the model's package come first, then
        // com.miremex.engine, then other com.miremex types, then the rest. The checks must run in
        // this order because com.miremex also matches the engine package.
        if (packageName != null && declType.contains(packageName)) rank = BASE + 1000 * 12;
        else if (declType.contains("com.miremex.engine")) rank = BASE + 1000 * 13; //$NON-NLS-1$
        else if (declType.contains("com.miremex")) rank = BASE + 1000 * 14; //$NON-NLS-1$
        else rank = BASE + 1000 * 20;
        break;
      }
      case CompletionProposal.VARIABLE_DECLARATION:
      {
        rank = BASE + 1000 * 2;
        break;
      }
    }
    
    int flags = proposal.getFlags();
    // Static members move 500 later and static finals 5500 later, so a static final field lands at
    // MIN_VALUE+8500, after plain methods at MIN_VALUE+4000.
    if (Flags.isStatic(flags)) 
    {
      rank += 500;
      if (Flags.isFinal(flags)) rank += 5000;
    }
    // Members declared in a type whose signature contains the element's name move 500 earlier.
    if (declType.contains(elementName)) rank -= 500;
    // Adding MAX_VALUE to a MIN_VALUE-based rank gives a small non-negative number. A field named
    // with a leading underscore gets MIN_VALUE+3000+MAX_VALUE = 2999, which places it after every
    // non-underscore proposal of the listed kinds.
    if (completionString.startsWith("_")) rank += Integer.MAX_VALUE; //$NON-NLS-1$ 
    
    IJavaCompletionProposal base = createJavaCompletionProposal(proposal);
    if (base != null)
    {
      List<ICompletionProposal> proposals = proposalsByRank.get(rank);   
      if (proposals == null)
      {
        proposals = new ArrayList<ICompletionProposal>();
        proposalsByRank.put(rank, proposals);
      }
      proposals.add(base);
    }
  }

  @Override
  public List<ICompletionProposal> getProposals()
  {
    // sort all keys
    Set<Integer> keys = new HashSet<Integer>(proposalsByRank.keySet());  
    Integer[] array = keys.toArray(new Integer[keys.size()]);
    Arrays.sort(array);

    // save result
    List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
    for (Integer key : array)
    {
      List<ICompletionProposal> subProposals = proposalsByRank.get(key);
      if (subProposals != null) 
      {
        // Within a bucket, display strings are compared ignoring case. Null entries sort first and
        // are then skipped when the result is copied.
        Collections.sort(subProposals, new Comparator() 
        {
          public int compareProposals(ICompletionProposal p1, ICompletionProposal p2) 
          {
            if (p1 == null) return p2 == null ? 0 : -1;
            if (p2 == null) return 1;
            return (p1.getDisplayString().compareToIgnoreCase(p2.getDisplayString()));
          }
          
          public int compare(Object o1, Object o2) 
          {
            return compareProposals((ICompletionProposal) o1, (ICompletionProposal) o2);
          }
        });
        
        for (ICompletionProposal proposal : subProposals)
        {
          if (proposal != null) proposals.add(proposal);
        }
      }
    }
    return proposals;
  }
}
