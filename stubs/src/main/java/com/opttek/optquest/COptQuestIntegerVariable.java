// Stand-in for the OptQuest optimizer's integer variable (com.opttek.optquest, proprietary, served by no registry):
// a discrete variable of step 1.
package com.opttek.optquest;

public class COptQuestIntegerVariable extends COptQuestDiscreteVariable {
}
