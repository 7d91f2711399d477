/*
 * Runs one arena level as a scene node with seven child slots: 0 camera, 1 background with two
 * lights, 2 spawners, 3 and 6 effect layers, 4 live units, and 5 a second background. onStart
 * fills the slots, reads the level's wave pairs and lets SimulationRunner pre-run the spawners.
 * advanceDepth then drives each frame: it scores combos, prunes units and layers, ticks timers,
 * shakes the camera and ends the level. Hits, pickups and taps change the shared health, timer and
 * combo state.
 */
package com.garlerex.medieval.arena;

import com.nornetor.b.r.transform.DefaultTarget;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.b.r.transform.TransformStack;
import com.nornetor.engine.ui.input.Pointer;
import com.nornetor.engine.ui.input.PointerEvent;
import com.nornetor.array.ArrayUtils;
import com.nornetor.array.ObjectArray;
import com.nornetor.engine.event.Event;
import com.nornetor.b.o.d.particles.emitter.FadeUpdater;
import com.nornetor.b.records.PairList;
import com.nornetor.audio.AudioMixer;
import com.nornetor.geometry.AxisBox;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.PerspectiveCamera;
import com.nornetor.gfx.vertex.Light;
import com.nornetor.engine.level.LevelNode;
import com.nornetor.engine.level.ScoreTable;
import com.nornetor.level.LevelObserver;
import com.nornetor.level.LevelSetSave;
import com.nornetor.math.MathUtils;
import com.nornetor.render.anim.GeometryUtils;
import com.nornetor.render.anim.Interpolator;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.b.records.PairMatcher;
import com.nornetor.settings.PropertyStore;
import com.nornetor.world.entity.IndexedVisitor;
import com.nornetor.world.entity.NodeUtils;
import com.nornetor.world.entity.PairVisitor;
import com.nornetor.world.entity.SceneNode;

