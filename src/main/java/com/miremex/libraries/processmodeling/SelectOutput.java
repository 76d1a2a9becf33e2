/*
 * Routes each entity that arrives at a single input to one of two outputs, true or false. The
 * embedded input block asks selectOutputBlock for a destination. When conditionIsProbabilistic is
 * set, that choice is a random draw weighted by probability(entity); otherwise it is
 * condition(entity). When an entity leaves through either output block, the matching exit handler
 * runs onEnter, records the route in lastRouteWasTrue, then runs onExitTrue or onExitFalse. That
 * flag and the outer in port's count drive the icon shapes, and the create, start, finish and
 * destroy calls are forwarded to the three embedded blocks.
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
import com.miremex.engine.presentation.ViewArea;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * T is the entity type. The embedded input and output blocks share it, so the routing hooks
 * receive typed entities.
 */
public class SelectOutput<T extends Agent> extends DEBlockResCompatible implements ResourceCompatibleBlock {
   /**
    * Chooses the routing rule that selectOutputBlock reads for every entity: true draws randomly
    * with probability(entity), false calls condition(entity). Writing this public field directly
    * skips the change hooks that set_conditionIsProbabilistic fires.
    */
   public boolean conditionIsProbabilistic;
   @MireMexInternalCodegenAPI
   private static String[] parameterNames;
   /**
    * Set by the two output exit handlers. It starts false, so until the first true exit,
    * updateLastRouteF shows the false-route mark whenever entities have passed the in port.
    */
   private boolean lastRouteWasTrue;
   @MireMexInternalCodegenAPI
   private static Map<String, IElementDescriptor> elementDescriptors;
   @MireMexInternalCodegenAPI
   protected static final int _STATECHART_COUNT_xjal = 0;
   @MireMexInternalAPI
   public InputBlock<T> input;
   @MireMexInternalAPI
   public OutputBlock<T> outputT;
   @MireMexInternalAPI
   public OutputBlock<T> outputF;
   /**
    * Region 1000 by 600 anchored at (0, 0). getViewAreas registers it under the key "_origin_VA".
    */
   public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0D, 0.0D, 1000.0D, 600.0D);
   @MireMexInternalCodegenAPI
   protected static final Font _iconInfoIn_Font;
   @MireMexInternalCodegenAPI
   protected static final Font _iconInfoOutT_Font;
   @MireMexInternalCodegenAPI
   protected static final Font _iconInfoOutF_Font;
   protected static final Color _iconBackground_Fill_Color;
   /**
    * Shape ids 1 to 7 identify the icon shapes. Only id 4 (iconInfo) and id 5 (iconBackground) are
    * routed to onShapeClick, through their onClick overrides.
    */
   @MireMexInternalCodegenAPI
   protected static final int _iconInfoIn = 1;
   @MireMexInternalCodegenAPI
   protected static final int _iconInfoOutT = 2;
   @MireMexInternalCodegenAPI
   protected static final int _iconInfoOutF = 3;
   @MireMexInternalCodegenAPI
   protected static final int _iconInfo = 4;
   @MireMexInternalCodegenAPI
   protected static final int _iconBackground = 5;
   @MireMexInternalCodegenAPI
   protected static final int _iconLastRouteF = 6;
   @MireMexInternalCodegenAPI
   protected static final int _iconLastRouteT = 7;
   /**
    * One past the highest shape id used by this block.
    */
   @MireMexInternalCodegenAPI
   protected static final int _SHAPE_NEXT_ID_xjal = 8;
   /**
    * The three counter texts, the background and the two route marks are built in createIconShapes
    * during construction. iconInfo is built later, in doCreate, because it groups the texts.
    */
   protected ShapeText iconInfoIn;
   protected ShapeText iconInfoOutT;
   protected ShapeText iconInfoOutF;
   protected ShapeGroup iconInfo;
   protected ShapePolyLine iconBackground;
   protected ShapePolyLine iconLastRouteF;
   protected ShapeLine iconLastRouteT;
   protected Level level;
   /**
    * Holds only level. getLevels returns this same array.
    */
   private Level[] levels;
   /**
    * Both groups are built in doCreate, so their getters return null before creation.
    */
   protected ShapeTopLevelPresentationGroup presentation;
   protected ShapeModelElementsGroup icon;
   /**
    * The outer ports are mapped in doCreate: in to input.in, outT to outputT.out and outF to
    * outputF.out.
    */
   public FlowchartMappedPort in = new FlowchartMappedPort(this);
   public FlowchartMappedPort outT = new FlowchartMappedPort(this);
   public FlowchartMappedPort outF = new FlowchartMappedPort(this);

   /**
    * setParametersToDefaultValues reads this, so a new block routes probabilistically unless the
    * mode is set otherwise.
    */
   @MireMexInternalCodegenAPI
   public boolean _conditionIsProbabilistic_DefaultValue_xjal() {
      return true;
   }

   /**
    * Does nothing when the value is unchanged. Otherwise it stores the new value first, then calls
    * the typed hook with the previous value, then calls onChange.
    */
   public void set_conditionIsProbabilistic(boolean conditionIsProbabilistic) {
      if (conditionIsProbabilistic != this.conditionIsProbabilistic) {
         boolean oldValue = this.conditionIsProbabilistic;
         this.conditionIsProbabilistic = conditionIsProbabilistic;
         this.onChange_conditionIsProbabilistic_xjal(oldValue);
         this.onChange();
      }
   }

   protected void onChange_conditionIsProbabilistic() {
      this.onChange_conditionIsProbabilistic_xjal(this.conditionIsProbabilistic);
   }

   /**
    * Empty hook for subclasses. It receives the value the parameter held before the change.
    */
   @MireMexInternalCodegenAPI
   protected void onChange_conditionIsProbabilistic_xjal(boolean oldValue) {
   }

   /**
    * Consulted only when conditionIsProbabilistic is false. The default still draws randomly with
    * 0.5, so an unoverridden block splits entities about evenly in either mode.
    */
   public boolean condition(T entity) {
      return this.randomTrue(0.5D);
   }

   /**
    * Consulted only when conditionIsProbabilistic is true, and passed to randomTrue. For example,
    * if it returns 0.3, about 30% of entities take outputT.
    */
   public double probability(T entity) {
      return 0.5D;
   }

   /**
    * Called from the output exit handlers just before onExitTrue or onExitFalse, not when the
    * entity reaches the input. At that point lastRouteWasTrue still describes the previous entity.
    */
   public void onEnter(T entity) {
   }

   /**
    * Runs after lastRouteWasTrue has been set to true for this entity.
    */
   public void onExitTrue(T entity) {
   }

   /**
    * Runs after lastRouteWasTrue has been set to false for this entity.
    */
   public void onExitFalse(T entity) {
   }

   /**
    * Superclass defaults are applied first, then this block's single parameter.
    */
   public void setParametersToDefaultValues() {
      super.setParametersToDefaultValues();
      this.conditionIsProbabilistic = this._conditionIsProbabilistic_DefaultValue_xjal();
   }

   /**
    * Dispatches on the String hashCode of the name, and equals confirms the match. Any other name,
    * including one that only shares the hash, falls through to the superclass. With
    * executeOverriddenSetter true the setter runs and fires the change hooks; with false the field
    * is assigned silently. The value is unboxed from Boolean, so null throws NullPointerException
    * and any other type throws ClassCastException. Returns true when this class handled the name.
    */
   public boolean setParameter(String parameterName, Object value, boolean executeOverriddenSetter) {
      switch(parameterName.hashCode()) {
      case -1804513978:
         if (parameterName.equals("conditionIsProbabilistic")) {
            if (executeOverriddenSetter) {
               this.set_conditionIsProbabilistic((Boolean)value);
            } else {
               this.conditionIsProbabilistic = (Boolean)value;
            }

            return true;
         }
      default:
         return super.setParameter(parameterName, value, executeOverriddenSetter);
      }
   }

   /**
    * The method's own type parameter T hides the class's T. The result is a boxed Boolean cast
    * without a check, so a caller expecting another type fails with ClassCastException where the
    * value is used.
    */
   public <T> T getParameter(String parameterName) {
      switch(parameterName.hashCode()) {
      case -1804513978:
         if (parameterName.equals("conditionIsProbabilistic")) {
            return (T)Boolean.valueOf(this.conditionIsProbabilistic);
         }
      default:
         return (T)(super.getParameter(parameterName));
      }
   }

   /**
    * Example: if the superclass lists [a, b], the cached result is [a, b,
    * "conditionIsProbabilistic"]. Because the cache is static, the first caller's superclass list
    * is reused for every instance.
    */
   public String[] getParameterNames() {
      if (parameterNames == null) {
         List<String> superNames = new ArrayList(Arrays.asList(super.getParameterNames()));
         superNames.add("conditionIsProbabilistic");
         parameterNames = superNames.toArray(new String[superNames.size()]);
      }

      return parameterNames;
   }

   @MireMexInternalCodegenAPI
   public Map<String, IElementDescriptor> getElementDesciptors() {
      return elementDescriptors;
   }

   /**
    * Matches by identity against the three embedded blocks and delegates anything else to the
    * superclass.
    */
   public String getNameOf(Agent embeddedAgent) {
      if (embeddedAgent == this.input) {
         return "input";
      } else if (embeddedAgent == this.outputT) {
         return "outputT";
      } else {
         return embeddedAgent == this.outputF ? "outputF" : super.getNameOf(embeddedAgent);
      }
   }

   public AgentAnimationSettings getAnimationSettingsOf(Agent embeddedAgent) {
      return super.getAnimationSettingsOf(embeddedAgent);
   }

   public String getNameOf(AgentList<?> embeddedPopulation) {
      return super.getNameOf(embeddedPopulation);
   }

   public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> embeddedPopulation) {
      return super.getAnimationSettingsOf(embeddedPopulation);
   }

   /**
    * Anonymous input block that hands its decisions back to this block: acceptance goes to
    * acceptEntity, the destination to selectOutputBlock and the blocked state to
    * outputsCannotAccept. Database logging is turned off for it.
    */
   protected InputBlock<T> instantiate_input_xjal() {
      return new InputBlock<T>(this.getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         public boolean isLoggingToDB(LoggingType loggingType) {
            return false;
         }

         public boolean forwardImmediatelyToOutput(T entity, boolean removeFromInput) {
            return SelectOutput.this.acceptEntity(this, entity, removeFromInput);
         }

         public OutputBlock outputBlock(T entity, boolean acceptedFromIn) {
            return SelectOutput.this.selectOutputBlock(this, entity, acceptedFromIn);
         }

         public boolean isCannotAccept() {
            return SelectOutput.this.outputsCannotAccept(this);
         }
      };
   }

   /**
    * Empty configuration step. doCreate calls it with a null table input before setting the speed.
    */
   private void configureInput(InputBlock<T> inputBlock, TableInput tableInput) {
   }

   @MireMexInternalCodegenAPI
   private void setInputSpeed(InputBlock<T> inputBlock, TableInput tableInput) {
      inputBlock.setSpeed(10.0D, MPS);
   }

   /**
    * Anonymous true-branch output block. It always transmits instantly from the input, reports the
    * shared input block as its source, and routes its exits to onOutputTExit.
    */
   protected OutputBlock<T> instantiate_outputT_xjal() {
      return new OutputBlock<T>(this.getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         public boolean isLoggingToDB(LoggingType loggingType) {
            return false;
         }

         public boolean instantTransmissionFromInput() {
            return SelectOutput.this.instantTransmissionToOutputT(this);
         }

         public InputBlock inputBlock() {
            return SelectOutput.this.getInputBlockT(this);
         }

         public void onExit(T entity) {
            SelectOutput.this.onOutputTExit(this, entity);
         }
      };
   }

   /**
    * Resets pushProtocol and allowDisconnectedOutPort to the output block's own default values.
    * The table input argument is ignored.
    */
   private void configureOutputT(OutputBlock<T> outputBlock, TableInput tableInput) {
      outputBlock.pushProtocol = outputBlock._pushProtocol_DefaultValue_xjal();
      outputBlock.allowDisconnectedOutPort = outputBlock._allowDisconnectedOutPort_DefaultValue_xjal();
   }

   @MireMexInternalCodegenAPI
   private void setOutputTSpeed(OutputBlock<T> outputBlock, TableInput tableInput) {
      outputBlock.setSpeed(10.0D, MPS);
   }

   /**
    * Mirrors the outputT block, except that exits go to onOutputFExit.
    */
   protected OutputBlock<T> instantiate_outputF_xjal() {
      return new OutputBlock<T>(this.getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         public boolean isLoggingToDB(LoggingType loggingType) {
            return false;
         }

         public boolean instantTransmissionFromInput() {
            return SelectOutput.this.instantTransmissionToOutputF(this);
         }

         public InputBlock inputBlock() {
            return SelectOutput.this.getInputBlockF(this);
         }

         public void onExit(T entity) {
            SelectOutput.this.onOutputFExit(this, entity);
         }
      };
   }

   /**
    * Same resets as configureOutputT, applied to the false-branch block.
    */
   private void configureOutputF(OutputBlock<T> outputBlock, TableInput tableInput) {
      outputBlock.pushProtocol = outputBlock._pushProtocol_DefaultValue_xjal();
      outputBlock.allowDisconnectedOutPort = outputBlock._allowDisconnectedOutPort_DefaultValue_xjal();
   }

   @MireMexInternalCodegenAPI
   private void setOutputFSpeed(OutputBlock<T> outputBlock, TableInput tableInput) {
      outputBlock.setSpeed(10.0D, MPS);
   }

   /**
    * Accepts every entity unconditionally and ignores all of its arguments.
    */
   private boolean acceptEntity(InputBlock<T> input, T entity, boolean acceptedFromIn) {
      return true;
   }

   /**
    * Only one branch of the ternary runs, so in probabilistic mode condition(entity) is never
    * called, and in deterministic mode probability(entity) is never called. The result is always
    * one of the two embedded output blocks.
    */
   private OutputBlock selectOutputBlock(InputBlock<T> input, T entity, boolean acceptedFromIn) {
      boolean selectTrueRoute = this.conditionIsProbabilistic ? this.randomTrue(this.probability(entity)) : this.condition(entity);
      return selectTrueRoute ? this.outputT : this.outputF;
   }

   /**
    * The input reports that it cannot accept only when both outputs are connected and unable to
    * accept. If either output can still take an entity, the input stays open.
    */
   private boolean outputsCannotAccept(InputBlock<T> input) {
      return this.outputT.isConnectedCannotAccept() && this.outputF.isConnectedCannotAccept();
   }

   private boolean instantTransmissionToOutputT(OutputBlock<T> outputT) {
      return true;
   }

   /**
    * Both output blocks report the same shared input block as their source.
    */
   private InputBlock getInputBlockT(OutputBlock<T> outputT) {
      return this.input;
   }

   /**
    * The order matters: onEnter sees the previous route, the flag is updated, and then onExitTrue
    * sees the new route.
    */
   private void onOutputTExit(OutputBlock<T> outputT, T entity) {
      this.onEnter(entity);
      this.lastRouteWasTrue = true;
      this.onExitTrue(entity);
   }

   private boolean instantTransmissionToOutputF(OutputBlock<T> outputF) {
      return true;
   }

   private InputBlock getInputBlockF(OutputBlock<T> outputF) {
      return this.input;
   }

   /**
    * Same order as onOutputTExit, but it records the false route.
    */
   private void onOutputFExit(OutputBlock<T> outputF, T entity) {
      this.onEnter(entity);
      this.lastRouteWasTrue = false;
      this.onExitFalse(entity);
   }

   /**
    * Produces four lines: the full name with the block type, then the in, outT and outF ports,
    * each after a localized label from Messages. There is no trailing newline.
    */
   public String toString() {
      String s = this.getFullName() + ": " + "SelectOutput" + "\n";
      s = s + Messages.getMessage(Messages.inLabel) + this.in + "\n";
      s = s + Messages.getMessage(Messages.outTLabel) + this.outT + "\n";
      s += Messages.getMessage(Messages.outFLabel) + this.outF;
      return s;
   }

   @MireMexInternalAPI
   public InPort getInPort(Port<?, ?> port) {
      if (port != this.outputT.out && port != this.outputF.out) {
         return null;
      } else {
         return this.input.in;
      }
   }

   /**
    * Counts come from the embedded blocks. The icon texts read the outer ports instead.
    */
   public int count() {
      return this.input.count();
   }

   public int countT() {
      return this.outputT.count();
   }

   public int countF() {
      return this.outputF.count();
   }

   private double currentTime() {
      return this.time();
   }

   @MireMexInternalCodegenAPI
   public int getViewAreas(Map<String, ViewArea> areasMap) {
      if (areasMap != null) {
         areasMap.put("_origin_VA", this._origin_VA);
      }

      return 1 + super.getViewAreas(areasMap);
   }

   @MireMexInternalCodegenAPI
   public boolean isPublicPresentationDefined() {
      return false;
   }

   @MireMexInternalCodegenAPI
   public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
      return super.isEmbeddedAgentPresentationVisible(agent);
   }

   /**
    * The four offsets (0,0), (13,-13), (26,0) and (13,13) trace a diamond 26 units wide and 26
    * high. The z offsets are all 0, so the diamond is flat.
    */
   @MireMexInternalCodegenAPI
   protected static final double[] _iconBackground_pointsDX_xjal() {
      return new double[]{0.0D, 13.0D, 26.0D, 13.0D};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _iconBackground_pointsDY_xjal() {
      return new double[]{0.0D, -13.0D, 0.0D, 13.0D};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _iconBackground_pointsDZ_xjal() {
      return new double[]{0.0D, 0.0D, 0.0D, 0.0D};
   }

   /**
    * The three points (0,0), (7,0) and (7,7) trace a right-then-down corner mark for the false
    * route.
    */
   @MireMexInternalCodegenAPI
   protected static final double[] _iconLastRouteF_pointsDX_xjal() {
      return new double[]{0.0D, 7.0D, 7.0D};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _iconLastRouteF_pointsDY_xjal() {
      return new double[]{0.0D, 0.0D, 7.0D};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _iconLastRouteF_pointsDZ_xjal() {
      return new double[]{0.0D, 0.0D, 0.0D};
   }

   @MireMexInternalCodegenAPI
   private void initLevel() {
      // Adds no elements; it is called with an empty array.
      this.level.addAll(new LevelElement[0]);
   }

   /**
    * Id 4 (the counter group) always hides the counters, and id 5 (the background) toggles them.
    * Both return false and ignore index and coordinates. Any other id goes to the superclass.
    */
   @MireMexInternalCodegenAPI
   public boolean onShapeClick(int id, int index, double x, double y) {
      switch(id) {
      case 4:
         ShapeGroup clickedGroup = this.iconInfo;
         this.setCountersVisible(false);
         return false;
      case 5:
         ShapePolyLine clickedBackground = this.iconBackground;
         if (!this.isCountersVisible()) {
            this.setCountersVisible(true);
         } else {
            this.setCountersVisible(false);
         }

         return false;
      default:
         return super.onShapeClick(id, index, x, y);
      }
   }

   @MireMexInternalCodegenAPI
   private void updateInCount(ShapeText text) {
      text.setX(0.0D);
      text.setY(0.0D);
      text.setText(this.in.count());
   }

   @MireMexInternalCodegenAPI
   private void updateOutTCount(ShapeText text) {
      // Placed at (20, 0), to the right of the in count.
      text.setX(20.0D);
      text.setY(0.0D);
      text.setText(this.outT.count());
   }

   @MireMexInternalCodegenAPI
   private void updateOutFCount(ShapeText text) {
      // Placed at (8, 10), below the other two counts.
      text.setX(8.0D);
      text.setY(10.0D);
      text.setText(this.outF.count());
   }

   @MireMexInternalCodegenAPI
   private void updateIconInfoVisibility(ShapeGroup group) {
      group.setVisible(this.isCountersVisible());
   }

   @MireMexInternalCodegenAPI
   private void updateIconBackgroundFill(ShapePolyLine pl) {
      pl.setFillColor(ColorPalette.selectOceanColor(this.in.count() > 0L));
   }

   @MireMexInternalCodegenAPI
   private void updateLastRouteF(ShapePolyLine pl) {
      boolean activate = this.in.count() > 0L && !this.lastRouteWasTrue;
      pl.setVisible(activate);
      if (activate) {
         pl.setLineColor(ColorPalette.PALE_BLUE);
      }

   }

   @MireMexInternalCodegenAPI
   private void updateLastRouteT(ShapeLine line) {
      boolean activate = this.in.count() > 0L && this.lastRouteWasTrue;
      line.setVisible(activate);
      if (activate) {
         line.setColor(ColorPalette.PALE_BLUE);
      }

   }

   public Level[] getLevels() {
      return this.levels;
   }

   /**
    * Each shape's updateDynamicProperties runs this block's update method first and then the
    * superclass's. The background and the two route marks are anchored near (57..63, 50), and the
    * background's click is forwarded as id 5.
    */
   @MireMexInternalCodegenAPI
   private void createIconShapes() {
      this.iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 10.0D, -6.0D, 0.0D, 0.0D, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT) {
         public void updateDynamicProperties() {
            SelectOutput.this.updateInCount(this);
            super.updateDynamicProperties();
         }
      };
      this.iconInfoOutT = new ShapeText(SHAPE_DRAW_2D, true, 11.0D, -6.0D, 0.0D, 0.0D, ColorConstants.blue, "0", _iconInfoOutT_Font, ALIGNMENT_LEFT) {
         public void updateDynamicProperties() {
            SelectOutput.this.updateOutTCount(this);
            super.updateDynamicProperties();
         }
      };
      this.iconInfoOutF = new ShapeText(SHAPE_DRAW_2D, true, 13.0D, -4.0D, 0.0D, 0.0D, ColorConstants.blue, "0", _iconInfoOutF_Font, ALIGNMENT_RIGHT) {
         public void updateDynamicProperties() {
            SelectOutput.this.updateOutFCount(this);
            super.updateDynamicProperties();
         }
      };
      this.iconBackground = new ShapePolyLine(SHAPE_DRAW_2D, true, 57.0D, 50.0D, 0.0D, null, _iconBackground_Fill_Color, 4, _iconBackground_pointsDX_xjal(), _iconBackground_pointsDY_xjal(), _iconBackground_pointsDZ_xjal(), false, 10.0D, 1.0D, LINE_STYLE_SOLID) {
         public void updateDynamicProperties() {
            SelectOutput.this.updateIconBackgroundFill(this);
            super.updateDynamicProperties();
         }

         @MireMexInternalCodegenAPI
         public boolean onClick(double x, double y) {
            return SelectOutput.this.onShapeClick(5, 0, x, y);
         }
      };
      this.iconLastRouteF = new ShapePolyLine(SHAPE_DRAW_2D, true, 63.0D, 50.0D, 0.0D, null, null, 3, _iconLastRouteF_pointsDX_xjal(), _iconLastRouteF_pointsDY_xjal(), _iconLastRouteF_pointsDZ_xjal(), false, 10.0D, 2.0D, LINE_STYLE_SOLID) {
         public void updateDynamicProperties() {
            SelectOutput.this.updateLastRouteF(this);
            super.updateDynamicProperties();
         }
      };
      this.iconLastRouteT = new ShapeLine(SHAPE_DRAW_2D, true, 63.0D, 50.0D, 0.0D, null, 14.0D, 0.0D, 0.0D, 2.0D, 10.0D, LINE_STYLE_SOLID) {
         public void updateDynamicProperties() {
            SelectOutput.this.updateLastRouteT(this);
            super.updateDynamicProperties();
         }
      };
   }

   @MireMexInternalCodegenAPI
   private void createIconInfo() {
      this.iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 60.0D, 50.0D, 0.0D, 0.0D, new Object[]{this.iconInfoIn, this.iconInfoOutT, this.iconInfoOutF}) {
         public void updateDynamicProperties() {
            SelectOutput.this.updateIconInfoVisibility(this);
            super.updateDynamicProperties();
         }

         @MireMexInternalCodegenAPI
         public boolean onClick(double x, double y) {
            return SelectOutput.this.onShapeClick(4, 0, x, y);
         }
      };
   }

   @MireMexInternalCodegenAPI
   private void finishCreation() {
   }

   /**
    * Builds the single level and then the icon shapes, so the shapes exist as soon as construction
    * ends.
    */
   private void createLevels() {
      this.level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.0D, true, true);
      this.levels = new Level[]{this.level};
      this.createIconShapes();
   }

   @MireMexInternalCodegenAPI
   public ShapeTopLevelPresentationGroup getPresentationShape() {
      return this.presentation;
   }

   @MireMexInternalCodegenAPI
   public ShapeModelElementsGroup getModelElementsShape() {
      return this.icon;
   }

   @MireMexInternalCodegenAPI
   public String getNameOf(Port<?, ?> port) {
      if (port == this.in) {
         return "in";
      } else if (port == this.outT) {
         return "outT";
      } else {
         return port == this.outF ? "outF" : super.getNameOf(port);
      }
   }

   /**
    * Builds the embedded blocks and icon shapes immediately, unlike the no-argument constructors.
    */
   public SelectOutput(Engine engine, Agent owner, AgentList<? extends SelectOutput> ownerPopulation) {
      super(engine, owner, ownerPopulation);
      this.createBaseStructure();
   }

   @MireMexInternalCodegenAPI
   public void onOwnerChanged_xjal() {
      super.onOwnerChanged_xjal();
      this.updateOwnerReferences();
   }

   @MireMexInternalCodegenAPI
   public void instantiateBaseStructure_xjal() {
      super.instantiateBaseStructure_xjal();
      this.createBaseStructure();
   }

   @MireMexInternalCodegenAPI
   private void createBaseStructure() {
      this.input = this.instantiate_input_xjal();
      this.outputT = this.instantiate_outputT_xjal();
      this.outputF = this.instantiate_outputF_xjal();
      this.createLevels();
      this.updateOwnerReferences();
   }

   @MireMexInternalCodegenAPI
   private void updateOwnerReferences() {
   }

   /**
    * Builds nothing. doCreate dereferences input, the outputs and level, so
    * instantiateBaseStructure_xjal must run before it.
    */
   public SelectOutput() {
   }

   /**
    * Stores the mode directly without set_conditionIsProbabilistic, so no change hooks fire.
    */
   public SelectOutput(boolean conditionIsProbabilistic) {
      this.markParametersAreSet();
      this.conditionIsProbabilistic = conditionIsProbabilistic;
   }

   @MireMexInternalCodegenAPI
   private void prepareCreate() {
   }

   @MireMexInternalCodegenAPI
   public void doCreate() {
      super.doCreate();
      this.prepareCreate();
      this.initPlainVariables();
      this.createIconInfo();
      this.initLevel();
      this.level.initialize();
      this.presentation = new ShapeTopLevelPresentationGroup(this, true, 0.0D, 0.0D, 0.0D, 0.0D, new Object[]{this.level});
      this.prepareCreate();
      this.icon = new ShapeModelElementsGroup(this, (ModelElementDescriptorUtils[])this.getElementProperty("com.miremex.libraries.processmodeling.SelectOutput.icon", "modelElementDescriptors"), new Object[]{this.iconInfo, this.iconBackground, this.iconLastRouteF, this.iconLastRouteT});
      this.icon.setIconOffsets(50.0D, 40.0D);
      this.configureInput(this.input, (TableInput)null);
      this.setInputSpeed(this.input, (TableInput)null);
      this.input.createAsEmbedded();
      this.configureOutputT(this.outputT, (TableInput)null);
      this.setOutputTSpeed(this.outputT, (TableInput)null);
      this.outputT.createAsEmbedded();
      this.configureOutputF(this.outputF, (TableInput)null);
      this.setOutputFSpeed(this.outputF, (TableInput)null);
      this.outputF.createAsEmbedded();
      this.outT.map(this.outputT.out);
      this.outF.map(this.outputF.out);
      this.in.map(this.input.in);
      this.setupInitialConditions_xjal(SelectOutput.class);
      this.finishCreation();
   }

   @MireMexInternalCodegenAPI
   public void setupExt_xjal(AgentExtension extension) {
      if (extension instanceof ExtAgentWithSpatialMetrics && extension instanceof ExtWithSpaceType && !(this.tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)) {
         ((ExtAgentWithSpatialMetrics)extension).setSpeed(0.016666666666666666D, MPS);
      }

   }

   @MireMexInternalCodegenAPI
   public void doStart() {
      super.doStart();
      this.input.startAsEmbedded();
      this.outputT.startAsEmbedded();
      this.outputF.startAsEmbedded();
   }

   @MireMexInternalCodegenAPI
   public void setupPlainVariables_xjal() {
      this.initPlainVariables();
   }

   @MireMexInternalCodegenAPI
   private void initPlainVariables() {
   }

   public Seize get_Seize() {
      // Checks only the direct owner; it does not search further up.
      Agent presentationOwner = this.getOwner();
      if (presentationOwner instanceof Seize) {
         return (Seize)presentationOwner;
      } else {
         return null;
      }
   }

   /**
    * First checks the direct owner, then asks a ResourceTaskEnd owner for its Release. This lets
    * the lookup reach one level beyond the owner.
    */
   public Release get_Release() {
      Agent presentationOwner = this.getOwner();
      if (presentationOwner instanceof Release) {
         return (Release)presentationOwner;
      } else {
         ResourceTaskEnd presentationOwner2 = this.get_ResourceTaskEnd();
         if (presentationOwner2 != null) {
            Release tryFromPresentationOwners = presentationOwner2.get_Release();
            if (tryFromPresentationOwners != null) {
               return tryFromPresentationOwners;
            }
         }

         return null;
      }
   }

   public ResourceTaskEnd get_ResourceTaskEnd() {
      Agent presentationOwner = this.getOwner();
      if (presentationOwner instanceof ResourceTaskEnd) {
         return (ResourceTaskEnd)presentationOwner;
      } else {
         return null;
      }
   }

   /**
    * Returns the first non-null match, trying in order: the owner itself, then through Seize,
    * Release and ResourceTaskEnd owners. Because get_Release can itself go through a
    * ResourceTaskEnd, the ResourceTaskEnd owner may be asked twice.
    */
   public RackPick get_RackPick() {
      Agent presentationOwner = this.getOwner();
      if (presentationOwner instanceof RackPick) {
         return (RackPick)presentationOwner;
      } else {
         Seize presentationOwner2 = this.get_Seize();
         if (presentationOwner2 != null) {
            RackPick tryFromPresentationOwners = presentationOwner2.get_RackPick();
            if (tryFromPresentationOwners != null) {
               return tryFromPresentationOwners;
            }
         }

         Release presentationOwner3 = this.get_Release();
         if (presentationOwner3 != null) {
            RackPick tryFromPresentationOwners = presentationOwner3.get_RackPick();
            if (tryFromPresentationOwners != null) {
               return tryFromPresentationOwners;
            }
         }

         ResourceTaskEnd presentationOwner4 = this.get_ResourceTaskEnd();
         if (presentationOwner4 != null) {
            RackPick tryFromPresentationOwners = presentationOwner4.get_RackPick();
            if (tryFromPresentationOwners != null) {
               return tryFromPresentationOwners;
            }
         }

         return null;
      }
   }

   /**
    * Same search order as get_RackPick, applied to RackStore.
    */
   public RackStore get_RackStore() {
      Agent presentationOwner = this.getOwner();
      if (presentationOwner instanceof RackStore) {
         return (RackStore)presentationOwner;
      } else {
         Seize presentationOwner2 = this.get_Seize();
         if (presentationOwner2 != null) {
            RackStore tryFromPresentationOwners = presentationOwner2.get_RackStore();
            if (tryFromPresentationOwners != null) {
               return tryFromPresentationOwners;
            }
         }

         Release presentationOwner3 = this.get_Release();
         if (presentationOwner3 != null) {
            RackStore tryFromPresentationOwners = presentationOwner3.get_RackStore();
            if (tryFromPresentationOwners != null) {
               return tryFromPresentationOwners;
            }
         }

         ResourceTaskEnd presentationOwner4 = this.get_ResourceTaskEnd();
         if (presentationOwner4 != null) {
            RackStore tryFromPresentationOwners = presentationOwner4.get_RackStore();
            if (tryFromPresentationOwners != null) {
               return tryFromPresentationOwners;
            }
         }

         return null;
      }
   }

   /**
    * Same search order as get_RackPick, applied to Assembler.
    */
   public Assembler get_Assembler() {
      Agent presentationOwner = this.getOwner();
      if (presentationOwner instanceof Assembler) {
         return (Assembler)presentationOwner;
      } else {
         Seize presentationOwner2 = this.get_Seize();
         if (presentationOwner2 != null) {
            Assembler tryFromPresentationOwners = presentationOwner2.get_Assembler();
            if (tryFromPresentationOwners != null) {
               return tryFromPresentationOwners;
            }
         }

         Release presentationOwner3 = this.get_Release();
         if (presentationOwner3 != null) {
            Assembler tryFromPresentationOwners = presentationOwner3.get_Assembler();
            if (tryFromPresentationOwners != null) {
               return tryFromPresentationOwners;
            }
         }

         ResourceTaskEnd presentationOwner4 = this.get_ResourceTaskEnd();
         if (presentationOwner4 != null) {
            Assembler tryFromPresentationOwners = presentationOwner4.get_Assembler();
            if (tryFromPresentationOwners != null) {
               return tryFromPresentationOwners;
            }
         }

         return null;
      }
   }

   /**
    * Never checks the owner itself. It only looks through Seize, Release and ResourceTaskEnd
    * owners, in that order.
    */
   public Service get_Service() {
      Seize presentationOwner = this.get_Seize();
      if (presentationOwner != null) {
         Service tryFromPresentationOwners = presentationOwner.get_Service();
         if (tryFromPresentationOwners != null) {
            return tryFromPresentationOwners;
         }
      }

      Release presentationOwner2 = this.get_Release();
      if (presentationOwner2 != null) {
         Service tryFromPresentationOwners = presentationOwner2.get_Service();
         if (tryFromPresentationOwners != null) {
            return tryFromPresentationOwners;
         }
      }

      ResourceTaskEnd presentationOwner3 = this.get_ResourceTaskEnd();
      if (presentationOwner3 != null) {
         Service tryFromPresentationOwners = presentationOwner3.get_Service();
         if (tryFromPresentationOwners != null) {
            return tryFromPresentationOwners;
         }
      }

      return null;
   }

   /**
    * Same search as get_Service, applied to Downtime.
    */
   public Downtime get_Downtime() {
      Seize presentationOwner = this.get_Seize();
      if (presentationOwner != null) {
         Downtime tryFromPresentationOwners = presentationOwner.get_Downtime();
         if (tryFromPresentationOwners != null) {
            return tryFromPresentationOwners;
         }
      }

      Release presentationOwner2 = this.get_Release();
      if (presentationOwner2 != null) {
         Downtime tryFromPresentationOwners = presentationOwner2.get_Downtime();
         if (tryFromPresentationOwners != null) {
            return tryFromPresentationOwners;
         }
      }

      ResourceTaskEnd presentationOwner3 = this.get_ResourceTaskEnd();
      if (presentationOwner3 != null) {
         Downtime tryFromPresentationOwners = presentationOwner3.get_Downtime();
         if (tryFromPresentationOwners != null) {
            return tryFromPresentationOwners;
         }
      }

      return null;
   }

   /**
    * Looks only through Release and then ResourceTaskEnd owners.
    */
   public PMLSettings get_PMLSettings() {
      Release presentationOwner = this.get_Release();
      if (presentationOwner != null) {
         PMLSettings tryFromPresentationOwners = presentationOwner.get_PMLSettings();
         if (tryFromPresentationOwners != null) {
            return tryFromPresentationOwners;
         }
      }

      ResourceTaskEnd presentationOwner2 = this.get_ResourceTaskEnd();
      if (presentationOwner2 != null) {
         PMLSettings tryFromPresentationOwners = presentationOwner2.get_PMLSettings();
         if (tryFromPresentationOwners != null) {
            return tryFromPresentationOwners;
         }
      }

      return null;
   }

   public List<Object> getEmbeddedObjects() {
      // Starts from the superclass's list, or a new LinkedList when that is null, and appends the
      // three embedded blocks to it.
      List result = super.getEmbeddedObjects();
      if (result == null) {
         result = new LinkedList();
      }

      result.add(this.input);
      result.add(this.outputT);
      result.add(this.outputF);
      return result;
   }

   public AgentList<? extends SelectOutput> getPopulation() {
      return super.getPopulation();
   }

   public List<? extends SelectOutput> agentsInRange(double range) {
      return super.agentsInRange(range);
   }

   @MireMexInternalCodegenAPI
   public void onDestroy() {
      this.in.onDestroy();
      this.outT.onDestroy();
      this.outF.onDestroy();
      this.input.onDestroy();
      this.outputT.onDestroy();
      this.outputF.onDestroy();
      super.onDestroy();
   }

   @MireMexInternalCodegenAPI
   public void doFinish() {
      super.doFinish();
      this.input.doFinish();
      this.outputT.doFinish();
      this.outputF.doFinish();
   }

   @MireMexInternalLibraryAPI
   public boolean isPortStateAnimated() {
      return false;
   }

   static {
      // Runs once per class load, so every instance shares these descriptors, the font and the
      // color.
      elementDescriptors = createElementDescriptors(SelectOutput.class);
      _iconInfoIn_Font = new Font("SansSerif", Font.PLAIN, 10);
      _iconInfoOutT_Font = _iconInfoIn_Font;
      _iconInfoOutF_Font = _iconInfoIn_Font;
      // The true flag makes Color take the alpha from the high byte of the packed int.
      _iconBackground_Fill_Color = new Color(-11362349, true);
   }
}
