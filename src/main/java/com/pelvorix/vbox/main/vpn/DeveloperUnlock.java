/*
 * Shows a modal password dialog and calls a caller-supplied callback when the typed text equals
 * the fixed password kept in the fragment. show2 creates the fragment, attaches the callback and
 * adds it at once. onCreateView wires the close and confirm buttons, and the confirm button runs
 * verifyPassword to compare the input.
 */
package com.pelvorix.vbox.main.vpn;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvorix.vbox.main.R;

public class DeveloperUnlock extends DialogFragment {
    private UnlockCallback listener;

    private EditText passInput;

    private String password = "666666";

    /**
     * Does nothing when the activity is null or finishing. The commit is allowed even after state
     * has been saved, and executePendingTransactions makes the add happen before this method
     * returns instead of on a later frame.
     */
    public static void show2(AppCompatActivity activity, UnlockCallback listener) {
        if (activity != null && !activity.isFinishing()) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            DeveloperUnlock unlockDialog = new DeveloperUnlock();
            unlockDialog.setListener(listener);
            transaction.add(unlockDialog, null);
            transaction.commitAllowingStateLoss();
            activity.getSupportFragmentManager().executePendingTransactions();
        }
    }

    public void setListener(UnlockCallback listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Touches outside the dialog do not dismiss it, so the close button is the dialog's own
        // way out.
        getDialog().setCanceledOnTouchOutside(false);

        View view = inflater.inflate(R.layout.dialog_dev_pass, container);
        view.findViewById(R.id.pass_dialog_close).setOnClickListener(view1 -> onCloseClick(view1));
        passInput = view.findViewById(R.id.edt_input_pass);
        view.findViewById(R.id.pass_dialog_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyPassword();
            }
        });
        return view;
    }

    private void onCloseClick(View v) {
        dismissAllowingStateLoss();
    }


    /**
     * A match calls onVerified but leaves the dialog open, so closing is up to the callback or the
     * close button. Any mismatch, including empty input, only shows a short toast.
     */
    private void verifyPassword() {
        String pass = passInput.getText().toString();
        if (password.equals(pass)) {
            if (listener != null) {
                listener.onVerified();
            }
        } else {
            Toast.makeText(getContext(), "pass error", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Supplied through show2 or setListener; onVerified runs from the confirm button's click
     * handler.
     */
    public interface UnlockCallback {
        public void onVerified();
    }
}
