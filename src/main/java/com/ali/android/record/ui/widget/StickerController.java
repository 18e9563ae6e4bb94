/*
 * Keeps the stickers of a video editor in step with touch input and drives a delete button and a
 * zoom button that follow the selected sticker. create inflates the layout into a parent and
 * builds the controller. bindSticker adds stickers, and gestures or selectStickerAt change which
 * sticker is current. currentSticker is the shared state that the delete button, the gesture
 * callbacks and updateControls all act on. Selection changes are reported to the optional
 * StickerActionListener.
 */
package com.ali.android.record.ui.widget;

import android.annotation.SuppressLint;
import android.support.v4.view.GestureDetectorCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ali.android.R;
import com.ali.android.record.bean.EffectPaster;
import com.ali.android.record.listener.StickerDelegate;
import com.ali.android.record.listener.StickerGestureListener;
import com.ali.android.record.helper.StickerView;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.utils.RecordAnalytics;
import com.calbenor.base.util.FrameAnimator;
import com.calbenor.base.util.ScreenUtils;

public class StickerController
{

	/**
	 * Distance in pixels by which both buttons are shifted up and left from the sticker corner
	 * they follow.
	 */
	private static final int BUTTON_OFFSET = ScreenUtils.dpToPx(12.0F);
	private final View root;
	private StickerView currentSticker;
	private View deleteButton;
	private View zoomButton;
	private StickerActionListener listener;
	private StickerContainer container;
	private Video video;
	private StickerGestureListener gestureHandler;
	private GestureDetectorCompat gestureDetector;

