// Stand-in for the Facebook SDK's FacebookException (the Facebook sign-in service cannot be reached here).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
