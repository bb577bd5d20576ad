/*
 * Turns a throwable into text for logging, either as the full standard stack trace or as a
 * shortened form that keeps a set number of frames of the top exception and one frame per cause.
 */
package com.lannofen.common.tool.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionManager {

    /**
     * Captures exactly what printStackTrace writes, including every cause, by pointing it at an
     * in-memory writer instead of the console.
     */
    public static String getExceptionString(final Throwable e) {

        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        pw.close();

        return sw.toString();
    }

    /**
     * When nbLine is zero or negative the counter never equals it, so every frame of e is kept; a
     * null e yields an empty string.
     */
    public static String getExceptionString(final Exception e, final int nbLine) {

        final StringBuffer exceptionThrown = new StringBuffer();

        if (e != null) {
            exceptionThrown.append(e + "\n");

            final StackTraceElement[] ste = e.getStackTrace();
            if (ste != null) {
                int i = 0;
                for (final StackTraceElement element : ste) {
                    exceptionThrown.append("\t" + element.toString() + "\n");
                    i++;
                    if (i == nbLine) {
                        break;
                    }
                }
            }

            // Walks the cause chain and writes one frame per cause with a count of the rest, e.g.
            // a 12-frame cause ends with "... 11 more".
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
                if (cause != null) {
                    final StackTraceElement[] causeBySte = cause.getStackTrace();
                    if (causeBySte != null) {
                        exceptionThrown.append("Caused by: " + cause + "\n");
                        // only the first frame of each cause is printed
                        for (final StackTraceElement element2 : causeBySte) {
                            exceptionThrown.append("\t" + element2.toString() + "\n");
                            break;
                        }
                        exceptionThrown.append("\t... " + (causeBySte.length - 1) + " more\n");
                    }
                }
            }
        }
        return exceptionThrown.toString();
    }

}
