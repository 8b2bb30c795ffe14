/*
 * Keeps five listener lists, one per kind of event about an HttpConnection, and fans each event
 * out to every listener of that kind. Each add method and its notify method lock the same list
 * object, so registration and delivery on one list are serialized, while the five lists are
 * independent of one another.
 */
package velsato.editor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public abstract class EventHub {
    public List statusListeners;
    public List dataListeners;
    public List progressListeners;
    public List exceptionListeners;
    public List resultListeners;
    public long timeoutMillis;

    public EventHub() {
        this.timeoutMillis = 10000L;
        this.statusListeners = new ArrayList();
        this.dataListeners = new ArrayList();
        this.progressListeners = new ArrayList();
        this.exceptionListeners = new ArrayList();
        this.resultListeners = new ArrayList();
    }

    /**
     * contains compares with equals, so a listener equal to one already present is not added
     * again; listeners are notified in the order they were added.
     */
    public final void addStatusListener(StatusListener listener) {
        synchronized (this.statusListeners) {
            if (!this.statusListeners.contains(listener)) {
                this.statusListeners.add(listener);
            }
        }
    }

    /**
     * Listeners run on the calling thread while the list lock is held, so a slow listener blocks
     * adds to this list, and an exception from one listener stops delivery to the rest. A callback
     * must not add to this same list, since that would change the list during iteration.
     */
    public final void notifyStatusListeners(HttpConnection connection) {
        synchronized (this.statusListeners) {
            for (Iterator iterator = this.statusListeners.iterator(); iterator.hasNext();) {
                StatusListener statusListener = (StatusListener) iterator.next();
                statusListener.onEvent(connection);
            }
        }
    }


    /**
     * Progress events go to RequestListener objects through handle, on a list kept apart from
     * status listeners even though both receive only the connection.
     */
    public final void addProgressListener(RequestListener requestlistener) {
        synchronized (this.progressListeners) {
            if (!this.progressListeners.contains(requestlistener)) {
                this.progressListeners.add(requestlistener);
            }
        }
    }

    public final void notifyProgressListeners(HttpConnection connection) {
        synchronized (this.progressListeners) {
            for (Iterator iterator = this.progressListeners.iterator(); iterator.hasNext();) {
                RequestListener requestlistener = (RequestListener) iterator.next();
                requestlistener.handle(connection);
            }
        }
    }


    public final void addDataListener(ValueListener valuelistener) {
        synchronized (this.dataListeners) {
            if (!this.dataListeners.contains(valuelistener)) {
                this.dataListeners.add(valuelistener);
            }
        }
    }

    public final void notifyDataListeners(HttpConnection connection) {
        synchronized (this.dataListeners) {
            for (Iterator iterator = this.dataListeners.iterator(); iterator.hasNext();) {
                ValueListener valuelistener = (ValueListener) iterator.next();
                valuelistener.onValueChanged(connection);
            }
        }
    }

    public final void addExceptionListener(ErrorListener errorlistener) {
        synchronized (this.exceptionListeners) {
            if (!this.exceptionListeners.contains(errorlistener)) {
                this.exceptionListeners.add(errorlistener);
            }
        }
    }


    /**
     * Each exception listener receives the connection together with the exception passed in.
     */
    public final void notifyExceptionListeners(HttpConnection connection, Exception exception) {
        synchronized (this.exceptionListeners) {
            for (Iterator iterator = this.exceptionListeners.iterator(); iterator.hasNext();) {
                ErrorListener errorlistener = (ErrorListener) iterator.next();
                errorlistener.onError(connection, exception);
            }
        }
    }


    public final void addResultListener(ResultListener listener) {
        synchronized (this.resultListeners) {
            if (!this.resultListeners.contains(listener)) {
                this.resultListeners.add(listener);
            }
        }
    }

    /**
     * The same message and hashtable objects are handed to every listener in turn, so a change one
     * listener makes is visible to the next.
     */
    public final void notifyResultListeners(HttpConnection connection, HttpMessage httpmessage, Hashtable hashtable) {
        synchronized (this.resultListeners) {
            // The cast assumes only ResultListener objects were added. The list is public, so
            // entries added directly must keep that type.
            for (Iterator iterator = this.resultListeners.iterator(); iterator.hasNext();) {
                ResultListener listener = (ResultListener) iterator.next();
                listener.onResult(connection, httpmessage, hashtable);
            }
        }
    }
}
