package app.card;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import device.DeviceMaster;

/**
 * Card numbers as the tabs show them: the 14-character number and its two index characters; with
 * the holder the download names, or, without one, the number or nothing.
 */
public class CardNumbersTest {

    @Test
    public void aSixteenCharacterNumberShowsItsIndexesApart() {
        assertEquals("D1000000123456 - 01", CardNumbers.formatCardNumber("D100000012345601"));
        assertEquals("D1000000123456 - 01", CardNumbers.formatCardNumberStrings("D1000000123456", "0", "1"));
        assertEquals("D10000001234", CardNumbers.formatCardNumber("D10000001234"));
    }

    @Test
    public void theOwnerComesFromTheDownload() {
        DeviceMaster deviceMaster = new DeviceMaster(("format=vu-download/1\ncard.D100000012345600=Muster, Max\n")
                .getBytes(StandardCharsets.UTF_8));
        deviceMaster.configure();
        deviceMaster.run();
        assertEquals("Muster, Max", CardNumbers.formatCardNumberWithOwner("D100000012345600", deviceMaster, true));
        assertEquals("", CardNumbers.formatCardNumberWithOwner("D200000012345600", deviceMaster, true));
        assertEquals("D2000000123456 - 00", CardNumbers.formatCardNumberWithOwner("D200000012345600", deviceMaster, false));
    }
}
