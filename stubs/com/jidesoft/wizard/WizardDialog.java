// Stand-in for the commercial JIDE class com.jidesoft.wizard.WizardDialog, written from its
// callers (app.wizard.CertificationWizard, app.calibration3.CalibrationWizard,
// workshop.breach2.BreachWizard and their page listeners). Not JIDE code. Built on the jide-oss
// StandardDialog, PageList, PageEvent, ButtonEvent and BannerPanel.
package com.jidesoft.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.ButtonListener;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.ButtonResources;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageList;
import com.jidesoft.dialog.StandardDialog;

/**
 * A dialog that shows the pages of a {@link PageList} one at a time, with a banner (title and
 * description of the current page) and the buttons Back, Next, Finish and Cancel, named
 * {@code BACK}, {@code NEXT}, {@code FINISH} and {@code CANCEL}.
 * <p>
 * Changing the page fires {@link PageEvent#PAGE_CLOSING} on the page being left, with the pressed
 * button as event source; the change happens only if the page still {@code allowClosing()}
 * afterwards. Then {@link PageEvent#PAGE_CLOSED} is fired on the old page and
 * {@link PageEvent#PAGE_OPENED} on the new one. The buttons get a default state from the page's
 * position (Back off on the first page, Next off on the last), after which a
 * {@link DefaultWizardPage} may change them in {@code setupWizardButtons()} through
 * {@link ButtonEvent}s. Finish and Cancel run the actions given to {@link #setFinishAction(Action)}
 * and {@link #setCancelAction(Action)}; without one they close the dialog with
 * {@link #RESULT_AFFIRMED} or {@link #RESULT_CANCELLED}.
 * <p>
 * With {@link WizardStyle} 2 a list of the steps is shown at the left ({@link #getStepsPane()}).
 */
public class WizardDialog extends StandardDialog {
    private static final long serialVersionUID = 1L;

    private PageList pageList = new PageList();
    private AbstractDialogPage currentPage;

    private final JButton backButton = createButton(BACK, "Button.back", "< Back");
    private final JButton nextButton = createButton(NEXT, "Button.next", "Next >");
    private final JButton finishButton = createButton(FINISH, "Button.finish", "Finish");
    private final JButton cancelButton = createButton(CANCEL, "Button.cancel", "Cancel");

    private final BannerPanel bannerPanel = new BannerPanel("", "");
    private final CardLayout pagesLayout = new CardLayout();
    private final JPanel pagesPanel = new JPanel(pagesLayout);
    /** Created with the content panel, when the style asks for it. */
    private StepsPane stepsPane;
    /** Card name of each page added to pagesPanel. */
    private final Map<AbstractDialogPage, String> cardNames = new IdentityHashMap<>();
    private final ButtonListener buttonListener = this::buttonEventFired;

    public WizardDialog() {
        super();
        initWizard();
    }

    public WizardDialog(Frame owner, boolean modal) {
        super(owner, modal);
        initWizard();
    }

