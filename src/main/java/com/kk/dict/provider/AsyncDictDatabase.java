/*
 * Hands dictionary, favorite, new-word, study-plan and moment database work to one named worker,
 * WorkHandler, which is started in the private constructor. Each public method packs a request id,
 * a Context and its arguments into an Object[] and posts it with an op code. WorkHandler.handle
 * switches on that code and calls a do-method, which unpacks the array by the same index layout
 * and calls static helpers such as StudyPlanTable, NewWordDao, NewWordTable and MomentDao. Every
 * do-method except doSetStudyPlan replies through sendResult with the request id and callback. The
 * plan builders doResetStudyPlan and doAddThemePlan send several replies per request to report
 * progress. getInstance creates the single shared instance the first time it is called.
 */
package com.kk.dict.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.kk.dict.activity.MaterialCatalogActivity.CatalogItem;
import com.kk.dict.activity.StudyPlanActivity.StudyCounts;
import com.kk.dict.activity.StudyThemeListActivity.ThemeListItem;
import com.kk.dict.provider.MomentDao.Moment;
import com.kk.dict.provider.StudyPlanTable.StudyPlanInfo;
import com.kk.dict.request.catalog.AccountManager2;
import com.kk.dict.request.catalog.bean.CatalogInfo;
import com.kk.dict.request.catalog.bean.ThemeGroup;
import com.kk.dict.request.catalog.bean.WordEntry;
import com.kk.dict.chardb.DictDatabase;
import com.kk.dict.data.material.MaterialDatabase;
import com.kk.dict.request.material.entry.EntryItem;
import com.kk.dict.request.material.lesson.ThemeLesson;
import com.kk.dict.user.favorite.FavoriteInfo;
import com.kk.dict.utils.Entity;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AsyncDictDatabase extends AsyncDictBase {
	/**
	 * Op codes tie each public method to one case in WorkHandler.handle. The values are unique but
	 * have gaps, and a constant's name need not match the work done: OP_ITEM_COUNT is dispatched
	 * to doRemoveItem. A new operation needs a fresh value, a case in handle, and a posting method
	 * that uses the same Object[] index layout its do-method reads.
	 */
	private static final int OP_LOAD_FAVORITES = 1;
	private static final int OP_LOAD_FAVORITES_BY_NAME = 2;

	private static final int OP_CHECK_FAVORITE_NAME = 4;

	private static final int OP_CHECK_ITEM_FLAG = 6;
	private static final int OP_CHECK_SYNC_STATE = 7;

	private static final int OP_SAVE_ITEM = 8;
	private static final int OP_CHECK_FAVORITE = 9;
	private static final int OP_GET_FAVORITE_BY_NAME = 10;
	private static final int OP_LOAD_FAVORITE_LIST = 11;
	private static final int OP_CHECK_FAVORITE_ID = 14;

	private static final int OP_CHECK_FAVORITES = 16;
	private static final int OP_FILL_MATERIAL_CATALOG = 18;
	private static final int OP_COUNT_FAVORITE = 19;
	private static final int OP_HAS_FAVORITE = 20;
	private static final int OP_LOAD_FAVORITE_DETAILS = 21;

	private static final int OP_GET_ITEM_COUNT = 22;
	private static final int OP_CHECK_FAVORITES_EXIST = 23;
	private static final int OP_CHECK_FAVORITE_FLAG = 24;
	private static final int OP_CHECK_FAVORITE_NAMED = 25;
	private static final int OP_CHECK_ALL_FAVORITES = 26;

	private static final int OP_RESET_STUDY_PLAN = 27;
	private static final int OP_REMOVE_STUDY_PLAN = 28;
	private static final int OP_QUERY_FAVORITE = 29;
	private static final int OP_QUERY_STUDY_PLAN_INFO = 30;
	private static final int OP_SORTED_PLAN_LIST = 31;
	private static final int OP_INIT_STUDY_PLAN = 32;
	private static final int OP_SET_STUDY_PLAN = 33;
	private static final int OP_GET_PLAN_CONFIG = 34;
	private static final int OP_GET_PLAN_INFOS_BY_IDS = 37;
	private static final int OP_BUILD_THEME_ITEMS = 38;

	private static final int OP_ADD_STUDY_PLAN_INFO = 39;
	private static final int OP_GET_PLAN_ENTITIES = 40;
	private static final int OP_CHECK_PLAN_FLAG = 41;
	private static final int OP_PLAN_THEME_ITEMS = 42;
	private static final int OP_LIST_ITEMS = 43;
	private static final int OP_GET_ITEM = 44;
	private static final int OP_UPDATE_ITEM_INDEX = 45;
	private static final int OP_ITEM_URI = 46;
	private static final int OP_ITEM_COUNT = 47;

	/**
	 * Created on the first getInstance call and reused after that, so the Context from that first
	 * call is the one given to the base constructor.
	 */
	private static AsyncDictDatabase instance;

	/**
	 * The field initializer creates this before the constructor body runs, so the worker already
	 * exists when the constructor calls start on it; every public method posts to it.
	 */
	private WorkHandler workHandler = new WorkHandler();

	/**
	 * Runs one do-method per posted WorkMessage. Each do-method casts msg.data to the Object[]
	 * that its public method built, usually with the request id at index 0 and the Context at 1.
	 * If the layout or element types differ, the failure is a ClassCastException or
	 * ArrayIndexOutOfBoundsException inside handle, not at the caller.
	 */
	class WorkHandler extends WorkerThread {

		public WorkHandler() {
			super("AsyncDictDatabase WorkHandler");
		}

		@Override
		protected void handle(WorkMessage msg) {
			switch (msg.op) {
			case OP_LOAD_FAVORITE_LIST:
				doLoadFavoriteList(msg);
				break;
			case OP_LOAD_FAVORITE_DETAILS:
				doLoadFavoriteDetails(msg);
				break;
			case OP_CHECK_FAVORITE_ID:
				doCheckFavoriteId(msg);
				break;
			case OP_COUNT_FAVORITE:
				doCountFavorite(msg);
				break;
			case OP_HAS_FAVORITE:
				doHasFavorite(msg);
				break;
			case OP_LOAD_FAVORITES:
				doLoadFavorites(msg);
				break;
			case OP_LOAD_FAVORITES_BY_NAME:
				doLoadFavoritesByName(msg);
				break;
			case OP_CHECK_FAVORITE:
				doCheckFavorite(msg);
				break;
			case OP_CHECK_SYNC_STATE:
				doCheckSyncState(msg);
				break;
			case OP_CHECK_FAVORITES:
				doCheckFavorites(msg);
				break;
			case OP_CHECK_ITEM_FLAG:
				doCheckItemFlag(msg);
				break;
			case OP_CHECK_FAVORITE_FLAG:
				doCheckFavoriteFlag(msg);
				break;
			case OP_SAVE_ITEM:
				doSaveItem(msg);
				break;
			case OP_GET_FAVORITE_BY_NAME:
				doGetFavoriteByName(msg.data, msg.callback);
				break;
			case OP_FILL_MATERIAL_CATALOG:
				doFillMaterialCatalog(msg);
				break;
			case OP_CHECK_ALL_FAVORITES:
				doCheckAllFavorites(msg);
				break;
			case OP_CHECK_FAVORITE_NAME:
				doCheckFavoriteName(msg.data, msg.callback);
				break;
			case OP_CHECK_FAVORITE_NAMED:
				doCheckFavoriteNamed(msg);
				break;
			case OP_REMOVE_STUDY_PLAN:
				doRemoveStudyPlan(msg);
				break;
			case OP_RESET_STUDY_PLAN:
				doResetStudyPlan(msg);
				break;
			case OP_QUERY_FAVORITE:
				doQueryFavorite(msg);
				break;
			case OP_QUERY_STUDY_PLAN_INFO:
				doQueryStudyPlanInfo(msg);
				break;
			case OP_SORTED_PLAN_LIST:
				doGetSortedPlanList(msg);
				break;
			case OP_INIT_STUDY_PLAN:
				doInitStudyPlan(msg);
				break;
			case OP_SET_STUDY_PLAN:
				doSetStudyPlan(msg);
				break;
			case OP_GET_PLAN_CONFIG:
				doGetPlanConfig(msg);
				break;
			case OP_GET_PLAN_INFOS_BY_IDS:
				doGetPlanInfosByIds(msg);
				break;
			case OP_BUILD_THEME_ITEMS:
				doBuildThemeItems(msg);
				break;
			case OP_ADD_STUDY_PLAN_INFO:
				doAddStudyPlanInfo(msg);
				break;
			case OP_GET_PLAN_ENTITIES:
				doGetPlanEntities(msg);
				break;
			case OP_CHECK_PLAN_FLAG:
				doCheckPlanFlag(msg);
				break;
			case OP_CHECK_FAVORITES_EXIST:
				doCheckFavoritesExist(msg);
				break;
			case OP_GET_ITEM_COUNT:
				doGetItemCount(msg);
				break;
			case OP_PLAN_THEME_ITEMS:
				doPlanThemeItems(msg);
				break;
			case OP_LIST_ITEMS:
				doListItems(msg);
				break;
			case OP_GET_ITEM:
				doGetItem(msg);
				break;
			case OP_UPDATE_ITEM_INDEX:
				doUpdateItemIndex(msg);
				break;
			case OP_ITEM_URI:
				doGetItemUri(msg);
				break;
			case OP_ITEM_COUNT:
				doRemoveItem(msg);
				break;
			default:
				// An unknown op code is only logged, and no result is sent, so a callback waiting
				// for that request never fires.
				LogUtils.logCode(msg.op);
			}
		}

		/**
		 * Creates plans only for theme items whose planInfo is null, in list order, and updates
		 * those items in place. The position passed on is datas.indexOf(item), the first element
		 * equal to item, so two equal items would report under the same index. doAddThemePlan runs
		 * inline for each item, so all per-item replies come before the closing one.
		 */
		private void doPlanThemeItems(WorkMessage msg) {

			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];
			Context context = (Context) internalData[1];
			List<ThemeListItem> datas = (List<ThemeListItem>) internalData[2];

			for (ThemeListItem item : datas) {
				if (item.planInfo == null) {
					doAddThemePlan(msg, requestId, context, item, datas.indexOf(item));
				}
			}
			// {0, 1} marks the end of the batch. Per-item arrays carry -1 or 2 as their second
			// element, so the caller can tell the closing reply apart from them.
			sendResult(requestId, msg.callback, new Integer[] { 0, 1 });

		}

		/**
		 * Reports through one Integer[] {oldId, status}, and the same array object is passed to
		 * every sendResult call in this method. A status of -1 means this item failed. A status of
		 * 2 goes with progress, which is stored in item.progressPercent as 1, 2, then 3 to 99, and
		 * finally 100 together with item.planInfo.
		 */
		private void doAddThemePlan(WorkMessage msg, int requestId, Context context, ThemeListItem item, int oldId) {

			Integer[] data = new Integer[] { oldId, -1 };

			StudyPlanInfo info = new StudyPlanInfo(item.detail, item.progress);

			// A plan needs a non-zero bookId plus a dbName and a tableName. Otherwise the values
			// are logged and the item is reported as failed before anything is written.
			if (info.bookId == 0 || TextUtils.isEmpty(info.dbName) || TextUtils.isEmpty(info.tableName)) {
				LogUtils.log("index:" + oldId + "  id:" + info.bookId + " dbName:" + info.dbName + " tableName" + info.tableName);
				sendResult(requestId, msg.callback, data);
				return;
			}

			// A missing detailDb is copied from the material entry for tableName. Without such an
			// entry the plan is not created.
			if (TextUtils.isEmpty(info.detailDb)) {
				EntryItem mi = MaterialDatabase.getInstance().getEntry(info.tableName);
				if (mi == null) {
					sendResult(requestId, msg.callback, data);
					return;
				}
				info.detailDb = mi.detailDb;
			}

			// A return of 0 from insertPlan is treated as failure. Any other value is the new plan
			// id, which links every word row created below.
			int id = StudyPlanTable.insertPlan(context, info);
			if (id == 0) {
				sendResult(requestId, msg.callback, data);
				return;
			}
			// Word rows are loaded only when dbName equals "datum". Any other dbName is logged and
			// reported as -1, although the plan row from insertPlan is already stored at this
			// point.
			if (info.dbName.equals("datum")) {
				if (AccountManager2.getInstance().isUnavailable(info.dbName)) {
					LogUtils.log("table bu ke yong");
					sendResult(requestId, msg.callback, data);
					return;
				} else {
					// Each WordEntry in each catalog group becomes one StudyPlanInfo tied to the
					// plan id, with the group title as its unit; for example, groups of 3 and 5
					// entries give 8 rows. A null catalog, null groups or an empty group list
					// counts as failure.
					CatalogInfo catalogInfo = AccountManager2.getInstance().getCatalog(info.tableName, info.bookId, -1L);
					if (catalogInfo != null && catalogInfo.groups != null && catalogInfo.groups.size() > 0) {
						List<StudyPlanInfo> plans = new ArrayList<StudyPlanInfo>();
						for (ThemeGroup group : catalogInfo.groups) {
							for (WordEntry it : group.entries) {
								plans.add(new StudyPlanInfo(it, id, group.title, info.name, info.detailDb));
							}
						}
						// progressPercent 1 is set before the rows are written, while data[1]
						// already carries 2, the status used for every non-failure reply.
						item.progressPercent = 1;
						data[1] = 2;
						sendResult(requestId, msg.callback, data);

						// Success means insertWords reports more than 0 rows. A result of 0 is
						// sent as a reply with status still -1, and the method stops.
						if (StudyPlanTable.insertWords(context, plans) > 0) {
							item.progressPercent = 2;
							data[1] = 2;
							sendResult(requestId, msg.callback, data);
						} else {
							sendResult(requestId, msg.callback, data);
							return;
						}

						// step the progress up to 100 so the caller can show it
						for (int i = 3; i < 100; i++) {
							item.progressPercent = i;
							data[1] = 2;
							sendResult(requestId, msg.callback, data);
							GlobalUtils.sleep(10);
						}
					} else {
						LogUtils.logFailure();
						sendResult(requestId, msg.callback, data);
						return;
					}

				}

			} else {
				LogUtils.log(info.dbName);
				sendResult(requestId, msg.callback, data);
				return;
			}
			// Reached only on the "datum" success path. The plan is attached to the item with its
			// new id only at this point, so the item's planInfo stays null on every failure path.
			item.progressPercent = 100;
			info.id = id;
			item.planInfo = info;
			data[1] = 2;
			sendResult(requestId, msg.callback, data);

		}

		/**
		 * checkPlanFlag posts a planId and an index, which this method reads as type and flag. If
		 * the first updateWordCountByOldValue call returns false it is tried once more, and the
		 * callback gets the result of the last attempt.
		 */
		private void doCheckPlanFlag(WorkMessage msg) {
			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];
			Context context = (Context) internalData[1];
			int type = (Integer) internalData[2];
			int flag = (Integer) internalData[3];
			boolean result = StudyPlanTable.updateWordCountByOldValue(context, type, flag);
			// retry once if the first attempt failed
			if (!result) {
				result = StudyPlanTable.updateWordCountByOldValue(context, type, flag);
			}
			sendResult(requestId, msg.callback, result);
		}

		/**
		 * Flattens one plan's words into a display list. An entity built with 1 and the unit name
		 * is inserted whenever a non-empty wordUnit differs from the last one seen. Every word
		 * then adds an entity built with 2, name, pinyin and description.
		 */
		private void doGetPlanEntities(WorkMessage msg) {

			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];
			Context context = (Context) internalData[1];
			int type = (Integer) internalData[2];

			List<StudyPlanInfo> datas = StudyPlanTable.queryWordsByPlan(context, type);
			String lastTheme = "";
			List<Entity.WordEntity> result = new ArrayList<Entity.WordEntity>();
			for (StudyPlanInfo item : datas) {
				// Units A, A, B give: A-entity, word, word, B-entity, word. Words with an empty
				// unit add no extra entity and leave lastTheme unchanged. The grouping depends on
				// queryWordsByPlan returning the words of one unit together; an order of A, B, A
				// would give A two entities.
				if (!TextUtils.isEmpty(item.wordUnit) && !lastTheme.equals(item.wordUnit)) {
					lastTheme = item.wordUnit;
					result.add(new Entity.WordEntity(1, item.wordUnit));
				}
				result.add(new Entity.WordEntity(2, item.wordName, item.wordPinyin, item.wordDesc));
			}
			sendResult(requestId, msg.callback, result);
		}

		/**
		 * Builds one ThemeListItem per lesson, holding its stored plan (null when none), its
		 * material entry and its catalog as progress. Only lessons whose catalog is non-null with
		 * a count above 0 are kept, so the list can be shorter than lessons. A lesson id of 0 is
		 * logged but still looked up.
		 */
		private void doBuildThemeItems(WorkMessage msg) {
			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];
			Context context = (Context) internalData[1];
			List<ThemeLesson> lessons = (List<ThemeLesson>) internalData[2];

			List<ThemeListItem> datas = new ArrayList<ThemeListItem>();
			for (ThemeLesson lesson : lessons) {
				StudyPlanInfo info = StudyPlanTable.queryPlan(context, lesson.id, lesson.dbName, lesson.tableName);
				ThemeListItem item = new ThemeListItem(lesson);
				item.planInfo = info;
				if (lesson.id == 0) {
					LogUtils.log(lesson.name);
				}
				item.detail = MaterialDatabase.getInstance().getEntry(lesson.tableName);
				item.progress = AccountManager2.getInstance().getCatalog(lesson.tableName, lesson.id, -1L);
				if (item.progress != null && item.progress.count > 0) {
					datas.add(item);
				}
			}
			sendResult(requestId, msg.callback, datas);
		}

		private void doGetPlanInfosByIds(WorkMessage msg) {
			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];
			Context context = (Context) internalData[1];
			List<Integer> ids = (List<Integer>) internalData[2];
			List<StudyPlanInfo> datas = StudyPlanTable.queryPlansByIds(context, ids);
			sendResult(requestId, msg.callback, datas);
		}

		/**
		 * Sends the counts from buildPlanConfig unchanged; doInitStudyPlan uses the same
		 * computation to pick its words.
		 */
		private void doGetPlanConfig(WorkMessage msg) {
			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];
			Context context = (Context) internalData[1];

			StudyCounts result = buildPlanConfig(context);
			sendResult(requestId, msg.callback, result);

		}

		/**
		 * When countWordsRange100to1000 returns 0 or less, the daily total passP is split by the
		 * percentage newP into newCount new and passCount review words. Each is then capped by
		 * what exists: temp words from countWordsCount20 and st from countNewWords. For example,
		 * newP 30 and passP 50 give 15 and 35. With temp 20 and st 40 the result is review 20 and
		 * study 30; with temp 40 and st 10 it is study 15 and review 35.
		 */
		private StudyCounts buildPlanConfig(Context context) {
			StudyCounts result = new StudyCounts();

			int recitWords = StudyPlanTable.countWordsRange100to1000(context);

			if (recitWords <= 0) {
				int newP = SettingsStore.getStudyProportion(context);
				int passP = SettingsStore.getCountStudyTotal(context);
				// Integer division truncates: passP 33 with newP 50 gives newCount 16 and
				// passCount 17, so the two parts still add up to passP.
				int newCount = passP * newP / 100;
				int passCount = passP - newCount;

				int temp = StudyPlanTable.countWordsCount20(context);
				int st = StudyPlanTable.countNewWords(context);

				if (temp > passCount) {
					if (st > newCount) {
						result.reviewCount = passCount;
						result.studyCount = newCount;
						result.completedCount = 0;
					} else {
						result.studyCount = newCount;
						if (passP - newCount > temp) {
							result.reviewCount = temp;
						} else {
							result.reviewCount = (passP - newCount);
						}
						result.completedCount = 0;
					}
				} else {
					if (st > newCount) {
						result.reviewCount = temp;
						if (passP - temp > st) {
							result.studyCount = st;
						} else {
							result.studyCount = (passP - temp);
						}
						result.completedCount = 0;
					} else {
						result.reviewCount = temp;
						result.studyCount = st;
						result.completedCount = 0;
					}
				}
				// In this branch totalCount is study plus review, and completedCount is always 0.
				result.totalCount = result.studyCount + result.reviewCount;
			} else {
				// Counts come straight from the table in this branch. studyCount and reviewCount
				// keep whatever value a new StudyCounts starts with.
				result.pendingCount = StudyPlanTable.countWordsRange10000(context);
				result.totalCount = StudyPlanTable.countWordsRange100to200(context);
				result.completedCount = StudyPlanTable.countWordsRange1000(context);
			}

			return result;

		}

		/**
		 * Fire-and-forget. The array has no request id and the Context is at index 0, matching
		 * setStudyPlan, which posts with a null callback; no reply is sent.
		 */
		private void doSetStudyPlan(WorkMessage msg) {
			Object[] internalData = (Object[]) msg.data;

			Context context = (Context) internalData[0];
			int passCount = (Integer) internalData[1];
			int neverCount = (Integer) internalData[2];
			StudyPlanTable.updateWordCountById(context, passCount, neverCount);
		}

		/**
		 * Returns the words for the current session. If queryMidWords finds any, they are sent as
		 * they are. Otherwise up to studyCount new words are marked 100 and up to reviewCount
		 * count-20 words are marked 200, both in the table and in the returned objects, with the
		 * review words appended after the new ones.
		 */
		private void doInitStudyPlan(WorkMessage msg) {

			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];

			Context context = (Context) internalData[1];

			StudyCounts result = buildPlanConfig(context);
			List<StudyPlanInfo> datas = StudyPlanTable.queryMidWords(context);
			if (datas == null || datas.size() == 0) {
				datas = StudyPlanTable.queryNewWordsLimit(context, result.studyCount);
				// Review words are picked only after the new-word update succeeds. If that update
				// fails, the unmarked new words are still sent. If the review update fails, only
				// the new words are sent.
				if (StudyPlanTable.updateWordCounts(context, datas, 100)) {
					for (StudyPlanInfo info : datas) {
						info.wordLearnCount = 100;
					}
					List<StudyPlanInfo> plans = StudyPlanTable.queryWordsCount20Limit(context, result.reviewCount);
					if (StudyPlanTable.updateWordCounts(context, plans, 200)) {
						for (StudyPlanInfo info : plans) {
							info.wordLearnCount = 200;
						}
						datas.addAll(plans);
					} else {
						LogUtils.logFailure();
					}
				} else {
					LogUtils.logFailure();
				}
			}
			sendResult(requestId, msg.callback, datas);
		}

		/**
		 * The list returned by queryAllPlans is sorted in place with a PlanComparator built from
		 * this handler, then sent.
		 */
		private void doGetSortedPlanList(WorkMessage msg) {
			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];
			Context context = (Context) internalData[1];
			List<StudyPlanInfo> datas = StudyPlanTable.queryAllPlans(context);
			Collections.sort(datas, new PlanComparator(this));

			sendResult(requestId, msg.callback, datas);
		}

		private void doQueryStudyPlanInfo(WorkMessage msg) {
			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];
			Context context = (Context) internalData[1];
			int id = (Integer) internalData[2];
			String dbName = (String) internalData[3];
			String lessonName = (String) internalData[4];
			StudyPlanInfo info = StudyPlanTable.queryPlan(context, id, dbName, lessonName);

			sendResult(requestId, msg.callback, info);
		}

		/**
		 * Uses the same argument layout as doQueryStudyPlanInfo, but looks the key up through
		 * NewWordDao.findFavoriteByDict and replies with a FavoriteInfo.
		 */
		private void doQueryFavorite(WorkMessage msg) {
			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];
			Context context = (Context) internalData[1];
			int id = (Integer) internalData[2];
			String dbName = (String) internalData[3];
			String lessonName = (String) internalData[4];
			FavoriteInfo info = NewWordDao.findFavoriteByDict(context, id, dbName, lessonName);

			sendResult(requestId, msg.callback, info);
		}

		/**
		 * Deletes the plan and its words, then writes position 0 under ("Dict", "study_plan", id)
		 * whether or not the delete succeeded. The callback gets only the delete result.
		 */
		private void doRemoveStudyPlan(WorkMessage msg) {
			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];
			Context context = (Context) internalData[1];
			int id = (Integer) internalData[2];

			boolean result = StudyPlanTable.deletePlanAndWords(context, id);

			NewWordDao.saveOrUpdatePosition(context, "Dict", "study_plan", id, 0);

			sendResult(requestId, msg.callback, result);
		}

		/**
		 * Builds a plan the same way as doResetStudyPlan but sends a single reply: the new plan id
		 * on success, or -1 on any failure. When detailDb was missing, it also copies the material
		 * entry's name into an empty name field.
		 */
		private void doAddStudyPlanInfo(WorkMessage msg) {
			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];
			Context context = (Context) internalData[1];
			StudyPlanInfo info = (StudyPlanInfo) internalData[2];

			if (info.bookId == 0 || TextUtils.isEmpty(info.dbName) || TextUtils.isEmpty(info.tableName)) {
				LogUtils.log("id:" + info.bookId + " dbName:" + info.dbName + " tableName" + info.tableName);
				sendResult(requestId, msg.callback, -1);
				return;
			}

			if (TextUtils.isEmpty(info.detailDb)) {
				EntryItem mi = MaterialDatabase.getInstance().getEntry(info.tableName);
				if (mi == null) {
					sendResult(requestId, msg.callback, -1);
					return;
				}
				info.detailDb = mi.detailDb;
				if (TextUtils.isEmpty(info.name)) {
					info.name = mi.name;
				}
			}

			int id = StudyPlanTable.insertPlan(context, info);
			if (id == 0) {
				sendResult(requestId, msg.callback, -1);
				return;
			}
			if (info.dbName.equals("datum")) {
				if (AccountManager2.getInstance().isUnavailable(info.dbName)) {
					LogUtils.log("table bu ke yong");
					sendResult(requestId, msg.callback, -1);
				} else {
					CatalogInfo catalogInfo = AccountManager2.getInstance().getCatalog(info.tableName, info.bookId, -1L);
					if (catalogInfo != null && catalogInfo.groups != null && catalogInfo.groups.size() > 0) {
						List<StudyPlanInfo> plans = new ArrayList<StudyPlanInfo>();
						for (ThemeGroup group : catalogInfo.groups) {
							for (WordEntry it : group.entries) {
								plans.add(new StudyPlanInfo(it, id, group.title, info.name, info.detailDb));
							}
						}
						if (StudyPlanTable.insertWords(context, plans) > 0) {
							sendResult(requestId, msg.callback, id);
						} else {
							sendResult(requestId, msg.callback, -1);
						}
					} else {
						LogUtils.logFailure();
						sendResult(requestId, msg.callback, -1);
					}
				}

			} else {
				LogUtils.log(info.dbName);
				sendResult(requestId, msg.callback, -1);
				return;
			}
		}

		/**
		 * Creates a plan and reports progress as plain integers: -1 on failure, 1 once the word
		 * rows are built, 2 once they are inserted, 3 to 99 at 10 ms intervals, and finally id +
		 * 100. A final value is at least 100 when the id is positive; plan id 7, for example, ends
		 * with 107.
		 */
		private void doResetStudyPlan(WorkMessage msg) {

			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];
			Context context = (Context) internalData[1];
			StudyPlanInfo info = (StudyPlanInfo) internalData[2];

			if (info.bookId == 0 || TextUtils.isEmpty(info.dbName) || TextUtils.isEmpty(info.tableName)) {
				LogUtils.log("id:" + info.bookId + " dbName:" + info.dbName + " tableName" + info.tableName);
				sendResult(requestId, msg.callback, -1);
				return;
			}

			if (TextUtils.isEmpty(info.detailDb)) {
				EntryItem mi = MaterialDatabase.getInstance().getEntry(info.tableName);
				if (mi == null) {
					sendResult(requestId, msg.callback, -1);
					return;
				}
				info.detailDb = mi.detailDb;
			}

			int id = StudyPlanTable.insertPlan(context, info);
			if (id == 0) {
				sendResult(requestId, msg.callback, -1);
				return;
			}
			if (info.dbName.equals("datum")) {
				if (AccountManager2.getInstance().isUnavailable(info.dbName)) {
					LogUtils.log("table bu ke yong");
					sendResult(requestId, msg.callback, -1);
					return;
				} else {
					CatalogInfo catalogInfo = AccountManager2.getInstance().getCatalog(info.tableName, info.bookId, -1L);
					if (catalogInfo != null && catalogInfo.groups != null && catalogInfo.groups.size() > 0) {
						List<StudyPlanInfo> plans = new ArrayList<StudyPlanInfo>();
						for (ThemeGroup group : catalogInfo.groups) {
							for (WordEntry it : group.entries) {
								plans.add(new StudyPlanInfo(it, id, group.title, info.name, info.detailDb));
							}
						}
						// 1 is sent before insertWords runs, so the caller sees progress while the
						// rows are written.
						sendResult(requestId, msg.callback, 1);
						if (StudyPlanTable.insertWords(context, plans) > 0) {
							sendResult(requestId, msg.callback, 2);
						} else {
							sendResult(requestId, msg.callback, -1);
							return;
						}

						// progress values 3..99, the final result is the plan id plus 100
						for (int i = 3; i < 100; i++) {
							sendResult(requestId, msg.callback, i);
							GlobalUtils.sleep(10);
						}
					} else {
						LogUtils.logFailure();
						sendResult(requestId, msg.callback, -1);
						return;
					}

				}

			} else {
				LogUtils.log(info.dbName);
				sendResult(requestId, msg.callback, -1);
				return;
			}
			sendResult(requestId, msg.callback, id + 100);

		}

		/**
		 * Deletes each favorite's id from NewWordTable and tries any failed id once more. A second
		 * failure is logged and sets the result to false, but the loop goes on with the remaining
		 * ids. An empty list gives true.
		 */
		private void doCheckAllFavorites(WorkMessage msg) {
			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];
			Context context = (Context) internalData[1];
			List<FavoriteInfo> favorites = (List<FavoriteInfo>) internalData[2];
			boolean result = true;
			for (int i = 0; i < favorites.size(); i++) {

				if (NewWordTable.deleteWordById(context, favorites.get(i).id)) {
				} else {
					if (i >= favorites.size())
						continue;
					if (!NewWordTable.deleteWordById(context, favorites.get(i).id)) {
						LogUtils.logFailure();
						result = false;
					}
				}
			}
			sendResult(requestId, msg.callback, result);
		}

		/**
		 * Sets the description of entry id to the given text through NewWordDao.updateDescription.
		 * checkFavoriteNamed posts this request even when its callback is null.
		 */
		private void doCheckFavoriteNamed(WorkMessage msg) {
			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];
			Context context = (Context) internalData[1];
			int id = (Integer) internalData[2];
			String name = (String) internalData[3];

			boolean result = NewWordDao.updateDescription(context, id, name);
			sendResult(requestId, msg.callback, result);
		}

		/**
		 * Deletes one entry by id through NewWordDao.deleteWordEntryById and sends whether that
		 * succeeded.
		 */
		private void doCheckFavoriteFlag(WorkMessage msg) {
			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];
			Context context = (Context) internalData[1];
			int id = (Integer) internalData[2];

			boolean result = NewWordDao.deleteWordEntryById(context, id);
			sendResult(requestId, msg.callback, result);
		}

		/**
		 * Same loop as doCheckAllFavorites, but deletes through NewWordDao.deleteById: one retry
		 * per failed id, and the result is true only if every id was removed.
		 */
		private void doCheckFavoritesExist(WorkMessage msg) {
			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];
			Context context = (Context) internalData[1];
			List<FavoriteInfo> favorites = (List<FavoriteInfo>) internalData[2];
			boolean result = true;
			for (int i = 0; i < favorites.size(); i++) {

				if (NewWordDao.deleteById(context, favorites.get(i).id)) {
				} else {
					if (i >= favorites.size())
						continue;
					if (!NewWordDao.deleteById(context, favorites.get(i).id)) {
						LogUtils.logFailure();
						result = false;
					}
				}
			}

			sendResult(requestId, msg.callback, result);
		}

		/**
		 * Sends the total row count of NewWordTable as an int.
		 */
		private void doGetItemCount(WorkMessage msg) {

			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];

			Context context = (Context) internalData[1];
			int result = NewWordTable.getWordCount(context);
			sendResult(requestId, msg.callback, result);
		}

		/**
		 * Favorites with bookType 6 or 7 get a count from getNameCounts, keyed by groupId and
		 * stored as a string, or "0" when there is no entry. Other types keep their count. The Map
		 * is raw, so the lookup relies on equals between the boxed groupId and the map's keys.
		 */
		private void doLoadFavoriteDetails(WorkMessage msg) {

			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];

			Context context = (Context) internalData[1];
			ArrayList<FavoriteInfo> datas = NewWordDao.getFavoritesByType(context);

			Map countMap = NewWordDao.getNameCounts(context);

			for (FavoriteInfo info : datas) {
				if (info.bookType == 6 || info.bookType == 7) {
					if (countMap.get(info.groupId) != null) {
						info.count = countMap.get(info.groupId) + "";
					} else {
						info.count = "0";
					}

				}

			}
			sendResult(requestId, msg.callback, datas);
		}

		/**
		 * Does the same counting as doLoadFavoriteDetails, over getFavoritesDeduped. Entries with
		 * bookType 5 also get the total NewWordTable word count, which is queried again for each
		 * such entry.
		 */
		private void doLoadFavoriteList(WorkMessage msg) {

			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];

			Context context = (Context) internalData[1];
			ArrayList<FavoriteInfo> datas = NewWordDao.getFavoritesDeduped(context);

			Map countMap = NewWordDao.getNameCounts(context);

			for (FavoriteInfo info : datas) {
				if (info.bookType == 6 || info.bookType == 7) {
					if (countMap.get(info.groupId) != null) {
						info.count = countMap.get(info.groupId) + "";
					} else {
						info.count = "0";
					}
				} else if (info.bookType == 5) {
					info.count = NewWordTable.getWordCount(context) + "";
				}
			}
			sendResult(requestId, msg.callback, datas);
		}

		/**
		 * Inserts the favorite and turns the returned int into a boolean: above 0 is true, 0 or
		 * below is false. doCountFavorite does the same insert but sends the raw int.
		 */
		private void doHasFavorite(WorkMessage msg) {

			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];

			Context context = (Context) internalData[1];
			FavoriteInfo item = (FavoriteInfo) internalData[2];

			int result = NewWordDao.insertFavorite(context, item);
			if (result > 0) {
				sendResult(requestId, msg.callback, true);
			} else {
				sendResult(requestId, msg.callback, false);
			}
		}

		private void doCountFavorite(WorkMessage msg) {
			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];

			Context context = (Context) internalData[1];
			FavoriteInfo item = (FavoriteInfo) internalData[2];

			int result = NewWordDao.insertFavorite(context, item);

			sendResult(requestId, msg.callback, result);
		}

		/**
		 * Sets studyPlan on each caller-supplied item in place, keyed by catalog id, material data
		 * and tableName, and sends the same list object back.
		 */
		private void doFillMaterialCatalog(WorkMessage msg) {

			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];

			Context context = (Context) internalData[1];

			List<CatalogItem> outPuts = (List<CatalogItem>) internalData[2];

			for (CatalogItem item : outPuts) {
				item.studyPlan = StudyPlanTable.queryPlan(context, item.catalog.id, item.material.data, item.material.tableName);
			}
			sendResult(requestId, msg.callback, outPuts);
		}

		/**
		 * Turns every NewWordTable row into a FavoriteInfo tagged with bookType 5, the same type
		 * that doLoadFavoriteList gives a word count. No count is set on these.
		 */
		private void doLoadFavorites(WorkMessage msg) {
			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];

			Context context = (Context) internalData[1];

			List<NewWordTable.WordEntry> entries = NewWordTable.getAllWords(context);

			List<FavoriteInfo> favorites = new ArrayList<FavoriteInfo>();
			for (NewWordTable.WordEntry it : entries) {
				FavoriteInfo favorite = new FavoriteInfo();
				favorite.wordTime = it.time;
				favorite.word = it.word;
				favorite.pinyin = it.pinyin;
				favorite.wordType = it.type;
				favorite.id = it.wordId;
				favorite.bookType = 5;

				favorites.add(favorite);
			}
			sendResult(requestId, msg.callback, favorites);
		}

		private void doLoadFavoritesByName(WorkMessage msg) {
			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];

			Context context = (Context) internalData[1];
			String name = (String) internalData[2];

			ArrayList<FavoriteInfo> favorites = NewWordDao.findFavoritesByName(context, name);

			sendResult(requestId, msg.callback, favorites);
		}

		/**
		 * Deletes the entry with this id through NewWordDao.deleteById and sends the boolean
		 * result.
		 */
		private void doCheckFavoriteId(WorkMessage msg) {

			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];

			Context context = (Context) internalData[1];
			int id = (Integer) internalData[2];

			boolean result = NewWordDao.deleteById(context, id);

			sendResult(requestId, msg.callback, result);
		}

		/**
		 * Clears every row of NewWordTable through deleteAllWords and sends whether that
		 * succeeded.
		 */
		private void doCheckSyncState(WorkMessage msg) {
			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];

			Context context = (Context) internalData[1];
			boolean result = NewWordTable.deleteAllWords(context);
			sendResult(requestId, msg.callback, result);
		}

		/**
		 * Deletes one NewWordTable row by id and sends the boolean result.
		 */
		private void doCheckItemFlag(WorkMessage msg) {
			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];

			Context context = (Context) internalData[1];
			int id = (Integer) internalData[2];
			boolean result = NewWordTable.deleteWordById(context, id);

			sendResult(requestId, msg.callback, result);
		}

		/**
		 * Pinyin is looked up only when it is empty and GlobalUtils.countChars reports exactly one
		 * character; longer words are stored as given. saveItemNoCallback also reaches this
		 * method, with a null callback and request id 0.
		 */
		private void doSaveItem(WorkMessage msg) {
			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];

			Context context = (Context) internalData[1];
			NewWordTable.WordEntry newWord = (NewWordTable.WordEntry) internalData[2];

			// fill in a missing meaning from the dictionary
			if (TextUtils.isEmpty(newWord.pinyin) && GlobalUtils.countChars(newWord.word) == 1) {
				newWord.pinyin = DictDatabase.getInstance().query(newWord.word, 32L).pinyin;
			}

			boolean result = NewWordTable.insertWord(context, newWord);
			sendResult(requestId, msg.callback, result);
		}

		/**
		 * Takes the data and the callback separately instead of the message. It deletes the
		 * entries matching the given text through NewWordDao.deleteWordByText.
		 */
		private void doCheckFavoriteName(Object requestData, Object callback) {

			Object[] internalData = (Object[]) requestData;

			int requestId = (Integer) internalData[0];

			Context context = (Context) internalData[1];

			String word = (String) internalData[2];

			boolean result = NewWordDao.deleteWordByText(context, word);

			sendResult(requestId, callback, result);
		}

		/**
		 * Stores the favorite through NewWordDao.saveFavorite and sends the boolean result.
		 */
		private void doCheckFavorite(WorkMessage msg) {
			Object[] internalData = (Object[]) msg.data;
			int requestId = (Integer) internalData[0];
			Context context = (Context) internalData[1];
			FavoriteInfo favorite = (FavoriteInfo) internalData[2];
			boolean result = NewWordDao.saveFavorite(context, favorite);
			sendResult(requestId, msg.callback, result);
		}

		/**
		 * Sends whatever NewWordDao.findWordEntry returns for the text, including a miss, without
		 * checking it.
		 */
		private void doGetFavoriteByName(Object requestData, Object callback) {

			Object[] internalData = (Object[]) requestData;

			int requestId = (Integer) internalData[0];

			Context context = (Context) internalData[1];

			String word = (String) internalData[2];

			sendResult(requestId, callback, NewWordDao.findWordEntry(context, word));
		}

		/**
		 * Passes the caller's list to NewWordDao.validateFavorites and sends its boolean result.
		 */
		private void doCheckFavorites(WorkMessage msg) {
			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];

			Context context = (Context) internalData[1];

			List<FavoriteInfo> datas = (List<FavoriteInfo>) internalData[2];

			boolean result = NewWordDao.validateFavorites(context, datas);
			sendResult(requestId, msg.callback, result);
		}

		/**
		 * The boolean at index 2 is passed to MomentDao.queryAll as showPrivate; the reply is the
		 * resulting list of Moment objects.
		 */
		private void doListItems(WorkMessage msg) {
			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];

			Context context = (Context) internalData[1];

			boolean showPrivate = (Boolean) internalData[2];

			ArrayList<Moment> momentList = MomentDao.queryAll(context, showPrivate);
			sendResult(requestId, msg.callback, momentList);
		}

		/**
		 * Sends the single Moment that queryById returns for the id.
		 */
		private void doGetItem(WorkMessage msg) {
			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];
			Context context = (Context) internalData[1];
			int momentId = (Integer) internalData[2];

			Moment momentList = MomentDao.queryById(context, momentId);
			sendResult(requestId, msg.callback, momentList);
		}

		/**
		 * The third element must be a Moment, because it is cast here although getItemUri accepts
		 * any Object. The Uri returned by insert3 is sent back.
		 */
		private void doGetItemUri(WorkMessage msg) {
			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];
			Context context = (Context) internalData[1];
			Moment item = (Moment) internalData[2];

			Uri uri = MomentDao.insert3(context, item);
			sendResult(requestId, msg.callback, uri);
		}

		/**
		 * The row is chosen by the Moment's own id field. The update count from update3 is sent
		 * back.
		 */
		private void doUpdateItemIndex(WorkMessage msg) {
			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];
			Moment item = (Moment) internalData[2];
			int momentId = item.id;
			int updateCount = MomentDao.update3((Context)internalData[1], item, momentId);
			sendResult(requestId, msg.callback, updateCount);
		}

		/**
		 * Reached through OP_ITEM_COUNT. It deletes the moment with this id and sends the count
		 * returned by deleteById.
		 */
		private void doRemoveItem(WorkMessage msg) {
			Object[] internalData = (Object[]) msg.data;

			int requestId = (Integer) internalData[0];
			Context context = (Context) internalData[1];
			int item = (Integer) internalData[2];

			int updateCount = MomentDao.deleteById(context, item);
			sendResult(requestId, msg.callback, updateCount);
		}
	}

	/**
	 * A call from a thread other than the main looper's is only logged, not refused. The instance
	 * is created on the first call with that Context, and later calls return it unchanged whatever
	 * Context they pass.
	 */
	public static AsyncDictDatabase getInstance(Context context) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			LogUtils.log("This can only call by UI Thread!");
		}
		if (instance == null) {
			instance = new AsyncDictDatabase(context);
		}
		return instance;
	}

	/**
	 * Like most posting methods below, a null callback drops the request without posting it, so no
	 * database work happens.
	 */
	public void loadFavorites(int requestId, Context context, DataCallback callback) {

		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[2];
		internalData[0] = requestId;
		internalData[1] = context;
		workHandler.post(OP_LOAD_FAVORITES, internalData, callback);
	}

	public void loadFavoritesByName(int requestId, Context context, String mLibName, DataCallback callback) {

		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[3];
		internalData[0] = requestId;
		internalData[1] = context;
		internalData[2] = mLibName;
		workHandler.post(OP_LOAD_FAVORITES_BY_NAME, internalData, callback);
	}

	public void checkSyncState(int requestId, Context context, DataCallback callback) {

		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[2];
		internalData[0] = requestId;
		internalData[1] = context;
		workHandler.post(OP_CHECK_SYNC_STATE, internalData, callback);
	}

	public void checkFavoriteId(int requestId, Context context, int id, DataCallback callback) {

		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[3];
		internalData[0] = requestId;
		internalData[1] = context;
		internalData[2] = id;
		workHandler.post(OP_CHECK_FAVORITE_ID, internalData, callback);
	}

	public void checkFavoriteFlag(int requestId, Context context, int id, DataCallback callback) {

		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[3];
		internalData[0] = requestId;
		internalData[1] = context;
		internalData[2] = id;
		workHandler.post(OP_CHECK_FAVORITE_FLAG, internalData, callback);
	}

	public void removeStudyPlan(int requestId, Context context, int id, DataCallback callback) {

		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[3];
		internalData[0] = requestId;
		internalData[1] = context;
		internalData[2] = id;
		workHandler.post(OP_REMOVE_STUDY_PLAN, internalData, callback);
	}

	public void checkItemFlag(int requestId, Context context, int id, DataCallback callback) {

		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[3];
		internalData[0] = requestId;
		internalData[1] = context;
		internalData[2] = id;
		workHandler.post(OP_CHECK_ITEM_FLAG, internalData, callback);
	}

	public void saveItem(int requestId, Context context, NewWordTable.WordEntry newWord, DataCallback callback) {

		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[3];
		internalData[0] = requestId;
		internalData[1] = context;
		internalData[2] = newWord;
		workHandler.post(OP_SAVE_ITEM, internalData, callback);
	}

	/**
	 * Posts with request id 0 and a null callback, so the word is saved with no reply. Unlike
	 * saveItem, it does not drop the request when there is no callback.
	 */
	public void saveItemNoCallback(Context context, NewWordTable.WordEntry newWord) {

		Object[] internalData = new Object[3];
		internalData[0] = 0;
		internalData[1] = context;
		internalData[2] = newWord;
		workHandler.post(OP_SAVE_ITEM, internalData, null);
	}

	public void checkFavoriteName(int requestId, Context context, String name, DataCallback callback) {

		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[3];
		internalData[0] = requestId;
		internalData[1] = context;
		internalData[2] = name;
		workHandler.post(OP_CHECK_FAVORITE_NAME, internalData, callback);
	}

	public void checkFavorite(int requestId, Context context, FavoriteInfo item, DataCallback callback) {

		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[3];
		internalData[0] = requestId;
		internalData[1] = context;
		internalData[2] = item;
		workHandler.post(OP_CHECK_FAVORITE, internalData, callback);
	}

	public void getFavoriteByName(int requestId, Context context, String name, DataCallback callback) {

		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[3];
		internalData[0] = requestId;
		internalData[1] = context;
		internalData[2] = name;
		workHandler.post(OP_GET_FAVORITE_BY_NAME, internalData, callback);
	}

	public void checkFavorites(int requestId, Context context, List<FavoriteInfo> datas, DataCallback callback) {

		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[3];
		internalData[0] = requestId;
		internalData[1] = context;
		internalData[2] = datas;
		workHandler.post(OP_CHECK_FAVORITES, internalData, callback);
	}

	/**
	 * The FavoriteInfo named id is the item to insert; the callback receives the raw int from
	 * insertFavorite.
	 */
	public void countFavorite(int requestId, Context context, FavoriteInfo id, DataCallback callback) {

		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[3];
		internalData[0] = requestId;
		internalData[1] = context;
		internalData[2] = id;
		workHandler.post(OP_COUNT_FAVORITE, internalData, callback);
	}

	/**
	 * Returns a List<CatalogItem> through the callback.
	 * 
	 * @param requestId
	 * @param datas
	 * @param callback
	 */
	public void fillMaterialCatalog(int requestId, Context context, List<CatalogItem> datas, DataCallback callback) {

		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[3];
		internalData[0] = requestId;
		internalData[1] = context;
		internalData[2] = datas;
		workHandler.post(OP_FILL_MATERIAL_CATALOG, internalData, callback);
	}

	/**
	 * Returns a List<ThemeListItem> through the callback.
	 * 
	 * @param requestId
	 * @param datas
	 * @param callback
	 */
	public void buildThemeItems(int requestId, Context context, List<ThemeLesson> datas, DataCallback callback) {

		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[3];
		internalData[0] = requestId;
		internalData[1] = context;
		internalData[2] = datas;
		workHandler.post(OP_BUILD_THEME_ITEMS, internalData, callback);
	}

	public void hasFavorite(int requestId, Context context, FavoriteInfo item, DataCallback callback) {

		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[3];
		internalData[0] = requestId;
		internalData[1] = context;
		internalData[2] = item;
		workHandler.post(OP_HAS_FAVORITE, internalData, callback);
	}

	public void loadFavoriteDetails(int requestId, Context context, DataCallback callback) {

		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[2];
		internalData[0] = requestId;
		internalData[1] = context;
		workHandler.post(OP_LOAD_FAVORITE_DETAILS, internalData, callback);
	}

	public void loadFavoriteList(int requestId, Context context, DataCallback callback) {

		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[2];
		internalData[0] = requestId;
		internalData[1] = context;
		workHandler.post(OP_LOAD_FAVORITE_LIST, internalData, callback);
	}

	public void getItemCount(int requestId, Context context, DataCallback callback) {

		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[2];
		internalData[0] = requestId;
		internalData[1] = context;
		workHandler.post(OP_GET_ITEM_COUNT, internalData, callback);
	}

	public void checkFavoritesExist(int requestId, Context context, List<FavoriteInfo> datas, DataCallback callback) {
		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[3];
		internalData[0] = requestId;
		internalData[1] = context;
		internalData[2] = datas;
		workHandler.post(OP_CHECK_FAVORITES_EXIST, internalData, callback);
	}

	public void checkAllFavorites(int requestId, Context context, List<FavoriteInfo> datas, DataCallback callback) {
		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[3];
		internalData[0] = requestId;
		internalData[1] = context;
		internalData[2] = datas;
		workHandler.post(OP_CHECK_ALL_FAVORITES, internalData, callback);
	}

	/**
	 * This method has no null-callback check, so the update is posted even when callback is null.
	 */
	public void checkFavoriteNamed(int requestId, Context context, int id, String word, DataCallback callback) {
		Object[] internalData = new Object[4];
		internalData[0] = requestId;
		internalData[1] = context;
		internalData[2] = id;
		internalData[3] = word;
		workHandler.post(OP_CHECK_FAVORITE_NAMED, internalData, callback);
	}

	/**
	 * The callback is called many times for one request, with -1, then 1 to 99, then id + 100, so
	 * it has to treat values below 100 as progress.
	 */
	public void resetStudyPlan(int requestId, Context context, StudyPlanInfo item, DataCallback callback) {
		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[3];
		internalData[0] = requestId;
		internalData[1] = context;
		internalData[2] = item;
		workHandler.post(OP_RESET_STUDY_PLAN, internalData, callback);
	}

	/**
	 * The callback receives one Integer[] {index, status} per report and a final {0, 1}. The items
	 * in datas are changed in place as plans are created.
	 */
	public void planThemeItems(int requestId, Context context, List<ThemeListItem> datas, DataCallback callback) {

		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[3];
		internalData[0] = requestId;
		internalData[1] = context;
		internalData[2] = datas;
		workHandler.post(OP_PLAN_THEME_ITEMS, internalData, callback);
	}

	/**
	 * Sends a single reply: the new plan id, or -1 if any check or insert fails.
	 */
	public void addStudyPlanInfo(int requestId, Context context, StudyPlanInfo item, DataCallback callback) {

		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[3];
		internalData[0] = requestId;
		internalData[1] = context;
		internalData[2] = item;
		workHandler.post(OP_ADD_STUDY_PLAN_INFO, internalData, callback);
	}

	public void queryFavorite(int requestId, Context context, int itemId, String dbName, String tableName, DataCallback callback) {

		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[5];
		internalData[0] = requestId;
		internalData[1] = context;
		internalData[2] = itemId;
		internalData[3] = dbName;
		internalData[4] = tableName;
		workHandler.post(OP_QUERY_FAVORITE, internalData, callback);
	}

	public void queryStudyPlanInfo(int requestId, Context context, int itemId, String dbName, String tableName, DataCallback callback) {

		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[5];
		internalData[0] = requestId;
		internalData[1] = context;
		internalData[2] = itemId;
		internalData[3] = dbName;
		internalData[4] = tableName;
		workHandler.post(OP_QUERY_STUDY_PLAN_INFO, internalData, callback);
	}

	public void getSortedPlanList(int requestId, Context context, DataCallback callback) {

		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[2];
		internalData[0] = requestId;
		internalData[1] = context;
		workHandler.post(OP_SORTED_PLAN_LIST, internalData, callback);
	}

	public void initStudyPlan(int requestId, Context context, DataCallback callback) {

		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[2];
		internalData[0] = requestId;
		internalData[1] = context;
		workHandler.post(OP_INIT_STUDY_PLAN, internalData, callback);
	}

	/**
	 * The layout differs from the other methods: the Context is at index 0, there is no request
	 * id, and the callback is null, as doSetStudyPlan expects.
	 */
	public void setStudyPlan(Context context, int passCount, int neverCount) {
		Object[] internalData = new Object[3];
		internalData[0] = context;
		internalData[1] = passCount;
		internalData[2] = neverCount;
		workHandler.post(OP_SET_STUDY_PLAN, internalData, null);
	}

	public void getPlanConfig(int requestId, Context context, DataCallback callback) {
		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[2];
		internalData[0] = requestId;
		internalData[1] = context;
		workHandler.post(OP_GET_PLAN_CONFIG, internalData, callback);
	}

	public void getPlanInfosByIds(int requestId, Context context, List<Integer> ids, DataCallback callback) {
		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[3];
		internalData[0] = requestId;
		internalData[1] = context;
		internalData[2] = ids;
		workHandler.post(OP_GET_PLAN_INFOS_BY_IDS, internalData, callback);
	}

	public void getPlanEntities(int requestId, Context context, int type, DataCallback callback) {
		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[3];
		internalData[0] = requestId;
		internalData[1] = context;
		internalData[2] = type;
		workHandler.post(OP_GET_PLAN_ENTITIES, internalData, callback);
	}

	/**
	 * The worker reads planId and index as type and flag for updateWordCountByOldValue.
	 */
	public void checkPlanFlag(int requestId, Context context, int planId, int index, DataCallback callback) {
		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[4];
		internalData[0] = requestId;
		internalData[1] = context;
		internalData[2] = planId;
		internalData[3] = index;
		workHandler.post(OP_CHECK_PLAN_FLAG, internalData, callback);
	}

	public void listItems(int requestId, Context context, boolean flag, DataCallback callback) {
		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[3];
		internalData[0] = requestId;
		internalData[1] = context;
		internalData[2] = flag;
		workHandler.post(OP_LIST_ITEMS, internalData, callback);
	}

	public void getItem(int requestId, Context context, int id, DataCallback callback) {
		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[3];
		internalData[0] = requestId;
		internalData[1] = context;
		internalData[2] = id;
		workHandler.post(OP_GET_ITEM, internalData, callback);
	}

	/**
	 * uri must actually be a Moment to insert; the reply is the Uri that MomentDao.insert3
	 * returns.
	 */
	public void getItemUri(int requestId, Context context, Object uri, DataCallback callback) {
		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[3];
		internalData[0] = requestId;
		internalData[1] = context;
		internalData[2] = uri;
		workHandler.post(OP_ITEM_URI, internalData, callback);
	}

	/**
	 * selection must be a Moment, and its id field chooses the row to update.
	 */
	public void updateItemIndex(int requestId, Context context, Object selection, DataCallback callback) {
		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[3];
		internalData[0] = requestId;
		internalData[1] = context;
		internalData[2] = selection;
		workHandler.post(OP_UPDATE_ITEM_INDEX, internalData, callback);
	}

	/**
	 * Posted under OP_ITEM_COUNT, which handle routes to doRemoveItem.
	 */
	public void removeItem(int requestId, Context context, int id, DataCallback callback) {
		if (callback == null) {
			return;
		}
		Object[] internalData = new Object[3];
		internalData[0] = requestId;
		internalData[1] = context;
		internalData[2] = id;
		workHandler.post(OP_ITEM_COUNT, internalData, callback);
	}

	/**
	 * Private, so instances are created only through getInstance. The worker is started here,
	 * before getInstance returns the new instance.
	 */
	private AsyncDictDatabase(Context context) {
		super(context);
		workHandler.start();
	}

}
