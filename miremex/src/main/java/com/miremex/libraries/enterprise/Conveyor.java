/*
 * Models a conveyor of fixed length along which entities move at one common speed, each needing a
 * fixed amount of room, and leave one at a time through the out port. Arrivals come through the in
 * port when the inMonitor condition sees an entity ready and canEnter allows it; the entity is
 * appended to contents, and the spaces array records its gap to the item ahead. Only one item, at
 * firstMovingIndex, is timed by the firstMovingAtTarget timeout: items in front of it are stopped,
 * and items behind it keep their gaps, so they travel with it. When that timeout fires, the item
 * is parked at the exit or behind its neighbour, and the out port hands a parked front item on
 * through removeFirst. The entryClears timeout blocks arrivals until the last entrant is one space
 * clear of the entry, and speed changes, removals and the optional path animator all rework the
 * same spaces, contents and timeout state.
 */
package com.miremex.libraries.enterprise;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventCondition;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Port;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeCurve;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Conveyor<T extends Entity> extends Agent  {

	//-----------------------------------------------------------------------------
	//                 Parameters
	//-----------------------------------------------------------------------------


	/**
	 * Parameter. Whether the length of the conveyor is taken from the animation guide path
	 */
	public boolean lengthDefinedByPath;
	/**
	 * Parameter. Length of the conveyor
	 */
	public double length;

	/**
	 * Parameter. Length of space an item occupies on the conveyor
	 */
	public double space;

	/**
	 * Parameter. Speed of the conveyor
	 */
	public double speed;

	/**
	 * Parameter. Whether items accumulate behind items stopped ahead of them
	 */
	public boolean accumulating;
	/**
	 * Guide shape for animation; setupAnimator accepts only a ShapePolyLine that is not a
	 * ShapeCurve, and a null guide means no animator is built.
	 */
	public Shape animationGuide;
	/**
	 * Direction flag handed to the AnimatorPath built in setupAnimator.
	 */
	public boolean animationForward;


	/**
	 * Leaves all parameters at their field defaults; the parameter constructor and
	 * setParametersToDefaultValues are the ways they get set.
	 */
	public Conveyor() {	}


	//-----------------------------------------------------------------------------
	//                 Logic
	//-----------------------------------------------------------------------------

	private boolean entryIsClear;
	/**
	 * Speed in force before the latest change, kept so onChange_speed_xjal can turn the remaining
	 * time of the moving item into a distance at the speed it was actually travelling.
	 */
	private double oldSpeed;

	/** 
	 *  Animates the contents along the animation guide, if one is set
	 */
	private Animator animator;

	/**
	 * Called when an item reaches the exit
	 */
	public void onAtExit(T entity) {
		final Conveyor self = this;
	}

	/**
	 * Called when an item leaves the conveyor through the exit
	 */
	public void onExit(T entity) {
		final Conveyor self = this;
	}

	/**
	 * Items on the belt ordered from the exit backwards: index 0 is nearest the exit and the last
	 * index is the most recent entrant, matching the indexes of spaces.
	 */
	LinkedList<T> contents = new LinkedList<T>();

	/**
	 *  Input port
	 */
	public InPort in = new InPort(this);

	/**
	 *  Output port, hands over the item waiting at the exit
	 */
	public OutPort out = new OutPort(this) {
		private static final long serialVersionUID = 7298976621796921098L;

		// Hands over the front item only once it is parked at the exit (spaces[0] is 0) and the
		// belt runs; otherwise it returns null. The ready flag is cleared first, and count is
		// raised only when an item really leaves.
		protected Entity getEntity() {
			ready = false;
			if( speed == 0 ) return null;
			if( contents.size() == 0 || spaces[0] > 0 ) return null;
			@SuppressWarnings("unchecked")
			T entity = (T) removeFirst();
			count++;
			return entity;
		};

		/**
		 * notifies the newly connected port if an item is already waiting at the exit
		 */

		protected void addConnectedPort(EnterpriseLibraryPort connectedport) {
			super.addConnectedPort(connectedport);
			// A port connected after the item reached the exit would otherwise never hear about
			// it, because entityIsReady was already sent before it existed.
			if (ready) {
				entityIsReady();
			}
		};
	};	

	//-----------------------------------------------------------------------------
	//          Internal logic
	//-----------------------------------------------------------------------------

	/**
	 *  An array of distances from this item to the item before.
	 *  For items in the queue "spaces[i]" is a distance between items with index [i] and [i-1].
	 *  For the first item spaces[0] is a distance from 0 to exit, in other words position of exit item.
	 */
	private double[] spaces;

	/** Index of the item that is currently moving towards its target position */
	private int firstMovingIndex;

	/**
	 * Waits for the new item at the entry
	 */
	public EventCondition inMonitor = new EventCondition(this);

	/**
	 * Waiting for moving elements to arrive
	 */
	public EventTimeout firstMovingAtTarget = new EventTimeout(this);

	/** Waiting for entry to clear */
	public EventTimeout entryClears = new EventTimeout(this);

	/**
	 * Maps each timeout of this class to its name and defers any other one to the superclass; the
	 * same pattern is used by getModeOf, getFirstOccurrenceTime, evaluateTimeoutOf and
	 * executeActionOf.
	 */
	@MireMexInternalCodegenAPI
	public String getNameOf(EventTimeout e) {
		if( e==firstMovingAtTarget ) return "firstMovingAtTarget";
		if( e==entryClears ) return "entryClears";
		return super.getNameOf(e);
	}

	@MireMexInternalCodegenAPI
	public EventTimeout.Mode getModeOf(EventTimeout e) {
		if( e==firstMovingAtTarget ) return EVENT_TIMEOUT_MODE_USER;
		if( e==entryClears ) return EVENT_TIMEOUT_MODE_USER;
		return super.getModeOf(e);
	}

	/**
	 * Both timeouts report the current time converted to model minutes; the conveyor logic itself
	 * schedules them through restart with explicit durations.
	 */
	@MireMexInternalCodegenAPI
	public double getFirstOccurrenceTime(EventTimeout e) {
		if( e==firstMovingAtTarget ) {
			double t = time();
			t = toModelTime( t, MINUTE );
			return t;
		}
		if( e==entryClears ) {
			double t = time();
			t = toModelTime( t, MINUTE );
			return t;
		}
		return super.getFirstOccurrenceTime(e);
	}

	/**
	 * Both timeouts report one minute in model time; the durations the conveyor actually uses are
	 * passed to restart in the entry, removal and speed-change code.
	 */
	@MireMexInternalCodegenAPI
	public double evaluateTimeoutOf(EventTimeout e) {
		if( e==firstMovingAtTarget ) {
			double t = 1;
			t = toModelTime( t, MINUTE );
			return t;
		}
		if( e==entryClears ) {
			double t = 1;
			t = toModelTime( t, MINUTE );
			return t;
		}
		return super.evaluateTimeoutOf(e);
	}

	/**
	 * Runs when a timeout expires. For firstMovingAtTarget the tracked item has covered its gap:
	 * it is parked, the next item with room to close is searched for, and entry clearing is
	 * cancelled if nothing moves any more. For entryClears the entry is simply marked clear.
	 */
	@SuppressWarnings("unchecked")
	@MireMexInternalCodegenAPI
	public void executeActionOf(EventTimeout e) {
		if( e==firstMovingAtTarget ) {

			if( speed <= 0 ) {
				error(Messages.get(Messages.ERROR_CONVEYOR_INTERNAL_MOVING_ENTITY_ZERO_SPEED));
			}

			// get entity at exit if firstMovingIndex  = 0

			if( firstMovingIndex == 0 ) {
				// The front item has reached the exit: its distance to the exit becomes exactly 0,
				// which is what getEntity and removeFirst test, then onAtExit runs and the out
				// port is told an item is waiting.
				Entity entity = contents.get( 0 );
				spaces[ 0 ] = 0;
				onAtExit(( T ) entity );
				out.entityIsReady();
			}
			else {
				if( !accumulating ) {
					error(Messages.get(Messages.ERROR_CONVEYOR_INTERNAL_MOVING_ENTITIES_SOME_NOT_ACCUMULATING));
				}
				// A non-front item stops exactly one space behind the item ahead, which is the
				// closest items are ever allowed to be.
				spaces[ firstMovingIndex ] = space;
			}

			// if accumulating - try to find next moving item

			if( accumulating ) {
				// Only items behind the one that just stopped can still have room. Example: space
				// 10 and spaces [0, 10, 25]; index 1 stops, index 2 has 25 > 10, so it becomes the
				// moving item with (25 - 10) / speed left to travel.
				for( int i = firstMovingIndex+1; i<contents.size(); i++ ) {
					if( spaces[ i ] > space ) {
						firstMovingIndex = i;
						firstMovingAtTarget.restart( (spaces[ i ]-space)/speed );
						break;
					}
				}
			}

			// reset "entryIsClear" timeout if there are no moving items in
			// the queue: they deliver pieces in order they came

			if( !entryIsClear && !firstMovingAtTarget.isActive() )
				entryClears.reset();

			return;
		}
		if( e==entryClears ) {
			entryIsClear = true;
			return;
		}
		super.executeActionOf(e);
	}

	@MireMexInternalCodegenAPI
	public String getNameOf(EventCondition e) {
		if( e==inMonitor ) return "inMonitor";
		return super.getNameOf(e);
	}

	@MireMexInternalCodegenAPI
	public boolean testConditionOf(EventCondition e) {
		if( e==inMonitor ) {
			return in.isEntityReady() && canEnter();
		}
		return super.testConditionOf(e);
	}

	/**
	 *   Action of inMonitor.
	 *   Puts the incoming entity into the queue and restarts the firstMovingAtTarget
	 */
	@MireMexInternalCodegenAPI
	public void executeActionOf(EventCondition e) {
		// The entity is taken from the in port before the space checks; a null result skips
		// straight to re-arming inMonitor.
		if( e==inMonitor ) {
			@SuppressWarnings("unchecked")
			T entity = (T) in.getEntity();
			if( entity != null ) {

				/**
				 *  update spaces array according to the incoming entity
				 */

				if( speed <= 0 ) {
					error(Messages.get(Messages.ERROR_CONVEYOR_INTERNAL_ENTERING_ENTITY_ZERO_SPEED));
				}

				// n is both the current item count and the index the new entity will occupy in
				// contents and spaces.
				int n = contents.size();
				// Doubles spaces until index n fits, copying the old gaps across. Example: length
				// 10 and n = 10 gives a new array of 20 with the first 10 gaps kept.
				while( spaces.length<n+1 ) {
					double[] tmp = spaces;
					spaces = new double[tmp.length*2];
					System.arraycopy( tmp, 0, spaces, 0, tmp.length );
				}
				// The newcomer starts at the entry, so its gap is the whole length when the belt
				// is empty, otherwise length minus the distance of the current last item from the
				// exit. Example: length 100, last item 90 from the exit, gap 10.
				spaces[ n ] = (n==0 ? length : length-distanceFromExit( n-1 ));

				// fix rounding errors, it is impossible to add an item with less free space

				if( space-1e-6<spaces[ n ] && spaces[ n ]<space )
					spaces[ n ] = space;

				// check if the space is sufficient
				if( spaces[ n ]<space ) {
					// Entering with less than space ahead would overlap the item in front, so this
					// is treated as an internal error after the rounding snap above.
					error(Messages.format(Messages.ERROR_CONVEYOR_INTERNAL_ENTERING_ENTITY_INSUFFICIENT_SPACE_AHEAD, spaces[ n ],space));
				}

				// put the entity into the contents

				contents.addLast( entity );

				/**
				 *  start this moving ahead if there are not any other moving items
				 */

				if( !firstMovingAtTarget.isActive() ) {
					// Nothing is moving, so the newcomer becomes the tracked item. Alone it
					// travels its whole gap to the exit; otherwise it travels until one space
					// remains. Example: speed 10, gap 100, empty belt, arrival at the exit after
					// 10.
					firstMovingIndex = n;
					firstMovingAtTarget.restart( (n==0 ? spaces[ n ] : spaces[ n ]-space)/speed );
				}

				// The entry stays blocked until the newcomer has moved one space; with space 10
				// and speed 10 that is 1 time unit. If another item is already moving, the
				// newcomer rides behind it at a fixed gap.
				entryIsClear = false;
				entryClears.restart( space/speed );

				// onEnter is called after the entity is in contents and the timers are set, so a
				// hook sees the updated state.
				onEnter( entity );

				// The animator only exists when an animation guide was given.
				if( animator!=null ) animator.add( entity );
			}

			/**
			 *  re-enable condition to wait for new entity
			 */
			inMonitor.restart();
			// inMonitor was restarted just above so the next arriving entity is checked; canEnter
			// will refuse it while entryIsClear is false.
			return;
		}
		super.executeActionOf(e);
	}

	/**
	 *   Condition to process the event "receive item"
	 *   @return if it is ok to enter the conveyor
	 */
	public boolean canEnter() {
		// the last entered item has not cleared the entry yet
		if( entryIsClear==false ) {
			// entryIsClear is false from each entry until entryClears fires, and also while items
			// are stopped with the last entrant still too near the entry.
			return false;
		}
		//if accumulating is disabled and queue is not empty and first item is stopped than it is not possible to pass any entity into queue
		if( !accumulating && contents.size()>0 && !firstMovingAtTarget.isActive() ) {
			return false;
		}
		// conveyor is not working (speed is zero) -
		// cannot enter, otherwise cannot go out - deadlock
		if( speed == 0 ) {
			return false;
		}
		return true;
	}

	/**
	 *  Instant function that initiates removing an entity from the queue from any position  
	 *  @param entity the entity to be removed
	 *  @return the removed entity or null if the entity is not in the queue 
	 */
	@SuppressWarnings("unchecked")
	public T remove( T entity ) {

		// find the entity in queue
		int n = contents.indexOf( entity );
		// An entity not on the belt leaves every field untouched.
		if( n<0 ) return null;

		/**
		 *  if moving, stop the first item that is moving 
		 */

		boolean wasmoving = false;
		// The moving item's current gap is fixed into spaces from the timer's remaining time
		// before the timer is cleared; without this its progress since the last restart would be
		// lost.
		if( firstMovingAtTarget.isActive() ) {
			wasmoving = true;
			spaces[ firstMovingIndex ] = spaceAhead( firstMovingIndex );
			firstMovingAtTarget.reset();
		}
		// Entry state is recomputed below from the new layout, so it starts out blocked here.
		entryClears.reset();
		entryIsClear = false;

		// remove from queue and remove the free space in front of it

		contents.remove( n );
		// The gap in front of the removed item is added to the one behind it, so the follower
		// keeps its absolute position. Example: space 10, gaps [0, 10, 10], removing index 1
		// leaves [0, 20].
		if( n<contents.size() ) {
			spaces[ n+1 ] += spaces[ n ];
		}
		// Shifts the remaining gaps down one slot; when the last item was removed the copy length
		// is 0.
		System.arraycopy( spaces, n+1, spaces, n, contents.size()-n );

		/**
		 *  if the conveyor is running, reschedule the moving item
		 */			

		if( speed>0 ) {

			// When the tracked item was at or behind the removed one, its index may have shifted,
			// so the first item with room is searched afresh from the front. Continuing the
			// example, [0, 20] starts index 1 with (20 - 10) / speed.
			if( !wasmoving || firstMovingIndex>=n ) {
				// just start waiting for next item
				for( int i = 0; i<contents.size(); i++ ) {
					// The front item qualifies while it is still short of the exit; one already
					// waiting at the exit stays stopped.
					if( (i==0 && spaces[ i ]>0) || (i>0 && spaces[ i ]>space && accumulating) ) {
						// Index 0 moves whenever it is short of the exit; later items move only on
						// an accumulating belt and only with more than one space ahead.
						firstMovingIndex = i;
						firstMovingAtTarget.restart( (i==0 ? spaces[ i ]:spaces[ i ]-space)/speed );
						break;
					}
				}
			}
			else {
				// the next item is already moving, just schedule its "at-target"
				double d = (firstMovingIndex==0 ? spaces[ 0 ]:spaces[ firstMovingIndex ]-space);
				// The tracked item is ahead of the removed one, so its index is unchanged and it
				// resumes with its frozen gap; Math.max keeps the delay from going negative.
				firstMovingAtTarget.restart( Math.max( d,0 )/speed );
			}

			/**
			 *   check if the entry is clear
			 */

			if( contents.isEmpty() ) {
				// An empty belt can always take the next item.
				entryIsClear = true;
			}
			else {
				// d is how far the last item is from the entry; more than one space means the
				// entry is free now, while a moving belt clears it after (space - d) / speed. With
				// nothing moving, the entry stays blocked.
				double d = length-distanceFromExit( contents.size()-1 );
				// is the entry clear?
				if( d>space ) {
					entryIsClear = true;
				}
				// is the last item moving?
				else if( firstMovingAtTarget.isActive() ) {
					entryClears.restart( (space-d)/speed );
				}
			}
		}

		// The animator, when present, stops drawing the removed entity.
		if( animator!=null ) animator.remove( entity );

		// onChange also re-tests inMonitor, so an entity waiting at the entry can come on after
		// the removal.
		onChange();

		return entity;
	}

	/**
	 *  Returns an item from the queue
	 *  @param index the index of the item
	 *  @return the item in this position or null if the index is out of range
	 */
	public T get( int index ) {
		// Out-of-range indexes give null instead of the exception a direct list access would
		// throw.
		if( index<0 || index>=contents.size() ) return null;
		return contents.get( index );
	}

	//-----------------------------------------------------------------------------
	//          Internal logic and Functions
	//-----------------------------------------------------------------------------

	private void setupAnimator() {
		// Builds a path animator only when a guide exists, and reports an error through error when
		// the guide is not a plain polyline.
		if( animationGuide!=null ) {
			if( !( animationGuide instanceof ShapePolyLine ) ) error( Messages.get(Messages.ERROR_INVALID_GUIDE_MUST_BE_POLYLINE ));
			if( ((Object) animationGuide) instanceof ShapeCurve ) error( Messages.get(Messages.ERROR_INVALID_GUIDE_CURVE ));
			// The anonymous AnimatorPath reads positions from contents and spaceAhead each time it
			// draws, so it never keeps its own copy of item positions.
			animator = new AnimatorPath((ShapePolyLine)animationGuide, animationForward) {
				private static final long serialVersionUID = 4075192432974892072L;

				@Override
				public void draw2D( Panel panel, Graphics2D g, AffineTransform xform, boolean publicOnly ) {
					// Running sums of spaceAhead give each item's distance from the exit; dividing
					// the distance travelled from the entry by length gives the fraction passed to
					// drawItem2D. Example: length 100, item 25 from the exit, fraction 0.75.
					int index = 0;
					double d = 0;
					for( Entity e : contents ) {
						d += spaceAhead( index );
						drawItem2D( panel, g, xform, publicOnly, e, (length-d)/length );
						index++;
					}
				}

				@Override
				double getFractionOf( AnimatableItem item ) {
					int index = 0;
					double d = 0;
					for( Entity e : contents ) {
						d += spaceAhead( index );
						if( e==item )
							return (length-d)/length;
						index++;
					}
					return 0;
				}
			};	
			// add active items to animation again 			 
			for( T e : contents )
				animator.add( e );
		}
	}

	/**
	 * Lists the parameters, port states and item count, then up to 100 items with their gap ahead;
	 * a star marks the item the firstMovingAtTarget timer is tracking, and longer belts end with
	 * dots.
	 */
	public String toString() {
		String s = getFullName()+": Conveyor\n"; 
		s += Messages.get(Messages.CONVEYOR_TOSTR_LENGTH)+format( length )+"\n";
		s += Messages.get(Messages.CONVEYOR_TOSTR_SPACE)+format( space )+"\n";
		s += Messages.get(Messages.CONVEYOR_TOSTR_SPEED)+format( speed )+"\n";
		s += Messages.get(Messages.CONVEYOR_TOSTR_ACCUMULATING)+(accumulating ? Messages.get(Messages.TOSTR_YES ) : Messages.get(Messages.TOSTR_NO ))+"\n";
		s += Messages.get(Messages.TOSTR_STD_IN)+in+"\n";
		s += Messages.get(Messages.TOSTR_STD_OUT)+out+"\n";
		s += Messages.get(Messages.TOSTR_CONTAINS)+format( size() )+"\n";
		int index = 0;
		for( Entity e : contents ) {
			s += (firstMovingAtTarget.isActive() && index==firstMovingIndex ? " *" : "  ");
			s += format(spaceAhead( index ))+"\t"+e+"\n";
			if( ++index>=100 ) break;
		}
		if( size()>100 ) s+= "  ...";
		return s;
	}

	/**
	 * Item count taken straight from contents.
	 */
	public int size() {
		return contents.size();
	}

	/**
	 *  Removes the item at the exit; called from the output port.
	 *  Directly uses the array 'spaces' and does numerous
	 *  consistency checks - if anything was wrong before
	 *  then these checks fail
	 * @return the removed entity
	 */

	@SuppressWarnings("unchecked")
	private T removeFirst() {

		// conveyor does not work
		if( speed<=0 ) {
			// Errors raised here and below through error check that the front item is parked at
			// the exit and the belt runs before anything is changed.
			error(Messages.get(Messages.ERROR_CONVEYOR_INTERNAL_EXITING_ENTITY_ZERO_SPEED));
		}

		// consistency check: the item at exit should be stopped 
		if( firstMovingAtTarget.isActive() && firstMovingIndex==0 ) {
			error(Messages.get(Messages.ERROR_CONVEYOR_INTERNAL_EXITING_ENTITY_MOVING));
		}

		// consistency check: if space ahead is >0 it cannot leave
		if( spaces[ 0 ] != 0 ) {
			error(Messages.get(Messages.ERROR_CONVEYOR_INTERNAL_EXITING_ENTITY_NOT_AT_EXIT));
		}

		// stop the item that is moving
		if( firstMovingAtTarget.isActive() ) {
			// Freezes the tracked item's progress into spaces before its timer is dropped, as
			// remove does.
			spaces[ firstMovingIndex ] = spaceAhead( firstMovingIndex );
			// just reset the old timer
			firstMovingAtTarget.reset();
		}

		// removeFirst() and shift data in spaces
		T entity = contents.removeFirst();
		// After the front item goes, the old gap of the second item becomes the new front gap,
		// which is its distance to the exit because the leaver stood at 0. Example: [0, 10, 10]
		// becomes [10, 10].
		System.arraycopy( spaces, 1, spaces, 0, contents.size() );

		/**
		 *  start new moving item if there are items left in the queue 
		 */

		if( contents.size()>0 ) {
			// The new front item is started towards the exit; the items behind it keep their gaps
			// and travel with it.
			firstMovingIndex = 0;
			// With speed 10 and a front gap of 10, the item is back at the exit after 1 time unit.
			firstMovingAtTarget.restart( spaces[ 0 ]/speed );
			if( !entryIsClear ) {
				// Time until the last item is one space clear of the entry, clamped at 0. Example:
				// length 100, space 10, last item 95 from the exit, gap to entry 5, so 5 / speed.
				entryClears.restart( Math.max( 0,space-(length-distanceFromExit( contents.size()-1 )) )/speed );
			}
		}
		else
			entryIsClear = true;

		// onExit runs after the entity is out of contents and the timers are rescheduled.
		onExit( entity );

		if( animator!=null ) animator.remove( entity );

		onChange();

		return entity;
	}

	/**
	 * Sums spaceAhead from the front up to and including index, so live positions of the moving
	 * group are included; an index beyond the last item gives the position of the last item.
	 */
	public double distanceFromExit( int index ) {
		double d = 0;
		int i = 0;
		for( Entity e : contents ) {
			d += spaceAhead( i );
			if( i==index ) break;
			i++;
		}
		return d;
	}

	/**
	 * For the tracked item the gap is the remaining time times speed plus the one space it stops
	 * at, since its timer was started on (gap - space) / speed; the front item stops at the exit,
	 * so it adds nothing. All other gaps come from spaces.
	 */
	public double spaceAhead( int index ) {
		// the position of the moving item is derived from the remaining time of its event
		if( index==firstMovingIndex && firstMovingAtTarget.isActive() ) {
			return firstMovingAtTarget.getRest()*speed+(index==0 ? 0 : space);
		}
		return spaces[ index ];
	}

	/**
	 * True while an item is being timed, or when the belt is empty but running; the icon's moving
	 * marker uses this.
	 */
	public boolean isMoving() {
		if( firstMovingAtTarget.isActive() ) return true;
		if( contents.size()==0 && speed>0 ) return true;
		return false;
	}

	//-----------------------------------------------------------------------------
	//			Presentation
	//-----------------------------------------------------------------------------
	@MireMexInternalCodegenAPI
	protected static final Font _textOutCount_Font = new Font("SansSerif", Font.PLAIN, 8);
	/**
	 * The three text shapes share one small font object.
	 */
	@MireMexInternalCodegenAPI
	protected static final Font _textInCount_Font = _textOutCount_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _textSize_Font = _textOutCount_Font;
	/**
	 * Shape ids used as switch keys by every presentation method below; presentation is 0 and icon
	 * is -1, both groups.
	 */
	protected static final int rectFill = 1;
	protected static final int line = 2;
	protected static final int line1 = 3;
	protected static final int textOutCount = 4;
	protected static final int textInCount = 5;
	protected static final int textSize = 6;
	protected static final int line4 = 7;
	protected static final int clickSensitiveArea = 8;
	protected static final int line5 = 9;
	protected static final int poly = 10;
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 11;
	@MireMexInternalCodegenAPI
	protected static final int[] _presentation_content = new int[]{};
	protected static final int presentation = 0;
	/**
	 * Reports that this class shows no public presentation of its own.
	 */
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}
	/**
	 * Members of the icon group, listed by shape id.
	 */
	@MireMexInternalCodegenAPI
	protected static final int[] _icon_content = new int[]{
		rectFill, 
		line, 
		line1, 
		textOutCount, 
		textInCount, 
		textSize, 
		line4, 
		clickSensitiveArea, 
		line5, 
		poly};
	protected static final int icon = -1;
	/**
	 * Point offsets of the poly marker relative to its position, three points each for x and y.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDX_xjal() {
		return new double[]{
				0.000000,
				2.000000,
				0.000000			};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDY_xjal() {
		return new double[]{
				0.000000,
				2.000000,
				4.000000			};
	}
	/**
	 * Clicks on clickSensitiveArea are consumed here; every other shape goes to the superclass.
	 */
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int shape, int index, double clickx, double clicky) {
		switch(shape) {
		case clickSensitiveArea: return true;
		default: return super.onShapeClick(shape, index, clickx, clicky);
		}
	}
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int shape) {
		switch(shape) {
		case presentation: return _presentation_content;
		case icon: return _icon_content;
		default: return super.getShapeGroupContent(shape);
		}
	}
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int shape) {
		switch(shape) {
		case rectFill: return "rectFill";
		case line: return "line";
		case line1: return "line1";
		case textOutCount: return "textOutCount";
		case textInCount: return "textInCount";
		case textSize: return "textSize";
		case line4: return "line4";
		case clickSensitiveArea: return "clickSensitiveArea";
		case line5: return "line5";
		case poly: return "poly";
		default: return super.getNameOfShape(shape);
		}
	}
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int shape) {
		switch(shape) {
		case presentation: return SHAPE_GROUP;
		case rectFill: return SHAPE_RECTANGLE;
		case line: return SHAPE_LINE;
		case line1: return SHAPE_LINE;
		case textOutCount: return SHAPE_TEXT;
		case textInCount: return SHAPE_TEXT;
		case textSize: return SHAPE_TEXT;
		case line4: return SHAPE_LINE;
		case clickSensitiveArea: return SHAPE_ROUNDED_RECTANGLE;
		case line5: return SHAPE_LINE;
		case poly: return SHAPE_POLYLINE;
		case icon: return SHAPE_GROUP;
		default: return super.getShapeType(shape);
		}
	}
	@MireMexInternalCodegenAPI
	public double getShapeX(int shape, int index) {
		switch(shape) {
		case rectFill: return 61.000000;
		case line: return 55.000000;
		case line1: return 90.000000;
		case textOutCount: return 90.000000;
		case textInCount: return 60.000000;
		case textSize: return 75.000000;
		case line4: return 90.000000;
		case clickSensitiveArea: return 55.000000;
		case line5: return 90.000000;
		// While isMoving holds, the marker's x drifts with model time scaled by the real-time
		// scale, and the % keeps the offset inside a fixed range so it loops.
		case poly: return 62.000000+(isMoving() ?  8.000000 *time()/getEngine().getRealTimeScale()%23 : 0 );
		default: return super.getShapeX(shape, index);
		}
	}
	@MireMexInternalCodegenAPI
	public double getShapeY(int shape, int index) {
		switch(shape) {
		case rectFill: return 45.000000;
		case line: return 50.000000;
		case line1: return 50.000000;
		case textOutCount: return 56.000000;
		case textInCount: return 56.000000;
		case textSize: return 33.000000;
		case line4: return 45.000000;
		case clickSensitiveArea: return 40.000000;
		case line5: return 55.000000;
		case poly: return 48.000000;
		default: return super.getShapeY(shape, index);
		}
	}
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int shape, int index) {
		switch(shape) {
		case rectFill: return null;
		case line: return UtilitiesColor.black;
		case line1: return UtilitiesColor.black;
		case line4: return UtilitiesColor.black;
		case clickSensitiveArea: return null;
		case line5: return UtilitiesColor.black;
		case poly: return UtilitiesColor.black;
		default: return super.getShapeLineColor(shape, index);
		}
	}
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int shape, int index) {
		switch(shape) {
		// Fill shows state: white when empty, khaki when canEnter would accept an item, orange
		// when the entry is blocked.
		case rectFill: return (size()==0 ?  UtilitiesColor.WHITE : ( canEnter()?  UtilitiesColor.KHAKI :  UtilitiesColor.ORANGE ));
		case textOutCount: return UtilitiesColor.royalBlue;
		case textInCount: return UtilitiesColor.royalBlue;
		case textSize: return UtilitiesColor.green;
		default: return super.getShapeFillColor(shape, index);
		}
	}
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int shape, int index) {
		switch(shape) {
		case rectFill: return LINE_STYLE_SOLID;
		case line: return LINE_STYLE_SOLID;
		case line1: return LINE_STYLE_SOLID;
		case line4: return LINE_STYLE_SOLID;
		case clickSensitiveArea: return LINE_STYLE_SOLID;
		case line5: return LINE_STYLE_SOLID;
		case poly: return LINE_STYLE_SOLID;
		default: return super.getShapeLineStyle(shape, index);
		}
	}
	@MireMexInternalCodegenAPI
	public double getShapeLineDx(int shape, int index) {
		switch(shape) {
		case line: return 5.000000;
		case line1: return 5.000000;
		case line4: return -30.000000;
		case line5: return -30.000000;
		default: return super.getShapeLineDx(shape, index);
		}
	}
	@MireMexInternalCodegenAPI
	public double getShapeLineDy(int shape, int index) {
		switch(shape) {
		case line: return 0.000000;
		case line1: return 0.000000;
		case line4: return 0.000000;
		case line5: return 0.000000;
		default: return super.getShapeLineDy(shape, index);
		}
	}
	@MireMexInternalCodegenAPI
	public double getShapeWidth(int shape, int index) {
		switch(shape) {
		case rectFill: return 28.000000;
		case clickSensitiveArea: return 40.000000;
		default: return super.getShapeWidth(shape, index);
		}
	}
	@MireMexInternalCodegenAPI
	public double getShapeHeight(int shape, int index) {
		switch(shape) {
		case rectFill: return 10.000000;
		case clickSensitiveArea: return 20.000000;
		default: return super.getShapeHeight(shape, index);
		}
	}
	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(int shape, int index) {
		switch(shape) {
		case clickSensitiveArea: return 5.000000;
		default: return super.getShapeRadiusX(shape, index);
		}
	}
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(int shape, int index) {
		switch(shape) {
		case clickSensitiveArea: return 5.000000;
		default: return super.getShapeRadiusY(shape, index);
		}
	}
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int shape, int index) {
		switch(shape) {
		case poly: return 3;
		default: return super.getShapeNPoints(shape, index);
		}
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDX = _poly_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDY = _poly_pointsDY_xjal();
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int shape, int index) {
		switch(shape) {
		case poly: return _poly_pointsDX;
		default: return super.getShapePointsDx(shape, index);
		}
	}
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int shape, int index) {
		switch(shape) {
		case poly: return _poly_pointsDY;
		default: return super.getShapePointsDy(shape, index);
		}
	}
	/**
	 * Counters show items taken by each port and the current number on the belt.
	 */
	@MireMexInternalCodegenAPI
	public Object getShapeText(int shape, int index) {
		switch(shape) {
		case textOutCount: return format(out.count);
		case textInCount: return format(in.count);
		case textSize: return format(contents.size());
		default: return super.getShapeText(shape, index);
		}
	}
	@MireMexInternalCodegenAPI
	public Font getShapeFont(int shape, int index) {
		switch(shape) {
		case textOutCount: return _textOutCount_Font;
		case textInCount: return _textInCount_Font;
		case textSize: return _textSize_Font;
		default: return super.getShapeFont(shape, index);
		}
	}
	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int shape, int index) {
		switch(shape) {
		case textOutCount: return ALIGNMENT_LEFT;
		case textInCount: return ALIGNMENT_RIGHT;
		case textSize: return ALIGNMENT_CENTER;
		default: return super.getShapeTextAlignment(shape, index);
		}
	}
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int shape) {
		switch(shape) {
		case presentation: return null;
		default: return super.getPersistentShape(shape);
		}
	}
	/**
	 * Draws both ports; a superclass call in public-only mode draws nothing.
	 */
	@MireMexInternalCodegenAPI
	private void drawModelElements_Ports_xjal(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass) {
		if( isSuperClass && publicOnly ) return;
		// Port in
		// Port out
			drawPort(panel, g, 50, 50, -10, -20, null, in);
			drawPort(panel, g, 100, 50, -10, -20, null, out);
	}
	/**
	 * Each parameter, including the three callback hooks, is drawn in a column only when the view
	 * is not public-only.
	 */
	@MireMexInternalCodegenAPI
	private void drawModelElements_Parameters_xjal(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass) {
		// Parameter lengthDefinedByPath
			if (!publicOnly) {
			drawParameter(panel, g, 350, 50, 10, 0, "lengthDefinedByPath", lengthDefinedByPath, 0);
			}

		// Parameter length
			if (!publicOnly) {
			drawParameter(panel, g, 350, 100, 10, 0, "length", length, 0);
			}

		// Parameter space
			if (!publicOnly) {
			drawParameter(panel, g, 350, 150, 10, 0, "space", space, 0);
			}

		// Parameter speed
			if (!publicOnly) {
			drawParameter(panel, g, 350, 200, 10, 0, "speed", speed, 0);
			}

		// Parameter accumulating
			if (!publicOnly) {
			drawParameter(panel, g, 350, 250, 10, 0, "accumulating", accumulating, 0);
			}

		// Parameter onEnter
			if (!publicOnly) {
			drawParameter(panel, g, 350, 300, 10, 0, "onEnter", null, 0x00001000);
			}

		// Parameter onAtExit
			if (!publicOnly) {
			drawParameter(panel, g, 350, 350, 10, 0, "onAtExit", null, 0x00001000);
			}

		// Parameter onExit
			if (!publicOnly) {
			drawParameter(panel, g, 350, 400, 10, 0, "onExit", null, 0x00001000);
			}

		// Parameter animationGuide
			if (!publicOnly) {
			drawParameter(panel, g, 350, 450, 10, 0, "animationGuide", animationGuide, 0);
			}

		// Parameter animationForward
			if (!publicOnly) {
			drawParameter(panel, g, 350, 500, 10, 0, "animationForward", animationForward, 0);
			}

	}
	/**
	 * Draws a marker for each function in a column only when the view is not public-only.
	 */
	@MireMexInternalCodegenAPI
	private void drawModelElements_Functions_xjal(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass) {
		// Function canEnter
			if (!publicOnly) {
			drawFunction(panel, g, 500, 50, 10, 0, "canEnter");
			}

		// Function remove
			if (!publicOnly) {
			drawFunction(panel, g, 500, 200, 10, 0, "remove");
			}

		// Function get
			if (!publicOnly) {
			drawFunction(panel, g, 500, 150, 10, 0, "get");
			}

		// Function size
			if (!publicOnly) {
			drawFunction(panel, g, 500, 100, 10, 0, "size");
			}

		// Function distanceFromExit
			if (!publicOnly) {
			drawFunction(panel, g, 500, 350, 10, 0, "distanceFromExit");
			}

		// Function spaceAhead
			if (!publicOnly) {
			drawFunction(panel, g, 500, 300, 10, 0, "spaceAhead");
			}

		// Function isMoving
			if (!publicOnly) {
			drawFunction(panel, g, 500, 250, 10, 0, "isMoving");
			}

	}
	/**
	 * Draws the superclass elements first, passed as a superclass call, then this class's ports,
	 * parameters and functions.
	 */
	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass) {
		super.drawModelElements(panel, g, publicOnly, true);
		drawModelElements_Ports_xjal(panel, g, publicOnly, isSuperClass);
		drawModelElements_Parameters_xjal(panel, g, publicOnly, isSuperClass);
		drawModelElements_Functions_xjal(panel, g, publicOnly, isSuperClass);
	}
	/**
	 * Opens an inspect window for a clicked parameter; the first element whose area contains the
	 * click wins.
	 */
	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_Parameters_xjal(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass) {
		// Parameter lengthDefinedByPath
			if (!publicOnly && modelElementContains(x, y, 350.000000, 50.000000)) {
			panel.addInspect(350.000000, 50.000000, this, "lengthDefinedByPath");
			return true;
			}
		// Parameter length
			if (!publicOnly && modelElementContains(x, y, 350.000000, 100.000000)) {
			panel.addInspect(350.000000, 100.000000, this, "length");
			return true;
			}
		// Parameter space
			if (!publicOnly && modelElementContains(x, y, 350.000000, 150.000000)) {
			panel.addInspect(350.000000, 150.000000, this, "space");
			return true;
			}
		// Parameter speed
			if (!publicOnly && modelElementContains(x, y, 350.000000, 200.000000)) {
			panel.addInspect(350.000000, 200.000000, this, "speed");
			return true;
			}
		// Parameter accumulating
			if (!publicOnly && modelElementContains(x, y, 350.000000, 250.000000)) {
			panel.addInspect(350.000000, 250.000000, this, "accumulating");
			return true;
			}
		// Parameter animationGuide
			if (!publicOnly && modelElementContains(x, y, 350.000000, 450.000000)) {
			panel.addInspect(350.000000, 450.000000, this, "animationGuide");
			return true;
			}
		// Parameter animationForward
			if (!publicOnly && modelElementContains(x, y, 350.000000, 500.000000)) {
			panel.addInspect(350.000000, 500.000000, this, "animationForward");
			return true;
			}
		return false;
	}
	/**
	 * Opens an inspect window for a clicked port, skipping this in public-only superclass calls.
	 */
	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_Ports_xjal(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass) {
		if( isSuperClass && publicOnly ) return false;
		// Port in
			if (modelElementContains(x, y, 50.000000, 50.000000)) {
			panel.addInspect(50.000000, 50.000000, this, "in");
			return true;
			}
		// Port out
			if (modelElementContains(x, y, 100.000000, 50.000000)) {
			panel.addInspect(100.000000, 50.000000, this, "out");
			return true;
			}
		return false;
	}
	/**
	 * Parameters are hit-tested before ports, and the superclass is asked only when neither
	 * matched.
	 */
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass) {
		if( onClickModelAt_Parameters_xjal(panel, x, y, clickCount, publicOnly, isSuperClass) ) return true;
		if( onClickModelAt_Ports_xjal(panel, x, y, clickCount, publicOnly, isSuperClass) ) return true;
		return super.onClickModelAt(panel, x, y, clickCount, publicOnly, true);
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -9223227345388376429L;

	/**
	 * Returns the field name for the in and out ports, otherwise the superclass's answer.
	 */
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?,?> p) {
		if(p==in) return "in"; if(p==out) return "out";
		return super.getNameOf(p);
	}


