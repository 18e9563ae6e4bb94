/*
 * Implements every CommonDialog.Listener callback as a no-op, so a subclass overrides only what it
 * needs.
 */
package com.calbenor.base.widget.dialog;

public class EmptyCommonDialogListener implements CommonDialog.Listener {
    @Override
    public void onLeftClick() { }

    @Override
    public void onRightClick() { }

    @Override
    public void onDismiss(boolean rightClicked) { }

    @Override
    public void onSingleButtonClick() { }

}
