/*
 * Fans category operations out to a collection of category adapters in iteration order. Changes
 * such as deletes and updates go to each adapter in turn. Look-ups and adds thread a result
 * through the chain: the first adapter gets null, each later one gets the previous adapter's
 * return value, and the manager returns the last. A GranException from any adapter stops the loop,
 * so the adapters after it are not called.
 */
package gran.app.adapter.kernel.category;

import gran.exception.GranException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class CategoryAdapterManager {
	/**
	 * Adapters in the order they are called. The constructor keeps this reference, not a copy.
	 * Each element is cast to CategoryAdapter when used, so any other type fails with
	 * ClassCastException at that call.
	 */
	private Collection adapters;

	public CategoryAdapterManager(Collection adapters) {
		this.adapters = adapters;
	}

	/**
	 * Every adapter gets the same array, and no result passes between them.
	 */
	public void deleteCategories(String[] selectedValues) throws GranException {
		for (Iterator i = adapters.iterator(); i.hasNext();)
			((CategoryAdapter) i.next()).deleteCategoriesImpl(selectedValues);
	}

	public void updateCategory(String categoryId, String name, String workflowId, String isProject) throws GranException {
		for (Iterator i = adapters.iterator(); i.hasNext();)
			((CategoryAdapter) i.next()).updateCategoryImpl(categoryId, name, workflowId, isProject);
	}

	/**
	 * With no adapters this returns null. With adapters A then B, B receives A's collection, and
	 * B's return is the answer.
	 */
	public Collection availableCategoryList(String taskId, String workflowId) throws GranException {
		Collection result = null;
		for (Iterator i = adapters.iterator(); i.hasNext();)
			result = ((CategoryAdapter) i.next()).availableCategoryListImpl(taskId, workflowId, result);
		return result;
	}

	public HashMap availableCategoryMap(String taskId) throws GranException {
		HashMap result = null;
		for (Iterator i = adapters.iterator(); i.hasNext();)
			result = ((CategoryAdapter) i.next()).availableCategoryMapImpl(taskId, result);
		return result;
	}

	/**
	 * The String each adapter returns is handed to the next, so the caller gets the last adapter's
	 * value, or null if the collection is empty.
	 */
	public String addCategory(String taskId, String name, String workflowId, String order) throws GranException {
		String result = null;
		for (Iterator i = adapters.iterator(); i.hasNext();)
			result = ((CategoryAdapter) i.next()).addCategoryImpl(taskId, name, workflowId, order, result);
		return result;
	}

	public Collection getChildCategories(String categoryId) throws GranException {
		Collection result = null;
		for (Iterator i = adapters.iterator(); i.hasNext();)
			result = ((CategoryAdapter) i.next()).getChildCategoriesImpl(categoryId, result);
		return result;
	}

	/**
	 * The three delete methods for editable, creatable and deletable categories differ only in the
	 * adapter method called; each takes a category id and a user status id.
	 */
	public void deleteEditableCategory(String categoryId, String prstatusId) throws GranException {
		for (Iterator i = adapters.iterator(); i.hasNext();)
			((CategoryAdapter) i.next()).deleteEditableCategoryImpl(categoryId, prstatusId);
	}

	public void deleteCreatableCategory(String categoryId, String prstatusId) throws GranException {
		for (Iterator i = adapters.iterator(); i.hasNext();)
			((CategoryAdapter) i.next()).deleteCreatableCategoryImpl(categoryId, prstatusId);
	}

	public void deleteDeletableCategory(String categoryId, String prstatusId) throws GranException {
		for (Iterator i = adapters.iterator(); i.hasNext();)
			((CategoryAdapter) i.next()).deleteDeletableCategoryImpl(categoryId, prstatusId);
	}

	public String addCategoryRule(String categoryId, String prstatusId, String type) throws GranException {
		String result = null;
		for (Iterator i = adapters.iterator(); i.hasNext();)
			result = ((CategoryAdapter) i.next()).addCategoryRuleImpl(categoryId, prstatusId, type, result);
		return result;
	}

	public String addChildCategory(String parentId, String childId) throws GranException {
		String result = null;
		for (Iterator i = adapters.iterator(); i.hasNext();)
			result = ((CategoryAdapter) i.next()).addChildCategoryImpl(parentId, childId, result);
		return result;
	}

	public void deleteChildCategory(String parentId, String childId) throws GranException {
		for (Iterator i = adapters.iterator(); i.hasNext();)
			((CategoryAdapter) i.next()).deleteChildCategoryImpl(parentId, childId);
	}

	/**
	 * Same chain as the other lists: userId and taskId are passed unchanged to every adapter.
	 */
	public Collection listCreatableCategories(String userId, String taskId) throws GranException {
		Collection result = null;
		for (Iterator i = adapters.iterator(); i.hasNext();)
			result = ((CategoryAdapter) i.next()).listCreatableCategoriesImpl(userId, taskId, result);
		return result;
	}

	public Collection listEditableCategories(String userId, String taskId) throws GranException {
		Collection result = null;
		for (Iterator i = adapters.iterator(); i.hasNext();)
			result = ((CategoryAdapter) i.next()).listEditableCategoriesImpl(userId, taskId, result);
		return result;
	}

	public Collection listDeletableCategories(String userId, String taskId) throws GranException {
		Collection result = null;
		for (Iterator i = adapters.iterator(); i.hasNext();)
			result = ((CategoryAdapter) i.next()).listDeletableCategoriesImpl(userId, taskId, result);
		return result;
	}

	/**
	 * The last adapter's collection wins, and an adapter that returns null hands null to the next
	 * one.
	 */
	public Collection getCategoryRule(String categoryId, String prstatusId) throws GranException {
		Collection result = null;
		for (Iterator i = adapters.iterator(); i.hasNext();)
			result = ((CategoryAdapter) i.next()).getCategoryRuleImpl(categoryId, prstatusId, result);
		return result;
	}
}
