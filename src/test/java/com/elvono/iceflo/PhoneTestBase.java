package com.elvono.iceflo;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;

import stubs.IcefloService;
import stubs.Phone;

/** Each test gets a fresh service and drives the app through a Phone, from the launcher, as a user does. */
public abstract class PhoneTestBase {

    protected IcefloService service;
    protected Phone phone;

    @Before
    public void startService() throws IOException {
        service = IcefloService.start(0);
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Opens the launcher. */
    protected String launch() throws IOException {
        phone = new Phone(service);
        return phone.run("show");
    }

    /** Opens the launcher and signs in; returns the screen (MainActivity when the password is right). */
    protected String signIn(String user, String password) throws IOException {
        launch();
        return steps("type email " + user, "click usernameEntryButton",
                "type etPassword " + password, "click email_sign_in_button");
    }

    /** Runs the phone commands one by one and returns the screen after the last. */
    protected String steps(String... commands) throws IOException {
        for (String command : commands) {
            phone.run(command);
        }
        return phone.run("show");
    }

    /** Clicks the view with that id inside row n of the screen's list (e.g. a contact's Call button). */
    protected String clickInRow(int n, String id) throws IOException {
        return steps("click " + id + " " + n);
    }
}
