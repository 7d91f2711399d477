/*
 * Callback interface that receives one locale string and an array of language strings.
 */
package com.nornetor.locale;

public interface LocaleListener
{

    void setLocale(String locale );


    void setLanguages(String[] languages );
}
