/*
 * Pairs agents that arrive through in1 and in2. Each input port is mapped to an embedded Queue,
 * and every entry into either queue calls tryMatch, which scans the other queue for the first
 * partner that matchCondition accepts. A matched pair is removed from both queues, onMatch runs,
 * and the pair is handed to the embedded Enter blocks exit1 and exit2, whose out ports back out1
 * and out2. The block's parameter fields reach the queues in two ways: doCreate copies them in
 * through configureQueue1 and configureQueue2, and each set_ method pushes later changes through
 * its onChange_..._xjal hook. Construction builds the embedded blocks and icon shapes, doCreate
 * configures and creates them and maps the ports, and doStart then starts them. The icon's
 * counters and utilization bars refresh through updateDynamicProperties overrides that read the
 * ports and queue sizes.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AnimationStaticLocationProvider;
import com.miremex.engine.markup.Level;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Flowchart block that matches entities waiting in two queues and releases each matched pair together.
 * It contains embedded objects queue1, queue2, exit1 and exit2.
 *
 * @param <T1> the agent type of first queued entities
 * @param <T2> the agent type of second queued entities
 */
public class Match <T1 extends Agent, T2 extends Agent> extends DEBlock implements EntityLocationUpdater {
  /**
   * Mirrors queue1.capacity. It is copied into queue1 by configureQueue1 in doCreate and
   * afterwards only by set_capacity1 (or setParameter with useSetter true). Assigning the field
   * directly after creation leaves queue1 unchanged, although the icon bar still reads this field.
   * Its default is 100.
   */
  public int capacity1;
  /**
   * Copied into queue1.maximumCapacity the same way as capacity1. It is also passed to
   * ColorPalette.rampedValue together with capacity1 when the utilization bar width is computed.
   */
  public boolean maximumCapacity1;
  /**
   * Counterpart of capacity1 for queue2, with a default of 100. It is only propagated by
   * configureQueue2 or set_capacity2.
   */
  public int capacity2;
  /**
   * Counterpart of maximumCapacity1 for queue2. It is read by updateBarUtilization2 along with
   * capacity2.
   */
  public boolean maximumCapacity2;
  /**
   * Location provider handed to queue1. It is null by default and is forwarded by configureQueue1
   * or set_entityLocation1.
   */
  public AnimationStaticLocationProvider entityLocation1;
  /**
   * Location provider handed to queue2. It is null by default and is forwarded by configureQueue2
   * or set_entityLocation2.
   */
  public AnimationStaticLocationProvider entityLocation2;
  /**
   * Queuing mode of queue1.
   */
  public Queue.QueuingMode queuing1;
  /**
   * Queuing mode of queue2.
   */
  public Queue.QueuingMode queuing2;
  /**
   * Whether entities waiting in queue1 leave through outTimeout1 once their timeout (in seconds) expires.
   */
  public boolean enableTimeout1;
  /**
   * Whether entities waiting in queue2 leave through outTimeout2 once their timeout (in seconds) expires.
   */
  public boolean enableTimeout2;
  /**
   * Whether preemption is enabled in queue1; preempted entities leave through outPreempted1.
   */
  public boolean enablePreemption1;
  /**
   * Whether preemption is enabled in queue2; preempted entities leave through outPreempted2.
   */
  public boolean enablePreemption2;
  /**
   * Whether the queues restore the entity location on exit.
   * <p>Default value is true.</p>
   */
  public boolean restoreEntityLocationOnExit;
  /**
   * If true, statistics are collected even when the base block would not collect them.
   * <p>Default value is false.</p>
   */
  public boolean forceStatisticsCollection;
  /**
   * Lazily filled cache for getParameterNames. It is static, so it is shared by every Match
   * instance and stays null until the first call.
   */
  @MireMexInternalCodegenAPI
  private static String[] parameterNames;
  /**
   * Re-exports the Queue.QueuingMode constants, so values for queuing1 and queuing2 can be written
   * through Match itself.
   */
  public static final Queue.QueuingMode QUEUING_FIFO = Queue.QueuingMode.QUEUING_FIFO;
  public static final Queue.QueuingMode QUEUING_PRIORITY = Queue.QueuingMode.QUEUING_PRIORITY;
  public static final Queue.QueuingMode QUEUING_COMPARISON = Queue.QueuingMode.QUEUING_COMPARISON;
  public static final Queue.QueuingMode QUEUING_LIFO = Queue.QueuingMode.QUEUING_LIFO;

  /**
   * Returns true if the two entities may be matched. Always true by default.
   */
  public boolean matchCondition(T1 first, T2 second) {
    // tryMatch calls this with candidate pairs in the other queue's iteration order, and the first
    // pair for which it returns true is matched. Because the default accepts every pair, an
    // entrant pairs with the first agent the other queue yields.
    return true;
  }

  /**
   * Built once per class from Match.class when the class initializes. getElementDesciptors returns
   * this same map.
   */
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(Match.class);
  /**
   * Holds waiting T1 agents; in1 is mapped to its in port. It is created in createEmbeddedObjects,
   * so it is null in an instance made by a constructor that skips that call.
   */
  public Queue<T1> queue1;
  /**
   * Holds waiting T2 agents; in2 is mapped to its in port, and its timeout and preemption outputs
   * back outTimeout2 and outPreempted2.
   */
  public Queue<T2> queue2;
  /**
   * Enter block that receives matched T1 agents through take in completeMatch. Its out port backs
   * out1.
   */
  @MireMexInternalAPI
  public Enter<T1> exit1;
  /**
   * Enter block that receives matched T2 agents through take in completeMatch. Its out port backs
   * out2.
   */
  @MireMexInternalAPI
  public Enter<T2> exit2;
  /**
   * Match declares no statecharts.
   */
  @MireMexInternalCodegenAPI
  protected static final int _STATECHART_COUNT_xjal = 0;
  /**
   * All eight counter texts share this one 10-point SansSerif Font instance; the other counter
   * font constants are aliases of it.
   */
  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoIn2_Font = new Font("SansSerif", Font.PLAIN, 10);
  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoOut2_Font = _iconInfoIn2_Font;
  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoSize2_Font = _iconInfoIn2_Font;
  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoOutPT2_Font = _iconInfoIn2_Font;
  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoIn1_Font = _iconInfoIn2_Font;
  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoSize1_Font = _iconInfoIn2_Font;
  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoOut1_Font = _iconInfoIn2_Font;
  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoOutPT1_Font = _iconInfoIn2_Font;
  /**
   * Built from a packed ARGB int with the alpha flag set. updateBackgroundColor replaces this fill
   * at every refresh, and updateBarUtilization1 and updateBarUtilization2 replace the bar fills
   * with DEEP_BLUE.
   */
  protected static final Color _iconBackground_Fill_Color = new Color(-8740391,true);
  protected static final Color _iconBarUtilization1_Fill_Color = new Color(-8740391,true);
  protected static final Color _iconBarUtilization2_Fill_Color = new Color(-8740391,true);
  /**
   * Shape ids passed to onShapeClick. Only the click sensor, the info group and the info button
   * ids are handled there; other ids go to the superclass.
   */
  @MireMexInternalCodegenAPI
  protected static final int _iconClickSensor = 1;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoIn2 = 2;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoOut2 = 3;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoSize2 = 4;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoOutPT2 = 5;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoIn1 = 6;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoSize1 = 7;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoOut1 = 8;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoOutPT1 = 9;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfo = 10;
  @MireMexInternalCodegenAPI
  protected static final int _iconBackground = 11;
  @MireMexInternalCodegenAPI
  protected static final int _iconBarUtilization1 = 12;
  @MireMexInternalCodegenAPI
  protected static final int _iconBarUtilization2 = 13;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoButton = 14;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoButtonLine = 15;
  @MireMexInternalCodegenAPI
  protected static final int _iconLine4 = 16;
  @MireMexInternalCodegenAPI
  protected static final int _iconLine5 = 17;
  @MireMexInternalCodegenAPI
  protected static final int _iconLine6 = 18;
  @MireMexInternalCodegenAPI
  protected static final int _iconLine7 = 19;
  @MireMexInternalCodegenAPI
  protected static final int _iconLine21 = 20;
  @MireMexInternalCodegenAPI
  protected static final int _iconLine8 = 21;
  @MireMexInternalCodegenAPI
  protected static final int _iconLine9 = 22;
  @MireMexInternalCodegenAPI
  protected static final int _iconLine10 = 23;
  @MireMexInternalCodegenAPI
  protected static final int _iconLine11 = 24;
  @MireMexInternalCodegenAPI
  protected static final int _iconLine22 = 25;
  @MireMexInternalCodegenAPI
  protected static final int _iconLine12 = 26;
  @MireMexInternalCodegenAPI
  protected static final int _iconLine13 = 27;
  @MireMexInternalCodegenAPI
  protected static final int _iconPolyline3 = 28;
  @MireMexInternalCodegenAPI
  protected static final int _iconPolyline4 = 29;
  @MireMexInternalCodegenAPI
  protected static final int _iconMnemonic = 30;
  /**
   * One past the highest shape id used here, so ids from 31 upward are free for further shapes.
   */
  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 31;
  /**
   * Icon shape fields, built by createIconShapes during construction and grouped by
   * createIconGroups in doCreate.
   */
  protected ShapePolyLine iconClickSensor;
  protected ShapeText iconInfoIn2;
  protected ShapeText iconInfoOut2;
  protected ShapeText iconInfoSize2;
  protected ShapeText iconInfoOutPT2;
  protected ShapeText iconInfoIn1;
  protected ShapeText iconInfoSize1;
  protected ShapeText iconInfoOut1;
  protected ShapeText iconInfoOutPT1;
  protected ShapeGroup iconInfo;
  protected ShapeRectangle iconBackground;
  protected ShapeRectangle iconBarUtilization1;
  protected ShapeRectangle iconBarUtilization2;
  protected ShapePolyLine iconInfoButton;
  protected ShapeLine iconInfoButtonLine;
  protected ShapeLine iconLine4;
  protected ShapeLine iconLine5;
  protected ShapeLine iconLine6;
  protected ShapeLine iconLine7;
  protected ShapeLine iconLine21;
  protected ShapeLine iconLine8;
  protected ShapeLine iconLine9;
  protected ShapeLine iconLine10;
  protected ShapeLine iconLine11;
  protected ShapeLine iconLine22;
  protected ShapeLine iconLine12;
  protected ShapeLine iconLine13;
  protected ShapePolyLine iconPolyline3;
  protected ShapePolyLine iconPolyline4;
  protected ShapeGroup iconMnemonic;
  /**
   * The single Level, created in createLevels and also stored as the only element of levels.
   */
  protected Level level;
  /**
   * Input port of the block.
   */
  public FlowchartMappedPort in1 = new FlowchartMappedPort(this);
  /**
   * Input port of the block.
   */
  public FlowchartMappedPort in2 = new FlowchartMappedPort(this);
  /**
   * Output port of the block.
   */
  public FlowchartMappedPort out1 = new FlowchartMappedPort(this);
  /**
   * Output port of the block.
   */
  public FlowchartMappedPort out2 = new FlowchartMappedPort(this);
  /**
   * Port through which second queued entities leave queue2 on timeout.
   */
  public FlowchartMappedPort outTimeout2 = new FlowchartMappedPort(this);
  /**
   * Port through which first queued entities leave queue1 on timeout.
   */
  public FlowchartMappedPort outTimeout1 = new FlowchartMappedPort(this);
  /**
   * Port through which first queued entities preempted from queue1 leave.
   */
  public FlowchartMappedPort outPreempted1 = new FlowchartMappedPort(this);
  /**
   * Port through which second queued entities preempted from queue2 leave.
   */
  public FlowchartMappedPort outPreempted2 = new FlowchartMappedPort(this);
  /**
   * Array returned by getLevels. It holds just level.
   */
  private Level[] levels;
  /**
   * Created in doCreate around level. getPresentationShape returns null until then.
   */
  protected ShapeTopLevelPresentationGroup presentation;
  /**
   * Created in doCreate from the click sensor, info group, background, bars, info button and
   * mnemonic. getModelElementsShape returns null before doCreate.
   */
  protected ShapeModelElementsGroup icon;
  /**
   * Priority of an entity in queue1; used when <code>queuing1</code> is {@link #QUEUING_PRIORITY}.
   */
  public double priority1(T1 agent) {
    // queue1's priority override reaches this through queue1Priority. The default gives every
    // agent 0, so an override is needed for priorities to differ.
    return 0;
  }

