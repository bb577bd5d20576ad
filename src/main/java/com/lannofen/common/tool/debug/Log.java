/*
 * Wraps a log4j Logger so that messages can take String.format arguments. Each instance method
 * passes its stored logger to the matching static method. Each Class-based static method looks up
 * the logger for the class and passes it on as well, so all output goes through the Logger-based
 * static methods. Those check the effective level with isGreaterOrEqual first and format only when
 * arguments are given. If formatting fails, they log the raw message and each argument at error
 * level rather than throwing.
 */
package com.lannofen.common.tool.debug;

import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Log {
	/**
	 * Logger used by every instance method; setLogger replaces it.
	 */
	private Logger l;

	public Log(Logger l) {
		this.l = l;
	}

	public static Log getLogger(Class<?> c) {
		return (new Log(Logger.getLogger(c)));
	}

	public static Log getLogger(String c) {
		return (new Log(Logger.getLogger(c)));
	}

	public void debug(String msg, Object... args) {
		Log.debug(this.l, msg, args);
	}

	public void info(String msg, Object... args) {
		Log.info(this.l, msg, args);
	}

	public void warn(String msg, Object... args) {
		Log.warn(this.l, msg, args);
	}

	public void error(String msg, Object... args) {
		Log.error(this.l, msg, args);
	}

	public void fatal(String msg, Object... args) {
		Log.fatal(this.l, msg, args);
	}

	public void debug(String msg, Throwable e, Object... args) {
		Log.debug(this.l, msg, e, args);
	}

	public void info(String msg, Throwable e, Object... args) {
		Log.info(this.l, msg, e, args);
	}

	public void warn(String msg, Throwable e, Object... args) {
		Log.warn(this.l, msg, e, args);
	}

	public void error(String msg, Throwable e, Object... args) {
		Log.error(this.l, msg, e, args);
	}

	public void fatal(String msg, Throwable e, Object... args) {
		Log.fatal(this.l, msg, e, args);
	}

	/**
	 * Looks up the logger by class on every call, then defers to the Logger-based overload.
	 */
	public static final void debug(Class<?> clazz, String msg, Object... args) {
		Log.debug(Logger.getLogger(clazz), msg, args);
	}

	/**
	 * The message goes through String.format only when arguments exist, so a message with a
	 * literal % and no arguments is logged as it is. Formatting happens inside the level check, so
	 * a disabled message is never formatted. If format throws, for example on a %d given a String,
	 * the raw message and the String.valueOf of each argument are logged at error level.
	 */
	public static final void debug(Logger log, String msg, Object... args) {
		if (isGreaterOrEqual(log, Level.DEBUG)) {
			try {
				log.debug(args == null || args.length == 0 ? msg : String
						.format(msg, args));
			} catch (Exception e) {
				log.error("Error in the log arguments.\n" + msg);
				for (Object arg : args) {
					log.error(String.valueOf(arg));
				}
			}
		}
	}

	public static final void info(Class<?> clazz, String msg, Object... args) {
		Log.info(Logger.getLogger(clazz), msg, args);
	}

	public static final void info(Logger log, String msg, Object... args) {
		if (isGreaterOrEqual(log, Level.INFO)) {
			try {
				log.info(args == null || args.length == 0 ? msg : String
						.format(msg, args));
			} catch (Exception e) {
				log.error("Error in the log arguments.\n" + msg);
				for (Object arg : args) {
					log.error(String.valueOf(arg));
				}
			}
		}
	}

	public static final void warn(Class<?> clazz, String msg, Object... args) {
		Log.warn(Logger.getLogger(clazz), msg, args);
	}

	public static final void warn(Logger log, String msg, Object... args) {
		if (isGreaterOrEqual(log, Level.WARN)) {
			try {
				log.warn(args == null || args.length == 0 ? msg : String
						.format(msg, args));
			} catch (Exception e) {
				log.error("Error in the log arguments.\n" + msg);
				for (Object arg : args) {
					log.error(String.valueOf(arg));
				}
			}
		}
	}

	public static final void error(Class<?> clazz, String msg, Object... args) {
		Log.error(Logger.getLogger(clazz), msg, args);
	}

	public static final void error(Logger log, String msg, Object... args) {
		if (isGreaterOrEqual(log, Level.ERROR)) {
			try {
				log.error(args == null || args.length == 0 ? msg : String
						.format(msg, args));
			} catch (Exception e) {
				log.error("Error in the log arguments.\n" + msg);
				for (Object arg : args) {
					log.error(String.valueOf(arg));
				}
			}
		}
	}

	public static final void fatal(Class<?> clazz, String msg, Object... args) {
		Log.fatal(Logger.getLogger(clazz), msg, args);
	}

	public static final void fatal(Logger log, String msg, Object... args) {
		if (isGreaterOrEqual(log, Level.FATAL)) {
			try {
				log.fatal(args == null || args.length == 0 ? msg : String
						.format(msg, args));
			} catch (Exception e) {
				log.error("Error in the log arguments.\n" + msg);
				for (Object arg : args) {
					log.error(String.valueOf(arg));
				}
			}
		}
	}

	public static final void debug(Class<?> clazz, String msg, Throwable e,
			Object... args) {
		Log.debug(Logger.getLogger(clazz), msg, e, args);
	}

	/**
	 * Passes the Throwable to log4j along with the formatted message. The fallback for a
	 * formatting error logs the message and the arguments but not the Throwable.
	 */
	public static final void debug(Logger log, String msg, Throwable e,
			Object... args) {
		if (isGreaterOrEqual(log, Level.DEBUG)) {
			try {
				log.debug(args == null || args.length == 0 ? msg : String
						.format(msg, args), e);
			} catch (Exception e2) {
				log.error("Error in the log arguments.\n" + msg);
				for (Object arg : args) {
					log.error(String.valueOf(arg));
				}
			}
		}
	}

	public static final void info(Class<?> clazz, String msg, Throwable e,
			Object... args) {
		Log.info(Logger.getLogger(clazz), msg, e, args);
	}

	public static final void info(Logger log, String msg, Throwable e,
			Object... args) {
		if (isGreaterOrEqual(log, Level.INFO)) {
			try {
				log.info(args == null || args.length == 0 ? msg : String
						.format(msg, args), e);
			} catch (Exception e2) {
				log.error("Error in the log arguments.\n" + msg);
				for (Object arg : args) {
					log.error(String.valueOf(arg));
				}
			}
		}
	}

	public static final void warn(Class<?> clazz, String msg, Throwable e,
			Object... args) {
		Log.warn(Logger.getLogger(clazz), msg, e, args);
	}

	public static final void warn(Logger log, String msg, Throwable e,
			Object... args) {
		if (isGreaterOrEqual(log, Level.WARN)) {
			try {
				log.warn(args == null || args.length == 0 ? msg : String
						.format(msg, args), e);
			} catch (Exception e2) {
				log.error("Error in the log arguments.\n" + msg);
				for (Object arg : args) {
					log.error(String.valueOf(arg));
				}
			}
		}
	}

	public static final void error(Class<?> clazz, String msg, Throwable e,
			Object... args) {
		Log.error(Logger.getLogger(clazz), msg, e, args);
	}

	public static final void error(Logger log, String msg, Throwable e,
			Object... args) {
		if (isGreaterOrEqual(log, Level.ERROR)) {
			try {
				log.error(args == null || args.length == 0 ? msg : String
						.format(msg, args), e);
			} catch (Exception e2) {
				log.error("Error in the log arguments.\n" + msg);
				for (Object arg : args) {
					log.error(String.valueOf(arg));
				}
			}
		}
	}

	public static final void fatal(Class<?> clazz, String msg, Throwable e,
			Object... args) {
		Log.fatal(Logger.getLogger(clazz), msg, e, args);
	}

	public static final void fatal(Logger log, String msg, Throwable e,
			Object... args) {
		if (isGreaterOrEqual(log, Level.FATAL)) {
			try {
				log.fatal(args == null || args.length == 0 ? msg : String
						.format(msg, args), e);
			} catch (Exception e2) {
				log.error("Error in the log arguments.\n" + msg);
				for (Object arg : args) {
					log.error(String.valueOf(arg));
				}
			}
		}
	}

	/**
	 * Walks up the parent chain until it finds a logger with an explicit level, then tests whether
	 * min is at or above that level. When INFO is found, a DEBUG check returns false and a WARN
	 * check returns true. When no ancestor has a level, the result is false and nothing is logged.
	 */
	public static boolean isGreaterOrEqual(Category log, Level min) {
		while (log.getLevel() == null && log.getParent() != null) {
			log = log.getParent();
		}
		return log.getLevel() != null && min.isGreaterOrEqual(log.getLevel());
	}

	public Logger getLogger() {
		return l;
	}

	public void setLogger(Logger l) {
		this.l = l;
	}

	/**
	 * Uses log4j's own check on the stored logger, not isGreaterOrEqual.
	 */
	public boolean isDebugEnabled() {
		return this.l.isDebugEnabled();
	}

}
