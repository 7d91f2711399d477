/*
 * Particle system for map trails whose particles are added only from outside through addParticle,
 * as CameraRig.placeTrailPoints does. Because updateParticles is overridden to emit nothing, the
 * trail holds just the points placed. createState adds a colour state with fixed mode, step and
 * radius settings to the base appearance.
 */
package com.garlerex.medieval.ui;

import com.nornetor.world.entity.GameWorld;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.ParentNode;
import com.nornetor.sprite.appearance.Appearance;
import com.nornetor.sprite.appearance.ColorState;
import com.nornetor.b.o.d.particles.emitter.ParticleSystem2;
import com.nornetor.drawable.sprite.Bitmap2;

public class PathTrail
  extends ParticleSystem2
{
  protected PathTrail(GameWorld simple, Bitmap2 texture)
  { super(simple, 20008, 0, 5, texture, 1, 1, 0xFFD2691E, 0xFFD2691E);
    setBits(2, 32);
  }

  @Override
  protected ParentNode createState(GeometryFactory obj)
  { Appearance state = (Appearance)super.createState(obj);
    ColorState cs = (ColorState)obj.newObjectOfTypeOnly(ColorState.CODE_COLOR_STATE);
    cs.setMode(4, 5);
    cs.setSteps(6);
    cs.setRadius(0.01f);
    state.setColorState(cs);
    return state;
  }

  @Override
  protected void updateParticles(float particleTime)
  { //do not add particles
  }
}
