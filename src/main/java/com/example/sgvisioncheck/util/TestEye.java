/*
 * Drives a staircase test over the rows of an EyeInfo table: init picks the 30 or 50 table and a
 * starting row, getRaio draws the expected answer into type, and each answer passed to setResult
 * or setResult1 is scored against type and appended to rlist. Those methods either move
 * currentIndex and return null, meaning show another item, or clear rlist and return the name of
 * the final row. getCurrentName and getCurrentWidth read the row at currentIndex, and top and
 * bottom move it by one without scoring.
 */
package com.example.sgvisioncheck.util;

import android.util.Log;

import com.example.sgvisioncheck.bean.EyeInfo;
import com.example.sgvisioncheck.common.LogToFile;

import java.util.ArrayList;
import java.util.List;

public class TestEye {
    private int type;
    private int[] arr = {1, 2, 3, 4};
    /**
     * Start row kept when init finds no row whose iname equals the requested position.
     */
    private int currentIndex = 6;
    private int distance = 30;
    private List<EyeInfo> list;
    private EyeInfo eyeInfo;
    /**
     * Scores collected at the current stage, 1 for a correct answer and 0 for a wrong or missing
     * one.
     */
    private List<Integer> rlist = new ArrayList<>();
    /**
     * Only setResult1 uses this; it becomes true once the ascent has turned back, after which two
     * correct answers in a row end the test.
     */
    private boolean ifReturn = false;

    public void init(int widthDistance, int position) {
        rlist = new ArrayList<>();
        rlist.clear();
        this.distance = widthDistance;
        Log.i("info", "distance==>" + distance);
        ifReturn = false;
        currentIndex = 6;
        eyeInfo = new EyeInfo();
        if (distance == 30) {
            // Any distance other than 30 selects the 50 table.
            list = eyeInfo.getList30();
        } else {
            list = eyeInfo.getList50();
        }
        initPosition(position);
    }

    private void initPosition(int position) {
        for (int a = 0; a < list.size(); a++) {
            if (list.get(a).getIname() == position) {
                currentIndex = a;
                break;
            }
        }

    }

    private String getRes() {
        String res = "";
        for (int i = 0; i < rlist.size(); i++) {
            res = res + String.valueOf(rlist.get(i)) + ",";
        }
        return res;
    }

    /**
     * The first entry of rlist fixes the direction: starting wrong walks down, starting right
     * walks up, and rlist is not cleared between steps. The test ends at the first reversal or at
     * either end of the table. For example, from row 6 the answers right, right, wrong move to 7,
     * then 8, then return row 7's name.
     */
    public String setResult(int result) {
        Log.i("info", "(setResult)realType=>" + result + ",currentIndex=>>" + currentIndex + ",ifReturn==>" + ifReturn + ",rlist==>" + getRes());
        // -99: 未作选择
        if (result == -99) {

            // -99 is scored like a wrong answer.
            rlist.add(0);

        } else {

            if (result == type) {
                rlist.add(1);
            } else {
                rlist.add(0);
            }

        }

        if (rlist.size() == 1) {
            if (rlist.get(0) == 0) {
                if (currentIndex <= 0) {
                    rlist.clear();
                    return list.get(0).getName();
                } else {
                    currentIndex -= 1;
                    return null;
                }

            } else {

                if (currentIndex >= list.size() - 1) {
                    rlist.clear();
                    return list.get(list.size() - 1).getName();
                } else {
                    currentIndex += 1;
                    return null;
                }
            }
        } else {


            if (rlist.get(rlist.size() - 1) == 0) {
                if (rlist.get(0) == 1) {

                    rlist.clear();
                    return list.get(currentIndex - 1).getName();
                } else {
                    if (currentIndex <= 0) {
                        rlist.clear();
                        return list.get(0).getName();
                    } else {
                        currentIndex -= 1;
                        return null;
                    }

                }
            } else {
                if (rlist.get(0) == 0) {
                    rlist.clear();
                    // After walking down, the first correct answer ends the test on the row just
                    // reached.
                    return list.get(currentIndex).getName();
                } else {

                    if (currentIndex >= list.size() - 1) {
                        rlist.clear();
                        return list.get(list.size() - 1).getName();
                    } else {
                        currentIndex += 1;
                        return null;
                    }

                }

            }
        }


    }

