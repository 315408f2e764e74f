/*
 * Posts login credentials to the school server and reports the outcome through two LiveData
 * values: loginResult for any parsed server reply and msgShow for failures reported by the
 * callback. init must run before login, because login uses the model and context that init sets.
 */
package com.example.sgvisioncheck.ui.viewmodel;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.example.sgvisioncheck.bean.ResponseInfo;
import com.example.sgvisioncheck.common.AppContext;
import com.example.sgvisioncheck.common.SPUtil;

import java.util.HashMap;
import java.util.Map;

import me.fhq.basekits.model.callback.CallBack;
import me.fhq.basekits.model.impl.HttpGetDataImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginViewModel extends ViewModel {

    private HttpGetDataImpl model;
    private Context context;
    private MutableLiveData<String> msgShow=new MutableLiveData<>();
    private MutableLiveData<ResponseInfo> loginResult=new MutableLiveData<>();
    public void init(){
        context=AppContext.getInstance();
        model=new HttpGetDataImpl();
    }

    public void login(String account,String pwd){
        Map<String,String> map=new HashMap<>();
        // The request parameters are keyed account and pwd.
        map.put("account", account);
        map.put("pwd",pwd);
        model.submitPost(context, "https://school.example/android/school/login", map, new CallBack() {
            @Override
            public <T> void success(T data) {
                Log.i("info","登录成功=>"+data);
                JSONObject jsonObject=(JSONObject) data;
                try {
                    // Status 1 means success and stores the integer obj field as the account id.
                    // Any status is posted with msg so that observers decide how to react. If
                    // parsing throws, nothing is posted and observers get no result.
                    int status=jsonObject.getInt("status");
                    if(status==1){
                        SPUtil.instance.setAccountId(context,jsonObject.getInt("obj"));
                    }else{
                        jsonObject.getString("msg");
                    }
                    loginResult.postValue(new ResponseInfo(status,jsonObject.getString("msg")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void fail(String msg) {
                // Failures go to msgShow rather than loginResult, so observers can tell a failed
                // request apart from a server reply.
                msgShow.postValue(msg);
            }
        });
    }

    public MutableLiveData<String> getMsgShow() {
        return msgShow;
    }

    public MutableLiveData<ResponseInfo> getLoginResult() {
        return loginResult;
    }
}
