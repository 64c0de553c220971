/*
 * A Swing window and a static helper that read a hardware dongle's serial number and license
 * details into text. The window's three buttons append a fresh reading to a read-only text area,
 * copy the area to the system clipboard, or clear it. readDongleInfo opens a session and runs the
 * id, PIN and license commands in that order, then formats the license fields through formatTime
 * and parseDongleNumber. It is static, so command-line tools can call it without building the
 * window.
 */
package com.miremex.dongle.utils;

import com.miremex.ui.ReadLicenseCommand;
import com.miremex.ui.PinCommand;
import com.miremex.ui.DongleIdCommand;
import com.miremex.ui.Dongle;
import com.miremex.ui.DongleSession;
import com.miremex.ui.InvalidPinException;
import com.miremex.ui.EncodedString;
import com.xj.miremex.application.LData;
import com.xj.miremex.lm.LicenseContent;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * The frame is its own button listener and clipboard owner, so one actionPerformed serves all
 * three buttons.
 */
@SuppressWarnings("serial")
public class DongleInfo extends JFrame implements ClipboardOwner, ActionListener {
	private JTextArea outputArea;
	private JButton checkButton;
	private JButton copyButton;
	private JButton clearButton;

	/**
	 * Copies go to the system clipboard, so other applications can paste the text.
	 */
	private Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

	// Date format pattern, stored encoded; each argument receives the same timestamp
	private static final String formatPattern = new EncodedString(new long[]{
			-6730779927426541304L, 2763371958824123462L, -7151832376327867091L}).toString();

	/**
	 * Text panel and button panel are stacked in one GridBag column. The text panel's weighty of 1
	 * against the buttons' 0.1 gives most spare height to the text.
	 */
	public DongleInfo() {
		super("Dongle Info");
		GridBagConstraints gbc = new GridBagConstraints();

		JPanel mainPane = new JPanel();
		mainPane.setLayout(new GridBagLayout());

		JPanel textPane = buildOutputPanel();

		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 1;
		mainPane.add(textPane, gbc);

		JPanel btnPane = buildButtonPanel();

		// The same constraints object is reused, so fill and weightx from the first row still
		// apply.
		gbc.gridy = 1;
		gbc.weighty = 0.1;

		mainPane.add(btnPane, gbc);

		this.setContentPane(mainPane);
	}

	private JPanel buildButtonPanel() {
		GridBagConstraints gbc = new GridBagConstraints();

		JPanel btnPnl = new JPanel();
		btnPnl.setLayout(new GridBagLayout());
		checkButton = new JButton("Check dongle");
		checkButton.addActionListener(this);
		gbc.gridx = 0;
		// ipadx is set once, but gbc is shared, so all three buttons get the same extra width.
		gbc.ipadx = 70;
		btnPnl.add(checkButton, gbc);

		copyButton = new JButton("Copy to clipboard");
		copyButton.addActionListener(this);
		gbc.gridx = 1;
		btnPnl.add(copyButton, gbc);

		clearButton = new JButton("Clear");
		clearButton.addActionListener(this);
		gbc.gridx = 2;
		btnPnl.add(clearButton, gbc);

		return btnPnl;
	}

	private JPanel buildOutputPanel() {
		JPanel txtPnl = new JPanel();
		txtPnl.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;

		outputArea = new JTextArea();
		// Read-only, so the area changes only through the Check and Clear buttons.
		outputArea.setEditable(false);
		final JScrollPane scp = new JScrollPane(outputArea,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scp.setForeground(Color.RED);

		txtPnl.add(scp, gbc);

		return txtPnl;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The checks are separate ifs, but each event has a single source, so one branch runs per
		// click.
		if (e.getSource().equals(checkButton)) {
			String info = readDongleInfo();
			if (info != null && info.length() > 0) {
				outputArea.append(info + "\n");
			}
		}
		if (e.getSource().equals(copyButton)) {
			StringSelection stringSelection = new StringSelection(outputArea.getText());
			clipboard.setContents(stringSelection, this);
		}
		if (e.getSource().equals(clearButton)) {
			outputArea.setText("");
		}
	}

	/**
	 * Always ends with a dashed separator except on an invalid PIN. Any other failure adds an
	 * "Error:" line after whatever lines were already built. For example, a failure after the
	 * serial line yields the serial line, the error, then the separator.
	 */
	public static String readDongleInfo() {
		String result = "";

		try {
			// Locking on Dongle.class means any other callers that also lock it can't interleave
			// commands on the device.
			synchronized (Dongle.class) {
				Dongle le = Dongle.find(DongleSession.VENDOR_CODE);
				result += String.format("Serial Number: %s\n", le.getSerialNumber());
				DongleSession session = new DongleSession(le);

				// The id from this command feeds both the PIN and license commands, so it must run
				// first.
				DongleIdCommand idCom = new DongleIdCommand();
				idCom.setInput(new byte[16]);
				session.execute(idCom);
				try {
					PinCommand pinCom = new PinCommand();
					pinCom.setPin(new byte[16]);
					pinCom.setId(idCom.getId());
					session.execute(pinCom);
				} catch (InvalidPinException ex) {
					// Returns only this text, dropping the serial line and the separator.
					return "Invalid pin";
				}

				ReadLicenseCommand readLicCom = new ReadLicenseCommand(true);
				readLicCom.setId(idCom.getId());
				session.execute(readLicCom);
				LicenseContent l = readLicCom.getLicenseContent();
				LData la = (LData)l.getExtra();
				result += String.format("Dongle # %s\n", parseDongleNumber(la.getAdditionalInformation()));
				// A missing expiry becomes 0, which formatTime shows as "-".
				result += String.format("Key Expiration: %s\n", formatTime(l.getNotAfter() != null ? l.getNotAfter().getTime() : 0L));
				result += String.format("Support End Date : %s\n", formatTime(la.getSupportEndDate()));
				result += String.format("Organizaton: %s\n", la.getCompanyName());
			}
		} catch (Exception ex) {
			result += String.format("Error: %s\n ", ex.getLocalizedMessage());
		}

		return result + "---------------------";
	}

	/**
	 * Zero means no date and gives "-"; any other value is formatted with the decoded pattern.
	 */
	private static String formatTime(long timestamp) {
		String result = null;

		if (timestamp != 0L) {
			// The timestamp is passed three times so the pattern can apply several date
			// conversions to one value. Locale.US fixes month and day names.
			result = String.format(Locale.US, formatPattern, timestamp, timestamp, timestamp);
		} else {
			result = "-";
		}

		return result;
	}

	/**
	 * Reads the additional information as properties text, for example a line "dongleNumber=42"
	 * gives "42". An IOException, or a null input, reaches readDongleInfo's catch.
	 */
	private static String parseDongleNumber(String additionalInformation) throws IOException {
		String dongleNumber = "unknown";

		Properties props = new Properties();
		ByteArrayInputStream data = new ByteArrayInputStream(additionalInformation.getBytes("UTF-8"));
		props.load(data);
		dongleNumber = props.getProperty("dongleNumber");

		return dongleNumber;
	}

	public static void main(String[] args) {
		try {
			// Set before the frame is built so its components use this look and feel. Failure only
			// prints a message and the default stays.
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		} catch (Exception e) {
			System.err.println("Couldn't use the cross-platform look and feel: " + e);
		}
		DongleInfo frame = new DongleInfo();
		frame.setSize(600, 400);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing the window ends the whole JVM.
				System.exit(0);
			}
		});
		frame.setVisible(true);
	}

	/**
	 * Nothing is tracked about clipboard contents, so losing ownership needs no action.
	 */
	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}
}
