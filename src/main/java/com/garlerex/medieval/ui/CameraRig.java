/*
 * Builds the scene node for one map group, holding the terrain, the unit markers, a trail particle
 * system and two camera nodes, and moves those cameras along keyframe paths taken from the terrain
 * model. setup fills child slots 0, 1, 2, 4 and 5. It turns each child of the terrain whose name
 * starts with "Path" into a timed curve, sorted into camera-position and target lists, and sets
 * each unit marker at the terrain height found by a downward ray. refreshMarkers has every marker
 * draw its links, and those links call back into placeTrailPoints and sampleHeight. findLayer
 * picks a random camera path and its matching target path and attaches both to the camera nodes,
 * so setup must run before it.
 */
package com.garlerex.medieval.ui;

import com.garlerex.medieval.arena.KillAchievement;
import com.garlerex.medieval.arena.SpriteEntity;
import com.garlerex.medieval.arena.UnitGroup;
import com.nornetor.b.core.AcceptAll;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.b.composite.Handler2;
import com.nornetor.math.MathUtils;
import com.nornetor.geometry.AxisBox;
import com.nornetor.geometry.Spline;
import com.nornetor.geometry.Ray3D;
import com.nornetor.geometry.VertexBatch;
import com.nornetor.math.scene.RenderUtils;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.b.r.transform.ValueStack;
import com.nornetor.render.vecmath.Vec2Math;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.tags.NameIndex;
import com.nornetor.render.anim.curve.Curve;
import com.nornetor.render.anim.curve.CurveSampler;
import com.nornetor.render.anim.curve.KeyframeCurve;
import com.nornetor.render.anim.curve.LinearCurve;
import com.nornetor.render.anim.curve.MultiChannelSampler;
import com.nornetor.render.anim.curve.ValueCache;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.Skeleton;
import com.nornetor.array.ObjectArray;

public class CameraRig extends SceneNode
{
  private KillAchievement mapData;
  private UnitGroup mapRegion;

  /**
   * Curves from children named "Path_Camera..."; findLayer picks from this list.
   */
  private ObjectArray pathPoints;
  /**
   * Curves from every other "Path..." child; findLayer looks them up by name.
   */
  private ObjectArray pathTargets;
  /**
   * Index of the camera path findLayer chose last, or -1 before the first pick.
   */
  private int lastPath = -1;
  private int sampleCount = 16;
  private int lightKelvin = 5500;

  /**
   * Fixed box that onBounds hands to the trail child in place of a computed one.
   */
  private final AxisBox bounds = new AxisBox();
  /**
   * Scratch objects shared by every sampleHeight call, so each call overwrites the last call's ray
   * and hit results.
   */
  private final Ray3D cameraPos = new Ray3D();
  private final VertexBatch cameraUp = new VertexBatch();
  private final Vec3 lookAt = new Vec3();

  public CameraRig(GameWorld gameWorld)
  { super(gameWorld, 20003);
    initChildrenWithMode(6, false);
    setBits(2, 128);
    bounds.setMinMax(-80, 0, -60, 80, 100, 60);
  }

  /**
   * Turns cumulative distance into milliseconds at topSpeed units per second; times needs one more
   * slot than segmentLengths. Example: segments 5 and 10, length 15, speed 7.5 give totalTime 2000
   * and times [0, 666, 2000].
   */
  private int fillSegmentTimes(int[] times, float[] segmentLengths, float pathLength, float topSpeed)
  { int totalTime = (int)(1000.0f*pathLength/topSpeed);
    int segmentCount = segmentLengths.length;
    float segmentLength = 0.0f; //Transform distance to time as we walk along
    for (int i = 0; i < segmentCount; i++)
    { times[i] = (int)(totalTime*segmentLength/pathLength);
      segmentLength += segmentLengths[i];
    }
    // Last key MUST be exactly time span
    times[segmentCount] = totalTime;
    return totalTime;
  }

