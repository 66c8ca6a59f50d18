// Stand-in for the SadManager ad SDK: not the SDK itself, only what UnitySadManager calls.
package com.obrinex.sadmanager;

import org.json.JSONObject;

public interface InternalContentProtocol {
    boolean shouldShowInternalContentWithID(String id, JSONObject options);
}
