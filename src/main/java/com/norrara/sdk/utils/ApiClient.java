/*
 * Sends GET requests through a lazily created Volley queue and returns a Resolver that lets a
 * caller block until the request has finished. Each get variant wraps the caller's listeners in
 * the Resolver's own, so its latch is released after the success or error listener runs. Each
 * variant also turns off Volley's response cache. The class-based variant hands the listener a
 * value typed by the given class, the two-listener variant passes the body as a string, and the
 * one-argument variant only logs the outcome.
 */
package com.norrara.sdk.utils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norrara.sdk.SDK;
import com.norrara.sdk.log.LogF;

import java.util.concurrent.CountDownLatch;

public class ApiClient {

    private static final String TAG = AppTag.getAppTag();

    /**
     * Built by calling getRequestQueue during construction, so SDK's context must be available
     * when an ApiClient is created.
     */
    private RequestQueue requestQueue = getRequestQueue();

    private RequestQueue getRequestQueue() {

        // create the request queue if it does not exist yet
        if (requestQueue == null) {
            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            requestQueue = Volley.newRequestQueue(SDK.getInstance().getContext().getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * Fire-and-forget GET: the returned Resolver is dropped and the result is only logged.
     */
    public void get(final String url) {
        get(url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                LogF.i(TAG, "Response success on get: " + url);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                LogF.w(TAG, "Response error on get: " + url);

                // networkResponse is null when no HTTP response arrived, such as after a
                // connection failure, so the status code is logged only when a response exists.
                if (error.networkResponse != null) {
                    LogF.w(TAG, "StatusCode: " + error.networkResponse.statusCode
                            + "\n" + ExceptionUtil.exceptionToString(error));
                }
            }
        });
    }

    public Resolver get(final String url, Response.Listener<String> onSuccess, final Response.ErrorListener onError) {
        final Resolver resolver = new Resolver();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, resolver.onSuccess(onSuccess), resolver.onError(onError));
        // With caching off, Volley neither stores this response nor serves it from cache, so each
        // call goes to the network.
        stringRequest.setShouldCache(false);
        addToRequestQueue(stringRequest);

        return resolver;
    }



    public <T> Resolver get(final String url, final Class<T> clazz, Response.Listener<T> onSuccess, final Response.ErrorListener onError) {

        final Resolver resolver = new Resolver();
        JsonRequest<T> jsonRequest = new JsonRequest<T>(Request.Method.GET, url, clazz, resolver.onSuccess(onSuccess), resolver.onError(onError));
        jsonRequest.setShouldCache(false);
        addToRequestQueue(jsonRequest);
        return resolver;

    }

    /**
     * One-shot latch shared by a single request's wrapped listeners; with a count of one it can be
     * released only once, so each instance serves one request.
     */
    public class Resolver {

        private CountDownLatch latch = new CountDownLatch(1);

        public <T> Response.Listener<T> onSuccess(final Response.Listener<T> responseListener) {
            return  new Response.Listener<T>() {
                @Override
                public void onResponse(T response) {
                    // The caller's listener runs before countDown, so whatever it writes is
                    // visible to a thread returning from await.
                    responseListener.onResponse(response);
                    latch.countDown();
                }
            };
        }

        public Response.ErrorListener onError(final Response.ErrorListener onError) {

            return new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A null error listener is accepted and the latch is still released.
                    if (onError != null) {
                        onError.onErrorResponse(error);
                    }
                    latch.countDown();
                }
            };
        }


        /**
         * Waits without a timeout, and returns at once if a listener has already run.
         */
        public void await() throws InterruptedException {
            this.latch.await();
        }
    }


}
