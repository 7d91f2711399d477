/*
 * Render context for the campaign map screen that builds its scene objects from numeric type codes
 * and loads their shared assets. createObject maps codes 13 and 20000 to 20008 to the map layer,
 * rig, markers, trail, billboard and particle objects, and sends anything left unhandled to the
 * base class. Assets are requested in apply and built in load: the marker and tick models once,
 * and per-group map models whose ids setMarkerShown queues. apply also responds to message pairs
 * by refreshing which group models are shown, and setMap creates or tears down the map layer.
 */
package com.garlerex.medieval.ui;

import com.garlerex.medieval.ArenaUtil;
import com.garlerex.medieval.arena.AnimatedSprite;
import com.garlerex.medieval.arena.KillAchievement;
import com.garlerex.medieval.arena.UnitGroup;
import com.nornetor.app.screen.GameEngine;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.b.records.PairList;
import com.nornetor.tags.NameLookup;
import com.nornetor.render.anim.BaseRenderContext;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.LayeredMeshRenderer;
import com.nornetor.b.o.d.particles.emitter.FadeUpdater;
import com.nornetor.b.o.d.particles.emitter.ParticleSystem;
import com.nornetor.b.o.text.TextLayout;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.settings.PropertyStore;
import com.nornetor.array.ArrayUtils;

public class MapScene extends BaseRenderContext
{
  private ArmyView         mapLayer;
  private KillAchievement  mapData;
  private final NameLookup  assets;
  private final GeometryFactory engine;

  private Bitmap2 fogTexture;
  private Bitmap2 skyTexture;
  /**
   * -1 means no request pending; apply sets these ids and load turns them into models.
   */
  private int markerTextureId = -1;
  private int tickTextureId   = -1;

  private SceneNode markerNode;
  private SceneNode tickNode;
  private TextLayout listener2;
  /**
   * Parallel per-group arrays: a pending resource id or -1, and the built model or null. Both are
   * sized when the 20000 object is created.
   */
  private int[] markerIds;
  private SceneNode[] markerNodes;

  public MapScene(GameEngine screen, TextLayout listener)
  { super(screen.getScene(), screen.getStereoScene().getFactory(), screen.getPhysics(), screen.getConfig().getInt("CPU_RATING"), screen.getLayers(), screen.getInputState(), (LayeredMeshRenderer)screen.getStereoScene().getFactory().newObjectOfTypeOnly(105));
    this.engine = screen.getStereoScene().getFactory();
    this.assets = screen.getSceneManager();
    this.listener2 = listener;
    setRenderer(new OverviewCamera(engine));
  }

  /**
   * Skips locked groups unless showAll is on, leaving their state unchanged. For the rest, the
   * shown state comes from ArmyView.isSelected with the current level and type.
   */
  private void updateMarkers(int type)
  {
    int count = mapData.getLevelSetCount();
    int code = mapData.getCurrentLevel();
    for (int uid = 0; uid < count; uid++)
    { UnitGroup list = (UnitGroup)mapData.getLevelSet(uid);
      if (!list.isUnlocked() && !ArenaUtil.showAll())
      { continue;
      }
      setMarkerShown(uid, ArmyView.isSelected(uid, code, type));
    }
  }

  /**
   * Enabling queues a model request only when the group has neither a built model nor a pending
   * id. Disabling disposes a built model and clears its slot.
   */
  private void setMarkerShown(int uid, boolean enabled)
  {
    if (enabled)
    { if (markerNodes[uid] == null && markerIds[uid] == -1)
      { UnitGroup list = (UnitGroup)mapData.getLevelSet(uid);
        markerIds[uid] = getFactory().acquireWith("Map/" + list.getKey(), 0x0e, 1, ArenaUtil.defaultSettings());
      }
    }
    else if (markerNodes[uid] != null)
    { markerIds[uid] = -1;
      markerNodes[uid].dispose();
      markerNodes[uid] = null;
    }
  }

