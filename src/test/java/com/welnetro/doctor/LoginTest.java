package com.welnetro.doctor;

import android.app.Activity;

import com.welnetro.doctor.ui.TumourLauncher;
import com.welnetro.doctor.ui.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void aDoctorLogsInWithThePassword() throws Exception {
        Store.Doctor doctor = AppRunner.newDoctor();
        Activity main = AppRunner.loginAs(doctor);
        assertTrue(String.valueOf(main), main instanceof TumourLauncher);
        assertEquals(doctor.id, UserManager.getInstance().getSaveID());
    }
}
