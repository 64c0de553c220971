/*
 * Concrete code-processing action that formats each string or string-code value with one formatter
 * shared for the whole run, and records a property change only when formatting alters the text.
 */
package com.miremex.actions.refactor;

import com.miremex.objectmodel.commands.SimplePropertyChangeOperation;
import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.CodeFormattingUtils;
import com.miremex.objectmodel.metadata.annotation.CodeKind;
import com.miremex.ui.ActionsMessages;

import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.ui.IViewSite;

public class CodeFormatAction extends AbstractCodeProcessingAction<CodeFormatterWrapper> {
    public CodeFormatAction(IViewSite site) {
        super(site);
        setText(ActionsMessages.codeProcessingActionName + "...");
    }

    @Override
    protected CodeFormatterWrapper createContext() {
        return new CodeFormatterWrapper();
    }

    @Override
    protected void handleValue(OMAbstractModelElement element, String propertyName, CodeKind kind, Object value, CodeFormatterWrapper wrapper, Consumer<SimplePropertyChangeOperation> operations) {
        try {
            if (value instanceof IStringCodeValue || value instanceof String) {
                final boolean isCodeValue = value instanceof IStringCodeValue;
                final String originalCode = isCodeValue ? ((IStringCodeValue) value).getCode() : (String) value;

                String updatedCode;
                try {
                    updatedCode = CodeFormattingUtils.formatCode(wrapper.formatter, originalCode, kind);
                } catch (Exception e) {
                    throw new Exception(element.getClass() + " " + element.getName() + "." + propertyName + ": " + e.getMessage(), e);
                }

                if (!Objects.equals(updatedCode, originalCode)) {
                    SimplePropertyChangeOperation operation = new SimplePropertyChangeOperation(element, propertyName,
                            isCodeValue ? ((IStringCodeValue) value).copy(updatedCode) : updatedCode);
                    operations.accept(operation);
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the throwable unchanged, checked exceptions included, so it reaches the
            // per-field logging in collectOperations even though this signature declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so the compiler does not require
        // the checked exception to be declared. The return type only lets callers write throw.
        throw (T) thrown;
    }
}
