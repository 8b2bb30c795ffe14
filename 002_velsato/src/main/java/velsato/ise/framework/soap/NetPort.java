package velsato.ise.framework.soap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import velsato.editor.RemoteConnection;
import velsato.editor.SoapConnector;
import velsato.editor.DataPart;
import velsato.editor.HttpMessage;
import velsato.editor.MimeHeaders;
import velsato.editor.SessionListener;
import velsato.editor.SoapData;
import velsato.ise.framework.soap.signals.AbstractControl;
import velsato.ise.framework.soap.signals.ExceptionMessage;
import velsato.ise.framework.soap.signals.IRemoteSignal;
import velsato.ise.framework.soap.signals.ProcessControl;
import velsato.ise.framework.soap.signals.SoapMapper;
import velsato.ise.framework.soap.signals.UnknownSignalControl;
import velsato.ise.framework.soap.signals.UnknownSignalException;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.MarshallingContextFactory;
import velsato.util.xml.UnmarshallingContextFactory;

/**
 * Connection that exchanges signals, controls and exceptions as SOAP data parts through a
 * SoapConnector sender. Received items are kept in three lists, each guarded by its own lock.
 */
public class NetPort extends RemoteConnection
{
	// Variablen
	private List exceptions = new ArrayList();
	private List controls = new ArrayList();
	private List signals = new ArrayList();

    /**
     * Idle time in milliseconds after which the alive thread sends a ping.
     */
    private long aliveTimeout = 4*1000;	    // 4 second

	/**
	 * Set after every send; the alive thread compares it against aliveTimeout.
	 */
	private long lastActivity;

	private Thread aliveThread;

	private SoapConnector soapServer;


	/**
	 * Creates uninitialized instance to call {@link #init} later.
	 */
	public NetPort()
	{
	}

	/**
	 * Creates initialized instance.
	 *
	 * @param internalID		internal connection id
	 * @param externalID		external connection id
	 * @param sender			sender of data (=manager with data lane)
	 */
	public NetPort(String internalID, String externalID,
		SessionListener sender)
	{
		init(internalID, externalID, sender);
	}

	/**
	 * Initializes internal ids.
	 *
	 * @param internalID		internal connection id
	 * @param externalID 		external connection id
	 */
	public void init(String internalID, String externalID,
		SessionListener sender)
	{
		// The parent init runs first, so ids and sender are set before the descriptors are
		// registered and the thread starts sending.
		super.init(internalID, externalID, sender);

		// Servertyp lesen
		if (sender instanceof SoapConnector)
		{
			soapServer = (SoapConnector)sender;

			//add the controls-descriptors
			soapServer.getDescriptor().register(new velsato.ise.framework.soap.signals.ProcessControl());
			// Control types must be registered with the descriptor so incoming controls of these
			// types can be unmarshalled.
			soapServer.getDescriptor().register(new velsato.ise.framework.soap.signals.UnknownSignalControl());
			soapServer.getDescriptor().register(new velsato.ise.framework.soap.signals.ExceptionMessage());

			// Thread fuer den Verbindungscheck starten
			aliveThread = new Thread("SoapAlive")
			{
				public final void run()
				{
					// Default-Timer-Startwert
					lastActivity = System.currentTimeMillis();
					try
					{
						// So lange NetPort aktiv, eine "I am alive"-Meldung vorbereiten
						while (m_isConnected)
						{
							// Kontrolle jede Millisekunde (schaun, ob Zeit ueberschritten wurde)
							sleep(1);

							// Ueberwachung der Zuverlaessigkeit einer Netport-Verbindung
							//    ueber die Zeit der letzten Aktivitaet
							long diff = System.currentTimeMillis() - lastActivity;
							// A negative difference means the clock went backwards; this also
							// triggers a ping. sendControl resets lastActivity, so the next ping
							// comes after another full interval.
							if (diff < 0 || diff > aliveTimeout)
							{
								// "Leerlauf-Ping"
								ProcessControl pc = new ProcessControl();
								pc.map.put("command","alive");
								try
	                            {
		                            sendControl(pc);
	                            } catch (Exception e)
	                            {
	                            	// If the ping cannot be sent, the alive thread ends; it also
	                            	// ends once m_isConnected is false.
	                            	break;
	                            }
	                            // Timer resetten (durch das Senden)
							}
						}
					} catch (InterruptedException e)
					{
						// Kein Problem
					}
				}
			};
			// The thread starts only for a SoapConnector sender; other senders get an exception after
			// the parent init has already run.
			aliveThread.start();
		}
		else
		{
			throw new RuntimeException("This NetPort-implementation needs the soap server/client as sender!");
		}
	}

