/*
 * Builds a 3D scene entity that shows one camera rig per unit group of a KillAchievement model and
 * moves a camera between them. The constructor calls setModel, which fills child slots: camera in
 * 0, lights in 1, fog in 3 and in 4 a container whose children are the per-group rigs.
 * refreshChildren creates, refreshes or drops rigs for a view mode and then adjusts the selection
 * through setSelectedIndex, which starts a zoom toward the chosen rig. advanceDepth reads
 * getDepth() as the animation clock, places the camera over the selected rig and keeps the fog
 * under the current rig. The fields selectedIndex and pendingIndex are shared by these methods,
 * with -1 meaning none.
 */
package com.garlerex.medieval.ui;

import com.garlerex.medieval.ArenaUtil;
import com.garlerex.medieval.app.BookScreen;
import com.garlerex.medieval.arena.KillAchievement;
import com.garlerex.medieval.arena.UnitGroup;
import com.nornetor.app.screen.AppScreen;
import com.nornetor.b.composite.Handler2;
import com.nornetor.b.composite.Tag;
import com.nornetor.render.anim.Interpolator;
import com.nornetor.render.anim.curve.CurveFactory;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.Light;
import com.nornetor.gfx.vertex.PerspectiveCamera;
import com.nornetor.level.LevelSetSave;
import com.nornetor.math.MathUtils;
import com.nornetor.geometry.AxisBox;
import com.nornetor.b.r.transform.DefaultTarget;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.b.r.transform.TransformStack;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.world.entity.ActorEntity;
import com.nornetor.world.entity.SceneNode;

public class ArmyView extends ActorEntity implements Handler2
{
	/**
	 * Interpolator handed to ArenaUtil.applyTexture by applyChildTexture.
	 */
	public final Interpolator renderer;

	private KillAchievement model;
	private AppScreen screen;
	private Vec3 transform = new Vec3();
	private Vec3 offsetTransform = new Vec3();
	/**
	 * Camera height the zoom ends at; setSelectedIndex sets it from fixedHeight.
	 */
	private float targetOffset;
	/**
	 * getDepth() value at which the zoom started; Integer.MIN_VALUE means no zoom is running,
	 * which isAnimationDone tests.
	 */
	private int animStartTime = Integer.MIN_VALUE;
	private DefaultTarget lookAt = new DefaultTarget();
	private float[] tmpVector = new float[4];
	private Vec3 targetPosition = new Vec3();
	private Vec3 targetRotation = new Vec3();
	private AxisBox bounds = new AxisBox();
	/**
	 * Group whose rig the camera currently frames, or -1.
	 */
	private int selectedIndex = -1;
	/**
	 * Group whose rig takes ownership when nothing is selected, or -1; setSelectedIndex copies
	 * every new selection here.
	 */
	private int pendingIndex = -1;

	public ArmyView(MapScene scene, KillAchievement model, Interpolator renderer)
	{
		super(scene);

		this.renderer = renderer;

		initChildrenWithMode(5, false);
		setBits(2, 128);
		getLayer().setFlagBits(319);

		setModel(model);
	}

	/**
	 * Turns both z offsets into angles seen from distance dist, takes the angle halfway between
	 * them and maps it back to a z offset; for example dist 200, startZ 0, endZ 200 gives 0 and 45
	 * degrees, a midpoint of 22.5 degrees, tan about 0.414, so about 82.8.
	 */
	private static float tiltOffset(float dist, float startZ, float endZ)
	{
		float start = (float) Math.atan(startZ / dist);
		float end = (float) Math.atan(endZ / dist);

		float tilt = 0.5F;
		float tiltedAngle = start + (end - start) * tilt;

		return (float) Math.tan(tiltedAngle) * dist;
	}

