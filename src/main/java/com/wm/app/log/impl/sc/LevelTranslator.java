package com.wm.app.log.impl.sc;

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
		case 2: return Level.ERROR;
		case 3: return Level.WARN;
		case 4: return Level.INFO;
		case 5: return Level.DEBUG;
		default: return level < 2 ? Level.FATAL : Level.TRACE;
		}
	}
}
