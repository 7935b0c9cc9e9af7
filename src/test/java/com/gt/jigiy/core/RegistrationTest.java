/*
 * Checks trial handling through library manager instance 0 while user.home points at a temporary
 * folder of each test's own. The ".ji.token" file written there is the one the registration layer
 * reads, so rewriting its start date moves the trial's elapsed days. The tests cover a fresh trial
 * counting down, an expired trial refusing initialize and page fetching, and a refused
 * registration. user.home is restored after each test.
 */
package com.gt.jigiy.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gt.genericcomponents.registrationmanagement.exceptions.RegistrationException;
import com.gt.jigiy.core.pageparsing.events.PageParserListener;

import java.io.File;
import java.io.FileWriter;
import java.time.LocalDate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The trial, through the library manager, in a home folder of each test's own.
 */
public class RegistrationTest {

    @TempDir
    File home;
    /**
     * The original value, kept so restoreHome can undo the change.
     */
    private String realHome;
    private JigiyLibraryManager manager;

    @BeforeEach
    public void useOwnHome() {
        realHome = System.getProperty("user.home");
        // Points the token location at this test's folder, so every test starts without a token.
        System.setProperty("user.home", home.getPath());
        manager = JigiyLibraryManagerFactory.getInstance(0);
    }

    @AfterEach
    public void restoreHome() {
        System.setProperty("user.home", realHome);
    }

    private void writeToken(LocalDate start) throws Exception {
        FileWriter token = new FileWriter(new File(home, ".ji.token"));
        // A fixed trial length of 10 lets the tests compute the remaining days from the start date
        // alone.
        token.write("startDate=" + start + "\ntrialDays=10\n");
        token.close();
    }

    @Test
    public void freshTrialInitializesAndCountsDown() throws Exception {
        manager.initialize();
        // A newly created token starts today with 10 days.
        assertEquals(10, manager.getRemainingTrialDays());
        assertEquals(LocalDate.now(), manager.getLibraryRegistraionDetails().startDate);

        writeToken(LocalDate.now().minusDays(3));
        manager.initialize();
        // 10 days minus 3 elapsed leaves 7.
        assertEquals(7, manager.getRemainingTrialDays());
        assertEquals(LocalDate.now().minusDays(3), manager.getLibraryRegistraionDetails().startDate);
    }

    @Test
    public void expiredTrialBlocksInitializeAndFetch() throws Exception {
        manager.initialize();
        // 10 days minus 10 elapsed leaves 0, so the token is no longer valid.
        writeToken(LocalDate.now().minusDays(10));
        assertThrows(RegistrationException.class, manager::initialize);
        assertThrows(RegistrationException.class,
                () -> manager.fetchAndParsePage("http://www.youtube.com/watch?v=x", new Recorder().as(PageParserListener.class)));
        // Remaining days are clamped at zero rather than going negative.
        assertEquals(0, manager.getRemainingTrialDays());
    }

    @Test
    public void registrationIsRefused() throws Exception {
        manager.initialize();
        RegistrationException refused = assertThrows(RegistrationException.class,
                () -> manager.RegisterLibrary("Ann", "Bee", "ANY-KEY"));
        assertTrue(refused.getMessage().startsWith("Invalid Registration Credentials Entered!"));
        // The refused attempt leaves the library unregistered.
        assertFalse(manager.isLibraryRegistered());
    }
}
