package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Port;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * This class represents the input port of a flowchart block.
 */
public abstract class InPort extends DEPort {

    /**
     * Empty array of out ports
     */
    private static final OutPort[] EMPTY_OUT_PORTS = new OutPort[0];

    /**
     * List of out ports which may transmit agents to this in port.
     */
    @MireMexCustomSerialization
    private transient List<OutPort> outPorts = null;

    /**
     * List of ports along entity transmition path
     */
    @MireMexCustomSerialization
    private transient List<DEPort> transmitPath = new ArrayList<>();

    /**
     * Index of the out port using which the next entity is going to enter the flowchart block.
     */
    private int nextOutPortIndex = 0;

    /**
     * Indicates that this port is busy transmitting an Agent
     */
    private boolean busy = false;

    /**
     * Indicates that it's ok to leave this port unconnected
     */
    private boolean optional = false;

    private static final long serialVersionUID = 1L;

    @MireMexInternalAPI
    public InPort(FlowchartBlock e) {super(e);}

    void setOptional(boolean o) {
        optional = o;
    }

    /**
     * Lazily resolves the out ports, and reports a model error when none are connected unless the
     * port is optional; the empty list is still returned in that case.
     */
    final List<OutPort> getConnectedOutPorts() {
        List<OutPort> out = resolveOutPorts();
        if (out.isEmpty() && !optional) {
            markError();
            Port p = getRepresentativePort();
            p.getAgent().error(Messages.formatMessage(Messages.inPortNeedsOut, p.getFullName()));
        }
        return out;
    }

    /**
     * The list is built once on first use: while send(this) runs, outPorts is a mutable list that
     * addOutPort() appends to, and afterwards it is frozen as unmodifiable. onDestroy() resets it
     * to null so the next call resolves again.
     */
    private final List<OutPort> resolveOutPorts() {
        if (outPorts == null) {
            outPorts = new ArrayList<>();
            send(this); //-- may run recursively and invoke addOutPort()
            outPorts = Collections.unmodifiableList(outPorts);
        }
        return outPorts;
    }
    
    final boolean isConnected() {
        return !resolveOutPorts().isEmpty();
    }
    
