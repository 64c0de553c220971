/*
 * Answers a yes/no question by applying a merge priority rule to two cars, falling back to
 * comparing two bounds when there is no rule or the rule does not separate the cars.
 */
package com.miremex.libraries.road;

import com.miremex.engine.TimeUnits;

import java.io.Serializable;

public class PrioritySupplier implements Serializable {

  private Merge priorityRule;
  private Car_xjal firstCar;
  private Car_xjal secondCar;
  private double lowerBound;
  private double upperBound;

  private static final long serialVersionUID = 1L;

  public PrioritySupplier() {
  }

  public PrioritySupplier(double lowerBound, double upperBound) {
    this(null, null, null, lowerBound, upperBound);
  }

  public PrioritySupplier(Merge priorityRule, Car_xjal firstCar, Car_xjal secondCar, double lowerBound, double upperBound) {
    this.priorityRule = priorityRule;
    this.firstCar = firstCar;
    this.secondCar = secondCar;
    this.lowerBound = lowerBound;
    this.upperBound = upperBound;
  }

  public Boolean get() {
    // Without a rule the answer is lowerBound < upperBound. With a rule, both cars are checked at
    // firstCar's engine time in seconds; when both or neither have priority the bounds decide,
    // otherwise the result equals secondCar's priority, e.g. only firstCar has it → false.
    if (this.priorityRule == null) {
      if (lowerBound < upperBound) return true; else return false;
    }
    double currentTime = firstCar.getEngine().time(TimeUnits.SECOND);
    boolean firstPriority = priorityRule.hasPriority(firstCar, currentTime);
    boolean secondPriority = priorityRule.hasPriority(secondCar, currentTime);
    return firstPriority == secondPriority ? lowerBound < upperBound : secondPriority;
  }

  public String toString(){
    return super.toString();
  }

}
