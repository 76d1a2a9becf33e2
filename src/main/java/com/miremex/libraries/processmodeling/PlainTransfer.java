/*
 * Passes each entity straight from the in port to the out port. The in port starts transmitting on
 * the out port as soon as it accepts an entity, and it refuses entities while the out port is
 * blocked. The hooks onAtEnter, onCancelEnter and onEnter fire when an entity arrives, when the in
 * port reports it left, and when it leaves through the out port in push or pull mode. The get_
 * methods find the enclosing block by testing the owner's type, and several also ask an owning
 * Seize, Release, ResourceAttach or ResourceDetach. The rest builds the icon: the level and icon
 * shapes at construction, then the groups and presentation in doCreate, with a counter that shows
 * count() and that clicks can show or hide.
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
import com.miremex.engine.FlowchartPort;
import com.miremex.engine.Port;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.awt.Color;
import java.awt.Font;
import java.util.List;
import java.util.Map;

/**
PlainTransfer block passes entities from its in port to its out port without any special
tracking. PlainTransfer blocks are used inside other blocks such as Seize, Release or ResourceAttach.
*/
@SuppressWarnings({"unused", "WeakerAccess"})
public class PlainTransfer<T extends Agent> extends DEBlockResCompatible implements ResourceCompatibleBlock {

    // Adds no defaults of its own, so only the superclass's defaults are applied.
    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
    }

