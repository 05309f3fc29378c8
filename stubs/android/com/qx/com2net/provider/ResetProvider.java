// Stand-in for the com2net library's ResetProvider: builds a Retrofit (RxJava2 call adapter, fastjson
// converter) over an OkHttp client carrying the interceptors set at startup.
package com.qx.com2net.provider;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public final class ResetProvider {

    private static List<Interceptor> interceptors = new ArrayList<>();
    private static OkHttpClient client;

    private ResetProvider() {
    }

    /**
     * The interceptors every later client carries, in this order.
     */
    public static synchronized void setInterceptors(List<Interceptor> list) {
        interceptors = new ArrayList<>(list);
        client = null;
    }

    public static synchronized Retrofit provideRetrofit(String baseUrl) {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
            client = builder.build();
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(Retrofit2ConverterFactory.create())
                .build();
    }
}
