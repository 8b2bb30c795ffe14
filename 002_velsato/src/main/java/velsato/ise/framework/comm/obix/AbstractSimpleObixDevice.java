/*
 * Base class for an oBIX device driver that keeps a tree of BaseType objects under the root m_obj
 * and serves read, write and invoke requests against it. init() must run first: it builds the root
 * and then lets the subclass fill and refresh the tree through initObj and writeObj. Each
 * received* call resolves the request href through resolveObj and hands the matched subtree to the
 * subclass hooks. References met along the way are followed through getObjByRef, which falls back
 * to readAndWait. readAndWait polls the responses map that receivedResponse fills. The referrers
 * map is emptied per request and lets getCompleteHrefFromObj rebuild absolute hrefs for
 * dereferenced objects.
 */
package velsato.ise.framework.comm.obix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import velsato.editor.ObixValue;
import velsato.editor.BaseType;
import velsato.editor.BoolValue;
import velsato.editor.ErrorNotice;
import velsato.editor.IntValue;
import velsato.editor.ObixContract;
import velsato.editor.RealValue;
import velsato.editor.ReferenceValue;
import velsato.editor.StringValue;
import velsato.editor.Uri;
import velsato.editor.Url;

/**
 * A class to facilitate handling oBIX device drivers. Extend this class to
 * receive not only single values but a deeper structured input.
 */
public abstract class AbstractSimpleObixDevice extends AbstractObixDevice {
	/**
	 * Read only inside init(), so contract URIs must be added before init() runs to reach the
	 * root's contract.
	 */
	public List m_contractUris = new ArrayList();
	public BaseType m_obj;

	/**
	 * Sentinel compared by identity in receivedInvoke; runOp returning it makes the invoke answer
	 * null instead of an error.
	 */
	public static final BaseType NULL_RESPONSE = new BaseType();

	/**
	 * Create device with the given device URI.
	 */
	public AbstractSimpleObixDevice(String deviceUri) {
		super(deviceUri);
	}

	/**
	 * Delegates all teardown to the subclass.
	 */
	public void dispose() {
		disposeInternal();
	}

	public abstract void disposeInternal();

	/**
	 * Strips at most one leading and one trailing slash, e.g. "/dev/" gives "dev" but "//dev"
	 * gives "/dev".
	 */
	public String getNameFromUri(String uri) {
		String ret = uri;
		if (ret.startsWith("/"))
			ret = ret.substring(1);
		if (ret.endsWith("/"))
			ret = ret.substring(0, ret.length() - 1);
		return ret;
	}

	/**
	 * Adds a slash at each end where missing, e.g. "dev" gives "/dev/"; an empty string gives "/".
	 */
	public String getDeviceUriFromUri(String uri) {
		String ret = uri;
		if (!ret.startsWith("/"))
			ret = "/" + ret;
		if (!ret.endsWith("/"))
			ret = ret + "/";
		return ret;
	}

	/**
	 * Final so the order is fixed: the root exists before initObj adds children, and
	 * writeObj(null) then loads device values into the whole tree.
	 */
	public final void init() {
		m_obj = new BaseType();
		m_obj.setDisplayName("Root object of " + getNameFromUri(m_deviceUri));
		m_obj.href = new Uri(getDeviceUriFromUri(m_deviceUri));

		int cUriCount;
		// The contract is set only when at least one URI was registered; otherwise the root has
		// none.
		if ((cUriCount = m_contractUris.size()) > 0)
			m_obj.contract = new ObixContract((String[]) m_contractUris
					.toArray(new String[cUriCount]));

		initObj();
		writeObj(null);
	}

	/**
	 * Get all values from the device and fill the oBIX Object tree below the
	 * root object. Called once from init().
	 */
	public abstract void initObj();

	/**
	 * Is called after new values were written into the oBIX Object tree.
	 * Write values from oBIX Object tree to the device - return true if and
	 * only if the new value was set to the device!
	 */
	public abstract boolean readObj(String href, BaseType i);

