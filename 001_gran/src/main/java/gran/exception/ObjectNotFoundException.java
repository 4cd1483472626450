package gran.exception;

/**
 * No object of the entity with that key.
 */
public class ObjectNotFoundException extends GranException {

    public ObjectNotFoundException(Throwable cause, String entityName, String key) {
        // The message joins entity, key and "not found"; entity "Task" with key "7" gives "Task 7
        // not found".
        super(cause, entityName + " " + key + " not found");
    }
}
