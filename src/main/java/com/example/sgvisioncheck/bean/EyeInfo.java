/*
 * Describes one row of a fixed table and builds two preset 14-row tables of such rows. Each
 * builder returns a new ArrayList, so a caller can change it without affecting later results. In
 * both tables ids run 1 to 14, testCount starts at 0, and only the first row sets ifFirst and only
 * the last sets ifLast.
 */
package com.example.sgvisioncheck.bean;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class EyeInfo {

    private int id;

    private String name;  //发送内容

    private int iname;  //发送标记

    private int width;  //尺寸

    /**
     * Zero in every preset row.
     */
    private int testCount;

    private boolean ifFirst;  //是否首条

    private boolean ifLast;  //是否末条

    /**
     * Rows run from name "3.8" to "5.2". iname is name with the dot removed, so "4.5" gives 45,
     * and width falls from 720 to 30. The method needs an instance but reads none of its fields.
     */
    public List<EyeInfo> getList30(){
        List<EyeInfo> list = new ArrayList<>();
        list.add(new EyeInfo(1,"3.8",38,720,0,true,false));
        list.add(new EyeInfo(2,"4.0",40,410,0,false,false));
        list.add(new EyeInfo(3,"4.1",41,390,0,false,false));
        list.add(new EyeInfo(4,"4.2",42,290,0,false,false));
        list.add(new EyeInfo(5,"4.3",43,230,0,false,false));
        list.add(new EyeInfo(6,"4.4",44,180,0,false,false));
        list.add(new EyeInfo(7,"4.5",45,145,0,false,false));
        list.add(new EyeInfo(8,"4.6",46,115,0,false,false));
        list.add(new EyeInfo(9,"4.7",47, 90,0,false,false));
        list.add(new EyeInfo(10,"4.8",48,73,0,false,false));
        list.add(new EyeInfo(11,"4.9",49,60,0,false,false));
        list.add(new EyeInfo(12,"5.0",50,50,0,false,false));
        list.add(new EyeInfo(13,"5.1",51,40,0,false,false));
        list.add(new EyeInfo(14,"5.2",52,30,0,false,true));
        return list;
    }

    /**
     * Same widths and flags as getList30, but names start at "4.0", skip "4.1" and end at "5.4",
     * so each width pairs with a higher iname.
     */
    public List<EyeInfo> getList50(){
        List<EyeInfo> list = new ArrayList<>();
        list.add(new EyeInfo(1,"4.0",40,720,0,true,false));
        list.add(new EyeInfo(2,"4.2",42,410,0,false,false));
        list.add(new EyeInfo(3,"4.3",43,390,0,false,false));
        list.add(new EyeInfo(4,"4.4",44,290,0,false,false));
        list.add(new EyeInfo(5,"4.5",45,230,0,false,false));
        list.add(new EyeInfo(6,"4.6",46,180,0,false,false));
        list.add(new EyeInfo(7,"4.7",47,145,0,false,false));
        list.add(new EyeInfo(8,"4.8",48,115,0,false,false));
        list.add(new EyeInfo(9,"4.9",49, 90,0,false,false));
        list.add(new EyeInfo(10,"5.0",50,73,0,false,false));
        list.add(new EyeInfo(11,"5.1",51,60,0,false,false));
        list.add(new EyeInfo(12,"5.2",52,50,0,false,false));
        list.add(new EyeInfo(13,"5.3",53,40,0,false,false));
        list.add(new EyeInfo(14,"5.4",54,30,0,false,true));
        return list;
    }

}