	/**
	 * Is called before an object is read and after an object was written
	 * (with null once from init()). Values are read from the device and
	 * inserted into the oBIX Object tree.
	 */
	public abstract void writeObj(String href);

	/**
	 * Is called if an oBIX operation is invoked. Accept Item and return changed
	 * Values or error. Return null for an unsupported operation and
	 * NULL_RESPONSE for no response.
	 */
	public abstract BaseType runOp(String uri, BaseType op, BaseType in);

	/**
	 * Returns 'p' itself if it is a value, otherwise all of its children that
	 * are values. Returns an empty array if 'p' is null.
	 */
	public ObixValue[] getSimpleValueParams(BaseType p) {
		if (p == null)
			return new ObixValue[0];

		if (p.isValue())
			return new ObixValue[] { (ObixValue) p };

		// Only direct children are inspected; values nested deeper are not collected.
		BaseType[] children = p.getChildren();
		List ret = new ArrayList();

		for (BaseType j : children) {
			if (j.isValue())
				ret.add((ObixValue) j);
		}
		return (ObixValue[]) ret.toArray(new ObixValue[] {});
	}

	/**
	 * Both maps are keyed by response id; responseTimes holds the arrival time in milliseconds
	 * that receivedResponse uses to purge stale entries.
	 */
	private Map responses = new Hashtable();
	private Map responseTimes = new Hashtable();

	private Map referrers = new Hashtable();

	/**
	 * An oBIX invoke command is received.
	 */
	public BaseType receivedInvoke(String href, BaseType in) {
		// Referrer links are valid only for the current request, so they are dropped before
		// resolving.
		referrers.clear();

		BaseType subObj = resolveObj(null, m_obj, href);
		if (subObj == null) {
			ErrorNotice error = new ErrorNotice("Target object not found: "
					+ href);
			error.contract = new ObixContract("obix:BadUriErr");
			return error;

		} else if (subObj.isError())
			return subObj;

		if (!subObj.isOperation()) {
			ErrorNotice error = new ErrorNotice(
					"Target is not an operation: " + href);
			error.contract = new ObixContract("obix:BadUriErr");
			return error;
		}

		String subHref;
		Url url = new Url(href);

		subHref = url.path;
		// Drops the first path segment so runOp sees a device-relative path, e.g. "/dev/op" gives
		// "op"; "/dev/" and "/dev" stay unchanged because no segment follows.
		int idx = subHref.indexOf("/", 1);
		if (idx > -1 && idx < subHref.length() - 1)
			subHref = subHref.substring(idx + 1);

		// A null result means the subclass does not support the operation.
		BaseType response = runOp(subHref, subObj, in);
		if (response == null) {
			ErrorNotice error = new ErrorNotice(
					"Unsupported or misspelt operation: " + href);
			error.contract = new ObixContract("obix:UnsupportedError");
			return error;
		}

		if (response == NULL_RESPONSE)
			return null;

		return response;
	}

	public BaseType receivedRead(String href) {

		referrers.clear();
		String subHref;
		Url url = new Url(href);

		subHref = url.path;
		int idx = subHref.indexOf("/", 1);
		if (idx > -1 && idx < subHref.length() - 1)
			subHref = subHref.substring(idx + 1);
		// Refreshes the addressed part of the tree from the device before it is looked up, so the
		// returned object carries current values; this runs even when the href later fails to
		// resolve.
		writeObj(subHref);

		BaseType subObj = resolveObj(null, m_obj, href);
		if (subObj == null) {
			ErrorNotice error = new ErrorNotice("Target object not found: "
					+ href);
			error.contract = new ObixContract("obix:BadUriErr");
			return error;

		} else if (subObj.isError())
			return subObj;

		return subObj;
	}

