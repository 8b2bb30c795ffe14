package velsato.util.profile;

import java.util.ArrayList;
import java.util.List;

import velsato.tools.PictureEdit.Tracer;
import velsato.tools.PictureEdit.DeviceProfileRegistry;
import velsato.tools.PictureEdit.EditFailure;
import velsato.tools.PictureEdit.ElementView;
import velsato.tools.PictureEdit.SettingsException;
import velsato.tools.PictureEdit.KeyRegistry;
import velsato.tools.PictureEdit.Registry;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

/**
 * This class lists and creates the supported profiles.
 */
public class ProfileFactory {

	/** Resource bundle */
	public static ResourceBundle m_resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.util.profile");

	/** predefined constants. */
	public static final int NON_ABSTRACT = 1;

	/**
	 * The values are bit flags. ALL is ABSTRACT | NON_ABSTRACT.
	 */
	public static final int ABSTRACT = 2;

	public static final int ALL = 3;


	private static final Tracer logger = Registry
			.getTracer("velsato.util.profile.ProfileFactory");

	/**
	 * Returns list of all supported profiles. Requires authorized public keys
	 * from KeyRegistry.getKeys().
	 * 
	 * @param profile
	 *            only for this device
	 * @param type
	 *            ABSTRACT, NON_ABSTRACT or ALL
	 * @return list of Profile objects representing the different profiles.
	 * @throws SettingsException
	 *             if public key list is empty or profiles can not be read.
	 */
	public static List listProfiles(Profile profile, int type)
			throws SettingsException {
		List result = null;
		Profile p = null;
		ElementView[] profiles;
		String text;
		// With no public keys nothing is listed. The profile argument only adds its name to this
		// message.
		if (KeyRegistry.getKeys().isEmpty()) {
			text = m_resourceBundle.getString("error.no.public.key.file")
					+ (profile != null ? " Profile: " + profile.getName() : "");
			throw new SettingsException(text);
		}
		try {
			DeviceProfileRegistry.getInstance();
			profiles = DeviceProfileRegistry.getProfiles();
			text = profiles.length + " profiles found";
			result = new ArrayList();
			for (int i = 0; i < profiles.length; i++) {
				p = new Profile(profiles[i]);
				boolean abs = p.isAbstract();
				// With ALL both bits are set, so every profile is added. With NON_ABSTRACT an
				// abstract profile fails both terms and is excluded.
				boolean add = (((type & ProfileFactory.ABSTRACT) != 0) == abs)
						|| (((type & ProfileFactory.NON_ABSTRACT) != 0) == !abs);
								
				if (add) {
					result.add(p);
				}
			}
		} catch (EditFailure re) {
			throw new SettingsException(re.getMessage());
		}
		return result;
	}

	/**
	 * Returns list of all supported profiles. Profiles depend on authorized
	 * public keys.
	 * 
	 * @return List of Profile objects representing the different profiles.
	 * @throws SettingsException
	 *             if public key list is empty or profiles cannot returned.
	 */
	public static List listProfiles() throws SettingsException {
		return listProfiles(null, ProfileFactory.ALL);
	}

	/**
	 * Returns the profile with specified name, revision and build date.
	 * 
	 * @param id
	 *            identifier data of the profile.
	 * @return return Profile object.
	 * @throws SettingsException
	 *             if the profile does not exist.
	 */
	public static Profile createProfile(ProfileIdentifier id)
			throws SettingsException {
		return createProfile(id.getName(), id.getRevision(), id.getBuild());
	}

	/**
	 * Returns the profile with specified name, revision and build date.
	 * 
	 * @param name
	 *            name of desired profile.
	 * @param revision
	 *            revision of desired profile.
	 * @param build
	 *            build date of desired profile.
	 * @return return Profile object.
	 * @throws SettingsException
	 *             if the profile does not exist.
	 */
	public static Profile createProfile(String name, String revision,
			String build) throws SettingsException {

		Profile result = null;

		if (logger.isEnabled()) {
			String msg = "createProfile(" + name  + ", " + revision + 
					", " + build + ") - start";
		}

		// Profiles cannot be created without public keys.
		if (KeyRegistry.getKeys().isEmpty()) {
			throw new SettingsException(m_resourceBundle.getString("error.no.public.key.file")
					+ " Profile: " + name);
		}

		try {
			ElementView p = null;

			p = DeviceProfileRegistry.getInstance().findProfile(name, revision,
					build);

			if (p == null) {
				String text;
				if (KeyRegistry.getKeys().isEmpty()) {
					text = m_resourceBundle.getString("error.no.public.key.file")
							+ " Profile: " + name;
				} else {
					String prText;
					prText = m_resourceBundle.getString("error.connected.device.not.found");
					// Every "<device>" in the message becomes "name revision build". The
					// values are inserted literally.
					text = prText.replace("<device>", name + " " + revision
							+ " " + build);
				}
				throw new SettingsException(text);
			}

			if (logger.isEnabled()) {
				String msg = "found profile: " + p;
			}
			result = new Profile(p);
		} catch (Exception e) {
			throw new SettingsException(e.getMessage());
		}

		return result;
	}

}
