/*
 * Builds the models, textures and game objects for a medieval arena level on top of LevelManager,
 * keyed by numeric group and type ids. apply(bank, store) reads which group/type pairs the next
 * level needs, requests the missing models (storing the returned ids in the *PendingId fields)
 * and, when releaseOld holds, releases assets no group needs. load(bank) then turns each pending
 * id into a cached template node and resets the id to -1. createObject(group, type, param) builds
 * entities from copies of those templates, so for the groups that copy a node, apply and load must
 * have run first or the field is null.
 */
package com.garlerex.medieval.arena;

import com.garlerex.medieval.ArenaUtil;
import com.nornetor.app.screen.GameEngine;
import com.nornetor.array.ArrayUtils;
import com.nornetor.b.core.CopyUtils;
import com.nornetor.b.o.d.particles.emitter.AgingParticleSystem;
import com.nornetor.b.o.d.particles.emitter.FadeUpdater;
import com.nornetor.b.o.d.particles.emitter.ParticleSystem;
import com.nornetor.b.r.transform.DefaultTarget;
import com.nornetor.b.records.CellStore;
import com.nornetor.b.records.PairList;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.drawable.sprite.ImageSprite;
import com.nornetor.gfx.vertex.AnimatedNode;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.RenderState2;
import com.nornetor.geometry.Spline;
import com.nornetor.engine.level.LevelSetData;
import com.nornetor.level.LevelManager;
import com.nornetor.render.anim.TintedSprite;
import com.nornetor.settings.PropertyStore;
import com.nornetor.sprite.appearance.Appearance;
import com.nornetor.sprite.appearance.AppearanceVisitor;
import com.nornetor.sprite.appearance.ColorState;
import com.nornetor.sprite.appearance.Gradient;
import com.nornetor.tags.NameLookup;
import com.nornetor.world.entity.EntityCache;
import com.nornetor.world.entity.EntityConsumer;
import com.nornetor.world.entity.NodeUtils;
import com.nornetor.world.entity.SceneNode;

public class GameArena extends LevelManager{
	/**
	 * Template nodes filled by load; createObject and makeEffect hand out copies, so the templates
	 * themselves are never placed in a scene by this class.
	 */
	private SceneNode vampireNode, coffinNode, coffinLidNode, knightHighlightNode,
			statueNode, motorbikeNode, bikerNode, spiderNode, spiderLegsNode,
			spiderEffect, boxNode, punchNode, springNode, goblinNode,
			goblinTwoNode, goblinArmourNode, goblinCopyNode, goblinTwoCopyNode,
			goblinArmourCopyNode, tombstoneNode;
	/**
	 * baseChildCount is the cache size before the enemy catalog is appended; partCount is how many
	 * cache cells the catalog added after it.
	 */
	private int baseChildCount, partCount;
	private Gradient overlayLayer;
	private AppearanceVisitor overlayBatch;
	private Bitmap2 fogTexture, smokeTexture, bloodTexture,
			flameTexture, explodeTexture, threadTexture, swipeTexture,
			swipeTwoTexture, multiplierTexture, conveyorTexture;
	private SceneNode witchNode, witchCopyNode, witchHatNode,
			knightNode, coffinBaseNode, coffinLidCopyNode;
	/**
	 * Colours passed to the FadeUpdater built for group 20020.
	 */
	private int shadowColor = 0xBBFFFFFF, baseColor = 0x00FFFFFF;
	/**
	 * Three mummy templates, loaded from Character/mummy1 to mummy3 and handed together to
	 * ThrustBehaviour.
	 */
	private SceneNode[] mummyNodes = new SceneNode[3];
	/**
	 * -1 means nothing is requested; apply sets an id from the bank request and load consumes it,
	 * builds the node and resets it to -1.
	 */
	private int witchPendingId = -1,
			witchHatPendingId = -1,
			knightPendingId = -1,
			statuePendingId = -1,
			vampirePendingId = -1,
			coffinPendingId = -1,
			motorbikePendingId = -1,
			bikerPendingId = -1,
			boxPendingId = -1,
			punchPendingId = -1,
			springPendingId = -1,
			spiderPendingId = -1,
			spiderLegsPendingId = -1,
			goblinPendingId = -1,
			goblinTwoPendingId = -1,
			goblinArmourPendingId = -1,
			tombstonePendingId = -1;
	/**
	 * Filled with -1 in the constructor, because a new int array holds 0 and load would treat 0 as
	 * a pending request.
	 */
	private int[] mummyPendingIds = new int[mummyNodes.length];
	/**
	 * Parallel arrays indexed by the type of group 20003: type i loads "Pickup/" + pickupNames[i]
	 * at scale pickupScales[i] into pickupNodes[i].
	 */
	private String[] pickupNames = {"health", "freeze"};
	private float[] pickupScales = {1.15f, 1.4f};
	private int[] pickupPendingIds = new int[pickupNames.length];
	private SceneNode[] pickupNodes = new SceneNode[pickupPendingIds.length];
	private final RenderState2 assets;
	private final GeometryFactory renderer2;
	private Appearance mainLayer;
	
