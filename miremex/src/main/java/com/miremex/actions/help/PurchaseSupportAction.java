/*
 * Opens a web page for buying or renewing support. openPurchaseLink loads the license data for the
 * configured key mode and asks a web service for links, using the order id and the edition name
 * without spaces. It opens the renewal link while support is still active and the purchase link
 * otherwise. loadLicenseData keeps trying until it obtains license content: each failure is logged
 * and the user chooses, through LicenseGuard, between a method called by reflection, the
 * activation flow, or another attempt. The window passed in is kept until dispose.
 */
package com.miremex.actions.help;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.Dongle;
import com.miremex.ui.DongleSession;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.ErrorMessages2;
import com.miremex.ui.LicenseGuard;
import com.miremex.ui.LicenseKeyConfig;
import com.miremex.ui.LicenseKeys;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.ReadLicenseCommand;
import com.miremex.ui.SignedRequest;
import com.miremex.ui.StringDecoder;
import com.miremex.ui.UiUtils;
import com.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.hi.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

public class PurchaseSupportAction extends Action implements ActionFactory.IWorkbenchAction {

  protected static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault()
    .getBundle());

  private static final String PURCHASE_URL = "https://www.vendor.example/purchase";
  private static final String SUPPORT_EXPIRATION_URL = "https://www.vendor.example/files/SupportExpiration.php?order=%1s&product=%1s";
  private IWorkbenchWindow workbenchWindow;

  public PurchaseSupportAction(IWorkbenchWindow window) {
    if (window == null) {
      throw new IllegalArgumentException();
    }

    this.workbenchWindow = window;
    setId("com.miremex.actions.PurchaseSupportAction");
    setText(ActionsMessages.purchaseSupportActionText);
  }

  @Override
  public void run() {
    try {
      // lets the IOException handler below compile
      if (false) {
        throw (IOException) null;
      }
      openPurchaseLink();
    } catch (IOException e) {
      e.printStackTrace();
      ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), DialogMessages.ioErrorMessage);
    }
  }

  public static void openPurchaseLink() {
    LData lic = loadLicenseData();

    String orderID = LicenseManager.getOrderIdentifier(lic, true);
    String editionName = LicenseManager.getEditionName();
    String url = String.format(SUPPORT_EXPIRATION_URL, orderID, editionName.replace(" ", ""));

    String response = UiUtils.fetchUrlContent(url, "UTF-8");

    String[] strs = response.split(" ");
    // The reply is split on spaces: the first token is the purchase link and the second the
    // renewal link. A blank or missing first token falls back to PURCHASE_URL, and a missing
    // second token falls back to the first. For example, "A B" gives A and B, "A" gives A twice,
    // and an empty reply gives PURCHASE_URL twice.
    String url1 = strs.length >= 1 && !strs[0].trim().isEmpty() ? strs[0].trim() : PURCHASE_URL;
    String url2 = strs.length >= 2 && !strs[1].trim().isEmpty() ? strs[1].trim() : url1;

    long supportEndDate = lic.getSupportEndDate();
    long currentTime = System.currentTimeMillis();
    // url2 is shown while the current time is before the support end date; url1 is shown at or
    // after it.
    String urlToShow = currentTime < supportEndDate ? url2 : url1;

    System.out.println("OrderID = " + orderID + ", " + "urlToShow = " + urlToShow);
    UiUtils.openUrl(urlToShow.trim());
  }

  @Override
  public void dispose() {
    workbenchWindow = null;
  }

  private static LData loadLicenseData() {
    LicenseContent licenseContent = null;

    // Repeats until licenseContent is set; each Exception is logged and handled through the retry
    // dialog, so the loop goes on after every choice unless the reflective call in case 0 throws.
    while (licenseContent == null) {
      try {
        // Modes 1 and 4 read the content from LicenseManager, mode 3 from the license server and
        // mode 2 from a hardware dongle; any other mode raises an error that goes to the retry
        // dialog.
        if (LicenseKeyConfig.getKeyMode() == 1 || LicenseKeyConfig.getKeyMode() == 4) {
          licenseContent = LicenseManager.getLicense().getContent();
        } else if (LicenseKeyConfig.getKeyMode() == 3) {
          License license = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();

          // Mode 3: when a public key is available, the hex message is checked against its hex
          // signature before the license data is deserialized.
          byte[] signature = DatatypeConverter.parseHexBinary(license.getModelDataSignature());
          byte[] rawData = DatatypeConverter.parseHexBinary(license.getMessage());

          Signature rsa = Signature.getInstance(new StringDecoder(
              new long[] { -3324808917914538811L, -3115036010294539395L, 4790671793363594163L }).toString());
          PublicKey publicKey = LicenseKeys.getPublicKey();
          if (publicKey != null) {
            rsa.initVerify(publicKey);
            rsa.update(rawData);

            if (!rsa.verify(signature)) {
              throw new Exception();
            }
          }

          byte[] data = DatatypeConverter.parseHexBinary(license.getLicenseData());
          // The hex license data holds a serialized LData object; it is rejected when a local
          // hardware hash is available and differs from the one stored in the license.
          LData lic = (LData) new ObjectInputStream(new ByteArrayInputStream(data)).readObject();

          HIA hi = HIA.createInstance();
          if (hi != null && !Arrays.equals(hi.getHash(), lic.getHardwareInformationHash())) {
            throw new Exception();
          }

          // Wrapped in a LicenseContent so that mode 3 also returns its LData through getExtra.
          licenseContent = new LicenseContent();
          licenseContent.setExtra(lic);
        } else if (LicenseKeyConfig.getKeyMode() == 2) {
          // Holding the Dongle class lock keeps other code that synchronizes on it away from the
          // dongle during this exchange.
          synchronized (Dongle.class) {
            Dongle store = Dongle.find(DongleSession.VENDOR_CODE);
            DongleSession s = new DongleSession(store);

            StringBuilder sb = new StringBuilder();
            Random rng = new Random();
            // A 40-digit random decimal challenge goes to the dongle along with the hardware hash;
            // when a public key is available, the returned signature must verify over the same
            // bytes with SHA1withRSA before the license is read.
            int n = 40;
            for (int i = 0; i < n; i++) {
              sb.append(rng.nextInt(10));
            }

            String randomString = sb.toString();
            SignedRequest lr = new SignedRequest(randomString.getBytes());
            lr.setHardwareHash(LicenseManager.hardwareHashBytes);
            s.execute(lr);

            byte[] signature = lr.getSignature();

            Signature rsa = Signature.getInstance("SHA1withRSA");
            PublicKey publicKey = LicenseKeys.getPublicKey();
            if (publicKey != null) {
              rsa.initVerify(publicKey);
              rsa.update(randomString.getBytes());

              if (!rsa.verify(signature)) {
                throw new Exception();
              }
            }

            // The license is then read from the dongle, keyed by the same hardware hash.
            ReadLicenseCommand lr0 = new ReadLicenseCommand(true);
            lr0.setId(LicenseManager.hardwareHashBytes);
            s.execute(lr0);

            licenseContent = lr0.getLicenseContent();
          }
        } else {
          throw new Exception(ErrorMessages2.unsupportedKeyModeMessage);
        }
      } catch (final Exception ex) {
        ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);

        // Choice 0 calls a static method found by reflection with argument 0 and rethrows any
        // failure as IllegalStateException; choice 1 runs the activation flow except in dongle
        // mode; after any choice the loop tries again.
        switch (LicenseGuard.askRetry()) {
          case 0:
            try {
              Class<?> cl = Class.forName(new StringDecoder(
                  new long[] { -4245313438466783589L, 3817369350433706829L, -1333480530263546341L }).toString());
              Method m = cl.getMethod(
                new StringDecoder(new long[] { 6302221240974918402L, 7343216803912882386L }).toString(), int.class);
              m.invoke(null, 0);
            } catch (final Throwable ex1) {
              ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex1);

              throw new IllegalStateException(ex1);
            }
            break;

          case 1:
            if (LicenseKeyConfig.getKeyMode() != 2) {
              LicenseGuard.runActivationFlow();
            }
            break;

          default:
            break;
        }
      }
    }

    // openPurchaseLink uses the returned LData for the order id and the support end date.
    return (LData) licenseContent.getExtra();
  }
}
