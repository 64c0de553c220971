/*
 * Computes layout geometry for action charts and builds two editing commands over their element
 * chains. Elements form chains through getNext and getPrevious, and decisions and loops hold
 * nested chains (true and false actions, loop bodies) whose first element's getPrevious is the
 * enclosing element. The width and height methods recurse through these chains and call one
 * another, and getElementSpacing folds a do-while body into the gap before the loop. The naming
 * command picks single-letter names not yet visible around an element, and the ordering command
 * reorders a chain with its nested branches inside its active class and can undo and redo that.
 */
package com.miremex.objectmodel.helpers;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.action.AbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.AbstractLoop;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.action.DoWhileLoop;
import com.miremex.objectmodel.elements.graphical.action.ForLoop;
import com.miremex.objectmodel.elements.graphical.action.LocalVariable;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.OMActionChart;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.draw2d.geometry.Point;

public class ActionChartHelper {
	/**
	 * returns position of the first element of true or false action of the decision according to its appearance
	 * @param decision - the decision element
	 * @param asTrue - true or false branch
	 * @return position of the first element of true or false action
	 */
	public static Point getBranchOffset( Decision decision, boolean asTrue ) {
		// Core values other than 0, 2, 4 and 5 leave this value unchanged, so the branch starts
		// straight under the decision at its full height.
		Point offset = new Point( 0, decision.getHeight() );
		// XOR with 4 flips the appearance for the false branch, so one switch serves both
		// branches; the two locals below then mean the requested branch and the other branch.
		int core = decision.getAppearance() ^ ( asTrue ? 0 : 4 );
		AbstractActionElement trueAction = asTrue ? decision.getTrueAction() : decision.getFalseAction();
		AbstractActionElement falseAction = asTrue ? decision.getFalseAction() : decision.getTrueAction();
		switch ( core ) {
		case 2: {
			// In case 2 the other branch also lies on the positive side, so its width plus a gap
			// of 10 is added before falling through.
			offset.x += getBranchWidth( falseAction, true ) + 10;
			// falls through
		}
		case 0: {
			offset.x += getBranchWidth( trueAction, false ) + 10;
			// Example: getBranchWidth(trueAction, false) returning 30 gives x = 40, a decision 100
			// wide raises it to 100/2+20 = 70, and y becomes half the height.
			offset.x = Math.max( (int)decision.getWidth() / 2 + 20, offset.x );
			offset.y /= 2;
			break;
		}
		case 5: {
			offset.x += getBranchWidth( falseAction, false ) + 10;
			// falls through
		}
		case 4: {
			offset.x += getBranchWidth( trueAction, true ) + 10;
			// Same magnitude rule as cases 0 and 2, but negated, so the branch starts on the
			// negative-x side.
			offset.x = -Math.max( (int)decision.getWidth() / 2 + 20, offset.x );
			offset.y /= 2;
			break;
		}
		}
		return offset;
	}

	/**
	 * calculates the width of true or false branch of decision
	 * 
	 * @param element - the first element of the branch
	 * @param asTrue  - true or false branch
	 * @return <i>width of branch</i>
	 */
	public static int getBranchWidth( OMAbstractActionElement element, boolean asTrue ) {
		// Keeps the largest extent of any element in the chain, so a null chain gives 0; plain
		// elements 80 and 120 wide give max(40, 60) = 60. asTrue picks the side measured, and
		// getBranchOffset uses the false side of a branch it shifts to positive x.
		int width = 0;
		while ( element != null ) {
			if ( element instanceof Decision ) {
				Decision decision = (Decision)element;
				int branchWidth = 0;
				int offset = (int)decision.getWidth() / 2 + 20;
				int appearance = decision.getAppearance();
				// From appearance 4 upward the true and false roles swap, so the switches on
				// appearance & 3 treat both ranges alike.
				AbstractActionElement trueAction = appearance < 4 ? decision.getTrueAction() : decision.getFalseAction();
				AbstractActionElement falseAction = appearance < 4 ? decision.getFalseAction() : decision.getTrueAction();
				if ( asTrue ) {
					switch ( appearance & 3 ) {
					case 1: {
						// The branch sits directly under the decision, so this side needs the
						// larger of half the decision and the branch's own extent.
						branchWidth = Math.max( (int)decision.getWidth() / 2, getBranchWidth( trueAction, true ) );
						break;
					}
					case 0: { 
						// The branch is shifted to this side (at least half the width plus 20, as
						// in getBranchOffset), and its own extent beyond its centre is added.
						branchWidth = Math.max( offset, getBranchWidth( trueAction, false ) + 10 );
						branchWidth += getBranchWidth( trueAction, true );
						break;
					}
					case 2: {
						// Both branches are shifted to this side, so the shift must clear the near
						// side of one, the far side of the other, and two gaps of 10.
						branchWidth = Math.max( offset, getBranchWidth( trueAction, false ) + getBranchWidth( falseAction, true ) + 20 );
						branchWidth += getBranchWidth( trueAction, true );
						break;
					}
					}
				} else {
					switch ( appearance & 3 ) {
					case 2: {
						branchWidth = Math.max( (int)decision.getWidth() / 2, getBranchWidth( falseAction, false ) );
						break;
					}
					case 0: { 
						branchWidth = Math.max( offset, getBranchWidth( falseAction, true ) + 10 );
						branchWidth += getBranchWidth( falseAction, false );
						break;
					}
					case 1: {
						branchWidth = Math.max( offset, getBranchWidth( falseAction, true ) + getBranchWidth( trueAction, false ) + 20 );
						branchWidth += getBranchWidth( falseAction, false );
						break;
					}
					}
				}
				width = Math.max( width, branchWidth );
			} else if ( element instanceof AbstractLoop ) {
				AbstractLoop loop = (AbstractLoop)element;
				// Example: a loop 100 wide whose body is one 60-wide element gives max(70, 30+20)
				// = 70.
				width = Math.max( width, (int)loop.getWidth() / 2 + 20 );
				width = Math.max( width, getBranchWidth( loop.getBodyAction(), asTrue ) + 20 );
			} else {
				width = Math.max( width, (int)element.getWidth() / 2 );
			}
			element = element.getNext();
		}
		return width;
	}  