/**
 * Constructor used with an engine and owner population; it builds the base structure right away.
 */
public Conveyor( Engine engine, Agent owner, AgentList<? extends Conveyor> ownerPopulation  ) {
super( engine, owner, ( AgentList )ownerPopulation );
instantiateBaseStructureThis_xjal();
}

/**
 * References are set again whenever the owner changes.
 */
@MireMexInternalCodegenAPI 
public void onOwnerChanged_xjal() {
super.onOwnerChanged_xjal();
setupReferences_xjal();
}


/**
 * Superclass structure is built before this class's own.
 */
@MireMexInternalCodegenAPI 
public void instantiateBaseStructure_xjal() {
super.instantiateBaseStructure_xjal();
instantiateBaseStructureThis_xjal();
}

@MireMexInternalCodegenAPI 
private void instantiateBaseStructureThis_xjal() {

setupReferences_xjal();

}

@MireMexInternalCodegenAPI 
private void setupReferences_xjal() {

}

/**
 * Stores the seven parameters after marking them as set.
 */
public Conveyor( boolean lengthDefinedByPath, double length, double space, double speed, boolean accumulating, Shape animationGuide, boolean animationForward ) {
markParametersAreSet();
this.lengthDefinedByPath = lengthDefinedByPath;
this.length = length;
this.space = space;
this.speed = speed;
this.accumulating = accumulating;
this.animationGuide = animationGuide;
this.animationForward = animationForward;
}



