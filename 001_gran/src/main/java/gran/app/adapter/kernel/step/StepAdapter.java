/*
 * Declares the step operations a kernel step adapter provides; StepAdapterManager calls each
 * registered adapter in turn.
 */
package gran.app.adapter.kernel.step;

import gran.app.adapter.kernel.KernelAdapter;
import gran.exception.GranException;

import java.util.Collection;

public interface StepAdapter extends KernelAdapter {
  void stepImpl(String mstatusId, String taskId, String userId, String handlerId, String resolutionId) throws GranException;

  /**
   * The trailing collection carries the previous adapter's result along the chain; BaseStepAdapter
   * does not read it.
   */
  Collection listMessagesImpl(String taskId, String userId, Collection collection) throws GranException;

  Collection getAllowedMsgRecepientImpl(String taskId, String mstatus, Collection collection) throws GranException;

  void sendNotificationImpl(String messageId, String taskId, String userId, boolean operation) throws GranException;

  Collection availableMstatusImpl(String taskId, String userId, Collection collection) throws GranException;
}
