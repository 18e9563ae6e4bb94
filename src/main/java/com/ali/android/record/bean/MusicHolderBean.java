/*
 * Bundles one music entry with its position, the recording duration, a crop flag, the full music
 * list, a video and an adapter type. Lombok's builder assembles it, and getters are also generated
 * for the public fields.
 */
package com.ali.android.record.bean;

import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.adapter.VideoMusicAdapter;
import com.calbenor.base.basefragment.model.detail.MusicInfo;

import java.util.ArrayList;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class MusicHolderBean {
    public MusicInfo musicInfo;
    public int position;
    public int recordDuration;
    public boolean canCrop;
    public ArrayList<MusicInfo> data;
    public Video video;
    public VideoMusicAdapter.AdapterType adapterType;
}