  @Override
  protected Object createObject(int cls, int code, Object obj)
  { Object result = null;
    switch (cls)
    { case 13:
      { SceneNode depEntity = new SceneNode(this, cls, code);
        depEntity.setBits(2, 128);
        result = depEntity;
        break;
      }
      case 20000:
      { KillAchievement map = (KillAchievement)obj;
        int length = map.getLevelSetCount();
        markerIds = new int[length];
        // Every group starts with no pending model request.
        ArrayUtils.fill(markerIds, -1, 0, markerIds.length);
        markerNodes = new SceneNode[length];
        result = new ArmyView(this, map, getRenderer());
        break;
      }
      case 20001:
      { SceneNode background = engine.createBillboard(1000, 1000, skyTexture, 0.0f);
        result = background;
        background.reset();
        break;
      }
      case 20002:
      { result = markerNodes[0 + code];
        break;
      }
      case 20003:
      { result = new CameraRig(this);
        break;
      }
      case 20004:
      { result = new MarkerSprite(this);
        break;
      }
      case 20005:
      { if (code == 0)
        { result = markerNode.copy();
        }
        else
        { result = tickNode.copy();
        }
        break;
      }
      case 20006:
      { FadeUpdater anim = new FadeUpdater(this, cls, code, fogTexture, -1, 0xFFFFFF);
        result = anim;
        anim.setRotationSpeed(0.0f);
        break;
      }
      case 20007:
      { result = new AnimatedSprite(this, cls, code, (ParticleSystem)obj, 10.0f, 0.35f, 0.060000002f);
        break;
      }
      case 20008:
      { result = new PathTrail(this, fogTexture);
        break;
      }
    }
    // Codes not matched above, and cases that produced null, fall through to the base class.
    if (result == null)
    { result = super.createObject(cls, code, obj);
    }
    return result;
  }

  @Override
  protected void onDestroy()
  { super.onDestroy();
    // The map layer is disposed before the shared models and textures are released.
    setMap(null);
    fogTexture = ArenaUtil.release(fogTexture);
    skyTexture = ArenaUtil.release(skyTexture);
    markerNode = ArenaUtil.release(markerNode);
    tickNode = ArenaUtil.release(tickNode);
  }

  public void setMap(KillAchievement map)
  { if (map != null)
    { if (mapLayer == null)
      { mapLayer = (ArmyView)newObjectOfType(20000, map);
      }
    }
    else if (mapLayer != null)
    { mapLayer.refreshChildren(0);
      mapLayer.dispose();
      mapLayer = null;
      updateMarkers(0);
    }
    mapData = map;
  }

  @Override
  public void load(ResourceBank bank)
  { super.load(bank);
    // A non-zero id here means apply queued the marker and tick requests together, so both are
    // built in the same step.
    if (markerTextureId != -1)
    { markerNode = ArenaUtil.buildModel(bank, markerTextureId, engine, 45.0f);
      markerTextureId = -1;
      tickNode = ArenaUtil.buildModel(bank, tickTextureId, engine, 45.0f);
      tickTextureId = -1;
    }
    if (markerIds != null)
    { for (int i = 0; i < markerIds.length; i++)
      { if (markerIds[i] != -1)
        { markerNodes[i] = ArenaUtil.buildModel(getFactory(), markerIds[i], engine, 10.0f);
          // Each group model gets a fixed transform component of -π/2 radians.
          markerNodes[i].prepareTransform().setComponents(1, -1.5707964f, 0.0f, 1.0f, 0.0f);
          markerIds[i] = -1;
        }
      }
    }
  }

  @Override
  public void apply(ResourceBank simple, PairList messages)
  { super.apply(simple, messages);
    if (markerNode == null)
    { markerTextureId = ArenaUtil.requestModel(simple, "Map/marker", null);
      tickTextureId = ArenaUtil.requestModel(simple, "Map/tick", null);
      fogTexture = (Bitmap2)simple.getResource("Effect/fog_final_128.png", 2);
      skyTexture = (Bitmap2)simple.getResource("Map/MapSky.jpg", 2);
    }
    if (mapData == null || messages == null)
    { // empty
    }
    else if (messages.containsPair(503, 4))
    { updateMarkers(2);
    }
    else if (messages.containsPair(503, 1))
    { updateMarkers(1);
    }
    else if (messages.containsFirst(524))
    { mapLayer.refreshChildren(0);
      updateMarkers(0);
    }
  }

  @Override
  protected void initDefaultFlags(PropertyStore store)
  { super.initDefaultFlags(store);
    applyFlags(store, false);
  }

  public final ArmyView getMapLayer()
  { return mapLayer;
  }
}
