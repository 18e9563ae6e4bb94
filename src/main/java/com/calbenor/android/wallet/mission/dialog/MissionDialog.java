/*
 * Builds one mission popup from a Builder. The private constructor inflates the layout, and
 * bindViews copies the builder's title, icon or cached picture, content line and reward or income
 * rows into it, then wires the buttons. buildContent picks the content text by type, and each row
 * is a plain TextView appended to the items container. The dialog keeps the builder, and the
 * button handlers read its listener at the moment of the tap.
 */
package com.calbenor.android.wallet.mission.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.wallet.bean.IncomeData;
import com.calbenor.base.model.mission.RewardData;

import java.io.File;
import java.util.List;

/**
 * Mission dialog of four kinds: 0 sign-in, 1 chest, 2 collected pictures, 3 income. Built with
 * with(activity)...show(). The confirm button reports onConfirm, the close button onClose, back or
 * an outside touch onCancel; each closes the dialog.
 */
public class MissionDialog extends Dialog {

    public interface DialogListener {
        void onCancel();

        void onConfirm();

        void onClose();
    }

    private final Builder builder;

    private MissionDialog(Builder builder) {
        super(builder.activity, R.style.DialogTransparent);
        this.builder = builder;
        // The layout must be set before bindViews, since every findViewById there looks in it.
        setContentView(R.layout.mission_dialog);
        bindViews();
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    private void bindViews() {
        ((TextView) findViewById(R.id.mission_dialog_title)).setText(builder.title);
        ImageView icon = findViewById(R.id.mission_dialog_icon);
        // A cached picture wins over the drawable.
        if (!TextUtils.isEmpty(builder.image) && new File(builder.image).exists()) {
            // If the file exists but cannot be decoded, decodeFile gives null, and the icon is
            // left empty instead of falling back to the drawable.
            icon.setImageBitmap(BitmapFactory.decodeFile(builder.image));
        } else if (builder.icon != 0) {
            icon.setImageResource(builder.icon);
        }
        TextView content = findViewById(R.id.mission_dialog_content);
        content.setText(buildContent());
        // In the default case a null content leaves the text empty, so the line is set to GONE.
        content.setVisibility(TextUtils.isEmpty(content.getText()) ? View.GONE : View.VISIBLE);
        LinearLayout items = findViewById(R.id.mission_dialog_items);
        if (builder.rewards != null) {
            for (RewardData reward : builder.rewards) {
                // Each reward becomes a row such as "Coins +10" for desc Coins and amount 10.
                addItem(items, reward.getDesc() + " +" + reward.getAmount());
            }
        }
        if (builder.incomes != null) {
            for (IncomeData income : builder.incomes) {
                addItem(items, income.getTitle() + " " + income.getName() + " +" + income.getAmount());
            }
            // The click listener goes on the whole items container, and only when income rows were
            // given.
            if (builder.onClick != null) {
                items.setOnClickListener(builder.onClick);
            }
        }
        findViewById(R.id.mission_dialog_confirm).setOnClickListener(v -> {
            // dismiss does not fire the cancel listener, so confirm and close report only their
            // own callback, while back or an outside touch cancels the dialog and reaches
            // onCancel.
            dismiss();
            if (builder.listener != null) {
                builder.listener.onConfirm();
            }
        });
        findViewById(R.id.mission_dialog_close).setOnClickListener(v -> {
            dismiss();
            if (builder.listener != null) {
                builder.listener.onClose();
            }
        });
        setOnCancelListener(dialog -> {
            if (builder.listener != null) {
                builder.listener.onCancel();
            }
        });
    }

    private String buildContent() {
        // Type 0 formats signInDays into the sign-in string. Type 2 appends count/total, e.g.
        // content Pictures, count 3 and total 5 give "Pictures 3/5". Types 1, 3 and any other use
        // content unchanged.
        switch (builder.type) {
            case 0:
                return getContext().getString(R.string.mission_dialog_sign_in_reward, builder.signInDays);
            case 2:
                return builder.content + " " + builder.count + "/" + builder.total;
            default:
                return builder.content;
        }
    }

    private void addItem(LinearLayout items, String text) {
        TextView item = new TextView(getContext());
        item.setText(text);
        items.addView(item);
    }

    /**
     * Setters return the builder for chaining and validate nothing; unset fields keep Java
     * defaults, so type defaults to 0, the sign-in kind.
     */
    public static class Builder {
        private final Activity activity;
        private int type;
        private String title;
        private String content;
        private int icon;
        private String image;
        private int signInDays;
        private boolean opened;
        private int count;
        private int total;
        private List<RewardData> rewards;
        private List<IncomeData> incomes;
        private View.OnClickListener onClick;
        private DialogListener listener;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder icon(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder image(String image) {
            this.image = image;
            return this;
        }

        public Builder signInDays(int signInDays) {
            this.signInDays = signInDays;
            return this;
        }

        public Builder opened(boolean opened) {
            this.opened = opened;
            return this;
        }

        public Builder count(int count) {
            this.count = count;
            return this;
        }

        public Builder total(int total) {
            this.total = total;
            return this;
        }

        public Builder rewards(List<RewardData> rewards) {
            this.rewards = rewards;
            return this;
        }

        public Builder incomes(List<IncomeData> incomes) {
            this.incomes = incomes;
            return this;
        }

        public Builder onClick(View.OnClickListener onClick) {
            this.onClick = onClick;
            return this;
        }

        public Builder listener(DialogListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call makes and shows a new dialog from the current fields. Views are bound in the
         * constructor, so later setter calls change only the listener the buttons read.
         */
        public MissionDialog show() {
            MissionDialog dialog = new MissionDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
