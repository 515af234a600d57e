package com.elsaren.model.profile;

import java.io.Serializable;

/**
 * A ticket form with the client's values, sent to the legacy ticket creation call. Nothing fills
 * it yet, so it carries no fields.
 */
public class TicketFormFilled implements Serializable {
}