	/**
	 * Gets height of action chart element
	 * @param element - action chart element.
	 * @return <b>the height of the element including its nested branches or loop body.</b>
	 */
	public static double getElementHeight( OMAbstractActionElement element ) {
		if ( element instanceof Decision ) {
			Decision decision = (Decision)element;
			int appearance = decision.getAppearance();
			int minHeight = (int)decision.getHeight() + 30;
			OMAbstractActionElement falseAction = decision.getFalseAction();
			// Appearances 2 and 5 start the false branch at full decision height and the others at
			// half, matching the y that getBranchOffset gives that branch.
			int height = ( appearance == 2 || appearance == 5 ) ? (int)decision.getHeight() : (int)decision.getHeight() / 2;
			height += getElementSpacing( decision, falseAction );
			while ( falseAction != null ) {
				height += getElementHeight( falseAction );
				height += getElementSpacing( falseAction, falseAction.getNext() );
				falseAction = falseAction.getNext();
			}
			int result = height;
			OMAbstractActionElement trueAction = decision.getTrueAction();
			height = ( appearance == 1 || appearance == 6 ) ? (int)decision.getHeight() : (int)decision.getHeight() / 2;
			height += getElementSpacing( decision, trueAction );
			while ( trueAction != null ) {
				height += getElementHeight( trueAction );
				height += getElementSpacing( trueAction, trueAction.getNext() );
				trueAction = trueAction.getNext();
			}
			result = Math.max( result, height );
			// Example: an empty decision 40 high with appearance 0 and a following element gives
			// 20 + 30 = 50 on each side, raised to the minimum of 70.
			result = Math.max( minHeight, result );
			return result;
		} else if ( element instanceof AbstractLoop && !( element instanceof DoWhileLoop ) ) {
			AbstractLoop loop = (AbstractLoop)element;
			OMAbstractActionElement bodyAction = loop.getBodyAction();
			int height = (int)loop.getHeight();
			height += getElementSpacing( loop, bodyAction );
			while ( bodyAction != null ) {
				height += getElementHeight( bodyAction );
				height += getElementSpacing( bodyAction, bodyAction.getNext() );
				bodyAction = bodyAction.getNext();
			}
			return Math.max( height, (int)loop.getHeight() + 30 );
		} else {
			return (int)element.getHeight();
		}
	}

	/**
	 * Gets height of <code>DoWhileLoop</code> element.
	 * @param loop - <code>DoWhileLoop</code>.
	 * @return <b>the height of the <code>DoWhileLoop</code> element as part of action chart. </b>
	 */
	public static int getDoWhileHeight( DoWhileLoop loop ) {
		OMAbstractActionElement bodyAction = loop.getBodyAction();
		// This is the same sum as for other loops but without the minimum; getElementSpacing
		// subtracts the loop's own height from it.
		int height = (int)loop.getHeight();
		height += getElementSpacing( loop, bodyAction );
		while ( bodyAction != null ) {
			height += getElementHeight( bodyAction );
			height += getElementSpacing( bodyAction, bodyAction.getNext() );
			bodyAction = bodyAction.getNext();
		}
		return height;
	} 

