/*
 * Calls DownloadThread.parseFile directly and checks the fields parsed from a sample vehicle unit
 * download, from generated vehicle unit downloads and from a workshop card image. The class setup
 * first initialises the equipment manager on a fresh start drive. The last argument is 0 for the
 * vehicle unit files and a timestamp for the card.
 */
package download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

import app.archive.EquipmentManager;
import app.core.DriveManager;
import cache.CacheException;
import equipment.CardInfo;
import equipment.EquipmentType;
import equipment.MassMemoryInfo;
import support.CardImages;
import support.Downloads;
import support.Ui;

/**
 * DownloadThread.parseFile on vehicle unit downloads in the stand-in's text form and on a card
 * download.
 */
public class ParseFileTest {

    @BeforeClass
    public static void start() throws Exception {
        EquipmentManager.initialize(DriveManager.create(Ui.startDrive()), true, false);
    }

    @Test
    public void aVehicleUnitDownloadGivesItsVehicleTimeAndContent() throws Exception {
        MassMemoryInfo info = (MassMemoryInfo) DownloadThread.parseFile(EquipmentType.MASSMEMORY,
                Paths.get("stubs", "vu", "sample-vu-download.ddd"), 0);
        assertEquals(EquipmentType.MASSMEMORY, info.getType());
        assertEquals("WDB9634031L123456", info.getVin());
        assertEquals("B-XY123", info.getVrn());
        assertEquals("D", info.getRegistrationNation());
        assertEquals(1709288100L, info.getTimestamp());
        // The content is compared as a bit mask with its five lowest bits set.
        assertEquals(0b11111L, info.getContent().getValue());
    }

    @Test
    public void aDownloadWithoutActivitiesIsAQuickCheckAndARussianOneNeedsRussiaSupport() throws Exception {
        Path file = Files.createTempFile("vu", ".ddd");
        Files.write(file, Downloads.vu(false, "2024-03-01T10:15:00Z", "VIN", "VRN", ""));
        // Though a mass memory parse is requested, a download with an empty activities argument is
        // returned with the quick check type.
        assertEquals(EquipmentType.QUICKCKECK, DownloadThread.parseFile(EquipmentType.MASSMEMORY, file, 0).getType());
        // With the first flag true the generated download needs Russia support, which is not
        // enabled, so parsing must throw CacheException.
        Files.write(file, Downloads.vu(true, "2024-03-01T10:15:00Z", "VIN", "VRN", "2024-02-28T00:00:00Z"));
        try {
            DownloadThread.parseFile(EquipmentType.MASSMEMORY, file, 0);
            fail("Russian download parsed without Russia support");
        } catch (CacheException expected) {
        }
    }

    @Test
    public void aWorkshopCardDownloadGivesItsHolderAndValidity() throws Exception {
        Path file = Files.createTempFile("card", ".ddd");
        Files.write(file, CardImages.workshopCard("D500000000000000", "MUELLER", "ANNA"));
        CardInfo info = (CardInfo) DownloadThread.parseFile(EquipmentType.WORKSHOP_CARD, file, 1709288100L);
        assertEquals(EquipmentType.WORKSHOP_CARD, info.getType());
        assertEquals("D500000000000000", info.getCardNumber());
        assertEquals("ANNA", info.getFirstName());
        assertEquals("MUELLER", info.getSurname());
        assertEquals(2051222400L, info.getExpiry());
        assertEquals(1577836800L, info.getIssue());
    }
}
