/*
 * Computes a project's size away from the UI thread for a ProjectGeneralPage. It waits until the
 * project's builder is no longer building that project, then calls calculateSize and turns any
 * linker, detailed IDE or project exception into a message. It then posts the outcome to the SWT
 * display thread. There the byte count goes into the size label; otherwise the label shows an
 * unknown-size text and any error message appears in the size text. The update is skipped if
 * either widget is null or disposed.
 */
package velsato.ide;

import java.util.Iterator;
import java.util.List;

import velsato.util.plugin.linker.ErrorPosition;
import velsato.util.plugin.linker.LinkerException;
import velsato.util.plugin.linker.LinkerProblem;

import org.eclipse.swt.widgets.Display;

/**
 * a simple thread which calculates the project size
 */
public final class SizeCalculator extends Thread {

	private final ProjectGeneralPage page;
	
	public SizeCalculator(ProjectGeneralPage page) {
		super();
		this.page = page;
	}
	
	@Override
	public final void run() {
		// if a build is running, wait for the build thread to end
		while (page.project.getBuilder().isBuilding(page.project)) {
			try {
				// Polls every 100 ms. An interrupt is swallowed, so the loop keeps waiting until
				// the build ends.
				sleep(100);
			} catch (InterruptedException e) {
				// do nothing
			}
		}
		// time for the size calculation
		int size = -1;
		String errorMsg = null;
		try {
			// If this throws, size stays at -1, and the UI runnable treats any negative result as
			// an unknown size.
			size = ProjectGeneralPage.calculateSize(page.project);
		}
		catch (LinkerException e) {
			errorMsg = e.getMessage();
			Throwable cause = e.getCause();
			// Appends the cause's message on a new line unless the linker message already ends
			// with it, so the text is not repeated.
			if (cause != null && cause != e && cause.getMessage() != null &&
				!errorMsg.endsWith(cause.getMessage())) {
				errorMsg += '\n' + cause.getMessage();
			}
			if (null != e.getErrors()) {
				String errorLabel = "\n\n" + 
				  ProjectGeneralPage.getBundle().getString("linker.found.problems") + '\n';
				List errors = e.getErrors();
				Iterator it = errors.iterator();
				LinkerProblem lp;
				ErrorPosition pos;
				boolean found = false;
				while (it.hasNext()) {
					lp = (LinkerProblem)it.next();
					pos = (ErrorPosition)lp.getPosition();
					// Only problems with a position are listed. If none has one, the problems
					// header is not appended.
					if (null != pos) {
						found = true;
						errorLabel += lp.getFile().getName() + " " +
						  "line" + " " + pos.getLineNumber() + '\n';
					}
				}
				if (found) {
					errorMsg += errorLabel;
				}
			}
		}
		catch (DetailedIdeException e) {
			errorMsg = e.getMessage();
			Throwable cause = e.getCause();
			if (cause != null && cause != e) {
				errorMsg += '\n' + cause.getMessage();
			}
		}
		catch (AbstractProjectException e) {
			errorMsg = e.getMessage();
		}
		final int resultSize = size;
		final String errorText = errorMsg;
		// switch to the UI thread to update the label
		Display.getDefault().asyncExec(
			new Runnable() {
				private final int result = resultSize;
				private final String errorMessage = errorText;
				
				public final void run() {
					if (ProjectGeneralPage.getSizeLabel(page) == null || ProjectGeneralPage.getSizeLabel(page).isDisposed()
						|| ProjectGeneralPage.getSizeText(page) == null || ProjectGeneralPage.getSizeText(page).isDisposed()) 
					{
						// the page has been closed
						return;
					}
					if (result >= 0) {
						ProjectGeneralPage.getSizeLabel(page).setText(result + " " + ProjectGeneralPage.getBundle().getString("bytes"));
					}
					else {
						ProjectGeneralPage.getSizeLabel(page).setText(ProjectGeneralPage.getBundle().getString("error.size.unknown"));
						if (errorMessage != null) {
							ProjectGeneralPage.getSizeText(page).setText(errorMessage + "\n ");
							ProjectGeneralPage.getSizeText(page).getParent().layout();
							ProjectGeneralPage.getSizeText(page).setVisible(true);
							return;	
						}
					}
					// Reached on success or on a failure without a message, and hides any error
					// text left from an earlier calculation.
					ProjectGeneralPage.getSizeText(page).setText("");
					ProjectGeneralPage.getSizeText(page).setVisible(false);
				}
			}
			);
	}
	
}
