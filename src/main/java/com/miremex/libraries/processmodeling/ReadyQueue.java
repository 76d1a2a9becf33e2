package com.miremex.libraries.processmodeling;

import java.util.LinkedList;

/**
 * Agents of an OutputBuffer that are ready to leave, in the order they were added (FIFO). It is
 * both a List (get by index) and a Deque (head and tail access), which is what OutputBuffer and
 * ProcessModelingUtilities.takeAgent/takeAgentMatchingPorts use.
 */
class ReadyQueue<T> extends LinkedList<T> {
	private static final long serialVersionUID = 1L;
}
