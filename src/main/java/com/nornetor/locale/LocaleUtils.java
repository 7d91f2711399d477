/*
 * Parses, validates, compares and packs locale strings shaped ll, ll-CC or ll_CC. hashLocale packs
 * a four-character ll+CC or ll+__ form, which localeFromId splits back into a locale. Matching
 * walks from a locale up its parent chain and keeps the entries found in a given list, most
 * specific first.
 */
package com.nornetor.locale;

import com.nornetor.tags.TagUtil;
import com.nornetor.b.text.StringUtil;

public class LocaleUtils
{
    public LocaleUtils()
    {
    }


    public static String localeFromId( int idx )
    {
        // Inverse of hashLocale:
        String deest = TagUtil.unpackString(idx);
        // Characters 0-1 give the language and characters 2-3 the country; unpacked text shorter
        // than four characters throws.
        String lang = deest.substring( 0, 2 );
        String country = deest.substring( 2, 4 );
        if ( country.equals( "__" ))
        {
            return lang;
        }
        return joinLocale( lang, country );
    }

    public static String toLanguage( String locale )
    {
        // Any other length yields the first two characters, so en-US gives en.
        return locale.length() != 2 ?
                locale.substring( 0, 2 ) :
                locale;
    }


    public static final String matchLocale( String lang, String country )
    {
        // A country is extracted only for a lowercase two-letter lang: de with xxAT gives de-AT,
        // while DE gives null.
        country = isLanguageCode( lang ) ?
                extractCountry( country ) :
                null;
        return country == null ?
                null :
                joinLocale( lang, country );
    }


    public static final String findBestLocale( String[] deest, String locale )
    {
        String[] filtered = filterLocales( deest, locale );
        // The first match is the closest ancestor of locale that is present in deest.
        return filtered == null || filtered.length == 0 ?
                null :
                filtered[0];
    }


    public static String getCountry( String locale )
    {
        // The separator at index 2 is not checked.
        return locale.length() == 5 ?
                locale.substring( 3, 5 ) :
                null;
    }

    public static final String resolveLocale(
            String language,
            String spec )
    {
        String locale = matchLocale( language, spec );
        return locale == null ?
                "en" :
                locale;
    }


    public static final String[] filterLocales(
            String[] locales,
            String filter )
    {
        int idx = 0;
        // Three slots suffice because a chain has at most three entries, e.g. fr-CA, then fr, then
        // the empty string.
        String[] ret = new String[3];
        while ( filter != null )
        {
            // With locales {fr, en} and filter fr-CA, only fr is kept.
            if ( StringUtil.indexOf( locales, filter ) != -1 )
            {
                ret[ idx++ ] = filter;
            }
            filter = getParentLocale( filter );
        }
        // Finished.
        String[] filtered;
        // No match yields null rather than an empty array.
        if ( idx == 0 )
            filtered = null;
        else if ( idx == ret.length )
            filtered = ret;
        else
        {
            filtered = new String[ idx ];
            System.arraycopy( ret, 0, filtered, 0, idx );
        }
        return filtered;
    }


    public static final String joinLocale( String lang, String country )
    {
        String locale = lang;
        if ( country != null )
        {
            // A hyphen is always used, even for a country taken from an ll_CC string.
            locale += '-' + country;
        }
        return locale;
    }

    public static boolean isValidLocale( String locale )
    {
        boolean ok = false;
        int len = locale.length();
        if ( len == 2 )
        {
            ok = isLanguageCode( locale );
        }
        else if ( len == 5 )
        {
            // A hyphen or an underscore may separate the parts; any length other than 2 or 5 is
            // invalid.
            char sep = locale.charAt( 2 );
            if ( sep == '-' || sep == '_' )
            {
                ok = isLanguageCode( locale.substring( 0, 2 ) );
                if ( ok )
                    ok = isCountryCode( locale.substring( 3, 5 ) );
            }
        }
        return ok;
    }

    public static final boolean isLanguageCode( String str )
    {
        // isLowerCase accepts any Unicode lowercase letter, not only a-z.
        return str.length() == 2 &&
                Character.isLowerCase( str.charAt( 0 ))&&
                Character.isLowerCase( str.charAt( 1 ));
    }


    public static final boolean isCountryCode( String str )
    {
        return str.length() == 2 &&
                Character.isUpperCase( str.charAt( 0 ))&&
                Character.isUpperCase( str.charAt( 1 ));
    }


    public static final String extractCountry( String deest )
    {
        int len = deest.length();
        if ( len < 2 )
            deest = null;
        else
        {
            // A leading uppercase pair wins over a trailing one: ATxx and xxAT both give AT, and
            // at gives null.
            if ( Character.isUpperCase( deest.charAt( 0 ) ) &&
                    Character.isUpperCase( deest.charAt( 1 ) ) )
            {
                if ( len != 2 )
                    deest = deest.substring( 0, 2 );
            }
            else if ( Character.isUpperCase( deest.charAt( len - 2 ) ) &&
                    Character.isUpperCase( deest.charAt( len - 1 ) ) )
            {
                deest = deest.substring( len - 2 );
            }
            else
                deest = null;
        }
        return deest;
    }


    public static int hashLocale( String locale )
    {
        int hash;
        int len = locale.length();
        // The separator is dropped, so en-US and en_US hash alike; every length other than 2 and 5
        // shares one fixed value.
        if ( len == 5 )
        {
            String lang = toLanguage( locale );
            String country = getCountry( locale );
            hash = TagUtil.packString( lang + country );
        }
        else if ( len == 2 )
        {
            String lang = toLanguage( locale );
            hash = TagUtil.packString( lang + "__" );
        }
        else
        {
            hash = 589505315;
        }
        return hash;
    }

    public static String[] splitLocales( String text )
    {
        return StringUtil.split( text, ' ', false );
    }


    public static final String getParentLocale( String locale )
    {
        String ret;
        int len = locale.length();
        // Length 0 or 1 returns null, which ends the walk in filterLocales.
        if ( len > 2 )
        {
            ret = locale.substring( 0, 2 );
        }
        else if ( len == 2 )
        {
            ret = "";
        }
        else
            ret = null;
        return ret;
    }
}
