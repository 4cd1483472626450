/*
 * Provides Hibernate-backed storage and queries for categories. It covers adding, updating and
 * deleting categories, parent–child links through Catrelation, and per-prstatus permission rules
 * through Cprstatus. It also works out which categories a user may create, edit or delete for a
 * task. Each method opens its own session from the Config session factory, commits or rolls back,
 * and closes the session in a finally block, so no state is shared between calls apart from the
 * static logger and the action constants. The three list methods all go through getCategoriesList,
 * which merges getCategoriesByUser queries with filters taken from the task. The rule type codes
 * deleted in groups of three are the same codes that getCategoriesList reads back.
 */
package gran.app.adapter.kernel.category;

import cirrus.hibernate.Hibernate;
import cirrus.hibernate.Session;
import cirrus.hibernate.Transaction;
import cirrus.hibernate.id.UUIDHexGenerator;
import cirrus.hibernate.type.Type;

import gran.app.Config;
import gran.app.adapter.AdapterManager;
import gran.exception.GranException;
import gran.model.Category;
import gran.model.Catrelation;
import gran.model.Cprstatus;
import gran.model.Prstatus;
import gran.model.Task;
import gran.model.Workflow;
import gran.tools.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of the Category Kernel Adapter
 */
public class BaseCategoryAdapter implements CategoryAdapter {
	private static Logger log = new Logger(
			"gran.app.adapter.kernel.category.BaseCategoryAdapter");

	/**
	 * Action codes only select which triple of rule types getCategoriesList queries: CREATE reads
	 * "C", "CREATE_HANDLER" and "CREATE_SUBMITTER", EDIT the "E" triple, DELETE the "D" triple.
	 */
	private static final int CREATE = 1;

	private static final int EDIT = 2;

	private static final int DELETE = 3;

	/**
	 * Nothing to prepare, because every operation opens its own session, so initialisation always
	 * reports success.
	 */
	public boolean init() {
		return true;
	}

	public String getDescription() {
		return "Base Category Kernel Adapter";
	}

	/**
	 * @see gran.app.adapter.kernel.category.CategoryAdapter#deleteCategoriesImpl(java.lang.String[])
	 */
	public void deleteCategoriesImpl(String[] selectedValues)
			throws GranException {
		// All ids are deleted in one transaction, so the first failure rolls back the earlier
		// deletes of the same call as well. A null array is a no-op, and an empty array commits an
		// empty transaction.
		log.debug("deleteCategories called");

		if (selectedValues == null) {
			return;
		}

		// Every element in selectedValues is a category id
		try {
			Session session = Config.getInstance().getSessionFactory()
					.openSession();

			try {
				Transaction tx = session.beginTransaction();
				// Flushing after each delete makes a failure surface inside this per-element
				// catch. The error message can then name the failing category: it uses the loaded
				// category's name if loading succeeded, otherwise the raw id.
				for (int i = 0; i < selectedValues.length; i++) {
					Category category = null;
					try {
						category = (Category) session.load(Category.class,
								selectedValues[i]);

						// delete the category from the session
						session.delete(category);

						session.flush();
					} catch (Exception e) {
						tx.rollback();
						throw new GranException("Category "
								+ (category != null ? category.getName()
										: selectedValues[i])
								+ " could not be deleted");
					}
				}
				tx.commit();
			} finally {
				session.close();
			}
		} catch (Exception e) {
			// Only the message is carried over, so the inner "Category ... could not be deleted"
			// text reaches the caller.
			throw new GranException(e.getMessage());
		}
	}

