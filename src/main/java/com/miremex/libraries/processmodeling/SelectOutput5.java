/*
 * Routes each agent arriving at one input block to exactly one of five output blocks, using a
 * selection mode held in the type parameter. The mode can be cascading boolean conditions,
 * weighted random probabilities, or an explicit exit number. The outer flowchart ports in and out1
 * to out5 are mapped onto the inner ports of the embedded input and output blocks during doCreate.
 * Each output block asks the enclosing block which output an agent takes, and records the exit
 * number before running the user exit hook. A small diamond icon shows per-port counters and
 * recolours itself once any agent has passed the in port.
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
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.UtilitiesCollection;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapePolyLine;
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
 * This class is MireMex library element.
 */
@SuppressWarnings("unused")
public class SelectOutput5<T extends Agent> extends DEBlockResCompatible implements ResourceCompatibleBlock {

   /**
    * Type of selection
    */
   public enum Type {
      /**
       * Each agent tests condition1 to condition4 in order, and the first one that returns true
       * picks its output; when none holds, the agent goes to output5.
       */
      TYPE_CONDITIONS,
      /**
       * The five probability values act as weights: a random draw over their sum picks the output
       * whose cumulative band contains the draw.
       */
      TYPE_PROBABILITIES,
      /**
       * exitNumber returns a 1-based port number from 1 to 5, which selectOutput maps to the
       * output block at index number minus one.
       */
      TYPE_EXIT_NUMBER
   }

   // parameters section

   /**
    * Type of selection
    */
   public Type type;
   /**
    * These constants alias the enum values so that code in this class, such as the default-value
    * method and the switch in selectOutput, can name a mode without the Type prefix.
    */
   public static final Type TYPE_CONDITIONS = Type.TYPE_CONDITIONS;
   public static final Type TYPE_PROBABILITIES = Type.TYPE_PROBABILITIES;
   public static final Type TYPE_EXIT_NUMBER = Type.TYPE_EXIT_NUMBER;

   @MireMexInternalCodegenAPI
   protected static final int _STATECHART_COUNT_xjal = 0;

   /**
    * Supplies the value that setParametersToDefaultValues assigns to type, so a block with no
    * explicit setting selects outputs by probabilities.
    */
   @MireMexInternalCodegenAPI
   public Type _type_DefaultValue_xjal() {
      SelectOutput5<T> _xjal_this = this;
      return TYPE_PROBABILITIES;
   };

   /* public setter with onchange method */
   public void set_type(Type v) {
      // Enum values are singletons, so a reference comparison is enough here; setting the same
      // value again fires neither change hook.
      if (v == type)
         return;
      // The previous value is kept so the per-parameter hook can see what type was before this
      // assignment.
      Type old = type;
      type = v;
      onChange_type_xjal(old);
      // The parameter-specific hook runs first, then the general onChange notification.
      onChange();
   }

   /**
    * Calls the per-parameter hook with the current type in the "old" argument and, unlike
    * set_type, does not call onChange().
    */
   protected void onChange_type() {
      onChange_type_xjal(type);
   }

   @MireMexInternalCodegenAPI
   protected void onChange_type_xjal(Type old) {
   }

   /**
    * {@link #condition1}(Agent) function is performed for each incoming agent, if {@link #type} parameter value is "{@link #TYPE_CONDITIONS}".<br> Gives the condition for sending an agent to {@link #output1}.<br> This is a special function whose behavior is governed by the type of selection that you specified.
    */
   public boolean condition1(T agent) {
      final SelectOutput5<T> _xjal_this = this;
      {
         // Chained in selectOutput, the default chances 0.2, 0.25, 1/3 and 0.5 give an even split
         // if randomTrue(p) succeeds with chance p: output1 0.2, output2 0.8×0.25 = 0.2, output3
         // 0.6×1/3 = 0.2, output4 0.4×0.5 = 0.2, and output5 the remaining 0.2.
         return randomTrue(0.2);
      }
   }

   /**
    * {@link #condition2}(Agent) function is performed for each incoming agent, if {@link #type} parameter value is "{@link #TYPE_CONDITIONS}".<br> Gives the condition for sending an agent to {@link #output2}.<br> This is a special function whose behavior is governed by the type of selection that you specified.
    */
   public boolean condition2(T agent) {
      final SelectOutput5<T> _xjal_this = this;
      {
         return randomTrue(0.25);
      }
   }

   /**
    * {@link #condition3}(Agent) function is performed for each incoming agent, if {@link #type} parameter value is "{@link #TYPE_CONDITIONS}".<br> Gives the condition for sending an agent to {@link #output3}.<br> This is a special function whose behavior is governed by the type of selection that you specified.
    */
   public boolean condition3(T agent) {
      final SelectOutput5<T> _xjal_this = this;
      {
         // Written as 1.0 / 3.0 so the division is done in floating point; integer division 1 / 3
         // would yield 0.
         return randomTrue(1.0 / 3.0);
      }
   }

   /**
    * {@link #condition4}(Agent) function is performed for each incoming agent, if {@link #type} parameter value is "{@link #TYPE_CONDITIONS}".<br> Gives the condition for sending an agent to {@link #output4}.<br> This is a special function whose behavior is governed by the type of selection that you specified.
    */
   public boolean condition4(T agent) {
      final SelectOutput5<T> _xjal_this = this;
      {
         return randomTrue(0.5);
      }
   }

   /**
    * {@link #probability1}(Agent) function is performed for each incoming agent, if {@link #type} parameter value is "{@link #TYPE_PROBABILITIES}".<br> Gives the probability of sending an agent to {@link #output1}
    */
   public double probability1(T agent) {
      final SelectOutput5<T> _xjal_this = this;
      {
         // The five default weights of 0.2 sum to 1.0. Only their ratio to the total matters,
         // because selectOutput draws over the sum of all five.
         return 0.2;
      }
   }

   /**
    * {@link #probability2}(Agent) function is performed for each incoming agent, if {@link #type} parameter value is "{@link #TYPE_PROBABILITIES}".<br> Gives the probability of sending an agent to {@link #output2}
    */
   public double probability2(T agent) {
      final SelectOutput5<T> _xjal_this = this;
      {
         return 0.2;
      }
   }

