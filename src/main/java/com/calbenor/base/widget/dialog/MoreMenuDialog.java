/*
 * Bottom dialog that lists MenuItem rows with an icon and a title. Tapping a row dismisses the
 * dialog and passes that item to the menu listener. addItem appends to the list the inner adapter
 * reads, and the window is set to full screen width at the bottom with its bottom animation style.
 */
package com.calbenor.base.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.base.R;
import com.calbenor.base.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class MoreMenuDialog extends Dialog {
    public interface OnMenuItemClickListener {
        void onItemClick(MenuItem item);
    }

    private List<MenuItem> menuItems = new ArrayList<>();
    private MenuAdapter adapter;
    private OnMenuItemClickListener listener;

    /**
     * The window and the list are set up here, so only addItem and setMenuListener remain before
     * showing.
     */
    public MoreMenuDialog(Context context) {
        super(context, R.style.DialogTransparent);
        setContentView(R.layout.dialog_more_menu);
        setCancelable(true);
        setupWindow();
        initRecyclerView();
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.list);
        adapter = new MenuAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ScreenUtils.getScreenWidth();
            window.setAttributes(params);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.DialogBottomAnim);
        }
    }

    public void setMenuListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Appends without notifying the adapter; items added before show() are picked up when the list
     * is first laid out. Returns this for chaining.
     */
    public MoreMenuDialog addItem(MenuItem item) {
        menuItems.add(item);
        return this;
    }

    /**
     * Non-static inner class, so it reads the dialog's menuItems directly and builds holders that
     * can dismiss the dialog.
     */
    private class MenuAdapter extends RecyclerView.Adapter<MenuViewHolder> {
        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(MoreMenuDialog.MenuViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            return menuItems == null ? 0 : menuItems.size();
        }

        public MenuViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_mroe_menu_item, parent, false);
            return new MenuViewHolder(view);
        }

        public void bindItem(MenuViewHolder holder, int position) {
                // position indexes menuItems directly, so it stays in step with getItemCount.
                holder.bind(menuItems.get(position));
        }
    }

    private class MenuViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;

        private MenuViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
        }

        private void bind(MenuItem item) {
            icon.setImageResource(item.getIconRes());
            title.setText(item.getTitle());
            // Dismisses first, then reports. The listener has no null check, so setMenuListener
            // must be called before any row is tapped.
            itemView.setOnClickListener(v -> {
                dismiss();
                listener.onItemClick(item);
            });
        }
    }
}