/**
 * Plain variables are set before initial conditions, so entryIsClear and oldSpeed hold values when
 * setup runs.
 */
@MireMexInternalCodegenAPI 
public void doCreate() {
super.doCreate();
setupPlainVariables_Conveyor_xjal();
setupInitialConditions_xjal(Conveyor.class);
}

/**
 * Only extensions that are both spatial-metric and space-typed get a speed, derived from the
 * scale's pixels per metre.
 */
@MireMexInternalCodegenAPI 
public void setupExt_xjal(AgentExtension ext) {
if (ext instanceof ExtAgentWithSpatialMetrics && (((Object) ext) instanceof ExtWithSpaceType)) {
double value = 10.0 / getScale().pixelsPerUnit(METER) / 60.0;
((ExtAgentWithSpatialMetrics) ext).setSpeed(value, MPS);
}

}

/**
 * Starts both timeouts and the entry condition once the superclass has started.
 */
@MireMexInternalCodegenAPI 
public void doStart() {
super.doStart();
firstMovingAtTarget.start();
entryClears.start();
inMonitor.start();
}

/**
 * Registers the ports, builds the animator, then validates lengths; the animator must exist first
 * because a path-defined length is read from it.
 */
@MireMexInternalCodegenAPI 
public void onStartup() {
super.onStartup();
in.register();
out.register();
setupAnimator();
if( lengthDefinedByPath ) { 
if( animator==null ) error( Messages.get(Messages.ERROR_CONVEYOR_NO_ANIMATION_PATH )); 
length = ((AnimatorPath)animator).getPathLength(); 
} 
if( length<=0 ) error( Messages.get(Messages.ERROR_CONVEYOR_INVALID_LENGTH )); 
if( space<=0 ) error( Messages.get(Messages.ERROR_CONVEYOR_INVALID_SPACE )); 
// Initial room for 10 gaps; the entry action doubles the array as the belt fills.
spaces = new double[10];
}

