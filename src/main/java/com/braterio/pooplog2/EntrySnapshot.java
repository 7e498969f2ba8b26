package com.braterio.pooplog2;

import java.util.Map;

/**
 * Log entries by id together with their ids in sorted order.
 */
public class EntrySnapshot {
	Map<Long, PoopLogEntry> entriesById;	// log entries mapped by ID
	int[] sortedIds;
}
