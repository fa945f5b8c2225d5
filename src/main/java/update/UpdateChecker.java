package update;

import app.i18n.Translation;
import app.i18n.Translations;

import app.core.DriveManager;
import app.dialog.OptionDialogs;
import download.FileRequest;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * This class looks for updates in the configured update path.
 * 
 *
 */

public class UpdateChecker
{
	private String configFile = "";

	private String updateHost = "";
	private String localizedUpdateHost = "";
	private String defaultUpdateHost = "";

	private int connectTimeout = 0; 
	private int readTimeout = 0;

	private String versionFileName = "";
	private String currentVersion = "";


	private Translation messages = Translations.getDefault();

	// update host fields
	public static final String DEFAULT_UPDATE_HOST = "http://ftp.example";
	public static final String DEFAULT_VERSION_FILE = "ver_workshopkey";
	public static final String REPORT_NAME = "DordaLia";

	private JComponent parentComponent;
	
	private ImageIcon icon = null;

	/**
	 * Constructor.
	 * @param configFile
	 */

	public UpdateChecker(JComponent parent, String configFile, String actVersion, ImageIcon icon)
	{
		this.configFile = configFile;
		this.currentVersion = actVersion; 
		this.parentComponent = parent;
		this.icon = icon;
	}
	
	public static final boolean checkForUpdate(JComponent parent, String configFile, String actVersion, ImageIcon icon, boolean displayNoUpdateMessage)
	{
		UpdateChecker updateKey = new UpdateChecker(parent, configFile, actVersion, icon);
		
		updateKey.loadConfig();
		return updateKey.checkVersion(displayNoUpdateMessage);
	}

	/**
	 * Reads the update settings from the config file, using defaults where missing.
	 */
	private void loadConfig()
	{
		Properties prop = new Properties();
		
		try
		{
			try (FileInputStream in = new FileInputStream(this.configFile))
			{
				prop.load(in);
			}
		}
		catch(IOException ex)
		{
			// missing or unreadable config: use the defaults
		}
		
		Locale locale = Locale.getDefault();
		
		this.localizedUpdateHost = prop.getProperty("update.host", DEFAULT_UPDATE_HOST+"/"+REPORT_NAME+"/") + locale.getCountry() + "/";
		this.defaultUpdateHost =  prop.getProperty("update.host", DEFAULT_UPDATE_HOST+"/"+REPORT_NAME+"/");
		
		this.versionFileName = prop.getProperty("update.version_file", DEFAULT_VERSION_FILE);
		this.connectTimeout = Integer.parseInt(prop.getProperty("update.connectTimeout", "1000"));
		this.readTimeout = Integer.parseInt(prop.getProperty("update.readTimeout", "10000"));
	}
	
	/**
	 * This method downloads a file from the current update host
	 * @param url The URL to download, relative to the update host
	 * @param tempFilename The absolute filename where to store it locally
	 * @param size size to expect (-1 if unknown)
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	private void downloadFile(String url, String tempFilename, int size) throws IOException, URISyntaxException
	{
		FileRequest fileRequest = new FileRequest(parentComponent);
		fileRequest.download(this.updateHost + url, tempFilename, size, this.connectTimeout, this.readTimeout);
	}
	
		
	/**
	 * Downloads the version file, compares it with the current version
	 * and offers the update if the server has another version.
	 * @return true if the update was started
	 */
	
