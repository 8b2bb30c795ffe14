package velsato.ide;

/**
 * Exception thrown when a download has been interrupted by the user.
 */
public final class DownloadInterruptedException extends DeviceException {

    private static final long serialVersionUID = 1L;

    /**
     * Carries no message; callers show their own text.
     */
    public DownloadInterruptedException() {
        super();
    }

}
