/*
 * Stand-in for the outside registration library's exception, which can't be had here.
 */
package com.gt.genericcomponents.registrationmanagement.exceptions;

public class RegistrationException extends Exception {

    public RegistrationException(String message) {
        super(message);
    }
}
