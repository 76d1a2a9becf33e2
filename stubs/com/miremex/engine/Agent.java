// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

import com.miremex.engine.analysis.StatisticsContinuous;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LinkToAgentAnimator;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An agent: a node of the model tree (owner and embedded agents), with lifecycle hooks, model
 * time, extensions, a position in space and straight-line movement.
 * <p>
 * Lifecycle: the (Engine, owner, population) constructor applies setParametersToDefaultValues();
 * createAsEmbedded() runs doCreate() then onCreate(); startAsEmbedded() runs doStart();
 * Engine.start(root) runs onStartup() on every agent of the tree before the first event.
 */
public class Agent implements AgentConstants, Presentable, EventOriginator {
	private Engine engine;
	private Agent owner;
	@SuppressWarnings("rawtypes")
	private AgentList population;
	private String name;
	/** Agents constructed with this agent as owner, in creation order. */
	final List<Agent> children = new ArrayList<>();
	private boolean created;
	private boolean started;
	private boolean startupDone;
	private boolean destroyed;
	/** Extension instances by factory, so keys of one factory share one instance. */
	private final Map<AgentExtensionFactory<?>, AgentExtension> extensions = new LinkedHashMap<>();
	/** Pending dynamic events of this agent (cancelled when it is deleted). */
	final List<DynamicEvent> dynamicEvents = new ArrayList<>();

	// space
	private double x, y, z, rotation, verticalRotation;
	private double speed = 10; // metres per second
	private Agent space;
	private Level level;
	private INetwork network;
	private INode networkNode;
	// movement
	private boolean moving;
	private double fromX, fromY, fromZ, toX, toY, toZ, moveStart, moveEnd;
	private INode targetNode;
	private Engine.Entry arrival;
	private ArrivalCallback arrivalCallback;

	/** An agent without owner (an entity), bound to the engine created last. */
	public Agent() {
		this.engine = Engine.current;
	}

