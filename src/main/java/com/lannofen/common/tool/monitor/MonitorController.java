/*
 * Spring controller that serves a monitoring HTML page rendered from a Template. init() must run
 * before any request is handled, because the template is null until then. init builds the
 * template, registers manifest attributes and the built-in placeholders, and parses
 * /META-INF/monitor.template. Each request renders the template with the request URI. The
 * "dynamics" placeholder is this controller, and its append scans the URI for keywords that
 * trigger cache statistics, stat reset, thread listing, memory release, cache eviction or eviction
 * history.
 */
package com.lannofen.common.tool.monitor;

import com.lannofen.common.tool.cache.CommonCache;
import com.lannofen.common.tool.cache.CommonCacheCleaner;
import com.lannofen.common.tool.cache.ObjectProfiler;
import com.lannofen.common.tool.debug.Log;
import com.lannofen.common.tool.exception.ExceptionManager;
import com.lannofen.common.tool.system.memory.MemoryManager;
import com.lannofen.common.tool.template.PlaceHolder;
import com.lannofen.common.tool.template.PlaceHolderProvider;
import com.lannofen.common.tool.template.StaticPlaceHolder;
import com.lannofen.common.tool.template.Template;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

public class MonitorController extends AbstractController implements PlaceHolderProvider, PlaceHolder {

    private final Logger logger = Logger.getLogger(MonitorController.class);

    protected Template template;
    /**
     * Maps a placeholder name to its provider; lookups go through getPlaceHolder.
     */
    protected Map <String, PlaceHolder> placeHolders = new HashMap<String, PlaceHolder>();

    /**
     * Init the controller.
     * <p>
     * Do nothing that can have side effects in constructor, put it in this method.
     * </p>
     *
     * @throws Exception
     */
    protected void init() throws Exception {
        // The template receives this controller as its PlaceHolderProvider, so name lookups go to
        // placeHolders.
        template = new Template(this);
        // Manifest entries are loaded first, so a built-in name registered by initPlaceHolder
        // replaces a manifest key with the same name.
        loadManifest();
        initPlaceHolder();
        initTemplate();
    }

    protected void initPlaceHolder() {
        placeHolders.put("cpu", PlaceHolder.CPU);
        placeHolders.put("free-mem", PlaceHolder.FREE_MEM);
        placeHolders.put("total-mem", PlaceHolder.TOTAL_MEM);
        placeHolders.put("uptime", PlaceHolder.UPTIME);
        placeHolders.put("app-server-id", PlaceHolder.APP_SERVER_ID);
        placeHolders.put("requests", PlaceHolder.REQUESTS);
        placeHolders.put("connectionInPool", PlaceHolder.CONNECTION_IN_POOL);
        placeHolders.put("dynamics", this);
    }

    protected void initTemplate() throws IOException {
        // look for /META-INF/monitor.template
        InputStream is = this.getServletContext().getResourceAsStream("/META-INF/monitor.template");
        // When the template resource is absent, nothing is parsed.
        if (is != null) {
            InputStreamReader r = new InputStreamReader(is);
            try {
                template.parse(r, "missing");
            } finally {
                // Closing the InputStreamReader also closes the underlying stream.
                r.close();
            }
        }
    }

    private void loadManifest() {
        InputStream is = this.getServletContext().getResourceAsStream("/META-INF/MANIFEST.MF");
        if (is != null) {
            try {
                // Properties accepts ':' as a separator, so each "Key: Value" manifest line
                // becomes a StaticPlaceHolder under that key.
                Reader r = new InputStreamReader(is, "UTF-8");
                Properties manifest = new Properties();
                manifest.load(r);
                for (Map.Entry<Object, Object> e : manifest.entrySet()) {
                    placeHolders.put(String.valueOf(e.getKey()), new StaticPlaceHolder(String.valueOf(e.getValue())));
                }
            } catch (IOException e) {
                Log.error(logger, "failed to read manifest", e);
            }
        }
    }

