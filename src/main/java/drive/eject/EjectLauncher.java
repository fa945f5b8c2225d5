package drive.eject;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

public class EjectLauncher {

    public static void main(String[] args) {
        // Launches the tool of the start drive in stubs/startkey for the drives mounted at
        // /media/e and /media/f with lock file DordaLia.lck and a 10 second lock timeout.
        String[] drives = new String[] {"/media/e","/media/f"};
        Path sourcePath = Paths.get("stubs", "startkey", "DordaLia", "EjectDevice.exe");
        try {
            DriveEjector.runEjectTool(sourcePath, "DordaLia.lck", 10, drives);
           
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
