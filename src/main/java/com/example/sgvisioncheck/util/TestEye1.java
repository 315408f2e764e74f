/*
 * A single-table form of the staircase in TestEye: init loads the 30 table and starts at row 6,
 * getRaio sets the expected answer, and setResult scores an answer against it, either moving
 * currentIndex and returning null or clearing rlist and returning the final row's name. A row
 * whose isIfFirst is true ends the test where a step down would otherwise happen.
 */
package com.example.sgvisioncheck.util;

import android.util.Log;

import com.example.sgvisioncheck.bean.EyeInfo;

import java.util.ArrayList;
import java.util.List;

public class TestEye1 {
    private int type;
    private int[] arr = {1, 2, 3, 4};
    private int currentIndex = 6;
    private List<EyeInfo> list;
    private EyeInfo eyeInfo;
    private List<Integer> rlist = new ArrayList<>();
    private boolean ifReturn = false;

    /**
     * Each call restarts the test from row 6 with empty scores in the ascending phase.
     */
    public void init() {
        rlist = new ArrayList<>();
        rlist.clear();
        ifReturn = false;
        currentIndex = 6;
        eyeInfo = new EyeInfo();
        list = eyeInfo.getList30();
    }

    private String getRes() {
        String res = "";
        for (int i = 0; i < rlist.size(); i++) {
            res = res + String.valueOf(rlist.get(i)) + ",";
        }
        return res;
    }

    /**
     * While ascending, a correct answer with an empty rlist moves up at once; at the top row the
     * phase flips to return and the answer is recorded. A correct answer after a wrong one at the
     * same row is not recorded and changes nothing. In the return phase, any second correct answer
     * at a row ends the test there.
     */
    public String setResult(int ctype) {
        Log.i("info", "(setResult)currentIndex=>>" + currentIndex + ",ifReturn==>" + ifReturn + ",rlist==>" + getRes());
        if (ctype == type) {
            if (!ifReturn) {
                if (currentIndex >= list.size() - 1) {
                    currentIndex = list.size() - 1;
                    ifReturn = true;
                    rlist.add(1);
                    return null;
                } else {
                    if (rlist.size() == 0) {
                        currentIndex = currentIndex >= list.size() ? list.size() - 1 : currentIndex + 1;
                        rlist.clear();
                        return null;
                    }

                }
            } else {
                if (rlist.size() == 0) {
                    rlist.add(1);
                    return null;
                } else if (rlist.size() == 1) {
                    if (rlist.get(0) == 1) {
                        rlist.clear();
                        return list.get(currentIndex).getName();
                    } else {
                        rlist.add(1);
                        return null;
                    }
                } else if (rlist.size() == 2) {
                    if (rlist.get(0) == 1 || rlist.get(1) == 1) {
                        rlist.clear();
                        return list.get(currentIndex).getName();
                    } else {
                        rlist.add(1);
                        return null;
                    }
                } else if (rlist.size() == 3) {
                    rlist.clear();
                    return list.get(currentIndex).getName();
                }

            }
            return null;
        } else {
            // A first wrong answer is recorded; a second wrong at the row steps down one row, or
            // ends the test if the row's isIfFirst is set, and a wrong answer after a correct one
            // is recorded alongside it.
            if (rlist.size() == 0) {
                rlist.add(0);
                return null;
            } else if (rlist.size() == 1) {
                if (rlist.get(0) == 0) {
                    if (list.get(currentIndex).isIfFirst()) {
                        rlist.clear();
                        return list.get(currentIndex).getName();
                    } else {
                        // Stepping down here leaves ifReturn unchanged, unlike the two-entry case
                        // below.
                        currentIndex = currentIndex == 0 ? 0 : currentIndex - 1;
                        rlist.clear();
                        return null;
                    }
                } else {
                    rlist.add(0);
                    return null;
                }
            } else if (rlist.size() == 2) {
                if (list.get(currentIndex).isIfFirst()) {
                    rlist.clear();
                    return list.get(currentIndex).getName();
                } else {
                    currentIndex = currentIndex == 0 ? 0 : currentIndex - 1;
                    rlist.clear();
                    ifReturn = true;
                    return null;
                }

            } else if (rlist.size() == 3) {
                if (list.get(currentIndex).isIfFirst()) {
                    rlist.clear();
                    return list.get(currentIndex).getName();
                }
                currentIndex = currentIndex == 0 ? 0 : currentIndex - 1;
                ifReturn = true;
                rlist.clear();
                return null;
            }
            return null;
        }
    }

    public String getCurrentName() {
        Log.i("info", "(getCurrentName)currentIndex=>>" + currentIndex + ",ifReturn==>" + ifReturn + ",rlist==>" + getRes());
        // No clamping is done, so with the start index 6 the 30 table needs at least seven rows
        // before the first call.
        return list.get(currentIndex).getName();
    }

    public int getCurrentWidth() {
        Log.i("info", "(getCurrentWidth)currentIndex=>>" + currentIndex + ",width==>" + list.get(currentIndex).getWidth() + ",ifReturn==>" + ifReturn + ",rlist==>" + getRes());
        return list.get(currentIndex).getWidth();
    }

    /**
     * Same draw as in TestEye: a value from 1 to 4 that skips lastType when lastType is between 1
     * and 4.
     */
    public int getRaio(int lastType) {
        int index = (int) (Math.random() * (arr.length - 1));
        type = arr[index];
        if (type >= lastType) {
            type = type + 1;
        }
        return type;
    }


}
