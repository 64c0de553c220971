package com.miremex.objectmodel.support.unitchecking;

import com.miremex.engine.UtilitiesCollection;
import com.miremex.objectmodel.elements.IUnitable;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.util.CodeParsingUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;

public class UnitValidator {
	public static final String RESULT_OK = "OK";
	public static final String RESULT_INDENFINITE = "INDENFINITE";

	/**
	 * Parsed once when the class loads; used wherever an argument must be per model time unit.
	 */
	public static final Unit ONE_TO_TIME_UNIT = UnitCheckingUtilities.parseUnit("1/TU");
    OMActiveObjectClass activeObjectClass;
    Collection<? extends IUnitable> unitableVariables;
    Collection<? extends IUnitable> functionsAndCharts;
    Collection<? extends IUnitable> hyperArrays;
    Collection<OMSchedule> schedules;
    HashMap<String, Unit> unitCache;

    /**
     * Collects the unit-bearing elements of one active object class once. Every lookup in this
     * validator works against these collections and the per-instance cache.
     */
    UnitValidator(OMActiveObjectClass activeObjectClass) {
    	this.activeObjectClass = activeObjectClass;
	    unitableVariables = ModelUtilities.getUnitableVariables(activeObjectClass);
	    functionsAndCharts = new JointCollection(
			    activeObjectClass.getFunctions(),
			    activeObjectClass.getTableFunctions(),
			    activeObjectClass.getActionCharts());
	    schedules = activeObjectClass.getSchedules();
		// Hyper arrays are dynamic variables flagged as arrays, or parameters whose type is
		// "HyperArray". Only these are searched as receivers of member calls.
		hyperArrays = UtilitiesCollection.filter(ModelUtilities.getUnitableVariables(activeObjectClass),
				(unitable) -> {
					if(unitable instanceof OMDynamicVariable) {
						return ((OMDynamicVariable) unitable).isArray();
					} else if(unitable instanceof OMParameter) {
						return "HyperArray".equals(((OMParameter) unitable).getType());
					}
					return false;
				});
		unitCache = new HashMap<>();
    }

	public static UnitValidator createInstance(OMActiveObjectClass omaoc) {
		return new UnitValidator(omaoc);
    }

	/**
	 * Returns RESULT_OK when there is no code, when the derived unit is implicit, or when it
	 * equals the target. Returns RESULT_INDENFINITE when no unit can be derived, and otherwise the
	 * derived unit's text. A UnitValidationException from an inconsistent subexpression is not
	 * caught here and reaches the caller.
	 */
	public String validateExpression(String fullExpression, String targetUnitString) {
		// Null or code-free text is accepted before parsing, so the parser never sees it.
		if(fullExpression == null || !StringUtilities.containsCode(fullExpression) ) {
			return RESULT_OK;
		}
		ASTNode node = CodeParsingUtils.parseJavaExpression(fullExpression);
		Unit actualUnit = getNodeUnit(node);

		if(actualUnit.isIndefinite()) {
			// there are no units
			return RESULT_INDENFINITE;
		} else {
			// The target is parsed only once the expression has a definite unit, so an indefinite
			// result never depends on the target string.
			Unit targetUnit = UnitCheckingUtilities.parseUnit(targetUnitString);
			// An implicit result, for example the expression "5", matches any target unit.
			if(actualUnit.isImplicit() || actualUnit.equals(targetUnit)) {
				return RESULT_OK;
			} else {
				return actualUnit.toString();
			}
		}
	}

