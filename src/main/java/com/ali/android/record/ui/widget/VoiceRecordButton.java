/*
 * A round record button that tells a tap from a long press and shows recording progress on a ring.
 * A tap toggles between start and pause. A press held past 500 ms starts a long-press session that
 * ends on release. Both grow the button and start the progress timer, and shrinking the button
 * stops it. progressTick advances elapsedTime by interval until it reaches maxTime, and
 * startRewind winds it back to zero. Set setMaxTime and setProcessListener before recording,
 * because each tick divides by maxTime and ticks stop at once without a listener.
 */
package com.ali.android.record.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ali.android.R;
import com.garbeto.media.util.HandlerDispatcher;
import com.calbenor.base.util.ScreenUtils;

public class VoiceRecordButton extends FrameLayout
{

	private Context context;
	private VoiceTouchListener voiceTouchListener;
	private ProcessListener processListener;
	private long maxTime;
	private long elapsedTime;
	private long interval;
	private ImageView recordBg;
	private boolean nextIsStart = true;
	private CircleProgressView progressView;

	private HandlerDispatcher timer = new HandlerDispatcher();
	private boolean finished;

	public VoiceRecordButton(Context context)
	{
		this(context, null);
	}

	public VoiceRecordButton(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public VoiceRecordButton(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this.context = context;
		this.interval = 60;

		initViews();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Drops pending ticks so that no callback runs after the view leaves the window.
		timer.removeAllCallbacks(null);
		super.onDetachedFromWindow();
	}

	public void setOnVoiceTouchListener(VoiceTouchListener voiceTouchListener)
	{
		this.voiceTouchListener = voiceTouchListener;
	}

	public void setProcessListener(ProcessListener processListener)
	{
		this.processListener = processListener;
	}

	public void setMaxTime(long maxTime)
	{
		this.maxTime = maxTime;
	}

	public void startRewind()
	{
		timer.post(rewindTick);
	}

	/**
	 * Returns to the start state. The next tap starts recording, the ring empties and the button
	 * shrinks, which also clears the timer once the animation ends.
	 */
	public void reset()
	{
		nextIsStart = true;
		elapsedTime = 0;
		timer.removeCallbacks(progressTick);
		progressView.setProgress(0);
		playScaleAnimation(false, null);
	}

	private void initViews()
	{
		LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.width = ScreenUtils.dpToPx(72.0F);
		params.height = ScreenUtils.dpToPx(72.0F);
		params.gravity = Gravity.CENTER;

		recordBg = new ImageView(context);
		recordBg.setImageResource(R.drawable.voice_record_bg);
		addView(recordBg, params);

		progressView = new CircleProgressView(context);
		addView(progressView, params);

		final ImageView iv = new ImageView(context);
		iv.setImageResource(R.drawable.ugc_edit_voice_btn);
		addView(iv, params);

		setOnTouchListener(touchListener);
	}

	/**
	 * true grows the background and the ring from 1 to 1.4 and then starts progress ticks. false
	 * shrinks them back and clears every timer callback. The callback runs after either one.
	 */
	private void playScaleAnimation(final boolean beginOrEndPoint, final AnimationCallback callback)
	{
		float start = beginOrEndPoint ? 1f : 1.4f;
		float end = beginOrEndPoint ? 1.4f : 1f;

		AnimatorSet set = new AnimatorSet();
		ObjectAnimator bgScaleX = ObjectAnimator.ofFloat(recordBg, "scaleX", start, end);
		ObjectAnimator bgScaleY = ObjectAnimator.ofFloat(recordBg, "scaleY", start, end);
		ObjectAnimator progressScaleX = ObjectAnimator.ofFloat(progressView, "scaleX", start, end);
		ObjectAnimator progressScaleY = ObjectAnimator.ofFloat(progressView, "scaleY", start, end);

		set.setDuration(250);
		set.play(bgScaleX).with(bgScaleY).with(progressScaleX).with(progressScaleY);
		set.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation)
			{

			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				if (beginOrEndPoint)
				{
					timer.postDelayed(progressTick, interval);
				}
				else
				{
					timer.removeAllCallbacks(null);
				}
				if (callback != null)
				{
					callback.onAnimationDone();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{

			}
		});
		set.start();
	}

