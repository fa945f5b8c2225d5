package app.calibration.fields;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The certificate field rules on the shipped BreachConfig bundle.
 */
public class CalibrationFieldRulesTest {

	@Test
	public void aFieldIsMandatoryOnlyWhileItIsShown() {
		CalibrationFieldRules rules = new CalibrationFieldRules();

		assertTrue(rules.isSealNumberMandatory());
		// the fax is marked mandatory, but hidden
		assertFalse(rules.isWorkshopFaxVisible());
		assertFalse(rules.isWorkshopFaxMandatory());
	}
}
