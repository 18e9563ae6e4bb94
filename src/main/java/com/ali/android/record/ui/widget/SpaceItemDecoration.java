/*
 * Adds 4 dp of space above the first item of a RecyclerView and leaves the offsets of every other
 * item untouched.
 */
package com.ali.android.record.ui.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calbenor.base.util.ScreenUtils;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration
{
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
	{
		if (parent.getChildAdapterPosition(view) == 0)
		{
			outRect.top = ScreenUtils.dpToPx(4.0F);
		}
	}
}
