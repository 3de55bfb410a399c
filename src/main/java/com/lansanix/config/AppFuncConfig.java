/*
 * Mutable global switches that choose how the app obtains and downloads image data.
 */
package com.lansanix.config;

public class AppFuncConfig {
    //获取图片数据的方式,是否由本地jni库解析
    public static boolean FUNCTION_BITMAP_FROM_JNI = false;
    //本地直接downloade二进制图片
    public static boolean FUNCTION_DOWNLOAD_BITMAP = true;
}
