/*
 * Feeds a Hashtable to Jasper as a row source. A field is looked up by its name, then by its name
 * followed by the current row index (for example Value2 on row 2). Missing values become empty
 * strings.
 */
package app.report;

import java.util.Hashtable;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class MapDataSource implements JRDataSource
{
	private Hashtable data;
    private int index   = -1;
    private int maxLoop = 0;

    public MapDataSource(Hashtable input, int maxloop)
    {
    	this.maxLoop=maxloop;
        this.data = input;
    }

    @Override
    public Object getFieldValue(JRField field) throws JRException
    {
        Object value = null;

        String fieldName = field.getName();

        value = this.data.get(fieldName);

        if (value == null)
        {
        	// fall back to the field name suffixed with the current row index
        	value = this.data.get(fieldName + index);

        	if (value == null)
        	{
        		value = new String();
        	}
    	}

        return value;
    }

    @Override
    public boolean next() throws JRException
    {
    	boolean ret=true;
    	// The first call always yields a row. Later calls continue while index < maxLoop, so
    	// maxLoop 3 gives rows 0 to 2, and maxLoop 0 still gives one row.
    	this.index++;
        if(index>0)
        {
        	ret=index<maxLoop;
        }
        return ret;
    }
}
