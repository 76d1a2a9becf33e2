/*
 * Keeps agents that are waiting to leave a flowchart block in two collections: a ready queue whose
 * members are announced to an embedded OutputBlock, and a suspended set that the OutputBlock is
 * not told about. take, takeAll and resume put agents in the ready queue and call
 * output.notifyReady; suspend, remove, removeAll, removeFirstAdded and removeLastAdded take ready
 * agents out with output.cancelReady. When the output block pulls or accepts an agent, its
 * overridden callbacks route back here to take the agent from readyAgents and to fire the
 * onAtExit, onCancelExit and onExit hooks. The three parameters are mirrored onto output by the
 * setters and by doCreate, which also builds the icon and maps the out port onto output.out before
 * doStart starts output. The get_ methods search the owner block for an enclosing block of a
 * requested type.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexLegacyAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds agents that are ready to exit through the out port, as well as suspended agents.
 */
@MireMexInternalAPI
public class OutputBuffer<T extends Agent> extends DEBlock implements EntityContainer<T>, Iterable<T> {
    /** Push protocol flag
     * <p/>
     * If checked, this flag enables push communication protocol
     */
    public boolean pushProtocol;

    /** Allow disconnected out port
     * <p/>
     * If checked, the out port can be disconnected
     */
    public boolean allowDisconnectedOutPort;

    /** On before remove
     * <p/>
     * Listener to be executed before removing an entity from the block.
     */
    public DEBlock onBeforeRemoveListener;

    /**
     * Ready agents in arrival order, since addAgent appends with addLast. Each direct add in this
     * class is followed by output.notifyReady, and each direct removal by output.cancelReady, so
     * the output block only offers agents that are still held here.
     */
    private ReadyQueue<T> readyAgents = new ReadyQueue();

    /**
     * Suspended agents. The LinkedHashSet keeps insertion order for iteration and get(int) and
     * ignores a duplicate add. Agents here are never announced to output, so it cannot pass them
     * on until resume moves them back to the ready queue.
     */
    private LinkedHashSet<T> suspendedAgents = new LinkedHashSet();

    /**
     * No statecharts are declared for this block, so the count is zero.
     */
    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;

    /**
     * Embedded block that carries out departures. It is created in instantiateStructure,
     * configured and created in doCreate, and started in doStart. Most container methods
     * dereference it, so they need instantiateStructure to have run first.
     */
    @MireMexInternalAPI
    public OutputBlock<T> output;