// Built once per class from PlainTransfer.class and shared by every instance; getElementDesciptors
// returns this same map.
@MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(PlainTransfer.class);
    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;

    // The block's single view area, 1000 by 600 at the origin; getViewAreas registers it under the
    // key "_origin_VA".
    public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0, 0.0, 1000.0, 600.0);

    @Override
    public String toString() {
        // The text is the full name and the block type, then the localized in label followed by
        // the in port's own string form.
        String message = getFullName() + ": PlainTransfer\n";
        message += Messages.getMessage(Messages.inLabel) + in;
        return message;
    }

    // initStructure runs here so that the level and icon shapes exist before doCreate builds
    // groups from them; the no-argument constructor skips it, leaving that to
    // instantiateBaseStructure_xjal.
    public PlainTransfer(Engine engine, Agent owner, AgentList<? extends PlainTransfer> population) {
        super(engine, owner, population);
        initStructure();
    }

    public PlainTransfer() {}

    // Called from the in port's acceptEntity just before the entity is handed to the out port; it
    // does nothing unless overridden.
    public void onAtEnter(T agent) {}

    // Called from the in port's onEntityLeft; it is empty unless overridden.
    public void onCancelEnter(T agent) {}

    // Called as the entity leaves through the out port, from doTransmit in push mode or from
    // pullEntity in pull mode.
    public void onEnter(T agent) {}

    /**
     * Returns the block's {@code in} port
     * @param outPort to receive entity from
     */
    @Override
    @MireMexInternalAPI
    public InPort getInPort(Port<?, ?> outPort) {
        // Only this block's own out port maps to its in port; any other port, including null,
        // yields null.
        if (outPort == out) {
            return in;
        }

        return null;
    }

    /**
     * Returns the number of entities currently located at the PlainTransfer block.
     */
    public int count() {
        // The in port's count is narrowed to int; the icon counter text uses this value.
        return (int) in.count();
    }

    public boolean isPortOutConnected() {
        // Both port checks mark the port optional before asking, so calling either one changes
        // that port's state.
        this.out.setOptional(true);
        return out.isConnected();
    }

    public boolean isPortInConnected() {
        this.in.setOptional(true);
        return in.isConnected();
    }

    private double now() {
        return this.time();
    }

    // In port that does not hold entities for long: accepting an entity immediately starts the out
    // port's transmission.
    public InPort in = new InPort(this) {
        private static final long serialVersionUID = 3899672731155574296L;

        @Override
        void acceptEntity(Agent entity, boolean isTarget) {
            T agent = (T) entity;
            // onAtEnter runs before beginTransmit, so an overriding hook sees the entity before
            // the out port starts moving it.
            onAtEnter(agent);
            out.beginTransmit(entity);
        }

        @Override
        void onEntityLeft(Agent entity, boolean isTarget) {
            T agent = (T) entity;
            onCancelEnter(agent);
        }

        // Mirrors the out port: while out is blocked, this port reports it cannot accept, so the
        // blockage is visible to upstream blocks.
        @Override
        public boolean isCannotAccept() {
            return out.isBlocked();
        }
    };


    public OutPort out = new OutPort(this, false) {
        private static final long serialVersionUID = 3899672731155574296L;

        @Override
        Agent pullEntity(List<DEPort> pullingInPorts, boolean isTarget) {
            // In pull mode the downstream request is passed to the in port, which takes any entity
            // from the given pulling ports; a null result is returned as is, without calling
            // onEnter.
            T agent = (T) in.receiveAnyEntity(pullingInPorts, isTarget);
            if (agent != null) {
                onEnter(agent);
            }
            return agent;
        }

        @Override
        void doTransmit(InPort inPort, Agent agent) {
            // In push mode, onEnter fires when the out port delivers the entity to the downstream
            // inPort.
            T a = (T) agent;
            onEnter(a);
        }

        @Override
        public boolean isReadyToExit() {
            // Ready to exit when any out port that feeds this block's in port is ready to exit.
            return in.anyOutPortMatches(FlowchartPort::isReadyToExit);
        }
    };

    @MireMexInternalCodegenAPI
    public ShapeModelElementsGroup getModelElementsShape() {
        return icon;
    }

    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        return elementDescriptors;
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?, ?> port) {
        // Port names match the field names; any other port is named by the superclass.
        if (port == in) {
            return "in";
        }

        if (port == out) {
            return "out";
        }

        return super.getNameOf(port);
    }

    /**
     * Returns the Split instance that owns this block, or null if the owner is not a Split.
     */
    public com.miremex.libraries.processmodeling.Split get_Split() {
        // Lookups in this form test only the direct owner, so a block nested one level deeper
        // returns null.
        Agent owner = getOwner();
        if (owner instanceof com.miremex.libraries.processmodeling.Split) {
            return (com.miremex.libraries.processmodeling.Split) owner;
        }

        return null;
    }

    /**
     * Returns the RestrictedAreaEnd instance that owns this block, or null if the owner is not a RestrictedAreaEnd.
     */
    public com.miremex.libraries.processmodeling.RestrictedAreaEnd get_RestrictedAreaEnd() {
        Agent owner = getOwner();
        if (owner instanceof com.miremex.libraries.processmodeling.RestrictedAreaEnd) {
            return (com.miremex.libraries.processmodeling.RestrictedAreaEnd) owner;
        }

        return null;
    }

    /**
     * Returns the Seize instance that owns this block, or null if the owner is not a Seize.
     *
     * @see #get_Service()
     * @see #get_Release()
     */
    public com.miremex.libraries.processmodeling.Seize get_Seize() {
        Agent owner = getOwner();
        if (owner instanceof com.miremex.libraries.processmodeling.Seize) {
            return (com.miremex.libraries.processmodeling.Seize) owner;
        }

        return null;
    }

    /**
     * Returns the Release instance that owns this block, or null if the owner is not a Release.
     *
     * @see #get_Seize()
     * @see #get_Service()
     */
    public com.miremex.libraries.processmodeling.Release get_Release() {
        Agent owner = getOwner();
        if (owner instanceof com.miremex.libraries.processmodeling.Release) {
            return (com.miremex.libraries.processmodeling.Release) owner;
        }

        return null;
    }

    /**
     * Returns the RackPick instance that owns this block.
     * Otherwise returns the RackPick of the owning Seize, Release, or ResourceAttach, or null if there is none.
     *
     * @see #get_Seize()
     * @see #get_Release()
     * @see #get_ResourceAttach()
     */
    public com.miremex.libraries.processmodeling.RackPick get_RackPick() {
        // The direct owner is checked first, then the RackPick of an owning Seize, Release and
        // ResourceAttach in turn, and the first non-null result wins. For example, with a Release
        // owner whose get_RackPick is non-null, the Seize step yields null and the Release step
        // returns that picker.
        Agent owner = getOwner();
        if (owner instanceof com.miremex.libraries.processmodeling.RackPick) {
            return (com.miremex.libraries.processmodeling.RackPick) owner;
        }
        Seize seize = get_Seize();
        if (seize != null) {
            RackPick pick = seize.get_RackPick();
            if (pick != null) {
                return pick;
            }
        }
        Release release = get_Release();
        if (release != null) {
            RackPick pick = release.get_RackPick();
            if (pick != null) {
                return pick;
            }
        }
        ResourceAttach attach = get_ResourceAttach();
        if (attach != null) {
            RackPick pick = attach.get_RackPick();
            if (pick != null) {
                return pick;
            }
        }
        return null;
    }

    /**
     * Returns the RackStore instance that owns this block.
     * Otherwise returns the RackStore of the owning Seize, Release, or ResourceDetach, or null if there is none.
     *
     * @see #get_Seize()
     * @see #get_Release()
     * @see #get_ResourceDetach()
     */
    public com.miremex.libraries.processmodeling.RackStore get_RackStore() {
        // Uses the same order as get_RackPick, but the last fallback is an owning ResourceDetach
        // rather than a ResourceAttach.
        Agent owner = getOwner();
        if (owner instanceof com.miremex.libraries.processmodeling.RackStore) {
            return (com.miremex.libraries.processmodeling.RackStore) owner;
        }
        Seize seize = get_Seize();
        if (seize != null) {
            RackStore store = seize.get_RackStore();
            if (store != null) {
                return store;
            }
        }
        Release release = get_Release();
        if (release != null) {
            RackStore store = release.get_RackStore();
            if (store != null) {
                return store;
            }
        }
        ResourceDetach detach = get_ResourceDetach();
        if (detach != null) {
            RackStore store = detach.get_RackStore();
            if (store != null) {
                return store;
            }
        }
        return null;
    }

    /**
     * Returns the Assembler instance that owns this block.
     * Otherwise returns the Assembler of the owning Seize or Release, or null if there is none.
     *
     * @see #get_Seize()
     * @see #get_Release()
     */
    public com.miremex.libraries.processmodeling.Assembler get_Assembler() {
        // After the direct owner, only Seize and Release are consulted, so a ResourceAttach owner
        // yields null here.
        Agent owner = getOwner();
        if (owner instanceof com.miremex.libraries.processmodeling.Assembler) {
            return (com.miremex.libraries.processmodeling.Assembler) owner;
        }
        Seize seize = get_Seize();
        if (seize != null) {
            Assembler assembler = seize.get_Assembler();
            if (assembler != null) {
                return assembler;
            }
        }
        Release release = get_Release();
        if (release != null) {
            Assembler assembler = release.get_Assembler();
            if (assembler != null) {
                return assembler;
            }
        }
        return null;
    }

    /**
     * Returns the ResourceAttach instance that owns this block, or null if the owner is not a ResourceAttach.
     */
    public com.miremex.libraries.processmodeling.ResourceAttach get_ResourceAttach() {
        Agent owner = getOwner();
        if (owner instanceof com.miremex.libraries.processmodeling.ResourceAttach) {
            return (com.miremex.libraries.processmodeling.ResourceAttach) owner;
        }

        return null;
    }

    /**
     * Returns the ResourceDetach instance that owns this block, or null if the owner is not a ResourceDetach.
     */
    public com.miremex.libraries.processmodeling.ResourceDetach get_ResourceDetach() {
        Agent owner = getOwner();
        if (owner instanceof com.miremex.libraries.processmodeling.ResourceDetach) {
            return (com.miremex.libraries.processmodeling.ResourceDetach) owner;
        }

        return null;
    }

    /**
     * Returns the TimeMeasureEnd instance that owns this block, or null if the owner is not a TimeMeasureEnd.
     */
    public com.miremex.libraries.processmodeling.TimeMeasureEnd get_TimeMeasureEnd() {
        Agent owner = getOwner();
        if (owner instanceof com.miremex.libraries.processmodeling.TimeMeasureEnd) {
            return (com.miremex.libraries.processmodeling.TimeMeasureEnd) owner;
        }

        return null;
    }

    /**
     * Returns the TimeMeasureStart instance that owns this block, or null if the owner is not a TimeMeasureStart.
     */
    public com.miremex.libraries.processmodeling.TimeMeasureStart get_TimeMeasureStart() {
        Agent owner = getOwner();
        if (owner instanceof com.miremex.libraries.processmodeling.TimeMeasureStart) {
            return (com.miremex.libraries.processmodeling.TimeMeasureStart) owner;
        }

        return null;
    }

    /**
     * Returns the Conveyor instance that owns this block, or null if the owner is not a Conveyor.
     */
    public com.miremex.libraries.processmodeling.Conveyor get_Conveyor() {
        Agent owner = getOwner();
        if (owner instanceof com.miremex.libraries.processmodeling.Conveyor) {
            return (com.miremex.libraries.processmodeling.Conveyor) owner;
        }

        return null;
    }

    /**
     * Returns the Service of the owning Seize or Release, or null if there is none.
     *
     * @see #get_Seize()
     * @see #get_Release()
     */
    public com.miremex.libraries.processmodeling.Service get_Service() {
        // The direct owner is never tested; the Service is found only through an owning Seize,
        // then an owning Release.
        Seize seize = get_Seize();
        if (seize != null) {
            Service service = seize.get_Service();
            if (service != null) {
                return service;
            }
        }
        Release release = get_Release();
        if (release != null) {
            Service service = release.get_Service();
            if (service != null) {
                return service;
            }
        }
        return null;
    }

    /**
     * Returns the Downtime of the owning Seize or Release, or null if there is none.
     *
     * @see #get_Seize()
     * @see #get_Release()
     */
    public com.miremex.libraries.processmodeling.Downtime get_Downtime() {
        // Same lookup as get_Service, asking each owner for its Downtime instead.
        Seize seize = get_Seize();
        if (seize != null) {
            Downtime downtime = seize.get_Downtime();
            if (downtime != null) {
                return downtime;
            }
        }
        Release release = get_Release();
        if (release != null) {
            Downtime downtime = release.get_Downtime();
            if (downtime != null) {
                return downtime;
            }
        }
        return null;
    }

    /**
     * Returns the PMLSettings of the owning Release, or null if there is none.
     *
     * @see #get_Release()
     */
    public com.miremex.libraries.processmodeling.PMLSettings get_PMLSettings() {
        // Only an owning Release is consulted; a Seize owner yields null.
        Release release = get_Release();
        if (release != null) {
            PMLSettings settings = release.get_PMLSettings();
            if (settings != null) {
                return settings;
            }
        }
        return null;
    }

    @MireMexInternalLibraryAPI
    public boolean isPortStateAnimated() {
       return false;
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public AgentList<? extends PlainTransfer> getPopulation() {
        return super.getPopulation();
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public List<? extends PlainTransfer> agentsInRange(double r) {
        return super.agentsInRange(r);
    }

@MireMexInternalCodegenAPI
    @Override
    public int getViewAreas(Map<String, ViewArea> result) {
        // A null map is accepted, and then the call only counts: the result is 1 for _origin_VA
        // plus the superclass's count, for example 1 when the superclass reports 0.
        if (result != null) {
            result.put("_origin_VA", _origin_VA);
        }
        return 1 + super.getViewAreas(result);
    }

@MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return false;
    }

@MireMexInternalCodegenAPI
    @Override
    public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
        return super.isEmbeddedAgentPresentationVisible(agent);
    }

	@Override
    @MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		// Owner-dependent setup is rerun after the owner changes; initOwnerDependent has an empty
		// body.
		initOwnerDependent();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		// Builds the level and icon shapes for instances made with the no-argument constructor.
		initStructure();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		initVariables();
		// createIconGroup reads iconInfoIn, which createIconShapes made through initStructure, so
		// the structure must already be built when doCreate runs.
		createIconGroup();
		initLevels();
		// The level is initialized before the presentation group wraps it.
		this.level.initialize();

		//Initializing all presentation groups
		this.presentation = new ShapeTopLevelPresentationGroup(this,true,0.0,0.0,0.0,0.0,new Object[]{
			this.level
		});
		// The icon wraps the counter group and the background line, which must both exist at this
		// point; its descriptors are read from the element property.
		this.icon = new ShapeModelElementsGroup(
				this
				, (ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.processmodeling.PlainTransfer.icon", "modelElementDescriptors")
			    , new Object[]{
				this.iconInfo
				, this.iconBackground
			}
		);
		icon.setIconOffsets(50.0, 40.0);

		setupInitialConditions_xjal(PlainTransfer.class);

		onDoCreateEnd();
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext) {
	// Sets a speed of 1/60 in MPS only when the extension implements both interfaces and the
	// agent's current spatial-metrics extension does not implement ExtWithSpaceType; any other
	// extension is left unchanged.
	if (ext instanceof ExtAgentWithSpatialMetrics
			&& ext instanceof ExtWithSpaceType
			&& !(tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)) {
		((ExtAgentWithSpatialMetrics) ext).setSpeed(1.0 / 60.0, MPS);
	}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		// Reuses initVariables, which has an empty body.
		initVariables();
	}

	@MireMexInternalCodegenAPI
	private void initStructure() {
		// createLevels also creates the icon shapes, so it must run before anything reads level or
		// those shapes.
		createLevels();
		initOwnerDependent();
	}

	@MireMexInternalCodegenAPI
	private void initOwnerDependent() {
	}

	@MireMexInternalCodegenAPI
	private void initVariables() {
	}




	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// Both ports are torn down before the superclass's own teardown.
		this.in.onDestroy();

		this.out.onDestroy();

		super.onDestroy();
	}

	@MireMexInternalCodegenAPI
	private void createIconShapes()
	{
	// The initial position and text are replaced by updateIconInfo on every dynamic update.
	this.iconInfoIn = new ShapeText(SHAPE_DRAW_2D,true,10.0,-6.0,0.0,0.0,null,"0",_iconInfoIn_Font,ALIGNMENT_CENTER){@Override public void updateDynamicProperties(){updateIconInfo(this);super.updateDynamicProperties();}};
	// The line's colour is recomputed on each update, and a click passes the _iconBackground id to
	// onShapeClick.
	this.iconBackground = new ShapeLine(SHAPE_DRAW_2D,true,52.0,50.0,0.0,_iconBackground_Line_Color,16.0,0.0,0.0,3.0,0.0,LINE_STYLE_SOLID){@Override public void updateDynamicProperties(){updateIconBackground(this);super.updateDynamicProperties();}

			@MireMexInternalCodegenAPI
			public boolean onClick(double x, double y)
			{
				return PlainTransfer.this.onShapeClick(_iconBackground,0/*refId*/,x,y);
			}};
	}

	@MireMexInternalCodegenAPI
	private void createIconGroup()
	{
	// The group holds only the counter text, and its visibility follows isCountersVisible on every
	// update.
	this.iconInfo = new ShapeGroup(this,SHAPE_DRAW_2D,true,50.0,50.0,0.0,0.0,new Object[]{this.iconInfoIn}){@Override public void updateDynamicProperties(){updateIconGroup(this);super.updateDynamicProperties();}

			@MireMexInternalCodegenAPI
			public boolean onClick(double x, double y)
			{
				return PlainTransfer.this.onShapeClick(_iconInfo,0/*refId*/,x,y);
			}};
	}

	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape() {
		return this.presentation;
	}

	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoIn_Font = new Font("SansSerif", 0, 10);
	protected static final Color            _iconBackground_Line_Color = new Color(0xFF529FD3, true);

	// Shape ids switched on by onShapeClick; _SHAPE_NEXT_ID_xjal is the first id after these
	// three.
	@MireMexInternalCodegenAPI
	protected final static int _iconInfoIn       = 1;
	@MireMexInternalCodegenAPI
	protected final static int _iconInfo         = 2;
	@MireMexInternalCodegenAPI
	protected final static int _iconBackground   = 3;
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 4;
	protected ShapeTopLevelPresentationGroup presentation;
	protected ShapeModelElementsGroup icon;
	protected ShapeText iconInfoIn;
	protected ShapeGroup iconInfo;
	protected ShapeLine iconBackground;

	@MireMexInternalCodegenAPI
	private void updateIconInfo(ShapeText shape)    {
		shape.setX(10.0 );
		shape.setY(0.0 );
		shape.setColor(ColorConstants.blue);
		// The counter shows how many entities the in port holds.
		shape.setText(count());
	}

	@MireMexInternalCodegenAPI
	private void updateIconGroup(com.miremex.engine.presentation.ShapeGroup shape)    {
		shape.setVisible(isCountersVisible());
	}

	@MireMexInternalCodegenAPI
	private void updateIconBackground(ShapeLine shape)    {
		// The colour depends only on whether the in port holds at least one entity.
		shape.setColor(ColorPalette.selectOceanColor(this.in.count() > 0));
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int shapeId, int refId, double localX, double localY)
	{
		// Both handled shapes set consume to false, so their clicks are not consumed; any other id
		// goes to the superclass.
		boolean consume = true;
		switch (shapeId)
		{
		case _iconInfo:
			{
			final ShapeGroup shape = this.iconInfo;
			{
				// Clicking the counters hides them, while clicking the background toggles them.
				setCountersVisible(false);
				consume = false;
			}
			}
		break;		case _iconBackground:
			{
			final ShapeLine shape = this.iconBackground;
			{
			//Default show/hide
					{
						if (!isCountersVisible())
						{
							setCountersVisible(true);
						}
						else
						{
							setCountersVisible(false);
						}
					}
				consume = false;
			}
			}
		break;		default:
			return super.onShapeClick(shapeId, refId, localX, localY);
		}
		return consume;
	}

	@MireMexInternalCodegenAPI
	private void onDoCreateEnd()    {
	}

	private void createLevels(){
		//Creating all levels:
		level = new Level(this,"level", SHAPE_DRAW_2D3D, 0.0,true,true);
		levels = new Level[] {
			level
		};
		// The icon shapes are made after the level, so they exist before doCreate calls
		// createIconGroup.
		createIconShapes();
	}

	@MireMexInternalCodegenAPI
	private void initLevels(){
		// The level is given no elements.
		level.addAll(new LevelElement[0]);
	}
	public Level[] getLevels()
	{
		return levels;
	}

	protected Level                       level;
	private Level[]                       levels;
}