	/**
	 * Announces the external id to the peer when one is known. A send failure, such as a closed
	 * connection, is ignored.
	 */
	public void sendExternalID()
	{
		// ...und "Bekanntsein" des Programms ggf. durch ID mitteilen
    	if (m_externalID != null)
    	{
			ProcessControl pc = new ProcessControl();
			pc.map.put("command", "id");
			pc.map.put("id", m_externalID);

			try
			{
				sendControl(pc);
			} catch (SoapCommunicationException e)
			{
			}
	    }
	}

	/**
	 * Called when new data was received by communication system.
	 * <p><i>Intern:</i> All Data-Parts are grouped to {@link IRemoteSignal
	 * IRemoteSignals} or {@link AbstractControl AbstractControls} and then
	 * added to internal message cache.
	 *
	 * @param httpMessage		message with common headers
	 * @param dataParts			binary data parts
	 */
	public void receiveDataInternal(HttpMessage httpMessage, Hashtable dataParts)
	{
		// Only the first part that unmarshals to a result is used. Later SOAP parts fall through
		// to the attachment branch. "First" follows the Hashtable key order, which is unspecified.
		SoapData soapData = null;
		Hashtable attachmentMap = new Hashtable();

		// Über alle eingetroffenen DataParts iterieren
		for (Iterator it = dataParts.keySet().iterator(); it.hasNext(); )
		{
			// Datenresource
			String resourceName = (String)it.next();
			DataPart dataPart = (DataPart)dataParts.get(resourceName);

			// Result Data Parts mit Dateninhalt suchen
			if (!dataPart.headers.containsKey("Content-Type"))
				continue;

			// Inhaltstyp gleich Soap?
			// nur das erste Signal unterstützen !
			String type = dataPart.headers.getString("Content-Type");
			if (type.indexOf("soap+xml") > -1 && soapData == null)
			{
				// Deserialisieren und zurückmappen
                try
                {
                	SoapMapper mapper = new SoapMapper();
                	InputStream source = new ByteArrayInputStream(dataPart.data);
            		IUnmarshallingContext context = UnmarshallingContextFactory.create("jibx", source);
					try
					{
						if(soapServer != null)
							soapData = mapper.unmarshal(context, soapServer.getDescriptor());
					} catch (UnknownSignalException ex)
					{
						// Answers an unknown signal name with an UnknownSignalControl. Other
						// unmarshalling errors drop that part silently, and the next SOAP part may
						// be tried.
						sendControl(new UnknownSignalControl(ex.getSignalName()));
					} catch (Exception ex1)
					{
						//just ignore
	                }
	                source.close();
                } catch (Exception e)
                {
                	e.printStackTrace();
                }
			}
			else
			{
				// other data: collect as attachment
				attachmentMap.put(resourceName,
					((DataPart)dataParts.get(resourceName)).data);
			}
		}

		// Deserialisierte Objekte verarbeiten
		if (soapData != null)
		{
			if (soapData instanceof ExceptionMessage)
			{
				// Exception zwischenspeichern...
				ExceptionMessage me = (ExceptionMessage)soapData;
				synchronized (exceptions)
                {
					exceptions.add(me.getThrowable());
					// Listeners are notified while the exceptions lock is held.
					fireException();
                }
			}
			else if (soapData instanceof AbstractControl)
			{
				AbstractControl control = (AbstractControl)soapData;
				if (control instanceof ProcessControl)
				{
					// Prozesskommando, auf das, falls erforderlich,
					//    automatisch reagiert werden muss
					ProcessControl pc = (ProcessControl)control;
					String command = pc.map.getString("command");
					if (command.equals("alive"))
					{
						// Das "Ich bin noch angemeldet"-Signal
						// Hier reicht die implizite Reaktion durch das
						//   Registrieren des Eintreffens
					}
					else if (command.equals("id"))
					{
						// Wurde die eigene ID geaendert, so bekomme ich eine Zuweisung
						//    durch den Client und kenne erst dann meinen Namen auf dieser Seite
						this.m_externalID = pc.map.getString("id");

						// Darum zuruecklassen, so dass man es zuordnen kann
						m_sender.onEvent(this);
					}
					else if (command.equals("disconnect"))
					{
						// Verbindung auf der anderen Seite "beendet",
						//    die Warteschlangen koennen geloescht werden
						this.disconnectInternal();
					}
					// Process controls are handled here and never reach the controls list.
					return;
				}

				// Kontrolle in die interne Puffer-List schieben
				synchronized (controls)
                {
					controls.add(control);
					fireNewData();
                }
			}
			else if (soapData instanceof IRemoteSignal)
			{
				// Signal vorbereiten
				IRemoteSignal signal = (IRemoteSignal)soapData;
				// Attachments must be set before processAttachments so the signal can read them.
				signal.setAttachmentsInternal(attachmentMap);
				signal.processAttachments();

				// ...und zwischenspeichern
				synchronized (signals)
                {
					signals.add(signal);
					fireNewData();
                }
			}
		}
	}

