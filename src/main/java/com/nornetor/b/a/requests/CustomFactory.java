/*
 * AdManager without factory, camera or layers. It builds a ClearingFilter for kind 1250, so that
 * filter must be a LabelRequest; other kinds go to AdManager.
 */
package com.nornetor.b.a.requests;

import com.nornetor.ads.AdManager;

public class CustomFactory extends AdManager {

    public CustomFactory() {
        super(null, null, null);
    }

    @Override
    protected Object createObject(int kind, int depth, Object filter) {
        final Object result;

        switch (kind) {
            case 1250:
                result = new ClearingFilter(this, kind, depth, (LabelRequest) filter);
                break;
            default:
                result = super.createObject(kind, depth, filter);
        }
        return result;
    }

}
