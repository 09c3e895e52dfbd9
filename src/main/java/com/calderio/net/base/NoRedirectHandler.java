/*
 * Tells HttpClient never to follow a redirect, so getRequest, which installs one per GET, passes
 * the 3xx response itself to the task.
 */
package com.calderio.net.base;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

final class NoRedirectHandler implements RedirectHandler {
    final HttpRequestTask task;

    NoRedirectHandler(final HttpRequestTask task) {

        this.task = task;
    }

    /**
     * Returns null; HttpClient asks for a location only after isRedirectRequested returns true,
     * which never happens here.
     */
    @Override
    public URI getLocationURI(final HttpResponse res, final HttpContext context) {


        return null;
    }

    @Override
    public boolean isRedirectRequested(final HttpResponse res,
                                       final HttpContext context) {


        return false;
    }
}
