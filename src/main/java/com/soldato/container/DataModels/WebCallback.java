/*
 * Receives a web call's outcome: the JSON response, or a WebWrapperException.
 */
package com.soldato.container.DataModels;

import com.soldato.container.DataModels.Exceptions.WebWrapperException;

import org.json.JSONObject;

public interface WebCallback {

    void onSuccess(JSONObject response);

    void onFailure(WebWrapperException error);
}
