// Stand-in for the commercial JIDE class com.jidesoft.wizard.WizardStyle, written from its callers
// (app.wizard.CertificationWizard, app.calibration3.CalibrationWizard,
// workshop.breach2.BreachWizard, which all call setStyle(2)). Not JIDE code.
package com.jidesoft.wizard;

/**
 * The global look of {@link WizardDialog}s created afterwards. In this stand-in style 2 (the Java
 * look) shows a list of the steps at the left of the dialog; any other style shows none.
 */
public class WizardStyle {

    static final int JAVA_STYLE = 2;

    private static int style = 0;

    private WizardStyle() {
    }

    public static void setStyle(int newStyle) {
        style = newStyle;
    }

    public static int getStyle() {
        return style;
    }
}
