/*
 * Renders a ticket's header: id, date, type, theme, status, a list of caption and value rows, and
 * a preview of attached files. Details come either from the creation arguments when the view is
 * built, or later through the public update, which the parent calls after loading. Both paths
 * share the private update, which needs the inflater saved in onCreateView. File download events
 * and resumed permissions go straight to the preview, whose click listener is the parent fragment.
 */
package com.elsaren.ui.fragment.tickets;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.model.profile.general.Field;
import com.elsaren.model.profile.tickets.Ticket;
import com.elsaren.model.profile.tickets.TicketDetails;
import com.elsaren.model.profile.tickets.TicketStatus;
import com.elsaren.network.FileDownloadManager;
import com.elsaren.ui.view.FileListView;
import com.elsaren.util.listeners.FileDownloadListener;

public class TicketDetailsHeaderFragment extends Fragment {

	@Bind(R.id.id) TextView id;
	@Bind(R.id.date) TextView date;
	@Bind(R.id.type_name) TextView typeName;
	@Bind(R.id.theme_name) TextView themeName;
	@Bind(R.id.status) TextView status;
	@Bind(R.id.fields_container) LinearLayout fieldsContainer;
	@Bind(R.id.preview) FileListView preview;
	@Bind(R.id.root) View root;

	/**
	 * Saved in onCreateView so that later public update calls can inflate field rows; it is null
	 * before then.
	 */
	private LayoutInflater inflater;
	private TicketDetails details;

	public static TicketDetailsHeaderFragment forTicketDetails(TicketDetails ticket) {
		TicketDetailsHeaderFragment fragment = new TicketDetailsHeaderFragment();
		Bundle args = new Bundle();
		args.putSerializable("Ticket", ticket);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.list_item_ticket_details_header, null);
		ButterKnife.bind(this, view);
		this.inflater = inflater;
		if (getArguments() != null) {
			update((TicketDetails) getArguments().getSerializable("Ticket"), inflater);
		}
		// The parent fragment must implement FileDownloadListener or this cast fails;
		// TicketDetailsFragment does.
		preview.setListener((FileDownloadListener) getParentFragment());
		return view;
	}

	public void update(TicketDetails details) {
		update(details, inflater);
	}

	private void update(TicketDetails details, LayoutInflater inflater) {
		// With null details or a null ticket the views keep their old content, yet the details
		// field below is still overwritten.
		if (details != null && details.getTicket() != null) {
			Ticket ticket = details.getTicket();

			id.setText(Long.toString(ticket.getId()));
			date.setText(ticket.getFormattedDate());
			typeName.setText(ticket.getResolvedType());
			themeName.setText(ticket.getResolvedTheme());

			TicketStatus ticketStatus = ticket.getStatusAsObject();
			// An unknown status shows an empty text.
			if (ticketStatus == null) {
				status.setText("");
			} else {
				status.setText(ticketStatus.getNameResId());
			}

			// Clearing first keeps repeated updates from stacking rows. Each field then gets a
			// separator above it, so two fields give separator, row, separator, row.
			fieldsContainer.removeAllViews();
			for (Field field : ticket.getFields()) {
				inflater.inflate(R.layout.template_separator_horizontal, fieldsContainer, true);
				View fieldView = inflater.inflate(R.layout.template_field_item, fieldsContainer, false);
				TextView key = ButterKnife.findById(fieldView, R.id.key);
				TextView value = ButterKnife.findById(fieldView, R.id.value);
				key.setText(field.getCaption());
				value.setText(field.getValue());
				fieldsContainer.addView(fieldView);
			}

			// A null or empty file list hides the preview entirely.
			if (ticket.getFiles() != null && !ticket.getFiles().isEmpty()) {
				preview.setFiles(ticket.getFiles());
				preview.showTopDivider(R.color.semitransparent_white);
				preview.setVisibility(View.VISIBLE);
			} else {
				preview.setVisibility(View.GONE);
			}

			setVisibility(View.VISIBLE);
		}
		this.details = details;
	}

	public void resumePendingOperations() {
		preview.resumePendingOperations();
	}

	public void setVisibility(int visibility) {
		// root is null before binding and after unbind, so calls made then do nothing.
		if (root != null) {
			root.setVisibility(visibility);
		}
	}

	public void updateFileState(FileDownloadManager.DownloadEvent event) {
		preview.updateFileState(event);
	}
}
