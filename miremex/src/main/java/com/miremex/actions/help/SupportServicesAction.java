/*
 * Opens a help entry that, in the PLE edition, launches the community web page and otherwise shows
 * one modeless, minimizable support-request wizard. The static wizardDialog slot holds the open
 * wizard, so a second run restores and activates it instead of building another. The slot is
 * cleared on close, on return code and on shell close. The action icon follows state: an alert
 * icon for an error context or an expired support date, and a letter icon while the wizard is
 * minimized. The default icon needs the license data, which loadLicenseData reads by key mode,
 * retrying until it succeeds.
 */
package com.miremex.actions.help;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.ui.DongleSession;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.LicenseKeys;
import com.miremex.ui.SignedRequest;
import com.miremex.ui.LicenseGuard;
import com.miremex.ui.ErrorMessages2;
import com.miremex.ui.Dongle;
import com.miremex.ui.DongleException2;
import com.miremex.ui.SupportRequestWizard;
import com.miremex.ui.CustomWizardDialog;
import com.miremex.ui.LicenseKeyConfig;
import com.miremex.ui.ReadLicenseCommand;
import com.miremex.ui.StringDecoder;
import com.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.hi.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

public class SupportServicesAction extends Action implements ActionFactory.IWorkbenchAction
{

	protected static final ImageManager im =
		ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

	private IWorkbenchWindow window;
	/**
	 * Static, so every instance of the action shares it and at most one support wizard is open at
	 * a time.
	 */
	private static WizardDialog wizardDialog = null;
	/**
	 * Error handed to the wizard as context; when non-null, updateIcon shows the alert icon
	 * without reading the license.
	 */
	private DongleException2 supportContext;
	private static final String COMMUNITY_URL = "https://www.simvendor.example/community/";
	public SupportServicesAction(IWorkbenchWindow window)
	{
		this.window = window;
		setId("com.miremex.actions.SupportServicesAction");
		setText(LicenseManager.isPleEdition() ? ActionsMessages.communityActionText : ActionsMessages.supportServicesActionText );

		// For non-PLE editions this reads the license in the constructor, which can keep prompting
		// in loadLicenseData's retry loop until content is obtained.
		updateIcon();
	}

	public SupportServicesAction(IWorkbenchWindow window, DongleException2 e)
	{
		this(window);
		// this(window) has already run updateIcon while supportContext was still null, so the
		// license was read and the alert icon only appears on a later updateIcon call, such as
		// after deiconify.
		supportContext = e;
	}	

	public void run()
	{
		if(LicenseManager.isPleEdition())
		{
			Program.launch(COMMUNITY_URL);
		}
		else if (wizardDialog == null)
		{
			SupportRequestWizard wizard = new SupportRequestWizard(supportContext);
			// Modeless dialog that can be minimized
			CustomWizardDialog dlg = new CustomWizardDialog(window.getShell(), wizard, 
					style -> style & ~SWT.APPLICATION_MODAL | SWT.MIN)
			{
				@Override
				public boolean close()
				{
					// Clearing the slot here and in setReturnCode frees it whichever way the
					// dialog ends, so the next run creates a fresh wizard.
					wizardDialog = null;
					return super.close();
				}

				@Override
				protected void setReturnCode(int code)
				{
					wizardDialog = null;
					super.setReturnCode(code);
				}
			};
			dlg.setFinishLabel(ErrorMessages2.finishButtonLabel);
			// Stored before open so that a run arriving while the dialog is showing takes the
			// restore branch.
			wizardDialog = dlg;
			// Non-blocking, so run returns at once and the dialog stays modeless.
			dlg.setBlockOnOpen(false);
			// create() builds the shell, which must exist before a shell listener can be attached
			// to it.
			dlg.create();
			dlg.getShell().addShellListener(new ShellAdapter()
			{
				@Override
				public void shellIconified(ShellEvent e)
				{
					updateLetterIcon();
				}
				@Override
				public void shellDeiconified(ShellEvent e)
				{
					updateIcon();
				}
				@Override
				public void shellClosed(ShellEvent e)
				{
					wizardDialog = null;
				}
			});
			dlg.open();
		}
		else
		{
			// A second run only brings the existing wizard back: unminimize it if needed, then
			// force it active.
			Shell shell = wizardDialog.getShell();
			if (shell.getMinimized())
			{
				shell.setMinimized(false);
			}
			shell.forceActive();
		}

	}


	public void dispose()
	{
		window = null;
	}
	
