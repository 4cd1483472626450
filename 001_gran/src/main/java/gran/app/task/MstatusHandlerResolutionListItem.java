/*
 * Wraps one message type with two collections supplied by the caller; the id and name are read
 * from the message type on each call, and both collections are returned exactly as they were
 * passed in.
 */
package gran.app.task;

import gran.model.Mstatus;

import java.util.Collection;

/**
 * A message type the user may apply now, with its resolutions and the ids of its possible handlers.
 */
public class MstatusHandlerResolutionListItem {
    private Mstatus mstatus;

    private Collection resolutionList;

    private Collection handlerList;

    public MstatusHandlerResolutionListItem(Mstatus mstatus, Collection resolutionList, Collection handlerList) {
        this.mstatus = mstatus;
        // Both collections are kept by reference, so the caller's later changes show through the
        // getters.
        this.resolutionList = resolutionList;
        this.handlerList = handlerList;
    }

    public String getId() {
        return mstatus.getId();
    }

    public String getName() {
        return mstatus.getName();
    }

    public boolean isDefault() {
        // A null flag, or any value other than 1 such as 0 or 2, counts as not default.
        return mstatus.getIsdefault() != null && mstatus.getIsdefault().intValue() == 1;
    }

    public Collection getResolutionList() {
        return resolutionList;
    }

    public Collection getHandlerList() {
        return handlerList;
    }
}