    /* (non-Javadoc)
     * @see org.springframework.web.servlet.mvc.AbstractController#handleRequestInternal(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected ModelAndView handleRequestInternal(HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {

        // A null request produces no output. Returning null tells Spring the response was written
        // directly.
        if (request != null) {
            response.setContentType("text/html");
            PrintWriter out = response.getWriter();
            // Stored before rendering so placeholders can read the parameters through
            // getParametersMap while the template is appended.
            setParametersMap(request.getParameterMap());

            // The request URI is passed as custom data; append below treats its first custom value
            // as the path to scan for keywords.
            template.append(out, request.getRequestURI());
            out.close();
        }
        return null;
    }

    /**
     * Groups every CommonCache by driverCode, then writes one table per driver with a row per
     * cache and a total row, followed by grand totals. Sizes are profiled only when printDetail is
     * true; otherwise they stay 0 and their cells show FAIL.
     */
    public void performMemoryStats(Appendable out, boolean printDetail) throws IOException {

        Map<String, List<CommonCache<?, ?>>> map = new HashMap<String, List<CommonCache<?, ?>>>();
        for (CommonCache<?, ?> cache : CommonCache.getCommonCacheList()) {

            // Get-or-create the driver's list; putting it back on every pass just stores the same
            // list again.
            List<CommonCache<?, ?>> list = map.get(cache.driverCode);
            if (list == null) {
                list = new ArrayList<CommonCache<?, ?>>();
            }
            list.add(cache);
            map.put(cache.driverCode, list);
        }

        // Nothing is written when there are no caches.
        if (map.values().size() > 0) {

            out.append("<br/>");
            double total = 0, totalDrv; // size in Ko
            double totalMaxSize = 0, totalDrvMaxSize; // max size in Ko
            // Uses the default locale with at least 2 integer digits and 2 to 3 fraction digits.
            // In an English locale, 5.5 becomes "05.50" and 1.23456 becomes "01.235".
            NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setMinimumIntegerDigits(2);
            nf.setMinimumFractionDigits(2);
            nf.setMaximumFractionDigits(3);
            for (String drv : map.keySet()) {

                out.append("<BR><TABLE BORDER='1' width=\"100%\">");
                out.append("<CAPTION>" + drv + "</CAPTION>");
                out.append("<TR><TH width=\"30%\"> Name </TH><TH>% hit</TH><TH> Nb Hits </TH><TH> Nb Misses </TH><TH> Nb Elem </TH><TH> Nb Elem Max </TH><TH> Elements used </TH><TH> Size (Ko) </TH><TH>Theoretical Max Size (Ko) </TH><TH> lifetime </TH></TR>");
                totalDrv = 0;
                totalDrvMaxSize = 0;
                for (CommonCache<?, ?> cc : map.get(drv)) {
                    try {
                        double sizeInKo = 0d; // in Kilooctets
                        double maxSize = 0d; // in Kilooctets
                        if (printDetail) {
                            if (cc.size() > 0) {
                                try {
                                    sizeInKo = ObjectProfiler.sizeof(cc) / 8192d;
                                    // Extrapolates the average size per element to full capacity:
                                    // 40 over 200 entries with a max of 1000 gives 200.
                                    maxSize = sizeInKo / cc.size() * cc.getMaxSize();
                                } catch (Exception e) {
                                    // -1 marks a profiling failure; the size cells then print
                                    // FAIL.
                                    sizeInKo = -1d;
                                    maxSize = -1d;
                                    logger.error(ExceptionManager.getExceptionString(e));
                                }
                            }
                        }

                        out.append("<TR>");
                        out.append("<TH>" + cc.name + "</TH>");
                        // Hit rate below 50 is shown red, 50 up to 70 orange, and anything else
                        // uncoloured.
                        if(cc.getHitPercentage()<50d){
                            out.append("<TD style='background-color:red;'>" + (nf.format(cc.getHitPercentage())) + "</TD>");
                        }else if(cc.getHitPercentage()<70d){
                            out.append("<TD style='background-color:orange;'>" + (nf.format(cc.getHitPercentage())) + "</TD>");
                        }else{
                            out.append("<TD>" + (nf.format(cc.getHitPercentage())) + "</TD>");
                        }
                        out.append("<TD>" + cc.getNbHits() + "</TD>");
                        out.append("<TD>" + cc.getNbMisses() + "</TD>");
                        // A full cache is red and one at 70% or more of capacity is orange. With a
                        // max of 1000, a size of 700 is orange.
                        if (cc.size() == cc.getMaxSize() ){
                            out.append("<TD style='background-color:red;'>" + cc.size() + "</TD>");
                            out.append("<TD style='background-color:red;'>" + cc.getMaxSize() + "</TD>");
                            out.append("<TD style='background-color:red;'><progress value=\""+cc.size()+"\" max=\""+cc.getMaxSize()+"\"></progress>"+"</TD>");
                        }else if (cc.size() >= cc.getMaxSize() *0.7 ){
                            out.append("<TD style='background-color:orange;'>" + cc.size() + "</TD>");
                            out.append("<TD style='background-color:orange;'>" + cc.getMaxSize() + "</TD>");
                            out.append("<TD style='background-color:orange;'><progress value=\""+cc.size()+"\" max=\""+cc.getMaxSize()+"\"></progress>"+"</TD>");
                        }else{
                            out.append("<TD>" + cc.size() + "</TD>");
                            out.append("<TD>" + cc.getMaxSize() + "</TD>");
                            out.append("<TD><progress value=\""+cc.size()+"\" max=\""+cc.getMaxSize()+"\"></progress>"+"</TD>");
                        }
                        if ( sizeInKo > 0d ){
                            out.append("<TD>" + nf.format(sizeInKo) + "</TD>");
                        }else{
                            out.append("<TD>FAIL</TD>");
                        }
                        if ( maxSize > 0d ){
                            out.append("<TD>" + nf.format(maxSize) + "</TD>");
                        }else{
                            out.append("<TD>FAIL</TD>");
                        }
                        // A lifetime of -1 is shown as "~".
                        if(cc.getLifeTimeMillis() == -1L){
                            out.append("<TD> ~ </TD>");
                        } else {
                            // 3725000 ms gives seconds 3725 % 60 = 5, minutes 62 % 60 = 2 and
                            // hours 1, printed as "01h02m05s". Hours do not wrap.
                            int seconds = (int) (cc.getLifeTimeMillis() / 1000) % 60 ;
                            int minutes = (int) ((cc.getLifeTimeMillis() / (60 * 1000)) % 60);
                            int hours   = (int) ((cc.getLifeTimeMillis() / (60 * 60 * 1000)));
                            out.append("<TD>" + String.format("%02dh%02dm%02ds", hours, minutes, seconds) + "</TD>");
                        }
                        out.append("</TR>");

                        // Totals are added only after the row is written, so a row that throws
                        // adds nothing.
                        totalDrvMaxSize += maxSize;
                        totalDrv += sizeInKo;
                    } catch (Exception e) {
                        out.append("<TR style='background-color:orange;'>");
                        out.append("<TH>FAIL</TH>");
                        out.append("<TD>FAIL</TD>");
                        out.append("<TD>FAIL</TD>");
                        out.append("<TD>FAIL</TD>");
                        out.append("<TD>FAIL</TD>");
                        out.append("<TD>FAIL</TD>");
                        out.append("<TD>FAIL</TD>");
                        out.append("<TD>FAIL</TD>");
                        out.append("<TD>FAIL</TD>");
                        out.append("<TD>FAIL</TD>");
                        out.append("</TR>");
                        logger.error(ExceptionManager.getExceptionString(e));
                    }

                }
                total += totalDrv;
                totalMaxSize += totalDrvMaxSize;

                // The driver total row fills only the two size columns.
                out.append("<TR>");
                out.append("<TH>TOTAL " + drv + "</TH>");
                out.append("<TD>-</TD>");
                out.append("<TD>-</TD>");
                out.append("<TD>-</TD>");
                out.append("<TD>-</TD>");
                out.append("<TD>-</TD>");
                out.append("<TD>-</TD>");
                out.append("<TD>" + nf.format(totalDrv) + "</TD>");
                out.append("<TD>" + nf.format(totalDrvMaxSize) + "</TD>");
                out.append("<TD>-</TD>");
                out.append("</TR>");

                out.append("</TABLE>");
            }

            out.append("<br/>");
            // Grand totals summed over all drivers.
            out.append("TOTAL : " + nf.format(total) + " Ko<br/><br/><br/>");
            out.append("TOTAL MAX SIZE : " + nf.format(totalMaxSize) + " Ko<br/><br/><br/>");
        }
    }

