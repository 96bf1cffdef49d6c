package com.obnelia.neighborhoodapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LoginJobTest extends AppTest {
    @Test
    public void loginOpensMainScreen() {
        MainActivity main = login(PHONE, PASSWORD);
        assertEquals(server.tokenOf(PHONE), com.obnelia.neighborhoodapp.utils.SharedPreferencesUtil.getStringData(main, "TOKENVALUE", ""));
    }
}
