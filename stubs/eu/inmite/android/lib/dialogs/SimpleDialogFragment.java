/*
 * Stand-in for the styled-dialogs library's SimpleDialogFragment (version 1.x is not served by any
 * registry): a title, a message and two buttons; a button reports to the target fragment when it is
 * an ISimpleDialogListener, else to the activity when it is one.
 */
package eu.inmite.android.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public class SimpleDialogFragment extends DialogFragment {

    public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleDialogBuilder(context, fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ISimpleDialogListener listener = getTargetFragment() instanceof ISimpleDialogListener
                        ? (ISimpleDialogListener) getTargetFragment()
                        : getActivity() instanceof ISimpleDialogListener ? (ISimpleDialogListener) getActivity() : null;
                if (listener != null && which == DialogInterface.BUTTON_POSITIVE) {
                    listener.onPositiveButtonClicked(args.getInt("requestCode"));
                } else if (listener != null) {
                    listener.onNegativeButtonClicked(args.getInt("requestCode"));
                }
            }
        };
        // This stub builds a plain platform AlertDialog; the styled-dialogs library draws its own
        // styled dialog layout instead.
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getCharSequence("title"))
                .setMessage(args.getCharSequence("message"))
                .setPositiveButton(args.getCharSequence("positive"), onClick)
                .setNegativeButton(args.getCharSequence("negative"), onClick)
                .create();
    }

    public static class SimpleDialogBuilder {
        private final Context mContext;
        private final FragmentManager mFragmentManager;
        private final Bundle mArgs = new Bundle();
        private String mTag;

        SimpleDialogBuilder(Context context, FragmentManager fragmentManager) {
            mContext = context;
            mFragmentManager = fragmentManager;
        }

        public SimpleDialogBuilder setTitle(int titleResourceId) {
            mArgs.putCharSequence("title", mContext.getText(titleResourceId));
            return this;
        }

        public SimpleDialogBuilder setMessage(int messageResourceId) {
            return setMessage(mContext.getText(messageResourceId));
        }

        public SimpleDialogBuilder setMessage(CharSequence message) {
            mArgs.putCharSequence("message", message);
            return this;
        }

        public SimpleDialogBuilder setPositiveButtonText(int textResourceId) {
            mArgs.putCharSequence("positive", mContext.getText(textResourceId));
            return this;
        }

        public SimpleDialogBuilder setNegativeButtonText(int textResourceId) {
            mArgs.putCharSequence("negative", mContext.getText(textResourceId));
            return this;
        }

        public SimpleDialogBuilder setRequestCode(int requestCode) {
            mArgs.putInt("requestCode", requestCode);
            return this;
        }

        public SimpleDialogBuilder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public DialogFragment show() {
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            fragment.setArguments(mArgs);
            fragment.show(mFragmentManager, mTag);
            return fragment;
        }
    }
}
