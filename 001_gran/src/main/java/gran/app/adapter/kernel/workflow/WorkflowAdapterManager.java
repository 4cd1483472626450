/*
 * Fans workflow configuration calls out to every workflow adapter in the collection, in iteration
 * order. Look-ups and adds start rval at null and replace it with each adapter's return, so the
 * caller gets the last adapter's answer, or null when there are no adapters. Void calls pass the
 * same arguments to each adapter. A GranException leaves the loop at once, so adapters after the
 * failing one are skipped, and changes made by earlier adapters are not undone here.
 */
package gran.app.adapter.kernel.workflow;

import gran.exception.GranException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Calls every workflow adapter in a chain; look-ups hand each adapter the previous result and
 * return the last one, changes go to every adapter.
 */
public class WorkflowAdapterManager {
    /**
     * Each element is cast to WorkflowAdapter only when it is called, so an object of another type
     * fails with ClassCastException at that moment.
     */
    private Collection wfa;

    /**
     * Keeps the caller's collection itself, so adapters added to it later are called too.
     */
    public WorkflowAdapterManager(Collection wfa) {
        this.wfa = wfa;
    }

    /**
     * Every adapter receives the same array of priority ids.
     */
    public void deletePriorities(String[] plist) throws GranException {
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            ((WorkflowAdapter) i.next()).deletePrioritiesImpl(plist);
    }

    /**
     * The same Map instance goes to each adapter in turn.
     */
    public void updatePriorities(Map map) throws GranException {
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            ((WorkflowAdapter) i.next()).updatePrioritiesImpl(map);
    }

    public void setWorkflowName(String wfId, String name) throws GranException {
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            ((WorkflowAdapter) i.next()).setWorkflowNameImpl(wfId, name);
    }

    /**
     * Example with adapters A and B: A gets null and returns list L1, then B gets L1 and returns
     * L2, so L2 is the answer.
     */
    public Collection availableResolutionList(String mstatusId) throws GranException {
        Collection rval = null;
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            rval = ((WorkflowAdapter) i.next()).availableResolutionListImpl(mstatusId, rval);
        return rval;
    }

    /**
     * Keyed by workflow id, where availableStatesMap is keyed by task id.
     */
    public Collection availableStates(String wfId) throws GranException {
        Collection rval = null;
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            rval = ((WorkflowAdapter) i.next()).availableStatesImpl(wfId, rval);
        return rval;
    }

    /**
     * Same chain, typed as HashMap: an adapter that returns null hands null to the next one.
     */
    public HashMap availableStatesMap(String taskId) throws GranException {
        HashMap rval = null;
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            rval = ((WorkflowAdapter) i.next()).availableStatesMapImpl(taskId, rval);
        return rval;
    }

    public HashMap availableResolutionsMap(String taskId) throws GranException {
        HashMap rval = null;
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            rval = ((WorkflowAdapter) i.next()).availableResolutionsMapImpl(taskId, rval);
        return rval;
    }

    /**
     * With no adapters, no state is added and null comes back; otherwise the String from the last
     * adapter is returned.
     */
    public String addState(String name, Integer start, Integer finish, String wfId, String color) throws GranException {
        String rval = null;
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            rval = ((WorkflowAdapter) i.next()).addStateImpl(name, start, finish, wfId, color, rval);
        return rval;
    }

    /**
     * Void, so the caller learns of a problem only through a GranException.
     */
    public void deleteStatuses(String[] ids) throws GranException {
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            ((WorkflowAdapter) i.next()).deleteStatusesImpl(ids);
    }

    /**
     * Every adapter is given the same name, start, finish and colour.
     */
    public void editState(String stateId, String name, Integer start, Integer finish, String color) throws GranException {
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            ((WorkflowAdapter) i.next()).editStateImpl(stateId, name, start, finish, color);
    }

    /**
     * The isdefault flag is passed to each adapter as an unchanged String.
     */
    public String addMessageType(String wfId, String name, String desc, String isdefault) throws GranException {
        String rval = null;
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            rval = ((WorkflowAdapter) i.next()).addMessageTypeImpl(wfId, name, desc, isdefault, rval);
        return rval;
    }

    public void deleteMessageTypes(String[] ids) throws GranException {
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            ((WorkflowAdapter) i.next()).deleteMessageTypesImpl(ids);
    }

    /**
     * grantView, grantProcess and grantMail pass the code, user status id and message type id
     * unchanged; only the adapter method differs.
     */
    public void grantView(String code, String prstatusId, String mstatusId) throws GranException {
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            ((WorkflowAdapter) i.next()).grantViewImpl(code, prstatusId, mstatusId);
    }

    public void grantProcess(String code, String prstatusId, String mstatusId) throws GranException {
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            ((WorkflowAdapter) i.next()).grantProcessImpl(code, prstatusId, mstatusId);
    }

    public void grantMail(String code, String prstatusId, String mstatusId) throws GranException {
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            ((WorkflowAdapter) i.next()).grantMailImpl(code, prstatusId, mstatusId);
    }

