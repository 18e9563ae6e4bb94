/*
 * Holds one cover view inside a RelativeLayout and, after every global layout pass, stretches that
 * view to exactly this layout's size at the top-left corner. The cover is set through
 * setCoverView, which also adds it as a child.
 */
package com.ali.android.record.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class VideoCoverPlayPatentView extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener
{
	private int viewWidth;
	private int viewHeight;
	private ViewGroup coverView;

	public VideoCoverPlayPatentView(Context context)
	{
		this(context, null);
	}

	public VideoCoverPlayPatentView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public VideoCoverPlayPatentView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	public void setCoverView(ViewGroup view)
	{
		coverView = view;
		addView(view);
	}

	@Override
	public void onGlobalLayout()
	{
		viewWidth = getWidth();
		viewHeight = getHeight();
		// The size is zero before the first measure, so the fit is skipped until a real size
		// exists.
		if (viewHeight == 0 || viewWidth == 0)
		{
			return;
		}

		if (coverView != null)
		{
			fitToParent(coverView);
		}
	}

	private void fitToParent(View view)
	{
		// The cast holds because children added to a RelativeLayout carry its LayoutParams type.
		LayoutParams params = (LayoutParams) view.getLayoutParams();
		// Setting the same params again would request another layout and call back here forever.
		if (params.width == viewWidth && params.height == viewHeight && params.leftMargin == 0 && params.topMargin == 0)
		{
			return;
		}
		params.width = viewWidth;
		params.height = viewHeight;
		params.leftMargin = 0;
		params.topMargin = 0;

		view.setLayoutParams(params);
	}

}
