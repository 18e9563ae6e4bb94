/*
 * Specializes SingleStateViewModel to RecordState and adds no members.
 */
package com.ali.android.record.controller.ui;

import com.ali.android.record.nier.state.SingleStateViewModel;

public class UiStateViewModel extends SingleStateViewModel<RecordState> {

}
