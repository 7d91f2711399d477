/*
 * Abstract world that builds scene nodes by schema number, keeps a list of record tables and a
 * lazily created entity cache, and shares a listener, renderer, camera and audio mixer with its
 * nodes. createObject maps schema numbers to node classes, and createEntity and its shortcuts
 * build a node and set up its children. Record tables added through addEntity are re-applied by
 * load, apply and onDestroy, and the find methods hit-test them newest first. The LayerUpdater
 * added at construction prepares each node with the transform, shape, listener and state this
 * class supplies.
 */
package com.nornetor.world.entity;

import com.nornetor.array.ObjectArray;
import com.nornetor.audio.AudioMixer;
import com.nornetor.pool.BaseComponent;
import com.nornetor.engine.entity.group.ContainerEntity;
import com.nornetor.engine.world.layout.ItemEntity;
import com.nornetor.world.entity.widget.IconEntity;
import com.nornetor.world.entity.widget.PanelEntity;
import com.nornetor.world.entity.widget.ToggleEntity;
import com.nornetor.math.scene.StateNode;
import com.nornetor.b.r.transform.DefaultStack;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.b.r.transform.TransformNode;
import com.nornetor.b.r.transform.ValueStack;
import com.nornetor.b.records.LabelList;
import com.nornetor.b.records.PairList;
import com.nornetor.b.records.RecordTable;
import com.nornetor.render.anim.Animator;
import com.nornetor.render.anim.AnimatorProvider;
import com.nornetor.render.anim.SceneHost;
import com.nornetor.render.anim.TintedSprite;
import com.nornetor.render.anim.curve.AnimMapperState;
import com.nornetor.render.anim.curve.AnimationDef;
import com.nornetor.render.anim.curve.CurveSampler;
import com.nornetor.drawable.sprite.FragmentSet;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.composite.Handler2;
import com.nornetor.engine.ui.input.InputManager;

public abstract class GameWorld extends BaseComponent implements AnimatorProvider {
	
	private Animator renderer;
	private Handler2 listener;
	/**
	 * Created on first use by getEventQueue; the constructor fills it with NodeUtils.names under
	 * key 10.
	 */
	private LabelList pool;
	protected SceneHost camera;
	private EntityCache entityCache;
	private final ObjectArray activeEntities = new ObjectArray(8, 8);
	/**
	 * Scratch list shared by findEntity, findRenderable and findEffect; each call clears it, so
	 * one call's results are overwritten by the next.
	 */
	private final ObjectArray tempEntities = new ObjectArray(8, 16);
	private final AudioMixer layers;
	private final int layerCount;
	
	
	public GameWorld(ResourceBank bank, SceneHost camera, AudioMixer layers, int layers2) {
		super(bank);
		setCamera(camera);
		this.layers = layers;
		layerCount = layers2;
		addObject(new LayerUpdater(this));
		// registerDefaults can be overridden and runs inside this constructor, so an override runs
		// before the subclass's own fields are initialised.
		registerDefaults(getEventQueue());
	}
	
	
	/**
	 * Package-level accessor so LayerUpdater can read the listener.
	 */
	static Handler2 getListener(GameWorld w) {
		return w.listener;
	}
	
	
	private void initEntities() {
		ResourceBank res = getFactory();
		int count = activeEntities.getSize();
		for (int n = 0; n < count; n++) {
			RecordTable entity = (RecordTable) activeEntities.get(n);
			entity.applyWithIndex(res, null);
		}
	}


	protected final EntityCache getEntityCache() {
		if (entityCache == null) {
			entityCache = createEntityCache();
		}
		return entityCache;
	}
	
	
	/**
	 * Disposes all cached entities; safe to call when no cache exists. The cache is cleared first,
	 * since cached actors release it again as they are disposed.
	 */
	public void releaseEntityCache() {
		EntityCache cache = entityCache;
		if (cache != null) {
			entityCache = null;
			cache.dispose();
		}
	}

	
	protected int addBox(int x, int y, String type) {
		RecordTable box = new RecordTable(x, y, 2, type);
		return addEntity(box);
	}
	
	
	
