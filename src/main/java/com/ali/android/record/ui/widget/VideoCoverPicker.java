/*
 * Shows a horizontal strip of video thumbnails with a draggable indicator for choosing a cover
 * frame. setup sizes the strip and the indicator, and it must run before setCurrent or
 * setVideoPath because it inflates the layout and sets the item size. setVideoPath reads the
 * duration and starts loading thumbnails into the adapter. Indicator moves are turned into a time
 * in milliseconds for the PickTimeListener, and stop ends thumbnail loading.
 */
package com.ali.android.record.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ali.android.R;
import com.ali.android.record.nier.component.ThumbLoader;
import com.ali.android.record.ui.adapter.VideoCoverAdapter;
import com.garbeto.media.facade.frame.FrameExtractor;
import com.calbenor.base.util.ScreenUtils;

public class VideoCoverPicker extends RelativeLayout
{
	private VideoCoverAdapter thumbnailAdapter;
	private long duration;
	private int itemCount = 10;

	private PickTimeListener pickTimeListener;
	private float current;
	private int itemWidth;
	private int itemHeight;
	private ThumbLoader.ThumbCallback frameListener;
	private FrameExtractor extractor;
	private Context context;

	public VideoCoverPicker(Context context)
	{
		this(context, null);
	}

	public VideoCoverPicker(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public VideoCoverPicker(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	public void setup(int ratio, int padding, int itemCount)
	{
		this.itemCount = itemCount;
		final int offset = ScreenUtils.dpToPx(3.0F);
		itemHeight = ScreenUtils.dpToPx(ratio);
		// Splits the screen width, less the padding on both sides, evenly among the items.
		// Example: a 1080 px screen, padding 16 dp at 3 px per dp and 10 items give (1080 - 96) /
		// 10 = 98 px per item, and the strip then spans 98 * 10 + 2 * offset.
		itemWidth = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(padding * 2)) / this.itemCount;

		// setup recyclerView
		View.inflate(context, R.layout.lf_layout_cover_picker, this);
		final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

		ViewGroup.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
		params.width = itemWidth * this.itemCount + offset * 2;
		params.height = itemHeight;
		recyclerView.setLayoutParams(params);

		thumbnailAdapter = new VideoCoverAdapter(context, itemWidth, itemHeight);
		recyclerView.setAdapter(thumbnailAdapter);

		// setup indicator
		final VideoCoverPickIndicator indicator = (VideoCoverPickIndicator) findViewById(R.id.chooseBg);
		params = indicator.getLayoutParams();
		params.width = itemWidth * this.itemCount + offset * 2;
		params.height = itemHeight;
		indicator.setLayoutParams(params);
		indicator.setSizes(itemWidth, itemHeight, offset);

		indicator.setIPositionListener(new VideoCoverPickIndicator.PositionListener() {

			@Override
			public void onPositionChanged(float current)
			{
				VideoCoverPicker.this.current = current;
				if (pickTimeListener != null)
				{
					// maps the indicator offset onto the video duration
					long duration = (long) (VideoCoverPicker.this.duration * current / (getWidth() - getPaddingLeft() - getPaddingRight() - itemWidth));
					pickTimeListener.onPickTimeChanged(duration);
				}
			}

			@Override
			public void onTouchReleased()
			{
				if (pickTimeListener != null)
				{
					pickTimeListener.onPickFinished();
				}
			}
		});
	}

	public float getCurrent()
	{
		return current;
	}

	public void setCurrent(float current)
	{
		this.current = current;
		VideoCoverPickIndicator indicator = (VideoCoverPickIndicator) findViewById(R.id.chooseBg);
		indicator.setCurrent(current);
	}

	public void setVideoPath(String path)
	{
		if (!TextUtils.isEmpty(path))
		{
			try
			{
				MediaMetadataRetriever mmr = new MediaMetadataRetriever();
				mmr.setDataSource(path);
				String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				// One frame is read only to get the video's aspect ratio, so thumbnails are
				// requested at itemHeight * ratio wide. A 1920 by 1080 video with itemHeight 150
				// gives 266 px.
				Bitmap bitmap = mmr.getFrameAtTime();
				float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
				bitmap.recycle();
				mmr.release();
				// The duration metadata is in milliseconds, and a missing value leaves the picker
				// at duration 0.
				this.duration = TextUtils.isEmpty(duration) ? 0 : Long.valueOf(duration);

				frameListener = (index, bm) -> {
					if (thumbnailAdapter != null)
					{
						thumbnailAdapter.addCover(bm);
					}
				};
				extractor = ThumbLoader.loadThumbs(ThumbLoader.Param.builder()
						.videoPath(path)
						.width((int) (itemHeight * ratio))
						.height(itemHeight)
						.count(itemCount)
						.build(), frameListener);
			} catch (Exception e)
			{
				// A failure while reading metadata or starting the loader is only printed, and the
				// picker then gets no new thumbnails.
				e.printStackTrace();
			}
		}
	}

	public void setPickTimeListener(PickTimeListener pickTimeListener)
	{
		this.pickTimeListener = pickTimeListener;
	}

	public void stop()
	{
		if (extractor != null)
		{
			extractor.stop();
		}
		frameListener = null;
	}

	public interface PickTimeListener
	{
		void onPickTimeChanged(long time);

		void onPickFinished();
	}
}