@MireMexInternalCodegenAPI 
public void setupPlainVariables_xjal() {
setupPlainVariables_Conveyor_xjal();
}

/**
 * entryIsClear starts true so the first item can enter, and oldSpeed starts equal to speed so the
 * first speed change has a correct baseline.
 */
@MireMexInternalCodegenAPI 
private void setupPlainVariables_Conveyor_xjal() {
entryIsClear = true;
oldSpeed = speed;
}

/**
 * Returns the superclass population under a conveyor-typed list.
 */
public AgentList<? extends Conveyor> getPopulation() {
return super.getPopulation();
}

/**
 * Returns the superclass result under a conveyor-typed list.
 */
public List<? extends Conveyor> agentsInRange(double distance) {
return super.agentsInRange(distance);
}

/**
 * Excludes the conveyor's three events from database logging.
 */
@MireMexInternalCodegenAPI 
public boolean isLoggingToDB(EventOriginator e) {
if( e==inMonitor ) return false;
if( e==firstMovingAtTarget ) return false;
if( e==entryClears ) return false;
return super.isLoggingToDB(e);
}

/**
 * Forwards the change to inMonitor as well, whose condition depends on canEnter.
 */
public void onChange() {
super.onChange();
inMonitor.onChange();
}

/**
 * Stops events and ports and unregisters the ports before the superclass is destroyed.
 */
