/*
 * Single entry point that turns each server API call into a task object, attaches the caller's
 * callback and queues it on one shared HttpApiEngine. Callers get the instance through i(), which
 * creates it lazily. They must call init() once before any request method, because every request
 * method dereferences httpApiEngine, and that field stays null until init() runs. Each request
 * method takes the same three steps: it builds the matching task from its arguments, registers the
 * listener, and returns the int that addTask produces. unInit() shuts the engine down but leaves
 * the field set, so a later init() installs a fresh engine.
 */
package com.lansanix.core;

import com.lansanix.api.HttpApiEngine;
import com.lansanix.api.domain.AbsApiTask;
import com.lansanix.core.task.AddSpaceTask;
import com.lansanix.core.task.AddUserBankCardTask;
import com.lansanix.core.task.AddUserCarTask;
import com.lansanix.core.task.CheckUploadTask;
import com.lansanix.core.task.DeleteUserBankCardTask;
import com.lansanix.core.task.DeleteUserCarSpaceTask;
import com.lansanix.core.task.DeleteUserCarTask;
import com.lansanix.core.task.EditUserInfoTask;
import com.lansanix.core.task.ForgetPwdCompleteTask;
import com.lansanix.core.task.ForgetPwdTask;
import com.lansanix.core.task.GetBuildListTask;
import com.lansanix.core.task.GetCarSpaceInfoTask;
import com.lansanix.core.task.GetCarSpaceListTask;
import com.lansanix.core.task.GetLesseeListTask;
import com.lansanix.core.task.GetLocationListTask;
import com.lansanix.core.task.GetNormListTask;
import com.lansanix.core.task.GetOrderInfoTask;
import com.lansanix.core.task.GetPropertyListTask;
import com.lansanix.core.task.GetRentalInfoTask;
import com.lansanix.core.task.GetRentalListTask;
import com.lansanix.core.task.GetReviewListTask;
import com.lansanix.core.task.GetTenantInfoTask;
import com.lansanix.core.task.GetTransactionListTask;
import com.lansanix.core.task.GetUserBalanceTask;
import com.lansanix.core.task.GetUserBankCardListTask;
import com.lansanix.core.task.GetUserCarListTask;
import com.lansanix.core.task.GetUserCarSpaceListTask;
import com.lansanix.core.task.GetUserInfoTask;
import com.lansanix.core.task.GetUserMessageListTask;
import com.lansanix.core.task.GetUserSpaceInfoTask;
import com.lansanix.core.task.GetVercodeTask;
import com.lansanix.core.task.GetWithdrawalsListTask;
import com.lansanix.core.task.LoginTask;
import com.lansanix.core.task.LogoutTask;
import com.lansanix.core.task.OfflineUserCarSpaceTask;
import com.lansanix.core.task.OrderPayStartTask;
import com.lansanix.core.task.OrderPaySuccessInfoTask;
import com.lansanix.core.task.OrderSaveTask;
import com.lansanix.core.task.PutComplanintListTask;
import com.lansanix.core.task.RechargeResultTask;
import com.lansanix.core.task.RechargeTask;
import com.lansanix.core.task.RechargeTnResultTask;
import com.lansanix.core.task.RegisterTask;
import com.lansanix.core.task.ReportCarSpaceTask;
import com.lansanix.core.task.ResetPwdTask;
import com.lansanix.core.task.ReviewTask;
import com.lansanix.core.task.WithdrawalsTask;
import com.lansanix.utils.Logger;

/**
 * API 方法封装类
 * 
 */
public class GlobalApiTask {
    /**
     * Tag for the one log line written when the singleton is first created.
     */
    private static final String TAG = "GlobalApiTask";

    /**
     * Shared instance; it is null until i() is first called, and neither unInit() nor any other
     * method here resets it.
     */
    private static GlobalApiTask apiLogic = null;
    /**
     * Engine that runs the queued tasks. It is created only in init(), so any request method
     * called before init() throws a NullPointerException at the addTask call.
     */
    private HttpApiEngine httpApiEngine = null;

    /**
     * Private, so i() is the only way to obtain an instance.
     */
    private GlobalApiTask() {
    }

    /**
     * Returns the shared instance. The first call creates it and logs the creation; later calls
     * return the same object with no log line.
     */
    public static GlobalApiTask i() {
        if (apiLogic == null) {
            Logger.i(TAG,"GlobalApiTask first create");
            apiLogic = new GlobalApiTask();
        }
        return apiLogic;
    }

