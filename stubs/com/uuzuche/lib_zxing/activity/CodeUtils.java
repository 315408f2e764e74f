// Stand-in for lib_zxing's CodeUtils (com.uuzuche.lib_zxing): the result keys and values that CaptureActivity puts
// in its result bundle (the callers also read the literal keys "result_type"/"result_string" and values 1/2).
package com.uuzuche.lib_zxing.activity;

public class CodeUtils {

    public static final String RESULT_TYPE = "result_type";
    public static final String RESULT_STRING = "result_string";
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;
}
