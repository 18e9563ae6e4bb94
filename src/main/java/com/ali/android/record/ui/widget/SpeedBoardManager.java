/*
 * Shows a RecordSpeedBoard inside a given container, copies each speed the user picks into the
 * video's Record and reports a select event for analytics. Speed changes reach the Record only
 * after show has run, because show sets the listener. setSpeed, getSpeed and setPanelVisible act
 * on the board directly.
 */
package com.ali.android.record.ui.widget;

import android.support.constraint.ConstraintLayout;
import android.view.ViewGroup;

import com.ali.android.record.nier.model.Record;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.utils.RecordAnalytics;
import com.calbenor.base.util.ScreenUtils;

public class SpeedBoardManager
{

	private RecordSpeedBoard speedBoard;
	private ViewGroup container;
	private Video video;
	private Record record;

	public SpeedBoardManager(ViewGroup container, Video video)
	{
		this.container = container;
		this.video = video;
		this.speedBoard = new RecordSpeedBoard(container.getContext());
	}

	public void show()
	{
		if (container != null)
		{
			// The board is added and wired only once, and later calls to show just make the
			// existing board visible again. The Record is read when the board is first added, so
			// every later pick goes to that same object.
			if (container.indexOfChild(speedBoard) == -1)
			{
				record = video.getRecord();

				ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
				params.topMargin = ScreenUtils.dpToPx(50.0F);
				params.bottomMargin = ScreenUtils.dpToPx(140.0F);
				container.addView(speedBoard, params);

				speedBoard.setListener(new RecordSpeedBoard.SpeedChangeListener() {

					@Override
					public void onSpeedDone()
					{

					}

					@Override
					public void onSpeedChanged(float speed)
					{
						record.setSpeed(speed);
						RecordAnalytics.reportSpeedEvent("select", video);
					}
				});
			}
			speedBoard.show();
		}
	}

	public void setPanelVisible(boolean visible)
	{
		if (speedBoard != null)
		{
			if (visible)
			{
				speedBoard.showPanel();
			}
			else
			{
				speedBoard.hidePanel();
			}
		}
	}

	public void setSpeed(float speed)
	{
		if (speedBoard != null)
		{
			speedBoard.setSpeed(speed);
		}
	}

	public float getSpeed()
	{
		return speedBoard != null ? speedBoard.getSpeed() : 0;
	}

}
