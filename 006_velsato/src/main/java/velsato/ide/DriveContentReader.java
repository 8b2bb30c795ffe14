/*
 * Lists the drive content the device reports for the session's node. findAll opens the
 * "drivecontent" service through the ServiceConnector built on the same BftDevice, loads the reply
 * as Java properties, and turns the keys that belong to the node into at most one ByteResource.
 * The whole exchange holds the BftDevice's monitor, so calls that lock that object run one at a
 * time.
 */
package velsato.ide;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

public final class DriveContentReader implements DriverFinder {
   private static final ResourceBundle messages =
      ResourceBundleFactory.getResourceBundle(
         "velsato.framework.comm.device.bft3");
   private BftDevice connection;
   public ServiceConnector driveLoader;

   public DriveContentReader(BftDevice connection) {
      this.connection = connection;
      this.driveLoader = new ServiceConnector(connection);
   }

   /**
    * Keys have the form node.suffix. For a node named "Main", the reply "main.file=app.bin" and
    * "main.size=1024" yields one resource for app.bin with length 1024, and keys of other nodes
    * are skipped.
    */
   public final List findAll(ProjectSession session) throws DeviceException {
      synchronized(this.connection) {
         InputStream stream = null;

         try {
            URLConnection urlConnection;
            stream = (urlConnection = this.driveLoader.openConnection("drivecontent", null))
               .getInputStream();
            boolean found = false;
            Properties properties;
            (properties = new Properties()).load(stream);
            Enumeration names = properties.propertyNames();
            ByteResource resource = new ByteResource(
               "<" + messages.getString("unknown") + ">", null, session);

            while(names.hasMoreElements()) {
               String propertyName = names.nextElement().toString();
               String propertyValue = properties.getProperty(propertyName);
               int dotIndex;
               // A key without a dot ends the whole read with an error, even when earlier keys
               // matched.
               if ((dotIndex = propertyName.indexOf(".")) < 0) {
                  throw new ConfigModeException(
                     messages.getString("error.not.in.config.mode"));
               }

               String prefix;
               if ((prefix = propertyName.substring(0, dotIndex))
                  .equals(session.getNode().name().toLowerCase())) {
                  String suffix;
                  if ((suffix = propertyName.substring(dotIndex + 1)).equals("file")) {
                     // An empty file value still marks the file as found, but the resource keeps
                     // the name it was constructed with.
                     if (propertyValue != null && propertyValue.length() > 0) {
                        resource.properties.model.artifactId = propertyValue;
                     }

                     found = true;
                  } else if (suffix.equals("size")) {
                     // An unparseable size is ignored and leaves the length as constructed. A size
                     // key without a matching file key gives an empty list.
                     try {
                        resource.length = Integer.parseInt(propertyValue);
                     } catch (NumberFormatException e) {
                     }
                  }
               }
            }

            List result = new ArrayList();
            if (found) {
               result.add(resource);
            }

            return result;
         } catch (IOException e) {
            throw new ConfigModeException(
               messages.getString("error.service.not.available"));
         } catch (Exception e) {
            // Any non-I/O exception is wrapped in DeviceException.
            throw new DeviceException(e);
         } finally {
            if (stream != null) {
               try {
                  stream.close();
               } catch (IOException e) {
               }
            }

            // Runs on success and on every exception, after the stream is closed.
            ServiceConnector.clearTimeoutProperties();
         }
      }
   }
}
