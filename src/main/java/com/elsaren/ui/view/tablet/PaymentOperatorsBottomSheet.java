/*
 * Bottom-sheet dialog fragment that hosts a PageableOperatorsFragment in its R.id.operators
 * container. onResume pins the dialog window to the bottom of the screen at tablet-specific
 * dimensions each time the sheet resumes.
 */
package com.elsaren.ui.view.tablet;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.fragment.PageableOperatorsFragment;

public class PaymentOperatorsBottomSheet extends BottomSheetDialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Uses a BottomSheetDialog with the app's BottomSheetDialog style.
		return new BottomSheetDialog(getContext(), R.style.BottomSheetDialog);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_operators_bottom_sheet, container, false);

		ButterKnife.bind(this, view);

		// A new child fragment replaces the container's content on every onCreateView.
		getChildFragmentManager().beginTransaction()
		                         .replace(R.id.operators, new PageableOperatorsFragment())
		                         .commit();

		return view;
	}

	@Override
	public void onResume() {
		// The window size is set after super.onResume, so the tablet width and height apply once
		// the dialog exists.
		super.onResume();

		/**bottom sheet width and height on tablets*/
		getDialog().getWindow().getAttributes().gravity = Gravity.BOTTOM;
		getDialog().getWindow().setLayout(
				        getResources().getDimensionPixelSize(R.dimen.tablet_bottom_sheet_width),
				        getResources().getDimensionPixelSize(R.dimen.tablet_bottom_sheet_height));
	}
}