   /**
    * {@link #probability3}(Agent) function is performed for each incoming agent, if {@link #type} parameter value is "{@link #TYPE_PROBABILITIES}".<br> Gives the probability of sending an agent to {@link #output3}
    */
   public double probability3(T agent) {
      final SelectOutput5<T> _xjal_this = this;
      {
         return 0.2;
      }
   }

   /**
    * {@link #probability4}(Agent) function is performed for each incoming agent, if {@link #type} parameter value is "{@link #TYPE_PROBABILITIES}".<br> Gives the probability of sending an agent to {@link #output4}
    */
   public double probability4(T agent) {
      final SelectOutput5<T> _xjal_this = this;
      {
         return 0.2;
      }
   }

   /**
    * {@link #probability5}(Agent) function is performed for each incoming agent, if {@link #type} parameter value is "{@link #TYPE_PROBABILITIES}".<br> Gives the probability of sending an agent to {@link #output5}
    */
   public double probability5(T agent) {
      final SelectOutput5<T> _xjal_this = this;
      {
         return 0.2;
      }
   }

   /**
    * {@link #exitNumber}(Agent) function is performed for each incoming agent, if {@link #type} parameter value is "{@link #TYPE_EXIT_NUMBER}".<br> Gives the number of the output port where the incoming agent must be sent to.
    */
   public int exitNumber(T agent) {
      final SelectOutput5<T> _xjal_this = this;
      {
         // The bounds 1 and 5 match the range that selectOutput checks before using the value as a
         // port number.
         return uniform_discr(1, 5);
      }
   }

   /**
    * The action that is performed upon the arrival of an agent.<br> The agent is accessible via the agent parameter.
    */
   public void onEnter(T agent) {
      // Called from handleInputEnter each time the input block reports an arrival; the body is
      // empty by default.
      final SelectOutput5<T> _xjal_this = this;
      {
      }
   }

   /**
    * The action that is executed when an agent exits through the first output port.<br> The agent is accessible via the agent parameter.
    */
   public void onExit1(T agent) {
      // Runs after handleOutput1Exit has set lastExitIndex to 1, so code here can already read the
      // new value.
      final SelectOutput5<T> _xjal_this = this;
      {
      }
   }

   /**
    * The action that is executed when an agent exits through the second output port.<br> The agent is accessible via the agent parameter.
    */
   public void onExit2(T agent) {
      final SelectOutput5<T> _xjal_this = this;
      {
      }
   }

   /**
    * The action that is executed when an agent exits through the third output port.<br> The agent is accessible via the agent parameter.
    */
   public void onExit3(T agent) {
      final SelectOutput5<T> _xjal_this = this;
      {
      }
   }

   /**
    * The action that is executed when an agent exits through the fourth output port.<br> The agent is accessible via the agent parameter.
    */
   public void onExit4(T agent) {
      final SelectOutput5<T> _xjal_this = this;
      {
      }
   }

   /**
    * The action that is executed when an agent exits through the fifth output port.<br> The agent is accessible via the agent parameter.
    */
   public void onExit5(T agent) {
      final SelectOutput5<T> _xjal_this = this;
      {
      }
   }

   @Override
   public void setParametersToDefaultValues() {
      // The base class resets its own parameters first; only then does this block set type to its
      // default.
      super.setParametersToDefaultValues();
      type = _type_DefaultValue_xjal();
   }

   @Override
   public boolean setParameter(String name, Object value, boolean call_setter_method) {
      final SelectOutput5<T> xj_this = this;
      switch (name) {
         case "type":
            // With call_setter_method the change goes through set_type and fires its hooks;
            // otherwise the field is written silently. A value that is not a Type fails the cast
            // with ClassCastException.
            if (call_setter_method)
               xj_this.set_type((Type) value);
            else
               xj_this.type = (Type) value;
            // Returning true tells the caller the name was handled here; any other name is passed
            // to the base class.
            return true;
         default:
            return super.setParameter(name, value, call_setter_method);
      }
   }

   @Override
   @SuppressWarnings("unchecked")
   public <T1> T1 getParameter(String name) {
      final SelectOutput5<T> xj_this = this;
      switch (name) {
         case "type":
            // The cast is unchecked, so asking for "type" into a variable of the wrong type fails
            // only at the caller's assignment.
            return (T1) (xj_this.type);
         default:
            return super.getParameter(name);
      }
   }

   @MireMexInternalCodegenAPI
   static private String[] parameterNames;

   @Override
   public String[] getParameterNames() {
      // The names array is static and built lazily: the first call on any instance fills it, and
      // every later call returns the same array.
      String[] parameterNames = this.parameterNames;
      if (parameterNames == null) {
         // Base-class names come first and "type" is appended last, so this block's own parameter
         // ends the list.
         List<String> parameterNamesList = new ArrayList<>(Arrays.asList(super.getParameterNames()));
         parameterNamesList.add("type");
         this.parameterNames = (parameterNames = parameterNamesList.toArray(new String[parameterNamesList.size()]));
      }
      return parameterNames;
   }

   @MireMexInternalCodegenAPI
   static private Map<String, IElementDescriptor> elementDescriptors
           = createElementDescriptors(SelectOutput5.class);

   @MireMexInternalCodegenAPI
   public Map<String, IElementDescriptor> getElementDesciptors() {
      return elementDescriptors;
   }

   @Override
   public String getNameOf(Agent agent) {
      // Embedded blocks are matched by reference against this block's fields; an agent that is not
      // one of them is named by the base class.
      if (agent == input)
         return "input";
      if (agent == output1)
         return "output1";
      if (agent == output2)
         return "output2";
      if (agent == output3)
         return "output3";
      if (agent == output4)
         return "output4";
      if (agent == output5)
         return "output5";
      return super.getNameOf(agent);
   }

