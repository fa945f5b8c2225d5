/*
 * Vehicle kind of ContainerInfo identified by VIN and VRN plus a timestamp. Ordering and equality
 * both come from compareVehicles. truncateToDay copies the container with the timestamp cut to the
 * start of the day.
 */
package app.container;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class VehicleContainer extends ContainerInfo {
    private String vin, vrn;

    public VehicleContainer(String vin, String vrn, long timestamp) {
        super(ContainerType.CONTAINER_VEHICLE, timestamp);
        this.vin = vin;
        this.vrn = vrn;
    }

    public String getVin() {
        return vin;
    }

    public String getVrn() {
        return vrn;
    }

    /**
     * Compares timestamp, then VIN, then VRN, with both identifiers trimmed and upper-cased, so "
     * ab1" and "AB1 " match. Mixed kinds compare by ContainerType declaration order, placing
     * vehicles after cards.
     */
    public int compareVehicles(ContainerInfo o) {
        int ret = 0;
        if (o.getType() == super.type) {
            VehicleContainer info = (VehicleContainer)o;
            ret = (ret != 0) ? ret : Long.compare(timestamp, info.timestamp);
            ret = (ret != 0) ? ret : vin.trim().toUpperCase().compareTo(info.vin.trim().toUpperCase());
            ret = (ret != 0) ? ret : vrn.trim().toUpperCase().compareTo(info.vrn.trim().toUpperCase());
        } else {
            ret = type.compareTo(o.getType());
        }
        return ret;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        sb.append("TYPE = VEHICLE \n");
        sb.append("DATE = " + df.format(new Date(timestamp * 1000L)) + "\n");
        // Trimmed here too, matching how the comparison ignores surrounding spaces.
        sb.append("VIN  = " + vin.trim() + "\n");
        sb.append("VRN  = " + vrn.trim() + "\n");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if ((o != null) && (o instanceof VehicleContainer))
            return (compareVehicles((VehicleContainer)o) == 0);
        else
            return false;
    }

    @Override
    public ContainerInfo truncateToDay(boolean dayTime) {
        long time = timestamp;
        // Removes the seconds past UTC midnight, for example 90061 becomes 86400.
        if (dayTime)
            time -= (time % (24*3600));
        return new VehicleContainer(vin, vrn, time);
    }

    @Override
    public int compareTo(Object o) {
        return compareVehicles((ContainerInfo)o);
    }
}
