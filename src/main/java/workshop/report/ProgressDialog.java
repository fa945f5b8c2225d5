package workshop.report;

import app.i18n.Translations;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Modal progress dialog with a cancel button for a worker thread. The worker sets the range and
 * value and calls close() when it is done; showDialog() returns then, or when the user cancels.
 */
public class ProgressDialog
{
	private static final int RETURN_FINISHED = 0;
	private static final int RETURN_CANCELLED = 2;

	private final Component owner;
	private final JProgressBar progressBar = new JProgressBar();
	private volatile JDialog dialog = null;
	private volatile boolean closed = false;
	private volatile int returnCode = RETURN_FINISHED;

	public ProgressDialog(Component owner)
	{
		this.owner = owner;
		progressBar.setStringPainted(true);
	}

	/**
	 * Blocks until close() is called or the user cancels.
	 */
	public void showDialog()
	{
		Window window = (owner == null || owner instanceof Window) ? (Window) owner : SwingUtilities.getWindowAncestor(owner);
		dialog = new JDialog(window, Translations.getInstance().getString("WORKSHOP.KIPASIMPORT"),
				Dialog.ModalityType.APPLICATION_MODAL);
		JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
		cancel.addActionListener(e -> {
			returnCode = RETURN_CANCELLED;
			dialog.dispose();
		});
		JPanel content = new JPanel(new BorderLayout(0, 10));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(progressBar, BorderLayout.CENTER);
		content.add(cancel, BorderLayout.SOUTH);
		dialog.setContentPane(content);
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		// a close() that came before the dialog was shown closes it as soon as it opens
		dialog.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowOpened(WindowEvent e)
			{
				if (closed)
					dialog.dispose();
			}
		});
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		if (!closed)
			dialog.setVisible(true);
	}

	public int getReturnCode()
	{
		return returnCode;
	}

	public void setMinimum(int minimum)
	{
		SwingUtilities.invokeLater(() -> progressBar.setMinimum(minimum));
	}

	public void setMaximum(int maximum)
	{
		SwingUtilities.invokeLater(() -> progressBar.setMaximum(maximum));
	}

	public void setValue(int value)
	{
		SwingUtilities.invokeLater(() -> progressBar.setValue(value));
	}

	/**
	 * May be called from any thread.
	 */
	public void close()
	{
		SwingUtilities.invokeLater(() -> {
			closed = true;
			if (dialog != null)
				dialog.dispose();
		});
	}
}