	private boolean checkVersion(boolean displayNoUpdateMessage)
	{
		boolean ret = false;
		boolean noUpdateAvail = false;
		
		// Download files to this temp dir and read version info
		final String tempVersionDir = System.getProperty("java.io.tmpdir");
		final String versionFilename = Paths.get(tempVersionDir, "Ver_WorkshopKey.txt").toString();

		try
		{
			try
			{
				this.updateHost = this.localizedUpdateHost;
				downloadFile(this.versionFileName, versionFilename, -1);
				
			}
			catch(FileNotFoundException e)
			{
				this.updateHost = this.defaultUpdateHost;
				downloadFile(this.versionFileName, versionFilename, -1);
			}
			
			// read version file, the last non-empty line counts
			BufferedReader reader = new BufferedReader(new FileReader(versionFilename));
			String line = "";
			String verLine = "";

			do
			{
				line = reader.readLine();
				if(line != null && line.length() > 0)
					verLine = line;
			}
			while(line != null);

			reader.close();

			if(verLine != null && verLine.length() > 0)
			{
				if(verLine.indexOf(this.currentVersion) != 0)
				{
					String fileVersionHint = "";
					String fileUpdaterName = "";
					int size = 0;

					StringTokenizer strTokenizer = new StringTokenizer(verLine, ";" );
					strTokenizer.nextToken();
					fileVersionHint = strTokenizer.nextToken();
					fileUpdaterName = strTokenizer.nextToken();
					try
					{
						size = Integer.parseInt(strTokenizer.nextToken());
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
						size = 15*1024*1024; // default 15 MByte
					}
					// show update dialog and check if update is wanted
					if(showUpdateDialog(fileVersionHint) == JOptionPane.OK_OPTION)
					{
						// download and start the update
						this.startUpdate(fileUpdaterName, size);
						// set result code
						ret = true;
					}
				}
				else
					noUpdateAvail = true; // actual version is up to date
			}
			else
				noUpdateAvail = true; // no version on server found show message

			if(noUpdateAvail && displayNoUpdateMessage)
			{
				OptionDialogs.showMessageDialog(this.parentComponent, this.messages.getString("UPDATE.NO_UPDATE_MSG"), this.messages.getString("UPDATE.NO_UPDATE_TITLE"), JOptionPane.INFORMATION_MESSAGE);
			}
		}
		catch(Exception e)
		{
			if(displayNoUpdateMessage)
				OptionDialogs.showMessageDialog(this.parentComponent, this.messages.getString("UPDATE.NO_SERVER_GOT") + ":\n" + e.getMessage(), this.messages.getString("UPDATE.NO_SERVER_GOT_TITLE"), JOptionPane.INFORMATION_MESSAGE);
			
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Downloads the update file in a separate thread, runs it and exits the application.
	 * @param updateFile name of the update file on the update host
	 * @param size expected size of the update file
	 */
	private void startUpdate(String updateFile, int size)
	{
		// download and run the update in a separate thread
		final String tempUpdateFile = Paths.get(System.getProperty("java.io.tmpdir"), updateFile).toString();

		try
		{
			final String file = updateFile;
			final int fileSize = size;
			
			Thread th = new Thread()
			{
				public void run()
				{
                    FileRequest fileRequest = new FileRequest(parentComponent);
                    
					try
					{
						fileRequest.downloadWithName(updateHost + file, tempUpdateFile, fileSize, connectTimeout, readTimeout,file);

						OptionDialogs.showMessageDialog(parentComponent, messages.getString("UPDATE.START_MSG"), messages.getString("UPDATE.START_TITLE"), JOptionPane.INFORMATION_MESSAGE);
						// run the downloaded update file, then shut down
						new ProcessBuilder("sh", tempUpdateFile).inheritIO().start();
						DriveManager.getInstance().shutdown();
						System.exit(0);
						
					}
					catch(Exception e)
					{
						OptionDialogs.showMessageDialog(parentComponent, messages.getString("UPDATE.FAILED_MSG"), messages.getString("UPDATE.FAILED_TITLE" )+ e.getMessage(), JOptionPane.ERROR_MESSAGE);
						DriveManager.getInstance().shutdown();
						System.exit(-1);
					}
				}
			};

			th.start();
		}
		catch(Exception ex)
		{
			OptionDialogs.showMessageDialog(parentComponent, messages.getString("UPDATE.FAILED_MSG"), messages.getString("UPDATE.FAILED_TITLE" ) + ex.getMessage(), JOptionPane.ERROR_MESSAGE);

            DriveManager.getInstance().shutdown();
            System.exit(-1);
		}
	}
	
	public static void init()
	{
	
	}
	
	/**
	 * Shows the notes for the new version and asks whether to update.
	 * @return the dialog result, JOptionPane.OK_OPTION if the update is wanted
	 */
	private int showUpdateDialog(String fileVersionHint)
	{
		// show version hint notification
		final String tempFileVersionHint = Paths.get(System.getProperty("java.io.tmpdir"), "fileVersionHint").toString();

		StringBuffer buffer = new StringBuffer();
		final ImageIcon icon = this.icon;
		try
		{
			downloadFile(fileVersionHint, tempFileVersionHint, -1);
			
            try (BufferedReader reader = new BufferedReader(new FileReader(tempFileVersionHint)))
			{
				String line = "";

				while(line != null)
				{
					line = reader.readLine();
					if(line != null)
						buffer.append(line);
				}
			}
		}
		catch(Exception ex)
		{
			buffer.append("Could not determine data!");	
		}
		
		StandardDialog dialogUpdateData = new StandardDialog()
		{
			private static final long serialVersionUID = -5590531943518304449L;

			@Override
			public JComponent createBannerPanel()
			{
				BannerPanel bannerPanel = new BannerPanel(messages.getString("UPDATE.TITLE"), messages.getString("UPDATE.MSG"), icon);
				
				return bannerPanel;
			}

			@Override
			public ButtonPanel createButtonPanel()
			{
				ButtonPanel buttonPanel = new ButtonPanel();
                
				JButton buttonOK = new JButton("OK");
				JButton buttonCancel = new JButton(UIDefaultsLookup.getString("OptionPane.okButtonText"));
				
				buttonOK.setAction(new AbstractAction("OK")
				{
					private static final long serialVersionUID = -3806936683139251230L;

					@Override
					public void actionPerformed(ActionEvent e)
					{
						setDialogResult(JOptionPane.OK_OPTION);
						setVisible(false);
                        dispose();
					}
					
				});
				buttonCancel.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText"))
				{
					private static final long serialVersionUID = -6312785851206471909L;

					@Override
					public void actionPerformed(ActionEvent e)
					{
						setDialogResult(-1); // cancelled
						setVisible(false);
                        dispose();
					}
				});

				buttonPanel.addButton(buttonCancel,
                    "ALTERNATIVE");
				buttonPanel.addButton(buttonOK,
                    "AFFIRMATIVE");
				buttonPanel.setSizeConstraint(0);
				buttonPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
				getRootPane().setDefaultButton(buttonOK);

				setDefaultAction(buttonOK.getAction());
				setDefaultCancelAction(buttonCancel.getAction());
                setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

				return buttonPanel;
			}

			@Override
			public JComponent createContentPanel()
			{
				JEditorPane textArea = new JEditorPane("text/html", buffer.toString());
				textArea.setEditable(false);
				textArea.setText(buffer.toString());
				textArea.setCaretPosition(0);
				JScrollPane scrollPane = new JScrollPane(textArea);
				
				return scrollPane;
			}
		};

		dialogUpdateData.setPreferredSize(new Dimension(400,600));
		dialogUpdateData.pack();
		dialogUpdateData.setModal(true);
		JideSwingUtilities.centerWindow(dialogUpdateData);
		dialogUpdateData.setVisible(true);

		return dialogUpdateData.getDialogResult();
	}
}
