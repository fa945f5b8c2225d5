package vu;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import device.DeviceMaster;

/**
 * Stand-in for the tachograph data-file library (outside code): opens a vehicle unit download.
 * The binary download format is not read. A download is a plain text file in
 * java.util.Properties form (UTF-8), for example vu/sample-vu-download.ddd:
 *
 * <pre>
 * format=vu-download/1                          required: marks the text form
 * russian=false                                 true for a Russian vehicle unit
 * overview.downloadTime=2024-03-01T10:15:00Z    download time (ISO-8601, UTC); the overview part
 * overview.vin=WDB9634031L123456                vehicle identification number
 * overview.vrn=B-XY123                          vehicle registration number
 * overview.nation=13                            registering nation, numeric code (13 = D)
 * activities=2024-02-28T00:00:00Z,2024-02-29T00:00:00Z
 *                                               activity days (ISO-8601); the activity part
 * eventsAndFaults=true                          holds events and faults
 * detailedSpeed=true                            holds detailed speed
 * technicalData=true                            holds technical data
 * sva=false                                     holds an SVA part
 * companyLock.1=DF00000123456700;Spedition Nord;Hafenstr. 5, Hamburg
 *                                               a company lock of the overview: card number;name;
 *                                               address; numbered from 1 without gaps
 * technical.manufacturer=Continental            the VU's identification in the technical data:
 * technical.partNumber=1381.2051                manufacturer, part number, serial number (a
 * technical.serialNumber=1234567                number), approval number and manufacturing date
 * technical.approvalNumber=e1-84                (ISO-8601)
 * technical.manufacturingDate=2019-03-01T00:00:00Z
 * </pre>
 *
 * Without overview.downloadTime the download has no overview; without activities it has no
 * activity part, which makes it a quick check.
 *
 * <p>
 * The parts' records (times in ISO-8601, UTC; N counts from 1 without gaps):
 *
 * <pre>
 * overview.company=Spedition Muster             company locked in
 * event.N=9,2024-02-01T10:00:00Z,2024-02-01T10:06:00Z,1000000012345600
 *                                               event: type, begin, end ("open" while it runs),
 *                                               card in the driver slot at the begin (may be empty)
 * fault.N=49,2024-02-01T10:00:00Z,open,         fault, the same form
 * event.N=7,2024-02-01T10:00:00Z,2024-02-01T10:06:00Z,13/D100000012345600,0,2,13/D100000012345600,,
 *                                               the same, going on with: record purpose code,
 *                                               similar events (events only), cards in the driver
 *                                               slot at the end and in the co-driver slot at the
 *                                               begin and end; a card may be "nation/number"
 * overspeeding.N=7,2024-02-01T10:00:00Z,2024-02-01T10:02:00Z,98,91,1,13/D100000012345600
 *                                               overspeeding: type, begin, end, max and average
 *                                               speed (km/h), similar events, card in the driver slot
 * overspeeding.firstSince=2024-01-01T00:00:00Z  overspeeding control: first overspeed since the
 * overspeeding.lastControl=2024-01-01T00:00:00Z last control, its time, and the number of
 * overspeeding.numberSince=3                    overspeeds since then
 * extraFault.N=...                              further fault, the same form
 * timeAdjust.N=2024-02-10T09:00:00Z             time adjustment: the time it set
 * speed.N=2024-02-20T12:00:00Z,50 52 90 90      detailed speed: block begin, one speed (km/h) a second
 * manufacturerCode=161                          technical data: the VU's manufacturer code
 * calibration.N=4,2023-05-02T07:58:00Z,2023-05-02T08:00:00Z,2025-05-02T00:00:00Z,8000,25600,1000000012345600,2026-01-01T00:00:00Z
 *                                               calibration: purpose (4 periodic inspection), old
 *                                               time, new time, next calibration, k (imp/km),
 *                                               l (1/8 mm), workshop card number and expiry
 * card.1000000012345600=Muster, Max             the holder of a card number
 * </pre>
 *
 * The signed blocks, as hexadecimal bytes, each with its 2-byte header and its 128-byte signature
 * at the end (data signatures: RSA PKCS#1 v1.5 with SHA-1; certificates: see
 * certificate.Certificate):
 *
 * <pre>
 * overview.data=7601...                         header, member state certificate 194, VU
 *                                               certificate 194, data, signature
 * activity.data.N=7602...                       the Nth day of activities: header, time 4,
 *                                               odometer 3, card insertions (count 2 + 129 each),
 *                                               activity changes (count 2 + 2 each), places
 *                                               (count 1 + 28 each), specific conditions
 *                                               (count 2 + 5 each), signature
 * eventsAndFaults.data=7603...
 * detailedSpeed.data=7604...
 * technicalData.data=7605...
 * </pre>
 */
public class DeviceMasterFactory {

	public static DeviceMaster create(String path) throws IOException {
		return new DeviceMaster(Files.readAllBytes(Paths.get(path)));
	}
}
