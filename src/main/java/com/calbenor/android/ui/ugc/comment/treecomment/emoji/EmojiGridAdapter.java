/*
 * Adapts a list of strings, such as the one from EmojiData, to a grid of square, centred TextViews
 * sized so that seven fit across the screen width. getView reuses the holder stored in a recycled
 * view's tag or creates a new one, then sets the text for the position.
 */
package com.calbenor.android.ui.ugc.comment.treecomment.emoji;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbenor.base.util.ScreenUtils;

import java.util.List;

public class EmojiGridAdapter extends BaseAdapter {
  private Context context;
  private List<String> items;
  private final int padding;
  private final int itemSize;

  public EmojiGridAdapter(Context context, List<String> list) {
    this.context = context;
    this.items = list;
    // itemSize uses integer division: if dpToPx gives 18 for 6dp and 48 for 16dp on a
    // 1080-pixel-wide screen, itemSize is (1080 - 144 - 96) / 7 = 120.
    padding = ScreenUtils.dpToPx(6.0F);
    // 7 columns: 8 gaps between/around items plus 16dp margin on each side
    itemSize = (ScreenUtils.getScreenWidth() - padding * 8 - ScreenUtils.dpToPx(16.0F) * 2) / 7;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return getItemText(position);
  }

  public String getItemText(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Ids are positions, so they do not stay with an item if the list changes.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    ItemViewHolder holder;
    // A recycled view carries the holder that was set as its tag when it was created.
    if (view == null) {
      holder = new ItemViewHolder();
      view = holder.newItemView(position, parent);
      view.setTag(holder);
    } else {
      holder = (ItemViewHolder) view.getTag();
    }

    String text = getItemText(position);
    holder.setData(position, text);

    return view;
  }

  private TextView createItemView() {
    TextView result = new TextView(context);
    result.setGravity(Gravity.CENTER);
    result.setTextColor(Color.BLACK);
    result.setTextSize(ScreenUtils.dpToPx(9.0F));
    // Each cell is itemSize pixels in both directions, which keeps it square.
    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(itemSize, itemSize);
    result.setLayoutParams(layoutParams);
    return result;
  }

  private class ItemViewHolder {
    TextView label;

    View newItemView(int position, ViewGroup parent) {
      TextView view = createItemView();
      label = view;
      return view;
    }

    public void setData(int position, String text) {
      label.setText(text);
    }
  }
}