    boolean anyOutPortMatches(Predicate<OutPort> acceptVisitor) {
        for (OutPort p : resolveOutPorts()) {
            if (acceptVisitor.test(p)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only valid while resolveOutPorts() is building the list; at any other time outPorts is null
     * or unmodifiable. Duplicates are ignored so that an out port reached along several paths is
     * polled once.
     */
    void addOutPort(OutPort out) {
        if (!outPorts.contains(out)) {
            outPorts.add(out);
        }
    }

    /**
     * Receives new entity. The notification order to different blocks isn't specified
     * @param entity received entity
     */
    abstract void acceptEntity(Agent entity, boolean firstHandle);

    /**
     * Enter command starts entity transmission
     */
    @MireMexInternalAPI
    public final Agent receiveAnyEntity(boolean firstHandle) {
        // The shared path list is reused, so clearing it makes this call the owner of the
        // transmission (ownsList is true below).
        transmitPath.clear();
        return receiveAnyEntity(transmitPath, firstHandle);
    }

    @MireMexInternalAPI
    public final Agent receiveAnyEntity(List<DEPort> transmitPath, boolean firstHandle) {

        if(isBusy()) {
            throw getAgent().error("Port is already busy while trying to transmit agent. Please use isBusy() check.");
        }

        busy = true;
        try {
            // An empty path means this port begins the chain; nested calls through pulling out
            // ports get a non-empty list and must not complete the transmission themselves.
            boolean ownsList = transmitPath.isEmpty();
            transmitPath.add(this);
    
            List<OutPort> connectedOutPorts = getConnectedOutPorts();
            if (connectedOutPorts.isEmpty()) {
                transmitPath.remove(transmitPath.size() - 1);
                return null;
            }
    
            // Round-robin polling: it starts at the port after the last one that delivered and
            // stops after one full cycle. For example, with 3 out ports and nextOutPortIndex 1,
            // the order is 1, 2, 0.
            int start = nextOutPortIndex;
            // Each level adds two entries, this port and its out port, and both are removed again
            // on failure, so the caller sees the list as it was.
            transmitPath.add(null);//placeholder for out port that is transmitting an agent
            int i = transmitPath.size() - 1;
            while (true) {
                // The list is non-empty here; the empty case returned above.
                OutPort outPort = connectedOutPorts.get(start);
                transmitPath.set(i, outPort);
    
                Agent entity = outPort.transmit(transmitPath, firstHandle);
                start = (start + 1) % connectedOutPorts.size();
                if (entity != null) {
                    //-- commit next out port level changes
                    nextOutPortIndex = start;
    
                    entitiesPassed += 1;

                    ExtEntityImpl entityImpl = entity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
                    FlowchartBlock flowchartBlockRepresentative = getFlowchartBlockRepresentative(entity);
                    entityImpl.setFlowchartBlock(flowchartBlockRepresentative);

                    // Only the outermost in port completes the transmission, once the entity has
                    // passed through every nested level.
                    if (ownsList) {
                        entityImpl.completeTransmission();
                    }

                    onEntityEntered(entity, ownsList);
                    return entity;
                }
                //-- entity wasn't transmitted for whatever reason
                if (start == nextOutPortIndex) {
                    transmitPath.remove(i);
                    transmitPath.remove(transmitPath.size() - 1);
                    return null;
                }
            }
        } finally {
            // Runs on every exit, including exceptions, so a failed transmission never leaves the
            // port marked busy.
            busy = false;
        }
    }

    /**
     * Start transimitting entity immediately.
     * In port is not busy when this method returns.
     */
    @MireMexInternalAPI
    public final void receiveImmediately(Agent entity) {

        if(isBusy()) {
            throw getAgent().error("Port is already busy while trying to transmit agent. Please use isBusy() check.");
        }

        busy = true;
        try {

            ExtEntityImpl entityExt = entity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);

            //transmit entity instantly
            for (int i=0; i<entityExt.outPortCount; i++) {
                // The entity carries the chain of out ports it passes through instantly; each hop
                // transmits and then enters the next block.
                OutPort p = entityExt.outPorts[i];
                p.transmitInstant(this, entity);

                //the latest entering transition will notify that done
                if (i == entityExt.outPortCount - 1) {
                    // Completion is signalled before the last block is entered, so that block sees
                    // the transmission as finished.
                    entityExt.completeTransmission();
                }
                p.getInPort().enterInstant(entity, this);
            }

        } finally {
            busy = false;
        }
    }

    final void enterInstant(Agent entity, InPort initialTransitionIn) {
        entitiesPassed += 1;

        ExtEntityImpl entityImpl = entity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
        FlowchartBlock flowchartBlockRepresentative = getFlowchartBlockRepresentative(entity);
        entityImpl.setFlowchartBlock(flowchartBlockRepresentative);

        // Only the port that started the instant transmission treats the entry as the first
        // handle.
        onEntityEntered(entity, this == initialTransitionIn);
    }

    void onEntityEntered(Agent entity, boolean firstHandle) {}

    void onEntityLeft(Agent entity, boolean firstHandle) {}

    /**
     * Whether this port cannot accept entities now; blocks override it.
     */
    public boolean isCannotAccept() {
        return false;
    }


    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Method for internal use only. Not for user overriding or manual call. Is not a part of API
     *
     * @return - whether this port is busy transmitting an Agent (in the moment this method is invoked)
     */
    @MireMexInternalAPI
    public boolean isBusy() {
        return busy;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // transmitPath is transient and never serialized; it is cleared so that no references from
        // an in-progress transmission stay behind.
        clearOutPortCache();
        out.defaultWriteObject();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        outPorts = null;
        clearOutPortCache();
    }

    private void clearOutPortCache() {
        transmitPath.clear();
    }

    @MireMexInternalAPI
    public void receive(Object object) {
        // After the error is reported, the cast below still throws ClassCastException if the
        // object is not an OutPort.
        if (!(object instanceof OutPort)) {
            getAgent().error(Messages.getMessage(Messages.inPortOnlyOut));
        }
        OutPort port = (OutPort) object;
        port.connect(this);
    }
}
