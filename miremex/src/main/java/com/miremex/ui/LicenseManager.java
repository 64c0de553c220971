/*
 * Loads and validates licences from a licence file, a dongle or a licence-server lease, and keeps
 * process-wide state: the active reader, the edition fixed once by setEdition, the hardware hash
 * read from the dongle, and a cached feature word. A file is tried with the product, embedded and
 * server readers in turn. Each successful read goes through validateLicense, which checks bundled
 * file digests, block lists, the stored server key, edition flags, expiry, clock and support end,
 * and then applies the log mode to the source managers. getCachedModification loads the feature
 * word lazily through loadModification, which loops by key mode until a licence is obtained or the
 * user stops. setEdition must run before the methods that derive folder names, server codes or
 * edition checks.
 */
package com.miremex.ui;

import Sense4.JavaSense4;

import com.miremex.application.MireMexApplication;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.codegen.AL8SourceManagerFactory;
import com.miremex.codegen.SourceManager;
import com.miremex.engine.Engine;
import com.miremex.engine.Utilities;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.util.ExportConstants;
import com.miremex.internal.util.FileUtils2;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.DigestUtils;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.FileUtils;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.hi.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import javax.xml.bind.DatatypeConverter;

import lombok.SneakyThrows;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public final class LicenseManager {
	
	/**
	 * Expected digests of two files shipped in the plug-in; verifyBundledFiles compares keyAliasA
	 * with the first file and keyAliasB with the second.
	 */
	private static final String keyAliasA = new StringDecoder( new long[] { 746809391243531307L, -2219712199385838549L,
			6620438537262255671L, 4549903711668855473L, 6083905719641251572L, 898007531624680775L } ).toString();
	private static final String keyAliasB = new StringDecoder( new long[] { 3513438070864362576L, 1444012342240282557L,
			2022481817724619463L, -4054376135037244123L, -5613416901649710887L, 3939141032894291505L } ).toString();

	/**
	 * Reader of the last file passed to loadLicense, guarded by the class lock. getLicense returns
	 * it, and key modes 1 and 4 take their licence content from it.
	 */
	private static LicenseReader activeLicense;
	/**
	 * Stays 0 (EDITION_NONE) until setEdition. Only 56, 74 and 1232 pass the edition switches
	 * below; 0 makes forEdition, editionFolderName and checkEditionFlags throw.
	 */
	private static int edition = 0;
	/**
	 * Set once, by the first initSecureDevice call that finds a connected dongle. It is then sent
	 * with every signed request and licence read on the dongle, and stays null if no dongle was
	 * ever found.
	 */
	public static byte[] hardwareHashBytes;

	private static String editionName;
	public static final int  EDITION_NONE       =  0;	
	
	/**
	 * Appended to a "%s " format in checkSupportEnd, which passes the same millisecond value three
	 * times, once for each conversion the suffix holds.
	 */
	private static final String dateFormatSuffix = new StringDecoder( new long[] { -6730779927426541304L,
			2763371958824123462L, -7151832376327867091L } ).toString();

	/**
	 * Parses the last separator-delimited part of the bundle version in parseBuildDate.
	 */
	private static final SimpleDateFormat buildDateFormat = new SimpleDateFormat( new StringDecoder( new long[] {
			2702479357267114528L, 6845134952735994977L, 651229657660540058L } ).toString() );

	private static final long UNSET = -1;
	
	/**
	 * UNSET (-1) makes the next getCachedModification call run loadModification;
	 * resetModificationCache puts it back to UNSET.
	 */
	private static long cachedModification = UNSET;
	private static final LicenseState licenseState = new LicenseState();

	@SneakyThrows
	public static final byte[] readHardwareHash( File f ) {
		LicenseContent lc;
		/*
		 * try the embedded key first
		 */
		try {
			lc = PluginResourceFactory.getInstance()
					.createEmbeddedReader( LicenseDrivers.EMBEDDED_KEY,
							new StringDecoder( new long[] { -1987638385650297749L, -6005629669246939696L,
									3427564668777609289L } ).toString() )
					.read( f );
		} catch ( SignatureException e ) {
			// if not: use the server key, store from preferences 
			String s = MireMexPreferences.getPreferenceStore().getString( "MireMex.ServerPublicStore" );
			lc = PluginResourceFactory.getInstance().createStoreReader( LicenseDrivers.SERVER_KEY, s ).read( f );
		}
		return ( (LData) lc.getExtra() ).getHardwareInformationHash();
	}

	/**
	 * Tries the product reader, then the embedded reader, then the server reader. Only a
	 * GeneralSecurityException moves on to the next reader. Any other exception, such as a
	 * LicenseException from validation, stops the search at once, and a failure of the last reader
	 * reaches the caller.
	 */
	public static final LicenseContent readLicense( File f ) {
		// loadLicense throws security errors without declaring them
		try {
			// Java rejects a catch of a checked exception that the try block cannot throw, and
			// loadLicense throws it undeclared through @SneakyThrows; this throw, never reached,
			// makes the catch legal.
			if ( false ) {
				throw (GeneralSecurityException) null;
			}
			return loadLicense( f, LicenseDrivers.PRODUCT_KEY );
		} catch ( GeneralSecurityException e ) {
			try {
				if ( false ) {
					throw (GeneralSecurityException) null;
				}
				return loadLicense( f, LicenseDrivers.EMBEDDED_KEY );
			} catch ( GeneralSecurityException e1 ) {
				return loadLicense( f, LicenseDrivers.SERVER_KEY );
			}
		}
	}


	@SneakyThrows
	private static final LicenseContent loadLicense( File f, String driverId ) {
		LicenseReader resourceManager;
		if ( LicenseDrivers.EMBEDDED_KEY.equals( driverId ) ) {
			resourceManager = PluginResourceFactory.getInstance()
					.createEmbeddedReader( driverId,
							new StringDecoder( new long[] { -1987638385650297749L, -6005629669246939696L,
									3427564668777609289L } ).toString() );
		} else {
			// load public ls key, stored in prefs
			String s = MireMexPreferences.getPreferenceStore().getString( "MireMex.ServerPublicStore" );
			resourceManager = PluginResourceFactory.getInstance().createStoreReader( driverId, s );
		}

		LicenseContent content = resourceManager.read( f );
		synchronized ( LicenseManager.class ) {
			activeLicense = resourceManager;		
			content = activeLicense.getContent();
			final LData data = validateLicense( content );

			// The edition coded 56 skips the hardware comparison; every other edition compares the
			// machine hash with the licence's hash.
			if ( !isPleEdition() ) verifyHardwareHash( data );
		} 
		return content;
	}

	/**
	 * Returns true only when a dongle with the vendor code is connected. On the first such call it
	 * sends the machine's HIA hash to the dongle and keeps the returned id in hardwareHashBytes.
	 * Any Throwable is logged and turns into false. The Dongle.class lock serialises dongle access
	 * with the other dongle paths.
	 */
	private static boolean initSecureDevice() {
		try {
			synchronized ( Dongle.class ) {
				Dongle store = Dongle.find(DongleSession.VENDOR_CODE);
				if ( store.isConnected() ) {
					if (hardwareHashBytes == null) {
						final DongleIdCommand hardwareInfoRequest = new DongleIdCommand();
						HIA instance = HIA.createInstance();
						hardwareInfoRequest.setInput( instance.getHash() );
						new DongleSession(store).execute( hardwareInfoRequest );
						hardwareHashBytes = hardwareInfoRequest.getId();
					}
					return true;
				}
			}
		} catch ( Throwable e ) {
			ErrorHandlingUtils.log( MireMexUIPlugin.getDefault(), e );
		}
		return false;
	}

	@SneakyThrows
	public static LicenseContent requestDongleLicense() {
		LicenseContent content = null;

		if ( initSecureDevice() ) {
			synchronized ( Dongle.class ) {
				Dongle store = Dongle.find(DongleSession.VENDOR_CODE);

				DongleSession wrapper = new DongleSession( store );
				// A failing mode switch is only logged; the request that follows still runs.
				wrapper.execute( new DongleCommand() {

					@Override
					public String getName() {
						return "Set HID Mode";
					}

					@Override
					public void run( Dongle byteStore ) {
						try {
							byteStore.control( JavaSense4.S4_SET_HID_MODE );
						} catch ( DongleException e ) {
							ErrorHandlingUtils.log( MireMexUIPlugin.getDefault(), e );
						}
					}

				} );

				// The challenge is 40 random decimal digits. The same getBytes() call, with the
				// platform charset, is used for signing and for verifying, so both sides see the
				// same bytes.
				StringBuilder builder = new StringBuilder();
				Random rnd = new Random();
				for ( int ii = 0; ii < 40; ii++ ) {
					builder.append( rnd.nextInt( 10 ) );
				}
				String nonce = builder.toString();

				SignedRequest licenseRequest = new SignedRequest( nonce.getBytes() );
				licenseRequest.setHardwareHash( hardwareHashBytes );
				wrapper.execute( licenseRequest );

				byte[] signature = licenseRequest.getSignature();
				Signature s = Signature.getInstance(
						new StringDecoder( new long[] { -3324808917914538811L, -3115036010294539395L,
								4790671793363594163L } ).toString() );


				java.security.PublicKey pub = LicenseKeys.getPublicKey();
				if ( pub != null ) {
					s.initVerify( pub );
					s.update( nonce.getBytes() );
					// A signature that does not match the challenge aborts before the licence is
					// read.
					if ( !s.verify( signature ) ) {
						throw new Exception( new StringDecoder( new long[] { -5571480387105566096L, -134190718694856357L,
								-760906591285061394L, 4561655504103821603L } ).toString() );
					}
				}

				// Reads with argument true, as loadModification does; loadLicenseContent passes
				// false.
				ReadLicenseCommand resp = new ReadLicenseCommand( true );
				resp.setId( LicenseManager.hardwareHashBytes );
				wrapper.execute( resp );

				content = resp.getLicenseContent();
			}
			// Validate license
			validateLicense( content );
		}
		return content;
	}


	@SneakyThrows
	public static void checkLicenseServer() {
		byte[] hash = null;
		if ( LicenseKeyConfig.getKeyMode() == 4 ) {
			try {
				hash = readHardwareHash( LicenseKeyConfig.getKeyFile() );
			} catch ( Exception e ) {
				ErrorHandlingUtils.log( MireMexUIPlugin.getDefault(), e );
			}
		}
		if ( hash == null ) {
			HIA hia = HIA.createInstance();
			if ( hia == null ) {
				throw new Exception( new StringDecoder( new long[] { -4606688153262060805L, 5072412134521765660L,
						-105266739715587954L, 9092062983053959852L, 8790562116257113078L, 5511615999026313559L } ).toString() );
			}
			hash = hia.getHash();
		}
		// Map.of rejects null values, so a missing user.name property would fail here before any
		// request is made.
		String user = System.getProperty( "user.name" );
		com.miremex.internal.application.licenseserver.Error error =
				LicenseKeyClient.register(
						LicenseServerSettings.getInstance(),
						LicenseServerSettings.getLicenseServerHost(),
						LicenseServerSettings.getLicenseServerPort(),
						LicenseDrivers.forEdition( getEdition() ),
						DatatypeConverter.printHexBinary( hash ),
						Map.of( "user", user )
				);

		if ( error == null || error.hasError() ) {
			throw new Exception( error == null ? new StringDecoder( new long[] { -420878021482970716L,
					4530663039237217375L, -1824855055254966812L, 8273788619625051875L, 7675299337395427340L,
					4131132629291468397L } ).toString() : String.format( "%s: %s", error.getErrno(), error.getError() ) );
		}
	}

	/**
	 * The support end date (ms) is compared with the build date of the running bundle, not with
	 * the clock, so any build made on or before that date keeps working. A value of 0 or less
	 * means there is no support end.
	 */
	public static void checkSupportEnd( LicenseContent c ) {
		long se = ( (LData) c.getExtra() ).getSupportEndDate();
		if ( se > 0 ) {
			long now = currentVersionDate();
			if ( now > se ) {
				String msg = ErrorMessages2.supportExpired + "\n\n" +

				String.format( Locale.US, "%s " + dateFormatSuffix, ErrorMessages2.supportEndDate, se, se, se )
						+ "\n" +
						String.format( Locale.US, "%s " + dateFormatSuffix, ErrorMessages2.buildDate, now, now, now )
						+ "\n" + ErrorMessages2.supportExpiredDetails + "\n\n" +

						ErrorMessages2.supportExpiredFooter;
				throw new LicenseException( msg );

			}
		}

	}

	public static long currentVersionDate() {
		return parseVersionDate( MireMexApplication.getBundleVersion() );
	}

	/**
	 * Only the part after the last separator is parsed. A version whose last part still contains
	 * "qualifier" yields the current time.
	 */
	public static long parseVersionDate( String v ) {
		String[] p = v.split( Pattern.quote( new StringDecoder( new long[] { -3251617085466977336L, -4978536080608982608L } ).toString() ) ); //$NON-NLS-1$
		return parseBuildDate( p[p.length - 1] );
	}

	private static long parseBuildDate( String d ) {
		// unreplaced build qualifier: take the current time
		if ( d.contains( "qualifier" ) ) {
			// Unreplaced qualifier (local builds): the current time serves as build date, so
			// checkSupportEnd fails only once support has already ended.
			return System.currentTimeMillis();
		}
		java.util.Date parsd = null;
		try {
			parsd = buildDateFormat.parse( d );
		} catch ( ParseException e ) {
			ErrorHandlingUtils.log( MireMexUIPlugin.getDefault(), e );
			// An unparsable build date logs and ends the VM with status 0, so the next line never
			// sees a null date.
			System.exit( 0 );
		}
		return parsd.getTime();
	}

	/**
	 * True when every bit of flag is set. Example: for licinfo 0x8024, flags 4, 32 and 32768 each
	 * give true and 256 gives false; flag 0 always gives true.
	 */
	public static final boolean hasFlag( long licinfo, long flag ) {
		return ( licinfo & flag ) == flag ? true : false;
	}

	/**
	 * Checks flag 4 first, then 32768, then 32, so a word holding both 4 and 32 gets the text for
	 * 4. A word with none of the three throws IllegalArgumentException.
	 */
	public static final String describeEdition( long licinfo ) {
		String s;
		if ( hasFlag( licinfo, 4L ) ) {
			s = new StringDecoder( new long[] { 8592557882831366210L, -7814849780229294505L, 2579318491563383697L } ).toString();
		} else if ( hasFlag( licinfo, 32768L ) ) {
			s = new StringDecoder( new long[] { -1361323359224197225L, -3637810187153954456L, -2026566145996249288L,
					1453375925517545137L } ).toString();
		} else if ( hasFlag( licinfo, 32L ) ) {
			s = new StringDecoder( new long[] { -346749131402209714L, -4648808861753868767L, -8699951003726388735L,
					2665962725717063852L, 2496536148469492028L } ).toString();
		} else {
			throw new IllegalArgumentException( new StringDecoder( new long[] { -6292561361097388886L, 2609469792693656311L,
					5575767591103809785L, -2734672394973980260L } ).toString() );
		}
		return s;
	}

	/**
	 * The primary list holds salted hashes of additional information, the secondary list holds
	 * serials, and the tertiary list holds digests of server keys; each lookup is an exact
	 * contains.
	 */
	private static boolean isListedInPrimary( String license_id ) {
		return DialogMessages.getPrimaryList().contains( license_id );
	}

	private static boolean isListedInSecondary( String license_id ) {
		return DialogMessages.getSecondaryList().contains( license_id );
	}

	private static boolean isListedInTertiary( String license_id ) {
		return DialogMessages.getTertiaryList().contains( license_id );
	}

	/**
	 * Reads the serial of activeLicense, not of the licence being checked.
	 */
	private static boolean isNotBlocked() {
		return isListedInSecondary( activeLicense.getSerial() ) ? false : true;
	}

	/**
	 * When the licence carries additional information, its key property is looked up in the
	 * primary list, and an unreadable property also fails. Only without additional information is
	 * the serial checked against the secondary list. Every refusal is a DongleException2 carrying
	 * the licence.
	 */
	private static void checkAdditionalInfo( LData lic ) {
		String additional = lic.getAdditionalInformation();
		if ( additional != null ) {
			try {
				String saltedHash = LicenseGuard.readKeyProperty( additional );
				if ( isListedInPrimary( saltedHash ) ) {
					throw new DongleException2( lic, DatabaseLabels.licenseBlocked + " (" + saltedHash + ")" );
				}
			} catch ( IOException e ) {
				throw new DongleException2( lic, DatabaseLabels.additionalInfoUnreadable );
			}
			// no additional information: check the serial
		} else {
			if ( !isNotBlocked() ) {
				throw new DongleException2( lic, DatabaseLabels.licenseRevoked + " (" + activeLicense.getSerial() + ")" );
			}
		}
	}

	/**
	 * Order matters: bundled-file digests (a mismatch ends the VM), block lists, server key,
	 * flags, expiry with clock check, support end, and last the log mode, so the source managers
	 * change only for a licence that passed every check. Returns the licence's LData.
	 */
	public static LData validateLicense( LicenseContent _lc ) {
		LData lic = (LData) _lc.getExtra();
		long feat = lic.getModification();

		verifyBundledFiles();

		checkAdditionalInfo( lic );

		// Check the server store public key
		String pk = MireMexPreferences.getPreferenceStore().getString( "MireMex.ServerPublicStore" );
		// An empty preference means no server key is stored, so the revocation check is skipped.
		if ( !"".equals( pk ) ) {
			try {
				checkServerKey( lic, pk );
			} catch ( Exception e ) {
				// if the key is rejected, remove it
				MireMexPreferences.getPreferenceStore().setValue( "MireMex.ServerPublicStore", "" );
				// Only unchecked exceptions can arrive here, so rethrowing e needs no throws
				// clause.
				throw e;
			}
		}

		// checkFeatureFlags runs first, so a word with none of the edition flags gets
		// noEditionFlag instead of the IllegalArgumentException from describeEdition inside
		// checkEditionFlags.
		checkFeatureFlags( feat );
		checkEditionFlags( feat );

		if ( true ) {
			// A missing or zero notAfter means no expiry date; the clock-rollback check runs only
			// for licences that have one.
			if ( _lc.getNotAfter() != null && _lc.getNotAfter().getTime() > 0 ) {
				if ( _lc.getNotAfter().getTime() < System.currentTimeMillis() ) {
					throw new LicenseExpiredException( DatabaseLabels.licenseExpired, _lc.getNotAfter() );
				}
				checkClockRollback();
			}
			if ( ( (LData) _lc.getExtra() ).getSupportEndDate() > 0 ) {
				checkSupportEnd( _lc );
			}
		}
		applyLogMode( feat );
		return lic;
	}

	/**
	 * Flag 256 sets the log buffer to 65535, otherwise to 0. The mode from applyFlagFixups is
	 * given to a new source manager factory for models created later, and set on the development
	 * and build managers of each model already in the workspace.
	 */
	public static void applyLogMode( long feat ) {
		if ( hasFlag( feat, 256L ) ) {
			SourceManager.setLogBufferLength( 65535 );
		} else {
			SourceManager.setLogBufferLength( 0 );
		}
		long mode = LicenseGuard.applyFlagFixups( feat );
		WorkspaceContext ctx = MireMexWorkspace.getWorkspace().getContext();
		ctx.getModelWorkSupportToolkit().setSourceManagerFactory( new AL8SourceManagerFactory( mode ) );
		for ( OMModel m : ctx.getModels() ) {
			ModelWorkSupport ws = ctx.getModelWorkSupport( m );
			ws.getDevSourceManager().getManager().setMode( mode );
			ws.getBuildSourceManager().getManager().setMode( mode );
		}
	}

	/**
	 * Any failure to digest the key becomes a LicenseException; a digest on the tertiary list
	 * revokes the licence.
	 */
	public static void checkServerKey( LData lic, String pk /* base64 */) {
		String dp;
		try {
			dp = PluginResourceFactory.getInstance().digestKey( pk );
		} catch ( Exception e ) {
			throw new LicenseException( e );
		}
		if ( isListedInTertiary( dp ) ) {
			throw new DongleException2( lic, DatabaseLabels.licenseRevoked );
		}
	}

	/**
	 * Edition 56 accepts flag 32 or 4, edition 74 needs 4, and edition 1232 accepts 32768 or 4.
	 * Example: feature word 0x20 under edition 74 throws editionMismatch with the text
	 * describeEdition gives for 0x20. Any other edition, including 0, throws unknownEdition.
	 */
	private static void checkEditionFlags( long feat ) {
		int e = getEdition();
		String msg_arg = describeEdition( feat );

		switch ( e ) {
		case 56:
			if ( !hasFlag( feat, 32L ) &&
					!hasFlag( feat, 4L ) ) {
				throw new LicenseException( String.format( ErrorMessages2.editionMismatch, msg_arg ) );
			}
			break;
		case 74:
			if ( !hasFlag( feat, 4L ) ) {
				throw new LicenseException( String.format( ErrorMessages2.editionMismatch, msg_arg ) );
			}
			break;
		case 1232:
			if ( !hasFlag( feat, 32768L ) &&
					!hasFlag( feat, 4L ) ) {
				throw new LicenseException( String.format( ErrorMessages2.editionMismatch, msg_arg ) );
			}
			break;
		default:
			throw new LicenseException( ErrorMessages2.unknownEdition );
		}
	}
	private static void checkFeatureFlags( long feat ) {
		if ( ( feat & 4L ) != 4L &&
				( feat & 0x20L ) != 0x20L &&
				( feat & 0x8000L ) != 0x8000L ) {
			throw new LicenseException( ErrorMessages2.noEditionFlag );
		}
	}

	/**
	 * The file sits in the installation location and is deleted first, so a licence without a
	 * support end leaves no file behind. Every failure is logged, never thrown.
	 */
	public static final void writeExpiryFile( LData lic ) {
		try {
			String r = new StringDecoder( new long[] { 4539499076528217644L, 7905711468477270889L } ).toString(); //$NON-NLS-1$
			java.io.File f = new java.io.File( Platform.getInstallLocation().getURL().getFile(), r );
			if ( f.exists() ) {
				f.delete();
			}
			if ( lic.getSupportEndDate() > 0 ) {
				String exp = String.format( new StringDecoder( new long[] { -778763095149332363L, 6021243862264795864L,
						5027630111227507013L, 806191442724468618L } ).toString(), lic.getSupportEndDate() ); //$NON-NLS-1$
				FileWriter fw = new FileWriter( f, false );
				fw.write( exp );
				fw.close();
			}
		} catch ( Throwable t ) {
			ErrorHandlingUtils.log( MireMexUIPlugin.getDefault(), t );
		}
	}

	/**
	 * Any Exception, validation failures included, gives null; Errors still propagate.
	 */
	public static LicenseContent readLicenseQuietly( java.io.File licence ) {
		LicenseContent lc = null;
		try {
			lc = com.miremex.ui.LicenseManager.readLicense( licence );
		} catch ( Exception e ) {
			// do nothing
		}
		return lc;
	}

	/**
	 * Looks up for the newest ('valid') licence in file system. Updates
	 * the primary copy of a licence if need.
	 * 
	 * @return primary license file to use as input to any
	 *         {@link com.miremex.ui.LicenseManager} method (e.g.
	 *         {@link com.miremex.ui.LicenseManager#readLicense(File)}).
	 */
	public static java.io.File findNewestLicense() {
		// Only the primary file is read into the map, so the result is the primary file in every
		// case.
		LicenseContent a = null;

		Map<Date, File> m = new HashMap<>();

		java.io.File f = primaryLicenseFile();

		{
			a = readLicenseQuietly( f );
			if ( a != null ) {
				m.put( a.getIssued(), f );
			}
		}

		Date nd = null;
		// Keeps the latest issue date; when two dates have equal times, the one iterated later
		// wins.
		for ( Date cd : m.keySet() ) {
			if ( nd == null ) {
				nd = cd;
			} else if ( nd.getTime() > cd.getTime() ) {
				// the current newest date is still fresher
			} else {
				nd = cd;
			}
		}

		File nf = m.get( nd );

		if ( ( nf == null ) || f.equals( nf )) {
			return f;
		} else {
			FileUtils.copyFile( f, nf );
		}

		return f;
	}

	/**
	 * The folder name comes from editionFolderName, so this throws IllegalStateException before
	 * setEdition.
	 */
	public static File primaryLicenseFile() {
		return new File(
				new File( System.getProperty( "user.home" ) + System.getProperty( "file.separator" ) + editionFolderName() ), //$NON-NLS-1$
				new StringDecoder( new long[] { 8130495974340258451L, -3161780625461418551L,
						-7268968395391039511L, -1131248595903653982L } ).toString() );
	}

	public static File secondaryLicenseFile() {
		return new File(
				new File( System.getProperty( "user.home" ) + System.getProperty( "file.separator" ) + editionFolderName() ), //$NON-NLS-1$
				new StringDecoder( new long[] { 8821728579369295237L, 7678373917119349521L, -5506329703670204584L,
						9213377590768919503L } ).toString() );
	}

	/**
	 * Same folder as the primary file, with a suffix added to the primary file name.
	 */
	public static File backupLicenseFile() {
		return new File(
				new File( System.getProperty( "user.home" ) + System.getProperty( "file.separator" ) + editionFolderName() ), //$NON-NLS-1$
				new StringBuilder( new StringDecoder( new long[] { 8130495974340258451L, -3161780625461418551L,
						-7268968395391039511L, -1131248595903653982L } ).toString() )
						.append( new StringDecoder( new long[] { 4658253128713268108L, -6938516944274783638L } ).toString() ).toString() );
	}

	public static String editionFolderName() {
		String s;
		switch ( getEdition() ) {
		case 56:
			s = ".SimStudioPLE";
			break;
		case 74:
			s = ".SimStudioProfessional";
			break;
		case 1232:
			s = ".SimStudioUniversity";
			break;
		default:
			throw new IllegalStateException( new StringDecoder( new long[] { -1524145499235700105L, 7487260126413944401L,
					2412084630961999295L, -3095661619888927525L } ).toString() );
		}
		return s;
	}

	/**
	 * "LT" holds the last time seen. If that stored time lies more than 300000 ms (5 minutes)
	 * ahead of now, an error dialog is shown and a reflectively found static method is invoked
	 * with -1; a failure there is logged and rethrown. Example: stored 10:10, now 10:00 gives
	 * 600000, which triggers; stored 10:04 passes and LT becomes 10:00.
	 */
	private static final void checkClockRollback() {
		long nd = new java.util.Date().getTime();
		IPreferenceStore pst = MireMexPreferences.getPreferenceStore();
		long l = pst.getLong( "LT" );
		if ( l > 0 ) {
			if ( l - nd > 300000 ) {
				ErrorHandlingUtils.showErrorDialog( MireMexUIPlugin.getDefault(), ErrorMessages2.clockRollback );
				try {
					Class.forName( new StringDecoder( new long[] { -3405164231139924482L, 5363970853371797258L,
							-832771449088057610L } ).toString() )
							.getMethod( new StringDecoder( new long[] { -2870958264810354163L, 4772753861375938645L } ).toString(), int.class )
							.invoke( null, -1 );
				} catch ( Throwable e ) {
					ErrorHandlingUtils.log( MireMexUIPlugin.getDefault(), e );
					throw new IllegalStateException( e );
				}
			}
		}
		pst.setValue( "LT", nd );
	}

	/**
	 * Only allowed in key mode 4; other modes throw. Before the time stored under SUT it returns
	 * false; an SUT of 0 (not scheduled) or a time already reached returns true.
	 */
	public static boolean isTrialPeriodValid() {
		if ( LicenseKeyConfig.getKeyMode() != 4 ) {
			throw new IllegalArgumentException( new StringDecoder( new long[] { -1483415943154562462L,
					-3940167342097555362L, 7622355791377495377L, 229222896044953732L } ).toString() );

		}
		long nd = new java.util.Date().getTime();
		IPreferenceStore pst = MireMexPreferences.getPreferenceStore();
		long sut = pst.getLong( "MireMex.SUT" );
		if ( sut != 0 ) {
			if ( nd < sut ) {
				return false; // not yet
			}
		}
		// ok
		return true;
	}

	/**
	 * A missing issue date becomes now, and a missing expiry becomes issue plus 6 months; each gap
	 * is logged. SUT gets the earlier of the validity midpoint and issue plus 30 days, and LUT is
	 * reset to its default. Example: a one-year licence gives a midpoint near day 182, so day 30
	 * wins.
	 */
	public static void scheduleUpdateWindow( LicenseContent lc ) {
		java.util.Date iss = lc.getIssued();
		if ( iss == null ) {
			ErrorHandlingUtils.log(
					MireMexUIPlugin.getDefault(),
					new StringDecoder( new long[] { 3849555782609624714L, 984721092612032475L, -5145938483834027369L,
							1133069090918726897L, 1855429050664748180L, -702986474078419038L, -9186708374080121208L } ).toString() );
			iss = new java.util.Date();
		}
		java.util.Date exp = lc.getNotAfter();
		if ( exp == null ) {
			ErrorHandlingUtils.log(
					MireMexUIPlugin.getDefault(),
					new StringDecoder( new long[] { -838204729581441313L, 6689504816729761580L, -211995698260065797L,
							-5283366463530542011L, 7328409673297581242L, -9116361117046887396L, -2023376826321447311L,
							-3417491344634665826L } ).toString() );
			exp = Utilities.addToDate( iss, Utilities.MONTH, 6 );
		}

		// select the earliest of the validity midpoint and
		// 30 days after issue
		java.util.Date a = new java.util.Date( iss.getTime() / 2 + exp.getTime() / 2 );
		java.util.Date b = Utilities.addToDate( iss, Utilities.DAY, 30 );

		long sch = Math.min( a.getTime(), b.getTime() );
		IPreferenceStore pst = MireMexPreferences.getPreferenceStore();
		pst.setValue( "MireMex.SUT", sch );
		pst.setToDefault( "LUT" );
	}

	/**
	 * Compares the first 16 bytes of both hashes as four 4-byte blocks, so both hashes need at
	 * least 16 bytes. Up to two differing blocks pass. Example: blocks 1 and 3 differ, which
	 * passes; blocks 1, 2 and 4 differ, which fails at block 4 after both hashes are logged.
	 */
	private static void verifyHardwareHash( LData lic ) {
		boolean[] disable = new boolean[] { true, true };

		byte[] a = null;

		HIA hia = HIA.createInstance();

		if ( hia != null ) {
			a = hia.getHash();
			if ( a == null || a.length == 0 ) {
				disable[0] = true;
			}
		} else {
			disable[1] = true;
		}

		byte[] b = lic.getHardwareInformationHash();

		byte[] sa1 = new byte[4], sb1 = new byte[4];

		int mismatches = 0;

		// compare four 4-byte blocks, more than two differing blocks fail
		for ( int i = 0; i < 4; i++ ) {
			for ( int j = 0; j < sa1.length; j++ ) {
				sa1[j] = b[i * sa1.length + j];
				sb1[j] = a[i * sa1.length + j];
			}
			if ( !Arrays.equals( sa1, sb1 ) ) {
				mismatches++;
				if ( mismatches > 2 ) {
					ErrorHandlingUtils.log( MireMexUIPlugin.getDefault(),
							new StringBuilder( new StringDecoder( new long[] { 6044491100091851619L, -8608238744793898163L,
									1443335045781667618L } ).toString() ).append( hashToString( b ) ).toString() );
					ErrorHandlingUtils.log( MireMexUIPlugin.getDefault(),
							new StringBuilder( new StringDecoder( new long[] { -4466602728668092053L, -8945759305123190617L,
									8086613869486249475L } ).toString() ).append( hashToString( a ) ).toString() );
					throw new LicenseException( ErrorMessages2.hardwareMismatch );
				}
			}
		}
	}

	/**
	 * Each byte is widened to a long and printed with %H, the upper-case hex of Long.hashCode.
	 * Example: 127 gives "7F", -1 gives "0". A null hash gives "".
	 */
	private static final String hashToString( byte[] hash ) {
		String s = ""; //$NON-NLS-1$
		if ( hash != null ) {
			for ( long b : hash ) {
				s += String.format( "%H ", b ); //$NON-NLS-1$
			}
		}
		return s.trim();
	}

	/**
	 * Uses the same class lock under which loadLicense replaces the reader.
	 */
	public static final synchronized LicenseReader getLicense() {
		return activeLicense;
	}

	/**
	 * Display.getCurrent() is null off the UI thread, so callers must be on it. The title joins
	 * the product name, the edition label of the cached feature word, and either "from sources" or
	 * the engine version.
	 */
	public static final void updateWindowTitle() {
		Display.getCurrent().asyncExec( new Runnable() {
			@Override
			public void run() {
				String bt = new StringBuilder( getProductName() ).append( "" ).append( " " )
						.append( LicenseGuard.editionLabel( getCachedModification() ) )
						.append( FileUtils2.isRunningFromSources() ? "from sources" : Engine.getVersion() )
						.toString();
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().setText( bt );
			}
		} );
	}

	public static int  getEdition(){
		return edition;
	}
	
	/**
	 * Accepts one call only; any later call throws IllegalStateException. The edition is stored
	 * and dfn is told before the switch, so an unknown code throws IllegalArgumentException with
	 * the edition already set.
	 */
	public static void setEdition( int edition ){
		if ( LicenseManager.edition == 0 ){
			LicenseManager.edition = edition;
			dfn.setEdition( edition );
			switch ( edition ){
			case 56:
				editionName = new StringDecoder( new long[] { 4766412794189991110L, 7187543276489756604L, -7484744781660753977L,
						1748730657603340755L, -4634886095481768760L } ).toString();
				break;
			case 74:
				editionName = new StringDecoder( new long[] { -6429184436045223359L, -2608171098089344731L, -1480806366486055003L } ).toString();
				break;
			case 1232:
				editionName = new StringDecoder( new long[] { 6367018217403488614L, -1148063611791787801L, 8376300632560922580L } ).toString();
				break;	
			default:
				throw new IllegalArgumentException( new StringDecoder( new long[] { -1524145499235700105L, 7487260126413944401L,
						2412084630961999295L, -3095661619888927525L } ).toString() );
			}   
		} else {
			throw new IllegalStateException();
		}
	}

	public static String getProductName(){

		return "SimStudio";
	}
	
	
	public static String getEditionName() {
		return editionName;
	}

	public static void resetModificationCache() {
		cachedModification = UNSET;
	}

	public static LicenseState getLicenseState() {
		return licenseState;
	}

	/**
	 * The licence on a dongle can be updated when the licence is read from a dongle.
	 */
	public static boolean isDongleUpdateAvailable() {
		return LicenseKeyConfig.getKeyMode() == 2;
	}

	/**
	 * Gives the licence leased from the licence server back: the lease is no longer refreshed.
	 */
	public static void releaseLeasedLicense() {
		com.miremex.internal.application.licenseserver.LicenseManager.getInstance().reset();
	}

	/**
	 * The edition and features are read again from the licence of the current key mode when next asked.
	 */
	public static void refreshStatus() {
		licenseState.reload();
	}

	/**
	 * Validates the licence and installs its data.
	 */
	public static void installLicense( LicenseContent content ) {
		installData( validateLicense( content ) );
	}

	/**
	 * Installs the data of a validated licence: the support end is written for the installation
	 * and the licence status is read again.
	 */
	public static void installData( LData data ) {
		writeExpiryFile( data );
		refreshStatus();
	}


	/**
	 * Loads once and reuses the value until resetModificationCache; the first call can block in
	 * the retry loop of loadModification.
	 */
	public static final long getCachedModification() {
		if ( cachedModification == UNSET )
			cachedModification = loadModification();
		return cachedModification;
	}


	/**
	 * True for editions 74 and 1232; the five methods below return the same answer.
	 */
	public static final boolean isEducationalEdition() {
		final int edition = getEdition();
		if ( edition == 74 ) {
			return true;
		}
		else if ( edition == 1232 ) {
			return true;
		} else {
			return false;
		}
	}

	public static final boolean isLicensedProduct() {
		return isEducationalEdition();
	}
	public static final boolean isLicensedEdition() {
		return isEducationalEdition();
	}


	public static final boolean isHostedEdition() {
		return isEducationalEdition();
	}

	public static final boolean isNetworkEdition() {
		return isEducationalEdition();
	}

	public static final boolean isFloatingEdition() {
		return isEducationalEdition();
	}


	@SuppressWarnings("unused")
	public static final long loadModification() {
		LicenseContent lic = null;
		while (lic == null)
			try {
				if ( LicenseKeyConfig.getKeyMode() == 1
						|| LicenseKeyConfig.getKeyMode() == 4 ) {
					lic = getLicense().getContent();
				} 
				else if ( LicenseKeyConfig.getKeyMode() == 3 ) {
					License traditional = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();

					// The lease carries hex fields: a signature over the message, the message
					// itself, and the serialized licence data.
					byte[] message = DatatypeConverter.parseHexBinary( traditional.getModelDataSignature() );
					byte[] plain = DatatypeConverter.parseHexBinary( traditional.getMessage() );
					Signature s = Signature.getInstance( new StringDecoder( new long[] { -3324808917914538811L, -3115036010294539395L,
							4790671793363594163L } ).toString() );
					java.security.PublicKey pub = LicenseKeys.getPublicKey();
					if ( pub != null ) {
						s.initVerify( pub );
						s.update( plain );
						if ( !s.verify( message ) ) {
							throw new Exception();
						}
					}
					byte[] eo = DatatypeConverter.parseHexBinary( traditional.getLicenseData() );
					// The verified lease data is Java-deserialized into LData and wrapped in a
					// content object without dates, so no expiry check applies to it.
					LData ld = (LData) new ObjectInputStream( new ByteArrayInputStream( eo ) ).readObject();
					HIA hia = HIA.createInstance();
					if ( hia != null ) {
						// Unlike verifyHardwareHash, this comparison needs every byte to be equal.
						if( !Arrays.equals( hia.getHash(), ld.getHardwareInformationHash() ) ) { 
							throw new Exception();
						}
					}

					lic = new LicenseContent();
					lic.setExtra( ld );

				} //
				// dongle mode
				else if ( LicenseKeyConfig.getKeyMode() == 2 ) {
					synchronized ( Dongle.class ) {
						Dongle store = Dongle.find(DongleSession.VENDOR_CODE);
						DongleSession wrapper = new DongleSession( store );

						StringBuilder builder = new StringBuilder();
						Random rnd = new Random();
						for ( int ii = 0; ii < 40; ii++ ) {
							builder.append( rnd.nextInt( 10 ) );
						}
						String nonce = builder.toString();

						SignedRequest licenseRequest = new SignedRequest( nonce.getBytes() );
						licenseRequest.setHardwareHash( LicenseManager.hardwareHashBytes );
						wrapper.execute( licenseRequest );

						byte[] signature = licenseRequest.getSignature();
						Signature s = Signature.getInstance( "SHA1withRSA" );
						PublicKey pub = LicenseKeys.getPublicKey();
						if ( pub != null ) {
							s.initVerify( pub );
							s.update( nonce.getBytes() );
							if ( !s.verify( signature ) ) {
								throw new Exception();
							}
						}

						ReadLicenseCommand resp = new ReadLicenseCommand( true );
						resp.setId( LicenseManager.hardwareHashBytes );
						wrapper.execute( resp );

						lic = resp.getLicenseContent();
					}
				} else {
					throw new Exception( ErrorMessages2.unsupportedKeyMode );
				}
			} catch ( Exception e ) {
				ErrorHandlingUtils.log( MireMexUIPlugin.getDefault(), e );
				switch ( LicenseGuard.askRetry() ) {
				case 0:
					try {
						Class.forName( new StringDecoder( new long[] { -4245313438466783589L, 3817369350433706829L,
								-1333480530263546341L } ).toString() )
								.getMethod( new StringDecoder( new long[] { 6302221240974918402L, 7343216803912882386L } ).toString(),
										int.class ).invoke( null, 0 );
						// here we stop
					} catch ( Throwable e1 ) {
						ErrorHandlingUtils.log( MireMexUIPlugin.getDefault(), e1 );
						// this should not happen
						throw new IllegalStateException( e1 );
					}
					break;
				case 1:
					if ( LicenseKeyConfig.getKeyMode() != 2 ) {
						LicenseGuard.runActivationFlow();
					}
				}
			}
		return ( (LData) lic.getExtra() ).getModification();
	}
	/**
	 * Same retry loop as loadModification, but it returns the whole content and reads the dongle
	 * licence with argument false.
	 */
	public static LicenseContent loadLicenseContent() {
		LicenseContent lic = null;
		while (lic == null)
			try {
				if ( LicenseKeyConfig.getKeyMode() == 1
						|| LicenseKeyConfig.getKeyMode() == 4 ) {
					lic = getLicense().getContent();
				} 
				else if ( LicenseKeyConfig.getKeyMode() == 3 ) { 

					License traditional = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();

					byte[] message = DatatypeConverter.parseHexBinary( traditional.getModelDataSignature() );
					byte[] plain = DatatypeConverter.parseHexBinary( traditional.getMessage() );
					Signature s = Signature.getInstance( new StringDecoder( new long[] { -3324808917914538811L, -3115036010294539395L,
							4790671793363594163L } ).toString() );
					java.security.PublicKey pub = LicenseKeys.getPublicKey();
					if ( pub != null ) {
						s.initVerify( pub );
						s.update( plain );
						if ( !s.verify( message ) ) {
							throw new Exception();
						}
					}
					byte[] eo = DatatypeConverter.parseHexBinary( traditional.getLicenseData() );
					LData ld = (LData) new ObjectInputStream( new ByteArrayInputStream( eo ) ).readObject();
					HIA hia = HIA.createInstance();
					if ( hia != null ) {
						if( !Arrays.equals( hia.getHash(), ld.getHardwareInformationHash() ) ) {
							throw new Exception();
						}
					}

					lic = new LicenseContent();
					lic.setExtra( ld );

				} //
				// dongle mode
				else if ( LicenseKeyConfig.getKeyMode() == 2 ) {
					synchronized ( Dongle.class ) {
						Dongle store = Dongle.find(DongleSession.VENDOR_CODE);
						DongleSession wrapper = new DongleSession( store );

						StringBuilder builder = new StringBuilder();
						Random rnd = new Random();
						for ( int ii = 0; ii < 40; ii++ ) {
							builder.append( rnd.nextInt( 10 ) );
						}
						String nonce = builder.toString();

						SignedRequest licenseRequest = new SignedRequest( nonce.getBytes() );
						licenseRequest.setHardwareHash( LicenseManager.hardwareHashBytes );
						wrapper.execute( licenseRequest );

						byte[] signature = licenseRequest.getSignature();
						Signature s = Signature.getInstance( "SHA1withRSA" );
						PublicKey pub = LicenseKeys.getPublicKey();
						if ( pub != null ) {
							s.initVerify( pub );
							s.update( nonce.getBytes() );
							if ( !s.verify( signature ) ) {
								throw new Exception();
							}
						}

						ReadLicenseCommand resp = new ReadLicenseCommand( false);
						resp.setId( LicenseManager.hardwareHashBytes );
						wrapper.execute( resp );

						lic = resp.getLicenseContent();
					}
				} else {
					throw new Exception( ErrorMessages2.unsupportedKeyMode );
				}
			} catch ( Exception e ) {
				ErrorHandlingUtils.log( MireMexUIPlugin.getDefault(), e );
				switch ( LicenseGuard.askRetry() ) {
				case 0:
					try {
						Class.forName( new StringDecoder( new long[] { -4245313438466783589L, 3817369350433706829L,
								-1333480530263546341L } ).toString() )
								.getMethod( new StringDecoder( new long[] { 6302221240974918402L, 7343216803912882386L } ).toString(),
										int.class ).invoke( null, 0 );
						// here we stop
					} catch ( Throwable e1 ) {
						ErrorHandlingUtils.log( MireMexUIPlugin.getDefault(), e1 );
						// this should not happen
						throw new IllegalStateException( e1 );
					}
					break;
				case 1:
					if ( LicenseKeyConfig.getKeyMode() != 2 ) {
						LicenseGuard.runActivationFlow();
					}
				}
			}
		return lic;
	}


	/**
	 * Returns the order id, or "". In key modes 2 and 4 an empty id is replaced by the key
	 * property from the additional information, prefixed "DONGLE-" for a transfer. Example: no
	 * order id, property "A1", transfer true, giving "DONGLE-A1". Failures are logged and leave
	 * the id as it was.
	 */
	public static String getOrderIdentifier( LData license, boolean transfer ) {
		String ids = ( license.getOrderId() != null ? license.getOrderId() : "" ); //$NON-NLS-1$
		int mode = LicenseKeyConfig.getKeyMode();
		if ( mode == 2 || mode == 4 ) {
			try {
				String val = LicenseGuard.readKeyProperty( license.getAdditionalInformation() );
				if ( val != null && !"".equals( val ) && ids.isEmpty() ) {
					ids = ( transfer ? "DONGLE-" : "" ) + val; //$NON-NLS-1$ //$NON-NLS-2$
				}
			} catch ( Exception t ) {
				ErrorHandlingUtils.log( MireMexUIPlugin.getDefault(), t );
			}
		}
		return ids;
	}

	@Deprecated
	public static boolean isProfessionalEdition() {
		return getEdition() == 74;
	}

	public static boolean isPleEdition() {
		return getEdition() == 56;
	}

	/**
	 * True on Windows or macOS for any edition other than 56, including 0 before setEdition.
	 */
	public static boolean isUniversityEdition() {
		if ( ( FileUtils2.getOperatingSystem() == FileUtils2.WINDOWS
				|| FileUtils2.getOperatingSystem() == FileUtils2.MAC_OS ) &&
				getEdition() != 56 ){
			return true;
		}
		else{ 
			return false;
		}
	}
	
	/**
	 * Needs at least three dot-separated version parts: macOS uses the major number alone, other
	 * systems use major.minor. The path lives in a shared folder on macOS, and under %ProgramData%
	 * on Windows. Linux, unknown systems, a missing ProgramData or a short version fall back to
	 * the user data path.
	 */
	public static String buildInstallPath(){
		
		String  basePath =  "";
		String  suffix = ""; //$NON-NLS-1$

		String  productName      = getEditionName();
		String[] version = MireMexApplication.getBundleVersion().split("\\.");
		
		if (version.length > 2){	
			String buildVersion =
				FileUtils2.getOperatingSystem() == FileUtils2.MAC_OS ? 
					String.valueOf( version[0] ) : 
					String.format( "%s.%s", version[0], version[1] );									 
					
			String productPath =
				String.format(
						"SimStudio %s %s%s",
						buildVersion,
						productName,
						suffix );
			switch ( FileUtils2.getOperatingSystem() ) {
			case MACOSX:
				/* hardcoded path for MacOS X */
				basePath = "/Users/Shared/" + productPath;
				break;
			case WINDOWS:
				String fs = System.getenv( "ProgramData" );
				if ( fs == null || "".equals( fs ) ) {
					ErrorHandlingUtils.log(
							"%ProgramData% undefined" );
				} else {
					basePath = fs + File.separatorChar + productPath;
				}
				break;
			case LINUX:
				/* no shared install location on Linux */
				break;
			default:
				ErrorHandlingUtils.log(
						"Unknown OS: " + FileUtils2.getOperatingSystem() );

			}

		} else {

			ErrorHandlingUtils.log(
					"Unknown Version: " + MireMexApplication.getBundleVersion() );

		}

		/* user-specific location - used only if no shared location was found */
		if ( "".equals( basePath ) ) {
			basePath = ExportConstants.getUserDataPath();
		}
		return basePath;
	}
	

	/**
	 * Each shipped file must match its stored digest; a mismatch logs the message and ends the VM
	 * with status 1.
	 */
	private static void verifyBundledFiles() {
		checkFileDigest( keyAliasA, new StringDecoder( new long[] { -3568748643870612198L, -1460941276915679855L,
				7368437534487067343L, 3657580798125694305L } ).toString(),
				new StringDecoder( new long[] { -2877173133861633270L, 3599101992130261685L, 7172574991908253362L,
						6355448826214782855L, 8901082583156795539L } ).toString() );
		checkFileDigest( keyAliasB, new StringDecoder( new long[] { -974431494076748294L, -4592706386576379880L,
				-2201400325686532003L } ).toString(),
				new StringDecoder( new long[] { 710494288817285115L, 2986176713034168646L, -2816426724170627873L,
						5671590797314917261L, -3692521613585731834L } ).toString() );
	}

	/**
	 * The comparison ignores case, and a digest that cannot be computed counts as a mismatch.
	 */
	private static void checkFileDigest( String need_digest, String filename, String mismatch_message ) {
		boolean b = false;
		try {
			b = need_digest.equalsIgnoreCase( computeFileDigest( filename ) );
		} catch ( NoSuchAlgorithmException | IOException e ) {
			ErrorHandlingUtils.log( MireMexUIPlugin.getDefault(), e );
		}
		if ( !b ) { 
			ErrorHandlingUtils.log( MireMexUIPlugin.getDefault(), IStatus.ERROR, mismatch_message );
			System.exit( 1 );
		}
	}

	/**
	 * Resolves the file inside the plug-in bundle and digests it with the algorithm named by the
	 * second argument of getDigest.
	 */
	private static String computeFileDigest( String filename  ) throws NoSuchAlgorithmException, IOException {
		String r = "";
		Path path = new Path( new StringDecoder( new long[] { 295822787458881446L, -6466129693689575048L } ).toString() //$NON-NLS-1$
				+ File.separator
				+ filename );
		URL url = FileLocator.resolve( FileLocator.find( MireMexUIPlugin.getDefault().getBundle(), path, null ) );

		String md5 = DigestUtils.getDigest( new File( url.getPath() ).toString(), new StringDecoder( new long[] { 4343710693917078568L, 2796785638142300335L } ).toString() );
		return md5;
	}
}