	public BaseType receivedWrite(String href, BaseType in) {
		referrers.clear();
		BaseType subObj = resolveObj(null, m_obj, href);

		if (subObj == null) {
			ErrorNotice error = new ErrorNotice("Target object not found: "
					+ href);
			error.contract = new ObixContract("obix:BadUriErr");
			return error;

		} else if (subObj.isError())
			return subObj;

		// Values are copied into the tree first, then readObj pushes them to the device, then
		// writeObj reads back what the device holds.
		try {
			writeValues(subObj, in);

			String subHref;
			Url url = new Url(href);

			subHref = url.path;
			int idx = subHref.indexOf("/", 1);
			if (idx > -1 && idx < subHref.length() - 1)
				subHref = subHref.substring(idx + 1);

			// A false return from the subclass means the device did not accept the value.
			if (!readObj(subHref, subObj)) {
				ErrorNotice error = new ErrorNotice(
						"Error while writing object: " + href);
				error.contract = new ObixContract("obix:PermissionError");
				return error;
			}
			writeObj(subHref);
			return subObj;

		} catch (ObixException e) {
			ErrorNotice error = new ErrorNotice(e.getMessage());
			error.contract = new ObixContract("obix:PermissionError");
			return error;
		}
	}

	/**
	 * Walks down the object tree from 'i' along the path segments of 'href',
	 * following references. Returns null if no object matches.
	 */
	private BaseType resolveObj(BaseType src, BaseType i, String href) {
		String subHref;
		Url url = new Url(href);

		subHref = url.path;
		if (subHref.startsWith("/"))
			subHref = subHref.substring(1);

		if (subHref.endsWith("/"))
			subHref = subHref.substring(0, subHref.length() - 1);

		String first;
		int idx;
		// With more than one segment, the first segment must match i's own href path, ignoring
		// case, before the remainder is tried on each child. For "/dev/a/b" the root must match
		// "dev" and the children then get "/a/b".
		if ((idx = subHref.indexOf("/")) > -1) {
			first = subHref.substring(0, idx);
			subHref = subHref.substring(idx);

			if (i.href == null)
				return null;
			String href2 = i.href.uri;
			Url urla = new Url(href2);

			String subHref2 = urla.path;
			if (subHref2.startsWith("/"))
				subHref2 = subHref2.substring(1);

			if (subHref2.endsWith("/"))
				subHref2 = subHref2.substring(0, subHref2.length() - 1);

			if (subHref2.equalsIgnoreCase(first)) {
				// A matched reference is replaced by its target so the descent continues in the
				// referenced object, and the link back to src is recorded.
				if (i.isReference()) {
					i = getObjByRef((ReferenceValue) i);
					if (src != null)
						referrers.put(i, src);
				}
				BaseType[] children = i.getChildren();
				for (BaseType j : children) {
					BaseType k = resolveObj(i, j, subHref);
					if (k != null)
						return k;
				}
			}
		}

		// With a single segment left, or when no child matched, i matches only if its stripped
		// href path equals the remaining path.
		if (i.href == null)
			return null;

		String href2 = i.href.uri;
		Url urla = new Url(href2);

		String subHref2 = urla.path;
		if (subHref2.startsWith("/"))
			subHref2 = subHref2.substring(1);

		if (subHref2.endsWith("/"))
			subHref2 = subHref2.substring(0, subHref2.length() - 1);

		if (subHref2.equalsIgnoreCase(subHref)) {
			if (i.isReference()) {
				i = getObjByRef((ReferenceValue) i);
				if (src != null)
					referrers.put(i, src);
			}
			return i;

		} else {
			return null;
		}
	}

