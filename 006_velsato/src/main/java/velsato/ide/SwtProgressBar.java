/*
 * Adapts an SWT ProgressBar and a JFace dialog page to IProgressBar so that progress can be
 * reported from any thread. Each setter stores its value in a public field first, so the getters
 * return it at once. It then queues the widget update with asyncExec on the default display. The
 * widget is checked for null or disposal both before the update is queued and again when it runs,
 * because it can be disposed in between. Status text goes to the dialog page description.
 */
package velsato.ide;

import velsato.util.display.IProgressBar;
import velsato.util.display.ImageStream;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

public final class SwtProgressBar implements IProgressBar
{

	

	public ProgressBar progressBar;

	public int minimum;

	public int maximum;

	public int progress;

	public IDialogPage dialogPage;

	public SwtProgressBar(ProgressBar progressBar, IDialogPage dialogPage)
	{
		this.progressBar = progressBar;
		this.dialogPage = dialogPage;
	}

	public void setMinimum(final int minimum)
	{
		this.minimum = minimum;

		if (progressBar != null && !progressBar.isDisposed())
		{
			// asyncExec returns before the widget changes, so for a while the widget can lag
			// behind the stored field.
			Display.getDefault().asyncExec(new Runnable()
			{
				public void run()
				{
					if (progressBar != null && !progressBar.isDisposed())
						progressBar.setMinimum(minimum);
				}
			});
		}
	}

	public int getMinimum()
	{
		return minimum;
	}

	public void setMaximum(final int maximum)
	{
		this.maximum = maximum;

		if (progressBar != null && !progressBar.isDisposed())
		{
			Display.getDefault().asyncExec(new Runnable()
			{
				public void run()
				{
					if (progressBar != null && !progressBar.isDisposed())
						progressBar.setMaximum(maximum);
				}
			});
		}
	}

	public int getMaximum()
	{
		return maximum;
	}

	public void setProgress(final int progress)
	{
		this.progress = progress;

		if (progressBar != null && !progressBar.isDisposed())
		{
			Display.getDefault().asyncExec(new Runnable()
			{
				public void run()
				{
					if (progressBar != null && !progressBar.isDisposed())
						progressBar.setSelection(progress);
				}
			});
		}
	}

	public int getProgress()
	{
		return progress;
	}

	public int open()
	{
		if (progressBar != null && !progressBar.isDisposed())
		{
			Display.getDefault().asyncExec(new Runnable()
			{
				public void run()
				{
					if (progressBar != null && !progressBar.isDisposed())
						progressBar.setVisible(true);
				}
			});

			// open returns 32 when a live bar exists and 0 otherwise.
			return 32;
		}
		return 0;
	}

	public boolean close()
	{
		if (progressBar != null && !progressBar.isDisposed())
		{
			Display.getDefault().asyncExec(new Runnable()
			{
				public void run()
				{
					if (progressBar != null && !progressBar.isDisposed())
						progressBar.setVisible(false);
				}
			});

			return true;
		}
		// close returns true whether or not a bar was present.
		return true;
	}

	public void setText(final String text)
	{
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				// Any Throwable thrown here, such as from a null dialogPage, is caught inside the
				// UI runnable.
				try
				{
					dialogPage.setDescription(text);
				}

				catch (Throwable t)
				{
				}
			}
		});
	}

	/**
	 * This method and setAlternativeText do nothing with their arguments.
	 */
	public void setImage(ImageStream image)
	{
	}

	public void setAlternativeText(String text)
	{

	}

}