    // ////////////////////////////////////////////////////////////////////////////
    // PUBLIC ///////////////////////////////////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////////

    //1.注册
    public int regisger(String nns_username, String nns_telephone, String nns_vercode, String nns_password, String nns_vercodekey, RegisterTask.CallBack l) {
        // Passes the five registration values straight to RegisterTask, in the order its
        // constructor takes them.
        RegisterTask task = new RegisterTask(nns_username, nns_telephone, nns_vercode, nns_password, nns_vercodekey);
        task.setTaskListener(l);
        // Results come back later through l, not through this return value; the int is whatever
        // the engine's addTask returns for the queued task.
        return httpApiEngine.addTask(task);
    }

    //2.注册获取验证码
    public int getRegisterVerCode(String nns_telephone,GetVercodeTask.CallBack l){
        // The second argument "userreg" marks this code request as a registration.
        // getFindPassVerCode differs only in passing "findpass", so both share one task type.
        GetVercodeTask task = new GetVercodeTask(nns_telephone,"userreg");
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //找回密码获取验证码
    public int getFindPassVerCode(String nns_telephone,GetVercodeTask.CallBack l){
        // Uses the same GetVercodeTask as registration; only the purpose string differs.
        GetVercodeTask task = new GetVercodeTask(nns_telephone,"findpass");
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //3.登录
    public int login(String nns_telephone, String nns_password, String code, LoginTask.CallBack l) {
        // code is passed alongside phone and password as a third value; LoginTask decides how it
        // is sent.
        LoginTask task = new LoginTask(nns_telephone, nns_password, code);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }
    //4.登出
    public int logout(){
        // No listener is attached, so the caller receives no success or error callback for logout,
        // only the int from addTask.
        LogoutTask task = new LogoutTask();
        return httpApiEngine.addTask(task);
    }

    //5.忘记密码第一部
    public int forgotPwd(String nns_telephone, String nns_vercode, String nns_vercodekey, ForgetPwdTask.CallBack l) {
        // First of two password-recovery calls, sending phone, verification code and vercode key;
        // forgotPwdComplete is the second.
        ForgetPwdTask task=new ForgetPwdTask(nns_telephone,nns_vercode,nns_vercodekey);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //6.忘记密码第二步
    public int forgotPwdComplete(String nns_modisessionid,String nns_password,ForgetPwdCompleteTask.CallBack l){
        // The second recovery call sends nns_modisessionid together with the new password, so it
        // depends on having a value for nns_modisessionid from the earlier step's flow.
        ForgetPwdCompleteTask task=new ForgetPwdCompleteTask(nns_modisessionid,nns_password);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //7.编辑用户信息
    public int editUserInfo(String nns_realname,String nns_nickname,int nns_gender,String nns_idcard,EditUserInfoTask.CallBack l){
        // Gender is the only non-string field in this request and is forwarded as an int.
        EditUserInfoTask task=new EditUserInfoTask(nns_realname,nns_nickname,nns_gender,nns_idcard);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //8.重置密码
    public int resetPassword(String nns_oldpassword,String nns_password,ResetPwdTask.CallBack l){
        // The old password comes first and the new one second, matching the ResetPwdTask
        // constructor.
        ResetPwdTask task=new ResetPwdTask(nns_oldpassword,nns_password);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //9.刷新用户信息
    public int refreshUserInfo(GetUserInfoTask.CallBack l){
        // Takes no request parameters; everything the request needs is built inside
        // GetUserInfoTask.
        GetUserInfoTask task = new GetUserInfoTask();
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //10.获取筛选中的位置列表
    public int getLocationAndFilter2Propertys(GetLocationListTask.CallBack l){
        // Another parameterless request; only the callback is supplied.
        GetLocationListTask task = new GetLocationListTask();
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //11.获取车位规范
    public int getSpaceNormList(GetNormListTask.CallBack l){
        GetNormListTask task =  new GetNormListTask();
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //12.根据筛选条件获取楼盘列表
    public int getBuildList(String nns_area,String nns_ring,String nns_search,GetBuildListTask.CallBack l){
        // Area, ring and search text are forwarded unchanged to GetBuildListTask.
        GetBuildListTask task = new GetBuildListTask(nns_area, nns_ring, nns_search);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //13.根据筛选条件获取物业列表
    public int getPropertyList(String nns_gpslng,String nns_gpslat,String nns_nextval,String nns_area,
                               String nns_ring,String nns_order,GetPropertyListTask.CallBack l){
        // Coordinates are strings, longitude before latitude, followed by nns_nextval, area, ring
        // and order, in the constructor's order. Swapping the two coordinates would still compile,
        // because every argument is a String.
        GetPropertyListTask task = new GetPropertyListTask(nns_gpslng,nns_gpslat,nns_nextval,nns_area,nns_ring,nns_order);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }


    //14. 新增车位
    public int addSpace2Save(String nns_photos, String nns_buildid, String nns_pecid, String nns_stano, String nns_price,
                             String nns_title, String nns_depict, String nns_contactuser, String nns_contactphone, String nns_parkid,
                             AddSpaceTask.CallBack l){
        // This variant identifies the space's building by nns_buildid; the arguments are ten
        // strings in constructor order.
        AddSpaceTask task = new AddSpaceTask(nns_photos,nns_buildid,nns_pecid,nns_stano,nns_price,nns_title,nns_depict,nns_contactuser,nns_contactphone
        ,nns_parkid);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }


    /**
     * Overload without nns_buildid. It describes the building instead by nns_buildadd,
     * nns_buildname, nns_gpslng and nns_gpslat, which go to the longer AddSpaceTask constructor.
     * Because every argument is a String, a caller that shifts the argument order still compiles.
     */
    public int addSpace2Save(String nns_photos,String nns_pecid, String nns_stano, String nns_price,
                             String nns_title, String nns_depict, String nns_contactuser, String nns_contactphone, String nns_parkid,
                             String nns_buildadd,String nns_buildname,String nns_gpslng,String nns_gpslat,
                             AddSpaceTask.CallBack l){
        AddSpaceTask task = new AddSpaceTask(nns_photos,nns_pecid,nns_stano,nns_price,nns_title,nns_depict,nns_contactuser,nns_contactphone
                ,nns_parkid, nns_buildadd, nns_buildname, nns_gpslng, nns_gpslat);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //15.获取当前用户车位列表
    public int getUserCarSpaceList(GetUserCarSpaceListTask.CallBack l){
        // Parameterless; it returns the list for the user the engine's session belongs to, since
        // no user id is passed.
        GetUserCarSpaceListTask task = new GetUserCarSpaceListTask();
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }
    //16.上传车位状态
    public int reportUserCarSpace(String nns_parkid,String nns_begtime,String nns_endtime,ReportCarSpaceTask.CallBack l){
        // Sends nns_parkid with a begin time and an end time, all as strings, in that order.
        ReportCarSpaceTask task = new ReportCarSpaceTask(nns_parkid,nns_begtime,nns_endtime);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //17.搜索车位列表
    public int getCarSpaceList(String nns_buildid,String nns_nextval,String nns_pect,String nns_starttime,
                  String nns_endtime,String nns_order,GetCarSpaceListTask.CallBack l){
        // Six filter strings are passed in constructor order: building id, nns_nextval, nns_pect,
        // start and end time, then order.
        GetCarSpaceListTask task = new GetCarSpaceListTask(nns_buildid,nns_nextval,nns_pect,nns_starttime,nns_endtime,nns_order);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //18.获取车位信息
    public int getCarSpaceInfo(String nns_parkid,GetCarSpaceInfoTask.CallBack l){
        // Looks up a single space by nns_parkid.
        GetCarSpaceInfoTask task = new GetCarSpaceInfoTask(nns_parkid);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //19.个人中心车位租用者列表
    public int getLesseeList(String nns_nextval,GetLesseeListTask.CallBack l){
        // Passes only nns_nextval through, so each call fetches one portion of the list chosen by
        // that value.
        GetLesseeListTask task = new GetLesseeListTask(nns_nextval);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //20.个人中车位出租者列表
    public int getRentalList(String nns_nextval,GetRentalListTask.CallBack l){
        // Same shape as getLesseeList, but it builds GetRentalListTask.
        GetRentalListTask task = new GetRentalListTask(nns_nextval);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //21.添加车辆
    public int addUserCar(String nns_name,String nns_photo,String nns_code,String nns_ownername,
                          String nns_ownerphone,AddUserCarTask.CallBack l){
        // Car name, photo, plate code, owner name and owner phone are forwarded in constructor
        // order.
        AddUserCarTask task = new AddUserCarTask(nns_name, nns_photo, nns_code, nns_ownername, nns_ownerphone);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //22.获取车辆信息
    public int getUserCarList(GetUserCarListTask.CallBack l){
        // Parameterless list request for the current user's cars.
        GetUserCarListTask task = new GetUserCarListTask();
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //23.删除车辆
    public int deleteUserCar(String id,DeleteUserCarTask.CallBack l){
        // Deletes by the id string the caller supplies; no local record is touched here.
        DeleteUserCarTask task = new DeleteUserCarTask(id);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //24.获取消息列表
    public int getUserMessageList(String next,GetUserMessageListTask.CallBack l){
        // The single string next is forwarded as the only parameter of the message list request.
        GetUserMessageListTask task = new GetUserMessageListTask(next);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //25.用户投诉
    public int putComplaint(String nns_type,String nns_telephone,String nns_photos,String nns_content,PutComplanintListTask.CallBack l){
        // Complaint type, phone, photos string and content text go to PutComplanintListTask in
        // that order.
        PutComplanintListTask task = new PutComplanintListTask(nns_type,nns_telephone,nns_photos,nns_content);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //26.个人中心银行卡列表
    public int getUserBankCardList(GetUserBankCardListTask.CallBack l){
        // Parameterless list of the user's bank cards.
        GetUserBankCardListTask task = new GetUserBankCardListTask();
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //27.添加个人银行卡
    public int addUserBankCard(String code,String name,AddUserBankCardTask.CallBack l){
        // Card code comes before name; both are plain strings, so swapping them still compiles.
        AddUserBankCardTask task = new AddUserBankCardTask(code,name);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }
    //28.删除个人银行卡
    public int deleteUserBankCard(String id,DeleteUserBankCardTask.CallBack l){
        // Removes a card by id; it mirrors deleteUserCar in shape.
        DeleteUserBankCardTask task = new DeleteUserBankCardTask(id);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //29.提交订单
    public int saveOrder(String nns_parkid,String nns_starttime,String nns_endtime,String nns_devicecode,String nns_contactuser,
                         String nns_contactphone,OrderSaveTask.CallBack l){
        // Order fields go in constructor order: park id, start and end time, device code, contact
        // name and contact phone.
        OrderSaveTask task = new OrderSaveTask(nns_parkid,nns_starttime,nns_endtime,nns_devicecode,nns_contactuser,
                nns_contactphone);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //30.删除个人中心车位
    public int deleteUserCarSpace(String id,DeleteUserCarSpaceTask.CallBack l){
        // Delete and offline (the next method) both take only the space id and differ only in task
        // type.
        DeleteUserCarSpaceTask task = new DeleteUserCarSpaceTask(id);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }


    //31.下线个人中心车位
    public int offlineUserCarSpace(String id,OfflineUserCarSpaceTask.CallBack l){
        // Takes the same id argument as deleteUserCarSpace but builds OfflineUserCarSpaceTask.
        OfflineUserCarSpaceTask task = new OfflineUserCarSpaceTask(id);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //32.获取订单信息
    public int getOrderInfo(String id,GetOrderInfoTask.CallBack l){
        // Fetches one order by its id.
        GetOrderInfoTask task = new GetOrderInfoTask(id);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //33.订单支付开始
    public int orderPayStart(String nns_orderid,String nns_paytype,OrderPayStartTask.CallBack l){
        // Starts payment for nns_orderid using the method string nns_paytype; orderPaySuccess
        // takes the same pair.
        OrderPayStartTask task = new OrderPayStartTask(nns_orderid,nns_paytype);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //34.订单支付成功
    public int orderPaySuccess(String nns_orderid,String nns_paytype,OrderPaySuccessInfoTask.CallBack l){
        // Sends the same order id and pay type pair as orderPayStart, but through
        // OrderPaySuccessInfoTask.
        OrderPaySuccessInfoTask task = new OrderPaySuccessInfoTask(nns_orderid,nns_paytype);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //35.提交评论
    public int review(String nns_orderid,String nns_type,String nns_score,String nns_anonymous,String nns_content,
                      ReviewTask.CallBack l){
        // Score and anonymous flag are strings, not numbers or booleans, and are forwarded as
        // given.
        ReviewTask task = new ReviewTask(nns_orderid,nns_type,nns_score,nns_anonymous,nns_content);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //36.根据订单查看租客信息
    public int getTenantInfo(String orderId,GetTenantInfoTask.CallBack l){
        // Looks up tenant details by order id; getRentalInfo does the same for the other party.
        GetTenantInfoTask task = new GetTenantInfoTask(orderId);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //37. 根据订单查看出租方信息
    public int getRentalInfo(String orderId,GetRentalInfoTask.CallBack l){
        // Same order id input as getTenantInfo, but it builds GetRentalInfoTask.
        GetRentalInfoTask task = new GetRentalInfoTask(orderId);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //38.获取用户账户余额
    public int getUserBalance(GetUserBalanceTask.CallBack l){
        // Parameterless balance request.
        GetUserBalanceTask task = new GetUserBalanceTask();
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //39.获取用户提现记录
    public int getWithdrawalsList(String nns_nextval,GetWithdrawalsListTask.CallBack l){
        // Paged by nns_nextval, like the other list requests.
        GetWithdrawalsListTask task = new GetWithdrawalsListTask(nns_nextval);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //40.获取用户交易记录
    public int getTransactionList(String nns_nextval,GetTransactionListTask.CallBack l){
        // Same nns_nextval-only shape as getWithdrawalsList.
        GetTransactionListTask task = new GetTransactionListTask(nns_nextval);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //41.提交充值信息
    public int userRecharge(String price,RechargeTask.CallBack l){
        // The amount travels as a string, so any numeric formatting is the caller's
        // responsibility.
        RechargeTask task = new RechargeTask(price);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //42.充值成功
    public int userRechargeComplate(String id,String type,RechargeResultTask.CallBack l){
        // Passes id and type to RechargeResultTask; userRechargeTn takes the same pair for a
        // different task.
        RechargeResultTask task = new RechargeResultTask(id,type);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }


    //充值tn结果
    public int userRechargeTn(String id,String type,RechargeTnResultTask.CallBack l){
        // Same arguments as userRechargeComplate, but it builds RechargeTnResultTask.
        RechargeTnResultTask task = new RechargeTnResultTask(id,type);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }


    //43.提交用户提现
    public int userWithdrawals(String nns_cardid,String nns_price,WithdrawalsTask.CallBack l){
        // Card id comes first, then amount; both are strings.
        WithdrawalsTask task = new WithdrawalsTask(nns_cardid,nns_price);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //44. 评论列表
    public int getReviewList(String nns_nextval,String nns_parkid,GetReviewListTask.CallBack l){
        // nns_nextval comes before nns_parkid, the reverse of the usual order in which the id
        // comes first.
        GetReviewListTask task = new GetReviewListTask(nns_nextval,nns_parkid);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //45.获取用户车位信息
    public int getUserSpaceInfo(String sessionid,String nns_parkid,GetUserSpaceInfoTask.CallBack l){
        // Unlike the other requests, this one takes a session id explicitly from the caller.
        GetUserSpaceInfoTask task = new GetUserSpaceInfoTask(sessionid,nns_parkid);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }

    //46.检查应用更新
    public int checkUploadInfo(String version,CheckUploadTask.CallBack l){
        // Sends the caller's version string so the update check can compare against it.
        CheckUploadTask task = new CheckUploadTask(version);
        task.setTaskListener(l);
        return httpApiEngine.addTask(task);
    }


    // 自定义的任务
    public void addCustomTask(AbsApiTask task){
        // Unlike the named methods, this one discards the int from addTask, and the caller must
        // attach any listener to the task before passing it in.
        httpApiEngine.addTask(task);
    }

    // ////////////////////////////////////////////////////////////////////////////
    // Lifecycle ////////////////////////////////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////////

    public static boolean isInstanced() {
        // True once i() has been called at least once; it does not show whether init() has run.
        return apiLogic != null;
    }

    public boolean init() {
        // A repeat call replaces the existing engine without calling unInit() on it, so call
        // unInit() first when re-initialising.
        httpApiEngine = new HttpApiEngine();
        httpApiEngine.init(true);

        // Always returns true; the method has no failure path.
        return true;
    }

    public boolean unInit() {
        // This guard makes unInit() do nothing when init() was never called.
        if (httpApiEngine != null) {
            httpApiEngine.unInit();
        }

        // Returns true in both cases. httpApiEngine is not cleared, so request methods called
        // after unInit() still reach the shut-down engine.
        return true;
    }


}
