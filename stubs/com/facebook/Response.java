// Stand-in for the Facebook SDK's Graph response: only tells its error, null on success.
package com.facebook;

public class Response {
    private final String error;

    public Response(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }
}
