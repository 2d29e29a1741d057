/*
 * Its constructor calls getApplicationContext on the given context and stores no field.
 */
package ru.brivarix.ott.di;

import android.content.Context;

public class AppContextHolder {

    public AppContextHolder(Context context) {
        context.getApplicationContext();
    }

}