@MireMexInternalCodegenAPI 
public void onDestroy() {
firstMovingAtTarget.onDestroy();
entryClears.onDestroy();
inMonitor.onDestroy();
in.onDestroy();
out.onDestroy();
in.unregister();
out.unregister();
if(animator!=null) animator.onDestroy();
super.onDestroy();
}

@MireMexInternalCodegenAPI 
private static Map<String, IElementDescriptor> elementDesciptors_xjal = null;

/**
 * The descriptor map is built once and cached in a static field shared by every conveyor.
 */
@MireMexInternalCodegenAPI 
@SuppressWarnings("synthetic-access")
public Map<String, IElementDescriptor> getElementDesciptors() {
if( elementDesciptors_xjal == null ) elementDesciptors_xjal = createElementDescriptors( super.getElementDesciptors(), Conveyor.class );
return elementDesciptors_xjal;
}

@MireMexInternalCodegenAPI 
protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

@MireMexInternalCodegenAPI 
private static String[] _parameterNames_xjal;

/**
 * Each setter ignores an equal value, stores the new one, calls its change handler with the
 * previous value, then onChange.
 */
public void set_lengthDefinedByPath( boolean lengthDefinedByPath ) {
if( lengthDefinedByPath == this.lengthDefinedByPath ) return;
boolean oldValue = this.lengthDefinedByPath;
this.lengthDefinedByPath = lengthDefinedByPath;
onChange_lengthDefinedByPath_xjal( oldValue );
onChange();
}