	public GameArena(GameEngine engine){
		super(engine.getScene(), engine.getStereoScene().getFactory(),
				engine.getPhysics(), engine.getConfig().getInt("CPU_RATING"),
				engine.getLayers(), engine.getSceneManager(), engine.getInputState(),new PerspectiveView(engine.getStereoScene().getFactory()));
		assets = engine.getStereoScene();
		renderer2 = assets.getFactory();
		// Must run before anything reads getPartAt, since it fixes baseChildCount and partCount.
		loadParts();
		// Creates the main appearance from the factory, sets its colour state from the renderer's
		// alpha-premultiply support and registers it through load.
		mainLayer = (Appearance)renderer2.newObjectOfTypeOnly(412);
		mainLayer.removeFlags(16);
		ColorState colorState = mainLayer.getOrCreateColorState();
		colorState.setFlagged(assets.supportsAlphaPremultiply());
		colorState.setUniformOffset(1.0f);
		renderer2.load(mainLayer);
		// Both arrays need the -1 sentinel before the first apply or load call.
		ArrayUtils.fill(mummyPendingIds, -1, 0, mummyPendingIds.length);
		ArrayUtils.fill(pickupPendingIds, -1, 0, pickupPendingIds.length);
	}
	
	/**
	 * Records the cache size, appends each catalog type, then recomputes partCount from the real
	 * growth, so it counts what the cache holds after the adds. Example: cache size 10 and four
	 * catalog types give size 14, partCount 4, and getPartAt(0) reads cell 10.
	 */
	private void loadParts(){
		baseChildCount = getCache().size();
		partCount = EnemyCatalog.count();
		CellStore cells = getCache();
		for(int i = 0; i < partCount; i++) cells.add(EnemyCatalog.typeAt(i));
		partCount = getCache().size() - baseChildCount;
	}
	
	/**
	 * Requests a model with no settings.
	 */
	private int loadAsset(ResourceBank bank, String filePath){
		return loadAssetWithListener(bank, filePath, null);
	}
	
	private int loadAssetWithListener(ResourceBank bank, String filePath, PropertyStore settings){
		return ArenaUtil.requestModel(bank, filePath, settings);
	}
	
	/**
	 * Default model scale is 9.5; box, punch, spring and pickups use loadScaledNode with their own
	 * scale.
	 */
	private SceneNode loadNode(ResourceBank bank, int fileId){
		return loadScaledNode(bank, fileId, 9.5f);
	}
	
	private SceneNode loadScaledNode(ResourceBank bank, int fileId, float scale){
		// The built node goes through attachToLayer before it is cached as a template.
		AnimatedNode node = ArenaUtil.buildModel(bank, fileId, renderer2, scale);
		attachToLayer(node);
		return node;
	}
	
	// Registers one scenery image per level group, once.
	private void preloadScenery(KillAchievement request){
		// Group 20000 type 0 missing means the scenery is not registered yet; each level set i
		// then gets box (20000, i) with path "Scene/" plus its resolved key.
		if(findEntity(20000, 0) == null){
			int count = request.getLevelSetCount();
			for(int i = 0; i < count; i++) addBox(20000, i + 0, "Scene/" + resolveString(((UnitGroup)request.getLevelSet(i)).getKey()));
		}
	}
	
	/**
	 * Builds an actor for any effect group; the node is copied so each actor owns its own model
	 * and the cached template stays untouched.
	 */
	private Actor makeEffect(int group, int type, SceneNode node){
		Actor actor = new Actor(this, group, type);
		actor.setBits(2, 128);
		actor.setup();
		actor.setModel((SceneNode)node.copy());
		return actor;
	}
	
	private void attachToLayer(SceneNode node){
		// Does nothing while no overlay gradient is set; otherwise runs the batch visitor with
		// that gradient over the node.
		if(overlayLayer != null){
			overlayBatch.setGradient(overlayLayer);
			NodeUtils.runVisitor(node, overlayBatch);
		}
	}
	
