/*
 * Builds an AlertDialog in one of two shapes, chosen by a DialogType stored in the arguments. One
 * shape is a single-choice list of caller-supplied labels whose first three positions map to
 * DialogChoiceListener callbacks. The other is a title-and-message dialog with cancel and OK
 * buttons. getInstance puts the labels and type into the arguments, while the title, message and
 * listeners are plain fields that setters must fill before show and that are not saved with the
 * arguments.
 */
package com.zendania.uicompoent.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.zendania.securecall.R;

import java.io.Serializable;

import roboguice.fragment.RoboDialogFragment;

public class CustomDialogFragment extends RoboDialogFragment {
	public static final String BTN_NAMES_ARRAY = "btnNamesArray";
	private static final String DIALOG_TYPE = "dlg_type";
	/**
	 * These constants are list positions, so a fourth or later label triggers no callback.
	 */
	private static final int DLG_FIRST_FUNCTION_BTN = 0;
	private static final int DLG_SECOND_FUNCTION_BTN = 1;
	private static final int DLG_THRID_FUNCTION_BTN = 2;
	private DialogInterface.OnClickListener mConfirmListener;
	private DialogInterface.OnClickListener mCancelListener;
	private DialogChoiceListener mChoiceListener;
	/**
	 * The title defaults to an empty string, while the message stays null until setMessage is
	 * called.
	 */
	private String dlgTitle = "";
	private String message;

	public CustomDialogFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The type comes only from the arguments, so the dialog must be created through
		// getInstance.
		DialogType dlgType = (DialogType) getArguments().getSerializable(
				DIALOG_TYPE);
		AlertDialog.Builder mBuilder = createDialogBuilder(dlgType);
		AlertDialog dialog = mBuilder.create();
		configDialog(dialog);
		return dialog;
	}

	private void configDialog(AlertDialog dialog) {
		dialog.getWindow().setBackgroundDrawableResource(
				R.drawable.color_transparent);
	}

	@SuppressLint("InlinedApi")
	private AlertDialog.Builder createDialogBuilder(DialogType dlgType) {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
		switch (dlgType) {
		case TYPE_MUTI_CHOICE:
			ListAdapter adapter = new ArrayAdapter<String>(getActivity(), R.layout.edit_pic_item, buildChoiceItems());
			// Passing -1 leaves no item checked at first, and a tap dismisses at once, so the list
			// acts like a menu.
			mBuilder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
					// Dismissal happens before this check, so the dialog closes even when no
					// listener is set.
					if (mChoiceListener == null) {
						return;
					}
					switch (which) {
					case DLG_FIRST_FUNCTION_BTN:
						mChoiceListener.onFirstChose();
						break;
					case DLG_SECOND_FUNCTION_BTN:
						mChoiceListener.onSecondChose();
						break;
					case DLG_THRID_FUNCTION_BTN:
						mChoiceListener.onThridChose();
						break;
					}

				}

			});
			break;
		case TYPE_CONFIRM_OR_CANCEL:

			// Only the setter fields are used here, and a null listener still lets the button
			// close the dialog, as AlertDialog buttons dismiss by default.
			mBuilder.setTitle(dlgTitle).setMessage(message).setNegativeButton(getString(R.string.cancel), mCancelListener).setPositiveButton(getString(R.string.ok), mConfirmListener);

			break;
		}

		return mBuilder;
	}

	private String[] buildChoiceItems() {
		// The confirm-or-cancel type ignores this array, so callers may pass null labels for it.
		String[] btnNames = getArguments().getStringArray(BTN_NAMES_ARRAY);

		return btnNames;
	}

	public static CustomDialogFragment getInstance(String[] choiceItems, DialogType dlgType) {
		CustomDialogFragment mFragment = new CustomDialogFragment();
		Bundle mBundle = new Bundle();
		mBundle.putStringArray(BTN_NAMES_ARRAY, choiceItems);
		mBundle.putSerializable(DIALOG_TYPE, dlgType);
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	public void setmChoiceListener(DialogChoiceListener mChoiceListener) {
		this.mChoiceListener = mChoiceListener;
	}

	public void setTitle(String title) {
		this.dlgTitle = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setDlgClickListener(DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
		this.mConfirmListener = confirmListener;
		this.mCancelListener = cancelListener;
	}

	@Override
	public void show(FragmentManager mFragmentManager, String mTag) {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.add(this, mTag);
		ft.commitAllowingStateLoss();
	}

	public static enum DialogType implements Serializable {
		TYPE_CONFIRM_OR_CANCEL, TYPE_MUTI_CHOICE;
	}

	public interface DialogChoiceListener {
		public void onFirstChose();
		public void onSecondChose();
		public void onThridChose();
	}

}
