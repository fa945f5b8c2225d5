/*
 * Routes button commands to the reminder module: the print, escape and option commands each call
 * the matching ReminderModule method, and any other command is ignored.
 */
package app.reminder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ReminderActionListener implements ActionListener
{
	private ReminderModule reminder = null;
	
	public ReminderActionListener(ReminderModule reminder) {
		this.reminder = reminder;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		switch (cmd)
		{
			case ReminderModule.PRINT_ACTION: reminder.printReminders(); break;
			case ReminderModule.ESCAPE_ACTION: reminder.processEscape(); break;
			case ReminderModule.OPTION_ACTION: reminder.openOptions(); break;
		}
	}
}
