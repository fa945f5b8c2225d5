package app.dialog;

import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.plaf.LookAndFeelFactory;

import app.form.theme.ThemeStyles;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.HeadlessException;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * This class provides static methods to create different types of dialog windows
 * customized to the swing application style.
 * 
 */
public class OptionDialogs {
	static {
		// OptionPanel UIDefaults - Declared static to set styles before dialogs are
		// created
		LookAndFeelFactory.UIDefaultsCustomizer uiDefaultsCustomizer = (defaults) -> {
			// Setup the basic JideOptionPane style
			defaults.put("OptionPaneUI", "com.jidesoft.plaf.basic.BasicJideOptionPaneUI");
			defaults.put("OptionPane.showBanner", Boolean.TRUE);
			defaults.put("OptionPane.bannerIcon", null);
			// The banner text size follows the theme's sans-serif font.
			defaults.put("OptionPane.bannerFontSize", ThemeStyles.sansSerifFont.getSize());
			defaults.put("OptionPane.bannerFontStyle", Font.BOLD);
			defaults.put("OptionPane.bannerMaxCharsPerLine", 60);
			defaults.put("OptionPane.bannerForeground", new Color(0x000000));
			defaults.put("OptionPane.bannerBorder", BorderFactory.createEmptyBorder(6, 6, 6, 6));

			// Putting null removes the key from the defaults, so these banner entries are absent
			// rather than set.
			defaults.put("OptionPane.bannerBackgroundDk", null);
			defaults.put("OptionPane.bannerBackgroundLt", null);
			defaults.put("OptionPane.bannerBackgroundDirection", Boolean.TRUE);
			defaults.put("OptionPane.bannerBackgroundPaint", null);

			defaults.put("OptionPane.buttonAreaBorder", BorderFactory.createEmptyBorder(6, 6, 6, 6));
			defaults.put("OptionPane.buttonOrientation", SwingConstants.RIGHT);
		};
		// Runs once, on first use of this class, so these styles are in place before the first
		// dialog is built.
		uiDefaultsCustomizer.customize(UIManager.getDefaults());
	}

	/**
	 * Brings up a dialog with the options <i>Yes</i>, <i>No</i> and <i>Cancel</i>;
	 * with the title, <b>Select an Option</b>.
	 * 
	 * @param parentComponent the parent <code>Component</code> for the dialog
	 * @param message         the <code>Object</code> to display
	 * @return an integer indicating the option selected by the user
	 * @exception HeadlessException if GraphicsEnvironment.isHeadless() returns true
	 * @see java.awt.GraphicsEnvironment#isHeadless
	 */
	public static int showConfirmDialog(Component parentComponent, Object message) throws HeadlessException {
		// The dialog title comes from the look and feel's OptionPane.titleText entry.
		return showConfirmDialog(parentComponent, message, UIManager.getString("OptionPane.titleText"),
				JOptionPane.YES_NO_CANCEL_OPTION);
	}

