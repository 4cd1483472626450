/*
 * Declares the operations the workflow manager runs on every workflow adapter. Methods whose last
 * parameter is rval form a chain: the manager passes null to the first adapter and each return
 * value to the next. Methods returning void are called on each adapter with the same arguments and
 * pass nothing along.
 */
package gran.app.adapter.kernel.workflow;

import gran.app.adapter.kernel.KernelAdapter;
import gran.exception.GranException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Workflows, their states, message types, transitions, resolutions, priorities and the rights of
 * user statuses per message type. The last argument of a look-up is the previous adapter's result.
 */
public interface WorkflowAdapter extends KernelAdapter {
    /**
     * Priorities are deleted by an array of ids and updated from a Map, so one call can change
     * several at once.
     */
    public void deletePrioritiesImpl(String[] plist) throws GranException;
    public void updatePrioritiesImpl(Map map) throws GranException;
    public void setWorkflowNameImpl(String wfId, String name) throws GranException;
    public Collection availableResolutionListImpl(String mstatusId, Collection rval) throws GranException;
    public Collection availableStatesImpl(String wfId, Collection rval) throws GranException;
    public HashMap availableStatesMapImpl(String taskId, HashMap rval) throws GranException;
    public HashMap availableResolutionsMapImpl(String taskId, HashMap rval) throws GranException;
    /**
     * Returns a String that the manager hands on as rval, returning the last adapter's value;
     * addMessageTypeImpl and addWorkflowImpl work the same way.
     */
    public String addStateImpl(String name, Integer start, Integer finish, String wfId, String color, String rval) throws GranException;
    public void deleteStatusesImpl(String[] ids) throws GranException;
    public void editStateImpl(String stateId, String name, Integer start, Integer finish, String color) throws GranException;
    public String addMessageTypeImpl(String wfId, String name, String desc, String isdefault, String rval) throws GranException;
    public void deleteMessageTypesImpl(String[] ids) throws GranException;
    /**
     * The three grant methods share one signature: a code, a user status id and a message type id.
     */
    public void grantViewImpl(String code, String prstatusId, String mstatusId) throws GranException;
    public void grantProcessImpl(String code, String prstatusId, String mstatusId) throws GranException;
    public void grantMailImpl(String code, String prstatusId, String mstatusId) throws GranException;
    /**
     * Keyed by a workflow and a type string; the map is chained like the other look-ups.
     */
    public HashMap getMprstatusMapImpl(String wfId, String type, HashMap rval) throws GranException;
    public HashMap getTransitionMapImpl(String mstatusId, HashMap rval) throws GranException;
    public void deleteResolutionsImpl(String[] ids) throws GranException;
    /**
     * Update and delete address a transition by message type and start state; addTransitionImpl
     * also takes its own id.
     */
    public void updateTransitionImpl(String mstatusId, String startId, String finishId) throws GranException;
    public void updateMstatusImpl(String mstatusId, String name, String descr, String isdefault) throws GranException;
    public String getStartStatusImpl(String wfId, String rval) throws GranException;
    public Collection availableWorkflowListImpl(String taskId, Collection rval) throws GranException;
    public String addWorkflowImpl(String taskId, String name, String rval) throws GranException;
    public void deleteWorkflowsImpl(String[] ids) throws GranException;
    public void addTransitionImpl(String mstatusId, String id, String startId, String finishId) throws GranException;
    public void deleteTransitionImpl(String mstatusId, String startId) throws GranException;
    /**
     * Unlike addStateImpl, this returns nothing, so the manager has no new value to hand back.
     */
    public void addResolutionImpl(String mstatusId, String name, String isdefault) throws GranException;
    public void updateResolutionImpl(String resId, String name, String isdefault) throws GranException;
    public Collection getMstatusListImpl(String wfId, Collection rval) throws GranException;
    public Collection getPriorityListImpl(String wfId, Collection rval) throws GranException;
    public HashMap getPriorityMapImpl(String wfId, HashMap rval) throws GranException;
    public Collection getResolutionListImpl(String mstatusId, Collection rval) throws GranException;
    public Collection getMstatusImpl(String wfId, Collection rval) throws GranException;
    /**
     * Keyed by task, like availableStatesMapImpl and availableResolutionsMapImpl, while most other
     * look-ups take a workflow or message type id.
     */
    public HashMap availableMstatusMapImpl(String taskId, HashMap rval) throws GranException;
}
