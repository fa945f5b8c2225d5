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
 * </pre>
 *
 * Without overview.downloadTime the download has no overview; without activities it has no
 * activity part, which makes it a quick check.
 */
public class DeviceMasterFactory {

	public static DeviceMaster create(String path) throws IOException {
		return new DeviceMaster(Files.readAllBytes(Paths.get(path)));
	}
}
