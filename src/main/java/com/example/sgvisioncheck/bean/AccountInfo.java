/*
 * Holds an int id, strings cname and scname, and ints num1 to num3, with Lombok accessors.
 */
package com.example.sgvisioncheck.bean;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class AccountInfo {

    private int id;

    private String cname;

    private String scname;

    private int num1;

    private int num2;

    private int num3;

}
