/*
 * Builds field checks for the form pages: each factory returns a ConditionalWidgetText that
 * carries a message and a hidesTextFor method reading a widget's text or selection. A check
 * returns true when the input matches its condition. predicateValidator and maxLengthValidator
 * also return true for disposed or hidden widgets, requiredSelectionValidator for disabled combos,
 * and alwaysValid for any widget. Most factories throw IllegalArgumentException for a widget type
 * they do not read, while predicateValidator returns true instead.
 */
package com.miremex.ui;

import java.util.function.Function;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

class Validators {

    /**
     * Message of the IllegalArgumentException raised for an unsupported widget type.
     */
    final static String WRONG_WIDGET_MESSAGE = "Inappropriate widget type.";
    /**
     * Refused by emailValidator even though it matches the pattern.
     */
    final static String SUPPORT_EMAIL = "support@vendor.example";

    /**
     * isDisposed is checked first because calling isVisible on a disposed widget throws an
     * SWTException; isVisible is false if the control or any ancestor is hidden.
     */
    private static boolean isLive(Control control) {
        if (control.isDisposed() || !control.isVisible()) return false;
        return true;
    }


    /**
     * predicate is applied only to the text of a live Text widget; any other widget gives true
     * without calling it.
     */
    public static ConditionalWidgetText predicateValidator(String labelText, Function<String,Boolean> predicate) {
    	return new ConditionalWidgetText (labelText) {
            @Override
            public boolean hidesTextFor(Widget widget) {
                boolean errorCondition = false;
                if (widget instanceof Text) {
                    Text textWidget = (Text) widget;
                    boolean isActive = isLive(textWidget);
                    if (isActive) {
                        errorCondition = predicate.apply(textWidget.getText());
                    } else {
                        errorCondition = true;
                    }
                } else {
                    errorCondition = true;
                }
                return errorCondition;
            }
        };    	
    }
    
    /**
     * Text and Combo are read the same way; a disposed or hidden one gives true without its text
     * being examined.
     */
    public static ConditionalWidgetText maxLengthValidator(String labelText, int maxLength) {
        ConditionalWidgetText validator = new ConditionalWidgetText(labelText) {
            @Override
            public boolean hidesTextFor(Widget widget) {
                boolean errorCondition = false;
                String text;
                boolean isActive;
                if (widget instanceof Text) {
                    Text textWidget = (Text) widget;
                    isActive = isLive(textWidget);
                    text = isActive ? textWidget.getText() : "";
                } else if (widget instanceof Combo) {
                    Combo textWidget = (Combo) widget;
                    isActive = isLive(textWidget);
                    text = isActive ? textWidget.getText() : "";
                } else {
                    throw new IllegalArgumentException(WRONG_WIDGET_MESSAGE);
                }
                if (isActive) {
                    // With maxLength 1, "  ab " trims to "ab" and 2 > 1 gives true, while "a"
                    // gives false; with 0, any non-blank text gives true.
                    errorCondition = text.trim().length() > maxLength;
                } else {
                    errorCondition = true;
                }
                return errorCondition;
            }
        };
        return validator;
    }

    public static ConditionalWidgetText emailValidator(String labelText) {
        ConditionalWidgetText validator = new ConditionalWidgetText(labelText) {
            @Override
            public boolean hidesTextFor(Widget widget) {
                boolean errorCondition = false;
                if (widget instanceof Text) {
                    String text = ((Text) widget).getText();
                    errorCondition = text.matches("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}");
                    if (errorCondition) {
                        // the support address is not accepted as a registration email
                        errorCondition = !SUPPORT_EMAIL.equals(text);
                    }
                } else {
                    throw new IllegalArgumentException(WRONG_WIDGET_MESSAGE);
                }
                return errorCondition;
            }
        };
        return validator;
    }

    public static ConditionalWidgetText phoneValidator(String labelText) {
        ConditionalWidgetText validator = new ConditionalWidgetText(labelText) {
            @Override
            public boolean hidesTextFor(Widget widget) {
                boolean success = false;
                if (widget instanceof Text) {
                    Text textWidget = (Text) widget;
                    String text = textWidget.getText().trim();
                    // Accepts an optional +, digits, an optional bracketed digit group and one or
                    // more further digits, each of which may follow a hyphen, with whitespace
                    // between parts. "+1 (555) 123-4567" and "55" give true, while "5" gives false
                    // because at least two digits are needed.
                    success = text.matches("\\s*[+]?\\s*\\d+(\\s*\\(" +
                            "(\\s*\\d)+" +
                            "\\s*\\))?(\\s*[-]?\\s*\\d)+\\s*");
                } else {
                    throw new IllegalArgumentException(WRONG_WIDGET_MESSAGE);
                }
                return success;
            }
        };
        return validator;
    }

    public static ConditionalWidgetText requiredSelectionValidator(String labelText) {
        ConditionalWidgetText validator = new ConditionalWidgetText(labelText) {
            @Override
            public boolean hidesTextFor(Widget widget) {
                boolean errorCondition = false;
                if (widget instanceof Combo) {
                    Combo textWidget = (Combo) widget;
                    // Only the enabled state decides whether the combo is examined; an enabled
                    // combo with no selection (index -1) gives false.
                    boolean isActive = textWidget.isEnabled();
                    if (isActive) {
                        errorCondition = textWidget.getSelectionIndex() != -1;
                    } else {
                        errorCondition = true;
                    }
                } else {
                    throw new IllegalArgumentException(WRONG_WIDGET_MESSAGE);
                }
                return errorCondition;
            }
        };
        return validator;
    }

    /**
     * Empty message and true for every widget, for fields that need no check.
     */
    public static ConditionalWidgetText alwaysValid(){
       return new ConditionalWidgetText("") {
          @Override
          public boolean hidesTextFor(Widget widget) {
             return true;
          }
       };
    }

}
