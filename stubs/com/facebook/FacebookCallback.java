// Stand-in for the Facebook SDK's FacebookCallback (a sign-in service, not reachable here): only the members this project calls.
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
