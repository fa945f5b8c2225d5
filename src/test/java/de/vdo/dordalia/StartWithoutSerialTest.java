/*
 * Starts the program on an empty temporary directory and checks that start-up stops early: there
 * is no drive manager instance, no main frame and no window at all.
 */
package de.vdo.dordalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import app.core.DriveManager;

public class StartWithoutSerialTest {

    @Test
    public void startUpStopsWithoutSerialAndShowsNoWindow() throws Exception {
        Path emptyDrive = Files.createTempDirectory("nokey");
        DordaLia.main(new String[] {emptyDrive.toString()});
        assertNull(DriveManager.getInstance());
        assertNull(DordaLia.getMainFrame());
        assertEquals(0, Window.getWindows().length);
    }
}
