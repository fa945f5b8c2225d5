/*
 * Defines the columns of the activity statistic table. Each constant wraps the column description
 * that ActivityStatistic uses to build its table and its SELECT list.
 */
package workshop.statistic;

import app.db.Column;
import app.db.DateColumn;
import app.db.IdColumn;
import app.db.LongColumn;
import app.db.StringColumn;

public enum ActivityColumn {
    ID(new IdColumn("ID")),
    WORKING_SHHEET_NUMBER(new StringColumn("WORKING_SHHEET_NUMBER",50,"WORKING_SHHEET_NUMBER")),
    CUSTOMER_COMPANY(new StringColumn("CUSTOMER_COMPANY",50,"CUSTOMER_COMPANY")),
    CUSTOMER_ADDRESS(new StringColumn("CUSTOMER_ADDRESS",50,"CUSTOMER_ADDRESS")),
    CUSTOMER_COUNTRY(new StringColumn("CUSTOMER_COUNTRY",10,"CUSTOMER_COUNTRY")),
    CUSTOMER_ZIP(new StringColumn("CUSTOMER_ZIP",10,"CUSTOMER_ZIP")),
    CUSTOMER_CITY(new StringColumn("CUSTOMER_CITY",50,"CUSTOMER_CITY")),
    VEHICLE_MANUFACTURER(new StringColumn("VEHICLE_MANUFACTURER",25,"VEHICLE_MANUFACTURER")),
    VIN(new StringColumn("VIN",17,"VIN")),
    W_VALUE(new LongColumn("W_VALUE","W")),
    L_VALUE(new LongColumn("L_VALUE","L")),
    DATE_CALIBRATION(new DateColumn("DATE_CALIBRATION","CALIBRATION_DATE_LONG")),
    DATE_INSTALLATION(new DateColumn("DATE_INSTALLATION","CALIBRATION_DATE_LONG"));


    Column description;

    /**
     * Declaration order fixes where each value sits in rows from ActivityStatistic.queryRows and
     * which StatisticReportData column name it gets. Reordering or inserting constants shifts
     * every later report field.
     */
    public static ActivityColumn[] getAll() {
        return  ActivityColumn.values().clone();
    }

    private ActivityColumn(Column description) {
        this.description = description;
    }

    public Column getColumn() {
        return description;
    }

}