	private Unit getNodeUnit(ASTNode node) {
		System.out.println("getNodeUnit " + "\"" + node + "\"" + " : " + ASTNode.nodeClassForType(node.getNodeType()).getSimpleName());

		if (node instanceof ArrayAccess) {
			// The element has the array's unit. The index expression is not walked, so its unit is
			// never checked.
			return getNodeUnit(((ArrayAccess) node).getArray());
		} else if (node instanceof Assignment) {
			Assignment assignment = (Assignment) node;

			// *= and /= combine the units as * and / do. Otherwise the same rule as for + and -
			// applies: an indefinite side makes the whole indefinite, an implicit
			// side takes the other side's unit, and two explicit units must be equal or validation
			// throws.
			Unit assigment = getNodeUnit(assignment.getLeftHandSide());
			Unit value = getNodeUnit(assignment.getRightHandSide());

			if(Assignment.Operator.TIMES_ASSIGN.equals(assignment.getOperator())
					|| Assignment.Operator.DIVIDE_ASSIGN.equals(assignment.getOperator())) {
				UnitBuilder builder = new UnitBuilder();
				builder.appendToNumerator(assigment);
				if(Assignment.Operator.TIMES_ASSIGN.equals(assignment.getOperator())) {
					builder.appendToNumerator(value);
				} else {
					builder.appendToDenominator(value);
				}
				return builder.build();
			}

			if(assigment.isIndefinite() || value.isIndefinite()) {
				return Unit.INDEFINITE_UNIT;
			} else {
				if(assigment.isImplicit()) {
					return value;
				} else if(value.isImplicit()) {
					return assigment;
				} else if(assigment.equals(value)) {
					// TODO check value is not just a number
					return assigment;
				} else {
					throw new UnitValidationException("Operands must have same units in expression: " + node.toString());
				}
			}
		} else if(node instanceof ConditionalExpression) {
			ConditionalExpression conditionalExpression = (ConditionalExpression) node;

			// Both branches are walked before any check, so a unit error in either branch throws
			// even when the other is indefinite.
			Unit then = getNodeUnit(conditionalExpression.getThenExpression());
			Unit other = getNodeUnit(conditionalExpression.getElseExpression());

			if(then.isIndefinite() || other.isIndefinite()) {
				return Unit.INDEFINITE_UNIT;
			} else {
				if(then.isImplicit()) {
					return other;
				} else if(other.isImplicit()) {
					return then;
				} else if(then.equals(other)) {
					// TODO check possible sub units
					return then;
				} else {
					throw new UnitValidationException("Operands must have same units in expression: " + node.toString());
				}
			}
		} else if (node instanceof FieldAccess) {
			// handle it together with SimpleName
		} else if (node instanceof InfixExpression) {
			InfixExpression infixExpression = (InfixExpression) node;
			// JDT folds a chain of the same operator into extended operands, so every extended
			// operand shares the operator of the first pair. Example: a / b / c with a in m, b in
			// s and c in s puts m in the numerator and s, s in the denominator.
			if(InfixExpression.Operator.TIMES.equals(infixExpression.getOperator())
					|| InfixExpression.Operator.DIVIDE.equals(infixExpression.getOperator())) {
				UnitBuilder builder = new UnitBuilder();

				builder.appendToNumerator(getNodeUnit(infixExpression.getLeftOperand()));
				Unit rightOperated = getNodeUnit(infixExpression.getRightOperand());
				if(InfixExpression.Operator.TIMES.equals(infixExpression.getOperator())) {
					builder.appendToNumerator(rightOperated);
				} else {
					builder.appendToDenominator(rightOperated);
				}

				for (Object extensionOperand : infixExpression.extendedOperands()) {
					Unit operatedUnit = getNodeUnit((ASTNode) extensionOperand);
					if(InfixExpression.Operator.TIMES.equals(infixExpression.getOperator())) {
						builder.appendToNumerator(operatedUnit);
					} else {
						builder.appendToDenominator(operatedUnit);
					}
				}

				return builder.build();
			} else if(InfixExpression.Operator.PLUS.equals(infixExpression.getOperator())
					|| InfixExpression.Operator.MINUS.equals(infixExpression.getOperator())) {
				Unit left = getNodeUnit(infixExpression.getLeftOperand());
				Unit right = getNodeUnit(infixExpression.getRightOperand());

				if(left.isIndefinite() || right.isIndefinite()) {
					return Unit.INDEFINITE_UNIT;
				} else {
					// The result takes the first non-implicit unit among the operands, so literals
					// adapt to their neighbours. Example: 5 + x + y with x and y in m gives m,
					// while x + y with x in m and y in s throws.
					Unit result = left;
					if(result.isImplicit()) {
						result = right;
					}
					boolean allEquals = left.isImplicit() || right.isImplicit() || right.equals(left);

					for (Object extensionOperand : infixExpression.extendedOperands()) {
						Unit operatedUnit = getNodeUnit((ASTNode) extensionOperand);
						if(operatedUnit.isIndefinite()) {
							return Unit.INDEFINITE_UNIT;
						}

						if(result.isImplicit()) {
							result = operatedUnit;
						} else if(!operatedUnit.isImplicit() && !operatedUnit.equals(result)) {
							allEquals = false;
							break;
						}
					}

					if(allEquals) {
						return result;
					} else {
						throw new UnitValidationException("Operands must have same units in expression: " + node.toString());
					}
				}
			} else {
				// Any other operator (comparison, logical, bitwise) walks only the right operand,
				// so a unit error inside it still throws. The node itself then falls through and
				// ends indefinite.
				getNodeUnit(infixExpression.getRightOperand());
				// TODO call getNodeUnit for extended operands
			}
		} else if (node instanceof MethodInvocation) {
			MethodInvocation invocation = (MethodInvocation) node;
			// A call with no receiver is first matched against the model's own functions, table
			// functions and action charts. A model function named like a built-in, for example
			// max, therefore overrides the built-in rule whenever it has a definite unit.
			if(invocation.getExpression() == null) {
				// it is function or chart
				String name = invocation.getName().getIdentifier();
				Unit lookupResult = lookupUnit(name, functionsAndCharts);
				if(!lookupResult.isIndefinite()) {
					return lookupResult;
				} else {
					return getFunctionUnit(name, invocation.arguments());
				}
			} else if(invocation.getExpression() instanceof SimpleName) {
				String target = ((SimpleName) invocation.getExpression()).getIdentifier();
				return getMemberUnit(target, invocation.getName().getIdentifier(), invocation.arguments());
			}
		} else if (node instanceof NumberLiteral) {
			// Number literals are implicit: they take on whatever unit the surrounding operation
			// needs instead of forcing a mismatch.
			return Unit.IMPLICIT_UNIT;
		} else if (node instanceof ParenthesizedExpression) {
			ParenthesizedExpression parenthesedExpression = (ParenthesizedExpression) node;
			return getNodeUnit(parenthesedExpression.getExpression());
		} else if (node instanceof PostfixExpression) {
			PostfixExpression postfixExpression = (PostfixExpression) node;
			// Increment, decrement, negation and logical not keep the operand's unit unchanged.
			return getNodeUnit(postfixExpression.getOperand());
		} else if (node instanceof PrefixExpression) {
			PrefixExpression prefixExpression = (PrefixExpression) node;
			return getNodeUnit(prefixExpression.getOperand());
		}

		if(node instanceof SimpleName) {
			String name = ((SimpleName) node).getIdentifier();
			return lookupUnit(name, unitableVariables);
		} else if(node instanceof QualifiedName) {
			// not interesting for now
		}

		// Anything not resolved above has no unit and makes the enclosing expression indefinite.
		return Unit.INDEFINITE_UNIT;
	}

