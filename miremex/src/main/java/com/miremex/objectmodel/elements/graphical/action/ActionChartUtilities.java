/*
 * Builds undoable commands that keep an action chart's linked structure consistent when elements
 * are created or removed. Elements form chains through previous and next links. Decisions hold
 * true and false branches and loops hold a body, and the first element of a branch or body points
 * back to its owner through previous without being that owner's next. Creation can add a command
 * that appends a Return at the end of the top-level chain, plus, for a new Return, one that
 * detaches the element following an enclosing decision. Removal relinks neighbours through
 * property-change commands and queues removal of every nested and following element. The
 * predicates describe which chain endings are allowed.
 */
package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommand;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ContainerElementFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.StructuredSelection;

public class ActionChartUtilities {

	/**
	 * The consistency command comes first and the drop command second; either is omitted when its
	 * factory returns null.
	 */
	public static List<ICommand> createAdditionalCommandsForCreate(OMAbstractActionElement parent) {
		List<ICommand> commands = new ArrayList<ICommand>();
		
		ICommand command = createReturnConsistencyCommand(parent);
		if (command != null) {
			commands.add(command);
		}
		if (parent instanceof Return) {
			ICommand drop = createReturnDropCommand(parent);
			if (drop != null) {
				commands.add(drop);
			}
		}
		return commands;
	}
	
	public static ICommand createReturnDropCommand(OMAbstractActionElement oms) {
		if (oms.getParent() == null) return null;
		return new ICommand() {
			// These fields are filled by execute and reused by redo and undo, so redo only has an
			// effect after execute has recorded something.
			Decision d = null;
			OMAbstractActionElement next = null;
			IContainer c = null;
			
			@Override
			public void redo() {
				if (next != null) {
					d.setNext(null);
					if (next instanceof Return) {
						c.removeModelElement(next);
					} else {
						next.setPrevious(null);
					}					
				}
			}
			
			@Override
			public void execute() {
				OMAbstractActionElement oma = oms;
				// Walks back from the Return. On entering a decision from one of its branches, the
				// walk stops if the other branch is missing or can still fall through. If both
				// branches end without falling through and the decision has a next, that next is
				// recorded for detaching. Entering a loop body also stops the walk. For example,
				// if the true branch ends in the new Return, the false branch ends in a Return,
				// and the decision's next is X, then X is detached.
				while (oma.getPrevious() != null) {
					if (oma.getPrevious() instanceof Decision && oma.getPrevious().getNext() != oma) {
						Decision dec = (Decision) oma.getPrevious();						
						AbstractActionElement neigh = dec.getTrueAction() == oma ? dec.getFalseAction() : dec.getTrueAction();
						if (neigh == null || isReturnRequired(neigh)) {
							break;
						}
						// the other branch already returns, so the element after the decision is dropped
						if (dec.getNext() != null) {
							d = dec;
							break;
						}
					} else if (oma.getPrevious() instanceof AbstractLoop && oma.getPrevious().getNext() != oma) {
						// to child element, break
						break;
					}
					oma = oma.getPrevious();
				}
				if (d != null && d.getNext() != null) {
					next = d.getNext();
					d.setNext(null);
					// A following Return is removed from its container entirely; any other element
					// is only unlinked and remains in the model.
					if (next instanceof Return) {
						c = (IContainer) next.getParent();
						c.removeModelElement(next);					
					} else {
						next.setPrevious(null);
					}					
				}					
			}
			
			@Override
			public void undo() {
				if (next != null) {
					if (next instanceof Return) {
						c.addModelElement(next);					
					} else {
						next.setPrevious(d);
					}
					d.setNext(next);				
				}
			}
			
			@Override
			public String getCommandName() {
				return "";
			}
			
			@Override
			public final Set<OMModel> getModels() {
				// Models are taken from the container when a Return was removed, otherwise from
				// the decision.
				return ModelUtilities.getAMEModels(c != null ? (OMAbstractModelElement) c : d);
			}
			
		};
	}
	