	/**
	 * Returns spacing between parentElement and dependentElement.
	 * @param parentElement - the preceding element
	 * @param dependentElement - the element placed after it
	 * @return spacing between elements.
	 */
	public static int getElementSpacing( OMAbstractActionElement parentElement, OMAbstractActionElement dependentElement ) {
		// A null dependent is not a do-while, so it yields 30 after the chart or after a decision
		// that has a next element, and 20 otherwise.
		if ( dependentElement instanceof DoWhileLoop ) {
			DoWhileLoop doWhileLoop = (DoWhileLoop)dependentElement;
			// Example: a 40-high loop whose getDoWhileHeight is 150 gets a gap of 150 - 40 + 30 =
			// 140.
			return getDoWhileHeight( doWhileLoop ) - (int)doWhileLoop.getHeight() + 30;
		} else if ( ( parentElement instanceof OMActionChart ) || ( parentElement instanceof Decision && parentElement.getNext() != dependentElement ) ) {
			return 30;
		} else {
			return 20;
		}
	}

	/**
	 * Group 2 captures a one-letter lowercase counter after a type name or a generic type, as in
	 * "int i = 0" giving "i". Longer names and nested generics do not match, so they are not
	 * counted as used.
	 */
	private static final Pattern FOR_INIT_PATTERN = Pattern.compile("^[A-Za-z][_0-9A-Za-z]*(\\s+|\\s*<[^>]++>\\s*)([a-z])\\s*=\\s*.++$");
	/**
	 * Same shape without an initializer, for a collection loop's item such as "String s".
	 */
	private static final Pattern FOR_ITERATOR_PATTERN = Pattern.compile("^[A-Za-z][_0-9A-Za-z]*(\\s+|\\s*<[^>]++>\\s*)([a-z])$");

	/**
	 * Creates a command that gives a local variable, or the counter of a non-collection for loop,
	 * the first single-letter name not yet used by the variables in its chain and enclosing for loops.
	 * @param target - the local variable or for loop element
	 */
	public static ICommand setVariableNameCommand( final OMAbstractActionElement target ) {
		return new ICommand() {
			@Override
			public void execute() {
				// Names in use come from local variables earlier in the chain or in enclosing
				// chains, counters of enclosing for loops, and local variables later in the
				// target's own chain.
				Set<String> usedNames = new HashSet<String>();
				for ( OMAbstractActionElement currentElement = target.getPrevious(); currentElement != null; currentElement = currentElement.getPrevious() ) {
					if ( currentElement instanceof LocalVariable ) {
						usedNames.add( currentElement.getName() );
					}
				}
				for ( OMAbstractActionElement currentElement = target; currentElement.getPrevious() != null; currentElement = currentElement.getPrevious() ) {
					// A for loop whose next is not currentElement has currentElement as the start
					// of its body, so the target lies inside that loop.
					if ( currentElement.getPrevious() instanceof ForLoop && currentElement.getPrevious().getNext() != currentElement ) {
						ForLoop forLoop = (ForLoop)currentElement.getPrevious();
						final Matcher matcher;
						if ( forLoop.isCollectionIterator() ) {
							matcher = FOR_ITERATOR_PATTERN.matcher( forLoop.getItemCode().trim() );
						} else {
							matcher = FOR_INIT_PATTERN.matcher( forLoop.getInitializerCode().trim() );
						}
						if ( matcher.matches() ) {
							usedNames.add( matcher.group( 2 ) );
						}
					}
				}
				for ( OMAbstractActionElement currentElement = target.getNext(); currentElement != null; currentElement = currentElement.getNext() ) {
					if ( currentElement instanceof LocalVariable ) {
						usedNames.add( currentElement.getName() );
					}
				}
				if ( target instanceof LocalVariable ) {
					// If all 26 letters are taken, the name is left as it was.
					for ( char ch = 'a'; ch <= 'z'; ch++ ) {
						if ( !usedNames.contains( Character.toString( ch ) ) ) {
							target.setName( Character.toString( ch ) );
							break;
						}
					}
				} else if ( target instanceof ForLoop ) {
					ForLoop forLoop = (ForLoop)target;
					// Collection loops keep their code. Example: with i and j used, a counted loop
					// gets "int k = 0", "k < 10" and "k++", and if i to z are all used nothing
					// changes.
					if ( !forLoop.isCollectionIterator() ) {
						for ( char ch = 'i'; ch <= 'z'; ch++ ) {
							if ( !usedNames.contains( Character.toString( ch ) ) ) {
								forLoop.setInitializerCode( "int " + ch + " = 0" );
								forLoop.setConditionCode( ch + " < 10" );
								forLoop.setIterationCode( ch + "++" );
								break;
							}
						}
					}
				}
			}

			@Override
			public String getCommandName() {
				return "";
			}

			// Neither undo nor redo changes the name set by execute.
			@Override
			public void redo() {
				// do nothing
			}

			@Override
			public void undo() {
				// do nothing
			}

			public final Set<OMModel> getModels() {
				return new TreeSet<OMModel>();
			}
		};
	}

