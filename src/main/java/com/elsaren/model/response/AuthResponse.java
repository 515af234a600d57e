package com.elsaren.model.response;

import com.elsaren.model.core.BaseServerResponse;

/**
 * Reply of the "mobile" host's authorization check call; only its envelope is read.
 */
public class AuthResponse extends BaseServerResponse {
}
