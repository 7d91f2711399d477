// Stand-in for LG's Real3D display SDK (a device add-on, not served): only the members the project
// calls. It keeps the stereo settings given for the surface; there is no stereo display to apply them.
package com.lge.real3d;

import android.view.SurfaceHolder;

public class Real3D {
    public final SurfaceHolder holder;
    public Real3DInfo info;

    public Real3D(SurfaceHolder holder) {
        this.holder = holder;
    }

    public void setReal3DInfo(Real3DInfo info) {
        this.info = info;
    }
}
