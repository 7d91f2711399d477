package com.garlerex.medieval.ui;

import com.garlerex.medieval.ArenaUtil;
import com.garlerex.medieval.arena.EnemyCatalog;
import com.garlerex.medieval.arena.KillAchievement;
import com.garlerex.medieval.arena.SpriteEntity;
import com.garlerex.medieval.arena.UnitGroup;
import com.nornetor.world.entity.GroupEntity;
import com.nornetor.engine.entity.SceneNode;
import com.nornetor.engine.input.InputEvent;
import com.nornetor.level.LevelSetSave;
import com.nornetor.render.anim.ColorUtil;
import com.nornetor.engine.view.layer.RenderLayer;

public class MarkerSprite extends GroupEntity
{
  private int lastColor;
  private SpriteEntity unit;
  private KillAchievement mapData;

  public MarkerSprite(MapScene scene)
  { super(scene, 20004);
    // MIN_VALUE means no colour has been applied yet, so the first drawPath always sets the face.
    lastColor = Integer.MIN_VALUE;
  }

  private void applyColor(int val)
  { int skin = (val == Integer.MIN_VALUE || val == -1) ? 0 : 1;
    SceneNode face = (SceneNode)world.obtain(20005, skin);
    face.setFlags(2, 256);
    setChildAt(0, face);
    refreshColor();
  }

  private void refreshColor()
  { setColor(EnemyCatalog.colorFor(lastColor));
  }

  private void setColor(int val)
  { ArenaUtil.tint(getRootView(), ColorUtil.shade(val, 0.3f), ColorUtil.shade(val, 0.7f));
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
  { UnitGroup list = (UnitGroup)map.getGroup(region);
    mapData = map;
    unit = (SpriteEntity)list.getUnit(code);
    initChildrenWithMode(3, false);
    setFlags(2, 640);
  }

  void drawPath(CameraRig rig)
  { MapScene scene = (MapScene)world;
    boolean vis = unit.isActive();
    int nextColor = unit.getOwnerColor();
    if (nextColor != lastColor)
    { lastColor = nextColor;
      applyColor(nextColor);
    }
    getChild(0).setCacheable(vis);
    if (vis)
    { RenderLayer layer = getCurrentLayer();
      (layer == null ? getLayer() : layer).addFlags(304);
      if (lastColor != -1)
      { int maxCd = unit.getLinkCount();
        if (maxCd > 0)
        { int regionCode = unit.getCode();
          int set = LevelSetSave.getLevelIndex(regionCode);
          int region = LevelSetSave.getSetIndex(regionCode);
          SceneNode pTrail = scene.createGroup(maxCd);
          for (int linkIdx = 0; linkIdx < maxCd; linkIdx++)
          { int cd = unit.getLink(linkIdx);
            int regionCode2 = LevelSetSave.getSetIndex(cd);
            // Trails are drawn only between units in the same region.
            if (regionCode2 == region)
            { int set2 = LevelSetSave.getLevelIndex(cd);
              UnitGroup list2 = (UnitGroup)mapData.getGroup(regionCode2);
              SpriteEntity ue2 = (SpriteEntity)list2.getUnit(LevelSetSave.getLevelIndex(cd));
              boolean notVis2 = ue2.getOwnerColor() == -1;
              // For two visible units linked both ways, only the one with the smaller level index
              // draws the trail, so it is not drawn twice.
              if (!notVis2 && ue2.isLinkedTo(regionCode))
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
  public void handleEvent(InputEvent event)
  { if (event.type == 256)
    { if (state == 0)
      { setState(3);
        setColor(-1);
        event.consume(this);
      }
    }
  }
}
