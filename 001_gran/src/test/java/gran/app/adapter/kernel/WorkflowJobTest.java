/*
 * Builds a workflow under task "1" and walks its parts through the workflow adapter: states,
 * message types, transitions, resolutions, priorities, and view and process rights. Each part is
 * read back through the maps the adapter offers. The test then deletes priorities, message types,
 * states and finally the workflow, and checks that the workflow list is back to one entry.
 */
package gran.app.adapter.kernel;

import static org.junit.Assert.*;

import gran.app.TestKernel;
import gran.app.adapter.AdapterManager;
import gran.app.adapter.kernel.workflow.WorkflowAdapterManager;
import gran.model.Resolution;
import gran.tools.DualKey;

import java.util.HashMap;

import org.junit.Test;

public class WorkflowJobTest {
    @Test
    public void workflowWithStatesTypesTransitionsResolutionsPrioritiesAndRights() throws Exception {
        TestKernel.start();
        WorkflowAdapterManager w = AdapterManager.getInstance().getWorkflowAdapterManager();
        String wf = w.addWorkflow("1", "Bugs");
        w.setWorkflowName(wf, "Bug flow");
        assertEquals(2, w.availableWorkflowList("1").size());
        // Open gets the flags 1 and 0, Done gets 0 and 1, and getStartStatus then returns Open.
        String open = w.addState("Open", new Integer(1), new Integer(0), wf, "#ff0000");
        String done = w.addState("Done", new Integer(0), new Integer(1), wf, "#00ff00");
        w.editState(done, "Fixed", new Integer(0), new Integer(1), "#00aa00");
        assertEquals(open, w.getStartStatus(wf));
        // Labels in the available maps join the current names, here "Fixed" and "Bug flow", as
        // "Fixed (Bug flow)".
        assertEquals("Fixed (Bug flow)", w.availableStatesMap("1").get(done));
        String fix = w.addMessageType(wf, "Fix", "Fixes it", "1");
        assertEquals("Fix (Bug flow)", w.availableMstatusMap("1").get(fix));
        String note = w.addMessageType(wf, "Note", "Comments it", "");
        assertEquals("Note (Bug flow)", w.availableMstatusMap("1").get(note));
        w.addTransition(fix, null, open, done);
        assertTrue(w.getTransitionMap(fix).containsKey(new DualKey(open, done)));
        // Updating the transition replaces its target: the map still has one entry, now keyed Open
        // to Open.
        w.updateTransition(fix, open, open);
        assertEquals(1, w.getTransitionMap(fix).size());
        assertTrue(w.getTransitionMap(fix).containsKey(new DualKey(open, open)));
        w.addResolution(fix, "Won't fix", "0");
        w.addResolution(fix, "Fixed", "1");
        // The resolution added second, with "1", is the first one listed.
        assertEquals("Fixed", ((Resolution) w.getResolutionList(fix).iterator().next()).getName());
        HashMap p = new HashMap();
        p.put("WORKFLOW", new String[]{wf});
        p.put("PRIORITY_NAME", new String[]{"High"});
        p.put("PRIORITY_DESCRIPTION", new String[]{"urgent"});
        p.put("PRIORITY_ORDER", new String[]{"1"});
        w.updatePriorities(p);
        assertTrue(w.getPriorityMap(wf).containsValue("High"));
        w.grantView("V", "2", fix);
        w.grantProcess("PROCESS_HANDLER", "2", fix);
        assertTrue(w.getMprstatusMap(wf, "V").containsKey(new DualKey("2", fix)));
        assertEquals(1, w.getMprstatusMap(wf, "PROCESS_HANDLER").size());
        // Granting "VIEW_HANDLER" for the same pair leaves the "V" map empty.
        w.grantView("VIEW_HANDLER", "2", fix);
        assertEquals(0, w.getMprstatusMap(wf, "V").size());
        w.deletePriorities((String[]) w.getPriorityMap(wf).keySet().toArray(new String[0]));
        w.deleteMessageTypes(new String[]{fix, note});
        w.deleteStatuses(new String[]{open, done});
        w.deleteWorkflows(new String[]{wf});
        assertEquals(1, w.availableWorkflowList("1").size());
    }
}
