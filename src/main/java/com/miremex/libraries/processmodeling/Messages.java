/*
 * Supplies this package's user-facing text. Each static key field takes a distinct decimal string
 * from a shared counter during class initialization, and an instance's contents table pairs those
 * keys with English text or String.format patterns. The static block at the end asks
 * ResourceBundle.getBundle for a bundle under this class's canonical name, which can build an
 * instance of this class that reads the keys already assigned above it. If loading fails, a
 * fallback bundle echoes each key in angle brackets. Callers pass a key field to getMessage for
 * fixed text, or to formatMessage to fill a pattern's specifiers.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.MireMexInternalAPI;

import java.util.Enumeration;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/**
 * Extends ListResourceBundle, whose lookup calls getContents when first needed and keeps the pairs
 * in a map keyed by the decimal strings. The class is final and has only the implicit public
 * no-argument constructor, which getBundle uses to instantiate it by name.
 */
@MireMexInternalAPI
public final class Messages extends ListResourceBundle {

  /**
   * Running counter behind nextKey. It starts at zero and ends class initialization equal to the
   * number of key fields, because every key field initializer calls nextKey exactly once.
   */
  private static int keyCounter = 0;

  /**
   * Returns the counter's current value as a decimal string and then increments it, so the first
   * call yields "0" and the second "1". It is only called from the static key-field initializers,
   * which the JVM runs once, in textual order, on the thread that initializes the class.
   */
  private static String nextKey() {
    return String.valueOf(keyCounter++);
  }


  /**
   * Looks the key up in the bundle chosen by the static block and returns the text unformatted, so
   * a pattern such as invalidQueueNumber comes back with its %s and %d intact and %n stays
   * literal. With a loaded bundle, ResourceBundle.getString throws MissingResourceException for a
   * key with no entry and NullPointerException for a null key. With the fallback bundle, any key
   * comes back wrapped in angle brackets.
   */
  static String getMessage(String key) {
    // The static block assigns bundle before class initialization completes, so calls from other
    // classes, which wait for that initialization, never see it null.
    return bundle.getString(key);
  }

  /**
   * Fills the pattern's specifiers from params with String.format, which uses the default format
   * locale, so %f output such as delayNegative's follows that locale's decimal separator. For
   * example, formatMessage(invalidQueueNumber, "Queue", 7) traces to "%s: invalid queue number:
   * %d" and yields "Queue: invalid queue number: 7".
   */
  static String formatMessage(String key, Object... params) {
    // Runs before the try, so a MissingResourceException for an unlisted key reaches the caller
    // instead of being caught below.
    String messagePattern = getMessage(key);
    // Only formatting failures land in the catch. A wrong argument type, such as a String for %d,
    // or too few arguments raise an IllegalFormatException subtype. Extra arguments are ignored by
    // String.format without any error.
    try {
      return String.format(messagePattern, params);
    } catch (Exception e) {
      // The stack trace goes to standard error and the caller still receives text, so a bad
      // argument list yields an unfilled message instead of an exception in the calling code.
      e.printStackTrace();
      // Returns the raw pattern with its specifiers unfilled. For invalidQueueNumber called with
      // ("Queue", "seven"), %d rejects the String and the caller gets "%s: invalid queue number:
      // %d" verbatim.
      return messagePattern;
    }
  }