/**
 * Calls the change handler with the current value.
 */
protected void onChange_lengthDefinedByPath() {
onChange_lengthDefinedByPath_xjal( lengthDefinedByPath );
}

/**
 * Default values used by setParametersToDefaultValues.
 */
@MireMexInternalCodegenAPI 
public boolean _lengthDefinedByPath_DefaultValue_xjal() {
final Conveyor self = this;
return false;
}

@MireMexInternalCodegenAPI 
protected void onChange_lengthDefinedByPath_xjal( boolean oldValue ) {
}

public void set_length( double length ) {
if( length == this.length ) return;
double oldValue = this.length;
this.length = length;
onChange_length_xjal( oldValue );
onChange();
}

protected void onChange_length() {
onChange_length_xjal( length );
}

@MireMexInternalCodegenAPI 
public double _length_DefaultValue_xjal() {
final Conveyor self = this;
return 100.000000;
}

/**
 * Changing length while running is reported as an error through error; set_length has already
 * stored the new value.
 */
@MireMexInternalCodegenAPI 
protected void onChange_length_xjal( double oldValue ) {
error(Messages.format(Messages.ERROR_CANNOT_BE_CHANGED_DYNAMICALLY, "length" ));
}

public void set_space( double space ) {
if( space == this.space ) return;
double oldValue = this.space;
this.space = space;
onChange_space_xjal( oldValue );
onChange();
}

