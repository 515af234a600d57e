package com.elsaren.model.profile;

import java.io.Serializable;

/**
 * One operation of the account history page. Nothing reads an operation's fields yet, so none is
 * mapped.
 */
public class HistoryItem implements Serializable {
}
