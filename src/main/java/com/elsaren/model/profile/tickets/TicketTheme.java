/*
 * Response holding a theme's name and its Form.
 */
package com.elsaren.model.profile.tickets;

import com.elsaren.model.core.BaseTicketResponse;
import com.elsaren.model.profile.general.Form;

import java.io.Serializable;

public class TicketTheme extends BaseTicketResponse implements Serializable {

    public String getName() {
        return name;
    }

    public Form getForm() {
        return form;
    }

    private String name;
    private Form form;

}
