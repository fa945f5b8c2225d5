/*
 * Defines the statistics table's columns in one fixed order. Each constant pairs a database column
 * with the report property that save reads its value from. StatisticTable turns the constants into
 * the column list for CREATE TABLE, the INSERT and UPDATE statements and the SELECT in
 * selectByPeriod. Declaration order is therefore also the order of values in every selected row.
 */
package app.calibration;

import app.db.BooleanColumn;
import app.db.Column;
import app.db.DateColumn;
import app.db.IdColumn;
import app.db.LongColumn;
import app.db.SqlColumn;
import app.db.StringColumn;

public enum StatisticColumn {
    
    ID(new IdColumn("GV212ID"))
    , VIN( new StringColumn("VIN", 17, "VIN") )
    , VEHICLE_TYPE(new LongColumn("VEHICLE_TYPE", "VEHICLE_TYPE2"))
    , IS_ANALOG(new BooleanColumn("IS_ANALOG", "VEHICLE_IS_ANALOG"))
    , EVIDANCE_OF_TAMPERING(new BooleanColumn("EVIDANCE_OF_TAMPERING", "MANIPULATION_DETECTED"))
    , TCO_TYPE( new SqlColumn("TCO_TYPE", 
    		"case "
    		+ "when IS_ANALOG = 1 and EVIDANCE_OF_TAMPERING = 0 then 'A' "
    		+ "  when IS_ANALOG = 1 and EVIDANCE_OF_TAMPERING = 1 then 'A*' "
    		+ "  when IS_ANALOG = 0 and EVIDANCE_OF_TAMPERING = 0 then 'D' "
    		+ "  when IS_ANALOG = 0 and EVIDANCE_OF_TAMPERING = 1 then 'D*' "
    		+ "  else '' end as TCO_TYPE"))
    , TCO_SERIAL(new StringColumn("TCO_SERIAL", 17, "TACHONUMBER"))
    , INSPECTION_TYPE(new LongColumn("INSPECTION_TYPE", "MATHODE_ID"))
    , INSPECTION_TYPE2(new SqlColumn("INSPECTION_TYPE2",
    		"case "
    		+ "when IS_ANALOG = 1 and INSPECTION_TYPE = 0 then '6'  "
    		+ "  when IS_ANALOG = 1 and INSPECTION_TYPE = 1 then '2'  "
    		+ "  when IS_ANALOG = 1 and INSPECTION_TYPE = 2 then 'M'  "
    		+ "  when IS_ANALOG = 0 and INSPECTION_TYPE = 0 then 'I'  "
    		+ "  when IS_ANALOG = 0 and INSPECTION_TYPE = 1 then 'R'  "
    		+ "  when IS_ANALOG = 0 and INSPECTION_TYPE = 3 then 'M'  "
    		+ "  else '' end as INSPECTION_TYPE2"))	
    , W_VALUE(new LongColumn("W_VALUE", "W"))
    , L_VALUE(new LongColumn("L_VALUE", "L"))
    , DATE(new DateColumn("DATE", "CALIBRATION_DATE_LONG"))
    , TECHNICIAN( new StringColumn("TECHNICIAN", 75, "TECHNICIAN_NAME") )
    , INVOICE( new StringColumn("INVOICE", 30, "WORKING_SHHEET_NUMBER") );
    
    Column column;
    
    public static StatisticColumn[] getAll(){
        // Returns a separate array, so a caller that changes its entries leaves the enum's order
        // untouched.
        return StatisticColumn.values().clone();
    }

    

    StatisticColumn(Column description) {
        this.column = description;
    }

    public Column getColumn() {
        return column;
    }

};
