/*
 * Serves the properties table to JasperReports as rows. Each field is looked up first by its plain
 * name, then by its name plus the current row number.
 */
package workshop.breach2;

import java.util.Properties;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class ReportDataSource implements JRDataSource
{

    private Properties properties;
    private int rowIndex = -1;

    public ReportDataSource(final Properties input)
    {
        properties = input;
    }

    @Override
    public Object getFieldValue(final JRField field) throws JRException
    {
        Object value = null;
        final String fieldName = field.getName();

        value = properties.get(fieldName);

        if (value == null)
        {
            // Row-specific key: a field named total on row 2 reads total2. A miss on both keys
            // yields an empty string, never null.
            value = properties.get(fieldName + rowIndex);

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
        boolean ret = true;
        rowIndex++;

        // Row 0 is always available; later rows depend on P5.length. A value of 3 allows rows 0 to
        // 2, and an absent P5.length throws NumberFormatException.
        if (rowIndex > 0)
        {
            ret = (rowIndex < Integer.parseInt((String)(properties.get("P5.length"))));
        }

        return ret;
    }
}
