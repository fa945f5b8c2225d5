/*
 * Holds one calibration record as CalibrationChecker fills it: start, end and calibration times,
 * the k and l factors and the record's array index. compareTo fixes the order in which the checker
 * scans its TreeSet.
 */
package workshop.breach.checks;

class CalibrationRecord implements Comparable {
    long startTime = 0L;
    
    long endTime = 0L;
    
    long calibrationTime = 0L;
    
    int kFactor = 0;
    
    int lFactor = 0;
    
    int index = 0;
    
    public int compareTo(Object o) {
	CalibrationRecord cal = (CalibrationRecord)o;
	// Ordering uses the start time first, then the index.
	if (this.startTime != cal.startTime)
	    return this.startTime < cal.startTime ? -1 : 1;
	// Two records compare equal only when both start time and index match; the checker gives every
	// record a distinct index, so none collapse in the set.
	return this.index < cal.index ? -1 : (this.index == cal.index ? 0 : 1);
    }
    
    /**
     * equals and hashCode cover every field, with each long folded by XOR of its high and low
     * halves.
     */
    public int hashCode() {
	int PRIME = 31;
	int result = 1;
	result = 31 * result + this.index;
	result = 31 * result + this.kFactor;
	result = 31 * result + this.lFactor;
	result = 31 * result + (int)(this.calibrationTime ^ this.calibrationTime >>> 32);
	result = 31 * result + (int)(this.startTime ^ this.startTime >>> 32);
	result = 31 * result + (int)(this.endTime ^ this.endTime >>> 32);
	return result;
    }
    
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	if (getClass() != obj.getClass())
	    return false;
	CalibrationRecord other = (CalibrationRecord)obj;
	if (this.index != other.index)
	    return false;
	if (this.kFactor != other.kFactor)
	    return false;
	if (this.lFactor != other.lFactor)
	    return false;
	if (this.calibrationTime != other.calibrationTime)
	    return false;
	if (this.startTime != other.startTime)
	    return false;
	if (this.endTime != other.endTime)
	    return false;
	return true;
    }
}