	@Override
	protected int layerFor(SceneNode node){
		node.getLayer();
		// Mounts and pickup sprites always go to layer 5; every other node keeps the layer the
		// base class picks.
		return (node instanceof Mount || node instanceof PickupSprite) ? 5 : super.layerFor(node);
	}
	
	/**
	 * index counts from the first catalog cell, so 0 maps to cache cell baseChildCount.
	 */
	public AttackProfile getPartAt(int index){
		return (AttackProfile)getCache().cellAt(baseChildCount + index);
	}
	
	public AttackProfile findNode(int id, int field){
		return (AttackProfile)getCache().find(id, field);
	}
	
	/**
	 * The attached node is only set when the fetched entity is Attachable; otherwise it is ignored
	 * and the entity is returned unchanged.
	 */
	public final SceneNode spawnNode(int id, int token, SceneNode attached){
		SceneNode node = getCachedEntity(id, token);
		if(attached != null && node instanceof Attachable) ((Attachable)node).setChild(attached);
		return node;
	}
	
	@Override
	protected Object createObject(int group, int type, Object param){
		Object result;
		switch(group){
		default:
			result = super.createObject(group, type, param);
			break;
		case 1501:
			{
				KillAchievement request = (KillAchievement)param;
				int worldIndex = request.getSlotX();
				int levelIndex = request.getSlotY();
				preloadScenery(request);
				// Clears the slot after reading it, so a later request without a new slot falls to
				// the current level info. Example: slot (2, 3) builds the catalog entity for world
				// 2, level 3 starting at 0; slot (-1, -1) reuses the current level info and starts
				// at the difficulty.
				request.setSlot(-1, -1);
				SpriteEntity data;
				int start;
				if(worldIndex != -1){
					data = EnemyCatalog.createEntity(worldIndex, levelIndex, request.getDifficulty());
					start = 0;
				}
				else{
					data = (SpriteEntity)request.getCurrentLevelInfo();
					start = request.getDifficulty();
				}
				LevelScene scene;
				// Only a level entity with index 0 gets a LevelScene; any other index makes the
				// scene null.
				switch(data.getIndex()){
				case 0:
					scene = new LevelScene(this, type, request.getOptions(), getRenderer(), data, start);
					break;
				default:
					scene = null;
					break;
				}
				accept(scene);
				result = scene;
			}
			break;
		case 20000:
			{
				// Uses the bitmap registered for this box by preloadScenery.
				Bitmap2 texture = (Bitmap2) findEntity(group, type).valueAt(0);
				ImageSprite backdrop = createImageShape();
				float width = texture.getWidth();
				float height = texture.getHeight();
				// depth is 173 and offset 4 * 173 = 692, so scale is 0.027 * 692 / 173 * 10 =
				// 1.08: the image is drawn 864 units square and pushed back to z = 29 - 692 =
				// -663.
				float depth = Math.abs(173.0f);
				float offset = depth * 4.0f;
				float scale = 0.027f * offset / depth * 10.0f;
				backdrop.drawBitmap(texture, 0, 0, width, height, 0, 0, 0, 800.0f * scale, scale * 800.0f, 36);
				backdrop.prepareTransform().setTranslation(0, 11, 29 - offset);
				result = backdrop;
			}
			break;
		case 20060:
			// Type 0 gets the plain witch with no hat; any other type gets the tinted witch copy
			// plus the hat, which apply only loads for pair (20060, 1).
			result = (type == 0) ? new Crank(this, type, (SceneNode)witchNode.copy(), null) : new Crank(this, type, (SceneNode)witchCopyNode.copy(), (SceneNode)witchHatNode.copy());
			break;
		case 20061:
			result = new SlashBehaviour(this, type);
			break;
		case 20062:
			SceneNode[] nodes = (SceneNode[])CopyUtils.copyArray(mummyNodes, new SceneNode[mummyNodes.length]);
			// ThrustBehaviour is always built with type 0, whatever type was asked for.
			result = new ThrustBehaviour(this, 0, nodes);
			break;
		case 20063:
			result = new ShieldBearer(this, type, (SceneNode)vampireNode.copy());
			break;
		case 20064:
			TintedSprite coffinSprite = ((TintedSprite)coffinNode.copy());
			SwipeBehaviour swipe = new SwipeBehaviour(this, type);
			result = swipe;
			swipe.setModel(coffinSprite);
			break;
		case 20065:
			TintedSprite coffinLid = ((TintedSprite)coffinLidNode.copy());
			ComboBehaviour combo = new ComboBehaviour(this, type);
			result = combo;
			combo.setModel(coffinLid);
			break;
		case 20050:
			// Type 0 is a plain mover; any other type becomes a banner using conveyorTexture,
			// which apply only loads for pair (20050, 1).
			if(type == 0){
				result = new Mover(this, group, type, (Spline)param);
			}
			else{
				Banner banner = new Banner(this, group, type, (Spline)param, conveyorTexture);
				result = banner;
			}
			break;
		case 20070:
			result = new Flail(this, type);
			break;
		case 20067:
			result = new Quintain(this, type, (SceneNode)statueNode.copy());
			break;
		case 20066:
			result = new MultiHitBehaviour(this, type);
			break;
		case 20069:
			ChargeBehaviour charge = new ChargeBehaviour(this, type);
			result = charge;
			break;
		case 20068:
			// The group is passed as the literal 20068, the same value this case matches.
			SpinBehaviour spin = new SpinBehaviour(this, 20068, type);
			result = spin;
			break;
		case 20071:
			// Type 0 uses the plain goblin pair; any other type uses the tinted copies built in
			// load.
			if(type == 0){
				ShieldBlockBehaviour shield = new ShieldBlockBehaviour(this, type, (SceneNode)goblinNode.copy(), (SceneNode)goblinTwoNode.copy());
				result = shield;
			}
			else{
				ShieldBlockBehaviour shield = new ShieldBlockBehaviour(this, type, (SceneNode)goblinCopyNode.copy(), (SceneNode)goblinTwoCopyNode.copy());
				result = shield;
			}
			break;
		case 20020:
			FadeUpdater updater = new FadeUpdater(this, group, type, fogTexture, shadowColor, baseColor);
			// 32 segments on low-end devices, 42 otherwise, and the animation speed is derived
			// from that count, the 5500 lifetime and the seven sprites.
			int segments = ArenaUtil.isLowEnd(getLayerCount()) ? 32 : 42;
			float speed = ArenaUtil.computeSpeed(segments, 5500, 7);
			updater.initChildrenWithMode(7, false);
			for(int i = 0; i < 7; i++){
				AnimatedSprite sprite = (AnimatedSprite)newObjectOfType(20021, updater);
				sprite.getAnimator().setInterval(speed, 0);
				// Seven sprites spaced 6 apart and centred on zero: x = -18 + 6i gives -18, -12,
				// -6, 0, 6, 12, 18.
				sprite.getTransform().setTranslation(-6 * 6.f / 2 + i * 6.f, 0, 0);
				updater.appendChild(sprite);
			}
			updater.setLifetime(5500);
			updater.setSizeGrowth(0);
			updater.allocate(segments);
			result = updater;
			break;
		case 20021:
			// param must be the particle system that owns the sprite; case 20020 passes its
			// updater here through newObjectOfType.
			ParticleSystem system = (ParticleSystem)param;
			AnimatedSprite sprite = new AnimatedSprite(this, group, type, system, 6, 0.35f, 1.0799999f);
			result = sprite;
			break;
		case 20022:
			AgingParticleSystem agingSystem = new AgingParticleSystem(this, group, type, smokeTexture,
					0xFF00FF00, 0xFF00FF00);
			result = agingSystem;
			agingSystem.setBits(2, 4);
			agingSystem.setLifetime(2000);
			agingSystem.allocate(3);
			break;
		case 20023:
			Dropper dropper = new Dropper(this, type, bloodTexture, 0);
			result = dropper;
			// 20 particles on low-end devices, 35 otherwise.
			dropper.allocate(ArenaUtil.isLowEnd(getLayerCount()) ? 20 : 35);
			break;
		case 20024:
			// Types other than 0 and 1 give null.
			switch(type){
			default:
				result = null;
				break;
			case 0:
				result = new Wheel(this, flameTexture, 4, 4, 100, -1);
				break;
			case 1:
				result = new FallingChain(this, flameTexture, 4, 4, 100, -1);
			}
			break;
		case 20025:
			// Only type 0 builds an emitter; other types give null.
			switch(type){
			default:
				result = null;
				break;
			case 0:
				result = new TimedEmitter(this, group, type, explodeTexture, 4, 4, 50, -1, -1);
			}
			break;
		case 20026:
			// Type 1 uses the second swipe texture with a 4 by 4 grid, type 2 a chain with the
			// multiplier texture, and every other type the first swipe texture with 8 by 2.
			switch(type){
			default:
				result = new Banner2(this, type, swipeTexture, 8, 2);
				break;
			case 1:
				result = new Banner2(this, type, swipeTwoTexture, 4, 4);
				break;
			case 2:
				result = new Chain(this, type, multiplierTexture);
			}
			break;
		case 20003:
			PickupSprite pickupSprite = new PickupSprite(this, type);
			result = pickupSprite;
			// type indexes pickupNodes directly, so only 0 and 1 are valid, and the node must have
			// been loaded by apply and load.
			pickupSprite.setModel((SceneNode)pickupNodes[type + 0].copy());
			break;
		case 20002:
			result = new Actor(this, group, type);
			break;
		case 20040:
			result = new Spawner(this, group, type);
			break;
		case 20001:
			// Assumes the current game is a LevelScene.
			LevelScene level = (LevelScene)getGame();
			result = level.getLevelData().buildDisplay(this, level.level);
			break;
		case 20004:
			result = makeEffect(group, type, coffinBaseNode);
			break;
		case 20005:
			result = makeEffect(group, type, coffinLidCopyNode);
			break;
		case 20006:
			result = makeEffect(group, type, motorbikeNode);
			break;
		case 20007:
			result = makeEffect(group, type, bikerNode);
			break;
		case 20008:
			TintedSprite spriteCoast = (TintedSprite)tombstoneNode.copy();
			Soldier soldier = new Soldier(this, 0);
			result = soldier;
			soldier.setModel(spriteCoast);
			break;
		case 20009:
			result = new ChainedSprite(this, group, type, (SceneNode)boxNode.copy());
			break;
		case 20010:
			result = new ChainedSprite(this, group, type, (SceneNode)punchNode.copy());
			break;
		case 20011:
			result = makeEffect(group, type, springNode);
			break;
		case 20012:
			result = new ChainedSprite(this, group, type, (SceneNode)spiderNode.copy());
			break;
		case 20014:
			result = makeEffect(group, type, spiderEffect);
			break;
		case 20013:
			result = makeEffect(group, type, (SceneNode)spiderLegsNode.copy());
			break;
		case 20015:
			result = makeEffect(group, type, type == 0 ? goblinArmourNode : goblinArmourCopyNode);
			break;
		case 20016:
			// Type 1 uses the highlight copy, any other type the plain knight; a copy with a cube
			// rig is wrapped in CubeRigNode, otherwise the bare copy is returned.
			SceneNode node = type == 1 ? knightHighlightNode : knightNode;
			if(CubeRigNode.hasCubeRig(node)) result = new CubeRigNode(this, type, (SceneNode)node.copy());
			else  result = (SceneNode)node.copy();
			break;
		}
		if(result instanceof EntityConsumer) ((EntityConsumer)result).accept(getGame());
		return result;
	}

