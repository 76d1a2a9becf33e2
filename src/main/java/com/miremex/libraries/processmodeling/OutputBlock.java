/*
 * Runs a process block's output side: an entity passes through an output port only after it has
 * been announced as ready. notifyReady marks the entity as notified on `out` and passes it to the
 * embedded readyNotificationAsync executor. When the executor runs, transmitReadyEntity clears
 * that mark and calls onAtExit. Unless the exit was canceled in the meantime, it then increments
 * readyCount and reports the entity to the port. The port finishes the exit through pullEntity or
 * doTransmit, and both end in completeExit, which decrements readyCount and calls onExit;
 * cancelReady undoes whichever stage the entity has reached. The class also builds an icon that
 * shows the port count, plus getters that find enclosing blocks through the owner chain.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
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
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Base block with the single output port `out`; descendants take part in transmission by
 * overriding instantTransmissionFromInput, inputBlock and the entityRetrieval methods, and the
 * onAtExit, onCancelExit and onExit callbacks.
 */
@MireMexInternalAPI
public class OutputBlock
    <T extends Agent>
    extends DEBlock
{
  /**
   * Specifies how the release block will transmit the entity to the next block.
   *
   */
  public boolean pushProtocol;

  /**
   * If enabled, the output port does not have to be connected.
   */
  public boolean allowDisconnectedOutPort;

  // dialog parameters list
  @MireMexInternalCodegenAPI private static String[] parameterNames;
  /**
   * The number of entities (from this block) that are already ready for transmission
   * and still not confirmed by either next block or transmission canceled due to
   * the entity was removed from model.
   */
  private int readyCount;

  /**
   * The entity currently passing onAtExit; it is reset to null if its exit is canceled meanwhile.
   */
  private transient T exitingAgent;
  /**
   * Register the element descriptors
   */
  @MireMexInternalCodegenAPI private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(OutputBlock.class);
  /**
   * No statecharts are declared in this block, so the count is zero.
   */
  @MireMexInternalCodegenAPI protected static final int _STATECHART_COUNT_xjal = 0;

  /**
   * initStructure creates this executor, doCreate embeds it and doStart starts it. notifyReady
   * hands entities to it instead of calling transmitReadyEntity directly; its action casts the
   * argument back to T and runs transmitReadyEntity.
   */
  @MireMexInternalAPI public AsynchronousExecutor_xjal<T> readyNotificationAsync;

  // shape fields:
  public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0, 0, 1000, 600);
  // each shape has a constant identifying number
  @MireMexInternalCodegenAPI protected static final Font _iconInfoOut_Font = new Font("SansSerif",0,10);
  /**
   * Initial fill of iconBackground; on every dynamic update, updateBackgroundColor replaces it
   * with a palette color chosen by whether out.count() is positive.
   */
  protected static final Color _iconBackground_Fill_Color = new Color(-11362349, true);
  /**
   * Shape IDs that onShapeClick dispatches on; _SHAPE_NEXT_ID_xjal is one past the last ID used
   * here, which is 4.
   */
  @MireMexInternalCodegenAPI protected static final int _iconInfoOut = 1;
  @MireMexInternalCodegenAPI protected static final int _iconInfo = 2;
  @MireMexInternalCodegenAPI protected static final int _iconBackground = 3;
  @MireMexInternalCodegenAPI protected static final int _polyline1 = 4;
  @MireMexInternalCodegenAPI protected static final int _SHAPE_NEXT_ID_xjal = 5;
  // shape fields list
  protected ShapeText iconInfoOut;
  /**
   * Group that holds only iconInfoOut; its visibility follows isCountersVisible on each update.
   */
  protected ShapeGroup iconInfo;
  protected ShapePolyLine iconBackground;
  protected ShapePolyLine polyline1;
  /**
   * The block's single presentation level; createLevels also stores it as the only element of
   * levels, the array that getLevels returns.
   */
  protected Level level;
  private Level[] levels;
  // presentation related fields
  protected ShapeTopLevelPresentationGroup presentation;
  /**
   * Model-element icon group built in doCreate from iconInfo, iconBackground and polyline1;
   * getModelElementsShape returns it.
   */
  protected ShapeModelElementsGroup icon;

  /**
   * Output port of the block.
   */
  public OutPort out = new OutPort(this, pushProtocol, allowDisconnectedOutPort)
  {
    private static final long serialVersionUID = 3899672731155574296L;

    // Port callback for handing an entity over on request. It returns null for a push request when
    // this block does not use the push protocol. Otherwise it takes the entity from the input
    // block or from entityRetrievalByRequest, and any non-null result is counted as exited through
    // completeExit before the port receives it.
    @Override
    Agent pullEntity (final List<DEPort> incoming, final boolean isPushTransmission) {
      // With pushProtocol off, push requests are always refused, so entities leave only through
      // calls where isPushTransmission is false.
      if (isPushTransmission && !OutputBlock.this.pushProtocol) {
        return null;
      }
      Agent result;
      // In instant mode the entity comes straight from inputBlock(); in the other mode the
      // descendant's entityRetrievalByRequest supplies it.
      if (OutputBlock.this.instantTransmissionFromInput()) {
        InputBlock input = OutputBlock.this.inputBlock();
        if (input == null)
          OutputBlock.this.error(Messages.formatMessage(Messages.parameterNotSpecified
            ,  "input"));
        result = input.receiveEntity(incoming, isPushTransmission);
      } else {
        result = OutputBlock.this.entityRetrievalByRequest(incoming, isPushTransmission);
      }
      // Null means there was nothing to hand over; completeExit runs only for an actual hand-over,
      // which keeps readyCount matched to the entities that were made ready.
      if (result != null) {
        completeExit((T)result);
      }
      return result;
    }

    // Port callback for a transmission the port itself drives. Outside instant mode, the
    // descendant first gets a chance to retrieve the entity, and only then does completeExit
    // decrement readyCount and call onExit.
    @Override
    void doTransmit (final InPort target, final Agent agent) {
      Agent entity = agent;
      if (!OutputBlock.this.instantTransmissionFromInput()) {
        /*
         * if the entity is not taken from the input instantly,
         * it has not been retrieved so far, so get it now
         */
        OutputBlock.this.entityRetrievalImmediate((T)entity);
      }
      completeExit((T)entity);
    }

    // Forwards the port's success flag unchanged as the cancelTransmission argument of
    // onCancelExit.
    @Override
    void onTransmitted (final Agent entity, final boolean success) {
      OutputBlock.this.onCancelExit((T)entity, success);
    }

    // Lets the port ask the block itself, so the answer follows readyCount.
    @Override
    public boolean isReadyToExit () {
      return OutputBlock.this.isReadyToExit();
    }
  };

  /**
   * @exclude from documentation
   * Returns a boolean indicating if the entity is instantly retrieved from the input port
   * If the method returns true then the methods of entityRetrieval are not called by the transmitter of this block
   */
  public boolean instantTransmissionFromInput() {
    // Default is false, so pullEntity calls entityRetrievalByRequest and doTransmit calls
    // entityRetrievalImmediate; when an override returns true, both skip these methods.
    return false;
  }

  /**
   * @exclude from documentation
   * Returns the block the entity is taken from when it is instantly retrieved from the input
   */
  public InputBlock inputBlock() {
    // Only consulted by pullEntity when instantTransmissionFromInput returns true; the default is
    // null.
    return null;
  }

  /**
   * @exclude from documentation
   * this function is called by transmitter to retrieve entity from the input port
   * It should return null if transmitter cannot retrieve some entity itself (nothing to transmit)
   */
  public T entityRetrievalByRequest(List<DEPort> incoming, boolean isPushTransmission) {
    // The default null means a pull request never yields an entity unless a descendant overrides
    // this.
    return null;
  }

  /**
   * @exclude from documentation
   * this function is called by transmitter to retrieve the transmitted entity when it is not instantly retrieved from the input
   */
  public void entityRetrievalImmediate(T agent) {

  }

  /**
   * @exclude from documentation which returns default value
   */
  @MireMexInternalCodegenAPI public boolean _pushProtocol_DefaultValue_xjal() {
    // Default used by setParametersToDefaultValues: the push protocol is off.
    return false;
  }

  /**
   *
   * Set value of <code>pushProtocol</code> property
   */
  public void set_pushProtocol(boolean __val) {
    // Setting the current value again returns early, so no change callbacks fire and the port is
    // not touched.
    if (__val == pushProtocol) {
      return;
    }
    boolean __old = pushProtocol;

    pushProtocol = __val;
    // The port's tracked flag is updated before the general onChange callback runs.
    onChange_pushProtocol_xjal(__old);
    onChange();
  }

  /**
   * Called when property is changed
   */
  protected void onChange_pushProtocol() {
    onChange_pushProtocol_xjal(pushProtocol);
  }

  /**
   * @exclude from documentation
   */
  @MireMexInternalCodegenAPI protected void onChange_pushProtocol_xjal(boolean __old) {
    // Keeps the port's tracked state equal to pushProtocol; onStartup applies the same value once
    // at engine startup.
    out.setTracked(pushProtocol);
  }

  /**
   * @exclude from documentation which returns default value
   */
  @MireMexInternalCodegenAPI public boolean _allowDisconnectedOutPort_DefaultValue_xjal() {
    // Default used by setParametersToDefaultValues: the out port must be connected.
    return false;
  }

  /**
   *
   * Set value of <code>allowDisconnectedOutPort</code> property
   */
  public void set_allowDisconnectedOutPort(boolean __val) {
    // Same early return as set_pushProtocol: an unchanged value fires nothing.
    if (__val == allowDisconnectedOutPort) {
      return;
    }
    boolean __old = allowDisconnectedOutPort;

    allowDisconnectedOutPort = __val;
    onChange_allowDisconnectedOutPort_xjal(__old);
    onChange();
  }

  /**
   * Called when property is changed
   */
  protected void onChange_allowDisconnectedOutPort() {
    onChange_allowDisconnectedOutPort_xjal(allowDisconnectedOutPort);
  }

  /**
   * @exclude from documentation
   */
  @MireMexInternalCodegenAPI protected void onChange_allowDisconnectedOutPort_xjal(boolean __old) {
    // Keeps the port's optional flag equal to allowDisconnectedOutPort.
    out.setOptional(allowDisconnectedOutPort);
  }

  /**
   * @exclude from documentation
   * Called when the entity is about to exit. If its exit is canceled during this call,
   * onCancelExit is called afterwards.
   */
  public void onAtExit (final T entity) {
  }

  /**
   * @exclude from documentation
   * Called when the exit of the entity from this block was canceled
   * In most cases usage of the method in descendants is not needed
   */
  public void onCancelExit (final T entity, final boolean cancelTransmission) {
  }

  /**
   * @exclude from documentation
   * Called when the entity has exited this block
   * In most cases usage of the method in descendants is not needed
   */
  public void onExit (final T entity) {
  }

  /**
   * True while at least one entity has passed transmitReadyEntity and has neither exited nor been
   * canceled. Example: two notified entities processed by the executor make readyCount 2; pulling
   * one leaves 1, so the method still returns true.
   */
  public boolean isReadyToExit () {
    if (readyCount > 0) {
      return true;
    }
    return false;
  }

  /**
   * Sets default values for parameters.
   */
  @Override
  public void setParametersToDefaultValues() {
    // Base defaults are applied first, then this block's two flags. The fields are assigned
    // directly, so the port flags are not updated here; onStartup applies them.
    super.setParametersToDefaultValues();

    this.pushProtocol = _pushProtocol_DefaultValue_xjal();

    this.allowDisconnectedOutPort = _allowDisconnectedOutPort_DefaultValue_xjal();
  }

  /**
   *
   * Setter of parameters
   *
   * @param id parameter name
   * @param value parameter value
   * @param isOuterObject whether the value is set through the property setter
   */
  @Override
  public boolean setParameter(String id, Object value, boolean isOuterObject) {
    // With isOuterObject the setter path runs, which fires change callbacks and updates the port;
    // otherwise the field is assigned silently. A null value fails on unboxing, and unknown ids
    // fall through to super.
    switch (id) {
      case "pushProtocol" :
        if (isOuterObject) {
          set_pushProtocol((boolean)value);
        } else {
          pushProtocol = (boolean)value;
        }
        return true;
      case "allowDisconnectedOutPort" :
        if (isOuterObject) {
          set_allowDisconnectedOutPort((boolean)value);
        } else {
          allowDisconnectedOutPort = (boolean)value;
        }
        return true;
    }
    return super.setParameter(id, value, isOuterObject);
  }

  /**
   * Getter of parameters
   * This method has a template signature. Be careful.
   * @param id parameter name
   */
  @Override
  public <T> T getParameter(String id) {
    // The method's own type parameter T hides the class's T. The flag is boxed and cast unchecked,
    // so a caller that expects a non-Boolean type fails only where the result is used.
    switch (id) {
      case "pushProtocol" : return (T)(Boolean) pushProtocol;
      case "allowDisconnectedOutPort" : return (T)(Boolean) allowDisconnectedOutPort;
    }
    return super.getParameter(id);
  }

  /**
   * Get parameter names
   */
  @Override
  public String[] getParameterNames() {
    // The names are built once and cached in a static field shared by all instances: the super
    // names followed by the two flags of this block.
    String[] res = parameterNames;
    if (res == null)  {
      List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
      list.add("pushProtocol");
      list.add("allowDisconnectedOutPort");

      res = list.toArray(new String[list.size()]);
      parameterNames = res;
    }
    return res;
  }

  /**
   * @return Map of element descriptors of this class.
   */
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    // The map was created once, when the class was initialized, from OutputBlock.class.
    return elementDescriptors;
  }

  @Override
  public String getNameOf(Agent __agent) {
    // Identity comparison, so only this block's own executor gets the name readyNotificationAsync;
    // everything else is resolved by super.
    if (__agent == readyNotificationAsync) {
      return "readyNotificationAsync";
    }
    return super.getNameOf(__agent);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent __agent) {
    return super.getAnimationSettingsOf(__agent);
  }

  @Override
  public String getNameOf(AgentList<?> list) {
    return super.getNameOf(list);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
    return super.getAnimationSettingsOf(list);
  }

  /**
   * @exclude from documentation which returns default instantiation
   */
  protected AsynchronousExecutor_xjal<T> instantiate_readyNotificationAsync_xjal() {
    // Executor whose action runs transmitReadyEntity for the entity passed to it; it reports that
    // it never logs to the database.
    AsynchronousExecutor_xjal<T> result = new AsynchronousExecutor_xjal<T>(getEngine(), this, null) {
      @Override
      @MireMexInternalCodegenAPI public boolean isLoggingToDB(LoggingType type) {
        return false;
      }

      public void execute (final T entity) {
        transmitReadyEntity(this, entity);
      }

      @Override
      public void action(Object argv) {
        execute( (T)(Agent) argv);
      }
    }
    ;
    return result;
  }

  /**
   * Has no body; doCreate calls it with a null TableInput.
   */
  private void setupTableInput (final AsynchronousExecutor_xjal<T> instance, final TableInput asyncInput) {
  }

  /**
   * Gives the executor a fixed speed in MPS units; the TableInput argument is not read.
   */
  @MireMexInternalCodegenAPI private void setExecutorSpeed (final AsynchronousExecutor_xjal<T> instance, final TableInput asyncInput) {
    instance.setSpeed(10, MPS);
  }

  /**
   * Second half of notifyReady, run by the executor. It first clears the notified mark, so
   * cancelReady no longer looks for the entity in the executor queue. Then it stores the entity in
   * exitingAgent, so a cancelReady during onAtExit only clears that field.
   */
  private void transmitReadyEntity (final AsynchronousExecutor_xjal<T> executor, final T agent) {
    agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).clearNotified(out);

    /*
     * validate that the exit of the entity is not canceled
     * while onAtExit is running
     */

    exitingAgent = agent;
    try {
      // Runs the descendant's exit callback; it may call cancelReady for this same entity.
      onAtExit(agent);
      // Null here means cancelReady(agent) ran inside onAtExit. The entity was never counted, so
      // only onCancelExit is called, with cancelTransmission true.
      if(exitingAgent == null) {
        onCancelExit(agent, true);
        return;
      }
    }
    finally {
      // Runs even if onAtExit throws, so a later cancelReady for this entity is not mistaken for
      // an exit still in progress.
      exitingAgent = null;
    }
    // The entity is counted only after onAtExit completed without cancellation; this is why
    // cancelReady decrements readyCount only on its in-flight path.
    readyCount++;
    // From here the port owns the entity's transmission, and it ends in pullEntity, doTransmit or
    // onTransmitted.
    out.tryTransmit(agent);
  }

  /** <p>Starts an asynchronous transmit initiative for the given entity.</p>
    */
  public void notifyReady (final T entity) {
    entity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).markNotified(out);
    // The mark set just above lets cancelReady see that the entity is still queued in the
    // executor, and withdraw it with readyNotificationAsync.cancel instead of changing readyCount.
    readyNotificationAsync.execute(entity);
  }

  /** <p>Confirm a previous asynchronous transmit initiative.</p>
    * <p>This indicates that the connected block has retrieved notified entity.</p>
    */
  private void completeExit (final T agent) {
    // Reached only from pullEntity and doTransmit, after an actual hand-over. Every call must
    // match an earlier increment in transmitReadyEntity.
    readyCount--;
    onExit(agent);
  }

  public void forwardReadyEntityNotification (final Agent entity) {
    // Starts the port's transmission for the entity; the port then calls back into pullEntity,
    // doTransmit or onTransmitted.
    out.beginTransmit(entity);
  }

  /**
   * Cancel a previous asynchronous transmit initiative.
   */
  public void cancelReady (final T entity) {
    // There are three cases. An entity still queued in the executor is withdrawn, with readyCount
    // untouched. An entity already counted and held by the port is uncounted and its in-flight
    // transmission canceled. The entity currently inside onAtExit only has exitingAgent cleared,
    // which transmitReadyEntity detects.
    if (entity != exitingAgent) {
      final ExtEntityImpl ext = entity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);

      /*
       * if the entity has been notified but not retrieved yet, cancel the
       * notification
       */
      if (ext.isNotified(out)) {
        // The executor never runs transmitReadyEntity for this entity, so onAtExit and
        // onCancelExit are not called from here.
        readyNotificationAsync.cancel(entity);
        ext.clearNotified(out);
        return;
      }

      // Reverses the increment in transmitReadyEntity; for example, with readyCount 1, canceling
      // that entity makes isReadyToExit return false.
      --readyCount;

      /* if the entity is in-flight, call the method below to cancel it */
      ext.cancelInFlight(out);
    }
    else {
      // Signals transmitReadyEntity, still on the stack, to call onCancelExit and skip the
      // increment.
      exitingAgent = null;
    }
  }

  public boolean isConnected () {
    // Delegates to the port.
    return out.isConnected();
  }

  public boolean isReadyForTransmission (final Agent entity, final List<DEPort> incoming) {
    // The answer comes from the entity's process-modeling extension, evaluated against the given
    // incoming ports.
    return entity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).isReadyForTransmission(incoming);
  }


  void transferReadyEntity (final Agent oldEntity, final Agent newEntity) {
    // Delegates the check of the old and new entity to the port.
    out.checkSameEntity(oldEntity, newEntity);
  }

  @MireMexInternalAPI public boolean hasReady (final Agent entity) {
    // Reads the entity's process-modeling extension and applies isReadyForOutput to it.
    return isReadyForOutput(entity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS));
  }


  @MireMexInternalAPI boolean isReadyForOutput (final ExtEntityImpl entity) {
    // Covers both stages: the entity is either already reported ready on out or still marked
    // notified and waiting in the executor.
    return entity.getOutPort() == out || entity.isNotified(out);
  }

  public int count () {
    // Port count narrowed to int; the icon text and background color use the same count.
    return (int) out.count();
  }

  /**
   * Returns default agent activity type
   */
  @Override
  @MireMexInternalAPI public FlowchartActivityType defaultAgentActivityType() {
    // Entities in this block are reported as waiting.
    return FlowchartActivityType.WAIT;
  }

  /**
   * Check if the underlying <code>Output Connector</code> cannot accept the given entity at this moment. Return <b>true</b> if it cannot.
   *
   */
  @MireMexInternalLibraryAPI public boolean isConnectedCannotAccept () {
    // Delegates to the port's blocked state.
    return out.isBlocked();
  }


  private double currentTime () {
    return time();
  }

  /**
   * The method is to be overridden in the descendants.
   */
  @Override
  @MireMexInternalCodegenAPI public int getViewAreas (final Map<String, ViewArea> vaMap) {
    // A null map is allowed; the view area is then still counted but not registered. The result
    // adds 1 to the count from super.
    if(vaMap != null) {vaMap.put("_origin_VA", _origin_VA);}
    return 1
      +  super.getViewAreas(vaMap);
  }

  /**
   * @exclude from documentation which returns false
   */
  @MireMexInternalCodegenAPI public boolean isPublicPresentationDefined() {
    return false;
  }

  /**
   * @exclude from documentation
   */
  @Override
  @MireMexInternalCodegenAPI public boolean isEmbeddedAgentPresentationVisible (final Agent agent) {
    return super.isEmbeddedAgentPresentationVisible(agent);
  }

  /**
   * @exclude from documentation
   * Returns value of the array field
   */
  @MireMexInternalCodegenAPI protected static final double[] _iconBackground_pointsDX_xjal() {
    // X offsets of the background polygon; all three offset arrays must have 9 entries to match
    // the point count passed in createIconShapes.
    return new double[] { 0, -20, -28, -23, -27, -21, -24, -20
    , 0 }
    ;
  }

  /**
   * @exclude from documentation
   * Returns value of the array field
   */
  @MireMexInternalCodegenAPI protected static final double[] _iconBackground_pointsDY_xjal() {
    // Y offsets, paired by index with the X offsets above.
    return new double[] { 0, 0, 4, 6, 10, 13, 17, 20
    , 20 }
    ;
  }

  /**
   * @exclude from documentation
   * Returns value of the array field
   */
  @MireMexInternalCodegenAPI protected static final double[] _iconBackground_pointsDZ_xjal() {
    // All points lie in one plane, with a Z offset of 0.
    return new double[] { 0, 0, 0, 0, 0, 0, 0, 0
    , 0 }
    ;
  }

  /**
   * @exclude from documentation
   * Returns value of the array field
   */
  @MireMexInternalCodegenAPI protected static final double[] _polyline1_pointsDX_xjal() {
    // Three-point marker line; the DY and DZ arrays must also have 3 entries, matching the count
    // given to polyline1.
    return new double[] { 0, 5, 0 }
    ;
  }

  /**
   * @exclude from documentation
   * Returns value of the array field
   */
  @MireMexInternalCodegenAPI protected static final double[] _polyline1_pointsDY_xjal() {
    return new double[] { 0, 5, 10 }
    ;
  }

  /**
   * @exclude from documentation
   * Returns value of the array field
   */
  @MireMexInternalCodegenAPI protected static final double[] _polyline1_pointsDZ_xjal() {
    return new double[] { 0, 0, 0 }
    ;
  }

  /**
   * @exclude from documentation
   * Adds the level elements to the level
   */
  @MireMexInternalCodegenAPI private void initLevels () {
    // An empty element array is passed, so the level receives no elements here.
    level.addAll(new LevelElement[0]);
  }

  @Override
  @MireMexInternalCodegenAPI public boolean onShapeClick(int shpID, int shpIndx, double x, double y) {
    boolean rv = false;
    switch (shpID) {

      // A click on the background toggles counter visibility and a click on the info group hides
      // the counters; both return false, and other IDs go to super.
      case _iconBackground: if(!isCountersVisible()) {setCountersVisible(true);}else {setCountersVisible(false);}; break;

      case _iconInfo:{setCountersVisible(false);}
        break;
      default:
        rv = super.onShapeClick(shpID, shpIndx, x, y);
        break;
    }
    return rv;
  }
  @MireMexInternalCodegenAPI private void updateCountText (final ShapeText text) {
        // The text is repositioned within its group and refreshed from out.count() on every
        // dynamic update.
        text.setX(1);text.setY(0);
    text.setText(out.count());
  }

  @MireMexInternalCodegenAPI private void updateCountersVisibility (final ShapeGroup group) {
    // Ties the group's visibility to the flag that onShapeClick toggles.
    group.setVisible(isCountersVisible() ) ;

  }
  @MireMexInternalCodegenAPI private void updateBackgroundColor (final ShapePolyLine background) {
    // The palette color switches on whether at least one entity is counted at the port.
    background.setFillColor(ColorPalette.selectOceanColor( (out.count() > 0) ) );
  }

  /**
   * @exclude from documentation
   * @return an array of declared levels
   */
  public Level[] getLevels () {
    // Null until createLevels has run from initStructure.
    return levels;
  }


  @MireMexInternalCodegenAPI private void createIconShapes() {
    // Called from createLevels during initStructure, so these shapes exist before doCreate.
    // iconInfoOut must exist before createIconInfoGroup, because the group captures it when the
    // group is constructed.
    iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, -13.0, -6.0, 0, 0, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT) {
      @Override
      public void updateDynamicProperties() {
        updateCountText(this);
        super.updateDynamicProperties();
      }
    };

    // Nine-point polygon built from the offset arrays; its dynamic update recolors the fill and
    // its clicks go to onShapeClick.
    iconBackground = new ShapePolyLine(SHAPE_DRAW_2D, true, 50, 40.0, 0, null, _iconBackground_Fill_Color, 9, _iconBackground_pointsDX_xjal()
      , _iconBackground_pointsDY_xjal(), _iconBackground_pointsDZ_xjal(), true, 10, 1.0, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        updateBackgroundColor(this);
        super.updateDynamicProperties();
      }

      @MireMexInternalCodegenAPI public boolean onClick(double x, double y){
        // Routes the click through the shared dispatcher using the shape's ID.
        return OutputBlock.this.onShapeClick(_iconBackground, 0, x, y);
      }
    };

    // Static marker line with a white stroke and no fill; it has no dynamic update.
    polyline1 = new ShapePolyLine(SHAPE_DRAW_2D, true, 35.0, 45.0, 0, ColorConstants.white, null, 3, _polyline1_pointsDX_xjal()
      , _polyline1_pointsDY_xjal(), _polyline1_pointsDZ_xjal(), false, 10, 2.0, LINE_STYLE_SOLID);
  }

  @MireMexInternalCodegenAPI private void createIconInfoGroup() {
    // Built in doCreate, after initStructure created iconInfoOut; its only child is the count
    // text.
    iconInfo = new ShapeGroup (this, SHAPE_DRAW_2D, true, 50, 50.0, 0, 0, new Object[] {iconInfoOut}) {
      @Override
      public void updateDynamicProperties() {
        updateCountersVisibility(this);
        super.updateDynamicProperties();
      }

      @MireMexInternalCodegenAPI public boolean onClick(double x, double y){
        // Clicks on the group hide the counters through onShapeClick.
        return OutputBlock.this.onShapeClick(_iconInfo, 0, x, y);
      }
    };
  }

  @MireMexInternalCodegenAPI private void afterCreate () {
  }

  private void createLevels () {
    // Creates the level and then the icon shapes, so the shapes are in place before doCreate adds
    // them to groups.
    level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.0, true, true);
    levels = new Level[] { level
    };
    this.createIconShapes();
  }

  /**
   * @exclude
   * @return the top level presentation group of this block
   */
  @MireMexInternalCodegenAPI public ShapeTopLevelPresentationGroup getPresentationShape() {
    return presentation;
  }

  /**
   * @exclude  from documentation
   * Returns model elements shapes to support model elements descriptors animation
   */
  @MireMexInternalCodegenAPI public ShapeModelElementsGroup getModelElementsShape() {
    return icon;
  }

  @Override
  @MireMexInternalCodegenAPI public String getNameOf(Port<?,?> port) {
    // Identity comparison names this block's port out; other ports are resolved by super.
    if (port == OutputBlock.this.out) {
      return "out";
    }
    return super.getNameOf(port);
  }

  /**
   * Constructor.
   *
   *@param engine a model engine.
   *@param owner an owner of the new agent (can be null).
   *@param ownerList a list owning the agent being created.
   *
   */
  public OutputBlock (final Engine engine, final Agent owner, final AgentList<? extends OutputBlock> ownerList) {

    // Super first, so the engine and owner are set before initStructure creates the executor and
    // shapes.
    super(engine, owner, ownerList);
    initStructure();
  }

  /**
   * Called when the owner of the agent has changed.
   * @exclude from documentation
   */
  @MireMexInternalCodegenAPI
  @Override
  public void onOwnerChanged_xjal() { 
    super.onOwnerChanged_xjal();
    // Runs the block's own owner-change hook after the base class has finished.
    afterOwnerChanged();
  }

  /**
   * Instantiates base structure of the agent.
   * @exclude from documentation
   */
  @MireMexInternalCodegenAPI
  @Override
  public void instantiateBaseStructure_xjal() { 
    super.instantiateBaseStructure_xjal();
    // Recreates this class's structure after the base structure, like the engine constructor does.
    initStructure();
  }

  /**
   * @exclude from documentation
   * Initializes structure of this class.
   */
  @MireMexInternalCodegenAPI private void initStructure () {

    // The executor is created first, then the levels and shapes, then the owner-change hook.
    readyNotificationAsync = instantiate_readyNotificationAsync_xjal();

    createLevels();

    afterOwnerChanged();
  }

  /**
   * @exclude from documentation
   * Actions after owner has been changed.
   */
  @MireMexInternalCodegenAPI private void afterOwnerChanged () {
  }

  /**
   * Constructor for the agent reinitialization, without parameters
   */
  public OutputBlock () {
    // This constructor builds no structure; initStructure runs only through the engine constructor
    // or instantiateBaseStructure_xjal.
    super();

  }//OutputBlock

  /**
   * Constructor for the agent reinitialization, with parameters
   *
   */
  public OutputBlock (boolean pushProtocol, boolean allowDisconnectedOutPort) {
    super();

    // Records that parameter values are supplied, then stores both flags directly without setters,
    // so no change callbacks fire and the port flags wait for onStartup.
    this.markParametersAreSet();
    this.pushProtocol = pushProtocol;
    this.allowDisconnectedOutPort = allowDisconnectedOutPort;

  }// OutputBlock(#);

  @MireMexInternalCodegenAPI private void beforeCreate () {
  }

  /**
   * Injected method to create the agent.
   */
  @MireMexInternalCodegenAPI
  @Override
  public void doCreate() {

    // Order matters: the info group needs iconInfoOut, and the presentation and icon groups need
    // the level and shapes. The executor is configured and embedded last, before the initial
    // conditions are set.
    super.doCreate();


    beforeCreate();
    initPlainVariables();
    createIconInfoGroup();
    initLevels();

    // The level is initialized before it is placed into the top-level presentation group.
    this.level.initialize();
    presentation = new ShapeTopLevelPresentationGroup(this, true, 0.0, 0.0, 0.0, 0.0,
      new Object[] {level
    });
    beforeCreate();
    // Icon children come from initStructure (iconBackground, polyline1) and from
    // createIconInfoGroup (iconInfo).
    icon = new ShapeModelElementsGroup(this, (ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries."
      + "processmodeling.OutputBlock.icon", "modelElementDescriptors"
      ),  new Object[] {iconInfo
      , iconBackground
      , polyline1
    });
    icon.setIconOffsets(30.0, 40.0);

    // The executor is configured before createAsEmbedded, so it is created with its speed already
    // set.
    setupTableInput(readyNotificationAsync, null);
    setExecutorSpeed(readyNotificationAsync, null);
    readyNotificationAsync.createAsEmbedded();

    setupInitialConditions_xjal(OutputBlock.class);
    afterCreate();
  }

  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension ext) {
    // Only extensions implementing both ExtAgentWithSpatialMetrics and ExtWithSpaceType are
    // handled; every other extension returns at once.
    if( !(ext instanceof ExtAgentWithSpatialMetrics) || !(ext instanceof ExtWithSpaceType) ) {
      return;
    }
    // No speed is set when this agent's own ExtAgentWithSpatialMetrics extension also implements
    // ExtWithSpaceType.
    if (tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)
    {
      return;
    }
    ((ExtAgentWithSpatialMetrics)ext).setSpeed(0.016666666666666666, MPS);
  }
  /**
   * Injected method to start this agent, do not change.
   * @exclude from documentation
   */
  @MireMexInternalCodegenAPI @Override public void doStart() {
    super.doStart();

    // The executor starts after the base start, so notifications are processed only once the block
    // has started.
    readyNotificationAsync.startAsEmbedded();

  }//doStart

  /**
   * Method which is executed on engine startup before any agent startup() methods run.
   * @exclude from documentation
   */
  @MireMexInternalCodegenAPI @Override public void onStartup() {
    super.onStartup();
    // Applies the flags to the port once, because constructors, setParametersToDefaultValues and
    // setParameter with isOuterObject false assign the fields without reaching the port.
    out.setTracked(pushProtocol);
    out.setOptional(allowDisconnectedOutPort);

  }
  /**
   * @exclude from documentation
   */
  @MireMexInternalCodegenAPI public void setupPlainVariables_xjal () {
    initPlainVariables();
  }

  @MireMexInternalCodegenAPI private void initPlainVariables () {
  }

  public SelectOutput get_SelectOutput () {
    // Returns the owner only when it is a SelectOutput; otherwise null. The getters that follow
    // use the same owner test.
    Agent owner = getOwner();
    if (owner instanceof SelectOutput) {
      return (SelectOutput) owner;
    }
    return null;
  }
  public Queue get_Queue () {
    Agent owner = getOwner();
    if (owner instanceof Queue) {
      return (Queue) owner;
    }
    return null;
  }
  public Hold get_Hold () {
    Agent owner = getOwner();
    if (owner instanceof Hold) {
      return (Hold) owner;
    }
    return null;
  }
  public Dropoff get_Dropoff () {
    Agent owner = getOwner();
    if (owner instanceof Dropoff) {
      return (Dropoff) owner;
    }
    // When the owner is not a Dropoff, the search continues through an OutputBuffer owner's own
    // getter.
    OutputBuffer outputBuffer = get_OutputBuffer();
    if (outputBuffer != null) {
      Dropoff dropoff = outputBuffer.get_Dropoff();
      if (dropoff != null) {
        return dropoff;
      }
    }
    return null;
  }
  public SelectOutput5 get_SelectOutput5 () {
    Agent owner = getOwner();
    if (owner instanceof SelectOutput5) {
      return (SelectOutput5) owner;
    }
    return null;
  }

  public OutputBuffer get_OutputBuffer () {
    Agent owner = getOwner();
    if (owner instanceof OutputBuffer) {
      return (OutputBuffer) owner;
    }
    return null;
  }
  public SelectOutputOut get_SelectOutputOut () {
    Agent owner = getOwner();
    if (owner instanceof SelectOutputOut) {
      return (SelectOutputOut) owner;
    }
    return null;
  }
  public Wait get_Wait () {
    Agent owner = getOwner();
    if (owner instanceof Wait) {
      return (Wait) owner;
    }
    // As with Dropoff, an OutputBuffer owner is searched next, before returning null.
    OutputBuffer outputBuffer = get_OutputBuffer();
    if (outputBuffer != null) {
      Wait wait = outputBuffer.get_Wait();
      if (wait != null) {
        return wait;
      }
    }
    return null;
  }
  public Seize get_Seize () {
    // Tries SelectOutput, then OutputBuffer, then Wait, and the first non-null result wins;
    // get_Wait itself also searches through an OutputBuffer owner.
    SelectOutput selectOutput = get_SelectOutput();
    if (selectOutput != null) {
      Seize seize = selectOutput.get_Seize();
      if (seize != null) {
        return seize;
      }
    }
    OutputBuffer outputBuffer = get_OutputBuffer();
    if (outputBuffer != null) {
      Seize seize = outputBuffer.get_Seize();
      if (seize != null) {
        return seize;
      }
    }
    Wait wait = get_Wait();
    if (wait != null) {
      Seize seize = wait.get_Seize();
      if (seize != null) {
        return seize;
      }
    }
    return null;
  }
  public Service get_Service () {
    // Same search order as get_Seize: SelectOutput, OutputBuffer, Wait.
    SelectOutput selectOutput = get_SelectOutput();
    if (selectOutput != null) {
      Service service = selectOutput.get_Service();
      if (service != null) {
        return service;
      }
    }
    OutputBuffer outputBuffer = get_OutputBuffer();
    if (outputBuffer != null) {
      Service service = outputBuffer.get_Service();
      if (service != null) {
        return service;
      }
    }
    Wait wait = get_Wait();
    if (wait != null) {
      Service service = wait.get_Service();
      if (service != null) {
        return service;
      }
    }
    return null;
  }
  public Assembler get_Assembler () {
    // Searches five paths in order: SelectOutput, Queue, Hold, OutputBuffer, Wait.
    SelectOutput selectOutput = get_SelectOutput();
    if (selectOutput != null) {
      Assembler assembler = selectOutput.get_Assembler();
      if (assembler != null) {
        return assembler;
      }
    }
    Queue queue = get_Queue();
    if (queue != null) {
      Assembler assembler = queue.get_Assembler();
      if (assembler != null) {
        return assembler;
      }
    }
    Hold hold = get_Hold();
    if (hold != null) {
      Assembler assembler = hold.get_Assembler();
      if (assembler != null) {
        return assembler;
      }
    }
    OutputBuffer outputBuffer = get_OutputBuffer();
    if (outputBuffer != null) {
      Assembler assembler = outputBuffer.get_Assembler();
      if (assembler != null) {
        return assembler;
      }
    }
    Wait wait = get_Wait();
    if (wait != null) {
      Assembler assembler = wait.get_Assembler();
      if (assembler != null) {
        return assembler;
      }
    }
    return null;
  }
  public RackPick get_RackPick () {
    // Searches SelectOutput, OutputBuffer and Wait, in that order.
    SelectOutput selectOutput = get_SelectOutput();
    if (selectOutput != null) {
      RackPick rackPick = selectOutput.get_RackPick();
      if (rackPick != null) {
        return rackPick;
      }
    }
    OutputBuffer outputBuffer = get_OutputBuffer();
    if (outputBuffer != null) {
      RackPick rackPick = outputBuffer.get_RackPick();
      if (rackPick != null) {
        return rackPick;
      }
    }
    Wait wait = get_Wait();
    if (wait != null) {
      RackPick rackPick = wait.get_RackPick();
      if (rackPick != null) {
        return rackPick;
      }
    }
    return null;
  }
  public RackStore get_RackStore () {
    SelectOutput selectOutput = get_SelectOutput();
    if (selectOutput != null) {
      RackStore rackStore = selectOutput.get_RackStore();
      if (rackStore != null) {
        return rackStore;
      }
    }
    OutputBuffer outputBuffer = get_OutputBuffer();
    if (outputBuffer != null) {
      RackStore rackStore = outputBuffer.get_RackStore();
      if (rackStore != null) {
        return rackStore;
      }
    }
    Wait wait = get_Wait();
    if (wait != null) {
      RackStore rackStore = wait.get_RackStore();
      if (rackStore != null) {
        return rackStore;
      }
    }
    return null;
  }
  public Downtime get_Downtime () {
    SelectOutput selectOutput = get_SelectOutput();
    if (selectOutput != null) {
      Downtime downtime = selectOutput.get_Downtime();
      if (downtime != null) {
        return downtime;
      }
    }
    OutputBuffer outputBuffer = get_OutputBuffer();
    if (outputBuffer != null) {
      Downtime downtime = outputBuffer.get_Downtime();
      if (downtime != null) {
        return downtime;
      }
    }
    Wait wait = get_Wait();
    if (wait != null) {
      Downtime downtime = wait.get_Downtime();
      if (downtime != null) {
        return downtime;
      }
    }
    return null;
  }
  public Release get_Release () {
    // Only SelectOutput and OutputBuffer are searched, not Wait.
    SelectOutput selectOutput = get_SelectOutput();
    if (selectOutput != null) {
      Release release = selectOutput.get_Release();
      if (release != null) {
        return release;
      }
    }
    OutputBuffer outputBuffer = get_OutputBuffer();
    if (outputBuffer != null) {
      Release release = outputBuffer.get_Release();
      if (release != null) {
        return release;
      }
    }
    return null;
  }
  public PMLSettings get_PMLSettings () {
    SelectOutput selectOutput = get_SelectOutput();
    if (selectOutput != null) {
      PMLSettings PMLSettings = selectOutput.get_PMLSettings();
      if (PMLSettings != null) {
        return PMLSettings;
      }
    }
    OutputBuffer outputBuffer = get_OutputBuffer();
    if (outputBuffer != null) {
      PMLSettings PMLSettings = outputBuffer.get_PMLSettings();
      if (PMLSettings != null) {
        return PMLSettings;
      }
    }
    return null;
  }
  public ResourceTaskEnd get_ResourceTaskEnd () {
    SelectOutput selectOutput = get_SelectOutput();
    if (selectOutput != null) {
      ResourceTaskEnd resourceTaskEnd = selectOutput.get_ResourceTaskEnd();
      if (resourceTaskEnd != null) {
        return resourceTaskEnd;
      }
    }
    OutputBuffer outputBuffer = get_OutputBuffer();
    if (outputBuffer != null) {
      ResourceTaskEnd resourceTaskEnd = outputBuffer.get_ResourceTaskEnd();
      if (resourceTaskEnd != null) {
        return resourceTaskEnd;
      }
    }
    return null;
  }

  public Batch get_Batch () {
    // Searches Queue, Hold, then OutputBuffer.
    Queue queue = get_Queue();
    if (queue != null) {
      Batch batch = queue.get_Batch();
      if (batch != null) {
        return batch;
      }
    }
    Hold hold = get_Hold();
    if (hold != null) {
      Batch batch = hold.get_Batch();
      if (batch != null) {
        return batch;
      }
    }
    OutputBuffer outputBuffer = get_OutputBuffer();
    if (outputBuffer != null) {
      Batch batch = outputBuffer.get_Batch();
      if (batch != null) {
        return batch;
      }
    }
    return null;
  }
  public Match get_Match () {
    // Searches Queue, then OutputBuffer.
    Queue queue = get_Queue();
    if (queue != null) {
      Match match = queue.get_Match();
      if (match != null) {
        return match;
      }
    }
    OutputBuffer outputBuffer = get_OutputBuffer();
    if (outputBuffer != null) {
      Match match = outputBuffer.get_Match();
      if (match != null) {
        return match;
      }
    }
    return null;
  }
  public RestrictedAreaStart get_RestrictedAreaStart () {
    // Only a Hold owner is searched.
    Hold hold = get_Hold();
    if (hold != null) {
      RestrictedAreaStart restrictedAreaStart = hold.get_RestrictedAreaStart();
      if (restrictedAreaStart != null) {
        return restrictedAreaStart;
      }
    }
    return null;
  }
  public Conveyor get_Conveyor () {
    // Searches Hold, then OutputBuffer.
    Hold hold = get_Hold();
    if (hold != null) {
      Conveyor conveyor = hold.get_Conveyor();
      if (conveyor != null) {
        return conveyor;
      }
    }
    OutputBuffer outputBuffer = get_OutputBuffer();
    if (outputBuffer != null) {
      Conveyor conveyor = outputBuffer.get_Conveyor();
      if (conveyor != null) {
        return conveyor;
      }
    }
    return null;
  }
  public Delay get_Delay () {
    // This getter and those after it search only through an OutputBuffer owner, returning null for
    // any other owner.
    OutputBuffer outputBuffer = get_OutputBuffer();
    if (outputBuffer != null) {
      Delay delay = outputBuffer.get_Delay();
      if (delay != null) {
        return delay;
      }
    }
    return null;
  }
  public Pickup get_Pickup () {
    OutputBuffer outputBuffer = get_OutputBuffer();
    if (outputBuffer != null) {
      Pickup pickup = outputBuffer.get_Pickup();
      if (pickup != null) {
        return pickup;
      }
    }
    return null;
  }
  public MoveTo get_MoveTo () {
    OutputBuffer outputBuffer = get_OutputBuffer();
    if (outputBuffer != null) {
      MoveTo moveTo = outputBuffer.get_MoveTo();
      if (moveTo != null) {
        return moveTo;
      }
    }
    return null;
  }
  public ResourceSendTo get_ResourceSendTo () {
    OutputBuffer outputBuffer = get_OutputBuffer();
    if (outputBuffer != null) {
      ResourceSendTo resourceSendTo = outputBuffer.get_ResourceSendTo();
      if (resourceSendTo != null) {
        return resourceSendTo;
      }
    }
    return null;
  }
  public Enter get_Enter () {
    OutputBuffer outputBuffer = get_OutputBuffer();
    if (outputBuffer != null) {
      Enter enter = outputBuffer.get_Enter();
      if (enter != null) {
        return enter;
      }
    }
    return null;
  }
  public Source get_Source () {
    OutputBuffer outputBuffer = get_OutputBuffer();
    if (outputBuffer != null) {
      Source source = outputBuffer.get_Source();
      if (source != null) {
        return source;
      }
    }
    return null;
  }
  public Split get_Split () {
    OutputBuffer outputBuffer = get_OutputBuffer();
    if (outputBuffer != null) {
      Split split = outputBuffer.get_Split();
      if (split != null) {
        return split;
      }
    }
    return null;
  }
  public Combine get_Combine () {
    OutputBuffer outputBuffer = get_OutputBuffer();
    if (outputBuffer != null) {
      Combine combine = outputBuffer.get_Combine();
      if (combine != null) {
        return combine;
      }
    }
    return null;
  }
  public ResourceTaskStart get_ResourceTaskStart () {
    OutputBuffer outputBuffer = get_OutputBuffer();
    if (outputBuffer != null) {
      ResourceTaskStart resourceTaskStart = outputBuffer.get_ResourceTaskStart();
      if (resourceTaskStart != null) {
        return resourceTaskStart;
      }
    }
    return null;
  }
  public Unbatch get_Unbatch () {
    OutputBuffer outputBuffer = get_OutputBuffer();
    if (outputBuffer != null) {
      Unbatch unbatch = outputBuffer.get_Unbatch();
      if (unbatch != null) {
        return unbatch;
      }
    }
    return null;
  }

  // list of nested agents not obtainable via reflection
  @Override
  public List<Object> getEmbeddedObjects() {
    // Super may return null; a fresh list is then used so the executor can always be appended.
    List<Object> result = super.getEmbeddedObjects();
    if(result == null) {result = new LinkedList<Object>();}
    result.add(readyNotificationAsync);

    return result;
  }

  /**
   * Returns population of this agent type
   */
  @Override
  public AgentList<? extends OutputBlock> getPopulation() {
    return super.getPopulation();
  }


  /**
   * Returns list of agents of this type in specified distance from this agent
   */
  @Override
  public List<? extends OutputBlock> agentsInRange(double distance) {
    return super.agentsInRange(distance);
  }


  /**
   * Called to completely destroy the agent.
   * @exclude from documentation
   */
  @MireMexInternalCodegenAPI @Override public void onDestroy() {
    // The port is destroyed first, then the executor, then the base agent.
    out.onDestroy();
    readyNotificationAsync.onDestroy();
    super.onDestroy();
  }//onDestroy

  /**
   * Performs simulation model finalization.
   * @exclude from documentation
   */
  @MireMexInternalCodegenAPI @Override public void doFinish() {
    super.doFinish();
    // Here the order is reversed: the base agent finishes before the executor does.
    readyNotificationAsync.doFinish();
  }//doFinish

} //OutputBlock
