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
	// Ordering uses the sum timestamp + index, so (10, 2) and (11, 1) compare as 0. signum keeps a
	// large long difference from overflowing the int result.
	return (int)Math.signum((double)(this.timestamp + this.index - cal.timestamp - cal.index));
    }
}