	/**
	 * Results are cached in one map, with function and chart names kept apart from variable
	 * names. Misses are not cached, and a cached unit
	 * stays for the life of this validator even if the element's unit setting changes.
	 */
	private Unit lookupUnit(String name, Collection<? extends IUnitable> collection) {
    	String key = (collection == functionsAndCharts ? "()" : "") + name;
    	Unit unit = unitCache.get(key);
    	if(unit != null) {
    		return unit;
	    }

	    for (IUnitable omParameter : collection) {
		    // Every element of the collection must be an OMAbstractModelElement, or this cast
		    // throws ClassCastException.
		    if(((OMAbstractModelElement)omParameter).getName().equals(name)) {
		    	unit = omParameter.isUseUnits() ?  UnitCheckingUtilities.parseUnit(omParameter.getUnit()) : Unit.INDEFINITE_UNIT;
				unitCache.put(key, unit);
				return unit;
		    }
	    }

		return Unit.INDEFINITE_UNIT;
    }

	/**
	 * Returns the unit a built-in call yields from its argument list. When the argument count does
	 * not fit the expected form, control falls to the end and the call is indefinite. Arguments of
	 * functions that return implicit are not walked at all.
	 */
	private Unit getFunctionUnit(String name, List array) {
		if("abs".equals(name)) {
			if(array.size() == 1) {
				return getNodeUnit((ASTNode) array.get(0));
			}
		} else if("acos".equals(name)) {
			//acos( v )	Returns the arc cosine of v in radians
			return Unit.IMPLICIT_UNIT;
		} else if("asin".equals(name)) {
			//asin( v )	Returns the arc sine of v in radians
			return Unit.IMPLICIT_UNIT;
		} else if("atan".equals(name)) {
			//atan( v )	Returns arc tangent of v in radians
			return Unit.IMPLICIT_UNIT;
		} else if("atan2".equals(name)) {
			//atan2( x, y )	Returns the angle of points x and y from the origin in its polar coordinate system in radians
			return Unit.IMPLICIT_UNIT;
		} else if("ceil".equals(name)) {
			if(array.size() == 1) {
				return getNodeUnit((ASTNode) array.get(0));
			}
		} else if("cbrt".equals(name)) {
			if(array.size() == 1) {
				Unit unit = getNodeUnit((ASTNode) array.get(0));
				// A root of a dimensioned value would need a fractional unit, so only
				// dimensionless or implicit input passes through. Any other input gives indefinite
				// rather than an error.
				if(unit.isDimensionless() || unit.isImplicit()) {
					return unit;
				}
			}
		} else if("cos".equals(name)) {
			//cos( v )	Returns the cosine of an angle v in radians
			return Unit.IMPLICIT_UNIT;
		} else if("cosh".equals(name)) {
			//cosh( v )	Returns the hyperbolic cosine of the value
			return Unit.IMPLICIT_UNIT;
		} else if("exp".equals(name)) {
			//exp( v ), exp( x, y )	Returns Euler's number raised to the power of v
			return Unit.IMPLICIT_UNIT;
		} else if("expm1".equals(name)) {
			//expm1( v )	Returns exp( v ) - 1
			return Unit.IMPLICIT_UNIT;
		} else if("floor".equals(name)) {
			if(array.size() == 1) {
				return getNodeUnit((ASTNode) array.get(0));
			}
		} else if("gammalog".equals(name)) {
			//gammalog( v )	Returns the logarithm of the gamma function of v
			return Unit.IMPLICIT_UNIT;
		} else if("getExponent".equals(name)) {
			//getExponent( v )	Returns the unbiased exponent used in the representation of v
			return Unit.IMPLICIT_UNIT;
		} else if("hypot".equals(name)) {
			//hypot( x, y )	Returns sqrt( x*x + y*y ) without intermediate overflow or underflow.
			if(array.size() == 2) {
				return getCommonUnit((ASTNode) array.get(0), (ASTNode) array.get(1));
			}
		} else if("limit".equals(name)) {
			//limit( x, y, z )	Returns value limited by defined range: return the proper value if it is between minimum and maximum, or the limit otherwise.
			if(array.size() == 3) {
				// This first call only checks x against y, and its result is discarded; the
				// returned unit comes from y and z. Example: limit(0, x, 10) with x in m gives m.
				getCommonUnit((ASTNode) array.get(0), (ASTNode) array.get(1));
				return getCommonUnit((ASTNode) array.get(1), (ASTNode) array.get(2));
			}
		} else if("limitMax".equals(name)) {
			//limitMax( x, y )	Returns the value limited by maximum
			if(array.size() == 2) {
				return getCommonUnit((ASTNode) array.get(0), (ASTNode) array.get(1));
			}
 		} else if("limitMin".equals(name)) {
			//limitMin( x, y )	Returns the value limited by minimum
			if(array.size() == 2) {
				return getCommonUnit((ASTNode) array.get(0), (ASTNode) array.get(1));
			}
 		} else if("log".equals(name)) {
			//log( v )	Returns a natural logarithm of v
			return Unit.IMPLICIT_UNIT;
		} else if("log10".equals(name)) {
			//log10( v )	Returns a common logarithm of v
			return Unit.IMPLICIT_UNIT;
		} else if("log1p".equals(name)) {
			//log1p( v )	Returns logarithm of the sum of v ( log (1 + x) )
			return Unit.IMPLICIT_UNIT;
		} else if("max".equals(name)) {
			//max( x, y )	Returns the greater of two values
			if(array.size() == 2) {
				return getCommonUnit((ASTNode) array.get(0), (ASTNode) array.get(1));
			}
 		} else if("min".equals(name)) {
			//min( x, y )	Returns the smaller of two values
			if(array.size() == 2) {
				return getCommonUnit((ASTNode) array.get(0), (ASTNode) array.get(1));
			}
 		} else if("pow".equals(name)) {
			//pow( v, degree )	Returns the result of raising v to a power of degree. Only Integer degrees cause production of Int values
			if(array.size() == 2) {
				Unit unit = getNodeUnit((ASTNode) array.get(0));
				// Same rule as cbrt; the exponent argument is not walked.
				if(unit.isDimensionless() || unit.isImplicit()) {
					return unit;
				}
			}
 		} else if("quantum".equals(name)) {
			//quantum( a, b )	Returns  the quantum value according to stepwise function with quantums
			if(array.size() == 2) {
				return getCommonUnit((ASTNode) array.get(0), (ASTNode) array.get(1));
			}
 		} else if("random".equals(name)) {
			//random( v )	Returns a random number within half-open interval of [0; v). Same as UniformRandom(0,v). Only Int values of v produce Int results
			//random( min, max )	Returns a random number within half-open interval [min; max). Same as UniformRealRandom(min, max). Only Int values produce Int results
			return Unit.IMPLICIT_UNIT;
 		} else if("rint".equals(name)) {
			//rint( v )	Returns the value of v rounded to the nearest integer as Real.
			if(array.size() == 1) {
				return getNodeUnit((ASTNode) array.get(0));
			}
 		} else if("scalb".equals(name)) {
			//scalb( x, y )	Returns  without rounding some scale factor
			if(array.size() == 2) {
				return getNodeUnit((ASTNode) array.get(0));
			}
 		} else if("signim".equals(name)) {
			//signim( v, degree )	Returns the first argument with the sign (sub sign) of second one
			return Unit.IMPLICIT_UNIT;
 		} else if("sin".equals(name)) {
			//sin( v )	Returns the sine of an angle v in radians
			return Unit.IMPLICIT_UNIT;
		} else if("sinh".equals(name)) {
			//sinh( v )	Returns the hyperbolic sine of value v
			return Unit.IMPLICIT_UNIT;
		} else if("sqrt".equals(name)) {
			//sqrt( v )	Returns correctly rounded positive square root of v
			if(array.size() == 1) {
				Unit unit = getNodeUnit((ASTNode) array.get(0));
				// Same rule as cbrt.
				if(unit.isDimensionless() || unit.isImplicit()) {
					return unit;
				}
			}
		} else if("tan".equals(name)) {
			//tan( v )	Returns the tangent of an angle v in radians
			return Unit.IMPLICIT_UNIT;
		} else if("tanh".equals(name)) {
			//tanh( v )	Returns the hyperbolic tangent of v
			return Unit.IMPLICIT_UNIT;
		} else if("toDegrees".equals(name)) {
			//toDegrees( v )	Converts an angle measured in radians to an approximately equivalent angle measured in degrees
			return Unit.IMPLICIT_UNIT;
		} else if("toRadians".equals(name)) {
			//toRadians( v )	Converts an angle measured in degrees to an approximately equivalent angle measured in radians.
			return Unit.IMPLICIT_UNIT;
		} else if("xidz".equals(name)) {
			//xidz( a, b, x )	Returns "Safe division" function of a/b that returns x when b = 0
			if(array.size() == 3) {
				Unit a = getNodeUnit((ASTNode) array.get(0));
				Unit b = getNodeUnit((ASTNode) array.get(1));
				Unit x = getNodeUnit((ASTNode) array.get(2));
				if(a.isIndefinite() || b.isIndefinite()) {
					return Unit.INDEFINITE_UNIT;
				} else {
					UnitBuilder unitBuilder = new UnitBuilder();
					unitBuilder.appendToNumerator(a);
					unitBuilder.appendToDenominator(b);
					// Example: a in m and b in s give m/s, and the fallback x must then be m/s,
					// implicit or indefinite.
					Unit result = unitBuilder.build();
					if(x.isIndefinite() || x.isImplicit() || result.isImplicit() || result.equals(x)) {
						return result;
					} else {
						throw new UnitValidationException("Arguments must have corresponding units: " + array.get(0) + " / " + array.get(1) + ", " + array.get(2));
					}
				}
			}
		} else if("zidz".equals(name)) {
			//zidz( a, b )	Returns "Safe division" function of a/b that returns 0 when b = 0
			if(array.size() == 2) {
				Unit a = getNodeUnit((ASTNode) array.get(0));
				Unit b = getNodeUnit((ASTNode) array.get(1));
				if(a.isIndefinite() || b.isIndefinite()) {
					return Unit.INDEFINITE_UNIT;
				} else {
					UnitBuilder unitBuilder = new UnitBuilder();
					unitBuilder.appendToNumerator(a);
					unitBuilder.appendToDenominator(b);
					return unitBuilder.build();
				}
			}
		}

		// Time functions
		else if("dayToTime".equals(name)) {
			// dayToTime(int x) Accepts argument in days and returns value in model units
			return Unit.MODEL_TIME_UNIT;
		} else if("getAmPm".equals(name)) {
			// getAmPm(String timeZone) Returns the am/pm value in a given time zone
			return Unit.IMPLICIT_UNIT;
		} else if("getDayOfMonth".equals(name)) {
			// getDayOfMonth(String timeZone) Returns the day of the month value in a given time zone
			return Unit.IMPLICIT_UNIT;
		} else if("getDayOfWeek".equals(name)) {
			// getDayOfWeek(String timeZone) Returns the day of the week value in a given time zone
			return Unit.IMPLICIT_UNIT;
		} else if("getHour".equals(name)) {
			// getHour(String timeZone) Returns the hour of a given time zone in the 12hour format
			return Unit.IMPLICIT_UNIT;
		} else if("getHourOfDay".equals(name)) {
			// getHourOfDay(String timeZone) Returns the hour of a given time zone
			return Unit.IMPLICIT_UNIT;
		} else if("getMillisecond".equals(name)) {
			// getMillisecond(String timeZone) Returns the milliseconds of the second value in a given time zone
			return Unit.IMPLICIT_UNIT;
		} else if("getMinute".equals(name)) {
			// getMinute(String timeZone) Returns the minute value in a given time zone
			return Unit.IMPLICIT_UNIT;
		} else if("getSecond".equals(name)) {
			// getSecond(String timeZone) Returns the second value in a given time zone
			return Unit.IMPLICIT_UNIT;
		} else if("getYear".equals(name)) {
			// getYear(String timeZone) Returns the year value in a given time zone
			return Unit.IMPLICIT_UNIT;
		} else if("day".equals(name)) {
			// day() Returns simulation day
			return Unit.MODEL_TIME_UNIT;
		} else if("hour".equals(name)) {
			// hour() Returns simulation hour
			return Unit.MODEL_TIME_UNIT;
		} else if("millisecond".equals(name)) {
			// millisecond() Returns simulation millisecond
			return Unit.MODEL_TIME_UNIT;
		} else if("minute".equals(name)) {
			// minute() Returns simulation minute
			return Unit.MODEL_TIME_UNIT;
		} else if("second".equals(name)) {
			// second() Returns simulation second
			return Unit.MODEL_TIME_UNIT;
		} else if("time".equals(name)) {
			// time() Returns simulation time
			return Unit.MODEL_TIME_UNIT;
		} else if("timeToDate".equals(name)) {
			// timeToDate(double time) Converts time to the string representation of date
			return Unit.INDEFINITE_UNIT;
		} else if("week".equals(name)) {
			// week() Returns simulation week
			return Unit.MODEL_TIME_UNIT;
		}

		// Systems thinking functions
		else if("delay".equals(name) || "delay1".equals(name) || "delay3".equals(name)) {
			// delay(input, delay_time) Delays input for a specified amount of time with an initial value of zero
			// delay(input, delay_time, initial_value) Delays input for a specified amount of time with a given initial value

			if(array.size() == 2 || array.size() == 3) {
				Unit inputUnit = getNodeUnit((ASTNode) array.get(0));
				Unit delayTimeUnit = getNodeUnit((ASTNode) array.get(1));
				Unit initialValueUnit = array.size() > 2 ? getNodeUnit((ASTNode) array.get(2)) : null;

				// Delay time must be model time, though an implicit or indefinite time passes.
				// Example: delay(x, 5) is accepted, while delay(x, y) with y in m throws.
				if(!delayTimeUnit.isIndefinite() && !delayTimeUnit.isImplicit() && !Unit.MODEL_TIME_UNIT.equals(delayTimeUnit)) {
					throw new UnitValidationException(String.format("Second argument in the %s() must be the time.", name));
				}

				if(inputUnit.isIndefinite()) {
					return Unit.INDEFINITE_UNIT;
				} else {
					Unit result = inputUnit;
					// An implicit input is treated as dimensionless, so the initial value must
					// then be dimensionless or implicit. Example: delay(5, t, z) with z in m
					// throws.
					if(result.isImplicit()) {
						result = Unit.DIMENSIONLESS_UNIT;
					}
					if(initialValueUnit != null && !initialValueUnit.isImplicit() && !result.equals(initialValueUnit)) {
						throw new UnitValidationException(String.format("Third argument in %s() must have the same unit as first one.", name));
					}
					return result;
				}
			}
		} else if("delayInformation".equals(name)) {
			if(array.size() == 3) {
				Unit inputUnit = getNodeUnit((ASTNode) array.get(0));
				Unit delayTimeUnit = getNodeUnit((ASTNode) array.get(1));
				Unit informationTaskUnit = getNodeUnit((ASTNode) array.get(2));

				if(!delayTimeUnit.isIndefinite() && !delayTimeUnit.isImplicit() && !Unit.MODEL_TIME_UNIT.equals(delayTimeUnit)) {
					throw new UnitValidationException(String.format("Second argument in the %s() must be the time.", name));
				}

				if(inputUnit.isIndefinite()) {
					return Unit.INDEFINITE_UNIT;
				} else {
					Unit result = inputUnit;
					if(result.isImplicit()) {
						result = Unit.DIMENSIONLESS_UNIT;
					}
					if(informationTaskUnit != null && !informationTaskUnit.isImplicit() && !result.equals(informationTaskUnit)) {
						throw new UnitValidationException(String.format("Third argument in %s() must have the same unit as first one.", name));
					}
					return result;
				}
			}
		} else if("delayMaterial".equals(name)) {
			if(array.size() == 4) {
				Unit inputUnit = getNodeUnit((ASTNode) array.get(0));
				Unit delayTimeUnit = getNodeUnit((ASTNode) array.get(1));
				Unit maxMaterialUnit = getNodeUnit((ASTNode) array.get(2));
				Unit bufferSize = getNodeUnit((ASTNode) array.get(3));

				if(!delayTimeUnit.isIndefinite() && !delayTimeUnit.isImplicit() && !Unit.MODEL_TIME_UNIT.equals(delayTimeUnit)) {
					throw new UnitValidationException(String.format("Second argument in the %s() must be the time.", name));
				}

				if(inputUnit.isIndefinite()) {
					return Unit.INDEFINITE_UNIT;
				} else {
					Unit result = inputUnit;
					if(result.isImplicit()) {
						result = Unit.DIMENSIONLESS_UNIT;
					}
					if(maxMaterialUnit != null && !maxMaterialUnit.isImplicit() && !result.equals(maxMaterialUnit)) {
						throw new UnitValidationException(String.format("Third argument in %s() must have the same unit as first one.", name));
					}
					if(bufferSize != null && !bufferSize.isImplicit() && !result.equals(bufferSize)) {
						throw new UnitValidationException(String.format("Fourth argument in %s() must have the same unit as first one.", name));
					}
					return result;
				}
			}
		} else if("forecast".equals(name)) {
			if(array.size() == 3) {
				Unit inputUnit = getNodeUnit((ASTNode) array.get(0));
				Unit averageOverUnit = getNodeUnit((ASTNode) array.get(1));
				Unit forecastTimeUnit = getNodeUnit((ASTNode) array.get(2));

				if(!averageOverUnit.isIndefinite() && !averageOverUnit.isImplicit() && !Unit.MODEL_TIME_UNIT.equals(averageOverUnit)) {
					throw new UnitValidationException(String.format("Second argument in the %s() must be the time.", name));
				}

				if(!forecastTimeUnit.isIndefinite() && !forecastTimeUnit.isImplicit() && !Unit.MODEL_TIME_UNIT.equals(forecastTimeUnit)) {
					throw new UnitValidationException(String.format("Third argument in the %s() must be the time.", name));
				}

				if(inputUnit.isIndefinite()) {
					return Unit.INDEFINITE_UNIT;
				} else {
					Unit result = inputUnit;
					if(result.isImplicit()) {
						result = Unit.DIMENSIONLESS_UNIT;
					}
					return result;
				}
			}
		} else if("npv".equals(name) || "npve".equals(name)) {
			if(array.size() == 4) {
				Unit streamUnit = getNodeUnit((ASTNode) array.get(0));
				Unit timeUnit = getNodeUnit((ASTNode) array.get(1));
				Unit discountUnit = getNodeUnit((ASTNode) array.get(2));
				Unit initialValueUnit = getNodeUnit((ASTNode) array.get(3));

				// The second argument must be per model time unit, the same unit as
				// ONE_TO_TIME_UNIT.
				if(!timeUnit.isIndefinite() && !timeUnit.isImplicit() && !ONE_TO_TIME_UNIT.equals(timeUnit)) {
					throw new UnitValidationException(String.format("Second argument in the %s() must be the 1/time.", name));
				}

				if(!initialValueUnit.isIndefinite() && !initialValueUnit.isImplicit() && !initialValueUnit.isDimensionless()) {
					throw new UnitValidationException(String.format("Fourth argument in the %s() must be dimensionless.", name));
				}

				if(streamUnit.isIndefinite()) {
					return Unit.INDEFINITE_UNIT;
				} else {
					Unit result = streamUnit;
					if(result.isImplicit()) {
						result = Unit.DIMENSIONLESS_UNIT;
					}

					// The result is the stream unit times the model time unit, and the discount
					// argument must equal it. Example: a stream in u gives u times the model time
					// unit.
					UnitBuilder unitBuilder = new UnitBuilder();
					unitBuilder.appendToNumerator(result);
					unitBuilder.appendToNumerator(Unit.MODEL_TIME_UNIT);
					result = unitBuilder.build();

					if(!discountUnit.isIndefinite() && !discountUnit.isImplicit() && !discountUnit.equals(result)) {
						throw new UnitValidationException(String.format("Third argument in the %s() must have" +
								"the same unit as first argument * time", name));
					}

					return result;
				}
			}
		} else if("pulse".equals(name) && array.size() == 2 || "pulseTrain".equals(name) && array.size() == 4) {
			for (Object arg : array) {
				Unit unit = getNodeUnit((ASTNode) arg);
				if(!unit.isIndefinite() && !unit.isImplicit() && !Unit.MODEL_TIME_UNIT.equals(unit)) {
					throw new UnitValidationException(String.format("All arguments in the %s() must be the time.", name));
				}
			}
			// A pulse is dimensionless whatever its argument units.
			return Unit.DIMENSIONLESS_UNIT;
		} else if("ramp".equals(name)) {
			if(array.size() == 3) {
				Unit heightUnit = getNodeUnit((ASTNode) array.get(0));

				Unit timeUnit = getNodeUnit((ASTNode) array.get(1));
				if(!timeUnit.isIndefinite() && !timeUnit.isImplicit() && !Unit.MODEL_TIME_UNIT.equals(timeUnit)) {
					throw new UnitValidationException(String.format("Second argument in the %s() must be time.", name));
				}

				Unit durationUnit = getNodeUnit((ASTNode) array.get(2));
				if(!durationUnit.isIndefinite() && !durationUnit.isImplicit() && !Unit.MODEL_TIME_UNIT.equals(durationUnit)) {
					throw new UnitValidationException(String.format("Third argument in the %s() must be time.", name));
				}

				if(heightUnit.isIndefinite()) {
					return Unit.INDEFINITE_UNIT;
				} else {
					// Example: a height in m gives m times the model time unit.
					UnitBuilder unitBuilder = new UnitBuilder();
					unitBuilder.appendToNumerator(heightUnit);
					unitBuilder.appendToNumerator(Unit.MODEL_TIME_UNIT);

					return unitBuilder.build();
				}
			}
		} else if("smooth".equals(name) || "smooth3".equals(name)) {
			if(array.size() == 2 || array.size() == 3) {
				Unit inputUnit = getNodeUnit((ASTNode) array.get(0));
				Unit averageOverUnit = getNodeUnit((ASTNode) array.get(1));
				Unit initialValueUnit = array.size() > 2 ? getNodeUnit((ASTNode) array.get(2)) : null;

				if(!averageOverUnit.isIndefinite() && !averageOverUnit.isImplicit() && !Unit.MODEL_TIME_UNIT.equals(averageOverUnit)) {
					throw new UnitValidationException(String.format("Second argument in the %s() must be the time.", name));
				}

				if(inputUnit.isIndefinite()) {
					return Unit.INDEFINITE_UNIT;
				} else {
					Unit result = inputUnit;
					if(result.isImplicit()) {
						result = Unit.DIMENSIONLESS_UNIT;
					}

					if(initialValueUnit != null && !initialValueUnit.isImplicit() && !result.equals(initialValueUnit)) {
						throw new UnitValidationException(String.format("Third argument in %s() must have the same unit as first one.", name));
					}

					return result;
				}
			}
		} else if("step".equals(name)) {
			if(array.size() == 2) {
				// return the same unit as the first argument
				Unit unit = getNodeUnit((ASTNode) array.get(0));

				// second argument is time
				Unit timeUnit = getNodeUnit((ASTNode) array.get(1));
				if(!timeUnit.isIndefinite() && !timeUnit.isImplicit() && !Unit.MODEL_TIME_UNIT.equals(timeUnit)) {
					throw new UnitValidationException(String.format("Second argument in the %s() must be time.", name));
				}

				// Unlike the delay family, an implicit first argument stays implicit here.
				return unit;
			}
		} else if("trend".equals(name)) {
			if(array.size() == 3) {
				// return 1/time

				// second argument must be time
				Unit timeUnit = getNodeUnit((ASTNode) array.get(1));
				if(!timeUnit.isIndefinite() && !timeUnit.isImplicit() && !Unit.MODEL_TIME_UNIT.equals(timeUnit)) {
					throw new UnitValidationException(String.format("Second argument in the %s() must be time.", name));
				}

				Unit targetUnit = getNodeUnit((ASTNode) array.get(2));
				if(!targetUnit.isIndefinite() && !targetUnit.isImplicit() && !ONE_TO_TIME_UNIT.equals(targetUnit)) {
					throw new UnitValidationException(String.format("Third argument in the %s() must be 1/time.", name));
				}

				return ONE_TO_TIME_UNIT;
			}
		} else if("bernoulli".equals(name)
				|| "beta".equals(name)
				|| "binomial".equals(name)
				|| "cauchy".equals(name)
				|| "chi2".equals(name)
				|| "erlang".equals(name)
				|| "exponential".equals(name)
				|| "gamma".equals(name)
				|| "gammaLog".equals(name)
				|| "geometric".equals(name)
				|| "gumbel1".equals(name)
				|| "gumbel2".equals(name)
				|| "hypergeometric".equals(name)
				|| "laplace".equals(name)
				|| "logarithmic".equals(name)
				|| "lognormal".equals(name)
				|| "normal".equals(name)
				|| "pareto".equals(name)
				|| "pert".equals(name)
				|| "poisson".equals(name)
				|| "randomFalse".equals(name)
				|| "randomTrue".equals(name)
				|| "rayleigh".equals(name)
				|| "triangular".equals(name)
				|| "uniform".equals(name)
				|| "uniform_discr".equals(name)
				|| "uniform_pos".equals(name)
				|| "weibull".equals(name)) {
			// Distributions
			return Unit.IMPLICIT_UNIT;
		}

		return Unit.INDEFINITE_UNIT;
    }

