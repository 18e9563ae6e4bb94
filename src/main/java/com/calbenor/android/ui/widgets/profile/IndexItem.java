/*
 * Builds a fixed 24dp-high row that holds a bold 16sp label on a coloured background. It gives
 * itself RecyclerView layout parameters at construction, so it can be handed straight to a
 * RecyclerView without a parent supplying them. bind only changes the label text.
 */
package com.calbenor.android.ui.widgets.profile;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.entity.user.CountryModel;

public class IndexItem extends LinearLayout {

	private TextView label;

	public IndexItem(Context context) {
		this(context, null);
	}

	public IndexItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IndexItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	private void initViews(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		// These are set in the constructor, so a parent that adds this view with its own layout
		// parameters replaces them.
		setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.general_size_24dp)));

		label = new TextView(context);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		label.setTextColor(context.getResources().getColor(R.color.C2));
		label.setTypeface(Typeface.DEFAULT_BOLD);
		setBackgroundColor(context.getResources().getColor(R.color.divider));
		label.setPadding(context.getResources().getDimensionPixelSize(R.dimen.general_size_24dp), 0, 0, 0);
		label.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams lbp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.general_size_24dp));
		addView(label, lbp);

	}

	public void bind(CountryModel model) {
		// A null name shows as an empty label rather than the text null. The model's code is not
		// shown here.
		label.setText(model.getName() != null ? model.getName() : "");
	}

}
