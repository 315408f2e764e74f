// Stand-in for the iflytek MSC speech SDK's InitListener (com.iflytek.cloud).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