	/**
	 * @see gran.app.adapter.kernel.category.CategoryAdapter#updateCategoryImpl(java.lang.String,
	 *      java.lang.String, java.lang.String, java.lang.String)
	 */
	public void updateCategoryImpl(String categoryId, String name,
			String workflowId, String isProject) throws GranException {
		// An empty name or workflowId means "keep the current value", while a null one fails on
		// length() and ends in the outer GranException. isProject is written on every call: only
		// the string "1" stores 1; anything else, e.g. "true" or null, stores 0.
		log.debug("updateCategory called");
		try {
			Session session = Config.getInstance().getSessionFactory()
					.openSession();
			Transaction tx = session.beginTransaction();

			try {
				Category category = (Category) session.load(Category.class,
						categoryId);

				if (name.length() > 0 && !name.equals(category.getName())) {
					// update the name of the category
					category.setName(name);
				}
				// The comparison reads the id of the category's current workflow, so the category
				// is expected to already have a workflow.
				if (workflowId.length() > 0
						&& !workflowId.equals(category.getWorkflow().getId())) {
					// update the workflow
					category.setWorkflow((Workflow) session.load(Workflow.class,
							workflowId));
				}

				// apply persistent storage of isproject
				if (isProject != null && isProject.equals("1")) {
					category.setIsproject(new Integer(1));
				} else {
					category.setIsproject(new Integer(0));
				}

				// Flush pushes the dirty name, workflow and isproject changes to the database
				// before the commit.
				session.flush();
				tx.commit();
			} catch (Exception e) {
				tx.rollback();
				throw new GranException(e);
			} finally {
				session.close();
			}
		} catch (Exception e) {
			throw new GranException(e, "Categories update faild");
		}
	}

	/**
	 * @see gran.app.adapter.kernel.category.CategoryAdapter#availableCategoryListImpl(java.lang.String,
	 *      java.lang.String, java.util.Collection)
	 */
	public Collection availableCategoryListImpl(String taskId,
			String workflowId, Collection cache) throws GranException {
		// Collects categories for every task in the chain returned by getTaskIdChain(null,
		// taskId), one query per task, appending in chain order. Each task's block is sorted by
		// name, but the whole list is not sorted globally. A null or empty workflowId drops the
		// workflow condition.
		try {
			log.debug("availableCategoryList called");
			List categoryList = new ArrayList();
			Session session = Config.getInstance().getSessionFactory()
					.openSession();

			try {
				Collection idList = AdapterManager.getInstance()
						.getTaskAdapterManager().getTaskIdChain(null, taskId);

				Iterator idIt = idList.iterator();
				while (idIt.hasNext()) {
					Object chainTaskId = idIt.next();
					if (workflowId == null || workflowId.length() <= 0) {
						// get all categories
						categoryList.addAll(session.find(
								"from c in class gran.model.Category "
										+ "where c.task=? order by c.name",
								chainTaskId, Hibernate.STRING));
					} else {
						// get workflow specific categories
						categoryList.addAll(session.find(
								"from c in class gran.model.Category "
										+ "where c.workflow=? and c.task=? order by c.name",
								new Object[] { workflowId, chainTaskId},
								new Type[] { Hibernate.STRING, Hibernate.STRING }));
					}
				}
			} catch (Exception e) {
				throw new GranException(e);
			} finally {
				session.close();
			}
			return categoryList;
		} catch (Exception e) {
			throw new GranException(e);
		}
	}

	/**
	 * @see gran.app.adapter.kernel.category.CategoryAdapter#availableCategoryMapImpl(java.lang.String,
	 *      java.util.HashMap)
	 */
	public HashMap availableCategoryMapImpl(String taskId, HashMap cache)
			throws GranException {
		try {
			log.debug("availableCategoryMap called");
			// Merges the categories of all tasks in the chain into one id-to-name map; being a
			// HashMap, it keeps no order.
			HashMap categoryMap = new HashMap();
			Session session = Config.getInstance().getSessionFactory()
					.openSession();

			try {
				Collection idList = AdapterManager.getInstance()
						.getTaskAdapterManager().getTaskIdChain(null, taskId);

				Iterator idIt = idList.iterator();
				while (idIt.hasNext()) {
					Object chainTaskId = idIt.next();

					List partialList = session
							.find(
									"select c.id, c.name from c in class gran.model.Category"
											+ " where c.task=?", chainTaskId,
									Hibernate.STRING);

					Iterator it = partialList.iterator();
					while (it.hasNext()) {
						Object[] tuple = (Object[]) it.next();
						// Tuple positions follow the select clause: index 0 is c.id and index 1 is
						// c.name.
						categoryMap.put((String) tuple[0], (String) tuple[1]);
					}
				}
			} catch (Exception e) {
				throw new GranException(e);
			} finally {
				session.close();
			}
			return categoryMap;
		} catch (Exception e) {
			throw new GranException(e);
		}
	}

