/*
 * Checks locale choice among offered tags, falling from the exact tag to the bare language to the
 * empty default, and the packing of locale tags into ids.
 */
package com.nornetor.locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LocaleUtilsTest
{
    @Test
    public void bestLocaleFallsBackToTheLanguageThenToTheDefault()
    {
        String[] offered = { "", "de", "en-US" };
        assertEquals( "en-US", LocaleUtils.findBestLocale( offered, "en-US" ));
        assertEquals( "de", LocaleUtils.findBestLocale( offered, "de-AT" ));
        // fr matches neither de nor en-US, so the empty default wins; with no empty entry, as in
        // the next check, the result is null.
        assertEquals( "", LocaleUtils.findBestLocale( offered, "fr" ));
        assertNull( LocaleUtils.findBestLocale( new String[]{ "de" }, "fr-FR" ));
        assertArrayEquals( new String[]{ "en-US", "" }, LocaleUtils.filterLocales( offered, "en-US" ));
    }

    @Test
    public void packedLocaleIdsRoundTrip()
    {
        // Packing takes the underscore form, and unpacking gives the hyphen form.
        assertEquals( "en-US", LocaleUtils.localeFromId( LocaleUtils.hashLocale( "en_US" )));
        assertEquals( "fr", LocaleUtils.localeFromId( LocaleUtils.hashLocale( "fr" )));
        assertEquals( "de-AT", LocaleUtils.resolveLocale( "de", "xAT" ));
        assertEquals( "en", LocaleUtils.resolveLocale( "DE", "AT" ));
    }
}