  /**
   * Pairs each key field with its text. The array is built when an instance is constructed and
   * reads the static key fields at that moment, so the instance getBundle creates in the static
   * block sees every key already assigned. Rows need not follow the field declaration order,
   * because each row names its own field. Entries meant for formatMessage carry String.format
   * specifiers, and %n becomes the platform line separator only when formatted.
   */
  private Object[][] contents = {
      {invalidQueueNumber, "%s: invalid queue number: %d"},
      {quantity1Label, "  Quantity 1:\t"},
      {quantity2Label, "  Quantity 2:\t"},
      {quantity3Label, "  Quantity 3:\t"},
      {quantity4Label, "  Quantity 4:\t"},
      {quantity5Label, "  Quantity 5:\t"},
      {in1Label, "  in1:\t\t"},
      {in2Label, "  in2:\t\t"},
      {in3Label, "  in3:\t\t"},
      {in4Label, "  in4:\t\t"},
      {in5Label, "  in5:\t\t"},
      {queue1ContainsLabel, "Queue 1 contains:\t"},
      {queue2ContainsLabel, "Queue 2 contains:\t"},
      {queue3ContainsLabel, "Queue 3 contains:\t"},
      {queue4ContainsLabel, "Queue 4 contains:\t"},
      {queue5ContainsLabel, "Queue 5 contains:\t"},
      {delayContainsText, "Delay contains:\t"},
      {wrongArrivalType, "Wrong arrival type: %d"},
      {arrivalTypeLabel, "  Arrival type:\t"},
      {rateText, "rate = "},
      {interarrivalTimeOption, "interarrival time\n"},
      {rateScheduleOption, "rate schedule\n"},
      {arrivalScheduleOption, "arrival schedule\n"},
      {manualInjectOption, "manual by calling inject()\n"},
      {maxArrivalsLabel, "  Max arrivals:\t"},
      {inLabel, "  in:\t\t"},
      {outLabel, "  out:\t\t"},
      {out1Label, "  out1:\t\t"},
      {out2Label, "  out2:\t\t"},
      {out3Label, "  out3:\t\t"},
      {out4Label, "  out4:\t\t"},
      {out5Label, "  out5:\t\t"},
      {stateLabel, "State:\t\t"},
      {blockedText, "blocked"},
      {notBlockedText, "not blocked"},
      {capacityMustBePositive, "capacity parameter must be greater than 0"},
      {pathGuideMustBePolyLine, "animationGuide for PATH type must be a ShapePolyLine"},
      {curvesNotSupportedGuide, "Curves are not supported as animation guide shapes. Use polylines instead"},
      {bagGuideMustBeRectangle, "animationGuide for BAG type must be a ShapeRectangle"},
      {arrangedGuideMustBeRectangle, "animationGuide for ARRANGED type must be a ShapeRectangle"},
      {setGuideMustBePolyLine, "animationGuide for SET type must be a ShapePolyLine"},
      {unsupportedAnimationType, "Unsupported animation type: %d"},
      {stopTaskUnsupported, "Method stopTask(...) is unsupported for task type %s"},
      {getTaskDelayTimeoutUnsupported, "INTERNAL ERROR: Method getTaskDelayTimeout(...) is unsupported for task type %s"},
      {capacityLabel, "  Capacity:\t"},
      {maximumText, "maximum"},
      {utilizationLabel, "  Utilization:\t"},
      {containsLabel, "Contains:\t"},
      {animationPathRequiredForLength, "Animation type must be set to Path and Animation guide shape must be provided%" +
          "nwhen delay time is defined as Path length / speed"},
      {delayNegative, "delay time evaluated to negative value: %f"},
      {parameterCannotChangeDynamically, "The parameter %s cannot be changed dynamically"},
      {timeoutLabel, "  Timeout:\t"},
      {enabledText, "enabled"},
      {disabledText, "disabled"},
      {outTimeoutLabel, "  outTimeout:\t"},
      {outPreemptedLabel, "  outPreempted:\t"},
      {lengthAvLabel, "  Length (av):\t"},
      {withTimeoutSuffix, " with timeout)"},
      {agentTimedOutWrongQueue, "INTERNAL ERROR: agent timed out in a queue that does not contain it"},
      {capacity1Label, "  Capacity 1:\t"},
      {capacity2Label, "  Capacity 2:\t"},
      {timeout1Label, "  Timeout 1:\t"},
      {timeout2Label, "  Timeout 2:\t"},
      {preemption1Label, "  Preemption 1:\t"},
      {preemption2Label, "  Preemption 2:\t"},
      {outTimeout1Label, "  outTimeout1:\t"},
      {outTimeout2Label, "  outTimeout2:\t"},
      {outPreempted1Label, "  outPreempted1:"},
      {outPreempted2Label, "  outPreempted2:"},
      {contains1Label, "Contains 1:\t"},
      {contains2Label, "Contains 2:\t"},
      {preemptionLabel, "  Preemption:\t"},
      {outTLabel, "  outT:\t\t"},
      {outFLabel, "  outF:\t\t"},
      {outCopyLabel, "  outCopy:\t"},
      {invalidCombineMode, "Invalid combineMode: %d"},
      {in1QuantityZero, "agents should not arrive to in1 while quantity1 is 0"},
      {in2QuantityZero, "agents should not arrive to in2 while quantity2 is 0"},
      {in3QuantityZero, "agents should not arrive to in3 while quantity3 is 0"},
      {in4QuantityZero, "agents should not arrive to in4 while quantity4 is 0"},
      {in5QuantityZero, "agents should not arrive to in5 while quantity5 is 0"},
      {capacityNegative, "capacity cannot be negative"},
      {getUnitOnlyIndividual, "getUnit() can only be called when units are individual objects"},
      {releaseNoUnits, "The agent not possessing any resource units cannot release them"},
      {releaseUnitsMismatch, "The agent does not possess %d units being released"},
      {unitsAreLabel, "  Units are "},
      {individualObjectsText, "Individual objects\n"},
      {identicalQuantityText, "Identical, modeled as quantity\n"},
      {prioritiesLabel, "  Priorities:\t"},
      {idleLabel, "Idle:\t"},
      {busyLabel, "Busy:\t"},
      {batchSizeMustBePositive, "batchSize parameter must be greater than 0"},
      {batchSizeLabel, "  Batch size:\t"},
      {permanentLabel, "  Permanent:\t"},
      {yesText, "yes"},
      {noText, "no"},
      {janName, " Jan"},
      {febName, " Feb"},
      {marName, " Mar"},
      {aprName, " Apr"},
      {mayName, " May"},
      {junName, " Jun"},
      {julName, " Jul"},
      {augName, " Aug"},
      {sepName, " Sep"},
      {octName, " Oct"},
      {novName, " Nov"},
      {decName, " Dec"},
      {sunName, "SUN"},
      {monName, "MON"},
      {tueName, "TUE"},
      {wedName, "WED"},
      {thuName, "THU"},
      {friName, "FRI"},
      {satName, "SAT"},
      {animationPathLengthRequired, "Animation path must be specified when length is defined by path"},
      {lengthMustBePositive, "length parameter must be greater than 0"},
      {spaceMustBePositive, "space parameter must be greater than 0"},
      {speedNegative, "speed cannot be negative: %s"},
      {agentsMovingSpeedZero, "[INTERNAL ERROR] agents were moving when speed was 0"},
      {exitingSpeedZero, "[INTERNAL ERROR] agent exiting when speed == 0"},
      {exitingStillMoving, "[INTERNAL ERROR] exiting agent is still moving"},
      {exitingNotAtExit, "[INTERNAL ERROR] exiting agent is not at the exit"},
      {animationGuideMustBePolyLine, "animationGuide must be a ShapePolyLine"},
      {lengthLabel, "  Length:\t"},
      {spaceLabel, "  Space:\t"},
      {speedLabel, "  Speed:\t"},
      {accumulatingLabel, "  Accumulating:\t"},
      {movingSpeedZero, "[INTERNAL ERROR] agent is moving when speed == 0"},
      {someMovingNotAccumulating, "[INTERNAL ERROR] some agents are moving while some are not on " +
          "non-accumulating conveyor"},
      {enteringSpeedZero, "[INTERNAL ERROR] agent entering when speed == 0"},
      {enteringSpaceLess, "[INTERNAL ERROR] agent entering when space ahead (%f) is less than minimum: %f"},
      {outDropoffLabel, "  outDropoff:\t"},
      {openNetworkPresentation, "\nOpen network presentation and look for the highlighted shape(s)"},
      {nodeNotInNetwork, "The node '%s' is not in the network, cannot calculate distance"},
      {nodeRectanglesIntersect, "Node rectangles intersect: '%s' and '%s' "},
      {curvesNotSupportedSegment, "Curves are not supported as network segment shapes. Use polylines instead"},
      {polylineStartNotInNode, "The start point of polyline '%s' is not inside a node"},
      {polylineTwoPointsInNode, "Polyline '%s' has two points inside one node '%s' "},
      {polylineEndNotInNode, "Polyline '%s' end point is not inside a node"},
      {lineStartNotInNode, "Line '%s' start point is not inside a node"},
      {lineSameNode, "Line '%s' cannot start and end in the same node '%s' "},
      {lineEndNotInNode, "Line '%s' end point is not inside a node"},
      {duplicateSegmentWarning, "Warning: removed duplicate segment between nodes '%s' and '%s'"},
      {originNodeRemoved, "The origin node of a currently moving item is no longer in the network"},
      {destinationNodeRemoved, "The destination node of a currently moving item is no longer in the network"},
      {causedByOriginNodeMissing, "caused by %s%nThe origin node '%s' is not in the network"},
      {causedByDestNodeMissing, "caused by %s%nThe destination node '%s' is not in the network"},
      {causedByDestUnreachable, "caused by %s%nThe destination node '%s' is unreachable from the origin node '%s' "},
      {causedByPoolNotInNetwork, "caused by %s%nThe requested resource pool does not belong to this network: %s"},
      {causedByStaticUnit, "caused by %s%nStatic resource unit cannot be sent to a new location"},
      {causedByPortableUnit, "caused by %s%nPortable resource unit(s) cannot be sent without a moving resource"},
      {displayedStaticTwice, "Trying to display the item '%s' as static while it is already displayed.%n" +
          "This may be caused e.g. by the same item moved twice simultaneously"},
      {transferSourceNotInNetwork, "Cannot transfer resource: the source agent is not in the network"},
      {transferTargetNotInNetwork, "Cannot transfer resource: the target agent is not in the network"},
      {sourceNoResource, "The source agent does not possess the resource you wish to transfer"},
      {nodesLabel, "  Nodes:\t"},
      {segmentsLabel, "  Segments:\t"},
      {itemsLabel, "Items:\n"},
      {movingLabel, "  Moving:\t"},
      {staticShownLabel, "  Static shown:\t"},
      {agentNotInNetwork, "The agent is not in a network"},
      {staticCannotAttach, "Static resources cannot be attached"},
      {staticCannotSend, "Static resources cannot be sent"},
      {attachNotPossessed, "The agent does not possess the resource it wants to attach or they are at different location"},
      {detachNotAttached, "The agent does not have the attached resources it wants to detach"},
      {networkMustBeDefined, "The network must be defined"},
      {networkMustBeDefinedRack, "The network must be defined for pallet rack '%s'"},
      {networkGroupNotSpecified, "%s: the group of network shapes is not specified"},
      {entryNodeNotSpecified, "Entry node is not specified"},
      {entryNodeNotInGroup, "Entry node '%s' must belong to the network group of shapes '%s'"},
      {agentNotExitedCannotEnter, "agent that has not exited a network cannot enter a network"},
      {exitingAgentNotInNetwork, "Agent exiting the network is not in the network"},
      {agentNotRegistered, "Agent is not registered with the network and cannot move"},
      {destinationNotSpecified, "Destination is not specified"},
      {destinationLocationNotFound, "Destination location %s not found on the map"},
      {releaseResourcesMissing, "The agent does not possess the resource(s) it wants to release"},
      {homePathNodes, "Each point of the resource home path '%s' must be inside a network node"},
      {homeNodeNotSpecified, "Home node must be specified"},
      {homeNodeNotInGroup, "Home node '%s' must belong to the network group of shapes '%s'"},
      {homePathInGroup, "Home path '%s' cannot belong to the network group of shapes '%s'"},
      {sendSeizedLabel, "  Send seized:\t"},
      {attachSeizedLabel, "  Attach seized:\t"},
      {toPrefix, "to "},
      {queueContainsLabel, "Queue contains:\t"},
      {aNode, "a node"},
      {anAttractor, "an attractor"},
      {theAgentLocation, "the agent location"},
      {aSeizedResourceUnit, "a seized resource unit"},
      {aHomeOfSeizedUnit, "a home of seized resoiurce unit"},
      {invalidDestinationType, "invalid destination type %d"},
      {arrivalNotificationUnknownAgent, "INTERNAL ERROR: arrival notification came for an unknown agent"},
      {destinationLabel, "  Destination:\t"},
      {agentNotRegisteredSend, "Agent is not registered with the network and cannot send resource units"},
      {destinationNodeUnavailable, "Destination node is not specified or cannot be obtained"},
      {sendNoResource, "The agent does not possess the resource it wants to send"},
      {aisleShapeMustBeDefined, "The aisle shape must be defined"},
      {entry1NotInGroup, "The entry1 shape '%s' must be in the network group"},
      {entry2NotInGroup, "The entry2 shape '%s' must be in the network group"},
      {aisleNotInGroup, "The aisleShape '%s' must be in the same group where the network group is"},
      {positionsLessThanOne, "The number of positions cannot be < 1"},
      {cannotPutOccupied, "Cannot put: [%d][%d][%d] is occupied"},
      {cannotReleaseCell, "Cannot release: [%d][%d][%d] is %s"},
      {cannotRemoveCell, "Cannot remove: [%d][%d][%d] is %s"},
      {cannotReserveCell, "Cannot reserve: [%d][%d][%d] is %s"},
      {rowsLabel, "  Rows:\t"},
      {positionsPerRowLabel, "  Positions/row:\t"},
      {levelsLabel, "  Levels:\t"},
      {reservedCellsLabel, "Reserved cells:\t"},
      {agentsSuffix, " agents:\n"},
      {storageNull, "The storage evaluated to null"},
      {storageNoAgent, "The storage %s does not contain the agent"},
      {cannotFindAgentInfo, "Cannot find the info about the agent %s%npossibly two instances were added to this object simultaneously"},
      {resourcesLabel, "  Resources:\t"},
      {delayLabel, "  Delay:\t"},
      {seizeQueueLabel, "Seize queue contains:\t"},
      {movingAgentsLabel, "Moving agents:\t"},
      {delayContainsLabel, "Delay contains:\t"},
      {cellToPutLabel, "  Cell to put:\t"},
      {closestToText, "is chosen closest to "},
      {frontText, "front"},
      {backText, "back"},
      {specifiedExplicitly, "specified explicitly"},
      {usedText, "used"},
      {notUsedText, "not used"},
      {onText, "on"},
      {offText, "off"},
      {noEmptyCells, "There are no empty cells in storage %s"},
      {consistsOfLabel, "  Consists of:\t"},
      {storagesSuffix, " storages\n"},
      {inPickupLabel, "  inPickup:\t"},
      {pickupQueueNotConnected, "Queue object is not connected, and queue parameter is null.%nCannot pickup agents"},
      {onlyQueueToPickup, "Only objects of type Queue can be connected to Pickup"},
      {resourcePoolDefaultLabel, "  Resource pool (default):\t"},
      {releaseNotConnected, "ResourcePool object is not connected, and resourcePool parameter is null.%nCannot release resource unit(s)"},
      {invalidReleaseMode, "Invalid release mode: %d"},
      {agentsInsideLabel, "Agents inside:\t"},
      {restrictedAreaStartNotSpecified, "The object where the restriced area starts is not specified"},
      {seizeNotConnected, "ResourcePool object is not connected, and resourcePool parameter is null.%nCannot seize resource unit"},
      {queueCapacityLabel, "  Queue capacity:\t"},
      {timeMeasureStartRequired, "The TimeMeasureStart objects must be specified"},
      {notThroughTimeMeasureStart, "The agent has not been through a corresponding TimeMeasureStart object"},
      {timeDistributionLabel, "Time distribution:\n"},
      {alreadyThroughTimeMeasure, "The agent has already been through this object; must go through TimeMeasureEnd first"},
      {mapElementsCount, "The map contains %d elements\n"},
      {disposedNotUnregistered, "Item being disposed has not unregistered from the network: %s"},
      {itemEnteringNotExited, "Item entering network %s has not exited %s"},
      {animationGuidePersistent,"The group containing the animation guide shape must be persistent"},
      {animatorText, "Animator: %s"},
      {animationGuidePolylineIndex, "The animation guide polyline %s does not contain the point with the index %d required to place an item"},
      {portOnlyEnterpriseLibrary, "This port can only be connected to another EnterpriseLibraryPort"},
      {hasResourceUnits, " [has %d resource units]"},
      {containsAgents, " [contains %d agents]"},
      {disposedAgentUnreleased, "Agent being disposed possesses %d unreleased resource units%nPool(s): %s..."},
      {disposedAgentNetworkUnreleased, "Agent being disposed possesses %d unreleased network resource units%nPool(s): %s..."},
      {readyText, " [ready]"},
      {accessPortOnlyPool, "NetworkResourceAccessPort can only be connected to a NetworkResourcePoolPort"},
      {poolPortOnlyAccess, ": NetworkResourcePoolPort can only be connected to a NetworkResourceAccessPort"},
      {poolOnlyOneNetwork, "NetworkResourcePool can only be connected to one Network object"},
      {outPortOnlyIn, "OutPort can only be connected to an InPort"},
      {inPortOnlyOut, "InPort can only be connected to an OutPort"},
      {readyCount, " [%d ready]"},
      {timeAtPortPositive, " !!! error: time spent at the port > 0"},
      {agentNotLeavePort, "An agent was not able to leave the port %s at time %s / date %s (current model time is %s).%nConsider increasing capacities and/or throughputs of the subsequent object(s) or using PULL protocol"},
      {accessPortOnlySeize, "ResourceAccessPort can only belong to a Seize or Release object"},
      {accessPortOnlyPoolPort, "ResourceAccessPort can only be connected to a ResourcePoolPort"},
      {oneResourcePool, "This object can only be connected to one ResourcePool object"},
      {poolPortOnlyAccessPort, "%s: ResourcePoolPort can only be connected to a ResourceAccessPort"},
      {resourceUnitUtilization, "ResourceUnit of %s: %s, utilization: %s"},
      {busyText, "busy"},
      {idleText, "idle"},
      {resourceUnitAggregated, "ResourceUnitAggregated of %s: %d"},
      {lengthText, "length"},
      {libraries3DRequired, "[Enterprise library] ERROR: 3D libraries/jars are required but not found!"},
      {networkStorageAisleShape, "Network Storage Aisle shape shouldn't intersect front/back entry nodes"},
      {iteratorModification, "This collection doesn't support modification through iterator"},
      {enablePreemption, "Enable preemption"},
      {enableExitOnTimeout, "Enable exit on timeout"},
      {queueOptionPortDisconnected, "Error: Queue has option '%s' but its '%s' port is disconnected."},
      {portConnectedNoOption, "Error: Port '%s' is connected but Queue has no option '%s' enabled." +
          " Please enable '%2$s' in MireMex for this Queue'."},
      {referHelp, "Please refer to the help for more information"},
      {resourceTaskStartNotLocated, "Failed to automatically locate the Resource Task Start block for " +
          "resource preparation tasks. Specify such block(s) in the \"Define preparation tasks\" property of Seize " +
          "block. For more information refer to the Seize article in MireMex documentation."},
      {blockNotInPrep, "block '%s' cannot be used in resource preparation flowchart."},
      {makeSureTaskStart, "Make sure you are using Resource Task Start block at the beginning of " +
          "resource preparation flowchart. For more information refer to the Resource Task Start article in MireMex " +
          "documentation."},
      {parameterNotSpecified, "Parameter %s is not specified (null/empty)"},
      {argumentNull, "Argument %s is null"},
      {parameterInvalid, "Parameter %s has invalid value: %s"},
      {customStartTimeChange, "Custom start time can't be changed since some arrivals have already occurred"},
      {restrictedAreaGenerating, "Restricted area object seems to be generating agents: the number of exiting agents exceeds the number of agents that entered the area."},
      {inPortNeedsOut, "In Port %s should be connected with at least one Out Port."},
      {agentCantLeaveNoConnections, "Agent can't leave the port %s: it has no connections."},
      {outPortMultipleIn, "Out Port %s can't be connected with more than one In Port.%n" +
          "Currently it has at least two connections: %s and %s."},
      {agentUnreachable, "Agent is unreachable (located deep in cell, behind other entities): %s"},
      {agentNoResource, "Agent %s doesn't possess the given resource %s"},
      {agentNotInNode, "Agent %s is not currently located in any network node"},
      {agentFlowchartConflict, "Agent %s can't be in several flowcharts at the time." +
          " At least two flowchart blocks are in conflict: %s and %s"},
      {agentPassedEmptySet, "Agent %s passed the block immediately due to empty resource set(s) defined."},
      {removeNotAllowed, "You can't call remove() as the On seize unit action."},
  };

