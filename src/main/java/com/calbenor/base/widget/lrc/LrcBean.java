/*
 * Holds one timed lyric line or song-name line, with its millisecond window and draw position;
 * beans sort by begin time.
 */
package com.calbenor.base.widget.lrc;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/***
 *
 * 歌词的每句的信息
 */
@Getter
@Setter
public class LrcBean implements Serializable, Comparable {
	private static final long serialVersionUID = 7974659649914559809L;
	private int beginTime;// 歌词开始时间
	private int endTime;// 歌词结束时间
	private String lrc;// 歌词
	private int totalTime;
	private String songName;
	/**
	 * Text origin, set by the renderer's layout pass.
	 */
	private float x,y;


	@Override
	public int compareTo(Object obj) {
		int ret = 0;
		LrcBean bean = (LrcBean)obj;
		ret = compareBeginTime(bean);
		return ret;
	}

	@Override
	public String toString() {
		return "LrcBean(beginTime=" + this.getBeginTime() + ", endTime=" + this.getEndTime() + ", lrc=" + this.getLrc() + ", totalTime=" + this.getTotalTime() + ", songName=" + this.getSongName()
				+ ", x=" + this.getX() + ", y=" + this.getY() + ")";
	}

	/**
	 * Subtracts begin times, so 1000 against 4000 gives -3000 and the earlier line sorts first.
	 */
	public int compareBeginTime(LrcBean bean) {
		int ret = 0;
		ret = this.beginTime - bean.beginTime;
		return ret;
	}

}
