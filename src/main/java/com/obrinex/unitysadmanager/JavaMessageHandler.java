package com.obrinex.unitysadmanager;

/** Implemented by Unity and handed in through UnitySadManager.setDelegateHandler. */
public interface JavaMessageHandler {
    void onMessage(String signal, String data);
}
