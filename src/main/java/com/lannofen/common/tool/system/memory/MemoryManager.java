/*
 * Builds a plain-text report of JVM heap figures read from Runtime, taking a snapshot, requesting
 * garbage collection, and taking another snapshot so the two can be compared. When asked, it also
 * clears CommonCache, collects again and reports how much memory that freed. prettyPrintMemorySize
 * turns each byte count into a readable size with a French-locale number format. Failures are
 * logged, and whatever text was built up to that point is still returned.
 */
package com.lannofen.common.tool.system.memory;

import com.lannofen.common.tool.cache.CommonCache;
import com.lannofen.common.tool.exception.ExceptionManager;
import com.lannofen.common.tool.system.StaticVars;

import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Classe utilitaire pour la gestion des informations sur la mémoire utilisée par l'application
 *
 *
 */
public class MemoryManager
{
	/** Logger de la classe */
	private static final Logger logger = Logger.getLogger(MemoryManager.class);
	
	/** Constructor */
	public MemoryManager()
	{
		
	}
	
	/**
	 * Force le garbage collector à passer puis affiche des informations sur la mémoire utilisée
	 * @param aClearCommonCaches : true=un clear des common caches est effectué entre les 2 mesures
	 * @return String
	 */
	public static String freeMemoryAndPrintInformation(boolean aClearCommonCaches)
	{ 
		// Initial capacity 1000 avoids early resizing; the unused capacity is dropped in the
		// finally block.
		StringBuffer lBody = new StringBuffer(1000);
		try
		{
			lBody.append( StaticVars.APP_SERVER_ID);
			lBody.append(StaticVars.CRLF);
			lBody.append(StaticVars.CRLF);
			
			long lMaxMemoryBGC         = Runtime.getRuntime().maxMemory();
			lBody.append("maxMemory: ");
			lBody.append(MemoryManager.prettyPrintMemorySize(lMaxMemoryBGC));
			lBody.append(StaticVars.CRLF);
			
			long lTotalMemoryBGC       = Runtime.getRuntime().totalMemory();
			lBody.append("totalMemory: ");
			lBody.append(MemoryManager.prettyPrintMemorySize(lTotalMemoryBGC));
			lBody.append(StaticVars.CRLF);
			
			long lFreeMemoryBGC        = Runtime.getRuntime().freeMemory();
			lBody.append("freeMemory: ");
			lBody.append( MemoryManager.prettyPrintMemorySize(lFreeMemoryBGC) );
			lBody.append(StaticVars.CRLF);
			
			// Used heap is total minus free; maxMemory is only the ceiling the heap may grow to,
			// so it takes no part in this difference.
			long lCurrentMemoryBGC     = (lTotalMemoryBGC - lFreeMemoryBGC);
			lBody.append("currentMemory: ");
			lBody.append( MemoryManager.prettyPrintMemorySize(lCurrentMemoryBGC) );
			lBody.append(StaticVars.CRLF);
			lBody.append(StaticVars.CRLF);
			
			// System.gc() is only a request to the JVM, so the second snapshot may show little or
			// no change.
			System.gc();
			lBody.append("System.gc() called...");
			lBody.append(StaticVars.CRLF);
			lBody.append(StaticVars.CRLF);
			
			long lMaxMemoryAGC        = Runtime.getRuntime().maxMemory();
			lBody.append("maxMemoryAGC: ");
			lBody.append( MemoryManager.prettyPrintMemorySize(lMaxMemoryAGC) );
			lBody.append(StaticVars.CRLF);
			
			long lTotalMemoryAGC      = Runtime.getRuntime().totalMemory();
			lBody.append("totalMemoryAGC: ");
			lBody.append( MemoryManager.prettyPrintMemorySize(lTotalMemoryAGC) );
			lBody.append(StaticVars.CRLF);
			
			long lFreeMemoryAGC       = Runtime.getRuntime().freeMemory();
			lBody.append("freeMemoryAGC: ");
			lBody.append( MemoryManager.prettyPrintMemorySize(lFreeMemoryAGC) );
			lBody.append(StaticVars.CRLF);
			
			long lCurrentMemoryAGC     = (lTotalMemoryAGC - lFreeMemoryAGC);
			lBody.append("currentMemoryAGC: ");
			lBody.append( MemoryManager.prettyPrintMemorySize(lCurrentMemoryAGC) );
			lBody.append(StaticVars.CRLF);

			// Percentage of the first used figure still in use after collection: for example, 200
			// MB before and 150 MB after gives "ratio: 75.00%".
			double ratio = ( (lCurrentMemoryAGC*100.0)/lCurrentMemoryBGC );
			lBody.append( String.format("ratio: %5.2f%%",ratio) );
			lBody.append(StaticVars.CRLF);
			
			// Si appel au clearCache
			if(aClearCommonCaches)
			{
				lBody.append("Clear CommonCache called...");
				// The caches are cleared before the next collection so that entries they released
				// can be reclaimed and show up in the following snapshot.
				CommonCache.clearCaches();
				
				// On force de nouveau le gc
				System.gc();
				lBody.append("System.gc() called...");
				lBody.append(StaticVars.CRLF);
				lBody.append(StaticVars.CRLF);
				
				long lMaxMemoryACC        = Runtime.getRuntime().maxMemory();
				lBody.append("maxMemoryACC: ");
				lBody.append( MemoryManager.prettyPrintMemorySize(lMaxMemoryACC) );
				lBody.append(StaticVars.CRLF);
				
				long lTotalMemoryACC      = Runtime.getRuntime().totalMemory();
				lBody.append("totalMemoryACC: ");
				lBody.append( MemoryManager.prettyPrintMemorySize(lTotalMemoryACC) );
				lBody.append(StaticVars.CRLF);
				
				long lFreeMemoryACC       = Runtime.getRuntime().freeMemory();
				lBody.append("freeMemoryACC: ");
				lBody.append( MemoryManager.prettyPrintMemorySize(lFreeMemoryACC) );
				lBody.append(StaticVars.CRLF);

				long lCurrentMemoryACC     = (lTotalMemoryACC - lFreeMemoryACC);
				lBody.append("currentMemoryACC: ");
				lBody.append( MemoryManager.prettyPrintMemorySize(lCurrentMemoryACC) );
				lBody.append(StaticVars.CRLF);
				
				// Difference between used memory after the first collection and after the cache
				// clear; for example, 150 MB minus 120 MB reports 30 MB, and it turns negative if
				// usage grew in between.
				long lMemoryRetrieved = (lCurrentMemoryAGC-lCurrentMemoryACC);
				lBody.append("memory found in commonCache: ");
				lBody.append( MemoryManager.prettyPrintMemorySize(lMemoryRetrieved) );
				lBody.append(StaticVars.CRLF);
				
				// This ratio is relative to the post-collection figure, not the first snapshot:
				// 120 MB over 150 MB gives 80.00%.
				ratio = ( (lCurrentMemoryACC*100.0)/lCurrentMemoryAGC );
				lBody.append( String.format("ratio: %5.2f%%",ratio) );
				lBody.append(StaticVars.CRLF);
			}
			
			// Closing snapshot reuses the first snapshot's variables and labels and skips
			// maxMemory, so the report ends with the current state.
			lTotalMemoryBGC       = Runtime.getRuntime().totalMemory();
			lBody.append("totalMemory: ");
			lBody.append(MemoryManager.prettyPrintMemorySize(lTotalMemoryBGC));
			lBody.append(StaticVars.CRLF);
			
			lFreeMemoryBGC        = Runtime.getRuntime().freeMemory();
			lBody.append("freeMemory: ");
			lBody.append( MemoryManager.prettyPrintMemorySize(lFreeMemoryBGC) );
			lBody.append(StaticVars.CRLF);
			
			lCurrentMemoryBGC     = (lTotalMemoryBGC - lFreeMemoryBGC);
			lBody.append("currentMemory: ");
			lBody.append( MemoryManager.prettyPrintMemorySize(lCurrentMemoryBGC) );
			lBody.append(StaticVars.CRLF);
			lBody.append(StaticVars.CRLF);
		}
		catch(Exception exception)
		{
			// Any exception stops the report at that point; it is logged and not rethrown, so the
			// caller still gets the partial text.
			logger.error("Exception lors du traitement d'information sur la mémoire utilisée. :\n"+ ExceptionManager.getExceptionString(exception) );
		}
		finally
		{
			// Runs on both paths, shrinking the buffer to its content before the string is built.
			lBody.trimToSize();
		}
		return lBody.toString();
	}
	
