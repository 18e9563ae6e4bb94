/*
 * Binds the card type key "DUET_FEED" to a provider that builds list rows from the
 * duet_res_list_item layout and gives each row a CardHolder carrying a DuetInfoFragment presenter.
 * register and unregister share that one key, and register clears it before adding the new
 * provider.
 */
package com.ali.android.record.card;

import android.view.View;
import android.view.ViewGroup;

import com.ali.android.R;
import com.ali.android.record.helper2.DuetInfoFragment;
import com.calbenor.base.basefragment.card.CardHolder;
import com.calbenor.base.basefragment.card.CardProvider;
import com.calbenor.base.basefragment.card.CardRegistry;
import com.calbenor.base.util.ViewUtils;

public class DuetFeedRegistrar {

    public static void register() {
        // 注册前先unregister
        unregister();
        // Each register call builds a new anonymous provider: inflate makes the row view, and
        // createHolder then wraps that same view and attaches the presenter.
        CardProvider provider = new CardProvider() {
            @Override
            protected View inflate(ViewGroup parent) {
                return ViewUtils.inflateAs(parent, R.layout.duet_res_list_item);
            }

            @Override
            protected CardHolder createHolder(View view) {
                CardHolder holder = new CardHolder(view)
                        .addPresenter(new DuetInfoFragment());
                return holder;
            }
        };
        CardRegistry.getInstance().registerProvider("DUET_FEED", provider);
    }

    public static void unregister() {
        // The key list holds only the type that register adds, so the two methods stay paired.
        String[] types = new String[]{"DUET_FEED"};
        for (String type : types) {
            CardRegistry.getInstance().unregisterProvider(type);
        }
    }
}
