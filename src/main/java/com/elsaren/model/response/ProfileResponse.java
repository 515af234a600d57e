package com.elsaren.model.response;

import com.elsaren.model.core.BaseServerResponse;

/**
 * Reply of the "mobile" host's profile call; only its envelope is read.
 */
public class ProfileResponse extends BaseServerResponse {
}
