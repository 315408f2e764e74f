/*
 * Callback that receives a ResponseMessage when a request finishes.
 */
package com.example.sgvisioncheck.common;

import com.example.sgvisioncheck.bean.ResponseMessage;

public interface RespnseListener {
    void finish(ResponseMessage res);
}
