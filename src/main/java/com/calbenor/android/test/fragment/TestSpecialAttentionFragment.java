/*
 * Keeps a small, file-backed list of named user ids for quick access to their profiles. The list
 * is read from a JSON file under the storage root when the view is first created, shown through an
 * inline adapter, and written back in full after each add or delete. Adding takes the name and uid
 * fields and replaces any entry with the same uid. Tapping an entry fills both fields and opens
 * that profile, and a long press offers a Delete menu. The items field is shared by the adapter,
 * the add and remove paths, and loading and saving.
 */
package com.calbenor.android.test.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.base.app.StoragePaths;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ViewUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TestSpecialAttentionFragment extends Fragment {
    private View rootView;

    /**
     * Serialized to and from JSON with fastjson; mageId is not set anywhere in this class.
     */
    public static class Item implements Serializable {
        public String name;
        public String uid;
        public String mageId;
    }

    /**
     * loadItems replaces this list object, which works because the adapter reads the field on
     * every call rather than keeping its own reference.
     */
    private List<Item> items = new ArrayList<>();
    private EditText nameEdit;
    private EditText uidEdit;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews loads the file before setting the adapter, so the first layout already shows
        // saved entries.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_test_special_attention, container, false);
            initViews();
        }
        return rootView;
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = null;
            // A recycled row is reused only when it is a TextView; otherwise a new full-width,
            // wrap-height TextView is built.
            if (convertView instanceof TextView) {
                textView = (TextView) convertView;
            }
            if (textView == null) {
                textView = new TextView(listView.getContext());
                textView.setTextSize(ScreenUtils.dpToPx(16.0F));
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            final Item item = items.get(position);
            textView.setText(item.name);
            // Listeners are set again on every bind, so a recycled row acts on the item at its
            // current position.
            textView.setOnClickListener(view -> {
                nameEdit.setText(item.name);
                uidEdit.setText(item.uid);
                openProfile(item.uid);
            });
            final TextView finalTextView = textView;
            textView.setOnLongClickListener(view -> {
                showItemMenu(finalTextView, item);
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            });
            return textView;
        }
    };

    private void initViews() {
        loadItems();
        nameEdit = rootView.findViewById(R.id.et_name);
        uidEdit = rootView.findViewById(R.id.et_uid);
        listView = rootView.findViewById(R.id.lv_uid);
        listView.setAdapter(adapter);
        ViewUtils.setOnClickById(rootView, R.id.btn_add, view -> onAddClicked());
    }

    private void onAddClicked() {
        addItem(nameEdit.getText().toString(), uidEdit.getText().toString());
        saveItems();
    }

    private void addItem(String name, String uid) {
        // Both fields must be non-empty. Otherwise a toast shows the rejected values and nothing
        // is added, though onAddClicked still saves the unchanged list.
        if (CollectionUtils.isEmpty(name) || CollectionUtils.isEmpty(uid)) {
            ViewUtils.showToast("input invalid, name=" + name + ", uid=" + uid);
            return;
        }

        // an existing entry with the same uid is replaced
        removeItemByUid(uid);

        Item item = new Item();
        item.name = name;
        item.uid = uid;
        // New and replacing entries go to the end, so re-adding an existing uid under a new name
        // moves it to the bottom.
        items.add(item);
        adapter.notifyDataSetChanged();
    }

    private void removeItemByUid(String uid) {
        for (Item item : items) {
            if (item.uid.equals(uid)) {
                items.remove(item);
                // Breaking right after the removal is needed: continuing the for-each over the
                // modified list would make its iterator throw ConcurrentModificationException.
                // Only the first match is removed.
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private String storagePath;

    private void loadItems() {
        // The path is set here and reused by saveItems, so loadItems must run before any save.
        storagePath = StoragePaths.getMgPathRoot() + "special_attention.list";
        String fileContent = FileUtils.readString(storagePath);
        try {
            items = com.alibaba.fastjson.JSON.parseArray(fileContent, Item.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If parsing fails or yields nothing, items falls back to an empty list, so the adapter
        // never sees null.
        if (CollectionUtils.isEmpty(items)) {
            items = new ArrayList<>();
        }
    }

    private void saveItems() {
        String content = com.alibaba.fastjson.JSON.toJSONString(items);
        // Overwrites the file with the whole list each time.
        FileUtils.writeStringToFile(content, storagePath);
    }

    private void openProfile(String uid) {
        NavigationUtils.openUserInfoById(rootView.getContext(), uid, "test");
    }

    private void showItemMenu(View v, Item item) {
        PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
        // Delete removes the entry by uid, not by position, and saves the list immediately.
        popupMenu.getMenu().add("Delete").setOnMenuItemClickListener(menuItem -> {
            removeItemByUid(item.uid);
            saveItems();
            return false;
        });
        popupMenu.show();
    }
}
