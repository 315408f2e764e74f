/*
 * Holds one mutable record of 33 float readings, 5 int values, a timestamp, a number, a name, an
 * id, a status and a start distance. Float readings start at -99.99f and the int and long ones at
 * 0 or 45, so any field a caller never sets keeps that default. Lombok's @Data supplies the
 * getters. The setters, equals, hashCode and toString are written out by hand, and the last three
 * read every field through those getters. equals and hashCode cover the same fields with matching
 * float rules, so equal records always hash alike while they are left unchanged.
 */
package com.example.sgvisioncheck.bean;

import lombok.Data;

@Data
public class StudentInfo {

    /**
     * Every float field starts at -99.99f, so a field whose setter was never called reads back as
     * exactly that value. Because equals and hashCode treat floats bit-exactly, two freshly built
     * instances compare equal and share one hash code.
     */
    private float rs = -99.99f;
    private float rc = -99.99f;
    private float rev = -99.99f;
    private float rcv = -99.99f;
    private float ls = -99.99f;
    private float lc = -99.99f;
    private float lev = -99.99f;
    private float lcv = -99.99f;

    /**
     * Same -99.99f default as the group above; equals and hashCode handle these fields the same
     * way and in declaration order.
     */
    private float lpub = -99.99f;
    private float rpub = -99.99f;
    private float lk1 = -99.99f;
    private float lk2 = -99.99f;
    private float rk1 = -99.99f;
    private float rk2 = -99.99f;

    /**
     * Same -99.99f default; this group is compared and hashed after lpub through rk2.
     */
    private float lax = -99.99f;
    private float rax = -99.99f;
    private float lr1 = -99.99f;
    private float lr2 = -99.99f;
    private float rr1 = -99.99f;
    private float rr2 = -99.99f;

    /**
     * Same -99.99f default; pd sits among these fields in equals, hashCode and toString, in the
     * order declared here.
     */
    private float lrax = -99.99f;
    private float lrbx = -99.99f;
    private float rrax = -99.99f;
    private float rrbx = -99.99f;
    private float pd = -99.99f;
    private float lcyl = -99.99f;
    private float rcyl = -99.99f;

    /**
     * Last float group; equals compares it just before it moves on to the int fields.
     */
    private float rvg = -99.99f;
    private float lvg = -99.99f;
    private float rhg = -99.99f;
    private float lhg = -99.99f;
    private float rse = -99.99f;
    private float lse = -99.99f;

    /**
     * Int fields start at 0. equals compares them with != and hashCode adds them in directly, with
     * no conversion step.
     */
    private int rrb = 0;
    private int lrb = 0;
    private int rihd = 0;
    private int lihd = 0;
    private int isok = 0;


    /**
     * Starts at 0. hashCode folds its two 32-bit halves into one int rather than adding the long
     * as it stands.
     */
    private long testTime = 0;
    /**
     * num1 and cname have no initializer, so they start as null; equals and hashCode both accept
     * null here.
     */
    private String num1;    //编号
    private String cname;   //姓名
    /**
     * No initializer, so it starts at 0 like any int field.
     */
    private int id;
    private int status = 0;
    /**
     * Unlike the other ints it starts at 45, so two fresh instances still match because both carry
     * 45.
     */
    private int startNum = 45;//测量开始距离

    /**
     * Each setter assigns its argument directly with no range or null check, so NaN, negative
     * values or null strings are stored as given.
     */
    public void setRs(float rs) {
        this.rs = rs;
    }

    public void setRc(float rc) {
        this.rc = rc;
    }

    public void setRev(float rev) {
        this.rev = rev;
    }

    public void setRcv(float rcv) {
        this.rcv = rcv;
    }

    public void setLs(float ls) {
        this.ls = ls;
    }

    public void setLc(float lc) {
        this.lc = lc;
    }

    public void setLev(float lev) {
        this.lev = lev;
    }

    public void setLcv(float lcv) {
        this.lcv = lcv;
    }

    public void setLpub(float lpub) {
        this.lpub = lpub;
    }

    public void setRpub(float rpub) {
        this.rpub = rpub;
    }

    public void setLk1(float lk1) {
        this.lk1 = lk1;
    }

    public void setLk2(float lk2) {
        this.lk2 = lk2;
    }

    public void setRk1(float rk1) {
        this.rk1 = rk1;
    }

    public void setRk2(float rk2) {
        this.rk2 = rk2;
    }

