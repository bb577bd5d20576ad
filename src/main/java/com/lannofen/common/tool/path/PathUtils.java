/*
 * Chooses the web document root of a local Apache install from the JVM's sun.desktop property.
 */
package com.lannofen.common.tool.path;

import java.util.Properties;

import org.apache.log4j.Logger;

public class PathUtils
{
	
	private final static Logger logger = Logger.getLogger(PathUtils.class);

    private static final String SUN_DESKTOP_WINDOWS = "windows";

    public static final String HTDOCS_PATH_LINUX = "/var/www";
    public static final String HTDOCS_PATH_WINDOWS = "C:\\Program Files\\Apache Software Foundation\\Apache2.2\\htdocs";

    public static final String SLASH = "/";

    public static String getLocalApachePath()
    {
       String path = HTDOCS_PATH_WINDOWS;
       
       Properties systemProperties = System.getProperties();

       final String desktop=(String)systemProperties.get("sun.desktop");
       
       logger.debug("Détection de l'OS : ");
       // Only the exact value windows selects the Windows path; any other value, including a
       // missing property, gives /var/www, so the initial assignment above is always replaced.
       if(SUN_DESKTOP_WINDOWS.equals(desktop))
       {
        	logger.debug("sun.desktop="+desktop);
            path=HTDOCS_PATH_WINDOWS;
       }
       else
       {
        	logger.debug("sun.desktop="+desktop);
            path=HTDOCS_PATH_LINUX;
       }
       
       return path;
    }

}
