/*
 * Lists the columns of one statistic record, each constant owning a single Column descriptor built
 * when the enum is initialised and returned unchanged by getDescription. The descriptor kinds are
 * flags, long values, a date, strings with a length limit, an SQL expression and a report type.
 * Ordinals matter: ACTIVITY_NUMBER0 to ACTIVITY_NUMBER9 sit at 9 to 16, DATE at 17, TECHNICIAN at
 * 32 and REPORT_TYPE at 33. These are the same positions StatisticReportData reads from each row,
 * so inserting or moving a constant must be matched there.
 */
package app.calibration.statistic;

import app.db.BooleanColumn;
import app.db.Column;
import app.db.DateColumn;
import app.db.IdColumn;
import app.db.LongColumn;
import app.db.ReportTypeColumn;
import app.db.SqlColumn;
import app.db.StringColumn;

public enum ReportColumn
{
	ID(new IdColumn("ID")),

	NUMBER_NEEDED0(new BooleanColumn("NUMBER_NEEDED0", "CHECKBOX_ACTIVITY1")),//ID_ACTIVITY1(PM)
	NUMBER_NEEDED1(new BooleanColumn("NUMBER_NEEDED1", "CHECKBOX_ACTIVITY2")),//ID_ACTIVITY2(MT)
	NUMBER_NEEDED2(new BooleanColumn("NUMBER_NEEDED2", "CHECKBOX_ACTIVITY3")),//ID_ACTIVITY3(AT)
	NUMBER_NEEDED3(new BooleanColumn("NUMBER_NEEDED3", "CHECKBOX_ACTIVITY4")),//ID_ACTIVITY4(TA)
	NUMBER_NEEDED4(new BooleanColumn("NUMBER_NEEDED4", "CHECKBOX_ACTIVITY5")),//ID_ACTIVITY5(CT)
	NUMBER_NEEDED5(new BooleanColumn("NUMBER_NEEDED5", "CHECKBOX_ACTIVITY6")),//ID_ACTIVITY6(RT)
	NUMBER_NEEDED6(new BooleanColumn("NUMBER_NEEDED6", "CHECKBOX_ACTIVITY7")),//ID_ACTIVITY7(RK)
	/**
	 * The flag and number suffixes run 0 to 6 and then jump to 9, so this constant and
	 * ACTIVITY_NUMBER9 stand apart from the seven annotated pairs and hold ordinals 8 and 16.
	 */
	NUMBER_NEEDED9(new BooleanColumn("NUMBER_NEEDED9", "__08__")),

	ACTIVITY_NUMBER0(new LongColumn("ACTIVITY_NUMBER0", "__09__")),//номер акта с ID_ACTIVITY1
	ACTIVITY_NUMBER1(new LongColumn("ACTIVITY_NUMBER1", "__10__")),//номер акта с ID_ACTIVITY2
	ACTIVITY_NUMBER2(new LongColumn("ACTIVITY_NUMBER2", "__11__")),//номер акта с ID_ACTIVITY3
	ACTIVITY_NUMBER3(new LongColumn("ACTIVITY_NUMBER3", "__12__")),//номер акта с ID_ACTIVITY4
	ACTIVITY_NUMBER4(new LongColumn("ACTIVITY_NUMBER4", "__13__")),//номер акта с ID_ACTIVITY5
	ACTIVITY_NUMBER5(new LongColumn("ACTIVITY_NUMBER5", "__14__")),//номер акта с ID_ACTIVITY6
	ACTIVITY_NUMBER6(new LongColumn("ACTIVITY_NUMBER6", "__15__")),//номер акта с ID_ACTIVITY7
	ACTIVITY_NUMBER9(new LongColumn("ACTIVITY_NUMBER9", "__16__")),

	DATE(new DateColumn("DATE", "CALIBRATION_DATE_LONG")),

	TCO_BRAND(new StringColumn("TCO_BRAND", 40, "TACHOBRAND2")),
	TCO_APPROVAL(new StringColumn("TCO_APPROVAL", 10, "TACHOAPPROVALNO")),
	TCO_SERIAL(new StringColumn("TCO_SERIAL", 25, "TACHONUMBER")),

	ODOMETER_AFTER(new LongColumn("ODOMETER_AFTER", "ODOMETER_AFTER")),
	ODOMETER_BEFORE(new LongColumn("ODOMETER_BEFORE", "ODOMETER_BEFORE")),
	/**
	 * The expression picks one odometer value. ODOMETER_AFTER 1200 yields 1200, and ODOMETER_AFTER
	 * -1 with ODOMETER_BEFORE 800 yields 800. ODOMETER_AFTER 0 with ODOMETER_BEFORE 800 yields 0,
	 * because the fallback needs ODOMETER_AFTER below zero.
	 */
	ODOMETER(new SqlColumn("ODOMETER", "case when ODOMETER_AFTER > 0 " +
						" then ODOMETER_AFTER  " +
						" when ODOMETER_BEFORE > 0 " +
						" and ODOMETER_AFTER < 0 " +
						"then ODOMETER_BEFORE   " +
						"else 0 end as ODOMETER")),

	VRN(new StringColumn("VRN", 13, "VRN")),

	VEHICLE_CATEGORY(new StringColumn("VEHICLE_CATEGORY", 10, "VEHICLE_CATEGORY")),
	VEHICLE_MANUFACTURER(new StringColumn("VEHICLE_MANUFACTURER", 25, "VEHICLE_MANUFACTURER")),

	L_VALUE(new LongColumn("L_VALUE", "L")),

	TYRE_TYPE(new StringColumn("TYRE_TYPE", 15, "TYRE_SIZE")),
	W_VALUE(new LongColumn("W_VALUE", "W")),
	K_VALUE(new LongColumn("K_VALUE", "K")),
	MAX_SPEED(new LongColumn("MAX_SPEED", "SPEEDRANGE")),

	TECHNICIAN(new StringColumn("TECHNICIAN", 75, "TECHNICIAN_NAME")),

	REPORT_TYPE(new ReportTypeColumn("REPORT_TYPE"));

	/**
	 * Set once by the constructor; nothing else in the enum writes it.
	 */
	Column description;

	public static ReportColumn[] copyValues()
	{
		// Returns a separate array, so a caller that sorts or overwrites its entries does not
		// affect other callers.
		return values().clone();
	}

	private ReportColumn(Column description)
	{
		this.description = description;
	}

	public Column getDescription()
	{
		return description;
	}
}