  /**
   * Each matching child is cast to Skeleton and its base mesh floats are read as xyz triples. The
   * points are moved into this rig's space and become a keyframe curve whose key times come from
   * the segment lengths.
   */
  private void collectPaths(SceneNode foot, ObjectArray posList, ObjectArray targetList)
  { ObjectArray tmp = foot.getChildren();
    int length2 = tmp.getSize();
    Transform worldMatrix = getTransform();
    // Borrows a scratch transform from the pool; the matching release(1) after the loop must stay
    // paired with it.
    Transform xformStack = worldMatrix.obtain(1);
    for (int i = 0; i < length2; i++)
    { SceneNode obj = (SceneNode)tmp.get(i);
      String name = obj.getName();
      if (obj == null || !name.startsWith("Path"))
      { continue;
      }
      Skeleton rising = (Skeleton)obj;
      float[] data = rising.getBaseMesh().getFloatData();
      int originalCount = data.length/3;
      // The points are made relative to this rig, so the curves are in the same space as the
      // camera nodes they drive.
      obj.computeRelativeTransform(this, xformStack);
      xformStack.transformBatch(data, 0, originalCount, 1, 3);
      // n points give n-1 segment lengths but n key times, matching the extra final slot that
      // fillSegmentTimes writes.
      final float[] localLengths = new float[originalCount-1];
      final float pathLength = Spline.polylineLength3D(data, 0, originalCount, localLengths, false);
      final int[] times = new int[originalCount];
      final float topSpeed = 7.5f;
      fillSegmentTimes(times, localLengths, pathLength, topSpeed);
      final KeyframeCurve path = new KeyframeCurve(times, data, 3, 1);
      path.setLabel(rising.getName());
      // "Path_Camera_3" goes to the position list; any other "Path" name, such as "Path_Target_3",
      // goes to the target list.
      if (name.startsWith("Path_Camera"))
      { posList.add(path);
      }
      else
      { targetList.add(path);
      }
    }
    worldMatrix.release(1);
  }

  /**
   * Replaces node's controller with one that feeds channel 12 from path. Time comes from a linear
   * curve over 0 to the path's max value, based at timeOffset, so a non-zero offset shifts when
   * the track runs.
   */
  private void addPathTrack(SceneNode node, Curve path, int timeOffset)
  { LinearCurve source = new LinearCurve();
    CurveSampler channel = new MultiChannelSampler();
    source.setRange(0, path.getMaxValue());
    source.setBaseAndOrigin((float)timeOffset, 0);
    channel.setChannel(12);
    channel.setSource(path);
    channel.setCurve(source);
    ValueCache keyframeCurve = new ValueCache(1);
    keyframeCurve.addEntry(channel);
    node.setController(keyframeCurve);
  }

  /**
   * Casts a ray straight down from y=1000 above local point (lx, lz), taken into world space by
   * the rig's transform, against the terrain in slot 0. It returns 1000 minus the hit distance, or
   * 0 when nothing is hit; a hit at distance 990 gives height 10.
   */
  float sampleHeight(float lx, float lz)
  { SceneNode terrain = getChild(0);
    Transform pose = getTransform();
    lookAt.setValues(lx, 1000, lz);
    pose.accumulateInto(lookAt, 1);
    cameraPos.set(lookAt.x, lookAt.y, lookAt.z, 0, -1, 0);
    // Clears the previous hit results before the new cast.
    cameraUp.setList((ObjectArray)null, (AcceptAll)null);
    RenderUtils.renderWithState(terrain, terrain.getWorldTransform(), cameraPos, cameraUp);
    float h = 1000;
    if (cameraUp.getValue() != null)
    { h -= cameraUp.getBuffer().get(0);
    }
    else
    { h = 0;
    }
    return h;
  }

  /**
   * Lays particles along the straight line about every 6 units, skipping both ends, each 2.5 above
   * the terrain. Distance 30 gives count 5, so i runs 1 to 3 at t = 0.25, 0.5 and 0.75; a distance
   * under 12 adds nothing.
   */
  void placeTrailPoints(float ax, float az, float bx, float bz)
  { float distance = Vec2Math.distance(ax, az, bx, bz);
    PathTrail trail = (PathTrail)getChild(2);
    int count = (int)(distance/6.0f);
    for (int i = 1; i < count-1; i++)
    { float tt = (float)i/(count-1);
      float cx = ax + (bx - ax)*tt;
      float cz = az + (bz - az)*tt;
      float cy = sampleHeight(cx, cz)+2.5f;
      trail.addParticle(cx, cy, cz, 0.0f, 0.0f, 0.0f, 1.5f);
    }
  }

