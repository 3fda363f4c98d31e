package com.selrotor.common.google;

/** Thrown by the synchronous billing calls; carries the failed result. */
public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult result) {
        super(result.toString());
        mResult = result;
    }

    public IabResult getResult() {
        return mResult;
    }
}