	protected int layerFor(SceneNode e) {
		int base = e.getRow();
		// Row-10 nodes get transform kind 3; every other node gets TransformNode.getSlotCount().
		return  (base == 10) ? 3 : TransformNode.getSlotCount();
	}

	
	public int addEntity(RecordTable entity) {
		// A table already in the list is not added twice; the returned index is its existing
		// position.
		if (!activeEntities.contains(entity)) {
			activeEntities.add(entity);
		}
		return activeEntities.indexOf(entity, 0);
	}

	
	public final SceneNode createEntityAt(int base, int extra, boolean init) {
		// Passes 13 as the schema; base and extra go on to initChildren.
		return createEntity(13, base, extra, init);
	}
	
	
	protected final ObjectArray collectEntities(int x, int y, ObjectArray out) {
		// Walks from the last table to the first, so hits are listed newest first; out is
		// allocated only when it is null and something matches, so a null out with no hit returns
		// null.
		for (int n = activeEntities.getSize() - 1; n >= 0; n--) {
			RecordTable entity = (RecordTable) activeEntities.get(n);
			if (entity.contains(x, y, true)) {
				if (out == null) {
					out = new ObjectArray(4, 8);
				}
				out.add(entity);
			}
		}
		return out;
	}
	
	
	public AnimMapperState createTransition(SceneNode src, TintedSprite dst,
			CurveSampler curve) {
		return new AnimMapperState(src, dst, curve);
	}
	
	
	
