// Stand-in for the OptQuest optimizer's upper-bound requirement (com.opttek.optquest, proprietary, served by no registry).
package com.opttek.optquest;

public class COptQuestUpperRequirement extends COptQuestRequirement {
}