  // Keys are numbered in declaration order, so this order must not change.
  static final String poolPortOnlyAccess = nextKey();
  /**
   * poolPortOnlyAccess receives "0" as the first nextKey call, so this field is "1" and
   * outPortOnlyIn is "2". Each key's string is its zero-based position among the nextKey
   * initializers.
   */
  static final String poolOnlyOneNetwork = nextKey();
  static final String outPortOnlyIn = nextKey();
  static final String inPortOnlyOut = nextKey();
  static final String readyCount = nextKey();
  static final String timeAtPortPositive = nextKey();
  /**
   * Its pattern takes four %s arguments in order: port, time, date and current model time. It also
   * uses %n, so only formatMessage turns that into a line break.
   */
  static final String agentNotLeavePort = nextKey();
  static final String accessPortOnlySeize = nextKey();
  static final String accessPortOnlyPoolPort = nextKey();
  static final String oneResourcePool = nextKey();
  static final String poolPortOnlyAccessPort = nextKey();
  /**
   * Takes three %s arguments: the owner, the unit state text and the utilization value.
   */
  static final String resourceUnitUtilization = nextKey();
  static final String busyText = nextKey();
  static final String idleText = nextKey();
  /**
   * Takes %s and then %d. A non-integral count, such as a Double, makes formatMessage return the
   * raw pattern.
   */
  static final String resourceUnitAggregated = nextKey();
  static final String lengthText = nextKey();
  static final String libraries3DRequired = nextKey();
  static final String networkStorageAisleShape = nextKey();
  static final String accessPortOnlyPool = nextKey();
  /**
   * Labels like this one carry no specifiers and end in tab characters, so getMessage returns them
   * ready to be followed by a value.
   */
  static final String queueCapacityLabel = nextKey();
  static final String timeMeasureStartRequired = nextKey();
  static final String notThroughTimeMeasureStart = nextKey();
  static final String timeDistributionLabel = nextKey();
  static final String alreadyThroughTimeMeasure = nextKey();
  /**
   * Ends with a literal \n in the table rather than %n, so the newline is present even through
   * getMessage.
   */
  static final String mapElementsCount = nextKey();
  static final String disposedNotUnregistered = nextKey();
  static final String itemEnteringNotExited = nextKey();
  static final String animationGuidePersistent = nextKey();
  static final String animatorText = nextKey();
  static final String animationGuidePolylineIndex = nextKey();
  static final String portOnlyEnterpriseLibrary = nextKey();
  static final String hasResourceUnits = nextKey();
  static final String containsAgents = nextKey();
  /**
   * Takes a %d unit count, then a %s pool list after a %n break. The same argument shape applies
   * to disposedAgentNetworkUnreleased.
   */
  static final String disposedAgentUnreleased = nextKey();
  static final String disposedAgentNetworkUnreleased = nextKey();
  static final String readyText = nextKey();
  static final String inPickupLabel = nextKey();
  static final String pickupQueueNotConnected = nextKey();
  static final String onlyQueueToPickup = nextKey();
  static final String resourcePoolDefaultLabel = nextKey();
  static final String releaseNotConnected = nextKey();
  static final String invalidReleaseMode = nextKey();
  static final String agentsInsideLabel = nextKey();
  static final String restrictedAreaStartNotSpecified = nextKey();
  static final String seizeNotConnected = nextKey();
  static final String aisleShapeMustBeDefined = nextKey();
  static final String entry1NotInGroup = nextKey();
  static final String entry2NotInGroup = nextKey();
  static final String aisleNotInGroup = nextKey();
  static final String positionsLessThanOne = nextKey();
  /**
   * Takes three %d cell indices, each printed inside square brackets.
   */
  static final String cannotPutOccupied = nextKey();
  /**
   * Adds a %s after the three indices. For example, formatMessage(cannotReleaseCell, 0, 2, 1,
   * "reserved") gives "Cannot release: [0][2][1] is reserved".
   */
  static final String cannotReleaseCell = nextKey();