   @java.lang.Override
   public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
      return super.getAnimationSettingsOf(agent);
   }

   @java.lang.Override
   public java.lang.String getNameOf(AgentList<?> agent) {
      return super.getNameOf(agent);
   }

   @java.lang.Override
   public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList) {
      return super.getAnimationSettingsOf(agentList);
   }

   // dynamic objects


   /**
    * The input port of the SelectOutput block.
    */
   @MireMexInternalAPI
   public InputBlock<T> input;

   protected InputBlock<T> instantiate_input_xjal() {
      final SelectOutput5<T> _xjal_this = this;
      // The anonymous input block passes its three decisions (forward immediately, which output,
      // arrival) to private methods of the enclosing block, so routing logic lives in one place.
      return new InputBlock<T>(getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         @Override
         public final boolean isLoggingToDB(final LoggingType mode) {
            // Database logging is switched off for this embedded block in every LoggingType mode.
            return false;
         }

         @Override
         public boolean forwardImmediatelyToOutput(T agent, boolean isDefaultPort) {
            // Always true through canForwardFromInput, so an arriving agent is handed on without
            // waiting inside the input block.
            return _xjal_this.canForwardFromInput(this, agent, isDefaultPort);
         }

         @Override
         public OutputBlock outputBlock(T agent, boolean isDefaultPort) {
            // The choice of output is made per agent at this call, using the current value of
            // type.
            return _xjal_this.selectOutput(this, agent, isDefaultPort);
         }

         @Override
         public void onEnter(T agent, boolean isDefaultPort) {
            _xjal_this.handleInputEnter(this, agent, isDefaultPort);
         }
      };
   }

   @MireMexInternalCodegenAPI
   private void configureInputDefaults(InputBlock<T> block, TableInput t) {
      {
      }
   }

   @MireMexInternalCodegenAPI
   private void setInputSpeed(InputBlock<T> block, TableInput t) {
      {
         // Sets the block speed to 10 in MPS units; the TableInput argument is not read, and
         // doCreate passes null.
         block.setSpeed(10.0, MPS);
      }
   }

   /**
    * The first output port of the SelectOutput block.
    */
   @MireMexInternalAPI
   public OutputBlock<T> output1;

   protected OutputBlock<T> instantiate_output1_xjal() {
      final SelectOutput5<T> _xjal_this = this;
      // Each output block has the same shape: it transmits instantly, names the shared input block
      // as its source, and reports exits through a numbered handler.
      return new OutputBlock<T>(getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         @Override
         public final boolean isLoggingToDB(final LoggingType mode) {
            return false;
         }

         @Override
         public boolean instantTransmissionFromInput() {
            // true through isOutput1InstantTransmission, so agents pass from the input to this
            // output with no delay.
            return _xjal_this.isOutput1InstantTransmission(this);
         }

         @Override
         public InputBlock inputBlock() {
            // All five outputs return the same input block, since they share one entry point.
            return _xjal_this.getInputFromOutput1(this);
         }

         @Override
         public void onExit(T agent) {
            // Records exit 1 in lastExitIndex before the user hook onExit1 runs.
            _xjal_this.handleOutput1Exit(this, agent);
         }
      };
   }

   @MireMexInternalCodegenAPI
   private void configureOutput1Defaults(OutputBlock<T> block, TableInput t) {
      {
         // Both settings take the block's own defaults rather than values from this class, so a
         // change to the output block defaults flows through here.
         block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
         block.allowDisconnectedOutPort = block._allowDisconnectedOutPort_DefaultValue_xjal();
      }
   }

   @MireMexInternalCodegenAPI
   private void setOutput1Speed(OutputBlock<T> block, TableInput t) {
      {
         block.setSpeed(10.0, MPS);
      }
   }

   /**
    * The second output port of the SelectOutput block.
    */
   @MireMexInternalAPI
   public OutputBlock<T> output2;

   protected OutputBlock<T> instantiate_output2_xjal() {
      final SelectOutput5<T> _xjal_this = this;
      // Built like output1 but wired to the port-2 helpers, so exits set lastExitIndex to 2 and
      // run onExit2.
      return new OutputBlock<T>(getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         @Override
         public final boolean isLoggingToDB(final LoggingType mode) {
            return false;
         }

         @Override
         public boolean instantTransmissionFromInput() {
            return _xjal_this.isOutput2InstantTransmission(this);
         }

         @Override
         public InputBlock inputBlock() {
            return _xjal_this.getInputFromOutput2(this);
         }

         @Override
         public void onExit(T agent) {
            _xjal_this.handleOutput2Exit(this, agent);
         }
      };
   }

   @MireMexInternalCodegenAPI
   private void configureOutput2Defaults(OutputBlock<T> block, TableInput t) {
      {
         block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
         block.allowDisconnectedOutPort = block._allowDisconnectedOutPort_DefaultValue_xjal();
      }
   }

   @MireMexInternalCodegenAPI
   private void setOutput2Speed(OutputBlock<T> block, TableInput t) {
      {
         block.setSpeed(10.0, MPS);
      }
   }

   /**
    * The third output port of the SelectOutput block.
    */
   @MireMexInternalAPI
   public OutputBlock<T> output3;

   protected OutputBlock<T> instantiate_output3_xjal() {
      final SelectOutput5<T> _xjal_this = this;
      // Built like output1 but wired to the port-3 helpers.
      return new OutputBlock<T>(getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         @Override
         public final boolean isLoggingToDB(final LoggingType mode) {
            return false;
         }

         @Override
         public boolean instantTransmissionFromInput() {
            return _xjal_this.isOutput3InstantTransmission(this);
         }

         @Override
         public InputBlock inputBlock() {
            return _xjal_this.getInputFromOutput3(this);
         }

         @Override
         public void onExit(T agent) {
            _xjal_this.handleOutput3Exit(this, agent);
         }
      };
   }

   @MireMexInternalCodegenAPI
   private void configureOutput3Defaults(OutputBlock<T> block, TableInput t) {
      {
         block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
         block.allowDisconnectedOutPort = block._allowDisconnectedOutPort_DefaultValue_xjal();
      }
   }

   @MireMexInternalCodegenAPI
   private void setOutput3Speed(OutputBlock<T> block, TableInput t) {
      {
         block.setSpeed(10.0, MPS);
      }
   }

   /**
    * The fourth output port of the SelectOutput block.
    */
   @MireMexInternalAPI
   public OutputBlock<T> output4;

   protected OutputBlock<T> instantiate_output4_xjal() {
      final SelectOutput5<T> _xjal_this = this;
      // Built like output1 but wired to the port-4 helpers.
      return new OutputBlock<T>(getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         @Override
         public final boolean isLoggingToDB(final LoggingType mode) {
            return false;
         }

         @Override
         public boolean instantTransmissionFromInput() {
            return _xjal_this.isOutput4InstantTransmission(this);
         }

         @Override
         public InputBlock inputBlock() {
            return _xjal_this.getInputFromOutput4(this);
         }

         @Override
         public void onExit(T agent) {
            _xjal_this.handleOutput4Exit(this, agent);
         }
      };
   }

   @MireMexInternalCodegenAPI
   private void configureOutput4Defaults(OutputBlock<T> block, TableInput t) {
      {
         block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
         block.allowDisconnectedOutPort = block._allowDisconnectedOutPort_DefaultValue_xjal();
      }
   }

   @MireMexInternalCodegenAPI
   private void setOutput4Speed(OutputBlock<T> block, TableInput t) {
      {
         block.setSpeed(10.0, MPS);
      }
   }

   /**
    * The fifth output port of the SelectOutput block.
    */
   @MireMexInternalAPI
   public OutputBlock<T> output5;

   protected OutputBlock<T> instantiate_output5_xjal() {
      final SelectOutput5<T> _xjal_this = this;
      // Built like output1 but wired to the port-5 helpers.
      return new OutputBlock<T>(getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         @Override
         public final boolean isLoggingToDB(final LoggingType mode) {
            return false;
         }

         @Override
         public boolean instantTransmissionFromInput() {
            return _xjal_this.isOutput5InstantTransmission(this);
         }

         @Override
         public InputBlock inputBlock() {
            return _xjal_this.getInputFromOutput5(this);
         }

         @Override
         public void onExit(T agent) {
            _xjal_this.handleOutput5Exit(this, agent);
         }
      };
   }

   @MireMexInternalCodegenAPI
   private void configureOutput5Defaults(OutputBlock<T> block, TableInput t) {
      {
         block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
         block.allowDisconnectedOutPort = block._allowDisconnectedOutPort_DefaultValue_xjal();
      }
   }

   @MireMexInternalCodegenAPI
   private void setOutput5Speed(OutputBlock<T> block, TableInput t) {
      {
         block.setSpeed(10.0, MPS);
      }
   }

   // embedded objects


   @Override
   @MireMexInternalCodegenAPI
   public void onOwnerChanged_xjal() {
      // Reruns initOwnerDependent after the base class handles the owner change; its body is
      // currently empty.
      super.onOwnerChanged_xjal();
      initOwnerDependent();
   }

   @Override
   @MireMexInternalCodegenAPI
   public void instantiateBaseStructure_xjal() {
      super.instantiateBaseStructure_xjal();
      // The base structure comes first, so the embedded blocks and shapes exist before doCreate
      // uses them.
      instantiateBlocks();
   }

   @MireMexInternalCodegenAPI
   private void instantiateBlocks() {

      // The input is created before the outputs. createLevels runs after all six blocks exist and
      // builds the level and the icon shapes that doCreate later groups.
      input = instantiate_input_xjal();
      output1 = instantiate_output1_xjal();
      output2 = instantiate_output2_xjal();
      output3 = instantiate_output3_xjal();
      output4 = instantiate_output4_xjal();
      output5 = instantiate_output5_xjal();
      createLevels();
      initOwnerDependent();
   }

   @MireMexInternalCodegenAPI
   private void initOwnerDependent() {
   }

   /**
    * Leaves type unset; a value comes later from setParametersToDefaultValues or setParameter.
    */
   public SelectOutput5() {
      super();
   }

   public SelectOutput5(Type type) {
      super();
      // Marks parameters as supplied before the field is written, so the value passed here is
      // treated as set and not as a default.
      markParametersAreSet();
      this.type = type;
   }

   @MireMexInternalCodegenAPI
   private void initBeforeCreate() {
   }

   @Override
   @MireMexInternalCodegenAPI
   public void doCreate() {
      // Steps here depend on order: the info group needs the text shapes from createLevels, the
      // icon group needs the info group, and port mapping needs the created blocks.
      super.doCreate();
      initBeforeCreate();

      // Sets lastExitIndex to -1 so no exit is reported before an agent leaves.
      resetLastExitIndex();
      // Builds the counter group from the six text shapes that createIconShapes made during
      // instantiateBlocks.
      createIconInfoGroup();
      addLevelElements();

      level.initialize();
      // The top-level presentation wraps the single level, which is initialised just before.
      presentation = new ShapeTopLevelPresentationGroup(this, true, 0.0, 0.0, 0.0, 0.0, new Object[]{level});

      // Appends the outputs in port order, so index 0 is output1 and index 4 is output5;
      // selectOutput relies on this for TYPE_EXIT_NUMBER.
      UtilitiesCollection.addAll(outputBlocks, output1, output2, output3, output4, output5);

      initBeforeCreate();

      // The icon group reads its descriptors from the element property keyed by this class name
      // and holds the counter group plus the five drawn shapes.
      icon = new ShapeModelElementsGroup(this, (ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.processmodeling.SelectOutput5.icon", "modelElementDescriptors"), new Object[]{iconInfo, iconBackground, iconLine1, iconLine2, iconLine3, iconLine4});
      icon.setIconOffsets(40.0, 40.0);

      // Each block gets its defaults and speed before createAsEmbedded, so the settings are in
      // place when the block is created.
      configureInputDefaults(input, null);
      setInputSpeed(input, null);
      input.createAsEmbedded();
      configureOutput1Defaults(output1, null);
      setOutput1Speed(output1, null);
      output1.createAsEmbedded();
      configureOutput2Defaults(output2, null);
      setOutput2Speed(output2, null);
      output2.createAsEmbedded();
      configureOutput3Defaults(output3, null);
      setOutput3Speed(output3, null);
      output3.createAsEmbedded();
      configureOutput4Defaults(output4, null);
      setOutput4Speed(output4, null);
      output4.createAsEmbedded();
      configureOutput5Defaults(output5, null);
      setOutput5Speed(output5, null);
      output5.createAsEmbedded();
      // Each outer port is mapped onto the matching inner port, so agents sent to this block go to
      // the input block and agents leaving output N appear on outN.
      out1.map(output1.out);

      in.map(input.in);

      out2.map(output2.out);

      out3.map(output3.out);

      out4.map(output4.out);

      out5.map(output5.out);

      // Runs the class-level initial condition setup only after every block and port mapping is in
      // place.
      setupInitialConditions_xjal(SelectOutput5.class);


      initPresentationExtras();
   }

   @MireMexInternalCodegenAPI
   public void setupExt_xjal(AgentExtension extension) {
      // Sets speed to 1/60 in MPS units only when the new extension is both a spatial-metrics and
      // a space-type extension, and the current spatial-metrics extension is not a space-type one.
      if (extension instanceof ExtAgentWithSpatialMetrics && extension instanceof ExtWithSpaceType && !((tryExt(ExtAgentWithSpatialMetrics.class)) instanceof ExtWithSpaceType)) {
         ((ExtAgentWithSpatialMetrics) extension).setSpeed(1.0 / 60.0, MPS);
      }
   }

   @Override
   @MireMexInternalCodegenAPI
   public void doStart() {
      // The embedded blocks are started only after the base class has started.
      super.doStart();

      input.startAsEmbedded();
      output1.startAsEmbedded();
      output2.startAsEmbedded();
      output3.startAsEmbedded();
      output4.startAsEmbedded();
      output5.startAsEmbedded();

   }

   @MireMexInternalCodegenAPI
   public void setupPlainVariables_xjal() {

      // Resets the exit index whenever plain variables are set up, matching the reset done in
      // doCreate.
      resetLastExitIndex();

   }

   // -1: no agent has exited yet
   @MireMexInternalCodegenAPI
   private void resetLastExitIndex() {
      // Exit handlers store 1 to 5 here, unlike the 0-based indices of outputBlocks.
      lastExitIndex = -1;
   }

   @Override
   @SuppressWarnings("unchecked")
   public List<Object> getEmbeddedObjects() {
      // The base list may be null; a new LinkedList is used then so the six embedded blocks can
      // still be appended.
      List<Object> result = super.getEmbeddedObjects();
      if (result == null) {
         result = new LinkedList<>();
      }
      result.add(input);
      result.add(output1);
      result.add(output2);
      result.add(output3);
      result.add(output4);
      result.add(output5);
      return result;
   }

   @Override
   public AgentList<? extends SelectOutput5> getPopulation() {
      return super.getPopulation();
   }

   @Override
   public List<? extends SelectOutput5> agentsInRange(double range) {
      return super.agentsInRange(range);
   }

   @Override
   @MireMexInternalCodegenAPI
   public void onDestroy() {
      // The six outer ports are torn down first, then the six embedded blocks, then the base
      // class.
      in.onDestroy();
      out5.onDestroy();
      out1.onDestroy();
      out3.onDestroy();
      out2.onDestroy();
      out4.onDestroy();
      input.onDestroy();
      output1.onDestroy();
      output2.onDestroy();
      output3.onDestroy();
      output4.onDestroy();
      output5.onDestroy();
      super.onDestroy();
   }

   @Override
   @MireMexInternalCodegenAPI
   public void doFinish() {
      super.doFinish();

      // Each embedded block is finished after the base class, in the same order in which they were
      // started.
      input.doFinish();
      output1.doFinish();
      output2.doFinish();
      output3.doFinish();
      output4.doFinish();
      output5.doFinish();

   }

   // **************************
   // implementation
   // **************************

   public FlowchartMappedPort in = new FlowchartMappedPort(this);
   /**
    * Together with in, these mapped ports are what the outer flowchart connects to; doCreate maps
    * each one to the port of its embedded block.
    */
   public FlowchartMappedPort out5 = new FlowchartMappedPort(this);
   public FlowchartMappedPort out1 = new FlowchartMappedPort(this);
   public FlowchartMappedPort out3 = new FlowchartMappedPort(this);
   public FlowchartMappedPort out2 = new FlowchartMappedPort(this);
   public FlowchartMappedPort out4 = new FlowchartMappedPort(this);

   /**
    * Filled in doCreate in port order; selectOutput indexes it by exit number minus one.
    */
   private ArrayList<OutputBlock> outputBlocks = new ArrayList<>();
   /**
    * Holds the 1-based number of the output the most recent agent left through, or -1 before any
    * exit.
    */
   private int lastExitIndex;

   private boolean canForwardFromInput(InputBlock<T> input, T agent, boolean isDefaultPort) {
      // Agents are never held at the input; every arrival is forwarded at once.
      return true;
   }

   private OutputBlock selectOutput(InputBlock<T> input, T agent, boolean isDefaultPort) {
      OutputBlock result;

      // A null type makes this enum switch throw NullPointerException before any case is tested.
      switch (type) {

         case TYPE_CONDITIONS:
            // Conditions are tested lazily in order, so condition2 runs only when condition1 is
            // false; output5 is the fallback and is reached without a condition of its own.
            if (condition1(agent))
               result = output1;
            else if (condition2(agent))
               result = output2;
            else if (condition3(agent))
               result = output3;
            else if (condition4(agent))
               result = output4;
            else
               result = output5;

            break;

         case TYPE_PROBABILITIES:
            double probability1 = probability1(agent);
            double probability2 = probability2(agent);
            double probability3 = probability3(agent);
            double probability4 = probability4(agent);
            double probability5 = probability5(agent);
            // Each probability function is called once per agent. The draw covers the sum of the
            // weights, so they need not add up to 1.
            double r = uniform(probability1 + probability2 + probability3 + probability4 + probability5);
            // With five weights of 0.2 the bands end at 0.2, 0.4, 0.6, 0.8 and 1.0; a draw of 0.45
            // fails the first two tests and passes r < 0.6, so it picks output3. A zero weight
            // leaves an empty band that the strict < test never selects.
            if (r < probability1) {
               result = output1;
            } else if (r < probability1 + probability2) {
               result = output2;
            } else if (r < probability1 + probability2 + probability3) {
               result = output3;
            } else if (r < probability1 + probability2 + probability3 + probability4) {
               result = output4;
            } else {
               result = output5;
            }
            break;

         case TYPE_EXIT_NUMBER:
            int exitNumber = exitNumber(agent);
            // The allowed range is 1 to 5, one number for each output port.
            if (exitNumber < 1 || exitNumber > 5) {
               error(Messages.formatMessage(Messages.parameterInvalid, "exitNumber", exitNumber));
            }
            // Converts the 1-based number to a list index: exitNumber 3 reads index 2, which is
            // output3.
            result = outputBlocks.get(exitNumber - 1);
            break;

         default:
            // Any type value not handled above is reported as an invalid parameter; throwing also
            // gives result a definite value on every path.
            throw error(Messages.formatMessage(Messages.parameterInvalid, "type", type));
      }

      return result;
   }

   private void handleInputEnter(InputBlock<T> input, T agent, boolean isDefaultPort) {
      // The input block's arrival callback is passed straight to the user hook onEnter.
      onEnter(agent);
   }

   private boolean isOutput1InstantTransmission(OutputBlock<T> output) {
      // Same as for the other outputs: transmission from the input is immediate.
      return true;
   }

   private InputBlock getInputFromOutput1(OutputBlock<T> output) {
      // Every output resolves to the single shared input block.
      return input;
   }

   private void handleOutput1Exit(OutputBlock<T> output, T agent) {
      // The index is set before onExit1 runs, so the hook already sees 1.
      lastExitIndex = 1;
      onExit1(agent);
   }

   private boolean isOutput2InstantTransmission(OutputBlock<T> output) {
      return true;
   }

   private InputBlock getInputFromOutput2(OutputBlock<T> output) {
      return input;
   }

   private void handleOutput2Exit(OutputBlock<T> output, T agent) {
      lastExitIndex = 2;
      onExit2(agent);
   }

   private boolean isOutput3InstantTransmission(OutputBlock<T> output) {
      return true;
   }

   private InputBlock getInputFromOutput3(OutputBlock<T> output) {
      return input;
   }

   private void handleOutput3Exit(OutputBlock<T> output, T agent) {
      lastExitIndex = 3;
      onExit3(agent);
   }

   private boolean isOutput4InstantTransmission(OutputBlock<T> output) {
      return true;
   }

   private InputBlock getInputFromOutput4(OutputBlock<T> output) {
      return input;
   }

   private void handleOutput4Exit(OutputBlock<T> output, T agent) {
      lastExitIndex = 4;
      onExit4(agent);
   }

   private boolean isOutput5InstantTransmission(OutputBlock<T> output) {
      return true;
   }

   private InputBlock getInputFromOutput5(OutputBlock<T> output) {
      return input;
   }

   private void handleOutput5Exit(OutputBlock<T> output, T agent) {
      lastExitIndex = 5;
      onExit5(agent);
   }

   @Override
   public String toString() {
      // Builds a multi-line summary: the full name and block kind, then one labelled line per port
      // in the order in, out1 to out5.
      String info = getFullName() + ": " + "SelectOutput5" + "\n";
      info += Messages.getMessage(Messages.inLabel) + in + "\n";
      info += Messages.getMessage(Messages.out1Label) + out1 + "\n";
      info += Messages.getMessage(Messages.out2Label) + out2 + "\n";
      info += Messages.getMessage(Messages.out3Label) + out3 + "\n";
      info += Messages.getMessage(Messages.out4Label) + out4 + "\n";
      info += Messages.getMessage(Messages.out5Label) + out5;
      return info;
   }

   @Override
   @MireMexInternalAPI
   public InPort getInPort(Port<?, ?> out) {
      // Any of the five inner output ports leads back to the shared input port; any other port
      // gives null.
      return out == output1.out || out == output2.out || out == output3.out || out == output4.out || out == output5.out ? input.in : null;
   }
   // animation section


   /**
    * Returns the current model time of the simulation.
    */
   private double currentTime() {
      // Thin wrapper over the engine clock.
      return time();
   }


   @MireMexInternalCodegenAPI
   public boolean isPublicPresentationDefined() {
      return false;
   }

   @java.lang.Override
   @MireMexInternalCodegenAPI
   public boolean isEmbeddedAgentPresentationVisible(final Agent embeddedAgent) {
      return super.isEmbeddedAgentPresentationVisible(embeddedAgent);
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _iconBackground_pointsDX_xjal() {
      // Together with the DY values these offsets trace a diamond 26 units wide and 26 tall,
      // starting at its left corner.
      return new double[]{0.0, 13.0, 26.0, 13.0};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _iconBackground_pointsDY_xjal() {
      return new double[]{0.0, -13.0, 0.0, 13.0};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _iconBackground_pointsDZ_xjal() {
      return new double[]{0.0, 0.0, 0.0, 0.0};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _iconLine1_pointsDX_xjal() {
      // With DY this polyline drops 70 units and then turns 8 units right.
      return new double[]{0.0, 0.0, 8.0};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _iconLine1_pointsDY_xjal() {
      return new double[]{0.0, 70.0, 70.0};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _iconLine1_pointsDZ_xjal() {
      return new double[]{0.0, 0.0, 0.0};
   }

   // Presentation variables start
   // icon related fields
   protected Level level;
   /**
    * Holds only the single level created in createLevels; returned by getLevels.
    */
   private Level[] levels;
   // presentation related fields
   protected ShapeTopLevelPresentationGroup presentation;
   protected ShapeModelElementsGroup icon;

   /**
    * Six counter labels, one for in and one per output, refreshed from the port counts on each
    * update.
    */
   protected ShapeText iconInfoIn;
   protected ShapeText iconInfoOut1;
   protected ShapeText iconInfoOut2;
   protected ShapeText iconInfoOut3;
   protected ShapeText iconInfoOut4;
   protected ShapeText iconInfoOut5;
   /**
    * Groups the six counters so they can be shown or hidden together.
    */
   protected ShapeGroup iconInfo;
   protected ShapePolyLine iconBackground;
   protected ShapePolyLine iconLine1;
   protected ShapeLine iconLine2;
   protected ShapeLine iconLine3;
   protected ShapeLine iconLine4;

   @MireMexInternalCodegenAPI
   final protected static Font _iconInfoIn_Font = new Font("SansSerif", Font.PLAIN, 10);
   @MireMexInternalCodegenAPI
   final protected static Font _iconInfoOut1_Font = _iconInfoIn_Font;
   @MireMexInternalCodegenAPI
   final protected static Font _iconInfoOut2_Font = _iconInfoIn_Font;
   @MireMexInternalCodegenAPI
   final protected static Font _iconInfoOut3_Font = _iconInfoIn_Font;
   @MireMexInternalCodegenAPI
   final protected static Font _iconInfoOut4_Font = _iconInfoIn_Font;
   @MireMexInternalCodegenAPI
   final protected static Font _iconInfoOut5_Font = _iconInfoIn_Font;
   final protected static Color _iconBackground_Fill_Color = new Color(0xFF529FD3, true);
   final protected static Color _iconLine1_Line_Color = new Color(0xFF529FD3, true);
   final protected static Color _iconLine2_Line_Color = new Color(0xFF529FD3, true);
   final protected static Color _iconLine3_Line_Color = new Color(0xFF529FD3, true);
   final protected static Color _iconLine4_Line_Color = new Color(0xFF529FD3, true);

   // shape ids passed to onShapeClick
   @MireMexInternalCodegenAPI
   protected static final int _iconInfoIn = 1;
   @MireMexInternalCodegenAPI
   protected static final int _iconInfoOut1 = 2;
   @MireMexInternalCodegenAPI
   protected static final int _iconInfoOut2 = 3;
   @MireMexInternalCodegenAPI
   protected static final int _iconInfoOut3 = 4;
   @MireMexInternalCodegenAPI
   protected static final int _iconInfoOut4 = 5;
   @MireMexInternalCodegenAPI
   protected static final int _iconInfoOut5 = 6;
   @MireMexInternalCodegenAPI
   protected static final int _iconInfo = 7;
   @MireMexInternalCodegenAPI
   protected static final int _iconBackground = 8;
   @MireMexInternalCodegenAPI
   protected static final int _iconLine1 = 9;
   @MireMexInternalCodegenAPI
   protected static final int _iconLine2 = 10;
   @MireMexInternalCodegenAPI
   protected static final int _iconLine3 = 11;
   @MireMexInternalCodegenAPI
   protected static final int _iconLine4 = 12;
   /**
    * One past the highest shape id above (12), so further shapes can start numbering from 13.
    */
   @MireMexInternalCodegenAPI
   protected static final int _SHAPE_NEXT_ID_xjal = 13;
   // Presentation variables end

   @MireMexInternalCodegenAPI
   private void addLevelElements() {
      {
         // Adds an empty element array, so the level holds no extra elements beyond the
         // presentation set up in doCreate.
         level.addAll(new LevelElement[]{});

      }
   }

   // shapes definitions

   @Override
   @MireMexInternalCodegenAPI
   public boolean onShapeClick(int shapeId, int paramId, double x, double y) {
      // The literals 7 and 8 match the ids _iconInfo and _iconBackground; the click handlers of
      // those shapes pass them in.
      switch (shapeId) {

         case 7:
            ShapeGroup shapeIconInfo = iconInfo;
            // A click on the counter group always hides the counters.
            setCountersVisible(false);
            return false;
         case 8:
            ShapePolyLine shapeIconBackground = iconBackground;
            // A click on the background toggles the counters, so clicking twice restores the first
            // state.
            if (!isCountersVisible()) {
               setCountersVisible(true);
            } else {
               setCountersVisible(false);
            }

            return false;
      }
      // Returning false above reports the click as not consumed; other ids go to the base class.
      return super.onShapeClick(shapeId, paramId, x, y);
   }

   @MireMexInternalCodegenAPI
   private void updateInCounter(ShapeText shape) {
      {
         // The in counter sits at the group origin, and its text is the in port count.
         shape.setX(0);
         shape.setY(0);
         shape.setText(in.count());
      }
   }

   @MireMexInternalCodegenAPI
   private void updateOut1Counter(ShapeText shape) {
      {
         // Output counters share x = 20 and step down by 20: y is 0, 20, 40, 60 and 80 for outputs
         // 1 to 5.
         shape.setX(20);
         shape.setY(0);
         shape.setText(out1.count());
      }
   }

   @MireMexInternalCodegenAPI
   private void updateOut2Counter(ShapeText shape) {
      {
         shape.setX(20);
         shape.setY(20);
         shape.setText(out2.count());
      }
   }

   @MireMexInternalCodegenAPI
   private void updateOut3Counter(ShapeText shape) {
      {
         shape.setX(20);
         shape.setY(40);
         shape.setText(out3.count());
      }
   }

   @MireMexInternalCodegenAPI
   private void updateOut4Counter(ShapeText shape) {
      {
         shape.setX(20);
         shape.setY(60);
         shape.setText(out4.count());
      }
   }

   @MireMexInternalCodegenAPI
   private void updateOut5Counter(ShapeText shape) {
      {
         shape.setX(20);
         shape.setY(80);
         shape.setText(out5.count());
      }
   }

   @MireMexInternalCodegenAPI
   private void updateIconInfoVisibility(ShapeGroup shape) {
      // Group visibility follows the shared counters flag that the click handlers toggle.
      shape.setVisible(isCountersVisible());
   }

   @MireMexInternalCodegenAPI
   private void updateIconBackgroundFill(ShapePolyLine shape) {
      // Colour depends only on whether in has counted at least one agent; the same test drives the
      // four line colours below.
      shape.setFillColor(ColorPalette.selectOceanColor(in.count() > 0));
   }

   @MireMexInternalCodegenAPI
   private void updateIconLine1Color(ShapePolyLine shape) {
      shape.setLineColor(ColorPalette.selectOceanColor(in.count() > 0));
   }

   @MireMexInternalCodegenAPI
   private void updateIconLine2Color(ShapeLine shape) {
      shape.setColor(ColorPalette.selectOceanColor(in.count() > 0));
   }

   @MireMexInternalCodegenAPI
   private void updateIconLine3Color(ShapeLine shape) {
      shape.setColor(ColorPalette.selectOceanColor(in.count() > 0));
   }

   @MireMexInternalCodegenAPI
   private void updateIconLine4Color(ShapeLine shape) {
      shape.setColor(ColorPalette.selectOceanColor(in.count() > 0));
   }

   public Level[] getLevels() {
      return levels;
   }

   // shape init
   @MireMexInternalCodegenAPI
   private void createIconShapes() {

      // Each text shape refreshes its position and text from the block before the base update
      // runs, so the base update draws the new values.
      iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 10, -6, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT) {


         @Override
         public void updateDynamicProperties() {
            updateInCounter(this);
            super.updateDynamicProperties();
         }
      };
      iconInfoOut1 = new ShapeText(SHAPE_DRAW_2D, true, 8, -3, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoOut1_Font, ALIGNMENT_LEFT) {


         @Override
         public void updateDynamicProperties() {
            updateOut1Counter(this);
            super.updateDynamicProperties();
         }
      };
      iconInfoOut2 = new ShapeText(SHAPE_DRAW_2D, true, 7, -3, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoOut2_Font, ALIGNMENT_LEFT) {


         @Override
         public void updateDynamicProperties() {
            updateOut2Counter(this);
            super.updateDynamicProperties();
         }
      };
      iconInfoOut3 = new ShapeText(SHAPE_DRAW_2D, true, 7, -3, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoOut3_Font, ALIGNMENT_LEFT) {


         @Override
         public void updateDynamicProperties() {
            updateOut3Counter(this);
            super.updateDynamicProperties();
         }
      };
      iconInfoOut4 = new ShapeText(SHAPE_DRAW_2D, true, 7, -3, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoOut4_Font, ALIGNMENT_LEFT) {


         @Override
         public void updateDynamicProperties() {
            updateOut4Counter(this);
            super.updateDynamicProperties();
         }
      };
      iconInfoOut5 = new ShapeText(SHAPE_DRAW_2D, true, 7, -3, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoOut5_Font, ALIGNMENT_LEFT) {


         @Override
         public void updateDynamicProperties() {
            updateOut5Counter(this);
            super.updateDynamicProperties();
         }
      };
      // The background reuses the update-then-super pattern and sends its clicks to onShapeClick
      // with id 8.
      iconBackground = new ShapePolyLine(SHAPE_DRAW_2D, true, 47, 50, 0.0, null, _iconBackground_Fill_Color, 4, _iconBackground_pointsDX_xjal(), _iconBackground_pointsDY_xjal(), _iconBackground_pointsDZ_xjal(), false, 10, 1.0, LINE_STYLE_SOLID) {


         @Override
         public void updateDynamicProperties() {
            updateIconBackgroundFill(this);
            super.updateDynamicProperties();
         }

         @MireMexInternalCodegenAPI
         public boolean onClick(double x, double y) {
            // Uses the shape id that onShapeClick handles as a counter toggle.
            return SelectOutput5.this.onShapeClick(8, 0, x, y);
         }
      };
      iconLine1 = new ShapePolyLine(SHAPE_DRAW_2D, true, 60, 60, 0.0, _iconLine1_Line_Color, null, 3, _iconLine1_pointsDX_xjal(), _iconLine1_pointsDY_xjal(), _iconLine1_pointsDZ_xjal(), false, 10, 2.0, LINE_STYLE_SOLID) {


         @Override
         public void updateDynamicProperties() {
            updateIconLine1Color(this);
            super.updateDynamicProperties();
         }
      };
      iconLine2 = new ShapeLine(SHAPE_DRAW_2D, true, 61, 70, 0.0, _iconLine2_Line_Color, 7, 0, 0, 2, 10, LINE_STYLE_SOLID) {


         @Override
         public void updateDynamicProperties() {
            updateIconLine2Color(this);
            super.updateDynamicProperties();
         }
      };
      iconLine3 = new ShapeLine(SHAPE_DRAW_2D, true, 61, 90, 0.0, _iconLine3_Line_Color, 7, 0, 0, 2, 10, LINE_STYLE_SOLID) {


         @Override
         public void updateDynamicProperties() {
            updateIconLine3Color(this);
            super.updateDynamicProperties();
         }
      };
      iconLine4 = new ShapeLine(SHAPE_DRAW_2D, true, 61, 110, 0.0, _iconLine4_Line_Color, 7, 0, 0, 2, 10, LINE_STYLE_SOLID) {


         @Override
         public void updateDynamicProperties() {
            updateIconLine4Color(this);
            super.updateDynamicProperties();
         }
      };

   }

   @MireMexInternalCodegenAPI
   private void createIconInfoGroup() {
      // Built from the six text shapes, so createIconShapes must run before this method; that is
      // why doCreate calls it only after instantiateBlocks.
      iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 50, 50, 0.0, 0.0, new Object[]{iconInfoIn, iconInfoOut1, iconInfoOut2, iconInfoOut3, iconInfoOut4, iconInfoOut5}) {


         @Override
         public void updateDynamicProperties() {
            updateIconInfoVisibility(this);
            super.updateDynamicProperties();
         }

         @MireMexInternalCodegenAPI
         public boolean onClick(double x, double y) {
            // Sends clicks with id 7, which onShapeClick handles by hiding the counters.
            return SelectOutput5.this.onShapeClick(7, 0, x, y);
         }
      };

   }

   @MireMexInternalCodegenAPI
   private void initPresentationExtras() {

   }

   // shapes creation
   private void createLevels() {
      // A single level drawn in both 2D and 3D; it becomes the only entry of levels.
      level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.0, true, true);
      levels = new Level[]{level};
      // Shapes are built right after the level so that doCreate can group them.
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
   public String getNameOf(Port<?, ?> port) {
      // Ports are matched by reference to this block's port fields; an unknown port is named by
      // the base class.
      if (port == in)
         return "in";
      if (port == out5)
         return "out5";
      if (port == out1)
         return "out1";
      if (port == out3)
         return "out3";
      if (port == out2)
         return "out2";
      if (port == out4)
         return "out4";
      return super.getNameOf(port);
   }

   public SelectOutput5(Engine engine, Agent owner, AgentList<? extends SelectOutput5> population) {
      super(engine, owner, population);
      // This constructor builds the embedded blocks and shapes directly, instead of through
      // instantiateBaseStructure_xjal.
      instantiateBlocks();
   }

   @MireMexInternalLibraryAPI
   public boolean isPortStateAnimated() {
      // Returns false, so port state is not animated for this block.
      return false;
   }

}
