/*
 * Logging helpers over android.util.Log that use three fixed tags. debug() and e() are gated by
 * the debug and print constants, and both constants are true. d() runs its message through
 * format() before logging it.
 */
package com.lanvivio.yixueyingxiang.app;

import android.os.Bundle;
import android.util.Log;

import java.util.Set;

/**
 * 输出便利类
 */
public class Print {

	public static final String PRINT_TAG = "PRINT";
    public static final String DEBUG_TAG = "DEBUG";

	public static final String RELEASE_TAG = "RELEASE";

	public static final boolean debug = true;
    public static final boolean print = true;

    public static void i(String msg) {
        Log.i(PRINT_TAG, msg);
    }
    
    public static void d(String msg) {
        Log.d(PRINT_TAG, format(msg));
    }
    
    public static void e(String msg) {
        if (print)
            Log.e(PRINT_TAG, msg);
    }
    
    public static void debug(String msg)
    {
        if (debug)
        {
            Log.e(DEBUG_TAG, (msg));
        }
    }

	public static void release(String msg) {
		Log.i(RELEASE_TAG, msg);
	}

	/**
	 * Json格式书写
	 * @param text 原始字符串
	 * @return 规范后输出
     */
    public static String format(String text) {
    	// Each brace or bracket gets a line break, commas become line breaks and every space is
    	// removed, including spaces inside values. Example: "{a, b}" becomes "{\na\nb\n}".
    	text = text.replace("{", "{\n");
   		text = text.replace("}", "\n}");
    	text = text.replace("[", "[\n");
   		text = text.replace("]", "\n]");
    	text = text.replace(",", "\n");
    	text = text.replace(" ", "");	
        return text;
    }

    /**
     * Logs each key with its value between two separator lines, through debug(). Keys whose value
     * is null are skipped.
     */
    public static void bundle(Bundle bundle){
        Set<String> keys = bundle.keySet();
        debug("-------------------bundle--------------------");
        for(String key : keys){
            Object object = bundle.get(key);
            if(object!=null){
                debug("key:" + key + "\n"+"value:" + object.toString());
            }
        }
        debug("-------------------bundle--------------------");
    }
}