protected void onChange_space() {
onChange_space_xjal( space );
}

@MireMexInternalCodegenAPI 
public double _space_DefaultValue_xjal() {
final Conveyor self = this;
return 10.000000;
}

/**
 * Changing space while running is reported as an error through error.
 */
@MireMexInternalCodegenAPI 
protected void onChange_space_xjal( double oldValue ) {
error(Messages.format(Messages.ERROR_CANNOT_BE_CHANGED_DYNAMICALLY, "space" ));
}

public void set_speed( double speed ) {
if( speed == this.speed ) return;
double oldValue = this.speed;
this.speed = speed;
onChange_speed_xjal( oldValue );
onChange();
}

protected void onChange_speed() {
onChange_speed_xjal( speed );
}

@MireMexInternalCodegenAPI 
public double _speed_DefaultValue_xjal() {
final Conveyor self = this;
return 10.000000;
}

/**
 * Reschedules motion for a new speed. A negative speed is an error. A moving item's remaining time
 * is turned into a gap using oldSpeed and rescheduled at the new speed, or frozen when the new
 * speed is 0. A belt restarting from 0 sets its front item going.
 */
@MireMexInternalCodegenAPI 
protected void onChange_speed_xjal( double oldValue ) {
if( speed<0 ) {
error(Messages.get(Messages.ERROR_CONVEYOR_INVALID_SPEED));
}
if( firstMovingAtTarget.isActive() ) {
if( oldSpeed == 0 ) {
error(Messages.get(Messages.ERROR_CONVEYOR_INTERNAL_MOVING_ENTITIES));
}
// Example: oldSpeed 10, 2 time units left, index 1, space 10: the gap becomes 2 * 10 + 10 = 30; at
// new speed 5 the restart below is (30 - 10) / 5 = 4.
spaces[ firstMovingIndex ] = 
firstMovingAtTarget.getRest()*oldSpeed +
(firstMovingIndex == 0 ? 0 : space);
// At a positive speed the same gap is covered at the new rate, and entry clearing is recomputed
// from the last item's position.
if( speed > 0 ) {
firstMovingAtTarget.restart( (spaces[ firstMovingIndex ]-(firstMovingIndex == 0 ? 0 : space))/speed );
if( !entryIsClear ) {
entryClears.restart(
Math.max( 0, space-(length-distanceFromExit( contents.size()-1 )))/speed );
}
}
else {
firstMovingAtTarget.reset();
entryClears.reset();
}
}
// When the belt was stopped, the front item is restarted from its stored gap to the exit; items
// behind keep their gaps.
if( oldSpeed == 0 && speed > 0 && contents.size()>0 ) {
firstMovingIndex = 0;
firstMovingAtTarget.restart( spaces[ firstMovingIndex ]/speed );

if( !entryIsClear ) {
entryClears.restart(
Math.max( 0, space-(length-distanceFromExit( contents.size()-1 )))/speed );
}

}
else if( oldSpeed == 0 && speed > 0 ) {
// A belt that was stopped and empty can take an item at once.
entryIsClear = true;
}
// oldSpeed must be updated last, since every step above converts times using the previous speed.
oldSpeed = speed;
}

