/*
 * Holds the edit screen's single current UiState through SingleStateViewModel, adding nothing.
 */
package com.ali.android.record.ui.fragment.edit;

import com.ali.android.record.nier.state.SingleStateViewModel;

public class EditUiStateViewModel extends SingleStateViewModel<UiState> {

}
