/*
 * Holds msg, status and a generic obj like ResponseInfo, but has no two-argument constructor.
 */
package com.example.sgvisioncheck.bean;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class ResponseMessage<T> {

    private String msg;

    private int status;

    private T obj;

}
