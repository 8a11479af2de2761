/*
 * Logs journal entries by first asking the manager given at construction whether anyone listens,
 * and only then building a BasicLogEntry. The entry, with its parameters passed through the
 * inherited line-break check, goes to that manager's listeners; anyListeners asks the same
 * manager.
 */
package com.wm.app.log.impl.basic;

import com.wm.app.log.JournalLogEntry;
import com.wm.app.log.JournalLogProducer;

public class BasicLogProducer extends JournalLogProducer
{
	BasicLogManager _logMan;
	public BasicLogProducer(BasicLogManager man) {
		super();
		_logMan = man;
	}
	/**
	 * @see com.wm.app.log.JournalLogProducer#logEntry(java.lang.String, java.lang.String, int, int, int, java.lang.String, java.lang.Object[], boolean)
	 */
	@Override
	public void logEntry(String bundle, String prodId, int major, int minor, int level, String dfltTxt, Object[] parms,
			boolean lookupByMajor) {
		// Returning here skips building the entry and copying the parameters when no listener
		// would receive them.
		if (!_logMan.anyListeners(prodId, major, level))
			return;
		JournalLogEntry entry = new BasicLogEntry(bundle, prodId, major, minor,
				level, dfltTxt, crlfInjectionCheck(parms), lookupByMajor);
		_logMan.notifyListeners(entry);
	}

	@Override
	public boolean anyListeners(String prodId, int major, int level) {
		return _logMan.anyListeners(prodId, major, level);
	}
}
