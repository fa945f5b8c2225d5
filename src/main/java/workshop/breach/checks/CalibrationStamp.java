package workshop.breach.checks;

class CalibrationStamp implements Comparable {
    public int index = 0;
    
    public long timestamp = 0L;
    
    public int hashCode() {
	int PRIME = 31;
	int result = 1;
	// Folds the 64-bit timestamp into an int.
	result = 31 * result + (int)(this.timestamp ^ this.timestamp >>> 32);
	result = 31 * result + this.index;
	return result;
    }
    
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	if (getClass() != obj.getClass())
	    return false;
	CalibrationStamp other = (CalibrationStamp)obj;
	if (this.timestamp != other.timestamp)
	    return false;
	if (this.index != other.index)
	    return false;
	return true;
    }
    
    public int compareTo(Object o) {
	CalibrationStamp cal = (CalibrationStamp)o;
	// Ordering uses the timestamp first, then the index. Comparing rather than subtracting keeps a
	// large long difference from overflowing the int result.
	if (this.timestamp != cal.timestamp)
	    return this.timestamp < cal.timestamp ? -1 : 1;
	return this.index < cal.index ? -1 : (this.index == cal.index ? 0 : 1);
    }
}
