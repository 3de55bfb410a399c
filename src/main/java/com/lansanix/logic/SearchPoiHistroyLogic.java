/*
 * Keeps a search history of at most ten PoiItem entries, newest first and unique by title,
 * mirrored in a serialized list file under the private config path. The constructor loads the file
 * once, when getInstance first runs. addItem and remove rewrite the whole file after each change,
 * while deleteAll empties the list and deletes the file without writing. userStateChange reloads
 * from the file, replacing the in-memory list.
 */
package com.lansanix.logic;

import com.lansanix.bean.PoiItem;
import com.lansanix.utils.IOTools;
import com.lansanix.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchPoiHistroyLogic {
	private static final String TAG = "HistroyLogic";
	private static final String FILE_BUY_LIST_NAME = "car_ids_his.lis";

	private List<PoiItem> items = new ArrayList<PoiItem>();

	private boolean isDirty;
	private static SearchPoiHistroyLogic mHistroyLogic;

	public static SearchPoiHistroyLogic getInstance(){
		if(mHistroyLogic==null){
			mHistroyLogic = new SearchPoiHistroyLogic();
		}
		return mHistroyLogic;
	}

	private SearchPoiHistroyLogic(){
		loadData();
	}

	public void unInit(){
		refreshLocalData();
	}

	public void userStateChange(){
		isDirty = true;
		loadData();
	}

	/**
	 * Returns a copy, so callers cannot change the stored history.
	 */
	public List<PoiItem> getHistoryItems(){
		List<PoiItem> response = new ArrayList<PoiItem>();
		response.addAll(items);
		return response;
	}

	public synchronized void addItem(PoiItem item){
		boolean flg = findItem(item);
		if(flg){
			Logger.e("--->UN 添加一条历史记录失败,数据已经存在!");
		}else{
			items.add(0, item);
			Logger.i(TAG, "--->UN 添加一条历史记录! item sieze : " + items.size());
			// Inserting at index 0 and then dropping index 10 removes the oldest entry: with ten
			// items, a new one makes the size 11 and the last item goes.
			if(items.size()>10) items.remove(10);
			refreshLocalData();
		}
	}

	public synchronized void remove(String rec){
		// Only the first item with a matching title is removed, and the loop stops at once because
		// iterating further after a removal would throw. The file is rewritten even when nothing
		// matched.
		boolean flg = false;
		for (PoiItem sub : items)
			if (sub.getTitle().equals(rec)) { flg = items.remove(sub); break; }
		Logger.i(TAG, "--->UN 移出一条历史记录. 状态：" + flg + ", item sieze : " + items.size());
		refreshLocalData();
	}
	public synchronized void deleteAll(){
		items.clear();
		File file = new File(GlobalLogic.getInstance().getPrivateConfigPath() + FILE_BUY_LIST_NAME);
		if(file.exists()){
			boolean flg = file.delete();
			Logger.i(TAG, "--->UN 删除本地文件,并清空数据. 状态：" + flg + " item sieze : " + items.size());
		}
	}

	
	private boolean findItem(PoiItem item){
		// A null item counts as already present, so addItem ignores it.
		if (item == null) return true;
		Logger.e("--->UN findItem; item:"+item +", items:"+items);
		for (PoiItem sub : items)
			if (sub.getTitle().equals(item.getTitle())) return true;
		return false;
	}

	/**
	 * 加载本地数据
	 */
	@SuppressWarnings("unchecked")
	private void loadData(){
		items.clear();
		File file = new File(GlobalLogic.getInstance().getPrivateConfigPath() + FILE_BUY_LIST_NAME);
		if(file.exists()){
			try{
				List<PoiItem> temp = (List<PoiItem>) IOTools.readObject(file);
				// A null or wrongly typed result throws here and lands in the catch, which deletes
				// the file and leaves the list empty.
				items.addAll(temp);
				isDirty = false;
				Logger.i(TAG, "--->UN 发现本地历史记录,并装载完成. item sieze : " + items.size());
			}catch(Exception e){
				Logger.e(TAG, "--->UN 本地历史记录文件类型转换异常! item sieze : " + items.size());
				boolean flg = file.delete();
				Logger.i(TAG, "--->UN 发现本地历史记录,装载出错,执行删除该文件操作. 删除状态：" + flg + " item sieze : " + items.size());
				isDirty = false;
			}
		}else{
			Logger.i(TAG, "--->UN 本地历史记录不存在. item sieze : " + items.size());
			isDirty = false;
		}
	}

	private void refreshLocalData(){
		File file = new File(GlobalLogic.getInstance().getPrivateConfigPath() + FILE_BUY_LIST_NAME);
		boolean flg = IOTools.writeObject(file, this.items);
		Logger.i(TAG, "--->UN saveData; 刷新本地文件. 状态码 : " + flg + ", item sieze : " + items.size());
	}
}