	private Runnable progressTick = new Runnable() {
		@Override
		public void run()
		{
			if (processListener == null)
			{
				return;
			}

			// The next tick is scheduled first, and in the finished branch removeAllCallbacks
			// cancels it again.
			timer.postDelayed(progressTick, interval);

			// Recording ends once elapsedTime is within one interval of maxTime. Example: with
			// maxTime 3000 and interval 60, 2940 is 60 away and still advances to 3000, and the
			// next tick finishes at progress 1.
			if (Math.abs(elapsedTime - maxTime) < interval) // finished
			{
				finished = true;
				timer.removeAllCallbacks(null);
				progressView.setProgress(1);
				processListener.onRecordFinished();
			}
			else // processing
			{
				finished = false;
				elapsedTime += interval;
				progressView.setProgress((float) elapsedTime / maxTime);
				processListener.onProgressChanged(elapsedTime);
			}
		}
	};

	private Runnable rewindTick = new Runnable() {
		@Override
		public void run()
		{
			// Winds back 600 ms per 60 ms tick, clamped at 0. Example: 1500 goes to 900, then 300,
			// then 0, where the rewind stops.
			elapsedTime -= 600;
			if (elapsedTime <= 0)
			{
				elapsedTime = 0;
			}
			progressView.setProgress((float) elapsedTime / maxTime);
			if (elapsedTime == 0)
			{
				timer.removeAllCallbacks(null);
			}
			else
			{
				timer.postDelayed(rewindTick, interval);
			}
		}
	};

	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		private long downTime;
		private long upTime;
		private boolean tapped;
		// Milliseconds a press must last before it counts as a long press; it is also the delay
		// before longPressCheck runs.
		private long longPressThreshold = 500;
		private Runnable longPressCheck;

		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					tapped = false;
					downTime = System.currentTimeMillis();
					removeCallbacks(longPressCheck);
					// Fires 500 ms after touch-down and grows the button only if no tap was
					// recorded in the meantime. A quick release sets tapped, so this later call
					// does nothing.
					longPressCheck = () -> {
						if (voiceTouchListener != null)
						{
							if (!tapped)
							{
								playScaleAnimation(true, () -> voiceTouchListener.onLongPressStart());
							}
						}
					};
					postDelayed(longPressCheck, longPressThreshold);
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				{
					upTime = System.currentTimeMillis();
					long duration = upTime - downTime;
					if (voiceTouchListener != null)
					{
						if (duration > longPressThreshold)
						{
							// If recording has already finished, the break leaves the switch at
							// once, so neither the shrink animation nor performClick happens.
							if (finished)
							{
								break;
							}
							playScaleAnimation(false, () -> voiceTouchListener.onLongPressEnd());
						}
						else // tap reacted
						{
							tapped = true;
							if (nextIsStart)
							{
								playScaleAnimation(true, () -> voiceTouchListener.onRecordStart());
							}
							else
							{
								playScaleAnimation(false, () -> voiceTouchListener.onRecordPause());
							}
							// Each tap flips the toggle, so taps alternate between onRecordStart
							// and onRecordPause.
							nextIsStart = !nextIsStart;
						}
					}
					performClick();
					break;
				}
			}
			return true;
		}
	};

	public interface VoiceTouchListener
	{
		void onRecordStart();

		void onRecordPause();

		void onLongPressStart();

		void onLongPressEnd();
	}

	public interface ProcessListener
	{
		void onProgressChanged(long elapsed);

		void onRecordFinished();
	}

	public interface AnimationCallback
	{
		void onAnimationDone();
	}
}
