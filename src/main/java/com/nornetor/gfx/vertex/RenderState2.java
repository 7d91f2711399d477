/*
 * Keeps the renderer's registry of surface states. acquireTexture looks up a matching RenderState
 * by linear search, has the GeometryFactory create one when allowed, registers it with an
 * increasing id and can pin it with flag 32. States whose reference count is 0 are removed and
 * unpinned, either on request or on every onRefresh. It also answers capability questions from the
 * property values that configure seeds. Vertex attribute unit codes are resolved against a
 * per-kind table of supported codes.
 */
package com.nornetor.gfx.vertex;

import com.nornetor.array.ArrayUtils;
import com.nornetor.array.ObjectArray;
import com.nornetor.flags.FlagUtil;
import com.nornetor.render.anim.Drawable;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.drawable.sprite.BitmapFontLoader;
import com.nornetor.drawable.sprite.FontResource;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.settings.PropertyStore;
import com.nornetor.b.support.ArrayTypes;
import com.nornetor.engine.ui.input.InputManager;

public abstract class RenderState2 extends FontResource {
    private ObjectArray textures = new ObjectArray();
    /**
     * Ids start at 1000 and are assigned once per registration, so none is reused after a state is
     * removed.
     */
    private int nextTextureId = 1000;
    protected final BitmapFontLoader deviceState;
    /**
     * One row of supported unit codes per kind; the first entry of each row is that kind's
     * default.
     */
    private final int[][] unitTable;
    private Lens stateTracker;
    private boolean dirty;

    protected RenderState2(ResourceBank resources,
            BitmapFontLoader deviceState, GeometryFactory nodes,
            int[][] unitTable) {
        super(resources, nodes);
        this.deviceState = deviceState;
        this.unitTable = unitTable;
        this.stateTracker = new Lens();
    }

    /**
     * Returns the first registered state whose matches call accepts all seven parameters, or null.
     */
    private static RenderState findTexture(ObjectArray textures, Bitmap2 tex,
            int ct, int ma, int mi, int dept, int alph, boolean cube) {
        int count = textures.getSize();

        for (int i = 0; i < count; ++i) {
            RenderState te = (RenderState) textures.get(i);
            if (te.matches(tex, ct, ma, mi, dept, alph, cube)) {
                return te;
            }
        }

        return null;
    }

    public final int getMaxLights() {
        return this.bufferStore.getInt("maxLights");
    }

    public final boolean supportsStereo3D() {
        return this.bufferStore.getBoolean("stereo3DHardware")
                || this.bufferStore.getBoolean("stereo3DAnaglyph");
    }

    public final boolean supportsAlphaPremultiply() {
        return this.bufferStore.getBoolean("tex2DAlphaPremultiplyPreferred");
    }

    // tries the related format first, then the normalized one, then the kind's default
    public final int resolveUnit(int kind, int unit) {
        // Example for unit 0: try 0, then fallback 1, then normalized 128, and if that is
        // unsupported the kind's first table entry. A supported unit is returned unchanged.
        if (!this.isUnitSupported(kind, unit)) {
            int fallback = fallbackUnit(unit);
            if (this.isUnitSupported(kind, fallback)) {
                unit = fallback;
            } else {
                unit = this.normalizeUnit(unit);
                if (unit == -1 || !this.isUnitSupported(kind, unit)) {
                    unit = this.getDefaultUnit(kind);
                }
            }
        }

        return unit;
    }

    /**
     * Bit 1 of flag allows creating and registering a new state when none matches; without it the
     * result is null. Bit 2 pins the found or created state unless flag 32 is already set.
     * persistent is matched and stored as the cube parameter.
     */
    public final RenderState acquireTexture(Bitmap2 tex, int ct, int ma,
            int mi, int dept, int alpha, boolean persistent, int flag) {
        RenderState te = findTexture(this.textures, tex, ct, ma, mi, dept,
                alpha, persistent);
        if (te == null && FlagUtil.hasAllBits(flag, 1)) {
            te = this.getFactory().createSurfaceState(tex, ct, ma, mi, dept,
                    alpha, persistent);
            this.registerTexture(te);
        }

        if (te != null && !te.hasAllFlags(32)
                && FlagUtil.hasAllBits(flag, 2)) {
            this.setPinned(te, true);
        }

        return te;
    }