	/** An embedded agent: stores engine and owner and applies the default parameter values. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Agent(Engine engine, Agent owner, AgentList<? extends Agent> population) {
		this.engine = engine != null ? engine : owner != null ? owner.engine : Engine.current;
		this.owner = owner;
		this.population = population;
		if (owner != null)
			owner.children.add(this);
		if (population != null)
			((AgentList) population).add(this);
		setParametersToDefaultValues();
	}

	// ===================== structure, names =====================

	public Engine getEngine() {
		return engine;
	}

	public Agent getOwner() {
		return owner;
	}

	/**
	 * The top of the owner chain. Agents outside the tree of the engine's root agent (entities
	 * made with new Agent()) belong to that model too, so their root is the engine's root agent.
	 */
	public Agent getRootAgent() {
		Agent a = this;
		while (a.owner != null)
			a = a.owner;
		Agent modelRoot = engine != null ? engine.getRoot() : null;
		return modelRoot != null ? modelRoot : a;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The set name, else the name the owner gives (getNameOf), else the class name. */
	public String getName() {
		String n = name;
		if (n == null && owner != null)
			n = owner.getNameOf(this);
		if (n == null)
			n = getClass().getSimpleName().isEmpty() ? getClass().getSuperclass().getSimpleName() : getClass().getSimpleName();
		return n;
	}

	/** Owner-qualified name: owner.getFullName() + "." + getName(). */
	public String getFullName() {
		return owner == null ? getName() : owner.getFullName() + "." + getName();
	}

	@Override
	public String toString() {
		return getFullName();
	}

	/** Name of an embedded agent; subclasses name their fields, the base knows none. */
	public String getNameOf(Agent agent) {
		return agent.name;
	}

	public String getNameOf(AgentList<?> population) {
		return null;
	}

	public String getNameOf(Port<?, ?> port) {
		return null;
	}

	public String getNameOf(EventTimeout event) {
		return null;
	}

	/** The base has no embedded objects of its own (subclasses add theirs). */
	public List<Object> getEmbeddedObjects() {
		return null;
	}

	@SuppressWarnings("rawtypes")
	public AgentList getPopulation() {
		return population;
	}

	/** The other agents of this agent's population within the given distance. */
	@SuppressWarnings("rawtypes")
	public List agentsInRange(double distance) {
		List<Agent> result = new ArrayList<>();
		if (population != null)
			for (Object o : population)
				if (o != this && distanceTo((Agent) o) <= distance)
					result.add((Agent) o);
		return result;
	}

	// ===================== parameters =====================

	public void setParametersToDefaultValues() {
	}

	/** Nothing to mark: this stand-in applies the defaults only in the (Engine, owner, population) constructor. */
	public void markParametersAreSet() {
	}

	public String[] getParameterNames() {
		return new String[0];
	}

	/** The base has no parameters: unknown names give null. */
	public <T> T getParameter(String name) {
		return null;
	}

	/** The base has no parameters: returns false (not set). */
	public boolean setParameter(String name, Object value, boolean callSetter) {
		return false;
	}

	public void onChange() {
	}

	// ===================== lifecycle =====================

	public void instantiateBaseStructure_xjal() {
	}

	public void onOwnerChanged_xjal() {
	}

	public void setupPlainVariables_xjal() {
	}

	public void setupExt_xjal(AgentExtension ext) {
	}

	public void setupInitialConditions_xjal(Class<?> cls) {
	}

	/** Creates the agent (once): doCreate(), then onCreate(). */
	public void createAsEmbedded() {
		if (created)
			return;
		created = true;
		doCreate();
		onCreate();
	}

	/** Starts the agent (once): doStart(); after engine start, also onStartup() on its subtree. */
	public void startAsEmbedded() {
		if (started)
			return;
		started = true;
		doStart();
		if (engine != null && engine.isStarted())
			Engine.startupTree(this);
	}

	public void doCreate() {
	}

	/** Called after doCreate(), when the agent and its embedded agents are built. */
	public void onCreate() {
	}

	public void doStart() {
	}

	/** Called once on every agent of the tree before the first event. */
	public void onStartup() {
	}

	/** Runs onStartup() unless it ran already (used by the engine). */
	final void runStartup() {
		if (startupDone || destroyed)
			return;
		startupDone = true;
		onStartup();
	}

	public void doFinish() {
	}

	public void onDestroy() {
	}

	public boolean isDestroyed() {
		return destroyed;
	}

	/**
	 * Destroys the agent: stops its movement (the arrival callback gets onDestroy), cancels its
	 * dynamic events, removes it from its owner and population, then calls onDestroy() and the
	 * extensions' onDestroy().
	 */
	public void deleteSelf() {
		if (destroyed)
			return;
		destroyed = true;
		if (moving) {
			stopMovement();
			ArrivalCallback cb = arrivalCallback;
			arrivalCallback = null;
			if (cb != null)
				cb.onDestroy(this);
		}
		for (DynamicEvent e : new ArrayList<>(dynamicEvents))
			e.reset();
		if (owner != null)
			owner.children.remove(this);
		if (population != null)
			population.remove(this);
		onDestroy();
		for (AgentExtension ext : new ArrayList<>(extensions.values()))
			ext.onDestroy();
	}

	// ===================== time =====================

	public double time() {
		return engine.time();
	}

	public double time(TimeUnits units) {
		return toTimeUnits(time(), units);
	}

	/** Converts a model time value to the given units. */
	public double toTimeUnits(double t, TimeUnits units) {
		return engine.getTimeUnit().convertTo(t, units);
	}

	/** Converts a value in the given units to model time. */
	public double toModelTime(double v, TimeUnits units) {
		return units.convertTo(v, engine.getTimeUnit());
	}

	public Date timeToDate(double t) {
		return new Date(engine.timeToDateInMillis(t));
	}

	/** The context of this agent's events; its getEventHandler() takes zero-delay events. */
	public Engine getEventContext() {
		return engine;
	}

	/** This stand-in has no way to disable agents. */
	public boolean isDisabled() {
		return false;
	}

	// ===================== errors =====================

	private static String text(String format, Object... args) {
		return args == null || args.length == 0 ? format : String.format(format, args);
	}

	/** Throws a model error with this agent's full name and the text (formatted only if args are given). */
	public RuntimeException error(String format, Object... args) {
		throw new RuntimeException("Error in agent " + getFullName() + ": " + text(format, args));
	}

	/** Throws a model error like error(). */
	public RuntimeException errorInModel(String format, Object... args) {
		throw new RuntimeException("Error in the model, agent " + getFullName() + ": " + text(format, args));
	}

	/** Prints a warning unless Engine.disableWarning was called for its text. */
	public void warning(String format, Object... args) {
		String t = text(format, args);
		if (engine != null && (engine.isWarningDisabled(t) || engine.isWarningDisabled(format)))
			return;
		System.err.println("Warning in agent " + getFullName() + ": " + t);
	}

	// ===================== extensions =====================

	/** The extension for key: created on first use (one instance per factory, shared by its keys). */
	public <E extends AgentExtension> E ext(Class<E> key) {
		AgentExtensionFactory<?> factory = AgentExtensionFactory.factoryFor(key);
		if (factory == null)
			throw error("No extension is registered for %s", key.getName());
		AgentExtension e = extensions.get(factory);
		if (e == null) {
			e = factory.create(this);
			extensions.put(factory, e);
			setupExt_xjal(e);
		}
		return key.cast(e);
	}

	/** The extension for key if it was created already, else null; never creates. */
	public <E extends AgentExtension> E tryExt(Class<E> key) {
		AgentExtensionFactory<?> factory = AgentExtensionFactory.factoryFor(key);
		return factory == null ? null : key.cast(extensions.get(factory));
	}

	// ===================== event timeouts (owner hooks) =====================

	public EventTimeout.Mode getModeOf(EventTimeout event) {
		return EventTimeout.Mode.EVENT_TIMEOUT_MODE_USER;
	}

	public double getFirstOccurrenceTime(EventTimeout event) {
		return time();
	}

	/** Timeout used by restart(); the base knows none, so the event never fires. */
	public double evaluateTimeoutOf(EventTimeout event) {
		return Double.POSITIVE_INFINITY;
	}

	public void executeActionOf(EventTimeout event) {
	}

	// ===================== entity hooks =====================

	/** The flowchart block the agent is in (from its entity extension), or null. */
	public FlowchartBlock currentBlock() {
		ExtEntity e = tryExt(ExtEntity.class);
		return e == null ? null : e.currentBlock();
	}

	public void onSeizeResource(Agent unit) {
	}

	public void onReleaseResource(Agent unit) {
	}

	public void onEnterFlowchartBlock(FlowchartBlock previous, FlowchartBlock block) {
	}

	public void onExitFlowchartBlock(FlowchartBlock block) {
	}

	// ===================== random and format helpers =====================

	private java.util.Random random() {
		return engine.getDefaultRandomGenerator();
	}

	public double uniform(double max) {
		return uniform(0, max);
	}

	public double uniform(double min, double max) {
		return min + (max - min) * random().nextDouble();
	}

	/** Uniform integer in 0..max (both included). */
	public int uniform_discr(int max) {
		return uniform_discr(0, max);
	}

	/** Uniform integer in min..max (both included). */
	public int uniform_discr(int min, int max) {
		return min + random().nextInt(max - min + 1);
	}

	public double triangular(double min, double mode, double max) {
		double u = random().nextDouble();
		double f = (mode - min) / (max - min);
		if (u < f)
			return min + Math.sqrt(u * (max - min) * (mode - min));
		return max - Math.sqrt((1 - u) * (max - min) * (max - mode));
	}

	public boolean randomTrue(double p) {
		return random().nextDouble() < p;
	}

	public <E extends Enum<E>> E randomFrom(Class<E> enumClass) {
		return Utilities.randomFrom(enumClass, random());
	}

	public static String format(double v) {
		return Utilities.format(v);
	}

	public static double sqr(double v) {
		return v * v;
	}

	// ===================== logging and presentation (no-ops) =====================

	public boolean isLoggingToDB(LoggingType type) {
		return false;
	}

	public boolean isLoggingToDB(EventOriginator originator) {
		return false;
	}

	public void logToDB(StatisticsContinuous statistics, String name) {
	}

	public boolean onShapeClick(int shapeIndex, int index, double clickX, double clickY) {
		return false;
	}

	public int getViewAreas(Map<String, ViewArea> areas) {
		return 0;
	}

	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return true;
	}