	/**
	 * @see gran.app.adapter.kernel.category.CategoryAdapter#addCategoryImpl(java.lang.String,
	 *      java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public String addCategoryImpl(String taskId, String categoryName,
			String workflowId, String order, String cache) throws GranException {

		// The order string is parsed with new Integer. Null gives 0 and "3" gives 3, while a
		// non-numeric value throws NumberFormatException before the save is attempted.
		log.debug("addCategory called");
		try {
			Session session = Config.getInstance().getSessionFactory()
					.openSession();
			Transaction tx = session.beginTransaction();
			String categoryId = null;
			Integer nOrder = new Integer(0);

			if (order != null)
				nOrder = new Integer(order);

			try {
				// The id is generated here rather than by the database, so it can be passed to the
				// constructor and returned without a second query.
				categoryId = (String) new UUIDHexGenerator().generate(null,
						null);
				// The workflow and task are loaded by id only so that the new category can refer
				// to the existing rows.
				Workflow workflow = (Workflow) session.load(Workflow.class,
						workflowId);
				Task task = (Task) session.load(Task.class, taskId);

				Category category = new Category(categoryId, categoryName,
						workflow, task, nOrder);
				session.save(category);
				tx.commit();
			} catch (Exception e) {
				tx.rollback();
				throw new GranException(e);
			} finally {
				session.close();
			}
			return categoryId;
		} catch (Exception e) {
			throw new GranException(e);
		}

	}

	/**
	 * @see gran.app.adapter.kernel.category.CategoryAdapter#getChildCategoriesImpl(java.lang.String,
	 *      java.util.Collection)
	 */
	public Collection getChildCategoriesImpl(String categoryId, Collection cache)
			throws GranException {
		try {
			// Returns the child Category objects of a parent. It joins Category with Catrelation,
			// where the relation's category is the parent and c.id matches the relation's child.
			// getCategoriesList reaches this through the category adapter manager to build the
			// create filter.
			log.debug("getChildCategoriesImpl called");
			List categoryList = new ArrayList();
			Session session = Config.getInstance().getSessionFactory()
					.openSession();

			try {
				categoryList
						.addAll(session
								.find(
										"select c from c in class gran.model.Category, catrel in class gran.model.Catrelation"
												+ " where catrel.category = ? and c.id = catrel.child",
										categoryId, Hibernate.STRING));
			} catch (Exception e) {
				throw new GranException(e);
			} finally {
				session.close();
			}
			return categoryList;
		} catch (Exception e) {
			throw new GranException(e);
		}
	}

	/**
	 * @see gran.app.adapter.kernel.category.CategoryAdapter#getCategoryRuleImpl(java.lang.String,
	 *      java.lang.String, java.util.Collection)
	 */
	public Collection getCategoryRuleImpl(String categoryId, String prstatusId,
			Collection cache) throws GranException {
		// Returns the type codes of every rule row for this category and prstatus pair, e.g. ["C",
		// "EDIT_HANDLER"]. The result is empty when no rule exists.
		log.debug("getCategoryRuleImpl called");

		try {
			log.assertVal(categoryId != null, "userid is null");
			log.assertVal(prstatusId != null, "type is null");

			List prstatusList = null;
			Session session = Config.getInstance().getSessionFactory()
					.openSession();

			try {
				prstatusList = session
						.find(
								"select cpr.type from cpr in class gran.model.Cprstatus"
										+ " where cpr.category = ? and cpr.prstatus = ?",
								new Object[] { categoryId, prstatusId },
								new Type[] { Hibernate.STRING, Hibernate.STRING });
			} catch (Exception e) {
				throw new GranException(e);
			} finally {
				session.close();
			}
			// prstatusList is set here, since a failed find would already have thrown out of the
			// inner try.
			log.debug(prstatusList.toString());
			return prstatusList;
		} catch (Exception e) {
			throw new GranException(e);
		}
	}