    private void forceMemoryClear(Appendable out) throws IOException {
        out.append("<pre>");
        // Wraps MemoryManager's returned text in pre so its whitespace is preserved.
        out.append(MemoryManager.freeMemoryAndPrintInformation(true));
        out.append("</pre>");
    }

    private void evictTimedOutObjectsFromCache(Appendable out) throws IOException {
        // Writes how many objects CommonCache reported evicting.
        out.append(Integer.toString(CommonCache.evictTimedOutObjectsFromCache())).append(" Object(s) removed<br>");
    }

    public static void writeThreadDesc(Appendable out, int nb) throws IOException {
        ThreadGroup rootGroup = Thread.currentThread().getThreadGroup();
        ThreadGroup parent;
        // Climbs to the root thread group so the listing covers every group reachable from it.
        while ((parent = rootGroup.getParent()) != null) {
            rootGroup = parent;
        }

        listThreads(out, rootGroup, "", nb);
    }

    /**
     * Recursive: each group becomes a nested list holding its own threads, followed by its
     * subgroups.
     */
    public static void listThreads(Appendable out, ThreadGroup group, String indent, int nb) throws IOException {
        out.append("<ul><li>");
        out.append(indent).append("Group[").append(group.getName()).append(':').append(group.getClass().getName()).append("]");

        int nt = group.activeCount();
        // Sizing the array at twice the estimate plus 10 leaves headroom (20 active gives 50
        // slots); enumerate returns how many slots were actually filled, and the loop uses that
        // count.
        Thread[] threads = new Thread[nt * 2 + 10]; //nt is not accurate
        nt = group.enumerate(threads, false);

        for (int i = 0; i < nt; i++) {
            Thread t = threads[i];

            // NEW and TERMINATED threads keep the default black colour.
            String color = "Black";
            Thread.State state = t.getState();

            if (state.equals(Thread.State.RUNNABLE)) {
                color = "Green";
            } else if (state.equals(Thread.State.WAITING)) {
                color = "Darkorange";
            } else if (state.equals(Thread.State.TIMED_WAITING)) {
                color = "Orange";
            } else if (state.equals(Thread.State.BLOCKED)) {
                color = "Red";
            }

            // nb numbers the threads one after another within this call.
            out.append("<br/>").append(indent).append("  - ").append(Integer.toString(nb++));
            out.append(" - [").append(t.getName()).append(':').append(t.getClass().getName()).append("] <FONT COLOR='").append(color).append("'><b>")
                    .append(t.getState().name()).append("</FONT></b>");
        }

        int ng = group.activeGroupCount();
        ThreadGroup[] groups = new ThreadGroup[ng * 2 + 10]; //ng is not accurate
        // Non-recursive enumeration; nested subgroups are reached through the recursive call
        // below.
        ng = group.enumerate(groups, false);

        for (int i = 0; i < ng; i++) {
            listThreads(out, groups[i], indent, nb);
        }

        out.append("</ul></li>");
    }