	@Override
	protected Object createObject(int schema, int type, Object hint) {
		SceneNode e = null;
		// Schemas not listed leave e null, so null is returned.
		switch (schema) {
		case 10:
			e = createLayerEntity(type);
			break;
			
		case 11:
			e = new ActorEntity(this);
			break;
			
		case 12:
		case 13:
			e = new SceneNode(this, schema, type);
			break;
			
		case 21:
			e = new RenderEntity(this);
			break;
			
		case 20:
			e = new ChildRenderEntity(this, schema, type);
			break;
			
		case 23:
			e = new ItemEntity(this);
			break;
			
		case 24:
			e = new PanelEntity(this);
			break;
		
		case 25:
			e = new IconEntity(this);
			break;
			
		case 27:
			e = new ContainerEntity(this, schema, type);
			break;
			
		case 26:
			e = new ToggleEntity(this, schema, type);
			break;
		}
		return e;
	}
	
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each record table is applied again with null args before the renderer is disposed.
		initEntities();
		if (renderer != null) {
			renderer.dispose();
			renderer = null;
		}
	}
	
	
	
	public void load(ResourceBank res) {
		// super.attach is called directly because this class's own attach calls apply instead.
		super.attach(res);
		int count = activeEntities.getSize();
		for (int n = 0; n < count; n++) {
			RecordTable add = (RecordTable) activeEntities.get(n);
			add.attach(res);
		}
	}

	
	

	@Override
	public void apply(ResourceBank res, PairList args) {
		super.apply(res, args);
		int count = activeEntities.getSize();
		for (int n = 0; n < count; n++) {
			RecordTable entity = (RecordTable) activeEntities.get(n);
			entity.applyWithIndex(res, args);
		}
	}

	
	
	public void setListener(Handler2 v) {
		listener = v;
	}
	
	
	protected void registerDefaults(LabelList factory) {
		factory.addAll(10, NodeUtils.names);
	}
	
	
	protected void setCamera(SceneHost camera2) {
		camera = camera2;
	}

	
	protected void setRenderer(Animator r) {
		renderer = r;
	}
	

	protected Transform getAnimationInfo(SceneNode e) {
		Transform t = e.getTransform();
		// Returns a copy of the node's transform, or null when the node has none.
		return (t == null) ? null : t.copy(1);
	}

	
	public void attach(ResourceBank res) {
		apply(res, PairList.EMPTY);
	}
	
	
	
	protected StateNode createRenderState(SceneNode e) {
		return SceneNode.createShape();
	}
	
	
	
	protected int getLayerOffset(SceneNode e) {
		return 0;
	}
	
	
	public final SceneNode spawnEntity(int type, boolean init) {
		// Uses the type for both base and extra: spawnEntity(5, true) calls createEntity(13, 5, 5,
		// true).
		return createEntityAt(type, type, init);
	}

	
	protected EntityCache createEntityCache() {
		// Passes 16 as the sizing argument; the dirty flag follows world bits (1, 1).
		return new EntityCache(this, hasAllBits(1, 1), 16);
	}
	
	
	public void cacheEntity(SceneNode e) {
		getEntityCache().addEntity(e);
	}

	
	public final RecordTable findEntity(int x, int y) {
		tempEntities.clear();
		collectEntities(x, y, tempEntities);
		// The first entry is the newest record table containing the point.
		return (tempEntities.getSize() > 0) ? (RecordTable) tempEntities.first() : null;
	}
	
	
	/**
	 * Unlisted types get a plain com.nornetor.b.ak.scene.SceneNode; type 1 also takes the InputManager singleton.
	 */
	protected com.nornetor.b.ak.scene.SceneNode createLayerEntity(int type) {
		com.nornetor.b.ak.scene.SceneNode e;
		switch (type) {
		default:
			e = new com.nornetor.b.ak.scene.SceneNode(this, type);
			break;
			
		case 1:
			InputManager im = InputManager.getInstance();
			e = new com.nornetor.b.ak.scene.TouchGroup(this, type, im);
			break;

		case 3:
			e = new com.nornetor.b.ak.scene.ResizeHandles(this, type);
			break;
			
		case 4:
			e = new com.nornetor.b.ak.scene.RenderNode(this, type);
			break;
			
		case 5:
			e = new com.nornetor.b.ak.scene.ProxyNode(this, type);
			break;
			
		case 2:
			e = new com.nornetor.b.ak.scene.LayerNode(this, type);
			break;
		}
		return e;
	}


	
	protected final AnimationDef findRenderable(int x, int y) {
		tempEntities.clear();
		collectEntities(x, y, tempEntities);
		AnimationDef result = null;
		for (int n = 0, count = tempEntities.getSize(); n < count; n++) {
			Object o = tempEntities.get(n);
			// Returns the first AnimationDef found, in the same newest-first order.
			if (o instanceof AnimationDef) {
				result = (AnimationDef) o;
				break;
			}
		}
		return result;
	}
	
	
	
	public ValueStack createLabel(int operator) {
		// Default state stack that ActorEntity requests with 16; subclasses may return another
		// ValueStack.
		return new DefaultStack(operator);
	}
	
	
	public final SceneNode getEntity(int type) {
		// Same as spawnEntity with init false.
		return spawnEntity(type, false);
	}
	
	
	protected final FragmentSet findEffect(int x, int y) {
		tempEntities.clear();
		collectEntities(x, y, tempEntities);
		FragmentSet result = null;
		for (int n = 0, count = tempEntities.getSize(); n < count; n++) {
			Object o = tempEntities.get(n);
			if (o instanceof FragmentSet) {
				result = (FragmentSet) o;
				break;
			}
		}
		return result;
	}

	
	public SceneNode getCachedEntity(int base, int extra) {
		// Reuses a cached node for this pair when one exists; the cache itself is created on first
		// use.
		EntityCache cache = getEntityCache();
		return cache.takeEntity(base, extra);
	}
	

	@Override
	public final Animator getRenderer() {
		return renderer;
	}
	
	public final SceneHost getCamera() {
		return camera;
	}

	
	public final AudioMixer getLayers() {
		return layers;
	}
	
	
	protected final int getLayerCount() {
		return layerCount;
	}
	

	public final LabelList getEventQueue() {
		if (pool == null) {
			pool = new LabelList();
		}
		return pool;
	}


	public final SceneNode createEntity(int base, int extra, int genes, boolean init) {
		// The cast needs the new object to be a SceneNode; a null result fails on the initChildren
		// call.
		SceneNode entity = (SceneNode)newObjectOfTypeOnly(base);
		entity.initChildren(extra, genes, SceneNode.resolveMask(extra, init));
		return entity;
	}
	
	
}
