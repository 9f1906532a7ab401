// Stand-in for Volley (the app's changed version): performs one HTTP exchange for a request.
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;

import java.io.IOException;
import java.util.Map;

public interface HttpStack {

    /**
     * @param additionalHeaders sent besides the request's own headers
     * @return the answer, whatever its status
     */
    NetworkResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException;
}