	@SuppressLint("ClickableViewAccessibility")
	private StickerController(View root, StickerActionListener listener)
	{
		this.root = root;
		this.listener = listener;
		container = (StickerContainer) root.findViewById(R.id.widget_paster_display);

		//setup delete button
		deleteButton = root.findViewById(R.id.ugc_cover_paster_delete);
		// The listener is told before the sticker is deleted, and the paster is read again
		// afterwards for the analytics report.
		deleteButton.setOnClickListener(v -> {
			setControlsVisibility(View.GONE);

			if (currentSticker != null)
			{
				if (listener != null)
				{
					listener.onStickerDeleted(currentSticker.getPaster());
				}
				currentSticker.delete();
				RecordAnalytics.reportEmotionEvent("delete", video,
						currentSticker.getPaster().id, currentSticker.getPaster().name, 0, currentSticker.getPaster().sticker_type);
			}
		});

		zoomButton = root.findViewById(R.id.ugc_cover_paster_zoom);

		// currentSticker and video are still null at this point; bindSticker and setVideo pass the
		// real values to the handler later.
		gestureHandler = new StickerGestureListener(container, currentSticker, video, zoomButton, new StickerView.StickerEventListener() {
			@Override
			public void onStickerSelected(StickerView sticker)
			{
				if (listener != null)
				{
					listener.onStickerSelected(sticker.getPaster());
				}
				currentSticker = sticker;
				updateControls();
			}

			@Override
			public void onStickerDragged()
			{
				updateControls();
			}

			@Override
			public void onSwipeRight()
			{
			}

			@Override
			public void onSwipeLeft()
			{
			}

			@Override
			public void onPasterEdit(EffectPaster paster)
			{
			}

			@Override
			public void onDoubleTap()
			{
			}

			@Override
			public boolean isInteractive()
			{
				return true;
			}

			@Override
			public void onDeselectAll()
			{
				setControlsVisibility(View.GONE);
				if (listener != null && currentSticker != null)
				{
					listener.onStickerEdited(currentSticker.getPaster());
				}
			}

		});

		gestureDetector = new GestureDetectorCompat(root.getContext(), gestureHandler);
		gestureDetector.setIsLongpressEnabled(false);

		// Returning true consumes every event, so the detector receives the whole gesture from
		// ACTION_DOWN on. Drag or zoom state is reset on release or cancel before the detector
		// sees that event.
		container.setOnTouchListener((v, event) -> {
			if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL)
			{
				// reset state to default
				if ((gestureHandler.canDrag() && gestureHandler.isDragging()) || gestureHandler.isZooming())
				{
					gestureHandler.resetState();
				}
			}
			gestureDetector.onTouchEvent(event);
			return true;
		});
	}

	public void setGestureEnabled(boolean enable)
	{
		if (gestureHandler != null)
		{
			gestureHandler.setScrollLocked(enable);
		}
	}

	/**
	 * Inflating with a null parent ignores the layout root's own layout attributes, so the view
	 * takes the container's default params from addView.
	 */
	public static StickerController create(ViewGroup container, StickerActionListener listener)
	{
		final View root = LayoutInflater.from(container.getContext()).inflate(R.layout.widget_sticker, null);
		container.addView(root);
		return new StickerController(root, listener);
	}

	public void setVideo(Video video)
	{
		this.video = video;
		gestureHandler.setVideo(video);
	}

	/**
	 * Playing clears the selection of the current sticker and pausing selects it again; stickers
	 * that were already removed are left alone.
	 */
	public void playCurrent()
	{
		if (currentSticker != null && !currentSticker.isRemoved())
		{
			currentSticker.deselect();
		}
	}

	public void pauseCurrent()
	{
		if (currentSticker != null && !currentSticker.isRemoved())
		{
			currentSticker.select();
		}
	}

	public void bindSticker(StickerDelegate delegate, StickerView.StickerAttachListener listener, boolean delay)
	{
		currentSticker = new StickerView(root.getContext(), container, delegate, listener);
		currentSticker.attach();
		currentSticker.centerInContainer();
		gestureHandler.setSticker(currentSticker);

		// Posted so it runs after the new view is laid out. Every sticker, the new one included,
		// loses its highlight. With delay false the new sticker is then highlighted and the
		// buttons move to it; with delay true no sticker stays highlighted.
		currentSticker.getView().post(() -> {
			// disable selected background for other stickers
			for (int i = 0; i < container.getChildCount(); i++)
			{
				StickerView sticker = (StickerView) container.getChildAt(i).getTag(R.id.stickerViewTag);
				if (sticker != null)
				{
					sticker.setSelectedBackground(false);
				}
			}

			if (!delay)
			{
				// setup controls
				currentSticker.setSelectedBackground(true);
				updateControls();
			}
		});
	}

	/**
	 * Places the delete button at the sticker's top-left corner and the zoom button at its
	 * bottom-right corner. The view matrix carries translation, scale and rotation, so both
	 * corners are mapped through it and then offset by the view's left and top. Example: with left
	 * 100, top 200, size 300 by 150 and an identity matrix, delete goes to (100, 200) and zoom to
	 * (400, 350), each less BUTTON_OFFSET.
	 */
	private void updateControls()
	{
		if (currentSticker.getView() == null)
		{
			setControlsVisibility(View.GONE);
		}
		else
		{
			setControlsVisibility(View.VISIBLE);

			float[] lt = new float[] { 0, 0 };
			float[] rb = new float[] { currentSticker.getView().getWidth(), currentSticker.getView().getHeight() };
			currentSticker.getView().getMatrix().mapPoints(lt);
			currentSticker.getView().getMatrix().mapPoints(rb);

			float x, y;

			x = (int) (lt[0] + currentSticker.getView().getLeft() - BUTTON_OFFSET);
			y = (int) (lt[1] + currentSticker.getView().getTop() - BUTTON_OFFSET);

			deleteButton.setTranslationX(x);
			deleteButton.setTranslationY(y);

			x = (int) (rb[0] + currentSticker.getView().getLeft() - BUTTON_OFFSET);
			y = (int) (rb[1] + currentSticker.getView().getTop() - BUTTON_OFFSET);

			zoomButton.setTranslationX(x);
			zoomButton.setTranslationY(y);
		}
	}

	public void stopLiveAnimations()
	{
		if (container != null)
		{
			for (int i = 0; i < container.getChildCount(); i++)
			{
				// Each live image keeps its FrameAnimator in a view tag, and only those animators
				// are stopped; other children are skipped.
				if (container.getChildAt(i) instanceof ImageView
						&& (boolean) container.getChildAt(i).getTag(R.id.ugc_paster_img_is_live))
				{
					ImageView iv = ((ImageView) container.getChildAt(i));
					if (iv.getTag(R.id.ugc_paster_img_live_animation) != null
							&& iv.getTag(R.id.ugc_paster_img_live_animation) instanceof FrameAnimator)
					{
						FrameAnimator animator = (FrameAnimator) iv.getTag(R.id.ugc_paster_img_live_animation);
						animator.setStopped();
					}
				}
			}
		}
	}

	public void setControlsVisibility(int visibility)
	{
		deleteButton.setVisibility(visibility);
		zoomButton.setVisibility(visibility);
	}

	public StickerView getCurrentSticker()
	{
		return currentSticker;
	}

	// selects the most recently added sticker that is visible at the given time
	public StickerView selectStickerAt(long currentTime)
	{
		// A sticker qualifies when start <= currentTime <= end, and every qualifying sticker loses
		// its highlight. Among them the largest timeStamp wins, and on a tie the earlier child is
		// kept. Example: A spans 0 to 5000 with timeStamp 10 and B spans 2000 to 8000 with
		// timeStamp 20. At 3000 B is chosen; at 9000 nothing is chosen and null is returned with
		// the selection unchanged.
		StickerView highest = null;
		for (int i = 0; i < container.getChildCount(); i++)
		{
			StickerView sticker = (StickerView) container.getChildAt(i).getTag(R.id.stickerViewTag);
			if (sticker != null && sticker.getPaster().start <= currentTime && sticker.getPaster().end >= currentTime)
			{
				sticker.setSelectedBackground(false);
				if (highest == null || highest.getPaster().timeStamp < sticker.getPaster().timeStamp)
				{
					highest = sticker;
				}
			}
		}

		if (highest != null)
		{
			// The previous current sticker is deselected when another sticker wins, and the winner
			// is selected only if it was not selected already.
			if (currentSticker != null && currentSticker != highest)
			{
				if (!currentSticker.isUnselected())
				{
					currentSticker.deselect();
				}
			}

			highest.setSelectedBackground(true);
			if (highest.isUnselected())
			{
				highest.select();
			}

			// notify listener
			if (listener != null)
			{
				listener.onStickerSelected(highest.getPaster());
			}

			// setup controls
			currentSticker = highest;
			updateControls();
		}
		return highest;
	}

	public interface StickerActionListener
	{
		void onStickerSelected(EffectPaster paster);

		void onStickerDeleted(EffectPaster paster);

		void onStickerEdited(EffectPaster paster);
	}
}
