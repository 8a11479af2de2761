package com.wm.app.log.impl.basic;

import com.wm.app.log.JournalLogEntry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The in-process listeners of a BasicLogProducer. Each listener takes the entries of one product
 * id (or of any, when registered with null) up to a maximum level.
 */
public class BasicLogManager
{
	private final List<Listener> listeners = new CopyOnWriteArrayList<>();

	private record Listener(Consumer<JournalLogEntry> consumer, String prodId, int maxLevel) {
		boolean accepts(String id, int level) {
			return (prodId == null || prodId.equals(id)) && level <= maxLevel;
		}
	}

	public void addListener(Consumer<JournalLogEntry> listener, String prodId, int maxLevel) {
		listeners.add(new Listener(listener, prodId, maxLevel));
	}

	/** True when some listener would take an entry of this product id and level. */
	public boolean anyListeners(String prodId, int major, int level) {
		for (Listener l : listeners)
			if (l.accepts(prodId, level))
				return true;
		return false;
	}

	/** Hands the entry to every listener that takes it. */
	public void notifyListeners(JournalLogEntry entry) {
		for (Listener l : listeners)
			if (l.accepts(entry.getProductId(), entry.getLevel()))
				l.consumer().accept(entry);
	}
}
