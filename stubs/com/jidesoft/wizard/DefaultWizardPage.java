// Stand-in for the commercial JIDE class com.jidesoft.wizard.DefaultWizardPage, written from its
// callers (app.form.swing.WizardPage, the only subclass, used by app.wizard.CertificationWizard,
// app.calibration3.CalibrationWizard, workshop.breach2.BreachWizard). Not JIDE code. Built on the
// jide-oss AbstractDialogPage (page and button events, allowClosing).
package com.jidesoft.wizard;

import java.awt.BorderLayout;

import javax.swing.JComponent;

import com.jidesoft.dialog.AbstractDialogPage;

/**
 * A page of a {@link WizardDialog}. Its title and description are shown in the dialog's banner; its
 * content comes from {@link #createWizardContent()}, built the first time the page is shown.
 * Each time the page becomes the current page the dialog calls {@link #setupWizardButtons()}, where
 * the page may show, hide, enable, disable or relabel the buttons named by
 * {@link com.jidesoft.dialog.ButtonNames} (NEXT, BACK, FINISH, CANCEL) through
 * {@code fireButtonEvent(ButtonEvent id, name[, text])}.
 */
public abstract class DefaultWizardPage extends AbstractDialogPage {
    private static final long serialVersionUID = 1L;

    public DefaultWizardPage(String title, String description) {
        super(title, description);
    }

    /** Builds the page's content; called once. */
    public abstract JComponent createWizardContent();

    /**
     * Called by the dialog after the page has been opened and the buttons have been given their
     * default state. Does nothing here.
     */
    public void setupWizardButtons() {
    }

    @Override
    public void lazyInitialize() {
        setLayout(new BorderLayout());
        JComponent content = createWizardContent();
        if (content != null) {
            add(content, BorderLayout.CENTER);
        }
    }
}
