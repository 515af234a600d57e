/*
 * Declares an empty public class with no fields or methods.
 */
package com.elsaren.ui.fragment.tickets.view;

public class TicketFilterView {
}
