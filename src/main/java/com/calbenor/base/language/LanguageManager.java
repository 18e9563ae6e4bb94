/*
 * Keeps the chosen display language as an index into a fixed list and pushes it into Resources
 * configurations. initLanguage picks the starting index and updates the application context.
 * setLanguage changes the index at runtime and updates both the application and the given
 * activity. Other screens call applyLocale on their own context so that their strings resolve in
 * the chosen language.
 */
package com.calbenor.base.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.calbenor.base.app.AppContext;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The app's display language, chosen among the supported ones and applied to the resources of the
 * application and of each activity.
 */
public class LanguageManager {
    private static final LanguageManager INSTANCE = new LanguageManager();

    /**
     * Order matters: currentIndex and the indexes passed to setLanguage and getLanguageCode are
     * positions in this list, and index 0 is the fallback.
     */
    private final List<LanguageOption> languages = Arrays.asList(
            new LanguageOption("en", "English"),
            new LanguageOption("in", "Bahasa Indonesia"));
    private int currentIndex = 0;

    public static LanguageManager getInstance() {
        return INSTANCE;
    }

    public List<LanguageOption> getLanguages() {
        return languages;
    }

    /**
     * Takes the user's saved code when supported, else the device language when supported, else
     * the first language.
     */
    public void initLanguage(String userCode) {
        int index = indexOf(userCode);
        if (index < 0) {
            // A device set to, say, French gives "fr", which no option matches, so index stays -1
            // and the max below picks 0.
            index = indexOf(Locale.getDefault().getLanguage());
        }
        currentIndex = Math.max(index, 0);
        applyLocale(AppContext.getAppContext());
    }

    private int indexOf(String code) {
        if (!TextUtils.isEmpty(code)) {
            for (int i = 0; i < languages.size(); i++) {
                if (languages.get(i).getCode().equals(code)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void setLanguage(Context context, int index) {
        // Out-of-range indexes are ignored silently, which leaves the current language and all
        // resources unchanged.
        if (index >= 0 && index < languages.size()) {
            currentIndex = index;
            applyLocale(AppContext.getAppContext());
            applyLocale(context);
        }
    }

    public String getLanguageCode(int index) {
        return languages.get(index).getCode();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public String getCurrentCode() {
        return languages.get(currentIndex).getCode();
    }

    public String getCurrentName() {
        return languages.get(currentIndex).getDisplayName();
    }

    public void applyLocale(Context context) {
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(new Locale(getCurrentCode()));
        // updateConfiguration changes the shared Resources in place. Views that were already
        // inflated keep their old text until they are recreated.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