  /** Builds the rig for one map group: terrain, markers and camera paths.
   */
  public void setup(KillAchievement map, int groupId, Handler2 handler, ValueStack cms)
  { mapData = map;
    mapRegion = (UnitGroup)map.getLevelSet(groupId);
    int groupSize = mapRegion.getLevelCount();
    MapScene scene = (MapScene)getPool();
    GeometryFactory fact = (GeometryFactory)scene.getCamera();
    SceneNode p = scene.getEntity(groupSize);
    SceneNode q = scene.getEntity(1);
    SceneNode mapTrianges = (SceneNode)scene.newObjectOfSubtype(20002, groupId + 0);
    // Each group's rig is shifted 800 units along x per group id.
    prepareTransform().setTranslation(800.0f*groupId, 0, 0);
    // Slot 0 holds the container with the terrain model, slot 1 the marker container sized for
    // groupSize, slot 2 the trail, and slots 4 and 5 the camera nodes findLayer animates.
    q.setChildAt(0, mapTrianges);
    setChildAt(0, q);
    setChildAt(1, p);
    setChildAt(2, (SceneNode)scene.newObjectOfTypeOnly(20008));
    //Camera paths
    setChildAt(4, fact.createDefaultShader());
    setChildAt(5, (SceneNode) fact.newObjectOfTypeOnly(13));
    reset();
    cms.reset();
    pushState(cms, true);
    pathPoints = new ObjectArray(4, 4);
    pathTargets = new ObjectArray(4, 4);
    // Paths are read from the terrain model only after it is attached under slot 0.
    collectPaths(mapTrianges, pathPoints, pathTargets);
    for (int unitId = 0; unitId < groupSize; unitId++)
    { SpriteEntity ent = (SpriteEntity)mapRegion.getLevel(unitId);
      MarkerSprite mks = (MarkerSprite)scene.newObjectOfTypeOnly(20004);
      float lx = ent.scaleX;
      float lz = ent.scaleZ;
      // Needs the terrain already in slot 0, because sampleHeight casts against getChild(0).
      float ly = sampleHeight(lx, lz);
      mks.bind(mapData, groupId, unitId);
      mks.setKind(ent.getTag());
      mks.addListener(handler);
      mks.prepareTransform().setTranslation(lx, ly, lz);
      p.setChildAt(unitId, mks);
    }
    // The rig starts hidden until setVisible(true).
    setVisible(false);
  }

  @Override
  protected void onBounds(AxisBox out)
  { getChild(2).updateBounds(bounds);
  }

  /**
   * Changes caching only for the marker container and the trail, not the terrain or the cameras.
   */
  void setVisible(boolean vis)
  { getChild(1).setCacheable(vis);
    getChild(2).setCacheable(vis);
  }

  final MarkerSprite getMarker(int slotId)
  { SceneNode markers = getChild(1);
    return (MarkerSprite)markers.getChild(slotId);
  }

  /**
   * Reserves 256 trail particles, then each marker adds its link particles through
   * placeTrailPoints.
   */
  void refreshMarkers()
  { SceneNode markers = getChild(1);
    int count = markers.getChildCount();
    PathTrail trail = (PathTrail)getChild(2);
    trail.allocate(256);
    for (int i = 0; i < count; i++)
    { MarkerSprite mks = (MarkerSprite)markers.getChild(i);
      mks.drawPath(this);
    }
  }

  void onResize(float px, float pz)
  {
  }

  /**
   * When more than one camera path exists, picks again until the index differs from the previous
   * pick. The number after the 12-character prefix is parsed, so "Path_Camera_3" gives 3, and the
   * curve "Path_Target_3" is then sought.
   */
  void findLayer()
  { SceneNode cxt = getChild(4);
    SceneNode cxt2 = getChild(5);
    int count = pathPoints.getSize();
    int pathIndex = MathUtils.randomInt(count);
    while (count > 1 && lastPath != -1 && lastPath == pathIndex)
    { pathIndex = MathUtils.randomInt(count);
    }
    lastPath = pathIndex;
    Curve cr = (Curve)pathPoints.get(pathIndex);
    int codex = Integer.parseInt(cr.getName().substring("Path_Target".length()+1));
    Curve cr2;
    int delay;
    int targetIndex = NameIndex.indexOfName(pathTargets, "Path_Target_" + codex);
    // With no matching target, the target node follows the camera's own curve with a 1000 ms
    // offset.
    if (targetIndex == -1)
    { cr2 = cr;
      delay = 1000;
    }
    else
    { cr2 = (Curve)pathTargets.get(targetIndex);
      delay = 0;
    }
    addPathTrack(cxt, cr, 0);
    addPathTrack(cxt2, cr2, delay);
    cxt.setOwner(cxt2, 2);
    setState(0);
  }
}