	/**
	 * Brings up a dialog where the number of choices is determined by the
	 * <code>optionType</code> parameter.
	 * 
	 * @param parentComponent the parent <code>Component</code> for the dialog
	 * @param message         the <code>Object</code> to display
	 * @param title           the title string for the dialog
	 * @param optionType      an int designating the options available on the dialog:
	 *                        <code>YES_NO_OPTION</code>,
	 *                        <code>YES_NO_CANCEL_OPTION</code>, or
	 *                        <code>OK_CANCEL_OPTION</code>
	 * @return an int indicating the option selected by the user
	 * @exception HeadlessException if GraphicsEnvironment.isHeadless() returns true
	 * @see java.awt.GraphicsEnvironment#isHeadless
	 */
	public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType)
			throws HeadlessException {
		// Confirm dialogs show the question icon unless a message type is given.
		return showConfirmDialog(parentComponent, message, title, optionType, JOptionPane.QUESTION_MESSAGE);
	}

	/**
	 * Brings up a dialog where the number of choices is determined by the
	 * <code>optionType</code> parameter, where the <code>messageType</code>
	 * parameter determines the icon to display. The <code>messageType</code>
	 * parameter is primarily used to supply a default icon from the Look and Feel.
	 *
	 * @param parentComponent the parent <code>Component</code> for the dialog
	 * @param message         the <code>Object</code> to display
	 * @param title           the title string for the dialog
	 * @param optionType      an int designating the options available on the dialog:
	 *                        <code>YES_NO_OPTION</code>,
	 *                        <code>YES_NO_CANCEL_OPTION</code>, or
	 *                        <code>OK_CANCEL_OPTION</code>
	 * @param messageType     an int designating the default message type:
	 *                        <code>ERROR_MESSAGE</code>,
	 *                        <code>INFORMATION_MESSAGE</code>,
	 *                        <code>WARNING_MESSAGE</code>,
	 *                        <code>QUESTION_MESSAGE</code>, or
	 *                        <code>PLAIN_MESSAGE</code>
	 * @return an int indicating the option selected by the user
	 * @exception HeadlessException if GraphicsEnvironment.isHeadless() returns true
	 * @see java.awt.GraphicsEnvironment#isHeadless
	 */
	public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType,
			int messageType) throws HeadlessException {
		// A null icon lets messageType pick the look and feel's default icon.
		return showOptionDialog(parentComponent, message, title, optionType, messageType, null);
	}

	/**
	 * Brings up a dialog with a specified icon, where the number of choices is
	 * determined by the <code>optionType</code> parameter.
	 * <p>
	 * If <code>optionType</code> is <code>YES_NO_OPTION</code>, or
	 * <code>YES_NO_CANCEL_OPTION</code> and the <code>options</code> parameter is
	 * <code>null</code>, then the options are supplied by the look and feel.
	 * <p>
	 * The <code>messageType</code> parameter is primarily used to supply a default
	 * icon from the look and feel.
	 *
	 * @param parentComponent      the parent <code>Component</code> for the dialog
	 * @param message              the <code>Object</code> to display
	 * @param title                the title string for the dialog
	 * @param optionType           an integer designating the options available on
	 *                             the dialog: <code>YES_NO_OPTION</code>,
	 *                             <code>YES_NO_CANCEL_OPTION</code>, or
	 *                             <code>OK_CANCEL_OPTION</code>
	 * @param messageType          an integer designating the default message type:
	 *                             <code>ERROR_MESSAGE</code>,
	 *                             <code>INFORMATION_MESSAGE</code>,
	 *                             <code>WARNING_MESSAGE</code>,
	 *                             <code>QUESTION_MESSAGE</code>, or
	 *                             <code>PLAIN_MESSAGE</code>
	 * @param icon                 the icon to display in the dialog
	 * @return an integer indicating the option chosen by the user, or
	 *         <code>CLOSED_OPTION</code> if the user closed the dialog
	 * @exception HeadlessException if GraphicsEnvironment.isHeadless() returns true
	 * @see java.awt.GraphicsEnvironment#isHeadless
	 */
	public static int showOptionDialog(Component parentComponent, Object message, String title, int optionType,
			int messageType, Icon icon) throws HeadlessException {
		return showOptionDialog(parentComponent, message, title, optionType, messageType, icon, null, null, null, null);
	}

	/**
	 * Convenience Method for {@link #showMessageDialog(Component,Object,String,int)}
	 * (INFORMATION_MESSAGE, "Information")
	 */
	public static void showMessage(Component parentComponent, Object message) {
		// The title comes from the look and feel's OptionPane.messageDialogTitle entry.
		showMessageDialog(parentComponent, message, UIManager.getString("OptionPane.messageDialogTitle"),
				JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Brings up a dialog that displays a message using a default icon determined by
	 * the <code>messageType</code> parameter.
	 *
	 * @param parentComponent Determines the <code>Frame</code> in which the dialog
	 *                        is displayed; if <code>null</code>, or if the
	 *                        <code>parentComponent</code> has no
	 *                        <code>Frame</code>, a default <code>Frame</code> is
	 *                        used
	 * @param message         the <code>Object</code> to display
	 * @param title           the title string for the dialog
	 * @param messageType     the type of message to be displayed: ERROR_MESSAGE,
	 *                        INFORMATION_MESSAGE, WARNING_MESSAGE, QUESTION_MESSAGE,
	 *                        or PLAIN_MESSAGE
	 * @exception HeadlessException if GraphicsEnvironment.isHeadless() returns true
	 * @see java.awt.GraphicsEnvironment#isHeadless
	 */
	public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType) {
		showMessageDialog(parentComponent, message, title, messageType, null);
	}

	/**
	 * Brings up a dialog displaying a message, specifying all parameters.
	 *
	 * @param parentComponent the parent <code>Component</code> for the dialog
	 * @param message         the <code>Object</code> to display
	 * @param title           the title string for the dialog
	 * @param messageType     the type of message to be displayed: ERROR_MESSAGE,
	 *                        INFORMATION_MESSAGE, WARNING_MESSAGE, QUESTION_MESSAGE,
	 *                        or PLAIN_MESSAGE
	 * @param icon            an icon to display in the dialog that helps the user
	 *                        identify the kind of message that is being displayed
	 * @exception HeadlessException if GraphicsEnvironment.isHeadless() returns true
	 * @see java.awt.GraphicsEnvironment#isHeadless
	 */
	public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType,
			Icon icon) {
		// Only the default button set is offered, and the returned choice is discarded.
		showOptionDialog(parentComponent, message, title, JOptionPane.DEFAULT_OPTION, messageType, icon, null, null,
				null, null);
	}

	/**
	 * Brings up a dialog where the number of choices is determined by the
	 * <code>optionType</code> parameter.
	 * <p>
	 * If <code>optionType</code> is <code>YES_NO_OPTION</code>, or
	 * <code>YES_NO_CANCEL_OPTION</code> and the <code>options</code> parameter is
	 * <code>null</code>, then the options are supplied by the look and feel.
	 * <p>
	 * The <code>messageType</code> parameter is primarily used to supply a default
	 * icon from the look and feel.
	 *
	 * @param parentComponent      the parent <code>Component</code> for the dialog
	 * @param messageType          an integer designating the default message type:
	 *                             <code>ERROR_MESSAGE</code>,
	 *                             <code>INFORMATION_MESSAGE</code>,
	 *                             <code>WARNING_MESSAGE</code>,
	 *                             <code>QUESTION_MESSAGE</code>, or
	 *                             <code>PLAIN_MESSAGE</code>
	 * @param optionType           an integer designating the options available on
	 *                             the dialog: <code>YES_NO_OPTION</code>,
	 *                             <code>YES_NO_CANCEL_OPTION</code>, or
	 *                             <code>OK_CANCEL_OPTION</code>
	 * @return an integer indicating the option chosen by the user, or
	 *         <code>CLOSED_OPTION</code> if the user closed the dialog
	 * @exception HeadlessException if GraphicsEnvironment.isHeadless() returns true
	 * @see java.awt.GraphicsEnvironment#isHeadless
	 */
	public static int showOptionDialog(Component parentComponent, Object message, String title, int messageType,
			int optionType) {
		// This overload takes messageType before optionType, the reverse of the showConfirmDialog
		// overloads, and swaps them when forwarding. Calls with two ints must match that order.
		return showOptionDialog(parentComponent, message, title, optionType, messageType, null, null, null, null, null);
	}

	/**
	 * Brings up a dialog where the number of choices is determined by the
	 * <code>optionType</code> parameter.
	 * <p>
	 * If <code>optionType</code> is <code>YES_NO_OPTION</code>, or
	 * <code>YES_NO_CANCEL_OPTION</code> and the <code>options</code> parameter is
	 * <code>null</code>, then the options are supplied by the look and feel.
	 * <p>
	 * The <code>messageType</code> parameter is primarily used to supply a default
	 * icon from the look and feel.
	 *
	 * @param parentComponent      the parent <code>Component</code> for the dialog
	 * @param messageType          an integer designating the default message type:
	 *                             <code>ERROR_MESSAGE</code>,
	 *                             <code>INFORMATION_MESSAGE</code>,
	 *                             <code>WARNING_MESSAGE</code>,
	 *                             <code>QUESTION_MESSAGE</code>, or
	 *                             <code>PLAIN_MESSAGE</code>
	 * @param optionType           an integer designating the options available on
	 *                             the dialog: <code>YES_NO_OPTION</code>,
	 *                             <code>YES_NO_CANCEL_OPTION</code>, or
	 *                             <code>OK_CANCEL_OPTION</code>
	 * @param detailsInfo          optional information shown in the dialog; may be
	 *                             null
	 * @return an integer indicating the option chosen by the user, or
	 *         <code>CLOSED_OPTION</code> if the user closed the dialog
	 * @exception HeadlessException if GraphicsEnvironment.isHeadless() returns true
	 * @see java.awt.GraphicsEnvironment#isHeadless
	 */
	public static int showOptionDialog(Component parentComponent, Object messageSummary, String title, int messageType,
			int optionType, Object detailsInfo) {
		// messageType again comes before optionType here. A call with a null sixth argument
		// resolves to the Icon overload instead, because Icon is more specific than Object, and
		// that overload reads the two ints as optionType, then messageType.
		return showOptionDialog(parentComponent, messageSummary, title, optionType, messageType, null, detailsInfo,
				null, null, null);
	}

	/**
	 * Brings up a dialog where the number of choices is determined by the
	 * <code>optionType</code> parameter.
	 * <p>
	 * If <code>optionType</code> is <code>YES_NO_OPTION</code>, or
	 * <code>YES_NO_CANCEL_OPTION</code> and the <code>options</code> parameter is
	 * <code>null</code>, then the options are supplied by the look and feel.
	 * <p>
	 * The <code>messageType</code> parameter is primarily used to supply a default
	 * icon from the look and feel.
	 *
	 * @param parentComponent      the parent <code>Component</code> for the dialog
	 * @param optionType           an integer designating the options available on
	 *                             the dialog: <code>YES_NO_OPTION</code>,
	 *                             <code>YES_NO_CANCEL_OPTION</code>, or
	 *                             <code>OK_CANCEL_OPTION</code>
	 * @param messageType          an integer designating the default message type:
	 *                             <code>ERROR_MESSAGE</code>,
	 *                             <code>INFORMATION_MESSAGE</code>,
	 *                             <code>WARNING_MESSAGE</code>,
	 *                             <code>QUESTION_MESSAGE</code>, or
	 *                             <code>PLAIN_MESSAGE</code>
	 * @param detailsInfo          optional information shown in the dialog; may be
	 *                             null
	 * @param details              optional details shown in the dialog; may be null
	 * @return an integer indicating the option chosen by the user, or
	 *         <code>CLOSED_OPTION</code> if the user closed the dialog
	 * @exception HeadlessException if GraphicsEnvironment.isHeadless() returns true
	 * @see java.awt.GraphicsEnvironment#isHeadless
	 */
	public static int showOptionDialog(Component owner, Object messageSummary, String title, int messageType,
			int optionType, Object detailsInfo, Object details) {
		// Like its siblings, this overload takes messageType before optionType.
		return showOptionDialog(owner, messageSummary, title, optionType, messageType, null, detailsInfo, details,
				null, null);
	}

	/**
	 * Brings up a dialog with a specified icon, where the initial choice is
	 * determined by the <code>initialValue</code> parameter and the number
	 * of choices is determined by the <code>optionType</code> parameter.
	 * <p>
	 * If <code>optionType</code> is <code>YES_NO_OPTION</code>, or
	 * <code>YES_NO_CANCEL_OPTION</code> and the <code>options</code> parameter is
	 * <code>null</code>, then the options are supplied by the look and feel.
	 * <p>
	 * The <code>messageType</code> parameter is primarily used to supply a default
	 * icon from the look and feel.
	 *
	 * @param parentComponent      the parent <code>Component</code> for the dialog
	 * @param optionType           an integer designating the options available on
	 *                             the dialog: <code>YES_NO_OPTION</code>,
	 *                             <code>YES_NO_CANCEL_OPTION</code>, or
	 *                             <code>OK_CANCEL_OPTION</code>
	 * @param messageType          an integer designating the default message type:
	 *                             <code>ERROR_MESSAGE</code>,
	 *                             <code>INFORMATION_MESSAGE</code>,
	 *                             <code>WARNING_MESSAGE</code>,
	 *                             <code>QUESTION_MESSAGE</code>, or
	 *                             <code>PLAIN_MESSAGE</code>
	 * @param icon                 an icon to display in the dialog that helps the
	 *                             user identify the kind of message that is being
	 *                             displayed
	 * @param detailsInfo          optional information shown in the dialog; may be
	 *                             null
	 * @param details              optional details shown in the dialog; may be null
	 * @param buttonLabels         array of objects for the buttons. these values
	 *                             may be null
	 * @param initialValue         the object that represents the default
	 *                             selection for the dialog; may be null
	 * @return an integer indicating the option chosen by the user, or
	 *         <code>CLOSED_OPTION</code> if the user closed the dialog
	 * @exception HeadlessException if GraphicsEnvironment.isHeadless() returns true
	 * @see java.awt.GraphicsEnvironment#isHeadless
	 */
	public static int showOptionDialog(Component parentComponent, Object messageTitle, String title, int optionType,
			int messageType, Icon icon, Object detailsInfo, Object details, Object[] buttonLabels,
			Object initialValue) {
		// The constructor receives detailsInfo as the pane's message. The caller's message is
		// passed to setTitle below instead.
		JideOptionPane pane = new JideOptionPane(detailsInfo, messageType, optionType, icon, buttonLabels, initialValue);

		pane.setInitialValue(initialValue);
		pane.setTitle(messageTitle);
		pane.setDetails(details);

		// The dialog is modal, so setVisible blocks until it closes. dispose then releases the
		// window, while the pane keeps the chosen value.
		JDialog dialog = pane.createDialog(parentComponent, title);
		dialog.setResizable(true);
		dialog.pack();
		dialog.setVisible(true);
		dialog.dispose();

		Object selectedValue = pane.getValue();

		// A null value counts as closed without a choice.
		if (selectedValue == null) {
			return JOptionPane.CLOSED_OPTION;
		}
		// Without custom labels the look and feel's buttons store an Integer. Any other value is
		// reported as closed.
		if (buttonLabels == null) {
			if (selectedValue instanceof Integer) {
				return ((Integer) selectedValue).intValue();
			}
			return JOptionPane.CLOSED_OPTION;
		}
		// Every label must be non-null, since equals is called on it. The index of the first equal
		// label is returned, so with duplicate labels the first one wins.
		int maxCounter = buttonLabels.length;
		for (int counter = 0; counter < maxCounter; counter++) {
			if (buttonLabels[counter].equals(selectedValue)) {
				return counter;
			}
		}
		// The value matched none of the labels.
		return JOptionPane.CLOSED_OPTION;
	}
}
