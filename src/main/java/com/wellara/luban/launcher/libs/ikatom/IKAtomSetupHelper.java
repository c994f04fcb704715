/*
 * Sets up AtomManager in two steps. Before app creation it initializes without szlm, then writes
 * the device locale's country and language into the atom builder. After auth it initializes the
 * smid and oaid.
 */
package com.wellara.luban.launcher.libs.ikatom;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.quavatro.ingkee.atom.AtomManager;

import java.util.Locale;

public class IKAtomSetupHelper {
    private IKAtomSetupHelper() {
    }

    public static void initLibBeforeAppCreated(Context applicationContext) {
        AtomManager.getInstance().initAtomWithoutSzlm(applicationContext);
        configAtomMangerWithLocale(applicationContext);
    }

    public static void initLibAfterAuth() {
        AtomManager.getInstance().initSmidAndOaid();
    }

    @SuppressWarnings("deprecation")
    private static void configAtomMangerWithLocale(Context context) {
        // When no locale can be read, the builder is left untouched rather than receiving empty
        // values.
        Locale locale = getLocale(context);
        if (locale == null) {
            return;
        }

        // For example, a locale of zh_CN passes country "CN" and language "zh" to the builder.
        String country = locale.getCountry();
        String language = locale.getLanguage();

        AtomManager.getInstance().getAtomBuilder()
                .setLca_coun(country)
                .setLca_lang(language)
                .build();
    }

    @SuppressWarnings("deprecation")
    private static Locale getLocale(Context context) {
        Resources resources = context.getResources();
        if (resources == null) {
            return null;
        }

        Configuration configuration = resources.getConfiguration();
        if (configuration == null) {
            return null;
        }

        return configuration.locale;
    }
}