	private void writeValues(BaseType i, BaseType in) throws ObixException {
		// The same object as source and target needs no copying.
		if (i == in)
			return;
		if (i.writable) {
			if (i instanceof BoolValue) {
				if (!(in instanceof BoolValue))
					throw new ObixException(
							"Cannot write! Incomatible types found: " + i
									+ " - " + in);

				i.setValue(in.getValue());

			} else if (i instanceof IntValue) {
				if (!(in instanceof IntValue))
					throw new ObixException(
							"Cannot write! Incomatible types found: " + i
									+ " - " + in);

				// Bounds are inclusive: with minValue 0 and maxValue 10, 10 is written and 11 is
				// rejected.
				long v = in.getLong();

				IntValue ii = (IntValue) i;
				if (ii.minValue > v) {
					throw new ObixException(
							"Cannot write! Value to low: " + in.name + "=" + v
									+ ", min=" + ii.minValue);

				} else if (ii.maxValue < v) {
					throw new ObixException(
							"Cannot write! Value to high: " + in.name + "=" + v
									+ ", max=" + ii.maxValue);
				}
				i.setValue(v);

			} else if (i instanceof RealValue) {
				if (!(in instanceof RealValue))
					throw new ObixException(
							"Cannot write! Incomatible types found: " + i
									+ " - " + in);

				double v = in.getReal();

				RealValue ii = (RealValue) i;
				if (ii.minimum > v) {
					throw new ObixException(
							"Cannot write! Value to low: " + in.name + "=" + v
									+ ", min=" + ii.minimum);

				} else if (ii.maximum < v) {
					throw new ObixException(
							"Cannot write! Value to high: " + in.name + "=" + v
									+ ", max=" + ii.maximum);
				}
				i.setValue(v);

			} else if (i instanceof StringValue) {
				if (!(in instanceof StringValue))
					throw new ObixException(
							"Cannot write! Incomatible types found: " + i
									+ " - " + in);

				i.setString(in.getString());
			}

			// Only named children of the input are copied, each into the same-named child of i; an
			// unknown name aborts, and unnamed children are skipped.
			BaseType[] children = in.getChildren();

			for (BaseType j : children) {
				String name;
				if ((name = j.name) != null) {
					BaseType k;
					if ((k = i.getChild(name)) == null)
						throw new ObixException("Cannot write! Name not found: "
								+ name);

					writeValues(k, j);
				}
			}

		} else {
			// A read-only target is rejected even if the input only carries children.
			throw new ObixException("Cannot write! Object '" + i.name
					+ "' is read only!");
		}
	}

	public void setPropertyInternal(String propertyName, String value) {

	}

	public String getCompleteHrefFromObj(BaseType i) {
		Uri href_uri;
		// An href that isValid accepts is used as it stands. Otherwise it is resolved against the
		// parent, or, for a dereferenced object, against its referrer. An object without href
		// yields null.
		if ((href_uri = i.href) != null) {
			String href = href_uri.uri;
			if (href_uri.isValid()) {
				return normalizeHref(href);
			}

			BaseType j;
			if ((j = i.parent) == null) {
				j = (BaseType) referrers.get(i);
			}

			String parentString;
			if (j != null && (parentString = getCompleteHrefFromObj(j)) != null) {
				if (href.startsWith("/")) {
					Uri url = new Uri(parentString);
					if (url.isValid()) {
						String hostUri = url.getRoot();
						if (hostUri.endsWith("/"))
							hostUri = hostUri.substring(0, hostUri.length() - 1);

						return normalizeHref(hostUri + href);
					} else {
						return normalizeHref(href);
					}
				} else {
					int idx = parentString.lastIndexOf("/");
					if (idx > -1) {
						String front = parentString.substring(0, idx + 1);
						href = front + href;
					}
				}
			}
			return normalizeHref(href);
		}
		return null;
	}

	/**
	 * Resolves "../" segments against the preceding path segment and removes
	 * "./" segments.
	 */
	private String normalizeHref(String href) {
		// Each "../" removes the segment before it, recursively, e.g. "/dev/a/../b" gives
		// "/dev/b"; with no slash in front, the whole front is dropped.
		int idx = href.indexOf("../");
		if (idx > -1) {
			String front = href.substring(0, idx);
			String tail = href.substring(idx + 3);
			if (front.endsWith("/"))
				front = front.substring(0, front.length() - 1);

			idx = front.lastIndexOf("/");
			if (idx > -1) {
				front = front.substring(0, idx + 1);
				return normalizeHref(front + tail);
			} else {
				return normalizeHref(tail);
			}
		}

		// Every remaining "./" is removed once all "../" have been resolved.
		href = href.replace("./", "");
		return href;
	}

