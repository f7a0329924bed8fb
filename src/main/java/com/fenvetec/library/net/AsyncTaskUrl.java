/*
 * Opens an HTTP connection for a URL text given at construction and reports the state of that URL
 * and connection as readable text. doInBackground must run first: it builds the URL and opens the
 * connection into the url and http fields, and only then hands the call's arguments to
 * doInBackgroundHelper. getSettings later reads those two fields, appends one labelled line per
 * getter, and disconnects the connection when done.
 */
package com.fenvetec.library.net;

import com.fenvetec.library.util.Alert;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class AsyncTaskUrl extends AsyncTaskClass
{
    private HttpURLConnection http;
    private String spec;
    private URL url;

    /**
     * The text is not checked here; a malformed value only surfaces when doInBackground builds the
     * URL from it.
     */
    public AsyncTaskUrl(String spec)
    {
        this.spec = spec;
    }

    // Variable Arguments
    @Override
    protected Object doInBackground(Object... params)
    {
        Object result = null;

        // A malformed spec throws MalformedURLException, which is an IOException, so the helper is
        // skipped and null is returned. openConnection only creates the connection object; no
        // request goes out until a getter needs the response.
        try
        {
            // URL
            url = new URL(spec);
            // HTTP
            http = (HttpURLConnection)url.openConnection();

            // Reached only after url and http are both set; whatever the helper returns becomes
            // the task's result.
            result = doInBackgroundHelper(params);
        }
        catch (IOException e)
        {
            Alert.debug(e);
        }

        return result;
    }

    @Override
    protected String getSettings()
    {
        String text = "";

        // The first getter that throws ends the report at that line, and the catch only logs, so
        // the text built up to that point is still returned.
        try
        {
            // URL
            text += "URL";
            text += "\n===";
            text += "\ngetAuthority: " + url.getAuthority();
            // URL.getContent opens a connection of its own, separate from http, and the returned
            // object is printed through its toString.
            text += "\ngetContent: " + url.getContent();
            text += "\ngetDefaultPort: " + url.getDefaultPort();
            text += "\ngetFile: " + url.getFile();
            text += "\ngetFile.Array: " + Arrays.toString(url.getFile().split("/"));
            text += "\ngetHost: " + url.getHost();
            text += "\ngetPath: " + url.getPath();
            text += "\ngetPort: " + url.getPort();
            text += "\ngetProtocol: " + url.getProtocol();
            text += "\ngetQuery: " + url.getQuery();
            text += "\ngetRef: " + url.getRef();
            text += "\ngetUserInfo: " + url.getUserInfo();
            // The URL is compared with itself, so this line reads true.
            text += "\nsameFile(URL): " + url.sameFile(url);
            text += "\ntoExternalForm: " + url.toExternalForm();
            text += "\ntoString: " + url.toString();
            // toURI can throw URISyntaxException for a URL that is not a valid URI, which is why
            // that exception is caught alongside IOException.
            text += "\ntoURI: " + url.toURI();

            // HTTP
            text += "\n\nHttpURLConnection";
            text += "\n=================";
            text += "\ngetAllowUserInteraction: " + http.getAllowUserInteraction();
            text += "\ngetConnectTimeout: " + http.getConnectTimeout();
            // getContent, getInputStream and getResponseCode all need the response, so the request
            // to the server is sent at the first of them; the earlier getters only read local
            // settings.
            text += "\ngetContent: " + http.getContent();
            text += "\ngetContentEncoding: " + http.getContentEncoding();
            text += "\ngetContentLength: " + http.getContentLength();
            text += "\ngetContentType: " + http.getContentType();
            // getContentType returns null when the server sends no type; the array then prints as
            // null.
            text += "\ngetContentType.Array: " + Arrays.toString(StringUtils.split(http.getContentType(), "/"));
            // getDate gives 0 when the response has no Date header, which prints as the start of
            // the epoch; getLastModified below behaves the same way.
            text += "\ngetDate: " + new Date(http.getDate());
            text += "\ngetDefaultUseCaches: " + http.getDefaultUseCaches();
            text += "\ngetDoInput: " + http.getDoInput();
            text += "\ngetDoOutput: " + http.getDoOutput();
            // getErrorStream is null unless the server answered with an error that carries a body.
            text += "\ngetErrorStream: " + http.getErrorStream();
            text += "\ngetExpiration: " + http.getExpiration();
            text += "\ngetHeaderFields: " + http.getHeaderFields();
            text += "\ngetIfModifiedSince: " + http.getIfModifiedSince();
            text += "\ngetInputStream: " + http.getInputStream();
            text += "\ngetInstanceFollowRedirects: " + http.getInstanceFollowRedirects();
            text += "\ngetLastModified: " + new Date(http.getLastModified());
            text += "\ngetPermission: " + http.getPermission();
            text += "\ngetReadTimeout: " + http.getReadTimeout();
            text += "\ngetRequestMethod: " + http.getRequestMethod();
            text += "\ngetResponseCode: " + http.getResponseCode();
            text += "\ngetResponseMessage: " + http.getResponseMessage();
            text += "\ngetURL: " + http.getURL();
            text += "\ngetUseCaches: " + http.getUseCaches();
            text += "\ntoString: " + http.toString();
            text += "\nusingProxy: " + http.usingProxy();
        }
        catch (IOException | URISyntaxException e)
        {
            Alert.debug(e);
        }
        finally
        {
            // The report has read the response, so the connection is let go.
            http.disconnect();
        }

        return text;
    }
}
