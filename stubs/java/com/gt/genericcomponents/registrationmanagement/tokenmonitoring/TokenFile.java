/*
 * Stand-in for the outside registration library's token, which can't be had here. It holds what
 * RegistrationManager keeps for one working token name.
 */
package com.gt.genericcomponents.registrationmanagement.tokenmonitoring;

import java.time.LocalDate;

public class TokenFile {

    public String tokenName = null;
    public LocalDate startDate = null;
    public int trialDays = 0;
    /**
     * Only the licence server could set this, and its stand-in always refuses.
     */
    public boolean registered = false;
}
