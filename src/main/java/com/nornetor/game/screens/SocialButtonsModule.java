/*
 * Factory that turns the options menu's art and element requests into scene nodes. The constructor
 * registers the two logo names with rangeOf(1251, 2, ...) and the rate-us name with rangeOf(1251,
 * 1, ...), all under Social/. createObject builds kind 1251 index 1 as a bitmap with a caption
 * taken from the request's source name, and indices 2 and up as a bitmap with text. Kind 1255
 * becomes a slot holding the request's target component, and every other case goes to the
 * superclass.
 */
package com.nornetor.game.screens;

import com.nornetor.ads.AdSlot;
import com.nornetor.b.a.nodes.ArtRequest;
import com.nornetor.b.a.nodes.CoreFactory;
import com.nornetor.b.a.nodes.ElementRequest;
import com.nornetor.b.cloud.BaseComponent;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.drawable.sprite.GlyphRegion;
import com.nornetor.b.ai.text.StringText;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.b.records.PairList;
import com.nornetor.b.records.RecordTable;
import com.nornetor.ui.screen.DrawOptions;
import com.nornetor.ui.screen.WidgetScreen;

public class SocialButtonsModule extends CoreFactory
{
    private final String[] logoNames = new String[] {
        "facebook_logo", 
        "twitter_logo"
    };
    private final String[] rateNames = new String[] {
        "rateus"
    };
    private final GlyphRegion[] regions = new GlyphRegion[] {
        new GlyphRegion(0.0f, 0.0f, 256.0f, 128.0f)
    };
    
    public SocialButtonsModule(final WidgetScreen screen) {
        super(screen);
        RecordTable.addBatch(this, PairList.rangeOf(1251, 2, this.logoNames.length), 2, this.logoNames, "Social/");
        RecordTable.addBatch(this, PairList.rangeOf(1251, 1, this.rateNames.length), 2, this.rateNames, "Social/");
    }
    
    @Override
    protected Object createObject(final int kind, final int index, final Object request) {
        final WidgetScreen screen = this.getModel();
        Object createObject = null;
        switch (kind) {
            case 1251: {
                final ArtRequest artRequest = (ArtRequest)request;
                // Index 0 goes to the superclass, index 1 gets the captioned layout, and indices 2
                // and up get the plain text layout.
                if (index < 2) {
                    if (index == 1) {
                        final Bitmap2 bitmap = this.findEntity(kind, index).firstAsMenu();
                        final SceneNode node = this.requestDefaultSlot(artRequest);
                        // Scales the bitmap to a height of about 52.17 units; for example, a
                        // 128-pixel-high bitmap gets a scale of 52.173916 / 128 ≈ 0.408.
                        final DrawOptions drawOptions = new DrawOptions(bitmap, 52.173916f / bitmap.getHeight(), 36);
                        // The caption is the request's source name, set in font node 9.
                        drawOptions.setup(new StringText(artRequest.getSourceName()), screen.getNode(9), 36);
                        node.appendChild(screen.addTextGraphicData(0, artRequest.getName(), drawOptions));
                        createObject = node;
                        break;
                    }
                    createObject = super.createObject(kind, index, request);
                    break;
                }
                else {
                    final Bitmap2 bitmap = this.findEntity(kind, index).firstAsMenu();
                    final SceneNode node = this.requestDefaultSlot(artRequest);
                    node.appendChild(screen.addTextWithFont(0, artRequest.getName(), bitmap, 52.173916f / bitmap.getHeight()));
                    createObject = node;
                    break;
                }
            }
            case 1255: {
                final ElementRequest elementRequest = (ElementRequest)request;
                final AdSlot adSlot = this.requestDefaultSlot(elementRequest);
                createObject = adSlot;
                final BaseComponent baseComponent = elementRequest.getTarget();
                // Assumes the target is non-null; the item id is the component's priority, as in
                // SettingsScreenLayout.addInfoItems.
                adSlot.appendChild(screen.addItemWithObject(baseComponent.getPriority(), baseComponent));
                break;
            }
            default: {
                createObject = super.createObject(kind, index, request);
                break;
            }
        }
        return createObject;
    }
}