	/**
	 * Moves movedElement, the rest of its chain and all nested branches and bodies in the active
	 * class's ordering, so they sit directly before what getFollowingElement returns for the
	 * chain's anchor.
	 */
	public static ICommand createOrderingCommand( final OMAbstractActionElement movedElement ) {
		return new ICommand() {
			// Filled by execute: the anchor, every moved element in move order, and for each the
			// element that followed it before its move.
			private OMActiveObjectClass activeClass;
			private OMAbstractActionElement anchor;
			private List<OMAbstractActionElement> movedElements = new ArrayList<OMAbstractActionElement>();
			private HashMap<OMAbstractActionElement, OMAbstractActionElement> followingElements = new HashMap<OMAbstractActionElement, OMAbstractActionElement>();

			@Override
			public void execute() {
				// moves the element chain with its nested branches before the element following the anchor,
				// remembering the previous following elements for undo
				if ( movedElement.getPrevious() == null ) {
					// The anchor then stays null, so undo and redo do nothing.
					return;
				}
				// The cast requires the moved element's parent to be an OMActiveObjectClass.
				activeClass = (OMActiveObjectClass)movedElement.getParent();
				OMAbstractActionElement cursor = movedElement;
				while ( cursor.getPrevious() != null ) {
					if ( cursor.getPrevious().getNext() != cursor ) {
						anchor = cursor.getPrevious(); // cursor is a nested branch or body of its predecessor
						break;
					}
					cursor = cursor.getPrevious();
				}
				if ( anchor == null ) {
					anchor = cursor; // first element of the top level chain
				}
				OMAbstractActionElement followingElement = (OMAbstractActionElement)activeClass.getFollowingElement( anchor );
				moveBlockBefore( movedElement, followingElement );
			}

			private void moveBlockBefore( OMAbstractActionElement element, OMAbstractActionElement nextElement ) {
				// The rest of the chain moves first, so each element can then be placed before its
				// already moved successor.
				if ( element.getNext() != null ) {
					moveBlockBefore( element.getNext(), nextElement );
				}
				OMAbstractActionElement followingNext = element.getNext() == null ? nextElement : element.getNext();
				// The resulting order is the element, its false branch, its true branch, the rest
				// of the chain, then nextElement.
				if ( element instanceof Decision ) {
					Decision decision = (Decision)element;
					if ( decision.getTrueAction() != null ) {
						moveBlockBefore( decision.getTrueAction(), followingNext );
						followingNext = decision.getTrueAction();
					}
					if ( decision.getFalseAction() != null ) {
						moveBlockBefore( decision.getFalseAction(), followingNext );
						followingNext = decision.getFalseAction();
					}
				} else if ( element instanceof AbstractLoop ) {
					AbstractLoop loop = (AbstractLoop)element;
					if ( loop.getBodyAction() != null ) {
						moveBlockBefore( loop.getBodyAction(), followingNext );
						followingNext = loop.getBodyAction();
					}
				}
				movedElements.add( element );
				// The follower is read before the move so undo can restore it. Each element goes
				// right before the one moved just before it, except the first, which goes before
				// the anchor's follower.
				followingElements.put( element, (OMAbstractActionElement)activeClass.getFollowingElement( element ) );
				activeClass.moveBefore( element, followingNext );
			}

			@Override
			public String getCommandName() {
				return null;
			}

			@Override
			public void redo() {
				if ( anchor != null ) {
					OMAbstractActionElement followingElement;
					// Replays execute's placement rule; for a chain A→B the list is [B, A], so B
					// goes before the anchor's follower and A before B.
					for ( int i = 0; i < movedElements.size(); i++ ) {
						OMAbstractActionElement element = movedElements.get(i);
						if ( i > 0 ) {
							followingElement = movedElements.get(i - 1);
						} else {
							followingElement = (OMAbstractActionElement)activeClass.getFollowingElement( anchor );
						}
						activeClass.moveBefore( element, followingElement );
					}
				}
			}

			@Override
			public void undo() {
				if ( anchor != null ) {
					// Reverses the moves last to first, so each element returns before the
					// follower it had when its own move was made.
					for ( int i = movedElements.size() - 1; i > -1; i-- ) {
						OMAbstractActionElement element = movedElements.get(i);
						activeClass.moveBefore( element, (OMAbstractActionElement)followingElements.get( element ) );
					}
				}
			}

			public final Set<OMModel> getModels() {
				// Uses the active class recorded by execute.
				return ModelUtilities.getAMEModels( activeClass );	
			}
		};
	}
}