	public static List<ICommand> createAdditionalCommandsForRemove(OMAbstractActionElement oms) {
		List<ICommand> commands = new ArrayList<ICommand>();
		// Removing the chart queues removal of its whole following chain. For any other element,
		// its neighbours are relinked, its branches or loop body are removed, and the chain before
		// it is checked for a missing Return.
		if (oms instanceof OMActionChart) {
			addRemovalCommands(oms.getNext(), commands);
		} else {
			if (oms.getPrevious() != null || oms.getNext() != null) {
				createFixingLinksCommands(oms, commands);
			}
			
			if (oms instanceof Decision) {
				Decision dec = (Decision) oms;
				addRemovalCommands(dec.getFalseAction(), commands);
				addRemovalCommands(dec.getTrueAction(), commands);
			} else if (oms instanceof AbstractLoop) {
				addRemovalCommands(((AbstractLoop) oms).getBodyAction(), commands);
			}

			if (oms.getPrevious() != null) {
				ICommand command = createReturnConsistencyCommand(oms.getPrevious());
				if (command != null) {
					commands.add(command);
				}
			}
		}
		return commands;
	}
	
	/**
	 * Recurses depth-first: the element, then its true, false or body sub-chains, then its
	 * following chain, so one command is queued per element.
	 */
	private static void addRemovalCommands(OMAbstractActionElement oms, List<ICommand> commands) {
		if (oms != null) {
			final OMAbstractActionElement element = oms;
			commands.add(new ICommand() {
				private IOrderableContainer ancestor;
				private OMAbstractModelElement neigh;
				
				@Override
				public void execute() {
					ancestor = (IOrderableContainer) element.getParent();
					// The following element is captured before removal, so undo can reinsert the
					// element at the same position.
					neigh = ancestor.getFollowingElement(element);
					redo();
				}
				
				@Override
				public void undo() {
					ancestor.insertBefore(element, neigh);
				}
				
				@Override
				public void redo() {
					ancestor.removeModelElement(element);
				}
				
				@Override
				public String getCommandName() {
					return "";
				}
				
				@Override
				public final Set<OMModel> getModels() {
					return ModelUtilities.getAMEModels((OMAbstractModelElement) ancestor);
				}
				
			});
			if (oms instanceof Decision) {
				addRemovalCommands(((Decision) oms).getTrueAction(), commands);
				addRemovalCommands(((Decision) oms).getFalseAction(), commands);
			} else if (oms instanceof AbstractLoop) {
				addRemovalCommands(((AbstractLoop) oms).getBodyAction(), commands);
			}
			addRemovalCommands(oms.getNext(), commands);
		}
	}

	public static ICommand createReturnConsistencyCommand(OMAbstractActionElement previous) {
		 OMAbstractActionElement oms = previous;
		// Walks back to the head of the chain; a command is built only when that head is an
		// OMActionChart, and null is returned otherwise.
		while (true) {
			if (oms.getPrevious() == null) 
				break;
			oms = oms.getPrevious();
		}
		final OMActionChart chart;
		if (oms instanceof OMActionChart) {
			chart = (OMActionChart)oms;
			final OMActiveObjectClass aoc = (OMActiveObjectClass) chart.getParent();
			return new ICommand() {
				Return returnElement;
				OMAbstractActionElement lastElement;

				@Override
				public void execute() {
					if (isReturnRequired(chart)) {
						lastElement = chart;
						while (true) {
							if (lastElement.getNext() != null) {
								lastElement = lastElement.getNext();
								continue;
							}
							break;
						}
						// The factory may return null, in which case nothing is linked and redo
						// and undo do nothing.
						returnElement = ContainerElementFactory.create(Return.class, aoc);
						if (returnElement != null) {
							returnElement.setPrevious(lastElement);
							lastElement.setNext(returnElement);
							aoc.addModelElement(returnElement);
						}
					}
				}

				@Override
				public void redo() {
					if (returnElement != null) {
						returnElement.setPrevious(lastElement);
						lastElement.setNext(returnElement);
						aoc.addModelElement(returnElement);
					}
				}

				@Override
				public void undo() {
					if (returnElement != null) {
						aoc.removeModelElement(returnElement);
						lastElement.setNext(null);
						returnElement.setPrevious(null);
					}
				}

				@Override
				public String getCommandName() {
					return "Return added for consistency";
				}
				@Override
				public final Set<OMModel> getModels() {
					Set<OMModel> models = ModelUtilities.getAMEModels(lastElement);
					models.addAll(ModelUtilities.getAMEModels(returnElement));
					return models;
				}

			};
		}
		return null;
	}