	@Override
	public String resolveName(int id, String path){
		// The id is ignored; only the path and the layer count decide the name.
		return ArenaUtil.resolveName(path, getLayerCount());
	}

	@Override
	protected void onDestroy(){
		// The base class is destroyed first; each texture field is then set to whatever release
		// returns.
		super.onDestroy();
		fogTexture = ArenaUtil.release(fogTexture);
		smokeTexture = ArenaUtil.release(smokeTexture);
		bloodTexture = ArenaUtil.release(bloodTexture);
		flameTexture = ArenaUtil.release(flameTexture);
		explodeTexture = ArenaUtil.release(explodeTexture);
		threadTexture = ArenaUtil.release(threadTexture);
		swipeTexture = ArenaUtil.release(swipeTexture);
		swipeTwoTexture = ArenaUtil.release(swipeTwoTexture);
		multiplierTexture = ArenaUtil.release(multiplierTexture);
		conveyorTexture = ArenaUtil.release(conveyorTexture);
	}

	@Override
	public void load(ResourceBank bank){
		super.load(bank);
		if(witchPendingId != -1){
			witchNode = loadNode(bank, witchPendingId);
			witchPendingId = -1;
			// The copy is tinted separately so the plain witch stays untinted for type 0.
			witchCopyNode = (SceneNode)witchNode.copy();
			ArenaUtil.tint(witchCopyNode, 0xFF00FF00);
		}
		if(witchHatPendingId != -1){
			witchHatNode = loadNode(bank, witchHatPendingId);
			witchHatPendingId = -1;
			ArenaUtil.tint(witchHatNode, 0xFF00FF00);
		}
		if(knightPendingId != -1){
			knightNode = loadNode(bank, knightPendingId);
			knightPendingId = -1;
			// Type 1 of group 20016 uses this tinted copy.
			knightHighlightNode = (SceneNode)knightNode.copy();
			ArenaUtil.tint(knightHighlightNode, 0xFFFF0000);
			// Cases 20064 and 20065 copy the coffin and its lid, requested with the knight.
			coffinNode = loadNode(bank, coffinPendingId);
			coffinLidNode = NodeUtils.findByNameFirst(coffinNode, "Lid");
		}
		if(statuePendingId != -1){
			statueNode = loadNode(bank, statuePendingId);
			statuePendingId = -1;
		}
		if(vampirePendingId != -1){
			vampireNode = loadNode(bank, vampirePendingId);
			vampirePendingId = -1;
			// The coffin is loaded again here for the vampire and split into base and lid for
			// groups 20004 and 20005.
			SceneNode coffin = loadNode(bank, coffinPendingId),
					coffinLid = NodeUtils.findByNameFirst(coffin, "Lid");
			DefaultTarget target1 = new DefaultTarget();
			DefaultTarget target2 = new DefaultTarget();
			coffinPendingId = -1;
			// Root transforms are written into the local transforms before the lid is detached, so
			// both parts keep their placement once they are no longer parent and child.
			coffin.applyRootTransform(target1);
			coffinLid.applyRootTransform(target2);
			coffin.setLocalTransform(target1);
			coffinLid.setLocalTransform(target2);
			coffinLid.getParent().detachChild(coffinLid);
			coffinBaseNode = coffin;
			coffinLidCopyNode = coffinLid;
		}
		// Only the first id is tested, since apply requests all three mummies together.
		if(mummyPendingIds[0] != -1){
			for(int i = 0; i < mummyNodes.length; i++){
				mummyNodes[i] = loadNode(bank, mummyPendingIds[i]);
				mummyPendingIds[i] = -1;
			}
		}
		if(motorbikePendingId != -1){
			motorbikeNode = loadNode(bank, motorbikePendingId);
			motorbikePendingId = -1;
			bikerNode = loadNode(bank, bikerPendingId);
			bikerPendingId = -1;
		}
		if(boxPendingId != -1){
			// Box, punch and spring are requested together and use scale 15 instead of the default
			// 9.5.
			boxNode = loadScaledNode(bank, boxPendingId, 15);
			boxPendingId = -1;
			punchNode = loadScaledNode(bank, punchPendingId, 15);
			punchPendingId = -1;
			springNode = loadScaledNode(bank, springPendingId, 15);
			springPendingId = -1;
		}
		if(spiderPendingId != -1){
			spiderNode = loadNode(bank, spiderPendingId);
			spiderPendingId = -1;
			spiderLegsNode = loadNode(bank, spiderLegsPendingId);
			spiderLegsPendingId = -1;
			// Builds the thread sprite used as the spider effect for group 20014, narrowed to a
			// quarter width in x.
			ImageSprite sprite = createImageShape();
			sprite.drawBitmap(threadTexture,
					0,
					0,
					threadTexture.getWidth(),
					threadTexture.getHeight(),
					0,
					0,
					0,
					2,
					50,
					12);
			sprite.prepareTransform().scaleBy(0.25f, 1, 1);
			spiderEffect = sprite;
			attachToLayer(spiderEffect);
		}
		if(goblinPendingId != -1){
			goblinNode = loadNode(bank, goblinPendingId);
			ArenaUtil.tint(goblinNode, 0xFFFFFFFF);
			goblinPendingId = -1;
			goblinTwoNode = loadNode(bank, goblinTwoPendingId);
			ArenaUtil.tint(goblinTwoNode, 0xFFFFFFFF);
			goblinTwoPendingId = -1;
			goblinArmourNode = loadNode(bank, goblinArmourPendingId);
			goblinArmourPendingId = -1;
			// Copies are made after the originals are tinted, then tinted again, giving the second
			// goblin look used by type 1.
			goblinCopyNode = (SceneNode)goblinNode.copy();
			ArenaUtil.tint(goblinCopyNode, 0xFFFF5500);
			goblinTwoCopyNode = (SceneNode)goblinTwoNode.copy();
			ArenaUtil.tint(goblinTwoCopyNode,  0xFFFF5500);
			goblinArmourCopyNode = (SceneNode)goblinArmourNode.copy();
			ArenaUtil.tint(goblinArmourCopyNode, 0xFFFFFF00);
		}
		// Each pickup is loaded on its own, as apply requests them per type.
		for(int i = 0; i < pickupPendingIds.length; i++){
			if(pickupPendingIds[i] != -1){
				pickupNodes[i] = loadScaledNode(bank, pickupPendingIds[i], pickupScales[i]);
				pickupPendingIds[i] = -1;
			}
		}
		if(tombstonePendingId != -1){
			tombstoneNode = loadNode(bank, tombstonePendingId);
			tombstonePendingId = -1;
		}
	}

