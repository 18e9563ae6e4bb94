/*
 * Builds a two-line vertical block: a fixed caption read from a string resource, then a bold value
 * that bind fills with a country name and code. Only the value view is kept in a field, because
 * the caption never changes after construction.
 */
package com.calbenor.android.ui.widgets.profile;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.entity.user.CountryModel;

public class PositioningItem extends LinearLayout {

	private TextView valueView;

	public PositioningItem(Context context) {
		this(context, null);
	}

	public PositioningItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PositioningItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	private void initViews(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		// lable
		TextView lableView = new TextView(context);
		lableView.setText(context.getString(R.string.me_profile_positioning));
		lableView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		lableView.setTextColor(context.getResources().getColor(R.color.C3));
		// Wrap-content width keeps the caption only as wide as its text. Together with the value's
		// margins below, this gives 16dp above the caption, 16dp between the two lines and 16dp
		// below the value, all inset 24dp from the left.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = context.getResources().getDimensionPixelSize(R.dimen.general_size_16dp);
		lp.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.general_size_24dp);
		lp.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.general_size_16dp);
		addView(lableView, lp);

		// value
		valueView = new TextView(context);
		valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		valueView.setTextColor(context.getResources().getColor(R.color.C1));
		valueView.setTypeface(Typeface.DEFAULT_BOLD);
		LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		vp.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.general_size_24dp);
		vp.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.general_size_16dp);
		addView(valueView, vp);
	}

	public void bind(CountryModel model) {
		// model must be non-null. For example, name Spain and code ES display as "Spain ( ES ) ",
		// the same format the country rows use.
		valueView.setText(model.getName() + " ( " + model.getCode() + " ) ");
	}

}
