/*
 * Runs four detectors over the mass memory in a fixed sequence, each writing into one of the sets
 * inherited from the base class. Calibration events and faults go to the registration set, the
 * calibration-count and time-adjustment checks share the VU set, and acceleration checks use their
 * own set. Each detector receives its group's limit as its period start.
 */
package workshop.breach;

import workshop.breach.checks.AccelerationBreachDetector;
import workshop.breach.checks.CalibrationBreachDetector;
import workshop.breach.checks.CalibrationChecker;
import workshop.breach.checks.TimeAdjustBreachDetector;

import device.DeviceMaster;
import app.i18n.Translation;
import app.i18n.Translations;
import workshop.quickcheck.InspectionConfig;

public class BreachChecker extends AbstractBreachChecker {
    public BreachChecker(DeviceMaster massmemoryDownload, Translation translation, InspectionConfig inspectionConfig) {
        super(massmemoryDownload, translation, inspectionConfig);
    }

    @Override
    public void runChecks() {
        Translation translation = Translations.getInstance();
        CalibrationBreachDetector checkForEventsFaultsMassmemory = new CalibrationBreachDetector(translation, massMemory, registrationBreaches, registrationLimit, inspectionConfig);
        checkForEventsFaultsMassmemory.detectBreaches();

        CalibrationChecker checkForNoOfCalibrations = new CalibrationChecker(translation, massMemory, vuBreaches, vuLimit, inspectionConfig);
        checkForNoOfCalibrations.checkCalibrations();

        AccelerationBreachDetector checkForAccelerationValues = new AccelerationBreachDetector(translation, massMemory, accelerationBreaches, accelerationLimit, inspectionConfig);
        checkForAccelerationValues.detectAccelerationBreaches();

        // Shares vuBreaches with the calibration checker above, so an item that compares equal to
        // one already there is not added again.
        TimeAdjustBreachDetector checkForNoOfTimeAdjusts = new TimeAdjustBreachDetector(translation, massMemory, vuBreaches, vuLimit, inspectionConfig);
        checkForNoOfTimeAdjusts.detectTimeAdjusts();
    }
}
