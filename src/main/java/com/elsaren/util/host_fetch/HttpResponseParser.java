package com.elsaren.util.host_fetch;

/**
 * Splits a raw HTTP/1.x response, as read from a socket, into its status line, status code and
 * message body.
 */
public class HttpResponseParser {

    private final String statusLine;
    private final int statusCode;
    private final String messageBody;

    /**
     * Throws IllegalArgumentException when the text does not start with an HTTP status line.
     */
    public HttpResponseParser(String response) {
        String text = response.replace("\r\n", "\n");
        int lineEnd = text.indexOf('\n');
        statusLine = lineEnd < 0 ? text : text.substring(0, lineEnd);

        // "HTTP/1.0 200 OK": the code is the second token.
        String[] parts = statusLine.split(" ", 3);
        if (parts.length < 2 || !parts[0].startsWith("HTTP/")) {
            throw new IllegalArgumentException("Not an HTTP status line: " + statusLine);
        }
        statusCode = Integer.parseInt(parts[1].trim());

        // The body follows the first empty line; a response without one has no body.
        int headersEnd = text.indexOf("\n\n");
        messageBody = headersEnd < 0 ? null : text.substring(headersEnd + 2);
    }

    public String getStatusLine() {
        return statusLine;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessageBody() {
        return messageBody;
    }
}
