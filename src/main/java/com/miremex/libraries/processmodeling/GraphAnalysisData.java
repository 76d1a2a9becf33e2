/*
 * Tracks the largest size recorded; it starts at 1, so smaller sizes never lower it.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI
public class GraphAnalysisData
{
	int maxValue = 1;

	void record(int size)
	{
		if (size > maxValue)
		{
			maxValue = size;
		}
	}
}