  static final String cannotRemoveCell = nextKey();
  static final String cannotReserveCell = nextKey();
  static final String rowsLabel = nextKey();
  static final String positionsPerRowLabel = nextKey();
  static final String levelsLabel = nextKey();
  static final String reservedCellsLabel = nextKey();
  static final String agentsSuffix = nextKey();
  static final String storageNull = nextKey();
  static final String storageNoAgent = nextKey();
  /**
   * Takes one %s for the agent, followed by a %n line break inside the pattern.
   */
  static final String cannotFindAgentInfo = nextKey();
  static final String resourcesLabel = nextKey();
  static final String delayLabel = nextKey();
  static final String seizeQueueLabel = nextKey();
  static final String movingAgentsLabel = nextKey();
  static final String delayContainsLabel = nextKey();
  static final String cellToPutLabel = nextKey();
  static final String closestToText = nextKey();
  static final String frontText = nextKey();
  static final String backText = nextKey();
  static final String specifiedExplicitly = nextKey();
  static final String usedText = nextKey();
  static final String notUsedText = nextKey();
  static final String onText = nextKey();
  static final String offText = nextKey();
  static final String noEmptyCells = nextKey();
  static final String consistsOfLabel = nextKey();

  static final String storagesSuffix = nextKey();
  static final String homeNodeNotInGroup = nextKey();
  static final String homePathInGroup = nextKey();
  static final String sendSeizedLabel = nextKey();
  static final String attachSeizedLabel = nextKey();
  static final String toPrefix = nextKey();
  static final String queueContainsLabel = nextKey();
  /**
   * The phrases from aNode to aHomeOfSeizedUnit have no specifiers and are returned as plain
   * fragments.
   */
  static final String aNode = nextKey();
  static final String anAttractor = nextKey();
  static final String theAgentLocation = nextKey();
  static final String aSeizedResourceUnit = nextKey();
  static final String aHomeOfSeizedUnit = nextKey();
  /**
   * Takes a %d, so the destination type must be an integral value for the text to be filled.
   */
  static final String invalidDestinationType = nextKey();
  static final String arrivalNotificationUnknownAgent = nextKey();
  static final String destinationLabel = nextKey();
  static final String agentNotRegisteredSend = nextKey();
  static final String destinationNodeUnavailable = nextKey();
  static final String sendNoResource = nextKey();
  static final String transferSourceNotInNetwork = nextKey();
  static final String transferTargetNotInNetwork = nextKey();
  static final String sourceNoResource = nextKey();
  static final String nodesLabel = nextKey();
  static final String segmentsLabel = nextKey();
  static final String itemsLabel = nextKey();
  static final String movingLabel = nextKey();
  static final String staticShownLabel = nextKey();