public class LevelScene extends UnitBase
	implements Visitable, PairVisitor, IndexedVisitor
{
	/**
	 * Shared by every instance and overwritten by each method that uses them, so a value read from
	 * them holds only until the next such call.
	 */
	private static final TransformStack scratchTransform = new DefaultTarget();
	private static final Vec3 scratchVector = new Vec3();
	private static final AxisBox scratchBox = new AxisBox();

	private Vec3 cameraPosition = new Vec3();
	private Vec3 cameraOffset = new Vec3();
	private float shakeTime;
	/**
	 * Starts at 30; pickups add 3 up to that cap, and takeDamage fails the level when it reaches
	 * 0.
	 */
	private int health = 30;
	private int elapsedTime;
	/**
	 * Count of running spawners: visit(Spawner) lowers it and SimulationRunner resets it. Zero
	 * together with an empty unit layer completes the level.
	 */
	int unitCount;
	private int[] waveTypes;
	private int[] waveCounts;
	/**
	 * Combo currently collecting hits, or null when none is open; finishCombo always sets it back
	 * to null.
	 */
	private Tally pendingCombo;
	int boostTimer;
	private int boostDuration = 8000;
	int rageTimer;
	private int rageDuration = 5000;
	/**
	 * True only during SimulationRunner.runSimulation; spawnUnit rolls no drops while it is set.
	 */
	boolean simulating;
	private Billboard turretA;
	private Billboard turretB;
	private Billboard turretC;
	private int completionTimer = 0;
    private int selectedSlot = -1;
    boolean acceptsAllEvents = true;
    int filterOwner = -1;

    private Tally comboTally = new Tally();
    private Tally comboSpare = new Tally();
    /**
     * Closed combos counted by size minus one, so sizes 1 and 2 index the two entries.
     */
    int[] hitCounts = new int[2];
	public final Interpolator projector;
	final int level;
	private final AxisBox bounds;

	public LevelScene(GameArena arena, int seed,
		PropertyStore properties, Interpolator projector,
		SpriteEntity level, int levelIndex)
	{
		super(arena, seed, level,
			new ProgressTracker(properties));

		this.projector = projector;
		this.level = levelIndex;

		initChildrenWithMode(7, false);

		bounds = new AxisBox();
		// Box spanning x -120..120, y -200..200 and z -72..0, passed to updateBounds at the end of
		// onStart.
		bounds.setMinMax(-10 * 12, -200, -6 * 12,
			10 * 12, 200, 0);
		
		applyStyle(7167);

		if (isPreview())
		{
			addFlags(16777216);
		}

		int levelKey = level.getTag();
		setName("LevelSet:" + LevelSetSave.getSetIndex(levelKey)
			+ " Level:" + LevelSetSave.getLevelIndex(levelKey));

		setBits(3, 4);
	}

	private void setSelectedSlot(int index)
	{
		this.selectedSlot = index;
		if (index == -1)
		{
			getCurrentLayer().clearBits(2, 1024);
		}
		else
		{
			getCurrentLayer().setBits(2, 1024);
		}
	}

    /**
     * Picks a billboard by index range. Indices 0 to 3 go to turretA with particle types 1, 3, 6
     * and 0; indices below 100 go to turretB; 100 and above go to turretC with index minus 100 as
     * the frame argument. The billboards are assigned only at the end of onStart, so this must not
     * run earlier.
     */
    private void drawEffect(int index, int normalColor, float x, float y, float z)
    {
		if (index <= 3)
		{
			float scale = 7f / turretA.getFrameSize(0);
			int type;
			switch (index)
			{
				case 0:
					type = 1;
					break;
				case 1:
					type = 3;
					break;
				case 2:
					type = 6;
					break;
				default:
					type = 0;
					break;
			}
			turretA.addParticleFull(x, y, z,
				0, 0, 0, scale, normalColor,
				0, 0, type);
			findLayer().playSoundAt(findLayer().gestureSwipe);
		}
		else if (index < 100)
		{
			float scale2;
			switch (index)
			{
				case 12: //pickup
				{
					scale2 = 6f;
					findLayer().playSoundAt(findLayer().gestureTap);
					break;
				}
				case 13:
				{
					scale2 = 6f;
					break;
				}
				default:
				{
					scale2 = 4.5f;
					break;
				}
			}

			scale2 /= turretB.getFrameSize(0);
			turretB.addParticleFull(x, y, z,
				0, 0, 0, scale2, normalColor,
				0, 0, 0);
		}
		else
		{
			turretC.addParticleFull(x, y, z,
				0, 5f, 0, 2.5f, normalColor,
				0, index - 100, 0);
		}
    }

    /**
     * With no open combo, pendingCombo takes comboTally and the fields swap, so successive combos
     * alternate between the two objects: A, then B, then A again. Each is reset when handed out.
     */
    private Tally acquireCombo()
    {
        //reuse the pending tally, or swap in the spare one
        if (pendingCombo == null)
        {
            pendingCombo = comboTally;
            comboTally = comboSpare;
            comboSpare = pendingCombo;
            pendingCombo.reset();
        }

        return pendingCombo;
    }

    /**
     * Requires an open combo. Outside preview, the weighted sum is scored, cut to a third during
     * boost (300 becomes 99), and counted in hitCounts. The combo is closed in every case.
     */
    private void finishCombo()
    {
        if (!isPreview())
        {
            int score = pendingCombo.weightedSum();

            if (boostTimer > 0)
            {
                score = (int) (score * 0.33f);
            }

            //separate handling by combo hit count
            hitCounts[pendingCombo.size - 1]++;
            addScore(0, score);
        }

        pendingCombo = null;
    }

    /**
     * Walks the layer from its end, because visitIndexed removes child i and going downward keeps
     * the remaining lower indices valid.
     */
    void removeHandlersFor(int childIndex, SceneNode owner)
    {
        SceneNode layer = getChild(childIndex);
        for (int i = layer.getChildCount() - 1; i >= 0; i--)
        {
            SceneNode child = layer.getChild(i);
            if (child instanceof Attachable)
            {
                Attachable effect = (Attachable) child;
                if (effect.getChild() == owner)
                {
                    visitIndexed(layer, i);
                }
            }
        }
    }

    /**
     * Distance from the camera's z to viewDepth, times the tangent of half the fov scale. With the
     * camera at z 29 and viewDepth -1, that is 30 * tan(fov/2).
     */
    protected float viewHalfExtent(float viewDepth)
    {
        PerspectiveCamera camera = (PerspectiveCamera) getChild(0);
        camera.getTransform().getVector(scratchVector);
        float camDepth = scratchVector.z - viewDepth;
        float focalLength = camDepth * (float) Math.tan(camera.getFovScale() * 0.5f);
        return focalLength;
    }

    /**
     * Outside simulation, each new unit has a one-in-thirty chance of carrying a random pickup
     * from the level's overlayEffect pairs in its child slot 1. It then joins unit layer 4.
     */
    Mount spawnUnit(int category, int type, Mover rider, SceneNode target)
    {
        GameArena arena = getAgent();
		Mount enemy = (Mount) arena.spawnNode(category, type, target);
		enemy.attachRider(rider);

		if (!simulating)
		{
			//make some drops
			SpriteEntity levelData = getLevelData();
			PairList effect = levelData.overlayEffect;
			if (effect != null)
			{
				if (MathUtils.randomFloat() < 0.033333335f)
				{
					int pair = MathUtils.randomInt(effect.getElementCount());
					PickupSprite drop = (PickupSprite)
							arena.spawnNode(effect.indexOfFirst(pair),
									effect.indexOfSecond(pair), enemy);
					enemy.setChildAt(1, drop);
				}
			}
		}

        attachChild(4, enemy);
        return enemy;
    }

    /**
     * Scans from the last child backward and returns the first node with the given type pair and
     * state whose bounds, carried into box's space, overlap box's bounds; null if none does.
     */
    SceneNode findOverlapping(SceneNode box, int layer, int type, int subType, int mask)
    {
        SceneNode node;
        SceneNode resultNode = null;
		SceneNode holder = getChild(layer);
		int count = holder.getChildCount();
        AxisBox test = scratchBox;

        for (int i = count - 1; i >= 0; i--)
        {
            node = holder.getChild(i);

			if (PairMatcher.matchesCoordinate(node, type, subType) &&
				node.getState() == mask)
			{
				node.computeRelativeTransform(box, scratchTransform);
				test.expandToFitShape(node.getBounds());
				test.transform(scratchTransform);
				if (test.overlaps(box.getBounds()))
				{
					resultNode = node;
					break;
				}
			}
        }

		return resultNode;
    }

	@Override
	protected LevelObserver createObserver(AudioMixer mixer)
	{
		//soundset for the level
		return new SoundBank(mixer);
	}

    @Override
    protected void advanceDepth(int timeDiff)
    {
		super.advanceDepth(timeDiff);

		// Play logic runs only in state 2. A combo whose window has passed is scored, and an empty
		// unit layer with no running spawners sets state 6. Units in state 1 are removed, and
		// layers 3 and 6 are pruned through visitIndexed.
		if (state == 2)
		{
			if (pendingCombo != null &&
				!pendingCombo.isWithinWindow(getDepth()))
			{
				finishCombo();
			}

			//remove inactive units, detect completion
			SceneNode layer = getChild(4);
			int count = layer.getChildCount();
			if (count == 0)
			{
				if (unitCount == 0)
				{
					setState(6);
				}
			}
			else
			{
				//only inactive (idle state)
				for (int i = 0; i < count; i++)
				{
					SceneNode enemy = layer.getChild(i);
					if (enemy != null)
					{
						if (enemy.getState() == 1)
						{
							layer.removeChildAt(i);
						}
					}
				}
			}

			NodeUtils.removeMatching(getChild(3), (IndexedVisitor) this);
			NodeUtils.removeMatching(getChild(6), (IndexedVisitor) this);
		}

		//angle is as a percentage of full 2 x Math.PI
        int millis = (int) getElapsed();
        int multiplier = 4;
        // The angle loops every 4 seconds: 5000 ms gives 5 % 4 = 1, then 1 / 4 = 0.25, and 0.25 *
        // 2π = π/2.
        float angle = (millis / 1000f) % multiplier;
        angle /= multiplier;
        Mount.setAngle(angle * 6.2831855f);

        if (boostTimer > 0)
        {
            boostTimer = Math.max(boostTimer - timeDiff, 0);
        }
        if (rageTimer > 0)
        {
            rageTimer = Math.max(rageTimer - timeDiff, 0);
        }
        else
        {
            elapsedTime += timeDiff;
        }

		// The camera's own position stays fixed; only the second vector is shifted, by the random
		// shake and then by -10 on z.
		Transform camTrans = ((PerspectiveCamera) getOwner()).prepareTransform();
		camTrans.getVector(cameraPosition);
		cameraOffset.set(cameraPosition);
        if (shakeTime > 0)
        {
            // Shake strength falls linearly with the time left: at 500 ms the amount is 0.6, so
            // each axis moves up to ±0.3.
            float amount = 0.59999996f * shakeTime / 500f;

            cameraOffset.x += (MathUtils.randomFloat() - 0.5f) * amount;
            cameraOffset.y += (MathUtils.randomFloat() - 0.5f) * amount;

            shakeTime -= timeDiff;
            if (shakeTime < 0f)
            {
                shakeTime = 0f;
            }
        }
		cameraOffset.z += -10f;

		camTrans.blendThreeVectors(cameraPosition, cameraOffset, Vec3.unitY);

		// On the first end frame, music stops when levelIndex is nonzero and the win or lose sound
		// plays. After 7000 ms the timer is pinned at 7000, so setStage is called once and the
		// block stops running.
		if ((state == 5 ||
			state == 6)
			&& completionTimer < 7000)
		{
			if (completionTimer == 0)
			{
				SoundBank layer = findLayer();

				if (this.levelIndex != 0)
				{
					layer.stopMusic(this.levelIndex);
				}
				if (state == 6)
				{
					layer.playSoundAt(findLayer().winSound);
				}
				else
				{
					layer.playSoundAt(findLayer().loseSound);
				}
			}

			completionTimer += timeDiff;
			if (completionTimer >= 7000)
			{
				completionTimer = 7000;
				setStage(state);
			}
		}
    }

	@Override
	protected void logScore(int gameState, int completionCause)
	{
		int cause = gameState == 5 ? 0 : completionCause;
		super.logScore(gameState, cause);
	}

	void spawnMany(int category, int type, int rangeMin, int rangeMax, SceneNode owner)
    {
        GameArena arena = getAgent();
        for (int i = 0; i < rangeMax; i++)
        {
			attachChild(category, arena.spawnNode(type,
				rangeMin, owner));
        }
    }

	protected void drawAt(Actor item, int drawType, int normalColor)
	{
		item.fillPosition(scratchVector);
		drawEffect(drawType, normalColor,
			scratchVector.x, scratchVector.y, scratchVector.z);
	}

	/**
	 * Column 1 starts rage for rageDuration; any other column heals 3, capped at 30 (28 becomes
	 * 30). Both draw effect 12, which also plays the tap sound.
	 */
	protected void applyHitEffect(PickupSprite drop)
	{
		//affect gamestate, play effect
		int drawType;
		int color;
		switch (drop.getColumn())
		{
			case 1:
			{
				rageTimer = rageDuration;
				findLayer().playSoundAt(findLayer().freeze);
				drawType = 12;
				color = 0xff00ffff;
				break;
			}
			default:
			{
				health = MathUtils.clampInt(health + 3, 0, 30);
				findLayer().playSoundAt(findLayer().pickupHealth);
				drawType = 12;
				color = 0xff00ff00;
				break;
			}
		}

		drawAt(drop, drawType, color);
	}

    /**
     * For kind 1, the unit joins the open combo and its score-table record is created on first hit
     * and incremented. A second hit closes the combo, plays the multiplier sound, and draws the
     * impact in combo color plus effect 100. A single hit draws only the impact, and nothing at
     * all when impact is -1.
     */
    protected void showComboHit(Mount enemy, int kind, int impact)
    {
        int depth;
        int color;

        if (kind == 1)
        {
			enemy.addFlags(4194304);
            Tally combo = acquireCombo();
            combo.add(enemy, getDepth());
            depth = combo.size;
            if (depth > 1)
            {
                if (depth == 2)
                {
                    finishCombo();
                }
                findLayer().playSoundAt(findLayer().multiplier);
            }

            LevelNode record;
            ScoreTable log = getScoreTable();
            record = log.findNode(enemy);
            if (record == null)
            {
                record = new LevelNode(enemy.getData());
                log.addNode(record);
            }
            record.increment();
        }
        else
        {
            depth = 1;
        }

		if (depth == 1)
		{
			color = -1;
			depth = -1;
		}
		else
		{
			color = 0xffff0000;
			depth = 0;
		}

		//contact effect
		if (impact != -1 || depth != -1)
		{
			enemy.fillPosition(scratchVector);
			if (impact != -1)
			{
				drawEffect(impact, color,
					scratchVector.x, scratchVector.y,
					scratchVector.z);
			}

			if (depth != -1)
			{
				drawEffect(depth + 100, 0xffcc0000,
					scratchVector.x, scratchVector.y,
					scratchVector.z);
			}
		}
    }

    @Override
    public void visit(Spawner parent)
    {
        // Each call lowers the running-spawner count that advanceDepth checks for completion.
        unitCount--;
    }

    @Override
    public void visit(Spawner parent, SceneNode child)
    {

    }

    /**
     * Removes child i and passes it to the agent's cacheEntity. removeHandlersFor, the pruning in
     * advanceDepth and SimulationRunner all remove nodes through here.
     */
    @Override
    public void visitIndexed(SceneNode layer, int i)
    {
        SceneNode removed = layer.removeChildAt(i);
        getAgent().cacheEntity(removed);
    }

    @Override
    public void visitPair(SceneNode source, SceneNode dest)
    {
        source.appendChild(dest);
    }

    /**
     * Acts only while a slot is selected, and consumes filtered-out events. A type 16 event clears
     * the selection and, unless its pointer is already cancelled, cancels it and places a wheel
     * under it.
     */
    @Override
    public void process(Event event)
    {
        super.process(event);

		if (selectedSlot == -1)
		{
			return;
		}

		if (!acceptsEvent(event))
		{
			event.consume(this);
			return;
		}

		if (event.type == 16)
		{
			setSelectedSlot(-1);
			Pointer pointer = ((PointerEvent)
				event).getPointer();
			if (!pointer.isCancelled())
			{
				pointer.cancel();

				PerspectiveCamera camera = (PerspectiveCamera) getOwner();
				float fx = GeometryUtils.mapToSigned(
					projector.normalizeX(pointer.getX()));
				float fy = GeometryUtils.mapFromSigned(
					projector.normalizeY(pointer.getY()));
				// 29 matches the camera's z set in onStart, and the 11 added to posY matches its
				// height.
				float constant = Math.abs(29f);

				//field of view lines XY = +/-depth * tan(ANGLE_VIEW)
				float posX = constant * fx *
					(float) Math.tan(camera.getFovScale() * 0.5f);
				float posY = constant * fy *
					(float) Math.tan(camera.getViewWidth() * 0.5f);

				Wheel wheel = (Wheel)
					getAgent().spawnNode(20024, 0,
						this);
				wheel.buildWheel(11f + posY);
				wheel.prepareTransform().setTranslation(posX + 0f, 0f,
					0f);
				attachChild(6, wheel);
			}
		}
    }

    public void setFilter(boolean acceptAll, int tag)
    {
        acceptsAllEvents = acceptAll;
        this.filterOwner = tag;
    }

    public void attachChild(int i, SceneNode child)
    {
        visitPair(getChild(i), child);
    }

    /**
     * Events with none of the 0x1bf0 bits pass outright. Others pass when all events are accepted
     * or the pointer's tag equals filterOwner; only in that case is the event cast to
     * PointerEvent.
     */
    public final boolean acceptsEvent(Event event)
    {
        return (event.type & 0x1bf0) == 0
            || (acceptsAllEvents || (((PointerEvent) event).getPointer().
				getTag() == filterOwner));
    }

	/**
	 * waveTypes and waveCounts stay null when the level has no skip pairs, so these getters need a
	 * positive getWaveTypeCount; indexOfWaveType returns -1 instead.
	 */
	public final int getWaveType(int i)
	{
		return waveTypes[i];
	}

	public final int getWaveCount(int i)
	{
		return waveCounts[i];
	}

	public final int indexOfWaveType(int key)
	{
		return waveTypes == null ? -1 : ArrayUtils.indexOf(waveTypes, key);
	}

	protected final SoundBank findLayer()
	{
		return (SoundBank) getObserver();
	}

	public Mount findTopTower()
	{
		SceneNode parent = getChild(4);
		int count = parent.getChildCount();
		return count == 0 ? null : (Mount) parent.getChild(count - 1);
	}

    /**
     * Type 1 starts a boost; any other type becomes the selected slot. A count of -1 is never
     * decremented; otherwise 3 becomes 2. The count after the tap is returned.
     */
    public int consumeWave(int tappedValue)
    {
        switch (waveTypes[tappedValue])
        {
            case 1:
            {
                startBoost();
                break;
            }
            default:
            {
                setSelectedSlot(waveTypes[tappedValue]);
            }
        }

        //sound when tapped
        findLayer().playSoundAt(findLayer().spellSelect);
        if (waveCounts[tappedValue] != -1)
        {
            waveCounts[tappedValue]--;
        }

        return waveCounts[tappedValue];
    }

	/**
	 * Layers 3, 4 and 6 and the wave arrays must exist before SimulationRunner runs, since it
	 * fills and prunes those layers and checks indexOfWaveType.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		GameArena arena = (GameArena) getWorld();
		GeometryFactory eFactory = arena.initEntities();

		SpriteEntity level = getLevelData();

		//create view
		PerspectiveCamera camera = eFactory.createDefaultShader();
		Transform trICE = camera.getTransform();

		camera.setRenderFlag(true);
		trICE.setTranslation(0f, 11f, 29f);
		setChildAt(0, camera);
		setOwner(camera);
		SceneNode backGrnd = arena.getEntity(2);

		Light healthBar =
				(Light) eFactory.newObjectOfTypeOnly(403);
		Light healthBar2 =
				(Light) eFactory.newObjectOfTypeOnly(403);

		healthBar.setLightMode(0);
		healthBar.setArgb(0, 0xff444444);
		healthBar2.setLightMode(1);
		healthBar2.setArgb(0, 0xffbbbbbb);
		healthBar2.prepareTransform().setHomogeneous(-0.7853982f,
				1f, 0, 1f);
		backGrnd.appendChild(healthBar);
		backGrnd.appendChild(healthBar2);
		setChildAt(1, backGrnd);

		SceneNode bg2 = (SceneNode) arena.getCachedEntity(20000, level.getSetIndex());
		setChildAt(5, bg2);

		//preallocate spawnable entities before simulation
		int perSpawnCount = (int) (72f / (12f * EnemyCatalog.speedMultiplier(this.level)))
				* 5 * 4 / 3;
		SceneNode spawnables = arena.spawnEntity(perSpawnCount, true);
		spawnables.addFlags(262160);
		setChildAt(4, spawnables);

		SceneNode drops;

		{
			SceneNode spawners = (SceneNode) arena.newObjectOfTypeOnly(20001);
			ObjectArray found = new ObjectArray(16, 16);
			NodeUtils.findInSet(spawners, 20040, -2, found);
			unitCount = found.getSize();
			Spawner[] data = new Spawner[unitCount];
			found.copyTo(data);
			setChildAt(2, spawners);

			drops = arena.spawnEntity(16, true);
			drops.addFlags(262160);
			setChildAt(3, drops);

			drops = arena.spawnEntity(16, true);
			drops.addFlags(262160);
			setChildAt(6, drops);

			// Pairs are interleaved as type, count: {1, 3, 0, -1} gives types {1, 0} and counts
			// {3, -1}.
			short[] power = level.getSkipPairs();
			if (power != null)
			{
				int spellCount = power.length / 2;
				waveTypes = new int[spellCount];
				waveCounts = new int[spellCount];
				int i1 = 0;
				for (int i = 0; i < spellCount; i++)
				{
					waveTypes[i] = power[i1++];
					waveCounts[i] = power[i1++];
				}
			}

			new SimulationRunner(this).runSimulation(data);
		}

		drops = getChild(6);
		FadeUpdater matrix = (FadeUpdater) arena.newObjectOfTypeOnly(20020);

		//run the emitter five seconds ahead before showing it
		int elapsed = 5000;
		int quant = 33;
		matrix.addFlags(33554432);
		// 5000 ms in 33 ms steps is 152 advances (about 5016 ms), because the last step starts
		// with 17 ms left.
		while (elapsed > 0)
		{
			NodeUtils.advanceAll(matrix, quant);
			elapsed -= quant;
		}

		//position
		matrix.prepareTransform().setTranslation(0, 0, -54f);

		drops.appendChild(matrix);
		
		turretA = (Billboard) arena.getCachedEntity(20026, 0);
		turretB = (Billboard) arena.getCachedEntity(20026, 1);
		turretC = (Billboard) arena.getCachedEntity(20026, 2);
		drops.appendChild(turretA);
		drops.appendChild(turretB);
		drops.appendChild(turretC);

		updateBounds(bounds);
	}

	@Override
	protected void onStateChanged(int newState)
	{
		super.onStateChanged(newState);
		if (pendingCombo != null)
		{
			finishCombo();
		}
		getCurrentLayer().reapplyState(0);
	}

	/**
	 * Acts only while health is above 0. The grunt plays unless a shake is running, and preview
	 * levels lose no health. Health at or below 0 is pinned to 0 and sets state 5; otherwise a 500
	 * ms shake starts. Health 2 with damage 3 gives 0 and state 5.
	 */
	void takeDamage(int damage)
	{
		if (health > 0)
		{
			if (shakeTime == 0)
			{
				findLayer().playSoundAt(findLayer().grunt);
			}

			//register damage
			if (!isPreview())
			{
				health -= damage;
			}
			if (health <= 0)
			{
				health = 0;
				setState(5);
			}
			else
			{
				shakeTime = 500f;
			}
		}
	}

	@Override
	protected int getScoreAt(int index)
	{
		// Index 1 gives experience from stored score 0 and health. Index 2 sums each wave type's
		// bonus for its remaining count. Any other index returns stored score 0.
		int result = 0;
		int waveStartValue = getStoredScore(0);

		switch (index)
		{
			case 1:
			{
				result = EnemyCatalog.experienceFor(waveStartValue, getHealth());
				break;
			}
			case 2:
			{
				int n = getWaveTypeCount();
				int i1;
				for (int i = 0; i < n; i++)
				{
					i1 = getWaveType(i);
					result += EnemyCatalog.bonusFor(waveStartValue, i1,
						getWaveCount(i));
				}
				break;
			}
			default:
			{
				result = waveStartValue;
				break;
			}
		}

		return result;
	}

	@Override
	protected String stateName(int index)
	{
		String str;
		switch (index)
		{
			case 6:
				str = "STATE_COMPLETE";
				break;
			case 5:
				str = "STATE_FAILED";
				break;
			default:
				str = super.stateName(index);
				break;
		}

		return str;
	}

	public int getCategory()
	{
		return 3;
	}

	public final int getHealth()
	{
		return this.health;
	}

	public final SpriteEntity getLevelData()
	{
		return (SpriteEntity) getInfo();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		getLevelData().resetFrame();
	}

	/**
	 * Adds bonus points to the level score; -1 adds none.
	 */
	void addBonus(int bonus)
	{
		if (bonus != -1)
		{
			addScore(0, bonus);
		}
	}

	/**
	 * The tutorial level (a SiegeUnit) is a preview: no damage, no score, and its looping spawner
	 * is pre-run only until two units are out.
	 */
	final boolean isPreview()
	{
		return getInfo() instanceof SiegeUnit;
	}

	void startBoost()
	{
		boostTimer = boostDuration;
	}

	public final int getBoostTimer()
	{
		return boostTimer;
	}

	public final int getRageTimer()
	{
		return rageTimer;
	}

	public final int getElapsedTime()
	{
		return elapsedTime;
	}

	public final int getCompletionTimer()
	{
		return completionTimer;
	}

	public final int getWaveTypeCount()
	{
		return waveTypes == null ? 0 : waveTypes.length;
	}

	public final int getSelectedSlot()
	{
		return selectedSlot;
	}
}
