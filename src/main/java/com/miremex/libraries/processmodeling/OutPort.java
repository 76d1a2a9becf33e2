/*
 * Output side of a block-to-block connection: it finds its single connected InPort lazily and
 * moves agents to it in one of three ways. In the pull path, InPort.receiveAnyEntity calls
 * transmit(). In the push path, beginTransmit() and forwardToInPort() hand the agent to
 * InPort.acceptEntity(). In the instant path, InPort.receiveImmediately calls transmitInstant().
 * When tracked, the port counts the agents it forwards and uncounts them when they are transmitted
 * out. checkTimeErrors() reports any agent still counted at a later model time than its entry.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Port;
import com.miremex.engine.Utilities;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * This class represents the output port of a flowchart block.
 */
public abstract class OutPort extends DEPort {

    /**
     * Indicates that entities sent through this port are tracked until they leave it.
     */
    private boolean tracked;
    
    /**
     * Indicates that it's ok to leave this port unconnected
     */
    private boolean optional = false;

    private boolean ready = false;

    /**
     * Connected in port
     */
    @MireMexCustomSerialization
    private transient InPort inPort;
    
    /**
     * True if connected in port has been searched for and is saved in inPort variable (even if null)
     */
    private boolean inPortResolved = false;

    /**
     * Number of tracked agents forwarded by this port and not yet untracked. trackEntity()
     * increments it, untrackEntity() decrements it only for agents carrying FLAG_BIT_2, and
     * checkTimeErrors() resets it to zero after reporting.
     */
    int entityCount = 0;

    /**
     * Model time when a tracked entity was last sent through this port.
     */
    double lastEntryTime;

    private static final long serialVersionUID = 1L;

    /**
     * Delegates with optional set to false, so an unconnected port of this kind is reported as an
     * error by getInPort().
     */
    @MireMexInternalAPI
    public OutPort(FlowchartBlock b, boolean tracked) {
        this(b, tracked, false);
    }

    @MireMexInternalAPI
    public boolean hasReadyEntities() {
        return ready;
    }

    @MireMexInternalAPI
    public OutPort(FlowchartBlock b, boolean tracked, boolean optional) {
        super(b);
        this.tracked = tracked;
        this.optional = optional;
    }
    
    void setTracked(boolean tracked) {
    	this.tracked = tracked;
    }
    
    void setOptional(boolean o) {
        this.optional = o;
    }

    /**
     * The lookup runs only once. After the first call inPortResolved stays true, so a null result
     * is cached as well. inPort itself is set by connect(), which InPort.receive calls when it is
     * handed this port.
     */
    private InPort resolveInPort() {
        if (!inPortResolved) {
            send(this);
            inPortResolved = true;
        }
        return inPort;
    }

    /**
     * For a non-optional port the error is reported, but null is still returned when the error
     * call returns, so callers such as tryTransmit() must check for null.
     */
    InPort getInPort() {
        InPort in = resolveInPort();
        if (in == null && !optional) {
            markError();
            Port p = getRepresentativePort();
            p.getAgent().error(Messages.formatMessage(Messages.agentCantLeaveNoConnections, p.getFullName()));
        }
        return in;
    }

    /**
     * Connecting the same InPort twice is a no-op. A second, different InPort marks all three
     * ports in error and keeps the first connection.
     */
    void connect(InPort in) {
        if (inPort!=null && inPort != in) {
            markError();
            inPort.markError();
            in.markError();
            Port p = getRepresentativePort();
            p.getAgent().error(Messages.formatMessage(Messages.outPortMultipleIn, p.getFullName(), 
            		inPort.getRepresentativePort().getFullName(),
            		in.getRepresentativePort().getFullName()));
        } else {
            inPort = in;
        }
    }

    boolean isConnected() {
        if (resolveInPort()!=null) {
            return true;
        }
        return false;
    }

    /**
     * An unconnected port counts as blocked, just like one whose in port refuses agents through
     * isCannotAccept().
     */
    boolean isBlocked() {
        InPort in = resolveInPort();
        if (in==null || in.isCannotAccept()) {
            return true;
        }
        return false;
    }

    /**
     * Requests entity transmission
     */
    abstract Agent pullEntity(List<DEPort> transmitPath, boolean firstHandle);

    /**
     * Requests entity transmission and registers the transmitted entity
     */
    final Agent transmit(List<DEPort> transmitPath, boolean firstHandle) {
        // A null result means nothing was pulled; InPort.receiveAnyEntity then moves round-robin
        // to its next out port.
        Agent entity = pullEntity(transmitPath,firstHandle);
        if(entity!=null) {
            afterTransmit(entity);
        }
        return entity;
    }
    
    final void transmitInstant(InPort initialTransitionIn, Agent entity) {
        doTransmit(initialTransitionIn, entity);
        afterTransmit(entity);
    }

