/*
 * Loads two netlist files, adds both to one NetlistMerger, runs the merge and writes the merged
 * netlist to an output file through a NetlistMapper and a marshalling context. Any exception from
 * loading, merging or writing is caught and its stack trace printed.
 */
package velsato.util.domain.netlist.merger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import velsato.util.domain.netlist.Netlist;
import velsato.util.domain.netlist.NetlistMapper;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.MarshallingContextFactory;

public class TestNetlistMerger
{
	public static void main(String[] args)
	{
		NetlistMerger netlistMerger = new NetlistMerger();
		
		try
		{	
			File testfile2 = new File("C:/Projekt/Java/Arbeit/Test/Sample Netlist/src/merge1.net");
			Netlist netlist = Netlist.load("",null,new FileInputStream(testfile2));
			
			File testfile = new File("C:/Projekt/Java/Arbeit/Test/Sample Netlist/src/merge2.net");
			Netlist netlist2 = Netlist.load("",null,new FileInputStream(testfile));
			
			// calculateResult walks the added netlists in the order they were added.
			netlistMerger.addNetlist(netlist);
			netlistMerger.addNetlist(netlist2);
			
			
			
			File outputFile = new File("C:/Projekt/Java/Arbeit/Test/Sample Netlist/src/result.net");
			
			// Merging also rewrites the item ids inside both loaded netlists.
			Netlist result = netlistMerger.calculateResult();
			
			NetlistMapper mapper = new NetlistMapper();
			IMarshallingContext context = 
				MarshallingContextFactory.create("jibx",new FileOutputStream(outputFile));
			mapper.marshal(result,context);
			context.endDocument();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