	/**
	 * Without castle bounds the look-ahead is simply the unit bounds' max z. With them, startZ is
	 * the unit max z measured from the castle's max z, endZ adds the castle depth, and the tilted
	 * result then grows by castle height over the remaining distance: dist 200 and height 50 give
	 * bump 50/150, so the offset rises by a third.
	 */
	private static float computeOffset(float dist, AxisBox unitBounds, AxisBox castleBounds)
	{
		float offset;
		if (castleBounds == null)
		{
			offset = unitBounds.getMaxZ();
		}
		else
		{
			float startZ = unitBounds.getMaxZ() - castleBounds.getMaxZ();
			float endZ = castleBounds.getDepth() + startZ;
			offset = tiltOffset(dist, startZ, endZ);

			float bumpOffset = dist - castleBounds.getHeight();

			float bump = castleBounds.getHeight() / bumpOffset;
			offset += Math.abs(bump) * offset;
		}
		return offset;
	}

	/**
	 * Returns a constant 200 whatever camera, node or bounds it is given.
	 */
	private static float fixedHeight(PerspectiveCamera camera, SceneNode node, AxisBox bounds)
	{
		return 200;
	}

	private void setModel(KillAchievement model)
	{
		this.model = model;

		// The pool this entity was created in is the MapScene; its camera doubles as the
		// GeometryFactory for the camera and lights.
		final MapScene scene = (MapScene) getPool();
		GeometryFactory factory = (GeometryFactory) scene.getCamera();
		PerspectiveCamera cam = factory.createDefaultShader();

		// The camera starts 240 units up on y.
		cam.prepareTransform().setTranslation(0, 240, 0);

		setChildAt(0, cam);
		// The camera owns the view until a selection is cleared and finishChild hands ownership to
		// a rig.
		setOwner(cam);

		SceneNode fogNode = (SceneNode) scene.newObjectOfTypeOnly(20001);

		setChildAt(3, fogNode);
		// Slot 4 gets the scene entity looked up by the model's group count; getChild2 and
		// refreshChildren treat its children as rigs indexed by group.
		setChildAt(4, scene.getEntity(model.getLevelSetCount()));

		// Add lighting
		SceneNode lightGroup = scene.getEntity(2);

		// Two lights of object type 403: t1 in mode 0 with grey colour, t2 in mode 1 with white
		// colour and a transform of -π/4 on the x axis.
		Light t1 = (Light) factory.newObjectOfTypeOnly(403);
		Light t2 = (Light) factory.newObjectOfTypeOnly(403);
		t1.setLightMode(0);
		t1.setArgb(0, 0xff444444);
		t2.setLightMode(1);
		t2.setArgb(0, 0xffffffff);
		t2.prepareTransform().setHomogeneous(-0.7853982F, 1, 0, 0);

		lightGroup.appendChild(t1);
		lightGroup.appendChild(t2);

		setChildAt(1, lightGroup);
		setState(2);
	}

	/**
	 * Only stamps the current depth; advanceDepth measures zoom progress from this value.
	 */
	private void startAnimation(float[] endOrientation)
	{
		animStartTime = getDepth();
	}

	/**
	 * Returns whether the group at the given index is shown in the given view mode.
	 * @param index The index of the group
	 * @param selectedIndex The selected group of the model
	 * @param mode The view mode: 0 shows nothing, 2 shows every group, otherwise only the selected one
	 * @return true if the group is shown
	 */
	static boolean isSelected(int index, int selectedIndex, int mode)
	{
		return mode != 0 && (mode == 2 || index == selectedIndex);
	}

	/**
	 * Allocates a rig of object type 20003 from the pool and binds it to the model, its group
	 * index and this view.
	 */
	private CameraRig createChild(int index)
	{
		final CameraRig changed = (CameraRig) getPool().newObjectOfTypeOnly(20003);

		changed.setup(model, index, this, getStateIndicator());

		return changed;
	}

	/**
	 * Returns the rig stored at the group index in the slot 4 container; it is null where
	 * refreshChildren never created one or removed it.
	 */
	private final CameraRig getChild2(int index)
	{
		return (CameraRig) getChild(4).getChild(index);
	}

	private void setChildActive(int index, boolean active)
	{
		getChild2(index).setVisible(active);
	}

