/*
 * Stand-in for the styled-dialogs library's listener (version 1.x is not served by any registry).
 */
package eu.inmite.android.lib.dialogs;

public interface ISimpleDialogListener {
    void onPositiveButtonClicked(int requestCode);

    void onNegativeButtonClicked(int requestCode);
}
