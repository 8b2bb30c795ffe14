/*
 * A thread that reads an input stream line by line until the stream ends. It writes each line to
 * an optional output stream, and when the type tag is set it echoes the line to standard output.
 * The charset, ISO-8859-1 by default, both decodes the input and encodes the forwarded output, so
 * setCharset must be called before start.
 */
package velsato.util.plugin.simulator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * The StreamGobbler gobbles up lines from an input stream, optionally
 * forwarding them to an output stream and echoing them to the console.
 */
public class StreamGobbler extends Thread
{
	public InputStream is;
	public String type;
	public OutputStream os;
	public Charset cs = Charset.forName("ISO-8859-1");
	
	public StreamGobbler(InputStream is, String type)
	{
		this(is, type, null);
	}
	
	public StreamGobbler(final InputStream is, final String type, final OutputStream redirect)
	{
		this.is = is;
		this.type = type;
		this.os = redirect;
	}
	
	public void setCharset (final Charset cs)
	{
		this.cs = cs;
	}
	
	public void run()
	{
		try
		{
			PrintWriter pw = null;
			
			if (os != null)
			{
				// Auto-flush is on, so every println flushes the writer.
				pw = new PrintWriter(new OutputStreamWriter(os, cs), true);
			}
			
			// Malformed or unmappable bytes are dropped instead of raising an error, so bad input
			// does not end the loop.
			final CharsetDecoder decoder = cs.newDecoder()
		           .onUnmappableCharacter(CodingErrorAction.IGNORE)
		           .onMalformedInput(CodingErrorAction.IGNORE);
			
			final InputStreamReader isr = new InputStreamReader(is, decoder);
			final BufferedReader br = new BufferedReader(isr);
			
			String line = null;
			
			while ((line = br.readLine()) != null)
			{
			   if (pw != null)
			    pw.println(line);
			   
			   // A null type turns the echo off; for example, type "OUT" and line "ready" print
			   // "OUT>ready".
			   if(type != null)
			   	System.out.println(type + ">" + line);
			    
			}
			
			if (os != null) os.flush();
			if (pw != null) pw.flush();
		} catch (final IOException ioe)
		{
			// An IOException ends the loop and is printed, and neither stream is closed.
			ioe.printStackTrace();
		}
	}
}
