/*
 * Builds the display object for each placement kind code handed to createObject. 1250 gives a
 * plain AdSlot, and 1251 gives a default slot with a label from an ArtRequest. 1252 gives a text
 * graphic for an ItemRequest's job, and 1253 gives a text graphic for a TitleProvider title. 1254
 * gives a GroupNode, and other codes go to AdManager. The wrapped WidgetScreen supplies the base
 * factory, camera and layers, plus the labels, graphics and text context each case uses.
 */
package com.nornetor.b.a.nodes;

import com.nornetor.ads.AdManager;
import com.nornetor.ads.AdPlacement;
import com.nornetor.ads.AdSlot;
import com.nornetor.ads.PlacementGroup;
import com.nornetor.job.Job;
import com.nornetor.b.records.PairList;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.ai.text.StringText;
import com.nornetor.ui.screen.DrawOptions;
import com.nornetor.ui.screen.WidgetScreen;
import com.nornetor.world.entity.SceneNode;

public class CoreFactory extends AdManager
{
    private final WidgetScreen model;

    public CoreFactory(final WidgetScreen model)
    {
        super(model.getFactory(), model.getCamera(), model.getLayers());

        this.model = model;
    }

    @Override
    public void attach(final ResourceBank bank)
    {
        super.attach(bank);
    }

    @Override
    public void apply(final ResourceBank bank, final PairList props)
    {
        super.apply(bank, props);
    }

    @Override
    protected Object createObject(final int kind, final int depth, final Object filter)
    {
        final Object result;

        switch (kind)
        {
            case 1250:
            {
                // The filter must be an AdPlacement; the slot is set up with one child slot in
                // mode false and bit 128 in group 2.
                final AdSlot obj0 = new AdSlot(this, kind, depth, (AdPlacement) filter);

                obj0.initChildrenWithMode(1, false);
                obj0.setBits(2, 128);
                result = obj0;
                break;
            }

            case 1251:
            {
                final ArtRequest obj3 = (ArtRequest) filter;
                final AdSlot obj5 = requestDefaultSlot(obj3);

                // The label shows the request's name with the first string of its source sequence.
                obj5.appendChild(this.model.addLabel(0, obj3.getName(), obj3.getSourceName()));
                result = obj5;
                break;
            }

            case 1252:
            {
                final ItemRequest obj4 = (ItemRequest) filter;
                final Job job = obj4.getInfo();
                final SceneNode obj5 = requestDefaultSlot(obj4);
                // The text is the context name for the job's tag, drawn with node 0 of the screen
                // at size 36.
                final DrawOptions node = new DrawOptions(new StringText(this.model.getContext().nameOf(job.getTag())), this.model.getNode(0), 36);
                final SceneNode material = this.model.addGraphicData(5, node);

                // initEntities() must return a BaseHandler, since its priority is read here. It is
                // stored with the job under tag 2 of the graphic's layer.
                material.getCurrentLayer().setTagged(2, ((BaseHandler) initEntities()).priority, job);

                obj5.appendChild(material);
                result = obj5;
                break;
            }

            case 1253:
            {
                final TitleProvider obj6 = (TitleProvider) filter;
                final AdSlot obj7 = requestDefaultSlot((AdPlacement) obj6);
                final DrawOptions obj8 = new DrawOptions(new StringText(obj6.getTitle()), this.model.getNode(0), 36);
                final SceneNode obj9 = this.model.addGraphicData(5, obj8);

                // The provider listens on its own title graphic; its dispatch starts the compass
                // on state 2.
                obj9.addListener(obj6);
                obj7.appendChild(obj9);
                result = obj7;
                break;
            }

            case 1254:
            {
                // 20000 becomes the GroupNode's cycle limit, the amount of advanceDepth input
                // between child switches.
                result = new GroupNode(this, kind, depth, (PlacementGroup) filter, 20000);
                break;
            }

            default:
            {
                result = super.createObject(kind, depth, filter);
                break;
            }
        }
        return result;
    }

    public final WidgetScreen getModel()
    {
        return this.model;
    }
}