	/**
	 * Returns true when the chain starting at obj can reach its end without a Return or Break. It
	 * follows next to the end of the chain; a decision at the end requires a Return if a branch is
	 * missing or either branch requires one. For example, a decision whose true branch is a Return
	 * and whose false branch is missing gives true.
	 */
	public static boolean isReturnRequired(OMAbstractActionElement obj) {
		if (obj instanceof Return)
			return false;
		if (obj instanceof Break)
			return false;
		if (obj.getNext() != null)
			return isReturnRequired(obj.getNext());
		if (obj instanceof Decision) {
			Decision d = (Decision) obj;
			if (d.getTrueAction() == null
					|| d.getFalseAction() == null
					|| (isReturnRequired(d.getTrueAction()) == true 
					|| isReturnRequired(d.getFalseAction())) == true) {
				return true;
			}
			return false;
		}
		return true;
	}

	public static void createFixingLinksCommands(OMAbstractActionElement oms,
			List<ICommand> commands) {
		// Bypasses oms. Its predecessor's matching slot (true or false branch, loop body, or plain
		// next link) is set to oms's next, and that next element's previous is set to oms's
		// predecessor. For example, A→oms→B becomes A→B.
		if (oms.getPrevious() != null) {
			if ((oms.getPrevious() instanceof Decision) && (oms.getPrevious().getNext() != oms)) {
				Decision dec = (Decision) oms.getPrevious();
				commands.add(new PropertyChangeCommand(
					new StructuredSelection(dec),
					dec.getTrueAction() == oms ? "True Action" : "False Action",
					oms.getNext()));
			}else if (oms.getPrevious() instanceof AbstractLoop 
						&& oms.getPrevious().getNext() != oms) { // body
				AbstractLoop loop = (AbstractLoop) oms.getPrevious();
				commands.add(new PropertyChangeCommand(
						new StructuredSelection(loop),
						"Fisrt element of loop body",
						oms.getNext()));				
			} else {
				commands.add(new PropertyChangeCommand(new StructuredSelection(
						oms.getPrevious()), "Decision Link to Next Element",
						oms.getNext()));
			}
		}
		if (oms.getNext() != null) {
			PropertyChangeCommand e = new PropertyChangeCommand(
					new StructuredSelection(oms.getNext()), "Decision Link to Previous Element",
					oms.getPrevious());
			commands.add(e);
		}
	}

	public static boolean canHaveNext(OMAbstractActionElement obj) {
		// A decision can have a next when a branch is missing or when the last element of either
		// branch can have one. Only Return and Break are otherwise excluded.
		if (obj instanceof Decision) {
			Decision d = (Decision) obj;
			OMAbstractActionElement trueA = d.getTrueAction();
			if (trueA == null) {
				return true;
			}
			OMAbstractActionElement tmp = trueA;
			while (tmp.getNext() != null) {
				tmp = tmp.getNext();
			}

			if (canHaveNext(tmp))
				return true;

			OMAbstractActionElement falseA = d.getFalseAction();

			if (falseA == null) {
				return true;
			}

			if (falseA != null) {
				tmp = falseA;
				while (tmp.getNext() != null) {
					tmp = tmp.getNext();
				}
			}

			if (canHaveNext(tmp))
				return true;
			return false;

		} else {
			if (obj instanceof Return || obj instanceof Break) {
				return false;
			}
			return true;
		}
	}

	public static boolean canHavePrevious(OMAbstractActionElement obj) {
		if (obj instanceof OMActionChart)
			return false;
		return true;
	}
	
	public static boolean canBeDeleted(Return returnElement) {
		// Walks back from the Return. It is deletable once the walk reaches the start of a
		// decision branch or loop body, or a chain head that is not a chart, and not deletable
		// when the chain leads back to the chart itself.
		OMAbstractActionElement oms = returnElement;
		while (true) {		
			if (oms.getPrevious() == null) 
                return !(oms instanceof OMActionChart);
            if (oms.getPrevious() instanceof Decision) {
                Decision dec = (Decision) oms.getPrevious();		                
                if (dec.getTrueAction() == oms || dec.getFalseAction() == oms)
                    return true;
            } else if (oms.getPrevious() instanceof AbstractLoop) {
                AbstractLoop loop = (AbstractLoop) oms.getPrevious();		                
                if (loop.getBodyAction() == oms)
                    return true;
            }
            oms = oms.getPrevious();
        }				
	}
			
}
