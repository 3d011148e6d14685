// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): text box of an auth.
package com.fensatia.sdk;

import java.util.List;

public interface TextBox {
    String getLabel();

    String getText();

    int getMinSize();

    int getMaxSize();

    List<String> getConstraints();

    void setUserResponse(String response);
}
