/*
 * Opens an HTTP connection to a named service on the host of the device's request URI, port 300,
 * with the service name and its parameters passed as one URL-encoded query value.
 */
package velsato.ide;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Properties;

public final class ServiceConnector {

   public Device serviceContext;

   public ServiceConnector(Device serviceContext) {
      this.serviceContext = serviceContext;
   }

   public final URLConnection openConnection(String service, String[] parameters)
      throws DeviceException {
      // Locks the shared Device so calls for the same device run one at a time, including the
      // JVM-wide timeout properties set below.
      synchronized (serviceContext) {
         String uri = service;
         // Joins the service and its parameters with single spaces, e.g. "status" with {"a","b"}
         // gives "status a b"; null parameters leave the service name alone.
         if (parameters != null) {
            String[] parameterValues = parameters;
            int parameterCount = parameters.length;
            for (int parameterIndex = 0; parameterIndex < parameterCount; parameterIndex++) {
               String parameter = parameterValues[parameterIndex];
               uri += " " + parameter;
            }
         }
         String modeUri;
         String serviceUri;
         try {
            modeUri = "mode=" + URLEncoder.encode("text/plain", "UTF-8");
            serviceUri = "service=" + URLEncoder.encode(uri, "UTF-8");
         } catch (UnsupportedEncodingException e) {
            throw new DeviceException(e);
         }
         try {
            // Connect and read timeouts of 5000 ms are set as system properties for the whole JVM
            // and stay set until clearTimeoutProperties removes them.
            java.util.Properties props = System.getProperties(); // set the timeouts
            props.setProperty("sun.net.client.defaultConnectTimeout", "5000");
            props.setProperty("sun.net.client.defaultReadTimeout", "5000");
            URL asServiceUrl = new URL("http", serviceContext.getRequest().getUri()
                .getHost(), 300, "/service?" + modeUri + "&" + serviceUri);
            URLConnection urlConnect = asServiceUrl.openConnection();
            urlConnect.connect();
            return urlConnect;
         } catch (Exception e) {
            throw new DeviceException(e);
         }
      }
   }

   public static void clearTimeoutProperties() {
      Properties props = System.getProperties();
      props.remove("sun.net.client.defaultConnectTimeout");
      props.remove("sun.net.client.defaultReadTimeout");
   }
}
