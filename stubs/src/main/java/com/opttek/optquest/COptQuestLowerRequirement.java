// Stand-in for the OptQuest optimizer's lower-bound requirement (com.opttek.optquest, proprietary, served by no registry).
package com.opttek.optquest;

public class COptQuestLowerRequirement extends COptQuestRequirement {
}
