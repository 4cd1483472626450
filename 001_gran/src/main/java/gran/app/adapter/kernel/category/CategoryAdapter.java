package gran.app.adapter.kernel.category;

import gran.app.adapter.kernel.KernelAdapter;
import gran.exception.GranException;

import java.util.Collection;
import java.util.HashMap;

/**
 * Category Kernel Adapter
 */
public interface CategoryAdapter extends KernelAdapter {

	/**
	 * @param selectedValues
	 * @throws GranException
	 */
	void deleteCategoriesImpl(String[] selectedValues) throws GranException;

	/**
	 * @param categoryId
	 * @param categoryName
	 * @param workflowId
	 * @param isProject
	 * @throws GranException
	 */
	void updateCategoryImpl(String categoryId, String categoryName,
			String workflowId, String isProject) throws GranException;

	/**
	 * @param taskId
	 * @param workflowId
	 * @param cache
	 * @return
	 * @throws GranException
	 */
	Collection availableCategoryListImpl(String taskId, String workflowId,
			Collection cache) throws GranException;

	/**
	 * @param taskId
	 * @param cache
	 * @return
	 * @throws GranException
	 */
	HashMap availableCategoryMapImpl(String taskId, HashMap cache)
			throws GranException;

	/**
	 * The id identifing the new category
	 * 
	 * @param taskId
	 * @param categoryName
	 * @param workflowId
	 * @param order
	 * @param cache
	 * @return
	 * @throws GranException
	 */
	String addCategoryImpl(String taskId, String categoryName,
			String workflowId, String order, String cache) throws GranException;

	/**
	 * @param categoryId
	 * @param cache
	 * @return
	 * @throws GranException
	 */
	Collection getChildCategoriesImpl(String categoryId, Collection cache)
			throws GranException;

	/**
	 * @param categoryId
	 * @param handlerId
	 * @throws GranException
	 */
	void deleteEditableCategoryImpl(String categoryId, String handlerId)
			throws GranException;

	/**
	 * @param categoryId
	 * @param handlerId
	 * @throws GranException
	 */
	void deleteCreatableCategoryImpl(String categoryId, String handlerId)
			throws GranException;

	/**
	 * creates a rule, which type of and which prstatus may create, edit or
	 * delete a certain category
	 * 
	 * @param categoryId
	 * @param prstatusId
	 * @param type
	 * @param cache
	 * @return
	 * @throws GranException
	 */
	String addCategoryRuleImpl(String categoryId, String prstatusId,
			String type, String cache) throws GranException;

	/**
	 * @param categoryId
	 * @param handlerId
	 * @throws GranException
	 */
	void deleteDeletableCategoryImpl(String categoryId, String handlerId)
			throws GranException;

	/**
	 * @param parentId
	 * @param childId
	 * @param cache
	 * @return the id identifing the new childcategory
	 * @throws GranException
	 */
	String addChildCategoryImpl(String parentId, String childId, String cache)
			throws GranException;

	/**
	 * @param parentId
	 * @param childId
	 * @throws GranException
	 */
	void deleteChildCategoryImpl(String parentId, String childId)
			throws GranException;

	/**
	 * @param userId
	 * @param taskId
	 * @param cache
	 * @return
	 * @throws GranException
	 */
	Collection listCreatableCategoriesImpl(String userId, String taskId,
			Collection cache) throws GranException;

	/**
	 * @param userId
	 * @param taskId
	 * @param cache
	 * @return
	 * @throws GranException
	 */
	Collection listEditableCategoriesImpl(String userId, String taskId,
			Collection cache) throws GranException;

	/**
	 * @param userId
	 * @param taskId
	 * @param cache
	 * @return
	 * @throws GranException
	 */
	Collection listDeletableCategoriesImpl(String userId, String taskId,
			Collection cache) throws GranException;

	/**
	 * @param categoryId
	 * @param prstatusId
	 * @param cache
	 * @return
	 * @throws GranException
	 */
	Collection getCategoryRuleImpl(String categoryId, String prstatusId,
			Collection cache) throws GranException;

}
