/*
 * An immutable pair: a locale code, matched against saved and device codes, and the name shown to
 * the user.
 */
package com.calbenor.base.language;

public class LanguageOption {
    private final String code;
    private final String displayName;

    public LanguageOption(String code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }
}
