/*
 * Runs two kinds of text hints. showTip shows a TextView at full opacity for 3 seconds, then fades
 * it out over 500 ms and hides it. crossfadeLines fades a second line in over a first one and
 * fades it out again after 2 seconds. showTip keeps one animator per TextView in a map, while
 * crossfadeLines shares three animator fields across all its calls.
 */
package com.ali.android.record.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import com.calbenor.base.util.ViewUtils;

public class TipAnimator
{

	private Context context;
	private ObjectAnimator fadeOutAnimator;
	private ObjectAnimator fadeInAnimator;
	private ObjectAnimator hideAnimator;
	private final Map<TextView, ValueAnimator> tipAnimators = new HashMap<>();

	public TipAnimator(Context context)
	{
		this.context = context;
	}

	public void showTip(TextView textView, String content)
	{
		// Canceling the earlier animator fires its end callback, which hides the view, so the
		// cancel has to happen before the view is made visible again.
		ValueAnimator previous = tipAnimators.remove(textView);
		if (previous != null)
		{
			previous.cancel();
		}
		textView.setText(content);
		textView.setAlpha(1f);
		textView.setVisibility(View.VISIBLE);
		ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
		anim.setDuration(500);
		anim.addUpdateListener(animation -> {
			textView.setAlpha(1f - animation.getAnimatedFraction());
		});
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation)
			{

			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				textView.setVisibility(View.GONE);
				// Only the animator still registered for this view removes its entry, so an older
				// animator that ends cannot drop a newer one.
				if (tipAnimators.get(textView) == animation)
				{
					tipAnimators.remove(textView);
				}
			}
		});
		anim.setStartDelay(3000);
		tipAnimators.put(textView, anim);
		anim.start();
	}

	public void crossfadeLines(final LinearLayout one, final LinearLayout two, String strOne, String strTwo)
	{
		((TextView) one.getChildAt(0)).setText(strOne);
		((TextView) two.getChildAt(0)).setText(strTwo);

		ViewUtils.setVisibility(two.getChildAt(0), View.VISIBLE);
		ViewUtils.setVisibility(two.getChildAt(1), View.VISIBLE);

		if (fadeOutAnimator != null)
		{
			fadeOutAnimator.cancel();
		}

		if (fadeInAnimator != null)
		{
			fadeInAnimator.cancel();
		}

		// A pending hide means an earlier line is still showing. In that case the first layout is
		// faded out and that hide is dropped before the new line fades in.
		if (hideAnimator != null)
		{
			fadeOutAnimator = ObjectAnimator.ofFloat(one, "alpha", 1.f, 0.f);
			fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation)
				{
					fadeOutAnimator = null;
				}
			});
			fadeOutAnimator.start();

			hideAnimator.cancel();
			hideAnimator = null;
		}

		fadeInAnimator = ObjectAnimator.ofFloat(two, "alpha", 0.f, 1.f);
		fadeInAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation)
			{
				fadeInAnimator = null;
			}
		});
		fadeInAnimator.start();

		hideAnimator = ObjectAnimator.ofFloat(two, "alpha", 1.f, 0.f);
		hideAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation)
			{
				hideAnimator = null;
			}
		});
		hideAnimator.setStartDelay(2000);
		hideAnimator.start();
	}

}
