// Stand-in for the commercial JIDE class com.jidesoft.status.ProgressStatusBarItem, written from
// its callers (card.workshop.WorkshopCardManager, dordalia.ui.DordaLiaFrame). Not JIDE code.
package com.jidesoft.status;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * A status bar item that shows either a progress bar (with an icon in front) or a status text
 * (with its own icon). {@link #setProgress(int)} and {@code setIndeterminate(true)} show the
 * progress bar, {@link #showStatus()} shows the status text. The progress runs from 0 to 100.
 */
public class ProgressStatusBarItem extends StatusBarItem {
    private static final long serialVersionUID = 1L;

    private static final String PROGRESS = "progress";
    private static final String STATUS = "status";

    private final CardLayout cards = new CardLayout();
    private final JPanel cardPanel = new JPanel(cards);
    private final JLabel progressIconLabel = new JLabel();
    private final JProgressBar progressBar = new JProgressBar(0, 100);
    private final JLabel statusLabel = new JLabel();

    public ProgressStatusBarItem() {
        JPanel progressPanel = new JPanel(new BorderLayout(4, 0));
        progressPanel.setOpaque(false);
        progressPanel.add(progressIconLabel, BorderLayout.WEST);
        progressPanel.add(progressBar, BorderLayout.CENTER);
        cardPanel.setOpaque(false);
        cardPanel.add(progressPanel, PROGRESS);
        cardPanel.add(statusLabel, STATUS);
        add(cardPanel, BorderLayout.CENTER);
        showProgress();
    }

    /** Sets the progress (0..100) and shows the progress bar. */
    public void setProgress(int progress) {
        progressBar.setValue(progress);
        showProgress();
    }

    /** Switches the bar between indeterminate (busy) and determinate mode; true shows the bar. */
    public void setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
        if (indeterminate) {
            showProgress();
        }
    }

    /** Sets the status text; it is shown by {@link #showStatus()}. */
    public void setStatus(String status) {
        statusLabel.setText(status);
    }

    public void setStatusIcon(Icon icon) {
        statusLabel.setIcon(icon);
    }

    public void setProgressIcon(Icon icon) {
        progressIconLabel.setIcon(icon);
    }

    /** Shows the status text instead of the progress bar; a running indeterminate bar stops. */
    public void showStatus() {
        progressBar.setIndeterminate(false);
        cards.show(cardPanel, STATUS);
    }

    private void showProgress() {
        cards.show(cardPanel, PROGRESS);
    }

    @Override
    public void setToolTipText(String text) {
        super.setToolTipText(text);
        progressBar.setToolTipText(text);
    }
}
