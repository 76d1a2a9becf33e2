/*
 * Lets a block report which in port corresponds to a given out port.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Port;

@MireMexInternalAPI
public interface ResourceCompatibleBlock {

    @MireMexInternalAPI
    InPort getInPort(Port<?, ?> outPort);

}
