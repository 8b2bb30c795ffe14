/*
 * Three thread kinds, each paired with a fixed numeric code from 1 to 3.
 */
package velsato.ide;

public enum ThreadKind {
    MAIN(1), ERRORHANDLER(2), DOWNLOADER(3);

    public final int code;

    ThreadKind(int code) {
        this.code = code;
    }
}
