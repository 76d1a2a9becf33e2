/*
 * Models a flowchart end block: each entity arriving at port in passes through an embedded
 * InputBlock, triggers the onEnter hook and is then destroyed. The static destroyEntity deletes an
 * entity together with all entities it contains, and reports an error when the entity is still
 * tied to resource units. The structure is built by initStructure, which runs from the engine
 * constructor or from instantiateBaseStructure_xjal. doCreate then builds the icon groups and
 * presentation and maps in onto the input block, and doStart, doFinish and onDestroy pass the
 * lifecycle on to that block. The icon shapes redraw from in.count() and from the counters-visible
 * flag, which clicks on the icon toggle.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtEntity;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.Utilities;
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
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.awt.Color;
import java.awt.Font;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * T is the agent type of the entities accepted and destroyed by this block.
 */
public class Sink <T extends Agent> extends DEBlock
{
  /**
   * Modes of entity destruction.
   */
  public enum DestroyType {
    /** Only entities created in a source. */
    DESTROY_ONLY_CREATED_IN_SOURCE,
    /** Disables destroying of entity. */
    DESTROY_DISABLED,
    /** Destroy any possible entities. */
    DESTROY_ANY_ENTITY;
  }
  
  /**
   * Built once from Sink.class and shared by every instance; getElementDesciptors returns this
   * same map.
   */
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = 
      createElementDescriptors(Sink.class);
  
  @MireMexInternalCodegenAPI
  protected static final int _STATECHART_COUNT_xjal = 0;
  
  //
  // Constructors
  //
  public Sink() {
  }
  
  /**
   * This constructor builds the structure at once, while the no-argument constructor leaves it to
   * instantiateBaseStructure_xjal.
   */
  public Sink(Engine engine, Agent owner, AgentList<? extends Sink> population) {
    super(engine, owner, population);
    this.initStructure();
  }

  /**
   * Created in initStructure; every entering entity reaches Sink through this block's overridden
   * hooks.
   */
  @MireMexInternalAPI
  public InputBlock<T> input;
  
  /**
   * External port; doCreate maps it onto input.in, so entities delivered here are handed to the
   * input block.
   */
  public FlowchartMappedPort in = new FlowchartMappedPort(this);
  
