/*
 * Keeps pending TimedEvent tasks in a priority queue and drives a single user-mode EventTimeout so
 * that it is armed for the head task's time. schedule() and remove() record the head before and
 * after changing the queue, and they restart or reset the timeout only when the head has changed.
 * When the timeout fires, executeActionOf removes the head, re-arms the timeout for the new head
 * and then fires the removed task. The rest of the class ties the agent into the engine: levels
 * are built during construction, presentation is built in doCreate, and resourcePool is rebound
 * whenever the owner changes.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.LinkToAgentAnimationSettingsImpl;
import com.miremex.engine.LinkToAgentCollection;
import com.miremex.engine.LinkToAgentStandardImpl;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.LinkToAgentAnimator;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Schedules timed events and maintains a single delay in event queue
 * to account for tasks that were scheduled earlier then others.
 */
public class ScheduledTaskQueue_xjal extends Agent implements EventScheduler {
  /**
   * Pending tasks, ordered by TimedEvent's natural ordering since no comparator is given; the head
   * is the task the timeout is armed for. Being transient, it is left out of default Java
   * serialization.
   */
  @MireMexCustomSerialization
  private transient PriorityQueue<TimedEvent> tasks = new PriorityQueue<>();

  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(ScheduledTaskQueue_xjal.class);

  @MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
  public static final com.miremex.engine.Scale scale;

  /**
   * One timeout shared by all queued tasks; in user mode it fires only after restartTo has been
   * called on it.
   */
  public EventTimeout event = new EventTimeout(this);

  @MireMexInternalCodegenAPI
  protected static final int _STATECHART_COUNT_xjal = 0;
  public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0, 0.0, 1000.0, 600.0);

  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 1;
  protected Level level;
  private Level[] levels;
  protected ShapeTopLevelPresentationGroup presentation;
  protected ShapeModelElementsGroup icon;

  //state variables:
  @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
