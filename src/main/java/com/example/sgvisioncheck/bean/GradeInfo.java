/*
 * Serializable Lombok bean with int id, strings gname and cname, and ints num1 and num2.
 */
package com.example.sgvisioncheck.bean;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class GradeInfo implements Serializable {

    private int id;

    private String gname;

    private String cname;

    private int num1;

    private int num2;

}