	/**
	 * Resolves member calls on a named hyper array or schedule. A hyper array with units off ends
	 * the search as indefinite. A matching hyper array with an unlisted member does not stop the
	 * search, which goes on through later hyper arrays and the schedules.
	 */
	private Unit getMemberUnit(String target, String member, List array) {
		for (IUnitable hyperArray : hyperArrays) {
			if(((OMAbstractModelElement)hyperArray).getName().equals(target)) {
				if(!hyperArray.isUseUnits()) {
					return Unit.INDEFINITE_UNIT;
				}
				if("average".equals(member)
						|| "get".equals(member)
						|| "max".equals(member)
						|| "min".equals(member)
						|| "min".equals(member)
						|| "sum".equals(member)) {
					return UnitCheckingUtilities.parseUnit(hyperArray.getUnit());
				} else if("size".equals(member)) {
					return Unit.DIMENSIONLESS_UNIT;
				}
				//TODO add more members
			}
		}

		// check schedules
		for (OMSchedule schedule : schedules) {
			// The first schedule with the target name decides the result; any unlisted member ends
			// as indefinite.
			if(schedule.getName().equals(target)) {
				if(schedule.isUseUnits() && ("getValue".equals(member) || "getNextValue".equals(member))) {
					return UnitCheckingUtilities.parseUnit(schedule.getUnit());
				} else if("getTimeoutToNextValue".equals(member) || "getTimeOfNextValue".equals(member)) {
					return Unit.MODEL_TIME_UNIT;
				}
				//TODO add more members
				return Unit.INDEFINITE_UNIT;
			}
		}

		return Unit.INDEFINITE_UNIT;
    }

	/**
	 * Both arguments are walked before comparison, so an error in either throws. An implicit side
	 * takes the other side's unit, and two explicit units must be equal.
	 */
	private Unit getCommonUnit(ASTNode node1, ASTNode node2) {
		Unit unit1 = getNodeUnit(node1);
		Unit unit2 = getNodeUnit(node2);
		if(unit1.isIndefinite() || unit2.isIndefinite()) {
			return Unit.INDEFINITE_UNIT;
		} else {
			if(unit1.isImplicit()) {
				return unit2;
			} else if(unit2.isImplicit()) {
				return unit1;
			} else if(unit1.equals(unit2)) {
				return unit1;
			} else {
				throw new UnitValidationException("Arguments must have the same units: " + node1.toString() + ", " + node2.toString());
			}
		}
    }
}
