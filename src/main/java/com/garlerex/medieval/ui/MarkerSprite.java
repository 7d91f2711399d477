/*
 * Map marker for one unit of a group, whose face model and tint follow the unit's best grade and
 * which draws trail links to connected units. bind must run before drawPath, since drawPath reads
 * the bound unit. A 256 event while in state 0 moves it to state 3 with a tint of -1, and
 * advanceDepth returns it to state 0 with the grade colour once depth passes 250.
 */
package com.garlerex.medieval.ui;

import com.garlerex.medieval.ArenaUtil;
import com.garlerex.medieval.arena.EnemyCatalog;
import com.garlerex.medieval.arena.KillAchievement;
import com.garlerex.medieval.arena.SpriteEntity;
import com.garlerex.medieval.arena.UnitGroup;
import com.nornetor.world.entity.GroupEntity;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.engine.event.Event;
import com.nornetor.level.LevelSetSave;
import com.nornetor.render.anim.ColorUtil;

public class MarkerSprite extends GroupEntity
{
  private int lastColor;
  private SpriteEntity unit;
  private KillAchievement mapData;

  public MarkerSprite(MapScene scene)
  { super(scene, 20004);
    // With this start value, the first drawPath applies a face unless the grade is also
    // Integer.MIN_VALUE.
    lastColor = Integer.MIN_VALUE;
  }

  private void applyColor(int val)
  { int skin = (val == Integer.MIN_VALUE || val == -1) ? 0 : 1;
    SceneNode face = (SceneNode)getPool().newObjectOfSubtype(20005, skin);
    face.setBits(2, 256);
    setChildAt(0, face);
    refreshColor();
  }

  private void refreshColor()
  { setColor(EnemyCatalog.colorFor(lastColor));
  }

  private void setColor(int val)
  { ArenaUtil.tint(getRootView(), ColorUtil.scaleRgb(val, 0.3f), ColorUtil.scaleRgb(val, 0.7f));
  }

  @Override
  protected void advanceDepth(int td)
  { super.advanceDepth(td);
    switch (state)
    { case 3:
      { if (getDepth() > 250)
        { setState(2);
          setState(0);
          refreshColor();
        }
        break;
      }
      default: break;
    }
  }

  public void bind(KillAchievement map, int region, int code)
  { UnitGroup list = (UnitGroup)map.getLevelSet(region);
    mapData = map;
    unit = (SpriteEntity)list.getLevel(code);
    initChildrenWithMode(3, false);
    setBits(2, 640);
  }

  /**
   * Updates the face when the grade changes, shows it only for active units, and draws links only
   * for graded units with linked ids. Links are followed only to units in the same set index. A
   * link back from a graded unit with a lower level index is skipped, so units 2 and 5 linked both
   * ways draw their trail once, from unit 2.
   */
  void drawPath(CameraRig rig)
  { MapScene scene = (MapScene)getPool();
    boolean vis = unit.isActive();
    int nextColor = unit.getBestGrade();
    if (nextColor != lastColor)
    { lastColor = nextColor;
      applyColor(nextColor);
    }
    getChild(0).setCacheable(vis);
    if (vis)
    { com.nornetor.b.ak.scene.SceneNode layer = getCurrentLayer();
      (layer == null ? getLayer() : layer).addFlags(304);
      if (lastColor != -1)
      { int maxCd = unit.getIdCount();
        if (maxCd > 0)
        { int regionCode = unit.getTag();
          int set = LevelSetSave.getLevelIndex(regionCode);
          int region = LevelSetSave.getSetIndex(regionCode);
          SceneNode pTrail = scene.getEntity(maxCd);
          for (int linkIdx = 0; linkIdx < maxCd; linkIdx++)
          { int cd = unit.idAt(linkIdx);
            int regionCode2 = LevelSetSave.getSetIndex(cd);
            if (regionCode2 == region)
            { int set2 = LevelSetSave.getLevelIndex(cd);
              UnitGroup list2 = (UnitGroup)mapData.getLevelSet(regionCode2);
              SpriteEntity ue2 = (SpriteEntity)list2.getLevel(LevelSetSave.getLevelIndex(cd));
              boolean notVis2 = ue2.getBestGrade() == -1;
              if (!notVis2 && ue2.containsId(regionCode))
              { if (set2 < set)
                { continue;
                }
              }
              rig.placeTrailPoints(unit.scaleX, unit.scaleZ, ue2.scaleX, ue2.scaleZ);
            }
          }
          setChildAt(2, pTrail);
        }
      }
    }
    if (!vis)
    { rig.onResize(unit.scaleX, unit.scaleZ);
    }
  }

  @Override
  public void process(Event event)
  { if (event.type == 256)
    { if (state == 0)
      { setState(3);
        setColor(-1);
        event.consume(this);
      }
    }
  }
}
