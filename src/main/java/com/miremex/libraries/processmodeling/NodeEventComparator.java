package com.miremex.libraries.processmodeling;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders node events by their absolute time, earliest first.
 */
public class NodeEventComparator implements Comparator<NodeEvent>, Serializable {

	@Override
	public int compare(NodeEvent e1, NodeEvent e2) {
		return Double.compare(e1.getTime(), e2.getTime());
	}

	private static final long serialVersionUID = 1L;
}
