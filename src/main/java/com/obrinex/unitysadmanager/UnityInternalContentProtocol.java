package com.obrinex.unitysadmanager;

/** Implemented by Unity and handed in through UnitySadManager.setInternalContent. */
public interface UnityInternalContentProtocol {
    boolean shouldShowInternalContentWithID(String id, String json);
}
