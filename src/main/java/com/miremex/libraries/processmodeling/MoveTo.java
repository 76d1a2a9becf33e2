/*
 * Moves or instantly places each arriving agent at a destination worked out for that agent, using
 * an embedded Delay whose in and out ports are mapped onto the block's own ports. When the Delay
 * reports an entry, beginMove calls computeDestination. That method evaluates the overridable
 * destination, offset, speed and trip-time methods once and stores the result as a MoveState in
 * moveStates. startMovement then reads that state and either starts motion through the entity
 * extension, with the shared ArrivalHandler as callback, or jumps straight to the target. Arrival,
 * a jump, destruction or a cancellation clears the agent's MoveState and ends or removes its Delay
 * stay, except for a suspended agent, whose state is kept so resume can restart the move with any
 * remaining trip time. The rest builds the block's icon and forwards lookups to the blocks that
 * own this one.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.ArrivalCallback;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentGIS;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.GISPoint;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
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
import com.miremex.engine.presentation.ViewArea;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <p>Entities which arrive to this block follow the shortest path to the given destination.
 * 
 * @see DestinationType
 */
public class MoveTo<T extends Agent> extends DEBlockResCompatible implements EntityContainer<T>, ResourceCompatibleBlock,

        Iterable<T> {

    /**
     * Either MODE_MOVE_TO, which travels to the target, or MODE_PLACE_TO, which startMovement
     * always handles as an instant jump after optionally setting speed, network and level.
     */
    public MoveTo.Mode mode;

    /** <div>
<p>Select here the type of the destination object.  After you select the type, input fields asking to specify the destination object will appear.</p>
</div>*/
    public MoveTo.DestinationType destinationType;

    /** <div>
<p>Specifies whether an entity placed to the destination is put into the network returned by <code>destinationNetwork</code>.</p>
</div>*/
    public boolean destinationInNetwork;

    /** <div>
<p>Specifies whether the coordinates of the resulting destination position are relative to the additionally specified coordinates or absolute.</p>
</div>*/
    public boolean useOffsets;

    /** <div>
<p>Specifies whether the entity moves to the destination along a straight line.</p>
</div>*/
    public boolean straightMovement;

    /** <div>
<p>Allows you to define the orientation (horizontal and vertical angle) that the entity will have after moving to the given destination location.</p>
</div>*/
    public boolean destinationUseRotation;

    /** <div>
<p>Whether entity should restore its speed after arrival.</p>
</div>*/
    public boolean restoreSpeedOnArrival;

    /**
     * Shared by all instances; getParameterNames fills it on its first call and returns the same
     * array afterwards.
     */
    @MireMexInternalCodegenAPI
    private static String[] paramNames;

    /**
     * One Position reused for every agent as a work buffer by computeDestination; it is created in
     * initPlainVariables, and because the next agent overwrites it, computeDestination stores a
     * clone in MoveState.
     */
    private Position scratchPosition;

    /**
     * Single handler shared by all moving agents; it is installed on the entity extension only
     * right before a speed-based or timed move starts, never before a jump.
     */
    private final ArrivalCallback arrivalCallback = new ArrivalHandler();

    /**
     * Reference position passed to node and attractor position queries in computeDestination.
     */
    private Position originPosition;

    /**
     * Per-agent destination and movement data: computeDestination writes it on entry,
     * startMovement, suspend and restoreSpeed read it, and cleanupAgent removes it. An agent that
     * enters again replaces its old entry.
     */
    private LinkedHashMap<Agent, MoveState> moveStates = new LinkedHashMap<Agent, MoveState>();

    /**
     * Embedded Delay that actually holds the agents; size, iteration, removal, suspend and resume
     * all delegate to it.
     */
    @MireMexInternalAPI
    public Delay<T> delay;

    /**
     * Chooses how a MODE_MOVE_TO move is timed: at a speed, or within a given trip time.
     */
    public enum MovementType {

        MOVE_SPEED,

        MOVE_TRIP_TIME,
    }

    @MireMexInternalCodegenAPI
    public MoveTo.Mode _mode_DefaultValue_xjal() {
  return MODE_MOVE_TO;
}

    /**
     * A value equal to the current one is ignored. Otherwise the field is assigned first, then the
     * old value goes to the change hook, which reports a parameterCannotChangeDynamically error,
     * and finally onChange is called.
     */
    public void set_mode(MoveTo.Mode mode) {
if(mode == this.mode)
  return;

MoveTo.Mode mode1 = this.mode;
this.mode = mode;
onChange_mode_xjal(mode1);
onChange();
    }

    /**
     * Runs the change hook with the current value, so it reports the same error.
     */
    protected void onChange_mode() {
        onChange_mode_xjal(this.mode);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_mode_xjal(MoveTo.Mode mode1) {
  error(Messages.formatMessage(Messages.parameterCannotChangeDynamically, "destinationIsNode"));
}

    @MireMexInternalCodegenAPI
    public MoveTo.DestinationType _destinationType_DefaultValue_xjal() {
  return DEST_NODE;
}

    /** <div>
<p>Select here the type of the destination object.  After you select the type, input fields asking to specify the destination object will appear.</p>
</div>*/
    public void set_destinationType(MoveTo.DestinationType destinationType) {
// Same pattern as set_mode: an actual change is stored before its hook reports that the parameter
// can't change dynamically.
if(destinationType == this.destinationType)
  return;

MoveTo.DestinationType destinationType1 = this.destinationType;
this.destinationType = destinationType;
onChange_destinationType_xjal(destinationType1);
onChange();
    }

    protected void onChange_destinationType() {
        onChange_destinationType_xjal(this.destinationType);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_destinationType_xjal(MoveTo.DestinationType destinationType1) {
  error(Messages.formatMessage(Messages.parameterCannotChangeDynamically, "destinationIsNode"));
}

    /** <div>
<p>Specify the network node where the entity should follow to.</p>

<p><em>The following variables are available in the code block:</em></p>
<ul>
<li><code>agent</code>&nbsp;&ndash; entity instance</li>
<li><code>delay</code>&nbsp;&ndash; reference to <code>Delay</code> block</li>
</ul>

<p><em>Return value type:</em> <strong>Node</strong></p>
</div>*/
    public INode destinationNode(T agent) {
  // Returns null here, which computeDestination reports as an unspecified node for DEST_NODE and
  // DEST_NODE_XYZ; an override supplies the node.
  return null;
}

    /** <div>
<p>Specify the attractor where the entity should follow to.  This attractor should be in some users hierarchy.</p>

<p><em>The following variables are available in the code block:</em></p>
<ul>
<li><code>agent</code>&nbsp;&ndash; entity instance</li>
<li><code>delay</code>&nbsp;&ndash; reference to <code>Delay</code> block</li>
</ul>

<p><em>Return value type:</em> <strong>Attractor</strong></p>
</div>*/
    public Attractor destinationAttractor(T agent) {
  // computeDestination reports a null attractor; a non-null one must have an owner that is an
  // INode, because the owner is cast to it.
  return null;
}

    /** <div>
<p>Specify the resource pool from which a resource unit destination should be selected.</p>

<p><em>The following variables are available in the code block:</em></p>
<ul>
<li><code>agent</code>&nbsp;&ndash; entity instance</li>
<li><code>delay</code>&nbsp;&ndash; reference to <code>Delay</code> block</li>
</ul>

<p><em>Return value type:</em> <strong>ResourcePool</strong></p>
</div>*/
    public ResourcePool destinationResource(T agent) {
  // Used by the resource destination types; findOtherUnit matches the returned pool against the
  // units the entity has seized.
  return null;
}

    /** <div>
<p>Specify the agent where the entity should follow to.</p>

<p><em>The following variables are available in the code block:</em></p>
<ul>
<li><code>agent</code>&nbsp;&ndash; entity instance</li>
<li><code>delay</code>&nbsp;&ndash; reference to <code>Delay</code> block</li>
</ul>

<p><em>Return value type:</em> <strong>Agent</strong></p>
</div>*/
    public Agent destinationAgent(T agent) {
  // Used for DEST_AGENT; that agent's network node and current position become the target.
  return null;
}

    /** <div>
<p>Set X coordinate for the destination location.</p>

<p><em>The following variables are available in the code block:</em></p>
<ul>
<li><code>agent</code>&nbsp;&ndash; entity instance</li>
<li><code>delay</code>&nbsp;&ndash; reference to <code>Delay</code> block</li>
</ul>
</div>*/
    public double destinationX(T agent) {
  // X, Y and Z are read only for DEST_XYZ and DEST_NODE_XYZ, where they form an absolute point to
  // which offsets are never added.
  return 0.0;
}

    /** <div>
<p>Set Y coordinate for the destination location.</p>

<p><em>The following variables are available in the code block:</em></p>
<ul>
<li><code>agent</code>&nbsp;&ndash; entity instance</li>
<li><code>delay</code>&nbsp;&ndash; reference to <code>Delay</code> block</li>
</ul>
</div>*/
    public double destinationY(T agent) {
  return 0.0;
}

    /** <div>
<p>Set Z coordinate for the destination location.</p>

<p><em>The following variables are available in the code block:</em></p>
<ul>
<li><code>agent</code>&nbsp;&ndash; entity instance</li>
<li><code>delay</code>&nbsp;&ndash; reference to <code>Delay</code> block</li>
</ul>
</div>*/
    public double destinationZ(T agent) {
  return 0.0;
}

    /** <div>
<p>Set latitude of the destination location.</p>

<p><em>The following variables are available in the code block:</em></p>
<ul>
<li><code>agent</code>&nbsp;&ndash; entity instance</li>
<li><code>delay</code>&nbsp;&ndash; reference to <code>Delay</code> block</li>
</ul>
</div>*/
    public double destinationLatitude(T agent) {
  // For DEST_LATLON this value is stored in the x field of the scratch position, with longitude in
  // y and z forced to 0.
  return 0.0;
}

    /** <div>
<p>Set longitude of the destination location.</p>

<p><em>The following variables are available in the code block:</em></p>
<ul>
<li><code>agent</code>&nbsp;&ndash; entity instance</li>
<li><code>delay</code>&nbsp;&ndash; reference to <code>Delay</code> block</li>
</ul>
</div>*/
    public double destinationLongitude(T agent) {
  return 0.0;
}

    /** <div>
<p>Set the name of the geographic place where the entity should follow to.</p>

<p><em>The following variables are available in the code block:</em></p>
<ul>
<li><code>agent</code>&nbsp;&ndash; entity instance</li>
<li><code>delay</code>&nbsp;&ndash; reference to <code>Delay</code> block</li>
</ul>

<p><em>Return value type:</em> <strong>String</strong></p>
</div>*/
    public String destinationGeoPlaceName(T agent) {
  // For DEST_GEO_PLACE the name is searched in the agent's GIS map; null is reported as an
  // unspecified place.
  return null;
}

    @MireMexInternalCodegenAPI
    public boolean _destinationInNetwork_DefaultValue_xjal() {
  return false;
}

    /** <div>
<p>Specifies whether an entity placed to the destination is put into the network returned by <code>destinationNetwork</code>.</p>
</div>*/
    public void set_destinationInNetwork(boolean destinationInNetwork) {
if(destinationInNetwork == this.destinationInNetwork)
  return;

boolean destinationInNetwork1 = this.destinationInNetwork;
this.destinationInNetwork = destinationInNetwork;
onChange_destinationInNetwork_xjal(destinationInNetwork1);
onChange();
    }

    protected void onChange_destinationInNetwork() {
        onChange_destinationInNetwork_xjal(this.destinationInNetwork);
    }

    /**
     * Empty hook, so a change takes effect for the next agent whose destination is computed,
     * because computeDestination reads the flag at that point.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_destinationInNetwork_xjal(boolean destinationInNetwork1) {
}

    /** <div>
<p>Specify the network where the entity should follow to.</p>

<p><em>The following variables are available in the code block:</em></p>
<ul>
<li><code>agent</code>&nbsp;&ndash; entity instance</li>
<li><code>delay</code>&nbsp;&ndash; reference to <code>Delay</code> block</li>
</ul>

<p><em>Return value type:</em> <strong>INetwork</strong></p>
</div>*/
    public INetwork destinationNetwork(T agent) {
  // Called only in MODE_PLACE_TO, for the XYZ, lat/lon and geographic place destinations, when
  // destinationInNetwork is true; startMovement then sets this network before the jump.
  return null;
}

    /** <div>
<p>Specify the level where the entity should follow to.</p>

<p><em>The following variables are available in the code block:</em></p>
<ul>
<li><code>agent</code>&nbsp;&ndash; entity instance</li>
<li><code>delay</code>&nbsp;&ndash; reference to <code>Delay</code> block</li>
</ul>

<p><em>Return value type:</em> <strong>Level</strong></p>
</div>*/
    public Level destinationLevel(T agent) {
  // Called only in MODE_PLACE_TO for DEST_XYZ outside a network; a null result leaves the agent's
  // level unchanged.
  return null;
}

    @MireMexInternalCodegenAPI
    public boolean _useOffsets_DefaultValue_xjal() {
  return false;
}

    /** <div>
<p>Specifies whether the coordinates of the resulting destination position are relative to the additionally specified coordinates or absolute.</p>
</div>*/
    public void set_useOffsets(boolean useOffsets) {
if(useOffsets == this.useOffsets)
  return;

boolean useOffsets1 = this.useOffsets;
this.useOffsets = useOffsets;
onChange_useOffsets_xjal(useOffsets1);
onChange();
    }

    protected void onChange_useOffsets() {
        onChange_useOffsets_xjal(this.useOffsets);
    }

    /**
     * Empty hook, so offsets may be switched at run time; agents already in the block keep the
     * point stored in their MoveState.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_useOffsets_xjal(boolean useOffsets1) {
}

    /** <div>
<p>Add X offset</p>

<p><em>The following variables are available in the code block:</em></p>
<ul>
<li><code>agent</code>&nbsp;&ndash; entity instance</li>
<li><code>delay</code>&nbsp;&ndash; reference to <code>Delay</code> block</li>
</ul>
</div>*/
    public double offsetX(T agent) {
  // Added to the target only for types whose point comes from a node, attractor, agent or
  // resource, and only while useOffsets is set. For example, a unit at (100, 50, 0) with offsets
  // (5, -2, 0) gives the target (105, 48, 0).
  return 0.0;
}

    /** <div>
<p>Add Y offset</p>

<p><em>The following variables are available in the code block:</em></p>
<ul>
<li><code>agent</code>&nbsp;&ndash; entity instance</li>
<li><code>delay</code>&nbsp;&ndash; reference to <code>Delay</code> block</li>
</ul>
</div>*/
    public double offsetY(T agent) {
  return 0.0;
}

    /** <div>
<p>Add Z offset</p>

<p><em>The following variables are available in the code block:</em></p>
<ul>
<li><code>agent</code>&nbsp;&ndash; entity instance</li>
<li><code>delay</code>&nbsp;&ndash; reference to <code>Delay</code> block</li>
</ul>
</div>*/
    public double offsetZ(T agent) {
  return 0.0;
}

    @MireMexInternalCodegenAPI
    public boolean _straightMovement_DefaultValue_xjal() {
  return false;
}

    /** <div>
<p>Specifies whether the entity moves to the destination along a straight line.</p>
</div>*/
    public void set_straightMovement(boolean straightMovement) {
if(straightMovement == this.straightMovement)
  return;

boolean straightMovement1 = this.straightMovement;
this.straightMovement = straightMovement;
onChange_straightMovement_xjal(straightMovement1);
onChange();
    }

    protected void onChange_straightMovement() {
        onChange_straightMovement_xjal(this.straightMovement);
    }

    /**
     * Empty hook; startMovement reads straightMovement on every call, so a change also applies
     * when a suspended agent resumes.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_straightMovement_xjal(boolean straightMovement1) {
}

    @MireMexInternalCodegenAPI
    public boolean _destinationUseRotation_DefaultValue_xjal() {
  return false;
}

    /** <div>
<p>Allows you to define the orientation (horizontal and vertical angle) that the entity will have after moving to the given destination location.</p>
</div>*/
    public void set_destinationUseRotation(boolean destinationUseRotation) {
if(destinationUseRotation == this.destinationUseRotation)
  return;

boolean destinationUseRotation1 = this.destinationUseRotation;
this.destinationUseRotation = destinationUseRotation;
onChange_destinationUseRotation_xjal(destinationUseRotation1);
onChange();
    }

    protected void onChange_destinationUseRotation() {
        onChange_destinationUseRotation_xjal(this.destinationUseRotation);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_destinationUseRotation_xjal(boolean destinationUseRotation1) {
}

    /** <div>
<p>Allows you to define the horizontal angle that the entity will have after moving to the given destination location.</p>

<p><em>The following variables are available in the code block:</em></p>
<ul>
<li><code>agent</code>&nbsp;&ndash; entity instance</li>
<li><code>delay</code>&nbsp;&ndash; reference to <code>Delay</code> block</li>
</ul>

<p><em>Return value type:</em> <strong>double</strong></p>
</div>*/
    public double destinationRotation(T agent) {
  // Read only when destinationUseRotation is set. The XYZ types take both angles, lat/lon and
  // geographic places only this horizontal one; otherwise both angles stay NaN.
  return 0.0;
}

    /** <div>
<p>Allows you to define the vertical angle that the entity will have after moving to the given destination location.</p>

<p><em>The following variables are available in the code block:</em></p>
<ul>
<li><code>agent</code>&nbsp;&ndash; entity instance</li>
<li><code>delay</code>&nbsp;&ndash; reference to <code>Delay</code> block</li>
</ul>

<p><em>Return value type:</em> <strong>double</strong></p>
</div>*/
    public double destinationVerticalRotation(T agent) {
  return 0.0;
}

    /** <div>
<p>Select the entity movement criterion: the given speed is set, or is calculated to satisfy a constraint on trip time.</p>

<p><em>The following variables are available in the code block:</em></p>
<ul>
<li><code>agent</code>&nbsp;&ndash; entity instance</li>
<li><code>delay</code>&nbsp;&ndash; reference to <code>Delay</code> block</li>
</ul>

<p><em>Return value type:</em> <strong>MoveTo.MovementType</strong></p>
</div>*/
    public MoveTo.MovementType movementType(T agent) {
  // Evaluated once per agent in computeDestination and stored, so a resumed agent keeps the type
  // chosen on entry.
  return MoveTo.MovementType.MOVE_SPEED;
}

    /** <div>
<p>Specify the trip time (within which the entity should move to the destination).</p>

<p><em>The following variables are available in the code block:</em></p>
<ul>
<li><code>agent</code>&nbsp;&ndash; entity instance</li>
<li><code>delay</code>&nbsp;&ndash; reference to <code>Delay</code> block</li>
</ul>

<p><em>Return value type:</em> <strong>double</strong></p>
</div>*/
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
    public double tripTime(T agent) {
  // The default is a random draw, so agents may get different trip times; the value is in seconds,
  // as getUnitsOf_tripTime states.
  return triangular(0.5, 1, 1.5);
}

    public final double tripTime(T agent, TimeUnits units) {
        // Converts the seconds value into the requested units, so 90 seconds asked for in minutes
        // gives 1.5. computeDestination asks for engine time units so that the result can be
        // compared with differences of time().
        return SECOND.convertTo(tripTime(agent), units);
    }

    
    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsForCodeOf_tripTime() {
      return SECOND;
    }

    
    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsOf_tripTime() {
      return SECOND;
    }


    /** <div>
<p>If the flag is true, moving to the destination requires to set a speed explicitly.  Otherwise, the speed value is ignored.</p>

<p><em>The following variables are available in the code block:</em></p>
<ul>
<li><code>agent</code>&nbsp;&ndash; entity instance</li>
<li><code>delay</code>&nbsp;&ndash; reference to <code>Delay</code> block</li>
</ul>

<p><em>Return value type:</em> <strong>boolean</strong></p>
</div>*/
    public boolean setSpeed(T agent) {
  // When false, no speed is stored and the agent keeps whatever speed it already has.
  return false;
}

    /** <div>
<p>Specify movement speed.</p>

<p><em>The following variables are available in the code block:</em></p>
<ul>
<li><code>agent</code>&nbsp;&ndash; entity instance</li>
<li><code>delay</code>&nbsp;&ndash; reference to <code>Delay</code> block</li>
</ul>

<p><em>Return value type:</em> <strong>double</strong></p>
</div>*/
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
    public double speed(T agent) {
  // Default of 10 metres per second; computeDestination reports any value that is not strictly
  // positive, including NaN, as invalid.
  return 10;
}

    public final double speed(T agent, SpeedUnits units) {
        // computeDestination asks for MPS, the same units startMovement passes to setSpeed.
        return MPS.convertTo(speed(agent), units);
    }

    
    @MireMexInternalCodegenAPI
    public SpeedUnits getUnitsForCodeOf_speed() {
      return MPS;
    }

    
    @MireMexInternalCodegenAPI
    public SpeedUnits getUnitsOf_speed() {
      return MPS;
    }


    /** <div>
<p>If the flag is true, the speed of the agent before moving to the destination will be returned after it arrives.</p>
</div>*/
    @MireMexInternalCodegenAPI
    public boolean _restoreSpeedOnArrival_DefaultValue_xjal() {
  return false;
}

    /** <div>
<p>Whether entity should restore its speed after arrival.</p>
</div>*/
    public void set_restoreSpeedOnArrival(boolean restoreSpeedOnArrival) {
if(restoreSpeedOnArrival == this.restoreSpeedOnArrival)
  return;

boolean restoreSpeedOnArrival1 = this.restoreSpeedOnArrival;
this.restoreSpeedOnArrival = restoreSpeedOnArrival;
onChange_restoreSpeedOnArrival_xjal(restoreSpeedOnArrival1);
onChange();
    }

    protected void onChange_restoreSpeedOnArrival() {
        onChange_restoreSpeedOnArrival_xjal(this.restoreSpeedOnArrival);
    }

    /**
     * Empty hook; the flag is read in computeDestination, where it decides whether the speed
     * before a trip-time move is saved.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_restoreSpeedOnArrival_xjal(boolean restoreSpeedOnArrival1) {
}

    /**
     * Code inserted into this event is called when an agent enters this block
     * @param agent agent that entered this block
     */
    @SuppressWarnings({"unused", "UnusedParameters"})
    public void onEnter(T agent) {

    }

    /**
     * Code inserted into this event is called when an agent leaves this block.
     * @param agent agent that left this block
     */
    @SuppressWarnings({"unused", "UnusedParameters"})
    public void onExit(T agent) {

    }

    /**
     * Code inserted into this event is called when an agent is removed from this block.
     * @param agent agent that was removed from this block
     */
    @Override
    @SuppressWarnings({"unused", "UnusedParameters"})
    public void onRemove(T agent) {

    }

    /**
     * Resets the superclass parameters, then assigns each field straight from its default method
     * without using setters, so the change hooks and their errors don't run.
     */
    @Override
    public void setParametersToDefaultValues() {
  super.setParametersToDefaultValues();
  this.mode = _mode_DefaultValue_xjal();
  this.destinationType = _destinationType_DefaultValue_xjal();
  this.destinationInNetwork = _destinationInNetwork_DefaultValue_xjal();
  this.useOffsets = _useOffsets_DefaultValue_xjal();
  this.straightMovement = _straightMovement_DefaultValue_xjal();
  this.destinationUseRotation = _destinationUseRotation_DefaultValue_xjal();
  this.restoreSpeedOnArrival = _restoreSpeedOnArrival_DefaultValue_xjal();
}

    @Override
    public boolean setParameter(String name, Object value, boolean useSetter) {
  // useSetter routes through the set_ methods, which run the change hooks and onChange; otherwise
  // the field is assigned directly. Flags are unboxed, so a null value for a flag throws. Unknown
  // names go to the superclass.
  switch(name) {
      case "mode":
          if(useSetter)
              this.set_mode((MoveTo.Mode) value);
          else
              this.mode = (MoveTo.Mode) value;
          return true;
      case "destinationType":
          if(useSetter)
              this.set_destinationType((MoveTo.DestinationType) value);
          else
              this.destinationType = (MoveTo.DestinationType) value;
          return true;
      case "destinationInNetwork":
          if(useSetter)
              this.set_destinationInNetwork((Boolean) value);
          else
              this.destinationInNetwork = (Boolean) value;
          return true;
      case "useOffsets":
          if(useSetter)
              this.set_useOffsets((Boolean) value);
          else
              this.useOffsets = (Boolean) value;
          return true;
      case "straightMovement":
          if(useSetter)
              this.set_straightMovement((Boolean) value);
          else
              this.straightMovement = (Boolean) value;
          return true;
      case "destinationUseRotation":
          if(useSetter)
              this.set_destinationUseRotation((Boolean) value);
          else
              this.destinationUseRotation = (Boolean) value;
          return true;
      case "restoreSpeedOnArrival":
          if(useSetter)
              this.set_restoreSpeedOnArrival((Boolean) value);
          else
              this.restoreSpeedOnArrival = (Boolean) value;
          return true;
  }
  return super.setParameter(name, value, useSetter);
}

    @SuppressWarnings("unchecked")
    @Override
    public <T1> T1 getParameter(String name) {
        // Flags are boxed as Boolean and other names go to the superclass; because the cast is
        // unchecked, a wrong T1 fails only where the caller uses the value.
        switch(name) {
      	case "mode":
      		return (T1) this.mode;
      	case "destinationType":
      		return (T1) this.destinationType;
      	case "destinationInNetwork":
      		return (T1) ((Boolean)destinationInNetwork);
      	case "useOffsets":
      		return (T1) ((Boolean)useOffsets);
      	case "straightMovement":
      		return (T1) ((Boolean)straightMovement);
      	case "destinationUseRotation":
      		return (T1) ((Boolean)destinationUseRotation);
      	case "restoreSpeedOnArrival":
      		return (T1) ((Boolean)restoreSpeedOnArrival);
      }
  		return super.getParameter(name);
    }

    @Override
    public String[] getParameterNames() {
  // Builds the list once, with the superclass names first and this block's seven names after them,
  // and caches it in the static field for later calls.
  String[] ret = paramNames;
  if(ret == null) {
      List<String> newNames = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
      newNames.add("mode");
      newNames.add("destinationType");
      newNames.add("destinationInNetwork");
      newNames.add("useOffsets");
      newNames.add("straightMovement");
      newNames.add("destinationUseRotation");
      newNames.add("restoreSpeedOnArrival");
      paramNames = ret = newNames.toArray(new String[newNames.size()]);
  }
  return ret;
}

    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
	  return elementDescriptors;
	}

    @Override
    public String getNameOf(Agent el) {
  // The embedded Delay is named delay; other agents are named by the superclass.
  if(el == this.delay)
      return "delay";
  return super.getNameOf(el);
}

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
  return super.getAnimationSettingsOf(agent);
}

    @Override
    public String getNameOf(AgentList<?> el) {
  return super.getNameOf(el);
}

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> population) {
  return super.getAnimationSettingsOf(population);
}

    @SuppressWarnings("unchecked")
    protected Delay<T> instantiate_delay_xjal() {
  // Creates the embedded Delay with database logging always off and its enter, exit and remove
  // events forwarded to this block, so the user's onEnter, onExit and onRemove fire here and an
  // entry starts the move.
  return new Delay<T>(this.getEngine(), this, null) {
      @Override @MireMexInternalCodegenAPI public boolean isLoggingToDB(LoggingType loggingType) {
      return false;
  }
  @Override
  public void onEnter(T agent, double arrivalTime) {
      MoveTo.this.onDelayEnter(this, agent, arrivalTime);
  }
    @Override
    public void onExit(T agent) {
      MoveTo.this.onDelayExit(this, agent);
  }
    @Override
    public void onRemove(T agent) {
      MoveTo.this.onDelayRemove(this, agent);
  }
};
}

    @SuppressWarnings("unchecked")
    private void configureDelay(Delay<T> delay, TableInput inParams) {
      // With the MANUAL type the stay has no time limit of its own; in this class it ends through
      // stopDelay after an arrival or a jump, or through removal. The inParams argument is not
      // read.
      delay.type = Delay.MANUAL;
      delay.capacity = delay._capacity_DefaultValue_xjal();
      delay.maximumCapacity = true;
      delay.entityLocation = delay._entityLocation_DefaultValue_xjal();
      delay.pushProtocol = true;
      delay.restoreEntityLocationOnExit = delay._restoreEntityLocationOnExit_DefaultValue_xjal();
      delay.forceStatisticsCollection = delay._forceStatisticsCollection_DefaultValue_xjal();
}

    @SuppressWarnings("unchecked")
    @MireMexInternalCodegenAPI
    private void initDelaySpeed(Delay<T> delay, TableInput inParams) {
      // Gives the Delay itself a speed of 10 metres per second; the moving agent's own speed is
      // set separately in startMovement.
      delay.setSpeed(10, MPS);
}

    private void onDelayEnter(Delay<T> delay, T agent, double arrivalTime) {
  // The user's onEnter runs before the destination is computed, so code there can set values that
  // the destination expressions then read for this agent.
  onEnter(agent);
  beginMove(agent);
}

    private void onDelayExit(Delay<T> delay, T agent) {
  onExit(agent);
}

    private void onDelayRemove(Delay<T> delay, T agent) {
  onRemove(agent);
}

    /**
     * Returns number of entities currently inside of this container
     */
    @Override
    public int size() {
        return delay.size();
    }

    /**
     * Returns basic string description of this block
     */
    @Override
    public String toString() {
        String ret = getFullName() + ": MoveTo\n";
        ret += Messages.getMessage(Messages.inLabel) + in + "\n";
        ret += Messages.getMessage(Messages.outLabel) + out + "\n";
        ret += Messages.getMessage(Messages.containsLabel) + format(size());
        return ret;
    }

    @SuppressWarnings("unchecked")
    private void beginMove(T agent) {
  // computeDestination must run first, because startMovement reads the MoveState it puts into
  // moveStates.
  computeDestination(agent);
  startMovement(agent);
}

    /**
     * Removes the specified entity from this MoveTo block.
     * Returns reference to removed entity or null if entity is not in MoveTo block.
     */
    @Override
    @SuppressWarnings("unused")
    public T remove(Agent agent) {
        // Passes null as exitFrom; see the two-argument version.
        return remove(agent, null);
    }

    /**
     * Returns an iterator over the agents currently in this block
     */
    @Override
    public Iterator<T> iterator() {
        return delay.iterator();
    }

    @Override
    @MireMexInternalAPI
    public InPort getInPort(Port<?,?> port) {
      return delay.getInPort(port);
    }

    /**
     * Suspend the movement of given agent
     * If agent is not in agent list null is returned instead.
     * @param fromAgent agent to suspend
     * @return reference to suspended agent or null if agent is not in this block
     */
    @SuppressWarnings("unchecked")
    @Override
    public T suspend(Agent fromAgent) {
  // Suspends in the Delay first; only an agent that is in the block and still moving is stopped.
  // For a trip-time move the elapsed part is taken off the stored trip time: a trip of 10 started
  // at time 100 and suspended at 104 keeps 6 for resume. A speed-based move keeps only its target
  // and restarts toward it.
  T ret = delay.suspend(fromAgent);
  if(ret != null && fromAgent.isMoving()) {
      MoveState st = moveStates.get(fromAgent);
      if(mode == MoveTo.MODE_MOVE_TO && st.movementType == MoveTo.MOVE_TRIP_TIME)
          st.tripTime -= time() - st.startTime;
      fromAgent.stop();
  }
  return ret;
}

    /**
     * Resume the movement of given agent
     * If agent is not in agent list null is returned instead.
     * @param fromAgent agent to resume
     * @return reference to resumed agent or null if agent is not in this block
     */
    @SuppressWarnings("unchecked")
    @Override
    public T resume(Agent fromAgent) {
  // Resumes in the Delay, then restarts with startMovement from the stored MoveState.
  // startMovement resets startTime to now, so a later suspend subtracts only the new leg.
  T ret = delay.resume(fromAgent);
  if(ret != null) {
      startMovement(ret);
  }
  return ret;
}

    /**
     * Treats the moving agent as a resource unit. It must carry a resource unit extension with a
     * pool and must be serving an entity; otherwise an error is thrown that names the destination
     * type or the unit.
     */
    private Agent getPossessingEntity(Agent resourceUnit) {
  ResourceUnitExtension resUnitExt = resourceUnit.tryExt(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS);
  if(resUnitExt == null || resUnitExt.resourcePool() == null) {
      throw error("Resource unit is required for %s destination type", destinationType);
  }
  Agent servicedEntity = resUnitExt.getServicedEntity();
  if(servicedEntity == null) {
      throw error("Resource unit %s isn't possessed by any entity", resourceUnit);
  }
  return servicedEntity;
}

    /**
     * Scans the entity's seized units in their stored order and returns the first one that belongs
     * to the pool and isn't forbiddenAgent; a null forbiddenAgent excludes nothing. With two units
     * of the pool seized, the first one listed wins, and if none match an error is thrown.
     */
    private Agent findOtherUnit(ResourcePool<?> pool, ExtEntityImpl entityExt, Agent forbiddenAgent) {
  for(Agent u : entityExt.resourceUnits) {
      if(pool.containsUnit(u) && u != forbiddenAgent)
          return u;
  }
  throw error("Unit %s not found in the units seized by %s", pool.getFullName(), entityExt.getAgent());
}

    /**
     * Takes the unit chosen by findOtherUnit and requires it to have a home location with a node;
     * the home location supplies both the target node and the target point.
     */
    private NodePosition findHomeLocation(ResourcePool<?> pool, ExtEntityImpl entityExt, Agent forbiddenAgent) {
  Agent otherUnit = findOtherUnit(pool, entityExt, forbiddenAgent);
  ResourceUnitExtension resExt = otherUnit.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS);
  NodePosition home = resExt.homeLocation;
  if(home == null || home.node == null) {
      throw error("Unit %s has no home location", pool.getFullName());
  }
  return home;
}

    /**
     * restoreSpeed reads the MoveState, so it must run before the entry is removed; after this the
     * agent has no state in this block.
     */
    private void cleanupAgent(Agent agent) {
  restoreSpeed(agent);
  moveStates.remove(agent);
}

    @Override
    @MireMexInternalAPI
    public FlowchartActivityType defaultAgentActivityType() {
  return FlowchartActivityType.MOVE;
}

    /**
     * Removes specified agent from this MoveTo block.
     * Returns reference to removed agent or null if agent is not in MoveTo block.
     */
    @SuppressWarnings("unused")
    public T remove(Agent agent, FlowchartBlock exitFrom) {
        // Takes the agent out of the Delay and stops any ongoing motion; a null result means the
        // agent wasn't in the block, and nothing is stopped.
        T removed = delay.remove(agent, exitFrom);
        if(removed != null && agent.isMoving())
            agent.stop();
        if(removed != null)
            cleanupAgent(agent);
        return removed;
    }


    /**
     * Needs the MoveState from computeDestination. It resets startTime, applies a stored speed,
     * then branches on mode: MODE_MOVE_TO moves or jumps and returns early, while MODE_PLACE_TO
     * falls through to network and level setup and always jumps.
     */
    void startMovement(T agent) {
  MoveState st = moveStates.get(agent);
  st.startTime = time();

  MovementType movementType = st.movementType;
  // A stored speed is applied when placing and for speed-based moves; for trip-time moves the
  // speed is left to the timed move.
  if((mode == MODE_PLACE_TO || movementType == MOVE_SPEED) && st.speed != null) {
      agent.setSpeed(st.speed, MPS);
  }
  ExtEntityImpl entityExt = agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
  INode node = st.node;
  Point point = st.point;
  switch (mode) {
      case MODE_MOVE_TO:
          switch(movementType) {
              case MOVE_SPEED: {
                  // With an infinite speed the agent jumps instead of moving, which ends its stay
                  // at once.
                  if(agent.getSpeed() == Double.POSITIVE_INFINITY) {
                      jumpToDestination(agent, entityExt, node, point);
                  } else {
                      // The callback is set before moving so that arrival, cancellation or
                      // destruction reaches ArrivalHandler. straightMovement ignores the node;
                      // otherwise a known node routes the move through it, and without one the
                      // agent goes to the bare point.
                      entityExt.setArrivalCallback(arrivalCallback);
                      if(straightMovement)
                          entityExt.moveToStraight(point);
                      else if(node != null) {
                          entityExt.moveTo(node, point);
                      } else {
                          entityExt.moveTo(point);
                      }
                  }
                  return;
              }
              case MOVE_TRIP_TIME: {
                  double tripTime = st.tripTime;
                  // The negated comparisons also catch NaN, which fails both tests, so -1, NaN and
                  // infinity are all reported.
                  if(!(tripTime >= 0) || !(tripTime < Double.POSITIVE_INFINITY))
                      error("Trip time should be a non-negative, finite number: %s", tripTime);
                  // A trip time of exactly zero jumps instead of moving.
                  if(tripTime == 0.0) {
                      jumpToDestination(agent, entityExt, node, point);
                  } else {
                      entityExt.setArrivalCallback(arrivalCallback);
                      if(straightMovement)
                          entityExt.moveToStraightInTime(point, tripTime);
                      else if(node != null) {
                          entityExt.moveToInTime(node, point, tripTime);
                      } else {
                          entityExt.moveToInTime(point, tripTime);
                      }
                  }
                  return;
              }
          }
          // Reached only when the movement type matched neither case above.
          error(Messages.formatMessage(Messages.parameterInvalid, "movementType", movementType));
          break;
      // Placing does nothing inside the switch; the steps after it prepare and perform the jump.
      case MODE_PLACE_TO:
          break;
      default:
          error(Messages.formatMessage(Messages.parameterInvalid, "mode", mode));
          return;
  }
  boolean inNetwork = st.inNetwork;
  // A network is assigned only for coordinate-based destinations, and only when the placement was
  // marked to be in a network; other types rely on the node passed to jumpTo.
  if(destinationType == MoveTo.DEST_XYZ || destinationType == MoveTo.DEST_LATLON || destinationType == MoveTo.DEST_GEO_PLACE) {
      if(st.inNetwork)
          entityExt.setNetwork(st.network);
  }
  // A level is applied only for plain XYZ outside a network; a null level leaves the current one.
  if(destinationType == MoveTo.DEST_XYZ && !st.inNetwork) {
      Level level = st.level;
      if(level != null)
          agent.setLevel(level);
  }

  jumpToDestination(agent, entityExt, node, point);
}

    /**
     * Evaluates every per-agent expression once and saves the results, so a later resume uses the
     * values drawn at entry rather than new ones.
     */
    private void computeDestination(T agent) {
  MoveState st = new MoveState();

  ExtEntityImpl entityExt = agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
  INode node = null;
  Point point = null;
  Position scratch = scratchPosition;
  boolean shouldApplyOffsets = true;
  // Rotations are reset to NaN on every call because the scratch Position is shared; otherwise
  // angles from an earlier agent would carry over when destinationUseRotation is off.
  scratch.verticalRotation = Double.NaN;
  scratch.rotation = Double.NaN;
  switch (destinationType) {
  	  case DEST_NODE:
  		  node = destinationNode(agent);
  		  if(node == null)
  			  error(Messages.formatMessage(Messages.parameterNotSpecified, "destinationNode"));	
  		  point = node.getPosition(entityExt.getId(), 100, originPosition);
  		  break;
  	  case DEST_ATTRACTOR:
  		  Attractor attractor = destinationAttractor(agent);
  		  if(attractor == null)
  			  error(Messages.formatMessage(Messages.parameterNotSpecified, "destinationAttractor"));	
  		  // The attractor's owner is used as the node, so an owner that isn't an INode causes a
  		  // ClassCastException.
  		  node = (INode)attractor.getOwner();
  		  point = attractor.getPosition(originPosition);
  		  break;
  	  case DEST_RESOURCE:
  	      ResourcePool<?> pool = destinationResource(agent);
          // A null forbidden agent means any unit of that pool seized by this entity qualifies.
          Agent unit = findOtherUnit(pool, entityExt, null);
  		  node = unit.getNetworkNode();
  		  point = unit.getPosition(scratchPosition);
  		  break;
  	  case DEST_RESOURCE_HOME:
  	      pool = destinationResource(agent);
          NodePosition homeAndNode = findHomeLocation(pool, entityExt, null);
          node = homeAndNode.node;
          point = homeAndNode.clone(scratchPosition);
  		  break;
  	  case DEST_AGENT:
  		  Agent otherAgent = destinationAgent(agent);
  		  node = otherAgent.getNetworkNode();
  		  point = otherAgent.getPosition(scratchPosition);
  		  break;
  	  // There is no break after the node check: execution falls into DEST_XYZ, so this type pairs
  	  // the node with explicit coordinates.
  	  case DEST_NODE_XYZ:
  		  node = destinationNode(agent);
  		  if(node == null)
  			  error(Messages.formatMessage(Messages.parameterNotSpecified, "destinationNode"));	
  	  case DEST_XYZ:
  		  scratch.x = destinationX(agent);
  		  scratch.y = destinationY(agent);
  		  scratch.z = destinationZ(agent);
  		  if(destinationUseRotation) {
  			scratch.rotation = destinationRotation(agent);
  			scratch.verticalRotation = destinationVerticalRotation(agent);
  		  }
  		  point = scratch;
  		  // Explicit coordinates are absolute, so offsets are never added to them.
  		  shouldApplyOffsets = false;
  		  break;
      // Used when the moving agent is a resource unit: it goes to the entity it serves. No node is
      // set, so startMovement moves it to the bare point.
      case DEST_POSSESSING_ENTITY: {
          Agent ent = getPossessingEntity(agent);
          point = ent.getPosition(scratchPosition);
          break;
      }
      // Starts from the entity served by this unit and picks another unit of the given pool that
      // this entity has seized, excluding the moving unit itself.
      case DEST_OTHER_RESOURCE: {
          ResourcePool<?> otherPool = destinationResource(agent);
          ExtEntityImpl entext = getPossessingEntity(agent).ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
          Agent otherUnit = findOtherUnit(otherPool, entext, agent);
          node = otherUnit.getNetworkNode();
          point = otherUnit.getPosition(scratchPosition);
          break;
      }
      case DEST_OTHER_RESOURCE_HOME: {
          ResourcePool<?> otherPool = destinationResource(agent);
          ExtEntityImpl entext = getPossessingEntity(agent).ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
          NodePosition home = findHomeLocation(otherPool, entext, agent);
          node = home.node;
          point = home.clone(scratchPosition);
          break;
      }
      case DEST_LATLON:
        // Latitude is stored in x and longitude in y; z is fixed at 0 and offsets are skipped.
        scratch.x = destinationLatitude(agent);
        scratch.y = destinationLongitude(agent);
        scratch.z = 0.0;
        if(destinationUseRotation) {
          scratch.rotation = destinationRotation(agent);
        }
        point = scratch;
        shouldApplyOffsets = false;
        break;
      case DEST_GEO_PLACE: {
          String place = destinationGeoPlaceName(agent);
          if(place == null)
              error(Messages.formatMessage(Messages.parameterNotSpecified, "geographicPlace"));
          // An agent that is not yet in any space is first given latitude and longitude 0, 0,
          // before its GIS extension is fetched.
          if(agent.getSpace() == null) {
              agent.setLatLon(0.0, 0.0);
          }
          ExtAgentGIS gisExt = (ExtAgentGIS) agent.ext(EXT_AGENT_GIS);
          GISPoint gisPoint = gisExt.getGISMap().searchFirst(place);
          // A name with no match throws, and the error includes the searched text.
          if(gisPoint == null)
              throw error(Messages.formatMessage(Messages.destinationLocationNotFound, place));
          gisPoint.getLocation(scratch);
          scratch.z = 0.0;
          if(destinationUseRotation) {
              scratch.rotation = destinationRotation(agent);
          }
          point = scratch;
          shouldApplyOffsets = false;
          break;
      }
      default:
          error(Messages.formatMessage(Messages.parameterInvalid, "destinationType", destinationType));
  }
  // Reports a destination that produced neither a node nor a point; a node alone passes this
  // check.
  if(node == null && point == null) {
      error(Messages.formatMessage(Messages.destinationNotSpecified));
  }
  // The non-short-circuit & evaluates both flags; offsets apply only when both are true.
  if(shouldApplyOffsets & useOffsets) {
      point.x += offsetX(agent);
      point.y += offsetY(agent);
      point.z += offsetZ(agent);
  }
  st.node = node;
  // The point is cloned because it may be the shared scratch Position, which the next agent's
  // computation overwrites.
  st.point = point == null ? null : point.clone();
  MovementType movementType = movementType(agent);
  st.movementType = movementType;
  switch(mode) {
      case MODE_MOVE_TO:
          if(movementType == MOVE_TRIP_TIME) {
              // Trip time is converted to engine time units so suspend can subtract time()
              // differences from it. The speed before the move is saved only here, so
              // restoreSpeedOnArrival affects trip-time moves alone.
              st.tripTime = tripTime(agent, getEngineTimeUnits());
              if(restoreSpeedOnArrival)
                  st.savedSpeed = agent.getSpeed();
          }
          break;
      case MODE_PLACE_TO:
          // A requested speed must be strictly positive; for example 0 or -2 is reported as
          // invalid.
          if(setSpeed(agent)) {
              double speedValue = speed(agent, MPS);
              if(!(speedValue > 0.0))
                  error(Messages.formatMessage(Messages.parameterInvalid, "speed", speedValue));
              st.speed = speedValue;
          }
          // Network and level are captured now, so a resumed placement uses the same targets.
          st.inNetwork = destinationInNetwork;
          if(destinationType == MoveTo.DEST_XYZ || destinationType == MoveTo.DEST_LATLON || destinationType == MoveTo.DEST_GEO_PLACE) {
              if(st.inNetwork)
                  st.network = destinationNetwork(agent);
          }
          if(destinationType == MoveTo.DEST_XYZ) {
              if(!st.inNetwork) {
                  st.level = destinationLevel(agent);
              }
          }
          break;
  }
  // Covers speed-based moves in MODE_MOVE_TO as well as placing. A trip-time move never stores a
  // speed, so startMovement leaves its speed to the timed move.
  if((mode == MODE_PLACE_TO || movementType == MOVE_SPEED) && setSpeed(agent)) {
      double speedValue = speed(agent, MPS);
      if(!(speedValue > 0.0))
          error(Messages.formatMessage(Messages.parameterInvalid, "speed", speedValue));
      st.speed = speedValue;
  }

  // Stored last, replacing any earlier state for this agent.
  moveStates.put(agent, st);
}

    /**
     * Acts only when a speed was saved, which happens only for trip-time moves with
     * restoreSpeedOnArrival on; an agent without state is ignored.
     */
    private void restoreSpeed(Agent agent) {
  MoveState st = moveStates.get(agent);
  if(st != null && st.savedSpeed != null && st.movementType == MoveTo.MOVE_TRIP_TIME) {
      agent.setSpeed(st.savedSpeed);
  }
}

    /**
     * Prefers the jump that also takes the node, falls back to the bare point, and with neither
     * only ends the stay. The MoveState is cleared before stopDelay releases the agent from the
     * Delay.
     */
    private void jumpToDestination(Agent agent, ExtEntityImpl entityExt, INode node, Point point) {
  if(node != null)
      entityExt.jumpTo(node, point);
  else if(point != null)
      entityExt.jumpTo(point);
  cleanupAgent(agent);

  delay.stopDelay(agent);
}

    private double currentTime() {
        return time();
    }

    public enum Mode {

        MODE_MOVE_TO,
        MODE_PLACE_TO;

    }

    /**
     * Offsets are added for the node, attractor, agent and resource based types; DEST_XYZ,
     * DEST_NODE_XYZ, DEST_LATLON and DEST_GEO_PLACE use their coordinates as given.
     */
    public enum DestinationType {

        DEST_NODE,
        DEST_ATTRACTOR,
        DEST_RESOURCE,
        DEST_RESOURCE_HOME,
        DEST_AGENT,
        DEST_XYZ,
        DEST_NODE_XYZ,
        DEST_POSSESSING_ENTITY,
        DEST_OTHER_RESOURCE,
        DEST_OTHER_RESOURCE_HOME,
        DEST_LATLON,

        DEST_GEO_PLACE;

    }

    /**
     * Receives movement outcomes from the entity extension for agents moving in this block. Every
     * path clears the agent's MoveState except a cancellation while the agent is suspended.
     */
    private class ArrivalHandler implements ArrivalCallback, Serializable {

        private static final long serialVersionUID = 1L;

        public void onDestroy(Agent agent) {
            cleanupAgent(agent);
            delay.remove(agent);
        }

        /**
         * For a suspended agent the MoveState is kept so resume can restart the move, and only the
         * saved speed is put back. Any other cancellation clears the state and removes the agent
         * from the Delay.
         */
        public void onCancel(Agent agent) {
            if(!delay.isSuspended(agent)) {
                cleanupAgent(agent);
                delay.remove(agent);
            } else {
                restoreSpeed(agent);
            }
        }

        /**
         * The state is cleared before the stay ends, so nothing is left in moveStates when the
         * agent leaves.
         */
        public void onArrival(Agent agent) {
            cleanupAgent(agent);
            delay.stopDelay(agent);
        }

    }

    /**
     * One agent's target and movement settings, taken at entry and reused on resume.
     */
    private class MoveState implements Serializable {

        private static final long serialVersionUID = 1L;

        private INode node;
        private Point point;
        private MovementType movementType;
        /**
         * Remaining trip time in engine time units; suspend lowers it by the elapsed part.
         */
        private double tripTime;
        /**
         * Speed in metres per second, or null when the agent's current speed is kept.
         */
        private Double speed;
        /**
         * Speed before a trip-time move, put back by restoreSpeed; null unless
         * restoreSpeedOnArrival was set.
         */
        private Double savedSpeed;
        private boolean inNetwork;
        private INetwork network;
        private Level level;
        /**
         * Model time when the current leg started; every startMovement call resets it.
         */
        private double startTime;

    }

    /**
     * Static aliases let code use the enum values without qualification.
     */
    public static final MoveTo.MovementType MOVE_SPEED = MoveTo.MovementType.MOVE_SPEED;

    public static final MoveTo.MovementType MOVE_TRIP_TIME = MoveTo.MovementType.MOVE_TRIP_TIME;

    public static final MoveTo.DestinationType DEST_NODE = MoveTo.DestinationType.DEST_NODE;

    public static final MoveTo.DestinationType DEST_RESOURCE = MoveTo.DestinationType.DEST_RESOURCE;

    public static final MoveTo.DestinationType DEST_XYZ = MoveTo.DestinationType.DEST_XYZ;

    public static final MoveTo.DestinationType DEST_AGENT = MoveTo.DestinationType.DEST_AGENT;

    public static final MoveTo.DestinationType DEST_ATTRACTOR = MoveTo.DestinationType.DEST_ATTRACTOR;

    public static final MoveTo.DestinationType DEST_NODE_XYZ = MoveTo.DestinationType.DEST_NODE_XYZ;

    public ViewArea _origin_VA = new ViewArea(MoveTo.this, "[Origin]", 0, 0, 1000, 600);

    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;

    public static final MoveTo.Mode MODE_MOVE_TO = MoveTo.Mode.MODE_MOVE_TO;

    public static final MoveTo.Mode MODE_PLACE_TO = MoveTo.Mode.MODE_PLACE_TO;

    public static final MoveTo.DestinationType DEST_RESOURCE_HOME = MoveTo.DestinationType.DEST_RESOURCE_HOME;

    public static final MoveTo.DestinationType DEST_POSSESSING_ENTITY = MoveTo.DestinationType.DEST_POSSESSING_ENTITY;

    public static final MoveTo.DestinationType DEST_OTHER_RESOURCE = MoveTo.DestinationType.DEST_OTHER_RESOURCE;

    public static final MoveTo.DestinationType DEST_OTHER_RESOURCE_HOME = MoveTo.DestinationType.DEST_OTHER_RESOURCE_HOME;

    /**
     * Older alias of MOVE_SPEED; both names refer to the same enum value.
     */
    @Deprecated
    public static final MoveTo.MovementType MOVE_VELOCITY = MoveTo.MovementType.MOVE_SPEED;

    public static final MoveTo.DestinationType DEST_LATLON = MoveTo.DestinationType.DEST_LATLON;

    public static final MoveTo.DestinationType DEST_GEO_PLACE = MoveTo.DestinationType.DEST_GEO_PLACE;

    /**
     * Built once when the class is loaded and returned by getElementDesciptors.
     */
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = MoveTo.createElementDescriptors(MoveTo.class);

    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoSize_Font = new Font("SansSerif", Font.PLAIN, 10);

    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoOut_Font = _iconInfoSize_Font;

    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoIn_Font = _iconInfoSize_Font;

    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDX_xjal() { return new double[]{0, 0, 38, 38, 30}; }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDY_xjal() { return new double[]{0, 28, 28, 8, 0}; }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDZ_xjal() { return new double[]{0, 0, 0, 0, 0}; }

    protected static final Color _iconBackground_Fill_Color = new Color(0xFF7AA1D9, true);

    protected static final Color _iconBarActive_Fill_Color = new Color(0xFF7AA1D9, true);

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDX_xjal() { return new double[]{0, 10, 10}; }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDY_xjal() { return new double[]{0, 10, 0}; }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDZ_xjal() { return new double[]{0, 0, 0}; }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine2_pointsDX_xjal() { return new double[]{0, 4, 0}; }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine2_pointsDY_xjal() { return new double[]{0, 4, 8}; }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine2_pointsDZ_xjal() { return new double[]{0, 0, 0}; }

    protected static final Color _iconRect4_Fill_Color = new Color(0xFF356BBA, true);

    protected static final Color _iconRect2_Fill_Color = new Color(0xFF356BBA, true);

    protected static final Color _iconRect5_Fill_Color = new Color(0xFF356BBA, true);

    protected static final Color _iconRect3_Fill_Color = new Color(0xFF356BBA, true);

    /**
     * Identifiers passed to onShapeClick; each clickable shape sends its own one.
     */
    @MireMexInternalCodegenAPI
    protected static final int _iconClickSensor = 1;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoSize = 2;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoOut = 3;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoIn = 4;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfo = 5;

    @MireMexInternalCodegenAPI
    protected static final int _iconBackground = 6;

    @MireMexInternalCodegenAPI
    protected static final int _iconBarActive = 7;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButton = 8;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButtonLine = 9;

    @MireMexInternalCodegenAPI
    protected static final int _iconLine1 = 10;

    @MireMexInternalCodegenAPI
    protected static final int _iconLine2 = 11;

    @MireMexInternalCodegenAPI
    protected static final int _iconLine3 = 12;

    @MireMexInternalCodegenAPI
    protected static final int _iconRect1 = 13;

    @MireMexInternalCodegenAPI
    protected static final int _iconRect4 = 14;

    @MireMexInternalCodegenAPI
    protected static final int _iconRect2 = 15;

    @MireMexInternalCodegenAPI
    protected static final int _iconRect5 = 16;

    @MireMexInternalCodegenAPI
    protected static final int _iconRect3 = 17;

    @MireMexInternalCodegenAPI
    protected static final int _iconMnemonic = 18;

    /**
     * One more than the highest shape identifier above.
     */
    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 19;

    protected ShapePolyLine iconClickSensor;

    protected ShapeText iconInfoSize;

    protected ShapeText iconInfoOut;

    protected ShapeText iconInfoIn;

    protected ShapeGroup iconInfo;

    protected ShapeRectangle iconBackground;

    protected ShapeRectangle iconBarActive;

    protected ShapePolyLine iconInfoButton;

    protected ShapeLine iconInfoButtonLine;

    protected ShapeLine iconLine1;

    protected ShapePolyLine iconLine2;

    protected ShapeLine iconLine3;

    protected ShapeRectangle iconRect1;

    protected ShapeRectangle iconRect4;

    protected ShapeRectangle iconRect2;

    protected ShapeRectangle iconRect5;

    protected ShapeRectangle iconRect3;

    protected ShapeGroup iconMnemonic;

    protected Level level;

    private Level[] levels;

    protected ShapeTopLevelPresentationGroup presentation;

    protected ShapeModelElementsGroup icon;

    public FlowchartMappedPort out = new FlowchartMappedPort(this);

    public FlowchartMappedPort in = new FlowchartMappedPort(this);

    @MireMexInternalCodegenAPI
    private void addLevelElements() {
  level.addAll(
  
  );
}

    @MireMexInternalCodegenAPI
    @Override
    public boolean onShapeClick(int shapeId, int partId, double dx, double dy) {
  // The click sensor consumes the click by returning true. A click on the counter group hides the
  // counters and the info button toggles them, both returning false; other ids go to the
  // superclass.
  switch(shapeId) {
      case _iconClickSensor:
          return true;
      case _iconInfo:
          this.setCountersVisible(false);
          return false;
      case _iconInfoButton:
          if(!this.isCountersVisible())
              this.setCountersVisible(true);
          else
              this.setCountersVisible(false);
          return false;
  }
  return super.onShapeClick(shapeId, partId, dx, dy);
}

    @MireMexInternalCodegenAPI
    private void updateSizeLabel(ShapeText shape) {
  shape.setX(20.0);
  shape.setY(-27.0);
  shape.setText(size());
}

    @MireMexInternalCodegenAPI
    private void updateOutLabel(ShapeText shape) {
  shape.setX(41.0);
  shape.setY(0.0);
  shape.setText(out.count());
}

    @MireMexInternalCodegenAPI
    private void updateInLabel(ShapeText shape) {
  shape.setX(-1.0);
  shape.setY(0.0);
  shape.setText(in.count());
}

    @MireMexInternalCodegenAPI
    private void updateIconVisibility(ShapeGroup shape) {
  shape.setVisible(this.isCountersVisible());
}

    @MireMexInternalCodegenAPI
    private void updateBarFill(ShapeRectangle shape) {
  // The light colour depends on whether in.count() is above zero.
  shape.setFillColor(ColorPalette.selectLightColor(in.count() > 0L));
}

    @MireMexInternalCodegenAPI
    private void updateBarWidth(ShapeRectangle shape) {
  // The width is animated through cyclicPhase, up to 40, while the block holds agents.
  shape.setWidth(ColorPalette.cyclicPhase(MoveTo.this, size() > 0, 40.0));
  shape.setFillColor(ColorPalette.DEEP_BLUE);
}

    @MireMexInternalCodegenAPI
    private void updateButtonFill(ShapePolyLine shape) {
  shape.setFillColor(ColorPalette.ROYAL_BLUE);
}

    @MireMexInternalCodegenAPI
    private void updateLineColor(ShapeLine shape) {
  shape.setColor(ColorConstants.white);
}

    public Level[] getLevels() {
        return levels;
    }

    @MireMexInternalCodegenAPI
    private void createIconShapes() {
  // Called from createLevels on the constructor path, so the shapes exist when createIconGroups in
  // doCreate groups them.
  iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D,   true, 51, 36, 0, null, null, 5, 
      _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10, 1, LINE_STYLE_SOLID) {
      @MireMexInternalCodegenAPI public boolean onClick(double dx, double dy) {
          return MoveTo.this.onShapeClick(_iconClickSensor, 0,  dx, dy);
      }
};
  iconInfoSize = new ShapeText(SHAPE_DRAW_2D,   true, 20, -15, 0, 0, ColorConstants.blue, "0", _iconInfoSize_Font,  ALIGNMENT_CENTER) {
      @Override
      public void updateDynamicProperties() {
          updateSizeLabel(this);
          super.updateDynamicProperties();
      }
};
  iconInfoOut = new ShapeText(SHAPE_DRAW_2D,   true, 30, 0, 0, 0, ColorConstants.blue, "0", _iconInfoOut_Font,  ALIGNMENT_LEFT) {
      @Override
      public void updateDynamicProperties() {
          updateOutLabel(this);
          super.updateDynamicProperties();
      }
};
  iconInfoIn = new ShapeText(SHAPE_DRAW_2D,   true, 10, 0, 0, 0, ColorConstants.blue, "0", _iconInfoIn_Font,  ALIGNMENT_RIGHT) {
      @Override
      public void updateDynamicProperties() {
          updateInLabel(this);
          super.updateDynamicProperties();
      }
};
  iconBackground = new ShapeRectangle(SHAPE_DRAW_2D,   true, 50, 35, 0, 0, null, _iconBackground_Fill_Color, 40, 30, 10, 1, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
          updateBarFill(this);
          super.updateDynamicProperties();
      }
};
  iconBarActive = new ShapeRectangle(SHAPE_DRAW_2D,   true, 50, 35, 0, 0, null, _iconBarActive_Fill_Color, 10, 30, 10, 1, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
          updateBarWidth(this);
          super.updateDynamicProperties();
      }
};
  iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D,   true, 80, 35, 0, null, null, 3, 
      _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10, 1, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
          updateButtonFill(this);
          super.updateDynamicProperties();
      }
      @MireMexInternalCodegenAPI public boolean onClick(double dx, double dy) {
          return MoveTo.this.onShapeClick(_iconInfoButton, 0,  dx, dy);
      }
};
  iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D,   true, 80, 35, 0, null, 10, 10, 0, 1, 10, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
          updateLineColor(this);
          super.updateDynamicProperties();
      }
};
  iconLine1 = new ShapeLine(SHAPE_DRAW_2D,   true, -12, 1, 0, ColorConstants.white, 8, 0, 0, 2, 10, LINE_STYLE_SOLID);
  iconLine2 = new ShapePolyLine(SHAPE_DRAW_2D,   true, -4, -3, 0, ColorConstants.white, null, 3, 
      _iconLine2_pointsDX_xjal(), _iconLine2_pointsDY_xjal(), _iconLine2_pointsDZ_xjal(), false, 10, 2, LINE_STYLE_SOLID);
  iconLine3 = new ShapeLine(SHAPE_DRAW_2D,   true, 3, 6, 0, ColorConstants.white, 0, -15, 0, 2, 10, LINE_STYLE_SOLID);
  iconRect1 = new ShapeRectangle(SHAPE_DRAW_2D,   true, 4, -9, 0, 0, null, ColorConstants.white, 9, 6, 10, 1, LINE_STYLE_SOLID);
  iconRect4 = new ShapeRectangle(SHAPE_DRAW_2D,   true, 6, -8, 0, 0, null, _iconRect4_Fill_Color, 2, 2, 10, 1, LINE_STYLE_SOLID);
  iconRect2 = new ShapeRectangle(SHAPE_DRAW_2D,   true, 8, -6, 0, 0, null, _iconRect2_Fill_Color, 2, 2, 10, 1, LINE_STYLE_SOLID);
  iconRect5 = new ShapeRectangle(SHAPE_DRAW_2D,   true, 10, -8, 0, 0, null, _iconRect5_Fill_Color, 2, 2, 10, 1, LINE_STYLE_SOLID);
  iconRect3 = new ShapeRectangle(SHAPE_DRAW_2D,   true, 4, -6, 0, 0, null, _iconRect3_Fill_Color, 2, 2, 10, 1, LINE_STYLE_SOLID);
}

    @MireMexInternalCodegenAPI
    private void createIconGroups() {
  // Must run after createIconShapes, because both groups take the shapes already created as
  // children.
  iconInfo = new ShapeGroup(MoveTo.this,   SHAPE_DRAW_2D,   true, 50, 50, 0, 0, iconInfoSize,iconInfoOut,iconInfoIn) {
      @Override
      public void updateDynamicProperties() {
          updateIconVisibility(this);
          super.updateDynamicProperties();
      }
      @MireMexInternalCodegenAPI public boolean onClick(double dx, double dy) {
          return MoveTo.this.onShapeClick(_iconInfo, 0,  dx, dy);
      }
};
  iconMnemonic = new ShapeGroup(MoveTo.this,   SHAPE_DRAW_2D,   true, 70, 50, 0, 0, iconLine1,iconLine2,iconLine3,iconRect1,iconRect4,iconRect2,iconRect5,iconRect3);
}

    @MireMexInternalCodegenAPI
    private void finishCreate() {
}

    private void createLevels() {
  // A single level holds the presentation, and the icon shapes are created right after it.
  level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.0, true, true);
  
  levels = new Level[] {
      level
      };
  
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
    public String getNameOf(Port<?,?> p) {
  if (p == out)
      return "out";
  if (p == in)
      return "in";
  return super.getNameOf(p);
}

    /**
     * Builds the embedded Delay, the level and the icon shapes at once through initStructure;
     * doCreate later configures and starts them.
     */
    public MoveTo(
    Engine engine,
    Agent owner,
    AgentList<? extends MoveTo> population) {
  super(engine, owner, population);
  initStructure();
}

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
  super.onOwnerChanged_xjal();
  onOwnerChanged();
}

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
  super.instantiateBaseStructure_xjal();
  initStructure();
}

    /**
     * Initialize structure of embedded tree of agents
     */
    @SuppressWarnings({"UnusedDeclaration","unchecked","RedundantCast"})
    @MireMexInternalCodegenAPI
    private void initStructure() {
        delay = instantiate_delay_xjal();
        createLevels();
        onOwnerChanged();
    }

    @MireMexInternalCodegenAPI
    private void onOwnerChanged() {
    }

    /**
     * Creates no structure; initStructure runs only when instantiateBaseStructure_xjal is called.
     */
    public MoveTo() {
    }

    /**
     * Marks the parameters as set and stores them directly, without setters or their change hooks.
     */
    public MoveTo(MoveTo.Mode mode, MoveTo.DestinationType destinationType, boolean destinationInNetwork, boolean useOffsets, boolean straightMovement, boolean destinationUseRotation, boolean restoreSpeedOnArrival) {
        this.markParametersAreSet();
  this.mode = mode;
  this.destinationType = destinationType;
  this.destinationInNetwork = destinationInNetwork;
  this.useOffsets = useOffsets;
  this.straightMovement = straightMovement;
  this.destinationUseRotation = destinationUseRotation;
  this.restoreSpeedOnArrival = restoreSpeedOnArrival;
}

    @MireMexInternalCodegenAPI
    private void initShapeState() {
}

    @SuppressWarnings("unchecked")
    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
  // Order matters. The scratch and origin positions must exist before any agent enters, the icon
  // groups need the shapes made in createLevels, and the Delay is configured before
  // createAsEmbedded and before the ports are mapped to its in and out.
  super.doCreate();
  initShapeState();
  initPlainVariables();
  createIconGroups();
  addLevelElements();
  level.initialize();
  presentation = new ShapeTopLevelPresentationGroup(MoveTo.this,    true, 0, 0, 0, 0,  level);
  initShapeState();
  icon = new ShapeModelElementsGroup(this, (ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.processmodeling.MoveTo.icon", "modelElementDescriptors"), iconClickSensor,iconInfo,iconBackground,iconBarActive,iconInfoButton,iconInfoButtonLine,iconMnemonic);
      this.icon.setIconOffsets(50, 30);
  configureDelay(delay, (TableInput)null);
  initDelaySpeed(delay, (TableInput)null);
  delay.createAsEmbedded();
  in.map(delay.in);
  out.map(delay.out);
  setupInitialConditions_xjal(MoveTo.class);
  finishCreate();
}

    @MireMexInternalCodegenAPI
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setupExt_xjal(AgentExtension ext) {
  // Gives a speed of 1/60 metres per second, one metre per minute, only to an extension that has
  // both spatial metrics and a space type, and only when this block's own spatial-metrics
  // extension has no space type.
  if(ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
      ExtAgentWithSpatialMetrics extMetrics = (ExtAgentWithSpatialMetrics) ext;
      if(!(this.tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType))
          extMetrics.setSpeed(1.0 / 60.0, MPS);
  }
}

    @Override @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();
        delay.startAsEmbedded();
    }

    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
  initPlainVariables();
}

    @MireMexInternalCodegenAPI
    private void initPlainVariables() {
  scratchPosition = new Position();
  // Replaced each time this runs, so any earlier buffer contents are discarded.
  originPosition = new Position(0, 0, 0, Double.NaN, Double.NaN);
}

    public Seize get_Seize() {
  // Non-null only when this block is directly owned by a Seize.
  Agent owner = this.getOwner();
  return owner instanceof Seize ? (Seize)owner : null;
}

    public Release get_Release() {
  Agent owner = this.getOwner();
  if(owner instanceof Release)
    return (Release)owner;
  // Otherwise looks one level further up, through a ResourceTaskEnd owner.
  ResourceTaskEnd taskEnd = this.get_ResourceTaskEnd();
  if(taskEnd != null) {
    Release release = taskEnd.get_Release();
    if(release != null)
        return release;
  }
  return null;
}

    public ResourceTaskEnd get_ResourceTaskEnd() {
  Agent owner = this.getOwner();
  return owner instanceof ResourceTaskEnd ? (ResourceTaskEnd)owner : null;
}

    /**
     * Checks the direct owner, then asks the Seize, Release and ResourceTaskEnd reachable from
     * here, in that order, and returns the first non-null answer.
     */
    public RackPick get_RackPick() {
  Agent owner = this.getOwner();
  if(owner instanceof RackPick)
    return (RackPick)owner;
  Seize seize = this.get_Seize();
  if(seize != null) {
    RackPick racks = seize.get_RackPick();
    if(racks != null)
        return racks;
  }
  Release release = this.get_Release();
  if(release != null) {
    RackPick racks = release.get_RackPick();
    if(racks != null)
        return racks;
  }
  ResourceTaskEnd taskEnd = this.get_ResourceTaskEnd();
  if(taskEnd != null) {
    RackPick racks = taskEnd.get_RackPick();
    if(racks != null)
        return racks;
  }
  return null;
}

    /**
     * Uses the same search order as get_RackPick.
     */
    public RackStore get_RackStore() {
  Agent owner = this.getOwner();
  if(owner instanceof RackStore)
    return (RackStore)owner;
  Seize seize = this.get_Seize();
  if(seize != null) {
    RackStore racks = seize.get_RackStore();
    if(racks != null)
        return racks;
  }
  Release release = this.get_Release();
  if(release != null) {
    RackStore racks = release.get_RackStore();
    if(racks != null)
        return racks;
  }
  ResourceTaskEnd taskEnd = this.get_ResourceTaskEnd();
  if(taskEnd != null) {
    RackStore racks = taskEnd.get_RackStore();
    if(racks != null)
        return racks;
  }
  return null;
}

    public ResourceSendTo get_ResourceSendTo() {
  Agent owner = this.getOwner();
  return owner instanceof ResourceSendTo ? (ResourceSendTo)owner : null;
}

    /**
     * Never matches the direct owner; it asks the Seize, then the Release, then the
     * ResourceTaskEnd, and returns the first non-null answer.
     */
    public Service get_Service() {
  Seize seize = this.get_Seize();
  if(seize != null) {
    Service service = seize.get_Service();
    if(service != null)
        return service;
  }
  Release release = this.get_Release();
  if(release != null) {
    Service service = release.get_Service();
    if(service != null)
        return service;
  }
  ResourceTaskEnd taskEnd = this.get_ResourceTaskEnd();
  if(taskEnd != null) {
    Service service = taskEnd.get_Service();
    if(service != null)
        return service;
  }
  return null;
}

    /**
     * Uses the same search order as get_Service.
     */
    public Assembler get_Assembler() {
  Seize seize = this.get_Seize();
  if(seize != null) {
    Assembler assembler = seize.get_Assembler();
    if(assembler != null)
        return assembler;
  }
  Release release = this.get_Release();
  if(release != null) {
    Assembler assembler = release.get_Assembler();
    if(assembler != null)
        return assembler;
  }
  ResourceTaskEnd taskEnd = this.get_ResourceTaskEnd();
  if(taskEnd != null) {
    Assembler assembler = taskEnd.get_Assembler();
    if(assembler != null)
        return assembler;
  }
  return null;
}

    /**
     * Uses the same search order as get_Service.
     */
    public Downtime get_Downtime() {
  Seize seize = this.get_Seize();
  if(seize != null) {
    Downtime downtime = seize.get_Downtime();
    if(downtime != null)
        return downtime;
  }
  Release release = this.get_Release();
  if(release != null) {
    Downtime downtime = release.get_Downtime();
    if(downtime != null)
        return downtime;
  }
  ResourceTaskEnd taskEnd = this.get_ResourceTaskEnd();
  if(taskEnd != null) {
    Downtime downtime = taskEnd.get_Downtime();
    if(downtime != null)
        return downtime;
  }
  return null;
}

    /**
     * Only the Release and the ResourceTaskEnd are asked, in that order.
     */
    public PMLSettings get_PMLSettings() {
  Release release = this.get_Release();
  if(release != null) {
    PMLSettings pmlSettings = release.get_PMLSettings();
    if(pmlSettings != null)
        return pmlSettings;
  }
  ResourceTaskEnd taskEnd = this.get_ResourceTaskEnd();
  if(taskEnd != null) {
    PMLSettings pmlSettings = taskEnd.get_PMLSettings();
    if(pmlSettings != null)
        return pmlSettings;
  }
  return null;
}

    @Override
    public List<Object> getEmbeddedObjects() {
        // Appends the embedded Delay to the superclass list, and creates a new list when the
        // superclass returns null.
        List<Object> ret = super.getEmbeddedObjects();
        if(ret == null) ret = new LinkedList<Object>();
        ret.add(delay);
        return ret;
    }

    @Override
    public AgentList<? extends MoveTo> getPopulation() {
        return super.getPopulation();
    }

    @Override
    public List<? extends MoveTo> agentsInRange(double range) {
        return super.agentsInRange(range);
    }

    @SuppressWarnings({"UnusedDeclaration", "unchecked"})
    @Override @MireMexInternalCodegenAPI
    public void onDestroy() {
  // The ports and the embedded Delay are destroyed before the superclass.
  out.onDestroy();
  in.onDestroy();
  delay.onDestroy();
  super.onDestroy();
}

    @MireMexInternalCodegenAPI
    @SuppressWarnings("unchecked")
    @Override
    public void doFinish() {
        // Finishes the block first, then the embedded Delay.
        super.doFinish();
        delay.doFinish();
    }

}
