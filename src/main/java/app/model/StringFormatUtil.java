/*
 * Builds a message from a template by replacing each %s with the string form of the next argument,
 * and does not fail when an argument's toString throws.
 */
package app.model;

import java.util.logging.Level;
import java.util.logging.Logger;
import util.Helpers;

public abstract class StringFormatUtil {

    private static final String PLACEHOLDER = "%s";

    // Replaces each %s with the next argument; arguments left over are appended in square brackets
    public static String lenientFormat(String template, Object... args) {
        int argIndex = 0;
        int convertIndex = 0;
        // This first pass overwrites every element of args with its text, so the caller's array
        // holds strings afterwards; a null argument becomes the text null.
        while (convertIndex < args.length) {
            Object argument = args[convertIndex];
            String argumentText;
            if (argument == null) {
                argumentText = "null";
            } else {
                try {
                    argumentText = argument.toString();
                } catch (Exception e) {
                    // A throwing toString is logged as a warning and replaced by a marker naming
                    // the object's class, its identity hash and the exception class.
                    String objectName = Helpers.concat(argument.getClass().getName(), "@", Integer.toHexString(System.identityHashCode(argument)));
                    Logger.getLogger("com.google.common.base.Strings").logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", "Exception during lenientFormat for ".concat(objectName), e);
                    argumentText = "<" + objectName + " threw " + e.getClass().getName() + ">";
                }
            }
            args[convertIndex] = argumentText;
            convertIndex += 1;
        }
        StringBuilder stringBuilder = new StringBuilder(template.length() + args.length * 16);
        int templateStart = 0;
        // Trace for template "a %s b %s" with args 1, 2, 3: the text before each placeholder is
        // copied, then the argument, and templateStart skips the two placeholder characters,
        // giving "a 1 b 2".
        while (argIndex < args.length) {
            int placeholderStart = template.indexOf(PLACEHOLDER, templateStart);
            if (placeholderStart == -1) {
                break;
            }
            stringBuilder.append(template, templateStart, placeholderStart);
            stringBuilder.append(args[argIndex]);
            argIndex += 1;
            templateStart = placeholderStart + 2;
        }
        stringBuilder.append(template, templateStart, template.length());
        // Surplus arguments are appended in brackets, so the trace ends as "a 1 b 2 [3]"; surplus
        // placeholders stay in the output as literal %s.
        if (argIndex < args.length) {
            stringBuilder.append(" [");
            stringBuilder.append(args[argIndex]);
            int restIndex = argIndex + 1;
            while (restIndex < args.length) {
                stringBuilder.append(", ");
                stringBuilder.append(args[restIndex]);
                restIndex += 1;
            }
            stringBuilder.append(']');
        }
        return stringBuilder.toString();
    }
}
