/*
 * Models one output branch of a select-output split and is paired with a SelectOutputIn given by
 * the selectOutputIn parameter. It embeds an OutputBlock whose out port is mapped onto this
 * block's own out port. That block takes agents from selectOutputIn.input, transmits them
 * instantly and calls onExit for each agent that leaves. The lifecycle runs in order: the
 * constructor builds the structure and shapes, doCreate configures and creates the embedded block
 * and the icon, doStart starts it, and onStartup registers this output with selectOutputIn through
 * addOutput. The icon shows out.count() and colours its background by whether that count is
 * positive.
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
 * Generic over the agent type T handled by the embedded output block, so probability and onExit
 * receive agents typed as T.
 */
@SuppressWarnings({
    "all", "null", "serial"
})
public class SelectOutputOut<T extends Agent> extends DEBlockResCompatible implements ResourceCompatibleBlock {
    /**
     * Reference to linked SelectOutputIn agent.
     */
    public SelectOutputIn selectOutputIn;
    // Static cache shared by every instance; getParameterNames fills it on its first call and then
    // returns the same array.
    @MireMexInternalCodegenAPI
    private static String[] parameterNames;
    // Computed once when the class loads and handed out as is by getElementDesciptors.
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(SelectOutputOut.class);
    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;
    /**
     * An instance of the OutputBlock block.
     */
    @MireMexInternalAPI
    public OutputBlock<T> output;
    public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0, 0.0, 1000.0, 600.0);
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoOut_Font = new Font("SansSerif", 0, 10);
    protected static final Color _iconBackground_Fill_Color = new Color(-11362349, true);
    // Shape ids passed to onShapeClick by each shape's click handler; _SHAPE_NEXT_ID_xjal is one
    // past the highest id, 6.
    @MireMexInternalCodegenAPI
    protected static final int _iconClickSensor = 1;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoOut = 2;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfo = 3;
    @MireMexInternalCodegenAPI
    protected static final int _iconBackground = 4;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButton = 5;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButtonLine = 6;
    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 7;
    protected ShapePolyLine iconClickSensor;
    protected ShapeText iconInfoOut;
    protected ShapeGroup iconInfo;
    protected ShapePolyLine iconBackground;
    protected ShapePolyLine iconInfoButton;
    protected ShapeLine iconInfoButtonLine;
    protected Level level;
    // Built in createLevels with the single level and returned as is by getLevels.
    private Level[] levels;
    protected ShapeTopLevelPresentationGroup presentation;
    protected ShapeModelElementsGroup icon;
    /**
     * Flowchart output port, mapped to the port of the embedded output block.
     */
    public FlowchartMappedPort out = new FlowchartMappedPort(this);

    // The default is null, so a block left at defaults has no link, and onStartup reports that
    // through error().
    @MireMexInternalCodegenAPI
    public SelectOutputIn _selectOutputIn_DefaultValue_xjal() {
        SelectOutputOut self = this;
        return null;
    }

    // Passing the reference already held returns at once with no callbacks. Otherwise the new
    // value is stored first, and onChange_selectOutputIn_xjal then receives the old one, which
    // reports through error() that this parameter cannot change while the model runs.
    public void set_selectOutputIn(SelectOutputIn selectOutputIn) {
        if (selectOutputIn == this.selectOutputIn) return;
        SelectOutputIn selectOutputIn1 = this.selectOutputIn;
        this.selectOutputIn = selectOutputIn;
        onChange_selectOutputIn_xjal(selectOutputIn1);
        onChange();
    }

    // Passes the current value in the "old" position, so calling this also reaches the
    // dynamic-change error.
    protected void onChange_selectOutputIn() {
        this.onChange_selectOutputIn_xjal(this.selectOutputIn);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_selectOutputIn_xjal(SelectOutputIn selectOutputIn_old) {
        error(Messages.formatMessage(Messages.parameterCannotChangeDynamically, "selectOutputIn"));
    }

    /**
     * Probability of this output for the given agent, 1 by default.
     * @param p (agent)
     */
    public double probability(T p) {
        SelectOutputOut self = this;
        // Every agent gets weight 1.0 unless this is overridden; probabilityOf is the route that
        // calls it for an untyped agent.
        return 1.0D;
    }

    /**
     * Code to be executed when agent exits through this output.
     * @param p (agent)
     */
    public void onExit(T p) {
        // Empty by default; the embedded block's onExit reaches it through onBlockExit for each
        // agent leaving this output.
        SelectOutputOut self = this;
    }

    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        // Puts the link back to its default, null, after the superclass resets its own parameters.
        selectOutputIn = _selectOutputIn_DefaultValue_xjal();
    }

    @Override
    public boolean setParameter(String name, Object v, boolean callOnChange) {
        // The hash only narrows the match; equals confirms it because different strings can share
        // a hash. Names that do not match fall through to the superclass. With callOnChange true
        // the value goes through set_selectOutputIn and its change check; with false it is
        // assigned directly.
        switch(name.hashCode()) {
            case 1022477090:
                if (name.equals("selectOutputIn")) {
                    if (callOnChange) set_selectOutputIn((SelectOutputIn)v);
                    else selectOutputIn = (SelectOutputIn)v;
                    return true;
                }
                break;
        }
        return super.setParameter(name, v, callOnChange);
    }

    @Override
    public <T> T getParameter(String name) {
        switch(name.hashCode()) {
            case 1022477090:
                // An unchecked cast to the caller's T, so a wrong type argument only fails where
                // the caller uses the result.
                if (name.equals("selectOutputIn")) return (T)selectOutputIn;
                break;
        }
        return super.getParameter(name);
    }

    @Override
    public String[] getParameterNames() {
        // The first call copies the superclass names and appends "selectOutputIn". Later calls on
        // any instance return the same array object.
        if (parameterNames == null) {
            List<String> resultList = new ArrayList<>(Arrays.asList(super.getParameterNames()));
            resultList.add("selectOutputIn");
            parameterNames = resultList.toArray(new String[resultList.size()]);
        }
        return parameterNames;
    }

    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        return elementDescriptors;
    }

    @Override
    public String getNameOf(Agent o) {
        // Identity comparison, so only the embedded block itself is named "output".
        if (o == output) return "output";
        return super.getNameOf(o);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(Agent o) {
        return super.getAnimationSettingsOf(o);
    }

    @Override
    public String getNameOf(AgentList<?> o) {
        return super.getNameOf(o);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> o) {
        return super.getAnimationSettingsOf(o);
    }

    protected OutputBlock<T> instantiate_output_xjal() {
        // Anonymous OutputBlock that turns off database logging and sends transmission mode, input
        // source and exit handling back to this outer block.
        return new OutputBlock<T>(getEngine(), this, null) {
            @Override
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType type) {
                return false;
            }

            @Override
            public boolean instantTransmissionFromInput() {
                // Always true via isInstantTransmission, so agents pass from the input with no
                // transmission delay of their own.
                return SelectOutputOut.this.isInstantTransmission(this);
            }

            @Override
            public InputBlock inputBlock() {
                // The embedded block reads its agents from the input block owned by the linked
                // SelectOutputIn.
                return SelectOutputOut.this.getInputBlock(this);
            }

            @Override
            public void onExit(T p) {
                SelectOutputOut.this.onBlockExit(this, p);
            }
        };
    }

    // Copies the embedded block's own default push protocol and disconnected-port setting;
    // doCreate runs this before createAsEmbedded.
    private void initOutputBlock(final OutputBlock<T> object_, TableInput dontUseIt_placeholder) {
        object_.pushProtocol = object_._pushProtocol_DefaultValue_xjal();
        object_.allowDisconnectedOutPort = object_._allowDisconnectedOutPort_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void setOutputSpeed(final OutputBlock<T> object_, TableInput dontUseIt_placeholder) {
        // Sets 10 metres per second on the embedded block before it is created as embedded.
        object_.setSpeed(10.0D, MPS);
    }

    private boolean isInstantTransmission(final OutputBlock<T> object_) {
        return true;
    }

    private InputBlock getInputBlock(final OutputBlock<T> object_) {
        // Requires selectOutputIn to be set; a null link throws NullPointerException here.
        return selectOutputIn.input;
    }

    private void onBlockExit(final OutputBlock<T> object_, T p) {
        onExit(p);
    }

    @Override
    public String toString() {
        String result = "" + getFullName() + ": SelectOutputOut\n";
        // Dereferences selectOutputIn, so calling this before the link is set throws
        // NullPointerException.
        result += Messages.getMessage(Messages.inLabel) + selectOutputIn.in + " (" + selectOutputIn.getFullName() + ")";
        result += Messages.getMessage(Messages.outLabel) + out;
        return result;
    }

    /**
     * This function is used only to select an output for a generic agent.
     * @param p (Agent)
     */
    double probabilityOf(Agent p) {
        // The cast to T is unchecked and erased, so a mismatched agent only fails inside an
        // override of probability that uses T-specific members.
        return probability((T)p);
    }

    /**
     * Makes output block substitute the port passed from inner connection.
     * @param p output port to substitute
     * @return input port on the other side of the inner connection.
     */
    @Override
    @MireMexInternalAPI
    public InPort getInPort(Port<?, ?> p) {
        // Only the embedded block's out port is redirected, to the in port of selectOutputIn's
        // input block; any other port gives null.
        if (p == output.out) {
            return selectOutputIn.input.in;
        }
        return null;
    }

    /**
     * Returns the count of the embedded output block.
     */
    public int count() {
        // Delegates to the embedded output block, so this is the number that block reports, not
        // the mapped port's count.
        return output.count();
    }

    private double currentTime() {
        return time();
    }

    @Override
    @MireMexInternalCodegenAPI
    public int getViewAreas(Map<String, ViewArea> viewAreas) {
        // Accepts a null map and then only counts. The 1 is this block's own _origin_VA, added to
        // the superclass total.
        if (viewAreas != null) viewAreas.put("_origin_VA", _origin_VA);
        return 1 + super.getViewAreas(viewAreas);
    }

    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
        return super.isEmbeddedAgentPresentationVisible(agent);
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDX_xjal() {
        // Point offsets from the shape origin; the click sensor is the triangle (0,0), (9,9),
        // (0,18).
        return new double[]{0.0D, 9.0D, 0.0D};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDY_xjal() {
        return new double[]{0.0D, 9.0D, 18.0D};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDZ_xjal() {
        return new double[]{0.0D, 0.0D, 0.0D};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconBackground_pointsDX_xjal() {
        // A square turned 45 degrees, with vertices near (0,0), (-10,10), (-20,0) and (-10,-10).
        // The tiny fractions come from rounding in the point values.
        return new double[]{0.0D, -9.999999999999998D, -20.0D, -10.000000000000002D};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconBackground_pointsDY_xjal() {
        return new double[]{0.0D, 10.000000000000002D, 0.0D, -9.999999999999998D};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconBackground_pointsDZ_xjal() {
        return new double[]{0.0D, 0.0D, 0.0D, 0.0D};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDX_xjal() {
        // Triangle (0,0), (-7,-7), (0,-14). At origin (69,57) this puts the vertices at (69,57),
        // (62,50) and (69,43).
        return new double[]{0.0D, -7.0D, 0.0D};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDY_xjal() {
        return new double[]{0.0D, -7.0D, -14.0D};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDZ_xjal() {
        return new double[]{0.0D, 0.0D, 0.0D};
    }

    @MireMexInternalCodegenAPI
    private void initLevel() {
        // The level gets no elements; the icon shapes are grouped in doCreate instead.
        level.addAll(new LevelElement[]{

        });
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int id, int modifiers, double x, double y) {
        // The click sensor returns true and does nothing else. A click on the info group hides the
        // counters, and the info button toggles them. Those two cases return false, and unknown
        // ids go to the superclass.
        switch(id) {
            case _iconClickSensor:
                return true;
            case _iconInfo:
                setCountersVisible(false);
                break;
            case _iconInfoButton:
                if (!isCountersVisible()) {
                    setCountersVisible(true);
                    break;
                }
                setCountersVisible(false);
                break;
            default:
                return super.onShapeClick(id, modifiers, x, y);
        }
        return false;
    }

    @MireMexInternalCodegenAPI
    private void updateCounterText(final ShapeText o) {
        o.setX(0.0D);
        o.setY(0.0D);
        // Refreshed each time the shape updates, so the text tracks the mapped out port's current
        // count.
        o.setText(out.count());
    }

    @MireMexInternalCodegenAPI
    private void updateCountersVisibility(final ShapeGroup o) {
        o.setVisible(isCountersVisible());
    }

    @MireMexInternalCodegenAPI
    private void updateIconFill(final ShapePolyLine o) {
        // The fill switches on whether out.count() is above zero, so it changes after the first
        // agent is counted on the port.
        o.setFillColor(ColorPalette.selectOceanColor(out.count() > 0));
    }

    @MireMexInternalCodegenAPI
    private void updateInfoButtonFill(final ShapePolyLine o) {
        o.setFillColor(ColorPalette.ROYAL_BLUE);
    }

    @MireMexInternalCodegenAPI
    private void updateButtonLineColor(final ShapeLine o) {
        o.setColor(ColorConstants.white);
    }

    public Level[] getLevels() {
        return levels;
    }

    @MireMexInternalCodegenAPI
    private void createShapes() {
        // The 3-point sensor at (70,41) spans y 41 to 59, beside the info button, and forwards
        // clicks as _iconClickSensor.
        iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 70.0D, 41.0D, 0.0D, null, null, 3, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), false, 10.0D, 1.0D, LINE_STYLE_SOLID) {
            @MireMexInternalCodegenAPI
            public boolean onClick(double x, double y) {
                return SelectOutputOut.this.onShapeClick(_iconClickSensor, 0, x, y);
            }
        };
        // Starts as "0". Its position is reset to (0,0) relative to the iconInfo group on every
        // update before the superclass draws.
        iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, -13.0D, -5.0D, 0.0D, 0.0D, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT) {
            @Override
            public void updateDynamicProperties() {
                SelectOutputOut.this.updateCounterText(this);
                super.updateDynamicProperties();
            }
        };
        iconBackground = new ShapePolyLine(SHAPE_DRAW_2D, true, 80.0D, 50.0D, 0.0D, null, _iconBackground_Fill_Color, 4, _iconBackground_pointsDX_xjal(), _iconBackground_pointsDY_xjal(), _iconBackground_pointsDZ_xjal(), false, 10.0D, 1.0D, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                SelectOutputOut.this.updateIconFill(this);
                super.updateDynamicProperties();
            }
        };
        iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 69.0D, 57.0D, 0.0D, null, ColorConstants.white, 3, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), false, 10.0D, 1.0D, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                SelectOutputOut.this.updateInfoButtonFill(this);
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            public boolean onClick(double x, double y) {
                return SelectOutputOut.this.onShapeClick(_iconInfoButton, 0, x, y);
            }
        };
        // Runs from (69,43) down 14 to (69,57), the vertical edge of the info button triangle, and
        // is drawn white.
        iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 69.0D, 43.0D, 0.0D, null, 0.0D, 14.0D, 0.0D, 1.0D, 10.0D, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                SelectOutputOut.this.updateButtonLineColor(this);
                super.updateDynamicProperties();
            }
        };
    }

    @MireMexInternalCodegenAPI
    private void createIconInfo() {
        // Placed at (80,50), the same origin as the background. It must be built after
        // createShapes because it holds iconInfoOut.
        iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 80.0D, 50.0D, 0.0D, 0.0D, new Object[]{
            iconInfoOut

        }) {
            @Override
            public void updateDynamicProperties() {
                SelectOutputOut.this.updateCountersVisibility(this);
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            public boolean onClick(double x, double y) {
                return SelectOutputOut.this.onShapeClick(_iconInfo, 0, x, y);
            }
        };
    }

    @MireMexInternalCodegenAPI
    private void finishCreate() {
    }

    private void createLevels() {
        {
            // The single level is created here, and levels is built from it.
            level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.0D, true, true);
            levels = new Level[]{
                level
            };
            // Shapes are built during initStructure, so they exist before doCreate groups them
            // into iconInfo and icon.
            createShapes();
        }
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
        if (port == out) return "out";
        return super.getNameOf(port);
    }

    // Builds the embedded block, level and shapes right away through initStructure.
    public SelectOutputOut(Engine engine, Agent owner, AgentList<? extends SelectOutputOut> populationOfThisAgent) {
        super(engine, owner, populationOfThisAgent);
        initStructure();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
        this.refreshOwnerLinks();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        // Runs initStructure again, replacing output, the level and every shape with new
        // instances.
        super.instantiateBaseStructure_xjal();
        initStructure();
    }

    @MireMexInternalCodegenAPI
    private void initStructure() {
        output = instantiate_output_xjal();
        createLevels();
        refreshOwnerLinks();
    }

    @MireMexInternalCodegenAPI
    private void refreshOwnerLinks() {
    }

    // Leaves output, level and the shapes null until instantiateBaseStructure_xjal runs
    // initStructure.
    public SelectOutputOut() {
    }

    // Marks parameters as set, so the given link is meant to stand in place of the default null.
    public SelectOutputOut(SelectOutputIn selectOutputIn) {
        this.markParametersAreSet();
        this.selectOutputIn = selectOutputIn;
    }

    @MireMexInternalCodegenAPI
    private void prepareCreate() {
    }

    @MireMexInternalCodegenAPI
    private void initPlainVariables() {
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        // The superclass is created first, then the info group, which needs the shapes from
        // initStructure. Then come the presentation group around the initialized level and the
        // icon group of all five shapes. prepareCreate is empty, so calling it twice has no
        // effect.
        super.doCreate();
        prepareCreate();
        initPlainVariables();
        createIconInfo();
        {
            initLevel();
            level.initialize();
            presentation = new ShapeTopLevelPresentationGroup(this, true, 0.0D, 0.0D, 0.0D, 0.0D, new Object[]{
                level
            });
        }
        prepareCreate();
        icon = new ShapeModelElementsGroup(this, (ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.processmodeling.SelectOutputOut.icon", "modelElementDescriptors"), new Object[]{
            iconClickSensor, iconInfo, iconBackground, iconInfoButton, iconInfoButtonLine

        });
        // Shifts the icon group by (60,40).
        icon.setIconOffsets(60.0D, 40.0D);
        // The embedded block must be configured before createAsEmbedded, and out can be mapped
        // only after it exists.
        initOutputBlock(output, null);
        setOutputSpeed(output, null);
        output.createAsEmbedded();
        out.map(output.out);
        // Runs after the output block is created and its port mapped.
        setupInitialConditions_xjal(SelectOutputOut.class);
        finishCreate();
    }

    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension extension) {
        // 0.01666… metres per second is one metre per minute. It is set only when the new
        // extension has both types and the extension already present is not of space type.
        if (extension instanceof ExtAgentWithSpatialMetrics && extension instanceof ExtWithSpaceType && !(tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)) {
            ((ExtAgentWithSpatialMetrics)extension).setSpeed(0.016666666666666666D, MPS);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();
        // The embedded block starts after this agent's own start.
        output.startAsEmbedded();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onStartup() {
        super.onStartup();
        // A missing link is reported first, and only then does this output register itself with
        // SelectOutputIn.
        if (selectOutputIn == null) error(Messages.formatMessage(Messages.parameterNotSpecified, "selectOutputIn"));
        selectOutputIn.addOutput(this);
    }

    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        initPlainVariables();
    }

    @Override
    public List<Object> getEmbeddedObjects() {
        List<Object> result = super.getEmbeddedObjects();
        // The superclass may return null, so a fresh list is made before the embedded block is
        // added.
        if (result == null) result = new LinkedList<>();
        result.add(output);
        return result;
    }

    @Override
    public AgentList<? extends SelectOutputOut> getPopulation() {
        return super.getPopulation();
    }

    @Override
    public List<? extends SelectOutputOut> agentsInRange(double p) {
        return super.agentsInRange(p);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        // The mapped port and then the embedded block are destroyed before the superclass tears
        // this agent down.
        out.onDestroy();
        output.onDestroy();
        super.onDestroy();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doFinish() {
        super.doFinish();
        // The embedded block finishes after the superclass.
        output.doFinish();
    }

    @MireMexInternalLibraryAPI
    public boolean isPortStateAnimated() {
        // Always false, so this block's port state is never animated.
        return false;
    }
}
