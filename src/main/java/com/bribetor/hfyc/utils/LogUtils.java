package com.bribetor.hfyc.utils;

/**
 * log 日志公用类 方便参数集中修改
 */
public class LogUtils {

	/** 对log进行处理
     * @param clazz
     */
    public static String makeLogTag(Class clazz) {
        // For example, LogUtils.class gives "tag_log_LogUtils".
        return Constants.SYS_TAG+"_"+clazz.getSimpleName();
    }
}
