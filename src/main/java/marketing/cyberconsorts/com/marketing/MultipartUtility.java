package marketing.cyberconsorts.com.marketing;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a multipart/form-data POST. The connection is opened in the constructor, form fields are
 * written as they are added, and finish() sends the request. It must run off the main thread.
 */
public class MultipartUtility {

    private static final String LINE_FEED = "\r\n";
    private final String boundary;
    private static final String charset = "UTF-8";
    private HttpURLConnection httpConn;
    private OutputStream outputStream;
    private PrintWriter writer;
    private int statusCode;

    /**
     * base64Credentials is the encoded "username:password" without the "Basic " prefix. An empty
     * value sends no Authorization header.
     */
    public MultipartUtility(Context context, String requestURL, String base64Credentials) throws IOException {
        boundary = "===" + System.currentTimeMillis() + "===";
        URL url = new URL(requestURL);
        httpConn = (HttpURLConnection) url.openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        httpConn.setRequestProperty("User-Agent", "CodeJava Agent");
        if (base64Credentials != null && !base64Credentials.isEmpty()) {
            httpConn.setRequestProperty("Authorization", "Basic " + base64Credentials);
        }
        outputStream = httpConn.getOutputStream();
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    /**
     * Adds one form field. A name ending in "[]" may be added several times to send an array.
     */
    public void addFormField(String name, String value) {
        writer.append("--" + boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=" + charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        writer.flush();
    }

    /**
     * Adds one file part with the given bytes, sent as application/octet-stream.
     */
    public void addFilePart(String fieldName, String fileName, byte[] data) throws IOException {
        writer.append("--" + boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"").append(LINE_FEED);
        writer.append("Content-Type: application/octet-stream").append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.flush();
        outputStream.write(data);
        outputStream.flush();
        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Completes and sends the request and returns the response body, for every status. A non-2xx
     * body is read from the error stream. The status code is available afterwards.
     */
    public String finish() throws IOException {
        StringBuffer response = new StringBuffer();
        writer.append("--" + boundary + "--").append(LINE_FEED);
        writer.close();

        try {
            statusCode = httpConn.getResponseCode();
            Log.e("MultipartStatus", ": " + statusCode);
            InputStream in;
            if (statusCode >= 200 && statusCode < 300) {
                in = httpConn.getInputStream();
            } else {
                in = httpConn.getErrorStream();
            }
            if (in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                } finally {
                    reader.close();
                }
            }
        } finally {
            httpConn.disconnect();
        }
        return response.toString();
    }

    public int getStatusCode() {
        return statusCode;
    }
}