	/**
	 * Parameters are ordered type, category, prstatus, unlike the public caller. A null or empty
	 * type writes nothing and returns null. Otherwise one new Cprstatus row is saved under a
	 * generated id, which is returned. No existing row is checked, so adding the same rule twice
	 * leaves two rows.
	 */
	private final String addPrstatusCategory(String type, String CategoryID,
			String prstatusId, String cache) throws GranException {
		if (type != null && type.length() > 0) {
			log.debug("addPrsatusCategory called");
			try {
				Session session = Config.getInstance().getSessionFactory()
						.openSession();
				Transaction tx = session.beginTransaction();
				String returnId = null;

				try {
					returnId = (String) new UUIDHexGenerator().generate(null,
							null);
					Category category = (Category) session.load(Category.class,
							CategoryID);
					Prstatus prstatus = (Prstatus) session.load(Prstatus.class,
							prstatusId);

					Cprstatus cprstatus = new Cprstatus(returnId, type,
							category, prstatus);
					session.save(cprstatus);
					tx.commit();
				} catch (Exception e) {
					tx.rollback();
					throw new GranException(e);
				} finally {
					session.close();
				}
				return returnId;
			} catch (Exception e) {
				throw new GranException(e);
			}
		} else {
			return null;
		}
	}

	/**
	 * Looks up rule rows that match category, prstatus and type, and deletes only the first id
	 * found. If a rule was stored twice, one call removes just one copy. When nothing matches, the
	 * empty transaction is still committed.
	 */
	private final void deletePrstatusCategory(String type,
			String returnIdCategory, String returnIdPrstatus)
			throws GranException {
		log.debug("deletePrstatusCategory called");

		try {
			Session session = Config.getInstance().getSessionFactory()
					.openSession();
			Transaction tx = session.beginTransaction();

			try {
				List cprstatusIds = session
						.find(
								"select c.id from c in class gran.model.Cprstatus"
										+ " where c.category = ? and c.prstatus = ? and c.type=?",
								new Object[] { returnIdCategory,
										returnIdPrstatus, type },
								new Type[] { Hibernate.STRING,
										Hibernate.STRING, Hibernate.STRING });

				if (cprstatusIds != null && !cprstatusIds.isEmpty()) {
					Cprstatus cprstatus = (Cprstatus) session.load(
							Cprstatus.class, (String) cprstatusIds.get(0));
					session.delete(cprstatus);
					session.flush();
				}
				tx.commit();
			} catch (Exception e) {
				tx.rollback();
				throw new GranException(e);
			} finally {
				session.close();
			}
		} catch (Exception e) {
			throw new GranException(e);
		}

	}

	/**
	 * @see gran.app.adapter.kernel.category.CategoryAdapter#addCategoryRuleImpl(java.lang.String,
	 *      java.lang.String, java.lang.String, java.lang.String)
	 */
	public String addCategoryRuleImpl(String returnIdCategory,
			String returnIdPrstatus, String type, String cache)
			throws GranException {
		// Arguments are reordered here, because the helper takes the type first.
		return addPrstatusCategory(type, returnIdCategory, returnIdPrstatus,
				cache);
	}