	/**
	 * Get a list of all controls that were received after data was last
	 * fetched.
	 * <p>
	 * Returns immediately.
	 *
	 * @return	list of controls (sorted by reception)
	 */
	public List getControls()
	{
		// Kontrollliste returnen
		synchronized (controls)
		{
			// Kopie!
			return new ArrayList(controls);
		}
	}

	/**
	 * Removes one control from internal data cache. Expects that that application
	 * layer has done something with the data.
	 *
	 * @param control connection control to remove
	 */
	public void removeControlFromQueue(AbstractControl control)
	{
		synchronized (controls)
		{
			// Uses equals on the list, so only the first matching entry is removed.
			controls.remove(control);
		}
	}

	/**
	 * Get all new controls that were received after data was cleared
	 * the last time.
	 * <p><i>Intern:</i>Returns immediately all controls and clears internal buffer of controls.
	 * So next call will return all controls that arrived in the meantime.
	 *
	 * @return	list of connection controls
	 */
	public List getNewControls()
	{
		// Kontrollliste returnen
		synchronized (controls)
        {
			// Kopie...
			List list = new ArrayList(controls);
			// und zurücksetzen
			controls.clear();
			// Copying and clearing under one lock means no control arriving in between is lost.
			return list;
        }
	}

	/**
	 * Get all new signals that were received and clears internal buffer of signals.
	 *
	 * @return	list of received signals
	 */
	public List getNewSignals()
	{
		// Liste returnen
		synchronized (signals)
		{
			// Kopie...
			List list = new ArrayList(signals);
			// und zurücksetzen
			signals.clear();
			return list;
		}
	}

	/**
	 * Get all throwables that were received.
	 * <p><i>Intern:</i>Returns immediately all throwables and clears internal buffer.
	 *
	 * @return	list of caught throwables
	 */
	public List getNewExceptions()
	{
		// Exceptionliste returnen
		synchronized (exceptions)
		{
			// Kopie...
			List list = new ArrayList(exceptions);

			// und zurücksetzen
			exceptions.clear();
			// The copy and clear are guarded by the exceptions lock, as is the add in
			// receiveDataInternal.
			return list;
		}
	}

	/** @see RemoteConnection#triggerListeners() */
	public void triggerListeners()
	{
		// Alle ungelesenen Exceptions mitteilen
		if (!exceptions.isEmpty())
			fireException();

		// Alle ungelesenen Daten mitteilen
		if (!signals.isEmpty())
			fireNewData();

		// Alle sonstigen Listener mitteilen
		super.triggerListeners();
	}

    /** @see RemoteConnection#disconnect() */
    public void disconnect()
    {
    	// Disconnect senden...
    	ProcessControl pc = new ProcessControl();
		// The disconnect message must go out before super.disconnect, because sendControl refuses
		// to send once the connection is closed. A send failure is ignored, so disconnect always
		// proceeds.
		pc.map.put("command", "disconnect");
		try
		{
			sendControl(pc);
		} catch (Exception e1)
		{
		}

    	// ... und den "echten"-Disconnect durchführen
    	super.disconnect();
    }

