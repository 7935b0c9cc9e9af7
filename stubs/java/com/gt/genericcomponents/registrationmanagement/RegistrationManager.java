/*
 * Stand-in for the outside registration and trial library, which can't be had here. It keeps one
 * trial token per working token name in a file under user.home. The licence server it stands in
 * for always refuses, so a token never becomes registered.
 */
package com.gt.genericcomponents.registrationmanagement;

import com.gt.genericcomponents.registrationmanagement.exceptions.RegistrationException;
import com.gt.genericcomponents.registrationmanagement.tokenmonitoring.TokenFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Properties;

public class RegistrationManager {

    private String workingTokenName = null;
    private int trialDays = 0;

    /**
     * The trial length given to a token when it is first created. An existing token keeps its own.
     */
    public void setTokenExpiryDate(int days) {
        trialDays = days;
    }

    public void setWorkingTokenName(String tokenName) {
        workingTokenName = tokenName;
    }

    public boolean checkTokenValidity() throws RegistrationException {
        TokenFile token = getToken();
        return token.registered || daysLeft(token) > 0;
    }

    public int getRemainingTrialDays() throws RegistrationException {
        return daysLeft(getToken());
    }

    private int daysLeft(TokenFile token) {
        return (int) Math.max(0, token.trialDays - ChronoUnit.DAYS.between(token.startDate, LocalDate.now()));
    }

    public boolean isClientTokenRegistered() throws RegistrationException {
        return getToken().registered;
    }

    /**
     * Stands in for the licence server, which refuses every request: nothing changes.
     */
    public boolean upgradeTokenToRegisteredStatus(String firstName, String surname, String key) {
        return false;
    }

    /**
     * Stands in for the browser.
     */
    public void launchWebRegistraton(String url) {
        System.out.println("Opening registration page: " + url);
    }

    /**
     * Asks the system's hostname command, which needs no name lookup.
     */
    public String getComputerName() throws RegistrationException {
        try {
            Process p = new ProcessBuilder("hostname").start();
            return new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        } catch (IOException ex) {
            throw new RegistrationException("Unable to read the computer name: " + ex.getMessage());
        }
    }

    /**
     * Reads the working token, creating it with today's date and the current trial length when it
     * does not exist yet.
     */
    public TokenFile getToken() throws RegistrationException {
        if (workingTokenName == null) {
            throw new RegistrationException("No working token name has been set.");
        }
        File tokenFile = new File(System.getProperty("user.home"), "." + workingTokenName + ".token");
        Properties stored = new Properties();
        TokenFile token = new TokenFile();
        try {
            if (tokenFile.exists()) {
                FileInputStream in = new FileInputStream(tokenFile);
                stored.load(in);
                in.close();
            } else {
                stored.setProperty("startDate", LocalDate.now().toString());
                stored.setProperty("trialDays", "" + trialDays);
                FileOutputStream out = new FileOutputStream(tokenFile);
                stored.store(out, "trial token " + workingTokenName);
                out.close();
            }
            token.tokenName = workingTokenName;
            token.startDate = LocalDate.parse(stored.getProperty("startDate"));
            token.trialDays = Integer.parseInt(stored.getProperty("trialDays"));
        } catch (IOException | RuntimeException ex) {
            throw new RegistrationException("The registration token could not be read: " + ex);
        }
        return token;
    }
}
