/*
 * Resolves display text for an enum constant. The fixed table is tried first, then the constant's
 * own IHumanReadable text; otherwise the class and constant name go to ErrorHandlingUtils.error
 * and the name is the fallback.
 */
package com.miremex.util;

import com.miremex.objectmodel.elements.database.LanguageForm;
import com.miremex.ui.mi;
import com.miremex.util.ui.IHumanReadable;

public class HumanReadableDialogEnums {

    private static final EnumMapper<String> texts = new EnumMapper<>(new Object[][]{
            {LanguageForm.QUERY_DSL, mi.cn},
            {LanguageForm.SQL, mi.cd},
    });

    public static String getText(Enum<?> enumValue) {
        String textFromMap = texts.get(enumValue);
        if (textFromMap != null) {
            return textFromMap;
        }
        if (enumValue instanceof IHumanReadable) {
            return ((IHumanReadable) enumValue).getText();
        }
        ErrorHandlingUtils.error("Unknown text for enum %s.%s", enumValue.getClass().getCanonicalName(), enumValue.name());
        return enumValue.name();
    }
}
