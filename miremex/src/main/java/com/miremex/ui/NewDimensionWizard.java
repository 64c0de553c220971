/*
 * Wizard that builds one Dimension from its single ModelWizardPage, but first checks the license.
 * performFinish loops until the mode reported by LicenseKeyConfig yields a LicenseContent, then
 * asks LicenseGuard whether the model may take an OMDimension. After that it turns the page's
 * DimensionEditor contents into the dimension that getDimension returns. addPages must run before
 * canFinish or performFinish, because both read dimensionPage.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.dimension.DimensionTypeEnum;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.dimension.OMDimensionItem;
import com.miremex.objectmodel.elements.references.DimensionReference;
import com.miremex.objectmodel.elements.references.OMDimensionItemReference;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.IdGenerator;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.hi.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.TableItem;

public class NewDimensionWizard extends Wizard
{
	private ModelWizardPage dimensionPage;
	private final OMModel model;
	private final Dimension sourceDimension;
	/**
	 * Stays null until performFinish reaches the build step; getDimension returns this value.
	 */
	private Dimension dimension;
	/**
	 * Handed to the page in addPages, so setName only takes effect when it is called before the
	 * pages are added.
	 */
	private String name;

	@Override
	public boolean performFinish()
	{
		try
		{
			LicenseContent license = null;
			// Repeats until a mode branch assigns a license. Any exception in a branch is logged
			// and the user is asked whether to retry. Answer 0 reflectively calls a static int
			// method with argument 0 and turns any failure of that call into
			// IllegalStateException. Answer 1 runs the activation flow unless the mode is 2. Other
			// answers simply go around the loop again.
			while (license == null)
			{
				try
				{
					// Modes 1 and 4 take the license content directly from LicenseManager.
					if(LicenseKeyConfig.getKeyMode() == 1
							|| LicenseKeyConfig.getKeyMode() == 4)
					{
						license = LicenseManager.getLicense().getContent();
					}
					else if(LicenseKeyConfig.getKeyMode() == 3)
					{
						// Mode 3 uses the license-server license, which holds a hex signature, a
						// hex signed message and hex serialized license data. The signature is
						// checked only when a public key is available, and a mismatch throws into
						// the retry prompt.
						final License l = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();
                        final byte[] sign = DatatypeConverter.parseHexBinary(l.getModelDataSignature());
                        final byte[] plainData = DatatypeConverter.parseHexBinary(l.getMessage());
                        final Signature sgn = Signature.getInstance(new StringDecoder(new long[] { -3324808917914538811L, -3115036010294539395L, 4790671793363594163L }).toString());
                        final PublicKey pk = LicenseKeys.getPublicKey();
                        if (pk != null)
                        {
                            sgn.initVerify(pk);
                            sgn.update(plainData);
                            if (!sgn.verify(sign))
                            {
                        		throw new Exception();
                            }
                        }
                		// The license data is deserialized as LData. When HIA can be created, its
                		// hash must equal the one stored in the data; otherwise the branch throws.
                		final byte[] ba = DatatypeConverter.parseHexBinary(l.getLicenseData());
                		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(ba));
                		LData o = (LData)ois.readObject();
                		final HIA hia = HIA.createInstance();
                        if (hia != null && !Arrays.equals(hia.getHash(), o.getHardwareInformationHash()))
                        {
                    		throw new Exception();
                        }
                        license = new LicenseContent();
                        license.setExtra(o);
                	}
					else if(LicenseKeyConfig.getKeyMode() == 2)
					{
                        // Mode 2 talks to the dongle while holding the Dongle class lock, so
                        // concurrent finishes cannot interleave their commands.
                        synchronized(Dongle.class)
                		{
	                        final Dongle bs = Dongle.find(DongleSession.VENDOR_CODE);
	                        final DongleSession sc = new DongleSession(bs);
	                        final StringBuilder sb = new StringBuilder();
	                        final Random rnd = new Random();
	                        // Builds a challenge of 40 random decimal digits. The dongle signs it,
	                        // and the signature is verified with SHA1withRSA against the same
	                        // bytes when a public key exists. Only after that is the license read,
	                        // using the hardware hash as its id.
	                        for(int i = 0; i < 40; i++)
	                        {
	                        	sb.append(rnd.nextInt(10));
	                        }
	                        
	                        final String source = sb.toString();
	                        final SignedRequest signedRequest = new SignedRequest(source.getBytes());
	                        signedRequest.setHardwareHash(LicenseManager.hardwareHashBytes);
	                        sc.execute(signedRequest);

	                        final byte[] sign = signedRequest.getSignature();

	                        final Signature sgn = Signature.getInstance("SHA1withRSA");
	                        PublicKey pk = LicenseKeys.getPublicKey();
	                        if (pk != null)
	    						{
	                            sgn.initVerify(pk);
	                            sgn.update(source.getBytes());
	                            if (!sgn.verify(sign))
	                            {
	                        		throw new Exception();
	                            }
	    						}

	                        final ReadLicenseCommand res = new ReadLicenseCommand(false);
	                        res.setId(LicenseManager.hardwareHashBytes);
	                        sc.execute(res);
	                        license = res.getLicenseContent();
                		}
					} else throw new Exception(ErrorMessages2.unsupportedLicenseMode);
				}
				catch (Exception ex)
				{
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
					switch (LicenseGuard.askRetry())
					{
					case 0:
						try
						{
							final Class<?> cls = Class.forName(new StringDecoder(new long[] { -4245313438466783589L, 3817369350433706829L, -1333480530263546341L }).toString());
							cls.getMethod(new StringDecoder(new long[] { 6302221240974918402L, 7343216803912882386L }).toString(), new Class[] { int.class }).invoke(null, 0 );
						}
						catch (Throwable th)
						{
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), th);
							throw new IllegalStateException(th);
						}
						break;
					case 1:
						if (LicenseKeyConfig.getKeyMode() != 2)
						{
							LicenseGuard.runActivationFlow();
						}
						break;
					}
				}
			}
			// Returning false keeps the wizard open when the guard refuses one more OMDimension
			// for this model.
			if (!LicenseGuard.checkModel(model, OMDimension.class, 1))
			{
				return false;
			}
		}
		catch (Exception ex)
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
			switch (LicenseGuard.askRetry())
			{
			case 0:
				try
				{
					final Class<?> cls = Class.forName(new StringDecoder(new long[] { -4245313438466783589L, 3817369350433706829L, -1333480530263546341L }).toString());
					cls.getMethod(new StringDecoder(new long[] { 6302221240974918402L, 7343216803912882386L }).toString(), new Class[] { int.class }).invoke(null, 0);
				}
				catch (Throwable th)
				{
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), th);
					throw new IllegalStateException(th);
				}
				break;
			case 1:
				if (LicenseKeyConfig.getKeyMode() != 2)
				{
					LicenseGuard.runActivationFlow();
				}
				break;
			}
		}
		


		// The dimension starts from the page's value and always gets a fresh id from IdGenerator.
		dimension = new Dimension(dimensionPage.getValue());
		dimension.setId(IdGenerator.getId());
		DimensionEditor dimensionPanel = dimensionPage.getPanel();
		// Editor mode 0 builds an enumeration from table rows and mode 1 a range from text. Mode 2
		// links to a super dimension and its checked items, and mode 3 combines a range with a
		// super dimension. Mode 2 sets no type here.
		switch (dimensionPanel.getMode())
		{
			case 0:
				dimension.setType(DimensionTypeEnum.enumeration);
				final List<TableItem> items = dimensionPanel.getFilledItems();
				for (TableItem item : items)
				{
					// Column 0 is the item name and column 1 its integer value. A row with value
					// "3" becomes an item with value 3, while a row with "1.5" fails to parse and
					// is skipped.
					String s1 = item.getText(0);
					String s2 = item.getText(1);
					Integer val = null;
					try
					{
						val = Integer.parseInt(s2);
					}
					catch (Exception e)
					{
					}
					if (val == null)
						continue;
					OMDimensionItem id = OM8.newAME(OMDimensionItem.class, dimension);
					id.setName(s1);
					id.setValue(val);
					dimension.addItem(id);
				}
				break;
			case 1:
				String text = dimensionPanel.getRangeText();
				dimension.setType(DimensionTypeEnum.range);
				dimension.setRange(text);
				break;
			case 2:
				final OMDimension d1 = dimensionPanel.getDimension();
				final DimensionReference dr1 = new DimensionReference(d1);
				dimension.setSuperDimensionReference(dr1);
				// The super-dimension reference is also stored under the "Super Dimension"
				// property, and modes 2 and 3 both do this.
				dimension.setPropertyValue("Super Dimension", dr1);
				final List<OMDimensionItemReference> refs1 = dimensionPanel.getCheckedReferences();
				for (OMDimensionItemReference r : refs1)
				{
					dimension.addSuperDimensionItemReference(r);
				}
				break;
			case 3:
				text = dimensionPanel.getRangeText();
				dimension.setType(DimensionTypeEnum.range);
				dimension.setRange(text);
				final OMDimension d2 = dimensionPanel.getDimension();
				final DimensionReference dr2 = new DimensionReference(d2);
				dimension.setSuperDimensionReference(dr2);
				dimension.setPropertyValue("Super Dimension", dr2);
				break;
			// Any other mode keeps only the copied page value and the new id.
			default:
		}
		return true;
	}

	@Override
	public void addPages()
	{
		super.addPages();
		setWindowTitle(DatabaseLabels.wizardTitle);
		dimensionPage = new ModelWizardPage(model, this, sourceDimension, name);
		addPage(dimensionPage);
	}

	public Dimension getDimension()
	{
		return dimension;
	}

	public NewDimensionWizard(OMModel model, Dimension sourceDimension)
	{
		this.model = model;
		this.sourceDimension = sourceDimension;
	}

	@Override
	public boolean canFinish()
	{

		// Finishing depends only on the editor panel being complete, so dimensionPage must already
		// exist.
		DimensionEditor dimensionPanel = dimensionPage.getPanel();
		if (dimensionPanel.isComplete())
			return true;
		return false;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
