/*
 * Singleton that maps template strings to integer view types and view types to card providers, so
 * an adapter can turn a template into a type and a type into a new CardHolder. Each type id is the
 * template's String hashCode. The constructor registers a fallback provider under the template
 * whose hash is defaultType, so unknown templates resolve to a type that still builds a card. A
 * separate list records blocked templates for callers to query.
 */
package com.calbenor.base.basefragment.card;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.calbenor.base.R;
import com.calbenor.base.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardRegistry {
    private static final String TAG = CardRegistry.class.getSimpleName();
    public static final int defaultType = "RIPPLE_UNKNOWN_CARD".hashCode();
    private static CardRegistry instance = null;

    public static CardRegistry getInstance() {
        if (instance == null) {
            instance = new CardRegistry();
        }
        return instance;
    }

    private Map<String, Integer> typeIds = new HashMap<>();
    private Map<Integer, ProviderEntry> providers = new HashMap<>();

    private CardRegistry() {
        // This runs after the field initializers, so the maps it writes are already created.
        registerBuiltins();
    }

    private List<String> blockedTemplates = new ArrayList<>();

    public void registerProvider(String template, CardProvider provider) {
        if (TextUtils.isEmpty(template)) {
            throw new IllegalArgumentException("template must not null");
        }
        // Duplicates are rejected; to replace a provider, unregister its template first.
        if (typeIds.containsKey(template)) {
            throw new IllegalArgumentException("template=" + template + " already exist!");
        }
        Log.d(TAG, "addProvider : " + template);
        int type = template.hashCode();
        typeIds.put(template, type);
        providers.put(type, new ProviderEntry(template, provider));
    }

    public void unregisterProvider(String template) {
        if (typeIds.containsKey(template)) {
            Log.d(TAG, "removeProvider : " + template);
            int type = typeIds.get(template);
            providers.remove(type);
            typeIds.remove(template);
        }
    }

    public void blockTemplate(String template) {
        if (TextUtils.isEmpty(template)) {
            throw new IllegalArgumentException("template must not null");
        }
        // The list accepts repeats; isBlocked only checks membership.
        blockedTemplates.add(template);
    }

    public boolean isBlocked(String template) {
        return blockedTemplates.contains(template);
    }

    public int getTypeId(String template) {
        // Null, empty and unregistered templates all map to defaultType. For example,
        // getTypeId("") returns defaultType, which createCard resolves through the built-in
        // provider.
        return !TextUtils.isEmpty(template) && typeIds.containsKey(template) ? typeIds.get(template) : defaultType;
    }

    public CardHolder createCard(ViewGroup parent, int type) {
        // Returns null for a type with no provider, for example defaultType after the built-in
        // template has been unregistered.
        return providers.containsKey(type) ? providers.get(type).provider.create(parent) : null;
    }


    private void registerBuiltins() {
        registerProvider("RIPPLE_UNKNOWN_CARD", new CardProvider() {
            @Override
            protected View inflate(ViewGroup parent) {
                return ViewUtils.inflateAs(parent, R.layout.feed_unknown_card);
            }

            @Override
            protected CardHolder createHolder(View view) {
                CardHolder presenter = new CardHolder(view);
                presenter.addPresenter(new TitleCardPresenter());
                return presenter;
            }
        });
    }

    private static class ProviderEntry {
        String template;
        CardProvider provider;

        public ProviderEntry(String template, CardProvider provider) {
            this.template = template;
            this.provider = provider;
        }
    }

}
