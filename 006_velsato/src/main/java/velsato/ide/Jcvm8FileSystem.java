package velsato.ide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Jcvm8FileSystem is the file system for the jcvm8 target machine. 
 *
 */
public final class Jcvm8FileSystem implements FileSystem {
	private static Log log = LogFactory.getLog("velsato.framework.comm.device.jcvm8.JCVM8FileSystem");
	private static final LogRegistry commLogger = LogRegistry.getLogger("velsato.framework.comm");
    
	public Jcvm8FileSystem(Jcvm8Device task){
        provider = task;
    }

    public Device getProvider() {
	    return provider;
	}

	public List getPartitions() {
        return getPartitions(null);
    }

    public List getPartitions(List modes) {
        //build partitions in one of the special modes,
        //or any mode if modes is null
	    if (partitions == null){
            ProjectConfig settings = (ProjectConfig)provider.getService(ProjectConfig.class);
            String sizeString = null;
            try {
				// Any failure while reading the setting falls back to the default format.
				sizeString = settings.getProperty("flash.format");
			} catch (Exception e1) {
				// fall back to the default format below
			}
            if (sizeString == null)
            	sizeString = "512x128x2";
           
            //first off, create flash size device for jcvm8
            FlashSize tmp = new FlashSize(sizeString);
            try {
				int revise = tmp.getRevision();
				partitions = new ArrayList(revise);
				// One ApplicationPartition is created for each count reported by getRevision().
				for (int i = 0; i < revise; i++){
					partitions.add(new ApplicationPartition(this, tmp, i));
				}
			} catch (Exception e) {
				if (commLogger.isEnabled()) 
					commLogger.warn("Could not create JVCM8Partition!", e);
				else
					log.error("Could not create JVCM8Partition!",e);
				// Callers must handle a null result when partition creation fails.
				partitions = null;
				return null;
			}
        }
        if (modes == null){
            //fine, just return all partitions
            return partitions;
        } else {
            //collect the partitions in one of the given modes
            List tmp = new ArrayList();
            Iterator it = partitions.iterator();
            while (it.hasNext()){
                ProjectSession cur = (ProjectSession)it.next();
                if (modes.contains(cur.getNode()))
                    tmp.add(cur);
            }
            return tmp;
        }
    }

    public List partitions;
	public Jcvm8Device provider;
}