  /**
   * Compares two entities of queue1; used when <code>queuing1</code> is {@link #QUEUING_COMPARISON}.
   */
  public boolean comparison1(T1 elem1, T1 elem2) {
    // queue1's comparison override reaches this through queue1Comparison, with both arguments in
    // the order the queue passes them. The default returns false for every pair.
    return false;
  }

  @MireMexInternalCodegenAPI
  public int _capacity1_DefaultValue_xjal() {
    // Read by setParametersToDefaultValues to reset capacity1.
    return 100;
  }

  /**
   * Sets the capacity of queue1.
   */
  public void set_capacity1(int value) {
    // An unchanged value returns here, so neither queue1 nor onChange is touched. Otherwise the
    // field is stored first, because the hook pushes the field rather than its argument; then
    // queue1 is updated, and then onChange runs.
    if (value==this.capacity1)
      return;
    int oldValue = this.capacity1;
    this.capacity1 = value;
    // The old value is passed on, but the hook only reads the new field value.
    onChange_capacity1_xjal(oldValue);
    onChange();
  }

  /**
   * Re-pushes the current capacity1 into queue1, passing the current value in the old-value slot.
   */
  protected void onChange_capacity1() {
    onChange_capacity1_xjal(capacity1);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_capacity1_xjal(int oldValue) {
    // Requires queue1 to have been built by createEmbeddedObjects; before that the dereference
    // fails.
    queue1.set_capacity(capacity1);
  }

  @MireMexInternalCodegenAPI
  public boolean _maximumCapacity1_DefaultValue_xjal() {
    // Read by setParametersToDefaultValues to reset maximumCapacity1 to false.
    return false;
  }

  /**
   * Sets whether queue1 has maximum capacity.
   * <p>Default value is false.</p>
   */
  public void set_maximumCapacity1(boolean value) {
    // Same early return on an equal value as set_capacity1, so repeated calls with the same flag
    // cause no queue update.
    if (value==this.maximumCapacity1)
      return;
    boolean oldValue = this.maximumCapacity1;
    this.maximumCapacity1 = value;
    onChange_maximumCapacity1_xjal(oldValue);
    onChange();
  }

  /**
   * Re-pushes the current flag into queue1.
   */
  protected void onChange_maximumCapacity1() {
    onChange_maximumCapacity1_xjal(maximumCapacity1);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_maximumCapacity1_xjal(boolean oldValue) {
    // Sets queue1's maximum-capacity flag from the field just stored.
    queue1.set_maximumCapacity(maximumCapacity1);
  }

  /**
   * Priority of an entity in queue2; used when <code>queuing2</code> is {@link #QUEUING_PRIORITY}.
   */
  public double priority2(T2 agent) {
    // queue2's priority override reaches this through queue2Priority. Like priority1, the default
    // gives 0 for every agent.
    return 0;
  }

  /**
   * Compares two entities of queue2; used when <code>queuing2</code> is {@link #QUEUING_COMPARISON}.
   */
  public boolean comparison2(T2 elem1, T2 elem2) {
    // queue2's comparison override reaches this through queue2Comparison. It returns false for
    // every pair by default.
    return false;
  }

  @MireMexInternalCodegenAPI
  public int _capacity2_DefaultValue_xjal() {
    // Read by setParametersToDefaultValues to reset capacity2 to 100.
    return 100;
  }

  /**
   * Sets the capacity of queue2.
   */
  public void set_capacity2(int value) {
    // Equal values return early. Otherwise capacity2 is stored, pushed into queue2 and followed by
    // onChange.
    if (value==this.capacity2)
      return;
    int oldValue = this.capacity2;
    this.capacity2 = value;
    onChange_capacity2_xjal(oldValue);
    onChange();
  }

  /**
   * Re-pushes the current capacity2 into queue2.
   */
  protected void onChange_capacity2() {
    onChange_capacity2_xjal(capacity2);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_capacity2_xjal(int oldValue) {
    // Requires queue2 to exist.
    queue2.set_capacity(capacity2);
  }

  @MireMexInternalCodegenAPI
  public boolean _maximumCapacity2_DefaultValue_xjal() {
    // Read by setParametersToDefaultValues to reset maximumCapacity2 to false.
    return false;
  }

  /**
   * Sets whether queue2 has maximum capacity.
   * <p>Default value is false.</p>
   */
  public void set_maximumCapacity2(boolean value) {
    // Equal flags return early; otherwise the flag is stored, pushed to queue2 and followed by
    // onChange.
    if (value==this.maximumCapacity2)
      return;
    boolean oldValue = this.maximumCapacity2;
    this.maximumCapacity2 = value;
    onChange_maximumCapacity2_xjal(oldValue);
    onChange();
  }

  /**
   * Re-pushes the current maximumCapacity2 flag into queue2.
   */
  protected void onChange_maximumCapacity2() {
    onChange_maximumCapacity2_xjal(maximumCapacity2);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_maximumCapacity2_xjal(boolean oldValue) {
    // Sets queue2's maximum-capacity flag from the stored field.
    queue2.set_maximumCapacity(maximumCapacity2);
  }

  @MireMexInternalCodegenAPI
  public AnimationStaticLocationProvider _entityLocation1_DefaultValue_xjal() {
    // The default location is null.
    return null;
  }

  /**
   * Defines the position of first queued entities waiting in queue1.
   */
  public void set_entityLocation1(AnimationStaticLocationProvider value) {
    // The providers are compared by reference, so passing a different provider object always
    // triggers the queue update and onChange, even when it describes the same place.
    if (value==this.entityLocation1)
      return;
    AnimationStaticLocationProvider oldValue = this.entityLocation1;
    this.entityLocation1 = value;
    onChange_entityLocation1_xjal(oldValue);
    onChange();
  }

  /**
   * Re-pushes the current entityLocation1 into queue1.
   */
  protected void onChange_entityLocation1() {
    onChange_entityLocation1_xjal(entityLocation1);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_entityLocation1_xjal(AnimationStaticLocationProvider oldValue) {
    // Forwards the provider to queue1.
    queue1.set_entityLocation(entityLocation1);
  }

  @MireMexInternalCodegenAPI
  public AnimationStaticLocationProvider _entityLocation2_DefaultValue_xjal() {
    // The default location for queue2 is null.
    return null;
  }

  /**
   * Defines the position of second queued entities waiting in queue2.
   */
  public void set_entityLocation2(AnimationStaticLocationProvider value) {
    // Reference comparison as in set_entityLocation1, applied to queue2.
    if (value==this.entityLocation2)
      return;
    AnimationStaticLocationProvider oldValue = this.entityLocation2;
    this.entityLocation2 = value;
    onChange_entityLocation2_xjal(oldValue);
    onChange();
  }

  /**
   * Re-pushes the current entityLocation2 into queue2.
   */
  protected void onChange_entityLocation2() {
    onChange_entityLocation2_xjal(entityLocation2);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_entityLocation2_xjal(AnimationStaticLocationProvider oldValue) {
    // Forwards the provider to queue2.
    queue2.set_entityLocation(entityLocation2);
  }

  @MireMexInternalCodegenAPI
  public Queue.QueuingMode _queuing1_DefaultValue_xjal() {
    // queue1 defaults to FIFO ordering.
    return QUEUING_FIFO;
  }

  /**
   * Sets the queuing mode of queue1.
   * <p>In {@link #QUEUING_PRIORITY priority} mode queue1 uses {@link #priority1(Agent)};
   * in {@link #QUEUING_COMPARISON comparison} mode it uses {@link #comparison1}.</p>
   */
  public void set_queuing1(Queue.QueuingMode value) {
    // Enum constants are singletons, so == is an exact equality test here.
    if (value==this.queuing1)
      return;
    Queue.QueuingMode oldValue = this.queuing1;
    this.queuing1 = value;
    onChange_queuing1_xjal(oldValue);
    onChange();
  }

  /**
   * Re-pushes the current queuing1 mode into queue1.
   */
  protected void onChange_queuing1() {
    onChange_queuing1_xjal(queuing1);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_queuing1_xjal(Queue.QueuingMode oldValue) {
    // Switches queue1's ordering mode. Which of priority1 or comparison1 is consulted follows from
    // this mode.
    queue1.set_queuing(queuing1);
  }

  @MireMexInternalCodegenAPI
  public Queue.QueuingMode _queuing2_DefaultValue_xjal() {
    // queue2 defaults to FIFO ordering.
    return QUEUING_FIFO;
  }

  /**
   * Sets the queuing mode of queue2.
   * <p>In {@link #QUEUING_PRIORITY priority} mode queue2 uses {@link #priority2(Agent)};
   * in {@link #QUEUING_COMPARISON comparison} mode it uses {@link #comparison2}.</p>
   */
  public void set_queuing2(Queue.QueuingMode value) {
    // Equal modes return early; otherwise the mode is stored, pushed to queue2 and followed by
    // onChange.
    if (value==this.queuing2)
      return;
    Queue.QueuingMode oldValue = this.queuing2;
    this.queuing2 = value;
    onChange_queuing2_xjal(oldValue);
    onChange();
  }

  /**
   * Re-pushes the current queuing2 mode into queue2.
   */
  protected void onChange_queuing2() {
    onChange_queuing2_xjal(queuing2);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_queuing2_xjal(Queue.QueuingMode oldValue) {
    // Switches queue2's ordering mode.
    queue2.set_queuing(queuing2);
  }

  @MireMexInternalCodegenAPI
  public boolean _enableTimeout1_DefaultValue_xjal() {
    // Timeouts are off by default for queue1.
    return false;
  }

  /**
   * Sets whether entities waiting in queue1 leave through outTimeout1 once their timeout expires.
   */
  public void set_enableTimeout1(boolean value) {
    // Equal flags return early; otherwise the flag is stored, pushed to queue1 and followed by
    // onChange.
    if (value==this.enableTimeout1)
      return;
    boolean oldValue = this.enableTimeout1;
    this.enableTimeout1 = value;
    onChange_enableTimeout1_xjal(oldValue);
    onChange();
  }

  /**
   * Re-pushes the current enableTimeout1 flag into queue1.
   */
  protected void onChange_enableTimeout1() {
    onChange_enableTimeout1_xjal(enableTimeout1);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_enableTimeout1_xjal(boolean oldValue) {
    // Turns queue1's timeout on or off. The timeout length itself comes from timeout1 through
    // queue1Timeout.
    queue1.set_enableTimeout(enableTimeout1);
  }

  /**
   * The value of timeout (in seconds) for first queued entities waiting in the queue.
   * <p>Default value is 100</p>.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
  public double timeout1(T1 agent) {
    // Returns 100 seconds for every agent by default. queue1's timeout override calls
    // queue1Timeout, which requests this value in SECOND, so no conversion takes place.
    return 100;
  }

  public final double timeout1(T1 agent, TimeUnits units) {
    // Converts the seconds returned by timeout1 into the requested units. For SECOND, the value
    // 100 stays 100.
    return SECOND.convertTo(timeout1(agent), units);
  }

  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsForCodeOf_timeout1() {
    // Reports SECOND as the units of timeout1's code, matching getUnitsForCodeOf_timeout in
    // queue1's override.
    return SECOND;
  }

  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsOf_timeout1() {
    // Reports SECOND as the display units of timeout1.
    return SECOND;
  }

  @MireMexInternalCodegenAPI
  public boolean _enableTimeout2_DefaultValue_xjal() {
    // Timeouts are off by default for queue2.
    return false;
  }

  /**
   * Sets whether entities waiting in queue2 leave through outTimeout2 once their timeout expires.
   */
  public void set_enableTimeout2(boolean value) {
    // Equal flags return early; otherwise the flag is stored, pushed to queue2 and followed by
    // onChange.
    if (value==this.enableTimeout2)
      return;
    boolean oldValue = this.enableTimeout2;
    this.enableTimeout2 = value;
    onChange_enableTimeout2_xjal(oldValue);
    onChange();
  }

  /**
   * Re-pushes the current enableTimeout2 flag into queue2.
   */
  protected void onChange_enableTimeout2() {
    onChange_enableTimeout2_xjal(enableTimeout2);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_enableTimeout2_xjal(boolean oldValue) {
    // Turns queue2's timeout on or off; the length comes from timeout2.
    queue2.set_enableTimeout(enableTimeout2);
  }

  /**
   * The value of timeout (in seconds) for second queued entities waiting in the queue.
   * <p>Default value is 100</p>.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
  public double timeout2(T2 agent) {
    // Returns 100 seconds for every T2 agent by default, read through queue2Timeout.
    return 100;
  }

  public final double timeout2(T2 agent, TimeUnits units) {
    // Seconds-to-units conversion of timeout2; queue2Timeout asks for SECOND.
    return SECOND.convertTo(timeout2(agent), units);
  }

  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsForCodeOf_timeout2() {
    // Reports SECOND as the units of timeout2's code.
    return SECOND;
  }

  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsOf_timeout2() {
    // Reports SECOND as the display units of timeout2.
    return SECOND;
  }

  @MireMexInternalCodegenAPI
  public boolean _enablePreemption1_DefaultValue_xjal() {
    // Preemption is off by default for queue1.
    return false;
  }

  /**
   * Sets whether preemption is enabled in queue1.
   */
  public void set_enablePreemption1(boolean value) {
    // Equal flags return early; otherwise the flag is stored, pushed to queue1 and followed by
    // onChange.
    if (value==this.enablePreemption1)
      return;
    boolean oldValue = this.enablePreemption1;
    this.enablePreemption1 = value;
    onChange_enablePreemption1_xjal(oldValue);
    onChange();
  }

  /**
   * Re-pushes the current enablePreemption1 flag into queue1.
   */
  protected void onChange_enablePreemption1() {
    onChange_enablePreemption1_xjal(enablePreemption1);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_enablePreemption1_xjal(boolean oldValue) {
    // Toggles preemption in queue1. Preempted agents leave through queue1.outPreempted, which
    // outPreempted1 is mapped to.
    queue1.set_enablePreemption(enablePreemption1);
  }

  @MireMexInternalCodegenAPI
  public boolean _enablePreemption2_DefaultValue_xjal() {
    // Preemption is off by default for queue2.
    return false;
  }

  /**
   * Sets whether preemption is enabled in queue2.
   */
  public void set_enablePreemption2(boolean value) {
    // Equal flags return early; otherwise the flag is stored, pushed to queue2 and followed by
    // onChange.
    if (value==this.enablePreemption2)
      return;
    boolean oldValue = this.enablePreemption2;
    this.enablePreemption2 = value;
    onChange_enablePreemption2_xjal(oldValue);
    onChange();
  }

  /**
   * Re-pushes the current enablePreemption2 flag into queue2.
   */
  protected void onChange_enablePreemption2() {
    onChange_enablePreemption2_xjal(enablePreemption2);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_enablePreemption2_xjal(boolean oldValue) {
    // Toggles preemption in queue2.
    queue2.set_enablePreemption(enablePreemption2);
  }

  @MireMexInternalCodegenAPI
  public boolean _restoreEntityLocationOnExit_DefaultValue_xjal() {
    // Both queues restore location on exit by default.
    return true;
  }

  /**
   * Sets whether both queues restore the entity location on exit.
   * <p>Default value is true.</p>
   */
  public void set_restoreEntityLocationOnExit(boolean value) {
    // A single flag drives both queues, so there is no way to set it for one queue only.
    if (value==this.restoreEntityLocationOnExit)
      return;
    boolean oldValue = this.restoreEntityLocationOnExit;
    this.restoreEntityLocationOnExit = value;
    onChange_restoreEntityLocationOnExit_xjal(oldValue);
    onChange();
  }

  /**
   * Re-pushes the current flag into both queues.
   */
  protected void onChange_restoreEntityLocationOnExit() {
    onChange_restoreEntityLocationOnExit_xjal(restoreEntityLocationOnExit);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_restoreEntityLocationOnExit_xjal(boolean oldValue) {
    // queue1 and queue2 always receive the same value here.
    queue1.set_restoreEntityLocationOnExit(restoreEntityLocationOnExit);
    queue2.set_restoreEntityLocationOnExit(restoreEntityLocationOnExit);
  }

  @MireMexInternalCodegenAPI
  public boolean _forceStatisticsCollection_DefaultValue_xjal() {
    // Forced statistics collection is off by default.
    return false;
  }

  /**
   * Sets whether statistics are collected even when the base block would not collect them.
   * <p>Default value is false.</p>
   */
  public void set_forceStatisticsCollection(boolean value) {
    // Equal flags return early; otherwise the flag is stored, pushed to both queues and followed
    // by onChange.
    if (value==this.forceStatisticsCollection)
      return;
    boolean oldValue = this.forceStatisticsCollection;
    this.forceStatisticsCollection = value;
    onChange_forceStatisticsCollection_xjal(oldValue);
    onChange();
  }

  /**
   * Re-pushes the current flag into both queues.
   */
  protected void onChange_forceStatisticsCollection() {
    onChange_forceStatisticsCollection_xjal(forceStatisticsCollection);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_forceStatisticsCollection_xjal(boolean oldValue) {
    // Both queues receive the flag. isStatisticsCollected on Match also reads it.
    queue1.set_forceStatisticsCollection(forceStatisticsCollection);
    queue2.set_forceStatisticsCollection(forceStatisticsCollection);
  }

  /**
   * Called when a first queued entity enters queue1.
   * @param agent the first queued entity entering the block.
   */
  public void onEnter1(T1 agent) {
  }

  /**
   * Called when a second queued entity enters queue2.
   * @param agent the second queued entity entering the block.
   */
  public void onEnter2(T2 agent) {
  }

  /**
   * The code placed into this method will be executed immediately after two entities are matched.
   * @param entity1 the first queued entity which is matched.
   * @param entity2 the second queued entity which is matched.
   */
  public void onMatch(T1 entity1, T2 entity2) {
  }

  /**
   * Called when a first queued entity exits through port out1.
   * @param agent the first queued entity which exits port out1.
   */
  public void onExit1(T1 agent) {
  }

  /**
   * Called when a second queued entity exits through port out2.
   * @param agent the second queued entity which exits port out2.
   */
  public void onExit2(T2 agent) {
  }

  /**
   * Called when a first queued entity leaves queue1 because of timeout.
   * @param agent the first queued entity leaving because of timeout.
   */
  public void onExitTimeout1(T1 agent) {
  }

  /**
   * Called when a second queued entity leaves queue2 because of timeout.
   * @param agent the second queued entity leaving because of timeout.
   */
  public void onExitTimeout2(T2 agent) {
  }

  /**
   * Called when a first queued entity preempted from queue1 exits.
   * @param entity the entity preempted from queue1.
   */
  public void onExitPreempted1(T1 entity) {

  }

  /**
   * Called when a second queued entity preempted from queue2 exits.
   * @param entity the entity preempted from queue2.
   */
  public void onExitPreempted2(T2 entity) {

  }

  /**
   * Resets the fields only, without the setters, so existing queues are not updated. The values
   * reach the queues later, when doCreate runs configureQueue1 and configureQueue2.
   */
  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    capacity1 = _capacity1_DefaultValue_xjal();
    maximumCapacity1 = _maximumCapacity1_DefaultValue_xjal();
    capacity2 = _capacity2_DefaultValue_xjal();
    maximumCapacity2 = _maximumCapacity2_DefaultValue_xjal();
    entityLocation1 = _entityLocation1_DefaultValue_xjal();
    entityLocation2 = _entityLocation2_DefaultValue_xjal();
    queuing1 = _queuing1_DefaultValue_xjal();
    queuing2 = _queuing2_DefaultValue_xjal();
    enableTimeout1 = _enableTimeout1_DefaultValue_xjal();
    enableTimeout2 = _enableTimeout2_DefaultValue_xjal();
    enablePreemption1 = _enablePreemption1_DefaultValue_xjal();
    enablePreemption2 = _enablePreemption2_DefaultValue_xjal();
    restoreEntityLocationOnExit = _restoreEntityLocationOnExit_DefaultValue_xjal();
    forceStatisticsCollection = _forceStatisticsCollection_DefaultValue_xjal();
  }

  /**
   * Sets a parameter by name. With useSetter true the set_ method runs, which updates the queues
   * and calls onChange; with false only the field changes. Boolean parameters are unboxed, so a
   * null newValue throws NullPointerException and a non-Boolean throws ClassCastException. Names
   * not listed here go to the superclass.
   */
  @Override
  public boolean setParameter(String name, Object newValue, boolean useSetter) {
    switch (name) {
      case "capacity1":
        // Any Number is accepted and truncated by intValue; for example 12.7 becomes 12.
        if (useSetter) set_capacity1(((Number)newValue).intValue()); else capacity1 = ((Number)newValue).intValue();
        return true;
      case "maximumCapacity1":
        if (useSetter) set_maximumCapacity1((Boolean)newValue); else maximumCapacity1 = (Boolean)newValue;
        return true;
      case "capacity2":
        if (useSetter) set_capacity2(((Number)newValue).intValue()); else capacity2 = ((Number)newValue).intValue();
        return true;
      case "maximumCapacity2":
        if (useSetter) set_maximumCapacity2((Boolean)newValue); else maximumCapacity2 = (Boolean)newValue;
        return true;
      case "entityLocation1":
        if (useSetter) set_entityLocation1((AnimationStaticLocationProvider)newValue); else entityLocation1 = (AnimationStaticLocationProvider)newValue;
        return true;
      case "entityLocation2":
        if (useSetter) set_entityLocation2((AnimationStaticLocationProvider)newValue); else entityLocation2 = (AnimationStaticLocationProvider)newValue;
        return true;
      case "queuing1":
        if (useSetter) set_queuing1((Queue.QueuingMode)newValue); else queuing1 = (Queue.QueuingMode)newValue;
        return true;
      case "queuing2":
        if (useSetter) set_queuing2((Queue.QueuingMode)newValue); else queuing2 = (Queue.QueuingMode)newValue;
        return true;
      case "enableTimeout1":
        if (useSetter) set_enableTimeout1((Boolean)newValue); else enableTimeout1 = (Boolean)newValue;
        return true;
      case "enableTimeout2":
        if (useSetter) set_enableTimeout2((Boolean)newValue); else enableTimeout2 = (Boolean)newValue;
        return true;
      case "enablePreemption1":
        if (useSetter) set_enablePreemption1((Boolean)newValue); else enablePreemption1 = (Boolean)newValue;
        return true;
      case "enablePreemption2":
        if (useSetter) set_enablePreemption2((Boolean)newValue); else enablePreemption2 = (Boolean)newValue;
        return true;
      case "restoreEntityLocationOnExit":
        if (useSetter) set_restoreEntityLocationOnExit((Boolean)newValue); else restoreEntityLocationOnExit = (Boolean)newValue;
        return true;
      case "forceStatisticsCollection":
        if (useSetter) set_forceStatisticsCollection((Boolean)newValue); else forceStatisticsCollection = (Boolean)newValue;
        return true;
    }
    // Only reached for names not handled above. The superclass result becomes the return value.
    return super.setParameter(name, newValue, useSetter);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getParameter(String name) {
    switch (name) {
      case "capacity1":
        return (T)(Integer)capacity1;
      case "maximumCapacity1":
        return (T)(Boolean)maximumCapacity1;
      case "capacity2":
        return (T)(Integer)capacity2;
      case "maximumCapacity2":
        return (T)(Boolean)maximumCapacity2;
      case "entityLocation1":
        return (T)entityLocation1;
      case "entityLocation2":
        return (T)entityLocation2;
      case "queuing1":
        return (T)queuing1;
      case "queuing2":
        return (T)queuing2;
      case "enableTimeout1":
        return (T)(Boolean)enableTimeout1;
      case "enableTimeout2":
        return (T)(Boolean)enableTimeout2;
      case "enablePreemption1":
        return (T)(Boolean)enablePreemption1;
      case "enablePreemption2":
        return (T)(Boolean)enablePreemption2;
      case "restoreEntityLocationOnExit":
        return (T)(Boolean)restoreEntityLocationOnExit;
      case "forceStatisticsCollection":
        return (T)(Boolean)forceStatisticsCollection;
    }
    return super.getParameter(name);
  }

  /**
   * Lists the superclass names first, then these fourteen names in a fixed order. The array is
   * cached in a static field, and every later call returns that same array object.
   */
  @Override
  public String[] getParameterNames() {
    String[] names = parameterNames;
    if (names == null) {
      // A mutable copy is needed because the list returned by Arrays.asList cannot grow.
      List<String> tempNamesList = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
      tempNamesList.add("capacity1");
      tempNamesList.add("maximumCapacity1");
      tempNamesList.add("capacity2");
      tempNamesList.add("maximumCapacity2");
      tempNamesList.add("entityLocation1");
      tempNamesList.add("entityLocation2");
      tempNamesList.add("queuing1");
      tempNamesList.add("queuing2");
      tempNamesList.add("enableTimeout1");
      tempNamesList.add("enableTimeout2");
      tempNamesList.add("enablePreemption1");
      tempNamesList.add("enablePreemption2");
      tempNamesList.add("restoreEntityLocationOnExit");
      tempNamesList.add("forceStatisticsCollection");
      names = tempNamesList.toArray(new String[tempNamesList.size()]);
      parameterNames = names;
    }
    return names;
  }

  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    // Returns the static map shared by all Match instances.
    return elementDescriptors;
  }

  /**
   * Names each embedded block by identity comparison, and falls back to the superclass for any
   * other agent.
   */
  @Override
  public String getNameOf(Agent obj) {
    if (obj == queue1) {
      return "queue1";
    }
    if (obj == queue2) {
      return "queue2";
    }
    if (obj == exit1) {
      return "exit1";
    }
    if (obj == exit2) {
      return "exit2";
    }
    return super.getNameOf(obj);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent child) {
    return super.getAnimationSettingsOf(child);
  }

  @Override
  public String getNameOf(AgentList<?> block) {
    return super.getNameOf(block);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> block) {
    return super.getAnimationSettingsOf(block);
  }

  /**
   * Builds queue1 as an anonymous Queue whose callbacks all route back into Match through the
   * private queue1 methods. Database logging is disabled, and the timeout units are fixed to
   * SECOND to agree with queue1Timeout.
   */
  protected Queue<T1> instantiate_queue1_xjal() {
    return new Queue<T1>(getEngine(), this, null) {
      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType _type) {
        return false;
      }

      @Override
      public double priority(T1 agent) {
        return Match.this.queue1Priority(this, agent);
      }

      @Override
      public boolean comparison(T1 obj1, T1 obj2) {
        return Match.this.queue1Comparison(this, obj1, obj2);
      }

      @Override
      public double timeout(T1 agent) {
        // The queue's timeout is taken from timeout1 in seconds.
        return Match.this.queue1Timeout(this, agent);
      }

      @Override
      @MireMexInternalCodegenAPI
      public TimeUnits getUnitsForCodeOf_timeout() {
        return SECOND;
      }

      @Override
      public void onEnter(T1 agent) {
        // Entry into queue1 is the trigger for matching, through queue1OnEnter.
        Match.this.queue1OnEnter(this, agent);
      }

      @Override
      public void onExitTimeout(T1 agent) {
        Match.this.queue1OnExitTimeout(this, agent);
      }

      @Override
      public void onExitPreempted(T1 agent) {
        Match.this.queue1OnExitPreempted(this, agent);
      }
    };
  }

  /**
   * Copies the parameter fields straight into queue1's public fields, without its setters.
   * doCreate calls this before queue1.createAsEmbedded, so the queue is created with these values.
   */
  private void configureQueue1(Queue<T1> me, TableInput _parameters) {
    me.capacity = capacity1;
    me.maximumCapacity = maximumCapacity1;
    me.entityLocation = entityLocation1;
    me.queuing = queuing1;
    me.enableTimeout = enableTimeout1;
    me.enablePreemption = enablePreemption1;
    me.restoreEntityLocationOnExit = restoreEntityLocationOnExit;
    me.forceStatisticsCollection = forceStatisticsCollection;
  }

  @MireMexInternalCodegenAPI
  private void setQueue1Speed(Queue<T1> me, final TableInput _parameters) {
    // Fixed speed of 10 MPS applied to queue1 before it is created.
    me.setSpeed(10,MPS);
  }

  /**
   * Mirror of instantiate_queue1_xjal for queue2, routing every callback to the queue2 methods.
   */
  protected Queue<T2> instantiate_queue2_xjal() {
    return new Queue<T2>(getEngine(), this, null) {
      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType _type) {
        return false;
      }

      @Override
      public double priority(T2 agent) {
        return Match.this.queue2Priority(this, agent);
      }

      @Override
      public boolean comparison(T2 obj1, T2 obj2) {
        return Match.this.queue2Comparison(this, obj1, obj2);
      }

      @Override
      public double timeout(T2 agent) {
        return Match.this.queue2Timeout(this, agent);
      }

      @Override
      @MireMexInternalCodegenAPI
      public TimeUnits getUnitsForCodeOf_timeout() {
        return SECOND;
      }

      @Override
      public void onEnter(T2 agent) {
        // Entry into queue2 triggers matching through queue2OnEnter.
        Match.this.queue2OnEnter(this, agent);
      }

      @Override
      public void onExitTimeout(T2 agent) {
        Match.this.queue2OnExitTimeout(this, agent);
      }

      @Override
      public void onExitPreempted(T2 agent) {
        Match.this.queue2OnExitPreempted(this, agent);
      }
    };
  }

  /**
   * Copies queue2's parameter fields straight into its public fields. The two shared flags get the
   * same values that queue1 receives.
   */
  private void configureQueue2(Queue<T2> me, TableInput _parameters) {
    me.capacity = capacity2;
    me.maximumCapacity = maximumCapacity2;
    me.entityLocation = entityLocation2;
    me.queuing = queuing2;
    me.enableTimeout = enableTimeout2;
    me.enablePreemption = enablePreemption2;
    me.restoreEntityLocationOnExit = restoreEntityLocationOnExit;
    me.forceStatisticsCollection = forceStatisticsCollection;
  }

  @MireMexInternalCodegenAPI
  private void setQueue2Speed(Queue<T2> me, final TableInput _parameters) {
    // Fixed speed of 10 MPS applied to queue2 before it is created.
    me.setSpeed(10,MPS);
  }

  /**
   * Builds exit1 as an anonymous Enter block. Its onEnter callback is forwarded to onExit1, so the
   * user's exit hook runs when exit1 reports the agent's entry.
   */
  protected Enter<T1> instantiate_exit1_xjal() {
    return new Enter<T1>(getEngine(), this, null) {
      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType _type) {
        return false;
      }

      @Override
      public void onEnter(T1 agent) {
        Match.this.exit1OnExit(this, agent);
      }
    };
  }

  /**
   * Resets exit1's four parameters to exit1's own defaults before creation; Match exposes none of
   * them.
   */
  private void configureExit1(Enter<T1> me, TableInput _parameters) {
    me.locationType = me._locationType_DefaultValue_xjal();
    me.locationXYZInNetwork = me._locationXYZInNetwork_DefaultValue_xjal();
    me.addToCustomPopulation = me._addToCustomPopulation_DefaultValue_xjal();
    me.pushProtocol = me._pushProtocol_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void setExit1Speed(Enter<T1> me, final TableInput _parameters) {
    // Fixed speed of 10 MPS for exit1.
    me.setSpeed(10,MPS);
  }

  /**
   * Same construction as exit1 for T2 agents, forwarding onEnter to onExit2.
   */
  protected Enter<T2> instantiate_exit2_xjal() {
    return new Enter<T2>(getEngine(), this, null) {
      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType _type) {
        return false;
      }

      @Override
      public void onEnter(T2 agent) {
        Match.this.exit2OnExit(this, agent);
      }
    };
  }

  /**
   * Resets exit2's parameters to its own defaults.
   */
  private void configureExit2(Enter<T2> me, TableInput _parameters) {
    me.locationType = me._locationType_DefaultValue_xjal();
    me.locationXYZInNetwork = me._locationXYZInNetwork_DefaultValue_xjal();
    me.addToCustomPopulation = me._addToCustomPopulation_DefaultValue_xjal();
    me.pushProtocol = me._pushProtocol_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void setExit2Speed(Enter<T2> me, final TableInput _parameters) {
    // Fixed speed of 10 MPS for exit2.
    me.setSpeed(10,MPS);
  }

  /**
   * The queue reference is not needed; the agent's priority comes from the overridable priority1.
   */
  private double queue1Priority(Queue<T1> me, T1 agent) {
    return priority1(agent);
  }

  private boolean queue1Comparison(Queue<T1> me, T1 obj1, T1 obj2) {
    return comparison1(obj1,obj2);
  }

  /**
   * Requests timeout1 in SECOND, consistent with queue1's getUnitsForCodeOf_timeout.
   */
  private double queue1Timeout(Queue<T1> me, T1 agent) {
    return timeout1(agent,SECOND);
  }

  /**
   * The user's onEnter1 runs before tryMatch, so it sees the agent before any pairing is
   * attempted.
   */
  private void queue1OnEnter(Queue<T1> me, T1 agent) {
    onEnter1(agent);
    // The 1 tells tryMatch that the entrant is a T1 agent and that candidates come from queue2.
    tryMatch(1, agent);
  }

  /**
   * Timed-out agents go only to the user hook; they take no part in matching.
   */
  private void queue1OnExitTimeout(Queue<T1> me, T1 agent) {
    onExitTimeout1(agent);
  }

  /**
   * Preempted agents go only to the user hook.
   */
  private void queue1OnExitPreempted(Queue<T1> me, T1 agent) {
    onExitPreempted1(agent);
  }

  private double queue2Priority(Queue<T2> me, T2 agent) {
    return priority2(agent);
  }

  private boolean queue2Comparison(Queue<T2> me, T2 obj1, T2 obj2) {
    return comparison2(obj1,obj2);
  }

  private double queue2Timeout(Queue<T2> me, T2 agent) {
    return timeout2(agent,SECOND);
  }

  /**
   * Mirror of queue1OnEnter: user hook first, then matching against queue1.
   */
  private void queue2OnEnter(Queue<T2> me, T2 agent) {
    onEnter2(agent);
    // Any value other than 1 makes tryMatch treat the entrant as a T2 agent.
    tryMatch(2, agent);
  }

  private void queue2OnExitTimeout(Queue<T2> me, T2 agent) {
    onExitTimeout2(agent);
  }

  private void queue2OnExitPreempted(Queue<T2> me, T2 agent) {
    onExitPreempted2(agent);
  }

  /**
   * Runs the user's onExit1 for each T1 agent that exit1 reports.
   */
  private void exit1OnExit(Enter<T1> me, T1 agent) {
    onExit1(agent);
  }

  /**
   * Runs the user's onExit2 for each T2 agent that exit2 reports.
   */
  private void exit2OnExit(Enter<T2> me, T2 agent) {
    onExit2(agent);
  }

  // The entity that just entered a queue (its place there depends on the queuing mode) is matched
  // against the other queue in order
  private void tryMatch(int enQd, Agent entered) {
    // If either queue is empty there is nothing to pair, and the method returns before any
    // matchCondition call.
    if(queue1.size()==0 || queue2.size()==0) {
      return;
    }
    Agent agent1 = null;
    Agent agent2 = null;
    // The flag separates a real match from the case where the loop ran out and left the last
    // candidate in agent1 or agent2.
    boolean find = false;
    if(enQd==1) {
      agent1 = entered;
      // Takes the first accepting candidate in queue2's iteration order. For example, if queue2
      // yields B1, B2, B3 and matchCondition rejects B1 but accepts B2 and B3, the entrant pairs
      // with B2 and B3 keeps waiting.
      for (Agent elem2 : queue2) {
        agent2 = elem2;
        // The casts are unchecked; the arguments are used as T1 and T2 because each comes from the
        // queue of that type.
        if (matchCondition((T1) agent1, (T2) agent2)) {
          find = true;
          break;
        }
      }
    }
    else {
      agent2 = entered;
      // For a T2 entrant the scan runs over queue1, again stopping at the first accepted T1.
      for (Agent elem1 : queue1) {
        agent1 = elem1;
        if (matchCondition((T1) agent1, (T2) agent2)) {
          find = true;
          break;
        }
      }
    }
    // Without a match the entrant stays queued. tryMatch is only called on entry, so waiting
    // agents are reconsidered only as candidates when an agent enters the opposite queue.
    if(find) {
      // Both agents leave their queues before onMatch runs and before either one is passed to an
      // exit block. The values returned by remove are not checked.
      queue1.remove(agent1);
      queue2.remove(agent2);
      completeMatch((T1)agent1,(T2)agent2);
    }
  }

  /**
   * onMatch sees both agents already outside the queues. exit1 then takes the T1 agent before
   * exit2 takes the T2 agent, so the T1 partner is injected first.
   */
  private void completeMatch(T1 agent1, T2 agent2) {
    onMatch(agent1,agent2);
    exit1.take(agent1);
    exit2.take(agent2);
  }

  @Override
  public String toString() {
    // Builds a text report: header, capacities through ProcessModelingUtilities.formatValue,
    // feature flags, ports, and up to 100 agents per queue. All labels come from Messages.
    String result = getFullName() + ": Match\n";
    // Reads capacities from the queues rather than from capacity1 and capacity2, so it shows the
    // values the queues actually hold.
    result += Messages.getMessage(Messages.capacity1Label) + ProcessModelingUtilities.formatValue(queue1.capacity, queue1.maximumCapacity) + "\n";
    result += Messages.getMessage(Messages.capacity2Label) + ProcessModelingUtilities.formatValue(queue2.capacity, queue2.maximumCapacity) + "\n";
    result += Messages.getMessage(Messages.timeout1Label) + (enableTimeout1 ? Messages.getMessage(Messages.enabledText) : Messages.getMessage(Messages.disabledText)) + "\n";
    result += Messages.getMessage(Messages.timeout2Label) + (enableTimeout2 ? Messages.getMessage(Messages.enabledText) : Messages.getMessage(Messages.disabledText)) + "\n";
    result += Messages.getMessage(Messages.preemption1Label) + (enablePreemption1 ? Messages.getMessage(Messages.enabledText) : Messages.getMessage(Messages.disabledText)) + "\n";
    result += Messages.getMessage(Messages.preemption2Label) + (enablePreemption2 ? Messages.getMessage(Messages.enabledText) : Messages.getMessage(Messages.disabledText)) + "\n";
    // Input lines print the queues' in ports, while output lines print Match's own out1 and out2.
    result += Messages.getMessage(Messages.in1Label) + queue1.in + "\n";
    result += Messages.getMessage(Messages.in2Label) + queue2.in + "\n";
    result += Messages.getMessage(Messages.out1Label) + out1 + "\n";
    result += Messages.getMessage(Messages.out2Label) + out2 + "\n";
    // Timeout and preemption ports are listed only when the matching flag is on.
    if (enableTimeout1) {
      result += Messages.getMessage(Messages.outTimeout1Label) + queue1.outTimeout + "\n";
    }
    if (enableTimeout2) {
      result += Messages.getMessage(Messages.outTimeout2Label) + queue2.outTimeout + "\n";
    }
    if (enablePreemption1) {
      result += Messages.getMessage(Messages.outPreempted1Label) + queue1.outPreempted + "\n";
    }
    if (enablePreemption2) {
      result += Messages.getMessage(Messages.outPreempted2Label) + queue2.outPreempted + "\n";
    }
    result += Messages.getMessage(Messages.contains1Label) + format(queue1.size()) + "\n";
    int counter = 0;
    // Lists at most 100 agents. For 150 agents, 100 lines are written and the loop breaks, then
    // the size check below appends an ellipsis.
    for (Agent e : queue1) {
      result += "  " + e + "\n";
      // The pre-increment counts the line just written, so the break follows the 100th agent.
      if (++counter >= 100) {
        break;
      }
    }
    if (queue1.size() > 100) {
      result += "  ...";
    }
    result += Messages.getMessage(Messages.contains2Label) + format(queue2.size()) + "\n";
    // The counter is reset so queue2 gets its own limit of 100.
    counter = 0;
    for (Agent e : queue2) {
      result += "  " + e + "\n";
      if (++counter >= 100) {
        break;
      }
    }
    if (queue2.size() > 100) {
      result += "  ...";
    }
    return result;
  }

  /**
   * Removes the given first queued entity from queue1.
   * @param agent entity to be removed.
   * @return the result of removing it from queue1.
   */
  public T1 remove1(T1 agent) {
    // Removes from queue1 only; an agent waiting in queue2 is untouched.
    return queue1.remove(agent);
  }

  /**
   * Get first queued entity object at the specified position in the queue.
   */
  public T1 get1(int ind) {
    // The index follows queue1's current ordering, which depends on queuing1.
    return queue1.get(ind);
  }

  /**
   * Returns the number of entities in queue1.
   */
  public int size1() {
    // Also read by updateInfoSize1 and updateBarUtilization1.
    return queue1.size();
  }

  /**
   * Returns the number of entities in queue2.
   */
  public int size2() {
    // Also read by updateInfoSize2 and updateBarUtilization2.
    return queue2.size();
  }

  /**
   * Get second queued entity object at the specified position in the queue.
   * @param ind index of the object in queue2.
   */
  public T2 get2(int ind) {
    // The index follows queue2's current ordering.
    return queue2.get(ind);
  }

  /**
   * Removes the given second queued entity from queue2.
   * @param object entity to be removed.
   * @return the result of removing it from queue2.
   */
  public T2 remove2(T2 object) {
    // Removes from queue2 only.
    return queue2.remove(object);
  }

  @Override
  @MireMexInternalAPI
  public boolean updateCoordinates(Agent agent, boolean addChild) {
    // Both queues are asked to update, whichever one holds the agent, and the method returns true
    // in every case.
    queue1.updateCoordinates(agent, addChild);
    queue2.updateCoordinates(agent, addChild);
    return true;
  }

  @Override
  @MireMexInternalAPI
  public FlowchartActivityType defaultAgentActivityType() {
    // Agents in this block are reported with the WAIT activity type.
    return FlowchartActivityType.WAIT;
  }

  /**
   * Removes the agent from queue1, or from queue2 if queue1 did not remove it.
   * @return the removed element.
   */
  @MireMexInternalAPI
  public Agent remove(Agent obj, FlowchartBlock reason) {
    // Tries queue1 first, and asks queue2 only when queue1 returns null. If neither holds the
    // agent, the result is queue2's return value.
    Agent removed = queue1.remove(obj, reason);
    if (removed != null) {
      return removed;
    }
    return queue2.remove(obj, reason);
  }

  @Override
  public boolean isStatisticsCollected() {
    // Returns false only when the force flag is off and the superclass also reports false; every
    // other combination gives true.
    if (!forceStatisticsCollection && !super.isStatisticsCollected()) {
      return false;
    }
    return true;
  }

  private double currentTime() {
    // Wraps time() for use inside this class.
    return time();
  }

  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    // Match declares no public presentation.
    return false;
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent child) {
    return super.isEmbeddedAgentPresentationVisible(child);
  }

  /**
   * Relative outline points of the click sensor: (0,0), (0,48), (48,48), (48,9), (39,0), a square
   * with one corner cut. A fresh array is returned on each call.
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDX_xjal() {
    return new double[] {0,0,48,48,39 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDY_xjal() {
    return new double[] {0,48,48,9,0 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDZ_xjal() {
    return new double[] {0,0,0,0,0 };
  }

  /**
   * Triangle points (0,0), (10,10), (10,0) of the info button.
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDX_xjal() {
    return new double[] {0,10,10 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDY_xjal() {
    return new double[] {0,10,0 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDZ_xjal() {
    return new double[] {0,0,0 };
  }

  /**
   * Arrow-like polyline points (0,0), (0,7), (-5,11).
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _iconPolyline3_pointsDX_xjal() {
    return new double[] {0,0,-5 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconPolyline3_pointsDY_xjal() {
    return new double[] {0,7,11 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconPolyline3_pointsDZ_xjal() {
    return new double[] {0,0,0 };
  }

  /**
   * These points mirror iconPolyline3 through the origin. -8.57E-16 and 4.9999999999999982 are
   * floating results for 0 and 5, which give (0,0), (0,-7), (5,-11).
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _iconPolyline4_pointsDX_xjal() {
    return new double[] {0,-8.572527594031472E-016,4.9999999999999982 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconPolyline4_pointsDY_xjal() {
    return new double[] {0,-7,-11 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconPolyline4_pointsDZ_xjal() {
    return new double[] {0,0,0 };
  }

  /**
   * Called by doCreate before level.initialize. The addAll call lists no elements, so this adds no
   * shapes to level.
   */
  @MireMexInternalCodegenAPI
  private void addLevelElements() {
    level.addAll(
    );
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean onShapeClick(int shapeId, int modifiers, double x, double y) {
    // Handles clicks by shape id. The click sensor returns true and the info button and info group
    // return false; any other id goes to the superclass.
    switch(shapeId)
    {
      case _iconClickSensor:
        return true;
      case _iconInfoButton:
        // Toggles the counters, which is the same as setting visibility to the negation of
        // isCountersVisible.
        if(!isCountersVisible())
          setCountersVisible(true);
        else
          setCountersVisible(false);
        return false;
      case _iconInfo:
        // Clicking the counter group itself always hides it.
        setCountersVisible(false);
        return false;
      default:
        return super.onShapeClick(shapeId, modifiers, x, y);
    }
  }

  /**
   * Reapplies a fixed position and shows the in2 count at every refresh.
   */
  @MireMexInternalCodegenAPI
  private void updateInfoIn2(ShapeText _shape) {
    _shape.setX(-1);
    _shape.setY(10);
    _shape.setText(in2.count());
  }

  /**
   * Reapplies a fixed position and shows the out2 count at every refresh.
   */
  @MireMexInternalCodegenAPI
  private void updateInfoOut2(ShapeText _shape) {
    _shape.setX(51);
    _shape.setY(10);
    _shape.setText(out2.count());
  }

  /**
   * Shows how many agents currently wait in queue2.
   */
  @MireMexInternalCodegenAPI
  private void updateInfoSize2(ShapeText _shape) {
    _shape.setX(25);
    _shape.setY(25);
    _shape.setText(size2());
  }

  @MireMexInternalCodegenAPI
  private void updateInfoOutPT2(ShapeText _shape) {
    // The text is shown only once something has left through outPreempted2 or outTimeout2. For
    // example, 2 preempted and 3 timed-out agents display as "2 / 3".
    boolean v = outPreempted2.count() + outTimeout2.count() > 0;
    _shape.setVisible(v);
    if(v) {
      _shape.setX(42);
      _shape.setY(25);
      _shape.setText(format(outPreempted2.count())+" / "+format(outTimeout2.count()));
    }
  }

  /**
   * Shows the in1 count at a fixed position above the queue2 counters.
   */
  @MireMexInternalCodegenAPI
  private void updateInfoIn1(ShapeText _shape) {
    _shape.setX(-1);
    _shape.setY(-23);
    _shape.setText(in1.count());
  }

  /**
   * Shows how many agents currently wait in queue1.
   */
  @MireMexInternalCodegenAPI
  private void updateInfoSize1(ShapeText _shape) {
    _shape.setX(25);
    _shape.setY(-37);
    _shape.setText(size1());
  }

  /**
   * Shows the out1 count.
   */
  @MireMexInternalCodegenAPI
  private void updateInfoOut1(ShapeText _shape) {
    _shape.setX(51);
    _shape.setY(-23);
    _shape.setText(out1.count());
  }

  @MireMexInternalCodegenAPI
  private void updateInfoOutPT1(ShapeText _shape) {
    // Same rule as updateInfoOutPT2, applied to queue1's preemption and timeout ports.
    boolean v = outPreempted1.count() + outTimeout1.count() > 0;
    _shape.setVisible(v);
    if(v) {
      _shape.setX(42);
      _shape.setY(-37);
      _shape.setText(format(outPreempted1.count())+" / "+format(outTimeout1.count()));
    }
  }

  @MireMexInternalCodegenAPI
  private void updateCountersVisibility(ShapeGroup _shape) {
    // Keeps the iconInfo group's visibility in step with the flag that onShapeClick toggles.
    _shape.setVisible(isCountersVisible());
  }

  @MireMexInternalCodegenAPI
  private void updateBackgroundColor(ShapeRectangle _shape) {
    // selectLightColor receives true as soon as either input port has a positive count.
    _shape.setFillColor(ColorPalette.selectLightColor(in1.count()>0 || in2.count()>0));
  }

  @MireMexInternalCodegenAPI
  private void updateBarUtilization1(ShapeRectangle _shape) {
    Color c = ColorPalette.DEEP_BLUE;
    // The width comes from ColorPalette.rampedValue using the current size, capacity1,
    // maximumCapacity1 and 50. It is recomputed at every refresh, so a capacity1 value changed
    // without the setter still affects the bar.
    double x = ColorPalette.rampedValue(size1(),capacity1,maximumCapacity1,50);
    _shape.setWidth(x);
    _shape.setFillColor(c);
  }

  @MireMexInternalCodegenAPI
  private void updateBarUtilization2(ShapeRectangle _shape) {
    // Same bar computation as updateBarUtilization1, using queue2's size and capacity.
    Color c = ColorPalette.DEEP_BLUE;
    double x = ColorPalette.rampedValue(size2(),capacity2,maximumCapacity2,50);
    _shape.setWidth(x);
    _shape.setFillColor(c);
  }

  @MireMexInternalCodegenAPI
  private void updateInfoButtonFill(ShapePolyLine _shape) {
    // Refills the info button with ROYAL_BLUE at every refresh.
    _shape.setFillColor(ColorPalette.ROYAL_BLUE);
  }

  @MireMexInternalCodegenAPI
  private void updateLineColor(ShapeLine _shape) {
    // Recolors the info button's line white at every refresh.
    _shape.setColor(ColorConstants.white);
  }

  /**
   * Returns the array of model elements levels.
   */
  public Level[] getLevels() {
    // Returns the internal array itself, which holds the single level.
    return levels;
  }

  /**
   * Called from createLevels during construction. Each dynamic shape overrides
   * updateDynamicProperties to run its Match updater before calling super.
   */
  @MireMexInternalCodegenAPI
  private void createIconShapes() {
    iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D,true,51,36,0,null,null,5,_iconClickSensor_pointsDX_xjal(),_iconClickSensor_pointsDY_xjal(),_iconClickSensor_pointsDZ_xjal(),true,10,1,LINE_STYLE_SOLID) {
      @MireMexInternalCodegenAPI
      public boolean  onClick(double x, double y) {
        // Routes the click to onShapeClick with this shape's id; a modifiers value of 0 is always
        // passed.
        return Match.this.onShapeClick(_iconClickSensor, 0, x, y);
      }
    };
    iconInfoIn2 = new ShapeText(SHAPE_DRAW_2D,true,9,12,0,0,ColorConstants.blue,"0",_iconInfoIn2_Font,ALIGNMENT_RIGHT) {
      @Override
      public void updateDynamicProperties()
      {
        updateInfoIn2(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoOut2 = new ShapeText(SHAPE_DRAW_2D,true,43,11,0,0,ColorConstants.blue,"0",_iconInfoOut2_Font,ALIGNMENT_LEFT) {
      @Override
      public void updateDynamicProperties()
      {
        updateInfoOut2(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoSize2 = new ShapeText(SHAPE_DRAW_2D,true,23,12,0,0,ColorConstants.blue,"0",_iconInfoSize2_Font,ALIGNMENT_RIGHT) {
      @Override
      public void updateDynamicProperties()
      {
        updateInfoSize2(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoOutPT2 = new ShapeText(SHAPE_DRAW_2D,true,33,11,0,0,ColorConstants.blue,"0",_iconInfoOutPT2_Font,ALIGNMENT_LEFT) {
      @Override
      public void updateDynamicProperties()
      {
        updateInfoOutPT2(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoIn1 = new ShapeText(SHAPE_DRAW_2D,true,9,-24,0,0,ColorConstants.blue,"0",_iconInfoIn1_Font,ALIGNMENT_RIGHT) {
      @Override
      public void updateDynamicProperties()
      {
        updateInfoIn1(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoSize1 = new ShapeText(SHAPE_DRAW_2D,true,24,-24,0,0,ColorConstants.blue,"0",_iconInfoSize1_Font,ALIGNMENT_RIGHT) {
      @Override
      public void updateDynamicProperties()
      {
        updateInfoSize1(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoOut1 = new ShapeText(SHAPE_DRAW_2D,true,42,-24,0,0,ColorConstants.blue,"0",_iconInfoOut1_Font,ALIGNMENT_LEFT) {
      @Override
      public void updateDynamicProperties()
      {
        updateInfoOut1(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoOutPT1 = new ShapeText(SHAPE_DRAW_2D,true,32,-24,0,0,ColorConstants.blue,"0",_iconInfoOutPT1_Font,ALIGNMENT_LEFT) {
      @Override
      public void updateDynamicProperties()
      {
        updateInfoOutPT1(this);
        super.updateDynamicProperties();
      }
    };
    iconBackground = new ShapeRectangle(SHAPE_DRAW_2D,true,50,35,0,0,null,_iconBackground_Fill_Color,50,50,10,1,LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties()
      {
        updateBackgroundColor(this);
        super.updateDynamicProperties();
      }
    };
    // Both utilization bars are rotated by Math.PI. Their width is replaced by
    // updateBarUtilization1 and updateBarUtilization2.
    iconBarUtilization1 = new ShapeRectangle(SHAPE_DRAW_2D,true,100,60,0,Math.PI,null,_iconBarUtilization1_Fill_Color,5,25,10,1,LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties()
      {
        updateBarUtilization1(this);
        super.updateDynamicProperties();
      }
    };
    iconBarUtilization2 = new ShapeRectangle(SHAPE_DRAW_2D,true,100,85,0,Math.PI,null,_iconBarUtilization2_Fill_Color,5,25,10,1,LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties()
      {
        updateBarUtilization2(this);
        super.updateDynamicProperties();
      }
    };
    // Like the click sensor, this polyline forwards its clicks to onShapeClick, under the info
    // button id.
    iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D,true,90,35,0,null,null,3,_iconInfoButton_pointsDX_xjal(),_iconInfoButton_pointsDY_xjal(),_iconInfoButton_pointsDZ_xjal(),true,10,1,LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties()
      {
        updateInfoButtonFill(this);
        super.updateDynamicProperties();
      }

      @MireMexInternalCodegenAPI
      public boolean  onClick(double x, double y) {
        return Match.this.onShapeClick(_iconInfoButton, 0, x, y);
      }
    };
    iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D,true,90,35,0,null,10,10,0,1,10,LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties()
      {
        updateLineColor(this);
        super.updateDynamicProperties();
      }
    };
    // White lines and the two polylines below are static: they are not subclassed, so nothing
    // updates them; they form the iconMnemonic group.
    iconLine4 = new ShapeLine(SHAPE_DRAW_2D,true,-4,-7,0,ColorConstants.white,-14,0,0,2,10,LINE_STYLE_SOLID);
    iconLine5 = new ShapeLine(SHAPE_DRAW_2D,true,-4,-6,0,ColorConstants.white,0,-8,0,2,10,LINE_STYLE_SOLID);
    iconLine6 = new ShapeLine(SHAPE_DRAW_2D,true,-9,-7,0,ColorConstants.white,0,-6,0,2,10,LINE_STYLE_SOLID);
    iconLine7 = new ShapeLine(SHAPE_DRAW_2D,true,-4,-13,0,ColorConstants.white,-14,0,0,2,10,LINE_STYLE_SOLID);
    iconLine21 = new ShapeLine(SHAPE_DRAW_2D,true,18,-10,0,ColorConstants.white,-22,0,0,2,10,LINE_STYLE_SOLID);
    iconLine8 = new ShapeLine(SHAPE_DRAW_2D,true,-14,-7,0,ColorConstants.white,0,-6,0,2,10,LINE_STYLE_SOLID);
    iconLine9 = new ShapeLine(SHAPE_DRAW_2D,true,-9,13,0,ColorConstants.white,0,-6,0,2,10,LINE_STYLE_SOLID);
    iconLine10 = new ShapeLine(SHAPE_DRAW_2D,true,-4,13,0,ColorConstants.white,-14,0,0,2,10,LINE_STYLE_SOLID);
    iconLine11 = new ShapeLine(SHAPE_DRAW_2D,true,-14,13,0,ColorConstants.white,0,-6,0,2,10,LINE_STYLE_SOLID);
    iconLine22 = new ShapeLine(SHAPE_DRAW_2D,true,18,10,0,ColorConstants.white,-22,0,0,2,10,LINE_STYLE_SOLID);
    iconLine12 = new ShapeLine(SHAPE_DRAW_2D,true,-4,7,0,ColorConstants.white,-14,0,0,2,10,LINE_STYLE_SOLID);
    iconLine13 = new ShapeLine(SHAPE_DRAW_2D,true,-4,14,0,ColorConstants.white,0,-8,0,2,10,LINE_STYLE_SOLID);
    iconPolyline3 = new ShapePolyLine(SHAPE_DRAW_2D,true,9,-10,0,ColorConstants.white,null,3,_iconPolyline3_pointsDX_xjal(),_iconPolyline3_pointsDY_xjal(),_iconPolyline3_pointsDZ_xjal(),false,10,2,LINE_STYLE_SOLID);
    iconPolyline4 = new ShapePolyLine(SHAPE_DRAW_2D,true,7,10,0,ColorConstants.white,null,3,_iconPolyline4_pointsDX_xjal(),_iconPolyline4_pointsDY_xjal(),_iconPolyline4_pointsDZ_xjal(),false,10,2,LINE_STYLE_SOLID);
  }

  /**
   * Called from doCreate, so it relies on createIconShapes having already run in the constructor.
   * It groups the eight counter texts into iconInfo and the static lines into iconMnemonic.
   */
  @MireMexInternalCodegenAPI
  private void createIconGroups() {
    // The group hides or shows all eight counters together and forwards its own clicks under the
    // info group id.
    iconInfo = new ShapeGroup(this,SHAPE_DRAW_2D,true,50,60,0,0,new Object[] {iconInfoIn2,iconInfoOut2,iconInfoSize2,iconInfoOutPT2,iconInfoIn1,iconInfoSize1,iconInfoOut1,iconInfoOutPT1 }) {
      @Override
      public void updateDynamicProperties()
      {
        updateCountersVisibility(this);
        super.updateDynamicProperties();
      }

      @MireMexInternalCodegenAPI
      public boolean  onClick(double x, double y) {
        return Match.this.onShapeClick(_iconInfo, 0, x, y);
      }
    };
    iconMnemonic = new ShapeGroup(this,SHAPE_DRAW_2D,true,75,60,0,0,new Object[] {iconLine4,iconLine5,iconLine6,iconLine7,iconLine21,iconLine8,iconLine9,iconLine10,iconLine11,iconLine22,iconLine12,iconLine13,iconPolyline3,iconPolyline4 });
  }

  @MireMexInternalCodegenAPI
  private void postCreate() {
  }

  /**
   * Creates the level before the shapes, and stores it as the only entry of levels.
   */
  private void createLevels() {
    level = new Level(this, "level", SHAPE_DRAW_2D3D, 0, true, true);
    levels = new Level[] {level};
    createIconShapes();
  }

  @MireMexInternalCodegenAPI
  public ShapeTopLevelPresentationGroup getPresentationShape() {
    return presentation;
  }

  @MireMexInternalCodegenAPI
  public ShapeModelElementsGroup getModelElementsShape() {
    return icon;
  }

  @Override
  @MireMexInternalCodegenAPI
  public String getNameOf(Port<?,?> port) {
    if (port == in1) {
      return "in1";
    }
    if (port == in2) {
      return "in2";
    }
    if (port == out1) {
      return "out1";
    }
    if (port == out2) {
      return "out2";
    }
    if (port == outTimeout2) {
      return "outTimeout2";
    }
    if (port == outTimeout1) {
      return "outTimeout1";
    }
    if (port == outPreempted1) {
      return "outPreempted1";
    }
    if (port == outPreempted2) {
      return "outPreempted2";
    }
    return super.getNameOf(port);
  }

  /**
   * Builds the embedded blocks and icon shapes right away, so queue1 through exit2 exist as soon
   * as this constructor returns.
   */
  public Match(Engine engine, Agent owner, AgentList<? extends Match> population) {
    super(engine, owner, population);
    createEmbeddedObjects();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    // Runs afterInstantiate again after the owner changes.
    afterInstantiate();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    createEmbeddedObjects();
  }

  @MireMexInternalCodegenAPI
  private void createEmbeddedObjects() {
    // The queues and exits are built before createLevels, and all of them before afterInstantiate.
    queue1 = instantiate_queue1_xjal();
    queue2 = instantiate_queue2_xjal();
    exit1 = instantiate_exit1_xjal();
    exit2 = instantiate_exit2_xjal();
    createLevels();
    afterInstantiate();
  }

  @MireMexInternalCodegenAPI
  private void afterInstantiate() {
  }


  /**
   * Creates no embedded blocks and sets no parameters; fields keep Java's zero, false and null
   * values until they are assigned.
   */
  public Match() {}

  /**
   * Marks the parameters as set before assigning them, then stores them directly without setters.
   * No queues exist yet, and configureQueue1 and configureQueue2 copy these values later in
   * doCreate.
   */
  public Match(int _capacity1, boolean _maximumCapacity1, int _capacity2, boolean _maximumCapacity2, AnimationStaticLocationProvider _entityLocation1, AnimationStaticLocationProvider _entityLocation2, Queue.QueuingMode _queuing1, Queue.QueuingMode _queuing2, boolean _enableTimeout1, boolean _enableTimeout2, boolean _enablePreemption1, boolean _enablePreemption2, boolean _restoreEntityLocationOnExit, boolean _forceStatisticsCollection) {
    markParametersAreSet();
    capacity1 = _capacity1;
    maximumCapacity1 = _maximumCapacity1;
    capacity2 = _capacity2;
    maximumCapacity2 = _maximumCapacity2;
    entityLocation1 = _entityLocation1;
    entityLocation2 = _entityLocation2;
    queuing1 = _queuing1;
    queuing2 = _queuing2;
    enableTimeout1 = _enableTimeout1;
    enableTimeout2 = _enableTimeout2;
    enablePreemption1 = _enablePreemption1;
    enablePreemption2 = _enablePreemption2;
    restoreEntityLocationOnExit = _restoreEntityLocationOnExit;
    forceStatisticsCollection = _forceStatisticsCollection;
  }

  @MireMexInternalCodegenAPI
  private void preCreate() {
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    // Order matters here: the icon groups, level and presentation are built first. Then each
    // embedded block is configured, given its speed and created, and only after that are the
    // block's ports mapped onto the embedded ports.
    super.doCreate();
    preCreate();
    initPlainVariables();
    createIconGroups();
    addLevelElements();
    level.initialize();
    // The presentation wraps the level initialized just above.
    presentation = new ShapeTopLevelPresentationGroup(this,true,0,0,0,0,new Object[] {level});
    preCreate();
    // The element descriptors are fetched by this class's icon key and cast to
    // ModelElementDescriptorUtils[].
    icon = new ShapeModelElementsGroup(
      this,
      (ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.processmodeling.Match.icon", "modelElementDescriptors"),
      new Object[] {iconClickSensor,iconInfo,iconBackground,iconBarUtilization1,iconBarUtilization2,iconInfoButton,iconInfoButtonLine,iconMnemonic }
    );
    icon.setIconOffsets(50,30);
    // Configuration must come before createAsEmbedded so that queue1 is created with Match's
    // parameter values.
    configureQueue1(queue1,null);
    setQueue1Speed(queue1,null);
    queue1.createAsEmbedded();
    configureQueue2(queue2,null);
    setQueue2Speed(queue2,null);
    queue2.createAsEmbedded();
    configureExit1(exit1,null);
    setExit1Speed(exit1,null);
    exit1.createAsEmbedded();
    configureExit2(exit2,null);
    setExit2Speed(exit2,null);
    exit2.createAsEmbedded();
    // The mapping makes in1 deliver into queue1.in. The ports can only be mapped now, after the
    // embedded blocks exist.
    in1.map(queue1.in);
    in2.map(queue2.in);
    outTimeout1.map(queue1.outTimeout);
    outTimeout2.map(queue2.outTimeout);
    outPreempted1.map(queue1.outPreempted);
    outPreempted2.map(queue2.outPreempted);
    // The out ports are served by the exit blocks, not by the queues.
    out2.map(exit2.out);
    out1.map(exit1.out);
    // Initial conditions are applied after all ports are mapped.
    setupInitialConditions_xjal(Match.class);
    postCreate();
  }

  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension ext) {
    // Acts only when ext implements both interfaces and the extension already registered as
    // ExtAgentWithSpatialMetrics is not an ExtWithSpaceType. In that case it sets a speed of
    // 0.016666666666666666 MPS, which equals 1/60.
    if(ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType && !(tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)) {
      ExtAgentWithSpatialMetrics spatialMetrics = (ExtAgentWithSpatialMetrics)ext;
      spatialMetrics.setSpeed(0.016666666666666666,MPS);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    // Starts the embedded blocks in the same order doCreate created them, after the superclass
    // start.
    super.doStart();
    queue1.startAsEmbedded();
    queue2.startAsEmbedded();
    exit1.startAsEmbedded();
    exit2.startAsEmbedded();
  }

  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    // Both entry points run initPlainVariables, which declares no statements.
    initPlainVariables();
  }

  @MireMexInternalCodegenAPI
  private void initPlainVariables() {
  }

  @Override
  public List<Object> getEmbeddedObjects() {
    // Adds the four embedded blocks to the list the superclass returns, creating a LinkedList when
    // that list is null.
    List<Object> superList = super.getEmbeddedObjects();
    if(superList == null) {
      superList = new LinkedList<>();
    }
    superList.add(queue1);
    superList.add(queue2);
    superList.add(exit1);
    superList.add(exit2);
    return superList;
  }

  @Override
  public AgentList<? extends Match> getPopulation() {
    return super.getPopulation();
  }

  @Override
  public List<? extends Match> agentsInRange(double distance) {
    // Narrows the superclass result with an unchecked cast.
    return (List<? extends Match>)super.agentsInRange(distance);
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    // Releases the eight ports first, then the embedded blocks in creation order, and calls super
    // last.
    in1.onDestroy();
    in2.onDestroy();
    out1.onDestroy();
    out2.onDestroy();
    outTimeout2.onDestroy();
    outTimeout1.onDestroy();
    outPreempted1.onDestroy();
    outPreempted2.onDestroy();
    queue1.onDestroy();
    queue2.onDestroy();
    exit1.onDestroy();
    exit2.onDestroy();
    super.onDestroy();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doFinish() {
    // Finishes the superclass before the embedded blocks, in the same order they were created.
    super.doFinish();
    queue1.doFinish();
    queue2.doFinish();
    exit1.doFinish();
    exit2.doFinish();
  }
}