	private void setPendingIndex(int pending)
	{
		this.pendingIndex = pending;
	}

	/**
	 * Calls findLayer on the rig, then makes the rig's child 4 the owner.
	 */
	private void finishChild(int lastSelected)
	{
		final CameraRig last = getChild2(lastSelected);
		last.findLayer();

		setOwner(last.getChild(4));
	}

	@Override
	protected void advanceDepth(int depth)
	{
		super.advanceDepth(depth);

		CameraRig current;


		// With no selection, ownership moves to the pending rig only once its child 5 reports no
		// depth limit, so this check repeats on later calls until that holds.
		if (selectedIndex == -1)
		{
			int previous = pendingIndex;
			current = getChild2(previous);

			if (!current.getChild(5).hasDepthLimit())
			{
				finishChild(previous);
			}
		}
		else
		{
			int index = selectedIndex;
			current = (CameraRig) getChild(4).getChild(index);

			current.getTransform();

			// Rigs are laid out 800 units apart on x, so group 2 sits at x = 1600.
			final float height = 800.0F * index;

			SceneNode owner = getOwner();

			Transform cameraTransform = owner.prepareTransform();

			float offset;
			if (animStartTime != Integer.MIN_VALUE)
			{
				// Animate the zoom
				float t = MathUtils.clampFloat((getDepth() - animStartTime) / 2000.0F, 0, 1);

				t = CurveFactory.quarterSine(t);

				offset = (targetOffset - 20) * t + 20;
				// At the end of the zoom the start time is cleared, so isAnimationDone turns true,
				// and the offset snaps to the exact target.
				if (t == 1)
				{
					animStartTime = Integer.MIN_VALUE;
					offset = targetOffset;
				}
			}
			else
			{
				offset = targetOffset;
			}

			AxisBox unitBounds = current.getBounds();
			AxisBox castleBounds = current.getChild(1).getBounds();

			float zOffset = unitBounds.maxZ + 0;

			// Distance the look target lies ahead of the camera along z
			float addToOffset = computeOffset(offset, unitBounds, castleBounds);
			// The eye sits at the rig's x, at height offset, and at the unit bounds' max z.
			transform.setValues(height, offset, zOffset);
			cameraTransform.setVector(transform);

			// The target point is at ground level, addToOffset further back along z than the eye.
			offsetTransform.setValues(height, 0, zOffset - addToOffset);
			cameraTransform = owner.prepareTransform();
			// Transform is fetched again after setVector, then set from the eye, the target and
			// Vec3.unitY as the up vector.
			cameraTransform.blendThreeVectors(transform, offsetTransform, Vec3.unitY);
		}

		final SceneNode fog = getChild(3);

		// The transform field is reused as scratch to read the current rig's position, after the
		// eye position was already applied.
		current.getTransform().getVector(transform);

		// The fog follows the rig horizontally only
		final Transform fogTransform = fog.prepareTransform();
		fogTransform.setTranslation(transform.x, 0, transform.z);
	}

	public void applyChildTexture(int index, int markerIndex, AxisBox bounds)
	{
		final CameraRig child = getChild2(index);
		// Passes the secondary shape of one marker on the group's rig, with the renderer and
		// bounds, to ArenaUtil.applyTexture.
		ArenaUtil.applyTexture(this, child.getMarker(markerIndex).getShape().getSecondary(), renderer, bounds);
	}

	public void setScreen(AppScreen screen)
	{
		this.screen = screen;
		// Flag bits 319, the same ones the constructor sets, are on only while the screen is a
		// BookScreen; any other screen or null clears them to 0.
		if (this.screen instanceof BookScreen)
		{
			getCurrentLayer().setFlagBits(319);
		}
		else
		{
			getCurrentLayer().setFlagBits(0);
		}
	}

	@Override
	public boolean allow(Tag sender, int eventType, int targetId)
	{
		// Every event is allowed through to dispatch.
		return true;
	}

