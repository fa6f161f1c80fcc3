/*
 * Lets the player choose a payment method for a product. The arguments must hold productName,
 * totalAmount and a Parcelable listener under onResponseListener; the title shows the first two,
 * e.g. "Gem pack: 30". Tapping an entry reports its method number, and cancelling reports
 * onCancel.
 */
package com.telderex.fbsdk.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.Locale;

public class PaymentMethodDialog extends DialogFragment {
    /**
     * Parcelable so that it can live in the fragment arguments, which survive the fragment being
     * recreated.
     */
    public interface OnResponseListener extends Parcelable {
        void onResponse(int method);

        void onCancel();
    }

    private static final String[] METHOD_NAMES = {"WeChat Pay", "MyCard"};
    /**
     * Parallel to METHOD_NAMES: index 0, WeChat Pay, gives 2, and index 1, MyCard, gives 4.
     */
    private static final int[] METHODS = {2, 4};

    private OnResponseListener listener() {
        // Read from the arguments on each use rather than cached in a field.
        return getArguments().getParcelable("onResponseListener");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(String.format(Locale.getDefault(), "%s: %d", args.getString("productName"), args.getInt("totalAmount")))
                .setItems(METHOD_NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener().onResponse(METHODS[which]);
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs when the dialog is cancelled, for example by back or a tap outside, not when an
        // item is picked.
        listener().onCancel();
    }
}
