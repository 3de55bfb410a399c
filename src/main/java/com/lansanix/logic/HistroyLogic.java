/*
 * Keeps up to ten recent search strings, newest first, mirrored to a serialized list file in the
 * current user's private directory taken from GlobalLogic. Construction and userStateChange reload
 * that file, so the list follows whoever is logged in. Each successful add, and each remove,
 * rewrites the whole file. The mutators are synchronized, but loading and reading are not.
 */
package com.lansanix.logic;

import com.lansanix.utils.IOTools;
import com.lansanix.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地存储一下搜索记录
 * 
 */
public class HistroyLogic {

	private static final String TAG = "HistroyLogic";

	private static HistroyLogic mHistroyLogic;

	private List<String> items;

	private boolean isDirty;

	private static final String FILE_BUY_LIST_NAME = "car_ids_history.lis";

	public static HistroyLogic getInstance() {
		if (mHistroyLogic == null) {
			mHistroyLogic = new HistroyLogic();
		}
		return mHistroyLogic;
	}

	/**
	 * The first getInstance reads GlobalLogic.getPrivateConfigPath, so GlobalLogic.init should
	 * already have run.
	 */
	private HistroyLogic() {
		items = new ArrayList<String>();

		loadData();
	}

	/**
	 * 刷新本地数据
	 */
	public void unInit() {
		refreshLocalData();
	}

	/**
	 * 用户状态改变时,重新装载当前用户的记录文件
	 */
	public void userStateChange() {
		isDirty = true;
		loadData();
	}

	/**
	 * 获取当前的列表
	 * 
	 * @return
	 */
	public List<String> getHistoryItems() {
		// Returns a copy, so callers cannot change the stored list.
		List<String> list = new ArrayList<String>();
		list.addAll(items);
		return list;
	}

	/**
	 * 添加一个新的记录
	 * 
	 * @param item
	 *            查询关键字
	 */
	public synchronized void addItem(String item) {
		// A duplicate is rejected without being moved to the front, and the file is not rewritten.
		if (findItem(item)) {
			Logger.e("--->UN 添加一条历史记录失败,数据已经存在!");
		} else {
			items.add(0, item);
			Logger.i(TAG, "--->UN 添加一条历史记录! item sieze : " + items.size());

			// Example: the 11th distinct add makes the size 11, so index 10, the oldest entry, is
			// dropped and 10 remain.
			if (items.size() > 10) {
				items.remove(10);
			}

			refreshLocalData();
		}

	}

	/**
	 * 移出指定的历史记录
	 * 
	 * @param item
	 */
	public synchronized void remove(String item) {
		// The file is rewritten even when the item was absent.
		boolean flg = items.remove(item);
		Logger.i(TAG, "--->UN 移出一条历史记录. 状态：" + flg + ", item sieze : " + items.size());
		refreshLocalData();
	}

	/**
	 * 清空列表
	 */
	public synchronized void deleteAll() {
		// The file is deleted rather than overwritten with an empty list.
		items.clear();

		String path = GlobalLogic.getInstance().getPrivateConfigPath() + FILE_BUY_LIST_NAME;
		File file = new File(path);

		if (file.exists()) {
			boolean flg = file.delete();
			Logger.i(TAG, "--->UN 删除本地文件,并清空数据. 状态：" + flg + " item sieze : " + items.size());
		}
	}

	/**
	 * 查询是否已经存在该数据
	 * 
	 * @param item
	 * @return
	 */
	private boolean findItem(String item) {
		boolean found = false;
		for (int i = 0; i < items.size(); i++) {
			if (item.equals(items.get(i))) {
				found = true;
				break;
			}
		}

		return found;
	}

	private void loadData() {
		items.clear();

		String path = GlobalLogic.getInstance().getPrivateConfigPath() + FILE_BUY_LIST_NAME;
		File file = new File(path);

		if (file.exists()) {
			// 发现本地记录,进行数据装载

			try {
				// A file holding a non-List, or a null read, throws inside this try (a cast or
				// addAll failure), which leads to the file being deleted below.
				List<String> list = (List<String>) IOTools.readObject(file);
				items.addAll(list);
				isDirty = false;
				Logger.i(TAG, "--->UN 发现本地历史记录,并装载完成. item sieze : " + items.size());

			} catch (Exception e) {
				Logger.e(TAG, "--->UN 本地历史记录文件类型转换异常! item sieze : " + items.size());

				// 发生类型转换异常,删除文件.
				boolean flg = file.delete();

				Logger.i(TAG, "--->UN 发现本地历史记录,装载出错,执行删除该文件操作. 删除状态：" + flg + " item sieze : " + items.size());
				isDirty = false;
			}

		} else {
			Logger.i(TAG, "--->UN 本地历史记录不存在. item sieze : " + items.size());

			// 不存在本地文件..
			isDirty = false;
		}

	}

	private void refreshLocalData() {
		String path = GlobalLogic.getInstance().getPrivateConfigPath() + FILE_BUY_LIST_NAME;
		File file = new File(path);

		// Writes the whole current list each time, to whichever user directory is current now.
		boolean flg = IOTools.writeObject(file, items);
		Logger.i(TAG, "--->UN saveData; 刷新本地文件. 状态码 : " + flg + ", item sieze : " + items.size());

	}
}
