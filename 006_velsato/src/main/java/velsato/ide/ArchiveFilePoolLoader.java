/*
 * Turns a pool name into a new archive file pool by reflection. Names and classes sit in two
 * parallel arrays, so the name at index i picks the class at index i. A null name is replaced by
 * the "archiveFilePool" linker setting, which defaults to "classic".
 */
package velsato.ide;

import velsato.util.plugin.linker.IArchiveFilePool;
import velsato.util.plugin.linker.IArchiveFilePoolLoaders;

public final class ArchiveFilePoolLoader implements IArchiveFilePoolLoaders {

    private static Class[] poolClasses= {
        ArchiveFileCollector.class,
		ArchiveFilePool.class,
		ProgramLinker.class,
	};

	private static String[] poolNames= {
        "classic",
        "smart",
        "speedy",
	};
	
    public final IArchiveFilePool getNewArchiveFilePool(String poolType) {
    	int selectedId=0;
    	
    	if(poolType==null) {
    		poolType=new IdeProperties("linker").get("archiveFilePool", "classic");
    	}
    	
		if(poolType!=null) {
			for(int i=0;i<poolNames.length;i++) {
				// If several names match, the last one wins. A name with no match leaves
				// selectedId at 0, so the first class is used; "speedy", for example, selects
				// index 2.
				if (poolNames[i].equals(poolType)) selectedId=i;
			}
		}
    	
        Class constructor= poolClasses[selectedId];
        try {
            return (IArchiveFilePool)constructor.newInstance();
        } catch (InstantiationException e) {
            // Instantiation failures return null instead of throwing, so callers must check the
            // result.
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }
    }

}