  static final String agentNotInNetwork = nextKey();
  static final String staticCannotAttach = nextKey();
  static final String staticCannotSend = nextKey();
  static final String attachNotPossessed = nextKey();
  static final String detachNotAttached = nextKey();
  static final String networkMustBeDefined = nextKey();
  /**
   * Takes one %s for the rack name.
   */
  static final String networkMustBeDefinedRack = nextKey();
  static final String networkGroupNotSpecified = nextKey();
  static final String entryNodeNotSpecified = nextKey();
  static final String entryNodeNotInGroup = nextKey();
  static final String agentNotExitedCannotEnter = nextKey();
  static final String exitingAgentNotInNetwork = nextKey();
  static final String agentNotRegistered = nextKey();
  static final String destinationNotSpecified = nextKey();
  static final String destinationLocationNotFound = nextKey();
  static final String releaseResourcesMissing = nextKey();
  static final String homePathNodes = nextKey();
  static final String homeNodeNotSpecified = nextKey();
  static final String nodeNotInNetwork = nextKey();
  static final String nodeRectanglesIntersect = nextKey();
  static final String curvesNotSupportedSegment = nextKey();
  static final String polylineStartNotInNode = nextKey();
  /**
   * Takes two %s arguments, the polyline and then the node, and its text ends with a space.
   */
  static final String polylineTwoPointsInNode = nextKey();
  static final String polylineEndNotInNode = nextKey();
  static final String lineStartNotInNode = nextKey();
  static final String lineSameNode = nextKey();

