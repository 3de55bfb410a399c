/*
 * Base for the main API tasks: it holds one replaceable result callback for subclasses to invoke
 * and turns off automatic redirects by default.
 */
package com.lansanix.core;

import com.lansanix.api.domain.AbsApiTask;
import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;

public abstract class AbsMainApiTask extends AbsApiTask {
    //保留给子类，用于回调结果
    protected  TaskCallBack mTaskCallBack;

    public interface TaskCallBack<T extends PageBean<?>>{
        public void onSuccess(ApiTaskInfo taskInfo, T t);
        public void onError(ApiTaskInfo taskInfo, CommonError errorInfo);
    }

    /**
     * Overwrites any earlier listener, because each task holds only one callback.
     */
    public void setTaskListener(TaskCallBack l){
        mTaskCallBack=l;
    }

    /**
     * The method is public and not final, so a subclass can override it to return true.
     */
    public boolean isAutoRedirect(){
        return false;
    }
}