	public abstract BaseType getObjByHrefInternal(String href);

	public BaseType getObjByRef(ReferenceValue ref) {
		String href = getCompleteHrefFromObj(ref);
		String rootHref = m_obj.href.uri;
		// The root href is cut off so the subclass lookup receives a device-relative href.
		if (href.startsWith(rootHref)) {
			href = href.substring(rootHref.length());
		}
		BaseType i;
		if ((i = getObjByHrefInternal(href)) != null)
			return i;

		// When the subclass cannot supply the target locally, it is fetched through a read request
		// and the reply is awaited.
		return readAndWait(href);
	}

	/* (non-Javadoc)
	 * @see velsato.ise.framework.comm.obix.AbstractObixDevice#receivedResponse(velsato.editor.BaseType, int)
	 */
	public void receivedResponse(BaseType response, int responseId) {
		long now = System.currentTimeMillis();

		List removeList = new ArrayList();
		// Entries older than 5000 ms are purged before the new response is stored, so the new
		// entry always survives this call.
		synchronized (responseTimes) {
			Iterator i = responseTimes.keySet().iterator();
			while (i.hasNext()) {
				Integer respId = (Integer) i.next();

				if (now - ((Long) responseTimes.get(respId)).longValue() > 5000l)
					removeList.add(respId);
			}

			// responses is locked inside responseTimes here; the other methods lock each map
			// alone.
			synchronized (responses) {
				Iterator iter = removeList.iterator();
				while (iter.hasNext()) {
					Integer respId = (Integer) iter.next();
					responses.remove(respId);
					responseTimes.remove(respId);
				}
			}
		}

		synchronized (responses) {
			responses.put(Integer.valueOf(responseId), response);
		}

		synchronized (responseTimes) {
			responseTimes.put(Integer.valueOf(responseId), Long.valueOf(now));
		}
	}

	/**
	 * Polls about every millisecond for the response to the id that read returned, for up to 5000
	 * ms. An interrupt does not end the wait, and a fetched response stays in the map until a
	 * later purge.
	 */
	public BaseType readAndWait(String href) {
		int respId = read(href);
		long start = System.currentTimeMillis();
		while (true) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
			}

			BaseType resp;
			synchronized (responses) {
				resp = (BaseType) responses.get(Integer.valueOf(respId));
			}
			if (resp != null)
				return resp;

			if (System.currentTimeMillis() - start > 5000l) {
				ErrorNotice error = new ErrorNotice(
						"Timeout while reading object: " + href);
				error.contract = new ObixContract("obix:PermissionError");
				return error;
			}

		}
	}

	/**
	 * Same polling and 5000 ms timeout as readAndWait, keyed by the id returned from write.
	 */
	public BaseType writeAndWait(String href, BaseType val) {
		int respId = write((href), val);
		long start = System.currentTimeMillis();
		while (true) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
			}

			BaseType resp = null;
			synchronized (responses) {
				resp = (BaseType) responses.get(Integer.valueOf(respId));
			}
			if (resp != null)
				return resp;

			if (System.currentTimeMillis() - start > 5000l) {
				ErrorNotice error = new ErrorNotice(
						"Timeout while writing object: " + href);
				error.contract = new ObixContract("obix:PermissionError");
				return error;
			}

		}
	}

	/**
	 * Same polling and 5000 ms timeout as readAndWait, keyed by the id returned from invoke.
	 */
	public BaseType invokeAndWait(String href, BaseType val) {
		int respId = invoke((href), val);
		long start = System.currentTimeMillis();
		while (true) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
			}

			BaseType resp = null;
			synchronized (responses) {
				resp = (BaseType) responses.get(Integer.valueOf(respId));
			}
			if (resp != null)
				return resp;

			if (System.currentTimeMillis() - start > 5000l) {
				ErrorNotice error = new ErrorNotice(
						"Timeout while invoking object: " + href);
				error.contract = new ObixContract("obix:PermissionError");
				return error;
			}

		}
	}

}
