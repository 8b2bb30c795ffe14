package velsato.util.profile;

import java.util.ArrayList;
import java.util.List;

import velsato.editor.DeviceProfileCache;
import velsato.editor.KeyFileRegistry;
import velsato.editor.VelsaToException2;
import velsato.util.component.XMLEditableContentException;
import velsato.util.profile.deprecated.xml.XMLDevice;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Factory for the creation of Profile objects
 * Profiles can be listed or created.*/
public class ProfileFactory
{
    /** The language dependent resources of this factory */
    public static ResourceBundle m_resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.util.profile");

    /** Type constant for profile listing. Filters all non-abstract profiles. <p>
     * @see #listProfiles(Profile, int)
     */
    public static final int NON_ABSTRACT = 0x01;

    /** Type constant for profile listing. Filters all abstract profiles. <p>
     * @see #listProfiles(Profile, int)
     */
    public static final int ABSTRACT = 0x02;

    /** Type constant for profile listing. Filters all profiles. <p>
     * @see #listProfiles(Profile, int)
     */
    public static final int ALL = 0x03;

    /** Logger of this class */
    private static final Log logger = LogFactory.getLog("velsato.util.profile.ProfileFactory");

    public ProfileFactory()
    {
    }

    /** 
    Get all Profiles supported by this factory that match the specified filter.
    */
    public static List listProfiles(Profile actualProfile, int filter) throws VelsaToException2
    {
        logger.debug("listProfiles() - start");
        List returnVector = null;
        // The key-file check runs before the cache is read, so with no key files registered
        // nothing is listed. The error names the current profile when one is given.
        if (KeyFileRegistry.getKeyFiles().isEmpty())
        {
            logger.error("No public key file specified!");
            throw new VelsaToException2(m_resourceBundle.getString("error.no.public.key.file")
                + (actualProfile != null ? " Profile: " + actualProfile.getName() : ""));
        }

        try
        {
            final DeviceProfileCache profileCache = DeviceProfileCache.getInstance();
            // Each cached device becomes a new Profile, whose constructor already reads its
            // compiler and linker options. Only XMLEditableContentException is turned into
            // VelsaToException2; other exceptions pass through unchanged.
            XMLDevice[] devices = DeviceProfileCache.getDevices();
            logger.debug(devices.length + " profiles found");

            returnVector = new ArrayList();
            for (int i = 0; i < devices.length; i++)
            {
                Profile profile = new Profile(devices[i]);

                // A profile is kept when the filter bit for its kind is set. ALL keeps every
                // profile, ABSTRACT only abstract ones and NON_ABSTRACT only the others. A filter
                // of 0 makes the second inequality false for abstract profiles and the first false
                // for the rest, so it also keeps every profile.
                boolean isProfileAbstract = profile.isAbstract();
                //exclude ABSTRACT or exclude NON-ABSTRACT
                final boolean add = !(((filter & ABSTRACT) != 0) != isProfileAbstract &&
                    ((filter & NON_ABSTRACT) != 0) != !isProfileAbstract);

                if (add)
                {
                    returnVector.add(profile);
                }
            }
        }
        catch (XMLEditableContentException e)
        {
            logger.error("listProfiles()", e);
            throw new VelsaToException2(e.getMessage());
        }
        return returnVector;
    }

    public static List listProfiles() throws VelsaToException2
    {
        // With no current profile, the key-file error carries no profile name.
        return listProfiles(null, ALL);
    }

    /**
     *
     * Creates a profile using the specified <code>ProfileIdentifier</code>. 
     */
    public static Profile createProfile(ProfileIdentifier id) throws VelsaToException2
    {
        // The build of the identifier is passed as the date argument.
        return createProfile(id.getName(), id.getRevision(), id.getBuild());
    }

    /**
     * Creates a profile using the details given via arguments.
     * @param name   the name of the device.
     * @param revision   a string representing the revision of the device.
     * @param date   the build date of the device.
     */
    public static Profile createProfile(String name, String revision, String date) throws VelsaToException2
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("createProfile(" + name + ", " + revision + ", " + date + ") - start");
        }
        Profile p = null;

        if (KeyFileRegistry.getKeyFiles().isEmpty())
        {
            logger.error("No public key file specified!");
            throw new VelsaToException2(m_resourceBundle.getString("error.no.public.key.file") + " Profile: " + name);
        }
        try
        {
            final DeviceProfileCache cache = DeviceProfileCache.getInstance();
            XMLDevice device = cache.findDevice(name, revision, date);
            if (device == null)
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug("no profile found");
                }
                String errText;
                if (KeyFileRegistry.getKeyFiles().isEmpty())
                {
                    errText = m_resourceBundle.getString("error.no.public.key.file") + " Profile: " + name;
                }
                else
                {
                    errText = m_resourceBundle.getString("error.connected.device.not.found");
                    // The device is named as "name revision date" in place of the <device> marker.
                    // The replacement is inserted literally, so '$' or '\' in these values are
                    // kept as they are.
                    errText = errText.replace("<device>", name + " " + revision + " " + date);
                }
                throw new VelsaToException2(errText);
            }
            if (logger.isDebugEnabled())
            {
                logger.debug("found profile: " + device);
            }
            p = new Profile(device);
        }
        catch (Exception e)
        {
            // The not-found VelsaToException2 thrown above is also caught here and rethrown as a
            // new one with the same message. The error is logged only when debug logging is
            // enabled.
            if (logger.isDebugEnabled())
            {
                logger.error(e);
            }
            throw new VelsaToException2(e.getMessage());
        }
        return p;
    }
}
