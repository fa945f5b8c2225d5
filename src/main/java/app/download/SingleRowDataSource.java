/*
 * Feeds a Jasper report exactly one row, whose field values come from a map.
 */
package app.download;

import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class SingleRowDataSource implements JRDataSource {

	private Map values;
	private int rowIndex = -1;

	public SingleRowDataSource(Map input) {
		values = input;
	}

	public Object getFieldValue(JRField field) throws JRException {
		Object value = null;

		String fieldName = field.getName();
		value = values.get(fieldName);
		// Missing or null entries become an empty string, so a field never receives null.
		if (value == null) {
			value = new String();
		}
		return value;
	}

	public boolean next() throws JRException {
		boolean ret=true;
		// Only return one row
		rowIndex++;
		// The first call moves to row 0 and returns true; every later call returns false.
		if(rowIndex>0){
			ret=false;
		}
		return ret;
	}
}