public void set_accumulating( boolean accumulating ) {
if( accumulating == this.accumulating ) return;
boolean oldValue = this.accumulating;
this.accumulating = accumulating;
onChange_accumulating_xjal( oldValue );
onChange();
}

protected void onChange_accumulating() {
onChange_accumulating_xjal( accumulating );
}

@MireMexInternalCodegenAPI 
public boolean _accumulating_DefaultValue_xjal() {
final Conveyor self = this;
return true;
}

/**
 * Changing accumulating while running is reported as an error through error.
 */
@MireMexInternalCodegenAPI 
protected void onChange_accumulating_xjal( boolean oldValue ) {
error(Messages.format(Messages.ERROR_CANNOT_BE_CHANGED_DYNAMICALLY, "accumulating" ));
}

/**
 * Hook with an empty body, called from the entry action once the entity is on the belt; onAtExit
 * and onExit are the matching hooks for reaching and leaving the exit.
 */
public void onEnter(T entity) {
final Conveyor self = this;
}

public void set_animationGuide( Shape animationGuide ) {
if( animationGuide == this.animationGuide ) return;
	Shape oldValue = this.animationGuide;
	this.animationGuide = animationGuide;
	onChange_animationGuide_xjal( oldValue );
	onChange();
}

protected void onChange_animationGuide() {
onChange_animationGuide_xjal( animationGuide );
}

@MireMexInternalCodegenAPI 
public Shape _animationGuide_DefaultValue_xjal() {
final Conveyor self = this;
return null;
}

/**
 * The old animator is destroyed before a new one is built from the new guide; setupAnimator
 * re-adds the items already on the belt.
 */
@MireMexInternalCodegenAPI 
protected void onChange_animationGuide_xjal( Shape oldValue ) {
if(animator!=null) {
animator.onDestroy();
animator = null;
}
setupAnimator();
}

public void set_animationForward( boolean animationForward ) {
if( animationForward == this.animationForward ) return;
boolean oldValue = this.animationForward;
this.animationForward = animationForward;
onChange_animationForward_xjal( oldValue );
onChange();
}

protected void onChange_animationForward() {
onChange_animationForward_xjal( animationForward );
}

@MireMexInternalCodegenAPI 
public boolean _animationForward_DefaultValue_xjal() {
final Conveyor self = this;
return true;
}

@MireMexInternalCodegenAPI 
protected void onChange_animationForward_xjal( boolean oldValue ) {
}

/**
 * Superclass defaults are applied first, then each parameter from its default method.
 */
public void setParametersToDefaultValues() {
super.setParametersToDefaultValues();
lengthDefinedByPath = _lengthDefinedByPath_DefaultValue_xjal();
length = _length_DefaultValue_xjal();
space = _space_DefaultValue_xjal();
speed = _speed_DefaultValue_xjal();
accumulating = _accumulating_DefaultValue_xjal();
animationGuide = _animationGuide_DefaultValue_xjal();
animationForward = _animationForward_DefaultValue_xjal();
}

/**
 * Switches on the name's hash and confirms with equals so that a colliding name falls through to
 * the superclass. With callOnChange the setter runs with its checks and onChange; otherwise only
 * the field is written. Numeric values may be any Number subtype.
 */
public boolean setParameter( String name, Object value, boolean callOnChange ) {
switch (name.hashCode()) {
case -245228737: //lengthDefinedByPath
if (!name.equals("lengthDefinedByPath")) {
break;
}
if(callOnChange){ set_lengthDefinedByPath((Boolean) value); }
else {lengthDefinedByPath = (Boolean) value;}
return true;
case -1106363674: //length
if (!name.equals("length")) {
break;
}
if(callOnChange){ set_length(((Number) value).doubleValue()); }
else {length = ((Number) value).doubleValue();}
return true;
case 109637894: //space
if (!name.equals("space")) {
break;
}
if(callOnChange){ set_space(((Number) value).doubleValue()); }
else {space = ((Number) value).doubleValue();}
return true;
case 109641799: //speed
if (!name.equals("speed")) {
break;
}
if(callOnChange){ set_speed(((Number) value).doubleValue()); }
else {speed = ((Number) value).doubleValue();}
return true;
case -530574945: //accumulating
if (!name.equals("accumulating")) {
break;
}
if(callOnChange){ set_accumulating((Boolean) value); }
else {accumulating = (Boolean) value;}
return true;
case -1469267496: //animationGuide
if (!name.equals("animationGuide")) {
break;
}
if(callOnChange){ set_animationGuide((Shape) value); }
else {animationGuide = (Shape) value;}
return true;
case 27775649: //animationForward
if (!name.equals("animationForward")) {
break;
}
if(callOnChange){ set_animationForward((Boolean) value); }
else {animationForward = (Boolean) value;}
return true;
}
return super.setParameter(name,value,callOnChange);
}

/**
 * The method's own type variable T hides the class's T, so the caller's expected type decides the
 * unchecked cast of the boxed value.
 */
@SuppressWarnings("unchecked")
public<T> T getParameter( String name ) {
switch (name.hashCode()) {
case -245228737: //lengthDefinedByPath
if (!name.equals("lengthDefinedByPath")) {
break;
}
return (T) ((Object) (lengthDefinedByPath));
case -1106363674: //length
if (!name.equals("length")) {
break;
}
return (T) ((Object) (length));
case 109637894: //space
if (!name.equals("space")) {
break;
}
return (T) ((Object) (space));
case 109641799: //speed
if (!name.equals("speed")) {
break;
}
return (T) ((Object) (speed));
case -530574945: //accumulating
if (!name.equals("accumulating")) {
break;
}
return (T) ((Object) (accumulating));
case -1469267496: //animationGuide
if (!name.equals("animationGuide")) {
break;
}
return (T) ((Object) (animationGuide));
case 27775649: //animationForward
if (!name.equals("animationForward")) {
break;
}
return (T) ((Object) (animationForward));
}
return super.getParameter(name);
}

/**
 * Built on first call as the superclass names followed by this class's seven, then cached in a
 * static field for all later calls.
 */
public String[] getParameterNames() {
String[] result = _parameterNames_xjal;
if ( result != null) return result;
List<String> list = new ArrayList<String>( Arrays.asList( super.getParameterNames()));
list.add("lengthDefinedByPath");
list.add("length");
list.add("space");
list.add("speed");
list.add("accumulating");
list.add("animationGuide");
list.add("animationForward");
result = list.toArray(new String[list.size()]);
_parameterNames_xjal = result;
return result;
}

}
