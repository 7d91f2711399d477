/*
 * Checks packaging without the game engine: through the Robolectric application context it reads
 * the package name, the app_name string resource and the head of a font asset.
 */
package com.garlerex.medieval.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import java.io.InputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The manifest, resources and assets that aapt packages reach the app through Android. */
@RunWith(RobolectricTestRunner.class)
public class PackagingTest {

    @Test
    public void stringResourceAndAssetAreReadThroughAndroid() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.garlerex.medieval", context.getPackageName());
        // getIdentifier gives 0 when no such resource exists, and getString would then throw
        // instead of failing the comparison.
        int id = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
        assertEquals("Medieval", context.getString(id));
        try (InputStream in = context.getAssets().open("Font/green_fuz.otf")) {
            byte[] head = new byte[4];
            assertEquals(4, in.read(head));
            // The four bytes are joined big-endian; masking each with 0xff stops a byte of 0x80 or
            // more from sign-extending over the higher bits.
            assertEquals(0x00010000, ((head[0] & 0xff) << 24) | ((head[1] & 0xff) << 16) | ((head[2] & 0xff) << 8) | (head[3] & 0xff));
        }
    }
}
