/*
 * Wraps an int status, a message and a payload of generic type T.
 */
package com.example.sgvisioncheck.bean;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@ToString
@NoArgsConstructor
public class ResponseInfo<T> {

    private int status;

    private String msg;

    private T obj;

    /**
     * Leaves obj null, so set it afterwards if a payload is needed.
     */
    public ResponseInfo(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

}
