/*
 * Replacement for android-styled-dialogs' ProgressDialogFragment (not served by any registry): a support-v4
 * dialog fragment showing the platform's progress dialog.
 */
package eu.inmite.android.lib.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		return dialog;
	}
}
