package drive.eject;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

public class EjectLauncher {

    public static void main(String[] args) {
        // Launches the tool for drives e and f with lock file DordaLia.lck and a 10 second
        // lock timeout.
        String[] drives = new String[] {"e","f"};
        Path sourcePath = Paths.get("C:\\Projekte\\Sandkasten\\Aspedistra\\Windows_Applikationen\\Konfigurationssoftware\\JIT\\app\\DordaLia\\EjectDevice.exe");
        try {
            DriveEjector.runEjectTool(sourcePath, "DordaLia.lck", 10, drives);
           
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
