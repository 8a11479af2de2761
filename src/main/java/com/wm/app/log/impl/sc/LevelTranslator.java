package com.wm.app.log.impl.sc;

import com.wm.util.JournalLogger;

import org.apache.logging.log4j.Level;

/**
 * Maps a journal severity (1 critical, 2 error, 3 warning, 4 info, 5 debug, higher for more
 * debug detail) to a log4j level.
 */
final class LevelTranslator
{
	private LevelTranslator() {
	}

	static Level findLog4jLevel(int level) {
		switch (level) {
		case JournalLogger.ERROR: return Level.ERROR;
		case JournalLogger.WARNING: return Level.WARN;
		case JournalLogger.INFO: return Level.INFO;
		case JournalLogger.DEBUG: return Level.DEBUG;
		default: return level < JournalLogger.ERROR ? Level.FATAL : Level.TRACE;
		}
	}
}