	// Retries until license content has been obtained
	private LData loadLicenseData() { 
		// Key modes 1 and 4 read the license content directly, 3 checks and unpacks server license
		// data, and 2 talks to a dongle; any other mode throws, and every exception goes to the
		// retry prompt below.
		LData licenseData = null;
		LicenseContent licenseContent = null;
		while ( licenseContent == null ) {
			try
			{
				if( LicenseKeyConfig.getKeyMode() == 1 || LicenseKeyConfig.getKeyMode() == 4)
					licenseContent = LicenseManager.getLicense().getContent();
				else if( LicenseKeyConfig.getKeyMode() == 3 ) {
					License license = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();
					// The model-data signature and the message arrive as hex strings and are
					// converted to bytes; the signature must verify over the message bytes or the
					// attempt fails.
					byte[] sKey = DatatypeConverter.parseHexBinary( license.getModelDataSignature() );
					byte[] data = DatatypeConverter.parseHexBinary( license.getMessage() );
					Signature signature = Signature.getInstance( new StringDecoder(new long[] { -3324808917914538811L, -3115036010294539395L, 4790671793363594163L }).toString() );
					PublicKey publicKey = LicenseKeys.getPublicKey(); 
					if( publicKey != null ) {
						signature.initVerify( publicKey );
						signature.update( data );
						if( !signature.verify( sKey ) ) throw new Exception();
					}
					byte[] response = DatatypeConverter.parseHexBinary( license.getLicenseData() );
					ObjectInputStream ois = null;
					// The license data field is hex-encoded serialized bytes that deserialize to
					// an LData.
					ois = new ObjectInputStream( new ByteArrayInputStream( response ) );
					Object obj = ois.readObject();
					licenseData = (LData)obj;
					HIA hardwareInfo = HIA.createInstance();
					// A hardware hash that differs from the one stored in the license data throws,
					// sending control to the retry handling.
					if( hardwareInfo != null && !Arrays.equals( hardwareInfo.getHash(), licenseData.getHardwareInformationHash()) ) {
						throw new Exception();
					}
					// Wrapping the LData as the extra of new content lets the common unwrap after
					// the loop work for this mode too.
					licenseContent = new LicenseContent();
					licenseContent.setExtra(licenseData);
				}
				else if (LicenseKeyConfig.getKeyMode() == 2)	{
					// Locking on Dongle.class keeps the whole request and read exchange with the
					// device from interleaving with other threads using the class lock.
					synchronized (Dongle.class)
					{
						Dongle bs = Dongle.find(DongleSession.VENDOR_CODE);
						DongleSession proxySecurityManager = new DongleSession(bs);
						// Request.
						StringBuilder arr = new StringBuilder();
						Random r = new Random();
						// Builds a 40-digit random decimal challenge; the dongle signs it and the
						// signature is checked against the same bytes.
						for (int i = 0; i < 40; ++i)
							arr.append(r.nextInt(10));
						String reqStr = arr.toString();
						SignedRequest req = new SignedRequest(reqStr.getBytes());
						req.setHardwareHash(LicenseManager.hardwareHashBytes);
						proxySecurityManager.execute(req);

						byte[] sKey = req.getSignature();
						Signature signature = Signature.getInstance("SHA1withRSA");

						PublicKey publicKey = LicenseKeys.getPublicKey(); 
						if( publicKey != null ) {
							signature.initVerify( publicKey );
							signature.update( reqStr.getBytes() );
							if( !signature.verify( sKey ) ) throw new Exception();
						}

						// Reads the license content keyed by this machine's hardware hash; a null
						// result leaves licenseContent null and the loop runs again without an
						// error.
						ReadLicenseCommand response = new ReadLicenseCommand(true);
						response.setId(LicenseManager.hardwareHashBytes);
						proxySecurityManager.execute(response);
						licenseContent = response.getLicenseContent();	
					}
				}
				else 
					throw new Exception(ErrorMessages2.unsupportedLicenseModeMessage);
			}
			catch (Exception e)
			{
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				
				// Choice 0 calls a static method, found by reflection from decoded class and
				// method names, with argument 0; a failure there is logged and rethrown, which
				// ends the loop. Choice 1 starts activation except in dongle mode. Any other
				// choice retries immediately.
				switch (LicenseGuard.askRetry())
				{
					case 0:
						try
						{
							String className = new StringDecoder(new long[] { -4245313438466783589L, 3817369350433706829L, -1333480530263546341L }).toString();
							String methodName = new StringDecoder(new long[] { 6302221240974918402L, 7343216803912882386L }).toString();
							Method getMethod = Class.forName(className).getMethod(methodName, int.class);
							getMethod.invoke(null, 0);
						}
						catch (Throwable e2)
						{
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e2);
							throw new IllegalStateException(e2);
						}
						break;
					case 1:
						if(LicenseKeyConfig.getKeyMode() != 2)
							LicenseGuard.runActivationFlow();
						break;
					default:
				}
			}
		}
		// Only reached with non-null content; its extra must be an LData or the cast fails.
		licenseData = (LData)licenseContent.getExtra();
		return licenseData;
	}
	
	private boolean isSupportExpired(LData licenseData)
	{
		// The end date is in epoch milliseconds, and 0 means no end date, so it never expires; for
		// example an end date of 1000 is below any current time and counts as expired.
		if(licenseData.getSupportEndDate() == 0)
			return false;
		if ( licenseData.getSupportEndDate() < (new Date()).getTime())
			return true;

		return false;
	}
	
	public void updateIcon()
	{
		// PLE shows its community icon and an error context shows the alert icon; otherwise the
		// license is loaded and the alert or normal support icon is picked by support expiry.
		if(LicenseManager.isPleEdition())
			setImageDescriptor(im.findImage("icons/etool16/Stack_overflow.png"));
		else if(supportContext != null)
			setImageDescriptor(im.findImage("icons/etool16/GetSupportAlert_co.gif"));
		else
		{
			LData li = loadLicenseData();
			setImageDescriptor(isSupportExpired(li) ?
					im.findImage("icons/etool16/GetSupportAlert_co.gif") :
						im.findImage("icons/etool16/GetSupport_co.gif"));
		}
	}

	private void updateLetterIcon()
	{
		if(!LicenseManager.isPleEdition())
			setImageDescriptor(im.findImage("icons/etool16/GetSupportWithLetter_co.gif"));
	}

}