    public void writeDeadLocks(Appendable out) throws IOException {
        out.append("finding deadlocked threads<br/>");
        ThreadMXBean tmx = ManagementFactory.getThreadMXBean();
        // Finds only threads deadlocked on object monitors. The result is null when there are
        // none, so only the opening and closing lines are printed.
        long[] ids = tmx.findMonitorDeadlockedThreads();

        if (ids != null) {
            ThreadInfo[] infos = tmx.getThreadInfo(ids);
            out.append("the following threads are deadlocked:<br/>");

            for (ThreadInfo ti : infos) {
                // Each entry is written with the ThreadInfo's toString summary.
                out.append(String.valueOf(ti)).append("<br/>");
            }
        }
        out.append("finished finding deadlocked threads<br/>");
    }

    // implements PlaceHolderProvider
    public PlaceHolder getPlaceHolder(String name) {
        // Returns null for names that were never registered.
        return placeHolders.get(name);
    }

    // implements PlaceHolder
    public void append(Appendable out, Object... customData) throws IOException {

        // The first custom value must be a String. Each keyword is tested independently with
        // contains, so one path can trigger several actions in code order. For example,
        // ".../viewCachesSize/details" renders cache statistics with size profiling.
        String pathInfo = (String) customData[0];

        // Cache statistics are skipped when no caches exist.
        if (pathInfo.contains("viewCachesSize") && CommonCache.getCommonCacheList().size() > 0) {

            this.performMemoryStats(out, pathInfo.contains("details"));
        }
        // Resets every request type's statistics and writes nothing.
        if (pathInfo.contains("clearStats")) {
            RequestCounter.clearTimes();
        }

        if (pathInfo.contains("viewThreads")) {
            MonitorController.writeThreadDesc(out, 0);
            writeDeadLocks(out);
        }
        if (pathInfo.contains("forceMemoryClear")) {
            forceMemoryClear(out);
        }
        if (pathInfo.contains("evictTimedOutObjectsFromCache")) {
            evictTimedOutObjectsFromCache(out);
        }
        if (pathInfo.contains("evictedCacheHistory")) {
            CommonCacheCleaner.appendHistory(out, null);
        }
    }

    /**
     * Set by handleRequestInternal before each rendering.
     */
    private Map<String, String[]> parametersMap = null;

    public Map<String, String[]> getParametersMap() {
        return parametersMap;
    }

    public void setParametersMap(Map<String, String[]> parametersMap) {
        this.parametersMap = parametersMap;
    }
}
