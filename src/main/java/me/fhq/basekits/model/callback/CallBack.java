package me.fhq.basekits.model.callback;

/**
 * Answer of a request: success with the parsed answer, or fail with a message.
 */
public interface CallBack {
    <T> void success(T data);

    void fail(String msg);
}
