// Stand-in for the transport library's RPC factory (com.download.RpcFactory), playing the RPC server: a proxy of a
// facade interface sends nothing; it logs each call it gets and keeps it (method name first, then the arguments),
// and answers null.
package com.download;

import com.download.log.LogCatLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RpcFactory {

    private static final String TAG = "RpcFactory";

    private final List<Object[]> mCalls = new CopyOnWriteArrayList<Object[]>();

    public <T> T getRpcProxy(final Class<T> clazz) {
        return clazz.cast(Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[] { clazz },
                new InvocationHandler() {

                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        List<Object> call = new ArrayList<Object>();
                        call.add(method.getName());
                        if (args != null) {
                            call.addAll(Arrays.asList(args));
                        }
                        LogCatLog.d(TAG, clazz.getSimpleName() + "." + call);
                        mCalls.add(call.toArray());
                        return null;
                    }
                }));
    }

    /**
     * @return the calls the proxies got, oldest first: each is the method name, then the arguments
     */
    public List<Object[]> getCalls() {
        return mCalls;
    }
}
