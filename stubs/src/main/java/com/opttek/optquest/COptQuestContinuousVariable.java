// Stand-in for the OptQuest optimizer's continuous variable (com.opttek.optquest, proprietary, served by no registry).
package com.opttek.optquest;

public class COptQuestContinuousVariable extends COptQuestVariable {
}