public transient ResourcePool resourcePool ;

  @MireMexInternalCodegenAPI
  public static com.miremex.engine.LinkToAgentAnimationSettings _connections_commonAnimationSettings_xjal;

	public LinkToAgentCollection<Agent, Agent> connections = (LinkToAgentCollection) new LinkToAgentStandardImpl(this,
			_connections_commonAnimationSettings_xjal);
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    return elementDescriptors;
  }

  public com.miremex.engine.Scale getScale() {
    return scale;
  }

  @MireMexInternalCodegenAPI
  @Override public String getNameOf(EventTimeout timeout) {
    // Identity check: only this instance gets the "event" name, and other timeouts fall through to
    // the superclass.
    if (timeout == event) return "event";
    return super.getNameOf(timeout);
  }

  @MireMexInternalCodegenAPI
  @Override public EventTimeout.Mode getModeOf(EventTimeout timeout) {
    if (timeout == event) return EVENT_TIMEOUT_MODE_USER;
    return super.getModeOf(timeout);
  }

  @MireMexInternalCodegenAPI
  @Override public double getFirstOccurrenceTime(EventTimeout timeout) {
    // Not used while the mode is user: the timeout fires only when the queue logic restarts it.
    if (timeout == event) return toModelTime(0.0, MINUTE);
    return super.getFirstOccurrenceTime(timeout);
  }

  @MireMexInternalCodegenAPI
  @Override public double evaluateTimeoutOf(EventTimeout timeout) {
    if (timeout == event) return toModelTime(1.0, MINUTE);
    return super.evaluateTimeoutOf(timeout);
  }

	@MireMexInternalCodegenAPI
  @Override public void executeActionOf(EventTimeout timeout) {
    if (timeout == event) {
      EventTimeout timeout1 = timeout;
      // The head is polled before the timeout is re-armed, so peek returns the next task. For
      // tasks at 5 and 8, firing at 5 removes 5, restarts to 8, then fires 5. Firing last lets
      // fire() call schedule() against a queue that is already updated.
      TimedEvent fired = tasks.poll();
      TimedEvent next = tasks.peek();
      // When the queue is now empty the timeout is not restarted and stays idle (user mode).
      if (next != null) {
        timeout1.restartTo(next.getTime());
      }
      // The timeout is armed only for a queued head, so fired is not null here.
      fired.fire();
      return;
    }
    super.executeActionOf(timeout);
  }

	@Override
	public void schedule(TimedEvent timedEvent) {
		// Compares against time() through currentModelTime; a time equal to now passes and is
		// queued.
		if (timedEvent.getTime() < currentModelTime()) {
		  error("Trying to schedule an event in the past: " + timedEvent.getTime());
    }

		// The head is captured by reference so that the timeout is touched only when the earliest
		// task changes.
		TimedEvent previousHead = tasks.peek();

    tasks.add(timedEvent);

    TimedEvent newHead = tasks.peek();

    // Reference comparison. With head 10, adding 7 makes 7 the head and restarts the timeout to 7,
    // while adding 12 leaves 10 and changes nothing. On an empty queue previousHead is null, so
    // the first task always arms the timeout.
    if (newHead != previousHead) {
      event.restartTo(newHead.getTime());
    }
  }

  @Override
  public void remove(TimedEvent timedEvent) {
    TimedEvent previousHead = tasks.peek();

    // If the task is not queued, the queue is unchanged, both heads match and the timeout is left
    // alone.
    tasks.remove(timedEvent);

    TimedEvent newHead = tasks.peek();

    // Removing head 7 with 10 queued restarts the timeout to 10. Removing the last task resets it,
    // so it cannot fire on an empty queue where poll() would give null to fired.fire().
    if (newHead != previousHead) {
      if (newHead != null) {
        event.restartTo(newHead.getTime());
      }
      else if (previousHead != null) {
        event.reset();
      }
    }
  }

  private double currentModelTime() {
    return time();
  }

  @MireMexInternalCodegenAPI
  @Override
  public int getViewAreas(Map<String, ViewArea> areas) {
    if (areas != null) areas.put("_origin_VA", this._origin_VA);
    return 1 + super.getViewAreas(areas);
  }

  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() { return false; }
  @MireMexInternalCodegenAPI
  @Override
  public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
    return super.isEmbeddedAgentPresentationVisible( agent);
  }

  @MireMexInternalCodegenAPI
  private void initLevelElements() {
      level.addAll(
      );
  }

  public Level[] getLevels() {
    return levels;
  }

  @MireMexInternalCodegenAPI
  private void hookLevelInit() {
  }

  @MireMexInternalCodegenAPI
  private void hookBeforeLevels() {
  }

  @MireMexInternalCodegenAPI
  private void hookAfterCreate() {
  }

  private void createLevels() {
      // Creates the only level; presentation in doCreate wraps it, so createLevels must run before
      // doCreate.
      this.level = new Level(this, "level", SHAPE_DRAW_2D3D, 0, true, true);
      this.levels = new Level[] {this.level};

      hookLevelInit();
  }

  @MireMexInternalCodegenAPI
  public ShapeTopLevelPresentationGroup getPresentationShape() {
    return presentation;
  }

  @MireMexInternalCodegenAPI
  public ShapeModelElementsGroup getModelElementsShape() {
    return icon;
  }

  public ScheduledTaskQueue_xjal(final com.miremex.engine.Engine _engine, final Agent _owner, final com.miremex.engine.AgentList<? extends ScheduledTaskQueue_xjal> _list) {
    super(_engine, _owner, _list);

    // The no-argument constructor builds nothing; instantiateBaseStructure_xjal also calls
    // initStructure for that path.
    initStructure();
  }

  @MireMexInternalCodegenAPI
  @Override public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    // Rebinding keeps resourcePool in step with the new owner; it becomes null if that owner is
    // not a ResourcePool.
    bindResourcePool();
  }

  @MireMexInternalCodegenAPI
  @Override
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    initStructure();
  }

  @MireMexInternalCodegenAPI
  private void initStructure() {

    // create levels
    createLevels();

    bindResourcePool();
  }

  @MireMexInternalCodegenAPI
  private void bindResourcePool() {
     resourcePool = get_ResourcePool();
  }


  public ScheduledTaskQueue_xjal() {

  }

  @MireMexInternalCodegenAPI
  @Override
  public void doCreate() {
    super.doCreate();
    hookPlainVariables();
    hookBeforeLevels();

    // initialize level elements
    initLevelElements();
    // Initialises the level after its element list is filled; that list is currently empty.
    level.initialize();

    // The top-level group holds only the level created by createLevels.
    this.presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0, new Object[]{level});
    this.icon = new ShapeModelElementsGroup(this,
        (ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.processmodeling.ScheduledTaskQueue_xjal.icon", "modelElementDescriptors")
    );
    this.icon.setIconOffsets(0, 0);

    // Runs after the presentation and icon exist and before hookAfterCreate.
    setupInitialConditions_xjal(ScheduledTaskQueue_xjal.class);
    hookAfterCreate();
  }

  @MireMexInternalCodegenAPI
  @Override
  public void doStart() {
    super.doStart();
    // In user mode start() schedules nothing; schedule() arms the timeout for the first task.
    event.start();
  }

  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    hookPlainVariables();
  }

  @MireMexInternalCodegenAPI
  private void hookPlainVariables() {
  }

  /**
   * Returns null when there is no owner, because instanceof is false for null, and also for an
   * owner of any other type.
   */
  public ResourcePool get_ResourcePool() {
    Agent ownerAgent_xjal = getOwner();
      if (ownerAgent_xjal instanceof ResourcePool) {
      return (ResourcePool) ownerAgent_xjal;
    } else
      return null;
  }

  // ConnectionsToAgentsStandard

  	public LinkToAgentCollection<? extends Agent, ? extends Agent> getLinkToAgentStandard_xjal()
	{
		return connections;
	}

	@MireMexInternalCodegenAPI
  @Override
	public void drawLinksToAgents( boolean draw, LinkToAgentAnimator animator ) {
		super.drawLinksToAgents( draw, animator );
		if(draw) {
			// The link is drawn only when drawing is on, after the superclass has drawn its own
			// links.
			animator.drawLink(this, connections, true, true);
		}
	}
  static {
		// Static initialisation runs at class load, so the settings exist before any instance's
		// connections initializer reads them.
		_connections_commonAnimationSettings_xjal = new LinkToAgentAnimationSettingsImpl(false, ColorConstants.black, 1.0, LINE_STYLE_SOLID, ARROW_NONE, 0.0);

		scale = new com.miremex.engine.Scale( 10.0);
  }

  //region Annotated methods:

  @Override
  public AgentList<? extends ScheduledTaskQueue_xjal> getPopulation() {
    return super.getPopulation();
  }

  @Override
  public List<? extends ScheduledTaskQueue_xjal> agentsInRange(double distance) {
    return super.agentsInRange(distance);
  }

  @MireMexInternalCodegenAPI
  @Override public boolean isLoggingToDB(EventOriginator obj) {
    // Firings of the task timeout are kept out of database logging; other originators use the
    // superclass rule.
    if (obj == event) return false;
    return super.isLoggingToDB(obj);
  }

  @MireMexInternalCodegenAPI
  @Override public void onDestroy() {
    // The timeout is destroyed before the superclass tears down the agent.
    event.onDestroy();
    super.onDestroy();
  }
  //endregion
}