	/**
	 * @see gran.app.adapter.kernel.category.CategoryAdapter#deleteEditableCategoryImpl(java.lang.String,
	 *      java.lang.String)
	 */
	public void deleteEditableCategoryImpl(String returnIdCategory,
			String returnIdPrstatus) throws GranException {
		// Removes the three edit rule types, each in its own session and transaction. If a later
		// call fails, the deletions already made by the earlier calls stay committed.
		deletePrstatusCategory("E", returnIdCategory, returnIdPrstatus);
		deletePrstatusCategory("EDIT_HANDLER", returnIdCategory,
				returnIdPrstatus);
		deletePrstatusCategory("EDIT_SUBMITTER", returnIdCategory,
				returnIdPrstatus);
	}

	/**
	 * @see gran.app.adapter.kernel.category.CategoryAdapter#deleteCreatableCategoryImpl(java.lang.String,
	 *      java.lang.String)
	 */
	public void deleteCreatableCategoryImpl(String returnIdCategory,
			String returnIdPrstatus) throws GranException {
		// Removes the three create rule types read by getCategoriesList for CREATE, each committed
		// separately.
		deletePrstatusCategory("C", returnIdCategory, returnIdPrstatus);
		deletePrstatusCategory("CREATE_HANDLER", returnIdCategory,
				returnIdPrstatus);
		deletePrstatusCategory("CREATE_SUBMITTER", returnIdCategory,
				returnIdPrstatus);
	}

	/**
	 * @see gran.app.adapter.kernel.category.CategoryAdapter#deleteDeletableCategoryImpl(java.lang.String,
	 *      java.lang.String)
	 */
	public void deleteDeletableCategoryImpl(String returnIdCategory,
			String returnIdPrstatus) throws GranException {
		// Removes the three delete rule types read by getCategoriesList for DELETE, each committed
		// separately.
		deletePrstatusCategory("D", returnIdCategory, returnIdPrstatus);
		deletePrstatusCategory("DELETE_HANDLER", returnIdCategory,
				returnIdPrstatus);
		deletePrstatusCategory("DELETE_SUBMITTER", returnIdCategory,
				returnIdPrstatus);
	}

	/**
	 * @see gran.app.adapter.kernel.category.CategoryAdapter#addChildCategoryImpl(java.lang.String,
	 *      java.lang.String, java.lang.String)
	 */
	public String addChildCategoryImpl(String parentId, String childId,
			String cache) throws GranException {
		// Stores one parent–child link under a generated id and returns that id. Existing links
		// are not checked, so repeating a call adds another row for the same pair.
		log.debug("addChildCategory called");
		try {
			Session session = Config.getInstance().getSessionFactory()
					.openSession();
			Transaction tx = session.beginTransaction();
			String returnId = null;

			try {
				returnId = (String) new UUIDHexGenerator().generate(null, null);
				Category parent = (Category) session.load(Category.class,
						parentId);
				Category child = (Category) session
						.load(Category.class, childId);

				Catrelation catrelation = new Catrelation(returnId, parent,
						child);
				session.save(catrelation);
				tx.commit();
			} catch (Exception e) {
				tx.rollback();
				throw new GranException(e);
			} finally {
				session.close();
			}
			return returnId;
		} catch (Exception e) {
			throw new GranException(e);
		}
	}

	/**
	 * @see gran.app.adapter.kernel.category.CategoryAdapter#deleteChildCategoryImpl(java.lang.String,
	 *      java.lang.String)
	 */
	public void deleteChildCategoryImpl(String parentId, String childId)
			throws GranException {
		// Deletes only the first link found for the parent and child pair. A missing link is not
		// an error and still commits.
		log.debug("deleteChildCategory called");

		try {
			Session session = Config.getInstance().getSessionFactory()
					.openSession();
			Transaction tx = session.beginTransaction();

			try {
				List catrelationIds = session
						.find(
								"select c.id from c in class gran.model.Catrelation"
										+ " where c.category = ? and c.child = ?",
								new Object[] { parentId, childId },
								new Type[] { Hibernate.STRING,
										Hibernate.STRING });

				if (catrelationIds != null && !catrelationIds.isEmpty()) {
					Catrelation catrelation = (Catrelation) session.load(
							Catrelation.class, (String) catrelationIds.get(0));
					session.delete(catrelation);
					session.flush();
				}
				tx.commit();
			} catch (Exception e) {
				tx.rollback();
				throw new GranException(e);
			} finally {
				session.close();
			}
		} catch (Exception e) {
			throw new GranException(e);
		}
	}

