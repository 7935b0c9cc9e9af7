/*
 * Stand-in for the outside registration library's factory, which can't be had here.
 */
package com.gt.genericcomponents.registrationmanagement;

public class RegistrationManagerFactory {

    public static RegistrationManager getInstance() {
        return new RegistrationManager();
    }
}