    protected final void registerTexture(RenderState te) {
        // A state already in the list is neither added again nor given a new id.
        if (this.textures.indexOf(te, 0) == -1) {
            this.textures.add(te);
            te.setKind(this.nextTextureId++);
        }

    }

    protected void setPinned(RenderState texture, boolean value) {
        // Flag 32 marks a state as pinned, and acquireTexture skips pinning when it is already
        // set.
        if (value) {
            texture.addFlags(32);
        } else {
            texture.removeFlags(32);
        }

    }

    @Override
    protected void configure(PropertyStore props) {
        super.configure(props);
        props.putBoolean("stereo3DHardware", false);
        props.putBoolean("stereo3DAnaglyph", false);
        props.putInt("colorFormat", 1);
        props.putInt("vertexColorFormat", 1);
        props.putInt("imageColorFormatPreferred", 1);
        props.putBoolean("imageNativePreferred", true);
        props.putBoolean("tex2DModulateX2", true);
        props.putBoolean("tex2DAlphaPremultiplyPreferred", false);
        props.putBoolean("tex2DVDown", true);
        props.putBoolean("tex2DPowerOf2", true);
    }

    protected void refreshAll(boolean pinned) {
        int count = this.getTextureCount();

        for (int i = 0; i < count; ++i) {
            this.setPinned(this.getTexture(i), pinned);
        }

    }

    public void releaseTexture(RenderState tex) {
        // A state that is still referenced stays registered.
        if (tex.getRefCount() == 0) {
            this.unbindTexture(tex);
        }

    }

    @Override
    public void setFlow(Drawable controller, InputManager input, int trigger) {
        // Bit 2 is always added to the trigger passed up.
        super.setFlow(controller, input, trigger | 2);
    }

    protected boolean isUnitSupported(int kind, int unit) {
        return ArrayUtils.indexOf(this.unitTable[kind], unit) != -1;
    }

    public final RenderState getTexture(int i) {
        return (RenderState) this.textures.get(i);
    }

    protected final void unbindTexture(RenderState tex) {
        this.textures.remove(tex);
        this.setPinned(tex, false);
    }

    protected final int getDefaultUnit(int kind) {
        return this.unitTable[kind][0];
    }

    public void pinTexture(RenderState tex) {
        this.setPinned(tex, true);
    }

    protected final int normalizeUnit(int unit) {
        // Units with the high bit set pass through unchanged. 0 and 1 map to 128 and 129, and
        // anything else maps to -1, which resolveUnit treats as unsupported.
        if (!ArrayTypes.hasHighBit(unit)) {
            if (unit == 0) {
                unit = 128;
            } else if (unit == 1) {
                unit = 129;
            } else {
                unit = -1;
            }
        }

        return unit;
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
    }

    protected final int fallbackUnit(int unit) {
        // 0 goes to 1, 128 to 129 and 2 to 66; every other unit goes to 4.
        return unit == 0 ? 1 : (unit == 128 ? 129 : (unit == 2 ? 66 : 4));
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // When dirty is set, every registered state is pinned once and the flag is cleared.
        if (this.dirty) {
            this.refreshAll(true);
            this.dirty = false;
        }

    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        this.releaseUnused();
    }

    @Override
    public final BitmapFontLoader getLoader() {
        return this.deviceState;
    }

    public final GeometryFactory getFactory() {
        // Casts host, which must be a GeometryFactory.
        return (GeometryFactory) this.host;
    }

    public final Lens getStateTracker() {
        return this.stateTracker;
    }

    public final int getTextureCount() {
        return this.textures.getSize();
    }

    public void releaseUnused() {
        // Walks backwards because unbindTexture removes the entry, which would otherwise shift
        // states not yet visited into indices already passed.
        for (int i = this.getTextureCount() - 1; i >= 0; --i) {
            RenderState tex = this.getTexture(i);
            if (tex.getRefCount() == 0) {
                this.unbindTexture(tex);
            }
        }

    }

    public final int getNumTextureUnits() {
        return this.bufferStore.getInt("numTextureUnits");
    }
}
