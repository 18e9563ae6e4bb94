/*
 * Holds the Video being edited as mutable state through MutableStateViewModel, adding nothing.
 */
package com.ali.android.record.ui.fragment.edit;

import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.state.MutableStateViewModel;

public class EditVideoStateViewModel extends MutableStateViewModel<Video>{

}