  static final String lineEndNotInNode = nextKey();
  static final String duplicateSegmentWarning = nextKey();
  static final String originNodeRemoved = nextKey();
  static final String destinationNodeRemoved = nextKey();
  /**
   * The causedBy patterns start with a %s for the cause, then a %n break and the detail arguments.
   * This one needs two arguments in total.
   */
  static final String causedByOriginNodeMissing = nextKey();
  static final String causedByDestNodeMissing = nextKey();
  /**
   * Needs three arguments: the cause, the destination node and the origin node, in that order.
   */
  static final String causedByDestUnreachable = nextKey();
  static final String causedByPoolNotInNetwork = nextKey();
  static final String causedByStaticUnit = nextKey();
  static final String causedByPortableUnit = nextKey();
  static final String displayedStaticTwice = nextKey();
  static final String animationPathLengthRequired = nextKey();
  static final String lengthMustBePositive = nextKey();
  static final String spaceMustBePositive = nextKey();
  /**
   * Uses %s rather than %f, so any speed value, including an Integer, formats without an
   * IllegalFormatConversionException.
   */
  static final String speedNegative = nextKey();
  static final String agentsMovingSpeedZero = nextKey();
  static final String exitingSpeedZero = nextKey();
  static final String exitingStillMoving = nextKey();
  static final String exitingNotAtExit = nextKey();
  static final String animationGuideMustBePolyLine = nextKey();
  static final String lengthLabel = nextKey();
  static final String spaceLabel = nextKey();
  static final String speedLabel = nextKey();
  static final String accumulatingLabel = nextKey();
  static final String movingSpeedZero = nextKey();
  static final String someMovingNotAccumulating = nextKey();

