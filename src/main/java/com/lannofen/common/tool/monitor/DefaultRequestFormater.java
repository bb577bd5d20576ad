/*
 * Renders RequestCounter statistics as HTML. RequestCounter.showRequests calls appendStartEntries
 * once, appendEntry for each stat entry, appendEndEntries, and then appendRequest for each
 * in-flight request. The table opened in the first step is closed in the third, so that order is
 * required. Entries named getVersion, in any case, are left out, and request dumps are
 * HTML-escaped before they go into a text area.
 */
package com.lannofen.common.tool.monitor;

import java.io.IOException;

/**
 * Default Request Formater, can be replaced via call to {@link RequestCounter#setRequestFormater(com.lannofen.common.tool.monitor.RequestCounter.RequestFormater)}.
 */
public class DefaultRequestFormater implements RequestCounter.RequestFormater<DefaultStatEntry> {

    /**
     * Shared instance used as RequestCounter's default formater, and the one it falls back to when
     * setRequestFormater receives null.
     */
    public static final DefaultRequestFormater instance = new DefaultRequestFormater();

    /**
     * Protected so subclasses can extend it, while other code uses the shared instance.
     */
    protected DefaultRequestFormater() {}

    public void appendStartEntries(Appendable out) throws IOException {
        out.append("<TABLE Border=\"1\" style='text-align: center;'>");
        out.append("<CAPTION>Request counter</CAPTION>");
        out.append("<TR><TH>Request</TH><TH>Current</TH><TH>Max</TH><TH>Total</TH><TH>Medium time on 10 last (ms)</TH><TH>Max Time (ms)</TH></TR>");
    }

    public void appendEntry(Appendable out, DefaultStatEntry e) throws IOException {
        // The comparison ignores case, so "GETVERSION" and "getversion" are skipped too.
        if (e.name.compareToIgnoreCase("getVersion") == 0) {
            return;
        }
        out.append("<TR><TD>").append(e.name).append("</TD>");
        out.append("<TD>").append(Integer.toString(e.currentCount)).append("</TD>");
        out.append("<TD>").append(Integer.toString(e.maxCount)).append("</TD>");
        out.append("<TD>").append(Integer.toString(e.totalCount)).append("</TD>");
        // getAvgTime truncates the double average to whole milliseconds, so 12.9 is shown as 12.
        out.append("<TD>").append(Long.toString(e.getAvgTime())).append("</TD>");
        out.append("<TD>").append(Long.toString(e.maxTime)).append("</TD>");
        out.append("</TR>");
    }

    public void appendEndEntries(Appendable out) throws IOException {
        out.append("</TABLE>");
        out.append("<BR>");

        out.append("== Current requests ==");
        out.append("<BR>");
    }

    public void appendRequest(Appendable out, Request req) throws IOException {
        out.append("<br>");
        out.append(req.getReqType());
        out.append(": ");
        // Elapsed time is measured at render time, so it is the current age of a request that is
        // still running.
        out.append(String.valueOf(System.currentTimeMillis() - req.getStartTime()));
        out.append(" ms");
        out.append("<br>");
        out.append("<TextArea>");
        // escapeHtml returns null for a null dump, and Appendable writes that as the text "null".
        out.append(escapeHtml(req.getRequest()));
        out.append("</TextArea>");
        out.append("<br>");
    }

    // escapes HTML special characters so the request dump cannot break out of the text area
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        // Presized to the input length; the builder grows when entities are added, so "a<b" (3
        // chars) becomes "a&lt;b" (6 chars).
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