    public void setLax(float lax) {
        this.lax = lax;
    }

    public void setRax(float rax) {
        this.rax = rax;
    }

    public void setLr1(float lr1) {
        this.lr1 = lr1;
    }

    public void setLr2(float lr2) {
        this.lr2 = lr2;
    }

    public void setRr1(float rr1) {
        this.rr1 = rr1;
    }

    public void setRr2(float rr2) {
        this.rr2 = rr2;
    }

    public void setLrax(float lrax) {
        this.lrax = lrax;
    }

    public void setLrbx(float lrbx) {
        this.lrbx = lrbx;
    }

    public void setRrax(float rrax) {
        this.rrax = rrax;
    }

    public void setRrbx(float rrbx) {
        this.rrbx = rrbx;
    }

    public void setPd(float pd) {
        this.pd = pd;
    }

    public void setLcyl(float lcyl) {
        this.lcyl = lcyl;
    }

    public void setRcyl(float rcyl) {
        this.rcyl = rcyl;
    }

    public void setRvg(float rvg) {
        this.rvg = rvg;
    }

    public void setLvg(float lvg) {
        this.lvg = lvg;
    }

    public void setRhg(float rhg) {
        this.rhg = rhg;
    }

    public void setLhg(float lhg) {
        this.lhg = lhg;
    }

    public void setRse(float rse) {
        this.rse = rse;
    }

    public void setLse(float lse) {
        this.lse = lse;
    }

    public void setRrb(int rrb) {
        this.rrb = rrb;
    }

    public void setLrb(int lrb) {
        this.lrb = lrb;
    }

    public void setRihd(int rihd) {
        this.rihd = rihd;
    }

    public void setLihd(int lihd) {
        this.lihd = lihd;
    }

    public void setIsok(int isok) {
        this.isok = isok;
    }

    public void setTestTime(long testTime) {
        this.testTime = testTime;
    }