    /**
     * The type argument is passed through unchanged, and the last adapter's map is returned.
     */
    public HashMap getMprstatusMap(String wfId, String type) throws GranException {
        HashMap rval = null;
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            rval = ((WorkflowAdapter) i.next()).getMprstatusMapImpl(wfId, type, rval);
        return rval;
    }

    public HashMap getTransitionMap(String mstatusId) throws GranException {
        HashMap rval = null;
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            rval = ((WorkflowAdapter) i.next()).getTransitionMapImpl(mstatusId, rval);
        return rval;
    }

    public void deleteResolutions(String[] ids) throws GranException {
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            ((WorkflowAdapter) i.next()).deleteResolutionsImpl(ids);
    }

    /**
     * The transition is named by message type and start state, as in deleteTransition, with
     * finishId passed alongside.
     */
    public void updateTransition(String mstatusId, String startId, String finishId) throws GranException {
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            ((WorkflowAdapter) i.next()).updateTransitionImpl(mstatusId, startId, finishId);
    }

    /**
     * Every adapter gets the same name, description and isdefault text.
     */
    public void updateMstatus(String mstatusId, String name, String descr, String isdefault) throws GranException {
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            ((WorkflowAdapter) i.next()).updateMstatusImpl(mstatusId, name, descr, isdefault);
    }

    /**
     * Chained like the other String look-ups; null when the collection is empty.
     */
    public String getStartStatus(String wfId) throws GranException {
        String rval = null;
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            rval = ((WorkflowAdapter) i.next()).getStartStatusImpl(wfId, rval);
        return rval;
    }

    public Collection availableWorkflowList(String taskId) throws GranException {
        Collection rval = null;
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            rval = ((WorkflowAdapter) i.next()).availableWorkflowListImpl(taskId, rval);
        return rval;
    }

    /**
     * Each adapter gets the task id, name and previous String; the caller gets the last adapter's
     * String, or null when there are none.
     */
    public String addWorkflow(String taskId, String name) throws GranException {
        String rval = null;
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            rval = ((WorkflowAdapter) i.next()).addWorkflowImpl(taskId, name, rval);
        return rval;
    }

    /**
     * Same id array for every adapter.
     */
    public void deleteWorkflows(String[] ids) throws GranException {
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            ((WorkflowAdapter) i.next()).deleteWorkflowsImpl(ids);
    }

    /**
     * Both the mstatusId and the separate id go to each adapter unchanged.
     */
    public void addTransition(String mstatusId, String id, String startId, String finishId) throws GranException {
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            ((WorkflowAdapter) i.next()).addTransitionImpl(mstatusId, id, startId, finishId);
    }

    /**
     * Only the message type and start state are passed, not a finish state.
     */
    public void deleteTransition(String mstatusId, String startId) throws GranException {
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            ((WorkflowAdapter) i.next()).deleteTransitionImpl(mstatusId, startId);
    }

    /**
     * Unlike addState, this returns nothing, so no value is chained between adapters.
     */
    public void addResolution(String mstatusId, String name, String isdefault) throws GranException {
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            ((WorkflowAdapter) i.next()).addResolutionImpl(mstatusId, name, isdefault);
    }

    public void updateResolution(String resId, String name, String isdefault) throws GranException {
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            ((WorkflowAdapter) i.next()).updateResolutionImpl(resId, name, isdefault);
    }

    /**
     * getMstatusList and getMstatus take the same argument and chain the same way; they differ
     * only in the adapter method called.
     */
    public Collection getMstatusList(String wfId) throws GranException {
        Collection rval = null;
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            rval = ((WorkflowAdapter) i.next()).getMstatusListImpl(wfId, rval);
        return rval;
    }

    public Collection getPriorityList(String wfId) throws GranException {
        Collection rval = null;
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            rval = ((WorkflowAdapter) i.next()).getPriorityListImpl(wfId, rval);
        return rval;
    }

    /**
     * Chained HashMap: the first adapter gets null, and the last adapter's map is returned.
     */
    public HashMap getPriorityMap(String wfId) throws GranException {
        HashMap rval = null;
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            rval = ((WorkflowAdapter) i.next()).getPriorityMapImpl(wfId, rval);
        return rval;
    }

    /**
     * Keyed by message type id, like availableResolutionList.
     */
    public Collection getResolutionList(String mstatusId) throws GranException {
        Collection rval = null;
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            rval = ((WorkflowAdapter) i.next()).getResolutionListImpl(mstatusId, rval);
        return rval;
    }

    public Collection getMstatus(String wfId) throws GranException {
        Collection rval = null;
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            rval = ((WorkflowAdapter) i.next()).getMstatusImpl(wfId, rval);
        return rval;
    }

    /**
     * Keyed by task, like availableStatesMap; with no adapters the result is null.
     */
    public HashMap availableMstatusMap(String taskId) throws GranException {
        HashMap rval = null;
        for (Iterator i = wfa.iterator(); i.hasNext(); )
            rval = ((WorkflowAdapter) i.next()).availableMstatusMapImpl(taskId, rval);
        return rval;
    }
}
