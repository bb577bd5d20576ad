/*
 * Defines a value that writes itself as text into an Appendable, plus shared constants that write
 * live process and server figures. Each constant computes its text at append time, so repeated
 * calls show current values. None of the constants shown read customData, and failures of the
 * target Appendable surface as IOException.
 */
package com.lannofen.common.tool.template;

import com.lannofen.common.tool.http.CommonCommunicator;
import com.lannofen.common.tool.monitor.RequestCounter;
import com.lannofen.common.tool.system.StaticVars;

import java.io.IOException;
import java.lang.management.ManagementFactory;

public interface PlaceHolder {
	void append(Appendable out, Object... customData) throws IOException;

	PlaceHolder CPU = new PlaceHolder() {
		@Override
		public void append(Appendable out, Object... customData)
				throws IOException {
			out.append(Integer.toString(Runtime.getRuntime().availableProcessors()));
		}
	};
	PlaceHolder FREE_MEM = new PlaceHolder() {
		@Override
		public void append(Appendable out, Object... customData)
				throws IOException {
			// Integer division truncates to whole megabytes, so 1.9 MB free shows as 1Mb.
			out.append(Long.toString(Runtime.getRuntime().freeMemory() / 1024L / 1024L)).append("Mb");
		}
	};
	PlaceHolder TOTAL_MEM = new PlaceHolder() {
		@Override
		public void append(Appendable out, Object... customData)
				throws IOException {
			out.append(Long.toString(Runtime.getRuntime().totalMemory() / 1024L / 1024L)).append("Mb");
		}
	};
	PlaceHolder UPTIME = new PlaceHolder() {

		@Override
		public void append(Appendable out, Object... customData)
				throws IOException {
			long jvmUpTime = ManagementFactory.getRuntimeMXBean().getUptime();
			// Example: an uptime of 3,723,000 ms gives 1 hour, 2 minutes and 3 seconds, written
			// 1h02m03s; hours are not wrapped at a day.
			long seconds = jvmUpTime / 1000 % 60, minutes = jvmUpTime / 60000 % 60, hours = jvmUpTime / 3600000;
			out.append(String.format("%dh%02dm%02ds", hours, minutes, seconds));
		}
		
	};
	
	PlaceHolder REQUESTS = new PlaceHolder() {
		@Override
		public void append(Appendable out, Object... customData)
				throws IOException {
			RequestCounter.showRequests(out);
		}
	};
	
	PlaceHolder CONNECTION_IN_POOL = new PlaceHolder() {
		@Override
		public void append(Appendable out, Object... customData)
				throws IOException {
			out.append(String.format("%d", CommonCommunicator.getConnectionInPool()));
		}
	};
	
	/**
	 * Its text is whatever StaticVars.APP_SERVER_ID held when this interface's constants were
	 * initialized.
	 */
	PlaceHolder APP_SERVER_ID = new StaticPlaceHolder(StaticVars.APP_SERVER_ID);
}