	@Override
	public void apply(ResourceBank bank, PairList store){
		super.apply(bank, store);
		// Unused assets are only dropped when the list is empty or on low-end devices
		boolean releaseOld = store.getElementCount() == 0 || ArenaUtil.isLowEnd(getLayerCount());
		// fogTexture stands for the whole set of effect textures: all nine are fetched together
		// the first time and kept.
		if(fogTexture == null){
			fogTexture = (Bitmap2)bank.getResource("Effect/fog_final_128.png", 2);
			smokeTexture = (Bitmap2)bank.getResource("Effect/smoke_alpha.png", 2);
			bloodTexture = (Bitmap2)bank.getResource("Effect/Blood.png", 2);
			flameTexture = (Bitmap2)bank.getResource("Effect/flames.png", 2);
			explodeTexture = (Bitmap2)bank.getResource("Effect/explode.png", 2);
			threadTexture = (Bitmap2)bank.getResource("Character/Thread.png", 2);
			swipeTexture = (Bitmap2)bank.getResource("Effect/swipe1.png", 2);
			swipeTwoTexture = (Bitmap2)bank.getResource("Effect/swipe2.png", 2);
			multiplierTexture = (Bitmap2)bank.getResource("Effect/multiplier.png", 2);
		}
		// The conveyor texture is only needed by type 1 of group 20050, the banner.
		if(store.containsPair(20050, 1)){
			if(conveyorTexture == null) conveyorTexture = (Bitmap2)bank.getResource("Scene/" + resolveString("conveyor") + ".png", 2);  
		}
		else if(releaseOld) conveyorTexture = ArenaUtil.release(conveyorTexture);
		if(store.containsFirst(20060)){
			if(witchNode == null) witchPendingId = loadAssetWithListener(bank,
					"Character/" + (ArenaUtil.isLowEnd(getLayerCount()) ? "witch4" : "witch5"), ArenaUtil.defaultSettings());
		}
		else if(releaseOld){
			witchNode = ArenaUtil.release(witchNode);
			witchCopyNode = ArenaUtil.release(witchCopyNode);
		}
		if(store.containsPair(20060, 1)){
			if(witchHatNode == null) witchHatPendingId = loadAssetWithListener(bank,
					resolveName(14, "Character/witch_hat"), ArenaUtil.defaultSettings());
		}
		else if(releaseOld) witchHatNode = ArenaUtil.release(witchHatNode);
		// The knight serves four groups, so it is kept while any one of them is present; the
		// coffin is requested with it.
		if(store.containsFirst(20061) ||
				store.containsFirst(20066) ||
				store.containsFirst(20065) ||
				store.containsFirst(20064)){
			if(knightNode == null){
				knightPendingId = loadAssetWithListener(bank,
						"Character/" + (ArenaUtil.isLowEnd(getLayerCount()) ? "knight" : "knight2"), ArenaUtil.defaultSettings());
				coffinPendingId = loadAsset(bank, "Character/coffin");
			}
		}
		else if(releaseOld){
			knightNode = ArenaUtil.release(knightNode);
			knightHighlightNode = ArenaUtil.release(knightHighlightNode);
			coffinNode = ArenaUtil.release(coffinNode);
			coffinLidNode = ArenaUtil.release(coffinLidNode);
		}
		if(store.containsFirst(20067)){
			if(statueNode == null) statuePendingId = loadAsset(bank, "Character/statue");
		}
		else if(releaseOld) statueNode = ArenaUtil.release(statueNode);
		// The vampire needs the coffin too; load splits it into base and lid.
		if(store.containsFirst(20063)){
			if(vampireNode == null){
				vampirePendingId = loadAsset(bank, "Character/vampire");
				coffinPendingId = loadAsset(bank, "Character/coffin");
			}
		}
		else if(releaseOld){
			vampireNode = ArenaUtil.release(vampireNode);
			coffinBaseNode = ArenaUtil.release(coffinBaseNode);
			coffinLidCopyNode = ArenaUtil.release(coffinLidCopyNode);
		}
		if(store.containsFirst(20062)){
			// An empty first slot means the mummies are not loaded; all three are requested
			// together.
			if(mummyNodes[0] == null){
				for(int i = 0; i < mummyNodes.length; i++)
					mummyPendingIds[i] = loadAssetWithListener(bank, "Character/mummy" + (i + 1), ArenaUtil.defaultSettings());
			}
		}
		else if(releaseOld){
			for(int i = 0; i < mummyNodes.length; i++) mummyNodes[i] = ArenaUtil.release(mummyNodes[i]);
		}
		if(store.containsFirst(20068)){
			if(motorbikeNode == null){
				motorbikePendingId = loadAsset(bank, "Character/motorbike");
				bikerPendingId = loadAsset(bank, "Character/biker");
			}
		}
		else if(releaseOld){
			motorbikeNode = ArenaUtil.release(motorbikeNode);
			bikerNode = ArenaUtil.release(bikerNode);
		}
		if(store.containsFirst(20069)){
			if(boxNode == null){
				boxPendingId = loadAsset(bank, "Character/box");
				punchPendingId = loadAsset(bank, "Character/punch");
				springPendingId = loadAsset(bank, "Character/spring");
			}
		}
		else if(releaseOld){
			boxNode = ArenaUtil.release(boxNode);
			punchNode = ArenaUtil.release(punchNode);
			springNode = ArenaUtil.release(springNode);
		}
		if(store.containsFirst(20070)){
			if(spiderNode == null){
				spiderPendingId = loadAssetWithListener(bank, "Character/spider", ArenaUtil.defaultSettings());
				spiderLegsPendingId = loadAsset(bank, "Character/legs");
			}
		}
		else if(releaseOld){
			spiderNode = ArenaUtil.release(spiderNode);
			spiderLegsNode = ArenaUtil.release(spiderLegsNode);
			spiderEffect = ArenaUtil.release(spiderEffect);
		}
		if(store.containsFirst(20071)){
			if(goblinNode == null){
				goblinPendingId = loadAsset(bank, "Character/goblin");
				goblinTwoPendingId = loadAsset(bank, "Character/goblin2");
				goblinArmourPendingId = loadAsset(bank, "Character/goblin_armour");
			}
		}
		else if(releaseOld){
			goblinNode = ArenaUtil.release(goblinNode);
			goblinTwoNode = ArenaUtil.release(goblinTwoNode);
			goblinArmourNode = ArenaUtil.release(goblinArmourNode);
			goblinCopyNode = ArenaUtil.release(goblinCopyNode);
			goblinTwoCopyNode = ArenaUtil.release(goblinTwoCopyNode);
			goblinArmourCopyNode = ArenaUtil.release(goblinArmourCopyNode);
		}
		for(int i = 0; i < pickupPendingIds.length; i++){
			// Pickup type i of group 20003 decides whether pickup i is requested or released.
			if(store.containsPair(20003, i + 0)){
				if(pickupNodes[i] == null) pickupPendingIds[i] = loadAsset(bank, "Pickup/" + pickupNames[i]);
			}
			else if(releaseOld) pickupNodes[i] = ArenaUtil.release(pickupNodes[i]);
		}
		// Group 20008 uses the tombstone model for its soldier.
		if(store.containsFirst(20008)){
			if(tombstoneNode == null) tombstonePendingId = loadAsset(bank, "Scene/tombstone1");
		}
		else if(releaseOld){
			tombstoneNode = ArenaUtil.release(tombstoneNode);
		}
	}

	@Override
	protected void initDefaultFlags(PropertyStore settings){
		super.initDefaultFlags(settings);
		applyFlags(settings, false);
	}

	public int getPartCount(){
		return partCount;
	}
	
	public GeometryFactory initEntities(){
		return renderer2;
	}
	
	@Override
	protected final EntityCache createEntityCache(){
		return new EntityCache(this, true, 26);
	}

	@Override
	protected LevelSetData[] createLevels(){
		// Builds three stages, indices 0 to 2, all resolving names from the same store.
		NameLookup names = getStore();
		return new UnitGroup[]{
				StageFactory.createStage(0, names),
				StageFactory.createStage(1, names),
				StageFactory.createStage(2, names)
		};
	}
}