  static final String enteringSpeedZero = nextKey();
  /**
   * Takes two %f values. Passing an Integer for either raises IllegalFormatConversionException,
   * and formatMessage then returns the raw pattern.
   */
  static final String enteringSpaceLess = nextKey();
  static final String outDropoffLabel = nextKey();
  static final String openNetworkPresentation = nextKey();
  static final String unitsAreLabel = nextKey();
  static final String individualObjectsText = nextKey();
  static final String identicalQuantityText = nextKey();
  static final String prioritiesLabel = nextKey();
  static final String idleLabel = nextKey();
  static final String busyLabel = nextKey();
  static final String batchSizeMustBePositive = nextKey();
  static final String batchSizeLabel = nextKey();
  static final String permanentLabel = nextKey();
  static final String yesText = nextKey();
  static final String noText = nextKey();
  /**
   * Month abbreviations from janName to decName carry a leading space. The day names from sunName
   * to satName are upper case without padding.
   */
  static final String janName = nextKey();
  static final String febName = nextKey();
  static final String marName = nextKey();
  static final String aprName = nextKey();
  static final String mayName = nextKey();
  static final String junName = nextKey();
  static final String julName = nextKey();
  static final String augName = nextKey();
  static final String sepName = nextKey();
  static final String octName = nextKey();
  static final String novName = nextKey();

  static final String decName = nextKey();
  static final String sunName = nextKey();
  static final String monName = nextKey();
  static final String tueName = nextKey();
  static final String wedName = nextKey();
  static final String thuName = nextKey();
  static final String friName = nextKey();
  static final String satName = nextKey();
  static final String timeoutLabel = nextKey();
  static final String enabledText = nextKey();
  static final String disabledText = nextKey();
  static final String outTimeoutLabel = nextKey();
  static final String outPreemptedLabel = nextKey();
  static final String lengthAvLabel = nextKey();
  static final String withTimeoutSuffix = nextKey();
  static final String agentTimedOutWrongQueue = nextKey();
  static final String capacity1Label = nextKey();
  static final String capacity2Label = nextKey();
  static final String timeout1Label = nextKey();
  static final String timeout2Label = nextKey();
  static final String preemption1Label = nextKey();
  static final String preemption2Label = nextKey();
  static final String outTimeout1Label = nextKey();
  static final String outTimeout2Label = nextKey();
  static final String outPreempted1Label = nextKey();
  static final String outPreempted2Label = nextKey();

  static final String contains1Label = nextKey();
  static final String contains2Label = nextKey();
  static final String preemptionLabel = nextKey();
  static final String outTLabel = nextKey();
  static final String outFLabel = nextKey();
  static final String outCopyLabel = nextKey();
  static final String invalidCombineMode = nextKey();
  static final String in1QuantityZero = nextKey();
  static final String in2QuantityZero = nextKey();
  static final String in3QuantityZero = nextKey();
  static final String in4QuantityZero = nextKey();
  static final String in5QuantityZero = nextKey();
  static final String capacityNegative = nextKey();
  static final String getUnitOnlyIndividual = nextKey();
  static final String releaseNoUnits = nextKey();
  /**
   * Takes one %d for the number of units being released.
   */
  static final String releaseUnitsMismatch = nextKey();
  static final String stateLabel = nextKey();
  static final String blockedText = nextKey();
  static final String notBlockedText = nextKey();
  static final String capacityMustBePositive = nextKey();
  static final String pathGuideMustBePolyLine = nextKey();
  static final String curvesNotSupportedGuide = nextKey();
  static final String bagGuideMustBeRectangle = nextKey();
  static final String arrangedGuideMustBeRectangle = nextKey();
  static final String setGuideMustBePolyLine = nextKey();
  /**
   * Takes one %d, like invalidCombineMode and wrongArrivalType.
   */
  static final String unsupportedAnimationType = nextKey();

  static final String stopTaskUnsupported = nextKey();
  static final String getTaskDelayTimeoutUnsupported = nextKey();
  static final String capacityLabel = nextKey();
  static final String maximumText = nextKey();
  static final String utilizationLabel = nextKey();
  static final String containsLabel = nextKey();
  /**
   * The table builds this pattern from two literals: the first ends in % and the second starts
   * with n. The joined pattern therefore contains %n, and formatMessage turns it into a line break
   * even when called with no arguments.
   */
  static final String animationPathRequiredForLength = nextKey();
  /**
   * Takes one %f, formatted with six decimal places under the default format locale.
   */
  static final String delayNegative = nextKey();
  static final String parameterCannotChangeDynamically = nextKey();
  static final String out1Label = nextKey();
  static final String out2Label = nextKey();
  static final String out3Label = nextKey();
  static final String out4Label = nextKey();
  static final String out5Label = nextKey();
  static final String inLabel = nextKey();
  static final String outLabel = nextKey();
  /**
   * Takes one %d for the arrival type.
   */
  static final String wrongArrivalType = nextKey();
  static final String arrivalTypeLabel = nextKey();
  static final String rateText = nextKey();
  static final String interarrivalTimeOption = nextKey();
  static final String rateScheduleOption = nextKey();
  static final String arrivalScheduleOption = nextKey();
  static final String manualInjectOption = nextKey();
  static final String maxArrivalsLabel = nextKey();
  static final String quantity1Label = nextKey();
  static final String quantity2Label = nextKey();