  public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0D, 0.0D, 1000.0D, 600.0D);
  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoIn_Font = new Font("SansSerif", Font.PLAIN, 10);
  /**
   * Built from a packed colour int, with the alpha flag set so the high byte is read as
   * transparency.
   */
  protected static final Color _iconBackground_Fill_Color = new Color(-11362349, true);
  /**
   * Shape ids 1 to 6 identify the icon shapes in onShapeClick, and _SHAPE_NEXT_ID_xjal is the next
   * free id.
   */
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoIn = 1;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfo = 2;
  @MireMexInternalCodegenAPI
  protected static final int _iconBackground = 3;
  @MireMexInternalCodegenAPI
  protected static final int _line3 = 4;
  @MireMexInternalCodegenAPI
  protected static final int _line4 = 5;
  @MireMexInternalCodegenAPI
  protected static final int _iconMnemonic = 6;
  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 7;
  protected ShapeText iconInfoIn;
  protected ShapeGroup iconInfo;
  protected ShapeOval iconBackground;
  protected ShapeLine line3;
  protected ShapeLine line4;
  protected ShapeGroup iconMnemonic;
  protected Level level;
  private Level[] levels;
  protected ShapeTopLevelPresentationGroup presentation;
  protected ShapeModelElementsGroup icon;

 /**
  * Fired when entity enters sink.
  * 
  * @param agent the entering entity
  */ 
  public void onEnter(T agent) {
    Sink sink = this;
  } 

  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
  } 

  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    return elementDescriptors;
  }

  @Override
  public String getNameOf(Agent object) {
    // The embedded input block is reported by its field name; any other agent is named by the
    // superclass.
    if (object == this.input) {
      return "input";
    }
    return super.getNameOf(object);
   }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent object) {
    return super.getAnimationSettingsOf(object);
  }

  @Override
  public String getNameOf(AgentList<?> collection) {
    return super.getNameOf(collection);
   }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> collection) {
    return super.getAnimationSettingsOf(collection);
  }

  protected InputBlock<T> instantiate_input_xjal() {
    // The population is null because the block is embedded; its overrides pass acceptance and
    // entry decisions back to this Sink.
    return new InputBlock<T>(this.getEngine(), this, null) {
      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType type) {
        // Database logging is off for this embedded block, whatever the logging type.
        return false;
      }
    
      @Override
      public boolean receiveImmediately(T entity, boolean notifyOnFail) {
        // Acceptance is delegated to canReceiveInput, which returns true, so every offered entity
        // is taken.
        return Sink.this.canReceiveInput(this, entity, notifyOnFail);
      }
      
      @Override
      public void onEnter(T entity, boolean isOperationRelatedService) {
        // On entry the entity goes straight to processInputEntity, where it ends its life.
        Sink.this.processInputEntity(this, entity, isOperationRelatedService);
      }
    };
  }
  
  private void initInputTable(InputBlock<T> input, TableInput table) {
  }
  
  @MireMexInternalCodegenAPI
  private void setInputSpeed(InputBlock<T> input, TableInput table) {
    // The speed is fixed at 10 in MPS units, and the table argument plays no part.
    input.setSpeed(10.0, MPS);
  }
  
  private boolean canReceiveInput(InputBlock<T> input, T entity, boolean notifyOnFail) {
    return true;
  }
  
  private void processInputEntity(InputBlock<T> input, T entity, boolean isOperationRelatedService) {
    // The hook runs first while the entity is still alive. Its flowchart block link is then
    // cleared before the ExtEntity extension destroys it, so the hook never sees a destroyed
    // entity.
    onEnter(entity);
    entity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).setFlowchartBlock((FlowchartBlock) null);
    entity.ext(com.miremex.engine.ExtEntity.class).destroyEntity();
  }
  
   /**
    * Returns the number of entities in the block.
    */ 
  public int count() {
    // The count comes from the embedded input block.
    return this.input.count();
  }
  
  /**
   * Destroys entity.
   * @param entity entity to destroy.
   * @param block initial block 
   */
  @MireMexInternalAPI
  public static void destroyEntity(Agent entity, FlowchartBlock block) {
    // Errors go to the entity's representative block rather than directly to the block passed in,
    // and recursive calls pass this representative down to the contents.
    FlowchartBlock blockToReport = block.getFlowchartBlockRepresentative(entity);
    
    ResourceUnitExtension agentResourceExt = entity.tryExt(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS);
    // Applies only to an entity that is itself a resource unit belonging to a pool.
    if (agentResourceExt != null && agentResourceExt.resourcePool() != null) {
      blockToReport.error("Resource units can't be discarded in such way. Please use ResourceTaskEnd block instead.%nOccurred for unit: %s, from pool: %s.",
          entity,
          Utilities.getFullName(agentResourceExt.resourcePool()));
    }

    ExtEntityImpl ext = entity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
    // A null or empty list raises no error. With 3 held units the message gets count 3 and the
    // full name of the first unit's pool.
    if (ext.resourceUnits != null) {
      int count = ext.resourceUnits.size();
      if (count > 0) {
        blockToReport.error(
            Messages.getMessage(Messages.disposedAgentUnreleased),
            count,
            Utilities.getFullName(ext.resourceUnits.get(0).ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS).resourcePool()));
      }
    }

    // Contained entities are destroyed depth-first, each before the container is deleted, and each
    // gets the same reporting block.
    if (ext.contents != null)
      for (Agent child : ext.contents)
        destroyEntity(child, blockToReport);

    // The block link is cleared before deleteSelf, so the deleted entity keeps no reference to a
    // flowchart block.
    ext.setFlowchartBlock((FlowchartBlock)null);
    entity.deleteSelf();
  }
  
  @Override
  public String toString() {
    // Produces, for example, the full name followed by ": Sink", a newline, the localized in label
    // and the port's string form.
    String s = this.getFullName() + ": Sink\n";
    s = s + Messages.getMessage(Messages.inLabel) + this.in;
    return s;
  }

  private double currentTime() {
    return this.time();
  }

  @Override
  @MireMexInternalCodegenAPI
  public int getViewAreas(Map<String, ViewArea> result) {
    // A null map is allowed, and then only the count is computed: 1 for _origin_VA plus the
    // superclass's areas.
    if (result != null)
    {
      result.put("_origin_VA", this._origin_VA);
    }
    return 1 + super.getViewAreas(result);
  }

  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined()
  {
    return false;
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent child)
  {
    return super.isEmbeddedAgentPresentationVisible(child);
  }
  @MireMexInternalCodegenAPI
  private void addLevelElements()
  {
    // An empty array is passed, so no elements are added to the level here.
    this.level.addAll(new LevelElement[0]);
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean onShapeClick(int id, int j, double xpos, double ypos) {
    // A click on iconInfo hides the counters, a click on iconBackground toggles them, and other
    // ids go to the superclass. The two handled ids return false.
    switch (id) {
    case _iconInfo:
      ShapeGroup shape1 = this.iconInfo;
      this.setCountersVisible(false);
      break;
    case _iconBackground:
      ShapeOval shape2 = this.iconBackground;
      if (!this.isCountersVisible()) {
        this.setCountersVisible(true);
      } else {
        this.setCountersVisible(false);
      }
      break;
    default:
      return super.onShapeClick(id, j, xpos, ypos);
    }
    return false;
  }

  @MireMexInternalCodegenAPI
  private void updateCountText(final ShapeText shape) {
    // On each update the text is placed at (-1, 0) and shows the current count of port in.
    shape.setX(-1.0D);
    shape.setY(0.0D);
    shape.setText(this.in.count());
  }
  @MireMexInternalCodegenAPI
  private void updateGroupVisibility(final ShapeGroup shape) {
    // The info group's visibility follows the counters flag, which onShapeClick changes.
    shape.setVisible(this.isCountersVisible());
  }
  @MireMexInternalCodegenAPI
  private void updateOvalColor(final ShapeOval shape) {
    // The fill colour depends only on whether port in currently holds at least one entity.
    shape.setFillColor(ColorPalette.selectOceanColor((this.in.count() > 0L)));
  }
  public Level[] getLevels() {
    return this.levels;
  }
  @MireMexInternalCodegenAPI
  private void createIconShapes() {
    //Shape icon elements 
    this.iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 14.0D, -5.0D, 0.0D, 0.0D, ColorConstants.blue, "0", Sink._iconInfoIn_Font, ALIGNMENT_RIGHT) {
      @Override
      public void updateDynamicProperties() {
        Sink.this.updateCountText(this);
        super.updateDynamicProperties();
      }
    };
    // Clicks on the oval reach onShapeClick with the _iconBackground id, which toggles the
    // counters.
    this.iconBackground = new ShapeOval(SHAPE_DRAW_2D, true, 60.0D, 50.0D, 0.0D, 0.0D, null, _iconBackground_Fill_Color, 12.0D, 12.0D, 10.0D, 1.0D, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        Sink.this.updateOvalColor(this);
        super.updateDynamicProperties();
      }

      @MireMexInternalCodegenAPI
       public boolean onClick (double xpos, double ypos) {
        return Sink.this.onShapeClick(Sink._iconBackground, 0, xpos, ypos);
      }
    };
    // Two white lines, grouped later into iconMnemonic.
    this.line3 = new ShapeLine(SHAPE_DRAW_2D, true, -6.0D, -6.0D, 0.0D, ColorConstants.white, 10.0D, 10.0D, 0.0D, 2.0D, 0.0D, LINE_STYLE_SOLID);
    this.line4 = new ShapeLine(SHAPE_DRAW_2D, true, -6.0D, 4.0D, 0.0D, ColorConstants.white, 10.0D, -10.0D, 0.0D, 2.0D, 0.0D, LINE_STYLE_SOLID);
  }
  
  @MireMexInternalCodegenAPI
  private void createIconGroups() {
    // Wraps iconInfoIn, which must already exist: createIconShapes runs in initStructure, before
    // doCreate calls this method.
    this.iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 50.0D, 50.0D, 0.0D, 0.0D, new Object[] { this.iconInfoIn }) {
      @Override
      public void updateDynamicProperties() {
        Sink.this.updateGroupVisibility(this);
        super.updateDynamicProperties();
      }
      
      @MireMexInternalCodegenAPI
      public boolean onClick (double xpos, double ypos) {
        return Sink.this.onShapeClick(Sink._iconInfo, 0, xpos, ypos);
      }
    };
    
    // The mnemonic group holds the two lines, with its origin at (61, 51).
    this.iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 61.0D, 51.0D, 0.0D, 0.0D, new Object[] { this.line3, this.line4 });
  }
  
  @MireMexInternalCodegenAPI
  private void afterCreate() {
  }
  @MireMexInternalCodegenAPI
  private void preCreate() {
  }
  
  /**
   * Runs from initStructure, so the level and the icon shapes exist before doCreate builds the
   * groups.
   */
  private void createLevels() {
    this.level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.0D, true, true);
    this.levels = new Level[] { this.level };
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

  @Override
  @MireMexInternalCodegenAPI
  public String getNameOf(Port<?, ?> object)
  {
    // Only the port in is named here; other ports are named by the superclass.
    if (object == this.in) {
      return "in";
    }
    return super.getNameOf(object);
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    // After an owner change the owner-dependent state is set up again.
    super.onOwnerChanged_xjal();
    this.initOwnerState();
  }
  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    // The structure is built after the base structure, as the engine constructor does.
    super.instantiateBaseStructure_xjal();
    this.initStructure();
  }
  @MireMexInternalCodegenAPI
  private void initStructure() {
    // The input block comes first, then the level and shapes, then the owner state.
    this.input = this.instantiate_input_xjal();
    this.createLevels();
    this.initOwnerState();
  }
  @MireMexInternalCodegenAPI
  private void initOwnerState() {
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    // Order matters: the groups need the shapes, the presentation wraps the level after
    // initialize, the icon needs all three icon groups, and the input is set up before
    // createAsEmbedded and before in is mapped onto its port.
    super.doCreate();
    this.preCreate();
    this.initPlainVariables();
    this.createIconGroups();
    this.addLevelElements();
    this.level.initialize();
    this.presentation = new ShapeTopLevelPresentationGroup(this, true, 0.0D, 0.0D, 0.0D, 0.0D, new Object[] { this.level });
    this.preCreate();
    this.icon = new ShapeModelElementsGroup(this, (ModelElementDescriptorUtils[])this.getElementProperty("com.miremex.libraries.processmodeling.Sink.icon", "modelElementDescriptors"), new Object[] { this.iconInfo, this.iconBackground, this.iconMnemonic });
    this.icon.setIconOffsets(50.0D, 40.0D);
    this.initInputTable(this.input, null);
    this.setInputSpeed(this.input, null);
    this.input.createAsEmbedded();
    // From here on, entities sent to in are delivered to input.in.
    this.in.map(this.input.in);
    this.setupInitialConditions_xjal(Sink.class);
    this.afterCreate();
  }

  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension ext) {
    // Applies only to an extension that is both spatial-metrics and space-type. Its speed is set
    // to 1/60 in MPS units unless the agent's current spatial extension is already a space-type
    // one.
    if (ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
      ExtAgentWithSpatialMetrics agentExt = this.tryExt(ExtAgentWithSpatialMetrics.class);
      if (!(agentExt instanceof ExtWithSpaceType)) {
        ((ExtAgentWithSpatialMetrics)ext).setSpeed(1.0 / 60.0, MPS);
      }
    } 
  }
  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    super.doStart();
    // The embedded input block starts only after the superclass has started.
    this.input.startAsEmbedded();
  }
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    this.initPlainVariables();
  }
  @MireMexInternalCodegenAPI
  private void initPlainVariables() {
  }
  @Override
  public List<Object> getEmbeddedObjects() {
    List<Object> superList = super.getEmbeddedObjects();
    // The superclass may return null, and then a new list is made so the input block can still be
    // added.
    if (superList == null)
    {
      superList = new LinkedList();
    }
    superList.add(this.input);
    return superList;
  }
  
  @Override
  public AgentList<? extends Sink> getPopulation() {
    return super.getPopulation();
  }
  
  @Override
  public List<? extends Sink> agentsInRange(double range) {
    return super.agentsInRange(range);
  }
  
  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    // The port is torn down first, then the input block, then the superclass state.
    this.in.onDestroy();
    this.input.onDestroy();
    super.onDestroy();
  } 
  @Override
  @MireMexInternalCodegenAPI
  public void doFinish() {
    super.doFinish();
    // The embedded input block finishes after the superclass.
    this.input.doFinish();
  } 
}
