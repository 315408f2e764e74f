package com.example.sgvisioncheck.event;

/**
 * EventBus message: what names the kind, arg1 a state or step, obj the payload.
 */
public class MessageEvent {
    private int what;
    private int arg1;
    private Object obj;

    public MessageEvent(int what, int arg1, Object obj) {
        this.what = what;
        this.arg1 = arg1;
        this.obj = obj;
    }

    public MessageEvent(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }

    public int getWhat() {
        return what;
    }

    public int getArg1() {
        return arg1;
    }

    public Object getObj() {
        return obj;
    }
}
