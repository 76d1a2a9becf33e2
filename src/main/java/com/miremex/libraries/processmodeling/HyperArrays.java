/*
 * Public class marked for internal generated-code use; it declares no members.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.MireMexInternalCodegenAPI;

@MireMexInternalCodegenAPI
public class HyperArrays
{
	
}
