/*
 * Builds one selectable country row in code: a 40dp-high text line showing the country name and
 * code, with a thin divider below it that is inset 24dp on both sides. bind stores the model and
 * the listener in fields. The click handler reads those fields at the moment of the tap, so a
 * reused row reports whichever country it was bound to last, without a new handler being
 * registered.
 */
package com.calbenor.android.ui.widgets.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.entity.user.CountryModel;
import com.calbenor.android.ui.country.CountryPicker;

public class CountryItem extends LinearLayout {

	private CountryModel country;
	private TextView nameView;
	private CountryPicker.OnCountrySelectedListener listener;

	public CountryItem(Context context) {
		this(context, null);
	}

	public CountryItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CountryItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	private void initViews(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		nameView = new TextView(context);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		nameView.setTextColor(context.getResources().getColor(R.color.C1));
		int pl = context.getResources().getDimensionPixelSize(R.dimen.general_size_24dp);
		nameView.setPadding(pl, 0, 0, 0);
		nameView.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams nameVp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		                                                                             context.getResources().getDimensionPixelSize(R.dimen.general_size_40dp));
		addView(nameView, nameVp);

		View dvider = new View(context);
		dvider.setBackgroundColor(context.getResources().getColor(R.color.app_divider_color));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.general_divider_line_height));
		// Uses the same 24dp value as the text's left padding, so the divider line starts where
		// the text starts.
		lp.leftMargin = pl;
		lp.rightMargin = pl;
		addView(dvider, lp);

		// Only the text line is clickable, not the divider. If no listener has been bound yet, a
		// tap does nothing.
		nameView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onCountrySelected(country);
				}
			}
		});
	}

	/**
	 * model must be non-null. The text is the name followed by the code in spaced parentheses,
	 * e.g. France and FR give "France ( FR ) ".
	 */
	public void bind(final CountryModel model, final CountryPicker.OnCountrySelectedListener listener) {
		this.country = model;
		this.listener = listener;
		nameView.setText(model.getName() + " ( " + model.getCode() +" ) ");
	}

}
