/*
 * A network connection, built with false as its last flag, that connects during construction and
 * keeps the SoapDataRegistry returned by getDescriptor.
 */
package velsato.editor;

public final class ServiceBinding extends NetConnection implements SoapConnector {

    private SoapDataRegistry owner;

    public ServiceBinding(Class serviceClass, String host, int port, String uri, SoapDataRegistry owner) throws ConfigException {
        super(serviceClass, host, port, uri, false);
        this.owner = owner;
        connect();
    }

    public final SoapDataRegistry getDescriptor() {
        return owner;
    }
}
