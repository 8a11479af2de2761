package com.wm.app.log.impl.sc;

import com.wm.util.Debug;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.message.Message;

/**
 * Writes the entries of an SCLogProducer to log4j loggers.
 */
public class SCLogManager
{
	/** Points the producers at the journal's facility table, unless one is set already. */
	public SCLogManager() {
		if (SCLogProducer.facility_info == null)
			SCLogProducer.facility_info = Debug.getMsgResources();
	}

	/** True when the logger the producer picks for this product and facility is enabled at the level. */
	public boolean anyListeners(String prodId, int major, int level) {
		return LogManager.getLogger(SCLogProducer.getLoggerName(prodId, major)).isEnabled(LevelTranslator.findLog4jLevel(level));
	}

	public void notifyListeners(Message message, Level level, String loggerName) {
		LogManager.getLogger(loggerName).log(level, message);
	}
}
