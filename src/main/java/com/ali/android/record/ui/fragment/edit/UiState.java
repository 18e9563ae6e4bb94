/*
 * Names the show and hide states of the edit screen's panels. Each state's flag has its low bit
 * set to 1 when shown and 0 when hidden, and isGoingToHide reads that bit.
 */
package com.ali.android.record.ui.fragment.edit;

public enum  UiState {

    EDIT_INPUT_SHOWN    (1),
    EDIT_INPUT_HIDDEN   (0),

    EDIT_MORE_SHOWN     (1),
    EDIT_MORE_HIDDEN    (0),

    EDIT_PASTER_SHOWN   (1),
    EDIT_PASTER_HIDDEN  (0),

    EDIT_FILTER_SHOWN   (1),
    EDIT_FILTER_HIDDEN  (0),

    EDIT_TAGS_SHOWN     (1),
    EDIT_TAGS_HIDDEN    (0),

    MUSIC_DIALOG_SHOWN  (1),
    MUSIC_DIALOG_HIDDEN (0),

    SHOW_MORE           (1),
    HIDE_MORE           (0);

    private final int flags;

    UiState(int flags){
        this.flags = flags;
    }

    /**
     * Returns true for every *_HIDDEN state and HIDE_MORE, whose flag is 0, and false for the
     * shown states.
     */
    public boolean isGoingToHide(){
        return (flags & 1) == 0;
    }

}
