/*
 * Loads two netlist files from fixed paths, merges them with NetlistMerger and writes the merged
 * result to a third file through a "jibx" marshalling context. Both netlists must be added before
 * calculateResult runs, and every stream is closed in the finally block even if a step throws.
 */
package velsato.util.domain.netlist.merger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import velsato.util.domain.netlist.Netlist;
import velsato.util.domain.netlist.NetlistMapper;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.MarshallingContextFactory;

public class TestNetlistMerger
{
	public static void main(String[] args)
	{
		NetlistMerger netlistMerger = new NetlistMerger();
		FileInputStream in1 = null;
		FileInputStream in2 = null;
		FileOutputStream out = null;
		
		try
		{	
			File testfile2 = new File("C:/Projekt/Java/Arbeit/Test/Sample Netlist/src/merge1.net");
			in1 = new FileInputStream(testfile2);
			Netlist netlist = Netlist.load("",null,in1);
			
			File testfile = new File("C:/Projekt/Java/Arbeit/Test/Sample Netlist/src/merge2.net");
			in2 = new FileInputStream(testfile);
			Netlist netlist2 = Netlist.load("",null,in2);
			
			netlistMerger.addNetlist(netlist);
			netlistMerger.addNetlist(netlist2);
			
			
			
			File outputFile = new File("C:/Projekt/Java/Arbeit/Test/Sample Netlist/src/result.net");
			
			// calculateResult rewrites item and connection ids of the loaded netlists in place, so
			// they are changed afterwards.
			Netlist result = netlistMerger.calculateResult();
			
			NetlistMapper mapper = new NetlistMapper();
			out = new FileOutputStream(outputFile);
			IMarshallingContext context = 
				MarshallingContextFactory.create("jibx",out);
			mapper.marshal(result,context);
			context.endDocument();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			closeQuietly(in1);
			closeQuietly(in2);
			closeQuietly(out);
		}
	}

	/**
	 * A null stream was never opened because an earlier step threw, and a failed close is only
	 * printed so the remaining streams still get closed.
	 */
	private static void closeQuietly(Closeable c)
	{
		if (c == null)
			return;
		try
		{
			c.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
}
