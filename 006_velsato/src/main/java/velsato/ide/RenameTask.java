/*
 * Runnable that triggers the navigator's rename only if its rename flag is still set, then clears
 * the flag in every case.
 */
package velsato.ide;

public final class RenameTask implements Runnable 
{
	public final ProjectTableMouseListener owner;

	public RenameTask(ProjectTableMouseListener owner) 
	{
		this.owner = owner;
	}

	public final void run() 
	{
		if (this.owner.projectNavigator.renameTimer) 
		{
			this.owner.projectNavigator.rename();
		}

		this.owner.projectNavigator.renameTimer = false;
	}
	
}