	public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
		return null;
	}

	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> population) {
		return null;
	}

	public ShapeTopLevelPresentationGroup getPresentationShape() {
		return null;
	}

	public ShapeModelElementsGroup getModelElementsShape() {
		return null;
	}

	public Level[] getLevels() {
		return null;
	}

	public Map<String, IElementDescriptor> getElementDesciptors() {
		return new HashMap<>();
	}

	public void drawLinksToAgents(boolean draw, LinkToAgentAnimator animator) {
	}

	public Object getElementProperty(String element, String property) {
		return null;
	}

	public static Map<String, IElementDescriptor> createElementDescriptors(Class<?> cls) {
		return new HashMap<>();
	}

	// ===================== space =====================

	private void updateMovingPosition() {
		if (!moving)
			return;
		double now = time();
		double f = moveEnd > moveStart ? Math.min(1, Math.max(0, (now - moveStart) / (moveEnd - moveStart))) : 1;
		x = fromX + (toX - fromX) * f;
		y = fromY + (toY - fromY) * f;
		z = fromZ + (toZ - fromZ) * f;
	}

	public double getX() {
		updateMovingPosition();
		return x;
	}

	public double getY() {
		updateMovingPosition();
		return y;
	}

	public double getZ() {
		updateMovingPosition();
		return z;
	}

	public Position getPosition() {
		return getPosition(null);
	}

	/** Fills out (a new Position when null) with the current position and returns it. */
	public Position getPosition(Position out) {
		updateMovingPosition();
		if (out == null)
			out = new Position();
		out.x = x;
		out.y = y;
		out.z = z;
		out.rotation = rotation;
		out.verticalRotation = verticalRotation;
		return out;
	}

	/** Places the agent at p (a NaN rotation keeps the current one). */
	public void setPosition(Position p) {
		setXYZ(p.x, p.y, p.z);
		if (!Double.isNaN(p.rotation))
			rotation = p.rotation;
		if (!Double.isNaN(p.verticalRotation))
			verticalRotation = p.verticalRotation;
	}

	public void setXYZ(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void setXYZ(Point p) {
		setXYZ(p.x, p.y, p.z);
	}

	public double getRotation() {
		return rotation;
	}

	public void setRotation(double rotation) {
		this.rotation = rotation;
	}

	public double getVerticalRotation() {
		return verticalRotation;
	}

	public void setVerticalRotation(double verticalRotation) {
		this.verticalRotation = verticalRotation;
	}

	/** A moving agent turns to its direction of travel (this stand-in has no setting for it). */
	public boolean isAutomaticHorizontalRotation() {
		return true;
	}

	/** A moving agent keeps its vertical rotation (this stand-in has no setting for it). */
	public boolean isAutomaticVerticalRotation() {
		return false;
	}

	public double distanceTo(Agent other) {
		return distanceTo(other.getX(), other.getY(), other.getZ());
	}

	private double distanceTo(double px, double py, double pz) {
		return Math.sqrt(sqr(px - getX()) + sqr(py - getY()) + sqr(pz - getZ()));
	}

	/** Distance along the route; this stand-in has no route network, so it is the straight distance. */
	public double distanceByRoute(Agent other) {
		return distanceTo(other);
	}

	/** The agent's length: that of its entity extension, else 1 metre. */
	public double getLength(LengthUnits units) {
		ExtEntity e = tryExt(ExtEntity.class);
		return METER.convertTo(e != null ? e.getLength() : 1, units);
	}

	/** The agent whose space this agent lives in (markup'"'"'s getSpace() gives it). */
	public Agent getSpace() {
		return space;
	}

	public void setSpace(Agent space) {
		this.space = space;
	}

	public Level getLevel() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	public INetwork getNetwork() {
		return network;
	}

	public void setNetwork(INetwork network) {
		this.network = network;
	}

	public INode getNetworkNode() {
		return networkNode;
	}

	public void setNetworkNode(INode node) {
		this.networkNode = node;
	}

	/** Latitude in x, longitude in y (this stand-in has no map projection). */
	public void setLatLon(double lat, double lon) {
		stopMovement();
		setXYZ(lat, lon, 0);
	}

	// ---- speed ----

	public void setSpeed(double speed, SpeedUnits units) {
		setSpeed(units.convertTo(speed, MPS));
	}

	/** Speed in metres per second. */
	public void setSpeed(double speed) {
		if (!(speed >= 0))
			throw error("Speed should be a non-negative number: %s", speed);
		this.speed = speed;
	}

	/** Speed in metres per second. */
	public double getSpeed() {
		return speed;
	}

	// ---- movement ----

	/** Places the agent at (x, y, z) at once, ending any movement without callback. */
	public void jumpTo(double x, double y, double z) {
		stopMovement();
		setXYZ(x, y, z);
	}

	public void jumpTo(double x, double y) {
		jumpTo(x, y, z);
	}

	public void jumpTo(Point p) {
		jumpTo(p.x, p.y, p.z);
	}

	/** Jumps to p and takes node as its network node. */
	public void jumpTo(INode node, Point p) {
		jumpTo(p.x, p.y, p.z);
		networkNode = node;
	}

	public void setArrivalCallback(ArrivalCallback callback) {
		arrivalCallback = callback;
	}

	/** Moves in a straight line to (x, y, z) at the agent's speed. */
	public void moveTo(double x, double y, double z) {
		double d = distanceTo(x, y, z);
		double seconds = d == 0 ? 0 : d / speed;
		startMovement(null, x, y, z, toModelTime(seconds, SECOND));
	}

	public void moveTo(Point p) {
		moveTo(p.x, p.y, p.z);
	}

	/** Moves to p (straight: this stand-in has no route network), then takes node as network node. */
	public void moveTo(INode node, Point p) {
		moveTo(p.x, p.y, p.z);
		targetNode = node;
	}

	/** Moves in a straight line to (x, y, z) so that it arrives after tripTime (model time). */
	public void moveToInTime(double x, double y, double z, double tripTime) {
		startMovement(null, x, y, z, tripTime);
	}

	public void moveToInTime(Point p, double tripTime) {
		moveToInTime(p.x, p.y, p.z, tripTime);
	}

	public void moveToInTime(INode node, Point p, double tripTime) {
		startMovement(node, p.x, p.y, p.z, tripTime);
	}

	private void startMovement(INode node, double tx, double ty, double tz, double duration) {
		if (!(duration >= 0))
			throw error("Cannot move: travel time %s", duration);
		updateMovingPosition();
		Engine.cancel(arrival);
		fromX = x;
		fromY = y;
		fromZ = z;
		toX = tx;
		toY = ty;
		toZ = tz;
		if (tx != x || ty != y)
			rotation = Math.atan2(ty - y, tx - x);
		targetNode = node;
		moveStart = time();
		moveEnd = moveStart + duration;
		moving = true;
		arrival = engine.schedule(moveEnd, this::arrive);
	}

	private void arrive() {
		arrival = null;
		moving = false;
		setXYZ(toX, toY, toZ);
		if (targetNode != null)
			networkNode = targetNode;
		targetNode = null;
		ArrivalCallback cb = arrivalCallback;
		arrivalCallback = null;
		if (cb != null)
			cb.onArrival(this);
		onArrival();
	}

	/** Called when a movement ends at its target. */
	public void onArrival() {
	}

	public boolean isMoving() {
		return moving;
	}

	/** Stops the movement where the agent is now; the arrival callback gets onCancel. */
	public void stop() {
		if (!moving)
			return;
		stopMovement();
		ArrivalCallback cb = arrivalCallback;
		arrivalCallback = null;
		if (cb != null)
			cb.onCancel(this);
	}

	private void stopMovement() {
		if (!moving)
			return;
		updateMovingPosition();
		Engine.cancel(arrival);
		arrival = null;
		moving = false;
		targetNode = null;
	}
}
