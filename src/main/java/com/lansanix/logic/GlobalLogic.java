/*
 * Holds the signed-in user in memory and as a serialized "user.inf" file in the config directory,
 * and points a private per-user directory at the user's id or at "1001" when there is none. init
 * restores state from the file, login clones and writes the user, and logout deletes the file;
 * each of login and logout then notifies GlobalEvent so that dependent singletons reload.
 * GlobalVariable.init must run first, because every path here starts from getConfigPath.
 * refreshUserInfo fetches fresh data and sends it to login or logout.
 */
package com.lansanix.logic;

import android.text.TextUtils;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.User;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.GetUserInfoTask;
import com.lansanix.utils.IOTools;
import com.lansanix.utils.Logger;

import java.io.File;

/**
 * 全局环境逻辑对象
 * 
 */
public class GlobalLogic {

	private static final String USER_CATCHE_PATH = "user.inf";

	/**
	 * Directory name used for the private path whenever no user is known.
	 */
	private static final String DEF_USER_ID = "1001";

	private static GlobalLogic mGlobalLogic;

	private User mUser;

	private String privateConfigPath;

	/**
	 * Only true after a user was read from the file or passed to login; isLogin also needs mUser.
	 */
	private boolean userReady;

	public static GlobalLogic getInstance() {
		if (mGlobalLogic == null) {
			mGlobalLogic = new GlobalLogic();
		}
		return mGlobalLogic;
	}

	public void init() {

		// 加载用户文件..
		String path = GlobalVariable.getInstance().getConfigPath() + USER_CATCHE_PATH;

		File catchFile = new File(path);
		if (catchFile.exists()) {
			Object obj = IOTools.readObject(catchFile);

			if (obj instanceof User) {
				Logger.i("--->UN 读取本地用户文件成功.");
				mUser = (User) obj;
				buildUserPrivatePath(mUser.getId());
				userReady = true;

			} else {
				// A file that holds some other type leaves any earlier mUser in place, but isLogin
				// is false.
				Logger.i("--->UN 本地用户文件类型转换异常.");
				buildUserPrivatePath(DEF_USER_ID);
				userReady = false;
			}
		} else {
			Logger.i("--->UN 本地用户文件不存在.");
			mUser = null;
			buildUserPrivatePath(DEF_USER_ID);
			userReady = false;
		}
	}

	/**
	 * 用户登陆
	 * 
	 * @param u
	 */
	public void login(User u) {
		// The stored user is a clone, so the caller's object is not the one held here.
		User user = u == null ? null : (User) u.clone();

		if (user != null) {
			// 将用户信息缓存在本地...
			mUser = user;

			String path = GlobalVariable.getInstance().getConfigPath() + USER_CATCHE_PATH;
			File userFile = new File(path);
			boolean flg = IOTools.writeObject(userFile, user);
			Logger.i("--->UN login; 将用户登录信息写入本地文件. 状态码 : " + flg);

			buildUserPrivatePath(mUser.getId());
			userReady = true;

			GlobalEvent.getInstance().userLogin();

		} else {
			// A null user still fires userLogin, now with the default directory; isLogin turns
			// false even though mUser is left unchanged.
			buildUserPrivatePath(DEF_USER_ID);
			userReady = false;
			GlobalEvent.getInstance().userLogin();
		}

	}

	/**
	 * 用户登出
	 */
	public void logout() {

		// Called while privateConfigPath still names the departing user's directory.
		GlobalEvent.getInstance().userLogout4save();

		String path = GlobalVariable.getInstance().getConfigPath() + USER_CATCHE_PATH;

		File catchFile = new File(path);
		if (catchFile.exists()) {
			boolean flg = catchFile.delete();
			Logger.i("--->UN 登出用户,删除当前缓存的用户文件状态 ： " + flg);
		}

		mUser = null;
		buildUserPrivatePath(DEF_USER_ID);
		userReady = false;
		// Runs after the path reset, so HistroyLogic reloads from the default directory.
		GlobalEvent.getInstance().userlonout();

	}

	public boolean isLogin() {
		return (userReady && mUser != null);
	}

	/**
	 * 获取用户信息
	 * 
	 * @return
	 */
	public User getUser() {
		// Never returns null: with no user, an empty User is returned; otherwise a clone is
		// returned.
		return mUser == null ? new User("", "", "", "", 0, "", "", "") : (User) mUser.clone();
	}

	/**
	 * 名字显示优先级， 别名，真实姓名，电话号码，字符串“Guest”
	 * 
	 * @return
	 */
	public String getRelativeName() {

		// Example: nickname empty and real name "Li" gives "Li"; with all three empty the result
		// is "Guest"; with no user it is "".
		return mUser == null ? "" : (!TextUtils.isEmpty(mUser.getNickName()) ? mUser.getNickName() : (!TextUtils
				.isEmpty(mUser.getRealName()) ? mUser.getRealName() : (!TextUtils.isEmpty(mUser.getTelephone()) ? mUser
				.getTelephone() : "Guest")));

	}

	/**
	 * 用户的sessionid,用于api验证.
	 * 
	 * @return
	 */
	public String getSessonId() {
		if (mUser != null) {
			return mUser.getSessionid();
		} else {
			Logger.e("--->UN 没有发现有效的sesson id!");
			return "";
		}
	}

	public String getUserId() {
		if (mUser != null) {
			return mUser.getId();
		} else {
			Logger.e("--->UN 没有发现有效的user id!");
			return "";
		}
	}

	public String getUserNickName() {
		if (mUser != null) {
			return mUser.getNickName();
		} else {
			Logger.e("--->UN 没有发现有效的user name!");
			return "";
		}
	}

	public String getUserTel() {
		if (mUser != null) {
			return mUser.getTelephone();
		} else {
			Logger.e("--->UN 没有发现有效的user tel!");
			return "";
		}
	}

	public String getPrivateConfigPath() {
		return privateConfigPath;
	}

	private void buildUserPrivatePath(String pathKey) {
		privateConfigPath = GlobalVariable.getInstance().getConfigPath() + File.separator + pathKey + File.separator;

		File file = new File(privateConfigPath);

		if (!file.exists() && !file.isDirectory()) {
			// mkdir creates only the last level, so the config directory must already exist.
			file.mkdir();
			Logger.i("--->UN 构建用户私有空间成功.");
		}
	}

	/**
	 * 刷新用户信息
	 */
	public void refreshUserInfo() {
		GlobalApiTask.i().refreshUserInfo(new GetUserInfoTask.CallBack() {

			@Override
			public void onSuccess(ApiTaskInfo taskInfo, PageBean<User> info) {
				Logger.e("---->UN 刷新用户状态：" + info.toString());
				// A non-zero status is treated as an invalid session and signs the user out.
				if (info.getStatus() != 0) {
					Logger.e("---->UN 刷新用户失败!" + info.getErrorMsg());
					GlobalLogic.this.logout();
				} else {
					if (info.getData() != null) {
						// The current session id is copied onto the fetched user, because login
						// replaces mUser with that object.
						info.getData().setSeesionId(GlobalLogic.this.getSessonId());
					}
					GlobalLogic.this.login(info.getData());
				}
			}

			@Override
			public void onError(ApiTaskInfo taskInfo, CommonError error) {
				// An HTTP failure leaves the current user state unchanged.
				Logger.e("---->UN 刷新用户失败,http 错误！" + error.getHttpCode());
			}

		});
	}
}