	/**
	 * Méthode qui déssine une chaine présentable pour l'utilisateur 
	 * pour une chaine donnée s'exprimant en bytes
	 * 
	 * @param memorySizeInBytes : la taille en bytes a afficher
	 * @return String
	 */
	public static String prettyPrintMemorySize(long memorySizeInBytes)
    {
   	 // unitFactor 1 means bytes, 2 KB, 3 MB, 4 GB, 5 TB, with 1024 between each step.
   	 int unitFactor = 1;
   	 
     double finalSize = memorySizeInBytes;
     
	 // Negative or sub-1024 sizes skip the loop and stay in bytes; the cap at 5 leaves TB values
	 // of 1024 or more undivided further. For example, 1536 becomes 1.5 with unitFactor 2.
	 while (finalSize >= 1024 && unitFactor<5) // limite 1024 (au dessus on change d'unité)
     {
		 finalSize /= 1024;
		 unitFactor++;
     }
	 
     String prettyPrint = null;
     
	 // With the French locale the decimal separator is a comma, so the 1536 example prints "1,50
	 // KB (" then 1536 with the French grouping separator, then " bytes)".
	 switch (unitFactor)
     {
     	case 1 :
     		// The plain-byte case skips the exact count in brackets, since it would repeat
     		// finalSize.
     		prettyPrint = String.format(Locale.FRANCE,"%5.2f Bytes",finalSize);
     		break;
     	case 2 :
     		prettyPrint = String.format(Locale.FRANCE,"%5.2f KB (%,d bytes)",finalSize,memorySizeInBytes);
            break;
     	case 3 :
     		prettyPrint = String.format(Locale.FRANCE,"%5.2f MB (%,d bytes)",finalSize,memorySizeInBytes);
     		break;
     	case 4 :
     		prettyPrint = String.format(Locale.FRANCE,"%5.2f GB (%,d bytes)",finalSize,memorySizeInBytes);
            break;
     	case 5 :
     		prettyPrint = String.format(Locale.FRANCE,"%5.2f TB (%,d bytes)",finalSize,memorySizeInBytes);
            break;
     	default: 
     		prettyPrint = String.format(Locale.FRANCE,"%,d Bytes",memorySizeInBytes);
     }
     
	 return prettyPrint;
    }
}
