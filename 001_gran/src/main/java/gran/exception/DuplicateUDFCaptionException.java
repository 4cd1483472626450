package gran.exception;

/**
 * A custom field with that caption exists already.
 */
public class DuplicateUDFCaptionException extends GranException {

    public DuplicateUDFCaptionException() {
        // Thrown with a fixed message; the caption is not included.
        super("Duplicate custom field caption");
    }
}