	// Creates, refreshes or removes the camera rig of each group for the given view mode
	public void refreshChildren(int mode)
	{
		final SceneNode cameraRig = getChild(4);

		int groups = model.getLevelSetCount();
		// The local selectedIndex is the model's current level and shadows the field of the same
		// name.
		int selectedIndex = model.getCurrentLevel();

		for (int i = 0; i < groups; i++)
		{
			UnitGroup group = (UnitGroup) model.getLevelSet(i);
			// Locked groups are skipped unless ArenaUtil.showAll() is true, so their slots keep
			// whatever rig they had.
			if (group.isUnlocked() || ArenaUtil.showAll())
			{
				final CameraRig rig = (CameraRig) cameraRig.getChild(i);
				boolean show = isSelected(i, selectedIndex, mode);

				if (rig == null)
				{
					if(show)
					{
						final CameraRig changed = createChild(i);
						changed.refreshMarkers();
						cameraRig.setChildAt(i, changed);
					}
				}
				else
				{
					if (show)
					{
						rig.refreshMarkers();
					}
					else
					{
						// A rig that should no longer be shown is removed from its slot, not
						// hidden.
						cameraRig.setChildAt(i, (SceneNode) null);
					}
				}
			}
		}

		// Mode 1 clears the selection through setSelectedIndex(-1), unless nothing is selected and
		// a pending rig already exists; mode 0 only resets both indices and moves no ownership;
		// mode 2 leaves the selection as it is.
		if (mode == 1)
		{
			if (this.selectedIndex != -1 || pendingIndex == -1)
			{
				setSelectedIndex(-1);
			}
		}
		else if(mode == 0)
		{
			this.selectedIndex = -1;
			pendingIndex = -1;
		}
	}

	@Override
	public void dispatch(Tag sender, int eventType, int targetId)
	{
		if (sender instanceof MarkerSprite)
		{
			// The sprite's tag is a packed level id that LevelSetSave splits into set and level
			// index; the event is forwarded only when the screen is a BookScreen and targetId is
			// 2.
			int takenLevelId = ((SceneNode) sender).getTag();
			if (screen instanceof BookScreen && targetId == 2)
			{
				BookScreen bookScreen = (BookScreen) screen;
				bookScreen.onItemUsed(LevelSetSave.getSetIndex(takenLevelId), LevelSetSave.getLevelIndex(takenLevelId));
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	public final boolean isAnimationDone()
	{
		return animStartTime == Integer.MIN_VALUE;
	}

	public void setSelectedIndex(int newSelected)
	{
		// The previously selected rig is hidden before the field changes, because afterwards its
		// index is lost.
		if (selectedIndex != -1)
		{
			setChildActive(selectedIndex, false);
		}

		this.selectedIndex = newSelected;

		if (selectedIndex != -1)
		{
			SceneNode camera = getChild(0);

			TransformStack cameraTransform = (TransformStack) camera.getTransform();

			setChildActive(newSelected, true);

			CameraRig rig = getChild2(newSelected);
			TransformStack rigTransform = (TransformStack) rig.getTransform();

			// Flat box spanning 160 on x and 120 on z, passed to fixedHeight.
			bounds.setMinMax(-80, 0, -60, 80, 0, 60);

			cameraTransform.getVector(targetPosition);
			rigTransform.getVector(targetRotation);

			// Orientation from the camera position toward the rig position with y as up; tmpVector
			// receives it.
			lookAt.setLookAt(targetPosition, targetRotation, Vec3.unitY);
			lookAt.getOrientation(tmpVector);

			setOwner(camera);
			// set animation between current orientation and target orientation
			startAnimation(tmpVector);

			targetOffset = fixedHeight((PerspectiveCamera) camera, rig, bounds);
			// The selected rig becomes pending, so clearing the selection later returns ownership
			// to it.
			setPendingIndex(selectedIndex);
		}
		else
		{
			// When clearing with nothing pending, the model's current level is used; a rig must
			// exist at that index for finishChild.
			if (pendingIndex == -1)
			{
				setPendingIndex(model.getCurrentLevel());
			}
			finishChild(pendingIndex);
		}
	}
}