    /**
     * The block's single view area, which getViewAreas registers under the key _origin_VA.
     */
    public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0, 0, 1000, 600);

    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoOut_Font = new Font("SansSerif", 0, 10);

    /**
     * Refers to the same Font object as _iconInfoOut_Font, so both counters draw with one face and
     * size.
     */
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoSize_Font = OutputBuffer._iconInfoOut_Font;

    /**
     * The true argument makes Color read the top byte of the int as alpha. The bar below is built
     * from the same packed value.
     */
    protected static final Color _iconBackground_Fill_Color = new Color(-8740391, true);

    protected static final Color _iconBarUtilization_Fill_Color = new Color(-8740391, true);

    /**
     * Shape ids from 1 to 11 identify the icon parts. onShapeClick receives one of them as type_id
     * when a part that forwards clicks is pressed.
     */
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoOut = 1;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoSize = 2;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfo = 3;

    @MireMexInternalCodegenAPI
    protected static final int _iconBackground = 4;

    @MireMexInternalCodegenAPI
    protected static final int _iconBarUtilization = 5;

    @MireMexInternalCodegenAPI
    protected static final int _iconOval = 6;

    @MireMexInternalCodegenAPI
    protected static final int _iconOval1 = 7;

    @MireMexInternalCodegenAPI
    protected static final int _iconOval2 = 8;

    @MireMexInternalCodegenAPI
    protected static final int _iconOval3 = 9;

    @MireMexInternalCodegenAPI
    protected static final int _polyline2 = 10;

    @MireMexInternalCodegenAPI
    protected static final int _iconMnemonic = 11;

    /**
     * One past the highest shape id above.
     */
    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 12;

    protected ShapeText iconInfoOut;

    protected ShapeText iconInfoSize;

    protected ShapeGroup iconInfo;

    protected ShapeRectangle iconBackground;

    protected ShapeRectangle iconBarUtilization;

    protected ShapeOval iconOval;

    protected ShapeOval iconOval1;

    protected ShapeOval iconOval2;

    protected ShapeOval iconOval3;

    protected ShapePolyLine polyline2;

    protected ShapeGroup iconMnemonic;

    /**
     * The only level of this block. createLevels creates it and stores it as the sole entry of
     * levels, and doCreate initializes it.
     */
    protected Level level;

    private Level[] levels;

    /**
     * Stays null until doCreate builds it around level, so getPresentationShape returns null
     * before creation.
     */
    protected ShapeTopLevelPresentationGroup presentation;

    /**
     * Stays null until doCreate groups the icon parts into it, so getModelElementsShape returns
     * null before creation.
     */
    protected ShapeModelElementsGroup icon;

    /**
     * out port
     * <p/>
     * This port is used to connect the block to another flowchart block.
     * Through this port, movable objects exit this block.
     */
    public FlowchartMappedPort out = new FlowchartMappedPort(this);

    /**
     * Default for pushProtocol, read by setParametersToDefaultValues.
     */
    @MireMexInternalCodegenAPI
    public boolean _pushProtocol_DefaultValue_xjal()
    {
        return false;
    }

    /**
     * Acts only on a real change. It writes the field first, then the hook copies the new value
     * onto output, then onChange runs. Example: with the field false, set_pushProtocol(true)
     * stores true and calls output.set_pushProtocol(true). A second call with true stops at the
     * guard, so neither output nor onChange is touched.
     */
    public void set_pushProtocol(boolean pushProtocol)
    {
        if (pushProtocol == this.pushProtocol) return;
        boolean oldValue = this.pushProtocol;
        this.pushProtocol = pushProtocol;
        onChange_pushProtocol_xjal(oldValue);
        onChange();
    }

    /**
     * Invoked after pushProtocol parameter changed it's value
     */
    protected void onChange_pushProtocol()
    {
        // Passes the current value in the oldValue slot. The xjal hook ignores that argument and
        // reads the field, so this call re-sends the present setting to output.
        onChange_pushProtocol_xjal(pushProtocol);
    }

    /**
     * oldValue is not used. The current field is pushed to output, which therefore must already
     * exist, as it does once instantiateStructure has run.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_pushProtocol_xjal(boolean oldValue)
    {
        // note, the field is already updated at that moment
        this.output.set_pushProtocol(pushProtocol);
        return;
    }

    @MireMexInternalCodegenAPI
    public boolean _allowDisconnectedOutPort_DefaultValue_xjal()
    {
        return false;
    }

    /**
     * Same guard, store, sync and onChange order as set_pushProtocol, applied to the
     * disconnected-port flag.
     */
    public void set_allowDisconnectedOutPort(boolean allowDisconnectedOutPort)
    {
        if (allowDisconnectedOutPort == this.allowDisconnectedOutPort) return;
        boolean oldValue = this.allowDisconnectedOutPort;
        this.allowDisconnectedOutPort = allowDisconnectedOutPort;
        onChange_allowDisconnectedOutPort_xjal(oldValue);
        onChange();
    }

    /**
     * Invoked after allowDisconnectedOutPort parameter changed it's value
     */
    protected void onChange_allowDisconnectedOutPort()
    {
        // As with pushProtocol, the hook reads the field, so this re-sends the current flag to
        // output.
        onChange_allowDisconnectedOutPort_xjal(allowDisconnectedOutPort);
    }

    /**
     * Copies the flag onto output after the field has been written.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_allowDisconnectedOutPort_xjal(boolean oldValue)
    {
        // note, the field is already updated at that moment
        this.output.set_allowDisconnectedOutPort(allowDisconnectedOutPort);
        return;
    }


    /**
     * Invoked after new agent is added to the contents of <i>this</i> element
     * 
     * @param agt added agent
     */
    public void onAddedToContents(T agt)
    {
    }

    /**
     * Invoked when an agent starts the exit procedure from <i>this</i> element
     * 
     * @param agt agent that started the exit procedure
     */
    public void onAtExit(T agt)
    {
    }

    /**
     * Invoked when the exit procedure was cancelled
     * 
     * @param aborted cancellation flag passed by the output block
     * @param agt agent that cancels its exit procedure
     */
    public void onCancelExit(T agt, boolean aborted)
    {
    }

    /**
     * Invoked when an agent exits <i>this</i> element
     * 
     * @param agt agent that exits
     */
    public void onExit(T agt)
    {
    }

    /**
     * Default is no listener. onAgentEnter checks for null, so nothing is forwarded until a
     * listener is set.
     */
    @MireMexInternalCodegenAPI
    public DEBlock _onBeforeRemoveListener_DefaultValue_xjal()
    {
        return null;
    }

    /**
     * The change hook for this parameter does nothing, so after the guard and the store only
     * onChange follows. The listener is not copied to output.
     */
    public void set_onBeforeRemoveListener(DEBlock onBeforeRemoveListener)
    {
        if (onBeforeRemoveListener == this.onBeforeRemoveListener) return;
        DEBlock oldValue = this.onBeforeRemoveListener;
        this.onBeforeRemoveListener = onBeforeRemoveListener;
        onChange_onBeforeRemoveListener_xjal(oldValue);
        onChange();
    }

    /**
     * Invoked after onBeforeRemoveListener parameter changed it's value
     */
    protected void onChange_onBeforeRemoveListener()
    {
        onChange_onBeforeRemoveListener_xjal(onBeforeRemoveListener);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_onBeforeRemoveListener_xjal(DEBlock oldValue)
    {
        // No side effect: the listener is only read, by onAgentEnter.
        return;
    }


    /**
     * Empty on purpose in this class. Removal bookkeeping is done in remove(Agent, FlowchartBlock)
     * and removeAll.
     */
    @Override
    public void onRemove(T entity)
    {
    }

    /**
     * Writes the three fields directly rather than through the setters, so neither output nor
     * onChange is involved. doCreate later copies the two booleans onto output in applyParameters.
     */
    @Override
    public void setParametersToDefaultValues()
    {
        super.setParametersToDefaultValues();
        pushProtocol = _pushProtocol_DefaultValue_xjal();
        allowDisconnectedOutPort = _allowDisconnectedOutPort_DefaultValue_xjal();
        onBeforeRemoveListener = _onBeforeRemoveListener_DefaultValue_xjal();
    }

    /**
     * For the three known names, validate=true goes through the setter, with its change guard,
     * output sync and onChange, while false writes only the field. Other names go to super. A
     * value of the wrong type throws ClassCastException, and a null for either boolean throws
     * NullPointerException on unboxing.
     */
    @SuppressWarnings("all")
    @Override
    public boolean setParameter(String paramName, Object newValue, boolean validate)
    {
        switch(paramName)
        {
        case("pushProtocol"):
            if (validate) 
            {
                set_pushProtocol((Boolean)newValue);
            }
            else
            {
                pushProtocol = (Boolean)newValue;
            }
            return true;
        case("allowDisconnectedOutPort"):
            if (validate) 
            {
                set_allowDisconnectedOutPort((Boolean)newValue);
            }
            else
            {
                allowDisconnectedOutPort = (Boolean)newValue;
            }
            return true;
        case("onBeforeRemoveListener"):
            if (validate) 
            {
                set_onBeforeRemoveListener((DEBlock)newValue);
            }
            else
            {
                onBeforeRemoveListener = (DEBlock)newValue;
            }
            return true;
        // The default case is empty, so unknown names leave the switch and reach
        // super.setParameter.
        default:
        }
        return super.setParameter(paramName, newValue, validate);
    }

    /**
     * The method's own type variable T hides the class's T. The booleans are boxed before the
     * unchecked cast to whatever type the caller expects.
     */
    @SuppressWarnings("all")
    @Override
    public <T> T getParameter(String paramName)
    {
        switch(paramName)
        {
        case("pushProtocol"):
            return (T)(Boolean)pushProtocol;
        case("allowDisconnectedOutPort"):
            return (T)(Boolean)allowDisconnectedOutPort;
        case("onBeforeRemoveListener"):
            return (T)onBeforeRemoveListener;
        default:
        }
        return super.getParameter(paramName);
    }

    /**
     * Static, so it is filled once per class on the first getParameterNames call and shared by
     * every instance. Callers all receive the same array object.
     */
    @MireMexInternalCodegenAPI
    private static String[] parameterNamesCache;

    /**
     * The result is super's names followed by the three names of this block. Example: if super
     * gives [a, b], the result is [a, b, pushProtocol, allowDisconnectedOutPort,
     * onBeforeRemoveListener]. Later calls return the cached array without asking super again.
     */
    @Override
    public String[] getParameterNames()
    {
        if (parameterNamesCache != null)
            return parameterNamesCache;
        List<String> names = new ArrayList<String> (Arrays.asList(super.getParameterNames()));
        names.add("pushProtocol");
        names.add("allowDisconnectedOutPort");
        names.add("onBeforeRemoveListener");
        String[] resultedNames = names.toArray(new String[names.size()]);
        parameterNamesCache = resultedNames;
        return resultedNames;
    }

    /**
     * Built once when the class is initialized and shared by all instances.
     */
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(OutputBuffer.class);

    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors()
    {
        return elementDescriptors;
    }

    @Override
    public String getNameOf(Agent agent)
    {
        // The embedded output block is the only agent this class names itself. Every other agent
        // is resolved by super.
        if (agent == this.output)
        {
            return "output";
        }
        return super.getNameOf(agent);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(Agent agent)
    {
        return super.getAnimationSettingsOf(agent);
    }

    @Override
    public String getNameOf(AgentList<?> agentList)
    {
        return super.getNameOf(agentList);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList)
    {
        return super.getAnimationSettingsOf(agentList);
    }

    /**
     * Builds the embedded output block. Its callbacks forward to the private handlers below, which
     * act on this buffer's readyAgents and hooks. isLoggingToDB returns false for every option, so
     * the inner block logs nothing to the database.
     */
    protected OutputBlock<T> instantiate_output_xjal() { 
        return new OutputBlock<T>(getEngine(), this, null){
            @MireMexInternalCodegenAPI
            @Override
            public boolean isLoggingToDB(LoggingType loggingOption) {
                return false;
            }
            @Override
            public T entityRetrievalByRequest(List<DEPort> out, boolean pc) {
                // The output block asks for an agent that suits the listed ports. The pick is made
                // from readyAgents by ProcessModelingUtilities, and the pc flag is not passed on.
                return retrieveAgent(this, out, pc);
            }
            @Override
            public void entityRetrievalImmediate(T agent) {
                // Called when the output block takes a specific agent at once. The agent is taken
                // out of readyAgents through ProcessModelingUtilities.takeAgent.
                enterReady(this, agent);
            }
            @Override
            public void onAtExit(T entity) {
                handleAtExit(this, entity);
            }
            @Override
            public void onCancelExit(T entity, boolean immediate) {
                handleCancelExit(this, entity, immediate);
            }
            @Override
            public void onExit(T entity) {
                handleExit(this, entity);
            }
        }; 
    }

    /**
     * aep is not used. Only the two booleans are copied, by direct field writes on output, and
     * onBeforeRemoveListener stays with this buffer. doCreate calls this before
     * output.createAsEmbedded.
     */
    private void applyParameters(OutputBlock<T> actor, TableInput aep) { 
        actor.pushProtocol = this.pushProtocol;
        actor.allowDisconnectedOutPort = this.allowDisconnectedOutPort; 
    }

    @MireMexInternalCodegenAPI
    private void applySpeed(OutputBlock<T> actor, TableInput aep)
    {
        // Always the fixed value 10 MPS. aep is not used.
        actor.setSpeed(10, MPS);
    }


    /**
     * The actor argument is not used by any of these handlers. They exist so that the output
     * block's callbacks reach this buffer's queue and overridable hooks.
     */
    private T retrieveAgent(OutputBlock<T> actor, List<DEPort> out, boolean pc) { return ProcessModelingUtilities.takeAgentMatchingPorts(readyAgents, out, OutputBuffer.this); }

    private void enterReady(OutputBlock<T> actor, T agent) { ProcessModelingUtilities.takeAgent(readyAgents, agent, OutputBuffer.this); }

    /**
     * Lets subclass hooks on this buffer see exit events that occur in the output block.
     */
    private void handleAtExit(OutputBlock<T> actor, T entity) { onAtExit(entity); }

    /**
     * Forwards the output block's immediate flag as the aborted argument of onCancelExit.
     */
    private void handleCancelExit(OutputBlock<T> actor, T entity, boolean immediate) { onCancelExit(entity, immediate); }

    private void handleExit(OutputBlock<T> actor, T entity) { onExit(entity); }

    /**
     * Adds the agent as ready. addAgent stores it, runs onAddedToContents, then notifies output.
     */
    public void take(T agent) {
        addAgent(agent, false);
    }

    /**
     * Counts both collections. Example: 3 ready and 2 suspended agents give 5. count() is a
     * different figure, taken from output.
     */
    @Override
    public int size() { return readyAgents.size() + suspendedAgents.size(); }
    @Override
    public Iterator<T> iterator() {
        // Visits ready agents in arrival order, then suspended agents in insertion order, matching
        // the indexes of get(int).
        return new IteratorChain<T>(readyAgents.iterator(), suspendedAgents.iterator());
    }
    /**
     * True only when both the ready queue and the suspended set are empty.
     */
    public boolean isEmpty() { return readyAgents.isEmpty() && suspendedAgents.isEmpty(); }

    @Override
    @SuppressWarnings("unchecked")
    public T remove(Agent entity) {
        // Passing null as the previous block means a found agent has its flowchart block set to
        // null in remove(Agent, FlowchartBlock).
        return remove(entity, null);
    }
    /**
     * Covers the ready queue only, newest first. Suspended agents are left out, unlike in
     * iterator().
     */
    public Iterator<T> descendingIterator() { return new IteratorChain<T>(readyAgents.descendingIterator()); }

    /**
     * Defaults to the ready queue, so each agent is announced to output.
     */
    public void takeAll(Collection<T> agents) {
        takeAll(agents, false);
    }

    /**
     * Takes the oldest ready agent and withdraws it from output, but runs neither
     * onAgentEnter nor getSettings().agentRemoved, unlike remove(Agent, FlowchartBlock). Returns null
     * when there are no ready agents, even if some are suspended.
     */
    public T removeFirstAdded()
    {
        if (readyAgents.isEmpty()) {
            return null;
        }
        T agent = readyAgents.removeFirst();
        // The agent has already left the queue, so cancelReady stops output from offering an agent
        // this buffer no longer holds.
        output.cancelReady(agent);
        return agent;
    }

    /**
     * Counterpart of removeFirstAdded. It takes the newest ready agent, returns null when no agent
     * is ready even if some are suspended, and runs neither onAgentEnter nor agentRemoved.
     */
    public T removeLastAdded()
    {
        if (readyAgents.isEmpty()) return null;
        T agent = readyAgents.removeLast();
        output.cancelReady(agent);
        return agent;
    }

    /**
     * Gets the entity by index. Ready entities come first, then suspended ones.
     * 
     * @param index index of entity in the container
     * 
     * @return entity
     */
    @MireMexLegacyAPI
    public T get(int index)
    {
        // Ready agents occupy the low indexes. Example: with 3 ready and 2 suspended, index 1
        // returns readyAgents.get(1), and index 4 becomes 4 - 3 = 1, which is the second suspended
        // agent in insertion order.
        if(index < readyAgents.size())
        {
            return readyAgents.get(index);
        }
        index -= readyAgents.size();
        return ProcessModelingUtilities.<T> getElementAt(suspendedAgents, index);
    }

    /**
     * Used as the before-remove callback. It forwards to onBeforeRemoveListener when one is set.
     * remove calls it before checking membership, and removeAll calls it for ready agents only.
     */
    @Override
    void onAgentEnter(Agent agent) {
        if (onBeforeRemoveListener != null) {
            onBeforeRemoveListener.onAgentEnter(agent);
        }
    }

    /**
     * Suspended agents only get the hook. Ready agents get the hook before output.notifyReady, so
     * onAddedToContents has run by the time output is told about the agent.
     */
    void addAgent(T agent, boolean toSuspended) {
        if(toSuspended) {
            suspendedAgents.add(agent);
            onAddedToContents(agent);
        }
        else {
            readyAgents.addLast(agent);
            onAddedToContents(agent);
            output.notifyReady(agent);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public T suspend(Agent agent) {
        // Returns null for an agent that is not in the ready queue, including one that is already
        // suspended or not held here at all.
        if (!readyAgents.remove(agent)) return null;

        T resultAgent = (T) agent;
        // Withdraws the offer from output before moving the agent, so output stops offering an
        // agent that is now suspended.
        output.cancelReady(resultAgent);
        suspendedAgents.add(resultAgent);
        return resultAgent;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T resume(Agent agent) {
        // Returns null unless the agent is suspended here. Otherwise addAgent puts it at the tail
        // of the ready queue, behind agents that arrived meanwhile, runs onAddedToContents again
        // and notifies output.
        if (!suspendedAgents.remove(agent)) return null;

        T resultAgent = (T) agent;
        addAgent(resultAgent, false);
        return resultAgent;
    }

    /**
     * Stores the whole collection first, then notifies output in the collection's iteration order.
     * Unlike addAgent, this path does not call onAddedToContents, and agents sent to the suspended
     * set get no notification. A duplicate added to the suspended set is dropped by the set.
     */
    public void takeAll(Collection<T> agents, boolean toSuspended) {
        if(toSuspended) {
            suspendedAgents.addAll(agents);
        }
        else {
            readyAgents.addAll(agents);
        }
        // Notification runs only after every agent is stored, so when output hears of the first
        // agent the rest are already queued.
        if(!toSuspended) {
            for(T agent : agents) {
                output.notifyReady(agent);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public List<T> removeAll() {
        // Collections.emptyList is immutable, so in this case callers get a list they cannot add
        // to. Non-empty results are a new ArrayList.
        if(isEmpty())   // no entities - nothing to remove
            return Collections.emptyList();

        // The list is sized for ready and suspended agents together. Only ready agents get
        // onAgentEnter and cancelReady. Suspended agents are moved over as they are, without
        // those calls.
        List<T> removedAgents = new ArrayList<T> (size());
        // The iterator's remove drops each agent while the loop walks the queue, after its
        // listener call and cancelReady.
        for(Iterator<T> iter = readyAgents.iterator(); iter.hasNext(); ) {
            T agent = iter.next();
            onAgentEnter(agent);
            output.cancelReady(agent);
            removedAgents.add(agent);
            iter.remove();
        }
        // Suspended agents follow the ready ones in the result, in insertion order.
        removedAgents.addAll(suspendedAgents);
        suspendedAgents.clear();
        // agentRemoved runs for every returned agent, ready or suspended, only after both
        // collections are cleared.
        for(Agent agent:removedAgents)
        getSettings().agentRemoved(agent, this);
        return removedAgents;
    }

    /**
     * @param entity entity to check
     * @return whether the specified entity is suspended in this buffer
     */
    public boolean isSuspended(Agent entity) {
        // Checks the suspended set only. A ready agent gives false.
        return suspendedAgents.contains(entity);
    }

    /**
     * Comes from output, not from this buffer's collections, so it is not the same as size().
     */
    public int count() {
        return output.count();
    }

    @MireMexInternalAPI
    public int sizeSuspended() {
        // Size of the suspended set alone, so size() minus this is the number of ready agents.
        return suspendedAgents.size();
    }

    @Override
    @MireMexInternalAPI
    public FlowchartActivityType defaultAgentActivityType() {
        // Agents held here count as waiting.
        return FlowchartActivityType.WAIT;
    }

    @MireMexInternalAPI
    @SuppressWarnings("unchecked")
    public T remove(Agent agent, FlowchartBlock prevBlock) {
        // Runs before membership is known, so the listener is called even for an agent that is not
        // held here.
        onAgentEnter(agent);
        T resultAgent = null;
        // The ready queue is checked before the suspended set, and cancelReady applies only to a
        // ready agent, since suspended agents were never offered.
        if(readyAgents.remove(agent)) {
            resultAgent = (T) agent;
            output.cancelReady(resultAgent);
        }
        else if (suspendedAgents.remove(agent)) {
            resultAgent = (T) agent;
        }
        // Only a found agent gets its flowchart block set to prevBlock and is reported through
        // agentRemoved. If the agent is not found, null is returned with no further effect.
        if(resultAgent != null)
        {
            agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).setFlowchartBlock(prevBlock);
            getSettings().agentRemoved(resultAgent, this);
        }
        return resultAgent;
    }

    private double currentTime() { return time(); }

    @Override
    @MireMexInternalCodegenAPI
    public int getViewAreas(Map<String,ViewArea> areas)
    {
        // With a null map only the count is returned. The result is this block's one area plus
        // those of super.
        if (areas != null)
        {
            areas.put("_origin_VA", _origin_VA);
        }
        return 1 + super.getViewAreas(areas);
    }


    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined(){return false;}

    /**
     * Checks if agent's presentation is shown
     */
    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
        return super.isEmbeddedAgentPresentationVisible(agent);
    }

    /**
     * Together with the DY and DZ arrays, this gives three flat vertices at offsets (0,0), (5,5)
     * and (0,10) from the polyline's origin.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2_pointsDX_xjal() { return new double[]{0, 5, 0}; }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2_pointsDY_xjal() { return new double[]{0, 5, 10}; }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2_pointsDZ_xjal() { return new double[]{0, 0, 0}; }

    @MireMexInternalCodegenAPI
    private void initLevels()
    {
        // Nothing beyond the shapes it already holds is added to the level.
        level.addAll(new LevelElement[]{});
    }

    @MireMexInternalCodegenAPI
    @Override
    public boolean onShapeClick(int type_id, int element_id, double mouseX, double mouseY) {
        // Pressing the info group hides the counters, and pressing the background toggles them.
        // Example: visible counters are hidden by a background click and shown again by a second
        // one. Both cases return false, and other ids go to super.
        switch(type_id) {
        case _iconInfo: {setCountersVisible(false); return false;}
        case _iconBackground: {setCountersVisible(!isCountersVisible());  return false;}
        default: return super.onShapeClick(type_id, element_id, mouseX, mouseY);
        }
    }

    /**
     * Resets the position to (1, 0) on every refresh and shows the number of agents counted by the
     * out port.
     */
    @MireMexInternalCodegenAPI
    private void updateInfoOut(ShapeText sht) {
        double _dx_ = 1;
        double _dy_ = 0;
        sht.setX(_dx_);
        sht.setY(_dy_);
        sht.setText(out.count());
    }

    /**
     * Only y is reset, to -22, and the text shows size(), which counts ready and suspended agents
     * together.
     */
    @MireMexInternalCodegenAPI
    private void updateInfoSize(ShapeText sht) {
        double _dy_ = -22;
        sht.setY(_dy_);
        sht.setText(size());
    }

    @MireMexInternalCodegenAPI
    private void updateIconInfo(ShapeGroup shg) {
        // Follows the counters flag toggled in onShapeClick.
        shg.setVisible(isCountersVisible());
    }

    @MireMexInternalCodegenAPI
    private void updateBackgroundFill(ShapeRectangle shp) {
        // The fill is chosen by whether the out port has counted any agent yet.
        shp.setFillColor(ColorPalette.selectLightColor(out.count() > 0));
    }

    @MireMexInternalCodegenAPI
    private void updateBarUtilization(ShapeRectangle shp) {
        // Width comes from ColorPalette.rampedValue applied to size(). The fill is reset to
        // DEEP_BLUE on every refresh, replacing the colour given at construction.
        shp.setWidth(ColorPalette.rampedValue(size(), 1, true, 20));
        shp.setFillColor(ColorPalette.DEEP_BLUE);
    }

    /**
     * Returns the internal array, which is null before createLevels runs.
     */
    public Level[] getLevels() { return levels; }
    @MireMexInternalCodegenAPI
    private void createIconShapes() {

        // Each dynamic shape overrides updateDynamicProperties to run its updater before super, so
        // its position, text or colour is recomputed on every refresh. These shapes are created in
        // createLevels, before createIconGroups in doCreate places them in groups.
        iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, -13, -6, 0, 0, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT
        ) {
            @Override
            public void updateDynamicProperties() {
                updateInfoOut(this);
                super.updateDynamicProperties();
            }
        };
        iconInfoSize = new ShapeText(SHAPE_DRAW_2D, true, -20, -5, 0, 0, ColorConstants.blue, "0", _iconInfoSize_Font, ALIGNMENT_CENTER
        ) {
            @Override
            public void updateDynamicProperties() {
                updateInfoSize(this);
                super.updateDynamicProperties();
            }
        };
        iconBackground = new ShapeRectangle(SHAPE_DRAW_2D, true, 60, 40, 0, 0, null, OutputBuffer._iconBackground_Fill_Color, 40, 20, 10, 1, LINE_STYLE_SOLID
        ) {
            @Override
            public void updateDynamicProperties() {
                updateBackgroundFill(this);
                super.updateDynamicProperties();
            }
            @MireMexInternalCodegenAPI
            public boolean onClick(double mouseX, double mouseY) {
                // Sends background clicks through onShapeClick with the _iconBackground id.
                return OutputBuffer.this.onShapeClick(_iconBackground, 0, mouseX, mouseY);
            }
        };
        iconBarUtilization = new ShapeRectangle(SHAPE_DRAW_2D, true, 60, 60, 0, 4.71238898038469, null, OutputBuffer._iconBarUtilization_Fill_Color, 6.000000000000007, 40, 10, 1, LINE_STYLE_SOLID
        ) {
            @Override
            public void updateDynamicProperties() {
                updateBarUtilization(this);
                super.updateDynamicProperties();
            }
        };
        iconOval = new ShapeOval(SHAPE_DRAW_2D, true, -7, 1, 0, 0.49305085315649044, null, ColorConstants.white, 2.5, 2.5, 10, 1, LINE_STYLE_SOLID
        );
        iconOval1 = new ShapeOval(SHAPE_DRAW_2D, true, 1, -1, 0, 0.49305085315649044, null, ColorConstants.white, 2.5, 2.5, 10, 1, LINE_STYLE_SOLID
        );
        iconOval2 = new ShapeOval(SHAPE_DRAW_2D, true, -5, -5, 0, 0.49305085315649044, null, ColorConstants.white, 2.5, 2.5, 10, 1, LINE_STYLE_SOLID
        );
        iconOval3 = new ShapeOval(SHAPE_DRAW_2D, true, -13, -3, 0, 0.49305085315649044, null, ColorConstants.white, 2.5, 2.5, 10, 1, LINE_STYLE_SOLID
        );
        polyline2 = new ShapePolyLine(SHAPE_DRAW_2D, true, 10, -7, 0, ColorConstants.white, null, 3, _polyline2_pointsDX_xjal(), _polyline2_pointsDY_xjal(), _polyline2_pointsDZ_xjal(), false, 10, 2, LINE_STYLE_SOLID);
    }

    @MireMexInternalCodegenAPI
    private void createIconGroups() {
        // The info group wraps both counters, so updateIconInfo shows or hides them together. Its
        // clicks use the _iconInfo id.
        iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 100, 50, 0, 0, new Object[]{iconInfoOut,iconInfoSize}) {
            @Override
            public void updateDynamicProperties() {
                updateIconInfo(this);
                super.updateDynamicProperties();
            }
            @MireMexInternalCodegenAPI
            public boolean onClick(double mouseX, double mouseY) {
                return OutputBuffer.this.onShapeClick(_iconInfo, 0, mouseX, mouseY);
            }
        };
        // Static group of the four ovals and the polyline, with no update or click handler.
        iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 80, 52, 0, 0, new Object[]{iconOval,iconOval1,iconOval2,iconOval3,polyline2});
    }

    @MireMexInternalCodegenAPI
    private void afterCreate() {
    }

    /**
     * The level must exist before the icon shapes are made, and doCreate later relies on both.
     */
    private void createLevels()
    {
        level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.0, true, true);
        levels = new Level[]{level};
        createIconShapes();
    }

    @MireMexInternalCodegenAPI
    public ShapeTopLevelPresentationGroup getPresentationShape()
    {
        return this.presentation;
    }


    @MireMexInternalCodegenAPI
    public ShapeModelElementsGroup getModelElementsShape()
    {
        return this.icon;
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?, ?> port)
    {
        if (port == this.out)
        {
            return "out";
        }
        return super.getNameOf(port);
    }

    /**
     * The engine constructor builds output, the level and the icon shapes at once.
     */
    public OutputBuffer(Engine engine, Agent owner, AgentList<? extends OutputBuffer> population)
    {
        super(engine, owner, population);
        instantiateStructure();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal()
    {
        super.onOwnerChanged_xjal();
        refreshOwnerLinks();
    }

    /**
     * Rebuilds the same structure after the base structure, replacing output and the shapes.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        instantiateStructure();
    }

    /**
     * output is created first, then the level and icon shapes. Owner links are refreshed last, and
     * that method is empty here.
     */
    @MireMexInternalCodegenAPI
    private void instantiateStructure()
    {
        output = instantiate_output_xjal();
        createLevels();
        refreshOwnerLinks();
    }

    @MireMexInternalCodegenAPI
    private void refreshOwnerLinks() {
    }

    /**
     * Does not call instantiateStructure, so output, level and the icon shapes stay null until
     * instantiateBaseStructure_xjal runs.
     */
    public OutputBuffer() {
    }

    /**
     * @param pushProtocol Push protocol.
     * 
     * @param allowDisconnectedOutPort Allow disconnected out port.
     * 
     * @param onBeforeRemoveListener On before remove.
     * 
     */
    public OutputBuffer(boolean pushProtocol, boolean allowDisconnectedOutPort, DEBlock onBeforeRemoveListener)
    {
        // Fields are written directly. The setters would reach output, which this constructor
        // leaves null.
        markParametersAreSet();
        this.pushProtocol = pushProtocol;
        this.allowDisconnectedOutPort = allowDisconnectedOutPort;
        this.onBeforeRemoveListener = onBeforeRemoveListener;
    }

    @MireMexInternalCodegenAPI
    private void resetBeforeCreate()
    {
    }

    /**
     * The order matters. Groups need the shapes made in createLevels, the presentation wraps the
     * initialized level, and parameters and speed are copied onto output before
     * output.createAsEmbedded. The out port is then mapped onto output.out, so agents leaving
     * output appear on this block's port.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void doCreate()
    {
        super.doCreate();
        resetBeforeCreate();
        setupVariables();
        createIconGroups();
        initLevels();
        level.initialize();
        this.presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0
        , new Object[]{
            this.level
        }
        )
        ;
        resetBeforeCreate();
        this.icon = new ShapeModelElementsGroup(
            this
            , (ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.processmodeling.OutputBuffer.icon", "modelElementDescriptors"),
            new Object[] {
                this.iconInfo,
                this.iconBackground,
                this.iconBarUtilization,
                this.iconMnemonic
            }
        );
        this.icon.setIconOffsets(60, 40);
        applyParameters(output, null);
        applySpeed(output, null);
        output.createAsEmbedded();
        out.map(output.out);
        setupInitialConditions_xjal(OutputBuffer.class);
        afterCreate();
        return;
    }


    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension ext) {
        // Speed is set to 1/60 MPS only when ext has both extension types and the agent's current
        // spatial-metrics extension is not an ExtWithSpaceType. Any other extension is left
        // unchanged.
        if (ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType && !((tryExt(ExtAgentWithSpatialMetrics.class)) instanceof ExtWithSpaceType)) {
            ((ExtAgentWithSpatialMetrics)ext).setSpeed( 1 / 60., MPS);
        }
    }

    @MireMexInternalCodegenAPI
    @Override
    public void doStart() {
        // The embedded output block starts only after this block has started.
        super.doStart();
        output.startAsEmbedded();
        return;
    }

    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        // Delegates to setupVariables, which is empty in this class.
        setupVariables();
    }

    @MireMexInternalCodegenAPI
    private void setupVariables()
    {
    }

    /**
     * Returns the owner when it is a Delay, and null for any other owner or no owner. The get_
     * methods for Enter, Unbatch, Dropoff and Wait below follow the same pattern.
     */
    @SuppressWarnings("all")
    public Delay get_Delay() 
    {
        Agent owner = getOwner();
        if(owner instanceof Delay)
            return (Delay)owner;
        else
            return null;
    }

    @SuppressWarnings("all")
    public Enter get_Enter() 
    {
        Agent owner = getOwner();
        if(owner instanceof Enter)
            return (Enter)owner;
        else
            return null;
    }

    @SuppressWarnings("all")
    public Unbatch get_Unbatch() 
    {
        Agent owner = getOwner();
        if(owner instanceof Unbatch)
            return (Unbatch)owner;
        else
            return null;
    }

    @SuppressWarnings("all")
    public Dropoff get_Dropoff() 
    {
        Agent owner = getOwner();
        if(owner instanceof Dropoff)
            return (Dropoff)owner;
        else
            return null;
    }

    @SuppressWarnings("all")
    public Wait get_Wait() 
    {
        Agent owner = getOwner();
        if(owner instanceof Wait)
            return (Wait)owner;
        else
            return null;
    }

    /**
     * Looks only through an owning Delay. Without one, or if it has no Pickup, the result is null.
     */
    @SuppressWarnings("all")
    public Pickup get_Pickup() 
    {

        Pickup res = null;

        // first try Delay embedded
        Delay embedded_Delay = get_Delay();
        if(embedded_Delay != null)
        {
            res = embedded_Delay.get_Pickup();
            if(res != null)
                return res;
        }

        // direct embedded not found
        return null;
    }

    /**
     * Tries owning Delay, then Enter, then Wait, and the first non-null Service wins. Example: if
     * the owner is an Enter, get_Delay returns null and the Enter's get_Service decides the
     * result.
     */
    @SuppressWarnings("all")
    public Service get_Service() 
    {

        Service res = null;

        // first try Delay embedded
        Delay embedded_Delay = get_Delay();
        if(embedded_Delay != null)
        {
            res = embedded_Delay.get_Service();
            if(res != null)
                return res;
        }

        // try Enter embedded
        Enter embedded_Enter = get_Enter();
        if(embedded_Enter != null)
        {
            res = embedded_Enter.get_Service();
            if(res != null)
                return res;
        }

        // try Wait embedded
        Wait embedded_Wait = get_Wait();
        if(embedded_Wait != null)
        {
            res = embedded_Wait.get_Service();
            if(res != null)
                return res;
        }

        // direct embedded not found
        return null;
    }

    /**
     * Same Delay, then Enter, then Wait order as get_Service.
     */
    @SuppressWarnings("all")
    public Assembler get_Assembler() 
    {

        Assembler res = null;

        // first try Delay embedded
        Delay embedded_Delay = get_Delay();
        if(embedded_Delay != null)
        {
            res = embedded_Delay.get_Assembler();
            if(res != null)
                return res;
        }

        // try Enter embedded
        Enter embedded_Enter = get_Enter();
        if(embedded_Enter != null)
        {
            res = embedded_Enter.get_Assembler();
            if(res != null)
                return res;
        }

        // try Wait embedded
        Wait embedded_Wait = get_Wait();
        if(embedded_Wait != null)
        {
            res = embedded_Wait.get_Assembler();
            if(res != null)
                return res;
        }

        // direct embedded not found
        return null;
    }

    /**
     * Checks an owning Delay only.
     */
    @SuppressWarnings("all")
    public MoveTo get_MoveTo() 
    {

        MoveTo res = null;

        // first try Delay embedded
        Delay embedded_Delay = get_Delay();
        if(embedded_Delay != null)
        {
            res = embedded_Delay.get_MoveTo();
            if(res != null)
                return res;
        }

        // direct embedded not found
        return null;
    }

    /**
     * Delay, then Enter, then Wait, stopping at the first non-null result.
     */
    @SuppressWarnings("all")
    public Seize get_Seize() 
    {

        Seize res = null;

        // first try Delay embedded
        Delay embedded_Delay = get_Delay();
        if(embedded_Delay != null)
        {
            res = embedded_Delay.get_Seize();
            if(res != null)
                return res;
        }

        // try Enter embedded
        Enter embedded_Enter = get_Enter();
        if(embedded_Enter != null)
        {
            res = embedded_Enter.get_Seize();
            if(res != null)
                return res;
        }

        // try Wait embedded
        Wait embedded_Wait = get_Wait();
        if(embedded_Wait != null)
        {
            res = embedded_Wait.get_Seize();
            if(res != null)
                return res;
        }

        // direct embedded not found
        return null;
    }

    /**
     * Same three-step search as get_Seize.
     */
    @SuppressWarnings("all")
    public RackPick get_RackPick() 
    {

        RackPick res = null;

        // first try Delay embedded
        Delay embedded_Delay = get_Delay();
        if(embedded_Delay != null)
        {
            res = embedded_Delay.get_RackPick();
            if(res != null)
                return res;
        }

        // try Enter embedded
        Enter embedded_Enter = get_Enter();
        if(embedded_Enter != null)
        {
            res = embedded_Enter.get_RackPick();
            if(res != null)
                return res;
        }

        // try Wait embedded
        Wait embedded_Wait = get_Wait();
        if(embedded_Wait != null)
        {
            res = embedded_Wait.get_RackPick();
            if(res != null)
                return res;
        }

        // direct embedded not found
        return null;
    }

    /**
     * Same three-step search, for RackStore.
     */
    @SuppressWarnings("all")
    public RackStore get_RackStore() 
    {

        RackStore res = null;

        // first try Delay embedded
        Delay embedded_Delay = get_Delay();
        if(embedded_Delay != null)
        {
            res = embedded_Delay.get_RackStore();
            if(res != null)
                return res;
        }

        // try Enter embedded
        Enter embedded_Enter = get_Enter();
        if(embedded_Enter != null)
        {
            res = embedded_Enter.get_RackStore();
            if(res != null)
                return res;
        }

        // try Wait embedded
        Wait embedded_Wait = get_Wait();
        if(embedded_Wait != null)
        {
            res = embedded_Wait.get_RackStore();
            if(res != null)
                return res;
        }

        // direct embedded not found
        return null;
    }

    /**
     * Delay, then Enter, then Wait, stopping at the first non-null result.
     */
    @SuppressWarnings("all")
    public Downtime get_Downtime() 
    {

        Downtime res = null;

        // first try Delay embedded
        Delay embedded_Delay = get_Delay();
        if(embedded_Delay != null)
        {
            res = embedded_Delay.get_Downtime();
            if(res != null)
                return res;
        }

        // try Enter embedded
        Enter embedded_Enter = get_Enter();
        if(embedded_Enter != null)
        {
            res = embedded_Enter.get_Downtime();
            if(res != null)
                return res;
        }

        // try Wait embedded
        Wait embedded_Wait = get_Wait();
        if(embedded_Wait != null)
        {
            res = embedded_Wait.get_Downtime();
            if(res != null)
                return res;
        }

        // direct embedded not found
        return null;
    }

    /**
     * Searches Delay and then Enter only. An owning Wait is not consulted.
     */
    @SuppressWarnings("all")
    public Release get_Release() 
    {

        Release res = null;

        // first try Delay embedded
        Delay embedded_Delay = get_Delay();
        if(embedded_Delay != null)
        {
            res = embedded_Delay.get_Release();
            if(res != null)
                return res;
        }

        // try Enter embedded
        Enter embedded_Enter = get_Enter();
        if(embedded_Enter != null)
        {
            res = embedded_Enter.get_Release();
            if(res != null)
                return res;
        }

        // direct embedded not found
        return null;
    }

    /**
     * Delay first, then Enter.
     */
    @SuppressWarnings("all")
    public PMLSettings get_PMLSettings() 
    {

        PMLSettings res = null;

        // first try Delay embedded
        Delay embedded_Delay = get_Delay();
        if(embedded_Delay != null)
        {
            res = embedded_Delay.get_PMLSettings();
            if(res != null)
                return res;
        }

        // try Enter embedded
        Enter embedded_Enter = get_Enter();
        if(embedded_Enter != null)
        {
            res = embedded_Enter.get_PMLSettings();
            if(res != null)
                return res;
        }

        // direct embedded not found
        return null;
    }

    /**
     * Checks an owning Delay only.
     */
    @SuppressWarnings("all")
    public ResourceTaskEnd get_ResourceTaskEnd() 
    {

        ResourceTaskEnd res = null;

        // first try Delay embedded
        Delay embedded_Delay = get_Delay();
        if(embedded_Delay != null)
        {
            res = embedded_Delay.get_ResourceTaskEnd();
            if(res != null)
                return res;
        }

        // direct embedded not found
        return null;
    }

    /**
     * Delay first, then Enter.
     */
    @SuppressWarnings("all")
    public ResourceSendTo get_ResourceSendTo() 
    {

        ResourceSendTo res = null;

        // first try Delay embedded
        Delay embedded_Delay = get_Delay();
        if(embedded_Delay != null)
        {
            res = embedded_Delay.get_ResourceSendTo();
            if(res != null)
                return res;
        }

        // try Enter embedded
        Enter embedded_Enter = get_Enter();
        if(embedded_Enter != null)
        {
            res = embedded_Enter.get_ResourceSendTo();
            if(res != null)
                return res;
        }

        // direct embedded not found
        return null;
    }

    /**
     * Checks an owning Delay only.
     */
    @SuppressWarnings("all")
    public Conveyor get_Conveyor() 
    {

        Conveyor res = null;

        // first try Delay embedded
        Delay embedded_Delay = get_Delay();
        if(embedded_Delay != null)
        {
            res = embedded_Delay.get_Conveyor();
            if(res != null)
                return res;
        }

        // direct embedded not found
        return null;
    }

    /**
     * Checks an owning Enter only. The get_ methods for Split, Batch, Combine, Match and
     * ResourceTaskStart below follow the same pattern.
     */
    @SuppressWarnings("all")
    public Source get_Source() 
    {

        Source res = null;

        // first try Enter embedded
        Enter embedded_Enter = get_Enter();
        if(embedded_Enter != null)
        {
            res = embedded_Enter.get_Source();
            if(res != null)
                return res;
        }

        // direct embedded not found
        return null;
    }

    @SuppressWarnings("all")
    public Split get_Split() 
    {

        Split res = null;

        // first try Enter embedded
        Enter embedded_Enter = get_Enter();
        if(embedded_Enter != null)
        {
            res = embedded_Enter.get_Split();
            if(res != null)
                return res;
        }

        // direct embedded not found
        return null;
    }

    @SuppressWarnings("all")
    public Batch get_Batch() 
    {

        Batch res = null;

        // first try Enter embedded
        Enter embedded_Enter = get_Enter();
        if(embedded_Enter != null)
        {
            res = embedded_Enter.get_Batch();
            if(res != null)
                return res;
        }

        // direct embedded not found
        return null;
    }

    @SuppressWarnings("all")
    public Combine get_Combine() 
    {

        Combine res = null;

        // first try Enter embedded
        Enter embedded_Enter = get_Enter();
        if(embedded_Enter != null)
        {
            res = embedded_Enter.get_Combine();
            if(res != null)
                return res;
        }

        // direct embedded not found
        return null;
    }

    @SuppressWarnings("all")
    public Match get_Match() 
    {

        Match res = null;

        // first try Enter embedded
        Enter embedded_Enter = get_Enter();
        if(embedded_Enter != null)
        {
            res = embedded_Enter.get_Match();
            if(res != null)
                return res;
        }

        // direct embedded not found
        return null;
    }

    @SuppressWarnings("all")
    public ResourceTaskStart get_ResourceTaskStart() 
    {

        ResourceTaskStart res = null;

        // first try Enter embedded
        Enter embedded_Enter = get_Enter();
        if(embedded_Enter != null)
        {
            res = embedded_Enter.get_ResourceTaskStart();
            if(res != null)
                return res;
        }

        // direct embedded not found
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Object> getEmbeddedObjects() {
        // Adds output to the list from super, or to a new LinkedList when super returns null.
        List<Object> embeddedObjects = super.getEmbeddedObjects();
        if(embeddedObjects == null) {
            embeddedObjects = new LinkedList<Object>();
        }
        embeddedObjects.add(this.output);
        return embeddedObjects;
    }

    @Override
    @SuppressWarnings("unchecked")
    public AgentList<? extends OutputBuffer> getPopulation() {
        // Narrows super's population to the declared type with an unchecked cast.
        return (AgentList<? extends OutputBuffer>)super.getPopulation();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<? extends OutputBuffer> agentsInRange(double distanceRange) {
        // Narrows super's result with an unchecked cast, as getPopulation does.
        return (List<? extends OutputBuffer>)super.agentsInRange(distanceRange);
    }

    @MireMexInternalCodegenAPI
    @Override
    public void onDestroy()
    {
        // The out port is destroyed first, then the embedded output block, then this block.
        out.onDestroy();
        output.onDestroy();
        super.onDestroy();
    }

    @MireMexInternalCodegenAPI
    @Override
    public void doFinish() {
        // The reverse of doStart's order: this block finishes first, then its embedded output.
        super.doFinish();
        output.doFinish();
    }

}