	/**
	 * @param userId
	 * @param type
	 * @return list of permission on categories
	 */
	private final Collection getCategoriesByUser(String userId, String type)
			throws GranException {
		// Joins Category, Cprstatus and User to return the categories that have a rule of the
		// given type for the user's prstatus. A category appears once for each matching rule row.
		try {
			log.debug("getCategoriesByUser called");

			log.assertVal(userId != null, "userid is null");
			log.assertVal(type != null, "type is null");

			List categoriesList = new ArrayList();
			Session session = Config.getInstance().getSessionFactory()
					.openSession();

			try {
				categoriesList
						.addAll(session
								.find(
										"select c from"
												+ " c in class gran.model.Category, "
												+ "cpr in class gran.model.Cprstatus, "
												+ "u in class gran.model.User "
												+ "where u.id = ? and cpr.type = ? "
												+ "and cpr.prstatus = u.prstatus "
												+ "and cpr.category = c.id",
										new Object[] { userId, type },
										new Type[] { Hibernate.STRING,
												Hibernate.STRING }));
			} catch (Exception e) {
				throw new GranException(e);
			} finally {
				session.close();
			}

			return categoriesList;
		} catch (Exception e) {
			throw new GranException(e);
		}
	}

	/**
	 * private helper method to implement common logic
	 * 
	 * @param action
	 * @param userId
	 * @param taskId
	 * @return list
	 */
	private final Collection getCategoriesList(int action, String userId,
			String taskId) throws GranException {
		// Builds the list in three passes over the three rule types for the action. Plain rules
		// count for any user, handler rules only when the user is the task's handler, and
		// submitter rules only when the user is the task's submitter. For CREATE, every pass also
		// keeps only children of the task's category.
		log.debug("getCategoriesList called");

		Collection complete = new ArrayList();
		Collection resultByType = new ArrayList();
		Collection resultBySubmitter = new ArrayList();
		Collection resultByHandler = new ArrayList();

		// An action code other than the three constants leaves all three lists empty, so the
		// result is empty.
		switch (action) {
		case CREATE:
			resultByType = getCategoriesByUser(userId, "C");
			resultByHandler = getCategoriesByUser(userId, "CREATE_HANDLER");
			resultBySubmitter = getCategoriesByUser(userId, "CREATE_SUBMITTER");
			break;
		case EDIT:
			resultByType = getCategoriesByUser(userId, "E");
			resultByHandler = getCategoriesByUser(userId, "EDIT_HANDLER");
			resultBySubmitter = getCategoriesByUser(userId, "EDIT_SUBMITTER");
			break;
		case DELETE:
			resultByType = getCategoriesByUser(userId, "D");
			resultByHandler = getCategoriesByUser(userId, "DELETE_HANDLER");
			resultBySubmitter = getCategoriesByUser(userId, "DELETE_SUBMITTER");
			break;
		}

		// for the create action only child categories of the task's category
		// are allowed; edit and delete are not filtered by category.
		String filterByCategoryHandler = null;
		String filterByTaskHandler = null;
		String filterByTaskSubmitter = null;
		try {
			Session session = Config.getInstance().getSessionFactory()
					.openSession();
			try {
				// The task's submitter must be set, because its id is
				// read without a null check.
				Task filterTask = (Task) session.load(Task.class, taskId);

				switch (action) {
				case CREATE:
					// For CREATE, the task must have a category, since its id is read without a
					// check.
					filterByCategoryHandler = filterTask.getCategory().getId();
					// A task without a handler leaves filterByTaskHandler null, and the handler
					// pass then adds nothing because userId.equals(null) is false.
					if (filterTask.getHandler() != null) {
						filterByTaskHandler = filterTask.getHandler().getId();
					}
					filterByTaskSubmitter = filterTask.getSubmitter().getId();
					break;
				case EDIT:
					filterByCategoryHandler = null;
					if (filterTask.getHandler() != null) {
						filterByTaskHandler = filterTask.getHandler().getId();
					}
					filterByTaskSubmitter = filterTask.getSubmitter().getId();
					break;
				case DELETE:
					filterByCategoryHandler = null;
					if (filterTask.getHandler() != null) {
						filterByTaskHandler = filterTask.getHandler().getId();
					}
					filterByTaskSubmitter = filterTask.getSubmitter().getId();
					break;
				}
			} catch (Exception e) {
				throw new GranException(e);
			} finally {
				session.close();
			}
		} catch (Exception e) {
			throw new GranException(e);
		}

		// create filter collection
		Collection first = null;
		// The child-category filter exists only for CREATE. For EDIT and DELETE, first stays null
		// and no category restriction applies.
		if (filterByCategoryHandler != null) {
			first = AdapterManager.getInstance().getCategoryAdapterManager()
					.getChildCategories(filterByCategoryHandler);
		}

		//  First level: filter by normal categories
		Iterator i = resultByType.iterator();
		// Plain rules need no user match: each category is kept if there is no filter or it is one
		// of the allowed children.
		while (i.hasNext()) {
			Category cat = (Category) i.next();
			if (first == null) {
				complete.add(cat);
			} else {
				if (first.contains(cat))
					complete.add(cat);
			}
		}

		// Second level: filter by handler categories
		i = resultByHandler.iterator();
		// Handler rules are kept only when the user is the task's current handler; the child
		// filter applies as well if present.
		while (i.hasNext()) {
			Category cat = (Category) i.next();
			if (first == null) {
				if (userId.equals(filterByTaskHandler))
					complete.add(cat);
			} else {
				if (first.contains(cat))
					if (userId.equals(filterByTaskHandler))
						complete.add(cat);
			}
		}

		// Third level: filter by submitter
		i = resultBySubmitter.iterator();
		// Submitter rules are kept only when the user is the task's submitter; the child filter
		// applies as well if present.
		while (i.hasNext()) {
			Category cat = (Category) i.next();
			if (first == null) {
				if (userId.equals(filterByTaskSubmitter))
					complete.add(cat);
			} else {
				if (first.contains(cat))
					if (userId.equals(filterByTaskSubmitter))
						complete.add(cat);
			}
		}

		// Duplicates are not removed. For example, if the user is the submitter and category X has
		// both "C" and "CREATE_SUBMITTER" rules for their prstatus, X appears twice.
		return complete;
	}

	/**
	 * @see gran.app.adapter.kernel.category.CategoryAdapter#listCreatableCategoriesImpl(java.lang.String,
	 *      java.lang.String, java.util.Collection)
	 */
	public Collection listCreatableCategoriesImpl(String userId,
			String taskId, Collection cache) throws GranException {

		// Same filtering as editable and deletable, but with the create rule types and the
		// child-category restriction.
		return getCategoriesList(CREATE, userId, taskId);
	}

	/**
	 * @see gran.app.adapter.kernel.category.CategoryAdapter#listEditableCategoriesImpl(java.lang.String,
	 *      java.lang.String, java.util.Collection)
	 */
	public Collection listEditableCategoriesImpl(String userId,
			String taskId, Collection cache) throws GranException {

		return getCategoriesList(EDIT, userId, taskId);
	}

	/**
	 * @see gran.app.adapter.kernel.category.CategoryAdapter#listDeletableCategoriesImpl(java.lang.String,
	 *      java.lang.String, java.util.Collection)
	 */
	public Collection listDeletableCategoriesImpl(String userId,
			String taskId, Collection cache) throws GranException {

		return getCategoriesList(DELETE, userId, taskId);
	}

}