    /**
     * Shared by the pull and instant paths: it untracks the agent, counts it in entitiesPassed
     * and, for DEBlock owners, notifies the block settings of the exit.
     */
    private void afterTransmit(Agent entity) {

        ExtEntityImpl entityExt = entity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
        // The agent is untracked only if this port is its recorded origin, matching the check in
        // forwardToInPort() that tracked it.
        if (entityExt.getOutPort()==this) {
            untrackEntity(entityExt);
        }

        entitiesPassed += 1;
        if (getAgent() instanceof DEBlock) {
            ((DEBlock)getAgent()).getSettings().onEntityExit(this, entityExt);
        }
    }

    abstract void doTransmit(InPort initialTransitionIn, Agent entity);

    /**
     * Throws IllegalStateException after marking the error when the agent fetched by the block is
     * not the one requested.
     */
    final void checkSameEntity(Agent entity, Agent retrieved) {
        if (retrieved!=entity) {
            markError();
            throw new IllegalStateException(
            		String.format("Internal error: instant transmission of entity %s from %s failed: block has no such entity.",
                    entity, getFullName()));

        }
    }

    private void fail(String message) {
        markError();
        getAgent().error(message);
    }

    /**
     * If the port is unconnected, it returns without transmitting; when the port is not optional,
     * getInPort() has already reported the error.
     */
    final void tryTransmit(Agent entity) {

        if (getInPort()==null) {
            return;
        }

        beginTransmit(entity);
    }

    final void beginTransmit(Agent entity) {

        ExtEntityImpl entityExt = entity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);

        // The origin must be recorded before forwarding, because forwardToInPort() tracks only
        // when this port is the agent's recorded out port.
        entityExt.setOutPort(this);
        forwardToInPort(entityExt);
    }

    final void forwardToInPort(ExtEntityImpl entityExt) {
        if (tracked && this==entityExt.getOutPort()) {
            trackEntity(entityExt);
        }

        InPort in = getInPort();
        entityExt.inPort = in;
        // The origin port's tracked flag is passed to the in port as its firstHandle argument.
        in.acceptEntity(entityExt.getAgent(), entityExt.getOutPort().tracked);
    }

    void onTransmitted(Agent entity, boolean firstHandle) {}

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * An agent tracked here must leave within the same model time it entered. For example, with
     * lastEntryTime 5.0, time 7.0 and entityCount 1, the count is cleared and an error is raised
     * in the model.
     */
    void checkTimeErrors() {
        if (entityCount>0 && lastEntryTime!=getAgent().time()) {
            entityCount = 0;
            markError();
            Port p = getRepresentativePort();

        	String entryTime = Utilities.format(lastEntryTime);
        	String currentTime = Utilities.format(getAgent().time());

        	// If the two formatted times print alike, raw double values are used instead, so the
        	// message shows the difference.
        	if(entryTime.equals(currentTime)) {
        		entryTime = String.valueOf(lastEntryTime);
        		currentTime = String.valueOf(getAgent().time());
        	}

            String message = Messages.formatMessage(
                	Messages.agentNotLeavePort, 
                	p.getFullName(), 
                    entryTime, 
                    Utilities.format(getAgent().timeToDate(lastEntryTime)), 
                    currentTime);

            if(p.getAgent() instanceof ResourceTaskStart) {
                message += String.format("%n%nResource unit can't leave ResourceTaskStart block.%n"
                        + "This usually happens when there is some Delay, Queue, etc. block with limited capacity");
            }

            p.getAgent().errorInModel(message);
        }
    }

    private void trackEntity(ExtEntityImpl entityExt) {
        // The check runs before lastEntryTime is overwritten, so stale agents from an earlier time
        // are still caught.
        checkTimeErrors();

        lastEntryTime = getAgent().time();
        // FLAG_BIT_2 marks the entity as tracked by this port
        entityExt.setFlag(ExtEntityImpl.FLAG_BIT_2);
        ++entityCount;
    }

    private void untrackEntity(ExtEntityImpl entityExt) {
        checkTimeErrors();
        if (entityCount>0 && entityExt.hasFlag(ExtEntityImpl.FLAG_BIT_2)) {
            --entityCount;
            entityExt.clearFlag(ExtEntityImpl.FLAG_BIT_2);
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        clearState();

        out.defaultWriteObject();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        inPort = null;
        clearState();
    }

    private void clearState() {
    }

    /**
     * Only InPorts may be handed to this port; each one registers this port in its own list of out
     * ports.
     */
    @MireMexInternalAPI
    public void receive(Object object) {
        if (!(object instanceof InPort)) {
            fail(Messages.getMessage(Messages.outPortOnlyIn));
        }
        InPort in = (InPort) object;
        in.addOutPort(this);
    }
}