    /**
     * Stricter variant: one correct answer moves up a row, a single wrong one only waits for
     * another answer, and two wrong answers at a row step down and switch to the return phase,
     * where two correct answers in a row end the test on that row. Example from row 6: right moves
     * to 7; wrong, wrong goes back to 6 with ifReturn set; right, right returns row 6's name.
     */
    public String setResult1(int result) {
        Log.i("info", "(setResult)realType=>" + result + ",currentIndex=>>" + currentIndex + ",ifReturn==>" + ifReturn + ",rlist==>" + getRes());
        LogToFile.i("info", "(setResult)realType=>" + result + ",currentIndex=>>" + currentIndex + ",ifReturn==>" + ifReturn + ",rlist==>" + getRes());
        // -99: 未作选择，按两次错误处理
        if (result == -99) {
            // Replacing rlist rather than appending makes it exactly [0, 0], so the two-fault
            // branches below always fire.
            rlist.clear();
            rlist.add(0);
            rlist.add(0);
        } else {
            if (result == type) {
                rlist.add(1);
            } else {
                rlist.add(0);
            }
        }

        if (!ifReturn) {
            if (rlist.size() == 1) {
                if (rlist.get(0) == 1) {
                    // At the top row a correct answer cannot move up, so the phase flips to return
                    // and the 1 stays in rlist toward the two-correct check.
                    if (currentIndex >= list.size() - 1) {
                        currentIndex = list.size() - 1;
                        ifReturn = true;
                        return null;
                    } else {
                        currentIndex = currentIndex >= list.size() ? list.size() - 1 : currentIndex + 1;
                        rlist.clear();
                        ifReturn = false;
                        return null;
                    }
                }
            } else if (rlist.size() == 2) {
                if (getFaultCount() == 2) {
                    if (currentIndex == 0) {
                        rlist.clear();
                        return list.get(currentIndex).getName();
                    } else {
                        currentIndex = currentIndex == 0 ? 0 : currentIndex - 1;
                        rlist.clear();
                        ifReturn = true;
                        return null;
                    }
                }

            } else if (rlist.size() == 3) {
                // Three entries here mean a wrong-then-right pair plus one more answer: a second
                // wrong steps down, otherwise the row counts as passed and the test moves up.
                if (getFaultCount() == 2) {
                    if (currentIndex == 0) {
                        rlist.clear();
                        return list.get(currentIndex).getName();
                    } else {
                        currentIndex = currentIndex == 0 ? 0 : currentIndex - 1;
                        rlist.clear();
                        ifReturn = true;
                        return null;
                    }
                } else {
                    currentIndex = currentIndex >= list.size() ? list.size() - 1 : currentIndex + 1;
                    rlist.clear();
                    ifReturn = false;
                    return null;
                }
            } else {
                currentIndex = currentIndex >= list.size() ? list.size() - 1 : currentIndex + 1;
                rlist.clear();
                return list.get(currentIndex).getName();
            }


        } else {
            if (getFaultCount() == 2) {
                if (currentIndex == 0) {
                    rlist.clear();
                    return list.get(currentIndex).getName();
                } else {
                    currentIndex = currentIndex == 0 ? 0 : currentIndex - 1;
                    rlist.clear();
                    ifReturn = true;
                    return null;
                }
            } else if (getTrueCount() == 2) {
                rlist.clear();
                return list.get(currentIndex).getName();
            } else {
                // Any other mix keeps collecting answers at this row; faults are counted over all
                // of rlist, while the correct check looks only at its last two entries.
                return null;
            }


        }
        return null;
    }


    /**
     * Clamps currentIndex into the table before reading, which also corrects an index left past
     * either end.
     */
    public String getCurrentName() {
        if (currentIndex >= list.size()) {
            currentIndex = list.size() - 1;
        }
        if (currentIndex <= 0) {
            currentIndex = 0;
        }
        return list.get(currentIndex).getName();
    }

    public void top() {
        currentIndex = currentIndex == 0 ? 0 : (currentIndex - 1);

    }

    public void bottom() {
        currentIndex = currentIndex >= (list.size() - 1) ? list.size() - 1 : (currentIndex + 1);

    }


    public int getCurrentType() {
        return type;
    }

    /**
     * Unlike getCurrentName, this reads currentIndex without clamping.
     */
    public int getCurrentWidth() {
        return list.get(currentIndex).getWidth();
    }

    /**
     * Draws from only the first three entries of arr, since the random index runs from 0 to
     * arr.length - 2, then shifts values at or above lastType up by one so the result skips
     * lastType. With lastType 2 the draws 1, 2, 3 give 1, 3, 4; with lastType 0 the result is 2, 3
     * or 4.
     */
    public int getRaio(int lastType) {
        int index = (int) (Math.random() * (arr.length - 1));
        type = arr[index];
        if (type >= lastType) {
            type = type + 1;
        }
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private int getFaultCount() {
        int count = 0;
        for (int a = 0; a < rlist.size(); a++) {
            if (rlist.get(a) == 0) {
                count += 1;
            }

        }
        return count;
    }

    /**
     * Returns 2 only when the last two entries are both correct, and 0 otherwise, including when
     * fewer than two entries exist.
     */
    private int getTrueCount() {
        if (rlist.size() > 1) {
            if (rlist.get(rlist.size() - 1) == 1 && rlist.get(rlist.size() - 2) == 1) {
                return 2;
            } else {
                return 0;
            }

        }
        return 0;
    }

    private int getTrueCount1() {
        for (int a = 0; a < rlist.size(); a++) {
            rlist.get(a).intValue();
        }
        return 0;
    }


}
