/*
 * A command-line tool that writes an update file to a dongle. The first four bytes of the file
 * name the dongle the update is for; the user is asked to insert it and press Enter. The rest of
 * the stream then goes to the dongle as an update command. Whether the update succeeds or fails,
 * the finally block prints DongleInfo's reading of the dongle.
 */
package com.miremex.dongle.utils;

import com.miremex.ui.UpdateCommand;
import com.miremex.ui.Dongle;
import com.miremex.ui.DongleSession;
import com.miremex.ui.ByteUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class DongleUpdater {
	public static void main(String[] args) {
		try {
			System.out.println("Starting dongle updater...");

			if (args.length < 1) {
				System.out.println("Error: Update file name is not specified.");
				System.exit(1);
			}
			String updateFileName = args[0];

			// The dongle is found and the session opened before the user is asked to insert one.
			Dongle le = Dongle.find(DongleSession.VENDOR_CODE);
			DongleSession session = new DongleSession(le);
			DataInputStream in = new DataInputStream(new FileInputStream(new File(updateFileName)));

			// The update file starts with the number of the dongle it is meant for
			byte[] buf = new byte[4];
			// After this read the stream is positioned past the header, so UpdateCommand gets only
			// the update data.
			in.read(buf, 0, 4);
			final int UPDATE_NUMBER = ByteUtils.toInt(buf);

			System.out.print("Please insert dongle #" + UPDATE_NUMBER + " and press Enter...");
			waitForEnter();

			System.out.print("Updating the dongle... ");
			// The same stream is passed on, not closed here.
			session.execute(new UpdateCommand(in));
			System.out.println("done.");
			System.out.println();
		} catch (Throwable t) {
			System.out.println();
			System.out.println("ERROR: " + t.getMessage());
			Log.log("com.miremex.dongle.user", "Dongle update failed", t);
		} finally {
			try {
				System.out.println("Reading dongle information...");
				String result = DongleInfo.readDongleInfo();
				System.out.println("---------------------");
				System.out.println(result);
			} catch (Throwable t) {
				System.out.println("ERROR: " + t.getMessage());
				Log.log("com.miremex.dongle.user", "Can't read dongle info", t);
			}
		}
	}

	private static void waitForEnter() {
		try {
			// Blocks until one byte arrives; a read error is ignored and the update goes ahead.
			System.in.read();
		} catch (IOException e) { }
	}
}