  static final String quantity3Label = nextKey();
  static final String quantity4Label = nextKey();
  static final String quantity5Label = nextKey();
  static final String in1Label = nextKey();
  static final String in2Label = nextKey();
  static final String in3Label = nextKey();
  static final String in4Label = nextKey();
  static final String in5Label = nextKey();
  // Has no entry in the contents table
  static final String unlistedKey = nextKey();
  /**
   * unlistedKey takes a number even without a table row, so this key and each key after it is one
   * higher than it would be without unlistedKey. Passing unlistedKey to getMessage with a loaded
   * bundle throws MissingResourceException.
   */
  static final String queue1ContainsLabel = nextKey();
  static final String queue2ContainsLabel = nextKey();
  static final String queue3ContainsLabel = nextKey();
  static final String queue4ContainsLabel = nextKey();
  static final String queue5ContainsLabel = nextKey();
  static final String delayContainsText = nextKey();
  /**
   * Takes a %s and a %d, the example traced at formatMessage.
   */
  static final String invalidQueueNumber = nextKey();
  static final String iteratorModification = nextKey();
  static final String enablePreemption = nextKey();
  static final String enableExitOnTimeout = nextKey();
  static final String queueOptionPortDisconnected = nextKey();
  /**
   * %2$s repeats the second argument, so two arguments fill all three specifiers. For example,
   * ("p", "o") gives "Error: Port 'p' is connected but Queue has no option 'o' enabled. Please
   * enable 'o' ...".
   */
  static final String portConnectedNoOption = nextKey();
  static final String referHelp = nextKey();
  /**
   * Takes one %s for the parameter name. argumentNull has the same shape.
   */
  static final String parameterNotSpecified = nextKey();
  static final String argumentNull = nextKey();
  /**
   * Takes two %s arguments: the parameter name and then its value.
   */
  static final String parameterInvalid = nextKey();
  static final String customStartTimeChange = nextKey();

  static final String restrictedAreaGenerating = nextKey();
  static final String inPortNeedsOut = nextKey();
  static final String agentCantLeaveNoConnections = nextKey();
  /**
   * Takes three %s arguments: the port and two of its connections, with a %n break before the
   * list.
   */
  static final String outPortMultipleIn = nextKey();
  static final String agentUnreachable = nextKey();
  static final String agentNoResource = nextKey();
  static final String agentNotInNode = nextKey();
  /**
   * Takes three %s arguments: the agent and the two conflicting blocks.
   */
  static final String agentFlowchartConflict = nextKey();
  static final String agentPassedEmptySet = nextKey();
  static final String resourceTaskStartNotLocated = nextKey();
  static final String blockNotInPrep = nextKey();
  static final String makeSureTaskStart = nextKey();
  /**
   * The last nextKey call. Once it runs, keyCounter equals the count of key fields and every key
   * is assigned before the static block below reads them.
   */
  static final String removeNotAllowed = nextKey();

  /**
   * @see java.util.ListResourceBundle#getContents()
   */
  @Override
  protected Object[][] getContents() {
    // Returns this instance's own array as is. ListResourceBundle reads it when the first lookup
    // builds its map.
    return contents;
  }

  /**
   * The bundle getMessage reads. It is assigned once by the static block, either to the result of
   * getBundle or to the fallback that echoes keys.
   */
  private static final ResourceBundle bundle;

  static {
    // Local holder so the final field is assigned exactly once after the try/catch, whichever
    // branch supplies the value.
    ResourceBundle loadedBundle;
    try {
      // Uses the canonical class name as base name, so getBundle searches for the default locale
      // and can instantiate this class through its no-argument constructor. That instance builds
      // its contents table now, during this class's initialization, from key fields already
      // assigned because they are declared above. A key field declared below this block would
      // still be null at this point.
      loadedBundle = ResourceBundle.getBundle(Messages.class.getCanonicalName());
    } catch (Exception e) {
      // Any exception, typically MissingResourceException, is reported on standard error with its
      // class name and message. It does not escape the static block, where it would surface as
      // ExceptionInInitializerError and leave the class unusable.
      System.err.println(String.format("Error! Couldn't load resources of the library: %s: %s", e.getClass().getName(), e.getMessage()));
      // Fallback bundle with no parent. For poolPortOnlyAccess, whose key is "0", getMessage
      // returns "<0>". formatMessage returns that same text, because it has no specifiers and
      // extra arguments are ignored.
      loadedBundle = new ResourceBundle() {
        @Override
        public Enumeration<String> getKeys() {
          // Returns null rather than an enumeration. getMessage never calls getKeys, since
          // getString goes through getObject and handleGetObject only.
          return null;
        }

        @Override
        protected Object handleGetObject(String key) {
          // Never returns null, so getString never reaches the missing-resource path. Any key,
          // even one without a table row such as unlistedKey, yields text.
          return "<" + key + ">";
        }

        @Override
        public String toString() {
          // Gives the fallback a recognizable name when the bundle is printed or inspected.
          return "NONEXISTENT_BUNDLE";
        }
      };
    }
    // Single assignment of the final field. Once the block ends, class initialization is complete
    // and getMessage can be called.
    bundle = loadedBundle;
  }
}
