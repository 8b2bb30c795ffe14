package velsato.editor;

import java.io.IOException;
import java.io.InputStream;

import velsato.util.project.Project;
import velsato.util.resource.ResourceBundleFactory;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.UnmarshallingContextFactory;
import velsato.util.xml.XMLException;

public final class EntityLoader {
	static {
		// Loaded once, when the class is first used.
		ResourceBundleFactory.getResourceBundle("velsato.util.domain.layout.application");
	}

	/**
	 * <p>
	 * Returns an {@link ApplicationLayout} for <code>project</code>, populated from the
	 * input stream of <code>layer</code>.
	 * 
	 * @throws DeviceException
	 *             if the layout could not be read.
	 * 
	 */

	public static ApplicationLayout loadEntity(Project project, velsato.ide.LayoutApplicationContent layer) throws DeviceException {
		// The layer is set even if the stream turns out to be null.
		ApplicationLayout ret = new ApplicationLayout(project);
		ret.setLayer(layer);

		try {
			// An IOException from opening the stream becomes a DeviceException.
			readInto(ret, layer.getInputStream());
			return ret;
		} catch (IOException e) {
			throw new DeviceException(e);
		}
	}

	/**
	 * <p>
	 * Populates <code>ret</code> from <code>is</code> and closes the stream.
	 * Does nothing if <code>is</code> is <code>null</code>.
	 * 
	 * @param ret
	 * @param is
	 * @throws DeviceException
	 *             if deserialization failed.
	 */

	private static synchronized void readInto(ApplicationLayout ret, InputStream is) throws DeviceException {
		// A null stream leaves a layout holding only the project and layer.
		if (is != null) {
			try {
				ApplicationXmlMapper mapper = new ApplicationXmlMapper();
				IUnmarshallingContext ctx;
				(ctx = UnmarshallingContextFactory.create("jibx", is)).parsePastStartTag(null, "velsato");
				ctx.parsePastStartTag(null, "entity");
				mapper.unmarshal(null, ret, ctx);
				ctx.parsePastEndTag(null, "entity");
				ctx.parsePastEndTag(null, "velsato");
				is.close();
			} catch (XMLException xe) {
				try {
					is.close();
				} catch (IOException closeException) {
				}
				Throwable target;
				// A DeviceException wrapped in the XML error is rethrown as is, so callers see the
				// original.
				if ((target = xe.getCause()) instanceof DeviceException) {
					throw (DeviceException) target;
				} else {
					throw new DeviceException(xe);
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					is.close();
				} catch (IOException ioException) {
				}
				throw new DeviceException(e);
			}
		}
	}

}
