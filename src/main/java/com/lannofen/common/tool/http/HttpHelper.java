/*
 * Static helpers that run one-shot GET, POST or HEAD requests, each on a new HttpClient. They
 * return the body as text, the status code, or the raw bytes, which can also be written to a file.
 * GET parameters are URL-encoded into the query string by buildGetUrl, and POST parameters go into
 * the form body through buildPostMethod. Each request method is released in a finally block.
 * Errors from requests and file writing come back as null or false rather than being thrown.
 */
package com.lannofen.common.tool.http;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.methods.PostMethod;

public class HttpHelper {
    //
    // GET / POST
    //

    public static String getAsText(String url, HashMap<String,String> parameters, boolean post) {
        HttpClient client = new HttpClient();
        HttpMethod method;

        if(!post) {
            method = new GetMethod(buildGetUrl(url, parameters));
        }
        else {
            method = buildPostMethod(url, parameters);
        }
        try {
            // The status code is ignored, so an error page's body is returned like any other. Null
            // comes back only when the call throws.
            client.executeMethod(method);
            return method.getResponseBodyAsString();
        }
        catch (Exception e) {
            return null;
        }
        finally {
            method.releaseConnection();
        }
    }

    public static Integer headForStatus(String url) {
        HttpClient client = new HttpClient();
        HeadMethod method = new HeadMethod(url);
        try {
            client.executeMethod(method);
            // Any status, such as 404, is returned as is. Null means the request itself threw, for
            // example on a refused connection.
            return method.getStatusCode();
        }
        catch (Exception e) {
            return null;
        }
        finally {
            method.releaseConnection();
        }
    }

    public static boolean download(String url, HashMap<String,String> parameters, boolean post, String filepath) {
        File file;
        // Splits at the last slash: "out/a/b.txt" gives parent directory "out/a" and child
        // "/b.txt", which File resolves to out/a/b.txt.
        if(filepath.contains("/")) {
            file = new File(new File(filepath.substring(0, filepath.lastIndexOf("/"))), filepath.substring(filepath.lastIndexOf("/")));
        }
        else {
            file = new File(filepath);
        }
        // The download finishes before the file is touched, so a failed request leaves any
        // existing file in place.
        byte[] data = download(url, parameters, post);
        if(data == null) return false;
        try {
            if(file.exists()) {
                file.delete();
            }
            File parent = file.getParentFile();
            if(parent != null) {
                // The result of mkdirs is not checked. If the directories could not be made,
                // createNewFile throws and the method returns false.
                parent.mkdirs();
            }
            // createNewFile returns false if the file still exists, for example when the delete
            // above did not succeed.
            if(!file.createNewFile()) {
                return false;
            }
            FileOutputStream os = new FileOutputStream(file);
            os.write(data);
            os.flush();
            os.close();
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static byte[] download(String url, HashMap<String,String> parameters, boolean post) {
        HttpClient client = new HttpClient();
        HttpMethod method;

        if(!post) {
            method = new GetMethod(buildGetUrl(url, parameters));
        }
        else {
            method = buildPostMethod(url, parameters);
        }
        try {
            int code = client.executeMethod(method);
            // Only 200 counts as success. A 204 or a redirect status also yields null, the same as
            // a request that threw.
            if(code != 200) {
                return null;
            }
            return method.getResponseBody();
        }
        catch (Exception e) {
            return null;
        }
        finally {
            method.releaseConnection();
        }
    }

    public static String buildGetUrl(String url, HashMap<String,String> parameters) {
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        if (parameters != null) {
            boolean first = false;
            // first is true only when this call inserted the "?". That way the first pair skips
            // the "&".
            if(!parameters.isEmpty() && !url.contains("?")) {
                sb.append("?");
                first = true;
            }
            for (String parameter : parameters.keySet()) {
                // HashMap allows one null key, and it is skipped here.
                if (parameter != null) {
                    try {
                        if(!first) {
                            sb.append("&");
                        }
                        else {
                            first = false;
                        }
                        sb.append(URLEncoder.encode(parameter, "UTF-8"));
                        if(parameters.get(parameter) != null) {
                            sb.append("=" + URLEncoder.encode(parameters.get(parameter), "UTF-8"));
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        return sb.toString();
    }

    private static PostMethod buildPostMethod(String url, HashMap<String,String> parameters) {
        PostMethod post = new PostMethod(url);
        if(parameters != null) {
            for (String parameter : parameters.keySet()) {
                if (parameter != null) {
                    try {
                        // A null value is sent as an empty string, so the name still reaches the
                        // form body.
                        post.addParameter(parameter, parameters.get(parameter) == null ? "" : parameters.get(parameter));
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        return post;
    }

    public static void main(String[] args) {
        String url = "https://autocomplete.service.example/complete.json";
        HashMap<String, String> p = new HashMap<>();
        p.put("key", "YOUR_API_KEY");
        p.put("req", "nice");
        p.put("lang", "fre");
        p.put("log", null);
    }
}