    public void setNum1(String num1) {
        this.num1 = num1;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStartNum(int startNum) {
        this.startNum = startNum;
    }

    /**
     * Hook for the symmetric equality check in equals. A subclass that adds state can override it
     * to require its own type, so that mixed comparisons fail in both directions.
     */
    protected boolean canEqual(Object other) {
        return other instanceof StudentInfo;
    }

    /**
     * Returns false at the first field that differs, checking the floats first, then the ints,
     * testTime, num1, cname, id, status and startNum.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof StudentInfo)) {
            return false;
        } else {
            StudentInfo other = (StudentInfo) o;
            // The instanceof check above already passed. This call lets the other object refuse
            // the match when it is a subclass that narrowed canEqual.
            if (!other.canEqual(this)) {
                return false;
            } else if (Float.compare(this.getRs(), other.getRs()) != 0) {
                return false;
            } else if (Float.compare(this.getRc(), other.getRc()) != 0) {
                return false;
            } else if (Float.compare(this.getRev(), other.getRev()) != 0) {
                return false;
            } else if (Float.compare(this.getRcv(), other.getRcv()) != 0) {
                return false;
            } else if (Float.compare(this.getLs(), other.getLs()) != 0) {
                return false;
            } else if (Float.compare(this.getLc(), other.getLc()) != 0) {
                return false;
            } else if (Float.compare(this.getLev(), other.getLev()) != 0) {
                return false;
            } else if (Float.compare(this.getLcv(), other.getLcv()) != 0) {
                return false;
            } else if (Float.compare(this.getLpub(), other.getLpub()) != 0) {
                return false;
            } else if (Float.compare(this.getRpub(), other.getRpub()) != 0) {
                return false;
            } else if (Float.compare(this.getLk1(), other.getLk1()) != 0) {
                return false;
            } else if (Float.compare(this.getLk2(), other.getLk2()) != 0) {
                return false;
            } else if (Float.compare(this.getRk1(), other.getRk1()) != 0) {
                return false;
            } else if (Float.compare(this.getRk2(), other.getRk2()) != 0) {
                return false;
            } else if (Float.compare(this.getLax(), other.getLax()) != 0) {
                return false;
            } else if (Float.compare(this.getRax(), other.getRax()) != 0) {
                return false;
            } else if (Float.compare(this.getLr1(), other.getLr1()) != 0) {
                return false;
            } else if (Float.compare(this.getLr2(), other.getLr2()) != 0) {
                return false;
            } else if (Float.compare(this.getRr1(), other.getRr1()) != 0) {
                return false;
            } else if (Float.compare(this.getRr2(), other.getRr2()) != 0) {
                return false;
            } else if (Float.compare(this.getLrax(), other.getLrax()) != 0) {
                return false;
            } else if (Float.compare(this.getLrbx(), other.getLrbx()) != 0) {
                return false;
            } else if (Float.compare(this.getRrax(), other.getRrax()) != 0) {
                return false;
            } else if (Float.compare(this.getRrbx(), other.getRrbx()) != 0) {
                return false;
            } else if (Float.compare(this.getPd(), other.getPd()) != 0) {
                return false;
            } else if (Float.compare(this.getLcyl(), other.getLcyl()) != 0) {
                return false;
            } else if (Float.compare(this.getRcyl(), other.getRcyl()) != 0) {
                return false;
            } else if (Float.compare(this.getRvg(), other.getRvg()) != 0) {
                return false;
            } else if (Float.compare(this.getLvg(), other.getLvg()) != 0) {
                return false;
            } else if (Float.compare(this.getRhg(), other.getRhg()) != 0) {
                return false;
            } else if (Float.compare(this.getLhg(), other.getLhg()) != 0) {
                return false;
            } else if (Float.compare(this.getRse(), other.getRse()) != 0) {
                return false;
            } else if (Float.compare(this.getLse(), other.getLse()) != 0) {
                return false;
            } else if (this.getRrb() != other.getRrb()) {
                return false;
            } else if (this.getLrb() != other.getLrb()) {
                return false;
            } else if (this.getRihd() != other.getRihd()) {
                return false;
            } else if (this.getLihd() != other.getLihd()) {
                return false;
            } else if (this.getIsok() != other.getIsok()) {
                return false;
            } else if (this.getTestTime() != other.getTestTime()) {
                return false;
            } else {
                // Strings are compared null-safely: both null counts as a match, one null does
                // not, and otherwise String.equals decides.
                Object this$num1 = this.getNum1();
                Object other$num1 = other.getNum1();
                if (this$num1 == null) {
                    if (other$num1 != null) {
                        return false;
                    }
                } else if (!this$num1.equals(other$num1)) {
                    return false;
                }

                // Same null-safe rule as num1, applied to cname.
                Object this$cname = this.getCname();
                Object other$cname = other.getCname();
                if (this$cname == null) {
                    if (other$cname != null) {
                        return false;
                    }
                } else if (!this$cname.equals(other$cname)) {
                    return false;
                }

                // id, status and startNum are compared last. startNum's result is returned
                // directly because it is the final field.
                if (this.getId() != other.getId()) {
                    return false;
                } else if (this.getStatus() != other.getStatus()) {
                    return false;
                } else {
                    return this.getStartNum() == other.getStartNum();
                }
            }
        }
    }

    /**
     * Must stay in step with equals: any field added to one needs adding to the other, or equal
     * objects could hash differently.
     */
    public int hashCode() {
        // Starts at 1 and, for each field, multiplies by 59 and adds that field's int form. Java
        // int overflow wraps silently, so large sums are expected and harmless.
        int result = 1;
        // floatToIntBits maps every NaN to one bit pattern and gives 0.0f and -0.0f different
        // bits, matching Float.compare in equals. For example, rs = 1.0f contributes 0x3F800000,
        // giving 59 + 0x3F800000 after this step.
        result = result * 59 + Float.floatToIntBits(this.getRs());
        result = result * 59 + Float.floatToIntBits(this.getRc());
        result = result * 59 + Float.floatToIntBits(this.getRev());
        result = result * 59 + Float.floatToIntBits(this.getRcv());
        result = result * 59 + Float.floatToIntBits(this.getLs());
        result = result * 59 + Float.floatToIntBits(this.getLc());
        result = result * 59 + Float.floatToIntBits(this.getLev());
        result = result * 59 + Float.floatToIntBits(this.getLcv());
        result = result * 59 + Float.floatToIntBits(this.getLpub());
        result = result * 59 + Float.floatToIntBits(this.getRpub());
        result = result * 59 + Float.floatToIntBits(this.getLk1());
        result = result * 59 + Float.floatToIntBits(this.getLk2());
        result = result * 59 + Float.floatToIntBits(this.getRk1());
        result = result * 59 + Float.floatToIntBits(this.getRk2());
        result = result * 59 + Float.floatToIntBits(this.getLax());
        result = result * 59 + Float.floatToIntBits(this.getRax());
        result = result * 59 + Float.floatToIntBits(this.getLr1());
        result = result * 59 + Float.floatToIntBits(this.getLr2());
        result = result * 59 + Float.floatToIntBits(this.getRr1());
        result = result * 59 + Float.floatToIntBits(this.getRr2());
        result = result * 59 + Float.floatToIntBits(this.getLrax());
        result = result * 59 + Float.floatToIntBits(this.getLrbx());
        result = result * 59 + Float.floatToIntBits(this.getRrax());
        result = result * 59 + Float.floatToIntBits(this.getRrbx());
        result = result * 59 + Float.floatToIntBits(this.getPd());
        result = result * 59 + Float.floatToIntBits(this.getLcyl());
        result = result * 59 + Float.floatToIntBits(this.getRcyl());
        result = result * 59 + Float.floatToIntBits(this.getRvg());
        result = result * 59 + Float.floatToIntBits(this.getLvg());
        result = result * 59 + Float.floatToIntBits(this.getRhg());
        result = result * 59 + Float.floatToIntBits(this.getLhg());
        result = result * 59 + Float.floatToIntBits(this.getRse());
        result = result * 59 + Float.floatToIntBits(this.getLse());
        // Int fields are added as they are, so a 0 only shifts the running result by the multiply.
        result = result * 59 + this.getRrb();
        result = result * 59 + this.getLrb();
        result = result * 59 + this.getRihd();
        result = result * 59 + this.getLihd();
        result = result * 59 + this.getIsok();
        long $testTime = this.getTestTime();
        // XORs the high 32 bits into the low 32 before truncating, so both halves affect the hash.
        // For example, 0x1_00000002 gives 1 ^ 2 = 3.
        result = result * 59 + (int)($testTime >>> 32 ^ $testTime);
        Object $num1 = this.getNum1();
        // A null string contributes the constant 43 instead of calling hashCode, which keeps null
        // fields from throwing.
        result = result * 59 + ($num1 == null ? 43 : $num1.hashCode());
        Object $cname = this.getCname();
        result = result * 59 + ($cname == null ? 43 : $cname.hashCode());
        // The last three ints are mixed in the same order equals checks them.
        result = result * 59 + this.getId();
        result = result * 59 + this.getStatus();
        result = result * 59 + this.getStartNum();
        return result;
    }

    public String toString() {
        // Builds the text from the getters in declaration order. Unset floats print as -99.99 and
        // null strings as "null", so defaults are visible in logs.
        return "StudentInfo(rs=" + this.getRs() + ", rc=" + this.getRc() + ", rev=" + this.getRev() + ", rcv=" + this.getRcv() + ", ls=" + this.getLs() + ", lc=" + this.getLc() + ", lev=" + this.getLev() + ", lcv=" + this.getLcv() + ", lpub=" + this.getLpub() + ", rpub=" + this.getRpub() + ", lk1=" + this.getLk1() + ", lk2=" + this.getLk2() + ", rk1=" + this.getRk1() + ", rk2=" + this.getRk2() + ", lax=" + this.getLax() + ", rax=" + this.getRax() + ", lr1=" + this.getLr1() + ", lr2=" + this.getLr2() + ", rr1=" + this.getRr1() + ", rr2=" + this.getRr2() + ", lrax=" + this.getLrax() + ", lrbx=" + this.getLrbx() + ", rrax=" + this.getRrax() + ", rrbx=" + this.getRrbx() + ", pd=" + this.getPd() + ", lcyl=" + this.getLcyl() + ", rcyl=" + this.getRcyl() + ", rvg=" + this.getRvg() + ", lvg=" + this.getLvg() + ", rhg=" + this.getRhg() + ", lhg=" + this.getLhg() + ", rse=" + this.getRse() + ", lse=" + this.getLse() + ", rrb=" + this.getRrb() + ", lrb=" + this.getLrb() + ", rihd=" + this.getRihd() + ", lihd=" + this.getLihd() + ", isok=" + this.getIsok() + ", testTime=" + this.getTestTime() + ", num1=" + this.getNum1() + ", cname=" + this.getCname() + ", id=" + this.getId() + ", status=" + this.getStatus() + ", startNum=" + this.getStartNum() + ")";
    }

}