    private void initWizard() {
        backButton.addActionListener(e -> back());
        nextButton.addActionListener(e -> next());
        finishButton.setAction(new AbstractAction(finishButton.getText()) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                setDialogResult(RESULT_AFFIRMED);
                setVisible(false);
            }
        });
        setCancelAction(new AbstractAction(cancelButton.getText()) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                setDialogResult(RESULT_CANCELLED);
                setVisible(false);
            }
        });
    }

    private static JButton createButton(String name, String resourceKey, String fallbackText) {
        String text;
        try {
            text = ButtonResources.getResourceBundle(Locale.getDefault()).getString(resourceKey);
        } catch (RuntimeException e) {
            text = fallbackText;
        }
        JButton button = new JButton(text);
        button.setName(name);
        return button;
    }

    // ---- StandardDialog parts

    @Override
    public JComponent createBannerPanel() {
        bannerPanel.setBackground(UIManager.getColor("TextField.background") != null
                ? UIManager.getColor("TextField.background") : Color.WHITE);
        bannerPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY),
                BorderFactory.createEmptyBorder(6, 10, 6, 10)));
        return bannerPanel;
    }

    @Override
    public JComponent createContentPanel() {
        JPanel content = new JPanel(new BorderLayout(8, 0));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        if (WizardStyle.getStyle() == WizardStyle.JAVA_STYLE) {
            stepsPane = new StepsPane();
            stepsPane.setPageList(pageList);
            content.add(stepsPane, BorderLayout.WEST);
        }
        content.add(pagesPanel, BorderLayout.CENTER);
        return content;
    }

    @Override
    public ButtonPanel createButtonPanel() {
        ButtonPanel panel = new ButtonPanel(SwingConstants.RIGHT);
        panel.addButton(backButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        panel.addButton(nextButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        panel.addButton(finishButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        panel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
        panel.setBorder(BorderFactory.createEmptyBorder(8, 10, 10, 10));
        return panel;
    }

    // ---- pages

    public PageList getPageList() {
        return pageList;
    }

    /**
     * Sets the pages of the wizard. The current page stays current if the new list holds it;
     * otherwise the first page of the list is opened.
     */
    public void setPageList(PageList pageList) {
        this.pageList = pageList != null ? pageList : new PageList();
        for (int i = 0; i < this.pageList.getPageCount(); i++) {
            addCard(this.pageList.getPage(i));
        }
        if (stepsPane != null) {
            stepsPane.setPageList(this.pageList);
        }
        if (currentPage != null && this.pageList.getIndexOf(currentPage) >= 0) {
            this.pageList.setSelectedItem(currentPage);
            showCurrentPage(false);
        } else {
            currentPage = null;
            if (this.pageList.getPageCount() > 0) {
                setCurrentPage(this.pageList.getPage(0), this);
            }
        }
    }

    public AbstractDialogPage getCurrentPage() {
        return currentPage;
    }

    /**
     * Makes the page current, firing the page events with the given source (see the class
     * comment). Returns false if the current page refused to close.
     */
    public boolean setCurrentPage(AbstractDialogPage page, Object source) {
        if (page == currentPage) {
            return true;
        }
        AbstractDialogPage old = currentPage;
        if (old != null) {
            old.setAllowClosing(true);
            old.firePageEvent(source, PageEvent.PAGE_CLOSING);
            if (!old.allowClosing()) {
                return false;
            }
            old.firePageEvent(source, PageEvent.PAGE_CLOSED);
        }
        currentPage = page;
        if (page != null) {
            addCard(page);
            pageList.setSelectedItem(page);
            page.firePageEvent(source, PageEvent.PAGE_OPENED);
        }
        showCurrentPage(true);
        return true;
    }

    private void addCard(AbstractDialogPage page) {
        if (!cardNames.containsKey(page)) {
            String name = "page" + cardNames.size();
            cardNames.put(page, name);
            page.addButtonListener(buttonListener);
            page.initialize();
            pagesPanel.add(page, name);
        }
    }

    /**
     * Shows the current page and updates banner, steps list and buttons; a newly opened page also
     * gets the focus.
     */
    private void showCurrentPage(boolean opened) {
        AbstractDialogPage page = currentPage;
        if (page == null) {
            return;
        }
        pagesLayout.show(pagesPanel, cardNames.get(page));
        bannerPanel.setTitle(page.getTitle());
        bannerPanel.setSubtitle(page.getDescription());
        if (stepsPane != null) {
            stepsPane.setSelectedPage(page.getFullTitle());
        }
        int index = pageList.getIndexOf(page);
        int count = pageList.getPageCount();
        for (JButton b : new JButton[] {backButton, nextButton, finishButton, cancelButton}) {
            b.setVisible(true);
            b.setEnabled(true);
        }
        getRootPane().setDefaultButton(null);
        backButton.setEnabled(index > 0);
        nextButton.setEnabled(index >= 0 && index < count - 1);
        if (page instanceof DefaultWizardPage) {
            ((DefaultWizardPage) page).setupWizardButtons();
        }
        if (opened) {
            page.focusDefaultFocusComponent();
        }
        pagesPanel.revalidate();
        pagesPanel.repaint();
    }

    private void back() {
        int index = pageList.getIndexOf(currentPage);
        if (index > 0) {
            setCurrentPage(pageList.getPage(index - 1), backButton);
        }
    }

    private void next() {
        int index = pageList.getIndexOf(currentPage);
        if (index >= 0 && index < pageList.getPageCount() - 1) {
            setCurrentPage(pageList.getPage(index + 1), nextButton);
        }
    }

    /** Reacts to the ButtonEvents of the current page: show, hide, enable, disable, text, default. */
    private void buttonEventFired(ButtonEvent e) {
        if (e.getSource() != currentPage) {
            return;
        }
        JButton button = buttonByName(e.getButtonName());
        if (button == null) {
            return;
        }
        switch (e.getID()) {
            case ButtonEvent.SHOW_BUTTON:
                button.setVisible(true);
                break;
            case ButtonEvent.HIDE_BUTTON:
                button.setVisible(false);
                break;
            case ButtonEvent.ENABLE_BUTTON:
                button.setEnabled(true);
                break;
            case ButtonEvent.DISABLE_BUTTON:
                button.setEnabled(false);
                break;
            case ButtonEvent.CHANGE_BUTTON_TEXT:
                button.setText(e.getUserObject());
                break;
            case ButtonEvent.CHANGE_BUTTON_TOOLTIP:
                button.setToolTipText(e.getUserObject());
                break;
            case ButtonEvent.CHANGE_BUTTON_FOCUS:
                button.requestFocusInWindow();
                break;
            case ButtonEvent.SET_DEFAULT_BUTTON:
                getRootPane().setDefaultButton(button);
                break;
            case ButtonEvent.CLEAR_DEFAULT_BUTTON:
                getRootPane().setDefaultButton(null);
                break;
            default:
                break;
        }
        if (button.getParent() != null) {
            button.getParent().revalidate();
        }
    }

    private JButton buttonByName(String name) {
        if (BACK.equals(name)) {
            return backButton;
        } else if (NEXT.equals(name)) {
            return nextButton;
        } else if (FINISH.equals(name)) {
            return finishButton;
        } else if (CANCEL.equals(name)) {
            return cancelButton;
        }
        return null;
    }

    // ---- actions

    /** The action of the Finish button (its name becomes the button text). */
    public void setFinishAction(Action action) {
        finishButton.setAction(action);
    }

    /** The action of the Cancel button and of the Escape key. */
    public void setCancelAction(Action action) {
        cancelButton.setAction(action);
        setDefaultCancelAction(action);
    }

    /**
     * The list of steps at the left of the dialog; null if the {@link WizardStyle} shows none or
     * before the dialog has been packed or shown.
     */
    public StepsPane getStepsPane() {
        return stepsPane;
    }

    /**
     * The list of steps of a wizard: the titles of the pages, the current one in bold.
     */
    public static class StepsPane extends JPanel {
        private static final long serialVersionUID = 1L;

        private final JPanel list = new JPanel();

        public StepsPane() {
            super(new BorderLayout());
            list.setLayout(new BoxLayout(list, BoxLayout.Y_AXIS));
            list.setOpaque(false);
            add(list, BorderLayout.NORTH);
            setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createMatteBorder(0, 0, 0, 1, Color.GRAY),
                    BorderFactory.createEmptyBorder(4, 4, 4, 10)));
        }

        /** Lists the full titles of the pages of the list, numbered. */
        public void setPageList(PageList pageList) {
            list.removeAll();
            for (int i = 0; i < pageList.getPageCount(); i++) {
                AbstractDialogPage page = pageList.getPage(i);
                JLabel label = new JLabel((i + 1) + ". " + page.getTitle());
                label.setName(page.getFullTitle());
                label.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
                list.add(label);
            }
            Object selected = pageList.getSelectedItem();
            if (selected instanceof AbstractDialogPage) {
                setSelectedPage(((AbstractDialogPage) selected).getFullTitle());
            }
            revalidate();
            repaint();
        }

        /** Shows the step with this full title in bold. */
        public void setSelectedPage(String fullTitle) {
            for (int i = 0; i < list.getComponentCount(); i++) {
                JLabel label = (JLabel) list.getComponent(i);
                boolean selected = label.getName() != null && label.getName().equals(fullTitle);
                label.setFont(label.getFont().deriveFont(selected ? Font.BOLD : Font.PLAIN));
            }
            repaint();
        }
    }
}