	/**
     * Send a signal with its attachments
     * @param signal The signal
     */
	public synchronized void sendSignal(IRemoteSignal signal)
		throws SoapCommunicationException
	{
		// Nur bei bestehender Verbindung senden
		if(!m_isConnected)
		{
			// The send methods are synchronized on this instance, so the alive thread and callers
			// never interleave their messages.
			throw new SoapCommunicationException("Connection abborted!");
		}

		// Daten vorbereiten
		Hashtable dataMap = new Hashtable();

		// Signal konvertieren
		SoapMapper mapper = new SoapMapper();
		ByteArrayOutputStream sovTarget = new ByteArrayOutputStream();

		// SOAP-Daten in OutputStream schreiben und wieder lesbar machen
		try
        {
			// A marshalling error aborts the send with a SoapCommunicationException; no part is
			// sent.
			IMarshallingContext context = MarshallingContextFactory.create("jibx", sovTarget);
			mapper.marshal(context, signal);
			context.endDocument();
			sovTarget.write('\r');
			sovTarget.write('\n');
			sovTarget.close();
        } catch (Exception e)
        {
        	e.printStackTrace();
        	throw new SoapCommunicationException(e.toString());
        }

        //add the soap-data
		DataPart soapPart = new DataPart();
		soapPart.data = sovTarget.toByteArray();
		soapPart.headers = new MimeHeaders();
		soapPart.headers.put("Content-Type", "application/soap+xml; charset=utf-8");
		// The SOAP part is stored first, so an attachment with the same name replaces it in the
		// map.
		dataMap.put(signal.getSoapDataName(), soapPart);

		// now map all attachments
		Iterator entries = signal.getAttachments().keySet().iterator();
		while(entries.hasNext())
        {
        	String name = (String)entries.next();
        	byte[] attachment = (byte[])signal.getAttachments().get(name);

    		// create MessagePart
    		DataPart part = new DataPart();
    		part.data = attachment;
    		part.headers = new MimeHeaders();
    		// Attachments are not marked soap+xml, so the receiver stores them as attachments.
    		part.headers.put("Content-Type", "binary");

    		dataMap.put(name, part);
        }

        // Send it
		m_sender.onChange(new HttpMessage(), m_internalID, dataMap);
		// Set only after onChange returns; this delays the next alive ping.
		lastActivity = System.currentTimeMillis();
	}

	/**
     * Send a controlsignal
     * @param control The control
     */
	public synchronized void sendControl(AbstractControl control)
		throws SoapCommunicationException
    {
		// Nur bei bestehender Verbindung senden
		if(!m_isConnected)
		{
			throw new SoapCommunicationException("Connection abborted!");
		}

    	// Daten vorbereiten
		Hashtable dataMap = new Hashtable();

		// Signal konvertieren
		SoapMapper mapper = new SoapMapper();
		ByteArrayOutputStream sovTarget = new ByteArrayOutputStream();

		// SOAP-Daten in OutputStream schreiben und wieder lesbar machen
		try
        {
			IMarshallingContext context = MarshallingContextFactory.create("jibx", sovTarget);
			mapper.marshal(context, control);
			context.endDocument();
			sovTarget.write('\r');
			sovTarget.write('\n');
			sovTarget.close();
        } catch (Exception e)
        {
        	e.printStackTrace();
        	throw new SoapCommunicationException(e.toString());
        }

        //add the soap-data
		DataPart soapPart = new DataPart();
		soapPart.data = sovTarget.toByteArray();
		soapPart.headers = new MimeHeaders();
		soapPart.headers.put("Content-Type", "application/soap+xml; charset=utf-8");
		dataMap.put(control.getSoapDataName(), soapPart);

        // Send it
		m_sender.onChange(new HttpMessage(), m_internalID, dataMap);
		lastActivity = System.currentTimeMillis();
	}

	/**
	 * Send an exception to the other side
	 */
	public synchronized void sendException(Throwable throwable)
		throws SoapCommunicationException
    {
		// Nur bei bestehender Verbindung senden
		if(!m_isConnected)
		{
			throw new SoapCommunicationException("Connection abborted!");
		}

		// The throwable is wrapped so the peer receives it as an ExceptionMessage and adds it to
		// its exceptions list.
		ExceptionMessage control = new ExceptionMessage();
		control.setThrowable(throwable);

    	// Daten vorbereiten
		Hashtable dataMap = new Hashtable();

		// Signal konvertieren
		SoapMapper mapper = new SoapMapper();
		ByteArrayOutputStream sovTarget = new ByteArrayOutputStream();

		// SOAP-Daten in OutputStream schreiben und wieder lesbar machen
		try
        {
			IMarshallingContext context = MarshallingContextFactory.create("jibx", sovTarget);
			mapper.marshal(context, control);
			context.endDocument();
			sovTarget.write('\r');
			sovTarget.write('\n');
			sovTarget.close();
        } catch (Exception e)
        {
        	e.printStackTrace();
        	throw new SoapCommunicationException(e.toString());
        }

        //add the soap-data
		DataPart soapPart = new DataPart();
		soapPart.data = sovTarget.toByteArray();
		soapPart.headers = new MimeHeaders();
		soapPart.headers.put("Content-Type", "application/soap+xml; charset=utf-8");
		dataMap.put(control.getSoapDataName(), soapPart);

        // Send it
		m_sender.onChange(new HttpMessage(), m_internalID, dataMap);
		lastActivity = System.currentTimeMillis();
	}
}
